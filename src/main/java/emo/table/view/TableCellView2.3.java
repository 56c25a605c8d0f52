package emo.table.view;

import android.graphics.Canvas;

import com.android.a.a.aa;
import com.android.a.a.ae;
import com.java.awt.TexturePaint;

import app.table.model.BorderStyle;
import app.table.model.ElementContainer;
import app.table.model.TableModel;
import app.table.view.node.CellView;
import app.table.view.node.FollowView;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.i.i.layout.LayoutItem;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.PaintContext;
import emo.i.i.layout.ViewBounds;
import emo.commonkit.border.BorderBox;
import emo.commonkit.border.BorderLine;
import emo.commonkit.border.Recyclable;
import emo.commonkit.font.FontGraphics;
import app.doors.AttributeTable;
import emo.graphics.paint.BoundedPaint;
import emo.interfacekit.table.TableKit;
import emo.interfacekit.table.TableLoader;
import emo.simpletext.layout.BaseElement;
import emo.simpletext.layout.CharAttributes;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.ParagraphAttributes;
import emo.simpletext.layout.TextLayoutUtil;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.StyleSettings;
import emo.style.BorderSettings;
import emo.wp.layout.BoundsUtil;
import emo.wp.layout.NodeFactory;
import emo.wp.layout.ParaRelayout;
import emo.wp.layout.ParaView;
import emo.wp.layout.ViewUtil;
import emo.wp.model.AttributeStyleManager;
import java.util.List;
import java.util.Vector;

public class TableCellView2 extends BaseElement implements CellView   {
    protected int cellType = 35;
    protected List<LayoutItem> childViews;
    protected FollowView preFollow;
    protected ElementContainer viewModel;
    float extraOffset = 0.0F;
    byte layoutState;
    protected BookmarkState layoutStrategy;
    private int flags2;
    float leadingSpace;
    private float accumulatedHeight;
    float lastHeight;
    private int paintMode;
    protected float bottomInset;
    protected float topInset;
    protected float bottomSpacing;
    protected BorderBox[] borderArray;
    CellState anchor;
    protected BorderLine[] borders;

    private static class SpanState{
    	int count;
    	float leadingSpan = 0.0F;
    	float height = 0.0F;
    	void reset(){
    		count=0;
    		leadingSpan=0;
    		height=0;
    	}
    }

    static class CellState {
        int count;
        int index;
        LayoutView view;

