/*
 * Decodes a run of shape property records from a DataStream into a ShapeStyle. Some properties are
 * also copied onto the attribute table and the EditableObject target. parseRecords reads each
 * record's id word and caches flagged ids with their values in two parallel lists. It hands every
 * other id to applyOpcode, whose switch usually reads the value and writes one or more style
 * fields. Colour values go through readColor, which leaves its result in pendingColor,
 * paletteIndex or pendingIndex for the calling case to copy. init, which the constructor also
 * runs, must supply the stream, target, type and mode first, and reset, release and dispose clear
 * state at different depths.
 */
package emo.fc.convert;

import com.android.a.a.g;
import emo.commonkit.ConstantPool;
import app.doors.AttributeTable;
import emo.i.build.DataStream;
import emo.editor.control.EditableObject;
import emo.g.style.BulletAttrs;
import emo.pg.model.group.ShapeGroup2;
import emo.style.IntArrayList;
import java.util.Arrays;

/**
 * State carries from one record to the next: readColor's outputs, the two caches and pendingIndex
 * persist between calls until reset, release or dispose, so the order of records matters within a
 * pass and across passes.
 */
public class RecordDecoder {
    /**
     * Value 0 that applyMode writes into arrowStyle for every mode other than 6, 7, 8, 9 and 22,
     * and into glowRadius for the modes that set no radius.
     */
    private static final int KIND_NONE = 0;
    /**
     * Colour produced by the latest readColor; it is set to null at the start of every readColor
     * and stays null when the four bytes resolve to no colour, and the calling cases copy it
     * without a null check.
     */
    private g pendingColor;
    /**
     * Ids of properties whose id word has the cache flag set, in read order; created lazily
     * together with secondaryCache, so both are null until the first flagged record.
     */
    protected IntArrayList primaryCache;
    /**
     * Colour table for readColor's indexed branch outside mode 3; only entries 8 to 63 are read,
     * so it needs at least 64 entries, and while it is null those indices give no colour.
     */
    private g[] colorTable;
    /**
     * Colour source that readColor uses in mode 3 for indexed colours; set with setColorModel and
     * dropped by dispose.
     */
    private ShapeGroup2 colorModel;
    /**
     * Object the decoded properties are mirrored onto; it may be null, and the cases that check it
     * then only update the style, except 461 and 470, which skip their value unread.
     */
    private EditableObject target;
    /**
     * Index from readColor's non-RGB branch; unlike pendingColor and paletteIndex it is not
     * cleared by readColor, only by reset, so case 387 may pick up an index left by any earlier
     * colour record.
     */
    private int pendingIndex = -1;
    /**
     * Palette slot 0 to 7 from readColor's mode 3 indexed branch, otherwise -1; the colour cases
     * copy it into a style field in mode 3 only.
     */
    private int paletteIndex = -1;
    /**
     * Values paired by position with primaryCache: entry i holds the value read for the id at
     * entry i of primaryCache.
     */
    protected IntArrayList secondaryCache;
    private DataStream reader;
    /**
     * Record type given to init; parseRecords and applyOpcode test it for the range 32 to 40, for
     * 19 and for 184, and the initial -1 matches none of them.
     */
    private int type = -1;
    /**
     * Mode byte given to init; 3, 1 and 102 select branches in applyOpcode and readColor, and any
     * other value takes the default paths.
     */
    private byte mode = -1;

    /**
     * Only runs init, so a decoder built here can parse once any colour source its mode needs has
     * been set.
     */
    public RecordDecoder(DataStream stream, EditableObject editableObject, int code, byte mode) {
        this.init(stream, editableObject, code, mode);
    }

    /**
     * Maps a stored style code to the value passed to BulletAttrs.setBulletType in cases 462 and
     * 511; codes pair up, e.g. 2 and 5 give 2, 1 and 6 give 3, 3 and 8 give 4, 4 and 10 give 7, 7
     * gives 5, 9 gives 6, and 0 or any unlisted input gives 0.
     */
    public static int mapCode(int n) {
        switch (n) {
            default: {
                return 0;
            }
            case 0: {
                return 0;
            }
            case 2:
            case 5: {
                return 2;
            }
            case 6:
            case 1: {
                return 3;
            }
            case 8:
            case 3: {
                return 4;
            }
            case 7: {
                return 5;
            }
            case 9: {
                return 6;
            }
            case 10:
            case 4: {
                return 7;
            }
        }
    }

