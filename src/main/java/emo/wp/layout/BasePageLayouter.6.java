package emo.wp.layout;

import emo.commonkit.BitUtil;
import emo.commonkit.border.ManagedBorderBox;
import emo.i.i.layout.FragmentSource;
import emo.i.i.layout.LayoutEngine;
import emo.i.i.layout.LayoutItem;
import emo.i.i.layout.LayoutView;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.simpletext.layout.CharAttributes;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.ParagraphAttributes;
import emo.simpletext.model.TextRangeElement;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WpTextUtils;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Lays out the body of one page of a section. lastOffset, pendingIndex, elements and the
 * hidden-run state in layoutState carry over between calls, so a page can resume where the
 * previous call stopped.
 */
public class BasePageLayouter implements LayoutEngine {

	protected long lastOffset;

	protected long lastEndOffset;

	protected long sectionStart;

	protected long endLimit;

	protected long pageLimit;

	protected FragmentSource borderA;

	protected FragmentSource borderB;

	protected FragmentSource endNoteView;

	protected Paragraph currentElement;

	protected int endNoteCount;

	protected ParagraphAttributes textBuffer;

	protected CharAttributes layoutState = new CharAttributes();

	protected AttributeStyleManager document;

	protected Document2 document2;

	protected LayoutContext attrSet = new LayoutContext();

	protected boolean finished;

	protected ParagraphAttributes paraAttrs = new ParagraphAttributes();

	protected boolean keepTogether;

	protected boolean continuedToNextPage;

	protected Object lock = new Object();

	protected Vector leftFloats = new Vector();
	protected Vector rightFloats = new Vector();

	protected Paragraph[] elements;

	protected int pendingIndex;

	ViewIterator viewCursor;

