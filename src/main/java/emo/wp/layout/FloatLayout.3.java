package emo.wp.layout;

import emo.editor.control.EditableObject;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.i.i.layout.LayoutInfo;
import emo.i.i.layout.LayoutItem;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.ViewBounds;
import emo.commonkit.MeasureUtil;
import app.shape.edit.LayoutHelper;
import emo.simpletext.layout.CharAttributes;
import emo.table.view.FTView;
import emo.wp.funcs.textFrame.TextFrameUtil;
import emo.wp.model.AttributeStyleManager;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * 浮动对象单元
 */
public class FloatLayout {

    private static volatile long minOffset = Long.MAX_VALUE;
    private static volatile long cachedOffset;

    private static volatile List<LayoutItem> normalFloats = new Vector<LayoutItem>();
    private static volatile List<LayoutItem> spanningFloats = new Vector<LayoutItem>();

    /**
     * compute the span of the specified rectangle that is covered by an irregular polygon.
     * The edges of the polygon are straight line segments.
     *
     * @param left the left x-coord of span rectangle
     * @param top the top y-coord of span rectangle
     * @param width the width of span rectangle
     * @param height the height of span rectangle
     * @param points the polygon, the first two points bound it,
     *                  the following points are its corners
     * @param spanByY true if compute segments that span by y-axis,
     *                  else by x-axis
     * @return the covered segment, or null if there is none
     * */

