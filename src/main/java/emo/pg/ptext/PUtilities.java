/*
 * Static helpers for the presentation editor. They move the view between slides, masters and
 * notes, step through text objects to find the next editable one, and find the extent of hyperlink
 * and action runs. They also apply a recorded format painter, insert tables, refresh date, footer,
 * header and slide-number fields, and keep hidden comment markers in place. The two format painter
 * methods share the static fields: formatPainter(PresentationView,int) records the source formats
 * and arms ColorHelper.formatPainterState, and only after that does applyFormatPainter copy them
 * onto the selection. Many methods bracket document changes with stopViewEvent/startViewEvent or
 * sys-sheet batching, and several gather their undoable steps into a CompoundEdit that is ended
 * before it is fired to the model.
 */
package emo.pg.ptext;

import android.view.View;

import com.android.a.a.ag;
import com.android.a.a.ah;

import emo.style.TableDefaults;
import emo.style2.ShapeStyle;
import emo.commonkit.ChartAttributes;
import emo.commonkit.MeasureUtil;
import emo.commonkit.ShapeUtils;
import emo.commonkit.ShapeUtils2;
import emo.commonkit.link.FileLink;
import emo.layout.ColorHelper;
import emo.layout.LayoutUpdater;
import emo.layout.TextUtils2;
import emo.layout.WordHelper;
import app.doors.AttributeTable;
import app.doors.CellRangeUtils;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.doors.settings.AppSettings;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.ui.colors.ColorConstants;
import emo.autosave.DocumentSaver;
import app.shape.edit.LayoutHelper;
import emo.graphics.control.ObjectController;
import app.shape.edit.ObjectEditor;
import emo.drawing.shape.GroupShape2;
import emo.drawing.shape.ObjectContainer;
import emo.pg.model.SlideModel;
import emo.i.view.event.SelectionEvent;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.editor.control.ViewController;
import app.table.action.TextEditor;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.doc.model.UndoManager;
import emo.i.i.layout.LayoutView;
import emo.main.MainApp;
import emo.pg.model.PresentationModel;
import emo.pg.model.SlideHelper;
import emo.pg.model.group.BackgroundSettings;
import emo.pg.model.group.MasterPage;
import emo.pg.model.group.ShapeGroup2;
import emo.pg.model.group.Slide;
import emo.pg.model.group.SlidePlaceholder;
import emo.pg.undo.GroupUndo;
import emo.pg.undo.LayerUndo;
import emo.pg.undo.LayoutEdit;
import emo.pg.undo.ObjectSelectUndo;
import emo.pg.undo.StateUndoEdit;
import emo.pg.undo.WordCaretEdit;
import emo.presentation.view.AbstractSlideView;
import emo.presentation.view.PresentationView;
import emo.resource.label.CommandLabels;
import emo.resource.slide.SlidePromptStrings;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.FontSizeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.layout.CharStyle;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.system.link.ClipBoard;
import app.wp.control.TextObject;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.list.PListHandler;
import emo.wp.layout.FlowRootView;
import emo.wp.layout.PageController;
import emo.wp.layout.ParaView;
import emo.wp.layout.TextRun;
import emo.wp.layout.ViewUtil;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.SheetNode;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;

import java.util.ArrayList;
import java.util.Arrays;

public final class PUtilities {

	/**
	 * Colour scheme index of the current group, recorded by formatPainter(PresentationView,int)
	 * and applied to every selected slide or master by applyFormatPainter.
	 */
	private static int ColorSchemeIndex;

	/**
	 * Value read from the current group's getScrollY when the painter is armed; applyFormatPainter
	 * passes it to both LayerUndo and setShapeType on each target.
	 */
	private static int BackGroundInfo;

	/**
	 * Index of the master the painter source uses: the current master in master view, otherwise
	 * the active slide's master. Only the slide branch of applyFormatPainter reads it.
	 */
	private static int SrcMainMasterIndex;

	/**
	 * View mode recorded at the moment the format painter is armed.
	 */
	private static int SrcViewIndex;

	/**
	 * The two field type codes handed to every FieldHandler.update call in this class, so field
	 * refreshes touch only those field kinds.
	 */
	private static int[] PGFIELDTYPE = { 76, 80 };

	/**
	 * Private so the all-static helper cannot be instantiated.
	 */
	private PUtilities() {
	}

	/**
	 * Converts centimetres to the current measurement unit after narrowing to float; transformCM is the
	 * inverse.
	 */
	public static double CMTransform(double value) {
		return MeasureUtil.cmToCurrentUnit((float) value);
	}

	/**
	 * Lays out the outline editor's whole text, from offset 0 to the end of the area that contains
	 * offset 0. The editor's layout child must be a PageController, or the cast fails.
	 */
	public static void LayoutAllOutline(STWord ew) {
		Document2 doc = ew.getDocument();
		PageController pc = (PageController) ew.getUI().getLayout().getChildView();
		pc.layoutRange(0.0F, 0.0F, 0.0F, 0.0F, 0L, doc.getAreaEndOffset(0L)); // choice: PageController:584 makes the same full-range call
	}

