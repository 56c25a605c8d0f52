package emo.wp.layout;

import emo.doc.model.Document2;
import emo.i.i.layout.InsetLayoutNode;
import emo.i.i.layout.LayoutInfo;
import emo.i.i.layout.LayoutItem;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.RootView;
import emo.commonkit.MeasureUtil;
import emo.table.view.FTView;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WpTextUtils;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 浮动对象布局
 * */
public class FloatLayout {

	/** 记录到的最小和最大偏移量 */
	private static volatile long minOffset = Long.MAX_VALUE, cachedOffset = 0;
	
	/** 检查浮动对象列表中是否存在重叠的对象 */
	private static List<LayoutItem> arrangeFloatingObjects(Document2 doc, List items, LayoutView parent, long flag,int minType, int maxType, int wrap) {
		float bounds[] = null, x, y, w, h, levelLeft, right, bottom;
		boolean layout = false;
		LinkedList layouts = null;
		LayoutItem item;
		LayoutInfo layoutInfo;
		com.android.a.a.d.p.b t;
		Iterator itr = items.iterator();
		// With zero or one item nothing can overlap, so null is returned, the same result as when
		// no overlap is found.
		if(items.size() <= 1)
			return null;
		//⬇️框架可绘制区域
		if(parent != null) {
			float left2, top2, width2 = parent.getWidth(), height2 = parent.getHeight();
			if(parent instanceof InsetLayoutNode) {
				InsetLayoutNode inset = (InsetLayoutNode) parent;
				// Every inset is at least 1, so the drawable area is always shrunk by at least one
				// unit on each side.
				left2 = Math.max(1f, inset.getInset((byte) 3)) + 0f;
				width2 = width2 - left2 - Math.max(1f, inset.getInset((byte) 1));
				top2 = Math.max(1f, inset.getInset((byte) 0)) + 0f;
				height2 = height2 - top2 - Math.max(1f, inset.getInset((byte) 2));
			} else {
				top2 = 0f;
				left2 = 0f;
			}
			// 坐标按 1/20 磅取整
			bounds = new float[] {
					(int) (left2 / MeasureUtil.pixelsPerPoint * 20f + 0.5f) / 20f * MeasureUtil.pixelsPerPoint,
					(int) (top2 / MeasureUtil.pixelsPerPoint * 20f + 0.5f) / 20f * MeasureUtil.pixelsPerPoint,
					(int) (width2 / MeasureUtil.pixelsPerPoint * 20f + 0.5f) / 20f * MeasureUtil.pixelsPerPoint,
					(int) (height2 / MeasureUtil.pixelsPerPoint * 20f + 0.5f) / 20f * MeasureUtil.pixelsPerPoint };
		}

		while (itr.hasNext()) {
			item = (LayoutItem) itr.next();
			if (item == null)
				continue;
			layoutInfo = item.getInfo();
			// Only items whose coordinate state is 2, whose layout type lies in [minType, maxType]
			// and whose flag bits equal flag take part.
			if(layoutInfo == null || layoutInfo.getCoordinateState() != 2
					|| minType > layoutInfo.getLayoutType() || maxType < layoutInfo.getLayoutType()
					|| WpTextUtils.getFlagBits(item.getStartOffset(doc)) != flag)
				continue;

			t = item.getObjBounds();
			x = (int) (t.a / MeasureUtil.pixelsPerPoint * 20f + 0.5f) / 20f * MeasureUtil.pixelsPerPoint;
			y = (int) (t.b / MeasureUtil.pixelsPerPoint * 20f + 0.5f) / 20f * MeasureUtil.pixelsPerPoint;
			w = (int) (t.c / MeasureUtil.pixelsPerPoint * 20f + 0.5f) / 20f * MeasureUtil.pixelsPerPoint;
			h = (int) (t.d / MeasureUtil.pixelsPerPoint * 20f + 0.5f) / 20f * MeasureUtil.pixelsPerPoint;

			// Items lying wholly outside the drawable area of the parent are skipped.
			if (parent != null) {
				if (x + w <= bounds[0])
					continue;
				if (x >= bounds[0] + bounds[2])
					continue;
				if (y + h <= bounds[1])
					continue;
				if (y >= bounds[1] + bounds[3])
					continue;
				//✴️根据浮层环绕类型，跳过框架可绘制区域
				if (wrap != -1 && (wrap & 4) != 0) {
					if((wrap & 2) == 0) {
						if (x + w >= bounds[0] + bounds[2] && y <= bounds[1])
							continue;
					}else {
						if (x <= bounds[0] && y + h >= bounds[1] + bounds[3])
							continue;
					}
				}else {
					if (x + w >= bounds[0] + bounds[2]
							&& y + h >= bounds[1] + bounds[3])
						continue;
				}
			}

			if(item.getRow() == 49)
				levelLeft = 0;
			else
				levelLeft = 8;

			// 减去左边距后重新按 1/20 磅取整
			x = (int) ((x - levelLeft) / MeasureUtil.pixelsPerPoint * 20f + 0.5f) / 20f * MeasureUtil.pixelsPerPoint;
			y = (int) (y / MeasureUtil.pixelsPerPoint * 20f + 0.5f) / 20f * MeasureUtil.pixelsPerPoint;
			w = (int) (w / MeasureUtil.pixelsPerPoint * 20f + 0.5f) / 20f * MeasureUtil.pixelsPerPoint;
			h = (int) (h / MeasureUtil.pixelsPerPoint * 20f + 0.5f) / 20f * MeasureUtil.pixelsPerPoint;

			if (layouts == null) {
				layouts = new LinkedList();
				layouts.addLast(item);
			} else {
				// The left margin is added twice: once to undo the shift applied to x, and once
				// more for the margin on the right.
				right = w + x + levelLeft * 2f;
				bottom = h + y;
				long startOffset = item.getStartOffset(doc);//🔖浮层起始偏移量
				boolean allowOverlap = layoutInfo.isAllowOverlap();
				// A null is appended before the item so the new item starts its own group; later
				// overlaps either insert it after an earlier head or append that head behind it.
				layouts.addLast(null);
				layouts.add(item);
				// Starts at size minus three to skip the null and the item just appended, scanning
				// earlier entries backwards.
				for (int count = layouts.size() - 3; count >= 0; --count) {
					LayoutItem item2;
					// 只取每组的第一个对象
					if (count != 0 && layouts.get(count - 1) != null)
						item2 = null;
					else
						item2 = (LayoutItem) layouts.get(count);
					if(item2 == null) 
						continue;
					//🔖是否支持覆盖
					boolean allowOverlap2 = item2.getInfo().isAllowOverlap();
					if(item2 == item) 
						continue;
					boolean after = item2.getStartOffset(doc) >= startOffset;
					//✴️如果双方都允许覆盖, 就没有必要再调整了
					if((!allowOverlap || !allowOverlap2) && right != x && bottom != y) {
						com.android.a.a.d.p.b t2 = item2.getObjBounds();
						float levelLeft2;
						if(item2.getRow() == 49)
							levelLeft2 = 0;
						else
							levelLeft2 = 8;
						float x2 = (int) (t2.a / MeasureUtil.pixelsPerPoint * 20f + 0.5f) / 20f * MeasureUtil.pixelsPerPoint;
						float y2 = (int) (t2.b / MeasureUtil.pixelsPerPoint * 20f + 0.5f) / 20f * MeasureUtil.pixelsPerPoint;
						float w2 = (int) (t2.c / MeasureUtil.pixelsPerPoint * 20f + 0.5f) / 20f * MeasureUtil.pixelsPerPoint;
						float h2 = (int) (t2.d / MeasureUtil.pixelsPerPoint * 20f + 0.5f) / 20f * MeasureUtil.pixelsPerPoint;
						if (parent != null) {
							if (x + right <= bounds[0])
								continue;
							if (x >= bounds[0] + bounds[2])
								continue;
							if (y + bottom <= bounds[1])
								continue;
							if (y >= bounds[1] + bounds[3])
								continue;
							if (wrap != -1 && (wrap & 4) != 0) {
								if ((wrap & 2) == 0) {
									if (x + right >= bounds[0]
											+ bounds[2] && y <= bounds[1])
										continue;
								} else {
									if (x <= bounds[0]
											&& y + bottom >= bounds[1]
													+ bounds[3])
										continue;
								}
							} else {
								if (x + right >= bounds[0]
										+ bounds[2]
										&& y + bottom >= bounds[1]
												+ bounds[3])
									continue;
							}
						}
						x2 = (int) ((x2 - levelLeft2) / MeasureUtil.pixelsPerPoint * 20f + 0.5f) / 20f * MeasureUtil.pixelsPerPoint;
						y2 = (int) (y2 / MeasureUtil.pixelsPerPoint * 20f + 0.5f) / 20f * MeasureUtil.pixelsPerPoint;
						w2 = (int) (w2 / MeasureUtil.pixelsPerPoint * 20f + 0.5f) / 20f * MeasureUtil.pixelsPerPoint;
						h2 = (int) (h2 / MeasureUtil.pixelsPerPoint * 20f + 0.5f) / 20f * MeasureUtil.pixelsPerPoint;
						float right2 = w2 + x2 + levelLeft2 * 2f;
						float bottom2 = h2 + y2;
						// Two boxes count as overlapping only when each right/bottom edge lies
						// past the other box's start on both axes; boxes whose edges merely touch
						// are kept apart.
						if ((right < x || right > x2)
								&& (bottom < y || bottom > y2)
								&& (right2 < x2 || right2 > x)
								&& (bottom2 < y2 || bottom2 > y)) {
							// 根据起始偏移量调整浮动对象的先后顺序
							if (after)
								layouts.add(count + 1, item);
							else
								layouts.addLast(item2);
							layout = true;
						} 
					}
				}
			}
		}

		LinkedList groups;
		if (layout) {
			// layout is true only after an overlap was recorded, which means layouts was already
			// created; the null check only guards the count.
			int count = layouts == null ? 0 : layouts.size();
			LayoutItem prev = null;
			int start = 0;
			groups = null;
			for (int i = 0; i < count; ++i) {
				item = (LayoutItem) layouts.get(i);
				if (item != null && prev == null)
					start = i;
				int last = count - 1;
				// A group ends at a null that follows a non-null entry, or at the last index; when
				// the last index ends it, the end bound is count so that entry is included.
				if (i == last || (item == null && prev != null)) {
					int end = i == last ? count : i;
					//✴️判断是否需要插入到对应集合
					if (end > start) {
						if(groups == null) {
							groups = new LinkedList();
							groups.addAll(layouts.subList(start, end));
						}else if(end != start + 1) {
							LayoutItem lastItem = (LayoutItem) groups.getLast();
							LayoutItem head = (LayoutItem) layouts.get(start);
							int size = groups.size();
							int j = size - 1;
							boolean found = false;
							while (j >= 0) {
								LayoutItem temp = (LayoutItem) groups.get(j);
								if(head.equals(temp)) 
									found = true;
								if((temp == null || j == 0) && lastItem != null) {
									if(!found)
										break;
									size = j + 1;
								}
								j--;
								lastItem = temp;
							}
							// If no group holding the head was found, size stays at the list
							// length and the group is appended at the end behind a null separator.
							if(size < groups.size()) {
								groups.add(size, null);
								groups.addAll(size, layouts.subList(start, end));
							}else {
								groups.add(null);
								groups.addAll(layouts.subList(start, end));
							}
						}else {
							groups.add(null);
							groups.addAll(layouts.subList(start, end));
						}
					}
				}
				prev = item;
			}
		} else {
			groups = null;
		}
		return groups;
	}
	
