/*
 * Reads a DrawingML blipFill into a BlipEffectState and copies the result onto a PictureObject or
 * an attribute table for import. readBlipFill must come first: it creates or resets the state,
 * records rotWithShape and the fill color, and walks the blip (ids, transparency, color effects,
 * a14 image effects) and srcRect children. applyToPicture then sets color mode, brightness,
 * contrast, color change and crop on the picture, while fillPaint writes the duotone colors and
 * mode into the table. Values stay as raw strings or 1/1000-percent integers until those apply
 * steps convert them. release drops the document and the state.
 */
package emo.fc.oox.drawing;

import app.doors.AttributeTable;
import emo.commonkit.format.NumberParser2;
import emo.fc.export.ColorUtil;
import emo.fc.ooxml.OoxmlDocument;
import emo.fc.ooxml.RelationResolver;
import emo.fc.ooxml.ThemeColorParser;
import emo.style.PictureObject;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;
import org.dom4j.Node;

public class BlipFillReader {
    private OoxmlDocument context;
    private BlipEffectState effects;
    /**
     * Color used when a duotone schemeClr has the value phClr; readBlipFill sets it before the
     * blip is parsed.
     */
    private com.android.a.a.g fillColor;
    private int fillIndex;

    public BlipFillReader(OoxmlDocument ctx) {
        this.context = ctx;
    }

    private void applyAdjustments(PictureObject pic) {
        if (this.effects.lumBright != null) {
            // An unparsable value parses as 0. lum bright -1..1 (×100000) maps to picture brightness
            // 0..100 percent (50 neutral); for example 25000 gives 62.5. Values out of range are ignored.
            float r = NumberParser2.parseInt(this.effects.lumBright, 0) / 100000.0F;
            if ((r >= -1.0F) && (r <= 1.0F)) {
                pic.setBrightness(50.0F + r * 50.0F);
            }
        }
        if (this.effects.lumContrast != null) {
            // Contrast uses the same mapping as brightness, for example -50000 gives 25.
            float c = NumberParser2.parseInt(this.effects.lumContrast, 0) / 100000.0F;
            if ((c >= -1.0F) && (c <= 1.0F))
                pic.setContrast(50.0F + c * 50.0F);
        }
    }

    private void readBlip(Element blip) {
        // embed, link and cstate are stored as given, null when absent; children are then handled
        // in document order and text nodes are skipped.
        this.effects.embedId = blip.attributeValue("embed");
        this.effects.linkId = blip.attributeValue("link");
        this.effects.cstate = blip.attributeValue("cstate");
        List<Node> list = blip.content();
        if (list == null) {
            return;
        }
        for (Object obj : list) {
            if ((obj == null) || !(obj instanceof Element)) {
                continue;
            }
            Element effect = (Element) obj;
            String name = effect.getName();
            if ("alphaModFix".equals(name)) {
                String val = effect.attributeValue("amt");
                // Stored as transparency percent; for example amt 30000 gives (100000-30000)/1000
                // = 70. A missing amt takes the default 100000 (ECMA-376 alphaModFix), giving 0.
                this.effects.alpha = ((int) ((100000 - NumberParser2.parseInt(val, 100000)) / 1000));
                continue;
            }
            if ("clrChange".equals(name)) {
                readColorChange(effect);
                continue;
            }
            // These four go through readEffect; names other than these, alphaModFix, clrChange and
            // extLst are ignored.
            if (("biLevel".equals(name)) || ("duotone".equals(name)) || ("grayscl".equals(name))
                    || ("lum".equals(name))) {
                readEffect(effect, name);
                continue;
            }
            if ("extLst".equals(name))
                readExtList(effect);
        }
    }

    private void readEffect(Element effect, String name) {
        if ("grayscl".equals(name))
            this.effects.grayscale = true;
        else if ("lum".equals(name)) {
            this.effects.lumBright = effect.attributeValue("bright");
            this.effects.lumContrast = effect.attributeValue("contrast");
        } else if ("biLevel".equals(name)) {
            // A missing or unparsable thresh gives -1, which applyToPicture treats as no bi-level.
            this.effects.threshold = NumberParser2.parseInt(effect.attributeValue("thresh"), -1);
        } else if ("duotone".equals(name))
            readDuotone(effect);
    }

    private void ensureEffects() {
        if (this.effects == null) this.effects = new BlipEffectState();
        else this.effects.reset();
    }

