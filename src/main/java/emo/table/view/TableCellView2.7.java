package emo.table.view;

import android.graphics.Canvas;

import com.android.a.a.g;
import com.android.a.a.aa;
import com.android.a.a.ae;
import com.android.a.a.ag;
import com.android.a.a.d.a;

import app.table.model.ElementContainer;
import app.table.model.RowElement;
import app.table.model.TableAttributes;
import app.table.view.node.CellView;
import app.table.view.node.FollowView;
import emo.i.i.layout.LayoutItem;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.PaintContext;
import emo.i.i.layout.ViewBounds;
import app.table.model.BorderStyle;
import emo.commonkit.border.BorderBox;
import emo.commonkit.border.BorderLine;
import emo.commonkit.border.BorderPainter;
import emo.commonkit.border.Recyclable;
import emo.commonkit.font.FontGraphics;
import app.doors.AttributeTable;
import emo.simpletext.control.STWord;
import emo.simpletext.layout.BaseElement;
import emo.wp.layout.NodeFactory;
import java.util.List;

// View of a table cell: paints its fill, its borders and its child items,
// and builds the border boxes from the cell's border style.
public class TableCellView2 extends BaseElement implements CellView {
	private transient boolean dirty;
	private transient boolean dirty2;

	CellState anchor;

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

