package app.layout;

import emo.editor.control.EditableObject;

// Places the nodes and child shapes of a diagram shape according to its layout kind.
public class RadialLayout implements Layout2 {
   /**
    * Stacks the nodes as full-width bands whose heights sum to the shape height. Every band but
    * the top one has rotation 180 and is 1.538 times as tall as the top band.
    */
   private void layoutFan(EditableObject shape) {
      EditableObject[] nodes = shape.getNodes();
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
                     levels[i].setRotation(0.0F);
                     levels[i].setBounds(left + 0.0F, top + levelTop, width, lastHeight);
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
                              children[j].setRotation(0.0F);
                              children[j].setBounds(left + cellLeft, top + rowTop, cellWidth, rowHeight);
                           }
                           cellLeft += cellWidth;
                        }
                     } else {
                        // Resets the inset when there are no children, so an inset left by an
                        // earlier layout with children does not remain.
                        levels[i].setInsets(0.0F, 0.0F, 0.0F, 0.0F);
                     }
                  } else {
                     levels[i].setRotation(180.0F);
                     levels[i].setBounds(left + 0.0F, top + levelTop, width, levelHeight);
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
                              children[j].setRotation(0.0F);
                              children[j].setBounds(left + cellLeft, top + rowTop, cellWidth, rowHeight);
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
                     levels[i].setRotation(0.0F);
                     levels[i].setBounds(left + 0.0F, top + levelTop, width, lastHeight);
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
                              children[j].setRotation(0.0F);
                              children[j].setBounds(left + cellLeft, top + rowTop, cellWidth, rowHeight);
                           }
                           cellLeft += cellWidth;
                        }
                     } else {
                        levels[i].setInsets(0.0F, 0.0F, 0.0F, 0.0F);
                     }
                  } else {
                     levels[i].setRotation(180.0F);
                     levels[i].setBounds(left + 0.0F, top + levelTop, width, levelHeight);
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
                              children[j].setRotation(0.0F);
                              children[j].setBounds(left + cellLeft, top + rowTop, cellWidth, rowHeight);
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
      EditableObject[] nodes = shape.getNodes();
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
               children[0].setRotation(0.0F);
               children[0].setBounds(left + offset, top + 0.0F, barWidth, height);
            }
            // Left to right, the nodes start at the bar's horizontal middle. Right to left, the
            // bar shifts right by 0.15 of its width and the nodes start at the band's left edge.
            float itemLeft = offset + barWidth / 2.0F;
            float itemTop = (float) (0.0F + heightValue * 0.1);
            for (int i = 0; i < count; i++) {
               if (nodes[i] != null) {
                  nodes[i].setRotation(0.0F);
                  nodes[i].setBounds(left + itemLeft, top + itemTop, itemWidth, itemHeight);
               }
               itemTop += itemStep;
            }
         } else {
            EditableObject[] children = shape.getChildren();
            if (children != null && children.length > 0 && children[0] != null) {
               children[0].setRotation(0.0F);
               children[0].setBounds(left + offset + (float) (barWidthValue * 0.15), top + 0.0F, barWidth, height);
            }
            float itemTop = (float) (0.0F + heightValue * 0.1);
            for (int i = 0; i < count; i++) {
               if (nodes[i] != null) {
                  nodes[i].setRotation(0.0F);
                  nodes[i].setBounds(left + offset, top + itemTop, itemWidth, itemHeight);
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
      EditableObject[] nodes = shape.getNodes();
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
                  nodes[i].setRotation(0.0F);
                  nodes[i].setBounds(left + nodeLeft, top + nodeTop, nodeWidth, nodeHeight);
                  EditableObject[] children = nodes[i].getChildren();
                  if (children != null && children.length > 0 && children[0] != null) {
                     children[0].setRotation(0.0F);
                     children[0].setBounds(left + markerLeft, top + markerTop, markerWidth, markerHeight);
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
                  nodes[i].setRotation(0.0F);
                  nodes[i].setBounds(left + width - nodeWidth, top + nodeTop, nodeWidth, nodeHeight);
                  EditableObject[] children = nodes[i].getChildren();
                  if (children != null && children.length > 0 && children[0] != null) {
                     children[0].setRotation(180.0F);
                     children[0].setBounds(left + markerRight - markerWidth, top + markerTop, markerWidth, markerHeight);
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
      EditableObject[] nodes = shape.getNodes();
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
                     children[0].setRotation(0.0F);
                     children[0].setBounds(left + slotLeft, top + topOffset, nodeWidth, nodeWidth);
                  }
                  nodes[i].setRotation(0.0F);
                  EditableObject node = nodes[i];
                  float nodeLeft = left + slotLeft;
                  float nodeTop = top + topOffset;
                  node.setBounds(nodeLeft + shift, nodeTop + nodeOffset, nodeWidth, nodeHeight);
                  if (children != null && children.length > 1 && children[1] != null) {
                     children[1].setRotation(0.0F);
                     children[1].setBounds(nodeLeft + nodeWidth + arrowWidth, nodeTop + arrowOffset, arrowWidth, arrowHeight);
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
                     children[0].setRotation(0.0F);
                     children[0].setBounds(left + width - nodeWidth, top + topOffset, nodeWidth, nodeWidth);
                  }
                  nodes[i].setRotation(0.0F);
                  EditableObject node = nodes[i];
                  float slotRight = left + width;
                  float nodeTop = top + topOffset;
                  node.setBounds(slotRight - shift - nodeWidth, nodeTop + nodeOffset, nodeWidth, nodeHeight);
                  if (children != null && (children.length > 1 && children[1] != null)) {
                     children[1].setRotation(180.0F);
                     children[1].setBounds(slotRight - nodeWidth - arrowWidth * 2.0F, nodeTop + arrowOffset, arrowWidth, arrowHeight);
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
      EditableObject[] nodes = shape.getNodes();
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
            children[0].setRotation(0.0F);
            children[0].setBounds(backLeft + left, top, backWidth, height);
         }
         if (shape.isLeftToRight()) {
            for (; i < count; i++) {
               if (nodes[i] != null) {
                  nodes[i].setRotation(0.0F);
                  nodes[i].setBounds(left + itemLeft, top + itemTop, itemWidth, itemHeight);
               }
               itemLeft += step;
            }
         } else {
            // Mirror of itemLeft, so right to left the first node sits at the right end of the
            // centered row.
            float itemRight = width - itemWidth - itemLeft;
            for (; i < count; i++) {
               if (nodes[i] != null) {
                  nodes[i].setRotation(0.0F);
                  nodes[i].setBounds(left + itemRight, top + itemTop, itemWidth, itemHeight);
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
      EditableObject[] nodes = shape.getNodes();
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
                  nodes[i].setRotation(0.0F);
                  EditableObject node = nodes[i];
                  float circleLeft = left + startLeft;
                  node.setBounds(circleLeft, top + circleTop, circleSize, circleSize);
                  EditableObject[] children = nodes[i].getChildren();
                  if (children != null && children.length > 0 && children[0] != null) {
                     children[0].setRotation(0.0F);
                     children[0].setBounds(circleLeft + halfCircle, top + topOffset, labelWidth, height);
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
                  nodes[i].setRotation(0.0F);
                  EditableObject node = nodes[i];
                  float circleRight = left + slotRight;
                  node.setBounds(circleRight - circleSize, top + circleTop, circleSize, circleSize);
                  EditableObject[] children = nodes[i].getChildren();
                  if (children != null && children.length > 0 && children[0] != null) {
                     children[0].setRotation(0.0F);
                     children[0].setBounds(circleRight - slotWidth, top + topOffset, labelWidth, height);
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
   public void layoutShape(EditableObject shape) {
      // Does nothing for null shapes or shapes without auto layout. Kinds without a case fall
      // through with no change.
      if (shape != null && shape.isAutoLayout()) {
         int kind = shape.getLayoutKind();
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
               this.layoutHorizontalBands(shape);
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
               layoutDiagonal(shape);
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
