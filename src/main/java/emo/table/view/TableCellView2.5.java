package emo.table.view;

import emo.api.table.model.CellModel;
import emo.api.table.model.CellProperties;
import emo.api.table.view.CellFragment;
import app.table.view.node.CellView;
import emo.api.text.model.Document;
import emo.api.text.model.Element;
import emo.api.text.view.FloatItem;
import emo.interfaces.text.view.LayoutBounds;
import emo.api.text.view.View;
import emo.commonkit.FillAttrKit;
import app.doors.AttributeTable;
import app.doors.CellRange;
import emo.interfacekit.table.LineTable;
import emo.simpletext.layout.CharAttributes;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.ParagraphAttributes;
import emo.simpletext.layout.TextLayoutUtil;
import emo.simpletext.model.TextModel;
import emo.wp.model.StyleManager;
import emo.simpletext.layout.BlockView;
import emo.wp.view.FlowLayout;
import java.util.List;
import java.util.Vector;

/**
 * Cell view of a flowing table; spanState carries span progress between a continued layout pass
 * and the next, and cellState marks where the anchor range resumes.
 */
public class TableCellView2 extends emo.simpletext.layout.BaseElement implements CellView {
	protected CellFragment nextFollow;
	protected CellModel cellModel;
	float contentWidth;
	protected float spannedHeight;
	protected LineTable lineTable;
	protected float leftPadding;
	protected float topMargin;
	protected float bottomMargin;
	protected float leftMargin;
	protected float rightMargin;
	protected List<FloatItem> floatItems;
	protected FlowTableStrategy strategy;
	private int savedIndex;
	private float savedOffset;
	private int savedEnd;
	/** state bits, read with testFlag */
	private int flags;
	private float textWidth;
	private byte layoutState;
	private transient boolean pendingLayout;
	private transient boolean pendingPaint;
	private int fillEffect;
	SpanState spanState;
	CellState cellState;
	byte styleFlags;
	float leftOffset;
	float rightOffset;
	TableCellView2 linkedCell;
	protected CellFragment preFollow;
	protected int cellType = 35;
	float minSpan = 0.0F;
	byte styleCode = 0;
	private float prefWidth = -1.0F;
	private float cachedHeight = -1.0F;

	static class CellState {
		int index;
		View view;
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

		void reset() {
			count = 0;
			leadingSpan = 0.0F;
			height = 0.0F;
		}
	}

