/*
 * Keeps an editable path of anchor points with optional curve handles in two parallel arrays and
 * turns it into a drawable outline. nodeFlags holds one packed int per node: a smoothing kind, the
 * type of the segment leaving the node (0 curved, 1 straight) and, from bit 8 up, the node's
 * offset into nodeCoords. nodeCoords holds x,y pairs: each anchor, then, for a curved segment, its
 * two handles before the next anchor. Every edit that inserts or removes floats must shift the
 * packed offsets of all later nodes and then mark the layout dirty, so getRenderShape rebuilds the
 * cached outline and halfWidth refits the bounds. Input points arrive through handleInputPoint,
 * edit commands through drawSpecial, and the Doors hooks rescale the coordinates around save and
 * open.
 */
package emo.shape.bezier;

import com.android.a.a.d.i;
import com.android.a.a.d.n;
import com.android.a.a.d.p;

import emo.commonkit.MeasureUtil;
import emo.commonkit.ShapeUtils2;
import app.doors.CellRangeUtils;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.resource.object.graphics.PopupConstantsObj;
import app.shape.edit.LayoutHelper;
import app.shape.edit.ShapeFlags;
import emo.elbow.ShapeObject;

import java.util.ArrayList;

public class AnimationObject extends emo.pg.animatic.Animation implements Cloneable {

    protected static final float SMOOTH_TENSION = MeasureUtil.toPixelsInt(MeasureUtil.convertUnit(0.5f, 2, 3));

    // ── cached mode state ──
    private static transient double cachedAngle = 0.0;
    private static transient int cachedMode = 0;

    // ── full transient state ──
    private transient float startHandleX;
    private transient float startHandleY;
    private transient float endHandleX;
    private transient float endHandleY;
    private transient float midHandleX;
    private transient float midHandleY;
    private transient float tailHandleX;
    private transient float tailHandleY;
    private transient float rearHandleX;
    private transient float rearHandleY;
    private transient n scratchA = new n.b();
    private transient n scratchB = new n.b();
    /**
     * The position drawSpecial action 1 passes to insertSmoothPoint as the new node's place.
     */
    private transient n lastPoint;
    private transient i pathCache;
    /**
     * Cached frame rectangle: halfWidth and halfHeight write the bound fields into it,
     * resizeToBounds reads from it and rewrites it, and moveBy and setBottomRight can refill it
     * from getRenderShape().getBounds2D().
     */
    private transient p bounds;
    /**
     * Points collected while a stroke is drawn in shape modes 1 and 2; handleInputPoint creates
     * the list on demand, turns it into nodes and then sets it back to null.
     */
    private transient ArrayList<n> pendingPoints;
    /**
     * Non-null only while value tracking is on; setValueList also writes the values into the
     * document through storeValues.
     */
    private transient ArrayList<Double> valueList;
    /**
     * While true, getRenderShape hands back the cached outline without rebuilding it.
     */
    private transient boolean rebuilding;
    /**
     * Each of the three texts is cached here and also written into the document by its store
     * method; the read methods fetch it back by its slot key.
     */
    private transient String keyText;
    private transient String labelText;
    private transient String altText;

    // ── core state / node data ──
    private int[] nodeFlags;
    /**
     * Flat x,y pairs. After each node's anchor, a curved segment stores the outgoing handle and
     * the next node's incoming handle, six floats to the next anchor, while a straight segment
     * stores nothing, two floats to the next anchor. A looped path whose last segment is curved
     * keeps its closing handle pair at the end. In shape mode 3 the array holds just the frame's
     * left, top, right and bottom.
     */
    private float[] nodeCoords;
    /**
     * Bits 0–1 hold the shape mode, 4 marks looped, 8 closed, 0x10 sealed and 0x80 path complete;
     * the start value 3 puts a new object in mode 3, the two-corner frame layout.
     */
    private int flags = 0x03;
    /**
     * Bit 0 is layout dirty (needsUpdate) and bit 1 bounds dirty; bits 4–5 hold the edit mode,
     * bits 6–7 the handle mode, and bits 8 and up the selected node index.
     */
    private transient int stateBits;
    /**
     * The last width accepted by setLineWidth; the start value -1 makes the first real width count
     * as a change.
     */
    private transient float widthHint = -1f;

    // ── constructors ──
    public AnimationObject() {
        // Both constructors mark the layout dirty, reset the fill and line style slots and switch
        // value tracking off, which also clears the sealed bit. This one does not assign document,
        // so storeValues and the text store methods need setDocument2 first.
        setLayoutDirty(true);
        setStyleFlag(true);
        enableValueTracking(false);
    }

    public AnimationObject(DoorsRecord document) {
        // The document receives what storeValues and the store methods write, and serves the read
        // methods.
        this.document = document;
        setLayoutDirty(true);
        setStyleFlag(true);
        enableValueTracking(false);
    }

    // ── Helpers ──

    private void smoothNode(int idx) {
        // Recomputes the handles around node idx from its kind: 0 places both from the
        // neighbouring anchors, 1 and 2 align one handle with the other, and 3 leaves them alone.
        // An idx of -1 wraps to the last node and an idx equal to the count wraps to 0, so callers
        // can pass a neighbour index unchecked.
        if (idx < 0) idx = getPointCount() - 1;
        if (idx >= getPointCount()) idx = 0;
        if (ShapeUtils2.extractLowBits(nodeFlags[idx]) == 3) return;
        // A two-node path whose first segment is straight has nothing to smooth unless it is
        // looped and its closing segment is curved.
        if (getPointCount() == 2 && ShapeUtils2.getShapeFlagBits(nodeFlags[0]) != 0) {
            if (!isLooped() || ShapeUtils2.getShapeFlagBits(nodeFlags[1]) != 0) return;
        }
        // The dirty bits are set before the in-place edits below, so the outline is rebuilt from
        // the new handle values.
        setNeedsRefresh(true);
        int prevIdx = prevIndex(idx);
        int nextIdx = nextIndex(idx);
        // c is this node's anchor, c + 2 its outgoing handle, and cPrev + 4 the incoming handle,
        // stored on the previous node's segment.
        int c = getCoordIndex(nodeFlags[idx]);
        int cPrev = getCoordIndex(nodeFlags[prevIdx]);
        int cNext = getCoordIndex(nodeFlags[nextIdx]);
        float[] coords = nodeCoords;
        // Interior nodes, and every node of a looped path, have handles on both sides.
        if (idx != 0 && idx != getPointCount() - 1 || isLooped()) {
            if (ShapeUtils2.extractLowBits(nodeFlags[idx]) == 0) {
                // Kind 0 gives both handles the angle angleBetween returns for the previous and
                // next anchors and a length of a sixth of that chord. With neighbours 60 apart,
                // each handle sits 10 from the anchor, one on each side. A handle is written only
                // when its own segment is curved.
                double angle = ShapeFlags.angleBetween(coords[cPrev], coords[cPrev + 1], coords[cNext], coords[cNext + 1]);
                double magnitude = ShapeFlags.distance(coords[cPrev], coords[cPrev + 1], coords[cNext], coords[cNext + 1]) / 6.0;
                if (ShapeUtils2.getShapeFlagBits(nodeFlags[prevIdx]) == 0) {
                    coords[cPrev + 4] = (float) (coords[c] - Math.cos(angle) * magnitude);
                    coords[cPrev + 5] = (float) (coords[c + 1] - Math.sin(angle) * magnitude);
                }
                if (ShapeUtils2.getShapeFlagBits(nodeFlags[idx]) == 0) {
                    coords[c + 2] = (float) (coords[c] + Math.cos(angle) * magnitude);
                    coords[c + 3] = (float) (coords[c + 1] + magnitude * Math.sin(angle));
                }
            } else if (ShapeUtils2.extractLowBits(nodeFlags[idx]) == 1) {
                // Kind 1 needs both adjacent segments curved; one handle is mirrored through the
                // anchor onto the other side with the same length.
                if (!isCurved(idx) || !isCurved(prevIdx)) return;
                // Handle mode 2 lets the outgoing handle drive the incoming one; otherwise the
                // incoming handle drives the outgoing one, provided the previous node's handle
                // pair lies inside the array.
                if (getHandleMode() == 2 && isCurved(prevIdx)) {
                    double angle = ShapeFlags.angleBetween(coords[c + 2], coords[c + 3], coords[c], coords[c + 1]);
                    double magnitude = ShapeFlags.distance(coords[c + 2], coords[c + 3], coords[c], coords[c + 1]);
                    coords[cPrev + 4] = (float) (coords[c] + Math.cos(angle) * magnitude);
                    coords[cPrev + 5] = (float) (coords[c + 1] + magnitude * Math.sin(angle));
                } else if (cPrev + 5 < coords.length) {
                    if (isCurved(idx)) {
                        double angle = ShapeFlags.angleBetween(coords[cPrev + 4], coords[cPrev + 5], coords[c], coords[c + 1]);
                        double magnitude = ShapeFlags.distance(coords[cPrev + 4], coords[cPrev + 5], coords[c], coords[c + 1]);
                        coords[c + 2] = (float) (coords[c] + Math.cos(angle) * magnitude);
                        coords[c + 3] = (float) (coords[c + 1] + magnitude * Math.sin(angle));
                    } else return;
                }
            } else if (ShapeUtils2.extractLowBits(nodeFlags[idx]) == 2 && isCurved(idx) && isCurved(prevIdx)) {
                if (getHandleMode() == 2 && isCurved(prevIdx)) {
                    double angle = ShapeFlags.angleBetween(coords[c + 2], coords[c + 3], coords[c], coords[c + 1]);
                    double magnitude = ShapeFlags.distance(coords[cPrev + 4], coords[cPrev + 5], coords[c], coords[c + 1]);
                    coords[cPrev + 4] = (float) (coords[c] + Math.cos(angle) * magnitude);
                    coords[cPrev + 5] = (float) (coords[c + 1] + magnitude * Math.sin(angle));
                } else if (cPrev + 5 < coords.length) {
                    if (isCurved(idx)) {
                        double angle = ShapeFlags.angleBetween(coords[cPrev + 4], coords[cPrev + 5], coords[c], coords[c + 1]);
                        double magnitude = ShapeFlags.distance(coords[c + 2], coords[c + 3], coords[c], coords[c + 1]);
                        coords[c + 2] = (float) (coords[c] + Math.cos(angle) * magnitude);
                        coords[c + 3] = (float) (coords[c + 1] + magnitude * Math.sin(angle));
                    } else return;
                }
            }
        } else {
            // Ends of an open path only pull their single handle towards the neighbour.
            if (ShapeUtils2.extractLowBits(nodeFlags[idx]) != 0) return;
            // The first handle moves a sixth of the way from the anchor toward coords[6..7], the
            // next anchor after a curved first segment: anchor (0,0) and next anchor (60,30) give
            // (10,5).
            if (idx == 0) {
                if (ShapeUtils2.getShapeFlagBits(nodeFlags[idx]) != 0) return;
                coords[2] = coords[0] - (coords[0] - coords[6]) / 6.0f;
                coords[3] = coords[1] - (coords[1] - coords[7]) / 6.0f;
            }
            // The last node's incoming handle, two floats before its anchor, is pulled a sixth of
            // the way toward the previous anchor six floats back.
            if (idx == getPointCount() - 1) {
                if (ShapeUtils2.getShapeFlagBits(nodeFlags[prevIdx]) != 0) return;
                coords[c - 2] = coords[c] - (coords[c] - coords[c - 6]) / 6.0f;
                coords[c - 1] = coords[c + 1] - (coords[c + 1] - coords[c - 5]) / 6.0f;
            }
        }
    }

