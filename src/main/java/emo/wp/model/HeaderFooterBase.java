/*
 * Keeps the header and footer areas of a document in step with its body sections: it finds
 * header/footer elements by offset or index, inserts and removes them with undo support, and trims
 * them when body text spanning sections is deleted or collapsed. Header2 and Footer fix lookups to
 * one area mask each, while the base class holds the document and maps the Caret members at the
 * end onto its own methods. Slots are laid out three per section, so a slot's row is section*3 +
 * slot, as initSection, findPreviousEmpty and deleteRange compute. Structural edits set document
 * flag 0x9 to true before the work and back to false after it, save PM state into an undo edit,
 * and fire a ChangeEvent describing the change.
 */
package emo.wp.model;

import emo.api.text.model.Caret;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.book.model.SheetObject;
import app.table.model.TableModel;
import app.doors.DoorsRecord;
import app.doors.ProtectedSheetModel;
import app.doors.Disposable;
import emo.interfacekit.lookup.PackedTable;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.NodeInfo;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.ProxyDocument.ProxyRecord;
import emo.simpletext.model.edit.AbstractEdit;
import emo.system.ErrorLog;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.list.BNUtility;
import emo.wp.funcs.list.ListHandler;

import java.util.ArrayList;

/**
 * Header2 and Footer supply getCount and getElementByIndex for their own area, and the Caret
 * adapters at the end reach every lookup through these overridable methods.
 */
public abstract class HeaderFooterBase implements Caret {
	/**
	 * Document used by the instance lookups, deleteRange and collapseRange; most other methods act
	 * on the Document2 passed to them instead.
	 */
	protected Document2 doc;

	protected HeaderFooterBase(Document2 doc) {
		this.doc = doc;
	}

	/**
	 * Header view: every lookup is tied to the 0x1000000000000000L area mask, which insertSection
	 * pairs with kind 0x66.
	 */
	public static class Header2 extends HeaderFooterBase {
		protected Header2(Document2 doc) {
			super(doc);
		}

		@Override
		public int getCount() {
			return WpTextUtils.getSectionCountOf(this.doc, 0x1000000000000000L);
		}

		@Override
		public Paragraph getElementByIndex(int index) {
			// The header range row comes from an iterator at offset 0, and the element is then
			// looked up at that row and the given index.
			int i = this.doc.getIterator(0L).getRangeRow(0x1000000000000000L);
			return this.doc.getElement(0x1000000000000000L, i, index);
		}

		@Override
		public Paragraph getElementAt(long secpos) {
			// Offsets outside the header area give null instead of falling through to the base
			// lookup.
			return WpTextUtils.getAreaMask(secpos) != 0x1000000000000000L ? null : super.getElementAt(secpos);
		}

		@Override
		public int getSectionIndexAt(long secpos) {
			// A mismatched offset is only logged; the base result is still computed and returned.
			if (WpTextUtils.getAreaMask(secpos) != 0x1000000000000000L) {
				ErrorLog.logError("WP235023", new Exception("\u4e0d\u662fHEADER\u7684offset"));
			}
			return super.getSectionIndexAt(secpos);
		}
	}

	/**
	 * Footer view, the same as Header2 but over the 0x2000000000000000L mask, which insertSection
	 * pairs with any kind other than 0x66.
	 */
	public static class Footer extends HeaderFooterBase {
		protected Footer(Document2 doc) {
			super(doc);
		}

		@Override
		public int getCount() {
			return WpTextUtils.getSectionCountOf(this.doc, 0x2000000000000000L);
		}

		@Override
		public Paragraph getElementByIndex(int index) {
			int i = this.doc.getIterator(0L).getRangeRow(0x2000000000000000L);
			return this.doc.getElement(0x2000000000000000L, i, index);
		}

		@Override
		public Paragraph getElementAt(long offset) {
			// Offsets outside the footer area give null.
			return WpTextUtils.getAreaMask(offset) != 0x2000000000000000L ? null : super.getElementAt(offset);
		}

		@Override
		public int getSectionIndexAt(long secpos) {
			// As in Header2, a wrong area is logged and not rejected.
			if (WpTextUtils.getAreaMask(secpos) != 0x2000000000000000L) {
				ErrorLog.logError("WP235023", new Exception("\u4e0d\u662fFOOTER\u7684offset"));
			}
			return super.getSectionIndexAt(secpos);
		}
	}

