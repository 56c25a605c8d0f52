/*
 * Converts a text run's style attributes into DrawingML run-property XML: an outline, a fill and
 * an effect list for rPr, endParaRPr and defRPr elements, or their alternate end-run forms.
 * writeRunProperties and writeEndRunProperties are the only public entry points. They read values
 * through FillAttrKit, CharAttrs and ParagraphAttrs from the style manager and attribute set, have
 * ShapeParser map numeric codes to preset names, and let EffectWriter create every element. The
 * isEndRun flag passes through each private writer and selects the alternate element form and
 * content. release clears the shared context, mapper and writer, so no write call may follow it.
 */
package emo.fc.oox.drawing;

import com.android.a.a.g;
import emo.doc.model.AttributeSet2;
import emo.commonkit.FillAttrKit;
import emo.fc.convert.PictureWriter;
import emo.fc.ooxml.ExportContext;
import emo.fc.ooxml.OoxConstants;
import emo.fc.ooxml.RelationResolver;
import emo.g.style.CharAttrs;
import emo.g.style.ParagraphAttrs;
import emo.simpletext.model.STAttrStyleManager;

import java.io.File;

import org.dom4j.Element;

public class RunStyleWriter {
    /**
     * Supplies appType and image saving for picture fills; writeGradientFill writes nothing while
     * it is null.
     */
    private ExportContext owner;
    /**
     * Maps numeric codes (compound, dash, anchor, tile rect) to names or values.
     */
    private ShapeParser valueMapper;
    /**
     * Creates every XML element; it is released together with this object.
     */
    private EffectWriter writer;

    /**
     * Passed as gradientKind to pick the shape set of gradient getters; textGradientType picks the
     * text set.
     */
    public static int shapeGradientType = 0;

    public static int textGradientType = 1;

    /**
     * Builds its own mapper and an EffectWriter bound to the same context.
     */
    public RunStyleWriter(ExportContext context) {
        this.owner = context;
        this.valueMapper = new ShapeParser();
        this.writer = new EffectWriter(context);
    }

    /**
     * In the end-run form the result is always "shadow", whatever the style. Otherwise style 2
     * gives innerShdw, 1 gives outerShdw, and any other value gives null, which makes writeShadow
     * write nothing.
     */
    private String getShadowTagName(int style, boolean isEndRun) {
        String tagName = null;
        if (!isEndRun) {
            if (style == 2) {
                tagName = "innerShdw";
            } else if (style == 1) {
                tagName = "outerShdw";
            }
        } else {
            tagName = "shadow";
        }
        return tagName;
    }

    /**
     * fillType 1 writes a solid fill and 2 a text-kind gradient; any other value adds nothing.
     * Opacity is truncated and written only within (0, 100], so 45.7 becomes 45 and 0 adds no
     * alpha.
     */
    private void writeLineFill(Element rootPr, AttributeSet2 attribute, STAttrStyleManager stMgr, int fillType, boolean isEndRun) {
        if (fillType == 1) {
            g colorValue = FillAttrKit.getFillColorStyle3(stMgr, attribute);
            float opacity = FillAttrKit.getSpacingRatio(stMgr, attribute);
            if (colorValue != null) {
                Element solidFill = this.writer.addSolidFill(rootPr, isEndRun);
                Element srgbClr = this.writer.addSrgbColor(solidFill, colorValue, isEndRun);
                if (opacity > 0.0f && opacity <= 100.0f) {
                    this.writer.addAlphaFromOpacity(srgbClr, (int) opacity, isEndRun);
                }
            }
        } else if (fillType == 2) {
            writeGradientFill(rootPr, stMgr, attribute, textGradientType, isEndRun);
        }
    }

