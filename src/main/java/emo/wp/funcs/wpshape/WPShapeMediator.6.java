package emo.wp.funcs.wpshape;

import emo.api.content.ContentHolder;
import emo.api.doc.layout.ShapeAnchor;
import emo.doc.model.CopyContext;
import emo.doc.model.Document2;
import emo.doc.model.ObjectHandler;
import emo.doc.model.Paragraph;
import emo.api.shape.FloatView;
import emo.editor.control.SolidObjectEditor;
import emo.commonkit.ShapeUtils2;
import app.doors.CellRangeUtils;
import app.doors.DoorsRecord;
import emo.graphics.ShapeSelectionEvent;
import app.shape.edit.CanvasLayout;
import app.shape.edit.CellChange;
import app.shape.edit.LayoutHelper;
import app.shape.edit.ObjectEditor;
import app.shape.edit.ShapeLayoutAction;
import emo.drawing.shape.ShapeObject;
import emo.main.MainApp;
import emo.resource.label.CommandLabels;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementTreeUtil;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.table.TableHelper;
import emo.ss.model.paste.AutoShapeDefaults;
import emo.system.link.ClipBoard;
import emo.system.link.ClipItem;
import app.wp.control.PasteController;
import app.wp.control.TextObject;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.SheetNode;
import emo.wp.model.WPDocument;
import emo.wp.pastelink.LinkRangeHandler;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Shape mediator that keeps the layer order in row 77, column 1 of the aux sheet, with its size in
 * row 78. As a comparator it orders anchors by layer, then by offset.
 */
public class WPShapeMediator extends CellChange implements ObjectHandler, Comparator {
	private List<Object> list;
	
	int pasteNum;
	
	protected WPDocument doc;
	private int layerSize;
	
	private int[] shapeLayers;

	private boolean isBatChCopyPaste = false;
	private FloatView[] objs;
	private FloatView[] clonedObjs;
	
	public void changePasteNumEdit(boolean isUndo) {
		// Undo decrements and is clamped at 0, so undo at 0 stays 0. Any other call increments.
		pasteNum = isUndo ? (pasteNum - 1 >= 0 ? pasteNum - 1 : 0) : pasteNum + 1;
	}
	
