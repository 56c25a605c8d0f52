/*
 * Collects the drawing attributes of one shape from a dom4j element tree into public fields that
 * callers read afterwards. parseElement is the entry point. It records the shape's id first, then
 * hands each recognised child down a chain of private parsers (shape, style, fill, shadow, line,
 * arrow, 3-D, picture, text), each matching children by exact element name and writing flat
 * fields. parseLayout, parseFill and parseEmbeddedData are public and handle layout, fill and
 * embedded-object elements. reset returns most per-shape fields to their initial values, while the
 * link tables, shadow map, content map and embedded-data cache persist across shapes until dispose
 * or clear. The reader supplies extension lookups for the shared definitions and the base path for
 * data files.
 */
package emo.fc.i.export;

import android.util.Base64;

import com.android.a.a.g;

import emo.commonkit.ConstantPool;
import emo.commonkit.format.NumberParser2;
import emo.fc.convert.ShapeUtil;
import emo.fc.export.ColorUtil;
import emo.fc.export.UofConstants;
import emo.fc.export2.AbstractDocumentLoader;
import emo.fc.html.StyleParser;
import emo.fc.para.FileUtil2;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.dom4j.Element;

public class ShapeAttributes {

    /**
     * Supplies findExtension for the lazily loaded shadow and hyperlink definitions and basePath2
     * for resolving data paths in parseEmbeddedData; dispose sets it to null.
     */
    private AbstractDocumentLoader reader;

    public ShapeAttributes(AbstractDocumentLoader reader) {
        this.reader = reader;
    }

    /**
     * Identifier of the current shape, which parseElement reads before walking any children so
     * that parseText can key innerElements with it.
     */
    public String id;
    public String level, groupList;
    public String pathValue;
    public float rotation;
    public boolean hasShadow;
    public boolean hasImageCrop;
    public boolean hasText;
    public boolean showShadow;
    public String shadowType;
    public g shadowColor;
    /**
     * -1 means no shadow element has been read, because parseShadow always stores a value of 0 or
     * more.
     */
    public int shadowAlpha = -1;
    public float offsetX, offsetY;
    public String colorMode;
    /**
     * -1 means absent. parsePicture stores the parsed value, or 50 when the child is present but
     * does not parse, so -1 and 50 carry different meanings.
     */
    public float brightness = -1f, contrast = -1f;
    public float cropTop, cropBottom, cropLeft, cropRight;
    public boolean isTextBox, autoWrap, scaleFontToBox, rotateTextWithShape, textAroundObject, autoScaleText;
    /**
     * -1 means parseMargins never ran. When it does run, it stores 0 for each side it cannot
     * parse, so a missing side reads 0, not -1.
     */
    public float borderLeft = -1f, borderTop = -1f, borderRight = -1f, borderBottom = -1f;
    public String horizontalAlign, verticalAlign;
    public String prevLink, nextLink;
    public String textDirection;
    public String category, shapeName, generator;
    public boolean printable;
    public String webText;
    public boolean lockAspectRatio;
    /**
     * -1 until parseSize runs, after which an unparsable dimension becomes 0.
     */
    public float height = -1f, width = -1f;
    /**
     * Starts true, and only parseFill can clear it, when its attribute is exactly the string
     * false. Nothing sets it back to true except reset.
     */
    public boolean fillRotates = true;
    /**
     * -1 for no fill, otherwise 1, 2, 3 or 4 as set by parseSolidFill, parseImageFill,
     * parsePatternFill and parseGradientFill respectively.
     */
    public int fillKind = -1;
    public boolean autoColor;
    public g fillColor;
    public String position, graphicRef, type, pictureName;
    public g startColor, endColor;
    public String seedType;
    /**
     * -1 until parseGradientFill stores them, with NumberParser2 fallbacks of 100, 100 and 0.
     */
    public float startDensity = -1f, endDensity = -1f, gradientDirection = -1f;
    public String boundary, seedX, seedY;
    /**
     * -1 when no opacity element was seen; otherwise the parsed integer, or 0 when the text does
     * not parse.
     */
    public int opacity = -1;
    public boolean hasArtText;
    public String westFontRef, chineseFontRef, fontSize;
    public boolean bold, italic;
    public String textAlignMode, charSpacing;
    public boolean verticalText, equalHeight, autoShrinkChars;
    public String artText;
    /**
     * Flat list of coordinates with x before y for each control-point element. It is created on
     * first use and appended to until reset or clear sets it to null.
     */
    public List<Float> controlPoints;
    public boolean flipX, flipY;
    public String imageDataRef, otherObjectRef, chartDataRef;
    public boolean embedded;
    public String dataType;
    public String dataPath;
    public String horizontalRelativeTo, verticalRelativeTo;
    public String horizontalAbsValue, verticalAbsValue;
    public String horizontalRefPoint, verticalRefPoint;
    public String styleWidth, styleHeight;
    public String connectorRef, startObjectRef, endObjectRef, startPointIndex, endPointIndex;
    public String wrapMode, wrapText, wrapVertex;
    public String placeholderType;
    public String leftMargin, topMargin, rightMargin, bottomMargin;
    public boolean locked, allowOverlap, protectContent, protectPosition, protectSize;
    public boolean hasThreeD;
    public String threeDStyle, threeDXDirection, threeDYDirection;
    public String lightAngle, lightIntensity, depth;
    public String rotationAngle, rotationMode, surfaceEffect, threeDColor;
    public boolean showEffect;
    public boolean hasLine;
    public String lineColor, lineStyle, lineDash, lineWidth, connectorType;
    public boolean hasArrow;
    public String frontArrowStyle, frontArrowSize, frontArrowConnect;
    public String backArrowStyle, backArrowSize, backArrowConnect;
    public String groupX, groupY;
    /**
     * Maps an object index from the hyperlink definitions to its link index. It is created
     * together with linkIds, so the two are null or non-null together.
     */
    public Hashtable<String, String> linkTargets;
    /**
     * Object indices in definition order. Duplicates are kept here, while linkTargets keeps only
     * the last link for a repeated index.
     */
    public Vector<String> linkIds;
    /**
     * Text content elements keyed by shape id. reset leaves it untouched, so it gathers an entry
     * for every shape this instance parses, and a repeated id replaces the earlier element.
     */
    public HashMap<String, Element> innerElements;
    /**
     * Shadow type per referenced object id, filled once per instance by parseShadowDefs and shared
     * by all later shapes.
     */
    public HashMap<String, Integer> shadowMap;
    /**
     * Temp-file path per resource id, so each embedded resource is decoded and written to disk
     * only once per instance.
     */
    public HashMap<String, String> embeddedDataCache;
    /**
     * Once-only guards for parseShadowDefs and parseHyperlinkDefs. reset leaves them set, so the
     * definitions are read at most once for the life of the instance.
     */
    private boolean shadowsParsed, hyperlinksParsed;

    /**
     * Copies the five connector-rule attributes as raw strings; a missing attribute leaves its
     * field null.
     */
    private void parseConnector(Element root) {
        this.connectorRef = root.attributeValue("\u8fde\u63a5\u7ebf\u5f15\u7528_8028");
        this.startObjectRef = root.attributeValue("\u59cb\u7aef\u5bf9\u8c61\u5f15\u7528_8029");
        this.endObjectRef = root.attributeValue("\u7ec8\u7aef\u5bf9\u8c61\u5f15\u7528_802A");
        this.startPointIndex = root.attributeValue("\u59cb\u7aef\u5bf9\u8c61\u8fde\u63a5\u70b9\u7d22\u5f15_802B");
        this.endPointIndex = root.attributeValue("\u7ec8\u7aef\u5bf9\u8c61\u8fde\u63a5\u70b9\u7d22\u5f15_802C");
    }

