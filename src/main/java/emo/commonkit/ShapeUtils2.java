/*
 * Static helpers for editable shapes. They scale and offset shapes, work out their bounds, render
 * one or more shapes to an offscreen image, walk parent chains and collect index lists
 * recursively. Other helpers rebuild a document's object rows, snap points to a grid and split
 * strings. Several results are shared static objects: tempRect, tempBounds, transform and
 * defaultOrigin are rewritten by later calls, so a caller that keeps one must copy it first.
 * refreshAllLayers refreshes rows 49, 65 and 62 in that order, and maxZOrder carries the running
 * highest z-order from one row to the next.
 */
package emo.commonkit;

import android.view.View;
import android.view.ViewGroup;

import com.android.a.a.ae;
import com.android.a.a.af;
import com.android.a.a.ag;
import com.android.a.a.q;
import com.android.a.a.x;
import com.android.a.a.d.a;
import com.android.a.a.d.n;
import com.android.a.a.d.p;
import com.android.a.a.e.e;

import emo.api.chart.ChartContext;
import emo.api.chart.ChartElement;
import emo.editor.control.EditableObject;
import emo.editor.control.GridSettings;
import emo.editor.control.SolidObjectEditor;
import emo.book.model.SheetViewport;
import app.table.action.TextEditor;
import app.doors.DoorsRecord;
import emo.gradient.GradientSpec;
import emo.elbow.ShapeObject;
import emo.pg.model.PresentationModel;
import emo.simpletext.control.STWord;
import emo.ss.i.render.PreviewRenderer;
import emo.style.PictureObject;

import java.util.ArrayList;

public class ShapeUtils2 {

    public static boolean dirty = false;

    /**
     * Next free z-order after refreshLayer. Each refresh starts from maxZOrder - 1 and only raises
     * it, so the value never falls across layers or documents.
     */
    public static int maxZOrder = 0;

    public static float[][] layoutTable = new float[][]{{0.0f, 0.0f, -135.0f, 0.5f, 0.0f, 36.0f}, {0.0f, 0.0f, -45.0f, 0.5f, 0.0f, 36.0f}, {0.0f, 0.0f, 45.0f, 0.5f, 0.0f, 36.0f}, {0.0f, 0.0f, -135.0f, 0.5f, 0.0f, 36.0f}, {-25.0f, 25.0f, 0.0f, 0.0f, 1.0f, 36.0f}, {-25.0f, -25.0f, 0.0f, 0.0f, 1.0f, 36.0f}, {0.0f, 0.0f, 90.0f, 0.5f, 1.0f, 72.0f}, {0.0f, 0.0f, 45.0f, 0.5f, 1.0f, 72.0f}, {25.0f, 25.0f, 0.0f, 0.0f, 1.0f, 36.0f}, {25.0f, -25.0f, 0.0f, 0.0f, 1.0f, 36.0f}, {0.0f, 0.0f, -135.0f, 0.5f, 1.0f, 72.0f}, {0.0f, 0.0f, -90.0f, 0.5f, 1.0f, 72.0f}, {-25.0f, 25.0f, 0.0f, 0.0f, 1.0f, 72.0f}, {-25.0f, -25.0f, 0.0f, 0.0f, 1.0f, 72.0f}, {0.0f, 0.0f, 90.0f, 0.5f, 1.0f, 9600.0f}, {0.0f, 0.0f, 45.0f, 0.5f, 1.0f, 9600.0f}, {25.0f, 25.0f, 0.0f, 0.0f, 1.0f, 72.0f}, {25.0f, -25.0f, 0.0f, 0.0f, 1.0f, 72.0f}, {0.0f, 0.0f, -135.0f, 0.5f, 1.0f, 9600.0f}, {0.0f, 0.0f, -90.0f, 0.5f, 1.0f, 9600.0f}};

    /**
     * Scratch object reused by transformShapeAdjusted for every shape that is not a p. It is set
     * from the origin and then the scale on each call, so results from earlier calls must not be
     * relied on.
     */
    public static a transform = new a();

    /**
     * Used whenever a caller passes a null origin. Both transformShapeAdjusted and
     * computeShapeBoundsWithFlags reset it with a(0.0, 0.0) before use, so any value stored in it
     * is lost on the next such call.
     */
    public static final n defaultOrigin = new n.b();

    /**
     * Same as transformShapeAdjusted with adjustOrigin false, so scale 1 with a null or default
     * origin hands back the input shape itself.
     */
    public static ag transformShape(ag shape, double sx, double sy, n origin) {
        return transformShapeAdjusted(shape, sx, sy, origin, false);
    }


