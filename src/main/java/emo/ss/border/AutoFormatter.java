/*
 * Applies one of a set of numbered preset table looks to the first selected cell range, on every
 * sheet that buildEdits receives, as a single undoable step. applyFormatOptions reads the
 * selection, refuses a single cell, packs its switches into a ViewOptions and passes it to
 * applyFormatToSelection, which calls applyFormatByType and then registers this object through
 * setECtrlY so that action can replay it. applyFormatByType copies the ViewOptions switches into
 * the instance fields and switches on the style number. Each case cuts the range into header row,
 * body rows, last row and edge columns, and formats each piece through applyFormatFlags, either
 * directly or through four shared layout helpers. applyFormatFlags fills in a TextStyle and
 * buildEdits turns it into one edit per sheet, all collected in editBlock, which is closed,
 * recorded for undo and followed by the mustSave mark.
 */
package emo.ss.border;

import com.android.a.a.g;

import emo.book.model.Attributable;
import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.commonkit.ConstantPool;
import emo.commonkit.EditUndoHelper;
import app.doors.CellRange;
import app.doors.DocumentRegistry;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.main.MainApp;
import emo.resource.format.FormatStrings;
import emo.ss.model.format.ViewOptions;
import emo.ss.model.paste.AutoShapeDefaults;
import emo.style.TextStyle;
import emo.system.MessageDialog;

import java.util.Vector;

/**
 * 自动套用格式：把预设的表格样式应用到选中区域
 */
public class AutoFormatter implements Attributable   {

    /**
     * A new group is created at the start of each applyFormatByType run, and every
     * applyFormatFlags call appends to it. It must therefore exist before any style case runs. It
     * is closed with end() and recorded as one undo step once the switch has finished.
     */
    private CompoundEdit editBlock;// 编辑队列

    /**
     * applyFormatByType overwrites this with ViewOptions.isFrozen(). When it is true, the
     * row-height and column-width fitting edits go into the same editBlock as the formatting, so
     * they are undone together with it.
     */
    private boolean autoFitEnabled = true;

    /**
     * applyFormatOptions sets this by checking whether the start and end row and column coincide.
     * applyFormatByType reads it to put the stored selection back as the sheet's only selected
     * range.
     */
    private boolean singleCellSelected = false;// 当前只选中了一个单元格

    /**
     * Holds the range that applyFormatOptions captured, so it can be restored as the selected
     * range after formatting when singleCellSelected is set.
     */
    private CellRange selection;

    /**
     * It starts at 1. applyFormatOptions stops after building the ViewOptions and before anything
     * is applied when this is 0.
     */
    private int mode = 1;

	// 各类格式是否应用
	private boolean numberFormatEnabled = true;
	/**
	 * applyFormatByType takes this from isShowFormula(). Most calls pass it in the border position
	 * of applyFormatFlags, so it decides whether the style, width and color of the four sides are
	 * written.
	 */
	private boolean alignmentEnabled = true;
	/**
	 * Taken from isShowZero(). Most calls pass it as the fill switch, so it decides whether
	 * setSharedAttr is called with the fill value.
	 */
	private boolean fillEnabled = true;
	/**
	 * Taken from isShowHeader(). Most calls pass it three times, as the font-color, underline and
	 * font-style switches of applyFormatFlags.
	 */
	private boolean borderEnabled = true;
	/**
	 * Taken from isShowTitle(). Most calls pass it as the alignment switch, which writes
	 * attr.type, the value that buildEdits swaps on right-to-left sheets.
	 */
	private boolean borderStyle = true;

	/**
	 * Builds one range edit per non-null sheet for the block row0..row1 by col0..col1, with
	 * inclusive ends, and groups the edits in a CompoundEdit that is closed before it is returned.
	 * It returns null when attr or sheets is null, and an empty closed group when every entry of
	 * sheets is null. flags is handed to setRangeAttribute unchanged.
	 */
	private Edit buildEdits(Workbook book, SheetView[] sheets, int row0, int col0, int row1,
			int col1, TextStyle attr, int flags) {
		if ( attr != null && sheets != null){
			CompoundEdit clist = new CompoundEdit();
			TextStyle sheetAttr = attr;

			// Null entries are skipped, so an array with gaps produces fewer edits, not an
			// exception.
			for ( int i = 0; i < sheets.length; i++){
				if ( sheets[i] != null ){
					// 从右到左的表格，左右对齐互换
					if ( sheets[i].isRightToLeft() ){
						// The alignment swap below writes to the object returned by clone(), not
						// through the attr reference that applyFormatFlags filled in.
						sheetAttr = (TextStyle)sheetAttr.clone();
						// Only the type values 1 and 3 are exchanged; 0, 2 and any other value
						// pass through unchanged. For example, alignment 3, which several style
						// cases send, is stored as 1 for a right-to-left sheet.
						if (sheetAttr.type == 1)
							sheetAttr.type = 3;
						else if (sheetAttr.type == 3)
							sheetAttr.type = 1;
					}
					clist.addEdit(sheets[i].setRangeAttribute(row0, col0, row1, col1, sheetAttr, flags)); // choice: the first-commit twin WorkBook.changeRangeAttribute applies a TextStyle to each sheet's block with sv[i].setRangeAttribute(startRow, startCol, endRow, endCol, mask, flag)
				}
			}
			// The group is closed here, so each applyFormatFlags call adds one finished unit to
			// editBlock.
			clist.end();
			return clist;
		}
		return null;
	}

	/**
	 * 按各标志设置属性，并把对应区域的编辑加入编辑队列
	 * 框线参数依次为上、右、下、左，每条为线型、宽度、颜色
	 */
	private void applyFormatFlags(Workbook book, SheetView[] sheets, int row, int col,
			int rows, int cols, boolean fill, g fillColor, boolean font, g fontColor,
			boolean underlineFlag, int underline, boolean align, int alignment,
			boolean numberFormatFlag, int formatIndex, String format, boolean border,
			int topStyle, float topWidth, g topColor, int rightStyle, float rightWidth,
			g rightColor, int bottomStyle, float bottomWidth, g bottomColor,
			int leftStyle, float leftWidth, g leftColor, boolean fontStyleFlag,
			int fontStyle, TextStyle attr, boolean setTop) {
		// Only these six switches are tested; fontStyleFlag is not among them. When all six are
		// false the method returns before touching attr or adding an edit, even if fontStyleFlag
		// is true. With the arguments most callers pass, this happens when fillEnabled,
		// borderEnabled, borderStyle, numberFormatEnabled and alignmentEnabled are all false.
		if (!fill && !font && !underlineFlag && !align && !numberFormatFlag && !border) {
			return;
		}
		// Each block below sets a has-flag together with its value, and nothing in this method
		// clears a field. So when the same TextStyle is passed in again, any field this call does
		// not write keeps what the previous call left in it.
		if (fill) {
			// The fill value goes through setSharedAttr together with the workbook, not into a
			// plain field. Many style cases pass null here, and it is handed on as given.
			attr.setSharedAttr(book, fillColor);
		}
		if (font) {
			attr.hasColor = true;
			attr.color = fontColor;
			attr.refreshFonts();
		}
		if (underlineFlag) {
			attr.hasUnderline = true;
			attr.underline = underline;
		}
		// The alignment value lands in attr.type, the field that buildEdits later checks for
		// right-to-left sheets.
		if (align) {
			attr.hasType = true;
			attr.type = alignment;
		}
		// The index and the pattern text are stored together. In most calls 0 is paired with
		// "General" and 3 with an explicit pattern string.
		if (numberFormatFlag) {
			attr.hasFrame = true;
			attr.frameType = formatIndex; // the format's type code (0 general), as NumberFormatHelper sets frameType
			attr.frameText = format;
		}
		// The sides map as follows: top to flagOne, right to flagThree, bottom to flagFour and
		// left to flagTwo, each as style index, width ratio and color. All three values are
		// written even when the style is -1 or the color is null, so such a side is still marked
		// present with those values.
		if (border) {
			// With setTop false, flagOne is left alone. Cases 1 to 9 pass false for some of their
			// body blocks, so the top edge of those blocks is not written into attr.
			if (setTop) {
				attr.hasFlagOne = true;
				attr.flagOneIndex = topStyle;
				attr.flagOneRatio = topWidth;
				attr.flagOneColor = topColor;
			}
			attr.hasFlagThree = true;
			attr.flagThreeIndex = rightStyle;
			attr.flagThreeRatio = rightWidth;
			attr.flagThreeColor = rightColor;
			attr.hasFlagFour = true;
			attr.flagFourIndex = bottomStyle;
			attr.flagFourRatio = bottomWidth;
			attr.flagFourColor = bottomColor;
			attr.hasFlagTwo = true;
			attr.flagTwoIndex = leftStyle;
			attr.flagTwoRatio = leftWidth;
			attr.flagTwoColor = leftColor;
		}
		// Most cases pass font style 0. Case 8 passes 2 for its header data columns and for the
		// row above the last, and 3 for the last row's data columns.
		if (fontStyleFlag) {
			attr.hasFontStyle = true;
			attr.fontStyle = fontStyle;
		}
		// The end of the range is inclusive: end row = row + rows - 1 and end column = col + cols
		// - 1. For example, row 4 with rows 3 covers rows 4 to 6. Counts below 1 add no edit, but
		// attr has already been changed above. Callers produce such counts when they pass colCount
		// - 2 or rowCount - 2 for a selection only two cells wide or tall. The same mask value is
		// used for every range.
		if (rows >= 1 && cols >= 1) {
			editBlock.addEdit(buildEdits(book, sheets, row, col, rows + row - 1, cols + col - 1, attr, 4195589));
			return;
		}
	}

	/**
	 * 应用带标题行和隔行填充的表格样式，标题行和末行有color1的上下框线
	 */
	private void applyStyleSet(Workbook book, SheetView[] sheets, int row0, int col0,
			int row1, int col1, int rowCount, int colCount, TextStyle attr,
			g color1, g color2, g color3,
			g color4, g color5, g color6) {

		// 第1行：背景色color2，字色color3，上下框线为color1的1.5磅线
		applyFormatFlags(book, sheets, row0, col0, 1, 1, fillEnabled, color2, borderEnabled, color3,
				borderEnabled, 0, borderStyle, 0, numberFormatEnabled, 0, "General", alignmentEnabled,
				0, 1.5F, color1, -1, 1.5F, null, 0, 1.5F, color1, -1, 1.5F, null,
				borderEnabled, 0, attr, true);
		// The header row is split into the first cell, the last cell and the cells between. The
		// last cell is handled only from two columns, because with one column col1 equals col0.
		// The middle run of colCount - 2 cells is handled only from three columns. Each later
		// piece gets a new TextStyle, so fields written for one piece do not carry into the next.
		// The first piece uses the object passed in by applyFormatByType.
		if (colCount >= 2) {
			attr = new TextStyle();
			applyFormatFlags(book, sheets, row0, col1, 1, 1, fillEnabled, color2, borderEnabled, color3,
					borderEnabled, 0, borderStyle, 0, numberFormatEnabled, 0, "General", alignmentEnabled,
					0, 1.5F, color1, -1, 1.5F, null, 0, 1.5F, color1, -1, 1.5F, null,
					borderEnabled, 0, attr, true);
		}
		// For colCount 5, the middle run starts at col0 + 1 and covers 3 cells, ending at col1 -
		// 1.
		if (colCount >= 3) {
			attr = new TextStyle();
			applyFormatFlags(book, sheets, row0, col0 + 1, 1, colCount - 2, fillEnabled, color2,
					borderEnabled, color3, borderEnabled, 0, borderStyle, 0, numberFormatEnabled, 0,
					"General", alignmentEnabled, 0, 1.5F, color1, -1, 1.5F, null, 0, 1.5F, color1,
					-1, 1.5F, null, borderEnabled, 0, attr, true);
		}
		// Rows after the header are formatted only when the selection has at least two rows. With
		// a single row, row1 equals row0 and the header calls have already covered it.
		if (rowCount >= 2) {
			// 最后1行：只有color1的下框线
			g color = (rowCount % 2 == 0 ? color4 : color5);
			attr = new TextStyle();
			applyFormatFlags(book, sheets, row1, col0, 1, 1, fillEnabled, color, borderEnabled, color6,
					borderEnabled, 0, borderStyle, 0, numberFormatEnabled, 0, "General", alignmentEnabled,
					-1, 1.5F, null, -1, 1.5F, null, 0, 1.5F, color1, -1, 1.5F, null,
					borderEnabled, 0, attr, true);
			attr = new TextStyle();
			// This run starts at col0 + 1 and spans colCount - 1 cells, so it already includes
			// col1, which the next call formats again with the same arguments. With one column the
			// count is 0 and no edit is added.
			applyFormatFlags(book, sheets, row1, col0 + 1, 1, colCount - 1, fillEnabled, color,
					borderEnabled, color6, borderEnabled, 0, borderStyle, 0, numberFormatEnabled, 0,
					"General", alignmentEnabled, -1, 1.5F, null, -1, 1.5F, null, 0, 1.5F, color1,
					-1, 1.5F, null, borderEnabled, 0, attr, true);
			attr = new TextStyle();
			applyFormatFlags(book, sheets, row1, col1, 1, 1, fillEnabled, color, borderEnabled, color6,
					borderEnabled, 0, borderStyle, 0, numberFormatEnabled, 0, "General", alignmentEnabled,
					-1, 1.5F, null, -1, 1.5F, null, 0, 1.5F, color1, -1, 1.5F, null,
					borderEnabled, 0, attr, true);
			// Body rows are i = 1 .. rowCount - 2, formatted one cell at a time. A single
			// TextStyle is shared across the whole loop. Every call writes the same set of fields,
			// so only the fill value differs from one call to the next.
			if (rowCount >= 3) {
				attr = new TextStyle();
				for (int i = 1; i <= rowCount - 2; i++) {
					for (int j = 0; j <= colCount - 1; j++) {
						// Odd i gets color4 and even i gets color5. This rule is keyed on i, while
						// the last row's rule is keyed on rowCount.
						color = ( i % 2 == 0 ? color5 : color4);
						applyFormatFlags(book, sheets, row0 + i, col0 + j, 1, 1, fillEnabled, color,
								borderEnabled, color6, borderEnabled, 0, borderStyle, 0,
								numberFormatEnabled, 0, "General", alignmentEnabled,
								-1, 1.5F, color1, -1, 1.5F, null, -1, 1.5F, color1, -1, 1.5F, null,
								borderEnabled, 0, attr, true);
					}
				}
			}
		}
	}