    /**
     * True when the segment leaving node idx is curved, type 0.
     */
    private boolean isCurved(int idx) {
        return ShapeUtils2.getShapeFlagBits(nodeFlags[idx]) == 0;
    }

    /**
     * Fills both handles of the curved segment leaving node idx. The outgoing handle takes the
     * angle of the chord from the previous to the next anchor, and the next node's incoming handle
     * the angle from this anchor to the one after next; each is a sixth of its chord long.
     * setSegmentTypeAt calls it after opening four zeroed floats and shifting offsets, so the
     * offsets read here already point at the new slots.
     */
    private void updateCurveAt(int idx) {
        if (idx < 0) idx = getPointCount() - 1;
        if (idx >= getPointCount()) idx = 0;
        if (getPointCount() == 2 && ShapeUtils2.getShapeFlagBits(nodeFlags[0]) != 0) {
            if (!isLooped() || ShapeUtils2.getShapeFlagBits(nodeFlags[1]) != 0) return;
        }
        setNeedsRefresh(true);
        int prevIdx = prevIndex(idx);
        int nextIdx = nextIndex(idx);
        int afterNextIdx = nextIndex(nextIndex(idx));
        int c = getCoordIndex(nodeFlags[idx]);
        int cPrev = getCoordIndex(nodeFlags[prevIdx]);
        int cNext = getCoordIndex(nodeFlags[nextIdx]);
        int cAfterNext = getCoordIndex(nodeFlags[afterNextIdx]);
        float[] coords = nodeCoords;
        // The first node of an open path has no previous anchor, so its handle is pulled a sixth
        // toward coords[6..7] instead.
        if (idx == 0 && !isLooped()) {
            coords[2] = coords[0] - (coords[0] - coords[6]) / 6.0f;
            coords[3] = coords[1] - (coords[1] - coords[7]) / 6.0f;
            double angle = ShapeFlags.angleBetween(coords[c], coords[c + 1], coords[cAfterNext], coords[cAfterNext + 1]);
            double magnitude = ShapeFlags.distance(coords[c], coords[c + 1], coords[cAfterNext], coords[cAfterNext + 1]) / 6.0;
            coords[c + 4] = (float) (coords[cNext] - Math.cos(angle) * magnitude);
            coords[c + 5] = (float) (coords[cNext + 1] - magnitude * Math.sin(angle));
        } else {
            double angle = ShapeFlags.angleBetween(coords[cPrev], coords[cPrev + 1], coords[cNext], coords[cNext + 1]);
            double magnitude = ShapeFlags.distance(coords[cPrev], coords[cPrev + 1], coords[cNext], coords[cNext + 1]) / 6.0;
            coords[c + 2] = (float) (coords[c] + Math.cos(angle) * magnitude);
            coords[c + 3] = (float) (coords[c + 1] + magnitude * Math.sin(angle));
            angle = ShapeFlags.angleBetween(coords[c], coords[c + 1], coords[cAfterNext], coords[cAfterNext + 1]);
            magnitude = ShapeFlags.distance(coords[c], coords[c + 1], coords[cAfterNext], coords[cAfterNext + 1]) / 6.0;
            coords[c + 4] = (float) (coords[cNext] - Math.cos(angle) * magnitude);
            coords[c + 5] = (float) (coords[cNext + 1] - magnitude * Math.sin(angle));
        }
    }

    /**
     * Wraps to the last node on a looped path and clamps at 0 on an open one: with five nodes,
     * prevIndex(0) is 4 when looped and 0 when open.
     */
    private int prevIndex(int idx) {
        int result = idx - 1;
        if (result < 0) result = isLooped() ? getPointCount() - 1 : 0;
        if (result > getPointCount() - 1) result = isLooped() ? result - getPointCount() : getPointCount() - 1;
        return result;
    }

    /**
     * Mirrors prevIndex: past the last node it gives 0 when looped and the last node itself when
     * open.
     */
    private int nextIndex(int idx) {
        int result = idx + 1;
        if (result < 0) result = isLooped() ? result + getPointCount() : 0;
        if (result > getPointCount() - 1) result = isLooped() ? 0 : getPointCount() - 1;
        return result;
    }

    /**
     * Builds a node word from scratch, for example packNode(12, 3, 0) = 3 | 0 << 2 | 12 << 8 =
     * 3075.
     */
    public static int packNode(int coordIdx, int segmentType, int subType) {
        return packIndex(packSegmentType(packSubType(0, subType), segmentType), coordIdx);
    }

    /**
     * Rotates point about center by angle radians at an unchanged distance; the new angle is the
     * given offset plus the point's current angle from the center.
     */
    private void rotatePoint(n point, double angle, n center) {
        float radius = (float) Math.sqrt((center.a() - point.a()) * (center.a() - point.a())
                + (center.b() - point.b()) * (center.b() - point.b()));
        angle += ShapeFlags.angleBetween((float) center.a(), (float) center.b(), (float) point.a(), (float) point.b());
        point.a(center.a() + Math.cos(angle) * radius, center.b() + Math.sin(angle) * radius);
    }

    private void insertNode(float[] coords, int idx) {
        insertNode(coords, idx, false);
    }

    /**
     * Inserts a node after idx whose flags start as a copy of idx's with kind 0. coords gives the
     * anchor x,y at 0–1, the incoming handle at 2–3 and the outgoing handle at 4–5, and a straight
     * segment reads only 0–1. Every later node's offset grows by the number of floats added. With
     * no nodes yet, coords becomes the whole array and no flag is added.
     */
    private void insertNode(float[] coords, int idx, boolean forceSmooth) {
        if (nodeFlags == null || nodeFlags.length == 0) {
            nodeFlags = new int[]{};
            nodeCoords = coords;
            return;
        }
        // cIdx starts at idx's anchor; for a curved segment it moves six on, to where the next
        // anchor was, which becomes the new anchor's slot.
        int cIdx = getCoordIndex(nodeFlags[idx]);
        int[] newFlags = new int[nodeFlags.length + 1];
        System.arraycopy(nodeFlags, 0, newFlags, 0, idx + 1);
        System.arraycopy(nodeFlags, idx, newFlags, idx + 1, nodeFlags.length - idx);
        setSegmentBits(idx + 1, 0, newFlags);
        if (ShapeUtils2.getShapeFlagBits(nodeFlags[idx]) == 0) {
            // A curved segment gains six floats: the new anchor and its two handles.
            cIdx += 6;
            float[] newCoords = new float[nodeCoords.length + 6];
            for (int i = idx + 1; i < newFlags.length; i++) {
                newFlags[i] = packIndex(newFlags[i], getCoordIndex(newFlags[i]) + 6);
            }
            // When idx is the last node the array is copied whole, and its last pair is also
            // copied to the new end.
            if (idx == getPointCount() - 1) {
                System.arraycopy(nodeCoords, 0, newCoords, 0, nodeCoords.length);
                System.arraycopy(nodeCoords, nodeCoords.length - 2, newCoords, newCoords.length - 2, 2);
            } else {
                // With idx's anchor at 0, floats 0–3 stay put, the old far handle moves from 4 to
                // 10 and the next anchor from 6 to 12, which frees 4 for the new incoming handle,
                // 6 for the new anchor and 8 for its outgoing handle.
                System.arraycopy(nodeCoords, 0, newCoords, 0, cIdx - 2);
                System.arraycopy(nodeCoords, cIdx - 2, newCoords, cIdx + 4, nodeCoords.length - cIdx + 2);
            }
            nodeCoords = newCoords;
            nodeCoords[cIdx] = coords[0];
            nodeCoords[cIdx + 1] = coords[1];
            nodeCoords[cIdx - 2] = coords[2];
            nodeCoords[cIdx - 1] = coords[3];
            nodeFlags = newFlags;
            // With forceSmooth the outgoing handle slot is not written here; it keeps whatever the
            // copy left in it.
            if (forceSmooth) {
                return;
            }
            // When the new node ends an open path, smoothNode derives the handles around idx
            // instead of copying coords[4..5].
            if (!isLooped() && idx == getPointCount() - 2) {
                smoothNode(idx);
            } else {
                nodeCoords[cIdx + 2] = coords[4];
                nodeCoords[cIdx + 3] = coords[5];
            }
        } else {
            // A straight segment gains only the anchor's x,y.
            int coordIdxNoHandles = cIdx + 2;
            float[] newCoords = new float[nodeCoords.length + 2];
            for (int i = idx + 1; i < newFlags.length; i++) {
                newFlags[i] = packIndex(newFlags[i], getCoordIndex(newFlags[i]) + 2);
            }
            System.arraycopy(nodeCoords, 0, newCoords, 0, coordIdxNoHandles);
            System.arraycopy(nodeCoords, coordIdxNoHandles, newCoords, coordIdxNoHandles + 2, nodeCoords.length - coordIdxNoHandles);
            nodeCoords = newCoords;
            nodeCoords[coordIdxNoHandles] = coords[0];
            nodeCoords[coordIdxNoHandles + 1] = coords[1];
        }
        nodeFlags = newFlags;
    }

