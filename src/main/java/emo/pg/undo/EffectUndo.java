/*
 * Records one change to a text animation or to objects tied to it, and replays it backward or
 * forward by the integer stage. Stage 0 applies stored property triples. Stage 3 swaps effect
 * types and attaches or detaches an object on the animation's target. Stage 6 moves the group's
 * child, stages 1 and 2 swap line ID lists and remove or re-add targets, and other stages above 3
 * swap range IDs on the owning group. The setters and addTarget fill what undo and redo read, and
 * stages 1/2 and 4/5 flip after each swap so the next call reverses it. Every undo or redo ends in
 * notifyChange.
 */
package emo.pg.undo;

import android.view.View;

import app.doors.CellRangeUtils;
import emo.doors.undo.AbstractUndoEdit;
import emo.editor.control.EditableObject;
import emo.editor.control.ViewController;
import emo.i.view.event.SelectionEvent;
import emo.graphics.ShapeSelectionEvent;
import emo.pg.model.PresentationModel;
import emo.pg.model.group.GroupEditor;
import emo.pg.model.group.ShapeGroup2;
import emo.pg.model.shape.TextAnimation;
import emo.presentation.view.PresentationController;

import java.util.Vector;

/**
 * 特效更改操作
 */
public final class EffectUndo extends AbstractUndoEdit implements emo.doors.undo.UndoEdit {
	/**
	 * 操作类型
	 */
	private int stage;

	/**
	 * 当前图形的编辑者
	 */
	private GroupEditor editor;
	/**
	 * 当前文档
	 */
	PresentationModel model;
	/**
	 * 索引集合
	 */
	private Vector<Integer> indexes;
	/**
	 * 撤销时使用的属性集合
	 */
	private Vector<int[]> primaryEffects;
	/**
	 * 重做时使用的属性集合
	 */
	private Vector<int[]> secondaryEffects;
	/**
	 * 图形集合
	 */
	private Vector<TextAnimation> shapes;
	/**
	 * 对应的图形
	 */
	private ShapeGroup2 shapeOwner;

	/**
	 * 当前操作的动画
	 */
	private TextAnimation shape;

	/**
	 * 当前索引
	 */
	private int primaryIndex = -1, secondaryIndex = -1;

	/**
	 * 构造函数
	 * 
	 * @param g
	 *            当前图形的编辑者
	 * @param m
	 *            当前文档
	 * @param type
	 *            操作类型
	 */
	public EffectUndo(GroupEditor g, PresentationModel m, int type) {
		// Leaves shape and shapeOwner null, so applyState returns at once for an edit built this
		// way.
		editor = g;
		model = m;
		stage = type;
		shapes = new Vector<>();
		indexes = new Vector<>();
	}

	/**
	 * 构造函数
	 * 
	 * @param s
	 * @param g
	 * @param state
	 */
	public EffectUndo(ShapeGroup2 s, GroupEditor g, int state) {
		// Leaves shape null, so stage 3 does nothing here; editor is kept for setPosition and
		// swapLineStates.
		model = s.getModel2();
		shapeOwner = s;
		editor = g;
		stage = state;
	}

	/**
	 * 构造函数
	 * 
	 * @param s
	 * @param g
	 * @param model
	 * @param state
	 */
	public EffectUndo(ShapeGroup2 s, TextAnimation g, PresentationModel model, int state) {
		// Leaves editor null; this form carries the animation and its owner that stages 0 and 3
		// read.
		shapeOwner = s;
		shape = g;
		this.model = model;
		stage = state;
	}

	/**
	 * For stage 3, (startType, endType) is the effect pair that undo restores and (startParam,
	 * endParam) the pair that redo applies; reversed picks which id locates the target.
	 */
	private int startType, endType, startParam, endParam;
	private boolean reversed;

