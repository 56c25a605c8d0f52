/*
 * Keeps text objects' frames in step with their laid-out text. As a document listener,
 * changedUpdate picks the affected objects by the document's content type and sends each to
 * layoutEditObject: a range of slides for type 8, the current edit object, the objects at an
 * offset, or the event's components. updateStructure forwards to changedUpdate. layoutEditObject
 * takes the measured root-view size, chart-attribute insets and alignment, writes new bounds back,
 * resizes the inline editor while editing and fires a selection-state event. TextUtils2.flagBits
 * is shared static state taken from the event during dispatch and set back to 0 afterwards.
 */
package emo.layout;

import android.view.View;

import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.editor.control.ViewController;
import app.table.action.TextEditor;
import emo.doc.model.Document2;
import emo.doc.model.DocumentEvent;
import emo.doc.model.Paragraph;
import emo.i.i.layout.LayoutView;
import emo.api.text.view.RootView2;
import emo.i.view.CellState;
import emo.i.view.ShapePainter;
import emo.commonkit.ChartAttributes;
import emo.commonkit.MeasureUtil;
import emo.commonkit.ShapeUtils2;
import app.doors.AttributeTable;
import app.doors.DoorsRecord;
import emo.graphics.ObjectEditView;
import emo.graphics.ShapeSelectionEvent;
import app.layout.AutoFit;
import app.shape.edit.LayoutHelper;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.FontSizeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.control.TextDocumentListener;
import emo.simpletext.model.CodeClassifier;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.table.TableHelper;

import java.util.Vector;

/**
 * 观察者类，负责处理布局计算和变化事件。
 *
 */
public final class LayoutUpdater implements TextDocumentListener {

	/**
	 * View and controller the listener works through; once detach sets it to null, every change
	 * event is ignored.
	 */
	private ObjectEditView editor;

	/**
	 * 创建观察者。
	 * 
	 * @param editor 视图控制器
	 */
	public LayoutUpdater(ObjectEditView editor) {
		this.editor = editor;
	}

	/**
	 * 触发完全重新布局可编辑对象。
	 * 
	 * @param object 可编辑对象
	 * @param controller 视图控制器
	 */
	public static void relayoutEditObject(EditableObject object, ViewController controller) {
		// Only text editors are handled; dolayout reflows the text first so the root size read
		// next is current, and event 2 writes the bounds even if they are unchanged.
		if (object != null && object.getSolidEditor() instanceof TextEditor) {
			((TextEditor) object.getSolidEditor()).dolayout();
			LayoutUpdater.layoutEditObject(object, controller, 2);
		}
	}

