package emo.table.view;

import app.table.view.node.CellView;
import app.table.view.node.FollowView;
import emo.api.table.view.TableFrame;
import emo.doc.model.Document2;
import emo.api.text.model.Element;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.ViewBounds;
import emo.interfacekit.table.RowList;
import emo.interfacekit.table.TableUtils2;
import emo.simpletext.layout.CharAttributes;
import emo.wp.layout.CompositeView;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.ParagraphAttributes;
import emo.simpletext.layout.TextLayoutUtil;
import emo.simpletext.model.StyleDocument;
import emo.wp.layout.DirectionUtil;
import emo.wp.layout.ParaView;
import emo.wp.model.AttributeStyleManager;
import java.util.Vector;

public class TableCellView2 extends CompositeView implements CellView {

	protected FollowView firstFollow;

	/**
	 * Last measured content extent, used to report size changes to the previous cell.
	 */
	float lastHeight;

	/**
	 * Strategy that does most of the layout work for us.
	 */
	protected FlowTableStrategy layoutStrategy;

	private int flags2;

	private float accumulatedHeight;

	SpanState cachedState; // pending span values reused by the next incremental layout

	CellState anchor;

	byte borderFlags;

	float minSpan = 0.0f;

	static class CellState {
		int index;
		LayoutView view;
		int count;

		void reset() {
			index = 0;
			view = null;
			count = 0;
		}
	}

	private static class SpanState {
		int count;

		float leadingSpan = 0.0f;

		float height = 0.0f;

		void reset() {
			count = 0;
			leadingSpan = 0.0f;
			height = 0.0f;
		}
	}

