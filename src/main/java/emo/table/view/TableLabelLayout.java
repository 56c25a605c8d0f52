/*
 * Places a row of labels inside the corner formed by a pivot point and its two neighbours, start
 * and end, working on the x and y of the points and the a, b, c and d values of each label.
 * routeSegments is the main path. It picks two end points for the row with findArcPoint and
 * findCornerPoint and steps each label between them. It lets resolveCollision shift or narrow a
 * label against the corner's edges, and on overlap or crowding it drops one label and recurses
 * with the shorter array. spreadLabels and spreadAlongLine are simpler variants that space labels
 * evenly and also retry with one label fewer on overlap. The label objects are changed in place,
 * and array copies made along the way copy references only, so returned arrays hold the caller's
 * objects, apart from the all-zero label routeSegments creates when a single label cannot be
 * placed.
 */
package emo.table.view;

import com.android.a.a.ac;
import com.android.a.a.ae;

/**
 * All members are static and keep no state between calls; the only shared data is the label array
 * and its objects, which the methods rewrite.
 */
class TableLabelLayout {
    // flag bits for resolveCollision: X moves the label, Y adjusts its width
    private static final int X = 1;
    private static final int Y = 2;

    /**
     * Checks one label against the corner at center and, depending on which bits of direction are
     * set, moves it (X) or shrinks its c value (Y). There are three geometric cases: center
     * sharing no x or y with either neighbour, a vertical edge (startPoint.x == endPoint.x), and a
     * horizontal edge with center sharing x with one neighbour. A positive return means the label
     * was changed and 0 that it was left as is; routeSegments treats a negative return as failure.
     */
    private static int resolveCollision(com.android.a.a.ac center, com.android.a.a.ac startPoint, com.android.a.a.ac endPoint, com.android.a.a.ae label, int direction) {
        int result = 0;
        // Oblique case: center lines up with neither neighbour, so both edges from center are
        // slanted; routeSegments always lands here on its second path because its pivot shares no
        // x or y with start or end.
        if ((center.y != startPoint.y) && (center.y != endPoint.y) && (center.x != startPoint.x) && (center.x != endPoint.x)) {
            // Vertical far edge with startPoint having the smaller y, the order routeSegments
            // establishes by swapping.
            if (startPoint.x == endPoint.x && endPoint.y > startPoint.y) {
                if ((direction & Y) > 0) {
                    int resolved = 1;
                    // Worked example: center (0,0), startPoint (10,5) and endPoint (10,20) give
                    // startRatio 5/20 = 0.25 and endRatio 4. With a = 4 and d = 3 the width is ((4
                    // − 0.25)·4 − 3)/4 = 3, so a c of 5 is shrunk to 3.
                    float startRatio = (startPoint.y - center.y) * 1.0f / (endPoint.y - center.y);
                    float endRatio = (endPoint.y - center.y) * 1.0f / (startPoint.y - center.y);
                    float width = ((endRatio - startRatio) * (label.a - center.x) - label.d) / endRatio;
                    if (width < label.c) {
                        result = 1;
                    } else {
                        width = label.c;
                    }
                    // The width is also capped at the gap between a and the edge's x; when this
                    // cap applies, resolved stays 1 and c takes the capped value even if the first
                    // test kept c unchanged.
                    if (width > endPoint.x - label.a) {
                        width = endPoint.x - label.a;
                    } else {
                        resolved = result;
                    }
                    if (resolved != 0) {
                        label.c = (int) width;
                    }
                    return resolved;
                }
                // With only X set, control skips the returns and reaches the move onto the
                // bisector after the if/else.
                if ((direction & X) <= 0) {
                    return result;
                }
            } else {
                // The other oblique layout needs a horizontal far edge with startPoint to the
                // right of endPoint; any other layout returns 0 with the label untouched.
                if (startPoint.y != endPoint.y || startPoint.x <= endPoint.x) {
                    return result;
                }
                if ((direction & Y) > 0) {
                    // slope is dx/dy of center→startPoint, and the width is the horizontal gap
                    // between the two edges at the label's b, minus slope·d. Example: center
                    // (0,0), startPoint (10,10), endPoint (−10,10), b = 5, d = 2: slopes 1 and −1
                    // give (1 + 1)·5 − 1·2 = 8, so a c of 10 becomes 8.
                    float slope = (startPoint.x - center.x) * 1.0f / (startPoint.y - center.y);
                    float width = (slope - (endPoint.x - center.x) * 1.0f / (endPoint.y - center.y)) * (label.b - center.y) - slope * label.d;
                    if (width < label.c) {
                        result = 1;
                    } else {
                        width = label.c;
                    }
                    if (result != 0) {
                        label.c = (int) width;
                    }
                    return result;
                }
                if ((direction & X) <= 0) {
                    return result;
                }
            }
            // both edges are oblique: move the label onto the angle bisector
            label.moveTo(findArcPoint(center, startPoint, endPoint, 2, label.c, label.d));
            return 1;
        }
        // Vertical-edge case, reached when center lines up with a neighbour in x or y.
        if (startPoint.x == endPoint.x) {
            if (center.y != startPoint.y && endPoint.y != center.y) {
                // ratio is d over the vertical length of the edge, and the label's reference x
                // moves that fraction of the way from center.x toward the edge. Example: edge
                // length 20, d = 5, center.x 0 and edge x 40 give ratio 0.25 and x 10, and half of
                // c is then added because the edge lies to the right.
                float ratio = 1f * label.d / ((Math.max(startPoint.y, endPoint.y) - Math.min(startPoint.y, endPoint.y)) * 1f);
                float labelCenterX = center.x + (startPoint.x - center.x) * ratio;
                float subX;
                if (center.x > startPoint.x) {
                    subX = labelCenterX - label.c / 2.0f;
                } else {
                    subX = labelCenterX + label.c / 2.0f;
                }
                if ((direction & X) > 0) {
                    float yCenter = (startPoint.y + endPoint.y) / 2.0f;
                    float xCircle = startPoint.x;
                    // circleY is the y on the line from center to the middle of the edge at x =
                    // subX, so the label slides along that line.
                    float circleY = (yCenter - center.y) * (subX - center.x) / (xCircle - center.x) + center.y;
                    label.a = (int) subX;
                    label.b = (int) circleY;
                }
            } else {
                // center shares y with one end of the edge. Here the full c is used instead of
                // half, and hit records whether the label's a already lies past subX toward the
                // edge.
                float ratio = 1f * label.d / ((Math.max(startPoint.y, endPoint.y) - Math.min(startPoint.y, endPoint.y)) * 1f);
                float labelCenterX = center.x + (startPoint.x - center.x) * ratio;
                float subX;
                boolean hit;
                if (center.x > startPoint.x) {
                    subX = labelCenterX - label.c / 1.0f;
                    hit = subX < label.a;
                } else {
                    subX = labelCenterX + label.c / 1.0f;
                    hit = subX > label.a;
                    // When the label is not past subX on the right-hand side, hit falls back to
                    // whether the label's right half crosses the edge's x, and subX is pinned to
                    // that x.
                    if (!hit) {
                        hit = label.a + label.c / 2 > startPoint.x;
                        subX = startPoint.x;
                    }
                }
                if (hit) {
                    // subX must lie strictly between center.x and the edge's x; otherwise the
                    // label is left alone and 0 is returned.
                    if (center.x > startPoint.x && (subX <= startPoint.x || subX >= center.x)) {
                        return 0;
                    }
                    if (center.x < startPoint.x && (subX >= startPoint.x || subX <= center.x)) {
                        return 0;
                    }
                    if ((direction & Y) > 0) {
                        float width = label.c;
                        if (label.c < width) {
                            return -1;
                        }
                        label.c = (int) width;
                        return label.c > width ? -1 : 1;
                    }
                    if ((direction & X) > 0) {
                        // Uses the same projection onto the center–edge-midpoint line as above,
                        // now also reporting the move with result 1.
                        float yCenter = (startPoint.y + endPoint.y) / 2.0f;
                        float xCircle = startPoint.x;
                        float circleY = (yCenter - center.y) * (subX - center.x) / (xCircle - center.x) + center.y;
                        label.a = (int) subX;
                        label.b = (int) circleY;
                        result = 1;
                    }
                }
            }

        } else if ((endPoint.y == startPoint.y) && ((center.x == startPoint.x) || (center.x == endPoint.x))) {
            // ratio is c over the horizontal length of the edge. subY moves from center.y toward
            // the edge by that fraction, and offsetY steps a further d toward it. Example: center
            // (0,40), startPoint (0,0), endPoint (50,0), c = 10, d = 6 give ratio 0.2, subY 32 and
            // offsetY 26, and result becomes 1 when b is greater than 26.
            float ratio = 1f * label.c / ((Math.max(startPoint.x, endPoint.x) - Math.min(startPoint.x, endPoint.x)) * 1f);
            float subY = center.y + (startPoint.y - center.y) * ratio;
            float offsetY;
            if (center.y > startPoint.y) {
                offsetY = subY - label.d / 1.0f;
                if (offsetY < label.b) {
                    result = 1;
                }
            } else {
                offsetY = subY + label.d / 1.0f;
                if (offsetY > label.b) {
                    result = 1;
                }
            }
            if (result == 1) {
                // This test compares direction with X exactly, so any other value, 0 included,
                // takes the width branch below.
                if (direction == X) {
                    float yOffset = label.d / 2.0f;
                    // The label's band offsetY ± d/2 must sit strictly between the edge's y and
                    // center.y, or 0 is returned without a change.
                    if (startPoint.y < center.y && (offsetY - yOffset <= startPoint.y || offsetY + yOffset >= center.y)) {
                        return 0;
                    }
                    if (startPoint.y > center.y && (offsetY + yOffset >= startPoint.y || offsetY - yOffset <= center.y)) {
                        return 0;
                    }
                    float xCenter = (startPoint.x + endPoint.x) / 2.0f;
                    float yCenter = startPoint.y;
                    // circleX is the x on the line from center to the edge's middle at y =
                    // offsetY. Continuing the example, (25 − 0)·(26 − 40)/(0 − 40) = 8.75, so a
                    // becomes 8 and b becomes 26.
                    float circleX = (xCenter - center.x) * (offsetY - center.y) / (yCenter - center.y) + center.x;
                    label.a = (int) circleX;
                    label.b = (int) offsetY;
                } else {
                    // 调整标签宽度
                    int xas = center.y;
                    int yas = startPoint.y;
                    float labelMidY = label.b + label.d / 2.0f;
                    // By similar triangles, c becomes the edge length scaled by the distance of
                    // the label's middle y from center.y relative to the edge's distance. With b =
                    // 26 and d = 6 the middle is 29, giving (40 − 29)·50/40 = 13.75, stored as 13.
                    label.c = (int) ((center.y - labelMidY) * Math.abs(startPoint.x - endPoint.x) / (center.y - startPoint.y));
                }
                return 1;
            }
        }
        return result;
    }