	@Override
	public void changePosition(int type, FloatView[] objs) {
		// Null means act on the current selection.
		if (objs == null) {
			objs = getSelectedObjects();
		}
		int[] indexs = new int[objs.length];
		int[] layers = new int[objs.length];
		STWord word = getWord();
		Document2 doc = word.getDocument();
		DoorsRecord sheet = word.getDocument().getAuxSheet();
		String edit = "";
		if (type == 1) {
			edit = "下移一层";
		} else if (type == 2) {
			edit = "上移一层";
		} else if (type == 3) {
			edit = "置于底层";
		} else if (type == 4) {
			edit = "置于顶层";
		} else if (type == 5) {
			edit = CommandLabels.BRING_TO_FRONT;
		} else if(type == 6) {
			edit = CommandLabels.SEND_TO_BACK;
		}
		
		// When the canvas layout takes the edit, no layer change or undo entry is made here. The
		// selection event below still fires in both cases.
		if(!CanvasLayout.applyCanvasEdit(this, objs, type, edit)){
			word.initActiveCompoundEdit();
			ObjectEditor.ObjectGroupEdit cellEdit = new ObjectEditor.ObjectGroupEdit(this, objs, objs, true);
			// Types 5 and 6 change the layout type, so a layout action joins the same group edit.
			if(type == 5
					|| type == 6){
				ShapeLayoutAction action = new ShapeLayoutAction(this, objs, 2);
				cellEdit.addEdit(action);
			}
			
			
			// Before-snapshot for undo. It is cloned because the layer methods below write into
			// the array they fetch from the sheet and store it back, so a shared reference could
			// end up holding the after-state.
			int[] cloneLayers = ((int[]) (AuxSheetUtil.getValue(sheet, 77, 1)))
					.clone();
			Integer cloneLayerSize = (Integer) AuxSheetUtil.getValue(sheet,
					78, 1);
	
			int length = objs.length;
			// Down and to-back walk the selection from its end, and up and to-front walk it from
			// its start. Each move shifts neighbouring entries, so this order decides the final
			// relative order of the moved shapes. For to-back, the first selected shape is placed
			// at slot 0 last and ends up lowest.
			for (int i = 0; i < length; i++) {
				switch (type) {
				case 1:
					indexs[i] = objs[objs.length - 1 - i].getIndex();
					layers[i] = this.getLayerIndex(indexs[i]);
					this.changeToDownLayer(indexs[i]);
					break;
				case 2:
					indexs[i] = objs[i].getIndex();
					layers[i] = this.getLayerIndex(indexs[i]);
					this.changeToUpLayer(indexs[i]);
					break;
				case 3:
					indexs[i] = objs[objs.length - 1 - i].getIndex();
					layers[i] = this.getLayerIndex(indexs[i]);
					this.changeToLastLayer(indexs[i]);
					break;
				case 4:
					indexs[i] = objs[i].getIndex();
					layers[i] = this.getLayerIndex(indexs[i]);
					this.changeToFirstLayer(indexs[i]);
					break;
					
				// Removal, the type change and re-adding must stay in this order, so the shape
				// leaves its old slot and is added back under its new type. Types 4 and 6 do the
				// same below.
				case 5:
					indexs[i] = objs[i].getIndex();
					//布局类型已经是目标类型时，就不做任何处理
					if(objs[i].getLayoutType() == 5){
						break;
					}
					//先把当前层移除
					removeLayer(indexs[i]);
					//设置新的布局类型
					objs[i].setLayoutType((byte) 5);
					//重新添加到图层中
					addLayer(indexs[i]);
					break;
					
				case 6:
					indexs[i] = objs[i].getIndex();
					//布局类型已经是目标类型时，就不做任何处理
					if(objs[i].getLayoutType() == 4){
						break;
					}
					//先把当前层移除
					removeLayer(indexs[i]);
					//设置新的布局类型
					objs[i].setLayoutType((byte) 4);
					//重新添加到图层中
					addLayer(indexs[i]);
					break;
				}
			}
	
			// After-snapshot, taken once every move is done. The undo edit gets both the before
			// and the after values of rows 77 and 78.
			int[] dirtyIndexs = ((int[]) (AuxSheetUtil.getValue(sheet, 77, 1)))
					.clone();
			Integer dirtyLayerSize = (Integer) AuxSheetUtil.getValue(
					sheet, 78, 1);
			cellEdit.addEdit(new WPShapeUndoEdit(sheet,
					cloneLayers, cloneLayerSize, dirtyIndexs,
					dirtyLayerSize));
			// The group is ended before it is handed to the undo listeners.
			cellEdit.end();
			doc.fireUndoableEditUpdate(cellEdit);
			word.fireUndoableEditUpdate(edit);
		}
		
		fireStateChangeEvent(ShapeSelectionEvent.obtain(this.getView(),
				objs, false));
	}

	public void changeToDownLayer(int index) {
		int layer = getLayerIndex(index);
		int tLayer = getLayerIndex(-50);
		Document2 doc = this.getDocument();
		
		FloatView sb = (FloatView) AuxSheetUtil.getValue(doc.getAuxSheet(), 49, index);
		// A missing view counts as type 6, so it follows the rules for types other than 4.
		byte layoutType = sb == null ? (byte) 6 : sb.getLayoutType();
		
		// Layer 0 is already the bottom, and -1 means the index is absent from the layer array. A
		// shape whose type is not 4 stops directly above the -50 entry; only type 4 may pass below
		// it.
		if (layer != 0 && layer != -1 && 
				(layoutType == 4 || layer != tLayer + 1)) {
			shapeLayers = (int[]) AuxSheetUtil.getValue(
					doc.getAuxSheet(), 77, 1);
			layerSize = (Integer) AuxSheetUtil.getValue(doc.getAuxSheet(), 78,
					1);
			// A swap keeps the array length, so layerSize is written back unchanged.
			int temp = shapeLayers[layer - 1];
			shapeLayers[layer - 1] = shapeLayers[layer];
			shapeLayers[layer] = temp;
			AuxSheetUtil.setValue(doc, doc.getAuxSheet(), 77, 1,
					shapeLayers);
			AuxSheetUtil.setValue(doc, doc.getAuxSheet(), 78, 1,
					Integer.valueOf(layerSize));
		}
	}
	