        /**
         * Reset the status of the CellState
         */
        void reset(){
            index = 0;
            view = null;
            count = 0;
        }
    }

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
        // The block starts no earlier than this cell's own start offset, even when the requested
        // location lies before it.
        blockStart = blockStart > startLocation ? blockStart : startLocation;
        // When the end offset is not past the start, the end is mirrored around the start, so
        // start 10 and end 4 give 16; the block end is never before the start.
        long blockEnd = endLocation > startLocation ? endLocation : (startLocation - endLocation) + startLocation;
        byte oldType = 0;
        LayoutView view = getChildView(blockStart, false);
        LayoutView result = null;
        if (view != null) {
            // The paragraph's layout mode is overwritten only while this cell lays out and is
            // restored afterwards, so callers sharing paraAttr see their own value again.
            oldType = paraAttr.layoutMode;
            BorderStyle cellStyle = getCellStyle();
            if(cellStyle != null){
                // An unlocked table always lays out in mode 0; only a locked table takes the mode
                // from the cell style.
                paraAttr.layoutMode = TableKit.isTableLocked(this.getRoot())? cellStyle.getLayoutMode() : 0;
            }
            // the layout mode of the cell chooses how its rows are laid out
            switch (paraAttr.layoutMode) {
                case 1:
                case 3:
                case 5:
                    result = layoutVerticalRow(doc, layoutContext, paraAttr, charAttr,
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
            // Restored on every path that entered the branch; a new early return between here and
            // the override would leak the cell's mode into paraAttr.
            paraAttr.layoutMode = oldType;
        }
        // Null when there is no child view at the block start.
        return result;
    }

    private void init(ElementContainer model, int type, BookmarkState strategy) {
        this.viewModel = model;
        this.cellType = type;
        this.layoutStrategy = strategy;
        // A newly bound model always needs a layout pass before it can be painted or measured.
        this.needsLayout = true;
    }

    private LayoutView createParaView(AttributeStyleManager  manager, Paragraph para, Document2 doc){
        LayoutView view = null;
        // Special type 0 loads a nested table and wraps it in an FTView; any other type gets an
        // ordinary paragraph node.
        if(  manager.getParaSpecialType(para.getAttributes()) == 0  ){
            TableModel tableModel = TableLoader.loadTableFromElement(para, doc);
            view = newFTView(para, tableModel, false,  this  );
        }else {
            view = NodeFactory.createParaNode(manager, para, doc, false, false);
        }
        // Every created view is registered with the strategy, whichever kind it is.
        layoutStrategy.addView(view);
        return view;
    }

    private FTView newFTView(Paragraph para, TableModel tableModel , boolean b, TableCellView2 cellView){
        return new FTView(para, tableModel , b, cellView );
    }

    private void initBounds(float blankWidth, float blankHeight, ViewBounds dimension) {
        // For example a blank of width 3 and height 4 gives a scaled size of 12 and, before
        // scaling, a line height of 36.
        dimension.scaledSize = blankHeight * blankWidth;
        dimension.scaledLineHeight = blankWidth * 12.0F;
        if(layoutStrategy.isScaled()){
            dimension.scaledLineHeight = RowSearch.adjustLineHeight(this, dimension.scaledLineHeight);
        }
        ShapeGeometry line = getParentFrag();
        if (line != null) {
            if (line.getHorizontalScale() <= 1.0F) {
                // At a horizontal scale of 1 or less the left edge is truncated to an integer and
                // widened by one unit.
                dimension.leftEdge = (int) dimension.leftEdge - 1;
            }

            if (line.getVerticalScale() <= 1.0F) {
                // At a vertical scale of 1 or less the right edge is truncated and widened by two
                // units.
                dimension.rightEdge = (int) dimension.rightEdge + 2;
            }
        }
    }

    private void fillBackground(Canvas paper, FontGraphics g2d, int alpha, AttributeTable table, ae frame, float sx, aa pattern) {
        // The current paint is saved so the graphics state is unchanged after the fill.
        aa paint = g2d.getPaint();
        int mode = this.paintMode;
        // A negative mode or mode 2 fills with the pattern as given, without fitting it to the
        // frame.
        if (mode >= 0 && mode != 2) {
            if (pattern instanceof BoundedPaint) {
                ((BoundedPaint) pattern).setBounds(frame);
            } else if (pattern instanceof TexturePaint) {
                TexturePaint texturePaint = (TexturePaint) pattern;
                // A texture is rebuilt anchored to the frame rather than mutated, so the caller's
                // pattern object is left untouched.
                pattern = new TexturePaint(texturePaint.getImage(), frame);
            }
        }
        g2d.setPaint(pattern);
        g2d.fill(frame);
        g2d.setPaint(paint);
    }

    private void paintChildViews(Canvas paper, FontGraphics g2d, PaintContext pc, float scale, float tx, float ty, ae clip) {
        // The clip is turned into unscaled cell coordinates; with scale 2, tx 10 and clip x 40, cx
        // is (40 - 20) / 2 = 10.
        float cx = (clip.a - tx * scale) / scale;
        float cy = (clip.b - ty * scale) / scale;
        float cw = clip.c / scale;
        float ch = clip.d / scale;

        short direction = getDirection();
        LayoutView child = getChildView();
        // The caller's autofit-underline setting is saved and put back after the children paint.
        boolean isDelayed = g2d.isPaintAutofitToTextUnderLine();
        g2d.setPaintAutofitToTextUnderLine(isFlag25() && (isDelayed || ViewUtil.hasAutofitUnderline(this)));
        boolean autofit = isFlag27();
        setFlag(28, g2d.isPaintAutofitToTextUnderLine());

        // directions 0 and 1 stack the children vertically
        if(direction == 0 || direction == 1){
            while (child != null){
                LayoutView tmp = child.getNextView();
                // With flag 27 set the last child is never painted.
                if(tmp == null && autofit) break;
                // A negative size is replaced by 0.01 so the visibility test still gets a positive
                // extent.
                float w = child.getHeight() < 0.0F ?  0.01F :  child.getHeight();
                // Cell type 37 paints every child regardless of the clip.
                if(child.isInPaintArea(cx, child.getY(), cw, w) || cellType == 37  ){
                    child.paint(paper, g2d, pc, tx, ty, scale) ;
                }
                child = tmp;
            }
        }else {
            while (child != null){
                LayoutView tmp = child.getNextView();
                if(tmp == null && autofit) break;
                float w = child.getWidth() < 0.0F ? 0.01F : child.getWidth();
                if(child.isInPaintArea(child.getX(), cy, w, ch) || cellType == 37  ){
                    child.paint(paper, g2d, pc, tx, ty, scale);
                }
                child = tmp;
            }
        }
        g2d.setPaintAutofitToTextUnderLine(isDelayed);
        // Extra layout items are painted only by the unsplit part, so a split cell does not draw
        // them twice.
        if(!isSplitPart()){
            List<LayoutItem> list = childViews;
            if(list != null){
                paintLayoutItems(paper, g2d, list, pc, scale, tx, ty);
            }
        }
    }

    private void relayoutRows(Document2 doc, LayoutContext layoutContext, ParagraphAttributes paraAttr, CharAttributes charAttr,
                   Vector vector, Vector vector2, long textPosition, long blockEnd, int flag, ParaView curView, long preViewTextEnd) {
        RowSearch.layoutRowsFrom(doc, layoutContext, paraAttr, charAttr, vector,
                vector2, textPosition, blockEnd, preViewTextEnd,
                flag, curView, isSpecialLayout());
    }

    private void relayoutRowsWithWidth(Document2 doc, LayoutContext layoutContext, ParagraphAttributes paraAttr, CharAttributes charAttr,
                   Vector vector, Vector vector2, long textPosition, long blockEnd, int flag, ParaView curView, long preViewTextEnd, float maxWidth) {
        RowSearch.layoutRowsWithWidth(doc, layoutContext, paraAttr, charAttr, vector,
                vector2, textPosition, blockEnd, flag,
                curView, preViewTextEnd, maxWidth);
    }

    private void relayoutLastParagraph(Document2 doc, LayoutContext layoutContext, ParagraphAttributes paraAttr,
                   CharAttributes charAttr, Vector vector, Vector vector2, long textPosition, long blockEnd, short force, int flag, float maxWidth, ViewBounds dim, LayoutView lastView, boolean relayout, float preGap) {
        if (lastView == null) {
            return;
        }
        getStartOffset(doc);
        // Same mirroring as in layoutParagraph: an end not past the position is reflected around
        // it.
        long blockStart2 = blockEnd > textPosition ? blockEnd : (textPosition - blockEnd) + textPosition;
        LayoutInfo layoutInformation = (LayoutInfo) getTableContext().getLayoutInfo();
        layoutInformation.setDocument(doc);
        layoutInformation.setLayoutContext(layoutContext);
        layoutInformation.setParagraphAttributes(paraAttr);
        Vector vector1;
        // A caller vector is cleared and reused; otherwise a fresh one is made so collectItems
        // always has a target.
        if (vector == null) {
            vector1 = new Vector();
        } else {
            vector.clear();
            vector1 = vector;
        }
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
            paraAttr.layoutMode = TableKit.isTableLocked(this.getRoot())? cellStyle.getLayoutMode() : 0;
        }
        long blockEnd2 = getElemEnd(doc);
        StyleSettings contextSettings = layoutContext.styleSettings;
        StyleSettings sheetSettings =  isSplitPart() ? TableKit.documentModel : contextSettings;
        boolean isFirst = getPreFollow() == null && lastView == getChildView();
        // Only layout modes 0 and 4 are relaid here; other modes return with paraAttr.layoutMode
        // still overridden.
        if(  !(  paraAttr.layoutMode == 0 || paraAttr.layoutMode == 4)  ) return;
        // The first fill uses the document model for split parts, but its result is overwritten by
        // the second fill below with the context settings.
        this.fillParaAttr(doc, sm, sheetSettings, layoutContext, charAttr, lastView.getElement(), isFirst, blockEnd2);
        // The continued flag survives only when the context asks to keep line flags; the break
        // flags are always cleared.
        if(!layoutContext.keepLineFlags){
            charAttr.continuedFlag = false;
        }
        charAttr.breakBeforeFlag = false;
        charAttr.breakAfterFlag = false;
        charAttr.breakInsideFlag = false;
        charAttr.breakFollowFlag = false;
        flag = TextLayoutUtil.setFlag(flag, 3, true);
        // The old height is stored negated so adding the new height below yields the change in
        // height.
        float topGap = -(relayout ? preGap : lastView.getLayoutSpan((byte) 1))   ;
        final Paragraph para = lastView.getElement();
        this.fillParaAttr(doc, sm, layoutContext.styleSettings, layoutContext, charAttr, para, isFirst, blockEnd2);
        if(!layoutContext.keepLineFlags){
            charAttr.continuedFlag = false;
        }
        charAttr.breakBeforeFlag = false;
        charAttr.breakAfterFlag = false;
        charAttr.breakInsideFlag = false;
        charAttr.breakFollowFlag = false;
        if( isSpecialLayout() ){
            RowSearch.layoutParaRows(doc, layoutContext, paraAttr, charAttr, (ParaView) lastView, vector1, vector2, getBottomInset(), getTopInset(), getBottomSpacing(), Float.MAX_VALUE, blockEnd2, true, flag, isSpecialLayout(), this);
        }else if(relayout){
            ParaRelayout.relayout(doc, layoutContext, paraAttr, charAttr, (ParaView) lastView, vector1, vector2, getBottomInset(), getTopInset(), getBottomSpacing() , Float.MAX_VALUE, blockEnd2, true, flag);
        }else ((ParaView) lastView).layout(doc, layoutContext, paraAttr, charAttr, vector1, vector2,null, textPosition, blockEnd, blockEnd2, (short) 2, flag, Float.MAX_VALUE);
        // For example a paragraph that grew from 20 to 26 gives a span of 6.
        float span = topGap + lastView.getLayoutSpan((byte) 1) + 0.0F;
        LayoutView next = lastView.getNextView();
        if (vector1 != null && vector1.size() > 0) {
            this.addTransforms(vector1);
        }
        // vector1 is never null here, since it was created or reused above.
        vector1.clear();
        // shift the following views by the change in height
        if(  span  != 0.0F  ){
            while (next != null) {
                next.setY(next.getY() + span);
                next = next.getNextView();
            }
            accumulatedHeight += span;
            float height = this.computeHeight(true, false);
            // The cell never reports a height below the accumulated growth.
            height = Math.max(accumulatedHeight, height);
            // Only the difference from the last reported height is passed on, so repeated
            // relayouts do not add the same growth twice.
            float delt = (height)  -  lastHeight;
            lastHeight = height;
            dim.extend(0.0F, 0.0F, 0.0F, span);
            // A continuation part updates the owning table cell rather than itself.
            CellView cell = preFollow != null ? getTableCell() : this;
            cell.setContentHeight(cell.getContentHeight() + delt);
        }
        paraAttr.layoutMode = oldType;
        // Types 34 and 32 and empty layouts keep their transforms pending.
        if(getType1()  != 34 && getType1() != 32 && !isLayoutEmpty()){
            flushTransforms(true);
        }
    }

