/*
 * Copies a range of document content into a SheetSnapshot and later writes that snapshot back over
 * a range, firing the related document events. build finds the sheet and the span of child rows
 * that cover the range. fillRuns then copies into a target sheet each paragraph marker, whole or
 * clipped leaf text, and range markers, recording one seven-int descriptor per copied cell. commit
 * turns those descriptors back into paragraphs, replaces the range with them and notifies
 * listeners. Subclasses set the type through the constructor and can hook onBuildStart,
 * onBuildLevels and onBuildEnd. The fields hold the state of the latest call, so overlapping
 * builds on one instance overwrite each other.
 */
package emo.simpletext.model;

import emo.doc.model.Document2;
import emo.doc.model.DocumentEvent;
import emo.doc.model.LeafElement;
import emo.doc.model.Paragraph;
import app.doors.CellRangeUtils;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.simpletext.model.undo.ReplaceTextEdit;

import java.util.ArrayList;
import java.util.List;
import app.doors.ColorScheme;

public class ElementBuilder {
	
	
	/**
	 * Returns null when there is no cursor or when the snapshot ends up with no descriptor matrix;
	 * onBuildStart runs only for a snapshot that is returned.
	 */
	public SheetSnapshot build(Document2 context, long offset, long length, DoorsDocument cursor) {
		if (null == cursor) {
			return null;
		}
		this.cursor = cursor;
		this.context = context;
		SheetSnapshot scheme = new SheetSnapshot(type, cursor, context);
		scheme = build(context, offset, length, scheme);
		
		if (null == scheme.getAttrsMatrix()) {
			return null;
		}
		
		onBuildStart(scheme);
		
		return scheme;
	}

	/**
	 * Only snapshots that fillRuns left in state 111 are applied; null and any other state are
	 * ignored.
	 */
	public void commit(Document2 context, long offset, SheetSnapshot scheme) {
		if (null == scheme) {
			return;
		}
		if (scheme.getState() != 111) {
			return;
		}
		this.context = context;
		applyBuild(context, offset, scheme.getLength(), scheme);
		// A caret that was not set falls back to the start of the change; it is reset to -1 once
		// listeners have run.
		// choice: the caret is kept in the snapshot's cache key, which starts at -1 and nothing else uses
		if (scheme.getCacheKey() <= 0) {
			scheme.setCacheKey(offset);
		}
		
		// applyLevels sets undoRecord when it replaces elements; the structure update is fired
		// before the insert update.
		if (null != undoRecord) {
			((STDocument) context).fireStructureUpdate(undoRecord);
		}

		if (null != undoRecord) {
			// The insert event takes its offset and length from the recorded event, with duration
			// 1 and action 0.
			ChangeEvent replaceEvent = new ChangeEvent(context,
					undoRecord.getOffset(),
					undoRecord.getLength(),
					1,
					0);
			((STDocument) context).fireInsertUpdate(replaceEvent);
		}
		
		onBuildEnd(scheme);
		
		scheme.setCacheKey(-1);
	}
	
	protected SheetSnapshot	build(Document2 context, long offset, long length, SheetSnapshot scheme) {
		scheme.setPosition(offset);
		scheme.setLength(length);
		
		computeSheetRange(context, offset, length);
		
		// Sheet indexes in this fixed range are handled apart: they skip the cursor lookup below,
		// and fillRuns writes their runs to the auxiliary sheet.
		boolean psheet = sheet.getSheetIndex() >= 165537 && sheet.getSheetIndex() < 199999;
		
		if (sheet.getKind() == 1 && !psheet) {
			// For a kind-1 sheet outside that range, the parent's sheet is fetched from the
			// cursor; the result is not kept.
			cursor.getSheet(sheet.getParent().getSheetIndex());
		}
		
		fillRuns(context, scheme, offset, length);
		
		return scheme;
	}
	
	protected void computeSheetRange(Document2 context, long offset, long length) {
		Paragraph common = ElementTreeUtil.commonElementOfRange(context, offset, length);
		// The last covered offset is offset plus length minus one, or the offset itself for an
		// empty range, so offset 10 with length 5 gives 14.
		long end = offset + (length > 0 ? length - 1 : 0);
		// With a common element, the rows are its children that hold the first and last offsets;
		// without one, the section's sheet and ElementFactory's range indexes are used.
		if (null != common) {
			sheet = common.getSheet(context);
			startChild = (int) common.getChildIndex(context, offset);
			endChild = (int) common.getChildIndex(context, end);
		} else {
			sheet = context.getSection(offset).getSheet(context);
			startChild = ElementFactory.getRangeIndex2(context, offset);
			endChild = ElementFactory.getRangeIndex2(context, end);
		}
	}
	