    /**
     * Reads the rotation from the element text, passing 0 as the fallback to NumberParser2.
     */
    private void parseRotation(Element root) {
        this.rotation = NumberParser2.parseFloat(root.getText(), 0f);
    }

    /**
     * Marks a solid fill and resolves its colour. The literal auto sets autoColor; any other text
     * goes through ColorUtil.parseColor.
     */
    private void parseSolidFill(Element root) {
        if (root != null) {
            this.fillKind = 1;
            String color = root.getText();
            if ("auto".equals(color)) {
                this.autoColor = true;
            } else {
                this.fillColor = ColorUtil.parseColor(color);
            }
            // A colour that ColorUtil could not resolve also falls back to autoColor, so
            // afterwards at least one of fillColor and autoColor is usable.
            if (this.fillColor == null && !this.autoColor) {
                this.autoColor = true;
            }
        }
    }

    /**
     * Marks a picture fill and records its tiling position, graphic reference, type and name.
     */
    private void parseImageFill(Element root) {
        if (root != null) {
            this.fillKind = 2;
            String position = root.attributeValue("\u4f4d\u7f6e_8006");
            // Normalises the position to one of the first three fillTileModes constants,
            // case-sensitively. Any other value, including a missing attribute, becomes
            // fillTileModes[0].
            this.position = UofConstants.fillTileModes[0].equals(position) ? UofConstants.fillTileModes[0]
                    : UofConstants.fillTileModes[1].equals(position) ? UofConstants.fillTileModes[1]
                    : UofConstants.fillTileModes[2].equals(position) ? UofConstants.fillTileModes[2]
                    : UofConstants.fillTileModes[0];
            this.graphicRef = root.attributeValue("\u56fe\u5f62\u5f15\u7528_8007");
            this.type = root.attributeValue("\u7c7b\u578b_8008");
            this.pictureName = root.attributeValue("\u540d\u79f0_8009");
        }
    }

    /**
     * Records a pattern fill. type is stored even when it is none, but fillKind becomes 3 only
     * otherwise, so a none pattern leaves the previous fillKind (-1 after reset).
     */
    private void parsePatternFill(Element root) {
        if (root != null) {
            this.type = root.attributeValue("\u7c7b\u578b_8008");
            if (!"none".equals(this.type)) {
                this.fillKind = 3;
            }
            this.graphicRef = root.attributeValue("\u56fe\u5f62\u5f15\u7528_8007");
            this.startColor = ColorUtil.parseColor(root.attributeValue("\u524d\u666f\u8272_800B"));
            // A missing or unresolvable foreground colour falls back to g.k.
            if (this.startColor == null) {
                this.startColor = g.k;
            }
            this.endColor = ColorUtil.parseColor(root.attributeValue("\u80cc\u666f\u8272_800C"));
            // A missing or unresolvable background colour falls back to g.c.
            if (this.endColor == null) {
                this.endColor = g.c;
            }
        }
    }

    /**
     * Marks a gradient fill. Unlike the pattern fill, its start and end colours stay null when
     * ColorUtil cannot resolve them.
     */
    private void parseGradientFill(Element root) {
        if (root != null) {
            this.fillKind = 4;
            this.startColor = ColorUtil.parseColor(root.attributeValue("\u8d77\u59cb\u8272_800E"));
            this.endColor = ColorUtil.parseColor(root.attributeValue("\u7ec8\u6b62\u8272_800F"));
            String seedType = root.attributeValue("\u79cd\u5b50\u7c7b\u578b_8010");
            // Keeps seedType only as one of the six gradientShapesExt constants, compared
            // case-sensitively. Anything else, or a missing attribute, maps to index 0.
            this.seedType = UofConstants.gradientShapesExt[0].equals(seedType) ? UofConstants.gradientShapesExt[0]
                    : UofConstants.gradientShapesExt[1].equals(seedType) ? UofConstants.gradientShapesExt[1]
                    : UofConstants.gradientShapesExt[2].equals(seedType) ? UofConstants.gradientShapesExt[2]
                    : UofConstants.gradientShapesExt[3].equals(seedType) ? UofConstants.gradientShapesExt[3]
                    : UofConstants.gradientShapesExt[4].equals(seedType) ? UofConstants.gradientShapesExt[4]
                    : UofConstants.gradientShapesExt[5].equals(seedType) ? UofConstants.gradientShapesExt[5]
                    : UofConstants.gradientShapesExt[0];
            // A bare gradient element with none of these attributes parseable ends with
            // startDensity 100, endDensity 100 and gradientDirection 0.
            this.startDensity = NumberParser2.parseFloat(root.attributeValue("\u8d77\u59cb\u6d53\u5ea6_8011"), 100);
            this.endDensity = NumberParser2.parseFloat(root.attributeValue("\u7ec8\u6b62\u6d53\u5ea6_8012"), 100);
            this.gradientDirection = NumberParser2.parseFloat(root.attributeValue("\u6e10\u53d8\u65b9\u5411_8013"), 0);
            this.boundary = root.attributeValue("\u8fb9\u754c_8014");
            this.seedX = root.attributeValue("\u79cd\u5b50X\u4f4d\u7f6e_8015");
            this.seedY = root.attributeValue("\u79cd\u5b50Y\u4f4d\u7f6e_8016");
            // type is the same field written by the picture and pattern fills, so whichever fill
            // parser ran last determines it.
            this.type = root.attributeValue("\u7c7b\u578b_8008");
        }
    }

    private void parseOpacity(Element root) {
        if (root != null) {
            this.opacity = NumberParser2.parseInt(root.getText(), 0);
        }
    }

