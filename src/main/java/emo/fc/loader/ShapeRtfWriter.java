/*
 * Writes a document's drawing objects into RTF as shape groups: single shapes, groups with their
 * children, inline pictures, OLE objects, picture bullets and the page background. writeShape is
 * the entry point. It picks a route by layout and object type and hands the shape to
 * writeShapeContent or writeGroup. Those write bounds and an id, then a property list through
 * writeShapeProperties, writeShapeExtras and the fill, line, shadow, 3-D, geometry and text art
 * writers, each property as one \sp group made by writeProperty. Pictures pass through
 * writePicture, writeBlipShapeFull and writeBlip, which write the picture header and record each
 * external file, with the output length at that point, in blipStore and blipNames instead of
 * writing its bytes; writeFileBlip writes a file's bytes as hex. Many groups are opened in one
 * method and closed in another, so writeFieldCode, beginShape, beginShapeGroup, endShape,
 * endGroup, writeEmbeddedObject and writeDefaultShape must stay paired as they are called.
 */
package emo.fc.loader;

import emo.fc.util.ExceptionLogger;

import com.android.a.a.x;

import emo.i.build.DataStream;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.style.IntArrayList;
import emo.style.PictureObject;
import emo.style2.ColorScheme; // choice: the colour context of the fill colour resolver is the scheme FillAttrKit.getFillColorWithMode takes
import emo.chart.attr.ChartObject;
import emo.commonkit.ChartAttributes;
import emo.commonkit.ConstantPool;
import emo.commonkit.FileFormatUtil;
import emo.commonkit.FillAttrKit;
import emo.commonkit.ImageFileHelper;
import emo.commonkit.MeasureUtil;
import emo.commonkit.ShadowHelper;
import emo.commonkit.ShapeUtils2;
import emo.commonkit.ZlibFileCodec;
import emo.commonkit.font.FontNameUtil;
import emo.commonkit.image.ImageToFile;
import emo.commonkit.image.PictureUtil;
import emo.commonkit.link.FileLink;
import emo.commonkit.media.MediaObject;
import emo.doc.attr.constants.ClassIdConstants;
import app.doors.AttributeTable;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import emo.ebeans.ThemeColors;
import emo.fc.convert.ObjectEmbedder;
import emo.commonkit.ink.ShapeRenderer;
import emo.fc.convert.ShapeUtil;
import emo.fc.para.FileUtil2;
import emo.ole.embed.EmbeddedPicture;
import emo.shape.style.BorderAttrs;
import emo.g.style.CharAttrs; // choice: the shadow record is read through CharAttrs, as the twin shadow writers MetafileWriter.writeBorderStyle/writePenProperties and VmlShapeWriter read it
import emo.drawing.shape.GroupShape;
import emo.drawing.group.CalloutUtil; // was emo.graphics.group.ShapeCategory: its isCallout test is CalloutUtil.isCallout (writeShape)
import emo.elbow.ArcShape;
import emo.elbow.Connector2; // the callout shape model (was emo.graphics.shape.CalloutShape), as VmlShapeWriter.addShadow reads it
import emo.elbow.Connector;
import emo.elbow.ElbowConnector;
import emo.elbow.Formula2;
import emo.elbow.GuideFormula;
import emo.drawing.shape.ShapeObject;
import emo.graphics.shape.animation.AnimationObject;
import app.shape.edit.ObjectRotator; // choice: FlipUtil.flipPoints is ObjectRotator's mirror about the shape's centre, as StreamWriter mirrors a freeform before writing it and back after
import emo.shape.TextArtShape;
import emo.main.MainControl;
import app.wp.control.TextObject;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Shape ids come from nextShapeId, and idMap keeps the id given to an object so that a later write
 * of the same object, or a text box naming it as its next box, uses the same number.
 */
public class ShapeRtfWriter {

    /**
     * Maps object ids to the shape ids already assigned to them.
     */
    private IntHashtable2 idMap;

    /**
     * Output lengths recorded at each place where an external file's data belongs. The list is
     * created on first use by writeBlip or writeOleObject, and entry i always pairs with entry i
     * of blipNames, because both are appended in the same try block.
     */
    protected IntArrayList blipStore;

    /**
     * Next shape id to hand out, counting up from 1026. Every shape, group, picture, bullet and
     * background written here takes one, except objects of types 7 and 1 that already have an id
     * stored in idMap.
     */
    private int nextShapeId = 1026;

    /**
     * File names matching blipStore entry by entry: the picture or object file whose data belongs
     * at the recorded offset.
     */
    protected Vector<String> blipNames;

    /**
     * Stream whose length marks blip positions. writeHexBytes and writeFileBlip also write to it
     * directly rather than through writer; setOutput replaces it.
     */
    private DataStream output;

    /**
     * RTF writer that receives every group, keyword, control word and text written here. release
     * also releases it.
     */
    private RtfWriter writer;

    /**
     * Owner that supplies the rotation switch, the z-order map and counter, the object embedder
     * and the writer for shape text.
     */
    private RtfWriter2 parent;

    /**
     * Set by each writeShape call and read by writeTextBox to choose the base added to lTxid.
     */
    private boolean legacyFormat;

    /**
     * Keeps the stream, owner and RTF writer given; nothing is written until writeShape,
     * writeBackground or writeBullet is called.
     */
    public ShapeRtfWriter(DataStream stream, RtfWriter2 parent, RtfWriter writer) {
        output = stream;
        this.parent = parent;
        this.writer = writer;
        // A new instance has no map yet, so this test is always true here and creates the id map.
        if (idMap == null) {
            idMap = new IntHashtable2();
        }
    }

    /**
     * Maps an ASCII hex digit to its value: '0' to '9' (48 to 57) minus 48 give 0 to 9, and
     * lowercase 'a' to 'f' (97 to 102) minus 87 give 10 to 15. intToHex writes lowercase digits
     * through Integer.toHexString, and this matches that form.
     */
    private int hexDigitValue(byte b) {
        return b - (b < 97 ? 48 : 87);
    }

    /**
     * Packs four bytes little-endian: b1 becomes the lowest byte and b4 the highest. Each is
     * masked to 0 to 255 first, so a byte from 0x80 up adds no sign bits; bytes 0x01, 0x00, 0x02,
     * 0x00 give 0x00020001.
     */
    private int bytesToInt(byte b1, byte b2, byte b3, byte b4) {
        return (b1 & 0xFF) + ((b2 & 0xFF) << 8) + ((b3 & 0xFF) << 16) + ((b4 & 0xFF) << 24);
    }

    /**
     * Reads the eight hex digits at startIndex as four bytes in written order and returns them
     * little-endian, the reverse of intToHex(value, 4): "78563412" gives 0x12345678. With fewer
     * than eight characters left from startIndex it returns 0.
     */
    private int parseHexWord(String text, int startIndex) {
        if (startIndex > text.length() - 8) {
            return 0;
        }
        byte[] chars = text.substring(startIndex, startIndex + 8).getBytes();
        // The pair read first, b4, is passed first to bytesToInt and so lands in the lowest byte;
        // the last pair, b1, becomes the highest.
        byte b4 = (byte) ((hexDigitValue(chars[0]) << 4) | hexDigitValue(chars[1]));
        byte b3 = (byte) ((hexDigitValue(chars[2]) << 4) | hexDigitValue(chars[3]));
        byte b2 = (byte) ((hexDigitValue(chars[4]) << 4) | hexDigitValue(chars[5]));
        byte b1 = (byte) (hexDigitValue(chars[7]) | (hexDigitValue(chars[6]) << 4));
        return bytesToInt(b4, b3, b2, b1);
    }

    /**
     * Writes the low bytes of the value as hex, least significant byte first.
     */
    private String intToHex(int value, int significance) {
        String result = "";
        // Byte i is value shifted right by 8 * i, so intToHex(0x1234, 2) writes "34" and then
        // "12", giving "3412". Bytes above the given count are dropped.
        for (int i = 0; i < significance; i++) {
            byte b = (byte) (value >> i * 8);
            // A byte from 0x80 up is negative as a Java byte, so both tests send it through the
            // mask and it gives two digits. Values 1 to 15 need a leading zero because toHexString
            // gives one digit, and zero is written as "00".
            if (b > 15 || b < 0) {
                result = result + Integer.toHexString(b & 0xFF);
            } else if (b > 0) {
                result = result + "0" + Integer.toHexString(b & 0xFF);
            } else {
                result = result + "00";
            }
        }
        return result;
    }

    /**
     * Converts the RGB value of a color to the decimal form 0x00BBGGRR used by
     * the shape properties fillColor, fillBackColor, lineColor and lineBackColor.
     */
    private String colorToInt(com.android.a.a.g color) {
        // Shifts f() into bits 16 to 23, e() into bits 8 to 15 and adds c() in bits 0 to 7, then
        // writes the sum in decimal: f = 1, e = 2, c = 3 give 65536 + 512 + 3 = "66051".
        return String.valueOf((color.f() << 16) + (color.e() << 8) + color.c());
    }

    /**
     * Creates the gradient stop sequence that lists colors of the gradient and
     * relative offsets at which those colors are repeated.
     *
     * @param cvs colors at each stop of the gradient
     * @param fpArr fractional offsets at each stop of the gradient
     */
    private String gradientStops(com.android.a.a.g[] cvs, float[] fpArr) {
        // The list starts with "8;" and the stop count. fpArr holds the width of each step, not
        // its position: stop i sits at the sum of fpArr[0] to fpArr[i - 1], times 65536. Three
        // colours with fpArr {0.25, 0.5} give "8;3;(c0,0);(c1,16384);(c2,49152);". writeFill calls
        // this only with one more colour than offsets.
        String result = "8;" + cvs.length; //$NON-NLS-1$
        float lastOffset = 0.0f;
        for (int i = 0; i < cvs.length; i++) {
            result += ";("; //$NON-NLS-1$
            // The first stop is always at offset 0 and reads no entry of fpArr.
            if (i == 0) {
                result += colorToInt(cvs[0]) + "," + 0; //$NON-NLS-1$
            } else {
                result += colorToInt(cvs[i]) + ","
                        + (int) ((fpArr[i - 1] + lastOffset) * 65536f);
                // Added after use, so each later stop builds its offset on the sum of all earlier
                // steps.
                lastOffset += fpArr[i - 1];
            }
            result += ")"; //$NON-NLS-1$
        }
        result += ";"; //$NON-NLS-1$
        return result;
    }

    /**
     * Writes picw and pich from a size in points times 35.2776, using 720 for any size of 20 or
     * less, and picscalex and picscaley as rounded percentages. Width 100 gives picw 3527, width
     * 12 gives 720, and xScale 0.5 gives 50. A scale that rounds to 0 or below is written as 100.
     */
    private void writePictureSize(float width, float height, float xScale, float yScale) {
        writer.writeControlWord("picw", width > 20.0F ? (int) (width * 35.2776F) : 720);
        writer.writeControlWord("pich", height > 20.0F ? (int) (height * 35.2776F) : 720);
        int wtemp = Math.round(xScale * 100.0F);
        wtemp = (wtemp <= 0) ? 100 : wtemp;
        writer.writeControlWord("picscalex", wtemp);
        int htemp = Math.round(yScale * 100.0F);
        htemp = (htemp > 0) ? htemp : 100;
        writer.writeControlWord("picscaley", htemp);
    }

    /**
     * Opens an \object group with \objemb, the object size as points times 20 (72 gives 1440), and
     * the class name in its own \*\objclass group. It then opens the \*\objdata group and leaves
     * both it and the \object group open: writeOleObject writes the data header after this call
     * and closes them.
     */
    private void writeEmbeddedObject(float width, float height, String name, int aType) {
        writer.openGroup();
        writer.writeKeyword("object");
        writer.writeKeyword("objemb");
        // Type 14 is the chart case of writeOleObject; only it gets \objsetsize.
        if (aType == 14) {
            writer.writeKeyword("objsetsize");
        }
        writer.writeControlWord("objw", (int) (width * 20.0F));
        writer.writeControlWord("objh", (int) (height * 20.0F));
        writer.openGroup();
        writer.writeKeyword("*");
        writer.writeKeyword("objclass");
        writer.writeText(name);
        writer.closeGroup();
        writer.openGroup();
        writer.writeKeyword("*");
        writer.writeKeyword("objdata");
        writer.newLine();
    }

    /**
     * Writes the four \shp bounds as given. Callers pass 0, 0 and the size for inline shapes, and
     * the page position otherwise.
     */
    private void writeShapeBounds(int left, int top, int right, int bottom) {
        writer.writeControlWord("shpleft", left); //$NON-NLS-1$
        writer.writeControlWord("shptop", top); //$NON-NLS-1$
        writer.writeControlWord("shpright", right); //$NON-NLS-1$
        writer.writeControlWord("shpbottom", bottom); //$NON-NLS-1$
    }

    /**
     * Closes the \picprop group the caller left open, then writes the picture size (width and
     * height taken as points, scales as percentages), the goal size and \wmetafile8, and closes
     * two more groups. writeShapeContent calls it for inline text art.
     */
    private void writePictureBounds(int width, int height, int xScale, int yScale, int wGoal, int hGoal) {
        writer.closeGroup();
        writePictureSize((float) width, (float) height, (float) xScale, (float) yScale);
        writer.writeControlWord("picwgoal", wGoal);
        writer.writeControlWord("pichgoal", hGoal);
        writer.writeControlWord("wmetafile", 8);
        writer.closeGroup();
        writer.closeGroup();
    }

    /**
     * Adds a pihlShape property holding an \hl group whose \hlfr part and \hlloc or \hlsrc part
     * both carry the destination, then the tooltip and fIsButton. A null or empty path writes
     * nothing.
     */
    private void writeHyperlink(FileLink fileLink) {
        String dest = fileLink.getPath();
        if (dest != null && dest.length() != 0) {
            fileLink.getPath();
            int destType = fileLink.getLinkType();
            // Link type 1 gets a leading underscore unless getWidth() returns 2; link type 3 gets
            // "mailto:" in front of the path.
            if (destType == 1 && fileLink.getWidth() != 2) {
                dest = "_".concat(dest);
            } else if (destType == 3) {
                dest = "mailto:".concat(dest);
            }
            writer.openGroup();
            writer.writeKeyword("sp");
            writer.openGroup();
            writer.writeKeyword("sn");
            writer.writeText("pihlShape");
            writer.closeGroup();
            writer.openGroup();
            writer.writeKeyword("sv");
            writer.openGroup();
            writer.writeKeyword("*\\hl");
            writer.openGroup();
            writer.writeKeyword("hlfr");
            writer.writeText(dest);
            writer.closeGroup();
            writer.openGroup();
            // Only link type 1 is written as \hlloc; every other type, type 3 included, goes to
            // \hlsrc.
            writer.writeKeyword(destType == 1 ? "hlloc" : "hlsrc");
            writer.writeText(dest);
            writer.closeGroup();
            // These three closes end the \hlloc or \hlsrc group, the \hl group and the sv group;
            // the next one ends the sp group.
            writer.closeGroup();
            writer.closeGroup();
            writer.closeGroup();
            String tooltip = fileLink.getTooltip();
            if (tooltip != null && tooltip.length() != 0) {
                writeProperty("wzTooltip", fileLink.getTooltip());
            }
            // fIsButton 1 is written with every link that has a path.
            writeIntProperty("fIsButton", 1);
        }
    }

