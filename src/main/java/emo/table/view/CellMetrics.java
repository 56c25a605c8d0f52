package emo.table.view;

import com.android.a.a.d.p;
import emo.commonkit.MeasureUtil;
import emo.commonkit.border.BorderFactory;
import emo.commonkit.border.BorderLine;
import emo.commonkit.border.BorderPainter;
import emo.commonkit.cache.ValuePool;
import emo.core.table.layout.TableLayoutContext;
import app.table.view.node.TableView;
import app.table.model.ElementContainer;
import app.table.model.TableAttributes;
import emo.i.i.layout.LayoutInfo;
import emo.i.i.layout.LayoutItem;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.ViewBounds;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.interfacekit.table.RowList;
import emo.interfacekit.table.TableUtils2;
import emo.simpletext.control.STWord;
import emo.simpletext.layout.CharAttributes;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.ParagraphAttributes;
import emo.simpletext.model.TextModel;
import emo.style.BorderStyle;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.list.BNUtility;
import emo.wp.layout.DirectionUtil;
import emo.wp.layout.NodeFactory;
import emo.wp.layout.TextRun;
import emo.wp.layout.ViewUtil;
import emo.wp.model.AttributeStyleManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Measures border widths and geometry for table rows, cells, and views.
 */
public class CellMetrics {

    /**
     * Starts at -1 and is only read through getSerial(); volatile so other threads see the latest
     * write without locking.
     */
    static volatile long serial = -1L;
    private static final TextModel emptyModel;

    static {
        // Assigned before initDefaults() so that call already sees a non-null defaultModel;
        // emptyModel is likewise set before completeInit().
        TableUtils2.defaultModel = new TextModel();
        initDefaults();
        emptyModel = new TextModel();
        completeInit();
    }

    /**
     * Only type 2 (line1) and type 3 (line2) are measured. Any other type, or a negative line
     * index, returns 0. Widths are stored in points and scaled by pixelsPerPoint before the layout
     * is built.
     */
    public static float measureFrame(byte type, TableAttributes as) {
        BorderLine layout = null;
        int lineId;
        com.android.a.a.g clr;
        float lw;
        BorderStyle bs = as.getBorderStyle();
        if (type == 2) {
            lineId = bs.line1Index;
            if (lineId >= 0) {
                clr = bs.line1Color;
                lw = bs.line1Width;
                layout = createLayout(lineId, clr, lw * MeasureUtil.pixelsPerPoint);
            }
        } else if (type == 3) {
            lineId = bs.line2Index;
            if (lineId >= 0) {
                clr = bs.line2Color;
                lw = bs.line2Width;
                layout = createLayout(lineId, clr, lw * MeasureUtil.pixelsPerPoint);
            }
        }

        float total = 0f;
        if (layout != null) {
            total = layout.getTotalLength();
            // The layout is reset once its length has been read; only the float is kept.
            layout.reset();
        }
        return total;
    }

    /**
     * Lays out the paragraph's bullet or number text and returns its span;
     * zero when the bullet is hidden or not shown.
     */
    public static float measureBulletHeight(Document2 doc, Paragraph para, short tab,
                                            byte align, CharAttributes aa,
                                            LayoutContext editInfo,
                                            STWord textEngine,
                                            final ParagraphAttributes pa,
                                            LayoutView pView) {
        TextRun run = null;
        float indent = DirectionUtil.measureIndent(pa, null, aa, true);
        float spacing = DirectionUtil.measureIndent(pa, null, aa, false);
        float fh = aa.fontSize;

        AttributeStyleManager asm = (AttributeStyleManager) doc.getAttributeStyleManager();

        // Besides a hidden bullet, 0 is also returned when the document has no list, the bullet is
        // not shown, or getListText yields null.
        if (asm.isHideBulletNumber(para)) {
            return 0.0f;
        }

        int bnIndex = asm.getBNIndex(para);
        byte bnLevel = asm.getBNLevel(para);

        boolean isParaHasNum = false;
        isParaHasNum = FUtilities.hasList(doc) && BNUtility.isShowBN(doc, para, textEngine, editInfo, bnIndex, bnLevel);
        if (isParaHasNum) {
            Object bulletText = BNUtility.getListText(doc, bnIndex, bnLevel,
                    asm.getParaListSequences(para, bnLevel));
            if (bulletText != null) {
                run = (TextRun) NodeFactory.createView(para, (short) 10, null);
                run.setParent(pView);
                run.initBullet(doc, para, bulletText, bnIndex, bnLevel, fh, indent, spacing, tab, align, aa, pa, editInfo);
            }
        }
        float value = 0f;
        if (run != null) {
            value = run.getTotalSpan();
            // The temporary run exists only to measure its span and is disposed straight away.
            run.dispose();
        }
        return value;
    }

