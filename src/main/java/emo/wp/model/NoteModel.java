/*
 * Keeps note elements in step with the main text: each subclass binds one area constant to a sheet
 * index (104 or 105), and the shared methods map main-text offsets to note rows.
 * findIndexByLocation and isNoteAt binary-search note elements by their stored location.
 * removeParagraphs and insertNote use those indexes to rebuild element rows, shift positions, fire
 * one structure event and, when undo is on, record a DeleteNoteEdit or InsertNoteEdit. Those edits
 * replay the change through the proxy document, keeping a ProxyRecord of note paragraphs between
 * undo and redo.
 */
package emo.wp.model;

import emo.book.model.SheetObject;
import app.table.model.TableModel;
import emo.doc.model.AttributeSet2;
import emo.api.text.model.Caret;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.format.tables.AttrTables;
import app.doors.DoorsRecord;
import emo.interfacekit.lookup.PackedTable;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementTreeUtil;
import emo.simpletext.model.NodeInfo;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.edit.AbstractEdit;
import emo.simpletext.model.ProxyDocument.ProxyRecord;
import emo.system.ErrorLog;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.list.BNUtility;
import emo.wp.funcs.list.ListHandler;

import java.util.ArrayList;

/**
 * Subclasses implement getRowCount, getParagraph, getParagraphs, removeNotes and clearNoteRange,
 * and the Caret methods at the end of the class forward to them.
 */
public abstract class NoteModel implements Caret {

	protected Document2 document;

	protected NoteModel(Document2 document) {
		this.document = document;
	}

	/**
	 * 清理围域中尾注所包含的SheetObject和TableModel对象
	 */
	private void removeNoteObjects(Document2 doc2, int[] indexes) {
		Object obj;
		// A null array, which collectNoteIndexes returns when it finds no table, skips the loop.
		// An empty aux slot 89 is left alone; otherwise its object leaves the table list and the
		// slot is cleared.
		for (int i = 0; indexes != null && i < indexes.length; i++) {
			obj = AuxSheetUtil.getAuxObject(doc2.getAuxSheet(), 89, indexes[i]);
			if (obj != null) {
				TableUtils.getTableList(doc2).remove(obj);
				AuxSheetUtil.setAuxObject(doc2, doc2.getAuxSheet(), 89, indexes[i], null);
			}
		}
	}

	/**
	 * 在围域删除尾注的对象时，将尾注段落段落中的TableModel保存索引号，删除后删除SheetObject和TableModel
	 */
	private int[] collectNoteIndexes(Document2 doc2, long offset, long size) {
		int[] noteIndexes = null;// 尾注段落中表格的索引数组。
		TableModel[] tmModels = TableUtils.getTablesInRange(doc2, offset, offset + size);
		int idx;
		for (int i = 0; tmModels != null && i < tmModels.length; i++) {
			if (tmModels[i] != null) {
				Paragraph element = tmModels[i].getElement();
				if (element != null) {
					// Each table that has a paragraph contributes the value stored under key 16048
					// in that paragraph's other attributes, in the order the tables were returned.
					idx = PackedTable.lookup(element.getOtherAttr(), 16048);
					if (noteIndexes == null) {
						noteIndexes = new int[] { idx };
					} else {
						// The array grows by one slot per table, copying the earlier entries, so
						// its length equals the number of tables with a paragraph.
						int[] tempIndexes = new int[noteIndexes.length + 1];
						System.arraycopy(noteIndexes, 0, tempIndexes, 0, noteIndexes.length);
						tempIndexes[tempIndexes.length - 1] = idx;
						noteIndexes = tempIndexes;
					}
				}
			}
		}
		return noteIndexes;
	}