	/**
	 * 应用标题行四周有框线、主体外框有框线的表格样式
	 */
	private void applyHeaderStyle(Workbook book, SheetView[] sheets, int row0, int col0,
			int row1, int col1, int rowCount, int colCount, TextStyle attr,
			g color1, g color2, g color3,
			g color4, g color5, g color6) {

		// All four sides of every header piece are written with style 0, width 1.5 and color1. The
		// header fill is color2 and the font value is color3, the same roles they have in the
		// other helpers.
		applyFormatFlags(book, sheets, row0, col0, 1, 1, fillEnabled, color2, borderEnabled, color3,
				borderEnabled, 0, borderStyle, 0, numberFormatEnabled, 0, "General", alignmentEnabled,
				0, 1.5F, color1, 0, 1.5F, color1, 0, 1.5F, color1, 0, 1.5F, color1,
				borderEnabled, 0, attr, true);

		// The header follows the same first / last / middle split as applyStyleSet. The middle run
		// exists only from three columns, and the last cell only from two.
		if (colCount >= 2) {
			attr = new TextStyle();
			applyFormatFlags(book, sheets, row0, col1, 1, 1, fillEnabled, color2, borderEnabled, color3,
					borderEnabled, 0, borderStyle, 0, numberFormatEnabled, 0, "General", alignmentEnabled,
					0, 1.5F, color1, 0, 1.5F, color1, 0, 1.5F, color1, 0, 1.5F, color1,
					borderEnabled, 0, attr, true);
		}

		if (colCount >= 3) {
			attr = new TextStyle();
			applyFormatFlags(book, sheets, row0, col0 + 1, 1, colCount - 2, fillEnabled, color2,
					borderEnabled, color3, borderEnabled, 0, borderStyle, 0, numberFormatEnabled, 0,
					"General", alignmentEnabled, 0, 1.5F, color1, 0, 1.5F, color1, 0, 1.5F, color1,
					0, 1.5F, color1, borderEnabled, 0, attr, true);
		}
		// In the last row, top and bottom are always written, as are the outer left side of col0
		// and the outer right side of col1. Inner vertical sides get -1 and null, unless there is
		// only one column; then the single cell gets style 0 on all four sides.
		if (rowCount >= 2) {

			g color = (rowCount % 2 == 0 ? color4 : color5);

			attr = new TextStyle();
			applyFormatFlags(book, sheets, row1, col0, 1, 1, fillEnabled, color, borderEnabled, color6,
					borderEnabled, 0, borderStyle, 0, numberFormatEnabled, 0, "General", alignmentEnabled,
					0, 1.5F, color1, (colCount == 1 ? 0 : -1), 1.5F, (colCount == 1 ? color1 : null),
					0, 1.5F, color1, 0, 1.5F, color1, borderEnabled, 0, attr, true);

			attr = new TextStyle();
			// This covers col0 + 1 through col1. The col1 call after it then writes col1 again
			// with its right side set. For a single column, colCount - 1 is 0 and this call adds
			// nothing.
			applyFormatFlags(book, sheets, row1, col0 + 1, 1, colCount - 1, fillEnabled, color,
					borderEnabled, color6, borderEnabled, 0, borderStyle, 0, numberFormatEnabled, 0,
					"General", alignmentEnabled, 0, 1.5F, color1, (colCount == 1 ? 0 : -1), 1.5F,
					(colCount == 1 ? color1 : null), 0, 1.5F, color1, (colCount == 1 ? 0 : -1), 1.5F,
					(colCount == 1 ? color1 : null), borderEnabled, 0, attr, true);

			attr = new TextStyle();
			applyFormatFlags(book, sheets, row1, col1, 1, 1, fillEnabled, color, borderEnabled, color6,
					borderEnabled, 0, borderStyle, 0, numberFormatEnabled, 0, "General", alignmentEnabled,
					0, 1.5F, color1, 0, 1.5F, color1, 0, 1.5F, color1, (colCount == 1 ? 0 : -1), 1.5F,
					(colCount == 1 ? color1 : null), borderEnabled, 0, attr, true);

			// In the body, top and bottom are written on every cell. The left side gets style 0
			// only in the first column and the right side only in the last; all other vertical
			// sides get -1 and null.
			if (rowCount >= 3) {
				attr = new TextStyle();
				for (int i = 1; i <= rowCount - 2; i++) {
					for (int j = 0; j <= colCount - 1; j++) {
						color = (i % 2 == 0 ? color5 : color4);
						// 只有首列有左框线、末列有右框线
						boolean right = colCount == 1 || j == colCount - 1;
						boolean left = colCount == 1 || j == 0;
						applyFormatFlags(book, sheets, row0 + i, col0 + j, 1, 1, fillEnabled, color,
								borderEnabled, color6, borderEnabled, 0, borderStyle, 0,
								numberFormatEnabled, 0, "General", alignmentEnabled,
								0, 1.5F, color1, right ? 0 : -1, 1.5F, right ? color1 : null,
								0, 1.5F, color1, left ? 0 : -1, 1.5F, left ? color1 : null,
								borderEnabled, 0, attr, true);
					}
				}
			}
		}
	}

	/**
	 * 应用所有单元格四周都有框线的表格样式
	 */
	private void applyTotalStyle(Workbook book, SheetView[] sheets, int row0, int col0,
			int row1, int col1, int rowCount, int colCount, TextStyle attr,
			g color1, g color2, g color3,
			g color4, g color5, g color6) {

		// Every side of every piece here is written with style 0, width 1.5 and color1. Unlike
		// applyHeaderStyle, no inner vertical side is set to -1, so header, last row and body all
		// carry the full grid of side values.
		applyFormatFlags(book, sheets, row0, col0, 1, 1, fillEnabled, color2, borderEnabled, color3,
				borderEnabled, 0, borderStyle, 0, numberFormatEnabled, 0, "General", alignmentEnabled,
				0, 1.5F, color1, 0, 1.5F, color1, 0, 1.5F, color1, 0, 1.5F, color1,
				borderEnabled, 0, attr, true);

		if (colCount >= 2) {
			attr = new TextStyle();
			applyFormatFlags(book, sheets, row0, col1, 1, 1, fillEnabled, color2, borderEnabled, color3,
					borderEnabled, 0, borderStyle, 0, numberFormatEnabled, 0, "General", alignmentEnabled,
					0, 1.5F, color1, 0, 1.5F, color1, 0, 1.5F, color1, 0, 1.5F, color1,
					borderEnabled, 0, attr, true);
		}

		if (colCount >= 3) {
			attr = new TextStyle();
			applyFormatFlags(book, sheets, row0, col0 + 1, 1, colCount - 2, fillEnabled, color2,
					borderEnabled, color3, borderEnabled, 0, borderStyle, 0, numberFormatEnabled, 0,
					"General", alignmentEnabled, 0, 1.5F, color1, 0, 1.5F, color1, 0, 1.5F, color1,
					0, 1.5F, color1, borderEnabled, 0, attr, true);
		}
		// The last row uses the same parity rule as the other helpers: color4 when rowCount is
		// even and color5 when it is odd, continuing the body stripes.
		if (rowCount >= 2) {

			g color = (rowCount % 2 == 0 ? color4 : color5);

			attr = new TextStyle();
			applyFormatFlags(book, sheets, row1, col0, 1, 1, fillEnabled, color, borderEnabled, color6,
					borderEnabled, 0, borderStyle, 0, numberFormatEnabled, 0, "General", alignmentEnabled,
					0, 1.5F, color1, 0, 1.5F, color1, 0, 1.5F, color1, 0, 1.5F, color1,
					borderEnabled, 0, attr, true);

			attr = new TextStyle();
			applyFormatFlags(book, sheets, row1, col0 + 1, 1, colCount - 1, fillEnabled, color,
					borderEnabled, color6, borderEnabled, 0, borderStyle, 0, numberFormatEnabled, 0,
					"General", alignmentEnabled, 0, 1.5F, color1, 0, 1.5F, color1, 0, 1.5F, color1,
					0, 1.5F, color1, borderEnabled, 0, attr, true);

			attr = new TextStyle();
			applyFormatFlags(book, sheets, row1, col1, 1, 1, fillEnabled, color, borderEnabled, color6,
					borderEnabled, 0, borderStyle, 0, numberFormatEnabled, 0, "General", alignmentEnabled,
					0, 1.5F, color1, 0, 1.5F, color1, 0, 1.5F, color1, 0, 1.5F, color1,
					borderEnabled, 0, attr, true);

			// All body cells share one TextStyle. Since the border arguments are identical for
			// every cell, only the stripe fill changes from call to call.
			if (rowCount >= 3) {
				attr = new TextStyle();
				for (int i = 1; i <= rowCount - 2; i++) {
					for (int j = 0; j <= colCount - 1; j++) {

						color = (i % 2 == 0 ? color5 : color4);

						applyFormatFlags(book, sheets, row0 + i, col0 + j, 1, 1, fillEnabled, color,
								borderEnabled, color6, borderEnabled, 0, borderStyle, 0,
								numberFormatEnabled, 0, "General", alignmentEnabled,
								0, 1.5F, color1, 0, 1.5F, color1, 0, 1.5F, color1, 0, 1.5F, color1,
								borderEnabled, 0, attr, true);

					}
				}
			}
		}
	}

