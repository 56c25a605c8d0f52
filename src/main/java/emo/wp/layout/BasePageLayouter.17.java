package emo.wp.layout;
import emo.i.i.layout.LayoutEngine;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.ViewBounds;
import emo.api.text.model.Element;
import emo.commonkit.BitUtil;
import emo.commonkit.border.ManagedBorderBox;
import emo.simpletext.model.TextParagraph;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WpTextUtils;
import java.util.List;
import java.util.Vector;

/**
 * 文档页面布局引擎，负责页面上的块视图和段落面的布局。
 */
public class BasePageLayouter implements LayoutEngine {
	private boolean compactMode;
	private boolean keepTogether2;
	protected Object lock = new Object();
	protected emo.simpletext.layout.LayoutContext attrSet = new emo.simpletext.layout.LayoutContext();
	private emo.simpletext.model.TextModel fieldModel = new emo.simpletext.model.TextModel();
	protected emo.simpletext.layout.ParagraphAttributes paraAttrs = new emo.simpletext.layout.ParagraphAttributes();

	protected emo.simpletext.layout.CharAttributes layoutState = new emo.simpletext.layout.CharAttributes();
	protected AttributeStyleManager document;
	protected emo.doc.model.Document2 document2;
	protected long endLimit;
	protected Vector leftFloats = new Vector<>();
	protected Vector rightFloats = new Vector<>();
	protected emo.i.i.layout.FragmentSource borderD;