		void reset() {
			count = 0;
			leadingSpan = 0.0F;
			height = 0.0F;
		}
	}

	private byte alignmentType;
	private int flags;
	private int flags2;

	protected BorderLine[] borders;
	protected BorderBox[] borderArray;

	byte borderFlags;
	float leadingSpace;
	protected FollowView preFollow;
	protected FollowView firstFollow;

	protected ElementContainer viewModel;
	protected FlowTableStrategy layoutStrategy;

	protected int type = 35;

	void paintDiagonals(float x, float y, float width, float height, com.android.a.a.ag clip, FontGraphics g, float zoom) {
		BorderLine[] borders = this.borders;
		if (borders == null) {
			return;
		}
		boolean hasFirst = borders.length >= 1 && borders[0] != null;
		boolean hasSecond = borders.length >= 2 && borders[1] != null;
		if (!hasFirst && !hasSecond) {
			return;
		}
		com.android.a.a.g color = g.getColor();
		ViewBounds bounds = computeBounds(x, y, width, height, zoom);
		// align the top with the lowest top edge of the column borders
		float top = -2.1474836E09F;
		int length = borderArray.length;
		for (int i = 0; i < length; i++) {
			// Each cast to int truncates the edge, so top starts at the float minimum and ends as
			// the largest whole-unit top edge over all columns.
			top = Math.max((int) borderArray[i].getTopEdge(y, zoom, true), top);
		}
		// Moving the top keeps the bottom edge fixed relative to the old top: with top 10, bottom
		// 40 and a new top 12, bottom becomes 38, so the diagonals are shifted, not stretched.
		if (bounds.top != top) {
			bounds.bottom = bounds.top + bounds.bottom - top;
			bounds.top = top;
		}
		if (hasFirst) {
			// Coordinates are divided back by zoom because drawLine scales them again; the last
			// argument picks the diagonal, 2 for the first and 3 for the second, matching the
			// directions set in updateBorders.
			this.borders[0].drawLine(g, bounds.left / zoom, bounds.top / zoom, bounds.right / zoom, bounds.bottom / zoom,
					zoom, clip, 2);
		}
		if (hasSecond) {
			this.borders[1].drawLine(g, bounds.left / zoom, bounds.top / zoom, bounds.right / zoom, bounds.bottom / zoom,
					zoom, clip, 3);
		}
		// bounds comes from computeBounds and is recycled here, after both lines have read from
		// it.
		if (bounds != null) {
			bounds.recycle();
		}
		// Restores the caller's colour, which the border lines may have changed while drawing.
		g.setColor(color);
	}

	/**
	 * Cell types 33, 34, 36 and 37 keep their position; the others align by adjustAlignment when
	 * alignmentType is 1 and by adjustVerticalOffset otherwise.
	 */
	protected void applyAlignment(float offset, boolean compact) {
		int cellType = type;
		if (cellType != 33 && cellType != 34 && cellType != 37 && cellType != 36) {
			if (alignmentType == 1) {
				adjustAlignment(offset);
			} else {
				adjustVerticalOffset(offset, compact);
			}
		}
	}

	public void setCellType(int i) {
		type = i;
	}

	protected void setFlagBit(int bit, boolean val) {
		int mask = 1 << bit;
		// Sets or clears one bit without touching the others; bit must be 0 to 31, since a larger
		// shift wraps around in Java.
		flags = val ? mask | flags : ~mask & flags;
	}

	void paintContent(Canvas canvas, FontGraphics graphics, float originX, float originY, float ptWidth, float ptHeight, float zoom) {
		if (!testFlag(17)) {
			getSpan();
		}
		com.android.a.a.aa fillCandidate = this.fillPaint;
		getContainer();
		// Both dirty flags are cleared before any early return, so a cell with no fill paint still
		// counts as painted.
		dirty = false;
		dirty2 = false;

		if (fillCandidate == null) {
			return;
		}

		if (!ensureBorders()) {
			return;
		}

		if (layoutStrategy.isInverted()) {
			if (this.type != 32 && frameBox != null) {
				int fillStyle = getCellFormat().getFillStyle();
				boolean fillFlag = getCellFormat().getFillFlag();
				AttributeTable attrTable = layoutStrategy.getModel().getSheet().getBook().getAttributeTable();
				com.android.a.a.aa backgroundPaint = createFillPaint((short) graphics.getShowType(), fillStyle, attrTable, fillCandidate,
						fillFlag);
				if (backgroundPaint == null) {
					return;
				}
				ViewBounds boxBounds = NodeFactory.getInstance();
				ViewBounds result = ((BorderBox) frameBox).layoutBox(boxBounds, originX, originY, ptWidth, ptHeight, zoom,
						graphics.isShowDashedFrame());
				com.android.a.a.ae fillRegion = new com.android.a.a.ae();
				fillRegion.setRect((double) (int) result.left, (double) (int) result.top,
						(double) ((int) result.right - (int) result.left),
						(double) ((int) result.bottom - (int) result.top));
				com.android.a.a.aa oldBrush = graphics.getPaint();
				graphics.setPaint(backgroundPaint);
				fillBackground(canvas, graphics, fillStyle, attrTable, fillRegion, zoom, backgroundPaint);
				graphics.setPaint(oldBrush);
				result.recycle();
			}
		} else if (this.type != 36) {
			RowView frag = getParentFrag();
			int columnCount = this.borderArray.length;
			int startCol = getStartColumn6();

			// an inset border moves the origin inward by half its width
			float offsetX;
			if ((this.borderFlags & 4) > 0) {
				offsetX = getBorderSize((byte) 0) / 2.0F;
			} else {
				offsetX = 0.0F;
			}

			// The fill runs one device pixel past the scaled cell bottom; the bottom border width
			// is taken off first only when hasNoSibling((byte) 2) holds.
			float bottomScanY = (int) ((originY + ptHeight - (hasNoSibling((byte) 2) ? getBorderSize((byte) 3) : 0.0F))
					* zoom) + 1;
			int fillStyle = getCellFormat().getFillStyle();
			boolean fillFlag = getCellFormat().getFillFlag();
			AttributeTable attrTable = layoutStrategy.getModel().getSheet().getBook().getAttributeTable();
			com.android.a.a.aa backgroundPaint = createFillPaint((short) graphics.getShowType(), fillStyle, attrTable, fillCandidate,
					fillFlag);

			if (backgroundPaint != null && this.borderArray != null) {
				com.android.a.a.ae fillRect = new com.android.a.a.ae();
				ViewBounds bounds = NodeFactory.getInstance();
				boolean showDashedFrame = graphics.isShowDashedFrame();

				// In recalc mode each column width comes from its border box; otherwise it comes
				// from the layout strategy by column number, starting at getStartColumn6.
				if (layoutStrategy.needsRecalc) {
					int right = 0;
					int bottom = 0;
					int top = 0;
					int left = 0;
					for (int index = 0; index < columnCount; index++) {
						byte qualifier;
						// Qualifier bit 1 marks a column with a neighbour before it and bit 2 one
						// with a neighbour after it, so inner edges are laid out as shared edges.
						if (index > 0) {
							qualifier = (byte) 1;
						} else {
							qualifier = 0;
						}
						int last = columnCount - 1;
						if (index < last) {
							qualifier |= 2;
						}
						float columnW;
						if (borderArray[index] != null) {
							columnW = borderArray[index].getWidth();
							float cellX = originX + offsetX;
							int innerX;
							if (borderArray[index].layoutInner(bounds, cellX, originY, zoom, showDashedFrame,
									qualifier) != null) {
								bounds.bottom = bottomScanY;
								innerX = (int) bounds.right;
							} else {
								innerX = (int) borderArray[index].getLeftEdge(cellX, zoom, showDashedFrame);
							}
							if (borderArray[index].layoutOuter(bounds, cellX, originY, columnW, zoom, showDashedFrame,
									qualifier) != null) {
								bounds.bottom = bottomScanY;
								right = (int) bounds.left;
							} else {
								right = (int) borderArray[index].getRightEdge(cellX, columnW, zoom, showDashedFrame);
								// In direction 1 the last column's right edge is pulled in by one
								// pixel.
								if (index == last && frag.getDirection() == 1) {
									right--;
								}
							}
							int edgeY = (int) borderArray[index].getTopEdge(originY, zoom, showDashedFrame);
							bottom = (int) bottomScanY;
							if (index == 0) {
								top = edgeY;
								left = innerX;
							}
						} else {
							columnW = 0.0F;
						}
						offsetX += columnW;
					}
					// One rectangle covers all columns: left and top come from column 0, right
					// from the last column that has a border box, bottom from bottomScanY.
					fillRect.setRect((double) left, (double) top, (double) (right - left), (double) (bottom - top));
					fillBackground(canvas, graphics, fillStyle, attrTable, fillRect, zoom, backgroundPaint);
				} else {
					double rectHeight;
					double rectX;
					double rectY;
					double rectWidth;
					if (frag.getDirection() == 0) {
						int right = 0;
						int bottom = 0;
						int top = 0;
						int left = 0;
						int index = 0;
						int col = startCol;
						while (index < columnCount) {
							byte qualifier;
							if (index > 0) {
								qualifier = (byte) 1;
							} else {
								qualifier = 0;
							}
							if (index < columnCount - 1) {
								qualifier |= 2;
							}
							float columnW = layoutStrategy.getColumnWidth(col);
							if (borderArray[index] != null) {
								float cellX = originX + offsetX;
								int innerX;
								if (borderArray[index].layoutInner(bounds, cellX, originY, zoom, showDashedFrame,
										qualifier) != null) {
									bounds.bottom = bottomScanY;
									// Direction 0 also fills each column's inner region as soon as
									// it is laid out, before the combined rectangle is filled.
									fillRect.setRect((double) (int) bounds.left, (double) (int) bounds.top,
											(double) ((int) bounds.right - (int) bounds.left),
											(double) ((int) bounds.bottom - (int) bounds.top));
									fillBackground(canvas, graphics, fillStyle, attrTable, fillRect, zoom, backgroundPaint);
									innerX = (int) bounds.right;
								} else {
									innerX = (int) borderArray[index].getLeftEdge(cellX, zoom, showDashedFrame);
								}
								if (borderArray[index].layoutOuter(bounds, cellX, originY, columnW, zoom,
										showDashedFrame, qualifier) != null) {
									bounds.bottom = bottomScanY;
									right = (int) bounds.left;
								} else {
									right = (int) borderArray[index].getRightEdge(cellX, columnW, zoom, showDashedFrame);
								}
								int edgeY = (int) borderArray[index].getTopEdge(originY, zoom, showDashedFrame);
								bottom = (int) bottomScanY;
								if (index == 0) {
									top = edgeY;
									left = innerX;
								}
							}
							offsetX += columnW;
							index++;
							col++;
						}
						rectHeight = bottom - top;
						rectX = left;
						rectY = top;
						rectWidth = right - left;
					} else {
						// In direction 1 columns are visited from last to first, so index last is
						// drawn at the left and column numbers count down from startCol + last;
						// the qualifier bits are mirrored to match.
						int last = columnCount - 1;
						int right = 0;
						int bottom = 0;
						int top = 0;
						int left = 0;
						int col = startCol + last;
						for (int index = last; index >= 0; index--) {
							byte qualifier;
							if (index < last) {
								qualifier = (byte) 1;
							} else {
								qualifier = 0;
							}
							if (index > 0) {
								qualifier |= 2;
							}
							float columnW = layoutStrategy.getColumnWidth(col);
							if (borderArray[index] != null) {
								float cellX = originX + offsetX;
								int innerX;
								if (borderArray[index].layoutInner(bounds, cellX, originY, zoom, showDashedFrame,
										qualifier) != null) {
									bounds.bottom = bottomScanY;
									innerX = (int) bounds.right;
								} else {
									innerX = (int) borderArray[index].getLeftEdge(cellX, zoom, showDashedFrame);
								}
								if (borderArray[index].layoutOuter(bounds, cellX, originY, columnW, zoom,
										showDashedFrame, qualifier) != null) {
									bounds.bottom = bottomScanY;
									right = (int) bounds.left;
								} else {
									right = (int) borderArray[index].getRightEdge(cellX, columnW, zoom, showDashedFrame);
									// Index 0 is the rightmost column in this order, so it is the
									// one whose right edge is pulled in by a pixel.
									if (index == 0) {
										right--;
									}
								}
								int edgeY = (int) borderArray[index].getTopEdge(originY, zoom, showDashedFrame);
								bottom = (int) bottomScanY;
								if (index == 0) {
									top = edgeY;
									left = innerX;
								}
							}
							offsetX += columnW;
							col--;
						}
						rectHeight = bottom - top;
						rectX = left;
						rectY = top;
						rectWidth = right - left;
					}
					// bounds is recycled only on this path; the recalc path above leaves it in
					// hand.
					fillRect.setRect(rectX, rectY, rectWidth, rectHeight);
					fillBackground(canvas, graphics, fillStyle, attrTable, fillRect, zoom, backgroundPaint);
					bounds.recycle();
				}
			}
		}
	}

	protected void paintChildren(Canvas canvas, FontGraphics g, List<LayoutItem> children, PaintContext context,
			float zoom, float x, float y) {
		com.android.a.a.d.a oldTransform = g.getTransform();
		// Children paint in cell-local coordinates; the translation is undone by restoring the
		// saved transform at the end.
		g.translate(x * zoom, y * zoom);
		g.getCanvas().save();
		com.android.a.a.ae clipRegion = g.getClipBounds();
		float left = clipRegion.a;
		// The clip is narrowed to the cell's scaled width and height, never widened beyond the
		// current clip.
		float drawWidth = Math.min(clipRegion.a + clipRegion.c, getWidth() * zoom) - left;
		float top = clipRegion.b;
		g.clipRect((int) left, (int) top, (int) drawWidth,
				(int) (Math.min(clipRegion.b + clipRegion.d, (int) (getHeight() * zoom)) - top));
		STWord container = (STWord) getContainer();
		if (container != null) {
			for (int i = 0; i < children.size(); i++) {
				LayoutItem item = children.get(i);
				// Items whose row is 49 are skipped when they carry info; items without info are
				// always painted.
				if (item != null && (item.getInfo() == null || item.getRow() != 49)) {
					item.paint(container, canvas, g, context, zoom);
				}
			}
		}
		g.getCanvas().restore();
		g.setTransform(oldTransform);
	}

	protected void setFillPaint(com.android.a.a.aa brush) {
		this.fillPaint = brush;
	}

	@Override
	public void updateBorders(BorderStyle border, boolean split, RowElement upperPart, RowElement sideAdj,
			RowElement lowerPart, short direction) {
		if (this.type == 36) {
			return;
		}
		// oldBorder holds the cell's own settings; border is the table-level style, whose inside
		// lines apply where the cell meets a neighbour.
		BorderStyle oldBorder = getSettings();
		// A split cell drops its per-column boxes and builds a single inset box with its own
		// corners and offsets.
		if (split) {
			setSplitFlag(true);
			releaseBorders(borderArray);
			clearBorder(frameBox);
			releaseCells();
			BorderLine topLine = CellMetrics.createSideLine(oldBorder.topStyle, oldBorder.topWidth, oldBorder.topColor,
					border.insideHStyle, border.insideHWidth, border.insideHColor, 2);
			BorderLine bottomLine = CellMetrics.createSideLine(oldBorder.bottomStyle, oldBorder.bottomWidth,
					oldBorder.bottomColor, border.insideHStyle, border.insideHWidth, border.insideHColor, 3);
			BorderLine leftLine;
			int rightStyle;
			float rightWidth;
			com.android.a.a.g rightColor;
			// For direction 1 the old right side becomes the left line and the old left side the
			// right line, mirroring the cell.
			if (direction == 0) {
				leftLine = CellMetrics.createSideLine(oldBorder.leftStyle, oldBorder.leftWidth, oldBorder.leftColor,
						border.insideVStyle, border.insideVWidth, border.insideVColor, 0);
				rightStyle = oldBorder.rightStyle;
				rightWidth = oldBorder.rightWidth;
				rightColor = oldBorder.rightColor;
			} else {
				leftLine = CellMetrics.createSideLine(oldBorder.rightStyle, oldBorder.rightWidth, oldBorder.rightColor,
						border.insideVStyle, border.insideVWidth, border.insideVColor, 0);
				rightStyle = oldBorder.leftStyle;
				rightWidth = oldBorder.leftWidth;
				rightColor = oldBorder.leftColor;
			}
			BorderLine rightLine = CellMetrics.createSideLine(rightStyle, rightWidth, rightColor, border.insideVStyle,
					border.insideVWidth, border.insideVColor, 1);
			BorderLine[] sideLines = null;
			BorderPainter topLeft = CellMetrics.createCorner(null, topLine, leftLine, null);
			BorderPainter bottomLeft = CellMetrics.createCorner(leftLine, bottomLine, null, null);
			// Each corner is built from the two lines that meet there, in the same slot order as
			// createCorner expects.
			BorderPainter topRight = CellMetrics.createCorner(null, null, rightLine, topLine);
			BorderPainter bottomRight = CellMetrics.createCorner(rightLine, null, null, bottomLine);
			BorderBox box = BorderBox.obtain(leftLine, topLine, rightLine, bottomLine, oldBorder.filled);
			box.setCorners(topLeft, topRight, bottomRight, bottomLeft);
			box.setOffsets(0.0F, -1.0F, -1.0F, 0.0F);
			box.setFlag2(2, true);
			box.setFlag2(3, true);
			box.setFlag2(1, true);
			box.setFlag2(0, true);
			box.setBordered(true);
			box.setInset(true);
			BorderLine firstDiagonal = CellMetrics.createLine(oldBorder.firstDiagonalStyle, oldBorder.firstDiagonalWidth,
					oldBorder.firstDiagonalColor, border.firstDiagonalStyle, border.firstDiagonalWidth,
					border.firstDiagonalColor);
			BorderLine secondDiagonal = CellMetrics.createLine(oldBorder.secondDiagonalStyle,
					oldBorder.secondDiagonalWidth, oldBorder.secondDiagonalColor, border.secondDiagonalStyle,
					border.secondDiagonalWidth, border.secondDiagonalColor);
			// The diagonal array is made only when at least one diagonal exists; a missing
			// diagonal leaves a null slot so index 0 and 1 keep their meaning.
			if (firstDiagonal != null || secondDiagonal != null) {
				sideLines = new BorderLine[2];
				if (firstDiagonal != null) {
					firstDiagonal.setDirection(2);
				}
				sideLines[0] = firstDiagonal;
				if (secondDiagonal != null) {
					secondDiagonal.setDirection(3);
				}
				sideLines[1] = secondDiagonal;
			}
			box.setSideEdges(sideLines);
			this.frameBox = box;
		} else {
			setSplitFlag(false);
			clearBorder(frameBox);

			// next to a neighbouring part the inner border takes the place of the outer one
			int topStyle = oldBorder.topStyle;
			float topWidth = oldBorder.topWidth;
			com.android.a.a.g topColor = oldBorder.topColor;
			int nextTopStyle;
			float nextTopWidth;
			com.android.a.a.g nextTopColor;
			// With a part above, the table's inside horizontal line is used; without one, the
			// table's top line.
			if (upperPart != null) {
				nextTopStyle = border.insideHStyle;
				nextTopWidth = border.insideHWidth;
				nextTopColor = border.insideHColor;
			} else {
				nextTopStyle = border.topStyle;
				nextTopWidth = border.topWidth;
				nextTopColor = border.topColor;
			}
			BorderLine topLine = CellMetrics.createLine(topStyle, topWidth, topColor, nextTopStyle, nextTopWidth,
					nextTopColor);

			int bottomStyle = oldBorder.bottomStyle;
			float bottomWidth = oldBorder.bottomWidth;
			com.android.a.a.g bottomColor = oldBorder.bottomColor;
			int nextBottomStyle;
			float nextBottomWidth;
			com.android.a.a.g nextBottomColor;
			if (lowerPart != null) {
				nextBottomStyle = border.insideHStyle;
				nextBottomWidth = border.insideHWidth;
				nextBottomColor = border.insideHColor;
			} else {
				nextBottomStyle = border.bottomStyle;
				nextBottomWidth = border.bottomWidth;
				nextBottomColor = border.bottomColor;
			}
			BorderLine bottomLine = CellMetrics.createLine(bottomStyle, bottomWidth, bottomColor, nextBottomStyle,
					nextBottomWidth, nextBottomColor);

			ElementContainer model = viewModel;
			BorderLine leftLine;
			int rightStyle;
			float rightWidth;
			com.android.a.a.g rightColor;
			int nextRightStyle;
			float nextRightWidth;
			com.android.a.a.g nextRightColor;
			if (direction == 0) {
				ElementContainer previous = model.getPreviousCell();
				int leftStyle = oldBorder.leftStyle;
				float leftWidth = oldBorder.leftWidth;
				com.android.a.a.g leftColor = oldBorder.leftColor;
				int nextLeftStyle;
				float nextLeftWidth;
				com.android.a.a.g nextLeftColor;
				if (previous == null) {
					nextLeftStyle = border.leftStyle;
					nextLeftWidth = border.leftWidth;
					nextLeftColor = border.leftColor;
				} else {
					nextLeftStyle = border.insideVStyle;
					nextLeftWidth = border.insideVWidth;
					nextLeftColor = border.insideVColor;
				}
				leftLine = CellMetrics.createLine(leftStyle, leftWidth, leftColor, nextLeftStyle, nextLeftWidth,
						nextLeftColor);
				// A missing or virtual next cell counts as the table edge, so the outer right line
				// applies there.
				if (viewModel.getNextCell() == null || viewModel.getNextCell().isVirtual()) {
					rightStyle = oldBorder.rightStyle;
					rightWidth = oldBorder.rightWidth;
					rightColor = oldBorder.rightColor;
					nextRightStyle = border.rightStyle;
					nextRightWidth = border.rightWidth;
					nextRightColor = border.rightColor;
				} else {
					rightStyle = oldBorder.rightStyle;
					rightWidth = oldBorder.rightWidth;
					rightColor = oldBorder.rightColor;
					nextRightStyle = border.insideVStyle;
					nextRightWidth = border.insideVWidth;
					nextRightColor = border.insideVColor;
				}
			} else {
				int leftStyle;
				float leftWidth;
				com.android.a.a.g leftColor;
				int nextLeftStyle;
				float nextLeftWidth;
				com.android.a.a.g nextLeftColor;
				// Mirrored layout: the left line is built from the cell's right side and the right
				// line from its left side.
				if (model.getNextCell() != null && !viewModel.getNextCell().isVirtual()) {
					leftStyle = oldBorder.rightStyle;
					leftWidth = oldBorder.rightWidth;
					leftColor = oldBorder.rightColor;
					nextLeftStyle = border.insideVStyle;
					nextLeftWidth = border.insideVWidth;
					nextLeftColor = border.insideVColor;
				} else {
					leftStyle = oldBorder.rightStyle;
					leftWidth = oldBorder.rightWidth;
					leftColor = oldBorder.rightColor;
					nextLeftStyle = border.rightStyle;
					nextLeftWidth = border.rightWidth;
					nextLeftColor = border.rightColor;
				}
				leftLine = CellMetrics.createLine(leftStyle, leftWidth, leftColor, nextLeftStyle, nextLeftWidth,
						nextLeftColor);
				ElementContainer previous = viewModel.getPreviousCell();
				rightStyle = oldBorder.leftStyle;
				rightWidth = oldBorder.leftWidth;
				rightColor = oldBorder.leftColor;
				if (previous == null) {
					nextRightStyle = border.leftStyle;
					nextRightWidth = border.leftWidth;
					nextRightColor = border.leftColor;
				} else {
					nextRightStyle = border.insideVStyle;
					nextRightWidth = border.insideVWidth;
					nextRightColor = border.insideVColor;
				}
			}
			frameBox = BorderBox.obtain(leftLine, topLine, CellMetrics.createLine(rightStyle, rightWidth, rightColor,
					nextRightStyle, nextRightWidth, nextRightColor), bottomLine, oldBorder.filled);
		}
	}

	void clearBorder(Recyclable box) {
		if (box != null) {
			box.recycle();
		}
	}

	void paintCellBorders(FontGraphics g, float x, float y, float lastX, float lastY, float zoom, com.android.a.a.ag clip) {
		if (ensureBorders()) {
			// The frame box is drawn whole only for inverted layouts with cell spacing or a
			// negative indent; otherwise borders are drawn column by column.
			TableAttributes tableAttr = getTableContext().table.getTableAttr();
			float offsetX = 0.0F;
			int index = 0;
			boolean negativeIndent = tableAttr != null && getTableContext().table.getTableAttr().getIndent() < 0.0F;
			if (layoutStrategy.isInverted() && (layoutStrategy.getCellSpacing() > 0.0F || negativeIndent)) {
				if (this.type != 32 && frameBox != null) {
					((BorderBox) frameBox).drawBorder(g, x, y, lastX, lastY, zoom, clip, g.isShowDashedFrame());
				}
			} else if (this.type != 36) {
				if (borders != null) {
					paintDiagonals(x, y, lastX, lastY, clip, g, zoom);
				}
				if (this.borderArray != null) {
					RowView frag = getParentFrag();
					int columnCount = this.borderArray.length;
					int col = getStartColumn6();
					// On the last row fragment the larger of bottom inset and bottom space is
					// taken off; every fragment also loses its bottom offset at this zoom.
					float rowHeight = frag.getHeight();
					float lineHeight = (frag.getNextView() == null
							? rowHeight - Math.max(frag.getBottomInset(), frag.getBottomSpace())
							: rowHeight) - frag.getBottomOffset(zoom);
					// an inset border moves the origin inward by half its width
					if ((borderFlags & 4) > 0) {
						offsetX = getBorderSize((byte) 0) / 2.0F;
					}
					boolean showDashedFrame = g.isShowDashedFrame();
					short frameMode = frag.getDirection();
					if (layoutStrategy.needsRecalc) {
						for (; index < columnCount; index++) {
							float columnW = 0.0F;
							if (borderArray[index] != null) {
								columnW = this.borderArray[index].getWidth();
								borderArray[index].drawBorder(g, x + offsetX, y, columnW, lineHeight, zoom, clip,
										showDashedFrame);
							}
							offsetX += columnW;
						}
					} else if (frameMode == 0) {
						for (; index < columnCount; index++) {
							float columnW = layoutStrategy.getColumnWidth(col);
							if (borderArray[index] != null) {
								borderArray[index].drawBorder(g, x + offsetX, y, columnW, lineHeight, zoom, clip,
										showDashedFrame);
							}
							offsetX += columnW;
							col++;
						}
					} else {
						int last = columnCount - 1;
						int lastCol = col + last;
						// Columns are drawn in reverse so the layout runs right to left, matching
						// paintContent's direction 1 order.
						for (; last >= 0; last--) {
							float columnW = layoutStrategy.getColumnWidth(lastCol);
							if (borderArray[last] != null) {
								borderArray[last].drawBorder(g, x + offsetX, y, columnW, lineHeight, zoom, clip,
										showDashedFrame);
							}
							offsetX += columnW;
							lastCol--;
						}
					}
				}
			}
		}
	}

	public void setPreFollow(FollowView follow) {
		this.preFollow = follow;
	}
}