    /**
     * Flags art text, then walks the children once, storing font references, style flags,
     * alignment, spacing and the art text itself.
     */
    private void parseArtText(Element root) {
        if (root == null) {
            return;
        }
        this.hasArtText = true;
        List es = root.elements();
        if (es == null) {
            return;
        }
        int count = es.size();
        for (int j = 0; j < count; j++) {
            Element child = (Element) es.get(j);
            if (child == null) {
                continue;
            }
            String cnm = child.getName();
            // This test is a separate if rather than the head of the chain below. A child with
            // this name matches none of the later names, so it only fills the three font fields.
            if ("\u5b57\u4f53_802E".equals(cnm)) {
                this.westFontRef = child.attributeValue("\u897f\u6587\u5b57\u4f53\u5f15\u7528_4129");
                this.chineseFontRef = child.attributeValue("\u4e2d\u6587\u5b57\u4f53\u5f15\u7528_412A");
                this.fontSize = child.attributeValue("\u5b57\u53f7_412D");
            }
            if ("\u662f\u5426\u7c97\u4f53_802F".equals(cnm)) {
                String text = child.getText();
                // Only the exact lowercase true sets a flag, and nothing here clears one. These
                // booleans therefore stay true until reset.
                if ("true".equals(text)) {
                    this.bold = true;
                }
            } else if ("\u662f\u5426\u659c\u4f53_8030".equals(cnm)) {
                String text = child.getText();
                if ("true".equals(text)) {
                    this.italic = true;
                }
            } else if ("\u5bf9\u9f50\u65b9\u5f0f_8031".equals(cnm)) {
                String text = child.getText();
                // Index 1 is tested first and is also the fallback, so unknown text and text equal
                // to index 1 give the same result; indices 0 and 2 to 5 are kept as their
                // constants.
                this.textAlignMode = UofConstants.textFitModes[1].equals(text) ? UofConstants.textFitModes[1]
                        : UofConstants.textFitModes[0].equals(text) ? UofConstants.textFitModes[0]
                        : UofConstants.textFitModes[2].equals(text) ? UofConstants.textFitModes[2]
                        : UofConstants.textFitModes[3].equals(text) ? UofConstants.textFitModes[3]
                        : UofConstants.textFitModes[4].equals(text) ? UofConstants.textFitModes[4]
                        : UofConstants.textFitModes[5].equals(text) ? UofConstants.textFitModes[5]
                        : UofConstants.textFitModes[1];
            } else if ("\u5b57\u7b26\u95f4\u8ddd_8032".equals(cnm)) {
                String text = child.getText();
                // Same scheme with characterSpacingModes: index 2 is tested first and is the
                // fallback for unknown or missing text.
                this.charSpacing = UofConstants.characterSpacingModes[2].equals(text) ? UofConstants.characterSpacingModes[2]
                        : UofConstants.characterSpacingModes[0].equals(text) ? UofConstants.characterSpacingModes[0]
                        : UofConstants.characterSpacingModes[1].equals(text) ? UofConstants.characterSpacingModes[1]
                        : UofConstants.characterSpacingModes[3].equals(text) ? UofConstants.characterSpacingModes[3]
                        : UofConstants.characterSpacingModes[4].equals(text) ? UofConstants.characterSpacingModes[4]
                        : UofConstants.characterSpacingModes[2];
            } else if ("\u662f\u5426\u7ad6\u6392\u6587\u5b57_8033".equals(cnm)) {
                String text = child.getText();
                if ("true".equals(text)) {
                    this.verticalText = true;
                }
            } else if ("\u662f\u5426\u6587\u5b57\u9ad8\u5ea6\u76f8\u540c_8034".equals(cnm)) {
                String text = child.getText();
                if ("true".equals(text)) {
                    this.equalHeight = true;
                }
            } else if ("\u662f\u5426\u81ea\u52a8\u7f29\u7d27\u5b57\u7b26\u5bf9_8035".equals(cnm)) {
                String text = child.getText();
                if ("true".equals(text)) {
                    this.autoShrinkChars = true;
                }
            } else if ("\u827a\u672f\u5b57\u6587\u672c_8036".equals(cnm)) {
                this.artText = child.getText();
            }
        }
    }

    /**
     * Appends the x and then the y coordinate of one control point. Each call adds up to two
     * values.
     */
    private void parseControlPoints(Element root) {
        if (root == null) {
            return;
        }
        // Because the list is kept across calls, three control-point elements give six entries in
        // the order x1, y1, x2, y2, x3, y3.
        if (this.controlPoints == null) {
            this.controlPoints = new LinkedList<Float>();
        }
        String x = root.attributeValue("x_C606");
        String y = root.attributeValue("y_C607");
        // A missing coordinate is skipped rather than stored, so x=10 with no y adds just [10.0]
        // and later pairs shift by one. A value that does not parse is stored as -1.
        if (x != null) {
            this.controlPoints.add(NumberParser2.parseFloat(x, -1));
        }
        if (y != null) {
            this.controlPoints.add(NumberParser2.parseFloat(y, -1));
        }
    }

    private void parseFlip(Element root) {
        String text = root.getText();
        if (text != null) {
            // Lower-casing makes XY, Xy and xy equivalent. yx matches no case and leaves both
            // flags as they were, and nothing here clears a flag.
            text = text.toLowerCase();
            if ("xy".equals(text)) {
                this.flipX = true;
                this.flipY = true;
            } else if ("x".equals(text)) {
                this.flipX = true;
            } else if ("y".equals(text)) {
                this.flipY = true;
            }
        }
    }

    /**
     * Stores the group offsets as raw attribute strings, null when absent.
     */
    private void parseGroupPosition(Element root) {
        this.groupX = root.attributeValue("x_C606");
        this.groupY = root.attributeValue("y_C607");
    }

    /**
     * Boolean.parseBoolean yields true only for true in any letter case; anything else, including
     * no text, yields false and overwrites an earlier true.
     */
    private void parsePrintFlag(Element root) {
        this.printable = Boolean.parseBoolean(root.getText());
    }

    private void parseWebText(Element root) {
        this.webText = root.getText();
    }

    private void parseLockAspect(Element root) {
        this.lockAspectRatio = Boolean.parseBoolean(root.getText());
    }

    /**
     * height comes from the first attribute and width from the second, each 0 when it does not
     * parse.
     */
    private void parseSize(Element root) {
        this.height = NumberParser2.parseFloat(root.attributeValue("\u957f_C604"), 0);
        this.width = NumberParser2.parseFloat(root.attributeValue("\u5bbd_C605"), 0);
    }

    private void parseShadow(Element root) {
        this.hasShadow = true;
        String flag = root.attributeValue("\u662f\u5426\u663e\u793a\u9634\u5f71_C61C");
        // Compared ignoring case. Any other value leaves showShadow as it was.
        if ("true".equalsIgnoreCase(flag)) {
            this.showShadow = true;
        }
        String type = root.attributeValue("\u7c7b\u578b_C61D");
        // Keeps the attribute text as written, original casing included, when it matches one of
        // the first three shadowTypes ignoring case. Otherwise, including when absent, it stores
        // shadowTypes[0].
        this.shadowType = UofConstants.shadowTypes[0].equalsIgnoreCase(type)
                || UofConstants.shadowTypes[1].equalsIgnoreCase(type)
                || UofConstants.shadowTypes[2].equalsIgnoreCase(type)
                ? type : UofConstants.shadowTypes[0];

        // A missing or unresolvable colour falls back to ConstantPool.paletteSilverDark.
        this.shadowColor = ColorUtil.parseColor(root.attributeValue("\u989c\u8272_C61E"));
        if (this.shadowColor == null) {
            this.shadowColor = ConstantPool.paletteSilverDark;
        }
        // The bound is only from below: 300 is stored as 300, while -20 becomes 0.
        int alpha = NumberParser2.parseInt(root.attributeValue("\u900f\u660e\u5ea6_C61F"), 128);
        this.shadowAlpha = alpha >= 0 ? alpha : 0;// 缺省 128，负值取 0

        // Offsets are read only when this child exists. Otherwise offsetX and offsetY keep their
        // current values, which are 0 after reset.
        Element offsetElement = root.element("\u504f\u79fb\u91cf_C61B");
        if (offsetElement != null) {
            this.offsetX = NumberParser2.parseFloat(offsetElement.attributeValue("x_C606"), 0);
            this.offsetY = NumberParser2.parseFloat(offsetElement.attributeValue("y_C607"), 0);
        }
    }

    /**
     * Reads the four crop sides from children matched by name, each through ColorUtil.parseFloat
     * with fallback 0. A side with no child keeps its prior value.
     */
    private void parseCrop(Element root) {
        List es = root.elements();
        if (es == null) {
            return;
        }
        int count = es.size();
        for (int j = 0; j < count; j++) {
            Element child = (Element) es.get(j);
            if (child == null) {
                continue;
            }
            String cnm = child.getName();
            if ("\u4e0a_8023".equals(cnm)) {
                String text = child.getText();
                this.cropTop = ColorUtil.parseFloat(text, 0);
            } else if ("\u4e0b_8024".equals(cnm)) {
                String text = child.getText();
                this.cropBottom = ColorUtil.parseFloat(text, 0);
            } else if ("\u5de6_8025".equals(cnm)) {
                String text = child.getText();
                this.cropLeft = ColorUtil.parseFloat(text, 0);
            } else if ("\u53f3_8026".equals(cnm)) {
                String text = child.getText();
                this.cropRight = ColorUtil.parseFloat(text, 0);
            }
        }
    }