	/**
	 * The event value controls two checks: 0 suppresses the final state-change event, 2 skips the
	 * unchanged-bounds shortcut, and 1 (used by the listener) keeps both checks.
	 */
	public static void layoutEditObject(EditableObject object, ViewController controller, int event) {

		float oldX, oldY;

		if (object == null) {
			return;
		}
		SolidObjectEditor editor = object.getSolidEditor();
		// Objects with a secondary editor are left untouched, as are objects whose editor is not a
		// text editor.
		if (editor == null || !(editor instanceof TextEditor) || object.getSecondaryEditor() != null) {
			return;
		}

		if (object.needsAutoFit()) {
			AutoFit.fitObject(object);
		}

		// Recorded after auto-fit, so the final comparison only sees moves made by this layout.
		oldX = object.getLeft();
		oldY = object.getTop();

		TextEditor tEditor = (TextEditor) editor;
		int type = object.getLayoutType();
		AttributeTable table = object.getAttrTable();
		int c = object.getCategory();
		int s = object.getSeries();

		boolean isAuto = ChartAttributes.isVisible(table, c, s);
		int flag = ChartAttributes.getLayout(table, c, s);
		boolean isVert = TextUtils2.isCertainType(flag);
		boolean extend = ChartAttributes.isMode(table, c, s);
		boolean normal = false;

		if (type != 2 && !isAuto && !extend) {
			normal = true;
		}
		// Taken with the line above, this returns only when the type is not 2, the object is not
		// auto-sized and extend mode is set.
		if (type != 2 && !isAuto && !normal) {
			return;
		}

		STWord word = tEditor.getEWord();
		Document2 doc = word.getDocument();

		// Holds x, y, width and height as a(), b(), d() and c(); it starts from the initial
		// geometry, and stored text bounds replace that geometry when present.
		com.android.a.a.d.p rect = new com.android.a.a.d.p.b(), temp = null;
		rect.d(object.getInitialGeometry());
		if (object.hasTextBounds()) { // as the first-commit twin AutoFit: the text bounds when set
			temp = object.getTextBounds();
			rect.d(temp);
		}

		// While a type 1 root view is not ready, the stored text bounds are cleared so the next
		// pass starts again from the initial geometry.
		if (type == 1 && tEditor.getRootView() != null && !((RootView2) tEditor.getRootView()).isReady()) {
			object.setTextBounds((com.android.a.a.d.p) null);
			return;
		}

		// Fixed objects are sized like auto objects, never stretched, and later skip both
		// alignment shifts.
		if (object.isFixed()) {
			isAuto = true;
			extend = false;
		}

		double h = 0, w = 0;
		LayoutView view = null;

		DoorsRecord record = object.getRecord();
		byte ctype = tEditor.getDefaultTextType();
		boolean oedit = tEditor.isEditing();

		// When not editing, a type 2 object with a default text type and a range of length 1 is
		// measured from placeholder text. The size is a fixed 200 by 52 PPP if the view controller
		// is editing read-only; otherwise it comes from a default-text view built for the frame
		// size. Every other case uses the object's own root view.
		if (type == 2 && ctype != -1 && !oedit) {
			ComposeElement range = tEditor.getRange();
			if (range.getLength(doc) == 1) {
				emo.i.view.ViewController editViewController = ColorHelper.getViewController(record);
				if (editViewController.isEditing() && editViewController.getView3() != null && editViewController.isReadOnly()) {
					w = 200;
					h = MeasureUtil.PPP * 52.0F;
				} else {
					if (editViewController.getView3() != null) {
						editViewController.refresh();
					}

					STWord defTextEditor = ContentTypeUtil.getManager().getTextEditor(record, 14);
					// Replacing doc here means the later paragraph-alignment lookup reads the
					// default document.
					doc = defTextEditor.getDocument();

					view = editViewController.getTool().getDefaultTextView(tEditor, doc, (float) rect.d(), (float) rect.c());
					if (view != null) {
						RootView2 rootView = (RootView2) view;
						w = rootView.getRootWidth();
						h = rootView.getRootHeight();
					} else {
						return;
					}
				}
			} else {
				view = tEditor.getRootView();
				if (view == null) {
					return;
				}
				RootView2 rootView = (RootView2) view;
				w = rootView.getRootWidth();
				h = rootView.getRootHeight();
			}
		} else {
			view = tEditor.getRootView();
			if (view == null) {
				return;
			}
			RootView2 rootView = (RootView2) view;
			w = rootView.getRootWidth();
			h = rootView.getRootHeight();
		}

		// Insets in scaled units: offsetX is left, offsetY right, gapX top and gapY bottom, as the
		// position and size formulas below use them.
		float offsetX = FontSizeUtil.scaleUp(ChartAttributes.getOffset(table, c, s));
		float offsetY = FontSizeUtil.scaleUp(ChartAttributes.getSpacing(table, c, s));
		float gapX = FontSizeUtil.scaleUp(ChartAttributes.getGap(table, c, s));
		float gapY = FontSizeUtil.scaleUp(ChartAttributes.getSize(table, c, s));

		// The text origin starts inside the frame, past the left and top insets.
		double locX = rect.a() + offsetX;
		double locY = rect.b() + gapX;

		if (w == 0) {
			w = 1;
		}

		// 按对象的对齐方式调整文本位置
		int align = ChartAttributes.getKind(table, c, s);
		// Vertical alignment along the text block. Example, horizontal with align 1: frame height
		// 100, h 40, gaps 5 and 5 gives locY -= (40-100+10)/2, a shift of +25, so locY = top+30
		// and the text is centred in the 90-high inner area.
		if (type == 2 && !object.isFixed()) {
			if (align == 1 || align == 4) {
				if (isVert) {
					locX -= (w - rect.d() + offsetX + offsetY) / 2;
				} else {
					locY -= (h - rect.c() + gapY + gapX) / 2;
				}
			} else if (align == 2 || align == 5) {
				if (!isVert) {
					locY = rect.b() + rect.c() - h - gapY;
				} else if (flag == 2) {
					locX = rect.a() + rect.d() - w - offsetY;
				}
			} else if (isVert && flag != 2) {
				locX = rect.a() + rect.d() - w - offsetY;
			}
		}

		// Extend mode stretches the text across the frame: height for vertical text and width for
		// horizontal text, less both insets.
		if (extend) {
			if (isVert) {
				h = rect.c() - gapX - gapY;
			} else {
				w = rect.d() - offsetX - offsetY;
			}

		} else if (type == 2 && !object.isFixed()) {
			int alignType;
			ComposeElement range;
			// For align values below 3, the alignment of the paragraph in the first row's cell
			// decides; the alternate table is used for editor type 10. Other values centre the
			// text (1).
			if (align < 3 && (range = tEditor.getRange()) != null) {
				int row = range.getStartParaRow(doc);
				Paragraph p = CodeClassifier.getCell(
						tEditor.getEditorType() == 10 ? record.getAltTable() : record.getMainTable(), row, 0);
				alignType = doc.getAttributeStyleManager().getParaAlignType(p.getAttributes());
			} else {
				alignType = 1;
			}

			// Example, horizontal and centred: frame width 200, insets 10 and 10, w 80 gives locX
			// += (200-20-80)/2 = 50.
			if (alignType == 1) {
				if (isVert) {
					locY += (rect.c() - gapX - gapY - h) / 2;
				} else {
					locX += (rect.d() - offsetX - offsetY - w) / 2;
				}

			} else if (alignType == 2) {
				if (isVert) {
					locY = rect.b() + rect.c() - gapY - h;
				} else {
					locX = rect.a() + rect.d() - offsetY - w;
				}
			}
		}

		// For auto-sized type 1 text, the paragraphs are scanned from the view's start, stepping
		// past each paragraph's end. The scan stops early if the next start would equal the
		// current one, and if any paragraph has align type 4 the root's fit width is used.
		if (isAuto && !extend && type == 1) {
			long s1 = view.getElemStart(doc);
			long e = view.getElemEnd(doc);
			Paragraph p;
			long pos;
			boolean distribute = false;
			STAttrStyleManager sm = doc.getAttributeStyleManager();
			while (s1 < e) {
				p = doc.getParagraph(s1);
				if (sm.getParaAlignType(p.getAttributes()) == 4) {
					distribute = true;
					break;
				}
				pos = p.getEndOffset(doc);
				if (pos + 1 != s1) {
					s1 = pos + 1;
				} else {
					break;
				}
			}
			if (distribute && view instanceof RootView2) {
				w = ((RootView2) view).getFitWidth();
			}
		}

		// Width of unstretched type 1 text is capped at the editor's maximum.
		if (!extend && type == 1) {
			double max = tEditor.getMaxWidth();
			if (w > max) {
				w = max;
			}
		}

		// Converts the text box back to the outer frame by moving out by the left and top insets
		// and adding all four insets to the size. Normal objects then keep the frame's own size
		// across the line direction.
		locX -= offsetX;
		locY -= gapX;
		w += offsetX + offsetY;
		h += gapX + gapY;
		if (normal) {
			if (isVert) {
				w = rect.d();
			} else {
				h = rect.c();
			}
		}
		rect.b(locX, locY, w, h);

		boolean ignore = false;
		com.android.a.a.d.p oldGeom = object.getBoundsGeometry();
		// Positions and sizes are compared as truncated ints, so changes smaller than a unit count
		// as unchanged and end the method before any write or event.
		if (event != 2
				&& ((int) rect.a() == (int) oldGeom.a() && (int) rect.b() == (int) oldGeom.b())
				&& ((int) rect.d() == (int) oldGeom.d() && (int) rect.c() == (int) oldGeom.c())) {
			ignore = true;
		}
		if (ignore) {
			return;
		}

		// Only auto-sized or normal objects have their frame resized; all others just store the
		// new text bounds.
		if (isAuto || normal) {
			object.setRect((float) locX, (float) locY, (float) w, (float) h);
			if (controller != null && controller.getMediator() != null) {
				controller.getMediator().changeTextAction(object);
			}
		}

		object.setTextBounds(rect); // as the twins SheetDrawView/WPShapeView

		// For non-auto type 2 objects, the text is fitted into the new bounds when the document's
		// undo flag is set.
		if (!isAuto && type == 2 && doc.getUndoFlag()) {
			TextUtils2.autoFitText(object, rect.getBounds(), word, isVert);
		}

		// While editing, the on-screen editor is placed: the layout rect is recomputed at scale 1,
		// the text origin is scaled to view space (y is also divided by the width-height scale),
		// and the view location is added.
		if (controller != null && oedit) {
			if (type != 1) {
				rect = LayoutHelper.computeLayoutRect(object, 1.0, 1.0, null);
				double sx = (rect.a() + offsetX) * controller.getViewScale();
				double sy = (rect.b() + gapX) * controller.getViewScale() / controller.getWHScale();
				com.android.a.a.d.n dp = controller.getViewLocation();
				if (dp != null) {
					sx += dp.a();
					sy += dp.b();
				}
				// Attaches the root view when the layout has none, so the measure below has
				// content to size.
				if (word.getUI().getLayout().getRoot() == null) {
					word.getUI().getLayout().setChildView((byte) 6, view, false);
				}
				com.android.a.a.j size = word.getUI().measure((View) word);
				// Width is kept at least 1; non-editable component types are then resized, type 0
				// by size only and others with position.
				if (size.a <= 0) {
					size.a = 1;
				}
				if (!ContentTypeUtil.isEditableType(word.getComponentType())) {
					if (type == 0) {
						word.setSize(size.a, size.b);
					} else {
						word.setBounds((int) sx, (int) sy, size.a, size.b);
					}
				}
			}
		}

		// Fired unless the event is 0 or events are suppressed; type 1 objects fire only when the
		// layout moved them.
		if (event != 0 && controller != null && controller.getMediator() != null) {
			if ((!LayoutHelper.suppressEvents)) {
				if (type != 1 || oldX != object.getLeft() || oldY != object.getTop()) {
					controller.getMediator().getModel().fireStateChangeEvent(
							ShapeSelectionEvent.obtain(controller, new EditableObject[] { object }, true));
				}
			}
		}
	}

