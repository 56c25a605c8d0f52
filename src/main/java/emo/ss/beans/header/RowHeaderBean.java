/*
 * Draws and handles the row-number strip at the left of a spreadsheet view. It paints labels for
 * each vertical pane, hit-tests touches to choose between selecting rows and dragging a row
 * height, and shows a popup of row commands. Touch input enters through onTouchEvent. selectRowAt
 * picks the row and a touch state, and handlePress starts a selection or a drag. updateRowResize
 * then tracks a preview height that rowHeightOf feeds to the painter, and finishRowResize commits
 * it as one undoable edit. The font, width and digit count are rebuilt by updateZoom, and the
 * popup buttons route back to onClick, which applies the matching workbook operation and closes
 * the popup.
 */
package emo.ss.beans.header;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.android.a.a.e_2;
import com.android.a.a.g;
import com.android.a.a.m;
import com.android.a.a.k;
import com.android.a.a.d_2;
import com.android.a.a.ae;
import com.android.a.a.ah;
import com.syrotro.office.base.R;
import com.syrotro.ui.cmcc.CopyPasteDialog;

import emo.book.model.Sheet;
import emo.book.model.Workbook;
import emo.chart.control.ChartCommage;
import emo.commonkit.CellTextUtil;
import emo.commonkit.ConstantPool;
import emo.commonkit.EditUndoHelper;
import emo.commonkit.MeasureUtil;
import emo.commonkit.font.CompatFont;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.FontGraphics;
import emo.commonkit.font.ScaledFontMetrics;
import app.doors.CellRange;
import app.doors.DefaultAttrs;
import app.doors.Disposable;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.ebeans.CharMetrics;
import emo.ebeans.ThemeColors;
import emo.image.ZoomRatio;
import emo.main.AndroidScreenUtil;
import emo.main.MainApp;
import emo.main.MainTool;
import emo.main.ProgressDialogUtil;
import emo.main.Utils;
import emo.main.YozoApplication;
import emo.resource.label.CommandLabels;
import app.shape.edit.CellChange;
import emo.simpletext.control.STWord;
import emo.simpletext.layout.CharStyle;
import emo.ss.beans.selection.CellSelector;
import emo.ss.beans.selection.SelectionManager;
import emo.ss.embed.SheetView;
import emo.ss.layout.ObjectOperation;
import emo.ss.layout.SheetLayoutUtil;
import emo.ss.model.paste.AutoShapeDefaults;
import emo.ss.model.paste.CellClipboard;
import emo.ss.model.sheetconfig.ObjectLayout;
import emo.ss.model.sheetconfig.RegionSettings;
import emo.style.TextStyle;
import emo.ss.beans.sheet.SplitBar;

import java.util.Vector;

public class RowHeaderBean implements View.OnClickListener, Disposable {

	/**
	 * Created on the first showPopup and refilled on later calls. onClick compares the button
	 * fields below by identity, so they refer to the views added most recently.
	 */
	private CopyPasteDialog popupDialog;
	private View cutButton;
	private View copyButton;
	private View pasteButton;
	private View deleteButton;
	private View insertButton;
	private View adaptiveButton;
	private View clearButton;
	private View hideButton;
	private View unhideButton;

	private SheetView sheetView;
	private Workbook model;
	/**
	 * Label font for the current zoom. adjustFont may replace it with smaller sizes until the
	 * widest expected label fits headerWidth.
	 */
	private com.android.a.a.k font;
	private com.android.a.a.m textMeasurer;
	private float zoom;
	private int headerWidth;
	/**
	 * Character count of the widest expected label, never below 3. refreshSizes sets it from
	 * computeLabelWidth, and drawRowCell compares against it to detect when the width no longer
	 * matches.
	 */
	private int labelDigits = 3;
	/**
	 * Upper bound for a dragged row height: 588 scaled by zoom and rounded.
	 */
	private int maxRowHeight;
	// ring buffer of row labels for rows (cacheBase - 255) .. cacheBase, indexed by row % 256
	private int cacheBase = 255;
	private int cacheSize = 256;
	private String[] labelCache = new String[cacheSize];
	/**
	 * Header bounds in view pixels, as setHeaderRect assigns them: a is x, b is y, c is width, d
	 * is height.
	 */
	private com.android.a.a.ae headerRect = new com.android.a.a.ae(0, 0, 0, 0);
	/**
	 * Row found by the last hit test; while a drag is active, the row being resized.
	 */
	private int selectedRow = -1;
	/**
	 * Set only through setTouchState. States 2 and 3 start a height drag on press, 1 starts a
	 * header selection, and 0 ends the press handling before any selection or drag starts.
	 */
	private int touchState;
	/**
	 * When false, getRowSelectionType reports no highlight for any row.
	 */
	private boolean rowSelectMode;
	/**
	 * Touch y at the press that started a drag; updateRowResize adds the finger's travel from here
	 * to the starting height.
	 */
	private int dragStartY;
	/**
	 * getRowY of the dragged row minus 1, the origin from which the preview's end edge is
	 * measured.
	 */
	private int dragEndY;
	private int pane;
	/**
	 * -1 when no pane is frozen. Otherwise it is the row just above the split, whose bottom border
	 * is drawn in the freeze color.
	 */
	private int frozenRow = -1;
	/**
	 * -2 means no anchor. While a drag has collapsed the row to zero height, this is the visible
	 * row above that takes over the drag, and rows after it up to selectedRow are previewed with
	 * zero height.
	 */
	private int anchorRow = -2;
	/**
	 * Previewed height of selectedRow during a drag; zero or less means the drag will hide rows
	 * instead of sizing them.
	 */
	private int dragRowHeight;
	/**
	 * Previewed height of anchorRow while the dragged row is collapsed.
	 */
	private int pendingRowHeight;
	/**
	 * True from a hover move until the next up or cancel. It suppresses the resize guide and lets
	 * hovering over an unselected row still report a resize state.
	 */
	boolean hovering;
	/**
	 * True once a drag has moved. rowHeightOf returns preview heights only while it is set, and
	 * finishRowResize writes to the model only when it is set.
	 */
	private boolean resizing = false;

	/**
	 * Height in pixels of the touch band at a row edge that counts as a resize grip, read once
	 * from resources for every instance.
	 */
	private static final int rowResizingHeight = MainApp.getInstance().getResources()
			.getDimensionPixelOffset(R.dimen.yozo_office_ss_row_resizing_height);
	/**
	 * Largest zoom factor applied to the label font; beyond it, labels stop growing with the zoom.
	 */
	private final float resizeThreshold = 1.5f * ZoomRatio.ratio;

	/**
	 * updateZoom runs here so the font, metrics and width exist before the first draw or width
	 * query.
	 */
	public RowHeaderBean(SheetView sheetView) {
		this.hovering = false;
		this.sheetView = sheetView;
		this.model = sheetView.getModel();
		this.updateZoom();
	}