	/**
	 * 某偏移量在尾注中的行号
	 */
	public int findRow(long pos, long area, Document2 doc) {
		// idx is the area's range row and last is the index of its final note element; an area
		// without notes gives -1 at once.
		int idx = WpTextUtils.getRangeRow2(doc, area);
		int last = WpTextUtils.getSheetRowIndex(doc, area) - 1;
		int first = 0;
		if (last == -1) {
			return -1;
		}
		// The search compares paragraph rows, not offsets; each note element covers the paragraph
		// rows from its start row to its end row.
		int paraRow = WpTextUtils.findRowIndexByOffset(doc, pos);
		// 判断所在的段落是否是最后一个段落
		ComposeElement lastEle = (ComposeElement) doc.getElement(pos, idx, last);
		// The last note's range is tested with an inclusive end, so its end row returns last, and
		// any later row lies past every note and gives -1.
		if (paraRow >= lastEle.getStartParaRow(doc) && paraRow <= lastEle.getEndParaRow(doc))
			return last;
		else if (paraRow > lastEle.getEndParaRow(doc)) {
			return -1;
		}
		ComposeElement firstEle = (ComposeElement) doc.getElement(pos, idx, first);
		// The first note uses an exclusive end, and a row before its start row lies before every
		// note.
		if (paraRow >= firstEle.getStartParaRow(doc) && paraRow < firstEle.getEndParaRow(doc)) {
			return first;
		} else if (paraRow < firstEle.getStartParaRow(doc)) { // 第一个段落都还大
			return -1;
		}
		first = 0;
		// Binary search over note indexes, in which a row equal to a note's end row belongs to the
		// next note. Example: for notes covering rows [0,2), [2,5), [5,7), [7,9) and paraRow 5,
		// the probe at i=1 misses the half-open range, matches end row 5 and returns 2.
		while (first <= last) {
			int i = (last - first) / 2 + first;
			// 在第i行中是不是已经找到
			ComposeElement ele = (ComposeElement) doc.getElement(pos, idx, i);
			if ((paraRow >= ele.getStartParaRow(doc) && paraRow < ele.getEndParaRow(doc)))
				return i;
			else if (paraRow == ele.getEndParaRow(doc))
				return i + 1;
			if (paraRow < ele.getStartParaRow(doc))
				last = i - 1;
			else
				first = i + 1;
		}
		return -1;
	}

	/**
	 * 返回尾注偏移量到尾注起始点的距离
	 */
	public int getNoteStartDistance(Document2 doc2, long tmPos) {
		Paragraph noteLeaf = doc2.getLeaf(tmPos);
		int i = ElementTreeUtil.paragraphIndexAt(doc2, tmPos);
		DoorsRecord sheet = doc2.getRange(tmPos).getSheet(doc2);
		int j = ElementTreeUtil.indexOfOffsetInRow(doc2, sheet, i, tmPos) + 1;
		long offset = tmPos;
		// Type 2 notes are searched in sheet 104 and every other type in 105.
		int type = doc2.getAttributeStyleManager().getNoteType(noteLeaf.getAttributes());
		int noteIndex = (type == 2) ? 104 : 105;
		long leafStart;
		while (j > 0) {
			Paragraph leaf1 = AuxSheetUtil.getCell(sheet, i, j);
			// 如果当下界上一个行属于尾注则包含在围域内
			if (type == 0 || type != doc2.getAttributeStyleManager().getNoteType(leaf1.getAttributes())) {
				return -1;
			} else {
				leafStart = doc2.getLeafStartOffset(offset);
				int k = 0;
				// offset keeps decreasing across cells while k restarts at 0 for each one, so at
				// most ten characters per cell are tested. Example: a mark at tmPos-3 in the same
				// cell is found on the fourth probe, and 3 is returned.
				while (offset >= leafStart) {
					if (k >= 10)
						return -1;
					if (this.isNoteAt(doc2, noteIndex, offset)) {
						return (int) (tmPos - offset);
					}
					offset--;
					k++;
				}
				j--;
			}
		}
		return -1;
	}

	/**
	 * Returns how many note elements are located before tmPos, or the index of the element located
	 * exactly at tmPos, assuming locations grow with the index; returns 0 when the area has no
	 * notes.
	 */
	public int findIndexByLocation(Document2 doc2, long tmPos, long area) {
		int idx = WpTextUtils.getRangeRow2(doc2, area);
		int last = WpTextUtils.getSheetRowIndex(doc2, area) - 1;
		int first = 0;
		if (last == -1) {
			return 0;
		}
		ComposeElement pe = (ComposeElement) doc2.getElement(tmPos, idx, last);
		long pos = pe.getLocation(doc2);
		pos = tmPos - pos;
		if (pos > 0) {
			return ++last;
		}
		int i = 0;
		while (first <= last) {
			i = (last - first) / 2 + first;
			pe = (ComposeElement) doc2.getElement(tmPos, idx, i);
			pos = tmPos - pe.getLocation(doc2);
			if (pos == 0) {
				return i;
			} else if (pos < 0) {
				last = i - 1;
			} else {
				first = i + 1;
			}
		}
		// Example: with locations 10, 20, 30 and tmPos 25, the search probes i=1 (pos 5, first=2)
		// and then i=2 (pos -5, last=1); the final pos is negative, so 2 is returned. Callers
		// treat the difference of two calls as the notes located in [start, start+size).
		return pos >= 0 ? i + 1 : i;
	}