	/**
	 * 重新布局与给定文本范围相交的幻灯片文本对象。
	 * 
	 * @param doc 文档对象
	 * @param start 起始偏移量
	 * @param end 长度
	 * @param controller 视图控制器
	 */
	public static void layoutRange(Document2 doc, long start, long end, ViewController controller) {

		// Offsets at or above this limit are skipped, as are documents whose content type is not
		// text.
		if (start >= 5764607523034234880L || !ContentTypeUtil.isTextType(doc.getContentType())) {
			return;
		}

		emo.i.view.ViewController mc = ColorHelper.getViewController(doc);
		Document2 viewPort = mc.getViewPort();
		STWord editor = ContentTypeUtil.getManager().getTextEditor(mc.getModel(), 10);
		// Proceeds only when the view port is in sync with the type 10 text editor's document.
		if (viewPort == null || editor == null || !viewPort.isSynch(editor.getDocument())) {
			return;
		}

		try {

			// end is a length, so the sections run from the one holding start to the one holding
			// start+end.
			int start1 = TextUtils2.getSectionIndexFor(viewPort, start);
			int end1 = TextUtils2.getSectionIndexFor(viewPort, start + end);
			Vector<EditableObject> objects;
			CellState slide;
			SolidObjectEditor solid;
			long pos1, pos2;

			EditableObject object1, object2, object3;

			for (int i = start1; i <= end1; i++) {
				slide = mc.getSlideAt(i);
				objects = new Vector<EditableObject>();
				object1 = slide.getPrimary();
				if (object1 != null) {
					objects.add(object1);
					solid = object1.getSolidEditor();
					pos1 = ((TextEditor) solid).getRange().getStartOffset(viewPort);
					pos2 = ((TextEditor) solid).getRange().getEndOffset(viewPort);
					// Overlap test: the object's range holds the edit start, holds the edit end,
					// or lies inside the edit. Example: range 10–20 with start 15 and length 10
					// passes on the first clause.
					if ((pos1 <= start && pos2 > start) || (pos1 <= start + end && pos2 > start + end)
							|| (pos1 >= start && pos2 <= start + end)) {
						layoutEditObject(object1, controller, 1);
					}
				}
				object2 = slide.getSecondary();
				if (object2 != null) {
					objects.add(object2);
					solid = object2.getSolidEditor();
					SolidObjectEditor textEditor = solid;
					// Secondary and tertiary objects are relaid only when their editor type is 10.
					if (((TextEditor) textEditor).getEditorType() == 10) {
						pos1 = ((TextEditor) solid).getRange().getStartOffset(viewPort);
						pos2 = ((TextEditor) solid).getRange().getEndOffset(viewPort);
						if ((pos1 <= start && pos2 > start) || (pos1 <= start + end && pos2 > start + end)
								|| (pos1 >= start && pos2 <= start + end)) {
							layoutEditObject(object2, controller, 1);
						}
					}
				}

				object3 = slide.getTertiary();
				if (object3 != null) {
					objects.add(object3);
					solid = object3.getSolidEditor();
					SolidObjectEditor textEditor = solid;
					if (((TextEditor) textEditor).getEditorType() == 10) {
						pos1 = ((TextEditor) solid).getRange().getStartOffset(viewPort);
						pos2 = ((TextEditor) solid).getRange().getEndOffset(viewPort);
						if ((pos1 <= start && pos2 > start) || (pos1 <= start + end && pos2 > start + end)
								|| (pos1 >= start && pos2 <= start + end)) {
							layoutEditObject(object3, controller, 1);
						}
					}
				}

				// Every non-null object is handed back to the slide, whether or not it was relaid.
				if (mc.isVisible()) {
					mc.setSlideShapes(slide, objects);
				}
			}

		} catch (Exception e) {
		}

		// Also runs after an exception in the loop, because the catch above swallows it.
		controller.repaint(null, false);
	}

