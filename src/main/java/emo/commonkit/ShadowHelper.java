/*
 * Reads and writes a shape's shadow properties as keyed entries in an AttributeTable range given
 * by start and end, and derives display values from them. Single-value setters write one key each
 * and return the int the table hands back. Callers such as applyStyle and applySchemeColor pass
 * that int on as the new end. createShadow instead fills a batch of shorts with every key and
 * commits them together through removeShorts. Getters read the same keys back, presets pull rows
 * from ShapeUtils2.layoutTable, and color style resolution prefers a scheme slot 0-11 over a
 * stored style value.
 */
package emo.commonkit;

import com.android.a.a.g;
import app.doors.AttributeTable;
import app.doors.CellRangeUtils;
import emo.style2.ColorScheme;

/**
 * 形状阴影属性读写工具类。
 *
 * 所有方法均为 public static。
 *
 * 本类只负责属性表的读写操作，不持有任何渲染逻辑。
 */
public class ShadowHelper {

    // 按阴影类型返回的参数数组，见 getPresetColors()
    static final float[] PRESET_NONE = {0f, 0f, 0f, 0f};
    /**
     * getPresetColors picks one of these arrays by getType: 0 none, 1 soft, 2 outer, 3 inner;
     * PRESET_DEFAULT holds the same numbers as PRESET_SOFT. The static arrays are returned
     * directly, so writing into a returned array changes it for every later caller.
     */
    static final float[] PRESET_SOFT = {0.66f, 0.3f, 0.05f, 1f};
    static final float[] PRESET_OUTER = {0.66f, 0.4f, 2f, 6f};
    static final float[] PRESET_INNER = {0.5f, 0.2f, 2f, 10f};
    static final float[] PRESET_DEFAULT = {0.66f, 0.3f, 0.05f, 1f};



//region ═══ 属性值设置（底层 setX 方法，可复用） ═══

    /** 设置阴影角度（度）。 */
    public static int setAngle(AttributeTable atable, int start, int end, float angle) {
        // getAngle reads this same key back, so each setter and its getter must keep the key
        // number in step; the same pairing holds for every setter below.
        return atable.setFloat(start, end, -456, angle);
    }

    /** 设置阴影距离（点）。 */
    public static int setDistance(AttributeTable atable, int start, int end, float distance) {
        return atable.setFloat(start, end, -455, distance);
    }

    /** 设置阴影颜色。 */
    public static int setColor(AttributeTable atable, int start, int end, float[] color) {
        // Color and gradient are stored as object values under their own keys with the same type
        // tag that getNestedObject is given, which is why getColor and getGradientColor can cast
        // the result back to float[].
        return atable.setObjectAt(start, end, 102, color, 536870968);
    }

    /** 设置外阴影渐变分量。 */
    public static int setGradientColor(AttributeTable atable, int start, int end, float[] values) {
        return atable.setObjectAt(start, end, 103, values, 536870968);
    }

    /** 设置 X 轴偏移量（点）。 */
    public static int setOffsetX(AttributeTable atable, int start, int end, float value) {
        return atable.setFloat(start, end, -453, value);
    }

    /** 设置 Y 轴偏移量（点）。 */
    public static int setOffsetY(AttributeTable atable, int start, int end, float value) {
        return atable.setFloat(start, end, -452, value);
    }

    /** 设置模糊半径（点）。 */
    public static int setBlur(AttributeTable atable, int start, int end, float radius) {
        return atable.setFloat(start, end, -451, radius);
    }

    /** 设置预设索引。 */
    public static int setIndex(AttributeTable atable, int start, int end, int index) {
        // Index values 0-11 make resolveStyle take the color from a ColorScheme slot; -1, written
        // by applyStyle and applyPreset, detaches the shadow from the scheme.
        return atable.setInt(start, end, -450, index);
    }

    /** 设置透明度。 */
    public static int setTransparency(AttributeTable atable, int start, int end, float alpha) {
        return atable.setFloat(start, end, -449, alpha);
    }

    /** 设置是否随形状旋转。 */
    public static int setRotatesWithShape(AttributeTable atable, int start, int end, boolean rotates) {
        // The flag is stored as the int 1 or 0, and isRotatesWithShape treats only a stored 1 as
        // true.
        return atable.setInt(start, end, -448, rotates ? 1 : 0);
    }