	/**
	 * Inserts one empty header or footer slot at sectionIndex. It opens one position in the text,
	 * builds a styled paragraph holding a single '\r', shifts the area's element rows, registers a
	 * new header or footer wrapper over that paragraph row, and fires a structure event. The
	 * initPara argument is not read.
	 */
	private void insertSection(Document2 doc, int sectionIndex, short kind, boolean initPara) {
		StyleUndoEdit undoEdit = null;
		// With undo on, the PM state is saved before any change and again at the end, so
		// StyleUndoEdit can swap whole states.
		if (doc.getUndoFlag()) {
			undoEdit = new StyleUndoEdit(doc, sectionIndex, kind);
			undoEdit.setSavedState(doc.getPM().save());
			doc.fireUndoableEditUpdate(undoEdit);
		}
		
		// 在每次调用结束后都应该置为false
		doc.setFlag(0x9, true);
		boolean isHeader = (kind == 0x66);
		long areaKind = isHeader ? 0x1000000000000000L : 0x2000000000000000L;
		int areaIndex = WpTextUtils.getRangeRow2(doc, areaKind);

		// The slot goes at the area start unless an earlier slot exists. The loop walks back to
		// the nearest non-null element and inserts at its end. Example: sectionIndex 4, slot 3
		// null, slot 2 present gives insInd = end offset of slot 2.
		long insInd = areaKind;
		if (sectionIndex > 0) {
			for (int i = sectionIndex - 1; i >= 0; --i) {
				Paragraph para = doc.getElement(kind, i);
				if (para == null) {
					continue;
				}
				insInd = para.getEndOffset(doc);
				break;
			}
		}		
		
		int sParaRow = ElementFactory.getStartParagraphRow2(doc, areaKind);
		int eParaRow = ElementFactory.getEndParagraphRow2(doc, areaKind);
		int startParaRow = ElementFactory.findRowIndexByOffset(doc, insInd);
		// When the area's start and end paragraph rows are equal, the row range adjusted below
		// ends at the insertion row.
		if (sParaRow == eParaRow) {
			eParaRow = startParaRow;
		}
		
		// One position is opened at insInd, and the paragraph created below spans exactly [insInd,
		// insInd + 1).
		doc.getPM().shiftRange(insInd, 1L);
		doc.getPM().adjustRows(doc, insInd, 1L, startParaRow, eParaRow);
		
		Paragraph[] added = new Paragraph[1];
		Paragraph[] removed = new Paragraph[0];
		
		SimpleAttributeSet attr = new SimpleAttributeSet();
		AttributeStyleManager asm = (AttributeStyleManager)doc.getAttributeStyleManager();
		// Style ID 0x1f styles a header paragraph and 0x20 a footer one, the same pair isEmptySlot
		// checks against.
		int sid = asm.getStyleIndexByID(isHeader ? 0x1f : 0x20);
		asm.setBasedStyle(attr, sid);
		added[0] = WpTextUtils.createParagraph(doc, attr, insInd, insInd + 1);
		
		// The first update inserts the paragraph at startParaRow. The second puts a one-character
		// '\r' text element in it, which fills the single opened position.
		ElementFactory.updateParagraphStyles(0L, doc, startParaRow, 0, 1, removed, added);
		ElementFactory.updateParagraphStyles(0L, doc, startParaRow, 1, 0, removed, new Paragraph[]{ WpTextUtils.createTextElement(doc, null, new char[] { '\r' }) });
		
		// Rows of the slots from sectionIndex on are shifted by one before the new wrapper takes
		// sectionIndex.
		ElementFactory.shiftElementRows(doc, areaIndex, sectionIndex, 1, true);
		
		added = new Paragraph[1];
		removed = new Paragraph[0];
		
		// The wrapper covers rows startParaRow to startParaRow + 1, which is just the paragraph
		// inserted above.
		Paragraph para = kind == 0x66 ?
				WpTextUtils.createHeaderParagraph(doc, startParaRow, startParaRow + 1) :
				WpTextUtils.createFooterParagraph(doc, startParaRow, startParaRow + 1);
		
		added[0] = para;
		
		ElementFactory.updateParagraphStyles(0L, doc, areaIndex, sectionIndex, 0, removed, added);
		
		WPDocument wDoc = (WPDocument) doc;
		// The event reports an insertion of length 1 at insInd. Its NodeInfo lists the new wrapper
		// under areaIndex and sectionIndex, and the bidi strategy is told before the event is
		// fired.
		ChangeEvent changeEvent = wDoc.createSpecialEvent(doc, insInd, 1L, 1, 0);
		changeEvent.addNodeInfo(new NodeInfo(doc, areaIndex, sectionIndex, kind, removed, added));
		doc.getBidiStrategy().textInserted(doc, insInd, 1L, true);
		
		wDoc.fireStructureUpdate(changeEvent);
		doc.setFlag(0x9, false);
		
		if (undoEdit != null) {
			undoEdit.setNewState(doc.getPM().save());
		}
	}

	/**
	 * For each table ID, reads the aux-sheet entry under 0x59, drops that object from the
	 * document's table list and clears the entry. A null array or a missing entry is skipped.
	 */
	private void removeAuxObjects(Document2 doc, int[] tableIds) {
		for (int i = 0; tableIds != null && i < tableIds.length; ++i) {
			Object auxObject = FloatView.getValue(doc.getAuxSheet(), 0x59, tableIds[i]);
			if (auxObject == null) {
				continue;
			}
			TableUtils.getTableList(doc).remove(auxObject);
			FloatView.setAuxValue(doc, doc.getAuxSheet(), 0x59, tableIds[i], null);
		}
	}

	/**
	 * The second argument is a length, so the tables searched lie in [start, start + end). The
	 * result holds each table's 0x3EB0 attribute in table order, grown by one per table. It is
	 * null when no table with an element is found.
	 */
	private int[] collectAttrIds(Document2 doc, long start, long end) {
		TableModel[] tables = TableUtils.getTablesInRange(doc, start, start + end);
		int[] attrs = null;
		for (int i = 0; tables != null && i < tables.length; ++i) {
			if (tables[i] == null)
				continue;
			Paragraph ce = tables[i].getElement();
			if (ce == null) {
				continue;
			}
			int attrId = PackedTable.lookup(ce.getOtherAttr(), 0x3EB0);
			if (attrs == null) {
				attrs = new int[] { attrId };
				continue;
			}
			int[] temp = new int[attrs.length + 1];
			System.arraycopy(attrs, 0, temp, 0, attrs.length);
			temp[temp.length - 1] = attrId;
			attrs = temp;
		}
		return attrs;
	}