    /**
     * valueY both gates the outline and is passed down as its fill type. The full branch needs a
     * non-negative width and a positive valueY. The second branch runs only when the width is
     * negative and valueY is 1, and writes an outline holding just a solid fill, with no width,
     * dash or join.
     */
    private void writeLine(Element rootPr, AttributeSet2 attribute, STAttrStyleManager stMgr, boolean isEndRun) {
        float lineWidth = FillAttrKit.getReflectionSize(stMgr, attribute);
        int valueY = FillAttrKit.getStyleInt526(stMgr, attribute);
        if (lineWidth >= 0.0f && valueY > 0) {
            Element styleElement;
            if (isEndRun) {
                styleElement = this.writer.addTextOutline(rootPr);
            } else {
                styleElement = this.writer.addLine(rootPr);
            }
            // The width is scaled by 12700, so a width of 1.5 is written as 19050.
            this.writer.addWidth(styleElement, lineWidth * 12700.0f, isEndRun);
            // A null compound name leaves the compound setting out.
            String compound = this.valueMapper.getCompoundName(FillAttrKit.getReflectionOffset(stMgr, attribute));
            if (compound != null) {
                this.writer.addCompound(styleElement, compound, isEndRun);
            }
            this.writer.addLineCapFlat(styleElement, FillAttrKit.getReflectionOpacity(stMgr, attribute), isEndRun);
            // valueY is passed here as the fill type, so a value of 3 yields an outline with no
            // fill but with its dash and join.
            writeLineStyle(styleElement, attribute, stMgr, valueY, isEndRun);
        } else if (valueY > 0 && valueY < 2) {
            Element styleElement;
            if (isEndRun) {
                styleElement = this.writer.addTextOutline(rootPr);
            } else {
                styleElement = this.writer.addLine(rootPr);
            }
            writeLineFill(styleElement, attribute, stMgr, valueY, isEndRun);
        }
    }

    /**
     * Codes 0 to 47 index PATTERN_PRESETS; any other code writes no pattern element at all. The
     * foreground and background colours are each optional.
     */
    private void writePatternFill(Element rootPr, STAttrStyleManager stMgr, AttributeSet2 attribute) {
        int valueV = FillAttrKit.getStyleInt559(stMgr, attribute);
        if (valueV >= 0 && valueV < 48) {
            String prst = OoxConstants.PATTERN_PRESETS[valueV];
            Element pattFill = this.writer.addPatternFill(rootPr, prst);
            g foreColor = FillAttrKit.getFillColorStyle(stMgr, attribute);
            g backColor = FillAttrKit.getFillColorStyle2(stMgr, attribute);
            if (foreColor != null) {
                this.writer.addForegroundColor(pattFill, foreColor);
            }
            if (backColor != null) {
                this.writer.addBackgroundColor(pattFill, backColor);
            }
        }
    }

