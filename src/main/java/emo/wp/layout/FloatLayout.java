package emo.wp.layout;

import emo.editor.control.EditableObject;
import emo.doc.model.Document2;
import emo.i.i.layout.InsetLayoutNode;
import emo.i.i.layout.LayoutInfo;
import emo.i.i.layout.LayoutItem;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.ViewBounds;
import emo.commonkit.MeasureUtil;
import emo.wp.model.WpTextUtils;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Static helpers that place floating objects relative to their alignment references. Every method
 * reads the static layout tree and writes no shared state.
 */
public class FloatLayout {
	
	private static volatile long minOffset = Long.MAX_VALUE;
	private static volatile long cachedOffset = 0L;
	
	private static volatile List normalFloats = new Vector();
	private static volatile List spanningFloats = new Vector();
	
	/**
	 * Converts the object's position from its current alignment reference
	 * to the reference given by {@code to}.
	 */
	public static float alignOffset(Document2 doc, LayoutView panel, int dir, int to, long offset, LayoutInfo info, EditableObject eo) {
		float ret = 0;
		if (doc != null && info != null && dir != 0
				? info.getVerAlignType() < 0 && to == info.getVerAlignTo()
				: info.getHorAlignType() < 0 && to == info.getHorAlignTo()) {
			// The object's stored position is already measured from the requested reference, so it
			// is returned without conversion.
			return dir == 0 ? eo.getHorPosition(true) : eo.getVerPosition(true);
		}
		
		LayoutItem item = null;
		if (panel instanceof InsetLayoutNode) {
			item = ((InsetLayoutNode)panel).getItem(eo);
		} 
		if (item == null) {
			// Float.MIN_VALUE is the result when the panel holds no layout item for the object, so
			// callers can tell "not laid out" from a real offset.
			return Float.MIN_VALUE;
		}
		
		LayoutView parent = item.getParent();
		if (dir == 0) {
			float d1 = 0f;
			// A non-negative alignment type means the object is aligned rather than positioned, so
			// it is treated as measured from reference 2 with a starting offset of 0.
			int type = info.getHorAlignType() < 0 ? info.getHorAlignTo() : 2;
			float x = info.getHorAlignType() < 0 ? eo.getHorPosition(true) : 0;
			if (type == to) {
				ret = x;
			} else {
				int flag = getAlignFlags(parent);
				
				int type1 = resolveAlignType(flag, dir, false, type, 0, offset, item.getParent(), null);
				LayoutView v1 = findViewOfType(parent, null, 0L, 0L, type1, offset);

				int type2 = resolveAlignType(flag, dir, false, to, 0, offset, item.getParent(), null);
				LayoutView v2 = findViewOfType(parent, null, 0L, 0L, type2, offset);
				
				// The position is moved into the parent's frame through the source view, then out
				// of it through the target view. For example, with x = 10, a source offset of 100
				// and a target offset of 40, the result is 70 before margin and width corrections.
				ret = x + (float) getLayoutOffset(v1, parent, false).f();
				
				if (parent instanceof InsetLayoutNode) {
					d1 = ((InsetLayoutNode)parent).getLeftMargin();
				}
				if (type == 0) {
					ret += d1;
				}
				
				// With flag bit 2 set, positions run from the far edge of a view, so a nested
				// source view adds its width and a nested target view subtracts it. Resolved type
				// 5 and the parent's own type are excluded.
				if ((flag & 2) != 0 && (type1 != parent.getType() && type1 != 5)) {
					ret += v1.getWidth();
				}
				
				ret -= (float) getLayoutOffset(v2, parent, false).f();
				
				if (to == 0) {
					ret -= d1;
				}
				
				if ((flag & 2) != 0 && (type2 != parent.getType() && type2 != 5)) {
					ret -= v2.getWidth();
				}
			}
		} else if (dir == 1) {
			float d2 = 0;
			int type = info.getVerAlignType() < 0 ? info.getVerAlignTo() : 2;
			float x = info.getVerAlignType() < 0 ? eo.getVerPosition(true) : 0;
			if (type == to) {
				ret = x;
			} else {
				// The vertical conversion passes flag 0 and no container. Here references 0 and 1
				// resolve to 8, reference 3 resolves to 1, and anything else resolves to 3.
				int type3 = resolveAlignType(0, dir, false, type, 0, 0L, null, null);
				LayoutView v3 = findViewOfType(parent, null, 0L, 0L, type3, offset);
				
				int type4 = resolveAlignType(0, dir, false, to, 0, 0L, null, null);
				LayoutView v4 = findViewOfType(parent, null, 0L, 0L, type4, offset);
				
				ret = x + (float) getLayoutOffset(v3, parent, false).g();
				
				if (parent instanceof InsetLayoutNode) {
					d2 = ((InsetLayoutNode)parent).getTopMargin();
				}
				if (type == 0) {
					ret += d2;
				}
				
				ret -= (float) getLayoutOffset(v4, parent, false).g();
				
				if (to == 0) {
					ret -= d2;
				}
			}
		}
		
		return ret;
	}
	
