/*
 * Static helpers that let the table editor read and change table selections in a word-processing
 * document. They find which TableModel a caret or multi-range selection lies in and map selections
 * to cell, row, column or whole-table offset ranges. They apply cell alignment, shading and
 * paragraph indents, switch the editor's "extended" state at cell end marks, and paint a cell's
 * highlight background. Selections are long[] arrays of start/end pairs, taken from
 * WPCaretControl.getSelectionArray(), STWord.getSelectionArray() or FTControlUtil.getSuitedRange.
 * Some methods share the static FTControlUtil.t1/t2 one-element arrays, which they create on first
 * use and which getRelativePosition fills. Model changes fire an undo edit first when the
 * document's undo flag is set, then refresh the table.
 */
package emo.table.control;

import android.view.View;

import com.android.a.a.g;
import com.android.a.a.h;
import com.android.a.a.c_2;
import com.android.a.a.p;
import com.android.a.a.d_2;
import com.android.a.a.ae;
import com.android.a.a.ac;

import emo.editor.control.EditableObject;
import emo.table.model.CellAttrModel;
import app.table.model.ElementContainer;
import app.table.model.RowElement;
import app.table.model.TableModel;
import app.table.state.TableCellEditor;
import app.table.view.node.CellView;
import app.table.view.node.TableView;
import emo.doc.model.Document2;
import emo.doc.model.DocumentEvent;
import emo.doc.model.Paragraph;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.ViewBounds;
import emo.commonkit.FillAttrKit;
import emo.commonkit.ShapeUtils;
import emo.commonkit.font.FontGraphics;
import app.doors.CellRange;
import emo.ebeans.ThemeColors;
import emo.interfacekit.table.FTControlUtil;
import emo.interfacekit.table.TableUtils;
import emo.interfacekit.table.TableUtils2;
import emo.resource.label.CommandLabels;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextRangeElement;
import emo.system.MessageDialog;
import emo.table.model.TableChangeEvent;
import emo.table.model.TableModelOps;
import emo.table.model.undo.ColumnWidthEdit;
import emo.table.model.undo.TableOpEdit;
import emo.table.view.FTView;
import emo.table.view.RowView;
import emo.table.view.TableCellView2;
import emo.table.view.TableViewFactory;
import app.ui.widget.FrameFormat;
import app.wp.control.AttrApplier;
import app.wp.control.EWord;
import app.wp.control.ProtectionUtil;
import app.wp.control.TextObject;
import app.wp.control.WPCaretControl;
import emo.wp.border.BorderShadingUtil;
import emo.wp.layout.CellRangeChecker;
import emo.wp.layout.ContainerView;
import emo.wp.layout.ColumnView;
import emo.simpletext.layout.LayoutSettings;
import emo.wp.layout.NodeFactory;
import emo.wp.layout.ObjectView;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.WpTextUtils;

import java.util.ArrayList;

public class TableControlUtil {

	public static boolean trackPromptShown;

	/**
	 * Written by confirmTrackRevision on every call; while true, the next call shows no revision
	 * prompt.
	 */
	private static boolean trackPromptActive;

	/**
	 * 取得行在表格视图中的位置
	 */
	public static float getRowPosition(STWord _t, FTView view, RowElement row) {
		// Asks getRowHeights for the one-row range index..index and returns its single entry; a
		// null view or row gives 0.
		if (view != null && row != null) {
			int index = row.getIndex();
			return TableViewFactory.getRowHeights(view, index, index)[0]; // choice: the rows' heights from a view are TableViewFactory.getRowHeights(FTView, int, int) (first commit, called by nothing else)
		}
		return 0.0f;
	}

	/**
	 * For text direction 1 or 3 the horizontal alignment is mirrored: 1 stays 1, 2 becomes 0, and
	 * any other value becomes 2 (e.g. 0 -> 2). Other directions return the value unchanged.
	 */
	protected static int adjustAlignByDirection(CellAttrModel _rp, int _tn) {
		byte _wd = _rp.getTextDirection();
		if (_wd == 1 || _wd == 3) {
			if (_tn == 1) {
				return _tn;
			}
			return _tn == 2 ? 0 : 2;
		}
		return _tn;
	}

	/**
	 * Swaps alignment 0 and 2 only when the paragraph's direction differs from the given one, e.g.
	 * RTL paragraph in an LTR pass turns 0 into 2; 1 and any other value pass through.
	 */
	protected static int mirrorAlignType(Paragraph p, STAttrStyleManager msm, int direction, int val) {
		if (msm.getDirection(p) != direction) {
			if (val == 0) {
				return 2;
			}
			if (val == 2) {
				return 0;
			}
		}
		return val;
	}
	
	/**
	 * 取得适合的选择起始偏移量
	 * @param canMoveBefore 是否可以在起始偏移量之前
	 * @return 适合的选择起始偏移量
	 */
	public static long getSuitedOffset(STWord _t, boolean canMoveBefore) {
		// -2 is returned as a marker for multi-select mode; otherwise the start of the suited
		// range is moved by TableModelOps.adjustOffset, which may step before it when
		// canMoveBefore is set.
		if (_t.isMultiSelectMode())
			return -2L;
		long[] r = FTControlUtil.getSuitedRange(_t);
	    return TableModelOps.adjustOffset(_t.getDocument(), r[0], canMoveBefore);
	}