    /**
     * Applies one property id n to the style; parseRecords has already masked the flag bits off n.
     * When bl is true it blocks the bullet-size updates in case 459 and in the four text-effect
     * cases. pictureHeader is read only by case 511 in mode 102, where it may be null. Every
     * BulletAttrs setter call here has its returned index stored back on the target with
     * setGroupIndex3.
     */
    private void applyOpcode(int n, ShapeStyle shapeStyle, AttributeTable attributeTable, boolean bl, PictureHeader pictureHeader) {
        EditableObject object;
        float f;
        int n2;
        // The exit is chosen by label: break block108 returns because the value has been read, and
        // break block109 reaches the final truncate(4), which passes over a 4-byte value that was
        // never read. A plain break leaves only the switch and runs the anchorIndex line below it
        // first.
        block109: {
            block108: {
                switch (n) {
                    case 327: 
                    case 328: 
                    case 329: 
                    case 330: 
                    case 331: 
                    case 332: 
                    case 333: 
                    case 334: 
                    case 335: 
                    case 336: {
                        // Ids 327 to 336 address one tab stop each, e.g. 330 writes index 3. A
                        // 10-slot array filled with -1 is created only when the style has none, so
                        // a slot never written keeps -1 and an array already on the style is
                        // reused.
                        n2 = this.reader.readUnsignedByte();
                        if (shapeStyle.tabStops == null) {
                            shapeStyle.tabStops = new int[10];
                            Arrays.fill(shapeStyle.tabStops, -1);
                        }
                        shapeStyle.tabStops[n - 327] = n2;
                        break block108;
                    }
                    case 4: {
                        // The value is 16.16 fixed point, so it is divided by 65536 and then
                        // folded into 0 to 360. For example, 26214400 gives 400.0, which one loop
                        // pass turns into 40.0, while exactly 360.0 is kept because the test is
                        // strictly greater.
                        f = (float)this.reader.readUnsignedByte() / 65536.0f;
                        while (f > 360.0f) {
                            f -= 360.0f;
                        }
                        while (f < 0.0f) {
                            f += 360.0f;
                        }
                        shapeStyle.rotation = (int) f; // choice: whole degrees, as RecordParser stores it
                        object = this.target;
                        // A zero angle is stored on the style but not pushed to the target, so a
                        // target's existing angle is left as it was by a zero record.
                        if (object != null && f != 0.0f) {
                            object.setAngle(f);
                        }
                        break block108;
                    }
                    case 191: {
                        // This flags record also forces anchorIndex to 100 when none has been set,
                        // before its flags are decoded.
                        if (shapeStyle.anchorIndex == -1) {
                            shapeStyle.anchorIndex = 100;
                        }
                        // Each flag uses the same pair of ShapeUtil.isInRange calls. The call with
                        // true decides whether the field is written at all, and the call with
                        // false gives the value written, so a failed first test leaves the field's
                        // earlier value. isMaster, unlike the other fields, becomes true whenever
                        // its test passes.
                        if (ShapeUtil.isInRange(n2 = (int)this.reader.readUnsignedByte(), 191, 191, true)) {
                            shapeStyle.isHiddenShape = ShapeUtil.isInRange(n2, 191, 191, false);
                        }
                        if (ShapeUtil.isInRange(n2, 190, 191, true)) {
                            shapeStyle.isGroup = ShapeUtil.isInRange(n2, 190, 191, false);
                        }
                        if (ShapeUtil.isInRange(n2, 189, 191, true)) {
                            shapeStyle.isMaster = true;
                            shapeStyle.isLocked = ShapeUtil.isInRange(n2, 189, 191, false);
                        }
                        if (ShapeUtil.isInRange(n2, 188, 191, true)) {
                            shapeStyle.hasEffects = ShapeUtil.isInRange(n2, 188, 191, false);
                        }
                        break block108;
                    }
                    case 129: {
                        shapeStyle.leftInsetEmu = this.reader.readUnsignedByte();
                        // When anchorIndex is still -1 the plain break leaves the switch, and the
                        // line after it sets anchorIndex to 100; otherwise the case returns with
                        // anchorIndex unchanged. Cases 130, 131, 132 and 133 behave the same way.
                        if (shapeStyle.anchorIndex == -1) break;
                        break block108;
                    }
                    case 130: {
                        shapeStyle.topInsetEmu = this.reader.readUnsignedByte();
                        if (shapeStyle.anchorIndex == -1) break;
                        break block108;
                    }
                    case 133: {
                        shapeStyle.wrapSide = this.reader.readUnsignedByte();
                        if (shapeStyle.anchorIndex == -1) break;
                        break block108;
                    }
                    case 135: {
                        shapeStyle.horizontalRelation = this.reader.readUnsignedByte();
                        // This case sets the default of 100 inside itself rather than through the
                        // plain break, with the same result: -1 becomes 100 and any other anchor
                        // stays.
                        if (shapeStyle.anchorIndex == -1) {
                            shapeStyle.anchorIndex = 100;
                        }
                        break block108;
                    }
                    case 128: {
                        // An explicit anchor record overwrites any default of 100 set by an
                        // earlier record, and a later inset record then leaves it alone.
                        shapeStyle.anchorIndex = this.reader.readUnsignedByte();
                        break block108;
                    }
                    case 131: {
                        shapeStyle.rightInsetEmu = this.reader.readUnsignedByte();
                        if (shapeStyle.anchorIndex == -1) break;
                        break block108;
                    }
                    case 132: {
                        shapeStyle.bottomInsetEmu = this.reader.readUnsignedByte();
                        if (shapeStyle.anchorIndex == -1) break;
                        break block108;
                    }
                    case 136: {
                        shapeStyle.verticalRelation = this.reader.readUnsignedByte();
                        break block108;
                    }
                    case 137: {
                        shapeStyle.lineDirection = this.reader.readUnsignedByte(); // cdirFont (0x0089), which ShapeStyle.applyFrame reads
                        break block108;
                    }
                    case 138: {
                        shapeStyle.lockMode = this.reader.readUnsignedByte();
                        break block108;
                    }
                    case 139: {
                        shapeStyle.layoutId = this.reader.readUnsignedByte();
                        break block108;
                    }
                    case 256: {
                        shapeStyle.cropTop = this.reader.readUnsignedByte();
                        break block108;
                    }
                    case 259: {
                        shapeStyle.cropRight = this.reader.readUnsignedByte();
                        break block108;
                    }
                    case 257: {
                        shapeStyle.cropBottom = this.reader.readUnsignedByte();
                        break block108;
                    }
                    case 258: {
                        shapeStyle.cropLeft = this.reader.readUnsignedByte();
                        break block108;
                    }
                    case 260: {
                        shapeStyle.blipIndex = this.reader.readUnsignedByte();
                        break block108;
                    }
                    case 384: {
                        shapeStyle.mode = this.reader.readUnsignedByte();
                        break block108;
                    }
                    case 388: {
                        shapeStyle.gradientTransparency = this.reader.readUnsignedByte();
                        break block108;
                    }
                    case 386: {
                        shapeStyle.bulletSize = this.reader.readUnsignedByte();
                        break block108;
                    }
                    case 387: {
                        // readColor fills pendingColor, paletteIndex and pendingIndex; the case
                        // copies them at once, because the next colour record overwrites the first
                        // two.
                        this.readColor(shapeStyle);
                        shapeStyle.secondaryColor = this.pendingColor;
                        if (this.mode == (byte)3) {
                            shapeStyle.bulletFlag = this.paletteIndex;
                        }
                        // The test keeps bulletFontIndex unchanged when no colour record since the
                        // last reset has produced an index.
                        if ((n2 = this.pendingIndex) != -1) {
                            shapeStyle.bulletFontIndex = n2;
                        }
                        // After this a primary colour is always present once a secondary one has
                        // been read, and readColor's fallback on primaryColor sees it.
                        if (shapeStyle.primaryColor == null) {
                            shapeStyle.primaryColor = g.c;
                        }
                        break block108;
                    }
                    case 385: {
                        this.readColor(shapeStyle);
                        shapeStyle.primaryColor = this.pendingColor;
                        // In mode 3 the palette slot is kept as well; it is -1 when the colour did
                        // not come from the palette.
                        if (this.mode == (byte)3) {
                            shapeStyle.bulletChar = this.paletteIndex;
                        }
                        break block108;
                    }
                    case 267: {
                        shapeStyle.verticalAlignment = this.reader.readUnsignedByte();
                        break block108;
                    }
                    case 300: {
                        shapeStyle.textAnchor = this.reader.readUnsignedByte();
                        break block108;
                    }
                    case 264: {
                        shapeStyle.contrast = this.reader.readUnsignedByte();
                        break block108;
                    }
                    case 265: {
                        shapeStyle.brightness = this.reader.readUnsignedByte();
                        break block108;
                    }
                    case 195: {
                        // Integer division keeps only the whole part of the 16.16 value, e.g.
                        // 720896 gives 11 and 753664 also gives 11.
                        shapeStyle.fontSizeDefault = this.reader.readUnsignedByte() / 65536;
                        break block108;
                    }
                    case 412: {
                        shapeStyle.gradientMode = this.reader.readUnsignedByte();
                        break block108;
                    }
                    case 196: {
                        // decodeScale turns the 16.16 value into a float, e.g. 98304 gives 1.5 and
                        // 78650 gives exactly 1.2.
                        shapeStyle.textSpacing = RecordDecoder.decodeScale(this.reader.readUnsignedByte());
                        break block108;
                    }
                    case 194: {
                        // mapValue renumbers the stored code, e.g. 0 gives 4 and 2 gives 1.
                        shapeStyle.lineCount = RecordDecoder.mapValue(this.reader.readUnsignedByte());
                        break block108;
                    }
                    case 262: {
                        shapeStyle.actionType = this.reader.readUnsignedByte();
                        break block108;
                    }
                    case 704: {
                        shapeStyle.xOffset = this.reader.readUnsignedByte();
                        break block108;
                    }
                    case 705: {
                        shapeStyle.yOffset = this.reader.readUnsignedByte();
                        break block108;
                    }
                    case 1855: {
                        if (ShapeUtil.isInRange(n2 = (int)this.reader.readUnsignedByte(), 1855, 1855, true)) {
                            shapeStyle.isPlaceholder = ShapeUtil.isInRange(n2, 1855, 1855, false);
                        }
                    }
                    case 8199: {
                        shapeStyle.placeholderIndex = this.reader.readUnsignedByte();
                    }
                    case 8198: {
                        if (this.reader.readUnsignedByte() != 1) break block108;
                        this.target.setStatus(28);
                        break block108;
                    }
                    case 8208: {
                        if (this.reader.readUnsignedByte() != 1) break block108;
                        shapeStyle.hasImage = true;
                        break block108;
                    }
                    case 452: {
                        shapeStyle.fillType = this.reader.readUnsignedByte();
                        break block108;
                    }
                    case 448: {
                        this.readColor(shapeStyle);
                        shapeStyle.foregroundColor = this.pendingColor;
                        // hasTextColor records that a foreground colour record was seen;
                        // readColor's 241 branch uses foregroundColor as its base only when
                        // hasTextEffect is also set.
                        shapeStyle.hasTextColor = true;
                        if (this.mode == (byte)3) {
                            shapeStyle.alignmentMode = this.paletteIndex;
                        }
                        break block108;
                    }
                    case 450: {
                        this.readColor(shapeStyle);
                        shapeStyle.backgroundColor = this.pendingColor;
                        if (this.mode == (byte)3) {
                            shapeStyle.sizeMode = this.paletteIndex;
                        }
                        break block108;
                    }
                    case 449: {
                        shapeStyle.gradientType = this.reader.readUnsignedByte();
                        break block108;
                    }
                    case 923: {
                        // The three readStatus results are passed as red, green and blue, and
                        // truncate(1) then passes over one more unit of the value.
                        shapeStyle.outlineColor = ConstantPool.colorFromRgb(this.reader.readStatus(), this.reader.readStatus(), this.reader.readStatus());
                        this.reader.truncate(1);
                        break block108;
                    }
                    case 647: {
                        this.readColor(shapeStyle);
                        shapeStyle.strokeColor = this.pendingColor;
                        if (this.mode == (byte)3) {
                            shapeStyle.wrapInfo = this.paletteIndex;
                        }
                        break block108;
                    }
                    case 459: {
                        // The width is in EMUs, so dividing by 12700 gives points, e.g. 25400
                        // gives 2.0. The target's bullet size is left alone when there is no
                        // target, when bl is set, or when the width is 9525.
                        shapeStyle.lineWidth = this.reader.readUnsignedByte();
                        if (this.target == null || shapeStyle.lineWidth == 9525 || bl) break block108;
                        object = this.target;
                        n2 = BulletAttrs.setBulletSize(attributeTable, object.getTypeCodeC(), this.target.getDepthValue(), (float)shapeStyle.lineWidth / 12700.0f);
                        object.setGroupIndex3(n2);
                        break block108;
                    }
                    case 461: {
                        object = this.target;
                        // With no target the value is not read; block109 skips its 4 bytes, so the
                        // stream stays at the start of the next record.
                        if (object == null) break block109;
                        // For type 184 the value is passed over unread and level 0 is used in
                        // place of the stored one.
                        if (this.type == 184) {
                            this.reader.truncate(4);
                            object = this.target;
                            n2 = BulletAttrs.setBulletLevel(attributeTable, object.getTypeCodeC(), this.target.getDepthValue(), 0);
                            object.setGroupIndex3(n2);
                            break block108;
                        }
                        n2 = BulletAttrs.setBulletLevel(attributeTable, object.getTypeCodeC(), this.target.getDepthValue(), this.reader.readUnsignedByte());
                        object.setGroupIndex3(n2);
                        break block108;
                    }
                    case 720: {
                        // A 16.16 fixed-point angle, e.g. 5898240 gives 90.0; unlike case 4 it is
                        // not folded into 0 to 360.
                        shapeStyle.startAngle = (float)this.reader.readUnsignedByte() / 65536.0f;
                        break block108;
                    }
                    case 721: {
                        shapeStyle.sweepPercent = this.reader.readUnsignedByte();
                        break block108;
                    }
                    case 722: {
                        shapeStyle.lowerBound = this.reader.readUnsignedByte();
                        break block108;
                    }
                    case 723: {
                        shapeStyle.upperBound = this.reader.readUnsignedByte();
                        break block108;
                    }
                    case 724: {
                        shapeStyle.mirrorFlag = this.reader.readUnsignedByte();
                        break block108;
                    }
                    case 725: {
                        shapeStyle.gridStepX = this.reader.readUnsignedByte();
                        break block108;
                    }
                    case 726: {
                        shapeStyle.gridStepY = this.reader.readUnsignedByte();
                        break block108;
                    }
                    case 727: {
                        shapeStyle.minShift = this.reader.readUnsignedByte();
                        break block108;
                    }
                    case 728: {
                        shapeStyle.offsetYEnd = this.reader.readUnsignedByte();
                        break block108;
                    }
                    case 729: {
                        shapeStyle.bulgeA = this.reader.readUnsignedByte();
                        break block108;
                    }
                    case 730: {
                        shapeStyle.bulgeB = this.reader.readUnsignedByte();
                        break block108;
                    }
                    case 915: {
                        // Stored in tenths, so 125 gives 12.5.
                        shapeStyle.spacingBefore = (float)this.reader.readUnsignedByte() / 10.0f;
                        break block108;
                    }
                    case 916: {
                        shapeStyle.spacingAfter = this.reader.readUnsignedByte();
                        break block108;
                    }
                    case 917: {
                        shapeStyle.ruleHeight = (float)this.reader.readUnsignedByte() / 20.0f; // dxHeightHR (0x0395), twips to points; the crop fields are writeImage's
                        break block108;
                    }
                    case 918: {
                        shapeStyle.ruleWidth = (float)this.reader.readUnsignedByte() / 20.0f; // dxWidthHR (0x0396), twips to points
                        break block108;
                    }
                    case 644: {
                        // EMUs converted to points, e.g. 12700 gives 1.0.
                        shapeStyle.rotationDegrees = (float)this.reader.readUnsignedByte() / 12700.0f;
                        break block108;
                    }
                    case 319: {
                        if (ShapeUtil.isInRange(n2 = (int)this.reader.readUnsignedByte(), 318, 319, true)) {
                            shapeStyle.pictureBiLevel = ShapeUtil.isInRange(n2, 318, 319, false);
                        }
                        if (ShapeUtil.isInRange(n2, 317, 319, true)) {
                            shapeStyle.pictureGray = ShapeUtil.isInRange(n2, 317, 319, false);
                        }
                        break block108;
                    }
                    case 320: {
                        shapeStyle.leftSpacing = this.reader.readUnsignedByte();
                        break block108;
                    }
                    case 322: {
                        shapeStyle.tabStopCount = this.reader.readUnsignedByte();
                        break block108;
                    }
                    case 323: {
                        shapeStyle.tabStopIndex = this.reader.readUnsignedByte();
                        break block108;
                    }
                    case 324: {
                        shapeStyle.shapePath = this.reader.readUnsignedByte();
                        break block108;
                    }
                    case 339: {
                        object = this.target;
                        // This property reads no value; it only marks the shape of a type 100
                        // target, and block109 then skips the 4-byte value whatever the target.
                        if (object != null && object.getType() == 100) {
                            this.target.getShape().setLimo(true);
                        }
                        break block109;
                    }
                    case 344: {
                        shapeStyle.geometryFlags = this.reader.readUnsignedByte();
                        break block108;
                    }
                    case 640: {
                        shapeStyle.cornerRadius = this.reader.readUnsignedByte();
                        break block108;
                    }
                    case 641: {
                        shapeStyle.cornerStyle = this.reader.readUnsignedByte();
                        break block108;
                    }
                    case 390: {
                        n2 = this.reader.readUnsignedByte();
                        // Values that read as negative keep only their low 16 bits, e.g. -1
                        // becomes 65535, so dashStyle is never negative.
                        shapeStyle.dashStyle = n2 >= 0 ? n2 : (n2 & 65535);
                        break block108;
                    }
                    case 645: {
                        // EMUs converted to points, as for rotationDegrees.
                        shapeStyle.minTextHeight = (float)this.reader.readUnsignedByte() / 12700.0f;
                        break block108;
                    }
                    case 453: {
                        shapeStyle.shadowDistance = this.reader.readUnsignedByte();
                        break block108;
                    }
                    case 464: {
                        shapeStyle.startArrow = this.reader.readUnsignedByte();
                        break block108;
                    }
                    case 465: {
                        shapeStyle.endArrow = this.reader.readUnsignedByte();
                        break block108;
                    }
                    case 462: {
                        shapeStyle.arrowStyle = this.reader.readUnsignedByte();
                        if (this.target == null) break block108;
                        object = this.target;
                        // The stored style is renumbered through mapCode before it reaches the
                        // attribute table, e.g. 5 becomes 2, while the raw value stays in
                        // arrowStyle, where case 511 reads it again.
                        n2 = BulletAttrs.setBulletType(attributeTable, object.getTypeCodeC(), this.target.getDepthValue(), RecordDecoder.mapCode(shapeStyle.arrowStyle));
                        object.setGroupIndex3(n2);
                        break block108;
                    }
                    case 466: {
                        shapeStyle.startArrowLength = this.reader.readUnsignedByte();
                        break block108;
                    }
                    case 467: {
                        shapeStyle.startArrowWidth = this.reader.readUnsignedByte();
                        break block108;
                    }
                    case 468: {
                        shapeStyle.endArrowLength = this.reader.readUnsignedByte();
                        break block108;
                    }
                    case 469: {
                        shapeStyle.endArrowWidth = this.reader.readUnsignedByte();
                        break block108;
                    }
                    case 470: {
                        // Without a target the value is skipped unread. With one, a value of 1
                        // turns bullet type 2 into 1; any other value or bullet type leaves the
                        // table alone.
                        if (this.target == null) break block109;
                        if (this.reader.readUnsignedByte() == 1 && BulletAttrs.getBulletType(attributeTable, this.target.getTypeCodeC(), this.target.getDepthValue()) == 2) {
                            object = this.target;
                            n2 = BulletAttrs.setBulletType(attributeTable, object.getTypeCodeC(), this.target.getDepthValue(), 1);
                            object.setGroupIndex3(n2);
                        }
                        break block108;
                    }
                    case 471: {
                        shapeStyle.endCapStyle = this.reader.readUnsignedByte();
                        if (this.target == null) break block108;
                        // A cap style of 0 (round) turns dash 2 into 1 (round dots), and a cap style
                        // of 1 (square) sets the line cap to 2 (square); other values change only
                        // the style field.
                        if (shapeStyle.endCapStyle == 0 && BulletAttrs.getBulletType(attributeTable, this.target.getTypeCodeC(), this.target.getDepthValue()) == 2) {
                            object = this.target;
                            n2 = BulletAttrs.setBulletType(attributeTable, object.getTypeCodeC(), this.target.getDepthValue(), 1);
                            object.setGroupIndex3(n2);
                            break block108;
                        }
                        if (shapeStyle.endCapStyle == 1) {
                            object = this.target;
                            n2 = BulletAttrs.setNumberStyle(attributeTable, object.getTypeCodeC(), this.target.getDepthValue(), 2);
                            object.setGroupIndex3(n2);
                        }
                        break block108;
                    }
                    case 575: {
                        // flipNoRotate becomes true as soon as this record is seen, whatever its
                        // flags.
                        shapeStyle.flipNoRotate = true;
                        if (ShapeUtil.isInRange(n2 = (int)this.reader.readUnsignedByte(), 574, 575, true)) {
                            shapeStyle.hasEffect = ShapeUtil.isInRange(n2, 574, 575, false);
                        }
                        if (ShapeUtil.isInRange(n2, 575, 575, true)) {
                            shapeStyle.reversed = ShapeUtil.isInRange(n2, 575, 575, false);
                        }
                        break block108;
                    }
                    case 255: {
                        if (ShapeUtil.isInRange(n2 = (int)this.reader.readUnsignedByte(), 242, 255, true)) {
                            shapeStyle.justified = ShapeUtil.isInRange(n2, 242, 255, false);
                        }
                        if (ShapeUtil.isInRange(n2, 243, 255, true)) {
                            shapeStyle.isVertical = ShapeUtil.isInRange(n2, 243, 255, false);
                        }
                        if (ShapeUtil.isInRange(n2, 248, 255, true)) {
                            shapeStyle.isRightToLeft = ShapeUtil.isInRange(n2, 248, 255, false);
                        }
                        if (ShapeUtil.isInRange(n2, 250, 255, true)) {
                            shapeStyle.showGrid = ShapeUtil.isInRange(n2, 250, 255, false);
                        }
                        if (!ShapeUtil.isInRange(n2, 251, 255, true)) break block108;
                        shapeStyle.showRuler = ShapeUtil.isInRange(n2, 251, 255, false);
                        break block108;
                    }
                    case 127: {
                        if (ShapeUtil.isInRange(n2 = (int)this.reader.readUnsignedByte(), 122, 127, true)) {
                            shapeStyle.hasReflection = ShapeUtil.isInRange(n2, 122, 127, false);
                        }
                        if (ShapeUtil.isInRange(n2, 121, 127, true)) {
                            shapeStyle.hasGlow = ShapeUtil.isInRange(n2, 121, 127, false);
                        }
                        if (ShapeUtil.isInRange(n2, 120, 127, true)) {
                            shapeStyle.hasShadow = ShapeUtil.isInRange(n2, 120, 127, false);
                        }
                        if (!ShapeUtil.isInRange(n2, 119, 127, true)) break block108;
                        shapeStyle.hasOutline = ShapeUtil.isInRange(n2, 119, 127, false);
                        break block108;
                    }
                    case 512: {
                        shapeStyle.typeFlag = this.reader.readUnsignedByte();
                        shapeStyle.flipNoRotate = true;
                        break block108;
                    }
                    case 1471: {
                        // Cases 1407, 1471, 1535 and 1599 share one rule: only the first that sets
                        // hasTextEffect in a style takes effect, since a later one finds it true
                        // and returns. That case copies its own padding into lineWidth, padTop
                        // here and padLeft, padRight or padBottom in the others, so the padding
                        // record must come earlier. It then updates the bullet size as case 459
                        // does, and a cleared flag sets hasTextEffect false without touching
                        // lineWidth.
                        if (!ShapeUtil.isInRange(n2 = (int)this.reader.readUnsignedByte(), 1468, 1471, true) || shapeStyle.hasTextEffect) break block108;
                        if (ShapeUtil.isInRange(n2, 1468, 1471, false)) {
                            shapeStyle.hasTextEffect = true;
                            shapeStyle.lineWidth = shapeStyle.padTop;
                            if (this.target == null || shapeStyle.lineWidth == 9525 || bl) break block108;
                            object = this.target;
                            n2 = BulletAttrs.setBulletSize(attributeTable, object.getTypeCodeC(), this.target.getDepthValue(), (float)shapeStyle.lineWidth / 12700.0f);
                            object.setGroupIndex3(n2);
                            break block108;
                        }
                        shapeStyle.hasTextEffect = false;
                        break block108;
                    }
                    case 1407: {
                        if (!ShapeUtil.isInRange(n2 = (int)this.reader.readUnsignedByte(), 1404, 1407, true) || shapeStyle.hasTextEffect) break block108;
                        if (ShapeUtil.isInRange(n2, 1404, 1407, false)) {
                            shapeStyle.hasTextEffect = true;
                            shapeStyle.lineWidth = shapeStyle.padLeft;
                            if (this.target == null || shapeStyle.lineWidth == 9525 || bl) break block108;
                            object = this.target;
                            n2 = BulletAttrs.setBulletSize(attributeTable, object.getTypeCodeC(), this.target.getDepthValue(), (float)shapeStyle.lineWidth / 12700.0f);
                            object.setGroupIndex3(n2);
                            break block108;
                        }
                        shapeStyle.hasTextEffect = false;
                        break block108;
                    }
                    case 959: {
                        if (ShapeUtil.isInRange(n2 = (int)this.reader.readUnsignedByte(), 959, 959, true)) {
                            shapeStyle.defaultVisible = ShapeUtil.isInRange(n2, 959, 959, false);
                        }
                        if (ShapeUtil.isInRange(n2, 958, 959, true)) {
                            shapeStyle.wrapText = ShapeUtil.isInRange(n2, 958, 959, false);
                        }
                        if (ShapeUtil.isInRange(n2, 954, 959, true)) {
                            shapeStyle.autoFit = ShapeUtil.isInRange(n2, 954, 959, false);
                        }
                        if (ShapeUtil.isInRange(n2, 950, 959, true)) {
                            shapeStyle.isSelectable = ShapeUtil.isInRange(n2, 950, 959, false);
                        }
                        if (ShapeUtil.isInRange(n2, 944, 959, true)) {
                            shapeStyle.isPrintable = ShapeUtil.isInRange(n2, 944, 959, false);
                        }
                        if (!ShapeUtil.isInRange(n2, 948, 959, true)) break block108;
                        shapeStyle.overflowHidden = ShapeUtil.isInRange(n2, 948, 959, false);
                        break block108;
                    }
                    case 911: {
                        shapeStyle.cacheIndex1 = this.reader.readUnsignedByte();
                        break block108;
                    }
                    case 913: {
                        shapeStyle.cacheIndex3 = this.reader.readUnsignedByte();
                        break block108;
                    }
                    case 914: {
                        shapeStyle.cacheIndex4 = this.reader.readUnsignedByte();
                        break block108;
                    }
                    case 912: {
                        shapeStyle.cacheIndex2 = this.reader.readUnsignedByte();
                        break block108;
                    }
                    case 511: {
                        if (ShapeUtil.isInRange(n2 = (int)this.reader.readUnsignedByte(), 508, 511, true)) {
                            // When the test passes there are three outcomes. A set flag turns
                            // hasTextEffect on. A clear flag in mode 102 with a header of positive
                            // width takes the border from pictureHeader. Otherwise hasTextEffect
                            // is turned off, and hideOutline is set in all three.
                            if (ShapeUtil.isInRange(n2, 508, 511, false)) {
                                shapeStyle.hasTextEffect = true;
                            } else if (this.mode == (byte)102 && pictureHeader != null && pictureHeader.attributes.width > 0.0f) {
                                shapeStyle.hasTextEffect = true;
                                shapeStyle.foregroundColor = pictureHeader.attributes.color;
                                this.applyMode(shapeStyle, pictureHeader.attributes.thickness); // choice: the BRC type byte, which CellBorder keeps in thickness (byte 1 of the packed border)
                                // applyMode has just set arrowStyle and glowRadius from the border
                                // type; the target updates below use them, passing the arrow style
                                // through mapCode and using glowRadius as the bullet level.
                                if (this.target != null) {
                                    if (shapeStyle.arrowStyle != 0) {
                                        object = this.target;
                                        object.setGroupIndex3(BulletAttrs.setBulletType(attributeTable, object.getTypeCodeC(), this.target.getDepthValue(), RecordDecoder.mapCode(shapeStyle.arrowStyle)));
                                    }
                                    object = this.target;
                                    object.setGroupIndex3(BulletAttrs.setBulletLevel(attributeTable, object.getTypeCodeC(), this.target.getDepthValue(), shapeStyle.glowRadius));
                                    // The width is divided by 8 with the fraction dropped, e.g.
                                    // 12.0 gives 1. This size is passed as it is, without the
                                    // 12700 division the other size updates use, and without a
                                    // target lineWidth is not set here.
                                    shapeStyle.lineWidth = (int)(pictureHeader.attributes.width / 8.0f);
                                    object = this.target;
                                    n2 = BulletAttrs.setBulletSize(attributeTable, object.getTypeCodeC(), this.target.getDepthValue(), (float)shapeStyle.lineWidth);
                                    object.setGroupIndex3(n2);
                                }
                            } else {
                                shapeStyle.hasTextEffect = false;
                            }
                            shapeStyle.hideOutline = true;
                        }
                        break block108;
                    }
                    case 395: {
                        // Integer division keeps only whole degrees, as for fontSizeDefault.
                        shapeStyle.gradientAngle = this.reader.readUnsignedByte() / 65536;
                        break block108;
                    }
                    case 396: {
                        shapeStyle.gradientFocus = this.reader.readUnsignedByte();
                        break block108;
                    }
                    case 397: {
                        shapeStyle.gradientFocusX = this.reader.readUnsignedByte();
                        break block108;
                    }
                    case 398: {
                        shapeStyle.gradientFocusY = this.reader.readUnsignedByte();
                        break block108;
                    }
                    case 405: {
                        // Any non-zero value sets hasFillSize, and zero does not clear it, so once
                        // set it stays on the style.
                        if (this.reader.readUnsignedByte() != 0) {
                            shapeStyle.hasFillSize = true;
                        }
                        break block108;
                    }
                    case 406: {
                        shapeStyle.shadePreset = this.reader.readUnsignedByte();
                        break block108;
                    }
                    case 521: {
                        // Each transform value from 516 to 529 also sets flipNoRotate to true.
                        shapeStyle.flipNoRotate = true;
                        shapeStyle.matrix1 = this.reader.readUnsignedByte();
                        break block108;
                    }
                    case 522: {
                        shapeStyle.flipNoRotate = true;
                        shapeStyle.matrix2 = this.reader.readUnsignedByte();
                        break block108;
                    }
                    case 524: {
                        shapeStyle.flipNoRotate = true;
                        shapeStyle.shadowScaleY = this.reader.readUnsignedByte();
                        break block108;
                    }
                    case 525: {
                        shapeStyle.matrix4 = this.reader.readUnsignedByte();
                        shapeStyle.flipNoRotate = true;
                        break block108;
                    }
                    case 526: {
                        shapeStyle.flipNoRotate = true;
                        shapeStyle.perspectiveY = this.reader.readUnsignedByte();
                        break block108;
                    }
                    case 528: {
                        shapeStyle.skewX = this.reader.readUnsignedByte();
                        shapeStyle.flipNoRotate = true;
                        break block108;
                    }
                    case 529: {
                        shapeStyle.skewY = this.reader.readUnsignedByte();
                        shapeStyle.flipNoRotate = true;
                        break block108;
                    }
                    case 517: {
                        shapeStyle.minWidth = this.reader.readUnsignedByte();
                        shapeStyle.flipNoRotate = true;
                        break block108;
                    }
                    case 516: {
                        shapeStyle.wrapSpacing = this.reader.readUnsignedByte();
                        shapeStyle.flipNoRotate = true;
                        break block108;
                    }
                    case 518: {
                        shapeStyle.minHeight = this.reader.readUnsignedByte();
                        shapeStyle.flipNoRotate = true;
                        break block108;
                    }
                    case 519: {
                        shapeStyle.leftInset = this.reader.readUnsignedByte();
                        shapeStyle.flipNoRotate = true;
                        break block108;
                    }
                    case 520: {
                        shapeStyle.rightInset = this.reader.readUnsignedByte();
                        shapeStyle.flipNoRotate = true;
                        break block108;
                    }
                    case 1343: {
                        if (ShapeUtil.isInRange(n2 = (int)this.reader.readUnsignedByte(), 1343, 1343, true)) {
                            shapeStyle.centered = ShapeUtil.isInRange(n2, 1343, 1343, false);
                        }
                        break block108;
                    }
                    case 1419: {
                        shapeStyle.padTop = this.reader.readUnsignedByte();
                        break block108;
                    }
                    case 1355: {
                        shapeStyle.padLeft = this.reader.readUnsignedByte();
                        break block108;
                    }
                    case 1483: {
                        shapeStyle.padRight = this.reader.readUnsignedByte();
                        break block108;
                    }
                    case 1547: {
                        shapeStyle.padBottom = this.reader.readUnsignedByte();
                        break block108;
                    }
                    case 447: {
                        // blackWhite is set as soon as this record is seen, whatever its flags.
                        shapeStyle.blackWhite = true;
                        if (ShapeUtil.isInRange(n2 = (int)this.reader.readUnsignedByte(), 447, 447, true)) {
                            // The snap flags are written only in mode 3, or in mode 1 for type 19
                            // when the 443 test fails. In the mode 1 case isEnabledRender copies
                            // snapToGrid and keeps that value, since the 443 block below does not
                            // run then.
                            if (this.mode == (byte)3) {
                                shapeStyle.snapBoth = true;
                                shapeStyle.snapToGrid = ShapeUtil.isInRange(n2, 447, 447, false);
                            } else if (this.mode == (byte)1 && this.type == 19 && !ShapeUtil.isInRange(n2, 443, 447, true)) {
                                shapeStyle.snapBoth = true;
                                shapeStyle.snapToGrid = ShapeUtil.isInRange(n2, 447, 447, false);
                                shapeStyle.isEnabledRender = shapeStyle.snapToGrid;
                            }
                        }
                        // hideAll becomes true whenever this test passes; in mode 3, sameShape
                        // follows isEnabledRender.
                        if (ShapeUtil.isInRange(n2, 443, 447, true)) {
                            shapeStyle.hideAll = true;
                            shapeStyle.isEnabledRender = ShapeUtil.isInRange(n2, 443, 447, false);
                            if (this.mode == (byte)3) {
                                shapeStyle.sameShape = shapeStyle.isEnabledRender;
                            }
                        }
                        if (!ShapeUtil.isInRange(n2, 442, 447, true)) break block108;
                        shapeStyle.boldFlag = ShapeUtil.isInRange(n2, 442, 447, false);
                        break block108;
                    }
                    case 513: {
                        // defaultSize receives the palette slot, -1 when the colour was not a mode
                        // 3 palette entry. Only mode 3 with slot 2 turns flipNoRotate off, and
                        // every other result turns it on.
                        this.paletteIndex = -1;
                        this.readColor(shapeStyle);
                        shapeStyle.defaultColor = this.pendingColor;
                        shapeStyle.defaultSize = this.paletteIndex;
                        if (this.mode == (byte)3 && this.paletteIndex == 2) {
                            shapeStyle.flipNoRotate = false;
                            break block108;
                        }
                        shapeStyle.flipNoRotate = true;
                        break block108;
                    }
                    case 8213: {
                        // The id is read as a long and narrowed to int; values below 20000 leave
                        // the target's shape id unchanged.
                        n2 = (int)this.reader.readLong();
                        if (n2 < 20000) break block108;
                        this.target.setShapeId(n2);
                        break block108;
                    }
                    case 1535: {
                        if (!ShapeUtil.isInRange(n2 = (int)this.reader.readUnsignedByte(), 1532, 1535, true) || shapeStyle.hasTextEffect) break block108;
                        if (ShapeUtil.isInRange(n2, 1532, 1535, false)) {
                            shapeStyle.hasTextEffect = true;
                            shapeStyle.lineWidth = shapeStyle.padRight;
                            if (this.target == null || shapeStyle.lineWidth == 9525 || bl) break block108;
                            object = this.target;
                            n2 = BulletAttrs.setBulletSize(attributeTable, object.getTypeCodeC(), this.target.getDepthValue(), (float)shapeStyle.lineWidth / 12700.0f);
                            object.setGroupIndex3(n2);
                            break block108;
                        }
                        shapeStyle.hasTextEffect = false;
                        break block108;
                    }
                    case 1599: {
                        if (!ShapeUtil.isInRange(n2 = (int)this.reader.readUnsignedByte(), 1596, 1599, true) || shapeStyle.hasTextEffect) break block108;
                        if (ShapeUtil.isInRange(n2, 1596, 1599, false)) {
                            shapeStyle.hasTextEffect = true;
                            shapeStyle.lineWidth = shapeStyle.padBottom;
                            if (this.target == null || shapeStyle.lineWidth == 9525 || bl) break block108;
                            object = this.target;
                            n2 = BulletAttrs.setBulletSize(attributeTable, object.getTypeCodeC(), this.target.getDepthValue(), (float)shapeStyle.lineWidth / 12700.0f);
                            object.setGroupIndex3(n2);
                            break block108;
                        }
                        shapeStyle.hasTextEffect = false;
                        break block108;
                    }
                    case 523: {
                        shapeStyle.matrix3 = this.reader.readUnsignedByte();
                        shapeStyle.flipNoRotate = true;
                        break block108;
                    }
                    case 703: {
                        // extrusionSet records that the extrusion flag was present, whether it was
                        // on or off.
                        if (ShapeUtil.isInRange(n2 = (int)this.reader.readUnsignedByte(), 700, 703, true)) {
                            shapeStyle.extruded = ShapeUtil.isInRange(n2, 700, 703, false);
                            shapeStyle.extrusionSet = true;
                        }
                        if (ShapeUtil.isInRange(n2, 701, 703, true)) {
                            shapeStyle.metallic = ShapeUtil.isInRange(n2, 701, 703, false);
                        }
                        break block108;
                    }
                    case 713: {
                        shapeStyle.depthValue = this.reader.readUnsignedByte();
                        break block108;
                    }
                    case 767: {
                        if (ShapeUtil.isInRange(n2 = (int)this.reader.readUnsignedByte(), 765, 767, true)) {
                            shapeStyle.lightFlag = ShapeUtil.isInRange(n2, 765, 767, false);
                        }
                        break block108;
                    }
                    case 769: {
                        shapeStyle.connectorStyle = this.reader.readUnsignedByte();
                        break block108;
                    }
                    case 771: {
                        // Listed so that its 4-byte value is passed over unread, the same as an
                        // unlisted id.
                        break block109;
                    }
                    case 831: {
                        if (ShapeUtil.isInRange(n2 = (int)this.reader.readUnsignedByte(), 831, 831, true)) {
                            shapeStyle.ignoreLayout = ShapeUtil.isInRange(n2, 831, 831, false);
                        }
                        break block108;
                    }
                    case 321: {
                        shapeStyle.topSpacing = this.reader.readUnsignedByte();
                        break block108;
                    }
                    case 901: {
                        shapeStyle.lineCap = this.reader.readUnsignedByte();
                        break block108;
                    }
                    case 900: {
                        shapeStyle.markerWidth = this.reader.readUnsignedByte();
                        break block108;
                    }
                    case 902: {
                        shapeStyle.markerHeight = this.reader.readUnsignedByte();
                        break block108;
                    }
                    case 903: {
                        shapeStyle.lineJoin = this.reader.readUnsignedByte();
                        break block108;
                    }
                    case 904: {
                        shapeStyle.defaultLength = this.reader.readUnsignedByte();
                        break block108;
                    }
                    case 927: {
                        shapeStyle.scriptIndex = this.reader.readUnsignedByte();
                        break block108;
                    }
                    case 263: {
                        this.readColor(shapeStyle);
                        shapeStyle.transparentColor = this.pendingColor; // choice: 263 is pictureTransparent (MS-ODRAW 0x0107, the picture's transparent colour), which the RTF reader reads by that name too; ShapeStyle.writeImage applies it from transparentColor, while fillColor is the fill's
                        break block108;
                    }
                    case 836: {
                        shapeStyle.spaceBefore = this.reader.readUnsignedByte();
                        // Each of the six paragraph values from 832 to 837 also sets hidden to
                        // true.
                        shapeStyle.hidden = true;
                        break block108;
                    }
                    case 835: {
                        shapeStyle.firstLineIndent = this.reader.readUnsignedByte();
                        shapeStyle.hidden = true;
                        break block108;
                    }
                    case 834: {
                        shapeStyle.paragraphIndent = this.reader.readUnsignedByte();
                        shapeStyle.hidden = true;
                        break block108;
                    }
                    case 833: {
                        shapeStyle.lineSpacingPt = this.reader.readUnsignedByte();
                        shapeStyle.hidden = true;
                        break block108;
                    }
                    case 837: {
                        shapeStyle.spaceAfter = this.reader.readUnsignedByte();
                        shapeStyle.hidden = true;
                        break block108;
                    }
                    case 832: {
                        shapeStyle.lineSpacing = this.reader.readUnsignedByte();
                        shapeStyle.hidden = true;
                        break block108;
                    }
                    case 895: {
                        if (ShapeUtil.isInRange(n2 = (int)this.reader.readUnsignedByte(), 895, 895, true)) {
                            shapeStyle.outlineText = ShapeUtil.isInRange(n2, 895, 895, false);
                        }
                        if (ShapeUtil.isInRange(n2, 894, 895, true)) {
                            shapeStyle.shadowText = ShapeUtil.isInRange(n2, 894, 895, false);
                        }
                        if (ShapeUtil.isInRange(n2, 893, 895, true)) {
                            shapeStyle.smallCaps = ShapeUtil.isInRange(n2, 893, 895, false);
                        }
                        if (ShapeUtil.isInRange(n2, 892, 895, true)) {
                            shapeStyle.strikeText = ShapeUtil.isInRange(n2, 892, 895, false);
                        }
                        if (ShapeUtil.isInRange(n2, 891, 895, true)) {
                            shapeStyle.underlineText = ShapeUtil.isInRange(n2, 891, 895, false);
                        }
                        if (!ShapeUtil.isInRange(n2, 890, 895, true)) break block108;
                        shapeStyle.boldText = ShapeUtil.isInRange(n2, 890, 895, false);
                        break block108;
                    }
                    default: {
                        break block109;
                    }
                }
                // Reached only by the plain breaks in the inset and wrap-side cases, when
                // anchorIndex was still -1.
                shapeStyle.anchorIndex = 100;
                break block108;
            }
            // Every record whose value was consumed here, including case 341's truncate, returns
            // without further skipping.
            return;
        }
        // unhandled properties carry a 4-byte value that is skipped
        this.reader.truncate(4);
    }