	/**
	 * 根据偏移量获取某个行（尾注区域）中叶子元素.
	 */
	@Override
	public Paragraph getLeaf(long offset) {
		return ElementTreeUtil.elementAt(document, offset); // choice: WpTextUtils.getLeafAt read as ElementTreeUtil.elementAt (the leaf lookup WPDocument.getLeaf falls back to)
	}

	/**
	 * 删除尾注
	 */
	public void removeParagraphs(Document2 doc2, long areaType, long tmPos, long size) {
		// jstart to jend-1 are the notes located in [tmPos, tmPos+size); nothing happens when that
		// range holds none.
		int jstart = findIndexByLocation(doc2, tmPos, areaType);
		int jend = findIndexByLocation(doc2, tmPos + size, areaType);
		int idx = WpTextUtils.getRangeRow2(doc2, areaType);

		if (jend > jstart) {
			int iend;
			// istart to iend is the span of paragraph rows those notes cover, end exclusive;
			// offset and endOffset turn it into a text span of size1 characters.
			int istart = ((ComposeElement) doc2.getElement(idx, jstart)).getStartParaRow(doc2);
			iend = ((ComposeElement) doc2.getElement(idx, jend - 1)).getEndParaRow(doc2);
			long offset = doc2.getElement(areaType, istart, 0).getStartOffset(doc2);
			long endOffset = doc2.getElement(offset, iend - 1, 0).getEndOffset(doc2);
			long size1 = endOffset - offset;
			// Table indexes are collected by offset range now, while the note text still occupies
			// it; their objects are released only after every shift.
			int[] noteIndexes = collectNoteIndexes(doc2, offset, size1);
			// 尾注所在段落是列表或多级列表
			ListHandler listhdl = FUtilities.existHandler(5, doc2) ? ((ListHandler) doc2.getHandler(5)) : null;
			long poss[] = null;
			ArrayList<Integer> index = null;
			if (listhdl != null) {
				// The list undo flag is off only for the remove call and is then restored. List
				// undo comes from the two addListUpdateEdit calls: this one with true before the
				// change, and the one near the end with false.
				boolean tempFlag = listhdl.getListUndoFlag();
				listhdl.setListUndoFlag(false);
				listhdl.remove(offset, size1);
				listhdl.setListUndoFlag(tempFlag);
				index = listhdl.getRemoveIndex();
				poss = new long[] { offset };
				BNUtility.addListUpdateEdit(doc2, listhdl, poss, index, true, false);
			}
			int irows = iend - istart;
			int nEndRow = ElementFactory.getEndParagraphRow2(doc2, areaType);
			if (doc2.getUndoFlag()) {
				// The edit is built before anything is removed, because its constructor snapshots
				// the note range through getNoteRange.
				DeleteNoteEdit udoe = new DeleteNoteEdit(doc2, areaType, tmPos, size);
				doc2.fireUndoableEditUpdate(udoe);
			}
			// Flag 9 stays set across the structural change and is cleared after the bidi refresh.
			doc2.setFlag(9, true);
			// 触发删除事件
			ChangeEvent ce = ((WPDocument) doc2).createSpecialEvent(doc2, offset, size1, 2, 0);
			Paragraph[] insert = new Paragraph[0];
			Paragraph[] remove = new Paragraph[jend - jstart];
			ComposeElement nodeEl;
			// Each removed note's position ID has its current position written back through
			// getPM() before positions are shifted.
			for (int i = jstart; i < jend; ++i) {
				nodeEl = (ComposeElement) doc2.getElement(offset, idx, i);
				remove[i - jstart] = nodeEl;
				int posId = nodeEl.getPositionID();
				doc2.getPM().setPosition(posId, doc2.getPosition(posId));
			}
			Paragraph[] elishment = new Paragraph[irows];
			for (int i = istart; i < iend; ++i) {
				elishment[i - istart] = doc2.getElement(offset, i, 0);
			}
			// Uses the same sheet choice as the subclasses: 104 for the area used by
			// NoteTypeOneModel, 105 otherwise.
			short noteInd = (short) (areaType == 3458764513820540928L ? 104 : 105);
			ce.addNodeInfo(new NodeInfo(doc2, idx, jstart, noteInd, remove, insert));
			ElementFactory.updateParagraphStyles(0, doc2, idx, jstart, 0, remove, insert);
			((WPDocument) doc2).fireStructureUpdate(ce);
			// 将被删段落后的行后移
			ElementFactory.shiftElementRows(doc2, idx, jstart, -irows, true);
			ElementFactory.updateParagraphStyles(0, doc2, istart, 0, 1, elishment, insert);
			doc2.getPM().shiftElements(doc2, offset, size1, istart, nEndRow - irows);
			doc2.getPM().shiftRange(offset, -size1);
			doc2.getBidiStrategy().refreshBidi(doc2, offset, size1, true);
			doc2.setFlag(9, false);
			// 有尾注删除时更新列表
			if (index != null && listhdl != null) {
				// With list paragraphs removed, numbering is refreshed from the removed indexes at
				// the old start offset.
				BNUtility.addListUpdateEdit(doc2, listhdl, poss, index, false, false);
				listhdl.updateBNSequence(index, false, poss, false);
			}
			removeNoteObjects(doc2, noteIndexes);
		}
	}