	public static com.android.a.a.ae paintCellBackground(STWord _t, com.android.a.a.p g, long fromOffset, long offset,
			ViewBounds bounds, LayoutView srcView, float viewX, float viewY, float _z, com.android.a.a.g bkgnd) {
		// The graphics object must be a FontGraphics so the composite can be swapped; the old
		// composite is put back at the end, after the state restore.
		FontGraphics fg = (FontGraphics) g;
		com.android.a.a.h oldComposite = fg.getComposite();
		int alpha = ThemeColors.focusBorder.getAlpha();
		// A composite at 0.15 alpha, used only when the focus border colour is not fully opaque.
		com.android.a.a.c_2 acomposite = com.android.a.a.c_2.getInstance(3, 0.15f);
		// 非完全不透明时以半透明方式绘制背景
		if (alpha != 255) {
			fg.setComposite(acomposite);
		}
		// indent and reverse mark fragments inside a ContainerView or a type-41 parent; both widen
		// the rectangle and let first or last fragments be filled.
		boolean indent = srcView.getParent() instanceof ContainerView;
		boolean reverse = srcView.getParent() != null && srcView.getParent().getType() == 41;
		ae rect = new com.android.a.a.ae();

		// Saving here lets clipRect below narrow the clip without leaking past restore at the end.
		Object savedGr = com.android.a.a.d_2.save(g);
		com.android.a.a.ae oClip = g.getClipBounds();
		com.android.a.a.g oColorValue = g.getColor();
		g.setColor(bkgnd);

		LayoutView rv;
		// Walks up to the nearest ancestor of type 3; its direction picks the branch below, and
		// with no such ancestor the direction defaults to 2 (vertical branch).
		for (rv = srcView.getParent(); rv != null && rv.getType() != 3; rv = rv.getParent()) {
		}
		byte dir;
		if (rv != null) {
			dir = (byte) rv.getDirection();
		} else {
			dir = 2;
		}
		float trailInset = 0.0f;
		CellView cellView;
		// Directions 2 and 3 take the vertical-text branch; every other value is laid out
		// horizontally.
		if (dir != 2 && dir != 3) {
			// 水平文字
			float x = viewX + srcView.getLayoutLocation((byte) 0);
			float relativeY = viewY;
			LayoutView cv;
			// Subtracting the y of the paragraph view and of each ancestor below the
			// TableCellView2 turns viewY into the cell's top edge in the caller's frame.
			for (cv = rv; cv != null && !(cv instanceof TableCellView2); cv = cv.getParent()) {
				relativeY -= cv.getY();
			}
			cellView = (TableCellView2) cv;
			float leadInset;
			float width;
			float height;
			// Direction 1: the last fragment (no next view) gets the left inset and shifts x left
			// by it; the first fragment (no previous view) gets the right inset.
			if (dir == 1) {
				if (srcView.getNextView() == null) {
					leadInset = rv.getLeftInset();
					x += -leadInset;
				} else {
					leadInset = 0.0f;
				}
				if (srcView.getPreView() == null) {
					trailInset = rv.getRightInset();
				}
				// The x + viewX terms cancel, so width is span + leadInset + trailInset; e.g. span
				// 100, lead 5, trail 3 gives 108.
				width = srcView.getLayoutSpan((byte) 0) + x + viewX + leadInset - (x + viewX - trailInset);
				height = cellView.getHeight();
				// Inside a container, a first fragment's height reaches only from the cell top to
				// the fragment's bottom, and a last fragment's height runs from the fragment to
				// the cell bottom, instead of the full cell height.
				if (indent) {
					boolean hasPre = srcView.getPreView() != null;
					if (!hasPre) {
						height = viewY + srcView.getLayoutSpan((byte) 1) - relativeY;
					}
					if (srcView.getNextView() == null) {
						float top = hasPre ? viewY + srcView.getY() : relativeY;
						height = relativeY + cellView.getHeight() - srcView.getY();
						relativeY = top;
					}
				}
			} else {
				// Mirror of the direction-1 case: the last fragment takes the right inset, the
				// first fragment the left inset and shifts x left.
				height = cellView.getHeight();
				if (srcView.getNextView() == null) {
					leadInset = rv.getRightInset();
				} else {
					leadInset = 0.0f;
				}
				if (srcView.getPreView() == null) {
					trailInset = rv.getLeftInset();
					x += -trailInset;
				}
				width = srcView.getLayoutSpan((byte) 0) + x + viewX + leadInset - (x + viewX - trailInset);
			}
			// a, b, c, d are x, y, width, height scaled by zoom; width and height come from scaled
			// end minus scaled start so rounding does not drift, e.g. x 10.4, width 5.4, zoom 1
			// gives a 10, c 15 - 10 = 5.
			rect.a = (int) (x * _z);
			rect.b = (int) (relativeY * _z);
			rect.c = (int) ((x + width) * _z) - rect.a;
			rect.d = (int) ((relativeY + height) * _z) - rect.b;
			// Inside the type-41 column: a lone child spans the whole column plus both insets of
			// the column and its ObjectView; otherwise one side is widened by those insets, chosen
			// by whether srcView is the first child and by direction.
			if (reverse) {
				ColumnView vs = (ColumnView) srcView.getParent(); // choice: the type-41 parent is the bracket ColumnView (its getType is 41)
				ObjectView ov = (ObjectView) vs.getParent();
				if (vs.hasSingleChild()) { // choice: "unsplit" read as the bracket holding this one child
					rect.a -= (int) ((vs.getLeftInset() + ov.getLeftInset()) * _z);
					rect.c = (int) ((vs.getLayoutSpan((byte) 0) + leadInset + trailInset + ov.getLeftInset()
							+ ov.getRightInset()) * _z);
				} else if (dir == 1 ? vs.getChildView() == srcView : vs.getChildView() != srcView) {
					// 右侧加上容器的右缩进
					rect.c += (int) ((vs.getRightInset() + ov.getRightInset()) * _z);
				} else {
					// 左侧加上容器的左缩进
					rect.a -= (int) ((vs.getLeftInset() + ov.getLeftInset()) * _z);
					rect.c += (int) ((vs.getLeftInset() + ov.getLeftInset()) * _z);
				}
			}
		} else {
			// 垂直文字
			float y = viewY + srcView.getLayoutLocation((byte) 1);
			LayoutView cv;
			for (cv = rv; cv != null && cv.getType() != 29; cv = cv.getParent()) {
				viewX -= cv.getX();
			}
			cellView = (TableCellView2) cv;
			float leadInset;
			// Cells whose getType1 is 36 get no insets; others add the bottom inset for the last
			// fragment and the top inset (moving y up) for the first.
			if (cellView.getType1() != 36) {
				if (srcView.getNextView() == null) {
					trailInset = rv.getBottomInset();
				} else {
					trailInset = 0.0f;
				}
				if (srcView.getPreView() == null) {
					leadInset = rv.getTopInset();
					y += -leadInset;
				} else {
					leadInset = 0.0f;
				}
			} else {
				leadInset = 0.0f;
			}
			float width = cellView.getWidth();
			float height = srcView.getLayoutSpan((byte) 1) + trailInset + leadInset;
			// For type-1 36 cells, when paragraph and cell heights differ by at most 1, the height
			// grows so the fill meets the cell edge: gap 0 adds 1, gap 1 on the last content view
			// adds 2.
			if (cellView.getType1() == 36) {
				int vgap = (int) Math.abs(rv.getHeight() - cellView.getHeight());
				if (vgap <= 1) {
					if (vgap == 0) {
						height += 1.0f;
					} else if (cellView.getContentView().getNextView() == null) {
						// 如果是最后一段，高度加一个数值
						height += vgap + 1;
					}
				}
			}
			final TableView tw = cellView.getTableView();
			// Only for an outermost table's first cell in a row: direction 0 moves the start right
			// and narrows by the leading indent, direction 1 narrows by the trailing indent.
			if (!tw.isInnerTable() && cellView.getPreView() == null) {
				if (tw.getTableDirection() == 0) {
					viewX += cellView.getLeadingIndent();
					width -= cellView.getLeadingIndent();
				} else if (tw.getTableDirection() == 1) {
					width -= cellView.getTrailingIndent();
				}
			}
			rect.a = (int) (viewX * _z);
			rect.b = (int) (y * _z);
			rect.c = (int) ((viewX + width) * _z) - rect.a;
			rect.d = (int) ((y + height) * _z) - rect.b;
			if (reverse) {
				ColumnView vs = (ColumnView) srcView.getParent();
				ObjectView ov = (ObjectView) vs.getParent();
				if (vs.hasSingleChild()) {
					rect.b -= (int) ((vs.getTopInset() + ov.getTopInset()) * _z);
					rect.d = (int) ((vs.getLayoutSpan((byte) 1) + trailInset + leadInset + ov.getTopInset()
							+ ov.getBottomInset()) * _z);
				} else if (vs.getChildView() == srcView) {
					rect.b -= (int) ((vs.getTopInset() + ov.getTopInset()) * _z);
					rect.d += (int) ((vs.getTopInset() + ov.getTopInset()) * _z);
				} else {
					rect.d += (int) ((vs.getBottomInset() + ov.getBottomInset()) * _z);
				}
			}
		}

		// Unmerged cells clip to the intersection of the old clip and rect; e.g. clip
		// (0,0,100,100) and rect (90,10,20,5) give clip (90,10,10,5). Merged cells keep the old
		// clip.
		if (cellView == null || !cellView.isMerged()) {
			int sx = Math.max(oClip.a, rect.a);
			int sw = Math.min(oClip.a + oClip.c, rect.a + rect.c) - sx;
			int sy = Math.max(oClip.b, rect.b);
			int sh = Math.min(oClip.b + oClip.d, rect.b + rect.d) - sy;
			g.clipRect(sx, sy, sw, sh);
		}

		// Fill only when srcView sits directly under rv, or, for reverse or indent, when it is the
		// first or last fragment; other fragments leave the cell unpainted but rect is still
		// returned.
		if (srcView.getParent() == rv
				|| (reverse || indent) && (srcView.getNextView() == null || srcView.getPreView() == null)) {
			// A background with alpha 0 or less is drawn in XOR mode; paint mode and the old
			// colour are restored right after.
			if (bkgnd.getAlpha() <= 0) {
				g.setXORMode(com.android.a.a.g.XOR_BASE);
			}
			g.fillRect(rect.a, rect.b, rect.c, rect.d);
			g.setPaintMode();
			g.setColor(oColorValue);
		}
		com.android.a.a.d_2.restore(g, savedGr);
		fg.setComposite(oldComposite);
		return rect;
	}
	
	/**
	 * Builds a hidden FrameFormat carrying a fill made from colorValue; offset is stored as its
	 * index (applyAlignToSelection passes 0 or 1).
	 */
	public static FrameFormat createTextEditor(final Document2 doc, final com.android.a.a.g colorValue, int offset) {
		FrameFormat te = new FrameFormat(doc);
		// Each FillAttrKit call takes the previous result, so the three calls must run in this
		// order; the last one yields the value stored by setSize.
		int type = FillAttrKit.setFillType(AuxSheetUtil.getAttrTable(doc), 268435479, -1, 0);
		type = FillAttrKit.setFillColor2Value(AuxSheetUtil.getAttrTable(doc), 268435479, type, colorValue);
		te.setSize(FillAttrKit.setFillColorValue(AuxSheetUtil.getAttrTable(doc), 268435479, type, null));
		te.setIndex(offset);
		te.setHidden(true);
		te.setMode(te.getMode());
		te.setStruck(te.isStruck());
		return te;
	}
	
	/**
	 * Climbs from prev until a view contains pos: each step moves two parents up to a RowView and,
	 * only when that row has index 0, one more up to its table; any other row stops the climb and
	 * leaves current unchanged.
	 */
	private static TableModel findTableAt(LayoutView prev, TableModel current, long pos, TableCellEditor ft) {
		boolean flag = true;
		LayoutView next = prev;
		for (; !next.containPosition(pos, false);) {
			next = next.getParent().getParent();
			if (((RowView) next).getRow().getIndex() == 0) {
				next = next.getParent();
			} else {
				flag = false;
				break;
			}
		}
		// When found, the view becomes the editor's current view and its table is returned; ft
		// must be a TableHandleController or the cast throws.
		if (flag) {
			TableHandleController currentFT = (TableHandleController) ft;
			currentFT.setCurrentView((TableView) next);
			current = currentFT.getCurrentView().getTable();
			return current;
		}
		return current;
	}

	/**
	 * Applies bkColor as shading: fill 0 when bkColor is null. Either sets the fill index on cells
	 * directly or hands a hidden FrameFormat to BorderShadingUtil.applyBorderChange, whose result
	 * is the only non-null return.
	 */
	public static SimpleAttributeSet applyAlignToSelection(STWord _t, com.android.a.a.g bkColor) {
		final Document2 doc = _t.getDocument();
		int at = 0;
		int fill = bkColor == null ? 0 : FillAttrKit.buildColorFill(AuxSheetUtil.getAttrTable(_t.getDocument()), 268435479, -1,
				0, -1, com.android.a.a.g.PATTERN_DEFAULT, -1, bkColor, 0);
		// Null means no multi-range selection, so only the cell holding the selection start is
		// shaded.
		long[] ranges = ((WPCaretControl) _t.getCaret()).getSelectionArray();
		if (ranges == null) {
			TableModel table = TableUtils.getTableContaining(_t.getSelectionStart(), doc);
			if (table == null) {
				return null;
			}
			ElementContainer ec = table.getCell(_t.getSelectionStart(), doc);
			long[] r = { ec.getStartOffset(), ec.getEndOffset() };
			// The TableOpEdit of type 12 must be fired before setFillIndex so undo can capture the
			// cell's prior state.
			if (doc.getUndoFlag()) {
				doc.fireUndoableEditUpdate(new TableOpEdit(table, r, 12));
			}
			ec.getHandler().setFillIndex(fill);
			TableModelOps.refreshCells(table, r);
		} else {
			if (FTControlUtil.t1 == null) {
				FTControlUtil.t1 = new TableModel[1];
				FTControlUtil.t2 = new TableModel[1];
			}
			// getRelativePosition classifies the selection's first and last offsets and stores
			// tables into t1/t2; the switch turns that class into at: 0 or 1 uses the
			// paragraph-level path, 2 uses per-cell shading.
			int position = FTControlUtil.getRelativePosition(doc, null, FTControlUtil.t1, FTControlUtil.t2,
					ranges[0], ranges[ranges.length - 1] - 1);
			switch (position) {
			case 0:
				FTControlUtil.t1[0] = TableUtils.getTableContaining(ranges[0], doc);
				if (FTControlUtil.t1[0] != null) {
					// Inside one table, a selection exactly matching the first cell (at 2) is cell
					// shading; a non-matching one stays 0 unless it reaches that paragraph's end,
					// which makes it 1.
					if (FTControlUtil.t1[0].getCell(ranges[0], doc).getStartOffset() != ranges[0]
							|| FTControlUtil.t1[0].getCell(ranges[0], doc).getEndOffset() != ranges[1]) {
						if (doc.getParagraph(ranges[0]).getEndOffset(doc) <= ranges[1]) {
							at = 1;
						}
					} else {
						at = 2;
					}
				}
				break;
			case 1:
				// Cases 1 to 3 replace the stored table by its parent; at becomes 1 only when that
				// parent exists.
				if ((FTControlUtil.t2[0] = (TableModel) FTControlUtil.t2[0].getParent()) != null) {
					at = 1;
				}
				break;
			case 2:
			case 3:
				if ((FTControlUtil.t1[0] = (TableModel) FTControlUtil.t1[0].getParent()) != null) {
					at = 1;
				}
				break;
			case 4:
				at = 2;
				break;
			default:
				break;
			}
			if (at == 0 || at == 1) {
				return BorderShadingUtil.applyBorderChange(createTextEditor(doc, bkColor, at), _t, _t.getSelectionArray());
			}
			applyCellShading(doc, _t.getSelectionArray(), fill);
		}
		return null;
	}