    /**
     * Takes p1 at ratio along a→b and p2 at ratio along a→c, then returns the point 1/(index + 1)
     * of the way from p1 to p2. mirrorPoint does the same from p2 back toward p1, so together they
     * give the ends of a row inset equally from both sides. Example: a (0,0), b (100,0), c
     * (0,100), ratio 0.5 and index 3 give p1 (50,0), p2 (0,50) and the result (37,12); p1 and p2
     * are truncated to int before the last step.
     */
    private static com.android.a.a.ac interpolatePoint(com.android.a.a.ac a, com.android.a.a.ac b, com.android.a.a.ac c, float ratio, int index) {
        com.android.a.a.ac p1 = new com.android.a.a.ac();
        com.android.a.a.ac p2 = new com.android.a.a.ac();
        p1.x = (int) (a.x + (b.x - a.x) * ratio);
        p1.y = (int) (a.y + (b.y - a.y) * ratio);
        p2.x = (int) (a.x + (c.x - a.x) * ratio);
        p2.y = (int) (a.y + (c.y - a.y) * ratio);
        return new com.android.a.a.ac((int) (p1.x + (p2.x - p1.x) * 1.0f / (index + 1)), (int) (p1.y + (p2.y - p1.y) * 1.0f / (index + 1)));
    }