	/** Lays out the paragraphs of this cell from view up to pend and reports the width change through trans. */
	private View layoutRowViews(Document doc, LayoutContext lc, ParagraphAttributes ap, CharAttributes cAttrs,
			Vector wrappers, Vector wrappersKept, long vstart, long vend, long pstart, long pend, short originDocOrient,
			int adjX, float referenceX, LayoutBounds trans, BlockView view, boolean isNotContinued) {
		TableViewLayout mapping = (TableViewLayout) getTableContext().getLayoutHelper();
		mapping.setDocument(doc);
		mapping.setLayoutContext(lc);
		mapping.setParagraphAttributes(ap);
		Vector localWK;
		if (wrappers == null) {
			localWK = new Vector<>();
		} else {
			wrappers.clear();
			localWK = wrappers;
		}
		if (isNotContinued) {
			removeOffsets(doc, vstart, pend);
		}
		collectItems(localWK);
		// Bit 19 of adjX is cleared and the listed bits are forced on or off, so every paragraph
		// in this cell is laid out with the same flag word whatever the caller passed.
		int wpLayoutFlag = TextLayoutUtil.setBit(adjX, 19, false);
		wpLayoutFlag = TextLayoutUtil.setBit(wpLayoutFlag, 3, true);
		wpLayoutFlag = TextLayoutUtil.setBit(wpLayoutFlag, 2, false);
		wpLayoutFlag = TextLayoutUtil.setBit(wpLayoutFlag, 8, false);
		wpLayoutFlag = TextLayoutUtil.setBit(wpLayoutFlag, 4, true);
		wpLayoutFlag = TextLayoutUtil.setBit(wpLayoutFlag, 16, true);
		wpLayoutFlag = TextLayoutUtil.setBit(wpLayoutFlag, 21, true);
		wpLayoutFlag = TextLayoutUtil.setBit(wpLayoutFlag, 22, true);
		StyleManager attributeStyleManager = (StyleManager) doc.getAttributeStyleManager();
		SpanState before = spanState;
		float leadingSpan;
		int count;
		float qdelta;
		// A continued pass resumes from the spans saved by the previous pass and consumes them, so
		// spanState is cleared and cannot be reused twice; a fresh pass starts from zero.
		if (!isNotContinued && before != null) {
			leadingSpan = before.leadingSpan;
			count = before.count;
			qdelta = before.height;
			spanState = null;
		} else {
			leadingSpan = 0.0F;
			count = 0;
			qdelta = 0.0F;
		}
		CellView pre = getPrevCell();
		TableCellView2 preCell = (TableCellView2) pre;
		if (preCell.isLayoutDone() && isNotContinued) {
			setLeadingHeight(0.0F);
			setTrailingHeight(0.0F);
		}
		long eid = getElemEnd(doc);
		TextModel dm = lc.model;
		TextModel tm = isMerged() ? emo.interfacekit.table.TableUtils2.documentModel : dm;
		LineTable inset = getCellInset();
		// Only the child view that starts this cell, in a fragment with no earlier part, counts as
		// the first paragraph; it alone gets first-paragraph attributes.
		boolean first = getPreFollow() != null || view != getChildView() ? false : true;
		boolean hasNeighbor = false;
		if (pre.getCellProperties().getSplitCount() != 0) {
			hasNeighbor = true;
		}
		float totalSpan;
		View nextStart;
		if (strategy.isCollapsing()) {
			if (isNotContinued) {
				View cur = view;
				boolean isFirst = first;
				boolean relaid = false;
				nextStart = null;
				while (cur != null) {
					applyCellAttributes(doc, attributeStyleManager, tm, lc, cAttrs, cur.getElement(), isFirst, eid);
					if (isFirst) {
						isFirst = false;
					}
					if (!lc.keepFormat) {
						cAttrs.inheritFormat = false;
					}
					cAttrs.pendingBreak = false;
					cAttrs.pendingTab = false;
					cAttrs.pendingSpace = false;
					cAttrs.pendingIndent = false;
					// Spans are negated before layout so that adding the new span afterwards gives
					// the change directly; for example a span of 12 growing to 15 gives -12 + 15 =
					// 3.
					float originalSpan = -cur.getLayoutSpan((byte) 0);
					BlockView block = (BlockView) cur;
					int lineIndex = inset.getLineIndex(block.getStartOffset(doc), doc);
					float oldLineHeight = -inset.getLineHeight(lineIndex);
					byte oldMode = cAttrs.layoutMode;
					// Layout mode is forced to 0 for this block and restored from oldMode after
					// the block, so the next block and the caller see the original mode.
					cAttrs.layoutMode = 0;
					boolean isFloating;
					if (block.getType() == 4) {
						float oldHeight = -block.getLayoutSpan((byte) 1);
						block.layout(doc, lc, ap, cAttrs, localWK, wrappersKept, null, vstart, pstart, eid,
								originDocOrient, wpLayoutFlag, referenceX);
						float heightChange = oldHeight + block.getLayoutSpan((byte) 1);
						if (block.isWrap()) {
							localWK.add(block);
							if (heightChange != 0.0F) {
								((FTView) block).getStrategy().parentStrategy.setDirtyBit(12);
							}
						}
						isFloating = true;
					} else {
						byte savedMode = cAttrs.layoutMode;
						cAttrs.layoutMode = 2;
						float height = block.getHeight();
						FlowLayout.layoutEmbeddedTable(doc, lc, ap, cAttrs, block, localWK, wrappersKept,
								block.getLayoutLocation((byte) 0), block.getLayoutLocation((byte) 1), Float.MAX_VALUE,
								Float.MAX_VALUE, eid, true, wpLayoutFlag);
						cAttrs.layoutMode = savedMode;
						// Embedded table layout may change the block height; the old height is put
						// back so only the span change is taken into account.
						block.setHeight(height);
						relaid = true;
						isFloating = false;
					}
					float layoutSpan = block.getLayoutSpan((byte) 0);
					float lineChange;
					if (isFloating) {
						lineChange = 0.0F;
					} else {
						// Only non-floating blocks change the line table; the stored line height
						// is replaced and the total adjusted by the same difference, keeping the
						// total equal to the sum of lines.
						lineChange = oldLineHeight + layoutSpan;
					}
					if (lineChange != 0.0F) {
						inset.setTotalHeight(inset.getTotalHeight() + lineChange);
						inset.setLineHeight(lineIndex, layoutSpan);
						inset.setLineSpan(lineIndex, layoutSpan);
					}
					float spanChange = originalSpan + layoutSpan;
					if (!block.isWrap()) {
						qdelta += spanChange;
					}
					leadingSpan += spanChange;
					cAttrs.layoutMode = oldMode;
					long endOffset = cur.getEndOffset(doc);
					cur = cur.getNextView();
					// The loop stops after the block that reaches pend; a block ending exactly at
					// pend still continues when the range is longer than one position.
					if (endOffset <= pend && (endOffset != pend || pend - vstart > 1L)) {
						if (cur != null && !((BlockView) cur).isWrap()) {
							// Later non-wrapping views are moved back by the accumulated change so
							// they stay packed behind the block just laid out.
							cur.setX(cur.getX() - qdelta);
						}
					} else {
						nextStart = cur;
						cur = null;
					}
					count++;
				}
				if (localWK != null && localWK.size() > 0) {
					addTransforms(localWK);
				}
				// When the cell width changes after an embedded table was re-laid, this pass is
				// abandoned: the cell is marked for layout again, the transform is zeroed and
				// nothing further is moved.
				if (strategy.updateCellWidth(preCell, relaid, localWK) && relaid) {
					strategy.setDirtyBit(11);
					setNeedsLayout(true);
					((TableCellView2) getLastFollow()).setFlagBit(12, true);
					localWK.clear();
					trans.setBounds(0.0F, 0.0F, 0.0F, 0.0F);
					return null;
				}
				if (relaid && hasNeighbor) {
					float x = getTextOffset();
					for (View child = getChildView(); child != null; child = child.getNextView()) {
						if (!((BlockView) child).isWrap()) {
							child.setX(child.getX() - x);
						}
					}
				}
			} else {
				nextStart = null;
			}
			float accumulated = 0.0F + leadingSpan;
			// With at most one block counted, only the starting view is laid out; otherwise every
			// block up to pend is laid out again.
			if (count <= 1) {
				if (!isNotContinued) {
					applyCellAttributes(doc, attributeStyleManager, tm, lc, cAttrs, view.getElement(), first, eid);
					if (!lc.keepFormat) {
						cAttrs.inheritFormat = false;
					}
					cAttrs.pendingBreak = false;
					cAttrs.pendingTab = false;
					cAttrs.pendingSpace = false;
					cAttrs.pendingIndent = false;
				}
				float originalSpan = 0.0F - view.getLayoutSpan((byte) 0);
				if (view.getType() != 4) {
					view.getElement();
					layoutFloating(doc, lc, ap, cAttrs, localWK, wrappersKept, vstart, pstart, wpLayoutFlag, view, eid);
				}
				float spanChange = originalSpan + view.getLayoutSpan((byte) 0);
				totalSpan = accumulated + spanChange;
				if (!view.isWrap()) {
					qdelta += spanChange;
				}
				view.getEndOffset(doc);
				View next = (BlockView) view.getNextView();
				if (next != null) {
					nextStart = next;
				}
			} else {
				BlockView cur = view;
				float ownDelta = 0.0F;
				float blockDelta = 0.0F;
				while (cur != null) {
					applyCellAttributes(doc, attributeStyleManager, tm, lc, cAttrs, cur.getElement(), first, eid);
					if (first) {
						first = false;
					}
					if (!lc.keepFormat) {
						cAttrs.inheritFormat = false;
					}
					float originalSpan = 0.0F - cur.getLayoutSpan((byte) 0);
					cAttrs.pendingBreak = false;
					cAttrs.pendingTab = false;
					cAttrs.pendingSpace = false;
					cAttrs.pendingIndent = false;
					if (cur.getType() != 4) {
						layoutFloating(doc, lc, ap, cAttrs, localWK, wrappersKept, vstart, pstart, wpLayoutFlag, cur, eid);
					}
					float spanChange = originalSpan + cur.getLayoutSpan((byte) 0);
					blockDelta += spanChange;
					if (!cur.isWrap()) {
						ownDelta += spanChange;
					}
					long endOffset = cur.getEndOffset(doc);
					cur = (BlockView) cur.getNextView();
					// Stop test mirrors the one above with the comparison reversed: stop at or
					// past pend unless pend is exactly the end and the range is longer than one
					// position.
					if (endOffset >= pend && (endOffset != pend || pend - vstart <= 1L)) {
						nextStart = cur;
						cur = null;
						continue;
					}
					if (cur != null && !cur.isWrap()) {
						cur.setX(cur.getX() - ownDelta);
					}
				}
				// Wrapping blocks add to blockDelta but not ownDelta, so they change the reported
				// span without moving the text position.
				qdelta += ownDelta;
				totalSpan = accumulated + blockDelta;
			}
		} else {
			BlockView cur = view;
			nextStart = null;
			totalSpan = 0.0F;
			while (cur != null) {
				Element elem = cur.getElement();
				applyCellAttributes(doc, attributeStyleManager, lc.model, lc, cAttrs, elem, first, eid);
				if (first) {
					first = false;
				}
				if (!lc.keepFormat) {
					cAttrs.inheritFormat = false;
				}
				cAttrs.pendingBreak = false;
				cAttrs.pendingTab = false;
				cAttrs.pendingSpace = false;
				cAttrs.pendingIndent = false;
				float originalSpan = -cur.getLayoutSpan((byte) 0);
				layoutFloating(doc, lc, ap, cAttrs, localWK, wrappersKept, vstart, pstart, wpLayoutFlag, cur, eid);
				float spanChange = originalSpan + cur.getLayoutSpan((byte) 0);
				if (cur.getType() == 4) {
					FTView ftView = (FTView) cur;
					if (ftView.isWrap()) {
						localWK.add(cur);
						if (spanChange != 0.0F) {
							FTView preView = (FTView) ftView.getStrategy().getPrevCell();
							if (preView != null) {
								preView.getStrategy().setDirtyBit(12);
							}
						}
					}
				}
				totalSpan += spanChange;
				if (!cur.isWrap()) {
					qdelta += spanChange;
				}
				long endOffset = cur.getEndOffset(doc);
				cur = (BlockView) cur.getNextView();
				// Here following views are moved forward by qdelta, unlike the collapsing branch
				// above, which moves them back.
				if (endOffset >= pend && (endOffset != pend || pend - vstart <= 1L)) {
					nextStart = cur;
					cur = null;
				} else if (cur != null && !cur.isWrap()) {
					cur.setX(cur.getX() + qdelta);
				}
			}
		}
		if (localWK != null && localWK.size() > 0) {
			addTransforms(localWK);
		}
		// The vector is cleared after its transforms are added, so a reused wrappers vector leaves
		// this method empty.
		localWK.clear();
		if (getType1() != 34 && getType1() != 32 && !isLayoutLocked()) {
			setMeasured(true);
		}
		// Views after pend, the text width and the previous cell's content height are updated only
		// when something changed; widthChange is computed against the old contentWidth before it
		// is overwritten.
		if (totalSpan != 0.0F || qdelta != 0.0F) {
			// move the views after the laid out range by the same amount
			for (; nextStart != null; nextStart = nextStart.getNextView()) {
				if (!((BlockView) nextStart).isWrap()) {
					nextStart.setX(nextStart.getX() + qdelta);
				}
			}
			textWidth += qdelta;
			float minWidth = getTextWidth(false);
			// contentWidth never drops below the width returned by getTextWidth(false), even if
			// qdelta shrinks textWidth below it.
			float max = Math.max(textWidth, minWidth);
			float widthChange = max - contentWidth;
			contentWidth = max;
			trans.setBounds(0.0F, 0.0F, totalSpan, 0.0F);
			pre.setContentHeight(pre.getContentHeight() + widthChange);
		}
		if (hasNeighbor) {
			preCell.setTextWidth(textWidth);
		}
		// The parent strategy is marked dirty on every path that reaches the end, even when
		// nothing changed.
		strategy.parentStrategy.setDirtyBit(12);
		return null;
	}

