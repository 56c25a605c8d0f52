/*
 * Adds annotation details to a path: a creator, a last-modified time and a mark ID, all reported
 * through IAnnot with the annotation type "Path".
 */
package emo.ofd.oobject;

import com.android.a.a.d.i;

public class OPathMark extends OPath implements IAnnot {
	private String author;
	private String inkMarkID;
	private long time;

	public OPathMark(int objectId) {
		super(objectId);
	}

	/**
	 * Takes a ready path object and sets the inherited field directly, skipping text parsing.
	 */
	public OPathMark(i path, int objectId) {
		super(objectId);
		this.path = path;
	}

	public OPathMark(boolean isStroke, byte rule, byte type, String arrportValue, int objId) {
		super(isStroke, rule, type, arrportValue, objId);
	}

	/**
	 * The strings are cleared, and the time keeps its value.
	 */
	@Override
	public void dispose() {
		super.dispose();
		this.author = null;
		this.inkMarkID = null;
	}

	@Override
	public String getAnnotType() {
		return "Path";
	}

	@Override
	public String getCreator() {
		return this.author;
	}

	@Override
	public long getLastModDate() {
		return this.time;
	}

	public String getMarkID() {
		return this.inkMarkID;
	}

	@Override
	public void setCreator(String author) {
		this.author = author;
	}

	@Override
	public void setLastModDate(long time) {
		this.time = time;
	}

	public void setMarkID(String markId) {
		this.inkMarkID = markId;
	}
}
