/*
 * Lays out, hit-tests and paints one table cell, or one part of a cell split across rows or pages,
 * whose children are paragraph views and nested table views indexed by a RowList held by the first
 * part. Parts chain through preFollow and firstFollow, and getPrevCell returns the root part,
 * whose RowList, cached sizes and content height the other parts use. Measuring passes
 * (layoutCellsByNode, layoutCellsByView, layoutRows) store row widths and span totals in
 * cachedState. The dispatching layoutParagraph then runs layoutRow, layoutChildren or
 * layoutRowViews, which read that state, shift later views and report growth. paint caches the
 * resolved fill through flags2 bits 17 and 23, then draws fill, children and borders.
 */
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
import emo.interfacekit.table.RowList;
import emo.style.TableDefaults;
import app.table.view.node.FollowView;
import emo.table.view.FTView;
import emo.doc.model.Document2;
import emo.i.i.layout.LayoutItem;
import emo.i.i.layout.ViewBounds;
import emo.simpletext.layout.CharAttributes;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.ParagraphAttributes;
import emo.simpletext.layout.TextLayoutUtil;
import emo.simpletext.model.TextModel;
import emo.simpletext.model.STAttrStyleManager;
import app.wp.control.EWord;
import emo.wp.layout.DirectionUtil;
import emo.wp.layout.ParaView;
import emo.wp.layout.ViewUtil;
import emo.wp.model.AttributeStyleManager;
import java.util.Vector;
import android.graphics.Canvas;
import com.android.a.a.ae;
import com.java.awt.TexturePaint;
import emo.style.BorderStyle;
import app.table.model.TableModel;
import emo.doc.model.Paragraph;
import emo.i.i.layout.PaintContext;
import emo.i.i.layout.ViewBounds;
import emo.commonkit.border.Recyclable;
import emo.commonkit.font.FontGraphics;
import emo.graphics.paint.BoundedPaint;
import emo.interfacekit.table.TableKit;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.model.TextModel;
import emo.style.BorderSettings;
import emo.simpletext.layout.FloatUtil;
import emo.wp.layout.NodeFactory;
import emo.wp.layout.DirectionUtil;
import emo.table.view.FlowTableStrategy;
import emo.interfacekit.table.TableUtils2;
import emo.wp.layout.CompositeView;
import emo.simpletext.model.TextModel;
import app.table.model.ElementContainer;
import app.table.view.node.FollowView;
import app.doors.CellRange;
import emo.interfacekit.table.RowList;
import emo.simpletext.model.TextModel;
import emo.wp.model.AttributeStyleManager;
import emo.wp.layout.DirectionUtil;
import app.table.model.TableElement;
import emo.table.model.CellAttrModel;
import emo.table.view.RowView;
import emo.commonkit.border.Border;
import emo.interfacekit.table.RowList;
import emo.wp.layout.FloatLayout;
import java.util.ArrayList;
import com.android.a.a.g;
import com.android.a.a.ag;
import com.android.a.a.d.a;
import app.table.model.RowElement;
import app.table.model.TableAttributes;
import emo.commonkit.border.BorderPainter;
import emo.simpletext.control.STWord;
import emo.doc.model.DocumentEvent;
import emo.i.i.layout.InsetLayoutNode;
import emo.i.i.layout.RootView;
import emo.simpletext.model.NodeInfo;
import emo.table.view.RowView;
import app.table.view.node.TableView;
import emo.style.BorderSettings;
import java.util.Iterator;
import emo.formula.engine.CellContext;
import app.table.model.TableElement;
import app.table.view.node.LayoutStrategy;
import emo.i.i.layout.BoundsProvider;

public class TableCellView2 extends BaseElement implements CellView {
   /**
    * The previous part of this cell's split chain. Null marks the first part, which isSelected
    * reports and which owns the RowList that getCellInset returns; later parts reach that RowList
    * through getPrevCell.
    */
   protected FollowView preFollow;
   /**
    * Despite its name, this is the next part in the split chain: setNextFollow writes it, and
    * getNextFollow and getNextFrag return it. Following it from part to part visits the later
    * parts.
    */
   protected FollowView firstFollow;
   /**
    * The cell model. It gives the range of grid rows and columns, the text offsets of the cell
    * and, through its handler, the style and fill attributes. dispose sets it to null.
    */
   protected ElementContainer viewModel;
   /**
    * The content extent reached by the last layout pass. Each pass takes the larger of
    * accumulatedHeight and the measured extent, adds its difference from this value to the root
    * part's content height, then stores the larger value here.
    */
   float lastHeight;
   /**
    * Leading inset that setupInsets derives from the top margin and border 0. getContentWidth
    * subtracts it, and getBorderTop2 starts the children from it.
    */
   protected float innerTop;
   protected TableHandler tableHandler;
   /**
    * Trailing inset that setupInsets derives from the bottom margin and border 1. getContentWidth
    * subtracts it together with innerTop.
    */
   protected float bottomInset;
   protected float leftInset;
   protected float rightInset;
   protected float contentWidth;
   /**
    * Written by setInnerTop and setContentHeight and returned by getContentHeight. Layout passes
    * add their growth to the root part's value.
    */
   protected float contentHeight;
   /**
    * Floating layout items of the cell. Items whose row is 49 are wrapped objects, and
    * collectItems keeps those only when this cell is their parent.
    */
   protected List<LayoutItem> childViews;
   protected FlowTableStrategy layoutStrategy;
   private int pageHeight;
   private float borderSpace;
   /**
    * Bit mask read by isFlagSet and written by setFlagBit, separate from flags2. Bits 12, 13 and
    * 25 are used in this class.
    */
   private int flags;
   /**
    * Bit mask read by testFlag and written by setFlag. Bit 17 marks a resolved fill, 18 keeps
    * ensureBorders from rebuilding the boxes, 21 marks computed insets and 22 a nested table
    * child.
    */
   private int flags2;
   private float cellHeight;
   /**
    * In applyAlignment, 1 selects adjustAlignment and any other value adjustVerticalOffset. In
    * updateLayoutState, 0 measures each row separately, while other values start from the RowList
    * width.
    */
   private byte alignmentType;
   /**
    * Cleared by paintContent. paint draws the child views only while it is false.
    */
   private transient boolean dirty;
   /** Set by invalidateTree: the cell waits for layout (see isInvalide0). */
   private transient boolean invalid;
   private transient boolean dirty2;
   int paintMode;
   /**
    * Per-column border boxes of the cell, built by ensureBorders while flag 18 is unset.
    * releaseBorders hands them back to their pool before a rebuild and on dispose.
    */
   protected BorderBox[] borderArray;
   /**
    * Diagonal border lines. paintDiagonals draws indexes 0 and 1, and releaseCells resets and
    * clears them.
    */
   protected BorderLine[] borders;
   /**
    * Span totals left by a measuring pass. A following non-initial pass of layoutRow,
    * layoutChildren or layoutRowViews reads count, leadingSpan and height once and then sets this
    * to null.
    */
   SpanState cachedState;
   /**
    * Cursor and offset state of this part. getOffset returns its index as the part's start
    * relative to the cell's first offset, captureState fills its view and count, and
    * updateAnchorRange restores the RowList cursor from them.
    */
   CellState anchor;
   /**
    * Border placement bits. Bit 4 adds half of border 0 to the leading edge, bit 8 adds half of
    * border 1 to the trailing edge, and bit 1 makes getSpacingRatio take the whole trailing
    * border. getBorderFlags builds values of this form.
    */
   byte borderFlags;
   /**
    * With bottomBorder below, these are the border 0 and border 1 widths that updateBorders
    * chooses against the neighbouring cells. getBorderSize returns them in non-inverted layout,
    * using 0.33 when they are 0, and computeBorderRect uses them as side widths.
    */
   float leadingSpace;
   float bottomBorder;
   TableCellView2 mergedCell;
   TableCellView2 nextCell;
   /**
    * Kind code of this part, 35 by default. 32 marks a later part of a continued cell, 34 a part
    * left without a linked previous part, 36 a merged cell (isMerged) and 37 a cell laid out by
    * its diagonal regions. 33 is reset to 32 or 35 when parts are linked.
    */
   protected int type = 35;
   /**
    * Minimum span of the cell. computeSpan and getClampedSpan raise results to it, and
    * computeMinSpan reads it as a percentage when the style is a percent span.
    */
   float minSpan = 0.0F;
   /**
    * Cached fill tone from getBorderTone, which is 0, 1 or 2. getSpan refreshes it,
    * getVerticalAlign returns it, and updateState compares against it.
    */
   byte borderState = 0;
   /**
    * Preferred width and height, -1 until set. setCachedWidth and setCachedHeight store at least
    * 1.337, and updateLayoutState fills them from the measured rows.
    */
   protected float cachedWidth = -1.0F;
   protected float cachedHeight = -1.0F;
   /** The fill paint that setFillPaint stores and paintContent draws the cell background with. */
   protected com.android.a.a.aa fillPaint;

   public TableCellView2() {
   }

   /**
    * The index argument becomes the kind code in init, and the new part starts out invalid so that
    * it gets laid out.
    */
   public TableCellView2(ElementContainer model, int index, FlowTableStrategy strategy) {
      this.init(model, index, strategy);
   }

   // 2 when the fill colour's weighted sum is at most 515, 1 for any other fill colour, 0 without one.
   private final byte getBorderTone(AttributeTable attrs) {
      if (this.viewModel == null) {
         return 0;
      } else {
         // The attribute index comes from the owner's style when the model is empty (see
         // getCellStyle). A negative index means there is no fill record, so the tone is 0.
         int attrIndex = this.getCellStyle().getAttrIndex();
         if (attrIndex < 0) {
            return 0;
         } else {
            // Fill type 0 reads one colour and falls back to ThemeColors.highlightText; type 1
            // reads another and falls back to ThemeColors.mutedText. Any other type leaves color
            // null, and the tone is 0.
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

            // The components returned by c(), e() and f() are weighted 2.5, 5 and 1. For example,
            // 100, 50 and 40 give 250 + 250 + 40 = 540, above 515, so the tone is 1. Values 60, 50
            // and 40 give 150 + 250 + 40 = 440, so the tone is 2.
            if (color != null && 2.5D * color.c() + 5 * color.e() + color.f() <= 515.0D) {
               return 2;
            } else {
               return (byte)(color != null ? 1 : 0);
            }
         }
      }
   }

   /**
    * Hit-tests the floating layout items that belong to this cell, from the last added to the
    * first. It returns the first non-negative model offset that one of them maps the point to, or
    * -1 when no item is hit or none maps it.
    */
   private long hitTestOffset(float x, float y, boolean[] hitFlags, boolean exact) {
      // Converts the point into this cell's coordinates, the system that the item bounds use.
      x = x - this.x;
      y -= this.y;
      if (this.childViews != null && this.childViews.size() >= 1) {
         for(int i = this.childViews.size() - 1; i >= 0; --i) {
            LayoutItem item = this.childViews.get(i);
            item.getType();
            if (item != null && item.getRow() != 49 && item.getParent() == this) {
               p.b bounds = item.getObjBounds();
               float left = bounds.a;
               float top = bounds.b;
               float right = bounds.c + bounds.a;
               float bottom = bounds.d + bounds.b;
               LayoutInfo info = item.getInfo();
               if (info != null) {
                  // The level insets widen the hit area. left moves back by levelLeft, so right
                  // must add levelLeft as well as levelRight. Bounds a = 10 and c = 20 with levels
                  // 2 and 3 give the range 8 to 35.
                  left -= info.getLevelLeft();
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

                  // The point is passed in the coordinates of the item's parent, with the summed
                  // offsets of the views between the item and this cell taken off.
                  long offset = item.viewToModel(x - parentX, y - parentY, hitFlags, exact);
                  if (offset >= 0L) {
                     return offset;
                  }
               }
            }
         }
      }

      return -1L;
   }

   /**
    * Builds the cell's fill paint, or returns the cached one without any attribute lookup when
    * style is 0 and flags 23 and 17 are both set. Otherwise flag 17 is set and paintMode takes the
    * fill effect index. Flag 23 is set only when style is 0 and a paint came back, so only that
    * combination is cached.
    */
   private aa resolvePaint(short style, int attrIndex, AttributeTable attrs, aa current, boolean extended) {
      if (style == 0 && this.testFlag(23) && this.testFlag(17)) {
         return current;
      } else {
         this.setFlag(17, true);
         this.paintMode = FillAttrKit.getFillEffectIndex(attrs, 268435479, attrIndex);
         aa paint;
         // Effect mode 2 asks createFillPaint for its alternate form and passes 50 when extended
         // is true. Other modes pass extended in a different argument position, along with 0.
         if (this.paintMode == 2) {
            paint = FillAttrKit.createFillPaint(attrs, 268435479, attrIndex, null, false, null, style, true, 0, false, false, false, extended ? 50 : 0);
         } else {
            paint = FillAttrKit.createFillPaint(attrs, 268435479, attrIndex, null, false, null, style, false, 0, extended, false, false, 0);
         }

         this.setFlag(23, style != 0 || paint == null ? false : true);
         return paint;
      }
   }

   /**
    * Cursor state of one part. index is the start offset that addCursorOffset adds up; view and
    * count are the RowList row and cursor position that captureState records.
    */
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

   /**
    * Span totals of one measuring pass. count is the number of views handled, leadingSpan the
    * summed span change of all views, and height the summed change of the views that do not wrap.
    */
   private static class SpanState {
      int count;
      float leadingSpan = 0.0F;
      float height = 0.0F;

      void reset() {
         this.count = 0;
         this.leadingSpan = 0.0F;
         this.height = 0.0F;
      }

        SpanState() {
            leadingSpan = 0f;
            height = 0f;
        }
   }

	protected FollowView follow;

	/**
	 * Sum of the column widths, as updateCellWidth stores it through setWidth2. getLeftPadding
	 * returns it, and getCellBounds, getBorderOffset and computeContentBounds start from it.
	 */
	protected float baseWidth;

	/**
	 * Leading inset on the block axis from setupInsets: the left margin plus border 2 when
	 * inverted, else the row's default left margin. getLeftEdge, getRightSpacing and the bounds
	 * methods use it.
	 */
	protected float baseHeight;

	/**
	 * Trailing counterpart of baseHeight from setupInsets. getContentSpan and getCellBounds take
	 * it off accumulatedHeight.
	 */
	protected float bottomSpacing;

	/* 记录所有累加的高度 */
	private float accumulatedHeight;

	/* 布局单元格内的段落，返回需要接着布局的分片视图 */
	private LayoutView layoutRow(Document2 doc,
			LayoutContext context, ParagraphAttributes pattr, CharAttributes cattr, Vector items, Vector irInfoList,
			long start, long min, long end, long os, short type, int flags,
			float height, ViewBounds pos, ParaView view,
			boolean init) {
		// Runs for layout modes other than 1, 2, 3 and 5. It lays out the views from view onward
		// until one ends at or past os, moves the views after each one by the accumulated height
		// change, and returns the remaining fragment of a split paragraph, or null. The document,
		// context and paragraph attributes are first handed to the table's row layout.
		ParaView current = view;
		TableRowLayout floatMgr = (TableRowLayout) this.getTableContext().getLayout();
		floatMgr.setDocModel(doc);
		floatMgr.setDocAttrs(context);
		floatMgr.setTextAttrs(pattr);

		// The caller's vector is reused as scratch space. It is cleared, or created when null, and
		// collectItems then fills it with the cell's current floating items.
		if (items == null) {
			items = new Vector();
		} else {
			items.clear();
		}

		/* 类型为 36 时只清空宽度记录，不布局内容 */
		boolean deferred = this.type == 36;

		// On an initial pass, items that start inside [start, os) are removed first, so the items
		// the relayout produces replace them instead of being duplicated.
		if (!deferred) {
			if (init) {
				this.removeOffsets(doc, start, os);
			}
			this.collectItems(items);
		}

		// The same eight flag bits are forced here as in the other layout methods of the class, so
		// each paragraph layout sees one fixed set whatever the caller passed.
		flags = TextLayoutUtil.setBit(flags, 19, false);
		flags = TextLayoutUtil.setBit(flags, 3, true);
		flags = TextLayoutUtil.setBit(flags, 2, false);
		flags = TextLayoutUtil.setBit(flags, 8, false);
		flags = TextLayoutUtil.setBit(flags, 4, true);
		flags = TextLayoutUtil.setBit(flags, 16, true);
		flags = TextLayoutUtil.setBit(flags, 21, true);
		flags = TextLayoutUtil.setBit(flags, 22, true);
		STAttrStyleManager asm = doc.getAttributeStyleManager();
		float spanDelta;
		int rowCount;
		// A continued pass resumes from the totals the measuring pass left in cachedState and
		// clears it, so the same totals cannot be applied twice. An initial pass starts from zero.
		if (!init && this.cachedState != null) {
			spanDelta = this.cachedState.leadingSpan;
			rowCount = this.cachedState.count;
			this.cachedState = null;
		} else {
			spanDelta = 0.0F;
			rowCount = 0;
		}

		// The root part decides which call is used: once its style reports layout done,
		// RowSearch.layoutInCell is used instead of the local layoutParagraph.
		CellView prevCell = this.getPrevCell();
		TableCellView2 ancestor = (TableCellView2) prevCell;
		boolean rowLayoutDone = ancestor.isLayoutDone();
		boolean fixLastRow;
		if (init) {
			fixLastRow = false;
		} else {
			// layoutCellsByNode sets bit 13 of flags when it measured a paragraph that has a next
			// fragment. On a continued pass, that bit routes the single view to the fixLastRow
			// branch, which lets the paragraph split again.
			fixLastRow = this.isFlagSet(13);
		}

		long elemEnd = getElemEnd(doc);
		TextModel model = context.textModel;
		TextModel followDocumentModel = deferred ? TableUtils2.documentModel : model;

		// Views are placed at vleft with width vwidth. The extra 0.01 and the 0.01 floor keep the
		// width positive even when the insets use up the whole content width.
		float vleft = this.getBorderTop2();
		float vwidth = this.getContentWidth() + 0.01F;
		if (vwidth <= 0.0F) {
			vwidth = 0.01F;
		}
		RowList cellInset = this.getCellInset();
		boolean isFirst;
		// Only the first view of the first part counts as first, so fillParaAttr drops automatic
		// space before on that paragraph alone.
		if (this.getPreFollow() == null && view == getChildView()) {
			isFirst = true;
		} else {
			isFirst = false;
		}
		// A merged cell lays nothing out. On an initial pass it zeroes row 0 and the cached sizes,
		// which the setters raise to 1.337.
		if (deferred) {
			if (init) {
				cellInset.setRowHeight(0, 0.0F);
				cellInset.setRowSpacing(0, 0.0F);
				this.setCachedWidth(0.0F);
				this.setCachedHeight(0.0F);
			}
			return null;
		}

		LayoutView nextFrag;
		float heightDelta;
		LayoutView following;
		// In nested mode, an initial pass first measures every view up to os with unbounded
		// limits. It writes contentWidth into the row height entry and minWidth into the row
		// spacing entry of the RowList, and adds up the height changes in spanDelta.
		if (this.layoutStrategy.isNestedMode()) {
			if (init && !deferred) {
				following = null;
				boolean first = isFirst;
				boolean measured = false;
				while (current != null) {
					Paragraph element = current.getElement();
					fillParaAttr(doc, asm, followDocumentModel, context, cattr, element, first, elemEnd);
					if (first) {
						first = false;
					}
					if (!context.preserveState) {
						cattr.pendingIndent = false;
					}
					cattr.pendingBreak = false;
					cattr.pendingTab = false;
					cattr.pendingSpace = false;
					cattr.pendingMark = false;
					// The height before layout is negated, so adding the new height yields the
					// change: 20 before and 26 after give -20 + 26 = 6.
					float spanBefore = -current.getLayoutSpan((byte) 1);
					// 布局前记录位置, 布局后恢复
					byte savedAlign = cattr.verticalAlign;
					cattr.verticalAlign = 0;
					int rowIndex = cellInset.indexAt(current.getStartOffset(doc), doc);
					float minWidth;
					boolean wrapped;
					float contentWidth;
					// A nested table lays itself out, and its strategy supplies
					// computeTableWidth(0) as the minimum and computeTableWidth(1) as the content
					// width. A wrapping table is queued with the floating items and adds no
					// height; if its height changed, its parent strategy is marked with bit 12.
					if (current.getType() == 4) {
						float spanStart = -current.getLayoutSpan((byte) 1);
						current.layout(doc, context, pattr, cattr, items, irInfoList, null, start, end, elemEnd, type,
								flags, height);
						float spanChange = spanStart + current.getLayoutSpan((byte) 1);
						FTView tableView = (FTView) current;
						FlowTableStrategy strategy = tableView.getStrategy();
						minWidth = strategy.computeTableWidth(0);
						contentWidth = strategy.computeTableWidth(1);
						if (current.isWrap()) {
							items.add(current);
							if (spanChange != 0.0F) {
								tableView.getStrategy().parent.setDirtyBit(12);
							}
							wrapped = true;
						} else {
							wrapped = false;
						}
					} else {
						// 浮动对象的布局方式另有规则
						if (current.getType() != 25 && current.getType() != 24) {
							int runFlags = TextLayoutUtil.setBit(flags, 3, false);
							if (!context.measureContent && !context.measureCells && !cattr.measureText
									&& !cattr.measureRuns && !cattr.measureLines) {
								// Measuring reruns the paragraph layout with unbounded width and
								// height, so the view's x, width and insets are saved before and
								// restored after. Only the measured widths are kept.
								if (current.isFrag()) {
									LayoutView frag = cellInset.getRow(rowIndex);
									float fragWidth = 0.0F;
									// For a later fragment of a split paragraph, the minimum width
									// also covers every earlier fragment, found by walking from
									// the row's first view along getNextFrag.
									for (; frag != null && frag != current; frag = frag.getNextFrag()) {
										fragWidth = Math.max(ViewUtil.measureHeight(doc, frag), fragWidth);
									}
									float measureSpan = ViewUtil.measureTextHeight(doc, element, context, pattr, cattr,
											context.textModel, elemEnd, 0.0F);
									float leftInset = current.getLeftInset();
									float x = current.getX();
									float width = current.getWidth();
									float rightInset = current.getRightInset();
									DirectionUtil.layoutParagraph(doc, context, pattr, cattr, current, items,
											irInfoList, 0.0F, current.getLayoutLocation((byte) 1), Float.MAX_VALUE,
											Float.MAX_VALUE, elemEnd, true, runFlags);
									contentWidth = Math.max(current.getContentWidth(), measureSpan);
									minWidth = Math.max(ViewUtil.measureHeight(doc, current), fragWidth);
									current.setX(x);
									current.setLeftInset(leftInset);
									current.setWidth(width);
									current.setRightInset(rightInset);
								} else if (current.getNextFrag() != null) {
									float leftInset = current.getLeftInset();
									float x = current.getX();
									float width = current.getWidth();
									float rightInset = current.getRightInset();
									DirectionUtil.layoutParagraph(doc, context, pattr, cattr, current, items,
											irInfoList, 0.0F, current.getLayoutLocation((byte) 1), Float.MAX_VALUE,
											Float.MAX_VALUE, elemEnd, true, runFlags);
									if (current.isHidden()) {
										contentWidth = 0.0F;
										minWidth = 0.0F;
									} else {
										contentWidth = current.getContentWidth();
										minWidth = ViewUtil.measureHeight(doc, current);
									}
									current.setX(x);
									current.setLeftInset(leftInset);
									current.setWidth(width);
									current.setRightInset(rightInset);
									fixLastRow = true;
								} else {
									float leftInset = current.getLeftInset();
									float x = current.getX();
									float width = current.getWidth();
									float rightInset = current.getRightInset();
									DirectionUtil.layoutParagraph(doc, context, pattr, cattr, current, items,
											irInfoList, 0.0F, current.getLayoutLocation((byte) 1), Float.MAX_VALUE,
											Float.MAX_VALUE, elemEnd, true, runFlags);
									if (current.isHidden()) {
										contentWidth = 0.0F;
										minWidth = 0.0F;
									} else {
										contentWidth = current.getContentWidth();
										minWidth = ViewUtil.measureHeight(doc, current);
									}
									current.setX(x);
									current.setLeftInset(leftInset);
									current.setWidth(width);
									current.setRightInset(rightInset);
								}
							} else {
								// When any measure flag of the context or the attributes is set,
								// the paragraph is measured without being laid out. An empty
								// paragraph, whose end is one past its start, gets its indents
								// plus any bullet, or 0 when hidden.
								long startOffset = element.getStartOffset(doc);
								long endOffset = element.getEndOffset(doc);
								EWord control = (EWord) prevCell.getContainer();
								if (endOffset - 1L == startOffset) {
									boolean hidden = ViewUtil.isHiddenRange(doc, asm, context, pattr, element);
									current.setHidden(hidden);
									if (hidden) {
										contentWidth = 0.0F;
									} else {
										contentWidth = cattr.leftIndent + cattr.rightIndent; // choice: the paragraph indents fillParaAttrForView writes (-327/-326), as ViewUtil.measureTextHeight and BidiLayout read them
										// 需要添加列表宽度
										if (ViewUtil.shouldShowBullet(control, doc, context, element)) {
											contentWidth += CellMetrics.measureBulletHeight(doc, element, (short) 0,
													pattr.textDirection, cattr, context, control, pattr, current);
										}
									}
									minWidth = contentWidth;
								} else {
									// measureBlock returns the content width at index 0 and the
									// minimum width at index 1. The finally block clears the
									// metrics and run caches even if measuring throws.
									try {
										boolean hidden = ViewUtil.isAttrLayoutDone(doc, (AttributeStyleManager) asm,
												context, cattr, startOffset, endOffset, elemEnd);
										current.setHidden(hidden);
										if (hidden) {
											contentWidth = 0.0F;
											minWidth = 0.0F;
										} else {
											float indentWidth = ViewUtil.shouldShowBullet(control, doc, context, element)
													? CellMetrics.measureBulletHeight(doc, element, (short) 0, pattr.textDirection,
															cattr, context, control, pattr, current)
													: 0.0F;
											float[] widths = ViewUtil.measureBlock(doc, element, context, pattr,
													cattr, context.textModel, startOffset, endOffset, elemEnd,
													indentWidth, this.layoutStrategy.gap, current,
													this.layoutStrategy.isNestedMode()
															&& this.layoutStrategy.isFixedLayout());
											contentWidth = widths[0];
											minWidth = widths[1];
										}
									} finally {
										if (cattr.metricsTable != null) {
											cattr.metricsTable.clear();
										}
										if (cattr.runCache != null) {
											cattr.runCache.clear();
										}
									}
								}
							}
						} else {
							// Types 24 and 25 follow their own layout rules, so only their hidden
							// state is refreshed, and their current width serves as both widths.
							current.setHidden(ViewUtil.isHiddenRange(doc, asm, context, pattr, element));
							if (current.isHidden()) {
								contentWidth = 0.0F;
								minWidth = 0.0F;
							} else {
								minWidth = current.getLayoutSpan((byte) 0);
								contentWidth = minWidth;
							}
						}
						wrapped = false;
						measured = true;
					}
					// The widths go into the RowList: the row height entry receives the content
					// width and the row spacing entry the minimum width. updateLayoutState reads
					// both back.
					cellInset.setRowHeight(rowIndex, contentWidth);
					cellInset.setRowSpacing(rowIndex, minWidth);
					// A wrapped table adds nothing here, since it floats and does not push later
					// views down.
					spanDelta += wrapped ? 0.0F : spanBefore + current.getLayoutSpan((byte) 1);
					cattr.verticalAlign = savedAlign;
					long endOffset = current.getEndOffset(doc);
					current = (ParaView) current.getNextView();
					// The loop continues while each view ends before os, or ends at os with a
					// range longer than one offset. With start 100 and os 101, a view ending at
					// 101 stops the loop; with os 150 the next view follows and is moved by the
					// running total.
					if (endOffset <= os && (endOffset != os || os - start > 1L)) {
						if (current != null) {
							current.setY(current.getY() + spanDelta);
						}
					} else {
						following = current;
						current = null;
					}
					rowCount++;
				}
				if (items != null && items.size() > 0) {
					addTransforms(items);
				}
				// When updateCellWidth reports that the measured widths changed the cell width,
				// the pass cannot go on with the old width. The table is marked with bit 11, this
				// cell and the last part are flagged for layout, the reported change is zeroed and
				// null is returned.
				if (this.layoutStrategy.updateCellWidth(ancestor, measured, items) && measured) {
					this.layoutStrategy.setDirtyBit(11);
					setNeedsLayout(true);
					items.clear();
					((TableCellView2) getLastFollow()).setFlagBit(12, true);
					pos.setBounds(0.0F, 0.0F, 0.0F, 0.0F);
					return null;
				}
			} else {
				following = null;
			}
			float accumulated = 0.0F + spanDelta;
			// With at most one view measured, the single view is laid out in this branch; with
			// more, the else branch lays out all of them.
			if (rowCount <= 1) {
				// A continued pass skipped the measuring loop, so the attributes of the starting
				// paragraph are filled here.
				if (!init) {
					fillParaAttr(doc, asm, followDocumentModel, context, cattr, view.getElement(), isFirst,
							elemEnd);
					if (!context.preserveState) {
						cattr.pendingIndent = false;
					}
					cattr.pendingBreak = false;
					cattr.pendingTab = false;
					cattr.pendingSpace = false;
					cattr.pendingMark = false;
				}
				cattr.spacingRatio = 0.35F;
				LayoutView nextView;
				// This branch sets flag 15, which tells layoutChain to make the returned fragment
				// the first child of the break part.
				if (fixLastRow) {
					setFlag(15, true);
					float spanStart = 0.0F - view.getLayoutSpan((byte) 1);
					if (view.getType() != 25 && view.getType() != 24) {
						if (view.getType() == 4) {
							nextFrag = null;
						} else {
							// The available height is the view's current height, less the change
							// already made, plus the height left in the table, with a negative
							// remainder counted as 0. A height of 40, a change of 5 and 30 left
							// give 65.
							float available = view.getLayoutSpan((byte) 1) - spanDelta
									+ Math.max(getTableView().getCanlayHeight(), 0.0F);
							if (rowLayoutDone) {
								RowSearch.layoutInCell(doc, context, pattr, cattr, view, items, irInfoList, vleft,
										view.getLayoutLocation((byte) 1), vwidth, available, elemEnd, true, flags,
										true, prevCell);
							} else {
								// On a continued pass, or when its width differs, the view is
								// moved to vleft and given vwidth before layoutParagraph splits it
								// at the available height.
								if (!init && !deferred || view.getLayoutSpan((byte) 0) != vwidth) {
									view.setX(vleft);
									view.setLeftInset(0.0F);
									view.setRightInset(0.0F);
									view.setWidth(vwidth);
								}
								layoutParagraph(doc, context, pattr, cattr, items, irInfoList, start, end, flags, view,
										elemEnd, available);
							}
							if (view.getNextFrag() == null) {
								nextFrag = null;
							} else {
								nextFrag = view.getNextFrag();
							}
						}
					} else {
						float available = view.getLayoutSpan((byte) 1) - spanDelta
								+ Math.max(getTableView().getCanlayHeight(), 0.0F);
						RowSearch.layoutInCell(doc, context, pattr, cattr, view, items, irInfoList, vleft,
								view.getLayoutLocation((byte) 1), vwidth, available, elemEnd, true, flags, false,
								prevCell);
						if (view.getNextFrag() == null) {
							nextFrag = null;
						} else {
							nextFrag = view.getNextFrag();
						}
					}
					// heightDelta joins the measuring pass's change with this view's own change,
					// and it is the amount the later views are moved by.
					heightDelta = accumulated + (spanStart + view.getLayoutSpan((byte) 1));
					view.getEndOffset(doc);
					nextView = (ParaView) view.getNextView();
					if (nextView != null) {
						following = nextView;
					}
				} else {
					float spanStart = 0.0F - view.getLayoutSpan((byte) 1);
					if (view.getType() != 25 && view.getType() != 24) {
						if (view.getType() != 4) {
							if (deferred) {
								RowSearch.layoutInCell(doc, context, pattr, cattr, view, items, irInfoList,
										view.getX(), view.getY(), 12.0F, Float.MAX_VALUE, elemEnd, true, flags, false,
										prevCell);
								nextFrag = null;
							} else {
								float available;
								// A paragraph that already has a next fragment is limited to the
								// remaining height so that it can split again. One without a
								// fragment is laid out with unbounded height.
								if (view.getNextFrag() != null) {
									available = view.getLayoutSpan((byte) 1) - spanDelta
											+ Math.max(getTableView().getCanlayHeight(), 0.0F);
								} else {
									available = Float.MAX_VALUE;
								}
								if (!rowLayoutDone) {
									if (!init || view.getLayoutSpan((byte) 0) != vwidth) {
										view.setX(vleft);
										view.setLeftInset(0.0F);
										view.setRightInset(0.0F);
										view.setWidth(vwidth);
									}
									layoutParagraph(doc, context, pattr, cattr, items, irInfoList, start, end, flags,
											view, elemEnd, available);
								} else {
									RowSearch.layoutInCell(doc, context, pattr, cattr, view, items, irInfoList, vleft,
											view.getLayoutLocation((byte) 1), vwidth, available, elemEnd, true, flags,
											rowLayoutDone, prevCell);
								}
								if (view.getNextFrag() != null) {
									nextFrag = view.getNextFrag();
								} else {
									nextFrag = null;
								}
							}
						} else {
							nextFrag = null;
						}
					} else {
						float available = view.getNextFrag() != null
								? view.getLayoutSpan((byte) 1) - spanDelta
										+ Math.max(getTableView().getCanlayHeight(), 0.0F)
								: Float.MAX_VALUE;
						RowSearch.layoutInCell(doc, context, pattr, cattr, view, items, irInfoList, vleft,
								view.getLayoutLocation((byte) 1), vwidth, available, elemEnd, true, flags, false,
								prevCell);
						nextFrag = view.getNextFrag() != null ? view.getNextFrag() : null;
					}
					heightDelta = accumulated + (spanStart + view.getLayoutSpan((byte) 1));
					view.getEndOffset(doc);
					nextView = (ParaView) view.getNextView();
					if (nextView != null) {
						following = nextView;
					}
				}
			} else {
				// With several views, each is laid out with unbounded height and rowsDelta adds up
				// their changes. The next view is moved down by the running total before its own
				// layout.
				ParaView row = view;
				float rowsDelta = 0.0F;
				while (row != null) {
					fillParaAttr(doc, asm, followDocumentModel, context, cattr, row.getElement(), isFirst,
							elemEnd);
					if (isFirst) {
						isFirst = false;
					}
					if (!context.preserveState) {
						cattr.pendingIndent = false;
					}
					float spanBefore = 0.0F - row.getLayoutSpan((byte) 1);
					cattr.pendingBreak = false;
					cattr.pendingTab = false;
					cattr.pendingSpace = false;
					cattr.pendingMark = false;
					cattr.spacingRatio = 0.35F;
					if (row.getType() != 25 && row.getType() != 24) {
						if (row.getType() != 4) {
							if (!rowLayoutDone) {
								if (!init && !deferred || row.getLayoutSpan((byte) 0) != vwidth) {
									row.setX(vleft);
									row.setLeftInset(0.0F);
									row.setRightInset(0.0F);
									row.setWidth(vwidth);
								}
								row.layout(doc, context, pattr, cattr, items, irInfoList, null, start, end, elemEnd,
										(short) 2, flags, Float.MAX_VALUE);
							} else {
								RowSearch.layoutInCell(doc, context, pattr, cattr, row, items, irInfoList, vleft,
										row.getLayoutLocation((byte) 1), vwidth, Float.MAX_VALUE, elemEnd, true, flags,
										true, prevCell);
							}
						}
					} else {
						DirectionUtil.layoutParagraph(doc, context, pattr, cattr, row, items, irInfoList, vleft,
								row.getLayoutLocation((byte) 1), vwidth, Float.MAX_VALUE, elemEnd, true, flags);
					}
					rowsDelta += spanBefore + row.getLayoutSpan((byte) 1);
					long endOffset = row.getEndOffset(doc);
					row = (ParaView) row.getNextView();
					// The loop stops once a view ends past os, or at os when the range is at most
					// one offset long, and keeps the next view for the final shift.
					if (endOffset >= os && (endOffset != os || os - start <= 1L)) {
						following = row;
						row = null;
					} else if (row != null) {
						row.setY(row.getY() + rowsDelta);
					}
				}
				heightDelta = accumulated + rowsDelta;
				nextFrag = null;
			}
		} else {
			nextFrag = null;
			following = null;
			heightDelta = 0.0F;
			while (current != null) {
				float spanBefore = -current.getLayoutSpan((byte) 1);
				Paragraph element = current.getElement();
				fillParaAttr(doc, asm, context.textModel, context, cattr, element, isFirst, elemEnd);
				if (isFirst) {
					isFirst = false;
				}
				if (!context.preserveState) {
					cattr.pendingIndent = false;
				}
				cattr.pendingBreak = false;
				cattr.pendingTab = false;
				cattr.pendingSpace = false;
				cattr.pendingMark = false;
				cattr.spacingRatio = 0.35F;
				if (current.getType() != 25 && current.getType() != 24) {
					// A split paragraph gets its height plus the remaining table height as its
					// limit, and nextFrag records the fragment that did not fit. A view without
					// fragments is laid out with unbounded height.
					if (current.getType() != 4 && current.getNextFrag() != null) {
						float available = current.getLayoutSpan((byte) 1) + getTableView().getCanlayHeight();
						if (!rowLayoutDone) {
							if (current.getLayoutSpan((byte) 0) != vwidth) {
								current.setX(vleft);
								current.setLeftInset(0.0F);
								current.setRightInset(0.0F);
								current.setWidth(vwidth);
							}
							layoutParagraph(doc, context, pattr, cattr, items, irInfoList, start, end, flags, current,
									elemEnd, available);
						} else {
							RowSearch.layoutInCell(doc, context, pattr, cattr, current, items, irInfoList, vleft,
									current.getLayoutLocation((byte) 1), vwidth, available, elemEnd, true, flags, true,
									prevCell);
						}
						if (current.getNextFrag() != null) {
							nextFrag = current.getNextFrag();
						}
					} else if (!rowLayoutDone) {
						if (current.getLayoutSpan((byte) 0) != vwidth) {
							current.setX(vleft);
							current.setLeftInset(0.0F);
							current.setRightInset(0.0F);
							current.setWidth(vwidth);
						}
						current.layout(doc, context, pattr, cattr, items, irInfoList, null, start, end, elemEnd,
								(short) 2, flags, Float.MAX_VALUE);
					} else {
						RowSearch.layoutInCell(doc, context, pattr, cattr, current, items, irInfoList, vleft,
								current.getLayoutLocation((byte) 1), vwidth, Float.MAX_VALUE, elemEnd, true, flags,
								true, prevCell);
					}
				} else if (current.getNextFrag() != null) {
					float available = current.getLayoutSpan((byte) 1) + getTableView().getCanlayHeight();
					DirectionUtil.layoutParagraph(doc, context, pattr, cattr, current, items, irInfoList, vleft,
							current.getLayoutLocation((byte) 1), vwidth, available, elemEnd, true, flags);
					if (current.getNextFrag() != null) {
						nextFrag = current.getNextFrag();
					}
				} else {
					DirectionUtil.layoutParagraph(doc, context, pattr, cattr, current, items, irInfoList, vleft,
							current.getLayoutLocation((byte) 1), vwidth, Float.MAX_VALUE, elemEnd, true, flags);
				}
				float spanChange = spanBefore + current.getLayoutSpan((byte) 1);
				// A wrapping nested table floats, so its change is dropped from heightDelta. If
				// its height changed, the strategy of the adjacent table is marked with bit 12.
				if (current.getType() == 4) {
					FTView tableView = (FTView) current;
					if (tableView.isWrap()) {
						items.add(current);
						if (spanChange != 0.0F) {
							FTView host = tableView.getStrategy().getAdjacentTable();
							if (host != null) {
								((FlowTableStrategy) host.getStrategy()).setDirtyBit(12);
							}
						}
						spanChange = 0.0F;
					}
				}
				heightDelta += spanChange;
				long endOffset = current.getEndOffset(doc);
				current = (ParaView) current.getNextView();
				if (endOffset >= os && (endOffset != os || os - start <= 1L)) {
					following = current;
					current = null;
					continue;
				}
				if (current != null) {
					current.setY(current.getY() + heightDelta);
				}
			}
		}
		// The floating items produced by the pass are merged into childViews. Unless the cell is
		// of kind 34 or 32 or has no items, they are laid out again and pushed to the enclosing
		// inset node.
		if (items != null && items.size() > 0) {
			addTransforms(items);
		}
		items.clear();
		if (getType1() != 34 && getType1() != 32 && !isLayoutEmpty()) {
			flushTransforms(true);
		}
		// Views move only when something changed. Later views shift down by heightDelta, and the
		// growth of lastHeight goes to the root part's content height: accumulatedHeight 100,
		// content height 90 and lastHeight 95 give a growth of 5.
		if (heightDelta != 0.0F) {
			// 后续视图整体下移
			for (; following != null; following = following.getNextView()) {
				following.setY(following.getY() + heightDelta);
			}
			accumulatedHeight += heightDelta;
			float contentHeight = computeHeight(true, true);
			float max = Math.max(accumulatedHeight, contentHeight);
			float growth = max - lastHeight;
			lastHeight = max;
			// The caller receives the change through the height of pos.
			pos.setBounds(0.0F, 0.0F, 0.0F, heightDelta);
			prevCell.setContentHeight(prevCell.getContentHeight() + growth);
		}
		return nextFrag;
	}
    protected int cellType = 35;
    float extraOffset = 0.0F;
    byte layoutState;
    protected float topInset;