	private static float adjustViewOffset(LayoutView parent, LayoutView child, int flag, int direction, int depth, LayoutItem item, ViewBounds vb, float v1, float v2) {
		if (direction == 0) {
			if (child == item && !child.isInline()) {
				// Walks back to the nearest inline sibling. If there is none, the item's parent is
				// measured instead.
				while (child != null && !child.isInline()) {
					child = child.getPreView();
				}
				
				if (child == null) {
					child = item.getParent();
					v2 = (float) getLayoutOffset(child, parent, false).f();
					if ((flag & 2) != 0) {
						v2 += child == parent ? child.getWidth() : child.getLayoutSpan((byte) 0);
					}
				} else {
					v2 = (float) getLayoutOffset(child, parent, false).f();
					if ((flag & 2) == 0) {
						v2 += child.getLayoutSpan((byte) 0);
					}
				}
				
				if ((flag & 2) != 0) {
					ViewBounds info = item.getViewBounds(NodeFactory.obtain());
					v2 -= (v1 + info.getWidth());
					info.release();
				}
			} else {
				if (depth >= 0) {
					// The alignment shift and the bounds origin are taken off, so only the
					// distance beyond the computed aligned position remains.
					v2 -= (v1 - computeAlignShift(parent, child, flag, 0, item, item.getInfo(), vb) + vb.x);
					if (item.getRow() != 49 && (flag & 2) != 0 && child.getType() != parent.getType()) {
						v2 -= item.getLayoutSpan((byte) 0);
					}
				} else if ((flag & 2) != 0 && child.getType() != parent.getType()) {
					v2 += child.getLayoutSpan((byte) 0);
				}
			}
			// A negative depth applies the object's own side margin: margin 8 on the far side when
			// bit 2 is set and the reference is not 0 or 1, otherwise margin 4.
			if (depth < 0) {
				int to = item.getInfo().getHorAlignTo();
				if ((flag & 2) != 0 && (to != 1 && to != 0)) {
					v2 += item.getObjViewMargin((byte) 8);
					if (item.getRow() != 49) {
						v2 -= v1;
					}
				} else {
					v2 -= item.getObjViewMargin((byte) 4);
				}
			}
		} else {
			if (depth >= 0) {
				v2 -= (v1 - computeAlignShift(parent, child, flag, 1, item, item.getInfo(), vb) + vb.y);
			}
		}
		
		return v2;
	}
	
	private static float adjustPreViewOffset(LayoutView parent, LayoutView child, int flag, int direction, LayoutItem item, float v1, float v2) {
		if (direction == 0 && (flag & 2) != 0 && child == item && !child.isInline()) {
			while (child != null && !child.isInline()) {
				child = child.getPreView();
			}
			
			float pos;
			if (child == null) {
				child = item.getParent();
				pos = (float) getLayoutOffset(child, parent, false).f();
				if ((flag & 2) != 0) {
					pos += child.getWidth();
				}
			} else {
				pos = (float) getLayoutOffset(child, parent, false).f();
				if ((flag & 2) == 0) {
					pos += child.getWidth();
				}
			}
			
			// The position is mirrored around v1: 2 * v1 - pos, then widened by the item and
			// reduced by its far margin. For example, v1 = 50, pos = 30, width 20 and margin 5
			// give 85.
			v2 = v1 * 2 - pos + item.getWidth() - item.getObjViewMargin((byte) 8);
		}
		return v2;
	}
	
