/*
 * Text UI that maps between view points and model positions and measures and paints an STWord
 * through its ContainerView2 layout. Each mapping call holds the document read lock, divides view
 * coordinates by the zoom before asking the layout and scales results back by it, so the layout
 * works in unzoomed units. attachWord must run first: it stores the word, creates the layout and a
 * WordEventDispatcher and registers that listener with the document; detachView unregisters it,
 * and release closes the layout and listener. Painting sets the layout's mark flags, paints at the
 * current scale, then paints highlights.
 */
package emo.simpletext.control;

import android.graphics.Canvas;
import android.view.View;

import app.table.action.EditController;
import emo.doc.model.Document2;
import emo.i.i.layout.ViewBounds;
import emo.ebeans.ThemeColors;
import emo.main.MainApp;
import emo.simpletext.layout.ContainerView2;
import app.wp.control.ControlUtil;
import app.wp.control.EWord;
import app.wp.control.MagnifierHelper;

public class SimpleTextController extends TextUI {
	protected STWord word;
	protected ContainerView2 layout;
	protected EditController documentListener;

	@Override
	public long viewToModel(float x, float y, boolean[] split, boolean inBounds) {
		Document2 doc = word.getDocument();
		doc.readLock();
		float zoom = 1;
		try {
			// In fit-screen view the zoom stays 1; otherwise, at zoom 2, view point (100, 40) is
			// looked up at layout point (50, 20).
			if (!word.isFitScreenView()) {
				zoom = word.getZoom();
			}
			return layout.viewToModel(x / zoom, y / zoom, split, inBounds);
		} finally {
			doc.readUnlock();
		}
	}

	@Override
	public long viewToModelAt(long pos, float x, float y, boolean[] split,
			boolean inBounds) {
		Document2 doc = word.getDocument();
		doc.readLock();
		try {
			float zoom = word.getZoom();
			return layout.getModelPosition(pos, x / zoom, y / zoom, split,
					inBounds);
		} finally {
			doc.readUnlock();
		}
	}

	@Override
	public long locateModel(long pos, boolean backward, boolean[] split,
			byte visualShift, float horizonShift, float y,
			boolean xInBounds, com.android.a.a.d.n.b point, boolean targetRight) {
		Document2 doc = word.getDocument();
		doc.readLock();
		long layoutPos = 0L;
		try {
			float zoom = word.getZoom();
			// The caller's point is passed to the layout in layout units, and whatever the layout
			// leaves in it is scaled back to view units; at zoom 2, (80, 30) goes in as (40, 15).
			if (point != null) {
				point.a /= zoom;
				point.b /= zoom;
			}
			layoutPos = layout.getNextPosition(pos, backward, split,
					visualShift, horizonShift / zoom, y / zoom, xInBounds,
					point,targetRight);
			if (point != null) {
				point.a *= zoom;
				point.b *= zoom;
			}
		} finally {
			doc.readUnlock();
		}
		return layoutPos;
	}

	@Override
	public long locateModelRange(long dp, boolean backward, boolean[] split,
			byte visualShift, float horizontalShift, float y,
			boolean inBounds, boolean abandonWrapPosition) {
		// No point holder is passed, and abandonWrapPosition becomes the targetRight argument.
		return locateModel(dp, backward, split, visualShift, horizontalShift,
				y, inBounds, null,abandonWrapPosition);
	}

	@Override
	public com.android.a.a.ae modelToView(long dp, boolean inBounds) {
		return modelToRectInBounds(dp, inBounds, null);
	}

	@Override
	public com.android.a.a.ae modelToRectInBounds(long dp, boolean inBounds,
			com.android.a.a.d.n.b pointHolder) {
		Document2 doc = word.getDocument();
		doc.readLock();
		com.android.a.a.ae r;
		try {
			float zoom = word.getZoom();
			if (pointHolder != null) {
				pointHolder.a /= zoom;
				pointHolder.b /= zoom;
			}
			// The layout fills a pooled bounds object; the rectangle built from it is scaled by
			// zoom and truncated to ints, so x 10.7 at zoom 1.5 becomes 16, and a null mapping
			// gives a null result.
			ViewBounds vb = ViewBounds.obtain();
			vb = layout.mapModelToView(dp, inBounds, pointHolder, vb);
			if (pointHolder != null) {
				pointHolder.a *= zoom;
				pointHolder.b *= zoom;
			}
			if (vb == null) {
				return null;
			}
			r = new com.android.a.a.ae((int) (vb.getX() * zoom),
					(int) (vb.getY() * zoom), (int) (vb.getWidth() * zoom),
					(int) (vb.getHeight() * zoom));
			vb.recycle();
		} finally {
			doc.readUnlock();
		}
		return r;
	}