	/**
	 * Removes only the text from the start of the first non-null slot to the end of the last
	 * non-null one among sectionCount slots from sectionIndex. Null slots between them fall inside
	 * that span. Example: slots 3, 4, 5 with slot 3 null gives f = 1 and l = 2, so the text from
	 * the start of slot 4 to the end of slot 5 is removed. No undo edit, area-entry update or row
	 * shift is made here.
	 */
	private static void removeElements(int sectionIndex, int sectionCount, short kind, Document2 doc) {
		if (sectionCount == 0) {
			return;
		}
		boolean isHeader = (kind == 0x66);
		Paragraph[] removed = new Paragraph[sectionCount];
		int f = -1;
		int l = -1;
		for (int i = 0; i < sectionCount; ++i) {
			int n = sectionIndex + i;
			removed[i] = (ComposeElement)(isHeader ? doc.getHeaderElement(n) : doc.getFooterElement(n));
			if (removed[i] == null) {
				continue;
			}
			if (f == -1) {
				// The first non-null slot sets both ends, so a lone element spans only itself.
				l = f = i;
				continue;
			}
			l = i;
		}
		if (f == -1 || l == -1) {
			return;
		}
		long so = removed[f].getStartOffset(doc);
		long eo = removed[l].getEndOffset(doc);
		FUtilities.remove(so, eo - so, doc);
	}

	/**
	 * For each of header slots 0–2 and footer slots 0–2 that is missing, a one-entry null
	 * placeholder is applied and then addSection inserts a real empty element in that slot.
	 */
	private void ensureHeadersFooters(Document2 doc) {
		Paragraph[] removed = new Paragraph[0];
		Paragraph[] added = new Paragraph[1];
		if (doc.getHeaderElement(0) == null) {
			applyElements(doc, 0x66, 0, 0, added, removed);
			addSection(doc, 0, (short)0x66);
		}
		if (doc.getHeaderElement(1) == null) {
			applyElements(doc, 0x66, 1, 0, added, removed);
			addSection(doc, 1, (short)0x66);
		}
		if (doc.getHeaderElement(2) == null) {
			applyElements(doc, 0x66, 2, 0, added, removed);
			addSection(doc, 2, (short)0x66);
		}
		if (doc.getFooterElement(0) == null) {
			applyElements(doc, 0x67, 0, 0, added, removed);
			addSection(doc, 0, (short)0x67);
		}
		if (doc.getFooterElement(1) == null) {
			applyElements(doc, 0x67, 1, 0, added, removed);
			addSection(doc, 1, (short)0x67);
		}
		if (doc.getFooterElement(2) == null) {
			applyElements(doc, 0x67, 2, 0, added, removed);
			addSection(doc, 2, (short)0x67);
		}
	}

	/**
	 * True only when the document has header/footer content, the slot's element exists, it spans
	 * at most one paragraph row, and that paragraph is at most one character long. It must then
	 * either have the 265537 sheet style or carry exactly three attributes whose -307 entry is the
	 * default header/footer style.
	 */
	private boolean isEmptySlot(Document2 doc, int kind, int index) {
		if (!this.hasContent(doc, 0L)) {
			return false;
		}
		long kindId = kind == 0x66 ? 0x1000000000000000L : 0x2000000000000000L;
		ComposeElement ele = (ComposeElement)doc.getElement(kindId, kind, index);
		if (ele == null) {
			return false;
		}
		Paragraph para = doc.getElement(kindId, ele.getStartParaRow(doc), 0);
		if (ele.getEndParaRow(doc) - ele.getStartParaRow(doc) <= 1 && para.getLength(doc) <= 1L) {
			if (ele.getSheet().resolveStyleId() == 265537) {
				return true;
			}
			short[] attrs = para.getAttributes(doc);
			int styleId = doc.getAttributeStyleManager().getStyleIndexByID(kind == 0x66 ? 0x1f : 0x20);
			if (attrs != null && attrs.length == 3) {
				int sid = PackedTable.lookup(attrs, -307);
				return sid == styleId;
			}
		}
		return false;
	}

	/**
	 * Starts at row index*3 + slot and steps back three rows, one section, for each section whose
	 * slot is null, returning the first row that has an element. Example: index 2, slot 1, section
	 * 2 null, section 1 present gives 7, then 4. Section 0 never counts as null, so the walk stops
	 * there at the latest.
	 */
	public int findPreviousEmpty(Document2 doc, int index, int slot, int kind) {
		int areaRow = index * 3 + slot;
		for (int i = index; i >= 0; --i) {
			if (isNullElement(doc, i, slot, kind)) {
				areaRow -= 3;
				continue;
			}
			return areaRow;
		}
		return areaRow;
	}

