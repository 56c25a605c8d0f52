/*
 * Shows a "current/total" page label on the host while the user drags, and later scrolls the host
 * to the chosen page. One shared instance keeps the label view, the last computed page and the
 * label width between calls. showAt clamps the touch's y into the visible rect, turns the raw
 * touch y into a page index using rowHeight, rebuilds the label text and lays it out relative to
 * the visible rect. scrollToPage takes the label off the host and scrolls to the stored page's
 * view, scaled by the host zoom.
 */
package app.wp.control;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.a.a.ae;
import emo.i.i.layout.LayoutView;
import emo.commonkit.font.FontCache;
import emo.simpletext.control.STWord;
import emo.wp.layout.DocumentView;

public class PageIndicator {
	private ae visibleRect;
    private int height = 40;
    private int width = 0;
    private int pageCount;
    private float rowHeight;
    private int page;
    private TextView textView;
    /**
     * Creates the label on first use, then sets its text and resizes it; the returned width is the
     * text's measured pixel width plus swidth, and the view is 30 pixels wider. For example, text
     * measuring 50 with swidth 0 gives width 50 and an 80-pixel view.
     */
    private int updateText(Context context, String text, int swidth) {
		if (textView == null) {
			textView = new TextView(context);
			textView.setHeight(height);
			textView.setTextColor(-13312);
			textView.setTextSize(24);
			textView.setTypeface(FontCache.getTypeface(
					"Arial", Typeface.BOLD));
			width = swidth + (int) textView.getPaint().measureText(text);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width + 30, height);
			textView.setLayoutParams(params);
		}
		textView.setText(text);
		width = swidth + (int) textView.getPaint().measureText(text);
		textView.setWidth(width + 30);
		textView.getLayoutParams().width = width + 30;
		textView.setGravity(Gravity.NO_GRAVITY);
		textView.setGravity(Gravity.CENTER);
		return width;
	}
    private static PageIndicator instance = new PageIndicator();
    public static PageIndicator getInstance() {
    	return instance;
    }
	/**
	 * Uses the page stored by the last showAt; after the label is removed, the next showAt creates
	 * a fresh TextView.
	 */
	public void scrollToPage(STWord word){
		if (textView != null) {
			word.removeView(textView);
			textView = null;
		}
		LayoutView view = word.getUI().getLayout();
		if(view!=null){
			LayoutView view1 = view.getChildView();
			if(view1!=null){
				// Only a child of type 10 is treated as a DocumentView and asked for the page's
				// view.
				if(view1.getType() == 10){
					DocumentView view2 = (DocumentView)view1;
					LayoutView view3 = view2.getPageView(page);
					if (view3 != null){
						word.scrollTo(0, (int)(view3.getY()*word.getZoom()));
					}
				}
			}
		}
	}
	public boolean showAt(MotionEvent event, STWord word) {
		visibleRect = word.getVisibleRect();
		// The touch y is moved into content coordinates and then clamped; with visibleRect.b 0,
		// visibleRect.d 800 and height 40, it stays between 20 and 750.
		int y = (int) event.getY() + word.getScrollY();
		int x = word.getScrollX();
		// 滚动条与页眉之家不可以拖动的范围
		if (y <= visibleRect.b + 20)
			y = visibleRect.b + 20;
		else if (y >= visibleRect.b + visibleRect.d - height - 10)
			y = visibleRect.b + visibleRect.d - height - 10;
		// 每页平均高度
		page = (int) (event.getY() / rowHeight);
		// The raw event y, not the clamped one, picks the page, e.g. 250 / rowHeight 100 gives
		// index 2, shown as "3". With pageCount 5, a result of 7 becomes 4, and any negative
		// result becomes 0.
		page = page + 1 > pageCount ? pageCount - 1 : page;
		page = Math.max(0, page);
		updateText(word.getContext(),
				(String.valueOf(page + 1) + "/" + String.valueOf(pageCount)), 0);
		// The label's right edge sits 100 pixels left of visibleRect.c plus the scroll x, and it
		// spans width + 30 pixels to the left of that point.
		textView.layout(visibleRect.c + x - width - 130, y, visibleRect.c + x - 100, y + height);
		return true;
	}
}