    /**
     * Without an owner or a root element, nothing is written, not even the gradient element. An
     * unknown gradientKind leaves the arrays null and the type at -1, which leaves an empty
     * gradient element.
     */
    private void writeGradientFill(Element rootPr, STAttrStyleManager stMgr, AttributeSet2 attribute, int gradientKind, boolean isEndRun) {
        if (this.owner != null && rootPr != null) {
            Element gradFillElement = this.writer.addGradFill(rootPr, isEndRun);
            int[] colors = null;
            float[] alphas = null;
            float[] positions = null;
            int gradientType = -1;
            float[] luminances = null;
            if (gradientKind == shapeGradientType) {
                colors = FillAttrKit.getGradientColorsAttr(stMgr, attribute);
                alphas = FillAttrKit.getGradientStopsAttr(stMgr, attribute);
                positions = FillAttrKit.getGradientFractionsAttr(stMgr, attribute);
                gradientType = FillAttrKit.getStyleInt521(stMgr, attribute);
                luminances = FillAttrKit.getGradientMarginsAttr(stMgr, attribute);
            } else if (gradientKind == textGradientType) {
                colors = FillAttrKit.getGradientColorArray(stMgr, attribute);
                alphas = FillAttrKit.getGradientAlphaArray(stMgr, attribute);
                positions = FillAttrKit.getGradientOffsets(stMgr, attribute);
                gradientType = FillAttrKit.getBlurRadius(stMgr, attribute);
                luminances = FillAttrKit.getGradientFractionArray(stMgr, attribute);
            }
            // Stops need both colours and positions; alphas and luminances may be null.
            if (colors != null && positions != null) {
                writeGradientStops(gradFillElement, colors, alphas, positions, luminances, isEndRun);
            }
            // Type 0 is linear; 1 to 3 are path gradients; other types add no shading child.
            if (gradientType == 0) {
                Element linearElement = this.writer.addLinear(gradFillElement, isEndRun);
                float angle = -1.0f;
                if (gradientKind == shapeGradientType) {
                    angle = FillAttrKit.getLineAlpha(stMgr, attribute);
                } else if (gradientKind == textGradientType) {
                    angle = FillAttrKit.getSoftEdge(stMgr, attribute);
                }
                if (angle > 0.0f) {
                    // The angle is scaled by 60000, so 45 becomes "2700000"; zero or negative
                    // angles omit it.
                    this.writer.addAngle(linearElement, String.valueOf((int) (angle * 60000.0f)), isEndRun);
                }
                this.writer.addScaled(linearElement, "0", isEndRun);
            } else if (gradientType > 0 && gradientType < 4) {
                Element pathElement = this.writer.addPathElement(gradFillElement, isEndRun);
                String pathType = null;
                if (gradientType == 3) {
                    pathType = "shape";
                } else if (gradientType == 2) {
                    pathType = "rect";
                } else if (gradientType == 1) {
                    pathType = "circle";
                }
                if (pathType != null) {
                    this.writer.addPathAttribute(pathElement, pathType, isEndRun);
                }
                int focusType = -1;
                if (gradientKind == shapeGradientType) {
                    focusType = FillAttrKit.getLineWidthValue(stMgr, attribute);
                } else if (gradientKind == textGradientType) {
                    focusType = FillAttrKit.getGlowRadius(stMgr, attribute);
                }
                // The mapper must return at least four values. A zero left value suppresses
                // fillToRect even if the other sides are non-zero.
                int[] rectCoords = this.valueMapper.getTileRectValues(focusType);
                int left = rectCoords[0];
                int top = rectCoords[1];
                int right = rectCoords[2];
                int bottom = rectCoords[3];
                if (left != 0) {
                    this.writer.addFillToRect(pathElement, gradFillElement, left, top, right, bottom, isEndRun);
                }
            }
        }
    }

    /**
     * Fill code 1 writes a solid fill, 2 a shape-kind gradient, 3 a picture and 4 a pattern, while
     * 0 writes noFill. Picture and pattern fills are skipped in the end-run form, and -1 or
     * unknown codes write nothing.
     */
    private void writeFill(Element rootPr, STAttrStyleManager stMgr, AttributeSet2 attribute, RelationResolver resolver, boolean isEndRun) {
        int fillType = FillAttrKit.getStyleInt518(stMgr, attribute, null);
        if (fillType == 1) {
            g colorValue = FillAttrKit.getStyleColor519(stMgr, attribute);
            if (colorValue != null) {
                Element solidFill = this.writer.addSolidFill(rootPr, isEndRun);
                Element srgbClr = this.writer.addSrgbColor(solidFill, colorValue, isEndRun);
                float opacity = FillAttrKit.getStyleFloat520(stMgr, attribute);
                if (opacity > 0.0f && opacity <= 100.0f) {
                    this.writer.addAlphaFromOpacity(srgbClr, (int) opacity, isEndRun);
                }
            }
        }
        // Separate from the solid-fill test above, but code 1 matches no case here, so at most one
        // fill is written.
        if (fillType == 2) {
            writeGradientFill(rootPr, stMgr, attribute, shapeGradientType, isEndRun);
        } else if (fillType == 3 && !isEndRun) {
            writeBlipFill(rootPr, stMgr, attribute, resolver);
        } else if (fillType == 4 && !isEndRun) {
            writePatternFill(rootPr, stMgr, attribute);
        } else if (fillType == 0) {
            this.writer.addNoFill(rootPr, isEndRun);
        }
    }