    /**
     * Replaces bits 0–1 and keeps the rest; segmentType must be 0–3 because it is ORed in
     * unmasked.
     */
    public static int packSegmentType(int segmentBits, int segmentType) {
        return segmentBits & 0xfffffffc | segmentType;
    }

    /**
     * Replaces bits 2–3 of segmentBits; subTypeBits must be 0–3 for the same reason.
     */
    public static int packSubType(int segmentBits, int subTypeBits) {
        return segmentBits & 0xfffffff3 | subTypeBits << 2;
    }

    /**
     * Keeps only bits 0–3 of segmentBits, so bits 4–7 are cleared, and places nodeIndex from bit 8
     * up: packIndex(7, 12) is 7 | 3072 = 3079.
     */
    public static int packIndex(int segmentBits, int nodeIndex) {
        return segmentBits & 0xf | nodeIndex << 8;
    }

    /**
     * Adding delta << 8 moves only the packed offset and leaves the low bits alone; callers shift
     * by exactly the number of floats they insert.
     */
    private void shiftNodeIndices(int startIdx, int delta) {
        for (int i = startIdx; i < nodeFlags.length; i++) {
            nodeFlags[i] += delta << 8;
        }
    }

    /**
     * Opens count zero floats at idx without touching any offset, so callers pair it with
     * shiftNodeIndices.
     */
    private void insertCoords(int idx, int count) {
        float[] newCoords = new float[nodeCoords.length + count];
        System.arraycopy(nodeCoords, 0, newCoords, 0, idx);
        System.arraycopy(nodeCoords, idx, newCoords, count + idx, nodeCoords.length - idx);
        nodeCoords = newCoords;
    }

    /**
     * Switches the segment leaving node idx between curved (0) and straight (1), resizing
     * nodeCoords by four floats and moving the offsets of later nodes. An idx of -1 or of the node
     * count wraps as in prevIndex and nextIndex, and a node already of that type is left as it is.
     */
    private void setSegmentTypeAt(int idx, int type) {
        if (idx == -1) idx = isLooped() ? getPointCount() - 1 : 0;
        if (idx == getPointCount()) idx = isLooped() ? 0 : getPointCount() - 1;
        if (ShapeUtils2.getShapeFlagBits(nodeFlags[idx]) == type) return;
        setSubTypeBits(idx, type, nodeFlags);
        // The last node of an open path has no outgoing segment, so only its type bits change.
        if (idx == getPointCount() - 1 && !isLooped()) return;
        int c = getCoordIndex(nodeFlags[idx]);
        if (type == 1) {
            // Straightening drops the segment's two handles (four floats).
            float[] newCoords = new float[nodeCoords.length - 4];
            for (int i = idx + 1; i < nodeFlags.length; i++) {
                nodeFlags[i] = packIndex(nodeFlags[i], getCoordIndex(nodeFlags[i]) - 4);
            }
            // For anchor c, the handles at c+2 to c+5 are cut, and everything from c+6 moves down
            // by four.
            System.arraycopy(nodeCoords, 0, newCoords, 0, c + 2);
            System.arraycopy(nodeCoords, c + 6, newCoords, c + 2, nodeCoords.length - c - 6);
            nodeCoords = newCoords;
            return;
        }
        // Curving adds two handles (four floats) after the anchor.
        float[] newCoords = new float[nodeCoords.length + 4];
        for (int i = idx + 1; i < nodeFlags.length; i++) {
            nodeFlags[i] = packIndex(nodeFlags[i], getCoordIndex(nodeFlags[i]) + 4);
        }
        System.arraycopy(nodeCoords, 0, newCoords, 0, c + 2);
        System.arraycopy(nodeCoords, c + 2, newCoords, c + 6, nodeCoords.length - c - 2);
        nodeCoords = newCoords;
        // The four new floats start at zero, so updateCurveAt gives them real positions.
        updateCurveAt(idx);
    }

    /**
     * The arithmetic shift returns the offset stored from bit 8 up, so 3075 gives 12.
     */
    public static int getCoordIndex(int segmentBits) {
        return segmentBits >> 8;
    }

    /**
     * Turns each straight segment touching node idx into a curve whose two handles both sit at the
     * chord's midpoint, so the drawn shape stays the same until a handle moves: a segment from
     * (0,0) to (10,20) gets both handles at (5,10). The node returned by getSelectedIndex gets
     * kind 3.
     */
    private void insertMidpoints(int idx) {
        setSegmentBits(getSelectedIndex(), 3, nodeFlags);
        int prevIdx = prevIndex(idx);
        if (ShapeUtils2.getShapeFlagBits(nodeFlags[idx]) != 0) {
            // Turn the outgoing straight segment into a curve with both handles at its midpoint.
            int c = getCoordIndex(nodeFlags[idx]);
            // The outgoing segment is handled first; its four new floats sit after idx's anchor,
            // so only later nodes shift.
            shiftNodeIndices(idx + 1, 4);
            insertCoords(c + 2, 4);
            setSubTypeBits(idx, 0, nodeFlags);
            nodeCoords[c + 2] = (nodeCoords[c] + nodeCoords[getCoordIndex(nodeFlags[nextIndex(idx)])]) / 2.0f;
            nodeCoords[c + 3] = (nodeCoords[c + 1] + nodeCoords[getCoordIndex(nodeFlags[nextIndex(idx)]) + 1]) / 2.0f;
            nodeCoords[c + 4] = (nodeCoords[c] + nodeCoords[getCoordIndex(nodeFlags[nextIndex(idx)])]) / 2.0f;
            nodeCoords[c + 5] = (nodeCoords[c + 1] + nodeCoords[getCoordIndex(nodeFlags[nextIndex(idx)]) + 1]) / 2.0f;
        }
        if (ShapeUtils2.getShapeFlagBits(nodeFlags[prevIdx]) != 0) {
            // Same for the incoming segment from the previous node.
            int c = getCoordIndex(nodeFlags[prevIdx]);
            // Shifting from prevIdx + 1 also moves idx's offset, so the midpoints below read idx's
            // anchor at its new place.
            shiftNodeIndices(prevIdx + 1, 4);
            insertCoords(c + 2, 4);
            setSubTypeBits(prevIdx, 0, nodeFlags);
            nodeCoords[c + 2] = (nodeCoords[c] + nodeCoords[getCoordIndex(nodeFlags[idx])]) / 2.0f;
            nodeCoords[c + 3] = (nodeCoords[c + 1] + nodeCoords[getCoordIndex(nodeFlags[idx]) + 1]) / 2.0f;
            nodeCoords[c + 4] = (nodeCoords[c] + nodeCoords[getCoordIndex(nodeFlags[idx])]) / 2.0f;
            nodeCoords[c + 5] = (nodeCoords[c + 1] + nodeCoords[getCoordIndex(nodeFlags[idx]) + 1]) / 2.0f;
        }
    }

    /**
     * Makes node idx the first node by rotating both arrays; closeAt uses it to open a looped
     * path. Nodes moved to the front lose c from their offsets, and wrapped nodes gain the end of
     * the moved block. For example, with straight nodes at offsets 0, 2 and 4 and idx 1, c is 2:
     * the moved nodes become 0 and 2, their block ends at 2 + 2, so the old first node gets offset
     * 4.
     */
    private void rotateStartIndex(int idx) {
        if (idx == 0) return;
        int c = getCoordIndex(nodeFlags[idx]);
        int[] newFlags = (int[]) nodeFlags.clone();
        float[] newCoords = (float[]) nodeCoords.clone();
        // The coordinate block starting at idx's anchor goes to the front, and the block before it
        // goes to the back.
        System.arraycopy(nodeCoords, c, newCoords, 0, nodeCoords.length - c);
        System.arraycopy(nodeCoords, 0, newCoords, nodeCoords.length - c, c);
        System.arraycopy(nodeFlags, idx, newFlags, 0, nodeFlags.length - idx);
        System.arraycopy(nodeFlags, 0, newFlags, nodeFlags.length - idx, idx);
        for (int i = 0; i < newFlags.length - idx; i++) {
            newFlags[i] -= c << 8;
        }
        // The moved block ends at the last moved node's offset plus 6 if its segment is curved, or
        // plus 2 if straight.
        int offset = getCoordIndex(newFlags[newFlags.length - idx - 1]) + (ShapeUtils2.getShapeFlagBits(newFlags[newFlags.length - idx - 1]) == 0 ? 6 : 2);
        for (int i = newFlags.length - idx; i < newFlags.length; i++) {
            newFlags[i] += offset << 8;
        }
        nodeFlags = newFlags;
        nodeCoords = newCoords;
        setLayoutDirty(true);
    }

    // ── Rendering / Mode ──

    @Override
    public boolean isStroked() {
        // An open path is never reported as stroked; a looped one defers to the base class.
        if (!isLooped()) return false;
        return super.isStroked();
    }

    @Override
    public boolean isStyled() {
        // True only for an open path that is not sealed.
        return !isLooped() && !isSealed();
    }

    @Override
    public int getJoinStyle() {
        return 1;
    }

    @Override
    public void setAngle(double angle) {
        // A zero angle is skipped; the value comes in degrees and is turned into radians, so 90
        // becomes π/2.
        if (angle == 0) return;
        angle = angle * Math.PI / 180.0;
        n center = getCenter();
        int mode = getShapeMode();
        // In mode 3 only the two frame corners turn, and nodeCoords[0..3] are then set to match
        // them.
        if (mode == 3) {
            n start = new n.b(boundLeft, boundTop);
            rotatePoint(start, angle, center);
            boundLeft = (float) start.a();
            boundTop = (float) start.b();
            start.a(boundRight, boundBottom);
            rotatePoint(start, angle, center);
            boundRight = (float) start.a();
            boundBottom = (float) start.b();
            nodeCoords[0] = boundLeft;
            nodeCoords[1] = boundTop;
            nodeCoords[2] = boundRight;
            nodeCoords[3] = boundBottom;
        } else {
            // Every pair, anchors and handles alike, turns about getCenter(), so the curve keeps
            // its shape.
            for (int i = 0; i < nodeCoords.length; i += 2) {
                double radius = Math.sqrt((center.a() - nodeCoords[i]) * (center.a() - nodeCoords[i])
                        + (center.b() - nodeCoords[i + 1]) * (center.b() - nodeCoords[i + 1]));
                double pointAngle = angle + ShapeFlags.angleBetween((float) center.a(), (float) center.b(), nodeCoords[i], nodeCoords[i + 1]);
                nodeCoords[i] = (float) (center.a() + radius * Math.cos(pointAngle));
                nodeCoords[i + 1] = (float) (center.b() + radius * Math.sin(pointAngle));
            }
            setLayoutDirty(true);
            setModified(true);
        }
    }