	/**
	 * 布局单元格内的子视图
	 */
	private LayoutView layoutChildren(Document2 doc, LayoutContext context, ParagraphAttributes p,
			CharAttributes rchar, Vector lines, Vector wrappers, long start, long layoutStart, long viewStart, long viewEnd, short align, int flags,
			float maxSpan, ViewBounds bounds, ParaView startView, boolean initLayout) {
		TableViewLayout tvl = (TableViewLayout) getTableContext().getLayout();
		if (tvl != null) {
			tvl.setDocument(doc);
			tvl.setContext(context);
			tvl.setParaAttributes(p);

			Vector items;
			// Reuse the caller's line vector when one is given, cleared first so items from a
			// previous pass never leak into this one; otherwise a fresh vector is used.
			if (lines == null) {
				items = new Vector<>();
			} else {
				lines.clear();
				items = lines;
			}

			// A full layout first drops the recorded offsets between start and viewEnd so the
			// paragraphs are measured from scratch.
			if (initLayout) {
				removeOffsets(doc, start, viewEnd);
			}
			collectItems(items);

			// The incoming flags are copied with bits 19, 2 and 8 cleared and bits 3, 4, 16, 21
			// and 22 set; the caller's flags value itself is left unchanged.
			int newFlags = TextLayoutUtil.setBit(flags, 19, false);
			newFlags = TextLayoutUtil.setBit(newFlags, 3, true);
			newFlags = TextLayoutUtil.setBit(newFlags, 2, false);
			newFlags = TextLayoutUtil.setBit(newFlags, 8, false);
			newFlags = TextLayoutUtil.setBit(newFlags, 4, true);
			newFlags = TextLayoutUtil.setBit(newFlags, 16, true);
			newFlags = TextLayoutUtil.setBit(newFlags, 21, true);
			newFlags = TextLayoutUtil.setBit(newFlags, 22, true);

			AttributeStyleManager asm = (AttributeStyleManager) doc.getAttributeStyleManager();
			SpanState state;
			float spanDelta;
			int count;
			float shift;
			// An incremental pass picks up the span, count and height left pending by the previous
			// pass and consumes them, so the cached state applies to exactly one later call.
			if (!initLayout && (state = this.cachedState) != null) {
				spanDelta = state.leadingSpan;
				count = this.cachedState.count;
				shift = this.cachedState.height;
				this.cachedState = null;
			} else {
				spanDelta = 0.0f;
				count = 0;
				shift = 0.0f;
			}

			CellView pre = getPrevCell();
			TableCellView2 preCell = (TableCellView2) pre;
			// Only when the previous cell has finished layout and this is a full layout are the
			// cached width and height zeroed before remeasuring.
			if (preCell.isLayoutDone() && initLayout) {
				setCachedWidth(0.0f);
				setCachedHeight(0.0f);
			}
			long viewElemEnd = getElemEnd(doc);
			StyleDocument sd = context.styleModel;
			StyleDocument doc2 = isMerged() ? TableUtils2.documentModel : sd;
			RowList insets = getCellInset();
			boolean firstPara = (getPreFollow() == null && startView == getChildView());
			// A non-empty cell style on the previous cell means the text offset and alignment must
			// be recomputed after the paragraphs move.
			boolean needRecaluteHeight = pre.getCellStyle().count() != 0;
			float deltaWidth;
			LayoutView ret;
			if (layoutStrategy.isBatched()) {
				if (initLayout) {
					LayoutView cur = startView;
					ret = null;
					boolean first = firstPara;
					boolean runLaidOut = false;
					while (cur != null) {
						applyElementAttrs(doc, asm, doc2, context, rchar, cur.getElement(), first, viewElemEnd);
						if (first) {
							first = false;
						}
						if (!context.keepCarryOver) {
							rchar.carryOver = false;
						}
						rchar.firstRun = false;
						rchar.tabRun = false;
						rchar.spaceRun = false;
						rchar.breakRun = false;

						// Spans are tracked as negative-before plus after, giving the change; for
						// example a paragraph going from 20 to 26 yields oldh = -20 + 26 = 6.
						float oldh = -cur.getLayoutSpan((byte) 0);
						ParaView p1 = (ParaView) cur;
						int row = insets.indexOfRow(p1.getStartOffset(doc), doc);
						float newh = -insets.getRowSpacing(row);

						// lay out with the direction reset, restored afterwards
						byte vertical = rchar.direction;
						rchar.direction = 0;
						boolean layoutNow;
						// Type 4 views lay themselves out; their own axis-1 span change decides
						// whether the owning strategy is marked dirty with bit 12.
						if (p1.getType() == 4) {
							float p1h = -p1.getLayoutSpan((byte) 1);
							p1.layout(doc, context, p, rchar, items, wrappers, null, start, viewStart, viewElemEnd, align, newFlags, maxSpan);
							p1h += p1.getLayoutSpan((byte) 1);
							if (p1.isWrap()) {
								items.add(p1);
								if (p1h != 0.0f) {
									((FTView) p1).getStrategy().parent.setDirtyBit(12);
								}
							}
							layoutNow = true;
						} else {
							float le = p1.getHeight();
							DirectionUtil.layoutRun(doc, context, p, rchar, p1, items, wrappers, p1.getLayoutLocation((byte) 0),
									p1.getLayoutLocation((byte) 1), Float.MAX_VALUE, Float.MAX_VALUE, viewElemEnd, false, newFlags);
							// The run layout can alter the paragraph height, so the height
							// measured beforehand is restored.
							p1.setHeight(le);
							runLaidOut = true;
							layoutNow = false;
						}

						float span = p1.getLayoutSpan((byte) 0);
						if (layoutNow) {
							newh = 0.0f;
						} else {
							newh += span;
						}

						if (newh != 0.0f) {
							insets.setWidth(insets.getWidth() + newh);
							insets.setRowSpacing(row, span);
							insets.setRowHeight(row, span);
						}
						oldh += span;
						// Wrapped views keep their position and do not add to the running shift;
						// every other paragraph is moved back by its own growth.
						if (oldh != 0.0f && !p1.isWrap()) {
							p1.setX(p1.getX() - oldh);
						}
						if (!p1.isWrap()) {
							shift += oldh;
						}
						spanDelta += oldh;
						rchar.direction = vertical;
						long endPos = cur.getEndOffset(doc);
						cur = cur.getNextView();
						// Layout continues while the paragraph ends before viewEnd, or ends
						// exactly at it with more than one offset in the range; otherwise the
						// following view is returned as the resume point.
						if (endPos <= viewEnd && (endPos != viewEnd || viewEnd - start > 1L)) {
							if (cur != null && !((ParaView) cur).isWrap()) {
								cur.setX(cur.getX() - shift);
							}
						} else {
							ret = cur;
							cur = null;
						}
						count++;
					}

					if (items != null && items.size() > 0) {
						addTransforms(items);
					}

					// When the previous cell's width changes after runs were laid out, the whole
					// pass is abandoned: the cell and its last follow are marked for relayout, the
					// items are discarded and empty bounds are reported.
					if (layoutStrategy.updateCellWidth(preCell, runLaidOut, items) && runLaidOut) {
						layoutStrategy.setDirtyBit(11);
						setNeedsLayout(true);
						((TableCellView2) getLastFollow()).setState(12, true);
						items.clear();
						bounds.setBounds(0.0f, 0.0f, 0.0f, 0.0f);
						return null;
					}

					// the text offset may have changed with the cell width; shift the paragraphs.
					if (runLaidOut && needRecaluteHeight) {
						float w = getTextOffset();
						for (LayoutView child = getChildView(); child != null; child = child.getNextView()) {
							if (!((ParaView) child).isWrap()) {
								child.setX(child.getX() - w);
							}
						}
					}
				} else {
					ret = null;
				}

				float total = 0.0f + spanDelta;
				// With at most one paragraph counted so far, only the start view is laid out
				// again; on an incremental pass its attributes must be applied here because the
				// loop above did not run.
				if (count <= 1) {
					if (!initLayout) {
						applyElementAttrs(doc, asm, doc2, context, rchar, startView.getElement(), firstPara, viewElemEnd);
						if (!context.keepCarryOver) {
							rchar.carryOver = false;
						}
						rchar.firstRun = false;
						rchar.tabRun = false;
						rchar.spaceRun = false;
						rchar.breakRun = false;
					}

					float tmp = 0.0f - startView.getLayoutSpan((byte) 0);
					if (startView.getType() != 4) {
						startView.getElement();
						layoutParagraph(doc, context, p, rchar, items, wrappers, start, viewStart, newFlags, startView, viewElemEnd);
					}
					float change = tmp + startView.getLayoutSpan((byte) 0);
					deltaWidth = total + change;
					startView.getEndOffset(doc);
					if (!startView.isWrap()) {
						shift += change;
					}
					LayoutView nextView = (ParaView) startView.getNextView();
					if (nextView != null) {
						ret = nextView;
					}
				} else {
					ParaView cur = startView;
					float moved = 0.0f;
					float deltaHeight = 0.0f;

					while (cur != null) {
						applyElementAttrs(doc, asm, doc2, context, rchar, cur.getElement(), firstPara, viewElemEnd);
						if (firstPara) {
							firstPara = false;
						}

						if (!context.keepCarryOver) {
							rchar.carryOver = false;
						}

						float tmp = 0.0f - cur.getLayoutSpan((byte) 0);

						rchar.firstRun = false;
						rchar.tabRun = false;
						rchar.spaceRun = false;
						rchar.breakRun = false;

						if (cur.getType() != 4) {
							layoutParagraph(doc, context, p, rchar, items, wrappers, start, viewStart, newFlags, cur, viewElemEnd);
						}

						float change = tmp + cur.getLayoutSpan((byte) 0);
						deltaHeight += change;
						if (!cur.isWrap()) {
							moved += change;
						}

						long endPos = cur.getEndOffset(doc);
						cur = (ParaView) cur.getNextView();
						// This end test is the negation of the continue test in the full layout
						// loop, so both paths stop at the same paragraph.
						if (endPos >= viewEnd && (endPos != viewEnd || viewEnd - start <= 1L)) {
							ret = cur;
							cur = null;
							continue;
						}
						if (cur != null && !cur.isWrap()) {
							cur.setX(cur.getX() - moved);
						}
					}

					shift += moved;
					deltaWidth = total + deltaHeight;
				}
			} else {
				ParaView cur = startView;
				ret = null;
				deltaWidth = 0.0f;
				while (cur != null) {
					Element element = cur.getElement();
					applyElementAttrs(doc, asm, context.styleModel, context, rchar, element, firstPara, viewElemEnd);
					if (firstPara) {
						firstPara = false;
					}
					if (!context.keepCarryOver) {
						rchar.carryOver = false;
					}
					rchar.firstRun = false;
					rchar.tabRun = false;
					rchar.spaceRun = false;
					rchar.breakRun = false;
					float tmp = -cur.getLayoutSpan((byte) 0);
					layoutParagraph(doc, context, p, rchar, items, wrappers, start, viewStart, newFlags, cur, viewElemEnd);
					float change = tmp + cur.getLayoutSpan((byte) 0);
					if (cur.getType() == 4) {
						FTView view = (FTView) cur;
						if (view.isWrap()) {
							items.add(cur);
							if (change != 0.0f) {
								TableFrame frame = view.getStrategy().getTableFrame();
								if (frame != null) {
									((FlowTableStrategy) frame.getStrategy()).setDirtyBit(12);
								}
							}
						}
					}
					deltaWidth += change;
					if (!cur.isWrap()) {
						shift += change;
					}
					long endPos = cur.getEndOffset(doc);
					cur = (ParaView) cur.getNextView();
					if (endPos >= viewEnd && (endPos != viewEnd || viewEnd - start <= 1L)) {
						ret = cur;
						cur = null;
					} else if (cur != null && !cur.isWrap()) {
						// Unlike the batched paths, this path adds the accumulated shift to the
						// next paragraph's x.
						cur.setX(cur.getX() + shift);
					}
				}
			}

			if (items != null && items.size() > 0) {
				addTransforms(items);
			}
			// The items vector may be the caller's lines vector, so it is always emptied before
			// returning.
			items.clear();

			// Cells of type 34 or 32, and cells whose layout is empty, leave their transforms
			// unflushed.
			if (getType1() != 34 && getType1() != 32 && !isLayoutEmpty()) {
				flushTransforms(true);
			}

			// Paragraphs after the resume point were not laid out again, so they are moved by the
			// total shift to stay adjacent to the changed ones.
			if (deltaWidth != 0.0f || shift != 0.0f) {
				for (; ret != null; ret = ret.getNextView()) {
					if (!((ParaView) ret).isWrap()) {
						ret.setX(ret.getX() - shift);
					}
				}

				accumulatedHeight += shift;
				float width = getTextWidth(false);
				// The reported height is the larger of the accumulated shift and the text width,
				// and only its difference from the last reported value goes to the previous cell;
				// for example going from 40 to 46 adds 6.
				float h = Math.max(accumulatedHeight, width);
				float tmp = h - lastHeight;
				lastHeight = h;
				bounds.setBounds(0.0f, 0.0f, deltaWidth, 0.0f);
				pre.setContentHeight(pre.getContentHeight() + tmp);
			}

			if (needRecaluteHeight) {
				adjustAlignment(accumulatedHeight);
			}

			layoutStrategy.parent.setDirtyBit(12);
		}

		// Every path returns null; the resume view in ret is used only inside this method.
		return null;
	}

