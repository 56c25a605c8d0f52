package app.layout;

import com.android.a.a.ac;
import emo.editor.control.EditableObject;
import emo.elbow.ShapeObject;
import emo.elbow.ElbowConnector;
import app.table.action.TextEditor;
import emo.simpletext.model.ComposeElement;

/**
 * Places diagram shapes inside the bounds of an entry object; every layout reads the entry's
 * children and sub-children and writes rotation and bounds, mirroring the order for right-to-left
 * and left-to-right.
 */
public class RadialLayout implements DiagramLayout {

	// choice: a diagram's node list is getChildShapesB (the ids DiagramLoader stores with setGroupIndexes)
	// and a node's own shapes are getChildShapesAlt (setChildIndexes); the sub-children, attached and
	// linked shapes, child nodes and nodes below are read so, as the first commit's
	// DiagramLoader.applyChildLayout case 2 reads the same paired cells that arrangePairedCells lays out.
	// choice: the items' inner margins (left, top, right, bottom) are their text margins, setTextMargins.

	static private void layoutBranches(EditableObject entry) {
		EditableObject[] roots = entry.getChildren();
		if (roots == null || roots.length == 0) {
			return;
		}

		int rootCount = roots.length;
		EditableObject[] branchHeads = new EditableObject[rootCount];
		for (int i = 0; i < rootCount; i++) {
			if (roots[i] != null) {
				EditableObject[] sub = roots[i].getChildShapesAlt();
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
					roots[i].setFrame(ex + ix, ey + iy + baseLineY, level1MaxW, level1MaxW);
				}
				// 295 and 65 degrees mirror each other, so connectors point the same way relative
				// to the reading direction.
				branchHeads[i].setRotation(295);
				branchHeads[i].setFrame(ex + ix + halfLevel1 + level1OffsetX - branchWidth1 / 2, ey + iy + baseLineY + halfLevel1
						- level1OffsetY - branchHeight1 / 2, branchWidth1, branchHeight1);
				ix += level1MaxW + gap;

				EditableObject[] children = roots[i].getChildren();
				if (children != null) {
					for (int j = 0, cl = children.length; j < cl; j++) {
						if (children[j] == null) {
							continue;
						}
						children[j].setRotation(0);
						children[j].setFrame(ex + ix, ey + iy + branchLineY, level2MaxW, level2MaxW);

						EditableObject[] childrenLevel2 = children[j].getChildShapesAlt();
						if (childrenLevel2 != null && childrenLevel2.length > 0 && childrenLevel2[0] != null) {
							childrenLevel2[0].setRotation(295);
							childrenLevel2[0].setFrame(ex + ix + halfLevel2 - level2OffsetX - branchWidth2 / 2, ey + iy + branchLineY
									+ halfLevel2 + level2OffsetY - branchHeight2 / 2, branchWidth2, branchHeight2);
						}
						if (childrenLevel2 != null && childrenLevel2.length > 1 && childrenLevel2[1] != null) {
							childrenLevel2[1].setRotation(295);
							childrenLevel2[1].setFrame(ex + ix + halfLevel2 + level2OffsetX - branchWidth2 / 2, ey + iy + branchLineY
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
					roots[i].setFrame(ex + ix - level1MaxW, ey + iy + baseLineY, level1MaxW, level1MaxW);
				}
				branchHeads[i].setRotation(65);
				branchHeads[i].setFrame(ex + ix - halfLevel1 - level1OffsetX - branchWidth1 / 2, ey + iy + baseLineY + halfLevel1
						- level1OffsetY - branchHeight1 / 2, branchWidth1, branchHeight1);
				ix -= (level1MaxW + gap);

				EditableObject[] children = roots[i].getChildren();
				if (children != null) {
					for (int j = 0, cl = children.length; j < cl; j++) {
						if (children[j] == null) {
							continue;
						}
						children[j].setRotation(0);
						children[j].setFrame(ex + ix - level2MaxW, ey + iy + branchLineY, level2MaxW, level2MaxW);

						EditableObject[] childrenLevel2 = children[j].getChildShapesAlt();
						if (childrenLevel2 != null && childrenLevel2.length > 0 && childrenLevel2[0] != null) {
							childrenLevel2[0].setRotation(65);
							childrenLevel2[0].setFrame(ex + ix - halfLevel2 + level2OffsetX - branchWidth2 / 2, ey + iy + branchLineY
									+ halfLevel2 + level2OffsetY - branchHeight2 / 2, branchWidth2, branchHeight2);
						}
						if (childrenLevel2 != null && childrenLevel2.length > 1 && childrenLevel2[1] != null) {
							childrenLevel2[1].setRotation(65);
							childrenLevel2[1].setFrame(ex + ix - halfLevel2 - level2OffsetX - branchWidth2 / 2, ey + iy + branchLineY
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

			EditableObject[] subItems = entry.getChildShapesAlt();

			if (entry.isRightToLeft()) {
				if (subItems != null && subItems.length > 0 && subItems[0] != null) {
					subItems[0].setRotation(0);
					subItems[0].setFrame(ex, iy / 2 + ey, ew, mainStep);
				}

				for (int i = 0; i < itemCount; i++) {
					if (items[i] == null) {
						continue;
					}

					items[i].setRotation(0);
					// Items alternate between the top and bottom rows by index, including null
					// slots, so a null entry still shifts the pattern.
					if (i % 2 == 0) {
						items[i].setFrame(ex + ix, ey, shapeWMax, mainStep);
					} else {
						items[i].setFrame(ex + ix, ey + iy, shapeWMax, mainStep);
					}

					EditableObject[] subItems2 = items[i].getChildShapesAlt();
					if (subItems2 != null && subItems2.length > 0 && subItems2[0] != null) {
						subItems2[0].setRotation(0);
						subItems2[0].setFrame(ex + ix + level2X, ey + level2Y, childStep, childStep);
					}

					ix += unitDWidth;
				}
			} else {
				ix = ew - shapeWMax;
				if (subItems != null && subItems.length > 0 && subItems[0] != null) {
					// The connecting band is turned 180 degrees so it points the other way for
					// left-to-right.
					subItems[0].setRotation(180);
					subItems[0].setFrame(ex, iy / 2 + ey, ew, mainStep);
				}

				for (int i = 0; i < itemCount; i++) {
					if (items[i] == null) {
						continue;
					}

					items[i].setRotation(0);
					if (i % 2 == 0) {
						items[i].setFrame(ex + ix, ey, shapeWMax, mainStep);
					} else {
						items[i].setFrame(ex + ix, ey + iy, shapeWMax, mainStep);
					}

					EditableObject[] subItems2 = items[i].getChildShapesAlt();
					if (subItems2 != null && subItems2.length > 0 && subItems2[0] != null) {
						subItems2[0].setRotation(0);
						subItems2[0].setFrame(ex + ix + level2X, ey + level2Y, childStep, childStep);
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
					items[i].setFrame(ex + ix, ey + diffY, shapeWMax, level1ShortEdge);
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
							items[i].setTextMargins(0, 0, gap, 0);
						} else {
							items[i].setTextMargins(0, 0, 0, 0);
						}
					} else {
						items[i].setTextMargins(gap, 0, gap, 0);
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
					items[i].setFrame(ex + ix, ey + diffY, shapeWMax, level1ShortEdge);
					ShapeObject shape = items[i].getShape();
					if (shape != null) {
						if ((i == 0 && shape.getType() == 15) || (i > 0 && shape.getType() == 55)) {
							shape.setAdjustValue(0, 17280);
						}
					}

					if (i == 0) {
						if (hasSecondLevel) {
							items[i].setTextMargins(gap, 0, 0, 0);
						} else {
							items[i].setTextMargins(0, 0, 0, 0);
						}
					} else {
						items[i].setTextMargins(gap, 0, gap, 0);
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
					items[i].setFrame(ex + ix, ey + iy, level0ChildWidth, level0ChildHeight);
					if (i == 0) {
						items[i].setTextMargins(0, 0, level1InHeight + level1DiffX, 0);
					} else {
						items[i].setTextMargins(0, 0, level1DiffX, 0);
					}

					EditableObject[] subItems = items[i].getChildShapesAlt();
					if (subItems != null && subItems.length > 0 && subItems[0] != null) {
						float level1X = ix + level0ChildWidth - level1ShapeLongEdge;
						// Keeps the sub-item from starting left of the entry.
						if (level1X < 0) {
							level1X = 0;
						}
						subItems[0].setRotation(0);
						subItems[0].setFrame(ex + level1X, ey + iy + level1DiffY, level1ShapeLongEdge, level1ShapeLongEdge);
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
					items[i].setFrame(ex + ix, ey + iy, level0ChildWidth, level0ChildHeight);
					if (i == 0) {
						items[i].setTextMargins(level1InHeight + level1DiffX, 0, 0, 0);
					} else {
						items[i].setTextMargins(level1DiffX, 0, 0, 0);
					}

					EditableObject[] subItems = items[i].getChildShapesAlt();
					if (subItems != null && subItems.length > 0 && subItems[0] != null) {
						float level1X;
						// Keeps the sub-item from running past the entry's right edge.
						if (ix + level1ShapeLongEdge > ew) {
							level1X = ew - level1ShapeLongEdge;
						} else {
							level1X = ix;
						}

						subItems[0].setRotation(0);
						subItems[0].setFrame(ex + level1X, ey + iy + level1DiffY, level1ShapeLongEdge, level1ShapeLongEdge);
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

		int colCount = rowAndColumn.x;
		// Centres the grid; adding level1ChildWidth makes up for the last column and row lacking a
		// trailing connector.
		float startY = (eh - rowAndColumn.y * stepY + level1ChildWidth) / 2;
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
					items[i].setFrame(diffX - columnIndex * stepX + ex, startY + rowIndex * stepY + ey, shapeWMax, shapeWidth);

					EditableObject[] subItems = items[i].getChildShapesAlt();
					if (subItems != null && subItems.length > 0 && subItems[0] != null) {
						// The last item of a row gets a downward connector, turned 90 degrees,
						// leading to the row below; the others point sideways towards the next
						// item.
						if ((i + 1) % colCount == 0) {
							subItems[0].setRotation(90);
							subItems[0].setFrame(diffX - columnIndex * stepX + ex + (shapeWMax - level1ShortHeight) / 2 - rightToLeftC0C1_Y,
									startY + rowIndex * stepY + ey + level1Gap + shapeWidth + rightToLeftC0C1_Y, level1ShortWidth, level1ShortHeight);
						} else {

							// Right-to-left rows place the connector left of the item and turn it
							// 180 degrees so it points in the row's direction.
							subItems[0].setRotation(180);
							subItems[0].setFrame(diffX - columnIndex * stepX + ex - level1Gap - level1ShortWidth,
									startY + rowIndex * stepY + ey + rightToLeftC0C1, level1ShortWidth, level1ShortHeight);
						}
					}
				}
			} else {
				if (items[i] != null) {
					items[i].setRotation(0);
					items[i].setFrame(startX + columnIndex * stepX + ex, startY + rowIndex * stepY + ey, shapeWMax, shapeWidth);

					EditableObject[] subItems = items[i].getChildShapesAlt();
					if (subItems != null && subItems.length > 0 && subItems[0] != null) {
						if ((i + 1) % colCount == 0) {
							subItems[0].setRotation(90);
							subItems[0].setFrame(startX + columnIndex * stepX + ex + (shapeWMax - level1ShortHeight) / 2 - rightToLeftC0C1_Y,
									startY + rowIndex * stepY + ey + level1Gap + shapeWidth + rightToLeftC0C1_Y, level1ShortWidth, level1ShortHeight);
						} else {
							subItems[0].setRotation(0);
							subItems[0].setFrame(startX + columnIndex * stepX + ex + level1Gap + shapeWMax, startY + rowIndex * stepY + ey
									+ rightToLeftC0C1, level1ShortWidth, level1ShortHeight);
						}
					}
				}
			}
			columnIndex++;
		}
	}

    // ---- Private Methods ----


    // Places the children in rows of equal cells and links each item to the next with its connector.
    private static void layoutGridRows(EditableObject parent) {
        EditableObject[] kids = parent.getChildren();
        if (kids == null || kids.length == 0) return;

        int n = kids.length;
        float px = parent.getX(), py = parent.getY();
        float pw = parent.getWidth(), ph = parent.getHeight();
        ac out = new ac();
        // The factors passed here match the spacing below: item height 0.6 of the cell and gaps of
        // 0.23 cells. The code reads out.a as the column count and out.b as the row count.
        float cell = fitCellSize(pw, ph, n, 0.6f, 0.23f, 0.23f, out);

        double d = cell;
        // ccx and ccy are the steps between cells: a width plus a 0.23 gap is 1.23 cells, and a
        // height plus a gap is 0.83 cells. ll is one gap.
        float cH = (float) (0.6 * d), ccx = (float) (1.23 * d), ll = (float) (0.23 * d), ccy = (float) (d * 0.83);
        int nCols = out.x, nRows = out.y;
        // Adding ll back removes the trailing gap, so the block is centered. For example, 3
        // columns of cell 100 span 3*123 - 23 = 346.
        float startX = (pw - nCols * ccx + ll) / 2f;
        float startY = (ph - nRows * ccy + ll) / 2f;

        if (parent.isLeftToRight()) {
            // Left to right, top to bottom
            int col = 0, row = 0;
            for (int i = 0; i < n; i++) {
                // Wrapping happens by position rather than by non-null count, so a null child
                // still takes up its cell.
                if (i != 0 && i % nCols == 0) { col = 0; row++; }
                if (kids[i] != null) {
                    kids[i].setAngle(0f);
                    kids[i].setFrame(px + startX + col * ccx, py + startY + row * ccy, cell, cH);
                }
                col++;
            }
            // Connectors between neighbouring items
            for (int i = 0; i < n; i++) {
                if (kids[i] == null) continue;
                EditableObject[] las = kids[i].getConnectors();
                if (las == null || las.length <= 0 || las[0] == null) continue;
                // The last item has no successor, so its connector is left as it is.
                if (i < n - 1) {
                    // When the next item starts a new row, the connector gets a different
                    // direction and the flag value 0.
                    float midShift = (i + 1) % nCols == 0 ? 0f : 1f;
                    int rtlDir = midShift > 0 ? 3 : 2;
                    applyLabelStyle(las[0], kids[i], rtlDir, kids[i + 1], midShift > 0 ? 1 : 0);
                }
            }
        } else {
            // Right to left: first item at the right edge, top to bottom
            float baseX = pw - startX - cell;
            int col = 0, row = 0;
            for (int i = 0; i < n; i++) {
                if (i != 0 && i % nCols == 0) { col = 0; row++; }
                if (kids[i] != null) {
                    kids[i].setAngle(0f);
                    kids[i].setFrame(px + baseX - col * ccx, py + startY + row * ccy, cell, cH);
                }
                col++;
            }
            for (int i = 0; i < n; i++) {
                if (kids[i] == null) continue;
                EditableObject[] las = kids[i].getConnectors();
                if (las == null || las.length <= 0 || las[0] == null) continue;
                if (i < n - 1) {
                    float nextShift = (i + 1) % nCols == 0 ? 0f : 1f;
                    // Right-to-left uses mirrored direction codes from those in the left-to-right
                    // branch.
                    int leftDir = nextShift > 0 ? 1 : 2;
                    applyLabelStyle(las[0], kids[i], leftDir, kids[i + 1], nextShift > 0 ? 3 : 0);
                }
            }
        }
    }


    // Places the children in columns that run down and up in turn, with a connector after each item.
    private static void layoutGridColumns(EditableObject parent) {
        EditableObject[] kids = parent.getChildren();
        if (kids == null || kids.length == 0) return;

        int n = kids.length;
        float px = parent.getX(), py = parent.getY();
        float pw = parent.getWidth(), ph = parent.getHeight();

        // Items per column, as for a square grid
        int nCols = (int)Math.sqrt((double)n - 0.5D);
        ++nCols;

        // In this method row counts the columns across and col is the position inside a column. nR
        // is the number of columns: for n = 5 and 3 per column it is 2.
        int nR = n / nCols;
        if (n % nCols > 0) ++nR;

        // Extent of the whole layout in item widths and item heights
        float totalW = (float) (nR * 1.33 - 0.33);
        float totalH = (float) (nCols * 1.25 - 0.25);
        float cellW = pw / totalW;
        // Items keep a 0.6 height-to-width ratio. The first attempt fits the width of the parent.
        float cellH = (float) (cellW * 0.6);
        float layoutH = cellH * totalH;
        float offY = (ph - layoutH) / 2f;
        float startX;

        // Too tall for the parent: fit the height instead and center horizontally
        if (layoutH > ph) {
            cellH = ph / totalH;
            cellW = (float) (cellH / 0.6);
            startX = (pw - totalW * cellW) / 2.0F;
            offY = 0.0F;
        } else {
            startX = 0f;
        }

        double dH = cellH, dW = cellW;
        float ccy = (float) (1.25 * dH);
        float ccx = (float) (dW * 1.33);
        float ll = (float) (dW * 0.2);
        float lll = (float) (dH * 0.145);
        float lll2 = (float) (dW * 0.09);
        // A connector turned by 90 degrees has length ccy and thickness lll2. Shifting it by llll,
        // half the difference between the two, lines its turned extent up with the gap between
        // slots.
        float llll = (ccy - lll2) / 2f;
        float lOX = cellW - ll;
        // This is the y of the bottom slot. Odd columns start here and climb by ccy.
        float lEY = ph - offY - cellH;
        float lHalf = lll2 / 2f;

        if (parent.isLeftToRight()) {
            int col = 0, row = 0;
            for (int i = 0; i < n; i++) {
                if (i != 0 && i % nCols == 0) { col = 0; row++; }
                if (kids[i] != null) {
                    if (row % 2 == 0) {
                        // Even row index: top to bottom
                        kids[i].setAngle(0f);
                        float kx = startX + row * ccx + px;
                        float ky = py + (col * ccy + offY);
                        kids[i].setFrame(kx, ky, cellW, cellH);
                        EditableObject[] las = kids[i].getConnectors();
                        if (las != null && las.length > 0 && las[0] != null) {
                            // The last item of a column links sideways to the next column, so its
                            // connector stays horizontal with length ccx. Other items link
                            // vertically to the neighbour in the same column.
                            if ((i + 1) % nCols == 0) {
                                las[0].setAngle(0f);
                                las[0].setFrame(kx + ll, ky - lHalf + lll, ccx, lll2);
                            } else {
                                las[0].setAngle(90f);
                                las[0].setFrame(kx - lHalf + ll - llll, ky + lll + llll, ccy, lll2);
                            }
                        }
                    } else {
                        // Odd row index: bottom to top
                        kids[i].setAngle(0f);
                        float kx = startX + row * ccx + px;
                        float ky = py + (lEY - col * ccy);
                        kids[i].setFrame(kx, ky, cellW, cellH);
                        EditableObject[] las = kids[i].getConnectors();
                        if (las != null && las.length > 0 && las[0] != null) {
                            if ((i + 1) % nCols == 0) {
                                las[0].setAngle(0f);
                                las[0].setFrame(kx + ll, ky - lHalf + lll, ccx, lll2);
                            } else {
                                // On odd columns the next item sits above, so the connector points
                                // up and is placed one ccy higher.
                                las[0].setAngle(-90f);
                                las[0].setFrame(kx - lHalf + ll - llll, ky + lll - ccy + llll, ccy, lll2);
                            }
                        }
                    }
                }
                col++;
            }
        } else {
            // Right to left: first column at the right edge, columns grow leftward
            float colOffX = pw - startX - cellW;
            int col = 0, row = 0;
            for (int i = 0; i < n; i++) {
                if (i != 0 && i % nCols == 0) { col = 0; row++; }
                if (kids[i] != null) {
                    if (row % 2 == 0) {
                        kids[i].setAngle(0f);
                        float kx = px + (colOffX - row * ccx);
                        float ky = py + (offY + col * ccy);
                        kids[i].setFrame(kx, ky, cellW, cellH);
                        EditableObject[] las = kids[i].getConnectors();
                        if (las == null || las.length <= 0 || las[0] == null) {}
                        else if ((i + 1) % nCols == 0) {
                            // In right-to-left order the next column lies to the left, so the
                            // sideways connector is turned by 180 degrees and starts ccx left of
                            // its usual origin.
                            las[0].setAngle(180f);
                            las[0].setFrame(kx + lOX - ccx, ky - lHalf + lll, ccx, lll2);
                        } else {
                            las[0].setAngle(90f);
                            las[0].setFrame(kx - lHalf + lOX - llll, ky + lll + llll, ccy, lll2);
                        }
                    } else {
                        kids[i].setAngle(0f);
                        float kx = px + (colOffX - row * ccx);
                        float ky = py + (lEY - col * ccy);
                        kids[i].setFrame(kx, ky, cellW, cellH);
                        EditableObject[] las = kids[i].getConnectors();
                        if (las == null || las.length <= 0 || las[0] == null) {}
                        else if ((i + 1) % nCols == 0) {
                            las[0].setAngle(180f);
                            las[0].setFrame(kx + lOX - ccx, ky - lHalf + lll, ccx, lll2);
                        } else {
                            las[0].setAngle(-90f);
                            las[0].setFrame(kx - lHalf + lOX - llll, ky + lll - ccy + llll, ccy, lll2);
                        }
                    }
                }
                col++;
            }
        }
    }


    // Places the children in columns that run down and up in turn; the first and last items are
    // drawn larger than the ones between them.
    private static void layoutBrackets(EditableObject parent) {
        EditableObject[] kids = parent.getChildren();
        if (kids == null || kids.length == 0) return;

        int n = kids.length;
        float px = parent.getX(), py = parent.getY();
        float pw = parent.getWidth(), ph = parent.getHeight();
        ac out = new ac();
        float cell = fitCellSize(pw, ph, n, 1.0f, 0.5f, 0.3335f, out);

        // out.b is used here as the number of items per column, and cnt is the number of columns,
        // rounded up.
        int cnt = n / out.y;
        if (n % out.y > 0) ++cnt;

        double d = cell;
        // Columns step 1.5 cells and slots step 1.3335 cells. The trailing gap (0.5 or 0.3335) is
        // removed before centering.
        float startX = (float) (pw - (cnt * 1.5 - 0.5) * d) / 2f;
        float startY = (float) (ph - (out.y * 1.3335 - 0.3335) * d) / 2f;
        // A middle item is 0.667 of a cell and is inset by vy = 0.1665 on each side, so 0.1665 +
        // 0.667 + 0.1665 = 1 cell. This keeps it centered in the same slot as an end item.
        float ss = (float) (0.667 * d), nn = (float) (0.35 * d), wxwy = (float) (d * 1.3335), vx = (float) (d * 0.275);
        float wxwx = (float) (d * 1.5), vy = (float) (d * 0.1665), vh = (float) (d * 0.125), vz = (float) (d * 0.325);
        // vblx is half the difference between the connector's width nn and its height vx. It
        // shifts connectors turned by 90 degrees so that they line up with unturned ones.
        float vza = (float) (d * 0.20825), vzb = (float) (d * 0.2915), vblx = 0.5f * (nn - vx);
        // This is the y of the bottom slot, where odd columns begin.
        float endY = ph - startY - cell;

        if (parent.isLeftToRight()) {
            int col = 0, row = 0;
            for (int i = 0; i < n; i++) {
                if (i != 0 && i % out.y == 0) { col = 0; row++; }
                if (kids[i] != null) {
                    if (row % 2 == 0) {
                        // Even row index: top to bottom
                        float x0 = row * wxwx + startX;
                        float y0 = col * wxwy + startY;
                        kids[i].setAngle(0f);
                        if (i == 0 || i == n - 1) kids[i].setFrame(px + x0, py + y0, cell, cell);
                        else kids[i].setFrame(px + vy + x0, py + vy + y0, ss, ss);
                        EditableObject[] las = kids[i].getConnectors();
                        if (las != null && las.length > 0 && las[0] != null) {
                            if ((i + 1) % out.y == 0) {
                                las[0].setAngle(90f);
                                if (i == 0 && i + 2 == n) las[0].setFrame(px + cell - vblx + vh + x0, py + vz + vblx + y0, nn, vx);
                                else if (i == 0) las[0].setFrame(px + cell + vza - vblx + x0, py + vz + vblx + y0, nn, vx);
                                else if (i + 2 == n) las[0].setFrame(px + ss + vza - vblx + vy + x0, py + vz + vblx + y0, nn, vx);
                                else las[0].setFrame(px + ss + vzb - vblx + vy + x0, py + vz + vblx + y0, nn, vx);
                            } else {
                                las[0].setAngle(180f);
                                // With only two items both are end items, so the gap between them
                                // is shorter and the connector gets its own thickness.
                                if (i == 0 && i + 2 == n) las[0].setFrame(px + vz + x0, py + cell + y0 + (float) (d * 0.076705), nn, (float) (d * 0.18009));
                                else if (i != 0 && i + 2 != n) las[0].setFrame(px + vz + x0, py + ss + vy + vza + y0, nn, vx);
                                else if (i != 0) las[0].setFrame(px + vz + x0, py + ss + vy + vh + y0, nn, vx);
                                else las[0].setFrame(px + vz + x0, py + cell + vh + y0, nn, vx);
                            }
                        }
                    } else {
                        // Odd row index: bottom to top
                        float x0 = startX + row * wxwx;
                        float y0 = endY - col * wxwy;
                        kids[i].setAngle(0f);
                        if (i == 0 || i == n - 1) kids[i].setFrame(px + x0, py + y0, cell, cell);
                        else kids[i].setFrame(px + vy + x0, py + vy + y0, ss, ss);
                        EditableObject[] las = kids[i].getConnectors();
                        if (las != null && las.length > 0 && las[0] != null) {
                            if ((i + 1) % out.y == 0) {
                                las[0].setAngle(90f);
                                if (i != 0 && i + 2 != n) las[0].setFrame(px + ss + vzb - vblx + vy + x0, py + vz + vblx + y0, nn, vx);
                                else if (i == 0) las[0].setFrame(px + cell + vza - vblx + x0, py + vz + vblx + y0, nn, vx);
                                else las[0].setFrame(px + ss + vza - vblx + vy + x0, py + vz + vblx + y0, nn, vx);
                            } else {
                                // On odd columns the next item is above, so the connector is
                                // placed above this item (y minus vx) instead of below it.
                                las[0].setAngle(0f);
                                if (i != 0 && i + 2 != n) las[0].setFrame(px + vz + x0, py + vy - vza + y0 - vx, nn, vx);
                                else if (i != 0) las[0].setFrame(px + vz + x0, py + vy - vh + y0 - vx, nn, vx);
                                else las[0].setFrame(px + vz + x0, py - vh + y0 - vx, nn, vx);
                            }
                        }
                    }
                }
                col++;
            }
        } else {
            // Right to left: first column at the right edge
            float baseX = pw - startX - cell;
            int col = 0, row = 0;
            for (int i = 0; i < n; i++) {
                if (i != 0 && i % out.y == 0) { col = 0; row++; }
                if (kids[i] != null) {
                    if (row % 2 == 0) {
                        float x0 = baseX - row * wxwx;
                        float y0 = startY + col * wxwy;
                        kids[i].setAngle(0f);
                        if (i == 0 || i == n - 1) kids[i].setFrame(px + x0, py + y0, cell, cell);
                        else kids[i].setFrame(px + vy + x0, py + vy + y0, ss, ss);
                        EditableObject[] las = kids[i].getConnectors();
                        if (las != null && las.length > 0 && las[0] != null) {
                            if ((i + 1) % out.y == 0) {
                                las[0].setAngle(-90f);
                                if (i == 0 && i + 2 == n) las[0].setFrame(px - vx - vblx - vh + x0, py + vz + vblx + y0, nn, vx);
                                else if (i == 0) las[0].setFrame(px - vx - vza - vblx + x0, py + vz + vblx + y0, nn, vx);
                                else if (i + 2 == n) las[0].setFrame(px - vx - vza - vblx + vy + x0, py + vz + vblx + y0, nn, vx);
                                else las[0].setFrame(px - vx - vzb - vblx + vy + x0, py + vz + vblx + y0, nn, vx);
                            } else {
                                las[0].setAngle(180f);
                                if (i == 0 && i + 2 == n) las[0].setFrame(px + vz + x0, py + cell + y0 + (float) (d * 0.076705), nn, (float) (d * 0.18009));
                                else if (i != 0 && i + 2 != n) las[0].setFrame(px + vz + x0, py + ss + vy + vza + y0, nn, vx);
                                else if (i != 0) las[0].setFrame(px + vz + x0, py + ss + vy + vh + y0, nn, vx);
                                else las[0].setFrame(px + vz + x0, py + cell + vh + y0, nn, vx);
                            }
                        }
                    } else {
                        float x0 = baseX - row * wxwx;
                        float y0 = endY - col * wxwy;
                        kids[i].setAngle(0f);
                        if (i == 0 || i == n - 1) kids[i].setFrame(px + x0, py + y0, cell, cell);
                        else kids[i].setFrame(px + vy + x0, py + vy + y0, ss, ss);
                        EditableObject[] las = kids[i].getConnectors();
                        if (las != null && las.length > 0 && las[0] != null) {
                            if ((i + 1) % out.y == 0) {
                                las[0].setAngle(-90f);
                                if (i != 0 && i + 2 != n) las[0].setFrame(px - vx - vzb - vblx + vy + x0, py + vz + vblx + y0, nn, vx);
                                else if (i == 0) las[0].setFrame(px - vx - vza - vblx + x0, py + vz + vblx + y0, nn, vx);
                                else las[0].setFrame(px - vx - vza - vblx + vy + x0, py + vz + vblx + y0, nn, vx);
                            } else {
                                las[0].setAngle(0f);
                                if (i != 0 && i + 2 != n) las[0].setFrame(px + vz + x0, py + vy - vza + y0 - vx, nn, vx);
                                else if (i == 0) las[0].setFrame(px + vz + x0, py - vh + y0 - vx, nn, vx);
                                else las[0].setFrame(px + vz + x0, py + vy - vh + y0 - vx, nn, vx);
                            }
                        }
                    }
                }
                col++;
            }
        }
    }

    // 1 列横排序
    private static void arrangeStacked(EditableObject parentCR) {
        final EditableObject[] children = parentCR.getChildren();
        if (children == null || children.length == 0) return;

        final int size = children.length;
        float parentLeft = parentCR.getX();
        float parentTop = parentCR.getY();
        float parentWidth = parentCR.getWidth();
        float parentHeight = parentCR.getHeight();

        // 计算前置（大圆形序号）的直径
        float circleSize = parentWidth / (float) (size * 1.035 - 0.035);
        // The box is 1.2 times as tall as it is wide. If the parent is too short for that, the
        // clamp below caps the height at parentHeight, but the width stays unchanged.
        float circleWidth = (float) (circleSize * 1.2);

        // 确保圆形不溢出父元素高度
        float circleTop = (parentHeight - circleWidth) / 2;
        // A negative top means the 1.2 ratio would overflow the parent height. The item is pinned
        // to the top and shrunk to fit, so the items are no longer centred vertically.
        if (circleTop < 0) {
            circleTop = 0;
            circleWidth = parentHeight;
        }

        // 内容跟前置的间距
        float marginLeft = (float) (circleSize * 0.2);

        // 内容的宽度
        float childWidth = (float) (circleSize * 0.745);

        // 序号尺寸
        float circleSizeSmall = (float) (circleSize * 0.15);
        // 相邻两项之间的间距
        float spacing = (float) (circleSize * 0.035);
        // These heights scale with circleWidth, which may already be clamped, while the widths
        // scale with circleSize. That is why the small marker's size and position are computed
        // from both values.
        float circleHeightBig = (float) (circleWidth * 0.147);
        float circleHeightSmall = (float) (circleWidth * 0.18);

        // Centring offset between the marker's two sides. It is needed because the marker is
        // rotated 90 degrees, so its set width and height swap visually.
        float marginLeftTopSmall = (circleSizeSmall - circleHeightBig) / 2.0f;

        float x = 0;
        float childTop = circleTop;

        // Inset reserved on the side opposite the leading circle, so the item's own text does not
        // run under the content box.
        float x1 = circleSize - marginLeft;
        float x2 = circleSize - spacing;
        float x3 = (float) (circleWidth - circleHeightBig - circleSize * 0.07);

        // 居左
        if (parentCR.isLeftToRight()) {
            // Items advance left to right by circleSize+spacing. The n-th item therefore ends
            // exactly at parentWidth, given the divisor used for circleSize.
            for (int i = 0; i < size; i++) {
                if (children[i] != null) {
                    children[i].setAngle(0.0f);
                    children[i].setFrame(parentLeft + x, parentTop + childTop, circleSize, circleWidth);
                    children[i].setInsets(0.0f, 0.0f, x1, circleHeightSmall);

                    // 子级
                    final EditableObject[] children2 = children[i].getSubObjects();
                    // Sub-objects are laid out only when the first one is non-null. This makes a
                    // null first entry skip the second one as well.
                    if (children2 != null && children2.length > 0 && children2[0] != null) {
                        // With two sub-objects the first is the content box and the second is the
                        // rotated marker. With a different count, only the first is placed, and
                        // its object type decides which of the two roles it takes.
                        if (children2.length == 2) {
                            if (children2[0] != null) {
                                children2[0].setAngle(0.0f);
                                children2[0].setFrame(parentLeft + x + marginLeft, parentTop + childTop, childWidth, circleWidth);
                            }
                            if (children2[1] != null) {
                                children2[1].setAngle(90.0f);
                                children2[1].setFrame(parentLeft + x + x2 + marginLeftTopSmall, parentTop + childTop + x3 - marginLeftTopSmall, circleHeightBig, circleSizeSmall);
                            }
                        } else {
                            if (children2[0] != null) {
                                // Type 4 is placed as the content box. Every other type is placed
                                // as the rotated marker.
                                if (children2[0].getObjectType() == 4) {
                                    children2[0].setAngle(0.0f);
                                    children2[0].setFrame(parentLeft + x + marginLeft, parentTop + childTop, childWidth, circleWidth);
                                } else {
                                    children2[0].setAngle(90.0f);
                                    children2[0].setFrame(parentLeft + x + x2 + marginLeftTopSmall, parentTop + childTop + x3 - marginLeftTopSmall, circleHeightBig, circleSizeSmall);
                                }
                            }
                        }

                    }
                }
                x += circleSize + spacing;
            }
        } else {
            // 居右
            x = parentWidth;
            for (int i = 0; i < size; i++) {
                if (children[i] != null) {
                    children[i].setAngle(0.0f);
                    children[i].setFrame(parentLeft + x - circleSize, parentTop + childTop, circleSize, circleWidth);
                    children[i].setInsets(x1, 0.0f, 0.0f, circleHeightSmall);

                    // 子级
                    final EditableObject[] children2 = children[i].getSubObjects();
                    if (children2 != null && children2.length > 0 && children2[0] != null) {
                        if (children2.length == 2) {
                            if (children2[0] != null) {
                                children2[0].setAngle(0.0f);
                                children2[0].setFrame(parentLeft + x - marginLeft - childWidth, parentTop + childTop, childWidth, circleWidth);
                            }
                            if (children2[1] != null) {
                                children2[1].setAngle(-90.0f);
                                children2[1].setFrame(parentLeft + x - x2 - circleSizeSmall + marginLeftTopSmall, parentTop + childTop + x3 - marginLeftTopSmall, circleHeightBig, circleSizeSmall);
                            }
                        } else {
                            if (children2[0] != null) {
                                if (children2[0].getObjectType() == 4) {
                                    children2[0].setAngle(0.0f);
                                    children2[0].setFrame(parentLeft + x - marginLeft - childWidth, parentTop + childTop, childWidth, circleWidth);
                                } else {
                                    children2[0].setAngle(-90.0f);
                                    children2[0].setFrame(parentLeft + x - x2 - circleSizeSmall + marginLeftTopSmall, parentTop + childTop + x3 - marginLeftTopSmall, circleHeightBig, circleSizeSmall);
                                }
                            }
                        }
                    }
                }

                x -= circleSize + spacing;
            }
        }
    }

    // 2 列横排序
    private static void arrangePair(EditableObject parentCR) {
        final EditableObject[] children = parentCR.getChildren();
        // Only one or two children are handled. Three or more children leave the layout unchanged.
        if (children == null || children.length == 0 || children.length > 2) return;

        final int size = children.length;
        float parentLeft = parentCR.getX();
        float parentTop = parentCR.getY();
        float parentWidth = parentCR.getWidth();
        float parentHeight = parentCR.getHeight();

        float circleHeight;
        if (size == 1) {
            circleHeight = parentHeight;
        } else {
            // Each of the two rows takes 48% of the height, which leaves a 4% gap between them.
            circleHeight = (float) (parentHeight * 0.48);
        }
        float circleWidth = (float) (parentWidth * 0.33);

        // Keeps the circle's height at least 0.75 of its width by narrowing the width when rows
        // are short.
        if (circleHeight < circleWidth * 0.75f) {
            circleWidth = circleHeight / 0.75f;
        }

        float childWidth = (float) (parentWidth * 0.56);

        // 前置圆与内容的间距
        float marginLeft = (float) (circleWidth * 0.03);
        // 两行之间的水平错位
        float marginTop = (float) (circleWidth * 0.3);

        boolean leftToRight = parentCR.isLeftToRight();

        // Free horizontal space left after the circle, gap and content. It is halved below to
        // centre the group; if the parts overflow the parent it goes negative and shifts the group
        // left.
        float x2 = parentWidth - circleWidth - childWidth - marginLeft;

        if (leftToRight) {
            if (size == 1) {
                float parentLeftRight = x2 / 2.0f;
                // 序号
                if (children[0] == null) return;
                children[0].setAngle(0.0f);
                children[0].setFrame(parentLeft + parentLeftRight + circleWidth + marginLeft, parentTop, childWidth, circleHeight);

                // 子级
                final EditableObject[] children2 = children[0].getSubObjects();
                if (children2 != null && children2.length > 0 && children2[0] != null) {
                    children2[0].setAngle(0.0f);
                    children2[0].setFrame(parentLeft + parentLeftRight, parentTop, circleWidth, circleHeight);
                }
                return;
            }

            // In the two-row case, the second row is offset right by marginTop. The remaining free
            // space is split evenly so the staggered pair stays centred.
            float parentLeftRight = (x2 - marginTop) / 2.0f;

            // 序号
            if (children[0] != null) {
                children[0].setAngle(0.0f);
                children[0].setFrame(parentLeft + parentLeftRight + circleWidth + marginLeft, parentTop, childWidth, circleHeight);

                // 子级
                EditableObject[] children2 = children[0].getSubObjects();
                if (children2 != null && children2.length > 0 && children2[0] != null) {
                    children2[0].setAngle(0.0f);
                    children2[0].setFrame(parentLeft + parentLeftRight, parentTop, circleWidth, circleHeight);
                }
            }

            // 序号
            if (children[1] == null) return;
            children[1].setAngle(0.0f);
            // The second row sits at the bottom edge. Its top is parentHeight-circleHeight, not a
            // fixed gap below the first row.
            children[1].setFrame(parentLeft + (parentLeftRight + marginTop) + circleWidth + marginLeft, parentTop + (parentHeight - circleHeight), childWidth, circleHeight);

            // 子级
            EditableObject[] children2 = children[1].getSubObjects();
            if (children2 != null && children2.length > 0 && children2[0] != null) {
                children2[0].setAngle(0.0f);
                children2[0].setFrame(parentLeft + (parentLeftRight + marginTop), parentTop + (parentHeight - circleHeight), circleWidth, circleHeight);
            }

            return;
        }

        // The right-to-left branch swaps sides: content comes first and the circle is placed after
        // childWidth+marginLeft. The row shifted right by marginTop is the first child instead of
        // the second.
        if (size == 1) {
            float parentLeftRight = x2 / 2.0f;

            // 序号
            if (children[0] == null) return;
            children[0].setAngle(0.0f);
            children[0].setFrame(parentLeft + parentLeftRight, parentTop, childWidth, circleHeight);

            // 子级
            final EditableObject[] children2 = children[0].getSubObjects();
            if (children2 != null && children2.length > 0 && children2[0] != null) {
                children2[0].setAngle(0.0f);
                children2[0].setFrame(parentLeft + parentLeftRight + childWidth + marginLeft, parentTop, circleWidth, circleHeight);
            }
            return;
        }

        float parentLeftRight = (x2 - marginTop) / 2.0f;

        // 序号
        if (children[1] != null) {
            children[1].setAngle(0.0f);
            children[1].setFrame(parentLeft + parentLeftRight, parentHeight - circleHeight + parentTop, childWidth, circleHeight);

            // 子级
            EditableObject[] children2 = children[1].getSubObjects();
            if (children2 != null && children2.length > 0 && children2[0] != null) {
                children2[0].setAngle(0.0f);
                children2[0].setFrame(parentLeft + parentLeftRight + childWidth + marginLeft, parentHeight - circleHeight + parentTop, circleWidth, circleHeight);
            }
        }

        // 序号
        if (children[0] == null) return;
        children[0].setAngle(0.0f);
        children[0].setFrame(parentLeft + (parentLeftRight + marginTop), parentTop, childWidth, circleHeight);

        // 子级
        EditableObject[] children2 = children[0].getSubObjects();
        if (children2 != null && children2.length > 0 && children2[0] != null) {
            children2[0].setAngle(0.0f);
            children2[0].setFrame(parentLeft + (parentLeftRight + marginTop) + childWidth + marginLeft, parentTop, circleWidth, circleHeight);
        }

        return;
    }

    // 循环排列
    private static void arrangeRadial(EditableObject parentCR) {
        EditableObject[] children = parentCR.getChildren();
        if (children == null || children.length == 0) return;

        final int size = children.length;
        float parentLeft = parentCR.getX();
        float parentTop = parentCR.getY();
        float parentWidth = parentCR.getWidth();
        float parentHeight = parentCR.getHeight();

        // parentMin ends up as the smaller side. The square of that size is centred using the two
        // LeftRight offsets.
        float parentMin = parentWidth;

        if (parentWidth < parentHeight) {
            parentMin = parentWidth;
        } else {
            parentMin = parentHeight;
        }
        float parentWidthLeftRight = (parentWidth - parentMin) / 2;
        float parentHeightLeftRight = (parentHeight - parentMin) / 2;

        // For right-to-left, the child order is reversed so the ring runs the other way. The size
        // taken earlier is still valid because reversing keeps the length.
        if (!parentCR.isLeftToRight()) {
            // 交换次序
            EditableObject[] children2 = reverseCells(children);
            children = children2;
        }

        ShapeObject shape;
        for (int i = 0; i < size; i++) {
            if (children[i] == null) continue;
            shape = children[i].getShape();
            // Shape type 67 gets fixed adjust values. This runs before any placement, and it also
            // runs for the 1-4 item layouts.
            if (shape != null && shape.getShapeType() == 67) {
                shape.setAdjustValue(0, 14040);
                shape.setAdjustValue(1, 5400);
            }
        }

        if (size == 1) {
            if (children[0] == null) return;
            children[0].setAngle(0.0f);
            children[0].setFrame(parentLeft + parentWidthLeftRight, parentTop + parentHeightLeftRight, parentMin, parentMin);
            return;
        }
        if (size == 2) {
            // With two items, each side is about width/2.1, leaving a small gap between them. It
            // is capped at parentHeight so neither item overflows vertically.
            float r = parentWidth / 2.1f;
            if (r > parentHeight) {
                r = parentHeight;
            }
            float top = (parentHeight - r) / 2;
            if (children[0] != null) {
                children[0].setAngle(-90.0f);
                children[0].setFrame(parentLeft, parentTop + top, r, r);
            }
            if (children[1] == null) return;
            children[1].setAngle(90.0f);
            children[1].setFrame(parentLeft + parentWidth - r, parentTop + top, r, r);
            return;
        }

        float leftRight, x, y, top;
        if (size == 3) {
            float r = (float) (parentHeight / 2.0f);
            // 2.1547 is about 1+2/sqrt(3), the width-to-r ratio for three items around a triangle.
            // If the width is too small, r is recomputed from the width and the group is centred
            // vertically.
            leftRight = (float) (parentWidth - r * 2.1547) / 2.0f;
            top = 0;
            if (leftRight < 0) {
                r = (float) (parentWidth / 2.1547);
                top = (parentHeight - r * 2) / 2;
                leftRight = 0;
            }
            x = (float) (r * 0.1547);

            if (children[0] != null) {
                children[0].setAngle(0.0f);
                children[0].setFrame((parentWidth - r) / 2.0f + parentLeft, parentTop + top, r, r);
            }

            if (children[1] != null) {
                children[1].setAngle(120.0f);
                children[1].setFrame(parentLeft + leftRight + x + r, parentTop + top + r, r, r);
            }

            if (children[2] == null) return;
            children[2].setAngle(240.0f);
            children[2].setFrame(parentLeft + leftRight, parentTop + top + r, r, r);
            return;
        }

        float shape_cx, shape_cy;
        if (size == 4) {
            // With four items, each is 0.4 of the shorter side, arranged as a cross inside the
            // centred square.
            shape_cx = (float) (parentMin * 0.4);
            shape_cy = (float) (parentMin * 0.4);

            x = (float) (shape_cx * 0.75);
            y = (float) (shape_cx * 0.5);

            if (children[0] != null) {
                children[0].setAngle(0.0f);
                children[0].setFrame(parentLeft + parentWidthLeftRight + x, parentTop + parentHeightLeftRight, shape_cx, shape_cy);
            }

            if (children[1] != null) {
                children[1].setAngle(90.0f);
                children[1].setFrame(parentLeft + parentWidthLeftRight + y + shape_cx,
                        parentTop + parentHeightLeftRight + x, shape_cx, shape_cy);
            }

            if (children[2] != null) {
                children[2].setAngle(180.0f);
                children[2].setFrame(parentLeft + parentWidthLeftRight + x,
                        parentTop + parentHeightLeftRight + y + shape_cy, shape_cx, shape_cy);
            }

            if (children[3] == null) return;
            children[3].setAngle(-90.0f);
            children[3].setFrame(parentLeft + parentWidthLeftRight,
                    parentTop + parentHeightLeftRight + x, shape_cx, shape_cy);
            return;
        }

        // 5个以上的元素计算公式
        float scale = 1.2f;
        // Size-specific tweak to how large each item is relative to the ring.
        if (size == 5 || size == 6 || size == 8) scale = 1.1f;

        // For even sizes the cosine term is cos(0)+1=2. For odd sizes it is cos(pi/n)+1; for
        // example, n=5 gives about 1.809.
        float test = (float) Math.cos(Math.PI / size * (size % 2)) + 1;
        // This is integer division, so k truncates. For example, with 7 items k is 51, not 51.43.
        float k = 360 / size;
        float startAngle = 90 - k * (size / 4);
        float endAngle = k * (size / 4 + size % 4 <= 0 ? 0 : 1) - 90;
        // This condition is always true, so startAngle is always replaced by endAngle. Because +
        // binds tighter than <=, endAngle is k*1-90 for any size of at least 5.
        if (!(startAngle < startAngle)) {
            startAngle = endAngle;
        }
        // 整体高度，放不下时逐步缩小
        float shape_circle_cy = parentHeight;
        float halfSize;
        // Shrinks the overall ring height by 1% per pass until its horizontal span at startAngle
        // fits parentWidth. If the cosine is not positive, d never exceeds the width and the first
        // pass is accepted.
        do {
            shape_cy = (float) (size * shape_circle_cy * scale / (2 * Math.PI + size * test * scale));
            shape_cx = shape_circle_cy - shape_cy * test;
            halfSize = shape_cx / 2;

            float shape_right = shape_cy + halfSize;
            float d = (2 * shape_right) * (float) Math.cos(Math.PI * startAngle / 180);
            if (d <= parentWidth) {
                break;
            }
            shape_circle_cy = (float) (shape_circle_cy * 0.99);

        } while (true);

        // 圆心纵坐标
        float shapeCircleTop = (parentHeight - shape_circle_cy) / 2 + shape_cy + halfSize;
        float shapeCircleLeft = parentWidth / 2;
        float angle;
        for (int i = 0; i < size; i++) {
            if (children[i] == null) continue;

            // Item angles are spaced 360/size degrees apart using integer arithmetic, so for 7
            // items they are 0, 51, 102, and so on. Angle 0 is straight up from the centre.
            angle = (float) (360 * i / size);

            float nx, ny;
            double radians;
            // 4
            if (angle > 270) {
                radians = (angle - 270) * Math.PI / 180;
                nx = shapeCircleLeft - (float) Math.cos(radians) * shape_cy;
                ny = shapeCircleTop - (float) Math.sin(radians) * shape_cy;
            }
            // 3
            else if (angle > 180) {
                radians = (270 - angle) * Math.PI / 180;
                nx = shapeCircleLeft - (float) Math.cos(radians) * shape_cy;
                ny = (float) Math.sin(radians) * shape_cy + shapeCircleTop;
            }
            // 2
            else if (angle > 90) {
                radians = (angle - 90) * Math.PI / 180;
                nx = (float) Math.cos(radians) * shape_cy + shapeCircleLeft;
                ny = (float) Math.sin(radians) * shape_cy + shapeCircleTop;
            }
            // 1
            else {
                radians = (90 - angle) * Math.PI / 180;
                nx = (float) Math.cos(radians) * shape_cy + shapeCircleLeft;
                ny = shapeCircleTop - (float) Math.sin(radians) * shape_cy;
            }

            // Each item is rotated by its own angle so it faces outward along the ring, and it is
            // centred on its ring point as a square of side shape_cx.
            children[i].setAngle(angle);
            children[i].setFrame(nx + parentLeft - halfSize, ny + parentTop - halfSize, shape_cx, shape_cx);
        }
    }

    // 放射循环
    private static void arrangeRadialWide(EditableObject parentCR) {
        EditableObject[] children = parentCR.getChildren();
        if (children == null || children.length == 0) return;

        final int size = children.length;
        float parentLeft = parentCR.getX();
        float parentTop = parentCR.getY();
        float parentWidth = parentCR.getWidth();
        float parentHeight = parentCR.getHeight();

        float parentMin = parentWidth;

        if (parentWidth < parentHeight) {
            parentMin = parentWidth;
        } else {
            parentMin = parentHeight;
        }
        float parentWidthLeftRight = (parentWidth - parentMin) / 2;
        float parentHeightLeftRight = (parentHeight - parentMin) / 2;

        if (!parentCR.isLeftToRight()) {
            // 交换次序
            EditableObject[] children2 = reverseCells(children);
            children = children2;
        }

        ShapeObject shape;
        for (int i = 0; i < size; i++) {
            if (children[i] == null) continue;
            shape = children[i].getShape();
            // Same as the ring layout, but for shape type 68 with its own fixed adjust values.
            if (shape != null && shape.getShapeType() == 68) {
                shape.setAdjustValue(0, 7560);
                shape.setAdjustValue(1, 5400);
            }
        }

        if (size == 1) {
            if (children[0] == null) return;
            children[0].setAngle(0.0f);
            children[0].setFrame(parentLeft + parentWidthLeftRight, parentTop + parentHeightLeftRight, parentMin, parentMin);
            return;
        }
        if (size == 2) {
            float r = parentWidth / 2.1f;
            if (r > parentHeight) {
                r = parentHeight;
            }
            float top = (parentHeight - r) / 2;
            if (children[0] != null) {
                children[0].setAngle(-90.0f);
                children[0].setFrame(parentLeft, parentTop + top, r, r);
            }
            if (children[1] == null) return;
            children[1].setAngle(90.0f);
            children[1].setFrame(parentLeft + parentWidth - r, parentTop + top, r, r);
            return;
        }

        float leftRight, x, y, top;
        if (size == 3) {
            float r = (float) (parentHeight / 2.0f);
            leftRight = (float) (parentWidth - r * 2.1547) / 2.0f;
            top = 0;
            if (leftRight < 0) {
                r = (float) (parentWidth / 2.1547);
                top = (parentHeight - r * 2) / 2;
                leftRight = 0;
            }
            x = (float) (r * 0.1547);

            if (children[0] != null) {
                children[0].setAngle(0.0f);
                children[0].setFrame((parentWidth - r) / 2.0f + parentLeft, parentTop + top, r, r);
            }

            if (children[1] != null) {
                children[1].setAngle(120.0f);
                children[1].setFrame(parentLeft + leftRight + x + r, parentTop + top + r, r, r);
            }

            if (children[2] == null) return;
            children[2].setAngle(240.0f);
            children[2].setFrame(parentLeft + leftRight, parentTop + top + r, r, r);
            return;
        }

        float shape_cx, shape_cy;
        if (size == 4) {
            shape_cx = (float) (parentMin * 0.4);
            shape_cy = (float) (parentMin * 0.4);

            x = (float) (shape_cx * 0.75);
            y = (float) (shape_cx * 0.5);

            if (children[0] != null) {
                children[0].setAngle(0.0f);
                children[0].setFrame(parentLeft + parentWidthLeftRight + x, parentTop + parentHeightLeftRight, shape_cx, shape_cy);
            }

            if (children[1] != null) {
                children[1].setAngle(90.0f);
                children[1].setFrame(parentLeft + parentWidthLeftRight + y + shape_cx,
                        parentTop + parentHeightLeftRight + x, shape_cx, shape_cy);
            }

            if (children[2] != null) {
                children[2].setAngle(180.0f);
                children[2].setFrame(parentLeft + parentWidthLeftRight + x,
                        parentTop + parentHeightLeftRight + y + shape_cy, shape_cx, shape_cy);
            }

            if (children[3] == null) return;
            children[3].setAngle(-90.0f);
            children[3].setFrame(parentLeft + parentWidthLeftRight,
                    parentTop + parentHeightLeftRight + x, shape_cx, shape_cy);
            return;
        }

        // 5个以上的元素计算公式
        float scale = 1.0f;
        if (size == 5) {
            scale = 1.07f;
        } else if (size == 7 || size == 8) {
            scale = 0.97f;
        }

        float test = (float) Math.cos(Math.PI / size * (size % 2)) + 1;
        float k = 360 / size;
        float startAngle = 90 - k * (size / 4);
        float endAngle = k * (size / 4 + size % 4 <= 0 ? 0 : 1) - 90;
        if (!(startAngle < startAngle)) {
            startAngle = endAngle;
        }
        // 整体高度，放不下时逐步缩小
        float shape_circle_cy = parentHeight;
        float halfSize;
        do {
            shape_cy = (float) (size * shape_circle_cy * scale / (2 * Math.PI + size * test * scale));
            shape_cx = shape_circle_cy - shape_cy * test;
            halfSize = shape_cx / 2;

            float shape_right = shape_cy + halfSize;
            float d = (2 * shape_right) * (float) Math.cos(Math.PI * startAngle / 180);
            if (d <= parentWidth) {
                break;
            }
            shape_circle_cy = (float) (shape_circle_cy * 0.99);

        } while (true);

        // 圆心纵坐标
        float shapeCircleTop = (parentHeight - shape_circle_cy) / 2 + shape_cy + halfSize;
        float shapeCircleLeft = parentWidth / 2;
        float angle;
        for (int i = 0; i < size; i++) {
            if (children[i] == null) continue;

            angle = (float) (360 * i / size);

            float nx, ny;
            double radians;
            // 4
            if (angle > 270) {
                radians = (angle - 270) * Math.PI / 180;
                nx = shapeCircleLeft - (float) Math.cos(radians) * shape_cy;
                ny = shapeCircleTop - (float) Math.sin(radians) * shape_cy;
            }
            // 3
            else if (angle > 180) {
                radians = (270 - angle) * Math.PI / 180;
                nx = shapeCircleLeft - (float) Math.cos(radians) * shape_cy;
                ny = (float) Math.sin(radians) * shape_cy + shapeCircleTop;
            }
            // 2
            else if (angle > 90) {
                radians = (angle - 90) * Math.PI / 180;
                nx = (float) Math.cos(radians) * shape_cy + shapeCircleLeft;
                ny = (float) Math.sin(radians) * shape_cy + shapeCircleTop;
            }
            // 1
            else {
                radians = (90 - angle) * Math.PI / 180;
                nx = (float) Math.cos(radians) * shape_cy + shapeCircleLeft;
                ny = shapeCircleTop - (float) Math.sin(radians) * shape_cy;
            }

            children[i].setAngle(angle);
            children[i].setFrame(nx + parentLeft - halfSize, ny + parentTop - halfSize, shape_cx, shape_cx);
        }
    }

    private static void layoutQuadrants(EditableObject object) {
        EditableObject[] children = object.getChildren();
        if (children == null || children.length != 4) return;
        
        float tx = object.getLeft();
        float ty = object.getTop();
        float tw = object.getWidth();
        float th = object.getHeight();
        
        // The layout is fitted into the largest centred square: x centres it horizontally when the
        // object is wider than it is tall.
        float x = (tw - th) / 2;
        float y = 0f;
        
        // When the object is taller than it is wide, the square is centred vertically instead and
        // th becomes the square's side.
        if (tw < th) {
            y = (th - tw) / 2;
            th = tw;
            x = 0f;
        }
        
        // Each quadrant is 0.39 of the square side. The offsets 0.095 and 0.515 leave a 0.03 gap
        // between quadrants and equal 0.095 margins on both sides, since 0.095 + 0.39 + 0.03 +
        // 0.39 + 0.095 = 1.
        float w = (float) (0.39 * th);
        float h = w;
        float x1 = (float) (0.095 * th);
        float y1 = x1;
        float x2 = (float) (0.515 * th);
        float y2 = x2;
        
        EditableObject[] tchildren = object.getChildShapesAlt();
        if (tchildren != null && tchildren.length > 0 && tchildren[0] != null) {
            tchildren[0].setAngle(0f);
            // The first sub-child is the background and covers the whole fitted square.
            tchildren[0].setFrame(tx + x, ty + y, th, th);
        }
        
        // Mirroring swaps the left and right columns; with mirroring, children run row by row from
        // the top left, and otherwise from the top right.
        if (object.isMirrored()) {
            if (children[0] != null) {
                children[0].setAngle(0f);
                children[0].setFrame(tx + x + x1, ty + y + y1, w, h);
            }
            
            if (children[1] != null) {
                children[1].setAngle(0f);
                children[1].setFrame(tx + x + x2, ty + y + y1, w, h);
            }
            
            if (children[2] != null) {
                children[2].setAngle(0f);
                children[2].setFrame(tx + x + x1, ty + y + y2, w, h);
            }
            
            if (children[3] != null) {
                children[3].setAngle(0f);
                children[3].setFrame(tx + x + x2, ty + y + y2, w, h);
            }
        } else {
            if (children[0] != null) {
                children[0].setAngle(0f);
                children[0].setFrame(tx + x + x2, ty + y + y1, w, h);
            }
            
            if (children[1] != null) {
                children[1].setAngle(0f);
                children[1].setFrame(tx + x + x1, ty + y + y1, w, h);
            }
            
            if (children[2] != null) {
                children[2].setAngle(0f);
                children[2].setFrame(tx + x + x2, ty + y + y2, w, h);
            }
            
            if (children[3] != null) {
                children[3].setAngle(0f);
                children[3].setFrame(tx + x + x1, ty + y + y2, w, h);
            }
        }
    }

    private static void layoutCross(EditableObject object) {
        EditableObject[] children = object.getChildren();
        // The cross needs exactly one child, the centre box, and it must have four arms as
        // sub-children, or nothing is laid out.
        if (children == null || children.length != 1) return;
        
        EditableObject[] tchildren = children[0].getChildShapesAlt();
        if (tchildren == null || tchildren.length != 4) return;
        
        float tx = object.getLeft();
        float ty = object.getTop();
        float tw = object.getWidth();
        float th = object.getHeight();
        
        // The centre box is 0.3 of the width and 0.25 of the height, centred in the object.
        float w = (float) (0.3 * tw);
        float h = (float) (0.25 * th);
        
        float x = tx + ((tw - w) / 2);
        float y = ty + ((th - h) / 2);
        
        children[0].setAngle(0f);
        children[0].setFrame(x, y, w, h);
        
        // Each arm fills one half of the object in each direction.
        w = (float) (0.5 * tw);
        h = (float) (0.5 * th);
        
        // offset that keeps the rotated arms aligned with the unrotated ones
        x = (w - h) / 2;
        
        // The inset is 0.125 of the height, half of the centre box's height, and it keeps text out
        // from under the centre box on the side of each arm that faces it.
        float inset = (float) (0.125 * th);
        
        if (object.isMirrored()) {
            if (tchildren[0] != null) {
                tchildren[0].setAngle(-90f);
                // A rotated arm has its width and height swapped and is shifted by (w - h) / 2, so
                // it lands on the same centre after rotating by 90 degrees; e.g. w 200, h 100
                // gives a shift of 50.
                tchildren[0].setFrame(tx + x, ty - x, h, w);
                tchildren[0].setInsets(0f, 0f, 0f, inset);
            }
            
            if (tchildren[1] != null) {
                tchildren[1].setAngle(0f);
                tchildren[1].setFrame(tx + w, ty, w, h);
                tchildren[1].setInsets(0f, 0f, 0f, inset);
            }
            
            if (tchildren[2] != null) {
                tchildren[2].setAngle(180f);
                tchildren[2].setFrame(tx, ty + h, w, h);
                tchildren[2].setInsets(0f, inset, 0f, 0f);
            }
            
            if (tchildren[3] != null) {
                tchildren[3].setAngle(90f);
                tchildren[3].setFrame(tx + w + x, ty + h - x, h, w);
                tchildren[3].setInsets(0f, inset, 0f, 0f);
            }
        } else {
            if (tchildren[0] != null) {
                tchildren[0].setAngle(0f);
                tchildren[0].setFrame(tx + w, ty, w, h);
                tchildren[0].setInsets(0f, 0f, 0f, inset);
            }
            
            if (tchildren[1] != null) {
                tchildren[1].setAngle(-90f);
                tchildren[1].setFrame(tx + x, ty - x, h, w);
                tchildren[1].setInsets(0f, 0f, 0f, inset);
            }
            
            if (tchildren[2] != null) {
                tchildren[2].setAngle(90f);
                tchildren[2].setFrame(tx + w + x, ty + h - x, h, w);
                tchildren[2].setInsets(0f, inset, 0f, 0f);
            }
            
            if (tchildren[3] != null) {
                tchildren[3].setAngle(180f);
                tchildren[3].setFrame(tx, ty + h, w, h);
                tchildren[3].setInsets(0f, inset, 0f, 0f);
            }
        }
    }

    private static void layoutCorners(EditableObject object) {
        EditableObject[] children = object.getChildren();
        if (children == null || children.length != 4) return;
        
        float tx = object.getLeft();
        float ty = object.getTop();
        float tw = object.getWidth();
        float th = object.getHeight();
        
        float x = (tw - th) / 2;
        float y = 0f;
        
        if (tw < th) {
            y = (th - tw) / 2;
            th = tw;
            x = 0f;
        }
        
        // Corners use the same square fit as the quadrants, but with larger tiles of 0.4 and
        // margins of 0.065, leaving a gap of 0.535 - 0.465 = 0.07 of the side.
        float w = (float) (0.4 * th);
        float h = w;
        float x1 = (float) (0.065 * th);
        float y1 = x1;
        float x2 = (float) (0.535 * th);
        float y2 = x2;
        
        EditableObject[] tchildren = object.getChildShapesAlt();
        if (tchildren != null && tchildren.length > 0 && tchildren[0] != null) {
            tchildren[0].setAngle(0f);
            tchildren[0].setFrame(tx + x, ty + y, th, th);
        }
        
        if (object.isMirrored()) {
            if (children[0] != null) {
                children[0].setAngle(0f);
                children[0].setFrame(tx + x + x1, ty + y + y1, w, h);
            }
            
            if (children[1] != null) {
                children[1].setAngle(0f);
                children[1].setFrame(tx + x + x2, ty + y + y1, w, h);
            }
            
            if (children[2] != null) {
                children[2].setAngle(0f);
                children[2].setFrame(tx + x + x1, ty + y + y2, w, h);
            }
            
            if (children[3] != null) {
                children[3].setAngle(0f);
                children[3].setFrame(tx + x + x2, ty + y + y2, w, h);
            }
        } else {
            if (children[0] != null) {
                children[0].setAngle(0f);
                children[0].setFrame(tx + x + x2, ty + y + y1, w, h);
            }
            
            if (children[1] != null) {
                children[1].setAngle(0f);
                children[1].setFrame(tx + x + x1, ty + y + y1, w, h);
            }
            
            if (children[2] != null) {
                children[2].setAngle(0f);
                children[2].setFrame(tx + x + x2, ty + y + y2, w, h);
            }
            
            if (children[3] != null) {
                children[3].setAngle(0f);
                children[3].setFrame(tx + x + x1, ty + y + y2, w, h);
            }
        }
    }

    private static void layoutPinwheel(EditableObject object) {
        EditableObject[] children = object.getChildren();
        if (children == null || children.length != 4) return;
        
        float tx = object.getLeft();
        float ty = object.getTop();
        float tw = object.getWidth();
        float th = object.getHeight();
        
        // fit a box whose height is 0.77 of its width into the bounds
        float fitw = (float) (th / 0.770);
        float x = (tw - fitw) / 2;
        float y;
        
        if (fitw > tw) {
            float fith = (float) (tw * 0.770);
            x = 0f;
            y = (th - fith) / 2;
            th = fith;
        } else {
            tw = fitw;
            y = 0f;
        }
        
        float w = (float) (0.115 * tw);
        float h = (float) (0.100 * tw);
        
        // Each blade is a square 0.433 * th on a side, with a gap of x4 = 0.02 * th. x1 and y1
        // centre the 2 by 2 blade grid inside the fitted box.
        float x2 = (float) (th * 0.433);
        float y2 = x2;
        float x3 = (float) (tw * 0.380);
        float y3 = (float) (th * 0.320);
        float x4 = (float) (th * 0.020);
        float y4 = x4;
        float x5 = (float) (x3 * 0.3);
        float y5 = (float) (y3 * 0.25);
        // The two centre labels sit shift above and below the exact middle of the box, so they are
        // 0.05 * th apart.
        float shift = (float) (th * 0.025);

        float x6 = (tw - w) / 2 + x;
        float y6 = y + ((th - h) / 2);

        EditableObject[] tchildren = object.getChildShapesAlt();

        if (object.isMirrored()) {
            if (tchildren != null && tchildren.length > 0 && tchildren[0] != null) {
                tchildren[0].setFrame(tx + x6, ty + y6 - shift, w, h);
            }

            if (tchildren != null && tchildren.length > 1 && tchildren[1] != null) {
                tchildren[1].setFrame(x6 + tx, ty + y6 + shift, w, h);
            }
            
            float x1 = (tw - (2 * x2) - x4) / 2 + x;
            float y1 = ((th - (2 * y2) - y4) / 2) + y;
            
            if (children[0] != null) {
                children[0].setAngle(0f);
                children[0].setFrame(tx + x1, ty + y1, x2, y2);
                
                // tchildren is reused for each blade's own sub-child, so the centre-label array is
                // no longer available after this point.
                tchildren = children[0].getChildShapesAlt();
                if (tchildren != null && tchildren.length > 0 && tchildren[0] != null) {
                    // Each blade's text box is pinned to the matching corner of the fitted box,
                    // not to the blade. The insets keep the text clear of the inner edges.
                    tchildren[0].setFrame(tx + x, ty + y, x3, y3);
                    tchildren[0].setInsets(0f, 0f, x5, y5);
                }
            }
            
            if (children[1] != null) {
                children[1].setAngle(90f);
                children[1].setFrame(tx + x1 + x2 + x4, ty + y1, x2, y2);
                
                tchildren = children[1].getChildShapesAlt();
                if (tchildren != null && tchildren.length > 0 && tchildren[0] != null) {
                    tchildren[0].setFrame(tx + x + tw - x3, ty + y, x3, y3);
                    tchildren[0].setInsets(x5, 0f, 0f, y5);
                }
            }
            
            if (children[2] != null) {
                children[2].setAngle(180f);
                children[2].setFrame(tx + x1 + x2 + x4, ty + y1 + y2 + y4, x2, y2);
                
                tchildren = children[2].getChildShapesAlt();
                if (tchildren != null && tchildren.length > 0 && tchildren[0] != null) {
                    tchildren[0].setFrame(tx + x + tw - x3, ty + y + th - y3, x3, y3);
                    tchildren[0].setInsets(x5, y5, 0f, 0f);
                }
            }
            
            if (children[3] != null) {
                children[3].setAngle(-90f);
                children[3].setFrame(x1 + tx, y1 + ty + y2 + y4, x2, y2);
                
                tchildren = children[3].getChildShapesAlt();
                if (tchildren != null && tchildren.length > 0 && tchildren[0] != null) {
                    tchildren[0].setFrame(tx + x, ty + y + th - y3, x3, y3);
                    tchildren[0].setInsets(0f, y5, x5, 0f);
                }
            }
        } else {
            if (tchildren != null && (tchildren.length > 0 && tchildren[0] != null)) {
                tchildren[0].setFrame(tx + x6, ty + y6 - shift, w, h);
            }

            if (tchildren != null && tchildren.length > 1 && tchildren[1] != null) {
                tchildren[1].setFrame(x6 + tx, ty + y6 + shift, w, h);
            }
            
            float x1 = (tw - (2 * x2) - x4) / 2 + x;
            float y1 = ((th - (2 * y2) - y4) / 2) + y;
            
            if (children[0] != null) {
                children[0].setAngle(90f);
                children[0].setFrame(tx + x1 + x2 + x4, ty + y1, x2, y2);
                
                tchildren = children[0].getChildShapesAlt();
                if (tchildren != null && tchildren.length > 0 && tchildren[0] != null) {
                    tchildren[0].setFrame(tx + x + tw - x3, ty + y, x3, y3);
                    tchildren[0].setInsets(x5, 0f, 0f, y5);
                }
            }
            
            if (children[1] != null) {
                children[1].setAngle(0f);
                children[1].setFrame(tx + x1, ty + y1, x2, y2);
                
                tchildren = children[1].getChildShapesAlt();
                if (tchildren != null && tchildren.length > 0 && tchildren[0] != null) {
                    tchildren[0].setFrame(tx + x, ty + y, x3, y3);
                    tchildren[0].setInsets(0f, 0f, x5, y5);
                }
            }
            
            if (children[2] != null) {
                children[2].setAngle(-90f);
                children[2].setFrame(tx + x1, ty + y1 + y2 + y4, x2, y2);
                
                tchildren = children[2].getChildShapesAlt();
                if (tchildren != null && tchildren.length > 0 && tchildren[0] != null) {
                    tchildren[0].setFrame(tx + x, ty + y + th - y3, x3, y3);
                    tchildren[0].setInsets(0f, y5, x5, 0f);
                }
            }
            
            if (children[3] != null) {
                children[3].setAngle(180f);
                children[3].setFrame(x1 + tx + x2 + x4, y1 + ty + y2 + y4, x2, y2);
                
                tchildren = children[3].getChildShapesAlt();
                if (tchildren != null && tchildren.length > 0 && tchildren[0] != null) {
                    tchildren[0].setFrame(tx + x + tw - x3, ty + y + th - y3, x3, y3);
                    tchildren[0].setInsets(x5, y5, 0f, 0f);
                }
            }
        }
    }

    private static void layoutStackedBars(EditableObject object) {
        EditableObject[] children = object.getChildren();

        if (children == null || children.length == 0) {
            return;
        }

        int count = children.length;

        float tx = object.getLeft();
        float ty = object.getTop();
        float tw = object.getWidth();
        float th = object.getHeight();

        float width = tw / count;
        float height = th / count;

        float center = tw / 2;

        // With nested children each bar grows by growth = 2 * step, where step = 0.34 * tw /
        // count; e.g. tw = 300, count = 3 gives step 34, bar widths 68, 136, 204, all centred on
        // the same vertical axis.
        if (hasNestedChildren(children)) {

            float offset = (float) (tw * 0.34);
            float step = offset / count;
            float maxw = (float) (tw * 0.66);
            float growth = step * 2;

            if (object.isMirrored()) {

                float w = growth;
                float bheight = 0f;

                for (int i = 0; i < count; i++) {
                    if (children[i] != null) {
                        float left = tx + offset;
                        float top = ty + bheight;
                        children[i].setFrame(left - (w / 2), top, w, height);
                        ShapeObject shape = children[i].getShape();
                        // shapes of type 8 are turned and get their first adjust value
                        if (shape != null && shape.getType() == 8) {
                            children[i].setAngle(180f);
                            // The adjust value scales step against the bar's own width on a 21600
                            // base, so the slanted edge stays step wide as the bar grows; e.g.
                            // step 34, w 68 gives 10800, and w 136 gives 5400.
                            shape.setAdjustValue(0, (int) (step * 21600f / w));
                        }

                        EditableObject[] tchildren = children[i].getChildShapesAlt();

                        if (tchildren != null && tchildren.length > 0 && tchildren[0] != null) {

                            tchildren[0].setAngle(180f);

                            // Each text box is indented by i steps and shrunk by the same amount,
                            // so its right edge stays at left + maxw for every row.
                            float indent = i * step;
                            tchildren[0].setFrame(left + indent, top, maxw - indent, height);
                            tchildren[0].setInsets(step, 0f, 0f, 0f);
                        }
                    }

                    w += growth;
                    bheight += height;
                }
            } else {

                float w = growth;
                float bheight = 0f;

                for (int i = 0; i < count; i++) {
                    if (children[i] != null) {
                        float top = ty + bheight;
                        // Bars are centred on tx + maxw here, the right-hand counterpart of tx +
                        // offset in the mirrored branch, since offset + maxw equals tw.
                        children[i].setFrame(tx + maxw - (w / 2), top, w, height);
                        ShapeObject shape = children[i].getShape();
                        if (shape != null && shape.getType() == 8) {
                            children[i].setAngle(180f);
                            shape.setAdjustValue(0, (int) (step * 21600f / w));
                        }

                        EditableObject[] tchildren = children[i].getChildShapesAlt();

                        if (tchildren != null && tchildren.length > 0 && tchildren[0] != null) {

                            tchildren[0].setAngle(180f);

                            // The text box keeps its left edge at tx and loses one step of width
                            // per row, so it ends where the bar's slanted edge begins.
                            tchildren[0].setFrame(tx, top, maxw - (i * step), height);
                            tchildren[0].setInsets(0f, 0f, step, 0f);
                        }
                    }

                    w += growth;
                    bheight += height;
                }
            }
        } else {
            float w = width;
            float bheight = 0f;

            for (int i = 0; i < count; i++) {
                if (children[i] != null) {
                    children[i].setFrame(tx + center - (w / 2), ty + bheight, w, height);
                    ShapeObject shape = children[i].getShape();
                    if (shape != null && shape.getType() == 8) {
                        children[i].setAngle(180f);
                        // Without nested children, bar i has width (i + 1) * width, so 10800 *
                        // width / w halves with each bar: 10800, 5400, 3600 and so on.
                        shape.setAdjustValue(0, (int) (10800f * width / w));
                    }
                }

                w += width;
                bheight += height;
            }
        }
    }

    private static void layoutStackedBarsWide(EditableObject object) {
        EditableObject[] children = object.getChildren();

        if (children == null || children.length == 0) {
            return;
        }

        int count = children.length;

        float tx = object.getLeft();
        float ty = object.getTop();
        float tw = object.getWidth();
        float th = object.getHeight();

        float width = tw / count;
        float height = th / count;

        float center = tw / 2;

        if (hasNestedChildren(children)) {

            // The wide variant runs from widest to narrowest: w starts at 0.68 * tw and drops by 2
            // * step each row, with step = w / (2 * count), so the last bar is w / count wide and
            // never reaches zero.
            float w = (float) (0.68 * tw);
            float maxw = (float) (0.66 * tw);
            float step = w / (count * 2);

            if (object.isMirrored()) {

                float offset = (float) (tw * 0.34);
                float bheight = 0f;

                for (int i = 0; i < count; i++) {
                    if (children[i] != null) {
                        float left = tx + offset;
                        float top = ty + bheight;
                        children[i].setFrame(left - (w / 2), top, w, height);
                        ShapeObject shape = children[i].getShape();
                        // shapes of type 8 are turned and get their first adjust value
                        if (shape != null && shape.getType() == 8) {
                            children[i].setAngle(0f);
                            shape.setAdjustValue(0, (int) (step * 21600f / w));
                        }

                        EditableObject[] tchildren = children[i].getChildShapesAlt();

                        if (tchildren != null && tchildren.length > 0 && tchildren[0] != null) {

                            tchildren[0].setAngle(0f);

                            // Rows are indented in reverse order here, (count - i - 1) steps,
                            // matching the bars that narrow downward.
                            float indent = (count - i - 1) * step;
                            tchildren[0].setFrame(left + indent, top, maxw - indent, height);
                            tchildren[0].setInsets(step, 0f, 0f, 0f);
                        }
                    }

                    // The width decreases here instead of growing, so the first row is the widest.
                    w -= step * 2;
                    bheight += height;
                }
            } else {

                float bheight = 0f;

                for (int i = 0; i < count; i++) {
                    if (children[i] != null) {
                        float top = ty + bheight;
                        children[i].setFrame(tx + maxw - (w / 2), top, w, height);
                        ShapeObject shape = children[i].getShape();
                        if (shape != null && shape.getType() == 8) {
                            children[i].setAngle(0f);
                            shape.setAdjustValue(0, (int) (step * 21600f / w));
                        }

                        EditableObject[] tchildren = children[i].getChildShapesAlt();

                        if (tchildren != null && tchildren.length > 0 && tchildren[0] != null) {

                            tchildren[0].setAngle(0f);

                            tchildren[0].setFrame(tx, top, maxw - (((count - i) - 1) * step), height);
                            tchildren[0].setInsets(0f, 0f, step, 0f);
                        }
                    }

                    w -= step * 2;
                    bheight += height;
                }
            }
        } else {
            float bheight = 0f;

            for (int i = 0; i < count; i++) {
                if (children[i] != null) {
                    // Without nested children each bar is centred on tx + tw / 2 from the original
                    // width, while tw itself shrinks by width per row; center is computed before
                    // the loop, so the shrinking tw only changes the bar width and not the axis.
                    children[i].setFrame(tx + center - (tw / 2), ty + bheight, tw, height);
                    ShapeObject shape = children[i].getShape();
                    if (shape != null && shape.getType() == 8) {
                        children[i].setAngle(0f);
                        // Here tw is the current bar width, so the adjust value rises row by row:
                        // with count 4 it is 2700, 3600, 5400, 10800.
                        shape.setAdjustValue(0, (int) (10800f * width / tw));
                    }
                }

                // tw is reused as the current bar width from this point on, so it no longer holds
                // the object's width.
                tw -= width;
                bheight += height;
            }
        }
    }

    // Places the children inside a centred square: one child fills it, four or nine children
    // tile it as rows of upright and inverted cells (rotation 0 / 180).
    private static void arrangeChildren(EditableObject c) {
        EditableObject[] children = c.getChildren();
        if ((children == null) || (children.length == 0)) {
            return;
        }

        int length = children.length;
        final float cx = c.getX();
        final float cy = c.getY();
        final float cw = c.getWidth();
        final float ch = c.getHeight();
        // The square side is the shorter edge. For example, a 200x100 parent gives width 100.
        float width = cw > ch ? ch : cw;

        // These offsets centre the square on the longer axis. The 200x100 parent gives sx 50 and
        // sy 0.
        float sx = (cw - width) / 2;
        float sy = (ch - width) / 2;
        // Only counts of 1, 4 and 9 are placed; any other count leaves every child's bounds and
        // rotation unchanged.
        if (length == 1) {
            children[0].setAngle(0.0F);
            children[0].setFrame(cx + sx, cy + sy, width, width);
        } else if (length == 4) {
            float cellSize = (float) (width*0.5);
            // Cells step by half their own width, so neighbours in a row overlap by half. With
            // width 100, cells are 50 wide at offsets 0, 25 and 50.
            float ignoreWidth = (float) (width*0.25);
            children[0].setAngle(0.0F);
            children[0].setFrame(cx + sx + ignoreWidth, cy + sy, cellSize, cellSize);
            float y = sy + cellSize;
            if (c.isLeftToRight()) {
                for (int i = 1; i < length; i++) {
                    children[i].setAngle(i%2 == 1 ? 0.0F : 180.0F);
                    children[i].setFrame(cx + sx + (i - 1) * ignoreWidth, cy + y, cellSize, cellSize);
                }
            } else {
                for (int i = 1; i < length; i++) {
                    children[i].setAngle(i%2 == 1 ? 0.0F : 180.0F);
                    // Right-to-left mirrors the row: i = 1..3 gives offsets 50, 25 and 0.
                    children[i].setFrame(cx + sx + (3 - i) * ignoreWidth, cy + y, cellSize, cellSize);
                }
            }
        } else if (length == 9) {
            float cellSize = (float) (width*0.33);
            // The step is again half a cell, 0.165 being half of 0.33.
            float ignoreWidth = (float) (width*0.165);
            children[0].setAngle(0.0F);
            children[0].setFrame(cx + sx + cellSize, cy + sy, cellSize, cellSize);
            float y = sy + cellSize;
            if (c.isLeftToRight()) {
                for (int i = 1; i < 4; i++) {
                    children[i].setAngle(i%2 == 1 ? 0.0F : 180.0F);
                    children[i].setFrame(cx + sx + i * ignoreWidth, cy + y, cellSize, cellSize);
                }
                y += cellSize;
                for (int i = 4; i < length; i++) {
                    // The parity flips from the row above, so i = 4 starts this row upright.
                    children[i].setAngle(i%2 == 0 ? 0.0F : 180.0F);
                    children[i].setFrame(cx + sx + (i - 4) * ignoreWidth, cy + y, cellSize, cellSize);
                }
            } else {
                for (int i = 1; i < 4; i++) {
                    children[i].setAngle(i%2 == 1 ? 0.0F : 180.0F);
                    children[i].setFrame(cx + sx + (4 - i) * ignoreWidth, cy + y, cellSize, cellSize);
                }
                y += cellSize;
                for (int i = 4; i < length; i++) {
                    children[i].setAngle(i%2 == 0 ? 0.0F : 180.0F);
                    children[i].setFrame(cx + sx + (8 - i) * ignoreWidth, cy + y, cellSize, cellSize);
                }
            }
        }
    }

	/**
	 * Places the children of a shape in a cycle: side by side for two, a triangle for three,
	 * a diamond for four and a ring for more. The first connector of each child is set on
	 * the way to the next child, and the last one closes the cycle.
	 */
	private static void arrange(EditableObject e) {
		// A null or empty child array leaves the shape untouched. Null entries are skipped one by
		// one further down.
		EditableObject[] children = e.getChildren();
		if (children == null || children.length == 0) {
			return;
		}
		
		int len = children.length;		
		
		float x = e.getX();
		float y = e.getY();
		float w0 = e.getWidth();
		float h0 = e.getHeight();
		// side of the largest square centred in the bounds
		float l = (w0 < h0) ? w0 : h0;
		float offx = (w0 - l) / 2f;
		float offy = (h0 - l) / 2f;
		
		EditableObject lc;
		EditableObject[] conn;
		
		if (len == 1) {
			if(children[0] != null) {
				children[0].setRotation(0);
				children[0].setFrame(x + offx, y + offy, l, l);
			}
		} else if (len == 2) {
		/** Placing two children **/
			float rw = w0/2.5f;
			// Children are rw-sided squares. With w0=250, rw=100 and the connector width rh is
			// about 62.3.
			float rh = (float) (rw * 0.6234);
			
			// Tall children would overflow, so they are capped at the bounds height and the
			// connector width is taken from the spare width instead.
			if(rw>h0) {
				rh = h0/2f + (w0-h0*2f)*0.515f;
				rw = h0; 
			}
			
			float fh = (float) (rw*0.3375);
			float fy = (float) (fh *0.58);
			// Centres the row of children vertically. It is negative when rw was capped below h0.
			float px = (h0 - rw)/2f;
			
			
			// Clockwise puts child 0 on the left, otherwise on the right. The connector above the
			// row points right (0) or left (180), so each child's first connector leads to the
			// next child.
			if(e.isLeftToRight()) {
				if(children[0] != null) {
					children[0].setRotation(0);
					children[0].setFrame(x, y + px, rw, rw);
					conn = children[0].getConnectors();
					lc = conn != null && conn.length > 0 ? conn[0] : null;
					if(lc != null) {
						lc.setRotation(0);						
						lc.setFrame(x + (w0 - rh)/2, y + px + fy - fh, rh,fh);
					}
				}
				
				if(children[1] != null) {
					children[1].setRotation(0);
					children[1].setFrame(x + w0 - rw, y + px, rw, rw);
					conn = children[1].getConnectors();
					lc = conn != null && conn.length > 0 ? conn[0] : null;
					if(lc != null) {
						lc.setRotation(180);						
						lc.setFrame(x + (w0 - rh)/2, y + px + rw - fy, rh, fh);
					}
				}
			}else {
				if(children[0] != null) {
					children[0].setRotation(0);
					children[0].setFrame(x + w0 - rw, y + px, rw, rw);
					conn = children[0].getConnectors();
					lc = conn != null && conn.length > 0 ? conn[0] : null;
					if(lc != null) {
						lc.setRotation(180);						
						lc.setFrame(x + (w0 - rh)/2, y + px + fy - fh, rh,fh);
					}
				}
				
				if(children[1] != null) {
					children[1].setRotation(0);
					children[1].setFrame(x, y + px, rw, rw);					
					conn = children[1].getConnectors();
					lc = conn != null && conn.length > 0 ? conn[0] : null;
					if(lc != null) {						
						lc.setRotation(0);						
						lc.setFrame(x + (w0 - rh)/2, y + px + rw - fy, rh, fh);
					}
				}
			}				
		
		} else if(len == 3) {
			// The triangle is 2.3*rw high (the bottom row starts at 1.3*rw) and 2.5*rw wide (the
			// right child starts at 1.5*rw). Size by height first.
			float rw = h0/2.3f;
			float dx	= (float) (w0 - rw*2.5)/2f;
			float dy;
			
			// Too narrow for height-based sizing, so size by width and centre vertically instead.
			if(dx < 0) {
				rw = (float) (w0/2.5);
				dy = (h0 - 2.3f*rw)/2f;
				dx = 0;
			} else {
				dy = 0;
			}
			
			float px = rw/2f;
			float py = (float) (1.3 * rw);
			float fw = (float) (px * 0.53);
			float fh = (float) (px * 0.67);
			
			// Child 0 is always at the top apex. The direction only swaps which bottom corner is
			// next, and the connector angles follow (60/180/300 against 120/0/240).
			if(e.isLeftToRight()) {
				if(children[0] != null) {
					children[0].setRotation(0);
					children[0].setFrame(x + (w0-rw)/2, y + dy, rw, rw);					
					conn = children[0].getConnectors();
					lc = conn != null && conn.length > 0 ? conn[0] : null;					
					if(lc != null) {
						lc.setRotation(60);
						lc.setFrame(x + dx + (float) (rw * 1.625) - fw/2f, y + dy + (float) (rw * 1.15) - fh/2f, fw, fh);
					}
				}
				
				if(children[1] != null) {
					children[1].setRotation(0);
					children[1].setFrame(x + dx + px + rw, y + dy + py, rw, rw);					
					conn = children[1].getConnectors();
					lc = conn != null && conn.length > 0 ? conn[0] : null;
					if(lc != null) {
						lc.setRotation(180);
						lc.setFrame(x + dx + (float) (rw * 1.25) - fw/2f, y + dy + (float) (1.8 * rw) - fh/2f, fw, fh);
					}
				}
				
				if(children[2] != null) {
					children[2].setRotation(0);
					children[2].setFrame(x + dx, y + dy + py, rw, rw);				
					conn = children[2].getConnectors();
					lc = conn != null && conn.length > 0 ? conn[0] : null;
					if(lc != null) {
						lc.setRotation(300);
						lc.setFrame(x + dx + (float) (rw * 0.875) - fw/2f, y + dy + (float) (rw * 1.15) - fh/2f, fw, fh);	
					}
				}
			} else {
				if(children[0] != null) {
					children[0].setRotation(0);
					children[0].setFrame(x + (w0-rw)/2, y + dy, rw, rw);				
					conn = children[0].getConnectors();
					lc = conn != null && conn.length > 0 ? conn[0] : null;
					if(lc != null) {
						lc.setRotation(120);
						lc.setFrame(x + dx + (float) (rw * 0.875) - fw/2f, y + dy + (float) (rw * 1.15) - fh/2f, fw, fh);
					}
				}
				
				if(children[1] != null) {
					children[1].setRotation(0);
					children[1].setFrame(x + dx, y + dy + py, rw, rw);					
					conn = children[1].getConnectors();
					lc = conn != null && conn.length > 0 ? conn[0] : null;
					if(lc != null) {
						lc.setRotation(0);
						lc.setFrame(x + dx + (float) (rw * 1.25) - fw/2f, y + dy + (float) (rw * 1.8) - fh/2f, fw, fh);							
					}
				}
				
				if(children[2] != null) {
					children[2].setRotation(0);
					children[2].setFrame(x + dx + px + rw, y + dy + py, rw, rw);					
					conn = children[2].getConnectors();
					lc = conn != null && conn.length > 0 ? conn[0] : null;
					if(lc != null) {
						lc.setRotation(240);
						lc.setFrame(x + dx + (float) (1.625 * rw) - fw/2f, y + dy + (float) (rw * 1.15) - fh/2f, fw, fh);							
					}
				}
			}			
		} else if(len == 4) {
			// Three cells across the diamond span 2*dx + rw = 3.12*rw, so the diamond exactly
			// fills the centred square of side l.
			float rw = (float) (l/3.12);
			float dx = (float) (1.06 * rw);
			float fw = (float) (rw * 0.265);
			float fh = (float) (rw * 0.335);
			float dy = (float) (rw * 1.03);
			float bx;
			float by;
			
			// Clockwise order runs top, right, bottom, left, and counter-clockwise runs top, left,
			// bottom, right. Connector angles step by 90 degrees in the matching direction.
			if(e.isLeftToRight()) {
				if(children[0] != null) {
					children[0].setRotation(0);
					bx = x + offx + dx;
					by = y + offy;
					children[0].setFrame(bx, by, rw, rw);
					conn = children[0].getConnectors();
					lc = conn != null && conn.length > 0 ? conn[0] : null;
					if(lc != null) {
						lc.setRotation(45);
						lc.setFrame(bx + dy - fw/2f, by + dy - fh/2f, fw, fh);
					}
				}
				
				if(children[1] != null) {
					children[1].setRotation(0);
					bx = x + offx;
					by = y + offy + dx;
					children[1].setFrame(bx + 2*dx, by, rw, rw);
					conn = children[1].getConnectors();
					lc = conn != null && conn.length > 0 ? conn[0] : null;
					if(lc != null) {
						lc.setRotation(135);
						lc.setFrame(bx + dx + dy - fw/2f, by + dy - fh/2f, fw, fh);
					}
				}
				
				if(children[2] != null) {
					children[2].setRotation(0);
					bx = x + offx;
					by = y + offy;
					children[2].setFrame(bx + dx, by + 2*dx, rw, rw);
					conn = children[2].getConnectors();
					lc = conn != null && conn.length > 0 ? conn[0] : null;
					if(lc != null) {
						lc.setRotation(225);
						lc.setFrame(bx + dy - fw/2f, by + dx + dy - fh/2f, fw, fh);
					}
				}
				
				if(children[3] != null) {
					children[3].setRotation(0);
					bx = x + offx;
					by = y + offy;
					children[3].setFrame(bx, by + dx, rw, rw);
					conn = children[3].getConnectors();
					lc = conn != null && conn.length > 0 ? conn[0] : null;
					if(lc != null) {
						lc.setRotation(315);
						lc.setFrame(bx + dy - fw/2f, by + dy - fh/2f, fw, fh);
					}
				}
			} else {
				if(children[0] != null) {
					children[0].setRotation(0);
					bx = x + offx;
					by = y + offy;
					children[0].setFrame(bx + dx, by, rw, rw);
					conn = children[0].getConnectors();
					lc = conn != null && conn.length > 0 ? conn[0] : null;
					if(lc != null) {
						lc.setRotation(135);
						lc.setFrame(bx + dy - fw/2f, by + dy - fh/2f, fw, fh);
					}
				}
				
				if(children[1] != null) {
					children[1].setRotation(0);
					bx = x + offx;
					by = y + offy + dx;
					children[1].setFrame(bx, by, rw, rw);
					conn = children[1].getConnectors();
					lc = conn != null && conn.length > 0 ? conn[0] : null;
					if(lc != null) {
						lc.setRotation(45);
						lc.setFrame(bx + dy - fw/2f, by + dy - fh/2f, fw, fh);
					}
				}
				
				if(children[2] != null) {
					children[2].setRotation(0);
					bx = x + offx + dx;
					by = y + offy;
					children[2].setFrame(bx, by + 2*dx, rw, rw);
					conn = children[2].getConnectors();
					lc = conn != null && conn.length > 0 ? conn[0] : null;
					if(lc != null) {
						lc.setRotation(315);
						lc.setFrame(bx + dy - fw/2f, by + dx + dy - fh/2f, fw, fh);
					}
				}
				
				if(children[3] != null) {
					children[3].setRotation(0);
					bx = x + offx;
					by = y + offy;
					children[3].setFrame(bx + 2*dx, by + dx, rw, rw);
					conn = children[3].getConnectors();
					lc = conn != null && conn.length > 0 ? conn[0] : null;
					if(lc != null) {
						lc.setRotation(225);
						lc.setFrame(bx + dx + dy - fw/2f, by + dy - fh/2f, fw, fh);
					}
				}
			}
			
			
		} else {
			// For an even count cos(0)+1 = 2. For five, cos(pi/5)+1 is about 1.81.
			float cr = (float) Math.cos(Math.PI/len * (len % 2)) + 1.0f;
		
			// Integer division, so for len=7 the step is 51 degrees.
			int dv = 360/len;
			int dt = len/4;			
			
			float sr = 90 - dv*dt;
			float er = dv * (dt + len % 4 > 0 ? 1 : 0) - 90;
			if(!(sr < sr)) {
				sr = er;
			}
			
			// shrink the ring until it fits the width
			float lr = h0;
			
			// The loop ends only once the ring's width g fits w0. Each pass shrinks the ring
			// diameter by 1 percent of lr.
			while (true) {
				float n = len * 1.6f;
				// k is the ring radius from child centre to ring centre. For len=6 and lr=100:
				// n=9.6, k is about 37.7, size about 24.7 and ls about 12.3.
				float k = n * lr / (float) (n * cr + 2 * Math.PI);
				float size = lr - k * cr;
				float ls = size/2f;
				
				float g = (k + ls) * 2.0f * (float) Math.cos(sr*Math.PI/180.0);
				if(g<=w0) {
					float cw = w0/2f;
					// Centres a shrunk ring vertically inside h0. The top child's centre sits k +
					// ls below the ring's top.
					float ch2 = (h0 - lr)/2f + k + ls;
					float dw = (float) (size * 0.265);
					float dh = (float) (size * 0.335);
					
					// Half the angular step, again an integer division. For len=7 it is 25. It
					// rotates each connector to lie along the chord between neighbours.
					float pasx = 180/len;
					
					// connectors of the previous child, placed between it and the current one
					EditableObject[] ll = null;
					float sx = 0, sy = 0;
					float curx = 0, cury = 0;
					
					if(e.isLeftToRight()) {
						for (int i = 0; i < len; i++) {
							if(children[i] != null) {
								// 0 is the top and angles grow clockwise on screen. The four
								// branches below all work out to px = cw + sin(value)*k and py =
								// ch2 - cos(value)*k.
								float value = i*360/len;
								float px;
								float py;
								
								if(value > 270) {
									double angle = (value - 270.0f)*Math.PI/180.0;
									px = cw - (float) Math.cos(angle)*k;
									py = ch2 - (float) Math.sin(angle)*k;
								} else if (value > 180) {
									double angle = (270.0f - value)*Math.PI/180.0;
									px = cw - (float) Math.cos(angle)*k;
									py = ch2 + (float) Math.sin(angle)*k;
								} else if (value > 90) {									
									double angle = (value - 90.0f)*Math.PI/180.0;
									px = cw + (float) Math.cos(angle)*k;
									py = ch2 + (float) Math.sin(angle)*k;
								} else {
									double angle = (90.0f - value)*Math.PI/180.0;
									px = cw + (float) Math.cos(angle)*k;
									py = ch2 - (float) Math.sin(angle)*k;
								}
								
								children[i].setRotation(0);
								children[i].setFrame(x + px - ls, y + py - ls, size, size);
								if(ll != null && ll.length > 0 && ll[0] != null) {
									ll[0].setAngle(value - pasx);
									// Both ternary arms yield the midpoint of the previous and
									// current centres, so the connector sits halfway along that
									// chord.
									ll[0].setFrame(x + (px < curx ? px + (curx - px)/2f : curx + (px - curx)/2f) - dw/2f,
											y + (py < cury ? py + (cury - py)/2f : cury + (py - cury)/2f) - dh/2f, dw, dh);
								}
								
								// Null children are skipped without clearing ll, so a connector
								// spans to the next non-null child.
								ll = children[i].getConnectors();
								// The last child's connector closes the cycle at the midpoint
								// towards the first child's centre, stored in sx/sy.
								if(i == len - 1 && ll != null && ll.length > 0 && ll[0] != null) {
									ll[0].setAngle(value + pasx);
									ll[0].setFrame(x + (px < sx ? px + (sx - px)/2f : sx + (px - sx)/2f) - dw/2f,
											y + (py < sy ? py + (sy - py)/2f : sy + (py - sy)/2f) - dh/2f, dw, dh);
								}
								
								if(i==0) {
									sx = px;
									sy = py;
								}
								
								curx = px;
								cury = py;
							}
						}
					} else {
						for (int i = 0; i < len; i++) {
							if(children[i] != null) {
								// Counter-clockwise mirrors the angles, with value 360 putting
								// child 0 at the top. The extra -180 turns connectors to point the
								// other way round the ring.
								float value = 360 - i*360/len;
								float px;
								float py;
								
								if(value > 270) {
									double angle = (value - 270.0f)*Math.PI/180.0;
									px = cw - (float) Math.cos(angle)*k;
									py = ch2 - (float) Math.sin(angle)*k;
								} else if (value > 180) {
									double angle = (270.0f - value)*Math.PI/180.0;
									px = cw - (float) Math.cos(angle)*k;
									py = ch2 + (float) Math.sin(angle)*k;
								} else if (value > 90) {									
									double angle = (value - 90.0f)*Math.PI/180.0;
									px = cw + (float) Math.cos(angle)*k;
									py = ch2 + (float) Math.sin(angle)*k;
								} else {
									double angle = (90.0f - value)*Math.PI/180.0;
									px = cw + (float) Math.cos(angle)*k;
									py = ch2 - (float) Math.sin(angle)*k;
								}
								
								children[i].setRotation(0);
								children[i].setFrame(x + px - ls, y + py - ls, size, size);
								if(ll != null && ll.length > 0 && ll[0] != null) {
									ll[0].setAngle(value + pasx - 180);
									ll[0].setFrame(x + (px < curx ? px + (curx - px)/2f : curx + (px - curx)/2f) - dw/2f,
											y + (py < cury ? py + (cury - py)/2f : cury + (py - cury)/2f) - dh/2f, dw, dh);
								}											
								
								ll = children[i].getConnectors();
								if(i == len - 1 && ll != null && ll.length > 0 && ll[0] != null) {
									ll[0].setAngle(value - pasx - 180);
									ll[0].setFrame(x + (px < sx ? px + (sx - px)/2f : sx + (px - sx)/2f) - dw/2f,
											y + (py < sy ? py + (sy - py)/2f : sy + (py - sy)/2f) - dh/2f, dw, dh);
								}
								
								if(i==0) {
									sx = px;
									sy = py;
								}
								
								curx = px;
								cury = py;
							}
						}
					}
					
					break;
				}
				
				lr*=0.99;
			}
			
		}
				
	}

    // Places the child shapes of the item around a ring and fits the connector
    // shape attached to each child between neighbouring children.
    private static void arrangeRing(EditableObject item) {
        final EditableObject[] children = item.getChildren();
        final int count = children == null? 0: children.length;
        if(count == 0)
            return;
        final float originX = item.getX();
        final float originY = item.getY();
        final float originW = item.getWidth();
        final float originH = item.getHeight();

        // A single child gets a 2:1 cell centred in the item. The cell spans the full width unless
        // that is too tall, in which case it spans the full height instead. For example, 200x60
        // gives a 200x100 cell, which is too tall, so it becomes 120x60 at offsetX 40.
        if(count == 1) {
            if(children[0] == null)
                return;
            float cellW = originW;
            float cellH = originW / 2;
            float offsetX = 0f;
            float offsetY = (originH - cellH) / 2;
            if(offsetY < 0) {
                cellW = originH * 2;
                cellH = cellW / 2;
                offsetX = (originW - cellW) / 2;
                offsetY = 0f;
            }
            children[0].setAngle(0f);
            children[0].setFrame(originX + offsetX, originY + offsetY, cellW, cellH);
        } else if(count == 2) {
            // The two cells are stacked with a 1.3*cellH gap, so the column is 3.3*cellH tall. The
            // second cell starts at 2.3*cellH, and the connector sits in the gap rotated by +90 or
            // -90.
            float cellH = originH / 3.3f;
            float cellW = cellH * 2f;
            float offsetX = (originW - cellW) / 2f;
            float offsetY = 0f;
            // When the height-driven 2:1 cell is too wide, the width limits it. Then maxW plus
            // 0.07*maxW of margin on each side equals originW, because 1.14*maxW = originW. The
            // column is then centred vertically.
            float maxW = originW / 1.14f;
            if(cellW > maxW) {
                cellH = maxW / 2f;
                offsetY = (float)(originH - cellH * 3.3) / 2f;
                offsetX = (float)(maxW * 0.07);
                cellW = maxW;
            }
            float txtW = (float) (cellW * 0.52);
            float txtH = (float) (cellW * 0.175);
            // The connector is rotated a quarter turn, so this shifts its unrotated box to keep
            // the rotated box centred in the gap between cells.
            float txtOffsetX = (txtW - txtH) / 2f;
            if(children[0] != null) {
                children[0].setAngle(0f);
                children[0].setFrame(originX + offsetX, originY + offsetY, cellW, cellH);
                EditableObject[] child = children[0].getConnectors();
                if(child != null && child.length > 0 && child[0] != null) {
                    child[0].setAngle(90f);
                    child[0].setFrame(originX+offsetX+(cellW-txtH)/2f-txtOffsetX, originY + offsetY + cellH + 0.065f * cellW + txtOffsetX, txtW, txtH);
                }
            }
            if(children[1] != null) {
                children[1].setAngle(0f);
                children[1].setFrame(originX + offsetX, originY + offsetY + (float)(cellH * 2.3), cellW, cellH);
                EditableObject[] child = children[1].getConnectors();
                if (child != null && child.length > 0 && child[0] != null) {
                    child[0].setAngle(-90f);
                    child[0].setFrame(originX + offsetX + (cellW - txtH) / 2f - txtOffsetX, originY + offsetY + cellH + cellW * 0.065f + txtOffsetX, txtW, txtH);
                }
            }
        } else if(count == 3) {
            // Three cells sit in a triangle 2.65*cellW wide and 3.86*cellH tall. The bottom cells
            // start at 0 and at subX = 1.65*cellW, so the right one ends at 2.65*cellW. The bottom
            // row starts at subY = 2.86*cellH.
            float cellH = originH / 3.86f;
            float cellW = 2f * cellH;
            float offsetX = (float) (originW - 2.65 * cellW) / 2f;
            float offsetY = 0f;
            // A negative offset means the triangle is wider than the item, so the width drives the
            // size and the triangle is centred vertically.
            if (offsetX < 0f) {
                cellW = (float) (originW / 2.65);
                cellH = cellW / 2f;
                offsetX = 0f;
                offsetY = (originH - 3.86f * cellH) / 2;
            }
            float subX = (float) (cellW * 1.65);
            float subY = (float) (cellH * 2.86);
            float txtW = (float) (cellW * 0.52);
            float txtH = (float) (cellW * 0.175);

            // Clockwise and counter-clockwise use the same three cells in mirrored order.
            // Connector angles step by 120 degrees in the direction of travel, and each connector
            // lies between its child and the next one.
            if (item.isLeftToRight()) {
                if (children[0] != null) {
                    children[0].setAngle(0f);
                    children[0].setFrame((originW - cellW) / 2 + originX, offsetY + originY, cellW, cellH);
                    EditableObject[] child = children[0].getConnectors();
                    if (child != null && child.length > 0 && child[0] != null) {
                        child[0].setAngle(60f);
                        child[0].setFrame(offsetX + originX + (float) (cellW * 1.7375) - txtW / 2f, offsetY + originY + (float) (cellH * 1.93) - txtH / 2f, txtW, txtH);
                    }
                }
                if (children[1] != null) {
                    children[1].setAngle(0f);
                    children[1].setFrame(offsetX + originX + subX, offsetY + originY + subY, cellW, cellH);
                    EditableObject[] child = children[1].getConnectors();
                    if (child != null && child.length > 0 && child[0] != null) {
                        child[0].setAngle(180f);
                        child[0].setFrame(offsetX + originX + (float) (cellW * 1.065), offsetY + originY + subY + (cellH - txtH) / 2f, txtW, txtH);
                    }
                }
                if (children[2] != null) {
                    children[2].setAngle(0f);
                    children[2].setFrame(offsetX + originX, offsetY + originY + subY, cellW, cellH);
                    EditableObject[] child = children[2].getConnectors();
                    if (child != null && child.length > 0 && child[0] != null) {
                        child[0].setAngle(300f);
                        child[0].setFrame(offsetX + originX + (float) (cellW * 0.9125) - txtW / 2f, offsetY + originY + (float) (cellH * 1.93) - txtH / 2f, txtW, txtH);
                    }
                }
            } else {
                if (children[0] != null) {
                    children[0].setAngle(0f);
                    children[0].setFrame((originW - cellW) / 2 + originX, offsetY + originY, cellW, cellH);
                    EditableObject[] child = children[0].getConnectors();
                    if (child != null && child.length > 0 && child[0] != null) {
                        child[0].setAngle(120f);
                        child[0].setFrame(offsetX + originX + (float) (cellW * 0.9125) - txtW / 2f, offsetY + originY + (float) (cellH * 1.93) - txtH / 2f, txtW, txtH);
                    }
                }
                if (children[1] != null) {
                    children[1].setAngle(0f);
                    children[1].setFrame(offsetX + originX, offsetY + originY + subY, cellW, cellH);
                    EditableObject[] child = children[1].getConnectors();
                    if (child != null && child.length > 0 && child[0] != null) {
                        child[0].setAngle(0f);
                        child[0].setFrame(offsetX + originX + (float) (cellW * 1.065), offsetY + originY + subY + (cellH - txtH) / 2f, txtW, txtH);
                    }
                }
                if (children[2] != null) {
                    children[2].setAngle(0f);
                    children[2].setFrame(offsetX + originX + subX, offsetY + originY + subY, cellW, cellH);
                    EditableObject[] child = children[2].getConnectors();
                    if (child != null && child.length > 0 && child[0] != null) {
                        child[0].setAngle(240f);
                        child[0].setFrame(offsetX + originX + (float) (cellW * 1.7375) - txtW / 2f, offsetY + originY + (float) (cellH * 1.93) - txtH / 2f, txtW, txtH);
                    }
                }
            }
        } else if(count == 4) {
            // Four cells form a diamond 2.9226*cellW wide and 4.8452*cellH tall. Side cells start
            // at 1.9226*cellH, the right one at 1.9226*cellW, and the bottom one at 3.8452*cellH,
            // so it ends exactly at the height.
            float cellH = originH / 4.8452f;
            float cellW = 2f * cellH;
            float offsetX = (float) (originW - 2.9226 * cellW) / 2f;
            float offsetY = 0f;
            // Same fallback as the three-child case: when the diamond is too wide for the item,
            // the width drives the size and the diamond is centred vertically.
            if (offsetX < 0f) {
                cellW = (float) (originW / 2.9226);
                cellH = cellW / 2f;
                offsetX = 0f;
                offsetY = (originH - 4.8452f * cellH) / 2;
            }
            float txtW = (float) (cellW * 0.52);
            float txtH = (float) (cellW * 0.175);

            // Connectors sit at the four midpoints between neighbouring cells, rotated 45, 135,
            // 225 and 315 degrees. Their order, and the angle each one gets, reverses with
            // direction.
            if (item.isLeftToRight()) {
                if (children[0] != null) {
                    children[0].setAngle(0f);
                    children[0].setFrame((originW - cellW) / 2 + originX, offsetY + originY, cellW, cellH);
                    EditableObject[] child = children[0].getConnectors();
                    if (child != null && child.length > 0 && child[0] != null) {
                        child[0].setAngle(45f);
                        child[0].setFrame(offsetX + originX + (float) (cellW * 1.94195) - txtW / 2f, offsetY + originY + (float) (cellH * 1.4613) - txtH / 2f, txtW, txtH);
                    }
                }
                if (children[1] != null) {
                    children[1].setAngle(0f);
                    children[1].setFrame(offsetX + originX + (float) (cellW * 1.9226), offsetY + originY + (float) (cellH * 1.9226), cellW, cellH);
                    EditableObject[] child = children[1].getConnectors();
                    if (child != null && child.length > 0 && child[0] != null) {
                        child[0].setAngle(135f);
                        child[0].setFrame(offsetX + originX + (float) (cellW * 1.94195) - txtW / 2f, offsetY + originY + (float) (cellH * 3.3839) - txtH / 2f, txtW, txtH);
                    }
                }
                if (children[2] != null) {
                    children[2].setAngle(0f);
                    children[2].setFrame((originW - cellW) / 2 + originX, offsetY + originY + (float) (cellH * 3.8452), cellW, cellH);
                    EditableObject[] child = children[2].getConnectors();
                    if (child != null && child.length > 0 && child[0] != null) {
                        child[0].setAngle(225f);
                        child[0].setFrame(offsetX + originX + (float) (cellW * 0.98065) - txtW / 2f, offsetY + originY + (float) (cellH * 3.3839) - txtH / 2f, txtW, txtH);
                    }
                }
                if (children[3] != null) {
                    children[3].setAngle(0f);
                    children[3].setFrame(offsetX + originX, offsetY + originY + (float) (cellH * 1.9226), cellW, cellH);
                    EditableObject[] child = children[3].getConnectors();
                    if (child != null && child.length > 0 && child[0] != null) {
                        child[0].setAngle(315f);
                        child[0].setFrame(offsetX + originX + (float) (cellW * 0.98065) - txtW / 2f, offsetY + originY + (float) (cellH * 1.4613) - txtH / 2f, txtW, txtH);
                    }
                }
            } else {
                if (children[0] != null) {
                    children[0].setAngle(0f);
                    children[0].setFrame((originW - cellW) / 2 + originX, offsetY + originY, cellW, cellH);
                    EditableObject[] child = children[0].getConnectors();
                    if (child != null && child.length > 0 && child[0] != null) {
                        child[0].setAngle(135f);
                        child[0].setFrame(offsetX + originX + (float) (cellW * 0.98065) - txtW / 2f, offsetY + originY + (float) (cellH * 1.4613) - txtH / 2f, txtW, txtH);
                    }
                }
                if (children[1] != null) {
                    children[1].setAngle(0f);
                    children[1].setFrame(offsetX + originX, offsetY + originY + (float) (cellH * 1.9226), cellW, cellH);
                    EditableObject[] child = children[1].getConnectors();
                    if (child != null && child.length > 0 && child[0] != null) {
                        child[0].setAngle(45f);
                        child[0].setFrame(offsetX + originX + (float) (cellW * 0.98065) - txtW / 2f, offsetY + originY + (float) (cellH * 3.3839) - txtH / 2f, txtW, txtH);
                    }
                }
                if (children[2] != null) {
                    children[2].setAngle(0f);
                    children[2].setFrame((originW - cellW) / 2 + originX, offsetY + originY + (float) (cellH * 3.8452), cellW, cellH);
                    EditableObject[] child = children[2].getConnectors();
                    if (child != null && child.length > 0 && child[0] != null) {
                        child[0].setAngle(315f);
                        child[0].setFrame(offsetX + originX + (float) (cellW * 1.94195) - txtW / 2f, offsetY + originY + (float) (cellH * 3.3839) - txtH / 2f, txtW, txtH);
                    }
                }
                if (children[3] != null) {
                    children[3].setAngle(0f);
                    children[3].setFrame(offsetX + originX + (float) (cellW * 1.9226), offsetY + originY + (float) (cellH * 1.9226), cellW, cellH);
                    EditableObject[] child = children[3].getConnectors();
                    if (child != null && child.length > 0 && child[0] != null) {
                        child[0].setAngle(225f);
                        child[0].setFrame(offsetX + originX + (float) (cellW * 1.94195) - txtW / 2f, offsetY + originY + (float) (cellH * 1.4613) - txtH / 2f, txtW, txtH);
                    }
                }
            }
        } else {
            // m is 2 for an even count, because cos 0 is 1. For an odd count it is 1 +
            // cos(pi/count), for example about 1.809 for 5 children. It sets how much of the
            // height the ring's vertical span uses.
            float m = (float)Math.cos((Math.PI / count) * (count % 2)) + 1;
            int angle = 360 / count;
            float startAngle = 90-angle*(count/4);
            float endAngle = angle * (count/4 + count%4 <= 0? 0: 1) - 90;
            float w;
            float h;
            if(!(startAngle < startAngle))
                startAngle = endAngle;
            // shrink the ring until its widest extent fits the item's width
            for(w = originH;;w*=0.99) {
                h = 3.5f * count;
                // rOut is the ring radius and rIn is the child height, with child width 2*rIn. For
                // example, count 6 gives h 21 and m 2; with w 100 that yields rOut =
                // 2100/(42+6.283), about 43.49, and rIn = 100 - 86.98, about 13.02.
                float rOut = (h * w / (float)(h*m+Math.PI*2));
                float rIn = w - m * rOut;
                if(2 * (float)Math.cos(startAngle*Math.PI/180) * (rOut+rIn) <= originW) {
                    float centerX = originW / 2;
                    // Centres the ring vertically within the item height, using the shrunk w.
                    float centerY = (originH-w)/2+rOut+rIn/2;
                    float txtW = (float) (rIn * 1.04);
                    float txtH = (float) (rIn * 0.35);
                    EditableObject[] prevChild = null;
                    // Half the angular step between children. It turns each connector to the
                    // direction midway between its two neighbours.
                    int offset = 180/count;
                    float lastX = 0f;
                    float lastY = 0f;
                    float firstX = 0f;
                    float firstY = 0f;
                    float x = 0f;
                    float y = 0f;

                    if(item.isLeftToRight()) {
                        // Angle 0 is at the top and grows clockwise. Each quadrant branch converts
                        // it to an offset from the centre, where y grows downward.
                        for (int i = 0; i < count; i++) {
                            if (children[i] == null)
                                continue;
                            angle = i * 360 / count;
                            if (angle > 270) {
                                x = centerX - (float) Math.cos((angle - 270) * Math.PI / 180) * rOut;
                                y = centerY - (float) Math.sin((angle - 270) * Math.PI / 180) * rOut;
                            } else if (angle > 180) {
                                x = centerX - (float) Math.cos((270 - angle) * Math.PI / 180) * rOut;
                                y = centerY + (float) Math.sin((270 - angle) * Math.PI / 180) * rOut;
                            } else if (angle > 90) {
                                x = centerX + (float) Math.cos((angle - 90) * Math.PI / 180) * rOut;
                                y = centerY + (float) Math.sin((angle - 90) * Math.PI / 180) * rOut;
                            } else {
                                x = centerX + (float) Math.cos((90 - angle) * Math.PI / 180) * rOut;
                                y = centerY - (float) Math.sin((90 - angle) * Math.PI / 180) * rOut;
                            }
                            children[i].setAngle(0f);
                            // The child box is 2*rIn by rIn and centred on its ring point.
                            children[i].setFrame(originX + x - rIn, originY + y - rIn / 2f, rIn * 2f, rIn);
                            // The previous child's connector goes at the midpoint between the
                            // previous and current ring points. Because null children are skipped,
                            // a connector can span across a skipped slot.
                            if (prevChild != null && prevChild.length > 0 && prevChild[0] != null) {
                                prevChild[0].setRotation(angle - offset);
                                prevChild[0].setFrame(originX + ((x < lastX) ? ((lastX - x) / 2f + x) : (lastX + (x - lastX) / 2f)) - txtW / 2f,
                                        originY + ((y < lastY) ? (y + (lastY - y) / 2f) : (lastY + (y - lastY) / 2f)) - txtH / 2f, txtW, txtH);
                            }
                            prevChild = children[i].getConnectors();

                            // The last child's connector closes the ring at the midpoint back to
                            // the first child's point.
                            if (i == count - 1 && prevChild != null && prevChild.length > 0 && prevChild[0] != null) {
                                prevChild[0].setRotation(angle + offset);
                                prevChild[0].setFrame(originX + (x < firstX ? ((firstX - x) / 2f + x) : (firstX + (x - firstX) / 2f)) - txtW / 2f,
                                        originY + (y < firstY ? ((firstY - y) / 2f + y) : (firstY + (y - firstY) / 2f)) - txtH / 2f, txtW, txtH);
                            }

                            // The first and last points are recorded only after the connector
                            // steps, so the closing step reads the earlier values.
                            if(i == 0) {
                                firstX = x;
                                firstY = y;
                            }
                            lastX = x;
                            lastY = y;
                        }
                    } else {
                        for (int i = 0; i < count; i++) {
                            if (children[i] == null)
                                continue;
                            // Counter-clockwise mirrors the angles as 360 - i*step, starting at
                            // the top. The connector rotation is therefore flipped by 180 degrees
                            // relative to the clockwise branch.
                            angle = 360 - i * 360 / count;
                            if (angle > 270) {
                                x = centerX - (float) Math.cos((angle - 270) * Math.PI / 180) * rOut;
                                y = centerY - (float) Math.sin((angle - 270) * Math.PI / 180) * rOut;
                            } else if (angle > 180) {
                                x = centerX - (float) Math.cos((270 - angle) * Math.PI / 180) * rOut;
                                y = centerY + (float) Math.sin((270 - angle) * Math.PI / 180) * rOut;
                            } else if (angle > 90) {
                                x = centerX + (float) Math.cos((angle - 90) * Math.PI / 180) * rOut;
                                y = centerY + (float) Math.sin((angle - 90) * Math.PI / 180) * rOut;
                            } else {
                                x = centerX + (float) Math.cos((90 - angle) * Math.PI / 180) * rOut;
                                y = centerY - (float) Math.sin((90 - angle) * Math.PI / 180) * rOut;
                            }

                            children[i].setAngle(0f);
                            children[i].setFrame(originX + x - rIn, originY + y - rIn / 2f, rIn * 2f, rIn);
                            if (prevChild != null && prevChild.length > 0 && prevChild[0] != null) {
                                prevChild[0].setRotation(angle + offset - 180);
                                prevChild[0].setFrame(originX + ((x < lastX) ? ((lastX - x) / 2f + x) : (lastX + (x - lastX) / 2f)) - txtW / 2f,
                                        originY + ((y < lastY) ? ((lastY - y) / 2f + y) : (lastY + (y - lastY) / 2f)) - txtH / 2f, txtW, txtH);
                            }
                            prevChild = children[i].getConnectors();

                            if(i == count - 1 && prevChild != null && prevChild.length > 0 && prevChild[0] != null) {
                                prevChild[0].setRotation(angle-offset-180);
                                prevChild[0].setFrame(originX + (x < firstX? ((firstX-x)/2f + x):(firstX + (x - firstX)/2f)) - txtW/2f,
                                        originY + (y < firstY? ((firstY-y)/2f + y):(firstY + (y - firstY)/2f)) - txtH/2f, txtW, txtH);
                            }

                            if(i == 0) {
                                firstY = y;
                                firstX = x;
                            }
                            lastX = x;
                            lastY = y;
                        }
                    }
                    // Stops shrinking once one layout pass has been applied.
                    break;
                }
            }
        }
    }

    private static void arrangeChildren2(final EditableObject obj) {
        float x;
        float y;
        float w;
        float h;
        float primarySide;
        float scale_factor;
        float selected_x;
        float currentX;
        EditableObject[] factors = obj.getChildren();
        // Nothing is laid out unless there is exactly one non-null root shape. Every branch below
        // relies on factors[0] having been checked here.
        if (factors != null && factors.length == 1 && factors[0] != null) {
            x = obj.getX();
            y = obj.getY();
            w = obj.getWidth();
            h = obj.getHeight();
            if (w < h) {
                primarySide = w;
            } else {
                primarySide = h;
            }
            // selected_x and currentX are the horizontal and vertical margins that centre a
            // primarySide square in the box. For example, w=200 and h=100 give primarySide 100,
            // selected_x 50 and currentX 0. The three-item branch overwrites both margins.
            selected_x = (w - primarySide) / 2;
            currentX = (h - primarySide) / 2;
            EditableObject[] itemsDeep = factors[0].getChildren();
            if (itemsDeep != null && itemsDeep.length != 0) {
                if (itemsDeep.length == 1) {
                    if (obj.isMirrored()) {
                        // Mirrored single item: two squares side by side with a gap between them.
                        // w/2.3 makes the gap 0.3 of a square, since 2*sf + 0.3*sf = w. The square
                        // is clamped to h so it never exceeds the height.
                        scale_factor = w / 2.3f;
                        if (scale_factor > h) {
                            scale_factor = h;
                        }
                        // hGap centres the row vertically. vGap is the horizontal space left
                        // between the two squares, which the connector fills.
                        float hGap = h - scale_factor;
                        hGap /= 2.0f;
                        float vGap = w - 2.0f * scale_factor;
                        if (factors[0] != null) {
                            factors[0].setAngle(0.0f);
                            factors[0].setFrame(x, y + hGap, scale_factor, scale_factor);
                        }
                        // A null item stops the layout here, so its connector is not placed.
                        if (itemsDeep[0] == null) {
                            return;
                        }
                        itemsDeep[0].setAngle(0.0f);
                        itemsDeep[0].setFrame(w + x - scale_factor, y + hGap, scale_factor, scale_factor);
                        EditableObject[] tertiaryDeep = itemsDeep[0].getChildren();
                        if (tertiaryDeep != null) {
                            if (tertiaryDeep.length > 0) {
                                if (tertiaryDeep[0] != null) {
                                    tertiaryDeep[0].setAngle(0.0f);
                                    // The connector is 0.5 thick, so subtracting 0.5 and halving
                                    // centres it vertically on the squares.
                                    tertiaryDeep[0].setFrame(x + scale_factor, y + hGap + (scale_factor - 0.5f) / 2.0f, vGap, 0.5F);
                                }
                            }
                        }
                    } else {
                        // Unmirrored single item: the same two squares stacked vertically. The
                        // item goes on top and the root at the bottom.
                        scale_factor = h / 2.3f;
                        if (scale_factor > w) {
                            scale_factor = w;
                        }
                        float hGap = w - scale_factor;
                        hGap /= 2.0f;
                        float vGap = h - 2.0f * scale_factor;
                        // labelWidth is half the difference between the connector's length and its
                        // 0.5 thickness. Shifting the unrotated box left and down by it puts the
                        // box's centre at the column middle, x+hGap+sf/2, and at the middle of the
                        // gap, y+sf+vGap/2.
                        float labelWidth = (vGap - 0.5f) / 2.0f;
                        if (factors[0] != null) {
                            factors[0].setAngle(0.0f);
                            factors[0].setFrame(x + hGap, y + h - scale_factor, scale_factor, scale_factor);
                        }
                        if (itemsDeep[0] == null) {
                            return;
                        }
                        itemsDeep[0].setAngle(0.0f);
                        itemsDeep[0].setFrame(x + hGap, y, scale_factor, scale_factor);
                        EditableObject[] tertiaryDeep = itemsDeep[0].getChildren();
                        if (tertiaryDeep != null) {
                            if (tertiaryDeep.length > 0) {
                                if (tertiaryDeep[0] != null) {
                                    tertiaryDeep[0].setAngle(-90.0f);
                                    tertiaryDeep[0].setFrame(x + hGap + (scale_factor - 0.5f) / 2.0f - labelWidth, y + scale_factor + labelWidth, vGap, 0.5F);
                                }
                            }
                        }
                    }
                } else if (itemsDeep.length == 2) {
                    // Two items: three squares in a column with the root in the middle. h/3.6
                    // leaves two gaps of 0.3*sf each, since 3*sf + 2*0.3*sf = 3.6*sf.
                    scale_factor = h / 3.6f;
                    if (scale_factor > w) {
                        scale_factor = w;
                    }
                    float hGap = w - scale_factor;
                    hGap /= 2.0f;
                    // vGap is each of the two vertical gaps. It is recomputed from h, so it stays
                    // correct when sf is clamped to w.
                    float vGap = (h - 3.0f * scale_factor) / 2.0f;
                    float labelWidth = (vGap - 0.5f) / 2.0f;
                    if (factors[0] != null) {
                        factors[0].setAngle(0.0f);
                        factors[0].setFrame(x + hGap, (h - scale_factor) / 2.0f + y, scale_factor, scale_factor);
                    }
                    if (itemsDeep[0] != null) {
                        itemsDeep[0].setAngle(0.0f);
                        itemsDeep[0].setFrame(x + hGap, y, scale_factor, scale_factor);
                        EditableObject[] tertiaryDeep = itemsDeep[0].getChildren();
                        if (tertiaryDeep != null) {
                            if (tertiaryDeep.length > 0) {
                                if (tertiaryDeep[0] != null) {
                                    tertiaryDeep[0].setAngle(-90.0f);
                                    tertiaryDeep[0].setFrame(x + hGap + (scale_factor - 0.5f) / 2.0f - labelWidth, y + scale_factor + labelWidth, vGap, 0.5F);
                                }
                            }
                        }
                    }
                    // A null second item ends the method, but the first item has already been
                    // placed.
                    if (itemsDeep[1] == null) {
                        return;
                    }
                    itemsDeep[1].setAngle(0.0f);
                    itemsDeep[1].setFrame(x + hGap, y + h - scale_factor, scale_factor, scale_factor);
                    EditableObject[] tertiaryDeep = itemsDeep[1].getChildren();
                    if (tertiaryDeep != null) {
                        if (tertiaryDeep.length > 0) {
                            if (tertiaryDeep[0] != null) {
                                tertiaryDeep[0].setAngle(90.0f);
                                // The second connector sits in the lower gap, between the root
                                // (ending at y+2*sf+vGap) and the bottom item. The labelWidth
                                // shift again centres the box in that gap.
                                tertiaryDeep[0].setFrame(x + hGap + (scale_factor - 0.5f) / 2.0f - labelWidth, y + 2.0f * scale_factor + vGap + labelWidth, vGap, 0.5F);
                            }
                        }
                    }
                } else if (itemsDeep.length == 3) {
                    // Three items: fit by height first. If the resulting width does not fit
                    // (negative margin), refit by width and centre vertically instead. For
                    // example, h=100 and w=300 give sf≈33.88 and selected_x≈94.88. With h=300 and
                    // w=100, the width refit gives sf≈30.73 and currentX≈104.64.
                    scale_factor = (float) (h / 2.9518);
                    selected_x = (float) (w - scale_factor * 3.2537) / 2.0f;
                    if (selected_x < 0) {
                        scale_factor = (float) (w / 3.2537);
                        currentX = (float) (h - scale_factor * 2.9518) / 2.0f;
                        selected_x = 0.0f;
                    } else {
                        currentX = 0.0f;
                    }
                    // The vertical gap between the top item and the root is 0.3 of a square.
                    float vGap = (float) (0.3 * scale_factor);
                    if (obj.isMirrored()) {
                        if (factors[0] != null) {
                            factors[0].setAngle(0.0f);
                            // The root sits horizontally centred, one square plus one gap below
                            // the top of the layout.
                            factors[0].setFrame(x + (w - scale_factor) / 2.0f, y + currentX + scale_factor + vGap, scale_factor, scale_factor);
                        }
                        if (itemsDeep[0] != null) {
                            itemsDeep[0].setAngle(0.0f);
                            itemsDeep[0].setFrame(x + (w - scale_factor) / 2.0f, y + currentX, scale_factor, scale_factor);
                            EditableObject[] tertiaryDeep = itemsDeep[0].getChildren();
                            if (tertiaryDeep != null) {
                                if (tertiaryDeep.length > 0) {
                                    if (tertiaryDeep[0] != null) {
                                        tertiaryDeep[0].setAngle(-90.0f);
                                        // The top connector is centred on x+w/2. It sits halfway
                                        // down the gap above the root.
                                        tertiaryDeep[0].setFrame(x + w / 2.0f - vGap / 2.0f, y + currentX + scale_factor + vGap / 2.0f - 0.5f / 2.0f, vGap, 0.5F);
                                    }
                                }
                            }
                        }
                        if (itemsDeep[1] != null) {
                            itemsDeep[1].setAngle(0.0f);
                            // The lower-right square's position relative to selected_x. The
                            // mirrored branch puts items 1 and 2 on the right and left; the
                            // unmirrored branch swaps them.
                            itemsDeep[1].setFrame(x + selected_x + (float) (2.2537 * scale_factor), y + currentX + (float) (1.9518 * scale_factor), scale_factor, scale_factor);
                            EditableObject[] tertiaryDeep = itemsDeep[1].getChildren();
                            if (tertiaryDeep != null) {
                                if (tertiaryDeep.length > 0) {
                                    if (tertiaryDeep[0] != null) {
                                        tertiaryDeep[0].setAngle(45.0f);
                                        // The diagonal connectors are rotated 45 or 135 degrees.
                                        // Their box is centred near each lower square's inner top
                                        // corner.
                                        tertiaryDeep[0].setFrame(x + selected_x + (float) (2.2537 * scale_factor) - (0.2537f * scale_factor) / 4.0f - vGap / 2.0f, y + currentX + (float) (2.1259 * scale_factor) - 0.5f / 2.0f, vGap, 0.5F);
                                    }
                                }
                            }
                        }
                        if (itemsDeep[2] != null) {
                            itemsDeep[2].setAngle(0.0f);
                            itemsDeep[2].setFrame(x + selected_x, y + currentX + (float) (1.9518 * scale_factor), scale_factor, scale_factor);
                            EditableObject[] tertiaryDeep = itemsDeep[2].getChildren();
                            if (tertiaryDeep != null) {
                                if (tertiaryDeep.length > 0) {
                                    if (tertiaryDeep[0] != null) {
                                        tertiaryDeep[0].setAngle(135.0f);
                                        tertiaryDeep[0].setFrame(x + selected_x + scale_factor + (0.2537f * scale_factor) / 4.0f - vGap / 2.0f, y + currentX + (float) (2.1259 * scale_factor) - 0.5f / 2.0f, vGap, 0.5F);
                                    }
                                }
                            }
                        }
                    } else {
                        if (factors[0] != null) {
                            factors[0].setAngle(0.0f);
                            factors[0].setFrame(x + (w - scale_factor) / 2.0f, y + currentX + scale_factor + vGap, scale_factor, scale_factor);
                        }
                        if (itemsDeep[0] != null) {
                            itemsDeep[0].setAngle(0.0f);
                            itemsDeep[0].setFrame(x + (w - scale_factor) / 2.0f, y + currentX, scale_factor, scale_factor);
                            EditableObject[] tertiaryDeep = itemsDeep[0].getChildren();
                            if (tertiaryDeep != null) {
                                if (tertiaryDeep.length > 0) {
                                    if (tertiaryDeep[0] != null) {
                                        tertiaryDeep[0].setAngle(-90.0f);
                                        tertiaryDeep[0].setFrame(x + w / 2.0f - vGap / 2.0f, y + currentX + scale_factor + vGap / 2.0f - 0.5f / 2.0f, vGap, 0.5F);
                                    }
                                }
                            }
                        }
                        if (itemsDeep[1] != null) {
                            itemsDeep[1].setAngle(0.0f);
                            itemsDeep[1].setFrame(x + selected_x, y + currentX + (float) (1.9518 * scale_factor), scale_factor, scale_factor);
                            EditableObject[] tertiaryDeep = itemsDeep[1].getChildren();
                            if (tertiaryDeep != null) {
                                if (tertiaryDeep.length > 0) {
                                    if (tertiaryDeep[0] != null) {
                                        tertiaryDeep[0].setAngle(135.0f);
                                        tertiaryDeep[0].setFrame(x + selected_x + scale_factor + (0.2537f * scale_factor) / 4.0f - vGap / 2.0f, y + currentX + (float) (2.1259 * scale_factor) - 0.5f / 2.0f, vGap, 0.5F);
                                    }
                                }
                            }
                        }
                        if (itemsDeep[2] != null) {
                            itemsDeep[2].setAngle(0.0f);
                            itemsDeep[2].setFrame(x + selected_x + (float) (2.2537 * scale_factor), y + currentX + (float) (1.9518 * scale_factor), scale_factor, scale_factor);
                            EditableObject[] tertiaryDeep = itemsDeep[2].getChildren();
                            if (tertiaryDeep != null) {
                                if (tertiaryDeep.length > 0) {
                                    if (tertiaryDeep[0] != null) {
                                        tertiaryDeep[0].setAngle(45.0f);
                                        tertiaryDeep[0].setFrame(x + selected_x + (float) (2.2537 * scale_factor) - (0.2537f * scale_factor) / 4.0f - vGap / 2.0f, y + currentX + (float) (2.1259 * scale_factor) - 0.5f / 2.0f, vGap, 0.5F);
                                    }
                                }
                            }
                        }
                    }
                } else if (itemsDeep.length == 4) {
                    // Four items: a cross of five squares in the centred primarySide square. The
                    // span is 3*sf + 2*0.3*sf = 3.6*sf, so it fills primarySide exactly. scale is
                    // one square plus one gap, which is the step between cross positions.
                    scale_factor = (float) (primarySide / 3.6);
                    float radRatio = (float) (scale_factor * 0.3);
                    float scale = scale_factor + radRatio;
                    // Mirrored puts item 1 on the right and item 3 on the left. Unmirrored puts
                    // item 1 on the left and item 3 on the right. Top and bottom stay the same in
                    // both.
                    if (obj.isMirrored()) {
                        if (factors[0] != null) {
                            factors[0].setAngle(0.0f);
                            factors[0].setFrame(x + selected_x + scale, y + currentX + scale, scale_factor, scale_factor);
                        }
                        if (itemsDeep[0] != null) {
                            itemsDeep[0].setAngle(0.0f);
                            itemsDeep[0].setFrame(x + selected_x + scale, y + currentX, scale_factor, scale_factor);
                            EditableObject[] tertiaryDeep = itemsDeep[0].getChildren();
                            if (tertiaryDeep != null) {
                                if (tertiaryDeep.length > 0) {
                                    if (tertiaryDeep[0] != null) {
                                        tertiaryDeep[0].setAngle(-90.0f);
                                        tertiaryDeep[0].setFrame(x + selected_x + scale + scale_factor / 2.0f - radRatio / 2.0f, y + currentX + scale_factor + radRatio / 2.0f - 0.5f / 2.0f, radRatio, 0.5F);
                                    }
                                }
                            }
                        }
                        if (itemsDeep[1] != null) {
                            itemsDeep[1].setAngle(0.0f);
                            itemsDeep[1].setFrame(x + selected_x + scale * 2.0f, y + currentX + scale, scale_factor, scale_factor);
                            EditableObject[] tertiaryDeep = itemsDeep[1].getChildren();
                            if (tertiaryDeep != null) {
                                if (tertiaryDeep.length > 0) {
                                    if (tertiaryDeep[0] != null) {
                                        tertiaryDeep[0].setAngle(0.0f);
                                        // The horizontal connectors are centred vertically on h/2.
                                        // This line adds no currentX, while the left-side
                                        // connector adds currentX.
                                        tertiaryDeep[0].setFrame(x + selected_x + scale + scale_factor, y + h / 2.0f - 0.5f / 2.0f, radRatio, 0.5F);
                                    }
                                }
                            }
                        }
                        if (itemsDeep[2] != null) {
                            itemsDeep[2].setAngle(0.0f);
                            itemsDeep[2].setFrame(x + selected_x + scale, y + currentX + scale * 2.0f, scale_factor, scale_factor);
                            EditableObject[] tertiaryDeep = itemsDeep[2].getChildren();
                            if (tertiaryDeep != null) {
                                if (tertiaryDeep.length > 0) {
                                    if (tertiaryDeep[0] != null) {
                                        tertiaryDeep[0].setAngle(90.0f);
                                        tertiaryDeep[0].setFrame(x + selected_x + scale + scale_factor / 2.0f - radRatio / 2.0f, y + currentX + scale + scale_factor + radRatio / 2.0f - 0.5f / 2.0f, radRatio, 0.5F);
                                    }
                                }
                            }
                        }
                        if (itemsDeep[3] != null) {
                            itemsDeep[3].setAngle(0.0f);
                            itemsDeep[3].setFrame(x + selected_x, y + currentX + scale, scale_factor, scale_factor);
                            EditableObject[] tertiaryDeep = itemsDeep[3].getChildren();
                            if (tertiaryDeep != null) {
                                if (tertiaryDeep.length > 0) {
                                    if (tertiaryDeep[0] != null) {
                                        tertiaryDeep[0].setAngle(180.0f);
                                        tertiaryDeep[0].setFrame(x + selected_x + scale_factor, y + currentX + h / 2.0f - 0.5f / 2.0f, radRatio, 0.5F);
                                    }
                                }
                            }
                        }
                    } else {
                        if (factors[0] != null) {
                            factors[0].setAngle(0.0f);
                            factors[0].setFrame(x + selected_x + scale, y + currentX + scale, scale_factor, scale_factor);
                        }
                        if (itemsDeep[0] != null) {
                            itemsDeep[0].setAngle(0.0f);
                            itemsDeep[0].setFrame(x + selected_x + scale, y + currentX, scale_factor, scale_factor);
                            EditableObject[] tertiaryDeep = itemsDeep[0].getChildren();
                            if (tertiaryDeep != null) {
                                if (tertiaryDeep.length > 0) {
                                    if (tertiaryDeep[0] != null) {
                                        tertiaryDeep[0].setAngle(-90.0f);
                                        tertiaryDeep[0].setFrame(x + selected_x + scale + scale_factor / 2.0f - radRatio / 2.0f, y + currentX + scale_factor + radRatio / 2.0f - 0.5f / 2.0f, radRatio, 0.5F);
                                    }
                                }
                            }
                        }
                        if (itemsDeep[1] != null) {
                            itemsDeep[1].setAngle(0.0f);
                            itemsDeep[1].setFrame(x + selected_x, y + currentX + scale, scale_factor, scale_factor);
                            EditableObject[] tertiaryDeep = itemsDeep[1].getChildren();
                            if (tertiaryDeep != null) {
                                if (tertiaryDeep.length > 0) {
                                    if (tertiaryDeep[0] != null) {
                                        tertiaryDeep[0].setAngle(180.0f);
                                        tertiaryDeep[0].setFrame(x + selected_x + scale_factor, y + currentX + h / 2.0f - 0.5f / 2.0f, radRatio, 0.5F);
                                    }
                                }
                            }
                        }
                        if (itemsDeep[2] != null) {
                            itemsDeep[2].setAngle(0.0f);
                            itemsDeep[2].setFrame(x + selected_x + scale, y + currentX + scale * 2.0f, scale_factor, scale_factor);
                            EditableObject[] tertiaryDeep = itemsDeep[2].getChildren();
                            if (tertiaryDeep != null) {
                                if (tertiaryDeep.length > 0) {
                                    if (tertiaryDeep[0] != null) {
                                        tertiaryDeep[0].setAngle(90.0f);
                                        tertiaryDeep[0].setFrame(x + selected_x + scale + scale_factor / 2.0f - radRatio / 2.0f, y + currentX + scale + scale_factor + radRatio / 2.0f - 0.5f / 2.0f, radRatio, 0.5F);
                                    }
                                }
                            }
                        }
                        if (itemsDeep[3] != null) {
                            itemsDeep[3].setAngle(0.0f);
                            itemsDeep[3].setFrame(x + selected_x + scale * 2.0f, y + currentX + scale, scale_factor, scale_factor);
                            EditableObject[] tertiaryDeep = itemsDeep[3].getChildren();
                            if (tertiaryDeep != null) {
                                if (tertiaryDeep.length > 0) {
                                    if (tertiaryDeep[0] != null) {
                                        tertiaryDeep[0].setAngle(0.0f);
                                        tertiaryDeep[0].setFrame(x + selected_x + scale + scale_factor, y + h / 2.0f - 0.5f / 2.0f, radRatio, 0.5F);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Five or more items: the first shape sits in the middle, the items on a ring around it.
                    if (itemsDeep.length == 5) {
                        // Five or more items: the weight per item is larger for exactly five,
                        // which gives a ring with bigger squares.
                        scale_factor = 1.65f;
                    } else {
                        scale_factor = 1.4f;
                    }
                    // rad is 2 for an even count, since cos(0)=1. For an odd count it is
                    // 1+cos(pi/n); for example, n=5 gives about 1.809.
                    float rad = 1.0f + (float) Math.cos(Math.PI / itemsDeep.length * (itemsDeep.length % 2));
                    // Integer division, so the angular step is truncated. For example, n=7 gives
                    // 51.
                    int offsetAngle = 360 / itemsDeep.length;
                    int quarter = itemsDeep.length / 4;
                    float aSide = 90 - offsetAngle * quarter;
                    float swap = offsetAngle * (quarter + itemsDeep.length % 4 > 0 ? 1 : 0) - 90;
                    // check is the angle, in degrees, whose cosine scales the ring's horizontal
                    // extent in the fit loop below.
                    float check = aSide < aSide ? aSide : swap;
                    float diameter = h;
                    float maxChordLength;
                    float itemSize;
                    float halfItem;
                    // Shrink the ring until its widest extent fits into the available width.
                    while (true) {
                        float weightedCount = itemsDeep.length * scale_factor;
                        // maxChordLength is the distance from the centre to each item's centre,
                        // and itemSize is what the diameter leaves for one square. For example,
                        // n=6 and h=100 give weightedCount 8.4, rad 2, maxChordLength ≈ 840/23.08
                        // ≈ 36.39 and itemSize ≈ 27.22.
                        maxChordLength = weightedCount * diameter / (float) (weightedCount * rad + 2 * Math.PI);
                        itemSize = diameter - maxChordLength * rad;
                        halfItem = itemSize / 2.0f;
                        float fullChord = (maxChordLength + halfItem) * 2.0f * (float) Math.cos(check * Math.PI / 180.0);
                        if (fullChord <= w) {
                            break;
                        }
                        diameter = (float) (diameter * 0.99);
                    }
                    float offsetX = w / 2.0f;
                    // offsetX and offsetY are the ring centre. Vertically, the fitted diameter is
                    // centred in h, and the centre is placed one radius plus half a square below
                    // its top.
                    float offsetY = (h - diameter) / 2.0f + maxChordLength + halfItem;
                    // connectorLength is the centre-to-centre distance minus half of each of the
                    // two squares, which is the free gap between the root and an item.
                    float connectorLength = maxChordLength - itemSize;
                    if (factors[0] != null) {
                        factors[0].setAngle(0.0f);
                        factors[0].setFrame(x + offsetX - halfItem, y + offsetY - halfItem, itemSize, itemSize);
                    }
                    if (obj.isMirrored()) {
                        for (int k = 0; k < itemsDeep.length; k++) {
                            if (itemsDeep[k] != null) {
                                // The angle is computed in integer arithmetic before becoming a
                                // float. For example, n=7 and k=1 give 51.
                                float offsetAngleDegrees = k * 360 / itemsDeep.length;
                                float posX;
                                float posY;
                                double angle;
                                // Each quadrant converts the angle from straight up into x and y
                                // offsets. An angle of 0 puts the item directly above the centre
                                // (smaller y), and the angle grows clockwise toward larger x.
                                if (offsetAngleDegrees > 270.0f) {
                                    angle = (offsetAngleDegrees - 270.0f) * Math.PI / 180.0;
                                    posX = offsetX - (float) Math.cos(angle) * maxChordLength;
                                    posY = offsetY - (float) Math.sin(angle) * maxChordLength;
                                } else if (offsetAngleDegrees > 180.0f) {
                                    angle = (270.0f - offsetAngleDegrees) * Math.PI / 180.0;
                                    posX = offsetX - (float) Math.cos(angle) * maxChordLength;
                                    posY = offsetY + (float) Math.sin(angle) * maxChordLength;
                                } else if (offsetAngleDegrees > 90.0f) {
                                    angle = (offsetAngleDegrees - 90.0f) * Math.PI / 180.0;
                                    posX = offsetX + (float) Math.cos(angle) * maxChordLength;
                                    posY = offsetY + (float) Math.sin(angle) * maxChordLength;
                                } else {
                                    angle = (90.0f - offsetAngleDegrees) * Math.PI / 180.0;
                                    posX = offsetX + (float) Math.cos(angle) * maxChordLength;
                                    posY = offsetY - (float) Math.sin(angle) * maxChordLength;
                                }
                                itemsDeep[k].setAngle(0.0f);
                                itemsDeep[k].setFrame(x + posX - halfItem, y + posY - halfItem, itemSize, itemSize);

                                EditableObject[] children = itemsDeep[k].getChildren();
                                if (children != null && children.length > 0 &&
                                        children[0] != null) {
                                    // The connector is rotated so that it points along the ray
                                    // from the centre to the item. Its box is centred at the
                                    // midpoint between the ring centre and the item's centre.
                                    children[0].setAngle(offsetAngleDegrees - 90.0f);
                                    children[0].setFrame(x + offsetX + (posX - offsetX - connectorLength) / 2.0f,
                                            y + offsetY + (posY - offsetY - 0.5f) / 2.0f, connectorLength, 0.5F);
                                }
                            }
                        }
                    } else {
                        for (int k = 0; k < itemsDeep.length; k++) {
                            if (itemsDeep[k] != null) {
                                // Unmirrored counts angles down from 360. Item 0 still lands at
                                // the top through the >270 branch, where the angle is 90 degrees,
                                // but the later items run counter-clockwise.
                                float offsetAngleDegrees = 360 - k * 360 / itemsDeep.length;
                                float posX;
                                float posY;
                                double angle;
                                if (offsetAngleDegrees > 270.0f) {
                                    angle = (offsetAngleDegrees - 270.0f) * Math.PI / 180.0;
                                    posX = offsetX - (float) Math.cos(angle) * maxChordLength;
                                    posY = offsetY - (float) Math.sin(angle) * maxChordLength;
                                } else if (offsetAngleDegrees > 180.0f) {
                                    angle = (270.0f - offsetAngleDegrees) * Math.PI / 180.0;
                                    posX = offsetX - (float) Math.cos(angle) * maxChordLength;
                                    posY = offsetY + (float) Math.sin(angle) * maxChordLength;
                                } else if (offsetAngleDegrees > 90.0f) {
                                    angle = (offsetAngleDegrees - 90.0f) * Math.PI / 180.0;
                                    posX = offsetX + (float) Math.cos(angle) * maxChordLength;
                                    posY = offsetY + (float) Math.sin(angle) * maxChordLength;
                                } else {
                                    angle = (90.0f - offsetAngleDegrees) * Math.PI / 180.0;
                                    posX = offsetX + (float) Math.cos(angle) * maxChordLength;
                                    posY = offsetY - (float) Math.sin(angle) * maxChordLength;
                                }

                                itemsDeep[k].setAngle(0.0f);
                                itemsDeep[k].setFrame(x + posX - halfItem,
                                        y + posY - halfItem, itemSize, itemSize);
                                EditableObject[] children = itemsDeep[k].getChildren();
                                if (children != null && children.length > 0 &&
                                        children[0] != null) {
                                    children[0].setAngle(offsetAngleDegrees - 90.0f);
                                    children[0].setFrame(x + offsetX + (posX - offsetX - connectorLength) / 2.0f,
                                            y + offsetY + (posY - offsetY - 0.5f) / 2.0f,
                                            connectorLength, 0.5F);
                                }
                            }
                        }
                    }
                }
            } else {
                // No items: centre the single shape as a square.
                factors[0].setAngle(0.0f);
                factors[0].setFrame(x + selected_x, y + currentX, primarySide, primarySide);
            }
        }
    }

    /**
     * Only positions and rotates objects. It sets absolute bounds from the compound's x and y and
     * never changes the arrays it reads.
     */
    private static void layoutChildren(EditableObject compoundObject) {

        EditableObject[] compoundObjectParts = compoundObject.getChildren();

        // Exactly one non-null part is required. Any other shape of parts leaves every object
        // where it was.
        if (compoundObjectParts == null
                || compoundObjectParts.length != 1
                || compoundObjectParts[0] == null) {
            return;
        }

        float x = compoundObject.getX();
        float y = compoundObject.getY();
        float w = compoundObject.getWidth();
        float h = compoundObject.getHeight();

        // Side of the largest centred square. For example, w=200 and h=120 give dim=120, margX=40
        // and margY=0.
        float dim = (w < h ? w : h);
        float margX = (w - dim) / 2;
        float margY = (h - dim) / 2;

        EditableObject[] group = compoundObjectParts[0].getChildren();

        // With no children, the part alone fills the centred square.
        if (group == null || group.length == 0) {

            compoundObjectParts[0].setRotation(0);
            compoundObjectParts[0].setFrame(x + margX, y + margY, dim, dim);

        } else {

            // Cases 1 to 4 use hand-tuned fixed positions. Five or more children go on a computed
            // ring.
            switch (group.length) {

                case 1: {

                    // Two squares are stacked vertically with a gap for the badge. dim is capped
                    // at w so the squares stay inside the width. With h=240 and w=100, dim=100 and
                    // pad=0.
                    dim = h / 2.4f;

                    if (dim > w) {
                        dim = w;
                    }

                    float pad = (w - dim) / 2;
                    // The badge spans part of the vertical gap h - 2*dim. With the numbers above,
                    // badgeD=(240-200)*0.53=21.2 and badgeH=34, which makes badgeOffY=-6.4.
                    float badgeD = (float) ((h - dim * 2) * 0.53);
                    float badgeH = (float) (dim * 0.34);
                    // Rotating by -90 swaps the badge's visual width and height. This offset
                    // corrects its position so the rotated badge appears centred in the gap.
                    float badgeOffY = (badgeD - badgeH) / 2;

                    // Main part
                    if (compoundObjectParts[0] != null) {
                        compoundObjectParts[0].setAngle(0f);
                        compoundObjectParts[0].setFrame(x + pad, y + h - dim, dim, dim);
                    }

                    // Child with badge
                    if (group[0] != null) {
                        group[0].setAngle(0f);
                        group[0].setFrame(x + pad, y, dim, dim);

                        EditableObject[] lidChildren = group[0].getChildren();

                        if (lidChildren != null && lidChildren.length > 0 && lidChildren[0] != null) {
                            lidChildren[0].setAngle(-90f);
                            lidChildren[0].setFrame(x + pad + (dim - badgeH) / 2 - badgeOffY, y + (h - badgeD) / 2 + badgeOffY, badgeD, badgeH);
                        }
                    }

                    break;

                }

                case 2: {

                    // Three squares are stacked: child on top, main part in the middle, child at
                    // the bottom. The two gaps share h - 3*dim.
                    dim = h / 3.8f;

                    if (dim > w) {
                        dim = w;
                    }

                    float pad = (w - dim) / 2;
                    float badgeD = (float) ((h - dim * 3) * 0.265);
                    float badgeH = (float) (dim * 0.34);
                    // Vertical offset of each badge inside its gap, measured from the adjacent
                    // child.
                    float badgeOffY = (float) ((h - dim * 3) * 0.1175);
                    // Same rotation correction as in case 1, applied on both axes because the
                    // badges are turned by plus or minus 90.
                    float badgeOffX = (badgeD - badgeH) / 2;

                    // Main part
                    if (compoundObjectParts[0] != null) {
                        compoundObjectParts[0].setAngle(0f);
                        compoundObjectParts[0].setFrame(x + pad, y + (h - dim) / 2, dim, dim);
                    }

                    // Upper child with badge
                    if (group[0] != null) {
                        group[0].setAngle(0f);
                        group[0].setFrame(x + pad, y, dim, dim);

                        EditableObject[] lidChildren = group[0].getChildren();

                        if (lidChildren != null && lidChildren.length > 0 && lidChildren[0] != null) {
                            lidChildren[0].setAngle(-90f);
                            lidChildren[0].setFrame(x + pad + (dim - badgeH) / 2 - badgeOffX, y + dim + badgeOffY + badgeOffX, badgeD, badgeH);
                        }
                    }

                    // Lower child with badge
                    if (group[1] != null) {
                        group[1].setAngle(0f);
                        group[1].setFrame(x + pad, y + h - dim, dim, dim);

                        EditableObject[] lidChildren = group[1].getChildren();

                        if (lidChildren != null && lidChildren.length > 0 && lidChildren[0] != null) {
                            // Rotated the opposite way to the upper badge so that both badges
                            // point toward the main part.
                            lidChildren[0].setAngle(90f);
                            lidChildren[0].setFrame(x + pad + (dim - badgeH) / 2 - badgeOffX, y + h - dim - badgeOffY - badgeD + badgeOffX, badgeD, badgeH);
                        }
                    }

                    break;

                }

                case 3: {

                    // The triangle layout needs 3.1*dim of height and 3.4238*dim of width. dim is
                    // first fitted to the height.
                    dim = (float) (h / 3.1);

                    float pad = (float) (w - (dim * 3.4238)) / 2;
                    float offH = 0f;

                    // If the width is too small, dim is refitted to the width. The spare height
                    // then becomes the top offset offH, so the figure stays vertically centred.
                    if (pad < 0) {
                        dim = (float) (w / 3.4238);
                        offH = (float) (h - (dim * 3.1)) / 2;
                        pad = 0f;
                    }

                    float badgeD = (float) (dim * 0.212);
                    float badgeH = (float) (dim * 0.34);

                    // The rotated and unrotated branches differ only in which child takes the
                    // lower-right and lower-left slot. They also swap the 45 and 135 badge angles.
                    // Both branches must stay in step.
                    if (compoundObject.isRotated()) {

                        // Main part
                        if (compoundObjectParts[0] != null) {
                            compoundObjectParts[0].setAngle(0f);
                            compoundObjectParts[0].setFrame(x + (w - dim) / 2, y + offH + (float) (dim * 1.4), dim, dim);
                        }

                        // Child 1 with badge
                        if (group[0] != null) {
                            group[0].setAngle(0f);
                            group[0].setFrame(x + (w - dim) / 2, y + (offH + 0), dim, dim);

                            EditableObject[] lidChildren = group[0].getChildren();

                            if (lidChildren != null && lidChildren.length > 0 && lidChildren[0] != null) {
                                lidChildren[0].setAngle(-90f);
                                lidChildren[0].setFrame(x + w / 2 - badgeD / 2, y + offH + (float) (dim * 1.2) - badgeH / 2, badgeD, badgeH);
                            }
                        }

                        // Child 2 with badge
                        if (group[1] != null) {
                            group[1].setAngle(0f);
                            // Lower-right slot: its x equals pad + 3.4238*dim - dim, so the child
                            // touches the right edge of the used width.
                            group[1].setFrame(x + pad + (float) (dim * 2.4238), y + offH + (float) (dim * 2.1), dim, dim);

                            EditableObject[] lidChildren = group[1].getChildren();

                            if (lidChildren != null && lidChildren.length > 0 && lidChildren[0] != null) {
                                lidChildren[0].setAngle(45f);
                                // 2.31785*dim and 1.10595*dim are the badge centres between the
                                // main part and the lower-right and lower-left children.
                                lidChildren[0].setFrame(x + pad + (float) (dim * 2.31785) - badgeD / 2, y + offH + (float) (dim * 2.25) - badgeH / 2, badgeD, badgeH);
                            }
                        }

                        // Child 3 with badge
                        if (group[2] != null) {
                            group[2].setAngle(0f);
                            group[2].setFrame(x + pad + 0, y + offH + (float) (dim * 2.1), dim, dim);

                            EditableObject[] lidChildren = group[2].getChildren();

                            if (lidChildren != null && lidChildren.length > 0 && lidChildren[0] != null) {
                                lidChildren[0].setAngle(135f);
                                lidChildren[0].setFrame(x + pad + (float) (dim * 1.10595) - badgeD / 2, y + offH + (float) (dim * 2.25) - badgeH / 2, badgeD, badgeH);
                            }
                        }

                    } else {

                        // Main part
                        if (compoundObjectParts[0] != null) {
                            compoundObjectParts[0].setAngle(0f);
                            compoundObjectParts[0].setFrame(x + (w - dim) / 2, y + offH + (float) (dim * 1.4), dim, dim);
                        }

                        // Child 1 with badge
                        if (group[0] != null) {
                            group[0].setAngle(0f);
                            group[0].setFrame(x + (w - dim) / 2, y + (offH + 0), dim, dim);

                            EditableObject[] lidChildren = group[0].getChildren();

                            if (lidChildren != null && lidChildren.length > 0 && lidChildren[0] != null) {
                                lidChildren[0].setAngle(-90f);
                                lidChildren[0].setFrame(x + w / 2 - badgeD / 2, y + offH + (float) (dim * 1.2) - badgeH / 2, badgeD, badgeH);
                            }
                        }

                        // Child 2 with badge
                        if (group[1] != null) {
                            group[1].setAngle(0f);
                            group[1].setFrame(x + pad + 0, y + offH + (float) (dim * 2.1), dim, dim);

                            EditableObject[] lidChildren = group[1].getChildren();

                            if (lidChildren != null && lidChildren.length > 0 && lidChildren[0] != null) {
                                lidChildren[0].setAngle(135f);
                                lidChildren[0].setFrame(x + pad + (float) (dim * 1.10595) - badgeD / 2, y + offH + (float) (dim * 2.25) - badgeH / 2, badgeD, badgeH);
                            }
                        }

                        // Child 3 with badge
                        if (group[2] != null) {
                            group[2].setAngle(0f);
                            group[2].setFrame(x + pad + (float) (dim * 2.4238), y + offH + (float) (dim * 2.1), dim, dim);

                            EditableObject[] lidChildren = group[2].getChildren();

                            if (lidChildren != null && lidChildren.length > 0 && lidChildren[0] != null) {
                                lidChildren[0].setAngle(45f);
                                lidChildren[0].setFrame(x + pad + (float) (dim * 2.31785) - badgeD / 2, y + offH + (float) (dim * 2.25) - badgeH / 2, badgeD, badgeH);
                            }
                        }

                    }

                    break;

                }

                case 4: {

                    // children above, right, below and left of the main part
                    dim = (float) (dim / 3.8);

                    float step = (float) (dim * 1.4);
                    float badgeD = (float) (dim * 0.212);
                    float badgeH = (float) (dim * 0.34);
                    // Badge centre x for the upper and lower badges: main part left (step=1.4*dim)
                    // plus half its width (0.5*dim).
                    float badgeX = (float) (1.9 * dim);
                    float badgeGap = (float) (dim * 0.094);

                    // Main part
                    if (compoundObjectParts[0] != null) {
                        compoundObjectParts[0].setAngle(0f);
                        compoundObjectParts[0].setFrame(x + margX + step, y + margY + step, dim, dim);
                    }

                    // Upper child with badge
                    if (group[0] != null) {
                        group[0].setAngle(0f);
                        group[0].setFrame(x + margX + step, y + margY, dim, dim);

                        EditableObject[] lidChildren = group[0].getChildren();

                        if (lidChildren != null && lidChildren.length > 0 && lidChildren[0] != null) {
                            lidChildren[0].setAngle(-90f);
                            lidChildren[0].setFrame(x + margX + badgeX - badgeD / 2, y + margY + 1.2f * dim - badgeH / 2, badgeD, badgeH);
                        }
                    }

                    // The orientation flag swaps only which of group[1] and group[3] goes right
                    // and which goes left. group[0] is always on top and group[2] always below.
                    if (compoundObject.isRotated()) {

                        // Right child with badge
                        if (group[1] != null) {
                            group[1].setAngle(0f);
                            group[1].setFrame(x + margX + step * 2, y + margY + step, dim, dim);

                            EditableObject[] lidChildren = group[1].getChildren();

                            if (lidChildren != null && lidChildren.length > 0 && lidChildren[0] != null) {
                                lidChildren[0].setAngle(0f);
                                // The right badge sits badgeGap past the main part's right edge.
                                lidChildren[0].setFrame(x + margX + step + dim + badgeGap, y + margY + step + (dim - badgeH) / 2, badgeD, badgeH);
                            }
                        }

                    } else {

                        // Left child with badge
                        if (group[1] != null) {
                            group[1].setAngle(0f);
                            group[1].setFrame(x + margX, y + margY + step, dim, dim);

                            EditableObject[] lidChildren = group[1].getChildren();

                            if (lidChildren != null && lidChildren.length > 0 && lidChildren[0] != null) {
                                lidChildren[0].setAngle(180f);
                                // The left badge sits badgeGap past the left child's right edge,
                                // so it lies between that child and the main part.
                                lidChildren[0].setFrame(x + margX + dim + badgeGap, y + margY + step + (dim - badgeH) / 2, badgeD, badgeH);
                            }
                        }

                    }

                    // Lower child with badge
                    if (group[2] != null) {
                        group[2].setAngle(0f);
                        group[2].setFrame(x + margX + step, y + margY + step * 2, dim, dim);

                        EditableObject[] lidChildren = group[2].getChildren();

                        if (lidChildren != null && lidChildren.length > 0 && lidChildren[0] != null) {
                            lidChildren[0].setAngle(90f);
                            lidChildren[0].setFrame(x + margX + badgeX - badgeD / 2, y + margY + 2.6f * dim - badgeH / 2, badgeD, badgeH);
                        }
                    }

                    if (compoundObject.isRotated()) {

                        // Left child with badge
                        if (group[3] != null) {
                            group[3].setAngle(0f);
                            group[3].setFrame(x + margX, y + margY + step, dim, dim);

                            EditableObject[] lidChildren = group[3].getChildren();

                            if (lidChildren != null && lidChildren.length > 0 && lidChildren[0] != null) {
                                lidChildren[0].setAngle(180f);
                                lidChildren[0].setFrame(x + margX + dim + badgeGap, y + margY + step + (dim - badgeH) / 2, badgeD, badgeH);
                            }
                        }

                    } else {

                        // Right child with badge
                        if (group[3] != null) {
                            group[3].setAngle(0f);
                            group[3].setFrame(x + margX + step * 2, y + margY + step, dim, dim);

                            EditableObject[] lidChildren = group[3].getChildren();

                            if (lidChildren != null && lidChildren.length > 0 && lidChildren[0] != null) {
                                lidChildren[0].setAngle(0f);
                                lidChildren[0].setFrame(x + margX + step + dim + badgeGap, y + margY + step + (dim - badgeH) / 2, badgeD, badgeH);
                            }
                        }

                    }

                    break;

                }

                default: {

                    // The spring scales the reference ring radius. Fewer children get a larger
                    // factor, so small rings are not overly tight.
                    float spring;

                    switch (group.length) {
                        case 5: {
                            spring = 1.8f;
                            break;
                        }
                        case 6: {
                            spring = 1.5f;
                            break;
                        }
                        case 7: {
                            spring = 1.4f;
                            break;
                        }
                        default: {
                            spring = 1.3f;
                        }
                    }

                    // The ring's width is checked at lastA, the angle of the widest child. For
                    // id=5: ig=72, jg=1 and kg=1, giving firstA=18 and lastA=-18. For id=8: ig=45,
                    // jg=2 and kg=0, giving firstA=0 and lastA=-45.
                    int id = group.length;
                    int ig = 360 / id;
                    int jg = id / 4;
                    int kg = id % 4;
                    float roughnessCorrector = id % 2;
                    // Odd counts use 1+cos(pi/id), for example 1.809 for 5 children. Even counts
                    // always use 2.
                    float roughnessFactor = 1.0f + (float) Math.cos((Math.PI / id) * roughnessCorrector);
                    float firstA = 90 - ig * jg;
                    float lastA = ig * (jg + kg <= 0 ? 0 : 1) - 90;

                    // lastA is never allowed above firstA.
                    if (firstA < lastA) {
                        lastA = firstA;
                    }

                    float newH = h;
                    float startR = 0;
                    float d = 0;
                    float radius = 0;

                    boolean layoutFound = false;

                    // shrink the used height until the ring of children fits the width
                    while (!layoutFound) {

                        float refR = id * spring;
                        // Ring radius r and child diameter d split newH so that r*roughnessFactor
                        // + d = newH.
                        float r = refR * newH / (float) (refR * roughnessFactor + 2 * Math.PI);
                        d = newH - (r * roughnessFactor);
                        radius = d / 2;

                        if (2 * (r + radius) * (float) Math.cos(lastA * Math.PI / 180) <= w) {
                            // configuration OK
                            layoutFound = true;
                            startR = r;
                        } else {
                            newH = (float) (newH * 0.99);
                        }

                    }

                    float centerX = w / 2;
                    // The shrunken figure is centred vertically within the full height.
                    float centerY = (h - newH) / 2 + startR + radius;

                    dim = d;

                    // The main part grows relative to the child diameter as the count rises. Seven
                    // or more children divide d by 0.9, and fifteen or more divide it by 0.5. Six
                    // or fewer keep dim=d.
                    if (id > 14) {
                        dim = (float) (d / 0.5);
                    } else {
                        if (id > 12) {
                            dim = (float) (d / 0.6);
                        } else {
                            if (id > 10) {
                                dim = (float) (d / 0.7);
                            } else {
                                if (id > 8) {
                                    dim = (float) (d / 0.8);
                                } else if (id > 6) {
                                    dim = (float) (d / 0.9);
                                }
                            }
                        }
                    }

                    // The badge width takes a share of the radial space left between the main
                    // part's edge and the inner edge of a child.
                    float badgeW = (float) ((startR - dim / 2 - radius) * 0.53);
                    float badgeH = (float) (dim * 0.34);

                    // Main part
                    if (compoundObjectParts[0] != null) {
                        compoundObjectParts[0].setAngle(0f);
                        compoundObjectParts[0].setFrame(x + centerX - dim / 2, y + centerY - dim / 2, dim, dim);
                    }

                    // angle grows with the child index
                    if (compoundObject.isRotated()) {

                        for (int iLid = 0; iLid < id; iLid++) {

                            // Children
                            if (group[iLid] != null) {

                                // Integer division happens before the conversion to float. For
                                // example, id=7 and iLid=1 give 51, not 51.43.
                                float aLid = 360 * iLid / id;
                                float cX = 0;
                                float cY = 0;

                                // Angles are measured from the top, clockwise on screen because y
                                // grows downward. 0 is straight up and 90 is to the right. The
                                // four branches handle one quadrant each.
                                if (aLid > 270) {
                                    cX = centerX - startR * (float) Math.cos((aLid - 270) * Math.PI / 180);
                                    cY = centerY - startR * (float) Math.sin((aLid - 270) * Math.PI / 180);
                                } else if (aLid > 180) {
                                    cX = centerX - startR * (float) Math.cos((270 - aLid) * Math.PI / 180);
                                    cY = centerY + startR * (float) Math.sin((270 - aLid) * Math.PI / 180);
                                } else {
                                    if (aLid > 90) {
                                        cX = centerX + startR * (float) Math.cos((aLid - 90) * Math.PI / 180);
                                        cY = centerY + startR * (float) Math.sin((aLid - 90) * Math.PI / 180);
                                    } else {
                                        cX = centerX + startR * (float) Math.cos((90 - aLid) * Math.PI / 180);
                                        cY = centerY - startR * (float) Math.sin((90 - aLid) * Math.PI / 180);
                                    }
                                }

                                group[iLid].setAngle(0f);
                                // Children are circles of diameter d centred on the ring point.
                                group[iLid].setFrame(x + cX - radius, y + cY - radius, d, d);

                                EditableObject[] lidChildren = group[iLid].getChildren();

                                if (lidChildren != null && lidChildren.length > 0 && lidChildren[0] != null) {
                                    lidChildren[0].setAngle(aLid - 90);
                                    // The badge is centred halfway between the ring centre and the
                                    // child centre. Its rotation aLid-90 aligns it with that
                                    // spoke.
                                    lidChildren[0].setFrame(x + centerX + (cX - centerX - badgeW) / 2, y + centerY + (cY - centerY - badgeH) / 2, badgeW, badgeH);
                                }

                            }

                        }

                    } else {

                        // angle shrinks with the child index
                        for (int iLid = 0; iLid < id; iLid++) {

                            // Children
                            if (group[iLid] != null) {

                                // Starts at 360, which is straight up like 0, and goes
                                // counter-clockwise. This mirrors the rotated branch.
                                float aLid = 360 - 360 * iLid / id;
                                float cX = 0;
                                float cY = 0;

                                if (aLid > 270) {
                                    cX = centerX - startR * (float) Math.cos((aLid - 270) * Math.PI / 180);
                                    cY = centerY - startR * (float) Math.sin((aLid - 270) * Math.PI / 180);
                                } else {
                                    if (aLid > 180) {
                                        cX = centerX - startR * (float) Math.cos((270 - aLid) * Math.PI / 180);
                                        cY = centerY + startR * (float) Math.sin((270 - aLid) * Math.PI / 180);
                                    } else {
                                        if (aLid > 90) {
                                            cX = centerX + startR * (float) Math.cos((aLid - 90) * Math.PI / 180);
                                            cY = centerY + startR * (float) Math.sin((aLid - 90) * Math.PI / 180);
                                        } else {
                                            cX = centerX + startR * (float) Math.cos((90 - aLid) * Math.PI / 180);
                                            cY = centerY - startR * (float) Math.sin((90 - aLid) * Math.PI / 180);
                                        }
                                    }
                                }

                                group[iLid].setAngle(0f);
                                group[iLid].setFrame(x + cX - radius, y + cY - radius, d, d);

                                EditableObject[] lidChildren = group[iLid].getChildren();

                                if (lidChildren != null && lidChildren.length > 0 && lidChildren[0] != null) {
                                    lidChildren[0].setAngle(aLid - 90);
                                    lidChildren[0].setFrame(x + centerX + (cX - centerX - badgeW) / 2, y + centerY + (cY - centerY - badgeH) / 2, badgeW, badgeH);
                                }

                            }

                        }

                    }

                    break;

                }
            }

        }

    }

    /**
     * Returns true as soon as any node has a non-null linked-shape array, even an empty one. Every
     * entry of nodes must be non-null.
     */
    private static boolean hasNestedChildren(EditableObject[] nodes) {
        for (int i = 0; i < nodes.length; ++i) {
            EditableObject[] linked = nodes[i].getChildShapesAlt();
            if (linked != null) {
                return true;
            }
        }

        return false;
    }

    // Places one centre shape and its satellites around it.
    private static void layoutCluster(EditableObject group) {
        EditableObject[] children = group.getChildren();
        // Only a group with exactly one non-null child is laid out; any other group is left
        // unchanged.
        if (children != null && children.length == 1 && children[0] != null) {
            float left = group.getX();
            float top = group.getY();
            float width = group.getWidth();
            float height = group.getHeight();
            float side;
            if (width < height) {
                side = width;
            } else {
                side = height;
            }

            float offsetX = (width - side) / 2.0F;
            float offsetY = (height - side) / 2.0F;
            EditableObject[] satellites = children[0].getChildShapesAlt();
            if (satellites != null && satellites.length != 0) {
                int count = satellites.length;
                float satelliteSize;
                EditableObject lastSatellite;
                float lastX;
                float lastY;
                if (count == 1) {
                    if (!group.isLeftToRight()) {
                        // satellite above the centre shape
                        double heightD = height;
                        float size = (float) (heightD / 2.8);
                        double widthD = width;
                        float marginY;
                        // When the stacked column of height 2.8 × size is also too wide for the
                        // box, size is recomputed from the width and the leftover height is split
                        // into a vertical margin.
                        if ((float) (widthD - size * 2.8) / 2.0F < 0.0F) {
                            size = (float) (widthD / 2.8);
                            marginY = (float) (heightD - size * 2.8) / 2.0F;
                        } else {
                            marginY = 0.0F;
                        }

                        float centerSize = size * 2.0F;
                        float marginX = (width - centerSize) / 2.0F;
                        if (children[0] != null) {
                            children[0].setAngle(0.0F);
                            // The centre shape sits 0.8 × size below the top satellite, so the two
                            // overlap by 0.2 × size.
                            children[0].setFrame(left + marginX, top + marginY + (float) (size * 0.8), centerSize, centerSize);
                        }

                        if (satellites[0] != null) {
                            satellites[0].setAngle(0.0F);
                            satellites[0].setFrame(left + marginX + (centerSize - size) / 2.0F, top + marginY, size, size);
                        }
                        return;
                    }

                    // satellite beside the centre shape
                    satelliteSize = (float) (height / 2.8);
                    double widthD = width;
                    // Side by side, the pair spans 2.8 × size horizontally: the centre is 2 × size
                    // and the satellite starts at 1.8 × size. marginX centres that span.
                    float marginX = (float) (widthD - satelliteSize * 2.8) / 2.0F;
                    float marginY = (height - satelliteSize * 2.0F) / 2.0F;
                    // Too wide for the box: size is taken from the width, the pair is centred
                    // vertically, and it sits flush left.
                    if (marginX < 0.0F) {
                        satelliteSize = (float) (widthD / 2.8);
                        marginY = (height - satelliteSize * 2.0F) / 2.0F;
                        marginX = 0.0F;
                    }

                    float centerSize = satelliteSize * 2.0F;
                    if (children[0] != null) {
                        children[0].setAngle(0.0F);
                        children[0].setFrame(left + marginX, top + marginY, centerSize, centerSize);
                    }

                    if (satellites[0] == null) {
                        return;
                    }

                    satellites[0].setAngle(0.0F);
                    lastSatellite = satellites[0];
                    lastX = left + marginX + (float) (satelliteSize * 1.8);
                    lastY = top + marginY + (centerSize - satelliteSize) / 2.0F;
                } else {
                    if (count == 2) {
                        double heightD = height;
                        float size = (float) (heightD / 3.6);
                        double widthD = width;
                        float marginY;
                        if ((float) (widthD - size * 3.6) / 2.0F < 0.0F) {
                            size = (float) (widthD / 3.6);
                            marginY = (float) (heightD - size * 3.6) / 2.0F;
                        } else {
                            marginY = 0.0F;
                        }

                        float centerSize = size * 2.0F;
                        float marginX = (width - centerSize) / 2.0F;
                        if (children[0] != null) {
                            children[0].setAngle(0.0F);
                            children[0].setFrame(left + marginX, top + marginY + (float) (size * 0.8), centerSize, centerSize);
                        }

                        if (satellites[0] != null) {
                            satellites[0].setAngle(0.0F);
                            satellites[0].setFrame(left + marginX + (centerSize - size) / 2.0F, top + marginY, size, size);
                        }

                        if (satellites[1] != null) {
                            satellites[1].setAngle(0.0F);
                            // The second satellite sits 2.6 × size below the first, which is 0.8 ×
                            // size plus the centre's 2 × size minus 0.2 × size of overlap.
                            satellites[1].setFrame(left + marginX + (centerSize - size) / 2.0F, top + marginY + (float) (size * 2.6), size, size);
                        }
                        return;
                    }

                    if (count == 3) {
                        double heightD = height;
                        // With three satellites, the group is 3.253724 × size wide and 2.951781 ×
                        // size tall. Size is first fitted to the height and shrunk to the width if
                        // needed.
                        float size = (float) (heightD / 3.253724);
                        double widthD = width;
                        float marginX = (float) (widthD - size * 3.253724) / 2.0F;
                        if (marginX < 0.0F) {
                            size = (float) (widthD / 3.253724);
                            marginX = 0.0F;
                        }

                        double sizeD = size;
                        float marginY = (float) (heightD - 2.951781 * sizeD) / 2.0F;
                        float centerSize = size * 2.0F;
                        // The two lower satellites share one row, 1.951781 × size below the top
                        // satellite.
                        float lowerRowOffset = (float) (1.951781 * sizeD);
                        EditableObject third;
                        float thirdX;
                        // Left-to-right puts satellite 1 at the right and satellite 2 at the left;
                        // the mirrored order swaps them.
                        if (group.isLeftToRight()) {
                            if (children[0] != null) {
                                children[0].setAngle(0.0F);
                                children[0].setFrame((width - centerSize) / 2.0F + left, top + marginY + (float) (sizeD * 0.8), centerSize, centerSize);
                            }

                            if (satellites[0] != null) {
                                satellites[0].setAngle(0.0F);
                                satellites[0].setFrame(left + (width - size) / 2.0F, top + marginY, size, size);
                            }

                            if (satellites[1] != null) {
                                satellites[1].setAngle(0.0F);
                                satellites[1].setFrame(left + marginX + (float) (sizeD * 2.253724), top + marginY + lowerRowOffset, size, size);
                            }

                            if (satellites[2] == null) {
                                return;
                            }

                            satellites[2].setAngle(0.0F);
                            third = satellites[2];
                            thirdX = left + marginX;
                        } else {
                            if (children[0] != null) {
                                children[0].setAngle(0.0F);
                                children[0].setFrame(left + (width - centerSize) / 2.0F, top + marginY + (float) (0.8 * sizeD), centerSize, centerSize);
                            }

                            if (satellites[0] != null) {
                                satellites[0].setAngle(0.0F);
                                satellites[0].setFrame(left + (width - size) / 2.0F, top + marginY, size, size);
                            }

                            if (satellites[1] != null) {
                                satellites[1].setAngle(0.0F);
                                satellites[1].setFrame(left + marginX, top + marginY + lowerRowOffset, size, size);
                            }

                            if (satellites[2] == null) {
                                return;
                            }

                            satellites[2].setAngle(0.0F);
                            third = satellites[2];
                            thirdX = left + marginX + (float) (sizeD * 2.253724);
                        }
                        third.setFrame(thirdX, top + marginY + lowerRowOffset, size, size);
                        return;
                    }

                    // Counts of 5 or more place the satellites on a ring. Count 4 skips this block
                    // and uses the fixed cross layout below.
                    if (count != 4) {
                        int extraStep = 1;
                        float scale;
                        if (count == 5) {
                            scale = 1.6F;
                        } else if (count == 6) {
                            scale = 1.4F;
                        } else if (count == 7) {
                            scale = 1.2F;
                        } else if (count == 8) {
                            scale = 1.0F;
                        } else if (count == 9) {
                            scale = 0.9F;
                        } else {
                            scale = 0.8F;
                        }

                        // For an even count the cosine term is cos(0) = 1, so spacingFactor is 2;
                        // for an odd count it is 1 + cos(pi/count), for example 1 + cos(36°) ≈
                        // 1.809 when count is 5.
                        float spacingFactor = 1.0F + (float) Math.cos(3.141592653589793 / count * (count % 2));
                        int stepAngle = 360 / count;
                        int quarter = count / 4;
                        float startAngle = 90 - stepAngle * quarter;
                        float endAngle = stepAngle * (quarter + count % 4 <= 0 ? 0 : extraStep) - 90;
                        // startAngle is compared with itself, so endAngle keeps the value computed
                        // above.
                        if (startAngle < startAngle) {
                            endAngle = startAngle;
                        }

                        float available = height;
                        // shrink the ring until it fits into the width
                        while (true) {
                            float weight = count * scale;
                            // Solves for the ring radius so that the ring plus one satellite size
                            // fills the available height. With count 6 (weight 8.4), spacingFactor
                            // 2 and available 100, radius = 840 / (16.8 + 6.283) ≈ 36.4 and size ≈
                            // 27.2.
                            float radius = weight * available / (float) (weight * spacingFactor + 6.283185307179586);
                            float size = available - radius * spacingFactor;
                            float halfSize = size / 2.0F;
                            // Width check for the ring: twice the distance from the centre to a
                            // satellite's outer edge, scaled by cos(endAngle). If it does not fit,
                            // available shrinks by 1% and the loop runs again. There is no lower
                            // bound, so the loop ends only when this test passes.
                            if ((radius + halfSize) * 2.0F * (float) Math.cos(endAngle * 3.141592653589793 / 180.0) <= width) {
                                float centerX = width / 2.0F;
                                float centerY = (height - available) / 2.0F + radius + halfSize;
                                float centerSize = size * 2.0F;
                                if (children[0] != null) {
                                    children[0].setAngle(0.0F);
                                    EditableObject center = children[0];
                                    float halfCenter = centerSize / 2.0F;
                                    center.setFrame(left + centerX - halfCenter, top + centerY - halfCenter, centerSize, centerSize);
                                }

                                if (group.isLeftToRight()) {
                                    for (int i = 0; i < count; i++) {
                                        if (satellites[i] != null) {
                                            // Integer division runs before the conversion to
                                            // float, so the angles are whole degrees; 7 satellites
                                            // give steps of 51 degrees, not 51.43.
                                            float angle = i * 360 / count;
                                            float x;
                                            float y;
                                            // Angles are measured clockwise from the top. Each
                                            // quadrant converts to an offset from the 90 or 270
                                            // degree axis, with the sign chosen so that y grows
                                            // downward.
                                            if (angle > 270.0F) {
                                                double radians = (angle - 270.0F) * 3.141592653589793 / 180.0;
                                                x = centerX - (float) Math.cos(radians) * radius;
                                                y = centerY - (float) Math.sin(radians) * radius;
                                            } else if (angle > 180.0F) {
                                                double radians = (270.0F - angle) * 3.141592653589793 / 180.0;
                                                x = centerX - (float) Math.cos(radians) * radius;
                                                y = (float) Math.sin(radians) * radius + centerY;
                                            } else if (angle > 90.0F) {
                                                double radians = (angle - 90.0F) * 3.141592653589793 / 180.0;
                                                x = (float) Math.cos(radians) * radius + centerX;
                                                y = (float) Math.sin(radians) * radius + centerY;
                                            } else {
                                                double radians = (90.0F - angle) * 3.141592653589793 / 180.0;
                                                x = (float) Math.cos(radians) * radius + centerX;
                                                y = centerY - (float) Math.sin(radians) * radius;
                                            }
                                            satellites[i].setAngle(0.0F);
                                            satellites[i].setFrame(x + left - halfSize, top + y - halfSize, size, size);
                                        }
                                    }
                                    return;
                                }

                                for (int i = 0; i < count; i++) {
                                    if (satellites[i] != null) {
                                        // The mirrored layout counts clockwise angles down from
                                        // 360, so satellite 0 stays at the top and the rest go
                                        // round counter-clockwise.
                                        float angle = 360 - i * 360 / count;
                                        float x;
                                        float y;
                                        if (angle > 270.0F) {
                                            double radians = (angle - 270.0F) * 3.141592653589793 / 180.0;
                                            x = centerX - (float) Math.cos(radians) * radius;
                                            y = centerY - (float) Math.sin(radians) * radius;
                                        } else if (angle > 180.0F) {
                                            double radians = (270.0F - angle) * 3.141592653589793 / 180.0;
                                            x = centerX - (float) Math.cos(radians) * radius;
                                            y = (float) Math.sin(radians) * radius + centerY;
                                        } else if (angle > 90.0F) {
                                            double radians = (angle - 90.0F) * 3.141592653589793 / 180.0;
                                            x = (float) Math.cos(radians) * radius + centerX;
                                            y = centerY + (float) Math.sin(radians) * radius;
                                        } else {
                                            double radians = (90.0F - angle) * 3.141592653589793 / 180.0;
                                            x = (float) Math.cos(radians) * radius + centerX;
                                            y = centerY - (float) Math.sin(radians) * radius;
                                        }
                                        satellites[i].setAngle(0.0F);
                                        satellites[i].setFrame(x + left - halfSize, top + y - halfSize, size, size);
                                    }
                                }
                                return;
                            }

                            available = (float) (available * 0.99);
                        }
                    }

                    // four satellites on the sides of the centre shape
                    satelliteSize = (float) (side / 3.6);
                    float centerSize = satelliteSize * 2.0F;
                    double sizeD = satelliteSize;
                    float spacing = (float) (1.3 * sizeD);
                    float centerOffset = (float) (sizeD * 0.8);
                    // Left-to-right puts satellites 0 to 3 at top, right, bottom and left; the
                    // mirrored order swaps right and left.
                    if (group.isLeftToRight()) {
                        if (children[0] != null) {
                            children[0].setAngle(0.0F);
                            children[0].setFrame(left + offsetX + centerOffset, top + offsetY + centerOffset, centerSize, centerSize);
                        }

                        if (satellites[0] != null) {
                            satellites[0].setAngle(0.0F);
                            satellites[0].setFrame(left + offsetX + spacing, top + offsetY, satelliteSize, satelliteSize);
                        }

                        if (satellites[1] != null) {
                            satellites[1].setAngle(0.0F);
                            satellites[1].setFrame(left + offsetX + spacing * 2.0F, top + offsetY + spacing, satelliteSize, satelliteSize);
                        }

                        if (satellites[2] != null) {
                            satellites[2].setAngle(0.0F);
                            satellites[2].setFrame(left + offsetX + spacing, top + offsetY + spacing * 2.0F, satelliteSize, satelliteSize);
                        }

                        if (satellites[3] == null) {
                            return;
                        }

                        satellites[3].setAngle(0.0F);
                        lastSatellite = satellites[3];
                        lastX = left + offsetX;
                    } else {
                        if (children[0] != null) {
                            children[0].setAngle(0.0F);
                            children[0].setFrame(left + offsetX + centerOffset, top + offsetY + centerOffset, centerSize, centerSize);
                        }

                        if (satellites[0] != null) {
                            satellites[0].setAngle(0.0F);
                            satellites[0].setFrame(left + offsetX + spacing, top + offsetY, satelliteSize, satelliteSize);
                        }

                        if (satellites[1] != null) {
                            satellites[1].setAngle(0.0F);
                            satellites[1].setFrame(left + offsetX, top + offsetY + spacing, satelliteSize, satelliteSize);
                        }

                        if (satellites[2] != null) {
                            satellites[2].setAngle(0.0F);
                            satellites[2].setFrame(left + offsetX + spacing, top + offsetY + spacing * 2.0F, satelliteSize, satelliteSize);
                        }

                        if (satellites[3] == null) {
                            return;
                        }

                        satellites[3].setAngle(0.0F);
                        lastSatellite = satellites[3];
                        lastX = left + offsetX + spacing * 2.0F;
                    }
                    lastY = top + offsetY + spacing;
                }
                // Shared tail for the one-satellite side layout and the four-satellite cross
                // layout: it places the last satellite using the position each branch set.
                lastSatellite.setFrame(lastX, lastY, satelliteSize, satelliteSize);
                return;
            }

            // With no satellites, the centre shape fills the largest centred square.
            children[0].setAngle(0.0F);
            children[0].setFrame(left + offsetX, top + offsetY, side, side);
        }
    }

    private static void layoutGrid(EditableObject group) {
        EditableObject[] children = group.getChildren();
        if (children != null && children.length != 0) {
            int count = children.length;
            float left = group.getX();
            float top = group.getY();
            float width = group.getWidth();
            float height = group.getHeight();
            ac grid = new ac();
            // Cells are 1.176471 times taller than wide, with column gaps of 0.15 × width and row
            // gaps of 0.1 × width. The grid object receives the columns and rows.
            float cellWidth = fitCellSize(width, height, count, 1.176471F, 0.15F, 0.1F, grid);
            double cellWidthD = cellWidth;
            float cellHeight = (float) (1.176471 * cellWidthD);
            float columnPitch = (float) (1.15 * cellWidthD);
            float columnGap = (float) (0.15 * cellWidthD);
            float rowGap = (float) (cellWidthD * 0.1);
            // The inset content width subtracts the row gap, which is used here as the horizontal
            // padding, half on each side.
            float innerWidth = cellWidth - rowGap;
            int columns = grid.x;
            int rows = grid.y;
            float rowPitch = cellHeight + rowGap;
            // Centres the rows vertically. One row gap is added back because the last row has no
            // gap below it.
            float startY = (height - rows * rowPitch + rowGap) / 2.0F;
            double cellHeightD = cellHeight;
            float titleHeight = (float) (cellHeightD * 0.65);
            float bodyHeight = (float) (cellHeightD * 0.27);
            float headerHeight = (float) (bodyHeight * 0.3704);
            float insetX = rowGap / 2.0F;
            float insetY = (cellHeight - titleHeight - bodyHeight) / 2.0F;
            boolean leftToRight = group.isLeftToRight();
            float startX = (width - columns * columnPitch + columnGap) / 2.0F;
            if (leftToRight) {
                int i = 0;
                int row = 0;
                int column = 0;
                while (i < count) {
                    if (i != 0 && i % columns == 0) {
                        row++;
                        // centre a partly filled last row
                        if (i + columns > count) {
                            startX = (width - (count - i) * columnPitch + columnGap) / 2.0F;
                        }
                        column = 0;
                    }

                    if (children[i] != null) {
                        EditableObject[] linked = children[i].getChildShapesAlt();
                        if (linked != null && (linked.length > 0 && linked[0] != null)) {
                            linked[0].setAngle(0.0F);
                            linked[0].setFrame(left + startX + column * columnPitch, top + startY + row * rowPitch, cellWidth, cellHeight);
                        }

                        if (linked != null && linked.length > 1 && linked[1] != null) {
                            linked[1].setAngle(0.0F);
                            linked[1].setFrame(left + startX + column * columnPitch + insetX, top + startY + row * rowPitch + insetY, innerWidth, titleHeight);
                        }

                        children[i].setAngle(0.0F);
                        EditableObject[] nested = children[i].getChildren();
                        // When the child has a nested shape, the body splits into a header of
                        // 0.3704 × bodyHeight and the nested shape below it.
                        if (nested != null && nested.length > 0 && nested[0] != null) {
                            nested[0].setAngle(0.0F);
                            EditableObject child = children[i];
                            float x = left + startX + insetX + column * columnPitch;
                            float y = top + startY + insetY + row * rowPitch + titleHeight;
                            child.setFrame(x, y, innerWidth, headerHeight);
                            nested[0].setFrame(x, y + headerHeight, innerWidth, bodyHeight - headerHeight);
                        } else {
                            children[i].setFrame(left + startX + insetX + column * columnPitch, top + startY + insetY + row * rowPitch + titleHeight, innerWidth, bodyHeight);
                        }
                    }

                    i++;
                    column++;
                }
            } else {
                // The mirrored order fills each row from the right, starting at the right-most
                // cell's left edge.
                float startRight = width - startX - cellWidth;
                int row = 0;
                int column = 0;
                for (int i = 0; i < count; i++) {
                    if (i != 0 && i % columns == 0) {
                        row++;
                        // centre a partly filled last row
                        if (i + columns > count) {
                            startRight = width - (width - (count - i) * columnPitch + columnGap) / 2.0F - cellWidth;
                        }
                        column = 0;
                    }

                    if (children[i] != null) {
                        EditableObject[] linked = children[i].getChildShapesAlt();
                        if (linked != null && linked.length > 0 && linked[0] != null) {
                            linked[0].setAngle(0.0F);
                            linked[0].setFrame(left + startRight - column * columnPitch, top + startY + row * rowPitch, cellWidth, cellHeight);
                        }

                        if (linked != null && linked.length > 1 && linked[1] != null) {
                            linked[1].setAngle(0.0F);
                            linked[1].setFrame(left + startRight + insetX - column * columnPitch, top + startY + insetY + row * rowPitch, innerWidth, titleHeight);
                        }

                        children[i].setAngle(0.0F);
                        EditableObject[] nested = children[i].getChildren();
                        if (nested != null && nested.length > 0 && nested[0] != null) {
                            nested[0].setAngle(0.0F);
                            EditableObject child = children[i];
                            float x = left + startRight + insetX - column * columnPitch;
                            float y = top + startY + insetY + row * rowPitch + titleHeight;
                            child.setFrame(x, y, innerWidth, headerHeight);
                            nested[0].setFrame(x, y + headerHeight, innerWidth, bodyHeight - headerHeight);
                        } else {
                            children[i].setFrame(left + startRight + insetX - column * columnPitch, top + startY + insetY + row * rowPitch + titleHeight, innerWidth, bodyHeight);
                        }
                    }

                    column++;
                }
            }
        }
    }

    private static void layoutStaggeredGrid(EditableObject group) {
        EditableObject[] children = group.getChildren();
        if (children != null && children.length != 0) {
            int count = children.length;
            float left = group.getX();
            float top = group.getY();
            float width = group.getWidth();
            float height = group.getHeight();
            ac grid = new ac();
            // Cells are 0.763359 times as tall as wide. The circle takes the cell's top-left part,
            // and the label overlaps its lower right.
            float cellWidth = fitCellSize(width, height, count, 0.763359F, 0.1145F, 0.1F, grid);
            double cellWidthD = cellWidth;
            float cellHeight = (float) (0.763359 * cellWidthD);
            float columnPitch = (float) (1.1145 * cellWidthD);
            float columnGap = (float) (0.1145 * cellWidthD);
            float rowGap = (float) (0.1 * cellWidthD);
            int columns = grid.x;
            int rows = grid.y;
            float rowPitch = cellHeight + rowGap;
            float startX = (width - columns * columnPitch + columnGap) / 2.0F;
            float circleWidth = (float) (cellWidthD * 0.94);
            double cellHeightD = cellHeight;
            float startY = (height - rows * rowPitch + rowGap) / 2.0F;
            float circleHeight = (float) (cellHeightD * 0.91);
            float labelWidth = (float) (cellWidthD * 0.81);
            float labelHeight = (float) (cellHeightD * 0.255);
            float labelOffsetX = (float) (cellWidthD * 0.19);
            float labelOffsetY = (float) (cellHeightD * 0.745);
            if (group.isLeftToRight()) {
                int i = 0;
                int row = 0;
                int column = 0;
                while (i < count) {
                    if (i != 0 && i % columns == 0) {
                        row++;
                        // centre a partly filled last row
                        if (i + columns > count) {
                            startX = (width - (count - i) * columnPitch + columnGap) / 2.0F;
                        }
                        column = 0;
                    }

                    if (children[i] != null) {
                        EditableObject[] linked = children[i].getChildShapesAlt();
                        if (linked != null && (linked.length > 0 && linked[0] != null)) {
                            linked[0].setAngle(0.0F);
                            linked[0].setFrame(left + startX + column * columnPitch, top + startY + row * rowPitch, circleWidth, circleHeight);
                        }

                        children[i].setAngle(0.0F);
                        children[i].setFrame(left + startX + labelOffsetX + column * columnPitch, top + startY + labelOffsetY + row * rowPitch, labelWidth, labelHeight);
                    }

                    i++;
                    column++;
                }
            } else {
                float startRight = width - startX - cellWidth;
                // When mirrored, the circle is shifted to the right edge of the cell and the label
                // is kept at the cell's left edge.
                float circleShift = cellWidth - circleWidth;
                int row = 0;
                int column = 0;
                for (int i = 0; i < count; i++) {
                    if (i != 0 && i % columns == 0) {
                        row++;
                        // centre a partly filled last row
                        if (i + columns > count) {
                            startRight = width - (width - (count - i) * columnPitch + columnGap) / 2.0F - cellWidth;
                        }
                        column = 0;
                    }

                    if (children[i] != null) {
                        EditableObject[] linked = children[i].getChildShapesAlt();
                        if (linked != null && linked.length > 0 && linked[0] != null) {
                            linked[0].setAngle(0.0F);
                            linked[0].setFrame(left + startRight + circleShift - column * columnPitch, top + startY + row * rowPitch, circleWidth, circleHeight);
                        }

                        children[i].setAngle(0.0F);
                        children[i].setFrame(left + startRight - column * columnPitch, top + startY + labelOffsetY + row * rowPitch, labelWidth, labelHeight);
                    }

                    column++;
                }
            }
        }
    }

    // Shrinks the cell size until count cells fit; stores columns and rows in grid.
    private static float fitCellSize(float width, float height, int count, float aspect, float columnGapRatio, float rowGapRatio, float marginRatio, ac grid) {
        // The first guess is the side for which count cells of width s and height s*aspect fill
        // width*height exactly. For 200×100 with 4 cells and aspect 1.0 it gives sqrt(5000) ≈
        // 70.7.
        double sqrt = Math.sqrt(width * height / (count * aspect));
        float size;
        int columns;
        while (true) {
            size = (float) sqrt;
            float columnGap = size * columnGapRatio;
            float rowGap = size * rowGapRatio;
            float margins = size * marginRatio * 2.0F;
            columns = (int) ((width + columnGap - margins) / (columnGap + size));
            // The loop stops once the rows times columns that fit can hold count, or once size
            // drops below 10. Below 10 the result may not fit at all.
            if ((int) ((height + rowGap - margins) / (rowGap + size * aspect)) * columns >= count || size < 10.0F) {
                break;
            }

            // Each pass shrinks the size by 1%, starting from the size that would cover the whole
            // area with count cells of this aspect.
            sqrt = size * 0.99;
        }

        // Columns is clamped to [1, count], which keeps the row division below from dividing by
        // zero. For example, count 7 with 3 columns gives 3 rows.
        if (columns > count) {
            columns = count;
        }
        if (columns < 1) {
            columns = 1;
        }

        grid.x = columns;
        // Rows is the ceiling of count / columns.
        grid.y = count / columns + (count % columns > 0 ? 1 : 0);
        return size;
    }

    private static float fitCellSize(float width, float height, int count, float aspect, float columnGapRatio, float rowGapRatio, ac grid) {
        return fitCellSize(width, height, count, aspect, columnGapRatio, rowGapRatio, 0.0F, grid);
    }

    /**
     * Acts only when the connector's shape is an ElbowConnector and all three objects are
     * non-null. It attaches both ends first, then sets the indices, then relinks the points.
     */
    private static void applyLabelStyle(EditableObject connector, EditableObject start, int startIndex, EditableObject end, int endIndex) {
        if (connector != null && start != null && end != null) {
            ShapeObject shape = connector.getShape();
            if (shape instanceof ElbowConnector) {
                ElbowConnector elbow = (ElbowConnector) shape;
                elbow.setStartShapeAndUpdate(connector, start, false);
                elbow.setStepIndex(startIndex);
                elbow.setEndShapeAndUpdate(connector, end, false);
                elbow.setIndex(endIndex);
                elbow.relinkPoints(connector);
            }
        }
    }

    /**
     * Lays the group's cells out in a centred grid, filled row by row. Each cell's first sub-shape
     * gets the upper band of the slot (height 0.857118 * size), and the cell itself gets a text
     * band starting 0.7 * width below the slot top. Null cells still take a slot, because col
     * still advances.
     */
    private static void arrangeGridA(EditableObject group) {
        EditableObject[] cells = group.getChildShapesB();
        if (cells == null || cells.length == 0) {
            return;
        }

        int N = cells.length;
        float originX = group.getX();
        float originY = group.getY();
        float availW = group.getWidth();
        float availH = group.getHeight();
        ac grid = new ac();
        // fitCellSize chooses the cell length and fills grid with the column count (a) and row
        // count (b). The ratio 0.857118 and the 0.1 gaps passed here must match the stepX, gap and
        // width multipliers below, or the grid will not fit the box it was sized for.
        float cellLength = fitCellSize(availW, availH, N, 0.857118f, 0.1f, 0.1f, grid);
        double size = cellLength;
        float width = (float) (0.857118 * size);
        float stepX = (float) (1.1 * size);
        float gap = (float) (size * 0.1);
        int columns = grid.x;
        int rows = grid.y;
        float stepY = width + gap;
        // Rows are centred horizontally: a full row spans columns * stepX minus the trailing gap.
        // Example: availW 500, columns 3, stepX 110, gap 10 gives startX (500 - 330 + 10) / 2 =
        // 90.
        float startX = (availW - columns * stepX + gap) / 2.0f;
        float startY = (availH - rows * stepY + gap) / 2.0f;
        double widthD = width;
        float iconH = (float) (widthD * 0.7);
        float textH = (float) (widthD * 0.24);

        if (group.isLeftToRight()) {
            int row = 0;
            int col = 0;
            for (int i = 0; i < N; i++) {
                if (i != 0 && i % columns == 0) {
                    row++;
                    // Only the last row can hold fewer than columns cells. Its start is recomputed
                    // from the N - i cells left, so a short last row is centred rather than
                    // left-aligned.
                    if (i + columns > N) {
                        startX = (availW - (N - i) * stepX + gap) / 2.0f;
                    }
                    col = 0;
                }
                if (cells[i] != null) {
                    EditableObject[] children = cells[i].getSubShapes();
                    if (children != null && children.length > 0 && children[0] != null) {
                        // Rotation is reset before setFrame so the bounds are applied to an
                        // unrotated shape.
                        children[0].setAngle(0.0f);
                        children[0].setFrame(originX + startX + col * stepX,
                                originY + startY + row * stepY,
                                cellLength, width);
                    }
                    cells[i].setAngle(0.0f);
                    cells[i].setFrame(originX + startX + col * stepX,
                            originY + startY + iconH + row * stepY,
                            cellLength, textH);
                }
                col++;
            }
        } else {
            // In right-to-left order the first column is anchored at the mirror of startX, and
            // each later column moves left by stepX.
            float x = availW - startX - cellLength;
            int row = 0;
            int col = 0;
            for (int i = 0; i < N; i++) {
                if (i != 0 && i % columns == 0) {
                    row++;
                    if (i + columns > N) {
                        // This mirrors the re-centred start of a short last row: availW minus the
                        // left-to-right start, minus one cell length, gives the x of its rightmost
                        // cell.
                        x = availW - (availW - (N - i) * stepX + gap) / 2.0f - cellLength;
                    }
                    col = 0;
                }
                if (cells[i] != null) {
                    EditableObject[] children = cells[i].getSubShapes();
                    if (children != null && children.length > 0 && children[0] != null) {
                        children[0].setAngle(0.0f);
                        children[0].setFrame(originX + x - col * stepX,
                                originY + startY + row * stepY,
                                cellLength, width);
                    }
                    cells[i].setAngle(0.0f);
                    cells[i].setFrame(originX + x - col * stepX,
                            originY + startY + iconH + row * stepY,
                            cellLength, textH);
                }
                col++;
            }
        }
    }

    /**
     * Same grid walk as arrangeGridA, but each slot is split into a wide shape at the top right
     * (children[0]) and a square cell at the bottom left. These are mirrored in right-to-left
     * order.
     */
    private static void arrangeGridB(EditableObject group) {
        EditableObject[] cells = group.getChildShapesB();
        if (cells == null || cells.length == 0) {
            return;
        }

        int N = cells.length;
        float originX = group.getX();
        float originY = group.getY();
        float availW = group.getWidth();
        float availH = group.getHeight();
        ac grid = new ac();
        // The margin variant gets separate horizontal (0.127973) and vertical (0.110374) gap
        // ratios. stepX = 1.127973 * size and gapY = 0.110374 * size must stay in step with them.
        float cellLength = fitCellSize(availW, availH, N, 0.652468f, 0.127973f, 0.110374f, 0.1f, grid);
        double size = cellLength;
        float height = (float) (0.652468 * size);
        float stepX = (float) (1.127973 * size);
        float gapX = (float) (0.127973 * size);
        float gapY = (float) (0.110374 * size);
        int columns = grid.x;
        int rows = grid.y;
        float stepY = height + gapY;
        float offsetY = (availH - rows * stepY + gapY) / 2.0f;
        float scaledWidth = (float) (size * 0.728578);
        float offsetX = (availW - columns * stepX + gapX) / 2.0f;
        float scaledHeight = (float) (size * 0.612786);
        float smallScaled = (float) (size * 0.394863);
        // dx pushes the wide child to the right edge of the slot, and dy drops the square cell to
        // the bottom edge.
        float dx = cellLength - scaledWidth;
        float dy = height - smallScaled;

        if (group.isLeftToRight()) {
            int row = 0;
            int col = 0;
            for (int i = 0; i < N; i++) {
                if (i != 0 && i % columns == 0) {
                    row++;
                    if (i + columns > N) {
                        offsetX = (availW - (N - i) * stepX + gapX) / 2.0f;
                        col = 0;
                    } else {
                        col = 0;
                    }
                }
                if (cells[i] != null) {
                    EditableObject[] children = cells[i].getSubShapes();
                    if (children != null && children.length > 0 && children[0] != null) {
                        children[0].setAngle(0.0f);
                        children[0].setFrame(originX + offsetX + dx + col * stepX,
                                originY + offsetY + row * stepY,
                                scaledWidth, scaledHeight);
                    }
                    cells[i].setAngle(0.0f);
                    cells[i].setFrame(originX + offsetX + col * stepX,
                            originY + offsetY + dy + row * stepY,
                            smallScaled, smallScaled);
                }
                col++;
            }
        } else {
            float rightX = availW - offsetX - cellLength;
            // In right-to-left order, the square cell moves to the right edge of the slot by the
            // width it does not fill.
            float shiftX = cellLength - smallScaled;
            int row = 0;
            int col = 0;
            for (int i = 0; i < N; i++) {
                if (i != 0 && i % columns == 0) {
                    row++;
                    if (i + columns > N) {
                        rightX = availW - (availW - (N - i) * stepX + gapX) / 2.0f - cellLength;
                    }
                    col = 0;
                }
                if (cells[i] != null) {
                    EditableObject[] children = cells[i].getSubShapes();
                    if (children != null && children.length > 0 && children[0] != null) {
                        children[0].setAngle(0.0f);
                        children[0].setFrame(originX + rightX - col * stepX,
                                originY + offsetY + row * stepY,
                                scaledWidth, scaledHeight);
                    }
                    cells[i].setAngle(0.0f);
                    cells[i].setFrame(originX + rightX + shiftX - col * stepX,
                            originY + offsetY + dy + row * stepY,
                            smallScaled, smallScaled);
                }
                col++;
            }
        }
    }

    /**
     * Grid of square slots (ratio 1.0). The first child fills the top 0.8 of the slot, and the
     * cell sits as a 0.89 by 0.28 band at the bottom. The band is shifted 0.09 * size in
     * left-to-right order and 0.02 * size in right-to-left order.
     */
    private static void arrangeGridC(EditableObject group) {
        EditableObject[] cells = group.getChildShapesB();
        if (cells == null || cells.length == 0) {
            return;
        }

        int N = cells.length;
        float originX = group.getX();
        float originY = group.getY();
        float availW = group.getWidth();
        float availH = group.getHeight();
        ac grid = new ac();
        float cellLength = fitCellSize(availW, availH, N, 1.0f, 0.1f, 0.1f, grid);
        double size = cellLength;
        float stepX = (float) (1.1 * size);
        float gap = (float) (0.1 * size);
        int columns = grid.x;
        int rows = grid.y;
        float stepY = cellLength + gap;
        float offsetY = (availH - rows * stepY + gap) / 2.0f;
        float offsetX = (availW - columns * stepX + gap) / 2.0f;
        float topH = (float) (size * 0.8);
        float bottomW = (float) (size * 0.89);
        float bottomH = (float) (size * 0.28);
        float xShiftLtr = (float) (size * 0.09);
        float dy = cellLength - bottomH;

        if (group.isLeftToRight()) {
            int row = 0;
            int col = 0;
            for (int i = 0; i < N; i++) {
                if (i != 0 && i % columns == 0) {
                    row++;
                    if (i + columns > N) {
                        offsetX = (availW - (N - i) * stepX + gap) / 2.0f;
                    }
                    col = 0;
                }
                if (cells[i] != null) {
                    EditableObject[] children = cells[i].getSubShapes();
                    if (children != null && children.length > 0 && children[0] != null) {
                        children[0].setAngle(0.0f);
                        children[0].setFrame(originX + offsetX + col * stepX,
                                originY + offsetY + row * stepY,
                                cellLength, topH);
                    }
                    cells[i].setAngle(0.0f);
                    cells[i].setFrame(originX + offsetX + xShiftLtr + col * stepX,
                            originY + offsetY + dy + row * stepY,
                            bottomW, bottomH);
                }
                col++;
            }
        } else {
            float rightX = availW - offsetX - cellLength;
            float xShift = (float) (size * 0.02);
            int row = 0;
            int col = 0;
            for (int i = 0; i < N; i++) {
                if (i != 0 && i % columns == 0) {
                    row++;
                    if (i + columns > N) {
                        rightX = availW - (availW - (N - i) * stepX + gap) / 2.0f - cellLength;
                    }
                    col = 0;
                }
                if (cells[i] != null) {
                    EditableObject[] children = cells[i].getSubShapes();
                    if (children != null && children.length > 0 && children[0] != null) {
                        children[0].setAngle(0.0f);
                        children[0].setFrame(originX + rightX - col * stepX,
                                originY + offsetY + row * stepY,
                                cellLength, topH);
                    }
                    cells[i].setAngle(0.0f);
                    cells[i].setFrame(originX + rightX + xShift - col * stepX,
                            originY + offsetY + dy + row * stepY,
                            bottomW, bottomH);
                }
                col++;
            }
        }
    }

    /**
     * Each slot holds three parts: the cell as a thin top strip, children[0] as the main body
     * beneath it, and an optional children[1] as a side panel. The panel sits at the right in
     * left-to-right order and at the left in right-to-left order. children[1] is placed only if
     * the sub-shape array has at least two entries.
     */
    private static void arrangeGridD(EditableObject group) {
        EditableObject[] cells = group.getChildShapesB();
        if (cells == null || cells.length == 0) {
            return;
        }

        int N = cells.length;
        float originX = group.getX();
        float originY = group.getY();
        float availW = group.getWidth();
        float availH = group.getHeight();
        ac grid = new ac();
        float cellLength = fitCellSize(availW, availH, N, 0.752304f, 0.1f, 0.1f, 0.01f, grid);
        double size = cellLength;
        float height = (float) (0.752304 * size);
        float stepX = (float) (1.1 * size);
        float gap = (float) (0.1 * size);
        int columns = grid.x;
        int rows = grid.y;
        float stepY = height + gap;
        float offsetY = (availH - rows * stepY + gap) / 2.0f;
        float offsetX = (availW - columns * stepX + gap) / 2.0f;
        float topW = (float) (size * 0.7457);
        double heightD = height;
        // These heights are fractions of the slot height, not of size. mainDy (0.160143) plus
        // mainH (0.839857) adds up to exactly 1, so the main body ends at the slot bottom.
        float topH = (float) (heightD * 0.14462);
        float sideW = (float) (size * 0.3536);
        float mainH = (float) (heightD * 0.839857);
        float sideH = (float) (heightD * 0.489202);
        float dx = cellLength - sideW;
        float sideDy = (float) (heightD * 0.277671);
        float mainDy = (float) (heightD * 0.160143);

        if (group.isLeftToRight()) {
            int row = 0;
            int col = 0;
            for (int i = 0; i < N; i++) {
                if (i != 0 && i % columns == 0) {
                    row++;
                    if (i + columns > N) {
                        offsetX = (availW - (N - i) * stepX + gap) / 2.0f;
                    }
                    col = 0;
                }
                if (cells[i] != null) {
                    cells[i].setAngle(0.0f);
                    EditableObject cell = cells[i];
                    float rowX = originX + offsetX;
                    float colOffset = col * stepX;
                    float x = rowX + colOffset;
                    float rowY = originY + offsetY;
                    float rowOffset = row * stepY;
                    cell.setFrame(x, rowY + rowOffset, topW, topH);

                    EditableObject[] children = cells[i].getSubShapes();
                    if (children != null && children.length > 0 && children[0] != null) {
                        children[0].setAngle(0.0f);
                        children[0].setFrame(x, rowY + mainDy + rowOffset, topW, mainH);
                    }
                    if (children != null && children.length > 1 && children[1] != null) {
                        children[1].setAngle(0.0f);
                        children[1].setFrame(rowX + dx + colOffset, rowY + sideDy + rowOffset, sideW, sideH);
                    }
                }
                col++;
            }
        } else {
            float rightX = availW - offsetX - cellLength;
            // In right-to-left order the top strip and body are right-aligned inside the slot by
            // the width they do not fill.
            float mainDx = cellLength - topW;
            int row = 0;
            int col = 0;
            for (int i = 0; i < N; i++) {
                if (i != 0 && i % columns == 0) {
                    row++;
                    if (i + columns > N) {
                        rightX = availW - (availW - (N - i) * stepX + gap) / 2.0f - cellLength;
                    }
                    col = 0;
                }
                if (cells[i] != null) {
                    cells[i].setAngle(0.0f);
                    EditableObject cell = cells[i];
                    float rowX = originX + rightX;
                    float colOffset = col * stepX;
                    float x = rowX + mainDx - colOffset;
                    float rowY = originY + offsetY;
                    float rowOffset = row * stepY;
                    cell.setFrame(x, rowY + rowOffset, topW, topH);

                    EditableObject[] children = cells[i].getSubShapes();
                    if (children != null && children.length > 0 && children[0] != null) {
                        children[0].setAngle(0.0f);
                        children[0].setFrame(x, rowY + mainDy + rowOffset, topW, mainH);
                    }
                    if (children != null && children.length > 1 && children[1] != null) {
                        children[1].setAngle(0.0f);
                        children[1].setFrame(rowX - colOffset, rowY + sideDy + rowOffset, sideW, sideH);
                    }
                }
                col++;
            }
        }
    }

    /**
     * Returns the number of text rows in the cell's editor range, that is end minus start plus
     * one. Returns 0 when the cell, its editor or its range is null. The editor is cast to
     * TextEditor, so an editor of another type throws.
     */
    private static int countRows(EditableObject cell) {
        if (cell == null) {
            return 0;
        }
        TextEditor editor = (TextEditor) cell.getEditor();
        if (editor == null) {
            return 0;
        }
        ComposeElement comp = editor.getRangeForFC();
        if (comp == null) {
            return 0;
        }
        return comp.getEndRow() - comp.getStartRow() + 1;
    }

    /**
     * Plain grid with no sub-shapes: each cell takes a cellLength by 0.6 * size slot, and rows
     * advance by 0.7 * size, which leaves a 0.1 * size vertical gap.
     */
    private void arrangeGridE(EditableObject group) {
        EditableObject[] cells = group.getChildShapesB();
        if (cells == null || cells.length == 0) {
            return;
        }

        int N = cells.length;
        float originX = group.getX();
        float originY = group.getY();
        float availW = group.getWidth();
        float availH = group.getHeight();
        ac grid = new ac();
        float cellLength = fitCellSize(availW, availH, N, 0.6f, 0.1f, 0.1f, grid);
        double size = cellLength;
        float cellSize = (float) (0.6 * size);
        float stepW = (float) (1.1 * size);
        float gap = (float) (0.1 * size);
        float stepH = (float) (size * 0.7);

        int columns = grid.x;
        int rows = grid.y;
        float offsetX = (availW - columns * stepW + gap) / 2.0f;
        float offsetY = (availH - rows * stepH + gap) / 2.0f;

        if (group.isLeftToRight()) {
            int row = 0;
            int col = 0;
            for (int i = 0; i < N; i++) {
                if (i != 0 && i % columns == 0) {
                    row++;
                    if (i + columns > N) {
                        offsetX = (availW - (N - i) * stepW + gap) / 2.0f;
                    }
                    col = 0;
                }
                if (cells[i] != null) {
                    cells[i].setAngle(0.0f);
                    cells[i].setFrame(originX + offsetX + col * stepW,
                            originY + offsetY + row * stepH,
                            cellLength, cellSize);
                }
                col++;
            }
        } else {
            float rightX = availW - offsetX - cellLength;
            int row = 0;
            int col = 0;
            for (int i = 0; i < N; i++) {
                if (i != 0 && i % columns == 0) {
                    row++;
                    if (i + columns > N) {
                        rightX = availW - (availW - (N - i) * stepW + gap) / 2.0f - cellLength;
                    }
                    col = 0;
                }
                if (cells[i] != null) {
                    cells[i].setAngle(0.0f);
                    cells[i].setFrame(originX + rightX - col * stepW,
                            originY + offsetY + row * stepH,
                            cellLength, cellSize);
                }
                col++;
            }
        }
    }

    /**
     * For two cells, swaps them. Otherwise keeps cells[0] first and reverses the rest, so [a, b,
     * c, d] becomes [a, d, c, b]. Returns null for a null input. An empty array gives an
     * ArrayIndexOutOfBoundsException at reversed[0].
     */
    private static EditableObject[] reverseCells(EditableObject[] cells) {
        if (cells == null) {
            return null;
        }
        int N = cells.length;
        EditableObject[] reversed = new EditableObject[N];
        if (N == 2) {
            reversed[0] = cells[1];
            reversed[1] = cells[0];
        } else {
            reversed[0] = cells[0];
            for (int i = 1; i < N; i++) {
                reversed[i] = cells[N - i];
            }
        }
        return reversed;
    }

    /**
     * Stacks the cells vertically as overlapping rows, alternating between two mirrored placements
     * by index parity. Right-to-left order simply swaps which parity gets which placement.
     */
    private static void arrangePairedCells(EditableObject group) {
        EditableObject[] cells = group.getChildShapesB();
        if (cells == null || cells.length == 0) {
            return;
        }

        int N = cells.length;
        float maxWidth = group.getWidth();
        float maxHeight = group.getHeight();
        float cellWidth = maxWidth;
        float cellHeight;
        float totalHeight;
        // Shrink the width until the overlapping rows fit into the available height.
        while (true) {
            cellHeight = (float) (0.277778 * (double) cellWidth);
            // Neighbouring rows overlap by 0.042 * cellWidth, so there are N - 1 overlaps.
            // Example: cellWidth 360 and N 3 give cellHeight 100 and totalHeight 300 - 30.24 =
            // 269.76.
            totalHeight = N * cellHeight - (float) (0.042 * (double) cellWidth * (N - 1));
            if (totalHeight <= maxHeight) {
                break;
            }
            // Shrinks by 1% per pass until the stack fits. This loop only ends once the width is
            // small enough. With N of 1 the stack must be no taller than maxHeight. With a very
            // large N the overlap term can keep totalHeight at or below maxHeight from the first
            // pass.
            cellWidth = (float) ((double) cellWidth * 0.99);
        }

        float originX = group.getX() + (maxWidth - cellWidth) / 2.0f;
        float originY = group.getY() + (maxHeight - totalHeight) / 2.0f;

        float bgWidth = (float) (0.18 * (double) cellWidth);
        float bgLength = (float) (0.31 * (double) cellWidth);
        float startY = (float) (0.441 * (double) cellWidth);
        float cellLength = (float) ((double) cellHeight * 0.87);
        float halfLength = (float) ((double) cellWidth * 0.3);
        float dY = (float) ((double) cellWidth * 0.235778);
        // The rotated cells are 90 degrees off, so their bounds are given as height by length.
        // offsetX moves them by half the size difference, and that keeps the rotated shape centred
        // on the intended spot.
        float offsetX = (cellHeight - cellLength) / 2.0f;
        float textStartX = (float) (0.571 * (double) cellWidth);
        float textEndX = (float) (0.69 * (double) cellWidth);
        float textHeight = (float) ((double) cellHeight * 0.6);
        float textOffsetY = (float) ((double) cellHeight * 0.2);

        if (group.isLeftToRight()) {
            float offsetY = 0.0f;
            for (int i = 0; i < N; i++) {
                if (cells[i] != null) {
                    cells[i].setAngle(90.0f);
                    if (i % 2 == 0) {
                        cells[i].setFrame(originX + startY - offsetX,
                                originY + offsetY + offsetX,
                                cellHeight, cellLength);
                    } else {
                        cells[i].setFrame(originX + bgLength - offsetX,
                                originY + offsetY + offsetX,
                                cellHeight, cellLength);
                    }

                    EditableObject[] children = cells[i].getSubShapes();
                    if (children != null && children.length > 1 && children[1] != null) {
                        children[1].setAngle(90.0f);
                        if (i % 2 == 0) {
                            children[1].setFrame(originX + bgWidth - offsetX,
                                    originY + offsetY + offsetX,
                                    cellHeight, cellLength);
                        } else {
                            children[1].setFrame(originX + textStartX - offsetX,
                                    originY + offsetY + offsetX,
                                    cellHeight, cellLength);
                        }
                    }
                    if (children != null && children.length > 0 && children[0] != null) {
                        children[0].setAngle(0.0f);
                        if (i % 2 == 0) {
                            children[0].setFrame(originX + textEndX,
                                    originY + offsetY + textOffsetY,
                                    bgLength, textHeight);
                        } else {
                            children[0].setFrame(originX,
                                    originY + offsetY + textOffsetY,
                                    halfLength, textHeight);
                        }
                    }
                    // offsetY grows only for non-null cells, so a null cell leaves no empty row.
                    // This differs from the grid layouts.
                    offsetY += dY;
                }
            }
        } else {
            float offsetY = 0.0f;
            for (int i = 0; i < N; i++) {
                if (cells[i] != null) {
                    cells[i].setAngle(90.0f);
                    if (i % 2 == 1) {
                        cells[i].setFrame(originX + startY - offsetX,
                                originY + offsetY + offsetX,
                                cellHeight, cellLength);
                    } else {
                        cells[i].setFrame(originX + bgLength - offsetX,
                                originY + offsetY + offsetX,
                                cellHeight, cellLength);
                    }

                    EditableObject[] children = cells[i].getSubShapes();
                    if (children != null && children.length > 1 && children[1] != null) {
                        children[1].setAngle(90.0f);
                        if (i % 2 == 1) {
                            children[1].setFrame(originX + bgWidth - offsetX,
                                    originY + offsetY + offsetX,
                                    cellHeight, cellLength);
                        } else {
                            children[1].setFrame(originX + textStartX - offsetX,
                                    originY + offsetY + offsetX,
                                    cellHeight, cellLength);
                        }
                    }
                    if (children != null && children.length > 0 && children[0] != null) {
                        children[0].setAngle(0.0f);
                        if (i % 2 == 1) {
                            children[0].setFrame(originX + textEndX,
                                    originY + offsetY + textOffsetY,
                                    bgLength, textHeight);
                        } else {
                            children[0].setFrame(originX,
                                    originY + offsetY + textOffsetY,
                                    halfLength, textHeight);
                        }
                    }
                    offsetY += dY;
                }
            }
        }
    }

    /**
     * Like arrangeGridA with a slot ratio of 1.06: the icon child takes the top 65% of the slot
     * and the cell takes the remaining 35% below it. Rows step by 1.16 * size, so the vertical gap
     * is 0.1 * size.
     */
    private void arrangeGridF(EditableObject group) {
        EditableObject[] cells = group.getChildShapesB();
        if (cells == null || cells.length == 0) {
            return;
        }

        int N = cells.length;
        float originX = group.getX();
        float originY = group.getY();
        float availW = group.getWidth();
        float availH = group.getHeight();
        ac grid = new ac();
        float cellLength = fitCellSize(availW, availH, N, 1.06f, 0.1f, 0.1f, grid);
        double size = cellLength;
        float stepW = (float) (1.1 * size);
        float gap = (float) (0.1 * size);
        int columns = grid.x;
        int rows = grid.y;
        float stepH = (float) (size * 1.16);
        float startY = (availH - rows * stepH + gap) / 2.0f;
        // cellHeight is rounded to float before it is widened to double, so iconH plus textH match
        // the float slot height.
        double cellHeight = (float) (1.06 * size);
        float startX = (availW - columns * stepW + gap) / 2.0f;
        float iconH = (float) (cellHeight * 0.65);
        float textH = (float) (cellHeight * 0.35);

        if (group.isLeftToRight()) {
            int row = 0;
            int col = 0;
            for (int i = 0; i < N; i++) {
                if (i != 0 && i % columns == 0) {
                    row++;
                    if (i + columns > N) {
                        startX = (availW - (N - i) * stepW + gap) / 2.0f;
                    }
                    col = 0;
                }
                if (cells[i] != null) {
                    EditableObject[] children = cells[i].getSubShapes();
                    if (children != null && children.length > 0 && children[0] != null) {
                        children[0].setAngle(0.0f);
                        children[0].setFrame(originX + startX + col * stepW,
                                originY + startY + row * stepH,
                                cellLength, iconH);
                    }
                    cells[i].setAngle(0.0f);
                    cells[i].setFrame(originX + startX + col * stepW,
                            originY + startY + row * stepH + iconH,
                            cellLength, textH);
                }
                col++;
            }
        } else {
            float rightX = availW - startX - cellLength;
            int row = 0;
            int col = 0;
            for (int i = 0; i < N; i++) {
                if (i != 0 && i % columns == 0) {
                    row++;
                    if (i + columns > N) {
                        rightX = availW - (availW - (N - i) * stepW + gap) / 2.0f - cellLength;
                    }
                    col = 0;
                }
                if (cells[i] != null) {
                    EditableObject[] children = cells[i].getSubShapes();
                    if (children != null && children.length > 0 && children[0] != null) {
                        children[0].setAngle(0.0f);
                        children[0].setFrame(originX + rightX - col * stepW,
                                originY + startY + row * stepH,
                                cellLength, iconH);
                    }
                    cells[i].setAngle(0.0f);
                    cells[i].setFrame(originX + rightX - col * stepW,
                            originY + startY + row * stepH + iconH,
                            cellLength, textH);
                }
                col++;
            }
        }
    }

	/**
	 * Lays children out as a row of vertical strips, each rotated a quarter turn, with an optional
	 * corner shape (child[0]) and a side panel (child[1]). Children are read from getChildNodes();
	 * attached shapes come from getAttachedShapes().
	 */
	private static void layoutRotatedNodes(EditableObject parent) {
		EditableObject[] children = parent.getChildShapesB();
		if (children == null || children.length == 0)
			return;
		int nums = children.length;

		float x = parent.getX();
		float y = parent.getY();
		float w = parent.getWidth();
		float h = parent.getHeight();

		// Each cell is 1 unit wide plus a 0.2 gap, with no gap after the last cell. For example, 3
		// children give 3.4 units, so a width of 340 gives x_w = 100.
		double ypars = nums * 1.2 - 0.2;
		float x_w = (float) (w / ypars);

		float y_h_min;
		float x_s;
		float y_s;
		// Cells wider than the parent is tall are limited by the height instead, and the leftover
		// width is split evenly so the row stays centred.
		if (x_w > h) {
			x_s = (w - (float) ypars * h) / 2.0F;
			y_s = 0;
			y_h_min = h;
		} else {
			// When width is the limit, 10% of the spare height goes above and below, and the unit
			// size h becomes the cell width.
			y_s = (float) ((h - x_w) * 0.1);
			x_s = 0;
			y_h_min = h - y_s * 2.0F;
			h = x_w;
		}

		double size = h;
		float x_fill_3 = (float) (0.15 * size);
		float x_fill_5 = (float) (0.85 * size);
		float y_horn_h = (float) (size * 0.3); // 小角
		float x_horn_w = (float) (y_horn_h * 0.66); // 小角宽
		float x_horn_w_fill = (float) (size * 0.2);
		float node_len = y_h_min - x_horn_w;
		float horn_gap = y_horn_h - x_horn_w;
		// Offset so the unrotated box has its centre at (cx + x_fill_3/2, cy + node_len/2). A
		// quarter turn about that centre then fills a column x_fill_3 wide and node_len tall
		// starting at (cx, cy).
		float y_b = (node_len - x_fill_3) / 2.0F;
		float y_top = y_s + x_horn_w;

		if (parent.isLeftToRight()) {// 正向
			for (int len = 0; len < nums; len++) {
				EditableObject child_node = children[len];
				// A null child skips the increments of x_s below, so the next child takes its
				// slot.
				if (child_node == null)
					continue;

				child_node.setRotation(-90);
				float cx = x + x_s;
				float cy = y + y_top;
				child_node.setFrame(cx - y_b, cy + y_b, node_len, x_fill_3);
				child_node.setInsets(0, horn_gap, 0, 0);

				EditableObject[] child = child_node.getChildShapesAlt();

				if (child != null && child.length > 0 && child[0] != null) {
					child[0].setRotation(0);
					child[0].setFrame(cx, y + y_s, y_horn_h, y_horn_h);
				}
				// Each cell advances 0.15 + 0.85 + 0.2 units. The side panel starts after the
				// strip's 0.15 units.
				x_s += x_fill_3;
				if (child != null && child.length > 1 && child[1] != null) {
					child[1].setRotation(0);
					child[1].setFrame(x + x_s, cy, x_fill_5, node_len);
					child[1].setInsets(0, horn_gap, 0, 0);
				}
				x_s += x_fill_5 + x_horn_w_fill;
			}
		} else {// 反向
			// Mirrored layout: rx walks leftward from the right edge, with the same insets and
			// sizes.
			float rx = w - x_s;
			for (int len = 0; len < nums; len++) {
				EditableObject child_node = children[len];
				if (child_node == null)
					continue;

				child_node.setRotation(90);
				float sx = x + rx;
				float cy = y + y_top;
				child_node.setFrame(sx - x_fill_3 - y_b, cy + y_b, node_len, x_fill_3);
				child_node.setInsets(0, horn_gap, 0, 0);

				EditableObject[] child = child_node.getChildShapesAlt();

				if (child != null && child.length > 0 && child[0] != null) {
					child[0].setRotation(0);
					child[0].setFrame(sx - y_horn_h, y + y_s, y_horn_h, y_horn_h);
				}
				rx -= x_fill_3 + x_fill_5;
				if (child != null && child.length > 1 && child[1] != null) {
					child[1].setRotation(0);
					child[1].setFrame(x + rx, cy, x_fill_5, node_len);
					child[1].setInsets(0, horn_gap, 0, 0);
				}
				rx -= x_horn_w_fill;
			}
		}
	}

	/**
	 * Wraps children into a grid of p.a columns by p.b rows, using the cell size fitCellSize
	 * chooses for these proportions.
	 */
	private void layoutWrappedGrid2(EditableObject parent)
	{
		EditableObject[] children = parent.getChildShapesB();
		if (children == null || children.length == 0)
			return;
		int nums = children.length;
		float startX = parent.getX();
		float startY = parent.getY();
		float w = parent.getWidth();
		float h = parent.getHeight();

		ac p = new ac();
		float t = fitCellSize(w, h, nums, 1.06F, 0.08F, 0.16F, p);// 按比例取大值
		double size = t;
		float xw = (float) (1.08 * size);
		int numsx = p.x;
		int numsy = p.y;
		float oksy = (float) (1.06 * size);
		float xh = (float) (1.22 * size);
		float ypos_f = (float) (0.08 * size);
		float inset = (float) (size * 0.077);
		// Centres the grid vertically. The 0.16 added back removes the trailing row gap from the
		// total height.
		float y = (float) ((h - numsy * xh + size * 0.16) / 2.0);
		float sx = t - inset;
		float box_h = (float) (oksy * 0.65);
		float y_box_h = (float) (box_h * 0.43);
		float x = (w - numsx * xw + ypos_f) / 2.0F;
		float msx = (float) (sx * 0.35);

		if (parent.isLeftToRight()) {// 正向
			int iy = 0;
			int ix = 0;
			for (int len = 0; len < nums; len++) {
				// A new row starts every numsx children. A final short row is re-centred on its
				// own count, and that x is then kept.
				if (len != 0 && len % numsx == 0) {
					iy++;
					if (len + numsx > nums)
						x = (w - (nums - len) * xw + ypos_f) / 2.0F;
					ix = 0;
				}
				float cx = ix * xw + x;
				float cy = iy * xh + y;

				EditableObject child_node = children[len];
				if (child_node != null) {
					EditableObject[] child = child_node.getChildShapesAlt();
					if (child != null && child.length > 0 && child[0] != null) {
						child[0].setRotation(0);
						child[0].setFrame(startX + cx, startY + cy, sx, box_h);
					}
					child_node.setRotation(0);
					float nx = startX + cx;
					float ny = startY + cy;
					child_node.setFrame(nx, ny + box_h, sx, y_box_h);
					// The right inset keeps text clear of the small badge (child[1]) placed in the
					// cell's bottom-right corner.
					child_node.setInsets(0, 0, msx - inset, 0);

					if (child != null && child.length > 1 && child[1] != null) {
						child[1].setRotation(0);
						child[1].setFrame(nx + t - msx, ny + oksy - msx, msx, msx);
					}
				}

				ix++;
			}
		} else {// 反向
			// The mirrored grid counts cells leftward from the right, so rx is the left edge of
			// the first cell in each row.
			float rx = w - x - sx;
			int iy = 0;
			int ix = 0;

			for (int len = 0; len < nums; len++) {
				if (len != 0 && len % numsx == 0) {
					iy++;
					if (len + numsx > nums)
						rx = w - (w - (nums - len) * xw + ypos_f) / 2.0F - t;
					ix = 0;
				}
				float cx = rx - ix * xw;
				float cy = y + iy * xh;

				EditableObject child_node = children[len];
				if (child_node != null) {
					EditableObject[] child = child_node.getChildShapesAlt();
					if (child != null && child.length > 0 && child[0] != null) {
						child[0].setRotation(0);
						child[0].setFrame(startX + cx, startY + cy, sx, box_h);
					}
					child_node.setRotation(0);
					float nx = startX + cx;
					float ny = startY + cy;
					child_node.setFrame(nx, ny + box_h, sx, y_box_h);
					// In the mirrored grid the badge sits at the left, so the inset moves to the
					// left side.
					child_node.setInsets(msx - inset, 0, 0, 0);

					if (child != null && child.length > 1 && child[1] != null) {
						child[1].setRotation(0);
						child[1].setFrame(nx - inset, ny + oksy - msx, msx, msx);
					}
				}

				ix++;
			}
		}

	}


	/**
	 * Each child is a header with its attached shapes stacked beneath it. numsy is the tallest
	 * stack, with a minimum of 1, and it sets the required height.
	 */
	private void layoutNestedGrid(EditableObject parent) // 嵌套式
	{
		EditableObject[] children = parent.getChildShapesB();
		if (children == null || children.length == 0)
			return;
		float x = parent.getX();
		float y = parent.getY();
		float w = parent.getWidth();
		float h = parent.getHeight();

		int nums = children.length;
		EditableObject[][] allchild = new EditableObject[nums][];
		int numsy = 1;
		for (int i = 0; i < nums; i++) {
			if (children[i] != null) {
				allchild[i] = children[i].getChildShapesAlt();
				if (allchild[i] != null && numsy < allchild[i].length)
					numsy = allchild[i].length;
			} else
				allchild[i] = null;
		}

		// Columns take 1.25 units each, less a 0.1 trailing gap. For example, 4 children give 4.9
		// units.
		float ypars = (float) (nums * 1.25 - 0.1);
		float txy = w / ypars;
		// 这个用来屏幕先适配后，随着重复的次度增加，控件将缩小
		while (true) {
			double unit = txy;
			float xh = (float) (unit * 0.75);
			float yh = (float) (xh * 0.667);
			float xlenth = numsy * yh;
			double t_w = unit * 0.2;
			if ((float) (xlenth + t_w) <= h) {
				float t_2 = txy / 2.0F;
				float box_y = (float) (unit * 0.4);
				float box_w = (float) (unit * 0.85);
				float boxs = (float) (unit * 0.1);
				float head_h = (float) t_w;
				float back_step = (float) (0.65 * unit);
				float back_gap = (float) (unit * 0.6);
				// Left over horizontal and vertical space is halved so the block is centred.
				float max_yh = (w - txy * ypars) / 2.0F;
				float max_xh = (h - (xlenth + head_h)) / 2.0F;
				if (parent.isLeftToRight()) {// 正向
					for (int i = 0; i < nums; i++) {
						if (children[i] != null) {
							children[i].setRotation(0);
							children[i].setFrame(x + max_yh, y + max_xh, t_2, t_2);
						}
						float col = max_yh + box_y;
						if (allchild[i] != null) {
							// A null stack entry still takes its row, so the rows stay aligned by
							// index across columns.
							for (int len = 0; len < allchild[i].length; len++) {
								if (allchild[i][len] == null)
									continue;

								EditableObject t_child = allchild[i][len];
								t_child.setRotation(0);
								t_child.setFrame(x + col, y + (max_xh + head_h + len * yh), xh, yh);
								t_child.setInsets(boxs, 0, 0, 0);
							}
						}
						// The next column starts 0.85 units after this column's stack offset, 1.25
						// units in total.
						max_yh = col + box_w;
					}
				} else {// 反向
					float x_add = w - max_yh - t_2;
					for (int i = 0; i < nums; i++) {
						if (children[i] != null) {
							children[i].setRotation(0);
							children[i].setFrame(x + x_add, y + max_xh, t_2, t_2);
						}
						float col = x_add - back_step;
						if (allchild[i] != null) {
							for (int len = 0; len < allchild[i].length; len++) {
								if (allchild[i][len] == null)
									continue;

								EditableObject t_child = allchild[i][len];
								t_child.setRotation(0);
								t_child.setFrame(x + col, y + (max_xh + head_h + len * yh), xh, yh);
								t_child.setInsets(0, 0, boxs, 0);
							}
						}
						x_add = col - back_gap;
					}
				}
				return;
			}
			txy = (float) (unit * 0.99);
		}
	}


	/**
	 * Full-height columns: the top 30% is the child's header area, given as a bottom inset. The
	 * attached shapes fill the lower 65% as stacked boxes.
	 */
	private void layoutStackedColumns(EditableObject parent)
	{
		EditableObject[] children = parent.getChildShapesB();
		if (children == null || children.length == 0)
			return;
		int nums = children.length;
		float x = parent.getX();
		float y = parent.getY();
		float w = parent.getWidth();
		float h = parent.getHeight();

		// Columns are 1 unit plus a 0.075 gap, with no trailing gap. For example, 4 children and w
		// = 845 give t = 200.
		float t = w / (float) (nums * 1.075 - 0.075);
		double hd = h;
		float box_h = (float) (0.65 * hd);
		double td = t;
		float box_w = (float) (0.8 * td);
		float box_x = (float) (1.075 * td);
		float box_b = (float) (td * 0.1);

		float yl = (float) (hd * 0.3);
		float y_bh = h - yl;
		EditableObject child;
		EditableObject[] t_child;

		if (parent.isLeftToRight()) {// 正向
			float sx = 0;
			float sx_t = box_b;
			for (int len = 0; len < nums; len++) {
				child = children[len];
				if (child != null) {
					child.setRotation(0);
					child.setFrame(x + sx, y, t, h);
					child.setInsets(0, 0, 0, y_bh);

					t_child = child.getChildShapesAlt();
					if (t_child != null) {
						int t_len = t_child.length;
						// Boxes are 1 unit plus a 0.1 gap. With 3 shapes in 65 px, each box is
						// 65/3.2 ≈ 20.3 px. An empty array gives a negative divisor but places
						// nothing.
						float xk = box_h / (float) (t_len * 1.1 - 0.1);
						float xk_median = yl;
						for (int i = 0; i < t_len; i++) {
							if (t_child[i] != null) {
								t_child[i].setRotation(0);
								t_child[i].setFrame(x + sx_t, y + xk_median, box_w, xk);
							}
							xk_median = (float) (xk_median + xk * 1.1);
						}
					}
				}
				// A null child still advances the column position, so its slot stays empty.
				sx += box_x;
				sx_t = sx + box_b;
			}
		} else {// 反向
			float sx = w - t;
			float sx_t = sx + box_b;
			for (int len = 0; len < nums; len++) {
				child = children[len];
				if (child != null) {
					child.setRotation(0);
					child.setFrame(x + sx, y, t, h);
					child.setInsets(0, 0, 0, y_bh);

					t_child = child.getChildShapesAlt();
					if (t_child != null) {
						int t_len = t_child.length;
						float xk = box_h / (float) (t_len * 1.1 - 0.1);
						float xk_median = yl;
						for (int i = 0; i < t_len; i++) {
							if (t_child[i] != null) {
								t_child[i].setRotation(0);
								t_child[i].setFrame(x + sx_t, y + xk_median, box_w, xk);
							}
							xk_median = (float) (xk_median + xk * 1.1);
						}
					}
				}
				sx -= box_x;
				sx_t = sx + box_b;
			}
		}
	}

	private void layoutHeaderRows(EditableObject parent)
	{
		EditableObject[] children = parent.getChildShapesB();
		if (children == null || children.length == 0)
			return;

		int nums = children.length;
		float x = parent.getX();
		float y = parent.getY();
		float w = parent.getWidth();
		float h = parent.getHeight();

		double wd = w;
		// Children fill 94% of the width, leaving a 3% margin on each side. Each column is 1 unit
		// plus a 0.1 gap between columns.
		float t = (float) (0.94 * wd / (nums * 1.1 - 0.1));

		double hd = h;
		float box_h = (float) (0.33 * hd);
		float box_h1 = (float) (0.55 * hd);
		float box_w = t;

		float box_x = (float) (wd * 0.03);
		float box_y = (float) (0.06 * hd);
		float box_y1 = (float) (hd * 0.45);
		float t_w_n = (float) (t * 1.1);

		EditableObject child;
		EditableObject[] t_child;
		// The first attached shape of the parent is a background over the top 45%, where the
		// header shapes sit.
		EditableObject[] back = parent.getChildShapesAlt();// 背景
		if (back != null && back.length > 0 && back[0] != null) {
			back[0].setRotation(0);
			back[0].setFrame(x, y, w, box_y1);
		}
		if (parent.isLeftToRight()) {// 正向
			float sx = box_x;
			for (int len = 0; len < nums; len++) {
				child = children[len];
				if (child != null) {
					t_child = child.getChildShapesAlt();
					if (t_child != null && t_child.length > 0 && t_child[0] != null) {
						t_child[0].setRotation(0);
						t_child[0].setFrame(x + sx, y + box_y, box_w, box_h);
					}
					child.setRotation(0);
					child.setFrame(x + sx, y + box_y1, box_w, box_h1);
				}
				sx += t_w_n;
			}
		} else {// 反向
			float sx = w - box_x - t;
			for (int len = 0; len < nums; len++) {
				child = children[len];
				if (child != null) {
					t_child = child.getChildShapesAlt();
					if (t_child != null && t_child.length > 0 && t_child[0] != null) {
						t_child[0].setRotation(0);
						t_child[0].setFrame(x + sx, y + box_y, box_w, box_h);
					}
					child.setRotation(0);
					child.setFrame(x + sx, y + box_y1, box_w, box_h1);
				}
				sx -= t_w_n;
			}
		}
	}


	private void layoutBarsWithHeader(EditableObject parent) {
		EditableObject[] children = parent.getChildShapesB();
		if (children == null || children.length == 0)
			return;

		int nums = children.length;
		float x = parent.getX();
		float y = parent.getY();
		float w = parent.getWidth();
		float h = parent.getHeight();

		// Columns are 1 unit plus a 0.03 gap. The square header shape is capped at one third of
		// the height and centred in its column by xk.
		float t = w / (float) (nums * 1.03 - 0.03);
		double hd = h;
		float box_w = (float) (0.333 * hd);
		float ok_w = t > box_w ? box_w : t;

		float box_y = (float) (0.06 * hd);
		float y_le = (float) (hd * 0.2);
		float xk = (t - ok_w) / 2.0F;
		float min_xt = (float) (t * 1.03);

		EditableObject[] detail = parent.getChildShapesAlt();// 细节
		if (detail != null && detail.length > 0 && detail[0] != null) {
			detail[0].setRotation(0);
			double wd = w;
			// A detail strip spans 92% of the width, centred, in the band from 80% to 95% of the
			// height.
			detail[0].setFrame((float) (wd * 0.04) + x, (float) (hd * 0.8) + y, (float) (wd * 0.92), (float) (hd * 0.15));
		}

		float xk_de;
		EditableObject child_node;
		if (parent.isLeftToRight()) {// 正向
			xk_de = 0;
			for (int len = 0; len < nums; len++) {
				child_node = children[len];
				if (child_node != null) {
					child_node.setRotation(0);
					child_node.setFrame(x + xk_de, y, t, h);
					child_node.setInsets(0, box_y + box_w, 0, y_le);

					EditableObject[] child_t = child_node.getChildShapesAlt();
					if (child_t != null && child_t.length > 0 && child_t[0] != null) {
						child_t[0].setRotation(0);
						child_t[0].setFrame(x + xk, y + box_y, ok_w, box_w);
					}
				}
				xk_de += min_xt;
				xk += min_xt;
			}
		} else {// 反向
			// xk keeps its centring offset, now relative to the rightmost column.
			xk_de = w - t;
			xk = xk + xk_de;
			for (int len = 0; len < nums; len++) {
				child_node = children[len];
				if (child_node != null) {
					child_node.setRotation(0);
					child_node.setFrame(x + xk_de, y, t, h);
					child_node.setInsets(0, box_y + box_w, 0, y_le);

					EditableObject[] child_t = child_node.getChildShapesAlt();
					if (child_t != null && child_t.length > 0 && child_t[0] != null) {
						child_t[0].setRotation(0);
						child_t[0].setFrame(x + xk, y + box_y, ok_w, box_w);
					}
				}
				xk_de -= min_xt;
				xk -= min_xt;
			}
		}
	}

	/**
	 * Grid of tiles, each with a small tag shape at its top-left corner, or at its top-right when
	 * mirrored. A tile is size wide and a third of size tall, plus a 10% gap.
	 */
	private static void layoutWrappedTiles(EditableObject parent)
	{
		EditableObject[] children = parent.getChildShapesB();
		if (children == null || children.length == 0)
			return;

		int nums = children.length;
		float x = parent.getX();
		float y = parent.getY();
		float w = parent.getWidth();
		float h = parent.getHeight();

		ac p = new ac();
		float t = fitCellSize(w, h, nums, (float)(1.0/3.0), (float)(1.0/30.0), (float)(1.0/30.0), p);//按比例取大值
		double size = t;
		float xw = (float) (3.1 * size / 3.0);
		double x_w = t / 3.0F;
		float xh = (float) (1.1 * x_w);
		int numsx = p.x;
		int numsy = p.y;
		double gap = x_w * 0.1;
		// The added gap removes the trailing row gap when centring vertically.
		float ypar = (float) ((h - numsy * xh + gap) / 2.0);
		float ok_w = (float) (0.96 * size);
		float ok_h = (float) (x_w * 0.9);
		float ypos = (float) ((w - numsx * xw + gap) / 2.0);
		float xh_t = (float) (size * 0.21);
		float xw_t = (float) (size * 0.315);
		float cx = (float) (size * 0.17);

		int iy = 0, ix = 0;
		EditableObject child;
		EditableObject[] t_child;

		if (parent.isLeftToRight()) {
			for (int len = 0; len < nums; len++) {

				// Wrap after numsx tiles. A short last row is re-centred using only its remaining
				// count.
				if (len != 0 && len % numsx == 0) {// 换行
					iy++;
					if (len + numsx > nums)
						ypos = (float) ((w - (nums - len) * xw + size * 0.1) / 2.0);
					ix = 0;
				}

				child = children[len];
				if (child != null) {
					child.setRotation(0);
					float ox = ix * xw;
					float oy = iy * xh;
					child.setFrame(x + ((float) (size * 0.04) + ypos) + ox, y + ((float) gap + ypar) + oy, ok_w, ok_h);
					child.setInsets(cx, 0, 0, 0);

					t_child = child.getChildShapesAlt();
					if (t_child != null && t_child.length > 0 && t_child[0] != null) {
						t_child[0].setRotation(0);
						t_child[0].setFrame(x + ypos + ox, y + ypar + oy, xh_t, xw_t);
					}
				}

				ix++;

			}
		} else {
			// Mirrored: rx is the right edge of the row, and tiles are placed at rx - t moving
			// leftward.
			float rx = w - ypos;

			for (int len = 0; len < nums; len++) {
				if (len != 0 && len % numsx == 0) {// 换行
					iy++;
					if (len + numsx > nums)
						rx = w - (float) ((w - (nums - len) * xw + size * 0.1) / 2.0);
					ix = 0;
				}

				child = children[len];
				if (child != null) {
					child.setRotation(0);
					float ox = x + rx - ix * xw;
					float oy = iy * xh;
					child.setFrame(ox - t, y + ((float) gap + ypar) + oy, ok_w, ok_h);
					child.setInsets(0, 0, cx, 0);

					t_child = child.getChildShapesAlt();
					if (t_child != null && t_child.length > 0 && t_child[0] != null) {
						t_child[0].setRotation(0);
						t_child[0].setFrame(ox - xh_t, y + ypar + oy, xh_t, xw_t);
					}
				}

				ix++;
			}

		}
	}

    // Zigzag Rows — full-width rows with a label on the left (reversed) or on the right
    private void layoutZigzagRows(EditableObject obj) {
        EditableObject[] items = obj.getChildren();
        if (items == null || items.length == 0) return;

        int n = items.length;
        float x = obj.getX(), y = obj.getY();
        float w = obj.getWidth(), h = obj.getHeight();
        // Sized so that n rows plus n - 1 gaps of 0.1 * itemH fill h exactly, e.g. n = 3, h = 320
        // gives itemH = 100, gap = 10 and step = 110.
        float itemH = h / (float) (n * 1.1 - 0.1);
        float bgW = (float) (w * 0.2);
        float textW = (float) (0.8 * itemH);
        float gap = (float) (itemH * 0.1);
        float step = itemH + gap;

        if (obj.isRightToLeft()) {
            float cy = 0;
            for (int i = 0; i < n; i++) {
                // Background
                if (items[i] != null) {
                    items[i].setRotation(0);
                    items[i].setFrame(x, y + cy, w, itemH);
                    // The left inset keeps the item's own text clear of the label placed over the
                    // first 20% of the width.
                    items[i].setInsets(bgW + gap, 0, 0, 0);
                    // Label in the inset area
                    EditableObject[] textChildren = items[i].getChildShapesAlt();
                    if (textChildren != null && textChildren.length > 0 && textChildren[0] != null) {
                        textChildren[0].setRotation(0);
                        textChildren[0].setFrame(x + gap, y + cy + gap, bgW, textW);
                    }
                }
                cy += step;
            }
        } else {
            float cy = 0;
            // Label x in the non-reversed layout: right-aligned, with one gap of margin.
            float bx = w - gap - bgW;
            for (int i = 0; i < n; i++) {
                // Background
                if (items[i] != null) {
                    items[i].setRotation(0);
                    items[i].setFrame(x, y + cy, w, itemH);
                    items[i].setInsets(0, 0, bgW + gap, 0);
                    // Label in the inset area
                    EditableObject[] textChildren = items[i].getChildShapesAlt();
                    if (textChildren != null && textChildren.length > 0 && textChildren[0] != null) {
                        textChildren[0].setRotation(0);
                        textChildren[0].setFrame(x + bx, y + cy + gap, bgW, textW);
                    }
                }
                cy += step;
            }
        }
    }


    // Synchronized Alternating Pairs — text beside background, alternating sides
    private void layoutAlternatingPairs(EditableObject obj) {
        EditableObject[] items = obj.getChildren();
        if (items == null || items.length == 0) return;

        int n = items.length;
        float x = obj.getX(), y = obj.getY();
        float w = obj.getWidth(), h = obj.getHeight();
        // Row height follows the width (w / 3.3); the vertical gap between rows is 0.05 * w, which
        // equals 0.165 * itemH.
        float itemH = (float) (w / 3.3);
        float startY = (h - n * itemH - (float) (w * 0.05 * (n - 1))) / 2f;
        float offX = 0;

        // Clamp if overflow: fit the rows to the height and center horizontally
        if (startY < 0) {
            itemH = h / (float) (n * 1.165 - 0.165);
            float fitW = (float) (itemH * 3.3);
            startY = 0;
            offX = (w - fitW) / 2f;
            w = fitW;
        }

        // Widths are taken after any clamping, so they are fractions of the fitted width.
        float bgW = (float) (0.67 * w);
        float textW = (float) (0.3 * w);
        float bg1X = (float) (0.33 * w) + offX; // background x on the right-hand side
        float bg2X = (float) (w * 0.7) + offX;  // text x on the right-hand side
        float step = (float) (w * 0.05) + itemH;

        if (obj.isRightToLeft()) {
            float cy = startY;
            for (int i = 0; i < n; i++) {
                if (items[i] != null) {
                    items[i].setRotation(0);
                    // Even and odd rows swap sides, so the background and label alternate left and
                    // right.
                    int pairIdx = i % 2;
                    if (pairIdx == 0) {
                        items[i].setFrame(x + bg1X, y + cy, bgW, itemH);

                        EditableObject[] textChildren = items[i].getChildShapesAlt();
                        if (textChildren != null && textChildren.length > 0 && textChildren[0] != null) {
                            textChildren[0].setRotation(0);
                            textChildren[0].setFrame(x + offX, y + cy, textW, itemH);
                        }
                    } else {
                        items[i].setFrame(x + offX, y + cy, bgW, itemH);

                        EditableObject[] textChildren = items[i].getChildShapesAlt();
                        if (textChildren != null && textChildren.length > 0 && textChildren[0] != null) {
                            textChildren[0].setRotation(0);
                            textChildren[0].setFrame(x + bg2X, y + cy, textW, itemH);
                        }
                    }
                }
                cy += step;
            }
        } else {
            float cy = startY;
            for (int i = 0; i < n; i++) {
                if (items[i] != null) {
                    items[i].setRotation(0);
                    int pairIdx = i % 2;
                    if (pairIdx == 0) {
                        items[i].setFrame(x + offX, y + cy, bgW, itemH);

                        EditableObject[] textChildren = items[i].getChildShapesAlt();
                        if (textChildren != null && textChildren.length > 0 && textChildren[0] != null) {
                            textChildren[0].setRotation(0);
                            textChildren[0].setFrame(x + bg2X, y + cy, textW, itemH);
                        }
                    } else {
                        items[i].setFrame(x + bg1X, y + cy, bgW, itemH);

                        EditableObject[] textChildren = items[i].getChildShapesAlt();
                        if (textChildren != null && textChildren.length > 0 && textChildren[0] != null) {
                            textChildren[0].setRotation(0);
                            textChildren[0].setFrame(x + offX, y + cy, textW, itemH);
                        }
                    }
                }
                cy += step;
            }
        }
    }


    // Arc Blocks — each item = arc-shaped body + square label at its rounded end
    private static void layoutArcs(EditableObject obj) {
        EditableObject[] items = obj.getChildren();
        if (items == null || items.length == 0) return;

        int n = items.length;
        float x = obj.getX(), y = obj.getY();
        float w = obj.getWidth(), h = obj.getHeight();
        // n rows plus n - 1 gaps of a quarter row; gap below is the matching step of 1.25 * itemH,
        // e.g. n = 2, h = 225 gives itemH = 100 and a step of 125.
        float rows = (float) (n * 1.25 - 0.25);
        float itemH = h / rows;
        // The full arc width is about three times the row height (itemH / 0.335 ≈ 298.5 for itemH
        // = 100).
        float arcW = (float) (itemH / 0.335);
        float tW = (float) (0.665 * arcW);
        float tX = (float) (arcW * 0.08375);
        float gap = itemH / 4f + itemH;
        float cy;

        if (arcW > w) {
            // Horizontal overflow — shrink item height to the width, center vertically
            itemH = (float) (w * 0.335);
            cy = (h - rows * itemH) / 2f;
        } else {
            // Fits width — spread body and label over the spare width
            float spare = w - itemH;
            tX = (float) (tX + spare * 0.1);
            tW = w - spare / 5f - itemH;
            cy = 0;
        }

        if (obj.isRightToLeft()) {
            float half = itemH / 2f;
            float bodyX = tX + half;

            for (int i = 0; i < n; i++) {
                if (items[i] != null) {
                    // The arc is turned 180 degrees so its rounded end, and the square label, sit
                    // on the left.
                    items[i].setRotation(180);
                    float rowY = y + cy;
                    items[i].setFrame(x + bodyX, rowY, tW, itemH);
                    items[i].setInsets(half, 0, 0, 0);

                    ShapeObject shape1 = (ShapeObject) items[i].getShapeModel();
                    if (shape1 != null && shape1.getType() == 15) {
                        // Proportional arc adjust
                        float ratio = (tW - half) * 21600f / tW;
                        shape1.setAdjustValue(0, (int) ratio);
                    }

                    EditableObject[] textChildren = items[i].getChildShapesAlt();
                    if (textChildren != null && textChildren.length > 0 && textChildren[0] != null) {
                        textChildren[0].setRotation(0);
                        textChildren[0].setFrame(x + tX, rowY, itemH, itemH);
                    }
                }
                cy += gap;
            }
        } else {
            float half = itemH / 2f;
            float labelX = tX + tW - half;

            for (int i = 0; i < n; i++) {
                if (items[i] != null) {
                    items[i].setRotation(0);
                    float rowY = y + cy;
                    items[i].setFrame(x + tX, rowY, tW, itemH);
                    items[i].setInsets(0, 0, half, 0);

                    ShapeObject shape = (ShapeObject) items[i].getShapeModel();
                    if (shape != null && shape.getType() == 15) {
                        float ratio = (tW - half) * 21600f / tW;
                        shape.setAdjustValue(0, (int) ratio);
                    }

                    EditableObject[] textChildren = items[i].getChildShapesAlt();
                    if (textChildren != null && textChildren.length > 0 && textChildren[0] != null) {
                        textChildren[0].setRotation(0);
                        textChildren[0].setFrame(x + labelX, rowY, itemH, itemH);
                    }
                }
                cy += gap;
            }
        }
    }


    // Opposing Columns — two sides, background 0.36W, text on the side
    private void layoutOpposingColumns(EditableObject obj) {
        EditableObject[] items = obj.getChildren();
        if (items == null || items.length == 0) return;

        int n = items.length;
        float x = obj.getX(), y = obj.getY();
        float w = obj.getWidth(), h = obj.getHeight();
        float bgW = (float) (w * 0.36);
        float itemsW = w - bgW;
        // n rows with gaps of 0.05 * itemH fill h exactly; step is the matching 1.05 * itemH.
        float itemH = h / (float) (n * 1.05 - 0.05);
        float textW = (float) (0.8 * itemH);
        float step = (float) (itemH * 1.05);
        float textStart = (itemsW - textW) / 2f;
        // Vertical offset that centers the label (textW tall) within its row.
        float bty_offset = (itemH - textW) / 2f;

        // Check whether any item has a label child
        boolean allNull = true;
        for (int i = 0; i < n; i++) {
            if (items[i] != null) {
                EditableObject[] textChildren = items[i].getChildShapesAlt();
                if (textChildren != null && textChildren.length > 0) { allNull = false; break; }
            }
        }

        if (obj.isRightToLeft()) {
            float bgX = 0;
            if (allNull) {
                bgX = itemsW / 2f;
            }
            float cy = 0;
            float ty = bty_offset;
            for (int i = 0; i < n; i++) {
                if (items[i] != null) {
                    items[i].setRotation(0);
                    items[i].setFrame(x + bgX, y + cy, bgW, itemH);

                    EditableObject[] textChildren = items[i].getChildShapesAlt();
                    if (textChildren != null && textChildren.length > 0 && textChildren[0] != null) {
                        textChildren[0].setRotation(90);
                        // Label bounds are given before the 90-degree turn; it is itemsW long and
                        // textW thick, and subtracting textStart recenters it after the turn.
                        textChildren[0].setFrame(x + bgW + textStart, y + ty - textStart, textW, itemsW);
                    }
                }
                cy += step;
                ty = cy + bty_offset;
            }
        } else {
            float bgX = allNull ? itemsW / 2f : itemsW;
            float cy = 0;
            float ty = bty_offset;
            for (int i = 0; i < n; i++) {
                if (items[i] != null) {
                    items[i].setRotation(0);
                    items[i].setFrame(x + bgX, y + cy, bgW, itemH);

                    EditableObject[] textChildren = items[i].getChildShapesAlt();
                    if (textChildren != null && textChildren.length > 0 && textChildren[0] != null) {
                        textChildren[0].setRotation(-90);
                        textChildren[0].setFrame(x + textStart, y + ty - textStart, textW, itemsW);
                    }
                }
                cy += step;
                ty = cy + bty_offset;
            }
        }
    }


    // Rotated Bars — rows turned by 90 degrees, overlapping when the columns are capped
    private static void layoutRotatedBars(EditableObject obj) {
        EditableObject[] items = obj.getChildren();
        if (items == null || items.length == 0) return;

        int n = items.length;
        float x = obj.getX(), y = obj.getY();
        float w = obj.getWidth(), h = obj.getHeight();
        float gap = 20f;
        // Row height is chosen so that n rows overlapping by gap fill h, e.g. n = 3, h = 260 gives
        // rowH = 100 and colW = 70.
        float rowH = (h + (n - 1) * gap) / n;
        float colW = (float) (rowH * 0.7);
        float maxColW = (float) (w * 0.4);
        float textH = w - colW;
        float startY, pieSize;

        // colW is capped at 40% of the width; the excess becomes pieSize, which is used both as
        // the row overlap and as the top and bottom insets.
        if (colW > maxColW) {
            // Cap the column width; rows overlap by the excess
            textH = w - maxColW;
            startY = (maxColW - maxColW) * (n - 1) / 2f;
            pieSize = colW - maxColW;
            colW = maxColW;
        } else {
            startY = 0;
            pieSize = 0;
        }

        // arcW is the row length minus half a column; the arc adjust below is this as a fraction
        // of rowH, scaled to 21600.
        float arcW = rowH - (float) (colW * 0.5);
        float pieX = (rowH - colW) / 2f;
        float pieY = (arcW - textH) / 2f;

        if (obj.isRightToLeft()) {
            float cy = startY;
            for (int i = 0; i < n; i++) {
                if (items[i] != null) {
                    items[i].setRotation(90);
                    float rowY = y + cy;
                    // Bounds are given before the 90-degree turn; the pieX shift makes the turned
                    // box (colW wide, rowH tall) land at the intended spot.
                    items[i].setFrame(x - pieX, rowY + pieX, rowH, colW);

                    ShapeObject shape = (ShapeObject) items[i].getShapeModel();
                    if (shape != null && shape.getType() == 55) {
                        float ratio = arcW * 21600f / rowH;
                        shape.setAdjustValue(0, (int) ratio);
                    }

                    items[i].setInsets(0, pieSize, 0, pieSize);

                    EditableObject[] textChildren = items[i].getChildShapesAlt();
                    if (textChildren != null && textChildren.length > 0 && textChildren[0] != null) {
                        textChildren[0].setRotation(90);
                        textChildren[0].setFrame(x + colW - pieY, rowY + pieY, arcW, textH);
                    }

                    // cy advances only for non-null items, so a null child leaves no empty slot in
                    // this layout, unlike the others.
                    cy += rowH - pieSize;
                }
            }
        } else {
            float cy = startY;
            for (int i = 0; i < n; i++) {
                if (items[i] != null) {
                    items[i].setRotation(90);
                    float rowY = y + cy;
                    items[i].setFrame(x + textH - pieX, rowY + pieX, rowH, colW);

                    ShapeObject shape = (ShapeObject) items[i].getShapeModel();
                    if (shape != null && shape.getType() == 55) {
                        float ratio = arcW * 21600f / rowH;
                        shape.setAdjustValue(0, (int) ratio);
                    }

                    items[i].setInsets(0, pieSize, 0, pieSize);

                    EditableObject[] textChildren = items[i].getChildShapesAlt();
                    if (textChildren != null && textChildren.length > 0 && textChildren[0] != null) {
                        textChildren[0].setRotation(-90);
                        textChildren[0].setFrame(x - pieY, rowY + pieY, arcW, textH);
                    }

                    cy += rowH - pieSize;
                }
            }
        }
    }


    // Bands — label column (0.4W) beside a text column, one row per item
    private void layoutBands(EditableObject obj) {
        EditableObject[] items = obj.getChildren();
        if (items == null || items.length == 0) return;

        int n = items.length;
        float x = obj.getX(), y = obj.getY();
        float w = obj.getWidth(), h = obj.getHeight();
        float labelW = (float) (w * 0.4);
        float textW = w - labelW;
        // n rows with gaps of 0.1 * itemH fill h exactly.
        float itemH = h / (float) (n * 1.1 - 0.1);
        float step = (float) (itemH * 1.1);

        if (obj.isRightToLeft()) {
            float cy = 0;
            for (int i = 0; i < n; i++) {
                if (items[i] != null) {
                    items[i].setRotation(0);
                    float rowY = y + cy;
                    items[i].setFrame(x, rowY, labelW, itemH);

                    EditableObject[] textChildren = items[i].getChildShapesAlt();
                    if (textChildren != null && textChildren.length > 0 && textChildren[0] != null) {
                        textChildren[0].setRotation(0);
                        textChildren[0].setFrame(x + labelW, rowY, textW, itemH);
                    }
                }
                cy += step;
            }
        } else {
            float cy = 0;
            for (int i = 0; i < n; i++) {
                if (items[i] != null) {
                    items[i].setRotation(0);
                    float rowY = y + cy;
                    items[i].setFrame(x + textW, rowY, labelW, itemH);

                    EditableObject[] textChildren = items[i].getChildShapesAlt();
                    if (textChildren != null && textChildren.length > 0 && textChildren[0] != null) {
                        // The text is turned 180 degrees in the non-reversed layout, where it sits
                        // left of the label column.
                        textChildren[0].setRotation(180);
                        textChildren[0].setFrame(x, rowY, textW, itemH);
                    }
                }
                cy += step;
            }
        }
    }

    // ==================== VERTICAL STACK ====================

    // Vertical Stack — each item is turned upright and placed side by side
    private void layoutVerticalStack(EditableObject obj) {
        EditableObject[] items = obj.getChildren();
        if (items == null || items.length == 0) return;

        int n = items.length;
        float x = obj.getX(), y = obj.getY();
        float w = obj.getWidth(), h = obj.getHeight();
        // n units with gaps of 0.075 * unitW fill w exactly, e.g. w = 422.5 and n = 4 give unitW =
        // 100.
        float unitW = w / (float) (n * 1.075 - 0.075);
        // Bounds are h wide and unitW tall before the ±90-degree turn; shifting by half in x and
        // -half in y makes the turned shape cover unitW by h at its slot.
        float half = (unitW - h) / 2f;
        float step = (float) (unitW * 1.075);
        float cx = 0;

        if (obj.isRightToLeft()) {
            // Left to right
            for (int i = 0; i < n; i++) {
                if (items[i] != null) {
                    items[i].setRotation(-90);
                    float px = x + cx + half;
                    float py = y - half;
                    items[i].setFrame(px, py, h, unitW);
                }
                cx += step;
            }
        } else {
            // Right to left
            cx = w - unitW;
            for (int i = 0; i < n; i++) {
                if (items[i] != null) {
                    items[i].setRotation(90);
                    float px = x + cx + half;
                    float py = y - half;
                    items[i].setFrame(px, py, h, unitW);
                }
                cx -= step;
            }
        }
    }

    // ==================== FANNED BARS ====================

    // Fanned Bars — vertical bars at decreasing heights, sized from a per-count table
    private static void layoutFannedBars(EditableObject obj) {
        EditableObject[] items = obj.getChildren();
        // Seven children at most: the switch below has factors only for counts 1 to 7, so a larger
        // count leaves every bar where it was.
        if (items == null || items.length == 0 || items.length > 7) return;

        int n = items.length;
        float x = obj.getX(), y = obj.getY();
        float w = obj.getWidth(), h = obj.getHeight();

        // Lookup table: total width to height, bar width, spacing, height step
        float wFactor, bwFactor, spFactor, osFactor;
        switch (n) {
            case 1: wFactor=0.5516f; bwFactor=0.7146f; spFactor=0f;      osFactor=0f;       break;
            case 2: wFactor=0.9804f; bwFactor=0.4021f; spFactor=0.0372f; osFactor=0.12f;    break;
            case 3: wFactor=1.4097f; bwFactor=0.2796f; spFactor=0.02545f; osFactor=0.125f;  break;
            case 4: wFactor=1.8305f; bwFactor=0.2153f; spFactor=0.01793f; osFactor=0.125f;  break;
            case 5: wFactor=2.0125f; bwFactor=0.1759f; spFactor=0.01608f; osFactor=0.125f;  break;
            case 6: wFactor=2.4006f; bwFactor=0.1473f; spFactor=0.01382f; osFactor=0.1f;    break;
            // Only a count of 7 reaches this branch, because of the guard above.
            default: // 7
                    wFactor=2.7874f; bwFactor=0.1269f; spFactor=0.01186f; osFactor=0.083333f; break;
        }

        // Each factor scales the bar group from the height, e.g. n = 2, h = 100 gives totalW =
        // 98.04 and barW = 0.4021 * 98.04 ≈ 39.4.
        float totalW = h * wFactor;
        boolean fitsWidth;
        float startY;

        // When the group is too wide, height is derived back from the width so the proportions
        // stay the same, and the bars are centered vertically.
        if (totalW > w) {
            // Scale to width, center vertically
            float fitH = w / wFactor;
            totalW = w;
            fitsWidth = false;
            startY = (h - fitH) / 2f;
            h = fitH;
        } else {
            startY = 0f;
            fitsWidth = true;
        }

        float barW = bwFactor * totalW;
        float embW = (float) (barW * 0.71);
        float gap = totalW * spFactor;
        float step = barW + gap;
        float heightStep = osFactor * h;
        // Centered within the full width w, not within totalW.
        float startX = (w - n * barW - gap * (n - 1)) / 2f;

        // The 2-unit margin is applied only when the height was not already shrunk to fit the
        // width.
        if (fitsWidth) {
            // Small margin above and below
            h -= 4f;
            startY += 2f;
        }

        if (obj.isRightToLeft()) {
            // Bars run left to right
            float bx = startX;

            for (int i = 0; i < n; i++) {
                if (items[i] != null) {
                    // Each later bar starts lower by heightStep and keeps the same bottom edge, so
                    // heights fall off step by step.
                    float dy = i * heightStep;
                    items[i].setRotation(0);
                    float barX = x + bx;
                    float barY = y + startY + dy;
                    float barH = h - dy;
                    items[i].setFrame(barX, barY, barW, barH);
                    // The label strip takes the left 71% of the bar; the bottom inset is 10% of
                    // this bar's own height.
                    items[i].setInsets(embW, 0, 0, barH * 0.1f);

                    EditableObject[] textChildren = items[i].getChildShapesAlt();
                    if (textChildren != null && textChildren.length > 0 && textChildren[0] != null) {
                        textChildren[0].setRotation(0);
                        textChildren[0].setFrame(barX, barY, embW, barH);
                    }
                }
                bx += step;
            }
        } else {
            // Bars run right to left
            float bx = w - startX - barW;
            for (int i = 0; i < n; i++) {
                if (items[i] != null) {
                    float dy = i * heightStep;
                    items[i].setRotation(0);
                    float barX = x + bx;
                    float barY = y + startY + dy;
                    float barH = h - dy;
                    items[i].setFrame(barX, barY, barW, barH);
                    items[i].setInsets(embW, 0, 0, barH * 0.1f);

                    EditableObject[] textChildren = items[i].getChildShapesAlt();
                    if (textChildren != null && textChildren.length > 0 && textChildren[0] != null) {
                        textChildren[0].setRotation(0);
                        textChildren[0].setFrame(barX, barY, embW, barH);
                    }
                }
                bx -= step;
            }
        }
    }

    // ==================== TWO-LEVEL TREE ====================

    // Two-Level Tree — parent top + children row + band below
    private void layoutTwoLevelTree(EditableObject obj) {
        EditableObject[] root = obj.getChildren();
        if (root == null || root.length == 0) return;

        // Children of the first node form the middle row
        EditableObject[] items = root[0].getChildren();
        if (items == null || items.length == 0) return;

        int n = items.length;
        float x = obj.getX(), y = obj.getY();
        float w = obj.getWidth(), h = obj.getHeight();
        // Height split: 30% parent, 63% children row, and the remaining 7% for the band below.
        float parentH = (float) (0.3 * h);
        float bgH = (float) (h * 0.63);
        float spaceH = h - parentH - bgH;
        // Children share the width equally; a null child still keeps its slot.
        float itemW = w / n;

        // Parent at top
        root[0].setRotation(0);
        root[0].setFrame(x, y, w, parentH);

        // Children row
        if (obj.isRightToLeft()) {
            float lx = 0;
            for (int i = 0; i < n; i++) {
                if (items[i] != null) {
                    items[i].setRotation(0);
                    items[i].setFrame(x + lx, y + parentH, itemW, bgH);
                }
                lx += itemW;
            }
        } else {
            // Non-reversed places the first child at the right end.
            float rx = w - itemW;
            for (int i = 0; i < n; i++) {
                if (items[i] != null) {
                    items[i].setRotation(0);
                    items[i].setFrame(x + rx, y + parentH, itemW, bgH);
                }
                rx -= itemW;
            }
        }

        // Band below the children row
        EditableObject[] groupBgs = obj.getChildShapesAlt();
        if (groupBgs != null && groupBgs.length > 0 && groupBgs[0] != null) {
            groupBgs[0].setRotation(0);
            groupBgs[0].setFrame(x, y + parentH + bgH, w, spaceH);
        }
    }
   /**
    * Stacks the nodes as full-width bands whose heights sum to the shape height. Every band but
    * the top one has rotation 180 and is 1.538 times as tall as the top band.
    */
   private void layoutFan(EditableObject shape) {
      EditableObject[] nodes = shape.getChildShapesB();
      if (nodes != null && nodes.length != 0) {
         int count = nodes.length;
         // The last node goes on top and the first one at the bottom.
         EditableObject[] levels = new EditableObject[count];
         for (int i = 0; i < count; i++) {
            levels[i] = nodes[count - i - 1];
         }

         float left = shape.getX();
         float top = shape.getY();
         float width = shape.getWidth();
         // Solves count * levelHeight - 0.538 * lastHeight = height. With height 100 and 3 nodes
         // the divisor is 4.076, so lastHeight is about 24.5, levelHeight about 37.7, and 2 * 37.7
         // + 24.5 is about 100.
         float lastHeight = shape.getHeight() / (float) (count * 1.538 - 0.538);
         // Kept as a double so the scale factors below are applied in double precision before
         // narrowing back to float.
         double lastHeightValue = lastHeight;
         float levelHeight = (float) (1.538 * lastHeightValue);
         if (shape.isLeftToRight()) {
            float levelTop = 0.0F;
            for (int i = 0; i < count; i++) {
               if (levels[i] != null) {
                  // After the reversal, index count - 1 holds nodes[0], the only band drawn
                  // upright at the shorter height.
                  if (i == count - 1) {
                     levels[i].setAngle(0.0F);
                     levels[i].setFrame(left + 0.0F, top + levelTop, width, lastHeight);
                     EditableObject[] children = levels[i].getChildren();
                     if (children != null && children.length > 0) {
                        int childCount = children.length;
                        float cellWidth = width / childCount;
                        float rowHeight = (float) (lastHeightValue * 0.46);
                        // The child row fills the bottom 46% of this band, and the band's bottom
                        // inset keeps its own content above that row.
                        float rowTop = levelTop + lastHeight - rowHeight;
                        levels[i].setInsets(0.0F, 0.0F, 0.0F, rowHeight);
                        float cellLeft = 0.0F;
                        for (int j = 0; j < childCount; j++) {
                           if (children[j] != null) {
                              children[j].setAngle(0.0F);
                              children[j].setFrame(left + cellLeft, top + rowTop, cellWidth, rowHeight);
                           }
                           cellLeft += cellWidth;
                        }
                     } else {
                        // Resets the inset when there are no children, so an inset left by an
                        // earlier layout with children does not remain.
                        levels[i].setInsets(0.0F, 0.0F, 0.0F, 0.0F);
                     }
                  } else {
                     levels[i].setAngle(180.0F);
                     levels[i].setFrame(left + 0.0F, top + levelTop, width, levelHeight);
                     EditableObject[] children = levels[i].getChildren();
                     if (children != null && children.length > 0) {
                        int childCount = children.length;
                        float cellWidth = width / childCount;
                        double levelHeightValue = levelHeight;
                        float rowHeight = (float) (levelHeightValue * 0.299);
                        // The child row starts 35.1% down the band and is 29.9% of its height.
                        float rowTop = (float) (levelHeightValue * 0.351) + levelTop;
                        levels[i].setInsets(0.0F, 0.0F, 0.0F, rowHeight);
                        float cellLeft = 0.0F;
                        for (int j = 0; j < childCount; j++) {
                           if (children[j] != null) {
                              children[j].setAngle(0.0F);
                              children[j].setFrame(left + cellLeft, top + rowTop, cellWidth, rowHeight);
                           }
                           cellLeft += cellWidth;
                        }
                     } else {
                        levels[i].setInsets(0.0F, 0.0F, 0.0F, 0.0F);
                     }
                  }
               }
               // Advances even when the slot is null, so the remaining bands keep their positions.
               levelTop += levelHeight;
            }
         } else {
            float levelTop = 0.0F;
            for (int i = 0; i < count; i++) {
               if (levels[i] != null) {
                  if (i == count - 1) {
                     levels[i].setAngle(0.0F);
                     levels[i].setFrame(left + 0.0F, top + levelTop, width, lastHeight);
                     EditableObject[] children = levels[i].getChildren();
                     if (children != null && children.length > 0) {
                        int childCount = children.length;
                        float cellWidth = width / childCount;
                        float rowHeight = (float) (lastHeightValue * 0.46);
                        float rowTop = levelTop + lastHeight - rowHeight;
                        levels[i].setInsets(0.0F, 0.0F, 0.0F, rowHeight);
                        float cellLeft = 0.0F;
                        // The right-to-left branch only walks the children backwards. The bands
                        // and cells are sized as in the left-to-right branch.
                        for (int j = childCount - 1; j >= 0; j--) {
                           if (children[j] != null) {
                              children[j].setAngle(0.0F);
                              children[j].setFrame(left + cellLeft, top + rowTop, cellWidth, rowHeight);
                           }
                           cellLeft += cellWidth;
                        }
                     } else {
                        levels[i].setInsets(0.0F, 0.0F, 0.0F, 0.0F);
                     }
                  } else {
                     levels[i].setAngle(180.0F);
                     levels[i].setFrame(left + 0.0F, top + levelTop, width, levelHeight);
                     EditableObject[] children = levels[i].getChildren();
                     if (children != null && children.length > 0) {
                        int childCount = children.length;
                        float cellWidth = width / childCount;
                        double levelHeightValue = levelHeight;
                        float rowHeight = (float) (levelHeightValue * 0.299);
                        float rowTop = (float) (levelHeightValue * 0.351) + levelTop;
                        levels[i].setInsets(0.0F, 0.0F, 0.0F, rowHeight);
                        float cellLeft = 0.0F;
                        for (int j = childCount - 1; j >= 0; j--) {
                           if (children[j] != null) {
                              children[j].setAngle(0.0F);
                              children[j].setFrame(left + cellLeft, top + rowTop, cellWidth, rowHeight);
                           }
                           cellLeft += cellWidth;
                        }
                     } else {
                        levels[i].setInsets(0.0F, 0.0F, 0.0F, 0.0F);
                     }
                  }
               }
               levelTop += levelHeight;
            }
         }
      }
   }

   /**
    * Places an optional bar (children[0]) and a column of nodes. The nodes take the lower 80% of
    * the height, with gaps of 0.1 item height between them.
    */
   private void layoutSideBar(EditableObject shape) {
      EditableObject[] nodes = shape.getChildShapesB();
      if (nodes != null && nodes.length != 0) {
         int count = nodes.length;
         float left = shape.getX();
         float top = shape.getY();
         float width = shape.getWidth();
         float height = shape.getHeight();
         double heightValue = height;
         // Solves count * itemHeight + (count - 1) * 0.1 * itemHeight = 0.8 * height. With height
         // 100 and 4 nodes, itemHeight = 80 / 4.3, about 18.6.
         float itemHeight = (float) (0.8 * heightValue) / (float) (count * 1.1 - 0.1);
         float itemStep = (float) (itemHeight * 1.1);
         double widthValue = width;
         // The bar is at most width / 1.15 and at most the shape height. That leaves at least 0.15
         // of the bar width of spare horizontal room.
         float barWidth = (float) (widthValue / 1.15);
         if (barWidth > height) {
            barWidth = height;
         }
         double barWidthValue = barWidth;
         float itemWidth = (float) (barWidthValue * 0.65);
         // Centers the band of 1.15 * barWidth horizontally. This is 0 when the width limit
         // applies and positive when the height limit applies.
         float offset = (float) (widthValue - 1.15 * barWidthValue) / 2.0F;
         if (shape.isLeftToRight()) {
            EditableObject[] children = shape.getChildren();
            if (children != null && children.length > 0 && children[0] != null) {
               children[0].setAngle(0.0F);
               children[0].setFrame(left + offset, top + 0.0F, barWidth, height);
            }
            // Left to right, the nodes start at the bar's horizontal middle. Right to left, the
            // bar shifts right by 0.15 of its width and the nodes start at the band's left edge.
            float itemLeft = offset + barWidth / 2.0F;
            float itemTop = (float) (0.0F + heightValue * 0.1);
            for (int i = 0; i < count; i++) {
               if (nodes[i] != null) {
                  nodes[i].setAngle(0.0F);
                  nodes[i].setFrame(left + itemLeft, top + itemTop, itemWidth, itemHeight);
               }
               itemTop += itemStep;
            }
         } else {
            EditableObject[] children = shape.getChildren();
            if (children != null && children.length > 0 && children[0] != null) {
               children[0].setAngle(0.0F);
               children[0].setFrame(left + offset + (float) (barWidthValue * 0.15), top + 0.0F, barWidth, height);
            }
            float itemTop = (float) (0.0F + heightValue * 0.1);
            for (int i = 0; i < count; i++) {
               if (nodes[i] != null) {
                  nodes[i].setAngle(0.0F);
                  nodes[i].setFrame(left + offset, top + itemTop, itemWidth, itemHeight);
               }
               itemTop += itemStep;
            }
         }
      }
   }

   /**
    * Places nodes in a single row with gaps of 0.4 node widths. Each node's children[0] is placed
    * as a marker in the gap after it.
    */
   private static void layoutSplitRows(EditableObject shape) {
      EditableObject[] nodes = shape.getChildShapesB();
      if (nodes != null && nodes.length != 0) {
         int count = nodes.length;
         float left = shape.getX();
         float top = shape.getY();
         float width = shape.getWidth();
         float height = shape.getHeight();
         // Solves count * nodeWidth + (count - 1) * 0.4 * nodeWidth = width. With width 100 and 3
         // nodes, nodeWidth = 100 / 3.8, about 26.3, and step is about 36.8.
         float nodeWidth = width / (float) (count * 1.4 - 0.4);
         double nodeWidthValue = nodeWidth;
         float nodeHeight = (float) (0.6 * nodeWidthValue);
         // Here gap is 0.4 of the node width, since nodeHeight is taken before any clamping. The
         // marker size is derived from this, not from the step.
         double gap = nodeWidth - nodeHeight;
         float markerWidth = (float) (0.53 * gap);
         float step = (float) (nodeWidthValue * 1.4);
         float markerHeight = (float) (0.62 * gap);
         // Written as a negated less-than so a NaN height from a zero-node width also takes the
         // clamp.
         if (!(nodeHeight < height)) {
            nodeHeight = height;
         }
         if (!(markerHeight < nodeHeight)) {
            markerHeight = nodeHeight;
         }
         float nodeTop = (height - nodeHeight) / 2.0F;
         float markerTop = (nodeHeight - markerHeight) / 2.0F + nodeTop;
         if (shape.isLeftToRight()) {
            float markerLeft = (float) (gap * 0.25) + nodeWidth;
            float nodeLeft = 0.0F;
            for (int i = 0; i < count; i++) {
               if (nodes[i] != null) {
                  nodes[i].setAngle(0.0F);
                  nodes[i].setFrame(left + nodeLeft, top + nodeTop, nodeWidth, nodeHeight);
                  EditableObject[] children = nodes[i].getChildren();
                  if (children != null && children.length > 0 && children[0] != null) {
                     children[0].setAngle(0.0F);
                     children[0].setFrame(left + markerLeft, top + markerTop, markerWidth, markerHeight);
                  }
               }
               nodeLeft += step;
               markerLeft += step;
            }
         } else {
            // Mirrors the left-to-right layout. The marker sits 0.25 of the gap left of its node,
            // and its rotation of 180 flips it to point left.
            float markerRight = width - nodeWidth - (float) (gap * 0.25);
            for (int i = 0; i < count; i++) {
               if (nodes[i] != null) {
                  nodes[i].setAngle(0.0F);
                  nodes[i].setFrame(left + width - nodeWidth, top + nodeTop, nodeWidth, nodeHeight);
                  EditableObject[] children = nodes[i].getChildren();
                  if (children != null && children.length > 0 && children[0] != null) {
                     children[0].setAngle(180.0F);
                     children[0].setFrame(left + markerRight - markerWidth, top + markerTop, markerWidth, markerHeight);
                  }
               }
               // Shrinks the local width copy so that width - nodeWidth walks leftward one step
               // per node. The shape itself is not resized.
               width -= step;
               markerRight -= step;
            }
         }
      }
   }

   /**
    * Each slot holds a square children[0] at the top and the node shifted down and right below it.
    * Right to left, children[1] is an arrow rotated 180.
    */
   private static void layoutTwinStack(EditableObject shape) {
      EditableObject[] nodes = shape.getChildShapesB();
      if (nodes != null && nodes.length != 0) {
         int count = nodes.length;
         float left = shape.getX();
         float top = shape.getY();
         float width = shape.getWidth();
         float height = shape.getHeight();
         // Solves count * slotWidth + (count - 1) * slotWidth / 3 = width, since the gap between
         // slots is a third of a slot.
         float slotWidth = width / (float) (count * 1.3333 - 0.3333);
         double heightValue = height;
         float nodeHeight = (float) (heightValue / 1.6);
         double slotWidthValue = slotWidth;
         float nodeWidth = (float) (slotWidthValue * 0.86);
         float gapWidth = (float) (slotWidthValue * 0.3333);
         // Caps the node height at its width. The square children[0] also uses nodeWidth, so it
         // can be taller than the node.
         if (nodeWidth < nodeHeight) {
            nodeHeight = nodeWidth;
         }
         float arrowHeight = (float) (gapWidth * 0.62);
         if (!(arrowHeight < nodeHeight)) {
            arrowHeight = nodeHeight;
         }
         float shift = slotWidth - nodeWidth;
         double nodeHeightValue = nodeHeight;
         // Centers the pair vertically. The node starts 0.6 node heights below the square, and the
         // total is 1.6 node heights.
         float topOffset = (float) (heightValue - 1.6 * nodeHeightValue) / 2.0F;
         float nodeOffset = (float) (nodeHeightValue * 0.6);
         float arrowOffset = (nodeHeight - arrowHeight) / 2.0F;
         float arrowWidth = (float) ((gapWidth + shift) * 0.35);
         if (shape.isLeftToRight()) {
            float slotLeft = 0.0F;
            for (int i = 0; i < count; i++) {
               if (nodes[i] != null) {
                  EditableObject[] children = nodes[i].getChildren();
                  if (children != null && children.length > 0 && children[0] != null) {
                     children[0].setAngle(0.0F);
                     children[0].setFrame(left + slotLeft, top + topOffset, nodeWidth, nodeWidth);
                  }
                  nodes[i].setAngle(0.0F);
                  EditableObject node = nodes[i];
                  float nodeLeft = left + slotLeft;
                  float nodeTop = top + topOffset;
                  node.setFrame(nodeLeft + shift, nodeTop + nodeOffset, nodeWidth, nodeHeight);
                  if (children != null && children.length > 1 && children[1] != null) {
                     children[1].setAngle(0.0F);
                     children[1].setFrame(nodeLeft + nodeWidth + arrowWidth, nodeTop + arrowOffset, arrowWidth, arrowHeight);
                  }
               }
               // Advances even for null nodes, so indexes keep fixed positions.
               slotLeft += slotWidth + gapWidth;
            }
         } else {
            for (int i = 0; i < count; i++) {
               if (nodes[i] != null) {
                  EditableObject[] children = nodes[i].getChildren();
                  if (children != null && children.length > 0 && children[0] != null) {
                     children[0].setAngle(0.0F);
                     children[0].setFrame(left + width - nodeWidth, top + topOffset, nodeWidth, nodeWidth);
                  }
                  nodes[i].setAngle(0.0F);
                  EditableObject node = nodes[i];
                  float slotRight = left + width;
                  float nodeTop = top + topOffset;
                  node.setFrame(slotRight - shift - nodeWidth, nodeTop + nodeOffset, nodeWidth, nodeHeight);
                  if (children != null && (children.length > 1 && children[1] != null)) {
                     children[1].setAngle(180.0F);
                     children[1].setFrame(slotRight - nodeWidth - arrowWidth * 2.0F, nodeTop + arrowOffset, arrowWidth, arrowHeight);
                  }
               }
               width -= slotWidth + gapWidth;
            }
         }
      }
   }

   /**
    * Places an optional background (children[0], 85% of the width) behind a centered row of nodes,
    * each 40% of the height.
    */
   private static void layoutSpread(EditableObject shape) {
      EditableObject[] nodes = shape.getChildShapesB();
      if (nodes != null && nodes.length != 0) {
         int count = nodes.length;
         float left = shape.getX();
         float top = shape.getY();
         float width = shape.getWidth();
         float height = shape.getHeight();
         // count items plus count - 1 gaps of 0.15 item widths. No single item is wider than 30%
         // of the shape width, and when that cap applies the row is centered through itemLeft.
         float span = (float) (count * 1.15 - 0.15);
         float itemWidth = width / span;
         float itemHeight = (float) (height * 0.4);
         double widthValue = width;
         float maxItemWidth = (float) (0.3 * widthValue);
         if (!(itemWidth < maxItemWidth)) {
            itemWidth = maxItemWidth;
         }
         float backWidth = (float) (widthValue * 0.85);
         float step = (float) (itemWidth * 1.15);
         float backLeft = (width - backWidth) / 2.0F;
         float itemTop = (height - itemHeight) / 2.0F;
         float itemLeft = (width - span * itemWidth) / 2.0F;
         EditableObject[] children = shape.getChildren();
         int i = 0;
         if (children != null && children.length > 0 && children[0] != null) {
            children[0].setAngle(0.0F);
            children[0].setFrame(backLeft + left, top, backWidth, height);
         }
         if (shape.isLeftToRight()) {
            for (; i < count; i++) {
               if (nodes[i] != null) {
                  nodes[i].setAngle(0.0F);
                  nodes[i].setFrame(left + itemLeft, top + itemTop, itemWidth, itemHeight);
               }
               itemLeft += step;
            }
         } else {
            // Mirror of itemLeft, so right to left the first node sits at the right end of the
            // centered row.
            float itemRight = width - itemWidth - itemLeft;
            for (; i < count; i++) {
               if (nodes[i] != null) {
                  nodes[i].setAngle(0.0F);
                  nodes[i].setFrame(left + itemRight, top + itemTop, itemWidth, itemHeight);
               }
               itemRight -= step;
            }
         }
      }
   }

   /**
    * Places nodes as circles in a row of slots with aspect 0.7. Each node's children[0] is a label
    * box that starts at the circle's center.
    */
   private static void layoutCenteredStrip(EditableObject shape) {
      EditableObject[] nodes = shape.getChildShapesB();
      if (nodes != null && nodes.length != 0) {
         int count = nodes.length;
         float left = shape.getX();
         float top = shape.getY();
         float width = shape.getWidth();
         float height = shape.getHeight();
         // Solves count * slotWidth + (count - 1) * 0.05 * slotWidth = width. With width 100 and 4
         // nodes, slotWidth is about 23.5 and slotHeight about 16.5.
         float slotWidth = width / (float) (count * 1.05 - 0.05);
         float slotHeight = (float) (slotWidth * 0.7);
         float topOffset = (height - slotHeight) / 2.0F;
         float startLeft;
         if (slotHeight > height) {
            // Too tall: fit the slots to the height and center them horizontally.
            slotWidth = (float) (height / 0.7);
            startLeft = (width - (float) (count * slotWidth * 1.05 - slotWidth * 0.05)) / 2.0F;
            topOffset = 0.0F;
         } else {
            // From here on, height means the strip height used for the circle centering and the
            // label height.
            height = slotHeight;
            startLeft = 0.0F;
         }
         double slotWidthValue = slotWidth;
         float circleSize = (float) (0.4 * slotWidthValue);
         float labelWidth = circleSize * 2.0F;
         float halfCircle = circleSize / 2.0F;
         float circleTop = topOffset + (height - circleSize) / 2.0F;
         float step = (float) (slotWidthValue * 1.05);
         if (shape.isLeftToRight()) {
            for (int i = 0; i < count; i++) {
               if (nodes[i] != null) {
                  nodes[i].setAngle(0.0F);
                  EditableObject node = nodes[i];
                  float circleLeft = left + startLeft;
                  node.setFrame(circleLeft, top + circleTop, circleSize, circleSize);
                  EditableObject[] children = nodes[i].getChildren();
                  if (children != null && children.length > 0 && children[0] != null) {
                     children[0].setAngle(0.0F);
                     children[0].setFrame(circleLeft + halfCircle, top + topOffset, labelWidth, height);
                     // The label starts at the circle center, so a left inset of half the circle
                     // keeps its text clear of the circle. The right-to-left branch uses the right
                     // inset instead.
                     children[0].setInsets(halfCircle, 0.0F, 0.0F, 0.0F);
                  }
                  // Advances only for non-null nodes, unlike the other layouts, so later nodes
                  // close up over a null slot.
                  startLeft += step;
               }
            }
         } else {
            float slotRight = width - startLeft;
            for (int i = 0; i < count; i++) {
               if (nodes[i] != null) {
                  nodes[i].setAngle(0.0F);
                  EditableObject node = nodes[i];
                  float circleRight = left + slotRight;
                  node.setFrame(circleRight - circleSize, top + circleTop, circleSize, circleSize);
                  EditableObject[] children = nodes[i].getChildren();
                  if (children != null && children.length > 0 && children[0] != null) {
                     children[0].setAngle(0.0F);
                     children[0].setFrame(circleRight - slotWidth, top + topOffset, labelWidth, height);
                     children[0].setInsets(0.0F, 0.0F, halfCircle, 0.0F);
                  }
                  slotRight -= step;
               }
            }
         }
      }
   }

   // Lays out the shape with the routine that matches its layout kind.
   @Override
   public void layout(EditableObject shape) {
      // Does nothing for null shapes or shapes without auto layout. Kinds without a case fall
      // through with no change.
      if (shape != null && shape.isAutoLayout()) {
         int kind = shape.getLinkTarget(); // choice: the layout kind under key 16437, which DiagramLoader.applyChildLayout switches on with the same numbers
         if (kind == 1) {
            this.arrangeGridE(shape);
         } else if (kind == 2) {
            arrangePairedCells(shape);
         } else if (kind == 3) {
            this.arrangeGridF(shape);
         } else {
            if (kind == 9) {
               layoutRotatedNodes(shape);
               return;
            }

            if (kind == 10) {
               this.layoutWrappedGrid2(shape);
               return;
            }

            if (kind == 11) {
               this.layoutNestedGrid(shape);
               return;
            }

            if (kind == 15) {
               this.layoutStackedColumns(shape);
               return;
            }

            if (kind == 16) {
               this.layoutHeaderRows(shape);
               return;
            }

            if (kind == 17) {
               this.layoutBarsWithHeader(shape);
               return;
            }

            if (kind == 18) {
               layoutWrappedTiles(shape);
            } else if (kind == 19) {
               this.layoutZigzagRows(shape);
            } else if (kind == 20) {
               this.layoutAlternatingPairs(shape);
            } else if (kind == 21) {
               layoutArcs(shape);
            } else if (kind == 23) {
               this.layoutOpposingColumns(shape);
            } else if (kind == 24) {
               layoutRotatedBars(shape);
            } else if (kind == 26) {
               this.layoutBands(shape); // choice: the one-row-per-item bands layout, the only written layout the dispatcher did not reach
            } else if (kind == 27) {
               this.layoutVerticalStack(shape);
            } else if (kind == 28) {
               layoutFannedBars(shape);
            } else if (kind == 29) {
               this.layoutTwoLevelTree(shape);
            } else if (kind == 30) {
               this.layoutFan(shape);
            } else if (kind == 32) {
               this.layoutSideBar(shape);
            } else if (kind == 37) {
               layoutSplitRows(shape);
            } else if (kind == 41) {
               layoutTwinStack(shape);
            } else if (kind == 43) {
               layoutSpread(shape);
            } else if (kind == 46) {
               layoutCenteredStrip(shape);
            } else if (kind == 47) {
               layoutBranches(shape);
            } else if (kind == 48) {
               layoutAlternating(shape);
            } else if (kind == 50) {
               layoutStackedRows(shape);
            } else if (kind == 56) {
               layoutTiers(shape);
            } else if (kind == 59) {
               layoutWrappedGrid(shape);
            } else if (kind == 60) {
               layoutGridRows(shape);
            } else if (kind == 61) {
               layoutGridColumns(shape);
            } else if (kind == 65) {
               layoutBrackets(shape);
            } else if (kind == 14) {
               arrangeStacked(shape);
            } else if (kind == 71) {
               arrangePair(shape);
            } else if (kind == 72) {
               arrangeRadial(shape);
            } else if (kind == 73) {
               arrangeRadialWide(shape);
            } else if (kind == 113) {
               layoutQuadrants(shape);
            } else if (kind == 114) {
               layoutCross(shape);
            } else if (kind == 115) {
               layoutCorners(shape);
            } else if (kind == 86) {
               layoutPinwheel(shape);
            } else if (kind == 116) {
               layoutStackedBars(shape);
            } else if (kind == 117) {
               layoutStackedBarsWide(shape); // choice: the wide variant beside kind 116's layoutStackedBars, the only other written layout left unreached
            } else if (kind == 105) {
               arrangeChildren(shape);
            } else if (kind == 74) {
               arrange(shape);
            } else if (kind == 79) {
               arrangeRing(shape);
            } else if (kind == 83) {
               arrangeChildren2(shape);
            } else if (kind == 84) {
               layoutChildren(shape);
            } else if (kind == 85) {
               layoutCluster(shape);
            } else if (kind == 122) {
               layoutGrid(shape);
            } else if (kind == 123) {
               layoutStaggeredGrid(shape);
            } else if (kind == 124) {
               arrangeGridA(shape);
            } else if (kind == 125) {
               arrangeGridB(shape);
            } else if (kind == 126) {
               arrangeGridC(shape);
            } else if (kind == 127) {
               arrangeGridD(shape);
            }
         }
      }

   }
}
