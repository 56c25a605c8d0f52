package emo.system.link.paste;

import emo.doors.undo.Edit;

import java.util.Vector;

/**
 * 链接引用的抽象.
 * 
 */
public interface DocLink extends Link {

	Edit resolveModel(Object o);

	void setLabel(String s);

	boolean visit(LinkHandler handler);

	void setOwnerId(int i);

	void updateShapeId(int i, int j);

	void setFlags(short flags);

	int getCount();

	void setPendingIds(Vector<Integer> vector);

	boolean isReady();

	void resolve();

	void setRefId(int i);

	void setOrder(int i);

	int getRefId();

	/**
	 * Name of the bound document, without going through refId.
	 */
	String getTargetName2();

	Vector<Integer> getPendingIds();
}
