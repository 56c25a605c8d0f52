/*
 * Builds and paints the overlay drawn over a selected shape and tests points against it. hitTest
 * and paintSelection both start from getShapeOutline, which places the shape's render geometry at
 * the reference object's offset and then applies the shape's own transform. paintSelection draws
 * the outline twice, first solid and then dashed, after paintHighlight has drawn markers at a
 * path's ends from buildArrowPath. Every call to buildArrowPath refills the one static pathBuffer.
 * convertToPathObject turns any path-iterable geometry into an AnimationObject, and
 * createTextShape uses it to make an editable shape from generated text outlines.
 */
package app.shape.edit;

import com.android.a.a.e_2;
import com.android.a.a.g;
import com.android.a.a.q;
import com.android.a.a.ac;
import com.android.a.a.ag;
import com.android.a.a.ah;
import com.android.a.a.d.a;
import com.android.a.a.d.i;
import com.android.a.a.d.m;
import com.android.a.a.d.n;
import emo.commonkit.ShapeUtils;
import emo.commonkit.ShapeUtils2;
import app.doors.DoorsRecord;
import emo.ui.colors.ColorConstants;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.graphics.HitTester;
import emo.elbow.FormulaEvaluator;
import emo.graphics.shape.animation.AnimationObject;
import emo.drawing.shape.ShapeObject;

public class OverlayPainter {
    /**
     * Shared dashed stroke for the outline's top pass: width 1, butt caps, round joins, miter
     * limit 10, and a pattern of 3 on and 2 off with no phase.
     */
    public static com.android.a.a.e_2 dashStroke;

    static {
        float[] dash1 = {3F, 2F};
        dashStroke = new com.android.a.a.e_2(1.0F, com.android.a.a.e_2.CAP_BUTT, com.android.a.a.e_2.JOIN_ROUND, 10.0F, dash1, 0.0F);
    }

    /**
     * Single buffer shared by every arrow build; buildArrowPath returns this same object, so the
     * result must be used before the next call overwrites it.
     */
    static com.android.a.a.d.i pathBuffer = new com.android.a.a.d.i();

    /**
     * Returns the constant false.
     */
    public static boolean isEnabled() {
        return false;
    }

    /**
     * Returns -1 on a miss, including when shape is null; otherwise the code from the path or
     * handle test, or 21 or 14 from the outline test. reference must be non-null, because
     * getShapeOutline reads its offset without a check.
     */
    public static int hitTest(EditableObject reference, EditableObject shape, EditorController ctrl, com.android.a.a.ac point, double scaleX, double scaleY, com.android.a.a.d.n offset, boolean excludeTextBox, boolean includeHandles) {
        int result = -1;
        if (shape == null)
            return result;
        // Only editable paths get the finer test: the path hit test in line-edit mode, the handle
        // test otherwise.
        if (shape.isEditablePath()) {
            if (ctrl.getView().isLineEdit())
                result = HitTester.hitTestPath(ctrl.getView(), shape, scaleX, scaleY, offset, point, excludeTextBox, includeHandles);
            else
                result = LayoutHelper.hitTestHandles(ctrl.getView(), shape, point, scaleX, scaleY, offset);
        }
        // The outline is tested only when the finer test missed or did not run, so a handle or
        // path hit keeps its own code.
        if (result == -1) {
            // Outline hit test
            com.android.a.a.d.i outline = getShapeOutline(reference, shape);
            if (HitTester.containsPointExact(shape, outline, (float) point.a(),
                    (float) point.b(), scaleX, scaleY, offset, false)) {
                // The same outline hit is reported as 21 while the view is in line-edit mode on an
                // editable path and as 14 in every other case.
                if (shape.isEditablePath() && ctrl.getView().isLineEdit()) {
                    result = 21;
                } else
                    result = 14;
            }
        }
        return result;
    }

