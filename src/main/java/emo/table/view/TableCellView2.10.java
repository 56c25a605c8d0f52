package emo.table.view;

import app.table.model.BorderStyle;
import app.table.model.ElementContainer;
import emo.formula.engine.CellContext;
import app.table.view.node.CellView;
import app.table.view.node.FollowView;
import emo.doc.model.Document2;
import emo.i.i.layout.LayoutItem;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.ViewBounds;
import emo.commonkit.border.BorderBox;
import emo.interfacekit.table.RowList;
import emo.interfacekit.table.TableUtils2;
import emo.simpletext.model.TextModel;
import emo.simpletext.layout.BaseElement;
import emo.simpletext.layout.CharAttributes;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.ParagraphAttributes;
import emo.simpletext.layout.TextLayoutUtil;
import emo.wp.model.AttributeStyleManager;
import emo.wp.layout.DirectionUtil;
import emo.wp.layout.FloatLayout;
import emo.wp.layout.ParaView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class TableCellView2 extends BaseElement implements CellView
{
	/**
	 * 持有单元格的所有载体
	 */
	protected FollowView firstFollow;
	
	protected ElementContainer viewModel;
	
	/**
	 * 单元格已布局完的行列表
	 */
	protected RowList layoutTable;
	
	/**
	 * 单元格的某个视图画布宽度
	 */
	protected float baseWidth;
	
	/**
	 * 单元格的某个视图画布高度
	 */
	protected float baseHeight;
	
	/**
	 * 单元格起始的X轴方向边界偏移值
	 */
	protected float innerTop;
	
	/**
	 * 单元格末端的X轴方向边界偏移值
	 */
	protected float bottomInset;
	
	/**
	 * 单元格布局中游离的布局项列表
	 */
	protected List<LayoutItem> childViews;
	
	/**
	 * 单元格布局策略器
	 */
	protected FlowTableStrategy layoutStrategy;

    //默认单元格布局
	protected int type = 35;
	
	private int flags;
	
	private int flags2;
	
	private byte alignmentType;
	
	private transient boolean dirty;
	
	private int paintMode;

	/**
	 * 当前单元格的边框盒子列表
	 */
	protected BorderBox[] borderArray;

	/**
	 * 用于存储布局时累计的内容偏移和段落数量的缓存数据对象
	  */
	private static class SpanState
	{
		int count;

		float leadingSpan = 0F;
		
		float height = 0F;

		void reset()
		{
			count = 0;

			leadingSpan = 0F;
			
			height = 0F;
		}
	}

	SpanState cachedState;

	/**
	 * 存储偏移位置、视图以及数量的状态对象
	 */
	static class CellState
	{
		int index;
		
		LayoutView view;
		
		int count;

		void reset()
		{
			index = 0;
			
			view = null;
			
			count = 0;
		}
	}

	CellState anchor;
	
	/**
	 * 单元格边框标志
	 */
	byte borderFlags;
	
	TableCellView2 mergedCell;
	
	TableCellView2 nextCell;

	protected FollowView preFollow;
	
	float minSpan = 0F;
	
	byte borderState = 0;

	private float cachedWidth = -1F;
	
	private float cachedHeight = -1F;

	/**
	 * 计算单元格内容区域的边界
	 */
	public ViewBounds computeContentBounds(ViewBounds bounds, CellContext context)
	{
		// Content bounds depend on the cell type. Type 36 gets a fixed 12-unit width at left 1.2.
		// Type 37 takes the full view width from 0. All other types use baseWidth minus innerTop
		// and bottomInset. A caller-supplied bounds object is reused and overwritten.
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
				bounds.left = 0F;
			}
			else
			{
				float left = innerTop;

				// For example, with baseWidth 100, innerTop 5 and bottomInset 5, contentWidth is
				// 90. When the layout is inverted the strategy gap is subtracted as well, and the
				// left edge is not shifted by half the border.
				float contentWidth = baseWidth - left - bottomInset;

				if (inverted)
				{
					contentWidth -= layoutStrategy.getGap();
				}
				else
				{
					float borderHalf = 0F;

					// Bit 4 of borderFlags shifts the left edge by half the width of border 0, so
					// content starts inside the stroke's centre line.
					if ((borderFlags & 4) > 0)
					{
						borderHalf = getBorderSize((byte) 0) / 2F;
					}

					left += borderHalf;
				}

				bounds.width = contentWidth;
				height = baseHeight;
				bounds.left = left;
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

				// A line height below 1 is ignored and the height stays 0.
				if (!(lineHeight < 1F))
				{
					height = lineHeight;
				}
			}

			bounds.width = 12F;
			bounds.left = 1.2F;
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
	 * This shifts the cell's children vertically for the alignment given by the cell style. Style
	 * 1 uses half the spare height, and other drawn styles use all of it. A negative spare height
	 * is clamped to 0 before the first child's current Y offset is subtracted.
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
				// Leading wrap paragraphs are skipped, so the reference Y comes from the first
				// non-wrap view.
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

					if (verticalFlag && (indentBounds = CellInsets.getBounds(this)) != null)
					{
						indent = indentBounds.height;
					}

					List items = collectItems((List) null);

					ViewBounds bounds = CellMetrics.findBounds(items, true, true, indent);

					// The smallest Y among collected floating items wins, so a float placed above
					// the first paragraph sets the reference.
					firstFragY = bounds != null ? Math.min(bounds.getY(), firstFragY) : firstFragY;
				}

				firstFragY -= leftEdge;
			}

			// For example, a span of 100 and an initial height of 60 give deltaY 40, or 20 for
			// style 1.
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

						// A missing transform is treated as a fresh one, so the shift is applied
						// from the new transform's values.
						if (transform == null)
						{
							transform = new com.android.a.a.d.n.a();
						}

						com.android.a.a.d.n dp = new com.android.a.a.d.n.a();

						dp.a(transform.a(), transform.b() + deltaY);

						// Row-49 items are moved directly, both transform and Y, without toggling
						// invalidation. Other items get their transform replaced between
						// setInvalidate(true) and setInvalidate(false).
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
	 * This lays out the paragraphs of this cell from paraView onward, up to endOff. It accumulates
	 * the span change in cachedState and shifts later paragraphs by the running height so they
	 * follow on. transItems is cleared and reused when given, and it collects floating items.
	 */
	protected void layoutRows(Document2 doc, LayoutContext context, ParagraphAttributes layoutAttr,
			CharAttributes charAttr, Vector transItems, Vector gapsItems, long paraOff, long offset, long startOff,
			long endOff, short viewAlignment, int checkPred, float width, ParaView paraView)
	{
        TableViewLayout strategy = (TableViewLayout) getTableContext().getLayout();

        strategy.setDocument(doc);

        strategy.setContext(context);

        strategy.setAttributes(layoutAttr);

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

		// Offsets in the range are removed before items are collected and laid out again, so stale
		// entries are not kept.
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

		RowList rowList = this.getRowList();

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
			applyRowStyle(doc, manager, curModel, context, charAttr, localView.getElement(), firstRow, tableOff);

			// Only the first iteration can be treated as the first row.
			firstRow = firstRow ? false : firstRow;

			// Paragraph pagination attributes are cleared because they do not apply inside a cell.
			// breakBefore survives only when the context asks to keep it.
			if (!context.keepBreakBefore)
			{
				charAttr.breakBefore = false;
			}

			charAttr.keepNext = false;

			charAttr.widowControl = false;

			charAttr.keepLines = false;

			charAttr.lineNumbers = false;

			// This is the negated span before layout, so adding the new span later yields the size
			// change. For example, -20 plus 30 gives a growth of 10.
			float height = -localView.getLayoutSpan((byte) 0);
			
			ParaView curView = (ParaView) localView;
			
			int rowIndex = rowList.indexOfRow(curView.getStartOffset(doc), doc);
			
			float tableHeight = -rowList.getRowSpacing(rowIndex);

			byte align = charAttr.alignment;

			// Alignment is zeroed for the child's layout and restored after each iteration.
			charAttr.alignment = 0;

			boolean graphic;
			
			// Type 4 views are nested tables. Their height change is measured on span 1, and a
			// wrapped one marks its parent table dirty with bit 12 when that height changes.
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

				DirectionUtil.layoutItemCore(doc, context, layoutAttr, charAttr, curView, items, gapsItems, height1, width1, height2, width2, tableOff, changeFlag, checkPredVal);

				// The height is restored after the core layout, which may have changed it.
				curView.setHeight(starY);

				graphic = false;

				changed = true;
			}
			
			float span = curView.getLayoutSpan((byte) 0);

			// Graphic views do not alter the row list. For text, tableHeight is the negated old
			// row spacing, so rowDelta is the new span minus the old one.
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
			
			// Wrap views add to leadingSpan but not to cachedState.height, which drives the shift
			// of later paragraphs.
			if (!wrap)
			{
				float height1 = cachedState.height;

				//wrap对象不参与内容偏移的累加
				cachedState.height = height1 + deltaHeight;
			}

			charAttr.alignment = align;
			
			long span1 = localView.getEndOffset(doc);
			
			localView = localView.getNextView();
			
			// Iteration stops once a paragraph ends past endOff, or exactly at endOff for a
			// single-character range. Otherwise the next non-wrap paragraph is moved by the
			// accumulated height.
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

		// If the cell width was updated and text changed, the cell is marked for relayout and the
		// collected items are dropped. If it was not updated, a nonzero style alignment shifts
		// every non-wrap paragraph by the text offset.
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
		// Only row-49 items are kept. Any existing equal or null entry is removed first, so each
		// item appears once, at the end.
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
	 * This recomputes the cached content extents from the visible rows. With alignmentType 0 it
	 * takes the maxima per row. Otherwise it starts from the row list width and lets nested tables
	 * widen it. Floating item bounds can widen the result further.
	 */
	protected boolean updateLayoutState(Document2 doc)
	{
		float cacheWidth = 0f;
		float cacheHeight;
		boolean layoutDone = isLayoutDone();

        if (!layoutDone)
        {
            RowList row = this.getRowList();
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
                ViewBounds bounds = CellMetrics.findBounds(itemList,false,false,0.0F);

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

		// The lock and padded flags are raised only when the new values differ from the previous
		// cache. They are evaluated before the setters overwrite the cache.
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
		
		// For example, a baseWidth of 100 with both bits 4 and 8 set and 2-unit borders gives 102.
		return ((borderType & 4) > 0 ? getBorderSize((byte) 0) / 2F : 0F) + 0F
				+ ((borderType & 8) > 0 ? getBorderSize((byte) 1) / 2F : 0F) + x;
	}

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
					// The new offset is measured from the element start minus the first follow's
					// offset. It runs to the next fragment's start when there is one, otherwise to
					// the last child's end.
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
					
					// Only follows of type 33 or 34 get the offset added to their anchor index.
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
				
				// Equal entries are removed before the add, so an item occurs once and moves to
				// the end.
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
		if (layoutValid)
		{
			setLayoutValid(false);
		}
	}

	@Override
	public void close()
	{
		dispose();
	}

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

		// A position is inside when it is strictly between start and end. It also counts at start
		// when atStart is false, and at end when atStart is true.
		if (!(start < pos && pos < end || start == pos && !atStart || pos == end && atStart))
		{
			return false;
		}

		if(isFrag()){
	        if(viewModel.getTable().isNested()){//cell为嵌套表格时
	        	RowList list = this.getRowList();
	        	// In a nested table, a position at the start is looked up at pos - 1 so the row
	        	// before the boundary is used.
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

	@Override
	public boolean contains(float x, float y)
	{
		if (isVertical())
		{
			return false;
		}

		if (viewX - getLeftInset() <= x &&  x <= viewX + viewWidth + getRightInset() && 
				viewY - getTopInset() - getParentFrag().getTopInset()<= y && y <= viewY + viewHeight + getBottomInset() + getParentFrag().getBottomInset())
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
		// Both cached extents are floored at 1.337. An empty layout therefore never yields zero,
		// and the first comparison against the initial -1 always reports a change.
		cachedHeight = value < 1.337F ? 1.337F : value;
	}
	
	public void addCursorOffset(int value)
	{
		if (anchor != null)
		{
			anchor.index += value;
		}
	}

	public void flushTransforms(boolean paintMode)
	{
		if (childViews == null || childViews.size() <= 0)
		{
			return;
		}

		// Type-68 roots skip the float relayout but still push the items when in paint mode.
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
			// Only follows that share this view model are closed. The walk stops at the first
			// follow owned by another model.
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

	public float getTextWidth(boolean p)
	{
		// Width is reported only for a non-empty cell whose layout is not done. Otherwise it is 0.
		if (isLayoutEmpty()==false && !isLayoutDone())
		{
			float width = 0F;
			List items = collectItems((List) null);
			ViewBounds bounds = CellMetrics.findBounds(items, true, p, 0F);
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

			if(horizontalAlign == 1)
			{
				adjustment += textOffset;
			}
			else if (horizontalAlign == 0)
			{
				// For horizontalAlign 0, the adjustment is negated after subtracting the text
				// offset. For 1, the text offset is added. Other values keep the raw adjustment.
				adjustment = -(adjustment - textOffset);
			}

			if (adjustment != 0F)
			{
				shiftChildren(adjustment, false);
			}
		}
	}

	public boolean hasNoSibling(byte side)
	{
		LayoutView view = null;

		if (side == 1)
		{
			view = this.getParentFrag();

			// Type 32 cells never report having no sibling on side 1.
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
				// For side 2, non-32 cells look at the row after the last follow's parent. This
				// lets cells that span several rows check the true last row.
				FollowView followView = this.getLastFollow();
				
				return followView == null || followView.getParent() == null || followView.getParent().getNextView() == null;
			}
		}

		return false;
	}
}