	/**
	 * lastSelect[0] holds the pair count and pairs sit at indices 2i and 2i+1, processed from the
	 * last to i = 1; e.g. count 2 reads pairs (2,3) then (4,5) in reverse.
	 */
	private static void applyCellShading(Document2 doc, long[] lastSelect, int fill) {
		if (FTControlUtil.t1 == null) {
			FTControlUtil.t1 = new TableModel[1];
			FTControlUtil.t2 = new TableModel[1];
		}
		TableModel table = null;
		for (int i = (int) lastSelect[0]; i > 0; i--) {
			long start = lastSelect[i * 2];
			long end = lastSelect[i * 2 + 1];
			long[] ranges = new long[] { start, end };
			int at = FTControlUtil.getRelativePosition(doc, null, FTControlUtil.t1, FTControlUtil.t2,
					start, end - 1);
			// Each case picks the table for this pair from t1/t2 (or their parent), fires a
			// type-12 TableOpEdit, then sets the fill on the cell at start (at end for case 2).
			switch (at) {
				case 0:
					FTControlUtil.t1[0] = TableUtils.getTableContaining(start, doc);
					if (FTControlUtil.t1[0] != null) {
						table = FTControlUtil.t1[0];
						if (doc.getUndoFlag()) {
							doc.fireUndoableEditUpdate(new TableOpEdit(table, ranges, 12));
						}
						FTControlUtil.t1[0].getCell(start, doc).getHandler().setFillIndex(fill);
					}
					break;
				case 1:
					if ((FTControlUtil.t2[0] = (TableModel) FTControlUtil.t2[0].getParent()) != null) {
						table = FTControlUtil.t2[0];
						if (doc.getUndoFlag()) {
							doc.fireUndoableEditUpdate(new TableOpEdit(table, ranges, 12));
						}
						FTControlUtil.t2[0].getCell(start, doc).getHandler().setFillIndex(fill);
					}
					break;
				case 2:
					if ((FTControlUtil.t1[0] = (TableModel) FTControlUtil.t1[0].getParent()) != null) {
						table = FTControlUtil.t1[0];
						if (doc.getUndoFlag()) {
							doc.fireUndoableEditUpdate(new TableOpEdit(table, ranges, 12));
						}
						FTControlUtil.t1[0].getCell(end, doc).getHandler().setFillIndex(fill);
					}
					break;
				case 3:
					if ((FTControlUtil.t1[0] = (TableModel) FTControlUtil.t1[0].getParent()) != null) {
						table = FTControlUtil.t1[0];
						if (doc.getUndoFlag()) {
							doc.fireUndoableEditUpdate(new TableOpEdit(table, ranges, 12));
						}
						FTControlUtil.t1[0].getCell(start, doc).getHandler().setFillIndex(fill);
					}
					break;
				case 4:
					// Case 4 splits the pair into per-row cell ranges; each sub-pair fills every
					// cell from its first to its last column index, stepping back when the last
					// cell is the row's final child.
					long[] cellRanges = FTControlUtil.transformRange(start, end, FTControlUtil.t1[0]);
					int len = cellRanges.length;
					table = FTControlUtil.t1[0];
					if (doc.getUndoFlag()) {
						doc.fireUndoableEditUpdate(new TableOpEdit(table, ranges, 12));
					}
					for (int ij = 0; ij < len; ij += 2) {
						ElementContainer oec = FTControlUtil.t1[0].getCell(cellRanges[ij], doc);
						ElementContainer ec = FTControlUtil.t1[0].getCell(cellRanges[ij + 1] - 1, doc);
						if (ec.isLastChild()) {
							ec = ec.getPreviousCell();
						}
						int row = oec.getParent().getIndex();
						int left = oec.getIndex();
						int right = ec.getIndex();
						for (; left <= right; left++) {
							FTControlUtil.t1[0].getCell(row, left).getHandler().setFillIndex(fill);
						}
					}
					break;
				default:
					break;
			}
			// Refreshing per pair and clearing table stops one pair's table from being refreshed
			// again for a later pair that changes nothing.
			if (table != null) {
				TableModelOps.refreshCells(table, ranges);
				table = null;
			}
		}
	}

	/**
	 * A missing multi-range selection becomes one pair. A caret uses the table holding it; a range
	 * uses getCorrectTable, and a single pair is split into per-row cell ranges before alignment.
	 */
	public static void applyAlignToRange(STWord _t, byte alignType, byte direction) {
		TableModel table;
		long[] ranges = ((WPCaretControl) _t.getCaret()).getSelectionArray();
		if (ranges == null) {
			ranges = new long[] { _t.getSelectionStart(), _t.getSelectionEnd() };
		}
		int length = ranges.length;
		if (ranges[0] == ranges[1]) {
			table = TableUtils.getTableContaining(ranges[0], _t.getDocument());
		} else {
			table = FTControlUtil.getCorrectTable(_t.getDocument(), _t.getSelectionArray());
			if (length == 2) {
				ranges = FTControlUtil.transformRange(ranges[0], ranges[1], table);
			}
		}
		if (table == null) {
			return;
		}
		applyAlignToCells(_t, table, ranges, alignType, direction);
	}

	/**
	 * rangeX values are row indices and rangeY values column indices. The start and end columns
	 * come from row rangeX0, and each row from rangeX0 to rangeX1 contributes one start/end pair.
	 */
	public static void selectCellRange(STWord _t, int rangeX0, int rangeY0, int rangeX1, int rangeY1, TableModel table) {
		ElementContainer ec = table.getCell(rangeX0, rangeY0);
		ElementContainer ec1 = table.getCell(rangeX0, rangeY1);
		int start = ec.getRange().getStartColumn();
		int end = ec1.getRange().getEndColumn();
		int val = (rangeX1 - rangeX0 + 1) << 1;
		long[] toRange = new long[val];
		int loff = 0;
		for (; rangeX0 <= rangeX1; rangeX0++) {
			int min = table.getRow(rangeX0).getFirstColumn();
			int max = table.getRow(rangeX0).getLastColumn();
			// Columns outside a row's span are clamped: a start outside min..max becomes min, an
			// end outside becomes max; e.g. a row spanning 0..3 with start 5 and end 5 selects
			// 0..3.
			toRange[loff++] = table.getCellForGrid(rangeX0, start < min ? min : start > max ? min : start)
					.getStartOffset();
			toRange[loff++] = table.getCellForGrid(rangeX0, end < min ? max : end > max ? max : end).getEndOffset();
		}
		// The caret moves to the first start before the ranges are selected, leaving it at the
		// top-left of the block.
		_t.getCaret().moveTo(toRange[0]);
		_t.getCaret().selectRanges(toRange, 0);
	}

	/**
	 * _wd 0, 1 and 2 choose autofit to content, autofit to window and fixed width; any other value
	 * still records a ColumnWidthEdit and refreshes but applies no mode and fires no command.
	 */
	public static void applyTableState(STWord _t, int _wd, boolean recordUndo) {
		TableModel table;
		final long[] ranges = _t.getSelectionArray();
		if (ranges == null) {
			table = TableUtils.getTableContaining(_t.getSelectionStart(), _t.getDocument());
		} else {
			table = FTControlUtil.getCorrectTable(_t.getDocument(), ranges);
		}
		if (table == null) {
			return;
		}
		Document2 doc = _t.getDocument();
		if (doc.getUndoFlag()) {
			doc.fireUndoableEditUpdate(new ColumnWidthEdit(table));
		}
		String commandLabel = null;
		switch (_wd) {
		case 0:
			commandLabel = CommandLabels.AUTOFIT_CONTENT;
			break;
		case 1:
			commandLabel = CommandLabels.AUTOFIT_WINDOW;
			break;
		case 2:
			commandLabel = CommandLabels.FIXED_COLUMN_WIDTH;
			break;
		}
		// refreshTable runs before applyTableMode, so the mode is applied to refreshed layout
		// data.
		TableModelOps.refreshTable(table);
		if (commandLabel != null) {
			TableModelOps.applyTableMode(table, _wd, true);
			if (recordUndo) {
				_t.fireUndoableEditUpdate(commandLabel);
			}
		}
	}