    @Override
    public void rescale(double sx, double sy, n origin) {
        setLayoutDirty(true);
        boundsDirty = false;
        if (getShapeMode() == 3) {
            double ox = origin != null ? origin.a() : 0.0;
            double oy = origin != null ? origin.b() : 0.0;
            // Each corner is measured from origin, taken as (0,0) when null, and divided by the
            // factor, so an sx of 2 maps a left of 100 to 50.
            boundLeft = (float) ((boundLeft - ox) / sx);
            boundTop = (float) ((boundTop - oy) / sy);
            boundRight = (float) ((boundRight - ox) / sx);
            boundBottom = (float) ((boundBottom - oy) / sy);
            if (nodeFlags == null || nodeFlags.length == 0) {
                nodeFlags = new int[]{};
                nodeCoords = new float[]{boundLeft, boundTop, boundRight, boundBottom};
            }
            setSubTypeBits(1, 1, nodeFlags);
            setSegmentTypeAt(0, 1);
            setSizeAndFlip(boundRight - boundLeft, boundBottom - boundTop);
        }
        if (getShapeMode() == 0) {
            float[] trimmed = new float[nodeCoords.length - 4];
            System.arraycopy(nodeCoords, 0, trimmed, 0, trimmed.length);
            nodeCoords = trimmed;
        }
        // halfWidth refits the bound fields to the nodes afterwards.
        halfWidth();
    }

    public void setWidthHint(float widthHint) {
        this.widthHint = widthHint;
    }

    @Override
    public void setTopLeft(float x, float y) {
        super.setTopLeft(x, y);
        setLayoutDirty(true);
    }

    public void setBox(float x, float y, float width, float height) {
        // In mode 3 the four arguments become the corner array directly; otherwise resizeToBounds
        // maps the nodes into the new frame.
        halfWidth();
        super.setTopLeft(x, y);
        super.setBottomRight(width, height);
        if (getShapeMode() == 3 && nodeCoords != null) {
            nodeCoords[0] = x;
            nodeCoords[1] = y;
            nodeCoords[2] = width;
            nodeCoords[3] = height;
        } else {
            resizeToBounds(boundLeft, boundTop, boundRight, boundBottom, new p.b(x, y, width - x, height - y));
        }
        setLayoutDirty(true);
    }

    @Override
    public void layoutInBounds(float left, float top, float right, float bottom, double scale) {
        // One scale serves both axes, and the flags value 2 reaches handleInputPoint, where in
        // mode 1 a kind of exactly 2 starts a stroke.
        scaleAroundPoint(left, top, right, bottom, scale, scale, null, 2);
    }

    public void scaleAroundPoint(float x, float y, float x2, float y2, double width, double height, float reserved, n origin, int flags) {
        // Only x2 and y2 are used: measured from origin and divided by width and height, they form
        // the point passed to handleInputPoint with flags as its kind. Mode 3 takes no input here.
        if (getShapeMode() == 3) return;
        double ox = origin != null ? origin.a() : 0.0;
        double oy = origin != null ? origin.b() : 0.0;
        handleInputPoint(new n.b((float) ((x2 - ox) / width), (float) ((y2 - oy) / height)), flags);
    }

    public void scaleAroundPoint(float x, float y, float x2, float y2, double width, double height, n origin, int flags) {
        scaleAroundPoint(x, y, x2, y2, width, height, 0f, origin, flags);
    }

    @Override
    public void moveBy(float x, float y, float x2, float y2, int flags) {
        super.moveBy(x, y, x2, y2, flags);
        // Start and end deltas equal within 0.001 mean a plain move that shifts every pair by x,y.
        // Otherwise the nodes are refitted to the new frame while boundsDirty is set, so the
        // halfWidth call inside resizeToBounds returns early and keeps the frame just set.
        boolean uniformMove = Math.abs(x - x2) < 0.001 && Math.abs(y - y2) < 0.001;
        if (uniformMove) {
            // A path with no coordinates yet first gets the mode-3 corner array.
            if (nodeCoords == null) initFromBounds();
            for (int i = 0; i < nodeCoords.length; i += 2) {
                float[] coords = nodeCoords;
                coords[i] += x;
                coords[i + 1] += y;
            }
        } else {
            // bounds is filled from the rendered outline once and then reused as the source frame.
            if (bounds == null) {
                bounds = getRenderShape().getBounds2D();
            }
            setBoundsDirty(true);
            resizeToBounds(boundLeft, boundTop, boundRight, boundBottom, bounds);
            if (getShapeMode() == 3 && nodeCoords != null) {
                nodeCoords[0] = boundLeft;
                nodeCoords[1] = boundTop;
                nodeCoords[2] = boundRight;
                nodeCoords[3] = boundBottom;
            }
            setBoundsDirty(false);
        }
        // halfHeight copies the frame into bounds, width and height; the dirty-bit toggles then
        // mark the layout for a rebuild.
        halfHeight();
        setBoundsDirty(true);
        setLayoutDirty(true);
        setBoundsDirty(false);
    }

    /**
     * Maps every pair linearly from the point bounds.a(), bounds.b() into the frame whose corners
     * are x,y and width,height, the last two used as right and bottom. The new extents and the
     * divisors from sourceBounds.d() and c() are clamped to 0.001 in magnitude so the division
     * never uses zero: a new width of 100 over a divisor of 50 gives scaleX 2. Mode 3 with corners
     * present is skipped.
     */
    public void resizeToBounds(float x, float y, float width, float height, p sourceBounds) {
        if (getShapeMode() == 3 && nodeCoords != null) return;
        float newWidth = width - x;
        double clampedWidth = Math.abs(newWidth) > 0.001f ? newWidth : 0.001f;
        float scaleX = (float) (clampedWidth / (Math.abs(sourceBounds.d()) < 0.001f ? 0.001f : sourceBounds.d()));
        float newHeight = height - y;
        float scaleY = (float) ((Math.abs(newHeight) > 0.001f ? newHeight : 0.001f)
                / (!(Math.abs(sourceBounds.c()) < 0.001f) ? sourceBounds.c() : 0.001f));
        if (nodeCoords != null) {
            for (int i = 0; i < nodeCoords.length; i += 2) {
                nodeCoords[i] = (float) (x + (nodeCoords[i] - bounds.a()) * scaleX);
                nodeCoords[i + 1] = (float) (y + (nodeCoords[i + 1] - bounds.b()) * scaleY);
            }
        }
        halfWidth();
        // The new frame goes to bounds.b only after the loop has read the old values.
        bounds.b(x, y, newWidth, newHeight);
        setLayoutDirty(true);
    }

    /**
     * Replaces bits 0–1 of flags[idx] with type, which must be 0–3.
     */
    public void setSegmentBits(int idx, int type, int[] flags) {
        flags[idx] = flags[idx] & ~3 | type;
    }

    /**
     * Adds a node after idx at nodeStruct's position. On a curved segment the new handles lie on
     * either side of it along the angle from idx's anchor to the next anchor, each a sixth of that
     * chord, so anchors 60 apart put them 10 away. A mode-3 frame is first turned into a mode-0
     * path.
     */
    public void insertSmoothPoint(int idx, n nodeStruct) {
        if (getShapeMode() == 3) {
            setShapeMode(0);
            setName(PopupConstantsObj.KEY0[0]);
        }
        float x = (float) nodeStruct.a();
        float y = (float) nodeStruct.b();
        int nextIdx = nextIndex(idx);
        double angle = ShapeFlags.angleBetween(getTextOffset(idx, 0), getTextOffset(idx, 1), getTextOffset(nextIdx, 0), getTextOffset(nextIdx, 1));
        double magnitude = ShapeFlags.distance(getTextOffset(idx, 0), getTextOffset(idx, 1), getTextOffset(nextIdx, 0), getTextOffset(nextIdx, 1)) / 6.0;
        if (ShapeUtils2.getShapeFlagBits(nodeFlags[idx]) == 1) {
            insertNode(new float[]{}, idx);
        } else {
            float[] coords = new float[]{x, y, (float) (x - Math.cos(angle) * magnitude),
                    (float) (y - Math.sin(angle) * magnitude), (float) (x + Math.cos(angle) * magnitude),
                    (float) (y + magnitude * Math.sin(angle))};
            insertNode(coords, idx);
        }
        setModified(true);
        setNeedsRefresh(true);
    }

    public void removeNode(int idx, EditorController controller) {
        // A path keeps at least two nodes, so removal needs three. Afterwards both neighbours are
        // re-smoothed; prevIdx may be -1, which smoothNode wraps to the last node, while
        // nextIndex(-1) gives 0.
        if (getPointCount() < 3) return;
        int prevIdx = idx - 1;
        removeCoordsAt(idx);
        smoothNode(prevIdx);
        smoothNode(nextIndex(prevIdx));
        setModified(true);
        setNeedsRefresh(true);
    }

    public void setPathCache(p bounds) {
        this.bounds = bounds;
    }

    public void refreshSelection(EditorController controller) {
        // Only the first selected object is refitted, and only when its owner shape is an
        // AnimationObject.
        if (controller != null && controller.getSelectedObjects() != null) {
            if (controller.getSelectedObjects()[0].getOwnerShape() instanceof AnimationObject) {
                controller.getSelectedObjects()[0].updateBounds(); // choice: the bounds are fitted to the edited path again
            }
        }
        setLayoutDirty(true);
    }