    /**
     * Returns the end of the row nearest the far edge. When pivot lines up with neither neighbour,
     * start and end must share x or y, and null is returned otherwise; routeSegments calls it only
     * where one of those holds.
     */
    private static com.android.a.a.ac findCornerPoint(com.android.a.a.ac pivot, com.android.a.a.ac start, com.android.a.a.ac end, int depth) {
        com.android.a.a.ac point = null;
        if ((pivot.y != start.y) && (pivot.y != end.y) && (pivot.x != start.x) && (pivot.x != end.x)) {
            if (start.y == end.y) {
                // For a horizontal far edge the slopes are taken as dx/dy so that lines running
                // toward the edge stay finite.
                float k1 = 1.0f * (start.x - pivot.x) / (start.y - pivot.y);
                float k2 = 1.0f * (end.x - pivot.x) / (end.y - pivot.y);
                // kAfter is the slope of the angle bisector. With k1 = tan θ1 and k2 = tan θ2, t =
                // tan((θ1+θ2)/2) solves (k1+k2)t² + 2(1 − k1·k2)t − (k1+k2) = 0, and this is its
                // plus-sign root, because (1 − k1k2)² + (k1+k2)² = (k1²+1)(k2²+1).
                float kAfter = (k1 * k2 - 1 + (float) Math.sqrt((k1 * k1 + 1) * (k2 * k2 + 1))) / (k1 + k2);
                // start becomes the neighbour with the smaller x, so the helper lines are built
                // from that one.
                if (start.x > end.x) {
                    start = end;
                }
                // The intersection fixes a y that depends on depth, and x is then replaced by the
                // bisector's x at that y so the point lies on the bisector.
                com.android.a.a.ac linePoint = intersect(pivot, new com.android.a.a.ac((start.x + pivot.x) / 2, (start.y)), start, new com.android.a.a.ac((pivot.x), start.y - (int) (1.0f * (start.y - pivot.y) / (depth + 1))));
                point = linePoint;
                point.x = (int) (kAfter * (point.y - pivot.y) + pivot.x);
            } else if (start.x == end.x) {
                // Vertical far edge: the same construction with x and y swapped, slopes taken as
                // dy/dx and start set to the neighbour with the smaller y.
                float k1 = 1.0f * (start.y - pivot.y) / (start.x - pivot.x);
                float k2 = 1.0f * (end.y - pivot.y) / (end.x - pivot.x);
                float kAfter = (k1 * k2 - 1 + (float) Math.sqrt((k1 * k1 + 1) * (k2 * k2 + 1))) / (k1 + k2);
                if (start.y > end.y) {
                    start = end;
                }
                com.android.a.a.ac linePoint = intersect(pivot, new com.android.a.a.ac(start.x, (int) ((pivot.y + start.y) / 2.0f)), start, new com.android.a.a.ac((int) (start.x - 1.0f * (start.x - pivot.x) / (depth + 1)), pivot.y));
                point = linePoint;
                point.y = (int) (kAfter * (point.x - pivot.x) + pivot.y);
            }
        } else {
            // pivot lines up with a neighbour, so the point is where the line from pivot to the
            // middle of start–end meets the line from start to the point 1/(depth + 1) of the way
            // from end toward pivot; integer division truncates there.
            com.android.a.a.ac pivot1 = new com.android.a.a.ac((start.x + end.x) / 2, (start.y + end.y) / 2);
            point = intersect(pivot, pivot1, start, new com.android.a.a.ac((pivot.x - end.x) / (depth + 1) + end.x, (pivot.y - end.y) / (depth + 1) + end.y));
        }
        return point;
    }