    /** Whether the object (a shape holding the text) keeps its place and size (see EditableObject.isFixed). */
    public static boolean isFixed(Object object) {
        return object instanceof EditableObject && ((EditableObject) object).isFixed();
    }

    // choice: Ctrl+Enter leaves a text box (and does not break the line) unless this is switched off.
    public static boolean ctrlKeyEnabled = true;

    public static ag transformShapeAdjusted(ag shape, double sx, double sy, n origin, boolean adjustOrigin) {
        // Shortcut that returns the same object when nothing would change. Setting adjustOrigin to
        // true forces the transform path even at scale 1 with no origin.
        if (!adjustOrigin && (origin == null || origin.equals(defaultOrigin)) && sx == 1.0 && sy == 1.0)
            return shape;
        if (origin == null) {
            origin = defaultOrigin;
            origin.a(0.0, 0.0);
        }
        // A p input yields the shared tempRect: the corner is scaled and offset, and the extents
        // are only scaled. For example, a() 10 with sx 2 and origin.a() 5 gives 25, while d() 4
        // gives 8. A negative scaled extent, as from a negative sx, collapses the whole result to
        // zeros.
        if (shape instanceof p) {
            p rect = (p) shape;
            tempRect.a((rect.a() * sx + origin.a()), (rect.b() * sy + origin.b()), rect.d() * sx, rect.c() * sy);
            if (tempRect.d() < 0 || tempRect.c() < 0)
                tempRect.a(0, 0, 0, 0);
            return tempRect;
        }
        // Every non-p shape is mapped by the shared transform after it is set from the origin and
        // then the scale.
        transform.a(origin.a(), origin.b());
        transform.h(sx, sy);
        return (transform.a(shape));
    }

    /**
     * For rotations in [45, 135) or [225, 315), rect is rewritten in place with width and height
     * swapped around the same centre. For example, (0, 0, 10, 4) at 90 has centre (5, 2) and
     * becomes (3, -3, 4, 10). The rotation is not wrapped here, so 450 or -90 leaves rect
     * unswapped, while isRotatedVertical would wrap them first.
     */
    public static final p.b swapBoundsForRotation(EditableObject eo, p.b rect) {
        double cv = eo.getRotation();
        if ((cv >= 45.0 && cv < 135.0) || (cv >= 225.0 && cv < 315.0)) {
            double pcx = rect.a() + rect.d() / 2.0;
            double pcy = rect.b() + rect.c() / 2.0;
            double width = rect.d();
            double height = rect.c();
            rect.a((pcx - height / 2.0), (pcy - width / 2.0), height, width);
        }
        return rect;
    }

    /**
     * Grows rect in place to the smallest box covering both itself and the given box. ow and oh
     * are far edges, not sizes, until they are turned into extents below. For example, rect (0, 0,
     * 10, 10) with the box (5, 5, 10, 10) becomes (0, 0, 15, 15).
     */
    public static final p intersectRect(double x, double y, double width, double height, p rect) {
        double ox = x < rect.a() ? x : rect.a();
        double oy = y < rect.b() ? y : rect.b();
        double ow = x + width > rect.a() + rect.d() ? (x + width) : rect.a() + rect.d();
        double oh = y + height > rect.b() + rect.c() ? (y + height) : rect.b() + rect.c();

        rect.a(ox, oy, (ow - ox), (oh - oy));
        return rect;
    }

    /**
     * isSimpleBase is false, so the 3-unit border pad below may apply.
     */
    public static p computeShapeBounds(EditableObject eo, double sx, double sy, n origin, boolean ignoreFlip) {
        return computeShapeBoundsWithFlags(eo, sx, sy, origin, ignoreFlip, false);
    }