    /**
     * Builds the marker for one end of the path in pathBuffer. In all four flip and begin/end
     * cases, the endpoint being marked becomes the tip and the point next to it gives the
     * direction. For example, the end arrow on a flipped object reads the first point as x1 and
     * then swaps it into B, which is the tip.
     */
    public static com.android.a.a.d.i buildArrowPath(com.android.a.a.d.n off, EditableObject object, AnimationObject shape, double scaleX, double scaleY, com.android.a.a.d.n pt, boolean isBeginArrow) {
        float x1, y1;
        float x2, y2;
        float width = 8; // arrow head length along the axis
        float l = 9;  // half of the arrow head's base
        int t;

        boolean horizontal = object.isFlipped();
        // Begin and flipped act as an exclusive or: the first node is read for an unflipped begin
        // arrow or a flipped end arrow.
        if (isBeginArrow && !horizontal || !isBeginArrow && horizontal) {
            int ct1 = -1;
            x1 = shape.getCoordinate(0, 0);
            y1 = shape.getCoordinate(0, 1);
            // For shape type 3, or a first node whose flag bits are 1, the neighbour is node 1.
            // Otherwise it is slots 4 and 5 of node 0.
            if (shape.getShapeType() == 3) {
                ct1 = 1;
            } else {
                t = shape.getNodeFlags()[0];
                if (ShapeUtils2.getShapeFlagBits(t) == 1) {//line
                    ct1 = 1;
                }
            }
            if (ct1 > 0) {
                x2 = shape.getCoordinate(1, 0);
                y2 = shape.getCoordinate(1, 1);
            } else {
                x2 = shape.getCoordinate(0, 4);
                y2 = shape.getCoordinate(0, 5);
            }
        } else {
            // Needs at least two points on an open path, because node j-2 is read.
            int j = shape.getPointCount(); //控制点数
            boolean isClose = shape.isClosed();
            boolean ct1 = false;
            t = shape.getNodeFlags()[j - (isClose ? 1 : 2)];
            if (ShapeUtils2.getShapeFlagBits(t) == 1) {//line
                ct1 = true;
            }
            if (isClose) {
                x2 = shape.getCoordinate(0, 0);
                y2 = shape.getCoordinate(0, 1);
            } else {
                x2 = shape.getCoordinate(j - 1, 0);
                y2 = shape.getCoordinate(j - 1, 1);
            }
            // For curved last segments the neighbour comes from slots 2 and 3. On a closed path,
            // if that pair coincides with point 0, the pair of the last node is used instead, so
            // the direction is never taken from a zero-length segment.
            if (shape.getShapeType() != 3 && !ct1) {
                if (isClose) {
                    x1 = shape.getCoordinate(0, 2);
                    y1 = shape.getCoordinate(0, 3);

                    if (x1 == x2 && y1 == y2) {
                        x1 = shape.getCoordinate(j - 1, 2);
                        y1 = shape.getCoordinate(j - 1, 3);
                    }
                } else {
                    x1 = shape.getCoordinate(j - 1, 2);
                    y1 = shape.getCoordinate(j - 1, 3);
                }
            } else {
                int n = isClose ? j - 1 : j - 2;
                x1 = shape.getCoordinate(n, 0);
                y1 = shape.getCoordinate(n, 1);
            }
        }
        float numAx, numAy, numBx, numBy;
        // The swap undoes the exclusive or above, so A is the marked endpoint for a begin arrow
        // and B is the marked endpoint for an end arrow.
        if (object.isFlipped()) {
            numAx = x2;
            numAy = y2;
            numBx = x1;
            numBy = y1;
        } else {
            numAx = x1;
            numAy = y1;
            numBx = x2;
            numBy = y2;
        }
        // The reference offset is added before rotation, so CurveUtil.rotatePoint works on
        // positioned coordinates.
        numAx = (float) (numAx + off.a());
        numAy = (float) (numAy + off.b());
        numBx = (float) (numBx + off.a());
        numBy = (float) (numBy + off.b());
        if (object.getRotation() != 0) {
            com.android.a.a.d.n dp1 = CurveUtil.rotatePoint(
                    new com.android.a.a.d.n.a(numAx, numAy), object, false);
            numAx = (float) dp1.a();
            numAy = (float) dp1.b();


            com.android.a.a.d.n dp2 = dp1;
            dp2.a(numBx, numBy);
            dp2 = CurveUtil.rotatePoint(dp2, object, false);
            numBx = (float) dp2.a();
            numBy = (float) dp2.b();
        }
        double angle;
        // A vertical pair is handled without atan2: π/2 when B lies below A, 3π/2 otherwise.
        // Otherwise, for example A=(0,0) and B=(10,10), atan2(10,10) gives π/4.
        if (numAx == numBx) {
            if (numAy < numBy) {
                angle = Math.PI / 2;
            } else {
                angle = Math.PI * 3 / 2;
            }
        } else {
            angle = Math.atan2(numBy - numAy, numBx - numAx);
        }
        // With a null pt, no extra origin is added after scaling.
        double ox = pt != null ? pt.a() : 0;
        double oy = pt != null ? pt.b() : 0;
        pathBuffer.d();
        float tx, ty;
        // Only the tip is scaled. The marker keeps sizes of 8 and 9 in output units at any zoom,
        // so with scaleX 2 it is still 8 long.
        if (isBeginArrow) {
            tx = (float) (numAx * scaleX + ox);
            ty = (float) (numAy * scaleY + oy);
            pathBuffer.a(tx, ty - l);
            pathBuffer.b(tx, ty + l);
            pathBuffer.b(tx + width, ty);
        } else {
            tx = (float) (numBx * scaleX + ox);
            ty = (float) (numBy * scaleY + oy);
            pathBuffer.a(tx, ty);
            pathBuffer.b(tx - width, ty - l);
            pathBuffer.b(tx - width, ty + l);

            pathBuffer.b();// separate sub-path for the bar at the tip
            pathBuffer.a(tx, ty - l);
            pathBuffer.b(tx, ty + l);
            pathBuffer.b(tx + 2, ty + l);
            pathBuffer.b(tx + 2, ty - l);
        }
        pathBuffer.b();

        // The angle and the tip (tx, ty) are applied only when the angle is nonzero. At angle 0
        // the buffer keeps the points built above.
        if (angle != 0) {
            com.android.a.a.d.a at = new com.android.a.a.d.a();
            at.a(angle, tx, ty);
            pathBuffer.a(at);
        }

        return pathBuffer;
    }