    /**
     * Decodes a 4-byte colour value, three data bytes followed by a kind byte, into pendingColor,
     * paletteIndex or pendingIndex. Kinds 0 and 2 are RGB, and kind 8 is an index into colorModel
     * in mode 3, or into colorTable and a few fixed values otherwise. Other kinds have their own
     * branches in mode 3, and outside it only kind 16 is decoded. A value that matches no branch
     * leaves pendingColor null.
     */
    private void readColor(ShapeStyle shapeStyle) {
        this.pendingColor = null;
        this.paletteIndex = -1;
        // Each byte is masked with 255, so it is 0 to 255 whatever the sign readByte returns.
        int n = this.reader.readByte() & 255;
        int n2 = this.reader.readByte() & 255;
        int n3 = this.reader.readByte() & 255;
        int n4 = this.reader.readByte() & 255;
        // The kind byte is tested for 0, then 8, then 2, then any other value; 0 and 2 both build
        // the colour from the three data bytes in read order.
        if (n4 != 0) {
            if (n4 != 8) {
                if (n4 != 2) {
                    g object;
                    if (this.mode == (byte)3) {
                        // In mode 3, kind 254 is RGB. A first byte of 241 derives a colour from
                        // bytes two and three applied to a base: the foreground colour when a text
                        // effect is on, else the primary colour or g.c. Two exact byte patterns
                        // with style mode 0 give fixed colours, and other style-mode-0 values use
                        // g.c as the base.
                        if (n4 == 254) {
                            this.pendingColor = ConstantPool.colorFromRgb(n, n2, n3);
                        } else if (n == 241) {
                            object = shapeStyle.hasTextEffect ? shapeStyle.foregroundColor : (shapeStyle.primaryColor == null ? g.c : shapeStyle.primaryColor);
                            this.pendingColor = ShapeUtil.transformColor(n2, n3, object);
                        } else if (shapeStyle.mode == 0 && n == 1 && n2 == 0 && n3 == 0 && n4 == 16) {
                            this.pendingColor = g.k;
                        } else if (shapeStyle.mode == 0 && n == 17 && n2 == 0 && n3 == 0 && n4 == 16) {
                            this.pendingColor = g.j;
                        } else if (shapeStyle.mode == 0) {
                            object = g.c;
                            this.pendingColor = ShapeUtil.transformColor(n2, n3, object);
                        } else {
                            // When the second byte is 2 the third is mirrored around 255, e.g. 200
                            // becomes 310. The result goes to pendingIndex while pendingColor
                            // stays null, so the caller stores a null colour.
                            if (n2 == 2) {
                                n3 = 510 - n3;
                            }
                            this.pendingIndex = n3;
                        }
                    } else {
                        // Outside mode 3 any kind but 16 returns with pendingColor null; kind 16
                        // gets the same 241 and index handling as mode 3, without the RGB and
                        // fixed-colour branches.
                        if (n4 != 16) {
                            return;
                        }
                        if (n == 241) {
                            object = shapeStyle.hasTextEffect ? shapeStyle.foregroundColor : (shapeStyle.primaryColor == null ? g.c : shapeStyle.primaryColor);
                            this.pendingColor = ShapeUtil.transformColor(n2, n3, object);
                        } else {
                            if (n2 == 2) {
                                n3 = 510 - n3;
                            }
                            this.pendingIndex = n3;
                        }
                    }
                } else {
                    this.pendingColor = ConstantPool.colorFromRgb(n, n2, n3);
                }
            } else if (this.mode == (byte)3) {
                // In mode 3 the first byte indexes the colour model, and only slots 0 to 7 are
                // reported as paletteIndex; higher slots leave it -1.
                this.pendingColor = ShapeUtil.getColorAt(this.colorModel, n);
                this.paletteIndex = n >= 0 && n < 8 ? n : -1;
            } else if (n >= 8 && n <= 63) {
                g[] colorValueArray = this.colorTable;
                if (colorValueArray == null) {
                    return;
                }
                this.pendingColor = colorValueArray[n];
            } else if (n == 65) {
                this.pendingColor = g.c;
            } else if (n == 64) {
                this.pendingColor = g.k;
            } else if (n == 80) {
                this.pendingColor = ConstantPool.colorFromRgb(254, 255, 226);
            } else if (n == 5) {
                this.pendingColor = ConstantPool.colorFromRgb(255, 255, 0);
            } else {
                return;
            }
        } else {
            this.pendingColor = ConstantPool.colorFromRgb(n, n2, n3);
        }
    }

