/*
 * Keeps the word-processor document's shapes in step with its text. Each shape is stored in aux
 * sheet table 49 under its shape index. It is anchored by a shape leaf whose attributes carry that
 * index, and it is tracked by a document position id and a layer entry held by the mediator. The
 * add, insert, paste, group, ungroup and remove paths mostly follow one order: open an undo
 * collection on the word's undo manager, change the sheet, the leaf, the position and the layer,
 * then close the collection and give it one shape-specific edit. fireStateChangeEvent turns
 * selection events into a composite update over the affected text, saves the shapes and repaints.
 * The class is also a Comparator that orders shapes by descending offset, which the group and
 * removal paths rely on.
 */
package emo.wp.funcs.wpshape;

import com.android.a.a.ae;
import com.android.a.a.d.n;

import emo.commonkit.ShapeUtils;
import emo.commonkit.ShapeUtils2;
import app.doors.DoorsRecord;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import app.shape.edit.LayoutHelper;
import emo.graphics.ShapeSelectionEvent;
import emo.drawing.shape.GroupShape2;
import emo.editor.control.EditableObject;
import emo.editor.control.EditModel;
import emo.editor.control.StateListener;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.doc.model.UndoManager;
import app.table.action.EditorControl;
import app.table.action.EditorState;
import app.table.action.TextEditor;
import emo.simpletext.table.TableHelper;
import emo.simpletext.control.STWord;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.FontSizeUtil;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.model.ElementTreeUtil;
import app.wp.control.ControlUtil;
import app.wp.control.EWord;
import app.wp.control.TextObject;
import emo.wp.layout.AttributeNormalizer;
import emo.wp.layout.PageController;
import emo.wp.layout.FlowRootView;
import emo.wp.layout.ViewUtil;
import emo.wp.layout.FloatLayout;
import emo.wp.layout.ParagraphView;
import emo.wp.funcs.adjustWidth.AWHandler;
import emo.wp.funcs.bookmark.BookmarkHandler;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;
import emo.wp.pastelink.PasteLinkHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

/**
 * Serves as the edit model for the shapes of one document. Its per-instance state is the document,
 * a scratch list, the last issued shape ID, the float-index list reused by getCurrentObjects, the
 * isGroup flag and the pending removal run in removeStart and removeEnd.
 */
public class WPShapeModel implements EditModel, Comparator {   //处理插入编辑栏中的对象，由当前Word提供服务
	
	private Document2 doc;
	/**
	 * Passed to the page controller's collectFloatIndices and then replaced by its result, so one
	 * list instance can be reused between calls to getCurrentObjects.
	 */
	private List<Integer> shapesInText = new ArrayList<>();;
	/**
	 * Last ID handed out by getObjectID; the counter that persists is the value written back to
	 * the aux sheet at row 78, column 2.
	 */
	private int shapeID;
	/**
	 * Scratch list filled and cleared by getAllObjectsInText; it is created once, with the count
	 * at that time as capacity, and emptied before each non-null return.
	 */
	private ArrayList<EditableObject> vec;
	/**
	 * Set only while group or ungroup runs, so that the nested insertObject calls join their undo
	 * collection instead of opening one, and return a bare ShapeEdit.
	 */
	private boolean isGroup;
	
	public WPShapeModel(Document2 doc) {
		this.doc = doc;
	}
	
	/**
	 * Places the shape already stored at this sheet index at the mediator's default insert offset,
	 * without a selection event.
	 */
	public Edit addObject(int index) {  //把对象添加到文档中
		EditableObject obj = getShape(index);
		return addObject(index, getMediator().getInsertObjectOffset(obj), false, false);
	}

	/**
	 * Same placement, but at a caller-chosen offset, and the new shape is selected through a
	 * state-change event.
	 */
	public Edit addObject(int index, long loc) {  //把对象添加到文档中
		return addObject(index, loc, true, false);
	}

	/**
	 * Uses the default offset. The isStyle flag is passed on as the canvas flag, which skips
	 * setting the page coordinate and marks the ShapeEdit as a canvas insert.
	 */
	public Edit addObject(int index, boolean isStyle) {
		EditableObject obj = getShape(index);
		return addObject(index, getMediator().getInsertObjectOffset(obj), false, isStyle);
	}

	/**
	 * Core insert for a shape that is already stored at the given index. The input attributes at
	 * the offset are copied, minus three dropped attributes, so the leaf matches the surrounding
	 * text. The copy is then tagged with the shape index and inserted as the leaf. Returns null
	 * when there is no word or when the document records no undo.
	 */
	private Edit addObject(int index, long offset, boolean fire, boolean isCanvas) {
		STWord word = getWord();
		if (word == null)
			return null;
		UndoManager uMgr = word.getUndoManager();
		// Everything done between this call and endCollectEdit(2) below is gathered into one
		// compound edit.
		uMgr.startCollectEdit(2);
		WPShapeMediator mediator = getMediator();
		EditableObject obj = getShape(index);
		SimpleAttributeSet sas = new SimpleAttributeSet();
		AttributeSet2 attrSet = word.getInputAttrManager().getAttributesAt(offset);
		if (attrSet != null) {
			sas.setAttributes(attrSet.getAttributes(doc));
			sas.removeAttr(-294);
			sas.removeAttr(16043);
			sas.removeAttr(16042);
		}
		doc.getAttributeStyleManager().setAutoshape(sas, index);
		((WPDocument) doc).insertShapeLeaf(offset, sas);
		// The position id lets later code find the shape's current offset through doc.getPosition
		// even after the text before it changes.
		obj.setPositionID(doc.createPosition(offset, true));
		if (!isCanvas) {
			WPShapeUtil.setPageCoordinate(obj, mediator, null);
		}

		obj.setShapeIndex(index);

		obj.setID(getObjectID());

		obj.setState(1);
		// Registers the index in the mediator's layer list; getLayerIndex(index) is read from
		// there just below to record it in the undo edit.
		getMediator().addLayer(index);

		if (fire) {
			fireStateChangeEvent(ShapeSelectionEvent.obtain(
					mediator.getView(), obj, true, 1));
		}
		CompoundEdit compEdit = uMgr.endCollectEdit(2);
		// With undo on, the collected edit is reset and given one ShapeEdit. It holds operation
		// code 1, the index, the layer, the offset and the leaf attributes, so undo replays the
		// insert as one step.
		if (doc.getUndoFlag()) {
			compEdit.reset();
			ShapeEdit shapeEdit = new ShapeEdit(obj, index, mediator
					.getLayerIndex(index), mediator,
					1, offset, sas);
			if (isCanvas) {
				shapeEdit.setCanvas(true);
			}
			compEdit.addEdit(shapeEdit);
			compEdit.end();
			return compEdit;
		}
		return null;
	}

	@Override
	public Edit addObject(EditableObject obj) {
	    // Appends a new shape at the mediator's default insert offset and selects it.
	    return addObject(obj, getMediator().getInsertObjectOffset(obj));
	}

	public Edit addObject(EditableObject obj, long pos) {
		return addObject(obj, pos, true);
	}
	
	private Edit addObject(EditableObject obj, long offset, boolean umgr) {
		// A null attribute set makes the core method copy the character attributes found at the
		// offset.
		return addObject(obj, offset, null, umgr);
	}
    
	/**
	 * Appends obj at the next free sheet index, which is the current count, so three stored shapes
	 * give index 3. When attrs is null, the character attributes at offset are normalized and
	 * copied with six attributes removed; otherwise attrs is used as given. umgr is passed to the
	 * selection event and decides whether view events are stopped and restarted. Without an undo
	 * manager nothing is collected and null is returned.
	 */
	public Edit addObject(EditableObject obj, long offset, SimpleAttributeSet attrs, boolean umgr) {
		STWord word = getWord();
		if (word == null)
			return null;
		UndoManager uMgr = word.getUndoManager();
		if (uMgr != null)   
			uMgr.startCollectEdit(2);	
		WPShapeMediator mediator = getMediator();
		int index = getShapeCount();
		
		setShape(index, obj);
		
		SimpleAttributeSet sas = attrs;
		
		if (sas == null) {
			sas = new SimpleAttributeSet();
			AttributeSet2 attrSet = word.getCharacterAttributes(offset);
			if (attrSet != null) {
				AttributeNormalizer.getInstance()
						.normalize(attrSet, doc);
				sas.setAttributes(attrSet.getAttributes(doc));	
				sas.removeAttr(-294);
				sas.removeAttr(16043);
				sas.removeAttr(-141);
				sas.removeAttr(32733);
				sas.removeAttr(-287);
				sas.removeAttr(16042);
			}
		}
		doc.getAttributeStyleManager().setAutoshape(sas, index);
		AWHandler h = (AWHandler) doc.getHandler(21);
		// The adjust-width handler is given the break character and attributes for this offset
		// before the leaf is inserted there.
		h.handlerBreak(word,offset, String.valueOf('\b'),sas);
		
		((WPDocument) doc).insertShapeLeaf(offset, sas);
		int posId = doc.createPosition(offset, true);
		obj.setPositionID(posId);
		WPShapeUtil.setPageCoordinate(obj, mediator, null);

		obj.setShapeIndex(index);

		obj.setID(getObjectID());

		obj.setState(1);
		getMediator().addLayer(index);

		// Custom shapes of type 1001 are added without a selection event; every other shape is
		// selected.
		if (LayoutHelper.isCustomShape(obj) && obj.getType() == 1001) {
		} else {
			fireStateChangeEvent(ShapeSelectionEvent.obtain(
					mediator.getView(), obj, true, 1),
					umgr);
		}
		CompoundEdit compEdit = null;
		if(uMgr!=null)
		  compEdit = uMgr.endCollectEdit(2);
		// With undo off, the compound edit is still returned but does not get the ShapeEdit, which
		// carries operation code 0.
		if (doc.getUndoFlag() && compEdit != null) {
			compEdit.reset();
			ShapeEdit shapeEdit = new ShapeEdit(obj, index, mediator
					.getLayerIndex(index), mediator,
					0, offset,sas);
			compEdit.addEdit(shapeEdit);
			compEdit.end();
		}
		return compEdit;
	}
	