    public static p computeShapeBoundsWithFlags(
            EditableObject eo,
            double sx,
            double sy,
            n origin,
            boolean ignoreFlip,
            boolean isSimpleBase) {
        p bounds = eo.getRealBounds();
        double dRealX = bounds.a();
        double dRealY = bounds.b();

        int typeId = eo.getType();
        // A type-20 object's parent is cast and used without a null check, so such an object must
        // have an EditableObject parent. The parent's centre at scale 1 is added to the corner.
        if (typeId == 20) {
            EditableObject parent = (EditableObject) eo.getParent();
            n offset = parent.getCenter(1.0, 1.0, null);
            dRealX = dRealX + offset.a();
            dRealY = dRealY + offset.b();
        } else if (typeId == 26) {
            EditableObject container = (EditableObject) eo.getParent();
            // A type-26 object without a container keeps its own corner.
            if (container != null) {
                n origin1 = container.getOrigin();
                dRealX = dRealX + origin1.a();
                dRealY = dRealY + origin1.b();
            }
        }

        double realW = bounds.d();
        double realH = bounds.c();

        // Flipped extents are made positive while keeping the covered span. For example, a width
        // of -10 at x 30 becomes width 10 at x 20.
        if (ignoreFlip) {
            if (realW < 0)
                dRealX = dRealX + realW;
            if (realH < 0)
                dRealY = dRealY + realH;
            if (realW < 0)
                realW = -realW;
            if (realH < 0)
                realH = -realH;
        }

        if (origin == null) {
            origin = defaultOrigin;
            origin.a(0.0, 0.0);
        }

        double boundsX = dRealX * sx + origin.a();
        double boundsY = dRealY * sy + origin.b();
        double finalW = realW * sx;
        double finalH = realH * sy;

        // The ancestor check runs before the pad step because it decides both whether the pad
        // applies and whether the box is recentred.
        boolean hasGroup = hasAncestorOfType22(eo);

        if (!isSimpleBase) {
            boolean needsBorderOffset = false;

            // Simple shapes with a solid editor get the pad unless they sit under a type-22
            // ancestor and are not independent. Type 21 always gets it.
            if (ShapeUtils.isSimpleShape(eo) && eo.getSolidEditor() != null) {
                if (!hasGroup || eo.isIndependent()) {
                    needsBorderOffset = true;
                }
            }

            if (typeId == 21) {
                needsBorderOffset = true;
            }

            if (needsBorderOffset) {
                // The pad always grows outward by 3 on each side. With a positive width the corner
                // moves back by 3 and the width grows by 6. With a negative width, which extends
                // backward from the corner, the corner moves forward by 3 and the width falls by
                // 6.
                if (finalW >= 0)
                    boundsX = boundsX - 3;
                else
                    boundsX = boundsX + 3;

                if (finalH >= 0)
                    boundsY = boundsY - 3;
                else
                    boundsY = boundsY + 3;

                if (finalW >= 0)
                    finalW = finalW + 6;
                else
                    finalW = finalW - 6;

                if (finalH >= 0)
                    finalH = finalH + 6;
                else
                    finalH = finalH - 6;
            }
        }

        // Dependent members of a type-22 ancestor keep their size but are shifted so their centre
        // equals getCenter(sx, sy, origin). For example, the box (0, 0, 10, 10) with centre (8, 5)
        // moves to (3, 0).
        if (hasGroup && !eo.isIndependent()) {
            n center = eo.getCenter(sx, sy, origin);
            double centerX = boundsX + finalW / 2;
            double centerY = boundsY + finalH / 2;
            boundsX += center.a() - centerX;
            boundsY += center.b() - centerY;
        }

        return new p.a(boundsX, boundsY, finalW, finalH);
    }

    /**
     * Renders without a background fill.
     */
    public static x renderShapesToImage(EditableObject[] shapes, boolean allowGroups) {
        return renderShapesToImageWithBackground(shapes, allowGroups, false);
    }

