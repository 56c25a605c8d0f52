/*
 * Maps a preset index from 0 to 29 onto the look of a text art shape and of an editable object.
 * applyStyle resets a shape's inset, outline, adjustment, font size and cache index. It then picks
 * a shape type for the index and ends by setting the first theme font at size 36. applyPreset
 * writes fill, line fill, line, character and effect entries into the object's attribute table,
 * storing each returned index back on the object. For most presets from 8 on, the fill goes
 * through applyLabel, which picks a texture, gradient, two-color or solid builder. The class holds
 * no mutable state, and both public methods return their argument, null included.
 */
package emo.shape;

import com.android.a.a.aa;
import com.android.a.a.g;

import emo.style.FillPainter;
import emo.commonkit.ShadowHelper;
import emo.commonkit.font.FontCache;
import emo.commonkit.ConstantPool;
import app.doors.AttributeTable;
import emo.editor.control.EditableObject;
import emo.ebeans.ThemeColors;
import emo.g.style.BulletAttrs;
import emo.g.style.CharAttrs;

/**
 * Applies style presets to shape objects.
 */
public final class StyleApplier {

    // Shape type ids passed to initShapeType
    private static final int SHAPE_FRAME = 1;
    /**
     * Several preset indices in applyStyle reuse one id: SHAPE_FRAME alone serves 14 of the 30
     * presets, SHAPE_ARC_UP serves 18, 20 and 23, and SHAPE_BALLOON serves 10 and 15.
     */
    private static final int SHAPE_CYLINDER = 9;
    private static final int SHAPE_TRAPEZOID = 6;
    private static final int SHAPE_CANVAS = 18;
    private static final int SHAPE_ARROW = 22;
    private static final int SHAPE_ARC_UP = 21;
    private static final int SHAPE_STAR = 27;
    private static final int SHAPE_SUN = 28;
    private static final int SHAPE_BALLOON = 29;
    private static final int SHAPE_DOUBLE_WAVE = 33;
    private static final int SHAPE_ROUND_RECT = 35;
    private static final int SHAPE_CIRCLE = 37;
    private static final int SHAPE_L_SHAPE = 20;
    private static final int SHAPE_HEXAGON = 26;


    /**
     * Apply style preset to a text art shape.
     *
     * @param shape the TextArtShape to modify
     * @param index style preset index
     * @return the modified shape
     */
    public static TextArtShape applyStyle(TextArtShape shape, int index) {
        // A null shape skips all work and is returned as null.
        if (shape != null) {
            // These resets run before the switch because the cases only ever turn inset or outline
            // on, or lower the font size. Without them, a flag or size left by an earlier preset
            // on the same shape would survive the new one.
            shape.setInsetEnabled(false);
            shape.setOutlineEnabled(false);
            shape.setAdjustment(2);
            shape.setFontSize(1f);
            // The preset index is stored on the shape even when it matches no case below.
            shape.setCacheIndex(index);

            // Every index from 0 to 29 has a case here. Any other value leaves the shape type as
            // it was, but still gets the resets above and the font below.
            switch (index) {
                case 0:
                case 6:
                case 7:
                case 8:
                case 9:
                case 12:
                case 13:
                case 25:
                case 28:
                    // Fourteen presets share the frame type: these nine plain ones, four with
                    // inset turned on, and preset 16 with a smaller font.
                    shape.initShapeType(SHAPE_FRAME);
                    break;
                case 1:
                    shape.initShapeType(SHAPE_CIRCLE);
                    break;
                case 2:
                    shape.initShapeType(SHAPE_CYLINDER);
                    break;
                case 3:
                    shape.initShapeType(SHAPE_HEXAGON);
                    break;
                case 4:
                    shape.initShapeType(SHAPE_L_SHAPE);
                    break;
                case 5:
                case 11:
                case 17:
                case 29:
                    // Same frame type as the first group; the only difference is that inset is
                    // turned back on after the reset above.
                    shape.initShapeType(SHAPE_FRAME);
                    shape.setInsetEnabled(true);
                    break;
                case 10:
                case 15:
                    shape.initShapeType(SHAPE_BALLOON);
                    break;
                case 14:
                    shape.initShapeType(SHAPE_ARROW);
                    break;
                case 16:
                    shape.initShapeType(SHAPE_FRAME);
                    // The font size goes from the reset value 1 down to 0.8, for this preset only.
                    shape.setFontSize(0.8f);
                    break;
                case 18:
                case 20:
                    shape.initShapeType(SHAPE_ARC_UP);
                    break;
                case 19:
                    shape.initShapeType(SHAPE_STAR);
                    // Preset 19 is the only one that turns the outline on.
                    shape.setOutlineEnabled(true);
                    break;
                case 21:
                    shape.initShapeType(SHAPE_ROUND_RECT);
                    break;
                case 22:
                    shape.initShapeType(SHAPE_SUN);
                    break;
                case 23:
                    // Preset 23 uses the same type as 18 and 20 and adds the inset, as the frame
                    // group at 5 does.
                    shape.initShapeType(SHAPE_ARC_UP);
                    shape.setInsetEnabled(true);
                    break;
                case 24:
                    shape.initShapeType(SHAPE_CANVAS);
                    break;
                case 26:
                    shape.initShapeType(SHAPE_TRAPEZOID);
                    break;
                case 27:
                    shape.initShapeType(SHAPE_DOUBLE_WAVE);
                    break;
            }
            // The font is set last, after the shape type, using style 0 and size 36 with the first
            // theme font name. Every preset, known or not, ends with this same font.
            shape.setFont(FontCache.getFontByName(getDefaultFontName(), 0, 36f));
        }
        return shape;
    }

