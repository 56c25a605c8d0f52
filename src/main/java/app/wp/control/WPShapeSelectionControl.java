/*
 * Keeps floating-object selection in step with the caret of an STWord in text editing and restores
 * a caret place kept in the document's system sheet. The five getters read auxiliary slots 1 to 5
 * under key 1 of that sheet and return zero when a slot is empty. onFocus uses whether anchor and
 * dot are exactly one apart to decide between selecting the shape, floating table or edit object
 * at that position and deselecting what the mediator holds. onOffsetChange scales the stored
 * values with FontSizeUtil, moves the caret to a point and then to the given offset, and fires a
 * status event.
 */
package app.wp.control;

import emo.interfacekit.table.TableUtils2;
import com.android.a.a.ac;
import emo.graphics.ShapeSelectionEvent;
import emo.drawing.shape.ObjectContainer;
import emo.editor.control.EditableObject;
import emo.editor.control.ViewController;
import app.table.action.EditorControl;
import emo.doc.model.Document2;
import emo.i.i.layout.LayoutView;
import emo.table.util.TableCellUtil;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.EmptyControlListener;
import emo.simpletext.control.FontSizeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.control.WordLayoutContext;
import emo.simpletext.table.TableHelper;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.linkrange.LinkRangeUtil;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.layout.BlockView;
import emo.wp.layout.FloatTableView;
import emo.wp.layout.ParagraphView;
import emo.wp.layout.ViewUtil;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;

/*
 * 进入文字编辑状态后,选择浮动式对象
 */
public class WPShapeSelectionControl extends EmptyControlListener {

	public WPShapeSelectionControl() {
	}

	@Override
	public long getStartOffset(Document2 doc) {
		// Slot 1 of key 1; an empty slot gives 0, so an empty slot and a stored 0 look the same to
		// callers.
		Long off = (Long) AuxSheetUtil.getAuxValue(doc.getSysSheet(), 1, 1);
		if (off == null) {
			return 0L;
		} else {
			return off.longValue();
		}
	}

	@Override
	public long getEndOffset(Document2 doc) {
		Long off = (Long) AuxSheetUtil.getAuxValue(doc.getSysSheet(), 1, 2);
		if (off == null) {
			return 0L;
		} else {
			return off.longValue();
		}
	}

	@Override
	public long getMaxOffset(Document2 doc) {
		Long off = (Long) AuxSheetUtil.getAuxValue(doc.getSysSheet(), 1, 3);
		if (off == null) {
			return 0L;
		} else {
			return off.longValue();
		}
	}

	@Override
	public float getSpacing(Document2 doc) {
		Float spacing = (Float) AuxSheetUtil.getAuxValue(doc.getSysSheet(), 1, 4);
		if (spacing == null) {
			return 0;
		} else {
			return spacing.floatValue();
		}
	}

	@Override
	public float getHeight(Document2 doc) {
		Float height = (Float) AuxSheetUtil.getAuxValue(doc.getSysSheet(), 1, 5);
		if (height == null) {
			return 0;
		} else {
			return height.floatValue();
		}
	}

