package emo.wp.layout;

import android.content.Context;
import android.view.WindowManager;

import com.android.a.a.ac;
import com.android.a.a.ad;
import com.android.a.a.ae;
import com.android.a.a.ah;
import com.android.a.a.e_2;
import com.android.a.a.p;
import com.android.a.a.q;

import emo.doc.model.Document2;
import emo.i.i.layout.BoundsProvider;
import emo.i.i.layout.FoldableView;
import emo.i.i.layout.LayoutView;
import emo.doors.settings.AppSettings;
import emo.main.MainApp;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.model.TextSegment;
import app.wp.control.ControlUtil;
import emo.wp.model.AttributeStyleManager;

public class ParaFoldView extends PageController implements FoldableView
{
	protected static char[] ELLIPSIS_CHARS = new char[] { '\u2026' }; // 省略符号
	ad polygon = new ad();

	public ParaFoldView(Document2 doc, LayoutView view, int viewMode)
	{
		super(doc, view, viewMode);
		initViews(); // choice: initialize -> PageController.initViews, as WordRootView
		getLayoutContext().layoutMode = 2; // choice: the root's layout context mode, as FlowRootView sets ctx.layoutMode

		float x = 25;
		float y = 5f;
		setLocation(x, y);
	}

	@Override
	public void refresh()
	{
		updateSize();
	}
	
	@Override
	public void paintBackground(p graphics, float zoom)
	{
		com.android.a.a.g oc = graphics.getColor();
	    graphics.setColor(com.android.a.a.g.j);
	    graphics.fillRect(0, (int)(lastEndY*zoom)+3, 15, 3);
	    graphics.setColor(oc);
	}

	@Override
	public void paintView(p graphics, LayoutView lastView, float x, float y, float zoom)
	{
		int vtype = lastView.getType();
		com.android.a.a.g oc = graphics.getColor();
		if (vtype == 4) return;
		LayoutView cView = (vtype == 24 || vtype == 25) ? lastView : lastView.getChildView();
		if (cView == null) return;
		TextSegment text = document.getText(lastView.getStartOffset(document), lastView.getElement().getLength(document));
		char ch = text.charAt(0);
		boolean isForce = AppSettings.isForceLandscape();
		if (cView.getType() == 1) {
			int count = 0;
			while (!isForce && count < text.count && (ch == '\u000F' || ch == '\u000E')) {
				cView = (CompositeView) cView.getNextView();
				count ++;
				if (count >= text.count) break;
				ch = text.charAt(count);
			}
		}
		if (isForce && (ch == '\u000F' || ch == '\u000E')) return;
		if(cView == null || lastView.isHidden()) return;
		graphics.setColor(com.android.a.a.g.j);
		AttributeStyleManager asm = (AttributeStyleManager) getDocument().getAttributeStyleManager();
		int level = asm.getParaLevel(lastView.getElement().getAttributes());
		LayoutView nextView = lastView.getNextView();
		int nextLevel = -1;
		boolean collapsed = false;
		if(nextView != null) {
			nextLevel = asm.getParaLevel(nextView.getElement().getAttributes());
			collapsed = asm.isParaCollapse(nextView.getElement().getAttributes());
		}
		BoundsProvider bound = cView.getBounds();  
		float fx, fy;
		if(rightToLeft) { // choice: rightAligned -> rightToLeft (BaseElement), the marker goes right of a right-to-left paragraph
			fx = lastView.getX() + lastView.getWidth() + 20.f;
		} else {
			fx = lastView.getX() - 20.0f - 4;
			if (lastView.getType() == 3) {
				ParaView pView = (ParaView) lastView;
				TextRun vv = pView.getBNView();
				if(vv != null) {
					fx += vv.getX();
					if((getX() + fx) < 0) { // 当段落起始缩进为负值时没有需要绘制折叠符号的评估，目前这个评估太费力了，我们只评估一部分错的明显的。
						return;
					}
				}
			}
		}
		if (cView.getType() == 1) {
			fy = bound.getY() + bound.getHeight() / 2.0f - 3 + lastView.getY();
		} else {
			fy = lastView.getY() + lastView.getHeight()/2 - 3;
		}
		q graphics2 = (q)graphics;
		
		ah old_stroke = graphics2.getStroke();
		e_2 pen = new e_2((zoom > 0.5f ? zoom : 0.5f), 2, 0, 10, null, 0);

		graphics2.setStroke(pen);
		if(level == 0) {
			int set = (int) (4*zoom+0.5);
			graphics.drawRect((int) (fx * zoom), (int) (fy * zoom),   set, set);
		} else {
			if (collapsed || (level < nextLevel || nextLevel <= 0) && nextLevel != -1) { // 折叠
				polygon.a = 0;
				int nx = (int) (fx*zoom), ny = (int) (fy*zoom);
				int set = (int) (2*zoom+0.5), dis = (int) (3*zoom+0.5);
				if (set == dis) set -= 1;
				polygon.a(nx, ny);
				polygon.a(nx += set, ny);
				polygon.a(nx, ny -= dis);
				polygon.a(nx += dis, ny);
				polygon.a(nx, ny += dis);
				polygon.a(nx += set, ny);
				polygon.a(nx, ny += dis);
				polygon.a(nx -= set, ny);
				polygon.a(nx, ny += dis);
				polygon.a(nx -= dis, ny);
				polygon.a(nx, ny -= dis);
				polygon.a(nx -= set, ny);
				if (collapsed)
					graphics.fillPolygon(polygon);
				else
					graphics.drawPolygon(polygon);
			} else { // 展开
				graphics.drawRect((int) (fx*zoom), (int) (fy*zoom),  (int) (8*zoom+0.5), (int) (4*zoom+0.5));
			}
		}
		graphics.setColor(oc);
		graphics2.setStroke(old_stroke);
	}
	