	/**
	 * Scans the area's elements for the one identical to the header or footer element at offset,
	 * and the match's position mod 3 is the slot. Example: a match at i = 5 gives slot 2. With no
	 * match, i ends at count and count % 3 is returned. Any offset not in the header area takes
	 * the footer branch.
	 */
	public int getSlotIndex(Document2 doc, long offset) {
		long areaKind = WpTextUtils.getAreaMask(offset);
		int areaIndex = WpTextUtils.getRangeRow2(doc, offset);
		if (areaKind == 0x1000000000000000L) {
			Paragraph para0 = doc.getHeader(offset);
			int count = WpTextUtils.getSectionCountOf(doc, offset);
			int i = 0;
			while (i < count) {
				Paragraph para1 = doc.getElement(offset, areaIndex, i);
				if (para1 != null && para1 == para0) {
					break;
				}
				++i;
			}
			return i % 3;
		}
		Paragraph para0 = doc.getFooter(offset);
		int count = WpTextUtils.getSectionCountOf(doc, offset);
		int i = 0;
		while (i < count) {
			Paragraph para1 = doc.getElement(offset, areaIndex, i);
			if (para1 != null && para1 == para0) {
				break;
			}
			++i;
		}
		return i % 3;
	}

	@Override
	public Paragraph getElementAt(long offset) {
		return WpTextUtils.getAreaMask(offset) == 0x1000000000000000L ? doc.getHeader(offset) : doc.getFooter(offset); // choice: the element at offset read as the header/footer element there, as getSlotIndex finds it
	}

	@Override
	public Paragraph[] getElements(long start, long end) {
		// No range query is offered, so getElements and getElementsInRange always give null.
		return null;
	}

	@Override
	public int getSectionIndexAt(long secpos) {
		return WpTextUtils.getSectionIndexOf(doc, secpos);
	}

	/**
	 * Removes count consecutive slots from row from, together with their text, rows, list
	 * numbering and table aux objects. It records a ProxyUndoEdit so the removed rows can be
	 * reinserted. If every slot is null, only the area entries are updated.
	 */
	public void removeSections(int from, int count, short kind, Document2 doc) {
		if (count == 0) {
			return;
		}
		boolean isHeader = (kind == 0x66);
		int areaIndex = WpTextUtils.getRangeRow2(doc, isHeader ? 0x1000000000000000L : 0x2000000000000000L);
		Paragraph[] removed = new Paragraph[count];
		int[] sParaRow = new int[count];
		int[] eParaRow = new int[count];
		int f = -1;
		int l = -1;
		ComposeElement ele = null;
		for (int i = 0; i < count; ++i) {
			int n = from + i;
			ele = (ComposeElement)(isHeader ? doc.getHeaderElement(n) : doc.getFooterElement(n));
			removed[i] = ele;
			if (removed[i] == null) {
				continue;
			}
			if (f == -1) {
				f = i;
			}
			l = i;
			sParaRow[i] = ele.getStartParaRow(doc);
			eParaRow[i] = ele.getEndParaRow(doc);
		}
		if (f == -1) {
			// With nothing but nulls, the null array goes through applyElements with no offset or
			// row changes.
			applyElements(doc, areaIndex, from, 0, removed, new Paragraph[0]);
			return;
		}
		int sParaRow2 = ((ComposeElement)removed[f]).getStartParaRow(doc);
		int eParaRow2 = ((ComposeElement)removed[l]).getEndParaRow(doc);
		// The number of paragraph rows spanned from the first to the last non-null slot. Example:
		// rows 10 to 14 gives 4 rows to drop.
		int preParaNum = eParaRow2 - sParaRow2;
		long so = removed[f].getStartOffset(doc);
		long eo = removed[l].getEndOffset(doc);
		// Table IDs are gathered while the tables still lie in the range and are used to clear aux
		// objects after the removal.
		int[] attrIds = this.collectAttrIds(doc, so, eo - so);
		ListHandler listHandler = null;
		if (FUtilities.existHandler(5, doc)) {
			listHandler = (ListHandler)doc.getHandler(5);
		}
		long[] points = null;
		ArrayList<Integer> referIndexes = null;
		if (listHandler != null) {
			// The list handler's undo flag is off during its remove and then set back to its old
			// value. The list change is recorded through addListUpdateEdit with the single point
			// so.
			boolean listUndoFlag = listHandler.getListUndoFlag();
			listHandler.setListUndoFlag(false);
			listHandler.remove(so, eo - so);
			listHandler.setListUndoFlag(listUndoFlag);
			referIndexes = listHandler.getRemoveIndex();
			points = new long[]{so};
			BNUtility.addListUpdateEdit(doc, listHandler, points, referIndexes, true, false);
		}
		
		ProxyUndoEdit undoEdit = null;
		if (doc.getUndoFlag()) {
			// The undo edit is built before any structure change, because its constructor collects
			// the proxy record of the slots still in place.
			undoEdit = new ProxyUndoEdit(from, count, kind, doc);
			undoEdit.setUndoState(doc.getPM().save());
			doc.fireUndoableEditUpdate(undoEdit);
		}
		
		// 在每次调用结束后都应该置为false
		doc.setFlag(0x9, true);
		
		WPDocument wDoc = (WPDocument) doc;
		ChangeEvent changeEvent = wDoc.createSpecialEvent(doc, so, eo - so, 2, 0);
		// This end row is read before rows shift, and preParaNum is subtracted from it when PM
		// elements are moved.
		int eParaRowOfStr = ElementFactory.getEndParagraphRow2(doc, so);
		Paragraph[] added = new Paragraph[0];
		changeEvent.addNodeInfo(new NodeInfo(doc, areaIndex, from, kind, removed, added));
		wDoc.fireStructureUpdate(changeEvent);
		
		int eParaRow3 = sParaRow2 + preParaNum;
		// Paragraphs in the doomed rows are captured now, because the updates below remove them
		// from the row table at sParaRow2.
		Paragraph[] removed2 = new Paragraph[preParaNum];
		for (int j = sParaRow2; j < eParaRow3; ++j) {
			removed2[j - sParaRow2] = doc.getElement(so, j, 0);
		}
		
		// Steps in order: drop the area entries, shift later slot rows back by preParaNum, remove
		// the captured paragraphs, shift PM elements and ranges back by the removed length, then
		// tell the bidi strategy.
		ElementFactory.updateParagraphStyles(0L, doc, areaIndex, from, 0, removed, added);
		ElementFactory.shiftElementRows(doc, areaIndex, from, -preParaNum, true);
		ElementFactory.updateParagraphStyles(0L, doc, sParaRow2, 0, 1, removed2, added);
		doc.getPM().shiftElements(doc, so, eo - so, sParaRow2, eParaRowOfStr - preParaNum);
		doc.getPM().shiftRange(so, -(eo - so));
		doc.getBidiStrategy().textRemoved(doc, so, eo - so, true);
		
		if (undoEdit != null) {
			undoEdit.setRedoState(doc.getPM().save());
		}
		
		// 在每次调用结束后都应该置为false
		doc.setFlag(0x9, false);
		
		// Aux objects and list resequencing are handled after the flag is cleared, using the IDs
		// and indexes gathered before removal.
		this.removeAuxObjects(doc, attrIds);
		if (referIndexes != null && listHandler != null) {
			BNUtility.addListUpdateEdit(doc, listHandler, points, referIndexes, false, false);
			listHandler.updateBNSequence(referIndexes, false, points, false);
		}
	}