    public static x renderShapesToImageWithBackground(EditableObject[] shapes,
                                                                  boolean allowGroups,
                                                                  boolean withBackground) {
        if (shapes == null || shapes.length == 0)
            return null;
        // Without allowGroups, only a single shape of type 0, 3, 14 or 2 is rendered; anything
        // else yields null.
        if (!allowGroups && (shapes == null || shapes.length != 1 ||
                (shapes[0].getType() != 0 && shapes[0].getType() != 3 && shapes[0].getType() != 14 && shapes[0].getType() != 2)))
            return null;

        // Compute union bounds
        boolean firstModified = shapes[0].getEffect() != null || shapes[0].hasEffect();
        shapes[0].setIncludeEffect(firstModified);
        p.b bounds = shapes[0].getBounds(4);
        shapes[0].setIncludeEffect(firstModified);

        for (int i = 1; i < shapes.length; i++) {
            // The first bounds are cloned before the first union, so p.union writes into a copy
            // rather than into the object returned by shapes[0].getBounds(4).
            if (i == 1)
                bounds = (p.b) bounds.clone();
            boolean modified = shapes[i].getEffect() != null || shapes[i].hasEffect();
            shapes[i].setIncludeEffect(modified);
            p.union(bounds, shapes[i].getBounds(4), bounds);
            shapes[i].setIncludeEffect(modified);
        }

        // The size is the truncated extent plus 1. Sizes above 3000 are replaced by fixed values
        // rather than scaled: a width of 3000.9 gives 3001 and then 1024. Zero or negative sizes
        // become 1.
        int imgW = (int) bounds.d() + 1;
        int imgH = (int) bounds.c() + 1;

        if (imgW > 3000) imgW = 1024;
        else if (imgW <= 0) imgW = 1;

        if (imgH > 3000) imgH = 768;
        else if (imgH <= 0) imgH = 1;

        // The translation moves the union's corner to the image's (0, 0).
        n translate = new n.a(-1.0 * bounds.a, 1.0 * -bounds.b);

        // editor and isWordArt come from shapes[0] only, yet they steer the background, the
        // preview listener and the draw flag for every shape in the loop.
        boolean isWordArt = (shapes[0].getType() == 1001);
        SolidObjectEditor editor = shapes[0].getSolidEditor();
        // A type-0 first shape whose editor is a PictureObject returns that object's own image and
        // draws nothing.
        if (shapes[0].getType() == 0 && editor instanceof PictureObject)
            return ((PictureObject) editor).getImage();

        e bm = new e(imgW, imgH, (withBackground && !isWordArt) ? 1 : 2);
        q g = (q) bm.getGraphics();
        g.setRenderingHint(af.b, af.c);
        g.clipRect(0, 0, imgW, imgH);

        // The image is filled with the colour g.c only when a background is requested and the
        // first shape is not type 1001.
        if (withBackground && !isWordArt) {
            g.setColor(com.android.a.a.g.c);
            g.fillRect(0, 0, imgW, imgH);
        }

        STWord word = null;
        boolean wasOutlook = false;

        // The text editor's manager is forced active for drawing, and its earlier state is put
        // back after the loop.
        if (editor instanceof TextEditor) {
            word = ((TextEditor) editor).getEWord();
            if (word != null) {
                wasOutlook = word.getAWManager().isActive();
                word.getAWManager().setActive(true);
            }
        }

        for (int i = 0; i < shapes.length; i++) {
            ChartContext drawView = null;
            int origW = 0;
            int origH = 0;

            // For a chart, a failure in getDrawView skips the shape entirely, including the
            // listener reset at the end of the loop. Otherwise the view's current size is kept so
            // it can be restored after drawing.
            if (shapes[i] != null && shapes[i].getSolidEditor() instanceof ChartElement) {
                ChartElement chart = (ChartElement) shapes[i].getSolidEditor();
                if (chart != null) {
                    try {
                        drawView = chart.getDrawView();
                    } catch (Exception ex) {
                        continue;
                    }
                    chart.setEditable(true);
                    origW = ((View) drawView).getWidth();
                    origH = ((View) drawView).getHeight();
                }
            }

            // The layout mode is set to 0 only for the draw and then put back.
            int origLayoutMode = shapes[i].getLayoutMode();
            if (origLayoutMode != 0)
                shapes[i].setLayoutMode((byte) 0);

            boolean origSelected = shapes[i].isSelected();

            if (editor instanceof SheetViewport && ((SheetViewport) editor).isPreviewMode())
                PreviewRenderer.setListener(shapes[i]);

            // Selection is switched off for the draw and then restored to its earlier value.
            shapes[i].setSelected(null, false);
            // Drawn at scale 1 through the shared translation. The last flag is true for type 1001
            // or when a background is drawn.
            shapes[i].draw(g, 1.0, 1.0, translate, true, true, isWordArt || withBackground);
            shapes[i].setSelected(null, origSelected);

            if (origLayoutMode != 0)
                shapes[i].setLayoutMode((byte) origLayoutMode);

            // The chart view is restored only when it had a non-zero size before drawing. Any
            // exception from this step is ignored.
            if (drawView != null && origW * origH != 0) {
                float scaleFactor = 1.0f;
                try {
                    if (shapes[i].getAppType() == 2 && shapes[i].getSheetRef() != null) { // choice: the host is the shape's record, as ChartShapeUndo.clear's first-commit getHost() (joined to getSheetRef); its (100, 0) holds the presentation model (ColorHelper.getRecordModel)
                        Object params = shapes[i].getSheetRef().getProperty(100, 0);
                        if (params instanceof PresentationModel)
                            scaleFactor = ((PresentationModel) params).getSlideZoom() / 100.0f;
                    }

                    // A zoom of 0 leaves the view's scales untouched.
                    if (scaleFactor != 0.0f) {
                        drawView.setWidthScale(scaleFactor);
                        drawView.setHeightScale(scaleFactor);
                    }

                    ViewGroup.LayoutParams layout = ((View) drawView).getLayoutParams();
                    layout.width = origW;
                    layout.height = origH;
                    ((View) drawView).setLayoutParams(layout);
                } catch (Exception ex) {
                }
            }

            // Cleared after every drawn shape, whether or not a listener was set for it.
            PreviewRenderer.setListener((EditableObject) null);
        }

        if (word != null)
            word.getAWManager().setActive(wasOutlook);

        return bm;
    }