	/**
	 * 设置操作的属性
	 * 
	 * @param startType
	 * @param endType
	 * @param startParam
	 * @param endParam
	 * @param reversed
	 */
	public void setRange(int startType, int endType, int startParam, int endParam, boolean reversed) {
		this.startType = startType;
		this.endType = endType;
		this.startParam = startParam;
		this.endParam = endParam;
		this.reversed = reversed;
	}

	/**
	 * 添加需要操作的对象
	 * 
	 * @param o
	 */
	public void addTarget(EditableObject o) {
		if (targets == null) {
			targets = new Vector<>();
		}
		targets.add(o);
	}

	/**
	 * 通知模型
	 */
	private void notifyChange() {
		// The code follows stage as it stands after any swap, which has already flipped it: 2 and
		// 5 give 116, 1 and 4 give 117, 3 gives 118, the rest 115. A removal from stage 1 reports
		// 116. Editing stops first if a controller and view exist.
		SelectionEvent event = null;
		switch (this.stage) {
		case 2:
		case 5:
			event = new SelectionEvent(model, 116);
			break;
		case 1:
		case 4:
			event = new SelectionEvent(model, 117);
			break;
		case 3:
			event = new SelectionEvent(model, 118);
			break;
		default:
			event = new SelectionEvent(model, 115);
			break;
		}
		PresentationController pc = model.getSpanX();
		ViewController vc = null;
		if (pc != null)
			vc = pc.getView();
		if (vc != null)
			vc.stopEdit();
		model.dispatchModelEvent(event);
	}

	/**
	 * 设置位置坐标
	 * 
	 * @param x
	 * @param y
	 */
	private void setPosition(int x, int y) {
		// Keeps the coordinates just applied; the next stage 6 undo or redo reads them back as its
		// arguments.
		editor.getOrCreateGroup().moveChild(x, y);
		savedX = x;
		savedY = y;
	}

	/**
	 * 从一组类型切换到另一组类型
	 * 
	 * @param t1
	 * @param state2
	 * @param t2
	 * @param of
	 * @param shell
	 * @param first
	 * @param second
	 */
	private void applyState(int t1, int state2, int t2, int of, short[] shell,
			EditableObject first, EditableObject second) {
		// (t1, state2) is the pair being left and (t2, of) the pair applied, and type 3 ties an
		// object to the target. Leaving 3 for 1 removes first and repaints. From 3 to 3, first is
		// removed and second added, with one repaint after the add.
		if (shape == null)
			return;
		// 重置
		if (t2 != t1 || of != state2)
			shape.resetAttributes();

		// With reversed set the target is read from getEndOffset (setSourceId), otherwise from nodeId.
		EditableObject target = reversed ? shapeOwner.findChildById(shape
				.getEndOffset()) : shapeOwner.findChildById(shape
				.getNodeId());
		// 解除前一个映射关系
		if (t1 == 3) {
			target.removeChild(first);
			if (t2 != 3) {
				PresentationController pc = model.getSpanX();
				if (pc != null && pc.getView() != null)
					((View) pc.getView()).invalidate();
			}
		}
		// 设置新的映射关系
		if (t2 == 3) {
			target.addChild(second);
			PresentationController pc = model.getSpanX();
			if (pc != null && pc.getView() != null)
				((View) pc.getView()).invalidate();
		}
		shape.setEffect(t2, of);
		shape.setOthers(shell);
	}

