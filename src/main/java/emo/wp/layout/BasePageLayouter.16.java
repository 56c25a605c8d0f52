package emo.wp.layout;

import emo.doc.model.Document2;
import emo.api.text.model.Element;
import emo.i.i.layout.FragmentSource;
import emo.i.i.layout.LayoutEngine;
import emo.i.i.layout.LayoutView;
import emo.commonkit.BitUtil;
import emo.commonkit.border.BorderBox;
import emo.simpletext.layout.CharAttributes;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.ParagraphAttributes;
import emo.simpletext.model.TextModel;
import emo.simpletext.model.TextRangeElement;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.ModelUtil;
import java.util.Vector;

public class BasePageLayouter implements LayoutEngine {

	protected long breakOffset;

	private boolean compactMode;

	private boolean keepTogether2;

	protected AttributeStyleManager document;

	protected ParagraphAttributes baseParaAttrs;

	protected Document2 document2;

	protected long endLimit;

	protected FragmentSource borderB;

	protected FragmentSource borderD;

	ViewCursor viewCursor;

	protected Element[] remainingParas;

	protected int remainingParaIndex;

	protected Object lock = new Object();

	protected LayoutContext attrSet = new LayoutContext();

	private TextModel fieldModel = new TextModel();

	protected ParagraphAttributes paraAttrs = new ParagraphAttributes();

	protected CharAttributes charAttrSet = new CharAttributes();

	protected Vector leftFloats = new Vector<>();

	protected Vector rightFloats = new Vector<>();