	/** 过滤掉父视图与段落视图不对应的对象 */
	protected static List<LayoutItem> filterByParent(List<LayoutItem> items, ParagraphView paraView) {
		int count = items.size(), i;
		List<LayoutItem> items2 = items;
		LayoutItem item;
		LayoutView parent;
		for(i=0;i<count;i++) {
			item = items.get(i);
			parent = item.getParent();
			if(parent != null) {
				if(parent == paraView || parent.getType() == paraView.getType() || 
						((item instanceof FTView) && (parent == paraView.getStyle() || parent == paraView.getBackground()))) {
					// While no item has been dropped, items2 is still the input list and kept
					// items need no copying.
					if(items2 == items)
						continue;
				}else {
					// At the first dropped item, items2 is switched to a sublist of the earlier
					// items or to a new list; later kept items are then added to it.
					if(items2 == items) {
						if(i > 0)
							items2 = items.subList(0, i - 1);
						else
							items2 = new LinkedList<>();
					}
					continue;
				}
				// An item without a parent is neither kept nor copied once items2 is no longer the
				// input list.
				items2.add(item);
			}
		}
		return items2;
	}
	
	/** 重置计算偏移量最大和最小值的辅助参数 */
	public static void resetOffsetRange() {
		FloatLayout.minOffset = Long.MAX_VALUE;
		FloatLayout.cachedOffset = 0;
	}
	
