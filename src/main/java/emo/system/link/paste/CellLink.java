package emo.system.link.paste;

import app.doors.CellRange;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import emo.book.model.Workbook;
import emo.doors.undo.Edit;

/**
 * The handler end of a link to cells of a workbook sheet: it names the document and the sheet,
 * and its subclass gives the range, the data it pastes and the edits that drop it. The link is
 * kept in the sheet's link table (attribute 80) at its link index.
 */
public abstract class CellLink extends AbstractLinkNode {

	/** The link table attribute that holds sheet links. */
	public static final int LINK_TABLE = 80;

	private int sheetIndex;
	private int linkIndex = -1;
	private int dataType;
	private int sourceAppType;
	private int status;
	/** The link table attribute that holds this link's slot; LinkUtils copies a shape link's here. */
	private int fileType = LINK_TABLE;

	/** The linked cells. */
	public abstract CellRange getRange();

	/** What the link pastes: a clip of the cells, the range itself, or a chart. */
	public abstract Object getData();

	/** The edit that clears the link from its sheet's link table. */
	public abstract Edit createEdit();

	/** The edit that drops the link from the document's link manager. */
	public abstract Edit createRemoveEdit();

	/** Shows the linked cells in their document. */
	public abstract void selectRange();

	/** The link as written for the user: sheet and address, or the defined name. */
	public abstract String getDisplayText();

	/** Whether the link's cells meet the given link's. */
	public abstract boolean overlaps(DocLink link);

	/** Works out the link's kind from its range. */
	public abstract void refreshState();

	public String getDocumentName() {
		return getTargetName();
	}

	/** Binds the link to its document, whose name it keeps for later look-ups. */
	@Override
	public void setDocument(DoorsDocument doc) {
		bindTarget(doc);
		if (doc != null) {
			sourceAppType = doc.getKind();
		}
	}

	public String getBookName() {
		return getDocumentName();
	}

	public String getFilePath() {
		return getDocumentName();
	}

	@Override
	public String getSourceName() {
		return getDocumentName();
	}

	public void setSheetIndex(int sheetIndex) {
		this.sheetIndex = sheetIndex;
	}

	@Override
	public int getSheetId() {
		return sheetIndex;
	}

	/** The name of the linked sheet, or null when its document is not open. */
	public String getSheetName() {
		DoorsDocument doc = DocumentRegistry.findBinder(getDocumentName());
		if (doc == null) {
			return null;
		}
		Workbook book = doc.getWorkBook();
		return book == null ? null : book.getSheetName(sheetIndex);
	}

	/** 0 a single cell, 3 a chart, 9 a range. */
	public void setType(int type) {
		setLinkType(type);
	}

	@Override
	public int getLinkKind() {
		return getLinkType();
	}

	@Override
	public int getLinkIndex() {
		return linkIndex;
	}

	@Override
	public void setLinkIndex(int linkIndex) {
		this.linkIndex = linkIndex;
	}

	@Override
	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public int getLinkId() {
		return getLinkIndex();
	}

	@Override
	public int getRefId() {
		return getLinkIndex();
	}

	public CellRef createReference() {
		return createRef();
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public boolean accept(DocLink link) {
		return overlaps(link);
	}

	@Override
	public boolean matchesTarget(DocLink link) {
		return overlaps(link);
	}

	@Override
	public Object getPayload() {
		return getData();
	}

	@Override
	public Object getValue() {
		return getData();
	}

	@Override
	public void refresh() {
		refreshState();
	}

	@Override
	public Edit getModel() {
		return createEdit();
	}

	@Override
	public Edit getModel3() {
		return createRemoveEdit();
	}

	@Override
	public CellRange getView() {
		return getRange();
	}

	@Override
	public CellRange getSource() {
		return getRange();
	}

	@Override
	public void activate() {
		selectRange();
	}

	@Override
	public String getLabel() {
		return getDisplayText();
	}

	@Override
	public int getDataType() {
		return dataType;
	}

	@Override
	public void setDataType(int type) {
		dataType = type;
	}

	@Override
	public int getSourceAppType() {
		return sourceAppType;
	}
}
