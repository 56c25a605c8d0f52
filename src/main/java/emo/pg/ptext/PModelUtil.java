package emo.pg.ptext;

import emo.layout.ColorHelper;
import emo.layout.LayoutUpdater;
import emo.layout.TextUtils2;
import emo.commonkit.ChartAttributes;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.doors.undo.PasteResult;
import app.doors.DoorsRecord;
import emo.editor.control.EditableObject;
import emo.editor.control.ViewController;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.pg.model.group.Slide;
import emo.pg.model.PresentationModel;
import emo.pg.undo.SlideAdjustEdit;
import emo.pg.undo.StringInsertEdit;
import emo.presentation.view.PresentationController;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.SimpleAttributeSet;
import emo.system.link.ClipBoard;
import emo.system.link.ClipItem;
import app.wp.control.TextObject;
import emo.wp.layout.FlowRootView;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.WPDocument;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.OffsetTable.RangeEdit;
import emo.wp.model.edit.ParaAttrEdit;
import emo.wp.model.edit.PooledEdit;
import java.util.Vector;

public final class PModelUtil {

	public static boolean isPastelink;

	public static boolean needPasteAdjust = true;

	public static CompoundEdit tempInsertEdit = null;


	private PModelUtil() {

	}

	// Copies the range into the target; with an exclusion list only the remaining sub-ranges are appended.
	private static void ConvertArea(Document2 doc, Document2 sheet,
			long start, long end, long endT, long[] backgroundRangeArray) {
		if (backgroundRangeArray == null) {
			ClipItem buffer = ClipBoard.createClipItem();
			doc.copy(start, end - start, buffer);
			sheet.paste(endT, buffer);
			buffer.clearAll();
		} else {
			long[] array = getAreaExceptArray(start, end, backgroundRangeArray);
			if (array != null) {
				// The array holds start/end pairs. For example, {2, 5, 9, 12} copies offsets 2 to
				// 5 and then 9 to 12.
				for (int i = 0; i < array.length; i = i + 2) {
					ClipItem buffer = ClipBoard.createClipItem();
					long s1 = array[i];
					doc.copy(array[i], array[i + 1] - s1, buffer);
					// Each remaining piece is pasted just before the target's final position
					// rather than at endT, so the pieces are appended in their original order.
					sheet.paste(sheet.getLength(0) - 1, buffer);
					buffer.clearAll();
				}
			}
		}
	}


	public static void accessDoBody(Document2 sheet, long start) {
		PresentationModel ppt = (PresentationModel) ColorHelper
				.getSheetFromDocument(sheet);
		Document2 doc = ppt.getViewPort();

		AttributeStyleManager asm = (AttributeStyleManager) doc.getAttributeStyleManager();
		Paragraph p = doc.getParagraph(start);
		// Only a hidden paragraph with a level above zero and a length of one is handled; every
		// other paragraph returns unchanged.
		if (!(asm.getParaLevel(p.getAttributes()) > 0
				&& p.getLength(doc) == 1 && asm.isParaPGHidden(p
					.getAttributes()))) {
			return;
		}
		int slide = TextUtils2.getSectionIndexFor(doc, start);
		sheet.fireUndoableEditUpdate(new SlideAdjustEdit(ppt, slide, true));

		if (tempInsertEdit != null) {
			Vector edits = tempInsertEdit.getEdits();
			if (edits != null) {
				if (edits.get(0) instanceof PooledEdit) {
					((PooledEdit) edits.get(0)).setStartOffset(start);
					Vector edits1 = ((PooledEdit) edits.get(0)).getEdits();
					if (edits1 != null && edits1.size() > 0) {
						if (edits1.get(0) instanceof RangeEdit) {
							// The first range edit is moved out of the pooled edit into the active
							// undo edit, so the pending edit no longer holds it.
							RangeEdit edit = (RangeEdit) edits1.remove(0);
							Edit _edit = ppt.clearElements().getUndoManager().getActiveUndoEdit();
							if (_edit != null) {
								((CompoundEdit)_edit).insertEdit(edit);
							}
						}
					}
				}
			}
			// StopEdit goes in ahead of the pending insert edit, so undoing or redoing past this
			// point also ends in-place editing.
			sheet.fireUndoableEditUpdate(new StopEdit(ppt.getSpanX()));
			sheet.fireUndoableEditUpdate(tempInsertEdit);
		}
		// Cleared even when nothing was pending, so a pending insert edit is fired at most once.
		tempInsertEdit = null;
		// Records the paragraph's attributes before they are changed below.
		sheet.fireUndoableEditUpdate(new ParaAttrEdit(sheet, start, 1L, p
					.getAttributes()));
		sheet.getTrackerState().add(slide);
		SimpleAttributeSet a = new SimpleAttributeSet();
		asm.setParaPGHidden(a, false);
		long len = p.getStartOffset(doc);
		// Offset len-1 is the last character of the preceding paragraph. A null result is checked
		// before use.
		Paragraph pre = doc.getParagraph(len - 1);
		if (pre != null && asm.isParaCollapse(pre.getAttributes())) {
			// The shown paragraph inherits collapse from the paragraph before it, so it stays
			// hidden under a collapsed parent.
			asm.setParaCollapse(a, true);
		}
		((WPDocument) doc).setParagraphAttributes(len, 1L, a);
	}