	/**
	 * Adds three header slots and then three footer slots for section pageCount at rows
	 * pageCount*3 to pageCount*3 + 2. Example: pageCount 2 gives rows 6, 7 and 8.
	 */
	public void initSection(Document2 doc, int pageCount) {
		for (int i = 0; i < 3; ++i) {
			this.insertSection(doc, pageCount * 3 + i, (short)0x66, true);
		}
		for (int i = 0; i < 3; ++i) {
			this.insertSection(doc, pageCount * 3 + i, (short)0x67, true);
		}
	}

	/**
	 * Applies an area-entry change and, with undo on, records only the array lengths.
	 * LayoutUndoEdit replays the change with fresh null arrays of those lengths, swapped for undo.
	 */
	protected void applyElements(Document2 doc, int kind, int index, int nEmpty, Paragraph[] added, Paragraph[] removed) {
		ElementFactory.updateParagraphStyles(0L, doc, kind, index, nEmpty, added, removed);
		if (doc.getUndoFlag()) {
			doc.fireUndoableEditUpdate(new LayoutUndoEdit(doc, kind, index, nEmpty, added.length, removed.length));
		}
	}

	public void addSection(Document2 doc, int index, short kind) {
		this.insertSection(doc, index, kind, false);
	}

	/**
	 * Writes default entries for three headers and three footers into sheet, one per row from pos
	 * to pos + 5. Each row gets a one-position paragraph at area offset 0, 1 or 2 and a '\n' text
	 * element. Each header or footer wrapper covers that row and is stored under hs or fs with
	 * slot 0, 1 or 2.
	 */
	public void setupDefaultElements(Document2 doc, DoorsRecord sheet, int pos) {
		char[] endChar = new char[] { '\n' };
		SimpleAttributeSet nAttr = new SimpleAttributeSet();
		SimpleAttributeSet fAttr = new SimpleAttributeSet();
		AttributeStyleManager asm = (AttributeStyleManager)doc.getAttributeStyleManager();
		asm.setBasedStyle(nAttr, asm.getStyleIndexByID(0x1f));
		asm.setBasedStyle(fAttr, asm.getStyleIndexByID(0x20));
		int bo = pos + 1;
		Paragraph h0 = WpTextUtils.createHeaderParagraph(doc, pos, bo);
		// hs and fs come from the area index plus 101.
		int hs = WpTextUtils.getAreaIndex(0x1000000000000000L) + 101;
		FloatView.setAuxValue(doc, sheet, hs, 0, h0);
		FloatView.setAuxValue(doc, sheet, pos, 0, WpTextUtils.createParagraph(doc, nAttr, 0x1000000000000000L, 0x1000000000000001L));
		FloatView.setAuxValue(doc, sheet, pos, 1, WpTextUtils.createTextElement(doc, null, endChar));
		pos = bo;
		bo = pos + 1;
		Paragraph h1 = WpTextUtils.createHeaderParagraph(doc, pos, bo);
		FloatView.setAuxValue(doc, sheet, hs, 1, h1);
		FloatView.setAuxValue(doc, sheet, pos, 0, WpTextUtils.createParagraph(doc, nAttr, 0x1000000000000001L, 0x1000000000000002L));
		FloatView.setAuxValue(doc, sheet, pos, 1, WpTextUtils.createTextElement(doc, null, endChar));
		pos = bo;
		bo = pos + 1;
		Paragraph h2 = WpTextUtils.createHeaderParagraph(doc, pos, bo);
		FloatView.setAuxValue(doc, sheet, hs, 2, h2);
		FloatView.setAuxValue(doc, sheet, pos, 0, WpTextUtils.createParagraph(doc, nAttr, 0x1000000000000002L, 0x1000000000000003L));
		FloatView.setAuxValue(doc, sheet, pos, 1, WpTextUtils.createTextElement(doc, null, endChar));
		pos = bo;
		bo = pos + 1;
		Paragraph f1 = WpTextUtils.createFooterParagraph(doc, pos, bo);
		int fs = WpTextUtils.getAreaIndex(0x2000000000000000L) + 101;
		FloatView.setAuxValue(doc, sheet, fs, 0, f1);
		FloatView.setAuxValue(doc, sheet, pos, 0, WpTextUtils.createParagraph(doc, fAttr, 0x2000000000000000L, 0x2000000000000001L));
		FloatView.setAuxValue(doc, sheet, pos, 1, WpTextUtils.createTextElement(doc, null, endChar));
		pos = bo;
		bo = pos + 1;
		Paragraph f2 = WpTextUtils.createFooterParagraph(doc, pos, bo);
		FloatView.setAuxValue(doc, sheet, fs, 1, f2);
		FloatView.setAuxValue(doc, sheet, pos, 0, WpTextUtils.createParagraph(doc, fAttr, 0x2000000000000001L, 0x2000000000000002L));
		FloatView.setAuxValue(doc, sheet, pos, 1, WpTextUtils.createTextElement(doc, null, endChar));
		pos = bo;
		bo = pos + 1;
		Paragraph f3 = WpTextUtils.createFooterParagraph(doc, pos, bo);
		FloatView.setAuxValue(doc, sheet, fs, 2, f3);
		FloatView.setAuxValue(doc, sheet, pos, 0, WpTextUtils.createParagraph(doc, fAttr, 0x2000000000000002L, 0x2000000000000003L));
		FloatView.setAuxValue(doc, sheet, pos, 1, WpTextUtils.createTextElement(doc, null, endChar));
	}

