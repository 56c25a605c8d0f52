/*
 * Keeps the page count taken from the OWord at construction and builds the page text from a
 * zero-based page index. The count is not refreshed after construction, so the text uses the count
 * captured then.
 */
package emo.ofd.control;

import com.android.a.a.k;

import emo.ebeans.ThemeColors;

public class OFDStatusBar{
	
	private int TEXT_X = 50,TEXT_Y = 15;
	private String pageText;
	private int count;
	private boolean on_off = true;


	public OFDStatusBar(OWord oword) {
		count = oword.getPageCount();
	}

	private k getDrawFont() {
		return ThemeColors.defaultFont;
	}
	
	public void dispose() {
	}
	
	public void doLayout() {
	}
	
	public void setOn_Off(boolean on_off)
	{
		this.on_off = on_off;
	}
	
	public void setPageIndex(int index) {
		// The index is shown one-based; for example, index 2 with 10 pages gives page 3 of 10.
		int numIndex = index + 1;
		pageText = "第 "+numIndex+" 页       共 "+count+" 页 ";
	}

	public void setZoomBarVisible(boolean b) {
	}
}