    /**
     * Sets hasImageCrop whenever this element is parsed, even without a crop child, then reads
     * colour mode, brightness, contrast and the nested crop element.
     */
    private void parsePicture(Element root) {
        this.hasImageCrop = true;
        List es = root.elements();
        if (es == null) {
            return;
        }
        int count = es.size();
        for (int j = 0; j < count; j++) {
            Element child = (Element) es.get(j);
            if (child == null) {
                continue;
            }
            String cnm = child.getName();
            if ("\u989c\u8272\u6a21\u5f0f_801F".equals(cnm)) {
                String text = child.getText();
                // The mode is stored as written when it equals one of four imageColorModes
                // ignoring case; otherwise imageColorModes[0] is used.
                String mode = UofConstants.imageColorModes[0].equalsIgnoreCase(text)
                        || UofConstants.imageColorModes[1].equalsIgnoreCase(text)
                        || UofConstants.imageColorModes[2].equalsIgnoreCase(text)
                        || UofConstants.imageColorModes[3].equalsIgnoreCase(text)
                        ? text : UofConstants.imageColorModes[0];
                this.colorMode = mode;
            } else if ("\u4eae\u5ea6_8020".equals(cnm)) {
                String text = child.getText();
                // A present but unparsable brightness or contrast becomes 50, while one with no
                // child stays at -1.
                this.brightness = ColorUtil.parseFloat(text, 50);
            } else if ("\u5bf9\u6bd4\u5ea6_8021".equals(cnm)) {
                String text = child.getText();
                this.contrast = ColorUtil.parseFloat(text, 50);
            } else if ("\u56fe\u7247\u88c1\u526a_8022".equals(cnm)) {
                parseCrop(child);
            }
        }
    }

    /**
     * Copies 3-D settings as raw strings. Three children hold nested pairs (x/y directions, light
     * angle and intensity, rotation angle and mode), which are scanned one level deeper.
     */
    private void parseThreeD(Element root) {
        List es = root.elements();
        if (es == null) {
            return;
        }
        // hasThreeD is set once the children can be listed, even when the list is empty. The flag
        // therefore marks that the element was present, not that any setting was found.
        this.hasThreeD = true;
        int count = es.size();
        for (int j = 0; j < count; j++) {
            Element child = (Element) es.get(j);
            if (child == null) {
                continue;
            }
            String cnm = child.getName();
            if ("\u6837\u5f0f_C634".equals(cnm)) {
                this.threeDStyle = child.getText();
            } else if ("\u89d2\u5ea6_C635".equals(cnm)) {
                List es2 = child.elements();
                if (es2 == null) {
                    continue;
                }
                int count2 = es2.size();
                for (int j2 = 0; j2 < count2; j2++) {
                    Element node = (Element) es2.get(j2);
                    if (node == null) {
                        continue;
                    }
                    String cnm2 = node.getName();
                    if ("x\u65b9\u5411_C636".equals(cnm2)) {
                        this.threeDXDirection = node.getText();
                    } else if ("y\u65b9\u5411_C637".equals(cnm2)) {
                        this.threeDYDirection = node.getText();
                    }
                }
            } else if ("\u7167\u660e_C638".equals(cnm)) {
                List es2 = child.elements();
                if (es2 == null) {
                    continue;
                }
                int count2 = es2.size();
                for (int j2 = 0; j2 < count2; j2++) {
                    Element node = (Element) es2.get(j2);
                    if (node == null) {
                        continue;
                    }
                    String cnm2 = node.getName();
                    // The same nested name is matched under the rotation child below; the
                    // enclosing branch decides whether the text lands in lightAngle or
                    // rotationAngle.
                    if ("\u89d2\u5ea6_C639".equals(cnm2)) {
                        this.lightAngle = node.getText();
                    } else if ("\u5f3a\u5ea6_C63A".equals(cnm2)) {
                        this.lightIntensity = node.getText();
                    }
                }
            } else if ("\u6df1\u5ea6_C63B".equals(cnm)) {
                this.depth = child.getText();
            } else if ("\u65b9\u5411_C63C".equals(cnm)) {
                List es2 = child.elements();
                if (es2 == null) {
                    continue;
                }
                int count2 = es2.size();
                for (int j2 = 0; j2 < count2; j2++) {
                    Element node = (Element) es2.get(j2);
                    if (node == null) {
                        continue;
                    }
                    String cnm2 = node.getName();
                    if ("\u89d2\u5ea6_C639".equals(cnm2)) {
                        this.rotationAngle = node.getText();
                    } else if ("\u65b9\u5f0f_C63D".equals(cnm2)) {
                        this.rotationMode = node.getText();
                    }
                }
            } else if ("\u8868\u9762\u6548\u679c_C63E".equals(cnm)) {
                this.surfaceEffect = child.getText();
            } else if ("\u989c\u8272_C63F".equals(cnm)) {
                this.threeDColor = child.getText();
            } else if ("\u662f\u5426\u663e\u793a\u6548\u679c_C640".equals(cnm)) {
                String text = child.getText();
                if ("true".equalsIgnoreCase(text)) {
                    this.showEffect = true;
                }
            }
        }
    }

    /**
     * Copies line colour, style, dash, width and connector type as raw strings. hasLine is set
     * whenever the children can be listed.
     */
    private void parseLine(Element root) {
        List es = root.elements();
        if (es == null) {
            return;
        }
        this.hasLine = true;
        int count = es.size();
        for (int j = 0; j < count; j++) {
            Element child = (Element) es.get(j);
            if (child == null) {
                continue;
            }
            String cnm = child.getName();
            if ("\u7ebf\u989c\u8272_8058".equals(cnm)) {
                this.lineColor = child.getText();
            } else if ("\u7ebf\u7c7b\u578b_8059".equals(cnm)) {
                // Style and dash come from two attributes of the same child, not from its text.
                this.lineStyle = child.attributeValue("\u7ebf\u578b_805A");
                this.lineDash = child.attributeValue("\u865a\u5b9e_805B");
            } else if ("\u7ebf\u7c97\u7ec6_805C".equals(cnm)) {
                this.lineWidth = child.getText();
            } else if ("\u8fde\u63a5\u7ebf\u7c7b\u578b_8002".equals(cnm)) {
                this.connectorType = child.getText();
            }
        }
    }

    /**
     * Fills either the front or the back arrow fields, chosen by front, from three children; the
     * values stay raw strings.
     */
    private void parseArrowHead(Element root, boolean front) {
        List es = root.elements();
        if (es == null) {
            return;
        }
        int count = es.size();
        for (int j = 0; j < count; j++) {
            Element child = (Element) es.get(j);
            if (child == null) {
                continue;
            }
            String cnm = child.getName();
            if ("\u5f0f\u6837_8000".equals(cnm)) {
                String text = child.getText();
                if (front) {
                    this.frontArrowStyle = text;
                } else {
                    this.backArrowStyle = text;
                }
            } else if ("\u5927\u5c0f_8001".equals(cnm)) {
                String text = child.getText();
                if (front) {
                    this.frontArrowSize = text;
                } else {
                    this.backArrowSize = text;
                }
            } else if ("\u7aef\u70b9\u7ed3\u5408\u65b9\u5f0f_8003".equals(cnm)) {
                String text = child.getText();
                if (front) {
                    this.frontArrowConnect = text;
                } else {
                    this.backArrowConnect = text;
                }
            }
        }
    }