    /** 设置阴影类型。 */
    public static int setType(AttributeTable atable, int start, int end, int type) {
        // Any value stored here outside 0-3 reads back as 1 through getType.
        return atable.setInt(start, end, -446, type);
    }

    /** 设置阴影颜色来源样式，写入 colorStyle.d() 返回的整数值；为 null 时移除样式。 */
    public static int applyStyle(AttributeTable atable, int start, int end, g colorStyle) {
        // With no style, the style key is removed and the index is set to -1; the end returned by
        // removeValue becomes the end of setInt, so the second write sees the updated range.
        if (colorStyle == null) {
            int ret = atable.removeValue(start, end, -447);
            return atable.setInt(start, ret, -450, -1);
        }
        // Index -1 and the style value go into a batch of two shorts and are committed together by
        // removeShorts; index -1 keeps resolveStyle from overriding this style with a scheme slot.
        int key = atable.allocShorts(2);
        atable.setShortsAtX(key, -450, -1);
        atable.setShortsAtX(key, -447, colorStyle.d());
        return atable.removeShorts(key, start, end);
    }

    /** 若当前索引指向配色方案中的颜色（0-11），按方案颜色重新写入样式。 */
    public static int applySchemeColor(AttributeTable atable, int start, int end, ColorScheme colorScheme) {
        // Acts only when a style resolves and the index is a scheme slot; applyStyle then stores
        // that scheme color as an explicit style and sets the index to -1, so later reads no
        // longer follow the scheme. For index 5 the shadow is rewritten with
        // colorScheme.getColor(5).
        if (resolveStyle(atable, start, end, colorScheme) != null) {
            int ctxIdx = getIndex(atable, start, end);
            if (ctxIdx >= 0 && ctxIdx <= 11) {
                end = applyStyle(atable, start, end, colorScheme.getColor(ctxIdx));
            }
        }
        return end;
    }

    /** 设置阴影启用状态。无颜色时：visible=true 则应用预设 0，否则保持不变。 */
    public static int setEnabled(AttributeTable atable, int start, int end, boolean visible) {
        // A missing color array is treated as no shadow built yet: enabling builds a full shadow
        // from preset row 0 through resetToPreset, while disabling returns end with the table
        // untouched.
        float[] colors = getColor(atable, start, end);
        if (colors == null) {
            return visible ? resetToPreset(atable, start, end, 0) : end;
        }
        return atable.setInt(start, end, -454, visible ? 1 : 0);
    }
//endregion

//region ═══ 属性值获取 ═══

    /** 获取阴影预设索引。 */
    public static int getIndex(AttributeTable atable, int start, int end) {
        return atable.getShortValue(start, end, -450);
    }

    /** 获取阴影是否启用。 */
    public static boolean isEnabled(AttributeTable atable, int start, int end) {
        // Only a stored 1 counts as enabled; 0 and any other value read as disabled.
        return atable.getShortValue(start, end, -454) == 1;
    }

    /** 获取阴影角度（度）。 */
    public static float getAngle(AttributeTable atable, int start, int end) {
        return atable.getFloatValue(start, end, -456);
    }

    /** 获取阴影距离（点）。 */
    public static float getDistance(AttributeTable atable, int start, int end) {
        return atable.getFloatValue(start, end, -455);
    }

    /** 获取阴影颜色。 */
    public static float[] getColor(AttributeTable atable, int start, int end) {
        return (float[]) atable.getNestedObject(start, end, 102, 536870968);
    }

    /** 获取外阴影渐变分量。 */
    public static float[] getGradientColor(AttributeTable atable, int start, int end) {
        return (float[]) atable.getNestedObject(start, end, 103, 536870968);
    }

    /**
     * 解析阴影颜色来源样式。
     * 优先级：索引为 0-11 且有 colorScheme 时从 colorScheme 取色，否则读形状属性中的样式。
     */
    public static g resolveStyle(AttributeTable atable, int start, int end, ColorScheme colorScheme) {
        int ctxIdx = getIndex(atable, start, end);
        // A scheme slot wins only when the index is 0-11 and a scheme is given; getStyle passes
        // null, so it always reads the stored style value. A stored value that fails
        // CellRangeUtils.isValid yields no style.
        if (ctxIdx >= 0 && ctxIdx <= 11 && colorScheme != null) {
            return colorScheme.getColor(ctxIdx);
        }
        int idx = atable.getShortValue(start, end, -447);
        if (!CellRangeUtils.isValid(idx)) return null;
        return ColorUtil.createColor(idx);
    }