	private static float computeAlignShift(LayoutView output, LayoutView parent, int flag, int direction, LayoutItem item, LayoutInfo info, ViewBounds vb) {
		float r;
		LayoutView final2 = output;
		
		int index = -1;
		int align;
		int horTo;
		if (direction == 0) {
			align = info.getHorAlignType();
			horTo = info.getHorAlignTo();
			if (align != 3 && align != 4) {
				index = 0;
			}
		} else {
			align = info.getVerAlignType();
			horTo = info.getVerAlignTo();
			if (align != 3 && align != 4) {
				index = 0;
			}
		}
		
		// alignment types 3 and 4 alternate with the parity of this index
		if (index < 0) {
			if (output instanceof InsetLayoutNode) {
				LayoutView p = output;
				while (p != null) {
					if (p instanceof InsetLayoutNode && ((InsetLayoutNode)p).isPageLevel()) {
						break;
					}
					p = p.getParent();
				}
				if (p instanceof ParagraphView) {
					index = ((ParagraphView)p).getIndex();
				} else {
					index = 0;
				}
			} else {
				index = 0;
				LayoutView p = output;
				while (p != null) {
					index ++;
					p = p.getPreView();
				}
			}
		}
		
		float start = 0f;
		if (direction == 0) {
			boolean isOffset;
			float x;
			if (align != 3 && align != 4) {
				isOffset = horTo == 0 ? output instanceof InsetLayoutNode : false;
				// For alignment types other than 3 and 4, x is the fraction of the free space
				// placed before the object. Type 0 gives 0, type 1 gives 0.5 and type 2 gives 1.
				x = (float)align / 2;
			} else {
				// For types 3 and 4, x is 0 or 1 depending on the index parity, and type 4
				// reverses the choice.
				x = (index % 2 != 0) ^ (align != 3) ? 0.f : 1f;
				isOffset = horTo == 0 ? output instanceof InsetLayoutNode : false;
			}
			
			float objWidth = item.getObjBounds().c;
			float v3 = objWidth - (item.getObjViewMargin((byte) 4) + item.getObjViewMargin((byte) 8));
			
			float v1;
			float v2;
			boolean isBounds;
			if (isOffset && vb == null) {
				v1 = ((InsetLayoutNode)output).getLeftMargin();
				v2 = ((InsetLayoutNode)output).getRightMargin();
				v2 = parent.getWidth() - v2;
				isBounds = true;
			} else if (horTo == 1 && output instanceof ParagraphView) {
				v2 = ((InsetLayoutNode)output).getWidth();
				
				float v4 = ((InsetLayoutNode)output).getLeftMargin();
				float v5 = ((InsetLayoutNode)output).getRightMargin();
				if (x == 0.f && objWidth < v4) {
					v1 = v4 - objWidth - (item.getObjViewMargin((byte) 8) + item.getObjViewMargin((byte) 16));
					objWidth = v3;
					v2 = v1;
					x = 0.f;
					isBounds = false;
				} else if (x != 1f || !(v3 < v5)) {
					isBounds = x != 1.f;
					v1 = 0f;
				} else if ((flag & 4) != 0) {
					v1 = v2 - v3;
					v2 = v1;
					objWidth = v3;
					x = 0f;
					isBounds = true;
				} else {
					v1 = v2 - v5 + item.getObjViewMargin((byte) 16);
					v2 = v1;
					objWidth = v3;
					x = 0f;
					isBounds = false;
				}
				v3 = objWidth;
			} else {
				v1 = vb.x;
				v2 = v1 + vb.width;
				isBounds = true;
			}
			
			// When bit 4 is set and the views differ in type, the span collapses to one edge.
			// Otherwise the two ends are swapped, so x = 0 measures from v1's original value.
			if ((flag & 4) != 0 && parent.getType() != output.getType()) {
				if ((flag & 2) != 0) {
					v1 = v2;
				} else {
					v2 = v1;
				}
			} else {
				float tmp = v2;
				v2 = v1;
				v1 = tmp;
			}
			
			if (horTo == 3 && (flag >>> 1 & 0x3) == 3) {
				r = v2 - v3 + (parent != null && parent.getParent() != null ? parent.getParent().getWidth() : start);
			} else {
				// r interpolates inside the span. For example, v2 = 0, v1 = 200, object width 50
				// and x = 0.5 give r = 75, minus margin 4 when the bounds are used.
				r = v2 + (v1 - v2 - v3) * x - (isBounds ? item.getObjViewMargin((byte) 4) : start);
			}
		} else {
			if (horTo != 1 && horTo != 0) {
				final2 = parent;
			}
			boolean isOffset = output instanceof InsetLayoutNode;
			float x;
			if (!isOffset || ((InsetLayoutNode)output).isPageLevel()) {
				if (align == 3) {
					if (horTo != 1) {
						x = index % 2 != 0 ? 0f : 1f;
					} else {
						long val = WpTextUtils.getPositionFlag(item.getStartOffset(output.getDocument()));
						if (index % 2 != 0) {
							if (val == 1152921504606846976L || val == 2305843009213693952L) {
								// A set position flag pins the object a quarter inch (screenDPI *
								// 0.25) from the top. Otherwise it is centred in the space above
								// the paragraph's first line.
								return MeasureUtil.screenDPI * 0.25f;
							}
							LayoutView pv = findLayoutParent(output, true);
							if (pv instanceof ParagraphView) {
								return ((ParagraphView)pv).getFirstLine().getY() / 2.0f;
							}
						} else {
							if (val == 1152921504606846976L || val == 2305843009213693952L) {
								// This mirrors the top case against the bottom: a quarter inch
								// above the bottom, or centred below the last line.
								return (vb == null ? final2.getHeight() : vb.height) - MeasureUtil.screenDPI * 0.25f
										- item.getHeight();
							}
							LayoutView pv = findLayoutParent(output, true);
							if (pv instanceof ParagraphView) {
								LayoutView line = ((ParagraphView)pv).getLastLine();
								float h = vb != null ? vb.height : final2.getHeight();
								return (h + line.getY() + line.getHeight()) / 2.0f - item.getHeight();
							}
						}
						x = 0f;
					}
				} else if (align != 4) {
					x = (float)align / 2;
				} else if (horTo != 1) {
					x = index % 2 == 0 ? 0f : 1f;
				} else {
					long val = WpTextUtils.getPositionFlag(item.getStartOffset(output.getDocument()));
					if (index % 2 == 0) {
						if (val == 1152921504606846976L || val == 2305843009213693952L) {
							return MeasureUtil.screenDPI * 0.25f;
						}
						LayoutView pv = findLayoutParent(output, true);
						if (pv instanceof ParagraphView) {
							return ((ParagraphView)pv).getFirstLine().getY() / 2.0f;
						}
					} else {
						if (val == 1152921504606846976L || val == 2305843009213693952L) {
							return (vb == null ? final2.getHeight() : vb.height) - MeasureUtil.screenDPI * 0.25f
									- item.getHeight();
						}
						LayoutView pv = findLayoutParent(output, true);
						if (pv instanceof ParagraphView) {
							LayoutView line = ((ParagraphView)pv).getLastLine();
							float h = vb != null ? vb.height : final2.getHeight();
							return (h + line.getY() + line.getHeight()) / 2.0f - item.getHeight();
						}
					}
					x = 0f;
				}
			} else {
				x = 0f;
			}
			
			if (horTo != 0) {
				isOffset = false;
			}
			float objHeight = item.getObjBounds().d;
			
			float h;
			// For vertical reference 3 the available height is 0, so only the start offset places
			// the object.
			if (info.getVerAlignTo() != 3) {
				h = vb == null ? final2.getHeight() : vb.height;
			} else {
				h = 0f;
			}
			
			float v2;
			if (vb == null) {
				float bottom;
				if (isOffset) {
					start = ((InsetLayoutNode)output).getTopMargin();
					bottom = ((InsetLayoutNode)output).getBottomMargin();
				} else {
					bottom = 0f;
				}
				v2 = h - bottom;
			} else if (horTo == 1 && output.getType() == 8 && (flag & 4) != 0) {
				v2 = ((InsetLayoutNode)output).getHeight();
				float top = ((InsetLayoutNode)output).getTopMargin();
				float bottom = ((InsetLayoutNode)output).getBottomMargin();
				float v1;
				if (x == 0f && objHeight < top) {
					v1 = top - objHeight;
					v2 = v1;
				} else if (x != 1f || !(objHeight < bottom)) {
					start = x;
					v1 = 0f;
				} else {
					v1 = v2 - bottom;
					v2 = v1;
				}
				x = start;
				start = v1;
			} else {
				start = vb.y;
				v2 = h + vb.y;
			}
			
			// For example, start = 10, v2 = 110, object height 20 and x = 0.5 give r = 50.
			r = start + (v2 - start - objHeight) * x;
		}
		return r;
	}
	