	/**
	 * 应用一组属性，每项为 {属性, 类型, 值}
	 * 
	 * @param effects
	 * @param textSize
	 */
	private void applyEffects(Vector<int[]> effects, int textSize) {
		// Each entry is {property, type, value}. With type -1 the property picks a setter; cases
		// -1 and 11 divide by 1000 (2500 gives 2.5), while case 5 truncates (2500 gives 2).
		// Properties 0 and 9 are held until both have appeared, and setEffect then runs after each
		// later type -1 entry. Type 3 sets a float attribute divided by 1000, and other types
		// above -2 set an int attribute.
		if (effects != null) {
			int size = effects.size(), type = -1, anim = -1;
			for (int i = 0; i < size; i++) {
				int[] effect = effects.get(i);
				if (effect[1] == -1) {
					switch (effect[0]) {
					case -1:
						shape.setTimes(0f, effect[2] / 1000f);
						break;
					case 0:
						type = effect[2];
						break;
					case 1:
						shape.setEffectOption(effect[2]);
						break;
					case 2:
						shape.setDirection(effect[2]);
						break;
					case 3:
						shape.setStartIndex(effect[2]);
						break;
					case 4:
						shape.setRepeatType(effect[2]);
						break;
					case 5:
						shape.setSpeed((int) (effect[2] / 1000f));
						break;
					case 6:
						shape.setReverseOrder(effect[2] == 1);
						break;
					case 7:
						shape.setSoundId(effect[2]);
						shape.setCustomSound(textSize);
						break;
					case 8:
						shape.setAfterAnimation(effect[2]);
						break;
					case 9:
						anim = effect[2];
						break;
					case 10:
						shape.setParagraphIndex(effect[2]);
						break;
					case 11:
						shape.moveStartTime(effect[2] / 1000f);
						break;
					case 13:
						shape.setStartSpeed(effect[2]);
						break;
					}
					if (type != -1 && anim != -1)
						shape.setEffect(type, anim);
				} else {
					// 浮点属性
					if (effect[1] == 3)
						shape.setFloatAttr(effect[0], effect[2] / 1000f);
					// 锁定对象
					else if (effect[1] == -2) {
						if (targets != null) {
							// Only the first target is used, and the flag is toggled, not set, so
							// each undo or redo flips its current value.
							EditableObject o = targets.get(0);
							o.setLocked(!o.isLocked());
							PresentationController pc = model.getSpanX();
							if (pc != null && pc.getView() != null)
								((View) pc.getView()).invalidate();
						}
					}
					// 隐藏对象
					else if (effect[1] == -3) {
						if (targets != null) {
							EditableObject o = targets.get(0);
							o.setHidden(!o.isHidden());
						}
					}
					// 整型属性
					else
						shape.setIntAttr(effect[0], effect[2]);
				}
			}
		}
	}

	/**
	 * 替换线型表的状态
	 * 
	 * @param ids
	 * @param ids2
	 */
	private void swapLineStates(int[] ids, int[] ids2) {
		// The ID lists are replaced before any objects are removed or re-added.
		editor.getOrCreateGroup().setPositions(ids);
		editor.getOrCreateGroup().setShapeIds(ids2);
		// A null target list counts as zero, so no object moves and no event is fired.
		int size = targets == null ? 0 : targets.size();

		// Stage 1 detaches each non-null target and becomes 2; stage 2 re-adds them and becomes 1,
		// so undo and redo alternate. Other stages only replace the ID lists.
		if (stage == 1) {
			for (int i = 0; i < size; i++) {
				EditableObject o = targets.elementAt(i);
				if (o != null) {
					// 先退出编辑模式
					if (i == 0) {
						// Runs only when entry 0 is non-null; a null first entry leaves line edit
						// mode as it is.
						PresentationController pc = model.getSpanX();
						if (pc != null && pc.getView() != null)
							pc.getView().setLineEdit(false);
					}
					((EditableObject) o.getOwner()).removeChild(o);
				}
			}
			stage = 2;
		}
		else if (stage == 2) {
			// 反向处理
			ViewController vc = model.getSpanX().getView();
			// Re-adding runs in reverse order of removing, so every object is put back in the
			// opposite order to how it was removed.
			for (int i = size - 1; i >= 0; i--) {
				EditableObject o = targets.elementAt(i);
				if (o != null) {
					EditableObject target = (EditableObject) o.getOwner();
					if (target.hasNonZeroPosition() && o.hasNonZeroPosition()) // choice: the activation flag (opacity) that activate(vc, flag) writes
						target.activate(vc, false);
					target.addChild(o);
				}
			}
			stage = 1;
		}
		// When any target exists, the controller's model gets a selection state event built with a
		// null object array.
		if (size > 0) {
			PresentationController pc = model.getSpanX();
			if (pc != null && pc.getView() != null)
				pc.getModel().fireStateChangeEvent(ShapeSelectionEvent.obtain(pc.getView(), (EditableObject[]) null, true));
		}
	}