    private static Layout2 scanPolygonSpan(float left, float top, float width, float height,
                                           com.android.a.a.d.n.b[] points, boolean spanByY) {
        int n = points.length;

        if (n < 3) {
            return null;
        }

        // Points 0 and 1 hold the polygon's bounding corners. If the box misses the rectangle, no
        // edge can cover any part of it, so the edge scan is skipped.
        if (points[0].a > left + width || points[0].b > top + height) {
            return null;
        }

        if (points[1].a < left || points[1].b < top) {
            // filter out, do not calc if the point out
            return null;
        }

        int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE,
                minY = Integer.MAX_VALUE, maxY = Integer.MIN_VALUE;
        int x0, x1, y0, y1;

        int rx = (int)left;
        int ry = (int)top;
        int rXx = (int)(left + width);
        int rXy = (int)(top + height);

        if (spanByY) {
            // scan line is horizontal
            int startl = rx;
            int endl = rXx;
            int top2 = ry;
            int bottom2 = rXy;

            int lcscod0 = 0, lcscod1 = 0, cscod12;

            // Each vertex gets a zone code relative to the band: 1 above, 2 inside, 5 below.
            // cscod12 is twice the previous code plus the current one, so every ordered pair gets
            // a distinct sum: 3 both above, 15 both below, 6 both inside, 7 and 11 crossing the
            // whole band, and 4, 5, 9 or 12 touching one border.
            if ((int)points[2].b < top2) {
                lcscod0 = 1;
            } else if ((int)points[2].b > bottom2) {
                lcscod0 = 5;
            } else {
                lcscod0 = 2;
            }

            // Edges are taken between consecutive points from index 2 on; the last point is not
            // joined back to point 2, so the list must repeat its first corner to close the
            // polygon.
            for (int i = 3; i < n; i++) {
                if ((int)points[i].b < top2) {
                    lcscod1 = 1;
                } else if ((int)points[i].b > bottom2) {
                    lcscod1 = 5;
                } else {
                    lcscod1 = 2;
                }

                cscod12 = lcscod0 + lcscod0 + lcscod1;

                if (cscod12 == 3 || cscod12 == 15) {
                    // edge lies completely above or below the band
                    lcscod0 = lcscod1;
                    continue;
                }

                if (cscod12 == 6) {
                    // edge lies inside the band
                    x0 = (int)points[i-1].a;
                    x1 = (int)points[i].a;
                    if (x0 > x1) {
                        int tmp = x0;
                        x0 = x1;
                        x1 = tmp;
                    }
                    if (x0 < minX)
                        minX = x0;

                    if (x1 > maxX)
                        maxX = x1;

                } else {
                    x0 = (int)points[i-1].a;
                    y0 = (int)points[i-1].b;
                    x1 = (int)points[i].a;
                    y1 = (int)points[i].b;

                    if (cscod12 == 7 || cscod12 == 11) {
                        // edge crosses both the top and the bottom of the band
                        if (x0 == x1) {
                            // specially
                            x0 = x1 = x0;
                        } else {
                            int dx = x1 - x0;
                            int dy = y1 - y0;

                            // The intersections use integer division, so each x is truncated
                            // toward zero. For example, an edge from (0,0) to (10,20) crossing a
                            // band from y=5 to y=15 gives x1 = 5*10/20 = 2 and x0 = 0 + 10*15/20 =
                            // 7, then the pair is swapped into order.
                            x1 = (top2 - y0) * dx / dy + x0;
                            x0 += dx * (bottom2 - y0) / dy;
                            if (x1 <= x0) {
                                int tmp = x0;
                                x0 = x1;
                                x1 = tmp;
                            }
                        }

                        if (x0 < minX)
                            minX = x0;

                        if (x1 > maxX)
                            maxX = x1;


                    } else {

                        // edge crosses one border of the band
                        int yBoundary = ((cscod12 == 4) || (cscod12 == 5)) ? top2 : bottom2;
                        if (x0 != x1) {
                            x0 = x0 + (x1 - x0) * (yBoundary - y0) / (y1 - y0);
                        }

                        // Because of the else-if, a single crossing point can only widen one side.
                        // When it is both the first value and a new maximum, only minX is set, so
                        // maxX may stay at Integer.MIN_VALUE until a later edge moves it.
                        if (x0 < minX) {
                            minX = x0;
                        } else if (x0 > maxX) {
                            maxX = x0;
                        }
                    }
                }

                // Once the covered span reaches both ends of the scan line, more edges cannot
                // widen it, so the scan stops early.
                if (minX <= startl && maxX >= endl) {
                    // done
                    break;
                }

                lcscod0 = lcscod1;
            }

            // With no covering edge, minX and maxX stay at their sentinels and their difference
            // overflows. The w > 0 test is the only guard against that case.
            int w = maxX - minX;

            if (w > 0) {
                return new Layout2(minX, top, w, height);
            }
            return null;
        }

        // scan line is vertical
        int startl = ry;
        int endl = rXy;
        int top2 = rx;
        int bottom2 = rXx;

        int lcscod0 = 0, lcscod1 = 0, cscod12;

        if ((int)points[2].a < top2) {
            lcscod0 = 1;
        } else if ((int)points[2].a > bottom2) {
            lcscod0 = 5;
        } else {
            lcscod0 = 2;
        }

        for (int i = 3; i < n; i++) {
            if ((int)points[i].a < top2) {
                lcscod1 = 1;
            } else if ((int)points[i].a > bottom2) {
                lcscod1 = 5;
            } else {
                lcscod1 = 2;
            }

            cscod12 = lcscod0 + lcscod0 + lcscod1;
            if (cscod12 == 3 || cscod12 == 15) {
                // edge lies completely left or right of the band
                lcscod0 = lcscod1;
                continue;
            }

            if (cscod12 == 6) {
                // edge lies inside the band
                y0 = (int)points[i-1].b;
                y1 = (int)points[i].b;
                if (y0 > y1) {
                    int tmp = y0;
                    y0 = y1;
                    y1 = tmp;
                }
                if (y0 < minY)
                    minY = y0;

                if (y1 > maxY)
                    maxY = y1;

            } else {
                x0 = (int)points[i-1].a;
                y0 = (int)points[i-1].b;
                x1 = (int)points[i].a;
                y1 = (int)points[i].b;

                if (cscod12 == 7 || cscod12 == 11) {
                    // edge crosses both the left and the right of the band
                    if (y0 == y1) {
                        // specially
                        y0 = y1 = y0;
                    } else {
                        int dy = y1 - y0;
                        int dx = x1 - x0;

                        // Dividing by dx is safe here, since codes 7 and 11 mean the two points
                        // lie on opposite sides of the band, so their x values differ.
                        y1 = (top2 - x0) * dy / dx + y0;
                        y0 += dy * (bottom2 - x0) / dx;

                        if (y1 <= y0) {
                            int tmp = y0;
                            y0 = y1;
                            y1 = tmp;
                        }
                    }

                    if (y0 < minY)
                        minY = y0;

                    if (y1 > maxY)
                        maxY = y1;

                } else {
                    // edge crosses one border of the band
                    int yBoundary = ((cscod12 == 4) || (cscod12 == 5)) ? top2 : bottom2;

                    if (y0 != y1) {
                        y0 = y0 + (y1 - y0) * (yBoundary - x0) / (x1 - x0);
                    }

                    if (y0 < minY) {
                        minY = y0;
                    } else if (y0 > maxY) {
                        maxY = y0;
                    }
                }
            }

            if (minY <= startl && maxY >= endl) {
                // done
                break;
            }
            lcscod0 = lcscod1;
        }

        int h = maxY - minY;
        if (h > 0)
            return new Layout2(left, minY, width, h);
        return null;
    }

