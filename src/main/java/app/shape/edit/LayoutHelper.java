/*
 * Holds the shared rules and geometry that the drawing layer's editors, painters and hit tests
 * call as static helpers. The object predicates combine flags read from EditableObject or
 * ShapeObject, and most return false for a null object instead of throwing. The coordinate methods
 * scale a model value by sx or sy and then add the origin's a() or b() value. Outline, handle and
 * hit-test code is built on those mappings, so painting and hit testing agree on where a handle
 * is. The static flags and the point pool are process-wide state shared by every caller, and
 * reset() puts them back to their starting values.
 */
package app.shape.edit;

import com.android.a.a.ac;
import com.android.a.a.ae;
import com.android.a.a.ag;
import com.android.a.a.e_2;
import com.android.a.a.g;
import com.android.a.a.q;
import com.android.a.a.d.n;

import java.util.ArrayList;
import java.util.List;

import app.doors.AttributeTable;
import app.doors.CellRangeUtils;
import emo.commonkit.ShapeUtils2;
import emo.commonkit.font.FontGraphics;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.drawing.shape.GroupShape2;
import emo.drawing.shape.ShapeObject;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.editor.control.ViewController;
import emo.pg.undo.ShapeBoundsUndo;

/**
 * Shared rules and geometry of the drawing layer: which objects may be edited, rotated, copied or
 * shadowed, the mapping between model and view coordinates (view = model x scale + origin), the
 * selection frame, handles and outlines painted over shapes, hit tolerances, and the glow and
 * shadow attributes that shapes read from their attribute table.
 */
public final class LayoutHelper {

    /** Side of a selection handle, in view pixels. */
    public static final int HANDLE_SIZE = 8;
    /** Distance of the rotation handle above the frame, in view pixels. */
    public static double handleDistance = 20;
    /** Stroke of selection frames. */
    public static final e_2 FRAME_STROKE = new e_2(1.0f, 0, 0, 10.0f, new float[]{3.0f, 3.0f}, 0.0f);
    /**
     * Solid stroke of width 1.0 that drawOutline uses when the outline is not dashed; it is a
     * mutable static, so replacing it changes every later non-dashed outline.
     */
    public static e_2 selectionStroke = new e_2(1.0f);
    /** Widened stroke that hit tests of thin lines are made against. */
    public static e_2 hitStroke = new e_2(6.0f);

    /**
     * Process-wide flags shared by all callers; reset() sets each of them back to false.
     */
    public static boolean printMode;
    public static boolean suppressEvents;
    public static boolean eventsSuppressed;
    public static boolean forceRelayout;
    public static boolean updateFlag;
    public static boolean workbookHolder;

    /** Attribute keys of glow and shadow effects. */
    private static final int GLOW_INNER_SIZE = -480;
    /**
     * Each key is read by exactly one getter below, through intAttr or floatAttr; changing a value
     * changes which stored attribute that getter returns.
     */
    private static final int GLOW_TYPE = -588;
    private static final int GLOW_COLOR = -587;
    private static final int GLOW_TRANSPARENCY = -585;
    private static final int GLOW_RADIUS = -582;
    private static final int SHADOW_ON = -485;
    private static final int SHADOW_ALPHA = -486;
    private static final int SHADOW_SCALE = -487;

    /** Shape types of ink and of revision/marker shapes. */
    private static final int INK_TYPE = 23;
    /**
     * Compared with getShapeType(): 23 in isInkMark and isInkShape, 22 in isMarkObject, and
     * filterSelection drops objects of type 22 through isMarkObject.
     */
    private static final int MARK_TYPE = 22;

    /**
     * Free list behind newPoint and releasePoint, capped at 64 entries and guarded by
     * synchronizing on the list itself; reset() empties it.
     */
    private static final List<n> pointPool = new ArrayList<>();

    /**
     * Only static members, so there are no instances.
     */
    private LayoutHelper() {
    }

    // ------------------------------------------------------------------ object rules

    public static boolean isEditable(EditableObject obj) {
        // Null, locked or deleted objects are not editable; collect and the list helpers below
        // filter with this test.
        return obj != null && !obj.isLocked() && !obj.isDeleted();
    }

    /**
     * The result depends only on obj; shapeType is not read here.
     */
    public static boolean isEditableAt(EditableObject obj, int shapeType) {
        return isEditable(obj); // ObjectEditor.moveToLayer passes the new shape type, which getState compares next
    }

    /**
     * Placeholders and deleted objects are excluded, and null gives false.
     */
    public static boolean canCopy(EditableObject obj) {
        return obj != null && !obj.isDeleted() && !obj.isPlaceholder();
    }

    /**
     * Ink, OLE and chart objects never get a shadow, whatever their shadow flag says.
     */
    public static boolean canHaveShadow(EditableObject obj) {
        return obj != null && !obj.isInkObject() && !obj.isOleObject() && !obj.isChartObject();
    }

    /**
     * Both the kind gate and the object's own visibility flag must hold.
     */
    public static boolean hasShadow(EditableObject obj) {
        return canHaveShadow(obj) && obj.isShadowVisible();
    }

    /**
     * Rotate-locked, rotation-disabled and inline objects fail; hitTestSelectionHandles uses this
     * one-argument form.
     */
    public static boolean isRotatable(EditableObject obj) {
        return obj != null && !obj.isRotateLocked() && !obj.isRotationDisabled() && !obj.isInline();
    }

    /**
     * Adds a non-null view to the object test.
     */
    public static boolean isRotatable(EditableObject obj, ViewController view) {
        return isRotatable(obj) && view != null;
    }

    /**
     * Adds the chart exclusion on top of isRotatable(obj, view).
     */
    public static boolean canRotate(EditableObject obj, ViewController view) {
        return isRotatable(obj, view) && !obj.isChartObject();
    }

