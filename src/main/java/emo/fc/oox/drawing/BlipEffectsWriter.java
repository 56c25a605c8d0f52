/*
 * Writes a picture's recolor, crop and image-adjustment settings into DrawingML blip markup for
 * export. loadFromPicture converts PictureObject values into a shared BlipEffectState and must run
 * before writeBlip, which returns early while that state or the export context is missing.
 * writeBlip puts rotWithShape and srcRect on the blip element, and puts the color effects and the
 * a14 extension list on the effect element. When sharpness, saturation or temperature is set and
 * the embedded media file is rewritten from the picture's image, the effect element's children are
 * removed and no srcRect is written. release drops the context, state and picture, so later
 * writeBlip calls do nothing.
 */
package emo.fc.oox.drawing;

import emo.commonkit.image.ImageToFile;
import emo.fc.export.ColorUtil;
import emo.fc.ooxml.ExportContext;
import emo.fc.ooxml.RelationResolver;
import emo.fc.oox.xlsx.SSToXLSX;
import emo.fc.oox.anim.AnimationContext;
import emo.style.PictureObject;

import java.io.File;
import java.util.List;

import org.dom4j.Element;
import org.dom4j.QName;

public class BlipEffectsWriter {
    private ExportContext context;
    /**
     * The same state object is reused by each loadFromPicture call and read by every write step of
     * one writeBlip call.
     */
    private BlipEffectState effects;
    /**
     * Kept so writeEmbeddedImage can fetch the image it writes into the media folder.
     */
    private PictureObject picture;
    
    public BlipEffectsWriter(ExportContext ctx) {
        this.context = ctx;
    }

    /**
     * Creates a child in the context's a14 namespace; the image-layer effects and useLocalDpi go
     * through here, while the base effects use the context's a-namespace helper.
     */
    private Element addA14Element(Element parent, String name) {
        return parent.addElement(new QName(name, this.context.a14NameSpace));
    }

    private void writeBasicEffects(Element blipElement) {
        // clrFrom and clrTo carry the same color and clrTo adds alpha 0, so pixels of that color
        // become transparent; a color that converts to "auto" writes nothing.
        if (effects.clrChange != null) {
            String hex = ColorUtil.toHexString(effects.clrChange);
            if (!hex.equals("auto")) {
                Element c = context.addAElement(blipElement, "clrChange");
                context.addAElement(context.addAElement(c, "clrFrom"), "srgbClr").addAttribute("val", hex);
                Element to = context.addAElement(context.addAElement(c, "clrTo"), "srgbClr");
                to.addAttribute("val", hex);
                context.addAElement(to, "alpha").addAttribute("val", "0");
            }
        }
        
        // -1 marks no bi-level; the stored threshold is already in 1/100000 units, for example
        // 50000 for a picture threshold of 0.5.
        if (effects.threshold != -1)
            context.addAElement(blipElement, "biLevel").addAttribute("thresh",
                String.valueOf(effects.threshold));
        
        // A duotone needs both a mode and a color; writeDuotone decides the child order.
        if ((effects.duotoneMode > -1) && (effects.duotoneColor1 != null))
            writeDuotone(blipElement);
        
        if (effects.grayscale) {
            context.addAElement(blipElement, "grayscl");
        }
        
        // One lum element carries whichever of the two strings are set; for color mode 3 both are
        // fixed at 70000 and -70000.
        if ((effects.lumBright != null) || (effects.lumContrast != null)) {
            Element e = context.addAElement(blipElement, "lum");
            if (effects.lumBright != null) e.addAttribute("bright", effects.lumBright);
            if (effects.lumContrast != null) e.addAttribute("contrast", effects.lumContrast);
        }
    }