    private void applyCrop(PictureObject pic) {
        // srcRect values are in 1/1000 percent, so 12500 becomes 12.5 percent.
        float left = this.effects.cropLeft / 1000.0F;
        float right = this.effects.cropRight / 1000.0F;
        float top = this.effects.cropTop / 1000.0F;
        float bottom = this.effects.cropBottom / 1000.0F;

        // Each pair is applied only if one side is nonzero, each side is under 100 and the pair
        // sums under 100; for example top 60 with bottom 50 (110) skips the vertical crop while
        // left/right can still be set. Negative values pass these checks.
        if (((top != 0.0F) || (bottom != 0.0F)) && (top < 100.0F)
                && (bottom < 100.0F) && (top + bottom < 100.0F)) {
            pic.setCropTop(top);
            pic.setCropBottom(bottom);
        }

        if (((left != 0.0F) || (right != 0.0F)) && (left < 100.0F)
                && (right < 100.0F) && (left + right < 100.0F)) {
            pic.setCropLeft(left);
            pic.setCropRight(right);
        }
    }

    private void readColorChange(Element clr) {
        // Only clrTo is parsed; the helper keeps the parsed color in its own state, so getColor
        // must follow parseColor directly.
        Element colorElement = clr.element("clrTo");
        if (colorElement != null) {
            this.context.getRelationshipHelper().parseColor(colorElement, null, -1);
            this.effects.clrChange = this.context.getRelationshipHelper().getColor();
        }
    }

    private void readExtList(Element lst) {
        List<Node> list = lst.content();
        if ((list == null) || (list.size() <= 0)) {
            return;
        }

        for (Object obj : list) {
            if ((obj == null) || !(obj instanceof Element)) {
                continue;
            }
            Element ext = (Element) obj;
            // Every ext child is checked for imgProps, whatever its uri.
            if ("ext".equals(ext.getName()))
                readImageProps(ext);
        }
    }

    private void readImageProps(Element ext) {
        Element p = ext.element("imgProps");
        // A missing imgProps or imgLayer ends the read without error; the layer's embed id is kept
        // as given.
        if (p == null) return;
        Element imgLayer = p.element("imgLayer");
        if (imgLayer == null) return;
        this.effects.imageLayerEmbed = imgLayer.attributeValue("embed");
        List<Node> list = imgLayer.content();
        if ((list == null) || (list.size() <= 0))
            return;
        for (Object obj : list) {
            if ((obj == null) || !(obj instanceof Element))
                continue;
            Element effect = (Element) obj;
            if ("imgEffect".equals(effect.getName()))
                readImageEffects(effect);
        }
    }

    /**
     * Strings are stored unparsed, and a later effect of the same kind overwrites an earlier one;
     * backgroundRemoval and other names are ignored.
     */
    private void readImageEffects(Element container) {
        List<Node> list = container.content();
        if ((list == null) || (list.size() <= 0))
            return;
        for (Object obj : list) {
            if ((obj == null) || !(obj instanceof Element)) {
                continue;
            }
            Element effect = (Element) obj;
            String name = effect.getName();
            if ("sharpenSoften".equals(name)) {
                this.effects.sharpen = effect.attributeValue("amount");
                continue;
            }
            if ("colorTemperature".equals(name)) {
                this.effects.colorTemp = effect.attributeValue("colorTemp");
                continue;
            }
            if ("saturation".equals(name)) {
                this.effects.saturation = effect.attributeValue("sat");
                continue;
            }
            if ("brightnessContrast".equals(name)) {
                this.effects.bcBright = effect.attributeValue("bright");
                this.effects.bcContrast = effect.attributeValue("contrast");
                continue;
            }
            if ("backgroundRemoval".equals(name))
                continue;
            if ((name != null) && (!name.startsWith("artistic")));
        }
    }

    private void readDuotone(Element duotone) {
        List<Node> list = duotone.content();
        if ((list == null) || (list.size() <= 0))
            return;
        int size = list.size();
        // The mode is reset to -1 only when the element has children; prstClr black sets mode 0
        // and white mode 1, and without a preset the mode stays -1 while colors are still
        // collected.
        this.effects.duotoneMode = -1;
        ArrayList<com.android.a.a.g> colors = new ArrayList<com.android.a.a.g>();
        for (int i = 0; i < size; i++) {
            Object obj = list.get(i);
            if ((obj == null) || !(obj instanceof Element)) {
                continue;
            }
            Element color = (Element) obj;
            String name = color.getName();
            if (("schemeClr".equals(name)) || ("srgbClr".equals(name))) {
                String value = color.attributeValue("val");
                if (value != null) {
                    ThemeColorParser parser = this.context.getRelationshipHelper();
                    com.android.a.a.g clr;
                    // phClr takes the fill color passed to readBlipFill, other scheme names come
                    // from the theme, srgbClr values go through ColorUtil.parseColor, and the
                    // element's own transforms are applied to any non-null color.
                    if ("schemeClr".equals(name))
                        if ("phClr".equals(value))
                            clr = this.fillColor;
                        else
                            clr = parser.getSchemeColor(value);
                    else {
                        clr = ColorUtil.parseColor(value);
                    }
                    if (clr != null) {
                        clr = parser.applyTransforms(color, clr);
                    }
                    colors.add(clr);
                }
            } else if ("prstClr".equals(name)) {
                String val = color.attributeValue("val");
                if ("black".equals(val))
                    this.effects.duotoneMode = 0;
                else if ("white".equals(val)) {
                    this.effects.duotoneMode = 1;
                }
            }
        }
        // Colors are kept in document order and only the first two are stored, so a black or white
        // preset plus one color sets duotoneColor1 alone.
        if (colors.size() > 0) {
            this.effects.duotoneColor1 = colors.get(0);
            if (colors.size() > 1)
                this.effects.duotoneColor2 = colors.get(1);
        }
    }

