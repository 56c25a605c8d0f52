package emo.wp.layout;

import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.editor.control.ViewController;
import emo.api.text.model.TextDocument;
import emo.fc.convert.Bounds;
import emo.simpletext.layout.ContainerView;
import emo.api.text.view.FloatItem;
import emo.i.i.layout.LayoutInfo;
import emo.i.i.layout.LayoutView;
import emo.drawing.shape.ObjectContainer;
import emo.simpletext.control.STWord;
import emo.table.view.FTView;
import app.wp.control.TextObject;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WpTextUtils;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class FloatLayout {

	private static volatile long minOffset = Long.MAX_VALUE;
	private static volatile long cachedOffset = 0;

	// 非内联对象重新布局
	private static void layoutShape(LayoutView parent, LayoutView baseView, FloatItem item,
			EditableObject object, com.android.a.a.d.p.b rect, boolean offchanged) {
		LayoutInfo info = object.getLayoutInfo();
		if (info == null) {
			return;
		}
		/** 旧的期望位置 */
		com.android.a.a.d.n tranform = object.getShift();

		/** 获取布局的父视图 */
		if (parent == null)
			parent = findLayoutParent(baseView, false);

		/** 当前形状的目标父视图 */
		LayoutView shapeParent = findLayoutParent(parent, true);
		/** 新位置的原点在目标父视图中的位置偏移量 */
		com.android.a.a.d.a newOff = getLayoutOffset(baseView, shapeParent, true);
		/** 新期望位置 */
		float newX = (float) newOff.f();
		float newY = (float) newOff.g();

		float parentX = 0;
		float parentY = 0;
		com.android.a.a.d.p.b shapeRect = WPShapeUtil.getRealRect(object,
				rect == null ? new com.android.a.a.d.p.b() : rect);

		// The tolerance is 1 unit when offchanged is true and 0 otherwise; both axes must be
		// within it for the shape to count as already in place. Differences are truncated to int
		// first, so 0.9 passes even at tolerance 0.
		if (Math.abs((int) (shapeRect.a - newX)) <= (offchanged ? 1 : 0)
				&& Math.abs((int) (shapeRect.b - newY)) <= (offchanged ? 1 : 0)) {
			// When the shape is already in place, only a floating item that the parent does not
			// hold yet is refreshed. Its coordinates are rebased from shapeParent space into
			// parent space.
			if (item != null && parent instanceof ContainerView
					&& ((ContainerView) parent).findItem(object) == null) {
				// getX/getY are read while the item is invalid and then read again after clearing
				// the flag. The second pair of reads is what gets rebased, so this order must be
				// kept.
				if (!item.isInvalidate()) {
					item.setInvalidate(true);
				}
				item.getX();
				item.getY();
				item.setInvalidate(false);
				float tempX = item.getX();
				float tempY = item.getY();
				com.android.a.a.d.a off = getLayoutOffset(parent, shapeParent, true);
				tempX -= (float) off.f();
				tempY -= (float) off.g();
				item.setX(tempX);
				item.setY(tempY);
			}
			return;
		} else {
			// From here on newX/newY are relative to parent, not shapeParent. parentX/parentY keep
			// the difference so it can be added back to the stored shift.
			if (parent != shapeParent) {
				com.android.a.a.d.a off = getLayoutOffset(parent, shapeParent, true);
				parentX = (float) off.f();
				parentY = (float) off.g();
				newX -= parentX;
				newY -= parentY;
			}
		}

		// 未旋转且位置与实际区域一致时按对齐方式布局, 否则直接平移
		boolean shifted = !(object.getRotateAngle() == 0
				&& (int) object.getPosX() == (int) shapeRect.a
				&& (int) object.getPosY() == (int) shapeRect.b);
		boolean layouted = false;
		if (!shifted) {
			long offset = baseView.getStartOffset(parent.getDocument());
			long pos = WpTextUtils.getPart(offset);
			// These two part values mark offsets in text boxes; text boxes always use align flags
			// 0.
			boolean textbox = pos == 2305843009213693952L
					|| pos == 1152921504606846976L;

			int align = (textbox ? 0 : getAlignFlags(parent));

			com.android.a.a.d.n.a shift = new com.android.a.a.d.n.a();

			Bounds b = new Bounds();
			// Both calls fill the same Bounds: axis 0 sets offsetX and axis 1 sets offsetY. Each
			// component is read only after its own call.
			LayoutView horTarget = findAlignTarget(parent, null, 0L, 0L, align,
					0, offset, null, info, b);
			LayoutView verTarget = findAlignTarget(parent, null, 0L, 0L, align,
					1, offset, null, info, b);

			com.android.a.a.d.a ol = getLayoutOffset(horTarget, parent, true);
			ol.g(b.offsetX, 0.0);

			shift.a = ol.f();

			float objw = shapeRect.c;
			float offx;
			// With flag bit 2 set and a horizontal target of a different view type, the offset is
			// measured from the target's right edge. For example, shift.a=10, objw=20, target
			// width 100, newX=50 gives offx=40 and shift.a=10.
			if (!textbox && ((align & 2) != 0 && horTarget.getType() != parent.getType())) {
				offx = (float) (shift.a - objw
						+ horTarget.getWidth() - newX);
				shift.a = newX - offx;
			} else {
				offx = newX - (float) ol.f();
			}

			ol = getLayoutOffset(verTarget, parent, true);
			ol.g(0.0, b.offsetY);
			shift.b = ol.g();
			float offy = newY - (float) ol.g();

			// The offset is rewritten only when either axis differs at tolerance 6, so small float
			// drift does not mark the shape as relaid.
			if (ViewUtil.isDifferent(offx,
					object.getOffsetX(true), 6)
					|| ViewUtil.isDifferent(offy,
							object.getOffsetY(true), 6)) {
				object.setOffset(offx, offy, true);
				layouted = true;
			}

			// The stored shift is in shapeParent space, so the parent offset removed earlier is
			// added back before comparing with the old shift.
			shift.a += (double) parentX;
			shift.b += (double) parentY;

			if (tranform == null || (int) shift.a != (int) tranform.a()
					|| (int) shift.b != (int) tranform.b()) {
				object.setShift(shift);
				info.setPageX(newX);
				info.setPageY(newY);

				layouted = true;
			}
		} else {
			if (object.getOffsetX(true) != 0.0f
					|| object.getOffsetY(true) != 0) {

				// Only layout type 6 has its offset cleared here. The real rect is re-read in
				// every case because the offset change can move it.
				if (object.getLayoutType() == 6) {
					object.setOffset(0.0f, 0.0f, true);
				}
				shapeRect = WPShapeUtil.getRealRect(object, shapeRect);
			}

			if (object.getRotateAngle() == 0) {
				// Unrotated shapes keep their inner displacement (pos minus real rect origin) and
				// are moved so that the real rect lands on newX/newY.
				newY = object.getPosY() - shapeRect.b + newY;
				newX = object.getPosX() - shapeRect.a + newX + parentX;
				newY = newY + parentY;

				if (tranform == null
						|| (int) newX != (int) tranform.a()
						|| (int) newY != (int) tranform.b()) {
					com.android.a.a.d.n.b page = new com.android.a.a.d.n.b(newX, newY);

					object.setShift(page);
					info.setPageX((float) page.a()
							+ object.getOffsetX(true));
					info.setPageY((float) page.b()
							+ object.getOffsetY(true));

					layouted = true;
				}
			} else {
				// Rotated shapes get a delta that is added to the previous shift. A zero delta
				// after int truncation leaves the shift as it is, but the shape still counts as
				// laid out.
				newX = (float) (newX + (parentX - shapeRect.a));
				newY = (float) (newY + (parentY - shapeRect.b));

				if ((int) newX != 0 || (int) newY != 0) {
					if (tranform != null) {
						newX = (float) (newX + tranform.a());
						newY = (float) (newY + tranform.b());
					}
					object.setShift(new com.android.a.a.d.n.b(newX, newY));
				}
				layouted = true;
			}
		}

		if (layouted) {
			// The item is looked up only when the caller gave none, which is the relayoutShape
			// path.
			if (item == null && parent instanceof ContainerView) {
				item = ((ContainerView) parent).findItem(object);
			}
			if (item != null) {
				if (!item.isInvalidate()) {
					item.setInvalidate(true);
				}
				item.getX();
				item.getY();
				item.setInvalidate(false);
				float tempX = item.getX();
				float tempY = item.getY();
				com.android.a.a.d.a off = getLayoutOffset(parent, shapeParent, true);
				tempX -= (float) off.f();
				tempY -= (float) off.g();
				item.setX(tempX);
				item.setY(tempY);
			}
			// Only translated shapes reset the editor bounds, and only while the handler's view is
			// editing in mode 2.
			if (shifted) {
				WPShapeMediator handler = (WPShapeMediator) parent.getDocument()
						.getHandler(2);
				if (handler != null) {
					ViewController vc = handler.getView();
					if (vc != null && vc.isEditing()
							&& vc.getEditMode() == 2) {
						vc.resetEditorBounds();
					}
				}
			}
		}

		// State 2 is set even when nothing moved, so the shape is marked as placed for this pass.
		info.setCoordinateState((byte) 2);
	}

	/**
	 * 重新布局非内联对象
	 * 
	 * @param rp 对象所在的视图
	 * @param object 非内联对象
	 * @param r 用于存放对象实际区域, 可为null
	 * @param offchanged 为true时允许1个单位的位置误差
	 */
	public static void relayoutShape(LayoutView rp, EditableObject object, com.android.a.a.d.p.b r,
			boolean offchanged) {
		layoutShape(null, rp, null, object, r, offchanged);
	}

	/**
	 * 将对象子项的子视图挂到父视图下并重新布局
	 * 
	 * @param parent 父视图
	 * @param e 子项
	 */
	public static void adjustChildLayout(LayoutView parent, FloatItem e) {
		LayoutInfo info = e.getInfo();
		if (info == null) {
			return;
		}
		if (info.getLayoutType() == 6) {
		} else {
			LayoutView view = e.getChildView();
			// Row 49 items with an attached child view are re-parented before dolayout; other rows
			// are left untouched.
			if (e.getRow() == 49 && view != null
					&& view.getParent() != null) {
				view.setParent(parent);
				e.dolayout(e.getX(), e.getY(),
						e.getWidth(), e.getHeight(), null);
			}
		}
	}

	/**
	 * 重新布局 1，若该对象为容器的对象 路由到图形, 根据结构布局图形位置 2，形文对象 路由到文本框 根据结构布局文本框位置
	 * 
	 * @param parent 父视图
	 * @param e 子项
	 * @param rect 裁剪区域
	 * @param zoom 缩放比例
	 * @param offchanged 为true时，父视图未变化的子视图不重新布局
	 */
	public static void layoutObjects(LayoutView parent, FloatItem e, com.android.a.a.ae rect,
			float zoom, boolean offchanged) {
		// With offchanged set, a parent that has no previous or next view is skipped entirely.
		if (offchanged && parent.getPreView() == null
				&& parent.getNextView() == null) {
			return;
		}

		LayoutInfo iinfo = e.getInfo();
		if (iinfo == null) {
			return;
		} else if (iinfo instanceof ObjectContainer) {
			ObjectContainer containerInfo = (ObjectContainer) iinfo;
			EditableObject[] objects = containerInfo.getCurrentObjects();
			int count = objects == null ? 0 : objects.length;
			for (int i = 0; i < count; i++) {
				// Only object types 7 and 1 whose editor is a TextObject are relaid as text boxes.
				if (objects[i] == null
						|| (objects[i].getObjectType() != 7 && objects[i]
								.getObjectType() != 1))
					continue;
				SolidObjectEditor editor = objects[i].getEditor();
				if (!(editor instanceof TextObject)) {
					continue;
				}
				TextObject textbox = (TextObject) editor;

				FlowRootView view = textbox.getView();
				if (e.getRow() != 49 || view == null) {
					continue;
				}

				LayoutView np = view.getParent();
				if (np == null) {
					continue;
				}
				boolean isLayoutPending = (view instanceof FlowRootView) ? view
						.isPendingLayout()
						: false;
				// The text box is relaid when offchanged is off, when it moved to another parent,
				// or when a layout was left pending.
				if (!offchanged || np != parent || isLayoutPending) {
					view.setParent(parent);
					float offw = view.getContentWidth();
					float offh = view.getContentHeight();

					view.layoutFromStart();

					float ow = 0;
					float oh = 0;
					int align = 0;
					// If the horizontal or vertical inset span is 1 or 2, growth of the content
					// along that axis changes the box. Any such growth triggers recalcTextBox.
					if ((align = view.getInsetSpan((byte) 0)) == 2
							|| align == 1) {
						ow = (view.getContentWidth() - offw);
					}
					if ((align = view.getInsetSpan((byte) 1)) == 2
							|| align == 1) {
						oh = (view.getContentHeight() - offh);
					}
					if (ow != 0 || oh != 0) {
						STWord container = (STWord) e.getContainer();
						if (container != null) {
							container.getMediator().getView().recalcTextBox(objects[i], 0);
						}
					}
					if (isLayoutPending) {
						view.setPendingLayout(false);
					}
				}
			}
		} else {
			iinfo.getLayoutType();
			LayoutView childView = e.getChildView();
			if (e.getRow() == 49 && childView != null) {
				LayoutView np = childView.getParent();
				if (np != null) {
					boolean isLayoutPending = (childView instanceof FlowRootView) ? ((FlowRootView) childView)
							.isPendingLayout()
							: false;
					if (!offchanged || np != parent || isLayoutPending) {
						childView.setParent(parent);
						e.dolayout(e.getX(),
								e.getY(), e.getWidth(),
								e.getHeight(), null);
						if (isLayoutPending) {
							((FlowRootView) childView).setPendingLayout(false);
						}
					}
				}
			}
		}
		layoutItem(parent, e, iinfo, rect, zoom);
	}

	// 根据对齐方式重新计算浮动项的位置偏移
	private static void layoutItem(LayoutView root, FloatItem item,
			LayoutInfo info, com.android.a.a.ae rect, float zoom) {
		TextDocument doc = root.getDocument();
		long offset = item.getStartOffset(doc);

		Bounds bounds = new Bounds();
		long part = WpTextUtils.getPart(offset);
		boolean textbox = part == 2305843009213693952L
				|| part == 1152921504606846976L;
		int align = (textbox ? 0 : getAlignFlags(root));

		LayoutView parent = item.getParent();
		LayoutView targetParent = root;

		// Row 49 items whose parent sits under another grandparent are aligned against their own
		// layout parent instead of root.
		if (parent != null
				&& item.getRow() == 49
				&& root.getParent() != parent.getParent()) {
			targetParent = findLayoutParent(parent, false);
		}

		boolean haschanged = false;
		// Alignment is done only when the target parent is root, has root as an ancestor, or has
		// an ancestor of the same type as root.
		for (LayoutView viewloop = targetParent; viewloop != null; viewloop = viewloop
				.getParent()) {
			if (viewloop == root || viewloop.getType() == root.getType()) {
				haschanged = true;
				break;
			}
		}

		if (!haschanged) {
			return;
		}

		float parentx = 0;
		float parenty = 0;
		if (targetParent != root) {
			com.android.a.a.d.a off = getLayoutOffset(targetParent, root, true);
			parentx = (float) off.f();
			parenty = (float) off.g();
		}

		item.setInvalidate(false);
		FloatItem layoutitem = null;
		long start = 0;
		long end = 0;
		if (item.getRow() != 49) {
			start = item.getStartOffset(doc);
			end = item.getEndOffset(doc);
			layoutitem = item;
		}
		LayoutView horTarget = findAlignTarget(targetParent, layoutitem, start,
				end, align, 0, offset, null, info, bounds);
		LayoutView verTarget = findAlignTarget(targetParent, layoutitem, start,
				end, align, 1, offset, null, info, bounds);

		com.android.a.a.d.n.a shift = new com.android.a.a.d.n.a();
		float shapeX = item.getX(true);
		float shapeY = item.getY(true);

		com.android.a.a.d.p.b boundsRect = item.getObjBounds();
		float shapeW = boundsRect.c;
		float shapeH = boundsRect.d;

		com.android.a.a.d.a ol = getLayoutOffset(horTarget, targetParent, true);
		ol.g(bounds.offsetX, 0.0);

		shift.a = ol.f();

		ol = getLayoutOffset(verTarget, targetParent, true);
		ol.g(0.0, bounds.offsetY);
		shift.b = ol.g();

		// The usable area is inset by at least 1 on every side. In a ContainerView the left and
		// top edges add 1 to the larger of 1 and the inset, so an inset of 5 gives left=6.
		float left = 1;
		float top = 1;
		float right = 0;
		float bottom = 0;
		if (targetParent != null) {
			float tw = targetParent.getWidth();
			float th = targetParent.getHeight();
			if (targetParent instanceof ContainerView) {
				ContainerView c = (ContainerView) targetParent;
				left = 1 + Math.max(left, c.getInset((byte) 3));
				right = tw - Math.max(1, c.getInset((byte) 1));

				top = 1 + Math.max(top, c.getInset((byte) 0));
				bottom = th
						- Math.max(1,
								c.getInset((byte) 2));
			} else {
				right = tw - left;
				bottom = th - top;
			}
		}

		byte align0 = info.getHorAlignType();
		if (align0 >= 0) {
			float nx = computeAlignShift(targetParent, horTarget, 0, 0, item, info, bounds);
			shift.a -= (double) (shapeX - nx + bounds.offsetX);
		} else {
			shift.a -= (double) item.getObjViewMargin((byte) 4);
		}

		byte align1 = info.getVerAlignType();
		if (align1 >= 0) {
			float ny = computeAlignShift(targetParent, verTarget, 0, 1, item, info, bounds);
			shift.b -= (double) (shapeY - ny + bounds.offsetY);
		}

		float curX = (float) shift.a + shapeX;
		float curY = (float) shift.b + shapeY;
		// 位置未改变则无需重新布局
		if ((int) Math.abs(boundsRect.a - curX - parentx) <= 0
				&& (int) Math.abs(boundsRect.b - curY - parenty) <= 0) {
			return;
		}

		// 限制在父视图的可用区域内
		if (info.getLayoutType() <= 3
				&& (info.getHorAlignTo() == 2 || info
						.getVerAlignTo() == 2)) {
			if (!(shapeW > right) && !(curX < left)) {
				if ((curX + shapeW) > right) {
					left = right - shapeW;
				} else {
					left = curX;
				}
			}

			float th = 0;
			// For items in part 2305843009213693952L, the height of the enclosing PageView is also
			// taken off the bottom limit.
			if (part == 2305843009213693952L) {
				LayoutView pvnew = item.getParent();
				while (pvnew != null && !(pvnew instanceof PageView)) {
					pvnew = pvnew.getParent();
				}
				if (pvnew != null) {
					th = pvnew.getHeight();
				}
			}
			bottom = bottom - th;

			if (!(shapeH > bottom) && !(curY < top)) {
				if ((curY + shapeH) > bottom) {
					top = bottom - shapeH;
				} else {
					top = curY;
				}
			}

			shift.a = left - shapeX;
			shift.b = top - shapeY;
		}
		com.android.a.a.d.n oldShift = item.getTransform();

		boolean invalidate = true;
		// With a clip rect, the transform is updated only if the shape's zoomed new bounds
		// intersect it.
		if (rect != null) {
			invalidate = rect.intersects(
					(shift.a + shapeX) * zoom,
					(shift.b + shapeY) * zoom,
					boundsRect.c * zoom,
					boundsRect.d * zoom);
		}

		if (invalidate) {
			if (align0 >= 0) {
				curX = (float) shift.a()
						+ shapeX - boundsRect.a;
			} else {
				// For items without alignment, curX/curY are the delta from the old transform. For
				// aligned items they are the move of the bounds origin. In both cases
				// parentx/parenty are added, and the value is re-added to the old transform below.
				curX = (float) (oldShift != null ? shift.a - oldShift.a() : shift.a);
			}

			if (align1 >= 0) {
				curY = (float) shift.b()
						+ shapeY - boundsRect.b;
			} else {
				curY = (float) (oldShift != null ? shift.b - oldShift.b() : shift.b);
			}

			curX += parentx;
			curY += parenty;
			// Moves that truncate to 0 on both axes skip the transform write.
			invalidate = (int) curX != 0 || (int) curY != 0;
		}

		if (invalidate) {
			item.setInvalidate(true);

			shift.a = curX;
			shift.b = curY;
			if (oldShift != null) {
				shift.a += oldShift.a();
				shift.b += oldShift.b();
			}

			item.setTransform(shift);
			item.setInvalidate(false);
		}
		info.setCoordinateState((byte) 2);
	}
	
	public static void resetCoordinateStates(List<LayoutInfo> list) {
		if (list != null) {
			for (LayoutInfo info : list) {
				info.setCoordinateState((byte) 0);
			}
		}
	}
	
	/**
	 * Throws NullPointerException on a null list; an empty list is left as it is.
	 */
	public static void sortItems(List<FloatItem> list, Comparator comp) {
		if (list.size() <= 0)
			return;
		
		Collections.sort(list, comp);
	}

	/**
	 * step is 1 for plain ints or 2 for (key, value) pairs sorted by key. left and right must
	 * point at key slots, so with step 2 both indices stay even relative to each other.
	 */
	private static void quickSort(int[] array, int left, int right, int step) {
		if (left < right) {
			int middle = partition(array, left, right, step);
			quickSort(array, left, middle-step, step);
			quickSort(array, middle + step, right, step);
		}
	}
	
	/**
	 * 判断文本相对左边是否发生改变 则整个文本重新布局
	 * 
	 * @param doc
	 *            文档对象
	 * @param view
	 *            判断该视图下偏移改变,则重新布局sec文本
	 * @param secs
	 *            视图view下的环绕对象
	 */
	public static boolean applyRelativeDiffs(TextDocument doc, LayoutView view,
			List secs) {
		if (secs == null)
			return false;
		Iterator secItems = secs.iterator();
		if (secItems == null)
			return false;

		long soffset = view.getStartOffset(doc);
		long eoffset = view.getElemEnd(doc);
		long lendoffset = eoffset;
		if (view.isFrag()) {
			lendoffset = view.getEndOffset(doc);
		}
		com.android.a.a.d.a off = null;
		LayoutView parent = null;
		boolean changed = false;
		while (secItems.hasNext()) {
			FloatItem se = (FloatItem) secItems.next();
			LayoutInfo info = se.getInfo();
			if (info == null) {
				continue;
			}
			long offset = se.getStartOffset(doc);
			if (offset >= 0) {
				// Items outside [soffset, eoffset) are ignored. Items with a negative offset skip
				// all checks and count as a change.
				if (offset < soffset || offset >= eoffset) {
					continue;
				}

				int layoutType = info.getLayoutType();

				if (layoutType <= 3 && layoutType >= 0
						&& !(se instanceof FloatFrameView)) {
					AttributeStyleManager asm = (AttributeStyleManager) doc.getAttributeStyleManager();
					// A wrap item in a paragraph that has a frame property is treated as layout
					// type 5, which means it is not wrapped.
					if (asm.getFrameProperty(((se instanceof FTView) ? se.getElement()
							: doc.getParagraph(offset)).getAttributes()) != null) {
						layoutType = 5;
					}
				}

				// Items past the view's end are removed from secs. Only wrapping types (up to 3)
				// report a change, so the caller must accept secs being changed.
				if (offset >= lendoffset) {
					secItems.remove();
					if (layoutType > 3) {
						continue;
					}
				} else {
					if (off == null || parent == null) {
						parent = findLayoutParent(view, false);
						off = getLayoutOffset(view, parent, false);
					}

					int result = isOutsideBounds(view, soffset, lendoffset, off, offset,
							se, info, layoutType);

					// A zero result that was already zero is no change; any other result is stored
					// and ends the scan.
					if (result == se.getRelativeDiff() && result == 0) {
						continue;
					}
					se.setRelativeDiff((byte) result);
				}
			}
			changed = true;
			break;
		}
		return changed;
	}

	private static int partition(int[] array, int left, int right, int step) {
		if (step == 1) {
			int temp = array[left];
			while (left < right) {
				while (left < right && array[right] >= temp) {
					right--;
				}
				array[left] = array[right];
				while (left < right && array[left] <= temp) {
					left++;
				}
				array[right] = array[left];
			}
			array[left] = temp;
		} else if (step == 2) {
			int temp1 = array[left];
			int temp2 = array[left + 1];
			while (left < right) {
				while (left < right && array[right] >= temp1) {
					right -= 2;
				}
				array[left] = array[right];
				array[left + 1] = array[right + 1];

				while (left < right && array[left] <= temp1) {
					left += 2;
				}
				array[right] = array[left];
				array[right + 1] = array[left + 1];
			}
			array[left] = temp1;
			array[left + 1] = temp2;
		}
		return left;
	}
	
	public static long getMinOffset() {
		return minOffset;
	}
	
	/**
	 * 移除list中该视图下的所有环绕对象
	 * 
	 * @param doc
	 *            文档对象
	 * @param view
	 *            非内联对象是否在该视图下
	 * @param end
	 *            某个自定长度的元素尾部
	 * @param offset
	 *            插入对象的位置
	 * @param list
	 *            需移除的环绕对象
	 * @param relays
	 *            该步骤下需重新布局的环绕对象 该函数为文档监视器之后调用
	 * @return 被移除对象中最小的起始位置, 没有则为0
	 */
	public static long removeAffectedItems(TextDocument doc, LayoutView view, long end,
			long offset, List<FloatItem> list, List<LayoutInfo> relays) {
		Iterator<FloatItem> it = list.iterator();

		// Items are compared by document part. Removed items in the same part as offset give the
		// smallest start offset, and 0 means none was removed.
		long posonInc = WpTextUtils.getPart(offset);
		long soffset = 0;
		while (it.hasNext()) {
			FloatItem item = it.next();
			if (item != null) {
				LayoutInfo info = item.getInfo();
				if (info == null) {
					continue;
				}
				long startoff = item.getStartOffset(doc);
				long posoff;
				boolean cur = true;
				long endoff = item.getEndOffset(doc);
				if (startoff < 0) {
					posoff = posonInc;
					cur = false;
				} else {
					posoff = WpTextUtils.getPart(startoff);
					if (posoff != posonInc) {
						// An item in another part is removed only when this view does not contain
						// its start.
						cur = !view.containPosition(startoff, false);
					} else if (endoff >= end) {
						LayoutView np = item.getParent();
						if (item.getRow() == 49
								&& np != view) {
							if (np != null && np.containPosition(startoff, false)
									&& view.containPosition(startoff, false)) {
								cur = false;
							}
						} else if (startoff < offset) {
							cur = false;
						}
					} else if (item.getRow() != 49
							|| startoff < offset) {
						cur = false;
					}
				}
				if (cur) {
					it.remove();
					// Relay entries for removed items go back to coordinate state 0 so they are
					// placed again.
					if (relays != null && relays.contains(info)) {
						info.setCoordinateState((byte) 0);
					}
					if (posoff == posonInc
							&& (item.getRow() != 49 || item
									.getParent() == view)) {
						if (soffset > 0) {
							soffset = Math.min(soffset, startoff);
						} else {
							soffset = startoff;
						}
					}
				}
			} else {
				// Null entries are always dropped.
				it.remove();
			}
		}

		return soffset;
	}
}
