/*
 * Holds the Bookmark for custom-field clipboard content behind the ContentHolder interface, set
 * and read through a plain setter and getter; getType reports the fixed code 5, isType answers
 * false for every code, getContent returns null and operateContent does nothing.
 */
package emo.wp.funcs.customfield;

import emo.api.content.ContentHolder;
import emo.wp.funcs.bookmark.Bookmark;

/**
* 自定义域剪切板信息持有类.
*/
public class CustomClipItemInfo implements ContentHolder {
	private Bookmark customFieldObjects;
	public Bookmark getCustomFieldObjects() {
		return customFieldObjects;
	}

	public void setCustomFieldObjects(Bookmark customFieldObjects) {
		this.customFieldObjects = customFieldObjects;
	}

	@Override
	public int getType() {
		return 5;
	}

	
	@Override
	public boolean isType(int type) {
		return false;
	}

	@Override
	public Object getContent(int fiberPos, Object... options) {
		return null;
	}


	@Override
	public void operateContent(int fiberPos, Object... options) {
		
	}

}