	/** Moves the child views and the row floating items left by deltaX; byCell also moves type 4 views. */
	private void shiftChildren(float deltaX, boolean byCell) {
		View child = getChildView();
		if (byCell) {
			while (child != null) {
				child.setX(child.getX() - deltaX);
				child = child.getNextView();
			}
		} else {
			while (child != null) {
				if (child.getType() != 4) {
					child.setX(child.getX() - deltaX);
				}
				child = child.getNextView();
			}
		}
		// Only floating items on row 49 with an object are moved; their transform is replaced by a
		// new one shifted by deltaX rather than changed in place.
		int wraps = floatItems == null ? 0 : floatItems.size();
		if (wraps > 0) {
			for (int i = 0; i < wraps; i++) {
				FloatItem wrapper = floatItems.get(i);
				if (wrapper.getRow() == 49 && (emo.api.common.ShapeObject) wrapper.getObject() != null) {
					com.android.a.a.d.n transform = wrapper.getTransform();
					if (transform == null) {
						transform = new com.android.a.a.d.n.a();
					}
					com.android.a.a.d.n _transform = new com.android.a.a.d.n.a();
					_transform.a(transform.a() - deltaX, transform.b());
					wrapper.setTransform(_transform);
					wrapper.setX(wrapper.getX() - deltaX);
				}
			}
		}
	}