	@Override
	public com.android.a.a.j measure(View v) {
		// Before attachment, or while the document has no style manager, the view is adopted as
		// the word and its current size is returned unscaled.
		if (word == null || layout == null) {
			word = (STWord) v;
			return new com.android.a.a.j(word.getWidth(), word.getHeight());
		}
		Document2 doc = word.getDocument();
		if (doc.getAttributeStyleManager() == null) {
			word = (STWord) v;
			return new com.android.a.a.j(word.getWidth(), word.getHeight());
		}
		com.android.a.a.z inset = word.getInsets();
		com.android.a.a.j dim = new com.android.a.a.j(word.getWidth(), word.getHeight());
		float zoom = word.getZoom();
		layout.setLeftInset(inset.b);
		layout.setTopInset(inset.a);
		// Without autofit, the current size is simply scaled by the zoom.
		if (!word.isAutofit()) {
			dim.a((int) (dim.a * zoom), (int) (dim.b * zoom));
			return dim;
		}

		float w;
		float h;
		doc.readLock();
		try {
			// When the size exceeds the insets, the layout is sized to the inner area; a 0×0 size
			// gives it an effectively unbounded size instead. The span plus insets, capped at that
			// value, is scaled and rounded: span width 200 with insets summing 10 at zoom 1.5
			// gives 315.
			if (dim.a > inset.b + inset.d && dim.b > inset.a + inset.c) {
				layout.setSize(dim.a - inset.b - inset.d, dim.b - inset.a
						- inset.c);
			} else if (dim.a == 0 && dim.b == 0) {
				layout.setSize(2.1474836E09F, 2.1474836E09F);
			}

			w = Math.min(layout.getSpanWidth() + inset.b + inset.d,
					2.1474836E09F);
			h = Math.min(layout.getSpanHeight() + inset.a + inset.c,
					2.1474836E09F);
		} finally {
			doc.readUnlock();
		}
		dim.a = (int) (w * zoom + 0.5);
		dim.b = (int) (h * zoom + 0.5);
		return dim;
	}

	@Override
	public ContainerView2 getLayout() {
		return layout;
	}

	/**
	 * Posted to the UI thread after each paint to refresh the popup menu; any exception is printed
	 * and swallowed.
	 */
	private Runnable repaintTask = new Runnable() {
		@Override
		public void run() {
			try {
				word.getMouseManager().refreshPopupMenu();
			}catch (Exception e){
				e.printStackTrace();
			}

		}
	};
	public void paint(Canvas c) {
		synchronized (this) {
			try{
				float zoom;
				// Magnifier painting uses the magnifier's scale instead of the word's zoom.
				if(word.isMagnifierPaint()){
					MagnifierHelper helper = MagnifierHelper.getInstance(word);
					zoom = helper.getScale();
				}else{
					zoom = word.getZoom();
				}
				if (word == null) {
					return;
				}
				if (layout == null || layout.getChildView() == null) {
					return;
				}
				// Component type 7 never shows formatting marks; otherwise show-all overrides the
				// separate tab, space and paragraph flags.
				boolean showAll = word.getComponentType() == 7 ? false
						: word.isShowAllMark();
				boolean showTab = word.getComponentType() == 7 ? false
						: word.isShowTabMark();
				boolean showSpace = word.getComponentType() == 7 ? false
						: word.isShowSpaceMark();
				boolean showPara = word.getComponentType() == 7 ? false
						: word.isShowParaMark();
				if (showAll) {
					layout.setState(true, true, true);
				} else {
					layout.setState(showTab, showSpace, showPara);
				}
				word.getComponentType();
				layout.paint(c, null, null, 0, 0, zoom);

				// The popup refresh is skipped in read-only view mode, and highlights are painted
				// only outside find-search and when the active app type is 1.
				if(!MainApp.getInstance().isReadOnlyViewMode()){
					MainApp.getInstance().getActivity().runOnUiThread(repaintTask);
				}
				//在查找状态下不绘制高亮
				if(!(word instanceof EWord && ((EWord) word).getIsFindSearch())){
					if (MainApp.getInstance().getActiveMediator().getAppType() == 1) {

						word.getHighlighter().paint(c);
					}
				}

				if(word==null){
					return;
				}
				// Special view types also get the highlighter's graphics pass.
				if (word.getHighlighter() != null
						&& ControlUtil.isSpecialType(word
								.getViewType())) {
					word.getHighlighter().paintGraphics((com.android.a.a.p) null);
				}
			}catch (Throwable e){
				throw e;
			}
		}
	}

	@Override
	public void attachWord(STWord word) {
		this.word = word;
		// createLayout and createListener reuse any existing instance, and the listener registered
		// here is the field that detachView later removes.
		initDisabledTextColor();
		layout = createLayout(word);
		documentListener = createListener(word);
		word.getDocument().addDocumentListener(documentListener);
	}

	@Override
	public void release(boolean all) {
		// Nulling the layout and listener makes the next attachWord build fresh ones.
		if (layout != null) {
			layout.close();
			layout = null;
		}
		if (documentListener != null) {
			documentListener.release();
			documentListener = null;
		}
		word = null;
	}

	@Override
	public EditController getDocumentListener() {
		return documentListener;
	}

	/**
	 * 创建布局
	 */
	protected ContainerView2 createLayout(STWord word) {
			if (layout == null) {
				layout = new ContainerView2(word);
			}
		return layout;
	}

	@Override
	public void detachView(View v) {
		if (word != null) {
			if (word.getDocument() != null) {
				// Only the listener is unregistered; layout and listener objects are kept, so a
				// later attachWord reuses them.
				word.getDocument().removeDocumentListener(documentListener);
			}
			word = null;
		}
	}

	protected EditController createListener(STWord word) {
		if (documentListener == null) {
			documentListener = new WordEventDispatcher(word, 0);
		}
		return documentListener;
	}

	protected void initDisabledTextColor() {
		
		// Only a missing disabled text color is filled in with the theme's base color.
		if(word.getDisabledTextColor() == null){
			word.setDisabledTextColor(ThemeColors.baseColor);
		}
		
	}
}