	/**
	 * Finds the same paragraph span as removeParagraphs but leaves removal, events and undo to
	 * FUtilities.remove over that text.
	 */
	protected void removeNoteRange(Document2 document, long area, long tmPos, long size) {
		int jstart = findIndexByLocation(document, tmPos, area);
		int jend = findIndexByLocation(document, tmPos + size, area);
		int idx = WpTextUtils.getRangeRow2(document, area);

		if (jend > jstart) {
			int iend;
			int istart = ((ComposeElement) document.getElement(idx, jstart)).getStartParaRow(document);
			iend = ((ComposeElement) document.getElement(idx, jend - 1)).getEndParaRow(document);
			long offset = document.getElement(istart, 0).getStartOffset(document);
			long endOffset = document.getElement(iend - 1, 0).getEndOffset(document);
			long size1 = endOffset - offset;
			FUtilities.remove(offset, size1, document);
		}
	}

	/**
	 * Inserts a new paragraph holding text into area, and a note element pointing at tmPos into
	 * the note rows at its sorted place.
	 */
	public void insertNote(Document2 doc2, long tmPos, long area, String text, AttributeSet2 space, int noteIndex) {
		doc2.setFlag(9, true);
		int jstart = findIndexByLocation(doc2, tmPos, area);
		int idx = WpTextUtils.getRangeRow2(doc2, area);
		long pos;
		// The new paragraph goes right after the previous note's text, or at the area start when
		// this note becomes the first.
		if (jstart > 0) {
			pos = doc2.getElement(area, idx, jstart - 1).getEndOffset(doc2);
		} else {
			pos = area;
		}
		int iStart = ElementFactory.findRowIndexByOffset(doc2, pos);
		int iBegin = ElementFactory.getStartParagraphRow2(doc2, pos);
		int iEnd = ElementFactory.getEndParagraphRow2(doc2, pos);
		int nEndRow = (iBegin == iEnd) ? iStart : iEnd;
		Paragraph[] elInsert = new Paragraph[1];
		Paragraph[] elRemove = new Paragraph[0];
		long totLen = text.length() + AttrTables.whitespaceChars.length; // choice: the two runs after the mark text, a space and the paragraph mark
		ChangeEvent ce = ((WPDocument) doc2).createSpecialEvent(doc2, pos, totLen, 1, 0);
		// Positions and elements are shifted by totLen first, so the new paragraph can take [pos,
		// pos+totLen).
		doc2.getPM().shiftRange(pos, totLen);
		doc2.getPM().moveElements(doc2, pos, totLen, iStart, nEndRow);
		STAttrStyleManager sas = doc2.getAttributeStyleManager();
		SimpleAttributeSet attrs = new SimpleAttributeSet();
		// Paragraph style ID 29 is used for the NoteTypeOneModel area and 43 otherwise; it is
		// registered as in use and valid.
		int pStyleIndex = sas.getStyleIndexByID((area == 3458764513820540928L) ? 29 : 43);
		sas.setBasedStyle(attrs, pStyleIndex);
		sas.addStyleInUse(pStyleIndex);
		sas.addStyleValid(pStyleIndex);
		elInsert[0] = WpTextUtils.insertElementWithAttrs(doc2, attrs, pos, pos + text.toCharArray().length + AttrTables.whitespaceChars.length);
		ElementFactory.updateParagraphStyles(pos, doc2, iStart, 0, 1, elRemove, elInsert);
		// The paragraph gets three runs: text with the given attributes, an empty run carrying
		// only the revision data copied from space, and an empty run with no attributes.
		Paragraph[] elsInserts = new Paragraph[3];
		elsInserts[0] = WpTextUtils.createTextElement(doc2, space, text.toCharArray());
		SimpleAttributeSet attrs1 = new SimpleAttributeSet();
		int[] count = sas.getRevision(space);
		if (count != null)
			sas.setRevision(attrs1, count);
		elsInserts[1] = WpTextUtils.createTextElement(doc2, attrs1, new char[] {});
		elsInserts[2] = WpTextUtils.createTextElement(doc2, new SimpleAttributeSet(), new char[] {});
		ElementFactory.updateParagraphStyles(pos, doc2, iStart, 1, 0, elRemove, elsInserts);
		// Notes from jstart on move down one row to make room for the new note element.
		ElementFactory.shiftElementRows(doc2, idx, jstart, 1, true);
		Paragraph[] noteMode = new Paragraph[1];
		// 沿用仍有效的位置，否则在插入点新建位置
		int lastPos = (noteIndex >= 0 && doc2.getPM().getPosition(noteIndex) >= 0) ? noteIndex : doc2.createPosition(tmPos, true);
		noteMode[0] = WpTextUtils.createElementByType(doc2, area, iStart, iStart + 1, lastPos);
		// The parameter noteIndex is reused: after serving as a position ID above, it becomes the
		// sheet index.
		noteIndex = (area == 3458764513820540928L) ? 104 : 105;
		ce.addNodeInfo(new NodeInfo(doc2, idx, jstart, (short) noteIndex, elRemove, noteMode));
		ElementFactory.updateParagraphStyles(pos, doc2, idx, jstart, 0, elRemove, noteMode);
		doc2.getBidiStrategy().resolveBidi(doc2, pos, totLen, true);
		((WPDocument) doc2).fireStructureUpdate(ce);
		doc2.setFlag(9, false);
		// Unlike removeParagraphs, this edit is recorded after the change, and its undo collects
		// the note range at that time.
		if (doc2.getUndoFlag()) {
			InsertNoteEdit ide = new InsertNoteEdit(doc2, area, tmPos, text);
			doc2.fireUndoableEditUpdate(ide);
		}
	}