    /**
     * Removes from the free segment list every part covered by the object segments in objSegs,
     * working along a horizontal line. The result is a linked list of free segments. A single
     * zero-width segment means nothing on the line is free.
     */
    private static Layout2 carveSegments(int flags, float left, float top, float width, float height,
                                         float y, com.android.a.a.d.a offset, LayoutInfo info,
                                         boolean isPolygon, int wrapType, float diff,
                                         Layout2 objSegs, ViewBounds bounds, Layout2 freeSegs) {

        Layout2 iter = objSegs;
        Layout2 segList = freeSegs;

        nextObjSeg:
        while (iter != null) {
            float maxHeight;
            // Free segments keep the smallest height seen so far, so a later object cannot claim
            // more height than an earlier one left.
            if (segList != null && (int)segList.height > 0) {
                maxHeight = segList.height;
            } else {
                maxHeight = 0;
            }

            // This is the height left from y down to the bottom of the object. A value of zero or
            // less is raised to 1 so the line still advances.
            float tmp2 = bounds.height + bounds.y - y;

            if ((int)tmp2 <= 0) {
                tmp2 = 1;
            }

            if (maxHeight != 0) {
                tmp2 = Math.min(maxHeight, tmp2);
            }

            // Polygon spans come from the raw outline, so the wrap distances are added here.
            // Rectangle bounds already include them.
            if (isPolygon) {
                iter.x -= info.getLevelLeft();
                iter.width += info.getLevelLeft() + info.getLevelRight();
            }

            iter.x -= (float)offset.f();
            iter.y -= (float)offset.g();
            iter.height = tmp2;	// h

            // An object that starts at the line's left edge and is at least as wide as the line
            // leaves no room. The list collapses to one zero-width segment and scanning stops.
            if (iter.x == left && iter.width >= width) {
                // the object covers the whole line
                if (segList == null) {
                    segList = new Layout2();
                }
                segList.x = left;
                segList.y = top;
                segList.width = 0;
                segList.height = tmp2;
                segList.next = null;
                break;
            }

            // segment for this Layout2
            Layout2 iterMapItem2 = new Layout2();

            iterMapItem2.x = iter.x;
            iterMapItem2.y = iter.y;
            iterMapItem2.width = iter.width;
            iterMapItem2.height = iter.height;

            byte wrapTextType = info.getWrapTextType();

            // Wrap text type 3 extends the object to whichever line edge has the larger gap on its
            // far side, so text flows only on one side.
            if (wrapTextType == 3) {
                // stretch the object to the nearer edge of the line
                float offsetMinus = iterMapItem2.x - left;
                float lineRight = left + width;
                if (offsetMinus >= lineRight - (iterMapItem2.x + iterMapItem2.width)) {
                    iterMapItem2.width = lineRight - iterMapItem2.x;
                } else {
                    iterMapItem2.width = iterMapItem2.x - left + iterMapItem2.width;
                    iterMapItem2.x = left;
                }
            }

            if (segList == null) {
                segList = new Layout2(left, top, width, iterMapItem2.height);
            }
            Layout2 head = segList;

            rescan:
            while (true) {
                Layout2 ref = null;

                // The free list is kept sorted by x. ref tracks the last kept node, so splits and
                // removals can relink the list in place.
                while (segList != null) {
                    Layout2 hotspot = segList.next;

                    float x1 = segList.x;
                    float y1 = iterMapItem2.x;
                    float x2 = iterMapItem2.x + iterMapItem2.width;
                    float y2 = segList.x + segList.width;

                    float xoffset = y1 - x1;
                    Layout2 prev;
                    boolean remove;

                    // When both ends of a free segment lie within diff of the object's ends, the
                    // segment counts as fully covered and is removed.
                    if (!(Math.abs(xoffset) <= diff) || !(Math.abs(y2 - x2) <= diff)) {
                        if (!(x2 > x1) || !(y1 < y2)) {
                            // independent for [x1, y2] and [y1, x2]
                            prev = ref;
                            remove = false;
                            ref = segList;

                        } else if (wrapType != 3) {
                            // overlap
                            if (ref != null) {
                                ref.next = hotspot;
                            }

                            // A leftover piece must be wider than diff to be kept, so slivers
                            // narrower than the wrap spacing are dropped.
                            boolean hasleft = (y1 > x1 + diff) && (y1 < y2);
                            boolean hasright = (x2 + diff < y2);

                            // Wrap text type 1 keeps only the left piece, unless wrap type 0 has
                            // no left piece. Type 2 always drops the left piece.
                            if ((wrapType == 0 && !hasleft) || wrapTextType != 1) {
                                if (wrapTextType == 2) {
                                    hasleft = false;
                                }
                            } else {
                                hasright = false;
                            }
                            // side to skip
                            remove = !hasleft && !hasright;

                            if (hasleft) {
                                // left split
                                Layout2 left2 = new Layout2(x1, segList.y, xoffset, Math.min(iterMapItem2.height, segList.height));

                                // maintain sort
                                if (ref != null)
                                    ref.next = left2;
                                else
                                    head = left2;

                                left2.next = hotspot;
                                segList = left2;
                                ref = left2;
                            }

                            if (hasright) {
                                // right split
                                Layout2 right2 = new Layout2(x2, segList.y, y2 - x2, Math.min(iterMapItem2.height, segList.height));

                                if (ref != null)
                                    ref.next = right2;
                                else
                                    head = right2;

                                right2.next = hotspot;
                                prev = ref;
                                ref = right2;
                            } else {
                                prev = ref;
                                ref = segList;
                            }
                        } else {
                            prev = ref;
                            remove = true;
                            ref = segList;
                        }
                    } else {
                        // the segment equals the object
                        prev = ref;
                        remove = true;
                        ref = segList;
                    }

                    if (remove) {
                        if (prev != null) {
                            prev.next = hotspot;
                            ref = prev;
                            segList = hotspot;
                            continue;
                        }
                        // the head was removed, rescan from the new head
                        segList = hotspot;
                        head = segList;
                        continue rescan;
                    }

                    segList = hotspot;
                }

                // Every free segment was consumed. A node is reused when possible and reset to a
                // zero-width segment at the line start. Its next is set to null just before, so
                // pruning is never reached from here.
                if (ref == null) {
                    // no segment is left
                    if (head == null) {
                        segList = new Layout2();
                    } else {
                        segList = head;
                    }
                    // reusable
                    segList.x = left;
                    segList.y = top;
                    segList.width = 0;
                    segList.height = tmp2;
                    segList.next = null;
                    return segList != null && segList.next != null ? pruneSegments(segList, flags) : segList;
                }

                // This object is done, so the next object segment is carved from the updated list,
                // starting again at its head.
                iter = iter.next;
                segList = head;
                continue nextObjSeg;
            }
        }

        if (segList != null && segList.next != null) {
            segList = pruneSegments(segList, flags);
        }

        return segList;
    }