    private void readSrcRect(Element src) {
        // A missing edge parses as 0, meaning no crop on that side.
        String val = src.attributeValue("l");
        this.effects.cropLeft = NumberParser2.parseInt(val, 0);
        val = src.attributeValue("t");
        this.effects.cropTop = NumberParser2.parseInt(val, 0);
        val = src.attributeValue("r");
        this.effects.cropRight = NumberParser2.parseInt(val, 0);
        val = src.attributeValue("b");
        this.effects.cropBottom = NumberParser2.parseInt(val, 0);
    }

    /**
     * A duotone with a mode writes the first color and the mode; failing that, two colors write
     * both. The result is that of the last setInt call, or -1 when neither case applies; the state
     * must exist, so readBlipFill has to run first.
     */
    public int fillPaint(AttributeTable attrs, int typeIndex, int attrIndex) {
        if ((this.effects.duotoneMode != -1) && (this.effects.duotoneColor1 != null)) {
            attrs.setInt(typeIndex, attrIndex, -608,
                this.effects.duotoneColor1.d());
            return attrs.setInt(typeIndex, attrIndex, -607,
                this.effects.duotoneMode);
        }
        if ((this.effects.duotoneColor1 != null) && (this.effects.duotoneColor2 != null)) {
            attrs.setInt(typeIndex, attrIndex, -608,
                this.effects.duotoneColor1.d());
            return attrs.setInt(typeIndex, attrIndex, -615,
                this.effects.duotoneColor2.d());
        }
        return -1;
    }

    public void release() {
        // After release the state is null, so applyToPicture or fillPaint need a new readBlipFill
        // first.
        this.context = null;
        if (this.effects != null) {
            this.effects.clear();
            this.effects = null;
        }
    }

    public void applyToPicture(RelationResolver resolver, PictureObject pic) {
        if ((resolver == null) || (pic == null))
            return;
        // Grayscale wins over bi-level, which wins over duotone, so only one color mode is set;
        // for example threshold 50000 becomes 0.5.
        if (this.effects.grayscale) {
            pic.setColorMode(1);
        } else if (this.effects.threshold != -1) {
            pic.setColorMode(2);
            pic.setBiLevelThreshold(this.effects.threshold / 100000.0F);
        } else if ((this.effects.duotoneColor1 != null)
                && (this.effects.duotoneMode != -1)) {
            pic.setDuotoneColor(this.effects.duotoneColor1.d());
            pic.setDuotoneMode(this.effects.duotoneMode);
        }
        // Brightness, contrast, color change and crop apply whichever color mode was chosen above.
        applyAdjustments(pic);
        if (this.effects.clrChange != null)
            pic.setColorChange(this.effects.clrChange);
        applyCrop(pic);
    }

    public void readBlipFill(Element blipFill, com.android.a.a.g fillColor, int index) {
        // A null element or any other element name leaves the earlier state unchanged.
        if ((blipFill == null) || (!"blipFill".equals(blipFill.getName())))
            return;

        ensureEffects();
        
        // A missing rotWithShape stays -1, the same marker the writer uses to skip that attribute.
        this.effects.rotWithShape = NumberParser2.parseInt(blipFill.attributeValue("rotWithShape"), -1);
        this.fillColor = fillColor;
        this.fillIndex = index;
        List<Node> effects = blipFill.content();
        if (effects == null) {
            return;
        }
        for (Object obj : effects) {
            if ((obj == null) || !(obj instanceof Element)) {
                continue;
            }
            Element effect = (Element) obj;
            String name = effect.getName();
            // Only blip and srcRect children are read; the fill color is stored before this loop
            // so a phClr in a duotone can use it.
            if ("blip".equals(name))
                readBlip(effect);
            else if ("srcRect".equals(name))
                readSrcRect(effect);
        }
    }
}