    /**
     * Sets hasArrow, then routes each of the two end children to parseArrowHead with the matching
     * front flag.
     */
    private void parseArrow(Element root) {
        List es = root.elements();
        if (es == null) {
            return;
        }
        this.hasArrow = true;
        int count = es.size();
        for (int j = 0; j < count; j++) {
            Element child = (Element) es.get(j);
            if (child == null) {
                continue;
            }
            String cnm = child.getName();
            if ("\u524d\u7aef\u7bad\u5934_805E".equals(cnm)) {
                parseArrowHead(child, true);
            } else if ("\u540e\u7aef\u7bad\u5934_805F".equals(cnm)) {
                parseArrowHead(child, false);
            }
        }
    }

    /**
     * Horizontal and vertical elements carry their relative-to attribute under different names, so
     * horizontal picks both the attribute name and the target field.
     */
    private void parseRelativeRef(Element node, boolean horizontal) {
        if (horizontal) {
            this.horizontalRelativeTo = node.attributeValue("\u76f8\u5bf9\u4e8e_410C");
        } else {
            this.verticalRelativeTo = node.attributeValue("\u76f8\u5bf9\u4e8e_C647");
        }

        // absElement wins when present. Only without it is relElement's reference point read, and
        // that attribute name also differs between the two axes.
        Element absElement = node.element("\u7edd\u5bf9_4107");
        if (absElement != null) {
            String absValue = absElement.attributeValue("\u503c_4108");
            if (horizontal) {
                this.horizontalAbsValue = absValue;
            } else {
                this.verticalAbsValue = absValue;
            }
        } else {
            Element relElement = node.element("\u76f8\u5bf9_4109");
            if (horizontal) {
                this.horizontalRefPoint = relElement.attributeValue("\u53c2\u8003\u70b9_410A");
            } else {
                this.verticalRefPoint = relElement.attributeValue("\u53c2\u8003\u70b9_410B");
            }
        }
    }

    /**
     * Each side becomes 0 when its attribute is missing or unparsable, replacing the -1 default.
     */
    private void parseMargins(Element root) {
        String top = root.attributeValue("\u4e0a_C609");
        this.borderTop = ColorUtil.parseFloat(top, 0);
        String bottom = root.attributeValue("\u4e0b_C60B");
        this.borderBottom = ColorUtil.parseFloat(bottom, 0);
        String left = root.attributeValue("\u5de6_C608");
        this.borderLeft = ColorUtil.parseFloat(left, 0);
        String right = root.attributeValue("\u53f3_C60A");
        this.borderRight = ColorUtil.parseFloat(right, 0);
    }

    private void parseAlignment(Element root) {
        String hAligName = root.attributeValue("\u6c34\u5e73\u5bf9\u9f50_421D");
        // Keeps the attribute as written when it equals any of five distributedAlignments ignoring
        // case. A missing or unknown value becomes distributedAlignments[0].
        this.horizontalAlign = !UofConstants.distributedAlignments[0].equalsIgnoreCase(hAligName)
                && !UofConstants.distributedAlignments[1].equalsIgnoreCase(hAligName)
                && !UofConstants.distributedAlignments[2].equalsIgnoreCase(hAligName)
                && !UofConstants.distributedAlignments[3].equalsIgnoreCase(hAligName)
                && !UofConstants.distributedAlignments[4].equalsIgnoreCase(hAligName)
                ? UofConstants.distributedAlignments[0] : hAligName;
        String vAligName = root.attributeValue("\u6587\u5b57\u5bf9\u9f50_421E");
        // Same rule for the vertical value against five textAnchors, defaulting to textAnchors[0].
        this.verticalAlign = !UofConstants.textAnchors[0].equalsIgnoreCase(vAligName)
                && !UofConstants.textAnchors[1].equalsIgnoreCase(vAligName)
                && !UofConstants.textAnchors[2].equalsIgnoreCase(vAligName)
                && !UofConstants.textAnchors[3].equalsIgnoreCase(vAligName)
                && !UofConstants.textAnchors[4].equalsIgnoreCase(vAligName)
                ? UofConstants.textAnchors[0] : vAligName;
    }

    private void parseLinks(Element root) {
        String linkedId = root.attributeValue("\u524d\u4e00\u94fe\u63a5_8040");
        // A present but zero-length value is ignored, so the field keeps its earlier value rather
        // than being blanked.
        if (linkedId != null && !"".equalsIgnoreCase(linkedId)) {
            this.prevLink = linkedId;
        }
        linkedId = root.attributeValue("\u540e\u4e00\u94fe\u63a5_8041");
        if (linkedId != null && !"".equalsIgnoreCase(linkedId)) {
            this.nextLink = linkedId;
        }
    }

    private void parseTextDirection(Element root) {
        String direction = root.getText();
        // Accepts any of seven extendedTextDirections ignoring case and keeps the text as written;
        // otherwise stores extendedTextDirections[0].
        this.textDirection = !UofConstants.extendedTextDirections[0].equalsIgnoreCase(direction)
                && !UofConstants.extendedTextDirections[1].equalsIgnoreCase(direction)
                && !UofConstants.extendedTextDirections[2].equalsIgnoreCase(direction)
                && !UofConstants.extendedTextDirections[3].equalsIgnoreCase(direction)
                && !UofConstants.extendedTextDirections[4].equalsIgnoreCase(direction)
                && !UofConstants.extendedTextDirections[5].equalsIgnoreCase(direction)
                && !UofConstants.extendedTextDirections[6].equalsIgnoreCase(direction)
                ? UofConstants.extendedTextDirections[0] : direction;
    }

    /**
     * Sets hasText and reads six boolean attributes. It then dispatches children to the margin,
     * alignment, link and direction parsers, and stores the content child for later use.
     */
    private void parseText(Element root) {
        this.hasText = true;
        // Boolean.parseBoolean gives false for a missing attribute. Unlike the art-text flags,
        // each call therefore overwrites earlier values rather than only setting them.
        String isTextBox = root.attributeValue("\u662f\u5426\u4e3a\u6587\u672c\u6846_8046");
        this.isTextBox = Boolean.parseBoolean(isTextBox);
        String isAutoWrap = root.attributeValue("\u662f\u5426\u81ea\u52a8\u6362\u884c_8047");
        this.autoWrap = Boolean.parseBoolean(isAutoWrap);
        String scale = root.attributeValue("\u662f\u5426\u5927\u5c0f\u9002\u5e94\u6587\u5b57_8048");
        this.scaleFontToBox = Boolean.parseBoolean(scale);
        String rotateText = root.attributeValue("\u662f\u5426\u6587\u5b57\u968f\u5bf9\u8c61\u65cb\u8f6c_8049");
        this.rotateTextWithShape = Boolean.parseBoolean(rotateText);
        String textAroundOutside = root.attributeValue("\u662f\u5426\u6587\u5b57\u7ed5\u6392\u5916\u90e8\u5bf9\u8c61_8068");
        this.textAroundObject = Boolean.parseBoolean(textAroundOutside);
        String ast = root.attributeValue("\u662f\u5426\u6587\u5b57\u968f\u8fb9\u6846\u81ea\u52a8\u7f29\u653e_804A");
        this.autoScaleText = Boolean.parseBoolean(ast);

        List es = root.elements();
        if (es == null) {
            return;
        }
        int count = es.size();
        for (int j = 0; j < count; j++) {
            Element child = (Element) es.get(j);
            if (child == null) {
                continue;
            }
            String cnm = child.getName();
            if ("\u8fb9\u8ddd_803D".equals(cnm)) {
                parseMargins(child);
            } else if ("\u5bf9\u9f50_803E".equals(cnm)) {
                parseAlignment(child);
            } else if ("\u524d\u540e\u94fe\u63a5_803F".equals(cnm)) {
                parseLinks(child);
            } else if ("\u6587\u5b57\u6392\u5217\u65b9\u5411_8042".equals(cnm)) {
                parseTextDirection(child);
            } else if ("\u5185\u5bb9_8043".equals(cnm)) {
                if (this.innerElements == null) {
                    this.innerElements = new HashMap<String, Element>();
                }
                // Keyed by this.id, which parseElement sets before reaching here. Content from
                // different shapes stays apart only while their ids differ.
                this.innerElements.put(this.id, child);
            }
        }
    }

