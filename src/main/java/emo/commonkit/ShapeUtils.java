/*
 * Static helpers for a shape editor. getFunctionCode turns a two-level (mathType, subType) pair
 * into a single code. transformShape and getPathPoints work on shapes through one shared
 * transformer and a path iterator. The remaining methods reshape selections of EditableObject
 * arrays: expanding groups one level, keeping selectable or editable members, dropping repeats and
 * climbing to top ancestors. getDisplayText builds on filterSelectable to pick the object whose
 * name is shown.
 */
package emo.commonkit;

import com.android.a.a.ag;
import com.android.a.a.d.a;
import com.android.a.a.d.m;
import com.android.a.a.d.n;

import emo.editor.control.EditableObject;

import java.util.Vector;

public class ShapeUtils {

	/**
	 * Returns -1 when no branch matches. A mathType 2 pair with an unmatched subType falls through
	 * to the later checks, which also fail, so it ends at -1 too. For mathType 0, 1 and 4 every
	 * subType, negative ones included, yields a code.
	 */
	public static int getFunctionCode(int mathType, int subType) {
    	if (mathType == 0) {
    		if (subType < 3) {
    			return 20;
    		} else {
    			return 0;
    		}
    	} else if (mathType == 1) {
    		if (subType > 2) {
    			if (subType < 6) {
    				return 33;
    			} else {
    				return 37;
    			}
    		} else {
    			return 20;
    		}
    	} else if (mathType == 2) {
    		switch(subType) {
    		case 0: return 1;
    		case 1:
    		case 2: return subType + 6;
    		case 3: return 4;
    		case 4: return 2;
    		case 5: return 10;
    		case 6:
    		case 7: return subType -1;
    		case 8: return 3;
    		case 9:	return 9;
    		case 10: return 11; 
    		case 11: return 56;
    		case 12: return 22;
    		case 13: return 16;
    		case 14: return 84;
    		case 15: return 65;
    		case 16: return 96;
    		case 17: return 23;
    		case 18: return 57;
    		case 19: return 95;
    		case 20: return 74;
    		case 21: return 73;
    		case 22: return 183;
    		case 23: return 184;
    		case 24: return 19;
    		case 25: return 185;
    		case 26: return 186;
    		case 27: return 21;
    		case 28:
    		case 29:
    		case 30:
    		case 31: return subType + 57;
    		case 32: return 500;
    		case 33: return 501;
    		case 34: return 723;
    		case 35:
    		case 36:
    		case 37:
    		case 38:
    		case 39:
    		case 40:
    		// Runs of consecutive subtypes map onto consecutive codes by offset; for example
    		// subType 37 gives 37 - 35 + 716 = 718.
    		case 41: return subType - 35 + 716;
    		case 42: return 706;
    		case 43:
    		case 44:
    		case 45:
    		case 46:
    		case 47:
    		case 48:
    		case 49:
    		case 50:
    		// For example subType 45 gives 45 - 43 + 707 = 709; 51 gives 715.
    		case 51: return subType - 43 + 707;
    		case 52: return 728;
    		}
    	}
    	if (mathType == 3) {
    		switch (subType) {
			case 0: return 13;
			case 1: return 66;
			case 2: return 68;
			case 3: return 67;
			case 4: return 69;
			case 5: return 70;
			case 6: return 76;
			case 7: return 182;
			case 8: return 91;
			case 9: return 101;
			case 10: return 89;
			case 11: return 90;
			case 12: return 102;
			case 13: return 103;
			case 14: return 104;
			case 15: return 105;
			case 16: return 93;
			case 17: return 94;
			case 18: return 15;
			case 19: return 55;
			case 20: return 78;
			case 21: return 77;
			case 22: return 79;
			case 23: return 80;
			case 24: return 81;
			case 25: return 82;
			case 26: return 83;
			case 27: return 99;
			}
    	}
    	if (mathType == 4) {
    		if (subType == 0) {
    			return 109;
    		} else if (subType == 1) {
    			return 176;
    		} else if (subType <= 12) {
    			// Covers subtypes up to 12 that passed the two checks above, so negatives land
    			// here too; subType 5 gives 113 and -1 gives 107.
    			return subType + 108;
    		} else if (subType == 13) {
    			return 177;
    		} else if (subType <= 21 || subType >= 24) {
    			return subType + 107;
    		} else {
    			if (subType == 22) {
    				return 130;
    			} else {
    				return 135;
    			}
    		}
		}
    	if (mathType == 5) {
    		switch (subType) {
			case 0: return 71;
			case 1: return 72;
			case 2: return 187;
			case 3: return 12;
			case 4: return 58;
			case 5: return 59;
			case 6: return 92;
			case 7: return 60;
			case 8: return 54;
			case 9: return 53;
			case 10: return 108;
			case 11: return 107;
			case 12: return 97;
			case 13: return 98;
			case 14: return 64;
			case 15: return 188;
			case 16: return 724;
			case 17: return 725;
			case 18: return 726;
			case 19: return 727;
    		}
		}
    	if (mathType == 6) {
    		switch(subType) {
			case 0: return 61;
			case 1: return 62;
			case 2: return 63;
			case 3: return 106;
			case 4: return 180;
			case 5: return 47;
			case 6: return 48;
			case 7: return 49;
			case 8: return 179;
			case 9: return 44;
			case 10: return 45;
			case 11: return 46;
			case 12: return 178;
			case 13: return 41;
			case 14: return 42;
			case 15: return 43;
			case 16: return 181;
			case 17: return 50;
			case 18: return 51;
			case 19: return 52;
			case 20: return 503;
			case 21: return 502;
    		}
		}
    	if (mathType == 7) {
    		switch (subType) {
			case 0: return 189;
			case 1: return 190;
			case 2: return 191;
			case 3: return 192;
			case 4: return 194;
			case 5: return 193;
			case 6: return 196;
			case 7: return 195;
			case 8: return 197;
			case 9: return 198;
			case 10: return 199;
			case 11: return 200;
    		}
		}
    	// Only subtypes 0 to 5 are accepted here, giving codes 700 to 705.
    	if (mathType == 12 && subType >= 0 && subType <= 5) {
    		return subType + 700;
    	}
    	return -1;
    }
	