    /**
     * Writes the fill of one row of a fill attribute table: opacity first, then a solid colour
     * (effect -1), a gradient (0), or a texture (1), pattern (2) or picture (3) whose image goes
     * out as a fillBlip property through writeBlipShape. It ends with fFilled 1, while a row with
     * no fill writes only fFilled 0. gobj may be null, as writeBackground passes it; then no
     * hit-test flag and no 3-D fill colour are written.
     */
    private void writeFill(AttributeTable dae, int pid, int row, EditableObject gobj) {
        if (!FillAttrKit.hasFill(dae, pid, row)) {
            writeIntProperty("fFilled", 0);
            // Type 21 is one of the group types that writeShape sends to writeGroup; an unfilled
            // one also gets fNoFillHitTest 1.
            if (gobj != null && gobj.getObjectType() == 21) {
                writeIntProperty("fNoFillHitTest", 1);
            }
            return;
        }
        int fillType = FillAttrKit.getFillEffectIndex(dae, pid, row);
        // An alpha of 0 writes no opacity. Otherwise the opacity is 65536 - alpha * 655.36, so
        // alpha 50 gives 32768 and alpha 100 gives 0.
        int temp = FillAttrKit.getFillAlphaValue(dae, pid, row);
        // fill color transparency
        String fillTrans = temp != 0 ? Integer.toString((int) (65536.0 - temp * 655.36)) : null;
        int temp1 = FillAttrKit.getFillMarginX(dae, pid, row); // choice: fillBackOpacity is property 388, MetafileWriter writes 388 as 65536 - v * 655.36 from getFillMarginX
        String backTrans;
        // A pattern fill (effect 2) uses the same opacity for its back colour; the other fills
        // take the back opacity from getFillMarginX by the same formula.
        if (fillType == 2) {
            backTrans = fillTrans;
        } else {
            backTrans = temp1 != 0 ? Integer.toString((int) (65536.0 - temp1 * 655.36)) : null;
        }
        if (fillTrans != null) {
            writeProperty("fillOpacity", fillTrans);
        }
        if (backTrans != null) {
            writeProperty("fillBackOpacity", backTrans);
        }
        // Effect -1 is a single colour. Both branches replace the white default, so fillColor is
        // left out only when getColor returns null.
        if (fillType == -1) {
            com.android.a.a.g fillVal = ConstantPool.paletteWhite; // choice: the default shape fill is white
            if (FillAttrKit.isFillSolid(dae, pid, row)) { // choice: the automatic colour test of the first-commit MetafileWriter twin (isFillSolid -> highlightText, else the fill colour)
                fillVal = ThemeColors.highlightText;
            } else {
                fillVal = FillAttrKit.getColor(dae, pid, row);
            }
            if (fillVal != null) {
                writeProperty("fillColor", colorToInt(fillVal));
            }
        } else {
            if (fillType == 0) {
                // gradient shape
                int gradientType = FillAttrKit.getFillTypeIndex(dae, pid, row); // choice: MetafileWriter writes fillType 5/6/7 (384) and angles 395 from getFillTypeIndex, same cases
                // Gradient types map to fillType as 4 to 5 and 5 to 6; types 0 to 3 and any other
                // value give 7.
                if (gradientType == 4) {
                    writeIntProperty("fillType", 5);
                } else {
                    writeIntProperty("fillType", (gradientType == 5) ? 6 : 7);
                }
                // gradient color stops
                String fillShadeStops;
                String fillColor;
                String backColor;
                // preset gradient colors
                String presetColorCode;
                // gradient color type
                String ptType;
                int colorType = FillAttrKit.getFillAlignment(dae, pid, row); // choice: MetafileWriter: 2 writes the stop colours, 0 the one-colour degree, else the second colour, from getFillAlignment
                // Colour type 2 is a multi-stop gradient. The stop list is written only when there
                // is exactly one colour more than offsets, but fillColor and fillBackColor are
                // always taken from the first and last colour.
                if (colorType == 2) {
                    com.android.a.a.g[] gv = FillAttrKit.getFillColorsFromLib(dae, pid, row);
                    float[] fpts = FillAttrKit.getGradientPositions(dae, pid, row);
                    if (gv != null && fpts != null && gv.length == fpts.length + 1) {
                        fillShadeStops = gradientStops(gv, fpts);
                    } else {
                        fillShadeStops = null;
                    }
                    fillColor = colorToInt(gv[0]);
                    backColor = colorToInt(gv[gv.length - 1]);
                    temp = FillAttrKit.getFillPositionY(dae, pid, row); // choice: the preset gradient index is key -227, which FillAttrKit.buildGradientArrayFill writes (t >= 100 a primary preset) beside -228 = 2 and getFillPositionY reads
                    // Index values from 100 up are presets and are written 36 higher: 100 gives
                    // 136 and 103 gives 139. Lower values write no preset.
                    if (temp >= 100) {
                        presetColorCode = Integer.toString(temp - 100 + 136);
                    } else {
                        presetColorCode = null;
                    }
                    ptType = "0";
                } else {
                    // Only colour type 0 writes a shade type; the other non-stop types write none.
                    // A missing fill colour falls back to g.c.
                    ptType = colorType == 0 ? "1073741835" : null;
                    com.android.a.a.g cv = FillAttrKit.getFillColor(dae, pid, row);
                    fillColor = colorToInt(cv == null ? com.android.a.a.g.c : cv);
                    if (colorType == 0) {
                        int off = FillAttrKit.getFillColorIndex3(dae, pid, row); // choice: MetafileWriter.writeBrushRecord writes the same degree (-1 or > 510 gives 118) to 387 from getFillColorIndex3
                        // off is the shade degree of a one-colour gradient: -1, or anything above
                        // 510, is taken as unset and becomes 118.
                        if (off == -1 || off > 510) {
                            // default gradient degree
                            off = 118;
                        }
                        // Degrees above 255 fold back as 510 - off, and off / 256 + 1 puts 1 or 2
                        // into bits 8 to 15. With off 118: 118 << 16 = 7733248, plus 0x10000000 =
                        // 268435456, plus 256 and 240, gives 276169200. Off 300 folds to 210 and
                        // gives 282198768.
                        backColor = Integer.toString(((off > 255 ? 510 - off : off) << 16) + 0x10000000
                                + ((off / 256 + 1) << 8) + 0xF0);
                    } else {
                        // Two-colour gradients take the second fill colour as the back colour,
                        // with g.k when it is missing.
                        cv = FillAttrKit.getFillColor2(dae, pid, row);
                        backColor = colorToInt(cv == null ? com.android.a.a.g.k : cv);
                    }
                    presetColorCode = null;
                    fillShadeStops = null;
                }
                // variant picks the direction within the gradient type; it sets the focus below
                // and, for type 4, the fill-to rectangle.
                int variant = FillAttrKit.getFillMarginZ(dae, pid, row); // choice: focus 396 and fill-to rectangle 397-400 from getFillMarginZ in MetafileWriter.writeFillStyle, same cases
                // gradient angle
                int angle;
                // gradient focus
                String xInc;
                // Linear types get an angle: 1 gives -90, 2 gives -135, 3 gives -45 and 0 gives
                // none. It is written times 65536, so -90 becomes -5898240, and a zero angle is
                // not written.
                if (gradientType != 4 && gradientType != 5) {
                    if (gradientType == 1) {
                        angle = -90;
                    } else if (gradientType == 2) {
                        angle = -135;
                    } else if (gradientType == 3) {
                        angle = -45;
                    } else {
                        angle = 0;
                    }
                    // Focus for linear types: variant 3 gives -50 for type 0 and 50 for the
                    // others, variant 2 the reverse, variant 1 gives 100 only for type 3, and any
                    // other variant gives 100 for every type except 3. A null focus writes
                    // nothing.
                    if (variant == 3) {
                        xInc = (gradientType == 0) ? "-50" : "50";
                    } else if (variant != 2) {
                        if (variant == 1 ? gradientType == 3 : gradientType != 3) {
                            xInc = "100";
                        } else {
                            xInc = null;
                        }
                    } else {
                        xInc = (gradientType != 0) ? "-50" : "50";
                    }
                } else {
                    // Types 4 and 5 have no angle; type 4 always gets focus 100, type 5 only with
                    // variant 0.
                    if (gradientType == 4 || (gradientType == 5 && variant == 0)) {
                        xInc = "100";
                    } else {
                        xInc = null;
                    }
                    angle = 0;
                }
                int xLim;
                int yLim;
                int xPos;
                int yPos;
                // Type 4 sets the fill-to rectangle by variant: 1 puts left and right at 65536, 2
                // top and bottom, 3 all four, any other none. Type 5 puts all four at 32768, and
                // linear types leave them at 0. Edges that stay 0 are not written.
                if (gradientType == 4) {
                    if (variant == 1) {
                        xLim = 65536;
                        yLim = 0;
                        xPos = 65536;
                        yPos = 0;
                    } else if (variant == 2) {
                        xLim = 0;
                        yLim = 65536;
                        xPos = 0;
                        yPos = 65536;
                    } else if (variant != 3) {
                        xLim = 0;
                        yLim = 0;
                        xPos = 0;
                        yPos = 0;
                    } else {
                        xLim = 65536;
                        yLim = 65536;
                        xPos = 65536;
                        yPos = 65536;
                    }
                } else if (gradientType == 5) {
                    xLim = 32768;
                    yLim = 32768;
                    xPos = 32768;
                    yPos = 32768;
                } else {
                    xLim = 0;
                    yLim = 0;
                    xPos = 0;
                    yPos = 0;
                }
                // Every gradient value was set by the cases above before any is written; each is
                // left out when it stayed null or 0.
                if (fillColor != null) {
                    writeProperty("fillColor", fillColor);
                }
                if (backColor != null) {
                    writeProperty("fillBackColor", backColor);
                }
                if (angle != 0) {
                    writeIntProperty("fillAngle", angle * 65536);
                }
                if (xInc != null) {
                    writeProperty("fillFocus", xInc);
                }
                if (presetColorCode != null) {
                    writeProperty("fillShadePreset", presetColorCode);
                }
                if (fillShadeStops != null) {
                    writeProperty("fillShadeColors", fillShadeStops);
                }
                if (xLim != 0) {
                    writeIntProperty("fillToLeft", xLim);
                }
                if (yLim != 0) {
                    writeIntProperty("fillToTop", yLim);
                }
                if (xPos != 0) {
                    writeIntProperty("fillToRight", xPos);
                }
                if (yPos != 0) {
                    writeIntProperty("fillToBottom", yPos);
                }
                if (ptType != null) {
                    writeProperty("fillShadeType", ptType);
                }
            } else {
                String srcPath;
                // Texture fill: a style id from 32 up takes the path of the fill's own image;
                // below that only a new temporary .png path is made here. The same path goes to
                // writeBlipShape as source and name, and fillType 2 is written only when there is
                // a path.
                if (fillType == 1) {
                    // texture fill
                    srcPath = FillAttrKit.getFillStyleId(dae, pid, row) >= 32
                            ? ImageFileHelper.getImagePath(FillAttrKit.getFillImageRef(dae, pid, row), 3)
                            : FileUtil2.createTempPath(".png");
                    if (srcPath != null) {
                        writeIntProperty("fillType", 2);
                        // A shape with 3-D enabled also writes a fill colour resolved with no
                        // colour scheme.
                        if (gobj != null && ShadowHelper.isEnabled(dae, gobj.getTypeCodeD(), gobj.getTopIndex())) { // choice: 3-D flag, MetafileWriter.writeShadow writes property 703 (f3D) from isEnabled
                            com.android.a.a.g cv = FillAttrKit.getFillColorWithMode(dae, pid, row, (ColorScheme) null, 0, 1); // choice: MetafileWriter writes fillColor (385) for 3-D shapes from getFillColorWithMode(.., scheme, 0, 1)
                            if (cv != null) {
                                writeProperty("fillColor", colorToInt(cv));
                            }
                        }
                        // A null gobj in writeBlipShape sends the image out as a fillBlip shape
                        // property, not as a picture of its own.
                        writeBlipShape(null, -1, 1.0F, 1.0F, srcPath, srcPath, false);
                    }
                } else if (fillType == 2) {
                    // pattern fill
                    temp = FillAttrKit.getFillTypeIndex(dae, pid, row);
                    // Pattern indexes 0 to 47 write fillType 1 with fore and back colours
                    // (defaults g.k and g.c). The index goes to writeBlip as an Integer, which
                    // writes a fixed metafile tagged with the index plus 196; other indexes write
                    // no pattern.
                    if (temp >= 0 && temp <= 47) {
                        writeIntProperty("fillType", 1);
                        com.android.a.a.g fcv = FillAttrKit.getFillColor(dae, pid, row);
                        writeProperty("fillColor", colorToInt(fcv == null ? com.android.a.a.g.k : fcv));
                        fcv = FillAttrKit.getFillColor2(dae, pid, row);
                        writeProperty("fillBackColor", colorToInt(fcv == null ? com.android.a.a.g.c : fcv));
                        writeBlipShape(null, -1, 1.0F, 1.0F, ConstantPool.internInteger(temp), null, false);
                    }
                } else if (fillType == 3) {
                    // picture fill
                    srcPath = ImageFileHelper.getImagePath(FillAttrKit.getFillImageRef(dae, pid, row), 3);
                    // Picture fill writes fillType 3 and a colour chosen as for a single-colour
                    // fill, but only when the fill has an image path.
                    if (srcPath != null) {
                        writeIntProperty("fillType", 3);
                        com.android.a.a.g cv = ConstantPool.paletteWhite; // choice: the default shape fill is white
                        if (FillAttrKit.isFillSolid(dae, pid, row)) { // choice: as at line 322
                            cv = ThemeColors.highlightText;
                        } else {
                            cv = FillAttrKit.getColor(dae, pid, row);
                        }
                        if (cv == null && cv != null && gobj.getColorScheme() != null) {
                            cv = FillAttrKit.getFillColorWithMode(dae, pid, row, gobj.getColorScheme(), 0, 1); // choice: the (table, index, attr, scheme, colorMode, fillMode) resolver, given the shape's scheme that the guard tests
                        }
                        if (cv != null) {
                            writeProperty("fillColor", colorToInt(cv));
                        }
                        writeBlipShape(null, -1, 1.0F, 1.0F, srcPath, srcPath, false);
                    }
                }
                // Fills with getFillType 2 also get fillDztype 8 and all four origins at -32767.
                if (FillAttrKit.getFillType(dae, pid, row) == 2) {
                    writeIntProperty("fillDztype", 8);
                    writeIntProperty("fillOriginX", -32767);
                    writeIntProperty("fillOriginY", -32767);
                    writeIntProperty("fillShapeOriginX", -32767);
                    writeIntProperty("fillShapeOriginY", -32767);
                }
            }
            // Each filled case, single colour, gradient or image, writes fUseShapeAnchor from the
            // rotate-with-shape flag.
            writeIntProperty("fUseShapeAnchor", FillAttrKit.isRotateWithShape(dae, pid, row) ? 1 : 0);
        }
        writeIntProperty("fFilled", 1);
    }

    /**
     * Writes a group as \shpgrp with its own shape id and group coordinates, then each child:
     * types 21 and 22 recurse with inner true, every other child goes through writeShapeContent as
     * a sub-shape. A top-level group (inner false) also writes \shp bounds, anchor, wrapping and z
     * order; an inner group writes its rectangle as rel bounds in its parent's coordinates
     * instead.
     */
    private void writeGroup(GroupShape gobj, boolean inner) {
        beginShapeGroup();
        // The rotation is read once and used for the outer bounds and, for inner groups, for the
        // relative bounds.
        float angle = gobj.getRotation();
        boolean inline = gobj.getLayoutType() == 6;
        if (!inner) {
            float x0 = gobj.getLeft(true) * ClassIdConstants.twipScale;
            float y0 = gobj.getTop(true) * ClassIdConstants.twipScale;
            float x1 = gobj.getWidth() * ClassIdConstants.twipScale + x0;
            float y1 = gobj.getHeight() * ClassIdConstants.twipScale + y0;
            // Between 45 and 135 or 225 and 315 degrees the box is replaced by
            // ShapeUtil.computeBounds of it: 90 degrees takes this path, 30 and 180 do not. The &
            // is the non-short-circuit boolean and, giving the same result as && here.
            boolean transformed = (angle >= 45 & angle < 135) || (angle >= 225 & angle < 315);
            if (transformed) {
                float[] bounds = ShapeUtil.computeBounds(x0, y0, x1, y1);
                x0 = bounds[0];
                y0 = bounds[1];
                x1 = bounds[2];
                y1 = bounds[3];
            }
            // An inline group (layout 6) writes bounds from 0, 0 with only its size, the size of
            // the recomputed box when rotated.
            if (inline) {
                float outWidth = gobj.getWidth() * ClassIdConstants.twipScale;
                float outHeight = gobj.getHeight() * ClassIdConstants.twipScale;
                if (transformed) {
                    outWidth = x1 - x0;
                    outHeight = y1 - y0;
                }
                writeShapeBounds(0, 0, (int) outWidth, (int) outHeight);
            } else {
                writeShapeBounds((int) x0, (int) y0, (int) x1, (int) y1);
            }
            writeAnchorPosition(gobj);
            writeWrapping(gobj);
            writeShapeZ(gobj);
            // Inline groups and anchor-locked groups both get \shplockanchor.
            if (inline || gobj.isAnchorLock()) {
                writer.writeKeyword("shplockanchor");
            }
        }
        // Groups never take an id from idMap; each takes the next free id.
        writer.writeControlWord("shplid", nextShapeId++);
        // Group coordinates use getLeft() and getTop() without the true argument of the outer
        // bounds, scaled by twipScale.
        float x0 = gobj.getLeft() * ClassIdConstants.twipScale;
        float y0 = gobj.getTop() * ClassIdConstants.twipScale;
        float x1 = gobj.getRight() * ClassIdConstants.twipScale;
        float y1 = gobj.getBottom() * ClassIdConstants.twipScale;
        writeGroupBounds((int) x0, (int) y0, (int) x1, (int) y1);
        if (inner) {
            boolean relTransform = (angle >= 45 & angle < 135) || (angle >= 225 & angle < 315);
            if (relTransform) {
                float[] newCoord = ShapeUtil.computeBounds(x0, y0, x1, y1);
                x0 = newCoord[0];
                y0 = newCoord[1];
                x1 = newCoord[2];
                y1 = newCoord[3];
            }
            writeRelativeBounds((int) x0, (int) y0, (int) x1, (int) y1);
        }
        // Type 21 groups get dgmt 0 and, after the body, are written once more through
        // writeShapeContent under the marker name, which writeShapeBody tests to send a type 21
        // shape through writePicture.
        boolean backgroundGroup = gobj.getObjectType() == 21;
        if (backgroundGroup) {
            writeIntProperty("dgmt", 0);
        }
        writeShapeBody(gobj, 0, -1, inner);
        if (backgroundGroup) {
            gobj.setName("\u56fe\u7247");
            gobj.setVisible(false);
            writeShapeContent(gobj, true);
            gobj.setName(gobj.getName());
            gobj.setVisible(gobj.isVisible());
        }

        // A null child list writes no children; the group is still closed.
        EditableObject[] objList = gobj.getChildren();
        if (objList != null) {
            for (int i = 0, iMax = objList.length; i < iMax; i++) {
                int type = objList[i].getObjectType();
                // The cast takes every child of type 21 or 22 to be a GroupShape.
                if (type != 21 && type != 22) {
                    writeShapeContent(objList[i], true);
                } else {
                    writeGroup((GroupShape) objList[i], true);
                }
            }
        }
        // Both branches close the \*\shpinst and \shpgrp groups that beginShapeGroup opened and
        // end the line.
        if (inline && gobj.getObjectType() == 21) {
            writer.closeGroup();
            writer.closeGroup();
            writer.newLine();
        } else {
            endGroup();
        }
    }

    /**
     * Writes a bent connector's control points as adjust values on a 0 to 21600 scale of the span
     * from start to end point. With start x 0, end x 200 and a control point at x 50, adjustValue
     * is 50 * 21600 / 200 = 5400. Types 34 and 38 write one value from x, 35 and 39 add one from
     * y, 36 and 40 add a third from x; other types and an empty point list write none.
     */
    private void writeConnectorAdjustments(ElbowConnector ac) {
        com.android.a.a.d.n.b[] ts = ac.getControlPoints();
        if (ts == null || ts.length == 0) {
            return;
        }
        com.android.a.a.d.n.b start = ac.getStartPoint();
        com.android.a.a.d.n.b end = ac.getEndPoint();
        float width = end.a - start.a;
        float height = end.b - start.b;
        switch (ac.getType()) {
        case 34:
        case 38: {
            writeIntProperty("adjustValue", (int) ((ts[0].a - start.a) * 21600.0F / width));
            break;
        }
        case 35:
        case 39: {
            writeIntProperty("adjustValue", (int) ((ts[0].a - start.a) * 21600.0F / width));
            writeIntProperty("adjust2Value", (int) ((ts[1].b - start.b) * 21600.0F / height));
            break;
        }
        case 36:
        case 40: {
            writeIntProperty("adjustValue", (int) ((ts[0].a - start.a) * 21600.0F / width));
            writeIntProperty("adjust2Value", (int) ((ts[1].b - start.b) * 21600.0F / height));
            writeIntProperty("adjust3Value", (int) ((ts[2].a - start.a) * 21600.0F / width));
            break;
        }
        default:
            break;
        }
    }

