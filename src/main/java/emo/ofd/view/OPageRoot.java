/*
 * Lays out a document's pages in one vertical column, each centred horizontally, and paints them
 * onto a shared graphics target or into per-page bitmaps, with an optional highlight overlay over
 * referenced objects. The constructor takes the page array from the OWord's document, and
 * doLayout(w, h) must run before positions mean anything because it sets every page's x/y and the
 * totals width, height and zoomHeight. paint walks the pages in order and skips invalidated ones.
 * Highlighting is switched by setIsHighlighter and fed by setRef, and drawHighlighter keeps
 * oldRect between objects to trim overlaps. dispose releases the pages and clears ObjPool.
 */
package emo.ofd.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;

import com.android.a.a.ae;
import com.android.a.a.d.a;
import com.android.a.a.d.i;
import com.android.a.a.g;
import com.android.a.a.p;
import com.android.a.a.q;

import emo.commonkit.font.FontGraphics;
import emo.ebeans.UIConstants;
import emo.main.MainTool;
import emo.ofd.control.OWord;
import emo.ofd.convert.ObjPool;
import emo.ofd.oobject.OBox;
import emo.ofd.oobject.OClip;
import emo.ofd.oobject.OObjectRef;
import emo.ofd.oobject.OPage;
import emo.ofd.oobject.OPath;

import java.util.Vector;

public class OPageRoot {
	private OWord oWord;
	private OPage[] pages;
	
	private float width;
	private float height;
	private float zoomHeight;
	
	/**
	 * True until the first paint call, which paints every valid page without checking the
	 * viewport.
	 */
	private boolean isFirstPaint = true;
	
	private Vector<OObjectRef> eles;
	private boolean isHighlighter = false;
	/**
	 * Rectangle filled for the previous highlighted object; the next one is trimmed against it.
	 */
	ae oldRect = null;
	private g hightLightColor;

	public OPageRoot(OWord oWord) {
		super();
		this.oWord = oWord;
		this.pages = oWord.getDocument().getPages();
	}

	public void dispose() {
		oWord = null;
		if (pages != null){
			for (int i = 0, L = pages.length; i < L; i++){
				pages[i].dispose();
				pages[i] = null;
			}
			pages = null;
		}
		hightLightColor = null;
		ObjPool.clear();
	}
	
	/**
	 * 布局方法
	 * **/
	public void doLayout() {
	}
	

	/**
	 * Non-positive w or h leaves the layout untouched. Width is kept in unzoomed page units:
	 * w=1000 at zoom 2 gives maxW=500, so pages 400 and 600 wide give width 600, and the 400-wide
	 * page is placed at x=100.
	 */
	public void doLayout(float w, float h) {
		if (w > 0 && h > 0) {
			float max = 0;
			float zoom = oWord.getZoomHandler().getZoom();
			float maxW = w / zoom;

			for (int i = 0; i < pages.length; i++) {
				max = Math.max(max, pages[i].getWidth());
				// Pages still carrying index -1 take their array position.
				if (pages[i].getPageIndex() == -1){

					pages[i].setPageIndex(i);
				}
			}
			width = Math.max(max, maxW);
			float offX = 0;
			// The first page starts one gap below the top; the gap is divided by zoom so it keeps
			// a fixed on-screen size.
			float offY = OPage.SPACE / zoom;
			float zh = OPage.SPACE / zoom;
			
			float pw;
			float fw;
			for (int i = 0; i < pages.length; i++) {
				pw = pages[i].getWidth();
				fw = (width - pw) / 2;
				offX = fw;
				
				pages[i].setX(offX);
				pages[i].setY(offY);
				offY += pages[i].getHeight() + OPage.SPACE / zoom;
				// zoomHeight accumulates in screen units (page height times zoom plus an unscaled
				// gap), while offY stays in page units.
				zh += pages[i].getHeight() * zoom + OPage.SPACE;
				
				if(pages[i].isInvalidate())
					pages[i].setInvalidate(false);
			}
			height = offY;
			this.zoomHeight = zh;
		}
	}