	public void changeToFirstLayer(int index) {
		int layer = getLayerIndex(index);
		int tLayer = getLayerIndex(-50);
		Document2 doc = this.getDocument();
		
		FloatView sb = (FloatView) AuxSheetUtil.getValue(doc.getAuxSheet(), 49, index);
		byte layoutType = sb == null ? (byte) 6 : sb.getLayoutType();
		
		// Skipped when the shape is already at the top slot or absent. A type 4 shape directly
		// below the -50 entry also stays put.
		if (layer != layerSize && layer != -1 && 
				(layoutType != 4 || layer != tLayer - 1)) {
			shapeLayers = ((int[]) (AuxSheetUtil.getValue(doc
					.getAuxSheet(), 77, 1)));
			layerSize = (Integer) (AuxSheetUtil.getValue(doc
					.getAuxSheet(), 78, 1));
			// Layout type 4 stops directly below the -50 entry, anything else goes to the last
			// slot. Example: with [a, b, M, c], M at tLayer 2 and a at layer 0, type 4 gives l = 1
			// and [b, a, M, c]. Any other type shifts three entries down and puts a at slot 3,
			// giving [b, M, c, a].
			if(layoutType == 4){
				int l = tLayer - layer - 1;
				// 把需要移至顶层的图形Index先移除，
				System.arraycopy(shapeLayers, layer + 1, shapeLayers, layer, l);
				//再放到文字层之前的位置
				shapeLayers[tLayer - 1] = index;
			}else{
				// 把需要移至顶层的图形Index先移除，
				System.arraycopy(shapeLayers, layer + 1, shapeLayers, layer,
						layerSize - layer - 1);
				//再添加到最后一个
				shapeLayers[layerSize - 1] = index;
			}
			AuxSheetUtil.setValue(doc, doc.getAuxSheet(), 77, 1,
					shapeLayers);
			AuxSheetUtil.setValue(doc, doc.getAuxSheet(), 78, 1,
					Integer.valueOf(layerSize));
		}
	}
	
	public void changeToLastLayer(int index) {
		int layer = getLayerIndex(index);
		int tLayer = getLayerIndex(-50);
		Document2 doc = this.getDocument();
		
		FloatView sb = (FloatView) AuxSheetUtil.getValue(doc.getAuxSheet(), 49, index);
		byte layoutType = sb == null ? (byte) 6 : sb.getLayoutType();
		
		//不是第一,并且要移至最后的Index不为-1，
		if (layer != 0 && layer != -1
				&& (layoutType == 4 || layer != tLayer + 1)) {
			shapeLayers = ((int[]) (AuxSheetUtil.getValue(doc
					.getAuxSheet(), 77, 1)));
			layerSize = (Integer) (AuxSheetUtil.getValue(doc
					.getAuxSheet(), 78, 1));
			// A shape whose type is not 4 and that sits above the -50 entry only drops to just
			// above that entry. Every other shape goes to slot 0. Example: with [a, M, b, c, d],
			// tLayer 1 and c at layer 3, l = 1, b moves up one and c lands at slot 2, giving [a,
			// M, c, b, d].
			if (layoutType != 4 && layer >= tLayer) {
				//文字层与当前图形之间的图层数
				int l = layer - tLayer - 1;
				// When l is not positive nothing is moved.
				if (l > 0) {
					// 把这些图层往后移一位
					System.arraycopy(shapeLayers, tLayer + 1, shapeLayers,
							tLayer + 2, l);
					// 放到文字层后面的第一个位置
					shapeLayers[tLayer + 1] = index;
				}
			} else {
				// 把当前数组往后移一位
				System.arraycopy(shapeLayers, 0, shapeLayers, 1, layer);
				//第一的Index更改为要改变的Index
				shapeLayers[0] = index;
			}
			AuxSheetUtil.setValue(doc, doc.getAuxSheet(), 77, 1,
					shapeLayers);
			AuxSheetUtil.setValue(doc, doc.getAuxSheet(), 78, 1,
					Integer.valueOf(layerSize));
		}
	}
		