    /**
     * Sets arrowStyle and glowRadius from a border type, e.g. 7 gives arrowStyle 6 with glowRadius
     * 0, and 14 gives arrowStyle 0 with glowRadius 3. Cases that set a radius return at once, and
     * the rest break to the last line, which sets glowRadius to 0, so both fields are always
     * written.
     */
    private void applyMode(ShapeStyle style, int mode) {
        switch (mode) {
            case 1: {
                style.arrowStyle = KIND_NONE;
                break;
            }
            case 6: 
            case 22: {
                style.arrowStyle = 2;
                break;
            }
            case 7: {
                style.arrowStyle = 6;
                break;
            }
            case 8: {
                style.arrowStyle = 8;
                break;
            }
            case 9: {
                style.arrowStyle = 10;
                break;
            }
            case 12: 
            case 15: 
            case 18: {
                style.arrowStyle = KIND_NONE;
                style.glowRadius = 2;
                return;
            }
            case 11: 
            case 14: 
            case 17: {
                style.arrowStyle = KIND_NONE;
                style.glowRadius = 3;
                return;
            }
            case 10: 
            case 13: 
            case 16: 
            case 19: {
                style.arrowStyle = KIND_NONE;
                style.glowRadius = 4;
                return;
            }
            case 3: {
                style.arrowStyle = KIND_NONE;
                style.glowRadius = 1;
                return;
            }
            case 21: {
                style.arrowStyle = KIND_NONE;
                style.glowRadius = 1;
                return;
            }
            default: {
                style.arrowStyle = KIND_NONE;
            }
        }
        // Reached by modes 1, 6, 7, 8, 9 and 22 and by any unlisted mode.
        style.glowRadius = KIND_NONE;
    }