    /**
     * Apply preset style configuration to an EditableObject.
     *
     * @param obj     the object to modify
     * @param index   preset index
     * @param textArt the text art shape; not read here
     * @return the modified object
     */
    public static EditableObject applyPreset(EditableObject obj, int index, TextArtShape textArt) {
        // With a null obj the switch is skipped and null comes back.
        if (obj != null) {
            // Every builder call below writes into this one attribute table and returns an index.
            // The matching setter on obj stores that index, which is why each call is wrapped in
            // one.
            AttributeTable attr = obj.getAttributes();
            // The object's fill column is read once and passed to every fill and line call in this
            // method.
            int diaIdx = obj.getTypeCodeB();
            // Each case sets fill, line, bullet, char and shadow indices in that order, and stores
            // every returned index back on obj. An index outside 0 to 29 matches no case, and obj
            // is returned unchanged.
            // choice: CharAttrs keys in getShadowAttrType/getShadowAttr (268435481), ShadowHelper keys in getEffectAttrType/getEffectAttr (268435480), as ShapeHelper
            switch (index) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    // Index 5 is the only one of the first six that turns the object 90 before its
                    // fill. Indices 0 to 4 keep whatever angle obj already has, as does every
                    // preset that never calls setAngle.
                    if (index == 5) obj.setAngle(90f);
                    // Preset 0 fills with g.c and presets 1 to 5 with g.k, the value the line fill
                    // also gets below. So in this group only preset 0 has a fill color unlike its
                    // line color.
                    obj.setLevelValue(
                            obj.getFillPainter().setFillPaint(attr, diaIdx, obj.getFillColorIndex(),
                                    index == 0 ? (aa) g.c : (aa) g.k));
                    obj.setLineFillIndex(obj.getHandlerSet().setFillPaint(attr, diaIdx,
                            obj.getLineColorIndex(), (aa) g.k));
                    // The last argument of applyBullet is 1 in presets 8, 9, 10, 15 and 19, and
                    // 0.75 in all the others. The two zeros before it are the same in every
                    // preset.
                    obj.setLineAttrIndex(
                            BulletAttrs.applyBullet(attr, obj.getLineAttrType(), obj.getLineAttrIndex(),
                                    0, 0, 0.75f));
                    // The first flag of setCharFormat is false here, in 20 and in 24 to 29, and
                    // true in every other preset.
                    obj.setShadowAttr(CharAttrs.setCharFormat(attr, obj.getShadowAttrType(), obj.getShadowAttr(),
                            false, 13, 0, 0, -1, ConstantPool.colorFromRgb(128, 128, 128), 128));
                    // Presets 0 to 23 call ShadowHelper.setEnabled with false, except 20, which
                    // passes true. Presets 24 to 29 call ShadowHelper.applyPreset instead.
                    obj.setEffectAttr(
                            ShadowHelper.setEnabled(attr, obj.getEffectAttrType(), obj.getEffectAttr(),
                                    false));
                    break;
                case 6:
                    // Same fill and line fill calls as preset 0, with g.c for the fill and g.k for
                    // the line.
                    obj.setLevelValue(
                            obj.getFillPainter().setFillPaint(attr, diaIdx, obj.getFillColorIndex(), (aa) g.c));
                    obj.setLineFillIndex(obj.getHandlerSet().setFillPaint(attr, diaIdx,
                            obj.getLineColorIndex(), (aa) g.k));
                    obj.setLineAttrIndex(
                            BulletAttrs.applyBullet(attr, obj.getLineAttrType(), obj.getLineAttrIndex(),
                                    0, 0, 0.75f));
                    // Only the char format differs from preset 0: the flag is true, and the next
                    // three arguments are 5, -5, -5 in place of 13, 0, 0.
                    obj.setShadowAttr(CharAttrs.setCharFormat(attr, obj.getShadowAttrType(), obj.getShadowAttr(),
                            true, 5, -5, -5, -1, ConstantPool.colorFromRgb(128, 128, 128), 128));
                    obj.setEffectAttr(
                            ShadowHelper.setEnabled(attr, obj.getEffectAttrType(), obj.getEffectAttr(),
                                    false));
                    break;
                case 7:
                    obj.setLevelValue(
                            obj.getFillPainter().setFillPaint(attr, diaIdx, obj.getFillColorIndex(),
                                    (aa) ConstantPool.colorFromRgb(3, 128, 124)));
                    // Preset 7 is the first to pass null as the line color. Many later presets do
                    // the same, while others pass an explicit color.
                    obj.setLineFillIndex(
                            obj.getHandlerSet().setFillPaint(attr, diaIdx, obj.getLineColorIndex(), (aa) null));
                    obj.setLineAttrIndex(
                            BulletAttrs.applyBullet(attr, obj.getLineAttrType(), obj.getLineAttrIndex(),
                                    0, 0, 0.75f));
                    obj.setShadowAttr(CharAttrs.setCharFormat(attr, obj.getShadowAttrType(), obj.getShadowAttr(),
                            true, 5, 0, 0, -1, ConstantPool.colorFromRgb(128, 128, 128), 128));
                    obj.setEffectAttr(
                            ShadowHelper.setEnabled(attr, obj.getEffectAttrType(), obj.getEffectAttr(),
                                    false));
                    break;
                case 8:
                    // From this preset on, most cases build the fill through applyLabel instead of
                    // calling applyFill directly. applyLabel sets the fill row itself, so no
                    // setLevelValue call follows it here.
                    applyLabel(attr, obj, 1, null, null, -1, -1, -1, 16);
                    obj.setLineFillIndex(
                            obj.getHandlerSet().setFillPaint(attr, diaIdx, obj.getLineColorIndex(),
                                    (aa) ConstantPool.colorFromRgb(53, 107, 255)));
                    obj.setLineAttrIndex(
                            BulletAttrs.applyBullet(attr, obj.getLineAttrType(), obj.getLineAttrIndex(),
                                    0, 0, 1f));
                    obj.setShadowAttr(CharAttrs.setCharFormat(attr, obj.getShadowAttrType(), obj.getShadowAttr(),
                            true, 5, 0, 0, -1, ConstantPool.colorFromRgb(128, 128, 128), 128));
                    obj.setEffectAttr(
                            ShadowHelper.setEnabled(attr, obj.getEffectAttrType(), obj.getEffectAttr(),
                                    false));
                    break;
                case 9:
                    // Mode 0 with preset 6 takes the gradient path inside applyLabel, with 0 and 0
                    // for the two trailing slots. The colors stay null because that path does not
                    // use them.
                    applyLabel(attr, obj, 0, null, null, 6, 0, 0, -1);
                    obj.setLineFillIndex(
                            obj.getHandlerSet().setFillPaint(attr, diaIdx, obj.getLineColorIndex(),
                                    (aa) ConstantPool.colorFromRgb(194, 195, 199)));
                    obj.setLineAttrIndex(
                            BulletAttrs.applyBullet(attr, obj.getLineAttrType(), obj.getLineAttrIndex(),
                                    0, 0, 1f));
                    obj.setShadowAttr(CharAttrs.setCharFormat(attr, obj.getShadowAttrType(), obj.getShadowAttr(),
                            true, 13, 0, 0, -1, ConstantPool.colorFromRgb(128, 128, 128), 128));
                    obj.setEffectAttr(
                            ShadowHelper.setEnabled(attr, obj.getEffectAttrType(), obj.getEffectAttr(),
                                    false));
                    break;
                case 10:
                    // Preset index -1 with both colors set sends applyLabel to the two-color
                    // builder, with 255, 204, 0 first and g.l second. The char color below reuses
                    // g.l.
                    applyLabel(attr, obj, 0, ConstantPool.colorFromRgb(255, 204, 0), g.l, -1, 0, 0, -1);
                    obj.setLineFillIndex(
                            obj.getHandlerSet().setFillPaint(attr, diaIdx, obj.getLineColorIndex(), (aa) null));
                    obj.setLineAttrIndex(
                            BulletAttrs.applyBullet(attr, obj.getLineAttrType(), obj.getLineAttrIndex(),
                                    0, 0, 1f));
                    obj.setShadowAttr(CharAttrs.setCharFormat(attr, obj.getShadowAttrType(), obj.getShadowAttr(),
                            true, 16, 0, 0, -1, g.l, 128));
                    obj.setEffectAttr(
                            ShadowHelper.setEnabled(attr, obj.getEffectAttrType(), obj.getEffectAttr(),
                                    false));
                    break;
                case 11:
                    // Preset 11 turns the object, then builds its fill through setFillPaint
                    // directly rather than through applyLabel.
                    obj.setAngle(90f);
                    obj.setLevelValue(
                            obj.getFillPainter().setFillPaint(attr, diaIdx, obj.getFillColorIndex(),
                                    (aa) ConstantPool.colorFromRgb(127, 128, 0)));
                    obj.setLineFillIndex(
                            obj.getHandlerSet().setFillPaint(attr, diaIdx, obj.getLineColorIndex(), (aa) null));
                    obj.setLineAttrIndex(
                            BulletAttrs.applyBullet(attr, obj.getLineAttrType(), obj.getLineAttrIndex(),
                                    0, 0, 0.75f));
                    // Flag true with 17, 0, 0, the same arguments preset 17 uses, but with a color
                    // of its own.
                    obj.setShadowAttr(CharAttrs.setCharFormat(attr, obj.getShadowAttrType(), obj.getShadowAttr(),
                            true, 17, 0, 0, -1, ConstantPool.colorFromRgb(51, 49, 0), 128));
                    obj.setEffectAttr(
                            ShadowHelper.setEnabled(attr, obj.getEffectAttrType(), obj.getEffectAttr(),
                                    false));
                    break;
                case 12:
                    // Gradient preset 10 with trailing slots 2 and 2, followed by a null line
                    // color.
                    applyLabel(attr, obj, 0, null, null, 10, 2, 2, -1);
                    obj.setLineFillIndex(
                            obj.getHandlerSet().setFillPaint(attr, diaIdx, obj.getLineColorIndex(), (aa) null));
                    obj.setLineAttrIndex(
                            BulletAttrs.applyBullet(attr, obj.getLineAttrType(), obj.getLineAttrIndex(),
                                    0, 0, 0.75f));
                    obj.setShadowAttr(CharAttrs.setCharFormat(attr, obj.getShadowAttrType(), obj.getShadowAttr(),
                            true, 16, 0, 0, -1, ConstantPool.colorFromRgb(128, 128, 128), 128));
                    obj.setEffectAttr(
                            ShadowHelper.setEnabled(attr, obj.getEffectAttrType(), obj.getEffectAttr(),
                                    false));
                    break;
                case 13:
                    // Texture path with styleIndex 31. Mode 1 reads only styleIndex, so the other
                    // label arguments are ignored.
                    applyLabel(attr, obj, 1, null, null, -1, -1, -1, 31);
                    obj.setLineFillIndex(
                            obj.getHandlerSet().setFillPaint(attr, diaIdx, obj.getLineColorIndex(),
                                    (aa) ConstantPool.colorFromRgb(102, 62, 54)));
                    obj.setLineAttrIndex(
                            BulletAttrs.applyBullet(attr, obj.getLineAttrType(), obj.getLineAttrIndex(),
                                    0, 0, 0.75f));
                    obj.setShadowAttr(CharAttrs.setCharFormat(attr, obj.getShadowAttrType(), obj.getShadowAttr(),
                            true, 3, 0, 0, -1, ConstantPool.colorFromRgb(184, 170, 135), 128));
                    obj.setEffectAttr(
                            ShadowHelper.setEnabled(attr, obj.getEffectAttrType(), obj.getEffectAttr(),
                                    false));
                    break;
                case 14:
                    // Texture 29 with an explicit line color. The char format below is the only
                    // one in the method that passes 19.
                    applyLabel(attr, obj, 1, null, null, -1, -1, -1, 29);
                    obj.setLineFillIndex(
                            obj.getHandlerSet().setFillPaint(attr, diaIdx, obj.getLineColorIndex(),
                                    (aa) ConstantPool.colorFromRgb(105, 105, 139)));
                    obj.setLineAttrIndex(
                            BulletAttrs.applyBullet(attr, obj.getLineAttrType(), obj.getLineAttrIndex(),
                                    0, 0, 0.75f));
                    obj.setShadowAttr(CharAttrs.setCharFormat(attr, obj.getShadowAttrType(), obj.getShadowAttr(),
                            true, 19, 0, 0, -1, ConstantPool.colorFromRgb(153, 204, 255), 128));
                    obj.setEffectAttr(
                            ShadowHelper.setEnabled(attr, obj.getEffectAttrType(), obj.getEffectAttr(),
                                    false));
                    break;
                case 15:
                    // A two-color fill in the reverse order of case 10: g.l first and 255, 204, 0
                    // second. The final 0 for styleIndex is not read, because mode 0 never uses
                    // it.
                    applyLabel(attr, obj, 0, g.l, ConstantPool.colorFromRgb(255, 204, 0), -1, 0, 0, 0);
                    obj.setLineFillIndex(
                            obj.getHandlerSet().setFillPaint(attr, diaIdx, obj.getLineColorIndex(),
                                    (aa) ConstantPool.colorFromRgb(133, 54, 11)));
                    obj.setLineAttrIndex(
                            BulletAttrs.applyBullet(attr, obj.getLineAttrType(), obj.getLineAttrIndex(),
                                    0, 0, 1f));
                    // Char format arguments 12, 5, -10, with the same color as the second fill
                    // color above.
                    obj.setShadowAttr(CharAttrs.setCharFormat(attr, obj.getShadowAttrType(), obj.getShadowAttr(),
                            true, 12, 5, -10, -1, ConstantPool.colorFromRgb(255, 204, 0), 128));
                    obj.setEffectAttr(
                            ShadowHelper.setEnabled(attr, obj.getEffectAttrType(), obj.getEffectAttr(),
                                    false));
                    break;
                case 16:
                    // Texture 4. Unlike the other texture presets (16, 31, 29 and 15), this one is
                    // paired with a null line color.
                    applyLabel(attr, obj, 1, null, null, -1, -1, -1, 4);
                    obj.setLineFillIndex(
                            obj.getHandlerSet().setFillPaint(attr, diaIdx, obj.getLineColorIndex(), (aa) null));
                    obj.setLineAttrIndex(
                            BulletAttrs.applyBullet(attr, obj.getLineAttrType(), obj.getLineAttrIndex(),
                                    0, 0, 0.75f));
                    obj.setShadowAttr(CharAttrs.setCharFormat(attr, obj.getShadowAttrType(), obj.getShadowAttr(),
                            true, 1, -5, 10, -1, ConstantPool.colorFromRgb(128, 128, 128), 128));
                    obj.setEffectAttr(
                            ShadowHelper.setEnabled(attr, obj.getEffectAttrType(), obj.getEffectAttr(),
                                    false));
                    break;
                case 17:
                    // Like preset 11, the object is turned and the fill is built directly, here
                    // with g.f, which the char format below reuses as its color.
                    obj.setAngle(90f);
                    obj.setLevelValue(
                            obj.getFillPainter().setFillPaint(attr, diaIdx, obj.getFillColorIndex(), (aa) g.f));
                    obj.setLineFillIndex(
                            obj.getHandlerSet().setFillPaint(attr, diaIdx, obj.getLineColorIndex(), (aa) null));
                    obj.setLineAttrIndex(
                            BulletAttrs.applyBullet(attr, obj.getLineAttrType(), obj.getLineAttrIndex(),
                                    0, 0, 0.75f));
                    obj.setShadowAttr(CharAttrs.setCharFormat(attr, obj.getShadowAttrType(), obj.getShadowAttr(),
                            true, 17, 0, 0, -1, g.f, 128));
                    obj.setEffectAttr(
                            ShadowHelper.setEnabled(attr, obj.getEffectAttrType(), obj.getEffectAttr(),
                                    false));
                    break;
                case 18:
                    // Gradient preset 20 with 0 and 0. Preset 23 uses the same gradient after
                    // turning the object.
                    applyLabel(attr, obj, 0, null, null, 20, 0, 0, -1);
                    obj.setLineFillIndex(
                            obj.getHandlerSet().setFillPaint(attr, diaIdx, obj.getLineColorIndex(),
                                    (aa) ConstantPool.colorFromRgb(115, 63, 5)));
                    obj.setLineAttrIndex(
                            BulletAttrs.applyBullet(attr, obj.getLineAttrType(), obj.getLineAttrIndex(),
                                    0, 0, 0.75f));
                    obj.setShadowAttr(CharAttrs.setCharFormat(attr, obj.getShadowAttrType(), obj.getShadowAttr(),
                            true, 12, 0, 0, -1, ConstantPool.colorFromRgb(12, 55, 97), 128));
                    obj.setEffectAttr(
                            ShadowHelper.setEnabled(attr, obj.getEffectAttrType(), obj.getEffectAttr(),
                                    false));
                    break;
                case 19: {
                    // Two-color fill with 255, 153, 204 first and g.a second. The line color and
                    // char color below repeat 255, 153, 204.
                    applyLabel(attr, obj, 0, ConstantPool.colorFromRgb(255, 153, 204),
                            g.a, -1, 0, 2, -1);
                    obj.setLineFillIndex(
                            obj.getHandlerSet().setFillPaint(attr, diaIdx, obj.getLineColorIndex(),
                                    (aa) ConstantPool.colorFromRgb(255, 153, 204)));
                    obj.setLineAttrIndex(
                            BulletAttrs.applyBullet(attr, obj.getLineAttrType(), obj.getLineAttrIndex(),
                                    0, 0, 1f));
                    // The column is read once and passed to both setCharFormat and
                    // removeShorts, so both steps work in the same column.
                    int charStyle = obj.getShadowAttrType();
                    int charIndex = CharAttrs.setCharFormat(attr, charStyle, obj.getShadowAttr(), true, 8, 0, -6,
                            -1, ConstantPool.colorFromRgb(255, 153, 204), 128);
                    // Reset attributes -492 and -493 on top of the char format
                    int shortsIndex = attr.allocShorts(2);
                    // Two slots were allocated above, one for each key written here, and both are
                    // set to 0.
                    attr.setShortsAtX(shortsIndex, -492, 0);
                    attr.setShortsAtX(shortsIndex, -493, 0);
                    // The index returned by removeShorts, not charIndex, is the one stored on obj
                    // as its shadow entry.
                    obj.setShadowAttr(attr.removeShorts(shortsIndex, charStyle, charIndex));
                    obj.setEffectAttr(
                            ShadowHelper.setEnabled(attr, obj.getEffectAttrType(), obj.getEffectAttr(),
                                    false));
                    break;
                }
                case 20:
                    // Gradient preset 1 with 0 and 0. Its effect below is the only setEnabled call
                    // in the method that passes true.
                    applyLabel(attr, obj, 0, null, null, 1, 0, 0, -1);
                    obj.setLineFillIndex(
                            obj.getHandlerSet().setFillPaint(attr, diaIdx, obj.getLineColorIndex(), (aa) null));
                    obj.setLineAttrIndex(
                            BulletAttrs.applyBullet(attr, obj.getLineAttrType(), obj.getLineAttrIndex(),
                                    0, 0, 0.75f));
                    obj.setShadowAttr(CharAttrs.setCharFormat(attr, obj.getShadowAttrType(), obj.getShadowAttr(),
                            false, 13, 0, 0, -1, ConstantPool.colorFromRgb(128, 128, 128), 128));
                    obj.setEffectAttr(
                            ShadowHelper.setEnabled(attr, obj.getEffectAttrType(), obj.getEffectAttr(),
                                    true));
                    break;
                case 21:
                    // Gradient preset 11 with trailing slots 1 and 0. The char format below is the
                    // only one that passes 18.
                    applyLabel(attr, obj, 0, null, null, 11, 1, 0, -1);
                    obj.setLineFillIndex(
                            obj.getHandlerSet().setFillPaint(attr, diaIdx, obj.getLineColorIndex(),
                                    (aa) ConstantPool.colorFromRgb(145, 144, 148)));
                    obj.setLineAttrIndex(
                            BulletAttrs.applyBullet(attr, obj.getLineAttrType(), obj.getLineAttrIndex(),
                                    0, 0, 0.75f));
                    obj.setShadowAttr(CharAttrs.setCharFormat(attr, obj.getShadowAttrType(), obj.getShadowAttr(),
                            true, 18, 0, 0, -1, ConstantPool.colorFromRgb(128, 128, 128), 128));
                    obj.setEffectAttr(
                            ShadowHelper.setEnabled(attr, obj.getEffectAttrType(), obj.getEffectAttr(),
                                    false));
                    break;
                case 22:
                    // Texture 15, paired with an explicit line color.
                    applyLabel(attr, obj, 1, null, null, -1, -1, -1, 15);
                    obj.setLineFillIndex(
                            obj.getHandlerSet().setFillPaint(attr, diaIdx, obj.getLineColorIndex(),
                                    (aa) ConstantPool.colorFromRgb(102, 104, 143)));
                    obj.setLineAttrIndex(
                            BulletAttrs.applyBullet(attr, obj.getLineAttrType(), obj.getLineAttrIndex(),
                                    0, 0, 0.75f));
                    obj.setShadowAttr(CharAttrs.setCharFormat(attr, obj.getShadowAttrType(), obj.getShadowAttr(),
                            true, 4, 0, 0, -1, ConstantPool.colorFromRgb(128, 128, 128), 128));
                    obj.setEffectAttr(
                            ShadowHelper.setEnabled(attr, obj.getEffectAttrType(), obj.getEffectAttr(),
                                    false));
                    break;
                case 23:
                    // Same gradient as preset 18, applied after the 90 turn. applyStyle also gives
                    // 18 and 23 the same shape type.
                    obj.setAngle(90f);
                    applyLabel(attr, obj, 0, null, null, 20, 0, 0, -1);
                    obj.setLineFillIndex(
                            obj.getHandlerSet().setFillPaint(attr, diaIdx, obj.getLineColorIndex(),
                                    (aa) ConstantPool.colorFromRgb(78, 67, 87)));
                    obj.setLineAttrIndex(
                            BulletAttrs.applyBullet(attr, obj.getLineAttrType(), obj.getLineAttrIndex(),
                                    0, 0, 0.75f));
                    obj.setShadowAttr(CharAttrs.setCharFormat(attr, obj.getShadowAttrType(), obj.getShadowAttr(),
                            true, 4, 0, 0, -1, ConstantPool.colorFromRgb(189, 127, 132), 128));
                    obj.setEffectAttr(
                            ShadowHelper.setEnabled(attr, obj.getEffectAttrType(), obj.getEffectAttr(),
                                    false));
                    break;
                case 24:
                    // Gradient preset 13 with trailing slots 0 and 3, and a null line color.
                    applyLabel(attr, obj, 0, null, null, 13, 0, 3, -1);
                    obj.setLineFillIndex(
                            obj.getHandlerSet().setFillPaint(attr, diaIdx, obj.getLineColorIndex(), (aa) null));
                    obj.setLineAttrIndex(
                            BulletAttrs.applyBullet(attr, obj.getLineAttrType(), obj.getLineAttrIndex(),
                                    0, 0, 0.75f));
                    obj.setShadowAttr(CharAttrs.setCharFormat(attr, obj.getShadowAttrType(), obj.getShadowAttr(),
                            false, 13, 0, 0, -1, ConstantPool.colorFromRgb(128, 128, 128), 128));
                    // From preset 24 on, the effect entry comes from ShadowHelper.applyPreset with
                    // a number and a color rather than an on or off flag. The char format flag is
                    // false in all six of these presets.
                    obj.setEffectAttr(ShadowHelper.applyPreset(attr, obj.getEffectAttrType(),
                            obj.getEffectAttr(), 4, ConstantPool.colorFromRgb(90, 53, 48)));
                    break;
                case 25:
                    applyLabel(attr, obj, 0, null, null, 9, 2, 3, -1);
                    obj.setLineFillIndex(
                            obj.getHandlerSet().setFillPaint(attr, diaIdx, obj.getLineColorIndex(), (aa) null));
                    obj.setLineAttrIndex(
                            BulletAttrs.applyBullet(attr, obj.getLineAttrType(), obj.getLineAttrIndex(),
                                    0, 0, 0.75f));
                    obj.setShadowAttr(CharAttrs.setCharFormat(attr, obj.getShadowAttrType(), obj.getShadowAttr(),
                            false, 13, 0, 0, -1, ConstantPool.colorFromRgb(128, 128, 128), 128));
                    // Effect number 2 is used in 25, 26, 28 and 29, each with a different or
                    // repeated color. Preset 24 uses 4 and preset 27 uses 13.
                    obj.setEffectAttr(ShadowHelper.applyPreset(attr, obj.getEffectAttrType(),
                            obj.getEffectAttr(), 2, ConstantPool.colorFromRgb(195, 195, 195)));
                    break;
                case 26:
                    applyLabel(attr, obj, 0, null, null, 21, 3, 3, -1);
                    obj.setLineFillIndex(
                            obj.getHandlerSet().setFillPaint(attr, diaIdx, obj.getLineColorIndex(), (aa) null));
                    obj.setLineAttrIndex(
                            BulletAttrs.applyBullet(attr, obj.getLineAttrType(), obj.getLineAttrIndex(),
                                    0, 0, 0.75f));
                    obj.setShadowAttr(CharAttrs.setCharFormat(attr, obj.getShadowAttrType(), obj.getShadowAttr(),
                            false, 13, 0, 0, -1, ConstantPool.colorFromRgb(128, 128, 128), 128));
                    obj.setEffectAttr(ShadowHelper.applyPreset(attr, obj.getEffectAttrType(),
                            obj.getEffectAttr(), 2, ConstantPool.colorFromRgb(12, 12, 14)));
                    break;
                case 27:
                    // Same two-color fill as preset 29. Preset 29 adds the 90 turn and uses effect
                    // 2 instead of 13, with the same color.
                    applyLabel(attr, obj, 0, ConstantPool.colorFromRgb(255, 204, 0),
                            ConstantPool.colorFromRgb(255, 102, 0), -1, 0, 0, -1);
                    obj.setLineFillIndex(
                            obj.getHandlerSet().setFillPaint(attr, diaIdx, obj.getLineColorIndex(), (aa) null));
                    obj.setLineAttrIndex(
                            BulletAttrs.applyBullet(attr, obj.getLineAttrType(), obj.getLineAttrIndex(),
                                    0, 0, 0.75f));
                    obj.setShadowAttr(CharAttrs.setCharFormat(attr, obj.getShadowAttrType(), obj.getShadowAttr(),
                            false, 13, 0, 0, -1, ConstantPool.colorFromRgb(128, 128, 128), 128));
                    obj.setEffectAttr(ShadowHelper.applyPreset(attr, obj.getEffectAttrType(),
                            obj.getEffectAttr(), 13, ConstantPool.colorFromRgb(255, 204, 0)));
                    break;
                case 28:
                    // Gradient preset 16 with 0 and 0; the effect below takes g.a as its color.
                    applyLabel(attr, obj, 0, null, null, 16, 0, 0, -1);
                    obj.setLineFillIndex(
                            obj.getHandlerSet().setFillPaint(attr, diaIdx, obj.getLineColorIndex(), (aa) null));
                    obj.setLineAttrIndex(
                            BulletAttrs.applyBullet(attr, obj.getLineAttrType(), obj.getLineAttrIndex(),
                                    0, 0, 0.75f));
                    obj.setShadowAttr(CharAttrs.setCharFormat(attr, obj.getShadowAttrType(), obj.getShadowAttr(),
                            false, 13, 0, 0, -1, ConstantPool.colorFromRgb(128, 128, 128), 128));
                    obj.setEffectAttr(ShadowHelper.applyPreset(attr, obj.getEffectAttrType(),
                            obj.getEffectAttr(), 2, g.a));
                    break;
                case 29:
                    // Preset 29 is the last case; any larger index falls out of the switch and
                    // leaves obj unchanged.
                    obj.setAngle(90f);
                    applyLabel(attr, obj, 0, ConstantPool.colorFromRgb(255, 204, 0),
                            ConstantPool.colorFromRgb(255, 102, 0), -1, 0, 0, -1);
                    obj.setLineFillIndex(
                            obj.getHandlerSet().setFillPaint(attr, diaIdx, obj.getLineColorIndex(), (aa) null));
                    obj.setLineAttrIndex(
                            BulletAttrs.applyBullet(attr, obj.getLineAttrType(), obj.getLineAttrIndex(),
                                    0, 0, 0.75f));
                    obj.setShadowAttr(CharAttrs.setCharFormat(attr, obj.getShadowAttrType(), obj.getShadowAttr(),
                            false, 13, 0, 0, -1, ConstantPool.colorFromRgb(128, 128, 128), 128));
                    obj.setEffectAttr(ShadowHelper.applyPreset(attr, obj.getEffectAttrType(),
                            obj.getEffectAttr(), 2, ConstantPool.colorFromRgb(255, 204, 0)));
                    break;
            }
            return obj;
        }
        return obj;
    }

    /**
     * Returns the first entry of ThemeColors.fontNames; applyStyle passes it to FontCache with
     * style 0 and size 36.
     */
    public static String getDefaultFontName() {
        String fn = ThemeColors.fontNames[0];
        return fn;
    }

    /**
     * Chooses one of four fill builders from mode, presetIndex and secondColor, then runs
     * applyFillType on the result and stores it as obj's level value. Mode 1 reads only
     * styleIndex. Mode 0 reads presetIndex when it is 0 or more, and otherwise the two colors.
     * extraStyle and extraVariant go to all three mode 0 builders. For example, preset 8 passes
     * (1, null, null, -1, -1, -1, 16), which reaches buildTexture with 16.
     */
    private static void applyLabel(AttributeTable attr, EditableObject obj, int mode, g firstColor, g secondColor,
            int presetIndex, int extraStyle, int extraVariant, int styleIndex) {
        FillPainter painter = obj.getFillPainter();
        int diaIdx = obj.getTypeCodeB();
        // Each builder starts from obj's current fill index and returns the index that the next
        // step uses.
        int fillIdx = obj.getFillColorIndex();
        // With mode 1, the colors, presetIndex and the two extra arguments are not read.
        if (mode == 1) {
            fillIdx = painter.buildTexture(attr, diaIdx, fillIdx, styleIndex); // choice: buildTexture writes the fill style id (-220) that FillAttrKit.getFillStyleId reads; ids below 32 are the built-in ones, as every styleIndex passed here
        }
        // The mode checks are separate ifs, not else-if. A mode other than 0 or 1 leaves fillIdx
        // at obj's current index and still reaches applyFillType.
        if (mode == 0) {
            // For preset 9, presetIndex 6 with extras 0 and 0 goes into this branch; -1 skips to
            // the color builders.
            if (presetIndex >= 0) {
                // choice: with null colors and fractions FillAttrKit.buildGradientArrayFill takes op as the built-in (preset) palette index; trailing slots as the two sibling calls below
                fillIdx = painter.buildGradientArrayFill(attr, diaIdx, fillIdx, presetIndex, null, null, 0, 0,
                        extraStyle, extraVariant);
            } else {
                FillPainter colorPainter = obj.getFillPainter();
                // A non-null secondColor selects the two-color builder, with -1 before each color.
                // Otherwise firstColor alone goes to the solid builder.
                if (secondColor != null) {
                    fillIdx = colorPainter.buildTwoColorFill(attr, diaIdx, fillIdx, -1, firstColor, -1, secondColor,
                            0, 0, extraStyle, extraVariant);
                } else {
                    fillIdx = colorPainter.buildSolidFill(attr, diaIdx, fillIdx, -1, firstColor, -1, 0, 0,
                            extraStyle, extraVariant);
                }
            }
        }
        // This runs on every path with the last built fillIdx, and its result becomes the level
        // value stored on obj.
        obj.setLevelValue(painter.applyFillType(attr, diaIdx, fillIdx, 0));
    }
}