	/**
	 * 页级别的显示。
	 */
	private LayoutView layoutParagraph(float leftOffset, float x, float pageWidth, float y,
			SectionView object, float topInset, float bottomInset, byte direction, boolean pageStart,
			int layoutMode, float rightX) {
		// A non-positive width is clamped to 1 so layout never starts with zero or negative space.
		if (pageWidth <= 0) {
			pageWidth = 1;
		}
		object.resetLayout();
		object.setTopInset(topInset);
		object.setBottomInset(bottomInset);
		object.setBounds(leftOffset, x, pageWidth, y);
		object.setDirection((short) 1);
		object.applyDirection(direction);
		boolean firstNoteBlock = true;
		float available = pageWidth;
		if (elements != null) {
			// Footnotes saved from the previous page go first. If some are still pending
			// afterwards, this page holds nothing else.
			float noteSpan = layoutSavedEndNotes(object, pageWidth, y, true);
			if (elements != null) {
				return null;
			}
			if (noteSpan != 0) {
				firstNoteBlock = false;
				// The notes' span and the separator gap come out of the space; the page is no
				// longer at its start.
				available = pageWidth - noteSpan - ViewUtil.twelveUnits;
				pageStart = false;
			}
		}
		LayoutView view = viewCursor.nextBody();
		// These mode bits are always forced on; bit 4 follows pageStart separately.
		layoutMode = BitUtil.setBit(layoutMode, 0, true);
		layoutMode = BitUtil.setBit(layoutMode, 1, true);
		layoutMode = BitUtil.setBit(layoutMode, 6, true);
		layoutMode = BitUtil.setBit(layoutMode, 3, true);
		// The body is exhausted, or the first pass is continuing a page. If endnotes took space,
		// the view is pushed back for the next page.
		if ((view == null || (attrSet.passIndex == 0 && continuedToNextPage))) {
			float endNoteSpan = 0;
			if ((endNoteCount = document2.getEndNoteCount()) > 0
					&& endNoteView.getChildTotal() > 0) {
				endNoteSpan = layoutEndNotes2(object, pageWidth - ViewUtil.twelveUnits, 0,
						available - ViewUtil.twelveUnits, y);
				object.finishEndNotes();
			}
			if (view == null) {
				return null;
			}
			if (endNoteSpan != 0) {
				viewCursor.setBodyPending(view);
				if (!continuedToNextPage && view != null) {
					long pendingStart = view.getStartOffset(document2);
					if (pendingStart >= sectionStart) {
						currentElement = document2.getSection(sectionStart);
					}
				}
				return null;
			}
		}
		long startOffset = view.getStartOffset(document2);
		long endOffset = view.getEndOffset(document2);
		long splitOffset = this.paraAttrs.splitOffset;
		long stopOffset = this.paraAttrs.stopOffset;
		// A nonzero stopOffset limits this pass; views starting at or past it are deferred unless
		// invalidated.
		if (stopOffset != 0 && startOffset >= stopOffset && !view.isInvalidate()) {
			viewCursor.setBodyPending(view);
			return null;
		}
		// Splits the view at splitOffset. The original keeps [start, split) and a new fragment
		// from splitOffset becomes current. For example, a view 100–200 with split 150 becomes
		// 100–150 plus a fragment 150–200.
		if (splitOffset > startOffset && endOffset > splitOffset) {
			Paragraph element = view.getElement();
			ParaView splitView = (ParaView) NodeFactory.createDefaultParaNode(this.document, element, document2);
			splitView.setFragOffset(splitOffset, document2);
			((ParaView) view).setEndOffset(splitOffset);
			((ParaView) view).setNextFrag(splitView);
			splitView.setInvalidate(true);
			view = splitView;
			startOffset = splitOffset;
		}
		// Once something has been laid out, a view past pageLimit waits for the next page.
		if (!pageStart && lastOffset > 0 && startOffset >= this.pageLimit) {
			viewCursor.setBodyPending(view);
			return null;
		}
		view.setParent(object);

		// The next section starts here, so the view is deferred and currentElement advances.
		if (startOffset >= sectionStart) {
			currentElement = document2.getSection(sectionStart);
			viewCursor.setBodyPending(view);
			return null;
		}
		view.setPreView(null);
		float width = object.getWidth();
		// The page is anchored at rightX. Each view's X is width minus the accumulated
		// layoutOffset, so views advance from the right edge leftwards.
		object.setX(rightX - width);
		int layoutFlags = BitUtil.setBit(layoutMode, 4, pageStart);
		long areaEndOffset = document2.getAreaEndOffset(0);

		// The hidden range is kept only while a hidden run continues from an earlier call.
		if (!this.layoutState.hiddenRun) {
			this.layoutState.hiddenStart = -1;
		}
		float remainingWidth = width;
		LayoutView nextView = null;
		LayoutView lastView = null;
		HashMap<LayoutView, com.android.a.a.d.n.b> hashMap = null;
		float layoutOffset = 0;
		boolean overflow = false;
		ManagedBorderBox border = null;
		boolean adjustLast;

		while (true) {
			// break placement ends with adjustLastView; the break inside skips it; continue places
			// the next view.
			placement: {
				if (!(available > 0 && view != null)) {
					view = nextView;
					break placement;
				}
				Paragraph element = view.getElement();
				long rangeStart = view.getStartOffset(document2);
				// 跳过隐藏的段落
				while (ViewUtil.isFirstBreakKind(document2, document, attrSet, paraAttrs, element)) {
					layoutState.hiddenRun = true;
					if (layoutState.hiddenStart == -1) {
						layoutState.hiddenStart = element.getStartOffset(document2);
					}
					layoutState.hiddenEnd = element.getEndOffset(document2);
					view.setHidden(true);
					view = viewCursor.nextBody();
					if (view == null) {
						layoutState.hiddenRun = false;
						layoutState.hiddenStart = -1;
						layoutState.hiddenEnd = -1;
						break;
					}
					((ParaView) view).setOffset(0);
					startOffset = view.getStartOffset(document2);
					if (lastOffset > 0 && startOffset >= this.pageLimit) {
						viewCursor.setBodyPending(view);
						layoutState.hiddenRun = false;
						layoutState.hiddenStart = -1;
						layoutState.hiddenEnd = -1;
						break;
					}
					element = view.getElement();
				}
				if (view != null) {
					if (view.getType() != 3 && !view.isFrag()) {
						long noteEnd = view.getStartOffset(document2);
						// 段中处理脚注（正文分布在不同的页面）
						if (keepTogether && borderB.getChildTotal() > 0
								&& WpTextUtils.isNoteRangeFlagged(document2, rangeStart, (int) (noteEnd - rangeStart))) {
							this.pendingIndex = 0;
							elements = DirectionUtil.getFootNoteRange(document2, rangeStart, noteEnd);
							float reservedNoteSpan = 0;
							if (elements != null && elements.length > 0) {
								viewCursor.seekHeadOffset(elements[0].getStartOffset(document2));
								reservedNoteSpan = layoutSavedEndNotes(object, available, y, firstNoteBlock);
							}
							available -= reservedNoteSpan;
							if (reservedNoteSpan != 0 && firstNoteBlock) {
								available -= ViewUtil.twelveUnits;
								if (pageStart) {
									layoutFlags = BitUtil.setBit(layoutFlags, 4, false);
									pageStart = false;
								}
								firstNoteBlock = false;
							}
							rangeStart = noteEnd;
						}
					}
					// A page break before a paragraph ends the page unless that paragraph would be
					// first on it.
					if (lastView != null
							&& document.isNewPageBeforePara(view.getElement().getAttributes())
							&& ViewUtil.getFirstBreakKind(document2, document, attrSet, paraAttrs, view) != 3) {
						finished = true;
						break placement;
					}
					view.setHidden(false);
					view.setNextView(null);
					view.setNextView(null);
					if (lastView == null) {
						object.appendChild(view);
					} else {
						view.setParent(object);
						view.setPreView(lastView);
						lastView.setNextView(view);
					}
					applyElementAttrs((TextRangeElement) element, this.layoutState);
					long viewEnd = view.getEndOffset(document2);
					layoutFlags = BitUtil.setBit(layoutFlags, 2, viewEnd <= lastOffset);
					if (layoutState.blockLayout) {
						nextView = view.getNextFrag();
						// A view already laid out before lastOffset is reused; only its left
						// floats are realigned.
						if (lastOffset != 0 && viewEnd <= lastOffset) {
							if (leftFloats.contains(view)) {
								FloatLayout.alignObjectToParent(object.getParent(), (LayoutItem) view);
							}
						} else {
							nextView = DirectionUtil.layoutElement(this.document2
									, this.attrSet, this.paraAttrs, this.layoutState
									, (ParaView) view, leftFloats, rightFloats, remainingWidth, 0
									, available, y, areaEndOffset, true, layoutFlags);
						}
						this.lastEndOffset = view.getEndOffset(this.document2);
						if (nextView != view && keepTogether) {
							long spanStart = view.getStartOffset(document2);
							long spanEnd = view.getEndOffset(document2);
							if (hasContentInRange(view, rangeStart, spanEnd)) {
								boolean spanFlag = layoutState.childSpanFlag;
								float childSpan = layoutChildSpan(object, view, available,
										y, firstNoteBlock, spanFlag, rangeStart, pageStart);
								// Equal start means nothing fit, so the whole view is retried.
								// Otherwise, if the end was not reached, layout continues with the
								// next fragment.
								if (spanStart == lastEndOffset) {
									//整个view都放不下,不显示,调整高度
									view.setInvalidate(true);
									nextView = view;
								} else if (spanEnd != lastEndOffset) {
									//有一部分显示了,不应该调整
									ParaView nextFrag = (ParaView) view.getNextFrag();
									if (nextFrag != null) {
										nextFrag.setInvalidate(true);
										nextView = nextFrag;
									}
									view.setNextView(null);
								}
								available -= childSpan;
								if (childSpan != 0 && firstNoteBlock) {
									available -= ViewUtil.twelveUnits;
									firstNoteBlock = false;
								}
							}
						}

						// Right floats end this call; lastOffset lets the next call resume.
						if (rightFloats.size() > 0) {
							this.lastOffset = lastEndOffset;
							return null;
						}
						if (nextView != null) {
							// nextView == view means nothing of the view fit. It is unlinked so
							// this page does not draw it.
							if (nextView == view) {
								if (view.getPreView() != null) {
									view.getPreView().setNextView(null);
								}
								view.setPreView(null);
								if (view == object.getChildView()) {
									object.setChildView(null);
								}
							}
							nextView.setInvalidate(true);
							view = nextView;
						} else if (elements == null) {
							finished = paraAttrs.stopOffset != 0
									&& lastEndOffset >= paraAttrs.stopOffset;
							if (finished) {
								startOffset = lastEndOffset;
								view = nextView;
							} else {
								lastView = view;
								view = viewCursor.nextBody();
								if (view != lastView && view != null) {
									((ParaView) view).setOffset(0);
									view.setPreView(null);
									if (rightFloats.size() > 0) {
										this.lastOffset = lastEndOffset;
										return null;
									}
									if (pageStart) {
										layoutFlags = BitUtil.setBit(layoutFlags, 4, false);
										pageStart = false;
									}
									continue;
								}
								//如果退出循环，将下一个node置成null
								lastView.setNextView(null);
								view = null;
							}
						} else {
							view = nextView;
						}
						break placement;
					}
					LayoutView previousView = lastView;
					int breakKind = ViewUtil.getFirstBreakKind(document2, document, attrSet, paraAttrs, view);
					// A break forces a new page start. The exception is break kind 3 across
					// several areas, where the element at the area end decides.
					if (breakKind != 0 && !pageStart) {
						if (breakKind == 3 && paraAttrs.areaCount > 1) {
							long areaEnd = view.getEndOffset(document2);
							if (document2.getAreaEndOffset(areaEnd) == areaEnd) {
								// areaEnd sits exactly on an area boundary, so step back one to
								// look up the element inside the area.
								areaEnd--;
							}
							Paragraph areaElement = WpTextUtils.getEndNoteAt(document2, areaEnd);
							if (document.getSectionType(areaElement) == 1) {
								pageStart = false;
							} else {
								pageStart = true;
							}
						} else {
							pageStart = true;
						}
						layoutFlags = BitUtil.setBit(layoutFlags, 4, pageStart);
					}
					ParaView paraView = (ParaView) view;
					ManagedBorderBox paraBorder = DirectionUtil.getCellBorderWithFlag(previousView, paraView,
							paraAttrs, layoutState, (short) 1, true);
					float padding = 0;
					boolean borderShifted = false;
					// The previous border collapses into this one. Its thickness plus top extent
					// is handed back to available and taken from remainingWidth and layoutOffset.
					// For example, thickness 2 and top extent 3 give available +5 and
					// remainingWidth −5. With fixedSide 3 the new border's rightPadding is
					// reserved again.
					if (border != null && paraBorder != null && border.flagThree) {
						float borderExtent = border.thickness + border.getTopExtent();
						remainingWidth -= borderExtent;
						available += borderExtent;
						layoutOffset -= borderExtent;
						if (paraBorder.fixedSide == 3) {
							remainingWidth += paraBorder.rightPadding;
							available -= paraBorder.rightPadding;
							layoutOffset += paraBorder.rightPadding;
							padding = paraBorder.rightPadding;
						}
						borderShifted = true;
					}
					LayoutView laidOut = DirectionUtil.layoutElement(document2, attrSet, paraAttrs, layoutState,
							paraView, leftFloats, rightFloats, remainingWidth, 0, available, y, areaEndOffset,
							true, layoutFlags);
					layoutOffset += view.getLayoutSpan((byte) 0);
					this.lastEndOffset = view.getEndOffset(document2);
					float layoutSpan = view.getLayoutSpan((byte) 0);
					boolean keepLines = layoutState.keepLinesTogether;
					// A keep-lines paragraph that split and is not first on the page is moved
					// whole. A paragraph ending in char 14 or 15 is exempt.
					boolean moveWhole = breakKind == 0 && layoutState.keepLinesTogether
							&& view.getNextFrag() != null && view.getPreView() != null;
					if (moveWhole) {
						char lastChar = paraView.getLastChar();
						moveWhole = lastChar != 14 && lastChar != 15;
					}
					if (laidOut != view && !moveWhole && layoutSpan > 0 && keepTogether) {
						long spanStart = view.getStartOffset(document2);
						long spanEnd = view.getEndOffset(document2);
						if (hasContentInRange(view, rangeStart, spanEnd)) {
							boolean spanFlag = layoutState.childSpanFlag;
							float childSpan = layoutChildSpan(object, view, available,
									y, firstNoteBlock, spanFlag, rangeStart, pageStart);
							if (spanStart == lastEndOffset) {
								view.setInvalidate(true);
								nextView = view;
							} else if (spanEnd != lastEndOffset) {
								if (keepLines && view.getPreView() != null) {
									nextView = laidOut;
									keepLines = true;
								} else {
									ParaView nextFrag = (ParaView) view.getNextFrag();
									nextView = nextFrag;
									if (nextView != null) {
										nextFrag.setInvalidate(true);
									} else {
										nextView = laidOut;
									}
									view.setNextView(null);
									if (paraBorder != null) {
										paraBorder.setTopCollapsed(true);
										paraBorder.thickness = 0;
									}
									keepLines = false;
								}
							} else {
								nextView = laidOut;
								keepLines = moveWhole;
							}
							available -= childSpan;
							if (childSpan != 0 && firstNoteBlock) {
								available -= ViewUtil.twelveUnits;
								firstNoteBlock = false;
							}
							// layoutChildSpan may change the view's span, so layoutOffset is
							// rebuilt from the new span. For example, offset 120 with old span 40
							// and new span 30 gives 110.
							float offsetBefore = layoutOffset - layoutSpan;
							layoutSpan = view.getLayoutSpan((byte) 0);
							layoutOffset = offsetBefore + layoutSpan;
						} else {
							nextView = laidOut;
							keepLines = moveWhole;
						}
					} else {
						nextView = laidOut;
						keepLines = moveWhole;
					}
					lastView = view;
					// 段落不能拆分时整段移到后面
					if (keepLines) {
						elements = null;
						this.pendingIndex = 0;
						object.clearRange(document2, lastView.getStartOffset(document2),
								lastView.getEndOffset(document2));
						nextView = lastView;
						layoutSpan = 0;
					}
					available -= layoutSpan;
					pageWidth -= layoutSpan;
					finished = (paraAttrs.stopOffset != 0 && startOffset >= paraAttrs.stopOffset)
							|| paraView.getLastChar() == 15 || paraView.getLast2Char() == 15;

					// Stop placing. If nothing was laid out, or the whole view moves on, lastView
					// is rolled back to previousView. Otherwise the partial view is still
					// positioned and overflow ends the loop afterwards.
					if (layoutSpan <= 0 || available < 0 || nextView != null || pageWidth < 0) {
						if (nextView == lastView) {
							// The view that did not fit is unlinked from its neighbour and from
							// the page's first child, so it is not drawn here.
							if (lastView.getPreView() != null) {
								lastView.getPreView().setNextView(null);
							}
							lastView.setPreView(null);
							if (lastView == object.getChildView()) {
								object.setChildView(null);
							}
						}
						if (layoutSpan <= 0 || nextView == lastView) {
							view = nextView;
							lastView = previousView;
							break placement;
						}
						overflow = true;
					}
					float oldX = lastView.getX();
					lastView.setX(width - layoutOffset + lastView.getLeftInset()
							+ (paraBorder != null ? paraBorder.getTopExtent() + paraBorder.thickness : 0));
					// Floats before floatStartOffset are not processed again. Bit 2 skips float
					// work for views already laid out.
					long floatStart = Math.max(startOffset, paraAttrs.floatStartOffset);
					startOffset = lastView.getEndOffset(document2);
					long elemEnd = lastView.getElemEnd(document2);
					if (!BitUtil.isBitSet(layoutFlags, 8) && !BitUtil.isBitSet(layoutFlags, 2)) {
						if (rightFloats != null && rightFloats.size() > 0 && floatStart < startOffset) {
							FloatLayout.layoutObjects(
									document2, null, lastView
									, floatStart, startOffset
									, rightFloats, leftFloats, false);
						}
						if (leftFloats.size() > 0) {
							if (hashMap != null) {
								hashMap.clear();
							}
							Iterator iterator = leftFloats.iterator();
							long viewStart = lastView.getStartOffset(document2);
							long viewStop = lastView.getEndOffset(document2);
							while (iterator.hasNext()) {
								LayoutItem floatItem = (LayoutItem) iterator.next();
								long itemStart = floatItem.getStartOffset(document2);
								if (viewStart <= itemStart && itemStart < viewStop) {
									if (hashMap == null) {
										hashMap = new HashMap<>();
									}
									if (!hashMap.containsKey(lastView)) {
										// Records once per view how far its X moved, for the
										// inline float transform.
										hashMap.put(lastView, new com.android.a.a.d.n.b(lastView.getX()
												+ lastView.getLayoutSpan((byte) 0) - oldX, 0.0F));
									}
									FloatLayout.accumulateInlineTransform(document2, viewCursor.getStartState(), 6,
											lastView, viewStart, viewStop, floatItem, hashMap);
								}
							}
							if (hashMap != null) {
								hashMap.clear();
							}
						}
						if (floatStart < startOffset) {
							if (rightFloats != null && leftFloats != null
									&& (rightFloats.size() > 0 || leftFloats.size() > 0)) {
								FloatLayout.partitionByOffset(document2, lastView, floatStart, startOffset,
										leftFloats, rightFloats);
							}
						}
					}

					if (rightFloats.size() > 0) {
						lastOffset = startOffset;
						return null;
					}
					if (pageStart) {
						layoutFlags = BitUtil.setBit(layoutFlags, 4, false);
						pageStart = false;
					}
					remainingWidth -= layoutSpan;
					if (borderShifted) {
						border.setTopCollapsed(true);
						border.thickness = padding;
					}
					// Layout consumed text past the element end. Body views before startOffset are
					// hidden and the next one becomes a fragment starting there.
					if (startOffset > elemEnd) {
						viewCursor.hideBodyBefore(startOffset);
						view = viewCursor.peekBody();
						if (view != null) {
							ParaView fragView = (ParaView) view;
							fragView.setFragOffset(startOffset, document2);
							fragView.setHiddenParaStatus(3);
						}
						border = paraBorder;
					} else if (lastOffset > 0 && startOffset >= this.pageLimit) {
						if (this.pageLimit < sectionStart) {
							view = nextView;
							break placement;
						}
						border = paraBorder;
						view = lastView;
					} else if (nextView == null) {
						view = viewCursor.peekBody();
						if (view != null) {
							((ParaView) view).setOffset(0);
						}
						border = paraBorder;
					} else {
						border = paraBorder;
						view = lastView;
					}
				} else {
					// No view is left, so the rest of the section is consumed and its footnotes
					// are reserved.
					startOffset = sectionStart;
					if (keepTogether && borderB.getChildTotal() > 0
							&& WpTextUtils.isNoteRangeFlagged(document2, rangeStart, (int) (sectionStart - rangeStart))) {
						this.pendingIndex = 0;
						elements = DirectionUtil.getFootNoteRange(document2, rangeStart, sectionStart);
						if (elements != null && elements.length > 0) {
							viewCursor.seekHeadOffset(elements[0].getStartOffset(document2));
							layoutSavedEndNotes(object, available, y, pageStart);
						}
					}
				}

				if (elements == null) {
					// The section end is reached with nothing pending. Endnotes go first, then
					// currentElement moves to the next visible section, or null past endLimit.
					if (startOffset >= sectionStart && nextView == null) {
						if ((borderB == null || !viewCursor.hasHeadPending())
								&& (startOffset < endLimit || endNoteView == null || viewCursor.isTailDone())) {
							if (attrSet.passIndex == 0
									&& (endNoteCount = document2.getEndNoteCount()) > 0
									&& endNoteView.getChildTotal() > 0) {
								layoutEndNotes2(object, pageWidth - ViewUtil.twelveUnits, 0,
										available - ViewUtil.twelveUnits, y);
								object.finishEndNotes();
							}
							if (!continuedToNextPage) {
								if (sectionStart >= endLimit) {
									currentElement = null;
								} else {
									currentElement = document2.getSection(sectionStart);
									currentElement = skipHiddenSections(currentElement, null);
									currentElement = findSection(currentElement, startOffset);
								}
							}
						}
						view = nextView;
						adjustLast = false;
						break;
					}
					if (!finished && !overflow) {
						// With no space left the loop re-enters and its first check ends it.
						if (!(available > 0)) {
							continue;
						}
						view = viewCursor.nextBody();
						if (view != lastView && view != null) {
							continue;
						}
						//如果退出循环，将下一个node置成null
						lastView.setNextView(null);
						view = null;
					} else {
						view = nextView;
					}
				} else {
					view = nextView;
				}
			}
			adjustLast = true;
			break;
		}

		if (view != null) {
			// The view goes back to the cursor. It is invalidated unless layout finished at
			// stopOffset.
			if (!finished || this.paraAttrs.stopOffset == 0 || startOffset < this.paraAttrs.stopOffset) {
				view.setInvalidate(true);
			}
			viewCursor.setBodyPending(view);
		}
		if (adjustLast) {
			adjustLastView(object, lastView);
		}
		// When a second source exists, the body counts as done only once that source is done too.
		boolean bodyDone = viewCursor.isBodyDone();
		if (bodyDone) {
			if (borderB != null) {
				bodyDone = viewCursor.isHeadDone();
			}
		}
		if (bodyDone) {
			if (!continuedToNextPage
					&& (endNoteCount = document2.getEndNoteCount()) > 0
					&& endNoteView.getChildTotal() > 0) {
				layoutEndNotes2(object, pageWidth - ViewUtil.twelveUnits, 0, available - ViewUtil.twelveUnits, y);
				object.finishEndNotes();
			}
		}

		// Only this exit resets the hidden run; the early returns keep it for the next call.
		layoutState.hiddenRun = false;
		layoutState.hiddenStart = -1;
		layoutState.hiddenEnd = -1;
		return view;
	}
}