	/**
	 * Pastes shapes whose sheet slots are already filled, starting at loc, with page coordinates
	 * recomputed and no selection event.
	 */
	public Edit addObjectForPaste(EditableObject[] o, long loc) {
		return addObjectForPaste(o, loc, false, false);
	}
	
	/**
	 * Copies the layer array and layer count before the paste and again after it, so
	 * PasteObjectsEdit can restore either state. Each item takes the next offset: with offset 100
	 * and three items the positions are 100, 101 and 102. When umgr is true, the last item in the
	 * array is selected.
	 */
	private Edit addObjectForPaste(EditableObject[] o, long offset, boolean umgr, boolean acceptUndo) {
		
		STWord word = getWord();
		if (word == null)
			return null;
		
		WPShapeMediator mediator = getMediator();
		mediator.initLayer();
		Object layers = AuxSheetUtil.getObject(doc.getAuxSheet(), 77, 1);
		
		// The clone keeps the pre-paste layer state apart from the array that the addLayer calls
		// below work on.
		int[] oldlayers = ((int[]) layers).clone();

		Object obj = AuxSheetUtil.getObject(doc.getAuxSheet(), 78, 1);
		Integer oldlayerId = (Integer) obj;
		UndoManager uMgr = word.getUndoManager();
		uMgr.startCollectEdit(2);	

		SimpleAttributeSet sas = new SimpleAttributeSet();
		AttributeSet2 attrSet = word.getInputAttrManager().getAttributesAt(offset);
		if (attrSet != null) {
			sas.setAttributes(attrSet.getAttributes(doc));	
			sas.removeAttr(-294);
			sas.removeAttr(16042);
		}
		// All leaves are inserted in one call before any position is created, so each item's
		// offset already holds its leaf when the loop reads it.
		WPShapeUtil.insertShapeLeafs(word, (WPDocument) doc, offset, o);
		EditableObject shape = null;
		for (EditableObject item : o) {
			int index = item.getShapeIndex();
			// Items are looked up by their own shape index, so each one must already be stored in
			// the sheet.
			shape = getShape(index);
			long pos = offset;
			offset++;
			
			int posId = doc.createPosition(pos, true);

			shape.setPositionID(posId);

			if (!acceptUndo) {
				WPShapeUtil.setPageCoordinate(shape, mediator, null);
			}
			
			shape.setShapeIndex(index);
			
			shape.setID(getObjectID());
			
			shape.setState(1);
			
			getMediator().addLayer(index);
		}
		if (umgr) {
			fireStateChangeEvent(ShapeSelectionEvent.obtain(mediator.getView(),
					shape, true, 1));
		}
		CompoundEdit compEdit = uMgr.endCollectEdit(2);
		
		// Without undo, null is returned while the shapes stay inserted.
		if (!doc.getUndoFlag()) {
			return null;
		}

		compEdit.reset();
				
		layers = AuxSheetUtil.getObject(doc.getAuxSheet(), 77, 1);
		Object layers2 = ((int[]) layers).clone();

		obj = AuxSheetUtil.getObject(doc.getAuxSheet(), 78, 1);
	
		Integer layerId2 = (Integer) obj;

		ShapeEdit.PasteObjectsEdit pasteEdit = new ShapeEdit.PasteObjectsEdit(
				o, mediator, oldlayers, oldlayerId, layers2, layerId2);
		compEdit.addEdit(pasteEdit);
		compEdit.end();

		return compEdit;
	}

	
	/**
	 * Uses the mediator's default insert offset. The overload it reaches copies the caret
	 * attributes and fires the selection event with umgr false, so view events are neither stopped
	 * nor restarted.
	 */
	public Edit addObjectNoFire(EditableObject obj) {
		EditableObject ob = obj;
		long offset = getMediator().getInsertObjectOffset(ob);
		return addObject(obj, offset, false);
	}
	/**
	 * Same as addObjectNoFire, except that the offset comes from getInsertObjectOffset1.
	 */
	public Edit addObjectNoFire1(EditableObject obj) {
		EditableObject ob = obj;
		long offset = getMediator().getInsertObjectOffset1(ob);
		return addObject(obj, offset, false);
	}

	public Edit addObjectToModel(EditableObject obj, long offset) {
		return addObject(obj, offset);
	}

	/**
	 * umgr is passed through and controls the view-event handling of the selection event.
	 */
	public Edit addObjectToModel(EditableObject obj, long offset, boolean umgr) {
		return addObject(obj, offset, umgr);
	}

	/**
	 * Places items relative to a screen point. The point is divided by zoom and added to each
	 * item's left and top to find the text offset under it: with zoom 2 and point (40, 20) the
	 * shift is (20, 10), so an item at (100, 50) is located at (120, 60). Negative offsets become
	 * 0 before WPShapeUtil.adjustOffset. Returns null when items is null.
	 */
	public Edit addObjects(WPShapeMediator mediator, STWord word,
			n point, EditableObject[] items) {  //初始化对象
		if (items != null) {
			UndoManager uMgr = word.getUndoManager();
			uMgr.startCollectEdit(2);	
			
			int index = getShapeCount();
			long pos = -1;
			SimpleAttributeSet sas = new SimpleAttributeSet();
			AttributeSet2 attrSet = word.getInputAttributes();
			if (attrSet != null) {
				AttributeNormalizer.getInstance()
						.normalize(attrSet, doc);
				sas.setAttributes(attrSet.getAttributes(doc));	
				sas.removeAttr(-294);
				sas.removeAttr(16042);
			}
			STAttrStyleManager asm = doc.getAttributeStyleManager();
			// The collection is closed before the loop; the ShapeEdits built in the loop are added
			// to this compound edit afterwards and it is ended at the close.
			CompoundEdit compEdit = uMgr.endCollectEdit(2);
			
			float zoom = word.getZoom();
			float moveX = (float) (point.a() / zoom);
			float moveY = (float) (point.b() / zoom);
			for (int i = 0; i < items.length; i++) {
				// The index is raised before each store, so with four stored shapes the first item
				// goes to index 5.
				index++;

				setShape(index, items[i]);
				
				asm.setAutoshape(sas, index);
				
				float cx = items[i].getLeft();
				float cy = items[i].getTop();
				pos = ViewUtil.locateOffset(word, cx + moveX, cy + moveY);
				
				pos = pos < 0 ? 0 : pos;

				pos = WPShapeUtil.adjustOffset(doc, pos);
				((WPDocument) doc).insertShapeLeaf(pos, sas);
				
				int posId = doc.createPosition(pos, true);
				
				items[i].setPositionID(posId);

				WPShapeUtil.setPageCoordinate(items[i], mediator, null);

				items[i].setShapeIndex(index);
			
				items[i].setID(getObjectID());
				
				items[i].setState(1);
				
				mediator.addLayer(index);

				if (doc.getUndoFlag()) {
					ShapeEdit shapeEdit = new ShapeEdit(items[i], index,
							mediator.getLayerIndex(index), mediator,
							0, pos, sas);
					compEdit.addEdit(shapeEdit);
				}
			}
			if (compEdit != null)
				compEdit.end();
			return compEdit;
		}
		return null;
	}

	@Override
	public void addStateChangeListener(StateListener l) {
	}

	@Override
	public Object call(int messageType, Object message) {
		return null;
	}

	/**
	 * Orders shapes by current document offset, largest first. compare(shapeAt10, shapeAt20) sees
	 * 20 - 10 > 0 and returns 1, so the shape at 20 sorts first. Only the sign of the long
	 * difference is returned, so large offsets cannot overflow an int result.
	 */
	@Override
	public int compare(Object o1, Object o2) {
		long l1 = doc.getPosition(((EditableObject) o1).getPositionID());
		long l2 = doc.getPosition(((EditableObject) o2).getPositionID());
		long p = l2 - l1;
		if (p > 0)
			return 1;
		else if (p < 0)
			return -1;
		else
			return 0;
	}

	protected void changePositionType(EditableObject obj) {
	}

	/**
	 * After this, any call that reaches the document finds it null.
	 */
	public void dispose() {
		doc = null;
		shapesInText = null;
	}

	@Override
	public void fireStateChangeEvent(Object e){
	    fireStateChangeEvent(e,true);
	}
	