	/**
	 * A row other than -1 replaces startRow; a new column is made in that row and the value is
	 * written into it.
	 */
	private int insertRun(DoorsRecord target, int startRow, int row, Object value) {
		if (row != -1) {
			startRow = row;
		}
		int col = target.newColumn(startRow, startRow);
		setCell(target, startRow, col, value);
		return col;
	}

	/**
	 * A row of -1 falls back to startRow; the source cell at startRow and col is cloned into a new
	 * column of that target row.
	 */
	private int copyRun(DoorsRecord source, int startRow, int col, int row, DoorsRecord target, int col2) {
		if (row == -1) {
			row = startRow;
		}
		Object value = CellRangeUtils.cloneValue(CodeClassifier.getValue(source, startRow, col), source, -1, target, -1, 0);
		int valueCol = target.newColumn(row, row);
		setCell(target, row, valueCol, value);
		return valueCol;
	}

	private void setCell(DoorsRecord target, int row, int col, Object value) {
		// Only kinds 1 and 0 are written; for any other kind the value is dropped.
		if (target.getKind() == 1) {
			target.setValue(row, col, value);
		} else if (target.getKind() == 0) {
			target.setValue(row, col, value);
		}
	}
	

	protected void fillRuns(Document2 context, SheetSnapshot scheme, long offset, long length) {
		boolean psheet = sheet.getSheetIndex() >= 165537 && sheet.getSheetIndex() < 199999;

		boolean needTag = sheet.getKind() == 1;
		int sheetID = sheet.getSheetIndex();
		
		// runs of sheets in this id range are written to the auxiliary sheet
		int targetID = context.getAuxSheet().getSheetIndex();
		if (!psheet) {
			targetID = sheetID;
		}
		// end is exclusive and playloadEnd is the last covered offset, so offset 10 with length 5
		// gives 15 and 14.
		long end = offset + length;
		long playloadEnd = offset + (length > 0 ? length - 1 : 0);
		List<int[]> builds = new ArrayList<int[]>();
		// currentOffset tracks the start of the leaf being copied, beginning with the leaf that
		// holds offset.
		long currentOffset = context.getLeafStartOffset(offset);
		
		for (int i0 = startChild; i0 <= endChild; i0++) {
			Paragraph paragraph = (Paragraph) CodeClassifier.getValue(sheet, i0, 0);
			// A missing paragraph ends the walk early and keeps the descriptors found so far.
			if (paragraph == null) {
				break;
			}
			DoorsRecord target = cursor.getSheet(targetID);
			// Kind-1 targets get a fresh row for each paragraph, while other kinds reuse the
			// source row index.
			int targetRow = target.getKind() == 1 ? target.addObjects((Object[]) null) : i0;
			
			// The paragraph marker is copied when the range spans several rows or when the
			// paragraph ends within the range.
			if (endChild > startChild || paragraph.getEndOffset(context) <= end) {
				int valueCol;
				// When the range starts partway into the paragraph, the marker is cloned and its
				// start moved to offset instead of being copied as it is.
				if (i0 == startChild && offset > paragraph.getStartOffset(context)) {
					TextRangeElement range = (TextRangeElement) CellRangeUtils.cloneValue(paragraph, sheet, -1, target, -1, 0);
					valueCol = insertRun(target, i0, targetRow, range);
					range.resetStartPos(offset);
				} else {
					valueCol = copyRun(sheet, i0, 0, targetRow, target, sheetID);
				}
				// Each descriptor holds a tag flag, a kind code, the target sheet, row and column,
				// and two slots set to -1.
				int[] i = new int[7];
				i[0] = needTag ? 1 : 0;
				i[1] = 4259840;
				i[2] = targetID;
				i[3] = targetRow;
				i[4] = valueCol;
				i[5] = -1;
				i[6] = -1;
				builds.add(i);
			}
			
			int j0;
			// j0 is the first leaf index the range touches and j1 the last; both come from
			// indexOfOffsetInRow, clipped to this paragraph.
			if (paragraph.getStartOffset(context) < offset) {
				j0 = ElementTreeUtil.indexOfOffsetInRow(context, sheet, i0, Math.max(offset, paragraph.getStartOffset(context)));
			} else {
				j0 = 0;
			}
			
			int j1 = ElementTreeUtil.indexOfOffsetInRow(context, sheet, i0, Math.min(playloadEnd, paragraph.getEndOffset(context) - 1));
			
			// A paragraph with extra attributes is copied as one cell from column 1, and its whole
			// length is added to currentOffset.
			if (ElementTreeUtil.hasExtraAttr(context, paragraph)) {
				int valueCol = copyRun(sheet, i0, 1, targetRow, target, sheetID);
				int[] i = new int[7];
				i[0] = needTag ? 1 : 0;
				i[1] = 4325376;
				i[2] = targetID;
				i[3] = targetRow;
				i[4] = valueCol;
				i[5] = -1;
				i[6] = -1;
				builds.add(i);
				currentOffset += paragraph.getLength(context);
			} else {
				while (j0 <= j1) {
					// leaf columns follow the paragraph column, so the index is advanced first
					j0++;
					Paragraph element = (Paragraph) CodeClassifier.getValue(sheet, i0, j0);
					LeafElement leaf = (LeafElement) element;
					// Clips the leaf to the range: a leaf at 8 of length 6 with offset 10 and end
					// 15 gives count 14 minus 10, which is 4, and start 2.
					int count = (int) Math.min(leaf.length() + currentOffset, end) - (int) Math.max(offset, currentOffset);
					int start = (int) (Math.max(offset, currentOffset) - currentOffset);
					int valueCol;
					// Whole leaves are cloned cell by cell; a partial leaf becomes a new text leaf
					// built from the clipped chars, with the same attributes.
					if (start == 0 && count == leaf.length()) {
						valueCol = copyRun(sheet, i0, j0, targetRow, target, sheetID);
					} else {
						char[] chars = leaf.subChars(start, count);
						valueCol = insertRun(target, i0, targetRow, CellRangeUtils.cloneValue(
								new TextLeafElement(element.getAttrsID(), chars, element.getOtherAttr(), context),
								sheet, -1, target, -1, 0));
					}
					int[] i = new int[7];
					i[0] = needTag ? 1 : 0;
					i[1] = 4325376;
					i[2] = targetID;
					i[3] = targetRow;
					i[4] = valueCol;
					i[5] = -1;
					i[6] = -1;
					builds.add(i);
					currentOffset += (long) leaf.length();
				}
			}
			
			// When the range ends exactly at the last paragraph's end, a closing range element
			// placed at end is added, in a new row for kind-1 targets.
			if (endChild == i0 && paragraph.getEndOffset(context) == end) {
				TextRangeElement range = new TextRangeElement();
				range.resetStartPos(end);
				int endRow = endChild;
				if (target.getKind() == 1) {
					endRow = target.addObjects((Object[]) null);
				}
				int valueCol = insertRun(target, endChild, endRow, range);
				
				int[] i = new int[7];
				i[0] = needTag ? 1 : 0;
				i[1] = 4259840;
				i[2] = targetID;
				i[3] = endRow;
				i[4] = valueCol;
				i[5] = -1;
				i[6] = -1;
				
				builds.add(i);
			}
		}
		
		int[][] rows = new int[builds.size()][];
		builds.toArray(rows);
		
		// State 111 marks the snapshot as ready for commit.
		scheme.setAttrsMatrix(rows);
		scheme.setState((short) 111);
	}
	