    /**
     * Chooses the layout method by the cell's text flow. blockStart is the later of the cell start
     * and startLocation. blockEnd is endLocation when it lies past startLocation; otherwise it is
     * mirrored past it, so start 50 with end 40 gives 60. Without a child view at blockStart,
     * nothing is laid out and null is returned.
     */
    private LayoutView layoutParagraph(
            Document2 doc,
            LayoutContext layoutContext,
            ParagraphAttributes paraAttr,
            CharAttributes charAttr,
            Vector vector,
            Vector abandonOffsets,
            long startLocation,
            long endLocation,
            short force,
            int flag,
            float maxWidth,
            ViewBounds dimension,
            boolean relayout){
        long blockStart = getStartOffset(doc);
        blockStart = blockStart > startLocation ? blockStart : startLocation;
        long blockEnd = endLocation > startLocation ? endLocation : (startLocation - endLocation) + startLocation;
        byte oldType = 0;
        LayoutView view = getChildView(blockStart, false);
        LayoutView result = null;
        if (view != null) {
            // The paragraph layout mode takes the cell style's mode only inside a table container,
            // and 0 elsewhere. It is restored after the chosen method returns.
            oldType = paraAttr.layoutMode;
            BorderStyle cellStyle = getCellStyle();
            if(cellStyle != null){
                paraAttr.layoutMode = TableKit.isTableContainer(this.getRoot())? (byte) cellStyle.getLayoutMode() : 0; // choice: the root check that TableRowLayout makes before taking the cell style's text flow
            }
            // the layout mode of the cell chooses how its rows are laid out
            switch (paraAttr.layoutMode) {
                case 1:
                case 3:
                case 5:
                    result = layoutChildren(doc, layoutContext, paraAttr, charAttr,
                            vector, abandonOffsets, startLocation, blockStart, endLocation, blockEnd, force, flag, maxWidth, dimension, (ParaView) view, relayout);
                    break;
                case 2:
                    result = layoutRowViews(doc, layoutContext, paraAttr, charAttr,
                            vector, abandonOffsets, startLocation, blockStart, endLocation, blockEnd, force, flag, maxWidth, dimension, (ParaView) view, relayout);
                    break;
                default:
                    result = layoutRow(doc, layoutContext, paraAttr, charAttr,
                            vector, abandonOffsets, startLocation, blockStart, endLocation, blockEnd, force, flag, maxWidth, dimension, (ParaView) view, relayout);
                    break;
            }
            paraAttr.layoutMode = oldType;
        }
        return result;
    }

    private void init(ElementContainer model, int type, FlowTableStrategy strategy) {
        this.viewModel = model;
        this.type = type;
        this.layoutStrategy = strategy;
        this.invalid = true;
    }

    /**
     * A paragraph whose special type is 0 is shown by a nested table view built from the table
     * model loaded for it; any other paragraph gets a paragraph node. Every view made here is
     * registered with the strategy.
     */
    private LayoutView createParaView(AttributeStyleManager  manager, Paragraph para, Document2 doc){
        LayoutView view = null;
        if(  manager.getParaSpecialType(para.getAttributes()) == 0  ){
            TableModel tableModel = TableUtils.loadTableOfParagraph(para, doc);
            view = newFTView(para, tableModel, false,  this  );
        }else {
            view = NodeFactory.createParaNode(manager, para, doc, false, false);
        }
        layoutStrategy.addView(view);
        return view;
    }

    private FTView newFTView(Paragraph para, TableModel tableModel , boolean b, TableCellView2 cellView){
        return new FTView(para, tableModel , b, cellView );
    }

    /** Passes the upload on to the nested tables among the cell's children, as the row does for its cells. */
    public void uploadWrapObjects() {
        for (LayoutView child = getChildView(); child != null; child = child.getNextView()) {
            // choice: only nested tables (FTView) carry the chain further; paragraph nodes have no such member
            if (child instanceof FTView) {
                ((FTView) child).uploadWrapObjects();
            }
        }
    }

    /**
     * Fills the scaled sizes of dimension: scaledSize is width times height and scaledLineHeight
     * is twelve times the width, so 2 by 3 gives 6 and 24. A scaled strategy adjusts the line
     * height. Row scales of at most 1 move leftEdge back by 1 and rightEdge out by 2 after
     * truncation.
     */
    private void initBounds(float blankWidth, float blankHeight, ViewBounds dimension) {
        dimension.scaledSize = blankHeight * blankWidth;
        dimension.scaledLineHeight = blankWidth * 12.0F;
        if(layoutStrategy.isScaled()){
            dimension.scaledLineHeight = RowSearch.adjustLineHeight(this, dimension.scaledLineHeight);
        }
        ShapeGeometry line = getParentFrag();
        if (line != null) {
            if (line.getHorizontalScale() <= 1.0F) {
                dimension.leftEdge = (int) dimension.leftEdge - 1;
            }

            if (line.getVerticalScale() <= 1.0F) {
                dimension.rightEdge = (int) dimension.rightEdge + 2;
            }
        }
    }

    /**
     * Fills frame with pattern and then restores the previous paint. For non-negative effect modes
     * other than 2, a bounded paint is given the frame as its bounds and a texture is rebuilt
     * anchored at the frame, so the pattern lines up with the cell.
     */
    private void fillBackground(Canvas paper, FontGraphics g2d, int alpha, AttributeTable table, ae frame, float sx, aa pattern) {
        aa paint = g2d.getPaint();
        int mode = this.paintMode;
        if (mode >= 0 && mode != 2) {
            if (pattern instanceof BoundedPaint) {
                ((BoundedPaint) pattern).setBounds(frame);
            } else if (pattern instanceof TexturePaint) {
                TexturePaint texturePaint = (TexturePaint) pattern;
                pattern = new TexturePaint(texturePaint.getImage(), frame);
            }
        }
        g2d.setPaint(pattern);
        g2d.fill(frame);
        g2d.setPaint(paint);
    }

    /**
     * Converts the device clip into view units: clip x 300, tx 50 and scale 2 give (300 - 100) / 2
     * = 100. Children outside the clip are skipped, except in cells of kind 37. The floating items
     * are painted last unless the cell is merged.
     */
    private void paintChildViews(Canvas paper, FontGraphics g2d, PaintContext pc, float scale, float tx, float ty, ae clip) {
        float cx = (clip.a - tx * scale) / scale;
        float cy = (clip.b - ty * scale) / scale;
        float cw = clip.c / scale;
        float ch = clip.d / scale;

        short direction = getDirection();
        LayoutView child = getChildView();
        // Saves the graphics' autofit-underline setting, sets it for this cell's children when
        // flag 25 is set, records it in flag 28, and restores it after the loop.
        boolean isDelayed = g2d.isPaintAutofitToTextUnderLine();
        g2d.setPaintAutofitToTextUnderLine(isFlag25() && (isDelayed || ViewUtil.hasAutofitUnderline(this)));
        boolean autofit = isFlag27();
        setFlag(28, g2d.isPaintAutofitToTextUnderLine());

        // directions 0 and 1 stack the children vertically
        if(direction == 0 || direction == 1){
            while (child != null){
                LayoutView tmp = child.getNextView();
                // With flag 27 set, the last child view is left unpainted.
                if(tmp == null && autofit) break;
                float w = child.getHeight() < 0.0F ?  0.01F :  child.getHeight();
                if(child.isInPaintArea(cx, child.getY(), cw, w) || type == 37  ){
                    child.paint(paper, g2d, pc, tx, ty, scale) ;
                }
                child = tmp;
            }
        }else {
            while (child != null){
                LayoutView tmp = child.getNextView();
                if(tmp == null && autofit) break;
                float w = child.getWidth() < 0.0F ? 0.01F : child.getWidth();
                if(child.isInPaintArea(child.getX(), cy, w, ch) || type == 37  ){
                    child.paint(paper, g2d, pc, tx, ty, scale);
                }
                child = tmp;
            }
        }
        g2d.setPaintAutofitToTextUnderLine(isDelayed);
        if(!isMerged()){
            List<LayoutItem> list = childViews;
            if(list != null){
                paintChildren(paper, g2d, list, pc, scale, tx, ty);
            }
        }
    }

    /**
     * Both overloads hand the work to RowSearch. This one passes whether the cell uses its
     * diagonal regions; the other passes a size limit instead.
     */
    private void layoutParagraph(Document2 doc, LayoutContext layoutContext, ParagraphAttributes paraAttr, CharAttributes charAttr,
                   Vector vector, Vector vector2, long textPosition, long blockEnd, int flag, ParaView curView, long preViewTextEnd) {
        RowSearch.layoutRowsFrom(doc, layoutContext, paraAttr, charAttr, vector,
                vector2, textPosition, blockEnd, preViewTextEnd,
                flag, curView, isSpecialLayout());
    }

    private void layoutParagraph(Document2 doc, LayoutContext layoutContext, ParagraphAttributes paraAttr, CharAttributes charAttr,
                   Vector vector, Vector vector2, long textPosition, long blockEnd, int flag, ParaView curView, long preViewTextEnd, float maxWidth) {
        RowSearch.layoutRowsWithWidth(doc, layoutContext, paraAttr, charAttr, vector,
                vector2, textPosition, blockEnd, flag,
                curView, preViewTextEnd, maxWidth);
    }

    /**
     * Lays out only lastView again and shifts the views after it by its height change; layoutCell
     * calls it. It acts only in layout modes 0 and 4. When relayout is true, preGap replaces the
     * view's current height as the starting height. The change extends dim and adds the growth to
     * the first part of the run.
     */
    private void relayoutLastParagraph(Document2 doc, LayoutContext layoutContext, ParagraphAttributes paraAttr,
                   CharAttributes charAttr, Vector vector, Vector vector2, long textPosition, long blockEnd, short force, int flag, float maxWidth, ViewBounds dim, LayoutView lastView, boolean relayout, float preGap) {
        if (lastView == null) {
            return;
        }
        getStartOffset(doc);
        // The same mirrored end as in the dispatching layoutParagraph: an end before the start is
        // reflected past it.
        long blockStart2 = blockEnd > textPosition ? blockEnd : (textPosition - blockEnd) + textPosition;
        TableRowLayout layoutInformation = (TableRowLayout) getTableContext().getLayout();
        layoutInformation.setDocModel(doc);
        layoutInformation.setDocAttrs(layoutContext);
        layoutInformation.setTextAttrs(paraAttr);
        Vector vector1;
        if (vector == null) {
            vector1 = new Vector();
        } else {
            vector.clear();
            vector1 = vector;
        }
        // As in layoutRow, items that start inside the relaid range are removed before the current
        // ones are collected.
        this.removeOffsets(doc, textPosition, blockStart2);
        this.collectItems(vector1);
        flag = TextLayoutUtil.setFlag(flag, 3, true);
        flag = TextLayoutUtil.setFlag(flag, 2, false);
        flag = TextLayoutUtil.setFlag(flag, 8, false);
        flag = TextLayoutUtil.setFlag(flag, 4, true);
        flag = TextLayoutUtil.setFlag(flag, 16, true);
        flag = TextLayoutUtil.setFlag(flag, 21, true);
        flag = TextLayoutUtil.setFlag(flag, 22, true);
        AttributeStyleManager sm = (AttributeStyleManager) doc.getAttributeStyleManager();
        byte oldType = paraAttr.layoutMode;
        BorderStyle cellStyle = getCellStyle();
        if(cellStyle != null){
            paraAttr.layoutMode = TableKit.isTableContainer(this.getRoot())? (byte) cellStyle.getLayoutMode() : 0;
        }
        long blockEnd2 = getElemEnd(doc);
        TextModel contextSettings = layoutContext.textModel;
        TextModel sheetSettings =  isMerged() ? TableUtils2.documentModel : contextSettings;
        boolean isFirst = getPreFollow() == null && lastView == getChildView();
        if(  !(  paraAttr.layoutMode == 0 || paraAttr.layoutMode == 4)  ) return;
        this.fillParaAttr(doc, sm, sheetSettings, layoutContext, charAttr, lastView.getElement(), isFirst, blockEnd2);
        if(!layoutContext.keepLineFlags){
            charAttr.continuedFlag = false;
        }
        charAttr.breakBeforeFlag = false;
        charAttr.breakAfterFlag = false;
        charAttr.breakInsideFlag = false;
        charAttr.breakFollowFlag = false;
        flag = TextLayoutUtil.setFlag(flag, 3, true);
        float topGap = -(relayout ? preGap : lastView.getLayoutSpan((byte) 1))   ;
        final Paragraph para = lastView.getElement();
        this.fillParaAttr(doc, sm, layoutContext.textModel, layoutContext, charAttr, para, isFirst, blockEnd2);
        if(!layoutContext.keepLineFlags){
            charAttr.continuedFlag = false;
        }
        charAttr.breakBeforeFlag = false;
        charAttr.breakAfterFlag = false;
        charAttr.breakInsideFlag = false;
        charAttr.breakFollowFlag = false;
        // Cells of kind 37 go through RowSearch.layoutInCell, a relayout goes through
        // DirectionUtil.layoutParagraph with unbounded height, and any other view lays itself out.
        if( isSpecialLayout() ){
            RowSearch.layoutInCell(doc, layoutContext, paraAttr, charAttr, (ParaView) lastView, vector1, vector2, getBottomInset(), getTopInset(), getBottomSpacing(), Float.MAX_VALUE, blockEnd2, true, flag, isSpecialLayout(), this);
        }else if(relayout){
            DirectionUtil.layoutParagraph(doc, layoutContext, paraAttr, charAttr, (ParaView) lastView, vector1, vector2, getBottomInset(), getTopInset(), getBottomSpacing() , Float.MAX_VALUE, blockEnd2, true, flag);
        }else ((ParaView) lastView).layout(doc, layoutContext, paraAttr, charAttr, vector1, vector2,null, textPosition, blockEnd, blockEnd2, (short) 2, flag, Float.MAX_VALUE);
        float span = topGap + lastView.getLayoutSpan((byte) 1) + 0.0F;
        LayoutView next = lastView.getNextView();
        if (vector1 != null && vector1.size() > 0) {
            this.addTransforms(vector1);
        }
        vector1.clear();
        // shift the following views by the change in height
        if(  span  != 0.0F  ){
            while (next != null) {
                next.setY(next.getY() + span);
                next = next.getNextView();
            }
            accumulatedHeight += span;
            float height = this.computeHeight(true, false);
            height = Math.max(accumulatedHeight, height);
            float delt = (height)  -  lastHeight;
            lastHeight = height;
            dim.extend(0.0F, 0.0F, 0.0F, span);
            CellView cell = preFollow != null ? (CellView) getFirstFollow() : this; // choice: the owning cell is the first part of the split chain (getFirstFollow)
            cell.setContentHeight(cell.getContentHeight() + delt);
        }
        paraAttr.layoutMode = oldType;
        if(getType1()  != 34 && getType1() != 32 && !isLayoutEmpty()){
            flushTransforms(true);
        }
    }

    /**
     * Fills the character attributes of para for layout. When the context collapses spacing,
     * automatic space before is dropped on the cell's first paragraph and automatic space after on
     * the paragraph that ends at the cell's end.
     */
    private void fillParaAttr(Document2 doc, STAttrStyleManager sm, TextModel sheetSettings, LayoutContext lc, CharAttributes attr, Paragraph para, boolean isFirst, long paraEndPos) {
        sm.fillParaAttrForView(sheetSettings, para, attr);
        if(lc.collapseSpacing){
            if(attr.spaceBeforeAuto && isFirst){ // choice: the automatic spacing flags fillParaAttrForView sets just above (spaceBeforeAuto/spaceAfterAuto), as the BasePageLayouter twin reads them
                attr.spaceBefore = 0.0F;
            }
            if(attr.spaceAfterAuto && para.getEndOffset(doc) == paraEndPos){
                attr.spaceAfter = 0.0F;
            }
        }
    }

    /**
     * Flag 16 is true inside an autofit row of type 28; otherwise it follows
     * CellMetrics.isElementSelected. isFlagSetNine reads it back.
     */
    private void updateAlignment() {
        boolean hAlign = false;
        if (this.getParentFrag().getType() == 28 && getParentFrag().isAutoFit()) {
            hAlign = true;
        }
        setFlag(16, !hAlign ? CellMetrics.isElementSelected((FollowView)this) : hAlign); // choice: as FTView.paint sets its flag 0
    }

    /**
     * Builds the column border boxes and diagonal lines when flag 18 is unset, giving the old ones
     * back first. Flag 18 is set only when boxes were built, and the result tells the paint
     * methods whether there is anything to draw.
     */
    private boolean  ensureBorders() {
        if(!isFlag18()){
            releaseBorders(borderArray);
            this.borderArray = layoutStrategy.splitBorders ? CellMetrics.buildCellBorders2(this) : CellMetrics.buildCellBorders(this);
            if( borderArray != null) setSplitFlag(true);
            releaseCells();
            borders = CellMetrics.getBorderLines(this);
        }
        return isFlag18();
    }

    /**
     * Chooses the width of one side border shared with a neighbour. blockSide 1 is the trailing
     * side and 0 the leading side; endIndex picks the next or previous view as the neighbour. A
     * compareBorders result of 2 takes the neighbour's box width, anything else this cell's. A
     * cell without settings loses to a neighbour that has them, and wins against a neighbour
     * without.
     */
    private float getNeighborBorderWidth(byte blockSide, short endIndex) {
        LayoutView offsideView = null;
        BorderSettings offsideStyle = null;
        BorderSettings neighborStyle = null;
        int compare = 0;
        float border = 0.0F;
        if (blockSide == 1) {
            if (endIndex == 0) {
                offsideView = getNextView();
                // A neighbour of kind 36 is ignored here, so this cell's own settings decide.
                if (null != offsideView && ((FollowView) offsideView).getType1() != 36) {
                    TableCellView2 offsideCellView = (TableCellView2) offsideView;
                    offsideStyle = offsideCellView.getSettings() ;
                    if(offsideStyle == null)  offsideStyle = offsideCellView.getSettings() ;
                }
                neighborStyle = getSettings();
                if (null != neighborStyle && null != offsideStyle) {
                    compare = RowSearch.compareBorders(neighborStyle.endType,neighborStyle.endWidth,offsideStyle.startType ,offsideStyle.startWidth );
                } else if (null == neighborStyle) {
                    if (null != offsideStyle) {
                        compare = 2;
                    }
                } else {
                    compare = 1;
                }
            } else {
                offsideView = getPreView();
                if(null != offsideView) {
                    TableCellView2 offsideCellView = (TableCellView2) offsideView;
                    offsideStyle = offsideCellView.getSettings() ;
                    if(offsideStyle == null)  offsideStyle = offsideCellView.getSettings() ;
                }
                neighborStyle = getSettings();
                if (null != neighborStyle && null != offsideStyle) {
                    compare =  RowSearch.compareBorders(neighborStyle.startType ,neighborStyle.startWidth,offsideStyle.endType ,offsideStyle.endWidth ) ;
                } else if (null == neighborStyle) {
                    if(null != offsideStyle){
                        compare = 2;
                    }
                } else {
                    compare = 1;
                }
            }
            Recyclable thisTopBorder = this.border ;
            if (compare == 2) {
                Recyclable neighborBottomBorder = ((TableCellView2) offsideView).getBorder() ;
                if (neighborBottomBorder != null) {
                    border = ((BorderBox) neighborBottomBorder).getLeadingWidth();
                }
            } else if (thisTopBorder != null) {
                border = ((BorderBox) thisTopBorder).getTrailingWidth();
            }
        } else if (blockSide == 0) {
            if (endIndex == 0) {
                offsideView = getPreView();
                if (null != offsideView) {
                    TableCellView2 offsideCellView = (TableCellView2) offsideView;
                    offsideStyle =offsideCellView.getSettings() ;
                    if(offsideStyle == null)  offsideStyle = offsideCellView.getSettings() ;
                }
                neighborStyle = getSettings();
                if (null != neighborStyle && null != offsideStyle) {
                    compare = RowSearch.compareBorders(neighborStyle.startType, neighborStyle.startWidth, offsideStyle.endType, offsideStyle.endWidth);
                } else if (null == neighborStyle) {
                    if (null != offsideStyle) {
                        compare = 2;
                    }
                } else {
                    compare = 1;
                }
            } else {
                offsideView = getNextView();
                if(null != offsideView) {
                    TableCellView2 offsideCellView = (TableCellView2) offsideView;
                    // On this side a merged neighbour is ignored, so this cell's own border is
                    // used.
                    if(   !offsideCellView.isMerged()  ) {
                        offsideStyle = offsideCellView.getSettings() ;
                        if(offsideStyle == null)  offsideStyle = offsideCellView.getSettings() ;
                    }
                }
                neighborStyle = getSettings();
                if(null != neighborStyle &&  null != offsideStyle){
                    compare = RowSearch.compareBorders(neighborStyle.endType  ,neighborStyle.endWidth  ,offsideStyle.startType ,offsideStyle.startWidth  );
                } else if (null == neighborStyle){
                    if(null != offsideStyle){
                        compare = 2;
                    }
                } else compare = 1;
            }
            Recyclable thisLeftBorder = this.border ;
            if (compare == 2) {
                Recyclable neighborRightBorder = ((TableCellView2) offsideView).getBorder() ;
                if (null != neighborRightBorder) {
                    border = ((BorderBox) neighborRightBorder).getTrailingWidth();
                }
            } else if (thisLeftBorder != null) {
                border = ((BorderBox) thisLeftBorder).getLeadingWidth();
            }
        }
        return border;
    }

    /**
     * Maps a point to an offset through the child views when no floating item was hit. The point
     * is clamped into the cell, and for each text direction the first inline child whose far edge
     * reaches the point takes it. The last inline child is the fallback; -1 comes back only when
     * there are no children.
     */
    private long findModelOffset(float x, float y, boolean[] edge, boolean isCheckBiasMaximum) {
        x -= this.getX();
        y -= this.getY();
        float tx = FloatUtil.clamp(0.0F, getWidth(), x);
        float ty = FloatUtil.clamp(0.0F, getHeight(), y);
        LayoutView child = getChildView();
        short direction = getDirection();
        LayoutView preChild =  child;
        while (child != null) {
            if (!child.isInline()) {
                child = child.getNextView();
                continue;
            }
            if (direction == 2) {
                // Edges are compared as integers after adding 0.95. A child at y 10 with height 20
                // gives (int) 30.95 = 30, and a point at 29.5 gives (int) 30.45 = 30, so the child
                // is hit.
                int csy = (int) ((child.getLayoutLocation((byte) 1) + child.getLayoutSpan((byte) 1)) + 0.95F);
                int ty2 = (int) (0.95F + ty);
                if (csy >= ty2) {
                    // After a nested table, when flag 27 is set and the next view starts above the
                    // point, the next view answers instead.
                    if( child.getType() == 4 && testFlag(27) ){
                        LayoutView next  = child.getNextView();
                        if( null != next && next.getY()  <= y ){
                            return  next.viewToModel( x , y , edge , isCheckBiasMaximum ) ;
                        }
                    }
                    return child.viewToModel(x, y, edge, isCheckBiasMaximum);
                }
            } else if (direction == 1) {
                int csx = (int) (child.getLayoutLocation((byte) 0) + 0.95F);
                int tx2 = (int) (0.95F + tx);
                if (csx <= tx2) {
                    if( child.getType() == 4 && testFlag(27) ){
                        LayoutView next  = child.getNextView();
                        if( null != next && next.getX() +  next.getWidth() >= x ){
                            return  next.viewToModel( x , y , edge , isCheckBiasMaximum ) ;
                        }
                    }
                    return child.viewToModel(x, y, edge, isCheckBiasMaximum);
                }
            } else if (direction == 0) {
                int cex = (int) ((child.getLayoutLocation((byte) 0) + child.getLayoutSpan((byte) 0)) + 0.95F);
                int tx2 = (int) (0.95F + tx);
                if (cex >= tx2) {
                    if( child.getType() == 4 && testFlag(27) ){
                        LayoutView next  = child.getNextView();
                        if( null != next && next.getX()  <= x ){
                            return  next.viewToModel( x , y , edge , isCheckBiasMaximum ) ;
                        }
                    }
                    return child.viewToModel(x, y, edge, isCheckBiasMaximum);
                }
            } else if (direction == 3) {
                int cey = (int) (child.getLayoutLocation((byte) 1) + 0.95F);
                int ty2 = (int) (0.95F + ty);
                if (cey <= ty2) {
                    // In direction 3, a nested table followed by a view of zero height passes the
                    // point to that view.
                    if(child.getType() == 4){
                        LayoutView next  =  child.getNextView();
                        if( null != next && next.getHeight() == 0.0F  ){
                            return  next.viewToModel( x , y , edge , isCheckBiasMaximum ) ;
                        }
                    }
                    return  child.viewToModel( x , y , edge , isCheckBiasMaximum ) ;
                }
            }
            LayoutView next = child.getNextView();
            preChild = child;
            child = next;
        }
        if (preChild != null) {
            return preChild.viewToModel(x, y, edge, isCheckBiasMaximum);
        }
        return -1L;
    }

