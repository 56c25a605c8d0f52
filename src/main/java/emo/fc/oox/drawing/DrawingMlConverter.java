package emo.fc.oox.drawing;

import app.doors.AttributeTable;
import app.doors.DocModel;
import app.doors.DoorsRecord;
import emo.commonkit.FillAttrKit;
import emo.commonkit.link.FileLink;
import emo.fc.html.StyleParser;
import emo.fc.ooxml.OoxConstants;
import emo.fc.ooxml.OoxmlDocument;
import emo.fc.ooxml.RelationResolver;
import emo.fc.ooxml.ThemeColorParser;

import java.util.List;

import org.dom4j.Element;

/**
 * Reads DrawingML shape parts (links, preset names, the fallback shape of a pict) for the drawing
 * importers. The preset lookups are the reverse of what ShapeWriter writes.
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
        if (host instanceof DocModel) {
            link = StyleParser.createHyperlink(docType, (DocModel) host, target, null, null);
        } else {
            // choice: without a document model the target is kept as a plain address (mailto
            // gives type 3, as in StyleParser.createHyperlink).
            link = new FileLink();
            link.setDocument(host);
            if (target.toLowerCase().startsWith("mailto:")) {
                link.setTypeAndPath(3, target);
            } else {
                link.setTypeAndPath(0, target);
            }
        }
        String tooltip = hlink.attributeValue("tooltip");
        if (link != null && StyleParser.hasText(tooltip)) {
            link.setTooltip(tooltip);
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
        if (index >= 0 && index < 24) {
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
     * ThemeColorParser.parseColor takes them. The transparency is 100 less the colour's alpha, as
     * DrawingStyleParser.applyFill and ShapeWriter.writePattFill keep it. description is the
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

    /** The transparency (0-100) of a parsed alpha: 0 stays 0, any other alpha gives 100 less it. */
    private static int toTransparency(int alpha) {
        return alpha != 0 ? 100 - alpha : 0;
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
}