    /**
     * Returns true only when the media file was rewritten from the picture's image and the
     * element's children were cleared. Brightness or contrast on their own never lead here.
     */
    private boolean writeEmbeddedImage(Element blipElement, RelationResolver resolver) {
        if ((effects.sharpen == null) && (effects.saturation == null)
                && (effects.colorTemp == null))
            return false;
        if (resolver != null) {
            com.android.a.a.e.e image = picture.getImage();
            if (image != null) {
                // The element's embed id is resolved to a relationship target and only its last
                // path segment is kept, for example "../media/image3.png" gives image3.png under
                // the app's media folder.
                String path = resolver.getTargetById(blipElement.attributeValue("embed"));

                String dir = context.appType == 2 ? ((AnimationContext) context).getPptFolder() : context.appType == 0 ? ((SSToXLSX) context).getXLFolder() : context.wordFolder; // choice: getFolder is the ppt folder, twin of getXLFolder (ShapeWriter:1442 getPptFolder)
                String newPath = dir + File.separator + "media" + File.separator
                        + path.substring(path.lastIndexOf("/") + 1);

                // Only an existing media file is overwritten; a missing one keeps the markup
                // route.
                if (!new File(newPath).exists())
                    return false;
                if (ImageToFile.imageToFile(image, newPath)) {
                    // Once the file holds the adjusted image, the effects already written by
                    // writeBasicEffects are dropped so they are not kept next to it.
                    for (Element e : (List<Element>) blipElement.elements()) {
                        blipElement.remove(e);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reuses the state object, calling reset on it when one exists, so each load starts from that
     * state rather than from a new allocation.
     */
    private void ensureEffects() {
        if (effects == null) effects = new BlipEffectState();
        else effects.reset();
    }

    private void writeDuotone(Element effectElement) {
        Element dt = context.addAElement(effectElement, "duotone");
        Element e;
        // Mode 0 writes black then the color, mode 1 writes the color then white; any other mode
        // returns after adding a duotone element with no children.
        if (this.effects.duotoneMode == 0) {
            context.addAElement(dt, "prstClr").addAttribute("val", "black");
            e = context.addAElement(dt, "srgbClr");
            e.addAttribute("val", ColorUtil.toHexString(effects.duotoneColor1));
        } else {
            if (effects.duotoneMode != 1) return;
            context.addAElement(dt, "srgbClr").addAttribute("val",
                ColorUtil.toHexString(effects.duotoneColor1));
            e = context.addAElement(dt, "prstClr");
            e.addAttribute("val", "white");
        }
    }

    private void writeImageEffects(Element effectElement) {
        Element container = null;
        // The extension list is built only when one of these five adjustments is set, which also
        // keeps container non-null in every branch below.
        if ((effects.sharpen != null) || (effects.colorTemp != null)
                || (effects.saturation != null) || (effects.bcBright != null)
                || (effects.bcContrast != null)) {
            container = writeImageLayerExt(effectElement);
        }
        Element e;
        // Each adjustment gets its own imgEffect wrapper under imgLayer, in the fixed order
        // sharpen, temperature, saturation, brightness/contrast.
        if (effects.sharpen != null) {
            e = addA14Element(addA14Element(container, "imgEffect"), "sharpenSoften");
            e.addAttribute("amount", effects.sharpen);
        }
        if (effects.colorTemp != null) {
            e = addA14Element(addA14Element(container, "imgEffect"), "colorTemperature");
            e.addAttribute("colorTemp", effects.colorTemp);
        }
        if (effects.saturation != null) {
            e = addA14Element(addA14Element(container, "imgEffect"), "saturation");
            e.addAttribute("sat", effects.saturation);
        }
        if ((effects.bcBright != null) || (effects.bcContrast != null)) {
            e = addA14Element(addA14Element(container, "imgEffect"), "brightnessContrast");
            if (effects.bcBright != null) e.addAttribute("bright", effects.bcBright);
            if (effects.bcContrast != null)
                e.addAttribute("contrast", effects.bcContrast);
        }
    }

    // Adds the image-layer extension (returned) and the local-dpi extension.
    private Element writeImageLayerExt(Element effectElement) {
        // Both ext entries share one extLst, and their uri values are written exactly as given.
        Element lst = context.addAElement(effectElement, "extLst");

        Element ext = context.addAElement(lst, "ext");
        ext.addAttribute("uri", "{BEBA8EAE-BF5A-486C-A8C5-ECC9F3942E4B}");
        Element imgLayer = addA14Element(addA14Element(ext, "imgProps"), "imgLayer");

        Element ext2 = context.addAElement(lst, "ext");
        ext2.addAttribute("uri", "{28A0092B-C50C-407E-A947-70E740481C1C}");

        // useLocalDpi is always added with val 0 whenever the image layer is created.
        addA14Element(ext2, "useLocalDpi").addAttribute("val", "0");
        return imgLayer;
    }

    private void writeSrcRect(Element blipElement) {
        // With all four crops zero no srcRect is written; otherwise only nonzero edges appear, for
        // example cropTop 12500 alone gives t="12500".
        if ((effects.cropTop == 0) && (effects.cropBottom == 0) && (effects.cropLeft == 0)
                && (effects.cropRight == 0))
            return;
        Element src = context.addAElement(blipElement, "srcRect");
        if (effects.cropTop != 0)
            src.addAttribute("t", String.valueOf(effects.cropTop));
        if (effects.cropBottom != 0)
            src.addAttribute("b", String.valueOf(effects.cropBottom));
        if (effects.cropLeft != 0)
            src.addAttribute("l", String.valueOf(effects.cropLeft));
        if (effects.cropRight != 0)
            src.addAttribute("r", String.valueOf(effects.cropRight));
    }

    /**
     * After release, writeBlip returns at once because the context is null; a later
     * loadFromPicture would create a new state.
     */
    public void release() {
        this.context = null;
        if (this.effects != null) {
            this.effects.clear();
            this.effects = null;
        }
        this.picture = null;
    }

    /**
     * Turns picture properties into strings in 1/100000 units. A value at its neutral point
     * (brightness 50, contrast 50, sharpness 0, saturation 1, temperature 6500) is left unset, so
     * nothing is written for it.
     */
    public void loadFromPicture(PictureObject pic) {
        // A null picture leaves the earlier state and picture as they were.
        if (pic == null) return;
        this.picture = pic;
        ensureEffects();
        
        float bright = pic.getBrightness();
        float contrast = pic.getContrast();
        // Color mode 3 fixes lum at 70000/-70000 and moves the picture's own brightness (0..2,
        // neutral 1) and contrast (-1..1, neutral 0) into the a14 brightnessContrast strings.
        if (pic.getColorMode() == 3) {
            this.effects.lumBright = "70000";
            this.effects.lumContrast = "-70000";

            if ((bright >= 0.0F) && (bright <= 2.0F) && (bright != 1.0F)) {
                float value = (bright - 1.0F) * 100000.0F;
                // Subtracting 0.1 before the int cast pushes negative values away from zero, so a
                // float product such as -29999.998 truncates to -30000 rather than -29999; bright
                // 0.7 gives about -30000.
                this.effects.bcBright = String.valueOf((int) (value < 0.0F ? value - 0.1D : value));
            }

            if ((contrast >= -1.0F) && (contrast <= 1.0F) && (contrast != 0.0F)) {
                float value = contrast * 100000.0F;
                this.effects.bcContrast = String.valueOf((int) (value < 0.0F ? value - 0.1D : value));
            }
        } else {
            // Other modes map 0..100 percent, with 50 neutral, to -100000..100000; for example 75
            // gives (75-50)*2000 = 50000 and 25 gives -50000.
            if ((bright >= 0.0F) && (bright <= 100.0F) && (bright != 50.0F)) {
                float value = (bright - 50.0F) * 2000.0F;
                this.effects.lumBright = String.valueOf((int) (value < 0.0F ? value - 0.1D : value));
            }
            if ((contrast >= 0.0F) && (contrast <= 100.0F) && (contrast != 50.0F)) {
                float value = (contrast - 50.0F) * 2000.0F;
                this.effects.lumContrast = String.valueOf((int) (value < 0.0F ? value - 0.1D : value));
            }
        }
        
        float sharpen = pic.getSharpness();
        // Sharpness -1..1 becomes -100000..100000, for example 0.5 gives 50000; this cast
        // truncates toward zero without the 0.1 adjustment.
        if ((sharpen >= -1.0F) && (sharpen <= 1.0F) && (sharpen != 0.0F))
            this.effects.sharpen = String.valueOf((int) (sharpen * 100000.0F));

        float saturation = pic.getSaturation();
        // For example saturation 1.5 gives 150000.
        if ((saturation >= 0.0F) && (saturation <= 4.0F) && (saturation != 1.0F))
            this.effects.saturation = String.valueOf((int) (saturation * 100000.0F));

        int temp = pic.getColorTemperature();
        // Temperature is written in its own unit, unscaled.
        if ((temp >= 1500) && (temp <= 11500) && (temp != 6500))
            this.effects.colorTemp = String.valueOf(temp);

        int mode = pic.getColorMode();
        // Mode 1 sets grayscale and mode 2 a bi-level threshold, for example 0.5 gives 50000;
        // writeBasicEffects reads both.
        if (mode == 1) {
            this.effects.grayscale = true;
        } else if (mode == 2) {
            float thresh = pic.getBiLevelThreshold();
            this.effects.threshold = ((int) (thresh * 100000.0F));
        }

        this.effects.clrChange = pic.getColorChange();

        this.effects.duotoneMode = pic.getDuotoneMode();
        // The duotone color is copied from getDuotoneColor only when the color index is -1 or
        // lower.
        if ((this.effects.duotoneMode > -1) && (pic.getDuotoneColorIndex() <= -1))
            this.effects.duotoneColor1 = new com.android.a.a.g(pic.getDuotoneColor());
        
        // Crop percentages are scaled by 1000 into srcRect units, for example 12.5 percent gives
        // 12500; the cast drops fractions below 0.001 percent.
        this.effects.cropTop = (int) (pic.getCropTop() * 1000.0F);
        this.effects.cropBottom = (int) (pic.getCropBottom() * 1000.0F);
        this.effects.cropLeft = (int) (pic.getCropLeft() * 1000.0F);
        this.effects.cropRight = (int) (pic.getCropRight() * 1000.0F);
    }

    /**
     * The image step runs between the basic and the a14 effects, so clearing children removes only
     * the basic ones, and srcRect is skipped once the image file has been rewritten.
     */
    public void writeBlip(Element blipElement, Element effectElement, RelationResolver resolver) {
        if ((this.effects == null) || (this.context == null))
            return;
        if (this.effects.rotWithShape != -1)
            blipElement.addAttribute("rotWithShape", String.valueOf(this.effects.rotWithShape));
        writeBasicEffects(effectElement);
        boolean imageEffected = writeEmbeddedImage(effectElement, resolver);
        writeImageEffects(effectElement);

        if (!imageEffected) {
            writeSrcRect(blipElement);
        }
    }
}