    /**
     * Reads category, name and generator text, and passes the path, style and connector-rule
     * children to their parsers.
     */
    private void parseShape(Element root) {
        List es = root.elements();
        if (es == null) {
            return;
        }
        int count = es.size();
        for (int j = 0; j < count; j++) {
            Element node = (Element) es.get(j);
            if (node == null) {
                continue;
            }
            String cnm = node.getName();
            if ("\u7c7b\u522b_8019".equals(cnm)) {
                this.category = node.getText();
            } else if ("\u540d\u79f0_801A".equals(cnm)) {
                this.shapeName = node.getText();
            } else if ("\u751f\u6210\u8f6f\u4ef6_801B".equals(cnm)) {
                this.generator = node.getText();
            } else if ("\u8def\u5f84_801C".equals(cnm)) {
                parsePath(node);
            } else if ("\u5c5e\u6027_801D".equals(cnm)) {
                parseStyle(node);
            } else if ("\u8fde\u63a5\u7ebf\u89c4\u5219_8027".equals(cnm)) {
                parseConnector(node);
            }
        }
    }

    /**
     * Leaves pathValue unchanged when the path-value child is absent.
     */
    private void parsePath(Element root) {
        Element pathValueElement = root.element("\u8def\u5f84\u503c_8069");
        if (pathValueElement != null) {
            this.pathValue = pathValueElement.getText();
        }
    }

    /**
     * Dispatches each style child to its parser by name. It also triggers the one-time loads of
     * shadow and hyperlink definitions from the reader.
     */
    private void parseStyle(Element root) {
        List es = root.elements();
        if (es == null) {
            return;
        }
        int count = es.size();
        for (int j = 0; j < count; j++) {
            Element child = (Element) es.get(j);
            if (child == null) {
                continue;
            }
            String cnm = child.getName();
            if ("\u662f\u5426\u6253\u5370\u5bf9\u8c61_804E".equals(cnm)) {
                parsePrintFlag(child);
            } else if ("Web\u6587\u5b57_804F".equals(cnm)) {
                parseWebText(child);
            } else if ("\u586b\u5145_804C".equals(cnm)) {
                parseFill(child);
            } else if ("\u900f\u660e\u5ea6_8050".equals(cnm)) {
                parseOpacity(child);
            } else if ("\u65cb\u8f6c\u89d2\u5ea6_804D".equals(cnm)) {
                parseRotation(child);
            } else if ("\u9634\u5f71_8051".equals(cnm)) {
                // 阴影定义只在首次遇到时读取一次
                if (!this.shadowsParsed) {
                    // The flag is set before loading, so even when the extension holds no shadow
                    // definitions the lookup is not repeated.
                    this.shadowsParsed = true;
                    parseShadowDefs();
                }
                // The shape's own shadow is parsed on every visit; shadowMap is only the shared
                // table built above.
                parseShadow(child);
            } else if ("\u7f29\u653e\u662f\u5426\u9501\u5b9a\u7eb5\u6a2a\u6bd4_8055".equals(cnm)) {
                parseLockAspect(child);
            } else if ("\u7ebf_8057".equals(cnm)) {
                parseLine(child);
            } else if ("\u7bad\u5934_805D".equals(cnm)) {
                parseArrow(child);
            } else if ("\u5927\u5c0f_8060".equals(cnm)) {
                parseSize(child);
            } else if ("\u4e09\u7ef4\u6548\u679c_8061".equals(cnm)) {
                parseThreeD(child);
            } else if ("\u56fe\u7247\u5c5e\u6027_801E".equals(cnm)) {
                parsePicture(child);
            } else if ("\u827a\u672f\u5b57_802D".equals(cnm)) {
                parseArtText(child);
            }
            // This runs on the first non-null child of the first style element the instance sees,
            // whatever that child's name, and never again, even after reset.
            if (!this.hyperlinksParsed) {
                this.hyperlinksParsed = true;
                parseHyperlinkDefs();
            }
        }
    }

    /**
     * Entry point for one shape element. The identity attributes are read before the children so
     * parseText can key content by id. No field is cleared here: flags that are only ever set true
     * and the growing controlPoints list carry over unless reset is called between shapes.
     */
    public void parseElement(Element root) {
        if (root == null) {
            return;
        }
        this.id = root.attributeValue("\u6807\u8bc6\u7b26_804B");
        this.level = root.attributeValue("\u5c42\u6b21_8063");
        this.groupList = root.attributeValue("\u7ec4\u5408\u5217\u8868_8064");
        List es = root.elements();
        if (es == null) {
            return;
        }
        int count = es.size();
        for (int j = 0; j < count; j++) {
            Element child = (Element) es.get(j);
            if (child == null) {
                continue;
            }
            String cnm = child.getName();
            if ("\u9884\u5b9a\u4e49\u56fe\u5f62_8018".equals(cnm)) {
                parseShape(child);
            } else if ("\u56fe\u7247\u6570\u636e\u5f15\u7528_8037".equals(cnm)) {
                this.imageDataRef = child.getText();
            } else if ("\u5176\u4ed6\u5bf9\u8c61\u5f15\u7528_8038".equals(cnm)) {
                this.otherObjectRef = child.getText();
            } else if ("\u56fe\u8868\u6570\u636e\u5f15\u7528_8065".equals(cnm)) {
                this.chartDataRef = child.getText();
            } else if ("\u63a7\u5236\u70b9_8039".equals(cnm)) {
                parseControlPoints(child);
            } else if ("\u7ffb\u8f6c_803A".equals(cnm)) {
                parseFlip(child);
            } else if ("\u7ec4\u5408\u4f4d\u7f6e_803B".equals(cnm)) {
                parseGroupPosition(child);
            } else if ("\u6587\u672c_803C".equals(cnm)) {
                parseText(child);
            }
        }
    }

    /**
     * Builds shadowMap from the element that reader.findExtension returns for the fixed path. Each
     * child with the expected name and an object reference that passes StyleParser.hasText maps
     * that reference to its integer shadow type, or 0 when ColorUtil cannot parse it.
     */
    private void parseShadowDefs() {
        Element shadowsElement = this.reader.findExtension("\u56fe\u5f62\u96c6/\u56fe\u5f62/\u9884\u5b9a\u4e49\u56fe\u5f62/\u5c5e\u6027/\u9634\u5f71");
        if (shadowsElement == null) {
            return;
        }
        List es = shadowsElement.elements();
        if (es == null) {
            return;
        }
        // The map is created only once the definitions element has children, so with no
        // definitions shadowMap stays null.
        if (this.shadowMap == null) {
            this.shadowMap = new HashMap<String, Integer>();
        }
        int count = es.size();
        for (int j = 0; j < count; j++) {
            Element child = (Element) es.get(j);
            if (child == null) {
                continue;
            }
            String cnm = child.getName();
            if ("\u9634\u5f71_F02A".equals(cnm)) {
                String refId = child.attributeValue("\u5bf9\u8c61\u6807\u8bc6\u7b26\u5f15\u7528_F02C");
                if (StyleParser.hasText(refId)) {
                    int type = ColorUtil.parseInt(child.attributeValue("\u9634\u5f71\u7c7b\u578b_F02B"), 0);
                    // A repeated reference overwrites the earlier type.
                    this.shadowMap.put(refId, type);
                }
            }
        }
    }

