/*
 * Builds on the parent's change tracking so a copy also sets the dirty flag that isInterrupted
 * returns.
 */
package emo.wp.model;

import emo.doc.model.EditablePositionModel;
import emo.system.link.ClipItem;

/**
 * 文档复制标记处理器，当文档发生变化时做记录。
 */
public class CopyFlagTracker extends ChangeFlagTracker {

	public CopyFlagTracker(EditablePositionModel m) {
		super(m);
	}

	@Override
	public void copy(long[] range, ClipItem rep) {
		dirty = true;
	}
}