    /**
     * Vertical cells keep levelRight unchanged. Otherwise a negative table level-right is clamped
     * to 0.
     */
    static float adjustLevelRight(TableCellView2 cView, float levelRight) {
        if (cView.isVertical()) {
            return levelRight;
        }

        TableLayoutContext strategy = cView.getTableContext();

        float levelRight0 = strategy.getLayoutInfo().getLevelRight();
        if (levelRight0 < 0f) {
            levelRight0 = 0f;
        }
        // Below 12, the space between the cell's accumulated x and the table view width is added.
        // For example, 5 with width 300 and x 280 gives 5 + 20 = 25.
        if (levelRight0 < 12.0F) {
            ViewBounds absBounds1 = accumulateBounds(cView, NodeFactory.getInstance());
            TableView tView = strategy.getTableView();
            if (tView != null) {
                float w = tView.getWidth();
                if (w > absBounds1.x) {
                    levelRight0 += w - absBounds1.x;
                }
            }
            absBounds1.resetAndRecycle();
        }

        // levelRight is kept only when the table value is strictly greater, so ties take
        // levelRight0.
        if (!(levelRight0 > levelRight)) {
            levelRight = levelRight0;
        }

        return levelRight;
    }

    /**
     * 单元格边框优先级比较。<p>
     *
     * 两者都没有边框，返回 0，<br>
     * c1 的优先级高，返回 1，<br>
     * c2 的优先级高，返回 2，<br>
     * 如果优先级相同，返回 1。
     */
    static int comparePriority(int bl1, float bw1, int bl2, float bw2) {

        //1st.
        if (bl1 < 0 && bl2 < 0) {
            return 0;
        }

        //2nd.
        if (bl1 < 0) {
            // A negative type means no border. Type 1 ranks below no border at all, so the empty
            // side wins against it.
            if (bl2 == 1) {
                return 1;
            }
            return 2;
        }
        if (bl2 < 0) {
            if (bl1 == 1) {
                return 2;
            }
            return 1;
        }

        //3rd.
        if (bl1 == bl2) {
            // For equal types the wider line wins, and a tie goes to the first cell.
            if (bw1 == bw2) {
                return 1;
            }
            if (bw1 < bw2) {
                return 2;
            }
            return 1;
        }

        //4th.
        if (bl1 == 0) {
            if (bl2 == 1 || bl2 == 3) {
                return 1;
            }
            return 2;
        }
        if (bl2 == 0) {
            if (bl1 == 1 || bl1 == 3) {
                return 2;
            }
            return 1;
        }

        //5th.
        int result;
        // Steps 5 to 8 are checked in this order: 19–21, then 8–16, then 23, then 17–18. Within a
        // range the higher type number wins.
        result = compareRange(bl1, bl2, 19, 21);
        if (result != 0) {
            return result;
        }

        //6th.
        result = compareRange(bl1, bl2, 8, 16);
        if (result != 0) {
            return result;
        }

        //7th.
        result = compareRange(bl1, bl2, 23, 23);
        if (result != 0) {
            return result;
        }

        //8th.
        result = compareRange(bl1, bl2, 17, 18);
        if (result != 0) {
            return result;
        }

        //9th.
        if (bl1 == 1) {
            return 2;
        }
        if (bl2 == 1) {
            return 1;
        }

        //10th.
        if (bl2 == 2) {
            return 2;
        }
        if (bl1 == 2) {
            return 1;
        }

        //11th.
        if (bl2 == 22) {
            return 2;
        }
        if (bl1 == 22) {
            return 1;
        }

        //12th.
        if (bl2 == 7) {
            return 2;
        }
        if (bl1 == 7) {
            return 1;
        }

        //13th.
        if (bl2 == 5) {
            return 2;
        }
        if (bl1 == 5) {
            return 1;
        }

        //14th.
        if (bl2 == 4) {
            return 2;
        }
        if (bl1 == 4) {
            return 1;
        }

        //15th.
        if (bl2 == 6) {
            return 2;
        }
        if (bl1 == 6) {
            return 1;
        }

        //16th.
        if (bl2 == 3) {
            return 2;
        }
        if (bl1 == 3) {
            return 1;
        }

        return 1;
    }