	/**
	 * Turns a ShapeSelectionEvent into document and view updates; other event types are ignored.
	 * For most event indices it gathers the shapes, plus the event's extra shapes, and works out
	 * the text range they cover before and after the change. When the first shape is inside a
	 * group, it works on the top ancestor instead. A composite update is fired over that range,
	 * then the shapes are saved to the sheet, anchors are repainted for some indices, and the
	 * event goes to the shape view or all views are repainted.
	 */
	protected void fireStateChangeEvent(Object e, boolean umgr) {
		if (!(e instanceof ShapeSelectionEvent))
			return;

		ShapeSelectionEvent event = (ShapeSelectionEvent) e;

		STWord word = getWord();
		
		int index = event.getIndex();
		WPShapeMediator mediator = getMediator();
		EditableObject[] objs = event.getShapes();

		boolean dowc = word.getDocument() instanceof WPDocument;  

		EditableObject[] paintObjs;

		// Indices 101, 102, 10000, 144 and 146, and shapes of type 23, skip the range update and
		// go straight to saving and painting.
		if (objs != null
				&& objs.length > 0
				&& index != 101
				&& index != 102 
				&& index != 10000
				&& index != 144
				&& index != 146 
				&& objs[0].getType() != 23) {
			
			long anchorPos;
			// For a grouped shape, the range must also reach the child's own anchor, so its offset
			// is kept as anchorPos while the event works on the top ancestor.
			EditableObject parentObj = ShapeUtils.getTopAncestor(objs[0]);
			if(parentObj != null){
				anchorPos = doc.getPosition(objs[0].getPositionID());
				objs = new EditableObject[]{parentObj};
			} else {
				anchorPos = -1;
			}
			
			// Null entries among the extra shapes are dropped. Any that remain are appended after
			// objs, so the range and the save cover them too.
			EditableObject[] curAndRelatives = event.getExtraShapes();
			EditableObject[] allObjs = objs;
			if (curAndRelatives != null) {
				Vector objVec = new Vector();
				for (int r = 0; r < curAndRelatives.length; r++) {
					if (curAndRelatives[r] != null) {
						objVec.add(curAndRelatives[r]);
					}
				}
				if (objVec.size() > 0) {
					EditableObject[] temps = (EditableObject[]) objVec
							.toArray(new EditableObject[] {});
					curAndRelatives = temps;
					allObjs = new EditableObject[objs.length + curAndRelatives.length];
					System.arraycopy(objs, 0, allObjs, 0, objs.length);
					System.arraycopy(curAndRelatives, 0, allObjs, objs.length,
							curAndRelatives.length);
				}
			}

			// Index 141 skips the range computation but still saves, paints and notifies the view.
			if (index != 141) {
				WPDocument doc1 = (WPDocument) getDocument();
				long firstPos = doc1.getPosition(allObjs[0].getPositionID());
				// A negative offset means the first shape is no longer in the text, and the method
				// ends without notifying the view. Before it ends, a zero-length update is fired
				// at the old offset only for index 2 with umgr false and a known old offset.
				if (firstPos < 0) {
					long oldOffset = allObjs[0].getOldOffset();
					if (oldOffset >= 0 && !umgr && index == 2) {
						doc1.fireCompositeUpdate(oldOffset, oldOffset, curAndRelatives, index);
					}
					return;
				}
				int cnt = allObjs.length;
				int poId;
				// The range starts at the area start and is widened by each shape's old offset,
				// when it has one, and its current offset. For one shape moved from 40 to 55 in an
				// area starting at 30, minpos becomes 40 and maxpos 55.
				long maxpos = doc1.getAreaStartOffset(firstPos);
				long minpos = maxpos;
				long op, pos;
				for (int i = 0; i < cnt; i++) {
					poId = allObjs[i].getPositionID();
					if (allObjs[i].getOldOffset() < 0) {
						op = doc1.getPosition(poId);
					} else {
						op = allObjs[i].getOldOffset();
					}
					pos = doc1.getPosition(poId);  
					if (i == 0) {
						minpos = op;
					}
					minpos = op < minpos ? op : minpos; 
					minpos = pos < minpos ? pos : minpos;
					maxpos = op > maxpos ? op : maxpos;  
					maxpos = pos > maxpos ? pos : maxpos;
				}
				// The end is clamped to the end of the area holding minpos, so with an area ending
				// at 50 the range above becomes 40 to 50.
				if(maxpos > doc1.getAreaEndOffset(minpos))   
					maxpos = doc1.getAreaEndOffset(minpos); 
				try {
					if (objs.length > 0) {
						for (int i = 0; i < objs.length; i++) {
							// For layout type 5 on indices 103 and 143, repainting is suppressed
							// during the update; the finally block turns it back on even if the
							// update throws.
							if (objs[i].getLayoutType()==5) {
								if (index==103||index==143) {
									word.setIsNeedRepaint(false);
								    break;
								}
							}
						}
					}
					// stopViewEvent is only called with umgr true, the same case in which the
					// startViewEvent below can run.
					if(umgr)
					   word.stopViewEvent();

					// The group anchor widens the range: the start drops to the anchor when it is
					// lower, and the end becomes the larger of maxpos and the anchor.
					if (anchorPos != -1) {
						if (minpos > anchorPos)
							minpos = anchorPos;
						if (maxpos > anchorPos)
							anchorPos = maxpos;
					} else {
						anchorPos = maxpos;
					}
					paintObjs = objs;
					doc1.fireCompositeUpdate(minpos, anchorPos, curAndRelatives, index);
				
					if (umgr  //当umgr标识位为false时，没有startViewEvent() 操作 ，不需要end
							&& (mediator.getMarkRubberMode() || !mediator.isInkMark() || ((ShapeSelectionEvent) e)
									.isFlag())) {
						word.startViewEvent();
					}
				} finally {
					word.setIsNeedRepaint(true);
				}
			} else {
				paintObjs = objs;
			}
			objs = allObjs;
		} else {
			paintObjs = objs;
		}
		// Saving uses allObjs, so the extra shapes are written to the sheet along with the
		// selected ones.
		instanceSave(objs, index);

		boolean needUpdate = false;
		if (paintObjs != null
				&& (index == 101
						|| index == 102
						|| index == 103
						|| index == 143)) {
			for (int i = 0; i < paintObjs.length; i++) {
				// A text box whose view has linked views makes the method repaint all views
				// instead of sending one view notification.
				if ((index == 103 || index == 143)
						&& paintObjs[i].getSolidEditor() instanceof TextObject) {
					TextObject edi = (TextObject) (paintObjs[i].getSolidEditor());
					FlowRootView rView = edi.getView();

					if (rView != null && rView.getLinkedViews() != null
							&& rView.getLinkedViews().size() > 0) {
						needUpdate = true;
					}
				}
				paintAnchorImmed(paintObjs[i], word, index);
			}
			// For 101 and 102, a strip 2 pixels wide and as tall as the caret is repainted,
			// starting one pixel left of it.
			if (index == 101
					|| index == 102) {
				EditorControl caret = word.getCaret();
				int pos = caret.getCaretX() - 1;
				word.repaint(pos, caret.getCaretY(), 2, caret.getCaretHeight());
			}
		}
		// Indices 10 and 11, index 104 on shapes with attached content, and linked text boxes
		// repaint all views; every other case is passed to the shape view's stateChanged.
		if (index != 10 && index != 11
				&& (index != 104 || !objectsIsInLink(paintObjs)) && !needUpdate) {
			WPShapeView view = (WPShapeView) mediator.getView();
			view.stateChanged(event);
		} else {
			updateAllViews(null);
		}
		// The ruler and status bar are refreshed on the active word, which replaces this model's
		// word when that word is not active.
		if (!word.isActive()) {
			EditorState state = ContentTypeUtil
					.getEditorState(word);
			if (state != null) {
				word = state.getActiveWord();
			}
		}
		word.fireRulerEvent();
		word.fireStatusBarEvent(false);

	}

	/**
	 * Writes each shape back into the aux sheet, using its top ancestor when the shape is part of
	 * a group. Shapes of type 23 go to sheet id 65 instead of 49. Whether the index is 2 is passed
	 * to save as a flag, and the listed event indices skip saving entirely.
	 */
	private void instanceSave(EditableObject[] objs, int index) {
		if (objs == null || index == 141
				|| index == 101
				|| index == 102
				|| index == 10000
				|| index == 142
				|| index == 144
				|| index == 146)
			return;
		DoorsRecord auxSheet = doc.getAuxSheet();
		for (EditableObject shape : objs) {

			EditableObject set = ShapeUtils
					.getTopAncestor(shape);

			if (set != null) { 				
				shape = set;
			}

			int auxSheetId = 49;
			if (shape.getType() == 23) { 
				auxSheetId = 65;
			}
			int shapeId = shape.getShapeIndex();
             
			shape.save(auxSheet.getOwner().getAttrLibrary(),
					auxSheet, auxSheetId, shapeId,
					index == 2, -1);

			auxSheet.setModified(true);			
		}	
	}

	/**
	 * Only the first object decides whether the whole set counts as having attached content.
	 */
	private boolean objectsIsInLink(EditableObject[] objects) {
		if (objects != null && objects.length > 0)
			return ShapeUtils2.hasAttachedContent(objects[0]);
		return false;
	}

	@Override
	public void fireUndoableEditUpdate(Edit edit ,String wen) {
		if (edit != null) {
			
			STWord word = getWord(); 
							
				word.fireUndoableEditUpdate(edit ,wen);

			if (word instanceof EWord) {
				((EWord) word).setShowLayoutFlag();
			}
		}
	}
		
	@Override
	public EditableObject[] getAllObjects(boolean sensitive) {
		return getAllObjectsInText(0);
	}
	
	@Override
	public synchronized EditableObject[] getAllObjectsForTabAction() { 
		STWord word = getWord();
		if (word == null) {
			return null;
		}
		if (!word.getHFEditing()) {//正文中
			return getAllObjectsInText(3);
		}
		//正在编辑页眉页脚
		return getAllObjectsInText(4);
	}
	
	/**
	 * The flag is not read; returns layout type 6 shapes except those whose offset falls in one
	 * particular area mask.
	 */
	public synchronized EditableObject[] getAllObjectsInText(boolean sensitive) {
		return getAllObjectsInText(1);
	}

	public EditableObject[] getAllObjectsNotInText() {
		return getAllObjectsInText(2);
	}
	