    /**
     * Renumbers a count code: 0 gives 4, 1 gives 2, 2 gives 1, 3 gives 3, 4 gives 5, 5 gives 6,
     * and any other value gives 2.
     */
    public static int mapValue(int n) {
        switch (n) {
            default: {
                return 2;
            }
            case 0: {
                return 4;
            }
            case 2: {
                return 1;
            }
            case 3: {
                return 3;
            }
            case 1: 
            case 4: 
            case 5: {
                return n + 1;
            }
        }
    }

    /**
     * Converts a 16.16 fixed-point value to a float, e.g. 32768 gives 0.5. Four inputs return an
     * exact decimal in place of the float quotient, such as 52429 giving 0.8 rather than about
     * 0.80000305.
     */
    public static float decodeScale(int n) {
        float f = (float)n / 65536.0f;
        if (n == 52429) {
            return 0.8f;
        }
        if (n == 58985) {
            return 0.9f;
        }
        if (n == 78650) {
            return 1.2f;
        }
        if (n == 98304) {
            return 1.5f;
        }
        return f;
    }

    /**
     * Prepares for a new run of records: it clears pendingIndex and empties both caches but keeps
     * the lists. release, by contrast, drops the lists and leaves pendingIndex alone.
     */
    public void reset() {
        this.pendingIndex = -1;
        IntArrayList intArrayList = this.primaryCache;
        if (intArrayList != null) {
            intArrayList.clear();
        }
        if ((intArrayList = this.secondaryCache) != null) {
            intArrayList.clear();
        }
    }