    /**
     * Returns the start of the row, the point on the corner's bisector far enough from pivot for a
     * label of the given size; the same null rule as in findCornerPoint applies when pivot lines
     * up with neither neighbour.
     */
    private static com.android.a.a.ac findArcPoint(com.android.a.a.ac pivot, com.android.a.a.ac start, com.android.a.a.ac end, int depth, float labelWidth, float labelHeight) {
        com.android.a.a.ac point = null;
        if ((pivot.y != start.y) && (pivot.y != end.y) && (pivot.x != start.x) && (pivot.x != end.x)) {
            // r is the diagonal of the label grown by one in each direction, so a circle of
            // diameter r centred on the returned point encloses the label.
            float xCenter = labelWidth + 1.0f;
            float yCenter = labelHeight + 1.0f;
            float r = (float) Math.sqrt((xCenter * xCenter + yCenter * yCenter));
            if (start.x == end.x) {
                float k1 = 1.0f * (start.y - pivot.y) / (start.x - pivot.x);
                float b1 = pivot.y - pivot.x * k1;
                float k2 = 1.0f * (end.y - pivot.y) / (end.x - pivot.x);
                float kAfter = (k1 * k2 - 1 + (float) Math.sqrt((k2 * k2 + 1) * (k1 * k1 + 1))) / (k1 + k2);
                float b2 = pivot.y - pivot.x * kAfter;
                // 下圆心X
                float xBottomCircle = Math.abs((float) (r / 2.0 * Math.sqrt(k1 * k1 + 1) + (b2) - (b1)) / (k1 - kAfter));
                // scXcross is the x where the vertical gap between the two edges, (k2 − k1)(x −
                // pivot.x), equals labelHeight; the point is pushed at least that far so the
                // label's height fits between them.
                float scXcross = (0 * k2 + labelHeight) / (k2 - k1) + pivot.x;
                int startY = start.y;
                int endY = end.y;
                if (!(xBottomCircle > scXcross)) {
                    xBottomCircle = scXcross;
                }
                // 下圆心Y
                float yBottomCircle = kAfter * (xBottomCircle - pivot.x) + pivot.y;
                point = new com.android.a.a.ac((int) xBottomCircle, (int) yBottomCircle);
            } else if (start.y == end.y) {
                // Horizontal far edge: the same computation with the axes swapped, slopes as dx/dy
                // and intercepts on x, so xBottomCircle holds a y value here.
                float k1 = 1.0f * (start.x - pivot.x) / (start.y - pivot.y);
                float b1 = pivot.x - pivot.y * k1;
                float k2 = 1.0f * (end.x - pivot.x) / (end.y - pivot.y);
                float kAfter = (k1 * k2 - 1 + (float) Math.sqrt((k2 * k2 + 1) * (k1 * k1 + 1))) / (k1 + k2);
                float b2 = pivot.x - pivot.y * kAfter;
                // 下圆心X
                float xBottomCircle = Math.abs((float) (r / 2.0 * Math.sqrt(k1 * k1 + 1) + (b2) - (b1)) / (k1 - kAfter));
                float scXcross = (k1 * labelHeight + 0) / (k1 - k2) + pivot.y;
                int startX = start.x;
                int endX = end.x;
                if (!(xBottomCircle > scXcross)) {
                    xBottomCircle = scXcross;
                }
                // 下圆心Y
                float yBottomCircle = kAfter * (xBottomCircle - pivot.y) + pivot.x;
                // The arguments are swapped back, with the bisector value going to x and the
                // solved value to y.
                point = new com.android.a.a.ac((int) yBottomCircle, (int) xBottomCircle);
            }
        } else {
            // Same fallback as in findCornerPoint, except that the second line ends 1/(depth + 1)
            // of the way from pivot toward end, computed in float.
            com.android.a.a.ac pivot1 = new com.android.a.a.ac((start.x + end.x) / 2, (start.y + end.y) / 2);
            point = intersect(pivot, pivot1, start, new com.android.a.a.ac((int) (pivot.x + 1.0f * (end.x - pivot.x) / (depth + 1)), (int) (pivot.y + 1.0f * (end.y - pivot.y) / (depth + 1))));
        }
        return point;
    }

    /**
     * Intersects line a–b with line c–d. Both slopes are dx/dy, so the formula expects neither
     * line to be horizontal, and parallel lines (equal slopes) give (0,0).
     */
    private static com.android.a.a.ac intersect(com.android.a.a.ac a, com.android.a.a.ac b, com.android.a.a.ac c, com.android.a.a.ac d) {
        float k1 = 1f * (a.x - b.x) / ((a.y - b.y) * 1f);
        float k2 = 1f * (c.x - d.x) / ((c.y - d.y) * 1f);
        if (k1 != k2) {
            // From x = a.x + k1(y − a.y) and x = c.x + k2(y − c.y), b1x is the numerator of y and
            // b1y the numerator of x, both over k1 − k2. Example: a (0,0), b (10,10), c (10,0), d
            // (0,10) give k1 = 1, k2 = −1 and the point (5,5).
            float b1y = k1 * k2 * (a.y - c.y) + ((c.x * k1) - (a.x * k2));
            float b1x = c.x - a.x + (k1 * a.y - k2 * c.y);
            return new com.android.a.a.ac((int) (b1y / (k1 - k2)), (int) (b1x / (k1 - k2)));
        } else {
            return new com.android.a.a.ac(0, 0);
        }
    }

    /**
     * 反转数组顺序
     *
     * @param data 要反转的数组
     */
    public static void reverse(Object[] data) {
        // Swaps pairs from both ends inward. An odd length leaves the middle element in place, an
        // empty array is untouched, and a null array throws NullPointerException on length.
        int size = data.length;
        for (int i = 0; i < size / 2; i++) {
            Object object = data[i];
            data[i] = data[size - 1 - i];
            data[size - 1 - i] = object;
        }
    }

    /**
     * True when the label's left side (labelPos.x − labelWidth/2, replaced by 1 when negative) or
     * labelPos.y − labelHeight/2 reaches the smallest x or smallest y of the three points.
     */
    private static boolean overlapsBounds(com.android.a.a.ac pivot, com.android.a.a.ac start, com.android.a.a.ac end, com.android.a.a.ac labelPos, float labelHeight, float labelWidth) {
        int minAnchorX = Math.min(Math.min(pivot.x, start.x), end.x);
        int minAnchorY = Math.min(Math.min(pivot.y, start.y), end.y);
        float minLabelOffsetX = labelPos.x - labelWidth / 2.0f < 0 ? 1.0f : labelPos.x - labelWidth / 2.0f;
        boolean overlap = minLabelOffsetX <= minAnchorX || labelPos.y - labelHeight / 2.0f <= minAnchorY;
        return overlap;
    }

