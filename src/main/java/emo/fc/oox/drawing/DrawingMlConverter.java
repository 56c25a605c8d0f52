package emo.fc.oox.drawing;

import app.doors.AttributeTable;
import app.doors.DoorsRecord;
import emo.commonkit.FillAttrKit;
import emo.commonkit.ShadowHelper;
import emo.commonkit.ink.InkObject;
import emo.commonkit.ink.PathShape;
import emo.commonkit.ink.ShapeGroup;
import emo.commonkit.ink.TimedPoint;
import emo.commonkit.format.NumberParser2;
import emo.commonkit.link.FileLink;
import emo.draw.attr.config.DrawConstants;
import emo.drawing.attr.LineAttrs;
import emo.drawing.shape.ShapeObject;
import emo.editor.control.EditableObject;
import emo.elbow.ArcShape;
import emo.fc.html.StyleParser;
import emo.fc.ooxml.OoxConstants;
import emo.fc.ooxml.OoxmlDocument;
import emo.fc.ooxml.RelationResolver;
import emo.fc.ooxml.ThemeColorParser;
import emo.pg.animatic.Animation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.dom4j.Element;

/**
 * Reads DrawingML shape parts (links, preset names, fills, adjust values, custom paths, style
 * references, arc angles, 3-D settings, the fallback shape of a pict) for the drawing importers.
 * The lookups and unit conversions are the reverse of what ShapeWriter writes.
 */
public class DrawingMlConverter {

    private DrawingMlConverter() {
    }

    /**
     * The link of an hlinkClick (or hlinkHover) element: its r:id is looked up in the part's
     * relationships and the target becomes the link's address; the tooltip attribute is kept.
     * docType is the host's document type, as StyleParser.createHyperlink takes it. Null when the
     * element names no target.
     */
    public static FileLink createLink(int docType, Element hlink, RelationResolver resolver, DoorsRecord host) {
        if (hlink == null) {
            return null;
        }
        String id = hlink.attributeValue("id");
        String target = resolver != null && StyleParser.hasText(id) ? resolver.getTargetById(id) : null;
        if (!StyleParser.hasText(target)) {
            return null;
        }
        FileLink link;
        if (host != null) {
            link = StyleParser.createHyperlink(docType, host, target, null, null);
        } else {
            // choice: without a host record the target is kept as a plain address (mailto
            // gives type 3, as in StyleParser.createHyperlink).
            link = new FileLink();
            if (target.toLowerCase().startsWith("mailto:")) {
                link.setTypeAndPath(3, target);
            } else {
                link.setTypeAndPath(0, target);
            }
        }
        String tooltip = hlink.attributeValue("tooltip");
        if (link != null && StyleParser.hasText(tooltip)) {
            link.setDisplayName(tooltip); // the screen tip, as FieldCodeConverter.addHyperlink and StyleParser.createHyperlink's displayName; setTooltip (32745) holds the target
        }
        return link;
    }