	public Bitmap drawPage(Canvas cavas, float zoom, int pageIndex) {
		OPage oPage = pages[pageIndex];
		if (oPage != null ) {
			// The bitmap is sized from the unzoomed page size, truncated to int, whatever zoom is
			// passed to paint.
			Bitmap bitmap = Bitmap.createBitmap((int)oPage.getWidth(), (int)oPage.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			oPage.paint(FontGraphics.createGraphics(MainTool.getContext(),canvas), zoom, false);
			return bitmap;
		}
		return null;
	}
	
	public void drawPage(Bitmap bitmap, int pageIndex) {
		OPage oPage = pages[pageIndex];
		if (oPage != null ) {
			Canvas canvas = new Canvas(bitmap);
			// Zoom is the bitmap width over the page width: a 1200-pixel bitmap of a 600-wide page
			// paints at zoom 2.
			oPage.paint(FontGraphics.createGraphics(MainTool.getContext(),canvas), (float) (bitmap.getWidth() / oPage.getWidth()), false);
			// Detaches the bitmap from the temporary canvas once painting is done.
			canvas.setBitmap(null);
		}
	}
	
	public void drawPage(Bitmap bitmap, int pageIndex, int offsetX, int offsetY) {
		OPage oPage = pages[pageIndex];
		// A null or recycled bitmap is skipped silently.
		if (oPage != null && bitmap != null && !bitmap.isRecycled() ) {
			Canvas canvas = new Canvas(bitmap);
			oPage.paint(FontGraphics.createGraphics(MainTool.getContext(),canvas), (float) (bitmap.getWidth() / oPage.getWidth()), offsetX, offsetY, false);
			canvas.setBitmap(null);
		}
	}

	public float getHeight() {
		return height;
	}

	public int getPageCount() {
		return pages.length;
	}

	/**
	 * Each page owns the band from its top down to the end of the gap below it; y above the first
	 * page maps to 0 and y below the last gap maps to the last index.
	 */
	public int getPageIndex(float x, float y) {
		float zoom = oWord.getZoomHandler().getZoom();
		for (int i = 0; i < pages.length; i++) {
			if (y >= pages[i].getY() &&
					y <= pages[i].getY() + pages[i].getHeight() + OPage.SPACE / zoom) {
				return i;
			}else if (y < pages[0].getY()){
				return 0;
			}else if (y > pages[pages.length - 1].getY() 
					+ pages[pages.length - 1].getHeight() 
					+ OPage.SPACE / zoom){
				return pages.length -1;

			}
		}
		return pages.length;
	}

	public PointF getPageSize(int page) {
		PointF pointF;
		if (page >= 0 && page < pages.length) {
			OPage oPage = pages[page];
			pointF = new PointF(oPage.getWidth(), oPage.getHeight());
		} else {
			pointF = new PointF(0, 0);
		}
		return pointF;
	}

	public int getPageSpace() {
		return (int) OPage.SPACE;
	}

	public OPage getPageView(int index) {
		OPage view = null;
		if (index >= 0 && index < pages.length) {
			view = pages[index];
		}

		return view;
	}

	public float getWidth() {
		return width;
	}
	
	public float getZoomHeight(){
		return this.zoomHeight;
	}

	/**
	 * The page's unzoomed bounds are scaled by zoom and truncated before being tested with e
	 * against the parent bounds; it returns false when the UI has no page root.
	 */
	public boolean isPageIntersectViewport(int index, float zoom){
		OPageRoot root = oWord.getUI().getPageRoot();
		if (root == null) return false;
		
		OPage page = root.pages[index];
		ae rect1 = new ae((int) (page.getX() * zoom), 
					(int) (page.getY() * zoom), 
					(int) (page.getWidth() * zoom), 
					(int) (page.getHeight() * zoom));
		
		ae rect2 = oWord.getParentBounds();
		if(rect1.e(rect2)){
			return true;
		}else
			return false;
	}
	
	

	public void paint(q g, float zoom) {
		g.setColor(UIConstants.gridColor);
		boolean has = false;
		// Because pages are stacked vertically, once a visible page has been painted, the first
		// page after it that fails the viewport test ends the loop.
		for (int i = 0; i < pages.length; i++) {
			if(pages[i].isInvalidate()){
				continue;
			}else{
				if(isFirstPaint){
					pages[i].paint(g, zoom, false);

				}else{
					if(isPageIntersectViewport(i, zoom)){
						pages[i].paint(g, zoom, false);
						has = true;
					}
					if(has && !isPageIntersectViewport(i, zoom))
						break;
				}
			}
		}
		isFirstPaint = false;
		if (isHighlighter) {
			if (hightLightColor == null) {
				// Created on first use and reused by later paints.
				hightLightColor = new g(9, 95, 160, 80);
			}
			g.setColor(hightLightColor);
			drawHighlighter(g, eles, zoom);
			g.translate(-(int) (zoom * pages[0].getX()), -(int) (zoom * pages[0].getY()));
		}

	}

	/**
	 * Turning highlighting off drops the references and oldRect, so a later session does not trim
	 * against a stale rectangle.
	 */
	public void setIsHighlighter(boolean isHighlighter) {
		this.isHighlighter = isHighlighter;
		if(!isHighlighter){
			eles = null;
			oldRect = null;
		}
	}

	public void setRef(Vector<OObjectRef> eles) {
		this.eles = eles;
	}

	/**
	 * Each object is drawn in its own page's coordinates: translate to the zoomed page origin,
	 * then scale by zoom so the object bounds can be used in page units. Both are undone in
	 * reverse order after filling.
	 */
	private void drawHighlighter(p g, Vector<OObjectRef> eles , float zoom) {
		OBox bound;
		for (OObjectRef ele : eles) {
			int pageIndex = ele.getPage().getPageIndex();

			g.translate((int) (zoom * pages[pageIndex].getX()), (int) (zoom * pages[pageIndex].getY()));
			q pg = (q) g;
			// getTextClip may also apply the clip path's transform, stroke and colour to pg before
			// the fill.
			i tx = getTextClip(pg, ele);
			bound = ele.getObject().getBound();
			pg.scale(zoom, zoom);
			ae rect = new ae((int) bound.getX(),
					(int) bound.getY(), (int) bound.getWidth(), (int) bound.getHeight());
			
			 // trim the overlap with the previously highlighted rectangle
			 if(oldRect != null && oldRect.e(rect)){
				// Worked case: oldRect a=10, c=50 ends at 60; for rect a=40, c=100, x moves to 60
				// and w becomes 100-20=80, and the later x branch no longer applies because x now
				// equals the edge.
				int x = rect.a;
				int y = rect.b;
				int w = rect.c;
				int h = rect.d;
				
				if (x != oldRect.a
						&& (x < (oldRect.a + oldRect.c))) {
					x = oldRect.a + oldRect.c;
					w -= (x - rect.a);
				}
				if (y != oldRect.b
						&& (y < (oldRect.b + oldRect.d))) {
					y = oldRect.b + oldRect.d;
					h -= (y - rect.b);
				}
				if (x != oldRect.a
						&& (x > (oldRect.a + oldRect.c))) {
					x = oldRect.a + oldRect.c;
					w += (rect.a - x);
				}
				if (y != oldRect.b
						&& (y > (oldRect.b + oldRect.d))) {
					y = oldRect.b + oldRect.d;
					h += (rect.b - y);
				}
				rect = new ae(x, y, w, h);
			 }
			if (tx != null) {
				ae txBound = tx.getBounds();
				txBound.d(rect.a, rect.b);
				rect = rect.d(txBound);
			}
			pg.fill(rect);
			pg.scale(1/zoom, 1/zoom);
			g.translate(-(int) (zoom * pages[pageIndex].getX()), -(int) (zoom * pages[pageIndex].getY()));
			// Updated for every object, so each object is trimmed only against the one drawn just
			// before it.
			oldRect = rect;
		}
	}

	/**
	 * Returns the path of the object's clip area, or null when the object, clip, area or path is
	 * missing. The transform, stroke and colour it sets stay on g afterwards.
	 */
	private i getTextClip(q g,
			OObjectRef ele) {
		OClip clip;
		if (ele.getObject() != null) {
			clip = ele.getObject().getClip();
		}else {
			clip = null;
		}
		OPath obp = null;
		if (clip != null && clip.getArea() != null) {
			obp = clip.getArea().getPath();
		}
		if (obp != null) {
			a af = obp.getAffineTransform();
			if (af != null) {
				g.transform(af);
			}
			if (obp.getStroke() != null)
				g.setStroke(obp.getStroke());
			
		    g.setColor(obp.isStroke() ? obp.getStrokeColor() : obp.getFillColor());
			return obp.getPath();
		}
		return null;
	}
}