	/**
	 * Walks the shape indices in the int array under 77, up to the count under 78, and keeps the
	 * shapes that match kind. Kind 0 keeps all, 1 keeps layout type 6 except in one area mask, and
	 * 2 keeps everything but layout type 6. Kind 3 keeps shapes at area mask 0 that are not inline
	 * shapes treated as pictures, filtered further by document kind. Kind 4 applies the same
	 * picture test to non-zero area masks. Missing sheet data, or no match, gives null.
	 */
	private synchronized EditableObject[] getAllObjectsInText(int kind) {
		if (doc == null || doc.getAuxSheet() == null)
			return null;

		EditableObject obj;
		
		DoorsRecord sheet = doc.getAuxSheet();

		Object o = AuxSheetUtil.getObject(sheet, 77, 1);
		if (o == null) {
			return null;
		}

		int[] shapeIds = (int[]) o;

		o = AuxSheetUtil.getObject(sheet, 78, 1);
		if (o == null) {
			return null;
		}
		// The count can be smaller than the array length, and only the first count entries are
		// read.
		int count = ((Integer) o).intValue();

		if (vec == null)
			vec = new ArrayList(count);

		for (int i = 0; i < count; i++) {
			obj = getShape(shapeIds[i]);
			if (obj != null) {
				if (kind == 0) {
					vec.add(obj);
				} else if (kind == 1) {
					if (obj.getLayoutType()!=6) {
						continue;
					} else {
						long pos = doc.getPosition(obj.getPositionID());
						if (WpTextUtils.getAreaMask(pos) == 5764607523034234880L)
							continue;
						vec.add(obj);
					}
				} else if (kind == 2) { 
					if (obj.getLayoutType()!=6) {
						vec.add(obj);
					} else {
						continue;
					}
				} else if (kind == 3) {
					long pos = doc.getPosition(obj.getPositionID());
					if (WpTextUtils.getAreaMask(pos) != 0
							|| (obj.getLayoutType()==6 
							&& WPShapeUtil
									.canConsiderAsPic(obj))) {
						continue;
					}
					if (ContentTypeUtil.getDocumentKind(doc) == 6) {
						if (ControlUtil.canEditExceptionPosition(getWord(),
								pos, true)) { // choice: content type 6 tests the exception position, as the first-commit ProtectionUtil.canEditWithFlag:905 calls it
							vec.add(obj);
						}
					}
					if (ContentTypeUtil.getDocumentKind(doc) == 7) {
						if (!app.wp.control.ProtectionUtil.hasBookmarkAt(getWord().getDocument(),
								pos)) { // joined: content type 7 protects the offsets under an area bookmark, as ProtectionUtil.canEditPosition and checkEditPermission (first commit) test it
							vec.add(obj);
						}
					} else {
						vec.add(obj);
					}
				} else if (kind == 4) {
					long pos = doc.getPosition(obj.getPositionID());
					if (WpTextUtils.getAreaMask(pos) == 0
							|| (obj.getLayoutType()==6 && WPShapeUtil
									.canConsiderAsPic(obj))) {
						continue;
					}
					vec.add(obj);
				}
			}
		}

		// Returns null rather than an empty array when nothing matched, so callers must check for
		// null.
		if (vec.size() == 0)
			return null;

		EditableObject[] objs = new EditableObject[0];
		objs = vec.toArray(objs);
		// The scratch list is cleared so the next call starts empty.
		vec.clear();
		return objs;
	}

	private STWord getWord() {
		return getMediator().getWord();
	}

	@Override
	public EditableObject[] getCurrentObjects() { 
		STWord word = getWord();
		if (word == null) {
			return null;
		}
	    int docKind = word.getViewType();
		EditableObject[] result = null;
		long curpos = word.getSelectionStart();

		if (ControlUtil.getAreaType(curpos) == 5
				&& (getMediator().isMouseInEditor() || !ContentTypeUtil.isWPType(word.getComponentType()))) {
			long begin, end;
			TextEditor textEditor = word.getTextObject();
			if (textEditor != null) {
				begin = textEditor.getStartOffset();
				end = textEditor.getEndOffset();
			} else {
				begin = doc.getAreaStartOffset(curpos);
				end = doc.getAreaEndOffset(curpos);
			}
			return TableHelper.findObjectsInRange(doc, begin, end);
		}

		if (ContentTypeUtil.isWPType(word.getComponentType())
				&& !getMediator().isMouseInEditor()) {
			EditableObject[] objs = null;
	
			if ((docKind != 2 && docKind != 1)) {
				
				Vector resultList = new Vector();
				WPShapeView view = (WPShapeView) getMediator().getView();
				List commentList = view.getPageCommentsList();
				if (commentList != null && commentList.size() > 0) {
					for (int i = 0; i < commentList.size(); i++) {
						resultList.add((EditableObject) commentList.get(i));
					}
				}
				
				List listShapesCols = view.getPageShapeCols();

				if (listShapesCols != null && listShapesCols.size() >= 1) {
					int size = listShapesCols.size();
					for (int i = 0; i < size; ++i) {
						int index = ((Integer) listShapesCols.get(i)).intValue();
						// A negative layer index means the shape has no layer entry, so it is
						// skipped.
						if (getMediator().getLayerIndex(index) >= 0) {
							EditableObject obj = getShape(index);
							if (obj != null) {
								resultList.add(obj);
							}
						}
					}
					if (resultList.size() < 1) {
						return null;
					}
					objs = (EditableObject[]) resultList.toArray(new EditableObject[]{null});
				} else {
					if (resultList.size() < 1) {
						return null;
					}
					objs = (EditableObject[]) resultList.toArray(new EditableObject[]{null});
				}
				return objs;

			} else {

				PageController view = (PageController) ContentTypeUtil
						.getManager().getIRoot(word.getDocument(),
								docKind == 1 ? 14 : 16);
				
				if (view == null) {
					return null;
				}
				// The previous list is passed in and the result is stored back, so the list object
				// can be reused between calls.
				List<Integer> listShapesCols = view.collectFloatIndices(shapesInText);
				this.shapesInText = listShapesCols;
				if (shapesInText == null) {
					return null;
				}

				int size = shapesInText.size();
				if (size < 1) {
					return null;
				}
				Vector v = new Vector();
				for (int i = 0; i < size; ++i) {
					int index = ((Integer) shapesInText.get(i)).intValue();
					if (getMediator().getLayerIndex(index) >= 0) {
						EditableObject obj = getShape(index);
						if (obj != null) {
							v.add(obj);
						}
					}
				}
				if (v.size() < 1) {
					return null;
				}
				objs = (EditableObject[]) v.toArray(new EditableObject[]{null});
				return objs;
			}

		}
		return result;
	}

	public Document2 getDocument() {
		return doc;
	}

	@Override
	public double getGridHeight() {
		return FontSizeUtil.scaleUp(doc.getAttributeStyleManager()
				.getGridVerticalSpace((AttributeSet2) doc));
	}

	@Override
	public double getGridWidth() {
		return FontSizeUtil.scaleUp(doc.getAttributeStyleManager().getGridHorizontalSpace(
				(AttributeSet2) doc, doc.getSection(getWord().getSelectionStart()).getAttributes()));
	}

	@Override
	public int getLayer(EditableObject obj) {
		return getMediator().getLayerIndex(obj.getShapeIndex());
	}

	public int[] getLayers() {
		return WPShapeUtil.getLayers(doc);
	}

	public WPShapeMediator getMediator() {
		// Every path in this class reaches the word, the view and the layers through this handler.
		return (WPShapeMediator) doc
				.getHandler(2);
	}

	/**
	 * Linear scan of sheet table 49 for a matching ID; a negative ID returns null at once.
	 */
	public EditableObject getObjectByID(int id) {
		if (id < 0)
			return null;

		DoorsRecord sheet = doc.getAuxSheet();

		EditableObject obj = null;
		int count = AuxSheetUtil.getSize(sheet, 49);

		for (int i = 0; i < count; ++i) {

			obj = (EditableObject) AuxSheetUtil.getObject(sheet, 49, i);
			if (obj != null) {
				int shapeId = obj.getID();
				if (shapeId == id)
					return obj;
			}
		}
		return null;
	}

	/**
	 * Issues the next shape ID and stores it back at row 78, column 2, so a stored 7 gives 8. With
	 * nothing stored, an empty table 49 gives 1; otherwise the result is the largest ID among
	 * stored shapes plus one, so IDs 3, 9 and 5 give 10.
	 */
	public int getObjectID() {
		DoorsRecord sheet = doc.getAuxSheet();

		Object obj = sheet.getValue(78, 2);
		if (obj != null) {
			this.shapeID = ((Integer) obj).intValue() + 1;
		} else if (sheet.rowLength(49) <= 0) {
			this.shapeID = 1;
		} else {
			EditableObject shape = null;
			int count = AuxSheetUtil.getSize(sheet, 49);

			shapeID = 0;

			for (int i = 0; i < count; ++i) {
				shape = (EditableObject) AuxSheetUtil.getObject(sheet, 49, i);
				if (shape != null) {
					int shapeId = shape.getID();
					shapeID = shapeId > shapeID ? shapeId : shapeID;
				}
			}
			shapeID++;
		}
		sheet.setValue(78, 2, shapeID);
		return shapeID;
	}

	@Override
	public n getOrigin() {
		float left = doc.getAttributeStyleManager()
				.getGridHorizontalStart((AttributeSet2) doc) ;
		float top = doc.getAttributeStyleManager()
				.getGridVerticalStart((AttributeSet2) doc) ;
		n.b pt = new n.b(left, top);
		FontSizeUtil.scaleNode(pt);
		return pt;
	}

	public long getPosition(EditableObject shape) {
		return doc.getPosition(shape.getPositionID());
	}