	/**
	 * 布局单元格内的子视图
	 */
	private LayoutView layoutChildren(Document2 doc, LayoutContext context, ParagraphAttributes p,
			CharAttributes rchar, Vector lines, Vector wrappers, long start, long layoutStart, long viewStart, long viewEnd, short align, int flags,
			float maxSpan, ViewBounds bounds, ParaView startView, boolean initLayout) {
		// For layout modes 1, 3 and 5 the lines run across, so this method works on axis 0: spans
		// are widths, views move along x, and the RowList width grows with each row's change. It
		// returns null in every case, so these cells never hand back a fragment.
		TableRowLayout tvl = (TableRowLayout) getTableContext().getLayout();
		if (tvl != null) {
			tvl.setDocModel(doc);
			tvl.setDocAttrs(context);
			tvl.setTextAttrs(p);

			Vector items;
			if (lines == null) {
				items = new Vector<>();
			} else {
				lines.clear();
				items = lines;
			}

			if (initLayout) {
				removeOffsets(doc, start, viewEnd);
			}
			collectItems(items);

			int newFlags = TextLayoutUtil.setBit(flags, 19, false);
			newFlags = TextLayoutUtil.setBit(newFlags, 3, true);
			newFlags = TextLayoutUtil.setBit(newFlags, 2, false);
			newFlags = TextLayoutUtil.setBit(newFlags, 8, false);
			newFlags = TextLayoutUtil.setBit(newFlags, 4, true);
			newFlags = TextLayoutUtil.setBit(newFlags, 16, true);
			newFlags = TextLayoutUtil.setBit(newFlags, 21, true);
			newFlags = TextLayoutUtil.setBit(newFlags, 22, true);

			AttributeStyleManager asm = (AttributeStyleManager) doc.getAttributeStyleManager();
			SpanState state;
			float spanDelta;
			int count;
			float shift;
			// A continued pass resumes from all three totals of the measuring pass, including the
			// x shift, and clears cachedState.
			if (!initLayout && (state = this.cachedState) != null) {
				spanDelta = state.leadingSpan;
				count = this.cachedState.count;
				shift = this.cachedState.height;
				this.cachedState = null;
			} else {
				spanDelta = 0.0f;
				count = 0;
				shift = 0.0f;
			}

			CellView pre = getPrevCell();
			TableCellView2 preCell = (TableCellView2) pre;
			// When the root part's layout is done, an initial pass zeroes the cached sizes, and
			// the setters store 1.337.
			if (preCell.isLayoutDone() && initLayout) {
				setCachedWidth(0.0f);
				setCachedHeight(0.0f);
			}
			long viewElemEnd = getElemEnd(doc);
			TextModel sd = context.textModel;
			TextModel doc2 = isMerged() ? TableUtils2.documentModel : sd;
			RowList insets = getCellInset();
			boolean firstPara = (getPreFollow() == null && startView == getChildView());
			// needRecaluteHeight is true when the root's style count is not 0. It enables the text
			// offset correction after measuring and the adjustAlignment call at the end.
			boolean needRecaluteHeight = pre.getCellStyle().count() != 0;
			float deltaWidth;
			LayoutView ret;
			if (layoutStrategy.isCollapsing()) {
				if (initLayout) {
					LayoutView cur = startView;
					ret = null;
					boolean first = firstPara;
					boolean runLaidOut = false;
					while (cur != null) {
						fillParaAttr(doc, asm, doc2, context, rchar, cur.getElement(), first, viewElemEnd);
						if (first) {
							first = false;
						}
						if (!context.keepCarryOver) {
							rchar.carryOver = false;
						}
						rchar.firstRun = false;
						rchar.tabRun = false;
						rchar.spaceRun = false;
						rchar.breakRun = false;

						float oldh = -cur.getLayoutSpan((byte) 0);
						ParaView p1 = (ParaView) cur;
						int row = insets.indexOfRow(p1.getStartOffset(doc), doc);
						float newh = -insets.getRowSpacing(row);

						// lay out with the direction reset, restored afterwards
						byte vertical = rchar.direction;
						rchar.direction = 0;
						boolean layoutNow;
						if (p1.getType() == 4) {
							float p1h = -p1.getLayoutSpan((byte) 1);
							p1.layout(doc, context, p, rchar, items, wrappers, null, start, viewStart, viewElemEnd, align, newFlags, maxSpan);
							p1h += p1.getLayoutSpan((byte) 1);
							if (p1.isWrap()) {
								items.add(p1);
								if (p1h != 0.0f) {
									((FTView) p1).getStrategy().parent.setDirtyBit(12);
								}
							}
							layoutNow = true;
						} else {
							// The paragraph's height is saved and restored around the measuring
							// layout, which runs with unbounded limits, because only its span
							// along axis 0 is wanted.
							float le = p1.getHeight();
							DirectionUtil.layoutParagraph(doc, context, p, rchar, p1, items, wrappers, p1.getLayoutLocation((byte) 0),
									p1.getLayoutLocation((byte) 1), Float.MAX_VALUE, Float.MAX_VALUE, viewElemEnd, false, newFlags);
							p1.setHeight(le);
							runLaidOut = true;
							layoutNow = false;
						}

						float span = p1.getLayoutSpan((byte) 0);
						if (layoutNow) {
							newh = 0.0f;
						} else {
							newh += span;
						}

						// A text row whose width changed updates the RowList: the total width
						// grows by the change, and both row entries take the new width. Tables
						// leave the RowList alone.
						if (newh != 0.0f) {
							insets.setWidth(insets.getWidth() + newh);
							insets.setRowSpacing(row, span);
							insets.setRowHeight(row, span);
						}
						oldh += span;
						// A view that does not wrap moves back by its own width change, and shift
						// collects that change to move the views after it.
						if (oldh != 0.0f && !p1.isWrap()) {
							p1.setX(p1.getX() - oldh);
						}
						if (!p1.isWrap()) {
							shift += oldh;
						}
						spanDelta += oldh;
						rchar.direction = vertical;
						long endPos = cur.getEndOffset(doc);
						cur = cur.getNextView();
						if (endPos <= viewEnd && (endPos != viewEnd || viewEnd - start > 1L)) {
							if (cur != null && !((ParaView) cur).isWrap()) {
								cur.setX(cur.getX() - shift);
							}
						} else {
							ret = cur;
							cur = null;
						}
						count++;
					}

					if (items != null && items.size() > 0) {
						addTransforms(items);
					}

					// As in layoutRow, a changed cell width ends the pass: the table, this cell
					// and the last part are flagged, the reported change is zeroed and null is
					// returned.
					if (layoutStrategy.updateCellWidth(preCell, runLaidOut, items) && runLaidOut) {
						layoutStrategy.setDirtyBit(11);
						setNeedsLayout(true);
						((TableCellView2) getLastFollow()).setFlagBit(12, true);
						items.clear();
						bounds.setBounds(0.0f, 0.0f, 0.0f, 0.0f);
						return null;
					}

					// the text offset may have changed with the cell width; shift the paragraphs.
					if (runLaidOut && needRecaluteHeight) {
						float w = getTextOffset();
						for (LayoutView child = getChildView(); child != null; child = child.getNextView()) {
							if (!((ParaView) child).isWrap()) {
								child.setX(child.getX() - w);
							}
						}
					}
				} else {
					ret = null;
				}

				// With at most one view measured, only the start view is laid out, and a nested
				// table keeps its size. Otherwise every view from it up to viewEnd is laid out and
				// moved back by the changes before it.
				float total = 0.0f + spanDelta;
				if (count <= 1) {
					if (!initLayout) {
						fillParaAttr(doc, asm, doc2, context, rchar, startView.getElement(), firstPara, viewElemEnd);
						if (!context.keepCarryOver) {
							rchar.carryOver = false;
						}
						rchar.firstRun = false;
						rchar.tabRun = false;
						rchar.spaceRun = false;
						rchar.breakRun = false;
					}

					float tmp = 0.0f - startView.getLayoutSpan((byte) 0);
					if (startView.getType() != 4) {
						startView.getElement();
						layoutParagraph(doc, context, p, rchar, items, wrappers, start, viewStart, newFlags, startView, viewElemEnd);
					}
					float change = tmp + startView.getLayoutSpan((byte) 0);
					deltaWidth = total + change;
					startView.getEndOffset(doc);
					if (!startView.isWrap()) {
						shift += change;
					}
					LayoutView nextView = (ParaView) startView.getNextView();
					if (nextView != null) {
						ret = nextView;
					}
				} else {
					ParaView cur = startView;
					float moved = 0.0f;
					float deltaHeight = 0.0f;

					while (cur != null) {
						fillParaAttr(doc, asm, doc2, context, rchar, cur.getElement(), firstPara, viewElemEnd);
						if (firstPara) {
							firstPara = false;
						}

						if (!context.keepCarryOver) {
							rchar.carryOver = false;
						}

						float tmp = 0.0f - cur.getLayoutSpan((byte) 0);

						rchar.firstRun = false;
						rchar.tabRun = false;
						rchar.spaceRun = false;
						rchar.breakRun = false;

						if (cur.getType() != 4) {
							layoutParagraph(doc, context, p, rchar, items, wrappers, start, viewStart, newFlags, cur, viewElemEnd);
						}

						float change = tmp + cur.getLayoutSpan((byte) 0);
						deltaHeight += change;
						if (!cur.isWrap()) {
							moved += change;
						}

						long endPos = cur.getEndOffset(doc);
						cur = (ParaView) cur.getNextView();
						if (endPos >= viewEnd && (endPos != viewEnd || viewEnd - start <= 1L)) {
							ret = cur;
							cur = null;
							continue;
						}
						if (cur != null && !cur.isWrap()) {
							cur.setX(cur.getX() - moved);
						}
					}

					shift += moved;
					deltaWidth = total + deltaHeight;
				}
			} else {
				// Outside collapsing mode, every view from startView is laid out in turn, and each
				// later view is moved along x by the summed shift of the views before it.
				ParaView cur = startView;
				ret = null;
				deltaWidth = 0.0f;
				while (cur != null) {
					Paragraph element = cur.getElement();
					fillParaAttr(doc, asm, context.textModel, context, rchar, element, firstPara, viewElemEnd);
					if (firstPara) {
						firstPara = false;
					}
					if (!context.keepCarryOver) {
						rchar.carryOver = false;
					}
					rchar.firstRun = false;
					rchar.tabRun = false;
					rchar.spaceRun = false;
					rchar.breakRun = false;
					float tmp = -cur.getLayoutSpan((byte) 0);
					layoutParagraph(doc, context, p, rchar, items, wrappers, start, viewStart, newFlags, cur, viewElemEnd);
					float change = tmp + cur.getLayoutSpan((byte) 0);
					if (cur.getType() == 4) {
						FTView view = (FTView) cur;
						if (view.isWrap()) {
							items.add(cur);
							if (change != 0.0f) {
								FTView frame = view.getStrategy().getAdjacentTable();
								if (frame != null) {
									((FlowTableStrategy) frame.getStrategy()).setDirtyBit(12);
								}
							}
						}
					}
					deltaWidth += change;
					if (!cur.isWrap()) {
						shift += change;
					}
					long endPos = cur.getEndOffset(doc);
					cur = (ParaView) cur.getNextView();
					if (endPos >= viewEnd && (endPos != viewEnd || viewEnd - start <= 1L)) {
						ret = cur;
						cur = null;
					} else if (cur != null && !cur.isWrap()) {
						cur.setX(cur.getX() + shift);
					}
				}
			}

			if (items != null && items.size() > 0) {
				addTransforms(items);
			}
			items.clear();

			if (getType1() != 34 && getType1() != 32 && !isLayoutEmpty()) {
				flushTransforms(true);
			}

			// When something changed, every later non-wrap view moves by -shift, and shift is
			// added to accumulatedHeight. The growth of lastHeight, now measured against the
			// items' text width, goes to the root part's content height, and the width change goes
			// out through bounds.
			if (deltaWidth != 0.0f || shift != 0.0f) {
				for (; ret != null; ret = ret.getNextView()) {
					if (!((ParaView) ret).isWrap()) {
						ret.setX(ret.getX() - shift);
					}
				}

				accumulatedHeight += shift;
				float width = getTextWidth(false);
				float h = Math.max(accumulatedHeight, width);
				float tmp = h - lastHeight;
				lastHeight = h;
				bounds.setBounds(0.0f, 0.0f, deltaWidth, 0.0f);
				pre.setContentHeight(pre.getContentHeight() + tmp);
			}

			if (needRecaluteHeight) {
				adjustAlignment(accumulatedHeight);
			}

			// The enclosing table strategy is marked with bit 12 whenever the row layout exists.
			layoutStrategy.parent.setDirtyBit(12);
		}

		return null;
	}

	/** Sets or clears one bit of the flag mask. **/
	private void setFlag(int index, boolean set) {
		if (set) {
			// For index 2 the mask is 4, so a flags2 value of 1 becomes 5 when set and returns to
			// 1 when cleared.
			flags2 = 1 << index | flags2;
		} else {
			flags2 = ~(1 << index) & flags2;
		}
	}

	/**
	 * Delegates the row layout of one paragraph view to CellMetrics.
	 */
	private void layoutFloating(Document2 doc, LayoutContext context, ParagraphAttributes p,
			CharAttributes rchar, Vector lines, Vector wrappers, long layoutStart, long viewStart, int flags,
			ParaView pv, long size) {
		RowSearch.layoutRowsFrom(doc, context, p, rchar, lines, wrappers, layoutStart, viewStart, size, flags, pv, isLayoutDone());
	}

	/**
	 * Sets up the insets from the parent row unless flag 21 is set.
	 */
	private void refreshLayout() {
		if (!testFlag(21)) {
			RowView row = getParentFrag();
			if (row != null) {
				setupInsets(row);
			}
		}
	}

	/**
	 * 根据 (x,y) 坐标定位在视图的偏移量
	 */
	private long mapPointToModel(float x, float y, boolean[] trailingEdge, boolean returnEOF) {
		// Handles a part of kind 32. The point is carried back over the earlier kind-32 parts,
		// adding each one's height to y, until it reaches the first part of another kind. That
		// part maps the point in its own row's coordinates; -1 is returned when the chain runs
		// out.
		float px = x + getParentFrag().getX();
		FollowView cview = getPreFollow();
		TableCellView2 cell;
		// skip preceding follow cells of type 32, adding their spans
		while (true) {
			cell = (TableCellView2) cview;
			if (cell == null || cell.getType1() != 32) {
				break;
			}
			y += cell.getLayoutSpan((byte) 1);
			cview = cell.getPreFollow();
		}

		if (cell == null) {
			return -1L;
		}

		float py = y + cell.getParentFrag().getLayoutSpan((byte) 1);
		return cell.viewToModel(px - cell.getParentFrag().getX(), py, trailingEdge, returnEOF);
	}
	protected float spannedHeight;
	protected RowList lineTable;
	protected float leftPadding;
	protected float topMargin;
	protected float bottomMargin;
	protected float leftMargin;
	protected float rightMargin;
	private int savedIndex;
	private float savedOffset;
	private int savedEnd;
	private float textWidth;
	private transient boolean pendingLayout;
	private transient boolean pendingPaint;
	private int fillEffect;
	SpanState spanState;
	CellState cellState;
	byte styleFlags;
	float leftOffset;
	float rightOffset;
	TableCellView2 linkedCell;
	byte styleCode = 0;

	/** Lays out the paragraphs of this cell from view up to pend and reports the width change through trans. */
	private LayoutView layoutRowViews(Document2 doc, LayoutContext lc, ParagraphAttributes ap, CharAttributes cAttrs,
			Vector wrappers, Vector wrappersKept, long vstart, long vend, long pstart, long pend, short originDocOrient,
			int adjX, float referenceX, ViewBounds trans, ParaView view, boolean isNotContinued) {
		// For layout mode 2, each paragraph is laid out by DirectionUtil.layoutParagraphVertical
		// with character layout mode 2, spans are measured on axis 0, and views move along x. The
		// method returns null in every case. When the root part is split, it stores
		// accumulatedHeight in the root part.
		TableRowLayout mapping = (TableRowLayout) getTableContext().getLayout();
		mapping.setDocModel(doc);
		mapping.setDocAttrs(lc);
		mapping.setTextAttrs(ap);
		Vector localWK;
		if (wrappers == null) {
			localWK = new Vector<>();
		} else {
			wrappers.clear();
			localWK = wrappers;
		}
		if (isNotContinued) {
			removeOffsets(doc, vstart, pend);
		}
		collectItems(localWK);
		int wpLayoutFlag = TextLayoutUtil.setBit(adjX, 19, false);
		wpLayoutFlag = TextLayoutUtil.setBit(wpLayoutFlag, 3, true);
		wpLayoutFlag = TextLayoutUtil.setBit(wpLayoutFlag, 2, false);
		wpLayoutFlag = TextLayoutUtil.setBit(wpLayoutFlag, 8, false);
		wpLayoutFlag = TextLayoutUtil.setBit(wpLayoutFlag, 4, true);
		wpLayoutFlag = TextLayoutUtil.setBit(wpLayoutFlag, 16, true);
		wpLayoutFlag = TextLayoutUtil.setBit(wpLayoutFlag, 21, true);
		wpLayoutFlag = TextLayoutUtil.setBit(wpLayoutFlag, 22, true);
		AttributeStyleManager attributeStyleManager = (AttributeStyleManager) doc.getAttributeStyleManager();
		SpanState before = cachedState;
		float leadingSpan;
		int count;
		float qdelta;
		// A continued pass resumes from the spans saved by the previous pass and consumes them, so
		// cachedState is cleared and cannot be reused twice; a fresh pass starts from zero.
		if (!isNotContinued && before != null) {
			leadingSpan = before.leadingSpan;
			count = before.count;
			qdelta = before.height;
			cachedState = null;
		} else {
			leadingSpan = 0.0F;
			count = 0;
			qdelta = 0.0F;
		}
		CellView pre = getPrevCell();
		TableCellView2 preCell = (TableCellView2) pre;
		if (preCell.isLayoutDone() && isNotContinued) {
			setCachedWidth(0.0F);
			setCachedHeight(0.0F);
		}
		long eid = getElemEnd(doc);
		TextModel dm = lc.textModel;
		TextModel tm = isMerged() ? emo.interfacekit.table.TableUtils2.documentModel : dm;
		RowList inset = getCellInset();
		boolean first = getPreFollow() != null || view != getChildView() ? false : true;
		boolean hasNeighbor = false;
		// hasNeighbor is true when the root's split count is not 0. It enables the text offset
		// correction after measuring and the final setCachedHeight2 call.
		if (pre.getCellProperties().getSplitCount() != 0) {
			hasNeighbor = true;
		}
		float totalSpan;
		LayoutView nextStart;
		if (layoutStrategy.isCollapsing()) {
			if (isNotContinued) {
				LayoutView cur = view;
				boolean isFirst = first;
				boolean relaid = false;
				nextStart = null;
				while (cur != null) {
					fillParaAttr(doc, attributeStyleManager, tm, lc, cAttrs, cur.getElement(), isFirst, eid);
					if (isFirst) {
						isFirst = false;
					}
					if (!lc.keepFormat) {
						cAttrs.inheritFormat = false;
					}
					cAttrs.pendingBreak = false;
					cAttrs.pendingTab = false;
					cAttrs.pendingSpace = false;
					cAttrs.pendingIndent = false;
					float originalSpan = -cur.getLayoutSpan((byte) 0);
					ParaView block = (ParaView) cur;
					int lineIndex = inset.indexOfRow(block.getStartOffset(doc), doc);
					float oldLineHeight = -inset.getRowSpacing(lineIndex);
					byte oldMode = cAttrs.layoutMode;
					cAttrs.layoutMode = 0;
					boolean isFloating;
					if (block.getType() == 4) {
						float oldHeight = -block.getLayoutSpan((byte) 1);
						block.layout(doc, lc, ap, cAttrs, localWK, wrappersKept, null, vstart, pstart, eid,
								originDocOrient, wpLayoutFlag, referenceX);
						float heightChange = oldHeight + block.getLayoutSpan((byte) 1);
						if (block.isWrap()) {
							localWK.add(block);
							if (heightChange != 0.0F) {
								((FTView) block).getStrategy().parent.setDirtyBit(12);
							}
						}
						isFloating = true;
					} else {
						byte savedMode = cAttrs.layoutMode;
						cAttrs.layoutMode = 2;
						float height = block.getHeight();
						DirectionUtil.layoutParagraphVertical(doc, lc, ap, cAttrs, block, localWK, wrappersKept,
								block.getLayoutLocation((byte) 0), block.getLayoutLocation((byte) 1), Float.MAX_VALUE,
								Float.MAX_VALUE, eid, true, wpLayoutFlag);
						cAttrs.layoutMode = savedMode;
						block.setHeight(height);
						relaid = true;
						isFloating = false;
					}
					float layoutSpan = block.getLayoutSpan((byte) 0);
					float lineChange;
					if (isFloating) {
						lineChange = 0.0F;
					} else {
						lineChange = oldLineHeight + layoutSpan;
					}
					// A text row's change grows the RowList height by that change, and both row
					// entries take the new span. Tables leave the RowList alone.
					if (lineChange != 0.0F) {
						inset.setHeight(inset.getHeight() + lineChange);
						inset.setRowSpacing(lineIndex, layoutSpan);
						inset.setRowHeight(lineIndex, layoutSpan);
					}
					float spanChange = originalSpan + layoutSpan;
					if (!block.isWrap()) {
						qdelta += spanChange;
					}
					leadingSpan += spanChange;
					cAttrs.layoutMode = oldMode;
					long endOffset = cur.getEndOffset(doc);
					cur = cur.getNextView();
					// The same stop rule as in layoutRow, with pend: stop when a view ends after
					// pend, or at pend when the range covers at most one offset.
					if (endOffset <= pend && (endOffset != pend || pend - vstart > 1L)) {
						if (cur != null && !((ParaView) cur).isWrap()) {
							cur.setX(cur.getX() - qdelta);
						}
					} else {
						nextStart = cur;
						cur = null;
					}
					count++;
				}
				if (localWK != null && localWK.size() > 0) {
					addTransforms(localWK);
				}
				// A changed cell width ends the pass, as in layoutRow, with the change zeroed and
				// null returned.
				if (layoutStrategy.updateCellWidth(preCell, relaid, localWK) && relaid) {
					layoutStrategy.setDirtyBit(11);
					setNeedsLayout(true);
					((TableCellView2) getLastFollow()).setFlagBit(12, true);
					localWK.clear();
					trans.setBounds(0.0F, 0.0F, 0.0F, 0.0F);
					return null;
				}
				if (relaid && hasNeighbor) {
					float x = getTextOffset();
					for (LayoutView child = getChildView(); child != null; child = child.getNextView()) {
						if (!((ParaView) child).isWrap()) {
							child.setX(child.getX() - x);
						}
					}
				}
			} else {
				nextStart = null;
			}
			float accumulated = 0.0F + leadingSpan;
			// With at most one view measured, only the start view is laid out. Otherwise all views
			// up to pend are laid out and moved back by the changes before them.
			if (count <= 1) {
				if (!isNotContinued) {
					fillParaAttr(doc, attributeStyleManager, tm, lc, cAttrs, view.getElement(), first, eid);
					if (!lc.keepFormat) {
						cAttrs.inheritFormat = false;
					}
					cAttrs.pendingBreak = false;
					cAttrs.pendingTab = false;
					cAttrs.pendingSpace = false;
					cAttrs.pendingIndent = false;
				}
				float originalSpan = 0.0F - view.getLayoutSpan((byte) 0);
				if (view.getType() != 4) {
					view.getElement();
					layoutFloating(doc, lc, ap, cAttrs, localWK, wrappersKept, vstart, pstart, wpLayoutFlag, view, eid);
				}
				float spanChange = originalSpan + view.getLayoutSpan((byte) 0);
				totalSpan = accumulated + spanChange;
				if (!view.isWrap()) {
					qdelta += spanChange;
				}
				view.getEndOffset(doc);
				LayoutView next = (ParaView) view.getNextView();
				if (next != null) {
					nextStart = next;
				}
			} else {
				ParaView cur = view;
				float ownDelta = 0.0F;
				float blockDelta = 0.0F;
				while (cur != null) {
					fillParaAttr(doc, attributeStyleManager, tm, lc, cAttrs, cur.getElement(), first, eid);
					if (first) {
						first = false;
					}
					if (!lc.keepFormat) {
						cAttrs.inheritFormat = false;
					}
					float originalSpan = 0.0F - cur.getLayoutSpan((byte) 0);
					cAttrs.pendingBreak = false;
					cAttrs.pendingTab = false;
					cAttrs.pendingSpace = false;
					cAttrs.pendingIndent = false;
					if (cur.getType() != 4) {
						layoutFloating(doc, lc, ap, cAttrs, localWK, wrappersKept, vstart, pstart, wpLayoutFlag, cur, eid);
					}
					float spanChange = originalSpan + cur.getLayoutSpan((byte) 0);
					blockDelta += spanChange;
					if (!cur.isWrap()) {
						ownDelta += spanChange;
					}
					long endOffset = cur.getEndOffset(doc);
					cur = (ParaView) cur.getNextView();
					if (endOffset >= pend && (endOffset != pend || pend - vstart <= 1L)) {
						nextStart = cur;
						cur = null;
						continue;
					}
					if (cur != null && !cur.isWrap()) {
						cur.setX(cur.getX() - ownDelta);
					}
				}
				qdelta += ownDelta;
				totalSpan = accumulated + blockDelta;
			}
		} else {
			// Outside collapsing mode, each later non-wrap view moves forward along x by the
			// summed change qdelta of the views before it.
			ParaView cur = view;
			nextStart = null;
			totalSpan = 0.0F;
			while (cur != null) {
				Paragraph elem = cur.getElement();
				fillParaAttr(doc, attributeStyleManager, lc.textModel, lc, cAttrs, elem, first, eid);
				if (first) {
					first = false;
				}
				if (!lc.keepFormat) {
					cAttrs.inheritFormat = false;
				}
				cAttrs.pendingBreak = false;
				cAttrs.pendingTab = false;
				cAttrs.pendingSpace = false;
				cAttrs.pendingIndent = false;
				float originalSpan = -cur.getLayoutSpan((byte) 0);
				layoutFloating(doc, lc, ap, cAttrs, localWK, wrappersKept, vstart, pstart, wpLayoutFlag, cur, eid);
				float spanChange = originalSpan + cur.getLayoutSpan((byte) 0);
				if (cur.getType() == 4) {
					FTView ftView = (FTView) cur;
					if (ftView.isWrap()) {
						localWK.add(cur);
						if (spanChange != 0.0F) {
							FTView preView = (FTView) ftView.getStrategy().getAdjacentTable();
							if (preView != null) {
								preView.getStrategy().setDirtyBit(12);
							}
						}
					}
				}
				totalSpan += spanChange;
				if (!cur.isWrap()) {
					qdelta += spanChange;
				}
				long endOffset = cur.getEndOffset(doc);
				cur = (ParaView) cur.getNextView();
				if (endOffset >= pend && (endOffset != pend || pend - vstart <= 1L)) {
					nextStart = cur;
					cur = null;
				} else if (cur != null && !cur.isWrap()) {
					cur.setX(cur.getX() + qdelta);
				}
			}
		}
		if (localWK != null && localWK.size() > 0) {
			addTransforms(localWK);
		}
		localWK.clear();
		if (getType1() != 34 && getType1() != 32 && !isLayoutEmpty()) {
			flushTransforms(true);
		}
		// Views after pend, the text width and the previous cell's content height are updated only
		// when something changed; widthChange is computed against the old lastHeight before it
		// is overwritten.
		if (totalSpan != 0.0F || qdelta != 0.0F) {
			// move the views after the laid out range by the same amount
			for (; nextStart != null; nextStart = nextStart.getNextView()) {
				if (!((ParaView) nextStart).isWrap()) {
					nextStart.setX(nextStart.getX() + qdelta);
				}
			}
			accumulatedHeight += qdelta;
			float minWidth = getTextWidth(false);
			// lastHeight never drops below the width returned by getTextWidth(false), even if
			// qdelta shrinks accumulatedHeight below it.
			float max = Math.max(accumulatedHeight, minWidth);
			float widthChange = max - lastHeight;
			lastHeight = max;
			trans.setBounds(0.0F, 0.0F, totalSpan, 0.0F);
			pre.setContentHeight(pre.getContentHeight() + widthChange);
		}
		if (hasNeighbor) {
			// The root part receives the accumulated extent as its accumulatedHeight, which that
			// part's getContentSpan and getCellBounds read.
			preCell.setCachedHeight2(accumulatedHeight);
		}
		layoutStrategy.parent.setDirtyBit(12);
		return null;
	}

	/** Moves the child views and the row floating items left by deltaX; byCell also moves type 4 views. */
	private void shiftChildren(float deltaX, boolean byCell) {
		LayoutView child = getChildView();
		if (byCell) {
			while (child != null) {
				child.setX(child.getX() - deltaX);
				child = child.getNextView();
			}
		} else {
			while (child != null) {
				if (child.getType() != 4) {
					child.setX(child.getX() - deltaX);
				}
				child = child.getNextView();
			}
		}
		int wraps = childViews == null ? 0 : childViews.size(); // choice: piece 5 read the floating items as floatItems (List<FloatItem>), which nothing sets; its field list has it where the others hold childViews (before the layout strategy), piece 6 types childViews List<FloatItem> too, and collectItems reads the row-49 items from childViews
		if (wraps > 0) {
			for (int i = 0; i < wraps; i++) {
				LayoutItem wrapper = childViews.get(i);
				// Only wrapped objects (row 49 with an object) move. Each gets a new transform
				// whose x is reduced by deltaX and whose y is kept, built from an empty transform
				// when it had none, and its x moves with it.
				if (wrapper.getRow() == 49 && (emo.drawing.shape.ShapeObject) wrapper.getObject() != null) {
					com.android.a.a.d.n transform = wrapper.getTransform();
					if (transform == null) {
						transform = new com.android.a.a.d.n.a();
					}
					com.android.a.a.d.n _transform = new com.android.a.a.d.n.a();
					_transform.a(transform.a() - deltaX, transform.b());
					wrapper.setTransform(_transform);
					wrapper.setX(wrapper.getX() - deltaX);
				}
			}
		}
	}

	/**
	 * Handles a part of kind 34, which shows no text, by mapping the point in a neighbouring cell.
	 * A previous cell not of kind 34 is used directly. Otherwise the runs of kind-34 cells on each
	 * side are counted, and the side with the shorter run wins, ties going left. A left cell is
	 * queried at its right edge less 1, a right cell at its x plus 1.
	 */
	private long findAdjacentModelOffset(float childX, float childY, boolean[] inRegion, boolean nextCell) {
		TableCellView2 cell = (TableCellView2) getPreView();
		boolean fromRight = true;
		if (cell == null || cell.getType1() == 34) {
			cell = (TableCellView2) getNextView();
			int hiddenRight = 0;
			for (; cell != null && cell.getType1() == 34; cell = (TableCellView2) cell.getNextView()) {
				hiddenRight++;
			}
			if (hiddenRight <= 0 && cell != null) {
				if (cell == null) {
					cell = null;
				} else {
					fromRight = false;
				}
			} else {
				TableCellView2 preCell = (TableCellView2) getPreView();
				int hiddenLeft = 0;
				for (; preCell != null && preCell.getType1() == 34; preCell = (TableCellView2) preCell.getPreView()) {
					hiddenLeft++;
				}
				if ((hiddenRight >= hiddenLeft || cell == null) && preCell != null) {
					if (preCell != null) {
						cell = preCell;
					} else {
						cell = null;
					}
				} else {
					fromRight = false;
				}
			}
		}
		if (cell != null) {
			// A neighbour that is this cell would lead straight back here, so -1 is returned.
			if (cell == this) {
				return -1L;
			}
			float x = cell.getX();
			return cell.viewToModel(fromRight ? x + cell.getWidth() - 1.0F : x + 1.0F, childY, inRegion, nextCell);
		}
		return -1L;
	}

	/**
	 * Decides whether alignment shifts apply; adjustAlignment and adjustVerticalOffset use it. The
	 * answer is false for cells of kind 37 or 36, for later parts and for alignment 0. Otherwise
	 * it is true only when no wrapped item carries a table layout of a type other than 6.
	 */
	private boolean shouldDrawBorder(int borderType) {
		if (type == 37 || type == 36 || !isSelected()) {
			return false;
		}
		if (borderType == 0) {
			return false;
		}
		return hasOnlyTableLayouts();
	}

	/** 读取指定位置的标志值 */
	private boolean testFlag(int bitIndex) {
		int mask = 1 << bitIndex;
		return (flags2 & mask) == mask;
	}

	private void setSpanLocked(boolean locked) {
		setFlag(22, locked);
	}

	protected int getSpan() {
		// With flag 17 set, the cached borderState is returned without reading the attribute table
		// again.
		boolean updated = testFlag(17);
		if (updated) {
			int span = borderState;
			return span;
		}
		// Reading attributes also refreshes paintMode and fillAttr as side effects before
		// borderState is recomputed.
		AttributeTable attrs = layoutStrategy.getOuterTableView().getTable().getSheet().getOwner().getRecordCache();
		boolean shaded = getCellProperties().isShaded();
		paintMode = FillAttrKit.getFillEffectIndex(attrs, 268435479, getCellProperties().getFillIndex());
		fillPaint = resolvePaint((short) 0, getCellProperties().getFillIndex(), attrs, fillPaint, shaded);

		borderState = getBorderTone(attrs);

		return borderState;
	}

	/** 获取显示的下一个单元格 */
	protected TableCellView2 getNextVisibleCell() {
		return getNextView() == null || ((TableCellView2) getNextView()).isMerged() ? null : (TableCellView2) getNextView();
	}

	/**
	 * Makes a part that carries the resolved fill state. The next part is reused when it shows the
	 * same model; otherwise a new view of the same kind is created. Fill paint, tone and flags 17
	 * and 23 come from the root part, so the copy can skip resolving the fill. The border falls
	 * back to the root's when this part has none.
	 */
	public TableCellView2 copyCell() {
		TableCellView2 newCell;
		if (firstFollow != null && firstFollow.getViewModel() == viewModel) { // choice: piece 5 read the next fragment as nextFollow, which nothing sets; getNextFollow/setNextFollow keep it in firstFollow, which the other pieces list where piece 5 lists nextFollow (before the cell model)
			newCell = (TableCellView2) firstFollow;
		} else {
			newCell = new TableCellView2(viewModel, getType1(), layoutStrategy);
		}
		TableCellView2 cell = (TableCellView2) layoutStrategy.getRootFollow((FollowView) this);
		newCell.setFillPaint(cell.fillPaint);
		newCell.borderState = cell.borderState;
		newCell.setFlag(17, cell.testFlag(17));
		newCell.setFlag(23, cell.testFlag(23));
		newCell.leadingSpace = leadingSpace;
		newCell.bottomBorder = bottomBorder;
		newCell.setBorder(border == null ? cell.getBorder() : border);

		return newCell;
	}

	protected void resetLayoutState() {
		computeHeight(false);
	}

	public void clearChildren() {
		setChildView(null);
	}

	/**
	 * The table view that holds this cell's row, or null when the cell is outside a row.
	 */
	public FTView getParentView() {
		LayoutView frag = getParentFrag();
		return frag == null ? null : (FTView) frag.getParent();
	}

	public float getLeftPadding() {
		return baseWidth; // choice: piece 5's leftPadding, which nothing sets, is the first of its five floats where piece 2 holds baseWidth; updateCellWidth compares the new width with getLeftPadding() before setWidth2 writes baseWidth
	}

	protected float getBorderTop2() {
		if (layoutStrategy.isHeightAdjusted()) {
			return innerTop; // choice: piece 5's margins (leftPadding, topMargin, bottomMargin, leftMargin, rightMargin) are set by nothing; piece 2 lists baseWidth, baseHeight, bottomSpacing, innerTop, bottomInset in those slots, which setupInsets writes; piece 10 adds the same bit-4 half of border 0 to innerTop
		}
		// Without height adjustment, half the border size is added when bit 4 of borderFlags is
		// set, so the edge sits in the middle of the border.
		return innerTop + ((borderFlags & 4) > 0 ? getBorderSize((byte) 0) / 2.0F : 0.0F);
	}

	/**
	 * Leading inset on the block axis: 0 for kind 37, the row's top margin for a merged cell
	 * outside height adjustment, and baseHeight otherwise.
	 */
	protected float getLeftEdge() {
		if (type == 37) {
			return 0.0F;
		} else if (type == 36 && !layoutStrategy.isHeightAdjusted()) {
			return getParentFrag().getTopMargin();
		} else {
			return baseHeight; // choice: piece 6 getCellBounds offsets by baseHeight here (the row's top inset for kind 36)
		}
	}