    private void fillParaAttr(Document2 doc, STAttrStyleManager sm, StyleSettings sheetSettings, LayoutContext lc, CharAttributes attr, Paragraph para, boolean isFirst, long paraEndPos) {
        sm.fillParaAttrForView(sheetSettings, para, attr);
        if(lc.collapseSpacing){
            // With collapsed spacing, automatic space before is dropped for the first paragraph
            // and automatic space after for the one ending at the cell end.
            if(attr.autoSpaceBefore && isFirst){
                attr.spaceBefore = 0.0F;
            }
            if(attr.autoSpaceAfter && para.getEndOffset(doc) == paraEndPos){
                attr.spaceAfter = 0.0F;
            }
        }
    }

    private void updateAlignment() {
        boolean hAlign = false;
        if (this.getParentFrag().getType() == 28 && getParentFrag().isAutoFit()) {
            hAlign = true;
        }
        // An auto-fit parent of type 28 always forces alignment; otherwise RowSearch decides.
        setFlag(16, !hAlign ? RowSearch.needsAlignment((FollowView)this) : hAlign);
    }

    private boolean  ensureBorders() {
        // Borders are rebuilt only while flag 18 is clear; old borders are released first so they
        // are not leaked.
        if(!isFlag18()){
            releaseBorders(borderArray);
            this.borderArray = layoutStrategy.splitBorders ? RowSearch.createSplitBorders(this) : RowSearch.createBorders(this);
            if( borderArray != null) setSplitFlag(true);
            releaseCells();
            borders = RowSearch.createBorderLines(this);
        }
        return isFlag18();
    }