	/**
	 * 对页面上的元素进行布局，将其段落逐个排入页面的块视图中。
	 *
	 * @param parentView 页面视图
	 * @param index      索引
	 * @param elem       被布局的元素
	 * @param top        上边距
	 * @param bottom     下边距
	 */
	private void layoutElement(PageView parentView, int index, Element elem, float top, float bottom) {
		// This snapshot of the model state is restored before every exit, both at the early return
		// and at the end. Any new return path must also copy fieldModel back into
		// attrSet.modelState.
		this.fieldModel.copyFrom(this.attrSet.modelState);
		fillSectionStyle(this.paraAttrs, 2305843009213693952L, parentView, parentView.getElement());
		BlockView view = (BlockView) this.borderD.getChildByElement(elem, this.document2);
		int valid = 0;
		if (view != null) {
			// This is the x at which a block of this width sits flush against the right inset. For
			// example, with width 600, a view width of 200 and a right inset of 50, the result is
			// 350.
			float floater_x = this.paraAttrs.width - view.getWidth() - this.paraAttrs.rightInset;
			ParagraphView par = (ParagraphView) view.getParent();
			if (par != null && par.getBackground() == view && !this.containsView(parentView, par)) {
				// An existing block is kept only if its alignment, right-flush x, top and
				// remaining height all still match. An element containing a page number field
				// always goes through full layout.
				if (view.status == this.paraAttrs.align && !ViewUtil.containsPageNumField(this.document2, elem) && par != parentView && (floater_x == view.getX()) && (top == view.getY()) && (this.paraAttrs.height - top - bottom == view.getHeight())) {
					// Outside compact mode a matching block needs no new layout, so the method
					// returns here after restoring the model state.
					if (!this.compactMode) {
						parentView.resetChildren(false, this.borderD, this.document2);
						parentView.removeBlock(view);
						this.attrSet.modelState.copyFrom(this.fieldModel);
						return;
					}
					// In compact mode the matched block is dropped and valid stays 0, which lets
					// line 86 reuse the page background even when its parent differs.
					parentView.removeBlock(view);
					valid = 0;
				} else {
					if (par != parentView) {
						// The block is hidden only when it is owned by another paragraph view.
						view.hidden = true;
					}
					valid = 1;
				}
			} else {
				parentView.removeBlock(view);
				view.setParent(parentView);
				view.hidden = false;
				view.status = this.paraAttrs.align;
				valid = 1;
			}
		} else {
			view = (BlockView) NodeFactory.createView(elem, (short) 8, null);
			parentView.removeBlock(view);
			view.setParent(parentView);
			this.borderD.addChildElement(elem, view, this.document2);
			view.status = this.paraAttrs.align;
			valid = 1;
		}
		// The available width is half of the inner page width. For example, with width 600 and
		// insets of 50 and 50, it is 250.
		float width = (this.paraAttrs.width - this.paraAttrs.leftInset - this.paraAttrs.rightInset) / 2;
		float height = this.paraAttrs.height - top - bottom;
		BlockView newview = parentView.getBackground();
		// A fresh block is created when there is no background, or when the background has another
		// parent, except in compact mode after a match.
		if (newview == null || (!(this.compactMode && valid == 0) && newview.getParent() != parentView)) {
			newview = (BlockView) NodeFactory.createView(elem, (short) 8, null);
			parentView.removeBlock(newview);
			newview.setParent(parentView);
		} else {
			newview.clearFlags();
			Element e = newview.getElement();
			if (e != null && e != elem) {
				if (WpTextUtils.isNoteElement(this.document2, e)) {
					// A note's mapping is removed only while it still points at this view, so a
					// note mapped to another view keeps its entry.
					if (this.borderD.getChildByElement(e, this.document2) == newview) {
						this.borderD.removeChildElement(e, this.document2);
					}
				}
			}
			newview.setElement(elem);
			if (newview.getParent() == null) {
				newview.setParent(parentView);
			}
		}
		// This holds the first child not reused by the loop; whatever is left in it is deleted
		// after the loop.
		LayoutView missing = newview.getChildView();
		long elementStartOffset = elem.getStartOffset(this.document2);
		long elementEndOffset = elem.getEndOffset(this.document2);
		newview.setDirection((short) 0);
		int flags = 0;
		// Bit 4 marks the first fragment and is cleared after the first fragment is laid out. Bits
		// 19 and 25 follow compactMode and keepTogether2.
		flags = BitUtil.setBit(flags, 4, true);
		if (this.compactMode) {
			flags = BitUtil.setBit(flags, 19, true);
		}
		if (this.keepTogether2) {
			flags = BitUtil.setBit(flags, 25, true);
		}
		long ctxt = elem.getEndOffset(this.document2);
		// The hidden range start is kept only while a hidden range carries over from an earlier
		// call.
		if (!this.layoutState.inParaRange) {
			this.layoutState.rangeStart = -1;
		}
		LayoutView pv = null;
		ManagedBorderBox prevBorder = null;
		boolean firstFrag = true;
		float rightEdge = 0.0f;
		float leftEdge = 0.0f;
		// Each pass lays out one paragraph fragment, and the block grows leftward. For example,
		// with width 600, a right inset of 50 and rightEdge 120, x is 430.
		while (width > 0 && elementStartOffset < elementEndOffset) {
			newview.setLocation(this.paraAttrs.width - rightEdge - this.paraAttrs.rightInset, top);
			Element p = this.document2.getParagraph0(elementStartOffset);
			// 跳过隐藏的段落，并记录其范围
			while (p != null && ViewUtil.isHiddenRange(this.document2, this.document, this.attrSet, this.paraAttrs, p)) {
				this.layoutState.inParaRange = true;
				if (this.layoutState.rangeStart == -1) {
					this.layoutState.rangeStart = p.getStartOffset(this.document2);
				}
				this.layoutState.rangeEnd = p.getEndOffset(this.document2);
				elementStartOffset = p.getEndOffset(this.document2);
				if (elementStartOffset < elementEndOffset) {
					p = this.document2.getParagraph0(elementStartOffset);
				} else {
					// Once hidden paragraphs reach the element end, the range state is cleared and
					// the outer loop stops.
					this.layoutState.inParaRange = false;
					this.layoutState.rangeStart = -1;
					this.layoutState.rangeEnd = -1;
					p = null;
					break;
				}
			}
			if (p == null) {
				break;
			}
			LayoutView prevView = pv;
			pv = this.getOrCreateFragment(this.document2, newview, pv, missing, elementStartOffset, p);
			pv.setHidden(false);
			this.fillParaStyle((TextParagraph) p, this.layoutState);
			// Paragraphs with a pending border get unbounded width and do not consume width or
			// move the edges.
			if (this.layoutState.pendingBorder) {
				DirectionUtil.layoutElement2(this.document2, this.attrSet, this.paraAttrs, this.layoutState, (ParaView) pv, leftFloats, rightFloats, leftEdge, 0.0f, Float.MAX_VALUE, height, ctxt, true, flags);
			} else {
				boolean hasBorder = false;
				float borderWidth = 0f;
				ManagedBorderBox border = DirectionUtil.getCellBorder(prevView, (ParaView) pv, this.paraAttrs, this.layoutState, (short) 0);
				if (prevBorder != null && border != null && prevBorder.flagFour) {
					hasBorder = true;
					// 与前一个边框合并时，先收回前一个边框占用的宽度
					float collapsed = prevBorder.rightPadding + prevBorder.getRightExtent();
					leftEdge -= collapsed;
					width += collapsed;
					rightEdge -= collapsed;
					// When fixedSide is 2, the new border's thickness is charged instead. For
					// example, rightPadding 2 plus extent 1 gives 3 reclaimed, so width 100
					// becomes 103, and a thickness of 1.5 then leaves 101.5.
					if (border.fixedSide == 2) {
						leftEdge += border.thickness;
						width -= border.thickness;
						rightEdge += border.thickness;
						borderWidth = border.thickness;
					}
				}
				LayoutView v = DirectionUtil.layoutElement2(this.document2, this.attrSet, this.paraAttrs, this.layoutState, (ParaView) pv, leftFloats, rightFloats, leftEdge, 0.0f, width, height, ctxt, true, flags);
				float xx = pv.getLayoutSpan((byte) 0);
				rightEdge += xx;
				leftEdge += xx;
				width -= xx;
				// A non-null result means layout stopped. If it is another view, the rest
				// continues there. If it is pv itself, its span is backed out of rightEdge only,
				// and pv is deleted after the loop as missing.
				if (v != null) {
					if (v != pv) {
						missing = pv.getNextView();
						if (hasBorder) {
							prevBorder.setRightCollapsed(true);
							prevBorder.rightPadding = borderWidth;
						}
						break;
					} else {
						rightEdge -= xx;
						missing = pv;
						break;
					}
				} else if (hasBorder) {
					prevBorder.setRightCollapsed(true);
					prevBorder.rightPadding = borderWidth;
				}
				if (firstFrag) {
					flags = BitUtil.setBit(flags, 4, false);
					prevBorder = border;
					firstFrag = false;
				} else {
					prevBorder = border;
				}
			}
			elementStartOffset = pv.getEndOffset(this.document2);
			missing = pv.getNextView();
		}
		if (missing != null) {
			newview.deleteChild(missing, true);
		}
		// 宽度是由排入的段落面累加而成的。
		newview.setLocation(this.paraAttrs.width - rightEdge - this.paraAttrs.rightInset, top);
		// The block's width is the total span of the fragments laid out, not the available width.
		newview.setSize(rightEdge, height);
		// Header elements are never marked as wrapped.
		newview.setWrapped(!WpTextUtils.isHeaderElement(this.document2, elem));
		this.attrSet.modelState.copyFrom(this.fieldModel);
	}