	/**
	 * 应用外框有框线、主体奇数行中间列无竖线的表格样式
	 */
	private void applyBorderOnlyStyle(Workbook book, SheetView[] sheets, int row0, int col0,
			int row1, int col1, int rowCount, int colCount, TextStyle attr,
			g color1, g color2, g color3,
			g color4, g color5, g color6) {

		// The first header cell drops its right side (-1, width 0, null), the last header cell
		// drops its left side, and the middle cells drop both. Vertical side values are therefore
		// written only on the outer edges of the header row.
		applyFormatFlags(book, sheets, row0, col0, 1, 1, fillEnabled, color2, borderEnabled, color3,
				borderEnabled, 0, borderStyle, 0, numberFormatEnabled, 0, "General", alignmentEnabled,
				0, 1.5F, color1, -1, 0.0F, null, 0, 1.5F, color1, 0, 1.5F, color1,
				borderEnabled, 0, attr, true);

		if (colCount >= 2) {
			attr = new TextStyle();
			applyFormatFlags(book, sheets, row0, col1, 1, 1, fillEnabled, color2, borderEnabled, color3,
					borderEnabled, 0, borderStyle, 0, numberFormatEnabled, 0, "General", alignmentEnabled,
					0, 1.5F, color1, 0, 1.5F, color1, 0, 1.5F, color1, -1, 0.0F, null,
					borderEnabled, 0, attr, true);
		}
		if (colCount >= 3) {
			attr = new TextStyle();
			applyFormatFlags(book, sheets, row0, col0 + 1, 1, colCount - 2, fillEnabled, color2,
					borderEnabled, color3, borderEnabled, 0, borderStyle, 0, numberFormatEnabled, 0,
					"General", alignmentEnabled, 0, 1.5F, color1, -1, 0.0F, null, 0, 1.5F, color1,
					-1, 0.0F, null, borderEnabled, 0, attr, true);
		}
		// The last row mirrors applyHeaderStyle: inner vertical sides get -1 and null unless there
		// is only one column, and the fill follows the parity of rowCount.
		if (rowCount >= 2) {

			g color = (rowCount % 2 == 0 ? color4 : color5);

			attr = new TextStyle();
			applyFormatFlags(book, sheets, row1, col0, 1, 1, fillEnabled, color, borderEnabled, color6,
					borderEnabled, 0, borderStyle, 0, numberFormatEnabled, 0, "General", alignmentEnabled,
					0, 1.5F, color1, (colCount == 1 ? 0 : -1), 1.5F, (colCount == 1 ? color1 : null),
					0, 1.5F, color1, 0, 1.5F, color1, borderEnabled, 0, attr, true);

			attr = new TextStyle();
			applyFormatFlags(book, sheets, row1, col0 + 1, 1, colCount - 1, fillEnabled, color,
					borderEnabled, color6, borderEnabled, 0, borderStyle, 0, numberFormatEnabled, 0,
					"General", alignmentEnabled, 0, 1.5F, color1, (colCount == 1 ? 0 : -1), 1.5F,
					(colCount == 1 ? color1 : null), 0, 1.5F, color1, (colCount == 1 ? 0 : -1), 1.5F,
					(colCount == 1 ? color1 : null), borderEnabled, 0, attr, true);

			attr = new TextStyle();
			applyFormatFlags(book, sheets, row1, col1, 1, 1, fillEnabled, color, borderEnabled, color6,
					borderEnabled, 0, borderStyle, 0, numberFormatEnabled, 0, "General", alignmentEnabled,
					0, 1.5F, color1, 0, 1.5F, color1, 0, 1.5F, color1, (colCount == 1 ? 0 : -1), 1.5F,
					(colCount == 1 ? color1 : null), borderEnabled, 0, attr, true);

			if (rowCount >= 3) {
				attr = new TextStyle();
				// This row loop has no braces; its body is only the inner column loop that
				// follows.
				for (int i = 1; i <= rowCount - 2; i++)
					for (int j = 0; j <= colCount - 1; j++) {
						color = (i % 2 == 0 ? color5 : color4);
						boolean right = colCount == 1 || j == colCount - 1;
						boolean left = colCount == 1 || j == 0;
						// 奇数行的中间列，左右框线宽度为0
						float width = (colCount != 1 && i % 2 != 0 && !right && !left) ? 0.0F : 1.5F;
						applyFormatFlags(book, sheets, row0 + i, col0 + j, 1, 1, fillEnabled, color,
								borderEnabled, color6, borderEnabled, 0, borderStyle, 0,
								numberFormatEnabled, 0, "General", alignmentEnabled,
								0, 1.5F, color1, right ? 0 : -1, width, right ? color1 : null,
								0, 1.5F, color1, left ? 0 : -1, width, left ? color1 : null,
								borderEnabled, 0, attr, true);
					}
			}
		}
	}
	/**
	 * 应用格式化选项
	 * @param s			样式编号
	 * @param b1		未使用
	 */
	public void applyFormatOptions(int s,  boolean b1,
			boolean b2, boolean b3, boolean b4, boolean b5, boolean b6) {

		// Precondition: the active workbook's selection vector holds at least one entry, and that
		// entry is a CellRange. Neither get(0) nor the cast is guarded.
		CellRange range = (CellRange) DocumentRegistry.getInstance().getActiveWorkbook().getSelectVector().get(0);
		int row0 = range.getStartRow();
		int row1 = range.getEndRow();
		int col0 = range.getStartColumn();
		int col1 = range.getEndColumn();
		// A range whose start and end row and column are equal counts as a single cell. One row by
		// several columns does not.
		singleCellSelected = (row0 == row1 && col0 == col1);
		selection = range;
		// For a single cell, the message with key "w11277" is shown on the UI thread, and nothing
		// is formatted or recorded.
		if (singleCellSelected) {
            MessageDialog.showOnUiThread("w11277");
			return;
		}
		// The switches are packed into a ViewOptions so the same object can later be replayed
		// through action(). s becomes the style number that applyFormatByType reads back with
		// getScale().
		ViewOptions vo = new ViewOptions();
		vo.setScale(s);
		// showGrid is fixed to false here, and applyFormatByType reads it back as
		// numberFormatEnabled. On this path, therefore, the number-format switch of
		// applyFormatFlags is off.
		vo.setShowGrid(false);
		// applyFormatByType reads these back as follows: b2 becomes borderEnabled, b4
		// alignmentEnabled, b3 borderStyle, b5 fillEnabled and b6 autoFitEnabled.
		vo.setShowHeader(b2);
		vo.setShowFormula(b4);
		vo.setShowTitle(b3);
		vo.setShowZero(b5);
		vo.setFrozen(b6);
		// With mode 0 the method returns here, after the selection fields have been updated but
		// before anything is applied.
		if ( mode == 0)
			return;
		applyFormatToSelection(vo);
	}
	/**
	 * 根据表格格式化选项应用表格格式
	 * @param book		当前工作簿
	 * @param sheets	当前选中的表格
	 * @param vo		格式化选项
	 * @param selections	选中区域
	 */
	public void applyFormatByType(Workbook book ,SheetView[] sheets,
			ViewOptions vo,CellRange selections ) {
		// The sheet returned by getSheet() is used for selection restore, fitting and flags, while
		// the range edits go to every entry of sheets. A null ViewOptions or a missing sheet
		// returns before editBlock is replaced, and before the reset flag is touched.
		SheetView sheet = book.getSheet();
		if ( vo == null || sheet == null ) return ;

		// A new group for this run; every applyFormatFlags call below, including those made
		// through the helpers, appends to it.
		editBlock = new CompoundEdit();

		// All ends are inclusive. The layout code uses row0/row1 and col0/col1 for the edges and
		// rowCount/colCount for the run lengths, so both sets must describe the same range.
		int row0 = selections.getStartRow();
		int col0 = selections.getStartColumn();
		int row1 = selections.getEndRow();
		int col1 = selections.getEndColumn();
		int rowCount = selections.getRowCount();
		int colCount = selections.getColumnCount();

		// The style number selects the case below. Values outside 0 to 58 reach default and format
		// nothing, but the fitting, undo recording and save mark after the switch still run.
		int scale = vo.getScale();

		// The workbook's reset flag is saved and switched off for the duration of the run. The
		// finally block restores the saved value even if a style case throws.
		boolean flags = book.getResetFlag();
		book.resetFlag(false);

		try {
			// This currency text is used to build the last-row number patterns of cases 5 to 8.
			String currency = FormatStrings.currency;
			// The ViewOptions switches are copied into the fields here, replacing the defaults, so
			// every call in this run sees the same values. The field comments say which
			// applyFormatFlags switch each one drives in most calls.
			this.numberFormatEnabled = vo.isShowGrid();
			this.borderEnabled = vo.isShowHeader();
			this.alignmentEnabled = vo.isShowFormula();
			this.fillEnabled = vo.isShowZero();
			this.borderStyle = vo.isShowTitle();
			this.autoFitEnabled = vo.isFrozen();
			// The first piece of most cases uses this object. Later pieces usually create a new
			// one, except where a case deliberately passes the previous object on.
			TextStyle attr = new TextStyle();
			switch (scale) {
			// Style 0 makes one call over the whole range, writing every side as -1 with width 0
			// and null, with the "General" format. It is the only case that formats the whole
			// range in a single piece.
			case 0:
				applyFormatFlags(book, sheets, row0, col0, rowCount, colCount, fillEnabled, null,
						borderEnabled, null, borderEnabled, 0, borderStyle, 0, numberFormatEnabled, 0,
						"General", alignmentEnabled, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null,
						-1, 0.0F, null, borderEnabled, 0, attr, true);
				break;
			// Style 1: the header row's first cell and the rest of the header (colCount - 1 cells
			// from col0 + 1) get a 1.5 top and a 1.0 bottom. The last row gets a 1.0 top and a 1.5
			// bottom. Body blocks pass setTop false and write all other sides as -1.
			case 1:
				applyFormatFlags(book, sheets, row0, col0, 1, 1, fillEnabled, null, borderEnabled, null,
						borderEnabled, 0, borderStyle, 0, numberFormatEnabled, 0, "General", alignmentEnabled,
						0, 1.5F, g.j, -1, 0.0F, null, 0, 1.0F, g.j, -1, 0.0F, null,
						borderEnabled, 0, attr, true);
				if (colCount >= 2) {
					attr = new TextStyle();
					// The header data cells also pass underline 1 and alignment 2. The first
					// header cell keeps 0 for both.
					applyFormatFlags(book, sheets, row0, col0 + 1, 1, colCount - 1, fillEnabled, null,
							borderEnabled, null, borderEnabled, 1, borderStyle, 2, numberFormatEnabled, 0,
							"General", alignmentEnabled, 0, 1.5F, g.j, -1, 0.0F, null, 0, 1.0F, g.j,
							-1, 0.0F, null, borderEnabled, 0, attr, true);
				}
				if (rowCount >= 2) {
					attr = new TextStyle();
					applyFormatFlags(book, sheets, row1, col0, 1, 1, fillEnabled, null, borderEnabled, null,
							borderEnabled, 1, borderStyle, 0, numberFormatEnabled, 0, "General",
							alignmentEnabled, 0, 1.0F, g.j, -1, 0.0F, null, 0, 1.5F, g.j, -1, 0.0F, null,
							borderEnabled, 0, attr, true);
					attr = new TextStyle();
					applyFormatFlags(book, sheets, row1, col0 + 1, 1, colCount - 1, fillEnabled, null,
							borderEnabled, null, borderEnabled, 0, borderStyle, 0, numberFormatEnabled, 0,
							"General", alignmentEnabled, 0, 1.0F, null, -1, 0.0F, null, 0, 1.5F, g.j,
							-1, 0.0F, null, borderEnabled, 0, attr, true);
				}
				// The body covers row0 + 1 .. row1 - 1. It is formatted first for the first column
				// alone, then again across the full width, which includes that column. With
				// rowCount 3 this is the single row row0 + 1.
				if (rowCount >= 3) {
					attr = new TextStyle();
					applyFormatFlags(book, sheets, row0 + 1, col0, rowCount - 2, 1, fillEnabled, null,
							borderEnabled, null, borderEnabled, 0, borderStyle, 0, numberFormatEnabled, 0,
							"General", alignmentEnabled, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null,
							-1, 0.0F, null, borderEnabled, 0, attr, false);
					attr = new TextStyle();
					applyFormatFlags(book, sheets, row0 + 1, col0, rowCount - 2, colCount, fillEnabled,
							null, borderEnabled, null, borderEnabled, 0, borderStyle, 0,
							numberFormatEnabled, 0, "General", alignmentEnabled, -1, 0.0F, null,
							-1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, borderEnabled, 0, attr, false);
				}
				break;

			// Style 2 is like style 1, but the first header cell, the first cell of the last row
			// and the body's first column also get a right side with style 0 and width 1.0. The
			// first column is therefore the only one whose right side is written in every row.
			case 2:
				applyFormatFlags(book, sheets, row0, col0, 1, 1, fillEnabled, null, borderEnabled, null,
						borderEnabled, 0, borderStyle, 0, numberFormatEnabled, 0, "General", alignmentEnabled,
						0, 1.5F, g.j, 0, 1.0F, g.j, 0, 1.0F, g.j, -1, 0.0F, null,
						borderEnabled, 0, attr, true);
				if (colCount >= 2) {
					attr = new TextStyle();
					// The last header cell gets underline 1 and alignment 2. The middle cells,
					// present only from three columns, get alignment 2 without the underline.
					applyFormatFlags(book, sheets, row0, col1, 1, 1, fillEnabled, null, borderEnabled, null,
							borderEnabled, 1, borderStyle, 2, numberFormatEnabled, 0, "General",
							alignmentEnabled, 0, 1.5F, g.j, -1, 0.0F, null, 0, 1.0F, g.j, -1, 0.0F, null,
							borderEnabled, 0, attr, true);
				}
				if (colCount >= 3) {
					attr = new TextStyle();
					applyFormatFlags(book, sheets, row0, col0 + 1, 1, colCount - 2, fillEnabled, null,
							borderEnabled, null, borderEnabled, 0, borderStyle, 2, numberFormatEnabled, 0,
							"General", alignmentEnabled, 0, 1.5F, g.j, -1, 0.0F, null, 0, 1.0F, g.j,
							-1, 0.0F, null, borderEnabled, 0, attr, true);
				}
				if (rowCount >= 2) {
					attr = new TextStyle();
					applyFormatFlags(book, sheets, row1, col0, 1, 1, fillEnabled, null, borderEnabled, null,
							borderEnabled, 1, borderStyle, 0, numberFormatEnabled, 0, "General",
							alignmentEnabled, 0, 1.0F, g.j, 0, 1.0F, g.j, 0, 1.5F, g.j, -1, 0.0F, null,
							borderEnabled, 0, attr, true);
					attr = new TextStyle();
					applyFormatFlags(book, sheets, row1, col0 + 1, 1, colCount - 1, fillEnabled, null,
							borderEnabled, null, borderEnabled, 0, borderStyle, 0, numberFormatEnabled, 0,
							"General", alignmentEnabled, 0, 1.0F, null, -1, 0.0F, null, 0, 1.5F, g.j,
							-1, 0.0F, null, borderEnabled, 0, attr, true);
					// The body block writes the first column with its right side set, then columns
					// col0 + 1 .. col1 with all sides -1. Neither call writes the top side.
					if (rowCount >= 3) {
						attr = new TextStyle();
						applyFormatFlags(book, sheets, row0 + 1, col0, rowCount - 2, 1, fillEnabled, null,
								borderEnabled, null, borderEnabled, 0, borderStyle, 0, numberFormatEnabled,
								0, "General", alignmentEnabled, -1, 0.0F, null, 0, 1.0F, g.j, -1, 0.0F,
								null, -1, 0.0F, null, borderEnabled, 0, attr, false);
						attr = new TextStyle();
						applyFormatFlags(book, sheets, row0 + 1, col0 + 1, rowCount - 2, colCount - 1,
								fillEnabled, null, borderEnabled, null, borderEnabled, 0, borderStyle, 0,
								numberFormatEnabled, 0, "General", alignmentEnabled, -1, 0.0F, null,
								-1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, borderEnabled, 0, attr,
								false);
					}
				}
				break;

			// Style 3 formats the last row and the body first, and the header row last. The first
			// header cell reuses whichever object was created last: the body data object when
			// rowCount is at least 3, the last row's first-cell object when rowCount is 2, and the
			// untouched object from before the switch when rowCount is 1.
			case 3:
				if (rowCount >= 2) {
					attr = new TextStyle();
					// The last row's data cells from col0 + 1 to col1 are written first, then the
					// last row's first cell with its own fill value and underline 1.
					applyFormatFlags(book, sheets, row1, col0 + 1, 1, colCount - 1, fillEnabled, null,
							borderEnabled, null, borderEnabled, 0, borderStyle, 0, numberFormatEnabled, 0,
							"General", alignmentEnabled, 0, 1.0F, g.j, -1, 0.0F, null, 0, 1.5F, g.j,
							-1, 0.0F, null, borderEnabled, 0, attr, true);
					attr = new TextStyle();
					applyFormatFlags(book, sheets, row1, col0, 1, 1, fillEnabled,
							ConstantPool.colorFromRgb(198, 207, 156), borderEnabled, g.z, borderEnabled, 1,
							borderStyle, 0, numberFormatEnabled, 0, "General", alignmentEnabled,
							0, 1.0F, g.j, -1, 0.0F, null, 0, 1.5F, g.j, -1, 0.0F, null,
							borderEnabled, 0, attr, true);
					if (rowCount >= 3) {
						attr = new TextStyle();
						// The body's first column gets the same fill value as the last row's first
						// cell, while the body data cells pass null for fill.
						applyFormatFlags(book, sheets, row0 + 1, col0, rowCount - 2, 1, fillEnabled,
								ConstantPool.colorFromRgb(198, 207, 156), borderEnabled, g.j, borderEnabled, 1,
								borderStyle, 0, numberFormatEnabled, 0, "General", alignmentEnabled,
								-1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null,
								borderEnabled, 0, attr, false);
						attr = new TextStyle();
						applyFormatFlags(book, sheets, row0 + 1, col0 + 1, rowCount - 2, colCount - 1,
								fillEnabled, null, borderEnabled, null, borderEnabled, 0, borderStyle, 0,
								numberFormatEnabled, 0, "General", alignmentEnabled, -1, 0.0F, null,
								-1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, borderEnabled, 0, attr,
								false);
					}
				}
				// 第1行沿用上一次的属性对象
				applyFormatFlags(book, sheets, row0, col0, 1, 1, fillEnabled,
						ConstantPool.colorFromRgb(148, 134, 82), borderEnabled, g.j, borderEnabled, 0,
						borderStyle, 0, numberFormatEnabled, 0, "General", alignmentEnabled,
						0, 1.5F, g.j, -1, 0.0F, null, 0, 1.0F, g.j, -1, 0.0F, null,
						borderEnabled, 0, attr, true);
				// With colCount 2, the middle call gets colCount - 2 = 0 columns and only changes
				// attr, while the col1 call still adds its edit. The middle cells get alignment 3
				// without underline; the last cell gets alignment 2 with underline 1.
				if (colCount >= 2) {
					attr = new TextStyle();
					applyFormatFlags(book, sheets, row0, col0 + 1, 1, colCount - 2, fillEnabled,
							ConstantPool.colorFromRgb(148, 134, 82), borderEnabled, g.a, borderEnabled, 0,
							borderStyle, 3, numberFormatEnabled, 0, "General", alignmentEnabled,
							0, 1.5F, g.j, -1, 0.0F, null, 0, 1.0F, g.j, -1, 0.0F, null,
							borderEnabled, 0, attr, true);
					attr = new TextStyle();
					applyFormatFlags(book, sheets, row0, col1, 1, 1, fillEnabled,
							ConstantPool.colorFromRgb(148, 134, 82), borderEnabled, g.a, borderEnabled, 1,
							borderStyle, 2, numberFormatEnabled, 0, "General", alignmentEnabled,
							0, 1.5F, g.j, -1, 0.0F, null, 0, 1.0F, g.j, -1, 0.0F, null,
							borderEnabled, 0, attr, true);
				}
				break;

			// Style 4 picks the header variant by column count. With one column the first cell is
			// also the last, so that variant also writes a 1.5 right side. Both variants write the
			// left side as width 1.5 with a null color.
			case 4:
				if (colCount > 1) {
					applyFormatFlags(book, sheets, row0, col0, 1, 1, fillEnabled,
							ConstantPool.colorFromRgb(115, 105, 156), borderEnabled, g.a, borderEnabled, 0,
							borderStyle, 0, numberFormatEnabled, 0, "General", alignmentEnabled,
							0, 1.5F, g.j, -1, 0.0F, null, 0, 1.0F, g.j, 0, 1.5F, null,
							borderEnabled, 0, attr, true);
				} else {
					applyFormatFlags(book, sheets, row0, col0, 1, 1, fillEnabled,
							ConstantPool.colorFromRgb(115, 105, 156), borderEnabled, g.a, borderEnabled, 0,
							borderStyle, 0, numberFormatEnabled, 0, "General", alignmentEnabled,
							0, 1.5F, g.j, 0, 1.5F, g.j, 0, 1.0F, g.j, 0, 1.5F, null,
							borderEnabled, 0, attr, true);
				}
				// colCount - 2 middle cells are written, then col1 with a 1.5 right side. With two
				// columns only the col1 call adds an edit.
				if (colCount >= 2) {
					attr = new TextStyle();
					applyFormatFlags(book, sheets, row0, col0 + 1, 1, colCount - 2, fillEnabled,
							ConstantPool.colorFromRgb(115, 105, 156), borderEnabled, g.a, borderEnabled, 1,
							borderStyle, 3, numberFormatEnabled, 0, "General", alignmentEnabled,
							0, 1.5F, g.j, -1, 0.0F, null, 0, 1.0F, g.j, -1, 0.0F, null,
							borderEnabled, 0, attr, true);
					attr = new TextStyle();
					applyFormatFlags(book, sheets, row0, col1, 1, 1, fillEnabled,
							ConstantPool.colorFromRgb(115, 105, 156), borderEnabled, g.a, borderEnabled, 1,
							borderStyle, 3, numberFormatEnabled, 0, "General", alignmentEnabled,
							0, 1.5F, g.j, 0, 1.5F, g.j, 0, 1.0F, g.j, -1, 0.0F, null,
							borderEnabled, 0, attr, true);
				}
				// For rowCount 2, the body first-column call at row0 + 1 gets 0 rows and adds
				// nothing, so the last row is the only row formatted below the header. Otherwise
				// that column gets a 1.5 left side and setTop false.
				if (rowCount >= 2) {
					attr = new TextStyle();
					applyFormatFlags(book, sheets, row0 + 1, col0, rowCount - 2, 1, fillEnabled,
							ConstantPool.colorFromRgb(189, 190, 214), borderEnabled, g.j, borderEnabled, 1,
							borderStyle, 0, numberFormatEnabled, 0, "General", alignmentEnabled,
							-1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, 0, 1.5F, g.j,
							borderEnabled, 0, attr, false);
					attr = new TextStyle();
					// The last row's first cell gets style 0 on top, bottom and left, plus a right
					// side only when it is also the last column.
					if (colCount > 1) {
						applyFormatFlags(book, sheets, row1, col0, 1, 1, fillEnabled, null, borderEnabled,
								g.j, borderEnabled, 1, borderStyle, 0, numberFormatEnabled, 0, "General",
								alignmentEnabled, 0, 1.5F, g.j, -1, 0.0F, null, 0, 1.5F, g.j, 0, 1.5F, g.j,
								borderEnabled, 0, attr, true);
					} else {
						applyFormatFlags(book, sheets, row1, col0, 1, 1, fillEnabled, null, borderEnabled,
								g.j, borderEnabled, 1, borderStyle, 0, numberFormatEnabled, 0, "General",
								alignmentEnabled, 0, 1.5F, g.j, 0, 1.5F, g.j, 0, 1.5F, g.j, 0, 1.5F, g.j,
								borderEnabled, 0, attr, true);
					}
					attr = new TextStyle();
					// The last row's middle cells span colCount - 2 columns. With one column this
					// is -1 and no edit is added.
					applyFormatFlags(book, sheets, row1, col0 + 1, 1, colCount - 2, fillEnabled, null,
							borderEnabled, ConstantPool.colorFromRgb(0, 0, 128), borderEnabled, 0, borderStyle,
							0, numberFormatEnabled, 0, "General", alignmentEnabled, 0, 1.5F, g.j,
							-1, 0.0F, null, 0, 1.5F, g.j, -1, 0.0F, null, borderEnabled, 0, attr, true);
					// The inner body block, the right body column and the bottom-right corner are
					// formatted only with more than one column. The right column and the corner
					// add a 1.5 right side, and the corner also writes its top and bottom.
					if (colCount > 1) {
						attr = new TextStyle();
						applyFormatFlags(book, sheets, row0 + 1, col0 + 1, rowCount - 2, colCount - 2,
								fillEnabled, ConstantPool.colorFromRgb(189, 190, 214), borderEnabled,
								ConstantPool.colorFromRgb(0, 0, 128), borderEnabled, 0, borderStyle, 0,
								numberFormatEnabled, 0, "General", alignmentEnabled, -1, 0.0F, null,
								-1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, borderEnabled, 0, attr,
								false);
						if (rowCount > 1) {
							attr = new TextStyle();
							applyFormatFlags(book, sheets, row0 + 1, col1, rowCount - 2, 1, fillEnabled,
									ConstantPool.colorFromRgb(189, 190, 214), borderEnabled,
									ConstantPool.colorFromRgb(0, 0, 128), borderEnabled, 0, borderStyle, 0,
									numberFormatEnabled, 0, "General", alignmentEnabled, -1, 0.0F, null,
									0, 1.5F, g.j, -1, 0.0F, null, -1, 0.0F, null, borderEnabled, 0, attr,
									false);
							attr = new TextStyle();
							applyFormatFlags(book, sheets, row1, col1, 1, 1, fillEnabled, null,
									borderEnabled, ConstantPool.colorFromRgb(0, 0, 128), borderEnabled, 0,
									borderStyle, 0, numberFormatEnabled, 0, "General", alignmentEnabled,
									0, 1.5F, g.j, 0, 1.5F, g.j, 0, 1.5F, g.j, -1, 0.0F, null,
									borderEnabled, 0, attr, true);
						}
					}
				}
				break;

			// Style 5 writes only bottom sides in the header row, with width 1.0. The last header
			// cell gets underline 1 and alignment 3; the middle cells, present from three columns,
			// get the same and also pass a font value of their own.
			case 5:
				applyFormatFlags(book, sheets, row0, col0, 1, 1, fillEnabled, null, borderEnabled, null,
						borderEnabled, 0, borderStyle, 0, numberFormatEnabled, 0, "General", alignmentEnabled,
						-1, 0.0F, null, -1, 0.0F, null, 0, 1.0F, g.j, -1, 0.0F, null,
						borderEnabled, 0, attr, true);
				if (colCount >= 2) {
					attr = new TextStyle();
					applyFormatFlags(book, sheets, row0, col1, 1, 1, fillEnabled, null, borderEnabled, null,
							borderEnabled, 1, borderStyle, 3, numberFormatEnabled, 0, "General",
							alignmentEnabled, -1, 0.0F, null, -1, 0.0F, null, 0, 1.0F, g.j, -1, 0.0F, null,
							borderEnabled, 0, attr, true);
					if (colCount >= 3) {
						attr = new TextStyle();
						applyFormatFlags(book, sheets, row0, col0 + 1, 1, colCount - 2, fillEnabled, null,
								borderEnabled, g.f, borderEnabled, 1, borderStyle, 3, numberFormatEnabled,
								0, "General", alignmentEnabled, -1, 0.0F, null, -1, 0.0F, null,
								0, 1.0F, g.j, -1, 0.0F, null, borderEnabled, 0, attr, true);
					}
				}
				// In the last row, the data cells get the currency pattern with index 3, a top of
				// width 1.0 and a bottom of style 6. The first cell keeps "General" and gets
				// alignment 1 with the same top and bottom.
				if (rowCount >= 2) {
					attr = new TextStyle();
					// The pattern has four semicolon-separated sections, with the currency text
					// inserted into the first three.
					applyFormatFlags(book, sheets, row1, col0 + 1, 1, colCount - 1, fillEnabled, null,
							borderEnabled, null, borderEnabled, 0, borderStyle, 0, numberFormatEnabled, 3,
							"_(" + currency + "* #,##0.00_);_(" + currency + "* -#,##0.00_);_("
							+ currency + "* \"-\"??_);_(@_)", alignmentEnabled, 0, 1.0F, g.j,
							-1, 0.0F, null, 6, 1.0F, g.j, -1, 0.0F, null, borderEnabled, 0, attr, true);
					attr = new TextStyle();
					applyFormatFlags(book, sheets, row1, col0, 1, 1, fillEnabled, null, borderEnabled, null,
							borderEnabled, 0, borderStyle, 1, numberFormatEnabled, 0, "General",
							alignmentEnabled, 0, 1.0F, g.j, -1, 0.0F, null, 6, 1.0F, g.j, -1, 0.0F, null,
							borderEnabled, 0, attr, true);
					// In the body, the first column gets alignment 1 with "General". The data
					// cells get a pattern without currency text that uses parentheses in its
					// second section. Both calls pass setTop false.
					if (rowCount >= 3) {
						attr = new TextStyle();
						applyFormatFlags(book, sheets, row0 + 1, col0, rowCount - 2, 1, fillEnabled, null,
								borderEnabled, null, borderEnabled, 0, borderStyle, 1, numberFormatEnabled,
								0, "General", alignmentEnabled, -1, 0.0F, null, -1, 0.0F, null,
								-1, 0.0F, null, -1, 0.0F, null, borderEnabled, 0, attr, false);
						attr = new TextStyle();
						applyFormatFlags(book, sheets, row0 + 1, col0 + 1, rowCount - 2, colCount - 1,
								fillEnabled, null, borderEnabled, null, borderEnabled, 0, borderStyle, 0,
								numberFormatEnabled, 3,
								" _(* #,##0.00_);_(* (#,##0.00);_(* \"-\"??_);_(@_)",
								alignmentEnabled, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null,
								-1, 0.0F, null, borderEnabled, 0, attr, false);
					}
				}
				break;

			// Style 6 follows the layout of style 5, with colorFromRgb(128, 0, 128) on its sides
			// and a 3.0 width on the header top and on the last row's bottom. Its header data
			// cells pass alignment 3 with underline 0.
			case 6:
				applyFormatFlags(book, sheets, row0, col0, 1, 1, fillEnabled, null, borderEnabled, null,
						borderEnabled, 0, borderStyle, 0, numberFormatEnabled, 0, "General", alignmentEnabled,
						0, 3.0F, ConstantPool.colorFromRgb(128, 0, 128), -1, 0.0F, null, 0, 1.0F,
						ConstantPool.colorFromRgb(128, 0, 128), -1, 0.0F, null, borderEnabled, 0, attr, true);
				if (colCount >= 2) {
					attr = new TextStyle();
					applyFormatFlags(book, sheets, row0, col0 + 1, 1, colCount - 1, fillEnabled, null,
							borderEnabled, null, borderEnabled, 0, borderStyle, 3, numberFormatEnabled, 0,
							"General", alignmentEnabled, 0, 3.0F, ConstantPool.colorFromRgb(128, 0, 128),
							-1, 0.0F, null, 0, 1.0F, ConstantPool.colorFromRgb(128, 0, 128), -1, 0.0F, null,
							borderEnabled, 0, attr, true);
				}
				if (rowCount >= 2) {
					attr = new TextStyle();
					applyFormatFlags(book, sheets, row1, col0 + 1, 1, colCount - 1, fillEnabled, null,
							borderEnabled, null, borderEnabled, 0, borderStyle, 0, numberFormatEnabled, 3,
							"_(" + currency + "* #,##0.00_);_(" + currency + "* -#,##0.00_);_("
							+ currency + "* \"-\"??_);_(@_)", alignmentEnabled, 0, 1.0F,
							ConstantPool.colorFromRgb(128, 0, 128), -1, 0.0F, null, 0, 3.0F,
							ConstantPool.colorFromRgb(128, 0, 128), -1, 0.0F, null, borderEnabled, 0, attr,
							true);
					attr = new TextStyle();
					applyFormatFlags(book, sheets, row1, col0, 1, 1, fillEnabled, null, borderEnabled, null,
							borderEnabled, 0, borderStyle, 1, numberFormatEnabled, 0, "General",
							alignmentEnabled, 0, 1.0F, ConstantPool.colorFromRgb(128, 0, 128), -1, 0.0F, null,
							0, 3.0F, ConstantPool.colorFromRgb(128, 0, 128), -1, 0.0F, null,
							borderEnabled, 0, attr, true);
					if (rowCount >= 3) {
						attr = new TextStyle();
						applyFormatFlags(book, sheets, row0 + 1, col0, rowCount - 2, 1, fillEnabled, null,
								borderEnabled, null, borderEnabled, 0, borderStyle, 1, numberFormatEnabled,
								0, "General", alignmentEnabled, -1, 0.0F, null, -1, 0.0F, null,
								-1, 0.0F, null, -1, 0.0F, null, borderEnabled, 0, attr, false);
						attr = new TextStyle();
						applyFormatFlags(book, sheets, row0 + 1, col0 + 1, rowCount - 2, colCount - 1,
								fillEnabled, null, borderEnabled, null, borderEnabled, 0, borderStyle, 0,
								numberFormatEnabled, 3,
								" _(* #,##0.00_);_(* (#,##0.00);_(* \"-\"??_);_(@_)",
								alignmentEnabled, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null,
								-1, 0.0F, null, borderEnabled, 0, attr, false);
					}
				}
				break;

			// Style 7 writes only bottom sides of width 1.5 in the header row. The middle header
			// cells and the last header cell share one TextStyle, and the second call overwrites
			// the values the first wrote. With two columns the middle call gets 0 columns, so only
			// col1 receives an edit.
			case 7:
				applyFormatFlags(book, sheets, row0, col0, 1, 1, fillEnabled, null, borderEnabled, null,
						borderEnabled, 0, borderStyle, 0, numberFormatEnabled, 0, "General", alignmentEnabled,
						-1, 0.0F, null, -1, 0.0F, null, 0, 1.5F, ConstantPool.colorFromRgb(0, 0, 128),
						-1, 0.0F, null, borderEnabled, 0, attr, true);
				// The middle header cells pass the number-format pattern together with index 0.
				// The last header cell passes "General" with underline 1.
				if (colCount >= 2) {
					attr = new TextStyle();
					applyFormatFlags(book, sheets, row0, col0 + 1, 1, colCount - 2, fillEnabled, null,
							borderEnabled, null, borderEnabled, 0, borderStyle, 3, numberFormatEnabled, 0,
							" _(* #,##0.00_);_(* (#,##0.00);_(* \"-\"??_);_(@_)",
							alignmentEnabled, -1, 0.0F, null, -1, 0.0F, null, 0, 1.5F,
							ConstantPool.colorFromRgb(0, 0, 128), -1, 0.0F, null, borderEnabled, 0, attr, true);
					// 末列沿用同一属性对象
					applyFormatFlags(book, sheets, row0, col1, 1, 1, fillEnabled, null, borderEnabled, null,
							borderEnabled, 1, borderStyle, 3, numberFormatEnabled, 0, "General",
							alignmentEnabled, -1, 0.0F, null, -1, 0.0F, null, 0, 1.5F,
							ConstantPool.colorFromRgb(0, 0, 128), -1, 0.0F, null, borderEnabled, 0, attr, true);
				}
				if (rowCount >= 2) {
					attr = new TextStyle();
					applyFormatFlags(book, sheets, row1, col0 + 1, 1, colCount - 1, fillEnabled, null,
							borderEnabled, null, borderEnabled, 0, borderStyle, 0, numberFormatEnabled, 3,
							"_(" + currency + "* #,##0.00_);_(" + currency + "* -#,##0.00_);_("
							+ currency + "* \"-\"??_);_(@_)", alignmentEnabled, 0, 1.0F, g.j,
							-1, 0.0F, null, 6, 1.0F, g.j, -1, 0.0F, null, borderEnabled, 0, attr, true);
					attr = new TextStyle();
					// The last row's first cell passes underline 1 and alignment 1, and writes all
					// four sides as -1.
					applyFormatFlags(book, sheets, row1, col0, 1, 1, fillEnabled, null, borderEnabled, null,
							borderEnabled, 1, borderStyle, 1, numberFormatEnabled, 0, "General",
							alignmentEnabled, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null,
							-1, 0.0F, null, borderEnabled, 0, attr, true);
					// Here the body's first-column block passes setTop true, while the body data
					// block passes false. The data block's pattern uses a minus sign in its second
					// section.
					if (rowCount >= 3) {
						attr = new TextStyle();
						applyFormatFlags(book, sheets, row0 + 1, col0, rowCount - 2, 1, fillEnabled, null,
								borderEnabled, null, borderEnabled, 0, borderStyle, 1, numberFormatEnabled,
								0, "General", alignmentEnabled, -1, 0.0F, null, -1, 0.0F, null,
								-1, 0.0F, null, -1, 0.0F, null, borderEnabled, 0, attr, true);
						attr = new TextStyle();
						applyFormatFlags(book, sheets, row0 + 1, col0 + 1, rowCount - 2, colCount - 1,
								fillEnabled, null, borderEnabled, null, borderEnabled, 0, borderStyle, 0,
								numberFormatEnabled, 3,
								" _(* #,##0.00_);_(* -#,##0.00_);_(* \"-\"??_);_(@_)",
								alignmentEnabled, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null,
								-1, 0.0F, null, borderEnabled, 0, attr, false);
					}
				}
				break;

			// Style 8 writes every side as -1 throughout. Its pieces differ only in alignment,
			// font style and number pattern.
			case 8:
				applyFormatFlags(book, sheets, row0, col0, 1, 1, fillEnabled, null, borderEnabled, null,
						borderEnabled, 0, borderStyle, 0, numberFormatEnabled, 0, "General", alignmentEnabled,
						-1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null,
						borderEnabled, 0, attr, true);
				if (colCount >= 2) {
					attr = new TextStyle();
					applyFormatFlags(book, sheets, row0, col0 + 1, 1, colCount - 1, fillEnabled, null,
							borderEnabled, null, borderEnabled, 0, borderStyle, 2, numberFormatEnabled, 0,
							"General", alignmentEnabled, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null,
							-1, 0.0F, null, borderEnabled, 2, attr, true);
				}
				if (rowCount >= 2) {
					attr = new TextStyle();
					applyFormatFlags(book, sheets, row1, col0 + 1, 1, colCount - 1, fillEnabled, null,
							borderEnabled, null, borderEnabled, 0, borderStyle, 0, numberFormatEnabled, 3,
							"_(" + currency + "* #,##0.00_);_(" + currency + "* -#,##0.00_);_("
							+ currency + "* \"-\"??_);_(@_)", alignmentEnabled, -1, 0.0F, null,
							-1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null, borderEnabled, 3, attr, true);
					attr = new TextStyle();
					// The first column from row0 + 1 to row1 (rowCount - 1 rows) gets alignment 1.
					// This run includes the last row's first cell.
					applyFormatFlags(book, sheets, row0 + 1, col0, rowCount - 1, 1, fillEnabled, null,
							borderEnabled, null, borderEnabled, 0, borderStyle, 1, numberFormatEnabled, 0,
							"General", alignmentEnabled, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null,
							-1, 0.0F, null, borderEnabled, 0, attr, true);
					// The body data rows are split so that the row just above the last gets its
					// own call with font style 2. With rowCount 5, the block covers row0 + 1 and
					// row0 + 2, row1 - 1 is row0 + 3, and row1 is the last row. With rowCount 3
					// the block has 0 rows, and only row1 - 1 = row0 + 1 is formatted.
					if (rowCount >= 3) {
						attr = new TextStyle();
						applyFormatFlags(book, sheets, row0 + 1, col0 + 1, rowCount - 3, colCount - 1,
								fillEnabled, null, borderEnabled, null, borderEnabled, 0, borderStyle, 0,
								numberFormatEnabled, 3,
								" _(* #,##0.00_);_(* (#,##0.00);_(* \"-\"??_);_(@_)",
								alignmentEnabled, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null,
								-1, 0.0F, null, borderEnabled, 0, attr, false);
						attr = new TextStyle();
						applyFormatFlags(book, sheets, row1 - 1, col0 + 1, 1, colCount - 1, fillEnabled,
								null, borderEnabled, null, borderEnabled, 0, borderStyle, 0,
								numberFormatEnabled, 3,
								" _(* #,##0.00_);_(* (#,##0.00);_(* \"-\"??_);_(@_)",
								alignmentEnabled, -1, 0.0F, null, -1, 0.0F, null, -1, 0.0F, null,
								-1, 0.0F, null, borderEnabled, 2, attr, true);
					}
				}
				break;

			// Style 9 works from the bottom-right cell and the last row up to the header row,
			// which comes last. For a one-row selection, only the row1, col1 call and the header
			// calls run, and the header calls reach that same cell again. The first header cell
			// reuses the previous object: from the right-column run when rowCount is at least 2,
			// otherwise from the bottom-right call.
			case 9: {
				g lineColor = ConstantPool.colorFromRgb(231, 190, 198);
				g fillColor = ConstantPool.colorFromRgb(231, 166, 181);
				g darkColor = ConstantPool.colorFromRgb(189, 89, 148);
				attr = new TextStyle();
				applyFormatFlags(book, sheets, row1, col1, 1, 1, fillEnabled, fillColor, borderEnabled, g.a,
						borderEnabled, 0, borderStyle, 0, numberFormatEnabled, 0, "General", alignmentEnabled,
						0, 0.5F, darkColor, 0, 1.0F, lineColor, 0, 1.0F, lineColor, -1, 0.0F, null,
						borderEnabled, 0, attr, true);
				if (rowCount >= 2) {
					attr = new TextStyle();
					// The run of colCount - 2 columns from col0 + 1 stops before col1, which the
					// first call of this case has already handled.
					applyFormatFlags(book, sheets, row1, col0 + 1, 1, colCount - 2, fillEnabled, fillColor,
							borderEnabled, g.a, borderEnabled, 0, borderStyle, 0, numberFormatEnabled, 0,
							"General", alignmentEnabled, 0, 0.5F, darkColor, -1, 0.0F, null, 0, 1.0F,
							lineColor, -1, 0.0F, null, borderEnabled, 0, attr, true);
					attr = new TextStyle();
					applyFormatFlags(book, sheets, row1, col0, 1, 1, fillEnabled,
							ConstantPool.colorFromRgb(0, 0, 128), borderEnabled, g.a, borderEnabled, 1,
							borderStyle, 0, numberFormatEnabled, 0, "General", alignmentEnabled,
							0, 0.5F, darkColor, -1, 0.0F, null, 0, 1.0F, lineColor, 0, 1.0F, lineColor,
							borderEnabled, 0, attr, true);
					if (rowCount >= 3) {
						attr = new TextStyle();
						applyFormatFlags(book, sheets, row0 + 1, col0 + 1, rowCount - 2, colCount - 1,
								fillEnabled, fillColor, borderEnabled, g.a, borderEnabled, 0, borderStyle, 0,
								numberFormatEnabled, 0, "General", alignmentEnabled, 0, 0.5F, darkColor,
								-1, 0.0F, null, 0, 0.5F, darkColor, -1, 0.0F, null, borderEnabled, 0, attr,
								true);
						attr = new TextStyle();
						applyFormatFlags(book, sheets, row0 + 1, col0, rowCount - 2, 1, fillEnabled,
								ConstantPool.colorFromRgb(0, 0, 128), borderEnabled, g.a, borderEnabled, 1,
								borderStyle, 0, numberFormatEnabled, 0, "General", alignmentEnabled,
								0, 0.5F, darkColor, -1, 0.0F, null, 0, 0.5F, darkColor, 0, 1.0F, lineColor,
								borderEnabled, 0, attr, true);
					}
					attr = new TextStyle();
					// Fill, font, underline, number format and font style are forced off here, so
					// only alignment (borderStyle) and the sides (alignmentEnabled) can be
					// written. If both are off, the early return skips the call. It covers rows
					// row0 .. row1 - 1 of the last column, with style 0 only on the right. The
					// header call for col0 + 1 .. col1 later reaches row0, col1 again.
					applyFormatFlags(book, sheets, row0, col1, rowCount - 1, 1, false, null, false, null,
							false, 1, borderStyle, 0, false, 0, "General", alignmentEnabled,
							-1, 0.0F, null, 0, 1.0F, lineColor, -1, 0.0F, null, -1, 0.0F, null,
							false, 0, attr, false);
				}
				// 第1行首列沿用上一次的属性对象
				applyFormatFlags(book, sheets, row0, col0, 1, 1, fillEnabled, g.j, borderEnabled, g.a,
						borderEnabled, 1, borderStyle, 2, numberFormatEnabled, 0, "General", alignmentEnabled,
						0, 1.0F, lineColor, -1, 0.0F, null, 0, 0.5F, ConstantPool.borderColor,
						0, 1.0F, lineColor, borderEnabled, 0, attr, true);
				// The rest of the header, from col0 + 1 through col1, repeats the first cell's
				// values except for the left side, and it includes the cell that the right-column
				// run and, for one row, the bottom-right call already touched.
				if (colCount >= 2) {
					attr = new TextStyle();
					applyFormatFlags(book, sheets, row0, col0 + 1, 1, colCount - 1, fillEnabled, g.j,
							borderEnabled, g.a, borderEnabled, 1, borderStyle, 2, numberFormatEnabled, 0,
							"General", alignmentEnabled, 0, 1.0F, lineColor, -1, 0.0F, null, 0, 0.5F,
							ConstantPool.borderColor, -1, 0.0F, null, borderEnabled, 0, attr, true);
				}
				break;
			}

			// Styles 10 to 58 delegate to the four layout helpers, passing six values in the order
			// color1 .. color6. color1 fills the side color slots, color2 and color3 the header
			// fill and font slots, color4 and color5 the alternating body fills, and color6 the
			// body font slot. Cases 10 and 11 pass null for both stripe values.
			case 10:
				applyTotalStyle(book, sheets, row0, col0, row1, col1, rowCount, colCount, attr,
						new g(0, 0, 0), null, new g(0, 0, 0), null, null, new g(0, 0, 0));
				break;

			case 11:
				applyTotalStyle(book, sheets, row0, col0, row1, col1, rowCount, colCount, attr,
						new g(191, 191, 191), null, new g(0, 0, 0), null, null, new g(0, 0, 0));
				break;

			// Only color4 is given, so under the parity rules the odd body rows receive it and the
			// even ones get null.
			case 12:
				applyTotalStyle(book, sheets, row0, col0, row1, col1, rowCount, colCount, attr,
						new g(191, 191, 191), null, new g(0, 0, 0), new g(243, 243, 243), null,
						new g(0, 0, 0));
				break;

			// Style 13 does the first / last / middle split inline. Every piece writes top and
			// bottom at width 1.5 with the gray value, right and left at width 0 with the clear
			// value, and passes null for fill.
			case 13: {
				g gray = new g(123, 123, 123);
				g clear = new g(255, 255, 255, 0);
				g headerFont = new g(0, 0, 0);
				g bodyFont = new g(0, 0, 0);
				applyFormatFlags(book, sheets, row0, col0, 1, 1, fillEnabled, null, borderEnabled, headerFont,
						borderEnabled, 0, borderStyle, 0, numberFormatEnabled, 0, "General", alignmentEnabled,
						0, 1.5F, gray, 0, 0.0F, clear, 0, 1.5F, gray, 0, 0.0F, clear,
						borderEnabled, 0, attr, true);
				if (colCount >= 2) {
					attr = new TextStyle();
					applyFormatFlags(book, sheets, row0, col1, 1, 1, fillEnabled, null, borderEnabled,
							headerFont, borderEnabled, 0, borderStyle, 0, numberFormatEnabled, 0, "General",
							alignmentEnabled, 0, 1.5F, gray, 0, 0.0F, clear, 0, 1.5F, gray, 0, 0.0F, clear,
							borderEnabled, 0, attr, true);
				}
				if (colCount >= 3) {
					attr = new TextStyle();
					applyFormatFlags(book, sheets, row0, col0 + 1, 1, colCount - 2, fillEnabled, null,
							borderEnabled, headerFont, borderEnabled, 0, borderStyle, 0, numberFormatEnabled,
							0, "General", alignmentEnabled, 0, 1.5F, gray, 0, 0.0F, clear, 0, 1.5F, gray,
							0, 0.0F, clear, borderEnabled, 0, attr, true);
				}
				if (rowCount >= 2) {
					attr = new TextStyle();
					applyFormatFlags(book, sheets, row1, col0, 1, 1, fillEnabled, null, borderEnabled,
							bodyFont, borderEnabled, 0, borderStyle, 0, numberFormatEnabled, 0, "General",
							alignmentEnabled, 0, 1.5F, gray, 0, 0.0F, clear, 0, 1.5F, gray, 0, 0.0F, clear,
							borderEnabled, 0, attr, true);
					attr = new TextStyle();
					applyFormatFlags(book, sheets, row1, col0 + 1, 1, colCount - 1, fillEnabled, null,
							borderEnabled, bodyFont, borderEnabled, 0, borderStyle, 0, numberFormatEnabled,
							0, "General", alignmentEnabled, 0, 1.5F, gray, 0, 0.0F, clear, 0, 1.5F, gray,
							0, 0.0F, clear, borderEnabled, 0, attr, true);
					attr = new TextStyle();
					applyFormatFlags(book, sheets, row1, col1, 1, 1, fillEnabled, null, borderEnabled,
							bodyFont, borderEnabled, 0, borderStyle, 0, numberFormatEnabled, 0, "General",
							alignmentEnabled, 0, 1.5F, gray, 0, 0.0F, clear, 0, 1.5F, gray, 0, 0.0F, clear,
							borderEnabled, 0, attr, true);
					if (rowCount >= 3) {
						attr = new TextStyle();
						for (int i = 1; i <= rowCount - 2; i++) {
							for (int j = 0; j <= colCount - 1; j++) {
								applyFormatFlags(book, sheets, row0 + i, col0 + j, 1, 1, fillEnabled, null,
										borderEnabled, bodyFont, borderEnabled, 0, borderStyle, 0,
										numberFormatEnabled, 0, "General", alignmentEnabled,
										0, 1.5F, gray, 0, 0.0F, clear, 0, 1.5F, gray, 0, 0.0F, clear,
										borderEnabled, 0, attr, true);
							}
						}
					}
				}
				break;
			}

			// Style 14: the first header cell writes right and bottom at 1.5 with the black value,
			// and top and left at width 0 with the clear value. The other header cells write only
			// the bottom at 1.5.
			case 14: {
				g black = new g(0, 0, 0);
				g clearLine = new g(255, 255, 255, 0);
				g headerFont = new g(0, 0, 0);
				g lightFill = new g(243, 243, 243);
				g clearFill = new g(255, 255, 255, 0);
				g bodyFont = new g(0, 0, 0);
				applyFormatFlags(book, sheets, row0, col0, 1, 1, fillEnabled, null, borderEnabled, headerFont,
						borderEnabled, 0, borderStyle, 0, numberFormatEnabled, 0, "General", alignmentEnabled,
						0, 0.0F, clearLine, 0, 1.5F, black, 0, 1.5F, black, 0, 0.0F, clearLine,
						borderEnabled, 0, attr, true);
				if (colCount >= 2) {
					attr = new TextStyle();
					applyFormatFlags(book, sheets, row0, col1, 1, 1, fillEnabled, null, borderEnabled,
							headerFont, borderEnabled, 0, borderStyle, 0, numberFormatEnabled, 0, "General",
							alignmentEnabled, 0, 0.0F, clearLine, 0, 0.0F, clearLine, 0, 1.5F, black,
							0, 0.0F, clearLine, borderEnabled, 0, attr, true);
				}
				if (colCount >= 3) {
					attr = new TextStyle();
					applyFormatFlags(book, sheets, row0, col0 + 1, 1, colCount - 2, fillEnabled, null,
							borderEnabled, headerFont, borderEnabled, 0, borderStyle, 0, numberFormatEnabled,
							0, "General", alignmentEnabled, 0, 0.0F, clearLine, 0, 0.0F, clearLine,
							0, 1.5F, black, 0, 0.0F, clearLine, borderEnabled, 0, attr, true);
				}
				if (rowCount >= 2) {
					// The last row's stripe follows the parity of rowCount, as in the helpers:
					// lightFill when rowCount is even, clearFill when it is odd.
					g color = (rowCount % 2 == 0 ? lightFill : clearFill);
					attr = new TextStyle();
					// In the last row only the first cell gets a 1.5 right side, which matches the
					// body's first-column pass below. All other last-row sides have width 0.
					applyFormatFlags(book, sheets, row1, col0, 1, 1, fillEnabled, color, borderEnabled,
							bodyFont, borderEnabled, 0, borderStyle, 0, numberFormatEnabled, 0, "General",
							alignmentEnabled, 0, 0.0F, clearLine, 0, 1.5F, black, 0, 0.0F, clearLine,
							0, 0.0F, clearLine, borderEnabled, 0, attr, true);
					attr = new TextStyle();
					applyFormatFlags(book, sheets, row1, col0 + 1, 1, colCount - 1, fillEnabled, color,
							borderEnabled, bodyFont, borderEnabled, 0, borderStyle, 0, numberFormatEnabled,
							0, "General", alignmentEnabled, 0, 0.0F, clearLine, 0, 0.0F, clearLine,
							0, 0.0F, clearLine, 0, 0.0F, clearLine, borderEnabled, 0, attr, true);
					attr = new TextStyle();
					applyFormatFlags(book, sheets, row1, col1, 1, 1, fillEnabled, color, borderEnabled,
							bodyFont, borderEnabled, 0, borderStyle, 0, numberFormatEnabled, 0, "General",
							alignmentEnabled, 0, 0.0F, clearLine, 0, 0.0F, clearLine, 0, 0.0F, clearLine,
							0, 0.0F, clearLine, borderEnabled, 0, attr, true);
					if (rowCount >= 3) {
						attr = new TextStyle();
						for (int i = 1; i <= rowCount - 2; i++) {
							for (int j = 0; j <= colCount - 1; j++) {
								// Body stripes alternate by row, with odd i getting lightFill.
								// Each cell's right and left sides use the stripe value itself as
								// their color.
								color = (i % 2 == 0 ? clearFill : lightFill);
								applyFormatFlags(book, sheets, row0 + i, col0 + j, 1, 1, fillEnabled, color,
										borderEnabled, bodyFont, borderEnabled, 0, borderStyle, 0,
										numberFormatEnabled, 0, "General", alignmentEnabled,
										0, 0.0F, clearLine, 0, 0.0F, color, 0, 0.0F, clearLine, 0, 0.0F, color,
										borderEnabled, 0, attr, true);
							}
							// 每行首列加右侧粗线
							color = (i % 2 == 0 ? clearFill : lightFill);
							// This second call on col0 reuses the loop's TextStyle. It rewrites
							// the right-side fields that the j = 0 call had just set, and adds a
							// second edit for that cell after the first.
							applyFormatFlags(book, sheets, row0 + i, col0, 1, 1, fillEnabled, color,
									borderEnabled, bodyFont, borderEnabled, 0, borderStyle, 0,
									numberFormatEnabled, 0, "General", alignmentEnabled,
									0, 0.0F, clearLine, 0, 1.5F, black, 0, 0.0F, clearLine, 0, 0.0F, clearLine,
									borderEnabled, 0, attr, true);
						}
					}
				}
				break;
			}

			// Style 15 uses the same stripes as style 14, but every side of every piece has width
			// 0. Header pieces use the clear value on all sides; body and last-row pieces use the
			// stripe value on right and left.
			case 15: {
				g clearLine = new g(255, 255, 255, 0);
				g headerFont = new g(0, 0, 0);
				g lightFill = new g(243, 243, 243);
				g clearFill = new g(255, 255, 255, 0);
				g bodyFont = new g(0, 0, 0);
				applyFormatFlags(book, sheets, row0, col0, 1, 1, fillEnabled, null, borderEnabled, headerFont,
						borderEnabled, 0, borderStyle, 0, numberFormatEnabled, 0, "General", alignmentEnabled,
						0, 0.0F, clearLine, 0, 0.0F, clearLine, 0, 0.0F, clearLine, 0, 0.0F, clearLine,
						borderEnabled, 0, attr, true);
				if (colCount >= 2) {
					attr = new TextStyle();
					applyFormatFlags(book, sheets, row0, col1, 1, 1, fillEnabled, null, borderEnabled,
							headerFont, borderEnabled, 0, borderStyle, 0, numberFormatEnabled, 0, "General",
							alignmentEnabled, 0, 0.0F, clearLine, 0, 0.0F, clearLine, 0, 0.0F, clearLine,
							0, 0.0F, clearLine, borderEnabled, 0, attr, true);
				}
				if (colCount >= 3) {
					attr = new TextStyle();
					applyFormatFlags(book, sheets, row0, col0 + 1, 1, colCount - 2, fillEnabled, null,
							borderEnabled, headerFont, borderEnabled, 0, borderStyle, 0, numberFormatEnabled,
							0, "General", alignmentEnabled, 0, 0.0F, clearLine, 0, 0.0F, clearLine,
							0, 0.0F, clearLine, 0, 0.0F, clearLine, borderEnabled, 0, attr, true);
				}
				if (rowCount >= 2) {
					g color = (rowCount % 2 == 0 ? lightFill : clearFill);
					attr = new TextStyle();
					applyFormatFlags(book, sheets, row1, col0, 1, 1, fillEnabled, color, borderEnabled,
							bodyFont, borderEnabled, 0, borderStyle, 0, numberFormatEnabled, 0, "General",
							alignmentEnabled, 0, 0.0F, clearLine, 0, 0.0F, color, 0, 0.0F, clearLine,
							0, 0.0F, color, borderEnabled, 0, attr, true);
					attr = new TextStyle();
					applyFormatFlags(book, sheets, row1, col0 + 1, 1, colCount - 1, fillEnabled, color,
							borderEnabled, bodyFont, borderEnabled, 0, borderStyle, 0, numberFormatEnabled,
							0, "General", alignmentEnabled, 0, 0.0F, clearLine, 0, 0.0F, color,
							0, 0.0F, clearLine, 0, 0.0F, color, borderEnabled, 0, attr, true);
					attr = new TextStyle();
					applyFormatFlags(book, sheets, row1, col1, 1, 1, fillEnabled, color, borderEnabled,
							bodyFont, borderEnabled, 0, borderStyle, 0, numberFormatEnabled, 0, "General",
							alignmentEnabled, 0, 0.0F, clearLine, 0, 0.0F, color, 0, 0.0F, clearLine,
							0, 0.0F, color, borderEnabled, 0, attr, true);
					if (rowCount >= 3) {
						attr = new TextStyle();
						for (int i = 1; i <= rowCount - 2; i++) {
							for (int j = 0; j <= colCount - 1; j++) {
								color = (i % 2 == 0 ? clearFill : lightFill);
								applyFormatFlags(book, sheets, row0 + i, col0 + j, 1, 1, fillEnabled, color,
										borderEnabled, bodyFont, borderEnabled, 0, borderStyle, 0,
										numberFormatEnabled, 0, "General", alignmentEnabled,
										0, 0.0F, clearLine, 0, 0.0F, color, 0, 0.0F, clearLine, 0, 0.0F, color,
										borderEnabled, 0, attr, true);
							}
						}
					}
				}
				break;
			}

			// Style 16 follows style 14 with the gray value for its lines. The header pieces pass
			// headerFill, and only the first header cell writes a 1.5 right side.
			case 16: {
				g gray = new g(122, 122, 122);
				g headerFill = new g(255, 255, 255, 0);
				g headerFont = new g(0, 0, 0);
				g lightFill = new g(243, 243, 243);
				g clear = new g(255, 255, 255, 0);
				g bodyFont = new g(0, 0, 0);
				applyFormatFlags(book, sheets, row0, col0, 1, 1, fillEnabled, headerFill, borderEnabled,
						headerFont, borderEnabled, 0, borderStyle, 0, numberFormatEnabled, 0, "General",
						alignmentEnabled, 0, 0.0F, clear, 0, 1.5F, gray, 0, 1.5F, gray, 0, 0.0F, clear,
						borderEnabled, 0, attr, true);
				if (colCount >= 2) {
					attr = new TextStyle();
					applyFormatFlags(book, sheets, row0, col1, 1, 1, fillEnabled, headerFill, borderEnabled,
							headerFont, borderEnabled, 0, borderStyle, 0, numberFormatEnabled, 0, "General",
							alignmentEnabled, 0, 0.0F, clear, 0, 0.0F, clear, 0, 1.5F, gray, 0, 0.0F, clear,
							borderEnabled, 0, attr, true);
				}
				if (colCount >= 3) {
					attr = new TextStyle();
					applyFormatFlags(book, sheets, row0, col0 + 1, 1, colCount - 2, fillEnabled, headerFill,
							borderEnabled, headerFont, borderEnabled, 0, borderStyle, 0, numberFormatEnabled,
							0, "General", alignmentEnabled, 0, 0.0F, clear, 0, 0.0F, clear, 0, 1.5F, gray,
							0, 0.0F, clear, borderEnabled, 0, attr, true);
				}
				if (rowCount >= 2) {
					g color;
					// With one column, the last-row pieces get clear instead of a parity-chosen
					// stripe. The last row's first cell gets clear in every case, because its call
					// passes clear directly.
					if (colCount > 1) {
						color = (rowCount % 2 == 0 ? lightFill : clear);
					} else {
						color = clear;
					}
					attr = new TextStyle();
					applyFormatFlags(book, sheets, row1, col0, 1, 1, fillEnabled, clear, borderEnabled,
							bodyFont, borderEnabled, 0, borderStyle, 0, numberFormatEnabled, 0, "General",
							alignmentEnabled, 0, 0.0F, clear, 0, 1.5F, gray, 0, 0.0F, clear, 0, 0.0F, clear,
							borderEnabled, 0, attr, true);
					attr = new TextStyle();
					applyFormatFlags(book, sheets, row1, col0 + 1, 1, colCount - 1, fillEnabled, color,
							borderEnabled, bodyFont, borderEnabled, 0, borderStyle, 0, numberFormatEnabled,
							0, "General", alignmentEnabled, 0, 0.0F, clear, 0, 0.0F, clear, 0, 0.0F, clear,
							0, 0.0F, clear, borderEnabled, 0, attr, true);
					attr = new TextStyle();
					applyFormatFlags(book, sheets, row1, col1, 1, 1, fillEnabled, color, borderEnabled,
							bodyFont, borderEnabled, 0, borderStyle, 0, numberFormatEnabled, 0, "General",
							alignmentEnabled, 0, 0.0F, clear, 0, 0.0F, clear, 0, 0.0F, clear, 0, 0.0F, clear,
							borderEnabled, 0, attr, true);
					if (rowCount >= 3) {
						attr = new TextStyle();
						for (int i = 1; i <= rowCount - 2; i++) {
							for (int j = 0; j <= colCount - 1; j++) {
								color = (i % 2 == 0 ? clear : lightFill);
								applyFormatFlags(book, sheets, row0 + i, col0 + j, 1, 1, fillEnabled, color,
										borderEnabled, bodyFont, borderEnabled, 0, borderStyle, 0,
										numberFormatEnabled, 0, "General", alignmentEnabled,
										0, 0.0F, clear, 0, 0.0F, color, 0, 0.0F, clear, 0, 0.0F, color,
										borderEnabled, 0, attr, true);
							}
							// 每行首列无填充，右侧为粗线
							applyFormatFlags(book, sheets, row0 + i, col0, 1, 1, fillEnabled, clear,
									borderEnabled, bodyFont, borderEnabled, 0, borderStyle, 0,
									numberFormatEnabled, 0, "General", alignmentEnabled,
									0, 0.0F, clear, 0, 1.5F, gray, 0, 0.0F, clear, 0, 0.0F, clear,
									borderEnabled, 0, attr, true);
						}
					}
				}
				break;
			}

			// Styles 17 to 23 use applyStyleSet with color2 and color5 null. The header gets a
			// null fill value, even body rows get null, and odd body rows get color4.
			case 17:
				applyStyleSet(book, sheets, row0, col0, row1, col1, rowCount, colCount, attr,
						new g(0, 0, 0), null, new g(0, 0, 0), new g(217, 217, 217), null, new g(0, 0, 0));
				break;

			case 18:
				applyStyleSet(book, sheets, row0, col0, row1, col1, rowCount, colCount, attr,
						new g(68, 114, 197), null, new g(48, 84, 151), new g(217, 225, 243), null,
						new g(48, 84, 151));
				break;

			case 19:
				applyStyleSet(book, sheets, row0, col0, row1, col1, rowCount, colCount, attr,
						new g(237, 124, 48), null, new g(199, 88, 16), new g(253, 229, 215), null,
						new g(199, 88, 16));
				break;

			case 20:
				applyStyleSet(book, sheets, row0, col0, row1, col1, rowCount, colCount, attr,
						new g(165, 165, 165), null, new g(122, 122, 122), new g(237, 237, 237), null,
						new g(122, 122, 122));
				break;

			case 21:
				applyStyleSet(book, sheets, row0, col0, row1, col1, rowCount, colCount, attr,
						new g(255, 193, 0), null, new g(191, 143, 0), new g(255, 244, 205), null,
						new g(191, 143, 0));
				break;

			case 22:
				applyStyleSet(book, sheets, row0, col0, row1, col1, rowCount, colCount, attr,
						new g(90, 155, 213), null, new g(46, 116, 181), new g(221, 235, 247), null,
						new g(46, 116, 181));
				break;

			case 23:
				applyStyleSet(book, sheets, row0, col0, row1, col1, rowCount, colCount, attr,
						new g(112, 173, 70), null, new g(84, 131, 52), new g(227, 239, 219), null,
						new g(84, 131, 52));
				break;

			// Styles 24 to 30 use applyHeaderStyle with color1 equal to color2, so the header
			// sides and the header fill receive the same value. Both stripe values are null.
			case 24:
				applyHeaderStyle(book, sheets, row0, col0, row1, col1, rowCount, colCount, attr,
						new g(0, 0, 0), new g(0, 0, 0), new g(255, 255, 255), null, null, new g(0, 0, 0));
				break;

			case 25:
				applyHeaderStyle(book, sheets, row0, col0, row1, col1, rowCount, colCount, attr,
						new g(68, 114, 197), new g(68, 114, 197), new g(255, 255, 255), null, null,
						new g(0, 0, 0));
				break;

			case 26:
				applyHeaderStyle(book, sheets, row0, col0, row1, col1, rowCount, colCount, attr,
						new g(237, 124, 48), new g(237, 124, 48), new g(255, 255, 255), null, null,
						new g(0, 0, 0));
				break;

			case 27:
				applyHeaderStyle(book, sheets, row0, col0, row1, col1, rowCount, colCount, attr,
						new g(165, 165, 165), new g(165, 165, 165), new g(255, 255, 255), null, null,
						new g(0, 0, 0));
				break;

			case 28:
				applyHeaderStyle(book, sheets, row0, col0, row1, col1, rowCount, colCount, attr,
						new g(255, 193, 0), new g(255, 193, 0), new g(255, 255, 255), null, null,
						new g(0, 0, 0));
				break;

			case 29:
				applyHeaderStyle(book, sheets, row0, col0, row1, col1, rowCount, colCount, attr,
						new g(90, 155, 213), new g(90, 155, 213), new g(255, 255, 255), null, null,
						new g(0, 0, 0));
				break;

			case 30:
				applyHeaderStyle(book, sheets, row0, col0, row1, col1, rowCount, colCount, attr,
						new g(112, 173, 70), new g(112, 173, 70), new g(255, 255, 255), null, null,
						new g(0, 0, 0));
				break;

			// Styles 31 to 37 go back to applyTotalStyle with a null header fill and only color4
			// for the stripes.
			case 31:
				applyTotalStyle(book, sheets, row0, col0, row1, col1, rowCount, colCount, attr,
						new g(0, 0, 0), null, new g(0, 0, 0), new g(217, 217, 217), null, new g(0, 0, 0));
				break;

			case 32:
				applyTotalStyle(book, sheets, row0, col0, row1, col1, rowCount, colCount, attr,
						new g(68, 114, 197), null, new g(0, 0, 0), new g(217, 225, 243), null,
						new g(0, 0, 0));
				break;

			case 33:
				applyTotalStyle(book, sheets, row0, col0, row1, col1, rowCount, colCount, attr,
						new g(237, 124, 48), null, new g(0, 0, 0), new g(235, 229, 215), null,
						new g(0, 0, 0));
				break;

			case 34:
				applyTotalStyle(book, sheets, row0, col0, row1, col1, rowCount, colCount, attr,
						new g(165, 165, 165), null, new g(0, 0, 0), new g(237, 237, 237), null,
						new g(0, 0, 0));
				break;

			case 35:
				applyTotalStyle(book, sheets, row0, col0, row1, col1, rowCount, colCount, attr,
						new g(255, 193, 0), null, new g(0, 0, 0), new g(255, 244, 205), null,
						new g(0, 0, 0));
				break;

			case 36:
				applyTotalStyle(book, sheets, row0, col0, row1, col1, rowCount, colCount, attr,
						new g(90, 155, 213), null, new g(0, 0, 0), new g(221, 235, 247), null,
						new g(0, 0, 0));
				break;

			case 37:
				applyTotalStyle(book, sheets, row0, col0, row1, col1, rowCount, colCount, attr,
						new g(112, 173, 70), null, new g(0, 0, 0), new g(227, 239, 219), null,
						new g(0, 0, 0));
				break;

			// Styles 38 to 44 use applyBorderOnlyStyle. color5 is null in each, so only the odd
			// body rows and, for even rowCount, the last row receive a stripe value.
			case 38:
				applyBorderOnlyStyle(book, sheets, row0, col0, row1, col1, rowCount, colCount, attr,
						new g(0, 0, 0), new g(0, 0, 0), new g(255, 255, 255), new g(217, 217, 217), null,
						new g(0, 0, 0));
				break;

			case 39:
				applyBorderOnlyStyle(book, sheets, row0, col0, row1, col1, rowCount, colCount, attr,
						new g(142, 170, 220), new g(68, 114, 197), new g(255, 255, 255),
						new g(221, 235, 247), null, new g(0, 0, 0));
				break;

			case 40:
				applyBorderOnlyStyle(book, sheets, row0, col0, row1, col1, rowCount, colCount, attr,
						new g(245, 177, 133), new g(237, 124, 48), new g(255, 255, 255),
						new g(253, 229, 215), null, new g(0, 0, 0));
				break;

			case 41:
				applyBorderOnlyStyle(book, sheets, row0, col0, row1, col1, rowCount, colCount, attr,
						new g(200, 200, 200), new g(165, 165, 165), new g(255, 255, 255),
						new g(237, 237, 237), null, new g(0, 0, 0));
				break;

			case 42:
				applyBorderOnlyStyle(book, sheets, row0, col0, row1, col1, rowCount, colCount, attr,
						new g(255, 217, 102), new g(255, 193, 0), new g(255, 255, 255),
						new g(255, 244, 205), null, new g(0, 0, 0));
				break;

			case 43:
				applyBorderOnlyStyle(book, sheets, row0, col0, row1, col1, rowCount, colCount, attr,
						new g(154, 195, 233), new g(90, 155, 213), new g(255, 255, 255),
						new g(221, 235, 247), null, new g(0, 0, 0));
				break;

			case 44:
				applyBorderOnlyStyle(book, sheets, row0, col0, row1, col1, rowCount, colCount, attr,
						new g(169, 209, 143), new g(112, 173, 70), new g(255, 255, 255),
						new g(227, 239, 219), null, new g(0, 0, 0));
				break;

			// Styles 45 to 51 give applyTotalStyle both stripe values, so odd and even body rows
			// receive different fills.
			case 45:
				applyTotalStyle(book, sheets, row0, col0, row1, col1, rowCount, colCount, attr,
						new g(255, 255, 255), new g(0, 0, 0), new g(255, 255, 255), new g(165, 165, 165),
						new g(217, 217, 217), new g(0, 0, 0));
				break;

			case 46:
				applyTotalStyle(book, sheets, row0, col0, row1, col1, rowCount, colCount, attr,
						new g(255, 255, 255), new g(68, 114, 197), new g(255, 255, 255),
						new g(181, 199, 231), new g(217, 225, 243), new g(0, 0, 0));
				break;

			case 47:
				applyTotalStyle(book, sheets, row0, col0, row1, col1, rowCount, colCount, attr,
						new g(255, 255, 255), new g(237, 124, 48), new g(255, 255, 255),
						new g(250, 203, 172), new g(253, 229, 215), new g(0, 0, 0));
				break;

			case 48:
				applyTotalStyle(book, sheets, row0, col0, row1, col1, rowCount, colCount, attr,
						new g(255, 255, 255), new g(165, 165, 165), new g(255, 255, 255),
						new g(219, 219, 219), new g(237, 237, 237), new g(0, 0, 0));
				break;

			case 49:
				applyTotalStyle(book, sheets, row0, col0, row1, col1, rowCount, colCount, attr,
						new g(255, 255, 255), new g(255, 193, 0), new g(255, 255, 255),
						new g(255, 231, 153), new g(255, 244, 205), new g(0, 0, 0));
				break;

			case 50:
				applyTotalStyle(book, sheets, row0, col0, row1, col1, rowCount, colCount, attr,
						new g(255, 255, 255), new g(90, 155, 213), new g(255, 255, 255),
						new g(189, 216, 240), new g(221, 235, 247), new g(0, 0, 0));
				break;

			case 51:
				applyTotalStyle(book, sheets, row0, col0, row1, col1, rowCount, colCount, attr,
						new g(255, 255, 255), new g(112, 173, 70), new g(255, 255, 255),
						new g(199, 225, 181), new g(227, 239, 219), new g(0, 0, 0));
				break;

			// Styles 52 to 58 pass the same value as color2 and color5, so the header fill equals
			// the fill of the even body rows.
			case 52:
				applyTotalStyle(book, sheets, row0, col0, row1, col1, rowCount, colCount, attr,
						new g(0, 0, 0), new g(217, 217, 217), new g(0, 0, 0), new g(165, 165, 165),
						new g(217, 217, 217), new g(0, 0, 0));
				break;

			case 53:
				applyTotalStyle(book, sheets, row0, col0, row1, col1, rowCount, colCount, attr,
						new g(142, 170, 220), new g(217, 225, 243), new g(0, 0, 0), new g(181, 199, 231),
						new g(217, 225, 243), new g(0, 0, 0));
				break;

			case 54:
				applyTotalStyle(book, sheets, row0, col0, row1, col1, rowCount, colCount, attr,
						new g(245, 177, 133), new g(253, 229, 215), new g(0, 0, 0), new g(250, 203, 172),
						new g(253, 229, 215), new g(0, 0, 0));
				break;

			case 55:
				applyTotalStyle(book, sheets, row0, col0, row1, col1, rowCount, colCount, attr,
						new g(200, 200, 200), new g(237, 237, 237), new g(0, 0, 0), new g(219, 219, 219),
						new g(237, 237, 237), new g(0, 0, 0));
				break;

			case 56:
				applyTotalStyle(book, sheets, row0, col0, row1, col1, rowCount, colCount, attr,
						new g(255, 217, 102), new g(255, 244, 205), new g(0, 0, 0), new g(255, 231, 153),
						new g(255, 244, 205), new g(0, 0, 0));
				break;

			case 57:
				applyTotalStyle(book, sheets, row0, col0, row1, col1, rowCount, colCount, attr,
						new g(154, 195, 233), new g(221, 235, 247), new g(0, 0, 0), new g(189, 216, 240),
						new g(221, 235, 247), new g(0, 0, 0));
				break;

			case 58:
				applyTotalStyle(book, sheets, row0, col0, row1, col1, rowCount, colCount, attr,
						new g(169, 209, 143), new g(227, 239, 219), new g(0, 0, 0), new g(199, 225, 181),
						new g(227, 239, 219), new g(0, 0, 0));
				break;

			// An unknown style number falls through with no formatting edits. The steps after the
			// switch still run on the empty group.
			default:
				break;
			}
			// Clears the sheet's selected ranges, puts the stored range back as their only entry,
			// and hands that vector to the active table.
			if (singleCellSelected) {
				Vector<CellRange> v = sheet.getSelectedRanges();
				v.clear();
				v.add(selection);
				MainApp.getInstance().getActiveTable().setSelectVector(v);
			}
			// Row heights for row0..row1 and column widths for col0..col1 are fitted inside the
			// same editBlock, so undoing the format also undoes the fit.
			if (autoFitEnabled) {
				editBlock.addEdit(sheet.adjustRowHeight(row0, row1, false, 5));
				editBlock.addEdit(sheet.fitColumnWidth(col0, row0, col1, row1, 4)); // choice: SheetEditor fits a column range under the same (column, row, column, row, option) call, fitColumnWidth
			}
			// The group is closed and then recorded for undo, under a fixed label, against the
			// workbook.
			editBlock.end();
			EditUndoHelper.recordEdit(editBlock, book, "\u81ea\u52a8\u5957\u7528\u683c\u5f0f");
			// After recording, the sheet gets flag 16777216L, the workbook is marked by mustSave
			// and AutoShapeDefaults.refresh() runs. None of these steps are added to editBlock.
			sheet.setFlag(16777216L);
			EditUndoHelper.noOp();
			book.mustSave();
			AutoShapeDefaults.refresh();
		} finally {
			// Restores the reset flag saved before the try, whether the run finished or threw.
			book.resetFlag(flags);
		}
	}
	/**
	 * 应用格式化到选中区域
	 */
	public void applyFormatToSelection(ViewOptions vo) {
		// Works on the active workbook, its selected sheets and the first selected range of its
		// current sheet. Nothing happens when getSelectSheets() returns null.
		Workbook book = DocumentRegistry.getInstance().getActiveWorkbook();
		SheetView[] sheets = book.getSelectSheets();
		if ( sheets != null) {
			applyFormatByType(book, sheets, vo, book.getSheet().getSelectedRanges().elementAt(0));
			// After applying, this object and an array holding vo are handed to setECtrlY.
			book.setECtrlY(this, new Object[] {vo});
		}
	}
	/**
	 * 对自动格式化发出的命令进行重做(redo)处理和撤消(undo)处理
	 */
	@Override
	public void action(Object o){
		// Expects an Object[] with the ViewOptions at index 1, and replays it through
		// applyFormatToSelection. A replay therefore formats whatever range is selected at that
		// moment, not necessarily the one first formatted.
		Object[] array = (Object[])o;
		ViewOptions vo = (ViewOptions)array[1];
		applyFormatToSelection(vo);
	}


}