	/**
	 * Column sum less both insets and the strategy's cell spacing: columns of 100 and 50 with
	 * insets 5 and 5 and spacing 2 leave 138.
	 */
	protected float getContentWidth() {
		return getWidthSum() - innerTop - bottomInset - layoutStrategy.getCellSpacing(); // choice: piece 10's content width is baseWidth - innerTop - bottomInset
	}

	/**
	 * Height left for content: accumulatedHeight less both block-axis insets, and less the bottom
	 * border for the last part outside height adjustment. Kind 37 uses its own height.
	 */
	protected float getContentSpan() {
		if (type == 37) {
			return getHeight();
		}
		float span = accumulatedHeight - baseHeight - bottomSpacing; // choice: rowHeight is accumulatedHeight (its slot; TableRowLayout sets it by setCachedHeight2); margins as piece 6 getCellBounds
		if (layoutStrategy.isHeightAdjusted() || !hasNoSibling((byte) 2)) {
			return span;
		} else {
			return span - getBorderSize((byte) 3);
		}
	}

	public byte getStyleFlags() {
		return borderFlags;
	}

	protected float getLeadingEdge() {
		if (isFirstCell()) {
			return 0.0F;
		}
		return layoutStrategy.getLeadingOffset(this)
				+ (layoutStrategy.isHeightAdjusted() ? layoutStrategy.getCellSpacing() : getBorderSize((byte) 0) / 2.0F);
	}

	/**
	 * Like getLeadingEdge on the trailing side: 0 for the first cell, else the strategy's trailing
	 * offset plus the cell spacing under height adjustment, or half of border 1.
	 */
	protected float getTrailingEdge() {
		if (isFirstCell()) {
			return 0.0F;
		}
		return layoutStrategy.getTrailingOffset(this)
				+ (layoutStrategy.isHeightAdjusted() ? layoutStrategy.getCellSpacing() : getBorderSize((byte) 1) / 2.0F);
	}

	/**
	 * Restores the RowList cursor from the anchor. The first part resets it. A part without an
	 * anchor, or whose row can no longer be found, puts the cursor past the last row. Otherwise
	 * the cursor goes just after the anchored row, which is fetched again by count when it lost
	 * its paragraph.
	 */
	protected void updateAnchorRange() {
		RowList cellSet = getCellInset();
		if (isSelected()) {
			cellSet.reset();
			return;
		}
		if (anchor == null) {
			cellSet.setCursor(cellSet.size());
			return;
		}
		if (anchor.view != null && layoutStrategy != null) {
			if (anchor.view.getElement() == null) {
				CellState state = anchor;
				state.view = cellSet.getRow(state.count);
				if (anchor.view == null) {
					cellSet.setCursor(cellSet.size());
					return;
				}
			}
			Document2 doc = getDocument();
			cellSet.seekRow(anchor.view.getElemStart(doc), doc);
			cellSet.setCursor(cellSet.getCursor() + 1);
			cellSet.setCurrentRow(anchor.view);
			return;
		}
		cellSet.setCursor(cellSet.size());
	}

	public FlowTableStrategy getTableContext() {
		return layoutStrategy;
	}

	protected boolean hasMultipleRows() {
		return viewModel.getRange().getRowCount() > 1;
	}

	/**
	 * True for a cell marked as spanning, or whose range covers more than one grid row.
	 */
	public boolean spansMultipleRows() {
		return viewModel.isSpanning() || viewModel.getRange().getRowCount() > 1;
	}

	protected float getPrefHeight() {
		return cachedHeight;
	}

	public float getPrefWidth() {
		return cachedWidth;
	}

	/**
	 * True for a part without later parts, or for one whose row is the last.
	 */
	protected boolean isLastSegment() {
		return firstFollow == null || (getParentFrag() != null && getParentFrag().getNextView() == null);
	}

