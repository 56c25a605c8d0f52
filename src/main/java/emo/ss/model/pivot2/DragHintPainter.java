/*
 * Paints the pivot table's drop-zone outlines and the prompt text shown in empty zones, and passes
 * per-cell handle drawing to the table's refresher. paintDragHints resolves the pivot group from
 * function 14 and turns the first and last cell bounds of the page, row, column and data ranges
 * into pixel rectangles. It strokes these rectangles with a 2-pixel ZONE_BORDER line and centres a
 * prompt in each zone with no fields using drawHint. The color and stroke of the graphics are
 * saved first and restored at the end.
 */
package emo.ss.model.pivot2;

import com.android.a.a.e_2;
import com.android.a.a.g;
import com.android.a.a.m;
import com.android.a.a.k;
import com.android.a.a.q;
import com.android.a.a.ae;
import com.android.a.a.ah;
import com.android.a.a.d.a;

import emo.book.model.Sheet;
import emo.commonkit.ConstantPool;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontGraphics;
import app.doors.CellRange;
import emo.ebeans.ThemeColors;
import emo.ss.embed.SheetView;
import emo.ss.model.filter.hint.HintState;

public class DragHintPainter {

	/**
	 * Returns whatever the refresher's draw returns for the point (wx, wy).
	 */
	public static int drawHandleAt(SheetView pane, com.android.a.a.q g, Sheet view, int wx, int wy, int x,
			int y, float scale, BorderCalc pt) {
		return pt.getRefresher().draw(g, pane, view, wx, wy, x, y, scale);
	}

	// Draws text centred in r, rotated when r is taller than wide, with the font shrunk to fit.
	private static void drawHint(com.android.a.a.q g, SheetView pane, String text, com.android.a.a.ae r) {
		int w = r.c;
		int h = r.d;
		com.android.a.a.k font = ThemeColors.defaultFont;
		com.android.a.a.m metrics = FontCache.getFontMetrics(font);
		float tw = metrics.stringWidth(text);
		// Two extra units of width keep the text off the zone's edges.
		tw += 2;
		float th = metrics.getHeight();
		// For a wide zone, e.g. w = 100, h = 20, tw = 60, th = 15, ratio = min(1.5, 1.33) = 1.33,
		// so a 12-point font grows to 16; a tall zone fits the text length against its height
		// because the text is drawn rotated.
		float ratio = w >= h ? Math.min(w * 0.9F / tw, h / th) : Math.min(h * 0.9F / tw, w / th);
		if (ratio != 1.0F) {
			float size = font.getSize() * ratio;
			// If the scaled font would be 2 points or smaller, nothing is drawn.
			if (size <= 2.0F) {
				return;
			}
			font = font.deriveFont(size);
			metrics = FontCache.getFontMetrics(font);
			tw = metrics.stringWidth(text);
			th = metrics.getHeight();
		}
		com.android.a.a.k of = g.getFont();
		g.setColor(ConstantPool.colorFromRgb(102, 102, 102));
		g.setFont(font);
		if (w >= h) {
			com.android.a.a.d.a transform = g.getTransform();
			int drawX = r.a;
			if (pane.isRtl()) {
				// In right-to-left panes x is mirrored, e.g. pane width 800, r.a 100, r.c 200
				// gives drawX 500, and then the pane's mirroring transform is applied.
				drawX = pane.getWidth() - r.a - r.c;
				transform = g.getTransform();
				g.transform(pane.getArabicTran());
			}
			g.drawString(text, drawX + ((w - tw) / 2.0F), (r.b + (h - th) / 2.0F) + metrics.getAscent());
			if (pane.isRtl()) {
				g.setTransform(transform);
			}
		} else {
			com.android.a.a.d.a transform = g.getTransform();
			int drawX = r.a;
			if (pane.isRtl()) {
				drawX = pane.getWidth() - r.a - r.c;
				g.transform(pane.getArabicTran());
			}
			// A quarter turn about the rectangle's centre makes text laid out horizontally around
			// that centre read vertically.
			g.rotate(Math.PI / 2, (drawX + w / 2), (r.b + h / 2));
			g.drawString(text, drawX + (w - tw) / 2.0F, (r.b + (h - th) / 2.0F) + metrics.getAscent());
			g.setTransform(transform);
		}
		g.setFont(of);
	}

	public static void clearHints(SheetView view) {
	}