	/**
	 * Finds a model offset in a neighbouring visible cell when this cell cannot answer; type 34
	 * cells are skipped as hidden.
	 */
	private long findAdjacentModelOffset(float childX, float childY, boolean[] inRegion, boolean nextCell) {
		TableCellView2 cell = (TableCellView2) getPreView();
		boolean fromRight = true;
		if (cell == null || cell.getType1() == 34) {
			cell = (TableCellView2) getNextView();
			int hiddenRight = 0;
			for (; cell != null && cell.getType1() == 34; cell = (TableCellView2) cell.getNextView()) {
				hiddenRight++;
			}
			// With no hidden cells to the right and a right neighbour present, the right cell is
			// used and its left edge is probed.
			if (hiddenRight <= 0 && cell != null) {
				if (cell == null) {
					cell = null;
				} else {
					fromRight = false;
				}
			} else {
				TableCellView2 preCell = (TableCellView2) getPreView();
				int hiddenLeft = 0;
				for (; preCell != null && preCell.getType1() == 34; preCell = (TableCellView2) preCell.getPreView()) {
					hiddenLeft++;
				}
				// Otherwise the nearer side wins: the left cell is taken when the right side
				// skipped at least as many hidden cells or has none.
				if ((hiddenRight >= hiddenLeft || cell == null) && preCell != null) {
					if (preCell != null) {
						cell = preCell;
					} else {
						cell = null;
					}
				} else {
					fromRight = false;
				}
			}
		}
		if (cell != null) {
			if (cell == this) {
				return -1L;
			}
			float x = cell.getX();
			// The probe point sits one unit inside the chosen cell's edge nearest to this cell; -1
			// means no offset was found.
			return cell.viewToModel(fromRight ? x + cell.getWidth() - 1.0F : x + 1.0F, childY, inRegion, nextCell);
		}
		return -1L;
	}