    /**
     * Writes the picture data of a shape, or of the given source file or
     * pattern index.
     */
    private void writeBlip(EditableObject gobj, float width, float height, Object source, String property) {
        Object src;
        // With no source, only types 5, 12 and 6 are drawn to a new temporary PNG that becomes the
        // source; other shapes, and a null gobj, write nothing at all.
        if (source == null) {
            if (gobj == null) {
                return;
            }
            int type = gobj.getObjectType();
            if (type != 5 && type != 12 && type != 6) {
                return;
            }
            String fileName = FileUtil2.createTempPath(".png");
            src = fileName;
            x image = ShapeUtils2.renderShapesToImage(new EditableObject[]{gobj}, true); // choice: twin writePictureProperties renders a shape to a PNG the same way
            ImageToFile.imageToFile(image, fileName, 3);
        } else {
            src = source;
        }
        // Picture content sizes the picture from its image. Crops are percentages of the image
        // size and count only for inline pictures, and the scale is target size over cropped size:
        // image width 200 with 10 percent cropped on each side leaves 160, and a target width of
        // 80 gives xScale 0.5, so picscalex 50.
        if (gobj != null && gobj.getContent() instanceof PictureObject) {
            PictureObject pobj = (PictureObject) gobj.getContent();
            float hImage = pobj.getImageHeight();
            float wImage = pobj.getImageWidth();
            float left;
            float right;
            float top;
            float bot;
            if (gobj.getLayoutType() == 6) {
                left = pobj.getCropLeft() / 100.0F * wImage;
                right = pobj.getCropRight() / 100.0F * wImage;
                top = pobj.getCropTop() / 100.0F * hImage;
                bot = pobj.getCropBottom() / 100.0F * hImage;
            } else {
                bot = 0.0F;
                left = 0.0F;
                right = 0.0F;
                top = 0.0F;
            }
            // A zero image size keeps the scale at 1, which writePictureSize writes as 100.
            float yScale = (hImage > 0.0F) ? (height / (hImage - top - bot)) : 1.0F;
            float xScale = (wImage > 0.0F) ? (width / (wImage - left - right)) : 1.0F;
            writePictureSize(wImage / MeasureUtil.pixelsPerPoint, hImage / MeasureUtil.pixelsPerPoint, xScale, yScale);
            writer.writeControlWord("picwgoal", (int) (wImage * ClassIdConstants.twipScale));
            writer.writeControlWord("pichgoal", (int) (hImage * ClassIdConstants.twipScale));
            writeCropValues((int) (left * ClassIdConstants.twipScale), (int) (right * ClassIdConstants.twipScale),
                    (int) (top * ClassIdConstants.twipScale), (int) (bot * ClassIdConstants.twipScale));
        } else if (gobj != null && classifyPicture(gobj) != -1) {
            writer.writeControlWord("picwgoal", (int) (gobj.getWidth() * ClassIdConstants.twipScale));
            writer.writeControlWord("pichgoal", (int) (gobj.getHeight() * ClassIdConstants.twipScale));
        }
        // The format is the lowercase text after the last dot, "wmf" for an Integer pattern index,
        // and "png" for anything not in RtfConstants.imageExtensions.
        String format = null;
        if (src instanceof String) {
            String path = (String) src;
            format = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        } else if (src instanceof Integer) {
            format = "wmf";
        }
        if (!isSupportedFormat(format)) {
            format = "png";
        }
        // A listed format that is none of jpg, png, wmf, wmz, emf or emz is written as a PNG with
        // the source name error.pic.
        if (format.equals("jpg")) {
            writer.writeKeyword("jpegblip");
        } else if (format.equals("png")) {
            writer.writeKeyword("pngblip");
        } else if (format.equals("wmf") || format.equals("wmz")) {
            writer.writeControlWord("wmetafile", 8);
        } else if (!format.equals("emf") && !format.equals("emz")) {
            writer.writeKeyword("pngblip");
            src = "error.pic";
        } else {
            writer.writeKeyword("emfblip");
        }
        boolean isFile = src instanceof String;
        // File pictures get a random tag and 300 units per inch; a pattern index gets the tag
        // index + 196, so pattern 5 gives 201, and 96 units per inch.
        if (isFile) {
            // a tag that tells the pictures apart
            writer.writeControlWord("bliptag", (int) Math.round(Math.random() * 100000.0));
            writer.writeControlWord("blipupi", 300);
        } else if (src instanceof Integer) {
            writer.writeControlWord("bliptag", ((Integer) src).intValue() + 196);
            writer.writeControlWord("blipupi", 96);
        }
        // The \blipuid group holds the same fixed text for every picture written by this method.
        writer.writeRaw(" ");
        writer.openGroup();
        writer.writeKeyword("*");
        writer.writeKeyword("blipuid ");
        writer.writeText("caf85442a8588bbb86469fcbc6827168");
        writer.closeGroup();
        if (isFile) {
            // Only file sources are checked, unpacked and recorded; a pattern index writes its
            // data inline at the end instead.
            if (format.equals("wmf")) {
                String srcPath = (String) src;
                try {
                    DataStream in = FileUtil2.openStorage(srcPath, "r", MainControl.isWeb);
                    // a file that does not start with a WMF header is cut at the next header found
                    if (0x90001 != in.readInt() || 0x0300 != in.readShort()) {
                        // The search moves one byte at a time: a failed four-byte read steps back
                        // three, a failed two-byte read after a matching int steps back five, and
                        // a match sets start where the four-byte value began, six bytes back. With
                        // no match start stays 0 and the whole file is copied.
                        int start = 0;
                        in.seek(0);
                        int end = in.length();
                        while (in.available() + 6 <= end) {
                            if (0x90001 != in.readInt()) {
                                in.seek(in.available() - 3);
                                continue;
                            }
                            if (0x0300 == in.readShort()) {
                                start = in.available() - 6;
                                break;
                            }
                            in.seek(in.available() - 5);
                        }
                        // The cut copy goes to a new temporary file with the same extension and
                        // replaces src. Any exception during the check is dropped and leaves src
                        // as it was.
                        String temp = FileUtil2.createTempPath(srcPath.substring(srcPath.lastIndexOf(".")));
                        DataStream out = FileUtil2.openStorage(temp, "rw", MainControl.isWeb);
                        in.seek(start);
                        in.copyFrom(out, end - start);
                        out.close();
                        src = temp;
                    }
                    in.close();
                } catch (Exception e) {
                }
            } else if (format.equals("wmz") || format.equals("emz")) {
                try {
                    // Compressed metafiles are unpacked to a temporary path made from property, or
                    // from the source when property is null; src changes only when the unpacking
                    // reports success.
                    String target = ImageFileHelper.getTempPath(property != null ? property : (String) src); // choice: PictureWriter:938 decompresses a compressed picture to ImageFileHelper.getTempPath(path) the same way
                    if (ZlibFileCodec.extractEofFile((String) src, target)) {
                        src = target;
                    }
                } catch (Exception e) {
                }
            }
            // Records where this picture's data belongs, the output length now, and the file to
            // take it from. The two lists are created on first use and appended together; no file
            // bytes are written here.
            try {
                if (blipStore == null) {
                    blipStore = new IntArrayList();
                }
                if (blipNames == null) {
                    blipNames = new Vector<>();
                }
                blipStore.add(output.length());
                blipNames.addElement((String) src);
            } catch (Exception e) {
            }
        } else if (src instanceof Integer) {
            // A pattern index writes this one fixed hex metafile inline, the same data for every
            // index; only its bliptag differs.
            writer.writeRaw("0100090000035a00000000003600000000000400000003010800050000000b0200000000050000000c02080008000500000007010400000036000000430f2000\ncc00000008000800000000000800080000000000280000000800000008000000010001000000000020000000890b0000890b00000200000002000000ffffff0000000000aa000000aa000000aa000000aa000000aa000000aa000000aa000000aa00000005000000070101000000030000000000");
        }
    }

    /**
     * Same as writeBlipShapeFull with runtime false, so the number of closing groups depends only
     * on the object type.
     */
    private void writeBlipShape(EditableObject gobj, int aType, float width, float height, Object source, String property, boolean fillBlip) {
        writeBlipShapeFull(gobj, aType, width, height, source, property, fillBlip, false);
    }

    /**
     * Writes a picture, either as an inline picture of the shape or as the
     * picture value of a shape property.
     */
    private void writeBlipShapeFull(EditableObject gobj, int aType, float width, float height, Object source, String property, boolean fillBlip, boolean runtime) {
        String lineFillBlip = "sn lineFillBlip";
        // Inline shapes (layout 6) are written as \shppict pictures or, for rotated pictures, as a
        // SHAPE field with a fallback picture. All other cases, a null gobj from the fill and line
        // writers included, write a pib, fillBlip or lineFillBlip property, and nothing at all
        // when source is null.
        if (gobj != null && gobj.getLayoutType() == 6) {
            int type = gobj.getObjectType();
            // Type 17 reaches this point with its \shppict and \pict groups opened and its
            // \picprop group written by writeShapeContent, so only the data and one close follow.
            if (type != 17) {
                if (type != 0) {
                    writer.openGroup();
                    writer.openGroup();
                    writer.writeKeyword("*");
                    writer.writeKeyword("shppict");
                    writer.openGroup();
                    writer.writeKeyword("pict");
                    writer.openGroup();
                    writer.writeKeyword("*");
                    writer.writeKeyword("picprop");
                    // Objects of types 7 and 1 keep one id per object id in idMap, so an id
                    // reserved earlier, as writeTextBox does for a linked next box, is reused;
                    // other objects take the next id.
                    Integer shapeId;
                    if (gobj != null) {
                        int objectId = gobj.getObjectId();
                        if ((gobj.getObjectType() == 7 || gobj.getObjectType() == 1) && idMap != null) {
                            shapeId = (Integer) idMap.get(objectId);
                            if (shapeId == null) {
                                shapeId = nextShapeId++;
                                idMap.put(objectId, shapeId);
                            }
                        } else {
                            shapeId = nextShapeId++;
                        }
                    } else {
                        shapeId = nextShapeId++;
                    }
                    writer.writeControlWord("shplid", shapeId.intValue());
                    writeShapeProperties(gobj, aType, false);
                    writer.closeGroup();
                    writeBlip(gobj, width, height, source, property);
                    writer.closeGroup();
                    writer.closeGroup();
                } else {
                    // Type 0 pictures: with parent.ignoreRotation set a rotated picture is handled
                    // as unrotated, and an unrotated picture is written as a plain \shppict
                    // picture.
                    float angle = gobj.getRotation();
                    if (angle != 0.0F && parent.ignoreRotation) {
                        angle = 0.0F;
                    }
                    if (angle == 0.0F) {
                        writer.openGroup();
                        writer.openGroup();
                        writer.writeKeyword("*");
                        writer.writeKeyword("shppict");
                        writer.writeKeyword("pict");
                        writer.openGroup();
                        writer.writeKeyword("*");
                        writer.writeKeyword("picprop");

                        // This id is not taken from or stored in idMap.
                        writer.writeControlWord("shplid", nextShapeId);
                        nextShapeId++;
                        // The rotation angle is set to 0 only while the properties are written and
                        // put back afterwards, when rotation is ignored and that angle is not 0.
                        angle = gobj.getRotationAngle();
                        boolean isZero = (angle != 0.0F) && parent.ignoreRotation;
                        if (isZero) {
                            gobj.setAngle(0.0F);
                        }

                        writeShapeProperties(gobj, aType, false);

                        if (isZero) {
                            gobj.setAngle(angle);
                        }

                        writer.closeGroup();
                        writeBlip(gobj, width, height, source, property);
                    } else {
                        // A rotated inline picture becomes a SHAPE field whose \fldrslt holds a
                        // \shp with the picture as its pib property; after the field a plain \pict
                        // with inline and lock flags carries the same picture data a second time.
                        writeFieldCode();
                        writer.openGroup();
                        writer.writeKeyword("fldrslt");
                        writer.openGroup();
                        beginShape();

                        int objWidth, objHeight;
                        // Between 45 and 135 or 225 and 315 degrees the width and height swap, so
                        // a picture 100 wide and 50 high turned 90 degrees gets bounds 50 wide and
                        // 100 high, each times twipScale.
                        if (((angle >= 45 & angle < 135) == false) && ((angle >= 225 & angle < 315) == false)) {
                            objWidth = (int) (ClassIdConstants.twipScale * width);
                            objHeight = (int) (ClassIdConstants.twipScale * height);
                        } else {
                            objWidth = (int) (ClassIdConstants.twipScale * height);
                            objHeight = (int) (ClassIdConstants.twipScale * width);
                        }
                        writeShapeBounds(0, 0, objWidth, objHeight);
                        writeAnchorPosition(gobj);
                        writeWrapping(gobj);
                        writeShapeZ(gobj);
                        if (gobj.getLayoutType() == 6 || gobj.isAnchorLock()) {
                            writer.writeKeyword("shplockanchor");
                        }

                        writeShapeProperties(gobj, aType, false);

                        writer.openGroup();
                        writer.writeKeyword("sp");
                        writer.openGroup();
                        if (gobj != null) {
                            writer.writeKeyword("sn pib");
                        } else {
                            writer.writeKeyword(!fillBlip ? "sn fillBlip" : lineFillBlip);
                        }
                        writer.closeGroup();
                        writer.openGroup();
                        writer.writeKeyword("sv ");
                        writer.openGroup();
                        writer.writeKeyword("pict");
                        writeBlip(gobj, width, height, source, property);
                        writer.closeGroup();
                        writer.closeGroup();
                        writer.closeGroup();
                        writer.closeGroup();
                        writer.closeGroup();
                        writer.closeGroup();
                        writer.writeControlWord("insrsid", 12877521);
                        writer.openGroup();
                        writer.writeKeyword("pict");
                        writer.openGroup();
                        writer.writeKeyword("*");
                        writer.writeKeyword("picprop");
                        writeIntProperty("fFlipV", (gobj.isFlipV() ? 1 : 0));
                        writeIntProperty("fFlipH", (gobj.isFlipH() ? 1 : 0));
                        writeIntProperty("fPseudoInline", 1);
                        writeIntProperty("fLayoutInCell", 1);
                        writeIntProperty("fLockPosition", 1);
                        writeIntProperty("fLockRotation", 1);
                        writer.closeGroup();
                        writeBlip(gobj, width, height, source, property);
                        writer.closeGroup();
                    }
                }
            } else {
                writeBlip(gobj, width, height, source, property);
                writer.closeGroup();
            }
            // The extra close is left out for object-class pictures (classifyPicture 1), types 14,
            // 5, 6 and 8, and when runtime is true, which writeShapeContent sets through
            // writePicture when type 17 had no object data.
            if (classifyPicture(gobj) != 1 && type != 14 && type != 5 && type != 6 && type != 8 && !runtime) {
                writer.closeGroup();
            }
            // Type 21 returns before the final close.
            if (type == 21) {
                return;
            }
        } else {
            // Outside inline layout a picture is a shape property: pib for a shape, or fillBlip or
            // lineFillBlip, chosen by fillBlip, when gobj is null.
            if (source == null) {
                return;
            }
            writer.openGroup();
            writer.writeKeyword("sp");
            writer.openGroup();
            if (gobj != null) {
                writer.writeKeyword("sn pib");
            } else {
                writer.writeKeyword(!fillBlip ? "sn fillBlip" : lineFillBlip);
            }
            writer.closeGroup();
            writer.openGroup();
            writer.writeKeyword("sv ");
            writer.openGroup();
            writer.writeKeyword("pict");
            writeBlip(gobj, width, height, source, property);
            writer.closeGroup();
            writer.closeGroup();
        }
        // Closes the outermost group that the chosen branch opened.
        writer.closeGroup();
    }

    /**
     * Writes the shape's properties, then its picture for picture shapes, then its text through
     * the owner.
     */
    private void writeShapeBody(EditableObject gobj, int shapeID, int picType, boolean isGroup) {
        writeShapeProperties(gobj, shapeID, isGroup);
        int type = gobj.getObjectType();
        if (type == 28) {
            writeProperty("DropCap_Box", "1");
        }
        boolean ret = false;
        // Besides picture shapes, background groups of type 21 with the marker name are also
        // written as pictures. Text is written only when the shape does not take its text from
        // another owner (a box after the first of a linked chain, whose text flows on from the
        // box before it).
        if (picType != -1 || (type == 21 && "\u56fe\u7247".equals(gobj.getName()))) {
            ret = writePicture(gobj, shapeID, false);
        }
        // writePicture returns true for types 17, 14, 5, 6, 13 and 9, and those also get their
        // text written, with that result passed on to writeShapeText.
        if ((ret || gobj.getContent() instanceof TextObject) && gobj.getPrevious() == null) {
            parent.writeShapeText(gobj, ret);
        }
    }

    /**
     * Writes a preset shadow.
     */
    private void writeShadow(EditableObject gobj, AttributeTable tce, int pib, int proto) {
        // Preset type 20 writes no shadow properties here.
        int type = CharAttrs.getCharStyle(tce, proto, pib); // choice: the preset shadow names of twin MetafileWriter.writeBorderStyle (style, font as opacity, background, underline/strike offsets, bold/italic flags, offset/kerning skew, scale)
        if (type == 20) {
            return;
        }
        int temp = CharAttrs.getCharFont(tce, proto, pib);
        com.android.a.a.g scv = CharAttrs.getCharBackground(tce, proto, pib);
        int xs = CharAttrs.getCharUnderline(tce, proto, pib);
        int ys = CharAttrs.getCharStrike(tce, proto, pib);
        // Type 13 with a value of 255 and no offsets writes only the colour and the shadow on and
        // obscured flags, with no type, offsets or matrix.
        if (type == 13 && temp == 255 && xs == 0 && ys == 0) {
            if (scv != null) {
                writeProperty("shadowColor", colorToInt(scv));
            }
            if (temp == 128) {
                writeIntProperty("shadowOpacity", 32768);
            }
            writeIntProperty("fShadow", CharAttrs.isCharBold(tce, proto, pib) ? 1 : 0);
            if (CharAttrs.isCharItalic(tce, proto, pib)) {
                writeIntProperty("fshadowObscured", CharAttrs.isCharItalic(tce, proto, pib) ? 1 : 0);
            }
            return;
        }
        // vals holds the preset's values in the order written below: 0 the type, 1 and 2 the
        // offset, 3 and 4 the second offset, 5 to 8 the scale, 9 and 10 the perspective, 11 and 12
        // the origin.
        int[] vals = ShapeUtil.getMarkerParams(type, xs, ys); // choice: getMarkerParams is the shadow preset table (type, offsets, scale, perspective, skew by preset 0-19) that this passage reads
        if (type != 10 && type != 11 && type != 14 && type != 15 && type != 18) {
            float skewX = CharAttrs.getCharOffset(tce, proto, pib);
            float skewY = CharAttrs.getCharKerning(tce, proto, pib);
            // The origin is read from the record times 65536 for all presets except 10, 11, 14, 15
            // and 18, negated for preset 8: 0.5 gives 32768, or -32768 for preset 8.
            vals[11] = Math.round(type == 8 ? skewX * -65536.0F : skewX * 65536.0F);
            vals[12] = Math.round(type == 8 ? skewY * -65536.0F : skewY * 65536.0F);
        }
        // Object type 2 shadows at scale 0.5 replace three of the preset's scale and perspective
        // values.
        if (gobj.getObjectType() == 2 && CharAttrs.getCharScale(tce, proto, pib) == 0.5) {
            vals[6] = 46340;
            vals[8] = 32768;
            vals[10] = -8;
        }
        writeIntProperty("shadowType", vals[0]);
        if (scv != null) {
            writeProperty("shadowColor", colorToInt(scv));
        }
        if (type == 12 || type == 16 || type == 17) {
            writeIntProperty("shadowHighlight", 275121139);
        }
        if (temp == 128) {
            writeIntProperty("shadowOpacity", 32768);
        }
        // Offsets are whole points times 12700 and second offsets times 25400: offset 2 gives
        // 25400 and second offset 2 gives 50800. From the second offset on, zero values are left
        // out.
        writeIntProperty("shadowOffsetX", vals[1] * 12700);
        writeIntProperty("shadowOffsetY", vals[2] * 12700);
        if (vals[3] != 0) {
            writeIntProperty("shadowSecondOffsetX", vals[3] * 25400);
        }
        if (vals[4] != 0) {
            writeIntProperty("shadowSecondOffsetY", vals[4] * 25400);
        }
        if (vals[5] != 0) {
            writeIntProperty("shadowScaleXToX", vals[5]);
        }
        if (vals[6] != 0) {
            writeIntProperty("shadowScaleYToX", vals[6]);
        }
        if (vals[7] != 0) {
            writeIntProperty("shadowScaleXToY", vals[7]);
        }
        if (vals[8] != 0) {
            writeIntProperty("shadowScaleYToY", vals[8]);
        }
        if (vals[9] != 0) {
            writeIntProperty("shadowPerspectiveX", vals[9]);
        }
        if (vals[10] != 0) {
            writeIntProperty("shadowPerspectiveY", vals[10]);
        }
        if (vals[11] != 0) {
            writeIntProperty("shadowOriginX", vals[11]);
        }
        if (vals[12] != 0) {
            writeIntProperty("ShadowOriginY", vals[12]);
        }
    }

