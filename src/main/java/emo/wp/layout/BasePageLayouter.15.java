package emo.wp.layout;

import emo.commonkit.BitUtil;
import emo.simpletext.attr.border.ParaBorder;
import emo.api.text.model.Document;
import emo.api.text.model.Element;
import emo.interfaces.text.view.Layouter;
import emo.api.text.view.View;
import emo.interfaces.text.view.ViewMap;
import emo.api.text.model.AttributeSet;
import emo.simpletext.attr.LayoutAttributes;
import emo.simpletext.attr.ParaLayoutState;
import emo.simpletext.model.AttrContainer;
import emo.doc.model.Paragraph;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WPModelUtil;
import java.util.Vector;

public class BasePageLayouter implements Layouter
{
	protected Object lock = new Object();

	protected AttributeSet attrSet = new AttributeSet();

	private AttrContainer fieldModel = new AttrContainer();

	protected LayoutAttributes paraAttrs = new LayoutAttributes();

	protected ParaLayoutState layoutState = new ParaLayoutState();

	protected Vector leftFloats = new Vector();

	protected Vector rightFloats = new Vector();

	protected long endLimit;

	private boolean keepTogether, keepTogether2;

	protected long startLimit;

	protected AttributeStyleManager styleManager;

	protected LayoutAttributes auxParaAttrs;

	protected Document document;

	protected long layoutPosition;

	protected ViewMap firstViewCache;

	protected ViewMap secondViewCache;

	protected ViewMap borderD;

	ViewCursor viewCursor;

	// cells still to be laid out after an overflow, and the index to resume from
	protected Element[] preProviders;

	protected int preFragmentIndex;

