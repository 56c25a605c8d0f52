/*
 * Setting object whose getSelectableShapes returns the page's editable objects except those with
 * placeholder types 6, 7, 8 and 9; the other overrides return fixed codes.
 */
package emo.pg.model.group;

import emo.editor.control.EditableObject;

import java.util.ArrayList;

public final class SelectableShapes extends ObjectSetting{
	private int level = 3;
	
	public EditableObject[] getSelectableShapes(){
		EditableObject[] result = getPage();
		ArrayList<EditableObject> arr = new ArrayList<EditableObject>();
		for(int i=0; i<result.length; i++){
			int type  = result[i].getPlaceholderType();
			if(type != 6
					&& type != 9
					&& type != 7
					&& type != 8){
				arr.add(result[i]);
			}
		}
		// When every object is filtered out the result is null, not an empty array.
		if(arr.size()>0){
			return arr.toArray(new EditableObject[arr.size()]);
		}
		return null;
	}
	
	@Override
	public void dispose(){
		super.dispose();
	}

	@Override
	public int getDoorsObjectType() {
		return 3346432;
	}

	@Override
	public int getInternalType() {
		return 3346432;
	}

	@Override
	public int getSettingType() {
		return 2;
	}

	@Override
	public int getZoom() {
		return 2;
	}

	/** The handout master. */
	@Override
	public boolean isHandout() {
		return true;
	}

}