    @Override
    public void drawSpecial(EditableObject editable, int action, EditorController controller) {
        // Edit mode 3 blocks every action except 3, the close toggle. Any edit first turns a
        // mode-3 frame into a mode-0 path.
        if (getEditMode() == 3 && action != 3) return;
        if (getShapeMode() == 3) {
            setShapeMode(0);
            setName(PopupConstantsObj.KEY0[0]);
        }
        switch (action) {
            case 1: // insert a point after the selected one
                int insertIdx = getSelectedIndex() > getSelectedIndex() ? getSelectedIndex() : getSelectedIndex() + 1;
                insertSmoothPoint(getSelectedIndex(), lastPoint);
                setSelectedIndex(insertIdx);
                setEditMode(1);
                refreshSelection(controller);
                editable.setDirty(true);
                break;
            case 2: // open the path at the selection, or delete the selected point
                if (isLooped() && getEditMode() == 0) {
                    closeAt(getSelectedIndex());
                } else if (getPointCount() > 2) {
                    removeNode(getSelectedIndex(), controller);
                    setSelectedIndex(prevIndex(getSelectedIndex()));
                }
                refreshSelection(controller);
                editable.setDirty(true);
                break;
            case 3: // toggle closing of the path
                closeAt(getPointCount() - 1);
                break;
            // Actions 4 to 6 make both segments at the selection curved, set its kind to 0, 1 or
            // 2, and re-smooth it with that kind.
            case 4:
                setSegmentTypeAt(getSelectedIndex(), 0);
                setSegmentTypeAt(prevIndex(getSelectedIndex()), 0);
                setSegmentBits(getSelectedIndex(), 0, nodeFlags);
                smoothNode(getSelectedIndex());
                break;
            case 5:
                if (ShapeUtils2.getShapeFlagBits(nodeFlags[getSelectedIndex()]) == 1) {
                    setSegmentBits(getSelectedIndex(), 0, nodeFlags);
                }
                setSegmentTypeAt(getSelectedIndex(), 0);
                if (ShapeUtils2.getShapeFlagBits(nodeFlags[prevIndex(getSelectedIndex())]) == 1) {
                    setSegmentBits(getSelectedIndex(), 0, nodeFlags);
                }
                setSegmentTypeAt(prevIndex(getSelectedIndex()), 0);
                setSegmentBits(getSelectedIndex(), 1, nodeFlags);
                smoothNode(getSelectedIndex());
                break;
            case 6:
                if (ShapeUtils2.getShapeFlagBits(nodeFlags[getSelectedIndex()]) == 1) {
                    setSegmentBits(getSelectedIndex(), 0, nodeFlags);
                }
                setSegmentTypeAt(getSelectedIndex(), 0);
                if (ShapeUtils2.getShapeFlagBits(nodeFlags[prevIndex(getSelectedIndex())]) == 1) {
                    setSegmentBits(getSelectedIndex(), 0, nodeFlags);
                }
                setSegmentTypeAt(prevIndex(getSelectedIndex()), 0);
                setSegmentBits(getSelectedIndex(), 2, nodeFlags);
                smoothNode(getSelectedIndex());
                break;
            case 7: // curve the straight segments around the selection
                insertMidpoints(getSelectedIndex());
                break;
            case 8: // make the selected segment straight
                if (ShapeUtils2.getShapeFlagBits(nodeFlags[getSelectedIndex()]) == 0) {
                    setSegmentTypeAt(getSelectedIndex(), 1);
                }
                break;
            case 9: // make the selected segment curved
                if (ShapeUtils2.getShapeFlagBits(nodeFlags[getSelectedIndex()]) == 1) {
                    setSegmentTypeAt(getSelectedIndex(), 0);
                }
                break;
        }
        // Every action ends by refitting the bounds, marking the path modified and asking the
        // editable, and for kind 20 also its owner, to redraw.
        halfWidth();
        setModified(true);
        if (editable != null) {
            editable.setRedraw(true);
            editable.setPropertyValue(getType());
            if (editable.getKind() == 20) {
                ((EditableObject) editable.getOwner()).setRedraw(true);
            }
        }
        setNeedsRefresh(true);
    }

    // ── Node/Path Manipulation ──

    public void setValueList(ArrayList<Double> specs) {
        // The first list given drops the cached outline so it is rebuilt; the values are also
        // copied into a double[] and stored in the document.
        if (valueList == null) {
            outline = null;
        }
        valueList = specs;
        double[] values = new double[specs.size()];
        for (int i = 0; i < specs.size(); i++) {
            values[i] = specs.get(i);
        }
        storeValues(values);
    }

    @Override
    public void setStyleFlag(boolean smooth) {
        // false leaves both style slots as they are.
        if (smooth) {
            setFillStyle(0);
            setLineStyle(0);
        }
    }

    public void storeValues(double[] values) {
        // The document returns a key for the stored array, which is kept in others under 0x7f84
        // where readValues looks it up; document must be set.
        int key = document.addValue(0x2e, values);
        others = CellRangeUtils.setIntKeep(others, 0x7f84, key, false);
    }

    public void setNodeCoords(float[] coords) {
        nodeCoords = coords;
    }

    public void setNodeData(float[] coords, int[] flags) {
        // Both overloads keep the caller's arrays themselves, so later changes to them change this
        // path; the offsets in flags must match the layout of coords.
        nodeCoords = coords;
        nodeFlags = flags;
    }

    public void setNodeFlags(int[] flags) {
        nodeFlags = flags;
    }

    public void setNodeData(int[] flags, float[] coords) {
        nodeFlags = flags;
        nodeCoords = coords;
    }

    /**
     * Appends the points as curved nodes of kind 3; a sealed path takes no points.
     * LayoutHelper.toMatrix returns three rows: for each inner point, row 0 fills the middle pair
     * of its six floats and rows 1 and 2 the pairs before and after it. The first point writes
     * rows 0 and 2, and the last writes rows 0 and 1.
     */
    public void appendPoints(n[] points) {
        if (isSealed()) return;
        n[][] triplets = LayoutHelper.toMatrix(points);
        int pointCount = triplets[0].length;
        int[] newFlags = new int[getPointCount() + pointCount];
        int flagLength = nodeFlags != null ? nodeFlags.length : 0;
        if (nodeFlags != null) System.arraycopy(nodeFlags, 0, newFlags, 0, flagLength);
        // The first new flag points two floats past the old last anchor, and each further flag six
        // floats on.
        newFlags[flagLength] = packNode(getPointCount() == 0 ? 0 : getCoordIndex(nodeFlags[getPointCount() - 1]) + 2, 3, 0);
        for (int i = flagLength; i < newFlags.length - 1; i++) {
            newFlags[i + 1] = packNode(getCoordIndex(newFlags[i]) + 6, 3, 0);
        }
        nodeFlags = newFlags;
        // Each point takes an anchor and two handles (six floats); the first and last drop one handle each.
        int coordOffset = nodeCoords != null ? nodeCoords.length : 0;
        // For example, three new points need 3 × 6 − 4 = 14 floats.
        float[] newCoords = new float[coordOffset + pointCount * 6 - 4];
        if (nodeCoords != null) System.arraycopy(nodeCoords, 0, newCoords, 0, nodeCoords.length);
        newCoords[coordOffset++] = (float) triplets[0][0].a();
        newCoords[coordOffset++] = (float) triplets[0][0].b();
        newCoords[coordOffset++] = (float) triplets[2][0].a();
        newCoords[coordOffset++] = (float) triplets[2][0].b();
        for (int i = 1; i < pointCount - 1; i++) {
            newCoords[coordOffset++] = (float) triplets[1][i].a();
            newCoords[coordOffset++] = (float) triplets[1][i].b();
            newCoords[coordOffset++] = (float) triplets[0][i].a();
            newCoords[coordOffset++] = (float) triplets[0][i].b();
            newCoords[coordOffset++] = (float) triplets[2][i].a();
            newCoords[coordOffset++] = (float) triplets[2][i].b();
        }
        newCoords[coordOffset++] = (float) triplets[0][pointCount - 1].a();
        newCoords[coordOffset++] = (float) triplets[0][pointCount - 1].b();
        newCoords[coordOffset++] = (float) triplets[1][pointCount - 1].a();
        newCoords[coordOffset] = (float) triplets[1][pointCount - 1].b();
        nodeCoords = newCoords;
        halfWidth();
        setLayoutDirty(true);
    }

    // ── Getters ──

    @Override
    public int getShapeMode() {
        return flags & 3;
    }

    @Override
    public int getPointCount() {
        // A null flag array counts as no nodes.
        return nodeFlags == null ? 0 : nodeFlags.length;
    }

    public boolean isPathComplete() {
        return (flags & 0x80) != 0;
    }

    public boolean isSealed() {
        return (flags & 0x10) != 0;
    }

    public boolean isClosed() {
        return (flags & 8) != 0;
    }

    public boolean isLooped() {
        return (flags & 4) != 0;
    }

    public p getBounds() {
        return bounds;
    }

    public int getNodeCount() {
        return getPointCount();
    }

    public int getSelectedIndex() {
        // The index is not checked against the node count; getSafeSelectedIndex clamps it.
        return stateBits >> 8;
    }

    public int getHandleMode() {
        return (stateBits & 0xc0) >> 6;
    }

    public int getEditMode() {
        return (stateBits & 0x30) >> 4;
    }

    public boolean isBoundsDirty() {
        return (stateBits & 2) != 0;
    }

    public float[] getNodeCoords() {
        return nodeCoords;
    }

    public int[] getNodeFlags() {
        return nodeFlags;
    }

    public void initFromBounds() {
        // Resets to the mode-3 layout: no node flags and the four frame corners as the
        // coordinates.
        nodeFlags = new int[]{};
        nodeCoords = new float[]{boundLeft, boundTop, boundRight, boundBottom};
        setSubTypeBits(1, 1, nodeFlags);
        packSubType(0, 1);
    }

    public boolean isRebuilding() {
        return rebuilding;
    }

    // ── Doors / Serialization ──

    @Override
    public void adjustAfterOpen(DoorsRecord owner, int key, int objRef) {
        // Loaded coordinates are multiplied by MeasureUtil.pixelsPerPoint.
        super.adjustAfterOpen(owner, key, objRef);
        setDocument2(owner);
        if (nodeCoords != null) {
            for (int i = 0; i < nodeCoords.length; i++) nodeCoords[i] *= MeasureUtil.pixelsPerPoint;
        }
    }

    @Override
    public void adjustAfterSave(DoorsRecord owner, int key, int objRef) {
        super.adjustAfterSave(owner, key, objRef);
        // adjustBeforeSave divides by the same factor and this multiplies back, so a value comes
        // through a save unchanged apart from float rounding.
        if (nodeCoords != null) {
            for (int i = 0; i < nodeCoords.length; i++) {
                nodeCoords[i] *= MeasureUtil.pixelsPerPoint;
            }
        }
    }