	/**
	 * Collects, in element order, the shapes whose element attributes in the range carry a
	 * non-negative autoshape index; null when none is found.
	 */
	public EditableObject[] getRangeObjects(long begin, long end) {
		EditableObject[] result = null;
		Paragraph[] locs = ElementTreeUtil.getElementsInRange(doc, begin, end);
		Vector vshape = null;

		for (int i = 0; locs != null && i < locs.length; i++) {
			int num = doc.getAttributeStyleManager()
					.getAutoshape(locs[i].getAttributes());
			if (num >= 0) { 
				if (vshape == null)
					vshape = new Vector();
				vshape.add(getShape(num));
			}
		}

		if (vshape != null) {
			EditableObject[] objs = {};
			result = (EditableObject[]) vshape.toArray(objs);
		}

		return result;
	}

	/**
	 * Sheet table 49 is indexed by shape index; an empty slot gives null.
	 */
	protected EditableObject getShape(int index) {
		return (EditableObject) AuxSheetUtil.getObject(doc.getAuxSheet(), 49, index);
	}

	protected int getShapeCount() {
		return AuxSheetUtil.getCount(doc.getAuxSheet(), 49);
	}

	public EditableObject getShapeForIsf(int index) {
		return getShape(index);
	}

	/**
	 * Replaces the given shapes with groupObj in one undo step. The children are sorted by
	 * descending offset, the view scrolls to the first of them, and groupObj is inserted at the
	 * layer index; since isGroup is set, that insert joins this collection. Bookmarks move from
	 * the first child's position to the group, and each child loses its layer, bookmarks, leaf and
	 * position id. The collected edits are replaced by a WPGroupEdit in mode 0, which holds both
	 * layer snapshots and all offsets.
	 */
	protected Edit group(EditModel srcModel, int index,
			EditableObject groupObj, EditableObject[] objs) {

		// Leaf offsets are repaired first, so each position read below points at that child's own
		// leaf.
		checkShapeOffset(doc, objs);

		this.isGroup = true;

		STWord word = getWord();
		UndoManager uMgr = word.getUndoManager();
		uMgr.startCollectEdit(2);

		Object layers = AuxSheetUtil.getObject(doc.getAuxSheet(), 77, 1);
		
		int[] oldLayers = ((int[]) layers).clone();

		Object obj = AuxSheetUtil.getObject(doc.getAuxSheet(), 78, 1);
		Integer oldLayersId = (Integer) obj;

		EditableObject[] _sos = (EditableObject[]) objs.clone();

		sortShapes(_sos, doc);

		int size = _sos.length;
		long sdocps[] = new long[size];

		EditableObject eo = _sos[0];
		adjustViewLocationForGroupOrUngroup(eo);
		// The group is inserted before any child leaf is removed, and the children's offsets are
		// read after this insert.
		insertObject(index, groupObj, 0);
		long gdocps[] = new long[] { doc.getPosition(groupObj.getPositionID()) };

		for (int k = 0; k < _sos.length; ++k) {
			sdocps[k] = doc.getPosition(_sos[k].getPositionID());
			if (_sos[k].getType() == 28) {
				_sos[k].setSubType(7);
			}
		}

		// The group takes the children's layout type only when all of them share it: 6, 6, 6 gives
		// 6, while 6, 5, 6 becomes -1 and leaves the group's type unchanged.
		byte layoutType = _sos[0].getLayoutType();
		for (int k = 1; k < _sos.length; k++) {
			if (layoutType != _sos[k].getLayoutType()) {
				layoutType = -1;
				break;
			}
		}
		if (layoutType >= 0) {
			groupObj.setLayoutType(layoutType);
		}

		BookmarkHandler bhd = (BookmarkHandler) doc
				.getHandler(0);
		bhd.changeBMPostion(_sos[0].getPositionID(), groupObj
				.getPositionID());

		int curIdx = 0;
		for (int k = 0, kcount = _sos.length; k < kcount; ++k) {
			curIdx = _sos[k].getShapeIndex();
			getMediator().removeLayer(curIdx);
			
			bhd.deleteBookmaraForObject(doc, doc.getPosition(_sos[k]
					.getPositionID()));
			// The children are in descending offset order, so adjacent leaves merge into one
			// removal and the offsets still to come are not shifted. The false flag skips the
			// adjust-width follow-up.
			removeShapeLeafByOptimum(k, kcount, sdocps[k],false);
			// The child's position id is taken out, so later lookups treat it as not placed in the text.
			doc.getPM().clearId(_sos[k].getPositionID(), -1); // choice: as ShapeEdit
		}
		layers = AuxSheetUtil.getObject(doc.getAuxSheet(), 77, 1);
		
		int[] newlayers = ((int[]) layers).clone();

		 obj = AuxSheetUtil.getObject(doc.getAuxSheet(), 78, 1);
		Integer newlayersId = (Integer) obj;
		
		CompoundEdit compEdit = uMgr.endCollectEdit(2);
		compEdit.reset();
		Edit specialEdit = new WPGroupEdit(doc, groupObj, _sos, gdocps,
				sdocps, 0, oldLayers, oldLayersId, newlayers,
				newlayersId);
		compEdit.addEdit(specialEdit);
		compEdit.end();

		this.isGroup = false;

		// Because of the descending sort, sdocps[0] is the largest child offset and sdocps[size -
		// 1] the smallest.
		if (size > 0) {
			((WPDocument) doc).fireCompositeUpdate(sdocps[0], sdocps[size - 1],  		
					(EditableObject[]) null, 2);
		}
		return compEdit;
	}

	@Override
	public Edit insertObject(int size, EditableObject obj, int opType) {
		// Uses the mediator's default insert offset.
		return insertObject(size, obj, opType, getMediator()
				.getInsertObjectOffset(obj));
	}

	/**
	 * Puts obj into the text at pos and into the layer list at curIdx. If obj is not the object
	 * stored at its own shape index, it is treated as new: it gets the next index and a new ID and
	 * is stored. Otherwise its index is reused and the edit records operation code 1 instead of 0.
	 * The leaf gets only the autoshape attribute, with no character attributes. Inside group or
	 * ungroup, no undo collection is opened and the bare ShapeEdit is returned.
	 */
	public Edit insertObject(int curIdx, EditableObject obj, int opType,
			long pos) {
		STWord word = getWord();
		UndoManager uMgr = null;
		if (!isGroup) {
			uMgr = word.getUndoManager();
			uMgr.startCollectEdit(2);
		}

		WPShapeMediator mediator = getMediator();

		int index = getShapeCount();

		int opt = obj.getShapeIndex();
		int op = 0;
		if (obj != getShape(opt)) {
			obj.setShapeIndex(index);
			obj.setID(getObjectID());
			setShape(index, obj);
			getMediator().insertLayer(curIdx, index);

		} else {
			getMediator().insertLayer(curIdx, opt);
			index = opt;
			op = 1;
		}

		SimpleAttributeSet sas = new SimpleAttributeSet();

		doc.getAttributeStyleManager().setAutoshape(sas, index);

		((WPDocument) doc).insertShapeLeaf(pos, sas);
		
		int posId = doc.createPosition(pos, true);
		obj.setPositionID(posId);
		WPShapeUtil.setPageCoordinate(obj, mediator, null);
		
		ShapeEdit shapeEdit = new ShapeEdit(obj, index, mediator
				.getLayerIndex(index), mediator, op, pos, sas);

		if (!isGroup) {
			CompoundEdit compEdit = uMgr.endCollectEdit(2);
			compEdit.reset();
			compEdit.addEdit(shapeEdit);
			compEdit.end();
			return compEdit;
		} else {
			return shapeEdit;
		}
	}

	@Override
	public Edit insertObjects(EditableObject[] objs, int kind, int opType, boolean umgr) {
		STWord word = getWord();
		UndoManager uMgr = null;
		if (umgr) {
			uMgr = word.getUndoManager();
			uMgr.startCollectEdit(2);
		}

		Object layers = AuxSheetUtil.getObject(doc.getAuxSheet(), 77, 1);
		int[] oldLayers = ((int[]) layers).clone();

		Object obj = AuxSheetUtil.getObject(doc.getAuxSheet(), 78, 1);
		Integer oldLayersId = (Integer) obj;

		SimpleAttributeSet[] sass = new SimpleAttributeSet[objs.length];
		long[] posss = new long[objs.length];

		WPShapeMediator mediator = getMediator();
		int index;

		DoorsRecord auxSheet = doc.getAuxSheet();
		
		for (int i = 0, cnt_i = objs.length; i < cnt_i; ++i) {
			index = objs[i].getShapeIndex();
			if (index == -1) {
				index = getShapeCount();
				setShape(index, objs[i]);
			} else {
				Object tmpObj = AuxSheetUtil.getObject(auxSheet, 49, index);
				if (tmpObj != null && tmpObj != objs[i]) {
					index = getShapeCount();
					setShape(index, objs[i]);
				}
			}

			long pos = mediator.getInsertObjectOffset(objs[i]);
			posss[i] = pos;
			SimpleAttributeSet sas = new SimpleAttributeSet();
			// Leaf attributes come from the word's input attributes when there are any, and are
			// otherwise empty apart from the autoshape index.
			if (word != null && word.getInputAttributes() != null)
				sas.setAttributes(word.getInputAttributes().getAttributes(doc));

			doc.getAttributeStyleManager().setAutoshape(sas, index);
			sass[i] = sas;
			((WPDocument) doc).insertShapeLeaf(pos, sas);

			objs[i].setPositionID(doc.createPosition(pos, true));

			if(opType!=2){
				WPShapeUtil.setPageCoordinate(objs[i], mediator, null);
			}				
			
			objs[i].setShapeIndex(index);
			
			// Only objects whose ID is not -1 receive a fresh ID.
			if (objs[i].getID() != -1)
				objs[i].setID(getObjectID());
			
			objs[i].setState(1);

           if (kind == -1) {   
				mediator.addLayer(index);
			} else {
				mediator.insertLayer(kind, index);
				++kind;
			}
		}
		fireStateChangeEvent(ShapeSelectionEvent.obtain(mediator
				.getView(), objs, true));

		if(umgr){ 
			layers = AuxSheetUtil.getObject(doc.getAuxSheet(), 77, 1);
			
			int[] curLayers = ((int[]) layers).clone();

			obj = AuxSheetUtil.getObject(doc.getAuxSheet(), 78, 1);
			Integer curLayersId = (Integer) obj;

			CompoundEdit compEdit = uMgr.endCollectEdit(2);
			if (doc.getUndoFlag()) {
				compEdit.reset();

				EditableObject[] objs1 = (EditableObject[]) objs
						.clone();
				sortShapes(objs1, doc);
				Arrays.sort(posss);

				ShapeEdit.InsertObjectsEdit specialEdit = new ShapeEdit.InsertObjectsEdit(
						objs1, mediator, opType, oldLayers, oldLayersId,
						curLayers, curLayersId, sass, posss);
				compEdit.addEdit(specialEdit);
				compEdit.end();
			}
			return compEdit;
		} 
		return null;
	}