    /**
     * Reads hyperlink definitions from the element that reader.findExtension returns for its path.
     * For each definition whose object index passes StyleParser.hasText, it appends that index to
     * linkIds and maps it to its link index in linkTargets.
     */
    private void parseHyperlinkDefs() {
        Element layoutElement = this.reader.findExtension("\u56fe\u5f62\u96c6/\u56fe\u5f62/\u9884\u5b9a\u4e49\u56fe\u5f62/\u5c5e\u6027");
        if (layoutElement == null) {
            return;
        }
        List es = layoutElement.elements();
        if (es == null) {
            return;
        }
        int count = es.size();
        for (int j = 0; j < count; j++) {
            Element child = (Element) es.get(j);
            if (child == null) {
                continue;
            }
            String cnm = child.getName();
            if ("\u5bf9\u8c61\u8d85\u94fe_F01F".equals(cnm)) {
                String refId = child.attributeValue("\u5bf9\u8c61\u7d22\u5f15_F021");
                if (StyleParser.hasText(refId)) {
                    // Both collections are created together on the first qualifying entry, so they
                    // are either both null or both present until clear or dispose.
                    if (this.linkIds == null) {
                        this.linkIds = new Vector<String>();
                        this.linkTargets = new Hashtable<String, String>();
                    }
                    this.linkIds.add(refId);
                    String linkId = child.attributeValue("\u8d85\u94fe\u7d22\u5f15_F020");
                    this.linkTargets.put(refId, linkId);
                }
            }
        }
    }

    /**
     * Restores most per-shape fields to the values their initializers give, e.g. the -1 sentinels
     * and fillRotates true, and drops controlPoints. The reader, the shared tables and the two
     * once-only flags are left intact so they keep serving later shapes.
     */
    public void reset() {
        this.id = null;
        this.level = null;
        this.groupList = null;
        this.pathValue = null;
        this.rotation = 0;
        this.hasShadow = false;
        this.hasImageCrop = false;
        this.hasText = false;
        this.showShadow = false;
        this.shadowType = null;
        this.shadowColor = null;
        this.shadowAlpha = -1;
        this.offsetX = this.offsetY = 0;
        this.colorMode = null;
        this.brightness = this.contrast = -1;
        this.cropTop = this.cropBottom = this.cropLeft = this.cropRight = 0;
        this.isTextBox = this.autoWrap = this.scaleFontToBox = this.rotateTextWithShape = this.textAroundObject = false;
        this.autoScaleText = false;
        this.borderLeft = this.borderTop = this.borderRight = this.borderBottom = -1;
        this.horizontalAlign = this.verticalAlign = null;
        this.prevLink = this.nextLink = null;
        this.textDirection = null;
        this.category = this.shapeName = this.generator = null;
        this.printable = false;
        this.webText = null;
        this.lockAspectRatio = false;
        this.height = this.width = -1;
        this.fillRotates = true;
        this.fillKind = -1;
        this.autoColor = false;
        this.fillColor = null;
        this.position = this.graphicRef = this.type = this.pictureName = null;
        this.startColor = this.endColor = null;
        this.seedType = null;
        this.startDensity = this.endDensity = this.gradientDirection = -1;
        this.boundary = this.seedX = this.seedY = null;
        this.opacity = -1;
        this.hasArtText = false;
        this.bold = this.italic = false;
        this.textAlignMode = this.charSpacing = null;
        this.verticalText = this.equalHeight = this.autoShrinkChars = false;
        this.artText = null;
        this.controlPoints = null;
        this.flipX = this.flipY = false;
        this.imageDataRef = this.otherObjectRef = this.chartDataRef = null;
        this.embedded = false;
        this.dataType = null;
        this.dataPath = null;
        this.horizontalRelativeTo = this.verticalRelativeTo = null;
        this.horizontalAbsValue = this.verticalAbsValue = null;
        this.horizontalRefPoint = this.verticalRefPoint = null;
        this.styleWidth = this.styleHeight = null;
        this.connectorRef = this.startObjectRef = this.endObjectRef = this.startPointIndex = this.endPointIndex = null;
        this.wrapMode = this.wrapText = this.wrapVertex = null;
        this.placeholderType = null;
        this.leftMargin = this.topMargin = this.rightMargin = this.bottomMargin = null;
        this.locked = this.allowOverlap = this.protectContent = this.protectPosition = this.protectSize = false;
        this.hasThreeD = false;
        this.threeDStyle = this.threeDXDirection = this.threeDYDirection = null;
        this.lightAngle = this.lightIntensity = this.depth = null;
        this.rotationAngle = this.rotationMode = this.surfaceEffect = this.threeDColor = null;
        this.showEffect = false;
        this.hasLine = false;
        this.lineColor = this.lineStyle = this.lineDash = this.lineWidth = this.connectorType = null;
        this.hasArrow = false;
        this.frontArrowStyle = this.frontArrowSize = this.frontArrowConnect = null;
        this.backArrowStyle = this.backArrowSize = this.backArrowConnect = null;
        this.groupX = this.groupY = null;
    }

    /**
     * Unlike clear, this also resets the per-shape fields through reset and releases the reader.
     * It then empties and nulls the shared collections.
     */
    public void dispose() {
        reset();
        this.reader = null;
        if (this.linkTargets != null) {
            this.linkTargets.clear();
            this.linkTargets = null;
        }
        if (this.linkIds != null) {
            this.linkIds.clear();
            this.linkIds = null;
        }
        if (this.innerElements != null) {
            this.innerElements.clear();
            this.innerElements = null;
        }
        if (this.shadowMap != null) {
            this.shadowMap.clear();
            this.shadowMap = null;
        }
        if (this.embeddedDataCache != null) {
            this.embeddedDataCache.clear();
            this.embeddedDataCache = null;
        }
    }

    /**
     * Acts only when the fill element has exactly one child. An element with zero or several
     * children is ignored entirely, including its rotation attribute.
     */
    public void parseFill(Element root) {
        List es = null;
        if ((es = root.elements()) == null) {
            return;
        }
        if (es.size() != 1) {
            return;
        }
        Element child = (Element) es.get(0);
        if (child == null) {
            return;
        }
        String fillWithCanvas = root.attributeValue("\u662f\u5426\u586b\u5145\u968f\u56fe\u5f62\u65cb\u8f6c_8067");
        // Only the exact string false clears fillRotates; true or a missing attribute leaves the
        // current value.
        if ("false".equals(fillWithCanvas)) {
            this.fillRotates = false;
        }
        // The single child's name selects one of four fill parsers; an unrecognised name leaves
        // fillKind and the colours untouched.
        String cnm = child.getName();
        if ("\u989c\u8272_8004".equals(cnm)) {
            parseSolidFill(child);
        } else if ("\u56fe\u7247_8005".equals(cnm)) {
            parseImageFill(child);
        } else if ("\u56fe\u6848_800A".equals(cnm)) {
            parsePatternFill(child);
        } else if ("\u6e10\u53d8_800D".equals(cnm)) {
            parseGradientFill(child);
        }
    }