	public void changeToUpLayer(int index) {
		int layer = getLayerIndex(index);
		int tLayer = getLayerIndex(-100);
		Document2 doc = this.getDocument();
		
		FloatView sb = (FloatView) AuxSheetUtil.getValue(doc.getAuxSheet(), 49, index);
		byte layoutType = sb == null ? (byte) 6 : sb.getLayoutType();
		
		// The bound here is the -100 entry: a type 4 shape directly below it does not move.
		if (layer != layerSize - 1 && 
				layer != -1 && (layoutType != 4 || layer != tLayer - 1)) {
			shapeLayers = ((int[]) (AuxSheetUtil.getValue(doc
					.getAuxSheet(), 77, 1)));
			layerSize = (Integer) (AuxSheetUtil.getValue(doc
					.getAuxSheet(), 78, 1));
			// Swap with the entry one slot above.
			int temp = shapeLayers[layer + 1];
			shapeLayers[layer + 1] = shapeLayers[layer];
			shapeLayers[layer] = temp;
			AuxSheetUtil.setValue(doc, doc.getAuxSheet(), 77, 1,
					shapeLayers);
			AuxSheetUtil.setValue(doc, doc.getAuxSheet(), 78, 1,
					Integer.valueOf(layerSize));
			
		}
	}


	/**
	 * Returns the first offset, from the given one on, whose leaf is not an autoshape. Example:
	 * from 5, with autoshapes at 5 and 6 and text at 7, it returns 7.
	 */
	public long checkInsert (long offset) {
		Document2 doc = getDocument();
		boolean flag = true;
		while(flag){
			Paragraph e = doc.getLeaf(offset);
			STAttrStyleManager styleManager = doc.getAttributeStyleManager();
			flag = styleManager.isAutoshape(e);
			offset++;
		}
		return offset-1;
	}

	/**
	 * Only single-unit removals are checked; any other length returns start unchanged. With flag
	 * set, -1 marks an autoshape at start. Otherwise start is moved past consecutive autoshape
	 * leaves, as in checkInsert.
	 */
	public long checkRemove(long start, long length, boolean flag) {
		if(length != 1 ){
			return start;
		}
		Document2 doc = getDocument();
		if(flag){
			Paragraph e = doc.getLeaf(start);
			STAttrStyleManager styleManager = doc.getAttributeStyleManager();
			return styleManager.isAutoshape(e) ? -1 : start;
		}else{
			boolean flag1 = true;
			while(flag1){
				Paragraph e = doc.getLeaf(start);
				STAttrStyleManager styleManager = doc.getAttributeStyleManager();
				flag1 = styleManager.isAutoshape(e);
				start++;
			}
			return start-1;
		}
	}

	/**
	 * True only in object state and when the app type is 1 or 3.
	 */
	protected boolean checkSynchronizeState(int caretState) {
		if(!ContentTypeUtil.isObjectState(caretState)){
			return false;
		}
		if(ContentTypeUtil.isObjectState(caretState)){
			if(MainApp.getInstance().getAppType() == 1
					|| MainApp.getInstance().getAppType() == 3){
				return true;
			}
			return false;
		}
		return true;
	}

	/**
	 * The list is dropped, not just emptied, so later users must create a new one.
	 */
	public void clearList() {
		if(list != null){
			list.clear();
			list = null;
		}
	}

	// 按图层顺序比较，同一图层时按在文档中的位置比较
	@Override
	public int compare(Object o1, Object o2) {
		// Only the sign of the difference is returned. Without a document, anchors on the same
		// layer compare as equal.
		ShapeAnchor anchor1 = (ShapeAnchor) o1;
		int layer1 = getLayerIndex(anchor1.getCol());
		ShapeAnchor anchor2 = (ShapeAnchor) o2;
		int diff = layer1 - getLayerIndex(anchor2.getCol());
		if (diff == 0 && doc != null) {
			diff = (int) (anchor1.getStartOffset(doc) - anchor2.getStartOffset(doc));
		}
		if (diff > 0) {
			return 1;
		}
		if (diff < 0) {
			return -1;
		}
		return 0;
	}