    /**
     * Either the size lock or the general lock blocks resizing.
     */
    public static boolean isResizable(ShapeObject obj) {
        return obj != null && !obj.isSizeLocked() && !obj.isLocked();
    }

    /**
     * Only positive types pass, so 0 or -1 is rejected even for a plain shape; groups and pictures
     * never change type.
     */
    public static boolean canChangeShapeType(EditableObject obj, int shapeType) {
        return obj != null && !obj.isGroup() && !obj.isPicture() && shapeType > 0;
    }

    public static boolean acceptsShapeType(ShapeObject obj, int shapeType) {
        return obj.getShapeType() != shapeType; // choice: negative types pass, as the first-commit caller ShapeObject.12:416 tests shapeType != -1 after this gate and TableWriter's -1112 marker is read back as getShapeType() != -1112 (DrawingWriter:207)
    }

    /**
     * obj is dereferenced without a null check here, as in acceptsShapeType, so a null obj throws
     * NullPointerException; a negative mode is rejected.
     */
    public static boolean acceptsFillMode(ShapeObject obj, int mode) {
        return !obj.isInkObject() && mode >= 0;
    }

    /**
     * obj is not read; the style must pass CellRangeUtils.isValid and be zero or more.
     */
    public static boolean acceptsStyle(ShapeObject obj, int style) {
        return CellRangeUtils.isValid(style) && style >= 0;
    }

    public static boolean keepsLayer(ShapeObject obj) {
        return obj.isBehindText() || obj.isInline();
    }

    /**
     * Needs both type 23 and the comment flag, while isInkShape needs only one of its two tests.
     */
    public static boolean isInkMark(ShapeObject obj) {
        return obj != null && obj.getShapeType() == INK_TYPE && obj.isComment();
    }

    public static boolean isInkShape(ShapeObject obj) {
        return obj != null && (obj.isInkObject() || obj.getShapeType() == INK_TYPE);
    }

    public static boolean isMarkObject(EditableObject obj) {
        return obj != null && obj.getShapeType() == MARK_TYPE;
    }

    /**
     * True for type 22 or for any object flagged as a comment.
     */
    public static boolean isMarkShape(EditableObject obj) {
        return isMarkObject(obj) || (obj != null && obj.isComment());
    }

    /**
     * Any non-null points array counts, even an empty one.
     */
    public static boolean isCustomShape(EditableObject obj) {
        return obj != null && obj.getPoints() != null;
    }

    public static boolean isTextBox(EditableObject obj) {
        return obj != null && obj.isTextBox();
    }

    public static boolean isSpecialObject(EditableObject obj) {
        return obj != null && (obj.isOleObject() || obj.isChartObject() || obj.isMediaObject());
    }

    public static boolean isSpecialLayout(ShapeObject obj) {
        return obj.isInline() || obj.isTableLayout();
    }

    /**
     * Hidden objects fail even when isVisible() is true.
     */
    public static boolean isVisibleTarget(EditableObject obj) {
        return obj != null && !obj.isHidden() && obj.isVisible();
    }

    /**
     * Style index 0 counts as theme-styled; only negative indexes do not.
     */
    public static boolean isThemeStyled(ShapeObject obj) {
        return obj.getStyleIndex() >= 0;
    }

    public static boolean isFilledOutline(ShapeObject obj) {
        return obj.isFilled() && obj.isShowBorder();
    }

    /**
     * Only top-level, non-inline objects are attached to the layout.
     */
    public static boolean isLayoutAttached(EditableObject obj) {
        return obj != null && obj.getParent() == null && !obj.isInline();
    }

    public static boolean hasComment(EditableObject obj) {
        return obj != null && obj.isComment();
    }

    public static boolean hasMedia(EditableObject obj) {
        return obj != null && obj.isMediaObject();
    }

    /**
     * A null object, a null array and an empty array all give false.
     */
    public static boolean hasAdjustHandles(EditableObject obj) {
        int[] v = obj == null ? null : obj.getAdjustValues();
        return v != null && v.length > 0;
    }

    /**
     * view is not read; the answer rests on getConnectPoints alone.
     */
    public static boolean hasConnectionPoints(EditableObject obj, ViewController view) {
        n[] pts = obj == null ? null : obj.getConnectPoints();
        return pts != null && pts.length > 0;
    }

    public static boolean canMergeWithGroup(EditableObject obj) {
        return obj != null && obj.isGroupMember() && !obj.isLocked();
    }

    public static boolean isInView(GroupShape2 group, ViewController view) {
        return group != null && view != null && group.isVisibleInView();
    }