    /**
     *
     * compute the free segments around the specified layout items
     *
     * @param viewHelper the current document
     * @param view the layout view that the layout items belong to
     * @param flags the flags about the segment list
     * @param x the left x-coord of line rectangle
     * @param y the top y-coord of line rectangle
     * @param width the width of line rectangle
     * @param height the height of line rectangle
     * @param items the layout items falling within the rectangle.
     *
     * @return the list of free segments
     *
     */
    public static synchronized Layout2 computeWrapSegments(Document2 viewHelper, LayoutView view, int flags,
                                                           float x, float y, float width, float height, List items) {

        normalFloats.clear();
        spanningFloats.clear();

        for (int i = 0, n = items.size(); i < n; i++) {
            LayoutItem item = (LayoutItem)items.get(i);

            if (item != null) {
                LayoutInfo floatInfo = item.getInfo();

                if (floatInfo != null) {
                    long offset = item.getStartOffset(viewHelper);
                    byte layoutType = floatInfo.getLayoutType();

                    // A float of layout type 0 to 3 whose paragraph carries a frame style, other
                    // than a special paragraph, is treated as type 5 and skipped.
                    if (layoutType <= 3 && layoutType >= 0
                            && !(item instanceof FloatFrameView)) {
                        AttributeStyleManager mgr =
                                (AttributeStyleManager)viewHelper.getAttributeStyleManager();

                        Paragraph p;
                        if (item instanceof FTView) {
                            p = item.getElement();
                        } else {
                            p = viewHelper.getParagraph(offset);
                        }

                        if (mgr.getFrameStyle(p.getAttributes()) != null
                                && !TextFrameUtil.isSpecialPara(viewHelper, p)) {
                            layoutType = 5;
                        }
                    }

                    List select;
                    if (layoutType == 3) {
                        select = spanningFloats;
                    } else if (layoutType <= 3) {
                        select = normalFloats;
                    } else {
                        continue;
                    }

                    select.add(item);
                }
            }
        }

        // spanning floats are handled after the others
        for (int i = 0, n = spanningFloats.size(); i < n; i++) {
            LayoutItem item = (LayoutItem)spanningFloats.get(i);
            normalFloats.add(item);
        }

        com.android.a.a.d.a accumulatedOffset = null;
        LayoutView parent = null;


        int n = normalFloats.size();
        float spanY = 0, spanX = 0;
        Layout2 resultSegs = null;

        for (int i = 0; i < n; i++) {
            LayoutItem item = (LayoutItem)normalFloats.get(i);
            LayoutInfo info = item.getInfo();

            long offset = item.getStartOffset(viewHelper);
            byte type = info.getLayoutType();

            float wrapDiff;

            if (type == 1) {
                // line wrap spacing 1 / 8
                wrapDiff = 0.125f * MeasureUtil.screenDpi;
            } else {
                // line wrap spacing 1 / 4
                wrapDiff = 0.25f * MeasureUtil.screenDpi;
            }

            byte coordType = info.getCoordinateState();
            // Items anchored to text with coordinate state 1 do not take part in wrapping.
            if (offset >= 0 && coordType == 1) {
                continue;
            }

            // The view offset and page-coordinate origin are computed once, on the first item that
            // takes part, and reused for all later items.
            if (accumulatedOffset == null) {
                parent = findLayoutParent(view, false);

                accumulatedOffset = getLayoutOffset(view, parent, false);

                double ox = accumulatedOffset.f();
                double oy = accumulatedOffset.g();

                adjustForInline(view, accumulatedOffset);

                // x and y are made relative to the view. Any change adjustForInline makes to the
                // offset is folded in as well.
                x -= view.getX() + (float)(accumulatedOffset.f() - ox);
                y -= view.getY() + (float)(accumulatedOffset.g() - oy);

                // convert to page coordinates
                spanY = (float)oy + y;
                spanX = (float)ox + x;
            }

            ViewBounds bounds = new ViewBounds();
            com.android.a.a.d.p.b shapeRect = item.getObjBounds();

            bounds.width = shapeRect.c;
            bounds.height = shapeRect.d;
            bounds.x = shapeRect.a;
            bounds.y = shapeRect.b;

            if (coordType == 0) {
                // shift the bounds by the offset between the parent and its own layout parent
                LayoutView source = findLayoutParent(parent, true);
                if (source != parent) {
                    com.android.a.a.d.a refOffset2 = getLayoutOffset(parent, source, false);

                    bounds.x = (float)(bounds.x - refOffset2.f());
                    bounds.y = (float)(bounds.y - refOffset2.g());
                }

            }

            float tmpX1 = info.getLevelLeft();
            float tmpX2 = info.getLevelRight();

            float upitemVmargin = item.getObjViewMargin((byte) 16);
            // Flag 4 selects vertical layout, where the margin goes to the left or right wrap
            // distance depending on flag 2.
            if (upitemVmargin != 0 && (flags & 4) != 0) {
                if ((flags & 2) == 0) {
                    tmpX1 += upitemVmargin;
                } else {
                    tmpX2 += upitemVmargin;
                }
            }

            boolean isShapeGeom;
            Layout2 freeSegs;

            // shapes of layout type 1 or 2 wrap around their outline if it can be computed
            if (item.getRow() == 49 && (type == 1 || type == 2)) {
                EditableObject eObj = (EditableObject) item.getObject();

                com.android.a.a.d.n.b[] polygonPoints;
                if (LayoutHelper.createShape(eObj.getGeometry(eObj.getAttributeManager().getAttributes(eObj)),
                        0.5f, null, true) != null) {
                    polygonPoints = ((EditableObject) item.getObject()).getOutlinePoints(true);
                } else {
                    polygonPoints = null;
                }

                if (polygonPoints == null) {
                    bounds.x -= tmpX1;
                    bounds.width += (tmpX1 + tmpX2);

                    freeSegs = intersectRect(spanX, spanY, width, height, bounds);
                    isShapeGeom = false;

                } else {
                    boolean lscan = (flags & 4) == 0;

                    if (type == 1) {
                        isShapeGeom = true;
                        freeSegs = scanPolygonSpan(spanX, spanY, width, height,
                                polygonPoints, lscan);
                    } else {
                        isShapeGeom = true;
                        freeSegs = scanPolygonSegments(spanX, spanY,
                                width, height, polygonPoints,
                                lscan);

                    }
                }

            } else {
                bounds.x -= tmpX1;
                bounds.width += (tmpX1 + tmpX2);
                bounds.y -= info.getLevelUp();
                bounds.height += (info.getLevelUp() + info.getLevelDown());

                freeSegs = intersectRect(spanX, spanY, width,
                        height, bounds);
                isShapeGeom = false;
            }

            if (freeSegs != null) {
                if ((flags & 4) == 0) {
                    resultSegs = carveSegments(flags, x, y,
                            width, height, spanY, accumulatedOffset, info,
                            isShapeGeom, type, wrapDiff, freeSegs,
                            bounds, resultSegs);

                    // A zero-width result means the line is fully blocked, so later floats cannot
                    // change it.
                    if (resultSegs != null && resultSegs.width == 0) {
                        break;
                    }

                } else {
                    resultSegs = clipSegments(flags, x, y, width, height,
                            spanX, accumulatedOffset, info, isShapeGeom,
                            type, wrapDiff, freeSegs, bounds, resultSegs);

                    if (resultSegs != null && resultSegs.height == 0) {
                        break;
                    }

                }
            }
        }

        if ((flags & 4) != 0) {
            if (resultSegs != null && resultSegs.next != null) {
                // With flags 4 and 1 both set, the list order is reversed before pruning.
                if ((flags & 1) != 0) {
                    List<Layout2> list = new LinkedList<>();
                    Layout2 tmp = resultSegs;
                    while (tmp != null) {
                        list.add(tmp);
                        tmp = tmp.next;
                    }
                    Collections.reverse(list);

                    tmp = null;
                    for (Layout2 seg : list) {
                        if (tmp == null) {
                            resultSegs = seg;
                        } else {
                            tmp.next = seg;
                        }
                        seg.next = null;
                        tmp = seg;
                    }
                }
                resultSegs = pruneSegments(resultSegs, flags);
            }
        }

        normalFloats.clear();
        spanningFloats.clear();

        return resultSegs;
    }

