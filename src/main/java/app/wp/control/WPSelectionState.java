/*
 * Saves and restores the caret, the selection and the selected shapes when the editArea property
 * moves into or out of the values 1 and 2. onDetach stores the selection as PM2 positions in
 * lastIndex and lastPage and remembers a single selected shape in helper. It also switches a plain
 * view other than 0 to view 0 and moves the caret to the hit-tested point held in listener.
 * onAttach reverses this: it reselects helper while the aux sheet still lists it, or else restores
 * the caret from the stored positions, collapsing it when an offset's area mask is one of the
 * special values. It then clears the saved fields and switches back to the view recorded in flagK.
 * onPropertyChanged decides which of these runs.
 */
package app.wp.control;

import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import app.table.model.TableModel;
import app.table.action.EditorControl;
import emo.doc.model.AttributeSet2;
import emo.i.i.layout.LayoutView;
import app.shape.edit.CanvasLayout;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.ControlBase;
import emo.simpletext.control.STWord;
import emo.simpletext.control.WordLayoutContext;
import emo.simpletext.table.TableHelper;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.funcs.linkrange.LinkRangeUtil;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.layout.FloatTableView;
import emo.wp.layout.ViewUtil;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;

public class WPSelectionState extends ControlBase {

	/** The view type onDetach switched away from (to plain view 0); 0 when none. */
	private int flagK;

	@Override
	protected void onAttach() {
		EditorController mediator = host.getMediator();
		if (mediator != null) {
			// Objects whose offset mask is 1152921504606846976L or 2305843009213693952L are
			// deselected. For the mask 5764607523034234880L, the object found at that offset
			// decides with its own mask, and when no object is found the selection is left as it
			// is.
			EditableObject[] sos = mediator.getSelectedObjectsAndComment(0);
			if (sos != null) {
				// A lone selected object that is being edited has its editing stopped first.
				if (sos.length == 1
						&& mediator.getView().getEditMode() != 0) {
					mediator.getView().stopEdit();
				}
				for (int j = 0; j < sos.length; j++) {
					long offset = WPShapeUtil.getShapeOffset(host.getDocument(),
							sos[j]);
					long fate = WpTextUtils.getAreaMask(offset);
					if (fate == 1152921504606846976L
							|| fate == 2305843009213693952L) {
						mediator.deSelect(sos[j]);
					} else if (fate == 5764607523034234880L) {
						EditableObject eo = TableHelper.findObjectAt(host.getDocument(), offset);
						if(eo == null){
							continue;
						}
						fate = WpTextUtils.getAreaMask(
								WPShapeUtil.getShapeOffset(host.getDocument(), eo));
						if(fate == 1152921504606846976L
								|| fate == 2305843009213693952L){
							mediator.deSelect(sos[j]);
						}
					}
				}
			}
			if (mediator.getView() != null) {
				if (mediator.getView().isNeedInsertLink())
					mediator.getView().setNeedInsertLink(false);
			}
		}
		LinkRangeUtil.deSelectAllLR(host);
		boolean ck = host instanceof EWord;
		// Restores the saved state when enabled or when onDetach switched views; otherwise the
		// caret follows the pointer.
		if (enabled || flagK != 0) {
			if (lastIndex != -1 && lastPage != -1) {
				WPDocument doc = (WPDocument) host.getDocument();
				// Turns the positions onDetach stored in PM2 back into offsets; this happens only
				// when both were stored.
				caretStart = doc.getPM2().getValue(lastIndex);
				caretEnd = doc.getPM2().getValue(lastPage);
			}
			if (mediator != null) {
				if (helper != null) {
					int type = helper.getIndex();
					// When AuxSheetUtil finds no entry for type 49 and the helper's index, the
					// helper is dropped and the caret path below runs instead.
					if (AuxSheetUtil.findAuxEntry(host.getDocument().getAuxSheet(),
							49, type) == null) {
						helper = null;
					}
				}
				// Order of preference: the remembered shape first, then the saved caret when its
				// start is not special, then the fallback branch that collapses special ranges.
				if (helper != null && !isShapeAtSpecialOffset(helper)) {
					mediator.select(helper, true);
					mediator.synchronizeState(helper);

				} else if (!isSpecialOffset(caretStart)) {
					EditableObject o = TableHelper
							.findObjectAt(host.getDocument(), caretStart);
					if (o != null) {
						mediator.select(o, true);
						mediator.synchronizeState(o);
						mediator.getView().beginEdit(o);
					}
					if(o == null){
						// With no object at the caret start and a start mask of
						// 5764607523034234880L, the caret collapses to WPShapeUtil.adjustOffset
						// applied to offset 0.
						if(5764607523034234880L ==
								WpTextUtils.getAreaMask(caretStart)){
							long offset = WPShapeUtil.adjustOffset(host.getDocument(), 0);
							host.getCaret().setOffset(offset);
							host.getCaret().setEndOffset(offset);
						} else {
							clampSelection();
							host.getCaret().setOffset(caretStart);
							host.getCaret().setEndOffset(caretEnd);
							selectLinkedShape(caretStart, caretEnd, o);
						}
					} else {
						clampSelection();
						host.getCaret().setOffset(caretStart);
						host.getCaret().setEndOffset(caretEnd);
						selectLinkedShape(caretStart, caretEnd, o);
					}
				} else {
					long ofstart = WpTextUtils.getAreaMask(caretStart);
					long ofend = WpTextUtils.getAreaMask(caretEnd);
					// If either end carries any of the three masks, the caret collapses to the
					// adjusted offset 0; otherwise the saved range is restored unchanged.
					if (ofstart == 1152921504606846976L
							|| ofstart == 2305843009213693952L
							|| ofend == 1152921504606846976L
							|| ofend == 2305843009213693952L
							|| ofstart == 5764607523034234880L
							|| ofend == 5764607523034234880L) {
						{
							long offset = WPShapeUtil.adjustOffset(host.getDocument(), 0);
							host.getCaret().setOffset(offset);
							host.getCaret().setEndOffset(offset);
						}
					} else {
						host.getCaret().setOffset(caretStart);
						host.getCaret().setEndOffset(caretEnd);
					}
					LinkRangeUtil.selectCaret2LR(host);
				}
			}

		} else {
			long caret = host.getViewState().getMVInfo().getMouseOffset(false);
			host.getCaret().setSelection(caret,
					host.getViewState().getMVInfo().getLastOffset(), false, // choice: the end is the last offset the pointer reached
					false);
			// When the caret offset is of an inline type, the caret range is reapplied with both
			// ends at that offset.
			if (ContentTypeUtil.isInlineType(caret)) {
				ControlUtil.applyCaretRange(host, 0, caret, caret, host
						.getCaret().getPositionState());
			}
		}
		// The saved caret offsets and helper are cleared once they have been applied.
		caretStart = 0;
		caretEnd = 0;
		helper = null;
		// The switch back to the view in flagK happens while the scroller is released; the
		// scroller is reactivated only afterwards.
		host.getUI().getScroller().release();
		if (flagK != 0) {
			host.getActionManager().switchView(host, flagK);
		}
		host.getUI().getScroller().setActive(true);
		host.repaint();
		host.getActionManager().actionEnd(host, 15);
	}
	