	private void layoutLine(PageView view, int offset, Element header, float top, float bottomInset) {
		// attrSet.state is saved here and restored before every return; any new exit must restore
		// it too.
		fieldModel.saveState(attrSet.state);
		fillSectionStyle(paraAttrs, 2305843009213693952L, view, view.getElement());
		BlockView blockView = (BlockView) borderD.getChildByElement(header, document2);
		int relayout;
		if (blockView != null) {
			ParagraphView paraView = (ParagraphView) blockView.getParent();
			if (paraView != null && paraView.getBackground() == blockView
					&& !containsView((LayoutView) view, (LayoutView) paraView)) {
				// A block is reused unchanged only when its status, position and height all match
				// and it has no page-number field.
				if (blockView.status == paraAttrs.lineStart
						&& !ViewUtil.containsPageNumField(document2, header)
						&& paraView != view
						&& paraAttrs.xPos == blockView.getX()
						&& top == blockView.getY()
						&& paraAttrs.bottomEdge - top - bottomInset == blockView.getHeight()) {
					// the block laid out elsewhere fits here unchanged
					if (!compactMode) {
						view.detachFragments(false, borderD, document2);
						view.setBackground(blockView);
						attrSet.state.restoreFrom(fieldModel);
						return;
					}
					view.setBackground(blockView);
					relayout = 0;
				} else {
					if (paraView != view) {
						// A block that doesn't fit here stays with its other paragraph but is
						// hidden there.
						blockView.hidden = true;
					}
					relayout = 1;
				}
			} else {
				view.setBackground(blockView);
				blockView.setParent(view);
				blockView.hidden = false;
				blockView.status = paraAttrs.lineStart;
				relayout = 1;
			}
		} else {
			blockView = (BlockView) NodeFactory.createView(header, (short) 8, null);
			view.setBackground(blockView);
			blockView.setParent(view);
			borderD.addChildElement(header, blockView, document2);
			blockView.status = paraAttrs.lineStart;
			relayout = 1;
		}

		// Half of the width left after xPos. Example: edges 100 and 500 with xPos 40 give
		// (500-100-40)/2 = 180.
		float available = (paraAttrs.rightEdge - paraAttrs.leftEdge - paraAttrs.xPos) / 2.0F;
		float height = paraAttrs.bottomEdge - top - bottomInset;

		BlockView block = view.getBackground();
		if (block != null && (compactMode && relayout == 0 || block.getParent() == view)) {
			block.clearLayout();
			Element element = block.getElement();
			// Unregister the old element only while the registration still points at this block,
			// so another block's entry survives.
			if (element != null && element != header && ModelUtil.isInDocument(document2, element)
					&& borderD.getChildByElement(element, document2) == block) {
				borderD.removeChildElement(element, document2);
			}
			block.setElement(header);
			if (block.getParent() == null) {
				block.setParent(view);
			}
		} else {
			block = (BlockView) NodeFactory.createView(header, (short) 8, null);
			view.setBackground(block);
			block.setParent(view);
		}

		LayoutView childView = block.getChildView();
		long startOffset = header.getStartOffset(document2);
		long endOffset = header.getEndOffset(document2);
		block.setDirection((short) 1);
		// Bit 4 is set only until the first paragraph fits completely (cleared below).
		int flags = BitUtil.setBit(0, 4, true);
		if (compactMode) {
			flags = BitUtil.setBit(flags, 19, true);
		}
		if (keepTogether2) {
			flags = BitUtil.setBit(flags, 25, true);
		}
		long layoutEnd = header.getEndOffset(document2);

		// Keep the hidden-run start only when a run is carried over from earlier layout.
		if (!charAttrSet.inRun) {
			charAttrSet.runStart = -1L;
		}

		LayoutView fragment = null;
		BorderBox prevBorder = null;
		float x = 0.0F;
		float totalSpan = 0.0F;
		int first = 1;
		while (true) {
			if (available > 0.0F && startOffset < endOffset) {
				Element para = document2.getParagraph0(startOffset);
				// skip hidden paragraphs, remembering the hidden run
				while (para != null && ViewUtil.isHiddenRange(document2, document, attrSet, paraAttrs, para)) {
					charAttrSet.inRun = true;
					if (charAttrSet.runStart == -1L) {
						charAttrSet.runStart = para.getStartOffset(document2);
					}
					charAttrSet.runEnd = para.getEndOffset(document2);
					startOffset = para.getEndOffset(document2);
					if (startOffset < endOffset) {
						para = document2.getParagraph0(startOffset);
						continue;
					}
					charAttrSet.inRun = false;
					charAttrSet.runStart = -1L;
					charAttrSet.runEnd = -1L;
					para = null;
					break;
				}

				if (para != null) {
					LayoutView previous = fragment;
					fragment = getOrCreateFragment(document2, block, fragment, childView, startOffset, para);
					fragment.setHidden(false);
					fillParaAttributes((TextRangeElement) para, charAttrSet);
					// A pending break is laid out with unbounded width and uses none of available,
					// x or totalSpan.
					if (charAttrSet.breakPending) {
						DirectionUtil.layoutElement(document2, attrSet, paraAttrs, charAttrSet, (ParaView) fragment,
								leftFloats, rightFloats, x, 0.0F, Float.MAX_VALUE, height, layoutEnd, true, flags);
						startOffset = fragment.getEndOffset(document2);
						childView = fragment.getNextView();
						continue;
					}

					ParaView paraView = (ParaView) fragment;
					BorderBox border = DirectionUtil.getCellBorder(previous, paraView, paraAttrs, charAttrSet, (short) 1);
					float space;
					int joined;
					// a border shared with the previous paragraph is drawn only once
					if (prevBorder != null && border != null && prevBorder.startJoined) {
						float gap = prevBorder.startSpace + prevBorder.getStartLineWidth();
						x -= gap;
						available += gap;
						totalSpan -= gap;
						if (border.joinSide == 3) {
							x += border.endSpace;
							available -= border.endSpace;
							totalSpan += border.endSpace;
							space = border.endSpace;
						} else {
							space = 0.0F;
						}
						joined = 1;
					} else {
						joined = 0;
						space = 0.0F;
					}

					LayoutView breakView = DirectionUtil.layoutElement(document2, attrSet, paraAttrs, charAttrSet,
							paraView, leftFloats, rightFloats, x, 0.0F, available, height, layoutEnd, true, flags);
					float layoutSpan = fragment.getLayoutSpan((byte) 0);
					totalSpan += layoutSpan;
					x += layoutSpan;
					// x here is overwritten by the positioning loop below.
					fragment.setLocation(x, 0.0F);
					available -= layoutSpan;
					if (breakView == null) {
						if (joined != 0) {
							prevBorder.setStartJoined(true);
							prevBorder.startSpace = space;
						}
						if (first != 0) {
							flags = BitUtil.setBit(flags, 4, false);
							prevBorder = border;
							first = 0;
						} else {
							prevBorder = border;
						}
						startOffset = fragment.getEndOffset(document2);
						childView = fragment.getNextView();
						continue;
					}
					if (breakView == fragment) {
						totalSpan -= layoutSpan;
						// Nothing of this fragment fit, so its span is removed, and leaving
						// fragment pointing at it makes the delete below drop it too.
						break;
					}
					childView = fragment.getNextView();
					if (joined != 0) {
						prevBorder.setStartJoined(true);
						prevBorder.startSpace = space;
					}
				}
			}
			// After a full or partial pass, fragment becomes the first child not laid out this
			// time.
			fragment = childView;
			break;
		}

		// drop fragments left over from an earlier layout
		if (fragment != null) {
			block.deleteChild(fragment, true);
		}

		LayoutView child = block.getChildView();
		float consumed = 0.0F;
		for (; child != null; child = child.getNextView()) {
			consumed += child.getLayoutSpan((byte) 0);
			BorderBox border = (BorderBox) child.getBorder();
			// Children are placed from the far end: with totalSpan 300 and spans 100 then 200, the
			// first child gets x 200 and the second x 0, each then shifted by its border's start
			// width and space.
			float childX = totalSpan - consumed + child.getLeftInset();
			float borderOffset;
			if (border != null) {
				float startSpace = border.startSpace;
				borderOffset = border.getStartLineWidth() + startSpace;
			} else {
				borderOffset = 0.0F;
			}
			child.setX(childX + borderOffset);
		}

		block.setLocation(paraAttrs.xPos, top);
		block.setSize(totalSpan, height);
		block.setWrapped(!ModelUtil.isHeaderElement(document2, header));

		attrSet.state.restoreFrom(fieldModel);
	}