	/**
	 * Returns 1 when the object, widened by its level distances, does not fit
	 * inside the view, otherwise 0.
	 */
	private static int checkOutOfBounds(LayoutView view, long start, long end, com.android.a.a.d.a layoutOffset, long offset, LayoutItem item, LayoutInfo info, int depth) {
		int outside = 1;
		// Bounds are tested only when offset is negative, or when it lies in [start, end) and
		// depth is at most 3. In every other case the result is 0.
		if (offset < 0L || offset >= start && offset < end && depth <= 3) {
			com.android.a.a.d.p.b objBounds = item.getObjBounds();
			float objX = objBounds.a;
			float objY = objBounds.b;
			float objWidth = objBounds.c;
			float objHeight = objBounds.d;
			float left = objX - info.getLevelLeft();
			float width = objWidth + (info.getLevelLeft() + info.getLevelRight());
			float top = objY - info.getLevelUp();
			float height = objHeight + (info.getLevelUp() + info.getLevelDown());
			float negTopInset = -view.getTopInset();
			float negLeftInset = -view.getLeftInset();
			float spanX = view.getLayoutSpan((byte) 0);
			float spanY = view.getLayoutSpan((byte) 1);
			if (layoutOffset == null) {
				layoutOffset = getLayoutOffset(view, findLayoutParent(view, false), false);
			}
			float viewX = negTopInset + (float) layoutOffset.f();
			float viewY = 0f;
			if (viewX < 0f) {
				viewX = 0f;
			}
			float y = negLeftInset + (float) layoutOffset.g();
			if (!(y < 0f)) {
				viewY = y;
			}
			// The result is 1 if any edge of the widened object lies outside the view span
			// measured from the clamped origin.
			if (!(viewX <= left) || !(left + width <= viewX + spanX) || !(viewY <= top) || !(top + height <= viewY + spanY)) {
				return outside;
			}
		}
		return 0;
	}
	