    /**
     * Returns 1 or 2 for the side whose type lies in [min, max], inclusive. When both are in
     * range, 2 is returned unless bl1 is strictly greater. Equal types never reach here from
     * comparePriority, because step 3 handles them.
     */
    static int compareRange(int bl1, int bl2, int min, int max) {
        boolean b1 = (min <= bl1 && bl1 <= max);
        boolean b2 = (min <= bl2 && bl2 <= max);
        if (b1 && b2) {
            if (bl1 > bl2) {
                return 1;
            }
            return 2;
        } else if (b1) {
            return 1;
        } else if (b2) {
            return 2;
        }
        return 0;
        //Neither of bl1 and bl2 is in the range.
    }

    static int matchLayoutSide(int bl1, int bl2, com.android.a.a.g clr1) {
        // bl1 is checked first, so when both types equal clr1.d() the result is 1.
        int blC = clr1.d();
        if (bl1 == blC) {
            return 1;
        }
        if (bl2 == blC) {
            return 2;
        }
        return 0;
    }

    public static int findElementIndex(RowView rView, RowList rowList,
            Document2 doc)
    {
        // -1 when rowList is null, the row has no row info, or findRow gives an index outside [0,
        // getRowCount()).
        int result = -1;
        if (rowList != null && rView.getRowInfo() != null) {
            int sp = rView.getElemStart(doc);
            int index = rowList.findRow(sp, doc);
            if (index >= 0 && index < rowList.getRowCount()) {
                result = index;
            }
        }
        return result;
    }

    public static long getSerial() {
        return serial;
    }

    private static com.android.a.a.g resolveLayout(int bl1, com.android.a.a.g clr1, int idx) {
        // Only types 22 and 23 with at least three shade colours are remapped. Positions 1 and 3
        // take the first colour, all others the third. Any other case keeps clr1.
        if (bl1 >= 22 && bl1 <= 23) {
            com.android.a.a.g[] layouts1 = BorderFactory.getShadeColors(bl1, clr1);
            if (layouts1 != null && layouts1.length >= 3) {
                boolean b1 = (idx == 1) || (idx == 3);
                if (b1) {
                    return layouts1[0];
                } else {
                    return layouts1[2];
                }
            }
        }

        return clr1;
    }

    static BorderPainter combineLayouts(BorderLine bl0, BorderLine bl1,
            BorderLine bl2, BorderLine bl3) {
        return ValuePool.getQuad(bl0, bl1, bl2, bl3);
    }

    static BorderLine pickLayout(int typeN, float widthN, com.android.a.a.g clrN,
                                 int typeI, float widthI, com.android.a.a.g clrI) {
        // The first line wins whenever its type is non-negative. The second is used only when the
        // first is exactly -1, so any other negative type yields null.
        if (typeN >= 0) {
            return createLayout(typeN, clrN, widthN * MeasureUtil.pixelsPerPoint);
        } else if (typeN == -1 && typeI >= 0) {
            return createLayout(typeI, clrI, widthI * MeasureUtil.pixelsPerPoint);
        }
        return null;
    }

    static BorderLine pickLayoutWithIndex(int typeN, float widthN, com.android.a.a.g clrN,
                                          int typeI, float widthI, com.android.a.a.g clrI,
                                          int pos) {
        if (typeN >= 0) {
            return createLayout(typeN, resolveLayout(typeN, clrN, pos), widthN * MeasureUtil.pixelsPerPoint);
        } else if (typeN == -1 && typeI >= 0) {
            return createLayout(typeI, resolveLayout(typeI, clrI, pos), widthI * MeasureUtil.pixelsPerPoint);
        }
        return null;
    }