	/**
	 * Returns the view y just past the end of the sheet's content in the pane holding y. This is
	 * the content height (scaled when zoom exceeds 1) plus the pane's top, minus that pane's
	 * scroll. With a split, a y below the split line plus bar uses the bottom pane's origin and
	 * scroll. selectRowAt treats touches at or past this value as lying beyond the last row.
	 */
	private int computeViewY(int y) {
		ObjectLayout sheetViewModel = sheetView.getSheetViewModel();
		int fy = (zoom > 1.0) ? sheetView.getScaledContentSize(1)
			: sheetView.getContentSize(1);
		int viewY;

		if (sheetViewModel.getChild(2) != null) {
			int splity = sheetView.getSplitY();
			if ((sheetViewModel.getFlagBits() & 1) != 0)
				splity += emo.ui.sizes.SheetSizes.splitBarSize;
			viewY = (y > splity) ? fy + splity
				- sheetView.getRegionScrollY(2) : (sheetView.getViewY() + fy - sheetView.getRegionScrollY(0));
		} else {
			viewY = sheetView.getViewY() + fy - sheetView.getRegionScrollY(0);
		}

		return viewY;
	}

	/**
	 * Returns -1 unless every selected range spans columns 0 through 16383. Otherwise it returns
	 * the smallest start row among the ranges containing row, or -1 if none does. For ranges 5–10
	 * and 3–8 and row 6, the first sets 5 and the second replaces it with 3; the reverse order
	 * also yields 3.
	 */
	private int findFullRowSelectionStart(Sheet sheetView, int row) {
		Vector v = sheetView.getSelectedRanges();
		if ((v == null) || (v.size() == 0))
			return -1;
		int cnt = v.size();
		int rangeFulledRow = -1;
		CellRange range;
		for (int i = 0; i < cnt; i++) {
			range = (CellRange) v.get(i);

			if ((range.getStartColumn() != 0) || (range.getEndColumn() != 16383))
				return -1;

			if ((row >= range.getStartRow()) && (row <= range.getEndRow())) {
				if ((rangeFulledRow < range.getStartRow()) && (rangeFulledRow >= 0))
					continue;

				rangeFulledRow = range.getStartRow();
			}
		}

		return rangeFulledRow;
	}

	/**
	 * Returns the label unchanged; the call sites send custom-labeled sheets through here.
	 */
	private String filterLabel(Sheet sv, int row, String s) {
		return s;
	}

	/**
	 * Paints labels for consecutive rows, starting at row with its top at y, until the painted
	 * rows reach endY. The first loop only advances row and y past rows ending above startY. The
	 * second paints rows that end before endY. The row crossing endY is painted last with
	 * reCompute set, so its label length can trigger a relayout. Heights come from rowHeightOf, so
	 * a drag preview is painted without changing the model.
	 */
	private void drawRowRange(FontGraphics g, int row, int x, int y, int w, com.android.a.a.ae clipRect, int startY, int endY) {
		Sheet sheetView = this.sheetView.getActiveSheet();
		int height = rowHeightOf(row);
		int y0;
		// skip the rows above the visible area
		while (true) {
			y0 = y + height;
			// 1048575 is the highest row index these loops reach, which bounds the walk.
			if ((y0 >= startY) || (row >= 1048575)) {
				y0 = y;
				break;
			}
			// When getNextRow reports a row beyond row + 1, the walk resumes from the row just
			// before it. A negative result ends the walk.
			int nextStart = sheetView.getNextRow(row);
			if (nextStart < 0)
				break;

			row = (nextStart > row + 1) ? (nextStart - 1) : (row + 1);
			height = rowHeightOf(row);
			y = y0;
		}

		int y1;
		while (true) {
			y1 = y0 + height;
			if ((y1 >= endY) || (row >= 1048575)) {
				y1 = y0;
				break;
			}
			// Zero-height rows, whether hidden or collapsed by the drag preview, take no space and
			// are not painted.
			if (height > 0) {
				drawRowCell(g, sheetView, x, y0, w, height, row, clipRect, false);
			}

			int nextStart = sheetView.getNextRow(row);
			if (nextStart < 0)
				break;

			row = (nextStart > row + 1) ? (nextStart - 1) : (row + 1);
			height = rowHeightOf(row);
			y0 = y1;
		}

		if (height > 0) {
			drawRowCell(g, sheetView, x, y1, w, height, row, clipRect, true);
			y1 += height;
		}

		// During a drag that reaches the last row index, the area between the painted rows and
		// endY is filled with the body color.
		if ((resizing) && (row == 1048575)) {
			g.setColor(ThemeColors.bodyColor);
			g.fillRect(x, y1, w, endY - y1);
		}
	}

	/**
	 * Paints one header cell: a background by selection type, a centred label and border lines.
	 * With reCompute set, the label length (at least 3) is checked against labelDigits. If it
	 * differs and computeLabelWidth also disagrees, the view is invalidated and nothing is drawn,
	 * since the header width depends on that digit count.
	 */
	private void drawRowCell(FontGraphics g, Sheet sheetView, int x, int y0, int w, int h, int row,
			com.android.a.a.ae clipRect, boolean reCompute) {
		String label = sheetView.isCustomLabeled() ? filterLabel(sheetView, row, rowLabel(row)) : rowLabel(row);
		if (reCompute) {
			int len = Math.max(label.length(), 3);
			if ((labelDigits != len) && (computeLabelWidth() != labelDigits)) {
				this.sheetView.invalidate();
				return;
			}
		}
		com.android.a.a.g borderColor = ColumnHeader.borderColor;

		com.android.a.a.g bgColor = sheetView.getRowHeaderColor(row);
		com.android.a.a.g colorValue = bgColor == null ? ThemeColors.subtleFill : bgColor;
		if (sheetView.isCustomLabeled()) {
			colorValue = com.android.a.a.g.customLabelColor;
		}

		// In signature view no row is highlighted.
		byte selectionType = MainApp.getInstance().isSignView() ? 0 : this.getRowSelectionType(row);
		if (selectionType == 1 || selectionType == 3) {
			bgColor = ColumnHeader.selectedBackgroundColor;
			g.setColor(bgColor);
			g.fillRect(x, y0, w, h);
		} else {
			// Type 2, a row inside a full-width range, uses the scheme fill, extended one pixel
			// upward over the previous row's bottom line.
			if (selectionType == 2) {
				colorValue = colorValue != ThemeColors.linkColor
					? ConstantPool.colorFromRgb(255 - colorValue.getRed(), 255 - colorValue.getGreen(),
						255 - colorValue.getBlue())
					: ThemeColors.subtleFill;

				bgColor = ColumnHeader.schemeColor;
				g.setColor(bgColor);
				g.fillRect(x, y0 - 1, w, h + 1);
			} else {
				bgColor = ColumnHeader.headerBackgroundColor;
				g.setColor(bgColor);
				g.fillRect(x, y0, w, h);
			}
		}

		g.setColor(colorValue);
		// Centres the label horizontally, with the baseline 8 pixels above the cell bottom. For a
		// cell 40 wide at x 0 with a label 22 wide, tx is 9.
		int tx = (w - this.textMeasurer.stringWidth(label)) / 2 + x;

		// The text height is read according to the metrics type, rounding the fractional heights
		// of scaled and composite metrics. It only decides whether the label needs clipping.
		int stringHeight;
		if (this.textMeasurer instanceof ScaledFontMetrics) {
			ScaledFontMetrics scaledFontMetrics = (ScaledFontMetrics) this.textMeasurer;
			stringHeight = (int) (scaledFontMetrics.getHeightFor(CharStyle.DEFAULT) + 0.5);
		} else if (!(this.textMeasurer instanceof CompositeFont)) {
			stringHeight = this.textMeasurer.getHeight();
		} else {
			CompositeFont compositeFont = (CompositeFont) this.textMeasurer;
			stringHeight = (int) (compositeFont.measureHeight(CharStyle.DEFAULT) + 0.5);
		}

		int ty = y0 + h - 8;
		g.setFont(this.font);
		g.setColor(selectionType == 2 ? ColumnHeader.selectedHeaderFontColor
			: ColumnHeader.headerFontColor);

		// A label taller than the row is clipped to the cell so it does not draw over neighbouring
		// headers. The graphics state is saved and restored around the clip.
		if (stringHeight > h) {
			Object state = com.android.a.a.d_2.save(g);
			g.clipRect(x, y0, w, h);
			g.drawString(label, tx, ty);
			com.android.a.a.d_2.restore(g, state);
		} else {
			g.drawString(label, tx, ty);
		}

		g.setColor(borderColor);
		com.android.a.a.ah stroke = g.getStroke();
		Float borderScale = SheetView.getBorderScale();
		// When a border scale is set, the stroke width is 1 divided by it. The original stroke is
		// put back after the last line.
		if (borderScale != null) {
			g.setStroke(new com.android.a.a.e_2(1.0F / borderScale.floatValue()));
		}

		// A top border is drawn where the previous row is hidden. During a drag whose row is the
		// previous one, it is drawn only once an anchor exists.
		boolean sep1 = resizing && row - 1 == selectedRow ?
			anchorRow != -2
			: (row > 0 && sheetView.isRowHidden(row - 1));
		if (sep1) {
			g.drawLine(x, y0, x + w, y0);
		}

		g.drawLine(x, y0, x, y0 + h - 1);
		// Highlighted rows get a filled scheme-colored strip at the right edge instead of the
		// plain right border line.
		if (selectionType != 0) {
			g.setColor(ColumnHeader.schemeFillColor);
			g.fillRect(x + w - 1 - 3, y0 - 1, x + w - 1, y0 + h);
			g.setColor(borderColor);
		} else {
			g.drawLine(x + w - 1, y0, x + w - 1, y0 + h - 1);
		}

		// The bottom line of the frozen row uses the freeze color.
		if (row == frozenRow) {
			g.setColor(com.android.a.a.g.freezeLineColor);
		}

		g.drawLine(x, y0 + h - 1, x + w, y0 + h - 1);
		g.setStroke(stroke);
	}