    @Override
    public void adjustBeforeSave(DoorsRecord owner, int key, int objRef) {
        super.adjustBeforeSave(owner, key, objRef);
        // Divides before writing; adjustAfterSave must follow, or the in-memory path stays in the
        // divided unit.
        if (nodeCoords != null) {
            for (int i = 0; i < nodeCoords.length; i++) {
                nodeCoords[i] /= MeasureUtil.pixelsPerPoint;
            }
        }
    }

    @Override
    public boolean needsUpdate() {
        // Bit 0 of stateBits, set through setLayoutDirty.
        return (stateBits & 1) != 0;
    }

    /**
     * Reads one value of node idx: slots 0 and 1 give the anchor, slots 2 and 3 the incoming
     * handle at the previous node's offset + 4 and + 5, and slots 4 and 5 the outgoing handle at
     * the anchor + 2 and + 3.
     */
    @Override
    public float getTextOffset(int idx, int slot) {
        int textIdx = getCoordIndex(nodeFlags[idx]);
        // Slot 1 is the anchor's y; x,y are adjacent in nodeCoords.
        if (slot == 1) textIdx++;
        if (slot == 2 || slot == 3) textIdx = getCoordIndex(nodeFlags[prevIndex(idx)]) + slot + 2;
        if (slot == 4 || slot == 5) textIdx = textIdx + slot - 2;
        // With 10 floats, an index of 11 becomes 8 + 1 = 9, which keeps the x or y side.
        if (textIdx >= nodeCoords.length) {
            // Out-of-range handle slots fall back onto the last coordinate pair.
            textIdx = nodeCoords.length - 2 + textIdx % 2;
        }
        return nodeCoords[textIdx];
    }

    @Override
    public void setBottomRight(float x, float y) {
        // In mode 3 the corner goes into the array; otherwise the nodes follow the frame. If the
        // result is crossed, with left past right or top past bottom, the frame is refitted from
        // the rendered outline once more.
        super.setBottomRight(x, y);
        if (bounds == null) {
            bounds = new p.b();
        }
        if (getShapeMode() == 3 && nodeCoords != null) {
            nodeCoords[2] = x;
            nodeCoords[3] = y;
        } else {
            resizeToBounds(boundLeft, boundTop, boundRight, boundBottom, bounds);
        }
        halfWidth();
        boolean crossed = boundLeft > boundRight | boundTop > boundBottom;
        if (crossed && getPointCount() > 0) {
            bounds = getRenderShape().getBounds2D();
            resizeToBounds(boundLeft, boundTop, boundRight, boundBottom, bounds);
        }
        setLayoutDirty(true);
    }

    public void storeHandleScales(float x, float y, double width, double height, n origin) {
        // All ten handle fields get the same point, measured from origin and divided by width and
        // height; getRenderShape calls it with the first anchor and factors of 1.
        double ox = origin != null ? origin.a() : 0.0;
        double oy = origin != null ? origin.b() : 0.0;
        float x2 = (float) ((x - ox) / width);
        float y2 = (float) ((y - oy) / height);
        startHandleX = x2;
        startHandleY = y2;
        endHandleX = x2;
        endHandleY = y2;
        midHandleX = x2;
        midHandleY = y2;
        tailHandleX = x2;
        tailHandleY = y2;
        rearHandleX = x2;
        rearHandleY = y2;
    }

    @Override
    public void setBounds(float x, float y, float width, float height) {
        // The arguments are new corners, and their differences from the current ones become
        // moveBy's deltas, so an unchanged size gives a plain move.
        moveBy(x - boundLeft, y - boundTop, width - boundRight, height - boundBottom, 2);
        setLayoutDirty(true);
    }

    /**
     * Replaces bits 2–3 of flags[idx] with type, 0 for a curved segment and 1 for a straight one.
     */
    public void setSubTypeBits(int idx, int type, int[] flags) {
        flags[idx] = flags[idx] & 0xfffffff3 | type << 2;
    }

    /**
     * Feeds one input point into the path by shape mode, reading kind as bits: value 1 adds a
     * point, 4 ends a mode-1 stroke, 8 stops mode 1 before setModified, and a kind of exactly 2
     * starts a mode-1 stroke. Mode 2 gathers points until a value-1 point turns them into nodes.
     * In modes 0 and 1, a value-1 point whose point.c against the first anchor is under 10 closes
     * a path of more than two nodes through drawSpecial action 3.
     */
    public void handleInputPoint(n point, int kind) {
        float x = (float) point.a();
        float y = (float) point.b();
        if (getShapeMode() == 0) {
            if ((kind & 1) != 0) {
                if (getPointCount() > 2 && point.c(nodeCoords[0], nodeCoords[1]) < 10.0) {
                    drawSpecial(null, 3, null);
                    smoothNode(getPointCount() - 1);
                    smoothNode(0);
                    halfWidth();
                    return;
                }
                // Otherwise a node is appended after the last one, and the last two nodes are
                // re-smoothed.
                insertNode(new float[]{}, getPointCount() - 1, true);
                if (getPointCount() > 1) {
                    smoothNode(getPointCount() - 2);
                    smoothNode(getPointCount() - 1);
                }
                halfWidth();
            }
        } else if (getShapeMode() != 1) {
            if (getShapeMode() == 2) {
                // The first point of a mode-2 gesture only marks the path complete, and it is kept
                // only if the list is empty.
                if (pendingPoints == null) pendingPoints = new ArrayList<>();
                if (!isPathComplete()) {
                    setPathComplete(true);
                    if (pendingPoints.size() == 0) pendingPoints.add(point);
                    return;
                } else {
                    if ((kind & 1) != 0) {
                        if (isSealed()) {
                            pendingPoints.add(point);
                            setPathComplete(true);
                        }
                        if (isPathComplete()) {
                            n[] points = new n[pendingPoints.size()];
                            for (int i = 0; i < points.length; i++) points[i] = pendingPoints.get(i);
                            // A sealed path becomes a polyline of one straight node per point, two
                            // floats each, at offsets 0, 2, 4 and so on.
                            if (isSealed()) {
                                nodeFlags = new int[points.length];
                                // Two floats per point: one x,y anchor each.
                                nodeCoords = new float[points.length * 2];
                                for (int i = 0; i < nodeFlags.length; i++) nodeFlags[i] = packNode(i * 2, 0, 1);
                                for (int i = 0; i < points.length; i++) {
                                    nodeCoords[i * 2] = (float) points[i].a();
                                    nodeCoords[i * 2 + 1] = (float) points[i].b();
                                }
                                halfWidth();
                            } else {
                                // An unsealed path gets curved nodes through appendPoints.
                                appendPoints(points);
                            }
                            pendingPoints.clear();
                            pendingPoints = null;
                        }
                        if (getPointCount() > 2 && point.c(nodeCoords[0], nodeCoords[1]) < 10.0 && !isSealed()) {
                            drawSpecial(null, 3, null);
                            halfWidth();
                            return;
                        }
                        setPathComplete(false);
                        if (!isSealed()) getRenderShape();
                        return;
                    }
                    pendingPoints.add(point);
                }
            }
        } else {
            if (kind == 2) {
                setPathComplete(true);
                if (pendingPoints == null) pendingPoints = new ArrayList<>();
                pendingPoints.add(point);
            }
            if ((kind & 4) != 0 && isPathComplete()) {
                // A stroke of fewer than five points is dropped without adding any node.
                if (pendingPoints.size() < 5) {
                    pendingPoints.clear();
                    return;
                }
                n[] points = new n[pendingPoints.size()];
                for (int i = 0; i < points.length; i++) points[i] = pendingPoints.get(i);
                appendPoints(points);
                // The stroke's last node is marked straight.
                setSubTypeBits(getPointCount() - 1, 1, nodeFlags);
                pendingPoints.clear();
                pendingPoints = null;
                setPathComplete(false);
                halfWidth();
                // Close the stroke when its last anchor ends near the first one.
                if (getPointCount() > 5 && ShapeFlags.distance(nodeCoords[getCoordIndex(nodeFlags[getPointCount() - 1])],
                        nodeCoords[getCoordIndex(nodeFlags[getPointCount() - 1]) + 1], nodeCoords[0], nodeCoords[1]) < 10.0) {
                    drawSpecial(null, 3, null);
                    // After the close toggle, the segment back to the first anchor is made
                    // straight.
                    setSegmentTypeAt(getPointCount() - 1, 1);
                    return;
                }
            }
            if ((kind & 1) != 0) {
                if (getPointCount() > 2 && point.c(nodeCoords[0], nodeCoords[1]) < 10.0) {
                    drawSpecial(null, 3, null);
                    setSegmentTypeAt(getPointCount() - 1, 1);
                    return;
                }
                insertNode(new float[]{}, getPointCount() - 1, true);
                setSubTypeBits(getPointCount() - 1, 1, nodeFlags);
                halfWidth();
            }
            if ((kind & 8) != 0) {
                halfWidth();
                return;
            }
            halfWidth();
        }
        setModified(true);
    }

    public void setDocument2(DoorsRecord document) {
        this.document = document;
    }

    public boolean hasValueList() {
        return valueList != null;
    }

    public double[] readValues() {
        // Looks up the slot storeValues recorded; anything other than a double[] there would throw
        // ClassCastException.
        int key = CellRangeUtils.lookupRef(others, 0x7f84);
        return (double[]) document.getValue(0x2e, key);
    }

    public String readKeyText() {
        // The key, label and alt texts use slots 0x7f82, 0x7f80 and 0x7f81, matching storeKeyText,
        // storeLabelText and storeAltText.
        int key = CellRangeUtils.lookupRef(others, 0x7f82);
        return (String) document.getValue(0x18, key);
    }

    public String readLabelText() {
        int key = CellRangeUtils.lookupRef(others, 0x7f80);
        return (String) document.getValue(0x18, key);
    }

    public String readAltText() {
        int key = CellRangeUtils.lookupRef(others, 0x7f81);
        return (String) document.getValue(0x18, key);
    }