	/**
	 * Binary-searches sheet idx for a note element whose position, read through getPM(), equals
	 * pos; returns true only on an exact match.
	 */
	public boolean isNoteAt(Document2 doc2, int idx, long pos) {
		int last = AuxSheetUtil.getParagraphCount(doc2.getIterator(pos).getParagraphSheet(pos), idx) - 1;
		int first = 0;
		if (last < -1) {
			return false;
		}

		ComposeElement ce = (ComposeElement) doc2.getElement(pos, idx, last);
		if (ce == null) {
			return false;
		}
		int posId = ce.getPositionID();
		// A pos past the last note's position or before the first note's cannot match, so both
		// ends are checked before searching.
		if (pos - doc2.getPM().getPosition(posId) > 0) {
			return false;
		}
		ce = (ComposeElement) doc2.getElement(pos, idx, 0);
		posId = ce.getPositionID();
		if (pos - doc2.getPM().getPosition(posId) < 0) {
			return false;
		}
		while (first <= last) {
			// + binds tighter than >>, so this is (first + last) / 2. Example: with positions 4,
			// 9, 15 and pos 9, i=1 gives a zero difference and true.
			int i = first + last >> 1;
			ce = (ComposeElement) doc2.getElement(pos, idx, i);
			posId = ce.getPositionID();
			long bPos = pos - doc2.getPM().getPosition(posId);
			if (bPos == 0) {
				return true;
			} else if (bPos > 0) {
				first = i + 1;
			} else {
				last = i - 1;
			}
		}
		return false;
	}

	@Override
	public int getRowIndex(long pos) {
		return WpTextUtils.getRowIndexAt(document, pos);
	}

	/**
	 * 获取尾注围域的长度.
	 * 
	 * @param offset
	 *            尾注第一个字符的偏移量.
	 */
	public int getNoteLength(Document2 doc2, long offset) {
		// Counting starts at 1 for the character at offset itself.
		int length = 1;
		Paragraph noteLeaf = doc2.getLeaf(offset);
		int type = doc2.getAttributeStyleManager().getNoteType(noteLeaf.getAttributes());
		int noteIndex = (type == 2) ? 104 : 105;
		// 讯资尾注围域长度为1
		if (doc2.getAttributeStyleManager().getNoteTextType(noteLeaf.getAttributes()) == 1) {
			return length;
		}
		int index = ElementTreeUtil.paragraphIndexAt(doc2, offset);
		DoorsRecord sheet = doc2.getRange(offset).getSheet(doc2);
		int rowStart = ElementTreeUtil.indexOfOffsetInRow(doc2, sheet, index, offset) + 1;
		int count = AuxSheetUtil.getParagraphCount(sheet, index);
		long currentOffset = offset;
		// Each following cell of the same note type adds its characters one by one; a cell of
		// another type, or type 0, returns the length so far.
		for (int j = rowStart; j < count; j++) {
			Paragraph ele = AuxSheetUtil.getCell(sheet, index, j);
			// 如果当下界上一个行属于尾注则包含在围域内
			if (type == 0 || type != doc2.getAttributeStyleManager().getNoteType(ele.getAttributes())) {
				return length;
			} else {
				// 是否在当前行
				long endOffset = doc2.getLeafEndOffset(currentOffset);
				// The character at offset is already counted, so only the first cell skips it.
				if (j == rowStart) {
					currentOffset += 1;
				}
				while (currentOffset < endOffset) {
					// The length is capped at 10, and scanning also stops before a main-text
					// character (area mask 0) that isNoteAt reports as a note mark.
					if (length >= 10) {
						return length;
					}
					if (WpTextUtils.getAreaMask(currentOffset) == 0 && isNoteAt(doc2, noteIndex, currentOffset)) {
						return length;
					}
					length += 1;
					currentOffset += 1;
				}
			}
		}
		return length;
	}

