/*
 * Undoable edit of one picture property. A constructor records the target object, a property code
 * in type, and old and new values as floats, attribute arrays or paths. undo() and redo() first
 * call the base class and stop if it returns false. Code -300 then sets the picture path, and
 * every other code goes through setValue, which maps the code to one PictureObject setter. Colors
 * are held as floats from g.d(), and 2.1474836E09F stands for no color.
 */
package emo.commonkit.image;

import com.android.a.a.g;

import emo.style.PictureObject;
import app.doors.AttributeTable;
import emo.doors.undo.PasteResult;
import emo.editor.control.EditableObject;

public class ImageEdit extends PasteResult {
	
	private EditableObject obj;
	private int type;
	private float oldValue;
	private float newValue;
	private short[] oldShareAttr;
	private short[] newShareAttr;
	private String oldPath;
	private String newPath;
	
	public ImageEdit() {
		
	}
	
	public ImageEdit(EditableObject obj, int type, float i, float j) {
		this.obj = obj;
		this.type = type;
		this.oldValue = i;
		this.newValue = j;
	}
	
	public ImageEdit(EditableObject obj, int type, float i, float j, short[] oldShareAttr, short[] newShareAttr) {
		this.obj = obj;
		this.type = type;
		this.oldValue = i;
		this.newValue = j;
		this.oldShareAttr = oldShareAttr;
		this.newShareAttr = newShareAttr;
	}
	
	public ImageEdit(EditableObject obj, int type, g i, g j) {
		this.obj = obj;
		this.type = type;
		// a missing color is stored as 2.1474836E09F
		this.oldValue = i != null ? i.d() : 2.1474836E09F;
		this.newValue = j != null ? j.d() : 2.1474836E09F;
	}
	
	public ImageEdit(EditableObject obj, int type, String path, String newPath) {
		this.obj = obj;
		this.type = type;
		this.oldPath = path;
		this.newPath = newPath;
	}
	
	/**
	 * A null obj or an unlisted type code changes nothing. Codes for color mode, style, layer and
	 * shadow type convert value back with an (int) cast.
	 */
	private void setValue(float value, boolean isUndo) {
		if (obj != null) {
			PictureObject picture = (PictureObject) obj.getPicture();
			int attrIndex;
			if (type == -438) {
				int index = (int) value;
				picture.setColorMode(index);
				if (value == 3)
					picture.setColorMode(index);
			} else if (type == -437)
				picture.setContrast(value);
			else if (type == -436)
				picture.setBrightness(value);
			else if (type == 16187) {
				// Matches the sentinel the color constructor writes for a null color, so the
				// transparent color is cleared instead of built from the float.
				if (value == 2.1474836E09F)
					picture.setTransparentColor(null);
				else
					picture.setTransparentColor(new g((int) value));
			} else if (type == 16183)
				picture.setCropLeft(value);
			else if (type == 16184)
				picture.setCropTop(value);
			else if (type == 16185)
				picture.setCropRight(value);
			else if (type == 16186)
				picture.setCropBottom(value);
			else if (type == -100) {
				AttributeTable fontAttr = picture.getDoorsRecord().getModel().getRecordCache();
				if (fontAttr == null) {
					return;
				}
				// Stores the old attribute array on undo and the new one on redo into the record
				// cache. An index of -1 falls back to 0.
				attrIndex = fontAttr.setShortsAt(isUndo ? oldShareAttr : newShareAttr, 268435475);
				if (attrIndex == -1)
					attrIndex = 0;
				picture.setAttrIndexDirectly(attrIndex);
			} else if (type == -400) {
				AttributeTable shapeAttr = obj.getShapeAttributes();
				if (shapeAttr == null) {
					return;
				}
				// Same as -100 but on the shape attributes, and here a -1 index is passed on
				// unchanged.
				attrIndex = shapeAttr.setShortsAt(isUndo ? oldShareAttr : newShareAttr, 268435475);
				picture.setAttrIndexDirectly(attrIndex);
			} else if (type == -608) {
				int i = (int) value;
				picture.setStyleIndex(i);
			} else if (type == -607) {
				int i = (int) value;
				picture.setLayer(i);
			} else if (type == -605) {
				int i = (int) value;
				picture.setShadowType(i);
			} else if (type == -600) {
				picture.setShadowOffset(value);
			} else if ( type == -599 ) {
				picture.setShadowAlpha(value);
			}
		}
	}
	
	private void undoredo() {
	}

	@Override
	public boolean redo() {
		if (!super.redo())
			return false;
		
		// Path edits use newPath, while all other edits reapply newValue.
		if (type == -300)
			((PictureObject) obj.getPicture()).setPath(newPath);
		else
			setValue(newValue, false);
		undoredo();
		return true;
	}

	@Override
	public boolean undo() {
		if (!super.undo())
			return false;
		
		if (type == -300)
			((PictureObject) obj.getPicture()).setPath(oldPath);
		else
			setValue(oldValue, true);
		undoredo();
		return true;
	}
}