	private boolean shouldDrawBorder(int borderType) {
		// Cell types 37 and 36 and unselected cells never draw this border, nor does border type
		// 0.
		if (cellType == 37 || cellType == 36 || !isSelected()) {
			return false;
		}
		if (borderType == 0) {
			return false;
		}
		return hasOnlyTableLayouts();
	}

	/** 读取指定位置的标志值 */
	private boolean testFlag(int bitIndex) {
		int mask = 1 << bitIndex;
		// Every bit in the mask must be set, which for a single-bit mask means the one bit is set.
		return (flags & mask) == mask;
	}

	private void setSpanLocked(boolean locked) {
		setFlag(22, locked);
	}

	protected int getSpan() {
		// With flag 17 set, the cached styleCode is returned without reading the attribute table
		// again.
		boolean updated = testFlag(17);
		if (updated) {
			int span = styleCode;
			return span;
		}
		// Reading attributes also refreshes fillEffect and fillAttr as side effects before
		// styleCode is recomputed.
		AttributeTable attrs = strategy.getOuterTableView().getSheet().getBook().getAttributeTable();
		boolean shaded = getCellProperties().isShaded();
		fillEffect = FillAttrKit.getFillEffectIndex(attrs, 268435479, getCellProperties().getFillIndex());
		fillAttr = resolveFillAttr((short) 0, getCellProperties().getFillIndex(), attrs, fillAttr, shaded);

		styleCode = computeStyleCode(attrs);

		return styleCode;
	}

