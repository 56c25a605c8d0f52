/*
 * Keeps two parallel int arrays, positions (node ids) and shapeIds (ids of type 76 objects in the
 * record), where entry i of each describes the same shape; removal, swapping and moving change
 * both at the same index. The first insert or non-null set runs registerHandle, which adds the
 * group as a new record row and gives that row to the listener page as its link id. Shapes are
 * looked up through doc on each read, and reads that find a missing object prune that entry.
 */
package emo.pg.model.group;

import app.doors.DoorsBaseObject;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import emo.autosave.DocumentSaver;
import emo.ss1.attr.ShapeContentWriter;
import emo.pg.animatic.PlayController;
import emo.pg.model.shape.TextAnimation;

import java.util.Hashtable;
import java.util.Vector;

/**
 * 存储动画效果数组内的每一个对象
 * */
public final class ShapeGroup extends DoorsBaseObject {
	
	private transient ShapeGroup2 listener;
	private int[] positions;
	private int[] shapeIds;
	
	private transient DoorsRecord doc;
	private transient int handle = -1;
	
	/**
	 * Acts once: handle stays -1 until a listener exists, so a group without one never registers;
	 * doc must already be set.
	 */
	private void registerHandle() {
		if(handle ==-1 ){
			if(listener != null){
				handle = doc.addRecord(new Object[]{this});
				listener.setLinkId(handle);
			}
		}
	}
	
	public ShapeGroup() {
	}

	public ShapeGroup(DoorsRecord doc) {
		this.doc = doc;
	}
	
	public DoorsRecord getDoc(){
		return doc;
	}
    
	/**
	 * 过滤一步里面不需要显示的对象
	 */
	public Vector<TextAnimation> filterVisible(PlayController controller) {
		// Keeps shapes whose position has a step index and fills the controller's step map,
		// cleared first. After skipped shapes that include one with direction 0, the next kept
		// shape's index in the result maps to 0: A kept, B skipped with direction 0, C kept gives
		// [A, C] and {1=0}.
		if(controller != null){
			int size = shapeCount();
			Vector<TextAnimation> vec = new Vector<TextAnimation>();
			Hashtable<Integer, Integer> maps = controller.getStepMap();
            boolean f = false;
            if(maps==null){
                maps = new Hashtable<Integer, Integer>();
            }else{
                maps.clear();
            }
			TextAnimation shape;
			for(int i=0; i<size; i++){
				shape = getShape(i);
				if(shape != null){
					if(controller.getStepIndex(positions[i])!=-1){
                        if(f){
                            maps.put(vec.size(), 0);
                            f = false;
                        }
						vec.add(shape);
					}else{
                        if(shape.getDirection()==0){
                            f = true;
                        }
                    }
				}else{
					// Drops the entry whose object is gone and steps i back so the shifted next
					// entry is still visited.
					removeAt(i);
					size--;
					i--;
				}
			}
			
			return vec;
		}
		return null;
	}
	
	public void removeAt(int i)
	{
		if(i<0 || i>=shapeCount()) return;
		positions = ShapeContentWriter.remove(positions, i);
		shapeIds = ShapeContentWriter.remove(shapeIds,  i);
	}
	
	/**
	 * Passes shapeCount() as the position argument, as insertShape(int, TextAnimation) does;
	 * nothing changes when no object exists for shapeId.
	 */
	public void insertById(int i, int shapeId){
		registerHandle();
		TextAnimation shape = (TextAnimation)doc.getObject(76, shapeId);
		if(shape != null)
		{
int c = shapeCount();
positions = ShapeContentWriter.insert(positions, i, c);
shapeIds = ShapeContentWriter.insert(shapeIds, shapeId, c);
shape.setNodeId(i);
		}
	}
	
	public void insertShape(int i, TextAnimation shape){
		insertShapeAt(i, shape , shapeCount(), true);
	}
	
	public void insertShape(int i, TextAnimation shape, int position){
		insertShapeAt(i, shape , position, true);
	}
	
	public void insertShapeAt(int i, TextAnimation shape, int position, boolean insertId){
		registerHandle();
		// Stores the shape as a new type 76 object; the returned id enters shapeIds and becomes
		// the shape's frame group, the pairing regroup restores.
		int shapeId = doc.addObject(76, shape);
positions = ShapeContentWriter.insert(positions, i, position);
shapeIds = ShapeContentWriter.insert(shapeIds, shapeId, position);
		shape.setFrameGroup(shapeId);
		shape.setNodeId(i);
	}
	
	public void setDoc(DoorsRecord doc) {
		this.doc = doc;
	}

