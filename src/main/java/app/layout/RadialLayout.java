package app.layout;

import com.android.a.a.ac;
import emo.editor.control.EditableObject;
import emo.elbow.ShapeObject;

/**
 * Places diagram shapes inside the bounds of an entry object; every layout reads the entry's
 * children and sub-children and writes rotation and bounds, mirroring the order for right-to-left
 * and left-to-right.
 */
public class RadialLayout implements DiagramLayout {

	static private void layoutBranches(EditableObject entry) {
		EditableObject[] roots = entry.getChildren();
		if (roots == null || roots.length == 0) {
			return;
		}

		int rootCount = roots.length;
		EditableObject[] branchHeads = new EditableObject[rootCount];
		for (int i = 0; i < rootCount; i++) {
			if (roots[i] != null) {
				EditableObject[] sub = roots[i].getSubChildren();
				if (sub != null && sub.length > 0) {
					branchHeads[i] = sub[0];
					continue;
				}
			}
			branchHeads[i] = null;
		}

		float ex = entry.getX();
		float ey = entry.getY();
		float ew = entry.getWidth();
		float eh = entry.getHeight();

		int totalChildCount = 0;
		boolean hasLastChild = false;

		for (int i = 0; i < rootCount; i++) {
			if (roots[i] == null) {
				continue;
			}
			EditableObject[] children = roots[i].getChildren();
			if (children != null) {
				totalChildCount += children.length;
				if (i == rootCount - 1) {
					hasLastChild = true;
				}
			}
		}

		final float lvl1Factor = 0.4986f;
		final float lvl1WFactor = 0.6631f;
		final float lvl2Factor = 0.8722f;
		final float lvl2Scale = 0.6056f;
		final float lvl2WFactor = 0.3249f;
		final double gapFactor = 0.05;

		final float leftMargin = 0.02493f;
		final float rightMargin = 0.17832178f;
		final float rightMarginNoChild = 0.16797835f;

		// Total row length in units of the entry height: each root and each child adds its scaled
		// width, plus one margin between every pair of neighbours, plus a trailing margin that is
		// larger when the last root has children.
		float layoutH = rootCount * lvl1Factor * lvl1WFactor
				+ totalChildCount * lvl2Scale * lvl2WFactor * lvl2Factor + leftMargin * (totalChildCount + rootCount - 1)
				+ (hasLastChild ? rightMargin : rightMarginNoChild);

		// The largest height that lets the whole row fit in the entry width, since the row width
		// is layoutH times the height.
		float shapeWMax = ew / layoutH;

		float ix;
		float iy = (eh - shapeWMax) / 2;
		// A negative value means the entry is too short for the width-limited height, so the
		// height stays at eh and the row is centred horizontally instead; otherwise the row fills
		// the width and is centred vertically.
		if (iy < 0) {
			ix = (ew - layoutH * eh) / 2;
			iy = 0;
		} else {
			// the height shrinks to what the row width allows
			eh = shapeWMax;
			ix = 0;
		}

		float level2Base = lvl2Factor * eh;
		float level1MaxH = lvl1Factor * eh;
		float level1MaxW = lvl1WFactor * level1MaxH;
		float level2MaxW = lvl2Scale * level2Base * lvl2WFactor;
		float gap = (float) (level1MaxH * gapFactor);

		// 65 degrees in radians
		final double branchAngle = 1.1344640137963142;
		// Branch connectors are 45 percent of the level height, split into horizontal and vertical
		// extents at the branch angle.
		float branchWidth1 = (float) (Math.sin(branchAngle) * eh * 0.45);
		float branchHeight1 = (float) (Math.cos(branchAngle) * eh * 0.45);
		float branchWidth2 = (float) (Math.sin(branchAngle) * level2Base * 0.45);
		float branchHeight2 = (float) (level2Base * Math.cos(branchAngle) * 0.45);

		// Connectors sit on a circle around the shape centre whose radius is half the shape width
		// plus half the connector width, so the connector touches the shape edge.
		float level1Radius = (level1MaxW + branchWidth1) / 2;
		float level1OffsetX = (float) Math.cos(branchAngle) * level1Radius;
		float level1OffsetY = level1Radius * (float) Math.sin(branchAngle);
		float level2Radius = (level2MaxW + branchWidth2) / 2;
		float level2OffsetX = (float) Math.cos(branchAngle) * level2Radius;
		float level2OffsetY = level2Radius * (float) Math.sin(branchAngle);
		float halfLevel1 = level1MaxW / 2;
		float halfLevel2 = level2MaxW / 2;

		// Level-one shapes are centred near 56 percent of the height; level-two shapes share the
		// same centre line, offset by half the size difference.
		float baseLineY = (float) (eh * 0.5639) - halfLevel1;

		float branchLineY = baseLineY + (level1MaxW - level2MaxW) / 2;

		if (entry.isRightToLeft()) {

			for (int i = 0; i < rootCount; i++) {
				// A root with no sub-child is skipped entirely, and ix does not advance, so the
				// next root takes its place; getChildren on that root is still reached only when
				// roots[i] is non-null through this check.
				if (branchHeads[i] == null) {
					continue;
				}
				if (roots[i] != null) {
					roots[i].setRotation(0);
					roots[i].setBounds(ex + ix, ey + iy + baseLineY, level1MaxW, level1MaxW);
				}
				// 295 and 65 degrees mirror each other, so connectors point the same way relative
				// to the reading direction.
				branchHeads[i].setRotation(295);
				branchHeads[i].setBounds(ex + ix + halfLevel1 + level1OffsetX - branchWidth1 / 2, ey + iy + baseLineY + halfLevel1
						- level1OffsetY - branchHeight1 / 2, branchWidth1, branchHeight1);
				ix += level1MaxW + gap;

				EditableObject[] children = roots[i].getChildren();
				if (children != null) {
					for (int j = 0, cl = children.length; j < cl; j++) {
						if (children[j] == null) {
							continue;
						}
						children[j].setRotation(0);
						children[j].setBounds(ex + ix, ey + iy + branchLineY, level2MaxW, level2MaxW);

						EditableObject[] childrenLevel2 = children[j].getSubChildren();
						if (childrenLevel2 != null && childrenLevel2.length > 0 && childrenLevel2[0] != null) {
							childrenLevel2[0].setRotation(295);
							childrenLevel2[0].setBounds(ex + ix + halfLevel2 - level2OffsetX - branchWidth2 / 2, ey + iy + branchLineY
									+ halfLevel2 + level2OffsetY - branchHeight2 / 2, branchWidth2, branchHeight2);
						}
						if (childrenLevel2 != null && childrenLevel2.length > 1 && childrenLevel2[1] != null) {
							childrenLevel2[1].setRotation(295);
							childrenLevel2[1].setBounds(ex + ix + halfLevel2 + level2OffsetX - branchWidth2 / 2, ey + iy + branchLineY
									+ halfLevel2 - level2OffsetY - branchHeight2 / 2, branchWidth2, branchHeight2);
						}
						ix += level2MaxW + gap;
					}
				}
			}
		} else {
			// Left-to-right placement walks from the right edge, so positions are computed as the
			// right side of each shape and ix decreases.
			ix = ew - ix;

			for (int i = 0; i < rootCount; i++) {
				if (branchHeads[i] == null) {
					continue;
				}
				if (roots[i] != null) {
					roots[i].setRotation(0);
					roots[i].setBounds(ex + ix - level1MaxW, ey + iy + baseLineY, level1MaxW, level1MaxW);
				}
				branchHeads[i].setRotation(65);
				branchHeads[i].setBounds(ex + ix - halfLevel1 - level1OffsetX - branchWidth1 / 2, ey + iy + baseLineY + halfLevel1
						- level1OffsetY - branchHeight1 / 2, branchWidth1, branchHeight1);
				ix -= (level1MaxW + gap);

				EditableObject[] children = roots[i].getChildren();
				if (children != null) {
					for (int j = 0, cl = children.length; j < cl; j++) {
						if (children[j] == null) {
							continue;
						}
						children[j].setRotation(0);
						children[j].setBounds(ex + ix - level2MaxW, ey + iy + branchLineY, level2MaxW, level2MaxW);

						EditableObject[] childrenLevel2 = children[j].getSubChildren();
						if (childrenLevel2 != null && childrenLevel2.length > 0 && childrenLevel2[0] != null) {
							childrenLevel2[0].setRotation(65);
							childrenLevel2[0].setBounds(ex + ix - halfLevel2 + level2OffsetX - branchWidth2 / 2, ey + iy + branchLineY
									+ halfLevel2 + level2OffsetY - branchHeight2 / 2, branchWidth2, branchHeight2);
						}
						if (childrenLevel2 != null && childrenLevel2.length > 1 && childrenLevel2[1] != null) {
							childrenLevel2[1].setRotation(65);
							childrenLevel2[1].setBounds(ex + ix - halfLevel2 - level2OffsetX - branchWidth2 / 2, ey + iy + branchLineY
									+ halfLevel2 - level2OffsetY - branchHeight2 / 2, branchWidth2, branchHeight2);
						}
						ix -= (level2MaxW + gap);
					}
				}
			}
		}
	}