    /**
     * among is not read. A negative layer means any selection counts; otherwise at least one
     * selected object must be on that layer, so layer 2 with selected objects on layers 0 and 2
     * gives true.
     */
    public static boolean hasSelection(EditorController mediator, EditableObject[] among, int layer) {
        if (mediator == null) {
            return false;
        }
        EditableObject[] sel = mediator.getSelectedObjects();
        if (sel == null || sel.length == 0) {
            return false;
        }
        if (layer < 0) {
            return true;
        }
        for (EditableObject o : sel) {
            if (o != null && o.getLayer() == layer) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only for a FontGraphics whose gray flag is set; any other q gives false.
     */
    public static boolean isAnimationOutput(q g) {
        return g instanceof FontGraphics && ((FontGraphics) g).getGrayFlag();
    }

    /** 1 when painting to a print device, 0 on screen. */
    public static int getPaintMode(FontGraphics g) {
        // A null g is treated as screen output.
        return g != null && g.isPrintDevice() ? 1 : 0;
    }

    /** Bit 1: print device, bit 2: grey output. */
    public static int getRenderFlags(FontGraphics g) {
        if (g == null) {
            return 0;
        }
        // A print device with grey output gives 1 | 2 = 3; a null g gives 0.
        return (g.isPrintDevice() ? 1 : 0) | (g.getGrayFlag() ? 2 : 0);
    }

    /**
     * The key is unique only while the wrap type stays below 16; layout 2 with wrap 3 gives 2 * 16
     * + 3 = 35.
     */
    public static int getLayoutKey(EditableObject obj) {
        return obj.getLayoutType() * 16 + obj.getWrapTextType();
    }

    // ------------------------------------------------------------------ object lists

    public static EditableObject[] getChildren(EditableObject obj) {
        // Never returns null: a null object or a null child array yields a fresh empty array.
        if (obj == null) {
            return new EditableObject[0];
        }
        EditableObject[] c = obj.getChildren();
        return c == null ? new EditableObject[0] : c;
    }

    /** The members of the group an object stands in, or the object alone. */
    public static EditableObject[] getGroupMembers(EditableObject obj) {
        // When the root is null or the object itself, the result is a one-element array holding
        // obj; otherwise it holds the root's children, which include obj's siblings.
        EditableObject root = obj == null ? null : obj.getRoot();
        if (root != null && root != obj) {
            return getChildren(root);
        }
        return obj == null ? new EditableObject[0] : new EditableObject[]{obj};
    }

    /** Groups are replaced by their editable members, recursively. */
    public static EditableObject[] collectEditable(EditableObject[] objs) {
        // Expands groups recursively and keeps only editable leaves, in input order.
        List<EditableObject> out = new ArrayList<>();
        collect(objs, out, true);
        return out.toArray(new EditableObject[0]);
    }

    /**
     * A group is expanded whether or not it is editable itself, so its editable members still come
     * through; with expandGroups false, a group is kept only if it passes isEditable.
     */
    private static void collect(EditableObject[] objs, List<EditableObject> out, boolean expandGroups) {
        if (objs == null) {
            return;
        }
        for (EditableObject o : objs) {
            if (o == null) {
                continue;
            }
            if (expandGroups && o.isGroup()) {
                collect(o.getChildren(), out, true);
            } else if (isEditable(o)) {
                out.add(o);
            }
        }
    }

    /**
     * Groups stay whole here, and each entry is kept or dropped by isEditable alone.
     */
    public static EditableObject[] getEditableObjects(EditableObject[] objs) {
        List<EditableObject> out = new ArrayList<>();
        collect(objs, out, false);
        return out.toArray(new EditableObject[0]);
    }

    public static EditableObject[] toEditableObjects(EditableObject[] objs) {
        // clone() copies the array but not the objects, so both arrays share the same elements.
        return objs == null ? new EditableObject[0] : objs.clone();
    }

    public static EditableObject[] getSelectableObjects(EditableObject[] objs) {
        List<EditableObject> out = new ArrayList<>();
        if (objs != null) {
            for (EditableObject o : objs) {
                if (o != null && o.isSelectable()) {
                    out.add(o);
                }
            }
        }
        return out.toArray(new EditableObject[0]);
    }

    /** Drops revision marks from a selection. */
    public static EditableObject[] filterSelection(EditableObject[] objs) {
        // Null entries are dropped as well; comment objects stay, since only type 22 is tested.
        List<EditableObject> out = new ArrayList<>();
        if (objs != null) {
            for (EditableObject o : objs) {
                if (o != null && !isMarkObject(o)) {
                    out.add(o);
                }
            }
        }
        return out.toArray(new EditableObject[0]);
    }

    // ------------------------------------------------------------------ copies and links

    /** Copies take the layout of their originals, pair by pair. */
    public static void copyLayout(EditableObject[] from, EditableObject[] to) {
        // Pairs are matched by index up to the shorter length, so arrays of lengths 3 and 2 give
        // two pairs; a pair with a null side is skipped.
        int len = Math.min(from == null ? 0 : from.length, to == null ? 0 : to.length);
        for (int i = 0; i < len; i++) {
            if (from[i] == null || to[i] == null) {
                continue;
            }
            to[i].setLayoutType(from[i].getLayoutType());
            to[i].setWrapTextType(from[i].getWrapTextType());
            to[i].setHorAlignType(from[i].getHorAlignType());
            to[i].setVerAlignType(from[i].getVerAlignType());
            to[i].setHorAlignTo(from[i].getHorAlignTo());
            to[i].setVerAlignTo(from[i].getVerAlignTo());
        }
    }

    /**
     * Copies the hidden, locked and printable flags pair by pair, with the same length and null
     * rules as copyLayout.
     */
    public static void copyState(EditableObject[] from, EditableObject[] to) {
        int len = Math.min(from == null ? 0 : from.length, to == null ? 0 : to.length);
        for (int i = 0; i < len; i++) {
            if (from[i] != null && to[i] != null) {
                to[i].setHidden(from[i].isHidden());
                to[i].setLocked(from[i].isLocked());
                to[i].setPrintable(from[i].isPrintable());
            }
        }
    }

    /** Copies link to each other the way their originals are linked. */
    public static void copyLinks(EditableObject[] from, EditableObject[] to) {
        // For each original, every original whose id equals its link id is searched for; the
        // matching copy's id becomes the copy's link id. If from[0] links to from[2], to[0] gets
        // to[2]'s id; with no match the copy's link is left as it was, and with several matches
        // the last one wins.
        int len = Math.min(from == null ? 0 : from.length, to == null ? 0 : to.length);
        for (int i = 0; i < len; i++) {
            if (from[i] == null || to[i] == null) {
                continue;
            }
            int link = from[i].getLinkId();
            for (int j = 0; j < len; j++) {
                if (from[j] != null && to[j] != null && from[j].getId() == link) {
                    to[i].setLinkId(to[j].getId());
                }
            }
        }
    }

    /**
     * Hidden, locked and printable state is not copied here; copyState does that.
     */
    public static void updateClonedObjects(EditableObject[] from, EditableObject[] to) {
        copyLayout(from, to);
        copyLinks(from, to);
    }

    // ------------------------------------------------------------------ layout and refresh

    public static void refresh(EditableObject obj) {
        if (obj != null) {
            obj.refresh();
        }
    }

    /**
     * Children are refreshed before the parent's updateBounds, so the parent's bounds are computed
     * from children that are already up to date.
     */
    public static void refreshLayout(EditableObject obj) {
        if (obj == null) {
            return;
        }
        for (EditableObject c : getChildren(obj)) {
            refreshLayout(c);
        }
        obj.updateBounds();
    }

    public static void refreshAnchor(EditableObject group) {
        if (group != null) {
            group.updateBounds();
        }
    }

    /**
     * Anchors the object again to the cells under its corners after it moved on the sheet: the
     * start cell and offset from its top-left corner, the end cell and extent from its
     * bottom-right corner (as LayoutAdjuster does for the sheet's shapes).
     */
    public static void syncAnchor(EditableObject object, emo.book.model.SheetView sheet) {
        // Sheets that are not BaseTableView leave the anchor untouched. In each locateCell result,
        // index 0 is the row, 1 the column, and 2 and 3 the two offsets; the final flag is true
        // for the start corner and false for the end corner.
        if (object == null || !(sheet instanceof emo.book.model.BaseTableView)) {
            return;
        }
        emo.book.model.BaseTableView table = (emo.book.model.BaseTableView) sheet;
        float[] result = emo.commonkit.CellTextUtil.locateCell(table, object.getLeft(), object.getTop(), object, true);
        object.setStartCol((int) result[1]);
        object.setStartRow((int) result[0]);
        object.setStartXOffset(result[2]);
        object.setStartYOffset(result[3]);
        result = emo.commonkit.CellTextUtil.locateCell(table, object.getRight(), object.getBottom(), object, false);
        object.setEndCol((int) result[1]);
        object.setEndRow((int) result[0]);
        object.setExtentX(result[2]);
        object.setExtentY(result[3]);
    }

    public static void relayout(ShapeObject obj) {
        obj.recalc();
    }

    /**
     * recalc runs before updateBounds, so the bounds reflect the recomputed shape.
     */
    public static void updateLayout(ShapeObject obj) {
        obj.recalc();
        obj.updateBounds();
    }

    public static void update(EditableObject obj) {
        if (obj != null) {
            obj.update();
        }
    }

    /**
     * Updates the root of the object's group when there is one, else the object itself.
     */
    public static void updateTopLevel(EditableObject obj) {
        EditableObject root = obj == null ? null : obj.getRoot();
        update(root != null ? root : obj);
    }

    public static void layoutObject(EditableObject obj) {
        if (obj != null) {
            obj.recalc();
        }
    }

    /**
     * The view is set only after the recalculation; a null view skips that step.
     */
    public static void layoutShape(EditableObject obj, ViewController view) {
        layoutObject(obj);
        if (obj != null && view != null) {
            obj.setView(view, true);
        }
    }

    /**
     * textAttr is not read; this is the same as layoutShape.
     */
    public static void layoutText(EditableObject obj, ViewController view, int textAttr) {
        layoutShape(obj, view);
    }

    /**
     * controller is not read. Linked objects are laid out one level deep after obj, and null
     * entries are passed through to layoutObject, which ignores them.
     */
    public static void layoutLinked(EditableObject obj, EditorController controller) {
        if (obj == null) {
            return;
        }
        layoutObject(obj);
        EditableObject[] linked = obj.getLinkedObjects();
        if (linked != null) {
            for (EditableObject o : linked) {
                layoutObject(o);
            }
        }
    }

    /**
     * A result of 0 means nothing changed and sends no notification; view is not read.
     */
    public static void notifyLayout(ShapeObject obj, ViewController view, int result) {
        if (result != 0) {
            obj.notifyChanged();
        }
    }

    /**
     * Only the direct parent's bounds are updated; higher ancestors are not.
     */
    public static void placeInParent(EditableObject obj, ViewController view) {
        EditableObject parent = obj == null ? null : obj.getParent();
        if (parent != null) {
            parent.updateBounds();
        }
    }

    /** Grows the object to the size its content needs. */
    public static void resize(EditableObject obj) {
        // The size only grows: 50 by 10 with minimums 80 and 12 becomes 80 by 12, while 100 by 20
        // stays 100 by 20.
        if (obj == null) {
            return;
        }
        float w = Math.max(obj.getWidth(), obj.getMinWidth());
        float h = Math.max(obj.getHeight(), obj.getMinHeight());
        obj.setSize(w, h);
    }

    public static void resetLayout(EditableObject obj) {
        if (obj != null) {
            obj.setLayoutType((byte) 0);
            obj.setWrapTextType((byte) 0);
        }
    }

    public static void detachFromLayout(EditableObject obj) {
        if (obj != null) {
            obj.setInline(false);
        }
    }

    public static void attachToSheet(EditableObject obj, emo.book.model.Sheet sheet) {
        if (obj != null && sheet != null) {
            obj.setSheet(sheet);
        }
    }

    public static void attachTextObject(EditableObject obj, app.table.action.TextEditor editor) {
        if (obj != null && editor != null) {
            obj.setContentEditor(editor);
        }
    }

    /**
     * Clears the flags and the point pool; handleDistance and the strokes keep whatever values
     * were assigned to them.
     */
    public static void reset() {
        printMode = false;
        suppressEvents = false;
        eventsSuppressed = false;
        forceRelayout = false;
        updateFlag = false;
        workbookHolder = false;
        pointPool.clear();
    }

    // ------------------------------------------------------------------ undo

    /**
     * A snapshot of the connector geometry of the objects (their ends, handles and linked shapes),
     * put back on undo; null when none of them is a connector.
     */
    public static ObjectEditor.ObjectSnapshotEdit buildUndoEdit(EditableObject[] objs) {
        // Only objects whose shape data is an ElbowConnector go into the snapshot; every other
        // object in the array is left out of it.
        List<EditableObject> connectors = new ArrayList<>();
        if (objs != null) {
            for (EditableObject o : objs) {
                if (o != null && o.getShapeData() instanceof emo.elbow.ElbowConnector) {
                    connectors.add(o);
                }
            }
        }
        return connectors.isEmpty() ? null : new ObjectEditor.ObjectSnapshotEdit(connectors.toArray(new EditableObject[0]));
    }

    /** The bounds of the objects before a change, to be put back on undo. */
    private static Edit boundsSnapshot(EditableObject[] objs) {
        // One ShapeBoundsUndo per non-null object is added, holding its current x, y, width and
        // height; end() closes the compound edit before it is returned, and null or empty input
        // gives an empty closed edit.
        CompoundEdit edit = new CompoundEdit();
        if (objs != null) {
            for (EditableObject o : objs) {
                if (o != null) {
                    edit.addEdit(new ShapeBoundsUndo(o, new com.android.a.a.d.p.a(o.getX(), o.getY(), o.getWidth(), o.getHeight()), false, false));
                }
            }
        }
        edit.end();
        return edit;
    }

    public static Edit snapshotLayout(EditableObject[] objs) {
        return boundsSnapshot(objs);
    }

    /** Records the style of each object before a format reset, to be put back on undo. */
    public static Edit createStyleEdit(EditableObject[] objs) {
        return boundsSnapshot(objs);
    }

    /**
     * Four floats per object, in the order x, y, width, height, so object 1 fills f[4] to f[7]; a
     * null entry leaves its four slots at 0.
     */
    public static float[] captureBounds(EditableObject[] objs) {
        int n = objs == null ? 0 : objs.length;
        float[] f = new float[n * 4];
        for (int i = 0; i < n; i++) {
            if (objs[i] != null) {
                f[i * 4] = objs[i].getX();
                f[i * 4 + 1] = objs[i].getY();
                f[i * 4 + 2] = objs[i].getWidth();
                f[i * 4 + 3] = objs[i].getHeight();
            }
        }
        return f;
    }

    // ------------------------------------------------------------------ coordinates

    public static n newPoint() {
        // Only the pool access is locked; the last pooled entry is reused, and a new n.a is made
        // when the pool is empty.
        synchronized (pointPool) {
            if (!pointPool.isEmpty()) {
                return pointPool.remove(pointPool.size() - 1);
            }
        }
        return new n.a();
    }

    /**
     * p.a(0, 0) runs before p is pooled, and a released point may be handed out again by newPoint,
     * so the caller must not keep using it; once 64 are pooled, further points are not kept.
     */
    public static void releasePoint(n p) {
        if (p != null) {
            p.a(0, 0);
            synchronized (pointPool) {
                if (pointPool.size() < 64) {
                    pointPool.add(p);
                }
            }
        }
    }

    /**
     * A null origin adds no offset, so the mapping reduces to a plain scale.
     */
    private static double ox(n origin) {
        return origin == null ? 0 : origin.a();
    }

    private static double oy(n origin) {
        return origin == null ? 0 : origin.b();
    }

    /** Model point to view point: p x scale + origin. */
    public static n toViewPoint(n p, double sx, double sy, n origin) {
        // With p at (10, 5), sx 2, sy 3 and origin (100, 50), the result is (120, 65); a new n.a
        // is returned and p is not changed.
        return new n.a(p.a() * sx + ox(origin), p.b() * sy + oy(origin));
    }

    public static n toScreen(n p, double sx, double sy, n origin) {
        return toViewPoint(p, sx, sy, origin);
    }

    public static ag toScreen(ag s, double sx, double sy, n origin) {
        return toViewShape(s, sx, sy, origin);
    }

    /**
     * The origin offsets go to t.a before the scale goes to t.h, and the result is what t.a(s)
     * returns.
     */
    public static ag toViewShape(ag s, double sx, double sy, n origin) {
        com.android.a.a.d.a t = new com.android.a.a.d.a();
        t.a(ox(origin), oy(origin));
        t.h(sx, sy);
        return t.a(s);
    }

    /** Maps a rectangle to view space in place. */
    public static void toViewBounds(com.android.a.a.d.p r, double sx, double sy, n origin) {
        if (r != null) {
            // Only r.a() and r.b() receive the origin offset; r.d() and r.c() are scaled alone,
            // since the mapping adds the origin to positions but not to extents.
            r.a(r.a() * sx + ox(origin), r.b() * sy + oy(origin), r.d() * sx, r.c() * sy);
        }
    }

    public static void toViewBounds(ae r, double sx, double sy, n origin) {
        if (r != null) {
            // Positions are floored and sizes ceiled plus one, so the integer rectangle covers the
            // scaled one: r.a 10 and r.c 5 at sx 1.5 with no origin give x 15 and width ceil(7.5)
            // + 1 = 9.
            int x = (int) Math.floor(r.a * sx + ox(origin));
            int y = (int) Math.floor(r.b * sy + oy(origin));
            r.setBounds(x, y, (int) Math.ceil(r.c * sx) + 1, (int) Math.ceil(r.d * sy) + 1);
        }
    }

    /** View point to model point: (p - origin) / scale. */
    public static n toModelPoint(n p, double sx, double sy, n origin) {
        // The inverse of toViewPoint, so (120, 65) with the same scale and origin gives (10, 5)
        // back; a zero sx or sy divides by zero in double arithmetic.
        return new n.a((p.a() - ox(origin)) / sx, (p.b() - oy(origin)) / sy);
    }

    /**
     * inverse true maps from view to model, false from model to view.
     */
    public static n scale(n p, double sx, double sy, n origin, boolean inverse) {
        return inverse ? toModelPoint(p, sx, sy, origin) : toViewPoint(p, sx, sy, origin);
    }

    public static void applyViewTransform(com.android.a.a.d.p r, double sx, double sy, n origin) {
        toViewBounds(r, sx, sy, origin);
    }

    /** Rows of three points each: the corner, then the two control points of a curve. */
    public static n[][] toMatrix(n[] points) {
        // Points past the last full group of three are dropped: 7 points give 2 rows, and the 7th
        // is ignored; the rows share the point objects with the input array.
        int rows = points == null ? 0 : points.length / 3;
        n[][] out = new n[rows][3];
        for (int i = 0; i < rows; i++) {
            System.arraycopy(points, i * 3, out[i], 0, 3);
        }
        return out;
    }

    /**
     * The tolerance is half again the pixel count; hit tests pass HANDLE_SIZE / 2 = 4, giving 6.0.
     */
    public static double getTolerance(int pixels) {
        return pixels * 1.5;
    }

    public static double getHandleSize() {
        return HANDLE_SIZE;
    }

    // ------------------------------------------------------------------ geometry of objects

    public static ag getOutline(EditableObject obj, double sx, double sy, n origin) {
        // Uses the rotated shape; the five-argument form lets the caller choose.
        return toViewShape(obj.getShape(true), sx, sy, origin);
    }

    public static ag getOutline(EditableObject obj, double sx, double sy, n origin, boolean rotate) {
        return toViewShape(obj.getShape(rotate), sx, sy, origin);
    }

    public static com.android.a.a.d.p getTransformedBounds(ShapeObject obj, double sx, double sy, n origin) {
        // Passes false to computeShapeBounds, while the editor, simple and layout bounds below
        // pass true.
        return ShapeUtils2.computeShapeBounds(obj, sx, sy, origin, false);
    }

    public static com.android.a.a.d.p getEditorBounds(EditableObject obj, double sx, double sy, n origin) {
        return ShapeUtils2.computeShapeBounds(obj, sx, sy, origin, true);
    }

    public static com.android.a.a.d.p getSimpleBounds(ShapeObject obj, double sx, double sy, n origin) {
        return ShapeUtils2.computeShapeBounds(obj, sx, sy, origin, true);
    }

    public static com.android.a.a.d.p computeLayoutRect(EditableObject obj, double sx, double sy, n origin) {
        return ShapeUtils2.computeShapeBounds(obj, sx, sy, origin, true);
    }

    /** The text area of an object: its text geometry, or its bounds when it has none. */
    public static com.android.a.a.d.p getTextBounds(EditableObject obj, double sx, double sy, n origin) {
        // The text geometry is copied into a new p.a before mapping, because toViewBounds changes
        // its argument in place and the object's own geometry must stay in model space.
        com.android.a.a.d.p t = obj.getTextGeometry();
        if (t == null) {
            return getEditorBounds(obj, sx, sy, origin);
        }
        com.android.a.a.d.p r = new com.android.a.a.d.p.a(t.a(), t.b(), t.d(), t.c());
        toViewBounds(r, sx, sy, origin);
        return r;
    }

    public static ae getEditRect(ShapeObject obj, double sx, double sy, n origin) {
        return getEditorBounds(obj, sx, sy, origin).getBounds();
    }

    /** The four corners of a rectangle, turned about its centre by the object's angle. */
    public static n[] getCornerPoints(double x, double y, double right, double bottom, ShapeObject obj, n origin) {
        double w = right - x, h = bottom - y; // the caller (ShapeObject.computeCorners) passes the right and bottom edges
        // The corners turn about this centre, the angle is read in degrees and converted, and a
        // null obj means no rotation.
        double cx = x + w / 2;
        double cy = y + h / 2;
        double a = Math.toRadians(obj == null ? 0 : obj.getRotationAngle());
        double cos = Math.cos(a);
        double sin = Math.sin(a);
        double[][] c = {{x, y}, {x + w, y}, {x + w, y + h}, {x, y + h}};
        n[] out = new n[4];
        // Each corner's offset from the centre is rotated and the origin is added with no scaling;
        // a 10 by 10 square at (0, 0) turned 90 degrees sends corner (0, 0) to (10, 0). The points
        // come from newPoint, so callers may hand them back with releasePoint.
        for (int i = 0; i < 4; i++) {
            double dx = c[i][0] - cx;
            double dy = c[i][1] - cy;
            n p = newPoint();
            p.a(cx + dx * cos - dy * sin + ox(origin), cy + dx * sin + dy * cos + oy(origin));
            out[i] = p;
        }
        return out;
    }

    /**
     * One handle rectangle per view-space handle point, in the same order, so an index from
     * hitTestHandles matches an entry here.
     */
    public static ag[] getControlPoints(EditableObject obj, double sx, double sy, n origin) {
        n[] pts = getViewControlPoints(obj, sx, sy, origin);
        ag[] out = new ag[pts.length];
        for (int i = 0; i < pts.length; i++) {
            out[i] = handleRect(pts[i]);
        }
        return out;
    }

    public static n[] getViewControlPoints(EditableObject obj, double sx, double sy, n origin) {
        n[] pts = obj == null ? null : obj.getHandlePoints();
        if (pts == null) {
            return new n[0];
        }
        n[] out = new n[pts.length];
        for (int i = 0; i < pts.length; i++) {
            out[i] = toViewPoint(pts[i], sx, sy, origin);
        }
        return out;
    }

    /**
     * size is not read; the result equals getControlPoints.
     */
    public static ag[] getAdjustHandleShapes(EditableObject obj, double sx, double sy, n origin, double size) {
        return getControlPoints(obj, sx, sy, origin);
    }

    /**
     * A square of side HANDLE_SIZE centred on the rounded point: (20.4, 30.6) rounds to (20, 31)
     * and gives a square at (16, 27) of size 8.
     */
    private static ae handleRect(n p) {
        int half = HANDLE_SIZE / 2;
        return new ae((int) Math.round(p.a()) - half, (int) Math.round(p.b()) - half, HANDLE_SIZE, HANDLE_SIZE);
    }

    /** Index of the handle under the point, or -1. */
    public static int hitTestHandles(ViewController view, EditableObject obj, ac pt, double sx, double sy, n origin) {
        // view is not read. The first handle whose c(pt) value is within getTolerance(4) = 6.0
        // wins, so with overlapping handles the lower index is returned.
        n[] pts = getViewControlPoints(obj, sx, sy, origin);
        for (int i = 0; i < pts.length; i++) {
            if (pts[i].c(pt) <= getTolerance(HANDLE_SIZE / 2)) {
                return i;
            }
        }
        return -1;
    }

    public static int hitTestSelectionHandles(ViewController view, EditableObject obj, ac pt, double sx, double sy, n origin, boolean withRotate) {
        int hit = hitTestHandles(view, obj, pt, sx, sy, origin);
        // The rotation handle is tested only when no ordinary handle was hit, and it is reported
        // as 8.
        if (hit < 0 && withRotate && isRotatable(obj)) {
            n r = rotateHandle(obj, sx, sy, origin);
            if (r.c(pt) <= getTolerance(HANDLE_SIZE / 2)) {
                return 8;
            }
        }
        return hit;
    }

    /** 1 inside the outline, 2 on a handle, 0 elsewhere. */
    public static int getHitType(ViewController view, ShapeObject obj, ac pt, double sx, double sy, n origin) {
        // Handles are tested before the outline, so a handle that lies inside the shape reports 2
        // rather than 1.
        if (hitTestHandles(view, obj, pt, sx, sy, origin) >= 0) {
            return 2;
        }
        return getOutline(obj, sx, sy, origin).contains(pt) ? 1 : 0;
    }

    /** The connection point of the object nearest to the given view point, in view space. */
    public static n getNearestPoint(ViewController view, n near, ShapeObject obj, double sx, double sy, n origin, boolean any) {
        // view and any are not read. With a null near every distance is 0, and the strict
        // comparison keeps the first connection point; the returned value is the view-space copy.
        n[] pts = obj == null ? null : obj.getConnectPoints();
        if (pts == null || pts.length == 0) {
            return null;
        }
        n best = null;
        double bestD = Double.MAX_VALUE;
        for (n p : pts) {
            n v = toViewPoint(p, sx, sy, origin);
            double d = near == null ? 0 : v.c(near);
            if (d < bestD) {
                bestD = d;
                best = v;
            }
        }
        return best;
    }

    public static n getConnectionPoint(EditorController mediator, n near, EditableObject obj, double sx, double sy, n origin, boolean any) {
        // Objects that are not ShapeObject have no connection point and give null.
        return obj instanceof ShapeObject ? getNearestPoint(null, near, (ShapeObject) obj, sx, sy, origin, any) : null;
    }

    /** The top-centre point of the selection frame, where the rotation handle hangs. */
    public static n getSelectionFrame(ViewController view, n unused, EditableObject obj, double sx, double sy, n origin, boolean rotate) {
        // view, the second point and rotate are not read; the result is b.a() plus half of b.d(),
        // at b.b().
        com.android.a.a.d.p b = getEditorBounds(obj, sx, sy, origin);
        return new n.a(b.a() + b.d() / 2, b.b());
    }

    /**
     * handleDistance is subtracted in view pixels, so the handle keeps its spacing at any zoom,
     * and painting and hit testing move together when it changes.
     */
    private static n rotateHandle(EditableObject obj, double sx, double sy, n origin) {
        n top = getSelectionFrame(null, null, obj, sx, sy, origin, true);
        return new n.a(top.a(), top.b() - handleDistance);
    }

    // ------------------------------------------------------------------ painting

    public static com.android.a.a.aa createPaint(g color, boolean translucent) {
        // A translucent request returns a new g with alpha 128; otherwise the same color object
        // comes back.
        return translucent ? new g(color.getRed(), color.getGreen(), color.getBlue(), 128) : color;
    }

    public static g getBackgroundColor(EditableObject obj) {
        g c = obj == null ? null : obj.getFillColorValue();
        return c == null ? g.white : c;
    }

    public static g getDefaultTextColor(EditableObject obj) {
        g bg = getBackgroundColor(obj);
        // Weighted luma with weights 299, 587 and 114 per thousand: white fill gives 255 and black
        // text, pure blue (0, 0, 255) gives 29 and white text.
        int lum = (bg.getRed() * 299 + bg.getGreen() * 587 + bg.getBlue() * 114) / 1000;
        return lum < 128 ? g.white : g.black;
    }

    /**
     * The color and stroke are set on g2 and not restored, so later drawing on the same g2
     * inherits them.
     */
    private static void drawOutline(q g2, EditableObject obj, double sx, double sy, n origin, boolean dashed) {
        if (obj == null) {
            return;
        }
        g2.setColor(g.gray);
        g2.setStroke(dashed ? FRAME_STROKE : selectionStroke);
        g2.draw(getOutline(obj, sx, sy, origin));
    }

    public static void paintOutline(Object view, q g2, EditableObject obj, double sx, double sy, n origin, boolean dashed) {
        drawOutline(g2, obj, sx, sy, origin, dashed);
    }

    /**
     * A line edit draws a solid outline, anything else a dashed one; paintSelection passes false,
     * so selections get the dashed frame.
     */
    public static void paintBorder(Object view, q g2, EditableObject obj, double sx, double sy, n origin, boolean lineEdit) {
        drawOutline(g2, obj, sx, sy, origin, !lineEdit);
    }

    /**
     * Each handle is filled white and then outlined grey, so the border stays visible over the
     * fill.
     */
    public static void paintHandles(Object view, q g2, EditableObject obj, double sx, double sy, n origin) {
        for (n p : getViewControlPoints(obj, sx, sy, origin)) {
            ae r = handleRect(p);
            g2.setColor(g.white);
            g2.fill(r);
            g2.setColor(g.gray);
            g2.draw(r);
        }
    }

    /**
     * A filled circle of diameter HANDLE_SIZE centred on the rotation handle point; the
     * coordinates are truncated to int before the radius is subtracted.
     */
    public static void drawRotateHandle(FontGraphics g2, EditableObject obj, double sx, double sy, n origin) {
        n p = rotateHandle(obj, sx, sy, origin);
        int r = HANDLE_SIZE;
        g2.setColor(new g(0, 200, 0));
        g2.fillOval((int) p.a() - r / 2, (int) p.b() - r / 2, r, r);
    }

    public static void paintSelection(ViewController view, FontGraphics g2, EditableObject obj, double sx, double sy, n origin) {
        paintBorder(view, g2, obj, sx, sy, origin, false);
        paintHandles(view, g2, obj, sx, sy, origin);
    }

    /** A translucent grey copy of the outline, offset down and right by 3 pixels. */
    public static void paintShadow(FontGraphics g2, EditableObject obj, double sx, double sy, n origin) {
        // The origin is added after scaling, so moving it by 3 moves every outline point by 3 view
        // pixels at any zoom.
        n shifted = new n.a(ox(origin) + 3, oy(origin) + 3);
        g2.setColor(new g(0, 0, 0, 64));
        g2.fill(getOutline(obj, sx, sy, shifted));
    }

    public static com.android.a.a.x renderObject(EditableObject obj, boolean allowGroups) {
        return ShapeUtils2.renderShapesToImage(new EditableObject[]{obj}, allowGroups);
    }

    public static com.android.a.a.x renderGroup(EditableObject obj) {
        return renderObject(obj, true);
    }

    // ------------------------------------------------------------------ effect attributes

    private static int intAttr(AttributeTable t, int row, int column, int key) {
        // Values that fail CellRangeUtils.isValid come back as 0, so callers cannot tell a stored
        // 0 from an invalid value.
        int v = t.getShortValue(row, column, key);
        return CellRangeUtils.isValid(v) ? v : 0;
    }

    /**
     * Invalid floats come back as 0f, matching intAttr.
     */
    private static float floatAttr(AttributeTable t, int row, int column, int key) {
        float v = t.getFloatValue(row, column, key);
        return CellRangeUtils.isValidFloat(v) ? v : 0f;
    }

    public static double getInnerGlowSize(AttributeTable t, int row, int column) {
        return floatAttr(t, row, column, GLOW_INNER_SIZE);
    }

    public static int getGlowType(AttributeTable t, int row, int column) {
        return intAttr(t, row, column, GLOW_TYPE);
    }

    public static g getGlowColor(AttributeTable t, int row, int column) {
        // An invalid stored color goes through intAttr as 0 and so gives new g(0).
        return new g(intAttr(t, row, column, GLOW_COLOR));
    }

    public static int getGlowTransparency(AttributeTable t, int row, int column) {
        return intAttr(t, row, column, GLOW_TRANSPARENCY);
    }

    public static double getGlowRadius(AttributeTable t, int row, int column) {
        return floatAttr(t, row, column, GLOW_RADIUS);
    }

    public static int getShadowColor(AttributeTable t, int row, int column) {
        return intAttr(t, row, column, SHADOW_ON);
    }

    public static int getShadowColorIndex(AttributeTable t, int row, int column) {
        return intAttr(t, row, column, SHADOW_ALPHA);
    }

    public static float getShadowPreset(AttributeTable t, int row, int column) {
        return floatAttr(t, row, column, SHADOW_SCALE);
    }

    public static double getShadowOffsetX(AttributeTable t, int row, int column) {
        return emo.g.style.CharAttrs.getShadowOffsetX(t, row, column);
    }

    public static float getShadowOffsetY(AttributeTable t, int row, int column) {
        return emo.g.style.CharAttrs.getShadowOffsetY(t, row, column);
    }

    // ------------------------------------------------------------------ text editors and pages

    /** The text editor that has the focus in the presentation, if any. */
    public static emo.simpletext.control.STWord getActiveWord() {
        return emo.pg.ptext.PUtilities.getActiveEditor();
    }

    /** The text editor of the first text object among the objects. */
    public static emo.simpletext.control.STWord getWordFor(EditableObject[] objs) {
        // Only the first object whose content is a TextObject is used; its editor is returned even
        // when the lookup gives null, and later text objects are not tried.
        if (objs == null) {
            return null;
        }
        for (EditableObject o : objs) {
            if (o != null && o.getContent() instanceof app.wp.control.TextObject) {
                int type = ((app.wp.control.TextObject) o.getContent()).getEditorType();
                return emo.simpletext.control.ContentTypeUtil.getManager().getTextEditor(o.getRecord(), type);
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ text

    /** Splits on the separator, dropping empty items. */
    public static String[] splitItems(String s, char sep) {
        // Whatever ShapeUtils2.splitString returns, null and zero-length parts are removed, so a
        // run of separators adds no empty entries.
        List<String> out = new ArrayList<>();
        for (String part : ShapeUtils2.splitString(s, sep)) {
            if (part != null && part.length() > 0) {
                out.add(part);
            }
        }
        return out.toArray(new String[0]);
    }
}