	/**
	 * 替换图形表创建情况
	 * 
	 * @param ids
	 */
	private void swapGroupStates(int[][] ids) {
		// 更新ID
		shapeOwner.setRangesRaw(ids);
		// Stage flips between 4 and 5 in the same way, removing or re-adding the targets.
		if (stage == 4) {
			// shapeOwner must be set, as the ShapeGroup2 constructors do, since ranges are written
			// on it first; a stage above 5 other than 6 gets only the ranges.
			if (targets != null) {
				int size = targets.size();
				for (int i = 0; i < size; i++) {
					EditableObject o = targets.elementAt(i);
					if (o != null)
						((EditableObject) o.getOwner()).removeChild(o);
				}
			}
			stage = 5;
		}
		else if (stage == 5) {
			if (targets != null) {
				int size = targets.size();
				for (int i = 0; i < size; i++) {
					EditableObject o = targets.elementAt(i);
					if (o != null)
						((EditableObject) o.getOwner()).addChild(o);
				}
			}
			stage = 4;
		}
		if (targets != null) {
			PresentationController pc = model.getSpanX();
			if (pc != null && pc.getView() != null)
				((View) pc.getView()).invalidate();
		}
	}

	/**
	 * 撤销时使用的ID号
	 */
	private int startCodes[], endCodes[];

	/**
	 * 设置撤销时使用的两组ID号
	 * 
	 * @param from
	 * @param to
	 */
	public void setCodes(int[] from, int[] to) {
		// Undo passes from and to to swapLineStates as positions and shape IDs; clear compares to
		// with the list given to setEndCodes.
		startCodes = from;
		endCodes = to;
	}

	/**
	 * 释放源集合中不在目标集合里的ID号
	 * 
	 * @param src
	 *            ：当前ID串集合
	 * @param target
	 *            ：目标ID串集合
	 * @param src_size
	 *            : 大小
	 * @param target_size
	 *            :大小
	 * @param hasReal
	 *            : 是否跳过第一个元素
	 */
	public void syncIds(int[] src, int[] target, int src_size, int target_size,
			boolean hasReal) {
		// Releases cell 76 for each id in src[start, src_size) absent from target[start,
		// target_size), start being 1 when hasReal. If target holds nothing past start, every id
		// is released. Example: src {4, 7, 9}, target {7}, hasReal false releases 4 and 9 and
		// keeps 7.
		for (int i = hasReal ? 1 : 0; i < src_size; i++) {
			boolean same = true;
			// 有目标集合
			if (target_size != (hasReal ? 1 : 0)) {
				int id = src[i];
				for (int j = hasReal ? 1 : 0; j < target_size; j++) {
					// 目标中找到
					if (id == target[j]) {
						same = false;
						break;
					}
				}
			}

			// 目标中没找到
			if (same) {
				CellRangeUtils.clearCell(model.getModel(), 76,
						src[i], model.getModel().getVersion());
			}
		}
	}

	/**
	 * 撤销时使用的短整型属性集合
	 */
	private short[] startShorts;

	/**
	 * 设置撤销时使用的短整型属性
	 * 
	 * @param shorts
	 */
	public void setStartShorts(short[] shorts) {
		startShorts = shorts;
	}

	/**
	 * 撤销时使用的动画id
	 */
	private int[][] frameIndexes;

	/**
	 * 设置动画ID
	 * 
	 * @param frames
	 */
	public void setFrameIndexes(int[][] frames) {
		frameIndexes = frames;
	}