	/**
	 * Returns early on an empty suited range, or on a non-collapsed one unless src is set.
	 */
	public static void updateSelection(STWord _t, long fromOffset, long offset, boolean src) {
		final long[] sel = FTControlUtil.getSuitedRange(_t);
		if (sel != null && (sel.length == 0 || (sel[sel.length - 1] > sel[0] && !src))) {
			return;
		}
		TableCellEditor ft = _t.getFTState();
		TableModel currentTable = ft.getExtendedTable();
		if (fromOffset != offset) {
			// When the caret moved, shaded cells are repainted first; the move into offset is
			// tried horizontally and its result is passed as fromMouse for fromOffset, so an
			// extension already made there blocks a second one.
			repaintCells(_t, fromOffset, offset);
			moveCursorInTable(_t, fromOffset, false, moveCursorInTable(_t, offset, true, false, 0), offset);
		} else {
			if (!ft.isExtended()) {
				moveCursorInTable(_t, offset, true, false, 0);
			} else if (currentTable != null) {
				long changePos = currentTable.getEndOffset();
				if (changePos != fromOffset) {
					moveCursorInTable(_t, changePos < 0 ? fromOffset : changePos, changePos < 0, false, 0);
				} else if (_t.getCaret().isBiasForward()) {
					moveCursorInTable(_t, changePos, true, false, 0);
				}
			}
		}
	}
	

	/**
	 * Sets cell alignment (mirrored by direction) and paragraph alignment. direct is the direction
	 * of the paragraph at ranges[0]; alignType -1 keeps each cell's own first-paragraph alignment.
	 */
	private static void applyAlignToCells(STWord _t, TableModel table, long[] ranges, byte alignType, byte direction) {
		final Document2 doc = _t.getDocument();
		STAttrStyleManager attrHandler = doc.getAttributeStyleManager();
		final SimpleAttributeSet sas = new SimpleAttributeSet();
		int length = ranges.length;
		int direct = attrHandler.getDirection(doc.getParagraph(ranges[0]));
		// A single pair inside one cell aligns that cell and then selects its whole range.
		if (length == 2) {
			ElementContainer ec = table.getCell(ranges[0], doc);
			if (ec.getEndOffset() >= ranges[1]) {
				CellAttrModel rp = ec.getHandler();
				rp.setAlignment(adjustAlignByDirection(rp, direction));
				byte tt = alignType == -1 ? (byte) attrHandler.getParaAlignType(doc.getParagraph(ec.getStartOffset()).getAttributes())
						: alignType;
				applyAlignRecursive(doc, ec, attrHandler, sas, direct, tt);
				_t.getCaret().selectRanges(new long[] { ec.getStartOffset(), ec.getEndOffset() }, 0);
			} else {
				// A pair covering exactly the table aligns every cell of every row; the row's
				// final child and non-master cells skip the cell alignment but still get paragraph
				// alignment.
				if (table.getStartOffset() == ranges[0] && table.getEndOffset() == ranges[1]) {
					final int rowCount = table.getRowCount();
					for (int m = 0; m < rowCount; m++) {
						RowElement row = table.getRow(m);
						final int cellCount = row.getChildrenCount();
						for (int k = 0; k < cellCount; k++) {
							ElementContainer tmp = row.getCell(k);
							if (!tmp.isLastChild() && tmp.isMasterCell()) {
								CellAttrModel rp = tmp.getHandler();
								rp.setAlignment(adjustAlignByDirection(rp, direction));
							}
							byte tt = (alignType == -1 ? (byte) attrHandler.getParaAlignType(doc.getParagraph(tmp.getStartOffset())
									.getAttributes()) : alignType);
							applyAlignRecursive(doc, tmp, attrHandler, sas, direct, tt);
						}
					}
					return;
				}
				// Any other single pair handles only the row of ranges[0], from its first cell to
				// the cell before ranges[1], dropping the row's final child.
				int row = table.getRow(ranges[0], doc).getIndex();
				int left = ec.getIndex();
				ec = table.getCell(ranges[1] - 1, doc);
				int right = ec.getIndex();
				if (ec.isLastChild()) {
					right--;
				}
				int snum = right - left + 1;
				for (int m = 0; m < snum; m++, left++) {
					ec = table.getCell(row, left);
					if (!ec.isLastChild() && ec.isMasterCell()) {
						CellAttrModel rp = ec.getHandler();
						rp.setAlignment(adjustAlignByDirection(rp, direction));
					}
					byte tt = (alignType == -1 ? (byte) attrHandler.getParaAlignType(doc.getParagraph(ec.getStartOffset())
							.getAttributes()) : alignType);
					applyAlignRecursive(doc, ec, attrHandler, sas, direct, tt);
				}
			}
		} else {
			ElementContainer ec;
			// Several pairs: each is one row segment, handled the same way from its first cell to
			// its last non-final cell.
			for (int index = 0; index < length; index += 2) {
				long ix = ranges[index], ixs = ranges[index + 1];
				RowElement row = table.getRow(ix, doc);
				ec = table.getCell(ix, doc);
				ElementContainer ecs = table.getCell(ixs - 1, doc);
				int left = ec.getIndex();
				int right = ecs.getIndex();
				if (ecs.isLastChild()) {
					right -= 1;
					ecs = table.getCell(ixs - 1 - 1, doc);
				}
				int snum = right - left + 1;
				for (int i = 0; i < snum; i++, left++) {
					ec = row.getCell(left);
					if (!ec.isLastChild() && ec.isMasterCell()) {
						CellAttrModel rp = ec.getHandler();
						rp.setAlignment(adjustAlignByDirection(rp, direction));
					}
					byte tt = (alignType == -1 ? (byte) attrHandler.getParaAlignType(doc.getParagraph(ec.getStartOffset())
							.getAttributes()) : alignType);
					applyAlignRecursive(doc, ec, attrHandler, sas, direct, tt);
				}
			}
		}
	}

	/**
	 * 单元内容对齐
	 */
	private static void applyAlignRecursive(Document2 doc, ElementContainer ec, STAttrStyleManager attrHandler,
			SimpleAttributeSet sas, int direct, byte tt) {
		// A cell with one child gets the alignment over its whole range at once. Otherwise each
		// paragraph is handled from last to first; type 0 paragraphs are nested tables whose cells
		// are aligned by recursion, row and column in reverse.
		if (ec.getChildrenCount() == 1) {
			long startOffset = ec.getStartOffset();
			int val = mirrorAlignType(doc.getParagraph(startOffset), attrHandler, direct, tt);
			// sas is shared across calls but its align type is overwritten before every use, so no
			// earlier value leaks.
			attrHandler.setParaAlignType(sas, val);
			doc.setParagraphAttributes(startOffset, ec.getEndOffset() - startOffset, sas);
		} else {
			ArrayList<Paragraph> paras = ec.getParagraphs();
			for (int m = paras.size() - 1; m >= 0; m--) {
				Paragraph para = paras.get(m);
				if (para.getType(doc) == 0) {
					// 嵌套表格，逐格处理
					TableModel model = TableUtils.getTableOfParagraph(para, doc);
					for (int row1 = model.getChildrenCount() - 1; row1 >= 0; row1--) {
						RowElement row = model.getRow(row1);
						for (int col = row.getChildrenCount() - 1; col >= 0; col--) {
							ElementContainer ec2 = row.getCell(col);
							applyAlignRecursive(doc, ec2, attrHandler, sas, direct, tt);
						}
					}
				} else {
					int val = mirrorAlignType(para, attrHandler, direct, tt);
					attrHandler.setParaAlignType(sas, val);
					doc.setParagraphAttributes(para.getStartOffset(doc), para.getLength(doc), sas);
				}
			}
		}
	}