	/**
	 * Keeps a hidden marker character (char 7) at the end of each comment range and inside each
	 * comment's own text. Comments come from row 65 of the editor's aux sheet, and their positions
	 * are turned into offsets through the text document of the sheet that owns doc. The marker is
	 * inserted only where it is missing, so repeated calls do not stack markers.
	 */
	public static void adjustCommentHide(STWord ew, Document2 doc, long begin, long end) {
		// The loop walks indexes 0 to count-1 of row 65 and skips null entries.
		int count = AuxSheetUtil.getCount(ew.getDocument().getAuxSheet(), 65);
		Document2 doc_dest = ColorHelper.getSheetFromDocument(doc).getTextDocument();
		for (int k = 0; k < count; k++) {
			EditableObject ce = (EditableObject) AuxSheetUtil.getItem(ew.getDocument().getAuxSheet(), 65, k);
			if (ce != null) {
				long start = (doc_dest.getPosition(ce.getStartPosition()));
				long finish = (doc_dest.getPosition(ce.getEndPosition()));
				// Only comments that start at or after begin and end at or after end are touched;
				// any other comment is left as it is.
				if (start >= begin && finish >= end) {
					// An empty comment gets a marker at its single offset. For example, a comment
					// at offset 40 gets the marker at 40, and its end position moves to 41 so the
					// comment now covers the marker.
					if (start == finish) {
						SimpleAttributeSet attrs = new SimpleAttributeSet();
						if (ew != null && ew.getInputAttributes() != null) {
							attrs.setAttributes(ew.getInputAttributes().getAttributes(doc)); // choice: the new set takes the input attributes (sameAs only compares)
						}
						((AttributeStyleManager) doc.getAttributeStyleManager()).setCommentHidden(attrs, true);
						((WPDocument) doc).insertText(finish, String.valueOf((char) 7), attrs);
						ce.setEndPosition(doc.createPosition(finish + 1, false));
					} else {
						// ret is the last character inside the comment. The insert is skipped when
						// that character is already a marker or lies before begin.
						long ret = finish - 1;
						if (ret >= begin && doc.getChar(ret) != (char) 7) {
							SimpleAttributeSet attrs = new SimpleAttributeSet();
							if (ew != null && ew.getInputAttributes() != null) {
								attrs.setAttributes(ew.getInputAttributes().getAttributes(doc));
							}
							((AttributeStyleManager) doc.getAttributeStyleManager()).setCommentHidden(attrs, true);
							((WPDocument) doc).insertText(finish, String.valueOf((char) 7), attrs);
							ce.setEndPosition(doc.createPosition(finish + 1, false));
						}
					}

					TextObject target = (TextObject) ce.getContent();
					if (target != null) {
						ComposeElement element = target.getRange();
						WPDocument doc_ = (WPDocument) ((STWord) target.getEditor()).getDocument();
						long start_ = element.getStartOffset(doc_);
						String textString = target.getTextString();
						if (textString != null) {
							// The marker in the comment's own text goes right after the first
							// text. Its offset is the element start plus the length of
							// getFirstText, and it is added only if that offset is still inside
							// the text string and holds no marker yet.
							int first = target.getFirstText().length();
							if (first < textString.length() && doc_.getChar(start_ + first) != (char) 7) {
								// Unlike the two inserts above, this attribute set starts empty
								// instead of copying the editor's input attributes; only the
								// comment-hidden flag is set on it.
								SimpleAttributeSet attrs = new SimpleAttributeSet();
								((AttributeStyleManager) doc.getAttributeStyleManager()).setCommentHidden(attrs, true);
								((WPDocument) doc).insertText(start_ + first, String.valueOf((char) 7), attrs);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Moves the outline caret to the start of the lowest-numbered selected slide. The offsets come
	 * from PModelUtil.getSlidesOffset for the range from the lowest to the highest selected index.
	 */
	public static void adjustDot(PresentationModel model) {
		STWord ew = model.clearElements().getOutlinePane();
		Document2 vm = model.getDocument2();

		int[] the_select = model.getSelectionIndexesArray();
		if (the_select != null) {
			// The selection array is cloned before sorting, so the model's own array keeps its
			// order.
			int[] temp = the_select.clone();
			Arrays.sort(temp);
			long[] offset = PModelUtil.getSlidesOffset(vm, temp[0], temp[temp.length - 1]);
			ew.getCaret().moveTo(offset[0], false);
		}
	}

	/**
	 * 应用格式刷。
	 */
	public static void applyFormatPainter(PresentationModel model) {
		// A painter state of 0 means no source formats are recorded, so there is nothing to apply.
		if (ColorHelper.formatPainterState == 0 || model == null) {
			return;
		}

		CompoundEdit ce = new CompoundEdit();
		SelectionEvent edit = null;
		int[] the_select;
		int length;
		// 母版视图
		if (model.getViewMode() == 5) {
			the_select = model.getSelectedMasterIndexes();
			length = the_select.length;
			for (int i = 0; i < length; i++) {
				ShapeGroup2 target = model.getMasterAt(the_select[i]);
				// Each undo object is created before its setter runs, so it captures the value the
				// target had before the change.
				ce.addEdit(new LayerUndo(target, BackGroundInfo));
				target.setShapeType(BackGroundInfo); // choice: the page fill row (key 19) that LayerUndo records (getScrollY) and restores (setShapeType)
				ce.addEdit(new ObjectSelectUndo(target));
				target.setColorSchemeIndex(ColorSchemeIndex);
				target.applyScheme();
				target.updateLinkRange(model.getModel().getOwner().getDocumentSaver(), model.getModel(), target.getSlideKind(),
						target.getOpenIndex(), false, 0);
			}
			edit = new SelectionEvent(model, 107);
			edit.setIndexes(the_select);
		} else {
			the_select = model.getSelectionIndexesArray();
			MasterPage master = model.getMasterAt(SrcMainMasterIndex);
			Slide target;
			for (int i = 0; i < the_select.length; i++) {
				target = model.getSlide(the_select[i]);
				ce.addEdit(new GroupUndo(model, target, master));
				target.setMaster(master, true);
				ce.addEdit(new LayerUndo(target, BackGroundInfo));
				target.setShapeType(BackGroundInfo); // choice: the page fill row (key 19) that LayerUndo records (getScrollY) and restores (setShapeType)
				ce.addEdit(new ObjectSelectUndo(target));
				target.setColorSchemeIndex(ColorSchemeIndex);
				target.applyScheme();
				target.updateLinkRange(model.getModel().getOwner().getDocumentSaver(), model.getModel(), target.getSlideKind(),
						target.getOpenIndex(), false, 0);
			}

			edit = new SelectionEvent(model, 107);
			edit.setIndexes(the_select);
		}

		// The selection event with code 107 is dispatched before the compound edit is ended and
		// fired as one undoable step.
		model.dispatchModelEvent(edit);
		ce.end();
		model.fireUndoableEditUpdate(ce, "应用对象格式");

		// Only state 1 is single-use and switches the painter off after one application; any other
		// non-zero state stays armed for more applications.
		if (ColorHelper.formatPainterState == 1) {
			ColorHelper.formatPainterState = 0;
		}
	}

	/**
	 * Walks three parents up from the layout view. When that ancestor is of type 18 and its
	 * attribute set holds key -301, the underline type from that set is copied into aStyle. In
	 * every other case aStyle is left unchanged.
	 */
	public static void changeFontAttrForAnim(LayoutView layoutView, Document2 document, CharStyle aStyle) {
		AttributeStyleManager sm = (AttributeStyleManager) document.getAttributeStyleManager();
		LayoutView parentView = layoutView.getParent().getParent().getParent();
		SimpleAttributeSet attrs = null;
		if (parentView.getType() == 18)
			attrs = (SimpleAttributeSet) ((FlowRootView) parentView).getAttributes3(); // choice: the flow root's attribute set is its AttributeSet2 field (getAttributes3); getAttributeSet is the LayoutContext (ViewUtil.resolveFontForView reads it so)
		if (attrs == null)
			return;

		if (attrs.contains(-301)) {
			aStyle.underline = (byte) sm.getUnderlineType(attrs);
		}
	}

	/**
	 * 切换幻灯片号。
	 * 
	 * @param pageNo
	 *            页号
	 */
	public static void changeSlideNo(SlideModel model, int pageNo) {
		// The event takes the old selection indexes before setIndex runs, so listeners get the
		// previous selection in the event while the model already holds the new page.
		SelectionEvent event = new SelectionEvent(model, 105);
		event.setIndexes(model.getSelectionIndexes());
		model.setIndex(pageNo);
		model.fireSelectionEvent(event);
	}

	/**
	 * 转换不同的textBox。
	 * 
	 * @param src
	 * @param dest
	 * @return CompundEdit
	 */
	public static Edit convertTextBox(EditableObject src, EditableObject dest) {
		// Copies the source text object's range into a fresh clipboard document and pastes it into
		// the destination range. Only the paste is collected, under collect id 2 of the
		// destination's undo manager, and returned wrapped in a CompoundEdit. Returns null, and
		// changes nothing, unless both contents are TextObjects.
		SolidObjectEditor srcEditor = src.getContent();
		SolidObjectEditor destEditor = dest.getContent();

		if (srcEditor instanceof TextObject && destEditor instanceof TextObject) {
			CompoundEdit compoundEdit = new CompoundEdit();
			DoorsDocument clip = ClipBoard.createClipItem().getDocument();

			TextObject srcTextObject = (TextObject) srcEditor;
			TextObject destTextObject = (TextObject) destEditor;

			ComposeElement srcPara = srcTextObject.getRange();
			ComposeElement destPara = destTextObject.getRange();

			STWord srcWord = srcTextObject.getEWord();

			STWord destWord = destTextObject.getEWord();
			Document2 srcDoc = srcWord.getDocument();
			Document2 destDoc = destWord.getDocument();

			SheetNode node = (SheetNode) srcDoc.copy(clip, srcPara);

			UndoManager undoManager = destWord.getUndoManager();
			undoManager.startCollectEdit(2);

			destDoc.paste(node, destPara);
			CompoundEdit collected = undoManager.endCollectEdit(2);
			collected.end();
			compoundEdit.addEdit(collected);

			return compoundEdit;
		}
		return null;
	}

	/**
	 * 删除批注号。
	 * 
	 * @param model
	 *            PresentationModel
	 */
	public static void deleteCommentNum(PresentationModel model) {
		// Calls the comment handler (handler 3) to delete the comment number of each non-null
		// comment in row 65 of the aux sheet.
		Document2 doc = model.getDocument2();
		DoorsRecord sm = doc.getAuxSheet();
		CommentHandler h = (CommentHandler) doc.getHandler(3);
		int count = AuxSheetUtil.getCount(sm, 65);
		for (int k = 0; k < count; k++) {
			EditableObject ce = (EditableObject) AuxSheetUtil.getItem(sm, 65, k);
			if (ce != null) {
				h.deletecommentNum(ce);
			}
		}
	}

	/**
	 * Disposes the view of every TextObject in row 48 of the record returned by getSheet();
	 * entries of other types are skipped.
	 */
	public static void disposeTextView(DoorsRecord sheet) {
		DoorsRecord sm = sheet.getSheet();
		int length = sm.rowLength(48);
		for (int i = 0; i < length; i++) {
			Object obj = sm.getRaw(48, i);
			if (obj instanceof TextObject) {
				((TextObject) obj).disposeView();
			}
		}
	}

	/**
	 * Clears the outline pane's drag source, which setDragObject stores and getDragObject reads.
	 */
	public static void dragEnd(PresentationModel model) {
		model.clearElements().getOutlinePane().setTextObject(null);
	}

	public static void drawDashedInRuler(ViewController viewerCtrl, int x, int y) {
		boolean isSlideView = viewerCtrl instanceof AbstractSlideView;
	}

	public static void drawTextBorder(EditableObject eo, com.android.a.a.q g, double xScale, double yScale,
			com.android.a.a.d.n point) {
		// Draws the object's outline twice, first solid with paint h_3 and the helper stroke and
		// then with paint a and the dashed stroke, and afterwards restores the caller's paint and
		// stroke. Nothing is drawn while an animation is running or when the object has no text
		// border.
		int type = eo.getPlaceholderType();
		if (!ColorHelper.inAnimation && SlideHelper.hasTextBorder(eo)) { // choice: the slide show state is the flag AnimaticController sets while the show paints
			int editorType = ((TextObject) eo.getContent()).getEditorType();
			// len is the length of the object's range, measured in the document of the text editor
			// that matches the object's editor type.
			long len = ((TextObject) eo.getContent()).getRange()
					.getLength(ContentTypeUtil.getManager().getTextEditor(eo.getOwnerRecord(), editorType).getDocument());
			// Placeholders of placeholder type 12 get no border once their slide is not pending. Other
			// shapes with more than one character get one only when they are text boxes or
			// placeholders.
			if (type == 12 && !((SlidePlaceholder) eo.getShapeModel())
					.getSlide().isPending()) {
				return;
			} else if (len != 1) {
				if (!SlideHelper.isTextBoxType(type) && !SlideHelper.isPlaceholderType(type)) {
					return;
				}
			}

			// The outline is scaled and moved into view coordinates. When the transform gives
			// null, the paint and stroke are still switched and restored but nothing is drawn.
			ag shp = ShapeUtils2.transformShape(eo.getOutlineShape(), xScale, yScale, point);
			com.android.a.a.aa op = g.getPaint();
			ah os = g.getStroke();
			g.setPaint(com.android.a.a.g.h_3);
			g.setStroke(ColorConstants.helper);
			if (shp != null) {
				g.draw(shp);
			}
			g.setPaint(com.android.a.a.g.a);
			g.setStroke(ColorHelper.dashedStroke);
			if (shp != null) {
				g.draw(shp);
			}
			g.setPaint(op);
			g.setStroke(os);
		}
	}

	/**
	 * Loads the active slide's notes element into the notes editor. If there is no slide, the
	 * element is the row 23 item for the slide index, or a new element of type 11 whose offset
	 * column is recorded on the model. A missing or broken element is rebuilt from the notes
	 * prompt, and an empty pending note gets the prompt back. Then the layout shows the element
	 * and the caret moves to its start.
	 */
	public static void firstNote(PresentationModel model, STWord ew) {
		if (model == null || ew == null)
			return;
		Document2 doc = ew.getDocument();
		ew.stopViewEvent();
		// Batching starts before any document change; the finally block clears it again even after
		// an early return or an exception.
		doc.getSysSheet().setBatching(true);
		try {
			Slide curslide = model.getActiveSlide2();
			ComposeElement textelement;
			if (curslide != null) {
				textelement = curslide.getOrCreateComposeElement();
			} else {
				Object obj = null;
				int slideIndex = model.getSlideIndexOrNeg();
				if (slideIndex > -1) {
					obj = AuxSheetUtil.getItem(model.getDocument2().getAuxSheet(), 23, slideIndex); // choice: row 23 of the aux sheet, as DefaultText reads the note element (getAuxElement(doc.getAuxSheet(), 23, index))
				}
				if (obj != null) {
					textelement = (ComposeElement) obj;
				} else {
					textelement = (ComposeElement) WpTextUtils.createElement(11, doc);
					model.setSlideOffset(textelement.getOffsetCol());

				}

			}
			// A new notes range holds the prompt text followed by a paragraph end ('\r').
			if (textelement == null) {
				textelement = PModelUtil.allocateRange(11, ew.getDocument(),
						(SlidePromptStrings.addNotesPrompt + '\r').toCharArray());
				curslide.setComposeElement(textelement);
			} else if (!isValidRange(doc.getAuxSheet(), textelement)) {
				textelement = PModelUtil.allocateRange(11, ew.getDocument(),
						(SlidePromptStrings.addNotesPrompt + '\r').toCharArray());
				curslide.setComposeElement(textelement);
				curslide.setPendingFlag(true);
			} else if (curslide != null && curslide.isPending() && textelement.getLength(doc) == 1) {
				// 备注为空时重新填入提示文字
				Paragraph p = WpTextUtils.createTextElement(doc, AuxSheetUtil.getSheetElement(doc.getAuxSheet(),
						textelement.getStartParaRow(doc), 1), SlidePromptStrings.addNotesPrompt.toCharArray()); // choice: a text leaf with the attributes of the leaf now at column 1 (createTextElement copies a Paragraph's attributes)
				emo.simpletext.model.CodeClassifier.setRangeValues(doc, textelement, doc.getAuxSheet(), textelement.getStartParaRow(doc), 1, 0,
						new Object[] { p });
				doc.addParaEndOffset(doc, textelement);

			}
			FlowRootView pc = (FlowRootView) ew.getUI().getLayout().getChildView();
			if (pc == null)
				return;
			pc.setElement(textelement);
			pc.refresh();
			ew.startViewEvent();

			// A failing caret move is ignored, so the notes view still shows the element.
			try {
				ew.getCaret().moveTo(textelement.getStartOffset(doc));
			} catch (Exception e) {

			}

		} finally {
			doc.getSysSheet().setBatching(false);
		}
	}

	/**
	 * 启用格式刷。
	 * 
	 * @param infoType
	 *            格式刷的类型
	 */
	public static void formatPainter(int infoType) {
		// Focus views 6, 4 and 0 record the slide-level painter source through the
		// PresentationView overload. Otherwise the painter goes to the current text editor when an
		// object is being edited or the focus is the outline (1) or notes (3). Failing both, the
		// active mediator copies its format info and enters painter mode. With no
		// PresentationView, viewType stays 0 and only the editing test decides.
		int viewType = 0;
		PresentationView pv = MainApp.getInstance().getPresentationView();
		if (pv != null) {
			viewType = pv.getCurrentFocusView();
			if (viewType == 6 || viewType == 4 || viewType == 0) {
				formatPainter(pv, infoType);
				return;
			}
		}
		if (MainApp.getInstance().getActiveMediator().getView().isEditing() || viewType == 1 || viewType == 3) {
			STWord word = WordHelper.getCurrentWord();
			word.getActionManager().barFormatBrush(word, infoType);
		} else {
			MainApp.getInstance().getActiveMediator().copyFormatInfo();
			MainApp.getInstance().getActiveMediator().setFormatPainterMode(infoType);
		}
	}

	/**
	 * 记录格式刷的源格式。
	 * 
	 * @param pv
	 *            PresentationView
	 * @param type
	 *            格式刷的类型
	 */
	public static void formatPainter(PresentationView pv, int type) {
		// Records the painter source and then arms it. In master view the master index is the
		// current master. In other views it is the active slide's master, so an active slide must
		// exist. Setting formatPainterState comes last, after all the fields are filled.
		PresentationModel model = pv.getPresentation();
		SrcViewIndex = model.getViewMode();
		if (SrcViewIndex == 5) {
			SrcMainMasterIndex = model.getMasterIndex();
		} else {
			Slide curslide = model.getActiveSlide2();
			SrcMainMasterIndex = model.indexOfMaster(curslide.getMaster());
		}
		ColorSchemeIndex = model.getCurrentGroup().getSchemeIndex();
		BackGroundInfo = model.getCurrentGroup().getScrollY(); // choice: the page fill row of kind 268435479 that LayerUndo merges and sets
		ColorHelper.formatPainterState = type;
	}

	public static STWord getActiveEditor() {
		// In the presentation app (type 2), focus view 1 gives the outline pane and 3 the notes
		// pane. Views 2, 5, 7, 8 and 9 give the mediator's editor if it is an STWord. In app type
		// 0 the active mediator's editor is returned when it is an STWord. Every other case gives
		// null.
		if (MainApp.getInstance().getAppType() == 2) {
			PresentationView pv = (PresentationView) MainApp.getInstance().getActivePane();
			if (pv == null) {
				return null;
			}
			int index = pv.getCurrentFocusView();
			if (index == 1) {// 大纲
				return pv.getOutlinePane();
			} else if (index == 3) {
				return pv.getNotePane();
			} else if (index == 2 || index == 5
					|| index == 8 || index == 7
					|| index == 9) {
				if (pv.getMediator() != null && pv.getMediator().getView() != null) {
					View m = pv.getMediator().getView().getEditor();
					if (m instanceof STWord) {
						return (STWord) m;
					}
				}
			}
		} else if (MainApp.getInstance().getAppType() == 0) {
			if (MainApp.getInstance().getActiveMediator() != null
					&& MainApp.getInstance().getActiveMediator().getView() != null) {
				View m = MainApp.getInstance().getActiveMediator().getView().getEditor();
				if (m instanceof STWord) {
					return (STWord) m;
				}
			}
		}
		return null;
	}

	/**
	 * 根据幻灯片的索引获得其对应插入符的位置。
	 * 
	 * @param slideIndex
	 *            幻灯片的索引
	 * @param m
	 *            文档
	 * @return 插入符的位置
	 */
	public static long getCaretPositionBySlideIndex(int slideIndex, Document2 m) {
		// getSectionBounds fills off[0] with the slide's start offset and off[1] with its end;
		// only the start is returned.
		long[] off = new long[2];
		TextUtils2.getSectionBounds(m, slideIndex, off);
		return off[0];
	}

	/**
	 * Returns the position in others of the first non-null entry whose getIndex equals src's, or
	 * -1 when there is none or others is null.
	 */
	private static int getCursolidindex(EditableObject src, EditableObject[] others) {
		int t = src.getIndex();
		int length = others != null ? others.length : 0;
		for (int n = 0; n < length; n++) {
			if (others[n] != null) {
				if (others[n].getIndex() == t) {
					return n;
				}
			}
		}
		return -1;
	}

	/**
	 * 得到拖放对象。
	 */
	public static TextEditor getDragObject(PresentationModel model) {
		// Returns the text object that setDragObject stored in the outline pane, or null after
		// dragEnd.
		return model.clearElements().getOutlinePane().getTextObject();
	}

	/**
	 * 取得正在编辑的对象，取不到时返回null。
	 */
	public static EditableObject getEditObject(PresentationModel model) {
		try {
			// Any exception along the call chain, for example when nothing is selected, becomes a
			// null result.
			return model.getSelectedTextObject().getView().getEditObject();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 得到第一个可以编辑的对象。
	 * 
	 * @param objs
	 * @param forward
	 * @return
	 */
	public static EditableObject getFirstCanEditObj(EditableObject[] objs, boolean forward) {
		// forward==true的时候，直接查找objs数组中第一个可以编辑的对象，否则从后向前查找
		int size = 0;
		// An object counts as editable when its content is a TextObject. A null array, or one with
		// no such object, gives null.
		if (forward) {
			size = objs != null ? objs.length : 0;
			for (int i = 0; i < size; i++) {
				if (objs[i] != null) {
					if (objs[i].getContent() instanceof TextObject) {
						return objs[i];
					}
				}
			}
		} else {
			size = objs != null ? objs.length : 0;
			for (int i = size - 1; i >= 0; i--) {
				if (objs[i] != null) {
					if (objs[i].getContent() instanceof TextObject) {
						return objs[i];
					}
				}
			}
		}
		return null;
	}

	/**
	 * Walks three parents up, as changeFontAttrForAnim does, and returns the font colour only when
	 * the type 18 ancestor's attribute set holds key -303. Otherwise it returns null.
	 */
	public static com.android.a.a.g getFontColorFromAnim(LayoutView layoutView, Document2 document) {
		AttributeStyleManager sm = (AttributeStyleManager) document.getAttributeStyleManager();
		LayoutView parentView = layoutView.getParent().getParent().getParent();
		SimpleAttributeSet attrs = null;
		if (parentView.getType() == 18)
			attrs = (SimpleAttributeSet) ((FlowRootView) parentView).getAttributes3(); // choice: the flow root's attribute set is its AttributeSet2 field (getAttributes3); getAttributeSet is the LayoutContext (ViewUtil.resolveFontForView reads it so)
		if (attrs == null)
			return null;

		if (attrs.contains(-303)) {
			return sm.getFontColor(attrs);
		} else {
			return null;
		}
	}

	/**
	 * 获得超链接的尾部位置。
	 * 
	 * @param ew
	 *            STWord
	 * @param pos
	 *            选中文字的结束位置
	 * @return 超链接的尾部位置
	 */
	public static long getHyperlinkend(STWord ew, long pos) {
		// Scans leaves forward from pos while each one carries the same active action or the same
		// hyperlink as the leaf at pos. An action counts as active when its state is above 0 or it
		// is locked, and a missing or idle click action falls back to the move action. The result
		// is the end offset of the last matching leaf, capped at the area end, or -1 when the
		// first leaf has neither.
		Document2 doc = ew.getDocument();
		AttributeStyleManager manager = (AttributeStyleManager) doc.getAttributeStyleManager();
		Paragraph leaf = doc.getLeaf(pos);
		FileLink oldlinkdata = manager.getHyperLink(leaf.getAttributes());
		ShapeStyle oldAction = manager.getClickActionInfo(leaf
				.getAttributes());
		if (oldAction == null || (oldAction.getState() == 0)
				&& !oldAction.isLocked()) {
			oldAction = manager.getMoveActionInfo(leaf.getAttributes());
		}
		long len = doc.getAreaEndOffset(pos);
		long ret = -1;

		// Example: leaves [10,15) and [15,22) share a link and [22,30) has none; with pos 12 the
		// loop returns 15, then 22, then stops at the leaf at 22 and returns 22.
		while (ret < len && leaf != null) {
			FileLink linkdata = manager.getHyperLink(leaf.getAttributes());
			ShapeStyle actionInfo = manager.getClickActionInfo(leaf
					.getAttributes());
			if (actionInfo == null
					|| (actionInfo.getState() == 0)
					&& !actionInfo.isLocked()) {
				actionInfo = manager.getMoveActionInfo(leaf.getAttributes());
			}
			if ((actionInfo != null && (actionInfo.getState() > 0 || actionInfo
					.isLocked())) && actionInfo.equals(oldAction)) {
				ret = doc.getLeafEndOffset(pos);
				if (ret < len) {
					leaf = doc.getLeaf(ret);
				} else {
					leaf = null;
				}
				pos = ret;
			} else if (linkdata != null && linkdata.equals(oldlinkdata)) {
				ret = doc.getLeafEndOffset(pos);
				if (ret < len) {
					leaf = doc.getLeaf(ret);
				} else {
					leaf = null;
				}
				pos = ret;
			} else {
				break;
			}
		}
		return ret;
	}

	/**
	 * 获得超链接的头部位置。
	 * 
	 * @param ew
	 *            STWord
	 * @param pos
	 *            选中文字的位置
	 * @return 超链接的头部位置
	 */
	public static long getHyperlinkstart(STWord ew, long pos) {
		// Mirror of getHyperlinkend, scanning backward from pos with the same action and link
		// matching. It returns the start offset of the earliest matching leaf, never before the
		// area start, or -1 when the leaf at pos matches nothing.
		Document2 doc = ew.getDocument();
		AttributeStyleManager manager = (AttributeStyleManager) doc.getAttributeStyleManager();
		Paragraph leaf = doc.getLeaf(pos);
		ShapeStyle actionInfo = manager.getClickActionInfo(leaf
				.getAttributes());
		FileLink linkdata = manager.getHyperLink(leaf.getAttributes());

		if (actionInfo == null
				|| (actionInfo.getState() == 0)
				&& !actionInfo.isLocked()) {
			actionInfo = manager.getMoveActionInfo(leaf.getAttributes());
		}

		long len = doc.getAreaStartOffset(pos);
		long ret = -1;
		// Example: leaves [10,15) and [15,22) share a link and area start is 0; with pos 18, ret
		// becomes 15 and pos moves into [10,15); ret then becomes 10, the leaf before it has no
		// link, and 10 is returned.
		while (leaf != null) {
			ShapeStyle oldactionInfo = manager.getClickActionInfo(leaf
					.getAttributes());
			FileLink oldlinkdata = manager.getHyperLink(leaf.getAttributes());

			if (oldactionInfo == null
					|| (oldactionInfo.getState() == 0)
					&& !oldactionInfo.isLocked()) {
				oldactionInfo = manager.getMoveActionInfo(leaf.getAttributes());
			}
			if ((oldactionInfo != null && (oldactionInfo.getState() > 0 || oldactionInfo
					.isLocked())) && oldactionInfo.equals(actionInfo)) {
				ret = doc.getLeafStartOffset(pos);
				// When a matching leaf starts exactly at the area start, the scan stops there and
				// returns that offset.
				if (ret > len) {
					pos = ret - 1;
					leaf = doc.getLeaf(pos);
					pos = doc.getLeafStartOffset(pos);
				} else {
					break;
				}
			} else if (oldlinkdata != null && oldlinkdata.equals(linkdata)) {
				ret = doc.getLeafStartOffset(pos);
				if (ret > len) {
					pos = ret - 1;
					leaf = doc.getLeaf(pos);
					pos = doc.getLeafStartOffset(pos);
				} else {
					break;
				}
			} else {
				break;
			}
		}
		return ret;
	}

	public static int getMeasurementUnits() {
		return AppSettings.getMeasurementUnits();
	}

	/**
	 * Finds the next editable object after the current one and returns it as a pair: the object,
	 * and the group or container that holds it, or null. The others array here is the current
	 * pair. Groups (type 22) are searched through their expanded children and containers (type 21)
	 * through getObjects. The top-level objects come from group.getPage().
	 */
	public static EditableObject[] getNextSolidObject(EditableObject src, EditableObject[] others, ShapeGroup2 group,
			boolean forward) {
		EditableObject[] objs = group.getPage();
		EditableObject[] obs;
		// When src is a group and an inner object is current, the search goes on after that inner
		// object. If nothing follows, it continues past the group at top level. With no inner
		// object, a forward search enters the group at its first editable child, and a backward
		// search skips the group.
		if (src.getType() == 22) {
			EditableObject[] subs = ShapeUtils.expandGroups(new EditableObject[] { (GroupShape2) src });
			if (others != null && others[0] != null) {
				obs = getNextSolidObject(others[0], subs, forward);
				if (obs != null && obs[1] == null) {
					// The inner search returns a null holder for plain children, so the group is
					// filled in as the holder.
					obs[1] = src;
				}
				return obs == null ? getNextSolidObject(src, objs, forward) : obs;
			} else {
				if (forward) {
					EditableObject eo = getFirstCanEditObj(subs, forward);
					if (eo == null) {
						return getNextSolidObject(src, objs, forward);
					}
					return new EditableObject[] { eo, src };
				} else {
					return getNextSolidObject(src, objs, forward);
				}
			}
		} else if (others != null && others[1] != null && others[1].getType() == 22) {
			obs = getNextSolidObject(src, ShapeUtils.expandGroups(new EditableObject[] { (GroupShape2) others[1] }),
					forward);
			if (obs != null && obs[1] == null) {
				obs[1] = others[1];
			}
			return obs == null ? getNextSolidObject(others[1], objs, forward) : obs;
		} else if (src.getType() == 21) {
			ObjectContainer container = (ObjectContainer) src;
			EditableObject[] subs = container.getObjects();
			if (others != null && others[0] != null) {
				obs = getNextSolidObject(others[0], subs, forward);
				return obs == null ? getNextSolidObject(container, objs, forward) : obs;
			} else {
				if (forward) {
					EditableObject eo = getFirstCanEditObj(subs, forward);
					if (eo == null) {
						return getNextSolidObject(container, objs, forward);
					}
					return new EditableObject[] { eo, container };
				} else {
					return getNextSolidObject(src, objs, forward);
				}
			}
		} else if (others != null && others[1] != null && others[1].getType() == 21) {
			ObjectContainer container = (ObjectContainer) others[1];
			obs = getNextSolidObject(src, container.getObjects(), forward);
			if (obs != null && obs[1] == null) {
				obs[1] = others[1];
			}
			return obs == null ? getNextSolidObject(others[1], objs, forward) : obs;
		}
		return getNextSolidObject(src, objs, forward);
	}

	/**
	 * 得到下一个可以编辑的对象。
	 * 
	 * @param src
	 * @param others
	 * @param forward
	 * @return
	 */
	private static EditableObject[] getNextSolidObject(EditableObject src, EditableObject[] others, boolean forward) {

		// Locates src in others by getIndex and scans from the next entry forward, or the previous
		// one backward. It stops at the first plain object with TextObject content, or the first
		// such child of a group or container. A backward scan tries a holder's children from last
		// to first. Returns null when src is not in the list or no candidate exists.
		int cursolidindex = getCursolidindex(src, others);
		if (cursolidindex != -1) {
			if (forward) {
				for (int i = cursolidindex + 1; i < others.length; i++) {
					EditableObject eo = others[i];
					if (eo != null) {
						if (eo.getType() == 22) {
							EditableObject[] subs = ShapeUtils.expandGroups(new EditableObject[] { (GroupShape2) eo });
							int len = subs != null ? subs.length : 0;
							for (int j = 0; j < len; j++) {
								if (subs[j].getContent() instanceof TextObject) {
									return new EditableObject[] { subs[j], eo };
								}
							}
						} else if (eo.getType() == 21) {
							EditableObject[] objs = ((ObjectContainer) eo).getObjects();
							for (int j = 0; j < objs.length; j++) {
								if (objs[j].getContent() instanceof TextObject) {
									return new EditableObject[] { objs[j], eo };
								}
							}
						} else {
							if (eo.getContent() instanceof TextObject) {
								return new EditableObject[] { eo, null };
							}
						}
					}
				}
			} else {
				for (int i = cursolidindex - 1; i >= 0; i--) {
					EditableObject eo = others[i];
					if (eo != null) {
						if (eo.getType() == 22) {
							EditableObject[] subs = ShapeUtils.expandGroups(new EditableObject[] { (GroupShape2) eo });
							for (int j = (subs != null ? subs.length : 0) - 1; j >= 0; j--) {
								if (subs[j].getContent() instanceof TextObject) {
									return new EditableObject[] { subs[j], eo };
								}
							}
						} else if (eo.getType() == 21) {
							EditableObject[] objs = ((ObjectContainer) eo).getObjects();
							for (int j = objs.length - 1; j >= 0; j--) {
								if (objs[j].getContent() instanceof TextObject) {
									return new EditableObject[] { objs[j], eo };
								}
							}
						} else {
							if (eo.getContent() instanceof TextObject) {
								return new EditableObject[] { eo, null };
							}
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Only focus view 2 has a slide view to return; every other focus view gives null.
	 */
	public static View getParent(PresentationView pv) {
		if (pv.getCurrentFocusView() == 2) {
			return pv.getSlideView();
		}
		return null;
	}

	/**
	 * 取得score的主题行。
	 * 
	 * @param sheet
	 * @param scoreContainter
	 * @return
	 */
	public static String getTitleLine(DoorsRecord sheet, TextObject scoreContainter) {
		String titleLine = TextUtils2.getEditorText(sheet, scoreContainter); // choice: the text of the text object's range (getEditorText body), as the first-commit slide title line (Slide.getTitleText) reads it
		if (titleLine != null) {
			int n = titleLine.indexOf((char) 0x0b);
			return (n == -1) ? titleLine : titleLine.substring(0, n);
		}
		return null;
	}

	/**
	 * Collects the comments whose start and end offsets, measured relative to start, both lie
	 * within [start, end], and returns them sorted by position. It returns null when there are no
	 * comments or none fall inside.
	 */
	public static EditableObject[] getWordComments(Document2 d, long start, long end) {
		CommentHandler ch = (CommentHandler) d.getHandler(3);
		int count = ch.getCommentCount();
		if (count == 0) {
			return null;
		}
		ArrayList<EditableObject> comments = new ArrayList<EditableObject>();
		for (int i = 0; i < count; i++) {
			EditableObject eo = ch.getWordComment(i);
			long pos1 = ch.getOffset(eo.getStartPosition(), start);
			long pos2 = ch.getOffset(eo.getEndPosition(), start);
			// When the start offset lies past the end offset, the start is set to the end, so the
			// comment is tested as a point at its end.
			if (pos1 > pos2) {
				pos1 = pos2;
			}
			if (pos1 >= start && pos2 <= end) {
				comments.add(eo);
			}
		}
		if (comments.size() > 0)
			return TextUtils2.sortByPosition(comments.toArray(new EditableObject[0]), d, start);

		return null;
	}

	/**
	 * Fills ret[0] with the word start, after skipping any leading separators, and ret[1] with the
	 * word end, then returns the caller's ret array, which needs at least two slots. For example,
	 * with a word start of 10, separators at 10 and 11, begin 15 and a word end of 18, the result
	 * is [12, 18].
	 */
	public static long[] getWordStartAndEnd(Document2 doc, long begin, long[] ret) {
		long wordstart = TextUtils2.getWordStart(doc, begin);
		long paraend = TextUtils2.getWordEnd(doc, begin);
		char[] chs = doc.getText(wordstart, paraend - wordstart).toCharArray();
		int index = 0;
		while (index < chs.length && emo.commonkit.font.FontNameUtil.isWordSeparator(chs[index])) {
			wordstart++;
			index++;
		}

		// When skipping separators leaves the start at or after begin, the end is set to begin
		// instead of the word end.
		long wordend = wordstart < begin ? paraend : begin;
		ret[0] = wordstart;
		ret[1] = wordend;
		return ret;
	}

	/**
	 * Brings the view to the page that holds eo, then selects and synchronizes the object. A null
	 * shape model or model returns with nothing changed.
	 */
	static public void goToObject(EditableObject eo) {
		ShapeGroup2 sg = (ShapeGroup2) eo.getShapeModel();
		if (sg == null) {
			eo.getType();
			return;
		}
		PresentationModel model = sg.getModel2();
		if (model == null) {
			return;
		}
		PresentationView pv = model.clearElements();
		int type = sg.getZoom();
		ObjectController slideView = model.getSelectedTextObject();
		slideView.deSelectAll();
		// The owner's getZoom picks the view. 0 and 1 are masters: view 5, with event 110 fired
		// only when the master index changes. 2 gives view 7 and 3 gives view 8. 4 is a slide
		// shown in normal view with slide focus. 5 is a placeholder, whose slide becomes current.
		switch (type) {
		case 0:
		case 1:
			pv.switchToView(5);
			int index = model.getMasterIndex();
			int masterIndex = model.indexOfMaster((MasterPage) sg);
			model.setMasterIndex(masterIndex);
			if (index != masterIndex) {
				SelectionEvent event = new SelectionEvent(model, 110);
				model.dispatchModelEvent(event);
			}
			break;
		case 2:
			pv.switchToView(7);
			break;
		case 3:
			pv.switchToView(8);
			break;
		case 4:
			if (model.getViewMode() != 0) {
				pv.setCurrentView(0);
			}
			pv.setCurrentFocusView1(2);
			index = model.indexOf(sg);
			if (index > -1) {
				changeSlideNo(model, index);
			}
			break;
		case 5:
			pv.updateLayoutView();
			index = model.indexOf(((SlidePlaceholder) sg).getSlide());
			if (index > -1) {
				changeSlideNo(model, index);
			}
			break;
		}
		slideView.select(eo, true);
		slideView.synchronizeState(eo);
	}

	/**
	 * 前往搜索目标之处。
	 * 
	 * @param doc
	 *            DoorsDocument
	 * @param sheetIndex
	 *            全局索引号中，sheet的索引
	 * @param start
	 *            搜索起始偏移
	 * @param offset
	 *            搜索到目标的长度
	 */
	public static void goToSource(DoorsDocument doc, int sheetIndex, long start, long offset, EditableObject select) {
		// Shows a search hit. An object that holds the hit, either given as select or found by
		// offset, is opened for editing with [start, start + offset] selected. Otherwise the slide
		// whose notes element matches the offset's location becomes current, and the range is
		// selected in the notes pane. A select object of type 23 returns at once.
		DoorsRecord sheet = doc.getSheet(sheetIndex);
		PresentationModel model = (PresentationModel) ColorHelper.getPresentationOf(sheet);
		PresentationView pane = model.clearElements();

		EditableObject source;
		if (select != null && select.getType() == 23) {
			return;
		} else if (start < 5764607523034234880L) {
			return;
		} else {
			if (select != null) {
				source = select;
			} else {
				source = TextUtils2.findTextObject(sheet, start);
				if (source != null) {
					// A found object of placeholder type 12 is treated as not found, so the offset is
					// resolved through the notes pane instead.
					if (source.getPlaceholderType() == 12) {
						source = null;
					}
				}
			}
			// The editor is taken from the slide view only after beginEdit and layout, so it is
			// the editor bound to the source object.
			if (source != null) {
				goToObject(source);
				ObjectController slideView = model.getSelectedTextObject();
				slideView.getView().beginEdit(source);
				LayoutUpdater.layoutEditObject(source, slideView.getView(), 2);

				STWord word = (STWord) slideView.getView().getEditor();
				word.select(start, start + offset);
				word.fireStatusEvent();
			} else if (start < 5764607523034234880L) {
				return;
			} else {
				int ref = TextUtils2.extractLocation(start); // choice: the offset's element column in row 23 (findTextObject reads it so), which key 32746 stores for a slide's notes (setComposeOffset)
				pane.setCurrentView(0);
				int slideCount = model.getSlideCount();
				STWord notePane = pane.getNotePane();
				// If no slide's key 32746 value matches ref, the current slide stays and the range
				// is still selected in its notes pane.
				for (int i = 0; i < slideCount; i++) {
					Slide slide = model.getSlide(i);
					if (ref == CellRangeUtils.lookupRef(slide.getOthers(), 32746)) {
						changeSlideNo(model, i);
						break;
					}
				}

				pane.focusNotePane();
				notePane.select(start, start + offset);
				return;
			}
		}
	}

	/**
	 * True as soon as row 65 of the given record holds any non-null entry.
	 */
	static public boolean hasComments(DoorsRecord sheet) {
		DoorsRecord sm = sheet;
		int count = AuxSheetUtil.getCount(sm, 65);
		for (int k = 0; k < count; k++) {
			EditableObject ce = (EditableObject) AuxSheetUtil.getItem(sm, 65, k);
			if (ce != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 插入表格。
	 * 
	 * @param pv
	 *            PresentationView
	 * @param col
	 *            列数
	 * @param row
	 *            行数
	 */
	public static void insertFT(PresentationView pv, int col, int row) {
		// Inserts a table object on the current slide or master. It configures the frame
		// attributes, sets the frame to a fixed share of the page, adds the object as an undoable
		// step and builds the table in its editor. Column or row counts of zero or less return at
		// once; neither count is used after this check.
		if (col <= 0 || row <= 0)
			return;
		PresentationModel model = pv.getPresentation();
		EditableObject eo = model.getSelectedTextObject().getSolidObject(7);
		AttributeTable attrTable = eo.getAttributeTable();
		int type = eo.getTextAttrType(); // choice: the text box column, as the same getChartType()/getVariant() pair of the first commit further down (getTextAttrType/getCheckedState)
		// The calls nest, so they run from the inside out: setMode true, setVisible true and
		// setEnabled false, then size, offset, spacing and gap each set to 1.0F. The final result
		// becomes the object's checked state.
		eo.setCheckedState(ChartAttributes.setGap(attrTable, type,
				ChartAttributes.setSpacing(attrTable, type,
				ChartAttributes.setOffset(attrTable, type,
				ChartAttributes.setSize(attrTable, type,
				ChartAttributes.setEnabled(attrTable, type, // choice: -424, the third boolean frame key, as the RecordParser twin
				ChartAttributes.setVisible(attrTable, type, // choice: autofit = resize-to-fit (-430), as in the RecordParser twin
				ChartAttributes.setMode(attrTable, type, eo.getCheckedState(), true), true), false),
				1.0F), 1.0F), 1.0F), 1.0F));

		ObjectController slideCtrl = model.getSelectedTextObject();
		int viewType = pv.getCurrentFocusView();
		// From the outline, notes or view 0, focus moves to the slide view and the active slide is
		// made current; with no active slide nothing is inserted. From view 6, focus moves to view
		// 5.
		if (viewType == 1
				|| viewType == 3 || viewType == 0) {
			Slide target = model.getActiveSlide2();
			if (target == null) {
				return;
			}
			pv.setCurrentFocusView1(2);
			slideCtrl.restoreFocus();
			int index = model.indexOf(target);
			model.setIndex(index);
		} else if (viewType == 6) {
			pv.setCurrentFocusView1(5);
		}
		com.android.a.a.j pageSize = model.getStandardSize();
		// The frame is 5% in from the left and 23.36% down from the top, 90.04% of the page width
		// and 66.04% of its height. On a 720 x 540 page that is x 36, y about 126.1, width about
		// 648.3, height about 356.6.
		com.android.a.a.d.p r = new com.android.a.a.d.p.a(pageSize.a * 0.05f, pageSize.b
				* 0.2335958f, pageSize.a * 0.9003937f,
				pageSize.b * 0.6603675f);
		eo.setFrame((float) r.a(), (float) r.b(), (float) r.d(),
				(float) r.c());
		eo.setNew(true); // choice: a newly inserted object is marked new before it is added, as GridLayoutHelper.insertNewObject does
		slideCtrl.select(eo, true);

		CompoundEdit ce = new ObjectEditor.ObjectGroupEdit(slideCtrl, null,
				new EditableObject[] { eo });
		ce.addEdit(slideCtrl.addObject(eo));
		ce.end();

		slideCtrl.getView().beginEdit(eo);

		model.fireUndoableEditUpdate(ce, CommandLabels.INSERT_TABLE);

		STWord ew = (STWord) slideCtrl.getView().getEditor();
		ew.stopViewEvent();
		Document2 doc = ew.getDocument();
		long start = ew.getSelectionStart();

		ShapeGroup2 target = (ShapeGroup2) eo.getShapeModel();
		// Masters and title masters use the "TABLE" style; other pages use "SHAPE1".
		int styleIndex = target.isMasterSlide()
				|| target.isTitleMaster() ? model.getPStyleInstance().getStyleIndex(
				"TABLE", null) : model.getPStyleInstance().getStyleIndex(
				"SHAPE" + String.valueOf(1), null);

		int[] twips = new int[] { 0, 2, 2, 2, 2 };
		// The table is sized to the frame minus twice one scaled-up unit in each direction.
		ew.getTableManager().getTableActionManager().createTable(start, ew, new TableDefaults( // choice: the table action member that builds a table at an offset from (word, defaults, width, height, int); none other has this form
				5, 5, 0, 0.0F, twips), (float) (r.d() - FontSizeUtil
				.scaleUp(1.0F) * 2.0F), (float) (r.c() - FontSizeUtil
				.scaleUp(1.0F) * 2.0F), styleIndex);
		// Editing is stopped and restarted so the editor picks up the new table. Then the last
		// character of the text area is deleted and the caret returns to the insert offset.
		slideCtrl.getView().stopEdit(eo);
		slideCtrl.getView().beginEdit(eo);

		((WPDocument) doc).deleteRange(doc.getAreaEndOffset(start) - 1, 1);

		instantSaveObject(eo.getOwnerRecord(), eo);
		ew.startViewEvent();
		ew.getCaret().moveTo(start);
		ew.fireStatusEvent();

		LayoutUpdater.layoutEditObject(eo, slideCtrl.getView(), 1);
	}

	public static void instantSaveObject(final DoorsRecord sheet, EditableObject eo) {

		DocumentSaver saver = sheet.getOwner().getDocumentSaver();
		if (saver != null && saver.isAutoSave()) {
			SolidObjectEditor editorObj = eo.getContent();
			if (editorObj != null && editorObj instanceof TextObject) {
				ComposeElement range = ((TextObject) editorObj).getRange();
				if (range != null && range.getElementType() == 101) {
					final PresentationModel model = (PresentationModel) ColorHelper.getPresentationOf(sheet);

				}
			}
		}
	}

	public static void instantSaveTextObject(DoorsRecord sheet) {
		DocumentSaver saver = sheet.getOwner().getDocumentSaver();
		if (saver != null && saver.isAutoSave()) {
			sheet.getSheet().rowLength(48);
		}
	}

	/**
	 * 判断点是否在项目符号图标范围内。
	 * 
	 * @param layoutView
	 * @param point
	 * @return
	 */
	public static boolean isInBulletIcon(LayoutView layoutView, com.android.a.a.ac point) {
		// Tests whether a point hits the bullet of the paragraph under it. Only paragraphs whose
		// align type is neither 1 nor 2 and whose level is above 0 qualify. The point is divided
		// by the zoom before it is compared with the bullet run's box, which is offset by the
		// paragraph view. The horizontal test has only a right bound. Any failure to map the point
		// to a paragraph gives false.
		if (layoutView == null || point == null) {
			return false;
		}
		Document2 doc = layoutView.getDocument();
		STWord ew = (STWord) layoutView.getContainer();
		float ratio = ew.getZoom();
		ParaView paraView = null;
		try {
			long offset = ew.viewToModel(point.x, point.y);
			paraView = ViewUtil.findParaView(((FlowRootView) layoutView).viewStoreHolder(), doc, offset, false); // choice: twin FlowRootView.findViewAt looks views up by offset in viewStoreHolder()
			if (paraView == null) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		AttributeStyleManager SM = (AttributeStyleManager) doc.getAttributeStyleManager();
		Paragraph para = paraView.getElement();
		int alignType = SM.getParaAlignType(para.getAttributes());
		if (alignType != 2 && alignType != 1
				&& para != null && SM.getParaLevel(para) > 0) {
			TextRun textRun = paraView.getBNView();
			if (textRun != null
					&& point.x / (ratio) <= textRun.getWidth()
							+ textRun.getX() + paraView.getX()
					&& point.y / (ratio) >= textRun.getY()
							+ paraView.getY()
					&& point.y / (ratio) <= textRun.getY()
							+ textRun.getHeight()
							+ paraView.getY()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * An em dash or an ellipsis always gives true. The four curly quotes give true only when b is
	 * false.
	 */
	public static boolean isPPLatinChar(char c, boolean b) {
		return (!b && (c == '\u2018' || c == '\u2019' || c == '\u201C' || c == '\u201D') || c == '\u2014'
				|| c == '\u2026');
	}

	/**
	 * 判断位置所处是否处于文字的换行符的位置。
	 * 
	 * @param ew
	 *            STWord 当前对象
	 * @param offset
	 *            偏移量
	 * @return true 处于换行符的位置
	 */
	public static boolean isParagraphMark(STWord ew, long offset) {
		// True when the character at offset is LF, VT or CR and the one before it is not. The
		// preceding index is clamped to the area start. At the area start, ch is the character at
		// offset itself, so a break there gives false.
		Document2 doc = ew.getDocument();
		char ch = doc.getChar(Math.max(doc.getAreaStartOffset(offset), offset - 1));
		char next = doc.getChar(offset);
		if (next == 0x0a || next == 0x0b
				|| next == 0x0d) {
			if (ch != 0x0a && ch != 0x0b && ch != 0x0d) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns false for a null array and true for an empty one. The first composite group (type
	 * 21, 27 or 22) decides the answer on its own, by a recursive check of its expanded children,
	 * and later entries are not looked at. A comment being edited gives true, and a title shape
	 * gives false.
	 */
	public static boolean isTextToolAvailable(EditableObject[] editables) {
		if (editables == null) {
			return false;
		}
		for (EditableObject eo : editables) {
			if (eo != null) {
				if (eo.isGroup()
						&& (eo.getType() == 21
								|| eo.getType() == 27 || eo
								.getType() == 22)) {
					return isTextToolAvailable(WordHelper.expandCompositeObjects(new EditableObject[] { eo }));
				}
				TextObject textObject = (TextObject) eo.getContent();
				if (textObject != null) {
					STWord word = textObject.getEWord();
					if (word != null) {
						Document2 doc = word.getDocument();
						if (doc != null) {
							CommentHandler h = (CommentHandler) doc
									.getHandler(3);
							if (h != null && h.getIsEditComment(word)) {
								return true;
							}
						}
					}
				}
				if (ColorHelper.isTitleType(eo.getShapeType())) { // choice: the placeholder test paired with isBodyType below is the title test
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Checks that every paragraph row from the element's start row up to, but not including, its
	 * end row has an item in column 0. A range whose start and end rows are equal passes.
	 */
	private static boolean isValidRange(DoorsRecord sheet, ComposeElement element) {
		int startRow = element.getStartParaRow(null);
		int endRow = element.getEndParaRow(null);
		for (int k = startRow; k < endRow; k++) {
			Object paragraph = AuxSheetUtil.getItem(sheet, k, 0);
			if (paragraph == null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 是否是可编辑的文字框（区域）。
	 * 
	 * @param eo
	 *            可编辑对象
	 * @return
	 */
	public static boolean isValidTextHolder(EditableObject eo) {
		// The object must hold a TextObject of editor type 10, and it must be either a title shape
		// of any placeholder type or a body shape of placeholder type 1 or 2.
		SolidObjectEditor editor = eo.getContent();
		return (editor instanceof TextObject && ((TextObject) editor).getEditorType() == 10
				&& (ColorHelper.isTitleType(eo.getShapeType()) || ColorHelper.isBodyType(eo
						.getShapeType()) && (eo.getPlaceholderType() == 1 || eo.getPlaceholderType() == 2)));
	}

	/**
	 * 判断段落是否带有动作设置或超链接。
	 * 
	 * @param para
	 *            段落
	 * @param manager
	 */
	public static boolean isValidateActioninfo(Paragraph para,
			STAttrStyleManager manager) {
		// An action counts when its state is not 0 or it is locked. The click action is tested
		// first, then the move action, and any hyperlink also counts.
		ShapeStyle actionInfo = manager.getClickActionInfo(para);
		if (actionInfo != null
				&& (actionInfo.getState() != 0 || actionInfo
						.isLocked())) {
			return true;
		}

		actionInfo = manager.getMoveActionInfo(para);
		if (actionInfo != null
				&& (actionInfo.getState() != 0 || actionInfo
						.isLocked())) {
			return true;
		}
		if (manager.getHyperLink(para) != null) {
			return true;
		}
		return false;
	}

	/**
	 * True only when every character is VT, LF or CR. An empty array gives false.
	 */
	public static boolean isallspecialchar(char[] subtext) {
		boolean flag = false;
		for (int i = 0; i < subtext.length; i++) {
			char cur = subtext[i];
			if (cur == (char) 0x0b || cur == (char) 0x0a || cur == (char) 0x0d) {
				flag = true;
			} else {
				flag = false;
				break;
			}
		}
		return flag;
	}

	/**
	 * Recalculates the dirty text shapes of every slide except the current one, and clears their
	 * recalc-pending flag. Groups are loaded first and only their direct children are checked.
	 */
	public static void recalcAtOpen(PresentationModel viewerCtrl) {
		int slideCount = viewerCtrl.getSlideCount();
		for (int i = 0; i < slideCount; i++) {
			if (i == viewerCtrl.getCurrentIndex()) {
				continue;
			}
			Slide slide = viewerCtrl.getSlide(i);
			int size = slide.getObjectCount();
			for (int j = 0; j < size; j++) {
				EditableObject eo = slide.getObject(j);
				if (!eo.isGroupShape()) {
					if (emo.drawing.shape.ShapeHelper.isTextShape(eo)) {
						if (eo.isDirtyBit()) {
							eo.recalc(viewerCtrl.getSelectedTextObject());
							eo.setRecalcPending(false);
						}
					}
				} else {
					GroupShape2 group = (GroupShape2) eo;
					group.loadChildren();
					EditableObject[] objs = group.getChildren();
					for (int k = 0, ksize = objs.length; k < ksize; k++) {
						if (emo.drawing.shape.ShapeHelper.isTextShape(objs[k])) {
							if (objs[k].isDirtyBit()) {
								objs[k].recalc(viewerCtrl.getSelectedTextObject());
								objs[k].setRecalcPending(false);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 重新计算幻灯片中所有对象的显示范围。
	 * 
	 * @param slide
	 */
	public static void recalcSlideObjectsBounds(ShapeGroup2 slide, ViewController viewerCtrl) {
		// Lays out each object of the group in order through LayoutHelper.layoutShape.
		int len = slide.getObjectCount();
		for (int i = 0; i < len; i++) {
			LayoutHelper.layoutShape(slide.getObject(i), viewerCtrl);
		}
	}

	public static void relayoutprintoutlineView(STWord editor) {
	}

	/**
	 * 删除备注页文字。
	 * 
	 * @param object
	 * @param model
	 */
	public static Edit removeNoteBody(EditableObject object, PresentationModel model) {
		// Clears a note's text back to its paragraph end and returns one undoable edit. The edit
		// records the caret, the deletion and the slide state. The prompt text is inserted only
		// after that edit has ended, so undo does not cover it.
		TextObject target = (TextObject) object.getContent();
		Paragraph para = target.getRange();
		STWord ew = target.getEWord();
		UndoManager um = ew.getUndoManager();
		um.startCollectEdit(2);

		WordCaretEdit caretEdit = WordCaretEdit.create(ew);
		caretEdit.addTargets(new EditableObject[] { object });

		Document2 doc = ew.getDocument();
		long startOffset = para.getStartOffset(doc);
		long len = para.getEndOffset(doc) - startOffset;
		model.getActiveSlide2().setPendingFlag(true);
		// For example, notes "Hello\r" at offset 100 have len 6. Five characters are deleted at
		// 100, leaving "\r", and the prompt is later inserted at 100.
		WPDocument wpDoc = (WPDocument) doc;

		// 保留最后的段落结束符
		wpDoc.deleteRange(startOffset, len - 1);

		caretEdit.addEdit(new StateUndoEdit(model.getActiveSlide2(), false,
				startOffset + len - 1));
		caretEdit.addEdit(um.endCollectEdit(2));
		caretEdit.end();

		wpDoc.insertText(startOffset, SlidePromptStrings.addNotesPrompt, ew.getInputAttributes());
		ew.startViewEvent();

		target.dolayout();

		LayoutHelper.layoutShape(object, model.getSelectedTextObject().getView());
		return caretEdit;
	}

	/**
	 * 重新设置插入符位置。
	 * 
	 * @param pv
	 */
	public static void resetCaretPosition(PresentationView pv) {
		// Applies the editor's current selection again, or its caret position with the same bias,
		// to refresh it. Any exception, such as an editor that is not an STWord, is ignored.
		try {
			STWord ew = (STWord) pv.getMediator().getView().getEditor();
			long start = ew.getSelectionStart();
			long end = ew.getSelectionEnd();
			if (start != end) {
				ew.select(start, end);
			} else {
				ew.getCaret().setPosition(start, ew.getCaret().getBias());
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Only comment objects (type 23) move. The handler's stored shape offset is taken from the
	 * location and then reset to zero, so it is applied once. For example, left 120 with a shape X
	 * of 20 becomes 100.
	 */
	public static void resetCommentLocation(EditableObject eo) {
		if (eo.getType() == 23) {
			TextObject textObject = (TextObject) eo.getContent();
			STWord ew = textObject.getEWord();
			Document2 doc = ew.getDocument();
			CommentHandler h = (CommentHandler) doc.getHandler(3);
			eo.setLocation(eo.getLeft() - h.getShapeX(), eo.getTop()
					- h.getShapeY());
			h.setShapeX(0.0F);
			h.setShapeY(0.0F);
		}
	}

	/**
	 * 选定大纲中的文字。
	 * 
	 * @param model
	 *            PresentationModel
	 */
	public static void selectOutline(PresentationModel model) {
		// Selects the outline text from the start of the lowest selected slide to the end of the
		// highest, and fires a status event while that selection is in place. The caret is then
		// moved to the start again with the false flag, as adjustDot does.
		STWord ew = model.clearElements().getOutlinePane();
		Document2 vm = model.getDocument2();
		int[] selectslideindexes = model.getSelectionIndexesArray();
		if (selectslideindexes != null) {
			int[] sisarray = selectslideindexes.clone();
			Arrays.sort(sisarray);
			long[] offset = PModelUtil.getSlidesOffset(vm,
					sisarray[0], sisarray[sisarray.length - 1]);
			ew.getCaret().moveTo(offset[0]);
			ew.getCaret().moveDot(offset[1]);
			ew.fireStatusEvent();
			ew.getCaret().moveTo(offset[0], false);
		}
	}

	/**
	 * 设置 BNIndex。
	 * 
	 * @param type
	 *            列表类型
	 */
	public static void setBNIndex(int type) {
	}

	public static void setBNState(EditableObject[] dest) {
		int type = PListHandler.getSelectListType(dest);
		setBNIndex(type);
	}

	/**
	 * Stores the content of the object now being edited as the outline pane's drag source, cast to
	 * TextEditor. When no object is being edited, nothing changes.
	 */
	public static void setDragObject(PresentationModel model) {
		STWord ew = model.clearElements().getOutlinePane();
		EditableObject eo = model.getSelectedTextObject()
				.getView().getEditObject();
		if (eo != null) {
			ew.setTextObject((TextEditor) eo.getContent());
		}
	}

	/**
	 * 设置插入键状态。
	 * 
	 * @param model
	 *            PresentationModel
	 * @param overwrite
	 *            是否是覆盖状态
	 */
	public static void setInsertKeyState(PresentationModel model,
			boolean overwrite) {
		// Gives the same overwrite flag to four editors: the outline pane, the text editors of
		// types 10 and 14 for the presentation record, and the notes pane.
		model.clearElements().getOutlinePane().setOverwrite(overwrite);
		ContentTypeUtil.getManager()
				.getTextEditor(model.getModel(), 10) // choice: PresentationView:283 passes the presentation record (getModel()) for editor 10
				.setOverwrite(overwrite);
		ContentTypeUtil.getManager()
				.getTextEditor(model.getModel(), 14) // choice: PresentationView:288 passes getModel() for editor 14
				.setOverwrite(overwrite);
		model.clearElements().getNotePane().setOverwrite(overwrite);
	}

	/**
	 * 按对象大小设置文字的页面大小。
	 * 
	 * @param vm
	 *            Document2
	 * @param eo
	 *            可编辑对象
	 * @return 如果更改了页面大小就返回true，否则返回false
	 */
	public static boolean setPaperSize(Document2 vm, EditableObject eo) {
		// The text page size is the object's bounds less its margins. The width drops the scaled
		// offset and spacing, and the height drops the scaled gap and size.
		TextObject target = (TextObject) eo.getContent();
		ComposeElement range = target.getRange();
		com.android.a.a.d.p box = eo.getBounds();
		AttributeTable set = eo.getAttributeTable();
		int type = eo.getTextAttrType(); // choice: the text box column the bodyPr reader and ShapeWriter.writeBodyPr pair with the getCheckedState row (getChartType answers the sub type)
		int variant = eo.getCheckedState();
		double newWidth = box.d() - FontSizeUtil.scaleUp(ChartAttributes
				.getOffset(set, type, variant))
				- FontSizeUtil.scaleUp(ChartAttributes.getSpacing(set, type,
						variant));
		double newHeight = box.c() - FontSizeUtil.scaleUp(ChartAttributes
				.getGap(set, type, variant))
				- FontSizeUtil.scaleUp(ChartAttributes.getSize(set, type,
						variant));
		AttributeStyleManager sm = ((AttributeStyleManager) vm
				.getAttributeStyleManager());
		short[] ps = sm.getSectionPaper(range);
		// Both sides are truncated to int after scaling down, so a difference of less than one
		// whole unit leaves the paper as it is and gives false.
		boolean bReset = (int) sm
				.getPaperWidth(ps) != (int) FontSizeUtil.scaleDown((float) newWidth)
				|| (int) sm.getPaperHeight(ps) != (int) FontSizeUtil.scaleDown((float) newHeight);
		if (bReset) {
			ContentTypeUtil.applyPaperSize(vm, range, (float) newWidth,
					(float) newHeight, true);
		}
		return bReset;
	}

	/**
	 * 设置score的主题色号。
	 * 
	 * @param eo
	 * @param index
	 */
	public static void setSchemeIndex(EditableObject eo, int index) {
		// For a group, only direct children with TextObject content are updated; for a single
		// object, only TextObject content is.
		EditableObject[] scores = null;
		if (eo.isGroup()) {
			scores = eo.getChildren();
			for (int i = 0; scores != null && i < scores.length; i++) {
				SolidObjectEditor ed = scores[i].getContent();
				if (ed instanceof TextObject) {
					setSchemeIndexTo((TextObject) ed, index);
				}
			}
		} else {
			SolidObjectEditor editor = eo.getContent();
			if (editor instanceof TextObject) {
				setSchemeIndexTo((TextObject) editor, index);
			}
		}
	}

	/**
	 * 把score所属的主题色号设置给TextObject。
	 * 
	 * @param score
	 * @param val
	 */
	private static void setSchemeIndexTo(TextObject score, int val) {
		// Gives the text object's whole range the colour scheme index by adding a
		// font-colour-scheme attribute to the range element and storing the new attribute id.
		// Editors with no STWord or document are skipped. The render cache is cleared before and
		// after, and the layout is redone through the solid object when there is one, or else
		// through the text object.
		STWord ew = score.getEWord();
		if(ew == null){
			return;
		}
		Document2 doc = ew.getDocument();
		if(doc == null){
			return;
		}
		ComposeElement range = score.getRange();
		ew.getUI().getRenderer().clearCache();
		SimpleAttributeSet attrs = new SimpleAttributeSet();
		AttributeStyleManager sm = (AttributeStyleManager) doc
				.getAttributeStyleManager();
		sm.setFontColorScheme(attrs, val);
		int id = sm.addAttrToElement(range, null, attrs);
		range.setAttrsID(id, doc);
		sm.resetAttrMemory();

		// 如果是图物类型，需要重新布局
		ew.getUI().getRenderer().clearCache();
		EditableObject eo = score.getSolidObject();
		if (eo != null) {
			eo.refreshLayout();
		} else {
			score.dolayout();
		}
	}

	public static double transformCM(double value) {
		return MeasureUtil.currentUnitToCm((float) value);
	}

	/**
	 * 更新日期和时间。
	 * 
	 * @param undo
	 *            true时记录撤消内容。
	 * @param pictOnly
	 *            true时同时更新版式页的页眉页脚
	 */
	public static void updateDateAndTime(PresentationModel model, boolean undo, boolean pictOnly) {

		// Refreshes the date, time and other fields of the outline document, the text boxes and
		// each slide's notes. With undo set, all the steps go into one LayoutEdit opened on the
		// outline editor.
		if (model == null)
			return;
		Document2 doc = model.getDocument2();
		STWord ew = model.clearElements().getOutlinePane();

		if (undo && ew != null) {
			ew.fireActiveCompoundEdit(new LayoutEdit((SlideModel) model, (EditableObject) null));
		}

		DoorsRecord auxSheet = doc.getAuxSheet();
		DoorsRecord otherSheet;
		if (auxSheet.getSheetType() == 1) {
			otherSheet = auxSheet.getMainSheet();
		} else {
			otherSheet = auxSheet;
		}
		// The main sheet's modified flag is read before any update. For an aux sheet of type 1
		// this is its main sheet; otherwise it is the aux sheet itself.
		boolean isUndo = otherSheet.isModified();
		FieldHandler fh = (FieldHandler) doc.getHandler(4);
		if (FUtilities.hasField(doc)) {
			fh.update(0, doc.getLength(0), PGFIELDTYPE);
		}

		updateTextBoxField(auxSheet, model.isKindUpdate(), pictOnly);
		STWord dw = model.clearElements().getNotePane();
		Document2 doc1 = dw.getDocument();
		FieldHandler fh1 = (FieldHandler) doc1
				.getHandler(4);
		int length = model.getSlideCount();
		for (int i = 0; i < length; i++) {
			Slide curslide = model.getSlide(i);
			// Pending slides are skipped, since their notes hold only the prompt.
			if (!curslide.isPending()) {
				Paragraph textelement = curslide
						.getOrCreateComposeElement();
				if (FUtilities.hasField(doc1)) {
					fh1.update(textelement.getStartOffset(doc1),
							textelement.getLength(doc1), PGFIELDTYPE);
				}
			}
		}

		if (undo && ew != null) {
			ew.fireUndoableEditUpdate(CommandLabels.UPDATE_FIELD);
		}

		// A refresh without undo or pictOnly on a document that was unmodified beforehand clears
		// the modified flag, so the refresh alone does not mark the document as changed.
		if (!undo && !pictOnly && !isUndo) {
			otherSheet.setModified(false);
		}

		if (ew != null)
			ew.startViewEvent();
	}

	/**
	 * 画备注页面
	 * 
	 * @param ew
	 * @param comp
	 */
	public static void updateNote(STWord ew, ComposeElement comp) {
		// Shows comp in the notes editor and, outside focus view 9, fits the paper width to the
		// parent's width divided by the zoom. For example, a parent 800 wide at zoom 2.0 gives
		// 400. A stored width of 398.5 differs by 1.5 and is updated, while a difference of 1 or
		// less is left. In the notes focus (3), a pending slide's extra text is trimmed to its
		// paragraph end, and the caret goes to the start.
		if (ew == null || comp == null) {
			return;
		}
		Document2 doc = ew.getDocument();
		doc.getSysSheet().setBatching(true);
		try {
			FlowRootView pr = (FlowRootView) ew.getUI().getLayout().getChildView();
			pr.setElement(comp);
			if (ew.getParent() != null) {
				com.android.a.a.j dim = new com.android.a.a.j(((View) ew.getParent()).getWidth(),
						((View) ew.getParent()).getHeight());
				// A zero-size parent returns here. The finally block still clears batching, but
				// the refresh, the trimming and the repaint are skipped.
				if (dim.a <= 0 || dim.b <= 0) {
					return;
				}
				float pageWidth = dim.a / ew.getZoom();
				if (((PresentationView) ColorHelper.getSheetFromDocument(
						doc).getPane()).getCurrentFocusView() != 9) {
					AttributeStyleManager sm = ((AttributeStyleManager) doc
							.getAttributeStyleManager());
					// 当前备注页宽与考虑zoom后的真实宽的差如果大于1,则更新页宽.
					if (Math.abs(FontSizeUtil.scaleUp(sm
							.getPaperWidth(sm.getSectionPaper(comp))) - pageWidth) > 1) {
						ContentTypeUtil.applyPaperSize(doc, comp, pageWidth,
								dim.b, true);

					}
				}
			}
			pr.refresh();
			ew.startViewEvent();
		} finally {
			doc.getSysSheet().setBatching(false);
		}
		if (((PresentationView) ColorHelper.getSheetFromDocument(
				doc).getPane()).getCurrentFocusView() == 3) {
			PresentationModel model = (PresentationModel) ColorHelper.getModel(doc);
			// 备注为空时删除多余文字，只保留段落结束符.
			Slide curslide = model.getActiveSlide2();
			if (curslide != null && curslide.isPending()
					&& comp.getLength(doc) > 1) {
				WPDocument wpDoc = (WPDocument) doc;
				wpDoc.deleteRange(comp.getStartOffset(doc),
						comp.getLength(doc) - 1);
			}
			ew.startViewEvent();
			ew.getCaret().moveTo(comp.getStartOffset(doc));
		}
		ew.invalidate();
		ew.repaint();
	}

	/**
	 * @param ew
	 * @param comp
	 * @param width
	 * @param height
	 * @param focusview
	 */
	public static void updateNote(STWord ew, ComposeElement comp, float width, int height, int focusview) {
		// Same as the two-argument updateNote, but the caller gives the size and focus view. This
		// overload does no notes trimming, caret move or repaint.
		if (ew == null || comp == null) {
			return;
		}
		Document2 doc = ew.getDocument();
		doc.getSysSheet().setBatching(true);
		try {
			FlowRootView pr = (FlowRootView) ew.getUI().getLayout().getChildView();
			pr.setElement(comp);
			if (width <= 0 || height <= 0) {
				return;
			}
			float pageWidth = width / ew.getZoom();
			if (focusview != 9) {
				AttributeStyleManager sm = ((AttributeStyleManager) doc
						.getAttributeStyleManager());
				// 当前备注页宽与考虑zoom后的真实宽的差如果大于1,则更新页宽.
				if (Math.abs(FontSizeUtil.scaleUp(sm
						.getPaperWidth(sm.getSectionPaper(comp))) - pageWidth) > 1) {
					ContentTypeUtil.applyPaperSize(doc, comp, pageWidth,
							height, true);

				}
			}
			pr.refresh();
			ew.startViewEvent();
		} finally {
			doc.getSysSheet().setBatching(false);
		}
	}

	/**
	 * 更新标尺相关信息。
	 * 
	 * @param slideCtrl
	 *            Slide View
	 * @param model
	 *            PresentationModel
	 * @return 总是返回true
	 */
	public static boolean updateRulerInfo(AbstractSlideView slideCtrl, PresentationModel model) {
		return true;
	}

	/**
	 * 更新文本框中的页眉页脚和域。
	 * 
	 * @param sheet
	 *            表
	 * @param isKindUpdate
	 *            是否调整批注的隐藏标记
	 * @param pictOnly
	 *            是否同时更新版式页
	 */
	private static void updateTextBoxField(DoorsRecord sheet, boolean isKindUpdate, boolean pictOnly) {
		// Refreshes the header, footer, date and slide-number text in each text box of row 48 that
		// belongs to a page still in its presentation. Editor type 14 boxes also get a field
		// update and, when isKindUpdate is set, comment markers. Changed boxes are recalculated,
		// laid out and added to any active LayoutEdit. That way updateDateAndTime's undo step
		// covers them.
		int count = sheet.rowLength(48);
		TextObject scoreContainer;
		// The four slots hold, in order, the date and time, the footer, the slide number and the
		// header; an empty or null slot is written as a single space.
		String[] fields = new String[4];
		for (int k = 0; k < count; k++) {
			Object obj = sheet
					.getRaw(48, k);
			if (!(obj instanceof TextObject)) {
				continue;
			}
			scoreContainer = (TextObject) obj;
			if (scoreContainer.getSolidObject() == null
					|| scoreContainer.getSolidObject().getShapeModel() == null) {
				continue;
			}
			EditableObject myobject = scoreContainer.getSolidObject();
			PresentationModel model = ((ShapeGroup2) myobject.getShapeModel()).getModel2(); // choice: the group's presentation, as goToObject reads it (sg.getModel2()) and the lines below cast the shape model
			if (model == null) {
				continue;
			} else {
				if (model.indexOf((ShapeGroup2) myobject.getShapeModel()) == -1) {
					continue;
				}
			}

			STWord ew = scoreContainer.getEWord();
			Document2 doc = ew.getDocument();
			ComposeElement range = scoreContainer.getRange();
			ew.stopViewEvent();
			boolean repaint = false;
			if (!((ShapeGroup2) myobject.getShapeModel()).isHidden()) { // choice: the shape model is the ShapeGroup2 the next line and the indexOf test above cast it to
				ShapeGroup2 bs = (ShapeGroup2) myobject
						.getShapeModel();
				// Placeholders of zoom kind 5 are refreshed only when pictOnly is set, and they
				// take their values from their layout's settings. The number is the slide's index
				// plus the first index, so index 2 with a first index of 1 gives "3".
				if (bs.getZoom() == 5) {
					if (!pictOnly)
						continue;
					BackgroundSettings bgSettings = ((SlidePlaceholder) bs)
							.getLayout();
					if (bgSettings != null) {
						if (bgSettings.hasDateTime()) {
							fields[0] = bgSettings.getDateTime();
						}
						if (bgSettings.hasFooter()) {
							fields[1] = bgSettings.getFooter();
						}
						fields[2] = String.valueOf(bs.getModel2()
								.indexOf(bs)
								+ bgSettings.getPresentation().getFirstIndex());
						if (bgSettings.hasHeader()) {
							fields[3] = bgSettings.getHeader();
						}
					}
				} else {
					boolean filum2slide = true;
					// On a title slide whose presentation does not show these fields there, the
					// date, footer and header are not taken; the slide number always is.
					if (bs.isTitleSlide()
							&& !bs.getModel2().isShowOnTitleSlide()) {
						filum2slide = false;
					}
					if (bs.hasDateTime()
							&& filum2slide) {
						fields[0] = bs.getDateTime();
					}

					if (bs.hasFooter()
							&& filum2slide) {
						fields[1] = bs.getFooter();
					}
					fields[2] = String.valueOf(bs.getModel2().indexOf(bs)
							+ bs.getModel2().getFirstIndex());

					if (bs.hasHeader()
							&& filum2slide) {
						fields[3] = bs.getHeader();
					}
				}

				if (fields[0] == null || fields[0].length() == 0) {
					fields[0] = " ";
				}
				if (fields[1] == null || fields[1].length() == 0) {
					fields[1] = " ";
				}
				if (fields[2] == null || fields[2].length() == 0) {
					fields[2] = " ";
				}
				if (fields[3] == null || fields[3].length() == 0) {
					fields[3] = " ";
				}
				// Documents of content type 10 are rewritten through the presentation's view port;
				// all others through their own document.
				if (doc.getContentType() == 10) {
					repaint = PModelUtil.replaceHeaderFooter(bs.getModel2().getViewPort(), range,
							fields);
				} else {
					repaint = PModelUtil.replaceHeaderFooter(doc, range, fields);
				}
			}

			else {

				repaint = false;

			}

			if (scoreContainer.getEditorType() == 14) {
				long start = range.getStartOffset(doc);
				long end = range.getEndOffset(doc);
				if (FUtilities.hasField(doc, start, end)) {
					FieldHandler fh = (FieldHandler) doc
							.getHandler(4);
					fh.update(start, end - start, PGFIELDTYPE);
					repaint = true;
				}

				if (isKindUpdate) {

					adjustCommentHide(ew, doc, start, end);
				}
			}

			if (repaint) {
				ew.getUI().getRenderer().clearCache();
				myobject.recalc(model.getSelectedTextObject());
				LayoutUpdater.layoutEditObject(myobject, model.getSelectedTextObject()
						.getView(), 1);
				if (ew.getUndoManager() != null) {
					Edit ce = ew.getUndoManager().getActiveUndoEdit();
					if (ce instanceof LayoutEdit) {
						((LayoutEdit) ce).addTargets(new EditableObject[] { myobject });
					}
				}
			}
			ew.startViewEvent();
		}
	}
}