	/**
	 * 重做时使用的ID号
	 */
	private int startOthers[], endOthers[];

	/**
	 * 设置重做时使用的两组ID号
	 * 
	 * @param from
	 * @param to
	 */
	public void setEndCodes(int[] from, int[] to) {
		startOthers = from;
		endOthers = to;
	}

	/**
	 * 重做时使用的动画id
	 */
	private int[][] alternateFrameIndexes;

	/**
	 * 设置重做时使用的动画ID
	 * 
	 * @param frames
	 */
	public void setAlternateFrameIndexes(int[][] frames) {
		alternateFrameIndexes = frames;
	}

	/**
	 * 重做时处理的短整型属性集合
	 */
	private short[] endShorts;

	/**
	 * 设置短整型属性
	 * 
	 * @param shorts
	 */
	public void setEndShorts(short[] shorts) {
		endShorts = shorts;
	}

	/**
	 * 释放每组中除第一个以外的ID号
	 * 
	 * @param frames
	 */
	public void insertFrames(int[][] frames) {
		// The first id of each row is kept and the rest released, so a row {3, 8, 12} releases 8
		// and 12; rows must be non-null, as their length is read directly.
		for (int i = 0, size = frames.length; i < size; i++) {
			for (int j = 1, c = frames[i].length; j < c; j++) {
				CellRangeUtils.clearCell(model.getModel(), 76,
						frames[i][j], model.getModel().getVersion());
			}
		}
	}

	@Override
	public void clear() {
		super.clear();
		if (targets != null) {
			final int size = targets.size();
			// At stage 3, only the entry last passed to applyState as first has its record
			// released: index 0 in mode 1, index 1 in mode 2, none in mode 3. Index 0 is also
			// released when no mode was chosen and the old type is 3.
			if (stage == 3) {
				for (int i = 0; i < size; i++) {
					EditableObject o = targets.get(i);
					if (o != null)
						if ((targetMode == 1 && i == 0)
								|| (targetMode == 2 && i == 1)
								|| (i == 0 && targetMode == 0 && startType == 3)
						)
							CellRangeUtils.clearCell(model.getModel(), 49,
									o.getRecordIndex(), model.getModel().getVersion());
				}
			} else {
				// Elsewhere, records are released only at stage 2 or 5, the stages left after
				// swapLineStates or swapGroupStates detached the targets.
				for (int i = 0; i < size; i++) {
					EditableObject o = targets.get(i);
					if (o != null && (stage == 2 || stage == 5))
						CellRangeUtils.clearCell(model.getModel(), 49,
								o.getRecordIndex(), model.getModel().getVersion());
				}
			}
			targets.clear();
			targets = null;
		}

		if (primaryEffects != null) {
			primaryEffects.clear();
			primaryEffects = null;
		}
		if (secondaryEffects != null) {
			secondaryEffects.clear();
			secondaryEffects = null;
		}
		if (indexes != null) {
			indexes.clear();
			indexes = null;
		}
		if (shapes != null) {
			shapes.clear();
			shapes = null;
		}
		if (startShorts != null) {
			endShorts = startShorts = null;
		}
		if (endCodes != null || endOthers != null) {
			// At stage 2, ids held only by the longer of endCodes and endOthers are released; for
			// example {5, 6, 7} against {6} releases 5 and 7, and equal lengths release nothing.
			if (stage == 2) {
				int size_x = endCodes == null ? 0 : endCodes.length,
						size_y = endOthers == null ? 0 : endOthers.length;
				if (size_x > size_y)
					syncIds(endCodes, endOthers, size_x, size_y, false);
				else if (size_x < size_y)
					syncIds(endOthers, endCodes, size_y, size_x, false);
			}
			endOthers = endCodes = startCodes = startOthers = null;
		}

		// At stage 5, if one side has no rows, the other side's rows go to insertFrames. With
		// equal row counts, each pair is compared and the longer row's extra ids are released, a
		// null row counting as length 1 so syncIds sees it as empty. Unequal non-zero counts
		// release nothing.
		if ((frameIndexes != null || alternateFrameIndexes != null)
				&& stage == 5) {
			int len_1 = frameIndexes == null ? 0 : frameIndexes.length, len_2 = alternateFrameIndexes == null ? 0
					: alternateFrameIndexes.length;
			if (len_1 == 0)
				insertFrames(alternateFrameIndexes);
			else if (len_2 == 0)
				insertFrames(frameIndexes);
			else if (len_1 == len_2) {
				for (int i = 0; i < len_1; i++) {
					int m = frameIndexes[i] == null ? 1 : frameIndexes[i].length, n = alternateFrameIndexes[i] == null ? 1
							: alternateFrameIndexes[i].length;
					if (m > n)
						syncIds(frameIndexes[i], alternateFrameIndexes[i], m,
								n, true);
					else if (m < n)
						syncIds(alternateFrameIndexes[i], frameIndexes[i], n,
								m, true);
				}
			}
		}
	}

