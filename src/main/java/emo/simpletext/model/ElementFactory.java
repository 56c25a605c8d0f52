/*
 * Static helpers for the text model that find paragraph rows, range columns and run indexes for an
 * offset, build leaf, range and compose elements, and gather visible text into TextSegments.
 * Offsets are longs: getOffsetType keeps the top four bits, which pick the area kind,
 * composeOffset puts a row in bits 32 and up, and the low bits hold the column or position. Most
 * lookups first get the offset's ElementIterator from the document and then read cells by (offset,
 * row, column) through Document2.getElement. Creator methods register attributes with the
 * document's STAttrStyleManager before building an element, and CodeClassifier writes the elements
 * into sheet cells. The sentence, run-index and next-row queries all depend on
 * findRowIndexByOffset choosing the paragraph row first.
 */
package emo.simpletext.model;

import emo.commonkit.i18n.BreakIterator;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.DocumentEvent;
import emo.doc.model.ElementIterator;
import emo.doc.model.LeafElement;
import emo.doc.model.Paragraph;
import app.doors.AttributeTable;
import app.doors.DoorsRecord;
import emo.simpletext.control.STWord;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.table.convert.CaseConverter;
import emo.system.ErrorLog;

import java.util.ArrayList;

/**
 * Holds no state; every member is static, and getTextRuns and getTextRunsForRange also synchronize
 * on the class.
 */
public class ElementFactory {

	/**
	 * Returns the column in currOffset's range row whose compose element spans paragraph row row.
	 * For example, with columns 0..2 spanning rows [0,4), [4,9) and [9,12), asking for row 6
	 * passes both bound checks, probes curr = 1, finds 4 <= 6 < 9 and returns 1.
	 */
	public static int findColumnByParaRow(Document2 doc, int row, long currOffset) {

		long offsetType = getOffsetType(currOffset);
		// header and footer ranges are searched linearly
		boolean isLinear = offsetType == 1152921504606846976L || offsetType == 2305843009213693952L;

		int first = 0;
		int last = 0;
		int curr = 0;
		int rangeRow, bufferRow;
		ComposeElement cpse = null;

		ElementIterator iter = doc.getIterator(currOffset);
		rangeRow = iter.getRangeRow(currOffset);
		first = iter.getStartRangeCol(currOffset);
		// The iterator's end column is exclusive, so last becomes the index of the final column.
		last = iter.getEndRangeCol(currOffset) - 1;

		// An empty range has no element to read, so first is returned before any getElement call.
		if((last + 1) - first == 0) {
			return first;
		}

		cpse = (ComposeElement)doc.getElement(currOffset, rangeRow, first);
		bufferRow = cpse.getStartParaRow(doc);

		// A row above the first element's start row is mapped to column 0.
		if(row < bufferRow) {
			return 0;
		}

		cpse = (ComposeElement)doc.getElement(currOffset, rangeRow, last);

		// A row at or past the last element's end row is clamped to last, so the search below only
		// runs for rows inside the range.
		if(cpse.getEndParaRow(doc) <= row) {
			return last;
		}

		while(first <= last) {
			// Header and footer ranges step one column per pass, starting at first; other ranges
			// probe the midpoint.
			if(isLinear) {
				curr = first;
			}
			else {
				curr = (last - first) / 2 + first;
			}

			cpse = (ComposeElement)doc.getElement(currOffset, rangeRow, curr);

			while(cpse == null) {
				cpse = (ComposeElement)doc.getElement(currOffset, rangeRow, curr++);
			}
			bufferRow = cpse.getStartParaRow(doc);

			if(bufferRow <= row && row < cpse.getEndParaRow(doc)) {
				return curr;
			}
			else if(row < bufferRow) {
				// The new upper bound steps down over empty columns so that it names a real
				// element.
				last = curr - 1;

				while(doc.getElement(currOffset, rangeRow, last) == null) {
					last--;
				}
			}
			else {
				first = curr + 1;

				// The new lower bound steps up over empty columns in the same way.
				while(doc.getElement(currOffset, rangeRow, first) == null) {
					first++;
				}
			}
		}

		// The loop ended without finding a containing element, so the last compared start row
		// decides the result: curr when the row lies before that element, or the column after it
		// otherwise.
		if(row < bufferRow) {
			return curr;
		}
		else {
			return curr + 1;

		}
	}

	/**
	 * Finds the paragraph row that contains the offset.
	 * @return the row index, or -1 on failure
	 */
	public static int findRowIndexByOffset(Document2 doc, long offset){
		// The iterator's paragraph end row is exclusive, so end is the last paragraph row of the
		// area.
		int start = getParaStartRow(doc, offset);
		int end = getDocParaEndRow2(doc, offset) - 1;
		// The last paragraph is read first because offsets at or past its start are answered
		// without a search.
		Paragraph cpe = doc.getElement(offset, end, 0);
		if (null == cpe) {
			// fall back to the last area of the offset's kind
			ComposeElement area = null;
			long offsetType = getOffsetType(offset);

			if (offsetType == 0L) {
				area = (ComposeElement) doc.getSectionElement(doc.getSectionCount() - 1);
			} else if (offsetType == 1152921504606846976L) {
				area = (ComposeElement) doc.getHeaderElement(doc.getHeaderCount() - 1);
			} else if (offsetType == 2305843009213693952L) {
				area = (ComposeElement) doc.getFooterElement(doc.getFooterCount() - 1);
			} else if (offsetType == 3458764513820540928L) {
				area = (ComposeElement) doc.getFootNoteElement(doc.getFootNoteCount() - 1);
			} else if (offsetType == 4611686018427387904L) {
				area = (ComposeElement) doc.getEndNoteElement(doc.getEndNoteCount() - 1);
			}

			// When no area of the offset's kind is found, cpe stays null, and the first call in
			// the try block throws into the catch, which returns -1.
			if (area != null) {
				end = area.getEndParaRow(doc) - 1;
				cpe = doc.getElement(offset, end,0);
			}
		}

		try {
			long startOffset = cpe.getStartOffset(doc);
			// An offset at or past the last paragraph's end returns the row after it. An offset
			// inside the last paragraph returns its row directly.
			if (offset >= cpe.getEndOffset(doc)) {
				return end + 1;
			} else if (offset > startOffset){
				return end;
			}
			long curOffset = 0;
			int  rowIndex = 0;

			// Binary search on paragraph start offsets. For example, with rows 0..3 starting at 0,
			// 10, 20 and 30, offset 15 probes row 1 (10 < 15, so start becomes 2), then row 2 (20
			// > 15, so end becomes 1) and stops; the last probe started after 15, so rowIndex
			// drops to 1.
			while (start <= end) {

				rowIndex = (start + end) >> 1;
				cpe = doc.getElement(offset, rowIndex, 0);
				curOffset = cpe.getStartOffset(doc);

				if (curOffset < offset) {
					start = rowIndex + 1;
				} else if (curOffset <= offset){
					return rowIndex;
				} else {
					end = rowIndex - 1;
				}
			}

			// After a miss, rowIndex is the last probe; stepping back when that probe starts after
			// the offset gives the row whose start precedes the offset.
			if (curOffset > offset) {
				rowIndex--;
			}

			return rowIndex;

		} catch (Exception e) {
			String msg = "offset:" + offset;
			ErrorLog.logError("", new Exception(msg));
			e.printStackTrace();

			return -1;
		}
	}

