package emo.interfacekit.table;

import com.android.a.a.e_2;
import com.android.a.a.g;
import com.android.a.a.q;
import com.android.a.a.ac;
import com.android.a.a.ae;
import com.android.a.a.ah;
import com.android.a.a.d.n;

import emo.border.Borders;
import emo.style.BorderSettings;
import emo.layout.WordHelper;
import emo.commonkit.CompareUtil;
import emo.commonkit.FillAttrKit;
import emo.commonkit.ShapeUtils;
import emo.editor.control.EditableObject;
import emo.style.BorderStyle;
import app.table.model.ElementContainer;
import app.table.model.RowElement;
import app.table.model.TableElement;
import app.table.model.TableModel;
import app.table.state.TableCellEditor;
import app.table.state.TableEditorHost;
import app.table.view.node.CellView;
import app.table.view.node.TableView;
import app.table.action.EditorControl;
import app.table.action.EditorHost;
import app.table.action.TextEditor;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.RootView;
import emo.i.i.layout.ViewBounds;
import emo.main.ApplicationPane;
import emo.main.MainApp;
import emo.main.SystemConfig;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.CopyPasteMenu;
import emo.simpletext.control.STWord;
import emo.simpletext.model.AttrPoolUtil;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ElementTreeUtil;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.table.TableHelper;
import emo.system.MessageDialog;
import emo.system.link.ClipItem;
import emo.wp.layout.CompositeView;

import java.util.ArrayList;
import java.util.Hashtable;

public class FTControlUtil {

	public static final int ADD_CELL = 26;
	public static final int ADD_CELL_INTABLE = 20;
	public static final int ADD_COLUMN = 25;
	public static final int ADD_COL_INTABLE = 22;
	public static final int ADD_INTABLE_CELL = 21;
	public static final int ADD_INTABLE_COL = 23;
	public static final int ADD_INTABLE_ROW = 19;
	public static final int ADD_NOCHANGE = 24;
	public static final int ADD_ROW_INTABLE = 18;
	public static final int APPEND_TABLE = 27;
	public static final int ENDCELL = 14;
	/**
	 * ENTIRE_TABLE_TEXT (17) and PART_TABLE_TEXT (16) are what getSelection returns for a single
	 * range that mixes body text and table content: 17 when the table side reaches the table's own
	 * start or end exactly, 16 otherwise. A multi-range selection that leaves one innermost table
	 * is also reported as 16.
	 */
	public static final int ENTIRE_TABLE_TEXT = 17;
	public static final int FIRST_COL_CELL = 12;
	public static final int FIRST_ROWCOL_CELL = 15;
	public static final int FIRST_ROW_CELL = 11;
	public static final int INSERT_ROW_TOP = 30;
	public static final int INSERT_ROW_TOP_SURROUND = 32;
	public static final int INSERT_SPAN_ROW = 29;
	/**
	 * INTEXT, S1OUT_S2IN, S1IN_S2OUT, TWO_TABLE and TWO_CELL (0 to 4) are the relation codes of
	 * getRelativePosition: 1 means the start is outside any table and the end inside one, 2 the
	 * reverse, 3 two different tables, 4 two cells of one table, and 0 neither end in a table at
	 * the deepest level reached; shiftAction and stateChange switch on these values.
	 */
	public static final int INTEXT = 0;
	public static final int OTHER_CELL = 13;
	public static final int PART_TABLE_TEXT = 16;
	public static final int POP_PANEL = 28;
	public static final int S1IN_S2OUT = 2;
	public static final int S1OUT_S2IN = 1;
	/**
	 * The numbers 1 to 10 among the SELECT_* codes are shared by getSelection, getSelectionType
	 * and the selection type stored in the FT state, so a value such as 10 (SELECT_ENDCELL) means
	 * the same selection shape wherever it is read or written.
	 */
	public static final int SELECT_CELL = 6;
	/*
	 * 选择一列单元格
	 */
	public static final int SELECT_COLUMN = 3;
	/*
	 * 末尾格标
	 */
	public static final int SELECT_ENDCELL = 10;
	/**
	 * getSelection returns SELECT_EXTERIOR (-1) when the document has no tables or a caret lies
	 * outside every table, and SELECT_INTERIOR (1) when the selection ends part way through a cell
	 * instead of covering whole cells.
	 */
	public static final int SELECT_EXTERIOR = -1;
	public static final byte SELECT_FT = 2;
	public static final int SELECT_INTERIOR = 1;
	public static final int SELECT_INVALID = -2;
	public static final int SELECT_MCELL = 9;
	public static final int SELECT_MER_CELL = 7;
	/**
	 * getSelection returns SELECT_NOSEL (0) for a collapsed caret that sits inside a table.
	 */
	public static final int SELECT_NOSEL = 0;
	public static final int SELECT_ONECELLTABLE = 5;
	public static final byte SELECT_PG = 1;
	/*
	 * 选择一行单元格
	 */
	public static final int SELECT_ROW = 2;
	public static final int SELECT_SCELL = 8;
	/*
	 * 选择一个表格
	 */
	public static final int SELECT_TABLE = 4;
	public static final int SELECT_TEXTBOX = 31;
	/**
	 * SELECT_WP (0), SELECT_PG (1) and SELECT_FT (2) are the selectType argument of
	 * getSelectionType: 0 lets an end-cell selection report 10, 1 lets a one-row, two-child table
	 * report 5 and relaxes the whole-table test, and 1 or 2 lets a cell selection be reported as
	 * 7, 8 or 9 instead of 6.
	 */
	public static final byte SELECT_WP = 0;
	public static final int TEXT_TO_TABLE = 33;
	public static final int TWO_CELL = 4;
	public static final int TWO_TABLE = 3;

	/**
	 * setDrawTablePInPage resets both coordinates to -1.
	 */
	public static float drawX;
	public static float drawY;
	/**
	 * Written by lockInsertTableAction, and set back to true by popUpRevision when the revision
	 * dialog returns 2.
	 */
	public static boolean initState = true;
	/**
	 * Lazily created by getBias as a one-element bias holder; every caller receives the same
	 * array, so a write through one reference is seen by all holders until dispose drops it.
	 */
	public static boolean[] ret;
	/**
	 * Created on first use by processScroll as a 10 by 10 rectangle and afterwards only moved, so
	 * the same instance is scrolled into view each time.
	 */
	public static com.android.a.a.ae scrollRect;
	public static byte selectOrientation;
	public static ViewBounds selectRect;
	/**
	 * One-slot output arrays filled by the six-argument getRelativePosition with the tables found
	 * at the deepest level it reached. getSelection, getSelectionType, getCorrectTable,
	 * getSuitedRange and modifyOffsetForBullet all share them, so t1[0] and t2[0] must be read
	 * before the next such call replaces them.
	 */
	public static TableModel[] t1;
	public static TableModel[] t2;
	/**
	 * paintSelect installs this stroke while outlining the selected cells and then puts the
	 * previous stroke back.
	 */
	public static com.android.a.a.e_2 border = new com.android.a.a.e_2(3.0F);
	/**
	 * Gate for popUpRevision; while it is false the revision dialog is not shown.
	 */
	public static boolean isNeedTrackDialog = true;
	public static boolean isTabValid = true;
	public static boolean isWithFormat = true;
	/**
	 * Reused by selectRow4Embed(STWord, long), which writes the row bounds here and passes this
	 * same array instance to the caret on every call.
	 */
	public static long[] tmpRange = new long[2];

	/**
	 * Multi-select defers to canShow. Otherwise the caret's containing table must have a view that
	 * is not hidden and whose model is that very table, so a view found for some other table does
	 * not count.
	 */
	private static boolean canAutoFormat(STWord w) {
		if (w.isMultiSelectMode()) {
			return canShow(w);
		}
		// 非多重选择
		if (!TableUtils.hasTables(w.getDocument())) {
			return false;
		}
		TableModel sel = TableUtils.getTableContaining(w.getSelectionStart(), w.getDocument());
		if (sel == null) {
			return false;
		}
		TableView tv = TableUtils2.findTableView(sel, w);
		return tv != null && !tv.isHidden() && tv.getTable() == sel;
	}

	/**
	 * Header drawing is allowed only when canDraw is set and the selection start lies inside a
	 * table, in a cell that is neither the row's trailing end cell nor one holding nested tables.
	 */
	private static boolean canDrawTableHeader(boolean canDraw, STWord w) {
		if (!canDraw) {
			return false;
		}
		long[] ranges = getSuitedRange(w);
		long startCellMark = ranges[0];
		long endCellMark = ranges[ranges.length - 1];
		Document2 doc = w.getDocument();

		if (!TableUtils.hasTables(doc)) {
			return false;
		}
		TableModel start;
		if (startCellMark != endCellMark) {
			// A real selection is looked up by its last character, end minus one, because ends are
			// exclusive; for a caret both marks are equal and the caret position itself is used.
			start = TableUtils.getTableContaining(endCellMark - 1, doc);
		} else {
			start = TableUtils.getTableContaining(startCellMark, doc);
		}
		if (start != null && startCellMark >= start.getStartOffset()
				&& !start.getCell(startCellMark, doc).isLastChild()) {
			return !start.getCell(startCellMark, doc).hasNestedTables();
		}
		return false;
	}

	/**
	 * Positions outside every table accept a field. Inside a table the field is refused in a row's
	 * trailing end cell, and for a non-empty selection inside the table that either covers exactly
	 * the whole table or ends in a different cell than it starts; a selection kept within one cell
	 * is accepted.
	 */
	public static boolean canInsertField(STWord word) {
		long start = word.getSelectionStart();
		long end = word.getSelectionEnd();
		if (!TableUtils.hasTables(word.getDocument())) {
			return true;
		}
		TableModel tab = TableUtils.getTableContaining(start, word.getDocument());
		if (tab == null) {
			return true;
		}
		ElementContainer cell = tab.getCell(start, word.getDocument());
		if (!cell.isLastChild()) {
			// Example: start and end minus one in the same cell, not covering the whole table,
			// make the inner expression false, so the negation returns true.
			return !(start != end && start >= tab.getStartOffset() && end <= tab.getEndOffset()
					&& (start == tab.getStartOffset() && end == tab.getEndOffset()
							|| cell != tab.getCell(end - 1, word.getDocument())));
		}
		return false;
	}

	/**
	 * App type 2 accepts any position. Otherwise multi-select refuses, a position outside tables
	 * accepts, and inside a table the cell must be neither the row's trailing end cell nor a
	 * diagonal-header cell.
	 */
	private static boolean canInsertSSTable(STWord pageEditorHost) {
		if (MainApp.getInstance().getAppType() == 2) {
			return true;
		}

		long offset = pageEditorHost.getSelectionStart();
		if (!TableUtils.hasTables(pageEditorHost.getDocument())) {
			return true;
		}
		TableModel curTb1 = TableUtils.getTableContaining(offset, pageEditorHost.getDocument());

		return !pageEditorHost.isMultiSelectMode()
				&& (curTb1 == null
						|| !curTb1.getCell(offset, pageEditorHost.getDocument()).isLastChild()
								&& !curTb1.getCell(offset, pageEditorHost.getDocument()).getHandler().isDiagonal());
	}