	@Override
	public void onFocus(STWord word) {
		if (word == null) {
			return;
		}
		// Text component types get no object selection handling.
		if (ControlUtil.isTextComponentType(word.getComponentType())) {
			return;
		}
		long caretPos = word.getCaret().getAnchor();
		long cursor = word.getCaret().getDot();
		// The lower end of the selection is the position examined for objects and views.
		long offset = Math.min(caretPos, cursor);
		LayoutView plv = ViewUtil.getViewAt(word, offset, false);
		// A view of type 4 is replaced by the cell found at offset.
		if (plv != null && plv.getType() == 4) {
			plv = TableUtils2.findCellAt(plv, offset, false);
		}
		// A one-position selection is treated as selecting the object at offset; anchor 8 and dot
		// 9 give offset 8.
		if (Math.abs(caretPos - cursor) == 1) {
			Document2 doc = word.getDocument();
			WPShapeMediator m = (WPShapeMediator) word.getMediator();
			ViewController controller = m.getView();
			EditableObject obj = WPShapeUtil.getShapeByOffset(doc, offset);
			if (obj != null) {
				long range = doc.getPosition(obj.getPositionID());
				long off = WpTextUtils.getAreaMask(range);
				// In document type 6, a shape with area mask 0 that is not inside a shape is left
				// unselected.
				if (ContentTypeUtil.getDocumentType(doc) == 6 && off == 0 && !ControlUtil.isInsideShape(word, range, true)) {
					return;
				}
				// 浮动图片,选中
				obj.setSelected(controller, true);
				// When the anchor is in area type 5 while an object is being edited, the edit
				// object is deselected, as is each selected object whose class is exactly
				// ObjectContainer; subclasses are kept.
				if (ControlUtil.getAreaType(caretPos) == 5 && controller.isEditing()) {
					controller.getEditObject().setSelected(controller, false);
					EditableObject objs[] = m.getSelectedObjects(0);
					if (objs != null) {
						for (int i = 0; i < objs.length; i++) {
							if (objs[i] != null && objs[i].getClass() == ObjectContainer.class) {
								m.deSelect(objs[i]);
							}
						}
					}
				}
				// State is synchronized to the new object before the selection event is fired.
				m.synchronizeState(obj);

				ShapeSelectionEvent event = ShapeSelectionEvent.obtain(controller, obj, false);
				m.fireStateChangeEvent(event);
			} else if (plv != null && (plv.getType() == 24 || plv.getType() == 25)) {
				LinkRangeUtil.deSelectAllLR(word);
				((FloatTableView) plv).selected = true;
				EditableObject eo = TableHelper.findObjectAt(doc, offset);
				if (eo != null && eo.isSelectable()) {
					m.deSelect(eo);
				}
				EditableObject objs[] = m.getSelectedObjects(0);
				if (objs != null) {
					for (int i = 0; i < objs.length; i++) {
						if (objs[i] != null) {
							m.deSelect(objs[i]);
						}
					}
				}
			} else if (!ContentTypeUtil.isSpecialArea(offset)) {
				EditableObject objs[] = m.getSelectedObjects();
				if (objs != null) {
					for (int i = 0; i < objs.length; i++) {
						if (objs[i] != null) {
							m.deSelect(objs[i]);
						}
					}
				}
			} else {
				// Inside a special area the current edit object is reselected when an object
				// exists at the anchor.
				EditableObject ceo = TableHelper.findObjectAtPosition(word.getDocument(), caretPos, false, word.getCaret().getBias());
				if (controller.isEditing() && ceo != null) {
					controller.getEditObject().setSelected(controller, true);
					m.synchronizeState(ceo);
				}
			}
		} else {
			EditableObject[] objs = null;
			// Kind 0 selections are checked normally, kind 4 inside special areas; non-fixed-size
			// objects are deselected unless the anchor-to-dot range lies inside a shape range, a
			// test that is the same for every object.
			if (!ContentTypeUtil.isSpecialArea(offset)) {
				objs = word.getMediator().getSelectedObjects(0);
			} else {
				objs = word.getMediator().getSelectedObjects(4);
			}
			if (objs != null) {
				for (int i = 0; i < objs.length; i++) {
					if (objs[i] != null && !objs[i].isFixedSize()) {
						if (!ControlUtil.isInsideShapeRange(word, caretPos, cursor)) {
							word.getMediator().deSelect(objs[i]);
						}
					}
				}
			}
			LinkRangeUtil.deSelectAllLR(word);
			if (ControlUtil.getAreaType(caretPos) == 5) {
				WPShapeMediator m = (WPShapeMediator) word.getMediator();
				// 文本编辑对象切换,取前一个起始偏移量
				if (word.getSelectionArray() != null && caretPos == word.getDocument().getAreaEndOffset(caretPos)) {
					caretPos -= 1;
				}
				EditableObject ceo = TableHelper.findObjectAtPosition(word.getDocument(), caretPos, false, word.getCaret().getBias());
				if (m.getView().isEditing() && ceo != null) {
					m.getView().getEditObject().setSelected(m.getView(), true);
					m.synchronizeState(ceo);
				}
			}
		}
	}

	@Override
	public void onTextInsert(STWord word, String str, boolean flag) {
		ContentTypeUtil.getManager().setZoomData(word, str, flag);
	}

	@Override
	public void onOffsetChange(STWord word, long offset) {
		// Layout type 0 skips the whole restore.
		if (word.getLayoutType() == 0) {
			return;
		}
		WPDocument doc = (WPDocument) word.getDocument();
		// Slots 2 and 3 become the pin point and slots 4 and 5 the caret target; the int casts
		// drop fractions before scaling.
		int startOff = (int) getEndOffset(doc);
		int endOff = (int) getMaxOffset(doc);
		float h = getSpacing(doc);
		float v = getHeight(doc);

		ac pin = new ac(0, 0);
		EditorControl caret = word.getCaret();
		startOff = (int) FontSizeUtil.scaleUp(startOff);
		endOff = (int) FontSizeUtil.scaleUp(endOff);
		h = FontSizeUtil.scaleUp(h);
		v = FontSizeUtil.scaleUp(v);

		pin.x = startOff;
		pin.y = endOff;
		// 选中对象,关闭选择
		if (FUtilities.hasAutoshape(doc)) {
			EditableObject obj[] = word.getMediator().getSelectedObjects();
			if (obj != null && TableHelper.isEditableObject(obj[0])) {
				obj[0].setSelected(word.getMediator().getView(), false);
			}
		}
		// The caret is hidden and moved to the point before the anchor is read, so selOldOff is
		// the anchor after that move.
		caret.setCaretVisible(false); // 让caret为不要显示
		caret.moveToPoint(h, v);
		long selOldOff = word.getCaret().getAnchor();
		// In view type 0, an offset in area type 1 with no leaf is moved to the start element of
		// its paragraph's block.
		if (word.getViewType() == 0) {
			if (ControlUtil.getAreaType(offset) == 1) {
				if (ViewUtil.getLeafAt(word, offset, false) == null) {
					ParagraphView pgv = ViewUtil.findViewAtOffset(word, offset);
					BlockView blockView = null;
					if (pgv != null) {
						blockView = pgv.getStyle();
					}
					if (blockView != null) {
						offset = blockView.getElemStart(word.getDocument());
					}
				}
			}
		}
		ControlUtil.moveCaret(true, word, selOldOff, offset, offset, caret.getBias(), true, false);
		// Scrolling happens only when both scaled pin values are zero, for example when slots 2
		// and 3 are empty.
		if (pin.x == 0 && pin.y == 0) {
			word.getCaret().scrollToCaret();
		}

		word.fireStatusEvent(); // 通知事件监控者设置状态栏

	}

	@Override
	public void onAreaChange(WordLayoutContext context, boolean end) {
	}

	@Override
	public void dispose() {
	}
}