	/*******************************************************************************
	 *
	 * IndexArray type methods
	 *
	 *******************************************************************************/

	public static int getElementParaIndex(Document2 doc, Paragraph elem){

		// Finds the paragraph's row from its start offset, then returns one less than the value
		// CodeClassifier.getSuperRowAt gives for that row in the paragraph sheet.
		// getCharIndexInParagraph uses the same value as its column bound when it walks the runs.
		long offset = elem.getStartOffset(doc);

		int elemIndex = findRowIndexByOffset(doc, offset);

		ElementIterator iterator = doc.getIterator(offset);

		DoorsRecord sheet = iterator.getParagraphSheet(offset);

		int startParIndex = CodeClassifier.getSuperRowAt(sheet, elemIndex);

		return startParIndex - 1;
	}

	/**
	 * Binary search over the (start, length, ...) triples of indexArray.
	 *
	 * @param indexArray
	 * @param index
	 * @return
	 */
	public static int findTripleIndex(int[] indexArray, int index){
		// Triples are laid out as (start, length, extra), sorted by start, and each covers [start,
		// start + length). The method returns the containing triple, or otherwise the position the
		// index would take. For example, {0,5,x, 10,5,x} with index 7: probe 0 fails (7 >= 5), so
		// s becomes 1; probe 1 has 7 < 10, so e becomes 0; the loop ends, 7 < 10, and the result
		// is 1.
		int m = 0, i = 0, s = 0, e = (indexArray.length - 1) / 3;
		if(e < 0){
			return 0;
		}
		while(s <= e)
		{
			m = (e - s) / 2 + s;
			i = m * 3;
			if(index >= indexArray[i] &&
					index < indexArray[i] + indexArray[i + 1]){
				return m;
			}
			else if(index < indexArray[i]){
				e = m - 1;
			}
			else{
				s = m + 1;
			}
		}
		// Ending on a triple whose start is at or below the index puts the result after that
		// triple; otherwise the result is before it.
		if(index >= indexArray[i]){
			return m + 1;
		}else{
			return m;
		}
	}

	/*******************************************************************************
	 *
	 * offset operations.
	 *
	 *******************************************************************************/

	public static long composeOffset(int aRow, int aCol, long aOffset) {
		// The row is merged into bits 32 and up only when it is positive, and the column is added
		// to the low part. For example, composeOffset(2, 5, 0) gives (2 << 32) + 5 = 8589934597.
		if(aRow > 0)
			aOffset |= ((long) aRow << 32);
		return aOffset + aCol;
	}

	static public long getRowBits(long offset){
		// The mask keeps bits 32 to 59, which is the row part composeOffset writes. It drops both
		// the four type bits and the low 32 bits.
		return offset & 0xFFFFFFF00000000L;
	}

	/*******************************************************************************
	 *
	 * Break Iterators.
	 *
	 *******************************************************************************/

	/**
	 * A sentence iterator to iterator of the model.
	 */

	public static final long getSentenceStartOffset(STWord word, long offset){
		// Returns -1 when no paragraph is found at the offset, and returns the offset unchanged
		// when the paragraph text is empty.
		Document2 doc = word.getDocument();

		Paragraph elem = getElementAtOffset(doc, offset);
		if (null==elem) return -1;

		long startOffset = elem.getStartOffset(doc);
		long areaEndOffset = getAreaEndOffset(doc, offset);
		// The text is cut at the area end as well as the paragraph end, so a paragraph that runs
		// past its area is not read beyond it.
		long length = Math.min(elem.getEndOffset(doc), areaEndOffset) - startOffset;

		String t0 = doc.getText(startOffset, length).toString();

		if (null != t0 && t0.length() > 0) {
			BreakIterator bi = BreakIterator.getSentenceInstance();
			bi.setText(t0);
			int pos = (int)(offset - startOffset);
			// The position is clamped to last() - 1 so that an offset at or past the end of the
			// text still queries inside it. The start is the boundary found by stepping forward
			// and then back, added to the paragraph start.
			bi.following(pos >= bi.last() ? (bi.last()-1) : pos);
			offset = startOffset + bi.previous();
		}

		return offset;
	}

	/**
	 * Works like getSentenceStartOffset but keeps the boundary that following returns, so the
	 * result is the end of the sentence that holds the offset.
	 */
	public static final long getSentenceEndOffset(STWord word, long offset){
		Document2 doc = word.getDocument();

		Paragraph elem = getElementAtOffset(doc, offset);
		if (null==elem) return -1;

		long startOffset = elem.getStartOffset(doc);
		long areaEndOffset = getAreaEndOffset(doc, offset);
		long length = Math.min(elem.getEndOffset(doc), areaEndOffset) - startOffset;
		String t0 = doc.getText(startOffset, length).toString();

		if (null != t0 && t0.length() > 0) {
			BreakIterator bi = BreakIterator.getSentenceInstance();
			bi.setText(t0);
			int pos = (int)(offset - startOffset);
			offset = startOffset + bi.following(pos >= bi.last() ? (bi.last()-1) : pos);
		}

		return offset;
	}

	/*******************************************************************************
	 *
	 * TextRunElement creators.
	 *
	 *******************************************************************************/

	public static Paragraph createBlankElement(int type,
											   Document2 doc) {

		// Gives the same result as createStyledElement(type, doc, false): a styled element around
		// a new empty leaf.
		return createStyledElement(type, doc,
				createTextElement(doc, null, new char[] {}), false);
	}

	public static Paragraph createElementFromTemplate(int type,
													  Document2 doc, Paragraph elem) {
		return createStyledElement(type, doc, elem, false);
	}

