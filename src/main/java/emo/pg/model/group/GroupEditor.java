/*
 * Edits the animation data a page keeps in two places: shape groups stored as cells of the record
 * row named by the page's link id, and a range table whose rows start with a bookmark id followed
 * by shape ids. Construction runs regroup, which merges several groups into the first, drops
 * entries whose node the page no longer has, and rebinds each surviving shape's context, node id
 * and frame group. Other methods read or change these through the page, and dissolve clears every
 * stored shape and range.
 */
package emo.pg.model.group;

import app.doors.CellRangeUtils;
import app.doors.DoorsBaseObject;
import app.doors.DoorsRecord;
import emo.doors.undo.Edit;
import app.wp.control.TextObject;
import emo.editor.control.EditableObject;
import emo.doc.model.Document2;
import emo.pg.model.shape.TextAnimation;
import emo.pg.undo.EffectUndo;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementFactory;

import java.util.Vector;

//数据模型编辑器，数据存放在页面节点中
public final class GroupEditor { 

	private transient ShapeGroup2 page;
	private transient DoorsRecord doc;
	/**
	 * Fallback group handed out by getOrCreateGroup when no stored group exists; it is created
	 * once with the page as listener, so its first insert registers it as a record row and sets
	 * the page's link id.
	 */
	private transient ShapeGroup emptyGroup;
	
	public GroupEditor(ShapeGroup2 page){
		this.page = page;
		doc = page.getDocument6().getMainRecord();
		regroup();
	}
	
	/**
	 * Captures the range table before and after removing the range, so the returned undo holds
	 * both states; returns null when there is no page or no range table.
	 */
	public Edit replaceIdsWithUndo(int startMark, int mark, int index) {
		EffectUndo undo = null;
		if (page != null) {
			if (page.getRanges() == null) {
				return undo;
			} else {
				undo = new EffectUndo(page,this, 5);
// clone on an int[][] copies only the outer array, so the rows stay shared with the page.
undo.setFrameIndexes(page.getRanges().clone());
page.removeRange(startMark, index);
int[][] ids = page.getRanges();
if(ids == null){
undo.setAlternateFrameIndexes((int[][])null);
}else{
undo.setAlternateFrameIndexes(ids.clone());
}
			}
		}
		return undo;
	}
	
	public Edit insertShape(int index, TextAnimation shape){
		if(page != null)
			return page.addEffect(index, shape);
		return null;
	}
	
	public TextAnimation getShapeAt(int mark, int index){
		/**
		 *记录为， 第一列：起始书签，后续列为形状。
		 **/
		int[][] idTable = page.getRanges();
		if(idTable == null){
			return null;
		}
		// Column 0 of each row is the start bookmark, so shape index j reads column j+1: index 2
		// on a row of length 4 reads column 3, and index 3 gives null.
		if(mark<idTable.length && index+1 < idTable[mark].length){
			int id = idTable[mark][index+1];
			return (TextAnimation)doc.getObject(76, id);
		}else{
			return null;
		}
	}
	
	//获取选中文本
	public String getTextOfSelection(EditableObject eo){
		if(eo!=null){
			int type = eo.getEditType();
			// Only edit type 7, or type 1 while text is being edited, yields a selection; a
			// failure reading the offsets falls through to null.
			if(type == 7 ||
					(type == 1 && eo.isTextEditing())){
				TextObject to = (TextObject)eo.getEditObject();
				if(to != null){
					Document2 doc = to.getEWord().getDocument();
					ComposeElement e = to.getRange();
					try {
						long start = e.getStartOffset(doc);
						long end = e.getEndOffset(doc);
						return ElementFactory.getText(doc, start, end-start).toString();
					} catch (Exception e1) {  }
				}
			}
		}
		return null;
	}
	
	/**
	 * 重分组，只保留第一个组
	 * */
	public void regroup(){
		int count = getCount();
		if(count > 1){ //多组合一
			Vector<ShapeGroup> groups = new Vector<ShapeGroup>();
			int cou = 0;
			for(int i=0; i< getCount(); i++){
				ShapeGroup g = getGroup(i);
				if(g!= null){
					cou += g.shapeCount();
					g.setDoc(doc);
					groups.add(g);
				}
			}
			int[] pos = new int[cou];
			int[] ids = new int[cou];
			// Walks backwards, subtracting each group's length from cou so each group lands at its
			// own offset: groups of 2 and 3 shapes fill slots 0-1 and 2-4. Group 0 is kept as the
			// merge target.
			for(int i=groups.size()-1; i >= 0; i--){
				int[] position = groups.get(i).getPositions();
				int[] shapeIds = groups.get(i).getShapeIds();
				if(position != null){
					cou -= position.length;
					System.arraycopy(position, 0, pos, cou, position.length);
					System.arraycopy(shapeIds, 0, ids, cou, shapeIds.length);
					if(i != 0)
					  removeAt(i);
				}
			}
			if(groups.size() > 0){
ShapeGroup g = groups.get(0);
g.setPositions(pos);
g.setShapeIds(ids);

// Walks downward so removeAt shifts only entries already visited, keeping pos[i] and ids[i]
// aligned with the group's index i.
for(int i = g.shapeCount()-1;  i>= 0; i--){
TextAnimation shape = g.getShape(i);
if(shape == null || page.findChildById(pos[i]) == null){
g.removeAt(i);
continue;
}
shape.setAnimContext(doc);
shape.setNodeId(pos[i]);
shape.setFrameGroup(ids[i]);
}
			}
		}else if(count == 1){
			ShapeGroup g = getOrCreateGroup();
			int size = g.shapeCount();
			if(size >0)
			{
g.setDoc(doc);
int[] ids = g.getShapeIds();
int[] pos = g.getPositions();
for(int i=size-1; i >= 0; i--){
TextAnimation shape = g.getShape(i);
if(shape == null || page.findChildById(pos[i]) ==null){
g.removeAt(i);
continue;
}
shape.setAnimContext(doc);
shape.setNodeId(pos[i]);
shape.setFrameGroup(ids[i]);
}
			}
		}
		
		// Rows whose start bookmark is gone are left as they are; in the others, a shape whose
		// end-offset node is gone is removed through replaceIdsWithUndo and the returned undo is
		// dropped.
		int[][] ids = page.getRanges();
		if(ids != null){
			for(int i=ids.length-1; i>= 0; i--){
				int size =getCountAt(i);
				if(page.findChildById(ids[i][0]) != null){
for(int j = size -1; j>=0; j--){
TextAnimation shape = getShapeAt(i, j);
if(shape == null || page.findChildById(shape.getEndOffset()) == null){//此块已无实际起效范围
replaceIdsWithUndo(ids[i][0], i, j);
continue;
}
shape.setAnimContext(doc);
shape.setNodeId(shape.getEndOffset());
// Column j+1 holds shape j's id, matching getShapeAt.
shape.setFrameGroup(ids[i][j+1]);
}
				}
			}
		}
	}
	