    /**
     * Reads n records from the stream, each an id word followed by its value, and applies them in
     * stream order. The order matters because several cases read fields set by earlier records:
     * anchorIndex, the padding values, hasTextEffect and primaryColor. The other arguments pass
     * through to applyOpcode.
     */
    public void parseRecords(ShapeStyle shapeStyle, AttributeTable attributeTable, int n, boolean bl, PictureHeader pictureHeader) {
        int n2 = this.type;
        // For types 32 to 40, a three-entry tab stop array filled with 10800 is prepared before
        // any record is read, unless the style already has one.
        if (n2 >= 32 && n2 <= 40 && shapeStyle.tabStops == null) {
            shapeStyle.tabStops = new int[3];
            Arrays.fill(shapeStyle.tabStops, 10800);
        }
        for (int i = 0; i < n; ++i) {
            n2 = this.reader.readInt();
            // The low 14 bits are the property id and bit 15 is the cache flag; bit 14 belongs to
            // neither. For example, 33696 gives id 928 with the flag set, and 16512 gives id 128
            // without it.
            int n3 = n2 & 16383;
            n2 = n2 & 32768;
            n2 >>= 15;
            // the high bit marks a property whose id and value are only cached
            if (n2 == 1) {
                // Both lists are created together, so their entries stay paired by position.
                if (this.primaryCache == null) {
                    this.primaryCache = new IntArrayList();
                    this.secondaryCache = new IntArrayList();
                }
                this.primaryCache.add(n3);
                n2 = this.reader.readUnsignedByte();
                this.secondaryCache.add(n2);
                // Of the cached ids only 928 also reaches the style, as shadeIndex; the others are
                // only recorded.
                if (n3 != 928) continue;
                shapeStyle.shadeIndex = n2;
                continue;
            }
            this.applyOpcode(n3, shapeStyle, attributeTable, bl, pictureHeader);
        }
    }

