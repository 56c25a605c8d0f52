/*
 * Represents a link to one rectangular block of cells on a sheet. The block is kept in `range`,
 * and the link's type is derived from it by `refreshState`. `getData`, `createEdit`,
 * `createRemoveEdit` and `getDisplayText` look the document up by name through `DocumentRegistry`
 * on each call, then go to the sheet at the stored sheet index. `getData` gives back the range
 * itself for type 9 and builds a clip item of the block for the other non-chart types.
 */
package emo.ss.link;

import emo.book.model.CellObject;
import emo.book.model.SheetView;
import emo.book.model.Workbook;
import app.doors.CellRange;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.doors.undo.Edit;
import emo.main.MainApp;
import emo.simpletext.control.ContentTypeUtil;
import emo.ss.cellref.ReferenceHelper;
import emo.ss.model.named.NamedRangeManager;
import emo.ss.model.paste.AutoShapeDefaults;
import emo.system.link.ClipBoard;
import emo.system.link.ClipItem;
import emo.system.link.paste.CellLink;
import emo.system.link.paste.DocLink;
import emo.system.link.paste.LinkOptions;
import emo.system.link.paste.LinkUndoCommand;

import java.util.Vector;

/**
 * 通过该类得到区域链接中本地超链接的结果对象.
 *
 *
 */
public class CellRangeLink extends CellLink {

	/**
	 * `refreshState`, `isWithin`, `getData` and `selectRange` read this without a null check, so a
	 * link made with the no-argument constructor needs `setRange` before any of them runs.
	 */
	private CellRange range;

	public CellRangeLink() {
	}

	/**
	 * Returns new CellRangeLink.
	 */
	public CellRangeLink(String documentName, int sheetIndex, int row, int col, int rows, int cols) {
		setDocument(DocumentRegistry.findBinder(documentName));

		setSheetIndex(sheetIndex);
		range = new CellRange(row, col, rows, cols);
		// Must run after `range` is assigned, because the type is computed from the block's start
		// and end cells.
		refreshState();
	}

	/**
	 * 更新有关该对象的属性.
	 */
	public void refreshState() {
		// Type 3 is left as it is; `refresh` does not recompute it.
		if (getType() == 3)
			return;
		ClipItem clip = ClipBoard.getClip();
		// When the clipboard's owner is an embedded `CellObject`, the type is 9 whatever the size
		// of the block.
		if (clip != null && clip.getOwner() instanceof CellObject
				&& ((CellObject) clip.getOwner()).isEmbedded()) {
			setType(9);
			return;
		}
		// A block whose start cell equals its end cell gets type 0; any block larger than one cell
		// gets type 9.
		if (range.getStartRow() == range.getEndRow()
				&& range.getStartColumn() == range.getEndColumn()) {
			setType(0);
		} else {
			setType(9);
		}
	}

	public void setRange(CellRange nRange) {
		range = nRange;
	}

	/**
	 * 判断链接是否匹配(用于判断是否可以复用已经存在的CellRangeLink)
	 */
	public boolean matches(String documentName, int sheet, int row, int col, int rows, int cols) {
		// `getDocumentName()` must be non-null here, since `equals` is called on it.
		return getDocumentName().equals(documentName) && getSheetIndex() == sheet
				&& range.equals(row, col, rows, cols);
	}