    /**
     * 获取阴影颜色来源样式。内部委派 resolveStyle()。
     */
    public static g getStyle(AttributeTable atable, int start, int end) {
        return resolveStyle(atable, start, end, null);
    }

    /** 获取透明度。 */
    public static float getTransparency(AttributeTable atable, int start, int end) {
        return atable.getFloatValue(start, end, -449);
    }

    /** 获取模糊半径（点）。 */
    public static float getBlur(AttributeTable atable, int start, int end) {
        return atable.getFloatValue(start, end, -451);
    }

    /** 获取偏移量 X（点）。 */
    public static float getOffsetX(AttributeTable atable, int start, int end) {
        return atable.getFloatValue(start, end, -453);
    }

    /** 获取偏移量 Y（点）。 */
    public static float getOffsetY(AttributeTable atable, int start, int end) {
        return atable.getFloatValue(start, end, -452);
    }

    /** 获取 dx（点）。 */
    public static float getDx(AttributeTable atable, int start, int end) {
        // The horizontal part is sin(angle) times distance, and an angle of exactly 0 gives 0.
        // Example: angle 90 and distance 4 give 4. When the shadow rotates with the shape, any
        // part larger than 0.0001 is replaced by ±0.15 with the sign of sin(180° − angle), which
        // equals the sign of sin(angle), so the same example returns 0.15.
        double dx = getAngle(atable, start, end) == 0 ? 0 :
                (float) (Math.sin(getAngle(atable, start, end) / 180.0f * Math.PI) * getDistance(atable, start, end));
        return (float) (isRotatesWithShape(atable, start, end) && Math.abs(dx) > 0.0001 ? //阴影跟随形状
                Math.signum(Math.sin(Math.PI - getAngle(atable, start, end) / 180.0f * Math.PI)) * 0.15 : dx);
    }

    /** 获取 dy（点）。 */
    public static float getDy(AttributeTable atable, int start, int end) {
        // The vertical part is cos(180° − angle), the negated cosine, times distance. Example:
        // angle 135 and distance 4 give cos(45°)·4 ≈ 2.83. Angle 90 gives a value near 0 under the
        // 0.0001 threshold, so it is returned as is even when the shadow rotates with the shape.
        double dy = getAngle(atable, start, end) == 0 ? 0 :
                (float) (Math.cos(Math.PI - getAngle(atable, start, end) / 180.0f * Math.PI) * getDistance(atable, start, end));
        return (float) (isRotatesWithShape(atable, start, end) && Math.abs(dy) > 0.0001 ? //阴影跟随形状
                Math.signum(Math.cos(Math.PI - getAngle(atable, start, end) / 180.0f * Math.PI)) * 0.15 : dy);
    }

    /**
     * 获取阴影是否随形状旋转。
     */
    public static boolean isRotatesWithShape(AttributeTable atable, int start, int end) {
        return atable.getShortValue(start, end, -448) == 1;
    }

    /**
     * 获取阴影类型。
     */
    public static int getType(AttributeTable atable, int start, int end) {
        // Values below 0 or above 3 are read as type 1, so callers only ever see 0-3.
        int type = atable.getShortValue(start, end, -446);
        if (type < 0 || type > 3) type = 1;
        return type;
    }