	/**
	 * 普通（脚）尾注模型.
	 * 
	 */
	// Caret's members over the names the note models implement.

	@Override
	public int getChildCount() {
		return getRowCount();
	}

	@Override
	public Paragraph getChildAt(int index) {
		return getParagraph(index);
	}

	@Override
	public Paragraph getElementByOffset(long offset) {
		return getLeaf(offset);
	}

	@Override
	public Paragraph[] getElementsInRange(long start, long end) {
		return getParagraphs(start, end);
	}

	@Override
	public int getIndexOfOffset(long offset) {
		return getRowIndex(offset);
	}

	@Override
	public void adjustRange(long start, long end) {
		removeNotes(start, end);
	}

	@Override
	public void resetRange(long start, long length) {
		clearNoteRange(start, length);
	}

	/**
	 * Note model for the area 3458764513820540928L, whose note elements are read from sheet 104.
	 */
	public static class NoteTypeOneModel extends NoteModel {

		protected NoteTypeOneModel(Document2 document) {
			super(document);
		}

		@Override
		public int getRowCount() {
			// The row count is the area's sheet row index, which findRow and findIndexByLocation
			// also treat as the number of notes.
			return WpTextUtils.getSheetRowIndex(document, 3458764513820540928L);
		}

		/**
		 * Sums the paragraphs of the first rows note elements, counting a null from getParagraphs0
		 * as zero.
		 */
		public int countParagraphs(Document2 doc2, int rows) {
			int count = 0;
			for (int i = 0; i < rows; i++) {
				Paragraph ep = getParagraph(i);
				Paragraph[] eps = doc2.getParagraphs0(ep);
				if (eps != null) {
					count += eps.length;
				}
			}
			return count;
		}

		@Override
		public Paragraph getParagraph(int row) {
			int idx = document.getIterator(3458764513820540928L).getRangeRow(3458764513820540928L);
			return document.getElement(3458764513820540928L, idx, row);
		}

		@Override
		public Paragraph getLeaf(long offset) {
			long area = WpTextUtils.getAreaMask(offset);
			// A main-text offset (area mask 0) yields the note located exactly there, found as the
			// only note in [offset, offset+1); offsets of other areas give null.
			if (area == 0) {// 围域
				Paragraph[] els = getNoteElements(document, offset, 1);
				if (els != null && els.length > 0) {
					return els[0];
				}
			} else if (area == 3458764513820540928L) {
				return super.getLeaf(offset);// 尾注区域，直接获取尾注区域的leafelement
			}
			return null;
		}

		@Override
		public Paragraph[] getParagraphs(long offset, long size) {
			long area = WpTextUtils.getAreaMask(offset);
			if (area != 0) { // 不是围域则返回
				return new Paragraph[0];
			}
			return getNoteElements(document, offset, size);
		}

		@Override
		public int getRowIndex(long pos) {
			long area = WpTextUtils.getAreaMask(pos);
			if (area != 3458764513820540928L) {
				ErrorLog.logError("", new Exception("不是ENDNOTE的offset"));
			}
			return super.getRowIndex(pos);
		}

		@Override
		public void removeNotes(long offset, long size) {
			removeParagraphs(document, 3458764513820540928L, offset, size);
		}

		/**
		 * 判断围域范围内是否包含尾注.
		 */
		public boolean hasNotesInRange(Document2 doc2, long tmPos, long size) {
			// Returns true when at least one note is located in [tmPos, tmPos+size) of the main
			// text.
			long area = WpTextUtils.getAreaMask(tmPos);
			if (area != 0) {// 不是围域则返回
				return false;
			}
			int startIndex = findIndexByLocation(doc2, tmPos, 3458764513820540928L);
			int endIndex = findIndexByLocation(doc2, tmPos + size, 3458764513820540928L);
			if (endIndex - startIndex > 0) {
				return true;
			}
			return false;
		}