	public static long minStartOffset(Document2 doc, List objs) {
		long off = 0L;
		LayoutItem item = null;
		for (Iterator i = objs.iterator(); i.hasNext();) {
			item = (LayoutItem)i.next();
			// A non-positive running value counts as unset and is replaced by the next item's
			// offset. An empty list, or a negative result, yields 0.
			if (off <= 0) {
				off = item.getStartOffset(doc);
			} else {
				off = Math.min(off, item.getStartOffset(doc));
			}
		}
		if (off < 0) {
			off = 0L;
		}
		return off;
	}
	
	public static com.android.a.a.d.a getLayoutOffset(LayoutView output, LayoutView level, boolean absolutely) {
		return computeLayoutOffset(output, level, absolutely, -1);
	}
	
	private static com.android.a.a.d.a computeLayoutOffset(LayoutView output, LayoutView level, boolean absolutely, long offset) {
		com.android.a.a.d.a aft = new com.android.a.a.d.a();
		
		// A null view, or a view that is itself the level, has a zero offset.
		if (output == null || output == level) {
			return aft;
		}
		
		LayoutView parent = output.getParent();		
		short dir = 0;
		if (parent != null) {
			dir = parent.getDirection();
		} else {
			dir = 2;
		}
		
		int type = output.getType();
		// In absolute mode, views of type 3 and 1 also add the gap between their layout location
		// and their position along the parent's direction.
		if (absolutely && (type == 3 || type == 1)) {
			if (dir == 2) {
				aft.g(0, output.getLayoutLocation((byte) 1) - output.getY());
			} else {
				aft.g(output.getLayoutLocation((byte) 0) - output.getX(), 0);
			}
		}
		
		LayoutView pre = output;
		while (pre != null && !pre.isInline()) {
			pre = pre.getPreView();
		}
		
		// A non-inline view has no position of its own. Its coordinates are replaced by the end of
		// the nearest preceding inline sibling, chosen according to the parent's direction.
		if (pre != output) {
			aft.g(-output.getX(), -output.getY());
			if (pre != null) {
				if (dir == 0) {
					aft.g(pre.getLayoutLocation((byte) 0) + pre.getLayoutSpan((byte) 0), parent != null ? parent.getY() : pre.getLayoutLocation((byte) 1));
				} else if (dir == 1) {
					aft.g(pre.getLayoutLocation((byte) 0), pre.getLayoutLocation((byte) 1));
				} else {
					aft.g(parent != null ? parent.getX() : pre.getLayoutLocation((byte) 1), pre.getLayoutLocation((byte) 1) + pre.getLayoutSpan((byte) 1));
				}
			}
		}
		
		// This step runs only when a document offset is given. getLayoutOffset passes -1, so it
		// never runs there.
		if (output.getType() == 5 && offset >= 0) {
			LayoutView child = output.getChildView(offset);
			if (child == null && WpTextUtils.getPositionFlag(offset) == 0) {
				LayoutView p = output.getChildView();
				Document2 doc = output.getDocument();
				
				while (p != null) {
					if (p.getStartOffset(doc) <= offset && p.getEndOffset(doc) > offset) {
						child = p;
						break;
					}
					p = p.getNextView();
				}
			}
			
			while (child != null && child.getType() != 2) {
				child = child.getChildView();
			}
			
			if (child != null && child.getDirection() == 0) {
				ContainerView cv = (ContainerView)child;
				aft.g((cv.getStartX() != 0 ? cv.getStartX() : child.getX()) - cv.getShiftX(), child.getY());
				
				output = child.getParent();
			}
		}
		
		boolean isRst = false;
		// Positions are summed up the parent chain until the level, or a view of the level's type,
		// is reached. A non-null output therefore needs a non-null level.
		while (output != null && output != level && output.getType() != level.getType()) {
			if (output.getType() == 8) {
				isRst = false;
			}
			if (!isRst) {
				aft.g(output.getX(), output.getY());
				// After a type 54 view, ancestors add nothing until a type 8 view resumes
				// accumulation.
				if (output.getType() == 54) {
					isRst = true;
				}
			}
			
			output = output.getParent();
		}
		
		return aft;
		
	}
	