	@Override
	public int getAttrType() {
		return 0;
	}

	@Override
	public byte[] getBytes(DoorsRecord doc, int row) {
		return null;
	}

	@Override
	public int getDoorsObjectType() {
		return 2424832;
	}

	@Override
	public int getInternalType() {
		return 2424832;
	}

	public void onRender(DocumentSaver doc, DoorsRecord dest, int key, int value,
			boolean copy, int destRow) {

	}
	
	public void setListener(ShapeGroup2 listener){
		this.listener = listener;
	}

	public void setPositions(int[] positions) {
		if(positions != null){
			registerHandle();
		}
		this.positions = positions;
	}
	
	/**
	 * When empty, the given arrays are adopted without copying; otherwise both lengths come from
	 * shapeIds, so positions must be at least that long.
	 */
	public void appendAll(int[] positions, int[] shapeIds){
		registerHandle();
		if(this.positions == null){
this.positions = positions;
this.shapeIds = shapeIds;
		}else{
int pos1 = this.positions.length;
int pos2 = shapeIds.length;
int[] posx = new int[pos1 + pos2];
int[] idxx = new int[pos1 + pos2];
System.arraycopy(this.positions, 0, posx, 0, pos1);
System.arraycopy(positions, 0, posx, pos1, pos2);
System.arraycopy(this.shapeIds, 0, idxx, 0, pos1);
System.arraycopy(shapeIds, 0, idxx, pos1, pos2);
this.positions = posx;
this.shapeIds = idxx;
		}
	}
	
	public TextAnimation getShape(int i){
		// Indexes past the end give null instead of throwing.
		if( shapeIds == null || i >= shapeIds.length)return null;
		int id = shapeIds[i];
		return (TextAnimation)doc.getObject(76, id);
	}

	public void swapShapes(int i, int j) {
		if(i==j) return;
		int t = positions[i];
		int sid = shapeIds[i];
		positions[i] = positions[j];
		shapeIds[i] = shapeIds[j];
		positions[j] = t;
		shapeIds[j] = sid;
	}

	public void setShapeIds(int[] shapeIds) {
		if(shapeIds != null){
			registerHandle();
		}
		
		this.shapeIds = shapeIds;
	}

	public int[] getPositions() {
		return positions;
	}
	
	public int positionAt(int i)
	{
		return positions[i];
	}

	public int[] getShapeIds() {
		return shapeIds;
	}
	
	@Override
	public DoorsObject clone(DoorsRecord srcDoc, int row, DoorsRecord destDoc,
			int destRow, int mode) {
		ShapeGroup t = (ShapeGroup)super.clone(srcDoc, row, destDoc, destRow, mode);
		// Rebinds the copy to the destination's main record so its shape lookups read there.
		if(destDoc!=null)
		  t.setDoc(destDoc.getMainRecord());
		return t;
	}

	@Override
	public Object clone(){
		return super.clone();
	}
	
	public int shapeCount(){
		return shapeIds!=null ? shapeIds.length : 0; 
	}
	
	public Vector<TextAnimation> getAllShapes(){
		int size = shapeCount();
		Vector<TextAnimation> vec = new Vector<TextAnimation>();
		TextAnimation shape;
		for(int i=0; i<size; i++){
			shape = getShape(i);
			if(shape != null){
				vec.add(shape);
			}else{
				removeAt(i);
				size--;
				i--;
			}
		}
		
		return vec;
	}	
	
	/**
	 * Index 0 opens the first segment, each later shape with direction 0 opens another, and count
	 * closes the list: four shapes with direction 0 at indexes 1 and 3 give [0, 1, 3, 4], and an
	 * empty group gives [0].
	 */
	public Vector<Integer> getSegmentStarts(){
		Vector<Integer> list = new Vector<Integer>();
		int count = shapeCount();
		if(count>0){
			list.add(0);
		}
		TextAnimation shape;
		for(int i=1; i<count; i++){
			shape = getShape(i);
			if(shape != null && shape.getDirection() == 0){
				list.add(i);
			}
		}
		list.add(count);
		return list;
	}


	/** Moves the entry at from to the index to, shifting the entries between. */
	public void moveChild(int from, int to) {
		int count = shapeCount();
		// Out-of-range or equal indexes change nothing.
		if (from < 0 || from >= count || to < 0 || to >= count || from == to) {
			return;
		}
		// Moves by adjacent swaps: from 1 to 3 swaps (1,2) then (2,3), carrying the entry up while
		// entries 2 and 3 each shift down one.
		int step = from < to ? 1 : -1;
		for (int i = from; i != to; i += step) {
			swapShapes(i, i + step);
		}
	}
}