	/**
	 * An angle of exactly 0 returns the very same shape object rather than a transformed copy. Any
	 * other angle reconfigures the shared transformer, so a caller holding the instance from
	 * getTransformer sees its state changed by this call.
	 */
	public static com.android.a.a.ag transformShape(double cx, double cy, double angle, com.android.a.a.ag shape) {
		if(angle == 0){
			return shape;
		}
		com.android.a.a.d.a t = getTransformer();
		t.a(angle, cx, cy);
		return t.createTransformedShape(shape);
	}
	
	/**
	 * One instance serves every caller; transformShape sets it up anew each time before using it.
	 */
	private static com.android.a.a.d.a transformer = new com.android.a.a.d.a();
	
	public static final com.android.a.a.d.a getTransformer() {
		return transformer;
	}
	
	/**
	 * Walks the shape's path with a flatness of 0.001 and keeps the first coordinate pair of
	 * segments of type 0, 1 or 4. Points are returned in path order, without repeats. A null shape
	 * gives null, not an empty vector.
	 */
	public static Vector<com.android.a.a.d.n.b> getPathPoints(com.android.a.a.ag shape) {
		if (shape == null) {
			return null;
		}
		Vector<com.android.a.a.d.n.b> pts = new Vector<com.android.a.a.d.n.b>();
		com.android.a.a.d.m pi = shape.getPathIterator(null, 0.001F);
		float[] coords = new float[6];
		
		com.android.a.a.d.n.b property = null;
		while (!pi.isDone()) {
			int type = pi.currentSegment(coords);
			if (type == 0 || type == 1 || type == 4) {
				if (property == null) {
					property = new com.android.a.a.d.n.b();
				}
				// Each point is cloned from one template so every stored point is a separate
				// object; setting the location on a shared object would change earlier entries.
				com.android.a.a.d.n.b path = (com.android.a.a.d.n.b) property.clone();
				path.setLocation(coords[0], coords[1]);
				// contains compares with equals, so a point repeated later in the path, such as a
				// closing point equal to the start, is stored once.
				if (!pts.contains(path)) {
					pts.add(path);
				}
			}
			pi.next();
		}

		return pts;
	}
	