	private static void layoutAlternating(EditableObject entry) {
		EditableObject[] items = entry.getChildren();
		if (items != null && items.length != 0) {
			int itemCount = items.length;
			float ex = entry.getX();
			float ey = entry.getY();
			float ew = entry.getWidth();
			float eh = entry.getHeight();

			// Fits itemCount shapes into 90 percent of the width with a 5 percent gap between
			// neighbours: n*w + (n-1)*0.05*w = 0.9*ew. For 4 items and ew = 410, w = 369/4.15,
			// about 88.9.
			float shapeWMax = (float) (ew * 0.9 / (itemCount * 1.05 - 0.05));
			float unitDWidth = (float) (shapeWMax * 1.05);
			float mainStep = (float) (eh * 0.4);

			// The second-level square is 10 percent of the height but never wider than a main
			// shape, so it stays centred inside its column.
			float childStep = (float) (eh * 0.1);
			if (childStep > shapeWMax) {
				childStep = shapeWMax;
			}
			float level2Y = (float) (eh * 0.45);
			float level2X = (shapeWMax - childStep) / 2;

			float ix = 0;
			// Odd-indexed items drop to the bottom band; the band between the two rows holds the
			// connecting sub-child at iy/2.
			float iy = eh - mainStep;

			EditableObject[] subItems = entry.getSubChildren();

			if (entry.isRightToLeft()) {
				if (subItems != null && subItems.length > 0 && subItems[0] != null) {
					subItems[0].setRotation(0);
					subItems[0].setBounds(ex, iy / 2 + ey, ew, mainStep);
				}

				for (int i = 0; i < itemCount; i++) {
					if (items[i] == null) {
						continue;
					}

					items[i].setRotation(0);
					// Items alternate between the top and bottom rows by index, including null
					// slots, so a null entry still shifts the pattern.
					if (i % 2 == 0) {
						items[i].setBounds(ex + ix, ey, shapeWMax, mainStep);
					} else {
						items[i].setBounds(ex + ix, ey + iy, shapeWMax, mainStep);
					}

					EditableObject[] subItems2 = items[i].getSubChildren();
					if (subItems2 != null && subItems2.length > 0 && subItems2[0] != null) {
						subItems2[0].setRotation(0);
						subItems2[0].setBounds(ex + ix + level2X, ey + level2Y, childStep, childStep);
					}

					ix += unitDWidth;
				}
			} else {
				ix = ew - shapeWMax;
				if (subItems != null && subItems.length > 0 && subItems[0] != null) {
					// The connecting band is turned 180 degrees so it points the other way for
					// left-to-right.
					subItems[0].setRotation(180);
					subItems[0].setBounds(ex, iy / 2 + ey, ew, mainStep);
				}

				for (int i = 0; i < itemCount; i++) {
					if (items[i] == null) {
						continue;
					}

					items[i].setRotation(0);
					if (i % 2 == 0) {
						items[i].setBounds(ex + ix, ey, shapeWMax, mainStep);
					} else {
						items[i].setBounds(ex + ix, ey + iy, shapeWMax, mainStep);
					}

					EditableObject[] subItems2 = items[i].getSubChildren();
					if (subItems2 != null && subItems2.length > 0 && subItems2[0] != null) {
						subItems2[0].setRotation(0);
						subItems2[0].setBounds(ex + ix + level2X, ey + level2Y, childStep, childStep);
					}

					ix -= unitDWidth;
				}
			}
		}
	}