    /**
     * Returns null only for a null shape. reference supplies the offset taken at scale 1 by 1.
     */
    public static com.android.a.a.d.i getShapeOutline(EditableObject reference, EditableObject shape) {
        if (shape == null)
            return null;
        emo.drawing.model.ShapeModel object = shape.getGeometry();

        com.android.a.a.d.n dpt = reference.getOffset(1.0D, 1.0D, null);
        com.android.a.a.d.i inkPath = object.getRenderShape();
        com.android.a.a.d.a conv = new com.android.a.a.d.a();
        conv.a(dpt.a(), dpt.b());
        com.android.a.a.ag transformed = inkPath.b(conv);

        com.android.a.a.ag outline = shape.transformShape(transformed);
        // The result is wrapped when needed, so callers always receive the path type.
        if (!(outline instanceof com.android.a.a.d.i)) {
            outline = new com.android.a.a.d.i(outline);
        }
        return (com.android.a.a.d.i) outline;
    }


    /**
     * Reads the path twice. The first pass only counts nodes and floats so the arrays can be sized
     * before setNodeData. Move and line segments take 2 floats, cubic segments take 6, and close
     * segments take none. A move, a line and a cubic give 3 nodes and 10 floats. Segment types
     * without a case are skipped in both passes.
     */
    public static AnimationObject convertToPathObject(com.android.a.a.ag tshape, DoorsRecord doc) {
        AnimationObject shape = new AnimationObject(doc);
        shape.setShapeMode(0);

        int count = 0;
        int dataCount = 0; // 坐标数据长度
        float data[] = new float[6];
        for (com.android.a.a.d.m i = tshape.getPathIterator(null); !i.isDone(); i.next()) {
            int type = i.currentSegment(data);
            switch (type) {
                case com.android.a.a.d.m.SEG_LINETO:
                case com.android.a.a.d.m.SEG_MOVETO: {
                    count++;
                    dataCount += 2;
                    break;
                }
                case com.android.a.a.d.m.SEG_CUBICTO: {
                    count++;
                    dataCount += 6;
                    break;
                }
            }
        }

        int offsets[] = new int[count];
        float datas[] = new float[dataCount];
        shape.setNodeData(datas, offsets);
        // The counters are reset so the second pass can reuse them as write positions.
        count = 0;
        dataCount = 0;//数据长度
        for (com.android.a.a.d.m i = tshape.getPathIterator(null); !i.isDone(); i.next()) {
            int type = i.currentSegment(data);
            switch (type) {
                case com.android.a.a.d.m.SEG_MOVETO: {
                    // The data position is not advanced before a move, so the first node starts at
                    // 0.
                    offsets[count] = AnimationObject.encode(dataCount, 3, 0);

                    System.arraycopy(data, 0, datas, AnimationObject.getDataOffset(offsets[count]), 2);
                    count++;
                    break;
                }
                case com.android.a.a.d.m.SEG_LINETO: {
                    dataCount += 2;
                    offsets[count] = AnimationObject.encode(dataCount, 3, 0);
                    // A line segment also marks the previous node with point type 1.
                    offsets[count - 1] = AnimationObject.withPointType(offsets[count - 1], 1);

                    System.arraycopy(data, 0, datas, AnimationObject.getDataOffset(offsets[count]), 2);
                    count++;
                    break;
                }
                case com.android.a.a.d.m.SEG_CUBICTO: {
                    dataCount += 6;
                    offsets[count] = AnimationObject.encode(dataCount, 3, 0);

                    // The six cubic floats start four before the node's data offset, so the offset
                    // addresses their last pair, the end point.
                    System.arraycopy(data, 0, datas, AnimationObject.getDataOffset(offsets[count]) - 4, 6);
                    count++;
                    break;
                }
                case com.android.a.a.d.m.SEG_CLOSE: {
                    float v[] = datas;
                    float variables[] = datas;
                    double x1 = variables[AnimationObject.getDataOffset(offsets[shape.getPointCount() - 1])],
                            y1 = variables[AnimationObject.getDataOffset(offsets[shape.getPointCount() - 1] + 1)],
                            x2 = v[0], y2 = v[1];
                    // On close, the last point is compared with the first stored pair. If they are
                    // within 0.1 and the node before the last carries flag bits 1, the duplicate
                    // last point is removed before the path is closed at node 0.
                    if (ShapeFlags.distance(x1, y1, x2, y2) < 0.1f) {
                        if (ShapeUtils2.getShapeFlagBits(shape.getNodeFlags()[shape.getPointCount() - 2]) == 1) {
                            shape.removeCoordsAt(shape.getPointCount() - 1);
                        }
                    }
                    shape.closeAt(0);
                    break;
                }
            }
        }
        shape.setPathComplete(true);
        return shape;
    }