    /**
     * Rebuilds the cached outline from the nodes only when the layout is dirty and rebuilding is
     * off; otherwise the same object is returned. Walking nodeCoords in stored order, a curved
     * segment passes its six floats to outline.a, a straight one its next anchor to outline.b, and
     * any other type two floats to outline.a.
     */
    @Override
    public i getRenderShape() {
        if (outline == null) {
            outline = new i(0);
        }
        if (!needsUpdate() || isRebuilding()) return outline;
        // A mode-3 object whose second offset is not 2 is reset to the corner layout.
        if (getShapeMode() == 3 && nodeFlags != null && nodeFlags.length > 1 && getCoordIndex(nodeFlags[1]) != 2) {
            initFromBounds();
        }
        outline.d();
        // Fewer than two nodes outside mode 3 return right after outline.d() and leave the layout
        // dirty.
        if (getPointCount() < 2 && getShapeMode() != 3) return outline;
        // The dirty bit is cleared before building, so a failed build is not retried until the
        // path is marked again.
        setLayoutDirty(false);
        try {
            if (getShapeMode() == 3) {
                // A mode-3 frame of up to two nodes passes just its two corners; more nodes switch
                // it to mode 0 and build it as a path.
                if (getPointCount() <= 2) {
                    if (getPointCount() == 0) initFromBounds();
                    outline.a(boundLeft, boundTop);
                    outline.b(boundRight, boundBottom);
                    return outline;
                }
                setShapeMode(0);
            }
            // The first anchor (two floats) is consumed by the initial move.
            int coordIdx = 2;
            float x = nodeCoords[0];
            float y = nodeCoords[1];
            // storeHandleScales records the first anchor in every handle field.
            storeHandleScales(x, y, 1.0, 1.0, null);
            outline.a(x, y);
            int nodeCount = getPointCount();
            for (int i = 0; i < nodeCount - 1; i++) {
                switch (ShapeUtils2.getShapeFlagBits(nodeFlags[i])) {
                    case 0:
                        outline.a(nodeCoords[coordIdx++], nodeCoords[coordIdx++],
                                nodeCoords[coordIdx++], nodeCoords[coordIdx++],
                                nodeCoords[coordIdx++], nodeCoords[coordIdx++]);
                        break;
                    case 1:
                        outline.b(nodeCoords[coordIdx++], nodeCoords[coordIdx++]);
                        break;
                    default:
                        outline.a(nodeCoords[coordIdx++], nodeCoords[coordIdx++]);
                        break;
                }
            }
            // A looped path not marked closed adds its closing segment back to the first anchor,
            // using the trailing handle pair when that segment is curved.
            if (isLooped() && !isClosed()) {
                if (ShapeUtils2.getShapeFlagBits(nodeFlags[getPointCount() - 1]) == 1) {
                    outline.b(nodeCoords[0], nodeCoords[1]);
                } else if (ShapeUtils2.getShapeFlagBits(nodeFlags[getPointCount() - 1]) == 0) {
                    outline.a(nodeCoords[coordIdx++], nodeCoords[coordIdx++],
                            nodeCoords[coordIdx++], nodeCoords[coordIdx++],
                            nodeCoords[0], nodeCoords[1]);
                }
            }
            if (isClosed() || isLooped()) {
                outline.b();
            }
        } catch (Exception e) {
            outline.d();
            outline.a(boundLeft, boundTop);
            outline.b(boundLeft, boundTop);
        }
        return outline;
    }

    @Override
    public DoorsObject clone(DoorsRecord owner, int key, DoorsRecord source, int objRef, int tempRef) {
        // The document clone receives bounds.clone(), a cloned value list and the three texts
        // through its setters, which also store them in its document; it is marked dirty so it
        // rebuilds its own outline.
        AnimationObject cloned = (AnimationObject) super.clone(owner, key, source, objRef, tempRef);
        if (bounds != null) cloned.bounds = (p) bounds.clone();
        if (valueList != null) cloned.setValueList((ArrayList<Double>) valueList.clone());
        if (keyText != null) cloned.setKeyText(keyText);
        if (altText != null) cloned.setAltText(altText);
        if (labelText != null) cloned.setLabelText(labelText);
        cloned.setLayoutDirty(true);
        getFlag(tempRef);
        return cloned;
    }

    @Override
    public Object clone() {
        // Delegates to snapAngle, which gives the copy its own node arrays.
        return snapAngle();
    }

    // ── Other ──

    public void halfWidth() {
        // Refits the four bound fields to the box around every pair, handles included, then swaps
        // left and right, or top and bottom, when flipped, and writes the frame to bounds. Pairs
        // (0,0), (10,5) and (4,−3) give left 0, top −3, right 10 and bottom 5. Nothing changes for
        // an empty path, in mode 3, or while boundsDirty is set.
        if (bounds == null) bounds = new p.b();
        if (getPointCount() == 0 || getShapeMode() == 3 || isBoundsDirty()) return;
        boundLeft = nodeCoords[0];
        boundTop = nodeCoords[1];
        boundRight = nodeCoords[nodeCoords.length - 2];
        boundBottom = nodeCoords[nodeCoords.length - 1];
        if (getShapeMode() != 3) {
            boundLeft = Float.MAX_VALUE;
            boundTop = Float.MAX_VALUE;
            boundRight = -Float.MAX_VALUE;
            boundBottom = -Float.MAX_VALUE;
            for (int i = 0; i < nodeCoords.length; i += 2) {
                boundLeft = boundLeft > nodeCoords[i] ? nodeCoords[i] : boundLeft;
                boundTop = boundTop > nodeCoords[i + 1] ? nodeCoords[i + 1] : boundTop;
                boundRight = boundRight < nodeCoords[i] ? nodeCoords[i] : boundRight;
                boundBottom = boundBottom < nodeCoords[i + 1] ? nodeCoords[i + 1] : boundBottom;
            }
        }
        if (flipX) {
            float oldLeft = boundLeft;
            boundLeft = boundRight;
            boundRight = oldLeft;
        }
        if (flipY) {
            float oldTop = boundTop;
            boundTop = boundBottom;
            boundBottom = oldTop;
        }
        bounds.b(boundLeft, boundTop, boundRight - boundLeft, boundBottom - boundTop);
        setLayoutDirty(true);
    }

    public void closeAt(int idx) {
        if (isLooped()) {
            // Toggles the loop. Opening rotates the nodes so the one after idx comes first and idx
            // last, then cuts the closing curve's four trailing floats. Closing appends a handle
            // pair that starts at the last pair and the first anchor, so 14 floats become 18.
            rotateStartIndex(nextIndex(idx));
            if (ShapeUtils2.getShapeFlagBits(nodeFlags[getPointCount() - 1]) == 0) {
                // Drop the handle pair of the closing curve (four floats).
                float[] newCoords = new float[nodeCoords.length - 4];
                System.arraycopy(nodeCoords, 0, newCoords, 0, newCoords.length);
                nodeCoords = newCoords;
            }
            setLooped(false);
        } else {
            setLooped(true);
            if (ShapeUtils2.getShapeFlagBits(nodeFlags[getPointCount() - 1]) == 0) {
                // Add the handle pair of the closing curve, starting at the last and first points.
                int coordLength = nodeCoords.length;
                float[] newCoords = new float[coordLength + 4];
                System.arraycopy(nodeCoords, 0, newCoords, 0, nodeCoords.length);
                newCoords[coordLength] = nodeCoords[coordLength - 2];
                newCoords[coordLength + 1] = nodeCoords[coordLength - 1];
                newCoords[coordLength + 2] = nodeCoords[0];
                newCoords[coordLength + 3] = nodeCoords[1];
                nodeCoords = newCoords;
            }
        }
        setNeedsRefresh(true);
    }

    @Override
    public void release() {
        pathCache = null;
    }

    @Override
    public int getType() {
        return getShapeMode() == 3 ? 20 : 0;
    }

    @Override
    public int getDoorsObjectType() {
        return 0x4a0000;
    }

    @Override
    public int getInternalType() {
        return 0x4a0000;
    }

    public void halfHeight() {
        // Unlike halfWidth it does not refit from the nodes; it copies the current bound fields
        // into bounds, width and height.
        if (bounds == null) bounds = new p.b();
        bounds.b(boundLeft, boundTop, boundRight - boundLeft, boundBottom - boundTop);
        width = boundRight - boundLeft;
        height = boundBottom - boundTop;
    }

    public AnimationObject snapAngle() {
        // After the base clone, both node arrays are cloned so edits to the copy leave this path
        // alone; the value list and texts go through the setters, which store them in the copy's
        // document.
        AnimationObject cloned = (AnimationObject) super.clone();
        if (nodeFlags != null && nodeCoords != null) {
            cloned.setNodeData((float[]) nodeCoords.clone(), (int[]) nodeFlags.clone());
        }
        if (valueList != null) cloned.setValueList((ArrayList<Double>) valueList.clone());
        if (bounds != null) cloned.bounds = (p) bounds.clone();
        if (keyText != null) cloned.setKeyText(keyText);
        if (altText != null) cloned.setAltText(altText);
        if (labelText != null) cloned.setLabelText(labelText);
        return cloned;
    }

    public void loadStoredData() {
        // A non-empty stored array turns value tracking on, which seals the path, and the values
        // are appended to the list; if a list already exists, they are added after its current
        // entries. The three texts are then read again.
        double[] values = readValues();
        if (values != null && values.length > 0) {
            setSealed(true);
            setRebuilding(false);
            enableValueTracking(true);
            for (double value : values) valueList.add(value);
            keyText = readKeyText();
            labelText = readLabelText();
            altText = readAltText();
        }
    }

    public void setNeedsRefresh(boolean needsRefresh) {
        // markAllDirty runs only when needsRefresh is true and the bounds are not dirty.
        setLayoutDirty(needsRefresh);
        if (!isBoundsDirty() && needsRefresh) {
            markAllDirty(true);
        }
    }

    public p getBoundsRef() {
        return bounds;
    }

    // ── Setters ──

    public void setKeyText(String keyText) {
        this.keyText = keyText;
        storeKeyText(keyText);
    }

    /** Sets all the option bits of the path at once (mode, looped, closed, sealed, complete). */
    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setPathComplete(boolean complete) {
        flags = complete ? flags | 0x80 : flags & ~0x80;
    }

    public int getSafeSelectedIndex() {
        // Clamps to the last node, so an empty path gives −1.
        int idx = stateBits >> 8;
        return idx >= getPointCount() ? getPointCount() - 1 : idx;
    }

    public void setLabelText(String labelText) {
        this.labelText = labelText;
        storeLabelText(labelText);
    }

    public void setSealed(boolean sealed) {
        // Each of these flag setters changes a single bit and keeps the others.
        flags = (sealed ? 0x10 : 0) | flags & ~0x10;
    }

    public void setAltText(String altText) {
        this.altText = altText;
        storeAltText(altText);
    }