	private static void layoutStackedRows(EditableObject entry) {
		EditableObject[] items = entry.getChildren();
		if (items == null || items.length == 0) {
			return;
		}
		int itemCount = items.length;
		float ex = entry.getX();
		float ey = entry.getY();
		float ew = entry.getWidth();
		float eh = entry.getHeight();

		// Neighbouring shapes overlap: each step is 0.8 of a width, so n shapes span (0.8n + 0.2)
		// widths. For 3 items and ew = 260, the width is 100.
		float shapeWMax = ew / (float) (itemCount * 0.8 + 0.2);

		boolean hasSecondLevel = false;
		for (int i = 0; i < itemCount; i++) {
			// A second level anywhere makes every item taller, 0.8 instead of 0.4 of the width,
			// clamped to the entry height below.
			if (countRows(items[i]) > 1) {
				hasSecondLevel = true;
				break;
			}
		}

		final double level1ChildLongEdgeFactor = 0.8;
		final double level1ChildShortEdgeFactor = 0.4;
		float level1ShortEdge = (float) (hasSecondLevel ? shapeWMax * level1ChildLongEdgeFactor
				: shapeWMax * level1ChildShortEdgeFactor);
		float mainStep = (float) (shapeWMax * 0.8);
		float gap = (float) (shapeWMax * 0.2);

		if (level1ShortEdge > eh) {
			level1ShortEdge = eh;
		}
		float diffY = (eh - level1ShortEdge) / 2;

		float ix = 0;
		if (entry.isRightToLeft()) {
			for (int i = 0; i < itemCount; i++) {
				if (items[i] != null) {
					items[i].setRotation(0);
					items[i].setBounds(ex + ix, ey + diffY, shapeWMax, level1ShortEdge);
					ShapeObject shape = items[i].getShape();
					if (shape != null) {
						// Only the first item with shape type 15, or later items with type 55, get
						// adjust value 17280.
						if ((i == 0 && shape.getType() == 15) || (i > 0 && shape.getType() == 55)) {
							shape.setAdjustValue(0, 17280);
						}
					}

					// The first item has no overlapping neighbour before it, so it only gets the
					// inner margin, and only when a second level needs the room.
					if (i == 0) {
						if (hasSecondLevel) {
							items[i].setMargins(0, 0, gap, 0);
						} else {
							items[i].setMargins(0, 0, 0, 0);
						}
					} else {
						items[i].setMargins(gap, 0, gap, 0);
					}
				}

				// ix advances even for null items, so a null keeps its slot empty.
				ix += mainStep;
			}
		} else {
			ix = ew - shapeWMax;
			for (int i = 0; i < itemCount; i++) {
				if (items[i] != null) {
					items[i].setRotation(180);
					items[i].setBounds(ex + ix, ey + diffY, shapeWMax, level1ShortEdge);
					ShapeObject shape = items[i].getShape();
					if (shape != null) {
						if ((i == 0 && shape.getType() == 15) || (i > 0 && shape.getType() == 55)) {
							shape.setAdjustValue(0, 17280);
						}
					}

					if (i == 0) {
						if (hasSecondLevel) {
							items[i].setMargins(gap, 0, 0, 0);
						} else {
							items[i].setMargins(0, 0, 0, 0);
						}
					} else {
						items[i].setMargins(gap, 0, gap, 0);
					}
				}

				ix -= mainStep;
			}
		}
	}