	public static Paragraph createStyledElement(int type,
												Document2 doc, Paragraph elem,
												boolean isHidden){
		// Type 24 is handled as type 7. Any type outside the listed set yields null before
		// anything is created in the document.
		if (type == 24) type = 7;
		if (!(type == 7 || type == 19 || type == 26
				|| type == 9 || type == 10 || type == 11
				|| type == 12 || type == 13 || type == 14) ){
			return null;
		}

		DoorsRecord auxSheet = doc.getAuxSheet();
		// The compose element is built first because its start paragraph row chooses the sheet row
		// that the cells below are written to.
		final ComposeElement cpe = (ComposeElement)createElementWithSheetAndFlag(
				doc, auxSheet, isHidden);

		// Reads the iterator stored under the key that setIteratorForType gives to type 7.
		final ElementIterator iter = doc.getIterator(5764607523034234880L);
		final DoorsRecord rawSheet = iter.getParagraphSheet(0);

		final int sheetIndex = cpe.getStartParaRow(doc);

		// Column 0 of the row gets a range element covering [0, 1), and column 1 gets the supplied
		// leaf or a new empty one.
		CodeClassifier.setRangeValue(doc, rawSheet, sheetIndex, 0,
				createElementFromRange(doc, null, 0L, 1L));

		Paragraph ste = elem == null ? createTextElement(doc, null, new char[] {}) : elem;
		CodeClassifier.setRangeValue(doc, rawSheet, sheetIndex, 1, ste);

		// The element is bound to the aux sheet only after both cells are filled.
		cpe.setDataByPointer(doc, auxSheet);
		return cpe;
	}

	public static Paragraph createStyledElement(int type, Document2 doc, boolean isHidden) {
		return createStyledElement(type, doc,
				createTextElement(doc, null, new char[] {}), isHidden);
	}

	public static Paragraph createElementWithAttrs(Document2 doc,
												   long beginOffset, long endOffset,
												   int attrsID2, short[] otherAttr) {
		// Builds a range element over [beginOffset, endOffset) from an already pooled attribute
		// id. otherAttr is attached as given and may be null.
		final TextRangeElement ele = new TextRangeElement(
				attrsID2, beginOffset, endOffset, doc);
		ele.setOtherAttr(otherAttr);
		return ele;
	}

	public static Paragraph createElementWithSheet(Document2 doc, DoorsRecord sheet) {
		// This method and the next three differ only in the short passed to the ComposeElement
		// (350 or 10000), the row passed to fillBlock, and the hidden flag.
		int attrsID = doc.getAttributeStyleManager().createElementAttrs(-1, 268435468);

		final ComposeElement cpe = new ComposeElement(sheet, -1, -1, attrsID, (short) 350);

		CodeClassifier.fillBlock(sheet, cpe, 1, 2);
		return cpe;
	}

	public static Paragraph createElementWithSheetAndRow(Document2 doc, DoorsRecord sheet,
														 int startParaRow) {
		int attrsID = doc.getAttributeStyleManager().createElementAttrs(-1, 268435468);

		final ComposeElement cpe = new ComposeElement(sheet, -1, -1, attrsID, (short) 350);

		CodeClassifier.fillBlock(sheet, cpe, startParaRow, 2);
		return cpe;
	}

	public static Paragraph createElementWithSheetAndSize(Document2 doc, DoorsRecord sheet,
														  short startParaRow) {
		int attrsID = doc.getAttributeStyleManager().createElementAttrs(-1, 268435468);

		final ComposeElement cpe = new ComposeElement(sheet, -1, -1, attrsID,
				(short) 10000);

		CodeClassifier.fillBlock(sheet, cpe, 1, 2);
		return cpe;
	}

	public static Paragraph createElementWithSheetAndFlag(Document2 doc, DoorsRecord sheet,
														  boolean isHidden) {
		int attrsID = doc.getAttributeStyleManager().createElementAttrs(-1, 268435468);

		final ComposeElement cpe = new ComposeElement(sheet, -1, -1, attrsID, (short) 350, isHidden);

		CodeClassifier.fillBlock(sheet, cpe, 1, 2);
		return cpe;
	}

	public static Paragraph createElementFromSource(Document2 doc, AttributeSet2 source,
													int startRow, int endRow) {
		return createComposeElement(doc, source, startRow, endRow, (short) 101);
	}

	/**
	 * Source may be null.
	 *
	 * @return a new TextRangeElement
	 */
	public static Paragraph createElementFromRange(Document2 doc,
												   AttributeSet2 source, long beginOffset, long endOffset)
	{
		// With no source, an editor type of 7 or 19 pools an empty attribute array, and any other
		// editor type asks createElementAttrs for a default.
		STAttrStyleManager styles = doc.getAttributeStyleManager();
		int attrsID2 = 0;
		short[] otherAttr = null;

		if(source == null)
		{
			int appType = styles.getEditorType();
			if(appType == 7 || appType == 19)
				attrsID2 = styles.addAttrToPool(new short[0], 268435469);
			else
				attrsID2 = styles.createElementAttrs(0, 268435469);
		}else
		{
			short[] attrStyle = null;
			if(source instanceof Paragraph){
				Paragraph p = ((Paragraph) source);
				attrStyle = doc.getSharedAttrLib().getShorts(
						STAttrStyleManager.getElementAttrType(p), p.getAttrsID());
			}else
				attrStyle = source.getAttributes(doc);
			// The attributes are copied before divideAttrs, so the source's array keeps its
			// contents whatever divideAttrs does with its argument. Part 0 is pooled as the id and
			// part 1 becomes the other attributes.
			short[] styles_t = new short[attrStyle.length];
			System.arraycopy(attrStyle, 0, styles_t, 0, attrStyle.length);
			short[][] divAttrs = styles.divideAttrs(styles_t);
			attrsID2 = styles.addAttrToPool(divAttrs[0], 268435469);
			otherAttr = divAttrs[1];
		}

		return createElementWithAttrs(doc, beginOffset, endOffset, attrsID2, otherAttr);
	}

	public static Paragraph createTextElement(Document2 doc,
											  AttributeSet2 copy, char[] text) {
		STAttrStyleManager styles = doc.getAttributeStyleManager();
		// With no template, the leaf gets a new default attribute id and no other attributes.
		if(copy == null)
			return new TextLeafElement(styles.createElementAttrs(
					-1, 268435470), text, doc);

		short[] attrStyle = null;
		if(copy instanceof Paragraph){
			Paragraph p = ((Paragraph) copy);
			attrStyle = doc.getSharedAttrLib().getShorts(
					STAttrStyleManager.getElementAttrType(p), p.getAttrsID());
		}else
			attrStyle = copy.getAttributes(doc);
		// The same pattern as createElementFromRange: the template's attributes are copied and
		// split, the first part is pooled and the second is kept on the leaf.
		short[][] divAttrs = styles.divideAttrs((short[]) attrStyle.clone());
		Paragraph en = new TextLeafElement(styles.addAttrToPool(
				divAttrs[0], 268435470), text, doc);
		en.setOtherAttr(divAttrs[1]);
		return en;
	}