	/**
	 * Returns the total column span laid out, setting breakOffset and breaking the view when not
	 * everything fits.
	 */
	private float layoutViews(SectionView section, LayoutView view, float avrH, float avrW, boolean header, boolean isFinal, long start, boolean hasSubjoin) {
		if (view.getType() == 4) {
			return layoutParagraph(section, (ParaView) view, avrH, avrW, header);
		}
		if (view.getType() == 66) {
			return sumChildSpans(section, view, avrH, avrW, header, isFinal, start, hasSubjoin);
		}
		// Cleared here and set again only when layout stops inside a paragraph group.
		remainingParas = null;
		remainingParaIndex = 0;
		float available = avrH - (header ? ViewUtil.boundaryInset : 0.0F);
		float remaining = available - view.getLeftInset();
		LayoutView childView = view.getChildView();
		if (childView == null) {
			return 0.0F;
		}
		float span = childView.getLayoutSpan((byte) 0);
		int flags = BitUtil.setBit(0, 4, hasSubjoin);
		if (compactMode) {
			flags = BitUtil.setBit(flags, 19, true);
		}
		if (keepTogether2) {
			flags = BitUtil.setBit(flags, 25, true);
		}

		LayoutView last;
		// Other types skip children ending before start, adding their spans; running out returns 0
		// and isFinal is ignored.
		if (view.getType() != 3) {
			long endOffset = childView.getEndOffset(document2);
			last = childView;
			for (; start > endOffset; endOffset = last.getEndOffset(document2)) {
				last = last.getNextView();
				if (last == null) {
					return 0.0F;
				}
				span += last.getLayoutSpan((byte) 0);
			}
			isFinal = false;
		} else {
			last = childView;
		}

		long endOffset;
		// A group takes in the following view as well, plus the one after it when that is the very
		// last, so a single trailing view is never left alone. Example: with children A, B, C,
		// span covers A+B+C and endOffset is C's end.
		if (isFinal && !hasSubjoin) {
			last = last.getNextView();
			if (last == null) {
				endOffset = childView.getEndOffset(document2);
				last = childView;
			} else {
				LayoutView nextView = last.getNextView();
				if (nextView != null && nextView.getNextView() == null) {
					span += last.getLayoutSpan((byte) 0);
					last = nextView;
				}
				span += last.getLayoutSpan((byte) 0);
				endOffset = last.getEndOffset(document2);
			}
		} else {
			endOffset = last.getEndOffset(document2);
		}

		long paraStart = 0L;
		float consumed = 0.0F;
		float total = 0.0F;
		int stopped = 0;
		int complete = 0;
		LayoutView prevLine = null;
		BorderBox prevBorder = null;
		while (true) {
			// The whole group's span is charged before its paragraphs are laid out.
			consumed += span;
			remaining -= span;
			Element[] paras = DirectionUtil.paragraphsIn(document2, start, endOffset);
			int length = paras.length;
			int index = 0;
			int emptyColumn = 0;
			while (true) {
				if (index < length) {
					long paraEnd = paras[index].getEndOffset(document2);
					// Paragraphs ending before the resume point were already laid out.
					if (paraStart > paraEnd) {
						index++;
						continue;
					}
					LayoutView column = NodeFactory.createView(paras[index], (short) 9, null);
					column.setDirection((short) 0);
					section.appendView(column);
					paraStart = paras[index].getStartOffset(document2);
					viewCursor.seek(paraStart);
					if (!charAttrSet.inRun) {
						charAttrSet.runStart = -1L;
					}
					float lineOffset = 0.0F;
					float columnSpan = 0.0F;
					BorderBox border;
					LayoutView line;
					while (true) {
						if (paraStart < paraEnd) {
							line = viewCursor.next();
							Element element = line.getElement();
							// skip hidden paragraphs, remembering the hidden run
							while (ViewUtil.isHiddenRange(document2, document, attrSet, paraAttrs, element)) {
								charAttrSet.inRun = true;
								if (charAttrSet.runStart == -1L) {
									charAttrSet.runStart = element.getStartOffset(document2);
								}
								charAttrSet.runEnd = element.getEndOffset(document2);
								line.setHidden(true);
								line = viewCursor.next();
								if (line == null) {
									charAttrSet.inRun = false;
									charAttrSet.runStart = -1L;
									charAttrSet.runEnd = -1L;
									break;
								}
								((ParaView) line).setOffset(0);
								if (paraEnd > line.getStartOffset(document2)) {
									element = line.getElement();
									continue;
								}
								charAttrSet.inRun = false;
								charAttrSet.runStart = -1L;
								charAttrSet.runEnd = -1L;
								line = null;
								break;
							}
							if (line != null) {
								line.setHidden(false);
								column.appendChild(line);
								document.fillParaAttrForView(attrSet.state, element, charAttrSet);
								charAttrSet.breakPending = false;
								ParaView paraView = (ParaView) line;
								border = DirectionUtil.getCellBorder(prevLine, paraView, paraAttrs, charAttrSet, (short) 0);
								int joined;
								float space;
								// a border shared with the previous paragraph is drawn only once
								if (prevBorder != null && border != null && prevBorder.endJoined) {
									float gap = prevBorder.endSpace + prevBorder.getEndLineWidth();
									lineOffset -= gap;
									remaining += gap;
									columnSpan -= gap;
									if (border.joinSide == 2) {
										lineOffset += border.startSpace;
										remaining -= border.startSpace;
										columnSpan += border.startSpace;
										space = border.startSpace;
									} else {
										space = 0.0F;
									}
									joined = 1;
								} else {
									space = 0.0F;
									joined = 0;
								}
								LayoutView breakView = DirectionUtil.layoutElementInColumn(document2, attrSet, paraAttrs,
										charAttrSet, paraView, leftFloats, rightFloats, lineOffset, 0.0F, remaining, avrW,
										paraEnd, true, flags);
								float lineSpan = line.getLayoutSpan((byte) 0);
								remaining -= lineSpan;
								columnSpan += lineSpan;
								lineOffset += lineSpan;
								// Stops when a line takes no space, overruns the height or breaks.
								if (lineSpan <= 0.0F || remaining < 0.0F || breakView != null) {
									if (breakView != null) {
										// Nothing of the line fit, so it is unlinked from its
										// predecessor.
										if (breakView == line) {
											if (line.getPreView() != null) {
												line.getPreView().setNextView(null);
											}
											line.setPreView(null);
										} else if (joined != 0) {
											prevBorder.setEndJoined(true);
											prevBorder.endSpace = space;
										}
										// A break at a column's first line unlinks the column;
										// only the first paragraph of the group counts as an empty
										// column.
										if (breakView == column.getChildView()) {
											emptyColumn = index == 0 ? 1 : 0;
											if (column.getPreView() != null) {
												column.getPreView().setNextView(null);
												column.setPreView(null);
											}
											if (column == section.getHeadView()) {
												section.setHeadView(null);
											}
										}
										// Pushed back so the next layout resumes at this view.
										viewCursor.pushBack(breakView);
										stopped = 1;
									} else if (line.getEndOffset(document2) >= paraEnd && ++index >= length) {
										stopped = 1;
										complete = 1;
									} else {
										stopped = 1;
									}
								}
								if (joined != 0) {
									prevBorder.setEndJoined(true);
									prevBorder.endSpace = space;
								}
								paraStart = line.getEndOffset(document2);
								// The line ends past its element, so the paragraph is split and
								// the next view continues from paraStart.
								if (paraStart > line.getElemEnd(document2)) {
									// the paragraph continues in the next fragment
									viewCursor.markSplit(paraStart);
									LayoutView next = viewCursor.peek();
									if (next != null) {
										ParaView nextPara = (ParaView) next;
										nextPara.setFragOffset(paraStart, document2);
										nextPara.setHiddenParaStatus(3);
									}
								} else if (breakView == null) {
									LayoutView next = viewCursor.peek();
									if (next != null) {
										((ParaView) next).setOffset(0);
									}
								}
								if (stopped != 0) {
									break;
								}
								if (hasSubjoin) {
									flags = BitUtil.setBit(flags, 4, false);
									prevBorder = border;
									prevLine = line;
									hasSubjoin = false;
									continue;
								}
								prevBorder = border;
								prevLine = line;
								continue;
							}
						}
						border = prevBorder;
						line = prevLine;
						break;
					}
					// Columns that took no space are unlinked from the section.
					if (columnSpan > 0.0F) {
						column.setSize(columnSpan, avrW);
						total += columnSpan;
					} else {
						if (column.getPreView() != null) {
							column.getPreView().setNextView(null);
						}
						column.setPreView(null);
					}
					if (stopped == 0) {
						prevLine = line;
						prevBorder = border;
						index++;
						continue;
					}
					// Remember where layout stopped so it can resume in these paragraphs.
					if (complete == 0) {
						remainingParas = paras;
						remainingParaIndex = index;
					}
					prevLine = line;
					prevBorder = border;
				}
				// Inside a type-66 parent, a stop does not end layout; the next group is tried.
				if (stopped != 0 && view.getParent() != null && view.getParent().getType() == 66) {
					stopped = 0;
				}
				LayoutView preView;
				long breakAt;
				float rest;
				if (stopped != 0) {
					// Nothing was laid out, so the view collapses to zero size and breaks at its
					// start.
					if (total == 0.0F && consumed - span == 0.0F) {
						breakOffset = view.getStartOffset(document2);
						view.setSize(0.0F, 0.0F);
						view.setRightInset(0.0F);
					}
					if (emptyColumn == 0) {
						if (last.getNextView() != null) {
							long lastEnd = breakOffset = last.getEndOffset(document2);
							breakViewAt(document2, view, last, lastEnd, available - total, consumed, 0);
							view.setInvalidate(false);
						}
						return total;
					}
					// The group ended in an empty first column: its span is backed out and the
					// view breaks before it.
					consumed -= span;
					breakOffset = childView.getStartOffset(document2);
					remainingParas = null;
					remainingParaIndex = 0;
					preView = childView.getPreView();
					breakAt = breakOffset;
					rest = available - total;
				} else {
					childView = last.getNextView();
					if (childView == null) {
						return total;
					}
					start = childView.getStartOffset(document2);
					span = childView.getLayoutSpan((byte) 0);
					if (isFinal) {
						last = childView.getNextView();
						if (last != null) {
							LayoutView nextView = last.getNextView();
							if (nextView != null && nextView.getNextView() == null) {
								span += last.getLayoutSpan((byte) 0);
								last = nextView;
							}
							span += last.getLayoutSpan((byte) 0);
							endOffset = last.getEndOffset(document2);
						} else {
							endOffset = childView.getEndOffset(document2);
							last = childView;
						}
					} else {
						endOffset = childView.getEndOffset(document2);
						last = childView;
					}
					// left is what remains after the next group; exactly zero (or NaN) ends
					// layout, a positive value lays out that group, and a negative value breaks
					// the view before it. Example: remaining 50, span 60 gives left -10, so the
					// view breaks before that group.
					float left = remaining - span;
					if (!(left < 0.0F)) {
						if (!(left > 0.0F)) {
							return total;
						}
						break;
					}
					breakOffset = childView.getStartOffset(document2);
					preView = childView.getPreView();
					breakAt = breakOffset;
					rest = available - total;
				}
				breakViewAt(document2, view, preView, breakAt, rest, consumed, 0);
				view.setInvalidate(false);
				return total;
			}
		}
	}

}