	/**
	 * 选区长度恰为 1 时，选中该位置的图形；若该位置是浮动表格，
	 * 则将表格标记为选中，并取消 sub 及其所属画布的选中。
	 */
	private void selectLinkedShape(long start, long end, EditableObject sub) {
		// Runs only for a one-character selection: start 8 and end 7 differ by 1 and give a
		// realOffset of 7.
		if ( Math.abs(start - end) == 1 ) {
			long realOffset = Math.min(start, end);
			
			EditableObject realShape = WPShapeUtil.getShapeByOffset(host.getDocument(), realOffset);
			if ( realShape != null ) {

				host.getMediator().select(realShape, true);
				host.getMediator().synchronizeState(realShape);
			}
			
			// 浮动表格
			LayoutView rel = ViewUtil.getViewAt(host, realOffset, false);
			if ( rel != null && (rel.getType() == 24 || rel.getType() == 25) ) {
				LinkRangeUtil.deSelectAllLR(host);
				// The cast relies on every view of type 24 or 25 being a FloatTableView.
				FloatTableView ftv = (FloatTableView) rel;
				ftv.selected = true;
				// sub is null whenever no object was found at the caret start, and then only the
				// table is marked.
				if ( sub != null ) {
					sub.setSelected(host.getMediator().getView(), false);
					EditableObject canvas = CanvasLayout.findOwningCanvas( sub );
					if ( canvas != null ) {
						canvas.setSelected(host.getMediator().getView(), false);
					}
				}
			}
		}
	}

	/**
	 * True when the shape's document offset counts as special under isSpecialOffset.
	 */
	private boolean isShapeAtSpecialOffset(EditableObject shape) {
		return isSpecialOffset(WPShapeUtil.getShapeOffset(host.getDocument(), shape));
	}

