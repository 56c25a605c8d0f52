/*
 * Computes where floating objects sit relative to the views they align to, and which parts of a
 * text line stay free around them. Placement methods such as layoutObjectsWithOverlap, layoutShape
 * and layoutItem follow the same steps. They resolve a view type with resolveAlignType, pick
 * reference views per axis with findAlignTarget and findViewOfType, and sum parent positions with
 * getLayoutOffset. They then write a transform and set the coordinate state to 2. Wrapping goes
 * through computeWrapSegments, which intersects each float with the line, cuts the free segment
 * list with carveSegments or clipSegments, and lets pruneSegments drop thin pieces. Shared static
 * state is the offset range kept by recordOffsetRange and cleared by resetOffsetRange, plus two
 * scratch lists used only inside the synchronized computeWrapSegments.
 */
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
import com.android.a.a.d.a;
import com.android.a.a.d.n;
import com.android.a.a.d.p;
import emo.i.i.layout.RootView;
import emo.simpletext.control.STWord;
import emo.table.view.FTView;
import emo.table.view.TableCellView2;
import emo.wp.model.AttributeStyleManager;
import emo.doc.model.Paragraph;
import app.shape.edit.LayoutHelper;
import emo.simpletext.layout.CharAttributes;
import emo.wp.funcs.textFrame.TextFrameUtil;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Map;
import emo.commonkit.border.ManagedBorderBox;
import emo.commonkit.border.Recyclable;
import java.util.ArrayList;
import emo.editor.control.SolidObjectEditor;
import emo.editor.control.ViewController;
import emo.fc.convert.Bounds;
import emo.simpletext.layout.ContainerView;
import emo.i.i.layout.LayoutItem;
import emo.drawing.shape.ObjectContainer;
import app.wp.control.TextObject;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.funcs.wpshape.WPShapeUtil;
import java.util.Comparator;

public class FloatLayout {
	
	/**
	 * Smallest offset passed to recordOffsetRange since the last resetOffsetRange. Long.MAX_VALUE
	 * means nothing has been recorded, and getMinOffset returns it unchanged.
	 */
	private static volatile long minOffset = Long.MAX_VALUE;
	/**
	 * Upper end of the recorded range, raised by recordOffsetRange with Math.max and set back to 0
	 * by resetOffsetRange.
	 */
	private static volatile long cachedOffset = 0L;
	
	/**
	 * Scratch lists that computeWrapSegments fills on entry and clears before returning. They are
	 * static and shared by all callers, so that method is synchronized; no other method reads or
	 * writes them.
	 */
	private static volatile List normalFloats = new Vector();
	private static volatile List spanningFloats = new Vector();
	