    /**
     * One stop is written per colour. A missing position defaults to 0, and luminance and alpha
     * are read at the same index as the colour.
     */
    private void writeGradientStops(Element gradFillElement, int[] colors, float[] alphas, float[] positions, float[] luminances, boolean isEndRun) {
        Element gsLstElement = this.writer.addGsList(gradFillElement, isEndRun);
        for (int i = 0; i < colors.length; i++) {
            float position = 0.0f;
            if (i < positions.length) {
                position = positions[i];
            }
            // Positions are scaled by 1000, so 50 becomes "50000".
            Element gsElement = this.writer.addGradientStop(gsLstElement, String.valueOf((int) (position * 1000.0f)), isEndRun);
            // Keeps the low 24 bits as uppercase hex, left-padded to six digits: 0xFF becomes
            // "0000FF".
            String sRGB = Integer.toHexString(colors[i] & 16777215).toUpperCase();
            int iTemp = sRGB.length();
            while (iTemp < 6) {
                sRGB = "0" + sRGB;
                iTemp++;
            }
            Element srgbClr = this.writer.addHexColor(gsElement, sRGB, isEndRun);
            if (luminances != null && luminances.length > 0) {
                int lum = (int) luminances[i];
                // Zero luminance and non-positive alpha values add no modifier.
                if (lum != 0) {
                    this.writer.addLuminance(srgbClr, lum, isEndRun);
                }
            }
            if (alphas != null && alphas.length > 0) {
                int opacity = (int) alphas[i];
                if (opacity > 0) {
                    this.writer.addAlphaFromOpacity(srgbClr, opacity, isEndRun);
                }
            }
        }
    }

    /**
     * Returns false and writes nothing unless a shadow, reflection or glow is set. The non-end-run
     * form wraps the effects in an effect list, while the end-run form writes them straight onto
     * rootPr. They are written in the order glow, shadow, reflection.
     */
    private boolean writeEffects(Element rootPr, STAttrStyleManager stMgr, AttributeSet2 attribute, boolean isEndRun) {
        int valueShadow = CharAttrs.getCharSize(stMgr, attribute);
        int valueReflection = ParagraphAttrs.getLeftIndent(stMgr, attribute);
        int valueGlow = ParagraphAttrs.getAlignment(stMgr, attribute);
        if (valueShadow <= 0 && valueReflection == 0 && valueGlow == 0) {
            return false;
        }
        Element effectsElement = rootPr;
        if (!isEndRun) {
            effectsElement = this.writer.addEffectList(rootPr);
        }
        if (valueGlow != 0) {
            writeGlow(effectsElement, stMgr, attribute, isEndRun);
        }
        if (valueShadow > 0) {
            writeShadow(effectsElement, stMgr, attribute, valueShadow, isEndRun);
        }
        if (valueReflection != 0) {
            writeReflection(effectsElement, stMgr, attribute, isEndRun);
        }
        return true;
    }

    /**
     * Writes the fill first, then the dash and the join. Dash codes 0 to 7 map through the mapper;
     * join codes 0, 1 and 2 give round, bevel and miter, and any other code writes no join.
     */
    private void writeLineStyle(Element lineElement, AttributeSet2 attribute, STAttrStyleManager stMgr, int fillType, boolean isEndRun) {
        writeLineFill(lineElement, attribute, stMgr, fillType, isEndRun);
        int dashStyle = FillAttrKit.getReflectionBlur(stMgr, attribute);
        if (dashStyle >= 0 && dashStyle <= 7) {
            String dash = this.valueMapper.getPenDashName(dashStyle);
            this.writer.addPresetDash(lineElement, dash, isEndRun);
        }
        int joinStyle = FillAttrKit.getTextOutlineWidth(stMgr, attribute);
        if (joinStyle >= 0) {
            String join = null;
            if (joinStyle == 0) {
                join = "round";
            } else if (joinStyle == 1) {
                join = "bevel";
            } else if (joinStyle == 2) {
                join = "miter";
            }
            if (join != null) {
                this.writer.addNamedElement(lineElement, join, isEndRun);
            }
        }
    }

