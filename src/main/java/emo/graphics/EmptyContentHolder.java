/*
 * A ContentHolder that holds nothing: operations are ignored, content is null, no type matches,
 * getType reports 4 and getIndex stays at -1.
 */
package emo.graphics;

import emo.api.content.ContentHolder;

public class EmptyContentHolder implements ContentHolder {
	
	private int index;

	public EmptyContentHolder() {
		this.index = -1;
	}

	@Override
	public void operateContent(int opCode, Object... args) {
		
	}

	@Override
	public Object getContent(int metrics, Object... args) {
		return null;
	}

	@Override
	public boolean isType(int type) {
		return false;
	}

	@Override
	public int getType() {
		return 4;
	}

	public int getIndex() {
		return this.index;
	}
	

}