	/**
	 * Paints one pane's rows. It returns early when the region is missing, or when the pane does
	 * not overlap the band startY..endY across the clip's width. The canvas moves up by the pane's
	 * scroll offset (the split offset when useSplitOffset is set), so rows are laid out from the
	 * region's start row at unscrolled positions. The height grows by the same offset so the clip
	 * still covers the visible part, and element shifts the start y further.
	 */
	private void drawPane(FontGraphics g, RegionSettings row, int x, int y, int w, int h, com.android.a.a.ae clipRect, int startY,
			int endY, boolean useSplitOffset, int element) {
		if (row == null)
			return;

		if (!CellTextUtil.intersectsRect(clipRect.a, startY, clipRect.c, endY - startY, x, y, w, h))
			return;

		int bh = useSplitOffset ? this.sheetView.getSplitOffsetY() : this.sheetView.getOffsetY();
		h += bh;
		g.saveCanvas();
		g.translate(0, -(useSplitOffset ? this.sheetView.getSplitOffsetY() : this.sheetView.getOffsetY()));
		g.clipRect(x, y, w, h);
		com.android.a.a.ae clip = g.getClipBounds();
		drawRowRange(g, row.getStartRow(), x, y - element, w, clip, startY, endY);
		g.restoreCanvas();
	}

	/**
	 * Places the popup vertically next to region. The region's screen rectangle is the column and
	 * row positions minus scroll, plus the sheet view's global rectangle, and the gap is 14 dp. A
	 * one-row region puts the popup below the row unless the space above it exceeds the dialog
	 * height. A taller region prefers below, when the screen height minus 36.7 dp leaves room, and
	 * then above; otherwise the popup sits inside the region's bottom edge. The popup's x is the
	 * header width.
	 */
	private void showDialogAt(CellRange region) {
		Rect rec = this.sheetView.getGlobleRect();
		Rect rect = new Rect();
		rect.left = this.sheetView.getColumnX(region.getStartColumn()) - this.sheetView.getOffsetX() + rec.left;
		rect.top = this.sheetView.getRowY(region.getStartRow()) - this.sheetView.getOffsetY() + rec.top;
		rect.right = this.sheetView.getColumnsWidth(region.getStartColumn(), region.getEndColumn()) + rect.left;
		rect.bottom = this.sheetView.getRowsHeight(region.getStartRow(), region.getEndRow()) + rect.top;
		int spaceHeight = this.popupDialog.getDialogHeight();
		int spaceWidth = Utils.dip2px(this.sheetView.getContext(), 14.0F);
		int topy;
		// Example: with the dialog 120 high, a gap of 14 and the row's top 200 below the view top,
		// t is 186, which exceeds 120, so topy is rect.top - 134, above the row.
		if (rect.bottom - rect.top <= this.sheetView.getRowHeight(region.getStartRow())) {
			topy = rect.top + this.sheetView.getRowHeight(region.getStartRow()) + spaceWidth;
			int t = rect.top - rec.top - spaceWidth;
			if (t > spaceHeight) {
				topy = rect.top - spaceHeight - spaceWidth;
			}

		} else {
			topy = rect.bottom - spaceHeight - spaceWidth;
			int t = rect.top - rec.top - spaceWidth;

			int st = AndroidScreenUtil.getScreenHeightWidth(this.sheetView.getContext())[0]
				- Utils.dip2px(this.sheetView.getContext(), 36.7f) - rect.bottom - spaceWidth;

			if (st >= spaceHeight) {
				topy = rect.bottom + spaceWidth;
			} else if (t >= spaceHeight) {
				topy = rect.top - spaceHeight - spaceWidth;
			}
		}
		popupDialog.showDialogOnSS(sheetView, this.sheetView.getRowHeaderWidth(), topy);
	}

	/**
	 * Ends a gesture. For selection states it clears the drag marker. For drag states it
	 * reactivates the selection range and, if a drag moved, writes the result. When the row lies
	 * inside a full-row selection, the result goes to the model's selection vector; otherwise it
	 * goes to the dragged row. A height of zero or less hides rows instead of sizing them. All
	 * changes go into one CompoundEdit recorded for undo under a fixed label.
	 */
	private boolean finishRowResize(MotionEvent e) {
		SheetLayoutUtil.exported = false;
		if (touchState == 1)
			sheetView.getSelectBorder().clearDrag();

		if (touchState == 4) {
			this.sheetView.getSelectBorder().clearDrag();
		}
		if ((touchState == 2) || (touchState == 3)) {
			this.sheetView.getSelectRange().setActive(true);
			if (resizing) {
				Edit commandEdit;
				// The model's reset flag is turned off while the edits are built and restored in
				// the finally block, even if an edit throws.
				boolean lockNotify = model.getResetFlag();
				model.resetFlag(false);
				try {
					CompoundEdit edit = new CompoundEdit();
					Sheet sheetView = this.sheetView.getActiveSheet();
					int i = findFullRowSelectionStart(sheetView, selectedRow);
					if (i >= 0) {
						Vector vc = model.getSelectVector();
						if (dragRowHeight <= 0)
							commandEdit = model.setRowHide1(vc, true, true);
						else {
							edit.addEdit(model.setRowHide1(vc, false, true));
							commandEdit = model.setRowHeight(vc, dragRowHeight, true);
						}
						edit.addEdit(commandEdit);
					} else {
						// Outside a full-row selection, a collapsed drag hides anchorRow + 1
						// through selectedRow and gives the anchor row its previewed height. For
						// example, anchor 4 and selected row 7 hide rows 5–7.
						Vector vector = new Vector();
						if (dragRowHeight <= 0) {
							vector.add(new CellRange(anchorRow + 1, 0, selectedRow, 16383));
							edit.addEdit(model.setRowHide1(vector, true, true));

							if (anchorRow >= 0) {
								vector.clear();
								vector.add(new CellRange(anchorRow, 0, anchorRow, 16383));
								commandEdit = model.setRowHeight(vector, pendingRowHeight, true);
								edit.addEdit(commandEdit);
							}
						} else {
							vector.add(new CellRange(selectedRow, 0, selectedRow, 16383));
							// A hidden row dragged open is unhidden before its height is set, so
							// undo reverts both together.
							if (sheetView.isRowHidden(selectedRow)) {
								edit.addEdit(model.setRowHide1(vector, false, true));
							}
							commandEdit = model.setRowHeight(vector, dragRowHeight, true);
							edit.addEdit(commandEdit);
						}
					}
					edit.end();
					EditUndoHelper.recordEdit(edit, model, "\u8bbe\u7f6e\u884c\u9ad8");
					// The drag state is cleared only after the edit is recorded. From here on,
					// rowHeightOf returns model heights again.
					resizing = false;
					anchorRow = -2;
				} finally {
					model.resetFlag(lockNotify);
				}
			}
		}
		return true;
	}