    /**
     * Copies layout settings as raw attribute strings. The position child holds horizontal and
     * vertical children, and each is resolved by parseRelativeRef with the matching axis flag.
     */
    public void parseLayout(Element root) {
        List es = root.elements();
        if (es == null) {
            return;
        }
        int count = es.size();
        for (int j = 0; j < count; j++) {
            Element child = (Element) es.get(j);
            String cnm = child.getName();
            if ("\u4f4d\u7f6e_C620".equals(cnm)) {
                List es2 = child.elements();
                int count2 = es2.size();
                for (int i2 = 0; i2 < count2; i2++) {
                    Element node = (Element) es2.get(i2);
                    String cnm2 = node.getName();
                    if ("\u6c34\u5e73_4106".equals(cnm2)) {
                        parseRelativeRef(node, true);
                    } else if ("\u5782\u76f4_410D".equals(cnm2)) {
                        parseRelativeRef(node, false);
                    }
                }
            } else if ("\u5927\u5c0f_C621".equals(cnm)) {
                // These raw strings are separate from height and width, which parseSize stores as
                // floats from the style properties.
                this.styleHeight = child.attributeValue("\u957f_C604");
                this.styleWidth = child.attributeValue("\u5bbd_C605");
            } else if ("\u7ed5\u6392_C622".equals(cnm)) {
                this.wrapMode = child.attributeValue("\u7ed5\u6392\u65b9\u5f0f_C623");
                this.wrapText = child.attributeValue("\u73af\u7ed5\u6587\u5b57_C624");
                this.wrapVertex = child.attributeValue("\u7ed5\u6392\u9876\u70b9_C625");
            } else if ("\u5360\u4f4d\u7b26_C626".equals(cnm)) {
                this.placeholderType = child.attributeValue("\u7c7b\u578b_C627");
            } else if ("\u8fb9\u8ddd_C628".equals(cnm)) {
                this.leftMargin = child.attributeValue("\u5de6_C608");
                this.topMargin = child.attributeValue("\u4e0a_C609");
                this.rightMargin = child.attributeValue("\u53f3_C60A");
                this.bottomMargin = child.attributeValue("\u4e0b_C60B");
            } else if ("\u662f\u5426\u9501\u5b9a_C629".equals(cnm)) {
                String text = child.getText();
                // The locked, protection and overlap flags are set only on true ignoring case and
                // are never cleared here; reset returns them to false.
                if ("true".equalsIgnoreCase(text)) {
                    this.locked = true;
                }
            } else if ("\u4fdd\u62a4_C62A".equals(cnm)) {
                String text;
                text = child.attributeValue("\u662f\u5426\u4fdd\u62a4\u5185\u5bb9_C641");
                if ("true".equalsIgnoreCase(text)) {
                    this.protectContent = true;
                }
                text = child.attributeValue("\u662f\u5426\u4fdd\u62a4\u4f4d\u7f6e_C642");
                if ("true".equalsIgnoreCase(text)) {
                    this.protectPosition = true;
                }
                text = child.attributeValue("\u662f\u5426\u4fdd\u62a4\u5927\u5c0f_C643");
                if ("true".equalsIgnoreCase(text)) {
                    this.protectSize = true;
                }
            } else if ("\u662f\u5426\u5141\u8bb8\u91cd\u53e0_C62B".equals(cnm)) {
                String text = child.getText();
                if ("true".equalsIgnoreCase(text)) {
                    this.allowOverlap = true;
                }
            }
        }
    }

    /**
     * Records an embedded or linked object's data: the embedded flag, a lower-cased type, and a
     * dataPath. dataPath points either to a temp file holding the decoded inline bytes or to a
     * file resolved against the reader's base path.
     */
    public void parseEmbeddedData(Element root, String resId) {
        String embedded = root.attributeValue("\u662f\u5426\u5185\u5d4c_D705");
        if ("true".equalsIgnoreCase(embedded)) {
            this.embedded = true;
        }
        String type = root.attributeValue("\u516c\u5171\u7c7b\u578b_D706");
        String type2 = root.attributeValue("\u79c1\u6709\u7c7b\u578b_D707");
        // type is preferred over type2, which is used only when type is missing. When both are
        // missing, dataType keeps its earlier value.
        if (type != null) {
            this.dataType = type.toLowerCase();
        } else if (type2 != null) {
            this.dataType = type2.toLowerCase();
        }

        List es = root.elements();
        for (int j = 0, count = es.size(); j < count; j++) {
            Element child = (Element) es.get(j);
            String cnm = child.getName();
            if ("\u6570\u636e_D702".equals(cnm)) {
                if (this.embeddedDataCache == null) {
                    this.embeddedDataCache = new HashMap<String, String>();
                }
                // 同一资源已解出过则直接复用临时文件
                String path = this.embeddedDataCache.get(resId);
                // Keyed by resId, so two objects sharing a resource get the same temp file, and
                // the second skips decoding.
                if (StyleParser.hasText(path)) {
                    this.dataPath = path;
                } else {
                    String text = child.getTextTrim();
                    // The temp name uses dataType as its extension, which is why both type
                    // attributes are read before this loop.
                    String tempPath = FileUtil2.createTempPathInFcDir("objData." + this.dataType);
                    // getTextTrim makes whitespace-only data empty. Empty data writes nothing and
                    // leaves dataPath as it was.
                    if (text != null && text.length() > 0) {
                        try {
                            // A decoding or I/O failure is logged through ShapeUtil and skips the
                            // two assignments below, leaving dataPath and the cache unchanged.
                            byte[] data = Base64.decode(text, Base64.DEFAULT);
                            // Bytes are written only when FileUtil2 returned a temp path.
                            if (tempPath != null) {
                                BufferedOutputStream bous = new BufferedOutputStream(new FileOutputStream(tempPath));
                                bous.write(data, 0, data.length);
                                bous.close();
                            }
                            this.dataPath = tempPath;
                            this.embeddedDataCache.put(resId, tempPath);
                        } catch (Exception e) {
                            ShapeUtil.logException(e);
                        }
                    }
                }
            } else if ("\u8def\u5f84_D703".equals(cnm)) {
                // 相对路径以 reader 的基路径补全
                this.dataPath = child.getText();
                // The tests run on the lower-cased path, so /DATA/x.bin also matches. For example,
                // /data/x.bin and data/x.bin both become basePath2 + data/x.bin, and with a
                // File.separator of / the value ./x.bin becomes basePath2 + /x.bin. Any other path
                // is kept as written.
                if (this.dataPath.toLowerCase().startsWith("/data")) {
                    this.dataPath = reader.basePath2 + this.dataPath.substring(1);
                } else if (this.dataPath.toLowerCase().startsWith("data")) {
                    this.dataPath = reader.basePath2 + this.dataPath;
                } else if (this.dataPath.toLowerCase().startsWith("." + File.separator)) {
                    this.dataPath = reader.basePath2 + this.dataPath.substring(this.dataPath.indexOf(File.separator));
                }
            }
        }
    }

    /**
     * Drops the link tables and the element, shadow and embedded-data caches; called when the
     * loader is released.
     */
    public void clear() {
        // Each collection is emptied before its field is nulled. The per-shape fields and the
        // reader are left alone, so the last parsed values stay readable.
        if (linkTargets != null) {
            linkTargets.clear();
            linkTargets = null;
        }
        if (linkIds != null) {
            linkIds.clear();
            linkIds = null;
        }
        if (innerElements != null) {
            innerElements.clear();
            innerElements = null;
        }
        if (shadowMap != null) {
            shadowMap.clear();
            shadowMap = null;
        }
        if (embeddedDataCache != null) {
            embeddedDataCache.clear();
            embeddedDataCache = null;
        }
        // controlPoints is dropped as well; the next parseControlPoints call creates a fresh list.
        controlPoints = null;
    }
}// end class ShapeAttributes