    private static BorderLine pickLayoutThree(int p, float w1, com.android.a.a.g c1,
            int q, float w2, com.android.a.a.g c2, int r, float w3, com.android.a.a.g c3) {
        // Only -1 counts as absent here. When both p and q are absent, r is used without checking
        // its type. A compareCellPriority result other than 1 or 2 yields null.
        if (p == -1 && q == -1) {
            return createLayout(r, c3, w3 * MeasureUtil.pixelsPerPoint);
        } else if (p != -1 && q != -1) {
            int k1;
            k1 = compareCellPriority(p, w1, c1, q, w2, c2);
            if (k1 == 1) {
                return createLayout(p, c1, w1 * MeasureUtil.pixelsPerPoint);
            } else if (k1 == 2) {
                return createLayout(q, c2, w2 * MeasureUtil.pixelsPerPoint);
            }
            return null;
        } else if (q != -1) {
            int k1;
            k1 = compareCellPriority(r, w3, c3, q, w2, c2);
            if (k1 == 1) {
                return createLayout(r, c3, w3 * MeasureUtil.pixelsPerPoint);
            } else if (k1 == 2) {
                return createLayout(q, c2, w2 * MeasureUtil.pixelsPerPoint);
            }
            return null;
        } else if (p != -1) {
            int k1;
            k1 = compareCellPriority(p, w1, c1, r, w3, c3);
            if (k1 == 1) {
                return createLayout(p, c1, w1 * MeasureUtil.pixelsPerPoint);
            } else if (k1 == 2) {
                return createLayout(r, c3, w3 * MeasureUtil.pixelsPerPoint);
            }
            return null;
        }
        return null;
    }

    static BorderLine createLayout(int type, com.android.a.a.g clr, float width) {
        return ValuePool.getKey(type, clr, width);
    }

    static ElementContainer locateView(TableCellView2 cView, RowView rView,
            float locationHorizontalX, float x) {
        // rView must be non-null when a cell is given. The cell is replaced by its previous view
        // unless compareFloats mode 1 accepts its left edge against x.
        if (cView != null) {
            int transformDirection = rView.getDirection();
            float cellBound = cView.getLeftEdge(rView, locationHorizontalX, transformDirection);
            if (!compareFloats(cellBound, x, 1)) {
                cView = (TableCellView2) cView.getPreView();
            }
        } else {
            // With no cell, the row's last cell is used only when x passes mode 2 against the row
            // end and is greater than the row start.
            if (rView != null && compareFloats(x, rView.getRowEnd(locationHorizontalX), 2)
                    && rView.getRowStart(locationHorizontalX) < x) {
                cView = rView.getLastCell();
            } else {
                cView = null;
            }
        }

        return (cView != null) ? cView.getCellInfo() : null;
    }

    /**
     * See {@link #locateView(TableCellView2 cView, RowView rView,
            float locationHorizontalX, float x)} for explanation of parameters.
     */
    static ElementContainer locateViewWithGap(TableCellView2 cView,
            RowView rView, float x, float y, float hGap) {
        // x is passed as locationHorizontalX and y as the coordinate tested; hGap is not read.
        return locateView(cView, rView, x, y);
    }

    /**
     * See {@link #locateView(TableCellView2 cView, RowView rView,
            float locationHorizontalX, float x)} for explanation of parameters.
     */
    static ElementContainer locateViewByRange(TableCellView2 cView, RowView rView,
            float locationHorizontalX, float y, float x, float x0) {
        // The smaller of x0 and x is the coordinate tested against the right edge or row start; y
        // is not read.
        float x1 = Math.min(x0, x);

        if (cView != null) {
            int transformDirection = rView.getDirection();
            float cellBound = cView.getRightEdge(rView, locationHorizontalX, transformDirection);
            if (!compareFloats(cellBound, x1, 4)) {
                cView = cView.getNextVisibleCell();
            }
        } else {
            if (rView != null && compareFloats(x1, rView.getRowStart(locationHorizontalX), 3)) {
                cView = (TableCellView2) rView.getChildView();
            } else {
                cView = null;
            }
        }

        return (cView != null) ? cView.getCellInfo() : null;
    }

    public static ViewBounds getBoundsInAncestor(LayoutView layoutView, int type, ViewBounds bounds) {
    	// A null view returns the given bounds untouched.
    	if(layoutView == null) {
    		return bounds;
    	}
        ViewBounds absBounds = layoutView.getViewBounds(bounds);
        if(layoutView.getType() == type || layoutView.getType() == (type)){
            // When the view itself has the requested type, the result is relative to itself, so
            // its origin is zeroed.
            absBounds.x = 0;
            absBounds.y = 0;
        } else {
            layoutView = layoutView.getParent();
            while (layoutView != null) {
                if (layoutView.getType() == type){
                    break;
                }
                // Offsets are summed up to, but not including, the first ancestor of the requested
                // type.
                absBounds.x += layoutView.getX();
                absBounds.y += layoutView.getY();
                layoutView = layoutView.getParent();
            }
            if (layoutView == null) {
                // With no such ancestor, the caller's bounds object is returned rather than the
                // accumulated one.
                absBounds = bounds;
            }
        }
        return absBounds;
    }

