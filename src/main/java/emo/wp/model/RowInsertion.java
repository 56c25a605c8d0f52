/*
 * Lays a document range out as a sheet node and puts such nodes back into a document, inserting a
 * row at the end of the affected element when the result calls for it. createProxy builds a node
 * from a range and returns null when nothing was collected, while restoreProxy lays a stored node
 * out again. layoutElements replaces the range's paragraphs, updates bidi and may call
 * recordRowInsert before firing the insert update. recordRowInsert and its undo item read the
 * inherited document field.
 */
package emo.wp.model;

import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementTreeUtil;
import emo.simpletext.model.ParagraphEditor;
import emo.simpletext.model.edit.AbstractEdit;
import emo.wp.model.edit.RemoveEdit;

public	class RowInsertion extends ParagraphLayout
{

	public RowInsertion(short style) {
		super(style);
	}


	/**
	 * 在元素末行处插入新行，启用撤销时先记录撤销项
	 *
	 */
	private void recordRowInsert(final ComposeElement e, final ChangeEvent rep) {
		// Read before any change, so the undo item and the insertion below both refer to the same
		// last row.
		int endRow = e.getEndRow();
		if(document.getUndoFlag()) {
			// Keeps the last row's first-cell paragraph apart from its other cells, so that undo
			// can put them back in two separate row changes.
			class RowInsertEdit extends AbstractEdit {

				RowInsertEdit(ComposeElement element, Document2 model) {
					int row = element.getEndRow();
					DoorsRecord sheet = element.getSheet();
					int col = AuxSheetUtil.getColumnCount(sheet, row);
					this.firstPara = (Paragraph) sheet.getRaw(row, 0);
					// One slot for each column after the first, because column 0 is held in
					// firstPara.
					this.otherParas = new Paragraph[col - 1];
					for (int i = 1; i < col; i ++) {
						this.otherParas[i - 1] = (Paragraph) sheet.getRaw(row, i);
					}
					this.element = element;
				}


				private Paragraph firstPara;
				private Paragraph otherParas[];
				private ComposeElement element;

				@Override
				public boolean redo() {
					// Redo takes a fresh snapshot of the row before it repeats the
					// single-paragraph insertion, so a later undo restores the row as it stands at
					// redo time.
					int row = element.getEndRow();
					DoorsRecord sheet = element.getSheet();
					int col = AuxSheetUtil.getColumnCount(sheet, row);
					this.firstPara = (Paragraph) sheet.getRaw(row, 0);
					this.otherParas = new Paragraph[col - 1];
					for (int i = 1; i < col; i ++) {
						this.otherParas[i - 1] = (Paragraph) sheet.getRaw(row, i);
					}
					Paragraph p1 = AuxSheetUtil.getCell(element.getSheet(), row, 0);
					ElementTreeUtil.applyRowChange(element, document, row, 0, 1, new Paragraph[] { p1 }, new Paragraph[] {});
					return true;
				}
				@Override
				public boolean undo() {
					ElementTreeUtil.applyRowChange(element, document, element.getEndRow() + 1, 0, 1, new Paragraph[] {}, new Paragraph[] { firstPara });
					ElementTreeUtil.applyRowChange(element, document, element.getEndRow(), 1, 0, new Paragraph[] {}, otherParas);
					return true;
				}
				
				
			}
			// Registered before the row change, so the snapshot holds the row as it was before the
			// insertion.
			document.fireUndoableEditUpdate(new RowInsertEdit(e, document));

		}
		Paragraph pInsert = AuxSheetUtil.getCell(e.getSheet(), endRow, 0);
		// The insertion itself runs whether or not undo is enabled.
		ElementTreeUtil.applyRowChange(e, document, endRow, 0, 1, new Paragraph[] { pInsert }, new Paragraph[] {});
	}

	@Override
	public SheetNode createProxy(Document2 doc, long globalStart, long length, DoorsDocument sheetFactory) {
		// With no sheet factory no node can be built, so null means nothing was captured.
		if (sheetFactory == null) {
			return null;
		}
		this.sheetFactory = sheetFactory;
		this.document = doc;

		SheetNode node = new SheetNode.SubNode(styleType, sheetFactory, doc);
		if (TableUtils.isRangeInTable(doc, globalStart, globalStart + length)) {
			node.setFlag(10, true);
		}
		SheetNode layoutBlock = layoutBlock(doc, globalStart, length, node);

		// A node with no cell ranges and no extras carries nothing to restore.
		if (layoutBlock.getCellRangesFinal() == null && layoutBlock.countExtras() == 0) {
			return null;
		}
		layoutBlock.setTotalSize(globalStart);
		layoutBlock.setBaseValue(length);//设置分段区间

		copyRangeAttrs(layoutBlock);
		return layoutBlock;
	}

	@Override
	protected void layoutElements(Document2 doc, long globalStart, long length, SheetNode node, int styleID, Paragraph[] dataList) {
		if (dataList == null) {
			return;
		}
		
		if(doc.getUndoFlag()) {
			// The removal is recorded as its own undo step before the replacement, so undo can
			// bring back the old content.
			RemoveEdit redit = new RemoveEdit(doc, globalStart, length, null, null);
			redit.end();
			doc.fireUndoableEditUpdate(redit);
		}

		ChangeEvent rep = new ChangeEvent(doc, globalStart, length - 1, 1, 0);
		ParagraphEditor.INSTANCE.replaceElements(globalStart, length, dataList, -2, rep);

		doc.getBidiStrategy().updateBidi(doc, globalStart, length, true);

		ComposeElement textRange = (ComposeElement) doc.getTextRange(globalStart);
		// For example, in a content type that is not special, with a first paragraph row of 4, an
		// end row of 6 and a first cell of type 0, no row is inserted; an end row of 7 triggers
		// the insertion.
		boolean flag = ContentTypeUtil.isSpecialContentType(doc.getContentType())
				|| textRange.getStartParaRow(doc) + 2 != textRange.getEndParaRow(doc)
				|| AuxSheetUtil.getCell(textRange.getSheet(), textRange.getStartParaRow(doc), 0).getType(doc) != 0;

		if(flag) {
			recordRowInsert(textRange, rep);
		}
		((WPDocument) doc).fireInsertUpdate(rep);
	}

	@Override
	public void restoreProxy(Document2 doc, long globalStart, SheetNode layoutBlock) {
		if (layoutBlock == null) {
			return;
		}
		// Only nodes of kind 111 are restored; any other kind leaves the document as it is.
		if (layoutBlock.getKind() != 111) {
			return;
		}
		this.document = doc;

		layoutBlock.setStartOffset(globalStart);

		// The range is laid out again only when the first extra is an int[][]; its length comes
		// from value slot 0.
		if (layoutBlock.getExtraAt(0) instanceof int[][]) {
			long length = layoutBlock.getValueAt(0);
			layoutBlock.setBaseValue(length);//设置分段区间

			layoutSection(doc, globalStart, length, layoutBlock, 0);
		}
		// If layout leaves the start offset negative, it falls back to the given start.
		if (layoutBlock.getStartOffset() < 0) {
			layoutBlock.setStartOffset(globalStart);
		}
		// Runs even when no section was laid out, so queued styles are applied in either case.
		flushPendingStyles(layoutBlock);
		finishStyles(layoutBlock);

	}


}