    /** Index of a pattFill prst name in OoxConstants.PATTERN_PRESETS (as ShapeWriter writes it), or -1. */
    public static int findPresetIndex(String name) {
        if (name == null) {
            return -1;
        }
        String[] presets = OoxConstants.PATTERN_PRESETS;
        for (int i = 0; i < presets.length; i++) {
            if (name.equals(presets[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The shape type of a prstGeom prst name: the reverse of ShapeWriter.writeGeometry (types 0-23,
     * 32-135, 176-188 and from 700, and 729 for swooshArrow); -1 for a name it does not know
     * (DiagramLoader then builds the shape from its data).
     */
    public static int getPresetType(String name) {
        if (name == null) {
            return -1;
        }
        int index = indexOf(OoxConstants.PRESET_SHAPES, name);
        // Type 8 (the binary trapezoid) is written as custGeom; a prst trapezoid is type 723.
        if (index >= 0 && index < 24 && index != 8) {
            return index;
        }
        index = indexOf(OoxConstants.PRESET_SHAPES_32, name);
        if (index >= 0) {
            return index + 32;
        }
        index = indexOf(OoxConstants.PRESET_SHAPES_176, name);
        if (index >= 0) {
            return index + 176;
        }
        index = indexOf(OoxConstants.PRESET_SHAPES_700, name);
        if (index >= 0) {
            return index + 700;
        }
        if ("swooshArrow".equals(name)) {
            return 729;
        }
        return -1;
    }

    /**
     * Reads one DrawingML fill element (noFill, solidFill, pattFill, gradFill or blipFill) into
     * the fill attributes of kind type and returns the new fill index; any other element (grpFill,
     * which the callers resolve themselves) leaves index as it is. phColor and phScheme are the
     * colour and scheme index a phClr stands for (null and -1 when there is none), as
     * ThemeColorParser.parseColor takes them. The transparency is the colour's parsed alpha
     * (toTransparency), as ShapeWriter.writePattFill writes it back. description is the
     * shape's alternative text; the fill attributes hold no text, so it is not stored here.
     */
    public static int readFill(AttributeTable table, int type, int index, OoxmlDocument doc, Element fill,
            RelationResolver resolver, String description, com.android.a.a.g phColor, int phScheme) {
        if (table == null || fill == null) {
            return index;
        }
        String name = fill.getName();
        if ("noFill".equals(name)) {
            // choice: fill off, as ShapeLoader.resolveCellMetric writes a fill without colour
            return FillAttrKit.setFillFlag(table, type, index, false);
        }
        if ("solidFill".equals(name)) {
            ThemeColorParser helper = doc.getRelationshipHelper();
            helper.parseColor(fill, phColor, phScheme);
            com.android.a.a.g color = helper.getColor();
            int scheme = helper.getSchemeIndex();
            if (color == null && scheme == -1) {
                return index;
            }
            return FillAttrKit.buildFillWithMode(table, type, index, false, scheme, color, toTransparency(helper.getAlpha()));
        }
        if ("pattFill".equals(name)) {
            ThemeColorParser helper = doc.getRelationshipHelper();
            com.android.a.a.g fore = com.android.a.a.g.c;
            int foreScheme = -1;
            int alpha = 0;
            Element fgClr = fill.element("fgClr");
            if (fgClr != null) {
                helper.parseColor(fgClr, phColor, phScheme);
                if (helper.getColor() != null || helper.getSchemeIndex() != -1) {
                    fore = helper.getColor();
                    foreScheme = helper.getSchemeIndex();
                    alpha = helper.getAlpha();
                }
            }
            com.android.a.a.g back = com.android.a.a.g.k;
            int backScheme = -1;
            Element bgClr = fill.element("bgClr");
            if (bgClr != null) {
                helper.parseColor(bgClr, phColor, phScheme);
                if (helper.getColor() != null || helper.getSchemeIndex() != -1) {
                    back = helper.getColor();
                    backScheme = helper.getSchemeIndex();
                }
            }
            // An unknown preset falls back to the first one, as ShapeWriter.writePattFill writes
            // an out-of-range index.
            int pattern = Math.max(findPresetIndex(fill.attributeValue("prst")), 0);
            return FillAttrKit.buildColorFill(table, type, index, pattern, foreScheme, fore, backScheme, back,
                    toTransparency(alpha));
        }
        if ("gradFill".equals(name) || "blipFill".equals(name)) {
            FillEffectConverter converter = new FillEffectConverter(doc);
            int result = converter.convertFillWithStyle(fill, table, type, index, resolver, phColor, phScheme, false);
            converter.release();
            return result == -1 ? index : result;
        }
        return index;
    }

    /**
     * The transparency (0-100, the -232 slot ShapeWriter.writeSolidFill writes back as alpha
     * (100 - d) * 1000) of a parsed alpha: ThemeColorParser.getAlpha already answers it as a
     * transparency (a:alpha val 25000, 25% opaque, gives 75), as TableStyleReader stores it.
     */
    static int toTransparency(int alpha) {
        return alpha;
    }

    private static int indexOf(String[] names, String name) {
        if (names != null) {
            for (int i = 0; i < names.length; i++) {
                if (name.equals(names[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * For a pict inside the Fallback of an AlternateContent, the DrawingML shape (the first wsp
     * element) of the Choice beside it; null when the pict is not in such a fallback.
     */
    public static Element getFallbackShape(Element pict) {
        Element fallback = pict != null ? pict.getParent() : null;
        if (fallback == null || !"Fallback".equals(fallback.getName())) {
            return null;
        }
        Element alternate = fallback.getParent();
        if (alternate == null || !"AlternateContent".equals(alternate.getName())) {
            return null;
        }
        Element choice = alternate.element("Choice");
        return choice != null ? findShape(choice) : null;
    }

    private static Element findShape(Element element) {
        if ("wsp".equals(element.getName())) {
            return element;
        }
        List children = element.elements();
        for (int i = 0; i < children.size(); i++) {
            Element found = findShape((Element) children.get(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
    /**
     * The adj guides of a prstGeom avLst onto the shape's adjust slots, from the DrawingML range
     * (100000 = 100%) to the shape's 0..21600 range: the reverse of
     * ShapeWriter.writeGeometryAdjusts for types 7 and 9 (against width/height), 85 and 86
     * (against height/width) and 96 (the writer's linear formula), 21600/100000 for every other
     * type below 700, and ShapeParser.parseGeometryAdjust from 700 (as
     * DrawingReader.applyExtentScale reads them). width and height are the xfrm ext in EMU, -1
     * when there is none. A guide that is not given is -1 and keeps the shape's value. Returns
     * the converted values (null when the list holds none).
     */
    public static int[] applyAdjustValues(ShapeObject shape, Element avLst, int width, int height) {
        if (shape == null || avLst == null) {
            return null;
        }
        int type = shape.getShapeType();
        int[] adjusts;
        if (type >= 700) {
            adjusts = new ShapeParser().parseGeometryAdjust(shape, avLst, width, height);
        } else {
            adjusts = readGuides(avLst);
            if (adjusts != null) {
                for (int i = 0; i < adjusts.length; i++) {
                    if (adjusts[i] != -1) {
                        adjusts[i] = toShapeAdjust(type, adjusts[i], width, height);
                    }
                }
            }
        }
        storeAdjusts(shape, adjusts);
        return adjusts;
    }

    /**
     * The adj guides of the callouts (types 41-52, 61-63, 106 and 178-181) that ShapeWriter
     * writes without the size conversion: 21600/100000, shifted by 10800 for 61-63 and 106 (the
     * writer centres them on 0), the order reversed for 178-181 and the ends swapped in steps of
     * two for the others, as the writer orders them. Stored on the shape and returned as
     * applyAdjustValues(shape, avLst, width, height) does.
     */
    public static int[] applyAdjustValues(ShapeObject shape, Element avLst) {
        int[] guides = readGuides(avLst);
        if (shape == null || guides == null) {
            return guides;
        }
        int type = shape.getShapeType();
        boolean centred = type >= 61 && type <= 63 || type == 106;
        int length = guides.length;
        int[] adjusts = new int[length];
        for (int i = 0; i < length; i++) {
            adjusts[i] = guides[i] == -1 ? -1 : Math.round(guides[i] * 21600.0F / 100000.0F) + (centred ? 10800 : 0);
        }
        if (type >= 178 && type <= 181) {
            for (int i = 0; i < length; i++) {
                adjusts[i] = guides[length - 1 - i] == -1 ? -1 : Math.round(guides[length - 1 - i] * 21600.0F / 100000.0F);
            }
        } else if (!centred) {
            for (int i = 0; i < length; i += 2) {
                int j = length - 1 - i;
                int value = adjusts[j];
                adjusts[j] = adjusts[i];
                adjusts[i] = value;
            }
        }
        storeAdjusts(shape, adjusts);
        return adjusts;
    }

    /**
     * The values of the gd children named adj (slot 0) or adjN (slot N-1) with a "val N" formula,
     * -1 in the slots no guide gives; null when there is none.
     */
    private static int[] readGuides(Element avLst) {
        if (avLst == null) {
            return null;
        }
        List guides = avLst.elements("gd");
        int[] slots = new int[guides.size()];
        int[] found = new int[guides.size()];
        int count = 0;
        for (int i = 0; i < guides.size(); i++) {
            Element gd = (Element) guides.get(i);
            String name = gd.attributeValue("name");
            String fmla = gd.attributeValue("fmla");
            slots[i] = -1;
            if (name == null || !name.startsWith("adj") || fmla == null || !fmla.startsWith("val ")) {
                continue;
            }
            int slot = name.length() == 3 ? 0 : NumberParser2.parseInt(name.substring(3), 0) - 1;
            // A shape has at most ten adjust values (the binary adjustValue..adjust10Value).
            if (slot < 0 || slot >= 10) {
                continue;
            }
            slots[i] = slot;
            found[i] = NumberParser2.parseInt(fmla.substring(4).trim(), -1);
            count = Math.max(count, slots[i] + 1);
        }
        if (count == 0) {
            return null;
        }
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = -1;
        }
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] >= 0) {
                values[slots[i]] = found[i];
            }
        }
        return values;
    }

    /** One DrawingML adjust value of a preset below 700 in the shape's 0..21600 range. */
    private static int toShapeAdjust(int type, int value, int width, int height) {
        if ((type == 7 || type == 9) && width > 0 && height > 0) {
            int ratio = (int) (width / (height / 100000.0F));
            if (ratio != 0) {
                return Math.round(value * 21600.0F / ratio);
            }
        } else if ((type == 85 || type == 86) && width > 0 && height > 0) {
            int ratio = (int) (height / (width / 100000.0F));
            if (ratio != 0) {
                return Math.round(value * 21600.0F / ratio);
            }
        } else if (type == 96) {
            return Math.round((value + 76432.34F) / 99968.234F * 21600.0F);
        }
        return Math.round(value * 21600.0F / 100000.0F);
    }

    /** The given values onto the shape's adjust slots; -1 keeps a slot's value. */
    private static void storeAdjusts(ShapeObject shape, int[] adjusts) {
        if (adjusts == null || shape.getGeometry() == null) {
            return;
        }
        for (int i = 0; i < adjusts.length; i++) {
            if (adjusts[i] != -1) {
                shape.setAdjustValue(i, adjusts[i]);
            }
        }
    }

    /**
     * The paths of a custGeom pathLst into the freeform path: moveTo, lnTo, cubicBezTo,
     * quadBezTo (raised to a cubic curve), arcTo (cubic curves of at most 90 degrees) and close.
     * The points are mapped from each path's w/h space onto the 21600 grid ShapeWriter.writePathList
     * writes (kept as they are when the path gives no size). The nodes are coded as
     * ShapeImporter.applyPath codes a VML path: a line node advances two coordinates, a curve node
     * six, and each subpath ends with an end node (kind 2). A freeform path object gets them with
     * setNodeData, closed with closeAt and set to mode 0 as ShapeImporter does; a plain Animation
     * gets them with setCommands/setPoints as DiagramLoader sets one.
     */
    public static void readPathList(Element pathLst, Animation anim) {
        if (pathLst == null || anim == null) {
            return;
        }
        ArrayList<Float> values = new ArrayList<Float>();
        ArrayList<Integer> segments = new ArrayList<Integer>();
        boolean closed = false;
        List paths = pathLst.elements("path");
        for (int p = 0; p < paths.size(); p++) {
            Element path = (Element) paths.get(p);
            float w = NumberParser2.parseFloat(path.attributeValue("w"), 0.0F);
            float h = NumberParser2.parseFloat(path.attributeValue("h"), 0.0F);
            float scaleX = w > 0 ? 21600.0F / w : 1.0F;
            float scaleY = h > 0 ? 21600.0F / h : 1.0F;
            // The start of the open subpath in values, -1 before its moveTo.
            int start = -1;
            float x = 0;
            float y = 0;
            List commands = path.elements();
            for (int c = 0; c < commands.size(); c++) {
                Element command = (Element) commands.get(c);
                String name = command.getName();
                List pts = command.elements("pt");
                if ("moveTo".equals(name) && pts.size() > 0) {
                    endSubpath(values, segments, start);
                    float[] pt = readPoint((Element) pts.get(0), scaleX, scaleY);
                    start = values.size();
                    x = pt[0];
                    y = pt[1];
                    values.add(Float.valueOf(x));
                    values.add(Float.valueOf(y));
                    continue;
                }
                if (start == -1) {
                    // A path that draws before any moveTo starts at its origin.
                    start = values.size();
                    values.add(Float.valueOf(x));
                    values.add(Float.valueOf(y));
                }
                if ("lnTo".equals(name) && pts.size() > 0) {
                    float[] pt = readPoint((Element) pts.get(0), scaleX, scaleY);
                    segments.add(Integer.valueOf(emo.graphics.shape.animation.AnimationObject.makeSegment(values.size() - 2, 0, 1)));
                    x = pt[0];
                    y = pt[1];
                    values.add(Float.valueOf(x));
                    values.add(Float.valueOf(y));
                } else if ("cubicBezTo".equals(name) && pts.size() >= 3) {
                    float[] c1 = readPoint((Element) pts.get(0), scaleX, scaleY);
                    float[] c2 = readPoint((Element) pts.get(1), scaleX, scaleY);
                    float[] end = readPoint((Element) pts.get(2), scaleX, scaleY);
                    addCurve(values, segments, c1[0], c1[1], c2[0], c2[1], end[0], end[1]);
                    x = end[0];
                    y = end[1];
                } else if ("quadBezTo".equals(name) && pts.size() >= 2) {
                    float[] q = readPoint((Element) pts.get(0), scaleX, scaleY);
                    float[] end = readPoint((Element) pts.get(1), scaleX, scaleY);
                    // The quadratic control point raised to the two cubic ones (2/3 of the way).
                    addCurve(values, segments, x + (q[0] - x) * 2 / 3, y + (q[1] - y) * 2 / 3,
                            end[0] + (q[0] - end[0]) * 2 / 3, end[1] + (q[1] - end[1]) * 2 / 3, end[0], end[1]);
                    x = end[0];
                    y = end[1];
                } else if ("arcTo".equals(name)) {
                    float[] end = addArc(values, segments, x, y,
                            NumberParser2.parseFloat(command.attributeValue("wR"), 0.0F),
                            NumberParser2.parseFloat(command.attributeValue("hR"), 0.0F),
                            NumberParser2.parseFloat(command.attributeValue("stAng"), 0.0F) / 60000.0F,
                            NumberParser2.parseFloat(command.attributeValue("swAng"), 0.0F) / 60000.0F, scaleX, scaleY);
                    x = end[0];
                    y = end[1];
                } else if ("close".equals(name)) {
                    closed = true;
                    // Closing returns the pen to the subpath's start.
                    x = values.get(start).floatValue();
                    y = values.get(start + 1).floatValue();
                }
            }
            endSubpath(values, segments, start);
        }
        if (segments.isEmpty()) {
            return;
        }
        int[] nodes = new int[segments.size()];
        for (int i = 0; i < nodes.length; i++) {
            nodes[i] = segments.get(i).intValue();
        }
        float[] coords = new float[values.size()];
        for (int i = 0; i < coords.length; i++) {
            coords[i] = values.get(i).floatValue();
        }
        if (anim instanceof emo.shape.bezier.AnimationObject) {
            emo.shape.bezier.AnimationObject geometry = (emo.shape.bezier.AnimationObject) anim;
            geometry.setNodeData(nodes, coords);
            if (closed) {
                geometry.closeAt(nodes.length - 1);
            }
            geometry.setShapeMode(0);
        } else {
            anim.setCommands(nodes);
            anim.setPoints(coords);
        }
    }

    /** One pt (x, y) scaled onto the 21600 grid. */
    private static float[] readPoint(Element pt, float scaleX, float scaleY) {
        return new float[] { NumberParser2.parseFloat(pt.attributeValue("x"), 0.0F) * scaleX,
                NumberParser2.parseFloat(pt.attributeValue("y"), 0.0F) * scaleY };
    }

    /** Ends the subpath that starts at start in values with an end node at its last point. */
    private static void endSubpath(ArrayList<Float> values, ArrayList<Integer> segments, int start) {
        if (start == -1) {
            return;
        }
        if (values.size() - start <= 2) {
            // A lone moveTo draws nothing: its point is dropped.
            values.remove(values.size() - 1);
            values.remove(values.size() - 1);
            return;
        }
        segments.add(Integer.valueOf(emo.graphics.shape.animation.AnimationObject.makeSegment(values.size() - 2, 0, 2)));
    }

    /** A curve node from the last point through the two handles to the end point. */
    private static void addCurve(ArrayList<Float> values, ArrayList<Integer> segments, float x1, float y1, float x2,
            float y2, float x3, float y3) {
        segments.add(Integer.valueOf(emo.graphics.shape.animation.AnimationObject.makeSegment(values.size() - 2, 0, 0)));
        values.add(Float.valueOf(x1));
        values.add(Float.valueOf(y1));
        values.add(Float.valueOf(x2));
        values.add(Float.valueOf(y2));
        values.add(Float.valueOf(x3));
        values.add(Float.valueOf(y3));
    }

    /**
     * An arcTo from (x, y): the ellipse with radii wR and hR (in the path's own w/h space, scaled
     * by scaleX and scaleY) on which (x, y) lies at stAng, swept by swAng degrees (clockwise, as
     * DrawingML measures), as cubic curves of at most 90 degrees each. The angles are those of the
     * ray from the centre, not the ellipse's parameter (the presets place the start point with
     * cat2/sat2, as SpecialPathBuilder.arcTo reads them), so they are turned into the parameter in
     * the path's own space before the radii are scaled. Returns the end point.
     */
    private static float[] addArc(ArrayList<Float> values, ArrayList<Integer> segments, float x, float y, float wR,
            float hR, float stAng, float swAng, float scaleX, float scaleY) {
        double start = Math.atan2(wR * Math.sin(Math.toRadians(stAng)), hR * Math.cos(Math.toRadians(stAng)));
        double sweep = Math.atan2(wR * Math.sin(Math.toRadians(stAng + swAng)),
                hR * Math.cos(Math.toRadians(stAng + swAng))) - start;
        // The parameter keeps the quadrant of its ray, so whole turns come from the ray sweep.
        sweep += 2.0 * Math.PI * Math.rint((Math.toRadians(swAng) - sweep) / (2.0 * Math.PI));
        wR *= scaleX;
        hR *= scaleY;
        double cx = x - wR * Math.cos(start);
        double cy = y - hR * Math.sin(start);
        if (swAng == 0 || wR == 0 && hR == 0) {
            return new float[] { x, y };
        }
        int parts = Math.max(1, (int) Math.ceil(Math.abs(sweep) / (Math.PI / 2.0) - 1e-9));
        double step = sweep / parts;
        double k = 4.0 / 3.0 * Math.tan(step / 4);
        double angle = start;
        float endX = x;
        float endY = y;
        for (int i = 0; i < parts; i++) {
            double next = angle + step;
            double cos1 = Math.cos(angle);
            double sin1 = Math.sin(angle);
            double cos2 = Math.cos(next);
            double sin2 = Math.sin(next);
            endX = (float) (cx + wR * cos2);
            endY = (float) (cy + hR * sin2);
            addCurve(values, segments, (float) (cx + wR * (cos1 - k * sin1)), (float) (cy + hR * (sin1 + k * cos1)),
                    (float) (cx + wR * (cos2 + k * sin2)), (float) (cy + hR * (sin2 - k * cos2)), endX, endY);
            angle = next;
        }
        return new float[] { endX, endY };
    }
    /**
     * The p:style (or a:style) references of a shape: the lnRef, fillRef and effectRef indexes
     * pick entries (1-based) of the theme's line, fill and effect style lists, each read with the
     * reference's own colour standing for phClr. The line entry (an a:ln) is read as
     * DrawingBinder.applyLine reads a shape's ln (width, compound, dash, fill, cap and join), the
     * fill entry with readFill, the effect entry's effectLst with
     * FillEffectConverter.applyEffectList. A reference whose list entry is missing (no theme, or a
     * background fill index from 1001) gives a solid fill or line in its colour, as
     * DrawingBinder.applyStyleRefs does. The fontRef concerns the text and is left to the text
     * readers.
     */
    public static void applyStyle(OoxmlDocument doc, EditableObject shape, Element style, Vector<Element> fillStyles,
            Vector<Element> lineStyles, Vector<Element> effectStyles) {
        if (doc == null || shape == null || style == null) {
            return;
        }
        ThemeColorParser colors = doc.getRelationshipHelper();
        AttributeTable table = shape.getAttributeTable();
        Element lnRef = style.element("lnRef");
        int idx = getRefIndex(lnRef);
        if (idx > 0) {
            colors.parseColor(lnRef, null, -1);
            com.android.a.a.g color = colors.getColor();
            int scheme = colors.getSchemeIndex();
            int alpha = colors.getAlpha();
            Element ln = getStyleEntry(lineStyles, idx);
            if (ln != null) {
                applyThemeLine(doc, shape, ln, color, scheme);
            } else if (color != null || scheme != -1) {
                shape.setLineFillIndex(FillAttrKit.buildFillWithMode(table, shape.getFillAttrType(), shape.getLineFillIndex(),
                        false, scheme, color, toTransparency(alpha)));
            }
        }
        Element fillRef = style.element("fillRef");
        idx = getRefIndex(fillRef);
        if (idx > 0) {
            colors.parseColor(fillRef, null, -1);
            com.android.a.a.g color = colors.getColor();
            int scheme = colors.getSchemeIndex();
            int alpha = colors.getAlpha();
            Element fill = idx < 1000 ? getStyleEntry(fillStyles, idx) : null;
            if (fill != null) {
                shape.setFillAttrIndex(readFill(table, shape.getFillAttrType(), shape.getFillAttrIndex(), doc, fill, null,
                        null, color, scheme));
            } else if (color != null || scheme != -1) {
                shape.setFillAttrIndex(FillAttrKit.buildFillWithMode(table, shape.getFillAttrType(), shape.getFillAttrIndex(),
                        false, scheme, color, toTransparency(alpha)));
            }
        }
        Element effectRef = style.element("effectRef");
        idx = getRefIndex(effectRef);
        Element effectStyle = idx > 0 ? getStyleEntry(effectStyles, idx) : null;
        Element effectLst = effectStyle != null ? effectStyle.element("effectLst") : null;
        if (effectLst != null) {
            colors.parseColor(effectRef, null, -1);
            FillEffectConverter converter = new FillEffectConverter(doc);
            converter.applyEffectList(effectLst, shape, colors.getColor(), colors.getSchemeIndex(), false);
            converter.release();
        }
    }

    /** The idx of a style reference, 0 when there is none. */
    private static int getRefIndex(Element ref) {
        return ref != null ? NumberParser2.parseInt(ref.attributeValue("idx"), 0) : 0;
    }

    /** Entry idx (1-based) of a theme style list, null when the list does not hold it. */
    private static Element getStyleEntry(Vector<Element> list, int idx) {
        return list != null && idx >= 1 && idx <= list.size() ? list.get(idx - 1) : null;
    }

    /**
     * The width, compound style and dash of a line (a:ln) onto the shape; DrawingBinder.applyLine
     * and applyThemeLine read them alike.
     */
    static void applyLineStroke(EditableObject shape, Element ln) {
        AttributeTable table = shape.getAttributeTable();
        int type = shape.getLineAttrType();
        String width = ln.attributeValue("w");
        if (width != null) {
            // w is in EMU; the line record keeps points (ShapeWriter writes width * 12700).
            shape.setLineAttrIndex(LineAttrs.setLineWidth(table, type, shape.getLineAttrIndex(),
                    NumberParser2.parseFloat(width, 0.0F) / DrawConstants.emuPerPoint));
        }
        ShapeParser parser = new ShapeParser();
        int compound = parser.parseCompoundType(ln.attributeValue("cmpd"));
        if (compound != -1) {
            shape.setLineAttrIndex(LineAttrs.setLineStyle(table, type, shape.getLineAttrIndex(), compound));
        }
        Element prstDash = ln.element("prstDash");
        if (prstDash != null) {
            int dash = parser.parsePenDash(prstDash);
            if (dash != -1) {
                shape.setLineAttrIndex(LineAttrs.setDashStyle(table, type, shape.getLineAttrIndex(), dash));
            }
        }
    }

    /**
     * A theme line style (a:ln) onto the shape, as DrawingBinder.applyLine reads a shape's ln,
     * its fill read with the reference colour as phClr.
     */
    private static void applyThemeLine(OoxmlDocument doc, EditableObject shape, Element ln, com.android.a.a.g phColor,
            int phScheme) {
        AttributeTable table = shape.getAttributeTable();
        applyLineStroke(shape, ln);
        List list = ln.elements();
        for (int i = 0; i < list.size(); i++) {
            Element child = (Element) list.get(i);
            if (child.getName().endsWith("Fill")) {
                shape.setLineFillIndex(readFill(table, shape.getFillAttrType(), shape.getLineFillIndex(), doc, child, null,
                        null, phColor, phScheme));
                break;
            }
        }
        doc.getStyleParser().getReaderHelper().applyLineStyle(ln, shape);
    }

    /**
     * The start and end angles of an arc preset (adj1, adj2 in 60000ths of a degree, clockwise;
     * 16200000 and 0 when not given, the ECMA-376 defaults) onto the arc once its bounds are set:
     * the reverse of ShapeWriter.writeGeometry, which writes 360 less each of the arc's
     * (counter-clockwise) angles.
     */
    public static void applyPresetGeometry(Element prstGeom, ShapeObject shape) {
        if (prstGeom == null || shape == null || !(shape.getShape() instanceof ArcShape)) {
            return;
        }
        int start = 16200000;
        int end = 0;
        int[] guides = readGuides(prstGeom.element("avLst"));
        if (guides != null) {
            if (guides[0] != -1) {
                start = guides[0];
            }
            if (guides.length > 1 && guides[1] != -1) {
                end = guides[1];
            }
        }
        ArcShape arc = (ArcShape) shape.getShape();
        arc.rotateTo(360.0 - (start % 21600000) / 60000.0, 0);
        arc.rotateTo(360.0 - (end % 21600000) / 60000.0, 1);
    }

    /**
     * The 3-D settings of a shape into its 3-D attributes (column getTypeCodeD, row
     * getTopIndex/setTopIndex), the ones ShapeRtfWriter.write3D writes back: the scene3d of spPr
     * (else scene, the one a group or the caller passes) gives the camera rotation (lat as the X
     * rotation, negated as write3D writes it, lon as the Y rotation, in degrees); the sp3d of spPr
     * the extrusion depth, colour and material, read as ShapeHelper.applyExtrusion reads them. The
     * 3-D flag is set when there is a camera rotation or an sp3d. Nothing is read without a
     * scene3d, as ShapeHelper.applyExtrusion requires one.
     */
    public static void apply3dScene(Element spPr, ShapeObject shape, OoxmlDocument doc, Element scene) {
        if (shape == null) {
            return;
        }
        Element own = spPr != null ? spPr.element("scene3d") : null;
        if (own != null) {
            scene = own;
        }
        if (scene == null) {
            return;
        }
        Element sp3d = spPr != null ? spPr.element("sp3d") : null;
        Element camera = scene.element("camera");
        Element rot = camera != null ? camera.element("rot") : null;
        if (rot == null && sp3d == null) {
            return;
        }
        AttributeTable table = shape.getAttributeTable();
        int type = shape.getTypeCodeD();
        int index = ShadowHelper.setEnabled(table, type, shape.getTopIndex(), true);
        if (rot != null) {
            index = ShadowHelper.setOffsetX(table, type, index, -toSignedDegrees(rot.attributeValue("lat")));
            index = ShadowHelper.setOffsetY(table, type, index, toSignedDegrees(rot.attributeValue("lon")));
        }
        if (sp3d != null) {
            // EMU to points
            index = ShadowHelper.setBlur(table, type, index, NumberParser2.parseInt(sp3d.attributeValue("extrusionH"), 0) * 72 / 914400);
            Element extrusionClr = sp3d.element("extrusionClr");
            if (extrusionClr != null && doc != null) {
                doc.getRelationshipHelper().parseColor(extrusionClr, null, -1);
                index = ShadowHelper.applyStyle(table, type, index, doc.getRelationshipHelper().getColor());
            }
            String material = sp3d.attributeValue("prstMaterial");
            // plastic 2, metal 3, legacyWireframe 0, anything else 1, as ShapeHelper maps them.
            int materialType = 1;
            if ("plastic".equalsIgnoreCase(material)) {
                materialType = 2;
            } else if ("metal".equalsIgnoreCase(material)) {
                materialType = 3;
            } else if ("legacyWireframe".equalsIgnoreCase(material)) {
                materialType = 0;
            }
            index = ShadowHelper.setType(table, type, index, materialType);
        }
        shape.setTopIndex(index);
    }

    /** An angle in 60000ths of a degree (0..21600000) as degrees from -180 to 180. */
    private static float toSignedDegrees(String value) {
        float degrees = (NumberParser2.parseInt(value, 0) / 60000.0F) % 360.0F;
        return degrees > 180.0F ? degrees - 360.0F : degrees;
    }
    /**
     * An ink part (the InkML root, inkml:ink) onto an ink shape (content type 1001): each
     * inkml:trace becomes one stroke of a ShapeGroup, its X and Y channels decoded as InkML
     * writes them (explicit values, first (') and second (") differences), and the drawing is
     * set with setInkData as RecordParser sets an ink drawing it reads from the binary stream. The
     * points stay in the part's own units (HIMETRIC in Office files), as
     * ExportResources.readStroke keeps the stream's, and are fitted to the shape's bounds when the
     * shape is placed (InkObject.rescalePoints). A stroke takes its brush (brushRef) colour and
     * transparency, and its width as the pen size in HIMETRIC.
     */
    public static void applyRootElement(Element ink, ShapeObject shape) {
        if (ink == null || shape == null) {
            return;
        }
        HashMap<String, Element> brushes = new HashMap<String, Element>();
        // The positions of the X and Y channels in a point, from the first traceFormat.
        int xChannel = 0;
        int yChannel = 1;
        Element definitions = ink.element("definitions");
        if (definitions != null) {
            collectBrushes(definitions, brushes);
            Element format = findElement(definitions, "traceFormat");
            if (format != null) {
                List channels = format.elements("channel");
                for (int i = 0; i < channels.size(); i++) {
                    String name = ((Element) channels.get(i)).attributeValue("name");
                    if ("X".equals(name)) {
                        xChannel = i;
                    } else if ("Y".equals(name)) {
                        yChannel = i;
                    }
                }
            }
        }
        ShapeGroup group = new ShapeGroup();
        ArrayList<Element> traces = new ArrayList<Element>();
        collectTraces(ink, traces);
        for (int i = 0; i < traces.size(); i++) {
            Element trace = traces.get(i);
            List<TimedPoint> points = readTrace(trace.getTextTrim(), xChannel, yChannel);
            if (points.isEmpty()) {
                continue;
            }
            PathShape stroke = new PathShape();
            String brushRef = trace.attributeValue("brushRef");
            Element brush = brushRef != null ? brushes.get(brushRef.startsWith("#") ? brushRef.substring(1) : brushRef) : null;
            applyBrush(stroke, brush);
            stroke.setPoints(points);
            stroke.computeBounds();
            group.addShape(stroke);
        }
        if (group.isEmpty()) {
            return;
        }
        shape.setInkData(new InkObject(group, null));
    }

    /** The brush elements of the definitions, by their xml:id. */
    private static void collectBrushes(Element element, HashMap<String, Element> brushes) {
        List children = element.elements();
        for (int i = 0; i < children.size(); i++) {
            Element child = (Element) children.get(i);
            if ("brush".equals(child.getName())) {
                String id = child.attributeValue("id");
                if (id != null) {
                    brushes.put(id, child);
                }
            } else {
                collectBrushes(child, brushes);
            }
        }
    }

    /** The trace elements of the ink, traceGroups included, in document order. */
    private static void collectTraces(Element element, ArrayList<Element> traces) {
        List children = element.elements();
        for (int i = 0; i < children.size(); i++) {
            Element child = (Element) children.get(i);
            if ("trace".equals(child.getName())) {
                traces.add(child);
            } else if (!"definitions".equals(child.getName())) {
                collectTraces(child, traces);
            }
        }
    }

    /** The first descendant element with this name, or null. */
    static Element findElement(Element element, String name) {
        List children = element.elements();
        for (int i = 0; i < children.size(); i++) {
            Element child = (Element) children.get(i);
            Element found = name.equals(child.getName()) ? child : findElement(child, name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The brush's colour ("#RRGGBB", kept with red and blue swapped as PathShape.draw reads it),
     * transparency (0-255) and width (cm, mm or in, to HIMETRIC) onto the stroke.
     */
    private static void applyBrush(PathShape stroke, Element brush) {
        int rgb = 0;
        int alpha = 255;
        float width = 0;
        if (brush != null) {
            List properties = brush.elements("brushProperty");
            for (int i = 0; i < properties.size(); i++) {
                Element property = (Element) properties.get(i);
                String name = property.attributeValue("name");
                String value = property.attributeValue("value");
                if (value == null) {
                    continue;
                }
                if ("color".equals(name) && value.startsWith("#") && value.length() >= 7) {
                    try {
                        rgb = Integer.parseInt(value.substring(1, 7), 16);
                    } catch (NumberFormatException e) {
                        rgb = 0;
                    }
                } else if ("transparency".equals(name)) {
                    alpha = 255 - Math.max(0, Math.min(255, NumberParser2.parseInt(value, 0)));
                } else if ("width".equals(name)) {
                    String units = property.attributeValue("units");
                    float factor = "mm".equals(units) ? 100.0F : "in".equals(units) ? 2540.0F : 1000.0F;
                    width = NumberParser2.parseFloat(value, 0.0F) * factor;
                }
            }
        }
        stroke.setColor(alpha << 24 | (rgb & 0xff) << 16 | rgb & 0xff00 | (rgb >> 16) & 0xff);
        // A zero size becomes 1 by 1 in setPenSize.
        stroke.setPenSize(new com.android.a.a.j(Math.round(width), Math.round(width)));
    }

    /**
     * The points of an InkML trace: points separated by commas, each value explicit (! or no
     * qualifier at the start), a first difference (') or a second difference ("), the qualifier
     * holding for the channel until another one comes. Each point takes the time value 1023 that
     * ExportResources.readStroke gives points without stream flags.
     */
    private static List<TimedPoint> readTrace(String text, int xChannel, int yChannel) {
        List<TimedPoint> points = new ArrayList<TimedPoint>();
        if (text == null || text.length() == 0) {
            return points;
        }
        int channelCount = Math.max(xChannel, yChannel) + 1;
        char[] modes = new char[channelCount];
        double[] last = new double[channelCount];
        double[] velocity = new double[channelCount];
        String[] parts = text.split(",");
        for (int p = 0; p < parts.length; p++) {
            String part = parts[p];
            int length = part.length();
            int channel = 0;
            int i = 0;
            while (i < length && channel < channelCount) {
                char ch = part.charAt(i);
                if (ch == '!' || ch == '\'' || ch == '"') {
                    modes[channel] = ch;
                    i++;
                    continue;
                }
                if (ch != '-' && ch != '+' && ch != '.' && !Character.isDigit(ch)) {
                    i++;
                    continue;
                }
                int start = i;
                i++;
                boolean dot = ch == '.';
                while (i < length && (Character.isDigit(part.charAt(i)) || part.charAt(i) == '.' && !dot)) {
                    dot |= part.charAt(i) == '.';
                    i++;
                }
                double value;
                try {
                    value = Double.parseDouble(part.substring(start, i));
                } catch (NumberFormatException e) {
                    value = 0;
                }
                if (modes[channel] == '\'') {
                    velocity[channel] = value;
                    last[channel] += value;
                } else if (modes[channel] == '"') {
                    velocity[channel] += value;
                    last[channel] += velocity[channel];
                } else {
                    velocity[channel] = value - last[channel];
                    last[channel] = value;
                }
                channel++;
            }
            if (channel == 0) {
                continue;
            }
            points.add(new TimedPoint(new com.android.a.a.d.n.b((float) last[xChannel], (float) last[yChannel]), 1023));
        }
        return points;
    }

    /**
     * Reads a text body's bodyPr (ECMA-376 21.1.2.1.1, CT_TextBodyProperties) into the shape's
     * text box attributes (getPage(), column getTypeCodeF(), row getCheckedState(), as
     * DiagramLoader's inset and anchor steps and ShapeRecordReader.readTextBody use them) and
     * answers the new row, which the caller stores. The codes are the reverse of what
     * ShapeWriter writes from the same ChartAttributes keys: lIns, tIns, rIns and bIns in EMU to
     * points (setOffset, setGap, setSpacing, setSize); wrap square or none (setMode); anchor t, ctr
     * and b as 0, 1 and 2, plus 3 with anchorCtr (setKind: the MS-ODRAW anchor codes that
     * TextObject.getAnchorType reads; just and dist have no code and are left); vert by its index
     * 0 to 4 in OoxConstants.VERT_TYPES (setLayout); spAutoFit (setVisible) and normAutofit, text
     * shrunk on overflow (setFlag). An omitted inset, anchor, wrap or vert takes the value the
     * spec implies (0.1 inch left and right, 0.05 inch top and bottom, top, square, horz) unless
     * the text is placeholder text, which inherits what it omits from its master placeholder.
     * docType (27 sheet, 28 document, 29 presentation) selects nothing here: bodyPr means the same
     * in all three.
     */
    public static int readBodyProperties(EditableObject shape, Element bodyPr, boolean placeholderText, int docType) {
        return readBodyProperties(shape, bodyPr, placeholderText, docType, false, null);
    }

    /**
     * Reads bodyPr as the four-argument form does; while reuseBodies is set (PptImporter sets it
     * for the one layout it builds on demand), the bodyPr that placeholderBodies holds for the
     * shape's placeholder type (the master's dt, ftr and sldNum bodies PptImporter saves, keyed
     * by the p:ph type) gives every attribute and autofit child that bodyPr omits, as a layout
     * placeholder inherits from its master placeholder (ECMA-376 19.3.1.36 ph).
     */
    public static int readBodyProperties(EditableObject shape, Element bodyPr, boolean placeholderText, int docType,
            boolean reuseBodies, HashMap<String, Element> placeholderBodies) {
        AttributeTable table = shape.getPage();
        int type = shape.getTypeCodeF();
        int index = shape.getCheckedState();
        if (bodyPr == null || table == null) {
            return index;
        }
        Element master = null;
        if (reuseBodies && placeholderBodies != null) {
            // The placeholder types of dt, sldNum and ftr (DrawingBinder.placeholderType).
            int placeholder = shape.getPlaceholderType();
            master = placeholderBodies.get(placeholder == 6 ? "dt" : placeholder == 7 ? "sldNum" : placeholder == 8 ? "ftr" : "");
            if (master == bodyPr) {
                master = null;
            }
        }
        boolean defaults = !placeholderText;
        String value = attribute(bodyPr, master, "lIns");
        if (value != null || defaults) {
            index = emo.commonkit.ChartAttributes.setOffset(table, type, index, toPoints(value, 91440));
        }
        value = attribute(bodyPr, master, "tIns");
        if (value != null || defaults) {
            index = emo.commonkit.ChartAttributes.setGap(table, type, index, toPoints(value, 45720));
        }
        value = attribute(bodyPr, master, "rIns");
        if (value != null || defaults) {
            index = emo.commonkit.ChartAttributes.setSpacing(table, type, index, toPoints(value, 91440));
        }
        value = attribute(bodyPr, master, "bIns");
        if (value != null || defaults) {
            index = emo.commonkit.ChartAttributes.setSize(table, type, index, toPoints(value, 45720));
        }
        value = attribute(bodyPr, master, "wrap");
        if ("none".equals(value)) {
            index = emo.commonkit.ChartAttributes.setMode(table, type, index, false);
        } else if ("square".equals(value) || (value == null && defaults)) {
            index = emo.commonkit.ChartAttributes.setMode(table, type, index, true);
        }
        value = attribute(bodyPr, master, "anchor");
        int kind = "t".equals(value) || (value == null && defaults) ? 0 : "ctr".equals(value) ? 1 : "b".equals(value) ? 2 : -1;
        if (kind != -1) {
            String centered = attribute(bodyPr, master, "anchorCtr");
            if ("1".equals(centered) || "true".equals(centered)) {
                kind += 3;
            }
            index = emo.commonkit.ChartAttributes.setKind(table, type, index, kind);
        }
        value = attribute(bodyPr, master, "vert");
        if (value == null && defaults) {
            value = OoxConstants.VERT_TYPES[0];
        }
        for (int i = 0; value != null && i <= 4; i++) {
            if (OoxConstants.VERT_TYPES[i].equals(value)) {
                index = emo.commonkit.ChartAttributes.setLayout(table, type, index, i);
                break;
            }
        }
        Element fit = bodyPr;
        if (master != null && bodyPr.element("spAutoFit") == null && bodyPr.element("normAutofit") == null
                && bodyPr.element("noAutofit") == null) {
            fit = master;
        }
        if (fit.element("spAutoFit") != null) {
            index = emo.commonkit.ChartAttributes.setVisible(table, type, index, true);
            index = emo.commonkit.ChartAttributes.setFlag(table, type, index, 0);
        } else if (fit.element("normAutofit") != null) {
            index = emo.commonkit.ChartAttributes.setVisible(table, type, index, false);
            index = emo.commonkit.ChartAttributes.setFlag(table, type, index, 1);
        } else if (fit.element("noAutofit") != null) {
            index = emo.commonkit.ChartAttributes.setVisible(table, type, index, false);
            index = emo.commonkit.ChartAttributes.setFlag(table, type, index, 0);
        }
        return index;
    }

    /** An attribute of bodyPr, or of the inherited master bodyPr (when not null) where bodyPr omits it. */
    private static String attribute(Element bodyPr, Element master, String name) {
        String value = bodyPr.attributeValue(name);
        return value == null && master != null ? master.attributeValue(name) : value;
    }

    /** An EMU length attribute in points (12700 EMU a point); an omitted one is taken as implied. */
    private static float toPoints(String emu, int implied) {
        return NumberParser2.parseInt(emu, implied) / DrawConstants.emuPerPoint;
    }
}