	/**
	 * True when no later grid row of the span is shown: a one-row span, or later rows that are all
	 * missing or hidden. A later part of a merged range checks from its own end row to the owner's
	 * end row, so owner rows 3 to 6 with this part ending at 4 test rows 5 and 6.
	 */
	protected boolean isRowHidden() {
		CellRange range = viewModel.getRange();
		int startRow;
		if (viewModel.isMasterCell()) {
			startRow = range.getStartRow();
		} else {
			startRow = range.getEndRow();
			range = viewModel.getOwner().getRange();
		}
		int endRow = range.getEndRow();
		if (startRow == endRow) {
			return true;
		}
		for (int i = startRow + 1; i <= endRow; i++) {
			if (layoutStrategy.getRow(i) != null && !layoutStrategy.getRow(i).isHidden()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True for the first part, and for a later part whose row is the first or follows an empty
	 * row.
	 */
	public boolean isAtRowStart() {
		if (preFollow == null) {
			return true;
		}
		LayoutView row = getParentFrag().getPreView();
		return row == null || ((RowView) row).isEmptyRow();
	}

	protected int getEndRow2() {
		return viewModel.getOwner().getRange().getEndRow();
	}

	protected int getStartRow4() {
		return viewModel.getOwner().getRange().getStartRow();
	}

	protected boolean isLastInView() {
		return firstFollow == null || (getParentFrag() != null && getParentFrag().getNextView() == null);
	}

	@Override
	public float getSpacingRatio(byte side) {
		// Side 0 gives the top border size, or 0 for kind 32. Side 3 gives border 0, halved unless
		// height is adjusted or the cell comes first in its row. Other sides, and a missing
		// strategy, give 1.
		if (layoutStrategy != null) {
			switch (side) {
			case 0:
				return type == 32 ? 0.0F : getBorderSize((byte) 2);
			case 1: {
				float size = getBorderSize((byte) 1);
				// Without height adjustment a shared border counts half, since the neighbour owns
				// the other half; bit 1 of borderFlags or a leftmost cell takes the whole size.
				return layoutStrategy.isHeightAdjusted() || (borderFlags & 1) > 0 ? size : size / 2.0F;
			}
			case 3: {
				float size = getBorderSize((byte) 0);
				return layoutStrategy.isHeightAdjusted() || getPreView() == null ? size : size / 2.0F;
			}
			default:
				return 1.0F;
			}
		}
		return 1.0F;
	}

	/**
	 * Span along one dimension, taken for collapsing tables from the cached sizes. Dimension 1
	 * uses cachedWidth; other dimensions use cachedHeight for a fixed height or a non-zero
	 * minSpan, and cachedWidth otherwise. Once layout is done the span is 1.337, the floor the
	 * cache setters apply, and unless the height is fixed the result is then raised to minSpan.
	 */
	protected float getClampedSpan(byte dimension, float widthInclude) {
		boolean alteringTable = layoutStrategy.isCollapsing();
		boolean isLayoutDone = isLayoutDone();
		float span = 0.0F;
		boolean react = false;
		float min;
		if (alteringTable) {
			float cached;
			if (dimension == 1) {
				cached = cachedWidth;
			} else {
				CellAttrModel prop = getCellProperties();
				if (prop.isFixedHeight()) {
					cached = cachedHeight;
				} else {
					span = minSpan;
					if (!prop.isFixedHeight() && span != 0.0F) {
						cached = cachedHeight;
						react = true;
					} else {
						cached = cachedWidth;
					}
				}
			}
			min = span;
			span = isLayoutDone ? 1.337F : cached;
		} else {
			min = 0.0F;
		}

		float result;
		if (react) {
			result = Math.max(layoutStrategy.measureCell(this, span), min);
		} else if (alteringTable && isLayoutDone) {
			result = getWidth();
		} else {
			result = layoutStrategy.measureCell(this, span);
		}
		if (isLayoutDone && !getCellProperties().isFixedHeight()) {
			float floor = minSpan;
			if (result < floor) {
				result = floor;
			}
		}
		return result;
	}
	private float baseSpan = -1.0F;
	private float altSpan = -1.0F;
	/**
	 * The RowList that createChildren builds, with one entry per child view. Only the first part
	 * uses its own (see getCellInset), and dispose releases it.
	 */
	protected RowList layoutTable;

	/**
	 * 返回该对象投影到参数方向上的跨度
	 */
	public float computeSpan(float spanOffset, byte axis ){
		// Recomputes the insets from the row first, unless flag 21 says they are already computed.
		refreshLayout();
		boolean done = isLayoutDone();
		boolean useMin = true;
		float value = 0;
		float min;

		if( axis == 0){
			CellAttrModel style = getCellProperties();
			float span;
			if( style.isSplit() ){
				span = cachedHeight;
				useMin = false;
			}else if( !style.isPercentSpan() && minSpan != 0 ){
				span = cachedHeight;
			}else{
				span = cachedWidth;
				useMin = false;
			}

			if( done )
				span = 1.337f;

			float top = innerTop;
			if( useMin ){
				// The span plus both insets and spanOffset, raised to minSpan when it applies:
				// span 30, insets 2 and 2, offset 1 and minSpan 40 give max(35, 40) = 40.
				value = Math.max( span + top + bottomInset + spanOffset, minSpan);
			}else{
				value = span + (top + bottomInset + spanOffset);
			}

			// Before layout is done, or for a percent span, the sum is returned unclamped;
			// afterwards it is raised to minSpan below.
			if( !isLayoutDone() || style.isPercentSpan() )
				return value;
			min = minSpan;
		}else if( axis == 1 ){
			// The vertical axis always starts from cachedWidth, whatever the cell style.
			value = cachedWidth + (innerTop + bottomInset + spanOffset);

			if( !isLayoutDone() || getCellStyle().isPercentSpan() ){
				return value;
			}
			min = minSpan;
		}else{
			return value;
		}

		if( value < min )
			value = min;
		return value;
	}


	/**
	 * Only the first part carries a minimum. A percent span reads minSpan as a percentage of width
	 * when width is positive, so 50 with width 200 gives 100; height is then added.
	 */
	protected float computeMinSpan( float width, float height ){
		if( preFollow != null)
			return 0;
		CellAttrModel style = getCellProperties();
		float minSpanWeb =  minSpan;
		if( style.isPercentSpan()){
			minSpanWeb /= 100f;
			float value = width;
			if( value >0)
				minSpanWeb *= value;
		}
		return minSpanWeb + height;
	}


	/**
	 * Offset of this cell's leading edge from the strategy's left edge, in the row's coordinates.
	 * spanOffset is added for the first cell on axis 0 and for the last visible cell on other
	 * axes.
	 */
	protected float getEdgeOffset(LayoutView view , float spanOffset, short axis ){
		float edge= getX()+view.getX()-layoutStrategy.leftEdge;
		if(axis==0 ){
			if( getPreView() == null )
				edge += spanOffset;
		}else{
			if( this.getNextVisibleCell()== null)
				edge += spanOffset;
		}
		return edge;
	}

	/**
	 * 取两侧单元格边界中的最小值
	 */
	protected float findGapBetween(TableCellView2 tView1,
                                   RowView rView2, float push2, TableCellView2 tView3,
                                   RowView rView4, float push3, float min, short direction) {
		// Starts at 0x7FFFFFFF so that Math.min keeps the first real edge. The row fallbacks
		// replace it only with an edge greater than min.
		float edge = 0x7FFFFFFF;

		if( tView1 != null){
			TableCellView2 next = direction==0 ? tView1.getNextVisibleCell() : (TableCellView2) tView1.getPreView();
			edge = Math.min( next != null ?
					next.getEdgeOffset( tView1.getParentFrag(), push2, direction ) :
					tView1.computeOffset( tView1.getParentFrag(), push2, direction ), 0x7FFFFFFF );
		}else{
			if(rView2 != null){
				TableCellView2 r = (direction==0? (TableCellView2) rView2.getChildView() : rView2.getLastCell() );
				float o = r.getEdgeOffset(rView2, push2,direction );
				if(o > min) edge= o;
			}
		}

		if( tView3 != null){
			TableCellView2 next = direction==0 ? tView3.getNextVisibleCell() : (TableCellView2) tView3.getPreView();
			edge = Math.min( next != null ?
					next.getEdgeOffset( next.getParentFrag(), push3, direction ) :
					tView3.computeOffset( tView3.getParentFrag(), push3, direction ), edge );
		}else{
			if(rView4 != null){
				TableCellView2 r = (direction ==0? (TableCellView2) rView4.getChildView() : rView4.getLastCell() );
				float o = r.getEdgeOffset(rView4, push3, direction );
				if(o > min) edge= o;
			}
		}

		return edge;
	}


	/**
	 * 计算内容的高度
	 */
	public float computeHeight(boolean b, boolean border ){
		if( isLayoutEmpty() ) return 0;

		float size=  border? TableViewFactory.getSpacing((LayoutView) this).size : 0;

		List<LayoutItem> items = collectItems(null);
		ViewBounds bounds = CellMetrics.unionListBoundsAdjusted(items, true, b, size);
		float h =0;
		if( bounds != null)
			h = bounds .getY() - getSpacingRatio( (byte) 0) + bounds .getHeight();
		return h+1;
	}


	/**
	 * Column under x within the row. It returns -1 before the cell's edge, 0x40000000 at or past
	 * its far edge, and the start column for a one-column cell. Otherwise it walks the columns in
	 * the row's direction adding their widths, and returns the last column when none matches.
	 */
	int getChildIndexAt(float x, float y, RowView rview) {
		short dir= rview.getDirection();

		float edge = getEdgeOffset(rview, y, dir );
		if (x < edge) return -1;

		float offset= computeOffset(rview, y, dir );
		if (x >= offset) return 0x40000000;

		int index = getStartColumn6();
		int columnSpan = getColumnSpan();
		if(columnSpan==1)  return index;
		int end = columnSpan + index - 1;

		float o = x-edge;

		if( rview.getDirection() ==0 ){
			float span = o;
			for( ;index <= end; index++){
				span += layoutStrategy.getColumnWidth(index);

				if( o < span)
					return index;
			}
		}else{
			float span = o;
			for( int i= end; i>=index; i-- ){
				span += layoutStrategy.getColumnWidth(i);
				if( o < span)
					return i;
			}
		}
		return end;
	}


	/**
	 * Next caret position within the cell. A negative pos means the caret enters the cell: the
	 * point is moved into cell coordinates according to the move and cell directions, then mapped
	 * with viewToModel. Otherwise the child containing pos is asked. On failure the search steps
	 * to the previous child (-1) or the next (-2), as the directions decide, and returns that code
	 * when the children run out.
	 */
	@Override
	public long findNextVisualPosition(long pos, boolean forward, boolean[] b,
                                       byte direction, float tx, float ty, boolean end,
                                       boolean multi ){

		LayoutView view;
		if( pos < 0 ){
			short dir = this.getDirection();
			if(direction == 3 && dir ==0 || direction == 1 && dir ==1){
				tx -= this.getX();
				ty -= this.getY();
			}else if( direction == 3 && dir ==1|| direction == 1&& dir==0 ){
				tx = tx - this.getX() + this.getWidth() - 1;
				ty -= this.getY();
			}else if( direction == 0 && dir ==2|| direction == 2&& dir==3 ){
				tx -=this.getX();
				ty -=this.getY();
			}else if( direction == 2 && dir ==2|| direction == 0&& dir==3 ){
				tx -= this.getX() ;
				ty -= this.getX() ;
				ty += this.getHeight();
			}else{
				return pos;
			}
			pos= viewToModel( tx, ty, b, multi);
			return pos;
		}

		view = getChildView();
		while(view != null ){
			if( view.containPosition( pos, forward)) break;
			view= view.getNextView();
		}

		if( view == null )
			return direction != 0? -2 : -1;

		long p = -1;
		while( view != null ){
			if( this.direction==0 || this.direction == 1  ){
				p = view.getNextVisualPosition(pos, forward,b,direction,
						view.getX(), ty - this.y, end, multi );
			}else if( this.direction == 2 ){
				p = view.getNextVisualPosition( pos, forward, b, direction,
						tx - this.x, view.getY(), end, multi );
			}

			if( p>= 0)
				break;

			int index = -2;
			if( direction == 3 || direction == 0 ){
				if(this.direction== 0 || this.direction == 2)
					index= -1;
			}else{
				if(this.direction != 0 && this.direction != 2)
					index= -1;
			}
			p = index;
			view =  p == -1 ? view .getPreView(): view.getNextView();

			if ( view ==null )
				return p;

			pos = p;
		}

		return p;
	}


	/**
	 * Hands the floating items to FloatLayout.removeAffectedItems for the range; returns 0 when
	 * there are none.
	 */
	public long collectPositions(Document2 doc, long start, long end,
                                 List<LayoutInfo> list) {

		List<LayoutItem> items = childViews;
		if( items != null && items.size() >0 )
			return FloatLayout.removeAffectedItems(doc, this, start, end, childViews, list);

		return 0;
	}


	/**
	 * Builds one child view per non-null paragraph of the model, appends it, and records it in a
	 * new RowList sized by the paragraph count. Flag 22 ends up set when any child is a nested
	 * table. The strategy's counter grows by the paragraph count, and null is returned.
	 */
	public FollowView createChildren(TableElement element){
		ArrayList<Paragraph> paras = viewModel.getParagraphs();
		int index = paras.size();

		layoutTable = new RowList(index);

		Paragraph elem;
		Document2 document = element.getDocument();
		layoutTable.setMode(-1);
		layoutTable.setStyle(-1) ;

		this.setSpanLocked(false);
		LayoutView view;
		AttributeStyleManager asm = (AttributeStyleManager) document.getAttributeStyleManager();
		for (int i = 0; i< paras.size(); i++) {
			elem = paras.get(i);
			if (elem == null)
				continue;

			view= createParaView(asm, elem, document);
			if ( view.getType() == 4)
				this.setSpanLocked(true);
			view.setInvalidate(true);
			this.appendChild(view);
			layoutTable.appendRow(view);
		}

		layoutStrategy.getCounter().count += index;
		return null;
	}


	/**
	 * Links this part to the part above it in the split chain. Kinds 33 and 34 are reset to 32 for
	 * an empty model and 35 otherwise. For an empty model, the previous row's cell at the same
	 * start column is looked up; with flag set, it must also show the same cell identity. A found
	 * cell points to this part; otherwise this part becomes kind 34. The previous link is set and
	 * the next link cleared.
	 */
	protected FollowView linkFollowing( RowView rowView, LayoutView startView, boolean flag) {

		boolean linked = viewModel.isEmpty();
		TableCellView2 linkCellView;

		if (this.type == 33|| this.type == 34)
			this.type = linked ? 32 : 35;

		if( linked ){
			int start6 = getStartColumn6();
			linkCellView = (TableCellView2) startView ;
			if( flag ){
				while( linkCellView != null ){
					if( linkCellView.getStartColumn6() == start6 ) break;
					linkCellView= (TableCellView2) linkCellView.getNextView();
				}
				if( linkCellView == null ||  linkCellView.getCellInfo().getIdentity() != this .getCellInfo().getIdentity() )
					linkCellView = null;

				if(linkCellView== null )
					this.type = 34;
				else
					linkCellView.setNextFollow(this);
			}else{
				while( linkCellView != null ){
					if( linkCellView.getStartColumn6() == start6 ) break;
					linkCellView= (TableCellView2) linkCellView.getNextView();
				}
				if( linkCellView == null )
					this.type = 34;
				else{
					this.type = 32;
					linkCellView.setNextFollow(this);
				}
			}
		}else{
			linkCellView= null;
		}
		this.setPreFollow(linkCellView);
		this.setNextFollow(null);
		return linkCellView;
	}

	/**
	 * Pixel rectangle inside the borders, used for clipping. RTL layout insets by whole border
	 * lengths and enlarges a side without a border by a fixed amount. Otherwise the side widths
	 * chosen against the neighbours replace the box widths, bits 4 and 8 inset by half a border
	 * (0.165 without a border), and the edges are truncated to whole pixels.
	 */
	ViewBounds computeBorderRect(float x, float y, float width, float height,
                                  float scale) {

		// The result is a pooled bounds object; paintDiagonals and paint recycle it after use.
		ViewBounds bounds = NodeFactory.getInstance();

		if (getParentFrag() == null) {
			bounds.setBounds(x, y, width, height);
			return bounds;
		}

		Recyclable border = this.border;
		BorderLine left = null;
		BorderLine top, right, bottom;

		if (border != null) {
			BorderBox borderBox = (BorderBox) this.border;
			top = borderBox.getTop();
			right = borderBox.getRight();
			bottom = borderBox.getBottom();
			left = borderBox.getLeft();
		} else {
			top = null;
			right = null;
			bottom = null;
		}

		float leftWidth = left == null ? 0 : left.getWidth(); // 左边框
		float topWidth = top == null ? 0 : top.getWidth(); // 上边框
		float rightWidth = right == null ? 0 : right.getWidth(); // 右边框
		float bottomWidth = bottom == null ? 0 : bottom.getWidth(); // 下边框

		float gx, gy, gw, gh;

		if (layoutStrategy.isRtl()) {
			if (topWidth == 0) {
				y -= 0.6666768F;
				height += 0.6666768F;
			}
			float innerHeight = bottomWidth == 0 ? height + 0.6666768F : height;

			float scaledLeft = leftWidth * scale;
			gx = x * scale + (int) (scaledLeft < 1 ? 1 : scaledLeft);
			float scaledTop = topWidth * scale;
			gy = y * scale + (int) (scaledTop < 1 ? 1 : scaledTop);

			float be = (bottom == null ? 0 : bottom.scaledLength(scale) / scale) * -1;
			gh = (y + innerHeight + be) * scale - gy;
			if (be == 0)
				gh -= 1;

			float ri = (right == null ? 0 : right.scaledLength(scale) / scale) * -1;
			gw = (x + width + ri) * scale - gx;
			if (ri == 0)
				gw -= 1;
		} else {
			float bottomBorder = this.bottomBorder;
			if (bottomBorder != rightWidth)
				rightWidth = bottomBorder;

			float leadingSpace = this.leadingSpace;
			if (leadingSpace != leftWidth)
				leftWidth = leadingSpace;

			boolean hasLeft = (this.borderFlags & 4) > 0;
			boolean hasRight = false;
			boolean noSibling = this.hasNoSibling((byte) 2);

			float halfScaleWidth = 0.165f;
			float xoff;
			if (leftWidth == 0f) {
				xoff = hasLeft ? halfScaleWidth : 0;
			} else {
				xoff = hasLeft ? leftWidth / 2f : 0;
			}

			float xstart = x + xoff;
			float xspan = width - xoff;

			// For x 10, a left width of 1, scale 2 and bit 4 clear: xoff is 0, scaledLeft is 2,
			// and gx = (int)((10 - 0.5) * 2) + 2 = 21. A side thinner than one pixel takes off
			// half a pixel and adds 1.
			float scaledLeft = leftWidth * scale;
			// 向下取整转int后，消除多余部分
			gx = (float) (int) ((xstart - (scaledLeft < 1 ? 1f / scale * 0.5f : leftWidth / 2f)) * scale)
					+ (int) (scaledLeft < 1 ? 1 : scaledLeft);

			if ((this.borderFlags & 8) > 0)
				hasRight = true;

			float xend;
			if (rightWidth == 0) {
				xend = hasRight ? halfScaleWidth : 0;
			} else {
				xend = hasRight ? rightWidth / 2f : 0;
			}

			gw = (int) ((xstart + xspan - xend - (rightWidth * scale < 1 ? 1f / scale * 0.5f : rightWidth / 2f)) * scale) - gx;

			float scaledTop = topWidth * scale;
			gy = (int) (y * scale) + (int) (scaledTop < 1 ? 1 : scaledTop);
			// The last part takes its bottom border off the height, or one pixel's worth when it
			// has none.
			gh = (int) ((y + height - (noSibling ? bottomWidth == 0 ? 1f / scale : getBorderSize((byte) 3) : 0)) * scale) - gy;
		}

		bounds.setBounds(gx, gy, gw, gh);
		return bounds;
	}

	/**
	 * Lays out pview again in this part after layoutChain moved it here, then updates the follow
	 * offsets. It invalidates the tree of this part when it is the first part, else of the root
	 * part.
	 */
	public ViewBounds layoutCell( Document2 docModel, LayoutContext context, ParagraphAttributes paraAttr, CharAttributes charAttrs, Vector fv, Vector fv2, long startOffset, long endOffset, short direction, int level, float scale, LayoutView pview, boolean parent, float followHeight){
		ViewBounds b= new ViewBounds();
		CellView cell = this.isSelected()? this : this.getPrevCell();
		relayoutLastParagraph(docModel, context, paraAttr, charAttrs, fv, fv2, startOffset, endOffset, cell.getDirection(), level, scale, b, pview, parent, followHeight  );

		updateOffsets(docModel);
		cell.invalidateTree(false, false, true);
		return b;
	}


	/**
	 * Entry point of a layout pass. It sets the paragraph flow direction for the cell, lays out
	 * the range with the dispatching layoutParagraph, updates the follow offsets and invalidates
	 * the root part. When a fragment comes back and a break part exists, that part lays the
	 * fragment out through layoutCell. The flow direction is restored at the end.
	 */
	public ViewBounds  layoutChain( Document2 docModel, LayoutContext context, ParagraphAttributes paraAttr, CharAttributes charAttrs, Vector fv, Vector fv2, long startOffset, long endOffset, short direction, int level, float scale, boolean breakPage, boolean layoutAll){
		ViewBounds viewBounds = new ViewBounds();
		TableCellView2 cell= (TableCellView2) (this.isSelected()? this : this.getPrevCell());
		direction = cell.getDirection();
		int ab = paraAttr.flowDirection;
		// Flow mode 14 of the root strategy forces direction 0. Otherwise the cell's text flow is
		// used, unless the table mixes flows and the cell's flow is 0.
		if( layoutStrategy.rootStrategy.flowMode == 14 ){
			paraAttr.flowDirection= 0;
		}else{
			int mixed = cell.getFlowDirection();
			if( !layoutStrategy.isMixedFlow() || mixed != 0)
				paraAttr.flowDirection = mixed;
		}
		
		this.setFlag(15, false);
		LayoutView nb = findBreakFollow();

		float padding = 0;
		LayoutView view=null;
		// The height of the break part's first child is kept as padding, and its second child as
		// the view to reattach, before layout can change them.
		if( nb != null){
			view= nb.getChildView();
			if( view != null){
				padding = view.getLayoutSpan( (byte) 1 );
				view= view.getNextView();
			}
		}

		relayoutFrames(docModel);
		LayoutView newView = layoutParagraph( docModel, context, paraAttr, charAttrs, fv, fv2, startOffset, endOffset, direction, level, scale, viewBounds, breakPage  );


		updateOffsets( docModel );
		if( layoutAll ){
			cell.invalidateTree(false, false, true);
		}else{
			cell.setInvalidate(false);
		}
		
		if( newView != null && nb != null && nb.getRoot() != null && newView.getRoot() != null  && nb !=null ){
			// When flag 15 was set by layoutRow, the returned fragment replaces the break part's
			// first child and is linked before the saved second child.
			if( this.testFlag(15)){
				if( nb.getChildView() != null){
					newView.setPreView(null);
					if( view != null)
						view.setPreView(newView);

					newView.setNextView(view);
					nb.setChildView(newView);
					newView.setParent(nb);
				}
			}
			((TableCellView2)nb).layoutCell( docModel, context, paraAttr, charAttrs, fv, fv2, newView.getStartOffset(docModel), newView.getElemEnd(docModel), direction, level, scale, newView, testFlag(15), padding);
		}
		paraAttr.flowDirection = ab;
		
		return viewBounds;
	}


	/**
	 * Content rectangle inside the borders, in the cell's own coordinates; a vertical cell gets
	 * the bounds back unchanged. RTL takes whole borders off. Otherwise bits 4 and 8 choose whole
	 * or half side borders, the bottom border comes off only for the last part, and the height is
	 * adjusted by getHeightAbove less the cell height.
	 */
	@Override
	public ViewBounds getContentBounds(ViewBounds bounds, float leading) {
		if( bounds == null )
			bounds = new ViewBounds();

		if( this.isVertical() )
			return bounds;

		float borderLeft = getBorderSize( (byte) 0 );
		float borderTop = getBorderSize( (byte) 2 );
		float borderRight = getBorderSize( (byte) 1 );
		float borderBottom = getBorderSize( (byte) 3 );

		float x, width, height;
		float h= this.getHeight();
		float w= this.getWidth();

		if( layoutStrategy.isRtl() ){
			x = 0 + borderLeft;
			width = w - (borderLeft + borderRight );
			height = h- ( borderBottom + borderTop );
		}else{
			byte flags = this.borderFlags;
			x = ((flags & 4) > 0 ? borderLeft : borderLeft/2f) + 0;
			width = w - ((flags & 4) <= 0 ? borderLeft/2f : borderLeft)
					- ((flags & 8) <= 0 ? borderRight/2f : borderRight);
			height = h- borderTop
					- ( !hasNoSibling( (byte) 2) ? 0 : borderBottom )
					+ ( getHeightAbove( leading ) - this.getHeight() );
		}
		bounds.setBounds(x, borderTop, width, height);
		return bounds;
	}


	/**
	 * Content rectangle relative to the row. A merged cell gets a strip 12 wide at x 1.2, offset
	 * by the row's top inset when it is at least 1, or by baseHeight in RTL. Kind 37 gets its full
	 * size. Other cells get the column sum less the insets, with the height taken from
	 * accumulatedHeight.
	 */
	public ViewBounds getCellBounds(ViewBounds bounds, RowView rowView){
		boolean isrtl = layoutStrategy.isRtl();
		if( bounds == null )
			bounds = new ViewBounds();

		float offset = 0;

		switch(type){
        case 36:
			if( isrtl ){
				offset = baseHeight;
			}else{
				float h = rowView.getTopInset();
				if( !(h < 1) ) offset = h;
			}
			bounds.width = 12;
			bounds.x = 1.2f;
			break;
        case 37:
			bounds.width = this.getWidth();
			bounds.height = this.getHeight();
			bounds.x = 0;
			break;
		default:
			float w = this.baseWidth - this.innerTop - this.bottomInset;
			bounds.height = this.accumulatedHeight - baseHeight - bottomSpacing; // choice: as getContentSpan (piece 5: rowHeight - topMargin - bottomMargin), the bottom border taken off alike
			float topLeading;
			if( isrtl ){
				topLeading = this.innerTop;
				w -= layoutStrategy.getGap();
			}else{
				float half = (this.borderFlags & 4) > 0 ? this.getBorderSize((byte) 0)/2f : 0;
				topLeading = this.innerTop + half;
				if( hasNoSibling( (byte) 2 ) )
					bounds.height -= getBorderSize((byte) 3);
			}
			bounds.width = w;
			offset = baseHeight;
			bounds.x = topLeading;
			break;
		}
		bounds.y = offset;
		return bounds;
	}

	/**
	 * Matches by identity, not by equals.
	 */
	@Override
	public LayoutItem findItem( Object obj) {
		if( this.childViews != null){
			for(LayoutItem item : this.childViews ){
				if( item.getObject()== obj )
					return item;
			}
		}

		return null;
	}

	/**
	 * Works only for a cell model with nested tables. It returns the first child containing pos
	 * when that child is a nested table, and null in every other case.
	 */
	@Override
	public LayoutView findChildAtPosition( long pos, boolean adjust){
		ElementContainer model = this.viewModel;
		LayoutView child= null;

		if( model != null && model.getHandler().hasNestedTable() ){
			LayoutView view = this.getChildView();
			while( view != null ){
				if( !view.containPosition(pos, adjust) ){
					view = view.getNextView();
					continue;
				}
				if( view.getType() != 4 )
					return child;
				break;
			}
			return view;
		}
		return child;
	}

	@Override
	public RowList getTableCell() {
		return this.layoutTable;
	}

	protected TableCellView2  findNeighbor( RowView row, float x, float y, TableCellView2 c )	{
		return row.findCellAt(  x, y, c );
	}

	/**
	 * Adds the items to items, creating a list when items is null. Wrapped objects (row 49) are
	 * taken only when this cell is their parent. Without floating items, the argument comes back
	 * as passed.
	 */
	@Override
	public List collectItems(List items) {
		if( childViews !=null ){
			if( items  == null ){
				items = new ArrayList<>();
			}
			for( LayoutItem item: childViews ){
				if( item != null && (item.getRow() != 49 || item.getParent() ==this) )
					items.add(item);
			}
		}
		return items;
	}

	@Override
	public void setInnerTop( float top ) {
		this.contentHeight=top;
	}

	/**
	 * Draws the two diagonal lines across the border rectangle, whose top is moved to the lowest
	 * top edge of the column border boxes. The graphics colour is restored afterwards.
	 */
	void paintDiagonals(float x, float y, float width, float height, com.android.a.a.ag clip, FontGraphics g, float zoom) {
		BorderLine[] borders = this.borders;
		if (borders == null) {
			return;
		}
		boolean hasFirst = borders.length >= 1 && borders[0] != null;
		boolean hasSecond = borders.length >= 2 && borders[1] != null;
		if (!hasFirst && !hasSecond) {
			return;
		}
		com.android.a.a.g color = g.getColor();
		ViewBounds bounds = computeBorderRect(x, y, width, height, zoom);
		// align the top with the lowest top edge of the column borders
		float top = -2.1474836E09F;
		int length = borderArray.length;
		for (int i = 0; i < length; i++) {
			top = Math.max((int) borderArray[i].measureLeft(y, zoom, true), top);
		}
		if (bounds.y != top) {
			bounds.height = bounds.y + bounds.height - top;
			bounds.y = top;
		}
		if (hasFirst) {
			this.borders[0].drawWithDirection(g, bounds.x / zoom, bounds.y / zoom, bounds.width / zoom, bounds.height / zoom,
					zoom, clip, 2);
		}
		if (hasSecond) {
			this.borders[1].drawWithDirection(g, bounds.x / zoom, bounds.y / zoom, bounds.width / zoom, bounds.height / zoom,
					zoom, clip, 3);
		}
		if (bounds != null) {
			bounds.recycle();
		}
		g.setColor(color);
	}

	/**
	 * Applies horizontal alignment when alignmentType is 1 and the vertical offset otherwise, and
	 * only for kinds other than 33, 34, 36 and 37.
	 */
	protected void applyAlignment(float offset, boolean compact) {
		int cellType = type;
		if (cellType != 33 && cellType != 34 && cellType != 37 && cellType != 36) {
			if (alignmentType == 1) {
				adjustAlignment(offset);
			} else {
				adjustVerticalOffset(offset, compact);
			}
		}
	}

	public void setCellType(int i) {
		type = i;
	}

	/**
	 * Whether the cell lays its text out by its diagonal regions: TableCellView gives such a cell
	 * type 37 (35 is a normal cell).
	 */
	protected boolean isSpecialLayout() {
		return getType1() == 37;
	}

	/**
	 * Sets one bit of flags, not flags2: bit 3 gives mask 8, so a flags value of 1 becomes 9 when
	 * set and returns to 1 when cleared.
	 */
	protected void setFlagBit(int bit, boolean val) {
		int mask = 1 << bit;
		flags = val ? mask | flags : ~mask & flags;
	}

	/**
	 * Paints the cell background. The fill is resolved first if flag 17 is clear, and nothing is
	 * drawn without a fill paint or border boxes. Inverted layout fills the rectangle the border
	 * box lays out, skipping kind 32. Otherwise, for kinds other than 36, the columns are scanned
	 * for the first column's left and top and the last column's right, and that rectangle is
	 * filled.
	 */
	void paintContent(Canvas canvas, FontGraphics graphics, float originX, float originY, float ptWidth, float ptHeight, float zoom) {
		if (!testFlag(17)) {
			getSpan();
		}
		com.android.a.a.aa fillCandidate = this.fillPaint;
		getContainer();
		dirty = false;
		dirty2 = false;

		if (fillCandidate == null) {
			return;
		}

		if (!ensureBorders()) {
			return;
		}

		if (layoutStrategy.isInverted()) {
			if (this.type != 32 && border != null) {
				int fillStyle = getCellFormat().getFillIndex();
				boolean fillFlag = getCellFormat().isShaded();
				AttributeTable attrTable = layoutStrategy.getModel().getSheet().getOwner().getRecordCache();
				com.android.a.a.aa backgroundPaint = resolvePaint((short) graphics.getShowType(), fillStyle, attrTable, fillCandidate,
						fillFlag);
				if (backgroundPaint == null) {
					return;
				}
				ViewBounds boxBounds = NodeFactory.getInstance();
				ViewBounds result = ((BorderBox) border).layoutBox(boxBounds, originX, originY, ptWidth, ptHeight, zoom,
						graphics.isShowDashedFrame());
				com.android.a.a.ae fillRegion = new com.android.a.a.ae();
				fillRegion.setRect((double) (int) result.x, (double) (int) result.y,
						(double) ((int) result.width - (int) result.x),
						(double) ((int) result.height - (int) result.y));
				com.android.a.a.aa oldBrush = graphics.getPaint();
				graphics.setPaint(backgroundPaint);
				fillBackground(canvas, graphics, fillStyle, attrTable, fillRegion, zoom, backgroundPaint);
				graphics.setPaint(oldBrush);
				result.recycle();
			}
		} else if (this.type != 36) {
			RowView frag = getParentFrag();
			int columnCount = this.borderArray.length;
			int startCol = getStartColumn6();

			// an inset border moves the origin inward by half its width
			float offsetX;
			if ((this.borderFlags & 4) > 0) {
				offsetX = getBorderSize((byte) 0) / 2.0F;
			} else {
				offsetX = 0.0F;
			}

			// The fill stops at the bottom border of the last part: originY 10, height 20, border
			// 1 and zoom 2 give (int)(29 * 2) + 1 = 59.
			float bottomScanY = (int) ((originY + ptHeight - (hasNoSibling((byte) 2) ? getBorderSize((byte) 3) : 0.0F))
					* zoom) + 1;
			int fillStyle = getCellFormat().getFillIndex();
			boolean fillFlag = getCellFormat().isShaded();
			AttributeTable attrTable = layoutStrategy.getModel().getSheet().getOwner().getRecordCache();
			com.android.a.a.aa backgroundPaint = resolvePaint((short) graphics.getShowType(), fillStyle, attrTable, fillCandidate,
					fillFlag);

			if (backgroundPaint != null && this.borderArray != null) {
				com.android.a.a.ae fillRect = new com.android.a.a.ae();
				ViewBounds bounds = NodeFactory.getInstance();
				boolean showDashedFrame = graphics.isShowDashedFrame();

				// needsRecalc takes the widths from the boxes themselves; otherwise they come from
				// the strategy's columns. The qualifier tells each box whether a column lies
				// before it (1) and after it (2).
				if (layoutStrategy.needsRecalc) {
					int right = 0;
					int bottom = 0;
					int top = 0;
					int left = 0;
					for (int index = 0; index < columnCount; index++) {
						byte qualifier;
						if (index > 0) {
							qualifier = (byte) 1;
						} else {
							qualifier = 0;
						}
						int last = columnCount - 1;
						if (index < last) {
							qualifier |= 2;
						}
						float columnW;
						if (borderArray[index] != null) {
							columnW = borderArray[index].getWidth();
							float cellX = originX + offsetX;
							int innerX;
							if (borderArray[index].layoutInner(bounds, cellX, originY, zoom, showDashedFrame,
									qualifier) != null) {
								bounds.height = bottomScanY;
								innerX = (int) bounds.width;
							} else {
								innerX = (int) borderArray[index].measureSpan(cellX, zoom, showDashedFrame);
							}
							if (borderArray[index].layoutOuter(bounds, cellX, originY, columnW, zoom, showDashedFrame,
									qualifier) != null) {
								bounds.height = bottomScanY;
								right = (int) bounds.x;
							} else {
								right = (int) borderArray[index].measureWidth(cellX, columnW, zoom, showDashedFrame);
								// In direction 1, the last column's right edge is trimmed by one
								// pixel.
								if (index == last && frag.getDirection() == 1) {
									right--;
								}
							}
							int edgeY = (int) borderArray[index].measureLeft(originY, zoom, showDashedFrame);
							bottom = (int) bottomScanY;
							if (index == 0) {
								top = edgeY;
								left = innerX;
							}
						} else {
							columnW = 0.0F;
						}
						offsetX += columnW;
					}
					fillRect.setRect((double) left, (double) top, (double) (right - left), (double) (bottom - top));
					fillBackground(canvas, graphics, fillStyle, attrTable, fillRect, zoom, backgroundPaint);
				} else {
					double rectHeight;
					double rectX;
					double rectY;
					double rectWidth;
					// Direction 0 walks the columns left to right and fills each column's inner
					// area when its box lays one out. The other direction walks them from the last
					// column.
					if (frag.getDirection() == 0) {
						int right = 0;
						int bottom = 0;
						int top = 0;
						int left = 0;
						int index = 0;
						int col = startCol;
						while (index < columnCount) {
							byte qualifier;
							if (index > 0) {
								qualifier = (byte) 1;
							} else {
								qualifier = 0;
							}
							if (index < columnCount - 1) {
								qualifier |= 2;
							}
							float columnW = layoutStrategy.getColumnWidth(col);
							if (borderArray[index] != null) {
								float cellX = originX + offsetX;
								int innerX;
								if (borderArray[index].layoutInner(bounds, cellX, originY, zoom, showDashedFrame,
										qualifier) != null) {
									bounds.height = bottomScanY;
									fillRect.setRect((double) (int) bounds.x, (double) (int) bounds.y,
											(double) ((int) bounds.width - (int) bounds.x),
											(double) ((int) bounds.height - (int) bounds.y));
									fillBackground(canvas, graphics, fillStyle, attrTable, fillRect, zoom, backgroundPaint);
									innerX = (int) bounds.width;
								} else {
									innerX = (int) borderArray[index].measureSpan(cellX, zoom, showDashedFrame);
								}
								if (borderArray[index].layoutOuter(bounds, cellX, originY, columnW, zoom,
										showDashedFrame, qualifier) != null) {
									bounds.height = bottomScanY;
									right = (int) bounds.x;
								} else {
									right = (int) borderArray[index].measureWidth(cellX, columnW, zoom, showDashedFrame);
								}
								int edgeY = (int) borderArray[index].measureLeft(originY, zoom, showDashedFrame);
								bottom = (int) bottomScanY;
								if (index == 0) {
									top = edgeY;
									left = innerX;
								}
							}
							offsetX += columnW;
							index++;
							col++;
						}
						rectHeight = bottom - top;
						rectX = left;
						rectY = top;
						rectWidth = right - left;
					} else {
						int last = columnCount - 1;
						int right = 0;
						int bottom = 0;
						int top = 0;
						int left = 0;
						int col = startCol + last;
						for (int index = last; index >= 0; index--) {
							byte qualifier;
							if (index < last) {
								qualifier = (byte) 1;
							} else {
								qualifier = 0;
							}
							if (index > 0) {
								qualifier |= 2;
							}
							float columnW = layoutStrategy.getColumnWidth(col);
							if (borderArray[index] != null) {
								float cellX = originX + offsetX;
								int innerX;
								if (borderArray[index].layoutInner(bounds, cellX, originY, zoom, showDashedFrame,
										qualifier) != null) {
									bounds.height = bottomScanY;
									innerX = (int) bounds.width;
								} else {
									innerX = (int) borderArray[index].measureSpan(cellX, zoom, showDashedFrame);
								}
								if (borderArray[index].layoutOuter(bounds, cellX, originY, columnW, zoom,
										showDashedFrame, qualifier) != null) {
									bounds.height = bottomScanY;
									right = (int) bounds.x;
								} else {
									right = (int) borderArray[index].measureWidth(cellX, columnW, zoom, showDashedFrame);
									if (index == 0) {
										right--;
									}
								}
								int edgeY = (int) borderArray[index].measureLeft(originY, zoom, showDashedFrame);
								bottom = (int) bottomScanY;
								if (index == 0) {
									top = edgeY;
									left = innerX;
								}
							}
							offsetX += columnW;
							col--;
						}
						rectHeight = bottom - top;
						rectX = left;
						rectY = top;
						rectWidth = right - left;
					}
					fillRect.setRect(rectX, rectY, rectWidth, rectHeight);
					fillBackground(canvas, graphics, fillStyle, attrTable, fillRect, zoom, backgroundPaint);
					bounds.recycle();
				}
			}
		}
	}

	/**
	 * Paints the floating items in the cell's coordinates, clipped to the cell size. Items with
	 * layout info whose row is 49 are skipped, and the canvas and transform are restored
	 * afterwards.
	 */
	protected void paintChildren(Canvas canvas, FontGraphics g, List<LayoutItem> children, PaintContext context,
			float zoom, float x, float y) {
		com.android.a.a.d.a oldTransform = g.getTransform();
		g.translate(x * zoom, y * zoom);
		g.getCanvas().save();
		com.android.a.a.ae clipRegion = g.getClipBounds();
		float left = clipRegion.a;
		float drawWidth = Math.min(clipRegion.a + clipRegion.c, getWidth() * zoom) - left;
		float top = clipRegion.b;
		g.clipRect((int) left, (int) top, (int) drawWidth,
				(int) (Math.min(clipRegion.b + clipRegion.d, (int) (getHeight() * zoom)) - top));
		STWord container = (STWord) getContainer();
		if (container != null) {
			for (int i = 0; i < children.size(); i++) {
				LayoutItem item = children.get(i);
				if (item != null && (item.getInfo() == null || item.getRow() != 49)) {
					item.paint(container, canvas, g, context, zoom);
				}
			}
		}
		g.getCanvas().restore();
		g.setTransform(oldTransform);
	}

	protected void setFillPaint(com.android.a.a.aa brush) {
		this.fillPaint = brush;
	}

	/**
	 * Rebuilds this cell's border box from its own border and the table border. A split cell gets
	 * a box whose sides are chosen against the table's inside lines, with corners, offsets and
	 * optional diagonals. Otherwise each side takes the table's inside line next to another row or
	 * cell, and its outer line at the table edge. Direction 0 keeps left and right; other
	 * directions swap them.
	 */
	@Override
	public void updateBorders(BorderStyle border, boolean split, RowElement upperPart, RowElement sideAdj,
			RowElement lowerPart, short direction) {
		if (this.type == 36) {
			return;
		}
		BorderStyle oldBorder = viewModel.getHandler().getOwnBorder();
		if (split) {
			setSplitFlag(true);
			releaseBorders(borderArray);
			clearBorder(this.border);
			releaseCells();
			BorderLine topLine = CellMetrics.pickLayoutWithIndex(oldBorder.topStyle, oldBorder.topWidth, oldBorder.topColor,
					border.insideHStyle, border.insideHWidth, border.insideHColor, 2);
			BorderLine bottomLine = CellMetrics.pickLayoutWithIndex(oldBorder.bottomStyle, oldBorder.bottomWidth,
					oldBorder.bottomColor, border.insideHStyle, border.insideHWidth, border.insideHColor, 3);
			BorderLine leftLine;
			int rightStyle;
			float rightWidth;
			com.android.a.a.g rightColor;
			if (direction == 0) {
				leftLine = CellMetrics.pickLayoutWithIndex(oldBorder.leftStyle, oldBorder.leftWidth, oldBorder.leftColor,
						border.insideVStyle, border.insideVWidth, border.insideVColor, 0);
				rightStyle = oldBorder.rightStyle;
				rightWidth = oldBorder.rightWidth;
				rightColor = oldBorder.rightColor;
			} else {
				leftLine = CellMetrics.pickLayoutWithIndex(oldBorder.rightStyle, oldBorder.rightWidth, oldBorder.rightColor,
						border.insideVStyle, border.insideVWidth, border.insideVColor, 0);
				rightStyle = oldBorder.leftStyle;
				rightWidth = oldBorder.leftWidth;
				rightColor = oldBorder.leftColor;
			}
			BorderLine rightLine = CellMetrics.pickLayoutWithIndex(rightStyle, rightWidth, rightColor, border.insideVStyle,
					border.insideVWidth, border.insideVColor, 1);
			BorderLine[] sideLines = null;
			BorderPainter topLeft = emo.commonkit.border.BorderFactory.createCorner(null, topLine, leftLine, null);
			BorderPainter bottomLeft = emo.commonkit.border.BorderFactory.createCorner(leftLine, bottomLine, null, null);
			BorderPainter topRight = emo.commonkit.border.BorderFactory.createCorner(null, null, rightLine, topLine);
			BorderPainter bottomRight = emo.commonkit.border.BorderFactory.createCorner(rightLine, null, null, bottomLine);
			BorderBox box = BorderBox.obtain(leftLine, topLine, rightLine, bottomLine, oldBorder.filled);
			box.setCorners(topLeft, topRight, bottomRight, bottomLeft);
			box.setOffsets(0.0F, -1.0F, -1.0F, 0.0F);
			box.setFlag2(2, true);
			box.setFlag2(3, true);
			box.setFlag2(1, true);
			box.setFlag2(0, true);
			box.setBordered(true);
			box.setInset(true);
			BorderLine firstDiagonal = CellMetrics.pickLayout(oldBorder.diagDownStyle, oldBorder.diagDownWidth,
					oldBorder.diagDownColor, border.diagDownStyle, border.diagDownWidth,
					border.diagDownColor);
			BorderLine secondDiagonal = CellMetrics.pickLayout(oldBorder.diagUpStyle,
					oldBorder.diagUpWidth, oldBorder.diagUpColor, border.diagUpStyle,
					border.diagUpWidth, border.diagUpColor);
			if (firstDiagonal != null || secondDiagonal != null) {
				sideLines = new BorderLine[2];
				if (firstDiagonal != null) {
					firstDiagonal.setDirection(2);
				}
				sideLines[0] = firstDiagonal;
				if (secondDiagonal != null) {
					secondDiagonal.setDirection(3);
				}
				sideLines[1] = secondDiagonal;
			}
			box.setSideEdges(sideLines);
			this.border = box;
		} else {
			setSplitFlag(false);
			clearBorder(this.border);

			// next to a neighbouring part the inner border takes the place of the outer one
			int topStyle = oldBorder.topStyle;
			float topWidth = oldBorder.topWidth;
			com.android.a.a.g topColor = oldBorder.topColor;
			int nextTopStyle;
			float nextTopWidth;
			com.android.a.a.g nextTopColor;
			// The top side meets the table's inside horizontal line when there is a part above it,
			// and the table's top line otherwise.
			if (upperPart != null) {
				nextTopStyle = border.insideHStyle;
				nextTopWidth = border.insideHWidth;
				nextTopColor = border.insideHColor;
			} else {
				nextTopStyle = border.topStyle;
				nextTopWidth = border.topWidth;
				nextTopColor = border.topColor;
			}
			BorderLine topLine = CellMetrics.pickLayout(topStyle, topWidth, topColor, nextTopStyle, nextTopWidth,
					nextTopColor);

			int bottomStyle = oldBorder.bottomStyle;
			float bottomWidth = oldBorder.bottomWidth;
			com.android.a.a.g bottomColor = oldBorder.bottomColor;
			int nextBottomStyle;
			float nextBottomWidth;
			com.android.a.a.g nextBottomColor;
			if (lowerPart != null) {
				nextBottomStyle = border.insideHStyle;
				nextBottomWidth = border.insideHWidth;
				nextBottomColor = border.insideHColor;
			} else {
				nextBottomStyle = border.bottomStyle;
				nextBottomWidth = border.bottomWidth;
				nextBottomColor = border.bottomColor;
			}
			BorderLine bottomLine = CellMetrics.pickLayout(bottomStyle, bottomWidth, bottomColor, nextBottomStyle,
					nextBottomWidth, nextBottomColor);

			ElementContainer model = viewModel;
			BorderLine leftLine;
			int rightStyle;
			float rightWidth;
			com.android.a.a.g rightColor;
			int nextRightStyle;
			float nextRightWidth;
			com.android.a.a.g nextRightColor;
			if (direction == 0) {
				ElementContainer previous = model.getPreviousCell();
				int leftStyle = oldBorder.leftStyle;
				float leftWidth = oldBorder.leftWidth;
				com.android.a.a.g leftColor = oldBorder.leftColor;
				int nextLeftStyle;
				float nextLeftWidth;
				com.android.a.a.g nextLeftColor;
				if (previous == null) {
					nextLeftStyle = border.leftStyle;
					nextLeftWidth = border.leftWidth;
					nextLeftColor = border.leftColor;
				} else {
					nextLeftStyle = border.insideVStyle;
					nextLeftWidth = border.insideVWidth;
					nextLeftColor = border.insideVColor;
				}
				leftLine = CellMetrics.pickLayout(leftStyle, leftWidth, leftColor, nextLeftStyle, nextLeftWidth,
						nextLeftColor);
				if (viewModel.getNextCell() == null || viewModel.getNextCell().isEmpty()) {
					rightStyle = oldBorder.rightStyle;
					rightWidth = oldBorder.rightWidth;
					rightColor = oldBorder.rightColor;
					nextRightStyle = border.rightStyle;
					nextRightWidth = border.rightWidth;
					nextRightColor = border.rightColor;
				} else {
					rightStyle = oldBorder.rightStyle;
					rightWidth = oldBorder.rightWidth;
					rightColor = oldBorder.rightColor;
					nextRightStyle = border.insideVStyle;
					nextRightWidth = border.insideVWidth;
					nextRightColor = border.insideVColor;
				}
			} else {
				int leftStyle;
				float leftWidth;
				com.android.a.a.g leftColor;
				int nextLeftStyle;
				float nextLeftWidth;
				com.android.a.a.g nextLeftColor;
				if (model.getNextCell() != null && !viewModel.getNextCell().isEmpty()) {
					leftStyle = oldBorder.rightStyle;
					leftWidth = oldBorder.rightWidth;
					leftColor = oldBorder.rightColor;
					nextLeftStyle = border.insideVStyle;
					nextLeftWidth = border.insideVWidth;
					nextLeftColor = border.insideVColor;
				} else {
					leftStyle = oldBorder.rightStyle;
					leftWidth = oldBorder.rightWidth;
					leftColor = oldBorder.rightColor;
					nextLeftStyle = border.rightStyle;
					nextLeftWidth = border.rightWidth;
					nextLeftColor = border.rightColor;
				}
				leftLine = CellMetrics.pickLayout(leftStyle, leftWidth, leftColor, nextLeftStyle, nextLeftWidth,
						nextLeftColor);
				ElementContainer previous = viewModel.getPreviousCell();
				rightStyle = oldBorder.leftStyle;
				rightWidth = oldBorder.leftWidth;
				rightColor = oldBorder.leftColor;
				if (previous == null) {
					nextRightStyle = border.leftStyle;
					nextRightWidth = border.leftWidth;
					nextRightColor = border.leftColor;
				} else {
					nextRightStyle = border.insideVStyle;
					nextRightWidth = border.insideVWidth;
					nextRightColor = border.insideVColor;
				}
			}
			this.border = BorderBox.obtain(leftLine, topLine, CellMetrics.pickLayout(rightStyle, rightWidth, rightColor,
					nextRightStyle, nextRightWidth, nextRightColor), bottomLine, oldBorder.filled);
		}
	}

	void clearBorder(Recyclable box) {
		if (box != null) {
			box.recycle();
		}
	}

	/** Gives the per-column border boxes of a split cell back to their pool. */
	void releaseBorders(BorderBox[] boxes) {
		if (boxes != null) {
			for (int i = 0; i < boxes.length; i++) {
				clearBorder(boxes[i]);
				boxes[i] = null;
			}
		}
	}

	/** The attribute model of the cell this view shows (the owner cell of a merged range). */
	public CellAttrModel getCellProperties() {
		ElementContainer container = this.viewModel;
		if (!container.isNotEmpty()) {
			container = container.getOwner();
		}
		return container.getHandler();
	}

	/**
	 * Draws the cell borders. Inverted layout with cell spacing or a negative table indent draws
	 * the single box, skipping kind 32. Otherwise the diagonals and the column boxes are drawn,
	 * and kind 36 draws nothing.
	 */
	void paintCellBorders(FontGraphics g, float x, float y, float lastX, float lastY, float zoom, com.android.a.a.ag clip) {
		if (ensureBorders()) {
			TableAttributes tableAttr = getTableContext().table.getTableAttr();
			float offsetX = 0.0F;
			int index = 0;
			boolean negativeIndent = tableAttr != null && getTableContext().table.getTableAttr().getIndent() < 0.0F;
			if (layoutStrategy.isInverted() && (layoutStrategy.getCellSpacing() > 0.0F || negativeIndent)) {
				if (this.type != 32 && border != null) {
					((BorderBox) border).drawBorder(g, x, y, lastX, lastY, zoom, clip, g.isShowDashedFrame());
				}
			} else if (this.type != 36) {
				if (borders != null) {
					paintDiagonals(x, y, lastX, lastY, clip, g, zoom);
				}
				if (this.borderArray != null) {
					RowView frag = getParentFrag();
					int columnCount = this.borderArray.length;
					int col = getStartColumn6();
					float rowHeight = frag.getHeight();
					// The boxes stop above the row's bottom offset; the last row also takes off
					// the larger of its bottom inset and its bottom space.
					float lineHeight = (frag.getNextView() == null
							? rowHeight - Math.max(frag.getBottomInset(), frag.getBottomSpace())
							: rowHeight) - frag.getBottomOffset(zoom);
					// an inset border moves the origin inward by half its width
					if ((borderFlags & 4) > 0) {
						offsetX = getBorderSize((byte) 0) / 2.0F;
					}
					boolean showDashedFrame = g.isShowDashedFrame();
					short frameMode = frag.getDirection();
					// needsRecalc uses each box's own width. Direction 0 walks the columns forward
					// with the strategy's widths, and other directions walk them from the last
					// column.
					if (layoutStrategy.needsRecalc) {
						for (; index < columnCount; index++) {
							float columnW = 0.0F;
							if (borderArray[index] != null) {
								columnW = this.borderArray[index].getWidth();
								borderArray[index].drawBorder(g, x + offsetX, y, columnW, lineHeight, zoom, clip,
										showDashedFrame);
							}
							offsetX += columnW;
						}
					} else if (frameMode == 0) {
						for (; index < columnCount; index++) {
							float columnW = layoutStrategy.getColumnWidth(col);
							if (borderArray[index] != null) {
								borderArray[index].drawBorder(g, x + offsetX, y, columnW, lineHeight, zoom, clip,
										showDashedFrame);
							}
							offsetX += columnW;
							col++;
						}
					} else {
						int last = columnCount - 1;
						int lastCol = col + last;
						for (; last >= 0; last--) {
							float columnW = layoutStrategy.getColumnWidth(lastCol);
							if (borderArray[last] != null) {
								borderArray[last].drawBorder(g, x + offsetX, y, columnW, lineHeight, zoom, clip,
										showDashedFrame);
							}
							offsetX += columnW;
							lastCol--;
						}
					}
				}
			}
		}
	}

	public void setPreFollow(FollowView follow) {
		this.preFollow = follow;
	}

    /**
     * Rebuilds the child views after a document change: a view is created for each added
     * paragraph, and the strategy swaps them in through updateCells. Flag 22 records whether any
     * child is a nested table. A new table sets it; otherwise the rows are rescanned when the
     * change touched five or more rows, or a removed row that was a table or was missing.
     */
    @Override
    public void layoutAll(DocumentEvent event) {
        NodeInfo nodeInfo = event.getNodeInfo();
        if (nodeInfo == null) {
            return;
        }

        int childCount = nodeInfo.getCount();
        Paragraph[] children = nodeInfo.getChildren();
        Paragraph[] spans = nodeInfo.getSpans();
        LayoutView[] oldChildren = new LayoutView[children.length];
        LayoutView[] newChildren = new LayoutView[spans.length];
        Paragraph[] added = event.getNodeInfo().getSpans();
        int addedLen = added.length;
        Document2 doc = event.getDocument();
        AttributeStyleManager attrMgr = (AttributeStyleManager) doc.getAttributeStyleManager();
        int len = children.length;
        // Rows are rescanned for tables afterwards unless a small change only touched plain rows
        boolean checkTables = false;
        if (children != null && len > 0) {
            if (len < 5) {
                for (int i = childCount; i < len + childCount; ++i) {
                    LayoutView reference = this.layoutTable.getRow(i);
                    if (reference == null || reference.getType() == 4) {
                        checkTables = true;
                        break;
                    }
                }
            } else {
                checkTables = true;
            }
        }

        for (int i = 0; i < addedLen; ++i) {
            Paragraph curElem = added[i];
            if (curElem != null) {
                newChildren[i] = this.createParaView(attrMgr, curElem, doc);
                if (newChildren[i].getType() == 4) {
                    this.setSpanLocked(true);
                    checkTables = false;
                }

                newChildren[i].setParent(this);
            }
        }

        this.layoutStrategy.updateCells(this, childCount, newChildren, oldChildren, 5);
        if (checkTables) {
            this.setSpanLocked(false);
            addedLen = this.layoutTable.size();

            for (int i = 0; i < addedLen; ++i) {
                LayoutView elem = this.layoutTable.getRow(i);
                if (elem != null && elem.getType() == 4) {
                    this.setSpanLocked(true);
                    break;
                }
            }
        }

    }

    /**
     * Lets the nearest inset node above the row, found before the root view, lay out the cell's
     * floating items. Nothing happens without items or without such a node.
     */
    public void relayoutFrames(Document2 doc) {
        if (childViews != null) {
            LayoutView parent;
            for (parent = this.getRowView(); parent != null && !(parent instanceof RootView); parent = parent.getParent()) {
                if (parent instanceof InsetLayoutNode) {
                    break;
                }
            }

            if (parent != null && parent instanceof InsetLayoutNode) {
                ((InsetLayoutNode) parent).layoutItems(doc, this, childViews);
            }

        }
    }

    @Override
    public void layoutItems(Document2 doc, LayoutView view, List<LayoutItem> childViews) {
    }

    /**
     * Measuring pass for text flows 0 and 4 and any flow not handled elsewhere. For each view up
     * to endOffset, the content and minimum widths go into the RowList and the height change into
     * a fresh cachedState, which a continued layout pass reads. Merged cells only zero row 0 and
     * the cached sizes. Bit 13 of flags records whether a paragraph with a next fragment was
     * measured.
     */
    public void layoutCellsByNode(Document2 doc, LayoutContext context, ParagraphAttributes parentAttrs,
                                  CharAttributes fontState, Vector wrapBuffer, Vector floatViews, long rangeStart,
                                  long startOffset, long rangeEnd, long endOffset, short flags, int layoutFlags,
                                  float preferredSpan, LayoutView view) {
        if (type == 36) {
            this.layoutTable.setRowHeight(0, 0.0F);
            this.layoutTable.setRowSpacing(0, 0.0F);
            this.setCachedWidth(0.0F);
            this.setCachedHeight(0.0F);
            return;
        }

        TableRowLayout tableLayout = (TableRowLayout) this.getTableContext().getLayout();
        tableLayout.setDocModel(doc);
        tableLayout.setDocAttrs(context);
        tableLayout.setTextAttrs(parentAttrs);
        Vector wrapItems;
        if (wrapBuffer == null) {
            wrapItems = new Vector<>();
        } else {
            wrapBuffer.clear();
            wrapItems = wrapBuffer;
        }

        SpanState lineState = this.cachedState;
        if (lineState == null) {
            this.cachedState = new SpanState();
        } else {
            lineState.reset();
        }

        this.removeOffsets(doc, rangeStart, endOffset);
        this.collectItems(wrapItems);
        int curFlags = TextLayoutUtil.setBit(TextLayoutUtil.setBit(TextLayoutUtil.setBit(TextLayoutUtil.setBit(TextLayoutUtil.setBit(TextLayoutUtil.setBit(TextLayoutUtil.setBit(TextLayoutUtil.setBit(layoutFlags, 19, false), 3, true), 2, false), 8, false), 4, true), 16, true), 21, true), 22, true);
        AttributeStyleManager attrMgr = (AttributeStyleManager) doc.getAttributeStyleManager();
        CellView prevCell = this.getPrevCell();
        long baseOffset = this.getElemEnd(doc);
        TextModel textModel = context.textModel;
        RowList inset = this.getCellInset();
        boolean eraseBg = this.getPreFollow() == null && view == this.getChildView();
        ParaView curView = (ParaView) view;
        boolean textMeasured = false;
        boolean layoutSucc = false;

        while (curView != null) {
            Paragraph curElem = curView.getElement();
            this.fillParaAttr(doc, attrMgr, textModel, context, fontState, curElem, eraseBg, baseOffset);
            // Only the first paragraph is treated as first; after it the flag stays false.
            eraseBg = eraseBg ? false : eraseBg;
            if (!context.keepLineState) {
                fontState.keepState = false;
            }

            fontState.breakPending = false;
            fontState.tabPending = false;
            fontState.spacePending = false;
            fontState.fieldPending = false;
            float oldHeight = -curView.getLayoutSpan((byte) 1);
            byte savedMode = fontState.layoutMode;
            fontState.layoutMode = 0;
            int line = inset.indexOfRow(curView.getStartOffset(doc), doc);
            float minWidth;
            float maxWidth;
            boolean storeInFrag;
            if (curView.getType() == 4) {
                float curHeight = -curView.getLayoutSpan((byte) 1);
                curView.layout(doc, context, parentAttrs, fontState, wrapItems, floatViews, null, rangeStart, rangeEnd, baseOffset, flags, curFlags, preferredSpan);
                float curSpacing = curHeight + curView.getLayoutSpan((byte) 1);
                FTView tableView = (FTView) curView;
                FlowTableStrategy strategy = tableView.getStrategy();
                minWidth = strategy.computeTableWidth(0);
                maxWidth = strategy.computeTableWidth(1);
                if (curView.isWrap()) {
                    wrapItems.add(curView);
                    if (curSpacing != 0.0F) {
                        tableView.getStrategy().parent.setDirtyBit(12);
                    }

                    storeInFrag = true;
                } else {
                    storeInFrag = false;
                }
            } else {
                if (curView.getType() != 25 && curView.getType() != 24) {
                    int paraFlags = TextLayoutUtil.setBit(curFlags, 3, false);
                    // When any measure flag of the context or the attributes is set, the else
                    // branch measures the text without laying it out.
                    if (!context.measureOnly && !context.fastMeasure && !fontState.shrinkToFit && !fontState.fitText && !fontState.noWrap) {
                        if (curView.isFrag()) {
                            // The minimum width of a split paragraph covers all its earlier fragments
                            LayoutView frag = inset.getRow(line);
                            float fragMin = 0.0F;
                            for (; frag != null && frag != curView; frag = frag.getNextFrag()) {
                                fragMin = Math.max(ViewUtil.measureHeight(doc, frag), fragMin);
                            }

                            float prefWidth = ViewUtil.measureTextHeight(doc, curElem, context, parentAttrs, fontState, context.textModel, baseOffset, 0.0F);
                            float leftInset = curView.getLeftInset();
                            float x = curView.getX();
                            float width = curView.getWidth();
                            float rightInset = curView.getRightInset();
                            DirectionUtil.layoutParagraph(doc, context, parentAttrs, fontState, curView, wrapItems, floatViews, 0.0F, curView.getLayoutLocation((byte) 1), Float.MAX_VALUE, Float.MAX_VALUE, baseOffset, true, paraFlags);
                            maxWidth = Math.max(curView.getContentWidth(), prefWidth);
                            minWidth = Math.max(ViewUtil.measureHeight(doc, curView), fragMin);
                            curView.setX(x);
                            curView.setLeftInset(leftInset);
                            curView.setWidth(width);
                            curView.setRightInset(rightInset);
                        } else if (curView.getNextFrag() != null) {
                            float leftInset = curView.getLeftInset();
                            float x = curView.getX();
                            float width = curView.getWidth();
                            float rightInset = curView.getRightInset();
                            DirectionUtil.layoutParagraph(doc, context, parentAttrs, fontState, curView, wrapItems, floatViews, 0.0F, curView.getLayoutLocation((byte) 1), Float.MAX_VALUE, Float.MAX_VALUE, baseOffset, true, paraFlags);
                            if (curView.isHidden()) {
                                minWidth = 0.0F;
                                maxWidth = 0.0F;
                            } else {
                                maxWidth = curView.getContentWidth();
                                minWidth = ViewUtil.measureHeight(doc, curView);
                            }

                            curView.setX(x);
                            curView.setLeftInset(leftInset);
                            curView.setWidth(width);
                            curView.setRightInset(rightInset);
                            layoutSucc = true;
                        } else {
                            float leftInset = curView.getLeftInset();
                            float x = curView.getX();
                            float width = curView.getWidth();
                            float rightInset = curView.getRightInset();
                            DirectionUtil.layoutParagraph(doc, context, parentAttrs, fontState, curView, wrapItems, floatViews, 0.0F, curView.getLayoutLocation((byte) 1), Float.MAX_VALUE, Float.MAX_VALUE, baseOffset, true, paraFlags);
                            if (curView.isHidden()) {
                                minWidth = 0.0F;
                                maxWidth = 0.0F;
                            } else {
                                maxWidth = curView.getContentWidth();
                                minWidth = ViewUtil.measureHeight(doc, curView);
                            }

                            curView.setX(x);
                            curView.setLeftInset(leftInset);
                            curView.setWidth(width);
                            curView.setRightInset(rightInset);
                        }
                    } else {
                        long elemStart = curElem.getStartOffset(doc);
                        long elemEnd = curElem.getEndOffset(doc);
                        STWord container = (STWord) prevCell.getContainer();
                        if (elemEnd - 1L == elemStart) {
                            // Empty paragraph: only indents and a list label take space
                            curView.setHidden(ViewUtil.isHiddenRange(doc, attrMgr, context, parentAttrs, curElem));
                            if (curView.isHidden()) {
                                minWidth = 0.0F;
                                maxWidth = 0.0F;
                            } else {
                                maxWidth = fontState.leftIndent + fontState.rightIndent;
                                if (ViewUtil.shouldShowBullet(container, doc, context, curElem)) {
                                    maxWidth += CellMetrics.measureBulletHeight(doc, curElem, (short) 0, parentAttrs.textDirection, fontState, context, container, parentAttrs, curView);
                                }

                                minWidth = maxWidth;
                            }
                        } else {
                            try {
                                curView.setHidden(ViewUtil.isAttrLayoutDone(doc, attrMgr, context, fontState, elemStart, elemEnd, baseOffset));
                                if (curView.isHidden()) {
                                    minWidth = 0.0F;
                                    maxWidth = 0.0F;
                                } else {
                                    float labelWidth = ViewUtil.shouldShowBullet(container, doc, context, curElem)
                                            ? CellMetrics.measureBulletHeight(doc, curElem, (short) 0, parentAttrs.textDirection, fontState, context, container, parentAttrs, curView) : 0.0F;
                                    TextModel model = context.textModel;
                                    float gap = this.layoutStrategy.gap;
                                    boolean autoFit = this.layoutStrategy.isAutoFit() && this.layoutStrategy.isFixedLayout();
                                    float[] widths = ViewUtil.measureBlock(doc, curElem, context, parentAttrs, fontState, model, elemStart, elemEnd, baseOffset, labelWidth, gap, curView, autoFit);
                                    maxWidth = widths[0];
                                    minWidth = widths[1];
                                }
                            } finally {
                                if (fontState.metricsTable != null) {
                                    fontState.metricsTable.release();
                                }

                                if (fontState.runCache != null) {
                                    fontState.runCache.clear();
                                }
                            }
                        }
                    }
                } else {
                    curView.setHidden(ViewUtil.isHiddenRange(doc, attrMgr, context, parentAttrs, curElem));
                    if (curView.isHidden()) {
                        minWidth = 0.0F;
                        maxWidth = 0.0F;
                    } else {
                        maxWidth = curView.getLayoutSpan((byte) 0);
                        minWidth = maxWidth;
                    }
                }

                storeInFrag = false;
                textMeasured = true;
            }

            inset.setRowHeight(line, maxWidth);
            inset.setRowSpacing(line, minWidth);
            float spanHeight;
            if (storeInFrag) {
                spanHeight = 0.0F;
            } else {
                spanHeight = oldHeight + curView.getLayoutSpan((byte) 1);
            }

            this.cachedState.leadingSpan += spanHeight;
            fontState.layoutMode = savedMode;
            long viewEnd = curView.getEndOffset(doc);
            curView = (ParaView) curView.getNextView();
            // The same stop rule as in layoutRow: stop once a view ends past endOffset, or at it
            // when the range covers at most one offset.
            if (viewEnd <= endOffset && (viewEnd != endOffset || endOffset - rangeStart > 1L)) {
                if (curView != null) {
                    curView.setY(curView.getY() + this.cachedState.leadingSpan);
                }
            } else {
                curView = null;
            }

            ++this.cachedState.count;
        }

        if (wrapItems != null && wrapItems.size() > 0) {
            this.addTransforms(wrapItems);
        }

        // A changed cell width after measuring text marks the table with bit 11 and flags this
        // cell and the last part for layout.
        if (this.layoutStrategy.updateCellWidth((TableCellView2) prevCell, textMeasured, wrapItems) && textMeasured) {
            this.layoutStrategy.setDirtyBit(11);
            this.setNeedsLayout(true);
            wrapItems.clear();
            ((TableCellView2) this.getLastFollow()).setFlagBit(12, true);
        }

        this.setFlagBit(13, layoutSucc);
    }

    /**
     * Measuring pass for text flow 2. Each paragraph is laid out vertically with character layout
     * mode 2, the row widths and the RowList width are updated, and later non-wrap views move back
     * along x by the running shift held in cachedState. When the cell width stays the same and the
     * alignment is non-zero, the views are moved back by the text offset.
     */
    protected void layoutCellsByView(Document2 doc, LayoutContext context, ParagraphAttributes attrs,
                                     CharAttributes fontState, Vector wrapBuffer, Vector floatViews, long rangeStart,
                                     long startOffset, long rangeEnd, long endOffset, short flags, int layoutFlags,
                                     float preferredSpan, ParaView curView) {
        TableRowLayout tableLayout = (TableRowLayout) this.getTableContext().getLayout();
        tableLayout.setDocModel(doc);
        tableLayout.setDocAttrs(context);
        tableLayout.setTextAttrs(attrs);
        Vector wrapItems;
        if (wrapBuffer == null) {
            wrapItems = new Vector<>();
        } else {
            wrapBuffer.clear();
            wrapItems = wrapBuffer;
        }

        SpanState lineState = this.cachedState;
        if (lineState == null) {
            this.cachedState = new SpanState();
        } else {
            lineState.reset();
        }

        this.removeOffsets(doc, rangeStart, endOffset);
        this.collectItems(wrapItems);
        int curFlags = TextLayoutUtil.setBit(TextLayoutUtil.setBit(TextLayoutUtil.setBit(TextLayoutUtil.setBit(TextLayoutUtil.setBit(TextLayoutUtil.setBit(TextLayoutUtil.setBit(TextLayoutUtil.setBit(layoutFlags, 19, false), 3, true), 2, false), 8, false), 4, true), 16, true), 21, true), 22, true);
        AttributeStyleManager attrMgr = (AttributeStyleManager) doc.getAttributeStyleManager();
        CellView prevCell = this.getPrevCell();
        long baseOffset = this.getElemEnd(doc);
        TextModel textModel = context.textModel;
        TextModel styleModel = this.isMerged() ? TableUtils2.documentModel : textModel;
        RowList inset = this.getCellInset();
        boolean eraseBg;
        LayoutView view;
        if (this.getPreFollow() == null) {
            LayoutView childView = this.getChildView();
            view = curView;
            if (curView == childView) {
                eraseBg = true;
            } else {
                eraseBg = false;
            }
        } else {
            view = curView;
            eraseBg = false;
        }

        boolean textMeasured = false;

        while (view != null) {
            this.fillParaAttr(doc, attrMgr, styleModel, context, fontState, view.getElement(), eraseBg, baseOffset);
            eraseBg = eraseBg ? false : eraseBg;
            if (!context.keepLineState) {
                fontState.keepState = false;
            }

            fontState.breakPending = false;
            fontState.tabPending = false;
            fontState.spacePending = false;
            fontState.fieldPending = false;
            float oldWidth = -view.getLayoutSpan((byte) 0);
            ParaView paraView = (ParaView) view;
            int line = inset.indexOfRow(paraView.getStartOffset(doc), doc);
            float oldRowWidth = -inset.getRowSpacing(line);
            byte savedMode = fontState.layoutMode;
            fontState.layoutMode = 0;
            boolean isTable;
            if (paraView.getType() == 4) {
                float oldHeight = -paraView.getLayoutSpan((byte) 1);
                paraView.layout(doc, context, attrs, fontState, wrapItems, floatViews, null, rangeStart, rangeEnd, baseOffset, flags, curFlags, preferredSpan);
                float heightDelta = oldHeight + paraView.getLayoutSpan((byte) 1);
                if (paraView.isWrap()) {
                    wrapItems.add(paraView);
                    if (heightDelta != 0.0F) {
                        ((FTView) paraView).getStrategy().parent.setDirtyBit(12);
                    }
                }

                isTable = true;
            } else {
                byte innerMode = fontState.layoutMode;
                fontState.layoutMode = 2;
                float height = paraView.getHeight();
                DirectionUtil.layoutParagraphVertical(doc, context, attrs, fontState, paraView, wrapItems, floatViews, paraView.getLayoutLocation((byte) 0), paraView.getLayoutLocation((byte) 1), Float.MAX_VALUE, Float.MAX_VALUE, baseOffset, true, curFlags);
                fontState.layoutMode = innerMode;
                paraView.setHeight(height);
                textMeasured = true;
                isTable = false;
            }

            float layoutSpan = paraView.getLayoutSpan((byte) 0);
            float rowDelta;
            if (isTable) {
                rowDelta = 0.0F;
            } else {
                rowDelta = oldRowWidth + layoutSpan;
            }

            if (rowDelta != 0.0F) {
                inset.setWidth(inset.getWidth() + rowDelta);
                inset.setRowSpacing(line, layoutSpan);
                inset.setRowHeight(line, layoutSpan);
            }

            float spanDelta = oldWidth + layoutSpan;
            this.cachedState.leadingSpan += spanDelta;
            if (!paraView.isWrap()) {
                this.cachedState.height += spanDelta;
            }

            fontState.layoutMode = savedMode;
            long viewEnd = view.getEndOffset(doc);
            view = view.getNextView();
            if (viewEnd <= endOffset && (viewEnd != endOffset || endOffset - rangeStart > 1L)) {
                if (view != null && !((ParaView) view).isWrap()) {
                    view.setX(view.getX() - this.cachedState.height);
                }
            } else {
                view = null;
            }

            ++this.cachedState.count;
        }

        if (wrapItems != null && wrapItems.size() > 0) {
            this.addTransforms(wrapItems);
        }

        if (this.layoutStrategy.updateCellWidth((TableCellView2) prevCell, textMeasured, wrapItems)) {
            if (textMeasured) {
                this.layoutStrategy.setDirtyBit(11);
                this.setNeedsLayout(true);
                ((TableCellView2) this.getLastFollow()).setFlagBit(12, true);
                wrapItems.clear();
            }
        } else if (textMeasured && prevCell.getCellStyle().getAlignment() != 0) {
            float alignOffset = this.getTextOffset();

            for (LayoutView childView = this.getChildView(); childView != null; childView = childView.getNextView()) {
                if (!((ParaView) childView).isWrap()) {
                    childView.setX(childView.getX() - alignOffset);
                }
            }
        }

    }

    /**
     * Measuring entry point. The range starts no earlier than the cell, and a reversed end is
     * mirrored as in layoutParagraph. Inside a table container, the cell's text flow picks
     * layoutRows (1, 3, 5), layoutCellsByView (2) or layoutCellsByNode (all others). The paragraph
     * direction is restored afterwards.
     */
    protected void layoutRange(Document2 doc, LayoutContext ctx, ParagraphAttributes paraAttrs,
                               CharAttributes charAttrs, Vector wrapBuffer, Vector floatViews, long rangeStart,
                               long rangeEnd, short flags, int layoutFlags, float preferredSpan) {
        long startOffset = this.getStartOffset(doc);
        if (startOffset <= rangeStart) {
            startOffset = rangeStart;
        }

        long endOffset = rangeEnd > rangeStart ? rangeEnd : rangeStart - rangeEnd + rangeStart;
        byte defaultFlow = 0;
        LayoutView frame = this.getChildView(startOffset, false);
        if (frame != null) {
            byte savedMode = paraAttrs.textDirection;
            BorderStyle borderSpec = this.getCellStyle();
            if (borderSpec != null) {
                paraAttrs.textDirection = TableUtils2.isTableContainer(this.getRoot()) ? borderSpec.getTextFlow() : defaultFlow;
            }

            // Text flow 0 and 4 are laid out by rows; 1, 3, 5 and 2 are rotated flows
            if (paraAttrs.textDirection != 0 && paraAttrs.textDirection != 4) {
                if (paraAttrs.textDirection == 1 || paraAttrs.textDirection == 3 || paraAttrs.textDirection == 5) {
                    layoutRows(doc, ctx, paraAttrs, charAttrs, wrapBuffer, floatViews, rangeStart, startOffset, rangeEnd, endOffset, flags, layoutFlags, preferredSpan, (ParaView) frame);
                } else if (paraAttrs.textDirection == 2) {
                    layoutCellsByView(doc, ctx, paraAttrs, charAttrs, wrapBuffer, floatViews, rangeStart, startOffset, rangeEnd, endOffset, flags, layoutFlags, preferredSpan, (ParaView) frame);
                } else {
                    layoutCellsByNode(doc, ctx, paraAttrs, charAttrs, wrapBuffer, floatViews, rangeStart, startOffset, rangeEnd, endOffset, flags, layoutFlags, preferredSpan, (ParaView) frame);
                }
            } else {
                layoutCellsByNode(doc, ctx, paraAttrs, charAttrs, wrapBuffer, floatViews, rangeStart, startOffset, rangeEnd, endOffset, flags, layoutFlags, preferredSpan, (ParaView) frame);
            }

            paraAttrs.textDirection = savedMode;
        }
    }

    @Override
    public void attachItems(LayoutView oldView, LayoutView newView, List<LayoutItem> items) {
        this.addRowTransforms(items);
    }

    /**
     * Hands the wrapped objects to the enclosing container. With a parent, each row-49 item is
     * wrapped in a WrappedObjectView and attached through it; without one, all items are pushed to
     * the nearest inset node. Nothing happens for kinds 36, 34 and 32, or without items.
     */
    void notifyRows(LayoutView parent, RowView tableView) {
        int cellType = this.getType1();
        if (cellType != 36 && cellType != 34 && cellType != 32 && !this.isLayoutEmpty()) {
            if (parent != null) {
                List<LayoutItem> items = new ArrayList<>();
                for (LayoutItem item : this.getLayoutItems()) {
                    if (item != null && item.getRow() == 49) {
                        items.add(new WrappedObjectView(item));
                    }
                }

                InsetLayoutNode container = (InsetLayoutNode) parent;
                container.attachItems(tableView, this, items);
            } else {
                this.pushLayoutItems();
            }

        }
    }

    /**
     * Computes the insets from the cell style and the row. Inverted layout adds whole borders to
     * the margins. Otherwise the inset is half the border plus the part of the margin beyond that
     * half: border 2 with margin 3 gives 1 + 2 = 3, and with margin 0.5 gives 1. Flag 21 marks the
     * insets as computed.
     */
    protected void setupInsets(RowView tableView) {
        BorderStyle borderStyle = this.getCellStyle();
        boolean inverted = this.layoutStrategy.isInverted();
        this.baseHeight = inverted ?
                borderStyle.getLeftMargin() + this.getBorderSize((byte) 2) : tableView.getDefaultLeftMargin();
        this.bottomSpacing = inverted ?
                borderStyle.getRightMargin() + this.getBorderSize((byte) 3) : tableView.getDefaultRightMargin();
        float topPadding = this.getBorderSize((byte) 0);
        float topBorder;
        if (inverted) {
            this.innerTop = borderStyle.getTopMargin() + topPadding;
        } else {
            topBorder = topPadding / 2.0F;
            this.innerTop = topBorder + Math.max(borderStyle.getTopMargin() - topBorder, 0.0F);
        }

        float bottomPadding = this.getBorderSize((byte) 1);
        if (inverted) {
            this.bottomInset = borderStyle.getBottomMargin() + bottomPadding;
        } else {
            topBorder = bottomPadding / 2.0F;
            this.bottomInset = topBorder + Math.max(borderStyle.getBottomMargin() - topBorder, 0.0F);
        }

        this.setFlag(21, true);
    }

    /**
     * Builds new settings on every call from the cell's own left and right borders; returns null
     * without an own border.
     */
    BorderSettings getSettings() {
        BorderStyle own = viewModel.getHandler().getOwnBorder();
        // choice: the start side of a run is the cell's left border, the end side its right border
        return own == null ? null : new BorderSettings(own.leftStyle, own.leftWidth, own.rightStyle, own.rightWidth);
    }


    /**
     * In inverted layout, sets the view insets from half the table line width, doubled on the
     * sides flagged by bits 4 and 8, with separate rules for kinds 32 and 36. Non-inverted layout
     * clears all insets.
     */
    protected void layoutInsets(RowView rowView, byte state) {
        boolean inverted = layoutStrategy.isInverted();
        float left = 0.0f;
        float top, bottom, right;
        if (inverted) {
            float lw = layoutStrategy.getLineWidth();
            BorderStyle style = getCellStyle();
            int ctype = type;
            if (ctype == 32) {
                float half = lw / 2;
                left = (state & 4) > 0 ? half + half : half;
                top = (state & 8) > 0 ? half + half : half;
                if (isRowHidden()) {
                    CellView tc = getOwnerCell();
                    // A continued part of a span whose later rows are hidden lengthens the owner's
                    // bottom inset to cover this row.
                    tc.setBottomInset(half + (rowView.getRowWidth() - style.getRightMargin() - tc.getBorderSize((byte) 3)));
                }
                bottom = 0.0f;
                right = 0.0f;
            } else if (ctype == 36) {
                short dir = rowView.getDirection();
                right = lw / 2;
                bottom = rowView.getRowHeight() + right - style.getBottomMargin();
                TableView tableView = layoutStrategy.getTableView();
                if (dir == 1) {
                    top = tableView.getBorderSize((byte) 0) / 2;
                } else {
                    left = tableView.getBorderSize((byte) 1) / 2;
                    top = 0.0f;
                }
            } else {
                float rowW = rowView.getRowWidth();
                right = lw / 2;
                left = (state & 4) > 0 ? right + right : right;
                top = (state & 8) > 0 ? right + right : right;
                bottom = rowView.getRowHeight() - style.getBottomMargin() - getBorderSize((byte) 2) + right; // 单元格距离下边界的距离
                if (isLastSegment()) { // 单元格不跨页或跨页的最后一个视图
                    right = rowW - style.getRightMargin() - getBorderSize((byte) 3) + right;
                }
            }
            setInsets(left, top, bottom, right);
        } else {
            setInsets(0, 0, 0, 0);
        }
    }

    /**
     * Chooses the border 0 and border 1 widths against the neighbours (see
     * getNeighborBorderWidth); flags picks which neighbour each side looks at.
     */
    protected void updateBorders(short flags) {
        leadingSpace = getNeighborBorderWidth((byte) 0, flags);
        bottomBorder = getNeighborBorderWidth((byte) 1, flags);
    }


    public void setFlag14(boolean prefDirty) {
        setFlag(14, prefDirty);
    }


    /**
     * Records the RowList cursor into tag: after the last row when last is true, else at the
     * current row, or at the next row one position further when there is no current row.
     */
    void captureState(boolean last, CellState tag) {
        RowList rl = getCellInset();
        int cursor = 0;
        if (last) {
            tag.view = null;
            cursor = rl.size();
        } else {
            cursor = rl.getCursor();
            LayoutView row = rl.getCurrentRow();
            if (row == null) {
                row = rl.peekRow();
                cursor++;
            }
            tag.view = row;
        }
        tag.count = cursor;
    }

    /**
     * 释放一个对象数组。
     *
     * @param array
     * 需要释放的数组。
     */
    void releaseArray(Recyclable[] array) {
        if (array != null) {
            int len = array.length;
            for (int i = 0; i < len; i++) {

                if (array[i] != null) {
                    array[i].release();
                    array[i] = null;
                }
            }
        }
    }

    /**
     * Marks the part owning the row at offset, or the root when there is none, and each break part
     * after it, as width-dirty. Each following fragment of the table view is then marked for
     * repaint. A null or empty frags does nothing.
     */
    protected void invalidateFrom(LayoutView[] frags, int offset) {
        if (frags != null && frags.length > 0) {
            if (offset < 0) {
                offset = 0;
            }
            LayoutView f = getCellInset().getRow(offset);
            TableCellView2 v = null;
            if (f != null) {
                v = (TableCellView2) f.getParent();
            }
            if (v == null) {
                v = (TableCellView2) getPrevCell();
            }
            TableCellView2 fv = v;
            while (fv != null) {
                fv.setWidthDirty(true);
                fv = (TableCellView2) fv.findBreakFollow();
            }
            if (v != null) {
                TableView tblView = layoutStrategy.findTableView((FollowView) v);
                if (tblView != null) {
                    f = tblView.getNextFollow();
                    while (f != null) {
                        ((FTView) f).setInvalidatePaint(true);
                        f = f.getNextFrag();
                    }
                }
            }
        }
    }

    /**
     * 判断在给定方向上是否没有相邻的视图。
     * @param direction
     * @param style
     * @return
     */
    public boolean canNavigate(byte direction, short style) {
        // Returns true when there is no neighbour in the given direction. Direction 1 checks the
        // row above, where a kind-32 part always counts as having one; 2 the row below the last
        // part; 4 and 8 the cell before or after, as style decides, with a merged cell after not
        // counting. Other directions return false.
        boolean flag = false;
        if (direction == 1) {
            LayoutView wrapFrag = getParentFrag();
            if (type == 32 || wrapFrag.getPreView() != null) {
                flag = true;
            }
        } else if (direction == 2) {
            LayoutView wrapFrag = getParentFrag();
            if (type == 32) {
                if (wrapFrag.getNextView() != null) {
                    flag = true;
                }
            } else {
                LayoutView row = getLastFollow().getParent();
                if (row.getNextView() != null) {
                    flag = true;
                }
            }
        } else if (direction == 4) {
            if (style == 1) {
                LayoutView row = getNextView();
                if (row != null && ((FollowView) row).getType1() != 36) {
                    flag = true;
                }
            } else {
                LayoutView row = getPreView();
                if (row != null) {
                    flag = true;
                }
            }
        } else if (direction == 8) {
            if (style == 1) {
                LayoutView row = getPreView();
                if (row != null) {
                    flag = true;
                }
            } else {
                LayoutView row = getNextView();
                if (row != null && ((FollowView) row).getType1() != 36) {
                    flag = true;
                }
            }
        } else {
            flag = true;
        }

        return !flag;
    }

    /**
     * 查看一个数是否在某个范围内。
     *
     * @param k 检测的数。
     * @param m 范围下界。
     * @param n 范围上界。
     * @return 布尔值。
     */
    protected boolean isWithin(float k, float m, float n) {
        // CellMetrics.compare is applied with modes 2 and 1 to check k against both bounds.
        return CellMetrics.compare(m, k, 2) && CellMetrics.compare(k, n, 1);
    }

    /**
     * Recomputes the fill tone and reports a change when forced, when the tone differs, or
     * whenever it is non-zero. A change sets bit 25 of flags and invalidates every later part. In
     * both cases the later parts' rows are invalidated, and flags 17 and 23 are cleared on those
     * parts and on this one, so the next paint resolves the fill again.
     */
    protected boolean updateState(AttributeTable attrs, boolean flag) {
        boolean stateChanged = false;
        byte state = getBorderTone(attrs);
        if (flag || state != borderState || state != 0) {
            stateChanged = true;
            setFlagBit(25, true);
        }
        borderState = state;
        FollowView fv;
        if (stateChanged) { // 如果视图状态有明显的更新操作
            fv = firstFollow;
            while (fv != null) { // 所有单元格都设置为需要更新
                ((TableCellView2) fv).setInvalidate(true);
                RowView lll = (RowView) ((TableCellView2) fv).getParentFrag();
                if (lll != null) {
                    lll.setInvalidate(true);
                }
                ((TableCellView2) fv).setFlag(17, false);
                ((TableCellView2) fv).setFlag(23, false);
                fv = fv.getNextFollow();
            }
        } else {
            fv = firstFollow;
            while (fv != null) {
                TableCellView2 ttv = ((TableCellView2) fv);
                RowView lll = (RowView) ((TableCellView2) fv).getParentFrag();
                if (lll != null) {
                    lll.setInvalidate(true);
                }
                ttv.setFlag(17, false);
                ttv.setFlag(23, false);
                fv = fv.getNextFollow();
            }
        }
        this.setFlag(17, false);
        this.setFlag(23, false);
        return stateChanged;
    }

    /**
     * Removes stale items: nulls, items no longer alive in the document, and items starting in
     * [start, end); with 10 and 20, an item at 20 stays. The result is true when a null was
     * removed, or when a removed item had a non-zero relative difference.
     */
    public boolean removeOffsets(Document2 doc, long start,
            long end) {
        List<LayoutItem> items = childViews;
        long offset;
        boolean b = false;
        if (items != null) {
            Iterator<LayoutItem>itr = items.iterator();
            while (itr.hasNext()) {
                LayoutItem item = itr.next();
                if (item == null) {
                    itr.remove();
                    b = true;
                } else if (!item.isAlive(doc)) { // 该偏移是残留的错误偏移
                    b = b || item.getRelativeDiff() != 0;
                    itr.remove();
                } else {
                    offset = item.getStartOffset(doc);
                    b = b || offset >= start && offset < end && (item.getRelativeDiff() != 0);
                    if (offset >= start && offset < end) {
                        itr.remove();
                    }
                }
            }
        }
        return b;
    }


    /**
     * Word-level layout request. Kind 37 hides its empty row when the strategy hides the cell or
     * flag 10 is set, zeroes its cached sizes and returns false. Kinds 35 and 36 lay out the row
     * for the word when hidden or flagged, and recompute the cached sizes otherwise. Other kinds
     * return false.
     */
    protected boolean acceptWord(STWord word) {
        if (type == 37) {
            TableRowLayout layout = (TableRowLayout) layoutStrategy.getLayout();
            boolean linked = layoutStrategy.isCellHidden((CellView) this) || isFlag10(); // choice: the strategy's query on the (CellView) cast read as isCellHidden, as FTView asks it
            if (linked) {
                layout.hideEmptyRow(this);
            }
            setCachedWidth(0f);
            setCachedHeight(0f);
            return false;
        }
        if (type == 35 || type == 36) {
            TableRowLayout layout = (TableRowLayout) layoutStrategy.getLayout();
            boolean linked = layoutStrategy.isCellHidden((CellView) this) || isFlag10();
            return linked ? layout.layoutWordRow(this, word) : updateLayoutState(layoutStrategy.getCurrentDocument()); // choice: layoutContent joined to updateLayoutState(Document2)
        }

        return false;
    }

    /**
     * @return whether the cell contains {@code KeepWithNext} attribute.
     */
    boolean isInSamePage(STAttrStyleManager settings) {
        if (viewModel == null || settings == null) {
            return false;
        }
        if (viewModel.isEmpty()) {
            return false;
        }
        LayoutView frag = getChildView();
        if (frag == null) {
            return false;
        }
        if (frag.getType() == 4) {
            return ((FTView) frag).isContainsKeepSamePageWidthNextParaAttr(settings);
        } else {
            Paragraph p = frag.getElement();
            if (p == null) {
                return false;
            }
            return settings.isInSamePageWithNextPara(p.getAttributes());
        }
    }

    // 当前单元格的一些信息

    protected boolean isFlag2() {
        return testFlag(2);
    }

    protected boolean isFlag3() {
        return testFlag(3);
    }

    protected boolean isFlag12() {
        return testFlag(12);
    }

    protected boolean isFlag7() {
        return testFlag(7);
    }

    protected boolean isFlag8() {
        return testFlag(8);
    }

    protected boolean isFlag9() {
        return testFlag(9);
    }

    public boolean isFlag10() {
        return testFlag(10);
    }

    protected boolean isFlag0() {
        return testFlag(0);
    }

    protected boolean isFlag1() {
        return testFlag(1);
    }

    protected boolean isFlag6() {
        return testFlag(6);
    }

    protected boolean isFlag4() {
        return testFlag(4);
    }

    /**
     * 将边框属性应用到共享同一模型的所有片段。
     */
    public void reapplyBorders() {
        FollowView follow = firstFollow;
        while (follow != null && follow.getViewModel() == viewModel) {
            follow.setBorder(border);
            follow = follow.getNextFollow();
        }
    }

    protected boolean hasBorderSet() {
        return isLayoutEmpty() && (border != null);
    }

    boolean isFlag18() {
        return testFlag(18);
    }

    boolean isFlag20() {
        return testFlag(20);
    }

    boolean isFlag19() {
        return testFlag(19);
    }

    public boolean isFlag22() {
        return testFlag(22);
    }

    boolean isFlag24() {
        return testFlag(24);
    }

    /**
     * Returns the anchor, created on first use and reset on later calls.
     */
    CellState obtainState() {
        if (anchor == null) {
            anchor = new CellState();
        } else {
            anchor.reset();
        }
        return anchor;
    }

    /**
     * 表示本单元格已经进行过布局操作。
     */
    protected boolean isLayoutDone() {
        return getCellStyle().isLaidOut();
    }

    /** The text flow of the cell, read from its style as the layout does; 0 without a style. */
    public int getFlowDirection() {
        BorderStyle style = getCellStyle();
        return style != null ? style.getTextFlow() : 0;
    }

    /** Clears the layout states that the cell keeps between passes (see dispose). */
    protected void resetState() {
        if (cachedState != null) {
            cachedState.reset();
        }
        if (anchor != null) {
            anchor.reset();
        }
    }

    protected boolean isFlag25() {
        return testFlag(25);
    }

    protected boolean isFlag27() {
        return testFlag(27);
    }

    protected boolean isFlag28() {
        return testFlag(28);
    }

    /** True while this cell paints the autofit-to-text underline (flag 28, set in paint). */
    public boolean isAutofitToText() {
        return isFlag28(); // choice: the cell's resolved autofit-underline state, which nested tables take over
    }

    /**
     * Caret stepping for cells whose lines run across. A negative offset enters the cell at the
     * first or last child, as the move and cell directions decide (hasLayoutFrag uses its own
     * table of choices), and tries each child, stepping backward on -1 and forward otherwise. A
     * valid offset starts at the child containing it and steps the same way, with the codes chosen
     * by the directions.
     */
    @Override
    public long findVisualPosition(long offset, boolean global,
            boolean[] stepFirst, byte dir, float x, float y, boolean hasLayoutFrag,
            boolean isLockInTextView) {
        if (offset < 0) {
            // 偏移无效时，从首个或最后一个子视图开始查找
            LayoutView frag = null;
            long pos = -1;
            if (hasLayoutFrag) {
                if ((dir == 3 || dir == 1)
                        && (this.direction == 2 || this.direction == 3)) {
                    if (dir == 3) {
                        frag = getLastChild();
                    } else {
                        frag = getChildView();
                    }
                }
                if ((dir == 0 || dir == 2)
                        && (this.direction == 0 || this.direction == 1)) {
                    if (dir == 0) {
                        frag = getLastChild();
                    } else {
                        frag = getChildView();
                    }
                }
                while (frag != null) {
                    pos = frag.getNextVisualPosition(offset, global,
                            stepFirst, dir, x - getX(), y - getY(),
                            hasLayoutFrag, isLockInTextView);
                    if (pos >= 0) {
                        return pos;
                    } else {
                        if (pos == -1) {
                            frag = frag.getPreView();
                        } else {
                            frag = frag.getNextView();
                        }
                    }
                }
                return pos;
            }
            if (dir == 3 || dir == 1) {
                if (this.direction == 0 || this.direction == 2) {
                    if (dir == 3) {
                        frag = getChildView();
                    } else {
                        frag = getLastChild();
                    }
                } else if (this.direction == 1) {
                    if (dir == 3) {
                        frag = getChildView();
                    } else {
                        frag = getLastChild();
                    }
                }
            }
            if (dir == 0 || dir == 2) {
                if (this.direction == 2) {
                    if (dir == 0) {
                        frag = getChildView();
                    } else {
                        frag = getLastChild();
                    }
                } else if (this.direction == 3) {
                    if (dir == 0) {
                        frag = getChildView();
                    } else {
                        frag = getLastChild();
                    }
                }
            }
            while (frag != null) {
                pos = frag.getNextVisualPosition(offset, global,
                        stepFirst, dir, x - getX(), y - getY(),
                        hasLayoutFrag, isLockInTextView);

                if (pos >= 0) {
                    return pos;
                } else {
                    if (pos == -1) {
                        frag = frag.getPreView();
                    } else {
                        frag = frag.getNextView();
                    }
                }
            }
            return pos;
        }
        // 检查当前偏移量属于哪个元素
        LayoutView frag = getChildView();
        while (frag != null) {
            if (frag.containPosition(offset, global)) {
                break;
            }
            frag = frag.getNextView();
        }
        long pos = -1;
        while (frag != null) {
            pos = frag.getNextVisualPosition(offset, global,
                    stepFirst, dir, x - this.x, y - this.y, hasLayoutFrag,
                    isLockInTextView);

            if (pos >= 0) {
                break;
            } else {
                if (hasLayoutFrag) {
                    if (dir == 3 || dir == 0) {
                        pos = -1;
                    } else {
                        pos = -2;
                    }
                } else {
                    if (dir == 3 || dir == 0) {
                        if (this.direction == 0 || this.direction == 2) {
                            pos = -1;
                        } else {
                            pos = -2;
                        }
                    } else {
                        if (this.direction == 0 || this.direction == 2) {
                            pos = -2;
                        } else {
                            pos = -1;
                        }
                    }
                }
                if (pos == -1) {
                    frag = frag.getPreView();
                } else {
                    frag = frag.getNextView();
                }
                if (frag == null) {
                    return pos;
                } else {
                    offset = pos;
                }
            }
        }
        return pos;
    }

    /**
     * Content height of the owner part when it is of kind 35 or 33, and 0 otherwise.
     */
    protected float getRowContentHeight() {
        CellView ownerCell = getOwnerCell();
        int cellType = ownerCell.getType1();
        if (cellType == 35 || cellType == 33) {
            return ownerCell.getContentHeight();
        }
        return 0;
    }

    protected boolean isTableType() {
        return type == 35
            || type == 33
            || type == 36
            || type == 34;
    }

    /**
     * First part of the current run. It walks the previous parts but stops at a part whose row is
     * the first or follows a break row, so a break row starts a new run.
     */
    public FollowView getFirstFollow() {
        FollowView follow = this;
        while (follow != null) {
            if (follow.getPreFollow() == null) {
                break;
            } else {
                LayoutView r = follow.getParent();
                LayoutView pr = r.getPreView();
                if (pr == null) {
                    break;
                } else if (((RowView) pr).isBreakRow()) {
                    break;
                }
            }
            follow = follow.getPreFollow();
        }
        return follow;
    }

    /**
     * Last part reached along the next links, stopping at a part without a row, at a part in the
     * last row, or at one without a next part.
     */
    public FollowView getLastFollow() {
        FollowView follow = this;
        while (follow != null) {
            if (follow.getParent() == null) {
                break;
            } else if (follow.getParent().getNextView() == null) {
                break;
            } else if (follow.getNextFollow() == null) {
                break;
            } else {
                follow = follow.getNextFollow();
            }
        }
        return follow;
    }

    /**
     * The row of the last part of the run, walked as in getLastFollow; the part's own row when
     * there are no later parts.
     */
    public RowView getFollowContainer() {
        if (firstFollow == null) {
            return getParentFrag();
        } else {
            FollowView follow = this;
            LayoutView row = null;
            while (follow != null) {
                row = ((FollowView)follow).getParent();
                if (row == null) {
                    break;
                } else if (row.getNextView() == null) {
                    break;
                } else if (follow.getNextFollow() == null) {
                    break;
                } else {
                    follow = follow.getNextFollow();
                }
            }
            return (RowView) row;
        }
    }

    /** A cell of a borderless table keeps no border boxes; it takes the row's direction. */
    public void initNoBorder(short direction) {
        this.borderArray = null;
        this.borders = null;
        this.borderFlags = 0;
        setDirection(direction);
    }

    public RowView getParentFrag() {
        return (RowView) super.getParent();
    }

    /** The row that holds this cell part: its parent fragment. */
    @Override
    public RowView getRow() {
        return getParentFrag();
    }

    /** The layout items (floating objects) of this cell part, as findItem looks them up. */
    @Override
    public void setItems(List<LayoutItem> items) {
        this.childViews = items;
    }

    /**
     * A cell lets a position search descend through its rows, as a page does.
     */
    @Override
    public boolean isFixed() {
        // Choice: false as in PageView; no cell state names a fixed inset node.
        return false;
    }

    @Override
    public float getTopBorder() {
        return getBorderTop();
    }

    @Override
    public float getBottomBorder() {
        return getBorderBottom();
    }

    @Override
    public float getLeftBorder() {
        return getBorderLeft();
    }

    @Override
    public float getRightBorder() {
        return getBorderRight();
    }

    /**
     * For kind 32, the nearest earlier part of another kind, or null when there is none; a part of
     * any other kind answers itself.
     */
    public CellView getOwnerCell() {
        if (type == 32) {
            FollowView follow = preFollow;
            while (follow != null) {
                int type = follow.getType1();
                if (type != 32) {
                    return (TableCellView2) follow;
                }
                follow = follow.getPreFollow();
            }
        } else {
            return this;
        }
        return null;
    }

    /**
     * First later part of kind 34 or 33, the part where the chain breaks; null when there is none.
     */
    protected FollowView findBreakFollow() {
        FollowView follow = firstFollow;
        while (follow != null) {
            int type = follow.getType1();
            if (type == 34 || type == 33) {
                return follow;
            }
            follow = follow.getNextFollow();
        }
        return null;
    }

    /**
     * Nearest earlier part not of kind 32, or null.
     */
    protected FollowView findFirstNonHeader() {
        FollowView follow = preFollow;
        while (follow != null) {
            int type = follow.getType1();
            if (type != 32) {
                return follow;
            }
            follow = follow.getPreFollow();
        }
        return null;
    }

    /**
     * Whether this cell is in body row.
     */
    protected boolean isBodyRow() {
        return type != 32;
    }

    protected int getStartColumn6() {
        return viewModel.getRange().getStartColumn();
    }

    protected int getColumnSpan() {
        return viewModel.getRange().getEndColumn() - getStartColumn6() + 1;
    }

    /**
     * Sum of the widths of the cell's columns: columns 2 to 4 at 30, 40 and 50 give 120. Returns
     * 16 without a model.
     */
    public float getWidthSum() {
        ElementContainer vm = viewModel;
        if (vm == null) {
            return 16;
        }
        float width = 0;
        CellRange range = vm.getRange();
        int col = range.getStartColumn(), end = range.getEndColumn();
        while (col <= end) {
            width += layoutStrategy.getColumnWidth(col);
            col++;
        }
        return width;
    }

    public List<LayoutItem> getLayoutItems() {
        return childViews;
    }

    /**
     * 清空单元格的解析对象。
     */
    public void clearLayoutItems() {
        if (childViews != null) {
            childViews.clear();
        }
    }

    /**
     * 追加当前的解析视图到容器视图中。
     */
    public void pushLayoutItems() {
        if (childViews == null || childViews.size() == 0) {
            return;
        }
        LayoutView frag = getParentFrag();
        while (frag != null) {
            if (frag instanceof RootView) {
                break;
            } else if (frag instanceof InsetLayoutNode) {
                break;
            }
            frag = frag.getParent();
        }

        if (frag != null) {
            if (frag instanceof InsetLayoutNode) {
                ((InsetLayoutNode)frag).setItems(childViews);
            }
        }
    }

    public boolean isLayoutEmpty() {
        return childViews == null || childViews.size() == 0;
    }

    /**
     * True when some item is not a wrapped object, or has a layout type other than 6.
     */
    protected boolean hasNonTableItems() {
        if (isLayoutEmpty()) {
            return false;
        }
        int size = childViews.size();
        for (int i = 0; i < size; i++) {
            LayoutItem item = childViews.get(i);
            if (item.getRow() != 49) {
                return true;
            }
            if (item.getInfo().getLayoutType() != 6) {
                return true;
            }
        }
        return false;
    }

    /**
     * False only when a wrapped object carries a table layout of a type other than 6.
     */
    protected boolean hasOnlyTableLayouts() {
        if (isLayoutEmpty()) {
            return true;
        }
        int size = childViews.size();
        for (int i = 0; i < size; i++) {
            LayoutItem item = childViews.get(i);
            if (item.getRow() != 49) {
                continue;
            }
            if (!item.getInfo().isTableLayout()) {
                continue;
            }
            if (item.getInfo().getLayoutType() == 6) {
                continue;
            }
            return false;
        }
        return true;
    }

    /**
     * Distance of the first non-wrap child from its aligned edge. For direction 1 it is how far
     * the child's far edge passes the content's far edge; otherwise how far its start passes the
     * leading edge, so a leading edge of 5 and a child at 12 give 7. Returns 0 without such a
     * child.
     */
    float getTextOffset() {
        LayoutView frag = getChildView();
        while (frag != null) {
            if (((ParaView) frag).isWrap()) {
                frag = frag.getNextView();
            } else {
                break;
            }
        }
        if (frag != null) {
            if (this.direction == 1) {
                float width = getBorderTop2() + getContentWidth();
                return frag.getLayoutSpan((byte) 0) + frag.getLayoutLocation((byte) 0) - width;
            } else {
                float width = getBorderTop2();
                return frag.getLayoutLocation((byte) 0) - width;
            }
        }
        return 0f;
    }

    /**
     * Resets the diagonal lines and clears their slots.
     */
    void releaseCells() {
        if (borders != null) {
            int len = borders.length;
            for (int k = 0; k < len; k++) {
                if (borders[k] != null) {
                    borders[k].reset();
                    borders[k] = null;
                }
            }
        }
    }

    public float getContentWidth2() {
        return lastHeight;
    }


    protected float getCachedSpan() {
        return accumulatedHeight;
    }

    protected int getPageHeight() {
        return pageHeight;
    }

    /**
     * Page height in whole units from the model's top and bottom, truncated.
     */
    protected void updatePageHeight() {
        pageHeight = (int)(viewModel.getBottom() - viewModel.getTop());
    }

    protected float getBorderSpace() {
        return borderSpace;
    }

    /**
     * Border bits for the row: 16 always, bit 4 added when no cell lies before on the leading
     * side, and bit 8 when none lies after. Both together give 28.
     */
    protected byte getBorderFlags(short page) {
        byte state = 16;
        if (canNavigate((byte) 4, page)) {
            state = 20;
        }

        if (canNavigate((byte) 8, page)) {
            state |= 8;
        }
        return state;
    }

    /**
     * Height of the cell above the row's scaled part. It is the full height below zoom 0.25 or
     * without a container row.
     */
    protected float getHeightAbove(float zoom) {
        float h = 0;
        if (zoom < 0.25) {
            return getHeight();
        } else {
            RowView rInfo = (RowView) getFollowContainer();
            if (rInfo == null) {
                return getHeight();
            } else {
                h = rInfo.computeScaledHeight(zoom);
            }
        }
        return getHeight() - h;
    }

    /**
     * Far edge of the cell. With a next visible cell (offset 0) or a previous cell, that cell's
     * edge is used. Otherwise it is the cell's x plus its column sum less the strategy's start
     * offset, plus pos for a cell at the table edge.
     */
    protected float computeOffset(LayoutView frag, float pos,
            short offset) {
        TableCellView2 cell2 = offset == 0 ? getNextVisibleCell()
                : (TableCellView2) getPreView();
        if (cell2 != null) {
            return cell2.getEdgeOffset(frag, pos, offset);
        } else {
            float x = getX() + frag.getX() + getWidthSum() - layoutStrategy.offsetStart;
            if (offset == 0 ? getPreView() == null : getNextVisibleCell() == null) {
                x += pos;
            }
            return x;
        }
    }

    protected float getBottomSpace(boolean zoom) {
        if (isVertical()) {
            return 0f;
        } else {
            return super.getBottomInset() + getParentFrag().getBorderHeightFor(zoom);
        }
    }

    @Override
    public ElementContainer getCellInfo() {
        return viewModel;
    }

    /**
     * Like linkFollowing, links this part to the part in the previous row at the same start
     * column. The found part also passes on a pending layout or paint-dirty state: this part and
     * its row are invalidated, and the found part's paint-dirty flag is cleared.
     */
    protected FollowView attachFollow(RowView row, LayoutView pre, boolean head) {
        TableCellView2 bottom = null;
        boolean region = viewModel.isEmpty();
        if (type == 33 || type == 34) {
            type = region ? 32 : 35;
        }

        if (region) {
            if (head) {
                int col0 = getStartColumn6();
                bottom = (TableCellView2) pre;
                while (bottom != null && bottom.getStartColumn6() != col0) {
                    bottom = (TableCellView2) bottom.getNextView();
                }
                if (bottom != null && bottom.getCellInfo().getIdentity() == getCellInfo().getIdentity()) {
                } else {
                    bottom = null;
                }

                if (bottom != null) {
                    bottom.setNextFollow(this);
                    if (bottom.isInvalide0() || bottom.isFlag6()) {
                        setInvalidate(true);
                        getParentFrag().setInvalidate(true);
                        bottom.setPaintDirty(false);
                    }
                } else {
                    type = 34;
                }
            } else {
                int col0 = getStartColumn6();
                bottom = (TableCellView2) pre;
                while (bottom != null) {
                    if (bottom.getStartColumn6() == col0) {
                        break;
                    }
                    bottom = (TableCellView2) bottom.getNextView();
                }

                if (bottom != null) {
                    if (bottom.isInvalide0() || bottom.isFlag6()) {
                        setInvalidate(true);
                        getParentFrag().setInvalidate(true);
                        bottom.setPaintDirty(false);
                    }
                    bottom.setNextFollow(this);

                    type = 32;
                } else {
                    type = 34;
                }
            }
        }
        setPreFollow(bottom);
        return bottom;
    }

	/**
	 * 计算单元格内容区域的边界
	 */
	public ViewBounds computeContentBounds(ViewBounds bounds, CellContext context)
	{
		boolean inverted = layoutStrategy.isInverted();

		if (bounds == null)
		{
			bounds = new ViewBounds();
		}

		int viewType = type;

		float height = 0F;

		if (viewType != 36)
		{
			if (viewType == 37)
			{
				bounds.width = getWidth();
				bounds.x = 0F;
			}
			else
			{
				float left = innerTop;

				float contentWidth = baseWidth - left - bottomInset;

				if (inverted)
				{
					contentWidth -= layoutStrategy.getGap();
				}
				else
				{
					float borderHalf = 0F;

					if ((borderFlags & 4) > 0)
					{
						borderHalf = getBorderSize((byte) 0) / 2F;
					}

					left += borderHalf;
				}

				bounds.width = contentWidth;
				height = baseHeight;
				bounds.x = left;
			}
		}
		else
		{
			if (inverted)
			{
				height = baseHeight;
			}
			else
			{
				float lineHeight = context.getLineHeight();

				if (!(lineHeight < 1F))
				{
					height = lineHeight;
				}
			}

			bounds.width = 12F;
			bounds.x = 1.2F;
		}

		bounds.height = height;

		return bounds;
	}
	
	protected TableCellView2 createView(RowView rowView, float h, float j, TableCellView2 ett)
	{
		return rowView.createChild(h, j, ett);
	}

	protected void setAlignmentType(byte type)
	{
		alignmentType = type;
	}
	
	public void setInsets(float leftSide, float rightSide, float upside, float bottomSide)
	{
		setLeftInset(leftSide);
		setRightInset(rightSide);
		setTopInset(upside);
		setBottomInset(bottomSide);
	}

	/**
	 * Moves content for vertical alignment. The shift is the space left beyond initialHeight,
	 * halved for alignment 1, floored at 0, less the first content's distance from the leading
	 * edge. A content span of 100, initialHeight 60 and centring give 20, and 15 when the content
	 * is already 5 down. Every child view and item moves by it.
	 */
	protected void adjustVerticalOffset(float initialHeight, boolean verticalFlag)
	{
		BorderStyle borderStyle = getCellStyle();
		int style = borderStyle.getAlignment();

		if (shouldDrawBorder(style))
		{
			float leftEdge = getLeftEdge();

			//firstFrag中的视图的Y值
			LayoutView firstFrag = getChildView();

			float firstFragY = 0F;

			if (firstFrag != null)
			{
				if (((ParaView)firstFrag).isWrap())
				{
					do
					{
						firstFrag = firstFrag.getNextView();
					}
					while (firstFrag != null && ((ParaView)firstFrag).isWrap());
				}

				if (firstFrag != null)
				{
					firstFragY = firstFrag.getLayoutLocation((byte) 1);
				}
				else
				{
					firstFragY = 0F;
				}

				if (!isLayoutEmpty())
				{
					float indent = 0F;

					ViewBounds indentBounds;

					// With verticalFlag set, the cell's indent bounds add their height to the
					// union of the items.
					if (verticalFlag && (indentBounds = CellInsets.getBounds(this)) != null)
					{
						indent = indentBounds.height;
					}

					List items = collectItems((List) null);

					ViewBounds bounds = CellMetrics.unionListBoundsAdjusted(items, true, true, indent);

					firstFragY = bounds != null ? Math.min(bounds.getY(), firstFragY) : firstFragY;
				}

				firstFragY -= leftEdge;
			}

			float deltaY = getContentSpan() - initialHeight;

			if (style == 1)
			{
				deltaY = deltaY / 2F;
			}

			deltaY = deltaY >= 0F ? deltaY : 0F;

			deltaY -= firstFragY;
			
			if (deltaY != 0F)
			{
				firstFrag = getChildView();
				
				while (firstFrag != null)
				{
					firstFrag.setY(firstFrag.getY() + deltaY);
					
					firstFrag = firstFrag.getNextView();
				}

				if (childViews != null)
				{
					int size = childViews.size();

					for (int i = 0; i < size; i++)
					{
						LayoutItem holder = childViews.get(i);

						com.android.a.a.d.n transform = holder.getTransform();

						if (transform == null)
						{
							transform = new com.android.a.a.d.n.a();
						}

						com.android.a.a.d.n dp = new com.android.a.a.d.n.a();

						dp.a(transform.a(), transform.b() + deltaY);

						// Wrapped objects take the moved transform and y. Other items are
						// invalidated around the transform change.
						if (holder.getRow() == 49)
						{
							holder.setTransform(dp);
							holder.setY(holder.getY() + deltaY);
							continue;
						}

						holder.setInvalidate(true);
						holder.setTransform(dp);

						holder.setInvalidate(false);
					}
				}
			}
		}
	}

	/**
	 * Measuring pass for text flows 1, 3 and 5. Each paragraph is laid out with its alignment
	 * cleared, and the row widths go into the RowList. The width change moves the view itself, and
	 * the running total in cachedState moves the views after it, back along x. When the cell width
	 * stays the same and the root's alignment is non-zero, the views are moved back by the text
	 * offset.
	 */
	protected void layoutRows(Document2 doc, LayoutContext context, ParagraphAttributes layoutAttr,
			CharAttributes charAttr, Vector transItems, Vector gapsItems, long paraOff, long offset, long startOff,
			long endOff, short viewAlignment, int checkPred, float width, ParaView paraView)
	{
        TableRowLayout strategy = (TableRowLayout) getTableContext().getLayout();

        strategy.setDocModel(doc);

        strategy.setDocAttrs(context);

        strategy.setTextAttrs(layoutAttr);

        Vector items = null;

		if (transItems == null)
		{
			transItems = new Vector();
		}
		else
		{
			transItems.clear();
		}

		items = transItems;

		if (cachedState == null)
		{
			cachedState = new SpanState();
		}
		else
		{
			cachedState.reset();
		}

		removeOffsets(doc, paraOff, endOff);

		//收集布局项
		collectItems(items);
		
		//重置checkPred标志
		int checkPredVal = TextLayoutUtil.setBit(checkPred, 19, false);

		checkPredVal = TextLayoutUtil.setBit(checkPredVal, 3, true);

		checkPredVal = TextLayoutUtil.setBit(checkPredVal, 2, false);

		checkPredVal = TextLayoutUtil.setBit(checkPredVal, 8, false);

		checkPredVal = TextLayoutUtil.setBit(checkPredVal, 4, true);

		checkPredVal = TextLayoutUtil.setBit(checkPredVal, 16, true);
		
		checkPredVal = TextLayoutUtil.setBit(checkPredVal, 21, true);
		
		checkPredVal = TextLayoutUtil.setBit(checkPredVal, 22, true);
		
		AttributeStyleManager manager = (AttributeStyleManager) doc.getAttributeStyleManager();

		CellView cellView = getPrevCell();

		long tableOff = getElemEnd(doc);
		
		TextModel curModel = context.textModel;

		//如果此单元格为合并过的，设置新的文档模型
		if (isMerged())
		{
			curModel = TableUtils2.documentModel;
		}

		RowList rowList = this.getCellInset();

		boolean firstRow = false;

		if (this.getPreFollow() == null)
		{
			LayoutView view = this.getChildView();

			firstRow = paraView == view;
		}

		boolean changed = false;

		LayoutView localView = paraView;

		while (localView != null)
		{
			fillParaAttr(doc, manager, curModel, context, charAttr, localView.getElement(), firstRow, tableOff);

			firstRow = firstRow ? false : firstRow;

			if (!context.keepBreakBefore)
			{
				charAttr.pageBreakBefore = false; // choice: the -319 paging fields fillParaAttrForView fills (page break before, keep with next, widow control, keep lines)
			}

			charAttr.keepWithNext = false;

			charAttr.isolatedParaControl = false;

			charAttr.keepLinesTogether = false;

			charAttr.lineNumbers = false;

			float height = -localView.getLayoutSpan((byte) 0);
			
			ParaView curView = (ParaView) localView;
			
			int rowIndex = rowList.indexOfRow(curView.getStartOffset(doc), doc);
			
			float tableHeight = -rowList.getRowSpacing(rowIndex);

			byte align = charAttr.alignment;

			charAttr.alignment = 0;

			boolean graphic;
			
			if (curView.getType() == 4)
			{
				float spanBefore = -curView.getLayoutSpan((byte) 1);
				
				curView.layout(doc, context, layoutAttr, charAttr, items, gapsItems, null, paraOff, startOff, tableOff, viewAlignment, checkPredVal, width);

				float spanDelta = spanBefore + curView.getLayoutSpan((byte) 1);

				//环绕的图形加入游离项，高度变化时需要更新所属表格
				if (curView.isWrap())
				{
					items.add(curView);

					if (spanDelta != 0F)
					{
						((FTView) curView).getStrategy().parent.setDirtyBit(12);
					}
				}

				graphic = true;
			}
			else
			{
				float starY = curView.getHeight();

				float height1 = curView.getLayoutLocation((byte) 0);

				float width1 = curView.getLayoutLocation((byte) 1);

				float height2 = Float.MAX_VALUE;

				float width2 = Float.MAX_VALUE;

				boolean changeFlag = true;

				DirectionUtil.layoutParagraph(doc, context, layoutAttr, charAttr, curView, items, gapsItems, height1, width1, height2, width2, tableOff, changeFlag, checkPredVal);

				curView.setHeight(starY);

				graphic = false;

				changed = true;
			}
			
			float span = curView.getLayoutSpan((byte) 0);

			float rowDelta = graphic ? 0F : tableHeight + span;

			if (rowDelta != 0F)
			{
				rowList.setWidth(rowList.getWidth() + rowDelta);
				rowList.setRowSpacing(rowIndex, span);
				rowList.setRowHeight(rowIndex, span);
			}

			float deltaHeight = height + span;

			boolean wrap = curView.isWrap();

			if (deltaHeight != 0F && !wrap)
			{
				curView.setX(curView.getX() - deltaHeight);
			}

			cachedState.leadingSpan = cachedState.leadingSpan + deltaHeight;
			
			if (!wrap)
			{
				float height1 = cachedState.height;

				//wrap对象不参与内容偏移的累加
				cachedState.height = height1 + deltaHeight;
			}

			charAttr.alignment = align;
			
			long span1 = localView.getEndOffset(doc);
			
			localView = localView.getNextView();
			
			if (span1 <= endOff && (span1 != endOff || endOff - paraOff > 1L))
			{
				//重置非wrap段落的x值
				if (localView != null && !((ParaView) localView).isWrap())
				{
					localView.setX(localView.getX() - cachedState.height);
				}
			}
			else
			{
				localView = null;
			}

			cachedState.count = cachedState.count + 1;
		}

		if (items != null)
		{
			if (items.size() > 0)
			{
				addTransforms(items);
			}
		}

		boolean updated = layoutStrategy.updateCellWidth( (TableCellView2) cellView, changed, items);

		if (updated)
		{
			if (changed)
			{
				layoutStrategy.setDirtyBit(11);
		        
				setNeedsLayout(true);

				FollowView followView = this.getLastFollow();

				((TableCellView2)followView).setFlagBit(12, true);

				items.clear();
			}
		}
		else
		{
			if (changed)
			{
				BorderStyle border = cellView.getCellStyle();
                
				int type = border.getAlignment();

				if (type != 0)
				{
					float contentHeight = getTextOffset();

					LayoutView paragraph = this.getChildView();

					while (paragraph != null)
					{
						if (!((ParaView) paragraph).isWrap())
						{
							float shiftValue = paragraph.getX() - contentHeight;

							paragraph.setX(shiftValue);
						}

						paragraph = paragraph.getNextView();
					}
				}
			}
		}
	}

	/**
	 * 添加布局过程中游离的布局项对象到布局项列表中
	 * @param items
	 */
	@Override
	public void addRowTransforms(List<LayoutItem> items)
	{
		Iterator<LayoutItem> tempItems = items.iterator();
		
		while (tempItems.hasNext())
		{
			LayoutItem item = tempItems.next();

			int row = item.getRow();

			if (row == 49)
			{
				if (childViews == null)
				{
					childViews = new ArrayList<LayoutItem>();
				}
				
				Iterator<LayoutItem> temp = childViews.iterator();
				
				while (temp.hasNext())
				{
					LayoutItem i = temp.next();
					
					//保留与当前项不同的非空项
					if (i != null && !i.equals(item))
					{
						continue;
					}
					
					temp.remove();
				}
				
				childViews.add(item);
			}
		}
	}
	
	protected boolean hasViewModelFlag(int flag)
	{
		return viewModel.hasFlag(flag);
	}
	
	/**
	 * Recomputes the cached preferred sizes. Before layout is done, alignment 0 takes the largest
	 * minimum and content widths over the rows (tables from their strategy, objects from their
	 * width, hidden rows skipped); other alignments start from the RowList width. Floating items
	 * can widen the width. The larger value becomes cachedWidth and the minimum cachedHeight, so
	 * 40 and 90 give 90 and 40. Flags 20 and 19 mark changes and are returned.
	 */
	protected boolean updateLayoutState(Document2 doc)
	{
		float cacheWidth = 0f;
		float cacheHeight;
		boolean layoutDone = isLayoutDone();

        if (!layoutDone)
        {
            RowList row = this.getCellInset();
            int rTemp = row.size();
            float heightTemp;
            
            if (alignmentType == 0)
            {
                cacheWidth = 0F;
                heightTemp = 0F;
                
            	for(int i = 0; i < rTemp; i++)
            	{
                	LayoutView rowView = row.getRow(i);
                	
                	if(rowView.isHidden()){
                		continue;
                	}
                	int type = rowView.getType();
                	float currentWidth;
                	float currentHeight;
                	if(type == 4)
                	{
                		FlowTableStrategy strategy = ((FTView)rowView).getStrategy();
                		currentWidth = strategy.computeTableWidth(0);
                		currentHeight = strategy.computeTableWidth(1);
                	}
                	else if(type != 24 && type != 25)
                	{
                		currentWidth = row.getRowSpacing(i);
                		currentHeight = row.getRowHeight(i);
                	}
                	else //嵌入对象
                	{
                		currentWidth = rowView.getLayoutSpan((byte) 0);
                		currentHeight = currentWidth;
                	}
                	cacheWidth = Math.max(currentWidth, cacheWidth);
                	heightTemp = Math.max(currentHeight, heightTemp);
            	}
            }
            else 
            {
            	cacheWidth = row.getWidth();
            	heightTemp = cacheWidth;
            	
            	for(int i = 0; i < rTemp; i++)
            	{
                	LayoutView rowView = row.getRow(i);
                	int type = rowView.getType();
                	
                	if(!rowView.isHidden() && type == 4)
                	{
                		FlowTableStrategy strategy = ((FTView)rowView).getStrategy();
	                	cacheWidth = Math.max(strategy.computeTableWidth(0), cacheWidth);
	                	heightTemp = Math.max(strategy.computeTableWidth(1), heightTemp);
                	}
            	}
            }
            
            if (!isLayoutEmpty())
            {
                List itemList = collectItems((List) null);
                ViewBounds bounds = CellMetrics.unionListBoundsAdjusted(itemList,false,false,0.0F);

                if (bounds != null)
                {
                    cacheWidth = Math.max(bounds.getWidth(), cacheWidth);
                }
            }
            
            //比较高度和宽度
            if (heightTemp < cacheWidth)
            {
                cacheHeight = cacheWidth;
            }
            else
            {
                cacheHeight = cacheWidth;
                cacheWidth = heightTemp;
            }
        }
        else 
        {
            viewModel.getLayoutModel().clearLayout();
            cacheHeight = 0f;
        }

		setLockFlag(!layoutDone && cachedWidth != cacheWidth);
		
		setPaddedFlag(!layoutDone && cacheHeight != cachedHeight);
		
        setCachedHeight(cacheHeight);
		
		setCachedWidth(cacheWidth);
       
		boolean updated = isFlag19() || isFlag20();
		
		return updated;
	}

	/**
	 * 获得单元格上边框所占宽度(竖排时返回0)
	 * @return 上边框所占宽度
     */
	@Override
	public float getBorderTop()
	{
		if (isVertical())
		{
			return 0F;
		}
		// Inverted layout returns the padding unchanged. Otherwise half of border 0 is taken off
		// and the result floored at 0: padding 3 with border 2 gives 2.
		BorderStyle style = getCellStyle();
		float result = style.getTopPadding();
		if(layoutStrategy.isInverted())
		{
			return result;
		}
		
		//减去二分之一的边框宽度
		result -=  getBorderSize((byte) 0) / 2F;

		return result < 0F ? 0F : result;
	}

	/**
	 * Width of the cell view: 12 for a merged cell, the column sum less the gap when inverted, and
	 * otherwise the column sum plus half of border 0 and of border 1 for bits 4 and 8.
	 */
	public float getBorderOffset(byte borderType)
	{
		if(type == 36)
		{
			return 12F;
		}
		
		if(layoutStrategy.isInverted())
		{
			return baseWidth - layoutStrategy.getGap();
		}
		
		float x = baseWidth;
		
		return ((borderType & 4) > 0 ? getBorderSize((byte) 0) / 2F : 0F) + 0F
				+ ((borderType & 8) > 0 ? getBorderSize((byte) 1) / 2F : 0F) + x;
	}

	/**
	 * Height relative to this part's row, from the first part of the run: its content height, or
	 * lastHeight when verticalFlag is false, plus its row's side span, less this row's side span
	 * and the strategy's height between the two rows.
	 */
	protected float computeHeight(boolean verticalFlag)
	{
		FollowView followView = this.getFirstFollow();
        FlowTableStrategy strategy = layoutStrategy;
		float h = strategy.heightBetween(followView.getParent(), this.getParentFrag().getPreView());
		float result = (verticalFlag ? followView.getContentHeight(): ((TableCellView2)followView).getContentWidth2()) + ((RowView) followView.getParent()).getSideSpanValue((byte) 1) - this.getParentFrag().getSideSpanValue((byte) 1) - h;
		return result;
	}

	public void setWidth2(float h)
	{
		baseWidth = h;
	}

	/**
	 * For a fragment with later parts, computes how far this part's text reaches past the cell
	 * start and adds it to the anchors of later parts of kind 33 or 34. A last child ending at
	 * 180, in a cell starting at 100 whose next part sits at 50, adds 30. Without a usable last
	 * child, the change in the root's page height is used.
	 */
	public void updateOffsets(Document2 doc)
	{
		if (firstFollow != null)
		{
			if(this.isFrag())
			{
				int pageHeight = 0;
				
				LayoutView view = this.getLastChild();
				
				if (view != null && view.getElement() != null
						&& (view.getNextFrag() == null || view.getNextFrag().getElement() != null))
				{
					long newOffset = ((view.getNextFrag() !=null)? view.getNextFrag().getStartOffset(doc) : view.getEndOffset(doc))- this.getElemStart(doc)- firstFollow.getOffset();
					pageHeight = (int)newOffset;
					CellView preCell = this.getPrevCell();
					((TableCellView2)preCell).updatePageHeight();
				}
				else
				{
					TableCellView2 cell = (TableCellView2) this.getPrevCell();
					int before = cell.getPageHeight();
					cell.updatePageHeight();
					pageHeight = cell.getPageHeight() - before;
				}
				
				FollowView followView = firstFollow;

				while (followView != null)
				{
					int type = followView.getType1();
					
					if (type == 33  || type == 34)
					{
						TableCellView2 cell = (TableCellView2) followView;

						cell.addCursorOffset(pageHeight);
					}

					followView = followView.getNextFollow();
				}
			}
		}
	}

	/**
	 * Merges items into childViews, removing entries equal to each one before appending it.
	 */
	public void addTransforms(List items)
	{
		if(childViews == null){
			childViews = new ArrayList<LayoutItem>();
		}
		Iterator tempItems = items.iterator();
		while(tempItems.hasNext())
		{
			LayoutItem item = (LayoutItem) tempItems.next();
			
			Iterator temp = childViews.iterator();
			
			while (temp.hasNext())
			{
				 Object i = temp.next();
				
				if (item.equals(i))
				{
					temp.remove();
				}
			}
			childViews.add(item);
		}
	}

	protected boolean isFlagSet(int flag)
	{
		return (flags >>> flag & 1) == 1;
	}

	@Override
	public void clear()
	{
		if (isLayoutValid())
		{
			setLayoutValid(false);
		}
	}

	@Override
	public void close()
	{
		dispose();
	}

	/**
	 * Whether pos falls inside the cell's range: strictly inside, at the start when atStart is
	 * false, or at the end when it is true. With a range of 10 to 20, pos 10 counts only when
	 * atStart is false. Kinds 32 and 34 hold no text. A fragment narrows the test to its own
	 * offsets, and in a nested table a row holding a table decides by the owner table.
	 */
	@Override
	public boolean containPosition(long pos, boolean atStart)
	{
		if (viewModel == null)
		{
			return false;
		}

		if (this.type == 32 || this.type == 34)
		{
			return false;
		}
		
		long start = this.getElemStart(null);

		long end = this.getElemEnd(null);

		if (!(start < pos && pos < end || start == pos && !atStart || pos == end && atStart))
		{
			return false;
		}

		if(isFrag()){
	        if(layoutStrategy.isNested()){//cell为嵌套表格时 // choice: the cell table's isNested read from its FlowTableStrategy
	        	RowList list = this.getCellInset();
	        	int row = list.indexAt(atStart ? pos - 1L : pos, this.getTableContext().getModelDocument());
	        	if(row != -1)
	        	{
		        	LayoutView view = list.getRow(row);
		        	if(view != null && view.getType() == 4)
		        	{
		        		boolean isEqual = layoutStrategy.findCellInRange(pos, atStart) == layoutStrategy.getOwnerTableView((FollowView) getTableView());
			        	return isEqual;
		        	}
	        	}
	        }

			start = this.getStartOffset(null);

			end = this.getEndOffset(null);

			return start < pos && pos < end || start == pos && !atStart || pos == end && atStart;
		}
		
		return true;
	}

	/**
	 * Point test against the cell widened by its insets and, vertically, by the row's insets; a
	 * vertical cell never contains a point.
	 */
	@Override
	public boolean contains(float x, float y)
	{
		if (isVertical())
		{
			return false;
		}

		if (this.x - getLeftInset() <= x &&  x <= this.x + this.width + getRightInset() && 
				this.y - getTopInset() - getParentFrag().getTopInset()<= y && y <= this.y + this.height + getBottomInset() + getParentFrag().getBottomInset())
		{
			return true;
		}

		return false;
	}

	@Override
	public boolean contains(LayoutView view)
	{
		LayoutView child = null;
		
		if (view == null)
		{
			return false;
		}
		
		child = this.getChildView();
		
		while (child != null)
		{
			if (child == view)
			{
				return true;
			}
			
			child = child.getNextView();
		}

		return false;
	}

	/**
	 * 获得单元格下边框所占宽度(竖排时返回0)
	 * @return 下边框所占宽度
	 */
	@Override
	public float getBorderBottom()
	{//过滤vertical的情况
		if(isVertical())
		{
			return 0F;
		}
		BorderStyle result = getCellStyle();

		return result.getBottomPadding();
	}

	public void setBorderFlags(byte tableAtom)
	{
		borderFlags = tableAtom;
	}

	protected void setCachedHeight(float value)
	{
		// Stores at least 1.337, so a zero or negative measure becomes 1.337.
		cachedHeight = value < 1.337F ? 1.337F : value;
	}
	
	public void addCursorOffset(int value)
	{
		if (anchor != null)
		{
			anchor.index += value;
		}
	}

	/**
	 * Lays the floating items out through FloatLayout unless the root is of type 68, then pushes
	 * them to the inset node when paintMode is true.
	 */
	public void flushTransforms(boolean paintMode)
	{
		if (childViews == null || childViews.size() <= 0)
		{
			return;
		}

		if (this.getRoot().getType() != 68)
		{
			//对游离的对象进行统一布局
			Document2 doc = this.getDocument();

			FloatLayout.layoutObjectsAll(doc, this, null, 0L, 0L, childViews, false);
		}
		
		if (!paintMode)
		{
			return;
		}
		
		pushLayoutItems();
	}

	/**
	 * Closes the next part and unlinks it.
	 */
	@Override
	public void deleteNextFrag()
	{
        FollowView firstFollow = this.firstFollow;
		if (firstFollow == null)
		{
			return;
		}
		else
		{
			firstFollow.close();

			this.firstFollow = null;
		}
	}

	/**
	 * Releases the rows, closes every later part that shows the same model, clears the items and
	 * borders, and drops the model, the strategy and the chain links. paint then returns at once,
	 * since the strategy is null.
	 */
	@Override
	public synchronized void dispose() 
	{	
		if(layoutTable != null)
		{
			if (layoutTable.size() > 0)
			{
				layoutTable.releaseRows();
			}
			else
			{
				layoutTable.clear();
			}
			if(extraCache != null)
			{
			    extraCache.release();
			}
			FollowView follow = firstFollow;
			FollowView temp = null;
			while(follow != null && follow.getViewModel() == viewModel)
			{
				temp = follow.getNextFollow();
				follow.close();
				follow = temp;
			}
			layoutTable = null;
		}
		
		if (childViews != null)
		{
			childViews.clear();
			childViews = null;
		}
		
		super.dispose();

		layoutStrategy = null;
		
		viewModel = null;
		
		releaseBorders(borderArray);
		
		resetState();
		
		nextCell = null;
		
		mergedCell = null;
		
		preFollow = null;
		
		firstFollow = null;
		
		extraCache = null;
		
		borderState = 0;
		
		cachedState = null;
		
		anchor = null;
	}

	@Override
	public float getBorderLeft()
	{//过滤vertical的情况
		if(isVertical()){
			return 0F;
		}
		BorderStyle result = getCellStyle();

		return result.getLeftPadding();
	}

	/**
	 * Width of the union of the floating items, or 0 without items or after layout is done.
	 */
	public float getTextWidth(boolean p)
	{
		if (isLayoutEmpty()==false && !isLayoutDone())
		{
			float width = 0F;
			List items = collectItems((List) null);
			ViewBounds bounds = CellMetrics.unionListBoundsAdjusted(items, true, p, 0F);
			width = bounds != null ? bounds.getWidth() : 0F;
			return width;
		}
		else
		{
			return 0F;
		}
		
	}

	protected void setCachedWidth(float value)
	{
		cachedWidth = value < 1.337F ? 1.337F : value;
	}

	/**
	 * Side 1 asks isAtRowStart; other sides ask isLastSegment.
	 */
	public boolean isSideSet(byte side)
	{
		return side == 1 ? isAtRowStart(): isLastSegment();
	}

	/**
	 * 获得单元格右边框所占宽度(竖排时返回0)
	 */
	@Override
	public float getBorderRight()
	{//过滤vertical的情况
		if(isVertical())
		{
			return 0F;
		}
		BorderStyle result = getCellStyle();

		float cellRight = result.getRightPadding();
		if(layoutStrategy.isInverted())
		{
			return cellRight;
		}
		
		//减去二分之一的边框宽度
		cellRight -= getBorderSize((byte) 1) / 2F;

		return cellRight < 0F ? 0F : cellRight;
	}

	/**
	 * Text width of the root part, floored at 0; 0 after layout is done or without a root.
	 */
	protected float getSpacing(boolean top)
	{
		float width = 0F;
		
		boolean fag = this.isLayoutDone();
		
		if (fag)
		{
			return 0F;
		}

		LayoutView cell = this.getPrevCell();

		if (cell == null)
		{
			return 0F;
		}

		float temp = ((TableCellView2) cell).getTextWidth(top);

		width = temp > 0F ? temp : 0F;

		cell.getNextFrag();

		return width;
	}

	/**
	 * Moves content for horizontal alignment: the spare width beside contentWidth, halved for
	 * alignment 1, combined with the text offset. With a content width of 100, contentWidth 60 and
	 * centring, the spare is 20. With alignmentType 0 and a text offset of 5, the shift is -(20 -
	 * 5) = -15; shiftChildren subtracts it, moving the views 15 forward.
	 */
	protected void adjustAlignment(float contentWidth)
	{
		BorderStyle borderStyle = getCellStyle();
		
		int style = borderStyle.getAlignment();
		
		if (shouldDrawBorder(style))
		{
			float textOffset = getTextOffset();

			float adjustment = getContentWidth() - contentWidth;

			if(style == 1)
			{
				adjustment /= 2F;
			}

			if(alignmentType == 1)
			{
				adjustment += textOffset;
			}
			else if (alignmentType == 0)
			{
				adjustment = -(adjustment - textOffset);
			}

			if (adjustment != 0F)
			{
				shiftChildren(adjustment, false);
			}
		}
	}

	/**
	 * Side 1: no row above (always false for kind 32). Side 2: no row below this part's row for
	 * kind 32, else below the last part's row. Other sides give false.
	 */
	public boolean hasNoSibling(byte side)
	{
		LayoutView view = null;

		if (side == 1)
		{
			view = this.getParentFrag();

			return type != 32 && (view == null || view.getPreView() == null);
		}
		else if (side == 2)
		{
			view = this.getParentFrag();
			
			if (type == 32)
			{
				return view == null || view.getNextView() == null;
			}
			else
			{
				FollowView followView = this.getLastFollow();
				
				return followView == null || followView.getParent() == null || followView.getParent().getNextView() == null;
			}
		}

		return false;
	}
    private float fixedHeight = -1;

    /**
     * Writes lastHeight, the value that getContentWidth2 returns.
     */
    public void setPrefWidth(float width) {
        this.lastHeight = width;
    }

    protected void setBorderDirty(boolean value) {
        setFlag(2, value);
    }

    @Override
    public boolean isSelected() {
        return preFollow == null;
    }

    @Override
    public float getAlignment(int axis) {
        return 1.0f;
    }

    @Override
    public Recyclable getBorder() {
        return border;
    }

    /**
     * Border thickness per edge; 0 without a box. In inverted layout, edges 0 and 1 read the left
     * and top widths, falling back to 0.33 when zero, and edges 2 and 3 read the right and bottom.
     * Otherwise edges 0 and 1 use the widths chosen against the neighbours with the same fallback,
     * edge 2 raises a right width below 0.5 to 0.5, and edge 3 uses getAdjustedBorderSize.
     */
    @Override
    public float getBorderSize(byte edge) {
        if (this.border == null) {
            return 0.0f;
        }
        float size = 0.33f;
        BorderBox borderBox = (BorderBox)((Object)this.border);
        if (this.layoutStrategy.isInverted()) {
            switch (edge) {
                case 0: {
                    size = borderBox.getLeftWidth();
                    if (size == 0.0f) {
                        size = 0.33f;
                        break;
                    }
                    return size;
                }
                case 1: {
                    size = borderBox.getTopWidth();
                    if (size == 0.0f) {
                        size = 0.33f;
                        break;
                    }
                    return size;
                }
                case 2: {
                    size = borderBox.getRightWidth();
                    break;
                }
                case 3: {
                    size = borderBox.getBottomWidth();
                    break;
                }
                default: {
                    size = 0.0f;
                }
            }
            return size;
        }
        switch (edge) {
            case 0: {
                size = this.leadingSpace;
                if (size == 0.0f) {
                    size = 0.33f;
                    break;
                }
                return size;
            }
            case 1: {
                size = this.bottomBorder;
                if (size == 0.0f) {
                    size = 0.33f;
                    break;
                }
                return size;
            }
            case 2: {
                size = borderBox.getRightWidth();
                if (!(size == 0.0f || size >= 0.5f)) {
                    size = 0.5f;
                }
                return size;
            }
            case 3: {
                size = this.getAdjustedBorderSize();
                break;
            }
            default: {
                size = 0.0f;
            }
        }
        return size;
    }

    /**
     * Adds half the bottom border of the row that holds the last part of the run, which is this
     * part's row when this part is the last.
     */
    @Override
    public float getBottomInset() {
        if (this.isVertical()) {
            return 0.0f;
        }
        Object row = this.isLastSegment() ? (Object)this.getParentFrag() : (Object)this.getLastFollow().getParent();
        return super.getBottomInset() + ((RowView)row).getHalfBottomBorder();
    }

    @Override
    public BoundsProvider getBounds() {
        return new ViewBounds(this.getX(), this.getY(), this.getWidth(), this.getHeight());
    }

    /**
     * Rows in the RowList, plus the cache sizes of nested tables when flag 22 reports one.
     */
    @Override
    public int getCacheSize() {
        int count = 0;
        if (this.layoutTable != null) {
            count = this.layoutTable.size();
            if (this.isFlag22()) {
                int i = 0;
                int n2 = this.layoutTable.size();
                while (i < n2) {
                    LayoutView lv = this.layoutTable.getRow(i);
                    if (lv != null && lv.getType() == 4) {
                        FollowView nextView = (FollowView)lv;
                        count += nextView.getCacheSize();
                    }
                    ++i;
                }
            }
        }
        return count;
    }

    @Override
    public int getChildCount() {
        return this.getCellInset().size();
    }

    @Override
    public float getContentHeight() {
        return this.contentHeight;
    }

    @Override
    public long getElemEnd(Document2 document) {
        return this.viewModel == null ? -1 : this.viewModel.getEndOffset();
    }

    @Override
    public long getElemStart(Document2 document) {
        return this.viewModel == null ? -1 : this.viewModel.getStartOffset();
    }

    @Override
    public Paragraph getElement() {
        return null;
    }

    /**
     * End offset of this part. A kind-32 part ends where its previous part ends. A part with later
     * parts ends at the offset of the first later part not of kind 32, made absolute with the cell
     * start. Otherwise it is the cell's end.
     */
    @Override
    public long getEndOffset(Document2 document) {
        long offset;
        if (this.type == 32) {
            offset = this.preFollow == null ? this.getElemEnd(document) : this.preFollow.getEndOffset(document);
        } else if (this.firstFollow != null) {
            FollowView next = this.firstFollow;
            // skip follows of type 32, the first other one gives the offset
            while (next != null && next.getType1() == 32) {
                next = next.getNextFollow();
            }
            offset = next == null ? -1 : next.getOffset();
            if (offset == -1) {
                offset = this.getElemEnd(document);
            } else {
                offset += this.getElemStart(document);
            }
        } else {
            offset = this.getElemEnd(document);
        }
        return offset;
    }

    @Override
    public float getLayoutLocation(byte axis) {
        float loc;
        if (this.isVertical()) {
            loc = 0.0f;
        } else {
            loc = axis == 1 ? this.getY() - this.getTopInset() : this.getX() - this.getLeftInset();
        }
        return loc;
    }

    @Override
    public float getLayoutSpan(byte axis) {
        float span;
        if (this.isVertical()) {
            span = 0.0f;
        } else {
            span = axis == 1 ? this.getHeight() + this.getTopInset() + this.getBottomInset() : this.getWidth() + this.getLeftInset() + this.getRightInset();
        }
        return span;
    }

    @Override
    public FollowView getNextFollow() {
        return this.firstFollow;
    }

    @Override
    public LayoutView getNextFrag() {
        return this.firstFollow;
    }

    /**
     * Routes caret moves by axis. Moves 0, 2 and 4 use findNextVisualPosition in cell directions 2
     * and 3 and findVisualPosition otherwise; moves 1 and 3 do the reverse. Other moves give -1.
     */
    @Override
    public long getNextVisualPosition(long start, boolean isForward, boolean[] isLeading, byte direction, float distance, float lineWidth, boolean checkBounds, boolean useExactBounds) {
        switch (direction) {
            case 0:
            case 2:
            case 4: {
                if (this.direction == 2 || this.direction == 3) {
                    return this.findNextVisualPosition(start, isForward, isLeading, direction, distance, lineWidth, checkBounds, useExactBounds);
                }
                return this.findVisualPosition(start, isForward, isLeading, direction, distance, lineWidth, checkBounds, useExactBounds);
            }
            case 1: 
            case 3: {
                if (this.direction == 2 || this.direction == 3) {
                    return this.findVisualPosition(start, isForward, isLeading, direction, distance, lineWidth, checkBounds, useExactBounds);
                }
                return this.findNextVisualPosition(start, isForward, isLeading, direction, distance, lineWidth, checkBounds, useExactBounds);
            }
        }
        return -1;
    }

    @Override
    public int getOffset() {
        return this.anchor != null ? this.anchor.index : 0;
    }

    @Override
    public LayoutView getParent() {
        return this.getParentFrag();
    }

    @Override
    public long getPosStepCoord(long position, boolean moveForward, boolean isRight, boolean[] positionBias, boolean constraint) {
        return super.getPosStepCoord(position, moveForward, isRight, positionBias, constraint);
    }

    @Override
    public long getPosStepOffset(long offset, boolean marker, boolean document, boolean[] lineBias, boolean relative) {
        return super.getPosStepOffset(offset, marker, document, lineBias, relative);
    }

    @Override
    public FollowView getPreFollow() {
        return this.preFollow;
    }

    /**
     * Start offset of this part. A kind-32 part starts where its previous part ends, a first part
     * of kind 34 at the cell's end, and other parts at the cell start plus the anchor's offset.
     */
    @Override
    public long getStartOffset(Document2 document) {
        long offset;
        if (this.type == 32) {
            offset = this.preFollow != null ? this.preFollow.getEndOffset(document) : this.getElemEnd(document);
        } else if (this.type == 34 && this.preFollow == null) {
            offset = this.getElemEnd(document);
        } else {
            offset = this.getElemStart(document) + this.getOffset();
        }
        return offset;
    }

    @Override
    public LayoutStrategy getStrategy() {
        return this.getTableContext();
    }

    @Override
    public TableView getTableView() {
        return this.getParentView();
    }

    @Override
    public float getTopInset() {
        return this.isVertical() ? 0.0f : super.getTopInset() + this.getParentFrag().getHalfTopBorder();
    }

    @Override
    public int getType() {
        return 29;
    }

    @Override
    public int getType1() {
        return this.type;
    }

    @Override
    public ViewBounds getViewBounds(ViewBounds bounds) {
        bounds.setBounds(this.getX(), this.getY(), this.getWidth(), this.getHeight());
        return bounds;
    }

    @Override
    public TableElement getViewModel() {
        return this.viewModel;
    }

    protected void setCachedHeight2(float height) {
        this.accumulatedHeight = height;
    }

    protected void setHeightDirty(boolean value) {
        this.setFlag(3, value);
    }

    @Override
    public boolean isMerged() {
        return this.type == 36;
    }

    /**
     * The RowList of the root part, which the later parts use as well.
     */
    @Override
    public RowList getCellInset() {
        return this.preFollow == null ? this.layoutTable : this.getPrevCell().getCellInset();
    }

    protected void setCollapsed(boolean value) {
        this.setFlag(12, value);
    }

    /**
     * True when position lies within the leading border and padding. Non-inverted, border 2 and
     * indent 3 without bit 4 give max(3 - 1, 0) + 1 = 3, so 2.5 lies inside. A padding of at most
     * 0.34 counts as none.
     */
    public boolean isInLeadingBorder(float position) {
        boolean inLeadingBorder = false;
        if (position < 0.0f) {
            return false;
        }
        if (this.layoutStrategy != null) {
            float borderThickness = this.getBorderSize((byte)0);
            float innerContentEdge = this.getCellStyle().getLeftIndent();
            float borderPadding;
            if (this.layoutStrategy.isInverted()) {
                borderPadding = borderThickness + this.layoutStrategy.getCellSpacing() / 2.0f + innerContentEdge + ((this.borderFlags & 4) > 0 ? this.layoutStrategy.getCellSpacing() / 2.0f : 0.0f);
            } else {
                float leadingOffset = borderThickness / 2.0f;
                borderPadding = Math.max(innerContentEdge - leadingOffset, 0.0f) + ((this.borderFlags & 4) > 0 ? borderThickness : leadingOffset);
            }
            if (borderPadding <= 0.34f) {
                return false;
            }
            if (position <= borderPadding) {
                inLeadingBorder = true;
            }
        }
        return inLeadingBorder;
    }

    @Override
    public void invalidateTree(boolean layoutPending) {
        this.invalid = layoutPending;
        FollowView parentFrag = this.getParentFrag();
        if (parentFrag != null) {
            parentFrag.invalidateTree(layoutPending);
        }
    }

    /**
     * Invalidates for layout. With target, the parts are marked invalid (holding) or as needing
     * layout; without it, they are marked dirty and as needing layout. Fragments and continued
     * parts mark every part from the root, and each marked part's row is invalidated.
     */
    @Override
    public void invalidateTree(boolean target, boolean holding) {
        boolean isValFrag = this.isFrag() || this.isContinued();
        if (target) {
            TableCellView2 tv;
            if (isValFrag) {
                tv = this.layoutStrategy == null ? this : (TableCellView2)this.layoutStrategy.getRootFollow((FollowView)((Object)this));
                for (TableCellView2 tmp = tv; tmp != null; tmp = (TableCellView2)tmp.getNextFollow()) {
                    if (holding) {
                        tmp.setInvalidate(true);
                    } else {
                        tmp.setIsNeedLay(true);
                    }
                    FollowView frag = tmp.getParentFrag();
                    if (frag == null) continue;
                    frag.invalidateTree(false, true);
                }
            } else {
                FollowView frag;
                if (holding) {
                    this.setInvalidate(true);
                } else {
                    this.setIsNeedLay(true);
                }
                if ((frag = this.getParentFrag()) == null) {
                    return;
                }
                frag.invalidateTree(false, true);
            }
        } else if (isValFrag) {
            TableCellView2 tv = this.layoutStrategy == null ? this : (TableCellView2)this.layoutStrategy.getRootFollow((FollowView)((Object)this));
            for (TableCellView2 tmp = tv; tmp != null; tmp = (TableCellView2)tmp.getNextFollow()) {
                tmp.setDirty(true);
                tmp.setIsNeedLay(true);
                FollowView frag = tmp.getParentFrag();
                if (frag == null) continue;
                frag.invalidateTree(false, true);
            }
        } else {
            FollowView frag;
            this.setDirty(true);
            this.setIsNeedLay(true);
            if ((frag = this.getParentFrag()) == null) {
                return;
            }
            frag.invalidateTree(false, true);
        }
    }

    @Override
    public void invalidateTree(boolean layoutPending, boolean forceValidate, boolean preserveState) {
        this.invalid = layoutPending;
        if (preserveState) {
            this.setIsNeedLay(true);
        }
        FollowView parentFrag = this.getParentFrag();
        if (parentFrag != null) {
            parentFrag.invalidateTree(layoutPending, forceValidate, preserveState);
        }
    }

    @Override
    public boolean isFrag() {
        return this.testFlag(14);
    }

    @Override
    public boolean isHidden() {
        // Hidden when flag 13 of flags2 is set, or when the part is of kind 32, 33 or 34.
        if (testFlag(13) || (this.type == 32 || this.type == 34) || this.type == 33) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isInPaintArea(float x, float y, float areaLeft, float areaTop) {
        return true;
    }

    @Override
    public boolean isInvalide0() {
        // True while a layout pass is pending or flag 10 is set.
        return this.invalid || this.isFlag10();
    }

    /** The cell's layout is valid while no layout pass is pending (see invalid). */
    public boolean isLayoutValid() {
        return !this.invalid;
    }

    public void setLayoutValid(boolean valid) {
        this.invalid = !valid;
    }

    @Override
    public RowView getRowView() {
        return this.getParentFrag();
    }

    protected void setBorderSpace(float value) {
        this.borderSpace = value;
    }

    protected void setNeedsPaint(boolean value) {
        this.setFlag(7, value);
    }

    @Override
    public CellView getPrevCell() {
        return (TableCellView2)this.layoutStrategy.getRootFollow((FollowView)((Object)this));
    }

    protected void setNeedsLayout(boolean value) {
        this.setFlag(8, value);
    }

    @Override
    public BorderStyle getCellStyle() {
        ElementContainer container = this.viewModel;
        if (!container.isNotEmpty()) {
            container = container.getOwner();
        }
        return container.getHandler().getBorder();
    }

    protected void setWidthDirty(boolean value) {
        this.setFlag(9, value);
    }

    protected void setDirty(boolean value) {
        this.setFlag(0, value);
    }

    @Override
    public boolean isVertical() {
        // With no strategy, or while its layout is pending, the cell counts as vertical, which
        // makes its spans, insets and border sizes 0.
        return this.layoutStrategy == null || this.layoutStrategy.isLayoutPending();
    }

    /**
     * Maps an offset to view bounds through the row that holds it. At the cell end, or after the
     * start with bias, the offset before it is looked up. An offset before the row moves to the
     * row's start; one past it moves to the next row's start. The result is shifted by this cell's
     * position; otherwise the base class answers.
     */
    @Override
    public ViewBounds modelToView(long offset, boolean bias, ViewBounds target) {
        if (this.layoutStrategy == null) {
            return target;
        }
        Document2 doc = this.layoutStrategy.getCurrentDocument();
        if (doc != null) {
            long lookup = bias && offset > this.getElemStart(null) || offset == this.getElemEnd(null) ? offset - 1 : offset;
            RowList layout = this.getCellInset();
            if (layout != null) {
                LayoutView view = layout.findRowAt(lookup, doc);
                if (view != null) {
                    if (view.getType() != 4 || !view.containPosition(offset, bias)) {
                        long cellStart = view.getStartOffset(doc);
                        if (offset < cellStart) {
                            offset = cellStart;
                            bias = false;
                        } else {
                            long cellEnd = view.getEndOffset(doc);
                            if (offset > cellEnd || offset == cellEnd && !bias) {
                                view = view.getNextView();
                                if (view == null) {
                                    return target;
                                }
                                offset = view.getStartOffset(doc);
                                bias = false;
                            }
                        }
                    }
                    if (view != null && view.getParent() == this) {
                        ViewBounds vb = view.modelToView(offset, bias, target);
                        if (vb == null) {
                            return target;
                        }
                        vb.x += this.x;
                        vb.y += this.y;
                        return vb;
                    }
                }
            }
        }
        return super.modelToView(offset, bias, target);
    }

    protected void setInsetFlag(boolean value) {
        this.setFlag(1, value);
    }

    @Override
    public boolean isFlagSetNine() {
        return this.testFlag(16);
    }

    @Override
    public byte getVerticalAlign() {
        return this.borderState;
    }

    protected void setPaintDirty(boolean value) {
        this.setFlag(6, value);
    }

    @Override
    public float getTopSpacing() {
        if (this.isVertical()) {
            return 0.0f;
        }
        float result = this.bottomInset; // choice: piece 11's innerTop pairs with border 1 (bit 8), the inset setupInsets writes as bottomInset
        if (!this.layoutStrategy.isInverted()) {
            float f2 = 0.0f;
            if ((this.borderFlags & 8) > 0) {
                f2 = this.getBorderSize((byte)1) / 2.0f;
            }
            result += f2;
        }
        return result;
    }

    protected void setLayoutDirty(boolean value) {
        this.setFlag(4, value);
    }

    /**
     * Paints the cell. Kind 32 draws only its borders, and flag 11 defers painting. Otherwise the
     * alignment flag is refreshed and the border rectangle computed; merged cells turn it into a
     * strip, others paint the fill when shading is shown. The canvas is clipped to it (for print
     * the clip reaches up to 0, and a missing top line widens it by one pixel), children are
     * painted unless dirty, and borders are drawn except for kind 36.
     */
    @Override
    public synchronized void paint(Canvas canvas, FontGraphics fontGraphics, PaintContext paintContext, float x, float y, float zoom) {
        float originX;
        float clipLeft;
        if (this.layoutStrategy == null || this.layoutStrategy.isLayoutPending()) {
            return;
        }
        if (this.getRoot() == null) {
            return;
        }
        if (this.type == 32) {
            fontGraphics.getCanvas().save();
            com.android.a.a.ae clipRect = fontGraphics.getClipBounds();
            originX = x + this.getX();
            clipLeft = y + this.getY();
            if (this.border != null) {
                this.paintCellBorders(fontGraphics, originX, clipLeft, this.getWidth(), this.getHeight(), zoom, clipRect);
            }
            fontGraphics.getCanvas().restore();
            return;
        }
        if (this.testFlag(11)) {
            return;
        }
        this.updateAlignment();
        fontGraphics.getCanvas().save();
        ag clipShape = fontGraphics.getClipBounds();
        boolean isInHeaderRow = this.type == 36;
        com.android.a.a.g color = fontGraphics.getColor();
        originX = x + this.getX();
        clipLeft = y + this.getY();
        com.android.a.a.ae rect = new com.android.a.a.ae(clipShape.getBounds());
        float rowShiftOffset = this.getHeightAbove(zoom); // choice: the height passed to computeBorderRect, as TableCellView.paint does
        ViewBounds TableCellViewContentBounds = this.computeBorderRect(originX, clipLeft, this.width, rowShiftOffset, zoom);

        if (isInHeaderRow) {
            this.paintHeaderFill(zoom, originX, TableCellViewContentBounds);
        } else if (fontGraphics.isPaintShading()) {
            this.paintContent(canvas, fontGraphics, originX, clipLeft, this.getWidth(), rowShiftOffset, zoom);
        }
        if (fontGraphics.isPrintTable()) {
            float extraBottom = (int)TableCellViewContentBounds.y;
            TableCellViewContentBounds.y = 0.0f;
            TableCellViewContentBounds.height += extraBottom;
        } else if (!fontGraphics.isShowDashedFrame() && this.border != null && ((BorderBox)((Object)this.border)).getTopLine() == null) {
            TableCellViewContentBounds.y -= 1.0f;
            TableCellViewContentBounds.height += 1.0f;
        }
        fontGraphics.clipRect((int)TableCellViewContentBounds.x, (int)TableCellViewContentBounds.y, (int)TableCellViewContentBounds.width, (int)TableCellViewContentBounds.height);
        TableCellViewContentBounds.recycle();
        if (!this.dirty) {
            this.paintChildViews(canvas, fontGraphics, paintContext, zoom, originX, clipLeft, rect);
        }
        fontGraphics.getCanvas().restore();
        if (!isInHeaderRow) {
            fontGraphics.canvas_Save();
            this.paintCellBorders(fontGraphics, originX, clipLeft, this.getWidth(), this.getHeight(), zoom, clipShape);
            fontGraphics.canvas_Restore();
        }
        fontGraphics.setColor(color);
    }

    /**
     * The kind-36 step of paint: the clip of such a cell is a strip 12 units wide at its left
     * edge, widened by a pixel where the row's gaps are small so its top border line is not cut.
     */
    // choice: the first-commit twin CellProxyView.paint takes the same step at the same place
    // (computeBorderRect, then type 36 adjusts the bounds, else paintContent when shading; then
    // the print/dashed-frame clip), with mapScale, the cell's x and the bounds as here.
    private void paintHeaderFill(float zoom, float originX, ViewBounds bounds) {
        bounds.x = originX * zoom;
        bounds.width = 12 * zoom;
        RowView rowView = this.getParentFrag();
        if (rowView != null) {
            if (rowView.getTopGap() <= 1) {
                bounds.y = (int) bounds.y - 1;
            }
            if (rowView.getRowTop() <= 1) {
                bounds.height = (int) bounds.height + 2;
            }
        }
    }

    /**
     * Despite its name, returns innerTop plus half of border 0 when bit 4 is set in
     * non-inverted layout.
     */
    @Override
    public float getBottomSpacing() {
        if (this.isVertical()) {
            return 0.0f;
        }
        float result = this.innerTop;
        if (!this.layoutStrategy.isInverted()) {
            float f2 = 0.0f;
            if ((this.borderFlags & 4) > 0) {
                f2 = this.getBorderSize((byte)0) / 2.0f;
            }
            result += f2;
        }
        return result;
    }

    void setSplitFlag(boolean value) {
        this.setFlag(18, value);
    }

    @Override
    public float getRightSpacing() {
        return this.baseHeight;
    }

    void setLockFlag(boolean value) {
        this.setFlag(20, value);
    }

    @Override
    public float getBottomInset2() {
        return this.bottomSpacing;
    }

    void setPaddedFlag(boolean value) {
        this.setFlag(19, value);
    }

    @Override
    public void setBorder(Recyclable border) {
        this.border = border;
    }

    @Override
    public void setHidden(boolean hidden) {
        this.setFlag(13, hidden);
    }

    @Override
    public void setInvalidate(boolean justified, boolean inLine) {
        if (inLine && this.viewModel != null && this.viewModel.hasNestedTables()) {
            LayoutView view = this.getChildView();
            while (view != null) {
                if (view.getType() == 4) {
                    ((FollowView) view).setInvalidate(true, true);
                }
                view = view.getNextView();
            }
        }
        this.setInvalidate(justified);
    }

    @Override
    public void setIsNeedLay(boolean marked) {
        this.setFlag(10, marked);
    }

    @Override
    public void setLagPaint(boolean paint) {
        this.setFlag(11, paint);
    }

    @Override
    public void setNextFollow(FollowView view) {
        this.firstFollow = view;
    }

    void setAutoWidthFlag(boolean value) {
        this.setFlag(24, value);
    }

    @Override
    public boolean isCollapsedRow() {
        return false;
    }

    public byte getAlignmentType() {
        return this.alignmentType;
    }

    protected void setHeightFlag(boolean value) {
        this.setFlag(25, value);
    }

    protected void setWidthFlag(boolean value) {
        this.setFlag(27, value);
    }

    /**
     * Kind 32 maps through its earlier parts and kind 34 through a neighbour; other cells try the
     * floating items before the child views.
     */
    @Override
    public long viewToModel(float x, float y, boolean[] needExpand, boolean bias) {
        if (this.type == 32) {
            return this.mapPointToModel(x, y, needExpand, bias);
        }
        if (this.type == 34) {
            return this.findAdjacentModelOffset(x, y, needExpand, bias);
        }
        long model = this.hitTestOffset(x, y, needExpand, bias);
        if (model >= 0) {
            return model;
        }
        return this.findModelOffset(x, y, needExpand, bias);
    }

    /**
     * Sums the child counts of the child views, with nested tables reporting their own counts.
     */
    public int countChildCells() {
        int count = 0;
        LayoutView view = this.getChildView();
        while (view != null) {
            count = view.getType() == 4 ? (count += ((FTView) view).getChildCount()) : (count += view.getChildCount());
            view = view.getNextView();
        }
        return count;
    }

    /**
     * Bottom border thickness. A non-zero width below 0.5 becomes 0.5. In the table's last row, a
     * bottom line with more than one dash uses its scaled length, at least 1.
     */
    protected float getAdjustedBorderSize() {
        float size = 0.0f;
        if (this.border == null) {
            return size;
        }
        BorderBox borderBox = (BorderBox)((Object)this.border);
        size = borderBox.getBottomWidth();
        if (size < 1.0f && size != 0.0f && size < 0.5f) {
            size = 0.5f;
        }
        // the last row of the table uses at least 1.0 for a multi-line bottom border
        if (this.layoutStrategy != null && this.layoutStrategy.getLastRow() == this.getParentFrag()) {
            BorderLine bottomLine = borderBox.getBottomLine();
            if (bottomLine != null && bottomLine.getDashCount() > 1) {
                size = bottomLine.scaledLength(1.0f);
                if (size < 1.0f) {
                    size = 1.0f;
                }
            }
        }
        return size;
    }

    /**
     * When the column sum differs from baseWidth, it is stored with flag 24 set and the view width
     * is updated: a kind-32 part copies its owner's width, a merged cell takes 12, and other cells
     * take getBorderOffset with their border bits.
     */
    protected void updateCellWidth() {
        float itemWidth = this.getWidthSum();
        float paddingLeft = this.getLeftPadding();
        if (itemWidth == paddingLeft) {
            return;
        }
        this.setAutoWidthFlag(true);
        this.setWidth2(itemWidth);
        itemWidth = 0.0f;
        if (this.type == 32) {
            CellView cellView = this.getOwnerCell();
            if (cellView != null) {
                itemWidth = cellView.getWidth();
            }
        } else {
            itemWidth = this.isMerged() ? 12.0f : this.getBorderOffset(this.getStyleFlags());
        }
        this.setWidth(itemWidth);
    }

    /**
     * Stores the height the row layout gave this cell (borderSpace, beside the lastHeight and
     * accumulatedHeight that the row layout sets with it).
     */
    public void setRowHeight(float height) {
        this.setBorderSpace(height);
    }

    public void setContentHeight(float height) {
        this.contentHeight = height;
    }

    /** Set when the cell's rows or children changed and its layout must be rebuilt from the start. */
    private transient boolean structureDirty;

    /** How many grid rows the cell covers; 1 for a cell of one row. */
    public int getRowSpan() {
        // Rows 3 to 5 give a span of 3.
        CellRange range = viewModel.getRange();
        return range.getEndRow() - range.getStartRow() + 1;
    }

    /** A later part of a cell split across pages (see FlowTableStrategy.isContinued). */
    public boolean isContinued() {
        return layoutStrategy.isContinued(this);
    }

    public boolean isStructureDirty() {
        return structureDirty;
    }

    public void setStructureDirty(boolean dirty) {
        this.structureDirty = dirty;
    }

    /** Whether the cell is the first of its row: no cell view comes before it. */
    public boolean isFirstCell() {
        return getPreView() == null;
    }

    /** The attributes (fill, borders, alignment) of the cell this view shows. */
    public emo.table.model.CellAttrModel getCellFormat() {
        return viewModel.getHandler();
    }

    /** Whether the table that holds this cell is painted highlighted (see FTView.isHighlightModel). */
    public boolean isHighlightModel() {
        FTView table = layoutStrategy != null ? layoutStrategy.getMasterView() : null;
        return table != null && table.isHighlightModel();
    }

    /**
     * The cell's cached location; TableRowLayout.tryMergeParaRow sets it to -1 when it gives the
     * cell the paragraph of the row it continues. Only set, kept as set.
     */
    private float cachedLocation;

    protected void setCachedLocation(float location) {
        this.cachedLocation = location;
    }

    /**
     * Whether the cell (the owner cell of a merged range) has a width set on its model;
     * TableCharInput takes the width of such a cell and marks a cell without one -1.
     */
    public boolean hasFixedWidth() {
        return viewModel != null && getCellProperties().hasWidth();
    }
}