	/**
	 * Decides which row a touch at tx would resize, or returns -1. Only rows taller than 14 pixels
	 * have grips. A touch within rowResizingHeight below the row's top edge targets the row above.
	 * If that row is hidden and the touch is within 2 pixels of the edge, the search moves up to
	 * the nearest visible row; otherwise the hidden row itself is returned. At the pane's top edge
	 * there is no row above in that pane, so the result is -1. A touch in the band ending at the
	 * row's bottom edge targets the row itself.
	 */
	private int hitTestRow(int i, int tx, int column, int column2) {
		if (column == -1) {
			return column;
		}
		int paneRow = sheetView.getRowHeight(column);

		// Adds the pane's scroll offset at tx so the touch is compared in the same coordinates as
		// column2.
		int ty = tx + sheetView.getScrollOffset(0, tx)[1];
		if (paneRow > 14) {
			if ((ty >= column2) && (ty <= column2 + rowResizingHeight)) {
				Sheet sheetView = this.sheetView.getActiveSheet();
				int r = column - 1;
				if (sheetView.isRowHidden(r)) {
					if (ty <= column2 + 2) {
						while ((r >= 0) && (this.sheetView.getActiveSheet().isRowHidden(r)))
							r--;
					}
					return r;
				}
				return column2 == (i == 0 ? headerRect.b : getSplitHeight()) ? -1 : r;
			}
			if ((ty <= column2 + paneRow) && (ty >= column2 + paneRow - rowResizingHeight)) {
				return column;
			}
		}

		return -1;
	}

	/**
	 * Collects the rows an unhide would reveal. These are the selection itself if any of its rows
	 * is hidden, plus the run of hidden rows directly above it and the run directly below it. With
	 * selection rows 5–7, rows 3–4 and 8–9 hidden, and rows 2 and 10 visible, it returns 3–4 and
	 * 8–9. An empty result means no hidden rows touch the selection.
	 */
	private Vector<CellRange> splitIntoVisibleRanges(CellRange selRng) {
		Vector<CellRange> rngVtr = new Vector<CellRange>();
		Sheet sheetView = this.sheetView.getActiveSheet();
		int startRow = selRng.getStartRow();
		int endRow = selRng.getEndRow();
		int i = startRow;

		for (; i <= endRow; i++) {
			if (sheetView.isRowHidden(i)) {
				rngVtr.add(new CellRange(selRng));
				break;
			}
		}
		--startRow;

		for (i = startRow; i >= 0; i--) {
			boolean f = sheetView.isRowHidden(i);
			if (f) {
				// A hidden run above that reaches row 0 is closed at row 0.
				if (i == 0) {
					rngVtr.add(new CellRange(0, 0, startRow, 16383));
					break;
				}
			} else {
				if (i != startRow) {
					rngVtr.add(new CellRange(i + 1, 0, startRow, 16383));
				}

				break;
			}
		}
		++endRow;

		for (i = endRow; i <= 1048575; i++) {
			boolean f = sheetView.isRowHidden(i);
			if (f) {
				continue;
			}

			if (i != endRow) {
				rngVtr.add(new CellRange(endRow, 0, i - 1, 16383));
			}

			return rngVtr;
		}

		return rngVtr;
	}

	private void setTouchState(int state) {
		this.sheetView.setStatusFlags(-129);
		this.touchState = state;
	}

	/**
	 * Handles a press. The protection check reads the selectedRow left by the previous hit test,
	 * since selectRowAt runs after it. Shift, or ActiveRow2 equal to 1, extends the selection;
	 * ActiveRow2 equal to 2 adds the row without clearing. In locked mode the row goes straight
	 * into the selection range and editing is not stopped. Otherwise editing stops, drag states
	 * record their starting point, and selection states select the header row, with a plain press
	 * also opening the popup.
	 */
	private boolean handlePress(MotionEvent e, int x, int y) {
		emo.book.model.SheetView sheetView = this.sheetView.getActiveSheet();
		if (sheetView.isProtected() && (sheetView.getProtectionOptions() & 1) == 0) {
			int row = selectedRow;
			if (ObjectOperation.isRangeProtected(sheetView, row, 0, row, 16383))
				return true;
		}

		this.selectRowAt(x, y);
		SheetLayoutUtil.exported = true;
		this.sheetView.getSelectBorder().setActive(false);
		// With no content height, the press targets the last row index.
		if (this.sheetView.getContentSize(1) <= 0) {
			selectedRow = 1048575;
		}

		boolean achorMode = (MainApp.getInstance().getMainControl().getSsMainControl()
			.getActiveRow2() == 2);
		boolean extendMode = (e.getMetaState() & 1) != 0
			|| MainApp.getInstance().getMainControl().getSsMainControl()
			.getActiveRow2() == 1;

		// While the main control is locked, the row is put into the selection range instead,
		// unless RC flag 0x200 is set. An STWord editor wraps this in its compound edit so the
		// change is reported as one update.
		if (MainApp.getInstance().getMainControl().getSsMainControl().isLocked()) {
			if ((this.sheetView.getRCRangeFlag() & 0x200) == 0) {
				View edit = this.sheetView.getCellEditor() == null ? null
					: this.sheetView.getCellEditor().getEditorView();
				if ((edit instanceof STWord)) {
					((STWord) edit).initActiveCompoundEdit();
					if (extendMode) {
						this.sheetView.getSelectRange().extendToRow(selectedRow, true);
					} else {
						SelectionManager range = this.sheetView.getSelectRange();
						if (!achorMode) {
							range.clear();
							range = this.sheetView.getSelectRange();
						}
						range.selectRow(selectedRow, true);
					}
					((STWord) edit).fireUndoableEditUpdate(CommandLabels.TYPING_ALT);
				} else {
					if (extendMode) {
						this.sheetView.getSelectRange().extendToRow(selectedRow, true);
					} else {
						SelectionManager selectBorder2 = this.sheetView.getSelectRange();
						if (!achorMode) {
							selectBorder2.clear();
							selectBorder2 = this.sheetView.getSelectRange();
						}
						selectBorder2.selectRow(selectedRow, true);
					}
					MainApp.getInstance().getMainControl().formulaBar.refreshBarStatus(1);
				}
			}
			return true;
		}

		this.sheetView.getMediatorComponent().stopChartEdit();
		this.sheetView.getMediatorComponent().stopEdit();

		if (!this.sheetView.canSelect()) {
			return true;
		}

		if (touchState == 0)
			return true;

		CellSelector selectBorder = this.sheetView.getSelectBorder();

		// The drag starts from the row's current height, measured from dragEndY.
		if ((touchState == 2) || (touchState == 3)) {
			this.sheetView.getSelectRange().setActive(false);
			dragStartY = y;
			dragEndY = this.sheetView.getRowY(pane, selectedRow, true) - 1;
			dragRowHeight = this.sheetView.getRowHeight(selectedRow);
			anchorRow = -2;
		}
		if ((touchState == 1) || (touchState == 4)) {

			// If an object or active chart is selected, state 4 ends here and state 1 cancels that
			// object selection first.
			boolean view = this.sheetView.getMediator().getView().isSelected();
			if (this.sheetView.isChartMode() && ChartCommage.getActiveVChart() != null) {
				view = true;
			}
			if (view) {
				if (touchState != 1)
					return true;
				this.sheetView.getMediator().cancelSelection();
			}

			// The object-selected flag is set to view for the selection calls and then restored to
			// its previous value.
			boolean isPia = MainApp.getInstance().getMainControl().getSsMainControl().isObjectSelected();
			MainApp.getInstance().getMainControl().getSsMainControl().setObjectSelected(view);

			if (achorMode) {
				this.sheetView.setGainFocus(!view);
				selectBorder.selectHeader(selectedRow, 0, true);
			} else if (extendMode) {
				this.sheetView.setGainFocus(!view);
				selectBorder.extendHeaderSelection(selectedRow, 0, true);
			} else {
				this.sheetView.setGainFocus(!view);
				selectBorder.clear();
				updateActiveRegion(y);
				selectBorder.selectHeader(selectedRow, 0, true);
				if (!this.sheetView.isChartMode() && !MainApp.getInstance()
					.getMainControl().isInSelectRange()) {
					showPopup(x, y, selectBorder.getRanges()[0]);
				}
			}

			MainApp.getInstance().getMainControl().getSsMainControl().setObjectSelected(isPia);
		}
		return true;
	}