	private void layoutFloatingParagraph(PageView pageView, int offset,
			Element para, float pageSavingTop, float pageSavingBottom)
	{
		// The attribute container is saved here and must be copied back before every return; both
		// exits restore it from fieldModel.
		fieldModel.copyFrom(attrSet.container);
		loadPageAttributes(paraAttrs, 1152921504606846976L, pageView, pageView
				.getElement());
		BlockView blockView = (BlockView) borderD.get(para, document);
		boolean overlap = true;
		if (blockView != null) {
			LayoutView parent = (LayoutView) blockView.getParent();
			if (parent != null && parent.getBlockView() == blockView
					&& !isNested((View) pageView, (View) parent)) {
				// The cached block view is reused as is only if it sits on another page and its
				// status, left margin, top and height all still match, and the paragraph holds no
				// page number field.
				if (blockView.status == paraAttrs.status
						&& !ViewUtil.containsPageNumField(document, para)
						&& parent != pageView
						&& paraAttrs.leftMargin == blockView.getX()
						&& pageSavingTop == blockView.getY()
						&& paraAttrs.pageHeight - pageSavingTop - pageSavingBottom == blockView.getHeight()) {
					overlap = false;

					// Without keepTogether, this page drops its own views and adopts the cached
					// block unchanged, skipping layout.
					if (!keepTogether) {
						pageView.releaseViews(true, borderD, document);
						pageView.setBlockView(blockView);
						attrSet.container.copyFrom(fieldModel);
						return;
					}

					pageView.setBlockView(blockView);
				} else {
					// The cached view stays with its other page but is hidden there, since it no
					// longer matches.
					if (parent != pageView) {
						blockView.hidden = true;
					}
				}
			} else {
				// The cached view has no parent, is not its parent's block view, or is nested
				// under this page, so it is moved here.
				pageView.setBlockView(blockView);
				blockView.setParent(pageView);
				blockView.hidden = false;
				blockView.status = paraAttrs.status;
			}
		} else {
			blockView = (BlockView) NodeFactory.createView(para, (short) 8, null);
			pageView.setBlockView(blockView);
			blockView.setParent(pageView);
			borderD.put(para, blockView, document);
			blockView.status = paraAttrs.status;
		}
		// The horizontal budget is half the printable width. For example, width 600 with margins
		// 50 and 50 gives 250.
		float layoutSpan = (paraAttrs.pageWidth - paraAttrs.leftMargin - paraAttrs.rightMargin)
				/ 2f;
		// The height is the page minus the saved top and bottom. For example, 800 - 40 - 60 gives
		// 700.
		float leftSpan = paraAttrs.pageHeight - pageSavingTop - pageSavingBottom;

		BlockView preViewBlock = pageView.getBlockView();
		if (preViewBlock != null
				&& (keepTogether && !overlap || preViewBlock.getParent() == pageView)) {
			preViewBlock.clearFlags();
			Element preParagraph = preViewBlock.getElement();
			if (preParagraph != null && preParagraph != para
					&& WPModelUtil.isAttached(document, preParagraph)) {
				// The previous paragraph is unmapped only while the map still points at this view,
				// so a mapping owned by another view is kept.
				if (borderD.get(preParagraph, document) == preViewBlock) {
					borderD.remove(preParagraph, document);
				}
			}
			preViewBlock.setElement(para);
			if (preViewBlock.getParent() == null) {
				preViewBlock.setParent(pageView);
			}
		} else {
			preViewBlock = (BlockView) NodeFactory.createView(para, (short) 8, null);
			pageView.setBlockView(preViewBlock);
			preViewBlock.setParent(pageView);
		}

		preViewBlock.setLocation(paraAttrs.leftMargin, pageSavingTop);

		View childView = preViewBlock.getChildView();
		long paraOffset = para.getStartOffset(document);
		long paraEnd = para.getEndOffset(document);
		preViewBlock.setDirection((short) 0);
		// Bit 4 is set only until the first fragment fits. Bits 19 and 25 carry keepTogether and
		// keepTogether2 into layout.
		int bits = BitUtil.setBit(0, 4, true);
		if (keepTogether) {
			bits = BitUtil.setBit(bits, 19, true);
		}
		if (keepTogether2) {
			bits = BitUtil.setBit(bits, 25, true);
		}
		long paraLimit = para.getEndOffset(document);
		// The hidden start is kept only when a hidden run carries over from earlier layout.
		if (!layoutState.inHiddenRun) {
			layoutState.hiddenStart = -1L;
		}
		View appendFirst = null;
		ParaBorder lastBorder = null;
		float width = 0, nodeSpan = 0;
		boolean requestFF = true;
		while (true) {
			if (layoutSpan > 0 && paraOffset < paraEnd) {
				Element tp = document.getParagraph0(paraOffset);
				// skip hidden paragraphs, remembering the hidden run
				while (tp != null
						&& ViewUtil.isHiddenParagraph(document, styleManager, attrSet, paraAttrs, tp)) {
					layoutState.inHiddenRun = true;
					if (layoutState.hiddenStart == -1L) {
						layoutState.hiddenStart = tp.getStartOffset(document);
					}
					layoutState.hiddenEnd = tp.getEndOffset(document);
					paraOffset = tp.getEndOffset(document);
					if (paraOffset < paraEnd) {
						tp = document.getParagraph0(paraOffset);
						continue;
					}
					// The hidden run reached the paragraph end, so the run state is cleared and
					// nothing is laid out.
					layoutState.inHiddenRun = false;
					layoutState.hiddenStart = -1L;
					layoutState.hiddenEnd = -1L;
					tp = null;
					break;
				}

				if (tp != null) {
					View preFragment = appendFirst;
					appendFirst = obtainParagraphView(document, preViewBlock,
							preFragment, childView, paraOffset, tp);
					appendFirst.setHidden(false);
					fillParaState((Paragraph) tp, layoutState);
					// Full-width paragraphs get an unlimited span and add nothing to width or
					// nodeSpan.
					if (layoutState.fullWidth) {
						DirectionUtil.layoutHorizontally(document, attrSet, paraAttrs,
								layoutState, (ParagraphView) appendFirst, leftFloats, rightFloats, width,
								0, Float.MAX_VALUE, leftSpan, paraLimit, true, bits);
						paraOffset = appendFirst.getEndOffset(document);
						childView = appendFirst.getNextView();
						continue;
					}
					ParaBorder preBorder = lastBorder;
					ParagraphView ic = (ParagraphView) appendFirst;
					lastBorder = DirectionUtil.mergeBorder(
							preFragment, ic,
							paraAttrs, layoutState, (short) 0);
					float w;
					boolean needCheck;
					// Joined borders: the previous border's gap and width are given back, and a
					// join type 2 border takes its vertical gap. The join is recorded on preBorder
					// only once layout did not reject this fragment.
					if (preBorder != null && lastBorder != null && preBorder.joinedHorizontally) {
						float pw = preBorder.horizontalGap + preBorder.getHorizontalWidth();
						width -= pw;
						layoutSpan += pw;
						nodeSpan -= pw;

						if (lastBorder.joinType == 2) {
							width += lastBorder.verticalGap;
							layoutSpan -= lastBorder.verticalGap;
							nodeSpan += lastBorder.verticalGap;
							w = lastBorder.verticalGap;
						} else {
							w = 0;
						}

						needCheck = true;
					} else {
						w = 0;
						needCheck = false;
					}

					View overflow = DirectionUtil.layoutHorizontally(document, attrSet, paraAttrs,
							layoutState, ic, leftFloats, rightFloats, width,
							0, layoutSpan, leftSpan, paraLimit, true, bits);

					float fragmentSpan = appendFirst.getLayoutSpan((byte) 0);
					nodeSpan += fragmentSpan;
					width += fragmentSpan;
					layoutSpan -= fragmentSpan;

					if (overflow == null) {
						if (needCheck) {
							preBorder.setHorizontalJoin(true);
							preBorder.horizontalGap = w;
						}
						if (requestFF) {
							bits = BitUtil.setBit(bits, 4, false);
							requestFF = false;
						}
						paraOffset = appendFirst.getEndOffset(document);
						childView = appendFirst.getNextView();
						continue;
					}
					// The fragment did not fit at all, so its span is taken back. The loop exits
					// with appendFirst still set, so this fragment and the views after it are
					// deleted below.
					if (overflow == appendFirst) {
						nodeSpan -= fragmentSpan;
						break;
					}
					childView = appendFirst.getNextView();
					if (needCheck) {
						preBorder.setHorizontalJoin(true);
						preBorder.horizontalGap = w;
					}
				}
			}
			// This is reached when the span is spent, the paragraph ended, or a fragment was
			// split. Views from childView on are then removed.
			appendFirst = childView;
			break;
		}
		// views left over past the laid out range are dropped
		if (appendFirst != null) {
			preViewBlock.deleteChild(appendFirst, true);
		}
		// The block is as wide as the fragments kept and as tall as the available page height.
		preViewBlock.setSize(nodeSpan, leftSpan);
		preViewBlock.setWrapped(!WPModelUtil.isNoWrap(document,
				para));
		attrSet.container.copyFrom(fieldModel);
	}

