package emo.pg.ptext;

import emo.layout.ColorHelper;
import emo.layout.LayoutUpdater;
import emo.layout.TextUtils2;
import emo.commonkit.ChartAttributes;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.MultiEdit;
import emo.doors.undo.Edit;
import emo.doors.undo.PasteResult;
import app.doors.DoorsRecord;
import emo.editor.control.EditableObject;
import emo.editor.control.ViewController;
import emo.editor.control.SolidObjectEditor;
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
import app.doors.AttributeTable;
import emo.api.content.ContentHolder;
import emo.interfacekit.lookup.PackedTable;
import emo.pg.model.group.MasterPage;
import emo.presentation.view.PresentationView;
import emo.simpletext.control.STWord;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.model.TextRangeElement;
import emo.simpletext.model.TextLeafElement;
import emo.wp.model.SheetNode;
import java.util.ArrayList;
import emo.pg.model.group.ShapeGroup2;
import emo.simpletext.model.AttributeUtils;
import emo.simpletext.model.ElementCursor;
import emo.wp.layout.OffsetAware;
import emo.style2.ColorScheme;
import emo.wp.model.WpTextUtils;
import emo.wp.pastelink.PasteLinkHelper;
import app.table.model.TableModel;
import emo.doc.model.UndoManager;
import emo.pg.undo.LayoutEdit;
import emo.pg.undo.RemoveSectionEdit;
import emo.presentation.view.AbstractSlideView;
import emo.system.link.paste.LinkHandler;
import emo.wp.pastelink.BookmarkRangeLink;
import emo.wp.pastelink.LinkRangeHandler;
import emo.wp.pastelink.LinkUpdateTask;
import emo.doc.model.AttributeSet2;
import emo.pg.undo.SlideNoEdit;
import emo.pg.undo.StateUndoEdit;
import emo.pg.undo.ParaRowUndo;
import emo.simpletext.model.ElementTreeUtil;
import emo.wp.layout.WordComponentView;
import emo.wp.funcs.FUtilities;
import app.wp.control.WPLayoutControl;
import emo.style.ItemList;
import app.doors.Host;
import emo.editor.control.EditableObject;
import emo.i.i.layout.LayoutView;
import emo.pg.model.group.SlidePlaceholder;
import emo.pg.model.SlideHelper;
import emo.resource.object.slide.GeneralConstantsObj;
import emo.resource.slide.PlaceholderStrings;
import emo.simpletext.control.ContentTypeUtil;
import emo.system.link.paste.PasteLinkUtil;
import emo.wp.layout.ParaView;
import app.doors.DoorsDocument;
import emo.pg.undo.SelectionUndo2;
import emo.simpletext.table.TableHelper;
import emo.style2.ShapeStyle;
import emo.system.link.paste.LinkOptions;
import emo.wp.funcs.list.ListHandler;
import emo.wp.funcs.list.PListHandler;
import java.util.Arrays;
import emo.pg.undo.PageRangeUndo;
import emo.resource.slide.SlidePromptStrings;
import emo.simpletext.control.undo.TextEditRecord;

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
				.getModel(sheet);
		Document2 doc = ppt.getDocument2();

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
				.getModel(sheet);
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
			if (slide.getTitleObject() != null) {
				return;
			}
			int index = slide.getObjectCount();
			ComposeElement section = (ComposeElement) sheet
					.getSection(start);
			obj = slide.createBodyObject(section);
			e = new StringInsertEdit(slide, obj, index);

		} else {
			if (slide.getBodyObject() != null) {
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
		if (i < 0 || i >= sheet.getSlideCount()) {
			return;
		}
		Document2 doc = sheet.getDocument2();

		Slide slide = sheet.getSlide(i);
		if (slide == null || doc == null) {
			return;
		}
		AttributeStyleManager asm = (AttributeStyleManager) doc.getAttributeStyleManager();
		EditableObject text = slide.getTitleObject();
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
				int styleI = sheet.getPStyleInstance().getStyleIndex(styleName,
						slide.isAutoFitWidth());
				asm.setBasedStyle(a, styleI);
				((WPDocument) doc).setParagraphAttributes(para.getStartOffset(doc), 1L, a);
			}
			int dir = ChartAttributes.getLayout(text.getAttributes(), text.getTextAttrKind(), text.getTextAttrIndex());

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
				root.setDocument(to.getEWord().getDocument()); // choice: updateDocument/refreshView read as FlowRootView setDocument/refresh
				root.refresh();
				// A second refresh follows when setPaperSize reports a change.
				if (PUtilities.setPaperSize(doc, text)) {
					root.refresh();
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
		text = slide.getBodyObject();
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
				if (slide.getFillStyle() != null && slide.getFillStyle().hasTwoBodies() && (index == 1 || index == 2)) { // choice: two-content = a layout with exactly two bodies (LayoutInfo.hasTwoBodies, as Slide:374 reads it)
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
					int dir = ChartAttributes.getLayout(text.getAttributes(), text.getTextAttrKind(),
							text.getTextAttrIndex());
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
						root.setDocument(to1.getEWord().getDocument());
						root.refresh();
						if (PUtilities.setPaperSize(doc, text)) {
							root.refresh();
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
					int dir = ChartAttributes.getLayout(old.getAttributes(), old.getTextAttrKind(),
							old.getTextAttrIndex());
					if (dir != asm.getTextDirection(elem)) {
						SimpleAttributeSet a = new SimpleAttributeSet();
						asm.setTextDirection(a, dir);
						((WPDocument) doc).setSectionAttributes(elem.getStartOffset(doc), 1L, a);
					}
					FlowRootView root = to1.getViewForPG();
					to1.setEditingRange(elem, root);
					to1.setEditorType(10);
					if (root != null) {
						root.setDocument(to1.getEWord().getDocument());
						root.setElement(to1.getRange());
						root.refresh();
						if (PUtilities.setPaperSize(doc, old)) {
							root.refresh();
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
			short[] attr = (short[]) record.getRaw(50, index);
			int t = -307;
			// Nine entries from styleStartPos get attribute -307 set to index+9. For styleStartPos
			// 3, indexes 3 to 11 receive 12 to 20.
			attr = AttributeTextBuilder.setAttribute(attr, t, index + 9);
			record.getModel().setCellValue(record.getSheetIndex(), 50, index, attr); // choice: DoorsDocument.setCellValue(sheet,row,col,val) writes the sheet cell that record.getRaw(50, index) above reads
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
				if (obj != null && ColorHelper.isBoundaryTypeB(obj.getPlaceholderType())) {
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
        private PresentationController pm;

	}

    /**
     * 编辑状态下调整粘贴的普通文本属性
     */
    private static Paragraph[] adjustparaAttrInEditing(Document2 doc, long location, Paragraph[] value, ContentHolder sheetNode) {
        SheetNode node = (SheetNode) sheetNode;
        int contentType = doc.getContentType();
        int sheetType = node.getContentKind(); // choice: the source kind (2 simple text, 1 word processor, 0 other)
        PresentationModel model = (PresentationModel) ColorHelper.getModel(doc);
        Paragraph p = doc.getParagraph(location);
        AttributeStyleManager style = (AttributeStyleManager) doc.getAttributeStyleManager();
        int paraLevel = style.getParaLevel(p);
        boolean collapse = style.isParaCollapse(p);
        int basedStyle = style.getBasedStyle(p);
        AttributeTable shareLib = emo.wp.model.AuxSheetUtil.getAttrTable(doc);
        int sysSheet = doc.getSysSheet().getSheetIndex();
        ArrayList<Paragraph> list = new ArrayList<Paragraph>();
        pasteParaStyleForPG(doc, value, node, location);
        switch (contentType) {
            case 14:
                int count;
                EditableObject object;
                STWord textEditor = ContentTypeUtil.getManager().getTextEditor(doc.getAuxSheet(), 14);
                boolean dcHolder = false;
                boolean isut = false;
                if (textEditor.getTextObject() != null) {
                    object = textEditor.getTextObject().getSolidObject();
                    if (object != null) {
                        if (object.getPlaceholderType() == 12 || object.getPlaceholderType() == 5) {
                            isut = true;
                        }
                        dcHolder = object.isPlaceholder();
                    }
                }
                if (isut) {
                    TextUtils2.setFlag(true);
                }
                count = value.length;
                for (int i = 0; i < count; i++) {
                    if (value[i] instanceof TextRangeElement) {
                        value[i] = changePasteElement(value[i], doc, node);
                        list.add(value[i]);
                    } else if (value[i] instanceof TextLeafElement) {
                        value[i] = changePasteElement(value[i], doc, node);
                        list.add(value[i]);
                    }
                }
                if (isut) {
                    TextUtils2.setFlag(false);
                }
                int size = list.size();
                value = new Paragraph[size];
                for (int i = 0; i < size; i++) {
                    value[i] = list.get(i);
                }
                boolean ism = style.isMaster(doc.getSection(location));
                PresentationView view = model.clearElements();
                boolean isFocule = view != null && (view.getCurrentFocusView() == 2 || view.getCurrentFocusView() == 5);
                int bases2 = 1;
                if (dcHolder && isFocule) {
                    if (view.getCurrentFocusView() == 2) {
                        MasterPage mpage = model.getActiveSlide2().isAutoFitWidth();
                        MasterPage ma = mpage.hasBaseMaster() ? mpage.getMaster() : mpage;
                        bases2 = ma.getStyleIndex() + 1 + 9;
                    } else if (view.getCurrentFocusView() == 5) {
                        MasterPage mpage = model.getDefaultMaster();
                        MasterPage ma = mpage.hasBaseMaster() ? mpage.getMaster() : mpage;
                        bases2 = ma.getStyleIndex() + 1 + 9;
                    }
                }
                int baseIndex = bases2;
                if (ism && !isut) {
                    model.getDefaultMaster();
                    MasterPage ma = model.getDefaultMaster();
                    baseIndex = ma.getStyleIndex();
                    if (ma.hasOwnStyles()) { // choice: a style offset (StyleLoader setStyleOffset -> setStyleColumn) is the master's own 18-style block, as StyleChangeEdit:94 tests it with hasOwnStyles
                        baseIndex += 9;
                    }
                } else if (isut) {
                    baseIndex = 10;
                }
                for (int i = 0; i < size; i++) {
                    if (value[i] instanceof TextRangeElement) {
                        int between;
                        if (sheetType == 2) {
                            int val = style.getBasedStyle(value[i].getAttributes());
                            int whichLevel = val % 18;

                            if (val < 18) {
                                whichLevel = 0;
                            }
                            if (whichLevel == 0) {
                                if (val == 18 || val == 9 || val == 10) {
                                    whichLevel = 0;
                                } else if (val < 18 && val > 9) {
                                    val -= 9;
                                    whichLevel = val - 1;
                                } else if (val < 9) {
                                    whichLevel = val - 1;
                                }
                            } else {
                                if (whichLevel >= 9) {
                                    whichLevel -= 9;
                                }

                                if (whichLevel > 0 && !ism) {
                                    whichLevel--;
                                }
                            }

                            if (!ism) {
                                if (whichLevel > 7) {
                                    whichLevel = 7;
                                }
                            } else if (isut) {
                                if (whichLevel > 7) {
                                    whichLevel = 7;
                                }
                            }
                            SimpleAttributeSet set = new SimpleAttributeSet();
                            if (ism && !isut) {
                                if (basedStyle % 18 == 0) {
                                    style.setBasedStyle(set, basedStyle);
                                } else {
                                    if (whichLevel == 0) {
                                        whichLevel = 1;
                                    }
                                    style.setBasedStyle(set, whichLevel + baseIndex);
                                }
                            } else {
                                style.setBasedStyle(set, whichLevel + baseIndex);
                            }

                            if (dcHolder && !AttributeTextBuilder.containsAttrSafe(value[i].getAttributes(doc), -10) && !AttributeTextBuilder.containsAttrSafe(value[i].getAttributes(doc), -312)) {
                                style.setHideBulletNumber(set, true);
                            }
                            shareLib.replaceInt(-1, -1, -1, 268435469, value[i].getAttrsID(), sysSheet);
                            between = style.addAttrToElement(value[i], null, set);
                            value[i].setAttrsID(between, doc);

                        } else {
                            SimpleAttributeSet set = new SimpleAttributeSet();
                            style.setBasedStyle(set, basedStyle);
                            shareLib.replaceInt(-1, -1, -1, 268435469, value[i].getAttrsID(), sysSheet);
                            if (dcHolder && !AttributeTextBuilder.containsAttrSafe(value[i].getAttributes(doc), -10) && !AttributeTextBuilder.containsAttrSafe(value[i].getAttributes(doc), -312)) {
                                style.setHideBulletNumber(set, true);
                            }
                            between = style.addAttrToElement(value[i], null, set);
                            value[i].setAttrsID(between, doc);
                        }
                        shareLib.replaceInt(-1, -1, -1, 268435469, between, sysSheet);
                        style.resetAttrMemory();
                    } else if (value[i] instanceof TextLeafElement) {
                        if (isut && !ism) {
                            TextLeafElement t = (TextLeafElement) value[i];
                            short[] shorts = t.getOtherAttr();
                            shorts = AttributeTextBuilder.removeAttr(shorts, 32728);
                            shorts = AttributeTextBuilder.removeAttr(shorts, 32727);
                            shorts = AttributeTextBuilder.removeAttr(shorts, 32726);
                            t.setOtherAttr(shorts);
                        }
                    }
                }
                break;
            case 8:
                Slide slide = model.getSlide(TextUtils2.getSlideIndex(doc, location));
                int baseStyle = 1;
                if (slide == null) {
                    baseStyle = model.getDefaultMaster().getStyleIndex();
                } else {
                    MasterPage mpage = slide.isAutoFitWidth();
                    baseStyle = mpage.getStyleIndex();
                }
                count = value.length;
                if (paraLevel == 0) {
                    for (int i = 0; i < count; i++) {
                        if (value[i] instanceof TextLeafElement) {
                            value[i] = changePasteElement(value[i], doc, node);
                            char[] leaf = ((TextLeafElement) value[i]).getChars();
                            if (leaf[leaf.length - 1] == '\n' || leaf[leaf.length - 1] == '\r') {
                                leaf[leaf.length - 1] = '\u000b';
                            }
                            list.add(value[i]);
                        }
                    }
                } else {
                    for (int i = 0; i < count; i++) {
                        if (value[i] instanceof TextLeafElement) {
                            value[i] = changePasteElement(value[i], doc, node);
                            list.add(value[i]);
                        } else if (value[i] instanceof TextRangeElement) {
                            value[i] = changePasteElement(value[i], doc, node);
                            if (collapse) {
                                int attr = shareLib.setInt(268435469, value[i].getAttrsID(), -53, 1);
                                value[i].setAttrsID(attr, doc);
                                style.resetAttrMemory();
                            }
                            list.add(value[i]);
                        }
                    }
                }
                size = list.size();
                value = new Paragraph[size];
                for (int i = 0; i < size; i++) {
                    value[i] = list.get(i);
                }
                for (int i = 0; i < size; i++) {
                    if (value[i] instanceof TextRangeElement) {
                        if (sheetType == 2) {
                            int baseStyle2 = style.getBasedStyle(value[i].getAttributes()) % 18;
                            SimpleAttributeSet set = new SimpleAttributeSet();
                            if (paraLevel == 0) {
                                style.setBasedStyle(set, basedStyle);
                            } else if (basedStyle % 18 < 9) {
                                if (baseStyle2 >= 9) {
                                    baseStyle2 -= 9;
                                }
                                int base;
                                if (baseStyle2 <= 0) {
                                    base = 1;
                                } else {
                                    base = baseStyle2;
                                }
                                style.setBasedStyle(set, base + baseStyle);
                            } else {
                                int base;
                                if (baseStyle2 < 9) {
                                    if (baseStyle2 <= 0) {
                                        base = 10;
                                    } else {
                                        base = baseStyle2 + 9;
                                    }
                                } else {
                                    if (baseStyle2 == 9) {
                                        baseStyle2 = baseStyle2 + 1;
                                    }
                                    base = baseStyle2;
                                }
                                style.setBasedStyle(set, base + baseStyle);
                            }
                            shareLib.replaceInt(-1, -1, -1, 268435469, value[i].getAttrsID(), sysSheet);
                            int between = style.addAttrToElement(value[i], null, set);
                            value[i].setAttrsID(between, doc);
                            style.resetAttrMemory();
                            shareLib.replaceInt(-1, -1, -1, 268435469, between, sysSheet);
                        } else {
                            SimpleAttributeSet set = new SimpleAttributeSet();
                            style.setBasedStyle(set, basedStyle);
                            style.setParaLevel(set, paraLevel);
                            shareLib.replaceInt(-1, -1, -1, 268435469, value[i].getAttrsID(), sysSheet);
                            int between = style.addAttrToElement(value[i], null, set);
                            value[i].setAttrsID(between, doc);
                            style.resetAttrMemory();
                            shareLib.replaceInt(-1, -1, -1, 268435469, between, sysSheet);
                        }
                    }
                }
                if (size > 0) {
                    addHolder(location, doc);
                }
                break;
            case 10:
                baseStyle = model.getActiveSlide2().isAutoFitWidth().getStyleIndex();
                count = value.length;
                if (paraLevel == 0) {
                    for (int i = 0; i < count; i++) {
                        if (value[i] instanceof TextLeafElement) {
                            value[i] = changePasteElement(value[i], doc, node);
                            char[] leaf = ((TextLeafElement) value[i]).getChars();
                            if (leaf[leaf.length - 1] == '\n' || leaf[leaf.length - 1] == '\r') {
                                leaf[leaf.length - 1] = '\u000b';
                            }
                            list.add(value[i]);
                        }
                    }
                } else {
                    for (int i = 0; i < count; i++) {
                        if (value[i] instanceof TextRangeElement) {
                            value[i] = changePasteElement(value[i], doc, node);
                            if (collapse) {
                                int attr = shareLib.setInt(268435469, value[i].getAttrsID(), -53, 1);
                                value[i].setAttrsID(attr, doc);
                                style.resetAttrMemory();
                            }
                            list.add(value[i]);
                        } else if (value[i] instanceof TextLeafElement) {
                            value[i] = changePasteElement(value[i], doc, node);
                            list.add(value[i]);
                        }
                    }
                }

                if (list.size() > 0) {
                    // 如果段落隐藏了，粘贴后设段落为不隐藏
                    if (style.isParaPGHidden(p)) {
                        SimpleAttributeSet set = new SimpleAttributeSet();
                        style.setParaPGHidden(set, false);
                        int attrsID = style.addAttrToElement(p, null, set);
                        p.setAttrsID(attrsID, doc);
                        style.resetAttrMemory();
                    }
                }

                size = list.size();
                value = new Paragraph[size];
                for (int i = 0; i < size; i++) {
                    value[i] = list.get(i);
                }
                for (int i = 0; i < size; i++) {
                    if (value[i] instanceof TextRangeElement) {
                        if (sheetType == 2) {
                            SimpleAttributeSet set = new SimpleAttributeSet();
                            int sMaster = style.getBasedStyle(value[i].getAttributes());
                            int baseStyle2 = sMaster % 18;
                            if (paraLevel == 0) {
                                style.setBasedStyle(set, basedStyle);
                            } else {
                                int base;
                                if (basedStyle % 18 < 9) {
                                    if (baseStyle2 >= 9) {
                                        baseStyle2 -= 9;
                                    }
                                    base = baseStyle2 <= 0 ? 1 : baseStyle2;
                                    style.setBasedStyle(set, base + baseStyle);
                                } else {
                                    if (baseStyle2 < 9) {
                                        if (baseStyle2 <= 0) {
                                            base = 10;
                                        } else {
                                            base = baseStyle2 + 9;
                                        }
                                    } else {
                                        if (baseStyle2 == 9) {
                                            baseStyle2 = baseStyle2 + 1;
                                        }
                                        base = baseStyle2;
                                    }
                                    style.setBasedStyle(set, base + baseStyle);
                                }
                            }
                            shareLib.replaceInt(-1, -1, -1, 268435469, value[i].getAttrsID(), sysSheet);
                            int between = style.addAttrToElement(value[i], null, set);
                            value[i].setAttrsID(between, doc);
                            style.resetAttrMemory();
                            shareLib.replaceInt(-1, -1, -1, 268435469, between, sysSheet);
                        } else {
                            SimpleAttributeSet set = new SimpleAttributeSet();
                            style.setBasedStyle(set, basedStyle);
                            shareLib.replaceInt(-1, -1, -1, 268435469, value[i].getAttrsID(), sysSheet);
                            int between = style.addAttrToElement(value[i], null, set);
                            value[i].setAttrsID(between, doc);
                            style.resetAttrMemory();
                            shareLib.replaceInt(-1, -1, -1, 268435469, between, sysSheet);
                        }
                    }
                }
                break;
            case 11:
                count = value.length;
                for (int i = 0; i < count; i++) {
                    if (value[i] instanceof TextRangeElement) {
                        value[i] = changePasteElement(value[i], doc, node);
                        list.add(value[i]);
                    } else if (value[i] instanceof TextLeafElement) {
                        value[i] = changePasteElement(value[i], doc, node);
                        list.add(value[i]);
                    }
                }
                size = list.size();
                value = new Paragraph[size];
                for (int i = 0; i < size; i++) {
                    value[i] = list.get(i);
                }
                for (int i = 0; i < size; i++) {
                    if (value[i] instanceof TextRangeElement) {
                        int between;
                        if (sheetType == 2) {
                            SimpleAttributeSet set = new SimpleAttributeSet();
                            int val = style.getBasedStyle(value[i].getAttributes());
                            int whichLevel = val % 18;
                            if (val < 18) {
                                whichLevel = 0;
                            }
                            if (whichLevel == 0) {
                                if (val == 18 || val == 10) {
                                    whichLevel = 0;
                                } else if (val < 18 && val > 9) {
                                    val -= 9;
                                    whichLevel = val - 1;
                                } else if (val < 9) {
                                    whichLevel = val - 1;
                                }
                            } else {
                                if (whichLevel >= 9) {
                                    whichLevel -= 9;
                                }
                                if (whichLevel > 0) {
                                    whichLevel--;
                                }
                            }
                            if (whichLevel > 7) {
                                whichLevel = 7;
                            }
                            style.setBasedStyle(set, whichLevel + 10);
                            if (node.getContentType() != 11) {
                                style.setParaAlignType(set, 0);
                            }
                            shareLib.replaceInt(-1, -1, -1, 268435469, value[i].getAttrsID(), sysSheet);
                            between = style.addAttrToElement(value[i], null, set);
                            value[i].setAttrsID(between, doc);
                        } else {
                            SimpleAttributeSet set = new SimpleAttributeSet();
                            style.setBasedStyle(set, basedStyle);
                            style.setParaAlignType(set, 0);
                            shareLib.replaceInt(-1, -1, -1, 268435469, value[i].getAttrsID(), sysSheet);
                            between = style.addAttrToElement(value[i], null, set);
                            value[i].setAttrsID(between, doc);
                        }
                        shareLib.replaceInt(-1, -1, -1, 268435469, between, sysSheet);
                        style.resetAttrMemory();
                    }
                }
                for (int i = 0; i < size; i++) {
                    if (value[i] instanceof TextLeafElement) {
                        TextLeafElement t = (TextLeafElement) value[i];
                        short[] shorts = t.getOtherAttr();
                        shorts = AttributeTextBuilder.removeAttr(shorts, 32728);
                        shorts = AttributeTextBuilder.removeAttr(shorts, 32727);
                        shorts = AttributeTextBuilder.removeAttr(shorts, 32726);
                        t.setOtherAttr(shorts);
                    }
                }
                break;
        }
        return value;
    }

    /**
     * 粘贴之前，统一处理普通文本一些属性，如样式选择相关
     */
    public static Paragraph[] adjustparaAttrInpaste(Document2 doc, long location, Paragraph[] value, SheetNode node) {
        if (value == null || doc == null || node == null) {
            return value;
        }
        //先将拷贝的数据转换成段落元素数组
        value = convertFTMdelToEleArray(doc, value, node);

        // choice: isPasteLink = LinkOptions.isLinkActive, the paste-link getter its first-commit comment calls 判断是否链接
        if (emo.system.link.paste.LinkOptions.isLinkActive() || emo.wp.pastelink.PasteLinkHelper.isSuspended()) {
            for (Paragraph para : value) {
                if (para instanceof TextLeafElement) {
                    if (AttributeTextBuilder.containsAttrSafe(para.getAttributes(doc), -272)) {
                        int attrId = doc.getSharedAttrLib().removeValue(268435470, para.getAttrsID(), -272);
                        if (attrId == -1) {
                            attrId = doc.getSharedAttrLib().setShortsAt(new short[0], 268435470);
                        }
                        para.setAttrsID(attrId, doc);
                    }
                }
            }
        }

        if ((needPasteAdjust && isEditingEword(doc)) || isPastelink) {
            return adjustparaAttrInEditing(doc, location, value, node);
        }
        return adjustparaAttrNoEditing(doc, location, value, node);
    }

    /**
     * 非编辑状态下调整粘贴的文本属性
     */
    public static Paragraph[] adjustparaAttrNoEditing(Document2 doc, long location, Paragraph[] value, ContentHolder sheetNode) {
        SheetNode node = (SheetNode) sheetNode;
        int sheetType = node.getContentKind(); // choice: the source kind (2 simple text, 1 word processor, 0 other)
        if (!(sheetType == 2)) {
            pasteParaStyleForPG(doc, value, node, location);

            for (int i = 0; i < value.length; i++) {
                changePasteElement(value[i], doc, node);
            }
            if (!ColorHelper.shadowEnabled) {
                for (int i = 0; i < value.length; i++) {
                    if (value[i] instanceof TextRangeElement) {
                        TextRangeElement el = (TextRangeElement) value[i];
                        AttributeTable shareAttr = doc.getSharedAttrLib();
                        short[] bnShorts = shareAttr.getShorts(268435469, el.getSharedAttrIndex());
                        int index = PackedTable.lookup(bnShorts, -10);
                        int attrId = shareAttr.removeValue(268435469, el.getSharedAttrIndex(), -328);
                        if (index < 0) {
                            attrId = shareAttr.setInt(268435469, attrId, -312, 1);
                        }
                        el.setAttrsID(attrId, doc);
                        ((AttributeStyleManager) doc.getAttributeStyleManager()).resetAttrMemory();
                    }
                }
            }
        }
        return value;
    }

    /**
     * 在辅助表中分配一个备注范围，首段使用 NOTE1 样式
     *
     * @param doc 文档
     * @param atts 文本内容
     * @return ComposeElement
     */
    public static ComposeElement allocateRange(int paraNum, Document2 doc, char[] atts) {
        Paragraph paragraph1 = WpTextUtils.createTextElement(doc, null, atts);

        DoorsRecord sheet = doc.getAuxSheet();
        ComposeElement ele = (ComposeElement) emo.simpletext.model.ElementFactory.createElementWithSheet(doc, sheet); // choice: a new 350 range of one aux-sheet row (paragraph in column 0, text in column 1, set below), as ElementFactory.createElementWithSheet builds it with fillBlock(sheet, cpe, 1, 2)
        int paraRow = ele.getStartParaRow(doc);

        SimpleAttributeSet attrs = new SimpleAttributeSet();
        PresentationModel model = (PresentationModel) ColorHelper.getModel(doc);
        int index = model.getPStyleInstance().getStyleIndex("NOTE" + 1, null);
        ((AttributeStyleManager) doc.getAttributeStyleManager()).setBasedStyle(attrs, index);
        AuxSheetUtil.setParagraphAt(doc, sheet, paraRow, 0, WpTextUtils.createParagraph(doc, attrs, 0L, 1L));
        AuxSheetUtil.setParagraphAt(doc, sheet, paraRow, 1, paragraph1);
        ele.setDataByPointer(doc, sheet);

        return ele;
    }

    /**
     * 在辅助表中新建一个范围元素
     *
     * @param doc 文档
     * @param oldId 位置索引
     * @return ComposeElement
     */
    public static ComposeElement allocateRange(Document2 doc, int oldId) {
        DoorsRecord sheet = doc.getAuxSheet();
        int attrId = ((AttributeStyleManager) doc.getAttributeStyleManager()).createElementAttrs(-1, 268435468);
        ComposeElement ele = new ComposeElement(sheet, -1, -1, attrId, (short) 350);

        emo.simpletext.model.CodeClassifier.fillBlock(sheet, ele, oldId, 2); // choice: first-commit twin ElementFactory.createElementWithSheetAndRow places the same new 350 element with CodeClassifier.fillBlock(sheet, cpe, startParaRow, 2)

        return ele;
    }

    /**
     * 大纲全部展开或全部折叠
     */
    public static void altShiftA(PresentationModel sheet) {
        boolean allExpand = isAllExpand(sheet.getDocument2());
        STWord textField = sheet.clearElements().getOutlinePane();
        if (allExpand) {
            textField.getActionManager().barCollapseAll(textField);
        } else {
            textField.getActionManager().barExpandAll(textField);
        }
    }

    /**
     * 大纲展开或折叠
     */
    public static void altShiftAdd(PresentationModel sheet, int presence) {

        STWord textField = sheet.clearElements().getOutlinePane();
        if (presence == 0) {
            textField.getActionManager().barCollapse(textField);
        } else {
            textField.getActionManager().barExpand(textField);
        }

    }

    /**
     * 幻灯片使用母版样式
     */
    public static void applyMaster(ShapeGroup2 ele) {
        applyMaster(ele, true, null);
    }

    /**
     * 幻灯片使用母版样式
     */
    public static void applyMaster(ShapeGroup2 ele, boolean apply2AllSlide, long[] textPlaceholderRanges) {
        if (ele.isModified()) {
            Slide slide = (Slide) ele;
            PresentationModel sheet = slide.getModel2();
            Document2 doc = sheet.getDocument2();
            SimpleAttributeSet attrs = new SimpleAttributeSet();
            int style = -1;

            long[] ranges = textPlaceholderRanges == null ? new long[2] : textPlaceholderRanges;
            if (textPlaceholderRanges == null) {
                int slideIndex = sheet.indexOfSlide(slide);
                TextUtils2.getSectionBounds(doc, slideIndex, ranges);
            }
            int fontStyle = slide.isAutoFitWidth().getFontStyle();
            long start = ranges[0];
            AttributeStyleManager asm = (AttributeStyleManager) doc.getAttributeStyleManager();
            Paragraph p;
            while (start < ranges[1]) {
                p = doc.getParagraph(start);
                style = fontStyle + asm.getBasedStyle(p.getAttributes()) % 18;
                asm.setBasedStyle(attrs, style);
                if (apply2AllSlide) {
                    ((WPDocument) doc).setParagraphAttributes(start, 1L, attrs);
                } else {
                    int attrsIdent = asm.addAttrToElement(p, null, attrs);
                    p.setAttrsID(attrsIdent, doc);
                }
                start = p.getEndOffset(doc);
            }
            if (!apply2AllSlide) {
                asm.resetAttrMemory();
            }
            if (slide.getBodyObject() != null) { // choice: the slide's text view is its body placeholder
                slide.getBodyObject().refresh();
            }
            // 日期区的文字
            EditableObject daView = slide.getDateArea();
            if (daView != null) {
                TextObject date = (TextObject) daView.getContent();
                if (date != null && date.getEditorType() == 14) {
                    ComposeElement range = date.getRange();
                    int row = range.getStartParaRow(doc);
                    Paragraph p1 = AuxSheetUtil.getCell(doc.getAuxSheet(), row, 0);
                    style = fontStyle + asm.getBasedStyle(p1.getAttributes()) % 18;
                    asm.setBasedStyle(attrs, style);
                    int attrsIdent = asm.addAttrToElement(p1, null, attrs);

                    p1.setAttrsID(attrsIdent, doc);
                    asm.resetAttrMemory();
                }
                daView.refresh();
            }
            EditableObject daView2 = slide.getSecondDateArea();
            if (daView2 != null && daView2 != daView) {
                TextObject date = (TextObject) daView2.getContent();
                if (date.getEditorType() == 14) {
                    ComposeElement range = date.getRange();
                    int row = range.getStartParaRow(doc);
                    Paragraph p1 = AuxSheetUtil.getCell(doc.getAuxSheet(), row, 0);
                    style = fontStyle + asm.getBasedStyle(p1.getAttributes()) % 18;
                    asm.setBasedStyle(attrs, style);
                    int attrsIdent = asm.addAttrToElement(p1, null, attrs);

                    p1.setAttrsID(attrsIdent, doc);
                    asm.resetAttrMemory();
                }
                daView2.refresh();
            }
            // 清除颜色方案
            if (slide.hasColorScheme()) {
                slide.setColorScheme((ColorScheme) null);
            }
            applyMasterToFT(ele, fontStyle);
        } else {
            if (ele.isMaster()) {
                EditableObject[] objs = ele.getObjects();
                if (objs == null) {
                    return;
                }
                int fontStyle = ((MasterPage) ele).getFontStyle();
                int start;
                int end;
                int curStyle;
                SimpleAttributeSet attrs = new SimpleAttributeSet();
                for (int j = 0; j < objs.length; j++) {
                    if (!ColorHelper.isSupportedType(objs[j].getPlaceholderType())) {
                        continue;
                    }
                    TextObject textObject = (TextObject) objs[j].getContent();
                    Document2 doc = textObject.getEWord().getDocument();
                    AttributeStyleManager asm = (AttributeStyleManager) doc.getAttributeStyleManager();
                    ComposeElement range = textObject.getRange();
                    start = range.getStartParaRow(doc);
                    end = range.getEndParaRow(doc);
                    Paragraph p;
                    while (start < end) {
                        p = AuxSheetUtil.getCell(doc.getAuxSheet(), start, 0);
                        curStyle = fontStyle + asm.getBasedStyle(p.getAttributes()) % 18;
                        asm.setBasedStyle(attrs, curStyle);
                        int attrsIdent = asm.addAttrToElement(p, null, attrs);
                        p.setAttrsID(attrsIdent, doc);
                        asm.resetAttrMemory();
                        start++;
                    }
                }
                applyMasterToFT(ele, fontStyle);
            }
        }
    }

    private static void applyMasterToFT(ShapeGroup2 ele, int fontStyle) {
        EditableObject[] objs = ele.getObjects();
        if (objs == null) {
            return;
        }
        TextObject htObj;
        Document2 ht;
        for (EditableObject obj : objs) {
            if (obj == null || !obj.isHeaderFooter()) {
                continue;
            }
            htObj = (TextObject) obj.getContent();
            if (htObj == null) {
                continue;
            }
            ht = htObj.getEWord().getDocument();
            long start = htObj.getRange().getStartOffset(ht);
            AttributeStyleManager asm = (AttributeStyleManager) ht.getAttributeStyleManager();
            long end = htObj.getRange().getEndOffset(ht);

            ElementCursor ec = ht.getParagraphPath(start);
            // 最后一个非空的游标，用于释放
            ElementCursor lastCursor = ec;
            int oldStyle;
            int newStyle;
            Paragraph p = null;
            SimpleAttributeSet attrs = new SimpleAttributeSet();
            while (ec != null) {
                p = ec.getParagraph();
                ec = ec.next();
                if (ec != null) {
                    lastCursor = ec;
                }
                oldStyle = asm.getBasedStyle(p.getAttributes());
                if (oldStyle < 0) {
                    newStyle = 1;
                } else {
                    // 0~9 的样式保持不变
                    if (oldStyle >= 0 && oldStyle <= 9) {
                        continue;
                    }

                    newStyle = oldStyle % 18;

                    newStyle = fontStyle + newStyle;
                }

                asm.setBasedStyle(attrs, newStyle);
                int attrsIdent = asm.addAttrToElement(p, null, attrs);

                p.setAttrsID(attrsIdent, ht);
                asm.resetAttrMemory();

                if (p.getEndOffset(ht) >= end) {
                    break;
                }
            }
            ElementCursor.recycle(lastCursor);
            obj.refresh();
        }
    }

    /**
     * 处理粘贴的段落元素属性
     *
     * @param p 段落元素
     * @param ht 文档
     * @param pasteElement 粘贴内容
     */
    private static Paragraph changePasteElement(Paragraph p, Document2 ht, SheetNode pasteElement) {
        AttributeTable aPool = ht.getSysSheet().self().getAttributeTable();
        AttributeStyleManager asm = (AttributeStyleManager) ht.getAttributeStyleManager();
        p = changePasteElement2(p, ht, pasteElement);
        int attrsSet;
        if (p.getElementType() == 111) {
            int oldAttrSet = ((TextRangeElement) p).getSharedAttrIndex(); // choice: element type 111 is TextRangeElement (its attrs sheet 268435469, the same -311 removal as TextRangeElement:263-270)
            int newAttrsIdent = oldAttrSet;

            short[] attr = aPool.getAttrs(268435469, oldAttrSet);

            int hyperlinkIdent = PackedTable.lookup(attr, -311);
            if (hyperlinkIdent == 0) {
                newAttrsIdent = aPool.removeValue(268435469, oldAttrSet, -311);
                p.setAttrsID(newAttrsIdent, ht);
            } else if (AttributeTextBuilder.containsAttrSafe(attr, -53)) { // choice: containsAttrSafe is the key test on a raw short[] (null gives false)
                newAttrsIdent = aPool.removeValue(268435469, oldAttrSet, -53);
                p.setAttrsID(newAttrsIdent, ht);
            }

            if (ColorHelper.shadowEnabled) {
                attrsSet = aPool.removeValue(268435469, newAttrsIdent, -10);
                attrsSet = aPool.removeValue(268435469, attrsSet, -54);
                attrsSet = aPool.removeValue(268435469, attrsSet, -312);
                attrsSet = aPool.removeValue(268435469, attrsSet, -329);
                attrsSet = aPool.removeValue(268435469, attrsSet, -317);
                p.setAttrsID(attrsSet, ht);

                short[] others = p.getOtherAttr();
                if (others != null) {
                    int index = 0;
                    for (; index < 9 && others != null; index++) {
                        others = AttributeTextBuilder.removeAttr(others, 16372 + index);
                    }
                    p.setOtherAttr(others);
                }
            }

            asm.resetAttrMemory();
        } else if (p.getElementType() == 1 && ColorHelper.shadowEnabled) {
            TextLeafElement teLeaf = (TextLeafElement) p;
            attrsSet = aPool.removeValue(268435470, teLeaf.getSharedAttrIndex(), -304);
            attrsSet = aPool.removeValue(268435470, attrsSet, -302);
            p.setAttrsID(attrsSet < 0 ? asm.createElementAttrs(-1, 268435470) : attrsSet, ht);
            asm.resetAttrMemory();

            short[] others = p.getOtherAttr();
            if (others != null) {
                others = AttributeTextBuilder.removeAttr(others, 16370);
                p.setOtherAttr(AttributeTextBuilder.removeAttr(others, -265));
            }
        }
        return p;
    }

    // 处理粘贴的段落元素或文本元素的属性和特殊字符
    public static Paragraph changePasteElement2(Paragraph p, Document2 ht, ContentHolder paste) {
        SheetNode pasteElement = (SheetNode) paste;
        AttributeTable aPool = ht.getSysSheet().self().getAttributeTable();
        AttributeStyleManager asm = (AttributeStyleManager) ht.getAttributeStyleManager();
        int attrsSet;
        if (p.getElementType() == 111) {
            attrsSet = ((TextRangeElement) p).getSharedAttrIndex(); // choice: element type 111 is TextRangeElement, as at line 1238
            int newAttrsIdent = attrsSet;
            short[] attr = aPool.getAttrs(268435469, attrsSet);
            boolean b1 = AttributeTextBuilder.containsAttrSafe(attr, -328); // choice: the key test on a raw short[], as at line 1247
            int id1 = PackedTable.lookup(attr, -311);
            int hyperlinkIdent = PackedTable.lookup(attr, 145);
            short[] atts;
            if (hyperlinkIdent < 0 || pasteElement.getContentKind() == 2) { // choice: the node's mode is its source kind (2 simple editor), as getPasteMode was read at line 3547
                atts = null;
            } else {
                Object obj = aPool.getObjectAt(536870969, hyperlinkIdent);
                if (obj instanceof short[]) {
                    atts = (short[]) obj;
                    if (atts.length <= 0) {
                        atts = null;
                    }
                } else {
                    atts = null;
                }
            }

            if (id1 == -48 || id1 == 1) {
                newAttrsIdent = aPool.removeValue(268435469, newAttrsIdent, -311);
                p.setAttrsID(newAttrsIdent, ht);
            }
            if (b1) {
                newAttrsIdent = aPool.removeValue(268435469, newAttrsIdent, -328);
                p.setAttrsID(newAttrsIdent, ht);
            }
            if (atts != null) {
                if (ColorHelper.shadowEnabled) {
                    newAttrsIdent = aPool.removeValue(268435469, newAttrsIdent, 145);
                    p.setAttrsID(newAttrsIdent, ht);
                } else {
                    boolean hasSuperscript = false;
                    atts = atts.clone();
                    int count = AttributeUtils.getTabCount(atts); // choice: key 145 holds the tab set (STAttrStyleManager reads it as the tab list); count and kind as RulerControl reads a tab set
                    if (count > 0) {
                        int i = 0;
                        for (; i < count; i++) {
                            int type = AttributeTextBuilder.getByteAttr(atts, i);
                            if (type == 4) {
                                AttributeTextBuilder.setAttrValue(atts, i, 0);
                                hasSuperscript = true;
                            }
                        }
                    }
                    if (hasSuperscript) {
                        newAttrsIdent = aPool.setInt(268435469, newAttrsIdent, 145, aPool.setShortsAt(atts, 536870969));
                        p.setAttrsID(newAttrsIdent, ht);
                    }
                }
            }

        } else if (p.getElementType() == 1) {
            TextLeafElement teLeaf = (TextLeafElement) p;
            char[] content = teLeaf.getChars();

            boolean hyperlink = (ColorHelper.isPlainTextPaste() && !PasteLinkHelper.isActive())
                    || ht.getContentType() == 11;

            // 单个特殊字符替换为空格
            if (content != null && content.length == 1) {
                if (content[0] == '\b') {
                    content[0] = ' ';
                    teLeaf.setOthers(null);
                } else if (content[0] == '\u0006') {
                    content[0] = ' ';
                    teLeaf.setOthers(null);
                } else if (content[0] == '\u0005') {
                    content[0] = ' ';
                    teLeaf.setOthers(null);
                } else if (content[0] == '\u0001' || content[0] == '\u0002') {
                    content[0] = ' ';
                    teLeaf.setOthers(null);
                } else if (hyperlink && content[0] == '\u0007') {
                    content[0] = ' ';
                    teLeaf.setOthers(null);
                }
            }

            for (int i = 0; i < content.length; i++) {
                char c = content[i];
                if (c == 14 || c == 15) {
                    content[i] = 32;
                }
                if (c == 12) {
                    content[i] = 13;
                }
            }
            int attrSet = teLeaf.getSharedAttrIndex();
            short[] attrs = aPool.getAttrs(268435470, attrSet);
            boolean isHyper = AttributeTextBuilder.containsAttrSafe(attrs, 16040); // choice: the key test on a raw short[], as at line 1247

            int autoNumIdx = PackedTable.lookup(attrs, -294);
            if (autoNumIdx == 1) {
                attrSet = aPool.removeValue(268435470, attrSet, -294);
            }
            if (isHyper) {
                attrSet = aPool.removeValue(268435470, attrSet, 16040);
            }
            if (hyperlink) {
                attrSet = aPool.removeValue(268435470, attrSet, -141);
                attrSet = aPool.removeValue(268435470, attrSet, 151);
            }
            if (!hyperlink && !TextUtils2.stripAllOthers) {
                short[] others = teLeaf.getOthers();
                if (others != null) {
                    int extIdent = PackedTable.lookup(others, 16370);
                    if (extIdent > 0) {
                        DoorsRecord extSheet = pasteElement.getDoc().getSheetAt(pasteElement.getSheetIndex());
                        if (extSheet != null && extSheet.getRecord(86, extIdent) != null) {
                            others = AttributeTextBuilder.removeAttr(others, 16370);
                            others = AttributeTextBuilder.removeAttr(others, -265);
                            teLeaf.setOtherAttr(others);
                        }
                    }
                }
            } else {
                short[] others = teLeaf.getOthers();
                if (others != null) {
                    others = AttributeTextBuilder.removeAttr(others, 16370);
                    others = AttributeTextBuilder.removeAttr(others, -265);
                    teLeaf.setOtherAttr(others);
                }
            }

            if (attrSet < 0) {
                attrSet = asm.createElementAttrs(-1, 268435470);
            }
            p.setAttrsID(attrSet, ht);
        } else {
            return p;
        }
        asm.resetAttrMemory();
        return p;
    }

    /**
     * 按幻灯片版式修改文本段落的样式
     */
    public static void changeStyleForLayout(EditableObject ef, Slide slide) {
        if (!ef.isPlaceholder() || !(ef.getContent() instanceof TextObject)) {
            return;
        }
        TextObject textObject = (TextObject) ef.getContent();
        Document2 ht = textObject.getEWord().getDocument();
        ComposeElement range = textObject.getRange();
        DoorsRecord sheet = range.getSheet();
        int start = range.getStartParaRow(ht), end = range.getEndParaRow(ht);
        int style;
        AttributeStyleManager asm = (AttributeStyleManager) ht.getAttributeStyleManager();
        SimpleAttributeSet attrs = new SimpleAttributeSet();
        Paragraph p;

        int fontStyle = slide.isAutoFitWidth().getFontStyle();
        if (slide.getLayoutType() == 0) {
            fontStyle += 9;
        }

        int attrsIdent;
        while (start < end) {
            p = AuxSheetUtil.getCell(sheet, start, 0);
            style = asm.getBasedStyle(p.getAttributes()) % 18;
            if (style >= 9) {
                style -= 9;
            }
            style = fontStyle + style;
            asm.setBasedStyle(attrs, style);
            attrsIdent = asm.addAttrToElement(p, null, attrs);
            p.setAttrsID(attrsIdent, ht);
            asm.resetAttrMemory();

            start++;
        }
    }

    /**
     * 检查占位文本框：编辑时插入隐藏段落并拆分容器，否则删除已有的隐藏段落。
     */
    public static void checkHolderTextObject(EditableObject object, AbstractSlideView slideView, boolean forceEdit) {
        TextObject holderObject = (TextObject) object.getTextObject();
        // Type 10 is what the insert path sets once it has added the hidden paragraph. Returning
        // here stops a second hidden paragraph from being inserted into the same holder.
        if (forceEdit && holderObject.getEditorType() == 10) {
            return;
        }

        PresentationModel model = (PresentationModel) (slideView.getMediator().getModel());
        STWord wordEditor = ContentTypeUtil.getManager().getTextEditor(model.getModel(), forceEdit ? 14 : 10);
        Document2 doc = wordEditor.getDocument();
        ComposeElement range = holderObject.getRange();
        if (range.getLength(doc) != 1) {//段落数大于1，直接退出
            return;
        }

        // Every normal exit resets busy, and the updating flag is always cleared in the finally.
        LinkUpdateTask.setBusy(true);
        DoorsRecord dl = doc.getSysSheet();
        dl.setBatching(true);
        try {
            AttributeStyleManager asm = (AttributeStyleManager) doc.getAttributeStyleManager();
            Document2 vDoc = model.getDocument2();
            int slideIndex = model.getActiveSlideIndex();
            if (forceEdit) {
                int dataIndex = getElemIndex(model, slideIndex) + 1;
                ComposeElement cell = (ComposeElement) model.getModel().getCell(model.getSheetIndex(), dataIndex);
                long docLength = vDoc.getLength(0L);
                long vPos;
                int posType;
                // This picks the insert offset and one of four split modes. 0 splits off the start
                // of the cell, or appends at the end when there is no cell. 1 splits the start of
                // a body cell. 2 splits the start of the following cell. 3 shrinks the last cell
                // when the offset is the document end.
                if (cell != null) {
                    if (model.getSlideByIndex(slideIndex).isAutoFitWidth().isAutoFitHeight()) {
                        if (object.getEditState() == 2) {
                            if (asm.getParaLevel(AuxSheetUtil.getSheetElement(model.getModel(),
                                    cell.getStartParaRow(null), 0).getAttributes()) > 0) {
                                vPos = cell.getEndOffset(vDoc);
                                posType = vPos == docLength ? 3 : 2;
                            } else {
                                vPos = cell.getStartOffset(vDoc);
                                posType = 0;
                            }
                        } else {
                            if (asm.getParaLevel(AuxSheetUtil.getSheetElement(model.getModel(),
                                    cell.getStartParaRow(null), 0).getAttributes()) > 0) {
                                posType = 1;
                            } else {
                                posType = 0;
                            }
                            vPos = cell.getStartOffset(vDoc);
                        }
                    } else {
                        vPos = cell.getStartOffset(vDoc);
                        posType = 0;
                    }
                } else {
                    // With no container after the slide, the paragraph goes at the document end,
                    // and the default branch takes its row from the preceding container.
                    vPos = docLength;
                    posType = 0;
                }
                SimpleAttributeSet attrs = new SimpleAttributeSet();
                attrs.setAttributes((short[]) (AuxSheetUtil.getSheetElement(doc.getAuxSheet(), range.getStartParaRow(doc), 1)
                        .getAttributes(doc).clone()));
                // The logout/login pair must bracket both the text insert and the row edits.
                TextUtils2.logoutSynchronize(model);

                // Only one pending temporary insert edit is kept in the shared static field. The
                // previous one is killed before being replaced.
                if (tempInsertEdit != null)
                    tempInsertEdit.die();
                // Collecting with -1 wraps the single insert in one compound edit, which the
                // remove branch later kills.
                wordEditor.getUndoManager().startCollectEdit(-1);
                ((WPDocument) vDoc).insertText(vPos, "\r", attrs);
                tempInsertEdit = wordEditor.getUndoManager().endCollectEdit(-1);

                // 新容器写入的位置，最后按此位置取回
                int cellIndex;
                // Each case moves the inserted paragraph row out of an existing container into a
                // new one-row container written at cellIndex.
                switch (posType) {
                    case 1: {
                        int startParaRow = cell.getStartParaRow(doc);
                        cell.setStartParaRow(startParaRow + 1);
                        ComposeElement newCell = (ComposeElement) emo.simpletext.model.ElementFactory.createElementFromSource(doc, null, startParaRow, startParaRow + 1);
                        AuxSheetUtil.writeRowElements(doc, dl, model.getSheetIndex(), dataIndex, 0, new Object[]{newCell});
                        cellIndex = dataIndex;
                        break;
                    }
                    case 2: {
                        dataIndex++;
                        cell = (ComposeElement) model.getModel().getCell(model.getSheetIndex(), dataIndex);
                        int startParaRow = cell.getStartParaRow(doc);
                        cell.setStartParaRow(startParaRow + 1);
                        ComposeElement newCell = (ComposeElement) emo.simpletext.model.ElementFactory.createElementFromSource(doc, null, startParaRow, startParaRow + 1);
                        AuxSheetUtil.writeRowElements(doc, dl, model.getSheetIndex(), dataIndex, 0, new Object[]{newCell});
                        cellIndex = dataIndex;
                        break;
                    }
                    case 3: {
                        // For example, an end row of 12 becomes 11, and the new container spans
                        // rows 11 to 12.
                        int lastEndRow = cell.getEndParaRow(doc) - 1;
                        cell.setEndParaRow(lastEndRow);
                        ComposeElement newCell = (ComposeElement) emo.simpletext.model.ElementFactory.createElementFromSource(doc, null, lastEndRow, lastEndRow + 1);
                        cellIndex = dataIndex + 1;
                        AuxSheetUtil.writeRowElements(doc, dl, model.getSheetIndex(), cellIndex, 0, new Object[]{newCell});
                        break;
                    }
                    default: {
                        int prevIndex;
                        ComposeElement newCell;
                        if (cell == null) {
                            // When no cell exists at dataIndex, the previous container gives up
                            // its last row instead.
                            prevIndex = dataIndex - 1;
                            cell = (ComposeElement) model.getModel().getCell(model.getSheetIndex(), prevIndex);
                            int lastEndRow = cell.getEndParaRow(doc) - 1;
                            cell.setEndParaRow(lastEndRow);
                            newCell = (ComposeElement) emo.simpletext.model.ElementFactory.createElementFromSource(doc, null, lastEndRow, lastEndRow + 1);
                        } else {
                            int startParaRow = cell.getStartParaRow(doc);
                            cell.setStartParaRow(startParaRow + 1);
                            newCell = (ComposeElement) emo.simpletext.model.ElementFactory.createElementFromSource(doc, null, startParaRow, startParaRow + 1);
                            prevIndex = dataIndex;
                        }
                        AuxSheetUtil.writeRowElements(doc, dl, model.getSheetIndex(), dataIndex, 0, new Object[]{newCell});
                        cellIndex = dataIndex;
                        // This resets dataIndex so the write-back below targets the container
                        // whose row bounds were changed.
                        dataIndex = prevIndex;
                        break;
                    }
                }
                dl.getOwner().setDoorValue(dl.getSheetId(), model.getSheetIndex(), dataIndex, cell); // choice: the cell is written back by sheet id, row, column (DoorsDocument.setDoorValue -> getSheet(id).setValue), as PModelUtil2 writes section cells
                TextUtils2.loginSynchronize(model);

                Paragraph src = AuxSheetUtil.getSheetElement(doc.getAuxSheet(), range.getStartParaRow(doc), 0);
                attrs = new SimpleAttributeSet();
                int attrIndex = asm.getBasedStyle(src);
                // Without a usable based style or body level, the catalog index of "TITLE1" is
                // used for placeholder type 16 and "SLIDE1" for all others.
                if (attrIndex <= 0 || asm.getParaLevel(src) == 0) {
                    int boId = object.getPlaceholderType();
                    attrIndex = model.getPStyleInstance().getStyleIndex((boId == 16 ? "TITLE" : "SLIDE") + 1,
                            ((Slide) object.getOwner()).isAutoFitWidth());
                }
                asm.setBasedStyle(attrs, attrIndex);
                ((WPDocument) vDoc).applyParagraphAttributesRange(vPos, 1L, attrs);
                attrs.setAttributes((short[]) src.getAttributes(doc).clone());
                asm.setParaPGHidden(attrs, true);
                setParaAttributeReplace(vDoc, vPos, 1L, attrs);
                holderObject.setEditorType(10);

                // The cell is fetched again by cellIndex because the local cell may be the
                // neighbour that was shrunk.
                cell = (ComposeElement) model.getModel().getCell(model.getSheetIndex(), cellIndex);
                cell.setAttrsID(range.getAttrsID(), doc);

                holderObject.setPgDefaultRange(range);
                FlowRootView textView = holderObject.getView();
                holderObject.setEditingRange(cell, textView);
                textView.setElement(cell);
                textView.setDocument(holderObject.getEWord().getDocument());
                textView.refresh();

                deReferenceView(textView, 14, model.getModel());

                // 起始位置恰在插入点的链接向后移一位
                LinkRangeHandler handler = (LinkRangeHandler) doc.getHandler(1);
                Vector<LinkHandler> vector = handler.findMarkersInRange(vPos, vPos, 1);
                if (vector != null) {
                    for (LinkHandler h : vector) {
                        BookmarkRangeLink brl = (BookmarkRangeLink) h;
                        if (brl.getStart2() == vPos) {
                            brl.shiftPositions(doc, vPos + 1L);
                        }
                    }
                }
            } else {
                final Paragraph src = (Paragraph) model.getModel().getCell(range.getStartParaRow(vDoc), 0);
                // Only the hidden paragraph added by the edit branch is removed. Otherwise the
                // method returns without saving.
                if (src != null && asm.isParaPGHidden(src.getAttributes())) {
                    long start = src.getStartOffset(vDoc);
                    if (asm.isParaCollapse(src)) {
                        SimpleAttributeSet paraAttrs = new SimpleAttributeSet();
                        asm.setParaCollapse(paraAttrs, false);
                        doc.setParagraphAttributes(start, 1L, paraAttrs);
                    }
                    initRange(vDoc.getAuxSheet(), object, ((Slide) object.getOwner()).isAutoFitWidth());
                    TextUtils2.logoutSynchronize(model);
                    // Flag 0 is raised only around the delete, and only when undo recording was
                    // on. Afterwards it is set to false, which is the value of !undo here.
                    boolean undo = vDoc.getUndoFlag();
                    if (undo)
                        vDoc.setFlag(0, true);
                    ((WPDocument) vDoc).deleteRange(start, 1L);
                    if (undo)
                        vDoc.setFlag(0, !undo);
                    // The pending insert edit is killed and cleared so that a later insert starts
                    // a fresh one.
                    if (tempInsertEdit != null) {
                        tempInsertEdit.die();
                        tempInsertEdit = null;
                    }
                    TextUtils2.loginSynchronize(model);
                } else {
                    // The early return skips the reset at the end of the try, so busy is cleared
                    // here. The finally only clears the updating flag.
                    LinkUpdateTask.setBusy(false);
                    return;
                }
            }
            PUtilities.instantSaveObject(doc.getAuxSheet(), object);
            LinkUpdateTask.setBusy(false);
        } finally {
            dl.setBatching(false);
        }

    }

    /**
     * 合并相邻的正文容器
     */
    public static void clearComposeElement(Document2 doc) {
        int sheetIndex = ColorHelper.getSheetFromDocument(doc).getSheetIndex();
        int rowNumber = doc.getSysSheet().getRowSize(sheetIndex);
        for (int i = 0; i < rowNumber - 1; i++) {
            ComposeElement first = (ComposeElement) AuxSheetUtil.getSheetElement(doc.getSysSheet(), sheetIndex, i);
            // A missing container at either index ends the whole pass rather than skipping that
            // row.
            if (first == null)
                return;
            int firstStartRow = first.getStartParaRow(doc);
            int firstDirection = ((AttributeStyleManager) doc.getAttributeStyleManager()).getParaBodyIndex(first.getAttributes());
            Paragraph firstPara = AuxSheetUtil.getSheetElement(doc.getSysSheet(), firstStartRow, 0);
            int firstLevel = ((AttributeStyleManager) doc.getAttributeStyleManager()).getParaLevel(firstPara.getAttributes());
            DoorsRecord sysSheet = doc.getSysSheet();
            int nextIndex = i + 1;
            ComposeElement next = (ComposeElement) AuxSheetUtil.getSheetElement(sysSheet, sheetIndex, nextIndex);
            if (next == null)
                return;
            int nextDirection = ((AttributeStyleManager) doc.getAttributeStyleManager()).getParaBodyIndex(next.getAttributes());
            Paragraph temp = AuxSheetUtil.getSheetElement(doc.getSysSheet(), next.getStartParaRow(doc), 0);
            int nextLevel = ((AttributeStyleManager) doc.getAttributeStyleManager()).getParaLevel(temp.getAttributes());
            // 两个容器都为正文时合并
            if (firstLevel > 0 && nextLevel > 0 && (firstDirection != 1 || nextDirection != 2)) {
                // The edit is built before any mutation so that it records the next container's
                // rows and attrs ID and the first container's original bounds.
                if (doc.getUndoFlag()) {
                    doc.fireUndoableEditUpdate(new RemoveSectionEdit(doc, temp.getStartOffset(doc), next.getLength(doc),
                            new int[]{next.getStartParaRow(doc)}, new int[]{next.getEndParaRow(doc)},
                            new int[]{next.getAttrsID()}, new int[]{first.getStartParaRow(doc), first.getEndParaRow(doc)},
                            nextIndex, true, true, false));
                }
                // 改变第一个的尾部位置
                first.setEndParaRow(next.getEndParaRow(doc));
                doc.getSysSheet().removeCells(sheetIndex, nextIndex, 1);
                // Stepping back and shrinking the count makes the grown first container meet its
                // new neighbour. With body rows 0, 1 and 2, row 1 merges into 0, then the old row
                // 2, now at index 1, merges into 0 as well.
                i--;
                rowNumber--;
            }
        }
    }

    /**
     * 清除文本的格式。
     */
    public static MultiEdit clearFormat(EditableObject object) {
        // Callers get null when there is no text object to clear.
        if (object == null || !(object.getTextObject() instanceof TextObject)) {
            return null;
        }
        TextObject to = (TextObject) object.getTextObject();

        ComposeElement range = to.getRange();
        STWord wordEditor = to.getEWord();
        UndoManager um = wordEditor.getUndoManager();
        // Category 2 is closed at the endCollectEdit(2) below, so every change in between ends up
        // in one edit.
        um.startCollectEdit(2);
        Document2 doc = wordEditor.getDocument();
        AttributeStyleManager asm = (AttributeStyleManager) doc.getAttributeStyleManager();
        long vPos = range.getStartOffset(doc);

        int oldLayout = asm.getTextDirection(range);
        int newLayout = ChartAttributes.getLayout(object.getAttributeTable(), object.getTextAttrKind(), object.getTextAttrIndex());
        // Direction and box fitting are redone only when the stored layout differs. The fit uses
        // the box minus its margins, for example 200 - 10 - 15 = 175.
        if (oldLayout != newLayout) {
            // 处理方向
            SimpleAttributeSet l3 = new SimpleAttributeSet();
            asm.setTextDirection(l3, newLayout);
            doc.setSectionAttributes(vPos, 1L, l3);

            com.android.a.a.d.p slot = object.getBounds();
            float boxWidth = (float) slot.d();
            float boxHeight = (float) slot.c();
            AttributeTable table = object.getAttributeTable();
            int rIndex = object.getTextAttrKind();
            int cIndex = object.getTextAttrIndex();
            float left = ChartAttributes.getOffset(table, rIndex, cIndex);
            float right = ChartAttributes.getSpacing(table, rIndex, cIndex);
            float top = ChartAttributes.getGap(table, rIndex, cIndex);
            float bottom = ChartAttributes.getSize(table, rIndex, cIndex);
            float autoFitWidth = boxWidth - left - right;
            float autoFitHeight = boxHeight - top - bottom;
            ContentTypeUtil.applyPaperSize(doc, to.getRange(), autoFitWidth, autoFitHeight, true);
        }

        SimpleAttributeSet resetlAttrs = new SimpleAttributeSet(new short[]{-9, 0, 0});
        SimpleAttributeSet resetpAttrs = new SimpleAttributeSet(new short[]{-313, 0, 0});

        long vEnd = range.getEndOffset(doc);
        long vTemp = vPos;
        while (vTemp < vEnd) {
            Paragraph para = doc.getParagraph0(vTemp);
            boolean collapse = asm.isParaCollapse(para);
            // The reset also drops the collapse flag, so the flag is read before this call and
            // written back below together with any corrected based style.
            doc.setParagraphAttributes(vTemp, 1L, resetpAttrs);
            int baseStyleIndex = asm.getBasedStyle(para);
            boolean b = false;
            // B 类对象中非一级的段落改为一级样式
            if (ColorHelper.isBoundaryTypeB(object.getPlaceholderType())) {
                // The level is the based style index modulo 9, and non-first levels are moved to
                // level one. For example, 21 % 9 = 3 gives 21 - 3 + 1 = 19, and 19 % 9 = 1. An
                // index of 18 gives 0, which becomes 19.
                int textLevel = baseStyleIndex % 9;
                if (textLevel != 1) {
                    baseStyleIndex -= textLevel;
                    baseStyleIndex++;
                    b = true;
                }
            }
            if (collapse || b) {
                SimpleAttributeSet l = new SimpleAttributeSet();
                asm.setParaCollapse(l, collapse);
                asm.setBasedStyle(l, baseStyleIndex);
                doc.setParagraphAttributes(vTemp, 1L, l);
            }
            vTemp = para.getEndOffset(doc);
        }
        // From here on, vEnd is a length measured from vPos rather than an offset.
        vEnd -= vPos;
        doc.setLeafAttributes(vPos, vEnd, resetlAttrs);
        WpTextUtils.clearCircleAttrs(doc, vPos, vEnd);

        // The collected edit is ended and wrapped in a layout edit, which is returned for the
        // caller to register.
        LayoutEdit ce = new LayoutEdit(ColorHelper.getModel(doc), object);
        ce.setStartEvents(false);

        CompoundEdit l3 = um.endCollectEdit(2);
        l3.end();
        ce.addEdit(l3);
        ce.end();

        to.dolayout();

        // One command over one object: the edit is handed out as a MultiEdit.
        MultiEdit multi = new MultiEdit();
        multi.addEdit(ce);
        multi.end();
        return multi;
    }

    /**
     * 清除文本框内容类属性的样式。
     *
     * @param sIndex 形状独立索引值。
     * @param dl doors记录。
     */
    public static void clearStyleContents(int sIndex, DoorsRecord dl) {
        // Column 50 holds a packed short array. Rows 52 and 53 are cleared only when it holds a
        // -10 entry with a non-negative lookup result, but column 50 is cleared whenever it is
        // present.
        short[] containShort = (short[]) dl.getRaw(50, sIndex);
        if (containShort != null) {
            if (AttributeTextBuilder.containsAttribute(containShort, -10)) {
                int record = PackedTable.lookup(containShort, -10);
                if (record >= 0) {
                    dl.setCellValue(52, record, null);
                    dl.setCellValue(53, record, null);
                }
            }
            dl.setCellValue(50, sIndex, null);
        }
    }

    /**
     * 清除未被引用的项目符号数据
     *
     * @param model 演示文档模型
     */
    public static void clearUnusedBulletNumber(PresentationModel model) {
        if (model != null && model.getDocument2() != null) {
            AttributeStyleManager asm = (AttributeStyleManager) (model.getDocument2()).getAttributeStyleManager();
            ArrayList<Integer> existBulletIndex = new ArrayList<Integer>();

            int col = 0;

            // 获取模型中条目
            DoorsRecord dl = model.getModel();
            if (dl != null && dl.getOwner() != null && dl.getOwner().getData() != null) {
                int sheetIndex = model.getSheetIndex();
                int rc = dl.getRowCount(sheetIndex);
                for (int row = 0; row < rc; row++) {
                    Object o = dl.getCell(sheetIndex, row);
                    if (o != null) {
                        int start = ((ComposeElement) o).getStartRow();
                        int end = ((ComposeElement) o).getEndRow();
                        // The row range is inclusive of end.
                        while (start <= end) {
                            Object obj = dl.getCell(start, 0);
                            if (obj != null) {
                                int i = asm.getBNIndex((Paragraph) obj);
                                // Negative indices are ignored, and the list is kept free of
                                // duplicates.
                                if (i >= 0 && !existBulletIndex.contains(i)) {
                                    existBulletIndex.add(i);
                                }
                            }
                            start++;
                        }
                    }
                }
            }

            dl = model.getModel();
            if (dl != null && dl.getOwner() != null && dl.getOwner().getData() != null) {
                int rc2 = dl.getRowCount(23);
                for (int row = 0; row < rc2; row++) {
                    Object o = dl.getRaw(23, row);
                    if (o != null) {
                        int start = ((ComposeElement) o).getStartRow();
                        int end = ((ComposeElement) o).getEndRow();
                        while (start <= end) {
                            Object obj = dl.getRaw(start, 0);
                            if (obj != null) {
                                int i = asm.getBNIndex((TextRangeElement) obj);
                                if (i >= 0 && !existBulletIndex.contains(i)) {
                                    existBulletIndex.add(i);
                                }
                            }
                            start++;
                        }
                    }
                }
                // 获取表格文本中项目符号
                rc2 = dl.getRowCount(89);
                for (int row = 0; row < rc2; row++) {
                    Object o = dl.getRaw(89, row);
                    if (o instanceof TableModel) {
                        Paragraph[] ps = ((TableModel) o).getParaFromTable(model.getDocument2()).toArray(new Paragraph[0]);
                        if (ps != null) {
                            int i = 0;
                            while (i < ps.length) {
                                if (ps[i] != null) {
                                    int j = asm.getBNIndex(ps[i]);
                                    if (j >= 0 && !existBulletIndex.contains(j)) {
                                        existBulletIndex.add(j);
                                    }
                                }
                                i++;
                            }
                        }
                    }
                }
            }

            // At this point dl is the record from getDocument6, so only its rows 52 and 53 are
            // pruned. Any index not collected above is cleared in both columns.
            if (dl != null) {
                int rc2 = dl.getRowCount(52);
                while (col < rc2) {
                    if (!existBulletIndex.contains(col)) {
                        dl.setCellValue(52, col, null);
                        dl.setCellValue(53, col, null);
                    }
                    col++;
                }
            }
        }
    } 

    /**
     * 将组件文本内容元素转成数组
     * @param document
     * @param elements
     * @param node
     * @return
     */
    public static Paragraph[] convertFTMdelToEleArray(Document2 document, Paragraph[] elements, SheetNode node) {
        // Node type 2 returns the input array itself; every other type builds a new array.
        if (node.getType() != 2) {
            AttributeTable table = document.getSysSheet().self().getAttributeTable();
            ArrayList<Object> arrayList = new ArrayList<Object>();
            boolean isTable = false;
            for (int i = 0; i < elements.length; i++) {
                if (elements[i].getElementType() == 111) {
					TextRangeElement rangeElement = (TextRangeElement) elements[i];
					short[] attSet = table.getShorts(268435469,rangeElement.getSharedAttrIndex());
					// Only style tables are expanded; other type-111 elements are copied as they
					// are and end any table run.
					boolean isStyleTable = PackedTable.lookup(attSet,-311) == 0;
					if(isStyleTable){
						int curTableIndex = PackedTable.lookup(rangeElement.getOthers(),16048);
						if(curTableIndex>=0) {    
							Object obj = document.getAuxSheet().getValueAt(89, curTableIndex);
							if(obj instanceof TableModel){
								TableModel tableModel = (TableModel)obj;
								
								// The table's paragraphs and nested tables must be read before its
								// column-89 entry is cleared below.
								Paragraph[] para1 = tableModel.getElement(document);
								if(para1 != null)
									for (int j = 0; j < para1.length; j++) {
									    if(para1[j] != null)
										arrayList.add(para1[j]);
									}
								
								Paragraph[] para2 = tableModel.getTables(document);
								if(para2 != null){
								    int len = para2.length;									
									for (int j = 0; j < len; j++) {
									    // Each nested table's column-89 entry is cleared and
									    // dropped from the table list along with the outer table.
									    if(para2[j].getElementType() == 111){
									        int indexEndOfTable = PackedTable.lookup(((TextRangeElement) para2[j]).getOthers() , 16048);
									        if(indexEndOfTable>=0){
									            Object obj2 = document.getAuxSheet().getValueAt(89, indexEndOfTable);
									            ((WPDocument)document).getTableList().remove(obj2);
	                                            AuxSheetUtil.setEntry(document, document.getAuxSheet(), 89, indexEndOfTable, null);
									        }
				                        }
									}
								}
								((WPDocument)document).getTableList().remove(obj);
	                            AuxSheetUtil.setEntry(document, document.getAuxSheet(), 89, curTableIndex, null);
								// While set, later elements that are not type 111 are skipped
								// until the next type-111 element that is not a style table.
								isTable = true;
							}
						}
					}else{
						arrayList.add(elements[i]);
						isTable = false;
					}
				} else if (!isTable){
				    arrayList.add(elements[i]);
				}
            }
            return (Paragraph[]) arrayList.toArray(new Paragraph[0]);
        }
        return elements;
    }

    /**
     * 若文本编辑器视图的子视图为给定根视图，则释放该子视图
     * @param oldRootView
     * @param index
     * @param endChar
     */
    private static void deReferenceView(FlowRootView oldRootView,int index,DoorsRecord endChar) {
        STWord word = ContentTypeUtil.getManager().getTextEditor(endChar, index);
        if(word.getUI().getLayout().getChildView() == oldRootView) {
            WordComponentView oldChild = (WordComponentView)word.getUI().getLayout();
            oldChild.releaseChildView();
        }
    }

    /**
     * 处理批注内容
     * @param slidesView
     * @param word
     * @param focusOffset
     * @param isSetFocus
     */
    public static long dealNote(PresentationModel slidesView,STWord word, long focusOffset, boolean isSetFocus){
        // Editing an object of type 12 counts as note editing even when the component type is not
        // 11.
        boolean isNote = false;
        if(slidesView.getSpanX().getView() != null){
            EditableObject editObject = slidesView.getSpanX().getView().getEditObject();
            isNote = editObject != null && editObject.getPlaceholderType() == 12;
        }
        if(word.getComponentType() == 11 || isNote){
            Slide slide = slidesView.getActiveSlide2();
            // With no slide there is no note to move to, so the caller's offset is kept.
            if(slide == null){
                return focusOffset;
            }
            if(slide.getTextStyle()){
                Document2 document = word.getDocument();
                ComposeElement textElement = slide.getComposeElement();
                long startOffsetNote = textElement.getStartOffset(document);
                if(isSetFocus){
                    slide.setHidden2(false);
                    // The undo edit is fired before the text is removed so undo can restore the
                    // visible state.
                    document.fireUndoableEditUpdate(new StateUndoEdit(slide,true,startOffsetNote));
                    document.setFlag(0, true);
                    ((WPDocument)document).removeRange(startOffsetNote, textElement.getEndOffset(document) - startOffsetNote - 1);
                    document.setFlag(0, false);
                }
                focusOffset = startOffsetNote;
            }
        }
        return focusOffset;
    }

    /**
     * 清除文档中的幻灯片格式
     * @param document
     */
    public static void deleteSlideFormat(Document2 document) {
        // Only sheets of type 0 are changed; other documents are left as they are.
        if(ColorHelper.getSheetFromDocument(document).getSheetType() == 0){
            long endOffset = document.getLength(0);
            SimpleAttributeSet set = new SimpleAttributeSet(new short[] { (short)-9, (short)0, (short)0});
            WPDocument wDocument = (WPDocument)document;
            wDocument.setLeafAttributes(0, endOffset, set); // choice: first-commit twin (resetlAttrs {-9}) clears with doc.setLeafAttributes
            // The leaf at the document end gets an empty other-attribute array.
            document.getLeaf(endOffset).setOtherAttr(new short[0]);
            
            SimpleAttributeSet ps = new SimpleAttributeSet(new short[] { (short)-313, (short)0, (short)0});
            wDocument.setParagraphAttributes(0, endOffset, ps); // choice: first-commit twin (resetpAttrs {-313}) clears with doc.setParagraphAttributes
            
            //删除文字方向
            Paragraph sectionElement = document.getSection(0);
            int dir = ((AttributeStyleManager)document.getAttributeStyleManager()).getTextDirection(sectionElement);
            if (dir != 0) {
                SimpleAttributeSet attributeSet = new SimpleAttributeSet();
                ((AttributeStyleManager) document.getAttributeStyleManager()).setTextDirection(attributeSet, 0);
                // Text direction is reset only when a non-zero direction is set on the first
                // section.
                wDocument.setSectionAttributes(0, 1, attributeSet); // choice: the first-commit twin (section text direction) writes it with setSectionAttributes(start, 1L, a)
            }
        }
    }
    
    /**
     * 获取二维数组中值除去另一个二维数组中元素后剩余的数值
     * @param start
     * @param end
     * @param src
     * @return
     */
    private static long[] getAreaExceptArray(long start, long end, long[] src) {
        if (src != null) {
            ArrayList<long[]> arrayList = new ArrayList<long[]>();
            boolean isFound = false;
            for (int i = 0; i < src.length; i += 2) {
                // A single pair covering the whole range ends the search; the method then returns
                // null.
                if (src[i] <= start && src[i + 1]  >= end) {
                    isFound = true; 
                    break;
                } else if((src[i] <= start && src[i + 1]  < end)||
                        (src[i] > start && src[i]  < end && src[i + 1]  >= end) ||
                        (src[i] > start && src[i + 1]  < end)){
                    arrayList.add(new long[] {src[i], src[i + 1]});
                }
            }
            if (!isFound) {
                if (arrayList.size() > 0) {
                    long iStart = start;
                    // Pairs touching the range start push iStart to their end and are dropped, so
                    // only pairs strictly inside remain.
                    for (int i = arrayList.size() - 1; i >= 0; i--) {
                        long[] l = arrayList.get(i);
                        if (l[0] <= start) {
                            iStart = Math.max(iStart, l[1]);
                            arrayList.remove(i);
                        }
                    }
                    long iEnd = end;
                    for (int i = (arrayList.size() > 0 ? arrayList.size() - 1 : -1); i >= 0; i--) {
                        long[] l = arrayList.get(i);
                        if (l[1] >= end) {
                            iEnd = Math.min(iEnd, l[0]);
                            arrayList.remove(i);
                        }
                    }
                    if (iEnd > iStart) {
                        if (arrayList.size() == 0) {
                            return new long[] {iStart, iEnd};
                        } else {
                            // When neither end moved, the range is split around the first inner
                            // pair and each side is resolved recursively against the remaining
                            // pairs.
                            if (iStart == start && iEnd == end) {
                                long[] temp = arrayList.get(0);
                                arrayList.remove(0);
                                if (arrayList.size() > 0) {
                                    long[] s = new long[arrayList.size() * 2];
                                    for (int i = 0; i < arrayList.size(); i++) {
                                        s[i * 2] = arrayList.get(i)[0];
                                        s[i * 2 + 1] = arrayList.get(i)[1];
                                    }
                                    long[] v1 = getAreaExceptArray(iStart, temp[0], s);
                                    long[] v2 = getAreaExceptArray(temp[1], iEnd, s);
                                    if (v1 == null) {
                                        return v2;
                                    } else if (v2 == null) {
                                        return v1;
                                    } else {
                                        long[] result = new long[v1.length + v2.length];
                                        System.arraycopy(v1, 0, result, 0, v1.length);
                                        System.arraycopy(v2, 0, result, v1.length, v2.length);
                                        return result;
                                    }
                                } else {
                                    return new long[] {iStart, temp[0], temp[1], iEnd};
                                }
                            } else {
                                long[] s = new long[arrayList.size() * 2];
                                for (int i = 0; i < arrayList.size(); i++) {
                                    s[i * 2] = arrayList.get(i)[0];
                                    s[i * 2 + 1] = arrayList.get(i)[1];
                                }
                                return getAreaExceptArray(iStart, iEnd, s);
                            }
                        }
                    } else {
                        return null;
                    }
                } else {
                    return new long[] {start, end};
                }
            }
            arrayList.clear();
            return null;
        }
        return new long[] {start, end};
    }
    
    
    /**
     * 获取除去特殊类型段落之外的区域
     */
    private static long[] getAreaExceptWTANDFTAndLR(Document2 document, long startOffset, long endOffset) {
        ArrayList<long[]> arrayList = new ArrayList<long[]>();
        long offset = startOffset;
        AttributeStyleManager manager = (AttributeStyleManager)document.getAttributeStyleManager();
        while(startOffset < endOffset){
            Paragraph para = document.getParagraph0(startOffset);
            int type = manager.getParaSpecialType(para);
            if (type == 1 || type == -48 || type == 0) {
                if (startOffset > offset) {
                    arrayList.add(new long[]{offset,startOffset});
                }
                // The pending stretch restarts after the special paragraph, so that paragraph is
                // never included.
                offset = para.getEndOffset(document);
            }
            startOffset = para.getEndOffset(document);
        }
        if (offset < endOffset) {
            arrayList.add(new long[]{offset, endOffset});
        }
        long[] areaArray = null;
        if (arrayList.size() > 0) {
            areaArray = new long[arrayList.size() * 2];
            for (int i = 0; i < arrayList.size(); i++) {
                areaArray[i * 2] = arrayList.get(i)[0];
                areaArray[i * 2 + 1] = arrayList.get(i)[1];
            }
        }
        return areaArray;
    }
    

    /**
     * Attributes are stored as triples: id followed by two values. Returns the two values of the
     * first matching triple packed into one int, or Integer.MIN_VALUE when the set is null, empty
     * or lacks the id.
     */
    public static int getCurrentParaAtrr(Document2 document, int dm_index, AttributeSet2 set) {
        short[] attributes = set.getAttributes(document);
        if (attributes == null)
            return Integer.MIN_VALUE;
        if (attributes.length == 0)
            return Integer.MIN_VALUE;

        for (int i = 0; i < attributes.length; i += 3) {
            if (attributes[i] == dm_index) {
                return PackedTable.pack(attributes[i + 1], attributes[i + 2]);
            }
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Returns one entry per outline level 0 to 8; [0] holds the first character's attributes and
     * [1] the whole paragraph's. Only the first paragraph met at each level is recorded.
     */
    public static SimpleAttributeSet[][] getDocFormatPainter(STWord word, long start, long end) {
        Document2 document = word.getDocument();
        // The painter's source document is kept before any style is read.
        WPLayoutControl.setActiveDocumentStatic(document); // choice: setDocFormatPainter reads WPLayoutControl.getDocument() as the painter's source document (its attribute table); this is the only static Document2 setter of that field
        AttributeStyleManager manager = (AttributeStyleManager) document.getAttributeStyleManager();
        SimpleAttributeSet[][] ntlSet = new SimpleAttributeSet[9][];// 每级段落：[0]为首字符的属性，[1]为整个段落的属性
        Paragraph para = null;
        for (long pos = start; pos <= end; pos = (long) (para.getEndOffset(document) + 1)) {
            para = document.getParagraph(pos);
            if (para == null) {
                break;
            } else {
                // 当前的段落属性
                AttributeSet2 currPara = para.getAttributes();
                int level = manager.getParaLevel(currPara);
                // A negative level is treated as level 1, not 0; levels above 8 are clamped to 8.
                if (level < 0) {
                    level = 1;
                } else if (level >= 9) {
                    level = 8;
                }
                // 大纲文本级别(0-8)
                if (ntlSet[level] == null) {
                    ntlSet[level] = new SimpleAttributeSet[2];
                    Paragraph ele = null;
                    if (start == end) {
                        // For a caret at a paragraph's last offset, the character before the caret
                        // supplies the formatting.
                        if (para.getStartOffset(document) != start && para.getEndOffset(document) - 1 == start) {
                            ele = document.getLeaf(start - 1);
                        } else {
                            ele = document.getLeaf(start);
                        }
                    } else if (pos == start) {
                        ele = document.getLeaf(start);
                    } else {
                        // 处理字符
                        ele = ElementTreeUtil.nextElementInRow(document, para, 0);
                    }

                    // 获取段落样式
                    SimpleAttributeSet styleAttr;
                    short[] style = manager.getStyle(manager.getBasedStyle(currPara));
                    if (style != null) {
                        // The style is cloned so removing attributes below leaves the stored style
                        // untouched. Only one parent level is merged.
                        styleAttr = new SimpleAttributeSet((short[]) style.clone());
                        // 获取styleAttr的父样式
                        short[] s = manager.getStyle(manager.getBasedStyle(styleAttr));
                        if (s != null) {
                            // 合并父样式中的属性到styleAttr对应属性中
                            s = AttributeTextBuilder.mergeLeafAttributes(s, styleAttr.getAttributes(document)); // choice: the style folded over its based-on chain, as mergeLeafAttributes does
                            styleAttr = new SimpleAttributeSet(s);
                        }
                        // 去除段落样式中的-328和-307两个属性
                        styleAttr.removeAttr(-328);
                        styleAttr.removeAttr(-307);

                    } else {
                        styleAttr = new SimpleAttributeSet();
                    }

                    // The paragraph entry is set only when the selection covers the whole
                    // paragraph or runs past it; otherwise [1] stays null.
                    if (end > para.getEndOffset(document)
                            || (start <= para.getStartOffset(document) && end == para.getEndOffset(document))) {
                        // 选择区间至少有一个段落完整时，记录合并样式后的段落属性
                        short[] s = AttributeTextBuilder.mergeLeafAttributes(styleAttr.getAttributes(document), para.getAttributes(document));
                        ntlSet[level][1] = new SimpleAttributeSet(s);
                    }
                    // A copy, so removing -7 below does not change styleAttr.
                    short[] paraNTLSet = (short[]) styleAttr.getAttributes(document).clone();

                    // 取到当前段落首个文字的文字属性
                    short[] ntl = ele.getAttributes(document);
                    // 文字含有-303属性时，去除-7属性
                    if (AttributeTextBuilder.containsAttrSafe(ntl, -303)) {
                        paraNTLSet = AttributeTextBuilder.removeAttribute(paraNTLSet, -7);
                    }
                    // 合并当前段落样式属性和当前段落的段落字符
                    paraNTLSet = AttributeTextBuilder.mergeLeafAttributes(paraNTLSet, ntl);
                    // 去除特殊属性
                    SimpleAttributeSet ntlSettest = new SimpleAttributeSet(paraNTLSet);
                    removeSpecialAttributes(ntlSettest);
                    ntlSet[level][0] = ntlSettest;
                }
            }
        }
        return ntlSet;
    }
    
    /**
     * 获取元素所在的列，找不到时返回最后一列
     * @param entage
     * @param target
     * @return
     */
    public static int getElemCol(PresentationModel entage, Paragraph target) {
        // Searches the element list from the end; when the target is absent the last index is
        // returned, which is -1 for an empty list.
        DoorsRecord endChar = entage.getElementRecord();
        int focus = entage.getSelectionStart();
        int index = endChar.rowLength(focus) - 1;
        
        for (int i = index; i >= 0; i--) {
            if(endChar.getRaw(focus, i) == target) {
                index = i;
                break;
            } 
        }
        return index;
        
    }
    
    
     /**   
     * 根据幻灯片索引找到其element在数组中的索引
     * @param pModel
     * @param index
     * @return
     */
    public static int getElemIndex(PresentationModel pModel, int index) {
        // Slide 0 always maps to element 0.
        if(index == 0) {
            return 0;
        }
        
        Document2 document = pModel.getDocument2();
        
        long [] r = new long[2];
        TextUtils2.getSectionBounds(document, index - 1, r);
    
        // The element holding the previous slide's last section; the slide's own element follows
        // it, so a match at 3 returns 4. Without a match the last index is returned.
        Paragraph prePageCompElem = document.getSection(r[1] - 1);
        DoorsRecord endChar = pModel.getElementRecord();
        int focus = pModel.getSelectionStart();
        int length = endChar.rowLength(focus) - 1;
        for (int i = length; i >= 0; i--) {
            if(endChar.getRaw(focus, i) == prePageCompElem) {
                return i + 1;
            } 
        }
        
        return length;
     }
    
    /**
     * 获取目录文本style所在文档位置
     * @param document
     */
    private static long[] getIndexOrTocArea(Document2 document){
    	// Both results are flat start/end pairs: index entries come from type 1, table of contents
    	// entries from type 0.
    	long[] index = FUtilities.getIndexOrTocOffset(document,1);
    	long[] toc = FUtilities.getIndexOrTocOffset(document, 0);
    	if(index != null){
    		for(int i = 1; i < index.length; i+=2){
    			long pos = index[i];
    			// The length check keeps getText inside the document; a break character at an end
    			// offset is included in the area.
    			if(pos < document.getLength(0)){
    				if(document.getText(pos, 1).charAt(0) == '\r' || document.getText(pos, 1).charAt(0) == '\n'){
        				index[i] += 1;
        			}
    			}
    		}
    	}
    	if(toc != null){
    		for(int i = 1; i < toc.length; i+=2){
    			long pos = toc[i];
    			if(pos < document.getLength(0)){
    				if(document.getText(pos, 1).charAt(0) == '\r' || document.getText(pos, 1).charAt(0) == '\n'){
    					toc[i] += 1;
        			}
    			}
    		}
    	}
    	// Index pairs come first, then table of contents pairs; null when neither exists.
    	long[] area = null;
    	if(index != null){
    		area = index;
    	}
    	if(toc != null){
    		if(index != null){
    			area = new long[index.length + toc.length];
    			System.arraycopy(index, 0, area, 0, index.length);
    			System.arraycopy(toc, 0, area, index.length, toc.length);
    		}else{
    			area = toc;
    		}
    	}
	    return area;
    }
    
    /** 
     * 获取插入幻灯片的compElem,无则新插入
     * @param pModel
     * @param pageIndex
     * @param flag
     * @return
     */
    public static ComposeElement getInsertSlideElement(PresentationModel pModel, int pageIndex, boolean flag) {
       DoorsRecord endChar = pModel.getElementRecord();
       int focus = pModel.getSelectionStart(); 
       Document2 target = pModel.getDocument2();
       
       // A new slide paragraph is inserted only when flag is set and there is more than one page;
       // otherwise the existing element is used.
       if(flag) {
           if(pModel.clearElements() != null && pModel.clearElements().getOutlinePane() != null) {
               pModel.clearElements().getOutlinePane().initActiveCompoundEdit();
           }
           if(pModel.getSlideCount() > 1) {
               int index = getElemIndex(pModel, pageIndex);
               ComposeElement ele = (ComposeElement)endChar.getRaw(focus, index);
               // With no element at the index the paragraph goes at the document end.
               long pos = ele != null ? ele.getStartOffset(target) : target.getLength(0);
               // Synchronization, link updating and view events are suspended around the insert
               // and restored in reverse order before returning.
               TextUtils2.logoutSynchronize(pModel);
               LinkUpdateTask.setBusy(true);
               pModel.clearElements().getOutlinePane().stopViewEvent();
               ((WPDocument) target).insertText(pos, "\r", null);
               
               int startRow ;
               int endRow;
               if(ele == null) {
                   ele = (ComposeElement) endChar.getRaw(focus, index-1);
                   // Appending: the previous element gives up its last row. With its end row at 12
                   // it ends at 11 and the new element covers rows 11 to 12.
                   startRow = ele.getEndParaRow(target)-1;
                   ele.setEndParaRow(startRow);
                   
                   endRow = startRow + 1;
               } else {
                   // Inserting before: with a start row of 5 the existing element starts at 6 and
                   // the new element covers rows 5 to 6.
                   endRow = ele.getStartParaRow(target) + 1;
                   ele.setStartParaRow(endRow);
                   startRow = endRow - 1;
               }
               
               ComposeElement compoElem = (ComposeElement)emo.simpletext.model.ElementFactory.createElementFromSource(target,null, startRow, endRow);
               
               // The new element is registered at the index before the undo edit that refers to it
               // is fired.
               AuxSheetUtil.fillRange(target, target.getSysSheet(), focus, index, 0,  new Object[] { compoElem });
               
               target.fireUndoableEditUpdate(new ParaRowUndo(pModel, compoElem, index));
               Slide slide = pModel.getSlideByIndex(pageIndex);
               if(slide != null) {
                   if(slide.isAutoFitWidth() != null) {
                            SimpleAttributeSet attr = new SimpleAttributeSet(); 
                            // The base style is "TITLE0" for master slides and "SLIDE0" otherwise.
                            String prefix = slide.isMaster() ? "TITLE" : "SLIDE";
                            int styleIndex = pModel.getPStyleInstance().getStyleIndex(prefix + "0", slide.isAutoFitWidth());
                            ((AttributeStyleManager) target.getAttributeStyleManager()).setBasedStyle(attr, styleIndex);
                            setParaAttributeReplace(target, pos, 1, attr);   
                  }
               }
                  
                pModel.clearElements().getOutlinePane().startViewEvent();
                target.fireUndoableEditUpdate(new SlideNoEdit(pModel, pModel.getCurrentIndex(), true));
                TextUtils2.loginSynchronize(pModel);
                LinkUpdateTask.setBusy(false);
                return compoElem;
           }
       }
       
       int index = getElemIndex(pModel, pageIndex);
       ComposeElement ele = (ComposeElement)endChar.getRaw(focus, index);
       // Here the element at the index must exist, since its start row is read directly.
       Paragraph compoElem = AuxSheetUtil.getParagraph(endChar, ele.getStartParaRow(target), 0);
       Slide slide = pModel.getSlideByIndex(pageIndex);
       if(slide != null) {
           if(slide.isAutoFitWidth() != null) {
               long pos = compoElem.getStartOffset(target);
               
               SimpleAttributeSet attr = new SimpleAttributeSet(); 
               String prefix = slide.isMaster() ? "TITLE" : "SLIDE";
               int styleIndex = pModel.getPStyleInstance().getStyleIndex(prefix + "0", slide.isAutoFitWidth());
               ((AttributeStyleManager) target.getAttributeStyleManager()).setBasedStyle(attr, styleIndex);
               ((WPDocument) target).setParagraphAttributes(pos, 1, attr); // choice: the first-commit twin writes a based style with setParagraphAttributes(start, 1L, a)
          }
       }
       
       return ele;
    }
    
    /**
     * 一组段落中最低段落级别
     * @param document
     * @param startIndex
     * @param endIndex
     * @return
     */
    public static int getLowestLevel(Document2 document, long startIndex, long endIndex) {
        AttributeStyleManager manager = (AttributeStyleManager) document.getAttributeStyleManager();
        // Starts at 9, so 9 is returned when start exceeds end or no paragraph is found; otherwise
        // the smallest level number.
        int level = 9;
        Paragraph para = null;
        for (long i = startIndex; i <= endIndex; i = para.getEndOffset(document) + 1) {
            para = document.getParagraph(i);
            if (para != null) {
                AttributeSet2 attribute = para.getAttributes();
                int val = manager.getParaLevel(attribute);
                if (val < level)
                    level = val;
            } else {
                break;
            }
        }
        return level;
    }

	/**
	 * 构造预览页面正文内容FrameView
	 * <P>
	 * 先构建一个ComposeElement，作为FrameView的数据。
	 * <p>
	 * 采用辅助文档技术。
	 * @param tempPlaceholderView 为非null, 表示母版中的真实占位符文本框
	 * @param masterPage 母版页
	 * @return FrameView 对象
	 */

	public final static EditableObject getPreviewBody(EditableObject tempPlaceholderView,MasterPage masterPage) {
		Document2 antetype = ContentTypeUtil.getManager().getTextEditor(masterPage.getDocument6(), 14).getDocument();
		AttributeStyleManager styleManager = (AttributeStyleManager) antetype.getAttributeStyleManager();

		PresentationModel vc = (PresentationModel) ColorHelper.getModel(antetype);
		PStyle pStyle = vc.getPStyleInstance();
		// 首先构造ComposeElement
        ComposeElement r = allocateRange(antetype, 8);
        // 先构建row、abs值等参数
        int row = r.getStartParaRow(antetype);
        long startOffset = 0;
        long endOffset = 0;
    	// 初始化第一行
        SimpleAttributeSet attr = new SimpleAttributeSet();
        styleManager.setBasedStyle(attr, pStyle.getStyleIndex("SLIDE"+1, masterPage));
        // Each paragraph's attribute element spans one position from the paragraph start. Column 0
        // of the row holds this range and column 1 holds the text.
        endOffset = startOffset + 1;	//长度加1
		Paragraph para = WpTextUtils.createParagraph(antetype, attr, startOffset, endOffset);
        AuxSheetUtil.setAuxParagraph(antetype, antetype.getAuxSheet(), row, 0, para);
        // 设置文本内容
        StringBuilder textBuf = new StringBuilder();
        textBuf.append(GeneralConstantsObj.TEMPLATE_PREVIEW_TEXT[1]);
        textBuf.append('\n');
        char[] texts = textBuf.toString().toCharArray();
        para = WpTextUtils.createTextElement(antetype, null, texts);
        AuxSheetUtil.setAuxParagraph(antetype, antetype.getAuxSheet(), row, 1, para);

        //换行
        startOffset += textBuf.length();			//注意：startOffset指的是真实文档位置，所以需要加上换行符的长度
        row++;
        textBuf.setLength(0);

    	// 初始化第二行
        styleManager.setBasedStyle(attr, pStyle.getStyleIndex("SLIDE"+2, masterPage));
        endOffset = startOffset + 1;	//长度
		para = WpTextUtils.createParagraph(antetype, attr, startOffset, endOffset);
        AuxSheetUtil.setAuxParagraph(antetype, antetype.getAuxSheet(), row, 0, para);
        // 设置文本内容
        textBuf.append((GeneralConstantsObj.TEMPLATE_PREVIEW_TEXT[2]));
        textBuf.append('\n');
        texts = textBuf.toString().toCharArray();
        para = WpTextUtils.createTextElement(antetype, null, texts);
        AuxSheetUtil.setAuxParagraph(antetype, antetype.getAuxSheet(), row, 1, para);

        //换行
        startOffset += textBuf.length();
        row++;
        textBuf.setLength(0);

    	// 初始化第三行
        styleManager.setBasedStyle(attr, pStyle.getStyleIndex("SLIDE"+3, masterPage));
        endOffset = startOffset + 1;	//长度
		para = WpTextUtils.createParagraph(antetype, attr, startOffset, endOffset);
        AuxSheetUtil.setAuxParagraph(antetype, antetype.getAuxSheet(), row, 0, para);
        // 设置文本内容
        textBuf.append((GeneralConstantsObj.TEMPLATE_PREVIEW_TEXT[3]));
        textBuf.append('\n');
        texts = textBuf.toString().toCharArray();
        para = WpTextUtils.createTextElement(antetype, null, texts);
        AuxSheetUtil.setAuxParagraph(antetype, antetype.getAuxSheet(), row, 1, para);

        // 换行
        startOffset += textBuf.length();
        row++;
        textBuf.setLength(0);

    	// 初始化第四行
        styleManager.setBasedStyle(attr, pStyle.getStyleIndex("SLIDE"+4, masterPage));
        endOffset = startOffset + 1; //长度
		para = WpTextUtils.createParagraph(antetype, attr, startOffset, endOffset);
        AuxSheetUtil.setAuxParagraph(antetype, antetype.getAuxSheet(), row, 0, para);
        // 设置文本内容
        textBuf.append((GeneralConstantsObj.TEMPLATE_PREVIEW_TEXT[4]));
        textBuf.append('\n');
        texts = textBuf.toString().toCharArray();
        para = WpTextUtils.createTextElement(antetype, null, texts);
        AuxSheetUtil.setAuxParagraph(antetype, antetype.getAuxSheet(), row, 1, para);

        // 换行
        startOffset += textBuf.length();
        row++;
        textBuf.setLength(0);

        // 初始化第五行
        styleManager.setBasedStyle(attr, pStyle.getStyleIndex("SLIDE"+5, masterPage));
        endOffset = startOffset + 1; //长度
		para = WpTextUtils.createParagraph(antetype, attr, startOffset, endOffset);
        AuxSheetUtil.setAuxParagraph(antetype, antetype.getAuxSheet(), row, 0, para);
        // 设置文本内容
        textBuf.append((GeneralConstantsObj.TEMPLATE_PREVIEW_TEXT[5]));
        textBuf.append('\n');
        texts = textBuf.toString().toCharArray();
        para = WpTextUtils.createTextElement(antetype, null, texts);
        AuxSheetUtil.setAuxParagraph(antetype, antetype.getAuxSheet(), row, 1, para);

        // 换行
        startOffset += textBuf.length();
        row++;
        textBuf.setLength(0);

        // 初始化第六行
        styleManager.setBasedStyle(attr, pStyle.getStyleIndex("SLIDE"+6, masterPage));
        endOffset = startOffset + 1; //长度
		para = WpTextUtils.createParagraph(antetype, attr, startOffset, endOffset);
        AuxSheetUtil.setAuxParagraph(antetype, antetype.getAuxSheet(), row, 0, para);
        // 设置文本内容
        textBuf.append((GeneralConstantsObj.TEMPLATE_PREVIEW_TEXT[6]));
        textBuf.append('\n');
        texts = textBuf.toString().toCharArray();
        para = WpTextUtils.createTextElement(antetype, null, texts);
        AuxSheetUtil.setAuxParagraph(antetype, antetype.getAuxSheet(), row, 1, para);

        // 换行
        startOffset += textBuf.length();
        row++;
        textBuf.setLength(0);

        // 初始化第七行
        styleManager.setBasedStyle(attr, pStyle.getStyleIndex("SLIDE"+7, masterPage));
        endOffset = startOffset + 1; //长度
		para = WpTextUtils.createParagraph(antetype, attr, startOffset, endOffset);
        AuxSheetUtil.setAuxParagraph(antetype, antetype.getAuxSheet(), row, 0, para);
        // 设置文本内容
        textBuf.append((GeneralConstantsObj.TEMPLATE_PREVIEW_TEXT[7]));
        textBuf.append('\n');
        texts = textBuf.toString().toCharArray();
        para = WpTextUtils.createTextElement(antetype, null, texts);
        AuxSheetUtil.setAuxParagraph(antetype, antetype.getAuxSheet(), row, 1, para);

        // 换行
        startOffset += textBuf.length();
        row++;
        textBuf.setLength(0);

        // 初始化第八行
        styleManager.setBasedStyle(attr, pStyle.getStyleIndex("SLIDE"+8, masterPage));
        endOffset = startOffset + 1; //长度
		para = WpTextUtils.createParagraph(antetype, attr, startOffset, endOffset);
        AuxSheetUtil.setAuxParagraph(antetype, antetype.getAuxSheet(), row, 0, para);
        // 设置文本内容
        textBuf.append((GeneralConstantsObj.TEMPLATE_PREVIEW_TEXT[8]));
        textBuf.append('\n');
        texts = textBuf.toString().toCharArray();
        para = WpTextUtils.createTextElement(antetype, null, texts);
        AuxSheetUtil.setAuxParagraph(antetype, antetype.getAuxSheet(), row, 1, para);

        // The filled aux sheet is bound to the range only after all eight rows are written. The
        // row count matches the 8 given to allocateRange. TEMPLATE_PREVIEW_TEXT indexes 1 to 8
        // pair with styles SLIDE1 to SLIDE8, while index 0 and SLIDE0 are used by the title.
        r.setDataByPointer(antetype, antetype.getAuxSheet());
        PModelUtil.setSFColorSchemeIndex(r, masterPage.getSchemeIndex(), antetype);

		// 构建FrameObject和FrameView
		TextObject obj = new TextObject(r, null, vc.getModel().getOwner().getStyles(), vc.getModel(), 14); // choice: MasterSlide:208 builds the same placeholder text with presentation.getModel().getDocumentRef().getStyles()

		EditableObject body = vc.getSpanX().getSolidObject(obj);
		body.setEditable(true);
        obj.setSolidObject(body);

        body.setStyle(masterPage.getBodyStyle()); // choice: the body style, as the twin MasterSlide.createChildObject(2) sets it on the master body
		float x;
		float y;
		float width;
		float height;
        if (tempPlaceholderView != null) {
        	x = tempPlaceholderView.getX();
        	y = tempPlaceholderView.getY();
        	width = tempPlaceholderView.getWidth();
        	height = tempPlaceholderView.getHeight();
		} else {
			int w = vc.getViewSize().a;
			int h = vc.getViewSize().b;
			// Fallback bounds are fractions of the view size. For a 960x540 view this gives x=48,
			// y≈126.1, width≈864.4 and height≈356.6, so the body starts below the title, which
			// ends at about 0.207 of the height.
			x = w * 0.05F;
			y = h * 0.2335958F;
			width = w * 0.9003937F;
			height = h * 0.6603675F;
		}
		body.setBounds(x, y, width, height, vc.getSpanX());

        return body;
	}

	/**
	 * 构造预览页面标题内容FrameView 对应的标题数据
	 *
	 * @param tempPlaceholderView 为非null, 表示母版中的真实占位符文本框, 为null表示可以手动绘制, 母版中也没有对应的占位符, 此时直接绘制FrameView作为标题
	 */

	public final static EditableObject getPreviewTitle(EditableObject tempPlaceholderView,MasterPage masterPage) {
		Document2 antetype = ContentTypeUtil.getManager().getTextEditor(masterPage.getDocument6(), 14).getDocument();

		PresentationModel vc = (PresentationModel) ColorHelper.getModel(antetype);
		// 首先构造ComposeElement
        ComposeElement r = allocateRange(antetype, 1);
        // 先构建row、abs值等参数
        int row = r.getStartParaRow(antetype);

        setSFColorSchemeIndex(r, masterPage.getSchemeIndex(), antetype);
    	// 初始化第一行
        SimpleAttributeSet attr = new SimpleAttributeSet();
        AttributeStyleManager styleManager = (AttributeStyleManager) antetype.getAttributeStyleManager();
        PStyle pStyle = vc.getPStyleInstance();
        styleManager.setBasedStyle(attr, pStyle.getStyleIndex("SLIDE"+0, masterPage));
        // 设置文本内容
        Paragraph para = WpTextUtils.createParagraph(antetype, attr, 0, 1);
        AuxSheetUtil.setAuxParagraph(antetype, antetype.getAuxSheet(), row, 0, para);
        para = WpTextUtils.createTextElement(antetype, null, GeneralConstantsObj.TEMPLATE_PREVIEW_TEXT[0].toCharArray());
        AuxSheetUtil.setAuxParagraph(antetype, antetype.getAuxSheet(), row, 1, para);

        r.setDataByPointer(antetype, antetype.getAuxSheet());

		// 构建FrameObject和FrameView
		TextObject obj = new TextObject(r, null, vc.getModel().getOwner().getStyles(), vc.getModel(), 14); // choice: MasterSlide:208 builds the same placeholder text with presentation.getModel().getDocumentRef().getStyles()

		EditableObject title = vc.getSpanX().getSolidObject(obj);
		title.setEditable(true);
        obj.setSolidObject(title);

        title.setStyle(masterPage.getTitleStyle()); // choice: the title style, as the twin MasterSlide.createChildObject(1) sets it on the master title
		float x;
		float y;
		float width;
		float height;
		if (tempPlaceholderView != null) {
			x = tempPlaceholderView.getX();
			y = tempPlaceholderView.getY();
			width = tempPlaceholderView.getWidth();
			height = tempPlaceholderView.getHeight();
		} else {

			int w = vc.getViewSize().a;
			int h = vc.getViewSize().b;
			x = w * 0.05F;
			// For the same 960x540 view this gives y≈21.5 and height≈90.1, ending at about 0.207
			// of the height, just above the body's top at 0.234.
			y = h * 0.039895013F;
			width = w * 0.9003937F;
			height = h * 0.16692914F;
		}
		title.setBounds(x, y, width, height, vc.getSpanX());

		return title;
	}

	public static CompoundEdit getRemoveUndo(PresentationModel sf, ShapeGroup2[] items) {

		// Stays null when no item yields a non-empty edit, so callers get null rather than an
		// empty compound.
		CompoundEdit operations = null;

		for (int i = 0; i < items.length; i++) {

			// The first null entry stops the scan. The edits collected so far, or null, are
			// returned as they are, before end() is called.
			if (items[i] == null)
				return operations;
			EditableObject[] ro = items[i].getPage();

			int sheetIndex = items[i].getScrollX();

			Edit ls = PasteLinkUtil.removeObjectLinks(sf.getModel(), sheetIndex, ro);

			if (ls != null && !ls.isEmpty()) {
				if (operations == null)
					operations = new CompoundEdit();
				operations.addEdit(ls);
			}

			// Items of shape type 4 are cast to Slide. For them the hidden placeholder's links,
			// the links inside the slide's text range and the fill-style edits are collected too.
			if (items[i].getType() == 4) {
				SlidePlaceholder s = ((Slide) items[i]).getPlaceholder();
				if (s != null) {
					ls = PasteLinkUtil.removeObjectLinks(sf.getModel(), s.getIndex(), s.getPage());
					if (ls != null && !ls.isEmpty()) {
						if (operations == null)
							operations = new CompoundEdit();
						operations.addEdit(ls);
					}
				}
				ComposeElement range = items[i].getOrCreateComposeElement();
				Document2 document = TextUtils2.getEditorFromModel(sf).getDocument();
				LinkRangeHandler handler = (LinkRangeHandler) document.getHandler(1);
				ls = handler.removeLinksInRange(range.getStartOffset(document), range.getEndOffset(document));

				if (ls != null && !ls.isEmpty()) {
					if (operations == null)
						operations = new CompoundEdit();
					operations.addEdit(ls);
				}
				ItemList fstyles = sf.getTextStyleCache();
				if (fstyles != null) {
					ls = SlideHelper.buildUndoForEdits(fstyles, items[i]);
					if (ls != null && !ls.isEmpty()) {
						if (operations == null)
							operations = new CompoundEdit();
						operations.addEdit(ls);
					}
				}
			}
		}

		if (operations != null)
			operations.end();
		return operations;
	}

    /**
	 * 获得所选幻灯片的索引值
	 */
	public static int getSlideIndexForDrawIcon(Document2 document, long f, LayoutView view) {

		PresentationModel vc = ColorHelper.getModel(document);
		long pos = vc.getCursorPosition();

		// Offset 0 always maps to slide 0 and leaves both the cached index and the cursor
		// untouched.
		if(f == 0) {
			return 0;
		}

		// Before the cursor, the index cached on the view is reused when it is non-negative.
		// Otherwise it is recomputed, cached on the view, and the cursor moves to the view's
		// element end. The view must be a ParaView.
		if(f < pos){

			int index = ((ParaView)view).getSlideIndex();
			if(index >= 0){
				return index;
			}
		}
		int index = TextUtils2.getSectionIndexAt(document, f, false);

		((ParaView)view).setSlideIndex(index);

		vc.setCursor(view.getElemEnd(document));

		return index;
	}

	/**
	 * 获得当前选择幻灯片的索引
	 * @return 幻灯片索引
	 */
	public static int[] getSlidesIndex(Document2 document, long f, long e) {

		if(f <= e){
			long t = f;
			f = e;
			e = t;
		}

		// After the swap f is never below e, so this fires unless the selection is empty. It turns
		// the exclusive end into the last included offset: e=10, f=20 gives f=19, while e=f=10
		// stays 10.
		if(f > e){
			f -= 1;
		}

		int index1 = TextUtils2.getSectionIndexFor(document, e);
		int index2 = TextUtils2.getSectionIndexFor(document, f);

		if(index1 != index2){
			return new int[]{index1, index2};
		}else{
			AttributeSet2 attr = document.getParagraph(e).getAttributes();

			if(((AttributeStyleManager) document.getAttributeStyleManager()).getParaLevel(attr) == 0
				&& document.getParagraph(e).getEndOffset(document) <= f +1){
				return new int[]{index1, index1};
			}

			return null;
		}
	}

	/**
	 * Returns the start offset of slide pa1 and the exclusive end offset of slide pa2. Slides are
	 * counted as first-level paragraphs.
	 */
	public static long[] getSlidesOffset(Document2 document, int pa1, int pa2) {
		long[] of = new long[2];

		int index = ((PresentationModel) ColorHelper.getModel(document)).getSelectionStart();

		int sectionCount = document.getSectionCount(0);
		int temp = -1;

		AttributeStyleManager styleManager = (AttributeStyleManager) document.getAttributeStyleManager();

		ComposeElement r = null;

		for(int i=0; i<sectionCount; i++){

			r = (ComposeElement) AuxSheetUtil.getAuxParagraph(document.getSysSheet(), index, i);

			int row = r.getStartRow();

			Paragraph para = AuxSheetUtil.getAuxParagraph(document.getSysSheet(), row, 0);

			boolean level = styleManager.getParaLevel(para) == 0;

			if(level){
				// temp counts first-level paragraphs, that is, slide starts. of[0] is the start of
				// the zero-based pa1-th one and stays 0 if that slide is never reached.
				if(++temp == pa1){
					of[0] = para.getStartOffset(document);
				}
			}

			// Once temp passes pa2, the current paragraph begins the slide after pa2, so its start
			// becomes the exclusive end.
			if(temp > pa2){
				of[1] = para.getStartOffset(document);
				break;
			}
		}

		// When no slide follows pa2, the end of the last section's range is used.
		if(temp <= pa2){
			of[1] = r.getEndOffset(document);
		}

		return of;
	}

	/**是否进行了编辑
	 */
	public static boolean hasEditHeadFooter(EditableObject r){
		TextObject frameObject = (TextObject) r.getEditor();
		Document2 document = frameObject.getEWord().getDocument();
		ComposeElement e = frameObject.getRange();
		String s = null;
		int type = r.getPlaceholderType();

		long startOffset = e.getStartOffset(document);
		long len = e.getEndOffset(document) - startOffset;

		switch (type) {
		case 6:
			s = PlaceholderStrings.date1;
			break;
		case 7:
			s = "<#>";
			break;
		case 8:
			s = PlaceholderStrings.footer1;
			break;
		default:
			s = PlaceholderStrings.header1;
		}

		// An untouched field holds the placeholder text plus one trailing paragraph mark, so "<#>"
		// gives length 4. Any other length means the text was edited.
		if(len != s.length() + 1){
			return true;
		}else{
			Paragraph leaf = document.getLeaf(startOffset);
			int realType = ((AttributeStyleManager)document.getAttributeStyleManager()).getPGFieldType(leaf);

			// When the length matches but the first leaf is not a field of type 1 to 4, the text
			// also counts as edited.
			if(realType < 1 || realType > 4){
				return true;
			}
		}

		return false;
	}

	/**
	 * 初始化文本框的编辑范围
	 */
	public static void initRange(DoorsRecord host, EditableObject r, MasterPage layout) {

		if (r == null || layout == null)
			return;

		SolidObjectEditor editor = r.getEditor(); // choice: getEditor gives the content editor, held as SolidObjectEditor by its other callers (SelectionUtils, AnimaticView)

		if(!(editor instanceof TextObject))
			return;

		TextObject frameObject = (TextObject)editor;

		ComposeElement range = frameObject.getRangeForFC();

		// An editor of type 14 that already has a range is treated as initialized, and nothing is
		// changed.
		if(frameObject.getEditorType() == 14 && range != null)
			return;

		ComposeElement defaultRange = frameObject.getPgDefaultRange();
		boolean update = true;
		// 预览相关初始化
		if (defaultRange != null) {

			boolean needLayout = false;
			FlowRootView v = frameObject.getViewForPG();
			frameObject.setEditingRange(defaultRange, v);
			// The default range is consumed here, so this preview branch runs at most once per
			// frame object.
			frameObject.setPgDefaultRange(null);

			frameObject.setEditorType(14);

			Document2 document = frameObject.getEWord().getDocument();

			if (v != null) {
				v.setDocument(document);
				v.setElement(defaultRange);
				v.refresh();
			}

			AttributeStyleManager styleManager = (AttributeStyleManager) document.getAttributeStyleManager();
			if (range != null && range.getAttributes(document) != null) {
				defaultRange.setAttrsID(range.getAttrsID(), document);

				Paragraph newPara = AuxSheetUtil.getAuxParagraph(document.getAuxSheet(), defaultRange.getStartParaRow(document), 0);
				Paragraph oldPara = AuxSheetUtil.getAuxParagraph(document.getSysSheet(),
								range.getStartParaRow(document), 0);
				// A visible old paragraph above level 0 passes its attributes to the new first
				// paragraph. Otherwise the first-level style is applied: TITLE1 for shape type 16
				// and SLIDE1 for the rest.
				if (oldPara != null && newPara != null &&
						!styleManager.isParaPGHidden(oldPara) && styleManager.getParaLevel(oldPara) > 0) {
					newPara.setAttrsID(oldPara.getAttrsID(), document);
					needLayout = true;
				}
				else if (newPara != null) {
					SimpleAttributeSet attr = new SimpleAttributeSet();
					PStyle pStyle = ((PresentationModel) ColorHelper.getModel(document)).getPStyleInstance();
					String name = null;
					if(r.getPlaceholderType() != 16)
						name = "SLIDE";
					else
						name = "TITLE";

					styleManager.setBasedStyle(attr, pStyle.getStyleIndex(name+1, layout));
					document.setParagraphAttributes(newPara.getStartOffset(document), 1, attr);
					needLayout = true;
				}
			}
			int index = ChartAttributes.getLayout(r.getAttributes(), r.getTextAttrKind(), r.getTextAttrIndex()); // choice: the text direction (-362) of the text box, read as ShapeObject.adjustLayout does
			if (index != styleManager.getTextDirection(defaultRange)) {
				SimpleAttributeSet attr = new SimpleAttributeSet();
				styleManager.setTextDirection(attr, index);
				((WPDocument)document).setRangeAttributes(defaultRange.getStartOffset(document), 1, attr);
			} else {
				// When the text direction is unchanged, a refresh is needed only if paragraph
				// attributes were replaced above.
				update = needLayout;
			}

			// The single bar is a non-short-circuit or, so setPaperSize always runs, even when
			// update is already true. With || the paper size would not be set whenever the text
			// direction changed.
			if(PUtilities.setPaperSize(document, r) | update){
				if(v!=null) v.refresh();
			}

			LayoutUpdater.layoutEditObject(r, ColorHelper.getSheetFromDocument(document).getViewHolder().getView(), 2);
			deReferenceView(v, 10, document.getSysSheet());

			return;
		}

		Document2 document = ContentTypeUtil.getManager().getTextEditor(host, 14).getDocument();
		AttributeSet2 pNew = null;
		AttributeSet2 pOld = null;
		if(range != null){
			// Column 1 of the old range's first row supplies character attributes and column 0
			// supplies paragraph attributes.
			Paragraph para = AuxSheetUtil.getAuxParagraph(document.getSysSheet(), range.getStartParaRow(document), 1);
			if (para != null)
				pNew = para.getAttributes();

			// 使用第一行默认属性拼写SIMPLEATTRIBUTESET
			para = AuxSheetUtil.getAuxParagraph(document.getSysSheet(), range.getStartParaRow(document), 0);
			if (para != null)
				pOld = para.getAttributes();
		}

		SimpleAttributeSet attr = new SimpleAttributeSet();
		if(pOld != null){
			// attr receives a copy of the old array rather than the old paragraph's own array.
			attr.setAttributes((short[]) pOld.getAttributes(document).clone());
		}

		PStyle pStyle = ((PresentationModel) ColorHelper.getModel(document)).getPStyleInstance();
		String name = null;
		// The base style is applied on top of the attributes copied from the old first row.
		if(r.getPlaceholderType() != 16)
			name = "SLIDE";
		else
			name = "TITLE";
		((AttributeStyleManager) document.getAttributeStyleManager()).setBasedStyle(attr, pStyle.getStyleIndex(name+1, layout));

		ComposeElement e = (ComposeElement) WpTextUtils.createElement(14, document);//初始化PG编辑器内容

		((WPDocument)document).setParagraphAttributes(e.getStartOffset(document), 1, attr);

		if(pNew != null){
			attr = new SimpleAttributeSet(pNew.getAttributes(document));

			// These two keys are dropped from the copied character attributes before they are
			// applied to the new text.
			attr.removeAttr(-277);
			attr.removeAttr(-278);

			((WPDocument)document).setLeafAttributes(e.getStartOffset(document), 1, attr);
		}

		// 此处还原新范围的绑定属性
		if(range != null)
			e.setAttrsID(range.getAttrsID(), document);

		frameObject.setEditorType(14);

		// Without an FC range there is no view to refresh, so only the editing range is set.
		if(frameObject.getRangeForFC() == null){
			frameObject.setEditingRange(e, null);
		}else{
			FlowRootView v = frameObject.getViewForPG();
			frameObject.setEditingRange(e, v);
			document = frameObject.getEWord().getDocument();
			if (v != null) {
				v.setElement(e);
				v.setDocument(document);
				v.refresh();
			}

			// setPaperSize runs before the direction check, so it always happens. Its result
			// decides the refresh only when the direction is unchanged.
			boolean layoutView = PUtilities.setPaperSize(document, r);

			int index = ChartAttributes.getLayout(r.getAttributes(), r.getTextAttrKind(), r.getTextAttrIndex()); // choice: the text direction (-362) of the text box, read as ShapeObject.adjustLayout does
			if (index != ((AttributeStyleManager)document.getAttributeStyleManager()).getTextDirection(e)) {
				SimpleAttributeSet aNew = new SimpleAttributeSet();
				((AttributeStyleManager)document.getAttributeStyleManager()).setTextDirection(aNew, index);
				((WPDocument)document).setRangeAttributes(e.getStartOffset(document), 1, aNew);
			} else {
				update = layoutView;
			}
			if (update && v != null) {
				v.refresh();
			}
			LayoutUpdater.layoutEditObject(r, ColorHelper.getSheetFromDocument(document).getViewHolder().getView(), 2);
			deReferenceView(v, 10, document.getSysSheet());
		}

	}

	   /**
	    * Builds one empty slide at index, gives it a master and layout, selects it and records one
	    * undo step.
	    */
	   public static void insertOneSlide(PresentationModel model,int index,boolean single){
	       emo.i.view.event.SelectionEvent e;
	       // Read before the insert so the undo step keeps the column that was current before the
	       // slide existed.
	       int opIndex = model.getCurrentIndex();
		   Slide center;
		   center=new Slide();

		   model.insertSlide(index,center);
		   // After the insert, index - 1 is still the slide in front of the new one; it is null
		   // when inserting at 0.
		   Slide prev = model.getSlideByIndex(index - 1); 
		   int type;
		   // Type 0 is used for the first position or when getPage() is 1, and type 2 everywhere
		   // else.
		   if(model.getSlideCount()==1 || index == 0) type = 0;
		   else type = 2;

		   MasterPage master = null;
		   if(prev!=null) {
			   master = prev.isAutoFitWidth();
			   // A linked master from the previous slide is used directly only for type 0; other
			   // types take its parent master.
			   if(master.isLinkedType()){
				   if(type!=0){
					   master = master.getMaster();
				   }
			   }
		   }
		   else {
			   master = model.getMasterAt(0);
			   // Without a previous slide, type 0 prefers the parent of the first master when it
			   // has one.
			   if(type==0){
				   if(master.getMaster()!=null){
					   master = master.getMaster();
				   }
			   }
		   }

		   center.setLayout(master);
		   center.indexOfLayout(index , type, single);

		   model.setIndex(index);
		   e = new emo.i.view.event.SelectionEvent(model, 103);
		   model.postEvent(e);

	       if(model.getDocument2().getUndoFlag()){
		       SelectionUndo2 undoEdit = new SelectionUndo2 (model,
		    		   new Slide[]{center}, opIndex);
		       model.getDocument2().fireUndoableEditUpdate(undoEdit);
	       }

	   }


		 public static void insertPGTextBox( EditableObject object, ViewController controller, boolean vertical  ){
			 
			 TextObject aObject =(TextObject) object.getContent(); // choice: the text box text is the content (first-commit twins cast getContent() to TextObject; getShape is the outline)
			 AttributeTable exAttrTable = object.getAttributes();
			 int index = object.getTypeCodeF(); // choice: the text box column that pairs with getCheckedState, as ShapeObject's own ChartAttributes calls; getTypeCode is the pool-26 slot
			 
			 int value = object.getCheckedState();
			 // Each setter returns the updated packed value, so the result is threaded through all
			 // three and stored once.
			 value = ChartAttributes.setVisible( exAttrTable, index, value, true );
			 value = ChartAttributes.setEnabled( exAttrTable, index, value, true );
			 value = ChartAttributes.setMode( exAttrTable, index, value, vertical );
			 object.setCheckedState(value);
			 setPGShapeStyle(aObject);
		 }
		/**
		 * 在pg中插入多张幻灯片
		 * @param model
		 * @param index
		 * @param count
		 */
		public static void insertSlides(PresentationModel model,int index, int count, boolean single){
			// Unlike insertOneSlide, every new slide takes the previous slide's master as is, and
			// index 0 alone does not choose type 0.
			Slide prev = model.getSlideByIndex(index - 1); 

			MasterPage master = null;
			if(prev!=null){
				master = prev.isAutoFitWidth();
			} else
				master = model.getMasterAt(0);
			Slide[] slides = new Slide[count];
			for(int i = 0; i < count; i++){
				slides[i] = (new Slide());
			}

			int opIndex = model.getCurrentIndex();

			model.insertSlides(index, slides);
			for(Slide s : slides){
				s.setLayout(master);
				// Every slide in the batch is given the same index; the type depends only on
				// getPage().
				s.indexOfLayout(index, model.getSlideCount()==1 ? 0 : 2 , single);
			}
			model.setIndex(index);
			emo.i.view.event.SelectionEvent ev = new emo.i.view.event.SelectionEvent(model, 103);
			ev.setShapeArray(slides);
			model.postEvent(ev);
			if(model.getDocument2().getUndoFlag()){
				SelectionUndo2 undoEdit = new SelectionUndo2(model, slides, opIndex);
				model.getDocument2().fireUndoableEditUpdate(undoEdit);
			}
		}
		/**
		 * True for a document with no paragraphs; false at the first collapsed paragraph.
		 */
		public static boolean isAllExpand( Document2 doc ){
			int paraCount = doc.getParagraphCount0( 0L );
			for(int i=0; i<paraCount; i++){
				Paragraph para = doc.getParagraph0( 0L, i );
				AttributeSet2 attrSet = para.getAttributes( );
				if( ((AttributeStyleManager)doc.getAttributeStyleManager( ) ).isParaCollapse( attrSet ) )
					return false;
			}

			return true;
		}

		public static boolean isEditingEword( Document2 sed ){
			int type = sed.getContentType( );
			if(type == 8){ //对于大纲来说，其根本不是用文字框编辑的，简单判断一下是不是聚焦于其上即可
				PresentationModel model = (PresentationModel) ColorHelper.getModel( sed );
				PresentationView view = model.clearElements( );
				return view.getOutlinePane( ).hasFocus( ) || view.getCurrentFocusView( ) == 1;
			}else if(type == 11){
				PresentationModel model = (PresentationModel) ColorHelper.getModel( sed );
				PresentationView view = model.clearElements( );
				return view.getNotePane( ).hasFocus( ) || view.getCurrentFocusView( ) == 3;
			}else{
				// Any other content type is editing only while its text editor has a text object
				// that reports it is editing.
				STWord word = ContentTypeUtil.getManager( ).getTextEditor( sed.getAuxSheet( ), type );
				if(word.getTextObject( ) != null)
					return word.getTextObject( ).isEditing( );
				else return false;
			}
		}

		private static void leaveSpecialAttributes( AttributeStyleManager asm, SimpleAttributeSet attr, AttributeSet2 attrSet){
			ShapeStyle style = asm.getClickActionInfo( attrSet );
			if(style != null){
				asm.setClickActionInfo( attr, style );
			}
			if((style = asm.getMoveActionInfo( attrSet )) != null){
				asm.setMoveActionInfo( attr, style );
			}
			int type = asm.getPGFieldType( attrSet );
			// Only field types 1 to 4 are copied; a target is copied when above 0 and a source
			// when 0 or above.
			if( type>= 1 && type <= 4 )
				asm.setPGFieldType( attr, type  );
			int value = asm.getTarget(attrSet);
			if( value > 0 ){
				asm.setTarget( attr, value );
			}
			value = asm.getSource(attrSet);
			if(value > -1){
				asm.setSource( attr, value );
			}
		}
	   
	   /**
		 * 移动某些幻灯片到给定的位置
		 * @param model
		 * @param srcIndex
		 * @param destIndex
		 */
		public static void moveSlide( PresentationModel model, int[] srcIndex, int destIndex ){

		   Document2 doc2;

		   STWord word = model.clearElements( ).getOutlinePane( );
		   if(word == null)
			   return;
		   word.stopViewEvent( );
		   // Sorting ascending lets the loop below delete from the highest section down, so bounds
		   // of lower sections stay valid after each delete.
		   int[] srcIndices = srcIndex.clone( );//因为要改动，所以不直接修改原数组
		   Arrays.sort( srcIndices );
		   word.initActiveCompoundEdit( );
		   doc2 = word.getDocument( );
		   TextUtils2.logoutSynchronize(model);
		   // Holds the start offset in [0] and the end offset in [1] of one section.
		   long buffer[] = new long[2];
		   // Stays set for the whole cut and paste and is cleared only at the very end.
		   LinkOptions.setLinkDirty( true );
		   ClipItem[] items = new ClipItem[srcIndices.length];
		   for(int i = srcIndices.length - 1; i>=0; i--){
			   TextUtils2.getSectionBounds( doc2, srcIndices[i], buffer );
					ClipItem tempItem = ClipBoard.createClipItem( );
			   PModelUtil2.mcopy( doc2, buffer[0], buffer[1], tempItem );
			   items[i] = tempItem;
			   long startOffset = buffer[0];
					long len = buffer[1] - startOffset;
			   ((WPDocument)doc2).deleteRange( startOffset, len );
		   }

		   // destIndex is resolved against the document after the sources were removed.
		   TextUtils2.getSectionBounds( doc2, destIndex, buffer );
		   long pasteOffset = buffer[0];
		   if(destIndex == TextUtils2.countTopLevelParagraphs( doc2 ))
			   pasteOffset = buffer[1];//目标位置等于当前的幻灯片数，则是放在最后面，那么选择长度取目标区段的结束点
		   // Pasting the last item first at one fixed offset pushes it right, so the block ends up
		   // in ascending source order.
		   for(int i =srcIndices.length - 1; i >= 0; i--){
			   PModelUtil2.mpaste( doc2, pasteOffset, items[i] );
					   }
		   int ver = destIndex - 1;
		   PModelUtil.adjustSlideDoc( ver, model );
		   if(doc2.getUndoFlag( ) ){
			   SlideAdjustEdit edit = new SlideAdjustEdit( model , ver, false);
			   doc2.fireUndoableEditUpdate( edit );
		   }
		   // The bound is inclusive, so this adjusts srcIndices.length + 1 slides, from the first
		   // moved slide to the one after the block; the slide in front was adjusted above.
		   for(int i = 0; i <= srcIndices.length; i++){
			   ver = destIndex + i;
			   PModelUtil.adjustSlideDoc( ver, model );
			   if(doc2.getUndoFlag( ) ){
				   SlideAdjustEdit edit = new SlideAdjustEdit( model , ver, false);
				   doc2.fireUndoableEditUpdate( edit );
			   }
		   }


		   //同步模型中的信息
		   TextUtils2.loginSynchronize(model);

		   //开始汇报事件
		   word.startViewEvent( );

		   //保存之
		   PUtilities.instantSaveTextObject( model.getModel( ) );
		   LinkOptions.setLinkDirty( false );
		}

		public static void pasteParaStyleForPG( Document2 doc,final Paragraph[] paras, ContentHolder ch, long flag ){
			SheetNode sn= (SheetNode)ch ;
			if(paras == null)
				return;
			DoorsDocument doc1 = sn.getDocument();
			if(doc1 == null )
				return ;
			AttributeTable attrTable2 = doc.getSysSheet().getAttributeTable(); // choice: the sys sheet document's attribute table, as getSysSheet().getOwner().getAttributeTable() at line 4016
			AttributeStyleManager asm = (AttributeStyleManager)doc.getAttributeStyleManager( );
			ArrayList<Integer> styleKeys = sn.getIdsO(); // choice: the copy's based-style ids (idsO, getContent 35), filled by DocumentEditHelper.applyStyleRange as mergeIds
			ArrayList<Integer> styleValues = sn.getIdsP(); // choice: the copied style ids in the node's document (idsP, getContent 36), filled beside idsO
			// Filled in the same order as styleValues; the loop over paras reads it with positions
			// found in styleKeys, so both lists must line up.
			ArrayList<Integer> tempArray = new ArrayList<>();

			ArrayList<Integer> listKeys = sn.getIdsQ(); // choice: the source list ids (-10) (getIdsQ, getContent 43)
			ArrayList<Integer> listValues = sn.getIdsR(); // choice: the copied list ids beside them (getIdsR, getContent 44)
			if(styleKeys == null || styleValues == null)
				return;
			for(int k = 0,len=styleValues.size(); k < len; k++){
				int styleID = ((Integer)styleValues.get(k)).intValue();
				int baseKey = AttributeTable.mergeAtWithDefault(doc1.getRecordCache(), attrTable2, 268435469, styleID, 536870912);
				int newStyleID = attrTable2.removeValue( 268435469, baseKey, -328 );
				if(listValues != null&&listValues.size()>0){
					short[] attrs = attrTable2.getShorts( 268435469, newStyleID );
					if(AttributeTextBuilder.containsAttrSafe( attrs, -54 ) ||
							AttributeTextBuilder.containsAttrSafe( attrs, -10 ) ){
						int spaceValue=-1, olid;
						// Uses 0 as the list index when the style has no -328 entry.
						int listIndex=AttributeTextBuilder.containsAttrSafe( attrs, -328 )?PackedTable.lookup(attrs, -328):0;
						olid = PackedTable.lookup( attrs, -10 );
						if(olid >= 0 ){
							int templid = listKeys.indexOf( olid  );
							if(templid >= 0){
								olid = ((Integer)listValues.get( templid )).intValue( );
								if(sn.getContentKind( ) == 0) // choice: the mode is the source document kind the node keeps (0 other, 1 WP, 2 simple editor)
									spaceValue = PListHandler.pasteStyleForWP( doc, olid, sn, flag,listIndex );
								else if(sn.getContentKind( ) == 2){
									spaceValue = ListHandler.pasteStyle( doc, olid, sn, flag, -1 );
								}
							}
						}
						// When the source list was mapped and pasted, -10 points at the new list
						// and -54 is cleared; otherwise both are dropped from the style.
						if(spaceValue >= 0){
							int temp = attrTable2.setInt( 268435469, newStyleID, -10, spaceValue );
							newStyleID = attrTable2.setInt(268435469, temp, -54, 0);}
						else{
							newStyleID = attrTable2.removeValue( 268435469, newStyleID, -10 );
							newStyleID = attrTable2.removeValue( 268435469, newStyleID, -54 );

						}

					}

				}

				tempArray.add(Integer.valueOf( newStyleID ));

			}

			// Default base of 27 is kept unless shadowing is on; case styles 2 to 9 then add 1 to
			// 8, so style 5 with base 27 gives 31.
			int shadowFormat = 27 ;
			if( ColorHelper.shadowEnabled ){
				PresentationModel model = (PresentationModel) ColorHelper.getModel( doc );
				shadowFormat = model.getPStyleInstance( ).getStyleIndex( "SLIDE"+String.valueOf( 0 ) ,model.getActiveSheet( ));
			}
			// Declared outside the loop so a type 4 paragraph uses the style text of the last type
			// 3 paragraph before it.
			short[] paraAttrsText = null;
			for(int i = 0; i < paras.length; i++){
				byte type = paras[i].getType( doc );
				int index;
				int paraID;
				short[]  attr2;
				short[] attrs;
				// Table paragraphs are handled by recursing into their cell paragraphs with the
				// same mappings.
				if(type == 0){
					Paragraph[] cellPars = TableHelper.getTableParagraphs(
							paras[i], doc);
					pasteParaStyleForPG( doc, cellPars, ch, flag );}
				else if(type == 3){
					int basedStyleID = asm.getBasedStyle( paras[i] );
					index = styleKeys.indexOf( basedStyleID );
					if(index < 0){
						continue;}
					else{
						paraID = ((Integer)tempArray.get( index )).intValue();
						if(paraID < 0){
							continue;}
						else {
							paraAttrsText = attrTable2.getShorts( 268435469, paraID );}}
					if(paraAttrsText == null){
						continue;}
					attr2 = TableHelper.filterAttrs( paraAttrsText, doc.getContentType() );
					attrs = AttributeTextBuilder.removeAttribute( attr2, -307 ); // choice: the result is then read for -54, so -307 is dropped, not kept
					if( paras[i].getAttributes( ).getAttributes( doc ) == null){
						continue;
					} else {
						if( sn.getContentKind( ) != 2 && ( AttributeTextBuilder.containsAttrSafe( attrs, -54 ) ||
								AttributeTextBuilder.containsAttrSafe( attrs, -10 ) ) ){
							short[] paraAttrsPara = paras[i].getAttributes( doc );
							// Skipped in paste mode 2; in other modes the style's -10 is copied in
							// only when the paragraph has -54 above 0.
							if(PackedTable.lookup( paraAttrsPara, -54 ) > 0){
								AttributeTextBuilder.setAttr( paraAttrsPara, -10, PackedTable.lookup( attrs, -10 ) );
								AttributeTextBuilder.setAttr( paraAttrsPara, -54, 0 );
							}
						}
						attrs = asm.addAttrToShortArray( attrs, paras[i].getAttributes( ) );
						paraID = doc.getSharedAttrLib().lookupIndex( attrs, 268435469 );
						if( sn.getContentKind( ) == 0 )
							paraID = doc.getSharedAttrLib().removeValue( 268435469, paraID, -307 );
						if( ColorHelper.shadowEnabled ){
							switch(asm.getStyleID( paraAttrsText )){
								case 2:
									paraID = doc.getSharedAttrLib().setInt( 268435469, paraID, -307, shadowFormat+1 );
									break;
								case 3:
									paraID = doc.getSharedAttrLib().setInt( 268435469, paraID, -307, shadowFormat+2 );
									break;
								case 4:
									paraID = doc.getSharedAttrLib().setInt( 268435469, paraID, -307, shadowFormat+3 );
									break;
								case 5:
									paraID = doc.getSharedAttrLib().setInt( 268435469, paraID, -307, shadowFormat+4 );
									break;
								case 6:
									paraID = doc.getSharedAttrLib().setInt( 268435469, paraID, -307, shadowFormat+5 );
									break;
								case 7:
									paraID = doc.getSharedAttrLib().setInt( 268435469, paraID, -307, shadowFormat+6 );
									break;
								case 8:
									paraID = doc.getSharedAttrLib().setInt( 268435469, paraID, -307, shadowFormat+7 );
									break;
								case 9:
									paraID = doc.getSharedAttrLib().setInt( 268435469, paraID, -307, shadowFormat+8 );
									break;
								default:
									paraID = doc.getSharedAttrLib().setInt( 268435469, paraID, -307, shadowFormat );
									break;
							}
						}
						paras[i].setAttrsID( paraID, doc );
						asm.resetAttrMemory( );
					}
				}
				else if(type == 4){
					attr2=paras[i].getAttributes( ).getAttributes( doc );
					// With no type 3 style seen yet, the paragraph only loses its -307 entry,
					// falling back to fresh element attributes if removal yields no valid id.
					if(paraAttrsText==null){
						if(attr2!=null && AttributeTextBuilder.containsAttrSafe( attr2, -307 )){
							int tempAttrID=doc.getSharedAttrLib().removeValue( 268435470, paras[i].getAttrsID(), -307 );
							if (tempAttrID<0){
								tempAttrID=asm.createElementAttrs( -1, 268435470 );}
							paras[i].setAttrsID( tempAttrID, doc );
							asm.resetAttrMemory( );
						}
						continue;
					}
					if(attr2==null){
						continue;}
					// Read before any rewrite because later steps replace the paragraph's
					// attribute id.
					boolean has303 = AttributeTextBuilder.containsAttrSafe( attr2, -303 );
					boolean has7 = AttributeTextBuilder.containsAttrSafe( attr2, -7 );
					if(sn.getContentKind( ) == 0){
						int basedStyleID = asm.getBasedStyle( paras[i] );
						if(basedStyleID >= 0){
							index = styleKeys.indexOf( basedStyleID );
							if(index >= 0){
								int styleAttrID = ((Integer)tempArray.get( index )).intValue();
								if(styleAttrID >= 0){
									short[] styleAttrs = attrTable2.getShorts( 268435469, styleAttrID );
									int styleID = asm.getStyleID( styleAttrs );
									// Because && binds tighter than ||, styles other than 85 and
									// 86 always pass; 85 and 86 pass only when the paragraph lacks
									// 32728.
									if(styleID != 85 && styleID != 86 || !AttributeTextBuilder.containsAttrSafe( paras[i].getAttributes( doc ), 32728 )){
										attrs=asm.addAttrToShortArray( TableHelper.filterAltAttrsByType(styleAttrs,
												doc.getContentType()), paras[i].getAttributes( ) );
										paraID=doc.getSharedAttrLib().lookupIndex( attrs, 268435470 );
										paras[i].setAttrsID( paraID, doc );
										asm.resetAttrMemory( );
									}
								}
							}
						}
					}
					attrs=asm.addAttrToShortArray( AttributeTextBuilder.removeAttribute( TableHelper.filterAltAttrsByType(paraAttrsText,
							doc.getContentType()), -307 ), paras[i].getAttributes( ) ); // choice: drops -307 as at line 3608; removeValue(-307) follows
					paraID=doc.getSharedAttrLib().lookupIndex( attrs, 268435470 );
					paraID=doc.getSharedAttrLib().removeValue( 268435470, paraID, -307 );
					paraID=doc.getSharedAttrLib().removeValue( 268435470, paraID, 16040 );
					// keys -303 and -7 exclude each other: the one the paragraph sets wins, -303 first
					if(has303){
						paraID=doc.getSharedAttrLib().removeValue( 268435470, paraID, -7 );
					} else if(has7){
						paraID=doc.getSharedAttrLib().removeValue( 268435470, paraID, -303 );
					}
					// A negative id from the lookups is replaced by a newly created element
					// attribute set.
					if (paraID<0){
						paraID=asm.createElementAttrs( -1, 268435470 );}
					paras[i].setAttrsID( paraID, doc );
					asm.resetAttrMemory( );
				}
			}
		}

    /**
     * type : 0 添加简单文本，1、2 添加段落
     * */
    public static Edit presentTextAdded(EditableObject obj, PresentationModel presentation, int index, int type, boolean bStopRecord) {
        STWord pane = presentation.clearElements().getOutlinePane();

        UndoManager undoMgr = pane.getUndoManager();
        // With bStopRecord set, the caller owns the edit collection, and null is returned instead
        // of a collected edit.
        if (!bStopRecord) {
            undoMgr.startCollectEdit(2);
        }
        pane.stopViewEvent();
        TextUtils2.beginUpdate(presentation);

        long pos;
        TextObject to = (TextObject) obj.getContentObject();
        long[] range = new long[2];
        Document2 doc = presentation.getDocument();
        TextUtils2.getSectionBounds(doc, index, range);
        doc.getUndoFlag();

        Paragraph leaf;
        ComposeElement sect, tSection;
        Paragraph para;
        ComposeElement elem;
        ClipItem clip;
        Document2 tdoc;
        long tLen, tPos;
        int startRow, endRow, nCnt;
        boolean bEnd = false;

        if (type == 0) {// 添加简单文本
            if (to.getEditorType() == 14) {
                tSection = to.getRange();
                clip = ClipBoard.createClipItem();
                tdoc = ContentTypeUtil.getManager().getTextEditor(presentation.getModel(), to.getEditorType()).getDocument();
                // 复制文本到剪贴板
                tLen = tSection.getLength(tdoc);
                // 简单文本不能是空的
                if (tLen > 1) {
                    tdoc.copy(tSection.getStartOffset(tdoc), tLen, clip);
                    doc.paste(range[0], clip);
                    // 删除已复制的源文本
                    ((WPDocument) tdoc).remove(tSection.getStartOffset(tdoc), tLen - 1);
                    ((WPDocument) doc).remove(range[0] + tLen - 1, 1);
                } else {
                    // With an empty source, only its character and paragraph attribute IDs are
                    // carried over to the target position.
                    leaf = doc.getLeaf(range[0]);
                    tPos = tSection.getStartOffset(tdoc);
                    leaf.setAttrsID(tdoc.getLeaf(tPos).getAttrsID(), doc);
                    doc.getParagraph(range[0]).setAttrsID(tdoc.getParagraph(tPos).getAttrsID(), doc);
                }

                // Once the text is in the presentation document, the object edits it there (type
                // 10) through the section at the target position.
                to.setEditorType(10);
                to.setEditingRange((ComposeElement)doc.getSection(range[0]), null);
            }
        } else {// 添加段落
            if (type == 1) {
                pos = doc.getParagraph(range[0]).getEndOffset(doc);
                startRow = 0;
                nCnt = 1;
            } else {// type == 2
                if (doc.getUndoFlag())
                    doc.fireUndoableEditUpdate(new PageRangeUndo(obj, true));
                pos = range[1];
                tSection = (ComposeElement) doc.getSection(pos);
                // Marks a target section that runs to the end of the document; the row split below
                // depends on it.
                bEnd = pos == doc.getLength(0);
                para = doc.getParagraph(pos - 1);
                // One extra element index is skipped when the paragraph before the insertion point
                // has a level above 0.
                nCnt = ((AttributeStyleManager) doc.getAttributeStyleManager()).getParaLevel(para) > 0 ? 2 : 1;
                // The section's end row is taken before the paste, so the number of pasted rows
                // can be worked out afterwards.
                startRow = tSection.getEndParaRow(doc);
            }

            if (to.getEditorType() == 14) {
                tSection = to.getRange();
                tdoc = ContentTypeUtil.getManager().getTextEditor(presentation.getModel(), to.getEditorType()).getDocument();

                // 复制文本到剪贴板
                elem = tSection;
                tLen = elem.getLength(tdoc);
                // A length of 1 means the source holds only its end mark. Nothing is pasted; the
                // update and edit collection begun above are closed and null is returned.
                if (tLen == 1) {// 没有内容时不添加
                    TextUtils2.endUpdate(presentation);
                    if (!bStopRecord) {
                        undoMgr.endCollectEdit(2);
                    }
                    return null;
                }
                clip = ClipBoard.createClipItem();
                tdoc.copy(elem.getStartOffset(tdoc), tLen, clip);
                // The flag is switched off only around this paste, so that the paste skips its
                // usual adjustment while the section rows are reworked below; it is switched back
                // on straight after.
                needPasteAdjust = false;
                doc.paste(pos, clip);
                needPasteAdjust = true;
                ((WPDocument) tdoc).remove(elem.getStartOffset(tdoc), tLen - 1);

                if (type == 2) {
                    ComposeElement section = (ComposeElement) doc.getSection(pos);
                    endRow = section.getEndParaRow(doc);
                    Paragraph tElem;
                    // When the target section ends at the end of the document, the old section is
                    // cut back to its pre-paste end row, and the pasted rows startRow..endRow
                    // become the new element.
                    if (bEnd) {
                        section.setEndParaRow(startRow);
                        tElem = WpTextUtils.createElementFromSource(doc, to.getRange().getAttributes(), startRow, endRow);
                    } else {
                        int firstRow = section.getStartParaRow(doc);
                        // endRow - startRow is the number of rows the paste added. For example,
                        // with startRow 12, endRow 15 and firstRow 8, the section now starts at
                        // row 11 and the new element covers rows 8 to 11.
                        int newStartRow = endRow - startRow + firstRow;
                        section.setStartParaRow(newStartRow);
                        tElem = WpTextUtils.createElementFromSource(doc, to.getRange().getAttributes(), firstRow, newStartRow);
                    }
                    sect = (ComposeElement) tElem;
                    int elemIndex = getElemIndex(presentation, index) + nCnt;
                    AuxSheetUtil.fillRange(doc, doc.getSysSheet(), presentation.getSelectionStart(), elemIndex, 0, new Object[]{sect});
                    if (doc.getUndoFlag()){
                        doc.fireUndoableEditUpdate(new ParaRowUndo(presentation, sect, elemIndex));
                    }
                } else
                    updateComposeElement(doc);

                to.setEditorType(10);
                to.setEditingRange((ComposeElement)doc.getSection(pos), null);
                to.setPgDefaultRange(elem);
            }

            // On the last page only that slide is adjusted. Otherwise the slide after index is
            // adjusted, and both slides are recorded for undo.
            if (index == presentation.getSlideCount() - 1) {
                PModelUtil.adjustSlideDoc(index, presentation);

                if (doc.getUndoFlag())
                    doc.fireUndoableEditUpdate(new SlideAdjustEdit(presentation, index, false));
            } else {
                index++;
                PModelUtil.adjustSlideDoc(index, presentation);
                if (doc.getUndoFlag())
                    doc.fireUndoableEditUpdate(new SlideAdjustEdit(presentation, new int[]{index - 1, index}, false));
            }
        }

        PUtilities.setPaperSize(doc, obj);
        pane.startViewEvent();
        TextUtils2.endUpdate(presentation);


        if (bStopRecord)
            return null;
        return undoMgr.endCollectEdit(2);
    }

    /**
     * 处理常见母版文字中的数字 日期 文字等占位符
     *
     * @param doc  文字
     * @param group  占位符
     * @param position  插入文字的位置
     * @param type  域类型, 3 为页码
     * @return  文字的新位置
     *
     * */
    public static long processFCMasterField(Document2 doc, ShapeGroup2 group, long position,
                                            int type) {
        String replaceString;
        Paragraph para = doc.getLeaf(position);
        SlidePlaceholder holder;
        // In this mode the field shows fixed placeholder text rather than real values.
        if (group.getRow()) {
            switch (type){
                case 1:
                    replaceString = PlaceholderStrings.footer1;
                    break;
                case 3:
                    replaceString = "<#>";
                    break;
                case 4:
                    replaceString = PlaceholderStrings.header1;
                    break;
                default:
                    replaceString = PlaceholderStrings.date1;
                    break;
            }
        } else {
            switch (type){
                case 1:
                    if (group.getZoom() != 5) {
                        replaceString = group.getSelectionEnd();
                    } else {
                        holder = (SlidePlaceholder) group;
                        // For a slide placeholder, a field hidden by its layout is filled with a
                        // single space.
                        replaceString = (holder.getLayout() != null && holder.getLayout().getSelectionStart()) ? holder.getLayout().getFooterText() : " ";
                    }
                    break;
                case 3:
                    replaceString = String.valueOf(group.getModel2().getFirstIndex() + group.getOpenIndex());
                    break;
                case 4:
                    if (group.getZoom() != 5) {
                        replaceString = group.getWidth2();
                    } else {
                        holder = (SlidePlaceholder) group;
                        replaceString = (holder.getLayout() != null && holder.getLayout().getSubItems()) ? holder.getLayout().getHeaderText() : " ";
                    }
                    break;
                default:
                    if (group.getZoom() != 5) {
                        replaceString = group.getTool();
                    } else {
                        holder = (SlidePlaceholder) group;
                        replaceString = (holder.getLayout() != null && holder.getLayout().isDateShown()) ? holder.getLayout().getDateText() : " ";
                    }
                    break;
            }
        }
        // An empty value becomes one space, so the field always inserts at least one character.
        if (replaceString != null && replaceString.length() == 0) {
            replaceString = " ";
        }
        doc.insertString(position, replaceString, para.getAttributes());
        // Returns the offset just after the inserted text, where the caller continues.
        return  position + replaceString.length();
    }

    // 移除对象中相关体元素
    public static Edit removeOutlineBody(PresentationModel presentation, EditableObject obj) {
        if (presentation == null || obj == null || !(obj.getContentObject() instanceof TextObject))
            return null;

        TextObject to = (TextObject) obj.getContentObject();
        // Text already moved into the object's own editor (type 14) is left alone.
        if (to.getEditorType() == 14)
            return null;
        STWord pane = presentation.clearElements().getOutlinePane();
        pane.stopViewEvent();
        UndoManager undoMgr = pane.getUndoManager();
        undoMgr.startCollectEdit(2);
        ComposeElement element = to.getRange();
        initRange(presentation.getModel(), obj, ((Slide) obj.getOwner()).isAutoFitWidth()); // choice: the shape's slide, as the first-commit twin initRange(..., object, ((Slide) object.getSlide()).getStyleGroup()) at line 1668 reads it through getOwner
        Document2 doc = presentation.getDocument();
        long startPos = element.getStartOffset(doc);
        long endPos = element.getEndOffset(doc);
        ClipItem clip = ClipBoard.createClipItem();
        long length = endPos - startPos;
        doc.copy(startPos, length, clip);
        Document2 edoc = to.getEWord().getDocument();
        ComposeElement eElement = to.getRange();
        edoc.paste(eElement.getStartOffset(edoc), clip);
        edoc.remove(eElement.getEndOffset(doc) - 2, 1);
        LayoutUpdater.relayoutEditObject(obj, presentation.getSpanX().getView());
        ((WPDocument)doc).remove(startPos, length);
        boolean undoFlag = doc.getUndoFlag();
        if (undoFlag)
            doc.fireUndoableEditUpdate(new PageRangeUndo(obj, false));
        presentation.clearElements().getOutlinePane().startViewEvent();
        return undoMgr.endCollectEdit(2);
    }


    /**
     * 设置连续格式刷属性, 包括文本属性和段落属性。
     *
     * */
    public static void setDocFormatPainter(STWord textWord, AttributeSet2[][] formatPainterAttrs,
                                           long startPos, long endPos) {
        if (formatPainterAttrs == null)
            return;
        Document2 doc = textWord.getDocument();

        // 格式刷来源文档与当前文档的属性表不同时, 将属性索引转换到当前文档的属性表中
        Document2 tDoc = WPLayoutControl.getDocument();
        // Attribute indexes only mean something inside their own table. Painter attributes taken
        // from a document with another owner are remapped into this document's table before use.
        // Entry 0 holds character attributes and entry 1 paragraph attributes.
        if (tDoc != null && tDoc.getSysSheet() != null && tDoc.getSysSheet().getOwner() != doc.getSysSheet().getOwner()){
            AttributeTable oldPool = tDoc.getSysSheet().getOwner().getRecordCache();
            AttributeTable newPool = doc.getSysSheet().getOwner().getRecordCache();
            for (int i = 0; i < formatPainterAttrs.length; i++) {
                if (formatPainterAttrs[i] == null)
                    continue;
                AttributeSet2 attr0 = formatPainterAttrs[i][0];
                if (attr0 != null){
                    int oldIndex = oldPool.lookupIndex(attr0.getAttributes(null), 268435470);
                    int newIndex = AttributeTable.mergeAtRange(oldPool, newPool, 268435470, oldIndex,
                            tDoc.getSysSheet().getSheetIndex(), doc.getSysSheet().getSheetIndex());
                    short[] newAttr = newPool.getAttrs(268435470, newIndex);
                    formatPainterAttrs[i][0] = new SimpleAttributeSet(newAttr);
                }

                AttributeSet2 attr1 = formatPainterAttrs[i][1];
                if (attr1 != null){
                    int oldIndex = oldPool.lookupIndex(attr1.getAttributes(null), 268435470);
                    int newIndex = AttributeTable.mergeAtRange(oldPool, newPool, 268435470, oldIndex,
                            tDoc.getSysSheet().getSheetIndex(), doc.getSysSheet().getSheetIndex());
                    short[] newAttr = newPool.getAttrs(268435470, newIndex);
                    formatPainterAttrs[i][1] = new SimpleAttributeSet(newAttr);

                }
            }
        }

        AttributeStyleManager asm = (AttributeStyleManager) doc.getAttributeStyleManager();
        Paragraph para = doc.getParagraph(startPos);
        boolean paraSingle = false; // 是否只应用到一个段落
        // In content type 10, a start paragraph at level 0 limits painting to that single
        // paragraph.
        if (doc.getContentType() == 10 && asm.getParaLevel(para.getAttributes()) == 0){
            paraSingle = true;
        }

        int defaultLevel = 0;
        // defaultLevel is the first level that has painter attributes; it stays 0 if none do. The
        // array must hold at least nine levels.
        for (int i = 0;i < 9;i++) {
            if (formatPainterAttrs[i] != null) {
                defaultLevel = i;
                break;
            }
        }

        long tPos = doc.getAreaEndOffset(startPos);
        int startLevel = getLowestLevel(doc, startPos, endPos);

        SimpleAttributeSet tmpOriAttrs = new SimpleAttributeSet(new short[]{-9, 0, 0});
        // pos <= endPos lets a bare caret (startPos == endPos) still reach its paragraph. The step
        // always moves to the end of the current paragraph, whatever the inner loop left in pos.
        for (long pos = startPos; pos <= endPos && pos < tPos; pos = para.getEndOffset(doc)) {
            para = doc.getParagraph(pos);
            if (para == null)
                break;

            int level = asm.getParaLevel(para.getAttributes());

            // 计算新段落等级
            if (doc.getContentType() == 8) {
                if (level < defaultLevel)
                    level = defaultLevel;
            } else {
                // Levels are shifted relative to the lowest level in the range. For example, with
                // startLevel 1 and defaultLevel 2, a level 3 paragraph takes the level 4
                // attributes.
                level = level - startLevel + defaultLevel;
            }
            if (level <= 8){
                if (level < 0)
                    level = 0;
            } else {
                level = 8;
            }
            AttributeSet2[] tmpAttrs = formatPainterAttrs[level];
            if (tmpAttrs == null){
                // A missing level falls back to the nearest lower level that has attributes,
                // stopping at defaultLevel.
                while (level >= defaultLevel){
                    tmpAttrs = formatPainterAttrs[level];
                    if (tmpAttrs != null)
                        break;
                    level--;
                }
            }
            if (tmpAttrs != null) {
                // Paragraph attributes are applied only when the selection reaches the paragraph
                // end mark, covers the whole paragraph, or is a bare caret.
                if (endPos >= para.getEndOffset(doc)|| (startPos <= para.getStartOffset(doc) && endPos >= para.getEndOffset(doc) - 1)  // 段落末尾换行符
                        || startPos == endPos) { // 只有起始光标时
                    if (tmpAttrs[1] != null) {
                        SimpleAttributeSet tmpAttrs2 = new SimpleAttributeSet((short[]) tmpAttrs[1].getAttributes(doc).clone());
                        // The target paragraph keeps its own based style; only the painter
                        // attributes are taken over.
                        asm.setBasedStyle(tmpAttrs2, asm.getBasedStyle(para.getAttributes()));
                        doc.setParagraphAttributes(para.getStartOffset(doc), 1, tmpAttrs2);
                    }
                }
                pos = Math.max(startPos, para.getStartOffset(doc));
                while (pos < para.getEndOffset(doc) && pos < endPos) {
                    AttributeSet2 leafAttrs;
                    SimpleAttributeSet newAttrs;
                    leafAttrs = doc.getLeaf(pos).getAttributes();

                    long leafEnd = doc.getLeafEndOffset(pos);
                    long leafStart = doc.getLeafStartOffset(pos);
                    newAttrs = new SimpleAttributeSet(
                            (short[])tmpAttrs[0].getAttributes(doc).clone());
                    leaveSpecialAttributes(asm, newAttrs, leafAttrs);
                    long tempStart = Math.max(startPos, leafStart);
                    long tempLen = Math.min(endPos, leafEnd) - tempStart;
                    // 选择范围到达段落末尾时, 包含段落结束符
                    if ((leafEnd >= endPos) && (endPos == para.getEndOffset(doc) - 1))
                        tempLen += 1;
                    doc.setLeafAttributes(tempStart, tempLen, tmpOriAttrs);
                    doc.setLeafAttributes(tempStart, tempLen, newAttrs);

                    pos = leafEnd;
                }

            }
            if (paraSingle) {
                break;
            }
        }
    }

    /**
     * 替换页眉页脚
     *
     * @param document  替换页眉页脚的文字来源
     * @param element  被替换页眉页脚的文字
     * @param objText  用来替换的页眉页脚的内容, 按域类型排列
     * @return  是否替换成功
     * */
    public static boolean replaceHeaderFooter(Document2 document, ComposeElement element, String[] objText) {
        boolean bReplaced = false;
        ElementCursor cursor = document.getParagraphPath(element.getStartOffset(document)), oldCursor = cursor;
        while (cursor != null) {
            Paragraph para = cursor.getElement();
            long paraEnd = para.getEndOffset(document);

            long paraStart = para.getStartOffset(document);
            long length, leafEnd = paraEnd, leafStart;
            // Leaves are walked from the paragraph end backwards. Each edit then only shifts
            // offsets after leafEnd, and leaves still to be visited lie before it.
            while (leafEnd > paraStart) {
                Paragraph leaf = document.getLeaf(leafEnd - 1);
                int type = ((AttributeStyleManager) document.getAttributeStyleManager()).getPGFieldType(leaf.getAttributes());
                length = leaf.getLength(document);
                leafStart = document.getLeafStartOffset(leafEnd - 1);
                leafEnd = leafStart;
                // 页眉页脚域类型为1到4
                if (type < 1 || type > 4)
                    continue;

                // 保证不删除段落末尾的结束符
                if (leafEnd + length == paraEnd)
                    length--;
                if (length <= 0)
                    continue;

                // objText is indexed by field type minus one, so it needs at least four entries.
                String text = objText[type - 1];
                if (text != null && text.length() != 0) {
                    // The new text is inserted right after the field run, using that run's
                    // attributes, before the old run is removed. The replacement therefore keeps
                    // the field formatting. A null or empty entry just deletes the field text.
                    document.insertString(leafEnd + length, text, leaf.getAttributes());
                }
                document.remove(leafEnd, length);
                bReplaced = true;
            }

            if (para.getEndOffset(document) >= element.getEndOffset(document))
                break;
            cursor = cursor.next();
            if (cursor != null)
                oldCursor = cursor;
        }

        ElementCursor.recycle(oldCursor);
        return bReplaced;
    }

    public static void setAllExpand(Document2 document, boolean isExpand) {
        SimpleAttributeSet attrs = new SimpleAttributeSet();
        AttributeTable attrTab = AuxSheetUtil.getSysSheetDefaults(document);
        int poolId = document.getSysSheet().getSheetIndex();
        AttributeStyleManager asm = (AttributeStyleManager)document.getAttributeStyleManager();
        asm.setParaCollapse(attrs, isExpand);
        long pos1 = 0, pos2 = document.getAreaEndOffset(pos1);
        Paragraph para;
        int oldAttrs, newAttrs;
        while (pos1 < pos2) {
            para = document.getParagraph(pos1);
            if (para == null){
                break;
            }
            oldAttrs = para.getAttrsID();

            // The attribute table is told about the old ID before the paragraph switches, and
            // about the new ID after.
            attrTab.replaceInt(-1, -1, -1, 268435469, oldAttrs, poolId);
            newAttrs = asm.addAttrToElement(para, null, attrs);
            para.setAttrsID(newAttrs, document);
            attrTab.replaceInt(-1, -1, -1, 268435469, newAttrs, poolId);
            pos1 = para.getEndOffset(document);
            asm.resetAttrMemory();
        }

        WPDocument doc = (WPDocument)document;
        // A single change event covers the whole area, sent once after every paragraph is updated.
        doc.fireChangedUpdate(doc.createSpecialEvent(document, 0, pos2 - 0, 32,0));
    }

    /**
     *  设置正文段落的索引
     *
     * */
    public static Edit setBodyIndex(EditableObject object, int index) {
        if (object == null || object.getObjectType() != 7)
            return null;

        TextObject to = (TextObject) object.getContentObject();
        ComposeElement element = to.getRange();
        STWord sword;
        Document2 document;
        // In type 10 the text lives in the presentation text word; otherwise it lives in the
        // object's own editor.
        if (to.getEditorType() == 10) {
            sword = ColorHelper.getPresentation(object.getContainer()).getOutlinePaneWord(); // choice: the outline word, which edits the presentation document that holds type-10 placeholder text
        } else{
            sword = to.getEWord();
        }

        document = sword.getDocument();
        UndoManager undoMgr = sword.getUndoManager();
        undoMgr.startCollectEdit(2);
        SimpleAttributeSet sas = new SimpleAttributeSet();
        ((AttributeStyleManager) document.getAttributeStyleManager()).setParaBodyIndex(sas, index);

        WPDocument docWP = (WPDocument)document;
        // Only the first paragraph of the range gets the new body index.
        docWP.applyParagraphAttributesRange(element.getStartOffset(document), 1, sas);
        return undoMgr.endCollectEdit(2);
    }
    private static void removeSpecialAttributes(SimpleAttributeSet attrs) {
        attrs.removeAttr(-328);
        attrs.removeAttr(-272);
        attrs.removeAttr(-329);
        attrs.removeAttr(32726);
        attrs.removeAttr(32727);
        attrs.removeAttr(-277);
        attrs.removeAttr(127);
        attrs.removeAttr(111);
        attrs.removeAttr(110);
        attrs.removeAttr(-275);
        attrs.removeAttr(-274);
        attrs.removeAttr(-278);
        attrs.removeAttr(152);
        attrs.removeAttr(-282);
        attrs.removeAttr(16369);
        attrs.removeAttr(16370);
        attrs.removeAttr(-141);
        attrs.removeAttr(-487);
        attrs.removeAttr(-488);
        attrs.removeAttr(-489);
    }

    public static void secedeDoBody(Document2 document, long offset) {
        PresentationModel presentation = (PresentationModel) ColorHelper.getModel(document);
        ArrayList list = document.getTrackerState();
        // 只在跟踪状态中恰有一条记录时处理
        if (list == null || list.size() != 1)
            return;

        ComposeElement element = (ComposeElement) document.getSection(offset);
        int pos = getElemCol(presentation, element);
        document.fireUndoableEditUpdate(new ParaRowUndo(presentation, element, pos));
        document.fireUndoableEditUpdate(new SlideAdjustEdit(presentation, ((Integer)list.get(0)).intValue(), false));

        list.clear();
        // Queued last, so undoing or redoing this group also ends text editing on the view.
        document.fireUndoableEditUpdate(new StopEdit(presentation.getSpanX()));
    }


 /* 备注窗口打开后与播放窗口切换，该过程备注有新输入时更新*/
    public static void setNoteForDialog(Document2 doc, Slide currentSlide) {
        PresentationModel psi = currentSlide.getModel2();
        STWord sTWord = TextUtils2.getWordOf(psi);
        Document2 activeDoc = doc;
        long from = 0;
        long to = activeDoc.getLength(from);
        if (to == 1) {
            if (currentSlide.getTextStyle()) {
                return;
            }
        }
        ComposeElement elem = currentSlide.getComposeElement();
        Document2 noteDoc = sTWord.getDocument();
        boolean usedInPlay = psi.getPaneManager().getCurrentFocusView() == 9 ? true : false;
        CompoundEdit tre;
        if (usedInPlay) {
            noteDoc = ContentTypeUtil.getManager().getTextEditor(psi.getModel(), 14).getDocument();
            if (currentSlide.getPlaceholder() != null) {
                EditableObject obj = currentSlide.getPlaceholder()
                        .findPlaceholder(12);
                tre = new LayoutEdit(psi, obj);
            } else {
                tre = TextEditRecord.obtain(sTWord);
            }
        } else {
            tre = TextEditRecord.obtain(sTWord);
        }
        from = elem.getStartOffset(noteDoc);
        long to2 = elem.getEndOffset(noteDoc);
        if (to == 1) {
            if(psi.getPaneManager().getCurrentFocusView() != 3) {
                ((WPDocument) noteDoc).insertText(to2 - 1,
                        SlidePromptStrings.addNotesPrompt, sTWord.getInputAttributes());
            }
            sTWord.fireActiveCompoundEdit(tre);
            if (noteDoc.getUndoFlag()) {
                // 设置提示信息可编辑或不可编辑的Undo/Redo动作信息
                StateUndoEdit undo = new StateUndoEdit(currentSlide, false, to2 - 1);
                noteDoc.fireUndoableEditUpdate(undo);
            }
            currentSlide.setHidden2(true);
            // 删除备注部分所有内容
            ((WPDocument) noteDoc).deleteRange(from, to2 - from - 1);
        } else {
            String s = doc.getTextString(0, to - 1);
            String s2 = noteDoc.getTextString(from, to2 - 1 - from);
            if (s.equals(s2)) {
                return;
            }
            // 先删除备注部分所有内容
            if (currentSlide.getTextStyle()) {
                ((WPDocument) noteDoc).deleteRange(from, to2 - from - 1);
            }
            sTWord.fireActiveCompoundEdit(tre);
            if (currentSlide.getTextStyle() && noteDoc.getUndoFlag()) {
                // 设置提示信息可编辑或不可编辑的Undo/Redo动作信息
                StateUndoEdit undo = new StateUndoEdit(currentSlide, true, from);
                noteDoc.fireUndoableEditUpdate(undo);
            }
            AttributeSet2 atts = sTWord.getInputAttrManager().getAttributesAt(
                    from);
            // 写入新的备注文本
            ((WPDocument) noteDoc).insertText(from, s, atts);
            if (!currentSlide.getTextStyle()) {
                // 删除原备注内容
                ((WPDocument) noteDoc).deleteRange(from + s.length(), to2 - from - 1);
            }
            currentSlide.setHidden2(false);
        }
        if (usedInPlay) {
            // 放映状态下刷新备注视图
            int index = psi.indexOfSlide(currentSlide);
            SlidePlaceholder ph = psi.getPlaceholderAt(index);
            if (ph != null) {
                EditableObject noteObj = ph.findPlaceholder(12);
                if (noteObj != null) {
                    TextObject dEObj = (TextObject) noteObj.getContentObject();
                    FlowRootView cell = dEObj.getView();
                    cell.refresh();
                }
            }
        } else {
            // PG制作环境下对于备注窗口内容修改
            if (psi.getActiveSlide2() == currentSlide) {
                PUtilities.updateNote(TextUtils2.getWordOf(psi), elem);
                if(psi.getPaneManager().getCurrentFocusView() == 3) {
                    psi.getPaneManager().getNotePane().fireStatusEvent();
                }
            }
        }
        sTWord.fireUndoableEditUpdate("演讲者备注");
    }

    /* 设置textObject的shapestyle*/
    public static void setPGShapeStyle(TextObject activeObj) {
        Document2 doc = ContentTypeUtil.getManager()
                .getTextEditor(activeObj.getCellObjectSheet(), activeObj.getEditorType()).getDocument();
        SimpleAttributeSet attr = new SimpleAttributeSet();
        PresentationModel psi = (PresentationModel) ColorHelper.getModel(doc);
        int styleId = psi.getPStyleInstance().getStyleIndex("SHAPE" + String.valueOf(1), null);
        AttributeStyleManager asm = (AttributeStyleManager) (doc.getAttributeStyleManager());
        asm.setBasedStyle(attr, styleId);
        long start = activeObj.getRange().getStartOffset(doc);
        doc.setParagraphAttributes(start, 1, attr);
        FlowRootView view = activeObj.getView();
        view.setDocument(doc);
        activeObj.dolayout();
        view.setDocument(doc);
    }
    /**
     * 先清空，再设置格式
     * @param doc 文档
     * @param start 起始位置
     * @param len 长度
     * @param a 属性
     */
    public static void setParaAttributeReplace(Document2 doc, long start, long len, SimpleAttributeSet a) {
        SimpleAttributeSet remove = new SimpleAttributeSet(new short[]{-313, 0, 0});
        WPDocument wpdoc = (WPDocument) doc;
        wpdoc.applyParagraphAttributesRange(start, len, remove);
        wpdoc.applyParagraphAttributesRange(start, len, a);
    }
    /**设置合成元素色系索引
     * @param elem 合成元素对象
     * @param CSIndex 色系索引 
     * @param doc 文档
     * */
    public static void setSFColorSchemeIndex(ComposeElement elem, int CSIndex, Document2 doc) {
        SimpleAttributeSet newAttr = new SimpleAttributeSet();
        AttributeStyleManager asm = (AttributeStyleManager) doc.getAttributeStyleManager();
        asm.setFontColorScheme(newAttr, CSIndex);
        int attrsID = asm.addAttrToElement(elem, null, newAttr);
        asm.resetAttrMemory();
        elem.setAttrsID(attrsID, doc);
    }

    /* 设置选中区段的展开收缩*/
    public static void setSelectExpand(Document2 doc, long start, long end, int look) {
        int startIdx = TextUtils2.getSectionIndexFor(doc, start);
        int endIdx = TextUtils2.getSectionIndexAt(doc, end, end >
                start);
        PresentationModel psi = (PresentationModel) ColorHelper.getModel(doc);
        for (int i = startIdx; i <= endIdx; i++) {
            setSlideExpand(psi, i, look);
        }
        long[] shadow = { 0, 0 };
        TextUtils2.getSectionBounds(doc, startIdx, shadow);
        WPDocument wpdoc = (WPDocument) doc;
        wpdoc.fireChangedUpdate(wpdoc.createSpecialEvent(doc, shadow[0], doc.getAreaEndOffset(start) - shadow[0], 32, 0));
    }

    /**
     * 设置区段展开模式属性
     *
     * @param psi 演示文稿模型
     * @param slideIdx 幻灯片索引
     * @param expandLook 展开收缩制式：0，收缩；1，完全展开；2，反向展开/收缩
     */
    public static void setSlideExpand(PresentationModel psi, int slideIdx, int expandLook) {
        long[] shadow = { 0, 0 };
        Document2 doc = psi.getDocument2();
        doc.getSysSheet().setBatching(true);
        TextUtils2.getSectionBounds(doc, slideIdx, shadow);
        Paragraph p = doc.getParagraph(shadow[0]);
        boolean bLooksTight = true;
        if (expandLook == 2) {
            AttributeStyleManager asm = (AttributeStyleManager) doc.getAttributeStyleManager();
            bLooksTight = asm.isParaCollapse(p.getAttributes()) ? false : true;
        } else {
            bLooksTight = expandLook == 1 ? false : true;
        }
        // 为区内各段落设置展开收缩属性
        SimpleAttributeSet newAttr = new SimpleAttributeSet();
        AttributeStyleManager asm = (AttributeStyleManager) doc.getAttributeStyleManager();
        asm.setParaCollapse(newAttr, bLooksTight);
        AttributeTable table = AuxSheetUtil.getSysSheetDefaults(doc);
        int sIdx = doc.getSysSheet().getSheetIndex();

        for (long idx = shadow[0]; idx < shadow[1]; idx = p.getEndOffset(doc)) {
            p = doc.getParagraph(idx);
            table.replaceInt(-1, -1, -1, 268435469, p.getAttrsID(), sIdx);
            int attrsID = asm.addAttrToElement(p, null, newAttr);
            p.setAttrsID(attrsID, doc);
            table.replaceInt(-1, -1, -1, 268435469, attrsID, sIdx);
            asm.resetAttrMemory();
        }
        psi.setModified(true);
        doc.getSysSheet().setBatching(false);
    }
   
    /**
     * 增加新幻灯片，更新大纲视图
     *
     * @param spm 演示文稿模型
     * @param slide 幻灯片
     * @param sliderPos 幻灯片位置
     */
    public static void slideAdded (PresentationModel spm, Slide slide, int sliderPos) {
        if (spm.getSlideCount() == 1) {
            return;
        }
        STWord sTWord = spm.getPaneManager().getOutlinePane();
        sTWord.initActiveCompoundEdit();
        Document2 doc = spm.getDocument2();
        long index = 0;
        // 查询插入位置
        if (sliderPos > 0) {
            long shadow[] = { 0, 0 };
            TextUtils2.getSectionBounds(doc,
                    sliderPos - 1, shadow);
            index = shadow[1];
        }
        TextUtils2.logoutSynchronize(spm);
        sTWord.stopViewEvent();
        // 插入标题并设置属性
        ((WPDocument) doc).insertText(index, "\r", sTWord.getInputAttributes());
        SimpleAttributeSet attr = new SimpleAttributeSet();
        int styleId = spm.getPStyleInstance().getStyleIndex(
                "SLIDE" + String.valueOf(0), slide.isAutoFitWidth());
        AttributeStyleManager asm = (AttributeStyleManager) doc.getAttributeStyleManager();
        asm.setBasedStyle(attr, styleId);
        setParaAttributeReplace(doc, index, 1, attr);
        ComposeElement elem = (ComposeElement) doc.getSection(index);
        ParaRowUndo actEdit;
        if (elem.getEndOffset(doc) - 1 == index) {
            int row = elem.getEndParaRow(doc);
            elem.setEndParaRow(row - 1);
            int col = getElemCol(spm, elem) + 1;
            ComposeElement p = (ComposeElement) emo.simpletext.model.ElementFactory.createElementFromSource(doc, null, row - 1, row);
            AuxSheetUtil.setSheetValues(doc, doc.getSysSheet(), spm.getSelectionStart(), col, 0, new Object[] { p });
            actEdit = new ParaRowUndo(spm, p, col);
        } else {
            int row = elem.getStartParaRow(doc);
            elem.setStartParaRow(row + 1);
            int col = getElemCol(spm, elem);
            ComposeElement p = (ComposeElement) emo.simpletext.model.ElementFactory.createElementFromSource(doc, null, row, row + 1);
            AuxSheetUtil.setSheetValues(doc, doc.getSysSheet(), spm.getSelectionStart(), col, 0, new Object[] { p });
            actEdit = new ParaRowUndo(spm, p, col);
        }
        doc.fireUndoableEditUpdate(actEdit);

        sTWord.startViewEvent();
        TextUtils2.loginSynchronize(spm);

        EditableObject shape0 = slide.getFirstShape();
        if (shape0 != null) {
            presentTextAdded (shape0, spm, sliderPos, 0, true);
        }
        EditableObject shape1 = slide.getSecondShape();
        if (shape1 != null) {
            presentTextAdded (shape1, spm, sliderPos, 1, true);
        }
        EditableObject shape2 = slide.getThirdShape();
        if (shape2 != shape1 && shape2 != null) {
            presentTextAdded (shape2, spm, sliderPos, 2, true);
        }
    }

    /**
     * 文本发生变化，更新合成元素.
     *
     * @param doc 文档
     */
    public static void updateComposeElement(Document2 doc) {
        PresentationModel psi = (PresentationModel) ColorHelper.getModel(doc);
        int itSheetPos = psi.getSelectionStart();
        int nums = doc.getSysSheet().getRowCount(itSheetPos);
        AttributeStyleManager asm = (AttributeStyleManager) (doc.getAttributeStyleManager());
        for (int i = 0; i < nums; i++) {
            ComposeElement elem = (ComposeElement) AuxSheetUtil.getSheetElement(doc.getSysSheet(), itSheetPos, i);
            if (elem == null) {
                return;
            }
            int start = elem.getStartParaRow(doc);
            int end = elem.getEndParaRow(doc);
            Paragraph headerP = (Paragraph) AuxSheetUtil.getSheetElement(doc.getSysSheet(), start, 0);

            int level = asm.getParaLevel(headerP.getAttributes());
            for (int idx = start + 1; idx < end; idx++) {
                Paragraph p = (Paragraph) AuxSheetUtil.getSheetElement(doc.getSysSheet(), idx, 0);
                int rowLevel = asm.getParaLevel(p.getAttributes());
                if (level == 0 && rowLevel != level || level > 0 && rowLevel == 0
                        || rowLevel == 0 && level == 0) {
                    // 拆分
                    elem.setEndParaRow(idx);
                    int end2 = idx + 1;
                    // 查找拆分出的合成元素的结束行
                    for (; end2 < Integer.MAX_VALUE; end2++) {
                        Paragraph pTemp = (Paragraph) AuxSheetUtil.getSheetElement(doc.getSysSheet(), end2, 0);
                        if (pTemp == null) {
                            break;
                        }
                        int rowLevelTemp = asm.getParaLevel(pTemp.getAttributes());
                        if ((rowLevel > 0 && rowLevelTemp == 0) || rowLevel == 0) {
                            break;
                        }
                    }
                    SimpleAttributeSet attrsElement = new SimpleAttributeSet(elem.getAttributes(), doc);
                    attrsElement.removeAttr(-362);
                    elem = (ComposeElement) emo.simpletext.model.ElementFactory.createElementFromSource(doc, attrsElement, idx, end2);
                    AuxSheetUtil.setSheetValues(doc, doc.getSysSheet(), itSheetPos, i + 1, 0, new Object[] { elem });
                    if (doc.getUndoFlag()) {
                        ParaRowUndo actEdit = new ParaRowUndo(psi, elem, end, i + 1, true, false);// 撤销提示
                        doc.fireUndoableEditUpdate(actEdit);
                    }
                    if (end2 < end) {
                        ComposeElement endElem = (ComposeElement) emo.simpletext.model.ElementFactory.createElementFromSource(doc, attrsElement, end2, end);
                        AuxSheetUtil.setSheetValues(doc, doc.getSysSheet(), itSheetPos, i + 2, 0, new Object[] { endElem });
                        if (doc.getUndoFlag()) {
                            ParaRowUndo actEdit2 = new ParaRowUndo(psi, endElem, end, i + 2, true, false);// 撤销提示
                            doc.fireUndoableEditUpdate(actEdit2);
                        }
                    }
                    updateComposeElement(doc);
                    return;
                }
            }
        }
    }

    /**
     * 将文字文档内容转换为演示文稿大纲
     *
     * @param fromDoc 接收转换结果的演示文稿文档
     * @param toDoc 被转换的文字文档
     */
    public static void wpToPg(Document2 fromDoc, Document2 toDoc) {
        PresentationModel spm = (PresentationModel) ColorHelper.getModel(fromDoc);
        spm.getPaneManager().setUseFakeText(false);// Linker of outlineObject
        TextUtils2.logoutSynchronize(spm);// not listen event
        spm.getPaneManager().getOutlinePane().stopViewEvent(); // not compute elements and result
        ColorHelper.shadowEnabled = true;
        boolean orgin = LinkOptions.isLinkVisible();
        LinkOptions.setLinkVisible(true);

        long end = 0;
        if (toDoc.getParagraphCount0(0) > 249) {
            end = toDoc.getParagraph0(0, 249).getEndOffset(toDoc);
        } else {
            end = toDoc.getLength(0);
        }
        long[] areaTR = getIndexOrTocArea(toDoc);
        long[] areaArea = getAreaExceptWTANDFTAndLR(toDoc, 0, end);
        if (areaArea == null) {
            ConvertArea(toDoc, fromDoc, 0, end, 0, areaTR);
        } else {
            for (int i = 0; i < areaArea.length; i += 2) {
                ConvertArea(toDoc, fromDoc, areaArea[i], areaArea[i + 1], fromDoc.getLength(0) - 1, areaTR);
            }
        }
        LinkOptions.setLinkVisible(orgin);

        // 处理结尾标志，合成元素和特殊域
        WPDocument wpd = (WPDocument) fromDoc;
        wpd.deleteRange(fromDoc.getLength(0) - 1, 1);
        FUtilities.changeSpecialFieldsForPG(fromDoc, 0, fromDoc.getLength(0));
        // 对 \u0007 标记的字符进行处理
        for (long i = fromDoc.getLength(0) - 1; i >= 0; i--) {
            char ch = fromDoc.getChar(i);
            if (ch == 7) {
                wpd.deleteRange(i, 1);
            }
        }
        SimpleAttributeSet attr = new SimpleAttributeSet();
        AttributeStyleManager asm = (AttributeStyleManager) (fromDoc.getAttributeStyleManager());
        int itSheetPos = spm.getSelectionStart();
        int index = spm.getOutlineWidth();
        int nums = fromDoc.getParagraphCount0(0);

        // 增加标题合成元素
        asm.setBasedStyle(attr, 18);
        Paragraph pFirst = AuxSheetUtil.getSheetElement(spm.getModel(), index, 0);
        int attrsID =  asm.addAttrToElement(pFirst, null, attr);
        pFirst.setAttrsID(attrsID, fromDoc);
        asm.resetAttrMemory();// 设置完属性即清除缓存，避免错误
        ComposeElement themeElem = (ComposeElement) AuxSheetUtil.getSheetElement(fromDoc.getSysSheet(), itSheetPos, 0);
        themeElem.setEndParaRow(themeElem.getStartParaRow(fromDoc) + 1);
        boolean look = true;// 制式检测
        int slideCount = 0;// 幻灯片个数
        int allParaRows = 1;// 标题占用1行
        for (int i = 1; i < nums; i++) {
            int row = index + i;
            Paragraph p = AuxSheetUtil.getSheetElement(spm.getModel(), row, 0);
            int level = asm.getParaLevel(p);
            if (level != 0) {
                boolean bCheck;
                if (look) {
                    asm.setBasedStyle(attr, 18 + level);
                    attrsID =  asm.addAttrToElement(p, null, attr);
                    p.setAttrsID(attrsID, fromDoc);
                    bCheck = false;
                } else {
                    bCheck = true;
                }
                for (;;) {
                    if (bCheck) {
                        if (level > 0) {
                            i++;
                            Paragraph next = AuxSheetUtil.getSheetElement(spm.getModel(), index + i, 0);
                            if (next != null) {
                                level = asm.getParaLevel(next);
                                if (look) {
                                    asm.setBasedStyle(attr, 18 + level);
                                    attrsID =  asm.addAttrToElement(next, null, attr);
                                    next.setAttrsID(attrsID, fromDoc);
                                    bCheck = false;
                                }
                                continue;// 继续处理下级段落
                            }
                        }
                        // 下级段落与其标题段落合成一个元素
                        Paragraph elem = emo.simpletext.model.ElementFactory.createElementFromSource(fromDoc, null, row, index + i);
                        i--;
                        emo.simpletext.model.CodeClassifier.setRangeValue(fromDoc, null, fromDoc.getSysSheet(), itSheetPos, allParaRows, elem);
                        allParaRows++;
                        break;
                    }
                    asm.resetAttrMemory();// 设置完属性即清除缓存，避免错误
                    bCheck = true;
                }
            } else {
                p =  emo.simpletext.model.ElementFactory.createElementFromSource(fromDoc, null, row, row + 1);
                emo.simpletext.model.CodeClassifier.setRangeValue(fromDoc, null, fromDoc.getSysSheet(), itSheetPos, allParaRows, p);
                slideCount++;
                allParaRows++;
                look = false;
            }
        }
        // 插入新幻灯片
        if (slideCount > 0) {
            insertSlides(spm, 1, slideCount, false);
        }
        // 处理幻灯片文档
        for (int i = 0; i < slideCount + 1; i++) {
            adjustSlideDoc(i, spm);
        }
        spm.getPaneManager().getOutlinePane().startViewEvent();
        PUtilities.changeSlideNo(spm, 0);
        TextUtils2.loginSynchronize(spm);
        ColorHelper.shadowEnabled = false;
        spm.updateView(spm.getModel().getSheet().getSheetIndex(), spm.getModel(), 100, 0, false, 2);
    }
}