	/**
	 * Checks only the first selected range: true when it spans columns 0 through 16383 and
	 * contains row.
	 */
	private boolean isFullRowSelected(Sheet sheetView, int row) {
		Vector<CellRange> v = sheetView.getSelectedRanges();
		if ((v == null) || (v.size() == 0)) {
			return false;
		}

		CellRange range = v.get(0);
		int r1 = range.getStartRow();
		int r2 = range.getEndRow();
		int c1 = range.getStartColumn();
		int c2 = range.getEndColumn();

		return (row >= r1) && (row <= r2) && (c1 == 0) && (c2 == 16383);
	}

	/**
	 * Selects pane 2 when a split exists and y lies below its height, else pane 0.
	 */
	private void updateActiveRegion(int y) {
		int h = this.getSplitHeight();
		int id = h > 0 && y > h ? 2 : 0;
		sheetView.setActiveRegionViewID(id);
	}

	/**
	 * Recomputes the preview during a drag: the row's stored height plus the finger's travel since
	 * the press, floored at 0. For a 20-pixel row pressed at y 100 and moved to 130, dragRowHeight
	 * becomes 50. The end edge is clamped to the pane top and the header bottom, a collapsed row
	 * picks an anchor, and a positive height is capped at maxRowHeight. The header strip is then
	 * repainted.
	 */
	private boolean updateRowResize(int ty) {
		if (touchState == 0) {
			return true;
		}

		if ((touchState == 2) || (touchState == 3)) {
			resizing = true;
			int splitH = pane == 0 ? headerRect.b : getSplitHeight();
			// splitH is the last pixel above the pane, one less than its top.
			splitH--;
			dragRowHeight = sheetView.getRowHeight(selectedRow);
			dragRowHeight += (ty - dragStartY);
			dragRowHeight = dragRowHeight < 0 ? 0 : dragRowHeight;
			int startY = dragEndY - sheetView.getOffsetY();
			int endY = startY + dragRowHeight;
			// An end edge at or above the pane top snaps there. One at or past the header bottom,
			// while the touch is still inside the view, snaps to the header bottom. dragRowHeight
			// follows the snapped edge.
			if (endY > startY && endY < sheetView.getHeight()) {
				if (endY <= splitH) {
					endY = splitH;
					dragRowHeight = endY - startY;
				} else if (endY >= headerRect.b + headerRect.d && ty < sheetView.getHeight()) {
					endY = headerRect.b + headerRect.d;
					dragRowHeight = endY - startY;
				}
			}
			if (dragRowHeight <= 0 && resizing) {
				// When snapped to the pane top, the anchor is the nearest row with nonzero height
				// above the row at splitH + 1, and its current height becomes pendingRowHeight.
				if (endY == splitH) {
					anchorRow = sheetView.getRowAt(pane, splitH + 1, true);
					do {
						anchorRow--;
					} while ((anchorRow >= 0) && ((pendingRowHeight = sheetView.getRowHeight(anchorRow)) == 0));
				} else {
					// Otherwise the anchor is the row under endY. It is chosen on the first
					// collapsed move and kept while it remains set.
					if (anchorRow == -2) {
						anchorRow = sheetView.getRowAt(pane, endY, true);
					}
					if (dragRowHeight > 0) {
						pendingRowHeight = endY
							- (sheetView.getRowY(pane, anchorRow, true) - 1);
					} else {
						pendingRowHeight = sheetView.getRowHeight(anchorRow);
					}
				}
			} else {
				anchorRow = -2;
				if ((maxRowHeight > 0) && (maxRowHeight < dragRowHeight)) {
					dragRowHeight = maxRowHeight;
				}
			}
		}
		// headerRect is in left-to-right coordinates, so for right-to-left sheets x is mirrored
		// across the view width.
		int x = headerRect.a;
		if (sheetView.isRightToLeft()) {
			x = sheetView.getWidth() - x - headerRect.c;
		}
		sheetView.repaintArea(x, headerRect.b, x + headerRect.c, headerRect.b + headerRect.d);
		return true;
	}

	/**
	 * Returns pane 2 when y lies below the split line plus the split bar (the bar is added when
	 * flag bit value 1 is set), else pane 0. Unlike getSplitHeight, this does not check that the
	 * bottom region exists.
	 */
	private int paneForY(int y) {
		int h = sheetView.getSplitY();
		if ((sheetView.getSheetViewModel().getFlagBits() & 1) != 0) {
			h += emo.ui.sizes.SheetSizes.splitBarSize;
		}
		return (h > 0 && y > h) ? 2 : 0;
	}

	/**
	 * Gives the height that the painter and the resize guide use for row. While resizing, the
	 * anchor shows pendingRowHeight, rows after the anchor up to selectedRow show 0, and the
	 * dragged row shows dragRowHeight when positive. Otherwise it returns the model height. These
	 * match the values finishRowResize commits.
	 */
	private int rowHeightOf(int row) {
		if (resizing) {
			if (row == anchorRow) {
				return pendingRowHeight;
			}
			if ((anchorRow != -2) && (row > anchorRow)
				&& (row <= selectedRow)) {
				return 0;
			}
			if ((row == selectedRow) && (dragRowHeight > 0)) {
				return dragRowHeight;
			}
		}
		return sheetView.getRowHeight(row);
	}