	/** 移除空对象和起始偏移量不在范围内的浮动对象 */
	static void removeInOffsetRange(Document2 doc, long startOffset, long endOffset, List items) {
		// Null items are removed as well as items whose start offset lies outside [startOffset,
		// endOffset).
		Iterator itr= items.iterator();
		long offset;
		LayoutItem item;
		while (itr.hasNext()) {
			item = (LayoutItem) itr.next();
			if(item != null) {
				offset = item.getStartOffset(doc);
				if(offset >= startOffset && offset < endOffset)
					continue;
			}
			itr.remove();
		}
	}

	/**
	 * 累加对齐视图的流式父视图偏移量，并设置到浮动对象的变换上。
	 */
	public static void accumulateInlineTransform(Document2 doc, LayoutView view, int level, LayoutView ltView, long p0, long p1, LayoutItem item, Map<LayoutView, com.android.a.a.d.n.b> offsets) {

		//✴️流式对齐Item
		LayoutView alignItem;

		LayoutInfo layoutInfo = item.getInfo();
		// Only layout types 0 to 3 are handled; all other types are left unchanged.
		if (!(layoutInfo != null && layoutInfo.getLayoutType() <= 3))
			return;

		long offset = item.getStartOffset(doc);
		// 起始偏移量需在范围内
		if (!(offset >= p0 && offset < p1))
			return;

		//寻找当前item的对齐item，
		alignItem = findAlignTarget(view, ltView, p0, p1, level, 0, offset, null, layoutInfo, null);
		LayoutView alignItem2 = findAlignTarget(view, ltView, p0, p1, level, 1, offset, null, layoutInfo, null);
		com.android.a.a.d.n.b point2 = null;
		com.android.a.a.d.n.b point2Inner;
		// Pass 0 adds up x offsets along the chain from the first align target; pass 1 adds up y
		// offsets from the second, both stopping at view.
		for (int i = 0; i < 2; i++) {
			LayoutView parent = (i == 0) ? alignItem : alignItem2;
			while (parent != view && parent != null) {
				if (parent.isInline()) {
					point2Inner = offsets.get(parent);
				} else
					point2Inner = null;
				if (point2Inner != null) {
					if (point2 == null)
						point2 = new com.android.a.a.d.n.b();
					if (i == 0)
						point2.a += point2Inner.a;
					else
						point2.b += point2Inner.b;
				}
				parent = parent.getParent();
			}
		}

		if(point2 != null && (point2.a != 0 || point2.b != 0)) {
			com.android.a.a.d.n loc = item.getTransform();
			// An existing transform takes precedence: its values overwrite the added-up offsets
			// before the transform is set.
			if(loc != null) {
				point2.a = (float) loc.a();
				point2.b = (float) loc.b();
			}
			item.setTransform(point2);
		}
	}