	@Override
	public boolean redo() {
		if (!super.redo())
			return false;
		// A local copy keeps this call on one branch, because the swap methods rewrite the field.
		final int stage = this.stage;
		if (stage == 0)
			applyEffects(secondaryEffects, secondaryIndex);
		else if (stage == 3) {
			EditableObject first = null, second = null;
			if (targets != null) {
				// With two or more targets, entry 0 is detached and entry 1 attached. A lone
				// target is detached if the old type is 3, otherwise attached if the new type is
				// 3.
				if (targets.size() > 1) {
					targetMode = 1;
					first = targets.get(0);
					second = targets.get(1);
				}
				else if (startType == 3) {
					targetMode = 1;
					first = targets.get(0);
				} else if (startParam == 3) {
					targetMode = 3;
					second = targets.get(0);
				}
			}
			applyState(startType, endType, startParam, endParam, endShorts,
					first, second);
		} else if (stage == 6)
			setPosition(savedY, savedX);
		else if (stage > 3)
			swapGroupStates(alternateFrameIndexes);
		else
			swapLineStates(startOthers, endOthers);
		// 通知改变
		notifyChange();
		return true;
	}

	@Override
	public boolean undo() {
		if (!super.undo())
			return false;
		final int stage = this.stage;
		if (stage == 0)
			applyEffects(primaryEffects, primaryIndex);
		else if (stage == 3) {
			EditableObject first = null, second = null;
			if (targets != null) {
				// With exactly two targets the roles reverse: entry 1 is detached and entry 0
				// attached again.
				if (targets.size() == 2) {
					targetMode = 2;
					first = targets.get(1);
					second = targets.get(0);
				}
				else if (startType == 3) {
					targetMode = 3;
					second = targets.get(0);
				}
				else if (startParam == 3) {
					targetMode = 1;
					first = targets.get(0);
				}
			}
			// The redo arguments in reverse: the new pair is left and the old pair restored with
			// startShorts.
			applyState(startParam, endParam, startType, endType, startShorts,
					first, second);
		} else if (stage == 6)
			setPosition(savedY, savedX);
		else if (stage > 3)
			swapGroupStates(frameIndexes);
		else
			swapLineStates(startCodes, endCodes);
		// 通知改变
		notifyChange();
		return true;
	}

	// 最近一次撤销或重做时目标的对应方式
	private int targetMode;
	// 目标
	private Vector<EditableObject> targets;
	// 保存的位置
	private int savedX, savedY;

	/** The motion path object removed with the effect; undo attaches it again. */
	public void setRemovedObject(Object removed) {
		// A null or non-EditableObject value adds nothing.
		if (removed instanceof EditableObject) {
			addTarget((EditableObject) removed);
		}
	}
}