    /** 判断两处阴影属性是否完全相同。 */
    public static boolean isSameShadow(AttributeTable atable, int start1, int end1, int start2, int end2) {
        // Enabled state is checked first; every remaining property must then match before the two
        // styles are compared.
        if (isEnabled(atable, start1, end1) != isEnabled(atable, start2, end2)) {
            return false;
        }
        if (getAngle(atable, start1, end1) == getAngle(atable, start2, end2)
                && getDistance(atable, start1, end1) == getDistance(atable, start2, end2)
                && getColor(atable, start1, end1) == getColor(atable, start2, end2)
                && getGradientColor(atable, start1, end1) == getGradientColor(atable, start2, end2)
                && getOffsetX(atable, start1, end1) == getOffsetX(atable, start2, end2)
                && getOffsetY(atable, start1, end1) == getOffsetY(atable, start2, end2)
                && getBlur(atable, start1, end1) == getBlur(atable, start2, end2)
                && getIndex(atable, start1, end1) == getIndex(atable, start2, end2)
                && getTransparency(atable, start1, end1) == getTransparency(atable, start2, end2)
                && isRotatesWithShape(atable, start1, end1) == isRotatesWithShape(atable, start2, end2)
                && getType(atable, start1, end1) == getType(atable, start2, end2)) {
            g style1 = getStyle(atable, start1, end1);
            g style2 = getStyle(atable, start2, end2);
            // Null-safe style equality: both null gives true, exactly one null gives false through
            // the two guard terms before equals is reached, and otherwise equals decides.
            return style1 == null && style2 == null
                    || (style1 != null || style2 == null) && (style1 == null || style2 != null) && style1.equals(style2);
        }
        return false;
    }
//endregion

//region ═══ 预设读写 API ═══

    /**
     * 按阴影类型获取对应的参数数组。
     */
    public static float[] getPresetColors(AttributeTable atable, int start, int end) {
        switch (getType(atable, start, end)) {
            case 1:
                return PRESET_SOFT;
            case 2:
                return PRESET_OUTER;
            case 3:
                return PRESET_INNER;
            case 0:
                return PRESET_NONE;
            default:
                return PRESET_DEFAULT;
        }
    }

    /**
     * 将阴影应用为指定预设；预设 20 表示关闭阴影。
     */
    public static int applyPreset(AttributeTable atable, int start, int end, int preset, g colorStyle) {
        // Preset 20 only turns the shadow off through setEnabled and leaves the other values in
        // place; any other preset indexes ShapeUtils2.layoutTable directly, so it has to be a
        // valid row.
        if (preset == 20) {
            return setEnabled(atable, start, end, false);
        }
        // Row columns are read as 0 offsetX, 1 offsetY, 2 angle, 3 distance, 4 rotate flag (1
        // means rotate) and 5 blur; findPresetIndex compares against the same columns.
        float[] layout = ShapeUtils2.layoutTable[preset];
        // Preset 3 gets a negative first color component and type 0, every other preset a positive
        // one and type 1. getGridPosition reads that sign back, so preset 3 gives grid 3 and the
        // others grid 5. Index -1 means colorStyle is stored when given, and otherwise the style
        // key is removed.
        float[] color = preset == 3 ?
                new float[]{-50000, 0, -10000.0f} :
                new float[]{50000, 0, -10000.0f};
        return createShadow(atable, start, end, true,
                layout[2], layout[3], color, new float[] {-50000, 0, -10000.0f},
                layout[0], layout[1], layout[5], -1,
                1f, (int) layout[4] == 1, colorStyle, preset == 3 ? 0 : 1);
    }

    /**
     * 根据预设索引设置阴影属性。
     */
    public static int resetToPreset(AttributeTable atable, int start, int end, int index) {
        // Passing no style makes createShadow remove any stored style value.
        return applyPreset(atable, start, end, index, null);
    }