	/**
	 * Returns 0 for no highlight, 1 for a row inside a partial-width range, 2 inside a range
	 * spanning columns 0–16383, and 3 when a range covers the whole sheet. It returns 0 while
	 * editing on another sheet, when the selector's two low flag bits are clear, or outside
	 * rowSelectMode. Only 2 and 3 stop the loop, so a later full-width range overrides an earlier
	 * partial one.
	 */
	private byte getRowSelectionType(int row) {
		byte result = 0;

		if ((MainApp.getInstance().getMainControl().getSsMainControl().isEditing())
			&& (sheetView.getEditingSheet() != null)
			&& (sheetView.getActiveSheet().getSheetId() != sheetView.getEditingSheet().getSheetId()))
			return result;

		if ((sheetView.getSelectBorder().getSelectFlags() & 3) == 0) {
			return result;
		}
		Vector v = sheetView.getSelectVector();
		if (rowSelectMode && v != null) {
			int cnt = v.size();
			for (int i = 0; i < cnt; i++) {
				CellRange range = (CellRange) v.get(i);
				if ((row >= range.getStartRow()) && (row <= range.getEndRow())) {
					if ((range.getStartRow() == 0) && (range.getEndRow() == 1048575)
						&& (range.getStartColumn() == 0) && (range.getEndColumn() == 16383)) {
						result = 3;
						break;
					}
					if ((range.getStartColumn() == 0) && (range.getEndColumn() == 16383)) {
						result = 2;
						break;
					}
					result = 1;
				}
			}
		}

		return result;
	}

	/**
	 * Returns the split y plus the bar size, which is added when the bottom region exists and the
	 * flag bits equal 1 or 3.
	 */
	private int getSplitHeight() {
		int h = sheetView.getSplitY();
		ObjectLayout layout = sheetView.getSheetViewModel();
		if (layout.getChild(2) != null) {
			int f = layout.getFlagBits();
			if ((f == 1) || (f == 3))
				h += emo.ui.sizes.SheetSizes.splitBarSize;
		}
		return h;
	}

	/**
	 * Finds the lowest visible row and returns its label length, at least 3. It starts from the
	 * larger last visible row of the two panes, or from the last row index when there is no
	 * content height. It then steps up past hidden rows, falling back to the last row index. A
	 * last visible row of 99999 gives label 100000 and width 6.
	 */
	private int computeLabelWidth() {
		Sheet sheetView = this.sheetView.getActiveSheet();

		int i = 1048575;
		if (this.sheetView.getContentSize(1) > 0) {
			i = Math.max(this.sheetView.getLastVisibleRow(0),
				((ObjectLayout) sheetView
					.getViewModel(this.sheetView.getActiveSheetViewID()))
					.getChild(2) == null ? -1
					: this.sheetView.getLastVisibleRow(2));
		}

		while ((sheetView.isRowHidden(i)) && (i >= 0))
			i--;

		if (i < 0) {
			i = 1048575;
		}

		String ll = sheetView.isCustomLabeled() ? filterLabel(sheetView, i, rowLabel(i)) : rowLabel(i);

		return Math.max(ll.length(), 3);
	}

	/**
	 * Returns the one-based row label from a 256-slot ring covering rows cacheBase - 255 through
	 * cacheBase. A row past the window clears the slots of rows leaving it and moves cacheBase to
	 * that row. A row before the window moves the window down so the row becomes its first entry.
	 * From cacheBase 255, row 300 clears the slots of rows 0–44, sets cacheBase to 300, and stores
	 * 301 in slot 44.
	 */
	private String rowLabel(int row) {
		if (labelCache == null) {
			labelCache = new String[cacheSize];
		}
		int i = row % 256;
		int j;
		if (row > cacheBase) {
			j = cacheBase - 255;
			for (int k = 0; (k < row - cacheBase) && (k < 256); k++) {
				labelCache[((j + k) % 256)] = null;
			}
			cacheBase = row;
		} else if (row < (cacheBase - 255)) {
			j = cacheBase - 255;
			for (int k = 0; (k <= j - row) && (k < 256); k++) {
				labelCache[((cacheBase - k) % 256)] = null;
			}
			cacheBase = (row + 255);
		}

		if (labelCache[i] == null) {
			labelCache[i] = String.valueOf(row + 1);
		}
		return labelCache[i];
	}

	/**
	 * Sets headerWidth to 4.7 times the width of '5' (at least 2 pixels), rounded, so a 10-pixel
	 * digit gives 47.
	 */
	private void refreshSizes() {
		labelDigits = computeLabelWidth();
		headerWidth = (int) (Math.max(CharMetrics.measureCharWidth('5', font),
			2.0f) * 4.7f + 0.5);
	}

	/**
	 * For labels longer than 3 characters, shrinks the font one step at a time until labelDigits
	 * digits measure under headerWidth, or until the size reaches 0. With width 47 and a 10-pixel
	 * digit, 7 digits need 70, so the font shrinks until they measure under 47. The metrics are
	 * rebuilt at the end so measuring and drawing use the final font.
	 */
	private void adjustFont() {
		if (labelDigits <= 3)
			return;

		while (this.font.getSize() > 0) {
			float five = Math.max(CharMetrics.measureCharWidth('5', this.font), 2.0F);
			if ((int) ((float) this.labelDigits * five + 0.5) < this.headerWidth) {
				break;
			}

			// A CompatFont size is divided by MeasureUtil.pixelsPerPoint before the 1 is
			// subtracted, since createFont receives this value.
			float fontSize = this.font instanceof CompatFont ?
				this.font.getSize() / MeasureUtil.pixelsPerPoint
					: this.font.getSize();

			fontSize -= 1.0F;
			this.font = CellTextUtil.createFont(this.font.getName(), this.font.getStyle(), fontSize);
		}

		this.textMeasurer = CellTextUtil.getFontMetrics(this.font);
	}

	/**
	 * Uses only the first selected range; returns null when nothing is selected.
	 */
	private Vector<CellRange> getSelectionVector() {
		Vector selVtr = sheetView.getActiveSheet().getSelectedRanges();
		if ((selVtr != null) && (selVtr.size() > 0)) {
			return splitIntoVisibleRanges((CellRange) selVtr.elementAt(0));
		}
		return null;
	}

	/**
	 * Rebuilds the font and sizes when z differs from the cached zoom or the metrics are missing,
	 * then returns headerWidth.
	 */
	public int headerWidthFor(float z) {
		if (this.textMeasurer == null || z != this.zoom) {
			this.updateZoom();
		}
		return this.headerWidth;
	}

	public com.android.a.a.ae getHeaderRect() {
		return this.headerRect;
	}

	public void setHeaderRect(int x, int y, int w, int h) {
		this.headerRect.a = x;
		this.headerRect.b = y;
		this.headerRect.c = w;
		this.headerRect.d = h;
	}