	public void detach() {
		editor = null;
	}

	/**
	 * 文档属性或内容变更时的响应。
	 * 
	 * @param event
	 *            文档消息
	 */
	@Override
	public void changedUpdate(DocumentEvent event) {
		if (editor == null) {
			return;
		}
		// Published for the layouts below and reset at the end; the type 8 branch clears it first.
		TextUtils2.flagBits = event.getFlagBits();
		EditableObject object = editor.getEditObject();
		Document2 doc = event.getDocument();
		int editype = doc.getContentType();
		EditableObject[] objects;
		if (editype == 8) {

			TextUtils2.flagBits = 0;
			layoutRange(doc, event.getOffset(), event.getLength(), editor);

		} else if (!ContentTypeUtil.isEditableType(editype) && editype != 13 && !TextUtils2.pendingFlag) {
			if (object != null) {
				layoutEditObject(object, editor, 1);
			}
		} else {
			long offset = event.getOffset();
			// For offsets of this type, the text object at the offset in the auxiliary sheet is
			// relaid when not editing; while editing, every selected object is relaid.
			if (ElementFactory.getOffsetType(offset) == 5764607523034234880L) {
				if (!editor.isEditing()) {
					object = TextUtils2.findTextObject(doc.getAuxSheet(), offset);
					if (object != null) {
						layoutEditObject(object, editor, 1);
					}
				} else {
					objects = TableHelper.getSelectedObjects(editor);
					if (objects != null) {
						for (int i = 0; i < objects.length; i++) {
							layoutEditObject(objects[i], editor, 1);
						}
					}
				}

			} else {
				objects = event.getComponents();
				if (objects != null) {
					for (int i = 0; i < objects.length; i++) {
						// Components with attached content are skipped.
						if (!ShapeUtils2.hasAttachedContent(objects[i])) {
							layoutEditObject(objects[i], editor, 1);
						}
					}
				}
			}
		}
		TextUtils2.flagBits = 0;
	}

	/**
	 * A change of the document's structure moves text as a content change does, so the edited
	 * objects are laid out again the same way.
	 */
	@Override
	public void updateStructure(DocumentEvent event) {
		changedUpdate(event);
	}
}