	/**
	 * The same as createTextElement, except the hidden flag is passed to the leaf constructor.
	 */
	protected static Paragraph createTextElementWithFlag(Document2 doc,
													  AttributeSet2 copy, char[] text, boolean isHidden) {
		STAttrStyleManager styles = doc.getAttributeStyleManager();
		if (copy == null)
			return new TextLeafElement(styles.createElementAttrs(
					-1, 268435470), text, doc, isHidden);

		short[] attrStyle = null;
		if (copy instanceof Paragraph) {
			Paragraph p = ((Paragraph) copy);
			attrStyle = doc.getSharedAttrLib().getShorts(
					STAttrStyleManager.getElementAttrType(p), p.getAttrsID());
		} else
			attrStyle = copy.getAttributes(doc);
		short[][] divAttrs = styles.divideAttrs((short[]) attrStyle.clone());
		Paragraph en = new TextLeafElement(styles.addAttrToPool(
				divAttrs[0], 268435470), text, doc, isHidden);
		en.setOtherAttr(divAttrs[1]);
		return en;
	}

	/**
	 * Unlike createTextElement, the copied attributes are pooled whole without splitting, and the
	 * caller's otherAttr is used as given.
	 */
	public static Paragraph createTextElementWithAttrs(Document2 doc,
													   AttributeSet2 copy, char[] text, short[] otherAttr) {
		if(copy == null)
			return new TextLeafElement(doc.getAttributeStyleManager().
					createElementAttrs(-1, 268435470), text, doc);

		short[] attrStyle = null;
		if(copy instanceof Paragraph){
			Paragraph p = ((Paragraph) copy);
			attrStyle = doc.getSharedAttrLib().getShorts(
					STAttrStyleManager.getElementAttrType(p), p.getAttrsID());
		}else
			attrStyle = copy.getAttributes(doc);
		// A template with no attributes falls back to a default id; in that case otherAttr is not
		// applied.
		if(attrStyle == null)
			return new TextLeafElement(doc.getAttributeStyleManager().
					createElementAttrs(-1, 268435470), text, doc);
		short[] styles_t = (short[]) attrStyle.clone();
		Paragraph en = new TextLeafElement(doc.getAttributeStyleManager().
				addAttrToPool(styles_t, 268435470), text, doc);
		en.setOtherAttr(otherAttr);
		return en;
	}

	public static ComposeElement createElementFromRows(int row, Document2 doc, DoorsRecord sheet, Paragraph[][] cpes) {
		if(cpes == null || cpes.length < 0)
			throw new IllegalArgumentException(
					"text should NOT be NULL and follow Spec." + cpes);

		// cpes.length is handed to fillBlock as the starting row. The loop below then writes one
		// cpes entry per row of the resulting span, so cpes needs at least (end row - start row)
		// entries.
		final ComposeElement cpe = (ComposeElement) createElementWithSheetAndRow(doc, sheet, cpes.length);

		int first = cpe.getStartParaRow(doc);
		int last = cpe.getEndParaRow(doc);

		// Row paraRow takes cpes[paraRow - first], and each of its elements fills consecutive
		// columns starting at 0.
		for(int paraRow = first; paraRow < last; paraRow ++) {
			int index = paraRow - first;
			int length = cpes[index].length;
			for (int i = 0; i < length; i++){
				CodeClassifier.setRangeValue(doc, sheet, paraRow, i, cpes[index][i]);
			}
		}

		cpe.setDataByPointer(doc, sheet);
		return cpe;
	}


	/*******************************************************************************
	 *
	 * Paragraph creators.
	 *
	 *******************************************************************************/

	public static ComposeElement newComposeElement(
			Document2 doc, int attrsID, int startPara, int endPara,
			short duration) {
		// A flag of -1 is the default that the overload below passes on to the constructor.
		return newComposeElement(doc, attrsID, startPara, endPara, duration, -1);
	}

	public static ComposeElement newComposeElement(
			Document2 doc, int attrsID, int startPara, int endPara,
			short duration, int flag) {
		return new ComposeElement(doc.getSysSheet(), startPara, endPara, attrsID, duration, flag);
	}

	public static ComposeElement createComposeElement(Document2 doc,
													  AttributeSet2 copy, int startPara, int endPara,
													  short duration) {
		return createComposeElement(doc, copy, startPara, endPara, duration, -1);
	}

	public static ComposeElement createComposeElement(Document2 doc,
													  AttributeSet2 copy, int startPara, int endPara,
													  short duration, int flag) {
		// The default id is always created; with a template, it is replaced by a pooled copy of
		// the template's attributes.
		int attrsID = doc.getAttributeStyleManager().
				createElementAttrs(-1, 268435468);

		if(copy != null)
		{
			short[] attrStyle = null;
			if(copy instanceof Paragraph){
				Paragraph p = ((Paragraph) copy);
				attrStyle = doc.getSharedAttrLib().getShorts(
						STAttrStyleManager.getElementAttrType(p), p.getAttrsID());
			}else
				attrStyle = copy.getAttributes(doc);
			short[] styles_t = new short[attrStyle.length];
			System.arraycopy(attrStyle, 0, styles_t, 0, attrStyle.length);
			attrsID = doc.getAttributeStyleManager().addAttrToPool(
					styles_t, 268435468);
		}

		return new ComposeElement(doc.getSysSheet(), startPara, endPara, attrsID, duration, flag);
	}


