package app.shape.edit;

import emo.editor.control.EditableObject;
import emo.editor.control.ViewController;
import emo.style.PictureObject;

/**
 * Shape helpers shared by the drawing, chart and curve code. The direction and length of a
 * chord from (x1, y1) to (x2, y2) place the control points of smoothed curves: a control point
 * lies at x + cos(angle) * length, y + sin(angle) * length.
 */
public class ShapeFlags {

    private ShapeFlags() {
    }

    /**
     * Direction of the chord from (x1, y1) to (x2, y2), in radians from the x axis.
     */
    public static double angleBetween(double x1, double y1, double x2, double y2) {
        return Math.atan2(y2 - y1, x2 - x1);
    }

    /**
     * Length of the chord from (x1, y1) to (x2, y2).
     */
    public static double distance(double x1, double y1, double x2, double y2) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        return Math.sqrt(dx * dx + dy * dy);
    }

    // ------------------------------------------------------------------ pictures

    /** True when the object's content is a picture. */
    public static boolean isPictureShape(EditableObject obj) {
        return obj != null && obj.getDataObject() instanceof PictureObject;
    }

    /** A picture object: one marked as a picture, or one whose content is a picture. */
    public static boolean isPictureObject(EditableObject obj) {
        return obj != null && (obj.isPicture() || isPictureShape(obj));
    }

    /**
     * True when the object is painted with a picture texture: ShapeDrawer then draws the picture
     * that is the object's content.
     */
    public static boolean hasTexture(EditableObject obj) {
        // choice: the content (getContent), the object ShapeDrawer casts to PictureObject
        return obj != null && obj.getContent() instanceof PictureObject;
    }

    // ------------------------------------------------------------------ the state of a selection
    // Each test holds for a selection when it holds for every object in it; a missing or empty
    // selection is neither visible, hidden, locked, read-only, dirty nor borderless, and it is
    // empty.

    public static boolean isAllVisible(EditableObject[] objs) {
        if (objs == null || objs.length == 0) {
            return false;
        }
        for (EditableObject o : objs) {
            if (o == null || !o.isVisible()) {
                return false;
            }
        }
        return true;
    }

    public static boolean isAllHidden(EditableObject[] objs) {
        if (objs == null || objs.length == 0) {
            return false;
        }
        for (EditableObject o : objs) {
            if (o == null || !o.isHidden()) {
                return false;
            }
        }
        return true;
    }

    public static boolean isAllLocked(EditableObject[] objs) {
        if (objs == null || objs.length == 0) {
            return false;
        }
        for (EditableObject o : objs) {
            if (o == null || !o.isLocked()) {
                return false;
            }
        }
        return true;
    }

    public static boolean isAllReadOnly(EditableObject[] objs) {
        if (objs == null || objs.length == 0) {
            return false;
        }
        for (EditableObject o : objs) {
            if (o == null || !o.isReadOnly()) {
                return false;
            }
        }
        return true;
    }

    public static boolean isAllDirty(EditableObject[] objs) {
        if (objs == null || objs.length == 0) {
            return false;
        }
        for (EditableObject o : objs) {
            if (o == null || !o.isDirty()) {
                return false;
            }
        }
        return true;
    }

    public static boolean isAllBorderless(EditableObject[] objs) {
        if (objs == null || objs.length == 0) {
            return false;
        }
        for (EditableObject o : objs) {
            if (o == null || o.isShowBorder()) {
                return false;
            }
        }
        return true;
    }

    public static boolean isAllEmpty(EditableObject[] objs) {
        if (objs != null) {
            for (EditableObject o : objs) {
                if (o != null && !o.isEmpty()) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The visible objects of the array in their order, or null when none is visible. */
    public static EditableObject[] filterVisibleObjects(EditableObject[] objs) {
        if (objs == null) {
            return null;
        }
        java.util.ArrayList<EditableObject> visible = new java.util.ArrayList<>();
        for (EditableObject o : objs) {
            if (o != null && o.isVisible()) {
                visible.add(o);
            }
        }
        return visible.isEmpty() ? null : visible.toArray(new EditableObject[0]);
    }

    // ------------------------------------------------------------------ refreshing after a change

    /** Lays the objects out again and shows them in the view after a format change. */
    public static void refresh(EditableObject[] objs, ViewController view) {
        if (objs != null) {
            for (EditableObject o : objs) {
                LayoutHelper.layoutShape(o, view);
            }
        }
    }

    /** Rebuilds the cached state of each object after its attributes changed. */
    public static void refreshFlags(EditableObject[] objs) {
        if (objs != null) {
            for (EditableObject o : objs) {
                LayoutHelper.refresh(o);
            }
        }
    }

    /** Updates each object for its new attributes. */
    public static void updateShapes(EditableObject[] objs) {
        if (objs != null) {
            for (EditableObject o : objs) {
                LayoutHelper.update(o);
            }
        }
    }

    /** The objects of the active document (its mediator's model), groups' members not included; none gives an empty array. */
    public static EditableObject[] getAllShapes() {
        emo.main.MainApp app = emo.main.MainApp.getInstance();
        CellChange mediator = app == null ? null : app.getActiveMediator();
        EditableObject[] all = mediator == null || mediator.getModel() == null ? null
                : mediator.getModel().getAllObjects(false);
        return all == null ? new EditableObject[0] : all;
    }

    /** True when another object of the active document carries the same name as obj. */
    public static boolean hasSameName(EditableObject obj) {
        String name = obj == null ? null : obj.getName();
        if (name == null) {
            return false;
        }
        for (EditableObject other : getAllShapes()) {
            if (other != null && other != obj && name.equals(other.getName())) {
                return true;
            }
        }
        return false;
    }

    /** Marks each object dirty, so that its cached drawing is rebuilt on the next paint. */
    public static void markDirty(EditableObject[] objs) {
        if (objs != null) {
            for (EditableObject o : objs) {
                if (o != null) {
                    o.setDirty(true);
                }
            }
        }
    }

    /** Whether the shape is painted at all (see ShapeObject.isDrawable). */
    public static boolean isDrawable(emo.drawing.shape.ShapeObject obj) {
        return obj != null && obj.isDrawable() && !obj.isDisposed();
    }

    /** Pictures are drawn from pixels, so their thumbnails depend on the output resolution. */
    public static boolean isResolutionDependent(emo.drawing.shape.ShapeObject obj) {
        return obj.getContentObject() instanceof PictureObject || obj.isPictureShape();
    }

    /** Freeform paths keep their arrow heads whatever their preset type allows. */
    public static boolean keepsArrows(emo.drawing.shape.ShapeObject obj) {
        return obj.getShapeData() instanceof emo.shape.bezier.AnimationObject;
    }

    /**
     * Sizes a picture shape to its picture's own size times the scales, and repaints it in the
     * view.
     */
    public static void applyScale(EditableObject shape, ViewController view, float scaleX, float scaleY) {
        Object data = shape.getDataObject();
        if (data instanceof PictureObject) {
            PictureObject picture = (PictureObject) data;
            shape.setSize((float) (picture.getWidth() * scaleX), (float) (picture.getHeight() * scaleY));
        }
        if (view != null) {
            view.repaint(new EditableObject[]{shape}, true);
        }
    }

    /** Gives the objects the text margins left, top, right and bottom. */
    public static void applyMargins(EditableObject[] objects, float left, float top, float right, float bottom) {
        if (objects == null) {
            return;
        }
        for (EditableObject obj : objects) {
            if (obj != null) {
                obj.setInsets(left, top, right, bottom);
            }
        }
    }

    /**
     * Gives the outlines of the objects the compound line style (0 single, 1 double, 2 thick-thin,
     * 3 thin-thick, 4 triple).
     */
    public static void applyCompoundType(EditableObject[] objects, int style) {
        if (objects == null) {
            return;
        }
        for (EditableObject obj : objects) {
            if (obj instanceof emo.drawing.shape.ShapeObject && supportsCompoundLine(obj)) {
                emo.drawing.shape.ShapeObject so = (emo.drawing.shape.ShapeObject) obj;
                so.setLineIndex(emo.drawing.attr.LineAttrs.setLineStyle(so.getAttributeTable(),
                        so.getLineTableId(), so.getLineAttrIndex(), style));
            }
        }
    }

    /** Gives the objects' lines the dash style n (-202 of the line row, which the dash edit restores). */
    public static void applyStyle(EditableObject[] objects, int n) {
        for (EditableObject obj : objects) {
            obj.setDashType(n);
        }
    }

    /** Compound lines apply to outlines of shapes, not to connectors and arrows. */
    public static boolean supportsCompoundLine(EditableObject obj) {
        return obj != null && !obj.isConnector() && !obj.isArrowShape();
    }

    /** True when every object of a non-empty selection is a line or a connector (no fill). */
    public static boolean isAllLines(EditableObject[] objs) {
        if (objs == null || objs.length == 0) {
            return false;
        }
        for (EditableObject obj : objs) {
            if (!obj.isLineShape() && !obj.isConnector()) {
                return false;
            }
        }
        return true;
    }

    /** A picture can be replaced when the selection is one picture object. */
    public static boolean canReplace(EditableObject[] objs) {
        return objs != null && objs.length == 1 && isPictureObject(objs[0]);
    }

    /**
     * Maps an index of the 13-entry line width table to a compound line type: indices 0 to 8 are
     * single lines, 9 to 12 are double, thick-thin, thin-thick and triple.
     */
    public static int toCompoundType(int widthIndex) {
        return widthIndex > 8 && widthIndex <= 12 ? widthIndex - 8 : 0;
    }

    /** A fill of at most one colour is drawn as a single tile. */
    public static boolean isSingleTile(com.android.a.a.g[] colors) {
        return colors == null || colors.length <= 1;
    }

    /** The shapes of the array (those a search walks through), in order; null stays null. */
    public static EditableObject[] filterShapes(EditableObject[] objs) {
        if (objs == null) {
            return null;
        }
        java.util.ArrayList<EditableObject> shapes = new java.util.ArrayList<EditableObject>(objs.length);
        for (EditableObject obj : objs) {
            if (obj instanceof emo.drawing.shape.ShapeObject) {
                shapes.add(obj);
            }
        }
        return shapes.toArray(new EditableObject[shapes.size()]);
    }

    /** The objects of the array that carry picture attributes (a PictureObject), in order; null stays null. */
    public static EditableObject[] filterPictures(EditableObject[] objs) {
        if (objs == null) {
            return null;
        }
        java.util.ArrayList<EditableObject> pictures = new java.util.ArrayList<EditableObject>(objs.length);
        for (EditableObject obj : objs) {
            if (obj != null && obj.getPicture() instanceof PictureObject) {
                pictures.add(obj);
            }
        }
        return pictures.toArray(new EditableObject[pictures.size()]);
    }

    /** The objects of the array whose shape is a text art shape, in order; null stays null. */
    public static EditableObject[] filterTextArt(EditableObject[] objs) {
        if (objs == null) {
            return null;
        }
        java.util.ArrayList<EditableObject> shapes = new java.util.ArrayList<EditableObject>(objs.length);
        for (EditableObject obj : objs) {
            if (obj != null && obj.getShape() instanceof emo.shape.TextArtShape) {
                shapes.add(obj);
            }
        }
        return shapes.toArray(new EditableObject[shapes.size()]);
    }

    /** The dash (key -202 of the line attributes) that all objects share, or -1 when they differ. */
    public static int mergeLineColor(app.doors.AttributeTable attr, EditableObject[] objs) {
        return mergeShort(attr, objs, -202, false);
    }

    /** The line style (key -201 of the line attributes) that all objects share, or -1 when they differ. */
    public static int mergeLineStyle(app.doors.AttributeTable attr, EditableObject[] objs) {
        return mergeShort(attr, objs, -201, false);
    }

    /** The value of key in each object's fill (fill true) or line attributes when all objects share it, else -1. */
    private static int mergeShort(app.doors.AttributeTable attr, EditableObject[] objs, int key, boolean fill) {
        if (attr == null || objs == null || objs.length == 0) {
            return -1;
        }
        int first = shortValue(attr, objs[0], key, fill);
        if (!app.doors.CellRangeUtils.isValid(first)) {
            return -1;
        }
        for (int i = 1; i < objs.length; i++) {
            if (shortValue(attr, objs[i], key, fill) != first) {
                return -1;
            }
        }
        return first;
    }

    private static int shortValue(app.doors.AttributeTable attr, EditableObject obj, int key, boolean fill) {
        return fill ? attr.getShortValue(obj.getFillAttrType(), obj.getFillAttrIndex(), key)
                : attr.getShortValue(obj.getLineType(), obj.getLineIndex(), key);
    }

    /** The line width (float key -200 of the line attributes) that all objects share, or -1 when they differ. */
    public static float mergeLineWidth(app.doors.AttributeTable attr, EditableObject[] objs) {
        if (attr == null || objs == null || objs.length == 0) {
            return -1.0F;
        }
        float first = attr.getFloatValue(objs[0].getLineType(), objs[0].getLineIndex(), -200);
        if (!app.doors.CellRangeUtils.isValidFloat(first)) {
            return -1.0F;
        }
        for (int i = 1; i < objs.length; i++) {
            if (attr.getFloatValue(objs[i].getLineType(), objs[i].getLineIndex(), -200) != first) {
                return -1.0F;
            }
        }
        return first;
    }

    /**
     * Whether the selected objects are shown in the view: the per-object form of
     * LayoutHelper.isInView, which SelectionAttrs.isLinkSelected uses for a selection in a frame.
     */
    // choice: every object must be visible in the view, as the frame is in LayoutHelper.isInView
    public static boolean isLinkedInView(EditableObject[] objs, ViewController view) {
        if (objs == null || objs.length == 0 || view == null) {
            return false;
        }
        for (EditableObject obj : objs) {
            if (obj != null && !obj.isVisibleInView()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The fill attributes row (table 268435479) that all objects share, or -1 when their fills
     * differ. SelectionAttrs reads the fill keys (-233, transparency) of the selection at this
     * row, and AttrMerger.mergeAttributes writes the shared alpha (-232) on top of it.
     */
    // choice: read as the fill merge, in the form of AttrMerger.mergeIndent (each object's fill
    // type and index compared with FillAttrKit.isSameFill, a placeholder row copied to 268435479)
    public static int findSelectionIndex(app.doors.AttributeTable attr, EditableObject[] objs) {
        objs = emo.commonkit.ShapeUtils.expandGroups(objs);
        if (attr == null || objs == null || objs.length == 0) {
            return -1;
        }
        int fi = objs[0].getFillAttrType();
        int fa = objs[0].getFillAttrIndex();
        for (int i = 1; i < objs.length; i++) {
            if (!emo.commonkit.FillAttrKit.isSameFill(attr, fi, fa, objs[i].getFillAttrType(), objs[i].getFillAttrIndex(), null)) {
                return -1;
            }
        }
        if (fi == 201326602) {
            fa = attr.copyValue(201326602, fa, 268435479, -1, false);
        }
        return fa;
    }

    /** Applies object style preset n (fill, line, bullet, char and shadow indexes) to each object. */
    public static void applyPreset(EditableObject[] objs, int n) {
        if (objs == null) {
            return;
        }
        for (EditableObject obj : objs) {
            emo.shape.StyleApplier.applyPreset(obj, n, null);
        }
    }

    /**
     * Lays the object's text out again after its fit mode changed, through the text box fitting
     * of the text object, so the box is recalculated in the view.
     */
    public static void applyTextObject(EditableObject obj, app.wp.control.TextObject text, ViewController view) {
        if (text != null) {
            // choice: adjSize false, so the cached maximum sizes are computed again
            text.fitTextBoxByWH(obj, view, false);
        }
    }

    // ------------------------------------------------------------------ format events of the shape pane

    /** Repaints the objects in the mediator's view and hands the new state to the toolbar. */
    private static void showChange(CellChange mediator, EditableObject[] objs) {
        if (mediator.getView() != null) {
            mediator.getView().repaint(objs, false);
        }
        mediator.synchronizeState(objs);
    }

    /**
     * EVENT_SHAPE_FILL_GRADIENT: fills the selected shapes of the mediator with the gradient, given
     * as getGradientInfo gives it ({type, colours, fractions}).
     */
    public static void applyFormat(CellChange mediator, Object gradient) {
        EditableObject[] objs = mediator == null ? null : mediator.getSelectedObjects();
        if (objs == null || !(gradient instanceof Object[]) || ((Object[]) gradient).length < 2
                || !(((Object[]) gradient)[1] instanceof com.android.a.a.g[])) {
            return;
        }
        com.android.a.a.g[] colors = (com.android.a.a.g[]) ((Object[]) gradient)[1];
        if (colors.length == 0) {
            return;
        }
        // choice: the first, middle and last colours of the gradient are the three the object keeps
        for (EditableObject o : objs) {
            o.setFilled(true);
            o.setGradientColors(colors[0], colors[colors.length / 2], colors[colors.length - 1]);
        }
        showChange(mediator, objs);
    }

    /** EVENT_OBJECT_LOCK_RATIO: locks (non-zero) or frees (0) the aspect ratio of the objects. */
    public static void applyToObjects(EditableObject[] objs, Integer lock) {
        if (objs == null || lock == null) {
            return;
        }
        for (EditableObject o : objs) {
            if (o != null) {
                o.setAspectLocked(lock.intValue() != 0);
            }
        }
    }

    /** EVENT_SHAPE_PRESET_STYLE: applies shape style preset n to the objects and shows the change. */
    public static void setFlagsOn(CellChange mediator, EditableObject[] objs, int n) {
        applyPreset(objs, n);
        if (mediator != null && objs != null) {
            showChange(mediator, objs);
        }
    }

    /**
     * EVENT_LINE_PRESET_STYLE: applies line style preset n to the lines of the objects (the line
     * index that the shape style preset n gives), the fills staying as they are.
     */
    public static void setFlagsOff(CellChange mediator, EditableObject[] objs, int n) {
        if (objs == null) {
            return;
        }
        for (EditableObject obj : objs) {
            if (obj == null) {
                continue;
            }
            // choice: a line preset is the line part of the style preset of the same number
            int fillRow = obj.getLevelValue();
            int shadow = obj.getShadowAttr();
            int effect = obj.getEffectAttr();
            float rotation = obj.getRotationAngle();
            emo.shape.StyleApplier.applyPreset(obj, n, null);
            obj.setLevelValue(fillRow);
            obj.setShadowAttr(shadow);
            obj.setEffectAttr(effect);
            obj.setAngle(rotation);
        }
        if (mediator != null) {
            showChange(mediator, objs);
        }
    }

    // ------------------------------------------------------------------ the shadow colour
    // The effect record keeps the shadow under the character keys (CharAttrs): the style under
    // the style key, the stored colour under the colour keys. ShapeDrawer, BaseShapeWriter and
    // VmlShapeWriter resolve the colour to draw or write through these two members.

    /**
     * The colour of the shape that a shadow of the given style is drawn from: for the embossed
     * styles (kind 5 of the preset table ShapeUtil.getMarkerParams, styles 16 and 17) the line
     * colour, or the fill colour when the line is hidden (VML "lineOr"), in the colour mode of the
     * draw state; null for the other styles, and when neither line nor fill is shown.
     */
    public static com.android.a.a.g getBaseColor(app.doors.AttributeTable table, EditableObject obj, int style, int state) {
        if (obj == null || emo.fc.convert.ShapeUtil.getMarkerParams(style, 0, 0)[0] != 5) {
            return null;
        }
        emo.style2.ColorScheme scheme = obj.getCellState() == null ? null : obj.getCellState().getColorScheme();
        int fillData = obj.getFillDataIndex();
        // choice: the line record sits in the fill table under the line fill row, as ShapeDrawer.drawElement tests its visibility
        com.android.a.a.g line = emo.commonkit.FillAttrKit.getFillBaseColor(table, fillData, obj.getLineFillIndex(), scheme, state, 0);
        return line != null ? line : emo.commonkit.FillAttrKit.getFillBaseColor(table, fillData, obj.getFillAttrIndex(), scheme, state, 0);
    }

    /**
     * The colour a shadow is drawn in: the stored colour when the record holds one; otherwise the
     * base colour darkened to 153/255 (VML "darken(153)", the embossed default VmlShapeWriter
     * writes), or, with no base colour, the default shadow grey #808080 (MS-ODRAW shadowColor) in
     * the colour mode of the draw state. An alpha from 0 to 254 makes the derived colour
     * translucent, as ShapeDrawer treats the shadow alpha.
     */
    public static com.android.a.a.g resolveColor(app.doors.AttributeTable table, EditableObject obj, com.android.a.a.g color, int alpha, int style, int state, com.android.a.a.g baseColor) {
        if (color != null) {
            return color;
        }
        int red = 128;
        int green = 128;
        int blue = 128;
        if (baseColor != null) {
            red = baseColor.c() * 153 / 255;
            green = baseColor.e() * 153 / 255;
            blue = baseColor.f() * 153 / 255;
        }
        com.android.a.a.g result = alpha >= 0 && alpha < 255
                ? emo.commonkit.ConstantPool.colorFromArgb(red, green, blue, alpha)
                : emo.commonkit.ConstantPool.colorFromRgb(red, green, blue);
        // The base colour already carries the draw state's colour mode.
        return baseColor != null ? result : emo.commonkit.FillAttrKit.adjustColorMode(result, state);
    }

    /** The shadow colour with the base colour of the shape and style (getBaseColor). */
    public static com.android.a.a.g resolveColor(app.doors.AttributeTable table, EditableObject obj, com.android.a.a.g color, int alpha, int style, int state) {
        return resolveColor(table, obj, color, alpha, style, state, getBaseColor(table, obj, style, state));
    }

    /**
     * The fill colour (key -217 of the fill attributes, as FillAttrKit.getFillColor reads it) that
     * all objects share, or -1 when they differ: the fill form of mergeLineColor.
     */
    public static int mergeColor(app.doors.AttributeTable attr, EditableObject[] objs) {
        return mergeShort(attr, objs, -217, true);
    }
}