    private float getNeighborBorderWidth(byte blockSide, short endIndex) {
        LayoutView offsideView = null;
        BorderSettings offsideStyle = null;
        BorderSettings neighborStyle = null;
        int compare = 0;
        float border = 0.0F;
        // Side 1 resolves the shared border with the next or previous view, side 0 likewise;
        // compare 2 means the neighbour's border wins, anything else means this cell's.
        if (blockSide == 1) {
            if (endIndex == 0) {
                offsideView = getNextView();
                // A next view of type 36 is not treated as a neighbouring cell, so this cell's
                // border is used.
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
            Recyclable thisTopBorder = this.cellBorder ;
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
                    // A split continuation is ignored as the following neighbour.
                    if(   !offsideCellView.isSplitPart()  ) {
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
            Recyclable thisLeftBorder = this.cellBorder ;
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

    private long findModelOffset(float x, float y, boolean[] edge, boolean isCheckBiasMaximum) {
        x -= this.getX();
        y -= this.getY();
        // The point is clamped into the cell, so clicks outside still map to the nearest child.
        float tx = BoundsUtil.clamp(0.0F, getWidth(), x);
        float ty = BoundsUtil.clamp(0.0F, getHeight(), y);
        LayoutView child = getChildView();
        short direction = getDirection();
        LayoutView preChild =  child;
        while (child != null) {
            // Non-inline children are skipped and never chosen by a hit test.
            if (!child.isInline()) {
                child = child.getNextView();
                continue;
            }
            if (direction == 2) {
                // Adding 0.95 before truncating rounds up fractional edges, so a point within 0.05
                // past an edge still hits that child.
                int csy = (int) ((child.getLayoutLocation((byte) 1) + child.getLayoutSpan((byte) 1)) + 0.95F);
                int ty2 = (int) (0.95F + ty);
                if (csy >= ty2) {
                    // With flag 27, a type 4 child hands the hit to its next view when the point
                    // already lies within that view.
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
        // When no child matched, the last inline child checked takes the hit, or the first child
        // if none was inline; -1 only when the cell has no children.
        if (preChild != null) {
            return preChild.viewToModel(x, y, edge, isCheckBiasMaximum);
        }
        return -1L;
    }
}
