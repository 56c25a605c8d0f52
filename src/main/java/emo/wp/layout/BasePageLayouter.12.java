package emo.wp.layout;

import emo.commonkit.BitUtil;
import emo.commonkit.border.ManagedBorderBox;
import emo.i.i.layout.FragmentSource;
import emo.i.i.layout.LayoutEngine;
import emo.i.i.layout.LayoutItem;
import emo.i.i.layout.LayoutView;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.simpletext.control.STWord;
import emo.simpletext.layout.CharAttributes;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.ParagraphAttributes;
import emo.simpletext.model.TextModel;
import emo.simpletext.model.TextRangeElement;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WpTextUtils;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class BasePageLayouter implements LayoutEngine {
	protected int columnCount;
	protected boolean keepTogether;
	protected boolean continuedToNextPage;
	private boolean compactMode;
	private boolean keepTogether2;
	protected long lastOffset;
	protected AttributeStyleManager document;
	protected ParagraphAttributes textBuffer;
	protected Document2 document2;
	protected Paragraph currentElement;
	protected long sectionStart;
	protected long endLimit;
	protected FragmentSource borderA;
	protected FragmentSource borderB;
	protected FragmentSource endNoteView;
	protected FragmentSource borderD;
	ViewIterator viewCursor;
	protected boolean finished;
	protected Paragraph[] elements;
	protected int pendingIndex;

	protected Object lock = new Object();

	protected LayoutContext attrSet = new LayoutContext();

	private TextModel fieldModel = new TextModel();

	protected ParagraphAttributes paraAttrs = new ParagraphAttributes();

	protected CharAttributes layoutState = new CharAttributes();

	protected Vector leftFloats = new Vector();
	protected Vector rightFloats = new Vector();

	private void layoutParagraphLines(PageView parent0, int layoutMode) {
		alignSection((ParagraphView) parent0, (short) 1);
		SectionView curView = (SectionView) parent0.getChildView();
		if (curView == null) {
			curView = (SectionView) NodeFactory.createView(this.currentElement, (short) 6, null);
			curView.setParent(parent0);
			parent0.setChildView(curView);
		} else {
			curView.setElement(this.currentElement);
		}
		float leftMargin = parent0.leftMargin;
		float topMargin = parent0.topMargin;
		float availableWidth = this.paraAttrs.pageWidth - parent0.leftMargin - parent0.rightMargin;
		float availableHeight = this.paraAttrs.pageHeight - parent0.topMargin - parent0.bottomMargin;
		Paragraph currentElement0 = this.currentElement;
		float fullWidth = availableWidth;
		LayoutView resetLocation = null;
		LayoutView cacheNoteView = null;
		Paragraph[] cacheElements = null;
		LayoutView cacheTailView = null;
		long cacheOffset = 0L;
		int again = 1;
		float topSpace = 0.0F;
		float bottomSpace = 0.0F;
		int balanceCount = 0;
		boolean firstLayout = true;
		int relayoutCount = 0;
		boolean rebalancing = false;
		int cacheIndex = 0;
		int cacheNoteIndex = 0;
		int cacheColumnCount = 0;
		boolean cacheContinued = false;
		int cachePendingIndex = 0;
		int cacheTailIndex = 0;
		boolean cacheKeepTogether = false;

		while (again != 0) {
			if (relayoutCount == 0) {
				topSpace = parent0.topMargin;
				bottomSpace = parent0.bottomMargin;
			}
			float sectionX;
			SectionView section;
			if (this.paraAttrs.columns > 1) {
				layoutMode = BitUtil.setBit(layoutMode, 16, !rebalancing);
				short layoutType = (short) this.paraAttrs.textDirection;
				if (!rebalancing) {
					// Remember the cursor state so that a balancing pass can restart from it.
					cacheOffset = this.viewCursor.getOffset();
					cacheIndex = this.viewCursor.getIndex();
					resetLocation = this.viewCursor.getView();
					if (this.endNoteView != null) {
						cacheNoteIndex = this.viewCursor.getNoteIndex();
						cacheNoteView = this.viewCursor.getNoteView();
					} else {
						cacheNoteView = null;
						cacheNoteIndex = 0;
					}
					cacheColumnCount = this.columnCount;
					cacheContinued = this.continuedToNextPage;
					cachePendingIndex = this.pendingIndex;
					cacheElements = this.elements;
					cacheTailView = this.viewCursor.getTailView();
					cacheTailIndex = this.viewCursor.getTailIndex();
					cacheKeepTogether = this.keepTogether;
				}
				if (layoutType == 0) {
					int columnFlag;
					if (this.paraAttrs.lineBetween) {
						columnFlag = 0;
					} else {
						columnFlag = -1;
					}
					section = curView;
					float spaceBefore = topSpace;
					float yOffset = spaceBefore;
					int nCurCount = 0;
					while (true) {
						if (nCurCount < this.paraAttrs.columns) {
							float columnSize = this.paraAttrs.columnSizes[nCurCount];
							int nextCount = nCurCount + 1;
							boolean lastColumn = nextCount == this.paraAttrs.columns;
							float spacing;
							if (lastColumn) {
								spacing = bottomSpace;
							} else {
								spacing = this.paraAttrs.columnSpacings[nCurCount];
							}
							if (lastColumn) {
								sectionX = leftMargin;
								layoutParagraph(leftMargin, yOffset, fullWidth, columnSize, section, spaceBefore, spacing,
										(byte) columnFlag, firstLayout || rebalancing, layoutMode, leftMargin + fullWidth);
								section.setX(sectionX);
							} else {
								sectionX = leftMargin;
								layoutParagraph(sectionX, yOffset, availableWidth, columnSize, section, spaceBefore,
										spacing / 2.0F, nCurCount == 0 ? (byte) -1 : (byte) columnFlag,
										firstLayout || rebalancing, layoutMode, sectionX + fullWidth);
								section.setX(sectionX);
							}
							DirectionUtil.applyAt(section, this.paraAttrs.orientation);
							if (rightFloats.size() > 0) {
								return;
							}
							if (!finished) {
								if (currentElement0 == this.currentElement && !this.viewCursor.isSuspended() && !lastColumn) {
									spaceBefore = spacing / 2.0F;
									if (section.hasContent()) {
										section = createNextSection(parent0, section, this.currentElement);
										firstLayout = false;
									}
									yOffset += spacing + columnSize;
									leftMargin = sectionX;
									nCurCount = nextCount;
									continue;
								}
								if (balanceCount == 1 && lastColumn || !rebalancing && this.currentElement != currentElement0
										&& !this.viewCursor.isSuspended()
										&& canRelayout(this.paraAttrs, this.currentElement, curView, section, parent0)) {
									balanceCount++;
									tryBalance: {
										float width;
										if (balanceCount == 1) {
											if (!canBreakBetween(curView, section)) {
												break tryBalance;
											}
											width = layoutNoteColumns(parent0, curView, section, nCurCount, true, availableWidth,
													this.paraAttrs.columnSizes, this.paraAttrs.columnSpacings);
										} else {
											width = findBreakLocation(curView, section, true, availableWidth,
													this.paraAttrs.columnSizes);
										}
										if ((int) width != (int) availableWidth) {
											this.currentElement = currentElement0;
											if (this.lastOffset <= 0L && this.paraAttrs.coordinateStates != null) {
												FloatLayout.resetCoordinateStates(this.paraAttrs.coordinateStates);
											}
											if (leftFloats.size() > 0) {
												FloatLayout.removeInOffsetRange(this.document2, Math.max(cacheOffset, this.lastOffset),
														this.viewCursor.getOffset(), leftFloats);
											}
											this.viewCursor.setIndex(cacheIndex);
											this.viewCursor.setView(resetLocation);
											if (this.endNoteView != null) {
												this.viewCursor.setNoteIndex(cacheNoteIndex);
												this.viewCursor.setNoteView(cacheNoteView);
											}
											this.columnCount = cacheColumnCount;
											this.continuedToNextPage = cacheContinued;
											this.elements = cacheElements;
											this.pendingIndex = cachePendingIndex;
											this.keepTogether = cacheKeepTogether;
											this.viewCursor.setTailIndex(cacheTailIndex);
											this.viewCursor.setTailView(cacheTailView);
											section = curView;
											again = 1;
											rebalancing = true;
											if (relayoutCount == 0) {
												firstLayout = true;
											}
											availableWidth = width;
											break;
										}
									}
									again = 0;
									break;
								}
							}
						} else {
							sectionX = leftMargin;
						}
						again = 0;
						break;
					}
				} else {
					sectionX = leftMargin;
					int columnFlag;
					if (this.paraAttrs.lineBetween) {
						columnFlag = 2;
					} else {
						columnFlag = -1;
					}
					// Columns are stacked upwards from the bottom edge.
					float bottom = this.paraAttrs.pageHeight - bottomSpace;
					float spaceAfter = parent0.bottomMargin;
					section = curView;
					int nCurCount = 0;
					while (true) {
						tryBalance: {
							if (nCurCount < this.paraAttrs.columns) {
								float columnSize = this.paraAttrs.columnSizes[nCurCount];
								float columnY = bottom - columnSize;
								int nextCount = nCurCount + 1;
								boolean lastColumn = nextCount == this.paraAttrs.columns;
								float spacing;
								if (lastColumn) {
									spacing = topSpace;
								} else {
									spacing = this.paraAttrs.columnSpacings[nCurCount];
								}
								if (lastColumn) {
									layoutParagraph(sectionX, columnY, fullWidth, columnSize, section, spacing, spaceAfter,
											(byte) columnFlag, firstLayout || rebalancing, layoutMode, sectionX + fullWidth);
									section.setX(sectionX);
								} else {
									layoutParagraph(sectionX, columnY, availableWidth, columnSize, section, spacing / 2.0F,
											spaceAfter, nCurCount == 0 ? (byte) -1 : (byte) columnFlag,
											firstLayout || rebalancing, layoutMode, sectionX + fullWidth);
									section.setX(sectionX);
								}
								DirectionUtil.applyAt(section, this.paraAttrs.orientation);
								if (!finished) {
									bottom = columnY - spacing;
									if (currentElement0 == this.currentElement && !this.viewCursor.isSuspended() && !lastColumn) {
										spaceAfter = spacing / 2.0F;
										if (section.hasContent()) {
											section = createNextSection(parent0, section, this.currentElement);
											firstLayout = false;
										}
										nCurCount = nextCount;
										continue;
									}
									if (balanceCount == 1 && lastColumn || !rebalancing && this.currentElement != currentElement0
											&& !this.viewCursor.isSuspended()
											&& canRelayout(this.paraAttrs, this.currentElement, curView, section, parent0)) {
										balanceCount++;
										float width;
										if (balanceCount == 1) {
											if (!canBreakBetween(curView, section)) {
												break tryBalance;
											}
											width = layoutNoteColumns(parent0, curView, section, nCurCount, true, availableWidth,
													this.paraAttrs.columnSizes, this.paraAttrs.columnSpacings);
										} else {
											width = findBreakLocation(curView, section, true, availableWidth,
													this.paraAttrs.columnSizes);
										}
										if ((int) width != (int) availableWidth) {
											this.currentElement = currentElement0;
											if (this.lastOffset <= 0L && this.paraAttrs.coordinateStates != null) {
												FloatLayout.resetCoordinateStates(this.paraAttrs.coordinateStates);
											}
											if (leftFloats.size() > 0) {
												FloatLayout.removeInOffsetRange(this.document2, Math.max(cacheOffset, this.lastOffset),
														this.viewCursor.getOffset(), leftFloats);
											}
											this.viewCursor.setIndex(cacheIndex);
											this.viewCursor.setView(resetLocation);
											if (this.endNoteView != null) {
												this.viewCursor.setNoteIndex(cacheNoteIndex);
												this.viewCursor.setNoteView(cacheNoteView);
											}
											this.columnCount = cacheColumnCount;
											this.continuedToNextPage = cacheContinued;
											this.elements = cacheElements;
											this.pendingIndex = cachePendingIndex;
											this.keepTogether = cacheKeepTogether;
											this.viewCursor.setTailIndex(cacheTailIndex);
											this.viewCursor.setTailView(cacheTailView);
											section = curView;
											again = 1;
											rebalancing = true;
											if (relayoutCount == 0) {
												firstLayout = true;
											}
										} else {
											width = availableWidth;
											again = 0;
										}
										availableWidth = width;
										break;
									}
								}
							}
						}
						again = 0;
						break;
					}
				}
			} else {
				sectionX = leftMargin;
				section = curView;
				layoutParagraph(sectionX, topSpace, availableWidth, availableHeight, curView, topSpace, bottomSpace,
						(byte) -1, firstLayout, layoutMode, sectionX + availableWidth);
				section.setX(sectionX);
				DirectionUtil.applyAt(section, this.paraAttrs.orientation);
				curView = null;
				again = 0;
				firstLayout = false;
			}
			if (again == 0) {
				if (this.currentElement != currentElement0 && !this.finished && this.elements == null
						&& !this.continuedToNextPage && !this.viewCursor.isSuspended()
						&& this.sectionStart <= this.viewCursor.getOffset()
						&& canRelayout(this.paraAttrs, this.currentElement, curView, section, parent0)) {
					relayoutCount++;
					float usedWidth = section.getUsedWidth();
					if (usedWidth <= 0.0F && (curView == null || curView == section)) {
						parent0.deleteChild(section, true);
						return;
					}
					LayoutView lastChild = section.getLastChild();
					if (lastChild != null && ((ParaView) lastChild).getParaType() != 0
							&& lastChild != section.getChildView()) {
						float layoutSpan = lastChild.getLayoutSpan((byte) 0);
						if (layoutSpan != usedWidth) {
							usedWidth -= layoutSpan;
						}
					}
					if (curView == null) {
						curView = section;
					} else {
						usedWidth = measureSpan(curView, section);
					}
					availableWidth = fullWidth - usedWidth;
					HashMap<LayoutView, com.android.a.a.d.n.b> node;
					if (this.leftFloats.size() <= 0 && this.rightFloats.size() <= 0) {
						node = null;
					} else {
						node = new HashMap<>();
					}
					for (; curView != null; curView = (SectionView) curView.getNextView()) {
						if (node != null) {
							node.clear();
						}
						curView.setWidth(usedWidth);
						DirectionUtil.applyAt(curView, this.paraAttrs.orientation);
						curView.setX(curView.getX() + availableWidth);
						if (node != null) {
							node.put(curView, new com.android.a.a.d.n.b(availableWidth, 0.0F));
						}
						LayoutView levelView = curView.getChildView();
						float xoff = 0.0F;
						// Right-align the inline children within the narrowed width.
						for (; levelView != null; levelView = levelView.getNextView()) {
							if (levelView.isInline()) {
								xoff += levelView.getLayoutSpan((byte) 0);
								ManagedBorderBox border = (ManagedBorderBox) levelView.getBorder();
								float inset;
								if (border != null) {
									float extent = border.getTopExtent();
									inset = border.thickness + extent;
								} else {
									inset = 0.0F;
								}
								float ax = levelView.getX();
								levelView.setX(usedWidth - xoff + levelView.getLeftInset() + inset);
								float aw = levelView.getX() - ax;
								if (aw != 0.0F && node != null && leftFloats.size() > 0) {
									Iterator iterator = leftFloats.iterator();
									long startOffset = levelView.getStartOffset(this.document2);
									long endOffset = levelView.getEndOffset(this.document2);
									while (iterator.hasNext()) {
										LayoutItem item = (LayoutItem) iterator.next();
										long itemStart = item.getStartOffset(this.document2);
										if (startOffset <= itemStart && itemStart < endOffset) {
											if (!node.containsKey(levelView)) {
												node.put(levelView, new com.android.a.a.d.n.b(aw, 0.0F));
											}
											FloatLayout.accumulateInlineTransform(this.document2, this.viewCursor.getRootView(),
													6, levelView, startOffset, endOffset, item, node);
										}
									}
									node.remove(levelView);
								}
							} else if (levelView instanceof LayoutItem) {
								FloatLayout.alignObjectToParent(this.viewCursor.getRootView(), (LayoutItem) levelView);
							}
						}
						if (curView == section) {
							break;
						}
					}
					leftMargin = parent0.leftMargin;
					if (availableWidth <= 0.0F) {
						parent0.deleteChild(section.getNextView(), true);
						return;
					}
					currentElement0 = this.currentElement;
					initSectionAttributes(currentElement0, parent0, 0L, this.paraAttrs);
					DirectionUtil.layoutBullet(parent0, this.paraAttrs, attrSet);
					topSpace = this.paraAttrs.topMargin;
					bottomSpace = this.paraAttrs.bottomMargin;
					if (this.paraAttrs.gutter != 0.0F) {
						boolean evenPage = parent0.getStartIndex() % 2 == 0;
						int wrapmode = DirectionUtil.getWrapMode(this.paraAttrs, evenPage);
						if (wrapmode == 2) {
							topSpace += this.paraAttrs.gutter;
						} else if (wrapmode == 3) {
							bottomSpace += this.paraAttrs.gutter;
						}
					}
					float offX = ViewUtil.wordWidth(this.document2, this.attrSet, this.paraAttrs.pageWidth,
							this.paraAttrs.gridType, this.paraAttrs.gridPitch, (STWord) parent0.getContainer());
					this.paraAttrs.pageWidth += offX;
					availableHeight = this.paraAttrs.pageHeight - topSpace - bottomSpace;
					curView = createNextSection(parent0, section, this.currentElement);
					fullWidth = availableWidth;
					balanceCount = 0;
					rebalancing = false;
					again = 1;
					continue;
				}
				if (!section.hasContent()) {
					parent0.deleteChild(section, true);
				} else {
					parent0.deleteChild(section.getNextView(), true);
				}
			}
			curView = section;
			leftMargin = sectionX;
		}
	}

	private void layoutParagraphTail(PageView parent0, int layoutMode, Paragraph paragraph, float preAvailableWidth,
			float bottomMargin) {
		fieldModel.copyFrom(this.attrSet.textModel);
		fillSectionStyle(paraAttrs, 2305843009213693952L, parent0, parent0.getElement());
		BlockView bgBlockView = (BlockView) borderD.getView(paragraph, document2);
		boolean add;
		if (bgBlockView != null) {
			float y = this.paraAttrs.pageHeight - (bgBlockView.getHeight() + this.paraAttrs.footerDistance);
			ParagraphView parent = (ParagraphView) bgBlockView.getParent();
			if (parent != null && parent.getBackground() == bgBlockView
					&& !containsView((LayoutView) parent0, (LayoutView) parent)) {
				if (bgBlockView.status == this.paraAttrs.layoutStamp
						&& !ViewUtil.containsPageNumField(this.document2, paragraph)
						&& parent != parent0
						&& preAvailableWidth == bgBlockView.getX()
						&& y == bgBlockView.getY()
						&& this.paraAttrs.pageWidth - preAvailableWidth - bottomMargin == bgBlockView.getWidth()) {
					if (!compactMode) {
						parent0.releaseBackground(false, borderD, document2);
						parent0.setBackground(bgBlockView);
						attrSet.textModel.copyFrom(fieldModel);
						return;
					}
					parent0.setBackground(bgBlockView);
					add = false;
				} else {
					if (parent != parent0) {
						bgBlockView.hidden = true;
					}
					add = true;
				}
			} else {
				parent0.setBackground(bgBlockView);
				bgBlockView.setParent(parent0);
				bgBlockView.hidden = false;
				bgBlockView.status = this.paraAttrs.layoutStamp;
				add = true;
			}
		} else {
			bgBlockView = (BlockView) NodeFactory.createView(paragraph, (short) 8, null);
			parent0.setBackground(bgBlockView);
			bgBlockView.setParent(parent0);
			borderD.putView(paragraph, bgBlockView, document2);
			bgBlockView.status = this.paraAttrs.layoutStamp;
			add = true;
		}

		float bottomOffset = (this.paraAttrs.pageHeight - this.paraAttrs.headerDistance - this.paraAttrs.footerDistance) / 2.0F;
		float width = this.paraAttrs.pageWidth - preAvailableWidth - bottomMargin;

		BlockView child = parent0.getBackground();
		if (child != null && (this.compactMode && !add || child.getParent() == parent0)) {
			child.reset();
			Paragraph cele = child.getElement();
			if (cele != null && cele != paragraph && WpTextUtils.isAttached(this.document2, cele)
					&& borderD.getView(cele, document2) == child) {
				borderD.removeView(cele, document2);
			}
			child.setElement(paragraph);
			if (child.getParent() == null) {
				child.setParent(parent0);
			}
		} else {
			child = (BlockView) NodeFactory.createView(paragraph, (short) 8, null);
			parent0.setBackground(child);
			child.setParent(parent0);
		}
		LayoutView headView = child.getChildView();
		long startOffset = paragraph.getStartOffset(this.document2);
		long endOffset = paragraph.getEndOffset(this.document2);
		child.setDirection((short) 2);
		int number0 = BitUtil.setBit(0, 4, true);
		if (this.compactMode) {
			number0 = BitUtil.setBit(number0, 19, true);
		}
		if (this.keepTogether2) {
			number0 = BitUtil.setBit(number0, 25, true);
		}
		long elementEndOffset = paragraph.getEndOffset(this.document2);
		if (!layoutState.inHiddenRun) {
			layoutState.hiddenStart = -1L;
		}
		LayoutView levelView = null;
		ManagedBorderBox lastBorder = null;
		float yoff = 0.0F;
		float xoff = 0.0F;
		boolean shapeShifted = false;
		boolean firstParagraph = true;
		while (true) {
			if (bottomOffset > 0.0F && startOffset < endOffset) {
				child.setLocation(preAvailableWidth, this.paraAttrs.pageHeight - this.paraAttrs.footerDistance - yoff);
				Paragraph start = this.document2.getParagraph0(startOffset);
				// Skip the paragraphs that are not laid out here and remember their range.
				while (start != null
						&& ViewUtil.getFirstBreakKind(this.document2, this.document, this.attrSet, this.paraAttrs, start)) {
					layoutState.inHiddenRun = true;
					if (layoutState.hiddenStart == -1L) {
						layoutState.hiddenStart = start.getStartOffset(this.document2);
					}
					layoutState.hiddenEnd = start.getEndOffset(this.document2);
					startOffset = start.getEndOffset(this.document2);
					if (startOffset < endOffset) {
						start = this.document2.getParagraph0(startOffset);
						continue;
					}
					layoutState.inHiddenRun = false;
					layoutState.hiddenStart = -1L;
					layoutState.hiddenEnd = -1L;
					start = null;
					break;
				}
				if (start != null) {
					LayoutView lastView = levelView;
					ManagedBorderBox prevBorder = lastBorder;
					levelView = getOrCreateFragment(this.document2, child, lastView, headView, startOffset, start);
					levelView.setHidden(false);
					applyCharAttributes((TextRangeElement) start, layoutState);
					if (layoutState.unlimitedHeight) {
						DirectionUtil.layoutParaLines(this.document2, attrSet, paraAttrs, layoutState, (ParaView) levelView,
								leftFloats, rightFloats, 0.0F, xoff, width, Float.MAX_VALUE, elementEndOffset, true, number0);
						lastBorder = prevBorder;
						startOffset = levelView.getEndOffset(this.document2);
						headView = levelView.getNextView();
						continue;
					}
					ParaView para = (ParaView) levelView;
					lastBorder = DirectionUtil.getCellBorder(lastView, para, this.paraAttrs, layoutState, (short) 2);
					float toff;
					boolean joined;
					if (prevBorder != null && lastBorder != null && prevBorder.joinNext) {
						float bh = prevBorder.bottomSpacing + prevBorder.getBottomExtent();
						xoff -= bh;
						bottomOffset += bh;
						yoff -= bh;
						if (lastBorder.flowType == 0) {
							xoff += lastBorder.topSpacing;
							bottomOffset -= lastBorder.topSpacing;
							yoff += lastBorder.topSpacing;
							toff = lastBorder.topSpacing;
						} else {
							toff = 0.0F;
						}
						joined = true;
					} else {
						toff = 0.0F;
						joined = false;
					}
					LayoutView breakView = DirectionUtil.layoutParaLines(this.document2, attrSet, paraAttrs, layoutState,
							para, leftFloats, rightFloats, 0.0F, xoff, width, bottomOffset, elementEndOffset, true, number0);
					float height = levelView.getLayoutSpan((byte) 1);
					LayoutView resetView = levelView.getChildView();
					boolean shifted;
					if (!shapeShifted && resetView != null && resetView.getChildCount() == 1
							&& resetView.getChildView() instanceof AutoShapeView
							&& FloatLayout.computeWrapSegments(document2, levelView, 0, 0.0F, xoff, levelView.getWidth(),
									levelView.getHeight(), leftFloats) != null
							&& yoff + height * 2.0F > paraAttrs.pageHeight) {
						levelView.setLocation(levelView.getX(), levelView.getY() + height);
						shifted = true;
						shapeShifted = true;
					} else {
						shifted = false;
					}
					yoff += shapeShifted ? 0.0F : height;
					xoff += shifted ? height * 2.0F : height;
					bottomOffset -= height;
					if (breakView == null) {
						if (joined) {
							prevBorder.setJoined(true);
							prevBorder.bottomSpacing = toff;
						}
						if (firstParagraph) {
							number0 = BitUtil.setBit(number0, 4, false);
							firstParagraph = false;
						}
						startOffset = levelView.getEndOffset(this.document2);
						headView = levelView.getNextView();
						continue;
					}
					if (breakView == levelView) {
						yoff -= height;
						break;
					}
					headView = levelView.getNextView();
					if (joined) {
						prevBorder.setJoined(true);
						prevBorder.bottomSpacing = toff;
					}
				}
			}
			levelView = headView;
			break;
		}
		if (levelView != null) {
			child.deleteChild(levelView, true);
		}

		float totalHeight = this.paraAttrs.footerDistance + yoff;
		child.setLocation(preAvailableWidth, this.paraAttrs.pageHeight - totalHeight);
		child.setSize(width, yoff);
		child.setContentVisible(!WpTextUtils.isHidden(this.document2, paragraph));
		attrSet.textModel.copyFrom(fieldModel);
	}

	private boolean canBreakBetween(SectionView begin, SectionView end) {
		for (; begin != null; begin = (SectionView) begin.getNextView()) {
			LayoutView child0 = begin.getLastChild();
			if (child0 != null && ((ParaView) child0).getLastChar() == '\u000e') {
				return false;
			}
			if (begin == end) {
				break;
			}
		}
		return true;
	}
}
