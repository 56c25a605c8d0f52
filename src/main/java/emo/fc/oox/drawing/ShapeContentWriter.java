package emo.fc.oox.drawing;

import app.doors.AttributeTable;
import emo.commonkit.ShadowHelper;
import emo.draw.attr.config.DrawConstants;
import emo.editor.control.EditableObject;
import emo.fc.export.ColorUtil;
import emo.fc.ooxml.ExportContext;
import emo.fc.ooxml.OoxConstants;
import emo.shape.TextArtShape;

import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

/**
 * Writes the DrawingML parts of a shape's content that ShapeWriter leaves to it: the WordArt text
 * warp (prstTxWarp with its avLst), the reverse of ShapeHelper.parsePresetGeometry and
 * applyAdjustments, and the 3-D settings (scene3d and sp3d), the reverse of
 * DrawingMlConverter.apply3dScene and ShapeHelper.applyExtrusion.
 */
public class ShapeContentWriter {

    /** The document type of the export (28 text, 29 presentation), as ShapeWriter.docType. */
    public int docType;

    private ExportContext context;

    public ShapeContentWriter(int docType, ExportContext context) {
        this.docType = docType;
        this.context = context;
    }

    /**
     * Fills the prstTxWarp element of a WordArt shape: the preset is the WordArt type (1 to 40)
     * as an OoxConstants.textWarpPresets name, and the avLst holds the shape's adjust values
     * converted back to the DrawingML range, as ShapeHelper.applySpacing (one value) and
     * applyAdjustValues (two values) convert them on reading. Types 13 to 16 (the pour shapes)
     * and 21 to 24 (the waves) take adj1 and adj2, the others one adj (ECMA-376 preset text
     * warps). A type outside 1..40 is written as textNoShape, with no adjusts.
     */
    public void writeTextWarp(EditableObject editableObject, Element prstTxWarp, Namespace namespace) {
        Object model = editableObject.getShapeModel();
        int type = model instanceof TextArtShape ? ((TextArtShape) model).halfWidth() : -1;
        if (type < 1 || type > OoxConstants.textWarpPresets.length) {
            prstTxWarp.addAttribute("prst", "textNoShape");
            return;
        }
        prstTxWarp.addAttribute("prst", OoxConstants.textWarpPresets[type - 1]);
        int[] adjusts = ((TextArtShape) model).getAdjustValues();
        int count = (type >= 13 && type <= 16) || (type >= 21 && type <= 24) ? 2 : 1;
        Element avLst = prstTxWarp.addElement(new QName("avLst", namespace));
        if (adjusts == null || adjusts.length < count) {
            return;
        }
        for (int i = 0; i < count; i++) {
            int value;
            if (count == 1) {
                if (type == 9 || type == 10) {
                    // 16.16 fixed-point degrees back to 60000ths of a degree
                    value = adjusts[0] / 65536 * 60000;
                } else if (type == 11 || type == 12) {
                    // applySpacing takes a full turn off the angle; it is added back here (a
                    // whole turn is 0 again, the top of the angle range being 21599999)
                    value = (int) ((adjusts[0] / 65536.0F + 360.0F) * 60000.0F) % 21600000;
                } else {
                    value = (int) (adjusts[0] * 100000.0F / 21600.0F);
                }
            } else if (type <= 16) {
                // the pour shapes: the angle first, then the thickness in 10800ths
                value = i == 0 ? adjusts[0] / 65536 * 60000 : (int) (adjusts[1] * 100000.0F / 10800.0F);
            } else {
                value = (int) (adjusts[i] * 100000.0F / 21600.0F);
                // the waves' second value is read with a shift of 50000, taken off again here
                if (i == 1) {
                    value -= 50000;
                }
            }
            Element gd = avLst.addElement(new QName("gd", namespace));
            gd.addAttribute("name", count == 1 ? "adj" : "adj" + (i + 1));
            gd.addAttribute("fmla", "val " + value);
        }
    }

    /**
     * Adds the 3-D settings of the shape (its 3-D attributes: column getTypeCodeD, row
     * getTopIndex) when they are on, as ShapeRtfWriter.write3D writes them for RTF: a scene3d
     * whose camera rotation holds the X rotation (negated) as lat and the Y rotation as lon, and
     * an sp3d with the extrusion depth (points to EMU), the extrusion colour and the material
     * (type 0 legacyWireframe, 2 plastic, 3 metal; type 1 is the schema's default material and is
     * not written), the values apply3dScene reads back. The model keeps no camera or light preset,
     * so the schema-required camera and lightRig take the plain front view and the three-point
     * rig.
     */
    public void writeExtras(Element element, EditableObject editableObject) {
        AttributeTable table = editableObject.getAttributeTable();
        int type = editableObject.getTypeCodeD();
        int index = editableObject.getTopIndex();
        if (table == null || !ShadowHelper.isEnabled(table, type, index)) {
            return;
        }
        Element scene3d = this.context.addAElement(element, "scene3d");
        Element camera = this.context.addAElement(scene3d, "camera");
        camera.addAttribute("prst", "orthographicFront");
        Element rot = this.context.addAElement(camera, "rot");
        rot.addAttribute("lat", Integer.toString(toPositiveAngle(-ShadowHelper.getOffsetX(table, type, index))));
        rot.addAttribute("lon", Integer.toString(toPositiveAngle(ShadowHelper.getOffsetY(table, type, index))));
        rot.addAttribute("rev", "0");
        Element lightRig = this.context.addAElement(scene3d, "lightRig");
        lightRig.addAttribute("rig", "threePt");
        lightRig.addAttribute("dir", "t");

        Element sp3d = this.context.addAElement(element, "sp3d");
        int depth = (int) Math.abs(ShadowHelper.getBlur(table, type, index) * DrawConstants.emuPerPoint);
        if (depth != 0) {
            sp3d.addAttribute("extrusionH", Integer.toString(depth));
        }
        int material = ShadowHelper.getType(table, type, index);
        if (material == 0) {
            sp3d.addAttribute("prstMaterial", "legacyWireframe");
        } else if (material == 2) {
            sp3d.addAttribute("prstMaterial", "plastic");
        } else if (material == 3) {
            sp3d.addAttribute("prstMaterial", "metal");
        }
        com.android.a.a.g color = ShadowHelper.getStyle(table, type, index);
        if (color != null) {
            this.context.addAElement(this.context.addAElement(sp3d, "extrusionClr"), "srgbClr")
                    .addAttribute("val", ColorUtil.colorToHex(color));
        }
    }

    /** Degrees (-180 to 180) as 60000ths of a degree in 0..21600000, the DrawingML angle form. */
    private static int toPositiveAngle(float degrees) {
        float angle = degrees % 360.0F;
        if (angle < 0.0F) {
            angle += 360.0F;
        }
        return (int) (angle * 60000.0F) % 21600000;
    }
}