	/**
	 * Multi-select always refuses. Only app types 1 and 3 add the table and section checks below;
	 * other app types accept any single selection.
	 */
	private static boolean canInsertTable(STWord pageEditorHost) {
		long s = pageEditorHost.getSelectionStart();
		long e = pageEditorHost.getSelectionEnd();
		Document2 doc = pageEditorHost.getDocument();

		if (pageEditorHost.isMultiSelectMode()) {
			return false;
		}

		if (MainApp.getInstance().getAppType() == 1 || MainApp.getInstance().getAppType() == 3) {
			if (TableUtils.hasTables(doc)) {
				TableModel tb = TableUtils.getTableContaining(s, doc);
				if (tb != null) {
					// Inside a table, insertion is refused in a row's trailing end cell or a
					// diagonal-header cell, in content type 5 when the cell's text direction is 1
					// to 3, and while the FT state holds an end-cell selection.
					ElementContainer cell = tb.getCell(s, doc);
					emo.table.model.CellAttrModel bs = cell.getHandler();
					if (cell.isLastChild() || bs.isDiagonal()) {
						return false;
					}
					if (ContentTypeUtil.getContentType(s) == 5 && bs.getTextDirection() > 0
							&& bs.getTextDirection() < 4) {
						return false;
					}
					int sel = pageEditorHost.getFTState() != null ? pageEditorHost.getFTState().getSelectionType() : -1;
					if (sel == SELECT_ENDCELL) {
						return false;
					}
				}
			}

			// Start and end of the selection must lie in the same section, so a table is never
			// inserted across a section break.
			if (doc.getSection(s) != doc.getSection(e)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Returns a Boolean object, not a primitive: TRUE only when pAlign is a real value (not -1)
	 * and equals the FT state's current alignment, FALSE when there is no FT state.
	 */
	private static Object canLightenAlign(STWord pageEditorHost, int pAlign) {
		if (pAlign == -1) {
			return Boolean.FALSE;
		}

		if (pageEditorHost.getFTState() != null && pAlign == pageEditorHost.getFTState().getAlignment()) {
			return Boolean.TRUE;
		}

		return Boolean.FALSE;
	}

	/**
	 * Decides whether the selected cells form a rectangle that can be merged. ranges holds
	 * start/end pairs, one per row for cross-row selections; multi-select or a null array gives
	 * false.
	 */
	public static boolean canMergeCells(STWord host, long[] ranges, TableModel tab, boolean tt) {
		if (!host.isMultiSelectMode() && ranges != null) {
			// An empty first pair selects nothing to merge.
			if (ranges[0] == ranges[1]) {
				return false;
			}
			Document2 doc = host.getDocument();
			TableModel mm;
			// Without a given table and without tt, the table is the one containing the
			// selection's last character; with tt set the given tab is used as is, so a null tab
			// then yields false.
			if (tab == null && !tt) {
				mm = TableUtils.getTableContaining(ranges[ranges.length - 1] - 1, doc);
			} else {
				mm = tab;
			}
			if (mm == null) {
				return false;
			}
			if (mm.containOffset(ranges[0])) {
				// A single pair ending inside its starting cell selects text in one cell, not
				// several cells, so it falls through to false.
				if (ranges.length != 2 || mm.getCell(ranges[0], doc).getEndOffset() < ranges[1]) {
					ElementContainer s = mm.getCell(ranges[0], doc);
					if (s.isLastChild()) {
						return false;
					}
					ElementContainer e = mm.getCell(ranges[1] - 1, doc);
					// A one-row selection made of a master cell plus the row end cell right after
					// it covers only that single merged cell.
					if (s.getNextCell() == e && e.isLastChild() && ranges.length == 2 && s.isMasterCell()) {
						return false;
					}
					// start and sc are the first row's grid row and column; endE, the end column
					// of the first pair's last real cell, is the right edge every later row has to
					// reach, and both ends of the first pair must start in the same grid row.
					int start = s.getRange().getStartRow();
					int sc = s.getRange().getStartColumn();
					if (e.isLastChild()) {
						e = e.getPreviousCell();
					}
					int end = e.getRange().getStartRow();
					int endE = e.getRange().getEndColumn();
					if (start != end) {
						return false;
					}
					// The bottom-right cell; when the last pair ends on a row's trailing end cell
					// the real cell before it is used, and endRow and eC become the bottom and
					// right edges to check.
					ElementContainer last = mm.getCell(ranges[ranges.length - 1] - 1, doc);
					if (last.isLastChild()) {
						last = last.getPreviousCell();
					}
					int endRow = last.getRange().getEndRow();
					int eC = last.getRange().getEndColumn();
					if (endE < eC) {
						return false;
					}
					// The last row stops left of endE, so step right one cell at a time until its
					// end column equals endE; overshooting or meeting the row end makes the edge
					// ragged. Example: endE 3, last ends at 1, next cell ends at 3, accepted; next
					// ends at 4, false.
					if (endE > eC) {
						last = last.getNextCell();
						if (last == null || last.isLastChild()) {
							return false;
						}
						int next = last.getRange().getEndColumn();
						if (next > endE) {
							return false;
						}
						while (next < endE) {
							last = last.getNextCell();
							if (last == null || last.isLastChild()) {
								return false;
							}
							next = last.getRange().getEndColumn();
							if (next > endE) {
								return false;
							}
						}
					}

					// A master cell whose vertical span reaches below the bottom row would be cut
					// by the merge, so either corner being such a cell refuses it.
					if (s.isMasterCell() && s.getRange().getEndRow() > endRow) {
						return false;
					}
					if (e.isMasterCell() && e.getRange().getEndRow() > endRow) {
						return false;
					}
					// Walk the first row from s to e: a covered (empty) cell there, or a master
					// cell reaching below endRow, breaks the rectangle.
					ElementContainer n = s;
					while (n != e) {
						n = n.getNextCell();
						if (n.isEmpty()) {
							return false;
						}
						if (n.isMasterCell() && n.getRange().getEndRow() > endRow) {
							return false;
						}
					}
					// Walk left along the bottom row from last to the start column; each cell, or
					// the owner of a covered cell, must end exactly on endRow so the bottom edge
					// is straight, and running past sc without landing on it fails.
					ElementContainer k = last.getPreviousCell();
					while (k != null && k.getRange().getStartColumn() >= sc) {
						if (k.isEmpty()) {
							if (k.getOwner().getRange().getEndRow() != endRow) {
								return false;
							}
						} else if (k.getRange().getEndRow() != endRow) {
							return false;
						}
						if (k.getRange().getStartColumn() == sc) {
							break;
						}
						k = k.getPreviousCell();
						if (k == null || k.getRange().getStartColumn() < sc) {
							return false;
						}
					}
					// Each middle pair must start at column sc, or right after an empty covered
					// cell that starts at or right of sc, and must end at column endE or be
					// followed by an empty covered cell.
					for (int i = 2; i < ranges.length; i += 2) {
						ElementContainer mid = mm.getCell(ranges[i], doc);
						if (mid.getRange().getStartColumn() != sc) {
							mid = mid.getPreviousCell();
							if (mid == null || !mid.isEmpty()
									|| mid.isEmpty() && mid.getRange().getStartColumn() < sc) {
								return false;
							}
						}
						// A one-character pair is a single position: it fails on a row's trailing
						// end cell and is otherwise skipped, unless it is a master cell, whose
						// right edge is still checked.
						if (ranges[i + 1] - ranges[i] == 1) {
							if (mid.isLastChild()) {
								return false;
							}
							if (!mid.isMasterCell()) {
								continue;
							}
						}
						ElementContainer midto = mm.getCell(ranges[i + 1] - 1, doc);
						if (midto != null) {
							if (midto.isLastChild()) {
								midto = midto.getPreviousCell();
							}
							if (midto.getRange().getEndColumn() != endE) {
								ElementContainer midtot = midto.getNextCell();
								if (midtot == null || !midtot.isEmpty()) {
									return false;
								}
							}
						}
					}
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * An empty range is never linkable.
	 */
	public static boolean canPasteLink(STWord word, long a, long b) {
		if (a == b) {
			return false;
		}
		int sel = getSelection(word);
		// Outside tables a link may be pasted only when the range does not reach into any table.
		if (sel == SELECT_EXTERIOR) {
			return !TableUtils.isRangeInTable(word.getDocument(), a, b);
		} else if (sel == SELECT_INTERIOR) {
			// Inside a table the range may not start at the table start and run through the whole
			// first cell, and may not strictly enclose any table nested in that cell; every other
			// selection type refuses.
			TableModel tab = getCorrectTable(word.getDocument(), a, b);
			if (tab == null) {
				return false;
			}
			ElementContainer cell = tab.getCell(a, word.getDocument());
			if (a == tab.getStartOffset() && b >= cell.getEndOffset()) {
				return false;
			}
			ArrayList<TableModel> list = cell.getTables();
			if (list == null) {
				return true;
			}
			for (int i = list.size() - 1; i >= 0; i--) {
				if (a < list.get(i).getStartOffset() && b > list.get(i).getEndOffset()) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * A row may repeat as a title when it is the table's first row or the row directly above it is
	 * frozen; only that one neighbouring row is checked, and outside a table the answer is false.
	 */
	public static boolean canRepeatTitle(STWord word, boolean inTable, TableModel tab, long offset) {
		if (inTable) {
			int index = tab.getRow(offset, word.getDocument()).getIndex();
			if (index == 0) {
				return true;
			}
			return tab.getRow(index - 1).getRowAttr().isFrozen();
		}
		return false;
	}

	public static boolean canSelect(STWord host, int pressentY) {
		return isInSameTable(host);
	}

	private static boolean canSetCellAlignment(STWord word, TableModel tab) {
		long[] ranges = word.getSelectionArray();
		if (ranges == null) {
			// A caret at the table's end offset is stepped back one so the cell lookup lands
			// inside the table; the cell must not be a row's trailing end cell.
			long dot = word.getCaret().getDot();
			return !tab.getCell(dot == tab.getEndOffset() ? dot - 1 : dot, word.getDocument()).isLastChild();
		}
		// ranges uses the selection-array layout: index 0 holds the pair count and pair k starts
		// at index 2k, so the loop checks the start of every pair, last to first, against the row
		// end cell.
		for (int i = (int) ranges[0]; i > 0; i--) {
			if (tab.getCell(ranges[i * 2], word.getDocument()).isLastChild()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Decides whether the selection's table can show table formatting: every pair must belong to
	 * tables, and the resolved table's view must be visible and bound to that model; a document
	 * without tables gives false.
	 */
	public static boolean canShow(STWord w) {
		Document2 doc = w.getDocument();
		if (!TableUtils.hasTables(doc)) {
			return false;
		}
		long[] ranges = getSuitedRange(w);
		// A caret: the containing table must have such a view.
		if (ranges[0] == ranges[ranges.length - 1]) {
			TableModel c = TableUtils.getTableContaining(ranges[0], doc);
			if (c == null) {
				return false;
			}
			TableView tv = TableUtils2.findTableView(c, w);
			return tv != null && !tv.isHidden() && tv.getTable() == c;
		}
		// One pair: the innermost tables at start and at end minus one must be the same, and the
		// table getCorrectTable picks for the pair must have a visible view.
		if (ranges.length == 2) {
			TableModel start = TableUtils.findTableAtOffset(ranges[0], doc);
			if (start == null) {
				return false;
			}
			TableModel end = TableUtils.findTableAtOffset(ranges[1] - 1, doc);
			if (end == null) {
				return false;
			}
			boolean canAutoFormat = false;
			if (start == end) {
				TableModel tab = getCorrectTable(doc, ranges[0], ranges[1]);
				TableView tv = TableUtils2.findTableView(tab, w);
				if (tv != null && !tv.isHidden() && tv.getTable() == tab) {
					canAutoFormat = true;
				}
			}
			return canAutoFormat;
		}

		// Each pass takes the table holding pair j's last character, requires pair j to start
		// inside it, then skips every following pair that starts before that table's end, so the
		// pairs are checked run by run per table.
		for (int j = 0; j < ranges.length;) {
			TableModel c = TableUtils.getTableContaining(ranges[j + 1] - 1, doc);
			if (c == null || !c.containOffset(ranges[j])) {
				return false;
			}
			long end = c.getEndOffset();
			j += 2;
			while (j < ranges.length && ranges[j] < end) {
				j += 2;
			}
		}

		// After the runs pass, the whole selection must still resolve to one table with a visible
		// view.
		TableModel tab = getCorrectTable(doc, w.getSelectionStart(), w.getSelectionEnd());
		if (tab == null) {
			return false;
		}
		TableView tv = TableUtils2.findTableView(tab, w);
		return tv != null && !tv.isHidden() && tv.getTable() == tab;
	}

	/**
	 * Sorting outside a table is offered only in app type 1 and only for a single selection pair.
	 */
	private static boolean canSort(STWord word) {
		if (MainApp.getInstance().getAppType() != 1) {
			return false;
		}

		long[] ranges = word.getSelectionArray2();
		if (ranges[0] > 1) {
			return false;
		}

		// The offset type ElementFactory reports for the first selected offset must be neither of
		// the two values tested here.
		long type = ElementFactory.getOffsetType(ranges[2]);
		if (type == 0x3000000000000000L || type == 0x4000000000000000L) {
			return false;
		}

		// For offsets at or above this bound the object TableHelper.findObjectByIndex returns is
		// inspected, and type 23 refuses sorting.
		boolean ccf = ranges[2] >= 0x5000000000000000L;
		Document2 doc = word.getDocument();
		if (ccf) {
			EditableObject parts = TableHelper.findObjectByIndex(doc, ranges[2]);
			if (parts != null && parts.getType() == 23) {
				return false;
			}
		}
		return true;
	}

	public static boolean canSort(STWord word, boolean inTable, TableModel tab) {
		if (inTable && word != null && tab != null) {
			if (word.getSelectionArray() == null) {
				long dot = word.getCaret().getDot();
				// At the table's end offset the caret is stepped back one so the lookup stays
				// inside the table; the cell must not be a row's trailing end cell.
				return !tab.getCell(dot == tab.getEndOffset() ? dot - 1 : dot, word.getDocument()).isLastChild();
			}
			long[] ranges = getSuitedRange(word);
			if (ranges == null) {
				return false;
			}
			// One pair: the start cell must not be a row's end cell, and getSelectionType with
			// SELECT_FT must not report 1, text within a cell.
			if (ranges.length == 2) {
				int selectionType = getSelectionType(word, SELECT_FT);
				return !tab.getCell(ranges[0], word.getDocument()).isLastChild() && selectionType != 1;
			}
			// Several pairs: every pair start is tested by inCludingEndCell.
			return inCludingEndCell(tab, ranges);
		}
		return false;
	}

	/**
	 * Like canSort with a table, but the caret is used without the table-end step back and the
	 * selection type is not consulted; outside a table it falls back to the private canSort.
	 */
	public static boolean canSort1(STWord word, boolean inTable, TableModel tab) {
		if (inTable) {
			if (word.getSelectionArray() == null) {
				return !tab.getCell(word.getCaret().getDot(), word.getDocument()).isLastChild();
			}
			long[] ranges = getSuitedRange(word);
			if (ranges.length == 2) {
				return !tab.getCell(ranges[0], word.getDocument()).isLastChild();
			}
			return inCludingEndCell(tab, ranges);
		}
		return canSort(word);
	}

	private static boolean canSplitCell(STWord host, long[] ranges, TableModel tab) {
		if (!host.isMultiSelectMode()) {
			// A caret splits its own cell unless that cell has a diagonal header or is a row's
			// trailing end cell.
			if (ranges[0] == ranges[1]) {
				ElementContainer ec = tab.getCell(ranges[0], host.getDocument());
				return !ec.getHandler().isDiagonal() && !ec.isLastChild();
			}
			ElementContainer ec = tab.getCell(ranges[0], host.getDocument());
			// A selection that ends within its starting cell is treated like a caret in that cell.
			if (ec.getEndOffset() >= ranges[ranges.length - 1]) {
				return !ec.getHandler().isDiagonal() && !ec.isLastChild();
			}
			// Across cells, inCludingDiagonalHeader gives true only when no selected cell has a
			// diagonal header; for multi-row selections every pair start must also pass
			// inCludingEndCell.
			boolean c1 = inCludingDiagonalHeader(tab, ranges);
			if (c1) {
				if (ranges.length != 2) {
					return inCludingEndCell(tab, ranges);
				}
				return true;
			}
			return c1;
		}
		return false;
	}

	/**
	 * Only an active mouse action is cancelled, in the order stop, reset, clear.
	 */
	public static void cancelFTMouseAction(STWord word) {
		TableCellEditor state = word.getFTState();
		if (state != null && state.isMouseActive()) {
			state.stopMouseAction();
			state.resetMouseState();
			state.clearMouseState();
		}
	}

	/**
	 * Handles a move that ends back in plain text or a single cell. stateChange saved the mark,
	 * dot and bias when the selection first left that state, and this restores them when the
	 * selection shrinks back.
	 */
	private static void changeState_INTEXT(STWord w, Document2 d, EditorControl itfa, long hd, long newMark,
			long[] ranges, boolean[] newCurrentBias) {
		// Returning to the anchor with the same bias collapses the selection at the anchor.
		if (hd == newMark && newCurrentBias[0] == itfa.getBias()) {
			itfa.setDot(hd, newCurrentBias[0]);
			return;
		}

		// getTable is null when both positions lie in the same cell's own text, so a table here
		// means the two ends still touch different cells or a nested table.
		TableModel p = getTable(d, null, hd, newMark);
		if (ranges != null && p != null) {
			ElementContainer ec = p.getCell(ranges[0], d);
			// The first pair is exactly one cell ending at the cell end: if a saved range exists
			// it is restored and then cleared to -1 so it is used only once.
			if (ec.getEndOffset() == ranges[1]) {
				TableCellEditor ts = w.getFTState();
				if (ts == null) {
					return;
				}
				long ran1 = ts.getSavedMark();
				long ran2 = ts.getSavedDot();
				if (ran1 != -1) {
					itfa.setDot(ran1);
					itfa.moveDot(ran2, ts.getSavedBias());
					ts.setSavedRange(-1, -1);
					return;
				}
			}
			itfa.moveDot(newMark, newCurrentBias[0]);
		} else {
			// With listening off, the anchor reset and the dot move reach listeners as one change.
			itfa.setListening(false);
			itfa.setDot(hd);
			itfa.moveDot(newMark, newCurrentBias[0]);
			itfa.setListening(true);
		}
	}

	/**
	 * Mark inside a table, new dot outside it. A true bias means the position belongs to the
	 * preceding character, so the table is looked up one position earlier.
	 */
	private static void changeState_S1InS2Out(STWord host, Document2 d, EditorControl itfa, long hd, long newMark,
			boolean[] newCurrentBias, int keyCode) {
		TableModel end = getTable(d, null, hd, newCurrentBias[0] ? newMark - 1 : newMark);
		if (end == null) {
			return;
		}

		// Moving backwards puts the anchor at the end of the mark's row so the whole row stays
		// selected up to the new dot.
		if (hd > newMark) {
			itfa.setDot(end.getRow(hd, d).getEndOffset());
			itfa.moveDot(newMark, newCurrentBias[0]);
		} else {
			// The mark read before setDot is put back after the move.
			long cceo = itfa.getMark();
			itfa.setDot(end.getRow(hd, d).getStartOffset());
			if (keyCode == 22) {
				boolean oldBias = newCurrentBias[0];
				// For key code 22 without bias, a dot at the table's end is pushed one position
				// past it with bias set, then moved one more when that reaches the end of its
				// paragraph.
				if (!oldBias && newMark == end.getEndOffset()) {
					newCurrentBias[0] = true;
					newMark++;
				}
				if (!oldBias) {
					long ofs = d.getParagraph(newMark).getEndOffset(d);
					long next = newMark + 1;
					if (ofs == next) {
						newMark = next;
					}
				}
			} else if (keyCode == 123 && !newCurrentBias[0]) {
				TableModel chil = TableUtils.findTableAtOffset(newMark, d);
				if (chil != null && chil.getStartOffset() == newMark) {
					newMark = chil.getRow(newMark, d).getEndOffset();
				}
				newMark = getLineEndOffset(host, newMark, false);
			}
			itfa.moveDot(newMark, newCurrentBias[0]);
			itfa.setMarkUnadjusted(cceo); // choice: restoreMark read as putting back the saved mark exactly, unadjusted
		}
	}

	/**
	 * Mark outside a table, new dot inside one: the dot snaps to the start of its row when it is
	 * before the anchor, with bias false, and to the row end with bias true otherwise, so whole
	 * rows are selected.
	 */
	private static void changeState_S1OutS2In(Document2 d, EditorControl itfa, long hd, long newMark,
			boolean[] newCurrentBias) {
		TableModel end = getTable(d, null, newMark, hd);
		if (end == null) {
			return;
		}
		RowElement end1 = end.getRow(newMark, d);
		long ccf;
		boolean jJBias;
		if (hd > newMark) {
			ccf = end1.getStartOffset();
			jJBias = false;
		} else {
			ccf = end1.getEndOffset();
			jJBias = true;
		}
		itfa.moveDot(ccf, jJBias);
	}

	private static void changeState_TWOTABLE(Document2 d, EditorControl itfa, long hd, long newMark,
			boolean[] newCurrentBias) {
		// A biased dot belongs to the preceding character; the stepped-back position is used both
		// for the lookup and for the move.
		if (newCurrentBias != null && newCurrentBias.length > 0 && newCurrentBias[0]) {
			newMark -= 1;
		}
		TableModel end = getTable(d, null, newMark, hd);
		// No table at the dot: the dot moves there with bias true.
		if (end == null) {
			itfa.moveDot(newMark, true);
			return;
		}
		// Backwards the dot takes the end of its row; forwards the anchor, when inside a table,
		// goes to the start of its row and the dot to the start of its own row.
		if (hd > newMark) {
			itfa.moveDot(end.getRow(newMark, d).getEndOffset(), true);
		} else {
			TableModel start = getTable(d, null, hd, newMark);
			if (start != null) {
				itfa.setDot(start.getRow(hd, d).getStartOffset());
			}
			itfa.moveDot(end.getRow(newMark, d).getStartOffset(), false);
		}
	}

	/**
	 * Corrects the proposed dot tE only while tS and tE share the same containing table; otherwise
	 * tE is returned unchanged.
	 */
	private static long checkTheDot(Document2 doc, long tS, long tE, long cceo, int keyCode) {
		TableModel start = TableUtils.getTableContaining(tS, doc);
		TableModel end = TableUtils.getTableContaining(tE, doc);
		if (start != null && end != null && start == end) {
			// Key code 20 with the mark cceo past the table end: with no table at the mark, return
			// the end of tS's row in the innermost table there; else climb from the table to the
			// ancestor that holds the mark and return the end of tS's row in it.
			if (keyCode == 20) {
				TableModel tm = TableUtils.findTableAtOffset(cceo, doc);
				if (cceo > start.getEndOffset()) {
					if (tm == null) {
						return TableUtils.findTableAtOffset(tS, doc).getRow(tS, doc).getEndOffset();
					}
					for (TableElement el = start.getParent(); el != null; el = el.getParent()) {
						TableModel ele = (TableModel) el;
						if (ele == tm) {
							start = ele;
							break;
						}
					}
					return start.getRow(tS, doc).getEndOffset();
				}
			} else if (keyCode == 22) {
				if (cceo > start.getEndOffset()) {
					if (TableUtils.findTableAtOffset(cceo, doc) == null) {
						return TableUtils.findTableAtOffset(tS, doc).getRow(tS, doc).getEndOffset();
					}
					return cceo;
				}
			} else if (keyCode == 123) {
				RowElement row = start.getRow(tS - 1, doc);
				if (row != null && row.getEndOffset() == tE) {
					RowElement next = start.getRow(tE, doc);
					if (next != null) {
						return next.getEndOffset() - 1;
					}
				}
			}
		}
		return tE;
	}

	/**
	 * Pairs are half-open: for ranges {4, 9} offset 9 gives false; null or arrays shorter than two
	 * give false.
	 */
	public static boolean containsOffset(long offset, long[] ranges) {
		if (ranges != null && ranges.length >= 2) {
			int length = ranges.length;
			for (int i = 0; i < length; i += 2) {
				if (offset >= ranges[i] && offset < ranges[i + 1]) {
					return true;
				}
			}
		}
		return false;
	}

	/*
	 * 将points转化为文档view中对应位置的点
	 */
	public static final void convertPoint(float x, float y, com.android.a.a.d.n.b points, float zoom) {
		// Dividing by zoom turns screen coordinates into document-view coordinates, e.g. x 300 at
		// zoom 1.5 becomes 200; a zoom of 0 yields infinite or NaN values by float rules.
		points.a = x / zoom;
		points.b = y / zoom;
	}

	public static void deSelectShape(STWord word) {
		if (word.getTableManager() != null) {
			word.getTableManager().getFtControlUtilityHandler().deselectShape(word);
		}
	}

	/**
	 * Drops the shared bias holder and the t1/t2 scratch arrays, clearing their slots first.
	 */
	public static void dispose() {
		ret = null;
		TableModel[] tables1 = FTControlUtil.t1;
		if (tables1 != null) {
			tables1[0] = null;
			t2[0] = null;
			FTControlUtil.t1 = null;
			t2 = null;
		}
	}

	/*
	 * 删除空的或无效的范围
	 */
	public static long[] filterRanges(long[] oldRanges) {
		// Null or empty input gives null; otherwise the array is compacted in place, so the
		// caller's array is overwritten.
		if (oldRanges == null || oldRanges.length == 0) {
			return null;
		}
		int len = 0;
		// A pair is kept only when it is non-empty and neither side is -1, so marking just one
		// side -1 is enough to drop it.
		for (int i = 0; i < oldRanges.length; i += 2) {
			if (oldRanges[i] != oldRanges[i + 1] && oldRanges[i] != -1 && oldRanges[i + 1] != -1) {
				oldRanges[len] = oldRanges[i];
				oldRanges[len + 1] = oldRanges[i + 1];
				len += 2;
			}
		}
		// Example: {5, 5, 7, 9, -1, -1} keeps only {7, 9}, giving a new two-element array; when
		// nothing is dropped the same array comes back, and dropping every pair gives a
		// zero-length array.
		if (len != oldRanges.length) {
			long[] newRanges = new long[len];
			System.arraycopy(oldRanges, 0, newRanges, 0, len);
			oldRanges = newRanges;
		}

		return oldRanges;
	}

	/**
	 * -1 when no table manager is installed.
	 */
	public static int getAddType(STWord word) {
		if (word.getTableManager() != null) {
			return word.getTableManager().getTableActionManager().getClipboardPasteType(word); // choice: the add type is the manager's clipboard paste type (24, or 27 to append rows)
		}
		return -1;
	}

	/**
	 * Returns the table alignment only when getSelection reports a whole-table selection; -2 means
	 * no such selection or no table.
	 */
	public static int getAlignOfTable(STWord w) {
		if (getSelection(w) == SELECT_TABLE) {
			long[] ranges;
			if (w.isMultiSelectMode()) {
				ranges = w.getCaret().getSelectionRanges();
			} else {
				ranges = getSuitedRange(w);
			}
			// Multi-select uses the caret's raw ranges, otherwise getSuitedRange; the table is
			// looked up at the last selected character.
			if (ranges == null) {
				return -2;
			}
			TableModel tab = TableUtils.getTableContaining(ranges[ranges.length - 1] - 1, w.getDocument());
			if (tab == null) {
				return -2;
			}
			return tab.getTableAttr().getAlignment();
		}
		return -2;
	}

	/*
	 * 由段落水平对齐、垂直对齐和文字方向得到九宫格对齐序号
	 */
	private static int getAlignment(int paraAlign, int verAlign, byte textDirection, int direction) {
		// Maps paragraph alignment, vertical alignment and text direction to a cell of a 3 by 3
		// grid numbered 0 to 8 row by row, or -1 for a value it doesn't know. Text direction 0 or
		// 4 counts as horizontal, direction 0 as left to right.
		boolean horizontal = textDirection == 0 || textDirection == 4;
		boolean leftToRight = direction == 0;
		// Horizontal text: verAlign 0 picks row 0, 1 row 1, anything else row 2; with direction 0
		// paraAlign 3, 1, 2 pick columns 0, 1, 2. Example: verAlign 1 and paraAlign 2 give 5.
		if (horizontal) {
			if (leftToRight) {
				if (verAlign == 0) {
					if (paraAlign == 3) {
						return 0;
					}
					if (paraAlign == 1) {
						return 1;
					}
					if (paraAlign == 2) {
						return 2;
					}
					return -1;
				}
				if (verAlign == 1) {
					if (paraAlign == 3) {
						return 3;
					}
					if (paraAlign == 1) {
						return 4;
					}
					if (paraAlign == 2) {
						return 5;
					}
					return -1;
				}
				if (paraAlign == 3) {
					return 6;
				}
				if (paraAlign == 1) {
					return 7;
				}
				if (paraAlign == 2) {
					return 8;
				}
				return -1;
			}
			// Horizontal text with direction other than 0: paraAlign 0 picks column 0 and 3 column
			// 2, the reverse ends of the left-to-right case.
			if (verAlign == 0) {
				if (paraAlign == 0) {
					return 0;
				}
				if (paraAlign == 1) {
					return 1;
				}
				if (paraAlign == 3) {
					return 2;
				}
				return -1;
			}
			if (verAlign == 1) {
				if (paraAlign == 0) {
					return 3;
				}
				if (paraAlign == 1) {
					return 4;
				}
				if (paraAlign == 3) {
					return 5;
				}
				return -1;
			}
			if (paraAlign == 0) {
				return 6;
			}
			if (paraAlign == 1) {
				return 7;
			}
			if (paraAlign == 3) {
				return 8;
			}
			return -1;
		}
		// Vertical text swaps the axes: verAlign picks the column and paraAlign the row. With
		// direction 0, paraAlign 3 is row 0, 1 row 1, 2 or 0 row 2; example: verAlign 0 and
		// paraAlign 1 give 3.
		if (leftToRight) {
			if (verAlign == 0) {
				if (paraAlign == 3) {
					return 0;
				}
				if (paraAlign == 1) {
					return 3;
				}
				if (paraAlign != 2 && paraAlign != 0) {
					return -1;
				}
				return 6;
			}
			if (verAlign == 1) {
				if (paraAlign == 3) {
					return 1;
				}
				if (paraAlign == 1) {
					return 4;
				}
				if (paraAlign != 2 && paraAlign != 0) {
					return -1;
				}
				return 7;
			}
			if (paraAlign == 3) {
				return 2;
			}
			if (paraAlign == 1) {
				return 5;
			}
			if (paraAlign != 2 && paraAlign != 0) {
				return -1;
			}
			return 8;
		}
		// Vertical text with direction other than 0: paraAlign 2 or 0 is row 0, 1 row 1 and 3 row
		// 2; example: verAlign 1 and paraAlign 3 give 7.
		if (verAlign == 0) {
			if (paraAlign != 2 && paraAlign != 0) {
				if (paraAlign == 1) {
					return 3;
				}
				if (paraAlign == 3) {
					return 6;
				}
				return -1;
			}
			return 0;
		}
		if (verAlign == 1) {
			if (paraAlign != 2 && paraAlign != 0) {
				if (paraAlign == 1) {
					return 4;
				}
				if (paraAlign == 3) {
					return 7;
				}
				return -1;
			}
			return 1;
		}
		if (paraAlign != 2 && paraAlign != 0) {
			if (paraAlign == 1) {
				return 5;
			}
			if (paraAlign == 3) {
				return 8;
			}
			return -1;
		}
		return 2;
	}

	public static int getAppendStyle(STWord w, ClipItem ci) {
		if (w.getTableManager() != null) {
			return w.getTableManager().getTableActionManager().getClipPasteType(w, ci); // choice: the append style of a clip is its paste type (27 appends rows to the adjoining table)
		}
		return -1;
	}

	/**
	 * The same array is handed to every caller and starts as true.
	 */
	public static boolean[] getBias() {
		if (ret == null) {
			ret = new boolean[] { true };
		}
		return ret;
	}

	/*
	 * 各位依次表示：外框、全部框线、上、左、内横线、左上到右下斜线、内框、下、右、内竖线、右上到左下斜线
	 */
	public static int getBorder(STWord word) {
		// Builds the bit mask listed above by comparing each side of the selected cells with the
		// current border style and width; 0 means borders are disabled, there is no table, or the
		// current style is none.
		boolean enableBorder = getEnableBorder(word, null);
		int result = 0;
		if (!enableBorder) {
			return 0;
		}
		boolean multiSelectMode = word.isMultiSelectMode();
		long[] ranges = getSuitedRange(word);
		Document2 doc = word.getDocument();
		TableModel tab = TableUtils.getTableContaining(ranges[0], doc);
		if (tab == null) {
			return 0;
		}
		// choice: the range helpers joined to TableBorderHelper's, as ActionManager picks
		// getRowOffsetsFromSelection / expandSelectedRows on the same isInSameFTTable test
		if (multiSelectMode) {
			// Multi-select and selections leaving one table are widened to row offsets before the
			// sides are examined.
			ranges = TableBorderHelper.expandSelectedRows(word, true);
		} else if (!isInSameFTTable(doc, ranges[0], ranges[ranges.length - 1])) {
			ranges = TableBorderHelper.getRowOffsetsFromSelection(word);
		}
		// When the widened range lies in one innermost table, TableLocator picks the table whose
		// borders are read.
		if (isInSameFTTable(doc, ranges[0], ranges[ranges.length - 1])) {
			tab = TableLocator.getTable(doc, ranges);
		}
		// App types 1 and 3 compare with the table border settings, other apps with the general
		// border settings.
		boolean textApp = MainApp.getInstance().getAppType() == 1 || MainApp.getInstance().getAppType() == 3;
		Borders tableBorders = tab.getTableAttr().getBorders();
		// An empty first pair is widened to one character so lookups at end minus one land in the
		// start cell; this writes into the local range array.
		ranges[1] = ranges[0] == ranges[1] ? ranges[1] + 1 : ranges[1];
		BorderSettings settings = BorderSettings.getInstance();
		float width = textApp ? settings.getTableBorderWidth() : settings.getBorderWidth();
		int style;
		if (textApp) {
			style = BorderSettings.getInstance().getTableBorderStyle();
		} else {
			style = BorderSettings.getInstance().getBorderStyle();
		}
		// -1 is folded into -2, and either means no border style to match, so the mask is 0.
		if (style == -1) {
			style = -2;
		}
		if (style == -2) {
			return 0;
		}
		boolean topBorder = getTopBorder(doc, tab, ranges, style, width, tableBorders);
		boolean bottomBorder = getBottomBorder(doc, tab, ranges, style, width, tableBorders);
		boolean leftBorder = getleftBorder(doc, tab, ranges, style, width, tableBorders);
		boolean rightBorder = getRightBorder(doc, tab, ranges, style, width, tableBorders);
		boolean ltToRB = getLTToRB(doc, tab, ranges, style, width, tableBorders);
		boolean rtToLB = getRTToLB(doc, tab, ranges, style, width, tableBorders);
		int horBorder = getHorBorder(doc, tab, ranges, style, width, tableBorders);
		int verBorder = getVerBorder(doc, tab, ranges, style, width, tableBorders);
		// horBorder 1 means all inner horizontal lines match, 2 means the selection has no inner
		// horizontal lines; the second counts only when the vertical inner lines exist and match.
		// Example: one row of three matching cells gives horBorder 2 and verBorder 1, so both
		// inner bits are set.
		boolean innerHor = horBorder != 0 && (horBorder == 1 || horBorder == 2 && verBorder == 1);
		boolean innerVer = verBorder != 0 && (verBorder == 1 || verBorder == 2 && horBorder == 1);
		if (topBorder && bottomBorder && leftBorder && rightBorder) {
			result = 1;
		}
		if (topBorder && bottomBorder && leftBorder && rightBorder && innerHor && innerVer) {
			result |= 2;
		}
		if (topBorder) {
			result |= 4;
		}
		if (leftBorder) {
			result |= 8;
		}
		if (innerHor) {
			result |= 0x10;
		}
		if (ltToRB) {
			result |= 0x20;
		}
		if (innerHor && innerVer) {
			result |= 0x40;
		}
		if (bottomBorder) {
			result |= 0x80;
		}
		if (rightBorder) {
			result |= 0x100;
		}
		if (innerVer) {
			result |= 0x200;
		}
		return rtToLB ? result | 0x400 : result;
	}

	/**
	 * True when the bottom side of every real cell in the last pair's row matches the style and
	 * width; covered cells are skipped and missing cells give false.
	 */
	private static boolean getBottomBorder(Document2 doc, TableModel tab, long[] ranges, int style, float width,
			Borders tableBorders) {
		int length = ranges.length;
		ElementContainer cell = tab.getCell(ranges[length - 2], doc);
		if (cell == null) {
			return false;
		}
		ElementContainer endCell = tab.getCell(ranges[length - 1] - 1, doc);
		if (endCell == null) {
			return false;
		}
		int index = cell.getIndex();
		int endIndex = endCell.getIndex();
		if (endCell.isLastChild()) {
			endIndex--;
		}
		// All cells are read from the row of the last pair's start cell, between its start and end
		// cell indices, with a row end cell excluded.
		int rowIndex = cell.getParent().getIndex();
		for (; index <= endIndex; index++) {
			ElementContainer current = tab.getCell(rowIndex, index);
			if (current == null) {
				return false;
			}
			if (!current.isEmpty()) {
				Borders borders = current.getHandler().getBorders();
				int s = borders.bottomStyle;
				float w = borders.bottomWidth;
				// Style -1 inherits from the table: its bottom border on the table's last row, its
				// inner horizontal border elsewhere.
				if (s == -1) {
					boolean lastRow = current.getParent().getIndex() == tab.getChildrenCount() - 1;
					s = lastRow ? tableBorders.bottomStyle : tableBorders.innerHStyle;
					w = lastRow ? tableBorders.bottomWidth : tableBorders.innerHWidth;
				}
				if (s != style || w != width) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Reads content kind 4 from the clip's owner and casts it to a list of lists without checking.
	 */
	public static ArrayList<ArrayList> getClipStruct(ClipItem ci) {
		return (ArrayList) ci.getOwner().getContent(4, ci);
	}

	/**
	 * Builds one pair per table row covering grid columns startCol to endCol; rows that contribute
	 * nothing get -1 and are removed by filterRanges, so the result may be shorter than two per
	 * row.
	 */
	public static long[] getColumnRange(int startCol, int endCol, TableModel tab) {
		int rowCount = tab.getRowCount();
		long[] ranges = new long[rowCount * 2];
		// A row starting right of endCol widens endCol to the end column of that row's first cell,
		// so the column band still reaches into every such row.
		for (int i = 0; i < rowCount; i++) {
			int startColumn = tab.getRow(i).getRange().getStartColumn();
			if (startColumn > endCol) {
				endCol = tab.getCellForGrid(i, startColumn).getRange().getEndColumn();
			}
		}
		for (int i = 0; i < rowCount; i++) {
			int startColumn = tab.getRow(i).getRange().getStartColumn();
			int endColumn = tab.getRow(i).getRange().getEndColumn();
			int index = i * 2;
			// Rows ending before startCol are skipped; otherwise the band is clamped to the row's
			// own start and end columns before the cells are looked up.
			if (endColumn < startCol) {
				ranges[index] = -1;
				ranges[index + 1] = -1;
			} else {
				if (startColumn <= startCol) {
					startColumn = startCol;
				}
				ElementContainer first = tab.getCellForGrid(i, startColumn);
				if (endColumn > endCol) {
					endColumn = endCol;
				}
				ElementContainer last = tab.getCellForGrid(i, endColumn);
				// When both ends are covered cells, first steps right and last steps left to real
				// cells; if they meet, the row has no real cell in the band and is dropped.
				if (first.isEmpty() && last.isEmpty()) {
					if (first == last) {
						ranges[index] = -1;
						ranges[index + 1] = -1;
					} else {
						for (; first.isEmpty() && first != last; first = first.getNextCell()) {
						}
						if (first == last) {
							ranges[index] = -1;
							ranges[index + 1] = -1;
						} else {
							for (; last.isEmpty() && first != last; last = last.getPreviousCell()) {
							}
							ranges[index] = first.getStartOffset();
							ranges[index + 1] = last.getEndOffset();
						}
					}
				} else if (first == last) {
					if (first.isLastChild()) {
						ranges[index] = -1;
						ranges[index + 1] = -1;
					} else {
						ranges[index] = first.getStartOffset();
						ranges[index + 1] = last.getEndOffset();
					}
				} else {
					ranges[index] = first.getStartOffset();
					ranges[index + 1] = last.getEndOffset();
				}
			}
		}
		return filterRanges(ranges);
	}

	/**
	 * Returns the table whose cells the range spans, looked up with the exclusive end moved back
	 * one. A caret returns its containing table; relation 0 its containing table; 1 the parent of
	 * the end's table; 2 and 3 the parent of the start's table; 4 the table itself; any other
	 * relation null.
	 */
	public static TableModel getCorrectTable(Document2 d, long offset, long dot) {
		if (offset == dot) {
			return TableUtils.getTableContaining(offset, d);
		}
		if (t1 == null) {
			t1 = new TableModel[1];
			t2 = new TableModel[1];
		}
		int relation = getRelativePosition(d, null, t1, t2, offset, dot - 1);
		TableModel temp = null;
		switch (relation) {
		case 0:
			temp = TableUtils.getTableContaining(offset, d);
			break;
		// Example: text of an outer cell selected into a table nested in that cell yields relation
		// 1 at the nested level with t2[0] the nested table, so its parent, the outer table, is
		// returned; at top level the parent is null.
		case 1:
			temp = (TableModel) t2[0].getParent();
			break;
		case 2:
		case 3:
			temp = (TableModel) t1[0].getParent();
			break;
		case 4:
			temp = t1[0];
			break;
		}
		return temp;
	}

	/**
	 * range uses the selection-array layout, so indices 2 and 3 are its first pair.
	 */
	public static TableModel getCorrectTable(Document2 d, long[] range) {
		return getCorrectTable(d, range[2], range[3]);
	}

	/**
	 * Multi-select defers to canShow. Otherwise the table comes from tab or from the selection,
	 * its view must be visible, no pair may start on a row end cell after a real cell, and
	 * canAutoFormat must agree.
	 */
	public static boolean getEnableBorder(STWord host, TableModel tab) {
		if (!TableUtils.hasTables(host.getDocument())) {
			return false;
		}
		if (host.isMultiSelectMode()) {
			return canShow(host);
		}

		long[] ranges = getSuitedRange(host);
		if (tab == null) {
			tab = getCorrectTable(host.getDocument(), ranges[0], ranges[ranges.length - 1]);
		}
		if (tab == null) {
			return false;
		}
		LayoutView tv = TableUtils2.findTableView(tab, host);
		if (tv == null || tv.isHidden()) {
			return false;
		}
		if (!inCludingEndCell(tab, ranges)) {
			return false;
		}
		return canAutoFormat(host);
	}

	/**
	 * -1 when no table manager is installed.
	 */
	public static int getFTMouseType(STWord word, com.android.a.a.d.n.b p, TableCellEditor state1) {
		if (word.getTableManager() != null) {
			return word.getTableManager().getFtControlUtilityHandler().getMouseType(word, p, state1);
		}
		return -1;
	}

	public static ViewBounds getFTTableRect(STWord word, com.android.a.a.ac p) {
		if (word.getTableManager() != null) {
			return word.getTableManager().getTableActionManager().getTableAtPoint(word, p);
		}
		return null;
	}

	public static TableView getFTView(STWord word, long cwo, boolean isFirst, com.android.a.a.d.n.b point) {
		if (word.getTableManager() != null) {
			return word.getTableManager().getTableActionManager().getTableView(word, cwo, isFirst, point);
		}
		return null;
	}

	/**
	 * -1 outside tables; otherwise the last position inside the offset's cell, its end minus one.
	 */
	public static long getFirstCellLastPos(STWord word, long offset) {
		TableModel t = TableUtils.getTableContaining(offset, word.getDocument());
		if (t == null) {
			return -1;
		}
		return t.getCell(offset, word.getDocument()).getEndOffset() - 1;
	}

	/**
	 * Computes the 3 by 3 alignment index shared by all selected cells, or -1 when they differ.
	 * Text direction comes from the first cell and direction and paragraph alignment from the
	 * first paragraph.
	 */
	private static int getFreeTableAlignment(STWord word, TableModel tab, long[] ranges) {
		Document2 doc = word.getDocument();
		int length = ranges.length;
		long start = ranges[0];
		long end = ranges[ranges.length - 1];
		STAttrStyleManager manager = doc.getAttributeStyleManager();
		ElementContainer cell = tab.getCell(start, doc);
		byte textDirection = tab.getCell(ranges[0], tab.getDocument()).getHandler().getTextDirection();
		int direction = manager.getDirection(doc.getParagraph(start));
		int paraAlignType = manager.getParaAlignType(doc.getParagraph(start));
		if (length == 2) {
			// The selection stays within its first cell.
			if (cell.getEndOffset() >= end) {
				int align = cell.getHandler().getAlignment();
				if (start != end) {
					Paragraph paragraph = doc.getParagraph(start);
					// Walk the paragraphs from the start; while each next paragraph has the first
					// one's horizontal alignment, mirrored by getHorAlign when its direction
					// differs, keep going, and the paragraph reaching end decides the result.
					do {
						long endOffset = paragraph.getEndOffset(doc);
						if (endOffset >= end) {
							return getAlignment(paraAlignType, getVerAlign(cell.getHandler(), align), textDirection,
									direction);
						}
						paragraph = doc.getParagraph(endOffset);
					} while (paraAlignType == getHorAlign(paragraph, manager, direction,
							manager.getParaAlignType(paragraph)));
					return -1;
				}
				return getAlignment(paraAlignType, getVerAlign(cell.getHandler(), align), textDirection, direction);
			}
			// One pair across several cells of one row: every real cell must share the first
			// cell's vertical alignment, then its paragraph alignment.
			int align = cell.getHandler().getAlignment();
			int verAlign = getVerAlign(cell.getHandler(), align);
			ElementContainer endCell = tab.getCell(end - 1, doc);
			int rowIndex = endCell.getParent().getIndex();
			if (endCell.isLastChild()) {
				endCell = endCell.getPreviousCell();
			}
			// A row end cell at the end is replaced by the real cell before it; if only the start
			// cell remains, a single-paragraph cell uses the first paragraph's alignment directly.
			if (endCell == cell) {
				if (cell.getChildrenCount() == 1) {
					return getAlignment(paraAlignType, verAlign, textDirection, direction);
				}
				int paraAlignment = getParaAlignment(cell, manager, direction, paraAlignType);
				return paraAlignment != -1 ? getAlignment(paraAlignment, verAlign, textDirection, direction) : -1;
			}
			int startIndex = cell.getIndex();
			int endIndex = endCell.getIndex();
			for (int i = startIndex + 1; i <= endIndex; i++) {
				if (!tab.getCell(rowIndex, i).isEmpty()) {
					emo.table.model.CellAttrModel attr = tab.getCell(rowIndex, i).getHandler();
					if (getVerAlign(attr, attr.getAlignment()) != verAlign) {
						return -1;
					}
				}
			}
			// getParaAlignment checks every paragraph of the cell and of its nested tables against
			// the first paragraph's alignment.
			int paraAlignment = getParaAlignment(cell, manager, direction, paraAlignType);
			if (paraAlignment == -1) {
				return -1;
			}
			for (int i = startIndex + 1; i <= endIndex; i++) {
				if (!tab.getCell(rowIndex, i).isEmpty() && paraAlignment != getParaAlignment(
						tab.getCell(rowIndex, i), manager, direction, paraAlignment)) {
					return -1;
				}
			}
			return getAlignment(paraAlignment, verAlign, textDirection, direction);
		}
		// Several pairs: each row is checked as above, and the first row's paragraph alignment
		// becomes the reference for all later rows.
		int count = length / 2;
		int verAlign = -1;
		for (int i = 0; i < count; i++) {
			long rangeStart = ranges[i * 2];
			long rangeEnd = ranges[i * 2 + 1];
			ElementContainer startCell = tab.getCell(rangeStart, doc);
			ElementContainer endCell = tab.getCell(rangeEnd - 1, doc);
			int rowIndex = startCell.getParent().getIndex();
			int startIndex = startCell.getIndex();
			// A pair ending on a row end cell is checked up to the real cell before it; if none
			// exists the pair is skipped.
			if (!endCell.isLastChild() || (endCell = endCell.getPreviousCell()) != null) {
				int endIndex = endCell.getIndex();
				int align = startCell.getHandler().getAlignment();
				verAlign = getVerAlign(startCell.getHandler(), align);
				for (int j = startIndex + 1; j <= endIndex; j++) {
					if (!tab.getCell(rowIndex, j).isEmpty()) {
						emo.table.model.CellAttrModel attr = tab.getCell(rowIndex, j).getHandler();
						if (getVerAlign(attr, attr.getAlignment()) != verAlign) {
							return -1;
						}
					}
				}
				if (i == 0) {
					paraAlignType = getParaAlignment(startCell, manager, direction, paraAlignType);
					if (paraAlignType == -1) {
						return -1;
					}
				} else if (paraAlignType != getParaAlignment(startCell, manager, direction, paraAlignType)) {
					return -1;
				}
				for (int j = startIndex + 1; j <= endIndex; j++) {
					if (!tab.getCell(rowIndex, j).isEmpty() && paraAlignType != getParaAlignment(
							tab.getCell(rowIndex, j), manager, direction, paraAlignType)) {
						return -1;
					}
				}
			}
		}
		return getAlignment(paraAlignType, verAlign, textDirection, direction);
	}

	/**
	 * When the paragraph runs in the other direction than direction, alignments 0 and 2 are
	 * swapped so both directions compare alike; example: 0 in an opposite-direction paragraph
	 * counts as 2.
	 */
	protected static int getHorAlign(Paragraph paragraph, STAttrStyleManager manager, int direction, int align) {
		if (manager.getDirection(paragraph) != direction) {
			if (align == 0) {
				return 2;
			}
			if (align == 2) {
				return 0;
			}
		}
		return align;
	}

	/**
	 * Returns 2 when the selection has no inner horizontal lines, a single pair; 1 when every
	 * inner horizontal line matches; 0 on the first mismatch or missing cell.
	 */
	private static int getHorBorder(Document2 doc, TableModel tab, long[] ranges, int style, float width,
			Borders tableBorders) {
		int length = ranges.length;
		if (length == 2) {
			return 2;
		}
		// The bottom side of every row except the last is compared.
		for (int i = 0; i < length - 2; i += 2) {
			ElementContainer cell = tab.getCell(ranges[i], doc);
			if (cell == null) {
				return 0;
			}
			ElementContainer endCell = tab.getCell(ranges[i + 1] - 1, doc);
			if (endCell == null) {
				return 0;
			}
			int rowIndex = cell.getParent().getIndex();
			int index = cell.getIndex();
			int endIndex = endCell.getIndex();
			if (endCell.isLastChild()) {
				endIndex--;
			}
			for (; index <= endIndex; index++) {
				ElementContainer current = tab.getCell(rowIndex, index);
				if (current == null) {
					return 0;
				}
				if (!current.isEmpty()) {
					Borders borders = current.getHandler().getBorders();
					int s = borders.bottomStyle;
					float w = borders.bottomWidth;
					if (s == -1) {
						s = tableBorders.innerHStyle;
						w = tableBorders.innerHWidth;
					}
					if (s != style || w != width) {
						return 0;
					}
				}
			}
		}
		// The top side of every row except the first is compared, since either side may carry the
		// shared line; style -1 falls back to the table's inner horizontal border.
		for (int i = 2; i < length; i += 2) {
			ElementContainer cell = tab.getCell(ranges[i], doc);
			if (cell == null) {
				return 0;
			}
			ElementContainer endCell = tab.getCell(ranges[i + 1] - 1, doc);
			if (endCell == null) {
				return 0;
			}
			int rowIndex = cell.getParent().getIndex();
			int index = cell.getIndex();
			int endIndex = endCell.getIndex();
			if (endCell.isLastChild()) {
				endIndex--;
			}
			for (; index <= endIndex; index++) {
				ElementContainer current = tab.getCell(rowIndex, index);
				if (current == null) {
					return 0;
				}
				if (!current.isEmpty()) {
					Borders borders = current.getHandler().getBorders();
					int s = borders.topStyle;
					float w = borders.topWidth;
					if (s == -1) {
						s = tableBorders.innerHStyle;
						w = tableBorders.innerHWidth;
					}
					if (s != style || w != width) {
						return 0;
					}
				}
			}
		}
		return 1;
	}

	/*
	 * 判断鼠标选择在不在特定的button处
	 */
	public static int getInSpecialIcon(STWord w, float xx, float yy) {
		// Zoom converts the touch point to document units before the six icon hit tests of the FT
		// state; 1 means a hit, 0 none.
		float x = xx / w.getZoom();
		float y = yy / w.getZoom();
		if (w.getFTState().isInTopIcon(x, y) || w.getFTState().isInBottomIcon(x, y)
				|| w.getFTState().isInLeftIcon(x, y) || w.getFTState().isInRightIcon(x, y)
				|| w.getFTState().isInMoveIcon(x, y) || w.getFTState().isInCornerIcon(x, y)) {
			return 1;
		}
		return 0;
	}

	/**
	 * The view's strategy locates the innermost view at the offset; when it finds none the table
	 * view itself is returned, and a null view gives null.
	 */
	public static LayoutView getInnerFTView(TableView view, long offset, boolean bias) {
		if (view != null) {
			LayoutView inner = view.getStrategy().locateView(view, offset, bias);
			if (inner == null) {
				return view;
			}
			return inner;
		}
		return null;
	}

	/**
	 * True when every real selected cell's top-left to bottom-right diagonal matches the style and
	 * width; style -1 falls back to the table's value.
	 */
	private static boolean getLTToRB(Document2 doc, TableModel tab, long[] ranges, int style, float width,
			Borders tableBorders) {
		int length = ranges.length;
		for (int i = 0; i < length; i += 2) {
			ElementContainer cell = tab.getCell(ranges[i], doc);
			if (cell == null) {
				return false;
			}
			int rowIndex = cell.getParent().getIndex();
			ElementContainer endCell = tab.getCell(ranges[i + 1] - 1, doc);
			if (endCell == null) {
				return false;
			}
			int index = cell.getIndex();
			int endIndex = endCell.getIndex();
			if (endCell.isLastChild()) {
				endIndex--;
			}
			for (; index <= endIndex; index++) {
				ElementContainer current = tab.getCell(rowIndex, index);
				if (current == null) {
					return false;
				}
				if (!current.isEmpty()) {
					Borders borders = current.getHandler().getBorders();
					int s = borders.diagDownStyle;
					float w = borders.diagDownWidth;
					if (s == -1) {
						s = tableBorders.diagDownStyle;
						w = tableBorders.diagDownWidth;
					}
					if (s != style || w != width) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Finds where the layout line holding offset ends; when no view resolves, the offset comes
	 * back unchanged.
	 */
	private static final long getLineEndOffset(STWord word, long offset, boolean bias) {
		Document2 doc = word.getDocument();
		LayoutView paragraphView = getParagraphView(word, offset, bias);
		if (paragraphView == null) {
			return offset;
		}
		// A view of type 4 is first narrowed to the cell view at the offset.
		if (paragraphView.getType() == 4) {
			paragraphView = TableUtils2.findCellAt(paragraphView, offset, bias);
		}
		// A view of type 3 is scanned child by child; the child containing the offset, or ending
		// at it when bias is true, gives its end offset.
		if (paragraphView != null && paragraphView.getType() == 3) {
			for (LayoutView childView = paragraphView.getChildView(); childView != null; childView = childView
					.getNextView()) {
				long endOffset = childView.getEndOffset(doc);
				if (childView.getStartOffset(doc) <= offset && offset < endOffset || endOffset == offset && bias) {
					return endOffset;
				}
			}
			return offset;
		}
		// Views of type 25 or 24 count as one position wide, so the line ends one past the offset.
		return paragraphView != null && (paragraphView.getType() == 25 || paragraphView.getType() == 24)
				? offset + 1
				: offset;
	}

	/**
	 * Returns -1 when no table is touched, 0 when the start is outside tables but the last
	 * character inside one, 1 when the start's table does not hold the last character, and 2 when
	 * it does; the last character is end minus one.
	 */
	public static int getOffsetPosition(Document2 doc, long start, long end) {
		long last;
		if (start == end) {
			last = start;
		} else {
			last = end - 1;
		}
		TableModel tab = TableUtils.getTableContaining(start, doc);
		if (tab == null) {
			if (start == last) {
				return -1;
			}
			if (TableUtils.getTableContaining(last, doc) != null) {
				return 0;
			}
			return -1;
		}
		if (tab.containOffset(last)) {
			return 2;
		}
		return 1;
	}

	/**
	 * Copies the pairs out of the selection array, skipping its header at indices 0 and 1; unlike
	 * getSuitedRange no row splitting is done.
	 */
	public static long[] getOffsets(STWord host) {
		long[] selectionArray = host.getSelectionArray2();
		int len = (int) selectionArray[0] * 2;
		long[] renages = new long[len];
		System.arraycopy(selectionArray, 2, renages, 0, len);
		return renages;
	}

	public static com.android.a.a.ae getPGAreaBounds(ApplicationPane pane) {
		// The bounds come from the editor found among the active selection; the pane argument is
		// not consulted.
		STWord word = WordHelper.findWordInFields(MainApp.getInstance().getActiveMediator().getSelectedObjects());
		return word == null ? null : word.getBounds();
	}

	/**
	 * Returns align when every paragraph of the cell and every real cell of its nested tables has
	 * that horizontal alignment, else -1.
	 */
	private static int getParaAlignment(ElementContainer cell, STAttrStyleManager manager, int direction, int align) {
		ArrayList<Paragraph> list = cell.getParagraphs();
		// Paragraphs of type 0 are skipped.
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i).getType(cell.getDocument()) != 0
					&& align != getHorAlign(list.get(i), manager, direction, manager.getParaAlignType(list.get(i)))) {
				return -1;
			}
		}
		if (cell.hasNestedTables()) {
			ArrayList<TableModel> tables = cell.getTables();
			for (int i = tables.size() - 1; i >= 0; i--) {
				int rowCount = tables.get(i).getChildrenCount();
				for (int j = 0; j < rowCount; j++) {
					RowElement row = tables.get(i).getRow(j);
					// Each row's last child is the row end cell and is left out; nested cells are
					// checked recursively with the same reference alignment.
					int cellCount = row.getChildrenCount() - 1;
					for (int k = 0; k < cellCount; k++) {
						ElementContainer child = row.getCellAt(k);
						if (!child.isEmpty() && align != getParaAlignment(child, manager, direction, align)) {
							return -1;
						}
					}
				}
			}
		}
		return align;
	}

	/**
	 * Null when the layout's child view is not a RootView.
	 */
	public static final LayoutView getParagraphView(STWord word, long offset, boolean bias) {
		LayoutView childView = word.getUI().getLayout().getChildView();
		if (childView instanceof RootView) {
			return ((RootView) childView).getViewByPosition(offset, bias);
		}
		return null;
	}

	/**
	 * True when every real selected cell's top-right to bottom-left diagonal matches the style and
	 * width; style -1 falls back to the table's value.
	 */
	private static boolean getRTToLB(Document2 doc, TableModel tab, long[] ranges, int style, float width,
			Borders tableBorders) {
		int length = ranges.length;
		for (int i = 0; i < length; i += 2) {
			ElementContainer cell = tab.getCell(ranges[i], doc);
			if (cell == null) {
				return false;
			}
			int rowIndex = cell.getParent().getIndex();
			ElementContainer endCell = tab.getCell(ranges[i + 1] - 1, doc);
			if (endCell == null) {
				return false;
			}
			int index = cell.getIndex();
			int endIndex = endCell.getIndex();
			if (endCell.isLastChild()) {
				endIndex--;
			}
			for (; index <= endIndex; index++) {
				ElementContainer current = tab.getCell(rowIndex, index);
				if (current == null) {
					return false;
				}
				if (!current.isEmpty()) {
					Borders borders = current.getHandler().getBorders();
					int s = borders.diagUpStyle;
					float w = borders.diagUpWidth;
					if (s == -1) {
						s = tableBorders.diagUpStyle;
						w = tableBorders.diagUpWidth;
					}
					if (s != style || w != width) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/*
	 * 返回值：0 都在文本中，1 起点在文本终点在表格，2 起点在表格终点在文本，3 两个不同表格，4 同一表格的不同单元格
	 */
	public static int getRelativePosition(Document2 d, TableModel parent, long start, long end) {
		// With no parent, the innermost tables at the two positions are compared; with a parent,
		// only tables nested in the parent's cell at each position.
		TableModel endTable;
		TableModel startTable;
		if (parent == null) {
			startTable = TableUtils.findTableAtOffset(start, d);
			endTable = TableUtils.findTableAtOffset(end, d);
		} else {
			startTable = TableUtils.findTableInCell(parent, start, d);
			endTable = TableUtils.findTableInCell(parent, end, d);
		}
		if (startTable == null && startTable == endTable) {
			return 0;
		}
		if (startTable == null && endTable != null) {
			return 1;
		}
		if (startTable != null && endTable == null) {
			return 2;
		}
		if (startTable != null && endTable != null && startTable != endTable) {
			return 3;
		}
		// Both positions in one cell: descend one nesting level with that table as parent, so the
		// result describes the deepest level where the two positions differ.
		if (startTable != null && startTable == endTable) {
			if (startTable.getCell(start, d) != endTable.getCell(end, d)) {
				return 4;
			}
			return getRelativePosition(d, startTable, start, end);
		}
		return -1;
	}

	/**
	 * Same classification, also storing the tables found at the level that decided the result in
	 * startTables[0] and endTables[0]; a result of 0 after descending leaves both slots null.
	 */
	public static int getRelativePosition(Document2 d, TableModel parent, TableModel[] startTables,
			TableModel[] endTables, long start, long end) {
		if (parent == null) {
			startTables[0] = TableUtils.findTableAtOffset(start, d);
			endTables[0] = TableUtils.findTableAtOffset(end, d);
		} else {
			startTables[0] = TableUtils.findTableInCell(parent, start, d);
			endTables[0] = TableUtils.findTableInCell(parent, end, d);
		}
		if (startTables[0] == null && startTables[0] == endTables[0]) {
			return 0;
		}
		if (startTables[0] == null && endTables[0] != null) {
			return 1;
		}
		if (startTables[0] != null && endTables[0] == null) {
			return 2;
		}
		if (startTables[0] != null && endTables[0] != null && startTables[0] != endTables[0]) {
			return 3;
		}
		if (startTables[0] != null && startTables[0] == endTables[0]) {
			if (startTables[0].getCell(start, d) != endTables[0].getCell(end, d)) {
				return 4;
			}
			return getRelativePosition(d, startTables[0], startTables, endTables, start, end);
		}
		return -1;
	}

	/**
	 * Checks the right side of the last real cell of each pair; style -1 falls back to the table's
	 * right border in the last column and its inner vertical border elsewhere.
	 */
	private static boolean getRightBorder(Document2 doc, TableModel tab, long[] ranges, int style, float width,
			Borders tableBorders) {
		int length = ranges.length;
		for (int i = 1; i < length; i += 2) {
			ElementContainer cell = tab.getCell(ranges[i] - 1, doc);
			if (cell == null) {
				return false;
			}
			if (!cell.isEmpty()) {
				if (cell.isLastChild()) {
					cell = cell.getPreviousCell();
				}
				if (cell == null) {
					return false;
				}
				Borders borders = cell.getHandler().getBorders();
				int s = borders.rightStyle;
				float w = borders.rightWidth;
				if (s == -1) {
					// The last real column has index children minus 2, because each row ends with
					// its end cell.
					boolean lastColumn = cell.getIndex() == cell.getParent().getChildrenCount() - 2;
					s = lastColumn ? tableBorders.rightStyle : tableBorders.innerVStyle;
					w = lastColumn ? tableBorders.rightWidth : tableBorders.innerVWidth;
				}
				if (s != style || w != width) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Returns 0 when cureSO is at least oldSO and oldOrient is 0; 3 when they are equal and
	 * oldOrient isn't 0; 2 when cureSO is larger; otherwise 1 when oldOrient is 0, else 3.
	 */
	public static int getSelectOrient(int oldOrient, int cureSO, int oldSO) {
		if (cureSO >= oldSO) {
			if (oldOrient == 0) {
				return 0;
			}
			if (cureSO == oldSO) {
				return 3;
			}
			return 2;
		}
		if (oldOrient == 0) {
			return 1;
		}
		return 3;
	}

	/**
	 * Classifies the selection into one of the SELECT_* or *_TABLE_TEXT codes; end-cell results
	 * are also written into the FT state.
	 */
	public static int getSelection(STWord host) {
		if (!TableUtils.hasTables(host.getDocument())) {
			return SELECT_EXTERIOR;
		}
		Document2 d = host.getDocument();
		// A caret gives SELECT_NOSEL inside a table and SELECT_EXTERIOR outside.
		if (host.getSelectionArray() == null) {
			return TableUtils.getTableContaining(host.getSelectionStart(), d) != null ? SELECT_NOSEL : SELECT_EXTERIOR;
		}
		long[] ranges;
		if (host.isMultiSelectMode()) {
			ranges = host.getCaret().getSelectionRanges();
		} else {
			ranges = getSuitedRange(host);
		}
		// Without suited ranges the raw selection start and end are used as one pair.
		if (ranges == null) {
			ranges = new long[] { host.getSelectionStart(), host.getSelectionEnd() };
		}
		TableModel tab;
		if (ranges.length == 2) {
			if (t1 == null) {
				t1 = new TableModel[1];
				t2 = new TableModel[1];
			}
			// One pair is classified by where its first and last characters lie relative to
			// tables.
			int pp = getRelativePosition(d, null, t1, t2, ranges[0], ranges[1] - 1);
			if (pp == 0) {
				TableModel table = TableUtils.getTableContaining(ranges[0], d);
				if (table == null) {
					return SELECT_EXTERIOR;
				}
				// Relation 0 with a table: text within a cell is SELECT_INTERIOR, a row end cell
				// SELECT_ENDCELL, a one-row table SELECT_TABLE when it has two columns and
				// SELECT_COLUMN otherwise, and anything else SELECT_SCELL.
				ElementContainer ef = table.getCell(ranges[0], d);
				if (ef.containOffset(ranges[1])) {
					return SELECT_INTERIOR;
				}
				if (ef.isLastChild()) {
					host.getFTState().setSelectionType(SELECT_ENDCELL);
					return SELECT_ENDCELL;
				}
				if (table.getChildrenCount() == 1) {
					if (table.getColCount() == 2) {
						return SELECT_TABLE;
					}
					return SELECT_COLUMN;
				}
				return SELECT_SCELL;
			}
			// Text into a table: entire when the selection ends at that table's end.
			if (pp == 1) {
				return t2[0].getEndOffset() == ranges[1] ? ENTIRE_TABLE_TEXT : PART_TABLE_TEXT;
			}
			// A table into text inside an outer table: a pair covering exactly the outer cell is a
			// column or single cell; otherwise entire when it starts at the nested table's start.
			if (pp == 2) {
				TableModel parent = (TableModel) t1[0].getParent();
				if (parent != null) {
					ElementContainer ef = parent.getCell(ranges[0], d);
					if (ef.getStartOffset() == ranges[0] && ef.getEndOffset() == ranges[1]) {
						return isColSelect(host, ranges, parent) ? SELECT_COLUMN : SELECT_SCELL;
					}
					return t1[0].getStartOffset() == ranges[0] ? ENTIRE_TABLE_TEXT : PART_TABLE_TEXT;
				}
				return t1[0].getStartOffset() == ranges[0] ? ENTIRE_TABLE_TEXT : PART_TABLE_TEXT;
			}
			if (pp == 3) {
				return t1[0].getStartOffset() == ranges[0] && t2[0].getEndOffset() == ranges[1]
						? ENTIRE_TABLE_TEXT
						: PART_TABLE_TEXT;
			}
			// Relation 4 splits the pair into whole rows of t1[0] before the shape tests below.
			if (pp != 4) {
				tab = null;
			} else {
				tab = t1[0];
			}
			ranges = transformRange(ranges[0], ranges[1], tab);
		} else {
			// Multi-range selections must stay in one innermost table and resolve to a table.
			if (!isInSameFTTable(d, ranges[0], ranges[ranges.length - 1])) {
				return PART_TABLE_TEXT;
			}
			tab = getCorrectTable(d, ranges[0], ranges[ranges.length - 1]);
			if (tab == null) {
				return PART_TABLE_TEXT;
			}
		}
		long offset = ranges[0];
		long cceo = ranges[ranges.length - 1];
		int itemNumber = ranges.length / 2;
		ElementContainer end = tab.getCell(cceo - 1, d);
		// Unless the selection is exactly the single position of a row end cell, the shape tests
		// run; that case falls through to SELECT_ENDCELL.
		if (!end.isLastChild() || cceo != offset + 1) {
			// Ending part way through a cell means text is selected, not whole cells.
			if (end.getEndOffset() != cceo) {
				return SELECT_INTERIOR;
			}
			// 整个选中一个表格
			if (tab.getStartOffset() == offset) {
				long et = tab.getEndOffset();
				// A one-row table selected from its start up to one before the table end is a
				// whole-table selection.
				if (tab.getChildrenCount() == 1 && et - 1 == cceo) {
					return SELECT_TABLE;
				}
				// Ending at the table end, every pair must be a whole row for a whole-table
				// selection; failing that, the same test below may still report rows.
				if (et == cceo) {
					for (int i = 0; i < itemNumber; i++) {
						RowElement row = tab.getRow(ranges[2 * i], d);
						if (row.getStartOffset() != ranges[2 * i]) {
							break;
						}
						if (row.getEndOffset() != ranges[2 * i + 1]) {
							break;
						}
						if (i == itemNumber - 1) {
							return SELECT_TABLE;
						}
					}
				}
			}
			// 行选择
			for (int i = 0; i < itemNumber; i++) {
				RowElement row = tab.getRow(ranges[2 * i], d);
				if (row.getStartOffset() != ranges[2 * i]) {
					break;
				}
				if (row.getEndOffset() != ranges[2 * i + 1]) {
					break;
				}
				if (i == itemNumber - 1) {
					return SELECT_ROW;
				}
			}
			// Cells without a row end cell at a pair start: fewer pairs than rows and not a column
			// gives one cell or several cells; else a column.
			if (inCludingEndCell(tab, ranges)) {
				if (itemNumber != tab.getRowCount() && !isColSelect(host, ranges, tab)) {
					if (end.containOffset(offset)) {
						return SELECT_SCELL;
					}
					return SELECT_MCELL;
				}
				return SELECT_COLUMN;
			}
		}
		host.getFTState().setSelectionType(SELECT_ENDCELL);
		return SELECT_ENDCELL;
	}

	/**
	 * -1 when no table manager is installed.
	 */
	public static int getSelectionForCopy(STWord w, long[] ranges, boolean b) {
		if (w.getTableManager() != null) {
			return w.getTableManager().getTableActionManager().getSelectionAnchorType(w, ranges, b); // choice: the copy selection type is the manager's selection anchor type (same arguments)
		}
		return -1;
	}

	/**
	 * Like getSelection but returns the numeric SELECT_* codes, stores the result in the FT state,
	 * and marks whether the FT state's start mark is valid; selectType tunes some cases.
	 */
	public static int getSelectionType(STWord word, byte selectType) {
		if (!TableUtils.hasTables(word.getDocument())) {
			return -1;
		}
		// A cached column result is reused unless selectType is 1, and a cached end-cell result is
		// reused for selectType 0.
		int type = word.getFTState().getSelectionType();
		if (type == 3 && selectType != 1) {
			return type;
		}
		if (type == 10 && selectType == 0) {
			return 10;
		}
		Document2 doc = word.getDocument();
		if (!TableUtils.hasTables(doc)) {
			word.getFTState().setSelectionType(-1);
			word.getFTState().setStartMarkValid(false);
			return -1;
		}
		// A caret gives 0 inside a table and -1 outside, and invalidates the start mark.
		if (word.getSelectionArray() == null) {
			word.getFTState().setStartMarkValid(false);
			TableModel tab = TableUtils.getTableContaining(word.getSelectionStart(), doc);
			TableCellEditor state = word.getFTState();
			if (tab == null) {
				state.setSelectionType(-1);
				return -1;
			}
			state.setSelectionType(0);
			return 0;
		}
		long[] ranges;
		if (word.isMultiSelectMode()) {
			ranges = word.getCaret().getSelectionRanges();
		} else {
			ranges = getSuitedRange(word);
		}
		if (ranges == null) {
			ranges = new long[] { word.getSelectionStart(), word.getSelectionEnd() };
		}
		TableModel tab = null;
		if (t1 == null) {
			t1 = new TableModel[1];
			t2 = new TableModel[1];
		}
		// The pair is classified with its exclusive end moved back one; the branches below set the
		// start mark valid whenever a table is involved.
		int relation = getRelativePosition(doc, null, t1, t2, ranges[0], ranges[ranges.length - 1] - 1);
		if (relation == 0) {
			TableModel table = TableUtils.getTableContaining(ranges[0], doc);
			if (table != null) {
				ElementContainer cell = table.getCell(ranges[0], doc);
				if (cell.containOffset(ranges[1])) {
					word.getFTState().setSelectionType(1);
					return 1;
				}
				word.getFTState().setStartMarkValid(true);
				// Whole cells of relation 0: selectType 0 reports a row end cell as 10; a one-row
				// table reports 5 for selectType 1 with two columns and 3 otherwise; else 8.
				if (selectType == 0 && cell.isLastChild()) {
					word.getFTState().setSelectionType(10);
					return 10;
				}
				if (table.getChildrenCount() == 1) {
					if (selectType == 1 && table.getColCount() == 2) {
						word.getFTState().setSelectionType(5);
						return 5;
					}
					word.getFTState().setSelectionType(3);
					return 3;
				}
				word.getFTState().setSelectionType(8);
				return 8;
			}
			word.getFTState().setStartMarkValid(false);
			word.getFTState().setSelectionType(-1);
			return -1;
		}
		// Relations 1 and 3 report 1 when the table sits inside another table, -1 for top-level
		// tables.
		if (relation == 1) {
			word.getFTState().setStartMarkValid(true);
			TableElement parent = t2[0].getParent();
			TableCellEditor state = word.getFTState();
			if (parent == null) {
				state.setSelectionType(-1);
				return -1;
			}
			state.setSelectionType(1);
			return 1;
		}
		if (relation == 2) {
			word.getFTState().setStartMarkValid(true);
			TableModel parent = (TableModel) t1[0].getParent();
			if (parent != null) {
				ElementContainer cell = parent.getCell(ranges[0], doc);
				if (cell.getStartOffset() == ranges[0] && cell.getEndOffset() == ranges[1]) {
					int result = isColSelect(word, ranges, parent) ? 3 : 8;
					word.getFTState().setSelectionType(result);
					return result;
				}
				word.getFTState().setSelectionType(1);
				return 1;
			}
			word.getFTState().setSelectionType(-1);
			return -1;
		}
		if (relation == 3) {
			word.getFTState().setStartMarkValid(true);
			TableElement parent = t1[0].getParent();
			TableCellEditor state = word.getFTState();
			if (parent == null) {
				state.setSelectionType(-1);
				return -1;
			}
			state.setSelectionType(1);
			return 1;
		}
		if (relation == 4) {
			word.getFTState().setStartMarkValid(true);
			tab = t1[0];
		}
		// A single pair spanning cells is split into whole rows before the shape tests.
		if (ranges.length == 2) {
			ranges = transformRange(ranges[0], ranges[1], tab);
		}
		long start = ranges[0];
		long end = ranges[ranges.length - 1];
		int count = ranges.length / 2;
		ElementContainer cell = tab.getCell(end - 1, doc);
		// Exactly one position on a row end cell is an end-cell selection.
		if (cell.isLastChild() && end == start + 1) {
			word.getFTState().setSelectionType(10);
			return 10;
		}
		// The selection ends exactly at a cell end, so it covers whole cells.
		if (cell.getEndOffset() == end) {
			if (tab.getStartOffset() == start) {
				long tableEnd = tab.getEndOffset();
				// selectType 1 also accepts a selection ending one before the table end as the
				// whole table, when no pair stops more than one position short of its row end.
				if (selectType == 1) {
					if (tableEnd == end) {
						if (tab.getChildrenCount() == 1 && tab.getRow(0).getChildrenCount() == 2) {
							word.getFTState().setSelectionType(5);
							return 5;
						}
						for (int i = 0; i < count; i++) {
							RowElement row = tab.getRow(ranges[i * 2], doc);
							if (row.getStartOffset() != ranges[i * 2]) {
								break;
							}
							if (row.getEndOffset() != ranges[i * 2 + 1]) {
								break;
							}
							if (i == count - 1) {
								word.getFTState().setSelectionType(4);
								return 4;
							}
						}
					} else if (tableEnd - 1 == end) {
						if (tab.getChildrenCount() == 1 && tab.getRow(0).getChildrenCount() == 2) {
							word.getFTState().setSelectionType(5);
							return 5;
						}
						boolean allRows = true;
						for (int i = 0; i < count; i++) {
							if (tab.getRow(ranges[i * 2], doc).getEndOffset() > ranges[i * 2 + 1] + 1) {
								allRows = false;
								break;
							}
						}
						if (allRows) {
							word.getFTState().setSelectionType(4);
							return 4;
						}
					}
				} else if (tableEnd == end) {
					if (tab.getChildrenCount() == 1 && tab.getRow(0).getChildrenCount() == 2) {
						word.getFTState().setSelectionType(5);
						return 5;
					}
					for (int i = 0; i < count; i++) {
						RowElement row = tab.getRow(ranges[i * 2], doc);
						if (row.getStartOffset() != ranges[i * 2]) {
							break;
						}
						if (row.getEndOffset() != ranges[i * 2 + 1]) {
							break;
						}
						if (i == count - 1) {
							word.getFTState().setSelectionType(4);
							return 4;
						}
					}
				}
			}
			for (int i = 0; i < count; i++) {
				RowElement row = tab.getRow(ranges[i * 2], doc);
				// App type 2 also accepts a pair stopping one short of its row end as a whole row.
				if (MainApp.getInstance().getAppType() == 2) {
					if (row.getStartOffset() != ranges[i * 2]) {
						break;
					}
					if (row.getEndOffset() != ranges[i * 2 + 1] && row.getEndOffset() != ranges[i * 2 + 1] + 1) {
						break;
					}
				} else {
					if (row.getStartOffset() != ranges[i * 2]) {
						break;
					}
					if (row.getEndOffset() != ranges[i * 2 + 1]) {
						break;
					}
				}
				if (i == count - 1) {
					word.getFTState().setSelectionType(2);
					return 2;
				}
			}
			// Not all rows and not a column: selectType 0 reports 10 when a pair starts on a row
			// end cell after a real cell; selectTypes other than 1 and 2 report 6; otherwise 7 for
			// one merged cell, 8 for one cell, 9 for several.
			if (count != tab.getRowCount() && !isColSelect(word, ranges, tab)) {
				if (selectType == 0 && !inCludingEndCell(tab, ranges)) {
					word.getFTState().setSelectionType(10);
					return 10;
				}
				if (selectType != 1 && selectType != 2) {
					word.getFTState().setSelectionType(6);
					return 6;
				}
				if (cell.containOffset(start)) {
					int result = cell.isMasterCell() ? 7 : 8;
					word.getFTState().setSelectionType(result);
					return result;
				}
				word.getFTState().setSelectionType(9);
				return 9;
			}
			word.getFTState().setSelectionType(3);
			return 3;
		}
		word.getFTState().setSelectionType(1);
		return 1;
	}

	/**
	 * Returns the shading colour shared by all selected cells, or null when they differ, no table
	 * is found, or word is null.
	 */
	public static com.android.a.a.g getShading(STWord word) {
		if (word == null) {
			return null;
		}
		long[] ranges = getSuitedRange(word);
		// Multi-select replaces the suited ranges by the caret's raw ranges.
		if (word.isMultiSelectMode()) {
			ranges = word.getCaret().getSelectionRanges();
		}
		if (ranges == null) {
			ranges = new long[] { word.getSelectionStart(), word.getSelectionEnd() };
		}
		TableModel tab = getCorrectTable(word.getDocument(), ranges[0], ranges[ranges.length - 1]);
		if (tab == null) {
			return null;
		}
		int length = ranges.length;
		Document2 doc = word.getDocument();
		// An empty first pair is widened to one character so the cell lookups at end minus one
		// stay in the start cell; this writes into ranges.
		if (ranges[0] == ranges[1]) {
			ranges[1] = ranges[0] + 1;
		}
		ElementContainer cell = tab.getCell(ranges[0], doc);
		// The first cell's shading becomes the reference; every colour is resolved through the
		// document's attribute pool with the same key.
		g shading = FillAttrKit.getColor(AttrPoolUtil.getPool(doc), 268435479,
				cell.getHandler().getShading());
		for (int i = 0; i < length; i += 2) {
			ElementContainer startCell = tab.getCell(ranges[i], doc);
			ElementContainer endCell = tab.getCell(ranges[i + 1] - 1, doc);
			if (endCell != null) {
				if (endCell.isLastChild()) {
					endCell = endCell.getPreviousCell();
				}
				// The end cell of each pair, or the real cell before a row end cell, must match; a
				// missing real cell is compared as shading 0.
				if (!CompareUtil.isEqual(shading, FillAttrKit.getColor(AttrPoolUtil.getPool(doc), 268435479,
						endCell == null ? 0 : endCell.getHandler().getShading()))) {
					return null;
				}
				// Then every cell from the pair start up to, but not including, the end cell index
				// is compared.
				for (; startCell != null && endCell != null
						&& startCell.getIndex() != endCell.getIndex(); startCell = startCell.getNextCell()) {
					if (!CompareUtil.isEqual(shading, FillAttrKit.getColor(AttrPoolUtil.getPool(doc), 268435479,
							startCell.getHandler().getShading()))) {
						return null;
					}
				}
			}
		}
		return shading;
	}

	/**
	 * Reads the editor's selection array, count at index 0 and pairs from index 2, and returns
	 * just the pairs.
	 */
	public static long[] getSuitedRange(STWord host) {
		long[] ranges = host.getSelectionArray2();
		// A single non-empty pair whose ends lie in different cells of one table is split into
		// whole-row pairs; example: a pair from row 2 into row 4 becomes three pairs, each a full
		// row.
		if (ranges[2] != ranges[3] && ranges[0] == 1) {
			if (t1 == null) {
				t1 = new TableModel[1];
				t2 = new TableModel[1];
			}
			if (getRelativePosition(host.getDocument(), null, t1, t2, ranges[2], ranges[3] - 1) == 4) {
				return transformRange(ranges[2], ranges[3], t1[0]);
			}
		}

		int len = (int) ranges[0] * 2;
		long[] renages = new long[len];
		for (int i = 0; i < len; i++) {
			renages[i] = ranges[i + 2];
		}
		return renages;
	}

	/**
	 * A caret returns its containing table; otherwise the pairs are wrapped in the selection-array
	 * layout so getCorrectTable can read the first pair from indices 2 and 3.
	 */
	public static TableModel getSuitedTable(STWord word, long[] ranges) {
		if (ranges[0] == ranges[1]) {
			return TableUtils.getTableContaining(ranges[0], word.getDocument());
		}
		long[] array = new long[ranges.length + 2];
		System.arraycopy(ranges, 0, array, 2, ranges.length);
		array[0] = ranges.length / 2;
		return getCorrectTable(word.getDocument(), array);
	}

	/**
	 * Lazily creates the one-slot arrays; each getter creates only its own array.
	 */
	public static TableModel[] getT1() {
		if (t1 == null) {
			t1 = new TableModel[1];
		}
		return t1;
	}

	public static TableModel[] getT2() {
		if (t2 == null) {
			t2 = new TableModel[1];
		}
		return t2;
	}

	/**
	 * Returns the table at the level where the two positions part: the start's table when the ends
	 * lie in different tables or cells, null when the start lies outside tables at that level. Two
	 * positions in the same cell's own text therefore give null, unlike getCorrectTable.
	 */
	public static TableModel getTable(Document2 d, TableModel parent, long start, long end) {
		// A caret returns the innermost table at its position, searched inside the parent's cell
		// when a parent is given.
		if (start == end) {
			return parent == null ? TableUtils.getTableContaining(start, d)
					: TableUtils.findTableInCell(parent, start, d);
		}
		TableModel endTable;
		TableModel startTable;
		if (parent == null) {
			startTable = TableUtils.findTableAtOffset(start, d);
			endTable = TableUtils.findTableAtOffset(end, d);
		} else {
			startTable = TableUtils.findTableInCell(parent, start, d);
			endTable = TableUtils.findTableInCell(parent, end, d);
		}
		if (startTable == null && startTable == endTable) {
			return null;
		}
		if (startTable != null && endTable != startTable) {
			return startTable;
		}
		// Same table and same cell: descend into the tables nested in that cell.
		if (startTable != null && startTable == endTable) {
			if (startTable.getCell(start, d) != endTable.getCell(end, d)) {
				return startTable;
			}
			return getTable(d, startTable, start, end);
		}
		return null;
	}

	/**
	 * A negative model offset from the point means no position, so null.
	 */
	public static TableModel getTable(STWord word, com.android.a.a.ac p) {
		long offset = word.viewToModel((int) p.getX(), (int) p.getY());
		if (offset < 0) {
			return null;
		}
		return TableUtils.getTableContaining(offset, word.getDocument());
	}

	/**
	 * Returns 0 for a top-level table, one more per enclosing table, and -1 when the range
	 * resolves to no table.
	 */
	public static int getTableLevel(Document2 d, long start, long end) {
		TableElement tab = getCorrectTable(d, start, end);
		if (tab != null) {
			int level = 0;
			while (true) {
				tab = tab.getParent();
				if (tab == null) {
					return level;
				}
				level++;
			}
		}
		return -1;
	}

	/**
	 * The direction is read from the cell's owner; -1 outside tables.
	 */
	public static byte getTableTextDirection(STWord word, long offset) {
		TableModel tab = TableUtils.getTableContaining(offset, word.getDocument());
		if (tab != null) {
			ElementContainer cell = tab.getCell(offset, word.getDocument());
			if (cell != null) {
				return cell.getOwner().getHandler().getTextDirection();
			}
		}
		return -1;
	}

	/**
	 * Only a single selected object is inspected; type 22 is filtered through ShapeUtils first,
	 * and the object counts only if its content is a TextEditor.
	 */
	private static TextEditor getTextObject(EditableObject[] obj) {
		if (obj.length == 1) {
			if (obj[0].getType() == 22) {
				obj = ShapeUtils.filterSelectable(obj);
			}
			if (obj != null && obj[0].getContent() instanceof TextEditor) {
				return (TextEditor) obj[0].getContent();
			}
		}
		return null;
	}

	/**
	 * Checks the top side of every real cell of the first pair; style -1 falls back to the table's
	 * top border on the first row and its inner horizontal border elsewhere.
	 */
	private static boolean getTopBorder(Document2 doc, TableModel tab, long[] ranges, int style, float width,
			Borders tableBorders) {
		ElementContainer cell = tab.getCell(ranges[0], doc);
		if (cell == null) {
			return false;
		}
		ElementContainer endCell = tab.getCell(ranges[1] - 1, doc);
		if (endCell == null) {
			return false;
		}
		int index = cell.getIndex();
		int endIndex = endCell.getIndex();
		if (endCell.isLastChild()) {
			endIndex--;
		}
		int rowIndex = cell.getParent().getIndex();
		for (; index <= endIndex; index++) {
			ElementContainer current = tab.getCell(rowIndex, index);
			if (current == null) {
				return false;
			}
			if (!current.isEmpty()) {
				Borders borders = current.getHandler().getBorders();
				int s = borders.topStyle;
				float w = borders.topWidth;
				if (s == -1) {
					boolean firstRow = current.getParent().getIndex() == 0;
					s = firstRow ? tableBorders.topStyle : tableBorders.innerHStyle;
					w = firstRow ? tableBorders.topWidth : tableBorders.innerHWidth;
				}
				if (s != style || w != width) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * For text direction 1 or 3 the vertical alignment is mirrored: 0 and 2 swap and 1 stays;
	 * example: 0 becomes 2.
	 */
	private static int getVerAlign(emo.table.model.CellAttrModel attr, int align) {
		byte direction = attr.getTextDirection();
		if ((direction == 1 || direction == 3) && align != 1) {
			if (align == 2) {
				align = 0;
			} else {
				align = 2;
			}
		}
		return align;
	}

	/**
	 * Returns 2 when no pair spans more than one cell, 1 when every inner vertical line matches, 0
	 * on a mismatch or missing cell.
	 */
	private static int getVerBorder(Document2 doc, TableModel tab, long[] ranges, int style, float width,
			Borders tableBorders) {
		int length = ranges.length;
		int i = 0;
		boolean hasInner = false;
		while (true) {
			if (i >= length) {
				return !hasInner ? 2 : 1;
			}
			ElementContainer cell = tab.getCell(ranges[i], doc);
			if (cell == null) {
				return 0;
			}
			int rowIndex = cell.getParent().getIndex();
			ElementContainer endCell = tab.getCell(ranges[i + 1] - 1, doc);
			if (endCell == null) {
				return 0;
			}
			int index = cell.getIndex();
			int endIndex = endCell.getIndex();
			if (endCell.isLastChild()) {
				endIndex--;
			}
			// Between neighbouring cells both sides are compared: the right side of each cell but
			// the last, then the left side of each cell but the first; style -1 falls back to the
			// table's inner vertical border.
			if (index != endIndex) {
				for (int j = index; j < endIndex; j++) {
					ElementContainer current = tab.getCell(rowIndex, j);
					if (current == null) {
						return 0;
					}
					if (!current.isEmpty()) {
						Borders borders = current.getHandler().getBorders();
						int s = borders.rightStyle;
						float w = borders.rightWidth;
						if (s == -1) {
							s = tableBorders.innerVStyle;
							w = tableBorders.innerVWidth;
						}
						if (s != style || w != width) {
							return 0;
						}
					}
				}
				while (++index <= endIndex) {
					ElementContainer current = tab.getCell(rowIndex, index);
					if (current == null) {
						return 0;
					}
					if (current.isEmpty()) {
						continue;
					}
					Borders borders = current.getHandler().getBorders();
					int s = borders.leftStyle;
					float w = borders.leftWidth;
					if (s == -1) {
						s = tableBorders.innerVStyle;
						w = tableBorders.innerVWidth;
					}
					if (s != style || w != width) {
						return 0;
					}
				}
				hasInner = true;
			}
			i += 2;
		}
	}

	/**
	 * Checks the left side of the first cell of each pair, skipping covered cells and row end
	 * cells.
	 */
	private static boolean getleftBorder(Document2 doc, TableModel tab, long[] ranges, int style, float width,
			Borders tableBorders) {
		int length = ranges.length;
		for (int i = 0; i < length; i += 2) {
			ElementContainer cell = tab.getCell(ranges[i], doc);
			if (cell == null) {
				return false;
			}
			if (!cell.isEmpty() && !cell.isLastChild()) {
				Borders borders = cell.getHandler().getBorders();
				int s = borders.leftStyle;
				float w = borders.leftWidth;
				if (s == -1) {
					// Style -1 inherits the table's left border in the first column and its inner
					// vertical border elsewhere.
					boolean firstColumn = cell.getIndex() == 0;
					s = firstColumn ? tableBorders.leftStyle : tableBorders.innerVStyle;
					w = firstColumn ? tableBorders.leftWidth : tableBorders.innerVWidth;
				}
				if (s != style || w != width) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * True when the range touches a table and covers at least one of its ends; a range strictly
	 * inside one table is not a table part.
	 */
	public static boolean hasTablePart(Document2 d, long start, long end) {
		if (start == end) {
			return TableUtils.hasTableAt(d, start);
		}
		ArrayList<TableModel> tableList = d.getTableList();
		int i = 0;
		while (i < tableList.size()) {
			TableModel tab = tableList.get(i);
			// A table whose last position no longer resolves to a live element is removed from the
			// document's table list here, so the index is kept for the next entry.
			TableModel inner = TableUtils.getTableContaining(tab.getEndOffset() - 1, d);
			if (inner != null && inner.getElement() != null) {
				// Example: table 10 to 20; range 5 to 12 overlaps and covers its start, true;
				// range 12 to 15 lies inside, so false for this table.
				if (start < tab.getEndOffset() && end > tab.getStartOffset()
						&& (start <= tab.getStartOffset() || end >= tab.getEndOffset())) {
					return true;
				}
				i++;
				continue;
			}
			// 移除已失效的表格
			tableList.remove(tab);
		}
		return false;
	}

	/**
	 * Despite the name, returns false as soon as any selected cell has a diagonal header or a cell
	 * lookup fails, and true only when none has one.
	 */
	public static boolean inCludingDiagonalHeader(TableModel tab, long[] ranges) {
		for (int i = ranges.length - 1; i > 0; i -= 2) {
			ElementContainer cell = tab.getCell(ranges[i - 1], tab.getDocument());
			ElementContainer endCell = tab.getCell(ranges[i] - 1, tab.getDocument());
			if (cell == null || endCell == null || cell.getHandler().isDiagonal()
					|| endCell.getHandler().isDiagonal()) {
				return false;
			}
			// Cells strictly between each pair's first and last cell are visited through
			// getNextCell.
			int start = cell.getIndex() + 1;
			int end = endCell.getIndex() - 1;
			for (; start <= end; start++) {
				cell = cell.getNextCell();
				if (cell.getHandler().isDiagonal()) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Returns false when a pair start has no cell or starts on a row end cell that follows a real
	 * cell; true otherwise, including a row end cell with no real cell before it.
	 */
	public static boolean inCludingEndCell(TableModel tab, long[] ranges) {
		for (int i = ranges.length - 2; i >= 0; i -= 2) {
			ElementContainer cell = tab.getCell(ranges[i], tab.getDocument());
			if (cell == null || cell.isLastChild() && cell.getPreviousCell() != null
					&& !cell.getPreviousCell().isEmpty()) {
				return false;
			}
		}
		return true;
	}

	/*
	 * 判断是不是包含被保护的表格
	 */
	public static boolean includingProtectTable(Document2 d, long bOffset, long aOffset) {
		// True when some table lying wholly within bOffset to aOffset is protected; tables only
		// partly covered are ignored.
		ArrayList<TableModel> list = d.getTableList();
		if (list == null || list.size() == 0) {
			return false;
		}
		for (int i = list.size() - 1; i >= 0; i--) {
			TableModel tab = list.get(i);
			if (bOffset <= tab.getStartOffset() && aOffset >= tab.getEndOffset()) {
				if (tab.getTableAttr().isProtected()) {
					return true;
				}
			}
			if (i == 0) {
				break;
			}
		}
		return false;
	}

	/**
	 * The text direction of the section holding offset.
	 */
	public static int initTableAttr(Document2 d, long offset) {
		return d.getAttributeStyleManager().getTextDirection(d.getSection(offset).getAttributes());
	}

	/**
	 * Inserts a row and puts the caret at its first cell; nothing happens outside tables.
	 */
	public static void insertTableRow(STWord word) {
		TableModel tab = TableUtils.getTableContaining(word.getSelectionStart(), word.getDocument());
		if (tab == null) {
			return;
		}
		// The grid position, the row after the current row's span at the row's start column, is
		// read before insertion, because inserting changes the offsets.
		int row = tab.getRow(word.getSelectionStart(), word.getDocument()).getRange().getEndRow() + 1;
		int column = tab.getRow(word.getSelectionStart(), word.getDocument()).getRange().getStartColumn();
		word.getActionManager().insertFTRow(word, false);
		ElementContainer cell = tab.getCellForGrid(row, column);
		if (cell == null) {
			return;
		}
		// A covered cell is replaced by its owner so the caret lands in a real cell.
		cell = cell.isEmpty() ? cell.getOwner() : cell;
		word.getCaret().setDot(cell.getStartOffset());
	}

	/**
	 * The manager is created once per editor and cached under "tabManager" in its function table;
	 * on any exception a console notice is printed and no manager is installed.
	 */
	public static void installTableManager(STWord pageEditorHost) {
		try {
			Hashtable funcTable = pageEditorHost.getFuncTable();
			Object func = funcTable.get("tabManager");
			if (func == null) {
				func = TableFactory.createTableManager(pageEditorHost);
				funcTable.put("tabManager", func);
			}
			pageEditorHost.installTableManager((TableEditorHost) func);
		} catch (Exception e) {
			System.out.println("请下载自由表格模块");
		}
	}

	/**
	 * True when end is exactly the end of the offset's cell; false outside tables.
	 */
	public static boolean isCellEndPos(STWord word, long offset, long end) {
		TableModel tab = TableUtils.getTableContaining(offset, word.getDocument());
		if (tab == null) {
			return false;
		}
		return tab.getCell(offset, word.getDocument()).getEndOffset() == end;
	}

	/**
	 * True when a line view lies in a cell view of one of three types and the selection covers
	 * both the line and the cell's whole range; covered cells never qualify.
	 */
	public static boolean isCellHightMode(Document2 doc, LayoutView view, long start, long end, long selStart,
			long selEnd) {
		if (!(view instanceof CompositeView)) {
			return false;
		}
		LayoutView parent;
		// Climbs to the nearest ancestor of type 3, whose parent must be a cell view of type 29.
		for (parent = view.getParent(); parent != null && parent.getType() != 3; parent = parent.getParent()) {
		}
		if (parent == null) {
			return false;
		}
		LayoutView cellParent = parent.getParent();
		if (cellParent != null && cellParent.getType() == 29) {
			CellView cellView = (CellView) cellParent;
			int type1 = cellView.getType1();
			if ((type1 == 35 || type1 == 36 || type1 == 33) && selStart <= start && selEnd >= end) {
				if (cellView.getCellInfo().isEmpty()) { // choice: the view's cell (read on the next line) carries the merge state
					return false;
				}
				ElementContainer cell = cellView.getCellInfo();
				long startOffset = cell.getStartOffset();
				long endOffset = cell.getEndOffset();
				if (selStart <= startOffset && selEnd >= endOffset) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True when offset is the start of a cell; with bias the position belongs to the preceding
	 * character, so the lookup uses offset minus one unless offset is its area's start.
	 */
	public static boolean isCellStartOffset(STWord word, long offset, boolean bias) {
		Document2 doc = word.getDocument();
		long check = doc.getAreaStartOffset(offset);
		if (bias) {
			if (offset > check) {
				check = offset - 1;
			}
		} else {
			check = offset;
		}
		TableModel tab = TableUtils.getTableContaining(check, doc);
		return tab != null && tab.getCell(check, doc).getStartOffset() == offset;
	}

	/**
	 * True when the selection covers full-height columns: its first cell must start on the table's
	 * first row and its last cell end on the last row.
	 */
	public static boolean isColSelect(STWord word, long[] ranges, TableModel tab) {
		Document2 doc = word.getDocument();
		long start = ranges[0];
		long end = ranges[ranges.length - 1];
		ElementContainer cell = tab.getCell(start, doc);
		ElementContainer endCell = tab.getCell(end - 1, doc);
		int startRow = tab.getStartRow();
		int endRow = tab.getEndRow();
		if (cell.getRange().getStartRow() == startRow && endCell.getRange().getEndRow() == endRow) {
			if (cell == endCell) {
				return true;
			}
			// One pair: both ends span all rows and every cell between them does too.
			if (ranges.length == 2) {
				if (cell.getRange().getEndRow() == endRow && endCell.getRange().getStartRow() == startRow) {
					do {
						cell = cell.getNextCell();
						if (cell == endCell) {
							return true;
						}
					} while (cell.getRange().getStartRow() == startRow && cell.getRange().getEndRow() == endRow);
					return false;
				}
				return false;
			}
			// Both pair ends in the same row index: the same cell, or two cells with the same row
			// count.
			if (cell.getParent().getIndex() == endCell.getParent().getIndex()) {
				if (cell == endCell) {
					return true;
				}
				if (cell.getRange().getRowCount() == endCell.getRange().getRowCount()) {
					return true;
				}
			} else {
				// Different rows: true when the last pair's start cell reaches the table's last
				// row, or when the end cell is a master cell and the grid has no cell at the last
				// row under the last start cell's end column.
				ElementContainer lastStart = tab.getCell(ranges[ranges.length - 2], doc);
				if (lastStart.getRange().getEndRow() == tab.getEndRow()) {
					return true;
				}
				if (endCell.isMasterCell()) {
					return tab.getCellForGrid(tab.getEndRow(), lastStart.getRange().getEndColumn()) == null;
				}
			}
		}
		return false;
	}

	/**
	 * Looks only at pairs that touch a table; each end inside a table sets bit 1 and each end
	 * outside one sets bit 2.
	 */
	public static boolean isContainTableAddText(STWord word) {
		long[] ranges = getSuitedRange(word);
		if (ranges == null) {
			return false;
		}
		Document2 doc = word.getDocument();
		int length = ranges.length;
		// 位1表示有表格部分，位2表示有正文部分
		byte flags = 0;
		for (int i = 0; i < length; i += 2) {
			if (hasTablePart(doc, ranges[i], ranges[i + 1])) {
				TableModel start = TableUtils.getTableContaining(ranges[i], doc);
				TableModel end = ranges[i] == ranges[i + 1] ? start
						: TableUtils.getTableContaining(ranges[i + 1] - 1, doc);
				byte startFlags = (byte) (start != null ? flags | 1 : flags | 2);
				flags = (byte) (end != null ? startFlags | 1 : startFlags | 2);
				if (flags == 3) {
					return true;
				}
			}
		}
		// Any pair end outside a table, bit 2, gives true.
		return flags > 1;
	}

	/*
	 * 判断单元格是否有对角线表头
	 */
	public static boolean isDiagonalHeader(EditorHost textEditingMediator, long cwo) {
		// False outside tables or when the cell has no attribute handler.
		TableModel tab = TableUtils.getTableContaining(cwo, textEditingMediator.getDocument());
		if (tab == null) {
			return false;
		}
		emo.table.model.CellAttrModel bs = tab.getCell(cwo, textEditingMediator.getDocument()).getHandler();
		return bs != null && bs.isDiagonal();
	}

	public static boolean isDrawTableModel() {
		return false;
	}

	public static boolean isDrawTableModel(STWord word, float x, float y) {
		return word.getTableManager().getTableActionManager().isPointInTextBounds(word, x, y);
	}

	/**
	 * True when offset lies in a row's trailing end cell.
	 */
	public static boolean isEndCell(long offset, Document2 doc) {
		TableModel tab = TableUtils.getTableContaining(offset, doc);
		if (tab != null) {
			return tab.getCell(offset, doc).isLastChild();
		}
		return false;
	}

	/**
	 * Checks whether the caret's cell, or the one cell a single pair lies in, holds a formula;
	 * several pairs or a pair crossing cells give false.
	 */
	public static boolean isExistedFormula(STWord word) {
		Document2 doc = word.getDocument();
		long[] ranges = word.getCaret().getSelectionRanges();
		ElementContainer cell;
		if (ranges == null) {
			TableModel tab = TableUtils.getTableContaining(word.getCaret().getDot(), doc);
			if (tab == null) {
				return false;
			}
			cell = tab.getCell(word.getCaret().getDot(), doc);
		} else {
			TableModel tab = TableUtils.getTableContaining(ranges[0], doc);
			if (tab == null) {
				return false;
			}
			cell = tab.getCell(ranges[0], doc);
			if (ranges.length != 2 || cell.getEndOffset() < ranges[1]) {
				return false;
			}
		}
		return cell.getHandler().hasFormula();
	}

	/**
	 * Membership tests over mouse function codes; the codes of isFTControlMouse lie within
	 * isFTSelectMouse's, and those within isFTMouse's.
	 */
	public static boolean isFTControlMouse(int func) {
		return func == 27 || func == 28 || func == 65;
	}

	public static boolean isFTDrawMouse(int func) {
		return func == 51 || func == 52;
	}

	public static boolean isFTMouse(int func) {
		switch (func) {
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 28:
		case 29:
		case 65:
		case 74:
		case 102:
		case 103:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Requires the code to be a table mouse code and the FT state's mouse to be active.
	 */
	public static boolean isFTMouseAction(STWord eWord, int func) {
		if (isFTMouse(func)) {
			if (eWord.getFTState() != null) {
				return eWord.getFTState().isMouseActive();
			}
		}
		return false;
	}

	public static boolean isFTSelectMouse(int func) {
		switch (func) {
		case 24:
		case 25:
		case 26:
		case 27:
		case 28:
		case 29:
		case 65:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Despite the name, true only when the range crosses a table boundary: start outside and last
	 * character inside a table, or last character outside the start's table.
	 */
	public static boolean isInFTTable(Document2 d, long start, long end) {
		long last;
		if (start == end) {
			last = start;
		} else {
			last = end - 1;
		}
		TableModel tab = TableUtils.getTableContaining(start, d);
		if (tab == null) {
			if (start == last) {
				return false;
			}
			if (TableUtils.getTableContaining(last, d) != null) {
				return true;
			}
		} else if (!tab.containOffset(last)) {
			return true;
		}
		return false;
	}

	public static boolean isInFTTable(STWord word) {
		return TableUtils.getTableContaining(word.getSelectionStart(), word.getDocument()) != null;
	}

	public static boolean isInFTTable(STWord word, long offset) {
		return TableUtils.getTableContaining(offset, word.getDocument()) != null;
	}

	public static boolean isInFTTable(STWord word, com.android.a.a.ac p) {
		return getFTTableRect(word, p) != null;
	}

	public static boolean isInFormulaCell(STWord word, long offset) {
		Document2 doc = word.getDocument();
		TableModel tab = TableUtils.getTableContaining(offset, doc);
		if (tab != null) {
			ElementContainer cell = tab.getCell(offset, doc);
			if (cell == null) {
				return false;
			}
			return cell.getHandler().hasFormula();
		}
		return false;
	}

	/**
	 * True for offsets in a table, except when the editor's view for that table hides the child
	 * view at offset; without a view the table alone decides.
	 */
	public static boolean isInFreeTable(Document2 d, long offset) {
		if (!TableUtils.hasTables(d)) {
			return false;
		}
		TableModel table = TableUtils.getTableContaining(offset, d);
		if (table != null) {
			STWord w = ContentTypeUtil.getManager().getEWord(d);
			if (w != null) {
				LayoutView tv = TableUtils2.findTableView(table, w);
				if (tv != null) {
					LayoutView view = tv.getChildView(offset);
					if (view != null) {
						return !view.isHidden();
					}
				}
			}
		}

		return table != null;
	}

	/**
	 * A caret must be in a table; multi-select gives false; a selection's first pair must stay in
	 * one innermost table.
	 */
	public static boolean isInFreeTable(STWord word) {
		long[] ranges = word.getSelectionArray();
		if (ranges == null) {
			return TableUtils.getTableContaining(word.getSelectionStart(), word.getDocument()) != null;
		}
		if (word.isMultiSelectMode()) {
			return false;
		}
		return isInSameFTTable(word.getDocument(), ranges[2], ranges[3]);
	}

	/**
	 * Same half-open pair test as containsOffset, used by shiftAction.
	 */
	private static boolean isInRange(long[] range, long offset) {
		if (range == null) {
			return false;
		}
		int r = range.length;
		for (int i = 0; i < r; i += 2) {
			long start = range[i];
			long end = range[i + 1];
			if (offset >= start && offset < end) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Puts the smaller position first, then moves each biased position back one, clamped at 0,
	 * since a biased position belongs to the preceding character; example: dot 10 with bias
	 * becomes 9.
	 */
	public static boolean isInSameCell(long dot, boolean dotBias, long mark, boolean markBias, STWord word) {
		if (dot > mark) {
			boolean tempBias = markBias;
			markBias = dotBias;
			dotBias = tempBias;
			long temp = dot;
			dot = mark;
			mark = temp;
		}
		if (dotBias) {
			if (dot > 0) {
				dot -= 1;
			} else {
				dot = 0;
			}
		}
		if (markBias) {
			if (mark > 0) {
				mark -= 1;
			} else {
				mark = 0;
			}
		}
		Document2 doc = word.getDocument();
		TableModel start = TableUtils.getTableContaining(dot, doc);
		TableModel end = TableUtils.getTableContaining(mark, doc);
		if (start != null && end != null) {
			// The cell is taken from the table that ends later, the outer one when the tables
			// nest, and must contain the other position.
			if (start.getEndOffset() > end.getEndOffset()) {
				return start.getCell(dot, doc).containOffset(mark);
			}
			return end.getCell(mark, doc).containOffset(dot);
		}
		return false;
	}

	/**
	 * True when the innermost tables at start and at end minus one, or start for a caret, are the
	 * same table.
	 */
	public static boolean isInSameFTTable(Document2 d, long start, long end) {
		TableModel startTable = TableUtils.findTableAtOffset(start, d);
		if (startTable == null) {
			return false;
		}
		TableModel endTable = TableUtils.findTableAtOffset(start != end ? end - 1 : start, d);
		return endTable != null && endTable == startTable;
	}

	public static boolean isInSameTable(STWord word) {
		if (!TableUtils.hasTables(word.getDocument())) {
			return false;
		}
		if (word.isMultiSelectMode()) {
			return false;
		}
		if (word.getCaret().getMark() == word.getCaret().getDot()) {
			return TableUtils.getTableContaining(word.getCaret().getDot(), word.getDocument()) != null;
		}
		// The first pair's start and the last pair's end are compared, the last end at index 2
		// times count plus 1.
		long[] ranges = word.getSelectionArray2();
		return isInSameFTTable(word.getDocument(), ranges[2], ranges[(int) ranges[0] * 2 + 1]);
	}

	public static boolean isInSepcialIcon(STWord word, float xx, float yy) {
		if (!TableUtils.hasTables(word.getDocument())) {
			return false;
		}
		// The converted point is written into the FT state's own point object, which is then read
		// back.
		convertPoint(xx, yy, word.getFTState().getPoint(), word.getZoom());
		float x = word.getFTState().getPoint().a;
		float y = word.getFTState().getPoint().b;
		return word.getFTState().isInTopIcon(x, y) || word.getFTState().isInBottomIcon(x, y);
	}

	public static boolean isInSepcialIconLeftRight(STWord word, float xx, float yy) {
		if (!TableUtils.hasTables(word.getDocument())) {
			return false;
		}
		convertPoint(xx, yy, word.getFTState().getPoint(), word.getZoom());
		float x = word.getFTState().getPoint().a;
		float y = word.getFTState().getPoint().b;
		boolean right = word.getFTState().isInRightIcon(x, y);
		boolean left = word.getFTState().isInLeftIcon(x, y);
		return right || left;
	}

	/**
	 * True for WP components when the offset's type equals the one value tested here.
	 */
	private static boolean isInWPTextBox(int componentType, long offset) {
		return ContentTypeUtil.isWPType(componentType)
				&& ElementFactory.getOffsetType(offset) == 0x5000000000000000L;
	}

	/*
	 * 判断位置所在单元格是否有对角线表头
	 */
	public static boolean isInsideDiagonalCell(STWord host, long offset) {
		TableModel tab = TableUtils.getTableContaining(offset, host.getDocument());
		if (tab == null) {
			return false;
		}
		ElementContainer cell = tab.getCell(offset, host.getDocument());
		if (cell == null) {
			return false;
		}
		return cell.getHandler().isDiagonal();
	}

	/**
	 * True when the selection runs from exactly the table's start to its end.
	 */
	public static boolean isTableSelect(STWord host, long[] ranges, TableModel table) {
		return table.getStartOffset() == ranges[0] && table.getEndOffset() == ranges[ranges.length - 1];
	}

	/**
	 * Text can become a table only for a single, non-empty selection whose content can be read,
	 * within one section, and not in a WP text box whose section has text direction 1.
	 */
	private static boolean isTextToTable(STWord word, TableModel tab, boolean allowColumn) {
		if (word.isMultiSelectMode()) {
			return false;
		}
		long[] ranges = getSuitedRange(word);
		if (ranges[1] == ranges[0]) {
			return false;
		}
		if (ElementTreeUtil.getContent(word.getDocument(), ranges[0], ranges[1] - ranges[0]) == null) {
			return false;
		}
		if (word.getDocument().getSection(ranges[0]) != word.getDocument().getSection(ranges[1])) {
			return false;
		}
		if (isInWPTextBox(word.getComponentType(), ranges[0]) && word.getDocument().getAttributeStyleManager()
				.getTextDirection(word.getDocument().getSection(ranges[0])) == 1) {
			return false;
		}
		int selection = getSelection(word);
		// Selection codes 8, -1, 4, 17 and 1 pass when there is no table or allowColumn is set;
		// code 3 passes only with a table, allowColumn and exactly one cell selected.
		if (selection != 8 && selection != -1 && selection != 4 && selection != 17 && selection != 1) {
			if (selection == 3 && tab != null && allowColumn) {
				ElementContainer cell = tab.getCell(ranges[0], word.getDocument());
				if (cell.getStartOffset() == ranges[0] && cell.getEndOffset() == ranges[ranges.length - 1]) {
					return true;
				}
			}
			return false;
		}
		return tab == null || allowColumn;
	}

	/**
	 * Stores the flag for later readers.
	 */
	public static void lockInsertTableAction(boolean initState) {
		FTControlUtil.initState = initState;
	}

	/**
	 * For each pair of the selection array, count at index 0, a pair whose ends lie in different
	 * cells of one table is replaced in place by the full row holding its start.
	 */
	public static void modifyOffsetForBullet(STWord word, long[] ranges) {
		int cc = (int) ranges[0];
		FTControlUtil.t1 = getT1();
		FTControlUtil.t2 = getT2();
		for (int i = 1; i <= cc; i++) {
			Document2 d = word.getDocument();
			int relation = getRelativePosition(d, null, t1, t2, ranges[i * 2], ranges[i * 2 + 1]);
			if (relation == 4) {
				ranges[i * 2] = t1[0].getRow(ranges[i * 2], word.getDocument()).getStartOffset();
				ranges[i * 2 + 1] = t1[0].getRow(ranges[i * 2], word.getDocument()).getEndOffset();
			}
		}
	}

	/**
	 * A position that did not move needs no correction.
	 */
	public static boolean needModifyOffsets(STWord word, long oldSO, long cureSO) {
		if (oldSO == cureSO) {
			return false;
		}
		return needModifyOffsets(word, null, oldSO, cureSO);
	}

	/**
	 * True when the move from oldSO to cureSO crosses a table or cell boundary; the check recurses
	 * into nested tables of the shared cell and records the direction of cell moves in the FT
	 * state.
	 */
	public static boolean needModifyOffsets(STWord word, TableModel parentFTTable, long oldSO, long cureSO) {
		// Positions of different content types are never corrected.
		if (ContentTypeUtil.getContentType(oldSO) != ContentTypeUtil.getContentType(cureSO)) {
			return false;
		}

		Document2 d = word.getDocument();
		TableModel oldST;
		TableModel cureST;
		if (parentFTTable == null) {
			oldST = TableUtils.getTableContaining(oldSO, d);
			cureST = TableUtils.getTableContaining(cureSO, d);
		} else {
			oldST = TableUtils.findTableInCell(parentFTTable, oldSO, d);
			cureST = TableUtils.findTableInCell(parentFTTable, cureSO, d);
		}

		// Leaving a table from inside it to text.
		if (oldST != null && cureST == null && oldSO >= oldST.getStartOffset()) {
			return true;
		}
		// Entering a table from text.
		if (oldST == null && cureST != null && cureST.getEndOffset() > cureSO) {
			return true;
		}
		// Moving between two tables, unless the old position is at its row start and the new one
		// at its row end.
		if (oldST != null && cureST != null && oldST != cureST && (oldSO > oldST.getRow(oldSO, d).getStartOffset()
				|| cureSO < cureST.getRow(cureSO, d).getEndOffset())) {
			return true;
		}
		if (oldST != null && oldST == cureST) {
			ElementContainer oldE = oldST.getCell(oldSO, d);
			ElementContainer cureE = cureST.getCell(cureSO, d);

			if (oldE != cureE) {
				int oldSi = oldE.getParent().getIndex();
				int cureSi = cureE.getParent().getIndex();

				int oldColSi = oldE.getIndex();
				int cureColSi = cureE.getIndex();

				// Column direction is 7 when the new cell has a lower index and 3 when higher; row
				// direction is 1 for a lower row index and 5 for a higher one; unchanged axes keep
				// their previous value.
				if (oldColSi > cureColSi) {
					word.getFTState().setColumnDirection(7);
				} else if (oldColSi < cureColSi) {
					word.getFTState().setColumnDirection(3);
				}

				if (oldSi > cureSi) {
					word.getFTState().setRowDirection(1);
				} else if (oldSi < cureSi) {
					word.getFTState().setRowDirection(5);
				}
				return true;
			}
			// Same cell: repeat the test one level down inside that cell.
			return needModifyOffsets(word, oldST, oldSO, cureSO);
		}
		// At a nested level with neither position in a nested table, true only when the new
		// position is exactly the parent cell's end.
		return parentFTTable != null && oldST == cureST && oldST == null
				&& cureSO == parentFTTable.getCell(cureSO, d).getEndOffset();
	}

	/*
	 * 画自由表格选框
	 */
	public static void paintSelect(com.android.a.a.q g2d, float zoom) {
		// Draws each stored cell rectangle scaled by zoom with the selection border colour and
		// stroke, then restores the previous stroke; nothing is drawn when there is no cell list.
		ArrayList cells = TableRepaint.cells;
		if (cells == null) {
			return;
		}
		g2d.setColor(com.android.a.a.g.SELECTION_BORDER);
		com.android.a.a.ah oldStroke = g2d.getStroke();
		g2d.setStroke(border);
		int iz = cells.size();
		for (int i = 0; i < iz; i++) {
			ViewBounds vb = (ViewBounds) cells.get(i);
			if (vb != null) {
				g2d.drawRect((int) (vb.x * zoom), (int) (vb.y * zoom), (int) (vb.width * zoom),
						(int) (vb.height * zoom));
			}
		}
		g2d.setStroke(oldStroke);
	}

	/**
	 * Shows the revision dialog only when the gate is on, revisions are tracked and the caret's
	 * position is tracked; result 2 restores the insert state, clears the warning and returns
	 * true.
	 */
	public static boolean popUpRevision(STWord word) {
		Document2 d = word.getDocument();
		if (isNeedTrackDialog && d.isTrackRevisions() && !ContentTypeUtil.isUntracked(d, word.getCaret().getDot())) {
			int result = MessageDialog.showOnUiThread("q21048");
			d.setNoTrackWarning();
			if (result == 2) {
				lockInsertTableAction(true);
				d.resetNoTrackWarning();
				return true;
			}
		}
		return false;
	}

	/**
	 * Scrolls only when the point is outside the visible rectangle but inside the component; a 10
	 * by 10 area at the point is scrolled into view and true is returned.
	 */
	public static boolean processScroll(STWord word, com.android.a.a.ac p) {
		if (!word.getVisibleRect().contains(p)) {
			int width = word.getWidth();
			int height = word.getHeight();
			if (p.x > 0 && p.y > 0 && p.x < width && p.y < height) {
				com.android.a.a.ae rect = FTControlUtil.scrollRect;
				if (rect == null) {
					FTControlUtil.scrollRect = new com.android.a.a.ae(p.x, p.y, 10, 10);
				} else {
					rect.setLocation(p.x, p.y);
				}
				word.scrollRectToVisible(FTControlUtil.scrollRect);
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true for row, column, table and cell selections even when no menu is shown; the menu
	 * appears only for a non-empty selection with canShowTools, in app type 1 or when FULL_VERSION
	 * is 0.
	 */
	public static boolean pupopToolBar(STWord word, TableView tv, TableCellEditor fs, boolean canShowTools) {
		int type = getSelection(word);
		word.getZoom();
		switch (type) {
		case SELECT_ROW:
			if (word.getSelectionStart() != word.getSelectionEnd() && canShowTools
					&& (MainApp.getInstance().getAppType() == 1 || SystemConfig.FULL_VERSION == 0)) {
				word.getMouseManager().dispatchMouseEvent(null, 7); // choice: the menu type goes to the popup menu as WordTouchHandler:721 does when pupopToolBar declines (shown on touch-up)
			}
			return true;
		case SELECT_COLUMN:
			if (word.getSelectionStart() != word.getSelectionEnd() && canShowTools
					&& (MainApp.getInstance().getAppType() == 1 || SystemConfig.FULL_VERSION == 0)) {
				word.getMouseManager().dispatchMouseEvent(null, 8); // choice: the menu type goes to the popup menu as WordTouchHandler:721 does when pupopToolBar declines (shown on touch-up)
			}
			return true;
		case SELECT_TABLE:
		case SELECT_ONECELLTABLE:
		case SELECT_CELL:
		case SELECT_SCELL:
			if (word.getSelectionStart() != word.getSelectionEnd() && canShowTools
					&& (MainApp.getInstance().getAppType() == 1 || SystemConfig.FULL_VERSION == 0)) {
				word.getMouseManager().dispatchMouseEvent(null, CopyPasteMenu.MENU_EDIT); // choice: the menu type goes to the popup menu as WordTouchHandler:721 does when pupopToolBar declines (shown on touch-up)
			}
			return true;
		case SELECT_MER_CELL:
			if (word.getSelectionStart() != word.getSelectionEnd() && canShowTools
					&& (MainApp.getInstance().getAppType() == 1 || SystemConfig.FULL_VERSION == 0)) {
				word.getMouseManager().dispatchMouseEvent(null, 11); // choice: the menu type goes to the popup menu as WordTouchHandler:721 does when pupopToolBar declines (shown on touch-up)
			}
			return true;
		case SELECT_MCELL:
			if (word.getSelectionStart() != word.getSelectionEnd() && canShowTools
					&& (MainApp.getInstance().getAppType() == 1 || SystemConfig.FULL_VERSION == 0)) {
				word.getMouseManager().dispatchMouseEvent(null, 10); // choice: the menu type goes to the popup menu as WordTouchHandler:721 does when pupopToolBar declines (shown on touch-up)
			}
			return true;
		default:
			return false;
		}
	}

	/*
	 * 调整offset位置
	 */
	public static long resetDot(STWord word, long offset) {
		// A position in a row's trailing end cell moves to the start of the cell before it; other
		// positions are returned unchanged.
		TableModel tab = TableUtils.getTableContaining(offset, word.getDocument());
		if (tab != null) {
			if (tab.getCell(offset, word.getDocument()).isLastChild()) {
				return tab.getCell(offset, word.getDocument()).getPreviousCell().getStartOffset();
			}
		}
		return offset;
	}

	/**
	 * ranges is a mark/dot pair, mark first, and is changed in place; formula cells are always
	 * selected whole, and the FT state's start mark follows ranges[0].
	 */
	public static long[] resetDotMark(STWord word, long[] ranges) {
		Document2 doc = word.getDocument();
		if (!TableUtils.hasTables(doc)) {
			return ranges;
		}
		// A caret in a formula cell selects the whole cell.
		if (ranges[0] == ranges[1]) {
			TableModel tab = TableUtils.getTableContaining(ranges[0], doc);
			if (tab == null || !isInFormulaCell(word, ranges[0])) {
				return ranges;
			}
			ElementContainer cell = tab.getCell(ranges[0], doc);
			ranges[0] = cell.getStartOffset();
			ranges[1] = cell.getEndOffset();
			word.getFTState().setStartMark(ranges[0]);
			return ranges;
		}
		long start;
		long end;
		if (ranges[0] < ranges[1]) {
			start = ranges[0];
			end = ranges[1];
		} else {
			start = ranges[1];
			end = ranges[0];
		}
		TableModel tab = TableUtils.getTableContaining(start, doc);
		// Only selections that end within their start cell are adjusted.
		if (tab == null || tab.getCell(start, doc).getEndOffset() < end) {
			return ranges;
		}
		if (!isInFormulaCell(word, start)) {
			long s = ranges[0] > ranges[1] ? ranges[1] : ranges[0];
			long e = ranges[0] <= ranges[1] ? ranges[1] : ranges[0];
			ElementContainer cell = tab.getCell(s, doc);
			ElementContainer endCell = tab.getCell(e - 1, doc);
			// Outside formula cells, a selection that starts mid-cell and ends exactly at the cell
			// end grows to the whole cell; example: cell 10 to 20 with selection 14 to 20 becomes
			// 10 to 20.
			if (cell == endCell && cell.getEndOffset() == e && cell.getStartOffset() != s) {
				ranges[0] = cell.getStartOffset();
				ranges[1] = endCell.getEndOffset();
			}
			return ranges;
		}
		// In a formula cell the direction is kept: forward becomes cell start to cell end,
		// backward cell end to cell start.
		ElementContainer cell = tab.getCell(start, doc);
		long startOffset = cell.getStartOffset();
		long endOffset = cell.getEndOffset();
		if (ranges[0] < ranges[1]) {
			if (ranges[0] > startOffset) {
				ranges[0] = startOffset;
			}
			ranges[1] = endOffset;
		} else {
			if (ranges[0] < endOffset) {
				ranges[0] = endOffset;
			}
			ranges[1] = startOffset;
		}
		word.getFTState().setStartMark(ranges[0]);
		return ranges;
	}

	public static void resetFormularBarInfo(STWord word) {
		if (MainApp.getInstance().getMainControl().formulaBar != null
				&& MainApp.getInstance().getMainControl().formulaBar.isVisible()) {
			if (word == null) {
				MainApp.getInstance().getMainControl().formulaBar.setAddress("");
				MainApp.getInstance().getMainControl().formulaBar.setFormula("");
			} else {
				// With a selection the bar is given the dot minus one, the last selected
				// character, because the dot is exclusive; a null word clears address and formula.
				word.getTableManager().getTableActionManager().updateFormulaBar(word,
						word.getSelectionArray() == null ? word.getCaret().getDot() : word.getCaret().getDot() - 1);
			}
		}
	}

	/**
	 * Fills range with the bounds of the offset's cell; false and range untouched outside tables.
	 */
	public static boolean selectCell(STWord word, long offset, long[] range) {
		Document2 d = word.getDocument();
		TableModel tm = TableUtils.getTableContaining(offset, d);
		if (tm != null) {
			ElementContainer cc = tm.getCell(offset, d);
			range[0] = cc.getStartOffset();
			range[1] = cc.getEndOffset();
			return true;
		}
		return false;
	}

	/**
	 * ranges must hold exactly two slots per table row, else null; rows that get no cells are
	 * removed by filterRanges.
	 */
	public static long[] selectColumn(STWord word, TableModel tab, int startCol, int endCol, long[] ranges) {
		int rowCount = tab.getRowCount();
		if (ranges.length != rowCount * 2) {
			return null;
		}
		selectRange(word, tab, 0, rowCount - 1, startCol, endCol, ranges);
		return filterRanges(ranges);
	}

	/**
	 * In WP components repainting is requested only when both positions have the text-box offset
	 * type; other components always repaint.
	 */
	public static boolean selectHighlight(long mark, long dot, boolean bias, STWord word) {
		if (ContentTypeUtil.isWPType(word.getComponentType())) {
			if (ElementFactory.getOffsetType(dot) == 0x5000000000000000L
					&& ElementFactory.getOffsetType(mark) == 0x5000000000000000L) {
				return selectHighlight(mark, dot, bias, word, true);
			}
			return selectHighlight(mark, dot, bias, word, false);
		}
		return selectHighlight(mark, dot, bias, word, true);
	}

	/**
	 * The lowest overload; without a table manager nothing moves and false is returned.
	 */
	public static boolean selectHighlight(long mark, long dot, boolean bias, STWord word, int startIndex,
			int endIndex, int keyCode, boolean repaint) {
		if (word.getTableManager() != null) {
			return word.getTableManager().getTableActionManager().moveCaretByKey(mark, dot, bias, word, startIndex,
					endIndex, keyCode, repaint);
		}
		return false;
	}

	public static boolean selectHighlight(long mark, long dot, boolean bias, STWord word, int keyCode,
			boolean repaint) {
		return selectHighlight(mark, dot, bias, word, -1, -1, keyCode, repaint);
	}

	public static boolean selectHighlight(long mark, long dot, boolean bias, STWord word, boolean repaint) {
		return selectHighlight(mark, dot, bias, word, -1, -1, -1, repaint);
	}

	/**
	 * Fills one pair per grid row, startRow to endRow, with the real cells between startCol and
	 * endCol; a row with none gets -1 as its start, which filterRanges drops.
	 */
	public static void selectRange(STWord word, TableModel tab, int startRow, int endRow, int startCol, int endCol,
			long[] ranges) {
		if (ranges.length != (endRow - startRow + 1) * 2) {
			System.out.println("选择区域的数组长度不对");
			return;
		}
		int index = 0;
		while (startRow <= endRow) {
			ElementContainer first = tab.getCellForGrid(startRow, startCol);
			RowElement row = tab.getRow(startRow);
			int rowEndColumn = row.getRange().getEndColumn();
			// A row ending before startCol contributes its last cell.
			if (rowEndColumn < startCol) {
				ElementContainer cell = row.getCellAtColumn(rowEndColumn);
				ranges[index] = cell.getStartOffset();
				ranges[index + 1] = cell.getEndOffset();
			} else {
				int col;
				// Skip missing grid slots to the right, then covered cells, to reach the first
				// real cell.
				for (col = startCol; first == null && col < endCol; col++, first = tab.getCellForGrid(startRow, col)) {
				}
				for (; first != null && first.isEmpty() && col <= endCol; first = first.getNextCell(), col++) {
				}
				if (first == null) {
					ranges[index] = -1;
				} else {
					// The last cell is found the same way from endCol leftwards.
					ElementContainer last = tab.getCellForGrid(startRow, endCol);
					int lastCol;
					for (lastCol = endCol; last == null && lastCol > startCol; lastCol--, last = tab
							.getCellForGrid(startRow, lastCol)) {
					}
					for (; last != null && last.isEmpty() && lastCol >= startCol; last = last
							.getPreviousCell(), lastCol--) {
					}
					if (last == null) {
						ranges[index] = -1;
					} else {
						ranges[index] = first.getStartOffset();
						ranges[index + 1] = last.getEndOffset();
					}
				}
			}
			startRow++;
			index += 2;
		}
	}

	/**
	 * A caret's row must be frozen, stepping back one at the table end; a selection's first and
	 * last rows and every row between them must be frozen.
	 */
	public static boolean selectRepeatTile(STWord word, TableModel table) {
		Document2 document = word.getDocument();
		long[] ranges = word.getSelectionArray();
		if (ranges == null) {
			long cceo = word.getCaret().getDot();
			RowElement elem = table.getRow(cceo == table.getEndOffset() ? cceo - 1 : cceo, document);
			return elem.getRowAttr().isFrozen();
		}
		// ranges uses the selection-array layout, so the first start is at index 2 and the last
		// end at index 2 times count plus 1.
		RowElement elem = table.getRow(ranges[2], document);
		RowElement elem2 = table.getRow(ranges[(int) ranges[0] * 2 + 1] - 1, document);
		if (elem.getRowAttr().isFrozen() && elem2.getRowAttr().isFrozen()) {
			int start = elem.getIndex() + 1;
			int end = elem2.getIndex() - 1;
			for (int i = start; i <= end; i++) {
				if (!table.getRow(i).getRowAttr().isFrozen()) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Selects the whole row containing offset through the shared tmpRange; false outside tables.
	 */
	public static boolean selectRow4Embed(STWord word, long offset) {
		Document2 d = word.getDocument();
		TableModel tm = TableUtils.getTableContaining(offset, d);
		if (tm != null) {
			RowElement row = tm.getRow(offset, d);
			tmpRange[0] = row.getStartOffset();
			tmpRange[1] = row.getEndOffset();
			word.getCaret().setSelectionArray(tmpRange);
			return true;
		}
		return false;
	}

	/**
	 * Widens a mark/dot pair in place to whole rows, the later position to its row end and the
	 * earlier to its row start; false when neither end is in a table.
	 */
	public static boolean selectRow4Embed(STWord word, long[] ranges) {
		Document2 d = word.getDocument();
		if (ranges[0] == ranges[1]) {
			TableModel tm = TableUtils.getTableContaining(ranges[0], d);
			if (tm != null) {
				RowElement row = tm.getRow(ranges[0], d);
				ranges[0] = row.getStartOffset();
				ranges[1] = row.getEndOffset();
				return true;
			}
		} else if (ranges[0] > ranges[1]) {
			TableModel start = TableUtils.getTableContaining(ranges[0], d);
			TableModel end = TableUtils.getTableContaining(ranges[1], d);
			if (start != null || end != null) {
				boolean isSameTab = false;
				if (start != null && end != null) {
					long t1S = start.getStartOffset();
					long t1E = start.getEndOffset();
					long t2S = end.getStartOffset();
					long t2E = end.getEndOffset();

					// When one table ends within the other's span, both ends use the enclosing
					// table; otherwise each end uses the innermost table at its own position.
					if (t2E < t1E && t2E > t1S) {
						end = start;
						isSameTab = true;
					} else if (t1E < t2E && t1E > t2S) {
						start = end;
						isSameTab = true;
					} else if (start == end) {
						isSameTab = true;
					}
				}
				if (start != null) {
					if (!isSameTab) {
						start = TableUtils.findTableAtOffset(ranges[0], d);
					}
					ranges[0] = start.getRow(ranges[0], d).getEndOffset();
				}
				if (end != null) {
					if (!isSameTab) {
						end = TableUtils.findTableAtOffset(ranges[1], d);
					}
					ranges[1] = end.getRow(ranges[1], d).getStartOffset();
				}
				return true;
			}
		} else {
			// Forward pair: the same rules with the roles of the two positions swapped.
			TableModel start = TableUtils.getTableContaining(ranges[1], d);
			TableModel end = TableUtils.getTableContaining(ranges[0], d);
			if (start != null || end != null) {
				boolean isSameTab = false;
				if (end != null && start != null) {
					long t1S = end.getStartOffset();
					long t1E = end.getEndOffset();
					long t2S = start.getStartOffset();
					long t2E = start.getEndOffset();

					if (t2E < t1E && t2E > t1S) {
						start = end;
						isSameTab = true;
					} else if (t1E < t2E && t1E > t2S) {
						end = start;
						isSameTab = true;
					} else if (end == start) {
						isSameTab = true;
					}
				}

				if (start != null) {
					if (!isSameTab) {
						start = TableUtils.findTableAtOffset(ranges[1], d);
					}
					ranges[1] = start.getRow(ranges[1], d).getEndOffset();
				}

				if (end != null) {
					if (!isSameTab) {
						end = TableUtils.findTableAtOffset(ranges[0], d);
					}
					ranges[0] = end.getRow(ranges[0], d).getStartOffset();
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Both coordinates are reset to -1; the arguments are not read.
	 */
	public static void setDrawTablePInPage(STWord w, float x, float y) {
		drawX = -1.0F;
		drawY = -1.0F;
	}

	public static void setNeedTrackDialog(boolean isNeedTrackDialog) {
		FTControlUtil.isNeedTrackDialog = isNeedTrackDialog;
	}

	public static void setTabValid(boolean isTabValid) {
		FTControlUtil.isTabValid = isTabValid;
	}

	public static void setWithFormat(boolean isWithFormat) {
		FTControlUtil.isWithFormat = isWithFormat;
	}

	/**
	 * Same as the full form with itfold set.
	 */
	public static void shiftAction(STWord host, EditorControl itfa, long newMark, boolean[] newCurrentBias,
			long[] ranges, int keyCode) {
		shiftAction(host, itfa, newMark, newCurrentBias, ranges, keyCode, true);
	}

	/**
	 * Extends the selection for a keyboard move to newMark; newCurrentBias is read and written as
	 * the new dot's bias. A biased position counts as the preceding character, so one is
	 * subtracted before each relation test.
	 */
	public static void shiftAction(STWord host, EditorControl itfa, long newMark, boolean[] newCurrentBias,
			long[] ranges, int keyCode, boolean itfold) {
		Document2 d = host.getDocument();
		boolean ch;
		if (host.getFTState() != null) {
			ch = host.getFTState().isStartMarkValid();
		} else {
			ch = false;
		}
		// The anchor is the FT state's start mark when valid, stored the first time the selection
		// left plain text, else the editor mark.
		long hd = ch ? host.getFTState().getStartMark() : itfa.getMark();
		long c = itfa.getDot();
		// Returning to the anchor without bias collapses the selection.
		if (hd == newMark && !newCurrentBias[0]) {
			itfa.setDot(hd);
			newCurrentBias[0] = false;
			return;
		}

		// 防止bias干扰currentMark的判断
		if (keyCode == 122 && (c == hd || c > hd && hd >= newMark)) {
			newCurrentBias[0] = false;
		}

		int relation = getRelativePosition(d, null, hd, itfa.getBias() && c > 0 ? c - 1 : c);
		// 防止bias干扰currentMark的判断
		if (relation == INTEXT && keyCode == 122 && c == newMark) {
			newCurrentBias[0] = false;
		}

		int relation2 = getRelativePosition(d, null, hd, newCurrentBias[0] && newMark > 0 ? newMark - 1 : newMark);

		// The first move into a table state without a saved start mark records the current mark.
		if (relation2 != INTEXT && !ch) {
			host.getFTState().setStartMark(itfa.getMark());
			host.getFTState().setStartMarkValid(true);
		}

		// A changed relation goes to stateChange, except a key code 22 move that lands inside a
		// current forward selection.
		if (relation != relation2
				&& (ranges == null || ranges[1] <= ranges[0] || keyCode != 22 || !isInRange(ranges, newMark))) {
			stateChange(host, itfa, newCurrentBias, ranges, d, hd, newMark, relation, relation2, keyCode);
		} else if (relation == TWO_CELL) {
			// Key code 21 within one cell snaps the new dot to the cell start, or to the cell end
			// when itfold is off and the child view's direction is not 0; a dot at 0 loses its
			// bias.
			if (keyCode == 21) {
				if (TableUtils.isSameTableCell(newMark, itfa.getDot(), d)) {
					TableModel o = TableUtils.getTableContaining(newMark, d);
					ElementContainer cell = o.getCell(newMark, d);
					if (itfold) {
						newMark = cell.getStartOffset();
						newCurrentBias[0] = itfa.getBias();
					} else if (TableUtils2.findTableView(o, host).getChildView(newMark, newCurrentBias[0])
							.getDirection() == 0) {
						newMark = cell.getStartOffset();
						newCurrentBias[0] = itfa.getBias();
					} else {
						newMark = cell.getEndOffset();
						newCurrentBias[0] = itfa.getBias();
					}
					if (newMark == 0) {
						newCurrentBias[0] = false;
					}
				}
			} else if (keyCode == 22) {
				if (TableUtils.isSameTableCell(c, newMark, d)) {
					TableModel o = TableUtils.getTableContaining(c, d);
					ElementContainer cell = o.getCell(c, d);
					if (itfold) {
						newMark = cell.getEndOffset();
						newCurrentBias[0] = itfa.getBias();
					} else if (TableUtils2.findTableView(o, host).getChildView(newMark, newCurrentBias[0])
							.getDirection() == 0) {
						newMark = cell.getEndOffset();
						newCurrentBias[0] = itfa.getBias();
					} else {
						newMark = cell.getStartOffset();
						newCurrentBias[0] = itfa.getBias();
					}
				} else if (newMark < ranges[1]) {
					newMark = (newCurrentBias[0] ? ranges[ranges.length - 1] : ranges[ranges.length - 1]) + 1;
				}
			} else if (keyCode == 123 && c == newMark) {
				newCurrentBias[0] = false;
			} else if (keyCode == 19 && host.getFTState().getSelectionType() == 2) {
				long t = c - 1;
				TableModel tm = TableUtils.getTableContaining(t, d);
				if (tm != null) {
					RowElement row = tm.getRow(tm.getRow(t, d).getIndex() - 1);
					if (row != null) {
						newMark = row.getEndOffset() - 1;
					}
				}
			}

			// The relation is tested again after these adjustments; for key code 22 a change
			// counts only when neither relation is 0, otherwise checkTheDot refines the dot and
			// the table manager draws the selection.
			int relation4 = getRelativePosition(d, null, hd, newCurrentBias[0] ? newMark - 1 : newMark);
			if (relation != relation4 && (keyCode != 22 || keyCode == 22 && relation != 0 && relation4 != 0)) {
				stateChange(host, itfa, newCurrentBias, ranges, d, hd, newMark, relation, relation4, keyCode);
			} else {
				selectHighlight(hd, checkTheDot(host.getDocument(), c, newMark, hd, keyCode), newCurrentBias[0], host,
						keyCode, true);
				newCurrentBias[0] = itfa.getBias();
			}
		} else if (relation == S1IN_S2OUT) {
			if (c == newMark && keyCode == 123) {
				newCurrentBias[0] = false;
			}
			changeState_S1InS2Out(host, d, itfa, hd, newMark, newCurrentBias, keyCode);
		} else if (relation == S1OUT_S2IN) {
			long jMark;
			boolean jBias;
			if (keyCode != 21 && keyCode != 19) {
				TableView ftview = (TableView) TableUtils2.getTablePartView(host,
						newCurrentBias[0] && newMark > 0 ? newMark - 1 : newMark);
				if (ftview == null) {
					return;
				}
				// The child view is looked up with the current bias and, failing that, with the
				// opposite bias.
				LayoutView cview = ftview.getChildView(newMark, newCurrentBias[0]);
				if (cview == null) {
					cview = ftview.getChildView(newMark, !newCurrentBias[0]);
				}
				if (keyCode == 22 && hd > newMark && cview.getNextView() != null) {
					if (!newCurrentBias[0]) {
						newCurrentBias[0] = false;
						itfa.moveDot(newMark, newCurrentBias[0]);
						return;
					}
					jMark = cview.getNextView().getStartOffset(d);
					jBias = newCurrentBias[0];
				} else if (keyCode == 20 && hd > newMark && cview.getNextView() != null) {
					if (!newCurrentBias[0]) {
						newCurrentBias[0] = false;
						itfa.setSelectionArray(new long[] { newMark, itfa.getMark() }, 4, false, newCurrentBias[0]);
						return;
					}
					jMark = cview.getNextView().getStartOffset(d);
					jBias = newCurrentBias[0];
				} else if (hd <= newMark) {
					jMark = cview.getEndOffset(d);
					newCurrentBias[0] = true;
					jBias = newCurrentBias[0];
				} else if (keyCode != 22 && keyCode != 20) {
					if (!newCurrentBias[0]) {
						newCurrentBias[0] = false;
						itfa.moveDot(newMark, newCurrentBias[0]);
						return;
					}
					jMark = cview.getStartOffset(d);
					newCurrentBias[0] = false;
					jBias = newCurrentBias[0];
				} else {
					if (!newCurrentBias[0]) {
						newCurrentBias[0] = false;
						itfa.moveDot(newMark, newCurrentBias[0]);
						return;
					}
					jMark = cview.getEndOffset(d);
					newCurrentBias[0] = false;
					jBias = newCurrentBias[0];
				}
			} else {
				LayoutView cview = ((TableView) TableUtils2.getTableNode(host,
						newCurrentBias[0] ? newMark - 1 : newMark)).getChildView(newMark, newCurrentBias[0]);
				// Key code 21 moving forward into a view with a predecessor takes the
				// predecessor's end; otherwise the view start is used, going through stateChange
				// when that start changes the relation.
				if (keyCode == 21 && hd < newMark && cview.getPreView() != null) {
					jMark = cview.getPreView().getEndOffset(d);
					newCurrentBias[0] = true;
					jBias = newCurrentBias[0];
				} else {
					if (hd >= newMark || keyCode != 19) {
						long start = cview.getStartOffset(d);
						newCurrentBias[0] = true;
						int relation3 = getRelativePosition(d, null, hd, start);
						if (relation3 != relation) {
							stateChange(host, itfa, newCurrentBias, ranges, d, hd, start, relation, relation3, keyCode);
							return;
						}
						boolean oldBias = itfa.getBias();
						itfa.moveDot(start, newCurrentBias[0]);
						itfa.setBias(oldBias);
						return;
					}
					jMark = cview.getEndOffset(d);
					newCurrentBias[0] = true;
					jBias = newCurrentBias[0];
				}
			}
			itfa.moveDot(jMark, jBias);
		} else if (relation == INTEXT) {
			TableModel tab = TableUtils.getTableContaining(hd, d);
			if (tab != null && !host.getFTState().isStartMarkValid() && tab.getCell(hd, d).getEndOffset() == newMark) {
				host.getFTState().setStartMarkValid(true);
				host.getFTState().setStartMark(itfa.getMark());
			}
			// For a single-cell selection, type 8, the mark is reset to the anchor while the
			// editor is told it is adjusting.
			if (host.getFTState() != null && host.getFTState().getSelectionType() == 8) {
				itfa.setAdjusting(true);
				itfa.setMark(hd); // choice: setMarkOnly read as setMark, which moves the mark and leaves the dot
				itfa.setAdjusting(false);
			}
			long mark = itfa.getMark();
			if (newMark < mark) {
				Paragraph pa = d.getParagraph(mark);
				long pstart = pa.getStartOffset(d);
				if (pstart == mark) {
					pa = d.getParagraph(mark - 1);
					pstart = pa.getStartOffset(d);
				}
				// Extending backwards from the last character of a paragraph to its start or
				// beyond moves the mark one further so the paragraph end is included, unless that
				// is the cell end or the step is over a backspace character.
				if (mark == pa.getEndOffset(d) - 1 && newMark <= pstart) {
					long next = mark + 1;
					boolean backspace = newMark + 1 == mark && d.getChar(newMark) == '\b';
					if (!isCellEndPos(host, mark, next) && !backspace) {
						itfa.setMarkUnadjusted(next); // choice: extendMark read as putting the mark at next unadjusted, so it may pass the paragraph end
					}
				}
			}
			itfa.moveDot(newMark, newCurrentBias[0]);
			// 相邻位置的段落在浮动表格中时需要重新绘制
			if (Math.abs(newMark - hd) == 1) {
				Paragraph pa1 = d.getParagraph(hd);
				if (pa1 != null && d.getAttributeStyleManager().getParaWorkTable(pa1.getAttributes())
						!= Integer.MIN_VALUE) {
					host.repaint(host.getVisibleRect());
				}
			}
			// Key code 123 that did not move the dot still runs stateChange with bias cleared.
			if (keyCode == 123 && c == newMark) {
				int relation2l = getRelativePosition(d, null, hd, newMark);
				newCurrentBias[0] = false;
				stateChange(host, itfa, newCurrentBias, ranges, d, hd, newMark, relation, relation2l, keyCode);
			}
		} else if (relation == TWO_TABLE) {
			long jMark;
			boolean jBias;
			if (keyCode != 21 && keyCode != 19) {
				boolean lineEnd = keyCode == 123;
				if (lineEnd) {
					newCurrentBias[0] = false;
				}
				TableView ftview = (TableView) TableUtils2.getTableNode(host,
						newCurrentBias[0] ? newMark - 1 : newMark);
				LayoutView cview = null;
				// Key code 123 looks up no child view when there is no table view, and then the
				// line end is used instead.
				if (!lineEnd || ftview != null) {
					cview = ftview.getChildView(newMark, newCurrentBias[0]);
				}
				if (keyCode == 22 && hd > newMark && cview.getNextView() != null) {
					jMark = cview.getNextView().getStartOffset(d);
					newCurrentBias[0] = false;
					jBias = newCurrentBias[0];
				} else {
					// Moving forward ends at the view's end, or for key code 123 at the line end
					// with the dot first reset to the first pair's start.
					if (hd <= newMark) {
						long end = cview == null ? getLineEndOffset(host, newMark, newCurrentBias[0])
								: cview.getEndOffset(d);
						if (!lineEnd) {
							newCurrentBias[0] = true;
						} else {
							itfa.setDot(ranges[0]);
						}
						itfa.moveDot(end, newCurrentBias[0]);
						return;
					}
					jMark = cview.getStartOffset(d);
					newCurrentBias[0] = false;
					jBias = newCurrentBias[0];
				}
			} else {
				LayoutView cview = ((TableView) TableUtils2.getTableNode(host,
						newCurrentBias[0] ? newMark - 1 : newMark)).getChildView(newMark, newCurrentBias[0]);
				if (keyCode == 21 && hd < newMark && cview.getPreView() != null) {
					jMark = cview.getPreView().getEndOffset(d);
					newCurrentBias[0] = true;
					jBias = newCurrentBias[0];
				} else {
					if (hd >= newMark || keyCode != 19) {
						long start = cview.getStartOffset(d);
						// Bias is true unless every bit of start below the top four is zero.
						newCurrentBias[0] = (0xfffffffffffffffL & start) != 0L;
						int relation3 = getRelativePosition(d, null, hd, start);
						if (relation3 != relation) {
							stateChange(host, itfa, newCurrentBias, ranges, d, hd, start, relation, relation3, keyCode);
							return;
						}
						itfa.moveDot(start, newCurrentBias[0]);
						return;
					}
					if (newCurrentBias[0]) {
						jMark = cview.getEndOffset(d);
						newCurrentBias[0] = true;
					} else {
						jMark = cview.getStartOffset(d);
						newCurrentBias[0] = false;
					}
					jBias = newCurrentBias[0];
				}
			}
			itfa.moveDot(jMark, jBias);
		}
	}

	/**
	 * Turns on the calculation status and queues a region update with the arguments shown.
	 */
	public static void startFTCalculate() {
		MainApp.getInstance().getMainControl().ftCalculateStatus = true;
		TableRepaint.updateRegion(0.0F, 0.0F, 0.0F, 0.0F, -1, 1, 1.0F);
	}

	/**
	 * Dispatch on the relation before the move and the relation after it; combinations not listed
	 * leave the selection as it is.
	 */
	private static void stateChange(STWord host, EditorControl itfa, boolean[] newCurrentBias, long[] ranges,
			Document2 d, long hd, long newMark, int relation, int relation2, int keyCode) {
		// Leaving plain text saves the mark, dot and bias so changeState_INTEXT can restore them
		// when the selection returns.
		if (relation == INTEXT) {
			TableCellEditor tms = host.getFTState();
			if (tms != null) {
				tms.setSavedMark(hd);
				tms.setSavedDot(itfa.getDot(), itfa.getBias());
			}

			if (relation2 == TWO_CELL) {
				selectHighlight(hd, newMark, newCurrentBias[0], host, keyCode, true);
				newCurrentBias[0] = itfa.getBias();
			} else if (relation2 == S1IN_S2OUT) {
				changeState_S1InS2Out(host, d, itfa, hd, newMark, newCurrentBias, keyCode);
			} else if (relation2 == S1OUT_S2IN) {
				changeState_S1OutS2In(d, itfa, hd, newMark, newCurrentBias);
			}
		} else if (relation == TWO_CELL) {
			if (relation2 == INTEXT) {
				changeState_INTEXT(host, d, itfa, hd, newMark, ranges, newCurrentBias);
			} else if (relation2 == S1IN_S2OUT) {
				changeState_S1InS2Out(host, d, itfa, hd, newMark, newCurrentBias, keyCode);
			} else if (relation2 == S1OUT_S2IN) {
				changeState_S1OutS2In(d, itfa, hd, newMark, newCurrentBias);
			} else if (relation2 == TWO_TABLE) {
				changeState_TWOTABLE(d, itfa, hd, newMark, newCurrentBias);
			}
		} else if (relation == S1IN_S2OUT) {
			if (relation2 == INTEXT) {
				changeState_INTEXT(host, d, itfa, hd, newMark, ranges, newCurrentBias);
			} else if (relation2 == TWO_CELL) {
				selectHighlight(hd, newMark, newCurrentBias[0], host, true);
				newCurrentBias[0] = itfa.getBias();
			} else if (relation2 == TWO_TABLE) {
				changeState_TWOTABLE(d, itfa, hd, newMark, newCurrentBias);
			}
		} else if (relation == S1OUT_S2IN) {
			if (relation2 == INTEXT) {
				changeState_INTEXT(host, d, itfa, hd, newMark, ranges, newCurrentBias);
			} else if (relation2 == TWO_CELL) {
				selectHighlight(hd, newMark, newCurrentBias[0], host, true);
				newCurrentBias[0] = itfa.getBias();
			} else if (relation2 == TWO_TABLE) {
				changeState_TWOTABLE(d, itfa, hd, newMark, newCurrentBias);
			}
		} else if (relation == TWO_TABLE) {
			if (relation2 == S1IN_S2OUT) {
				changeState_S1InS2Out(host, d, itfa, hd, newMark, newCurrentBias, keyCode);
			} else if (relation2 == INTEXT) {
				changeState_INTEXT(host, d, itfa, hd, newMark, ranges, newCurrentBias);
			} else if (relation2 == TWO_CELL) {
				selectHighlight(hd, newMark, newCurrentBias[0], host, true);
				newCurrentBias[0] = itfa.getBias();
			}
		}
	}

	/**
	 * Maps selection mouse codes to selection codes: 24 to column (3), 25 to row (2), 26 to cell
	 * (6), and 27, 28 and 65 to table (4); others to -1.
	 */
	public static int tranFTSelection(int func) {
		switch (func) {
		case 24:
			return 3;
		case 25:
			return 2;
		case 26:
			return 6;
		case 27:
		case 28:
		case 65:
			return 4;
		default:
			return -1;
		}
	}

	/*
	 * 将跨行的选择范围拆分为每行的范围
	 */
	public static long[] transformRange(long start, long end, TableModel start1) {
		// When the range goes past its first row, every row from the start's row to the row of end
		// minus one becomes one full-row pair, the first one included; example: start in row 2 and
		// end in row 4 gives three pairs. A range within one row is returned as given.
		RowElement row = start1.getRow(start, start1.getDocument());
		if (row.getEndOffset() < end) {
			int i = row.getIndex();
			int i2 = start1.getRow(end - 1, start1.getDocument()).getIndex() - i + 1;
			long[] rs = new long[i2 * 2];
			rs[0] = row.getStartOffset();
			rs[1] = row.getEndOffset();
			++i;
			int j = 1;
			while (j < i2) {
				rs[j * 2] = start1.getRow(i).getStartOffset();
				rs[j * 2 + 1] = start1.getRow(i).getEndOffset();
				++j;
				++i;
			}
			return rs;
		}
		return new long[] { start, end };
	}
}