	// 按偏移量的高位标记判断；标记为 5764607523034234880L 时，改按该位置对象自身的偏移判断
	private boolean isSpecialOffset(long offset) {
		long fate = WpTextUtils.getAreaMask(offset);
		if (fate != 1152921504606846976L && fate != 2305843009213693952L) {
			if (fate == 5764607523034234880L) {
				EditableObject eo = TableHelper.findObjectAt(host.getDocument(), offset);
				if (eo != null) {
					long objFate = WpTextUtils.getAreaMask(
							WPShapeUtil.getShapeOffset(host.getDocument(), eo));
					if (objFate == 1152921504606846976L
							|| objFate == 2305843009213693952L) {
						return true;
					}
				}
			}
			// Any mask other than the three listed returns false, as does 5764607523034234880L
			// when no object sits at the offset.
			return false;
		}
		return true;
	}
	
	
	private void clampSelection() {
		// Clamps only when no PM2 positions were stored. The upper bound comes from caretStart and
		// the lower bound from caretEnd. With bounds 100 and 200, a start of 50 becomes 100 and an
		// end of 250 becomes 199, because the end bound itself is excluded.
		if (lastIndex == -1 && lastPage == -1) {
			long ebound = AttrApplier.getAreaEnd(host.getDocument(),
					caretStart);
			long sbound = AttrApplier.getAreaStart(host.getDocument(),
					caretEnd);
			if (caretStart < sbound) {
				caretStart = sbound;
			} else if (caretStart >= ebound) {
				caretStart = ebound - 1;
			}
			if (caretEnd < sbound) {
				caretEnd = sbound;
			} else if (caretEnd >= ebound) {
				caretEnd = ebound - 1;
			}
		}
	}

	@Override
	public void bind(STWord host, String viewMode) {
		// Other methods use host without a null check, so this must run first.
		this.host = host;
		this.modeName = viewMode;
	}

	/**
	 * Moves the caret to the point held in listener without saving the selection or switching
	 * views; the shape and comment handling matches onDetach. listener is refreshed from the caret
	 * only when enabled; otherwise the earlier point is reused.
	 */
	protected void syncCaretState() {

		WPDocument document = (WPDocument) host.getDocument();
		host.getViewType();
		EditorControl caret = host.getCaret();
		if (enabled) {
			listener = new com.android.a.a.d.n.b(caret.getCaretX(), caret.getCaretY());
		}
		EditorController mediator = host.getMediator();
		if (mediator != null) {
			EditableObject[] sos = mediator.getSelectedObjectsAndComment(2);
			if (sos != null) {
				// A single non-special selection is kept as helper unless it is being edited, in
				// which case editing stops. Otherwise helper becomes the canvas that owns the
				// first selected object.
				if (sos.length == 1
						&& !isShapeAtSpecialOffset(sos[0])) {
					if (mediator.getView().getEditMode() != 0) {
						mediator.getView().stopEdit();
					} else
						helper = sos[0];
				} else {
					helper = CanvasLayout.findOwningCanvas(sos[0]);
				}
				sos = mediator.getSelectedObjectsAndComment(0);
				if (sos != null) {
					for (int j = 0; j < sos.length; j++) {
						// Each selected object at a non-special offset is deselected; objects at
						// special offsets stay selected.
						if (!isShapeAtSpecialOffset(sos[j])){

							mediator.deSelect(sos[j]);
						}
					}
				}
				CommentHandler handle = (CommentHandler) host.getDocument()
						.getHandler(3);
				EditableObject commentEdit = handle.getEditCommentShape(host);
				if (commentEdit != null)
					mediator.getView().stopEdit(commentEdit);
			}
		}
		LinkRangeUtil.deSelectAllLR(host);
		float ratio = ContentTypeUtil.getManager().getCurrentViweZoom(host);
		host.getUI().getScroller().setPosition(listener.a, listener.b);
		// The stored point is divided by the current zoom ratio before hit-testing; for example, a
		// coordinate of 300 at zoom 1.5 is tested at 200.
		long clicked = ViewUtil.hitTestOffset(host, listener.a / ratio, listener.b
				/ ratio, visible);
		clicked = WPShapeUtil.adjustOffset(host.getDocument(), clicked);
		
		// 是否是草稿
		AttributeSet2 paraAS = document.getSection(clicked).getAttributes();
		int draft = document.getAttributeStyleManager().getDraftType(paraAS);
		// In a section whose draft type is 1 or 2, a hit inside a table puts the caret at the
		// table's end offset instead of the hit point.
		boolean isDraft = draft == 2
				|| draft == 1;
		
		TableModel table = TableUtils.getTableContaining(clicked, document);
		caret.setCaret(isDraft && table != null ? table.getEndOffset() : clicked, false);
		host.repaint();
		host.getActionManager().actionEnd(host, 15);
	}