	/** 获取显示的下一个单元格 */
	protected TableCellView2 getNextVisibleCell() {
		return getNextView() == null || ((TableCellView2) getNextView()).isMerged() ? null : (TableCellView2) getNextView();
	}

	public TableCellView2 copyCell() {
		TableCellView2 newCell;
		// The following fragment is reused when it shows the same cell model; otherwise a fresh
		// cell is made with the same type and strategy.
		if (nextFollow != null && nextFollow.getViewModel() == cellModel) {
			newCell = (TableCellView2) nextFollow;
		} else {
			newCell = new TableCellView2(cellModel, getType1(), strategy);
		}
		TableCellView2 cell = (TableCellView2) strategy.getCellInfo((CellFragment) this);
		newCell.setFillAttr(cell.fillAttr);
		newCell.styleCode = cell.styleCode;
		newCell.setFlag(17, cell.testFlag(17));
		newCell.setFlag(23, cell.testFlag(23));
		newCell.leftOffset = leftOffset;
		newCell.rightOffset = rightOffset;
		// This cell's own border wins; the resolved cell's border is used only when this one has
		// none.
		newCell.setBorder(border == null ? cell.getBorder() : border);

		return newCell;
	}

	protected void resetLayoutState() {
		computeHeight(false);
	}

	public void clearChildren() {
		setChildView(null);
	}

	public FTView getParentView() {
		View frag = getParentFrag();
		return frag == null ? null : (FTView) frag.getParent();
	}

	public float getLeftPadding() {
		return leftPadding;
	}

	protected float getBorderTop2() {
		if (strategy.isHeightAdjusted()) {
			return leftMargin;
		}
		// Without height adjustment, half the border size is added when bit 4 of styleFlags is
		// set, so the edge sits in the middle of the border.
		return leftMargin + ((styleFlags & 4) > 0 ? getBorderSize((byte) 0) / 2.0F : 0.0F);
	}

	protected float getLeftEdge() {
		if (cellType == 37) {
			return 0.0F;
		} else if (cellType == 36 && !strategy.isHeightAdjusted()) {
			return getParentFrag().getTopMargin();
		} else {
			return topMargin;
		}
	}

	protected float getContentWidth() {
		return getWidthSum() - leftMargin - rightMargin - strategy.getCellSpacing();
	}

	protected float getContentSpan() {
		if (cellType == 37) {
			return getHeight();
		}
		// The height of the row less the top and bottom margins; the bottom border size is
		// subtracted only when height is not adjusted and border 2 exists.
		float span = rowHeight - topMargin - bottomMargin;
		if (strategy.isHeightAdjusted() || !hasBorder((byte) 2)) {
			return span;
		} else {
			return span - getBorderSize((byte) 3);
		}
	}

	public byte getStyleFlags() {
		return styleFlags;
	}

	protected float getLeadingEdge() {
		if (isFirstCell()) {
			return 0.0F;
		}
		return strategy.getLeadingOffset(this)
				+ (strategy.isHeightAdjusted() ? strategy.getCellSpacing() : getBorderSize((byte) 0) / 2.0F);
	}

	protected float getTrailingEdge() {
		if (isFirstCell()) {
			return 0.0F;
		}
		return strategy.getTrailingOffset(this)
				+ (strategy.isHeightAdjusted() ? strategy.getCellSpacing() : getBorderSize((byte) 1) / 2.0F);
	}

	protected void updateAnchorRange() {
		LineTable cellSet = getCellInset();
		if (isSelected()) {
			cellSet.reset();
			return;
		}
		if (cellState == null) {
			cellSet.setCursor(cellSet.size());
			// A cursor equal to size() means no row is current.
			return;
		}
		if (cellState.view != null && strategy != null) {
			if (cellState.view.getElement() == null) {
				CellState state = cellState;
				// If the remembered view has lost its element, it is looked up again by row count;
				// a missing row leaves the cursor at the end.
				state.view = cellSet.getRow(state.count);
				if (cellState.view == null) {
					cellSet.setCursor(cellSet.size());
					return;
				}
			}
			Document doc = getDocument();
			cellSet.seekRow(cellState.view.getElemStart(doc), doc);
			// The cursor is placed one past the row found by seekRow.
			cellSet.setCursor(cellSet.getCursor() + 1);
			cellSet.setCurrentRow(cellState.view);
			return;
		}
		cellSet.setCursor(cellSet.size());
	}