	/**
	 * 展开组合内的图元，如果是独立的图元返回本身
	 */
	public static EditableObject[] expandGroup(EditableObject ob) {
		// Only one level is expanded; a group nested inside the group stays as a single element.
		return ob.isGroup() ? ob.getChildren() : new EditableObject[] { ob };
	}

	/**
	 * 对于包含有组合的图元数组，把组合展开成竖列图元。
	 * 
	 * @param objs 如果数组为空或其中没有组合，那么原样返回
	 * @return 展开后的数组
	 */
	public static EditableObject[] expandGroups(EditableObject[] objs) {
		if (objs != null) {
			int num = 0;
			// Needed because a group with exactly one child leaves num equal to objs.length;
			// without the flag such a group would not be replaced by its child.
			boolean tag = false;
			for (int i = 0; i < objs.length; i++) {
				if(objs[i] != null && objs[i].isGroup()){
					if (!tag) {
						tag = true;
					}
					EditableObject[] ob_i = objs[i].getChildren();
					num += ob_i.length;
				} else {
					num++;
				}
			}
			// Example: [A, G(B, C)] counts 1 + 2 = 3, so a new array [A, B, C] is built; an array
			// with no groups is returned as the same array object.
			if(num != objs.length || tag){
				EditableObject[] ei = new EditableObject[num];
				int t = 0;
				for (int i = 0; i < objs.length; i++) {
					EditableObject ob_i = objs[i];
					if(ob_i!=null){
						EditableObject[] obj_i = expandGroup(ob_i);
						if(obj_i!=null && obj_i.length>0){
							for (int j = 0; j < obj_i.length; j++) {
								ei[t++] = obj_i[j];
							}
						}
					} 
				}
				objs = ei;
			}
		}
		return objs;
	}
	
	/**
	 * Needs all of these: a type in the listed set, a shape type rejected by both ShapeUtils2
	 * checks, not a group, and a shape type other than 500 and 501. A null object gives false.
	 */
	public static boolean isSimpleShape(EditableObject ob) {
		if (ob == null) {
			return false;
		}
		int type = ob.getType();
		int autoShapeType = ob.getShapeType();
		return  (type == 1|| type == 7 || type == 23 || type == 10 || type == 18 || type == 28 ) && 
				!ShapeUtils2.isSimpleType(autoShapeType)&&
				!ShapeUtils2.isSpecialType(autoShapeType, false) &&
				(!ob.isGroup() ) && 
				(autoShapeType != 500&&autoShapeType!=501);
	}
	
	/**
	 * Only a one-element array holding a group is changed. If all children are selectable the
	 * children array itself is returned; if none are, the original array is kept. Otherwise a new
	 * array holds the selectable children in order, e.g. two of three. A group whose children
	 * array is null gives null; any other input is returned unchanged.
	 */
	public static EditableObject[] filterSelectable(EditableObject[] objs) {
		EditableObject[] shapes = objs;
		if (shapes != null && shapes.length == 1) {
			if (shapes[0] != null && shapes[0].isGroup()) {
				EditableObject[] shapesInGroup = shapes[0].getChildren();
				if (shapesInGroup == null)
					return null;
				int total = shapesInGroup.length;
				int count = 0;
				for (int i = 0; i < total; i++) {
					if (shapesInGroup[i].isSelectable()) {
						count++;
					}
				}
				if (count == total) {
					shapes = shapesInGroup;
				} else if (count == 0) {
					shapes = objs;
				} else {
					shapes = new EditableObject[count];
					int index = 0;
					for (int i = 0; i < total; i++) {
						if (shapesInGroup[i].isSelectable()) {
							shapes[index++] = shapesInGroup[i];
						}
					}
				}
			}
		}
		return shapes;
	}
	