	public void reset(){

	}
	
	public void setIds(int[][] idTable){
		page.setRangesRaw(idTable);
	}
	
	public int getPageId(){
		if(page != null) return page.getLinkId();
		return -1;
	}
	
	public ShapeGroup getGroup(int i){
		if(page.getLinkId()<0) return null;
		DoorsBaseObject dobj = (DoorsBaseObject)doc.getCell(page.getLinkId(), i);
		// A cell of any other object type counts as no group.
		if(dobj == null || dobj.getDoorsObjectType() != 2424832){
			return null;
		}else{
			return (ShapeGroup)dobj;
		}
	}
	
	public int getCount() {
		if(page.getLinkId()<0) return 0;
		return doc.getMainRecord().rowLength(page.getLinkId());
	}
	
	/**
	 * 获取某段文本的动画数量。
	 * */
	public int getCountAt(int paragraph) {
		int[][] ids = page.getRanges();
		if(ids == null) return 0;
		if(paragraph < ids.length){
			// Minus one for the bookmark column.
			return ids[paragraph].length -1;
		}else
			return 0;
	}
	
	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	//获取第一个组，没有时使用空组
	public ShapeGroup getOrCreateGroup(){
		ShapeGroup g = getGroup(0);
		if(g == null ){
			if(emptyGroup == null){
emptyGroup = new ShapeGroup(doc);
emptyGroup.setListener(page);
			}
			g = emptyGroup;
		}else if(g.getDoc() == null){
			g.setDoc(doc);
		}
		return g;
	}

	@Override
	public boolean equals(Object obj) {
		return false;
	}

	public int[][] getIdTable() {
		return page.getRanges();
	}

	public int getGroupCount() {
		if(page.getRanges() == null) return 0;
		return page.getRanges().length;
	}

	//解散
	public void dissolve(){
		if(page == null){
			return;
		}
		// Clears each shape cell of the first group, removes that group and drops the 16070
		// reference from the page; then clears every range shape id, skipping the column 0
		// bookmarks, empties the table and drops the 16107 reference.
		if(page.getLinkId() != -1){
			ShapeGroup group = getOrCreateGroup();
			int count = group!=null ? group.shapeCount() : 0;
			if(count>0){
				int[] ids = group.getShapeIds();
				for(int i=0; i<count; i++){
					CellRangeUtils.clearCell(doc, 76, ids[i], doc.getDocId());
				}
				removeAt(0);
				page.setOthers(CellRangeUtils.removeRef(page.getOthers(), 16070));
			}
		}
		int[][] ids = page.getRanges();
		if(ids != null){
			for(int i=0, limit = ids.length; i<limit; i++){
				if(ids[i] != null){
					for(int j=1, lim2 = ids[i].length; j<lim2; j++){
						CellRangeUtils.clearCell(doc, 76, ids[i][j],doc.getDocId());
					}
				}
			}
			page.setRangesRaw((int[][])null);
			page.setOthers(CellRangeUtils.removeRef(page.getOthers(), 16107));
		}
	}

	/**
	 * 删除一个不用了的组
	 * 
	 * @param index
	 */
	public void removeAt(int index) {
		if (index >= 0 && index <= getCount() && page.getLinkId() >= 0) {
			CellRangeUtils.clearCell(doc, page.getLinkId(), index, doc.getDocId());
			// Once the row has no cells left, the link id goes back to -1, so getGroup and
			// getCount then report none.
			if (getCount() == 0) {
				page.setLinkId(-1);
			}
		}
	}
	

	/** The page's main animation sequence (the first group). */
	public ShapeGroup getMainSequence() {
		return getGroup(0);
	}

	public ShapeGroup getAllShapes() {
		return getGroup(0);
	}

	/** The animations of the first group (an empty list when the page has none). */
	public Vector<TextAnimation> getShapes() {
		// Falls back to the empty group, so the result is never null; reading also prunes entries
		// whose object is gone.
		return getOrCreateGroup().getAllShapes();
	}
}
