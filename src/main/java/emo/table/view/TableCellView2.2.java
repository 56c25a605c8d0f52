package emo.table.view;

import emo.interfacekit.table.RowList;
import emo.style.TableDefaults;
import app.table.view.node.CellView;
import emo.interfaces.table.view.FollowCell;
import emo.interfaces.table.view.TableHost;
import emo.doc.model.Document2;
import emo.api.text.model.Element;
import emo.interfaces.text.view.ElementView;
import emo.interfaces.text.view.LayoutBounds;
import emo.i.i.layout.LayoutView;
import emo.simpletext.layout.BaseElement;
import emo.simpletext.layout.CharAttributes;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.ParagraphAttributes;
import emo.simpletext.layout.TextLayoutUtil;
import emo.simpletext.model.DocumentModel;
import emo.simpletext.model.STAttrStyleManager;
import app.wp.control.EWord;
import emo.wp.layout.DirectionUtil;
import emo.wp.layout.ParaView;
import emo.wp.layout.ViewUtil;
import emo.wp.model.AttributeStyleManager;
import java.util.List;
import java.util.Vector;

public class TableCellView2 extends BaseElement implements CellView {

	protected FollowCell follow;

	float lastHeight;

	protected float baseWidth;

	protected float baseHeight;

	protected float bottomSpacing;

	protected float innerTop;

	protected float bottomInset;

	protected List<ElementView> childViews;

	protected FlowTableStrategy layoutStrategy;

	private int flags2;

	/* 记录所有累加的高度 */
	private float accumulatedHeight;

	SpanState cachedState;

	CellState anchor;

	byte borderFlags;

	float bottomBorder;

	TableCellView2 mergedCell;

	protected int type = 35;

	float minSpan = 0.0F;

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

		float leadingSpan = 0.0F;

		float height = 0.0F;