    /**
     * Walks up to the root and returns it only if it is type 21. The result is null for type-20
     * objects, objects without a parent and other root types. The object itself is never returned,
     * even when it is a type-21 root.
     */
    public static final EditableObject findTopGroup(EditableObject eo) {
        if (eo == null || eo.getType() == 20)
            return null;

        EditableObject parent = (EditableObject) eo.getParent();
        if (parent != null) {
            while (parent.getParent() != null) {
                parent = (EditableObject) parent.getParent();
            }
            if (parent.getType() == 21)
                return parent;
        }
        return null;
    }

    /**
     * Applies only to a one-element array. A simple shape is returned as is. For a group, the
     * result is its one selected member, and only when exactly one member is selected and that
     * member is simple. One selected member that is not simple still gives null.
     */
    public static final EditableObject findSingleSelectedMember(EditableObject[] shapes) {
        if (shapes == null || shapes.length != 1)
            return null;

        if (ShapeUtils.isSimpleShape(shapes[0]))
            return shapes[0];

        if (!shapes[0].isGroup())
            return null;

        EditableObject[] members = shapes[0].getMembers();
        int count = 0;
        EditableObject selected = null;

        for (int i = members.length - 1; i >= 0; i--) {
            if (members[i].isSelected()) {
                count++;
                if (ShapeUtils.isSimpleShape(members[i]))
                    selected = members[i];
            }
        }

        return count == 1 ? selected : null;
    }

    /**
     * Uses scale 1, no translation and no flip handling.
     */
    public static ArrayList<Integer> collectShapeIndices(EditableObject obj,
                                                                         ArrayList<Integer> indices,
                                                                         boolean includeUnselected) {
        return collectShapeIndicesRecursive(obj, indices, includeUnselected, 1.0, 1.0, null, false);
    }

    /**
     * Appends obj's own indices first and then recurses into each child, in order, returning the
     * same list it was given. obj itself is always included. When includeUnselected is false,
     * selected children and their whole subtrees are skipped. A null obj or list returns the list
     * unchanged.
     */
    public static ArrayList<Integer> collectShapeIndicesRecursive(EditableObject obj,
                                                                                  ArrayList<Integer> indices,
                                                                                  boolean includeUnselected,
                                                                                  double scaleX,
                                                                                  double scaleY,
                                                                                  n translate,
                                                                                  boolean ignoreFlip) {
        if (obj == null || indices == null)
            return indices;

        int[] objIndices = obj.getIndices(includeUnselected, scaleX, scaleY, translate, ignoreFlip);
        if (objIndices != null) {
            for (int i = 0; i < objIndices.length; i++) {
                indices.add(objIndices[i]);
            }
        }

        if (obj.hasChildren()) {
            EditableObject[] members = obj.getChildren();
            if (members != null) {
                for (int i = 0; i < members.length; i++) {
                    if (includeUnselected || !members[i].isSelected()) {
                        indices = collectShapeIndicesRecursive(members[i], indices,
                                includeUnselected, scaleX, scaleY, translate, ignoreFlip);
                    }
                }
            }
        }
        return indices;
    }

    /**
     * Collects every object with includeUnselected true. A null list stays null, because each
     * recursive call returns early.
     */
    public static ArrayList<Integer> collectShapeIndicesAll(EditableObject[] objs,
                                                                             ArrayList<Integer> indices) {
        if (objs != null) {
            for (int i = 0; i < objs.length; i++) {
                indices = collectShapeIndices(objs[i], indices, true);
            }
        }
        return indices;
    }

    /**
     * Fixes negative extents in place through the fields. A negative c moves a back by c and makes
     * c positive, and d does the same with b. For example, a 10 with c -4 becomes a 6 with c 4.
     */
    public static final void normalizeBounds(p.b r) {
        if (r.c < 0) {
            r.a += r.c;
            r.c = -r.c;
        }
        if (r.d < 0) {
            r.b += r.d;
            r.d = -r.d;
        }
    }