	/**
	 * Rebuilds the popup's buttons on each call. Cut and copy appear only when the application
	 * allows them, and paste only when the cell clipboard has content. Unhide appears only when
	 * splitIntoVisibleRanges finds hidden rows at the first selected range. Placement comes from
	 * range.
	 */
	public void showPopup(int e, int f, CellRange range) {
		if (this.popupDialog == null) {
			this.popupDialog = CopyPasteDialog.getCreateInstance(MainTool.getContext());
		} else {
			this.popupDialog.removeAll();
		}

		Resources resources = sheetView.getResources();
		this.adaptiveButton = this.popupDialog.addButton(resources.getString(R.string.a0000_adaptive_row), -1, 2);
		this.adaptiveButton.setOnClickListener(this);
		this.insertButton = this.popupDialog.addButton(resources.getString(R.string.a0000_insert), -1, 2);
		this.insertButton.setOnClickListener(this);
		this.deleteButton = this.popupDialog.addButton(resources.getString(R.string.a0000_delete), -1, 2);
		this.deleteButton.setOnClickListener(this);
		if (YozoApplication.getInstance().canAddCopyAndCut()) {
			this.cutButton = this.popupDialog.addButton(resources.getString(R.string.a0000_cut), -1, 2);
			this.cutButton.setOnClickListener(this);
			this.copyButton = this.popupDialog.addButton(resources.getString(R.string.a0000_copy), -1, 2);
			this.copyButton.setOnClickListener(this);
		}
		if (CellClipboard.hasClipboardContent(sheetView.getContext())) {
			this.pasteButton = this.popupDialog.addButton(resources.getString(R.string.a0000_paste), -1, 2);
			this.pasteButton.setOnClickListener(this);
		}
		this.clearButton = this.popupDialog.addButton(resources.getString(R.string.a0000_clear), -1, 2);
		this.clearButton.setOnClickListener(this);
		this.hideButton = this.popupDialog.addButton(resources.getString(R.string.a0000_hide), -1, 2);
		this.hideButton.setOnClickListener(this);

		Vector selectVector = this.getSelectionVector();
		if ((selectVector != null) && (selectVector.size() > 0)) {
			this.unhideButton = this.popupDialog.addButton(resources.getString(R.string.a0000_pop_unhide), -1, 2);
			this.unhideButton.setOnClickListener(this);
		}
		this.showDialogAt(range);
	}

	/**
	 * Paints the header for each vertical pane. With one pane, it draws rows across the whole
	 * header. With a split, frozenRow becomes the row just above the split when flag bit 4 is set.
	 * The bottom pane is drawn from below the split bar, then the top pane with the split offset
	 * and elevation 0. A split at y 0 or less leaves only the bottom pane.
	 */
	public void drawHeaders(FontGraphics g, com.android.a.a.ae clipRect, int elevation) {
		int barX = headerRect.a;
		if (!CellTextUtil.intersectsRect(clipRect.a, clipRect.b, clipRect.c, clipRect.d, barX,
			headerRect.b, headerRect.c, headerRect.d)) {
			return;
		}
		ObjectLayout sheetViewModel = sheetView.getSheetViewModel();
		RegionSettings topRegion = (RegionSettings) sheetViewModel.getChild(0);
		RegionSettings bottomRegion = (RegionSettings) sheetViewModel.getChild(2);
		if (bottomRegion == null) {
			frozenRow = -1;
			com.android.a.a.ae rect = sheetView.getRegionBounds(0);
			// endY includes the vertical scroll offset because drawPane translates the canvas by
			// it.
			int startY = Math.max(rect.b, clipRect.b);
			int endY = Math.min(rect.b + rect.d, clipRect.b + clipRect.d)
				+ sheetView.getOffsetY();
			drawPane(g, topRegion, barX, headerRect.b, headerRect.c, headerRect.d, clipRect, startY,
				endY, false, elevation);
			return;
		}
		int flagBits = sheetViewModel.getFlagBits();
		int adj = (flagBits & 1) != 0 ? emo.ui.sizes.SheetSizes.splitBarSize : 0;
		int splitY = sheetView.getSplitY();
		if ((flagBits & 4) != 0) {
			frozenRow = sheetView.getRowAt(0, splitY - 1, true);
		} else {
			frozenRow = -1;
		}
		int bottomRegionY = splitY + adj;
		com.android.a.a.ae rect = sheetView.getRegionBounds(2);
		int startY = Math.max(rect.b, clipRect.b);
		int endY = Math.min(rect.b + rect.d, clipRect.b + clipRect.d)
			+ sheetView.getOffsetY();
		int headerY, headerH;
		RegionSettings region;
		boolean isTop;
		if (splitY <= 0) {
			headerY = headerRect.b;
			headerH = headerRect.b + headerRect.d;
			region = bottomRegion;
			isTop = false;
		} else {
			drawPane(g, bottomRegion, barX, bottomRegionY, headerRect.c,
				(headerRect.b + headerRect.d) - bottomRegionY, clipRect, startY, endY, false,
				elevation);
			rect = sheetView.getRegionBounds(0);
			startY = Math.max(rect.b, clipRect.b);
			endY = Math.min(rect.b + rect.d, clipRect.b + clipRect.d);

			headerY = headerRect.b;
			headerH = splitY - headerRect.b;
			isTop = true;
			elevation = 0;

			region = topRegion;
		}

		drawPane(g, region, barX, headerY, headerRect.c, headerH, clipRect, startY, endY, isTop,
			elevation);
	}

	public void setMultiSelect(boolean v) {
		this.rowSelectMode = v;
	}

	/**
	 * RC flag 0x100 makes every point count as inside; otherwise the point is tested against
	 * headerRect with a half-open range.
	 */
	public boolean containsPoint(int x, int y) {
		if ((this.sheetView.getRCRangeFlag() & 0x100) != 0) {
			return true;
		}

		return (x >= headerRect.a) && (y >= headerRect.b)
			&& (x < headerRect.a + headerRect.c)
			&& (y < headerRect.b + headerRect.d);
	}