	/**
	 * True only when the area flag is set for all three slots of both kind 102 (header) and kind
	 * 103 (footer).
	 */
	public boolean hasAllSections(Document2 doc) {
		for (int i = 0; i < 2; ++i) {
			int kind = i == 0 ? 102 : 103;
			for (int j = 0; j < 3; ++j) {
				if (WpTextUtils.isAreaFlagSet(doc, kind, j)) {
					continue;
				}
				return false;
			}
		}
		return true;
	}

	public boolean canRemoveSection(Document2 doc, int kind, int index) {
		// When the system sheet has the 265537 style, no slot may be removed; otherwise the slot
		// must pass isEmptySlot.
		if (doc.getSysSheet().resolveStyleId() == 265537) {
			return false;
		}
		return this.isEmptySlot(doc, kind, index);
	}

	public boolean isHeaderFooterElement(Document2 doc, Paragraph para) {
		// True only for a paragraph starting in the header or footer area whose slot, looked up by
		// its section index, passes isEmptySlot.
		long secpos = para.getStartOffset(doc);
		long areaKind = WpTextUtils.getAreaMask(secpos);
		if (areaKind == 0x1000000000000000L || areaKind == 0x2000000000000000L) {
            int kind = areaKind == 0x1000000000000000L ? 102 : 103;
            return this.isEmptySlot(doc, kind, WpTextUtils.getSectionIndexOf(doc, secpos));
        }
		return false;
	}

	/** Whether para lies in the header or the footer area of doc. */
	public boolean containsElement(Document2 doc, Paragraph para) {
		long areaKind = WpTextUtils.getAreaMask(para.getStartOffset(doc));
		return areaKind == 0x1000000000000000L || areaKind == 0x2000000000000000L;
	}

	@Override
	public void deleteRange(long secpos, long endpos) {
		// endpos is used as a length from secpos. The method acts only when the document has
		// header/footer content, secpos is in the body (mask 0), and the deletion is shorter than
		// the area.
		if (this.hasContent(this.doc, secpos) && WpTextUtils.getAreaMask(secpos) == 0x0) {
			long areaStart = doc.getAreaStartOffset(secpos);
			long areaEnd = doc.getAreaEndOffset(secpos);
			if (endpos >= areaEnd - areaStart) {
				return;
			}
			long areaEndPos = secpos + endpos;
			int sInd = WpTextUtils.getSectionIndexOf(doc, secpos);
			// A deletion ending exactly at the area end is measured one position earlier, so it
			// stays in the last section.
			int eInd = WpTextUtils.getSectionIndexOf(doc, areaEndPos < areaEnd ? areaEndPos : areaEndPos - 1);
			int count = doc.getSectionCount(0L);
			int i;
			int mInd = 0;
			if (eInd > sInd && eInd < count) {
				for (i = 0; i < 3; ++i) {
					// mInd becomes the largest section index reported over the six header and
					// footer slots of section eInd.
					int min = WpTextUtils.queryAreaValue(doc, eInd, i, 102) / 3; // choice: getAreaCount joined to queryAreaValue (same (doc, section, slot, director) pattern as getHeaderElementAt)
					if (mInd < min) {
						mInd = min;
					}
				}
				for (i = 0; i < 3; ++i) {
					int min = WpTextUtils.queryAreaValue(doc, eInd, i, 103) / 3;
					if (mInd >= min) {
						continue;
					}
					mInd = min;
				}
				// Example: sInd 1, eInd 4 and mInd 2 give removeSections(3, 3), and then, with
				// mInd at 3, removeSections(9, 3), for both kinds.
				if (mInd >= sInd && mInd < eInd) {
					removeSections(sInd * 3, (mInd - sInd) * 3, (short)102, doc);
					removeSections(sInd * 3, (mInd - sInd) * 3, (short)103, doc);
					++mInd;
					removeSections(mInd * 3, (eInd - mInd) * 3, (short)102, doc);
					removeSections(mInd * 3, (eInd - mInd) * 3, (short)103, doc);
				} else if (mInd == eInd) {
					removeSections(sInd * 3, (eInd - sInd) * 3, (short)102, doc);
					removeSections(sInd * 3, (eInd - sInd) * 3, (short)103, doc);
				} else if (mInd < sInd) {
					Document2 doc2 = doc;
					int nEmpty = (eInd - sInd) * 3;
					Paragraph[] added = new Paragraph[nEmpty];
					Paragraph[] removed = new Paragraph[0];
					applyElements(doc2, 102, sInd * 3, 0, added, removed);
					applyElements(this.doc, 103, sInd * 3, 0, new Paragraph[nEmpty], new Paragraph[0]);
					return;
				}
				// Removals starting at section 0 can empty the first three slots, so any missing
				// one is refilled.
				if (sInd == 0) {
					this.ensureHeadersFooters(doc);
				}
			}
		}
	}