		/**
		 * 删除范围内的尾注.
		 */
		@Override
		public void clearNoteRange(long offset, long length) {
			removeNoteRange(document, 3458764513820540928L, offset, length);
		}

		/**
		 * 判断尾注围域的Selection对象是否是行中的一段.
		 */
		public boolean isNoteBoundary(Document2 doc2, long offset, long size) {
			// Offsets outside the note area count as a boundary; inside it, the result is true
			// when both ends map to the same findRow result, including -1 for both.
			long area = WpTextUtils.getAreaMask(offset);
			if (area != 3458764513820540928L) {
				return true;
			}
			int s = findRow(offset, 3458764513820540928L, doc2);
			int e = findRow(offset + size, 3458764513820540928L, doc2);
			return e == s;
		}

		public Paragraph[] getNoteElements(Document2 doc2, long tmPos, long size) {
			int jstart = findIndexByLocation(doc2, tmPos, 3458764513820540928L);
			int jend = findIndexByLocation(doc2, tmPos + size, 3458764513820540928L);
			// Holds one element per note located in [tmPos, tmPos+size), taken from sheet 104 in
			// row order.
			Paragraph[] notes = new Paragraph[jend - jstart];
			Paragraph np;
			for (int j = jstart; j < jend; ++j) {
				np = doc2.getElement(tmPos, 104, j);
				notes[j - jstart] = np;
			}
			return notes;
		}
	}

	/**
	 * 连续性尾注模型
	 * 
	 */
	public static class NoteTypeTwoModel extends NoteModel {
		protected NoteTypeTwoModel(Document2 document) {
			super(document);
		}

		@Override
		public int getRowCount() {
			return WpTextUtils.getSheetRowIndex(document, 4611686018427387904L);
		}

		public int countParagraphs(Document2 doc2, int rows) {
			int count = 0;
			for (int i = 0; i < rows; i++) {
				Paragraph ep = getParagraph(i);
				Paragraph[] eps = doc2.getParagraphs0(ep);
				if (eps != null) {
					count += eps.length;
				}
			}
			return count;
		}

		@Override
		public Paragraph getParagraph(int row) {
			int idx = document.getIterator(4611686018427387904L).getRangeRow(4611686018427387904L);
			return document.getElement(4611686018427387904L, idx, row);
		}

		@Override
		public Paragraph getLeaf(long offset) {
			long area = WpTextUtils.getAreaMask(offset);
			if (area == 0) {// 围域
				Paragraph[] els = getNoteElementsOfTypeTwo(document, offset, 1);
				if (els != null && els.length > 0) {
					return els[0];
				}
			} else if (area == 4611686018427387904L) {
				return super.getLeaf(offset);// 尾注区域，直接获取尾注区域的leafelement
			}
			return null;
		}

		@Override
		public Paragraph[] getParagraphs(long offset, long size) {
			long area = WpTextUtils.getAreaMask(offset);
			if (area != 0) { // 不是围域则返回
				return new Paragraph[0];
			}
			return getNoteElementsOfTypeTwo(document, offset, size);
		}

		@Override
		public int getRowIndex(long pos) {
			long area = WpTextUtils.getAreaMask(pos);
			if (area != 4611686018427387904L) {
				ErrorLog.logError("", new Exception("不是ENDNOTE的offset"));
			}
			return super.getRowIndex(pos);
		}

		@Override
		public void removeNotes(long offset, long size) {
			removeParagraphs(document, 4611686018427387904L, offset, size);
		}

		public boolean hasNotesInRange(Document2 doc2, long tmPos, long size) {
			long area = WpTextUtils.getAreaMask(tmPos);
			if (area != 0) {// 不是围域则返回
				return false;
			}
			int startIndex = findIndexByLocation(doc2, tmPos, 4611686018427387904L);
			int endIndex = findIndexByLocation(doc2, tmPos + size, 4611686018427387904L);
			if (endIndex - startIndex > 0) {
				return true;
			}
			return false;
		}

		@Override
		public void clearNoteRange(long offset, long length) {
			removeNoteRange(document, 4611686018427387904L, offset, length);
		}

		public boolean isNoteBoundary(Document2 doc2, long offset, long size) {
			long area = WpTextUtils.getAreaMask(offset);
			if (area != 4611686018427387904L) {
				return true;
			}
			int s = findRow(offset, 4611686018427387904L, doc2);
			int e = findRow(offset + size, 4611686018427387904L, doc2);
			return e == s;
		}