	public static void paintDragHints(SheetView pane, FontGraphics frc) {
		BorderSpec function = (BorderSpec) pane.getModel().getFunction(14); // choice: function 14 is the book's pivot group BorderSpec, as every other getFunction(14) site
		BorderCalc pt = (BorderCalc) (function != null ? function.resolveFor(pane) : null);
		if (pt == null) {
			return;
		}
		// Nothing is painted unless a hint is current and visible and the model allows dragging.
		if (HintState.getCurrentHint() == null || !HintState.isHintVisible() || !pt.getModel().isDragEnabled()) { // choice: the flag DragHandleController.createHandles tests before it builds these CellHighlighter handles (RowModel flag 22, expand/collapse buttons)
			return;
		}
		com.android.a.a.ae hd = null;
		CellRange pageRange = PivotCellUtils.getPivotRowRange(pt);
		int regionIndex = pane.getActiveRegionViewID();
		// Only the page zone is optional; the other three ranges are used without a null check.
		if (pageRange != null) {
			com.android.a.a.ae start = pane.getCellBounds(regionIndex, pageRange.getStartRow(), pageRange.getStartColumn(), false);
			com.android.a.a.ae end = pane.getCellBounds(regionIndex, pageRange.getEndRow(), pageRange.getEndColumn(), false);
			// The rectangle runs from the start cell's origin to the far edge of the end cell,
			// e.g. start (10, 20) and end (50, 40, 30, 20) give width 70 and height 40.
			hd = new com.android.a.a.ae(start.a, start.b, (end.a + end.c - start.a), (end.b + end.d - start.b));
		}
		CellRange range = PivotCellUtils.getPivotColumnRange(pt);
		com.android.a.a.ae start = pane.getCellBounds(regionIndex, range.getStartRow(), range.getStartColumn(), false);
		com.android.a.a.ae end = pane.getCellBounds(regionIndex, range.getEndRow(), range.getEndColumn(), false);
		com.android.a.a.ae rd = new com.android.a.a.ae(start.a, start.b, (end.a + end.c - start.a), (end.b + end.d - start.b));
		range = PivotCellUtils.getPivotDataRange(pt);
		start = pane.getCellBounds(regionIndex, range.getStartRow(), range.getStartColumn(), false);
		end = pane.getCellBounds(regionIndex, range.getEndRow(), range.getEndColumn(), false);
		com.android.a.a.ae cd = new com.android.a.a.ae(start.a, start.b, (end.a + end.c - start.a), (end.b + end.d - start.b));
		range = PivotCellUtils.getPivotFilterRange(pt);
		int sr = range.getStartRow();
		int sc = range.getStartColumn();
		start = pane.getCellBounds(regionIndex, sr, sc, false);
		end = pane.getCellBounds(regionIndex, range.getEndRow(), range.getEndColumn(), false);
		com.android.a.a.ae dd = new com.android.a.a.ae(start.a, start.b, (end.a + end.c - start.a), (end.b + end.d - start.b));
		// In right-to-left panes every zone is shifted one pixel left.
		if (pane.isRtl()) {
			if (hd != null) {
				--hd.a;
			}
			--rd.a;
			--cd.a;
			--dd.a;
		}
		com.android.a.a.g old = frc.getColor();
		com.android.a.a.ah os = frc.getStroke();
		frc.setStroke(new com.android.a.a.e_2(2.0F));
		frc.setColor(com.android.a.a.g.ZONE_BORDER);
		if (hd != null) {
			// With first-range fields present, only the outline is drawn; otherwise the outline
			// and prompt appear only if every cell of the page range is empty.
			if (pt.getFirstRanges().size() != 0) {
				frc.draw(hd);
			} else {
				int startRow = pageRange.getStartRow();
				int startCol = pageRange.getStartColumn();
				int endRow = pageRange.getEndRow();
				int endCol = pageRange.getEndColumn();
				boolean flag = false;
				Sheet sheetModel = pane.getActiveSheet();
				for (int r = startRow; r <= endRow; ++r) {
					for (int c = startCol; c <= endCol; ++c) {
						Object value = sheetModel.getCellAt(r, c);
						if (value != null) {
							flag = true;
							break;
						}
					}
				}
				if (!flag) {
					frc.draw(hd);
					drawHint(frc, pane, "请将页字段拖至此处", hd);
				}
			}
		}
		frc.setColor(com.android.a.a.g.ZONE_BORDER);
		frc.draw(rd);
		frc.draw(cd);
		frc.draw(dd);
		// Prompts are drawn only when there are no last-range fields; the row and column prompts
		// also need their own axis to be empty.
		if (pt.getLastRanges().size() == 0) {
			if (pt.getSections().size() == 0) {
				drawHint(frc, pane, "将行字段拖至此处", rd);
			}
			if (pt.getLayers().size() == 0) {
				drawHint(frc, pane, "将列字段拖至此处", cd);
			}
			// These are differences between end and start, so rows >= 13 means at least 14 rows.
			int rows = range.getEndRow() - sr;
			int cols = range.getEndColumn() - sc;
			// the data hint area is capped at 13 rows by 6 columns
			if (rows >= 13 || cols >= 6) {
				// The end cell is clamped to sr + 12 and sc + 5, so a 20-row data range (rows =
				// 19) is shown only to the bottom of its 13th row.
				ae start2 = pane.getCellBounds(regionIndex, (sr + ((rows >= 13) ? 12 : rows)),
						sc + ((cols >= 6) ? 5 : cols), false); // choice: getCellBounds returns the ae rectangle (a x, b y, c width, d height)
				dd.c = ((start2.a + start2.c) - start.a);
				dd.d = ((start2.b + start2.d) - start.b);
			}
			drawHint(frc, pane, "请将数据字段拖至此处", dd);
		}
		frc.setColor(old);
		frc.setStroke(os);
	}

}