    /**
     * Writes one {\sp{\sn name}{\sv value}} group; every shape property in this class goes through
     * here.
     */
    private void writeProperty(String name, String value) {
        writer.openGroup();
        writer.writeKeyword("sp");
        writer.openGroup();
        writer.writeKeyword("sn");
        writer.writeText(name);
        writer.closeGroup();
        writer.openGroup();
        writer.writeKeyword("sv");
        writer.writeText(value);
        writer.closeGroup();
        writer.closeGroup();
    }

    /**
     * Turns len bytes of from into 2 * len hex digits in to, high nibble first (0x3C gives the
     * digit for 3, then the digit for 12), and writes them to output directly, not through writer.
     * to must hold at least 2 * len bytes; a write error is logged and the rest goes on.
     */
    private void writeHexBytes(byte[] from, byte[] to, int len) {
        for (int i = 0; i < len; ++i) {
            int h = from[i] & 0xFF;
            to[i * 2] = (byte) RtfConstants.hexDigits[h >>> 4];
            to[i * 2 + 1] = (byte) RtfConstants.hexDigits[h & 0xf];
        }
        try {
            output.write(to, 0, len * 2);
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
    }

    /**
     * Writes adjust values by position: index 0 is adjustValue, 1 adjust2Value and so on up to 9
     * as adjust10Value. -1 marks an unset value and is skipped, and indexes past 9 are dropped, so
     * {5400, -1, 10800} writes adjustValue 5400 and adjust3Value 10800. A null array writes
     * nothing.
     */
    private void writeAdjustments(int[] values) {
        if (values == null) {
            return;
        }
        int length = values.length;
        for (int i = 0; i < length; i++) {
            if (values[i] != -1) {
                String name;
                switch (i) {
                case 0:
                    name = "adjustValue";
                    break;
                case 1:
                    name = "adjust2Value";
                    break;
                case 2:
                    name = "adjust3Value";
                    break;
                case 3:
                    name = "adjust4Value";
                    break;
                case 4:
                    name = "adjust5Value";
                    break;
                case 5:
                    name = "adjust6Value";
                    break;
                case 6:
                    name = "adjust7Value";
                    break;
                case 7:
                    name = "adjust8Value";
                    break;
                case 8:
                    name = "adjust9Value";
                    break;
                case 9:
                    name = "adjust10Value";
                    break;
                default:
                    continue;
                }
                writeProperty(name, String.valueOf(values[i]));
            }
        }
    }

    /**
     * Picks the picture source and hands it to writeBlipShapeFull with the shape size. Types 0,
     * 17, 5, 6 and 12 use their own image file unless linked; linked ones and all other types are
     * saved as a new EMF, or drawn to an image when saving fails; type 21 passes no source. The
     * result tells writeShapeBody whether to write the text as well.
     */
    private boolean writePicture(EditableObject gobj, int aType, boolean isGroup) {
        int type = gobj.getObjectType();
        String blipName;
        if (type != 0 && type != 17 && type != 5 && type != 6 && type != 12) {
            if (type == 21) {
                blipName = null;
            } else {
                blipName = FileUtil2.createTempPath(".emf");
                if (!PictureUtil.saveObjects(new EditableObject[]{gobj}, blipName)) {
                    blipName = ImageToFile.imageToFile(emo.fc.convert.PictureWriter.renderImage(gobj), 3); // choice: the shape drawn to an image, as the first-commit twin BaseShapeWriter.writeImageSource writes imageToFile(PictureWriter.toImage(obj), .., 3) (toImage settled as renderImage); ink ShapeRenderer.render encodes ink strokes to bytes, not an image
                }
            }
        } else if (!ShapeUtil.isLinkedShape(gobj)) { // choice: needsMetafile is the written ShapeUtil.isLinkedShape: the first-commit twins ShapeWriter.addImage:1407 and ShapeExporter:1382 write a picture (types 0/17) from its own file unless isLinkedShape, else render it
            blipName = ImageFileHelper.getImagePath((PictureObject) gobj.getContent(), 0);
        } else {
            blipName = FileUtil2.createTempPath(".emf");
            if (!PictureUtil.saveObjects(new EditableObject[]{gobj}, blipName)) {
                blipName = ImageToFile.imageToFile(emo.fc.convert.PictureWriter.renderImage(gobj), 3); // choice: the shape drawn to an image, as the first-commit twin BaseShapeWriter.writeImageSource writes imageToFile(PictureWriter.toImage(obj), .., 3) (toImage settled as renderImage); ink ShapeRenderer.render encodes ink strokes to bytes, not an image
            }
        }
        writeBlipShapeFull(gobj, aType, gobj.getWidth(), gobj.getHeight(), blipName, blipName, false, isGroup);
        return type == 17 || type == 14 || type == 5 || type == 6 || type == 13 || type == 9;
    }

    /**
     * Opens a \field group with \fldedit and \fldlock and writes SHAPE \* MERGEFORMAT in a
     * \*\fldinst group; the four backslashes in the Java string write an escaped backslash. The
     * \field group stays open for the caller's \fldrslt and closing.
     */
    private void writeFieldCode() {
        writer.openGroup();
        writer.writeKeyword("field");
        writer.writeKeyword("fldedit");
        writer.writeKeyword("fldlock");
        writer.openGroup();
        writer.writeKeyword("*");
        writer.writeKeyword("fldinst");
        writer.openGroup();
        writer.writeRaw("SHAPE "); //$NON-NLS-1$
        writer.writeRaw("\\\\*MERGEFORMAT"); //$NON-NLS-1$
        writer.closeGroup();
        writer.closeGroup();
    }

    /**
     * Writes the group's own coordinate space, which its children's rel bounds are given in.
     */
    private void writeGroupBounds(int x0, int y0, int x1, int y1) {
        writeIntProperty("groupLeft", x0);
        writeIntProperty("groupTop", y0);
        writeIntProperty("groupRight", x1);
        writeIntProperty("groupBottom", y1);
    }

    /**
     * Without a z-order map every shape gets \shpz0. With one, types 9 and 13 take the next value
     * of parent.nextZOrder, each call raising it by one, and other shapes take the value stored
     * for their object id, or 0 when none is stored.
     */
    private void writeShapeZ(EditableObject gobj) {
        int type = gobj.getObjectType();
        if (parent.shapeZOrders != null) {
            if (type == 9 || type == 13) {
                writer.writeControlWord("shpz", parent.nextZOrder++);
                return;
            }
            Integer index = parent.shapeZOrders.get(gobj.getObjectId());
            if (index != null) {
                writer.writeControlWord("shpz", index.intValue());
                return;
            }
        }
        writer.writeControlWord("shpz", 0);
    }

    /**
     * Writes the placement and layout properties shared by all shapes, then callout and text box
     * properties where they apply, then writeShapeExtras and writePictureProperties. isGroup is
     * true for a shape inside a group and selects the fRel flip names.
     */
    private void writeShapeProperties(EditableObject gobj, int aType, boolean isGroup) {
        boolean inPic = gobj.getLayoutType() == 6;
        int type = gobj.getObjectType();
        if (gobj.isAnchorLock()) {
            writer.writeKeyword("shplockanchor");
        }

        // Watermarks of types 0 and 2 get a fixed name; other watermark types get none.
        if (gobj.getWatermark() != null) {
            String ss = null;
            if (type == 0) {
                ss = "WordPictureWatermark3";
            } else if (type == 2) {
                ss = "PowerPlusWaterMarkObject3";
            }
            if (ss != null) {
                writeProperty("wzName", ss);
            }
        }
        int picType = classifyPicture(gobj);
        // Wrap distances go from pixels to pixels * 12700 / pixelsPerPoint. Left and right are
        // left out at 114300, which is 9 points, and top and bottom at 0.
        int distLeft = (int) (gobj.getLevelLeft() * 12700.0F / MeasureUtil.pixelsPerPoint);
        int distTop = (int) (gobj.getLevelUp() * 12700.0F / MeasureUtil.pixelsPerPoint);
        int distRight = (int) (gobj.getLevelRight() * 12700.0F / MeasureUtil.pixelsPerPoint);
        int distBottom = (int) (gobj.getLevelDown() * 12700.0F / MeasureUtil.pixelsPerPoint);
        if (distLeft != 114300) {
            writeIntProperty("dxWrapDistLeft", distLeft);
        }
        if (distTop != 0) {
            writeIntProperty("dyWrapDistTop", distTop);
        }
        if (distRight != 114300) {
            writeIntProperty("dxWrapDistRight", distRight);
        }
        if (distBottom != 0) {
            writeIntProperty("dyWrapDistBottom", distBottom);
        }

        // An alignment of -1 writes none; others are written one higher, so 0 becomes posh 1.
        byte alignType = gobj.getHorAlignType();
        if (alignType != -1) {
            writeIntProperty("posh", alignType + 1);
        }
        // Inline non-pictures and rotated inline pictures (picType 0) get posrelh 3; && binds
        // tighter than ||. Every other shape writes its own horizontal target.
        if (inPic && (picType == -1 || gobj.getRotation() != 0.0F && picType == 0)) {
            writeIntProperty("posrelh", 3);
        } else {
            writeIntProperty("posrelh", gobj.getHorAlignTo());
        }
        alignType = gobj.getVerAlignType();
        if (alignType != -1) {
            writeIntProperty("posv", alignType + 1);
        }
        if (inPic && (picType == -1 || gobj.getRotation() != 0.0F && picType == 0)) {
            writeIntProperty("posrelv", 3);
        } else {
            writeIntProperty("posrelv", gobj.getVerAlignTo());
        }
        // Layout 5 writes fBehindDocument 0, other non-inline layouts 1, and inline shapes write
        // none.
        if (gobj.getLayoutType() == 5) {
            writeIntProperty("fBehindDocument", 0);
        } else if (!inPic) {
            writeIntProperty("fBehindDocument", 1);
        }
        boolean inAngle = ShapeUtil.getShapeCategory(gobj) == 3; // choice: the category test VmlShapeWriter makes (3 = the rotated graph shape, -1 = none)
        if (!gobj.isAllowOverlap()) {
            writeIntProperty("fAllowOverlap", 0);
        }
        // fPseudoInline goes to inline shapes that are not pictures or are rotated.
        if (inPic && (picType == -1 || gobj.getRotation() != 0.0F)) {
            writeIntProperty("fPseudoInline", 1);
        }
        // Aspect ratio is unlocked only for category 3 shapes whose lock value is not 1; every
        // other shape writes fLockAspectRatio 1.
        if (gobj.getLockAspectRatio() != 1 && inAngle) {
            writeIntProperty("fLockAspectRatio", 0);
        } else {
            writeIntProperty("fLockAspectRatio", 1);
        }
        if (inPic) {
            writeIntProperty("fLockPosition", 1);
            writeIntProperty("fLockRotation", 1);
        }

        // The && order casts to AnimationObject only type 1 objects with shape type 0.
        if (type == 1 && gobj.getShapeType() == 0 && ((AnimationObject) gobj.getShape()).isAnimated()) { // choice: isAnimated is the recorded ink stroke test (its doc comment; first-commit ObjectEditor:943 ink erase check)
            writeIntProperty("fRenderInk", 1);
        }

        // Type 22, and type 21 under the second marker name, skip callout and text box properties;
        // such a shape that is inline and not in a group writes fRecolorFillAsPicture 0 and
        // fUseShapeAnchor 0 instead. Object-class shapes (picType 1) skip them as well.
        if (type != 22 && (type != 21 || !"\u5bf9\u8c61".equals(gobj.getName()))) {
            if (picType != 1) {
                if (type == 21 && "\u56fe\u7247".equals(gobj.getName())) {
                    writeIntProperty("fPreferRelativeResize", 0);
                }
                if (emo.drawing.group.CalloutUtil.isCallout(gobj.getShapeType())) { // choice: the callout test of the shape type, as StreamWriter:162 (first commit) makes it with CalloutUtil.isCallout before the callout record
                    writeCallout(gobj);
                }
                SolidObjectEditor acobj = gobj.getContent();
                // A text box is content type 7 with a checked state above 0, the attribute row
                // writeTextBox reads.
                if (acobj != null && acobj.getContentType() == 7 && gobj.getCheckedState() > 0) {
                    writeTextBox(gobj);
                }
            }
        } else if (!isGroup && inPic) {
            writeIntProperty("fRecolorFillAsPicture", 0);
            writeIntProperty("fUseShapeAnchor", 0);
        }
        writeShapeExtras(gobj, isGroup);
        writePictureProperties(gobj, isGroup);
    }

    /**
     * Writes one shape that is not a group. It maps the shape type to the RTF shape type, then
     * takes one of three routes: an inline picture (OLE data first for type 17), inline text art
     * as a \pict, or a \shp with bounds, id, geometry and body. sub marks a group child, which
     * writes rel bounds in group coordinates and no page bounds, anchor, wrapping or z order.
     */
    private void writeShapeContent(EditableObject gobj, boolean sub) {
        int type = gobj.getObjectType();
        int shapeID = gobj.getShapeType();
        if (type == 2) {
            // Text art types map as 39 to 154, 40 to 155, 19 to 174 and 20 to 175; any other type
            // n becomes n + 135, so 3 becomes 138.
            shapeID = ((TextArtShape) gobj.getShape()).halfWidth(); // choice: halfWidth reads -434, the word-art type that setShapeType stores and adjustAfterOpen rebuilds the preset from (VmlShapeWriter maps it the same way)
            if (shapeID == 39) {
                shapeID = 154;
            } else if (shapeID == 40) {
                shapeID = 155;
            } else if (shapeID == 19) {
                shapeID = 174;
            } else if (shapeID == 20) {
                shapeID = 175;
            } else {
                shapeID += 135;
            }
        }
        int picType = classifyPicture(gobj);
        if (picType != -1) {
            // picture frame
            shapeID = 75;
        }
        // Every type from 204 to 282 is written as 100, with its own path from writeGeometry.
        if (shapeID >= 204 && shapeID <= 282) {
            // polygon
            shapeID = 100;
        }
        boolean inPic = gobj.getLayoutType() == 6;
        // A type 21 child of a group is never handled as inline.
        if (type == 21 && sub) {
            inPic = false;
        }
        if (inPic && picType != -1) {
            boolean noOleData = false;
            // Type 17 writes its OLE object first, then opens the \shppict and \pict groups and
            // writes its properties in \picprop. noOleData is true when no object data was written
            // and goes to writePicture as its third argument, which changes how many groups close
            // there.
            if (type == 17) {
                noOleData = writeOleObject(gobj);
                writer.openGroup();
                writer.openGroup();
                writer.writeControlWord("insrsid", 12877521);
                writer.openGroup();
                writer.writeKeyword("*");
                writer.writeKeyword("shppict");
                writer.openGroup();
                writer.writeKeyword("pict");
                writer.openGroup();
                writer.writeKeyword("*");
                writer.writeKeyword("picprop");
                writeShapeProperties(gobj, shapeID, false);
                writer.closeGroup();
            }
            writePicture(gobj, shapeID, noOleData);
            if (type == 17) {
                writer.closeGroup();
                writer.closeGroup();
            }
        } else if (inPic && type == 2) {
            // Inline text art is a \pict with \defshp: its own id, shape type, text art and extra
            // properties, then picture bounds from its size, recomputed when rotated.
            writer.openGroup();
            writer.openGroup();
            writer.writeKeyword("pict");
            writer.openGroup();
            writer.writeKeyword("*");
            writer.writeKeyword("picprop");
            writer.writeKeyword("defshp");
            // Each inline text art takes the next id without idMap.
            writer.writeControlWord("shplid", nextShapeId);
            nextShapeId++;
            writeIntProperty("shapeType", shapeID);
            writeTextArtProperties(gobj);
            writeShapeExtras(gobj, false);

            float objWidth = gobj.getWidth() * ClassIdConstants.twipScale;
            float objHeight = gobj.getHeight() * ClassIdConstants.twipScale;
            float angle = gobj.getRotation();
            if ((angle >= 45 & angle < 135) || (angle < 315 & angle >= 225)) {
                // The rotated size is taken from computeBounds of the box placed at the origin.
                float[] bounds = ShapeUtil.computeBounds(0.0F, 0.0F, objWidth, objHeight);
                objWidth = (short) (int) (bounds[2] - bounds[0]);
                objHeight = (short) (int) (bounds[3] - bounds[1]);
            }

            // Picture sizes are 1.764 times the goal size. The scale factors of 1 are below 20
            // percent, so writePictureSize writes 100.
            // choice: writePictureSize takes points and makes HIMETRIC (x 35.2776), so the twips go in as points (/ 20), as the twin writeDefaultShape passes scaleW / 20; 1.764 x twips there gave picw 35 times too large (RTF 1.9 \picw: HIMETRIC for \wmetafile)
            writePictureBounds((int) (objWidth / 20.0F), (int) (objHeight / 20.0F), 1, 1, (int) objWidth, (int) objHeight);
        } else {
            float left, top, right, bottom;
            // Children use group coordinates; top-level shapes use getLeft(true) and getTop(true)
            // with the shape size added.
            if (sub) {
                float x0 = gobj.getLeft();
                float y0 = gobj.getTop();
                float x1 = gobj.getRight();
                float y1 = gobj.getBottom();
                left = ClassIdConstants.twipScale * x0;
                top = ClassIdConstants.twipScale * y0;
                right = ClassIdConstants.twipScale * x1;
                bottom = ClassIdConstants.twipScale * y1;
                // A line (shape type 20) with less than 0.01 in either direction is written with
                // no extent in that direction.
                if (gobj.getShapeType() == 20) {
                    if (Math.abs(x1 - x0) < 0.01) {
                        right = left;
                    }
                    if (Math.abs(y1 - y0) < 0.01) {
                        bottom = top;
                    }
                }
            } else {
                left = gobj.getLeft(true) * ClassIdConstants.twipScale;
                top = gobj.getTop(true) * ClassIdConstants.twipScale;
                right = gobj.getWidth() * ClassIdConstants.twipScale + left;
                bottom = gobj.getHeight() * ClassIdConstants.twipScale + top;
            }
            // Inline non-pictures sit inside the SHAPE field that writeShape opened, so a \fldrslt
            // group wraps the shape; writeDefaultShape closes it later.
            if (inPic) {
                writer.openGroup();
                writer.writeKeyword("fldrslt");
                writer.openGroup();
            }
            beginShape();

            float angle = gobj.getRotation();
            // Special types are connectors: their type and rotation come from the connector, and
            // the end point is pushed out to at least pixelsPerPoint * 0.05 past the start in each
            // direction. The bounds then come from the start and end points, minus the origin for
            // top-level shapes.
            if (ShapeUtils2.isSpecialType(shapeID, false)) {
                ElbowConnector ac = (ElbowConnector) gobj.getShape();
                ac.prepareRender(gobj); // choice: binds the special-type connector to its end shapes before its type is read, as VmlShapeWriter:4768 and BaseShapeWriter:1167 do in the same passage
                shapeID = ac.getType();
                angle = ac.getRotation();
                com.android.a.a.d.n.b start = ac.getStartPoint();
                com.android.a.a.d.n.b end = ac.getEndPoint();
                // keep a minimal extent so the connector stays visible
                float minLinewidth = MeasureUtil.pixelsPerPoint * 0.05F;
                if (end.a - start.a < minLinewidth) {
                    end.a(start.a + minLinewidth, end.b);
                }
                if (end.b - start.b < minLinewidth) {
                    end.a(end.a, start.b + minLinewidth);
                }
                if (sub) {
                    left = start.a * ClassIdConstants.twipScale;
                    top = start.b * ClassIdConstants.twipScale;
                    right = end.a * ClassIdConstants.twipScale;
                    bottom = end.b * ClassIdConstants.twipScale;
                } else {
                    // For a top-level connector the origin is taken off every coordinate before
                    // scaling.
                    com.android.a.a.d.n dp = gobj.getOrigin();
                    left = (start.a - (float) dp.a()) * ClassIdConstants.twipScale;
                    top = (start.b - (float) dp.b()) * ClassIdConstants.twipScale;
                    right = (end.a - (float) dp.a()) * ClassIdConstants.twipScale;
                    bottom = (end.b - (float) dp.b()) * ClassIdConstants.twipScale;
                }
            }

            boolean isR = (((angle >= 45) & (angle < 135))
                    || ((angle >= 225) & (angle < 315)));
            // Same 45 to 135 and 225 to 315 degree test as writeGroup.
            if (isR) {
                float[] newCoord = ShapeUtil.computeBounds(left, top, right, bottom);
                left = newCoord[0];
                top = newCoord[1];
                right = newCoord[2];
                bottom = newCoord[3];
            }

            // Only top-level shapes write \shp bounds, anchor, wrapping, z order and the anchor
            // lock.
            if (!sub) {
                if (inPic) {
                    float outWidth = gobj.getWidth() * ClassIdConstants.twipScale;
                    float outHeight = gobj.getHeight() * ClassIdConstants.twipScale;
                    if (isR) {
                        outWidth = right - left;
                        outHeight = bottom - top;
                    }
                    writeShapeBounds(0, 0, (int) outWidth, (int) outHeight);
                } else {
                    writeShapeBounds((int) left, (int) top, (int) right, (int) bottom);
                }
                writeAnchorPosition(gobj);
                writeWrapping(gobj);
                writeShapeZ(gobj);
                if (inPic) {
                    writer.writeKeyword("shplockanchor");
                }
            }

            // Same id rule as writeBlipShapeFull: objects of types 7 and 1 reuse their id in
            // idMap.
            Integer shapeId;
            if (gobj != null) {
                int objectId = gobj.getObjectId();
                if ((gobj.getObjectType() == 7 || gobj.getObjectType() == 1) && idMap != null) {
                    shapeId = (Integer) idMap.get(objectId);
                    if (shapeId == null) {
                        shapeId = nextShapeId++;
                        idMap.put(objectId, shapeId);
                    }
                } else {
                    shapeId = nextShapeId++;
                }
            } else {
                shapeId = nextShapeId++;
            }
            writer.writeControlWord("shplid", shapeId.intValue());

            // Set again because a connector may have replaced shapeID.
            if (picType != -1) {
                shapeID = 75;
            }
            writeIntProperty("shapeType", shapeID);

            if (type == 2) {
                writeTextArtProperties(gobj);
            }
            if (sub) {
                writeRelativeBounds((int) left, (int) top, (int) right, (int) bottom);
            }
            // Geometry by shape type: 19 writes an arc, 0 a freeform unless its mode is 3, and 100
            // or a type from 204 to 282 writes the path through writeGeometry.
            if (shapeID == 19) {
                writeArc(gobj);
            } else if (shapeID == 0 && ((AnimationObject) gobj.getShape()).getShapeMode() != 3) {
                writeFreeform(gobj);
            } else if (shapeID == 100 || shapeID >= 204 && shapeID <= 282) {
                writeGeometry(gobj);
            }
            writeShapeBody(gobj, shapeID, picType, false);
            endShape();
        }
    }

    private void writeIntProperty(String name, int value) {
        writeProperty(name, Integer.toString(value));
    }

    /**
     * Opens \shpgrp and \*\shpinst; endGroup closes both.
     */
    private void beginShapeGroup() {
        writer.openGroup();
        writer.writeKeyword("shpgrp");
        writer.openGroup();
        writer.writeKeyword("*");
        writer.writeKeyword("shpinst");
    }

    /**
     * Writes the four crop values as given; writeDefaultShape passes all zeros.
     */
    private void writeCropValues(int left, int right, int top, int bot) {
        writer.writeControlWord("piccropl", left);
        writer.writeControlWord("piccropr", right);
        writer.writeControlWord("piccropt", top);
        writer.writeControlWord("piccropb", bot);
    }

    /**
     * Writes a preset path as shape geometry: bounds from the text frame, vertices and segment
     * codes parsed from the preset path, connection sites and directions, adjust handles as a hex
     * block, guides, inscribed rectangles and the shape name. Each list is written as a leading
     * number, a count and the items.
     */
    private void writeGeometry(EditableObject gobj) {
        emo.elbow.ShapeObject sobj = gobj.getShape();
        IntArrayList segmentInfo = new IntArrayList();
        IntArrayList vertices = ShapeUtil.parsePathFormula(segmentInfo, ShapeUtil.getPresetPath(sobj, gobj.getShapeType())); // choice: vertices and segment info from a path string, as first-commit MetafileWriter:2968
        // geoLeft and geoTop are the text frame origin; geoRight and geoBottom add the frame size.
        float geoLeft = sobj.getTextLeft();
        float geoTop = sobj.getTextTop();
        writeIntProperty("geoLeft", (int) geoLeft);
        writeIntProperty("geoTop", (int) geoTop);
        writeIntProperty("geoRight", (int) (geoLeft + sobj.getFrameWidth()));
        writeIntProperty("geoBottom", (int) (geoTop + sobj.getFrameHeight()));
        StringBuffer tempStr = new StringBuffer();
        tempStr.append("8;");
        // Vertices come as flat x, y values, so six values give "8;3;(x0,y0);(x1,y1);(x2,y2)"; an
        // odd last value is dropped.
        int pathLen = vertices.size();
        tempStr.append(pathLen / 2);
        for (int i = 0; i < pathLen - 1; i += 2) {
            tempStr.append(";(");
            tempStr.append(vertices.get(i));
            tempStr.append(",");
            tempStr.append(vertices.get(i + 1));
            tempStr.append(")");
        }
        writeProperty("pVerticies", tempStr.toString());
        tempStr.setLength(0);
        // Segment codes follow "2;" and their count, one code per item.
        int segLen = segmentInfo.size();
        tempStr.append("2;");
        tempStr.append(segLen);
        for (int i = 0; i < segLen; ++i) {
            tempStr.append(";");
            tempStr.append(segmentInfo.get(i));
        }
        writeProperty("pSegmentInfo", tempStr.toString());
        if (sobj.getConnectionSites() != null) {
            tempStr.setLength(0);
            IntArrayList seg = ShapeUtil.parseIntList(sobj.getConnectionSites()); // choice: parseIntList reads "x,y;x,y" value lists with @ formula references into a flat list, read here in pairs
            int len = seg.size();
            tempStr.append("8;");
            tempStr.append(len / 2);
            for (int i = 0; i < len; i += 2) {
                tempStr.append(";(");
                tempStr.append(seg.get(i));
                tempStr.append(",");
                tempStr.append(seg.get(i + 1));
                tempStr.append(")");
            }
            writeProperty("pConnectionSites", tempStr.toString());
        }
        // Each direction is multiplied by 65536, so 90 becomes 5898240.
        if (sobj.getConnectionDirections() != null) {
            tempStr.setLength(0);
            IntArrayList seg = ShapeUtil.parseIntList(sobj.getConnectionDirections());
            int len = seg.size();
            tempStr.append("4;");
            tempStr.append(len);
            for (int i = 0; i < len; ++i) {
                tempStr.append(";");
                tempStr.append(seg.get(i) * 65536);
            }
            writeProperty("pConnectionSitesDir", tempStr.toString());
        }
        // adjust handles
        Connector[] ac = sobj.getPathSegments(); // choice: the path data holds the v:h adjust handles (ShapeLibrary setPathSegments), point 0 position, 1/2 ranges, 3 polar
        // Each handle is written as 4 bytes of flags and then four pairs of 4-byte values from
        // points 0, 3, 1 (or 4) and 2, with zeros or fixed pairs where a point is missing. The
        // block starts with the handle count as 2 bytes and two fixed 2-byte values.
        if (sobj.getHandlePoints() != null && ac != null && ac.length > 0) { // choice: the adjust handles' computed points, null without path data
            tempStr.setLength(0);
            int connectorCount = ac.length;
            tempStr.append("36;");
            tempStr.append(connectorCount);
            tempStr.append(";");
            // The flags depend on the shape type; types 250 and 277 change them per handle index.
            int shapeID = sobj.getType();
            int xValidType = shapeID != 248 && shapeID != 253
                    ? shapeID == 215 ? 8200 : shapeID == 255 ? 160 : shapeID == 282 ? 36 : 544 : 8;
            tempStr.append(intToHex(connectorCount, 2));
            tempStr.append("0400");
            tempStr.append("2400");
            for (int i = 0; i < connectorCount; ++i) {
                if (shapeID == 250) {
                    if (i == 0) {
                        xValidType = 800;
                    } else {
                        xValidType = 1184;
                    }
                } else if (shapeID == 277) {
                    if (i == 0) {
                        xValidType = 672;
                    } else if (i == 1) {
                        xValidType = 1184;
                    } else if (i == 2) {
                        xValidType = 800;
                    }
                }
                tempStr.append(intToHex(xValidType, 4));
                // Point 0 is written only when present.
                Formula2 f1 = ac[i].getPoint(0);
                if (f1 != null) {
                    tempStr.append(intToHex(ShapeUtil.parseFormulaValue(f1.getPrimary()), 4));
                    tempStr.append(intToHex(ShapeUtil.parseFormulaValue(f1.getSecondary()), 4));
                }
                Formula2 f2 = ac[i].getPoint(3);
                if (f2 != null) {
                    tempStr.append(intToHex(ShapeUtil.parseFormulaValue(f2.getPrimary()), 4));
                    tempStr.append(intToHex(ShapeUtil.parseFormulaValue(f2.getSecondary()), 4));
                } else {
                    tempStr.append("00000000");
                    tempStr.append("00000000");
                }
                // Point 1 is used when present, else point 4, else a fixed pair.
                Formula2 f3 = ac[i].getPoint(1);
                Formula2 f4 = ac[i].getPoint(4);
                if (f3 != null) {
                    tempStr.append(intToHex(ShapeUtil.parseFormulaValue(f3.getPrimary()), 4));
                    tempStr.append(intToHex(ShapeUtil.parseFormulaValue(f3.getSecondary()), 4));
                } else if (f4 == null) {
                    tempStr.append("00000080");
                    tempStr.append("ffffff7f");
                } else {
                    tempStr.append(intToHex(ShapeUtil.parseFormulaValue(f4.getPrimary()), 4));
                    tempStr.append(intToHex(ShapeUtil.parseFormulaValue(f4.getSecondary()), 4));
                }

                Formula2 f5 = ac[i].getPoint(2);
                if (f5 != null) {
                    tempStr.append(intToHex(ShapeUtil.parseFormulaValue(f5.getPrimary()), 4));
                    tempStr.append(intToHex(ShapeUtil.parseFormulaValue(f5.getSecondary()), 4));
                } else {
                    tempStr.append("00000080");
                    tempStr.append("ffffff7f");
                }
            }
            writeProperty("pAdjustHandles", tempStr.toString());
        }
        // Shapes with limo write both values at 500.
        if (sobj.hasLimo()) {
            writeIntProperty("xLimo", 500);
            writeIntProperty("yLimo", 500);
        }
        ArrayList<GuideFormula> formulas = sobj.getSegments(); // choice: the guide formulas parsed by appendSegments, as VmlShapeWriter writes them
        tempStr.setLength(0);
        if (formulas != null && formulas.size() > 0) {
            int formulaSize = formulas.size();
            tempStr.append("8;");
            tempStr.append(formulaSize);
            String[] flags = new String[4];
            // Each guide's text is split on spaces into up to four tokens, the unused slots
            // cleared to null, and buildFormulaSlots turns them into four shorts.
            for (int i = 0; i < formulaSize; ++i) {
                StringTokenizer tokens = new StringTokenizer(formulas.get(i).getText(), " "); // choice: the formula's expression text, as VmlShapeWriter
                int index = 0;
                while (tokens.hasMoreTokens()) {
                    flags[index] = tokens.nextToken();
                    index = (byte) (index + 1);
                }
                for (; index < 4; index++) {
                    flags[index] = null;
                }
                short[] sv = ShapeUtil.buildFormulaSlots(flags);
                tempStr.append(";(");
                // Slots 0 and 1, then 2 and 3, are each packed into one int with the first slot
                // low: slots 1 and 2 give "0100" + "0200", read back as 0x00020001 = 131073.
                tempStr.append(parseHexWord(intToHex(sv[0], 2) + intToHex(sv[1], 2), 0));
                tempStr.append(",");
                tempStr.append(parseHexWord(intToHex(sv[2], 2) + intToHex(sv[3], 2), 0));
                tempStr.append(")");
            }
            writeProperty("pGuides", tempStr.toString());
        }
        // Inscribed rectangles: after a fixed header each value is written as 4 bytes of hex, low
        // byte first.
        if (sobj.getInscribeRects() != null) {
            tempStr.setLength(0);
            IntArrayList seg = ShapeUtil.parseIntList(sobj.getInscribeRects());
            int len = seg.size();
            tempStr.append("16;1;");
            tempStr.append("0100");
            tempStr.append("0400");
            tempStr.append("1000");
            for (int i = 0; i < len; ++i) {
                tempStr.append(intToHex(seg.get(i), 4));
            }
            writeProperty("pInscribe", tempStr.toString());
        }
        // Only shape types with a function name write wzName.
        if (ShapeUtil.getFunctionName(gobj.getShapeType()) != null) { // choice: ShapeUtil.getFunctionName gives the name of shape types 204..278 and null for the others
            writeProperty("wzName", ShapeUtil.getFunctionName(gobj.getShapeType()));
        }
    }

    /**
     * Writes properties shared by shapes and group members: wrap polygon, rotation, table layout
     * and flips, then for drawn shapes the line, shadow, 3-D, fill and adjust values, and last the
     * hyperlink and description. lockGroup selects the fRelFlipV and fRelFlipH names for shapes
     * inside a group.
     */
    private void writeShapeExtras(EditableObject gobj, boolean lockGroup) {
        int aType = ShapeUtil.getShapeCategory(gobj);
        boolean inline = aType == 3;
        Object polys = gobj.getWrapPolygon();
        // Wrap polygon points are scaled by 216, so 100 becomes 21600; an odd last value is
        // dropped.
        if (polys != null && polys instanceof float[]) {
            float[] fa = (float[]) polys;
            int fLen = fa.length / 2;
            StringBuffer text = new StringBuffer();
            text.append("8");
            text.append(";");
            text.append(fLen);
            for (int i = 0; i < fLen; i++) {
                text.append(";");
                text.append("(");
                text.append((int) (fa[i * 2] * 216.0F));
                text.append(",");
                text.append((int) (fa[i * 2 + 1] * 216.0F));
                text.append(")");
            }
            writeProperty("pWrapPolygonVertices", text.toString());
        }
        boolean isC = ShapeUtils2.isSpecialType(gobj.getShapeType(), false);
        // Connectors write their own whole-degree rotation times 65536. Other shapes write their
        // angle times 65536 unless they are category 3, so 30.5 degrees gives 1998848. A zero
        // angle writes nothing.
        if (isC) {
            int value = ((ElbowConnector) gobj.getShape()).getRotation();
            if (value != 0) {
                writeIntProperty("rotation", value * 65536);
            }
        } else if (!inline) {
            float angle = gobj.getRotation();
            if (angle != 0.0F) {
                writeIntProperty("rotation", (int) (angle * 65536.0F));
            }
        }
        // fLayoutInCell goes to shapes in a table layout.
        if (gobj.isTableLayout()) {
            writeIntProperty("fLayoutInCell", 1);
        }
        int type = gobj.getObjectType();
        if (isC) {
            ElbowConnector ac = (ElbowConnector) gobj.getShape();
            writeIntProperty("fFlipV", ac.isFlipY() ? 1 : 0); // choice: the connector's vertical flip is isFlipY, as BaseShapeWriter.writeFlipAttrs reads it
            writeIntProperty("fFlipH", ac.isFlipX() ? 1 : 0); // choice: the connector's horizontal flip is isFlipX, as BaseShapeWriter.writeFlipAttrs reads it
        } else if (!inline && aType != 2) {
            int flipx = gobj.isFlipH() ? 1 : 0;
            int flipy = gobj.isFlipV() ? 1 : 0;
            if (gobj.getShapeType() == 75
                    && (type != 0 && type != 17 && type != 5 && type != 6 && type != 12
                            || ImageFileHelper.getImageSize(gobj.getContent(), 0) <= 0L)) {
                flipx = flipy = 0;
            }
            writeIntProperty(lockGroup ? "fRelFlipV" : "fFlipV", flipy);
            writeIntProperty(lockGroup ? "fRelFlipH" : "fFlipH", flipx);
        }
        // Same exclusion as writeShapeProperties. Object-class shapes skip the drawing properties
        // but still write a hyperlink.
        if (type != 22 && (type != 21 || !"\u5bf9\u8c61".equals(gobj.getName()))) {
            if (classifyPicture(gobj) != 1) {
                if (!ShapeUtil.isLinkedShape(gobj)) { // choice: isLinkedShape as above; MetafileWriter:3369 likewise leaves out a linked shape's own rotation
                    writeLineProperties(gobj);
                }
                writeShadowProperties(gobj);
                write3D(gobj);
                // The fill is read from the document sheet's attribute table at the shape's fill
                // table id and fill row.
                writeFill(gobj.getDocument().getSheet().getAttributeTable(), gobj.getFillTableId(), gobj.getFillAttr(), gobj); // choice: the fill table is the document sheet's attribute table, as writeLineProperties reads the line fill under the same getFillTableId
                emo.elbow.ShapeObject sobj = gobj.getShape();
                // Connectors write adjust values from their control points, other shapes from
                // their stored adjust array.
                if (isC) {
                    writeConnectorAdjustments((ElbowConnector) sobj);
                } else {
                    writeAdjustments(sobj.getAdjustments());
                }
            }
            // The hyperlink is cast to FileLink.
            if (gobj.getHyperlink() != null) {
                writeHyperlink((FileLink) gobj.getHyperlink());
            }
        }
        // The description is written whenever it is not null, even for groups and object-class
        // shapes.
        String desc = gobj.getDescription();
        if (desc != null) {
            writeProperty("wzDescription", desc);
        }
    }

    /**
     * Exact match against RtfConstants.imageExtensions, so the extension must already be
     * lowercase, as writeBlip makes it.
     */
    private boolean isSupportedFormat(String format) {
        for (int i = 0, iLen = RtfConstants.imageExtensions.length; i < iLen; ++i) {
            if (format.equals(RtfConstants.imageExtensions[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns 0 for pictures, 1 for embedded objects and -1 for other shapes.
     */
    private int classifyPicture(EditableObject gobj) {
        int type = gobj.getObjectType();
        // Types 0, 17, 5, 6, 14 and 12 are pictures. Types 13, 16, 11, 8, 9 and 24, and any shape
        // whose category is not -1, are objects; everything else returns -1.
        if (type != 0 && type != 17 && type != 5 && type != 6 && type != 14 && type != 12) {
            if (type != 13 && type != 16 && type != 11 && type != 8 && type != 9 && type != 24
                    && ShapeUtil.getShapeCategory(gobj) == -1) {
                return -1;
            }
            return 1;
        }
        return 0;
    }

    /**
     * Opens \shp and \*\shpinst; endShape closes both.
     */
    private void beginShape() {
        writer.openGroup();
        writer.writeKeyword("shp");
        writer.openGroup();
        writer.writeKeyword("*");
        writer.writeKeyword("shpinst");
    }

    /**
     * Child bounds in the coordinate space of the enclosing group.
     */
    private void writeRelativeBounds(int left, int top, int right, int bottom) {
        writeIntProperty("relLeft", left);
        writeIntProperty("relTop", top);
        writeIntProperty("relRight", right);
        writeIntProperty("relBottom", bottom);
    }

    /**
     * Writes crop, transparency, flags, colour adjustments and the pib name for picture content.
     * Other picture-class shapes, type 21 excepted, get only a name, taken from a new PNG of the
     * shape drawn here.
     */
    private void writePictureProperties(EditableObject gobj, boolean lockGroup) {
        int type = gobj.getObjectType();
        SolidObjectEditor content = gobj.getContent();
        boolean isPicture = content instanceof PictureObject;
        PictureObject pobj = null;
        String blipName;
        if (isPicture) {
            pobj = (PictureObject) content;
            blipName = ImageFileHelper.getImagePath(pobj, 0);
        } else if (classifyPicture(gobj) != -1 && type != 21) {
            blipName = FileUtil2.createTempPath(".png");
            ImageToFile.imageToFile(ShapeUtils2.renderShapesToImage(new EditableObject[]{gobj}, true), blipName, 3);
        } else {
            blipName = null;
        }
        if (pobj != null) {
            // Crop percentages are multiplied by 655.2636: 10 gives 6552 after truncation. Zero
            // crops are not written.
            float cropLeft = pobj.getCropLeft() * 655.2636F;
            float cropRight = pobj.getCropRight() * 655.2636F;
            float cropTop = pobj.getCropTop() * 655.2636F;
            float cropBottom = pobj.getCropBottom() * 655.2636F;
            if (cropTop != 0.0F) {
                writeIntProperty("cropFromTop", (int) cropTop);
            }
            if (cropBottom != 0.0F) {
                writeIntProperty("cropFromBottom", (int) cropBottom);
            }
            if (cropLeft != 0.0F) {
                writeIntProperty("cropFromLeft", (int) cropLeft);
            }
            if (cropRight != 0.0F) {
                writeIntProperty("cropFromRight", (int) cropRight);
            }
            com.android.a.a.g tcv = pobj.getTransparentColor();
            if (tcv != null) {
                writeProperty("pictureTransparent", colorToInt(tcv));
            }
            // pibFlags 2 goes to all picture content except type 17.
            if (type != 17) {
                writeIntProperty("pibFlags", 2);
            }
            // Contrast and brightness of 50 are left out; other values go through ShapeUtil's
            // scale functions.
            if (pobj.getImage() != null) { // choice: twin VmlShapeWriter:5337 guards the same colour mode, brightness and contrast (50 neutral) with pic.getImage() != null
                int contrast = (int) pobj.getContrast(); // choice: the percent is written as a whole number
                if (contrast != 50) {
                    writeIntProperty("pictureContrast", ShapeUtil.scaleRatio(contrast));
                }
                int brightness = (int) pobj.getBrightness();
                if (brightness != 50) {
                    writeIntProperty("pictureBrightness", ShapeUtil.toScaleValue(brightness));
                }
                int grayMode = pobj.getColorMode();
                int greyLevel = 0;
                int monoLevel;
                // Colour mode 1 writes pictureGray 1 and pictureBiLevel 0, mode 2 writes both as
                // 1, mode 3 only pictureBiLevel 0, and any other mode pictureGray 0 and
                // pictureBiLevel 0.
                if (grayMode == 1) {
                    monoLevel = 0;
                    greyLevel = 1;
                } else if (grayMode == 2) {
                    monoLevel = 1;
                    greyLevel = 1;
                } else if (grayMode == 3) {
                    monoLevel = 0;
                    greyLevel = -1;
                } else {
                    monoLevel = 0;
                }
                if (greyLevel != -1) {
                    writeIntProperty("pictureGray", greyLevel);
                }
                writeIntProperty("pictureBiLevel", monoLevel);
            }
        }
        // Only the file name after the last separator is written, so a path ending in img.png
        // gives img.png.
        if (blipName != null) {
            writeProperty("pibName", blipName.substring(blipName.lastIndexOf(File.separator) + 1));
        }
    }

    /**
     * Closes the two groups of beginShapeGroup; the same steps as endShape.
     */
    private void endGroup() {
        writer.closeGroup();
        writer.closeGroup();
        writer.newLine();
    }

    /**
     * Maps layout to \shpwr: 1 to 4, 2 to 5, 3 to 1, 4, 5 and 6 to 3, anything else to 2, then
     * writes \shpwrk from the wrap text type. Layout 4 writes \shpfblwtxt1, because type still
     * holds 1 when it is written, and layout 5 writes \shpfblwtxt0.
     */
    private void writeWrapping(EditableObject gobj) {
        byte layoutStyle = gobj.getLayoutType();
        int type = 1;
        switch (layoutStyle) {
        case 1:
            type = 4;
            break;
        case 2:
            type = 5;
            break;
        case 3:
            break;
        case 4:
            writer.writeControlWord("shpfblwtxt", type);
            type = 3;
            break;
        case 5:
            writer.writeControlWord("shpfblwtxt", 0);
            type = 3;
            break;
        case 6:
            type = 3;
            break;
        default:
            type = 2;
            break;
        }
        writer.writeControlWord("shpwr", type);
        writer.writeControlWord("shpwrk", gobj.getWrapTextType());
    }

    /**
     * Closes the two groups of beginShape and ends the line.
     */
    private void endShape() {
        writer.closeGroup();
        writer.closeGroup();
        writer.newLine();
    }

    /**
     * Writes the vertices and segment information of a freeform path.
     */
    private void writeFreeform(EditableObject gobj) {
        AnimationObject path = (AnimationObject) gobj.getShape();
        // The geometry box is the shape size scaled by twipScale, written even for mode 3, which
        // stops after it.
        writeIntProperty("geoRight", (int) (gobj.getWidth() * ClassIdConstants.twipScale));
        writeIntProperty("geoBottom", (int) (gobj.getHeight() * ClassIdConstants.twipScale));
        if (path.getShapeMode() == 3) {
            return;
        }
        boolean flipH = gobj.isFlipH();
        boolean flipV = gobj.isFlipV();
        boolean flipped;
        // A flipped path with no stored flip data is mirrored in place before the points are read
        // and mirrored back at the end, so the written points carry the flip.
        if (gobj.getFlipData() == null && (flipH || flipV)) { // choice: getFlipData is the flip state as an object, null when none is stored (PictureWriter tests it so)
            ObjectRotator.mirrorAcrossCenter(gobj, flipH, flipV); // choice: the freeform is mirrored in place around the write and back, as StreamWriter does
            flipped = true;
        } else {
            flipped = false;
        }
        path.apply(); // choice: apply() is the AnimationObject step that takes in node changes and rebuilds the cached path before getNodeFlags/getNodeCoords (lead-approved join)
        int[] segments = path.getNodeFlags(); // choice: the node codes, as the same path passage in MetafileWriter reads them
        float[] points = path.getNodeCoords(); // choice: the node coordinates, as the same path passage in MetafileWriter reads them
        int length = points.length;
        ArrayList<float[]> list = new ArrayList<>();
        // info starts with one code, and each segment adds a code from its count and kind. The
        // walk stops after the last segment or when the points run out.
        int segCount = segments.length;
        IntArrayList info = new IntArrayList();
        info.add(16384);
        int p = 0;
        int s = 0;
        while (s < segCount && p < length) {
            int count = ShapeUtils2.extractLowBits(segments[s]);
            int kind = ShapeUtils2.getShapeFlagBits(segments[s]);
            // A kind 0 segment takes three points and adds 8193, stopping after the first point if
            // that reaches the end; kind 1 takes one point and adds 1; kind 2 takes one point and
            // adds 16384.
            if (s != segCount - 1) {
                if (kind == 0) {
                    info.add(ShapeUtil.getSegmentCode(count, kind));
                    info.add(8193);
                    list.add(new float[]{points[p], points[p + 1]});
                    p += 2;
                    if (p >= length) {
                        break;
                    }
                    list.add(new float[]{points[p], points[p + 1]});
                    p += 2;
                    list.add(new float[]{points[p], points[p + 1]});
                    p += 2;
                } else if (kind == 1) {
                    info.add(ShapeUtil.getSegmentCode(count, kind));
                    info.add(1);
                    list.add(new float[]{points[p], points[p + 1]});
                    p += 2;
                    if (p >= length) {
                        break;
                    }
                } else if (kind == 2) {
                    info.add(ShapeUtil.getSegmentCode(count, kind));
                    info.add(16384);
                    list.add(new float[]{points[p], points[p + 1]});
                    p += 2;
                    if (p >= length) {
                        break;
                    }
                }
                s++;
                continue;
            }
            // The last segment adds its code and one point and ends the walk.
            info.add(ShapeUtil.getSegmentCode(count, kind));
            list.add(new float[]{points[p], points[p + 1]});
            p += 2;
            break;
        }
        // A closed path with more than one segment adds codes that join the end to the start: a
        // last kind 0 segment takes two more points, and every such path ends on the first point
        // again.
        if (path.isClosed() && segCount > 1) {
            if (ShapeUtils2.getShapeFlagBits(segments[segCount - 1]) == 0) {
                info.add(8193);
                info.add(ShapeUtil.getSegmentCode(ShapeUtils2.extractLowBits(segments[0]), ShapeUtils2.getShapeFlagBits(segments[0])));
                list.add(new float[]{points[p], points[p + 1]});
                int q = p + 2;
                list.add(new float[]{points[q], points[q + 1]});
            } else {
                info.add(1);
                info.add(ShapeUtil.getSegmentCode(ShapeUtils2.extractLowBits(segments[0]), ShapeUtils2.getShapeFlagBits(segments[0])));
            }
            list.add(new float[]{points[0], points[1]});
        }
        Object[] os = list.toArray();
        int pointCount = os.length;
        StringBuffer buffer = new StringBuffer();
        buffer.append("8;" + pointCount + ";");
        // Vertices are shifted by the smaller of left and right and by top, then scaled by
        // twipScale, so a point 10 right of pathLeft becomes 10 * twipScale.
        float pathLeft = Math.min(path.getLeft(), path.getRight()); // choice: the points are shifted by the smaller of left and right and by the top, as the twin path writers MetafileWriter (minX/minY) and VmlShapeWriter do
        float pathTop = path.getTop();
        for (int i = 0; i < pointCount; i++) {
            float[] pt = (float[]) os[i];
            float x = pt[0] - pathLeft;
            buffer.append("(" + (int) (ClassIdConstants.twipScale * x) + ","
                    + (int) ((pt[1] - pathTop) * ClassIdConstants.twipScale) + ");");
        }
        writeProperty("pVerticies", buffer.toString());
        buffer.setLength(0);
        int infoSize = info.size();
        // The count is one above the collected codes for the final 32768, and one more when closed
        // for 24577: five codes on a closed path give "2;7;", the five codes, 24577 and 32768.
        int total = infoSize + 1;
        buffer.append("2;" + (path.isClosed() ? total + 1 : total) + ";");
        for (int i = 0; i < infoSize; i++) {
            buffer.append(info.get(i));
            buffer.append(";");
        }
        if (path.isClosed()) {
            buffer.append(24577);
            buffer.append(";");
        }
        writeProperty("pSegmentInfo", buffer.append(32768).toString());
        if (flipped) {
            ObjectRotator.mirrorAcrossCenter(gobj, flipH, flipV); // choice: the freeform is mirrored in place around the write and back, as StreamWriter does
        }
    }

    /**
     * Closes the group the caller left open and writes the field's fallback picture: a \pict with
     * \defshp and inline flags, a size from the shape, zero crops and fixed metafile data in hex.
     * The four closes at the end also end the \fldrslt and \field groups of the SHAPE field.
     */
    private void writeDefaultShape(EditableObject gobj) {
        writer.closeGroup();
        writer.openGroup();
        writer.openGroup();
        writer.writeKeyword("pict");
        writer.openGroup();
        writer.writeKeyword("*");
        writer.writeKeyword("picprop");
        writer.writeKeyword("defshp");

        writeIntProperty("shapeType", 75);
        writeIntProperty("fFlipH", 0);
        writeIntProperty("fFlipV", 0);
        writeIntProperty("fPseudoInline", 1);
        writeIntProperty("fLayoutInCell", 1);
        writeIntProperty("fLockPosition", 1);
        writeIntProperty("fLockRotation", 1);
        writer.closeGroup();

        float angle = gobj.getRotation();
        boolean isR = (((angle >= 45) & (angle < 135))
                || ((angle < 315) & (angle >= 225)));
        // Unrotated shapes go through whole twentieths of a point: a width of 72 * pixelsPerPoint
        // pixels gives scaleW 1440, passed back as 72 points, so picw 2539 and picwgoal 1440.
        // Rotated shapes size the picture from computeBounds of the box and write no goal size.
        if (!isR) {
            int scaleW = (int) (gobj.getWidth() * 20.0F / MeasureUtil.pixelsPerPoint);
            int scaleH = (int) (gobj.getHeight() * 20.0F / MeasureUtil.pixelsPerPoint);
            writePictureSize(scaleW / 20.0F, scaleH / 20.0F, 1.0F, 1.0F);
            writer.writeControlWord("picwgoal", scaleW);
            writer.writeControlWord("pichgoal", scaleH);
        } else {
            float[] poly = ShapeUtil.computeBounds(gobj.getLeft(), gobj.getTop(), gobj.getRight(), gobj.getBottom());
            writePictureSize((poly[2] - poly[0]) / MeasureUtil.pixelsPerPoint,
                    (poly[3] - poly[1]) / MeasureUtil.pixelsPerPoint, 1.0F, 1.0F);
        }
        writeCropValues(0, 0, 0, 0);
        writer.writeControlWord("wmetafile", 8);
        writer.writeControlWord("bliptag", (int) Math.round(Math.random() * 100000.0));
        writer.writeControlWord("blipupi", 299);
        writer.openGroup();
        writer.writeKeyword("*");
        writer.writeKeyword("blipuid ");
        writer.writeRaw("8e089cde9b23795582860bd66d087ef0");
        writer.closeGroup();
        writer.writeRaw("0100090000037c00000002001c00000000000400000003010800050000000b0200000000050000000c023c010102040000002e0118001c000000fb0210000700\n");
        writer.writeRaw("00000000bc02000000860102022253797374656d00012d010000c0cec59ae45c110004ee8339202171030c020000040000002d0100001c000000fb02d4ff0000\n");
        writer.writeRaw("000000009001000000000440001254696d6573204e657720526f6d616e0000000000000000000000000000000000040000002d0101000400000002010100040000002d010100050000000902000000020d000000320a30000000010004000000000001023c0120ee2500040000002d010000030000000000\n");
        writer.closeGroup();
        writer.closeGroup();
        writer.closeGroup();
        writer.closeGroup();
    }

    /**
     * Writes the arc as nine vertices in a space where each radius spans 21600, measured from the
     * shape's left and top: with radius 50 the scale is 432, so a point 25 right of left becomes
     * 10800. The vertices are the ellipse box corners, the start and end handles, those four
     * again, and the centre. The angles are written times 65536.
     */
    private void writeArc(EditableObject gobj) {
        if (gobj.getCachedPath() == null) {
            gobj.getShape().flip(gobj.isFlipH(), gobj.isFlipV()); // choice: flip(h, v) toggles the flip, so the two calls cancel as the comment says
        }
        ArcShape arc = (ArcShape) gobj.getShape();
        float left = gobj.getLeft();
        float top = gobj.getTop();
        float radiusX = arc.getArcWidth() / 2.0F;
        float radiusY = arc.getArcHeight() / 2.0F;
        float centerX = arc.getCenterX();
        float centerY = arc.getCenterY();
        float x0 = centerX - radiusX;
        float y0 = centerY - radiusY;
        float x1 = centerX + radiusX;
        float y1 = centerY + radiusY;
        com.android.a.a.d.n[] points = arc.getHandlePoints(); // choice: points 0 and 1 are the arc's end handles
        float startX = (float) points[0].a();
        float startY = (float) points[0].b();
        float endX = (float) points[1].a();
        float endY = (float) points[1].b();
        float scaleX = 21600.0F / radiusX;
        float scaleY = 21600.0F / radiusY;
        float relCenterX = (centerX - left) * scaleX;
        float relCenterY = (centerY - top) * scaleY;
        float relEndX = (endX - left) * scaleX;
        float relEndY = (endY - top) * scaleY;
        StringBuffer buffer = new StringBuffer(30);
        buffer.append("8;9;");
        int ax0 = (int) ((x0 - left) * scaleX);
        int ay0 = (int) ((y0 - top) * scaleY);
        buffer.append("(" + ax0 + "," + ay0 + ");");
        int ax1 = (int) ((x1 - left) * scaleX);
        int ay1 = (int) ((y1 - top) * scaleY);
        buffer.append("(" + ax1 + "," + ay1 + ");");
        int sx = (int) ((startX - left) * scaleX);
        int sy = (int) ((startY - top) * scaleY);
        buffer.append("(" + sx + "," + sy + ");");
        int ex = (int) relEndX;
        int ey = (int) relEndY;
        buffer.append("(" + ex + "," + ey + ");");
        buffer.append("(" + ax0 + "," + ay0 + ");");
        buffer.append("(" + ax1 + "," + ay1 + ");");
        buffer.append("(" + sx + "," + sy + ");");
        buffer.append("(" + ex + "," + ey + ");");
        int cx = (int) relCenterX;
        int cy = (int) relCenterY;
        buffer.append("(" + cx + "," + cy + ")");
        writeProperty("pVerticies", buffer.toString());
        buffer.setLength(0);
        buffer.append("8;3;").append("(" + sx + "," + sy + ");").append("(" + ex + "," + ey + ");")
                .append("(" + cx + "," + cy + ")");
        writeIntProperty("geoRight", (int) (gobj.getWidth() * scaleX));
        writeIntProperty("geoBottom", (int) (gobj.getHeight() * scaleY));
        double startAngle = arc.getStartAngle();
        double endAngle = arc.getEndAngle();
        writeIntProperty("ArcAngle1", (int) (startAngle * 65536.0));
        writeIntProperty("ArcAngle2", (int) (endAngle * 65536.0));
        if (gobj.getCachedPath() == null) {
            gobj.getShape().flip(gobj.isFlipH(), gobj.isFlipV()); // choice: as above
        }
    }

    private void writeTextArtProperties(EditableObject gobj) {
        emo.elbow.ShapeObject sobj = gobj.getShape();
        if (sobj instanceof TextArtShape) {
            TextArtShape art = (TextArtShape) sobj;
            // Only TextArtShape shapes write anything; the text is left out when null or empty.
            String text = art.getAltText();
            String fontName = art.getTextStyle().getName();
            if (text != null && text.length() != 0) {
                // Symbol-font characters from 0x21 to 0xFE move up by 61440, so 'A' (65) becomes
                // 61505.
                if (FontNameUtil.isSymbolFont(fontName)) {
                    // symbol fonts use the private use area
                    StringBuffer buffer = new StringBuffer();
                    int length = text.length();
                    for (int i = 0; i < length; i++) {
                        char charAt = text.charAt(i);
                        if (charAt > ' ' && charAt < '\u00ff') {
                            charAt += 61440;
                        }
                        buffer.append(charAt);
                    }
                    text = buffer.toString();
                }
                writeProperty("gtextUNICODE", text);
            }
            int align = ShapeUtil.toTextAlign(art.getHorizontalAlign()); // choice: setAlignment writes the text art alignment under -439, getHorizontalAlign reads it
            // Alignment 1 is left out.
            if (align != 1) {
                writeIntProperty("gtextAlign", align);
            }
            float fontSize = art.getTextSize(); // choice: the font size key (-304) getTextStyle paints with and MetafileWriter writes as gtextSize; getFontSize (-432) is the spacing
            // The size is rounded to a whole number before the multiply by 65536: 24.4 gives 24 *
            // 65536 = 1572864. A watermark at exactly 110 is written as size 1, and 36 (2359296)
            // is left out.
            int size = (int) ((fontSize - 110.0F == 0.0F && gobj.getWatermark() != null ? 1.0F : fontSize) + 0.5) * 65536;
            if (size != 2359296) {
                writeIntProperty("gtextSize", size);
            }
            int spacing = ShapeUtil.toFixedPoint(art.getFontSize()); // choice: the spacing key (-432) TextPathLayout paints with and MetafileWriter writes as gtextSpacing, 16.16 with 0 for normal
            // Spacing 0 is left out.
            if (spacing != 0) {
                writeIntProperty("gtextSpacing", spacing);
            }
            writeProperty("gtextFont", art.getTextStyle().getName()); // choice: MetafileWriter:1346/2755 writes the gtextFont property (tag 50624) from art.getFont().getName()
            // These fit and layout flags are written the same for every text art.
            writeIntProperty("gtextFReverseRows", 0);
            writeIntProperty("fGtext", 1);
            writeIntProperty("gtextFVertical", art.isInsetEnabled() ? 1 : 0); // choice: key -362, which MetafileWriter writes as gtextFVertical and TextPathLayout reads as the rotated letters
            writeIntProperty("gtextFKern", art.isBold() ? 1 : 0); // choice: key -431 is the kerning flag: first-commit MetafileWriter.writeTextFormat sets gtextFKern (0x1000 of property 255) from isBold, and ElementLoader:1385 stores the UOF auto-kern-pairs element with setBold
            writeIntProperty("gtextFTight", 0);
            writeIntProperty("gtextFStretch", 1);
            writeIntProperty("gtextFShrinkFit", 1);
            writeIntProperty("gtextFBestFit", 1);
            // Strikethrough also sets gtextFNormalize 1; without it gtextFNormalize is 0.
            if (art.isStrikethrough()) {
                writeIntProperty("gtextFStrikethrough", 1);
                writeIntProperty("gtextFNormalize", 1);
            } else {
                writeIntProperty("gtextFNormalize", 0);
            }
            if (gobj.isAnchorLock()) {
                writeIntProperty("fLockAspectRatio", 1);
            }
            if (art.isWrapText()) { // choice: key -306, the BOLD bit of getTextStyle, which MetafileWriter writes as gtextFBold (0x20)
                writeIntProperty("gtextFBold", 1);
            }
            if (art.isVerticalText()) { // choice: key -305, the ITALIC bit of getTextStyle, which MetafileWriter writes as gtextFItalic (0x10)
                writeIntProperty("gtextFItalic", 1);
            }
        }
    }

    /**
     * Horizontal target 0 writes the margin keyword, 1 the page and any other value the column;
     * vertical 0 the margin, 1 the page and any other the paragraph. Both ignore keywords follow
     * every time.
     */
    private void writeAnchorPosition(EditableObject gobj) {
        byte horAlignTo = gobj.getHorAlignTo();
        if (horAlignTo == 0) {
            writer.writeKeyword("shpbxmargin");
        } else if (horAlignTo == 1) {
            writer.writeKeyword("shpbxpage");
        } else {
            writer.writeKeyword("shpbxcolumn");
        }
        writer.writeKeyword("shpbxignore");
        byte verAlignTo = gobj.getVerAlignTo();
        if (verAlignTo == 0) {
            writer.writeKeyword("shpbymargin");
        } else if (verAlignTo == 1) {
            writer.writeKeyword("shpbypage");
        } else {
            writer.writeKeyword("shpbypara");
        }
        writer.writeKeyword("shpbyignore");
    }

    /**
     * Writes the outline: fLine, colour or pattern, width, style, dashing, arrows for type 1
     * objects and the end cap. The line fill is read from the fill table at the line fill row;
     * width, style, dashing and cap come from the line sheet row.
     */
    private void writeLineProperties(EditableObject gobj) {
        AttributeTable tce = gobj.getDocument().getSheet().getAttributeTable();
        int fillRow = gobj.getLineFillIndex();
        int fillPid = gobj.getFillTableId();
        boolean hasLine = FillAttrKit.hasFill(tce, fillPid, fillRow);
        int endArrow = 0;
        // With no line fill only fLine 0 is written.
        if (!hasLine) {
            writeIntProperty("fLine", 0);
            return;
        }
        writeIntProperty("fLine", 1);
        int row = gobj.getLineAttrIndex();
        int pid = gobj.getLineSheet();
        int temp = FillAttrKit.getFillEffectIndex(tce, fillPid, fillRow);
        // Effect -1 writes black when isFillSolid holds, else the line colour, and alpha 50 adds
        // lineOpacity 32768. Effect 2 is a pattern line with fore and back colours and its pattern
        // as a lineFillBlip.
        if (temp == -1) {
            writeProperty("lineColor", colorToInt(FillAttrKit.isFillSolid(tce, fillPid, fillRow) // choice: an automatic line color is black
                    ? ConstantPool.paletteBlack : FillAttrKit.getColor(tce, fillPid, fillRow)));
            if (FillAttrKit.getFillAlphaValue(tce, fillPid, fillRow) == 50) {
                writeProperty("lineOpacity", "32768");
            }
        } else if (temp == 2) {
            com.android.a.a.g cv = FillAttrKit.getFillColor(tce, fillPid, fillRow);
            if (cv != null) {
                writeProperty("lineColor", colorToInt(cv));
            }
            cv = FillAttrKit.getFillColor2(tce, fillPid, fillRow);
            if (cv != null) {
                writeProperty("lineBackColor", colorToInt(cv));
            }
            writeIntProperty("lineType", 1);
            writeBlipShape(null, -1, 1.0F, 1.0F,
                    ConstantPool.internInteger(FillAttrKit.getFillTypeIndex(tce, fillPid, fillRow)), null, true);
        }
        // Width in points times 12700: 0.75 gives 9525.
        writeIntProperty("lineWidth", (int) (BorderAttrs.getWidth(tce, pid, row) * 12700.0F));
        writeIntProperty("lineStyle", emo.drawing.attr.LineAttrs.getLineStyle(tce, pid, row));
        int dashType = BorderAttrs.getDashType(tce, pid, row);
        int dashing;
        // Dash types 1 and 2 both give 2, 3 gives 6, 4 gives 8, 5 gives 7, 6 gives 9, 7 gives 10
        // and any other 0.
        switch (dashType) {
        case 1:
        case 2:
            dashing = 2;
            break;
        case 3:
            dashing = 6;
            break;
        case 4:
            dashing = 8;
            break;
        case 5:
            dashing = 7;
            break;
        case 6:
            dashing = 9;
            break;
        case 7:
            dashing = 10;
            break;
        default:
            dashing = 0;
            break;
        }
        writeIntProperty("lineDashing", dashing);
        if (gobj.getObjectType() == 1) {
            ShapeObject ashape = gobj.getShapeObject(); // choice: the arrow ends are the drawing shape's, not its geometry's
            if (ashape.hasArrows()) {
                int startType = ashape.getArrowStart();
                int endType = ashape.getArrowEnd();
                int startArrow;
                // Both ends map the same way: 0 to 0, 1 to 1, 2 to 5, 3 to 2, 4 to 3 and any other
                // to 4.
                if (startType == 0) {
                    startArrow = 0;
                } else if (startType == 1) {
                    startArrow = 1;
                } else if (startType == 2) {
                    startArrow = 5;
                } else if (startType == 3) {
                    startArrow = 2;
                } else if (startType == 4) {
                    startArrow = 3;
                } else {
                    startArrow = 4;
                }
                if (endType != 0) {
                    if (endType == 1) {
                        endArrow = 1;
                    } else if (endType == 2) {
                        endArrow = 5;
                    } else if (endType == 3) {
                        endArrow = 2;
                    } else if (endType == 4) {
                        endArrow = 3;
                    } else {
                        endArrow = 4;
                    }
                }
                writeIntProperty("lineStartArrowhead", startArrow);
                writeIntProperty("lineEndArrowhead", endArrow);
                if (startArrow != 0) {
                    // The arrow size packs width and length: width is size / 3 and length size %
                    // 3, so size 7 gives width 2 and length 1. Sizes are written only for ends
                    // with an arrow.
                    int size = ashape.getHeadArrowSize();
                    writeIntProperty("lineStartArrowWidth", size / 3);
                    writeIntProperty("lineStartArrowLength", size % 3);
                }
                if (endArrow != 0) {
                    int size = ashape.getTailArrowSize();
                    writeIntProperty("lineEndArrowWidth", size / 3);
                    writeIntProperty("lineEndArrowLength", size % 3);
                }
            }
        }
        String ss;
        // A line (shape type 20) with cap type 2 writes cap style 1; otherwise dash type 1 writes
        // 0 and any other dash type writes no cap style.
        if (BorderAttrs.getCapType(tce, pid, row) == 2 && gobj.getShapeType() == 20) {
            ss = "1";
        } else {
            if (dashType != 1) {
                return;
            }
            ss = "0";
        }
        writeProperty("lineEndCapStyle", ss);
    }

    /**
     * Writes callout properties; gap, drop and length go from pixels to pixels * 12700 /
     * pixelsPerPoint.
     */
    private void writeCallout(EditableObject gobj) {
        Connector2 laobj = (Connector2) gobj.getShape(); // choice: the callout model is Connector2, as the first-commit twin VmlShapeWriter.addShadow writes o:callout from (Connector2) shape.getShape(); its getBytes keeps the Escher callout order (minusX, minusY, type, angle, gap, drop type, drop, length specified, length, text border, drop auto, accent bar)
        writeIntProperty("spcot", laobj.getType2());
        writeIntProperty("dxyCalloutGap", (int) (laobj.getSpacing() * 12700.0F / MeasureUtil.pixelsPerPoint));
        if (laobj.snapAngle() != 0) {
            writeIntProperty("spcoa", laobj.snapAngle());
        }
        // Mode 4 writes a specified drop instead of spcod, and only when the padding is not -1.
        if (laobj.getMode() != 4) {
            writeIntProperty("spcod", laobj.getMode());
        } else if (laobj.getPadding() != -1.0F) {
            writeIntProperty("dxyCalloutDropSpecified", (int) (laobj.getPadding() * 12700.0F / MeasureUtil.pixelsPerPoint));
        }
        // The length is written as specified, and its value is written unless the arrow size is
        // -1.
        if (laobj.isHasArrow()) {
            writeIntProperty("fCalloutLengthSpecified", 1);
            if (laobj.getArrowSize() != -1.0F) {
                writeIntProperty("dxyCalloutLengthSpecified", (int) (laobj.getArrowSize() * 12700.0F / MeasureUtil.pixelsPerPoint));
            }
        }
        writeIntProperty("fCallout", 1);
        if (laobj.halfWidth()) {
            writeIntProperty("fCalloutAccentBar", 1);
        }
        if (laobj.isVisible2()) {
            writeIntProperty("fCalloutTextBorder", 1);
        }
        if (laobj.isFlipX2()) {
            writeIntProperty("fCalloutMinusX", 1);
        }
        if (laobj.isFlipY2()) {
            writeIntProperty("fCalloutMinusY", 1);
        }
        if (laobj.halfHeight()) {
            writeIntProperty("fCalloutDropAuto", 1);
        }
    }

    /**
     * Writes text box properties from the attribute row that the checked state names: the text id,
     * the next linked box, insets, wrap, anchor, flow, font direction and fit flags.
     */
    private void writeTextBox(EditableObject gobj) {
        AttributeTable dae = gobj.getDocument().getSheet().getAttributeTable();
        int pid = gobj.getTypeCodeF();
        int row = gobj.getCheckedState();
        // lTxid is the content index plus 848 in legacy format, else plus 66384: index 3 gives 851
        // or 66387.
        writeIntProperty("lTxid", legacyFormat ? gobj.getContentIndex() + 848 : gobj.getContentIndex() + 66384); // choice: the pool-48 content index, as the first-commit twin MetafileWriter.writeTextFrame writes lTxid (128) from getRotationValue (attrS, the pool-48 index) + 848
        if (idMap != null) {
            // The next linked box gets its id reserved now in idMap and written as hspNext; when
            // that box is written later as type 7 or 1, it takes the same id.
            EditableObject tobj = gobj.getNext();
            if (tobj != null) {
                int from = tobj.getObjectId();
                Integer arObj = (Integer) idMap.get(from);
                if (arObj == null) {
                    arObj = nextShapeId++;
                    idMap.put(from, arObj);
                }
                writeIntProperty("hspNext", arObj.intValue());
            }
        }
        // Insets are in points times 12700.
        writeIntProperty("dxTextLeft", (int) (ChartAttributes.getOffset(dae, pid, row) * 12700.0F));
        writeIntProperty("dyTextTop", (int) (ChartAttributes.getGap(dae, pid, row) * 12700.0F));
        writeIntProperty("dxTextRight", (int) (ChartAttributes.getSpacing(dae, pid, row) * 12700.0F));
        writeIntProperty("dyTextBottom", (int) (ChartAttributes.getSize(dae, pid, row) * 12700.0F));
        // WrapText 2 is written only when the mode flag is off; anchor, flow and font direction
        // only when above 0.
        if (!ChartAttributes.isMode(dae, pid, row)) {
            writeIntProperty("WrapText", 2);
        }
        int val = ChartAttributes.getKind(dae, pid, row);
        if (val > 0) {
            writeIntProperty("anchorText", val);
        }
        val = ChartAttributes.getLayout(dae, pid, row);
        if (val > 0) {
            writeIntProperty("txflTextFlow", val);
        }
        val = ChartAttributes.getStyle(dae, pid, row); // choice: cdirFont is property 137, MetafileWriter writes 137 from getStyle
        if (val > 0) {
            writeIntProperty("cdirFont", val);
        }
        if (ChartAttributes.isVisible(dae, pid, row)) {
            writeIntProperty("fFitShapeToText", 1);
        } else {
            writeIntProperty("fFitShapeToText", 0);
        }
        if (ChartAttributes.isEnabled(dae, pid, row)) { // choice: fRotateText is a property 191 bit, MetafileWriter sets it from isEnabled
            writeIntProperty("fRotateText", 1);
        }
    }

    /**
     * Writes shadow properties. A type of Integer.MAX_VALUE means a preset, written by
     * writeShadow; any other type is written from the stored offsets, second offsets, matrix and
     * origin. The shadow on and obscured flags then follow, except after the early return below.
     */
    private void writeShadowProperties(EditableObject gobj) {
        AttributeTable dae = gobj.getDocument().getSheet().getAttributeTable();
        int pib = gobj.getShadowAttr();
        int proto = gobj.getShadowTableId();
        int type = CharAttrs.getCharLanguage(dae, proto, pib); // choice: the shadow record's names as twin VmlShapeWriter/MetafileWriter read them (type -413, offsets baseline/ascent, second offsets descent/leading, matrix getCharPoints, origin advance/track)
        if (type == Integer.MAX_VALUE) {
            writeShadow(gobj, dae, pib, proto);
        } else {
            int temp = CharAttrs.getCharFont(dae, proto, pib);
            com.android.a.a.g scv = CharAttrs.getCharBackground(dae, proto, pib);
            int xs = (int) CharAttrs.getCharBaseline(dae, proto, pib);
            int ys = (int) CharAttrs.getCharAscent(dae, proto, pib);
            // Type 0 with no offsets writes only colour, opacity and the two flags, these as the
            // text true or false.
            if (type == 0 && xs == 0 && ys == 0) {
                if (scv != null) {
                    writeProperty("shadowColor", colorToInt(scv));
                }
                if (temp == 128) {
                    writeIntProperty("shadowOpacity", 32768);
                }
                writeProperty("fShadow", Boolean.toString(CharAttrs.isCharBold(dae, proto, pib)));
                if (CharAttrs.isCharItalic(dae, proto, pib)) {
                    writeProperty("fshadowObscured", Boolean.toString(CharAttrs.isCharItalic(dae, proto, pib)));
                }
                return;
            }
            writeIntProperty("shadowType", type);
            if (scv != null) {
                writeProperty("shadowColor", colorToInt(scv));
            }
            // The preset style still picks the highlight for explicit shadows: 12, 16 and 17 write
            // it.
            int presetType = CharAttrs.getCharStyle(dae, proto, pib);
            if (presetType == 12 || presetType == 16 || presetType == 17) {
                writeIntProperty("shadowHighlight", 275121139);
            }
            if (temp == 128) {
                writeIntProperty("shadowOpacity", 32768);
            }
            // Offsets and second offsets are whole points times 12700; zero second offsets are
            // left out.
            writeIntProperty("shadowOffsetX", xs * 12700);
            writeIntProperty("shadowOffsetY", ys * 12700);
            xs = (int) CharAttrs.getCharDescent(dae, proto, pib);
            if (xs != 0) {
                writeIntProperty("shadowSecondOffsetX", xs * 12700);
            }
            ys = (int) CharAttrs.getCharLeading(dae, proto, pib);
            if (ys != 0) {
                writeIntProperty("shadowSecondOffsetY", ys * 12700);
            }
            // Only type 2 writes the six matrix values, each truncated and left out when 0.
            if (type == 2) {
                float[] lens = CharAttrs.getCharPoints(dae, proto, pib);
                if (lens[0] != 0.0F) {
                    writeIntProperty("shadowScaleXToX", (int) lens[0]);
                }
                if (lens[1] != 0.0F) {
                    writeIntProperty("shadowScaleYToX", (int) lens[1]);
                }
                if (lens[2] != 0.0F) {
                    writeIntProperty("shadowScaleXToY", (int) lens[2]);
                }
                if (lens[3] != 0.0F) {
                    writeIntProperty("shadowScaleYToY", (int) lens[3]);
                }
                if (lens[4] != 0.0F) {
                    writeIntProperty("shadowPerspectiveX", (int) lens[4]);
                }
                if (lens[5] != 0.0F) {
                    writeIntProperty("shadowPerspectiveY", (int) lens[5]);
                }
            }
            // Origin values are written as stored, truncated and not scaled.
            xs = (int) CharAttrs.getCharAdvance(dae, proto, pib);
            if (xs != 0) {
                writeIntProperty("shadowOriginX", xs);
            }
            ys = (int) CharAttrs.getCharTrack(dae, proto, pib);
            if (ys != 0) {
                writeIntProperty("ShadowOriginY", ys);
            }
        }
        writeIntProperty("fShadow", CharAttrs.isCharBold(dae, proto, pib) ? 1 : 0);
        if (CharAttrs.isCharItalic(dae, proto, pib)) {
            writeIntProperty("fshadowObscured", CharAttrs.isCharItalic(dae, proto, pib) ? 1 : 0);
        }
    }

    /**
     * Writes f3D 0 when 3-D is off; otherwise f3D 1 and the extrusion, rotation, skew, viewpoint
     * and lighting properties, leaving out values at their defaults.
     */
    private void write3D(EditableObject gobj) {
        AttributeTable dae = gobj.getDocument().getSheet().getAttributeTable();
        int pib = gobj.getTopIndex();
        int proto = gobj.getTypeCodeD();
        if (ShadowHelper.isEnabled(dae, proto, pib)) { // choice: f3D, property 703 from isEnabled in MetafileWriter.writeShadow
            writeIntProperty("f3D", 1);
            boolean isMetallic = false;
            boolean isOrth = false;
            int style = ShadowHelper.getType(dae, proto, pib); // choice: specular/diffuse 640/641 from getType in writeShadow, same cases
            // Style 0 adds render mode 1, style 2 specular amount 80000, and style 3 specular,
            // diffuse and metallic.
            if (style == 0) {
                isOrth = true;
            } else if (style == 2) {
                writeIntProperty("c3DSpecularAmt", 80000);
            } else if (style == 3) {
                writeIntProperty("c3DSpecularAmt", 80000);
                writeIntProperty("c3DDiffuseAmt", 43712);
                isMetallic = true;
            }
            int temp = (int) (ShadowHelper.getBlur(dae, proto, pib) * 12700.0F); // choice: extrusion depth 644/645 from getBlur in writeShadow
            String extrude;
            // Depth is points times 12700; a negative depth is written forward as its size, so -2
            // gives c3DExtrudeForward 25400, and any other depth backward.
            if (temp < 0) {
                temp = -temp;
                extrude = "c3DExtrudeForward";
            } else {
                extrude = "c3DExtrudeBackward";
            }
            writeIntProperty(extrude, temp);
            com.android.a.a.g scv = ShadowHelper.getStyle(dae, proto, pib); // choice: extrusion colour 647 from getStyle in writeShadow
            if (scv != null) {
                writeProperty("c3DExtrusionColor", colorToInt(scv));
            }
            if (isMetallic) {
                writeIntProperty("fc3DMetallic", 1);
            }
            // Rotation angles are written times 65536, the X angle negated, and zero angles left
            // out.
            temp = (int) (ShadowHelper.getOffsetY(dae, proto, pib) * 65536.0F); // choice: Y rotation 704 from getOffsetY in writeShadow
            if (temp != 0) {
                writeIntProperty("c3DYRotationAngle", temp);
            }
            temp = (int) (ShadowHelper.getOffsetX(dae, proto, pib) * 65536.0F); // choice: X rotation 705 (negated) from getOffsetX in writeShadow
            if (temp != 0) {
                writeIntProperty("c3DXRotationAngle", -temp);
            }
            if (isOrth) {
                writeIntProperty("c3DRenderMode", 1);
            }
            temp = (int) (ShadowHelper.getAngle(dae, proto, pib) * 65536.0F); // choice: skew angle 720 from getAngle in writeShadow, same viewpoint switch
            // The skew angle times 65536 picks viewpoint and origin, and -1 marks a value not to
            // write. -135 degrees (-8847360) writes nothing here; 0 writes all four as 0; 45
            // (2949120) writes viewpoint -1250000 and 1250000 and origin -32768 and 32768; an
            // angle with no case writes only the skew angle.
            if (temp != -8847360) {
                int towardX = -1250000;
                int towardY = 1250000;
                int moveX = -32768;
                int moveY;
                switch (temp) {
                case -23592960:
                    moveY = 0;
                    towardY = 0;
                    break;
                case -5898240:
                    moveY = -1;
                    towardY = -1;
                    moveX = 0;
                    towardX = 0;
                    break;
                case -2949120:
                    moveY = -1;
                    towardY = -1;
                    break;
                case 0:
                    moveY = 0;
                    towardY = 0;
                    moveX = 0;
                    towardX = 0;
                    break;
                case 2949120:
                    moveY = 32768;
                    break;
                case 5898240:
                    moveY = 32768;
                    moveX = 0;
                    towardX = 0;
                    break;
                case 8847360:
                    moveY = 32768;
                    moveX = -1;
                    towardX = -1;
                    break;
                case 11796480:
                    moveY = 0;
                    towardY = 0;
                    moveX = -1;
                    towardX = -1;
                    break;
                default:
                    moveY = -1;
                    towardY = -1;
                    moveX = -1;
                    towardX = -1;
                    break;
                }
                if (towardX != -1) {
                    writeIntProperty("c3DXViewpoint", towardX);
                }
                if (towardY != -1) {
                    writeIntProperty("c3DYViewpoint", towardY);
                }
                if (moveX != -1) {
                    writeIntProperty("c3DOriginX", moveX);
                }
                if (moveY != -1) {
                    writeIntProperty("c3DOriginY", moveY);
                }
                writeIntProperty("c3DSkewAngle", temp);
            }
            // A skew amount of 32768 is left out.
            temp = (int) (ShadowHelper.getDistance(dae, proto, pib) * 65536.0F); // choice: skew amount 721 from getDistance in writeShadow, default 32768
            if (temp != 32768) {
                writeIntProperty("c3DSkewAmount", temp);
            }
            float value = ShadowHelper.getTransparency(dae, proto, pib); // choice: intensities 722/726/730 from getTransparency in writeShadow, same 0.7/0.4 table
            int ambint;
            int keyint;
            int fillint;
            // Exact float matches pick the intensities: 0.7 gives 10000, 44000 and 24000, 0.4
            // gives 4000, 52000 and 14000, and any other value writes none of them.
            if (value == 0.7F) {
                ambint = 10000;
                keyint = 44000;
                fillint = 24000;
            } else if (value == 0.4F) {
                ambint = 4000;
                keyint = 52000;
                fillint = 14000;
            } else {
                ambint = 0;
                keyint = 0;
                fillint = 0;
            }
            if (ambint != 0) {
                writeIntProperty("c3DAmbientIntensity", ambint);
            }
            // The key light defaults, 50000 and 0, and the fill light defaults, -50000 and 0, are
            // left out.
            float[] xy = ShadowHelper.getColor(dae, proto, pib); // choice: key light 723/724 from getColor in writeShadow, defaults 50000/0
            temp = (int) xy[0];
            if (temp != 50000) {
                writeIntProperty("c3DKeyX", temp);
            }
            temp = (int) xy[1];
            if (temp != 0) {
                writeIntProperty("c3DKeyY", temp);
            }
            if (keyint != 0) {
                writeIntProperty("c3DKeyIntensity", keyint);
            }
            xy = ShadowHelper.getGradientColor(dae, proto, pib); // choice: fill light 727/728 from getGradientColor in writeShadow, defaults -50000/0
            temp = (int) xy[0];
            if (temp != -50000) {
                writeIntProperty("c3DFillX", temp);
            }
            temp = (int) xy[1];
            if (temp != 0) {
                writeIntProperty("c3DFillY", temp);
            }
            if (fillint != 0) {
                writeIntProperty("c3DFillIntensity", fillint);
            }
            // fc3DParallel is 1 when the 3-D does not rotate with the shape.
            writeIntProperty("fc3DParallel", (byte) (!ShadowHelper.isRotatesWithShape(dae, proto, pib) ? 1 : 0)); // choice: fc3DParallel, property 767 bit 2 from !isRotatesWithShape in writeShadow
            return;
        }
        writeIntProperty("f3D", 0);
    }

    /**
     * Clears and drops the lists, the id map and the owner, and releases the writer; every write
     * method uses writer, which is null afterwards.
     */
    protected void release() {
        output = null;
        if (blipStore != null) {
            blipStore.clear();
            blipStore = null;
        }
        if (blipNames != null) {
            blipNames.clear();
            blipNames = null;
        }
        if (writer != null) {
            writer.release();
            writer = null;
        }
        parent = null;
        if (idMap != null) {
            idMap.clear();
            idMap = null;
        }
    }

    /**
     * Writes the page background shape.
     */
    protected void writeBackground(DoorsRecord settings, int row) {
        // The background is a fixed \shp at 0, 0 with no size, written behind text with its own
        // id, filled from the given row of the settings sheet's attribute table under a fixed
        // table id with no shape, then marked fBackground.
        writer.openGroup();
        writer.writeKeyword("*");
        writer.writeKeyword("background");
        writer.openGroup();
        writer.writeKeyword("shp");
        writer.openGroup();
        writer.writeKeyword("*");
        writer.writeKeyword("shpinst");
        writer.writeControlWord("shpleft", 0);
        writer.writeControlWord("shptop", 0);
        writer.writeControlWord("shpright", 0);
        writer.writeControlWord("shpbottom", 0);
        writer.writeControlWord("shpfhdr", 0);

        writer.writeKeyword("shpbxmargin");
        writer.writeKeyword("shpbxignore");
        writer.writeKeyword("shpbymargin");
        writer.writeKeyword("shpbyignore");

        writer.writeControlWord("shpwr", 0);
        writer.writeControlWord("shpwrk", 0);

        writer.writeControlWord("shpfblwtxt", 1);

        writer.writeControlWord("shpz", 0);

        writer.writeControlWord("shplid", nextShapeId);
        nextShapeId++;

        writeIntProperty("shapeType", 1);
        // writeFill is called with a null shape, so no shape-dependent fill flags are written.
        writeFill(settings.getSheet().getAttributeTable(), 268435479, row, null);
        writeIntProperty("fBackground", 1);
        writeIntProperty("fLayoutInCell", 1);

        writer.closeGroup();
        writer.closeGroup();
        writer.closeGroup();
    }

    /**
     * Entry point for one shape; ShapeUtil.applyFlags is called with true before and false after.
     * Inline shapes that are neither text art nor picture-class are wrapped in a SHAPE field:
     * groups get their \fldrslt here, single shapes open their own in writeShapeContent, and
     * writeDefaultShape adds the fallback picture and closes the field. A null shape writes
     * nothing.
     */
    public void writeShape(EditableObject gobj, boolean isLgr) {
        if (gobj == null) {
            return;
        }
        // Read later by writeTextBox for lTxid.
        legacyFormat = isLgr;
        boolean needField = true;
        ShapeUtil.applyFlags(gobj, true);
        int type = gobj.getObjectType();
        if (gobj.getLayoutType() != 6 || type == 2 || classifyPicture(gobj) != -1) {
            needField = false;
        }
        if (needField) {
            writeFieldCode();
            if (type == 22 || type == 21) {
                writer.openGroup();
                writer.writeKeyword("fldrslt");
                writer.openGroup();
            }
        }
        if (type != 21 && type != 22) {
            writeShapeContent(gobj, false);
        } else {
            writeGroup((GroupShape) gobj, false);
        }
        if (needField) {
            writeDefaultShape(gobj);
        }
        ShapeUtil.applyFlags(gobj, false);
    }

    /**
     * Replaces the stream used for blip offsets and direct hex output.
     */
    protected void setOutput(DataStream stream) {
        output = stream;
    }

    /**
     * Writes a picture bullet.
     */
    protected void writeBullet(String imgPath) {
        // A bullet is a 10 by 10 picture with a new id and bullet flags; writeBlip records its
        // file like any other.
        writer.openGroup();
        writer.writeKeyword("*");
        writer.writeKeyword("shppict");
        writer.openGroup();
        writer.writeKeyword("pict");
        writer.openGroup();
        writer.writeKeyword("*");
        writer.writeKeyword("picprop");

        writer.writeControlWord("shplid", nextShapeId);
        nextShapeId++;

        writeIntProperty("shapeType", 75);
        writeIntProperty("pibFlags", 2);
        writeIntProperty("fIsBullet", 1);
        writeIntProperty("fLayoutInCell", 1);

        writer.closeGroup();

        writeBlip(null, 10.0F, 10.0F, imgPath, imgPath);

        writer.closeGroup();
        writer.closeGroup();
    }

    /**
     * Writes an embedded OLE object. Returns true when there was no object data
     * to write.
     */
    protected boolean writeOleObject(EditableObject gobj) {
        // Picks the data file and class name. Type 17 embedded pictures read the program name from
        // their file (.ezf files through their .eof path); charts (type 14) and types 13 and 9 are
        // written to storage by the owner's embedder; types 5 and 6 write a media header. Other
        // types find no file.
        int type = gobj.getObjectType();
        String blipName = null;
        String idStr = "Unknown";
        if (type == 17 && gobj.getContent() instanceof EmbeddedPicture) {
            blipName = ((EmbeddedPicture) gobj.getContent()).getFilePath();
            if (blipName != null && blipName.endsWith(".ezf")) {
                try {
                    blipName = ZlibFileCodec.toEofPath(blipName); // choice: the .ezf unpacked to its .eof path, as emo/fc/html/DocumentLoader reads an .ezf
                } catch (Exception e) {
                }
            }
            String progID = ShapeUtil.readOleProgramName(blipName, "Unknown");
            if (progID != null) {
                idStr = progID;
            }
        } else {
            ObjectEmbedder ole = parent.getObjectEmbedder();
            if (type == 14) {
                SolidObjectEditor zobj = gobj.getContent();
                ChartObject cobj = (zobj != null && zobj instanceof ChartObject) ? (ChartObject) zobj : null;
                if (cobj != null) {
                    ole.exportStorage(cobj, gobj, null, 7); // choice: the chart written as OLE storage (same arguments; TableWriter calls it for charts)
                    blipName = ole.getOutputPath(); // choice: the written output path, as at 3065
                    idStr = "Excel.Chart.8";
                }
            } else if (type != 6 && type != 5) {
                if (type == 13 || type == 9) {
                    ole.writeOleStorage(gobj.getContent(), null, 7); // choice: the object written as OLE storage (same arguments)
                    if (ole.getOutputPath() != null) {
                        blipName = ole.getOutputPath();
                    }
                    idStr = "Excel.Sheet.8";
                }
            } else {
                ole.writeMediaHeader(((MediaObject) gobj.getContent()).getResolvedFileName()); // choice: the media file written as the RTF media stream (.rtfmedia), by its path as the other media writers read it
                blipName = ole.getOutputPath();
            }
        }
        // With a file the method writes the \object groups, a fixed header, the class name length
        // plus one as 4 bytes low first, the name in hex, a fixed run and the file length as 4
        // bytes; a 13-character name gives "0e000000". The file data is recorded like a picture,
        // not written here.
        if (blipName != null) {
            writeEmbeddedObject(gobj.getWidth(), gobj.getHeight(), idStr, type);
            writer.newLine();
            writer.writeText("0105000002000000");
            writer.writeText(intToHex(idStr.length() + 1, 4));
            writeHexBytes(idStr.getBytes(), new byte[idStr.length() * 2], idStr.length());
            writer.writeText("000000000000000000");
            // java.io.File.length gives 0 for a missing file.
            writer.writeText(intToHex((int) new File(blipName).length(), 4));
            writer.newLine();
            try {
                if (blipStore == null) {
                    blipStore = new IntArrayList();
                }
                if (blipNames == null) {
                    blipNames = new Vector<>();
                }
                blipStore.add(output.length());
                blipNames.addElement(blipName);
            } catch (Exception e) {
            }
            writer.writeText("0105000000000000");
            // Closes the \objdata group; the \object group also closes unless the shape is inline.
            writer.closeGroup();
            if (gobj.getLayoutType() != 6) {
                writer.closeGroup();
            }
            return false;
        }
        return true;
    }

    /**
     * Writes the content of the file as hex; a placeholder metafile is written
     * when the file is not there.
     */
    protected void writeFileBlip(String file) {
        if (!FileFormatUtil.isExistingFile(file)) {
            writer.writeRaw("0100090000037c00000002001c00000000000400000003010800050000000b0200000000050000000c022d012d01040000002e0118001c000000fb0210000700\n");
            writer.writeRaw("00000000bc02000000860102022253797374656d00012d010000c0cec59ae45c110004ee8339202171030c020000040000002d0100001c000000fb02d4ff0000\n");
            writer.writeRaw("000000009001000000000440001254696d6573204e657720526f6d616e0000000000000000000000000000000000040000002d010100040000000201010004000\n");
            writer.writeRaw("0002d010100050000000902000000020d000000320a3000000001000400000000002c012c0120e32500040000002d010000030000000000\n");
            return;
        }
        // Reads 512 bytes at a time and writes each read as hex on its own line, up to 1024
        // digits; a short last read writes only its own bytes.
        byte[] bytes = new byte[0x200];
        byte[] outbytes = new byte[0x400];
        try {
            FileInputStream fis = new FileInputStream(file);
            while (true) {
                int counter = fis.read(bytes);
                if (counter <= 0) {
                    break;
                }
                writeHexBytes(bytes, outbytes, counter);
                writer.newLine();
            }
            // output is flushed after the last chunk; any error is logged.
            output.flush();
            fis.close();
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
    }
}