	/**
	 * 判断当前坐标是否在折叠标志上
	 */
	public boolean hitTest(ac p) {
		float x = p.x;
		float y = p.y;
		float zoom = ContentTypeUtil.getManager()
                .getCurrentViweZoom(((WordComponentView)getParent()).getWordControl());
        float tx = 25;
		float ty = 5;
        LayoutView lastView = ViewUtil.findFragmentAt(this, styleManager, (x-tx)/zoom + tx,(y-ty)/zoom + ty);
		if (lastView == null) return false;
		LayoutView cView = lastView.getChildView();
		if(cView != null && cView.getType() == 1) {
			float fx;
			if(rightToLeft) {
				fx = lastView.getX() + lastView.getWidth() + 20.f;
			} else {
				fx = lastView.getX() - 20.0f - 4;
			}
			 
			float fy;
			fx = (tx + fx*zoom);
			fy = (ty + lastView.getY()*zoom);
			 
			float fmaxx;
			if(rightToLeft) {
				fmaxx = (tx+ ((lastView.getX() + lastView.getWidth() + 30.0f))*zoom);
			} else {
				fmaxx =(tx+ ((lastView.getX()  - 15.0f)*zoom));
			}

		    float fmaxy = (cView.getHeight()*zoom+fy);
		    if (x < fx || x > fmaxx || y < fy || y > fmaxy) {  
		    	return false;
		    } else {
		    	return true;
		    }
		} 
		return false;		
	}
	
	@Override
	public boolean canPaint(LayoutView view) {
		if(viewType == 16)
			 return false;
		return styleManager.isParaCollapse(view.getElement());
	}
 
	public void updateSize() {
		boolean fillBox = isSupported();
		float height = 0;
		if(fillBox) {
			LayoutView lastView = getLastChild();
			// 从最后一个子视图向前跳过隐藏的视图
			for( ; ; ){
				if(lastView == null || (lastView.getHeight() != 0 && !lastView.isHidden())) {
					break;
				}
				if(lastView.getHeight() == 0 && !lastView.isHidden()) {
					lastView = FloatTableView.create(((FrameLayoutEngine)layoutEngine).defaultGap);
					break;
				}
				lastView = lastView.getPreView();
			}
			if(lastView == null) {
				lastView = getLastChild();
				while(lastView != null && (lastView.getHeight() == 0 || lastView.isHidden())) {
					 	lastView = lastView.getPreView();
					 	fillBox = true;
				}
			}
			if(lastView != null && !lastView.isHidden()) {
				 float vh = (viewType == 16) ? (lastView.getLayoutSpan((byte)1)): ViewUtil.getViewHeight(styleManager, lastView);
				 height = lastView.getY() + vh;
			}
		}
		else
			height = ((PageLayout2)layoutEngine).layoutY;
		if(!fillBox  && height < getHeight()) 
			return;
		lastEndY = height; // choice: contentHeight -> PageController.lastEndY, the end Y of the last shown view that viewToModel reads
		STWord emo_WordComponent_word = ContentTypeUtil.getMainWord((STWord)getContainer());
    	if (emo_WordComponent_word != null) {
    		float zoom = ContentTypeUtil.getManager().getCurrentViweZoom(emo_WordComponent_word);
    	    ae r = emo_WordComponent_word.getVisibleRect();
    		float setWith = r.d;
    		if(r.d  <= 0)
    			setWith = 558;
       	    setWith /= zoom;
       	    setWith +=3;
    	    float t = height + setWith; 
    	    WindowManager wm =  ((WindowManager)MainApp.getInstance().getContext().getSystemService(Context.WINDOW_SERVICE));
            int ww = wm.getDefaultDisplay().getWidth();
            int wh = wm.getDefaultDisplay().getHeight(); 
		    height = Math.max(setWith,t);
		    setWith = 3000/zoom;
        	getParent().setSize(setWith, height);
       	    setSize(setWith, height);//整个ParaFoldView的大小
            emo_WordComponent_word.resetSize(setWith, height);
    	}
    }
	
	/** After the folds are laid out again (ViewUtil), the view fits its size to the shown content. */
	@Override
	public void reset() {
		updateSize(); // choice: a fold view's reset is the re-fit of updateSize (WordRootView's reset lays its folds out)
	}

	@Override
	public void close() {
 	    super.close();
 	    dispose();
	}
	
	@Override
	public void dispose() {
		polygon = null;
	    if(getChildView() == null){
	    	return;
	    }
		super.dispose();
	}

    /** Same as {@link #paintBackground}, under the name this class's callers use. */
    public void drawMarker(p graphics, float zoom) {
        paintBackground(graphics, zoom);
    }
}