	/** 统计当前的最大和最小偏移量范围 */
	private static void recordOffsetRange(Document2 doc, LayoutView item, long offset) {
		if (item != null) {
			RootView rootView = item.getRoot();
			// Only items whose root type is 10 widen the recorded range.
			if (rootView != null && rootView.getType() == 10) {
				FloatLayout.minOffset = Math.min(FloatLayout.minOffset, offset);
				FloatLayout.cachedOffset = Math.max(FloatLayout.cachedOffset, offset);
			}
		}
	}
	
	/** 重置coordinate state */
	public static void resetCoordinateStates(Document2 doc, LayoutView parent, long startOffset, long endOffset, List<LayoutInfo> items) {
		LayoutInfo layoutInfo;
		long flags = WpTextUtils.getFlagBits(endOffset),
				offset2;
		if(items != null) {
			// States are reset to 0 only for objects at or after endOffset that carry the same
			// flag bits as endOffset.
			for(int i=items.size()-1;i>=0;i--) {
				layoutInfo = items.get(i);
				if(layoutInfo != null) {
					offset2 = doc.getPosition(layoutInfo.getPositionID());
					if(offset2 >= endOffset && WpTextUtils.getFlagBits(offset2) == flags)
						layoutInfo.setCoordinateState((byte) 0);
				}
			}
		}
	}
	