	@Override
	public int[][] copy(Document2 doc, long start, long end,
			CopyContext sheetNode) {
		// Returns null when column 49 has no entries, the range holds no paragraphs, or no shape
		// in it was kept.
		int num = AuxSheetUtil.createEnum(doc.getAuxSheet(), 49);
        if (num == 0) {
        	return null;
		}
        else {
        	Paragraph[] paras = ElementTreeUtil.getElementsInRange(doc, start, end);
			if (paras == null || paras.length == 0)
				return null;
			
			// start new paste count
			revertPasteNum();
			
			STAttrStyleManager styleManager = doc.getAttributeStyleManager();
			
			DoorsRecord doorsSheet = doc.getAuxSheet();
			
			int sheetIndex = doorsSheet.getSheetIndex();
			DoorsRecord newSheet = sheetNode.getAuxSysSet().getSheet(sheetIndex);
			ClipItem clipItem = PasteController.instance.getClipItem();
			ArrayList<Integer> pos = null;
			Vector oldVec = null;
			Vector newVec = null;
			ArrayList<SheetNode> children = null;
			ArrayList<Integer> array = null;
			
			for (int i = 0; i < paras.length; i++) {
				int objIndex = styleManager.getAutoshape(paras[i].getAttributes());
				if (objIndex < 0)
					continue;
				
				int index = CellRangeUtils.copyCell(doorsSheet, 49, objIndex, sheetNode.getAuxSysSet(), 49, -1, 268435456);
				
				FloatView objView = (FloatView)AuxSheetUtil.getValue(doorsSheet, 49, objIndex);
	        	if (objView == null)
	        		continue;
	        	
	        	int type = objView.getObjectType();
	        	// Types 16 and 1001 are left out of the ranges and positions.
	        	if (type == 16 || type == 1001)
	        		continue;
	        	
				// The collections are created on the first kept shape, so pos stays null when
				// nothing was kept.
				if (pos == null) {
					pos = new ArrayList();
					oldVec = new Vector();
					newVec = new Vector();
					children = new ArrayList<>();
					array = new ArrayList<>();
				}

				FloatView newView = (FloatView)AuxSheetUtil.getValue(newSheet, 49, index);
				oldVec.add(objView);
        		newView.setIndex(index);
        		newVec.add(newView);
				
				// pos holds three values per kept shape and is turned into ranges by
				// buildRangeArray.
				pos.add(1769472);
				pos.add(49);
				pos.add(index);
				// Keeps the source layer of each kept shape in paragraph order. It becomes
				// positionsC, in step with the ranges.
				array.add(getLayerIndex(objIndex));
				
	       		if (!WPShapeUtil.canConsiderAsPic(objView))
	       			sheetNode.setFlag(3, true);
	        	if (type == 21)
	        		sheetNode.setFlag(4, true);
	        	
	        	if (objView.isGroup()) {
	        		FloatView[] subObjViews = objView.getGroupChildren();
	        		for (int j = 0; j < subObjViews.length; j++) {
	        			SolidObjectEditor solidObjectEditor = subObjViews[j].getEditor();
	        			if (solidObjectEditor != null && solidObjectEditor instanceof TextObject) {
	        				TextObject textObject = (TextObject)solidObjectEditor;
	        				ComposeElement holder = textObject.getRange();
	        				children.add((SheetNode)doc.copy(sheetNode.getAuxSysSet(), holder));
	        			}
	        			
        	        	int subType = subObjViews[j].getObjectType();
	    	       		if (subType == 14 || subType == 3) 
	    	       			sheetNode.setFlag(12, true);
	        	        
	        	        if (clipItem != null) {
	        	        	if (type == 3 || type == 14 || type == 9) {
	        	        		int fgRgb = subObjViews[j].getColor();
	        	    			FloatView[] newObj = new FloatView[]{subObjViews[j]};
	        	    			com.android.a.a.x image = ShapeUtils2.renderShapesToImage(newObj, true);
	        	    			if (image != null) {
	        	    				AutoShapeDefaults.putImage(image, clipItem, fgRgb, -1);
	        	    			}
	        	        	}
	        	        }
	        		}
	        	} else {
	        		SolidObjectEditor solidObjectEditor = objView.getEditor();
	        		if (solidObjectEditor != null && solidObjectEditor instanceof TextObject) {
	        			TextObject textObject = (TextObject)solidObjectEditor;
	        			ComposeElement holder = textObject.getRange();
	        			children.add((SheetNode)doc.copy(sheetNode.getAuxSysSet(), holder));
	        		}
	        		
		    		type = objView.getObjectType();
					if (type == 14 || type == 3) 
						sheetNode.setFlag(12, true);
		        	        
		        	if (clipItem != null) {
		        		if (type == 3 || type == 14 || type == 9) {
		        	       	int fgRgb = objView.getColor();
		        			com.android.a.a.x image = ShapeUtils2.renderShapesToImage(new FloatView[]{objView}, true);
		        			if (image != null) {
		        				AutoShapeDefaults.putImage(image, clipItem, fgRgb, -1);
		        			}
		            	}
		        	}
	        	}
	        	
			}
			
			if (pos == null)
				return null;
			
			FloatView[] oldViews = (FloatView[])oldVec.toArray(new FloatView[0]);
			FloatView[] newViews = (FloatView[])newVec.toArray(new FloatView[0]);
			
			//如果是批量复制粘贴， 将选中图形保存至objs中
			if(isBatChCopyPaste){
				if(objs == null){
					objs = oldViews == null ? null : oldViews.clone();
					clonedObjs = newViews == null ? null : newViews.clone();
				} else {
					FloatView[] obs = new FloatView[objs.length + oldViews.length];
					System.arraycopy(objs, 0, obs, 0, objs.length);
					System.arraycopy(oldViews, 0, obs, objs.length, oldViews.length);
					objs = obs;
					
					FloatView[] newobs = new FloatView[clonedObjs.length + newViews.length];
					System.arraycopy(clonedObjs, 0, newobs, 0, clonedObjs.length);
					System.arraycopy(newViews, 0, newobs, clonedObjs.length, newViews.length);
					clonedObjs = newobs;
				}
			} else {
				LayoutHelper.mapObjects(oldViews, newViews);
			}
			
			LayoutHelper.mapObjects(oldViews, newViews);
			
			doorsSheet.getBook().getObjectManager().copyObjects(ClipBoard.createClipItem(sheetNode.getAuxSysSet()), doorsSheet, oldViews, newViews);
			
			TableHelper.linkObjectChains(oldViews, newViews);
			
			int[][] copied = SheetNode.buildRangeArray (pos, sheetIndex, 1);
			sheetNode.setRanges2(copied);
			
			int size = array.size();
			int[] positions = new int[size];
			for (int i = 0; i < size; i++) {
				positions [i] = array.get(i);
			}
			((SheetNode)sheetNode).positionsC = positions;
			
			if (children.size() > 0)
				sheetNode.setChildren((ContentHolder[])children.toArray(new SheetNode[0]));
			
			return copied;
        }
	}