    /**
     * 创建完整阴影并写入属性表。
     *
     * @param index 预设索引，为 -1 且 colorStyle 非空时同时写入颜色样式
     */
    public static int createShadow(AttributeTable atable, int start, int end, boolean enabled,
                                   float angle, float distance, float[] color, float[] gradient,
                                   float offsetX, float offsetY, float blur, int index,
                                   float transparency, boolean rotatesWithShape, g colorStyle, int type) {
        // The batch holds one short per key written: enabled, angle, distance, color, gradient,
        // offsetX, offsetY, blur, index, transparency, rotate flag and type make 12. A style value
        // adds a 13th only when index is -1 and a style is given.
        boolean build = (index == -1 && colorStyle != null);
        int coffset = atable.allocShorts(build ? 13 : 12);

        atable.setShortsAtX(coffset, -454, enabled ? 1 : 0);

        atable.setFloatAttr(coffset, -456, angle);
        atable.setFloatAttr(coffset, -455, distance);

        atable.setPendingObject(coffset, 102, color, 536870968);
        atable.setPendingObject(coffset, 103, gradient, 536870968);

        atable.setFloatAttr(coffset, -453, offsetX);
        atable.setFloatAttr(coffset, -452, offsetY);

        atable.setFloatAttr(coffset, -451, blur);

        atable.setShortsAtX(coffset, -450, index);

        atable.setFloatAttr(coffset, -449, transparency);

        atable.setShortsAtX(coffset, -448, rotatesWithShape ? 1 : 0);

        if (index == -1 && colorStyle != null) {
            atable.setShortsAtX(coffset, -447, colorStyle.d());
        }

        atable.setShortsAtX(coffset, -446, type);

        // removeShorts commits the batch over the range and returns the end used below. With index
        // -1 and no style, a previously stored style is removed so that resolveStyle cannot pick
        // it up.
        int last = atable.removeShorts(coffset, start, end);
        if (index == -1 && colorStyle == null) {
            return atable.removeValue(start, last, -447);
        }
        return last;
    }

    public static int createShadow(AttributeTable atable, int start, boolean enabled,
                                   float angle, float distance, float[] color, float[] gradient,
                                   float offsetX, float offsetY, float blur, int index,
                                   float transparency, boolean rotatesWithShape, g colorStyle, int type) {
        // Passes -1 as end and forwards every other argument unchanged.
        return createShadow(atable, start, -1, enabled,
                angle, distance, color, gradient,
                offsetX, offsetY, blur, index,
                transparency, rotatesWithShape, colorStyle, type);
    }

    /**
     * 从阴影属性反推预设布局索引（工具方法）。
     */
    public static int findPresetIndex(AttributeTable atable, int start, int end) {
        // Scans rows in order and returns the first one whose offsets, angle, rotate flag and blur
        // exactly equal the stored values and whose distance column is a number; the stored
        // distance itself is not compared. A type-0 shadow can match only row 0 and is then
        // reported as 3. No match gives -1.
        for (int i = 0; i < ShapeUtils2.layoutTable.length; i++) {
            if (getOffsetX(atable, start, end) == ShapeUtils2.layoutTable[i][0]
                    && getOffsetY(atable, start, end) == ShapeUtils2.layoutTable[i][1]
                    && getAngle(atable, start, end) == ShapeUtils2.layoutTable[i][2]
                    && !Float.isNaN(ShapeUtils2.layoutTable[i][3])
                    && (isRotatesWithShape(atable, start, end) ? 1 : 0) == ShapeUtils2.layoutTable[i][4]
                    && getBlur(atable, start, end) == ShapeUtils2.layoutTable[i][5]
                    && (getType(atable, start,end) != 0 || (i == 0 && getType(atable, start,end) == 0)))
                return i == 0 && getType(atable, start,end) == 0 ? 3 : i;
        }
        return -1;
    }

    /** 从阴影颜色反推预设网格位置（0~8，无颜色时为 -1） */
    public static int getGridPosition(AttributeTable atable, int start, int end) {
        // The first two color components each map by sign to 0, 1 or 2 (negative, zero, positive),
        // giving x + 3·y in the range 0-8. Example: {50000, 0, -10000} gives 2 + 1·3 = 5.
        float[] shadowColor = getColor(atable, start, end);
        if (shadowColor == null) return -1;
        int dx = (int) Math.signum(shadowColor[0]) + 1; // 0-2  对应 -1 ~1
        int dy = (int) Math.signum(shadowColor[1]) + 1; // 0-2  对应 -1 ~1
        return dx + dy * 3;
    }
//endregion

//region ═══ 其他查询 ═══
    public static int angleToIndex(AttributeTable atable, int start, int end) {
        // The angle is truncated to int before matching, so 135.7 matches 135 and gives 0. The
        // nine listed angles map to 0-8, and any other angle gives -1.
        int angle = (int) getAngle(atable, start, end);
        switch (angle) {
            case 135:
                return 0;
            case 90:
                return 1;
            case 45:
                return 2;
            case 180:
                return 3;
            case 0:
                return 4;
            case -360:
                return 5;
            case -135:
                return 6;
            case -90:
                return 7;
            case -45:
                return 8;
            default:
                return -1;
        }
    }
//endregion
}