	/**
	 * Bit 4 marks a container laid out along direction 0 or 1 (for type 8, along direction 2 or
	 * 3). Bit 2 marks reversed measurement. A non-type-8 view with a direction outside 0 to 3
	 * returns that direction unchanged.
	 */
	public static int getAlignFlags(LayoutView output) {
		int flag;
		
		int dir = output.getDirection();
		int type = output.getType();
		if (type == 8) {
			if (dir == 2 || dir == 3) {
				flag = 4;
			} else {
				flag = 0;
			}
			
			if ((flag & 4) != 0) {
				LayoutView cv = output.getChildView();
				if (cv != null) {
					flag |= (cv.getDirection() == 0) ? 0x0 : 2;
				}
			}
		} else {
			if (dir == 2 || dir == 3) {
				flag = 0x0;
			} else if (dir == 0 || dir == 1) {
				flag = (dir == 0 ? 0x0 : 2) | 4;
			} else {
				flag = dir;
			}
		}
		
		return flag;
	}
	
	private static int resolveAlignType(int flag, int dir, boolean posi, int horTo, int depth, long offset, LayoutView container, LayoutView output) {
		int ret = 0;
		if (dir == 0) {
			// References 0 and 1 always resolve to type 8, and reference 3 resolves to 0.
			if (horTo == 0 || horTo == 1) {
				return 8;
			}
			if (horTo == 3) {
				return ret;
			}
			ret = WpTextUtils.getPositionFlag(offset) != 0 ? 8 : -1;
			if (container == null && output != null) {
				container = findLayoutParent(output, false);
			}
			if (container == null) {
				ret = 8;
			}
			if (ret >= 0) {
				return ret;
			}
			if ((flag & 4) == 0 || (flag & 2) == 0 && posi && (output == null || output.isInline())) {
				if (container.getType() == 8) {
					return 5;
				}
				return 8;
			}
			if (output == null || output.isInline()) {
				return 0x3;
			}
		} else {
			if (horTo == 0 || horTo == 1) {
				return 8;
			}
			if (horTo == 3) {
				if ((flag & 4) == 0) {
					ret = 1;
				}
				return ret;
			}
			if (output == null || depth > 0x3) {
				return 0x3;
			}
		}
		// This is reached only with a non-null, non-inline output, so the output's own type is the
		// reference.
		return output.getType();
	}
	
}