	public static synchronized TextSegment getTextRuns(Document2 doc,
													   long offset, long dist, LayoutContext lc)
	{
		// When no layout context is given, a new one is built and filled from the document's own
		// attributes; the content kind is set on the context either way.
		STAttrStyleManager attManager = doc.getAttributeStyleManager();

		LayoutContext context = null;
		if(lc == null) {
			context = new LayoutContext();
			AttributeSet2 attrs = (AttributeSet2) doc;
			attManager.fillDocAttrForView(attrs, context);
		}else
			context = lc;
		context.textModel.contentKind = doc.getContentType();
		Paragraph elem = doc.getLeaf(offset);


		char[] buff;
		long startOffset = doc.getLeafStartOffset(offset);
		long length =  elem.getLength(doc);
		int start = (int) (offset - startOffset);


		// Fast path: the whole range [offset, offset + dist) fits in the offset's leaf, so one
		// buffer is returned without copying, or null when that leaf is hidden.
		if ( (offset >= startOffset) && ((start + dist) <= length))
		{
			if(isHiddenElement(doc, context, elem, doc.getParagraph(offset))) {
				return null;
			}
			else
			{
				buff = ((LeafElement)((elem))).getBuffer();
			}
			TextSegment s = TextSegment.obtain().init(buff, offset, start, (int) dist);
			return s;
		} else
		{
			ArrayList<char[]> seg = new ArrayList<char[]>();

			// endOffset is the last character of the range (inclusive). A dist of 0 makes it the
			// offset itself.
			long endOffset = offset + (dist > 0 ? dist - 1 : 0);


			long hiddenLength = 0;
			long startRun = offset;

			// skip the hidden runs at the start
			while(startRun <= endOffset){
				elem = doc.getLeaf(startRun);
				if(!isHiddenElement(doc, context, elem, doc.getParagraph(startRun))) {
					break;
				}

				startRun += elem.getLength(doc);
			}

			// Once leading leaves have been skipped, the visible text begins at the start of the
			// first visible leaf's buffer.
			if(startRun > offset) {
				start = 0;
			}

			if (startRun > endOffset) {
				return null;
			}
			else {
				startOffset = doc.getLeafStartOffset(startRun);
			}

			int i = 0;
			// Visible leaves contribute their whole buffers. Hidden leaves add their length to
			// hiddenLength, and a hidden leaf that runs past the range end counts only its part
			// inside the range.
			while (startOffset <= endOffset)
			{

				elem = doc.getLeaf(startOffset);
				Paragraph parent = doc.getParagraph(startOffset);
				startOffset += elem.getLength(doc);
				if(!isHiddenElement(doc, context, elem, parent)) {
					seg.add(((LeafElement) ((elem))).getBuffer());
					i++;
				}else {
					long ec = elem.getLength(doc);
					hiddenLength += startOffset > endOffset ? (ec - (startOffset - (offset + dist))) : ec;
				}
			}

			char[][] chunks = new char[i][];

			seg.toArray(chunks);

			// The segment length is dist minus the hidden characters and the skipped prefix. For
			// example, dist 10 at offset 100 with [100,104) hidden and [104,120) visible gives
			// start 0 and length 10 - 0 - 4 = 6.
			TextSegment s = TextSegment.obtain().initChunks(chunks,
					offset, start, (int) (dist - hiddenLength - (startRun - offset)));

			seg.clear();
			return s;
		}
	}


	/*******************************************************************************
	 *
	 * Util Queries.
	 *
	 *******************************************************************************/

	public static void setIteratorForType(int type, STDocument doc) {
		// Types 6 and 15 to 18, and any unlisted type, install a WpModel under key 0. Type 7
		// instead installs a DocRangeView under the key that createStyledElement reads.
		switch (type) {
			case 6:
			case 15:
			case 16:
			case 17:
			case 18: {
				doc.setIterator(0, new WpModel(doc));
				return;
			}
			case 7: {
				doc.setIterator(5764607523034234880L,
						new DocRangeView(doc));
				return;
			}
		}

		// default iterator.
		doc.setIterator(0, new WpModel(doc));
	}

	public static void updateParagraphStyles(long offset,
											 Document2 doc, int updateEndRow, int startIndex, int updateMode,
											 Paragraph[] data, Paragraph[] updatedData) {
		// Passes no compose element, so only update mode 0 is meaningful through this entry.
		updateParagraphStylesOf(offset, null, doc, updateEndRow, startIndex, updateMode, data, updatedData);
	}

	public static void updateParagraphStylesOf(long offset, ComposeElement pCompose,
											   Document2 doc, int updateEndRow,
											   int startIndex, int updateMode, Paragraph[] data, Paragraph[] updatedData)
	{
		final ElementIterator iter = doc.getIterator(offset);
		final DoorsRecord sheet = iter.getParagraphSheet(0);

		// Mode 0 writes the updated elements from row updateEndRow and column startIndex. Mode 1
		// writes them relative to pCompose. Any other mode writes nothing.
		if(0 == updateMode)
		{
			CodeClassifier.setRangeValues(doc,
					sheet, updateEndRow, startIndex, data.length,
					updatedData);
		}else if(1 == updateMode)
		{
			CodeClassifier.setRangeValues(pCompose, doc,
					sheet, updateEndRow, data.length,
					updatedData);
		}
	}

	public static void copyParagraphAttr(DoorsRecord source, DoorsRecord target){
		AttributeTable sourceTable = source.getOwner().getAttrTable();
		AttributeTable targetTable = target.getOwner().getAttrTable();
		// Cell (1, 0) holds the paragraph attribute id as an Integer. With no id there, the target
		// is left untouched.
		if(source.getRaw(1, 0) == null)
			return;
		// The id is merged from the source's table into the target's, registered in the target
		// table, and then stored in the target's cell (1, 0).
		int attrID = AttributeTable.mergeAtWithDefault(
				sourceTable, targetTable, 268435467,
				((Integer)source.getRaw(1, 0)).intValue(), source.getSheetID());

		targetTable.replaceInt(
				-1, -1, -1, 268435467, attrID, target.getSheetID());

		target.setCellObject(1, 0, new Integer(attrID));
	}

	public static void shiftElementRows(Document2 doc, int fromRow, int fromIndex, int upOrDownBy, boolean bInUser) {
		// A shift of zero returns before any element is read.
		if (upOrDownBy == 0)
			return;

		ComposeElement elem = (ComposeElement)doc.getElement(0, fromRow, fromIndex);

		// For a shift that does not come from user code, only the end row of the first element
		// grows, because the change happens inside it. The walk then continues with the next
		// column.
		if(!bInUser) {
			elem.setEndParaRow(elem.getEndParaRow(doc) + upOrDownBy);
			CodeClassifier.setRangeValue(doc, elem.getSheet(), fromRow, fromIndex, elem);
			fromIndex++;
		}

		// Rows are walked up to the range row of the endnote type; this is the same type constant
		// that findRowIndexByOffset maps to endnote elements.
		while (fromRow <= doc.getIterator(0).getRangeRow(4611686018427387904L)) {

			// header and footer rows keep their elements in the range sheet
			if (fromRow == doc.getIterator(0).getRangeRow(1152921504606846976L)
					|| fromRow == doc.getIterator(0).getRangeRow(2305843009213693952L)) {
				DoorsRecord rangeSheet = doc.getIterator(0).getRangeSheet(0);
				// Header and footer rows are scanned across all their columns, skipping empty
				// ones. Other rows stop at the first empty column.
				int colCount = CodeClassifier.getSuperRowAt(rangeSheet, fromRow);

				for (int col = fromIndex;col < colCount; col++){
					elem = (ComposeElement)doc.getElement(0, fromRow, col);
					if (null == elem) {
						continue;
					}
					// Both bounds move by the shift; for example, rows [5, 8) shifted by 2 become
					// [7, 10), and the cell is rewritten with the changed element.
					elem.setStartParaRow(elem.getStartParaRow(doc) + upOrDownBy);
					elem.setEndParaRow(elem.getEndParaRow(doc) + upOrDownBy);
					CodeClassifier.setRangeValue(doc, rangeSheet, fromRow, col, elem);
				}
			} else {
				while ((elem = (ComposeElement)doc.getElement(0, fromRow, fromIndex)) != null) {
					elem.setStartParaRow(elem.getStartParaRow(doc) + upOrDownBy);
					elem.setEndParaRow(elem.getEndParaRow(doc) + upOrDownBy);
					CodeClassifier.setRangeValue(doc, elem.getSheet(), fromRow, fromIndex, elem);
					fromIndex++;
				}
			}

			// Only the first row starts at fromIndex; every later row is scanned from column 0.
			fromIndex = 0;
			fromRow++;
		}
	}