    public static void drawGradientToCanvas(com.android.a.a.p g, GradientSpec gs, ae rect) {
        drawGradientToCanvasEx(g, gs, rect, false);
    }

    /**
     * Paints the gradient into an offscreen image of rect's size, using a copy of gs rebuilt at
     * (0, 0) so the gradient starts at the image corner. The image is then drawn at rect.a,
     * rect.b. A zero or negative size draws nothing. relative is passed for both of the last two
     * flags.
     */
    public static void drawGradientToCanvasEx(com.android.a.a.p g, GradientSpec gs, ae rect, boolean relative) {
        if (rect.c > 0 && rect.d > 0) {
            e bm = new e(rect.c, rect.d, 2);
            q g2 = (q) bm.getGraphics();

            GradientSpec localGs = new GradientSpec(
                    gs.getType(), gs.getMode(),
                    new ae(0, 0, rect.c, rect.d),
                    gs.getWeights(), gs.getColors(),
                    relative, relative);

            g2.setPaint(localGs);
            g2.fillRect(0, 0, rect.c, rect.d);
            g.drawImage(bm, rect.a, rect.b, rect.c, rect.d, null);
        }
    }

    public static void attachChildrenToParents(DoorsRecord doc) {
        // Only documents of type 1 are handled. Each non-null object in row 49 is attached to its
        // linked parent, if it has one.
        if (doc == null || doc.getDocType() != 1)
            return;

        int count = doc.rowLength(49);
        for (int i = 0; i < count; i++) {
            EditableObject eo = (EditableObject) doc.getObject(49, i);
            if (eo != null) {
                EditableObject parent = eo.getLinkedParent();
                if (parent != null) {
                    parent.attachChild(eo);
                }
            }
        }
    }

    /**
     * The first pass rebinds each object's solid editor and initializes the object. It prepares
     * rendering for special kinds and raises the highest z-order seen. The second pass re-lays out
     * only objects with an attachment, and only after every object in the row has been through the
     * first pass.
     */
    private static final void refreshLayer(DoorsRecord doc, int layerType) {
        int count = doc.rowLength(layerType);
        // Starting one below maxZOrder keeps the counter from falling. For example, a start of 5
        // and z-orders {2, 7} give 8, and an empty row leaves 5.
        int maxExistingZ = maxZOrder - 1;

        for (int i = 0; i < count; i++) {
            EditableObject eo = (EditableObject) doc.getObject(layerType, i);
            if (eo == null)
                continue;

            SolidObjectEditor solid = eo.getSolidEditor();
            if (solid != null) {
                solid.setSolidObject(eo);
                solid.getContentType();
            }

            int shapeType = eo.getType();

            if (shapeType == 3)
                eo.setDocument(doc);
            eo.initialize();

            // Kinds 32 to 40, 502 and 503 must have ShapeObject geometry, because it is cast
            // without a check.
            if (isSpecialType(eo.getShapeKind(), true)) {
                ShapeObject shapeObj = (ShapeObject) eo.getGeometry();
                shapeObj.prepareRender(eo);
                EditableObject renderer = shapeObj.getRenderer();
                if (renderer != null) {
                    shapeObj.setCount(renderer.getId());
                }
                EditableObject editorRenderer = shapeObj.getEditorRenderer();
                if (editorRenderer != null) {
                    shapeObj.setIndexValue(editorRenderer.getId());
                }
            }

            int[] indices = eo.getZOrders();
            if (indices != null) {
                for (int j = indices.length - 1; j >= 0; j--) {
                    if (indices[j] > maxExistingZ)
                        maxExistingZ = indices[j];
                }
            }
        }

        maxZOrder = maxExistingZ + 1;

        for (int i = 0; i < count; i++) {
            EditableObject eo = (EditableObject) doc.getObject(layerType, i);
            if (eo != null && eo.getAttachment() != null) {
                // Both flags are set around relayout and cleared afterwards in the same order.
                eo.setInitializing(true);
                eo.setUpdating(true);
                eo.relayout();
                eo.setInitializing(false);
                eo.setUpdating(false);
            }
        }
    }

    public static transient boolean enabled = false;

    /**
     * Shared list created on first use by splitString and cleared after each call.
     */
    private static ArrayList splitBuffer = null;

    public static final void setBusy(boolean busy) {
        ShapeUtils2.busy = busy;
    }

    public static final boolean isBusy() {
        return busy;
    }