	private static void layoutTiers(EditableObject entry) {
		EditableObject[] items = entry.getChildren();

		final int maxItemCount = 5;
		// More than five items are left unplaced, since only the counts 1 to 5 have step rates
		// below.
		if (items == null || items.length == 0 || items.length > maxItemCount) {
			return;
		}

		int itemCount = items.length;
		float ex = entry.getX();
		float ey = entry.getY();
		float ew = entry.getWidth();
		float eh = entry.getHeight();

		float level0ChildWidth = 0;
		float level0ChildHeight = 0;
		float level0DiffX = 0;
		float level1ShapeLongEdge = 0;
		float level1InHeight = 0;
		float diffY0 = 0;
		float stairHeight = 0;
		final double level2InFactor = 0.65;

		// A single item is a band half the entry height, centred vertically, with no sub-item
		// sizing.
		if (itemCount == 1) {
			level0ChildHeight = eh / 2;
			diffY0 = level0ChildHeight / 2;
			level0ChildWidth = ew;
		} else if (itemCount == 2) {
			final double level0ChildWidthRate = 0.85;
			level0ChildWidth = (float) (ew * level0ChildWidthRate);
			final double level0ChildHeightRate = 0.45;
			level0ChildHeight = (float) (eh * level0ChildHeightRate);
			level1ShapeLongEdge = (float) (level0ChildHeight * level2InFactor);
			if (level1ShapeLongEdge > ew) {
				level1ShapeLongEdge = ew;
			}
			level0DiffX = ew - level0ChildWidth;
			final double stairHeightRate = 0.1;
			stairHeight = (float) (eh * stairHeightRate);
			final double inShapeXRate = 0.5;
			level1InHeight = (float) (level1ShapeLongEdge * inShapeXRate);
		} else if (itemCount == 3) {
			final double level0ChildWidthRate = 0.85;
			level0ChildWidth = (float) (ew * level0ChildWidthRate);
			final double level0ChildHeightRate = 0.3;
			level0ChildHeight = (float) (eh * level0ChildHeightRate);
			level1ShapeLongEdge = (float) (level0ChildHeight * level2InFactor);
			if (level1ShapeLongEdge > ew) {
				level1ShapeLongEdge = ew;
			}
			level0DiffX = (ew - level0ChildWidth) / 2;
			final double stairHeightRate = 0.05;
			stairHeight = (float) (eh * stairHeightRate);
			final double inShapeXRate = 0.57;
			level1InHeight = (float) (level1ShapeLongEdge * inShapeXRate);
		} else if (itemCount == 4) {
			final double level0ChildWidthRate = 0.8;
			level0ChildWidth = (float) (ew * level0ChildWidthRate);
			final double level0ChildHeightRate = 0.22;
			level0ChildHeight = (float) (eh * level0ChildHeightRate);
			level1ShapeLongEdge = (float) (level0ChildHeight * level2InFactor);
			if (level1ShapeLongEdge > ew) {
				level1ShapeLongEdge = ew;
			}
			level0DiffX = (ew - level0ChildWidth) / 3;
			final double stairHeightRate = 0.04;
			stairHeight = (float) (eh * stairHeightRate);
			final double inShapeXRate = 0.7;
			level1InHeight = (float) (level1ShapeLongEdge * inShapeXRate);
		} else if (itemCount == 5) {
			final double level0ChildWidthRate = 0.77;
			level0ChildWidth = (float) (ew * level0ChildWidthRate);
			final double level0ChildHeightRate = 0.18;
			level0ChildHeight = (float) (eh * level0ChildHeightRate);
			level1ShapeLongEdge = (float) (level0ChildHeight * level2InFactor);
			if (level1ShapeLongEdge > ew) {
				level1ShapeLongEdge = ew;
			}
			level0DiffX = (ew - level0ChildWidth) / 4;
			final double stairHeightRate = 0.025;
			stairHeight = (float) (eh * stairHeightRate);
			final double inShapeXRate = 0.75;
			level1InHeight = (float) (level1ShapeLongEdge * inShapeXRate);
		}

		// Aligns the sub-item square so it straddles the stair between this item and the next one.
		float level1DiffY = level0ChildHeight - (level1ShapeLongEdge - stairHeight) / 2;

		float level1DiffX = level1ShapeLongEdge + level0DiffX;
		// Each item steps down by its own height plus the stair gap, and sideways by level0DiffX.
		float level1StairRiseHeight = stairHeight + level0ChildHeight;
		float ix = 0;
		float iy = diffY0;
		if (entry.isRightToLeft()) {
			for (int i = 0; i < itemCount; i++) {
				if (items[i] != null) {
					items[i].setRotation(0);
					items[i].setBounds(ex + ix, ey + iy, level0ChildWidth, level0ChildHeight);
					if (i == 0) {
						items[i].setMargins(0, 0, level1InHeight + level1DiffX, 0);
					} else {
						items[i].setMargins(0, 0, level1DiffX, 0);
					}

					EditableObject[] subItems = items[i].getSubChildren();
					if (subItems != null && subItems.length > 0 && subItems[0] != null) {
						float level1X = ix + level0ChildWidth - level1ShapeLongEdge;
						// Keeps the sub-item from starting left of the entry.
						if (level1X < 0) {
							level1X = 0;
						}
						subItems[0].setRotation(0);
						subItems[0].setBounds(ex + level1X, ey + iy + level1DiffY, level1ShapeLongEdge, level1ShapeLongEdge);
					}
				}

				ix += level0DiffX;
				iy += level1StairRiseHeight;
			}
		} else {
			ix = ew - level0ChildWidth;
			for (int i = 0; i < itemCount; i++) {
				if (items[i] != null) {
					items[i].setRotation(0);
					items[i].setBounds(ex + ix, ey + iy, level0ChildWidth, level0ChildHeight);
					if (i == 0) {
						items[i].setMargins(level1InHeight + level1DiffX, 0, 0, 0);
					} else {
						items[i].setMargins(level1DiffX, 0, 0, 0);
					}

					EditableObject[] subItems = items[i].getSubChildren();
					if (subItems != null && subItems.length > 0 && subItems[0] != null) {
						float level1X;
						// Keeps the sub-item from running past the entry's right edge.
						if (ix + level1ShapeLongEdge > ew) {
							level1X = ew - level1ShapeLongEdge;
						} else {
							level1X = ix;
						}

						subItems[0].setRotation(0);
						subItems[0].setBounds(ex + level1X, ey + iy + level1DiffY, level1ShapeLongEdge, level1ShapeLongEdge);
					}
				}

				ix -= level0DiffX;
				iy += level1StairRiseHeight;
			}
		}
	}