	/**
	 * Section 0 is never reported null; for any other section the slot is null when no element
	 * sits at row index*3 + slot.
	 */
	public boolean isNullElement(Document2 doc, int index, int slot, int kind) {
		if (index == 0) {
			return false;
		}
		Paragraph ele = doc.getElement(kind, index * 3 + slot);
		return ele == null;
	}

	public boolean hasContent(Document2 doc, long offset) {
		boolean succ = false;
		// A protected sheet never counts as having content.
		DoorsRecord sheet = doc.getIterator(offset).getRangeSheet(offset);
		if(sheet instanceof ProtectedSheetModel){
			return false;
		}
		// Content means at least one item in the header range row or in the footer range row.
		return FloatView.getItemCount(sheet, doc.getIterator(offset).getRangeRow(0x1000000000000000L)) > 0
				|| FloatView.getItemCount(sheet, doc.getIterator(offset).getRangeRow(0x2000000000000000L)) > 0 ? true : succ;
	}

	@Override
	public void collapseRange(long secpos, long endpos) {
		// Same section arithmetic as deleteRange, but gated by the header-area flag. It uses
		// removeElements, so only text is removed: no area entries, undo edit, placeholders or
		// refill step.
		if (WpTextUtils.isHeaderAreaFlagged(this.doc, secpos) && WpTextUtils.getAreaMask(secpos) == 0x0) {
			long areaStart = this.doc.getAreaStartOffset(secpos);
			long areaEnd = this.doc.getAreaEndOffset(secpos);
			if (endpos >= areaEnd - areaStart) {
				return;
			}
			long areaEndPos = endpos + secpos;
			int sInd = WpTextUtils.getSectionIndexOf(doc, secpos);
			int eInd = WpTextUtils.getSectionIndexOf(doc, areaEndPos < areaEnd ? areaEndPos : areaEndPos - 1);
			int count = this.doc.getSectionCount(0L);
			if (eInd <= sInd || eInd >= count) {
				return;
			}
			int mInd = 0;
			if (WpTextUtils.getAreaMask(secpos) == 0x0) {
				for (int i = 0; i < 3; ++i) {
					int min = WpTextUtils.queryAreaValue(this.doc, eInd, i, 102) / 3;
					if (mInd < min) {
						mInd = min;
					}
				}
				for (int i = 0; i < 3; ++i) {
					int min = WpTextUtils.queryAreaValue(this.doc, eInd, i, 103) / 3;
					if (mInd >= min) {
						continue;
					}
					mInd = min;
				}
				if (mInd >= sInd && mInd < eInd) {
					removeElements(sInd * 3, (mInd - sInd) * 3, (short)102, this.doc);
					removeElements(sInd * 3, (mInd - sInd) * 3, (short)103, this.doc);
					++mInd;
					removeElements(mInd * 3, (eInd - mInd) * 3, (short)102, this.doc);
					removeElements(mInd * 3, (eInd - mInd) * 3, (short)103, this.doc);
				} else if (mInd == eInd) {
					removeElements(sInd * 3, (eInd - sInd) * 3, (short)102, this.doc);
					removeElements(sInd * 3, (eInd - sInd) * 3, (short)103, this.doc);
				}
			}

		}
	}

	/**
	 * Replays an applyElements change from counts alone: the index, the kind and the nEmpty value
	 * kept in flag. The write lock is taken around each replay and released in finally.
	 */
	private static class LayoutUndoEdit extends AbstractEdit {
		private Document2 d;
		private int rCount;
		private int aCount;
		private int ind;
		private int kind;
		private int flag;

		private LayoutUndoEdit(Document2 doc, int kind, int index, int flag, int remCount, int count) {
			this.d = doc;
			this.rCount = remCount;
			this.aCount = count;
			this.ind = index;
			this.kind = kind;
			this.flag = flag;
		}

		@Override
		public void die() {
			this.d = null;
		}

		@Override
		public boolean redo() {
			try {
				this.d.writeLock();
				WpTextUtils.updateParagraphStylesOf(0L, null, this.d, this.kind, this.ind, this.flag, new Paragraph[this.rCount], new Paragraph[this.aCount]);
			} finally {
				this.d.writeUnlock();
			}
			return true;
		}

		@Override
		public boolean undo() {
			try {
				this.d.writeLock();
				WpTextUtils.updateParagraphStylesOf(0L, null, this.d, this.kind, this.ind, this.flag, new Paragraph[this.aCount], new Paragraph[this.rCount]);
			} finally {
				this.d.writeUnlock();
			}
			return true;
		}
	}