	public SheetNode copyShapeOfSelected(Document2 doc, ClipItem clipItem, SheetNode sheetNode) {
		return copyShapeOfSelected(doc, clipItem, sheetNode, getSelectedObjects());
	}
	
	public SheetNode copyShapeOfSelected(Document2 doc, ClipItem clipItem, SheetNode sheetNode, FloatView objView) {
		return copyShapeOfSelected(doc, clipItem, sheetNode, new FloatView[]{objView});
	}
	
	/**
	 * objs is compacted in place: entries with a negative index are skipped and later ones move
	 * down to slot pasted. newViews has objs.length slots and keeps null tail slots when entries
	 * were skipped.
	 */
	public SheetNode copyShapeOfSelected(Document2 doc, ClipItem clipItem, SheetNode sheetNode, FloatView[] objs) {
        // start new paste count
        revertPasteNum();
  
        DoorsRecord oldSheet = doc.getAuxSheet();
		int indexSheet = oldSheet.getSheetIndex();
		sheetNode.getAuxSysSet().getSheet(doc.getSysSheet().getSheetIndex());
		DoorsRecord newSheet = sheetNode.getAuxSysSet().getSheet(indexSheet);
		
		FloatView[] newViews = new FloatView[objs.length];
		ArrayList<SheetNode> range = new ArrayList<SheetNode>();
		ArrayList<Integer> pos = null;
		Hashtable<Integer, double[]> acTable = null;
		
		int pasted = 0;
		for (int i = 0; i < objs.length; i++) {
			int objIndex = objs[i].getIndex();
			if (objIndex < 0)
				continue;
			if (pos == null)
				pos = new ArrayList<Integer>();

			int newIndex = CellRangeUtils.copyCell(oldSheet, 49, objIndex, sheetNode.getAuxSysSet(), 49, -1, 268435456);
			objs[pasted] = (FloatView)AuxSheetUtil.getValue(oldSheet, 49, objIndex);
			newViews[pasted] = (FloatView)AuxSheetUtil.getValue(newSheet, 49, newIndex);
			
			newViews[pasted].setIndex(newIndex);

			// 保存粘贴图形的锚点信息
			com.android.a.a.d.n anchor = ((ShapeObject)newViews[pasted]).anchor;
			if (anchor != null) {
				if (acTable == null)
					acTable = new Hashtable<Integer, double[]>();
				acTable.put(newIndex, new double[]{anchor.a(), anchor.b()});
			}
			
			pos.add(1769472);
			pos.add(49);
			pos.add(newIndex);
			
			int type = objs[pasted].getObjectType();
			if (type == 21)
				sheetNode.setFlag(4, true);
			else if (clipItem != null) {
	        	if (type == 3 || type == 14 || type == 9) {
	        		int fgRgb = newViews[i].getColor();
        			com.android.a.a.x image = ShapeUtils2.renderShapesToImage(new FloatView[]{newViews[i]}, true);
        			if (image != null)
        				AutoShapeDefaults.putImage(image, clipItem, fgRgb, -1);
	        	}
	        }
			
			FloatView[] paramObjs;
			if (objs[pasted].isGroup()) {
				paramObjs = objs[pasted].getGroupChildren();
			} else {
				paramObjs = new FloatView[]{objs[pasted]};
			}
			
	        for (int j = 0; j < paramObjs.length; j++) {
	        	SolidObjectEditor solidObjectEditor = paramObjs[j].getEditor();
				if (solidObjectEditor != null && solidObjectEditor instanceof TextObject) {
					TextObject textObject = (TextObject)solidObjectEditor;
					ComposeElement holder = textObject.getRange();
					range.add((SheetNode)doc.copy(sheetNode.getAuxSysSet(), holder));
				}
				
	        	int subType = paramObjs[j].getObjectType();
	       		if (subType == 14 || subType == 3) 
	       			sheetNode.setFlag(12, true);
		        
		        if (clipItem != null && 
		        		(subType == 14 || subType == 3
		        		|| type == 9)) {
		        	int fgRgb = newViews[i].getColor();
	    			com.android.a.a.x image = ShapeUtils2.renderShapesToImage(new FloatView[]{paramObjs[j]}, true);
	    			if (image != null)
	    				AutoShapeDefaults.putImage(image, clipItem, fgRgb, -1);
	        	}
	        }
	        
	        pasted++;
		}
		
		if (pos == null)
			return null;
		
		LayoutHelper.mapObjects(objs, newViews);
		
		oldSheet.getBook().getObjectManager().copyObjects(clipItem, oldSheet, objs, newViews);
		
		TableHelper.linkObjectChains(objs, newViews);
		
		// The clip item is disabled when the first copy lies inside a link range, or when the
		// source sheet's root index is 0.
		if (doc.existHandler(1) 
				&& ((LinkRangeHandler)doc.getHandler(1)).isInLinkRange(WPShapeUtil.getShapeOffset(doc, newViews[0]))) {
			clipItem.setEnabled(false);
		}
		
		if (oldSheet.getRootIndex() == 0) {
			clipItem.setEnabled(false);
		}
		
		sheetNode.setRanges2(SheetNode.buildRangeArray(pos, indexSheet, 1));
		
		if (range.size() > 0)
			sheetNode.setChildren((ContentHolder[])range.toArray(new SheetNode[0]));
		
		sheetNode.setTempTable(acTable);
		
		return sheetNode;
	}

	@Override
	protected void copyTextFormat(FloatView obj) {
		SolidObjectEditor solidObjectEditor = obj.getEditor();
		if (solidObjectEditor instanceof TextObject) {
			TextObject textObject = (TextObject)solidObjectEditor;
			STWord word = textObject.getEWord();
			long startOffset = textObject.getStartOffset();
			long endOffset = textObject.getEndOffset();
			// -1 marks an unknown offset, so both offsets must be known before the word info is
			// updated.
			if (startOffset != -1 && endOffset != -1) {
				long[] values = new long[4];
				values[0] = 1;
				values[1] = 0;
				values[2] = startOffset;
				values[3] = endOffset;
				TableHelper.updateWordInfo(word, values, true);
			}
		}
	}

	@Override
	public void copy(FloatView obj) {
		STWord word = getWord();
		// Nothing is copied when there is no word.
		if (word != null) {
			word.getActionManager().editCopy(word);
		}
	}
}