    public void setClosed(boolean closed) {
        flags = (closed ? 8 : 0) | flags & ~8;
    }

    public void storeKeyText(String keyText) {
        int key = document.addValue(0x18, keyText);
        others = CellRangeUtils.setIntKeep(others, 0x7f82, key, false);
    }

    public void setLooped(boolean looped) {
        flags = (looped ? 4 : 0) | flags & ~4;
    }

    public void storeLabelText(String labelText) {
        int key = document.addValue(0x18, labelText);
        others = CellRangeUtils.setIntKeep(others, 0x7f80, key, false);
    }

    public void setLayoutDirty(boolean dirty) {
        stateBits = dirty ? stateBits | 1 : stateBits & ~1;
    }

    @Override
    public n[] getHandleNodes() {
        // Returns one entry per anchor, read at each packed offset; mode 3 returns its two corners
        // instead. The array is reused while its length still matches, but every entry is created
        // anew.
        int pointCount = getPointCount();
        if (getShapeMode() == 3) {
            handleNodes = new n.a[2];
            handleNodes[0] = new n.a(boundLeft, boundTop);
            handleNodes[1] = new n.a(boundRight, boundBottom);
            return handleNodes;
        }
        if (handleNodes == null || handleNodes.length != pointCount) {
            handleNodes = new n.a[pointCount];
        }
        for (int i = 0; i < pointCount; i++) {
            handleNodes[i] = new n.a(nodeCoords[getCoordIndex(nodeFlags[i])], nodeCoords[getCoordIndex(nodeFlags[i]) + 1]);
        }
        return handleNodes;
    }

    @Override
    public int getHandleDelta(int idx) {
        // Returns the raw packed word of node idx, with offset and type bits together.
        return nodeFlags[idx];
    }

    @Override
    public i getCachedRender() {
        return getRenderShape();
    }

    public void storeAltText(String altText) {
        int key = document.addValue(0x18, altText);
        others = CellRangeUtils.setIntKeep(others, 0x7f81, key, false);
    }

    public void setBoundsDirty(boolean dirty) {
        stateBits = dirty ? stateBits | 2 : stateBits & ~2;
    }

    public void setRebuilding(boolean rebuilding) {
        this.rebuilding = rebuilding;
    }

    public void setShapeMode(int mode) {
        // mode must be 0–3; only bits 0–1 change.
        flags = flags & ~3 | mode;
        if (mode == 0) {
            setStartArrow(0); // choice: the arrow setters take a head id (ShapeFactory passes 4); 0 is no head
            setEndArrow(0);
        }
    }

    public void enableValueTracking(boolean enable) {
        // Turning it on creates the list only if missing and drops the outline for a rebuild;
        // turning it off discards the list. Either way the sealed bit follows, so isSealed and
        // isAnimated report the same value.
        if (enable) {
            if (valueList == null) {
                valueList = new ArrayList<>();
                outline = null;
            }
        } else {
            valueList = null;
        }
        setSealed(enable);
    }

    public boolean isCurveEditable(int idx) {
        // The last node of an open path has no outgoing segment.
        if (idx != getPointCount() - 1 || isLooped()) {
            return ShapeUtils2.getShapeFlagBits(nodeFlags[idx]) == 0;
        }
        return false;
    }

    public boolean isPrevCurved(int idx) {
        // The first node of an open path has no incoming segment.
        if (idx != 0 || isLooped()) {
            return ShapeUtils2.getShapeFlagBits(nodeFlags[prevIndex(idx)]) == 0;
        }
        return false;
    }

    public void setSelectedIndex(int idx) {
        // The shift pair keeps bits 0–7 and puts idx from bit 8 up: stateBits 0x31 with idx 2
        // gives 0x231.
        stateBits = idx << 8 | stateBits << 24 >>> 24;
    }

    public int setEditMode(int mode) {
        // −49 is ~0x30, so only bits 4–5 change, and mode must be 0–3; the new stateBits is also
        // returned.
        return stateBits = mode << 4 | stateBits & -49;
    }

    public void removeCoordsAt(int idx) {
        // Deletes node idx and its floats. Two floats go when only an anchor disappears. Six go
        // when a curved segment disappears with its anchor and two handles; the surviving curve
        // then keeps the previous node's outgoing handle and takes the removed node's far handle
        // as its incoming one. For the last node of an open path, the previous anchor becomes the
        // end of the array.
        int c = getCoordIndex(nodeFlags[idx]);
        int[] newFlags = new int[nodeFlags.length - 1];
        System.arraycopy(nodeFlags, 0, newFlags, 0, idx);
        System.arraycopy(nodeFlags, idx + 1, newFlags, idx, nodeFlags.length - idx - 1);
        // The short case covers a node with a straight outgoing segment, and the last node of an
        // open path reached by a straight segment.
        if (ShapeUtils2.getShapeFlagBits(nodeFlags[idx]) != 0 && (idx != getPointCount() - 1 || isLooped())
                || !isLooped() && idx == getPointCount() - 1 && ShapeUtils2.getShapeFlagBits(nodeFlags[idx - 1]) != 0) {
            // Only the anchor's x,y go.
            float[] newCoords = new float[nodeCoords.length - 2];
            for (int i = idx; i < newFlags.length; i++) {
                newFlags[i] = packIndex(newFlags[i], getCoordIndex(newFlags[i]) - 2);
            }
            System.arraycopy(nodeCoords, 0, newCoords, 0, c);
            System.arraycopy(nodeCoords, c + 2, newCoords, c, nodeCoords.length - c - 2);
            nodeCoords = newCoords;
        } else {
            // The anchor goes together with two handles: six floats.
            float[] newCoords = new float[nodeCoords.length - 6];
            for (int i = idx; i < newFlags.length; i++) {
                newFlags[i] = packIndex(newFlags[i], getCoordIndex(newFlags[i]) - 6);
            }
            if (!isLooped() && idx == getPointCount() - 1) {
                System.arraycopy(nodeCoords, 0, newCoords, 0, c - 4);
                System.arraycopy(nodeCoords, nodeCoords.length - 8, newCoords, newCoords.length - 2, 2);
            } else {
                System.arraycopy(nodeCoords, 0, newCoords, 0, c);
                System.arraycopy(nodeCoords, c + 6, newCoords, c, nodeCoords.length - c - 6);
            }
            if (ShapeUtils2.getShapeFlagBits(nodeFlags[prevIndex(idx)]) != 1) {
                // Removing the first node of a looped path copies the old floats at 4–5 into the
                // closing handle slot at the end.
                if (idx == 0 && isLooped()) {
                    System.arraycopy(nodeCoords, 4, newCoords, newCoords.length - 2, 2);
                } else if (idx != 0 && idx != getPointCount() - 1 || isLooped()) {
                    System.arraycopy(nodeCoords, c + 4, newCoords, c - 2, 2);
                }
            }
            nodeCoords = newCoords;
        }
        nodeFlags = newFlags;
    }

    public int getSegmentKind(int idx) {
        // The kind, 0 to 3, that smoothNode works from.
        return ShapeUtils2.extractLowBits(nodeFlags[idx]);
    }

    // choice: the head ids go where ArrowCutter.cutPath reads them, as ElbowConnector.setStartArrow/setEndArrow
    // store them: getFillIndex (16033) is the head at the start point, getStartIndex (16035) the one at the end.
    /** Sets the arrow head drawn at the start of the open path (an ArrowCutter head id, 0 for none). */
    public void setStartArrow(int type) {
        setFillIndex(type);
        markAllDirty();
    }

    /** Sets the arrow head drawn at the end of the open path (an ArrowCutter head id, 0 for none). */
    public void setEndArrow(int type) {
        setStartIndex(type);
        markAllDirty();
    }

    // the base setStyleFlag twin writes these two slots: setFillIndex(0), setStartIndex(0)
    public void setFillStyle(int style) {
        setFillIndex(style);
        markAllDirty();
    }

    public int getFillStyle() {
        return getFillIndex();
    }

    public void setLineStyle(int style) {
        setStartIndex(style);
        markAllDirty();
    }

    public int getLineStyle() {
        return getStartIndex();
    }

    /** True when the path runs from right to left (it is flipped horizontally). */
    public boolean isReversedX() {
        return isFlipX();
    }

    public void setLocalFlip(boolean flip) {
        setFlipX(flip);
        markAllDirty();
    }

    /**
     * Takes in the changes made to the nodes (a turn by setAngle, moved points): the cached paths
     * are built again and the frame's size change is noted.
     */
    public void apply() {
        refresh();
        update();
    }

    // ── Ink strokes: a path recorded with its pen values (see enableValueTracking) ──

    /** True for a recorded ink stroke, whose pen values are kept with the path. */
    public boolean isAnimated() {
        return (flags & 0x10) != 0;
    }

    /** The name of the user who recorded the stroke, or null. */
    public String getSubValue() {
        // Read from the document on first use, and only when document and others are set; a null
        // result is looked up again on the next call.
        if (labelText == null && document != null && others != null) {
            labelText = readLabelText();
        }
        return labelText;
    }

    /** The path of the document the stroke was recorded in, or null. */
    public String getChildVector() {
        // The same lazy lookup, for the alt text.
        if (altText == null && document != null && others != null) {
            altText = readAltText();
        }
        return altText;
    }

    /** The line width of the stroke, from the shape's line attributes; the paths are built again. */
    public void setLevel(float width) {
        setLineWidth(width);
    }

    /** Scales the pen values to the given line width. */
    public void setAnimationScale(float width) {
        setLineWidth(width);
    }

    public void setLineWidth(float width) {
        // Only a width different from widthHint counts, so passing the same width twice does
        // nothing the second time.
        if (widthHint != width) {
            setWidthHint(width);
            setLineWidthChanged(true);
        }
    }

    /** Marks the cached paths for rebuilding after the width changed. */
    public void setLineWidthChanged(boolean changed) {
        // false does nothing here; it never clears a pending refresh.
        if (changed) {
            setNeedsRefresh(true);
        }
    }

    /** The points of a finished path are edited together. */
    public boolean isGrouped() {
        return isPathComplete();
    }

    /** Closed or looped paths have an inside to fill. */
    public boolean isFillable() {
        return isClosed() || isLooped();
    }

    /** Sets whether the path's inside is painted (the flag isFilled reads). */
    public void setFilled(boolean filled) {
        this.filled = filled;
    }
}