	public FlowTableStrategy getTableContext() {
		return strategy;
	}

	protected boolean hasMultipleRows() {
		return cellModel.getRange().getRowCount() > 1;
	}

	public boolean spansMultipleRows() {
		return cellModel.isSpanning() || cellModel.getRange().getRowCount() > 1;
	}

	protected float getPrefHeight() {
		return cachedHeight;
	}

	public float getPrefWidth() {
		return prefWidth;
	}

	protected boolean isLastSegment() {
		return nextFollow == null || (getParentFrag() != null && getParentFrag().getNextView() == null);
	}

	protected boolean isRowHidden() {
		CellRange range = cellModel.getRange();
		int startRow;
		if (cellModel.isMergeStart()) {
			startRow = range.getStartRow();
		} else {
			// For a cell inside a merge, rows are counted from this cell's end row to the merge
			// head's end row.
			startRow = range.getEndRow();
			range = cellModel.getMergeHead().getRange();
		}
		int endRow = range.getEndRow();
		// A range of one row counts as hidden; otherwise it is visible as soon as any later row
		// exists and is not hidden.
		if (startRow == endRow) {
			return true;
		}
		for (int i = startRow + 1; i <= endRow; i++) {
			if (strategy.getRow(i) != null && !strategy.getRow(i).isHidden()) {
				return false;
			}
		}
		return true;
	}

	public boolean isAtRowStart() {
		if (preFollow == null) {
			return true;
		}
		View row = getParentFrag().getPreView();
		return row == null || ((RowView) row).isEmptyRow();
	}

	protected int getEndRow2() {
		return cellModel.getMergeHead().getRange().getEndRow();
	}

	protected int getStartRow4() {
		return cellModel.getMergeHead().getRange().getStartRow();
	}

	protected boolean isLastInView() {
		return nextFollow == null || (getParentFrag() != null && getParentFrag().getNextView() == null);
	}

	@Override
	public float getBorderInset(byte side) {
		if (strategy != null) {
			switch (side) {
			case 0:
				return cellType == 32 ? 0.0F : getBorderSize((byte) 2);
			case 1: {
				float size = getBorderSize((byte) 1);
				// Without height adjustment a shared border counts half, since the neighbour owns
				// the other half; bit 1 of styleFlags or a leftmost cell takes the whole size.
				return strategy.isHeightAdjusted() || (styleFlags & 1) > 0 ? size : size / 2.0F;
			}
			case 3: {
				float size = getBorderSize((byte) 0);
				return strategy.isHeightAdjusted() || getPreView() == null ? size : size / 2.0F;
			}
			default:
				return 1.0F;
			}
		}
		return 1.0F;
	}

	protected float getClampedSpan(byte dimension, float widthInclude) {
		boolean alteringTable = strategy.isCollapsing();
		boolean isLayoutDone = isLayoutDone();
		float span = 0.0F;
		boolean react = false;
		float min;
		if (alteringTable) {
			float cached;
			if (dimension == 1) {
				cached = prefWidth;
			} else {
				CellProperties prop = getCellProperties();
				if (prop.isFixedHeight()) {
					cached = cachedHeight;
				} else {
					span = minSpan;
					// A non-exact height with a nonzero minSpan uses the cached height and is
					// clamped up to minSpan.
					if (!prop.isExactHeight() && span != 0.0F) {
						cached = cachedHeight;
						react = true;
					} else {
						cached = prefWidth;
					}
				}
			}
			min = span;
			span = isLayoutDone ? 1.337F : cached;
		} else {
			min = 0.0F;
		}

		float result;
		if (react) {
			result = Math.max(strategy.measureSpan(this, span), min);
		} else if (alteringTable && isLayoutDone) {
			result = getWidth();
		} else {
			result = strategy.measureSpan(this, span);
		}
		// After layout, a non-exact height never falls below minSpan.
		if (isLayoutDone && !getCellProperties().isExactHeight()) {
			float floor = minSpan;
			if (result < floor) {
				result = floor;
			}
		}
		return result;
	}
}