    /**
     * Code 1 from getStyleInt552 tiles the picture, with offset and scale, flip codes 0 to 3 and
     * anchor codes 0 to 8; any other code stretches it. The image reference is attached last.
     */
    private void writeBlipFill(Element rootPr, STAttrStyleManager stMgr, AttributeSet2 attribute, RelationResolver resolver) {
        Element blipFillElement = this.writer.addBlipFill(rootPr);
        Element blipElement = this.writer.addBlip(blipFillElement);
        boolean tiled = FillAttrKit.getStyleInt552(stMgr, attribute) == 1;
        EffectWriter effectWriter = this.writer;
        if (tiled) {
            Element tileElement = effectWriter.addTile(blipFillElement);
            this.writer.addTranslateScale(tileElement, FillAttrKit.getTextSpacingAttr(stMgr, attribute), FillAttrKit.getSpacingAttrB(stMgr, attribute), FillAttrKit.getTextScaleAttr(stMgr, attribute), FillAttrKit.getTextScaleB(stMgr, attribute));
            int valueS = FillAttrKit.getStyleInt551(stMgr, attribute);
            if (valueS >= 0 && valueS <= 3) {
                this.writer.addFlip(tileElement, valueS);
            }
            int valueR = FillAttrKit.getStyleInt550(stMgr, attribute);
            if (valueR >= 0 && valueR <= 8) {
                this.writer.addAlignment(tileElement, this.valueMapper.getAnchorName(valueR));
            }
        } else {
            effectWriter.addStretch(blipFillElement);
        }
        writeBlipEmbed(blipElement, stMgr, attribute, resolver);
    }

    /**
     * A size of 30 gives a start alpha of 70; sizes outside 0 to 100 omit it. The getSpaceAfter
     * value is written as the distance when positive, and the getLineSpacing value as the end
     * position when non-negative.
     */
    private void writeReflection(Element rootPr, STAttrStyleManager stMgr, AttributeSet2 attribute, boolean isEndRun) {
        Element reflectionElement = this.writer.addReflection(rootPr, isEndRun);
        int reflectionSize = ParagraphAttrs.getRightIndent(stMgr, attribute);
        float distance = ParagraphAttrs.getLineSpacing(stMgr, attribute);
        float size = ParagraphAttrs.getLineSpacing2(stMgr, attribute);
        float direction = ParagraphAttrs.getSpaceAfter(stMgr, attribute);

        if (reflectionSize >= 0 && reflectionSize <= 100) {
            this.writer.addStartAlpha(reflectionElement, 100 - reflectionSize, isEndRun);
        }
        if (size > 0.0f) {
            this.writer.addBlurRadius(reflectionElement, size, isEndRun);
        }
        if (direction > 0.0f) {
            this.writer.addDistance(reflectionElement, direction, isEndRun);
        }
        if (distance >= 0.0f) {
            this.writer.addEndPosition(reflectionElement, distance, isEndRun);
        }
        // The direction is always 90, whatever the attributes hold.
        this.writer.addDirection(reflectionElement, 90.0f, isEndRun);
        EffectWriter effectWriter = this.writer;
        if (isEndRun) {
            effectWriter.addFadeDirection(reflectionElement, 90.0f);
            this.writer.addMirrorShadow(reflectionElement);
            // Returning early keeps the sy attribute to the non-end-run form.
            return;
        }
        effectWriter.addPlainAttribute(reflectionElement, "sy", "-100000");
    }