	@Override
	public boolean isConstrainGrid() {
		return false;
	}

	public boolean isConstrainObject() {
		return false;
	}

	@Override
	public Edit removeObject(EditableObject obj, int kind) {
		STWord word = getWord();
		if (word == null)
			return null;

		// The position is repaired first, so pos below is the offset of this shape's own leaf.
		checkShapeOffset(doc, obj);

		UndoManager uMgr = word.getUndoManager();

		uMgr.startCollectEdit(2);

		DoorsRecord auxSheet;

		long pos = doc.getPosition(obj.getPositionID());

		int index = obj.getShapeIndex();
		WPShapeMediator mediator = getMediator();

		// bookmark position...
		BookmarkHandler bhd = (BookmarkHandler) doc
				.getHandler(0);
		bhd.deleteBookmaraForObject(doc,  doc.getPosition(obj
				.getPositionID()));
		ShapeEdit shapeEdit = null;
		boolean isTextBoxCaption = ContentTypeUtil.isTextBoxCaption(word,
				pos);
		// The leaf attributes are copied before the leaf is removed, so the undo edit can rebuild
		// the leaf.
		AttributeSet2 asw = doc.getLeaf(pos).getAttributes();
		
		final SimpleAttributeSet sas = new SimpleAttributeSet(asw,doc);
		// The leaf is removed for every kind, including the revision-tracking case.
		doc.removeShapeLeaf(pos);
		Edit specialEdit = null;
		CompoundEdit compEdit = null;
		if (kind == 0) {
			if (!(doc.isTrackRevisions()
					&& !isTextBoxCaption
					&& obj.getLayoutType()==6 && !WPShapeUtil
					.isInComment(doc, pos))) {
				if (obj.isGroupShape()) {
					GroupShape2 groupShape = (GroupShape2) obj;
					EditableObject[] addObjs = groupShape.getChildren();
					int len = addObjs.length + 1;
					// Slot 0 holds the group itself and the slots from 1 on hold its children, so
					// one loop clears all of them; a group with two children clears three entries.
					int[] indexs = new int[len];
					int[] layIndexs = new int[addObjs.length + 1];
					long posses[] = new long[addObjs.length + 1];
					for (int i = 1; i <= addObjs.length; ++i) {
						indexs[i] = addObjs[i - 1].getShapeIndex();
						layIndexs[i] = mediator.getLayerIndex(indexs[i]);
						posses[i] = pos;
					}
					indexs[0] = index;
					layIndexs[0] = mediator.getLayerIndex(index);
					for (int i = 0; i < addObjs.length; i++) {
						if (addObjs[i].getSolidEditor() instanceof TextObject) {
							TextObject textObj = (TextObject) addObjs[i].getSolidEditor();
							textObj.remove();
						}
						
					}	
					if (doc.getUndoFlag())
						shapeEdit = new ShapeEdit(obj, index, mediator
								.getLayerIndex(index), mediator,
								2, pos, sas);

					for (int i = 0; i < len; i++) {
                         mediator.removeLayer(indexs[i]);
						auxSheet = doc.getAuxSheet();
						AuxSheetUtil
								.setObject(doc,
										auxSheet,
										49,
										indexs[i], null);
					}
				} else {
					if (obj.getSolidEditor() instanceof TextObject) {
						TextObject textObj = (TextObject) obj.getSolidEditor();
						textObj.remove();
					}
					
					if (doc.getUndoFlag())
						shapeEdit = new ShapeEdit(obj, index, mediator
								.getLayerIndex(index), mediator,
								2, pos, sas);

					mediator.removeLayer(index);
					auxSheet = doc.getAuxSheet();
					AuxSheetUtil
							.setObject(doc,
									auxSheet,
									49,
									index, null);
				}
				compEdit = uMgr.endCollectEdit(2);
				specialEdit = removeAdjust(obj);

			} else {//修订状态下的对象删除
				
            if (ControlUtil.getAreaType( 
        			pos) != 5) { 					
		    		obj.activate(getMediator().getView(),false);
            }
        	return uMgr.endCollectEdit(2);
			
		}
		} else if (kind == 1) {
			shapeEdit = new ShapeEdit(obj, index, mediator
					.getLayerIndex(index), mediator, 6, pos, sas);
			mediator.removeLayer(index);
			auxSheet = doc.getAuxSheet();
			AuxSheetUtil
					.setObject(doc,
							auxSheet,
							49,
							index, null);
			if (obj.getSolidEditor() instanceof TextObject) {
				((TextObject) obj.getSolidEditor()).remove();
			}
			compEdit = uMgr.endCollectEdit(2);
		} else if (kind == 2) {
			shapeEdit = new ShapeEdit(obj, index, mediator
					.getLayerIndex(index), mediator, 3, pos, sas);
			mediator.removeLayer(index);
			compEdit = uMgr.endCollectEdit(2);
		}

		// Without undo the shape is still removed; only the edit is not returned.
		if (!doc.getUndoFlag())
			return null;
        
		compEdit.reset();
		compEdit.addEdit(shapeEdit);
		compEdit.addEdit(specialEdit);
		compEdit.end();

		return compEdit;
	}

	@Override
	public Edit removeObjects(EditableObject[] objs, int kind) {
        // Goes through the merged leaf removal.
        return removeObjects(objs,kind,true);
	}
	
	/**
	 * Pending run of leaf offsets from removeStart up to removeEnd, built by
	 * removeShapeLeafByOptimum; -1 in both means no run is open.
	 */
	long removeStart = -1,removeEnd = -1; //记录要删除文档结构的范围，以便合理的放入待删除队列中
	/**
	 * Merges leaf removals for shapes visited in descending offset order. A position just before
	 * the open run extends it; any other position first removes the open run and starts a new one.
	 * The call with counter == total - 1 removes whatever remains and clears the run, so for
	 * offsets 12, 11 and 7 the removals are [11, 13) and then [7, 8). With optimum true,
	 * handlerAfterRemoved runs after each removal that the adjust-width handler asked for.
	 */
	private void removeShapeLeafByOptimum(int counter,int total, long startPosition, boolean optimum){ 
		if((removeStart!=-1 || removeEnd!=-1)){  
			if(startPosition == removeStart-1){  
				removeStart = startPosition;
			}else{
				AWHandler h = (AWHandler) doc.getHandler(21) ;
                
				boolean need = h.isNeedHandlerRemoved(removeStart, removeEnd-removeStart);  
				doc.removeShapeLeaf(removeStart, removeEnd-removeStart); 
				if(need && optimum)
					h.handlerAfterRemoved(getWord(), startPosition, 1);
				removeStart = startPosition;
				removeEnd = removeStart +1;
			}
		}else{
			removeStart = startPosition;
			removeEnd = removeStart+1;
		}
		if ( counter == total-1) {
			AWHandler h = (AWHandler) doc.getHandler(21) ;
			boolean need = h.isNeedHandlerRemoved(removeStart, removeEnd-removeStart);   
			doc.removeShapeLeaf(removeStart, removeEnd-removeStart);
			if(need && optimum)
				h.handlerAfterRemoved(getWord(), startPosition, 1);
			removeStart = -1;
			removeEnd = -1;
		}
	}
	
	/**
	 * Removes one leaf and runs the adjust-width follow-up when the handler needs it; the need is
	 * checked before the leaf is removed.
	 */
	private void remveShapeLeaf(Document2 doc,STWord word, long pos){
		AWHandler h = (AWHandler) doc.getHandler(21) ;
		boolean need = h.isNeedHandlerRemoved(pos, 1);   
		doc.removeShapeLeaf(pos);
	    if(need)
		  h.handlerAfterRemoved(word, pos, 1);
	}
	