	protected void onBuildStart(SheetSnapshot scheme) {
		
	}
	
	protected void applyBuild(Document2 context, long offset, long length, SheetSnapshot scheme) {
		// buildElements turns the descriptors back into paragraphs, and onBuildLevels runs before
		// they replace the range.
		paragraphs = scheme.buildElements(context, scheme.getAttrsMatrix());
		onBuildLevels(scheme, offset);
		applyLevels(context, offset, length, scheme, paragraphs);
	}
	
	protected void applyLevels(Document2 context, long offset, long length, SheetSnapshot scheme, Paragraph[] chiles) {
		if (chiles == null) {
			return;
		}
		// Flag 9 is set only while replaceElements and the bidi notice run, and is cleared
		// afterwards.
		context.setFlag(9, true);
		
		ChangeEvent e = new ChangeEvent(context, offset, length, 1, 0);

		// e is passed to replaceElements and then kept as undoRecord, which commit fires.
		ParagraphEditor.INSTANCE.replaceElements(offset, length, chiles, -2, e);
		
		context.getBidiStrategy().onTextChanged(context, offset, length, true);
		context.setFlag(9, false);
		
		undoRecord = e;

		// An undo edit is fired only when the document records undo; it carries the offset and
		// length but no saved content.
		if (context.getUndoFlag()) {
			context.fireUndoableEditUpdate(new ReplaceTextEdit(context,
					offset,
					length,
					null,
					null));
		}
	}
	
	protected void onBuildLevels(SheetSnapshot scheme, long offset) {
	}
	
	protected void onBuildEnd(SheetSnapshot scheme) {
	}
	
	protected ElementBuilder(short type) {
		this.type = type;
	}
	
	protected Document2 context;
	protected short type;
	protected int startChild, endChild;
	protected DoorsRecord sheet;
	protected DoorsDocument cursor = null;
	protected Paragraph[] paragraphs;
	protected DocumentEvent undoRecord;
}