	private static void addHolder(long start, Document2 sheet) {
		AttributeStyleManager asm = (AttributeStyleManager) sheet.getAttributeStyleManager();
		PresentationModel ppt = (PresentationModel) ColorHelper
				.getSheetFromDocument(sheet);
		Slide slide = ppt.getSlide(TextUtils2.getSectionIndexFor(sheet, start));
		if (slide == null) {
			return;
		}
		EditableObject obj = null;
		Paragraph p;
		StringInsertEdit e;
		if (asm.getParaLevel((p = sheet.getParagraph(start)).getAttributes()) == 0) {
			// A holder is created only when the slot is empty. The index is read before creation,
			// so the edit records the position of the new object.
			if (slide.isReadOnly() != null) {
				return;
			}
			int index = slide.getObjectCount();
			ComposeElement section = (ComposeElement) sheet
					.getSection(start);
			obj = slide.createBodyObject(section);
			e = new StringInsertEdit(slide, obj, index);

		} else {
			if (slide.refresh() != null) {
				return;
			}
			int index = slide.getObjectCount();
			ComposeElement section = (ComposeElement) sheet
					.getSection(start);
			obj = slide.addTextObject(section, 1);
			e = new StringInsertEdit(slide, obj, index);
		}
		sheet.fireUndoableEditUpdate(e);
	}