	public static void copyAttrsId(ComposeElement source, ComposeElement target) {
		if(null != source && null != target) {
			target.setAttrsID(source.getAttrsID());
		}
	}

	/*******************************************************************************
	 *
	 * Document utils.
	 *
	 *******************************************************************************/

	public static boolean isLineBreakChar(char c) {

		return (c == '\r' || c == '\n' || c == '\f');
	}

	/**
	 * An element counts as hidden when any one of the three style-manager checks reports it,
	 * including hidden-for-view under the given context.
	 */
	public static boolean isHiddenElement(Document2 doc, LayoutContext context, Paragraph elem, Paragraph parent) {
		STAttrStyleManager attrManager = doc.getAttributeStyleManager();
		return attrManager.isHiddenForView(elem, parent, context, true)
				|| attrManager.isFieldHidden(elem)
				|| attrManager.isHidden(elem);
	}

	/**
	 * Compares the attribute ids and the other attributes of two elements.
	 * @param attr1
	 * @param attr2
	 * @return
	 */
	public static boolean isSameAttrs(Paragraph attr1, Paragraph attr2) {
		// Elements match when they share an attribute id and their other attributes are either
		// both null or equal element by element.
		if (attr1.getAttrsID() == attr2.getAttrsID()) {
			short[] otherAttr1 = attr1.getOtherAttr();
			short[] otherAttr2 = attr2.getOtherAttr();
			if (otherAttr1 == null && otherAttr2 == null) {
				return true;
			}
			if (otherAttr1 != null && otherAttr2 != null && otherAttr1.length == otherAttr2.length) {
				for (int i = 0; i < otherAttr1.length && otherAttr1[i] == otherAttr2[i]; i++) {
					if (i == otherAttr1.length - 1) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Each line break ends a leaf that includes the break character, followed by an empty range
	 * element at the offset just after the break. For example, "ab\ncd" at offset 10 gives leaf
	 * "ab\n", a range at 13 and leaf "cd".
	 */
	private static boolean splitTextIntoElements(SimpleAttributeSet attr, Document2 doc, long offset,
												 char[] chars, AttributeSet2 attrs, ArrayList<Paragraph> list){
		boolean addParaBreak = false;
		int count = chars.length;
		int from = 0;
		int j;
		for(j = 0; j < count; j++){
			char c = chars[j];
			if(c == '\r' || c == '\n' || c == '\f'){
				addParaBreak = true;
				char[] sub = new char[j + 1 - from];
				System.arraycopy(chars, from, sub, 0, sub.length);
				list.add(createTextElement(doc, attrs, sub));
				list.add(createElementFromRange(doc, attr, j + 1 + offset, 0L));
				from = j + 1;
			}
		}
		if(from < count){
			char[] sub = new char[count - from];
			System.arraycopy(chars, from, sub, 0, sub.length);
			list.add(createTextElement(doc, attrs, sub));
		}
		// Returns true only when at least one break was found, which in this loop also means from
		// > 0.
		return !(from <= 0 || !addParaBreak);
	}

	public static char[] transformChars(int start, int length, boolean flag, char[] chars) {
		CaseConverter converter;
		// A null or empty array, a negative start, or a range that runs past the end returns the
		// input unchanged.
		if(chars == null || chars.length == 0 ||
				start < 0 || start + length > chars.length) {
			return chars;
		}
		// The flag picks the converter through forCase(!flag), and the converter turns only
		// chars[start, start + length).
		converter = CaseConverter.forCase(!flag);
		return converter.convert(chars, start, length);
	}

	public static int[] spliceIntArray(int start, int length, int[] insertArray, int[] srcArray) {

		int[] destArray;
		// For example, spliceIntArray(1, 2, {9}, {1,2,3,4}) gives delta -1, j = 3 and a 3-slot
		// result {1, 9, 4}. When insertArray.length equals length, srcArray itself is overwritten
		// and returned.
		int deltaResult = insertArray.length - length;
		int j = (start + length);
		int k = srcArray.length;
		int l = k - j;
		int afterInsert = (j + deltaResult);
		int afterDelete = (k + deltaResult);

		destArray = deltaResult != 0 ? new int[afterDelete] : srcArray;
		System.arraycopy(srcArray, 0, destArray, 0, start);
		if (insertArray.length > 0) {
			System.arraycopy(insertArray, 0, destArray, start,
					insertArray.length);
		}

		// The tail after the replaced span is copied to its shifted position, so the elements
		// after the splice keep their order.
		System.arraycopy(srcArray, j, destArray, afterInsert, l);

		return destArray;
	}

	/**
	 * Return a list of elements according to the text.
	 *
	 * @param event
	 *            the event to change document
	 * @param text
	 *            the text will insert into document
	 * @param source
	 *            the source to decor the inserting text.
	 * @return a list of elements according to the text.
	 */
	public static Paragraph[] createElementsFromString(DocumentEvent event,
													   String text, final AttributeSet2 source)
	{
		return createElementsFromChars(event.getDocument(), event.getOffset(),
				text.toCharArray(), source);
	}

	public static Paragraph[] getAreaElements(Document2 doc,
											  long beginOffset, long endOffset){
		return doc.getAreaDirector((short) 101).getElements(beginOffset, endOffset);
	}

	public static Paragraph[] createElementsFromChars(Document2 doc,
													  long insOffset, char[] chars, AttributeSet2 source)
	{
		// A single character that is not a line break becomes one leaf without a list being built.
		if(chars.length == 1 && !ElementFactory.isLineBreakChar(chars[0]))
			return new Paragraph[]
					{ createTextElementWithFlag(doc,
							source, chars, false)};
		ArrayList<Paragraph> list = new ArrayList<Paragraph>(1);

		int count = chars.length;
		int from = 0;
		int i;
		AttributeSet2 paraAttr = null;
		for(i = 0; i < count; i++){
			if(ElementFactory.isLineBreakChar(chars[i])){

				char[] sub = new char[i + 1 - from];
				System.arraycopy(chars, from, sub, 0, sub.length);
				list.add(createTextElement(doc,
						source, sub));
				// The paragraph attributes are fetched only once, at the first break, and reused
				// for every later break.
				paraAttr = paraAttr == null ? getParagraphAttrs(doc, insOffset) : paraAttr;
				list.add(createElementFromRange(doc,
						paraAttr, i + 1 + insOffset, 0L));
				from = i + 1;
			}
		}

		if(from < count)
		{
			char[] sub = new char[count - from];
			System.arraycopy(chars, from, sub, 0, sub.length);
			list.add(createTextElement(doc,
					source, sub));
		}
		// When any break was found, an empty range element at the insert offset is placed at the
		// front. For example, "ab\ncd" at 10 gives [range@10, "ab\n", range@13, "cd"], and an
		// empty array gives no elements.
		if (from > 0) {
			list.add(0, createElementFromRange(doc, paraAttr, insOffset, 0L));
		}

		Paragraph[] ret = new Paragraph[list.size()];
		list.toArray(ret);
		list.clear();

		return ret;
	}

	public static Paragraph[] createElementsFromStrings(Document2 doc,
														long insOffset, final String[] includReels, AttributeSet2[] sources)
	{
		int count = includReels.length;
		// A single string is handled by createElementsFromChars, which takes its paragraph
		// attributes from getParagraphAttrs.
		if(count == 1) {
			return createElementsFromChars(doc, insOffset, includReels[0].toCharArray(), sources[0]);
		}
		ArrayList<Paragraph> list = new ArrayList<Paragraph>();
		boolean addParaBreak = false;
		long areaEnd = doc.getAreaEndOffset(insOffset);
		// An insert at or past the area end takes the paragraph of the area's last character.
		AttributeSet2 paraAttr = doc.getParagraph(
				insOffset >= areaEnd ? (areaEnd - 1) : insOffset).getAttributes();
		short[] otherAttrS = paraAttr.getOtherAttr();
		SimpleAttributeSet simpleAttr =
				new SimpleAttributeSet(paraAttr.getAttributes(doc));
		simpleAttr.removeAttr(-311);
		simpleAttr.removeAttr(1);
		simpleAttr.removeAttr(-48);
		simpleAttr.removeAttr(-310);
		if(otherAttrS != null)
		{
			// The value under key 32654 in the paragraph's other attributes is carried into the
			// new paragraph attributes only when it is positive.
			int tPattr = AttributeUtils.getAttrValue(otherAttrS, 32654);
			if(tPattr > 0) {
				simpleAttr.setAttributes(AttributeUtils.setAttr(
						simpleAttr.getAttributes(doc), 32654, tPattr));
			}
		}
		int i;
		long from = insOffset;
		// sources must line up with includReels by index. Null or empty strings are skipped, and
		// from advances by each string's length so break offsets stay absolute.
		for(i = 0; i < count; i++){
			if(includReels[i] == null)
				continue;
			int length = includReels[i].length();
			if(length > 0){
				addParaBreak |= splitTextIntoElements(simpleAttr, doc, from, includReels[i].toCharArray(),
						sources[i], list);
				from = from + length;
			}
		}
		// The leading range element is added only when some string held a line break.
		if (addParaBreak) {
			list.add(0, createElementFromRange(doc, simpleAttr, insOffset, 0L));
		}

		Paragraph[] ret = new Paragraph[list.size()];
		list.toArray(ret);
		list.clear();


		return ret;
	}

	public static Paragraph[] getParagraphElements(Document2 doc, ComposeElement cpe) {
		int start = cpe.getStartParaRow(doc);
		int end = cpe.getEndParaRow(doc);
		// Returns column 0 of each row in the compose element's span, which is end - start
		// entries.
		Paragraph[] paras = new Paragraph[end - start];

		for(int i = start;i < end;i ++) {
			paras[i - start] = CodeClassifier.getSheetElement(cpe.getSheet(), i, 0);
		}

		return paras;
	}

	public static int getDocParaEndRow2(Document2 doc, long offset) {
		return doc.getIterator(offset).getDocParaEndRow(offset);
	}

	public static synchronized TextSegment getTextRunsForRange(Document2 doc,
															   long offset, long dist )
	{
		return getTextRuns(doc, offset, dist, null);
	}

	public static int getParaStartRow(Document2 doc, long offset) {
		return doc.getIterator(offset).getDocParaStartRow(offset);
	}

	/**
	 * Keeps only the top four bits, the area kind compared in findRowIndexByOffset and
	 * findColumnByParaRow.
	 */
	public static long getOffsetType(long offset) {return offset & 0xf000000000000000L;}

	public static void removeAreaRange(Document2 doc, long beginOffset, long endOffset) {
		doc.getAreaDirector((short) 101).removeRange(beginOffset, endOffset);
	}

	public static int getRangeIndex2(Document2 doc, long offset) {
		return doc.getIterator(offset).getRangeIndex(offset);
	}

	public static long fillLowBits(long offset) {
		// Sets all low 32 bits, the part composeOffset fills with the column, while keeping the
		// row and type bits.
		return offset | 0xffffffffL;
	}

	public static Paragraph getRangeElement(Document2 doc, long offset) {
		int rangeIndex = doc.getIterator(offset).getRangeIndex(offset);
		return doc.getIterator(offset).getRange(offset,rangeIndex);
	}

	public static int getStartParagraphRow2(Document2 doc, long offset) {
		return doc.getIterator(offset).getStartParagraphRow(offset);
	}

	public static int getEndParagraphRow2(Document2 doc, long offset) {
		return doc.getIterator(offset).getEndParagraphRow(offset);
	}

	public static int getParagraphRowCount(Document2 doc, long offset) {
		return getEndParagraphRow2(doc, offset) - getStartParagraphRow2(doc, offset);
	}

	public static int getCharIndexInParagraph(Document2 doc, long offset) {

		// Walks the run columns 1 to rrow - 1 from the paragraph start, adding up run lengths. For
		// example, runs of length 3 and 4 starting at 20 with offset 25 match the second run, [23,
		// 27), and return 1.
		int rowIndex = findRowIndexByOffset(doc, offset);

		Paragraph para = doc.getElement(offset, rowIndex, 0);
		long paraStartOffset = para.getStartOffset(doc);

		DoorsRecord localTextSheet =
				doc.getIterator(offset).getParagraphSheet(offset);
		int rrow = CodeClassifier.getSuperRowAt(localTextSheet, rowIndex);
		long currStartOffset = paraStartOffset;
		Paragraph run;

		for (int i = 1;i < rrow; i++){
			run = doc.getElement(offset, rowIndex, i);
			long currEndOffset = currStartOffset + run.getLength(doc);
			if (currStartOffset <= offset &&
					offset < currEndOffset) {
				return i - 1;
			}
			currStartOffset = currEndOffset;
		}

		// An offset past every run returns the index of the last run.
		return rrow-1 - 1;
	}


	@Deprecated
	public static long getAreaEndOffset(Document2 doc, long offset){
		return doc.getAreaEndOffset(offset);

	}


	@Deprecated
	public static long getAreaStartOffset(Document2 doc, long offset) {
		return doc.getAreaStartOffset(offset);
	}

	public static Paragraph getAreaElement(Document2 doc, long offset)
	{
		return doc.getAreaDirector((short) 101).getElement(offset);
	}

	public static Paragraph getElementAtOffset(Document2 doc, long offset){
		int rowIndex = findRowIndexByOffset(doc, offset);
		return doc.getElement(offset, rowIndex, 0);
	}

	public static int getParaRowOffset(Document2 doc, long offset) {
		int rowIndex = findRowIndexByOffset(doc, offset);

		// Gives the paragraph row relative to the first paragraph row of the offset's iterator.
		return rowIndex - getStartParagraphRow2(doc, offset);
	}

	public static AttributeSet2 getParagraphAttrs(Document2 doc, long offset) {

		long areaEnd = doc.getAreaEndOffset(offset);
		// An offset at or past the area end reads the paragraph of the area's last character.
		AttributeSet2 paraAttr = doc.getParagraph(
				offset >= areaEnd ? (areaEnd - 1) : offset).getAttributes();



		SimpleAttributeSet simpleAttr =
				new SimpleAttributeSet(paraAttr.getAttributes(doc));

		short[] otherAttr = paraAttr.getOtherAttr();

		if (otherAttr != null) {
			int attrValue = AttributeUtils.getAttrValue(otherAttr, 16362);

			short[] targetAttrS = null;
			boolean bContainAttr = false;

			// A set referred to under key 16362 is cleaned only when it contains key -48. Its four
			// layout keys are removed, and the rest is pooled again; if nothing is left, keys
			// 16362 and 16042 are removed from the other attributes.
			if(attrValue != Integer.MIN_VALUE) {
				targetAttrS = doc.getSharedAttrLib().getShorts(268435469, attrValue);
				bContainAttr = AttributeUtils.getAttrValue(targetAttrS, -48) != Integer.MIN_VALUE;
			}

			if(bContainAttr) {
				targetAttrS = AttributeUtils.removeAttr(targetAttrS, -311);
				targetAttrS = AttributeUtils.removeAttr(targetAttrS, 1);
				targetAttrS = AttributeUtils.removeAttr(targetAttrS, -48);
				targetAttrS = AttributeUtils.removeAttr(targetAttrS, -310);

				// The array is cloned before it is changed, so the paragraph's own other
				// attributes are left as they were.
				otherAttr = otherAttr.clone();
				if(targetAttrS != null && targetAttrS.length > 0)
					AttributeUtils.setAttr(otherAttr, 16362,
							doc.getAttributeStyleManager().addAttrToPool(targetAttrS, 268435469));
				else {
					otherAttr = AttributeUtils.removeAttr(otherAttr, 16362);
					otherAttr = AttributeUtils.removeAttr(otherAttr, 16042);
				}
			}
			short[] layout = simpleAttr.getAttributes(doc);


			// The other attributes are appended after the layout attributes into one array before
			// the final removals.
			short[] formartAttrS = new short[layout.length + otherAttr.length];
			System.arraycopy(layout, 0, formartAttrS, 0, layout.length);
			System.arraycopy(otherAttr, 0, formartAttrS, layout.length, otherAttr.length);
			simpleAttr.setAttributes(formartAttrS);
		}


		// These four keys are removed from the result whether or not the paragraph has other
		// attributes.
		simpleAttr.removeAttr(-311);
		simpleAttr.removeAttr(1);
		simpleAttr.removeAttr(-48);
		simpleAttr.removeAttr(-310);

		return simpleAttr;
	}

	public static int getRangeRow2(Document2 doc, long offset) {
		return doc.getIterator(offset).getRangeRow(offset);
	}

	public static int getNextElementIndex(Document2 doc, long offset) {
		int index = findRowIndexByOffset(doc, offset);
		Paragraph element = doc.getElement(offset, index, 0);

		if (element != null) {

			long endOffset = element.getEndOffset(doc);

			// An offset at or past the found paragraph's end belongs to the next row, for example,
			// an insertion point just after the last paragraph.
			if (endOffset <= offset) {

				return index + 1;
			}
		}

		return index;
	}

	public static int getOffsetTypeIndex(long offset) {
		// The shift is arithmetic, so an offset whose top bit is set gives a negative index; for
		// example, a top nibble of 8 gives -8.
		return (int)(offset >> 60);
	}


	// ---- The same helpers under the names the document and its callers use.

	/** The text of doc from start, length characters. */
	public static String getText(Document2 doc, long start, long length) {
		return doc.getTextString(start, length);
	}

	/** The paragraph that holds the offset, read from the element tree without the caches. */
	public static Paragraph getParagraph(Document2 doc, long offset) {
		return ElementTreeUtil.paragraphElementAt(doc, offset);
	}

	/** The number of leaves of a paragraph: the columns of its row after the first. */
	public static int getLeafCount(Document2 doc, Paragraph paragraph) {
		return getElementParaIndex(doc, paragraph);
	}

	/** The offset with its upper 32 bits (the area) dropped (see ElementTreeUtil.toUnsignedLong). */
	public static long toUnsignedLong(long value) {
		return ElementTreeUtil.toUnsignedLong(value);
	}

	/**
	 * A copy of array with the length values from start replaced by the values of insert, e.g.
	 * replaceRange(3, 0, {7, 8, 9}, {1, 2, 3, 4}) gives {1, 2, 3, 7, 8, 9, 4}.
	 */
	public static int[] replaceRange(int start, int length, int[] insert, int[] array) {
		// Delegates to spliceIntArray, so when insert.length equals length the array passed in is
		// written and returned.
		return spliceIntArray(start, length, insert, array);
	}

	/**
	 * The index of the area that holds offset: for the main text the index of its section, for
	 * the other stories the story number kept in the offset's high bits.
	 */
	public static int getAreaIndex(STDocument doc, long offset) {
		return emo.wp.model.TableDefaults.getAreaIndex(doc, offset);
	}

	/**
	 * Gives the target range the attributes of the source range: its shared attribute id (the
	 * reference moves with it) and a copy of its other attributes. Unlinking a text box makes the
	 * next box take over the range of the removed one this way; LayoutEdit keeps the target's old
	 * id and other attributes (setIndex/setAttrSet) and puts them back on undo.
	 */
	// choice: the two values the unlink undo record (LayoutEdit.applyAttrRanges) restores on the same range
	public static void mergeRanges(ComposeElement source, ComposeElement target) {
		// Nothing changes when either element is null.
		if (source == null || target == null) {
			return;
		}
		target.setAttrsID(source.getAttrsID(), null);
		target.setOtherAttr(source.cloneOtherAttr());
	}
}