    public static ViewBounds getTableBounds(FTView v, ViewBounds bounds) {
        ViewBounds absBounds = null;
        LayoutView container = v.getParent();
        // Inner tables are measured relative to the nearest ancestor of type 29; other tables use
        // absolute bounds.
        if (v.isInnerTable()) {
            absBounds = getBoundsInAncestor(container, 29, bounds);
        } else {
            absBounds = ViewUtil.getAbsoluteBounds2(container, bounds);
        }
        return absBounds;
    }

    static ViewBounds accumulateBounds(TableCellView2 cView, ViewBounds bounds) {
        LayoutView tView = cView;
        ViewBounds absBounds1 = tView.getViewBounds(bounds);
        while (tView != null) {
            tView = tView.getParent();
            // Accumulation stops below the first ancestor of type 4, or at the root if there is
            // none.
            if(tView != null && tView.getType() == 4) {
                break;
            }
            if (tView != null) {
                absBounds1.x += tView.getLayoutLocation((byte) 0);
                absBounds1.y += tView.getLayoutLocation((byte) 1);
            }
        }
        return absBounds1;
    }
    

    /*
     * Merges vertically overlapping item bounds, then returns the largest
     * vertical gap between the merged blocks (y and height only).
     */
    public static ViewBounds unionRowBounds(List<LayoutItem> items) {
        if (items == null) {
            return null;
        }
        int size = items.size();
        if (size < 1) {
            return null;
        }
        
        int count = 0;        
        List<ViewBounds> mList = new ArrayList<ViewBounds>(size);
         
         for(int i = 0; i < size; i++) {
             LayoutItem vi = items.get(i); 
         	 if(vi.getInfo()!=null && vi.getInfo().getLayoutType()<=3){
        		 p.b loc = vi.getObjBounds();
        		 LayoutInfo li = vi.getInfo();
        		double wd = 0;
        		double hd = 0;

        		float lowerLeft  = li.getLevelLeft();
        		float upperRight = li.getLevelRight();
        		float levelUp = li.getLevelUp();
        		float levelDown = li.getLevelDown();

     		    // Each box is widened by the item's level margins. For example, x 10 and width 50
     		    // with left 2 and right 3 give x 8 and width 55.
     		    wd  = loc.d() + lowerLeft +upperRight;
     		    hd  = loc.c() + levelUp + levelDown;

     		    float ix = (float) loc.a() - lowerLeft;
 			    float iy = (float) loc.b() - levelUp;
 			    float iw = (float)wd;
 			    float ih = (float)hd;

        		 ViewBounds viewbound = new ViewBounds();
        		 viewbound.setBounds(ix, iy, iw, ih);
				 mList.add(viewbound);

				 count++;
        	 }
         }
         // Null when no item has info with a layout type of at most 3.
         if(count<=0){
        	 return null;
         }
         
         for(int i = 0; i < mList.size(); i++) {
        	 ViewBounds item = mList.get(i);
        	 float y = item.getY();
        	 boolean changeNew = false;
     		 for(int j = 0; j < mList.size(); j++) {
     			 if(i != j){
     				 ViewBounds item1 = mList.get(j);
     				 float y1 = item1.getY();
     				 if(y > y1 && y <= y1+item1.getHeight()){//第一个Item 的y在第二个Item中间
     					item.setBounds(item.getX(), y1, Math.max(item.getHeight()+y , item1.getHeight()+y1), item.getWidth());
         				mList.remove(j);
         				j--;
         				changeNew = true;
     				 } 
     			 }
     		 }
     		 
     		 if(changeNew){
     			// After any merge the scan restarts from the first block, so merging repeats until
     			// no block top lies inside another block.
     			i = -1;
     		 }
         }
         
         int mListSize = mList.size();
         
         //只剩一个或没有时不存在间隔。
         if(mListSize<=1){
        	 return null;
         }
         float y = 0;//初始框线位置为0
         float height = 0;//最大间隔高度
     	 
     	for(int i = 0; i < mListSize; i++) {
	        	 ViewBounds item = mList.get(i);
	        	 float y0 = item.getY();
	        	 float y1 = Float.MAX_VALUE;
	         		 for(int j = 0; j < mListSize; j++) {
	         			 if(j != i){
	         				ViewBounds nextItem =  mList.get(j);
	         				 float yn = nextItem.getY();
	         				 // Finds the nearest block top strictly below this block's top.
	         				 if(y0 < yn && y1 > yn){
	         					y1 = yn;
	         				 }
	         			 }
	         		 }
	        	 
	        	 if(y1!=Float.MAX_VALUE){
	        		// The gap is measured from this block's bottom. For example, a block at y 0
	        		// with height 10 and the next top at 25 gives a gap of 15 at y 10.
	        		float exp = y1 - y0;
		        	 if(exp-item.getHeight()>height){
		        		y = item.getHeight()+y0;
		        		height = exp-item.getHeight();
		        	 }
	        	 }
	        	 
	        }

     	// Only y and height carry meaning. When no positive gap exists, the result is (0, 0, 0, 0)
     	// rather than null.
     	ViewBounds delimiterBound = new ViewBounds(0, y, 0, height);
			
		return delimiterBound;
    }
    
    
    