    /**
     * Does nothing without a resolver. A texture id other than -1 is loaded through PictureWriter
     * using the owner's appType. Otherwise the attribute's image path is used, but only when that
     * file exists. The embed is added only if saving the image returns an id.
     */
    private void writeBlipEmbed(Element blipElement, STAttrStyleManager stMgr, AttributeSet2 attribute, RelationResolver resolver) {
        if (resolver != null) {
            int valueU = FillAttrKit.getStyleInt553(stMgr, attribute);
            // Alpha values 1 to 100 are written; 0 and out-of-range values are left out.
            if (valueU > 0 && valueU <= 100) {
                this.writer.addAlphaModFix(blipElement, valueU);
            }
            int valueK = FillAttrKit.getPresetTextureId(stMgr, attribute);
            String rPr = null;
            if (valueK != -1) {
                PictureWriter pictureWriter = new PictureWriter(null);
                pictureWriter.loadSource(valueK, (byte) this.owner.appType, 2, false);
                String filePath = pictureWriter.getFilePath();
                if (filePath != null) {
                    rPr = this.owner.getProperty().saveImage(filePath, resolver);
                }
            } else {
                String filePath = FillAttrKit.getFillImageAttr(stMgr, attribute);
                if (new File(filePath).exists() && resolver != null) {
                    rPr = this.owner.getProperty().saveImage(filePath, resolver);
                }
            }
            if (rPr != null) {
                this.writer.addEmbed(blipElement, rPr);
            }
        }
    }

    /**
     * After this call, owner and writer are null, so any further write would throw a
     * NullPointerException.
     */
    public void release() {
        this.owner = null;
        this.valueMapper = null;
        if (this.writer != null) {
            this.writer.release();
            this.writer = null;
        }
    }

    /**
     * Names other than rPr, endParaRPr and defRPr are ignored. The outline is written first, so
     * the solid-fill reordering below can see it; the fill comes next and the effects last.
     */
    public void writeRunProperties(Element rPrElement, STAttrStyleManager stMgr, AttributeSet2 attribute, RelationResolver resolver) {
        if (attribute != null && rPrElement != null) {
            if ("rPr".equals(rPrElement.getName()) || "endParaRPr".equals(rPrElement.getName()) || "defRPr".equals(rPrElement.getName())) {
                writeLine(rPrElement, attribute, stMgr, false);
                // an existing solid fill is moved behind the outline element
                if (FillAttrKit.getStyleInt518(stMgr, attribute, null) == -1 && rPrElement.element("ln") != null && rPrElement.element("solidFill") != null) {
                    Element solidFillElement = rPrElement.element("solidFill");
                    rPrElement.remove(solidFillElement);
                    rPrElement.add(solidFillElement);
                }
                writeFill(rPrElement, stMgr, attribute, resolver, false);
                writeEffects(rPrElement, stMgr, attribute, false);
            }
        }
    }

    /**
     * Unlike writeRunProperties, this skips defRPr and writes the effects first, then the outline,
     * then the fill.
     */
    public void writeEndRunProperties(Element element, STAttrStyleManager attrStyleManager, AttributeSet2 attribute, RelationResolver resolver) {
        if (attribute != null && element != null && ("rPr".equals(element.getName()) || "endParaRPr".equals(element.getName()))) {
            writeEffects(element, attrStyleManager, attribute, true);
            writeLine(element, attribute, attrStyleManager, true);
            // The fill is wrapped in a text-fill element, which is dropped again if nothing was
            // added to it. For example, fill codes 3 and 4 add nothing in the end-run form.
            if (FillAttrKit.getStyleInt518(attrStyleManager, attribute, null) > -1) {
                Element txFillElement = this.writer.addTextFill(element);
                writeFill(txFillElement, attrStyleManager, attribute, resolver, true);
                if (txFillElement.elements() == null || txFillElement.elements().size() == 0) {
                    element.remove(txFillElement);
                }
            }
        }
    }