	/**
	 * 从viewBlock开始逐个重新布局段落面，并更新文档视图的脏区域。
	 *
	 * @return 布局状态标志
	 */
	protected int layoutFragments(DocumentView docView, ParagraphView paraView,
	                              ParaView viewBlock, long startOffset, long endOffset, long minEndOffset,
	                              int layoutStatus, long sOffset, long eOffset, boolean layoutView) {
		// Both bounds are reset before every return.
		ViewBounds dirtyBounds = NodeFactory.obtainBounds();
		ViewBounds viewBounds = NodeFactory.obtainBounds();
		LayoutView parent = viewBlock.getParent();
		// The line count is taken before relayout. If it differs afterwards, dirty bounds are
		// replaced by null.
		List<LayoutLine> preLines = ViewUtil.findContainerParent(viewBlock).getLines();
		final int preLinesSize = preLines == null ? 0 : preLines.size();

		ParaView curr = viewBlock;
		long nextStartLimit = -1;
		ParagraphView prevParaView = null;
		ParagraphView newParaView = null;
		int result = 0;
		boolean insertBalloon = false;
		boolean firstView = true;
		int alignmentMode = 2;
		LayoutView nextInset = null;
		// The loop stays inside one paragraph view. Reaching a different one after the first ends
		// the method at line 278.
		while (true)//循环布局面，更新段落视图
		{
			if (curr == null) {
				nextInset = null;
				break;
			}
			float currOldWidth = curr.getLayoutSpan((byte) 0);
			float currOldHeight = curr.getLayoutSpan((byte) 1);
			// A view with zero or negative span on entry returns 1 at once, with no layout.
			if (currOldWidth <= 0 || currOldHeight <= 0) {
				dirtyBounds.reset();
				viewBounds.reset();
				return 1;
			}
			if (layoutView) {
				newParaView = paraView;
			} else {
				newParaView = ViewUtil.findContainerParent(curr);
			}
			if (newParaView != prevParaView) {
				if (prevParaView != null) {
					newParaView.setChildren(this.rightFloats);
					newParaView.setChildren(this.leftFloats);
					if (prevParaView != null && prevParaView.getType() == 8) {
						prevParaView.setAnnotations(RevisionLayoutHelper.getInstance().mergeAnnotations(prevParaView, document2, paraAttrs.revisions, prevParaView.getLines()), document2);
					}
					int lineSize = prevParaView.getLines() != null ? prevParaView.getLines().size() : 0;
					// The non-short-circuit | makes alignSection run even when insertBalloon is
					// already true.
					boolean needLayout = alignSection(prevParaView, 0) | insertBalloon;
					if (!needLayout) {
						needLayout = hasAlignedFrameBetween(document2, startOffset, sOffset);
					}
					// Precise dirty bounds are passed only when nothing forces more. That means no
					// alignment change or balloon, no aligned frame in the range, no revisions and
					// an unchanged line count; otherwise null is passed.
					if (!needLayout && (paraAttrs.revisions == null || paraAttrs.revisions.size() <= 0) && (preLinesSize == lineSize)) {
						docView.setDirtyBounds(dirtyBounds);
					} else {
						docView.setDirtyBounds((ViewBounds) null);
					}
					dirtyBounds.reset();
					viewBounds.reset();
					alignSection(newParaView, 0);
					return result;
				}
				if (newParaView.containsRange(document2, startOffset, sOffset)) {
					dirtyBounds.reset();
					viewBounds.reset();
					return result | 1 | 4;
				}
				newParaView.containChildren(this.leftFloats);
				prevParaView = newParaView;
			}
			long startOffsetL = curr.getStartOffset(document2);
			// Section page style is refetched for the first view and whenever the offset reaches
			// the previous section's end. In layoutView mode it is fetched only once.
			if (((!layoutView && nextStartLimit <= startOffsetL) || (layoutView && nextStartLimit == -1))) {
				Element sect = null;
				if (!layoutView) {
					sect = this.document2.getSection(startOffsetL);
					sect = nextVisibleSection(sect);
				} else {
					Element secView = paraView != null ? paraView.getElement() : null;
					if (secView == null) {
						return result | 1 | 4;
					}
					sect = secView;
				}
				nextStartLimit = sect.getEndOffset(this.document2);
				fillPageStyle(sect, newParaView, WpTextUtils.toSectionOffset(startOffsetL), this.paraAttrs);
				DirectionUtil.applyPageStyle(newParaView, this.paraAttrs, this.attrSet);

				// In layoutView mode, when revisionFlag is 0, any alignment other than 0 or 4
				// falls back to 0.
				if (layoutView && this.paraAttrs.revisionFlag == 0 && this.paraAttrs.align != 0 && this.paraAttrs.align != 4) {
					this.paraAttrs.align = 0;
				}

				// Alignments 0 and 4 compare heights with mode 2. Others compare widths, using
				// mode 1 for 1, 3 and 5 and mode 0 otherwise.
				if (this.paraAttrs.align == 0 || this.paraAttrs.align == 4) {
					firstView = true;
					alignmentMode = 2;
				} else {
					firstView = false;
					alignmentMode = 0;
					if (this.paraAttrs.align == 1 || this.paraAttrs.align == 3 || this.paraAttrs.align == 5) {
						alignmentMode = 1;
					}
				}
			}
			Element pAttrs = curr.getElement();
			boolean isFrag = curr.getNextFrag() != null ? true : false;
			int oldParaType = curr.getParaType();

			this.fillParaStyle((TextParagraph) pAttrs, this.layoutState);

			if (!isFrag && !curr.isFrag() && curr.getHiddenParaStatus() == 0) {
				result = this.layoutView(newParaView, curr, parent, viewBounds, dirtyBounds, startOffset, endOffset, minEndOffset, layoutStatus, (short) alignmentMode, result, layoutView);
				if (BitUtil.isBitSet(result, 0)) {
					dirtyBounds.reset();
					viewBounds.reset();
					return result;
				}
				// Spans are compared after truncation to int, so 12.3 becoming 12.8 is not a
				// change.
				boolean heightChanged = (!firstView || ((int) currOldHeight) != ((int) curr.getLayoutSpan((byte) 1)))
						&& (firstView || ((int) currOldWidth != (int) curr.getLayoutSpan((byte) 0)));
				if (!insertBalloon && heightChanged) {
					insertBalloon = true;
				}
				if ((oldParaType == curr.getParaType()) && curr.getHiddenParaStatus() == 0
						&& curr.getNextFrag() == null && !heightChanged) {
					long endOffset1 = curr.getEndOffset(this.document2);
					// An unchanged paragraph ending before sOffset lets the pass step to the next
					// view. A gap in offsets between views returns 1.
					if (endOffset1 < sOffset && endOffset1 != eOffset) {
						LayoutView next = curr.getNextView();
						if (next != null) {
							if (next.getStartOffset(this.document2) != endOffset1) {
								return result | 1;
							}
							if (insertBalloon) {
								this.positionChild(next, curr, (ManagedBorderBox) next.getBorder(), (short) alignmentMode);
							}
						}
						curr = (ParaView) next;
						if (curr == null) {
							return result | 1;
						}
						continue;
					}
					newParaView.setChildren(this.rightFloats);
					newParaView.setChildren(this.leftFloats);
					if (newParaView != null && newParaView.getType() == 8) {
						newParaView.setAnnotations(RevisionLayoutHelper.getInstance().mergeAnnotations(newParaView, document2, paraAttrs.revisions, newParaView.getLines()), document2);
					}
					int lineSize = newParaView.getLines() != null ? newParaView.getLines().size() : 0;
					boolean needLayout = alignSection(newParaView, 0) | insertBalloon;
					if (!needLayout && !hasAlignedFrameBetween(document2, startOffset, endOffset1)
							&& (paraAttrs.revisions == null || paraAttrs.revisions.size() <= 0) && preLinesSize == lineSize) {
						docView.setDirtyBounds(dirtyBounds);
					} else {
						docView.setDirtyBounds((ViewBounds) null);
					}

					docView.invalidateView(this.document2, newParaView, 2);
					// A result of 0 returns here, skipping inline alignment of following views.
					if (result == 0) {
						dirtyBounds.reset();
						viewBounds.reset();
						return 0;
					}
					if (insertBalloon) {
						nextInset = (ParaView) curr.getNextView();
					} else {
						nextInset = null;
					}
				} else {
					if (curr.getNextFrag() != null) {
						dirtyBounds.reset();
						viewBounds.reset();
						return result | 1;
					}
					if (curr.getHiddenParaStatus() != 0) {
						dirtyBounds.reset();
						viewBounds.reset();
						return result | 1;
					}
					result |= 4;
					long endOffset1 = curr.getEndOffset(this.document2);
					ParaView next = (ParaView) curr.getNextView();
					if (endOffset1 == eOffset) {
						newParaView.setChildren(this.rightFloats);
						newParaView.setChildren(this.leftFloats);
						if (newParaView != null && newParaView.getType() == 8) {
							newParaView.setAnnotations(RevisionLayoutHelper.getInstance().mergeAnnotations(newParaView, document2, paraAttrs.revisions, newParaView.getLines()), document2);
						}
						int lineSize = newParaView.getLines() != null ? newParaView.getLines().size() : 0;
						boolean needLayout = alignSection(newParaView, 0) | insertBalloon;
						if (!needLayout && !hasAlignedFrameBetween(document2, startOffset, endOffset1)
								&& (paraAttrs.revisions == null || paraAttrs.revisions.size() <= 0) && preLinesSize == lineSize) {
							docView.setDirtyBounds(dirtyBounds);
						} else {
							docView.setDirtyBounds((ViewBounds) null);
						}
						nextInset = null;
					} else {
						if (endOffset1 <= sOffset) {
							if (next != null) {
								if (next.getStartOffset(this.document2) != endOffset1) {
									return result | 1;
								}
								if (insertBalloon) {
									this.positionChild(next, curr, (ManagedBorderBox) next.getBorder(), (short) alignmentMode);
								}
								curr = next;
								continue;
							}
							return result | 1;
						}
						if (!insertBalloon) {
							next = null;
						}
						if (next == null) {
							return result | 1;
						}
						newParaView.setChildren(this.rightFloats);
						newParaView.setChildren(this.leftFloats);
						if (newParaView != null && newParaView.getType() == 8) {
							newParaView.setAnnotations(RevisionLayoutHelper.getInstance().mergeAnnotations(newParaView, document2, paraAttrs.revisions, newParaView.getLines()), document2);
						}
						int lineSize = newParaView.getLines() != null ? newParaView.getLines().size() : 0;
						boolean needLayout = alignSection(newParaView, 0) | insertBalloon;
						if (!needLayout && !hasAlignedFrameBetween(document2, startOffset, endOffset1)
								&& (paraAttrs.revisions == null || paraAttrs.revisions.size() <= 0) && preLinesSize == lineSize) {
							docView.setDirtyBounds(dirtyBounds);
						} else {
							docView.setDirtyBounds((ViewBounds) null);
						}
						nextInset = next;
					}
				}
			} else {
				int oldStatus = curr.getHiddenParaStatus();
				int status = this.layoutView(newParaView, curr, parent, viewBounds, dirtyBounds, startOffset, endOffset, minEndOffset, layoutStatus, (short) alignmentMode, result, layoutView);
				if (curr.getHiddenParaStatus() != oldStatus) {
					dirtyBounds.reset();
					viewBounds.reset();
					return status | 1;
				}
				boolean heightChanged = (!firstView || ((int) currOldHeight) != ((int) curr.getLayoutSpan((byte) 1)))
						&& (firstView || ((int) currOldWidth != (int) curr.getLayoutSpan((byte) 0)));
				if (!insertBalloon && heightChanged) {
					insertBalloon = true;
				}
				long halfEndOffset = curr.getEndOffset(this.document2);
				nextInset = curr.getNextView();
				// The half counts as finished when a type 3 view ends at or before sOffset, or
				// when sOffset lies outside it.
				boolean endHalf = curr.getType() == 3 && halfEndOffset <= sOffset || !curr.containPosition(sOffset, true);
				if (curr.getNextFrag() != null) {
					curr = (ParaView) curr.getNextFrag();
					// A continuation that did not exist before this layout returns 1. Outside
					// layoutView mode, so does one still in the same paragraph view.
					if (!isFrag || (!layoutView && ViewUtil.findContainerParent(curr) == newParaView)) {
						dirtyBounds.reset();
						viewBounds.reset();
						return status | 1;
					}
					if (docView.canLayoutFrag(curr)) {
						// Type 4 fragments are not laid out again; only their bounds are taken.
						if (curr.getType() != 4) {
							viewBounds.clear();
							newParaView.setChildren(this.leftFloats);
							newParaView.setChildren(this.rightFloats);
							newParaView.containsRange(this.document2, curr.getStartOffset(this.document2), sOffset);
							this.leftFloats.clear();
							this.rightFloats.clear();
							if (newParaView != null && newParaView.getType() == 8) {
								newParaView.setAnnotations(RevisionLayoutHelper.getInstance().mergeAnnotations(newParaView, document2, paraAttrs.revisions, newParaView.getLines()), document2);
							}
							alignSection(newParaView, 0);
							this.leftFloats.clear();
							this.rightFloats.clear();
							if (this.paraAttrs.revisions != null) {
								this.paraAttrs.revisions.clear();
							}
							if (layoutView) {
								newParaView = paraView;
							} else {
								newParaView = ViewUtil.findContainerParent(curr);
							}
							float fragOldWidth = curr.getLayoutSpan((byte) 0);
							float fragOldHeight = curr.getLayoutSpan((byte) 1);
							newParaView.containsRange(document2, startOffset, sOffset);
							this.document.fillParaAttrForView(this.attrSet.modelState, curr.getElement(), this.layoutState);
							viewBounds = curr.layout(this.document2, this.attrSet, this.paraAttrs, this.layoutState, this.leftFloats, this.rightFloats, viewBounds, startOffset, endOffset, minEndOffset, (short) alignmentMode, layoutStatus, this.paraAttrs.height);
							halfEndOffset = curr.getEndOffset(this.document2);
							endHalf = halfEndOffset <= sOffset;
							// This is the same truncated comparison as heightChanged, written as a
							// negation.
							boolean fragChanged = !(firstView && (int) fragOldHeight == (int) curr.getLayoutSpan((byte) 1)
									|| !firstView && (int) fragOldWidth == (int) curr.getLayoutSpan((byte) 0));
							if (!insertBalloon && fragChanged) {
								insertBalloon = true;
							}
						} else {
							viewBounds = curr.getViewBounds(viewBounds);
						}
						curr.setInvalidate(false);
						if (layoutView) {
							// 片段所在的段落视图与当前视图不同时，换算到当前视图的坐标
							LayoutView container = ViewUtil.findContainerParent(curr);
							if (container != newParaView && container != null && newParaView != null) {
								viewBounds.x += newParaView.getX() - container.getX();
								viewBounds.y += newParaView.getY() - container.getY();
							}
						}
						// Bounds are merged only when the dirty area is non-empty; otherwise the
						// view's bounds are copied in.
						if (!(dirtyBounds.width <= 0) && !(dirtyBounds.height <= 0)) {
							dirtyBounds.union(viewBounds);
						} else {
							dirtyBounds.x = viewBounds.x;
							dirtyBounds.y = viewBounds.y;
							dirtyBounds.width = viewBounds.width;
							dirtyBounds.height = viewBounds.height;
						}
						nextInset = curr.getNextView();
					} else {
						nextInset = null;
					}
				} else if (isFrag) {
					dirtyBounds.reset();
					viewBounds.reset();
					return status | 1;
				}
				result = status | 4;

				if (halfEndOffset == eOffset) {
					newParaView.setChildren(this.rightFloats);
					newParaView.setChildren(this.leftFloats);
					if (newParaView != null && newParaView.getType() == 8) {
						newParaView.setAnnotations(RevisionLayoutHelper.getInstance().mergeAnnotations(newParaView, document2, paraAttrs.revisions, newParaView.getLines()), document2);
					}
					int lineSize = newParaView.getLines() != null ? newParaView.getLines().size() : 0;
					boolean needLayout = alignSection(newParaView, 0) | insertBalloon;
					if (!needLayout && !hasAlignedFrameBetween(document2, startOffset, halfEndOffset)
							&& (paraAttrs.revisions == null || paraAttrs.revisions.size() <= 0) && preLinesSize == lineSize) {
						docView.setDirtyBounds(dirtyBounds);
					} else {
						docView.setDirtyBounds((ViewBounds) null);
					}
					nextInset = null;
				} else {
					if (endHalf) {
						if (nextInset != null) {
							if (nextInset.getStartOffset(this.document2) != halfEndOffset) {
								return result | 1;
							}
							if (insertBalloon) {
								this.positionChild(nextInset, curr, (ManagedBorderBox) nextInset.getBorder(), (short) alignmentMode);
							}
							curr = (ParaView) nextInset;
							if (curr == null) {
								return result | 1;
							}
							continue;
						}
						return result | 1;
					}
					if (!insertBalloon) {
						nextInset = null;
					}
					newParaView.setChildren(this.rightFloats);
					newParaView.setChildren(this.leftFloats);
					if (newParaView != null && newParaView.getType() == 8) {
						newParaView.setAnnotations(RevisionLayoutHelper.getInstance().mergeAnnotations(newParaView, document2, paraAttrs.revisions, newParaView.getLines()), document2);
					}
					int lineSize = newParaView.getLines() != null ? newParaView.getLines().size() : 0;
					boolean needLayout = alignSection(newParaView, 0) | insertBalloon;
					if (!needLayout && !hasAlignedFrameBetween(document2, startOffset, halfEndOffset)
							&& (paraAttrs.revisions == null || paraAttrs.revisions.size() <= 0) && preLinesSize == lineSize) {
						docView.setDirtyBounds(dirtyBounds);
					} else {
						docView.setDirtyBounds((ViewBounds) null);
					}
				}
			}
			break;
		}
		// Following views are realigned only when bits 0 and 1 are clear and a next view exists.
		// This always replaces the dirty bounds with null.
		if (((result & 0x03) == 0) && (nextInset != null)) {
			result = this.alignInlineViews(nextInset, newParaView, result, alignmentMode);
			if (BitUtil.isBitSet(result, 0)) {
				dirtyBounds.reset();
				viewBounds.reset();
				return result;
			}
			ParagraphView nextParaView = ViewUtil.findContainerParent(nextInset);
			if (nextParaView != null && nextParaView.getType() == 8) {
				nextParaView.setAnnotations(RevisionLayoutHelper.getInstance().mergeAnnotations(nextParaView, document2, paraAttrs.revisions, nextParaView.getLines()), document2);
			}
			alignSection(ViewUtil.findContainerParent(nextInset), 0);
			docView.setDirtyBounds((ViewBounds) null);
		}
		dirtyBounds.reset();
		viewBounds.reset();
		return result;
	}

	/**
	 * The base implementation returns start and ignores the view, iterator and end.
	 */
	protected long resolveOffset(DocumentView view, ViewIterator it, long start, long end) {
		return start;
	}

	/**
	 * 跳过隐藏的节，得到需要布局的节
	 *
	 * @param sect 当前节
	 * @return 跳过隐藏的节后，需要布局的节
	 */
	protected Element nextVisibleSection(Element sect) {
		// The walk never passes the end of area 0.
		long or_E = document2.getAreaEndOffset(0);
		long eof = sect.getEndOffset(document2);
		// The style manager is fetched lazily on first use.
		if (document == null) {
			document = (AttributeStyleManager) document2.getAttributeStyleManager();
		}
		while (eof < or_E) {
			// The section's last character decides visibility; j + 1 is the first offset of the
			// next section.
			long j = eof - 1;
			Element l = document2.getLeaf(j);
			Element p = document2.getParagraph0(j);
			if (!document.isReversionHidden(l, p, attrSet)) {
				break;
			}
			sect = document2.getSection(j + 1);
			eof = sect.getEndOffset(document2);
		}
		return sect;
	}


}