    /**
     * Wraps the angle into [0, 360) before testing. For example, -90 becomes 270 and 450 becomes
     * 90, so both return true. Only one 360 is added, so -450 ends at -90 and returns false.
     */
    public static final boolean isRotatedVertical(float rotation) {
        if (rotation < 0)
            rotation += 360;
        if (rotation >= 360)
            rotation %= 360.0f;

        return (rotation >= 45 && rotation < 135) ||
                (rotation >= 225 && rotation < 315);
    }

    public static boolean isSimpleType(int id) {
        return id == 0 || id == 20;
    }

    // Kinds 32 to 40 always count; 502 and 503 only when includeMov is set
    public static boolean isSpecialType(int id, boolean includeMov) {
        if (id >= 32 && id <= 40)
            return true;
        return includeMov && (id == 502 || id == 503);
    }

    /**
     * Snaps out in place to the nearest grid point and returns true. It acts only when exactly one
     * of isConstrainGrid and forceSnap is true, so forcing a snap on a grid that is already
     * constrained returns false.
     */
    public static final boolean snapToGrid(GridSettings grid, boolean forceSnap,
                                            n out,
                                            double step,
                                            n offset) {
        if (!(grid.isConstrainGrid() && !forceSnap) && !(!grid.isConstrainGrid() && forceSnap)) {
            return false;
        }

        n origin = grid.getOrigin();
        double tx = (offset != null) ? offset.a() : 0.0;
        double ty = (offset != null) ? offset.b() : 0.0;

        // The origin and the cell size are both multiplied by step, and the offset is added to the
        // origin.
        origin.a(origin.a() * step + tx, origin.b() * step + ty);

        double w = grid.getGridWidth() * step;
        double h = grid.getGridHeight() * step;

        // Adding half a cell before floor rounds to the nearest line, with halves going up. With
        // origin 0 and width 10, 14 gives 10 and 15 gives 20.
        out.a(Math.floor((out.a() - origin.a() + w / 2) / w) * w + origin.a(),
                Math.floor((out.b() - origin.b() + h / 2) / h) * h + origin.b());

        return true;
    }

    /**
     * Each delimiter ends a field. A leading or doubled delimiter gives an empty string, and a
     * trailing one adds nothing. For example, "a,,b," gives [a, "", b], ",a" gives ["", a], and
     * "," gives [""]. A null or empty input gives an empty array.
     */
    public static String[] splitString(String str, char delimiter) {
        if (str == null || str.length() < 1) {
            return new String[0];
        }

        int i = 0;
        int length = str.length();
        if (splitBuffer == null) {
            splitBuffer = new ArrayList(4);
        }

        String[] result;
        synchronized (splitBuffer) {
            int start = 0;
            while (i < length) {
                char c = str.charAt(i);
                if (c != delimiter) {
                    i++;
                    continue;
                }
                if (i != start) {
                    splitBuffer.add(str.substring(start, i));
                } else {
                    splitBuffer.add("");
                }

                start = i + 1;
                if (start >= length) {
                    start = length;
                    break;
                }
                i = start;
            }

            if (start < length) {
                splitBuffer.add(str.substring(start));
            }

            // The fields are copied into a new array before the shared buffer is cleared.
            result = new String[splitBuffer.size()];
            splitBuffer.toArray(result);
        }
        splitBuffer.clear();
        return result;
    }

    /**
     * Returns bits 2 and 3 moved down, in the range 0 to 3. For example, 13 gives 3.
     */
    public static int getShapeFlagBits(int flags) {
        return (flags & 12) >> 2;
    }

    public static final p unionBounds(EditableObject[] objs) {
        if (objs == null)
            return null;

        int count = objs.length;
        if (count < 1)
            return null;

        float minX = Float.MAX_VALUE;
        float minY = Float.MAX_VALUE;
        p result = null;

        for (int i = 0; i < count; i++) {
            EditableObject obj = objs[i];

            // Each object's box is loaded into the shared tempBounds, swapped for rotation and
            // normalized. The first box is cloned because tempBounds is reused for every object,
            // and later boxes grow that copy in place through intersectRect.
            tempBounds.b(obj.getX(), obj.getY(), obj.getWidth(), obj.getHeight());
            tempBounds = swapBoundsForRotation(obj, tempBounds);

            if (minX > tempBounds.a())
                minX = (float) tempBounds.a();
            if (minY > tempBounds.b())
                minY = (float) tempBounds.b();

            normalizeBounds(tempBounds);
            p.b current = tempBounds;

            if (result != null) {
                result = intersectRect(current.a(), current.b(),
                        current.d(), current.c(), result);
            } else {
                result = (p.b) current.clone();
            }
        }

        if (result == null) {
            float fallbackX = (minX == Float.MAX_VALUE) ? 0.0f : minX;
            float fallbackY = (minY == Float.MAX_VALUE) ? 0.0f : minY;
            result = new p.b(fallbackX, fallbackY, 1.0f, 1.0f);
        }

        return result;
    }