    /**
     * With more than one label, reports a block when pivot is at least as far from start as from
     * end in y. It also reports one when the per-label steps from start to end are smaller than
     * the label's d in y and smaller than the previous label's c in x, with the index clamped to
     * 0.
     */
    private static boolean isBlocked(com.android.a.a.ac pivot, com.android.a.a.ac start, com.android.a.a.ac end, com.android.a.a.ae[] labels, int labelIndex) {
        int nLabel = labels.length;
        float labelHeight = labels[labelIndex].d;
        if (nLabel > 1) {
            if (Math.abs(pivot.y - start.y) >= Math.abs(pivot.y - end.y)) {
                return true;
            } else {
                float segX = 1f * Math.abs(end.x - start.x) / (nLabel - 1f);
                float segY = 1f * Math.abs(end.y - start.y) / (nLabel - 1f);
                if ((segY < (labelHeight - 0)) && (segX < labels[labelIndex - 1 < 0 ? 0 : labelIndex - 1].c - 0)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @param pivot corner point
     * @param start neighbouring point
     * @param end   neighbouring point
     * @param p     interpolation ratio between the corner and its neighbours
     * @param label labels with width and height
     * @return placed labels
     */
    public static com.android.a.a.ae[] spreadLabels(final com.android.a.a.ac pivot, final com.android.a.a.ac start, final com.android.a.a.ac end, final float p, com.android.a.a.ae[] label) {
        // label[0] sets the size used for the fit test, so an empty array throws
        // ArrayIndexOutOfBoundsException.
        int nLabels = label.length;
        float labelHeight = label[0].d;
        float labelWidth = label[0].c;
        // The row runs between two points inset 1/(nLabels + 1) from each side, as computed by
        // interpolatePoint and mirrorPoint.
        com.android.a.a.ac startPoint = interpolatePoint(pivot, start, end, p, nLabels);
        com.android.a.a.ac endPoint = mirrorPoint(pivot, start, end, p, nLabels);
        //check valid, when cannot put label on one corner normally
        float deltaY = endPoint.y - startPoint.y;
        float deltaX = endPoint.x - startPoint.x;
        float segY = deltaY / (nLabels - 1.0f);
        float segX = deltaX / (nLabels - 1.0f);
        // The count placed drops until the first point clears overlapsBounds and the steps are not
        // smaller than a label in both axes, stopping at 2; only the first nLabels entries then
        // get new a and b values.
        while (overlapsBounds(pivot, start, end, startPoint, labelHeight, labelWidth) || (segY < labelHeight && segX < labelWidth)) {
            if (nLabels > 2) {
                --nLabels;
                startPoint = interpolatePoint(pivot, start, end, p, nLabels);
                endPoint = mirrorPoint(pivot, start, end, p, nLabels);
                deltaY = endPoint.y - startPoint.y;
                deltaX = endPoint.x - startPoint.x;
                segY = deltaY / (nLabels - 1f);
                segX = deltaX / (nLabels - 1f);
            } else {
                break;
            }
        }
        float offsetX = 0;
        float offsetY = 0;

        for (int i = 0; i < nLabels; ++i) {
            float labelCenterX = startPoint.x + offsetX;
            // b is the row's y less half of d, and a is adjusted below for two corner layouts.
            float labelCenterY = startPoint.y + offsetY - label[i].d / 2;

            label[i].a = (int) labelCenterX;
            label[i].b = (int) labelCenterY;

            float labelOffsetX = label[i].c + 0;

            // Layout where pivot has an x no greater and a y no smaller than both neighbours. The
            // edge runs from the neighbour with the smaller y (anchorUp) to the other, and both
            // slopes are dx/dy.
            if ((pivot.x <= start.x) && (pivot.x <= end.x) && (pivot.y >= start.y) && (pivot.y >= end.y)) {
                float top = start.x > end.x ? end.x : start.x;
                com.android.a.a.ac anchorUp = start.y > end.y ? end : start;
                com.android.a.a.ac anchorDown = anchorUp == end ? start : end;
                float k = 1.0f * (anchorDown.x - anchorUp.x) / (anchorDown.y - anchorUp.y);
                float upK = 1.0f * (labelCenterX + 0.5f * labelOffsetX - anchorUp.x) / (labelCenterY - anchorUp.y);
                // The label's point half a c right of its a lies past the edge, so a is pulled
                // back onto the edge and then left by a full c, but never to or below the smaller
                // neighbour x.
                if (upK > k) {
                    // overlap upper
                    labelCenterX = k * (labelCenterY - anchorUp.y) + anchorUp.x;
                    float leftOffsetX = labelCenterX - labelOffsetX;
                    if (leftOffsetX < top) {
                        label[i].a = (int) top + 1;
                    } else {
                        label[i].a = (int) leftOffsetX;
                    }
                } else {
                    // Otherwise a just moves left by half of c.
                    label[i].a = (int) (labelCenterX - 0.5 * labelOffsetX);
                }
            }
            // Layout with pivot sharing x with end and y with start. The label's lower side (b +
            // d) is tested against the edge instead, and anchorUp is the neighbour with the larger
            // y.
            if ((pivot.x < start.x) && (pivot.x == end.x) && (pivot.y == start.y) && (pivot.y < end.y)) {
                float top = start.x > end.x ? end.x : start.x;
                com.android.a.a.ac anchorUp = start.y > end.y ? start : end;
                com.android.a.a.ac anchorDown = anchorUp == end ? start : end;
                float bottomY = labelCenterY + label[i].d;
                float k = 1.0f * (anchorDown.x - anchorUp.x) / (anchorDown.y - anchorUp.y);
                float downK = 1.0f * (labelCenterX + 0.5f * labelOffsetX - anchorUp.x) / (bottomY - anchorUp.y);
                if (downK < k) {
                    labelCenterX = k * (bottomY - anchorUp.y) + anchorUp.x;
                    float leftOffsetX = labelCenterX - labelOffsetX;
                    if (leftOffsetX < top) {
                        label[i].a = (int) top + 1;
                    } else {
                        label[i].a = (int) leftOffsetX;
                    }
                } else {
                    label[i].a = (int) (labelCenterX - 0.5 * labelOffsetX);
                }
            }

            // deltaX and deltaY are split over nLabels − 1 gaps, so the last placed label lands on
            // endPoint.
            offsetX += deltaX / (nLabels - 1.0f);
            offsetY += deltaY / (nLabels - 1.0f);
        }

        boolean intersect = false;
        // Any overlapping adjacent pair across the whole array makes the method retry with the
        // last label dropped; a one-element array skips this loop, which ends the recursion.
        for (int i = 0; i < label.length - 1; ++i) {
            if (label[i].overlaps(label[i + 1])) {
                intersect = true;
                break;
            }
        }
        if (intersect) {
            com.android.a.a.ae[] label2 = new com.android.a.a.ae[label.length - 1];
            System.arraycopy(label, 0, label2, 0, label2.length);
            label = spreadLabels(pivot, start, end, p, label2);
        }
        return label;
    }

    /**
     * @param pivot point on polygon
     * @param start point on polygon
     * @param end   point on polygon
     * @param dir   reference point, swapped with start depending on side
     * @param label label with width and height
     * @return label
     */
    public static com.android.a.a.ae[] spreadAlongLine(com.android.a.a.ac pivot, com.android.a.a.ac start, com.android.a.a.ac end, com.android.a.a.ac dir, com.android.a.a.ae[] label) {

        com.android.a.a.ac tmp;
        // When dir and pivot lie on the same side of start in x, start and dir trade places, and
        // the recursive call receives the swapped pair.
        if ((dir.x > start.x && pivot.x > start.x) || (pivot.x < start.x && dir.x < start.x)) {
            tmp = start;
            start = dir;
            dir = tmp;
        }

        pivot.a(); // choice: ac x reader a() (stub point, cross note r86)
        pivot.b(); // choice: ac y reader b() (stub point, cross note r86)
        end.a(); // choice: ac x reader a() (stub point, cross note r86)
        end.b(); // choice: ac y reader b() (stub point, cross note r86)
        start.a(); // choice: ac x reader a() (stub point, cross note r86)
        start.b(); // choice: ac y reader b() (stub point, cross note r86)

        double kx1, ky1, kx, ky;
        // (kx1, ky1) is whichever of pivot and end has the smaller y, and (kx, ky) is the other.
        if (pivot.y < end.y) {
            kx1 = pivot.x;
            ky1 = pivot.y;
            kx = end.x;
            ky = end.y;
        } else {
            kx1 = end.x;
            ky1 = end.y;
            kx = pivot.x;
            ky = pivot.y;
        }

        double segmentX = kx1 - kx;
        double segmentY = ky1 - ky;
        // factorX simplifies to (kx − kx1)/(n + 1), so label i (1 to n) is centred i/(n + 1) of
        // the way along, strictly between the ends. Example: pivot (0,0), end (0,100) and three
        // labels give centres at y 25, 50 and 75, each then shifted by half of c and d.
        double deltaX = segmentX / (label.length + 1.0);
        double deltaY = segmentY / (label.length + 1.0);
        double factorX = (kx - (kx1 - deltaX)) / (label.length + 0.0);
        double factorY = (ky - (ky1 - deltaY)) / (label.length + 0.0);
        int index = 0;
        // i is bumped first so it runs from 1 to n, while index tracks the array slot.
        for (int i = 0; i < label.length; ) {
            i++;
            int x = (int) (kx1 + i * factorX) - label[index].c / 2;
            int y = (int) (ky1 + i * factorY) - label[index].d / 2;
            label[index].a = x;
            label[index].b = y;
            index++;
        }

        boolean intersect = false;
        for (int i = 0; i < label.length - 1; i++) {
            if (label[i].overlaps(label[i + 1])) {
                intersect = true;
                break;
            }
        }
        // On overlap the last label is dropped and the whole line is laid out again with the
        // remaining labels.
        if (intersect) {
            com.android.a.a.ae[] label2 = new com.android.a.a.ae[label.length - 1];
            System.arraycopy(label, 0, label2, 0, label2.length);
            label = spreadAlongLine(pivot, start, end, dir, label2);
        }
        return label;
    }

    /**
     * Works like isBlocked but checks only the y step, against labels[0].d plus a margin of 2.
     */
    private static boolean isCrowded(com.android.a.a.ac pivot, com.android.a.a.ac start, com.android.a.a.ac end, com.android.a.a.ae[] labels) {
        int nLabel = labels.length;
        float labelHeight = labels[0].d;
        if (nLabel > 1) {
            if (Math.abs(pivot.y - start.y) >= Math.abs(pivot.y - end.y)) {
                return true;
            }
            float segY = 1f * Math.abs(end.y - start.y) / (nLabel - 1f);
            if (segY < (labelHeight + 2)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Mirror of interpolatePoint: returns the point 1/(splitCount + 1) of the way from the
     * end-side point back toward the start-side one.
     */
    private static com.android.a.a.ac mirrorPoint(com.android.a.a.ac pivot, com.android.a.a.ac start, com.android.a.a.ac end, float ratio, int splitCount) {
        com.android.a.a.ac start2 = new com.android.a.a.ac();
        com.android.a.a.ac end2 = new com.android.a.a.ac();
        start2.x = (int) (pivot.x + (start.x - pivot.x) * ratio);
        start2.y = (int) (pivot.y + (start.y - pivot.y) * ratio);
        end2.x = (int) (pivot.x + (end.x - pivot.x) * ratio);
        end2.y = (int) (pivot.y + (end.y - pivot.y) * ratio);
        return new com.android.a.a.ac((int) (end2.x + (start2.x - end2.x) * 1.0f / (splitCount + 1)), (int) (end2.y + (start2.y - end2.y) * 1.0f / (splitCount + 1)));
    }

    /**
     * Places labels in the corner at pivot and returns those that fit. The result may be a shorter
     * array, null when no label can be placed, or a single all-zero label in the aligned case.
     * labels2 starts as the same array as labels and is replaced by a reference copy on certain
     * positive resolveCollision results, so later edits reach the same objects either way.
     */
    public static com.android.a.a.ae[] routeSegments(com.android.a.a.ac pivot, com.android.a.a.ac start, com.android.a.a.ac end, com.android.a.a.ae[] labels) {
        com.android.a.a.ae[] labels2 = labels;
        com.android.a.a.ac tmp;
        // Aligned case: pivot shares x or y with a neighbour.
        if ((pivot.y == start.y) || (pivot.y == end.y) || (pivot.x == start.x) || (pivot.x == end.x)) {
            // top is the smallest x of the three points, and each placed label's a is kept to the
            // right of it.
            float top = start.x > end.x ? end.x : start.x;
            top = top > pivot.x ? pivot.x : top;
            // When pivot has a larger y than either neighbour, the labels are processed in reverse
            // and reversed back before the final return, so the caller's order holds.
            if (pivot.y > start.y || pivot.y > end.y) {
                reverse(labels);
            }
            float maxTry = 1.0f * (labels.length);
            int findArrowDepth = (int) maxTry;
            // Both helpers take their fallback path here and ignore the zero sizes. The row is
            // split into maxTry − 1 steps, or into one step for a single label.
            com.android.a.a.ac tmpStart = findArcPoint(pivot, start, end, (int) maxTry, 0.0f, 0.0f);
            com.android.a.a.ac tmpEnd = findCornerPoint(pivot, start, end, findArrowDepth);
            float incX = 1.0f * (tmpEnd.x - tmpStart.x) / ((maxTry == 1.0f) ? 1.0f : (maxTry - 1.0f));
            float incY = 1.0f * (tmpEnd.y - tmpStart.y) / ((maxTry == 1.0f) ? 1.0f : (maxTry - 1.0f));
            int gCount = 0;
            float fx = 0;
            float fy = 0;
            while ((maxTry - gCount) > 0) {
                float posX = tmpStart.x + fx;
                float posY = tmpStart.y + fy;
                labels2[gCount].a = (int) posX;
                labels2[gCount].b = (int) posY;
                float nextY = posY + incY;
                int RESOLVETYPE;
                // Later labels are narrowed (Y), and so is every label when the far edge is
                // vertical and pivot shares its y with one end; otherwise the first label is moved
                // (X).
                if (gCount > 0 || (start.x == end.x && (pivot.y == start.y || end.y == pivot.y))) {
                    RESOLVETYPE = Y;
                } else {
                    RESOLVETYPE = X;
                }
                int resolveResult = resolveCollision(pivot, start, end, labels2[gCount], RESOLVETYPE);
                // A first label flagged by isBlocked ends the loop, which leads to the retry with
                // one label fewer.
                if (gCount == 0 && isBlocked(pivot, tmpStart, tmpEnd, labels2, gCount)) {
                    break;
                }
                // If narrowing the first label fails, moving it is tried instead.
                if (resolveResult < 0 && RESOLVETYPE == Y && gCount == 0) {
                    com.android.a.a.ae surround_label = labels2[gCount];
                    RESOLVETYPE = X;
                    resolveResult = resolveCollision(pivot, start, end, surround_label, RESOLVETYPE);
                }

                if (resolveResult < 0) {
                    break;
                }
                // 第一个要往外移动
                if (resolveResult > 0 && gCount == 0 && RESOLVETYPE == X) {
                    // If the moved first label still lies behind the next step, the steps are
                    // re-aimed from its new spot to tmpEnd and tmpStart follows it. If the new
                    // steps are smaller than the label's d in y and half its c in x, there is no
                    // room and the loop stops. If the label moved the other way and more labels
                    // remain, the loop also stops.
                    if ((incX > 0.0f && (nextY - labels2[gCount].b) > 0.0f)
                            || (incX < 0.0f && (labels2[gCount].b - nextY) > 0.0f)) {
                        incX = 1.0f * (tmpEnd.x - labels2[gCount].a) / ((maxTry == 1.0f) ? 1.0f : (maxTry - 1.0f));
                        incY = 1.0f * (tmpEnd.y - labels2[gCount].b) / ((maxTry == 1.0f) ? 1.0f : (maxTry - 1.0f));
                        if ((0 + Math.abs(incY)) < labels2[gCount].d && Math.abs(incX) < (labels2[gCount].c / 2.0f)) {
                            break;
                        }
                        tmpStart.x = labels2[gCount].a;
                        tmpStart.y = labels2[gCount].b;
                    } else if (maxTry > 1.0f) {
                        break;
                    }
                } else if (resolveResult > 0 && RESOLVETYPE == Y && labels2 == labels) {
                    // The first successful narrowing swaps labels2 for a new array holding the
                    // same references.
                    labels2 = new com.android.a.a.ae[labels.length];
                    System.arraycopy(labels, 0, labels2, 0, labels.length);
                }

                fx += incX;
                fy += incY;

                // a and b are turned from the row point into the label's corner by subtracting
                // half of c and half of d.
                labels2[gCount].a = (int) (labels2[gCount].a - labels2[gCount].c / 2.0f);
                labels2[gCount].b = (int) (labels2[gCount].b - labels2[gCount].d / 2.0f);

                if (labels2[gCount].a <= (int) top) {
                    labels2[gCount].a = (int) (top + 1.0f);
                }

                // An overlap with the previously placed label stops the loop.
                if (gCount > 0) {
                    if (labels2[gCount].overlaps(labels2[gCount - 1])) {
                        break;
                    }
                }
                gCount++;
            }

            // Not every label was placed. A single label is replaced by an all-zero label.
            // Otherwise the original last label is dropped: when labels was reversed, removing its
            // first entry and reversing the rest gives the original order minus its last, so A,B,C
            // reversed to C,B,A becomes B,A and then A,B.
            if ((maxTry - gCount) > 0) {
                if (maxTry == 1.0f) {
                    labels2[0] = new com.android.a.a.ae(0, 0, 0, 0);
                    return labels2;
                }
                com.android.a.a.ae[] label2;
                if (pivot.y <= start.y && pivot.y <= end.y) {
                    int s1 = labels.length - 1;
                    label2 = new com.android.a.a.ae[s1];
                    System.arraycopy(labels, 0, label2, 0, label2.length);
                } else {
                    int s2 = labels.length - 1;
                    label2 = new com.android.a.a.ae[s2];
                    System.arraycopy(labels, 1, label2, 0, label2.length);
                    reverse(label2);
                }
                label2 = routeSegments(pivot, start, end, label2);
                return label2;
            }
            if (pivot.y > start.y || pivot.y > end.y) {
                reverse(labels2);
            }
            return labels2;
        }

        // Second case: pivot lines up with neither neighbour, and start and end share x or y.
        if (start.x == end.x || start.y == end.y) {
            // After the swap, a vertical edge has start with the smaller y and a horizontal edge
            // has start to the right, the orders resolveCollision expects.
            if (start.y > end.y || end.x > start.x) {
                tmp = start;
                start = end;
                end = tmp;
            }

            int nLabel = labels.length;
            // rstart is the bisector point sized for the first label and rend is the corner point;
            // both rely on the axis-aligned start–end just checked.
            com.android.a.a.ac rstart = findArcPoint(pivot, start, end, nLabel, labels[0].c, labels[0].d);
            com.android.a.a.ac rend = findCornerPoint(pivot, start, end, nLabel);
            //check valid, when cannot put label on one corner normally
            if (isCrowded(pivot, rstart, rend, labels)) {
                int length = nLabel - 1;
                if (length == 0) {
                    return null;
                }
                com.android.a.a.ae[] arcLabel = new com.android.a.a.ae[length];
                System.arraycopy(labels, 0, arcLabel, 0, arcLabel.length);
                labels2 = routeSegments(pivot, start, end, arcLabel);
            } else if (nLabel == 1) {
                // A single label is placed midway between rstart and rend, handed to moveTo(rend)
                // when its a exceeds rend.x, and then moved by resolveCollision.
                labels[0].a = (rstart.x + rend.x) / 2;
                labels[0].b = (rstart.y + rend.y) / 2;
                if (labels[0].a > rend.x) {
                    labels[0].moveTo(rend);
                }
                int resolveResult = resolveCollision(pivot, start, end, labels[0], X);
                if (resolveResult > 0) {
                    labels2 = new com.android.a.a.ae[nLabel];
                    System.arraycopy(labels, 0, labels2, 0, nLabel);
                } else if (resolveResult < 0) {
                    if (labels.length != 1) {
                        return null;
                    }
                    resolveCollision(pivot, start, end, labels[0], X);
                }
                // Converts the centred position into the label's corner using half of c and half
                // of d.
                labels2[0].a = (int) (labels2[0].a - labels2[0].c / 2.0f);
                labels2[0].b = (int) (labels2[0].b - labels2[0].d / 2.0f);
            } else {
                // With several labels, the row starts on the pivot–end line at rstart's new y,
                // with x interpolated along that line.
                rstart.y = (rend.y - pivot.y) / 2;
                rstart.x = pivot.x - (pivot.x - end.x) * (pivot.y - rstart.y) / (pivot.y - end.y);

                float offsetX = 0;
                float offsetY = 0;
                for (int i = 0; i < nLabel; i++) {
                    // The first label is placed and moved by resolveCollision, and its resulting
                    // point becomes the row start; the step to rend is split over nLabel − 1 gaps.
                    if (i == 0) {
                        com.android.a.a.ae first = labels2[i];
                        first.a = rstart.x;
                        first.b = rstart.y;
                        resolveCollision(pivot, start, end, first, X);
                        rstart = first.getPoint();
                        offsetX = (rend.x - rstart.x) * 1.0f / (nLabel - 1.0f);
                        offsetY = (rend.y - rstart.y) * 1.0f / (nLabel - 1.0f);
                        labels2[i].a -= (int) (labels2[0].c / 2.0f);
                        labels2[i].b -= (int) (labels2[0].d / 2.0f);

                        // After the first label moves, the row is checked for crowding again and
                        // retried with one label fewer if needed.
                        if (isCrowded(pivot, rstart, rend, labels2)) {
                            int length = nLabel - 1;
                            if (length == 0) {
                                return null;
                            }
                            com.android.a.a.ae[] arcLabel = new com.android.a.a.ae[length];
                            System.arraycopy(labels2, 0, arcLabel, 0, arcLabel.length);
                            return routeSegments(pivot, start, end, arcLabel);
                        }
                    } else {
                        // The remaining labels follow at equal steps from the moved first label.
                        // Direction 0 sets neither flag, and for a pivot that shares no x or y
                        // with its neighbours, resolveCollision then returns 0 without a change.
                        labels2[i].a = rstart.x + (int) (i * offsetX);
                        labels2[i].b = rstart.y + (int) (i * offsetY);
                        int resolveResult = resolveCollision(pivot, start, end, labels2[i], 0);
                        if (resolveResult > 0 && labels == labels2) {
                            labels2 = new com.android.a.a.ae[nLabel];
                            System.arraycopy(labels, 0, labels2, 0, nLabel);
                        }
                        labels2[i].a -= (int) (labels2[i].c / 2.0f);
                        labels2[i].b -= (int) (labels2[i].d / 2.0f);
                    }
                }
            }
        }
        // When start and end share neither x nor y in the oblique case, nothing is placed and
        // labels comes back unchanged.
        return labels2;
    }

}