	private static void layoutWrappedGrid(EditableObject entry) {
		EditableObject[] items = entry.getChildren();
		if (items == null || items.length == 0) {
			return;
		}
		int itemCount = items.length;
		float ex = entry.getX();
		float ey = entry.getY();
		float ew = entry.getWidth();
		float eh = entry.getHeight();

		ac rowAndColumn = new ac();

		// fitCellSize picks the cell size and fills rowAndColumn; field a is used as the column
		// count and b as the row count.
		float shapeWMax = fitCellSize(ew, eh, itemCount, 0.6f, 0.4f, 0.4f, rowAndColumn);

		float shapeWidth = (float) (shapeWMax * 0.6);

		float stepX = (float) (shapeWMax * 1.4);
		float stepY = shapeWMax;

		float level1ChildWidth = (float) (shapeWMax * 0.4);
		float level1ShortWidth = (float) (level1ChildWidth * 0.53);
		float level1ShortHeight = (float) (level1ChildWidth * 0.62);
		float level1Gap = (float) (level1ChildWidth * 0.22);

		int colCount = rowAndColumn.a;
		// Centres the grid; adding level1ChildWidth makes up for the last column and row lacking a
		// trailing connector.
		float startY = (eh - rowAndColumn.b * stepY + level1ChildWidth) / 2;
		float startX = (ew - colCount * stepX + level1ChildWidth) / 2;
		float diffX = ew - startX - shapeWMax;
		float rightToLeftC0C1 = (shapeWidth - level1ShortHeight) / 2;
		float rightToLeftC0C1_Y = (level1ShortWidth - level1ShortHeight) / 2;

		boolean rightToLeft = entry.isRightToLeft();
		int rowIndex = 0;
		int columnIndex = 0;
		for (int i = 0; i < itemCount; i++) {
			if (i != 0) {
				// colCount is used as a divisor here and below, so it must be non-zero.
				if (i % colCount == 0) {
					rowIndex++;
					columnIndex = 0;
				}
			}

			// rows alternate their direction
			if ((rightToLeft && rowIndex % 2 == 1) || (!rightToLeft && rowIndex % 2 == 0)) {
				if (items[i] != null) {
					items[i].setRotation(0);
					items[i].setBounds(diffX - columnIndex * stepX + ex, startY + rowIndex * stepY + ey, shapeWMax, shapeWidth);

					EditableObject[] subItems = items[i].getSubChildren();
					if (subItems != null && subItems.length > 0 && subItems[0] != null) {
						// The last item of a row gets a downward connector, turned 90 degrees,
						// leading to the row below; the others point sideways towards the next
						// item.
						if ((i + 1) % colCount == 0) {
							subItems[0].setRotation(90);
							subItems[0].setBounds(diffX - columnIndex * stepX + ex + (shapeWMax - level1ShortHeight) / 2 - rightToLeftC0C1_Y,
									startY + rowIndex * stepY + ey + level1Gap + shapeWidth + rightToLeftC0C1_Y, level1ShortWidth, level1ShortHeight);
						} else {

							// Right-to-left rows place the connector left of the item and turn it
							// 180 degrees so it points in the row's direction.
							subItems[0].setRotation(180);
							subItems[0].setBounds(diffX - columnIndex * stepX + ex - level1Gap - level1ShortWidth,
									startY + rowIndex * stepY + ey + rightToLeftC0C1, level1ShortWidth, level1ShortHeight);
						}
					}
				}
			} else {
				if (items[i] != null) {
					items[i].setRotation(0);
					items[i].setBounds(startX + columnIndex * stepX + ex, startY + rowIndex * stepY + ey, shapeWMax, shapeWidth);

					EditableObject[] subItems = items[i].getSubChildren();
					if (subItems != null && subItems.length > 0 && subItems[0] != null) {
						if ((i + 1) % colCount == 0) {
							subItems[0].setRotation(90);
							subItems[0].setBounds(startX + columnIndex * stepX + ex + (shapeWMax - level1ShortHeight) / 2 - rightToLeftC0C1_Y,
									startY + rowIndex * stepY + ey + level1Gap + shapeWidth + rightToLeftC0C1_Y, level1ShortWidth, level1ShortHeight);
						} else {
							subItems[0].setRotation(0);
							subItems[0].setBounds(startX + columnIndex * stepX + ex + level1Gap + shapeWMax, startY + rowIndex * stepY + ey
									+ rightToLeftC0C1, level1ShortWidth, level1ShortHeight);
						}
					}
				}
			}
			columnIndex++;
		}
	}
}