	@Override
	public void onPropertyChanged(String name, Object oldValue, Object value) {
		// Runs for every property name: resets the word info mode to 0 and clears the layout
		// suspension before the name is checked.
		host.getWordInfo().setMode(0);
		host.getWordInfo();
		WordLayoutContext.setSuspended(false);
		if (name.equals("editArea")) {
			int o = (Integer) oldValue;
			int v = (Integer) value;
			// Transitions: equal values do nothing; 1 or 2 to 1 or 2 calls syncCaretState; 1 or 2
			// to any other value calls onAttach; any other value to 1 or 2 calls onDetach, for
			// example 0 to 1. Both values must be Integer.
			if(o == v){
				return;
			}
			if(o == 1 || o == 2){
				if(v == 1 || v == 2){
					syncCaretState();
				} else {
					onAttach();
				}
				return;
			}
			if (o == 1
					|| o == 2)
				onAttach();
			if (v == 1
					|| v == 2)
				onDetach();
		} else if (name.equals("viewMode")) {
			((String) oldValue).equals((String) value);
		}
	}

	@Override
	protected void onDetach() {
		caretStart = host.getSelectionStart();
		caretEnd = host.getSelectionEnd();
		WPDocument document = (WPDocument) host.getDocument();
		
		// 选区首尾都在表格中时，将选区折叠到起点
		if (TableUtils.hasTableAt(document, caretStart) && TableUtils.hasTableAt(document, caretStart == caretEnd ? caretStart : caretEnd - 1)){
			caretEnd = caretStart;
		}
		
		// Stored through PM2 so that onAttach can read them back with getValue.
		lastIndex = document.getPM2().storeValue(caretStart, true);
		lastPage = document.getPM2().storeValue(caretEnd, true);
		if(ContentTypeUtil.isPlainView(host.getViewType())){
			// A plain view other than 0 is switched to view 0 and remembered in flagK for
			// onAttach; view 0 itself sets flagK to 0.
			if(host.getViewType() == 0){
				flagK = 0;
			}else{
				flagK = host.getViewType();
				host.getActionManager().switchView(host, 0);
			}
		}

		EditorControl caret = host.getCaret();
		if (enabled) {
			listener = new com.android.a.a.d.n.b(caret.getCaretX(), caret.getCaretY());
		}
		EditorController mediator = host.getMediator();
		if (mediator != null) {
			EditableObject[] sos = mediator.getSelectedObjectsAndComment(2);
			if (sos != null) {
				if (sos.length == 1
						&& !isShapeAtSpecialOffset(sos[0])) {
					if (mediator.getView().getEditMode() != 0){
						mediator.getView().stopEdit();
					} else{
						helper = sos[0];
					}
				} else {
					helper = CanvasLayout.findOwningCanvas(sos[0]);
				}
				sos = mediator.getSelectedObjectsAndComment(0);
				if (sos != null) {
					for (int j = 0; j < sos.length; j++) {
						if (!isShapeAtSpecialOffset(sos[j])){

							mediator.deSelect(sos[j]);
						}
					}
				}

				CommentHandler handle = (CommentHandler) host.getDocument()
						.getHandler(3);
				EditableObject commentEdit = handle.getEditCommentShape(host);
				if (commentEdit != null)
					mediator.getView().stopEdit(commentEdit);
			}
		}

		LinkRangeUtil.deSelectAllLR(host);

		float ratio = ContentTypeUtil.getManager().getCurrentViweZoom(host);
		
		host.getUI().getScroller().setPosition(listener.a, listener.b);
		long clicked = ViewUtil.hitTestOffset(host, listener.a / ratio, listener.b
				/ ratio, visible);
		clicked = WPShapeUtil.adjustOffset(host.getDocument(), clicked);
		
		// 是否是草稿
		AttributeSet2 paraAS = document.getSection(clicked).getAttributes();
		int draft = document.getAttributeStyleManager().getDraftType(paraAS);
		boolean isDraft = draft == 2
				|| draft == 1;
		
		TableModel table = TableUtils.getTableContaining(clicked, document);
		caret.setCaret(isDraft && table != null ? table.getEndOffset() : clicked, false);
		host.repaint();
		host.getActionManager().actionEnd(host, 15);
		
		AttributeStyleManager asm = (AttributeStyleManager) document.getAttributeStyleManager();
		// Marks the base styles of the paragraphs at the two mask offsets as both in use and
		// valid.
		int l_style = asm.getBasedStyle(document.getParagraph(1152921504606846976L));
		asm.addStyleInUse(l_style);
		asm.addStyleValid(l_style);
		l_style = asm.getBasedStyle(document.getParagraph(2305843009213693952L));
		asm.addStyleInUse(l_style);
		asm.addStyleValid(l_style);
	}
	
}