	/** Sets or clears one bit of the flag mask. **/
	private void setFlag(int index, boolean set) {
		if (set) {
			// Bits at index 31 and above wrap within the int, because Java masks the shift
			// distance to its low five bits.
			flags2 = 1 << index | flags2;
		} else {
			flags2 = ~(1 << index) & flags2;
		}
	}

	/**
	 * Delegates the row layout of one paragraph view to CellMetrics.
	 */
	private void layoutFloating(Document2 doc, LayoutContext context, ParagraphAttributes p,
			CharAttributes rchar, Vector lines, Vector wrappers, long layoutStart, long viewStart, int flags,
			ParaView pv, long size) {
		CellMetrics.layoutRow(doc, context, p, rchar, lines, wrappers, layoutStart, viewStart, size, flags, pv, isLayoutDone());
	}

	/**
	 * Sets up the insets from the parent row unless flag 21 is set.
	 */
	private void refreshLayout() {
		if (!testFlag(21)) {
			RowView row = getParentFrag();
			if (row != null) {
				setupInsets(row);
			}
		}
	}

	/**
	 * 根据 (x,y) 坐标定位在视图的偏移量
	 */
	private long mapPointToModel(float x, float y, boolean[] trailingEdge, boolean returnEOF) {
		float px = x + getParentFrag().getX();
		FollowView cview = getPreFollow();
		TableCellView2 cell;
		// skip preceding follow cells of type 32, adding their spans
		while (true) {
			cell = (TableCellView2) cview;
			if (cell == null || cell.getType1() != 32) {
				break;
			}
			y += cell.getLayoutSpan((byte) 1);
			cview = cell.getPreFollow();
		}

		// A chain made only of type 32 cells, or no preceding follow at all, maps to -1.
		if (cell == null) {
			return -1L;
		}

		float py = y + cell.getParentFrag().getLayoutSpan((byte) 1);
		// x is moved into the found cell's row coordinates by adding this row's x and subtracting
		// that row's x.
		return cell.viewToModel(px - cell.getParentFrag().getX(), py, trailingEdge, returnEOF);
	}

}