    /**
     * Converts the first shape produced for text in a w by h box at the origin. The result has
     * flags 0 and the text as its key text, and it is wrapped as a kind-20 ShapeObject that is
     * initialized with angle 0.
     */
    public static EditableObject createTextShape(DoorsRecord doc, String text, int w, int h, EditorController editor, int style) {
        com.android.a.a.ag tshape = FormulaEvaluator.instance().createShapes(null, text, 0.0F, 0.0F, w, h, false, null, style)[0].getShape();
        AnimationObject shape = convertToPathObject(tshape, doc);
        shape.setFlags(0);
        shape.setKeyText(text); // choice: the text of a text-path shape is kept as its key text (0x7f82)
        shape.refresh();
        EditableObject object = new ShapeObject(doc, 20, shape, null, editor);
        object.initialize();
        object.setAngle(0.0F);
        return object;
    }

    /**
     * Draws markers only when the geometry is an AnimationObject: the start marker always, and the
     * end marker only for open paths. Each marker is filled in its own color and then outlined in
     * the selection stroke.
     */
    public static void paintHighlight(com.android.a.a.q g, EditableObject reference, EditableObject object,
                                      double scaleX, double scaleY, com.android.a.a.d.n off) {
        emo.drawing.model.ShapeModel shape = object.getGeometry();
        if (shape instanceof AnimationObject) {
            AnimationObject animationObject = (AnimationObject) shape;
            com.android.a.a.d.n dpt = reference.getOffset(1.0D, 1.0D, null);

            boolean chooseStartArrow = true;
            pathBuffer = buildArrowPath(dpt, object, animationObject, scaleX, scaleY, off, chooseStartArrow);
            g.setColor(com.android.a.a.g.t);
            g.fill(pathBuffer);
            g.setStroke(LayoutHelper.selectionStroke);
            g.setColor(com.android.a.a.g.j);
            g.draw(pathBuffer);

            if (!animationObject.isClosed()) {
                chooseStartArrow = false;
                // The return value can be ignored here because the call refills the shared
                // pathBuffer that is filled and drawn next.
                buildArrowPath(dpt, object, animationObject, scaleX, scaleY, off, chooseStartArrow);
                g.setColor(com.android.a.a.g.l);
                g.fill(pathBuffer);
                g.setStroke(LayoutHelper.selectionStroke);
                g.setColor(com.android.a.a.g.j);
                g.draw(pathBuffer);
            }
        }
    }

    /**
     * Returns without drawing when there is no outline or when its bounds fail the size check.
     * Otherwise it clears the highlight flag, scales and offsets the outline by w, h and off, and
     * paints the markers beneath the outline.
     */
    public static void paintSelection(com.android.a.a.q g, EditableObject reference, EditableObject object,
                                      double w, double h, com.android.a.a.d.n off) {
        com.android.a.a.ag outline = getShapeOutline(reference, object);
        if (outline == null)
            return;
        if (outline.getBounds().d() == 2.147483647E9) {
            return;
        }
        object.setHighlighted(false);
        outline = ShapeUtils2.transformShape(outline, w, h, off);

        paintHighlight(g, reference, object, w, h, off);

        com.android.a.a.ah oldStroke = g.getStroke();
        // The outline is stroked twice, solid and then dashed on top, so the dashes show over a
        // continuous line. The earlier stroke is restored afterwards.
        g.setPaint(com.android.a.a.g.h_3);
        g.setStroke(ColorConstants.helper); // choice: the solid outline stroke under the dashed one, as the first-commit twin passage PUtilities:405 (ColorConstants.helper)
        g.draw(outline);
        g.setPaint(com.android.a.a.g.a);
        g.setStroke(dashStroke);
        g.draw(outline);
        g.setStroke(oldStroke);
    }
}
