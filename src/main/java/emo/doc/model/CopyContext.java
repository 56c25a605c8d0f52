/*
 * Holds the state of one copy operation for a later paste: int and long range tables, offset,
 * length and id lists, names and texts, link handlers, property and revision-author tables, and
 * related contexts reached through getChildren, getSiblingsArr and getParentNode. Many members are
 * plain setter and getter pairs for the same slot. The default methods at the end add no state.
 * They forward under other names to getRangeContent, getDoc or getAuxSheetId, and getContents
 * retypes the array that getChildren answers. An implementation whose getChildren holds anything
 * other than ContentHolder instances makes getContents fail with a ClassCastException.
 */
package emo.doc.model;

import app.doors.DoorsDocument;
import emo.api.content.ContentHolder;
import emo.system.link.paste.LinkHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public interface CopyContext {
	
	int getCount();
	
	void setCount(int count);

	int[][] getTable();

	void setTable(int[][] anInt2Array);

	Hashtable getProperties();

	void setProperties(Hashtable properties);

	int getSize();

	ArrayList<long[]> getRangeList();

	Vector<LinkHandler> getHandlers();

	void setHandlers(Vector<LinkHandler> handlers);

	ArrayList<Integer> getSelectedRows();

	ArrayList<Integer> getSelectedColumns();

	short getKind();

	void setLongList(ArrayList<Long> longList);

	Object getCellValue(int row, int col, int dr, int dc);
	
	DoorsDocument getDocument();

	void setVectorValues(Vector vector);
	
	Vector getVectorValues();

	boolean isLocked();

	ArrayList<long[]> getSpanRanges();

	/**
	 * The flag index comes first here, while setFlagBit below takes the same kinds of arguments in
	 * the opposite order.
	 */
	void setFlag(int flag, boolean yes);
	
	boolean isActive();

	/**
	 * Object.clone is protected, so redeclaring it here makes implementers expose it publicly, and
	 * callers can clone through a CopyContext reference without a cast.
	 */
	Object clone();

	int[][] getIntColumns();

	void setIntColumns(int[][] anInt2Array);

	ArrayList<Integer> getIndexes();

	int[][] getFlagTable();

	void setFlagTable(int[][] table);

	void setSpanRanges(ArrayList<long[]> spanRanges);

	void setTexts(String[] texts);

	public void setNameIndexes(HashMap<String, Integer> nameIndexes);

	ArrayList<Long> getLongList();

	int[][] getSpans();

	int[][] getIntRows();

	void setIntRows(int[][] table);

	void setCellRanges(ArrayList<long[]> cellRanges);

	int[][] getCellRanges();

	void setItems(ArrayList<Object> children);

	int[][] getRows();

	void setRows(int[][] rows);

	int[][] getColumns();

	void setColumns(int[][] columns);

	ArrayList<Integer> getFlagList();

	void setFlagList(ArrayList<Integer> flagList);

	ArrayList<Long> getOffsetList();

	void setOffsetList(ArrayList<Long> cellOffsetList);

	ArrayList<Integer> getMarkers();

	boolean isSet(int key);

	CopyContext duplicate();

	void setRowIndexes(ArrayList<Integer> rowIndexes);

	ArrayList<Integer> getRowIndexes();
	
	void setColumnIndexes(ArrayList<Integer> colIndexes);

	ArrayList<Integer> getColumnIndexes();

	int getRowCount();
	
	int getColumnCount();

	void setState(boolean summary, int readonlyC);

	void setNames(String[] names);
	
	String[] getNames();

	int getEnd();

	int getStart();

	String getName();

	CopyContext[] getSubContexts();

	/**
	 * getContents casts every non-null entry of this array to ContentHolder.
	 */
	CopyContext[] getChildren();

	/**
	 * This overload and setChildren(ContentHolder[]) further down share a name, so the static type
	 * of the argument decides which one runs.
	 */
	void setChildren(CopyContext[] contexts);

	ArrayList<String> getTexts();
	
	void setIntTable(int[][] table);

	void setLongTable(long[][] table);

	long[][] getLongTable();

	void setContents(ContentHolder[] copies);

	void setRanges2(int[][] ranges);

	// The names SheetNode implements them under.
	int getRowSpan();

	int getColSpan();

	ArrayList<long[]> getHiddenRanges();

	ArrayList<long[]> getRangeListA();

	ArrayList<long[]> getRangeListB();

	ArrayList<Integer> getPageOrdinals();

	ArrayList<Integer> getPageIndexes();

	Vector<LinkHandler> getLinkHandles();

	long[][] getMatrix();

	Vector getListeners();

	ArrayList<Long> getLengths();

	ArrayList<Long> getOffsets();

	/**
	 * Backs the four default lookups getRecord, getObject, getSourceValue and getAuxObject, so an
	 * override here changes all of them at once.
	 */
	Object getRangeContent(int sheetId, int type, int row, int col);

	Hashtable getAttributes();

	void setObjects(ArrayList<Object> tobjects);

	void setIndexMap(HashMap<String, Integer> imap);

	void setAttributes(Hashtable ht);

	void setLinkHandles(Vector<LinkHandler> a);

	/**
	 * Takes the boolean first and the int second, the reverse of setFlag(int, boolean).
	 */
	void setFlagBit(boolean a, int b);

	/**
	 * Overload of setChildren(CopyContext[]), chosen when the argument's static type is a
	 * ContentHolder array.
	 */
	void setChildren(ContentHolder[] cs);

	void setSiblings(CopyContext[] cs);

	void setKeys(String[] a);

	void setRanges4(int[][] a);

	void setMatrix(long[][] a);

	boolean isFlagSet(int a);

	CopyContext getParentNode();

	void setType(int value);

	void setRangeListA(ArrayList<long[]> ranges);

	void setListeners(Vector listeners);

	void setOtherNames(String[] na);

	void setRanges18(int[][] shp);

	void setRangeListB(ArrayList<long[]> al);

	int[][] getRanges4();

	void setPageOrdinals(ArrayList<Integer> al);

	void setRanges0(int[][] ranges);

	int[][] getRanges18();

	void setPageIndexes(ArrayList<Integer> al);

	void setRanges3(int[][] ranges);

	int[][] getRanges2();

	void setRanges5(int[][] ranges);

	int[][] getRanges0();

	void setLengths(ArrayList<Long> al);

	void setRanges20(int[][] ranges);

	int[][] getRanges3();

	void setOffsets(ArrayList<Long> al);

	int[][] getRanges5();

	int[][] getRanges20();

	int getContentKind();

	/**
	 * Every source-document accessor below (getDoorsDocument, getSourceBook, getSourceDocument,
	 * getSheetSystem) returns exactly this value.
	 */
	DoorsDocument getDoc();

	boolean isFlag9();

	boolean hasFlag14();

	ArrayList<Integer> getIdsO();

	ArrayList<Integer> getIdsP();

	ArrayList<Integer> getIdsQ();

	ArrayList<Integer> getIdsR();

	int getSysSheetId();

	/** The index of the source document's sys sheet (its getIndex when the copy was taken). */
	int getSheetIndex();

	/**
	 * getAuxDocId below is only another name for this value.
	 */
	int getAuxSheetId();

	String getTitle();

	int getHash();

	CopyContext[] getChildrenArr();

	CopyContext[] getSiblingsArr();

	String[] getKeys();

	String[] getOtherNames();

	/** The revision author table (author index -> name) of the copied text; paste maps it onto this document's authors. */
	void setRevisionAuthors(Hashtable authors);

	Hashtable getRevisionAuthors();

	/** The paste-link ids the copied text carries, and the copied length of each (same order). */
	void setLinkIds(ArrayList<Integer> ids);

	ArrayList<Integer> getLinkIds();

	void setLinkLengths(ArrayList<Integer> lengths);

	ArrayList<Integer> getLinkLengths();

	// ---- more names the callers use: the source document and one value of its sheets.

	/** The value of sheet sheetId of the source document: kind 0 a cell, 1 an object, 2 a row (getRangeContent). */
	default Object getRecord(int sheetId, int kind, int row, int col) {
		return getRangeContent(sheetId, kind, row, col);
	}

	/**
	 * Same as getRecord: the arguments pass through unchanged and in the same order.
	 */
	default Object getObject(int sheetId, int kind, int row, int col) {
		return getRangeContent(sheetId, kind, row, col);
	}

	default Object getSourceValue(int sheetId, int kind, int row, int col) {
		return getRangeContent(sheetId, kind, row, col);
	}

	default Object getAuxObject(int sheetId, int kind, int row, int col) {
		return getRangeContent(sheetId, kind, row, col);
	}

	/** The document the copy was taken from (getDoc). */
	default DoorsDocument getDoorsDocument() {
		return getDoc();
	}

	/**
	 * Same as getDoorsDocument, answered by getDoc.
	 */
	default DoorsDocument getSourceBook() {
		return getDoc();
	}

	default DoorsDocument getSourceDocument() {
		return getDoc();
	}

	default DoorsDocument getSheetSystem() {
		return getDoc();
	}

	/** The id of the source document's aux sheet (getAuxSheetId). */
	default int getAuxDocId() {
		return getAuxSheetId();
	}

	/**
	 * The copied contents set by setContents (setChildren), which getChildren answers; each child
	 * is a content holder.
	 */
	default ContentHolder[] getContents() {
		// A null children array gives null, not an empty array, so callers must check for null
		// before taking the length.
		CopyContext[] children = getChildren();
		if (children == null) {
			return null;
		}
		// A fresh array the same length as the children is built on every call, for example 3
		// holders for 3 children, so writing into it leaves getChildren untouched; a null child
		// stays null because casting null succeeds.
		ContentHolder[] contents = new ContentHolder[children.length];
		for (int i = 0; i < children.length; i++) {
			contents[i] = (ContentHolder) children[i];
		}
		return contents;
	}
}