    public static ViewBounds unionListBounds(List<LayoutItem> items2, boolean isUnion){
    	if(items2 == null) {
            return null;
        }
        int size = items2.size();
        if(size < 1) {
            return null;
        }
        
        ViewBounds retBounds = null;
        
        // The same scratch bounds object is reused for every item. retBounds starts as a copy so
        // later setBounds calls do not change it.
        ViewBounds item = new ViewBounds();
         for(int i = 0; i < size; i++) {
        	LayoutItem vi = items2.get(i);
        	if(vi.getInfo()!=null && vi.getInfo().getLayoutType()<=3){
        		p.b loc = vi.getObjBounds();
        		LayoutInfo li = vi.getInfo();
        		double wd = 0;
        		double hd = 0;

        		float lowerLeft  = li.getLevelLeft();
        		float upperRight = li.getLevelRight();
        		float levelUp = li.getLevelUp();
        		float levelDown = li.getLevelDown();

     		    wd  = loc.d() + lowerLeft +upperRight;
     		    hd  = loc.c() + levelUp + levelDown;

     		    float ix = (float) loc.a() - lowerLeft;
 			    float iy = (float) loc.b() - levelUp;
 			    float iw = (float)wd;
 			    float ih = (float)hd;
			    		    
			    item.setBounds(ix, iy, iw, ih);
			    
				if(retBounds == null){
					retBounds = new ViewBounds(item.x, item.y, item.width, item.height);
				}else{
					// With isUnion false, the result keeps the first item's position and height
					// and only takes the widest width.
					if(isUnion){
						retBounds = retBounds.union(item);
					} else{
						if(item.width > retBounds.width){
							retBounds.width = item.width;
						}
					}
				}	
        	}
        }
        
        return retBounds;
    }
    /**
     * Unlike unionListBounds, this uses the raw object bounds without level margins. Items of type
     * 4 are skipped unless addParaBound is set.
     */
    public static ViewBounds unionListBoundsAdjusted(List<LayoutItem> items2, boolean isUnion, boolean addParaBound, float adjustBottom){
    	if(items2 == null) {
            return null;
        }
        int size = items2.size();
        if(size < 1) {
            return null;
        }
        
        ViewBounds retBounds = null;
        
        ViewBounds item = new ViewBounds();
         for(int i = 0; i < size; i++) {
        	LayoutItem vi = items2.get(i);
        	if((vi.getInfo()!=null && vi.getInfo().getLayoutType()<=3) && (vi.getType() != 4 || addParaBound)){  //处理图形的边框		
        		p.b loc = vi.getObjBounds();
			    // For items whose getRow() is 49, loc.b is reduced by adjustBottom before the box
			    // is read.
			    if(vi.getRow() == 49){
			    	loc.b -= adjustBottom;
			    }

     		    float ix = (float) loc.a();
			    float iy = (float) loc.b();
			    float iw = (float) loc.d();
			    float ih = (float) loc.c();
			    		    
			    item.setBounds(ix, iy, iw, ih);
			    
				if(retBounds == null){
					retBounds = new ViewBounds(item.x, item.y, item.width, item.height);
				}else{
					if(isUnion){
						retBounds = retBounds.union(item);
					} else{
						if(item.width > retBounds.width){
							retBounds.width = item.width;
						}
					}
				}	
        	}
        }
        
        return retBounds;
    }
}