    /**
     * Drops everything the decoder holds (stream, target, colour sources and caches), for the
     * parser's release; init must be called again before the next use.
     */
    public void dispose() {
        // reset also returns pendingIndex to -1; type and mode are not cleared and keep their
        // values until init.
        this.reset();
        this.primaryCache = null;
        this.secondaryCache = null;
        this.reader = null;
        this.target = null;
        this.colorTable = null;
        this.colorModel = null;
        this.pendingColor = null;
    }

    /**
     * Replaces only the stream, target, type and mode. The caches, pendingIndex and the colour
     * sources carry over, so call reset or the colour setters when those should not.
     */
    public void init(DataStream stream, EditableObject editableObject, int n, byte by) {
        this.reader = stream;
        this.target = editableObject;
        this.type = n;
        this.mode = by;
    }

    /**
     * Needed before indexed colour records in mode 3; readColor passes it to ShapeUtil.getColorAt.
     */
    public void setColorModel(ShapeGroup2 shapeGroup2) {
        this.colorModel = shapeGroup2;
    }

    /**
     * Keeps the array reference given; readColor reads entries 8 to 63 from it outside mode 3.
     */
    public void setColorTable(g[] colorValueArray) {
        this.colorTable = colorValueArray;
    }

    /**
     * Empties and drops both caches, so the next flagged record creates new lists; pendingIndex
     * and all other fields stay as they are.
     */
    public void release() {
        IntArrayList intArrayList = this.primaryCache;
        if (intArrayList != null) {
            intArrayList.clear();
            this.primaryCache = null;
        }
        if ((intArrayList = this.secondaryCache) != null) {
            intArrayList.clear();
            this.secondaryCache = null;
        }
    }
}