		private Paragraph[] getNoteElementsOfTypeTwo(Document2 doc2, long tmPos, long size) {
			int jstart = findIndexByLocation(doc2, tmPos, 4611686018427387904L);
			int jend = findIndexByLocation(doc2, tmPos + size, 4611686018427387904L);
			Paragraph[] notes = new Paragraph[jend - jstart];
			Paragraph np;
			for (int j = jstart; j < jend; ++j) {
				np = doc2.getElement(tmPos, 105, j);
				notes[j - jstart] = np;
			}
			return notes;
		}
	}

	/**
	 * Undo record for insertNote: offset holds the area value and insertOffset the note position,
	 * as insertNote passes them; length is the mark text's length.
	 */
	private static class InsertNoteEdit extends AbstractEdit {

		private Document2 document;
		private long offset;
		private long insertOffset;
		private long length;
		
		private ProxyRecord removedNotes;

		InsertNoteEdit(Document2 doc, long offset, long pos, String content) {
			this.document = doc;
			this.offset = offset;
			this.insertOffset = pos;
			this.length = content.length();
			removedNotes = new ProxyRecord();
		}

		@Override
		public void die() {
			if (removedNotes != null) {
				// Each line index in the record names an aux slot 91 whose SheetObject is cleared
				// and disposed before the record is dropped.
				for (int i : removedNotes.getLineIndexes(document)) {
					SheetObject obj = (SheetObject) document.getAuxSheet().getObject(91, i);
					document.getAuxSheet().setObject(91, i, null);
					obj.dispose();
				}
				removedNotes.clear();
				removedNotes = null;
			}
			document = null;

		}

		@Override
		public boolean redo() {
			// getPM() is disabled while the saved note paragraphs are inserted back.
			document.getPM().setEnabled(false);
			((WPDocument)document).getProxyDocument().insertParagraphs(document, insertOffset, offset, removedNotes);
			document.getPM().setEnabled(true);
			return true;
		}

		@Override
		public boolean undo() {
			// The note range is captured before it is taken out and merged into any earlier
			// capture, so redo can reinsert it.
			ProxyRecord r = ((WPDocument)document).getProxyDocument().getNoteRange(document, offset, insertOffset, length);
			if (removedNotes == null) {
				removedNotes = r;
			} else {
				removedNotes.mergeFrom(r);
			}
			document.getPM().setEnabled(false);
			WpTextUtils.moveNoteArea(document, offset, insertOffset, length); // choice: the note range just collected by getNoteRange is taken out through moveNoteArea (NoteModel.removeParagraphs)
			document.getPM().setEnabled(true);

			return true;
		}

	}

	/**
	 * Undo record for removeParagraphs, built before the removal with the same area, position and
	 * size.
	 */
	private static class DeleteNoteEdit extends AbstractEdit {

		private Document2 document;
		private long offset;
		private long insertOffset;
		private long length;
		private ProxyRecord removedNotes;

		DeleteNoteEdit(Document2 doc, long offset, long pos, long length) {
			this.document = doc;
			this.offset = offset;
			this.insertOffset = pos;
			this.length = length;
			
			// The snapshot is taken while the notes still exist; undo inserts it back.
			removedNotes = ((WPDocument)document).getProxyDocument().getNoteRange(document, offset, insertOffset, length);
		}

		@Override
		public void die() {
			if (removedNotes != null) {
				for (int i : removedNotes.getLineIndexes(document)) {
					SheetObject obj = (SheetObject) document.getAuxSheet().getObject(91, i);
					document.getAuxSheet().setObject(91, i, null);
					obj.dispose();
				}
				removedNotes.clear();
				removedNotes = null;
			}
			document = null;

		}

		@Override
		public boolean redo() {
			// Redo captures the range again and merges it into the record before taking the notes
			// out.
			ProxyRecord r = ((WPDocument)document).getProxyDocument().getNoteRange(document, offset, insertOffset, length);
			removedNotes.mergeFrom(r);
			document.getPM().setEnabled(false);
			WpTextUtils.moveNoteArea(document, offset, insertOffset, length); // choice: the note range just collected by getNoteRange is taken out through moveNoteArea (NoteModel.removeParagraphs)
			document.getPM().setEnabled(true);

			return true;
		}

		@Override
		public boolean undo() {
			document.getPM().setEnabled(false);
			((WPDocument)document).getProxyDocument().insertParagraphs(document, insertOffset, offset, removedNotes);
			document.getPM().setEnabled(true);
			return true;
		}

	}
}
