package emo.wp.layout;

import emo.commonkit.BitFlags;
import emo.commonkit.border.ManagedBorderBox;
import app.table.view.node.CellView;
import app.table.view.node.RowView;
import emo.i.i.layout.FragmentSource;
import emo.i.i.layout.LayoutEngine;
import emo.i.i.layout.LayoutView;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.simpletext.layout.CharAttributes;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.ParagraphAttributes;
import emo.wp.model.AttributeStyleManager;
import java.util.Vector;

public class BasePageLayouter implements LayoutEngine {
	private boolean keepTogether2;
	private boolean compactMode;
	protected LayoutContext attrSet = new LayoutContext();
	protected ParagraphAttributes paraAttrs = new ParagraphAttributes();
	protected CharAttributes layoutState = new CharAttributes();
	protected long lastOffset;
	protected Vector leftFloats = new Vector<>();
	protected Vector rightFloats = new Vector<>();
	protected FragmentSource borderB;
	protected Document2 document2;
	protected AttributeStyleManager document;
	protected Object lock = new Object();
	protected long lastEndOffset;
	protected ParagraphAttributes textBuffer;
	ViewIterator viewCursor;
	protected Paragraph[] elements;
	protected int pendingIndex;

	/**
	 * Lays out the paragraphs held by the rows of the given view into the section,
	 * queueing the paragraphs that do not fit, and returns the width used.
	 */
	private float layoutRow(SectionView paramSectionView, ParaView paramParaView, float paramFloat1, float paramFloat2, boolean paramBoolean) {
		this.elements = null;
		this.pendingIndex = 0;
		boolean wrap = paramParaView.isWrap();
		// Row spans and paragraph spans are taken from this budget. With paramFloat1 100, no
		// twelveUnits and right inset 5, available starts at 95.
		float available = paramFloat1 - (paramBoolean ? ViewUtil.twelveUnits : 0.0F) - (wrap ? 0.0F : paramParaView.getRightInset());
		int flags = BitFlags.set(0, 4, false);
		if (this.compactMode) {
			flags = BitFlags.set(flags, 19, true);
		}
		if (this.keepTogether2) {
			flags = BitFlags.set(flags, 25, true);
		}
		RowView rowView = (RowView) paramParaView.getChildView();
		float rowSpanTotal = 0.0F;
		if (!wrap) {
			// leading rows of type 31 are skipped and only take up height
			while (rowView != null && rowView.getType1() == 31) {
				float span = rowView.getLayoutSpan((byte) 0);
				rowSpanTotal += span;
				paramFloat2 -= span;
				rowView = (RowView) rowView.getNextView();
				// If every row has type 31, nothing is laid out or queued.
				if (rowView == null) {
					return 0.0F;
				}
			}
		}
		LayoutView prevView = null;
		ManagedBorderBox prevBorder = null;
		long offset = 0L;
		boolean stopped = false;
		float usedWidth = 0.0F;
		boolean allDone = false;
		while (true) {
			long start = -1L;
			long end = -1L;
			for (CellView cell = (CellView) rowView.getChildView(); cell != null; cell = (CellView) cell.getNextView()) {
				int type = cell.getType1();
				if (type == 37 || type == 35) {
					// -1 means no cell of type 37 or 35 has been seen. The range spans the
					// smallest element start to the largest element end.
					if (start != -1L) {
						start = Math.min(start, cell.getElemStart(this.document2));
					} else {
						start = cell.getElemStart(this.document2);
					}
					end = Math.max(end, cell.getElemEnd(this.document2));
				}
			}
			Paragraph[] paragraphs;
			if (start != -1L && end != -1L) {
				paragraphs = LayoutHelper.getParagraphs(this.document2, start, end);
			} else {
				paragraphs = null;
			}
			int count = paragraphs != null ? paragraphs.length : 0;
			float rowSpan = rowView.getLayoutSpan((byte) 0);
			rowSpanTotal += rowSpan;
			available -= (wrap ? 0.0F : rowSpan);
			int index = 0;
			while (index < count) {
				long endOffset = paragraphs[index].getEndOffset(this.document2);
				// Paragraphs ending before offset were already laid out through an earlier row, so
				// they are skipped.
				if (offset > endOffset) {
					index++;
					continue;
				}
				LayoutView container = NodeFactory.createView(paragraphs[index], (short) 9, null);
				container.setDirection((short) 1);
				paramSectionView.appendParaView(container);
				offset = paragraphs[index].getStartOffset(this.document2);
				this.viewCursor.seekHeadOffset(offset);
				// A hidden run carried over from earlier keeps its start. Only a fresh run resets
				// it.
				if (!this.layoutState.hiddenRun) {
					this.layoutState.hiddenStart = -1L;
				}
				float position = 0.0F;
				float containerWidth = 0.0F;
				ManagedBorderBox border;
				while (true) {
					if (offset < endOffset) {
						LayoutView view = this.viewCursor.nextHead();
						Paragraph element = view.getElement();
						// hidden paragraphs are marked and skipped
						while (ViewUtil.isHiddenParagraph(this.document2, this.document, this.attrSet, this.paraAttrs, element)) {
							this.layoutState.hiddenRun = true;
							if (this.layoutState.hiddenStart == -1L) {
								this.layoutState.hiddenStart = element.getStartOffset(this.document2);
							}
							this.layoutState.hiddenEnd = element.getEndOffset(this.document2);
							view.setHidden(true);
							view = this.viewCursor.nextHead();
							// When the cursor runs out inside hidden paragraphs, the hidden-run
							// state is cleared.
							if (view == null) {
								this.layoutState.hiddenRun = false;
								this.layoutState.hiddenStart = -1L;
								this.layoutState.hiddenEnd = -1L;
								break;
							}
							((ParaView) view).setOffset(0);
							// While the next view still starts inside this paragraph, it is
							// checked for hiding too. Otherwise no view is appended.
							if (endOffset > view.getStartOffset(this.document2)) {
								element = view.getElement();
								continue;
							}
							this.layoutState.hiddenRun = false;
							this.layoutState.hiddenStart = -1L;
							this.layoutState.hiddenEnd = -1L;
							view = null;
							break;
						}
						if (view != null) {
							view.setHidden(false);
							container.appendChild(view);
							this.document.fillParaAttrForView(this.attrSet.attrs, element, this.layoutState);
							this.layoutState.attrAdjusted = false;
							ParaView paraView = (ParaView) view;
							border = LayoutHelper.getCellBorder(prevView, paraView, this.paraAttrs, this.layoutState, (short) 1);
							boolean collapsed;
							float padding;
							// When both neighbours have borders and the earlier one has flagThree
							// set, the shared border is counted once. The earlier border's
							// thickness plus top extent is given back, so thickness 2 and top
							// extent 1 move position back by 3 and add 3 to available.
							if (prevBorder != null && border != null && prevBorder.flagThree) {
								float collapse = prevBorder.thickness + prevBorder.getTopExtent();
								position -= collapse;
								available += collapse;
								containerWidth -= collapse;
								if (border.fixedSide == 3) {
									position += border.rightPadding;
									available -= border.rightPadding;
									containerWidth += border.rightPadding;
									padding = border.rightPadding;
								} else {
									padding = 0.0F;
								}
								collapsed = true;
							} else {
								padding = 0.0F;
								collapsed = false;
							}
							LayoutView breakView = LayoutHelper.layoutElement(this.document2, this.attrSet, this.paraAttrs, this.layoutState, paraView, this.leftFloats, this.rightFloats, position, 0.0F, available, paramFloat2, endOffset, true, flags);
							float span = view.getLayoutSpan((byte) 0);
							available -= span;
							containerWidth += span;
							position += span;
							// Layout stops on an empty span, an overrun of the available space, or
							// a returned break view.
							if (span <= 0.0F || available < 0.0F || breakView != null) {
								if (breakView != null) {
									// A break at the view itself detaches it from its predecessor,
									// so it can head the next pass.
									if (breakView == view) {
										if (view.getPreView() != null) {
											view.getPreView().setNextView(null);
										}
										view.setPreView(null);
									} else if (collapsed) {
										prevBorder.setTopCollapsed(true);
										prevBorder.thickness = padding;
									}
									// A break at the container's first child leaves the container
									// empty. It is unlinked, and cleared if it was the section's
									// first paragraph view.
									if (breakView == container.getChildView()) {
										if (container.getPreView() != null) {
											container.getPreView().setNextView(null);
											container.setPreView(null);
										}
										if (container == paramSectionView.getFirstParaView()) {
											paramSectionView.setFirstParaView(null);
										}
									}
									this.viewCursor.setHeadPending(breakView);
									stopped = true;
								} else if (view.getEndOffset(this.document2) >= endOffset) {
									index++;
									stopped = true;
									if (index >= count) {
										allDone = true;
									}
								} else {
									stopped = true;
								}
							}
							if (collapsed) {
								prevBorder.setTopCollapsed(true);
								prevBorder.thickness = padding;
							}
							offset = view.getEndOffset(this.document2);
							// A view that ends past its element's end hides the cursor heads
							// before that offset. The following view then resumes at the fragment
							// offset with hidden status 3.
							if (offset > view.getElemEnd(this.document2)) {
								this.viewCursor.hideHeadBefore(offset);
								LayoutView following = this.viewCursor.peekHead();
								if (following != null) {
									ParaView followingPara = (ParaView) following;
									followingPara.setFragOffset(offset, this.document2);
									followingPara.setHiddenParaStatus(3);
								}
							} else if (breakView == null) {
								LayoutView following = this.viewCursor.peekHead();
								if (following != null) {
									((ParaView) following).setOffset(0);
								}
							}
							prevView = view;
							if (stopped) {
								break;
							}
							prevBorder = border;
							continue;
						}
					}
					border = prevBorder;
					break;
				}
				if (containerWidth > 0.0F) {
					container.setSize(containerWidth, paramFloat2);
					usedWidth += containerWidth;
					// Children are placed from the container's far end backwards. With width 30
					// and spans 10 then 20, the first child gets base x 20 and the second gets 0,
					// each plus its border extent.
					for (LayoutView child = container.getChildView(); child != null; child = child.getNextView()) {
						containerWidth -= child.getLayoutSpan((byte) 0);
						ManagedBorderBox childBorder = (ManagedBorderBox) child.getBorder();
						child.setX(child.getLeftInset() + containerWidth + (childBorder != null ? childBorder.getTopExtent() + childBorder.thickness : 0.0F));
					}
				} else {
					// Zero-width containers are unlinked from the section's chain.
					if (container.getPreView() != null) {
						container.getPreView().setNextView(null);
					}
					container.setPreView(null);
				}
				if (!stopped) {
					prevBorder = border;
					index++;
					continue;
				}
				// Paragraphs are queued only when some remain after the stop.
				if (!allDone) {
					this.elements = paragraphs;
					this.pendingIndex = index;
				}
				prevBorder = border;
				break;
			}
			if (stopped) {
				if (rowView.getNextView() == null) {
					rowView = null;
				}
			} else {
				rowView = (RowView) rowView.getNextView();
				if (rowView != null) {
					float nextSpan = rowView.getLayoutSpan((byte) 0);
					// If the next row does not fit, the current row is kept as the relayout point.
					// If room is left, layout continues with the next row. If room is exactly
					// zero, nothing is relayouted or queued.
					if (wrap && available < 0.0F || !wrap && available - nextSpan < 0.0F) {
						rowView = (RowView) rowView.getPreView();
					} else if (wrap && available > 0.0F || !wrap && available - nextSpan > 0.0F) {
						continue;
					} else {
						rowView = null;
					}
				}
			}
			break;
		}
		// The remaining rows get the width left after this pass, less twelveUnits when
		// paramBoolean is set and something was used.
		if (rowView != null) {
			if (!wrap) {
				this.lastEndOffset = rowView.getEndOffset(this.document2);
				relayoutRows(this.document2, paramParaView, rowView, this.lastEndOffset, paramFloat1 - (usedWidth > 0.0F ? usedWidth + (paramBoolean ? ViewUtil.twelveUnits : 0.0F) : 0.0F), rowSpanTotal, 2);
			}
			paramParaView.setInvalidate(false);
			// paragraphs of the remaining rows are queued for the next layout pass
			for (RowView nextRow = (RowView) rowView.getNextView(); nextRow != null; nextRow = (RowView) nextRow.getNextView()) {
				long start = -1L;
				long end = -1L;
				for (CellView cell = (CellView) nextRow.getChildView(); cell != null; cell = (CellView) cell.getNextView()) {
					int type = cell.getType1();
					if (type == 37 || type == 35) {
						if (start != -1L) {
							start = Math.min(start, cell.getElemStart(this.document2));
						} else {
							start = cell.getElemStart(this.document2);
						}
						end = Math.max(end, cell.getElemEnd(this.document2));
					}
				}
				Paragraph[] paragraphs;
				if (start != -1L && end != -1L) {
					paragraphs = LayoutHelper.getParagraphs(this.document2, start, end);
				} else {
					paragraphs = null;
				}
				int count = paragraphs != null ? paragraphs.length : 0;
				if (count > 0) {
					Paragraph[] pending = this.elements;
					if (pending == null) {
						this.elements = paragraphs;
						this.pendingIndex = 0;
						long startOffset = paragraphs[0].getStartOffset(this.document2);
						this.viewCursor.seekHeadOffset(startOffset);
					} else {
						// Appending keeps pendingIndex, so queued paragraphs from an unfinished
						// row are still resumed first.
						this.elements = new Paragraph[pending.length + count];
						System.arraycopy(pending, 0, this.elements, 0, pending.length);
						System.arraycopy(paragraphs, 0, this.elements, pending.length, count);
					}
				}
			}
		}
		return usedWidth;
	}

}