	/**
	 * The given objects without repeats and without null entries, in their first order (过滤重复对象).
	 * Null for a null array.
	 */
	public static EditableObject[] filterObjects(EditableObject[] objs) {
		if (objs == null) {
			return null;
		}
		Vector<EditableObject> result = new Vector<EditableObject>();
		for (int i = 0; i < objs.length; i++) {
			if (objs[i] != null && !result.contains(objs[i])) {
				result.add(objs[i]);
			}
		}
		return result.toArray(new EditableObject[result.size()]);
	}

	/**
	 * The objects of a selection (which may hold comments) that can be edited: not null, not a
	 * comment and editable (see EditableObject.isEditable), in their order. Null when none is left.
	 */
	// choice: "editable" is read as EditableObject.isEditable, with comments left out.
	public static EditableObject[] getEditableObjects(EditableObject[] objs) {
		if (objs == null) {
			return null;
		}
		Vector<EditableObject> result = new Vector<EditableObject>();
		for (int i = 0; i < objs.length; i++) {
			if (objs[i] != null && !objs[i].isComment() && objs[i].isEditable()) {
				result.add(objs[i]);
			}
		}
		return result.isEmpty() ? null : result.toArray(new EditableObject[result.size()]);
	}

	/**
	 * The top ancestors of the given objects (see getTopAncestor), each once; an object without
	 * an ancestor stands for itself. Null for a null array.
	 */
	public static EditableObject[] getTopAncestors(EditableObject[] objs) {
		if (objs == null) {
			return null;
		}
		Vector<EditableObject> result = new Vector<EditableObject>();
		for (int i = 0; i < objs.length; i++) {
			if (objs[i] == null) {
				continue;
			}
			EditableObject top = getTopAncestor(objs[i]);
			// choice: an object with no ancestor (or of type 20) counts as its own top ancestor
			if (top == null) {
				top = objs[i];
			}
			// contains uses equals, so objects sharing a root contribute that root once, at the
			// position of the first of them.
			if (!result.contains(top)) {
				result.add(top);
			}
		}
		return result.toArray(new EditableObject[result.size()]);
	}

	/**
	 * Follows getParent up to the object with no parent and returns it. An object with no parent,
	 * or of type 20, gives null rather than itself. Each parent is cast to EditableObject, so the
	 * chain must consist of EditableObject instances.
	 */
	public static final EditableObject getTopAncestor(EditableObject ob) {
		if (ob == null || ob.getType() == 20) {
			return null;
		}
		EditableObject parent = (EditableObject) ob.getParent();
		if (parent != null) {
			while (parent.getParent() != null) {
				parent = (EditableObject) parent.getParent();
			}
			return parent;
		}
		return null;
	}
	
	public static boolean isSingleSimpleShape(EditableObject[] targets) {
		return	targets!=null && 
				targets.length == 1&&
				isSimpleShape(targets[0]);
	}
	
	/**
	 * The object must not be null. A group is narrowed through filterSelectable and shows an empty
	 * string unless that leaves exactly one object. This happens for a one-child group, or a group
	 * with no selectable children, where the group itself is kept.
	 */
	public static String getDisplayText(EditableObject object) {
		if (object.isGroup()) {
			EditableObject[] selects = filterSelectable(new EditableObject[] { object });
			if (selects == null || selects.length != 1) {
				return "";
			}
			object = selects[0]; 
		}
		String name;
		if (object.needsIndexedName()) {
			// The combined name and index are written back with setName, so later getName calls on
			// the object return the combined form.
			name = object.getName() + " " + object.getIndex();
			object.setName(name);
		} else {
			name = object.getName();
		}
		return name;
	}
	

	/** The members of a group object, or null for a single object. */
	public static EditableObject[] getGroupChildren(EditableObject obj) {
		return obj == null ? null : obj.getGroupChildren();
	}

	/**
	 * True when the object's text can be edited: a text box or a shape holding text that is
	 * neither a picture nor read-only.
	 */
	public static boolean canEditText(EditableObject obj) {
		return obj != null && !obj.isPicture() && !obj.isReadOnly() && (obj.isTextBox() || obj.hasText());
	}
}