	/** 拆分同一区域中的浮动对象到不同列表中 */
	public static void partitionByOffset(Document2 doc, LayoutView view, long startOffset, long endOffset, List cache, List adjust) {
		LayoutItem item;
		LayoutInfo layoutInfo;
		LayoutView parent, parent2, current, preView;
		com.android.a.a.d.p.b area;
		float x, y, w, h, levelLeft, levelRight, t,
				x2, y2, w2, h2;
		long offset, flags;
		byte layoutType;
		int i;
		boolean inLayout, up;
		// The loop runs backwards so that removing entry i does not shift entries that are still
		// to be visited.
		for(i=cache.size() -1;i>=0;i--) {
			item = (LayoutItem) cache.get(i);
			if(item == null) {
				cache.remove(i);
				continue;
			}
			layoutInfo = item.getInfo();
			if(layoutInfo == null)
				continue;
			offset = item.getStartOffset(doc);
			if(!(offset >= startOffset && offset < endOffset && (item.getRow() == 49 || item == view)))
				continue;
			
			layoutType = layoutInfo.getLayoutType();
			//✴️浮动框跳过.
			if(layoutType <= 3 && layoutType >= 0 && !(item instanceof FloatFrameView)
					&& ((AttributeStyleManager) doc.getAttributeStyleManager())
					.getStyleByAttributes((item instanceof FTView ? item.getElement() : doc.getParagraph(offset))
					.getAttributes()) != null)
				layoutType = 5;
			if(layoutType > 3)
				continue;

			//✴️⬇️顺流环绕属性 flag-前景/后景/顺流环绕
			flags = WpTextUtils.getFlagBits(offset);
			if(flags == 2305843009213693952L || flags == 1152921504606846976L
					|| flags == 4611686018427387904L || flags == 3458764513820540928L)
				continue;
			
			// Objects whose coordinate state is 1 are moved to adjust without any bounds test.
			if(layoutInfo.getCoordinateState() == 1) {
				cache.remove(i);
				adjust.add(item);
				continue;
			}
			
			item.setInvalidate(true);
			area = item.getObjBounds();//🔖Item.objBounds
			x = area.a;
			y = area.b;
			w = area.c;
			h = area.d;
			
			levelLeft = layoutInfo.getLevelLeft();
			levelRight = layoutInfo.getLevelRight();
			
			t = item.getObjViewMargin((byte) 16);
			if(t != 0) {
				levelLeft += t;
				levelRight += t;
			}
			
			// The bounds are widened by the wrap distances, including the margin from
			// getObjViewMargin, before the containment test.
			x -= levelLeft;
			w += levelLeft + levelRight;
			y -= layoutInfo.getLevelUp();
			h +=  layoutInfo.getLevelUp() + layoutInfo.getLevelDown();
			
			parent = view.getParent();
			parent2 = FloatLayout.findLayoutParent(view, false);
			current = parent;
			up = false;
			inLayout = false;
			// Views are walked backwards through earlier siblings, then up through parents, until
			// one contains the widened bounds or parent2 is reached.
			while(!inLayout && current != null) {
				com.android.a.a.d.a layoutOffset = FloatLayout.getLayoutOffset(current, parent2, false);
				x2 = (float) layoutOffset.f();
				y2 = (float) layoutOffset.g();
				w2 = current.getWidth();
				h2 = current.getHeight();
				preView = null;
				if(current == parent) {
					// 查找前面最近的流式视图
					for(preView = view.getPreView(); preView != null && !preView.isInline(); preView = preView.getPreView())
						;
					if(preView != null) {
						short direction = current.getDirection();
						if(direction == 0) {
							w2 = preView.getLayoutLocation((byte) 0) + preView.getLayoutSpan((byte) 0);
						}else if(direction == 1) {
							float right2 = w2 + x2;
							x2 += preView.getLayoutLocation((byte) 0);
							w2 = right2 - x2;
						}else if(direction == 2 || direction == 3) {
							h2 = preView.getLayoutLocation((byte) 1) + preView.getLayoutSpan((byte) 1);
						}
					}
				}
				if(current != parent || preView != null) {
					if (view.isInline()) {
						// Inline views use strict edge tests, so touching does not count; other
						// views accept touching edges, and type 4 still excludes the bottom edge.
						inLayout = x + w > x2 && x < x2 + w2 && y + h > y2
								&& y < y2 + h2;
					}else if (view.getType() == 4) {
						inLayout = x + w >= x2 && x <= x2 + w2
								&& y + h >= y2 && y < y2 + h2;
					}else {
						inLayout = x + w >= x2 && x <= x2 + w2
								&& y + h >= y2 && y <= y2 + h2;
					}
				}
				if(current == parent2)
					break;
				if(!up && current.getPreView() == null)
					up = true;
				if(up) {
					current = current.getParent();
					if(current == parent2)
						break;
				}else
					current = current.getPreView();
			}
			if(item.getRow() == 49) {
				float itemX = item.getX();
				float itemY = item.getY();
				item.setInvalidate(false);
				item.setLocation(itemX, itemY);
			}else {
				item.setInvalidate(false);
			}
			if(inLayout) {
				cache.remove(i);
				adjust.add(item);
			}
		}
		for(i=adjust.size() -1;i>=0;i--) {
			item = (LayoutItem) adjust.get(i);
			if(item == null)
				continue;
			layoutInfo = item.getInfo();
			if(layoutInfo == null)
				continue;
			offset = item.getStartOffset(doc);
			layoutType = layoutInfo.getLayoutType();
			flags = WpTextUtils.getFlagBits(offset);
			if(layoutType <= 3 && (flags == 2305843009213693952L || flags == 1152921504606846976L
					|| flags == 4611686018427387904L || flags == 3458764513820540928L
					|| flags == 5764607523034234880L)) {
				adjust.remove(i);
			}else {
				if(layoutType <= 3)
					continue;
				adjust.remove(i);
				if(offset < startOffset || offset >= endOffset)
					continue;
			}
			cache.add(item);
		}
	}
}
