package emo.table.view;

import emo.api.table.model.CellElement;
import emo.api.table.model.CellModel;
import emo.api.table.model.CellStyle;
import app.table.view.node.CellView;
import app.table.view.node.FollowView;
import emo.model.table.RowInfo;
import emo.api.text.model.TextDocument;
import emo.api.text.model.TextElement;
import emo.fc.convert.Bounds;
import emo.api.text.view.FloatItem;
import emo.i.i.layout.LayoutInfo;
import emo.i.i.layout.LayoutView;
import emo.commonkit.border.Border;
import emo.commonkit.border.BorderBox;
import emo.commonkit.border.BorderLine;
import emo.interfacekit.table.ViewTable;
import emo.simpletext.layout.BaseElement;
import emo.simpletext.layout.CharAttributes;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.ParagraphAttributes;
import emo.wp.layout.FloatLayout;
import emo.wp.layout.NodeFactory;
import emo.wp.model.AttributeStyleManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class TableCellView2 extends BaseElement implements CellView {
	protected int type = 35;

	float minSpan = 0.0F;
	private float baseSpan = -1.0F;
	private float altSpan = -1.0F;

	protected float baseHeight;
	protected float baseWidth;
	protected float contentHeight;
	protected FollowView firstFollow;
	protected List<FloatItem> childViews;
	protected CellModel viewModel;
	protected ViewTable layoutTable;
	protected float innerTop;
	protected float bottomInset;
	protected float bottomSpacing;
	protected FlowTableStrategy layoutStrategy;
	protected FollowView preFollow;
	byte borderFlags;
	float leadingSpace;
	float bottomBorder;

	protected BorderLine[] borders;

	static class CellState{
		int index;
		LayoutView view;
		int count;

		void reset(){
			this.index = 0;
			this.view = null;
			this.count = 0;
		}
	}
	private static class SpanState{
		int count;
		float leadingSpan = 0.0F;
		float height = 0.0F;

		void reset(){
			this.count = 0;

			this.leadingSpan = 0;
			this.height = 0;

		}
	}

	/**
	 * 返回该对象投影到参数方向上的跨度
	 */
	public float computeSpan(float spanOffset, byte axis ){
		// Layout is refreshed before any field is read, so the spans below reflect the current
		// content rather than a previous pass.
		refreshLayout();
		boolean done = isLayoutDone();
		boolean useMin = true;
		float value = 0;
		float min;

		if( axis == 0){
			CellStyle style = getCellStyle();
			float span;
			// A split cell and a percent-sized cell both take the raw span without the minSpan
			// floor; only a fixed-size cell with a nonzero minSpan is clamped up here.
			if( style.isSplit() ){
				span = altSpan;
				useMin = false;
			}else if( !style.isPercentSpan() && minSpan != 0 ){
				span = altSpan;
			}else{
				span = baseSpan;
				useMin = false;
			}

			// Once layout is done, the chosen span is replaced by a constant, so the result
			// depends only on the insets, the offset and the minimum.
			if( done )
				span = 1.337f;

			float top = innerTop;
			if( useMin ){
				value = Math.max( span + top + bottomInset + spanOffset, minSpan);
			}else{
				value = span + (top + bottomInset + spanOffset);
			}

			// Percent-sized cells and cells still in layout return before the final minimum check,
			// so they can come out smaller than minSpan.
			if( !isLayoutDone() || style.isPercentSpan() )
				return value;
			min = minSpan;
		}else if( axis == 1 ){
			// The vertical axis always starts from baseSpan, whatever the cell style.
			value = baseSpan + (innerTop + bottomInset + spanOffset);

			if( !isLayoutDone() || getCellStyle().isPercentSpan() ){
				return value;
			}
			min = minSpan;
		}else{
			return value;
		}

		// This final clamp is reached only for a finished, non-percent cell.
		if( value < min )
			value = min;
		return value;
	}


	protected float computeMinSpan( float width, float height ){
		// A cell that follows a previous fragment has no minimum of its own.
		if( preFollow != null)
			return 0;
		CellStyle style = getCellStyle();
		float minSpanWeb =  minSpan;
		// A percent minimum is a percentage of the width; for example minSpan 50 with width 200
		// gives 100. With a width of zero or less, the fraction itself is used (0.5 in that
		// example).
		if( style.isPercentSpan()){
			minSpanWeb /= 100f;
			float value = width;
			if( value >0)
				minSpanWeb *= value;
		}
		return minSpanWeb + height;
	}


	protected float getEdgeOffset(LayoutView view , float spanOffset, short axis ){
		// The edge is measured in strategy coordinates, which is why the strategy's left edge is
		// subtracted.
		float edge= getX()+view.getX()-layoutStrategy.leftEdge;
		if(axis==0 ){
			// The offset is added only at the start of a chain: on axis 0 when there is no
			// previous view, otherwise when there is no following cell.
			if( getPreView() == null )
				edge += spanOffset;
		}else{
			if( this.getTableCell2()== null)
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
		// Starts at Integer.MAX_VALUE so that the first real edge always wins the minimum.
		float edge = 0x7FFFFFFF;

		if( tView1 != null){
			TableCellView2 next = direction==0 ? tView1.getTableCell2() : (TableCellView2) tView1.getPreView();
			edge = Math.min( next != null ?
					next.getEdgeOffset( tView1.getParentFrag(), push2, direction ) :
					tView1.computeOffset( tView1.getParentFrag(), push2, direction ), 0x7FFFFFFF );
		}else{
			if(rView2 != null){
				TableCellView2 r = (direction==0? (TableCellView2) rView2.getChildView() : rView2.getLastCell() );
				float o = r.getEdgeOffset(rView2, push2,direction );
				// A row edge replaces the current value only when it is above min, and it replaces
				// it outright instead of taking the minimum, so a later row can raise the result.
				if(o > min) edge= o;
			}
		}

		if( tView3 != null){
			TableCellView2 next = direction==0 ? tView3.getTableCell2() : (TableCellView2) tView3.getPreView();
			// The second side is combined with Math.min, so the narrower of the two gaps is
			// returned.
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
		// An empty layout reports 0 instead of the 1-unit height that non-empty content gets.
		if( isLayoutEmpty() ) return 0;

		float size=  border? TableViewFactory.getSpacing((LayoutView) this).size : 0;

		List<FloatItem> items = collectItems(null);
		Bounds bounds = CellMetrics.measure(items, true, b, size);
		float h =0;
		if( bounds != null)
			h = bounds .getY() - measureOffset( (byte) 0) + bounds .getHeight();
		// One unit is always added, so any measured content is at least 1 high even when the
		// bounds are null.
		return h+1;
	}


	int getChildIndexAt(float x, float y, RowView rview) {
		short dir= rview.getDirection();

		float edge = getEdgeOffset(rview, y, dir );
		// -1 means the point lies before the cell's leading edge.
		if (x < edge) return -1;

		float offset= computeOffset(rview, y, dir );
		// 0x40000000 means the point lies past the trailing edge of the cell.
		if (x >= offset) return 0x40000000;

		int index = getStartColumn6();
		int columnSpan = getColumnSpan();
		if(columnSpan==1)  return index;
		// The last column covered by a spanning cell; for example start 3 with span 2 gives end 4.
		int end = columnSpan + index - 1;

		float o = x-edge;

		// In direction 0 columns are scanned left to right; otherwise from the last column back,
		// to match right-to-left order.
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
		// If no column matched, the point belongs to the last spanned column.
		return end;
	}


	@Override
	public long findNextVisualPosition(long pos, boolean forward, boolean[] b,
                                       byte direction, float tx, float ty, boolean end,
                                       boolean multi ){

		LayoutView view;
		// A negative position means there is no caret yet, so the target point is moved into
		// cell-local coordinates and resolved by hit testing.
		if( pos < 0 ){
			short dir = this.getDirection();
			if(direction == 3 && dir ==0 || direction == 1 && dir ==1){
				tx -= this.getX();
				ty -= this.getY();
			}else if( direction == 3 && dir ==1|| direction == 1&& dir==0 ){
				// When entry direction and flow oppose, x is set to the far side of the cell, one
				// unit inside its width.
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
				// Combinations that are not handled leave the position unchanged.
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
			if( this.flowMode==0 || this.flowMode == 1  ){
				p = view.getNextVisualPosition(pos, forward,b,direction,
						view.getX(), ty - originY, end, multi );
			}else if( this.flowMode == 2 ){
				p = view.getNextVisualPosition( pos, forward, b, direction,
						tx - originX, view.getY(), end, multi );
			}

			if( p>= 0)
				break;

			// When a child cannot move further, -1 is passed on to step to the previous child and
			// -2 to step to the next, depending on direction and flow mode.
			int index = -2;
			if( direction == 3 || direction == 0 ){
				if(this.flowMode== 0 || this.flowMode == 2)
					index= -1;
			}else{
				if(this.flowMode != 0 && this.flowMode != 2)
					index= -1;
			}
			p = index;
			view =  p == -1 ? view .getPreView(): view.getNextView();

			// Running out of children returns the sentinel so that the caller moves to the
			// neighbouring cell.
			if ( view ==null )
				return p;

			pos = p;
		}

		return p;
	}


	public long collectPositions(TextDocument doc, long start, long end,
                                 List<LayoutInfo> list) {

		List<FloatItem> items = childViews;
		// With no floating items there is nothing to remove, and 0 is returned.
		if( items != null && items.size() >0 )
			return FloatLayout.removeAffectedItems(doc, this, start, end, childViews, list);

		return 0;
	}


	public FollowView createChildren(CellElement element){
		ArrayList<TextElement> paras = viewModel.getParagraphs();
		int index = paras.size();

		// The table is sized from the paragraph count, including null entries, which are skipped
		// below.
		layoutTable = new ViewTable(index);

		TextElement elem;
		TextDocument document = element.getDocument();
		layoutTable.setMode(-1);
		layoutTable.setStyle(-1) ;

		this.setSpanLocked(false);
		LayoutView view;
		AttributeStyleManager asm = (AttributeStyleManager) document.getAttributeStyleManager();
		for (int i = 0; i< paras.size(); i++) {
			elem = paras.get(i);
			if (elem == null)
				continue;

			view= createCellView(asm, elem, document);
			// A type 4 child locks the cell span. The lock is cleared first, so it reflects only
			// the current children.
			if ( view.getType() == 4)
				this.setSpanLocked(true);
			view.setInvalidate(true);
			this.appendChild(view);
			layoutTable.appendRow(view);
		}

		// The counter is increased by the full paragraph count, skipped nulls included.
		layoutStrategy.getCounter().count += index;
		return null;
	}


	protected FollowView linkFollowing( RowView rowView, LayoutView startView, boolean flag) {

		boolean linked = viewModel.isLinked();
		TableCellView2 linkCellView;

		// The transient types 33 and 34 are reset to the linked (32) or unlinked (35) base type
		// before the link is re-established.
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
				// In flag mode the matching cell must also be in the same group; otherwise the
				// cell is marked 34 as unlinked.
				if( linkCellView == null ||  linkCellView.getCellInfo().getGroupId() != this .getCellInfo().getGroupId() )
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
		this.attachFollowCell(linkCellView);
		// This cell always becomes the end of its follow chain.
		this.setNextFollow(null);
		return linkCellView;
	}

	Bounds computeBorderRect(float x, float y, float width, float height,
                                  float scale) {

		// The bounds come from a factory instance, and every path overwrites all four values.
		Bounds bounds = NodeFactory.getInstance();

		if (getParentFrag() == null) {
			bounds.setBounds(x, y, width, height);
			return bounds;
		}

		Border border = this.border;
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
			// With no top border, the rectangle grows by about two thirds of a unit upward so that
			// neighbouring borders still cover the gap.
			if (topWidth == 0) {
				y -= 0.6666768F;
				height += 0.6666768F;
			}
			float innerHeight = bottomWidth == 0 ? height + 0.6666768F : height;

			float scaledLeft = leftWidth * scale;
			// A border is given at least one device pixel, so a hairline still insets the
			// rectangle.
			gx = x * scale + (int) (scaledLeft < 1 ? 1 : scaledLeft);
			float scaledTop = topWidth * scale;
			gy = y * scale + (int) (scaledTop < 1 ? 1 : scaledTop);

			float be = (bottom == null ? 0 : bottom.getScaledWidth(scale) / scale) * -1;
			gh = (y + innerHeight + be) * scale - gy;
			if (be == 0)
				gh -= 1;

			float ri = (right == null ? 0 : right.getScaledWidth(scale) / scale) * -1;
			gw = (x + width + ri) * scale - gx;
			if (ri == 0)
				gw -= 1;
		} else {
			float bottomBorder = this.bottomBorder;
			// The stored border overrides values replace the widths read from the border box.
			if (bottomBorder != rightWidth)
				rightWidth = bottomBorder;

			float leadingSpace = this.leadingSpace;
			if (leadingSpace != leftWidth)
				leftWidth = leadingSpace;

			// Bit 4 of borderFlags marks an owned left border and bit 8 an owned right border. A
			// shared border is only half inside this cell.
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
			// Only a cell with no sibling below removes its bottom border; one with no bottom
			// border instead gives up one device pixel.
			gh = (int) ((y + height - (noSibling ? bottomWidth == 0 ? 1f / scale : getBorderSize((byte) 3) : 0)) * scale) - gy;
		}

		bounds.setBounds(gx, gy, gw, gh);
		return bounds;
	}

	public Bounds layoutCell( TextDocument docModel, LayoutContext context, ParagraphAttributes paraAttr, CharAttributes charAttrs, Vector fv, Vector fv2, long startOffset, long endOffset, short direction, int level, float scale, LayoutView pview, boolean parent, float followHeight){
		Bounds b= new Bounds();
		// Layout runs against the selected cell or its previous cell, and that direction is used.
		CellView cell = this.isSelected()? this : this.getPrevCell();
		layoutChild(docModel, context, paraAttr, charAttrs, fv, fv2, startOffset, endOffset, cell.getDirection(), level, scale, b, pview, parent, followHeight  );

		updateOffsets(docModel);
		cell.invalidateTree(false, false, true);
		return b;
	}


	public Bounds  layoutChain( TextDocument docModel, LayoutContext context, ParagraphAttributes paraAttr, CharAttributes charAttrs, Vector fv, Vector fv2, long startOffset, long endOffset, short direction, int level, float scale, boolean breakPage, boolean layoutAll){
		Bounds viewBounds = new Bounds();
		TableCellView2 cell= (TableCellView2) (this.isSelected()? this : this.getPrevCell());
		direction = cell.getDirection();
		// The flow direction is saved and then restored at the end, because paraAttr is shared
		// with the caller.
		int ab = paraAttr.flowDirection;
		if( layoutStrategy.root.flowMode == 14 ){
			paraAttr.flowDirection= 0;
		}else{
			int mixed = cell.getFlowDirection();
			// In mixed flow a zero cell direction keeps the paragraph's own direction.
			if( !layoutStrategy.isMixedFlow() || mixed != 0)
				paraAttr.flowDirection = mixed;
		}
		
		// Flag 15 is cleared here, and the child layout may set it again to request a re-parent
		// below.
		this.setFlag(15, false);
		LayoutView nb = findBreakFollow();

		float padding = 0;
		LayoutView view=null;
		if( nb != null){
			view= nb.getChildView();
			if( view != null){
				// The first child of the follow cell supplies the padding and is then replaced, so
				// relinking keeps only the children after it.
				padding = view.getLayoutSpan( (byte) 1 );
				view= view.getNextView();
			}
		}

		relayoutFrames(docModel);
		LayoutView newView = layoutChildren( docModel, context, paraAttr, charAttrs, fv, fv2, startOffset, endOffset, direction, level, scale, viewBounds, breakPage  );


		updateOffsets( docModel );
		if( layoutAll ){
			cell.invalidateTree(false, false, true);
		}else{
			cell.setInvalidate(false);
		}
		
		if( newView != null && nb != null && nb.getRoot() != null && newView.getRoot() != null  && nb !=null ){
			// The new view becomes the first child of the follow cell, ahead of the remaining
			// children.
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


	@Override
	public Bounds getContentBounds(Bounds bounds, float leading) {
		if( bounds == null )
			bounds = new Bounds();

		// Vertical cells return the given bounds without changing them.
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
			// An owned left border is fully inside the cell, while a shared one counts for half.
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


	public Bounds getCellBounds(Bounds bounds, RowInfo rowView){
		boolean isrtl = layoutStrategy.isRtl();
		if( bounds == null )
			bounds = new Bounds();

		float offset = 0;

		switch(type){
        case 36:
			if( isrtl ){
				offset = baseHeight;
			}else{
				float h = rowView.getTopInset();
				// A top inset below 1 is ignored, and the offset then stays 0.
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
			bounds.height = this.contentBottom - baseHeight - bottomSpacing;
			float topLeading;
			if( isrtl ){
				topLeading = this.innerTop;
				w -= layoutStrategy.getGap();
			}else{
				float half = (this.borderFlags & 4) > 0 ? this.getBorderSize((byte) 0)/2f : 0;
				topLeading = this.innerTop + half;
				// Only a cell with no sibling below loses its bottom border height.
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

	@Override
	public FloatItem findItemByObject( Object obj) {
		if( this.childViews != null){
			for(FloatItem item : this.childViews ){
				if( item.getObject()== obj )
					return item;
			}
		}

		return null;
	}

	@Override
	public LayoutView findChildAtPosition( long pos, boolean adjust){
		CellModel model = this.viewModel;
		LayoutView child= null;

		if( model != null && model.getAttributes().hasNestedTable() ){
			LayoutView view = this.getChildView();
			while( view != null ){
				if( !view.containPosition(pos, adjust) ){
					view = view.getNextView();
					continue;
				}
				// Only a nested table child (type 4) is returned; any other matching child gives
				// null.
				if( view.getType() != 4 )
					return child;
				break;
			}
			return view;
		}
		return child;
	}

	@Override
	public ViewTable getTableCell() {
		return this.layoutTable;
	}

	protected TableCellView2  findNeighbor( RowView row, float x, float y, TableCellView2 c )	{
		return row.findCellAt(  x, y, c );
	}

	@Override
	public List collectItems(List items) {
		if( childViews !=null ){
			if( items  == null ){
				items = new ArrayList<>();
			}
			for( FloatItem item: childViews ){
				// Items in row 49 are included only when this cell owns them.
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
}