	private float layoutChildSpan(FragmentView fragment, View start,
			float layoutedSpan, float ih, boolean hasBorder,
			boolean needWholeRow, long overFlowPos, boolean resizeParent)
	{
		// Type 4 and 66 views are handed off before the resume state in preProviders is reset.
		if (start.getType() == 4) {
			return layoutParagraphChild(fragment, (ParagraphView) start,
					layoutedSpan, ih, hasBorder);
		}
		if (start.getType() == 66) {
			return layoutFixedRangeChild(fragment, start, layoutedSpan, ih,
					hasBorder, needWholeRow, overFlowPos, resizeParent);
		}
		preProviders = null;
		preFragmentIndex = 0;

		// A bordered view loses twelveUnits of room, and the first-row room also loses the right
		// inset.
		float totalAllowed = layoutedSpan - (hasBorder ? ViewUtil.twelveUnits : 0.0F);
		float leftAllowed = totalAllowed - start.getRightInset();

		View firstRow = start.getChildView();

		if (firstRow == null)
			return 0f;

		float layoutSpan = firstRow.getLayoutSpan((byte) 0);
		int bits = BitUtil.setBit(0, 4, resizeParent);
		if (keepTogether) {
			bits = BitUtil.setBit(bits, 19, true);
		}
		if (keepTogether2) {
			bits = BitUtil.setBit(bits, 25, true);
		}
		View lastRow = firstRow;
		// Except for type 3, rows are gathered up to overFlowPos and needWholeRow is turned off.
		// If overFlowPos lies past the last row, the result is 0.
		if (start.getType() != 3) {
			long rowEnd = firstRow.getEndOffset(document);
			while (overFlowPos > rowEnd) {
				lastRow = lastRow.getNextView();

				if (lastRow == null)
					return 0;
				layoutSpan += lastRow.getLayoutSpan((byte) 0);
				rowEnd = lastRow.getEndOffset(document);
			}
			needWholeRow = false;
		}
		// The next row is taken too, and also the one after it when that is the final row, so a
		// single row is never left trailing.
		if (needWholeRow && !resizeParent) {
			View nextRow = lastRow.getNextView();
			if (nextRow != null) {
				lastRow = nextRow;
				View tempView = lastRow.getNextView();

				if (tempView != null && tempView.getNextView() == null) {
					layoutSpan += lastRow.getLayoutSpan((byte) 0);
					lastRow = tempView;
				}
				layoutSpan += lastRow.getLayoutSpan((byte) 0);
			}
		}

		long rowEnd = lastRow.getEndOffset(document);
		View preFragment = null;
		ParaBorder lastBorder = null;
		long position = 0;
		float usedSpan = 0;
		float visibleWidth = 0;
		boolean overflowed = false;
		boolean allDone = false;
		rows:
		while (true) {
			usedSpan += layoutSpan;
			leftAllowed -= layoutSpan;

			Element[] preProvider = DirectionUtil.getCellElements(document, overFlowPos, rowEnd);
			int fragLen = preProvider.length;
			int index = 0;
			boolean rowEmpty = false;
			while (index < fragLen) {
				long providerEndOffset = preProvider[index].getEndOffset(document);
				// Cells ending before the current position were already laid out.
				if (position > providerEndOffset) {
					index++;
					continue;
				}
				View TBFirstFragment = NodeFactory.createView(preProvider[index], (short) 9, null);
				TBFirstFragment.setDirection((short) 1);
				fragment.addFragment(TBFirstFragment);
				position = preProvider[index].getStartOffset(document);
				viewCursor.moveTo(position);
				if (!layoutState.inHiddenRun) {
					layoutState.hiddenStart = -1L;
				}
				float precheckPW = 0;
				float checkPW = 0;
				ParaBorder curBorder;
				View curPara;
				while (true) {
					if (position < providerEndOffset) {
						curPara = viewCursor.next();
						Element tp = curPara.getElement();
						// skip hidden paragraphs, remembering the hidden run
						while (ViewUtil.isHiddenParagraph(document, styleManager, attrSet, paraAttrs, tp)) {
							layoutState.inHiddenRun = true;
							if (layoutState.hiddenStart == -1L) {
								layoutState.hiddenStart = tp.getStartOffset(document);
							}
							layoutState.hiddenEnd = tp.getEndOffset(document);

							curPara.setHidden(true);

							curPara = viewCursor.next();
							if (curPara == null) {
								layoutState.inHiddenRun = false;
								layoutState.hiddenStart = -1L;
								layoutState.hiddenEnd = -1L;
								break;
							}
							((ParagraphView) curPara).setOffset(0);
							if (providerEndOffset > curPara.getStartOffset(document)) {
								tp = curPara.getElement();
								continue;
							}
							layoutState.inHiddenRun = false;
							layoutState.hiddenStart = -1L;
							layoutState.hiddenEnd = -1L;
							curPara = null;
							break;
						}

						if (curPara != null) {
							curPara.setHidden(false);
							TBFirstFragment.appendChild(curPara);
							styleManager.fillParaAttrForView(attrSet.container, tp, layoutState);
							layoutState.fullWidth = false;

							ParagraphView ic = (ParagraphView) curPara;
							curBorder = DirectionUtil.mergeBorder(
									preFragment, ic,
									paraAttrs, layoutState, (short) 1);
							boolean needCheck;
							float pw;
							if (lastBorder != null && curBorder != null && lastBorder.joinedVertically) {
								float gap = lastBorder.verticalGap + lastBorder.getVerticalWidth();
								precheckPW -= gap;
								leftAllowed += gap;
								checkPW -= gap;
								if (curBorder.joinType == 3) {
									precheckPW += curBorder.horizontalGap;
									leftAllowed -= curBorder.horizontalGap;
									checkPW += curBorder.horizontalGap;
									pw = curBorder.horizontalGap;
								} else {
									pw = 0;
								}
								needCheck = true;
							} else {
								pw = 0;
								needCheck = false;
							}

							View nodeSpan = DirectionUtil.layoutVertically(document, attrSet,
									paraAttrs, layoutState, ic, leftFloats, rightFloats, precheckPW,
									0, leftAllowed, ih, providerEndOffset, true, bits);

							float paraSpan = curPara.getLayoutSpan((byte) 0);
							leftAllowed -= paraSpan;
							checkPW += paraSpan;
							precheckPW += paraSpan;
							// Layout stops on an empty paragraph, on exhausted room, or when
							// layout returns an overflow view.
							if (paraSpan <= 0 || leftAllowed < 0 || nodeSpan != null) {
								if (nodeSpan != null) {
									if (nodeSpan == curPara) {
										if (curPara.getPreView() != null) {
											curPara.getPreView().setNextView(null);
										}
										curPara.setPreView(null);
									} else if (needCheck) {
										lastBorder.setVerticalJoin(true);
										lastBorder.verticalGap = pw;
									}

									// The overflow fell on the cell's first paragraph, so the
									// whole cell fragment is unlinked. The row counts as empty
									// only for the first cell.
									if (nodeSpan == TBFirstFragment.getChildView()) {
										rowEmpty = index == 0;

										if (TBFirstFragment.getPreView() != null) {
											TBFirstFragment.getPreView().setNextView(null);
											TBFirstFragment.setPreView(null);
										}

										if (TBFirstFragment == fragment.getCurrentFragment()) {
											fragment.setCurrentFragment(null);
										}
									}

									// The overflow view goes back on the cursor so it is laid out
									// again later.
									viewCursor.pushBack(nodeSpan);
									overflowed = true;
								} else {
									// The whole layout is finished only when this paragraph ended
									// the last cell.
									if (curPara.getEndOffset(document) >= providerEndOffset
											&& ++index >= fragLen) {
										allDone = true;
									}
									overflowed = true;
								}
							}
							if (needCheck) {
								lastBorder.setVerticalJoin(true);
								lastBorder.verticalGap = pw;
							}
							position = curPara.getEndOffset(document);
							// The paragraph ran past its element end, so the next view resumes
							// from this offset with hidden status 3.
							if (position > curPara.getElemEnd(document)) {
								viewCursor.advanceTo(position);
								View q = viewCursor.peek();
								if (q != null) {
									ParagraphView ahq = (ParagraphView) q;
									ahq.setFragOffset(position, document);
									ahq.setHiddenParaStatus(3);
								}
							} else if (nodeSpan == null) {
								View q = viewCursor.peek();
								if (q != null) {
									((ParagraphView) q).setOffset(0);
								}
							}
							if (overflowed) {
								break;
							}
							if (resizeParent) {
								bits = BitUtil.setBit(bits, 4, false);
								resizeParent = false;
							}
							lastBorder = curBorder;
							preFragment = curPara;
							continue;
						}
					}
					curBorder = lastBorder;
					curPara = preFragment;
					break;
				}

				// Children are placed right to left. For spans 30 then 20 with checkPW 50, their x
				// values are inset+20 and inset+0, plus the border width and gap.
				if (checkPW > 0) {
					TBFirstFragment.setSize(checkPW, ih);
					visibleWidth += checkPW;
					for (View cellChild = TBFirstFragment.getChildView(); cellChild != null; cellChild = cellChild.getNextView()) {
						checkPW -= cellChild.getLayoutSpan((byte) 0);
						ParaBorder border = (ParaBorder) cellChild.getBorder();
						cellChild.setX(cellChild.getLeftInset() + checkPW
								+ (border != null ? border.getVerticalWidth() + border.verticalGap : 0.0F));
					}
				} else {
					if (TBFirstFragment.getPreView() != null) {
						TBFirstFragment.getPreView().setNextView(null);
					}
					TBFirstFragment.setPreView(null);
				}
				if (!overflowed) {
					preFragment = curPara;
					lastBorder = curBorder;
					index++;
					continue;
				}
				// The cells and the index are kept so the next pass can resume unless every cell
				// finished.
				if (!allDone) {
					preProviders = preProvider;
					preFragmentIndex = index;
				}
				preFragment = curPara;
				lastBorder = curBorder;
				break;
			}

			// Overflow inside a type 66 parent is ignored here.
			if (overflowed && start.getParent() != null
					&& start.getParent().getType() == 66) {
				overflowed = false;
			}
			boolean arrange;
			if (overflowed) {
				// Nothing fit in the first row, so start collapses and the page ends at its start.
				if (visibleWidth == 0 && usedSpan - layoutSpan == 0) {
					endLimit = start.getStartOffset(document);
					start.setSize(0, 0);
					start.setLeftInset(0);
				}
				if (!rowEmpty) {
					arrange = true;
					if (lastRow.getNextView() != null) {
						long splitOffset = endLimit = lastRow.getEndOffset(document);
						moveOverflow(document, start, lastRow, splitOffset,
								totalAllowed - visibleWidth, usedSpan, 1);
						start.setInvalidate(false);
					} else {
						arrange = false;
					}
				} else {
					usedSpan -= layoutSpan;
					endLimit = firstRow.getStartOffset(document);
					preProviders = null;
					preFragmentIndex = 0;
					arrange = true;
					moveOverflow(document, start, firstRow.getPreView(), endLimit,
							totalAllowed - visibleWidth, usedSpan, 1);
					start.setInvalidate(false);
				}
			} else {
				arrange = true;
				firstRow = lastRow.getNextView();
				if (firstRow == null) {
					arrange = false;
				} else {
					overFlowPos = firstRow.getStartOffset(document);
					layoutSpan = firstRow.getLayoutSpan((byte) 0);
					if (needWholeRow && (lastRow = firstRow.getNextView()) != null) {
						View tempView = lastRow.getNextView();
						if (tempView != null && tempView.getNextView() == null) {
							layoutSpan += lastRow.getLayoutSpan((byte) 0);
							lastRow = tempView;
						}
						layoutSpan += lastRow.getLayoutSpan((byte) 0);
						rowEnd = lastRow.getEndOffset(document);
					} else {
						rowEnd = firstRow.getEndOffset(document);
						lastRow = firstRow;
					}
					// The next row is taken if room remains. With exactly 0 left, layout stops
					// without arranging. If the room goes negative, the row moves to overflow.
					float remaining = leftAllowed - layoutSpan;
					if (!(remaining < 0)) {
						// the next row still fits: lay it out too
						if (remaining > 0) {
							continue rows;
						}
						arrange = false;
					} else {
						endLimit = firstRow.getStartOffset(document);
						moveOverflow(document, start, firstRow.getPreView(), endLimit,
								totalAllowed - visibleWidth, usedSpan, 1);
						start.setInvalidate(false);
					}
				}
			}
			if (arrange) {
				// Fragments are placed from the right. For usedSpan 100 and spans 40 then 60, x
				// becomes 60 and 0, plus the inset and border.
				View pendingFragment = start.getChildView();
				float rowWidth = 0;
				for (; pendingFragment != null; pendingFragment = pendingFragment.getNextView()) {
					rowWidth += pendingFragment.getLayoutSpan((byte) 0);
					ParaBorder border = (ParaBorder) pendingFragment.getBorder();
					float x = usedSpan - rowWidth + pendingFragment.getLeftInset();
					float pd;
					if (border != null) {
						float r = border.getVerticalWidth();
						pd = border.verticalGap + r;
					} else {
						pd = 0;
					}
					pendingFragment.setX(x + pd);
				}
			}
			return visibleWidth;
		}
	}
}
