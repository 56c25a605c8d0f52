/*
 * Holds the page root view for one OWord. installUI creates it, and sizing, painting and page
 * lookups all delegate to it, so they are valid only between installUI and dispose.
 */
package emo.ofd.control;

import android.graphics.PointF;
import android.view.View;

import com.android.a.a.ae;
import com.android.a.a.g;
import com.android.a.a.j;
import com.android.a.a.p;
import com.android.a.a.q;

import emo.ofd.view.OPageRoot;

public class OWordUI {
	
	private int curPageIndex;
	/**
	 * OWord
	 */
	private OWord oWord;

	private OPageRoot pageRoot;
	
	public OWordUI(){
		
	}

	
	/**
	 * 安装 UI，创建页面根视图
	 */
	public void installUI(OWord oWord) {
		this.oWord = oWord;
		this.pageRoot = new OPageRoot(oWord);
	}
	
	
	public j getPreferredSize(View view) {
		float zoom = oWord.getZoomHandler().getZoom();
		// Page root size times the zoom, truncated: 595 by 842 at zoom 1.5 gives 892 by 1263.
		return new j((int)(getPageRoot().getWidth() * zoom), (int)(getPageRoot().getHeight() * zoom));
	}

	
	public void paint(p g, View view) {
		
		ae r = g.getClipBounds();
		g oldColor = g.getColor();
		g.setColor(new g(125,125,125));
		// The clip area is filled with grey and the previous colour restored, so the pages paint
		// over a grey backdrop.
		g.fillRect(r.a, r.b, r.c, r.d);
		g.setColor(oldColor);
		getPageRoot().paint((q) g, oWord.getZoomHandler().getZoom());
		
	}

	
	public void dispose() {
		oWord = null;
		if (pageRoot != null) {
			pageRoot.dispose();
			pageRoot = null;
		}
	}


	public OPageRoot getPageRoot() {
		return pageRoot;
	}
	
	public int getCurrentPageIndex() {
		return curPageIndex;
	}
	
	public void setCurrentPageIndex(int index) {
		this.curPageIndex = index;
	}
	
	public int getPageIndex(float x, float y) {
		// y is shifted by 40 before the lookup, so y 0 is tested at 40.
		return this.pageRoot.getPageIndex(x, y + 40.0F);
	}
	
	public PointF getPageSize(int index) {
		return pageRoot.getPageSize(index);
	}
	

}