    /**
     * Writes the shadow, then its scale and skew, colour, blur, direction, distance and, for style
     * 1, its alignment.
     */
    private void writeShadow(Element rootPr, STAttrStyleManager stMgr, AttributeSet2 attribute, int shadowType, boolean isEndRun) {
        String shadowName = getShadowTagName(shadowType, isEndRun);
        if (shadowName != null) {
            Element shadowElement = this.writer.addNamedElement(rootPr, shadowName, isEndRun);
            // Scale and skew are skipped only for an inner shadow outside the end-run form.
            if (shadowName != "innerShdw" || isEndRun) {
                float widthRatio = CharAttrs.getCharEmphasis(stMgr, attribute); // choice: the shadow x/y scale on the keys both readers write (ShapeStyleConverter.applyMargins, DrawingStyleParser.applyRectValues: -603, -517)
                float kerningRatio = CharAttrs.getCharFontScale(stMgr, attribute);
                this.writer.addScaleSkewAttrs(shadowElement, widthRatio, kerningRatio,
                        CharAttrs.getCharEmphasisRatio(stMgr, attribute),
                        CharAttrs.getCharFontRatio(stMgr, attribute), isEndRun);
            }
            g shadowColor = CharAttrs.getCharColor(stMgr, attribute);
            if (shadowColor != null) {
                Element srgbClrElement = this.writer.addSrgbColor(shadowElement, shadowColor, isEndRun);
                float opacity = CharAttrs.getCharSpacing(stMgr, attribute); // the colour's alpha as both readers keep it (-513); -514 holds the size (sx * 100)
                if (opacity > 0.0f && opacity <= 100.0f) {
                    this.writer.addAlphaFromOpacity(srgbClrElement, (int) opacity, isEndRun);
                }
            }
            float blurRadius = CharAttrs.getCharOffset(stMgr, attribute); // blur -601, direction -602, distance -515, as the readers write them
            if (blurRadius > 0.0f) {
                this.writer.addBlurRadius(shadowElement, blurRadius, isEndRun);
            }
            // The direction is written even when it is zero, unlike the blur and distance.
            this.writer.addDirection(shadowElement, CharAttrs.getCharWidth(stMgr, attribute), isEndRun);
            float distance = CharAttrs.getCharKerning(stMgr, attribute);
            if (distance > 0.0f) {
                this.writer.addDistance(shadowElement, distance, isEndRun);
            }
            // This tests the style code rather than the tag name, so an end-run shadow with style
            // 1 also gets an alignment; an unmapped anchor returns null and is skipped.
            if (shadowType == 1) {
                String algn = this.valueMapper.anchorNameOrNull(CharAttrs.getCharFont(stMgr, attribute));
                if (algn != null) {
                    this.writer.addAlignmentAttr(shadowElement, algn, isEndRun);
                }
            }
        }
    }

    /**
     * The glow radius is getSpaceAfter scaled by 12700, so 5 gives 63500. The same getter feeds
     * the reflection distance. The glow element is written even when there is no colour.
     */
    private void writeGlow(Element rootPr, STAttrStyleManager stMgr, AttributeSet2 attribute, boolean isEndRun) {
        float valueRadius = ParagraphAttrs.getSpaceAfter(stMgr, attribute) * 12700.0f;
        Element glowElement = this.writer.addGlow(rootPr, valueRadius, isEndRun);
        g glowColor = ParagraphAttrs.getBackColor(stMgr, attribute);
        if (glowColor != null) {
            Element srgbClrElement = this.writer.addSrgbColor(glowElement, glowColor, isEndRun);
            int opacity = ParagraphAttrs.getOpacity(stMgr, attribute);
            // An opacity within 1 to 100 is written as alpha; 0 or anything else adds none.
            if (opacity > 0 && opacity <= 100) {
                this.writer.addAlphaFromOpacity(srgbClrElement, opacity, isEndRun);
            }
        }
    }
}