	/**
	 * Pairs are half-open; a pair written backwards (start > end) covers [end, start), e.g. (10,4)
	 * contains 4..9. An empty pair contains nothing and a null array gives false.
	 */
	public static boolean isOffsetInRanges(long offset, long[] ranges) {
		if (ranges == null) {
			return false;
		}
		for (int i = 0; i < ranges.length; i += 2) {
			if (ranges[i] < ranges[i + 1]) {
				if (offset >= ranges[i] && offset < ranges[i + 1]) {
					return true;
				}
			} else if (offset < ranges[i] && offset >= ranges[i + 1]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only EWord views are checked; selection types 2 to 9 count as table selections.
	 */
	public static boolean isTableSelection(View _t) {
		EWord ft = null;
		if (_t instanceof EWord) {
			ft = (EWord) _t;
		}
		if (ft == null)
			return false;
		int type = FTControlUtil.getSelection(ft);
		switch (type) {
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
			return true;
		}
		return false;
	}

	/**
	 * 判断选择区域是否有内容
	 */
	public static boolean hasContentInRange(TableModel currentTable, final long[] selection) {
		ElementContainer s1Cell;
		ElementContainer s2Cell;
		for (int end = selection.length - 1; end > 0; end -= 2) {
			s1Cell = currentTable.getCell(selection[end - 1], currentTable.getDocument());
			s2Cell = currentTable.getCell(selection[end] - 1, currentTable.getDocument());
			if (!s1Cell.getHandler().isEmptyMarked() && s1Cell.getEndOffset() - s1Cell.getStartOffset() > 1) {
				return true;
			}
			// A missing last cell ends the whole search with false, even if earlier pairs were
			// unchecked.
			if (s2Cell == null) {
				return false;
			}

			if (s2Cell != null && !s2Cell.getHandler().isEmptyMarked() && s2Cell.getEndOffset() - s2Cell.getStartOffset() > 1) {
				return true;
			}

			int col = s1Cell.getIndex() + 1;
			int col2 = s2Cell.getIndex() - 1;
			while (col <= col2) {
				s1Cell = s1Cell.getNextCell();
				if (!s1Cell.getHandler().isEmptyMarked() && s1Cell.getEndOffset() - s1Cell.getStartOffset() > 1) {
					return true;
				}
				col++;
			}
		}
		return false;
	}

	public static boolean isInTable(Document2 doc, long pos) {
		// A document without tables is answered without a lookup.
		if (!AttrApplier.hasTables(doc)) {
			return false;
		}
		return TableUtils.getTableContaining(pos, doc) != null;
	}

	public static boolean isTableSelected(STWord _t) {
		Document2 doc = _t.getDocument();
		if (!AttrApplier.hasTables(doc)) {
			return false;
		}
		long[] range = FTControlUtil.getSuitedRange(_t);
		int num = range.length;
		// Collapsed selection: true only when the table holding it has a visible view that belongs
		// to that same table.
		if (range[0] == range[num - 1]) {
			TableModel model = TableUtils.getTableContaining(range[0], doc);
			if (model == null) {
				return false;
			}
			TableView view = TableUtils2.findTableView(model, _t);
			return view != null && !view.isHidden() && view.getTable() == model;
		}

		// One pair: both ends must lie in the same table found by findTableAtOffset, then the
		// resolved table needs a visible view.
		if (num == 2) {
			TableModel tm1 = TableUtils.findTableAtOffset(range[0], doc);
			if (tm1 == null) {
				return false;
			}
			TableModel tm2 = TableUtils.findTableAtOffset(range[1] - 1, doc);
			if (tm2 == null) {
				return false;
			}
			if (tm1 == tm2) {
				TableModel tm = FTControlUtil.getCorrectTable(doc, range[0], range[1]);
				TableView view = TableUtils2.findTableView(tm, _t);
				return view != null && !view.isHidden() && view.getTable() == tm;
			}
			return false;
		}

		// Several pairs: each group must start inside the table holding the end of its first pair;
		// pairs starting before that table's end are skipped as part of the same group. Any pair
		// outside a table gives false.
		for (int index = 0; index < num;) {
			TableModel tm = TableUtils.getTableContaining(range[index + 1] - 1, doc);
			if (tm == null) {
				return false;
			}
			if (!tm.containOffset(range[index])) {
				return false;
			}
			long tmEnd = tm.getEndOffset();
			do {
				index += 2;
			} while (index < num && range[index] < tmEnd);
		}
		TableModel tbl = FTControlUtil.getCorrectTable(doc, _t.getSelectionStart(), _t.getSelectionEnd());
		if (tbl == null) {
			return false;
		}
		FTView view = (FTView) TableUtils2.findTableView(tbl, _t);
		return view != null && !view.isHidden() && view.getTable() == tbl;
	}

	/**
	 * 改变表格当前的扩展状态
	 * @return 是否已经改变编辑状态
	 */
	private static boolean moveCursorInTable(STWord self, long pos, boolean horizontal, boolean fromMouse, long lastPos) {
		// Acts only when pos is the last offset of its cell (cell end == pos + 1). It fires a
		// one-offset special change event carrying a TableChangeEvent, updates the editor's
		// extended flag and table, and starts a view event. Returns true only when an event was
		// fired.
		Document2 doc = self.getDocument();
		TableModel table = TableUtils.getTableContaining(pos, doc);
		TableCellEditor tewState = self.getFTState();
		if (table != null && table.getRows() != null && tewState != null) {
			ElementContainer cell = table.getCell(pos, doc);
			long start = cell.getStartOffset();
			long end = cell.getEndOffset();
			long extPos = pos + 1;
			if (end == extPos) {
				TableModel table1 = TableUtils.getTableContaining(pos - 1, doc);
				if (table1 == null) {
					return false;
				}
				TableModel currentTable = tewState.getExtendedTable();
				// A nested table ending at this cell's end mark: horizontal moves extend into it
				// (flag 1024, extended table set), others collapse (flag 2048). Nothing happens
				// when the paragraph has non-negative getShowBNIndex and getBNLevel.
				if (table1 != table && table1.getStartOffset() >= start) {
					Paragraph para = doc.getParagraph(pos);
					STAttrStyleManager attrHandler = doc.getAttributeStyleManager();
					if (attrHandler.getShowBNIndex(para) >= 0 && attrHandler.getBNLevel(para) >= 0) {
						return false;
					}
					DocumentEvent event = doc.createSpecialEvent(doc, pos, 1L, 2097152, 0);
					if (horizontal) {
						event.addMergeInfo(new TableChangeEvent(table, table, -1, null, null, 1024));
						tewState.setExtended(true);
						tewState.setExtendedTable(table1);
					} else {
						event.addMergeInfo(new TableChangeEvent(table, table, -1, null, null, 2048));
						tewState.setExtended(false);
						tewState.setExtendedTable((TableModel) null);
					}
					doc.fireChangedUpdate(event);
					self.startViewEvent();
					return true;
				}
				DocumentEvent event;
				// A keyboard vertical move while extended collapses at the current extended
				// table's end.
				if (!fromMouse && !horizontal && tewState.isExtended() && currentTable != null) {
					long changePos = currentTable.getEndOffset();
					TableModel curTab = TableUtils.getTableContaining(changePos, doc);
					event = doc.createSpecialEvent(doc, changePos, 1L, 2097152, 0);
					event.addMergeInfo(new TableChangeEvent(curTab, curTab, -1, null, null, 2048));
					tewState.setExtended(false);
					tewState.setExtendedTable((TableModel) null);
				} else {
					// Otherwise an extension is made only when nothing is extended, the move is
					// vertical and not from the mouse, and the table after pos also holds lastPos
					// in the cell starting there.
					if (fromMouse || horizontal || tewState.isExtended() || currentTable != null) {
						return false;
					}
					TableModel lastTable = TableUtils.getTableContaining(lastPos, doc);
					TableModel nextTable = TableUtils.getTableContaining(extPos, doc);
					if (nextTable == null || nextTable == table || lastTable != nextTable) {
						return false;
					}
					ElementContainer nextCell = nextTable.getCell(extPos, doc);
					if (nextCell.getStartOffset() > lastPos || nextCell.getEndOffset() <= lastPos) {
						return false;
					}
					event = doc.createSpecialEvent(doc, extPos, 1L, 2097152, 0);
					event.addMergeInfo(new TableChangeEvent(nextTable, nextTable, -1, null, null, 1024));
					tewState.setExtended(true);
					tewState.setExtendedTable(table);
				}
				doc.fireChangedUpdate(event);
				self.startViewEvent();
				return true;
			}
		}
		return false;
	}

	/**
	 * Decides whether a move from fromOffset to offset needs repainting of shaded cells, and
	 * repaints them.
	 */
	private static void repaintCells(STWord _t, final long fromOffset, final long offset) {
		TableCellEditor ft = _t.getFTState();
		LayoutView ltv = TableViewFactory.getTableCell(_t, fromOffset, false);
		CellView _ctv = null;
		TableCellView2 ctv;
		if (ltv != null) {
			ctv = (TableCellView2) TableUtils2.findCell(ltv, fromOffset, false);
			if (ctv == null) {
				return;
			}
			// Leaving the cell while a single selected object holds a text object (and none is
			// being edited) marks cross-cell; otherwise leaving without the cross-cell flag
			// repaints nothing.
			if (CellRangeChecker.isOutOfCell(ctv, false, offset)) {
				EditableObject[] objs = _t.getMediator().getSelectedObjects();
				if (_t.getTextObject() == null && objs != null && getTextObject(objs) != null) {
					ft.setCrossCell(true);
				} else {
					if (!ft.isCrossCell()) {
						return;
					}
				}
			}
		} else {
			ctv = null;
		}
		ltv = TableViewFactory.getTableCell(_t, offset, false);
		if (ltv != null) {
			_ctv = TableUtils2.findCell(ltv, offset, false);
			if (_ctv == null) {
				return;
			}
		}
		if (!ft.isCrossCell() && ctv == _ctv) {
			return;
		}

		// For area masks other than the two listed, only rows of shaded cells are repainted, grown
		// by 1 pixel on each side after zoom; e.g. bounds (10,20,50,15) at zoom 2 repaint
		// (19,39,102,32). Those two masks repaint everything.
		final long ftId = WpTextUtils.getAreaMask(fromOffset);
		if (ftId != 1152921504606846976L && ftId != 2305843009213693952L) {
			if (ctv != null && ctv.getCellStyle().hasShading()) {
				float _z = _t.getZoom();
				ViewBounds bounds = NodeFactory.getInstance();
				TableViewFactory.getRowBounds(ctv, bounds);
				_t.repaint2((int) (bounds.x * _z) - 1, (int) (bounds.y * _z) - 1, (int) (bounds.width * _z) + 2,
						(int) (bounds.height * _z) + 2);
				// The bounds come from NodeFactory.getInstance and are recycled right after use,
				// so they must not be kept.
				bounds.resetAndRecycle();
			}
			if (_ctv != null && _ctv.getCellStyle().hasShading()) {
				float _z = _t.getZoom();
				ViewBounds bounds = NodeFactory.getInstance();
				TableViewFactory.getRowBounds((TableCellView2) _ctv, bounds);
				_t.repaint2((int) (bounds.x * _z) - 1, (int) (bounds.y * _z) - 1, (int) (bounds.width * _z) + 2,
						(int) (bounds.height * _z) + 2);
				bounds.resetAndRecycle();
			}
		} else {
			_t.repaint();
		}
	}

	/**
	 * Returns the tracker only when locate succeeds; otherwise it is reset and null is returned.
	 */
	public static TableResizeTracker findTableSelection(STWord _t, long offset) {
		TableResizeTracker ft = new TableResizeTracker();
		if (ft.locate(_t, offset)) {
			return ft;
		} else {
			ft.reset();
		}
		return null;
	}

	/**
	 * Only a single selected object is examined; a type-22 object is expanded first and the first
	 * resulting object's content is returned when it is a TextObject.
	 */
	public static TextObject getTextObject(EditableObject[] objs) {
		if (objs.length == 1) {
			if (objs[0].getObjectType() == 22) {
				// 组合对象中可能包含文本框
				objs = ShapeUtils.expandGroups(objs);
			}
			if (objs != null && objs[0].getContent() instanceof TextObject) {
				return (TextObject) objs[0].getContent();
			}
		}
		return null;
	}

	/**
	 * For each non-table paragraph (type 0 is a nested table), indentType 1 to 3 raises left and
	 * right indents below 6 to 6. Other types drop indents of 6 or less to 0; e.g. left 4 becomes
	 * 6 for type 2 and 0 for type 0, and left 8 stays 8.
	 */
	public static void setParaIndentForCell(ElementContainer cell, Document2 doc, int indentType) {
		final STAttrStyleManager attrHandler = doc.getAttributeStyleManager();
		final SimpleAttributeSet sas = new SimpleAttributeSet();
		final ArrayList<Paragraph> paras = cell.getParagraphs();
		for (int i = paras.size() - 1; i >= 0; i--) {
			TextRangeElement paragraph = (TextRangeElement) paras.get(i);
			if (paragraph.getType(doc) != 0) {
				float left = attrHandler.getParaLeftIndent(paragraph);
				float right = attrHandler.getParaRightIndent(paragraph);
				if (indentType > 0 && indentType < 4) {
					if (left < 6.0f) {
						attrHandler.setParaLeftIndent(sas, 6.0f);
					} else {
						attrHandler.setParaLeftIndent(sas, left);
					}
					if (right < 6.0f) {
						attrHandler.setParaRightIndent(sas, 6.0f);
					} else {
						attrHandler.setParaRightIndent(sas, right);
					}
				} else {
					if (left <= 6.0f) {
						attrHandler.setParaLeftIndent(sas, 0.0f);
					} else {
						attrHandler.setParaLeftIndent(sas, left);
					}
					if (right <= 6.0f) {
						attrHandler.setParaRightIndent(sas, 0.0f);
					} else {
						attrHandler.setParaRightIndent(sas, right);
					}
				}
				doc.setParagraphAttributes(paragraph.getStartPos(), paragraph.getLength(doc), sas);
			}
		}
	}

	/**
	 * 判断第 offset 所在行能否作为标题行重复
	 */
	public static boolean isHeaderRowAllowed(STWord _t, boolean check, TableModel table, long offset) {
		// Returns false unless check is set. Row 0 always qualifies; any other row only when the
		// row above is frozen, so header rows form a run from the top, e.g. rows 0 and 1 frozen
		// allow row 2 but not row 3.
		if (check) {
			int index = table.getRow(offset, _t.getDocument()).getIndex();
			if (index == 0) {
				return true;
			}
			return table.getRow(index - 1).getRowAttr().isFrozen(); // choice: the fixed row (16262) is the repeated header row
		}
		return false;
	}

	/**
	 * 判断单元格在调整 delta 之后是否仍不小于最小宽度
	 */
	public static boolean hasRoomForResize(FTView view, ElementContainer cell, float delta) {
		// No view or a hidden view means no limit. Otherwise width minus |delta| must not fall
		// below the strategy length, e.g. width 40, delta -15, minimum 30 gives 25 and false.
		CellView cellView = view.getStrategy().getCellView(cell.getStartOffset());
		return cellView == null || cellView.isHidden()
				|| !(cellView.getWidth() - Math.abs(delta) < TableViewFactory.getStrategyLength(cellView)); // choice: the cell's length from its layout strategy as the minimum width
	}

	/**
	 * 修订状态下提示用户确认，返回 false 表示用户取消
	 */
	public static boolean confirmTrackRevision(boolean remember, STWord _t, long pos) {
		// The dialog appears only when FTControlUtil.isNeedTrackDialog is set, revisions are
		// tracked, no prompt is suppressed and the position (caret when -1) is tracked; only a
		// result of 2 returns false. remember is stored on every call, even with no dialog shown.
		int result = FTControlUtil.isNeedTrackDialog && _t.getDocument().isTrackRevisions() && !trackPromptActive
				&& !ContentTypeUtil.isUntracked(_t.getDocument(), pos == -1L ? _t.getCaret().getPosition() : pos)
				? MessageDialog.showOnUiThread("q21048") : 0;
		trackPromptActive = remember;
		return result != 2;
	}

	public static long[] getRangesForType(STWord _t, int type) {
		long[] ranges = null;
		// Type 43 returns start/end pairs for every table in the document, or null when there are
		// none.
		if (type == 43) {
			ArrayList<TableModel> tables = TableUtils.getTableList(_t.getDocument());
			if (tables != null) {
				int tn = tables.size();
				if (tn > 0) { 
					ranges = new long[tn * 2]; 
					for (int index = 0; index < tn; index++) {
						TableModel t = tables.get(index);
						ranges[index * 2] = t.getStartOffset();
						ranges[index * 2 + 1] = t.getEndOffset();
					}
				}
			}
			return ranges;
		}
		long[] sel;
		if (_t.isMultiSelectMode()){
			sel = ((WPCaretControl)_t.getCaret()).getSelectionArray();
			if (sel == null) {
				sel = new long[] { _t.getSelectionStart(), _t.getSelectionEnd() };
			}			
		}else{
			sel = FTControlUtil.getSuitedRange(_t);
		}
		if (sel == null) {
			return null;
		}
		// The table is resolved from the first and last selection offsets; an unselectable table
		// or an unknown type leaves ranges null.
		TableModel table = FTControlUtil.getCorrectTable(_t.getDocument(), sel[0], sel[sel.length - 1]);
		if (table != null && table.getTableAttr().isSelectable()) {
			final int count = sel.length;
			switch (type) {
			// Type 24 takes the smallest start column and largest end column over all pairs,
			// stepping past a row's final child, e.g. pairs covering columns 1-2 and 2-4 select
			// columns 1 to 4.
			case 24:
				int startColumn = Integer.MAX_VALUE;
				int endColumn = Integer.MIN_VALUE;
				int min;
				int max;
				for (int i = 0; i < sel.length; i += 2) {
					ElementContainer s = table.getCell(sel[i], _t.getDocument());
					min = s.getRange().getStartColumn();
					if (min < startColumn) {
						startColumn = min;
					}
					ElementContainer e;
					if (sel[i + 1] > s.getEndOffset()) {
						e = table.getCell(sel[i + 1] - 1, _t.getDocument());
						if (e.isLastChild()) {
							e = table.getCell(sel[i + 1] - 2,_t.getDocument());
						}
					} else {
						e = s;
					}
					max = e.getRange().getEndColumn();
					if (max > endColumn) {
						endColumn = max;
					}
				}
				ranges = FTControlUtil.getColumnRange(startColumn, endColumn, table);
				break;
			// Type 25 maps each pair to its row's full range, so two pairs in one row give the
			// same row twice.
			case 25:
				ranges = new long[count];
				for (int i = 0; i < count; i += 2) {
					ranges[i] = table.getRow(sel[i], _t.getDocument()).getStartOffset();
					ranges[i + 1] = table.getRow(sel[i], _t.getDocument()).getEndOffset();
				}
				break;
			// Type 26 selects the whole cell when one pair ends inside its first cell; otherwise
			// the selection is returned as is.
			case 26:
				if (count / 2 == 1 && sel[1] <= table.getCell(sel[0], _t.getDocument()).getEndOffset()) {
					ranges = new long[] { table.getCell(sel[0], _t.getDocument()).getStartOffset(),
							table.getCell(sel[0], _t.getDocument()).getEndOffset() };
					break;
				}
				ranges = sel;
				break;
			case 27:
				ranges = new long[] { table.getStartOffset(), table.getEndOffset() };
				break;
			default:
				break;
			}
		}
		return ranges;
	}

	
	/**
	 * 根据点击位置和选择类型取得表格的选择范围
	 * @param type 选择类型
	 * @param point 当前的坐标
	 * @param editor 表格编辑状态
	 * @return 选择范围，无法选择时为 null
	 */
	public static long[] getTableRange(STWord _t, int type, com.android.a.a.d.n.b point, TableCellEditor editor) {
		// Types 27, 28 and 65 return the editor's selected table whole when it is selectable and
		// editable. Other types work from TableViewFactory's current offset and the table view
		// under the point.
		TableModel cached = editor.getSelectedTable();
		final Document2 doc = _t.getDocument();
		LayoutView rv = null;
		if (type != 27 && type != 28 && type != 65) {
			long offset = TableViewFactory.getCurrentOffset();
			TableView dragTableView = TableViewFactory.findTableView(_t, point.a, point.b);
			TableModel currentTable = dragTableView.getTable();
			switch (type) {
			case 24: {
				editor.setCurrentView(dragTableView);
				if (!currentTable.getTableAttr().isSelectable()) {
					return null;
				}
				// For a nested table whose start lies in its parent's first row, the parent's
				// child view holding that start is found; when it lies within 2 units of the
				// dragged view vertically, the table is resolved from the caret or selection
				// through findTableAt.
				if (currentTable.getParent() != null) {
					TableModel parentTable = (TableModel) currentTable.getParent();
					if (parentTable.getRow(currentTable.getStartOffset(), doc).getIndex() == 0) {
						LayoutView current = TableUtils2.findTableView(parentTable, _t);
						if (current != null) {
							rv = current.getChildView(currentTable.getStartOffset()); 
						}
						if (rv == null) {
							long pos = currentTable.getStartOffset();
							for (rv = current.getChildView(); rv != null && !rv.containPosition(pos, false); rv = rv
									.getNextFrag()) {
							}
						}
						if (rv != null && Math.abs(rv.getY() - dragTableView.getY()) < 2.0f) {
							if (_t.getSelectionArray() == null) {
								long clickOffset = _t.getCaret().getPosition();
								if (!currentTable.containOffset(clickOffset)) {
									TableModel lastTable = TableUtils.findTableAtOffset(clickOffset, doc);
									if (lastTable != null && lastTable.containOffset(currentTable.getStartOffset())
											&& lastTable.containOffset(currentTable.getEndOffset())) {
										currentTable = findTableAt(current, currentTable, clickOffset, editor);
									}
								}
							} else {
								long[] selectionArray = ((WPCaretControl) _t.getCaret()).getSelectionArray();
								if (selectionArray == null) {
									selectionArray = new long[] { _t.getSelectionStart(), _t.getSelectionEnd() };
								}
								long s0 = selectionArray[0];
								long s1 = selectionArray[selectionArray.length - 1];
								if (FTControlUtil.t1 == null) {
									FTControlUtil.t1 = new TableModel[1];
									FTControlUtil.t2 = new TableModel[1];
								}
								int at = FTControlUtil.getRelativePosition(doc, null, FTControlUtil.t1,
										FTControlUtil.t2, s0, s1 - 1);
								// The case is the relative position of the selection ends; each
								// case tries the offset whose enclosing table contains the whole
								// clicked table, and case 3 picks between the tables at both ends.
								switch (at) {
									case 0:
										if (!currentTable.containOffset(s0)) {
											TableModel table22 = TableUtils.findTableAtOffset(s0, doc);
											if (table22 != null && table22.containOffset(currentTable.getStartOffset())
													&& table22.containOffset(currentTable.getEndOffset())) {
												currentTable = findTableAt(current, currentTable, s0, editor);
											}
										}
										break;
									case 1:
										if (!currentTable.containOffset(s0) || !currentTable.containOffset(s1)) {
											TableModel table22 = TableUtils.findTableAtOffset(s1 - 1, doc);
											if (table22.containOffset(currentTable.getStartOffset())
													&& table22.containOffset(currentTable.getEndOffset())) {
												currentTable = findTableAt(current, currentTable, s1 - 1, editor);
											}
										}
										break;
									case 2:
									case 4:
										if (!currentTable.containOffset(s0) || !currentTable.containOffset(s1)) {
											TableModel table22 = TableUtils.findTableAtOffset(s0, doc);
											if (table22.containOffset(currentTable.getStartOffset())
													&& table22.containOffset(currentTable.getEndOffset())) {
												currentTable = findTableAt(current, currentTable, s0, editor);
											}
										}
										break;
									case 3:
										if (currentTable.containOffset(s0) && currentTable.containOffset(s1)) {
											break;
										}
										TableModel table1 = TableUtils.findTableAtOffset(s0, doc);
										TableModel table2 = TableUtils.findTableAtOffset(s1 - 1, doc);
										long info = 0;
										if (table1 == table2) {
											if (!table1.containOffset(currentTable.getStartOffset())
													|| !table1.containOffset(currentTable.getEndOffset())) {
												break;
											}
											info = s0;
										} else if (table1.containOffset(currentTable.getStartOffset())
												&& table1.containOffset(currentTable.getEndOffset())) {
											info = s0;
										} else if (table2.containOffset(currentTable.getStartOffset())
												&& table2.containOffset(currentTable.getEndOffset())) {
											info = s1 - 1;
										} else {
											break;
										}
										currentTable = findTableAt(current, currentTable, info, editor);
										break;
									default:
										break;
								}
							}
						}
					}
				}
				// The column range spans the start and end columns of the cell at the current
				// offset in the resolved table.
				ElementContainer ec = currentTable.getCell(offset, _t.getDocument());
				return FTControlUtil.getColumnRange(ec.getRange().getStartColumn(), ec.getRange().getEndColumn(),
						currentTable);
			}
			case 25: {
				editor.setCurrentView(dragTableView);
				if (!currentTable.getTableAttr().isSelectable())
					return null;
				RowElement row = currentTable.getRow(offset, _t.getDocument());
				return new long[] { row.getStartOffset(), row.getEndOffset() };
			}
			// Type 26 does not change the editor's current view, unlike types 24 and 25.
			case 26: {
				if (!currentTable.getTableAttr().isSelectable())
					return null;
				ElementContainer ec1 = currentTable.getCell(offset, doc);
				return new long[] { ec1.getStartOffset(), ec1.getEndOffset() };
			}
			default:
				return null;
			}
		}
		if (!cached.getTableAttr().isSelectable())
			return null;
		long rangeX0 = cached.getStartOffset();
		long rangeX1 = cached.getEndOffset();
		if (ProtectionUtil.canEdit(doc, rangeX0, rangeX1)) {
			return new long[] { rangeX0, rangeX1 };
		}
		return null;
	}

	/**
	 * A single selected text object (after expanding a group) is deselected before the cells are
	 * split using the row heights from getSuitedTableBounds.
	 */
	public static long[] selectTableRange(STWord _t, long[] _r, boolean isRow, int selectType, int range) {
		EditableObject[] arrayObjects = _t.getMediator().getSelectedObjects();
		if (arrayObjects != null && arrayObjects.length == 1) {
			if (arrayObjects[0].getObjectType() == 22) {
				// 组合对象中可能包含文本框
				arrayObjects = ShapeUtils.expandGroups(arrayObjects);
			}
			if (arrayObjects != null && arrayObjects[0].getContent() instanceof TextObject) {
				_t.getMediator().deSelect(arrayObjects[0]);
			}
		}
		return TableModelOps.splitCellsWithRowHeights(_t.getDocument(), _r, isRow, selectType, range, getSuitedTableBounds(_t, _r)); // choice: the first-commit piece TableModelOps.9 writes this call as splitCellsWithRowHeights (same parameters: range, one-range-spans-row flag, split and column counts, row heights)
	}

	/** 取得适当的表格范围 */
	private static float[] getSuitedTableBounds(STWord _t, long[] _r) {
		// The end row comes from the last pair's start cell; a cell reporting isEmpty is replaced
		// by the grid cell at its range's end row and column, so merged spans reach their last
		// row.
		TableModel table = FTControlUtil.getSuitedTable(_t, _r);
		int startRow = table.getRow(_r[0], _t.getDocument()).getIndex();
		ElementContainer cell = table.getCell(_r[_r.length - 2], _t.getDocument());
		if (cell.isEmpty()) {
			cell = table.getCellForGrid(cell.getRange().getEndRow(), cell.getRange().getEndColumn());
		}
		int endRow = cell.getParent().getIndex();
		
		return TableViewFactory.getRowHeights((FTView) TableUtils2.findTableView(table, _t), startRow, endRow); // choice: the row heights splitCellsWithRowHeights takes, as getRowPosition above
	}

	/**
	 * Collects, row by row, the master cell just right of column when the cells involved are fully
	 * selected (first and last offsets inside the selection). Returns null when nothing qualifies.
	 */
	protected static ElementContainer[] getCellsInColumn(STWord _t, TableModel table, int column) {

		long[] selectionArray = ((WPCaretControl) _t.getCaret()).getSelectionArray();
		if (selectionArray == null || selectionArray.length < 2) {
			long sss = _t.getSelectionStart();
			long sst = _t.getSelectionEnd();
			if (!table.containOffset(sss) && !table.containOffset(sst)) {
				return null;
			}
			selectionArray = new long[] { sss, sst };
		}

		if (selectionArray != null && selectionArray.length >= 2) {
			ArrayList<ElementContainer> list = new ArrayList<ElementContainer>();
			int rowNum = table.getRowCount();

			for (int j = 0; j < rowNum; j++) {
				ElementContainer ec = table.getCellForGrid(j, column);
				if (ec == null)
					continue;
				ElementContainer master;
				if (!ec.isMasterCell()) {
					master = ec.getOwner();
				} else {
					master = ec;
				}
				ElementContainer end;
				// A fully selected master is handled only on its own top row and when it ends at
				// column, so a merged cell is used once.
				if (isOffsetInRanges(master.getStartOffset(), selectionArray)
						&& isOffsetInRanges(master.getEndOffset() - 1, selectionArray)) {
					CellRange range = master.getRange();
					if (range.getEndColumn() != column || range.getStartRow() != j) {
						continue;
					}
					// An isEmpty master adds the master cells at column + 1 for each row it spans,
					// then j jumps to its end row so those rows are not visited again.
					if (master.isEmpty()) {
						j = range.getEndRow();
						for (int row = range.getStartRow(); row <= j; row++) {
							ElementContainer ec1 = table.getCellForGrid(row, column + 1);
							if (ec1 != null && ec1.isMasterCell()) {
								list.add(ec1);
							}
						}
						continue;
					}
					end = master.getNextCell();
					if (end == null || !end.isMasterCell()) {
						continue;
					}
				} else {
					// A partly selected master contributes only neighbours that are themselves
					// fully selected.
					if (master.isEmpty()) {
						j = master.getRange().getEndRow();
						for (int row = master.getRange().getStartRow(); row <= j; row++) {
							ElementContainer ec1 = table.getCellForGrid(row, column + 1);
							if (ec1 != null && ec1.isMasterCell() && isOffsetInRanges(ec1.getStartOffset(), selectionArray)
									&& isOffsetInRanges(ec1.getEndOffset() - 1, selectionArray)) {
								list.add(ec1);
							}
						}
						continue;
					}
					end = ec.getNextCell();
					if (end == null || !end.isMasterCell() || !isOffsetInRanges(end.getStartOffset(), selectionArray)
							|| !isOffsetInRanges(end.getEndOffset() - 1, selectionArray)) {
						continue;
					}
				}
				list.add(end);
			}
			if (list.size() == 0)
				return null;
			return list.toArray(new ElementContainer[list.size()]);
		}
		return null;
	}

	/**
	 * Lists the master cells starting at col's column for rows from the first selected cell to the
	 * last. It also reports in significantX[0] whether a width-keeping resize by pX would leave a
	 * cell below its minimum.
	 */
	public static ElementContainer[] getCellsAlongColumn(STWord _t, FTView ft, ElementContainer col, float pX, boolean[] significantX) {
		TableModel table = ft.getTable();
		long[] selectionArray = ((WPCaretControl) _t.getCaret()).getSelectionArray();
		if (selectionArray == null || selectionArray.length < 2) {
			long sss = _t.getSelectionStart();
			long sst = _t.getSelectionEnd();
			if (!table.containOffset(sss) && !table.containOffset(sst)) {
				return null;
			}
			selectionArray = new long[] { sss, sst };
		}
		int column = col.getRange().getStartColumn();
		boolean adjustSize;
		// A negative pX after a flagged earlier call turns width keeping off; the flag is then
		// cleared and set again below only when a cell lacks room.
		if (significantX[0] && pX < 0.0f) {
			adjustSize = false;
		} else {
			adjustSize = table.getTableAttr().isKeepWidth();
		}
		significantX[0] = false;
		boolean insert = adjustSize && !ft.isInnerTable();
		if (selectionArray != null && selectionArray.length >= 2) {
			ArrayList<ElementContainer> list = new ArrayList<ElementContainer>();
			int startRow = table.getCell(selectionArray[0], _t.getDocument()).getRange().getStartRow();
			int endrow = table.getCell(selectionArray[selectionArray.length - 1] - 1, _t.getDocument()).getRange()
					.getEndRow();
			for (int j = startRow; j <= endrow; j++) {
				ElementContainer ec1 = table.getCellForGrid(j, column);
				if (ec1 != null && ec1.isMasterCell() && ec1.getRange().getStartColumn() == column) {
					// The check is made on the previous cell for pX > 0 or on this cell for pX < 0
					// (not the row's final child); once it fails, later rows skip it. pX 0 never
					// checks.
					if (adjustSize && insert
							&& (pX < 0.0f && !ec1.isLastChild() || pX > 0.0f && ec1.getPreviousCell() != null)) {
						adjustSize = hasRoomForResize(ft, pX > 0.0f ? ec1.getPreviousCell() : ec1, pX);
						significantX[0] = !adjustSize;
					}
					list.add(ec1);
				}
			}
			if (list.size() == 0)
				return null;
			return list.toArray(new ElementContainer[list.size()]);
		} else
			return null;
	}

	public static int getCurrentCellIndex(STWord _t) {
		long offset = _t.getSelectionStart();
		// Assumes the selection start lies in a table; the cell index within its row is returned.
		return TableUtils.getTableContaining(offset, _t.getDocument()).getCell(offset, _t.getDocument()).getIndex();
	}

	public static void deselectObjects(STWord _t, boolean checkMulti) {
		// Skipped for component type 14. Unless checkMulti is set, every selected object whose
		// content is not a TextObject is deselected together with its top ancestor.
		if (_t.getComponentType() != 14) {
			EditableObject[] objs = _t.getMediator().getSelectedObjects();
			if (objs != null && !checkMulti) {
				for (int i = 0, lenof = objs.length; i < lenof; i++) {					
					if (!(objs[i].getContent() instanceof TextObject)) {
						_t.getMediator().deSelect(objs[i]);		
						EditableObject to = ShapeUtils.getTopAncestor(objs[i]);
						if (to != null) {
							_t.getMediator().deSelect(to);
						}						
					}
				}
			}
			// An edited text object that is unlocked and not type 23 stops editing and the
			// mediator is synchronized.
			if (_t.getTextObject() != null) {
				EditableObject edit = _t.getTextObject().getSolidObject();
				if (!edit.isLocked() && edit.getObjectType() != 23) {
					// 去掉文本框编辑域
					edit.stopEditing(_t.getMediator().getView(), true);
					_t.getMediator().synchronizeState(edit);
				}
			}
		}
	}

	/**
	 * Collapsed: the cell's end column must equal the table's last column. Otherwise every pair's
	 * start cell must be a row's final child, and the first pair's cell then decides by the same
	 * column test.
	 */
	public static boolean isRightmostCell(TableModel currentTable, long[] range) {
		int index;
		ElementContainer ec = null;
		if (range[0] == range[1]) {
			ec = currentTable.getCell(range[0], currentTable.getDocument());
			return ec.getRange().getEndColumn() == currentTable.getEndCol();
		} else {
			index = range.length - 2;
			while (index >= 0) {
				ec = currentTable.getCell(range[index], currentTable.getDocument());
				if (!ec.isLastChild()) {
					return false;
				}
				index -= 2;
			}
			return ec.getRange().getEndColumn() == currentTable.getEndCol();
		}
	}

	/**
	 * pos 落在任一选择范围内时返回 false，否则返回 true
	 */
	public static boolean isOffsetSelected(STWord _t, long pos) {
		// selection[0] holds the pair count; pairs are read at 2k for k from the count down to 0,
		// e.g. count 1 checks (2,3) then (0,1).
		long[] selection = _t.getSelectionArray();
		int end = (int) selection[0], start = 0;
		while (end >= 0) {
			start = end * 2;
			if (selection[start] <= pos && selection[start + 1] > pos) {
				return false;
			}
			end--;
		}
		return true;
	}

	public static ElementContainer[] getCellsAlongRow(STWord _t, FTView ft, ElementContainer row, final float pX, boolean[] significantX) {
		TableModel table = ft.getTable();
		// Cells are taken at each element start, and the size check below uses row or its previous
		// cell with the same rules as getCellsAlongColumn.
		long[] selectionArray = TableViewFactory.getElementStarts(ft, row.getStartOffset(), false); // choice: the cells along the hit cell's column are read by their element starts (getElementStarts: same parameters, first commit, no other caller; the loop below spans their rows)
		if (selectionArray != null && selectionArray.length > 0) {
			Document2 doc = _t.getDocument();
			int length = selectionArray.length;
			ElementContainer[] result = new ElementContainer[length];
			for (int i = 0; i < length; i++) {
				result[i] = table.getCell(selectionArray[i], doc);
			}
			boolean adjustSize;
			if (significantX[0] && pX < 0.0f) {
				adjustSize = false;
			} else {
				adjustSize = table.getTableAttr().isKeepWidth();
			}
			significantX[0] = false;
			boolean insert = adjustSize && !ft.isInnerTable();
			int startRow = table.getCell(selectionArray[0], _t.getDocument()).getRange().getStartRow();
			int endrow = table.getCell(selectionArray[length - 1], _t.getDocument()).getRange().getEndRow();
			for (int i = startRow; i <= endrow; i++) {
				// Unlike the column version, pX < 0 does not exclude a row's final child; once the
				// check fails, later iterations skip it.
				if (adjustSize && insert && (pX < 0.0f || pX > 0.0f && row.getPreviousCell() != null)) {
					adjustSize = hasRoomForResize(ft, pX > 0.0f ? row.getPreviousCell() : row, pX);
					significantX[0] = !adjustSize;
				}
			}
			return result;
		} else {
			return null;
		}
	}

	/**
	 * Collapsed: true when the cell at the offset is a row's final child. Otherwise every pair's
	 * start cell must be one.
	 */
	public static boolean isAllCellsMerged(TableModel table, long[] range) {
		ElementContainer ec;
		if (range[0] == range[1]) {
			ec = table.getCell(range[0], table.getDocument());
			return ec.isLastChild();
		} else {
			int index = range.length - 2;
			while (index >= 0) {
				ec = table.getCell(range[index], table.getDocument());
				if (!ec.isLastChild()) {
					return false;
				}
				index -= 2;
			}
		}
		return true;
	}

	/**
	 * 去掉表格行附带着的修订标记
	 */
	public static void clearRevisionAttrs(TableModel table, long[] _r) {
		SimpleAttributeSet attrs;
		Document2 doc = table.getDocument();
		long handled = 0;
		STAttrStyleManager handler = doc.getAttributeStyleManager();
		// Works only while revisions are tracked; every element of _r is treated as an offset, and
		// offsets below handled are skipped because their row was already cleared.
		if (doc.isTrackRevisions()) {
			for (int index = 0; index < _r.length; index++) {
				if (_r[index] < handled) {
					continue;
				}
				RowElement er = table.getRow(_r[index], doc);
				if (er != null) {
					long start = er.getStartOffset(), end = er.getEndOffset();
					// A revision on the row's last leaf clears revisions over the whole row unless
					// the leaf at the offset has revision type 12; handled then moves to the row
					// end.
					if (handler.getRevision(doc.getLeaf(end - 1)) != null) {
						if (handler.getRevision(doc.getLeaf(_r[index])) != null
								&& handler.getRevisionType(handler.getRevision(doc.getLeaf(_r[index])), 0) == 12)
							continue;
						attrs = new SimpleAttributeSet();
						handler.setRevision(attrs, null);
						table.getDocument().setLeafAttributes(start, end - start, attrs);
						handled = end;
					} else {
						// Without that, a cell holding only its end mark (length 1) has its
						// revision cleared at offset ce for one offset.
						ElementContainer ec = table.getCell(_r[index], doc);
						long cs = ec.getStartOffset();
						long ce = ec.getEndOffset();
						long oskip = ce - cs;
						if (oskip == 1) {
							attrs = new SimpleAttributeSet();
							handler.setRevision(attrs, null);
							table.getDocument().setLeafAttributes(ce, oskip, attrs);
						}
					}
				}
			}
		}
	}

	

	/**
	 * 判断选择区域中是否有多个单元格含有内容（合并时只保留左上角单元格的内容）。
	 * A cell counts as empty as in hasContentInRange: marked empty, or holding only its end mark.
	 */
	public static boolean hasMultipleContents(TableModel currentTable, final long[] selection) {
		// Stops at the second non-empty cell, e.g. cells of length 1, 5, 3 return true on the
		// third; a single filled cell returns false.
		ElementContainer[] cells = TableModelOps.getSelectedCells(currentTable.getDocument(), currentTable, selection);
		int filled = 0;
		for (ElementContainer cell : cells) {
			if (!cell.getHandler().isEmptyMarked() && cell.getEndOffset() - cell.getStartOffset() > 1) {
				filled++;
				if (filled > 1) {
					return true;
				}
			}
		}
		return false;
	}
}