	/**
	 * Holds PM snapshots from before (removed) and after (added) an insertSection call.
	 */
	private static class StyleUndoEdit extends AbstractEdit {
		private Object[] removed;
		private Object[] added;
		private int index;
		private short kind;
		private Document2 d2;

		private StyleUndoEdit(Document2 doc, int index, short kind) {
			this.index = index;
			this.kind = kind;
			this.d2 = doc;
		}

		public void setNewState(Object[] added) {
			this.added = added;
		}

		public void setSavedState(Object[] removed) {
			this.removed = removed;
		}

		@Override
		public void die() {
			this.d2 = null;
		}

		@Override
		public boolean redo() {
			// The PM is inactive while the after-state is restored and the area change is
			// notified; failure returns false, and the PM is reactivated in finally.
			this.d2.getPM().setActive(false);
			try {
				this.d2.writeLock();
				this.d2.getPM().restore(this.added);
				WpTextUtils.notifyAreaChange(this.d2, this.index, this.kind);
			} catch (Exception e) {
				return false;
			} finally {
				this.d2.writeUnlock();
				this.d2.getPM().setActive(true);
			}
			return true;
		}

		@Override
		public boolean undo() {
			this.d2.getPM().setActive(false);
			try {
				this.d2.writeLock();
				// Undo dispatches an area update for one slot at index. The before-state is
				// restored in finally after the PM is reactivated, so it runs even when the
				// dispatch fails.
				WpTextUtils.dispatchAreaUpdate(this.index, 1, this.kind, this.d2);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				this.d2.writeUnlock();
				this.d2.getPM().setActive(true);
				this.d2.getPM().restore(this.removed);
			}
			return true;
		}
	}

	/**
	 * An inner class, so that redo can call the enclosing instance's removeSections.
	 */
	private class ProxyUndoEdit extends AbstractEdit {
		private Document2 doc;
		private ProxyRecord proxyEdit;
		private int index;
		private int count;
		private short style;
		private int startRow;
		private long startOffset;

		private ProxyUndoEdit(int index, int count, short style, Document2 doc) {

			this.count = count;
			this.doc = doc;
			this.style = style;
			this.index = index;
			// The proxy record of the slots is taken before removal. The start row and offset of
			// the first non-null slot are kept so undo can reinsert the rows there.
			ProxyRecord r = ((WPDocument)doc).getProxyDocument().collectHeaderRange(index, count, style, doc, startOffset);
			this.proxyEdit = r;
			Paragraph[] removed = r.getElements();
			for (int i = 0; removed != null && i < removed.length; ++i) {
				ComposeElement e = (ComposeElement)removed[i];
				if (e == null) {
					continue;
				}
				startRow = e.getStartParaRow(doc);
				startOffset = e.getStartOffset(doc);
				break;
			}
		}

		public void setUndoState(Object[] removed) {
		}

		public void setRedoState(Object[] added) {
		}

		@Override
		public void die() {
			if (this.proxyEdit != null) {
				// For each line index in the record, the aux-sheet object under 0x5B is detached
				// from the sheet and disposed, and then the record is cleared.
				for (int rIndex : this.proxyEdit.getLineIndexes(doc)) {
					Disposable dispose = (SheetObject) this.doc.getAuxSheet().getRaw(0x5B, rIndex);
					this.doc.getAuxSheet().setCellObject(0x5B, rIndex, null);
					dispose.dispose();
				}
				this.proxyEdit.clear();
				this.proxyEdit = null;
			}
			this.doc = null;
		}

		@Override
		public boolean redo() {
			// Redo merges a freshly collected record into the stored one and then removes the
			// slots again with the PM inactive.
			ProxyRecord restoreRecord = ((WPDocument)this.doc).getProxyDocument().collectHeaderRange(index, count, style, doc, startOffset);
			this.proxyEdit.mergeFrom(restoreRecord);
			this.doc.getPM().setActive(false);
			HeaderFooterBase.this.removeSections(this.index, this.count, this.style, this.doc);
			this.doc.getPM().setActive(true);
			return true;
		}

		@Override
		public boolean undo() {
			this.doc.getPM().setActive(false);
			((WPDocument) doc).getProxyDocument().insertRows(doc, startOffset, style, this.proxyEdit, index, startRow);
			this.doc.getPM().setActive(true);
			return true;
		}
	}

	// Caret's members over the names this director implements.

	@Override
	public int getChildCount() {
		return getCount();
	}

	@Override
	public Paragraph getChildAt(int index) {
		return getElementByIndex(index);
	}

	@Override
	public Paragraph getElementByOffset(long offset) {
		return getElementAt(offset);
	}

	@Override
	public Paragraph[] getElementsInRange(long start, long end) {
		return getElements(start, end);
	}

	@Override
	public int getIndexOfOffset(long offset) {
		return getSectionIndexAt(offset);
	}

	/**
	 * The second argument passes through unchanged, and deleteRange reads it as a length from
	 * start.
	 */
	@Override
	public void adjustRange(long start, long end) {
		deleteRange(start, end);
	}

	/**
	 * As with adjustRange, length reaches collapseRange as its endpos, which is also read as a
	 * length.
	 */
	@Override
	public void resetRange(long start, long length) {
		collapseRange(start, length);
	}
}