		/* 重置变量 */
		void reset() {
			count = 0;
			leadingSpan = 0.0F;
			height = 0.0F;
		}
	}

	/* 布局单元格内的段落，返回需要接着布局的分片视图 */
	private LayoutView layoutRow(Document2 doc,
			LayoutContext context, ParagraphAttributes pattr, CharAttributes cattr, Vector items, Vector irInfoList,
			long start, long min, long end, long os, short type, int flags,
			float height, LayoutBounds pos, ParaView view,
			boolean init) {
		ParaView current = view;
		FloatView floatMgr = (FloatView) this.getTableContext().getFloatManager();
		floatMgr.setContainer(doc);
		floatMgr.setParaAttrs(context);
		floatMgr.setTextAttrs(pattr);

		if (items == null) {
			items = new Vector();
		} else {
			items.clear();
		}

		/* 类型为 36 时只清空宽度记录，不布局内容 */
		boolean deferred = this.type == 36;

		if (!deferred) {
			if (init) {
				this.removeOffsets(doc, start, os);
			}
			this.collectItems(items);
		}

		flags = TextLayoutUtil.setBit(flags, 19, false);
		flags = TextLayoutUtil.setBit(flags, 3, true);
		flags = TextLayoutUtil.setBit(flags, 2, false);
		flags = TextLayoutUtil.setBit(flags, 8, false);
		flags = TextLayoutUtil.setBit(flags, 4, true);
		flags = TextLayoutUtil.setBit(flags, 16, true);
		flags = TextLayoutUtil.setBit(flags, 21, true);
		flags = TextLayoutUtil.setBit(flags, 22, true);
		STAttrStyleManager asm = doc.getAttributeStyleManager();
		float spanDelta;
		int rowCount;
		// A span carried over from an interrupted earlier pass is used once and then dropped, so a
		// second call without init starts from zero instead of counting it twice.
		if (!init && this.cachedState != null) {
			spanDelta = this.cachedState.leadingSpan;
			rowCount = this.cachedState.count;
			this.cachedState = null;
		} else {
			spanDelta = 0.0F;
			rowCount = 0;
		}

		CellView prevCell = this.getPrevCell();
		TableCellView2 ancestor = (TableCellView2) prevCell;
		boolean rowLayoutDone = ancestor.isRowLayoutDone();
		boolean fixLastRow;
		if (init) {
			fixLastRow = false;
		} else {
			fixLastRow = this.isFlagSet(13);
		}

		long elemEnd = getElemEnd(doc);
		DocumentModel model = context.model;
		DocumentModel followDocumentModel = deferred ? TableDefaults.documentModel : model;

		float vleft = this.getBorderTop2();
		// The extra 0.01 and the floor below keep the layout width strictly positive, so an empty
		// or fully inset cell still gets a width of at least 0.01.
		float vwidth = this.getInnerWidth() + 0.01F;
		if (vwidth <= 0.0F) {
			vwidth = 0.01F;
		}
		RowList cellInset = this.getCellInset();
		boolean isFirst;
		if (this.getPreFollow() == null && view == getChildView()) {
			isFirst = true;
		} else {
			isFirst = false;
		}
		if (deferred) {
			if (init) {
				cellInset.setRowHeight(0, 0.0F);
				cellInset.setRowSpacing(0, 0.0F);
				this.setCachedWidth(0.0F);
				this.setCachedHeight(0.0F);
			}
			return null;
		}

		LayoutView nextFrag;
		float heightDelta;
		LayoutView following;
		if (this.layoutStrategy.isNestedMode()) {
			if (init && !deferred) {
				following = null;
				boolean first = isFirst;
				boolean measured = false;
				while (current != null) {
					Element element = current.getElement();
					applyElementAttrs(doc, asm, followDocumentModel, context, cattr, element, first, elemEnd);
					if (first) {
						first = false;
					}
					if (!context.preserveState) {
						cattr.pendingIndent = false;
					}
					cattr.pendingBreak = false;
					cattr.pendingTab = false;
					cattr.pendingSpace = false;
					cattr.pendingMark = false;
					// The span is stored negated so that adding the span after layout gives the
					// height change directly; for example 20 before and 26 after gives -20 + 26 =
					// 6.
					float spanBefore = -current.getLayoutSpan((byte) 1);
					// 布局前记录位置, 布局后恢复
					byte savedAlign = cattr.verticalAlign;
					cattr.verticalAlign = 0;
					int rowIndex = cellInset.getRow(current.getStartOffset(doc), doc);
					float minWidth;
					boolean wrapped;
					float contentWidth;
					if (current.getType() == 4) {
						float spanStart = -current.getLayoutSpan((byte) 1);
						current.layout(doc, context, pattr, cattr, items, irInfoList, null, start, end, elemEnd, type,
								flags, height);
						float spanChange = spanStart + current.getLayoutSpan((byte) 1);
						FTView tableView = (FTView) current;
						FlowTableStrategy strategy = tableView.getStrategy();
						minWidth = strategy.computeTableWidth(0);
						contentWidth = strategy.computeTableWidth(1);
						if (current.isWrap()) {
							items.add(current);
							// A wrapped nested table that changed height marks its parent strategy
							// dirty (bit 12), and its height is left out of spanDelta because it
							// does not push the following paragraphs down.
							if (spanChange != 0.0F) {
								tableView.getStrategy().parentStrategy.setDirtyBit(12);
							}
							wrapped = true;
						} else {
							wrapped = false;
						}
					} else {
						// 浮动对象的布局方式另有规则
						if (current.getType() != 25 && current.getType() != 24) {
							// Bit 3 is cleared only for these measuring runs; the outer flags keep
							// bit 3 set for the real layout further down.
							int runFlags = TextLayoutUtil.setBit(flags, 3, false);
							if (!context.measureContent && !context.measureCells && !cattr.measureText
									&& !cattr.measureRuns && !cattr.measureLines) {
								if (current.isFrag()) {
									LayoutView frag = cellInset.getPosition(rowIndex);
									float fragWidth = 0.0F;
									// This takes the widest of the earlier fragments of the same
									// row, so the minimum width covers the whole split paragraph
									// and not just this piece.
									for (; frag != null && frag != current; frag = frag.getNextFrag()) {
										fragWidth = Math.max(ViewUtil.measureWidth(doc, frag), fragWidth);
									}
									float measureSpan = ViewUtil.measureSpan(doc, element, context, pattr, cattr,
											context.model, elemEnd, 0.0F);
									float leftInset = current.getLeftInset();
									float x = current.getX();
									float width = current.getWidth();
									float rightInset = current.getRightInset();
									// The run is laid out with unlimited width and height only to
									// measure it; position, width and insets are saved first and
									// written back afterwards, so the view's real geometry does
									// not change.
									DirectionUtil.layoutDirectionalRun(doc, context, pattr, cattr, current, items,
											irInfoList, 0.0F, current.getLayoutLocation((byte) 1), Float.MAX_VALUE,
											Float.MAX_VALUE, elemEnd, true, runFlags);
									contentWidth = Math.max(current.getContentWidth(), measureSpan);
									minWidth = Math.max(ViewUtil.measureWidth(doc, current), fragWidth);
									current.setX(x);
									current.setLeftInset(leftInset);
									current.setWidth(width);
									current.setRightInset(rightInset);
								} else if (current.getNextFrag() != null) {
									float leftInset = current.getLeftInset();
									float x = current.getX();
									float width = current.getWidth();
									float rightInset = current.getRightInset();
									DirectionUtil.layoutDirectionalRun(doc, context, pattr, cattr, current, items,
											irInfoList, 0.0F, current.getLayoutLocation((byte) 1), Float.MAX_VALUE,
											Float.MAX_VALUE, elemEnd, true, runFlags);
									if (current.isHidden()) {
										contentWidth = 0.0F;
										minWidth = 0.0F;
									} else {
										contentWidth = current.getContentWidth();
										minWidth = ViewUtil.measureWidth(doc, current);
									}
									current.setX(x);
									current.setLeftInset(leftInset);
									current.setWidth(width);
									current.setRightInset(rightInset);
									// A paragraph that continues in a later fragment forces the
									// last-row path below, so the part that spills over is laid
									// out against the height that is left.
									fixLastRow = true;
								} else {
									float leftInset = current.getLeftInset();
									float x = current.getX();
									float width = current.getWidth();
									float rightInset = current.getRightInset();
									DirectionUtil.layoutDirectionalRun(doc, context, pattr, cattr, current, items,
											irInfoList, 0.0F, current.getLayoutLocation((byte) 1), Float.MAX_VALUE,
											Float.MAX_VALUE, elemEnd, true, runFlags);
									if (current.isHidden()) {
										contentWidth = 0.0F;
										minWidth = 0.0F;
									} else {
										contentWidth = current.getContentWidth();
										minWidth = ViewUtil.measureWidth(doc, current);
									}
									current.setX(x);
									current.setLeftInset(leftInset);
									current.setWidth(width);
									current.setRightInset(rightInset);
								}
							} else {
								long startOffset = element.getStartOffset(doc);
								long endOffset = element.getEndOffset(doc);
								EWord control = (EWord) prevCell.getContainer();
								// An element whose end is one past its start holds only its
								// paragraph mark, so its width is just the indents plus any list
								// label width.
								if (endOffset - 1L == startOffset) {
									boolean hidden = ViewUtil.isHiddenElement(doc, asm, context, pattr, element);
									current.setHidden(hidden);
									if (hidden) {
										contentWidth = 0.0F;
									} else {
										contentWidth = cattr.indentStart + cattr.indentEnd;
										// 需要添加列表宽度
										if (ViewUtil.needsParaIndent(control, doc, context, element)) {
											contentWidth += RowSearch.layoutItem(doc, element, (short) 0,
													pattr.listInfo, cattr, context, control, pattr, current);
										}
									}
									minWidth = contentWidth;
								} else {
									try {
										boolean hidden = ViewUtil.isRangeHidden(doc, (AttributeStyleManager) asm,
												context, cattr, startOffset, endOffset, elemEnd);
										current.setHidden(hidden);
										if (hidden) {
											contentWidth = 0.0F;
											minWidth = 0.0F;
										} else {
											float indentWidth = ViewUtil.needsParaIndent(control, doc, context, element)
													? RowSearch.layoutItem(doc, element, (short) 0, pattr.listInfo,
															cattr, context, control, pattr, current)
													: 0.0F;
											float[] widths = ViewUtil.measureRange(doc, element, context, pattr,
													cattr, context.model, startOffset, endOffset, elemEnd,
													indentWidth, this.layoutStrategy.gap, current,
													this.layoutStrategy.isNestedMode()
															&& this.layoutStrategy.isFixedLayout());
											contentWidth = widths[0];
											minWidth = widths[1];
										}
									} finally {
										if (cattr.measureCache != null) {
											cattr.measureCache.clear();
										}
										if (cattr.runCache != null) {
											cattr.runCache.reset();
										}
									}
								}
							}
						} else {
							// Types 24 and 25 are measured by their own horizontal span rather
							// than by text runs; hidden ones count as zero width.
							current.setHidden(ViewUtil.isHiddenElement(doc, asm, context, pattr, element));
							if (current.isHidden()) {
								contentWidth = 0.0F;
								minWidth = 0.0F;
							} else {
								minWidth = current.getLayoutSpan((byte) 0);
								contentWidth = minWidth;
							}
						}
						wrapped = false;
						measured = true;
					}
					// Per row, the row-height slot holds the content width and the row-spacing
					// slot holds the minimum width; the names do not match what is stored.
					cellInset.setRowHeight(rowIndex, contentWidth);
					cellInset.setRowSpacing(rowIndex, minWidth);
					spanDelta += wrapped ? 0.0F : spanBefore + current.getLayoutSpan((byte) 1);
					cattr.verticalAlign = savedAlign;
					long endOffset = current.getEndOffset(doc);
					current = (ParaView) current.getNextView();
					// The measuring loop keeps going only while a paragraph ends before os;
					// reaching os stops it, except when the paragraph ends exactly at os and the
					// range from start is longer than one unit, which lets the loop run on.
					if (endOffset <= os && (endOffset != os || os - start > 1L)) {
						if (current != null) {
							current.setY(current.getY() + spanDelta);
						}
					} else {
						following = current;
						current = null;
					}
					rowCount++;
				}
				if (items != null && items.size() > 0) {
					placeFloats(items);
				}
				// The relayout request is honoured only when something was actually measured; it
				// then clears the floats, flags the follow cell, zeroes pos and returns null so
				// the whole table lays out again.
				if (this.layoutStrategy.needsRelayout(ancestor, measured, items) && measured) {
					this.layoutStrategy.setDirtyBit(11);
					markRelayout(true);
					items.clear();
					((TableCellView2) getFollowCell()).setLayoutFlag(12, true);
					pos.set(0.0F, 0.0F, 0.0F, 0.0F);
					return null;
				}
			} else {
				following = null;
			}
			// With at most one row the single view gets full layout; with more rows every row is
			// laid out in turn by the loop further down.
			float accumulated = 0.0F + spanDelta;
			if (rowCount <= 1) {
				if (!init) {
					applyElementAttrs(doc, asm, followDocumentModel, context, cattr, view.getElement(), isFirst,
							elemEnd);
					if (!context.preserveState) {
						cattr.pendingIndent = false;
					}
					cattr.pendingBreak = false;
					cattr.pendingTab = false;
					cattr.pendingSpace = false;
					cattr.pendingMark = false;
				}
				cattr.spacingRatio = 0.35F;
				LayoutView nextView;
				if (fixLastRow) {
					setFlag(15, true);
					float spanStart = 0.0F - view.getLayoutSpan((byte) 1);
					if (view.getType() != 25 && view.getType() != 24) {
						if (view.getType() == 4) {
							nextFrag = null;
						} else {
							// The height left for this fragment is its own span, minus what
							// earlier rows already added, plus the table's remaining layout
							// height; a negative remaining height counts as zero. For example 40 -
							// 6 + 100 = 134.
							float available = view.getLayoutSpan((byte) 1) - spanDelta
									+ Math.max(getTableView().getCanlayHeight(), 0.0F);
							if (rowLayoutDone) {
								RowSearch.layoutInCell(doc, context, pattr, cattr, view, items, irInfoList, vleft,
										view.getLayoutLocation((byte) 1), vwidth, available, elemEnd, true, flags,
										true, prevCell);
							} else {
								// Geometry is reset to the full cell width on any pass other than
								// init, or whenever the current width differs from vwidth, so an
								// unchanged view keeps its position on the first pass.
								if (!init && !deferred || view.getLayoutSpan((byte) 0) != vwidth) {
									view.setX(vleft);
									view.setLeftInset(0.0F);
									view.setRightInset(0.0F);
									view.setWidth(vwidth);
								}
								layoutParagraph(doc, context, pattr, cattr, items, irInfoList, start, end, flags, view,
										elemEnd, available);
							}
							if (view.getNextFrag() == null) {
								nextFrag = null;
							} else {
								nextFrag = view.getNextFrag();
							}
						}
					} else {
						float available = view.getLayoutSpan((byte) 1) - spanDelta
								+ Math.max(getTableView().getCanlayHeight(), 0.0F);
						RowSearch.layoutInCell(doc, context, pattr, cattr, view, items, irInfoList, vleft,
								view.getLayoutLocation((byte) 1), vwidth, available, elemEnd, true, flags, false,
								prevCell);
						if (view.getNextFrag() == null) {
							nextFrag = null;
						} else {
							nextFrag = view.getNextFrag();
						}
					}
					heightDelta = accumulated + (spanStart + view.getLayoutSpan((byte) 1));
					view.getEndOffset(doc);
					nextView = (ParaView) view.getNextView();
					if (nextView != null) {
						following = nextView;
					}
				} else {
					float spanStart = 0.0F - view.getLayoutSpan((byte) 1);
					if (view.getType() != 25 && view.getType() != 24) {
						if (view.getType() != 4) {
							if (deferred) {
								// This branch cannot be reached, because type 36 cells return
								// earlier; the fixed width of 12 is never used.
								RowSearch.layoutInCell(doc, context, pattr, cattr, view, items, irInfoList,
										view.getX(), view.getY(), 12.0F, Float.MAX_VALUE, elemEnd, true, flags, false,
										prevCell);
								nextFrag = null;
							} else {
								float available;
								if (view.getNextFrag() != null) {
									available = view.getLayoutSpan((byte) 1) - spanDelta
											+ Math.max(getTableView().getCanlayHeight(), 0.0F);
								} else {
									available = Float.MAX_VALUE;
								}
								if (!rowLayoutDone) {
									if (!init || view.getLayoutSpan((byte) 0) != vwidth) {
										view.setX(vleft);
										view.setLeftInset(0.0F);
										view.setRightInset(0.0F);
										view.setWidth(vwidth);
									}
									layoutParagraph(doc, context, pattr, cattr, items, irInfoList, start, end, flags,
											view, elemEnd, available);
								} else {
									RowSearch.layoutInCell(doc, context, pattr, cattr, view, items, irInfoList, vleft,
											view.getLayoutLocation((byte) 1), vwidth, available, elemEnd, true, flags,
											rowLayoutDone, prevCell);
								}
								if (view.getNextFrag() != null) {
									nextFrag = view.getNextFrag();
								} else {
									nextFrag = null;
								}
							}
						} else {
							nextFrag = null;
						}
					} else {
						float available = view.getNextFrag() != null
								? view.getLayoutSpan((byte) 1) - spanDelta
										+ Math.max(getTableView().getCanlayHeight(), 0.0F)
								: Float.MAX_VALUE;
						RowSearch.layoutInCell(doc, context, pattr, cattr, view, items, irInfoList, vleft,
								view.getLayoutLocation((byte) 1), vwidth, available, elemEnd, true, flags, false,
								prevCell);
						nextFrag = view.getNextFrag() != null ? view.getNextFrag() : null;
					}
					heightDelta = accumulated + (spanStart + view.getLayoutSpan((byte) 1));
					view.getEndOffset(doc);
					nextView = (ParaView) view.getNextView();
					if (nextView != null) {
						following = nextView;
					}
				}
			} else {
				ParaView row = view;
				float rowsDelta = 0.0F;
				while (row != null) {
					applyElementAttrs(doc, asm, followDocumentModel, context, cattr, row.getElement(), isFirst,
							elemEnd);
					if (isFirst) {
						isFirst = false;
					}
					if (!context.preserveState) {
						cattr.pendingIndent = false;
					}
					float spanBefore = 0.0F - row.getLayoutSpan((byte) 1);
					cattr.pendingBreak = false;
					cattr.pendingTab = false;
					cattr.pendingSpace = false;
					cattr.pendingMark = false;
					cattr.spacingRatio = 0.35F;
					if (row.getType() != 25 && row.getType() != 24) {
						if (row.getType() != 4) {
							if (!rowLayoutDone) {
								if (!init && !deferred || row.getLayoutSpan((byte) 0) != vwidth) {
									row.setX(vleft);
									row.setLeftInset(0.0F);
									row.setRightInset(0.0F);
									row.setWidth(vwidth);
								}
								row.layout(doc, context, pattr, cattr, items, irInfoList, null, start, end, elemEnd,
										(short) 2, flags, Float.MAX_VALUE);
							} else {
								RowSearch.layoutInCell(doc, context, pattr, cattr, row, items, irInfoList, vleft,
										row.getLayoutLocation((byte) 1), vwidth, Float.MAX_VALUE, elemEnd, true, flags,
										true, prevCell);
							}
						}
					} else {
						DirectionUtil.layoutDirectionalRun(doc, context, pattr, cattr, row, items, irInfoList, vleft,
								row.getLayoutLocation((byte) 1), vwidth, Float.MAX_VALUE, elemEnd, true, flags);
					}
					rowsDelta += spanBefore + row.getLayoutSpan((byte) 1);
					long endOffset = row.getEndOffset(doc);
					row = (ParaView) row.getNextView();
					// This stop test is the mirror of the measuring loop: stop once a row ends at
					// or past os, but keep going when it ends exactly at os and the range from
					// start is longer than one unit.
					if (endOffset >= os && (endOffset != os || os - start <= 1L)) {
						following = row;
						row = null;
					} else if (row != null) {
						row.setY(row.getY() + rowsDelta);
					}
				}
				heightDelta = accumulated + rowsDelta;
				nextFrag = null;
			}
		} else {
			nextFrag = null;
			following = null;
			heightDelta = 0.0F;
			while (current != null) {
				float spanBefore = -current.getLayoutSpan((byte) 1);
				Element element = current.getElement();
				applyElementAttrs(doc, asm, context.model, context, cattr, element, isFirst, elemEnd);
				if (isFirst) {
					isFirst = false;
				}
				if (!context.preserveState) {
					cattr.pendingIndent = false;
				}
				cattr.pendingBreak = false;
				cattr.pendingTab = false;
				cattr.pendingSpace = false;
				cattr.pendingMark = false;
				cattr.spacingRatio = 0.35F;
				if (current.getType() != 25 && current.getType() != 24) {
					if (current.getType() != 4 && current.getNextFrag() != null) {
						// Here the table's remaining height is added without clamping at zero,
						// unlike the nested path.
						float available = current.getLayoutSpan((byte) 1) + getTableView().getCanlayHeight();
						if (!rowLayoutDone) {
							if (current.getLayoutSpan((byte) 0) != vwidth) {
								current.setX(vleft);
								current.setLeftInset(0.0F);
								current.setRightInset(0.0F);
								current.setWidth(vwidth);
							}
							layoutParagraph(doc, context, pattr, cattr, items, irInfoList, start, end, flags, current,
									elemEnd, available);
						} else {
							RowSearch.layoutInCell(doc, context, pattr, cattr, current, items, irInfoList, vleft,
									current.getLayoutLocation((byte) 1), vwidth, available, elemEnd, true, flags, true,
									prevCell);
						}
						if (current.getNextFrag() != null) {
							nextFrag = current.getNextFrag();
						}
					} else if (!rowLayoutDone) {
						if (current.getLayoutSpan((byte) 0) != vwidth) {
							current.setX(vleft);
							current.setLeftInset(0.0F);
							current.setRightInset(0.0F);
							current.setWidth(vwidth);
						}
						current.layout(doc, context, pattr, cattr, items, irInfoList, null, start, end, elemEnd,
								(short) 2, flags, Float.MAX_VALUE);
					} else {
						RowSearch.layoutInCell(doc, context, pattr, cattr, current, items, irInfoList, vleft,
								current.getLayoutLocation((byte) 1), vwidth, Float.MAX_VALUE, elemEnd, true, flags,
								true, prevCell);
					}
				} else if (current.getNextFrag() != null) {
					float available = current.getLayoutSpan((byte) 1) + getTableView().getCanlayHeight();
					DirectionUtil.layoutDirectionalRun(doc, context, pattr, cattr, current, items, irInfoList, vleft,
							current.getLayoutLocation((byte) 1), vwidth, available, elemEnd, true, flags);
					if (current.getNextFrag() != null) {
						nextFrag = current.getNextFrag();
					}
				} else {
					DirectionUtil.layoutDirectionalRun(doc, context, pattr, cattr, current, items, irInfoList, vleft,
							current.getLayoutLocation((byte) 1), vwidth, Float.MAX_VALUE, elemEnd, true, flags);
				}
				float spanChange = spanBefore + current.getLayoutSpan((byte) 1);
				if (current.getType() == 4) {
					FTView tableView = (FTView) current;
					if (tableView.isWrap()) {
						items.add(current);
						if (spanChange != 0.0F) {
							TableHost host = tableView.getStrategy().getOuterTable();
							if (host != null) {
								((FlowTableStrategy) host.getStrategy()).setDirtyBit(12);
							}
						}
						// A wrapped nested table contributes no height change to this cell,
						// although it still marks the outer table dirty when its own height
						// changed.
						spanChange = 0.0F;
					}
				}
				heightDelta += spanChange;
				long endOffset = current.getEndOffset(doc);
				current = (ParaView) current.getNextView();
				// The same stop rule applies here; the paragraph that follows the stop point is
				// remembered in following so it can be shifted down by the total height change
				// afterwards.
				if (endOffset >= os && (endOffset != os || os - start <= 1L)) {
					following = current;
					current = null;
					continue;
				}
				if (current != null) {
					current.setY(current.getY() + heightDelta);
				}
			}
		}
		// Floats collected during this pass are placed once, after every paragraph has been laid
		// out, and the list is then cleared so the caller never sees stale entries.
		if (items != null && items.size() > 0) {
			placeFloats(items);
		}
		items.clear();
		// Only cells whose type is neither 34 nor 32 and whose size is not fixed report a size
		// change.
		if (getType1() != 34 && getType1() != 32 && !isSizeFixed()) {
			setSizeChanged(true);
		}
		if (heightDelta != 0.0F) {
			// 后续视图整体下移
			for (; following != null; following = following.getNextView()) {
				following.setY(following.getY() + heightDelta);
			}
			// lastHeight keeps the largest height seen, so growth is the increase over the
			// previous pass. For example, if it was 50 and the new maximum is 56, the parent's
			// content height grows by 6.
			accumulatedHeight += heightDelta;
			float contentHeight = computeContentHeight(true, true);
			float max = Math.max(accumulatedHeight, contentHeight);
			float growth = max - lastHeight;
			lastHeight = max;
			// Only the fourth value of pos carries the height change back to the caller.
			pos.set(0.0F, 0.0F, 0.0F, heightDelta);
			prevCell.setContentHeight(prevCell.getContentHeight() + growth);
		}
		return nextFrag;
	}
}
