/*
 * Repaints the screen rectangle of an adjust-width region when the caret of the watched STWord
 * moves. caretUpdate reads the selection start and end and asks findAdjustWidthRange for region
 * spans through the document's handler 21. It passes the first span start to computeCaretRect,
 * which lays out that offset, finds the enclosing composite view and turns its relative bounds
 * into a zoomed rectangle for repaint2. A pending offset field, when it is not -1, is repainted
 * the same way and then reset to -1.
 */
package app.wp.control;

import com.android.a.a.ae;
import emo.doc.model.Document2;
import emo.i.i.layout.ViewBounds;
import emo.simpletext.control.CaretTracker;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.control.WordSource;
import emo.wp.funcs.adjustWidth.AWHandler;
import emo.wp.layout.CompositeView;
import emo.wp.layout.ParagraphView;
import emo.wp.layout.ViewUtil;

/**
 * 处理重绘调整宽度区域的侦听器.
 */

public class CaretRepaintListener extends CaretTracker {

	/**
	 * Registering as a caret listener here is what makes caretUpdate run; the constructor is
	 * private, so instances come from create.
	 */
	private CaretRepaintListener(STWord word) {
		this.view = word;
		word.addCaretListener(this);
	}

	/**
	 * Returns null when the document is null, when the offset has no root or range, or when no
	 * composite view is found; callers skip the repaint on null.
	 */
	private ae computeCaretRect(Document2 doc, long offset) {
		if (doc == null) {
			return null;
		}
		ViewBounds vb = new ViewBounds();
		ae adjustRect = new ae();
		if (doc.getRoot(offset) == null || doc.getRange(offset) == null) {
			return null;
		}
		// 图片式图形
		boolean isFloatShapeView = false;
		if (ContentTypeUtil.isWPType(doc.getContentType())) {
			long areaOff = doc.getAreaStartOffset(offset);
			// In WP content, an area start equal to either of these two fixed values marks a
			// floating-shape area; the view is then found from the caret's screen point instead of
			// from the offset.
			isFloatShapeView = areaOff == 1152921504606846976L || areaOff == 2305843009213693952L;
		}
		// 准备布局
		AttrApplier.prepareOffset(view, offset, false);

		// 找到视图
		CompositeView cview = null;
		ParagraphView paragraphView = ViewUtil.findViewAtOffset(view, offset);
		float zoom = this.view.getZoom();
		if (isFloatShapeView) {
			com.android.a.a.d.n.b p = new com.android.a.a.d.n.b(view.getCaret().getCaretX(), view.getCaret().getCaretY());
			cview = ViewUtil.findCompositeView(view, offset, p.a, p.b, false, zoom);
			adjustRect = ViewUtil.getRectAtPoint(p.a, p.b, adjustRect, view);
			// The caret point is in screen pixels, so it is divided by zoom to get layout
			// coordinates.
			paragraphView = ViewUtil.findViewAt(view, p.a / zoom, p.b / zoom);
		} else {
			cview = ViewUtil.getSectionAt(view, offset, false);
		}
		if (cview == null) {
			return null;
		}
		// 获取换算后的坐标和长宽
		vb = ViewUtil.getRelativeBounds(cview, isFloatShapeView, vb, paragraphView);
		// Position uses the real zoom, but size uses zoom clamped to at least 1, rounded, plus one
		// pixel: width 10.2 at zoom 0.5 gives (int)(10.2 + 0.5) + 1 = 11, and at zoom 2 gives
		// (int)(20.4 + 0.5) + 1 = 21.
		adjustRect.a = (int) (vb.x * zoom);
		adjustRect.b = (int) (vb.y * zoom);
		// 设置高度和宽度
		if (zoom < 1.0f) {
			zoom = 1.0f;
		}
		adjustRect.c = (int) (vb.width * zoom + 0.5) + 1;
		adjustRect.d = (int) (vb.height * zoom + 0.5) + 1;

		return adjustRect;
	}

	/**
	 * 创建一个侦听器,参数为要监听是STWord
	 */
	public static CaretRepaintListener create(STWord view) {
		return new CaretRepaintListener(view);
	}

	/**
	 * 找到offset和anchor之间的需要调整宽度的区域
	 *
	 * @param offset
	 *            当前偏移量
	 * @param caretPos
	 *            可移动焦点
	 */
	private long[] findAdjustWidthRange(Document2 doc, final long offset, long caretPos) {
		if (doc == null) {
			return null;
		}
		long spans[] = null;
        AWHandler handler = (AWHandler) doc.getHandler(21);
		// With no selection only the area at the caret is looked up; otherwise the area at offset
		// is taken first and may be replaced by a range search.
		if (offset != caretPos) {
			spans = handler.getAdjustWidthArea(doc, offset);
			boolean func;
			long low;
			long high;
			// Bounds are ordered low to high; for a backward selection low is caretPos - 1, so the
			// character before the caret is included, and func is false. For example offset 10 and
			// caretPos 4 give low 3, high 10.
			if (caretPos > offset) {
				low = offset;
				high = caretPos;
				func = true;
			} else {
				low = caretPos - 1;
				func = false;
				high = offset;
			}
			// The range search runs when no area was found at offset or the selection is backward,
			// and only if low is not before the area start of caretPos. Going forward the search
			// result always replaces spans; going backward it replaces spans only when it is not
			// null.
			if (spans == null || offset > caretPos) {
				if (low >= doc.getAreaStartOffset(caretPos)) {
					long tempSpan[] = handler.findAdjustWidhtArea(low, high, func);
					if (tempSpan != null || offset <= caretPos) {
						spans = tempSpan;
					}
				}
			}
		} else {
			spans = handler.getAdjustWidthArea(doc, caretPos);
		}
		return spans;
	}

	/**
	 * 重绘光标位置是调整宽度到区域
	 */
	@Override
	public void caretUpdate(WordSource ws) {
		// Events from any other word are ignored.
		if (ws.getWord() != view) {
			return;
		}
		STWord word = view.getActiveWord();
		if (word != null) {
			// The active word's adjust-width manager is refreshed before any rectangle is
			// computed.
			word.getAWManager().refresh();
		}
		long selOldOff = ws.getStart();
		long caretPos = ws.getEnd();
		Document2 doc = view.getDocument();
		// Negative positions or positions without a root or range end the update with no repaint.
		if (selOldOff < 0 || caretPos < 0 || doc.getRoot(selOldOff) == null || doc.getRange(selOldOff) == null || doc.getRoot(caretPos) == null || doc.getRange(caretPos) == null) {
			return;
		}
		// The selection end is passed as offset and the selection start as caretPos, so "forward"
		// in findAdjustWidthRange means the start lies after the end.
		spans = findAdjustWidthRange(doc, caretPos, selOldOff);
		if (spans != null) {
			ae adjustRect = computeCaretRect(doc, spans[0]);
			if (adjustRect != null) {
				view.repaint2(adjustRect);
			}
		}
		if (offset != -1) {
			ae adjustRect = computeCaretRect(doc, offset);
			if (adjustRect != null) {
				view.repaint2(adjustRect);
			}
			offset = -1;
		}
	}

}