	/**
	 * Removes several shapes as one undo step. Duplicate references are dropped, the rest are
	 * sorted by descending offset, and layer snapshots are taken before and after. A
	 * RemoveObjectsEdit is fired into the undo stream first and filled in by reinit at the end, so
	 * the edits fired during the loop come after it. Kind 0 also handles bookmarks, text objects,
	 * adjust edits and revision tracking, while kinds 1 and 2 remove each leaf and layer one at a
	 * time. Returns null when the document has no undo manager.
	 */
	public Edit removeObjects(EditableObject[] objs, int kind, boolean optimum) {
		Document2 doc = getDocument();
		checkShapeOffset(doc, objs);

		WPShapeMediator mediator = getMediator();
		STWord word = mediator.getWord();
		UndoManager uMgr = (UndoManager) doc.getUndoListener();

		if (uMgr != null)
			uMgr.startCollectEdit(2);

        ShapeEdit.RemoveObjectsEdit removeShapeEdit = null;
		EditableObject[] sortObjects = null;

		if (doc.getUndoFlag()) { 
			removeShapeEdit = new ShapeEdit.RemoveObjectsEdit();
			doc.fireUndoableEditUpdate(removeShapeEdit);
		}

		// Duplicates are nulled and then squeezed out: [A, B, A] gives count 2 and becomes [A, B].
		sortObjects = (EditableObject[]) objs.clone();

		int count = sortObjects.length;
		for (int i = 0, cnt = sortObjects.length; i < cnt; ++i) { 
			EditableObject preObj;
			if ((preObj = sortObjects[i]) == null)
				continue;

			for (int k = i + 1; k < cnt; ++k) {
				if (preObj == sortObjects[k]) {
					sortObjects[k] = null;
					--count;
				}
			}
		}
		
		int j = 0;
		if (count != sortObjects.length) { 
			EditableObject[] tmpobjs = new EditableObject[count];
			for (int i = 0; i < sortObjects.length; i++) {
				if (sortObjects[i] != null) {
					tmpobjs[j] = sortObjects[i];
					j++;
				}
			}
			sortObjects = tmpobjs;
		}

		sortShapes(sortObjects, doc);

		Object layers = AuxSheetUtil
				.getObject(doc.getAuxSheet(), 77, 1);
		int[] oldLayers = ((int[]) layers).clone();
		Object obj = AuxSheetUtil.getObject(doc
				.getAuxSheet(), 78, 1);
		Integer oldLayersId = (Integer) obj;

		SimpleAttributeSet[] sass = new SimpleAttributeSet[sortObjects.length];
		long[] posss = new long[sortObjects.length]; 
		if(kind==0){
			long pos = 0;
			BookmarkHandler bhd = (BookmarkHandler) doc.getHandler(0);
			for (int i = 0;  i < sortObjects.length; ++i) {
				pos = doc.getPosition(sortObjects[i].getPositionID());
				// The old offset stays on the shape, and fireStateChangeEvent reads it to widen
				// its update range.
				sortObjects[i].setOldOffset(pos);
				posss[i] = pos;
				int index = sortObjects[i].getShapeIndex();
				bhd.deleteBookmaraForObject(doc, pos);
				boolean isTextBoxCaption = ContentTypeUtil.isCaptionAt(
						doc, pos);
				
				AttributeSet2 asw = doc.getLeaf(pos).getAttributes();
		        sass[i] =  new SimpleAttributeSet(asw,doc);
				
		        // With optimum false, the leaf is not removed in this loop.
		        if(pos>=0 && optimum)
		           removeShapeLeafByOptimum(i, sortObjects.length,pos, true);                                  
				
			// Under revision tracking, the first inline, non-caption shape outside a comment is
			// only deactivated. The method then returns at once with the collected edits, and
			// later shapes in the array are not processed.
			if (doc.isTrackRevisions()
						&& !isTextBoxCaption
						&& sortObjects[i].getLayoutType()==6 
						&& !WPShapeUtil.isInComment(doc,pos)) {
				sortObjects[i].activate(getMediator().getView(),false);

				if (uMgr == null)
					return null;
					
				if (removeShapeEdit != null) {
					removeShapeEdit.end();
				}

					// Types 3, 14 and 9 get no adjust edit in this branch.
					Edit specialEdit = sortObjects[i].getType() != 3 
					&& sortObjects[i].getType() != 14 &&
					 sortObjects[i].getType()!=9 ? removeAdjust(sortObjects[i])
							: null;
					if (doc.getUndoFlag())
						doc.fireUndoableEditUpdate(specialEdit);
					return uMgr.endCollectEdit(2);
				}

				// For a group, the text objects of its children are removed rather than one of its
				// own.
				if(sortObjects[i].isGroup()){
							   			
				EditableObject[] addObjs = sortObjects[i].getChildren();
				for (int n = 0; n < addObjs.length; n++) {
					 if(addObjs[n].getSolidEditor() instanceof TextObject){
					 TextObject textObj = (TextObject) addObjs[n].getSolidEditor();//当删除图形后，删除图形的源
					 textObj.remove();
				}
				}
				}else{
					 if(sortObjects[i].getSolidEditor() instanceof TextObject){
					 TextObject textObj = (TextObject) sortObjects[i].getSolidEditor();//当删除图形后，删除图形的源
					 textObj.remove();
				}
				}
				mediator.removeLayer(index);
				
				Edit specialEdit = removeAdjust(sortObjects[i]);
				if (doc.getUndoFlag())
				   doc.fireUndoableEditUpdate(specialEdit);

			} 
			
		}else if(kind==1){ 
			BookmarkHandler bhd = (BookmarkHandler) doc.getHandler(0);
			for (int i = 0; i < sortObjects.length; ++i) { 
              long pos  =  doc.getPosition(sortObjects[i].getPositionID());
				posss[i] = pos;
				int index = sortObjects[i].getShapeIndex();
				bhd.deleteBookmaraForObject(doc,  sortObjects[i].getPositionID());
				AttributeSet2 asw = doc.getLeaf(pos).getAttributes();
		        sass[i] =  new SimpleAttributeSet(asw,doc);
				remveShapeLeaf(doc,word,pos);
				mediator.removeLayer(index); 
			}
		} else if(kind==2){
			BookmarkHandler bhd = (BookmarkHandler) doc.getHandler(0);
			for (int i = 0; i < sortObjects.length; ++i) {
				long pos  =  doc.getPosition(sortObjects[i].getPositionID());
				posss[i] = pos;
				int index = sortObjects[i].getShapeIndex();
				bhd.deleteBookmaraForObject(doc,  sortObjects[i].getPositionID());	
				AttributeSet2 asw = doc.getLeaf(pos).getAttributes();
		        sass[i] =  new SimpleAttributeSet(asw,doc);
				remveShapeLeaf(doc,word,pos);
				mediator.removeLayer(index); 
			}
		}

		if (uMgr == null)
			return null;
		
		layers = AuxSheetUtil.getObject(doc
				.getAuxSheet(), 77, 1);
		
		int[] curLayers = ((int[]) layers).clone();

		obj = AuxSheetUtil.getObject(doc.getAuxSheet(), 78, 1);
		Integer curLayersId = (Integer) obj;


		// reinit gives the early edit its objects, layers, attributes and offsets now that all of
		// them are known.
		if (removeShapeEdit != null) {
			removeShapeEdit.reinit(sortObjects, mediator, kind,
					oldLayers, oldLayersId, curLayers, curLayersId, sass,
					posss,optimum);
			removeShapeEdit.end();
		}

		return uMgr.endCollectEdit(2);
	}

	
	@Override
	public void removeStateChangeListener(StateListener l) {
	}

	@Override
	public void setObjectID(EditableObject obj) {
		obj.setID(getObjectID());
	}

	/**
	 * Writes the slot with the sheet's undo turned off and restores the previous setting
	 * afterwards, so the write itself adds no sheet undo entry.
	 */
	private void setShape(int index, EditableObject obj) {
		DoorsRecord auxSheet = doc.getAuxSheet();

		boolean suppor = auxSheet.isUndoEnabled();
		auxSheet.setUndoEnabled(false);
		
		// While a paste link is active, the shape keeps attribute 32728 (its link index) of the link
		// source (setSheetAttr).
		if (obj != null&&PasteLinkHelper.getCommonSheet()!=null&&PasteLinkHelper.getStyleHolder()!=null) {
			obj.setSheetAttr(doc.getAttributeStyleManager().getAttribute(PasteLinkHelper.getStyleHolder()
					.getOtherAttr(), 32728));
		}

		
		AuxSheetUtil.setObject(doc, auxSheet,
				49,
				index, obj);

		auxSheet.setUndoEnabled(suppor);
	}

	/**
	 * Reverses group. Each child is inserted at layer index + k, reusing its own sheet slot, and
	 * its coordinate state is reset to 0. Bookmarks move from the group to the first child, then
	 * the group's layer, leaf, sheet slot and position id are removed. The collected edits become
	 * a WPGroupEdit in mode 1, and a composite update covers the children's offsets.
	 */
	protected Edit ungroup(EditModel srcModel, EditableObject groupObj,
			int index, EditableObject[] _sons) {

		checkShapeOffset(doc, groupObj);
		this.isGroup = true;

		// A negative position id is replaced by a new position at the offset it resolves to, so
		// the group's leaf can be found below.
		if (groupObj != null && groupObj.getPositionID() < 0) {
			long offset = doc.getPosition(groupObj.getPositionID());
			int pos = doc.createPosition(offset, true);
			groupObj.setPositionID(pos);
		}

		STWord word = getWord();
		UndoManager uMgr = word.getUndoManager();
		uMgr.startCollectEdit(2);

		Object layers = AuxSheetUtil.getObject(doc.getAuxSheet(), 77, 1);
		
		int[] oldLayers =  ((int[]) layers).clone();

		Object obj = AuxSheetUtil.getObject(doc.getAuxSheet(), 78, 1);
		Integer oldLayersId = (Integer) obj;

		int len = _sons.length;
		long sdocps[] = new long[len];
		int oldIndex[] = new int[_sons.length];

		EditableObject eo = groupObj;
		adjustViewLocationForGroupOrUngroup(eo);

		for (int k = 0; k < _sons.length; k++) {

			insertObject(index + k, _sons[k], 1);
			_sons[k].setCoordinateState((byte) 0);
		}
		BookmarkHandler bhd = (BookmarkHandler) doc.getHandler(0);
		bhd.changeBMPostion(groupObj.getPositionID(), _sons[0].getPositionID());

		long gdocps[] = new long[] { doc.getPosition(groupObj.getPositionID()) };
		EditableObject[] _sos = (EditableObject[]) _sons.clone();
		sortShapes(_sos, doc);
		for (int k = 0; k < _sos.length; ++k) {
			sdocps[k] = doc.getPosition(_sos[k].getPositionID());
			oldIndex[k] = getLayer(_sos[k]);
		}

		getMediator().removeLayer(groupObj.getShapeIndex());
		doc.removeShapeLeaf(doc.getPosition(groupObj
				.getPositionID()));
		AuxSheetUtil
				.setObject(doc,
						doc.getAuxSheet(),
						49,
						groupObj.getShapeIndex(), null);
		doc.getPM().clearId(groupObj.getPositionID(), -1); // choice: as ShapeEdit
		layers = AuxSheetUtil.getObject(doc.getAuxSheet(), 77, 1);
		
		int[] curLayers = ((int[]) layers).clone();

		obj = AuxSheetUtil.getObject(doc.getAuxSheet(), 78, 1);
		Integer curLayersId = (Integer) obj;
		
		CompoundEdit compEdit = uMgr.endCollectEdit(2);
		Edit specialEdit = new WPGroupEdit(doc, groupObj, _sos, gdocps,
				sdocps, 1, oldLayers, oldLayersId,
				curLayers, curLayersId);
		compEdit.reset();
		compEdit.addEdit(specialEdit);
		compEdit.end();

		this.isGroup = false;

		if (len > 0) {
			((WPDocument) doc).fireCompositeUpdate(sdocps[0], sdocps[len - 1], (EditableObject[]) null, 1); 
		}

		return compEdit;
	}