    /**
     * maxZOrder is not reset here, so it starts from whatever the previous refresh left.
     */
    public static final void refreshAllLayers(DoorsRecord doc) {
        refreshLayer(doc, 49);
        refreshLayer(doc, 65);
        refreshLayer(doc, 62);
    }

    public static final boolean isUnsupported() {
        return false;
    }

    /** Whether the object is a box of a linked text-box chain; the chain is kept by getPrevious/getNext (setNext/setPrevious of the readers). */
    public static boolean hasAttachedContent(EditableObject obj) {
        return obj != null && (obj.getNext() != null || obj.getPrevious() != null);
    }

    /**
     * Returns the two lowest bits, 0 to 3. For example, 7 gives 3.
     */
    public static int extractLowBits(int value) {
        return value & 3;
    }

    /**
     * For each object in row 49, layout and the geometry reset run with updating on and notifying
     * off. The geometry is then made updatable, the flags are restored, and layout and repaint are
     * requested. Kinds 32 to 40 only reset their bounds. Every other kind, including 502 and 503
     * because includeMov is false, gets its shape type applied again.
     */
    public static void resetShapeState(DoorsRecord doc) {
        int count = doc.rowLength(49);
        for (int i = 0; i < count; i++) {
            EditableObject obj = (EditableObject) doc.getObject(49, i);
            if (obj != null) {
                obj.setUpdating(true);
                obj.setNotifying(false);
                obj.relayout();

                if (!isSpecialType(obj.getShapeKind(), false)) {
                    emo.drawing.model.ShapeModel shapeObj = obj.getGeometry();
                    shapeObj.setShapeType(obj, obj.getShapeKind());
                } else {
                    obj.getGeometry().resetBounds();
                }

                obj.getGeometry().setUpdatable(true);
                obj.setNotifying(true);
                obj.setUpdating(false);
                obj.setNeedsLayout(true);
                obj.setNeedsRepaint(true);
            }
        }
    }

    /**
     * Set by setBusy and read by isBusy.
     */
    private static boolean busy = false;

    private static boolean locked = false;

    public static boolean isLocked() {
        return locked;
    }

    /**
     * Checks every ancestor, but not the object itself. A type-20 object gives false even when an
     * ancestor is type 22.
     */
    public static final boolean hasAncestorOfType22(EditableObject obj) {
        if (obj == null || obj.getType() == 20)
            return false;

        EditableObject parent;
        while ((parent = (EditableObject) obj.getParent()) != null) {
            if (parent.getType() == 22)
                return true;
            obj = parent;
        }
        return false;
    }

    /** True when there is no object to work on: null or deleted. */
    // choice: "invalid" is read as missing or deleted (EditableObject.isDeleted).
    public static boolean isInvalid(EditableObject obj) {
        return obj == null || obj.isDeleted();
    }

    public static boolean hasTextContent(EditableObject obj) {
        // obj must not be null. A null solid editor gives false.
        SolidObjectEditor solid = obj.getSolidEditor();
        return solid != null && solid.getContentType() == 7;
    }

    public static com.android.a.a.g defaultStyle = com.android.a.a.g.s;

    /**
     * Shared result returned by transformShapeAdjusted for p inputs.
     */
    public static p tempRect = new p.b(0.0F, 0.0F, 0.0F, 0.0F);

    /**
     * Scratch box reused by unionBounds for each object; after a call it holds the last object's
     * box.
     */
    public static p.b tempBounds = new p.b();

    /**
     * An ink stroke's path in view coordinates: scaled by sx, sy and moved by the view origin the
     * stroke was drawn at (see transformShapeAdjusted). An origin that was not known (NaN) counts as
     * (0, 0). Null for no path.
     */
    public static ag createInkShape(com.android.a.a.d.i path, double sx, double sy, n origin, boolean adjustOrigin) {
        if (path == null) {
            return null;
        }
        // One NaN coordinate drops the whole origin, so a valid x paired with a NaN y loses its x
        // too.
        if (origin != null && (Double.isNaN(origin.a()) || Double.isNaN(origin.b()))) {
            origin = null;
        }
        return transformShapeAdjusted(path, sx, sy, origin, adjustOrigin);
    }
}