	/**
	 * 判断链接与MultiRangeLink的某个区域是否相交.
	 */
	@Override
	public boolean overlaps(DocLink reg) {
		if (reg instanceof MultiRangeLink) {
			MultiRangeLink set = (MultiRangeLink) reg;
			Vector<CellRange> rangeList = set.getRanges();
			if (rangeList != null) {
				CellRange cellRange;
				// Only a `MultiRangeLink` can overlap; any other `DocLink` yields false. Null
				// entries in its list are skipped, and the first intersecting block ends the scan.
				for (int i = rangeList.size() - 1; i >= 0; i--) {
					cellRange = rangeList.get(i);
					if (cellRange != null && cellRange.intersects(range)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 判断链接区域是否在所给的矩形内.
	 */
	public boolean isWithin(int row, int col, int rows, int cols) {
		// Ends are exclusive. For example, a block at row 2 with 3 rows is within row 0 with 5
		// rows, because 2+3 <= 0+5; the same block with 4 rows is not, because 6 > 5.
		return range.getStartRow() >= row && range.getStartColumn() >= col
				&& range.getStartRow() + range.getRowCount() <= row + rows
				&& range.getStartColumn() + range.getColumnCount() <= col + cols;
	}

	@Override
	public Object getData() {
		// Type 9 returns the block directly, without looking up the document.
		if (getType() == 9) {
			return this.range;
		}

		DoorsDocument doc = DocumentRegistry.findBinder(getDocumentName());
		if (doc != null) {
			SheetView sheet = doc.getWorkBook().getSheet(getSheetIndex());
			if (sheet == null)
				return null;
			// On a chart sheet the stored value is returned for every type that reaches this
			// point, before the type 3 test.
			if (sheet.isChartSheet()) // 如果为图表页则获取相应的图表对象
				return sheet.getRecord().getValue(202, 1);
			else if ( getType() == 3 )
				return range;
			// Builds a clip item covering exactly the block, and marks it to keep its temporary
			// data.
			ClipItem clip = AutoShapeDefaults.createArea(getDocumentName(), getSheetIndex(), range.getStartRow(),
					range.getStartColumn(), range.getRowCount(), range.getColumnCount());
			clip.setKeepTemp(true);
			return clip;
		}
		return null;
	}

	@Override
	public Edit createEdit() {
		DoorsDocument doc = DocumentRegistry.findBinder(getDocumentName());
		Edit undoCommand = null;
		if (doc != null) {
			SheetView sheet = doc.getWorkBook().getSheet(getSheetIndex());
			if (sheet != null) {
				// Clears this link's slot in attribute 80 of the sheet record. The undo command
				// holds the link as the old value and null as the new one, so undo puts it back.
				sheet.getRecord().setValue(80, this.getLinkIndex(), null);
				undoCommand = new LinkUndoCommand(sheet.getRecord(), false, 80, getLinkIndex(), this, null);
			}
		}
		return undoCommand;
	}

	@Override
	public Object clone() {
		// When linking is not allowed, the same instance is shared. Otherwise the copy gets its
		// own range clone, so changing one link's block does not move the other's.
		if (!LinkOptions.isLinkAllowed()) {
			return this;
		}
		CellRangeLink link = (CellRangeLink) super.clone();
		link.setRange( (CellRange) range.clone());
		return link;
	}

	@Override
	public void selectRange() {
		String name = getBookName();
		if (MainApp.getInstance().getAppType() != 0)
			return;
		int row = range.getStartRow();
		int col = range.getStartColumn();
		int rowCount = range.getRowCount();
		int columnCount = range.getColumnCount();
		// Only a block with a non-negative start and at least one row and one column is selected.
		if ( row >= 0 && col >= 0 && rowCount > 0 && columnCount > 0 )
			ReferenceHelper.locateAndSelect(getDocumentName(), getSheetIndex(), row, col, rowCount, columnCount);
	}

	@Override
	public Edit createRemoveEdit() {
		DoorsDocument doc = DocumentRegistry.findBinder(getDocumentName());
		if (doc != null) {
			SheetView sheet = doc.getWorkBook().getSheet(getSheetIndex());
			// Hands the sheet record and this link to the workbook's link manager through
			// `createLinkFromHandle`, and returns the edit it builds.
			return doc.getWorkBook().getLinkManager().createLinkFromHandle(sheet.getRecord(), this);
		}
		return null;
	}

	@Override
	public CellRange getRange() {
		return range;
	}

	@Override
	public String getDisplayText() {
		DoorsDocument document = DocumentRegistry.findBinder(getDocumentName());
		// A single space is returned when the document cannot be found.
		String dispText = " ";
		if (document != null) {
			Workbook workbook = document.getWorkBook();
			SheetView sheetView = workbook.getSheet(getSheetIndex());
			if (sheetView.isChartSheet()) {
				// Chart sheets show the book name, "!", a label and the 1-based link index; for
				// example, link index 0 gives a text ending in "1".
				dispText = ContentTypeUtil.joinText(sheetView.getWorkbook().getBookName(),
						"!", "对象", String.valueOf(getLinkIndex() + 1));
			} else {
			String noftext = LinkUtils.linkAddress((DoorsRecord) sheetView, range.getStartRow(), range
					.getStartColumn(), range.getRowCount(), range
					.getColumnCount());
			// A defined name covering exactly this block's start and end cells is preferred and
			// shown as sheet name!name; without one, the text is the plain address from
			// `LinkUtils`.
			NamedRangeManager manager = NamedRangeManager.getManager(workbook);
			String name = null;
			if ( manager != null )
				name = manager.getRangeName(sheetView, range.getStartRow(), range
						.getStartColumn(), range.getEndRow(), range.getEndColumn());
			dispText = name != null ? ContentTypeUtil.joinText(sheetView.getName(),
					"!", name) : noftext;
			}
		}
		return dispText;
	}

	@Override
	public int getStatus() {
		return 0;
	}

	@Override
	public int getDoorsObjectType() {
		return 3276800;
	}
}