	public static void adjustSlideDoc(int i, PresentationModel sheet) {
		// Out-of-range slide indexes are ignored.
		if (i < 0 || i >= sheet.getPage()) {
			return;
		}
		Document2 doc = sheet.getViewPort();

		Slide slide = sheet.getSlide(i);
		if (slide == null || doc == null) {
			return;
		}
		AttributeStyleManager asm = (AttributeStyleManager) doc.getAttributeStyleManager();
		EditableObject text = slide.isReadOnly();
		int elemIndex = PModelUtil.getElemIndex(sheet, i);
		TextObject to = null;
		int level = 0;
		if (text != null && (to = (TextObject) text.getContentObject()) != null) {
			to.setEditorType(10);
			ComposeElement elem = (ComposeElement) AuxSheetUtil.getElement(
					doc.getSysSheet(), sheet.getSelectionStart(), elemIndex);
			if (elem == null) {
				return;
			}
			Paragraph para = AuxSheetUtil.getElement(
					doc.getSysSheet(), elem.getStartParaRow(doc), 0);
			if (asm.getBasedStyle(para.getAttributes()) <= 0) {
				SimpleAttributeSet a = new SimpleAttributeSet();
				// level is always 0 here, so the name is "TITLE0" when isAutoFitHeight() is 1 and
				// "SLIDE0" otherwise.
				String styleName = ((slide.isAutoFitHeight() == 1) ? "TITLE"
						: "SLIDE")
						+ String.valueOf(level);
				int styleI = sheet.getStyleManager().getStyleIndex(styleName,
						slide.isAutoFitWidth());
				asm.setBasedStyle(a, styleI);
				((WPDocument) doc).setParagraphAttributes(para.getStartOffset(doc), 1L, a);
			}
			int dir = ChartAttributes.getLayout(text.getRotation(), text.getVerticalType(), text.getTextFlow());

			// The section direction is written only when it differs from the object's rotation,
			// vertical type and flow. This avoids needless attribute edits.
			if (dir != asm.getTextDirection(elem)) {
				SimpleAttributeSet a = new SimpleAttributeSet();
				asm.setTextDirection(a, dir);
				((WPDocument) doc).setSectionAttributes(elem.getStartOffset(doc), 1L, a);
			}
			FlowRootView root = to.getViewForPG();
			TextObject finalTo = to;
			finalTo.setEditingRange(elem, root);
			if (root != null) {
				root.setElement(elem);
				root.updateDocument(to.getEWord().getDocument());
				root.refreshView();
				// A second refresh follows when setPaperSize reports a change.
				if (PUtilities.setPaperSize(doc, text)) {
					root.refreshView();
				}
			} else {
				PUtilities.setPaperSize(doc, text);
				if (to.getViewForPG() == null) {
					to.dolayout();
				}
			}
			LayoutUpdater.layoutEditObject(text, sheet.getSpanX()
					.getView(), 1);

		}
		text = slide.refresh();
		EditableObject old = slide.removeSlot(2);
		// When both slots hold the same object, it is handled only once, through old.
		if (text == old) {
			text = null;
		}

		int posIdx = elemIndex + 1;
		ComposeElement elem = (ComposeElement) AuxSheetUtil.getElement(
				doc.getSysSheet(), sheet.getSelectionStart(),
				posIdx);
		if (elem != null) {
			Paragraph p1 = AuxSheetUtil.getElement(doc.getSysSheet(),
					elem.getStartParaRow(doc), 0);
			if (asm.getParaLevel(p1.getAttributes()) <= 0) {
				initRange(doc.getAuxSheet(), text, slide.isAutoFitWidth());
			} else {
				int t = 0;
				ComposeElement elem1 = (ComposeElement) AuxSheetUtil.getElement(
						doc.getSysSheet(), sheet.getSelectionStart(), posIdx + 1);
				int index = asm.getParaBodyIndex(elem);
				// t is 0 outside two-content layouts. Body index 1 gives 2 when another leveled
				// element follows and 1 otherwise. Body index 2 gives 3.
				if (slide.getSlideLayout().isTwoContentLayout() && (index == 1 || index == 2)) {
					if (index == 1) {
						if (elem1 != null
								&& asm.getParaLevel(AuxSheetUtil
										.getElement(doc.getSysSheet(),
												elem1.getStartParaRow(doc), 0)
										.getAttributes()) > 0) {
							t = 2;
						} else {
							t = 1;
						}
					} else {
						t = 3;
					}
				}
				if ((t == 0 || t == 1 || t == 2) && text != null) {
					TextObject to1 = (TextObject) text.getContentObject();
					// Editor type 14 keeps its current range as the default before the type
					// becomes 10.
					if (to1.getEditorType() == 14) {
						to1.setPgDefaultRange(to1.getRange());
					}
					int dir = ChartAttributes.getLayout(text.getRotation(), text.getVerticalType(),
							text.getTextFlow());
					if (dir != asm.getTextDirection(elem)) {
						SimpleAttributeSet a = new SimpleAttributeSet();
						asm.setTextDirection(a, dir);
						((WPDocument) doc).setSectionAttributes(elem.getStartOffset(doc), 1L, a);
					}

					FlowRootView root = to1.getViewForPG();
					to1.setEditingRange(elem, root);
					to1.setEditorType(10);
					if (root != null) {
						root.setElement(elem);
						root.updateDocument(to1.getEWord().getDocument());
						root.refreshView();
						if (PUtilities.setPaperSize(doc, text)) {
							root.refreshView();
						}
					} else {
						PUtilities.setPaperSize(doc, text);
						if (to1.getViewForPG() == null) {
							to1.dolayout();
						}
					}
					LayoutUpdater.layoutEditObject(text, sheet
							.getSpanX().getView(), 1);
				} else {
					initRange(doc.getAuxSheet(), text, slide.isAutoFitWidth());
				}

				// old is bound when t is 2 or 3, or when there is no text object.
				if ((t == 3 || t == 2 || text == null) && old != null) {

					TextObject to1 = (TextObject) old.getContentObject();
					if (to1.getEditorType() == 14) {
						to1.setPgDefaultRange(to1.getRange());
					}
					if (t != 3 && text != null) {
						// With t equal to 2 and text bound to elem, old takes the following
						// element. elem1 is non-null whenever t is 2.
						elem = elem1;
					}
					int dir = ChartAttributes.getLayout(old.getRotation(), old.getVerticalType(),
							old.getTextFlow());
					if (dir != asm.getTextDirection(elem)) {
						SimpleAttributeSet a = new SimpleAttributeSet();
						asm.setTextDirection(a, dir);
						((WPDocument) doc).setSectionAttributes(elem.getStartOffset(doc), 1L, a);
					}
					FlowRootView root = to1.getViewForPG();
					to1.setEditingRange(elem, root);
					to1.setEditorType(10);
					if (root != null) {
						root.updateDocument(to1.getEWord().getDocument());
						root.setElement(to1.getRange());
						root.refreshView();
						if (PUtilities.setPaperSize(doc, old)) {
							root.refreshView();
						}
					} else {
						PUtilities.setPaperSize(doc, old);
						if (to1.getViewForPG() == null) {
							to1.dolayout();
						}
					}
					LayoutUpdater.layoutEditObject(old, sheet.getSpanX()
							.getView(), 1);
					// Returning here skips the final initRange, because old is already bound.
					return;
				}
			}
		} else {
			initRange(doc.getAuxSheet(), text, slide.isAutoFitWidth());
		}
		initRange(doc.getAuxSheet(), old, slide.isAutoFitWidth());
	}