	/**
	 * Converts the object's position from its current alignment reference
	 * to the reference given by {@code to}.
	 */
	public static float alignOffset(Document2 doc, LayoutView panel, int dir, int to, long offset, LayoutInfo info, EditableObject eo) {
		// The result is either the object's own position (when no conversion is needed),
		// Float.MIN_VALUE when the item cannot be found, or the position moved from the old
		// reference view to the new one on the axis chosen by dir (0 horizontal, 1 vertical).
		float ret = 0;
		// The ternary applies only to the combined null and dir test. When doc and info are
		// present and dir is not 0, the vertical align type and reference are checked; otherwise
		// the horizontal ones. A negative align type with the same reference as to means the
		// stored left or top already answers the question.
		if (doc != null && info != null && dir != 0
				? info.getVerAlignType() < 0 && to == info.getVerAlignTo()
				: info.getHorAlignType() < 0 && to == info.getHorAlignTo()) {
			return dir == 0 ? eo.getLeft(true) : eo.getTop(true);
		}
		
		// The item is looked up only in an InsetLayoutNode panel. Without it there is no parent to
		// measure from, so Float.MIN_VALUE is returned as a not-found marker that callers must
		// test for.
		LayoutItem item = null;
		if (panel instanceof InsetLayoutNode) {
			item = ((InsetLayoutNode)panel).findItem(eo);
		} 
		if (item == null) {
			return Float.MIN_VALUE;
		}
		
		LayoutView parent = item.getParent();
		if (dir == 0) {
			float d1 = 0f;
			// An object with an align type of 0 or more is treated as measured from reference 2
			// with position 0; a free object (type below 0) keeps its own reference and current
			// left.
			int type = info.getHorAlignType() < 0 ? info.getHorAlignTo() : 2;
			float x = info.getHorAlignType() < 0 ? eo.getLeft(true) : 0;
			if (type == to) {
				ret = x;
			} else {
				int flag = getAlignFlags(parent);
				
				// Both references are resolved to views under the item's parent. The result is x
				// plus the getLayoutOffset value of the old reference view minus that of the new
				// one. For example, x 10, old view at 30 and new view at 50 give -10 before border
				// and width corrections.
				int type1 = resolveAlignType(flag, dir, false, type, 0, offset, item.getParent(), null);
				LayoutView v1 = findViewOfType(parent, null, 0L, 0L, type1, offset);

				int type2 = resolveAlignType(flag, dir, false, to, 0, offset, item.getParent(), null);
				LayoutView v2 = findViewOfType(parent, null, 0L, 0L, type2, offset);
				
				ret = x + (float) getLayoutOffset(v1, parent, false).f();
				
				if (parent instanceof InsetLayoutNode) {
					d1 = ((InsetLayoutNode)parent).getLeftBorder();
				}
				// Reference 0 counts the parent's left border. Adding it when converting from 0
				// and subtracting it when converting to 0 keeps the border counted once in either
				// direction.
				if (type == 0) {
					ret += d1;
				}
				
				// With flag bit 2 the origin lies at the far side of the reference, so a reference
				// view that is neither the parent's type nor type 5 contributes its width, added
				// for the old view and removed for the new one.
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
			float x = info.getVerAlignType() < 0 ? eo.getTop(true) : 0;
			if (type == to) {
				ret = x;
			} else {
				// The vertical path passes flag 0 and no container to resolveAlignType, so none of
				// the flag or area cases apply, and only the top border is corrected, mirroring
				// the horizontal left border.
				int type3 = resolveAlignType(0, dir, false, type, 0, 0L, null, null);
				LayoutView v3 = findViewOfType(parent, null, 0L, 0L, type3, offset);
				
				int type4 = resolveAlignType(0, dir, false, to, 0, 0L, null, null);
				LayoutView v4 = findViewOfType(parent, null, 0L, 0L, type4, offset);
				
				ret = x + (float) getLayoutOffset(v3, parent, false).g();
				
				if (parent instanceof InsetLayoutNode) {
					d2 = ((InsetLayoutNode)parent).getTopBorder();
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
	
	/**
	 * Turns the reference offset v2 on one axis into the offset for an item whose current position
	 * is v1, and returns the new v2. Callers pass the item's align type as depth: 0 or more means
	 * a fixed alignment, below 0 a free position. flag holds the bits from getAlignFlags.
	 */
	private static float adjustViewOffset(LayoutView parent, LayoutView child, int flag, int direction, int depth, LayoutItem item, ViewBounds vb, float v1, float v2) {
		if (direction == 0) {
			// When the horizontal reference is the non-inline item itself, the offset is rebuilt
			// from the nearest inline view before it, or from the item's parent when there is
			// none. Flag bit 2 measures from the far edge, so the span or width is added for the
			// parent case and left out for the preceding view.
			if (child == item && !child.isInline()) {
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
				
				// In far-edge layout v1 and the item's own width are taken away, so v2 points at
				// the object's start instead of its end. The ViewBounds from NodeFactory is
				// recycled right after its width is read.
				if ((flag & 2) != 0) {
					ViewBounds info = item.getViewBounds(NodeFactory.getInstance());
					v2 -= (v1 + info.getWidth());
					info.resetAndRecycle();
				}
			} else {
				// Fixed alignment: v2 becomes v2 - v1 + shift - vb.x, with the shift from
				// computeAlignShift inside vb. For example, v2 100, v1 40, shift 25 and vb.x 5
				// give 80.
				if (depth >= 0) {
					v2 -= (v1 - computeAlignShift(parent, child, flag, 0, item, item.getInfo(), vb) + vb.x);
					// Items whose row is not 49 also lose their own span when the reference is a
					// child of another type in a far-edge flow.
					if (item.getRow() != 49 && (flag & 2) != 0 && child.getType() != parent.getType()) {
						v2 -= item.getLayoutSpan((byte) 0);
					}
				} else if ((flag & 2) != 0 && child.getType() != parent.getType()) {
					v2 += child.getLayoutSpan((byte) 0);
				}
			}
			// Free positions on the horizontal axis lose margin 4. For far-edge layout not
			// measured from references 0 or 1 they gain margin 8 instead, and items whose row is
			// not 49 also lose v1.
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
			// Vertically only fixed alignment changes v2, in the same way as the horizontal case
			// but with vb.y.
			if (depth >= 0) {
				v2 -= (v1 - computeAlignShift(parent, child, flag, 1, item, item.getInfo(), vb) + vb.y);
			}
		}
		
		return v2;
	}
	
	/**
	 * Only layoutObjectsWithOverlap calls this, for state 0 objects in far-edge flows. When the
	 * horizontal reference is the non-inline item itself, the offset is replaced by the position
	 * v1 reflected about pos. Any other combination returns v2 unchanged.
	 */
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
			
			// Example: v1 40, pos 100, item width 30 and margin 8 of 5 give 80 - 100 + 30 - 5 = 5.
			v2 = v1 * 2 - pos + item.getWidth() - item.getObjViewMargin((byte) 8);
		}
		return v2;
	}
	
	/**
	 * Returns the item's position on one axis for a fixed align type as start + (end - start -
	 * size) * x, where x is 0, 0.5 or 1, or returns a special margin position directly. output is
	 * the container, parent the reference view, and vb, when non-null, the reference range from
	 * findAlignTarget.
	 */
	private static float computeAlignShift(LayoutView output, LayoutView parent, int flag, int direction, LayoutItem item, LayoutInfo info, ViewBounds vb) {
		float r;
		LayoutView final2 = output;
		
		int index = -1;
		int align;
		int horTo;
		// Only types 3 and 4 depend on the index parity. Every other type sets index to 0 so the
		// search below is skipped.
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
			// For an InsetLayoutNode container the index is the ParagraphView index of the nearest
			// page-level ancestor, or 0 when that ancestor is missing or not a ParagraphView.
			// Otherwise it is the number of views from output back through its previous siblings,
			// itself included, so a first view gives 1.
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
			// align / 2 maps types 0, 1 and 2 to fractions 0, 0.5 and 1. For type 3, x is 1 on an
			// even index and 0 on an odd one; type 4 is the reverse, because the XOR flips with
			// align != 3.
			if (align != 3 && align != 4) {
				isOffset = horTo == 0 ? output instanceof InsetLayoutNode : false;
				x = (float)align / 2;
			} else {
				x = (index % 2 != 0) ^ (align != 3) ? 0.f : 1f;
				isOffset = horTo == 0 ? output instanceof InsetLayoutNode : false;
			}
			
			// v3 is the object's bounds size less margins 4 and 8. It is the size used in the
			// final formula unless a paragraph margin case below overrides it.
			float objWidth = item.getObjBounds().c;
			float v3 = objWidth - (item.getObjViewMargin((byte) 4) + item.getObjViewMargin((byte) 8));
			
			float v1;
			float v2;
			boolean isBounds;
			// Reference 0 in an InsetLayoutNode with no vb uses the span from the container's left
			// border to the reference width less the right border, and counts margin 4.
			if (isOffset && vb == null) {
				v1 = ((InsetLayoutNode)output).getLeftBorder();
				v2 = ((InsetLayoutNode)output).getRightBorder();
				v2 = parent.getWidth() - v2;
				isBounds = true;
			} else if (horTo == 1 && output instanceof ParagraphView) {
				v2 = ((InsetLayoutNode)output).getWidth();
				
				float v4 = ((InsetLayoutNode)output).getLeftBorder();
				float v5 = ((InsetLayoutNode)output).getRightBorder();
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
			
			// With flag bit 4 and a reference whose type differs from the container's, the range
			// collapses to one end, the far end when bit 2 is set. Otherwise the ends are swapped
			// so that v2 holds the start and v1 the end for the formula.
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
			
			// Reference 3 with both flag bits 2 and 4 set ((flag >>> 1 & 3) == 3) places the
			// object by the end less its size, plus the width of the reference's parent.
			if (horTo == 3 && (flag >>> 1 & 0x3) == 3) {
				r = v2 - v3 + (parent != null && parent.getParent() != null ? parent.getParent().getWidth() : start);
			} else {
				// Example: start 0, end 200, size 50 and x 0.5 give 0 + 150 * 0.5 = 75, minus
				// margin 4 when isBounds is set.
				r = v2 + (v1 - v2 - v3) * x - (isBounds ? item.getObjViewMargin((byte) 4) : start);
			}
		} else {
			// Vertically, references other than 0 and 1 take their heights from the reference view
			// instead of the container.
			if (horTo != 1 && horTo != 0) {
				final2 = parent;
			}
			boolean isOffset = output instanceof InsetLayoutNode;
			float x;
			// Only a container that is not an InsetLayoutNode, or one that is page level, uses the
			// align type; a nested InsetLayoutNode always gets x 0.
			if (!isOffset || ((InsetLayoutNode)output).isPageLevel()) {
				// Type 3 with reference 1 on an odd index, and type 4 with reference 1 on an even
				// index, return a top position. When the start offset's area mask is one of the
				// two tested values this is a fixed quarter inch (screenDPI * 0.25); otherwise it
				// is the midpoint of the space above the paragraph's first line. The other parity
				// returns the matching bottom position.
				if (align == 3) {
					if (horTo != 1) {
						x = index % 2 != 0 ? 0f : 1f;
					} else {
						long val = WpTextUtils.getAreaMask(item.getStartOffset(output.getDocument()));
						if (index % 2 != 0) {
							if (val == 1152921504606846976L || val == 2305843009213693952L) {
								return MeasureUtil.screenDPI * 0.25f;
							}
							LayoutView pv = findLayoutParent(output, true);
							if (pv instanceof ParagraphView) {
								// Half the first line's y is the middle of the gap between the
								// paragraph top and its first line; e.g. a first line at 24 gives
								// 12.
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
								// The midpoint between the last line's bottom and the range
								// height, raised by the item height. For example, h 200 and a last
								// line ending at 160 give 180 - item height.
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
					long val = WpTextUtils.getAreaMask(item.getStartOffset(output.getDocument()));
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
			
			// Borders are honoured only for reference 0; every other reference measures from the
			// plain range.
			if (horTo != 0) {
				isOffset = false;
			}
			float objHeight = item.getObjBounds().d;
			
			float h;
			// Reference 3 uses height 0, so without vb the range end comes only from the bottom
			// border, and the object is placed by start and its own height.
			if (info.getVerAlignTo() != 3) {
				h = vb == null ? final2.getHeight() : vb.height;
			} else {
				h = 0f;
			}
			
			float v2;
			if (vb == null) {
				float bottom;
				if (isOffset) {
					start = ((InsetLayoutNode)output).getTopBorder();
					bottom = ((InsetLayoutNode)output).getBottomBorder();
				} else {
					bottom = 0f;
				}
				v2 = h - bottom;
			} else if (horTo == 1 && output.getType() == 8 && (flag & 4) != 0) {
				v2 = ((InsetLayoutNode)output).getHeight();
				float top = ((InsetLayoutNode)output).getTopBorder();
				float bottom = ((InsetLayoutNode)output).getBottomBorder();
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
			
			// Example: start 10, v2 110, object height 20 and x 1 give 10 + 80 = 90, the top of a
			// bottom-aligned object.
			r = start + (v2 - start - objHeight) * x;
		}
		return r;
	}
	
	/**
	 * Returns 1 when the object, widened by its level distances, does not fit
	 * inside the view, otherwise 0.
	 */
	private static int checkOutOfBounds(LayoutView view, long start, long end, com.android.a.a.d.a layoutOffset, long offset, LayoutItem item, LayoutInfo info, int depth) {
		// outside starts at 1 and is returned only when the containment test fails; every skipped
		// or passing case falls through to 0.
		int outside = 1;
		// The test runs for a negative offset, or an offset in [start, end) with depth at most 3.
		// Both callers pass the layout type as depth, so wrap types above 3 always give 0.
		if (offset < 0L || offset >= start && offset < end && depth <= 3) {
			com.android.a.a.d.p.b objBounds = item.getObjBounds();
			float objX = objBounds.a;
			float objY = objBounds.b;
			float objWidth = objBounds.c;
			float objHeight = objBounds.d;
			// The object rectangle is widened by the four level distances; e.g. left 10, width 50
			// and level left and right of 5 each give left 5 and width 60.
			float left = objX - info.getLevelLeft();
			float width = objWidth + (info.getLevelLeft() + info.getLevelRight());
			float top = objY - info.getLevelUp();
			float height = objHeight + (info.getLevelUp() + info.getLevelDown());
			float negTopInset = -view.getTopInset();
			float negLeftInset = -view.getLeftInset();
			float spanX = view.getLayoutSpan((byte) 0);
			float spanY = view.getLayoutSpan((byte) 1);
			// Without an offset from the caller, the view's offset within its own layout parent is
			// computed here. applyRelativeDiffs passes one it computed once for the whole list.
			if (layoutOffset == null) {
				layoutOffset = getLayoutOffset(view, findLayoutParent(view, false), false);
			}
			float viewX = negTopInset + (float) layoutOffset.f();
			float viewY = 0f;
			// The view origin is clamped at 0 on both axes before the containment test.
			if (viewX < 0f) {
				viewX = 0f;
			}
			float y = negLeftInset + (float) layoutOffset.g();
			if (!(y < 0f)) {
				viewY = y;
			}
			// Any edge of the widened object lying past the view's span range counts as outside.
			if (!(viewX <= left) || !(left + width <= viewX + spanX) || !(viewY <= top) || !(top + height <= viewY + spanY)) {
				return outside;
			}
		}
		return 0;
	}
	
	/**
	 * Returns the smallest start offset among the items. A running value of 0 or less is treated
	 * as unset, so the next item replaces it, and a negative result or an empty list gives 0.
	 * Example: offsets -1, 30, 12 give -1, then 30 (replacing -1), then 12.
	 */
	public static long minStartOffset(Document2 doc, List objs) {
		long off = 0L;
		LayoutItem item = null;
		for (Iterator i = objs.iterator(); i.hasNext();) {
			item = (LayoutItem)i.next();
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
	
	/**
	 * Offset of output relative to the ancestor level, without the per-position line lookup
	 * (offset -1) that computeLayoutOffset performs for type 5 views.
	 */
	public static com.android.a.a.d.a getLayoutOffset(LayoutView output, LayoutView level, boolean absolutely) {
		return computeLayoutOffset(output, level, absolutely, -1);
	}
	
	/**
	 * Sums the positions of output and its ancestors up to level, or up to the first ancestor with
	 * level's type, into a new transform. A null output, or output equal to level, gives the empty
	 * transform. A non-negative offset lets a type 5 view start from the line that holds that
	 * offset.
	 */
	private static com.android.a.a.d.a computeLayoutOffset(LayoutView output, LayoutView level, boolean absolutely, long offset) {
		com.android.a.a.d.a aft = new com.android.a.a.d.a();
		
		if (output == null || output == level) {
			return aft;
		}
		
		LayoutView parent = output.getParent();		
		// A view without a parent is treated as direction 2.
		short dir = 0;
		if (parent != null) {
			dir = parent.getDirection();
		} else {
			dir = 2;
		}
		
		int type = output.getType();
		// With absolutely set, views of types 1 and 3 add the difference between their layout
		// location and their position, on axis 1 for a direction 2 parent and on axis 0 otherwise.
		if (absolutely && (type == 3 || type == 1)) {
			if (dir == 2) {
				aft.g(0, output.getLayoutLocation((byte) 1) - output.getY());
			} else {
				aft.g(output.getLayoutLocation((byte) 0) - output.getX(), 0);
			}
		}
		
		// A non-inline view has no place in the flow. Its own position is cancelled and it is
		// placed after the nearest inline view before it: past that view's span for direction 0,
		// at its location for direction 1, and below it for other directions. adjustForInline
		// applies the same rule.
		LayoutView pre = output;
		while (pre != null && !pre.isInline()) {
			pre = pre.getPreView();
		}
		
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
		
		// For a type 5 view with a real offset, the origin moves to the type 2 view holding that
		// offset when its direction is 0, using startX when nonzero, less shiftX, and the sum
		// continues from that view's parent. The linear child scan runs only when
		// getChildView(offset) finds nothing and the offset's area mask is 0.
		if (output.getType() == 5 && offset >= 0) {
			LayoutView child = output.getChildView(offset);
			if (child == null && WpTextUtils.getAreaMask(offset) == 0) {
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
		
		// After a type 54 view is added, further ancestors are skipped until a type 8 ancestor
		// resets isRst; that ancestor is counted again.
		boolean isRst = false;
		while (output != null && output != level && output.getType() != level.getType()) {
			if (output.getType() == 8) {
				isRst = false;
			}
			if (!isRst) {
				aft.g(output.getX(), output.getY());
				if (output.getType() == 54) {
					isRst = true;
				}
			}
			
			output = output.getParent();
		}
		
		return aft;
		
	}
	
	/**
	 * Encodes how a view flows as bits. A type 8 view with direction 2 or 3 gives 4, plus 2 when
	 * its first child's direction is not 0. Other views give 0 for directions 2 and 3, 4 for
	 * direction 0, 6 for direction 1, and the raw direction otherwise. computeWrapSegments uses
	 * bit 4 to choose clipSegments, and several methods read bit 2 as measuring from the far edge.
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
	
	/**
	 * Maps an axis, its reference (horTo) and the flow flags to the view type an object aligns to;
	 * findViewOfType then searches for that type. References 0 and 1 always give 8. Reference 3
	 * gives 0 horizontally, and vertically 1 without flag bit 4 or 0 with it. callers pass the
	 * layout type as depth.
	 */
	private static int resolveAlignType(int flag, int dir, boolean posi, int horTo, int depth, long offset, LayoutView container, LayoutView output) {
		int ret = 0;
		if (dir == 0) {
			if (horTo == 0 || horTo == 1) {
				return 8;
			}
			if (horTo == 3) {
				return ret;
			}
			// Horizontally, a nonzero area mask at offset, or no container even after looking one
			// up from output, gives 8. Otherwise the flags decide what is returned.
			ret = WpTextUtils.getAreaMask(offset) != 0 ? 8 : -1;
			if (container == null && output != null) {
				container = findLayoutParent(output, false);
			}
			if (container == null) {
				ret = 8;
			}
			if (ret >= 0) {
				return ret;
			}
			// Without flag bit 4, or with posi set in a flow without bit 2 and no non-inline
			// output, a type 8 container gives 5 and any other gives 8. Otherwise a missing or
			// inline output gives 3, and a non-inline output falls through to its own type.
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
			// Vertically, a missing output or a depth above 3 gives 3; otherwise the output's own
			// type is returned.
			if (output == null || depth > 0x3) {
				return 0x3;
			}
		}
		return output.getType();
	}

    private static volatile long cachedPosition = Long.MAX_VALUE;

    /**
     * Finds the origin for an object anchored at pos. It descends from view to the deepest view
     * holding pos, picks the reference views for each axis, and sums their locations up through
     * the ancestors into a new point relative to view. The point is returned as created when no
     * view holds pos.
     */
    public static final com.android.a.a.d.n computeObjectOrigin(STWord word, LayoutView view, LayoutInfo layoutInfo, long pos)
    {
        LayoutView  leafView;
        float  x, y;
        com.android.a.a.d.n   result;
        result = new com.android.a.a.d.n.b();
        LayoutView  rootChild = word.getUI().getLayout().getChildView();
        // When view is a direct child of the layout's RootView child, that root looks up pos.
        // RootView and InsetLayoutNode views look up their own child, and any other view gives no
        // leaf.
        if (view != null && rootChild == view.getParent() && (rootChild instanceof RootView)) {
            leafView = ((RootView)rootChild).getViewByPosition(pos, false);
        }
        else if (view instanceof RootView || view instanceof InsetLayoutNode) {
            leafView = view.getChildView(pos);
        }
        else {
            leafView = null;
        }
        // descend to the deepest view holding the position, remembering its parent
        LayoutView  container = view;
        // The descent stops at a type 3 view or a view without children; container ends as the
        // parent of the last view descended into.
        while (leafView != null && leafView.getType() != 3 && leafView.getChildView() != null) {
            container = leafView;
            if (leafView instanceof RootView && (!(leafView instanceof InsetLayoutNode) || ((InsetLayoutNode)leafView).isFixed())) { // choice: isFixed is the one boolean query of InsetLayoutNode (first commit; ViewUtil uses it in the same RootView test)
                leafView = ((RootView)leafView).getViewByPosition(pos, false); continue; // choice: the root's child lookup at pos is RootView.getViewByPosition
            }
            leafView = leafView.getChildView(pos, false);
        }
        if (leafView == null) {
            return result;
        }
        // Without flag bit 4 the horizontal axis is tried first. Type 0 aligns to a target whose
        // location is summed with its ancestors; any other type tries the vertical axis for y and
        // puts x a quarter inch (screenDpi * 0.25) before the leaf. With bit 4 the axes swap
        // roles.
        int alignFlags = getAlignFlags(container);
        if ((alignFlags & 4) == 0) {
            LayoutView  target;
            int horAlignType = layoutInfo.getHorAlignType();
            byte alignTo = layoutInfo.getHorAlignTo();
            byte layoutType = layoutInfo.getLayoutType();
            int alignType = resolveAlignType(alignFlags, 0, horAlignType >= 0, alignTo, layoutType, pos, container, null);
            if (alignType == 0) {
                target = findAlignTarget(container, leafView, 0L, 0L, alignFlags, 0, pos, null, layoutInfo, null);
                y = target.getLayoutLocation((byte) 1);
                x = target.getLayoutLocation((byte) 0);
                // The ancestor sum stops after adding the leaf's own position, or runs to the top
                // when the target is not under the leaf.
                for (LayoutView parent = target.getParent(); parent != null; parent = parent.getParent()) {
                    x += parent.getX();
                    y += parent.getY();
                    if (parent == leafView) break;
                }
            } else {
                int verAlignType = layoutInfo.getVerAlignType();
                alignTo = layoutInfo.getVerAlignTo();
                layoutType = layoutInfo.getLayoutType();
                alignType = resolveAlignType(alignFlags, 1, verAlignType >= 0, alignTo, layoutType, pos, container, null);
                if (alignType == 1 || alignType == 0) {
                    target = findAlignTarget(container, null, 0L, 0L, alignFlags, 1, pos, null, layoutInfo, null);
                    float y2 = target.getLayoutLocation((byte) 1);
                    for (LayoutView parent = target.getParent(); parent != null; parent = parent.getParent()) {
                        y2 += parent.getY();
                        if (parent == leafView) break;
                    }
                    y = y2;
                } else {
                    y = leafView.getLayoutLocation((byte)1);
                }
                x = leafView.getLayoutLocation((byte)0) - MeasureUtil.screenDpi * 0.25f;
            }
        } else {
            byte verAlignType = layoutInfo.getVerAlignType();
            int alignTo = layoutInfo.getVerAlignTo();
            byte layoutType = layoutInfo.getLayoutType();
            int alignType = resolveAlignType(alignFlags, 1, verAlignType >= 0, alignTo, layoutType, 0L, null, null);
            LayoutView  target;
            if (alignType == 0) {
                target = findAlignTarget(container, leafView, 0L, 0L, alignFlags, 1, pos, null, layoutInfo, null);
                x = target.getLayoutLocation((byte)0);
                y = target.getLayoutLocation((byte)1);
                for (LayoutView parent = target.getParent(); parent != null; parent = parent.getParent()) {
                    y += parent.getY();
                    x += parent.getX();
                    if (parent == leafView) break;
                }
            } else {
                verAlignType = layoutInfo.getHorAlignType();
                alignTo = layoutInfo.getHorAlignTo();
                layoutType = layoutInfo.getLayoutType();
                alignType = resolveAlignType(alignFlags, 0, verAlignType >= 0, alignTo, layoutType, 0L, null, null);
                if (alignType == 1 || alignType == 0) {
                    target = findAlignTarget(container, leafView, 0L, 0L, alignFlags, 0, pos, null, layoutInfo, null);
                    x = target.getLayoutLocation((byte)0);
                    LayoutView  parent = target;
                    while ((parent = parent.getParent()) != null) {
                        x += parent.getX();
                        if (parent == leafView) break;
                    }
                } else {
                    x = leafView.getLayoutLocation((byte) 0);
                    if (leafView.getDirection() == 1) {
                        x += leafView.getLayoutSpan((byte) 0);
                    }
                }
                y = leafView.getLayoutLocation((byte)1) - MeasureUtil.screenDpi * 0.25f;
            }
        }
        // The final sum starts at the leaf's parent and stops at view or at the first ancestor
        // with view's type, so the point is relative to view rather than to the inner container.
        if (container != view) {
            container = view;
        }
        if (leafView != null) {
            for (LayoutView parent = leafView.getParent(); parent != null && !((parent == container) | (parent.getType() == container.getType())); parent = parent.getParent()) {
                x += parent.getX();
                y += parent.getY();
            }
            result.setLocation(x, y);
        }
        return result;
    }

    /**
     * Returns the rectangle an object occupies, starting from the given x, y, width and height;
     * boostMode returns them unchanged. Otherwise they are corrected from the object's LayoutInfo,
     * by its stored page position in coordinate state 0 or by re-running the alignment in any
     * other state.
     */
    public static com.android.a.a.d.p.b computeObjectBounds(LayoutItem item, long startPos, long offset,
                                                         float x, float y, float width, float height,
                                                         boolean fullOffsetFlag, boolean boostMode)
    {
        com.android.a.a.d.p.b r = new com.android.a.a.d.p.b();
        r.a = x;
        r.b = y;
        r.c = width;
        r.d = height;
        if (boostMode) return r;

        LayoutInfo  info = item.getInfo();
        int state = info.getCoordinateState();
        // State 0: the stored page position is made relative to the nearest fixed layout root by
        // subtracting each parent position in between. For references other than 0 and 1 the
        // height grows by the gap between the given y and that page y. This is skipped when the
        // object lies below it and its height passes compareLength code 2 against 25 points,
        // unless fullOffsetFlag forces it.
        if (state == 0) {
            float pageX = info.getPageX();
            float pageY = info.getPageY();
            LayoutView  layoutParent = item.getParent();
            LayoutView  layoutRoot = findLayoutParent(layoutParent, true);
            while (layoutParent != null && layoutParent != layoutRoot) {
                pageX -= layoutParent.getX();
                pageY -= layoutParent.getY();
                layoutParent = layoutParent.getParent();
            }
            byte verAlignTo = info.getVerAlignTo();
            if (verAlignTo != 0 && verAlignTo != 1) {
                if (!((r.b > pageY) && ViewUtil.compareLength(height, 25f * MeasureUtil.pixelsPerPoint, 2)) || fullOffsetFlag) {
                    r.d += r.b - pageY;
                }
            }
        } else {
            // Other states rebuild the aligned position as layoutObjectsWithOverlap does. The two
            // tested area masks get align flags 0, reference views are found per axis with their
            // ranges in viewBounds, and adjustViewOffset turns the reference offsets into
            // positions.
            long pos = startPos < 0L ? 0L : startPos;
            long area = WpTextUtils.getAreaMask(pos);
            LayoutView  layoutParent = findLayoutParent(item, false);
            int alignFlags;
            if ((area != 2305843009213693952L) && (area != 1152921504606846976L)) {
                alignFlags = getAlignFlags(layoutParent);
            } else {
                alignFlags = 0;
            }

            ViewBounds viewBounds = new ViewBounds();
            LayoutView  horTarget = findAlignTarget(layoutParent, item, startPos, offset, alignFlags, 0, pos, item, info, viewBounds);
            LayoutView  verTarget = findAlignTarget(layoutParent, item, startPos, offset, alignFlags, 1, pos, item, info, viewBounds);
            com.android.a.a.d.n.a xy = new com.android.a.a.d.n.a();
            com.android.a.a.d.a offset2 = getLayoutOffset(horTarget, layoutParent, false);
            offset2.translate(viewBounds.x, 0.0);
            xy.a = offset2.getTranslateX();
            offset2 = getLayoutOffset(verTarget, layoutParent, false);
            offset2.translate(0.0, viewBounds.y);
            xy.b = offset2.getTranslateY();
            com.android.a.a.d.p.b objBounds = item.getObjBounds();
            float itemX = item.getX(true);
            float itemY = item.getY(true);
            r.a = itemX;
            r.b = itemY;
            byte horAlignType = info.getHorAlignType();
            byte verAlignType = info.getVerAlignType();
            xy.a = adjustViewOffset(layoutParent, horTarget, alignFlags, 0, horAlignType, item, viewBounds, itemX, (float) xy.a);
            xy.b = adjustViewOffset(layoutParent, verTarget, alignFlags, 1, verAlignType, item, viewBounds, itemY, (float) xy.b);
            com.android.a.a.d.n loc = item.getTransform();
            if (loc != null) {
                r.a = (float) (r.a + loc.getX());
                r.b = (float) (r.b + loc.getY());
            }

            // A fixed align type adds the aligned position moved by the item's distance from its
            // bounds. A free one adds the adjusted offset minus the existing transform, so the
            // transform added just above is not counted twice.
            r.a += horAlignType >= 0 ? (float) xy.getX() + itemX - objBounds.a : (float) (xy.a - (loc != null ? loc.getX() : 0.0));
            // Fragment items take their vertical position from their own layout offset instead of
            // the vertical reference.
            if (item.isFrag()) {
                com.android.a.a.d.a fragOffset = getLayoutOffset(item, layoutParent, false);
                r.b += (float) (fragOffset.getTranslateY() - (loc != null ? loc.getY() : 0.0) - itemY);
            }
            else {
                r.b += verAlignType >= 0 ? (float) xy.getY() + itemY - objBounds.b : (float) (loc != null ? (xy.b - loc.getY()) : xy.b);
            }
            byte verAlignTo = info.getVerAlignTo();
            float parentY = 0.0f;
            float parentX = 0.0f;
            // Parent positions between the item and its layout parent are summed and subtracted at
            // the end, so the rectangle is relative to the item's own parent.
            for (LayoutView parent = item.getParent(); parent != null && parent != layoutParent; parent = parent.getParent()) {
                parentY += parent.getY();
                parentX += parent.getX();
            }

            // For references other than 0 and 1 the height is stretched by the gap between the
            // given y and the computed top. When the vertical reference is a type 4 view after
            // another type 4 view that wraps, the height is instead measured from the bottom of
            // that preceding view.
            if (verAlignTo != 0 && verAlignTo != 1) {
                r.d += y - r.b + parentY;
                // 表格单元格的情况
                if (verTarget.getPreView() != null
                		&& verTarget.getType() == 4
                		&& verTarget.getPreView().getType() == 4){
                	if(((FTView)verTarget.getPreView()).isWrap()){
                		r.d = height - verTarget.getPreView().getHeight()
                				- verTarget.getPreView().getY() + r.b - parentY - itemY;
                	}
                }
            } else {
                r.d = height;
            }
            r.a -= parentX;
            r.b -= parentY;
        }
        return r;
    }

    /**
     * Fills bounds, or a new ViewBounds when null, with the range on one axis that an object
     * aligned to target may use inside container; the range starts at target's offset in
     * container. Layout types up to 3 extend to container's far edge, or use target's size when
     * that is not positive; e.g. container width 600 with target at 450 gives width 150. Other
     * types use target's size, less insets when target is the container and the reference is 0.
     * Vertically those types get one inch (screenDpi) unless target is the container.
     */
    private static ViewBounds computeAlignRange(LayoutView container, LayoutView target, int direction, LayoutInfo info, ViewBounds bounds)
    {
        ViewBounds  conBounds = bounds;
        if (conBounds == null) {
            conBounds = new ViewBounds();
        }

        com.android.a.a.d.a mtrx = getLayoutOffset(target, container, false);

        if (direction == 0) {
            conBounds.x = (float) mtrx.getTranslateX();
            if (info.getLayoutType() <= 3) {
                conBounds.width = container.getWidth() - conBounds.x;
                if (conBounds.width <= 0.0f) {
                    conBounds.width = target.getWidth();
                }
            }
            else {
                conBounds.width = target.getWidth();

                if (target == container) {
                    int alignTo = info.getHorAlignTo();
                    if (alignTo == 0) {
                        if (container instanceof InsetLayoutNode) {
                            InsetLayoutNode  inset = (InsetLayoutNode) container;
                            conBounds.x += inset.getLeftInset();
                            conBounds.width -= inset.getLeftInset() + inset.getRightInset();
                        }
                    }
                }
            }
        }
        else {
            conBounds.y = (float) mtrx.getTranslateY();
            if (info.getLayoutType() <= 3) {
                conBounds.height = container.getHeight() - conBounds.y;
                if (conBounds.height <= 0.0f) {
                    conBounds.height = target.getHeight();
                }
            }
            else {
                conBounds.height = 1f * MeasureUtil.screenDpi;
                if (target == container) {
                    conBounds.height = target.getHeight();
                    if (info.getVerAlignTo() == 0) {
                        if (container instanceof InsetLayoutNode) {
                            InsetLayoutNode inset = (InsetLayoutNode) container;
                            conBounds.y += inset.getTopInset();
                            conBounds.height -= inset.getTopInset() + inset.getBottomInset();
                        }
                    }
                }
            }
        }
        return conBounds;
    }

    /**
     * Walks leaf views backwards from startPos and returns the first whose paragraph has autoshape
     * value shapeType. The walk ends at the root's start or when no previous view exists. When it
     * ends with no view, the first leaf visited is returned, or, if none was visited, the deepest
     * child of textObj at startPos.
     */
    protected static LayoutView findAutoshapeView(Document2 doc,
                                                  LayoutView textObj,
                                                  LayoutView rootView,
                                                  long startPos,
                                                  int shapeType)
    {
        long startOffset = rootView.getStartOffset(doc);
        long endOffset = rootView.getEndOffset(doc);
        LayoutView result = null;
        LayoutView firstLeaf = null;
        // walk backwards over the leaf views until one carries the wanted autoshape
        while (startPos < endOffset) {
            if (result == null) {
                // The descent from rootView to the leaf at startPos runs only on the first pass;
                // later passes already hold a previous view from getPreView.
                for (result = rootView; result != null && result.getChildView() != null; result = result.getChildView(startPos)) {}
            }
            if (result == null) {
                break;
            }
            if (firstLeaf == null) {
                firstLeaf = result;
            }
            AttributeStyleManager attributeStyleManager = (AttributeStyleManager) doc.getAttributeStyleManager();
            Paragraph element = result.getElement();
            if (attributeStyleManager != null && element != null
                    && attributeStyleManager.getAutoshape(element.getAttributes()) == shapeType) {
                break;
            }
            // startPos moves just before the current leaf, e.g. a leaf starting at 120 gives 119,
            // so the loop condition keeps holding while the walk goes back.
            startPos = result.getStartOffset(doc) - 1L;
            result = result.getPreView();
            if (result == null || startPos < startOffset) {
                break;
            }
        }
        if (result == null) {
            if (firstLeaf != null) {
                result = firstLeaf;
            } else {
                for (; textObj != null && textObj.getChildView() != null; textObj = textObj.getChildView(startPos)) {}
                result = textObj;
            }
        }
        return result;
    }

    /**
     * Chooses the view an object aligns to on one axis (direct 0 horizontal, 1 vertical) and
     * writes the usable range along that axis into returnBounds, as x and width or y and height
     * starting at 0 and narrowed by insets. A null returnBounds gets a local object, so the caller
     * sees only the returned view.
     */
    private static LayoutView findAlignTarget(LayoutView thisObject,
                                              LayoutView endObject,
                                              long startPos, long endPos,
                                              int extFlags, int direct, long offset,
                                              LayoutItem lItem, LayoutInfo lInfo,
                                              ViewBounds returnBounds)
    {
        if (returnBounds == null) {
            returnBounds = new ViewBounds();
        }
        int horAlignType;
        int horizontalAlignTo;
        int horizontalType = direct;
        if (horizontalType == 0) {
            horAlignType = lInfo.getHorAlignType();
            horizontalAlignTo = lInfo.getHorAlignTo();
        }
        else {
            horAlignType = lInfo.getVerAlignType();
            horizontalAlignTo = lInfo.getVerAlignTo();
        }

        horAlignType = resolveAlignType(extFlags, horizontalType, horAlignType >= 0, horizontalAlignTo, lInfo.getLayoutType(), offset, thisObject, endObject);

        LayoutView  findObjectView = null;
        // The item itself is the target unless its row is 49 or the resolved type is 8 or 5;
        // otherwise findViewOfType searches from thisObject.
        if ((lItem != null) && (lItem.getRow() != 49)) {
            findObjectView = lItem;
        }

        if ((horAlignType == 8) || (horAlignType == 5)) {
            findObjectView = null;
        }
        if (findObjectView == null) {
            findObjectView = findViewOfType(thisObject, endObject, startPos, endPos, horAlignType, offset);
        }

        if (direct == 0) {
            returnBounds.x = 0.0f;
            // Outside table layout, a TableCellView2 with a cell view uses that cell view's width.
            // Otherwise a view with children, or thisObject or endObject themselves, give their
            // own width, and any other leaf gives 0.
            returnBounds.width = !lInfo.isTableLayout() && ((findObjectView instanceof TableCellView2) && ViewUtil.getCellView(findObjectView) != null)
                    ? ViewUtil.getCellView(findObjectView).getWidth()
                    : ((findObjectView.getChildView() != null) || (findObjectView == endObject) || (findObjectView == thisObject))
                            ? findObjectView.getWidth()
                            : 0.0f;

            // Reference 0, or 2 on a view that is not type 5, removes the left and right insets of
            // an InsetLayoutNode target. For example, width 500 with insets 20 and 30 gives x 20
            // and width 450.
            if ((horizontalAlignTo == 0 || (horizontalAlignTo == 2 && findObjectView.getType() != 5))
                    && (findObjectView instanceof InsetLayoutNode)) {
                InsetLayoutNode vInsetLayout = (InsetLayoutNode) findObjectView;
                float leftInset = vInsetLayout.getLeftInset();
                float rightInset = vInsetLayout.getRightInset();
                returnBounds.x += leftInset;
                returnBounds.width -= (leftInset + rightInset);
            }
        }
        else {
            returnBounds.y = 0.0f;
            returnBounds.height = !lInfo.isTableLayout() && ((findObjectView instanceof TableCellView2) && ViewUtil.getCellView(findObjectView) != null)
                    ? ViewUtil.getCellView(findObjectView).getHeight()
                    : ((findObjectView.getChildView() != null) || (findObjectView == endObject) || (findObjectView == thisObject))
                            ? findObjectView.getHeight()
                            : 0.0f;

            // Vertically, reference 2 removes the top and bottom insets only with flag bit 4.
            if ((horizontalAlignTo == 0 || ((extFlags & 4) != 0 && horizontalAlignTo == 2 && findObjectView.getType() != 5))
                    && (findObjectView instanceof InsetLayoutNode)) {
                InsetLayoutNode fInsetLayout = (InsetLayoutNode) findObjectView;
                float topInset = fInsetLayout.getTopInset();
                float bottomInset = fInsetLayout.getBottomInset();
                returnBounds.y += topInset;
                returnBounds.height -= topInset + bottomInset;
            }
        }

        return findObjectView;
    }

    /**
     * Finds the view of viewType that an object should align to. Type 8 returns the container, or
     * target's layout parent when there is no container. Otherwise the search tries target and its
     * ancestors up to container, then a descent from that point along startPos, then a descent
     * along first children. The fallback is target, or container when there is no target.
     */
    private static LayoutView findViewOfType(LayoutView container, LayoutView target, long startPos, long endPos, int viewType, long offset)
    {
        if ((viewType == 8) && (((target == null) || (container != target)))) {
            if (container != null) {
                return container;
            }

            return findLayoutParent(target, false);
        }

        // The search position stays startPos only when target is an inline view of viewType whose
        // range [startPos, endPos) holds offset; in every other case offset is used. A non-inline
        // target of viewType is returned directly.
        if ((target != null) && (target.getType() == viewType)) {
            if (!target.isInline()) {
                return target;
            }
            if (startPos > offset || endPos <= offset) {
                startPos = offset;
            }
        }
        else {
            startPos = offset;
        }

        LayoutView  view;
        if (target != null) {
            for (view = target; view != null && view != container; view = view.getParent()) {
                if (view.getType() == viewType) {
                    return view;
                }
            }
        }
        else {
            view = container;
        }

        // Type 0 means the first leaf reached that is not an EmbeddedView; a leaf ending at or
        // before startPos yields its next sibling when there is one.
        while (view != null) {
            if ((viewType == 0) && (view.getChildView() == null)
                    && ((view instanceof EmbeddedView) == false)) {
                if (view.getNextView() != null && container != null && view.getEndOffset(container.getDocument()) <= startPos) {
                    return view.getNextView();
                }
                return view;
            }
            else if (view.getType() == viewType) {
                return view;
            }
            view = view.getChildView(startPos);
        }

        // The second pass descends through first children only, without a position, and uses the
        // same type 0 rule.
        LayoutView  child = null;
        if (container != null)
            child = container.getChildView();

        while (child != null) {
            if ((viewType == 0) && (child.getChildView() == null)) {
                if ((child.getNextView() == null) || (container == null) || (child.getEndOffset(container.getDocument()) > startPos)) {
                    return child;
                }
                return child.getNextView();
            }
            else if (child.getType() == viewType) {
                return child;
            }
            child = child.getChildView();
        }

        LayoutView  fallback = (target != null) ? target : container;

        return fallback;
    }

    /**
     * Climbs from view to the first type 8 view, InsetLayoutNode or RootView. With
     * checkFloatContainer an InsetLayoutNode counts only when isFixed, so non-fixed nodes are
     * passed over. A type 66 start is moved to its parent first. The topmost ancestor is returned
     * when nothing matches, and null only for a null view.
     */
    public static LayoutView  findLayoutParent(LayoutView view, boolean checkFloatContainer)
    {
        if (view != null) {
            if (view.getType() == 66) {
                view = view.getParent();
            }
        }

        while (view != null) {
            if ((view.getType() == 8) || (view instanceof InsetLayoutNode) || (view instanceof RootView)) {
                if ((view instanceof InsetLayoutNode) && checkFloatContainer) {
                    if (((InsetLayoutNode)view).isFixed()) break; // choice: isFixed is the one boolean query of InsetLayoutNode (first commit; ViewUtil uses it in the same RootView test)
                }
                else break;
            }

            LayoutView  layoutView = view.getParent();
            if (layoutView == null) return view;

            view = layoutView;
        }
        return view;
    }

    /**
     * Lines laid out in the paragraph views directly under container (a layout parent from
     * findLayoutParent), hidden ones skipped, summed per paragraph as ViewUtil.getLineCount3
     * does; a null container gives 0.
     */
    public static int getLineCount(LayoutView container)
    {
        int count = 0;
        LayoutView view = container != null ? container.getChildView() : null;
        while (view != null) {
            if (view instanceof ParaView && !view.isHidden()) {
                count += ((ParaView)view).getLineCountbyHandlerFT();
            }
            view = view.getNextView();
        }
        return count;
    }

    /**
     * Intersects a rectangle with bounds and returns a new LinkedBounds for a positive-area
     * overlap, null otherwise. right and bottom act as a width and a height added to left and top.
     * Example: 0, 0, 100, 20 against x 80, width 50, y 5, height 30 gives x 80, y 5, width 20,
     * height 15.
     */
    private static LinkedBounds intersectRect(float left, float top, float right, float bottom, ViewBounds bounds)
    {
        float temp = left > bounds.x ? left : bounds.x;
        float temp2 = left + right < bounds.x + bounds.width ? left + right : bounds.x + bounds.width;
        float temp3 = top > bounds.y ? top : bounds.y;
        float temp4 = top + bottom < bounds.y + bounds.height ? top + bottom : bounds.y + bounds.height;

        temp2 -= temp;
        if (!(temp2 <= 0.0f)) {
            temp4 -= temp3;
            if (!(temp4 <= 0.0f)) {
                LinkedBounds linkedBounds = new LinkedBounds(bounds.x, bounds.y, bounds.width, bounds.height);
                linkedBounds.x = temp;
                linkedBounds.y = temp3;
                linkedBounds.width = temp2;
                linkedBounds.height = temp4;
                return linkedBounds;
            }
        }

        return null;
    }

    /**
     * Builds a linked list of the parts of the given rectangle covered by items anchored at or
     * before pos. Every item counts when pos is -1 or less or doc is null. Each item's bounds are
     * widened by its level distances before intersecting. Items of layout type above 3 or in
     * coordinate state 1 are skipped.
     */
    public static LinkedBounds findFirstFreeRect(float left, float top, float right, float bottom, List freeRects,
                                                 long pos, Document2 doc)
    {
        int count = freeRects.size();
        LinkedBounds linkedBounds = null;

        for (int i = 0; i < count; i++) {
            LayoutItem  item = (LayoutItem)freeRects.get(i);

            if (item != null) {
                LayoutInfo  info = item.getInfo();
                if (info != null) {
                    if ((pos <= -1L) || (doc == null) || (doc.getPosition(info.getPositionID()) <= pos)) {

                        LinkedBounds freeRect;
                        ViewBounds freeRectBounds;
                        byte layoutType = info.getLayoutType();

                        if (layoutType > 3 || (info.getCoordinateState() == 1)) continue;

                        freeRectBounds = new ViewBounds();
                        com.android.a.a.d.p.b objBounds = item.getObjBounds();
                        freeRectBounds.width = objBounds.c;
                        freeRectBounds.height = objBounds.d;
                        freeRectBounds.x = objBounds.a;
                        freeRectBounds.y = objBounds.b;

                        float levelLeft = info.getLevelLeft();
                        float levelRight = info.getLevelRight();

                        freeRectBounds.x -= levelLeft;
                        freeRectBounds.width += levelLeft + levelRight;

                        // Layout types 1 and 2 are widened only horizontally; other types also get
                        // the up and down level distances.
                        if ((layoutType != 1) && (layoutType != 2)) {
                            freeRectBounds.y -= info.getLevelUp();
                            freeRectBounds.height += info.getLevelUp() + info.getLevelDown();
                        }

                        freeRect = intersectRect(left, top, right, bottom, freeRectBounds);
                        if (freeRect != null) {
                            // A new overlap already contained in a listed one is dropped. One that
                            // contains a listed node is linked in at that node's place, and any
                            // other is appended at the tail.
                            if (linkedBounds != null) {
                                LinkedBounds previous = null;

                                for (LinkedBounds bounds = linkedBounds; bounds != null;) {
                                    if (!bounds.containsRect(freeRect)) {
                                        if (freeRect.containsRect(bounds)) {
                                            if (previous != null) {
                                                previous.next = freeRect;
                                            }
                                            freeRect.next = bounds.next;
                                            break;
                                        }
                                        if (bounds.next == null) {
                                            bounds.next = freeRect;
                                            break;
                                        }
                                        previous = bounds;
                                        bounds = bounds.next;
                                    } else break;
                                }
                            } else {
                                linkedBounds = freeRect;
                            }
                        }
                    }
                }
            }
        }

        return linkedBounds;
    }

    /**
     * compute the span of the specified rectangle that is covered by an irregular polygon.
     * The edges of the polygon are straight line segments.
     *
     * @param left the left x-coord of span rectangle
     * @param top the top y-coord of span rectangle
     * @param width the width of span rectangle
     * @param height the height of span rectangle
     * @param points the polygon, the first two points bound it,
     *                  the following points are its corners
     * @param spanByY true if compute segments that span by y-axis,
     *                  else by x-axis
     * @return the covered segment, or null if there is none
     * */

    private static LinkedBounds scanPolygonSpan(float left, float top, float width, float height,
                                           com.android.a.a.d.n.b[] points, boolean spanByY) {
        // Fewer than three points means there is no corner after the two bounding points, so no
        // span can exist.
        int n = points.length;

        if (n < 3) {
            return null;
        }

        // points[0] and points[1] act as the minimum and maximum corners. If the box lies wholly
        // past the band on either side, there is no span.
        if (points[0].a > left + width || points[0].b > top + height) {
            return null;
        }

        if (points[1].a < left || points[1].b < top) {
            // filter out, do not calc if the point out
            return null;
        }

        int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE,
                minY = Integer.MAX_VALUE, maxY = Integer.MIN_VALUE;
        int x0, x1, y0, y1;

        // Coordinates are truncated to int, so fractions are dropped and the interpolation below
        // uses integer division.
        int rx = (int)left;
        int ry = (int)top;
        int rXx = (int)(left + width);
        int rXy = (int)(top + height);

        if (spanByY) {
            // scan line is horizontal
            int startl = rx;
            int endl = rXx;
            int top2 = ry;
            int bottom2 = rXy;

            // Each vertex is coded 1 above the band, 2 inside and 5 below. An edge's code is twice
            // the previous code plus the current one, so every pair gives a distinct sum: 3
            // above-above, 15 below-below, 6 inside-inside, 7 above-below, 11 below-above, 4
            // above-inside, 5 inside-above, 9 inside-below, 12 below-inside.
            int lcscod0 = 0, lcscod1 = 0, cscod12;

            if ((int)points[2].b < top2) {
                lcscod0 = 1;
            } else if ((int)points[2].b > bottom2) {
                lcscod0 = 5;
            } else {
                lcscod0 = 2;
            }

            for (int i = 3; i < n; i++) {
                if ((int)points[i].b < top2) {
                    lcscod1 = 1;
                } else if ((int)points[i].b > bottom2) {
                    lcscod1 = 5;
                } else {
                    lcscod1 = 2;
                }

                cscod12 = lcscod0 + lcscod0 + lcscod1;

                if (cscod12 == 3 || cscod12 == 15) {
                    // edge lies completely above or below the band
                    lcscod0 = lcscod1;
                    continue;
                }

                if (cscod12 == 6) {
                    // edge lies inside the band
                    x0 = (int)points[i-1].a;
                    // Both ends of an inside edge extend the span directly, after ordering them.
                    x1 = (int)points[i].a;
                    if (x0 > x1) {
                        int tmp = x0;
                        x0 = x1;
                        x1 = tmp;
                    }
                    if (x0 < minX)
                        minX = x0;

                    if (x1 > maxX)
                        maxX = x1;

                } else {
                    x0 = (int)points[i-1].a;
                    y0 = (int)points[i-1].b;
                    x1 = (int)points[i].a;
                    y1 = (int)points[i].b;

                    if (cscod12 == 7 || cscod12 == 11) {
                        // edge crosses both the top and the bottom of the band
                        if (x0 == x1) {
                            // specially
                            x0 = x1 = x0;
                        } else {
                            int dx = x1 - x0;
                            int dy = y1 - y0;

                            // An edge crossing both borders is cut at both band edges. For
                            // example, (0,0) to (100,100) with band 40..60 gives 40 and 60,
                            // swapped into order when needed.
                            x1 = (top2 - y0) * dx / dy + x0;
                            x0 += dx * (bottom2 - y0) / dy;
                            if (x1 <= x0) {
                                int tmp = x0;
                                x0 = x1;
                                x1 = tmp;
                            }
                        }

                        if (x0 < minX)
                            minX = x0;

                        if (x1 > maxX)
                            maxX = x1;


                    } else {

                        // edge crosses one border of the band
                        int yBoundary = ((cscod12 == 4) || (cscod12 == 5)) ? top2 : bottom2;
                        // Codes 4 and 5 cross the top border, 9 and 12 the bottom. The crossing x
                        // is interpolated; e.g. (0,0) to (100,100) crossing top 40 gives 40.
                        if (x0 != x1) {
                            x0 = x0 + (x1 - x0) * (yBoundary - y0) / (y1 - y0);
                        }

                        if (x0 < minX) {
                            minX = x0;
                        } else if (x0 > maxX) {
                            maxX = x0;
                        }
                    }
                }

                // Scanning stops early once the span covers the whole rectangle width.
                if (minX <= startl && maxX >= endl) {
                    // done
                    break;
                }

                lcscod0 = lcscod1;
            }

            // The result spans the band's full height from the leftmost to the rightmost crossing.
            // A zero or negative width, which includes the case where no edge touched the band,
            // gives null.
            int w = maxX - minX;

            if (w > 0) {
                return new LinkedBounds(minX, top, w, height);
            }
            return null;
        }

        // scan line is vertical
        int startl = ry;
        // The vertical case repeats the same coding with x and y exchanged. The band runs from
        // left to left + width, and the result keeps left and width and spans minY to maxY.
        int endl = rXy;
        int top2 = rx;
        int bottom2 = rXx;

        int lcscod0 = 0, lcscod1 = 0, cscod12;

        if ((int)points[2].a < top2) {
            lcscod0 = 1;
        } else if ((int)points[2].a > bottom2) {
            lcscod0 = 5;
        } else {
            lcscod0 = 2;
        }

        for (int i = 3; i < n; i++) {
            if ((int)points[i].a < top2) {
                lcscod1 = 1;
            } else if ((int)points[i].a > bottom2) {
                lcscod1 = 5;
            } else {
                lcscod1 = 2;
            }

            cscod12 = lcscod0 + lcscod0 + lcscod1;
            if (cscod12 == 3 || cscod12 == 15) {
                // edge lies completely left or right of the band
                lcscod0 = lcscod1;
                continue;
            }

            if (cscod12 == 6) {
                // edge lies inside the band
                y0 = (int)points[i-1].b;
                y1 = (int)points[i].b;
                if (y0 > y1) {
                    int tmp = y0;
                    y0 = y1;
                    y1 = tmp;
                }
                if (y0 < minY)
                    minY = y0;

                if (y1 > maxY)
                    maxY = y1;

            } else {
                x0 = (int)points[i-1].a;
                y0 = (int)points[i-1].b;
                x1 = (int)points[i].a;
                y1 = (int)points[i].b;

                if (cscod12 == 7 || cscod12 == 11) {
                    // edge crosses both the left and the right of the band
                    if (y0 == y1) {
                        // specially
                        y0 = y1 = y0;
                    } else {
                        int dy = y1 - y0;
                        int dx = x1 - x0;

                        y1 = (top2 - x0) * dy / dx + y0;
                        y0 += dy * (bottom2 - x0) / dx;

                        if (y1 <= y0) {
                            int tmp = y0;
                            y0 = y1;
                            y1 = tmp;
                        }
                    }

                    if (y0 < minY)
                        minY = y0;

                    if (y1 > maxY)
                        maxY = y1;

                } else {
                    // edge crosses one border of the band
                    int yBoundary = ((cscod12 == 4) || (cscod12 == 5)) ? top2 : bottom2;

                    if (y0 != y1) {
                        y0 = y0 + (y1 - y0) * (yBoundary - x0) / (x1 - x0);
                    }

                    if (y0 < minY) {
                        minY = y0;
                    } else if (y0 > maxY) {
                        maxY = y0;
                    }
                }
            }

            if (minY <= startl && maxY >= endl) {
                // done
                break;
            }
            lcscod0 = lcscod1;
        }

        int h = maxY - minY;
        if (h > 0)
            return new LinkedBounds(left, minY, width, h);
        return null;
    }

    /**
     * Subtracts each object segment in objSegs from the free segment list freeSegs along a
     * horizontal line and returns the new list, kept in x order. A head of width 0 means the line
     * has no free space, and computeWrapSegments stops at that point. diff is the wrap spacing,
     * and y is the line's page-level top.
     */
    private static LinkedBounds carveSegments(int flags, float left, float top, float width, float height,
                                         float y, com.android.a.a.d.a offset, LayoutInfo info,
                                         boolean isPolygon, int wrapType, float diff,
                                         LinkedBounds objSegs, ViewBounds bounds, LinkedBounds freeSegs) {

        LinkedBounds iter = objSegs;
        LinkedBounds segList = freeSegs;

        nextObjSeg:
        while (iter != null) {
            float maxHeight;
            // The height of the current free head, when positive, caps the height given to each
            // object segment.
            if (segList != null && (int)segList.height > 0) {
                maxHeight = segList.height;
            } else {
                maxHeight = 0;
            }

            // Height from y down to the object's bottom, at least 1. For example, bounds 100..130
            // with y 120 give 10, and y 135 gives 1.
            float tmp2 = bounds.height + bounds.y - y;

            if ((int)tmp2 <= 0) {
                tmp2 = 1;
            }

            if (maxHeight != 0) {
                tmp2 = Math.min(maxHeight, tmp2);
            }

            // Polygon spans come from scanPolygonSpan without level distances, so they are widened
            // here; rectangle spans were widened before the intersection.
            if (isPolygon) {
                iter.x -= info.getLevelLeft();
                iter.width += info.getLevelLeft() + info.getLevelRight();
            }

            // Removing the accumulated offset from computeWrapSegments puts the segment in the
            // same coordinates as left and top.
            iter.x -= (float)offset.f();
            iter.y -= (float)offset.g();
            iter.height = tmp2;	// h

            if (iter.x == left && iter.width >= width) {
                // the object covers the whole line
                if (segList == null) {
                    segList = new LinkedBounds();
                }
                segList.x = left;
                segList.y = top;
                segList.width = 0;
                segList.height = tmp2;
                segList.next = null;
                break;
            }

            // segment for this LinkedBounds
            LinkedBounds iterMapItem2 = new LinkedBounds();

            iterMapItem2.x = iter.x;
            iterMapItem2.y = iter.y;
            iterMapItem2.width = iter.width;
            iterMapItem2.height = iter.height;

            byte wrapTextType = info.getWrapTextType();

            if (wrapTextType == 3) {
                // stretch the object to the nearer edge of the line
                float offsetMinus = iterMapItem2.x - left;
                float lineRight = left + width;
                if (offsetMinus >= lineRight - (iterMapItem2.x + iterMapItem2.width)) {
                    iterMapItem2.width = lineRight - iterMapItem2.x;
                } else {
                    iterMapItem2.width = iterMapItem2.x - left + iterMapItem2.width;
                    iterMapItem2.x = left;
                }
            }

            if (segList == null) {
                segList = new LinkedBounds(left, top, width, iterMapItem2.height);
            }
            LinkedBounds head = segList;

            rescan:
            while (true) {
                // ref is the last kept node and prev the node before the current one. A split puts
                // left and right pieces in x order where the current node was, so the list stays
                // sorted.
                LinkedBounds ref = null;

                while (segList != null) {
                    LinkedBounds hotspot = segList.next;

                    float x1 = segList.x;
                    float y1 = iterMapItem2.x;
                    float x2 = iterMapItem2.x + iterMapItem2.width;
                    float y2 = segList.x + segList.width;

                    float xoffset = y1 - x1;
                    LinkedBounds prev;
                    boolean remove;

                    // When both ends match within diff, the free segment equals the object and is
                    // removed whole.
                    if (!(Math.abs(xoffset) <= diff) || !(Math.abs(y2 - x2) <= diff)) {
                        if (!(x2 > x1) || !(y1 < y2)) {
                            // independent for [x1, y2] and [y1, x2]
                            prev = ref;
                            remove = false;
                            ref = segList;

                        } else if (wrapType != 3) {
                            // overlap
                            if (ref != null) {
                                ref.next = hotspot;
                            }

                            // A left piece needs more than diff of room before the object, a right
                            // piece more than diff after it. For example, free 0..300 with object
                            // 100..150 and diff 20 leaves 0..100 and 150..300.
                            boolean hasleft = (y1 > x1 + diff) && (y1 < y2);
                            boolean hasright = (x2 + diff < y2);

                            // Wrap text type 1 keeps only the left piece, except under wrap type 0
                            // when there is no left piece. Wrap text type 2 always drops the left
                            // piece.
                            if ((wrapType == 0 && !hasleft) || wrapTextType != 1) {
                                if (wrapTextType == 2) {
                                    hasleft = false;
                                }
                            } else {
                                hasright = false;
                            }
                            // side to skip
                            remove = !hasleft && !hasright;

                            if (hasleft) {
                                // left split
                                LinkedBounds left2 = new LinkedBounds(x1, segList.y, xoffset, Math.min(iterMapItem2.height, segList.height));

                                // maintain sort
                                if (ref != null)
                                    ref.next = left2;
                                else
                                    head = left2;

                                left2.next = hotspot;
                                segList = left2;
                                ref = left2;
                            }

                            if (hasright) {
                                // right split
                                LinkedBounds right2 = new LinkedBounds(x2, segList.y, y2 - x2, Math.min(iterMapItem2.height, segList.height));

                                if (ref != null)
                                    ref.next = right2;
                                else
                                    head = right2;

                                right2.next = hotspot;
                                prev = ref;
                                ref = right2;
                            } else {
                                prev = ref;
                                ref = segList;
                            }
                        } else {
                            // Wrap type 3 removes every overlapped free segment entirely instead
                            // of splitting it.
                            prev = ref;
                            remove = true;
                            ref = segList;
                        }
                    } else {
                        // the segment equals the object
                        prev = ref;
                        remove = true;
                        ref = segList;
                    }

                    // Removing a node in the middle relinks its predecessor; removing the head
                    // restarts the scan from the new head, because ref is not yet set.
                    if (remove) {
                        if (prev != null) {
                            prev.next = hotspot;
                            ref = prev;
                            segList = hotspot;
                            continue;
                        }
                        // the head was removed, rescan from the new head
                        segList = hotspot;
                        head = segList;
                        continue rescan;
                    }

                    segList = hotspot;
                }

                // If nothing was kept, the head node, or a new one when the list became empty, is
                // reset to one zero-width segment at the line start with the capped height.
                if (ref == null) {
                    // no segment is left
                    if (head == null) {
                        segList = new LinkedBounds();
                    } else {
                        segList = head;
                    }
                    // reusable
                    segList.x = left;
                    segList.y = top;
                    segList.width = 0;
                    segList.height = tmp2;
                    segList.next = null;
                    return segList != null && segList.next != null ? pruneSegments(segList, flags) : segList;
                }

                // The next object segment is clipped from the head of the updated list.
                iter = iter.next;
                segList = head;
                continue nextObjSeg;
            }
        }

        // With several segments left, pruneSegments drops the ones too thin to hold text.
        if (segList != null && segList.next != null) {
            segList = pruneSegments(segList, flags);
        }

        return segList;
    }

    /**
     * Removes from the free segment list every part covered by the object segments in objSegs,
     * working along a vertical line (flag 4): the counterpart of carveSegments with x and y, width
     * and height, left and top exchanged. The result is a linked list of free segments along y. A
     * single zero-height segment means nothing on the line is free.
     */
    private static LinkedBounds clipSegments(int flags, float left, float top, float width, float height,
                                         float x, com.android.a.a.d.a offset, LayoutInfo info,
                                         boolean isPolygon, int wrapType, float diff,
                                         LinkedBounds objSegs, ViewBounds bounds, LinkedBounds freeSegs) {

        LinkedBounds iter = objSegs;
        LinkedBounds segList = freeSegs;

        nextObjSeg:
        while (iter != null) {
            float maxWidth;
            // Free segments keep the smallest width seen so far, so a later object cannot claim
            // more width than an earlier one left.
            if (segList != null && (int)segList.width > 0) {
                maxWidth = segList.width;
            } else {
                maxWidth = 0;
            }

            // This is the width left from x to the right edge of the object. A value of zero or
            // less is raised to 1 so the line still advances.
            float tmp2 = bounds.width + bounds.x - x;

            if ((int)tmp2 <= 0) {
                tmp2 = 1;
            }

            if (maxWidth != 0) {
                tmp2 = Math.min(maxWidth, tmp2);
            }

            // Polygon spans are widened vertically here by the up and down level distances;
            // rectangle spans were widened before the intersection.
            if (isPolygon) {
                iter.y -= info.getLevelUp();
                iter.height += info.getLevelUp() + info.getLevelDown();
            }

            iter.x -= (float)offset.f();
            iter.y -= (float)offset.g();
            iter.width = tmp2;	// w

            // An object that starts at the line's top edge and is at least as tall as the line
            // leaves no room. The list collapses to one zero-height segment and scanning stops.
            if (iter.y == top && iter.height >= height) {
                // the object covers the whole line
                if (segList == null) {
                    segList = new LinkedBounds();
                }
                segList.x = left;
                segList.y = top;
                segList.width = tmp2;
                segList.height = 0;
                segList.next = null;
                break;
            }

            // segment for this LinkedBounds
            LinkedBounds iterMapItem2 = new LinkedBounds();

            iterMapItem2.x = iter.x;
            iterMapItem2.y = iter.y;
            iterMapItem2.width = iter.width;
            iterMapItem2.height = iter.height;

            byte wrapTextType = info.getWrapTextType();

            // Wrap text type 3 extends the object to whichever line end has the larger gap on its
            // far side, so text flows only on one side.
            if (wrapTextType == 3) {
                // stretch the object to the nearer end of the line
                float offsetMinus = iterMapItem2.y - top;
                float lineBottom = top + height;
                if (offsetMinus >= lineBottom - (iterMapItem2.y + iterMapItem2.height)) {
                    iterMapItem2.height = lineBottom - iterMapItem2.y;
                } else {
                    iterMapItem2.height = iterMapItem2.y - top + iterMapItem2.height;
                    iterMapItem2.y = top;
                }
            }

            if (segList == null) {
                segList = new LinkedBounds(left, top, iterMapItem2.width, height);
            }
            LinkedBounds head = segList;

            rescan:
            while (true) {
                LinkedBounds ref = null;

                // The free list is kept sorted by y. ref tracks the last kept node, so splits and
                // removals can relink the list in place.
                while (segList != null) {
                    LinkedBounds hotspot = segList.next;

                    // y1..x2 is the free segment and x1..y2 the object; the names mirror
                    // carveSegments with the axes exchanged.
                    float y1 = segList.y;
                    float x1 = iterMapItem2.y;
                    float y2 = iterMapItem2.y + iterMapItem2.height;
                    float x2 = segList.y + segList.height;

                    float yoffset = x1 - y1;
                    LinkedBounds prev;
                    boolean remove;

                    if (!(Math.abs(yoffset) <= diff) || !(Math.abs(x2 - y2) <= diff)) {
                        if (!(y2 > y1) || !(x1 < x2)) {
                            // independent for [y1, x2] and [x1, y2]
                            prev = ref;
                            remove = false;
                            ref = segList;

                        } else if (wrapType != 3) {
                            // overlap
                            if (ref != null) {
                                ref.next = hotspot;
                            }

                            // A leftover piece must be taller than diff to be kept, so slivers
                            // shorter than the wrap spacing are dropped.
                            boolean hastop = (x1 > y1 + diff) && (x1 < x2);
                            boolean hasbottom = (y2 + diff < x2);

                            // Wrap text type 1 keeps only the top piece, unless wrap type 0 has
                            // no top piece. Type 2 always drops the top piece.
                            if ((wrapType == 0 && !hastop) || wrapTextType != 1) {
                                if (wrapTextType == 2) {
                                    hastop = false;
                                }
                            } else {
                                hasbottom = false;
                            }
                            // side to skip
                            remove = !hastop && !hasbottom;

                            if (hastop) {
                                // top split
                                LinkedBounds top2 = new LinkedBounds(segList.x, y1, Math.min(iterMapItem2.width, segList.width), yoffset);

                                // maintain sort
                                if (ref != null)
                                    ref.next = top2;
                                else
                                    head = top2;

                                top2.next = hotspot;
                                segList = top2;
                                ref = top2;
                            }

                            if (hasbottom) {
                                // bottom split
                                LinkedBounds bottom2 = new LinkedBounds(segList.x, y2, Math.min(iterMapItem2.width, segList.width), x2 - y2);

                                if (ref != null)
                                    ref.next = bottom2;
                                else
                                    head = bottom2;

                                bottom2.next = hotspot;
                                prev = ref;
                                ref = bottom2;
                            } else {
                                prev = ref;
                                ref = segList;
                            }
                        } else {
                            prev = ref;
                            remove = true;
                            ref = segList;
                        }
                    } else {
                        // the segment equals the object
                        prev = ref;
                        remove = true;
                        ref = segList;
                    }

                    if (remove) {
                        if (prev != null) {
                            prev.next = hotspot;
                            ref = prev;
                            segList = hotspot;
                            continue;
                        }
                        // the head was removed, rescan from the new head
                        segList = hotspot;
                        head = segList;
                        continue rescan;
                    }

                    segList = hotspot;
                }

                // Every free segment was consumed. A node is reused when possible and reset to a
                // zero-height segment at the line start.
                if (ref == null) {
                    // no segment is left
                    if (head == null) {
                        segList = new LinkedBounds();
                    } else {
                        segList = head;
                    }
                    // reusable
                    segList.x = left;
                    segList.y = top;
                    segList.width = tmp2;
                    segList.height = 0;
                    segList.next = null;
                    return segList;
                }

                // This object is done, so the next object segment is clipped from the updated
                // list, starting again at its head.
                iter = iter.next;
                segList = head;
                continue nextObjSeg;
            }
        }

        if (segList != null && segList.next != null) {
            segList = pruneSegments(segList, flags);
        }

        return segList;
    }

    /**
     *
     * compute the free segments around the specified layout items
     *
     * @param viewHelper the current document
     * @param view the layout view that the layout items belong to
     * @param flags the flags about the segment list
     * @param x the left x-coord of line rectangle
     * @param y the top y-coord of line rectangle
     * @param width the width of line rectangle
     * @param height the height of line rectangle
     * @param items the layout items falling within the rectangle.
     *
     * @return the list of free segments
     *
     */
    public static synchronized LinkedBounds computeWrapSegments(Document2 viewHelper, LayoutView view, int flags,
                                                           float x, float y, float width, float height, List items) {

        // Both scratch lists are cleared on entry and again before returning, so no call sees
        // items left by another.
        normalFloats.clear();
        spanningFloats.clear();

        for (int i = 0, n = items.size(); i < n; i++) {
            LayoutItem item = (LayoutItem)items.get(i);

            if (item != null) {
                LayoutInfo floatInfo = item.getInfo();

                if (floatInfo != null) {
                    long offset = item.getStartOffset(viewHelper);
                    byte layoutType = floatInfo.getLayoutType();

                    // Layout types 0 to 3, other than FloatFrameView, become 5 inside a paragraph
                    // that has a page setup and is not special. This drops them from wrapping
                    // below.
                    if (layoutType <= 3 && layoutType >= 0
                            && !(item instanceof FloatFrameView)) {
                        AttributeStyleManager mgr =
                                (AttributeStyleManager)viewHelper.getAttributeStyleManager();

                        Paragraph p;
                        if (item instanceof FTView) {
                            p = item.getElement();
                        } else {
                            p = viewHelper.getParagraph(offset);
                        }

                        if (mgr.getPageSetup(p.getAttributes()) != null // choice: the paragraph's frame setup (attribute 32654), null outside a frame, as at the other layout-type-5 tests
                                && !TextFrameUtil.isSpecialPara(viewHelper, p)) {
                            layoutType = 5;
                        }
                    }

                    List select;
                    // Type 3 goes to the spanning list, any type below 3 (negative included) to
                    // the normal list, and types above 3 are skipped.
                    if (layoutType == 3) {
                        select = spanningFloats;
                    } else if (layoutType <= 3) {
                        select = normalFloats;
                    } else {
                        continue;
                    }

                    select.add(item);
                }
            }
        }

        // spanning floats are handled after the others
        for (int i = 0, n = spanningFloats.size(); i < n; i++) {
            LayoutItem item = (LayoutItem)spanningFloats.get(i);
            normalFloats.add(item);
        }

        com.android.a.a.d.a accumulatedOffset = null;
        LayoutView parent = null;


        int n = normalFloats.size();
        float spanY = 0, spanX = 0;
        LinkedBounds resultSegs = null;

        for (int i = 0; i < n; i++) {
            LayoutItem item = (LayoutItem)normalFloats.get(i);
            LayoutInfo info = item.getInfo();

            long offset = item.getStartOffset(viewHelper);
            byte type = info.getLayoutType();

            // wrapDiff is the smallest gap kept beside an object; e.g. at 160 dpi it is 20 for
            // layout type 1 and 40 otherwise.
            float wrapDiff;

            if (type == 1) {
                // line wrap spacing 1 / 8
                wrapDiff = 0.125f * MeasureUtil.screenDpi;
            } else {
                // line wrap spacing 1 / 4
                wrapDiff = 0.25f * MeasureUtil.screenDpi;
            }

            byte coordType = info.getCoordinateState();
            // Objects with a real anchor that are still in coordinate state 1 are skipped.
            if (offset >= 0 && coordType == 1) {
                continue;
            }

            // The view offset is computed once, at the first float that is not skipped. x and y
            // lose the view's position and any shift added by adjustForInline, and spanX and spanY
            // add back the offset taken before that shift.
            if (accumulatedOffset == null) {
                parent = findLayoutParent(view, false);

                accumulatedOffset = getLayoutOffset(view, parent, false);

                double ox = accumulatedOffset.f();
                double oy = accumulatedOffset.g();

                adjustForInline(view, accumulatedOffset);

                x -= view.getX() + (float)(accumulatedOffset.f() - ox);
                y -= view.getY() + (float)(accumulatedOffset.g() - oy);

                // convert to page coordinates
                spanY = (float)oy + y;
                spanX = (float)ox + x;
            }

            ViewBounds bounds = new ViewBounds();
            com.android.a.a.d.p.b shapeRect = item.getObjBounds();

            bounds.width = shapeRect.c;
            bounds.height = shapeRect.d;
            bounds.x = shapeRect.a;
            bounds.y = shapeRect.b;

            // Bounds stored in state 0 are shifted by the offset between parent and its fixed
            // layout parent.
            if (coordType == 0) {
                // shift the bounds by the offset between the parent and its own layout parent
                LayoutView source = findLayoutParent(parent, true);
                if (source != parent) {
                    com.android.a.a.d.a refOffset2 = getLayoutOffset(parent, source, false);

                    bounds.x = (float)(bounds.x - refOffset2.f());
                    bounds.y = (float)(bounds.y - refOffset2.g());
                }

            }

            float tmpX1 = info.getLevelLeft();
            float tmpX2 = info.getLevelRight();

            // In vertical flow (flag bit 4) a nonzero margin 16 widens the near side, or the far
            // side when bit 2 is set.
            float upitemVmargin = item.getObjViewMargin((byte) 16);
            if (upitemVmargin != 0 && (flags & 4) != 0) {
                if ((flags & 2) == 0) {
                    tmpX1 += upitemVmargin;
                } else {
                    tmpX2 += upitemVmargin;
                }
            }

            boolean isShapeGeom;
            LinkedBounds freeSegs;

            // shapes of layout type 1 or 2 wrap around their outline if it can be computed
            if (item.getRow() == 49 && (type == 1 || type == 2)) {
                EditableObject eObj = (EditableObject) item.getObject();

                com.android.a.a.d.n.b[] polygonPoints;
                if (LayoutHelper.createShape(eObj.getGeometry(eObj.getAttributeManager().getAttributes(eObj)),
                        0.5f, null, true) != null) {
                    polygonPoints = ((EditableObject) item.getObject()).getPathArray(true);
                } else {
                    polygonPoints = null;
                }

                if (polygonPoints == null) {
                    bounds.x -= tmpX1;
                    bounds.width += (tmpX1 + tmpX2);

                    freeSegs = intersectRect(spanX, spanY, width, height, bounds);
                    isShapeGeom = false;

                } else {
                    // lscan picks horizontal scan bands for horizontal flow and vertical bands
                    // when flag bit 4 is set.
                    boolean lscan = (flags & 4) == 0;

                    if (type == 1) {
                        isShapeGeom = true;
                        freeSegs = scanPolygonSpan(spanX, spanY, width, height,
                                polygonPoints, lscan);
                    } else {
                        isShapeGeom = true;
                        freeSegs = scanPolygonSpan(spanX, spanY,
                                width, height, polygonPoints,
                                lscan);

                    }
                }

            } else {
                bounds.x -= tmpX1;
                bounds.width += (tmpX1 + tmpX2);
                bounds.y -= info.getLevelUp();
                bounds.height += (info.getLevelUp() + info.getLevelDown());

                freeSegs = intersectRect(spanX, spanY, width,
                        height, bounds);
                isShapeGeom = false;
            }

            // Each overlap is cut from the running result. A head of width 0 (or height 0 in
            // vertical flow) means the line is full, and the remaining floats are skipped.
            if (freeSegs != null) {
                if ((flags & 4) == 0) {
                    resultSegs = carveSegments(flags, x, y,
                            width, height, spanY, accumulatedOffset, info,
                            isShapeGeom, type, wrapDiff, freeSegs,
                            bounds, resultSegs);

                    if (resultSegs != null && resultSegs.width == 0) {
                        break;
                    }

                } else {
                    resultSegs = clipSegments(flags, x, y, width, height,
                            spanX, accumulatedOffset, info, isShapeGeom,
                            type, wrapDiff, freeSegs, bounds, resultSegs);

                    if (resultSegs != null && resultSegs.height == 0) {
                        break;
                    }

                }
            }
        }

        // In vertical flow with several segments, flag bit 1 reverses their order before pruning.
        // Horizontal results were already pruned inside carveSegments.
        if ((flags & 4) != 0) {
            if (resultSegs != null && resultSegs.next != null) {
                if ((flags & 1) != 0) {
                    List<LinkedBounds> list = new LinkedList<>();
                    LinkedBounds tmp = resultSegs;
                    while (tmp != null) {
                        list.add(tmp);
                        tmp = tmp.next;
                    }
                    Collections.reverse(list);

                    tmp = null;
                    for (LinkedBounds seg : list) {
                        if (tmp == null) {
                            resultSegs = seg;
                        } else {
                            tmp.next = seg;
                        }
                        seg.next = null;
                        tmp = seg;
                    }
                }
                resultSegs = pruneSegments(resultSegs, flags);
            }
        }

        normalFloats.clear();
        spanningFloats.clear();

        return resultSegs;
    }

    /**
     * removes the segments that are too thin from the list.
     *
     * @param segList the list of free segments
     * @param flags the flags about the segment list
     * @return the pruned list, or an empty segment if nothing is left
     * */
    private static LinkedBounds pruneSegments(LinkedBounds segList, int flags) {
        LinkedBounds ref = null;
        // 1/8
        float thickness = 0.125f * MeasureUtil.screenDpi;

        // The first node's position is saved so an empty result can still mark where the line
        // starts.
        float x = segList.x, y = segList.y;
        float maxHeght = 0, maxWidth = 0;

        LinkedBounds cur = segList;

        while (cur != null) {
            LinkedBounds next = cur.next;

            float span;

            // In vertical layout the tested span is the height; maxWidth tracks the widest band
            // seen, as maxHeght does in horizontal layout.
            if ((flags & 4) == 0) {
                span = cur.width;
                maxHeght = Math.max(maxHeght, cur.height);
                maxWidth = span;
            } else {
                maxHeght = cur.height;
                maxWidth = Math.max(maxWidth, cur.width);
                span = maxHeght;
            }

            // Segments no thicker than thickness, e.g. 20 or less at 160 dpi, are unlinked. If the
            // head goes, segList moves to the next node, and the first kept node becomes the head.
            if (span <= thickness) {
                if (ref == null)
                    segList = next;
                else
                    ref.next = next;
            } else {
                if (segList == null)
                    segList = cur;

                ref = cur;
            }
            cur = next;
        }

        // When every segment is pruned, a zero-size segment at the first node's position carries
        // the largest height seen (horizontal) or the largest width seen (vertical).
        if (segList == null) {
            segList = new LinkedBounds(x, y, 0, 0);
            if ((flags & 4) == 0)
                segList.height = maxHeght;
            else
                segList.width = maxWidth;
        }

        return segList;
    }

    /**
     *
     * widens the first segment by the indent of the attributes, reverses
     * the segment list and narrows the new first segment by the same amount.
     *
     * @param freeSegs the list of free segments
     * @param attrib the attributes of the text to lay out
     * @return the first segment of the reversed list
     *
     */
    public static LinkedBounds adjustSegmentList(LinkedBounds freeSegs, CharAttributes attrib) {
        LinkedBounds node = freeSegs;

        // The indent difference is outer minus inner; e.g. 30 and 10 move the first segment 20 to
        // the left and widen it by 20.
        node.x -= (attrib.outerIndent - attrib.innerIndent);
        node.width += (attrib.outerIndent - attrib.innerIndent);

        LinkedBounds preNode = null;
        LinkedBounds next = freeSegs.next;

        // make the backward list
        while (freeSegs != null) {
            // Each node's next link is pointed back at the previous node, and the last node
            // reached becomes the new head.
            freeSegs.next = preNode;
            if (next != null) {
                preNode = freeSegs;
                freeSegs = next;
                next = freeSegs.next;
            } else {
                node = freeSegs;
                preNode = node;
                freeSegs = next;
            }
        }

        // Only the new head is narrowed. A single-segment list therefore keeps its width but ends
        // up moved left by the difference.
        node.width -= (attrib.outerIndent - attrib.innerIndent);
        return node;
    }
	
	/** 检查浮动对象列表中是否存在重叠的对象 */
	private static List<LayoutItem> arrangeFloatingObjects(Document2 doc, List items, LayoutView parent, long flag,int minType, int maxType, int wrap) {
		// Returns null when no overlap is found. Otherwise it returns a list of groups separated
		// by null entries, each group starting with an object that overlaps the ones after it.
		float bounds[] = null, x, y, w, h, levelLeft, right, bottom;
		boolean layout = false;
		LinkedList layouts = null;
		LayoutItem item;
		LayoutInfo layoutInfo;
		com.android.a.a.d.p.b t;
		Iterator itr = items.iterator();
		// Fewer than two items cannot overlap, so null is returned at once.
		if(items.size() <= 1)
			return null;
		//⬇️框架可绘制区域
		if(parent != null) {
			// The usable area of an InsetLayoutNode parent is its size less spacing ratios 3 and 1
			// horizontally and 0 and 2 vertically, each at least 1. Other parents start at 0 with
			// their full size.
			float left2, top2, width2 = parent.getWidth(), height2 = parent.getHeight();
			if(parent instanceof InsetLayoutNode) {
				InsetLayoutNode inset = (InsetLayoutNode) parent;
				left2 = Math.max(1f, inset.getSpacingRatio((byte) 3)) + 0f;
				width2 = width2 - left2 - Math.max(1f, inset.getSpacingRatio((byte) 1));
				top2 = Math.max(1f, inset.getSpacingRatio((byte) 0)) + 0f;
				height2 = height2 - top2 - Math.max(1f, inset.getSpacingRatio((byte) 2));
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
			// Only objects in coordinate state 2 with a layout type in [minType, maxType] and an
			// area mask equal to flag take part.
			if(layoutInfo == null || layoutInfo.getCoordinateState() != 2
					|| minType > layoutInfo.getLayoutType() || maxType < layoutInfo.getLayoutType()
					|| WpTextUtils.getAreaMask(item.getStartOffset(doc)) != flag)
				continue;

			t = item.getObjBounds();
			// Example with pixelsPerPoint 1: 10.03 gives (int)(200.6 + 0.5) = 201, and 201 / 20
			// gives 10.05.
			x = (int) (t.a / MeasureUtil.pixelsPerPoint * 20f + 0.5f) / 20f * MeasureUtil.pixelsPerPoint;
			y = (int) (t.b / MeasureUtil.pixelsPerPoint * 20f + 0.5f) / 20f * MeasureUtil.pixelsPerPoint;
			w = (int) (t.c / MeasureUtil.pixelsPerPoint * 20f + 0.5f) / 20f * MeasureUtil.pixelsPerPoint;
			h = (int) (t.d / MeasureUtil.pixelsPerPoint * 20f + 0.5f) / 20f * MeasureUtil.pixelsPerPoint;

			if (parent != null) {
				// Objects wholly outside the usable area are skipped. So are those reaching the
				// far corner in the direction set by the wrap flags.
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

			// Objects that are not shapes (row other than 49) get 8 units of room on each side, so
			// their right edge grows by 16.
			if(item.getRow() == 49)
				levelLeft = 0;
			else
				levelLeft = 8;

			// 减去左边距后重新按 1/20 磅取整
			x = (int) ((x - levelLeft) / MeasureUtil.pixelsPerPoint * 20f + 0.5f) / 20f * MeasureUtil.pixelsPerPoint;
			y = (int) (y / MeasureUtil.pixelsPerPoint * 20f + 0.5f) / 20f * MeasureUtil.pixelsPerPoint;
			w = (int) (w / MeasureUtil.pixelsPerPoint * 20f + 0.5f) / 20f * MeasureUtil.pixelsPerPoint;
			h = (int) (h / MeasureUtil.pixelsPerPoint * 20f + 0.5f) / 20f * MeasureUtil.pixelsPerPoint;

			// layouts holds groups separated by null, and the first item starts the first group.
			// Each later item is added as a new group after a null and compared with the first
			// member of each earlier group.
			if (layouts == null) {
				layouts = new LinkedList();
				layouts.addLast(item);
			} else {
				right = w + x + levelLeft * 2f;
				bottom = h + y;
				long startOffset = item.getStartOffset(doc);//🔖浮层起始偏移量
				boolean allowOverlap = layoutInfo.isAllowOverlap();
				layouts.addLast(null);
				layouts.add(item);
				// count starts at size - 3 to skip the null and the item just added.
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
						// The four tests match the group head against the new item. When they
						// pass, the new item joins after that head if its anchor is at or after
						// the head's, and otherwise the head is appended at the end.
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
		// Each null-separated run in layouts with at least one item is copied into groups, with a
		// null between groups. For runs of two or more, the place depends on where their first
		// item already appears in groups.
		if (layout) {
			int count = layouts == null ? 0 : layouts.size();
			LayoutItem prev = null;
			int start = 0;
			groups = null;
			for (int i = 0; i < count; ++i) {
				item = (LayoutItem) layouts.get(i);
				if (item != null && prev == null)
					start = i;
				int last = count - 1;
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
		// Items matching paraView are kept: same view or type, or for FTView items its style or
		// background view. While every item matches, the input list itself is returned. The first
		// mismatch switches items2 away from the input list, and later matching items are added to
		// items2.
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
					if(items2 == items)
						continue;
				}else {
					if(items2 == items) {
						if(i > 0)
							items2 = items.subList(0, i - 1);
						else
							items2 = new LinkedList<>();
					}
					continue;
				}
				items2.add(item);
			}
		}
		return items2;
	}
	
	/** 重置计算偏移量最大和最小值的辅助参数 */
	public static void resetOffsetRange() {
		// Restores the empty range: minimum Long.MAX_VALUE and maximum 0.
		FloatLayout.minOffset = Long.MAX_VALUE;
		FloatLayout.cachedOffset = 0;
	}
	
	/** 移除空对象和起始偏移量不在范围内的浮动对象 */
	static void removeInOffsetRange(Document2 doc, long startOffset, long endOffset, List items) {
		// The range is half-open, so an item anchored exactly at endOffset is removed along with
		// null items.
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

		// Only layout types up to 3 anchored inside [p0, p1) are handled. level is passed to
		// findAlignTarget as the align flags.
		LayoutInfo layoutInfo = item.getInfo();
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
		// For each axis, the offsets stored in the map for inline views between the reference view
		// and view are summed: the a values for axis 0 and the b values for axis 1.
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

		// When the sum is nonzero and the item already has a transform, that transform's values
		// are copied into point2 before setting. The item then keeps its existing transform, and
		// the sum applies only to items that had none.
		if(point2 != null && (point2.a != 0 || point2.b != 0)) {
			com.android.a.a.d.n loc = item.getTransform();
			if(loc != null) {
				point2.a = (float) loc.a();
				point2.b = (float) loc.b();
			}
			item.setTransform(point2);
		}
	}

	/** 统计当前的最大和最小偏移量范围 */
	private static void recordOffsetRange(Document2 doc, LayoutView item, long offset) {
		// Only items whose root has type 10 widen the range.
		if (item != null) {
			RootView rootView = item.getRoot();
			if (rootView != null && rootView.getType() == 10) {
				FloatLayout.minOffset = Math.min(FloatLayout.minOffset, offset);
				FloatLayout.cachedOffset = Math.max(FloatLayout.cachedOffset, offset);
			}
		}
	}
	
	/** 重置coordinate state */
	public static void resetCoordinateStates(Document2 doc, LayoutView parent, long startOffset, long endOffset, List<LayoutInfo> items) {
		// Every info anchored at or after endOffset whose area mask matches endOffset's is reset
		// to state 0. The list is walked from the end.
		LayoutInfo layoutInfo;
		long flags = WpTextUtils.getAreaMask(endOffset),
				offset2;
		if(items != null) {
			for(int i=items.size()-1;i>=0;i--) {
				layoutInfo = items.get(i);
				if(layoutInfo != null) {
					offset2 = doc.getPosition(layoutInfo.getPositionID());
					if(offset2 >= endOffset && WpTextUtils.getAreaMask(offset2) == flags)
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
		// The list is walked backwards so removals do not shift indices that are still to be
		// visited.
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
			// Only shapes (row 49), or view itself, anchored in [startOffset, endOffset) are
			// examined.
			if(!(offset >= startOffset && offset < endOffset && (item.getRow() == 49 || item == view)))
				continue;
			
			layoutType = layoutInfo.getLayoutType();
			//✴️浮动框跳过.
			if(layoutType <= 3 && layoutType >= 0 && !(item instanceof FloatFrameView)
					&& ((AttributeStyleManager) doc.getAttributeStyleManager())
					.getPageSetup((item instanceof FTView ? item.getElement() : doc.getParagraph(offset)) // choice: the same framed-paragraph test as line 4380 (frame setup non-null gives layout type 5)
					.getAttributes()) != null)
				layoutType = 5;
			if(layoutType > 3)
				continue;

			//✴️⬇️顺流环绕属性 flag-前景/后景/顺流环绕
			flags = WpTextUtils.getAreaMask(offset);
			// Objects in any of these four area masks stay in cache untouched.
			if(flags == 2305843009213693952L || flags == 1152921504606846976L
					|| flags == 4611686018427387904L || flags == 3458764513820540928L)
				continue;
			
			// State 1 objects move straight to adjust without a test.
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
			
			// The bounds are widened by the level distances, plus margin 16 on both sides when it
			// is nonzero.
			x -= levelLeft;
			w += levelLeft + levelRight;
			y -= layoutInfo.getLevelUp();
			h +=  layoutInfo.getLevelUp() + layoutInfo.getLevelDown();
			
			parent = view.getParent();
			parent2 = FloatLayout.findLayoutParent(view, false);
			current = parent;
			up = false;
			inLayout = false;
			// The search walks from view's parent back through its previous siblings, then up
			// through parents, until one rectangle overlaps or the layout parent is reached. For
			// the parent itself, the rectangle is cut at the nearest inline view before view, so
			// only flowed content counts. With no such view the parent is not tested.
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
					// Inline views need strict overlap. Type 4 views allow touching on every side
					// but the bottom, and other views allow touching on all sides.
					if (view.isInline()) {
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
			// Shapes are set back to their own location once invalidation is cleared.
			if(item.getRow() == 49) {
				float itemX = item.getX();
				float itemY = item.getY();
				item.setInvalidate(false);
				item.setLocation(itemX, itemY);
			}else {
				item.setInvalidate(false);
			}
			// Objects that overlap laid-out content move to adjust.
			if(inLayout) {
				cache.remove(i);
				adjust.add(item);
			}
		}
		// Second pass over adjust. Types up to 3 in the five listed area masks, and types above 3
		// anchored in range, move back to cache. Other types above 3 are dropped from adjust, and
		// remaining types up to 3 stay.
		for(i=adjust.size() -1;i>=0;i--) {
			item = (LayoutItem) adjust.get(i);
			if(item == null)
				continue;
			layoutInfo = item.getInfo();
			if(layoutInfo == null)
				continue;
			offset = item.getStartOffset(doc);
			layoutType = layoutInfo.getLayoutType();
			flags = WpTextUtils.getAreaMask(offset);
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

	/**
	 * Moves floating objects that collide with the following ones, keeping them inside the
	 * align range of their parent.
	 */
	private static void resolveOverlaps(Document2 pDoc, LayoutView parentView, LayoutView anchorObj,
			long startFloatOffset, long endFloatOffset, List floatsList, int topStart,
			int rightStart, int alignFlags)
	{
		// The groups of overlapping objects come from arrangeFloatingObjects with area flag 0 and
		// are copied into an ArrayList for indexed access.
		List objList = FloatLayout.arrangeFloatingObjects(pDoc, floatsList, parentView, 0L, topStart,
				rightStart, alignFlags);
		if (objList != null)
		{
			List newList = new ArrayList();
			newList.addAll(objList);
			objList = newList;
		}

		LayoutItem prevObj = null;
		LayoutItem curObj;
		LayoutItem nextObj;
		LayoutInfo curInfo;
		com.android.a.a.d.p.b rectTemp, nextRect;
		float rightSideX, rightSideY, leftFarX, leftFarY, diffStart;
		float leftSideX, leftSideY, diffEnd, spaceStart, spaceEnd;
		float nextSideX, nextFarX, nextFarY;

		int i = 0;
		// size is the last index. Only the first item of each null-separated group is moved, and
		// it is measured against the group members after it.
		int size = objList == null ? 0 : objList.size() - 1;
		while (i < size)
		{
			// resolve collide for floating layout(with no wrap effect)
			curObj = (LayoutItem) objList.get(i);
			if (curObj != null && prevObj == null && objList.get(i + 1) != null)
			{
				curInfo = curObj.getInfo();
				rectTemp = curObj.getObjBounds();
				// Non-shape objects get 8 units of room on each side, and far edges reach one unit
				// past the size.
				spaceStart = curObj.getRow() != 49 ? 8f : 0;
				leftSideX = rectTemp.a - spaceStart;
				leftSideY = rectTemp.b;
				leftFarX = rectTemp.c + (rectTemp.c > 0 ? leftSideX + 1 : leftSideX - 1)
						+ spaceStart * 2;
				leftFarY = rectTemp.d + (rectTemp.d > 0 ? leftSideY + 1 : leftSideY - 1);

				rightSideX = leftSideX;
				rightSideY = leftSideY;
				for (int j = i + 1; j <= size; j++)
				{
					nextObj = (LayoutItem) objList.get(j);
					if (nextObj == null)
					{
						break;
					}
					nextRect = nextObj.getObjBounds();
					if (nextRect.c <= 0 || nextRect.d <= 0)
					{
						continue;
					}
					spaceEnd = nextObj.getRow() != 49 ? 8f : 0;
					nextSideX = nextRect.a - spaceEnd;
					nextFarX = nextRect.c + (nextRect.c > 0 ? nextRect.a + 1 : nextRect.a - 1)
							+ spaceEnd * 2;
					nextFarY = nextRect.d + (nextRect.d > 0 ? nextRect.b + 1 : nextRect.b - 1);

					// Each member passing the overlap test pushes the move target out to its own
					// far edge, so the target is the furthest far edge among them.
					if ((leftFarX < leftSideX || leftFarX > nextSideX)
							&& (leftFarY < leftSideY || leftFarY > nextRect.b)
							&& (nextFarX < nextSideX || nextFarX > leftSideX)
							&& (nextFarY < nextRect.b || nextFarY > leftSideY))
					{
						rightSideX = Math.max(nextRect.a + nextRect.c + spaceEnd * 2, rightSideX);
						rightSideY = Math.max(nextRect.b + nextRect.d, rightSideY);
					}
				}

				if (rightSideX != leftSideX || rightSideY != leftSideY)
				{
					long offset = curObj.getStartOffset(pDoc);
					ViewBounds alignBounds = new ViewBounds();
					// Axis 0 is tried first. If the moved right edge stays within the align range,
					// only the horizontal move is kept. Otherwise it is cancelled, and axis 1
					// moves the object down, clamped to the range bottom, or not at all if the
					// object already reaches past that bottom.
					for (int j = 0; j < 2; j++)
					{
						LayoutView shapeView = curObj.getRow() == 49 ? FloatLayout
								.findAlignTarget(parentView, anchorObj, startFloatOffset, endFloatOffset, alignFlags,
										j, offset, null, curInfo, null) : parentView;
						alignBounds = FloatLayout.computeAlignRange(parentView, shapeView, j, curInfo,
								alignBounds);

						if (j == 0)
						{
							if (!(rectTemp.c + rightSideX > alignBounds.x + alignBounds.getWidth()))
							{
								rightSideY = leftSideY;
								break;
							}
							rightSideX = leftSideX;
						}
						else
						{
							if (leftFarY >= alignBounds.y + alignBounds.getHeight())
							{
								rightSideY = leftSideY;
							}
							else if (rightSideY > alignBounds.y + alignBounds.getHeight())
							{
								rightSideY = alignBounds.y + alignBounds.getHeight();
							}
							else
							{
								rightSideX = leftSideX;
								break;
							}
						}
					}

					// adjust offset
					diffStart = rightSideX - leftSideX;
					// The move is added to any existing transform and the state becomes 2. For
					// example, a left edge moved from 100 to 180 with a transform of 10 gives 90.
					diffEnd = rightSideY - leftSideY;
					if (diffStart != 0 || diffEnd != 0)
					{
						curObj.setInvalidate(true);
						com.android.a.a.d.n.a newOff = new com.android.a.a.d.n.a();
						com.android.a.a.d.n oldOffsetPt = curObj.getTransform();
						newOff.a = diffStart;
						newOff.b = diffEnd;
						if (oldOffsetPt != null)
						{
							newOff.a += oldOffsetPt.a();
							newOff.b += oldOffsetPt.b();
						}
						curObj.setTransform(newOff);
						curInfo.setCoordinateState((byte) 2);
						curObj.setInvalidate(false);
					}
				}
			}
			i++;
			prevObj = curObj;
		}
	}

	/**
	 * Same as layoutObjectsWithOverlap without the overall-block pass.
	 */
	public static void layoutObjects(Document2 pDoc, LayoutView parentViewPara,
			LayoutView anchorObjPara, long startFloatOffsetPara, long endFloatOffsetPara,
			List floatsList, List autoshapesList, boolean inTypeChanged)
	{
		layoutObjectsWithOverlap(pDoc, parentViewPara, anchorObjPara, startFloatOffsetPara,
				endFloatOffsetPara, floatsList, autoshapesList, inTypeChanged, false);
	}

	/**
	 * Positions each float of floatsList anchored in [startFloatOffsetPara, endFloatOffsetPara),
	 * or every float when no anchor view is given, then resolves overlaps. For each float it
	 * settles the coordinate state, finds the reference views, writes the position or transform
	 * and marks state 2. Objects whose state ends as 2 are skipped.
	 */
	public static void layoutObjectsWithOverlap(Document2 pDoc, LayoutView parentViewPara,
			LayoutView anchorObjPara, long startFloatOffsetPara, long endFloatOffsetPara,
			List floatsList, List autoshapesList, boolean inTypeChanged, boolean overallBlock)
	{
		if (parentViewPara == null && anchorObjPara == null)
		{
			return;
		}

		LayoutView rooObj = parentViewPara;
		boolean isForAll;
		LayoutView anchorObjTemp;
		if (anchorObjPara == null)
		{
			isForAll = true;
			anchorObjTemp = parentViewPara;
		}
		else
		{
			isForAll = false;
			anchorObjTemp = anchorObjPara;
		}
		float updateLeftSide = 0;
		float updateTopSide = 0;
		float updateRightSide = 0;
		float updateBottomSide = 0;
		// The usable area is the parent's size less spacing ratios 3 and 1 and 0 and 2, each at
		// least 1, or a 1-unit border for other views. It later clamps objects tied to reference 2
		// and header objects.
		if (parentViewPara != null)
		{
			float width = parentViewPara.getWidth();
			float height = parentViewPara.getHeight();
			float spaceStart, spaceEnd;
			if (parentViewPara instanceof InsetLayoutNode)
			{
				InsetLayoutNode ref = (InsetLayoutNode) parentViewPara;

				spaceStart = Math.max(1, ref.getSpacingRatio((byte) 3));
				spaceEnd = Math.max(1, ref.getSpacingRatio((byte) 1));
				updateLeftSide += spaceStart;
				updateRightSide = width - spaceEnd;

				spaceStart = Math.max(1, ref.getSpacingRatio((byte) 0));
				spaceEnd = Math.max(1, ref.getSpacingRatio((byte) 2));
				updateTopSide += spaceStart;
				updateBottomSide = height - spaceEnd;
			}
			else
			{
				float left = 1, top = 1;
				updateLeftSide = left;
				updateTopSide = top;
				updateRightSide = width - left;
				updateBottomSide = height - top;
			}
		}

		// A type 7 anchor disables the overlap pass and the out-of-bounds check.
		boolean isTable = anchorObjTemp == null ? false : anchorObjTemp.getType() == 7;
		int alignFlags = -1;
		boolean needContent = false;
		LayoutInfo info;
		long offset;
		byte oldCoordState;
		byte wrapType;
		Vector blockList = null;
		for (int i = 0; i < floatsList.size(); i++)
		{
			LayoutItem floatObj = (LayoutItem) floatsList.get(i);
			if (floatObj == null || (info = floatObj.getInfo()) == null)
			{
				continue;
			}
			int tableColInd = floatObj.getCol();

			// Without a parent view, the anchor's layout parent is taken at the first float, using
			// the cell view's size for a table cell outside table layout. The later floats reuse
			// it.
			if (rooObj == null)
			{
				rooObj = FloatLayout.findLayoutParent(anchorObjTemp, false);
				float width;
				float height;

				if (!info.isTableLayout() && rooObj instanceof TableCellView2
						&& ViewUtil.getCellView(rooObj) != null) // choice: the cell view, as the twin bounds passage at line 1167 (first-commit FloatLayout.java:440)
				{
					LayoutView frameRef = ViewUtil.getCellView(rooObj);
					width = frameRef.getWidth();
					height = frameRef.getHeight();
				}
				else
				{
					width = rooObj.getWidth();
					height = rooObj.getHeight();
				}

				float spaceStart, spaceEnd;
				if (rooObj instanceof InsetLayoutNode)
				{
					InsetLayoutNode ref = (InsetLayoutNode) rooObj;
					spaceStart = Math.max(1, ref.getSpacingRatio((byte) 3));
					spaceEnd = Math.max(1, ref.getSpacingRatio((byte) 1));
					updateLeftSide += spaceStart;
					updateRightSide = width - spaceEnd;

					spaceStart = Math.max(1, ref.getSpacingRatio((byte) 0));
					spaceEnd = Math.max(1, ref.getSpacingRatio((byte) 2));
					updateTopSide += spaceStart;
					updateBottomSide = height - spaceEnd;
				}
				else
				{
					float left = 1, top = 1;
					updateLeftSide += left;
					updateTopSide += top;
					updateRightSide = width - left;
					updateBottomSide = height - top;
				}

			}

			// Any float that forbids overlap turns on the overlap pass at the end.
			if (!info.isAllowOverlap() && !isTable)
			{
				needContent = true;
			}

			offset = floatObj.getStartOffset(pDoc);
			if (offset < 0L)
			{
				offset = 0L;
			}

			// With an anchor, floats anchored outside [startFloatOffsetPara, endFloatOffsetPara)
			// are skipped; negative offsets count as 0.
			if (!(isForAll || (startFloatOffsetPara <= offset && endFloatOffsetPara > offset)))
			{
				continue;
			}

			// Floats in the two tested area masks get align flags 0; for the others the flags are
			// computed once from rooObj.
			long areaFlags = WpTextUtils.getAreaMask(offset);
			boolean shouldHeader = areaFlags == 2305843009213693952L
					|| areaFlags == 1152921504606846976L;
			if (!shouldHeader && alignFlags < 0)
			{
				alignFlags = FloatLayout.getAlignFlags(rooObj);
			}

			oldCoordState = info.getCoordinateState();
			wrapType = info.getLayoutType();

			// The same test as computeWrapSegments turns layout types 0 to 3 into 5 inside a
			// paragraph with a page setup.
			if (wrapType <= 3 && wrapType >= 0 && !(floatObj instanceof FloatFrameView)
					&& ((AttributeStyleManager) pDoc.getAttributeStyleManager())
							.getPageSetup((floatObj instanceof FTView ? floatObj.getElement() : pDoc // choice: the same framed-paragraph test as line 4380 (frame setup non-null gives wrap type 5)
									.getParagraph(offset)).getAttributes()) != null)
			{
				wrapType = 5;
			}

			// make sure the coordinate state to be a right one
			if (wrapType == 6)
			{
				// Autoshapes (6) keep state 0 or become 1. After a type change, shapes in state 0
				// become 2 and are skipped. Types up to 3 with an anchor move from any nonzero
				// state to 1. Other types become 1 on a full pass, change from 2 to 1 in tables,
				// and become 2, and are skipped, otherwise.
				oldCoordState = (byte) (oldCoordState == 0 ? 0 : 1);
			}
			else if (inTypeChanged && oldCoordState == 0)
			{
				if (floatObj.getRow() == 49)
				{// anchor object
					oldCoordState = 2;
				}
			}
			else
			{
				if (wrapType <= 3)
				{
					if (!isForAll && oldCoordState != 0)
					{
						oldCoordState = 1;
					}
				}
				else
				{
					if (isForAll)
					{
						if (oldCoordState != 0)
						{
							oldCoordState = 1;
						}
					}
					else if (isTable)
					{
						if (oldCoordState == 2)
						{
							oldCoordState = 1;
						}
					}
					else
					{
						oldCoordState = 2;
					}
				}
			}

			if (oldCoordState == 2)
			{
				continue;
			}

			// for auto shape
			if (wrapType == 6)
			{
				// Autoshapes are laid out against the view found by findAutoshapeView, with the
				// float's column index passed as the shape type.
				LayoutView autoshapeView = findAutoshapeView(pDoc, rooObj, anchorObjTemp,
						offset, tableColInd);
				if (autoshapeView != null)
				{
					recordOffsetRange(pDoc, rooObj, offset);
					FloatLayout.layoutShape(rooObj, autoshapeView, floatObj,
							(EditableObject) floatObj.getObject(), null, false);
				}
			}
			else
			{
				recordOffsetRange(pDoc, rooObj, offset);
				floatObj.setInvalidate(true);
				// Both axes share one ViewBounds: axis 0 fills x and width, axis 1 fills y and
				// height.
				ViewBounds rangeBounds = new ViewBounds();
				LayoutView xView = findAlignTarget(rooObj,
						isForAll || isTable ? null : anchorObjTemp, startFloatOffsetPara,
						endFloatOffsetPara, shouldHeader ? 0 : alignFlags, 0, offset, floatObj, info,
						rangeBounds);
				LayoutView yView = findAlignTarget(rooObj,
						isForAll || isTable ? null : anchorObjTemp, startFloatOffsetPara,
						endFloatOffsetPara, shouldHeader ? 0 : alignFlags, 1, offset, floatObj,
						info, rangeBounds);

				com.android.a.a.d.n.a align = new com.android.a.a.d.n.a();
				com.android.a.a.d.a writer;
				// The horizontal origin is xView's absolute offset in rooObj, including the line
				// lookup at offset except for autoshapes, plus the range start.
				writer = computeLayoutOffset(xView, rooObj, true, wrapType != 6 ? offset : -1L);
				writer.g(rangeBounds.x, 0);
				// In overall-block mode, a type 5 reference in a direction 2 anchor shifts the
				// origin by the first free segment beside the floats of layout type below 3 (or
				// without info) that are anchored outside the range. The scanned height covers the
				// anchor's children, its top inset and its border extents.
				if (overallBlock && xView.getType() == 5 && offset >= 0L
						&& anchorObjTemp.getDirection() == 2)
				{
					if (blockList == null)
					{
						blockList = new Vector();
					}
					else
					{
						blockList.clear();
					}

					LayoutItem itemTemp;
					LayoutInfo blockInfo;
					int size = floatsList == null ? 0 : floatsList.size();
					for (int j = 0; j < size; j++)
					{
						itemTemp = (LayoutItem) floatsList.get(j);
						if (itemTemp != null)
						{
							blockInfo = itemTemp.getInfo();
							if (blockInfo == null || blockInfo.getLayoutType() < 3)
							{
								long off = itemTemp.getStartOffset(pDoc);
								if (off < startFloatOffsetPara || off >= endFloatOffsetPara)
								{
									blockList.add(itemTemp);
								}
							}
						}
					}

					float layoutHeight = 0;
					LayoutView view = anchorObjTemp.getChildView();
					while (view != null)
					{
						layoutHeight += view.getLayoutSpan((byte) 1);
						view = view.getNextView();
					}

					layoutHeight += anchorObjTemp.getTopInset();

					Recyclable rec = anchorObjTemp.getBorder();
					if (rec != null && rec instanceof ManagedBorderBox)
					{
						ManagedBorderBox box = (ManagedBorderBox) rec;
						layoutHeight += box.getLeftExtent() + box.topPadding;
					}

					LinkedBounds info2 = FloatLayout
							.computeWrapSegments(pDoc, anchorObjTemp, 0, // choice: the free segments around the blocking floats (computeWrapSegments' doc, same arguments)
									anchorObjTemp.getLayoutLocation((byte) 0),
									anchorObjTemp.getLayoutLocation((byte) 1),
									anchorObjTemp.getLayoutSpan((byte) 0),
									layoutHeight, blockList);
					if (info2 != null)
					{
						writer.g(info2.x, 0);
					}
				}

				// On a type 8 parent flowing in direction 2 or 3, a type 3 reference at least as
				// wide as the page content width adds its own x when yView's first child is type
				// 2. The vertical block below mirrors this for directions 0 and 1.
				if (xView != null && xView.getType() == 3 && rooObj != null
						&& rooObj.getType() == 8
						&& (wrapType == 4 || wrapType == 5)
						&& (rooObj.getDirection() == 2 || rooObj.getDirection() == 3))
				{
					float width1 = xView.getLayoutSpan((byte) 0);
					float pageWith = rooObj.getLayoutSpan((byte) 0);
					PageView page = (PageView) rooObj;
					if (width1 >= pageWith - page.getLeftMargin() - page.getRightMargin())
					{
						LayoutView childView = yView.getChildView();
						if (childView.getType() == 2)
						{
							writer.g(xView.getX(), 0);
						}
					}
				}
				align.a = writer.f();

				writer = computeLayoutOffset(yView, rooObj, true, wrapType != 6 ? offset
						: -1L);
				writer.g(0, rangeBounds.y);
				if (yView != null && yView.getType() == 3 && rooObj != null
						&& rooObj.getType() == 8
						&& (wrapType == 4 || wrapType == 5)
						&& (rooObj.getDirection() == 0 || rooObj.getDirection() == 1))
				{
					float width1 = yView.getLayoutSpan((byte) 1);
					float pageWith = rooObj.getLayoutSpan((byte) 1);
					PageView page = (PageView) rooObj;
					if (width1 >= pageWith - page.getTopMargin() - page.getBottomMargin())
					{
						LayoutView centerView = yView.getChildView();
						if(centerView.getType()==2)
						{
							writer.g(0, centerView.getY());
						}
					}
				}

				align.b = writer.g();

				com.android.a.a.d.p.b objBounds = floatObj.getObjBounds();
				float leftSpace = floatObj.getObjViewMargin((byte) 4);
				float rightSpace = floatObj.getObjViewMargin((byte) 8);
				float width = objBounds.c;
				float height = objBounds.d;
				// A layout parent whose root has type 47 sets isHeader, which enables the clamping
				// below.
				LayoutView layoutParent = FloatLayout.findLayoutParent(rooObj, true);
				boolean isHeader = false;
				if (layoutParent.getRoot() != null
						&& layoutParent.getRoot().getType() == 47)
				{
					isHeader = true;
				}

				// set the float position
				if (oldCoordState == 0)
				{
					// State 0: the stored page position is converted to rooObj, and its distance
					// from the reference origin becomes the offset passed to setXY.
					float relX = info.getPageX();
					float relY = info.getPageY();
					// convert the relative position of the float object from the page to its static
					// parent
					if (layoutParent != rooObj)
					{
						com.android.a.a.d.a t = FloatLayout.getLayoutOffset(rooObj, layoutParent, true);
						relX -= t.f();
						relY -= t.g();
					}

					float consistNum;
					// In far-edge flows with a reference of another type, the offset is computed
					// from the reflected position from adjustPreViewOffset, and shapes also lose
					// the reference's span.
					if (!shouldHeader && (alignFlags & 2) != 0
							&& xView.getType() != rooObj.getType())
					{
						align.a = FloatLayout.adjustPreViewOffset(rooObj, xView,
								shouldHeader ? 0 : alignFlags, 0, floatObj, relX, (float) align.a);
						consistNum = (float) (relX - align.a);
						if (floatObj.getRow() == 49)
						{
							consistNum -= xView.getLayoutSpan((byte) 0);
						}
						align.a = relX - consistNum;
					}
					else
					{
						align.a -= floatObj.getObjViewMargin((byte) 4);
						consistNum = relX - (float) align.a - leftSpace;
					}

					floatObj.setXY(align, consistNum, relY - (float) align.b);

					// Header objects, and types up to 3 tied to reference 2, are pushed inside the
					// usable area. For example, a left side of 10 with the object at 4 and left
					// space 2 gives a shift of 4. Objects that are too tall, or start above the
					// top, are aligned to the top.
					if (isHeader
							|| (wrapType <= 3 && (info.getHorAlignTo() == 2 || info.getVerAlignTo() == 2)))
					{
						floatObj.setInvalidate(true);
						objBounds = floatObj.getObjBounds();
						float x3f = 0, y3f = 0;
						if (objBounds.a + leftSpace < updateLeftSide)
						{
							x3f = updateLeftSide - objBounds.a - leftSpace;
						}
						else if (objBounds.a + objBounds.c - rightSpace > updateRightSide)
						{
							x3f = rightSpace + (updateRightSide - objBounds.a - objBounds.c);
						}
						if (objBounds.d > updateBottomSide || objBounds.b < updateTopSide)
						{
							y3f = updateTopSide - objBounds.b;
						}
						else if (objBounds.b + objBounds.d > updateBottomSide)
						{
							y3f = updateBottomSide - objBounds.b - objBounds.d;
						}
						// Only shifts of at least one whole unit update the transform.
						if ((int) x3f != 0 || (int) y3f != 0)
						{
							com.android.a.a.d.n.a newOff = new com.android.a.a.d.n.a();
							com.android.a.a.d.n transform = floatObj.getTransform();
							newOff.a(transform.a() + x3f, transform.b() + y3f);
							floatObj.setTransform(newOff);
						}
					}
				}
				else
				{
					// State 1: the relative position (rx, ry) plus the adjusted reference offsets
					// gives the target position (dx, dy).
					if (oldCoordState == 1)
					{
						// compute the dx, dy for LayoutItem based on the relative location
						float dx, dy;
						float rx = floatObj.getX(true);
						float ry = floatObj.getY(true);
						byte alignLoc = info.getHorAlignType();
						byte alignVerLoc = info.getVerAlignType();
						align.a = adjustViewOffset(rooObj, xView, shouldHeader ? 0
								: alignFlags, 0, alignLoc, floatObj, rangeBounds, rx,
								(float) align.a);
						align.b = adjustViewOffset(rooObj, yView, shouldHeader ? 0
								: alignFlags, 1, alignVerLoc, floatObj, rangeBounds, ry,
								(float) align.b);
						dx = rx + (float) align.a;
						dy = ry + (float) align.b;

						// keep the object inside the parent bounds
						if (isHeader
								|| (wrapType <= 3 && (info.getHorAlignTo() == 2 || info
										.getVerAlignTo() == 2)))
						{
							// The right-edge clamp applies only for references other than 0 or in
							// a table column (tableColInd not -1).
							if (dx + leftSpace < updateLeftSide)
							{
								dx = updateLeftSide - leftSpace;
							}
							else if (dx + width - rightSpace > updateRightSide)
							{
								if (info.getHorAlignTo() != 0 || tableColInd != -1)
									dx = updateRightSide - width + rightSpace;
							}
							// leave out the height of the enclosing area view
							float areaHeight = 0;
							// For the tested area mask, the height of the enclosing BlockView is
							// taken off the bottom limit.
							if (areaFlags == 2305843009213693952L)
							{
								LayoutView parent = floatObj.getParent();
								while (parent != null && !(parent instanceof BlockView)) // choice: the view of the 2305843009213693952L area is the BlockView that ParagraphView.getBackground gives (ViewUtil resolves that area there)
								{
									parent = parent.getParent();
								}
								if (parent != null)
								{
									areaHeight = parent.getHeight();
								}
							}
							float bottomSide = updateBottomSide - areaHeight;
							// Example: top 10, bottom limit 500 and height 100 with dy 450 give dy
							// 400.
							if (height > bottomSide || dy < updateTopSide)
							{
								dy = updateTopSide;
							}
							else if (dy + height > bottomSide)
							{
								dy = bottomSide - height;
							}
							align.a = dx - rx;
							align.b = dy - ry;
						}

						com.android.a.a.d.n transform = floatObj.getTransform();
						// Fixed align types take the delta from the object bounds; free ones
						// subtract the current transform so it is not applied twice.
						if (alignLoc >= 0)
						{
							dx = (float) align.a() + rx - objBounds.a;
						}
						else
						{
							dx = (float) (align.a - (transform != null ? transform.a() : 0));
						}

						if (floatObj.isFrag())
						{
							dy = (float) (computeLayoutOffset(floatObj, rooObj, true, // choice: the view's offset within rooObj, as the twin calls computeLayoutOffset(xView/yView, rooObj, true, ...) above
									wrapType == 5 ? offset : -1L).g()
									- (transform != null ? transform.b() : 0.0) - ry);
						}
						else
						{
							if (alignVerLoc >= 0)
							{
								dy = (float) align.b() + ry - objBounds.b;
							}
							else
							{
								dy = (float) (align.b - (transform != null ? transform.b() : 0));
							}
						}

						// A delta under one unit on both axes leaves the transform as it is;
						// otherwise the delta is added to the existing transform.
						if ((int) dx != 0 || (int) dy != 0)
						{
							align.a = dx;
							align.b = dy;
							if (transform != null)
							{
								align.a += transform.a();
								align.b += transform.b();
							}
							floatObj.setTransform(align);
						}
					}

				}

				// adjust the coordinate state
				if (!(inTypeChanged && oldCoordState == 0 && rooObj == layoutParent))
				{
					// The state becomes 2, except for a type-changed state 0 object whose parent
					// is its own layout parent.
					oldCoordState = 2;
				}
				info.setCoordinateState(oldCoordState);
				floatObj.setInvalidate(false);

				// Outside tables the out-of-bounds flag from checkOutOfBounds is stored, and it is
				// 0 when there is no anchor.
				if (!isTable)
				{
					int diff = 0;
					if (anchorObjTemp != null)
					{
						diff = FloatLayout.checkOutOfBounds(anchorObjTemp, startFloatOffsetPara,
								endFloatOffsetPara, null, offset, floatObj, info, wrapType);
					}
					floatObj.setRelativeDiff((byte) diff);
				}
			}
		}

		if (needContent)
		{
			// The overlap pass lists autoshapes first, then the floats not already listed. A full
			// pass resolves layout type 5 and then type 4; otherwise types 0 to 3 are resolved
			// together.
			List allObjList = null;
			if (autoshapesList != null && autoshapesList.size() > 0)
			{
				allObjList = new LinkedList();
				allObjList.addAll(autoshapesList);
				Object obj;
				for (int i = 0; i < floatsList.size(); i++)
				{
					obj = floatsList.get(i);
					if (!allObjList.contains(obj))
					{
						allObjList.add(obj);
					}
				}
			}
			else
			{
				allObjList = floatsList;
			}

			if (allObjList.size() > 1)
			{
				int topStart = 0;
				int rightStart = 3;
				if (rooObj == null)
				{
					rooObj = FloatLayout.findLayoutParent(anchorObjTemp, false);
				}

				if (isForAll)
				{
					topStart = rightStart = 5;
					FloatLayout.resolveOverlaps(pDoc, rooObj, anchorObjTemp, startFloatOffsetPara,
							endFloatOffsetPara, allObjList, topStart, rightStart, alignFlags);
					topStart = rightStart = 4;
				}

				FloatLayout.resolveOverlaps(pDoc, rooObj, anchorObjTemp, startFloatOffsetPara,
						endFloatOffsetPara, allObjList, topStart, rightStart, alignFlags);
			}
		}
	}

	/**
	 * Runs layoutObjects without autoshapes.
	 */
	public static void layoutObjectsAll(Document2 pDoc, LayoutView parentViewPara,
			LayoutView anchorObjPara, long startFloatOffsetPara, long endFloatOffsetPara,
			List floatsList, boolean inTypeChanged)
	{
		layoutObjects(pDoc, parentViewPara, anchorObjPara, startFloatOffsetPara,
				endFloatOffsetPara, floatsList, null, inTypeChanged);
	}

	/**
	 * Applies to offset the same correction for non-inline views as computeLayoutOffset. A view
	 * that is not inline loses its own position and is placed after the nearest inline previous
	 * sibling, according to the parent's direction. An inline view leaves offset unchanged.
	 */
	public static void adjustForInline(LayoutView inView, com.android.a.a.d.a offset)
	{
		LayoutView view = inView;
		while (view != null && !view.isInline())
		{
			view = view.getPreView();
		}
		if (view != inView)
		{
			offset.g(-inView.getX(), -inView.getY());
			if (view != null)
			{
				LayoutView parent = inView.getParent();
				float x, y;
				short dir = parent != null ? parent.getDirection() : 2;
				if (dir == 0)
				{
					x = view.getLayoutLocation((byte) 0)
							+ view.getLayoutSpan((byte) 0);
					y = parent != null ? parent.getY() : view
							.getLayoutLocation((byte) 1);
				}
				else if (dir == 1)
				{
					x = view.getLayoutLocation((byte) 0);
					y = view.getLayoutLocation((byte) 1);
				}
				else
				{
					x = parent != null ? parent.getX() : view
							.getLayoutLocation((byte) 1);
					y = view.getLayoutLocation((byte) 1)
							+ view.getLayoutSpan((byte) 1);
				}

				offset.g(x, y);
			}
		}
	}

	// 非内联对象重新布局
	private static void layoutShape(LayoutView parent, LayoutView baseView, LayoutItem item,
			EditableObject object, com.android.a.a.d.p.b rect, boolean offchanged) {
		// A missing LayoutInfo returns before any change and leaves the coordinate state as it
		// was.
		LayoutInfo info = object.getLayoutInfo();
		if (info == null) {
			return;
		}
		/** 旧的期望位置 */
		com.android.a.a.d.n tranform = object.cloneOutline();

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
		// The shape's current rectangle from WPShapeUtil is written into rect when one is given.
		com.android.a.a.d.p.b shapeRect = WPShapeUtil.getRealRect(object,
				rect == null ? new com.android.a.a.d.p.b() : rect);

		// If the shape already sits at the new origin (within 1 unit when offchanged), only the
		// item's position is refreshed relative to shapeParent. This happens only when the parent
		// InsetLayoutNode does not hold the object as an item, and it returns without setting
		// state 2.
		if (Math.abs((int) (shapeRect.a - newX)) <= (offchanged ? 1 : 0)
				&& Math.abs((int) (shapeRect.b - newY)) <= (offchanged ? 1 : 0)) {
			if (item != null && parent instanceof InsetLayoutNode
					&& ((InsetLayoutNode) parent).findItem(object) == null) { // choice: the layout items of a parent are kept by InsetLayoutNode (findItem), as at the top of this class
				if (!item.isInvalidate()) {
					item.setInvalidate(true);
				}
				// getX and getY are read while the item is invalidated and again after; the second
				// values are stored minus the parent's offset in shapeParent.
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
			// Otherwise the new origin is made relative to parent; parentX and parentY are added
			// back later.
			if (parent != shapeParent) {
				com.android.a.a.d.a off = getLayoutOffset(parent, shapeParent, true);
				parentX = (float) off.f();
				parentY = (float) off.g();
				newX -= parentX;
				newY -= parentY;
			}
		}

		// 未旋转且位置与实际区域一致时按对齐方式布局, 否则直接平移
		boolean shifted = !(object.getRotationAngle() == 0
				&& (int) object.getLeft(false) == (int) shapeRect.a
				&& (int) object.getTop(false) == (int) shapeRect.b); // choice: false reads the position with its anchor
		boolean layouted = false;
		// Aligned case: the reference offsets give shift. offx and offy, the shape's distance from
		// them, are stored when either differs from the current offset under compareLength code 6.
		if (!shifted) {
			long offset = baseView.getStartOffset(parent.getDocument());
			long pos = WpTextUtils.getAreaMask(offset);
			boolean textbox = pos == 2305843009213693952L
					|| pos == 1152921504606846976L;

			int align = (textbox ? 0 : getAlignFlags(parent));

			com.android.a.a.d.n.a shift = new com.android.a.a.d.n.a();

			ViewBounds b = new ViewBounds(); // choice: findAlignTarget fills a ViewBounds; axis 0 sets x, axis 1 sets y
			LayoutView horTarget = findAlignTarget(parent, null, 0L, 0L, align,
					0, offset, null, info, b);
			LayoutView verTarget = findAlignTarget(parent, null, 0L, 0L, align,
					1, offset, null, info, b);

			com.android.a.a.d.a ol = getLayoutOffset(horTarget, parent, true);
			ol.g(b.x, 0.0);

			shift.a = ol.f();

			float objw = shapeRect.c;
			float offx;
			// In far-edge flows with a reference of another type, the offset is measured from the
			// reference's far edge, less the object width.
			if (!textbox && ((align & 2) != 0 && horTarget.getType() != parent.getType())) {
				offx = (float) (shift.a - objw
						+ horTarget.getWidth() - newX);
				shift.a = newX - offx;
			} else {
				offx = newX - (float) ol.f();
			}

			ol = getLayoutOffset(verTarget, parent, true);
			ol.g(0.0, b.y);
			shift.b = ol.g();
			float offy = newY - (float) ol.g();

			if (ViewUtil.compareLength(offx, // choice: code 6 of compareLength is "!=" at twip precision
					object.getOffsetX(), 6)
					|| ViewUtil.compareLength(offy,
							object.getOffsetY(), 6)) {
				object.setOffset(offx, offy, true);
				layouted = true;
			}

			// shift is moved back to shapeParent coordinates before being compared with the old
			// outline; a change of a whole unit stores the new offset and page position.
			shift.a += (double) parentX;
			shift.b += (double) parentY;

			if (tranform == null || (int) shift.a != (int) tranform.a()
					|| (int) shift.b != (int) tranform.b()) {
				object.setOffset(shift);
				info.setPageX(newX);
				info.setPageY(newY);

				layouted = true;
			}
		} else {
			// Shifted case: a layout type 6 object first loses its own offset, and the real
			// rectangle is read again.
			if (object.getOffsetX() != 0.0f
					|| object.getOffsetY() != 0) {

				if (object.getLayoutType() == 6) {
					object.setOffset(0.0f, 0.0f, true);
				}
				shapeRect = WPShapeUtil.getRealRect(object, shapeRect);
			}

			// Unrotated objects move by the difference between their anchored position and their
			// rectangle.
			if (object.getRotationAngle() == 0) {
				newY = object.getTop(false) - shapeRect.b + newY;
				newX = object.getLeft(false) - shapeRect.a + newX + parentX;
				newY = newY + parentY;

				if (tranform == null
						|| (int) newX != (int) tranform.a()
						|| (int) newY != (int) tranform.b()) {
					com.android.a.a.d.n.b page = new com.android.a.a.d.n.b(newX, newY);

					object.setOffset(page);
					info.setPageX((float) page.a()
							+ object.getOffsetX());
					info.setPageY((float) page.b()
							+ object.getOffsetY());

					layouted = true;
				}
			} else {
				// Rotated objects move by the rectangle's distance from the new origin, added to
				// the old outline when there is one.
				newX = (float) (newX + (parentX - shapeRect.a));
				newY = (float) (newY + (parentY - shapeRect.b));

				if ((int) newX != 0 || (int) newY != 0) {
					if (tranform != null) {
						newX = (float) (newX + tranform.a());
						newY = (float) (newY + tranform.b());
					}
					object.setOffset(new com.android.a.a.d.n.b(newX, newY));
				}
				layouted = true;
			}
		}

		// After a move, the item is refreshed as in the early case. For shifted shapes, an editor
		// in edit mode 2 also gets its bounds reset.
		if (layouted) {
			if (item == null && parent instanceof InsetLayoutNode) {
				item = ((InsetLayoutNode) parent).findItem(object);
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

		// Every path that reaches here ends in state 2.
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
	public static void adjustChildLayout(LayoutView parent, LayoutItem e) {
		// Layout type 6 does nothing. For a shape whose child view has a parent, the child is
		// moved under parent and the item is laid out at its own bounds.
		LayoutInfo info = e.getInfo();
		if (info == null) {
			return;
		}
		if (info.getLayoutType() == 6) {
		} else {
			LayoutView view = e.getChildView();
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
	public static void layoutObjects(LayoutView parent, LayoutItem e, com.android.a.a.ae rect,
			float zoom, boolean offchanged) {
		// With offchanged, a parent without siblings is skipped entirely.
		if (offchanged && parent.getPreView() == null
				&& parent.getNextView() == null) {
			return;
		}

		LayoutInfo iinfo = e.getInfo();
		if (iinfo == null) {
			return;
		} else if (iinfo instanceof ObjectContainer) {
			// Each text box (object type 7 or 1 with a TextObject editor) is relaid when
			// offchanged is false, when its view moved to another parent, or when it is pending.
			// When its content size changes under span policy 1 or 2, the text box is
			// recalculated.
			ObjectContainer containerInfo = (ObjectContainer) iinfo;
			EditableObject[] objects = containerInfo.getCurrentObjects();
			int count = objects == null ? 0 : objects.length;
			for (int i = 0; i < count; i++) {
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
				if (!offchanged || np != parent || isLayoutPending) {
					view.setParent(parent);
					float offw = view.getContentWidth();
					float offh = view.getContentHeight();

					view.layoutAll();

					float ow = 0;
					float oh = 0;
					int align = 0;
					if ((align = view.getLayoutSpanPolicy((byte) 0)) == 2
							|| align == 1) {
						ow = (view.getContentWidth() - offw);
					}
					if ((align = view.getLayoutSpanPolicy((byte) 1)) == 2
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
						view.setPageStartFlagOrPending(false);
					}
				}
			}
		} else {
			iinfo.getLayoutType();
			// Other infos relay the shape's child view under the same conditions.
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
							((FlowRootView) childView).setPageStartFlagOrPending(false);
						}
					}
				}
			}
		}
		// layoutItem then realigns the item itself on every path that gets past the early returns.
		layoutItem(parent, e, iinfo, rect, zoom);
	}

	// 根据对齐方式重新计算浮动项的位置偏移
	private static void layoutItem(LayoutView root, LayoutItem item,
			LayoutInfo info, com.android.a.a.ae rect, float zoom) {
		// Realigns one item to its references, clamps it to the usable area when needed, writes
		// the new transform and marks state 2. It returns earlier, without changing the state,
		// when the target is not under root or the position did not change.
		Document2 doc = root.getDocument();
		long offset = item.getStartOffset(doc);

		ViewBounds bounds = new ViewBounds(); // choice: as above, x and y are the aligned offsets
		long part = WpTextUtils.getAreaMask(offset);
		boolean textbox = part == 2305843009213693952L
				|| part == 1152921504606846976L;
		int align = (textbox ? 0 : getAlignFlags(root));

		LayoutView parent = item.getParent();
		LayoutView targetParent = root;

		// A shape whose parent has a different parent from root's aligns against its own layout
		// parent instead of root.
		if (parent != null
				&& item.getRow() == 49
				&& root.getParent() != parent.getParent()) {
			targetParent = findLayoutParent(parent, false);
		}

		boolean haschanged = false;
		// Nothing happens unless targetParent is root, or one of its ancestors is root or has
		// root's type.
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
		LayoutItem layoutitem = null;
		long start = 0;
		long end = 0;
		// Non-shape items pass themselves and their own offsets to findAlignTarget; shapes pass no
		// item and offsets 0.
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
		ol.g(bounds.x, 0.0);

		shift.a = ol.f();

		ol = getLayoutOffset(verTarget, targetParent, true);
		ol.g(0.0, bounds.y);
		shift.b = ol.g();

		// The usable area inside a ContainerView is its insets (each at least 1) plus one unit,
		// e.g. inset 5 gives left 6; other views keep a 1-unit border.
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
		// Fixed types replace the current position by the computeAlignShift result; free
		// horizontal types only lose margin 4.
		if (align0 >= 0) {
			float nx = computeAlignShift(targetParent, horTarget, 0, 0, item, info, bounds);
			shift.a -= (double) (shapeX - nx + bounds.x);
		} else {
			shift.a -= (double) item.getObjViewMargin((byte) 4);
		}

		byte align1 = info.getVerAlignType();
		if (align1 >= 0) {
			float ny = computeAlignShift(targetParent, verTarget, 0, 1, item, info, bounds);
			shift.b -= (double) (shapeY - ny + bounds.y);
		}

		// curX and curY are the new position; if it matches the bounds less the parent offset to
		// under one unit, the method returns.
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
			// An object that fits is moved back inside; e.g. right 500, width 100 and curX 450
			// give left 400. An object wider than the area, or starting before its left edge, is
			// set at the left limit.
			if (!(shapeW > right) && !(curX < left)) {
				if ((curX + shapeW) > right) {
					left = right - shapeW;
				} else {
					left = curX;
				}
			}

			float th = 0;
			// For the tested area mask, the enclosing PageView's height is taken off the bottom
			// limit.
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
		// With a clip rectangle, the item is updated only when its zoomed bounds intersect it.
		if (rect != null) {
			invalidate = rect.intersects(
					(shift.a + shapeX) * zoom,
					(shift.b + shapeY) * zoom,
					boundsRect.c * zoom,
					boundsRect.d * zoom);
		}

		if (invalidate) {
			// Fixed types take the delta from the object bounds; free ones subtract the old
			// transform. Deltas under one unit on both axes leave the item as it is.
			if (align0 >= 0) {
				curX = (float) shift.a()
						+ shapeX - boundsRect.a;
			} else {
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
	
	/**
	 * Sets coordinate state 0 on every info in the list; a null list does nothing.
	 */
	public static void resetCoordinateStates(List<LayoutInfo> list) {
		if (list != null) {
			for (LayoutInfo info : list) {
				info.setCoordinateState((byte) 0);
			}
		}
	}
	
	/**
	 * An empty list is left as it is; otherwise the list is sorted in place by comp.
	 */
	public static void sortItems(List<LayoutItem> list, Comparator comp) {
		if (list.size() <= 0)
			return;
		
		Collections.sort(list, comp);
	}

	/**
	 * Sorts array[left..right] in place. With step 2 the array holds pairs keyed by their first
	 * element, and left and right must point at the first element of a pair.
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
	public static boolean applyRelativeDiffs(Document2 doc, LayoutView view,
			List secs) {
		// Returns true at the first item that needs relayout, and false when none does or secs is
		// null.
		if (secs == null)
			return false;
		Iterator secItems = secs.iterator();
		if (secItems == null)
			return false;

		// Items anchored in [view start, element end) are checked; for fragment views the
		// containment range ends at the view's own end.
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
			LayoutItem se = (LayoutItem) secItems.next();
			LayoutInfo info = se.getInfo();
			if (info == null) {
				continue;
			}
			long offset = se.getStartOffset(doc);
			if (offset >= 0) {
				if (offset < soffset || offset >= eoffset) {
					continue;
				}

				int layoutType = info.getLayoutType();

				if (layoutType <= 3 && layoutType >= 0
						&& !(se instanceof FloatFrameView)) {
					AttributeStyleManager asm = (AttributeStyleManager) doc.getAttributeStyleManager();
					if (asm.getPageSetup(((se instanceof FTView) ? se.getElement() // choice: the frame property is the frame setup of attribute 32654 (getPageSetup)
							: doc.getParagraph(offset)).getAttributes()) != null) {
						layoutType = 5;
					}
				}

				// Items anchored past that end are removed from secs and count as a change, unless
				// their type is above 3.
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

					// The check passes the layout type as depth, so types above 3 give 0. A result
					// of 1, or a change from the stored flag, counts as a change.
					int result = checkOutOfBounds(view, soffset, lendoffset, off, offset,
							se, info, layoutType);

					if (result == se.getRelativeDiff() && result == 0) {
						continue;
					}
					se.setRelativeDiff((byte) result);
				}
			}
			// Items with a negative offset also reach here and count as a change at once.
			changed = true;
			break;
		}
		return changed;
	}

	/**
	 * Hole-based partition: the pivot (the first record) is lifted out, elements are moved into
	 * the hole from alternate ends, and the pivot is written where the ends meet. Example with
	 * step 1 on [3,1,4,2]: the result is [2,1,3,4] and the return value is 2. Steps other than 1
	 * and 2 return left unchanged.
	 */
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
	
	/**
	 * Long.MAX_VALUE when nothing has been recorded since resetOffsetRange.
	 */
	public static long getMinOffset() {
		return minOffset;
	}

	/** The largest offset recordOffsetRange has seen since resetOffsetRange (0 when none). */
	public static long getDirtyEnd() {
		return cachedOffset;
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
	public static long removeAffectedItems(Document2 doc, LayoutView view, long end,
			long offset, List<LayoutItem> list, List<LayoutInfo> relays) {
		// Items with a negative start are kept. Items in another area than offset are removed when
		// view does not contain their start. Items in offset's area ending at or past end are
		// removed unless anchored before offset; shapes with another parent are instead kept only
		// when both that parent and view contain their start. Items ending before end are removed
		// only when they are shapes anchored at or after offset.
		Iterator<LayoutItem> it = list.iterator();

		long posonInc = WpTextUtils.getAreaMask(offset);
		long soffset = 0;
		while (it.hasNext()) {
			LayoutItem item = it.next();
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
					posoff = WpTextUtils.getAreaMask(startoff);
					if (posoff != posonInc) {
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
					// Removed items that are listed in relays go back to state 0 so they are
					// placed again.
					if (relays != null && relays.contains(info)) {
						info.setCoordinateState((byte) 0);
					}
					// The smallest start among removed items in offset's area (shapes only when
					// parented by view) is returned, with 0 treated as unset; e.g. starts 50 then
					// 20 give 20.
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
				it.remove();
			}
		}

		return soffset;
	}
	
}