    /**
     * removes the segments that are too thin from the list.
     *
     * @param segList the list of free segments
     * @param flags the flags about the segment list
     * @return the pruned list, or an empty segment if nothing is left
     * */
    private static Layout2 pruneSegments(Layout2 segList, int flags) {
        Layout2 ref = null;
        // 1/8
        float thickness = 0.125f * MeasureUtil.screenDpi;

        float x = segList.x, y = segList.y;
        float maxHeght = 0, maxWidth = 0;

        Layout2 cur = segList;

        while (cur != null) {
            Layout2 next = cur.next;

            float span;

            // In vertical layout the tested span is the height; maxWidth tracks the tallest height
            // seen.
            if ((flags & 4) == 0) {
                span = cur.width;
                maxHeght = Math.max(maxHeght, cur.height);
                maxWidth = span;
            } else {
                maxHeght = cur.height;
                maxWidth = Math.max(maxWidth, cur.height);
                span = maxHeght;
            }

            if (span <= thickness) {
                if (ref == null)
                    segList = next;
                else
                    ref.next = next;
            } else {
                // segList becomes null only after the head was dropped, so the first kept node
                // becomes the new head.
                if (segList == null)
                    segList = cur;

                ref = cur;
            }
            cur = next;
        }

        if (segList == null) {
            segList = new Layout2(x, y, 0, 0);
            if ((flags & 4) == 0)
                segList.height = maxHeght;
            else
                segList.width = maxWidth;
        }

        return segList;
    }

    /**
     *
     * widens the first segment by the indent of the attributes, reverses
     * the segment list and narrows the new first segment by the same amount.
     *
     * @param freeSegs the list of free segments
     * @param attrib the attributes of the text to lay out
     * @return the first segment of the reversed list
     *
     */
    public static Layout2 adjustSegmentList(Layout2 freeSegs, CharAttributes attrib) {
        Layout2 node = freeSegs;

        node.x -= (attrib.outerIndent - attrib.innerIndent);
        node.width += (attrib.outerIndent - attrib.innerIndent);

        Layout2 preNode = null;
        Layout2 next = freeSegs.next;

        // make the backward list
        while (freeSegs != null) {
            freeSegs.next = preNode;
            // When next is null, freeSegs is the old tail; it becomes the head of the reversed
            // list and the loop ends.
            if (next != null) {
                preNode = freeSegs;
                freeSegs = next;
                next = freeSegs.next;
            } else {
                node = freeSegs;
                preNode = node;
                freeSegs = next;
            }
        }

        node.width -= (attrib.outerIndent - attrib.innerIndent);
        return node;
    }

}