	/**
	 * Routes touch and hover events. A press hit-tests and starts the gesture, a move updates the
	 * drag preview and the resize guide, and up or cancel commits. Hover moves only hit-test and
	 * set the pointer icon, so a later press starts in the hovered state.
	 */
	public boolean onTouchEvent(MotionEvent event, int x, int y) {
		boolean result = false;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				result = this.handlePress(event, x, y);
				if ((touchState != 2)
					|| (hovering)) break;
				this.sheetView.postRowHeaderRedraw(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				result = this.updateRowResize(y);
				if (touchState == 2) {
					// When the row has collapsed, the guide follows the bottom of the anchor row,
					// or row 0 without an anchor, instead of the finger.
					if (dragRowHeight <= 0) {
						int row = anchorRow >= 0 ? anchorRow : 0;
						y = sheetView.getRowY(pane, row, true)
							+ rowHeightOf(row)
							- this.sheetView.getOffsetY();
					}
					if (!hovering) this.sheetView.moveResizeGuide(y);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				result = this.finishRowResize(event);
				this.sheetView.invalidateTopHandle();
				hovering = false;
				break;
			case MotionEvent.ACTION_HOVER_MOVE:
				hovering = true;
				this.selectRowAt(x, y);
				if (touchState == 2) {
					sheetView.setMouseIcon(5);
				} else {
					sheetView.setMouseIcon(2);
				}
				result = true;
				break;
			default:
				result = false;
		}
		return result;
	}

	public int getTouchState() {
		return this.touchState;
	}

	/**
	 * Hit-tests y into pane, selectedRow and touchState. Past the content end, a touch within
	 * rowResizingHeight targets the last row index, and one beyond it gives state 0. When editing
	 * is possible, a resize grip gives state 3 for a hidden row touched more than 2 pixels off its
	 * edge. It gives 2 for a row inside a full-row selection or while hovering, and 1 for other
	 * visible rows. Protected sheets without option bit 16 offer no grip. Without a grip, or when
	 * locked, the state is 1, or 0 in the band past the content end.
	 */
	public void selectRowAt(int x, int y) {
		if (!this.containsPoint(x, y)) {
			return;
		}

		this.pane = this.paneForY(y);

		this.selectedRow = this.sheetView.getRowAt(this.pane, y, true);
		int viewY = this.computeViewY(y);

		int resizeFlag = 0;
		if (y >= viewY) {
			if (y <= viewY + rowResizingHeight) {
				resizeFlag = 1;
			} else {
				setTouchState(0);
				return;
			}
		}

		CellChange mediatorComponent = sheetView.getMediator();
		if (!MainApp.getInstance().getMainControl().getSsMainControl().isLocked()
			&& !this.sheetView.isLocked() && mediatorComponent.getView().getEditMode() == 0
		) {
			Sheet sheetView = this.sheetView.getActiveSheet();
			int rowY = this.sheetView.getRowY(this.pane, this.selectedRow, true);

			int row;
			if (resizeFlag != 0) {
				row = 1048575;
			} else {
				row = (sheetView.isProtected())
					&& ((sheetView.getProtectionOptions() & 16) == 0) ? -1
					: hitTestRow(this.pane, y, this.selectedRow, rowY);
			}
			if (row >= 0) {
				this.selectedRow = row;
				if (sheetView.isRowHidden(row)) {
					if ((y < rowY) || (y > (rowY + 2))) {
						setTouchState(3);
						return;
					}
				} else if (!this.isFullRowSelected(sheetView, this.selectedRow) && !hovering) {
					setTouchState(1);
					return;
				}
				setTouchState(2);
				return;
			}
			setTouchState(1);
			return;
		}
		if (resizeFlag != 0) {
			setTouchState(0);
		} else {
			setTouchState(1);
		}
	}

	public int getHeaderWidth() {
		return this.headerWidthFor(sheetView.getZoom());
	}

	/**
	 * Takes fontObjEa from the workbook defaults, or the default font, and scales it by zoom
	 * capped at resizeThreshold. It sets maxRowHeight, which is 1176 at zoom 2. refreshSizes must
	 * run before adjustFont, which reads the labelDigits and headerWidth it sets.
	 */
	public void updateZoom() {
		this.zoom = sheetView.getZoom();

		TextStyle style = model.getDefAttr();
		this.font = style != null ? style.fontObjEa : DefaultAttrs.defaultFont;
		if (zoom != 1.0f) {
			this.font = CellTextUtil.deriveFont(this.font, Math.min(zoom, resizeThreshold));
		}
		this.textMeasurer = CellTextUtil.getFontMetrics(this.font);
		maxRowHeight = (int) (zoom * 588.0F + 0.5);
		this.refreshSizes();
		this.adjustFont();
	}

	/**
	 * Drops references and empties the label cache. Drawing and hit tests read sheetView, so the
	 * instance cannot be used for them after this.
	 */
	@Override
	public void dispose() {
		this.sheetView = null;
		this.model = null;
		this.font = null;
		this.textMeasurer = null;

		this.headerRect = null;
		if (this.labelCache != null) {
			for (int i = 0; i < labelCache.length; i++) {
				labelCache[i] = null;
			}
			this.labelCache = null;
		}
	}

	public int getRowResizingHeight() {
		return rowResizingHeight;
	}

	/**
	 * Closes the shared dialog instance. The popupDialog field stays set, so the next showPopup
	 * clears and refills it.
	 */
	public void closePopup() {
		CopyPasteDialog.closeCopyPasteInstance();
	}

	/**
	 * Runs the action for the pressed popup button, then closes the popup. Cut, copy and paste run
	 * on a new thread behind a progress dialog, which that thread dismisses. Before cut or copy,
	 * an existing system clip is replaced with empty plain text. The row-size button applies
	 * configRow to the whole selection when the row lies in a full-row selection, otherwise to the
	 * selected row alone. Unhide uses the ranges splitIntoVisibleRanges reports.
	 */
	@Override
	public void onClick(View v) {

		if (v == cutButton) {
			ClipboardManager clipboard =
				(ClipboardManager) v.getContext()
					.getSystemService(Context.CLIPBOARD_SERVICE);
			if (clipboard != null) {
				if (clipboard.hasPrimaryClip()) {
					ClipData clip = ClipData.newPlainText(null, "");
					clipboard.setPrimaryClip(clip);
				}
			}
			ProgressDialogUtil.Instance().showDialog(this.sheetView.getContext(), "");
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					AutoShapeDefaults.cut(sheetView);
					ProgressDialogUtil.Instance().dismissDlg();
				}
			});
			thread.start();
		} else if (v == this.copyButton) {
			ClipboardManager clipboard =
				(ClipboardManager) v.getContext()
					.getSystemService(Context.CLIPBOARD_SERVICE);
			if (clipboard != null) {
				if (clipboard.hasPrimaryClip()) {
					ClipData clip = ClipData.newPlainText(null, "");
					clipboard.setPrimaryClip(clip);
				}
			}
			ProgressDialogUtil.Instance().showDialog(this.sheetView.getContext(), "");
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					AutoShapeDefaults.copy(sheetView.getModel(),
						sheetView.getActiveSheet(), sheetView.getActiveSheet().getSelectedRanges(), 1);
					ProgressDialogUtil.Instance().dismissDlg();
				}
			});
			thread.start();
		} else if (v == this.pasteButton) {
			ProgressDialogUtil.Instance().showDialog(this.sheetView.getContext(), "");
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					AutoShapeDefaults.paste(sheetView);
					ProgressDialogUtil.Instance().dismissDlg();
					sheetView.refreshView();
				}
			});
			thread.start();
		} else if (v == deleteButton) {
			model.deleteRange(false, true);
		} else if (v == insertButton) {
			model.insertRows(false, true);
		} else if (v == adaptiveButton) {
			Vector sel = null;
			Sheet sheetView = this.sheetView.getActiveSheet();
			int i = findFullRowSelectionStart(sheetView, selectedRow);
			if (i >= 0) {
				sel = sheetView.getSelectedRanges();
			} else {
				sel = new Vector();
				sel.add(new CellRange(selectedRow, 0, selectedRow, 16383));
			}

			model.configRow(sel);
			this.sheetView.invalidate();
		} else if (v == clearButton) {
			this.sheetView.getModel().clearRangeValue();
			this.sheetView.refreshView();
		} else if (v == hideButton) {
			Vector sel = sheetView.getActiveSheet().getSelectedRanges();
			model.setRowHide(sel, true);
		} else if (v == unhideButton) {
			Vector stretch1 = getSelectionVector();
			if ((stretch1 != null) && (stretch1.size() > 0)) {
				model.setRowHide(stretch1, false);
			}
		}

		closePopup();
	}

	// ---- the names the sheet view, its layout and the selector use ----

	/** Whether the header takes touches; headers go inactive while another view edits. */
	private boolean active = true;

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isActive() {
		return active;
	}

	/** Rebuilds the font and sizes for the current zoom. */
	public void refresh() {
		updateZoom();
	}

	/**
	 * Same as headerWidthFor, so it also rebuilds the sizes when the zoom has changed.
	 */
	public int getWidth(float zoom) {
		return headerWidthFor(zoom);
	}
}