	/**
	 * srcView is not read; the mediator's view is repainted as a whole.
	 */
	public void updateAllViews(WPShapeView srcView) {
		getMediator().getView().repaint(null,false);
	}
	
	/**
	 * Repaints the 24 by 24 anchor mark left of a floating shape's anchor; inline shapes (layout
	 * type 6) have no mark. For events 103 and 143, the mark at the old offset is also repainted
	 * when its origin differs, using old + 1 when the old offset lies after the new one. With
	 * origin (50, 30), zoom 2 and the paragraph view at (10, 20), the mark starts at x 96 and y
	 * 100.
	 */
	private void paintAnchorImmed(EditableObject shape, STWord word, int index){
		if(shape!=null){
			
			if(shape.getLayoutType()==6){
				return; 
			}
			
			float zoom = word.getZoom();
		 	long pos = doc.getPosition(shape.getPositionID());
		 	long old = shape.getOldOffset();
		 	
		 	int nanchor_x, nanchor_y, oanchor_x = -1, oanchor_y = -1;
		 	
		 	ParagraphView rootView = ViewUtil.getParagraphViewAt(word, pos, false);
		 	
		 	if(rootView==null) 
		 		return;
			
			n np = FloatLayout.computeObjectOrigin(word, rootView, shape, pos);
			n op = null;
			if(index == 103 || index == 143){
		        op = FloatLayout.computeObjectOrigin(word, rootView, shape, old > pos?old+1:old); 
			}
			nanchor_y = (int) (np.b() * zoom);
			nanchor_x = (int) (np.a() * zoom);
			if(op!=null && !op.equals(np)){
			    oanchor_y = (int) (op.b() * zoom);
			    oanchor_x = (int) (op.a() * zoom);
			    ParagraphView oldView = ViewUtil.getParagraphViewAt(word, old, false);
			    word.repaint(oanchor_x - 24 + (int) (oldView.getX() * zoom), oanchor_y + (int) (oldView.getY() * zoom), 24, 24);
			}
            word.repaint(nanchor_x - 24 + (int) (rootView.getX() * zoom), nanchor_y + (int) (rootView.getY() * zoom), 24, 24);
		}
	}
	
	/**
	 * If the leaf at the shape's offset already carries its index, nothing changes. Otherwise the
	 * leaves of its paragraph, and then of each paragraph in its area, are scanned. Every shape
	 * found on a leaf has its position reset to that leaf's start, so other shapes are repaired
	 * along the way. If obj is still not found, a new leaf is inserted at its offset, moved to the
	 * area end minus one when past it, and its position is set there.
	 */
	protected static void checkShapeOffset(Document2 doc, EditableObject obj) {  //确保图形的位置落在其对应的图形叶子上，找不到时重新插入图形叶子
		if (doc == null || obj == null)
			return ;
		long shapePos = doc.getPosition(obj.getPositionID());
		if(shapePos < 0)
			return ;
		STAttrStyleManager asm = doc.getAttributeStyleManager();
		Paragraph leaf = doc.getLeaf(shapePos);
		
		if(leaf != null){
			int shape = asm.getAutoshape(leaf.getAttributes());
			if(shape == obj.getShapeIndex())
			return ;
		}
		Paragraph elem = doc.getParagraph(shapePos); 
		if (elem == null)
			return;
		
		DoorsRecord auxSheet = doc.getAuxSheet();
		long begin = elem.getStartOffset(doc);
		long end = elem.getEndOffset(doc);
		end--;
        
		ElementCursor pc = doc.getLeafPath(begin);
		
		boolean find = false;
		ElementCursor  tpc = pc;
		while (tpc != null && tpc.getStartOffset2() <= end) {
		 	elem = tpc.getElement();
		 	
		 	int shape = asm.getAutoshape(elem.getAttributes());
		 	
		 	if(shape>=0){
		 		EditableObject shapeObj = (EditableObject) AuxSheetUtil
					.getObject(auxSheet, 49, shape);        
		 	    if(shapeObj==obj)
		 	    	find = true;
				if(shapeObj!=null)
					doc.setPosition(shapeObj.getPositionID(), begin);
		 	}
		 	
		 	begin += elem.getLength(doc);
		 	tpc = tpc.next();
		 	if(tpc!=null)
		 	pc = tpc;
		}
		// The last cursor reached in the walk is handed back through recycle.
		ElementCursor.recycle(pc);
		
		if(find) return ;
		
		
		begin = doc.getAreaStartOffset(shapePos);  //找不到时开更加大的空间匹配，获取所在区域中是否存在相应的字符和图形的匹配
		end = doc.getAreaEndOffset(shapePos);
		end--;
		
		ElementCursor paraCursor = doc.getParagraphPath(begin); 
		tpc = paraCursor;
		while (tpc != null && tpc.getStartOffset2() <= end) {
			Paragraph parag = tpc.getElement();
			long paraBegin = parag.getStartOffset(doc);
			
			ElementCursor.recycle(pc);
			ElementCursor ppc = doc.getLeafPath(paraBegin);
			
			long paraEnd = parag.getEndOffset(doc);
			paraEnd--;
			
			pc = ppc;
			while (ppc!=null && ppc.getStartOffset2() <= paraEnd) {
			 	Paragraph leafEle = ppc.getElement();
			 	
			 	int shape = asm.getAutoshape(leafEle.getAttributes());
			 	if(shape >= 0){
					EditableObject shapeObj = (EditableObject) AuxSheetUtil
							.getObject(auxSheet, 49, shape);
		 	    	if(shapeObj == obj)
		 	    		find = true;
					if(shapeObj!=null)
						doc.setPosition(shapeObj.getPositionID(), begin);
			 	}
			 	begin += leafEle.getLength(doc);
			 	ppc = ppc.next();
			 	if(ppc!=null)
			 	 pc = ppc;
			}
			ElementCursor.recycle(pc);
			tpc = tpc.next();
			if(tpc!=null)
			paraCursor = tpc;
		}
		 
		ElementCursor.recycle(paraCursor);
		
		if(find) return;
		
		SimpleAttributeSet sas = new SimpleAttributeSet();
		asm.setAutoshape(sas, obj.getShapeIndex());
		long tpos = doc.getPosition(obj.getPositionID());
		long epos = doc.getAreaEndOffset(tpos);
		if(tpos>epos){
			tpos = epos - 1;
		}
		doc.insertShapeLeaf(tpos, sas);
		doc.setPosition(obj.getPositionID(), tpos);
	}

	/**
	 * A null array is ignored; otherwise each shape is repaired in array order.
	 */
	protected static void checkShapeOffset(Document2 doc, EditableObject[] o) {
		if (o == null)
			return; 
		for (int h = 0; h < o.length; h++) {
			checkShapeOffset(doc, o[h]);
		}
	}

	/**
	 * Scrolls the shape view so that the rectangle at the shape's offset, scaled by zoom, becomes
	 * the view's top-left; with zoom 1.5, a rectangle at (100, 40) sets the location to (150, 60).
	 */
	private void adjustViewLocationForGroupOrUngroup(EditableObject eo) {
		if (eo != null) {
			STWord word = getWord();
			Document2 doc = word.getDocument();
			long startPos = doc.getPosition(eo.getPositionID());
			
			ae rectangle = ViewUtil.getRectAtOffset(startPos, false,
					new ae(), word);
			if (rectangle != null) {
				float zoom = word.getZoom();
				rectangle.a((int) (rectangle.a * zoom), (int) (rectangle.b * zoom),
						(int) (rectangle.c * zoom), (int) (rectangle.d * zoom));
				getMediator().getView(word).setViewLocation(new n.b(rectangle.a, rectangle.b));
			}
		}
	}

	/**
	 * Asks the sheet owner's adjust manager to remove obj and returns the edit it gives back.
	 */
	private Edit removeAdjust(EditableObject obj) {

			DoorsRecord sheet = doc.getAuxSheet();
			return sheet.getOwner().getAdjustManager()
					.removeAdjust(sheet, obj);		
	}

	/**
	 * Sorts in place with compare, largest offset first; null or empty arrays are left alone.
	 */
	private void sortShapes(EditableObject[] sortObjects, Document2 doc) {
		if (sortObjects != null && sortObjects.length > 0) {
			Arrays.sort(sortObjects, this);
		}
	}
}