	public static void adjustTitleStyle(DoorsRecord record,
			int styleStartPos) {
		record = record.getMainRecord();
		int level = 0;
		while (level < 9) {
			int index = level + styleStartPos;
			short[] attr = (short[]) record.getCellValue(50, index);
			int t = -307;
			// Nine entries from styleStartPos get attribute -307 set to index+9. For styleStartPos
			// 3, indexes 3 to 11 receive 12 to 20.
			attr = AttributeTextBuilder.setAttribute(attr, t, index + 9);
			record.getModel().getCellEditor().setCellValue(record.getRecordId(), 50, index, attr);
			level++;
		}
	}

	// Stops in-place text editing whenever the edit is undone or redone.
	private static class StopEdit extends PasteResult {

		private PresentationController pane;

		public StopEdit(PresentationController pane) {
			this.pane = pane;
		}

		private void stop() {
			if (pane != null && pane.getView() != null) {
				ViewController ctrol = pane.getView();
				EditableObject obj = ctrol.getEditObject();
				// Only objects of boundary type B have their editing stopped.
				if (obj != null && ColorHelper.isBoundaryTypeB(obj.getObjectType())) {
					ctrol.stopEdit();
				}
			}
		}

		@Override
		public void clear() {
			// Once the pane is dropped, any later undo or redo does nothing.
			pane = null;
		}

		@Override
		public boolean redo() {
			stop();
			return true;
		}

		@Override
		public boolean undo() {
			stop();
			return true;
		}

	}
}
