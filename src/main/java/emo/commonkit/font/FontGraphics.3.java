package emo.commonkit.font;

import com.android.awt.core.ColorValue;
import com.android.awt.core.FontMetrics;
import com.android.awt.core.FontSpec;
import com.android.awt.core.Graphics2;
import com.android.awt.core.Paint2;
import com.android.awt.core.RenderingHintKeys;
import emo.commonkit.pool.PooledItem;
import emo.simpletext.layout.CharStyle;
import emo.simpletext.layout.StyleConstants;

/**
 * Graphics wrapper whose drawing goes to mGraphics, using the font, metrics and character
 * attributes held here.
 */
public class FontGraphics extends Graphics2 implements PooledItem, DeviceIdProvider {


    /**
     * One-character buffer for the mark glyph drawn when size is 3.
     */
    private static char[] mark;

    protected FontSpec font;
    /**
     * 衣存度量信息的字体度量对象
     */
    protected FontMetrics fontMetrics;
    Graphics2 mGraphics;
    private CharStyle fontAttrs = CharStyle.DEFAULT;

    protected int showType;

    /**
     * Compared both as a whole value and by its high nibble when placing marks in vertical text.
     */
    private byte charDirection;

    private CompositeFont cmpstFont;


    //绘制着重号
    private void drawEmphasisMark(float x, float y, float height, int width,
                                  boolean isVertical, int charSpace, float yShift, boolean isChangeWidth) {
        // Descent measured against a 28-unit height. For example, descent 3 at height 21 gives
        // 4.0. It is only read for superscript, where values in (2.3, 4.0] get the larger downward
        // shift.
        float charShift = fontMetrics.getDescent() * 28.0F / height;// 下降高度与字号的比例
        int drawX = (int) x;
        int drawY = (int) y;
        ColorValue oldColor = mGraphics.getColor();    // 中存旧的画笔颜色
        Paint2 oldPaint = mGraphics.getPaint();     // 中存旧画笔
        float scaleOffset = 0.0F;
        float bullSize = 0.0F;
        // Dot width and height factors by size tier. Height 16 gives offset 0.145 and height
        // factor 0.5.
        if (height > 20.0F) {
            scaleOffset = 0.16F;
            bullSize = 0.4F;
        } else if (height > 13.0F) {
            scaleOffset = 0.145F;
            bullSize = 0.5F;
        } else {
            scaleOffset = 0.2F;
            bullSize = 0.5F;
        }


        // 字号大于11磅且charSpace含0x40标志时
        if (height > 11.0F && (charSpace & 0x40)!=0) {
            if (!isVertical) { // 横排时
                if (height < 16.0F) {
                    bullSize = 0.35F;
                } else if (height < 21.5f) {
                    bullSize = 0.32f;
                } else if (height == 35) {
                    bullSize = 0.22F;
                } else {
                    bullSize = 0.25F;
                }
            } else {

                if (charDirection == 0) {
                    drawX = (int) (drawX + height * scaleOffset * 0.9f);
                }
            }


        }

        // Reference dot width. Height 24 gives 24 * 0.16 = 3.84, plus scale / 2 when scale is
        // above 1.
        float charWidth = height * scaleOffset; // 根据高度取着重号的参考宽度
        if (fontAttrs.scale > 1.0F) { // 小于1.0F按照字体原来的高度计算
            charWidth += fontAttrs.scale/ 2.0F;
        }
        // Shadow offset is height/25 truncated, never below 1. Height 24 gives 0, raised to 1;
        // height 50 gives 2.
        int bullSize1 = (int) (height/ 25.0F); // 阴影偏移
        if (bullSize1 < 1)
            bullSize1 = 1;
        // Height 24 with factor 0.4 gives 9.6 before script scaling.
        float bullHeight = height * bullSize;//着重号的高度
        // 基于上标下标进行缩放处理
        float superScale;
        float subScale;
        // strikeMode 2 scales by SCRIPT[0] and strikeMode 1 by SCRIPT[2]; the other factor stays
        // 1.0. Later checks on superScale != 1 and subScale != 1 rely on at most one of them
        // differing.
        if (fontAttrs.strikeMode == 2) { // 上标
            superScale = FontFileParseKit.SCRIPT[0];
            charWidth *= superScale;
            if(isChangeWidth&&height>28){
                charWidth*= 0.8;
            }
            bullHeight *= superScale;
            // width is an int, so the compound multiply truncates. For example, 25 * 0.6 gives 15.
            width *= superScale;
            subScale = 1.0F;
        } else {
            if (fontAttrs.strikeMode == 1) { // 下标
                subScale = FontFileParseKit.SCRIPT[2];
                charWidth *= subScale;
                if(isChangeWidth&&height>28){
                    charWidth*= 0.8;
                }
                bullHeight *= subScale;
                width *= subScale;
            } else {
                subScale = 1.0F;
            }
            superScale = 1.0F;
        }

        // Floors of 1 keep the oval size and the offsets nonzero after scaling small heights down.
        if (charWidth < 1.0F)
            charWidth = 1.0F;
        if (bullHeight < 1.0F)
            bullHeight = 1.0F;
        if (width < 1)
            width = 1;

        float bullArgument = charWidth / 2.0F;
        // The mark is raised by its height less half its width. At height 24: charWidth 3.84 and
        // bullHeight 9.6 give 9.6 - 1.92 = 7.68.
        float bullRaiseHeight = bullHeight - bullArgument; // 根据 着重号高度和中间位置位基准生成
        float bullLeft = 0.0F;
        // Size 3 draws a glyph, so bullLeft stays 0. For script text, width / 2 is integer
        // division. Otherwise width 24 gives 24 / 1.8 - 1.92, about 11.41.
        if (fontAttrs.size != 3){
            if (fontAttrs.strikeMode != 0)
                // 偏移半个字符的位置
                bullLeft = width / 2;
            else
                // 左偏移量
                bullLeft = width / 1.8F - bullArgument;
            if (bullLeft < 0.0F)
                bullLeft = 0.0F;
        }
        // Nonzero whenever scale is not 1. It shifts the mark right for scale > 1 and left by a
        // third or a half of it otherwise.
        float bullHead_Move = 0;//计算点开头移动距离
        if (fontAttrs.scale != 1.0F)
            bullHead_Move = fontAttrs.scale * width / 4.0F;

        // direction signs the along-column offset in vertical text. It stays -1 only in the size
        // 2/3 vertical branch for charDirection 3; every other path sets it to 1.
        int direction = -1;
        float bullCell = 0.0F;
        // Size 1 positions the mark through drawX/drawY alone with bullCell 0. Sizes 2 and 3 push
        // it a whole cell (bullCell) away from the character.
        if(fontAttrs.size != 2 && fontAttrs.size != 3){
            if (isVertical) {
                // charDirection is matched both as a whole value and by its high nibble (>> 4), so
                // 1 and 0x1n take the same branch, as do 3 and 0x3n.
                if(charDirection != 1 && charDirection >> 4 != 1){
                    if(charDirection != 3 && charDirection >> 4 != 3){
                        if (charDirection == 0) {
                            drawX = (int) (drawX - (height > 20.0F ? height * 0.55F : height * 0.6F));
                            drawY = (int) (drawY - height * 0.8F);
                            if (superScale != 1.0F) {
                                drawX = (int) (drawX + 0.4F * height * superScale);
                                drawY = (int) (drawY + height * 0.6F * superScale);
                            } else if (subScale != 1.0F) {
                                drawX = (int) (drawX + 0.2F * height * subScale);
                                drawY = (int) (drawY + height * 0.6F * subScale);
                            }
                        }
                        direction = 1;// 着重号位置
                    }else{
                        if (isChangeWidth) {
                            if (superScale != 1.0F) {
                                drawY = (int) (drawY - height * superScale);
                            } else if (subScale != 1.0F) {
                                drawY = (int) (drawY - height * subScale);
                            } else {
                                drawY = (int) (drawY - height);
                            }
                            drawX = (int) (drawX - height * 0.05F);
                        } else {
                            drawX = (int) (drawX + height * 0.2F);
                            drawY -= width;
                        }
                        if (superScale != 1.0F) {
                            drawX = (int) (drawX + (height > 29.0F ? 0.06F * height : height * 0.1F) * superScale);
                        } else if (subScale != 1.0F) {
                            if (height > 29.0F) {
                                drawX = (int) (drawX + 0.05F * height * subScale);
                            } else {
                                drawX = (int) (drawX + 0.2F * height * subScale);
                            }
                        }
                    }
                }else{
                    if (isChangeWidth) {
                        drawX = (int) (drawX - (height > 15.0F ? 0.65F * height : height * 0.8F));
                    } else {
                        drawX = (int) (drawX - (height > 15.0F ? 0.4F * height : height * 0.55F));
                    }
                    if (superScale != 1.0F) {
                        drawX = (int) (drawX + height * 0.3F * superScale);
                    } else if (subScale != 1.0F) {
                        drawX = (int) (drawX + height * 0.3F * subScale);
                    }
                    direction = 1;
                }
            } else {
                if (fontAttrs.scale > 1.0F) {
                    drawX = (int) (drawX + bullHead_Move);
                } else {
                    if(isChangeWidth){
                        if(charDirection == 3){
                            drawY = (int) (drawY - height/8f);
                        }
                        drawX = (int) (drawX - bullHead_Move/3);
                    } else {
                        drawX = (int) (drawX - bullHead_Move/2);
                    }

                    // Only for a composite font whose normal family hash equals this constant, and
                    // only for heights strictly between 11 and 15, the mark moves up by 8% of the
                    // height. For example, height 14 lifts it by 1.12, truncated with drawY.
                    if (cmpstFont != null && cmpstFont.normalFamily.familyHash == 499763907 && height > 11.0f && height < 15.0f) {//特殊字体做特殊处理
                        drawY = (int) (drawY - 0.08f * height);
                    }

                    if (fontAttrs.strikeMode == 1) {
                        drawY = (int) (drawY + 0.27f * height * subScale);
                    } else if (fontAttrs.strikeMode == 2) {
                        if (charShift > 2.3f && charShift <= 4.0f) {
                            drawY = (int) (drawY + 0.18f * height * superScale);
                        } else {
                            drawY = (int) (drawY + 0.1f * height * superScale);
                        }
                    }
                }
                direction = 1;
            }
            // Script text widens the dot only after all positioning is done: by 1.5 when
            // isChangeWidth, otherwise by 1.2.
            if (isChangeWidth) {
                if(fontAttrs.strikeMode != 0)
                    charWidth *= 1.5f;
            } else if(fontAttrs.strikeMode != 0)
                charWidth *= 1.2f;
            bullCell = 0.0f;
        } else{
            if (isVertical) {
                if(charDirection == 1
                        || charDirection >> 4 == 1 ){
                    drawX = (int) (drawX - height * 0.3f);
                    bullCell = height;
                    direction = 1;
                }else if(charDirection == 3 || charDirection >> 4 == 3){
                    drawY = (int) (drawY - 0.4f * height);
                    bullCell = height;
                    direction = -1;
                }else {
                    if(charDirection == 0 || charDirection >> 4 == 3){
                        drawX = (int) (drawX - 0.2f * height);
                        drawY = (int) (drawY - height * 0.8f);
                    }
                    bullCell = height;
                    direction = 1;
                }

            } else {
                // Horizontal sizes 2 and 3 ignore bullRaiseHeight and lift the mark by a full
                // height, or by 0.7 of it for script text.
                bullCell = fontAttrs.strikeMode != 0 ? 0.7F * height : height;
                bullRaiseHeight = 0.0F;
                direction = 1;
            }

        }
        // Diameter is never below 2 pixels, so tiny fonts still show a dot.
        float bullRadius=(charWidth >= 2.0f ? charWidth : 2.0f);

        // Anti-aliasing is switched on only from height 12 upward. The matching call below
        // switches it off rather than restoring the earlier hint.
        if ((fontAttrs.size == 1) || (fontAttrs.size == 2)) {// 圆点着重号
            if (height >= 12.0f)
                mGraphics.setRenderingHint(RenderingHintKeys.KEY_ANTIALIASING,
                        RenderingHintKeys.VALUE_ANTIALIAS_ON);
            if (!isVertical) {
                // Bold italic draws a shadow offset by bullSize1, then a white fill, then the
                // outline on top. showType 2 skips the shadow and the fill.
                if (fontAttrs.italic == 1
                        && fontAttrs.bold) {
                    if (fontAttrs.bold && showType != 2) {
                        mGraphics.setColor(ColorValue.SHADOW);
                        mGraphics.fillOval(((int) bullLeft + drawX
                                        + bullSize1),
                                ((int) bullRaiseHeight + drawY + bullSize1 - (int) bullCell),
                                (int) bullRadius,
                                (int) bullRadius);
                        mGraphics.setColor(ColorValue.WHITE);
                        mGraphics.fillOval((int) bullLeft + drawX,
                                (int) bullRaiseHeight + drawY
                                        - (int) bullCell,
                                (int) bullRadius,
                                (int) bullRadius);
                        mGraphics.setColor(oldColor);
                    }
                    mGraphics.drawOval(drawX + (int) bullLeft,
                            drawY + (int) bullRaiseHeight - (int) bullCell,
                            (int) bullRadius,
                            (int) bullRadius);
                } else if (fontAttrs.italic == 1) {
                    mGraphics.drawOval(drawX + (int) bullLeft,
                            drawY + (int) bullRaiseHeight - (int) bullCell,
                            (int) bullRadius,
                            (int) bullRadius);
                } else if (fontAttrs.bold) {
                    if (showType != 2) {
                        mGraphics.setColor(ColorValue.SHADOW);
                        mGraphics.fillOval(((int) bullLeft + drawX + bullSize1),
                                ((int) bullRaiseHeight + drawY + bullSize1 - (int) bullCell),
                                (int) bullRadius,
                                (int) bullRadius);
                        mGraphics.setColor(oldColor);
                    }
                    mGraphics.fillOval(drawX + (int) bullLeft,
                            drawY + (int) bullRaiseHeight - (int) bullCell,
                            (int) bullRadius,
                            (int) bullRadius);
                } else {
                    // Styles 2 and 3 draw a gray oval, then a copy in the old color offset by one
                    // pixel: down-right for 3, up-left for 2. showType 2 draws a single black
                    // oval.
                    if (showType != 2) {
                        if (fontAttrs.italic == 3
                                || fontAttrs.italic == 2) {
                            mGraphics.setColor(StyleConstants.GRAY_COLOR);
                        }
                    } else {
                        mGraphics.setColor(ColorValue.BLACK);
                    }
                    mGraphics.fillOval((int) bullLeft + drawX,
                            (int) bullRaiseHeight + drawY - (int) bullCell,
                            (int) bullRadius,
                            (int) bullRadius);
                    mGraphics.setColor(oldColor);
                    if (showType != 2) {
                        if (fontAttrs.italic == 3){
                            mGraphics.fillOval(drawX + (int) (bullLeft + 1.0F),
                                    drawY + (int) (bullRaiseHeight + 1.0F)
                                            - (int) bullCell,
                                    (int) bullRadius,
                                    (int) bullRadius);
                        }else if (fontAttrs.italic == 2){
                            mGraphics.fillOval(drawX + (int) (bullLeft - 1.0F),
                                    drawY + (int) (bullRaiseHeight - 1.0F)
                                            - (int) bullCell,
                                    (int) bullRadius,
                                    (int) bullRadius);
                        }
                    }
                }
            } else {
                // Vertical text swaps the axes: the raise plus the cell goes along x, and the side
                // offset times direction goes along y.
                if (fontAttrs.italic == 1 && fontAttrs.bold) {
                    if (fontAttrs.bold && showType != 2) {
                        mGraphics.setColor(ColorValue.SHADOW);
                        mGraphics.fillOval(((int) (bullRaiseHeight + bullCell) + drawX + bullSize1),
                                ((int) bullLeft * direction + drawY + bullSize1),
                                (int) bullRadius,
                                (int) bullRadius);
                        mGraphics.setColor(ColorValue.WHITE);
                        mGraphics.fillOval(((int) (bullRaiseHeight + bullCell) + drawX),
                                ((int) bullLeft * direction + drawY),
                                (int) bullRadius,
                                (int) bullRadius);
                        mGraphics.setColor(oldColor);
                    }
                    mGraphics.drawOval((drawX + (int) (bullRaiseHeight + bullCell)),
                            (drawY + (int) bullLeft * direction),
                            (int) bullRadius,
                            (int) bullRadius);
                } else if (fontAttrs.italic == 1) {
                    mGraphics.drawOval((drawX + (int) (bullRaiseHeight + bullCell)),
                            (drawY + (int) bullLeft * direction),
                            (int) bullRadius,
                            (int) bullRadius);
                } else if (fontAttrs.bold) {
                    if (showType != 2) {
                        mGraphics.setColor(ColorValue.SHADOW);
                        mGraphics.fillOval(((int) (bullCell + bullRaiseHeight) + drawX + bullSize1),
                                ((int) bullLeft * direction + drawY + bullSize1),
                                (int) bullRadius,
                                (int) bullRadius);
                        mGraphics.setColor(oldColor);
                    }
                    mGraphics.fillOval((drawX + (int) (bullRaiseHeight + bullCell)),
                            (drawY + (int) bullLeft * direction),
                            (int) bullRadius,
                            (int) bullRadius);
                } else {
                    if (showType != 2) {
                        if (fontAttrs.italic == 3
                                || fontAttrs.italic == 2) {
                            mGraphics.setColor(StyleConstants.GRAY_COLOR);
                        }
                    } else {
                        mGraphics.setColor(ColorValue.BLACK);
                    }
                    float cellX = bullRaiseHeight + bullCell;
                    float sign = direction;
                    // direction is +1 or -1, so multiplying cellY by direction again gives back
                    // bullLeft truncated toward zero. For example, bullLeft 11.4 with direction -1
                    // gives cellY -11.4, cast to -11, times -1 is 11.
                    float cellY = bullLeft * sign;
                    mGraphics.fillOval(((int) cellX + drawX),
                            ((int) cellY * direction + drawY),
                            (int) bullRadius,
                            (int) bullRadius);
                    if (showType != 2 && (fontAttrs.italic == 3 || fontAttrs.italic == 2)) {
                        // In vertical text the one-pixel offset copy is filled white, while
                        // horizontal text uses the old color.
                        mGraphics.setColor(ColorValue.WHITE);
                        if (fontAttrs.italic == 3) {
                            mGraphics.fillOval((drawX + (int) (cellX + 1)),
                                    (drawY + (int) (cellY + sign) * direction),
                                    (int) bullRadius,
                                    (int) bullRadius);

                        } else if (fontAttrs.italic == 2) {
                            mGraphics.fillOval((drawX + (int) (cellX - 1)),
                                    (drawY + (int) (cellY - sign) * direction),
                                    (int) bullRadius,
                                    (int) bullRadius);

                        }
                    }
                }

            }
            if (height >= 12.0f)
                mGraphics.setRenderingHint(RenderingHintKeys.KEY_ANTIALIASING,
                        RenderingHintKeys.VALUE_ANTIALIAS_OFF);
        }else if(fontAttrs.size == 3){
            //顿号
            if (mark == null) {
                // Created once on first use and shared by every instance, since the field is
                // static.
                mark = new char[]{'\u3001'};
            }
            // The current font is saved here and put back after the glyph is drawn. The mark font
            // is taken by name at the text height.
            FontSpec tFont = mGraphics.getFont();
            CompatFont mFont = FontCache.getFontByName("宋体",
                    0, height);
            // The glyph sits 0.6 of the width along the column in vertical text. For example,
            // width 20 gives 12.
            float arg2 = width * 0.6f;
            mGraphics.setFont(getDirectionFont(drawX,drawY,mFont,(byte) 0,isVertical,false,charSpace));
            if (isVertical) {
                //竖向
                if(fontAttrs.italic == 1 && fontAttrs.bold){//先输出阴影，再填充白色，再输出字符
                    if (fontAttrs.bold && showType != 2) {
                        mGraphics.setColor(ColorValue.SHADOW);
                        int markX = (int) (bullRaiseHeight + bullCell) + drawX;
                        int markY = (int) arg2 * direction + drawY;
                        mGraphics.drawChars(mark, 0, 1,
                                markX + bullSize1,
                                markY + bullSize1);
                        mGraphics.setColor(ColorValue.WHITE);
                        mGraphics.drawChars(mark, 0, 1,
                                markX,
                                markY);
                        mGraphics.setColor(oldColor);
                    }
                    mGraphics.drawChars(mark,
                            0, 1, (int) (bullRaiseHeight + bullCell) + drawX, (int) arg2 * direction + drawY);

                }else if(fontAttrs.italic == 1){
                    drawOutline(mGraphics, mark,0,1,
                            drawX + (int) (bullRaiseHeight + bullCell),
                            drawY + (int) arg2 * direction,
                            mFont,true,0);
                }else if(fontAttrs.bold){
                    if (showType != 2) {
                        mGraphics.setColor(ColorValue.SHADOW);
                        mGraphics.drawChars(mark, 0, 1,
                                (int) (bullCell + bullRaiseHeight) + drawX + bullSize1,
                                (int) arg2 * direction + drawY + bullSize1);
                        mGraphics.setColor(oldColor);
                    }
                    mGraphics.drawChars(mark,
                            0, 1, (int) (bullRaiseHeight + bullCell) + drawX,
                            (int) arg2 * direction + drawY);
                }else{
                    if (showType != 2){
                        if(fontAttrs.italic == 3 ||
                                fontAttrs.italic == 2){
                            mGraphics.setColor(StyleConstants.GRAY_COLOR);
                        }
                    }else{
                        mGraphics.setColor(ColorValue.BLACK);
                    }
                    float cellX = bullRaiseHeight + bullCell;
                    float sign = direction;
                    float cellY = arg2 * sign;
                    mGraphics.drawChars(mark,
                            0, 1, (int) cellX + drawX, (int) cellY * direction + drawY);
                    //画阴影
                    if (showType != 2 && (fontAttrs.italic == 3 || fontAttrs.italic == 2)){
                        mGraphics.setColor(ColorValue.WHITE);
                        if(fontAttrs.italic == 3){
                            mGraphics.drawChars(mark,
                                    0, 1, drawX + (int) (cellX + 1),
                                    (int) (cellY + sign) * direction + drawY);
                        }else if(fontAttrs.italic == 2){
                            mGraphics.drawChars(mark,
                                    0, 1, drawX + (int) (cellX - 1),
                                    (int) (cellY - sign) * direction + drawY);
                        }
                    }
                }

            }else{
                if(fontAttrs.italic == 1 && fontAttrs.bold){
                    if (fontAttrs.bold && showType != 2) {
                        mGraphics.setColor(ColorValue.SHADOW);
                        int markY = (int) bullRaiseHeight + drawY;
                        mGraphics.drawChars(mark, 0, 1,
                                drawX + bullSize1,
                                markY + bullSize1 - (int) bullCell);
                        mGraphics.setColor(ColorValue.WHITE);
                        mGraphics.drawChars(mark, 0, 1,
                                drawX,
                                markY - (int) bullCell);
                        mGraphics.setColor(oldColor);
                    }
                    mGraphics.drawChars(mark,
                            0, 1, drawX,
                            drawY + (int) bullRaiseHeight - (int) bullCell);

                }else if(fontAttrs.italic == 1){
                    drawOutline(mGraphics, mark,0,1,
                            drawX,
                            drawY + (int) bullRaiseHeight - (int) bullCell,
                            mFont,true,0);
                }else if(fontAttrs.bold){
                    if (showType != 2) {
                        mGraphics.setColor(ColorValue.SHADOW);
                        mGraphics.drawChars(mark, 0, 1,
                                drawX + bullSize1,
                                (int) bullRaiseHeight + drawY + bullSize1 - (int) bullCell);
                        mGraphics.setColor(oldColor);
                    }
                    mGraphics.drawChars(mark,
                            0, 1, drawX,
                            drawY + (int) bullRaiseHeight - (int) bullCell);
                }else{
                    if (showType != 2){
                        if(fontAttrs.italic == 3 ||
                                fontAttrs.italic == 2){
                            mGraphics.setColor(StyleConstants.GRAY_COLOR);
                        }
                    }else{
                        mGraphics.setColor(ColorValue.BLACK);
                    }
                    int cell = (int) bullCell;
                    mGraphics.drawChars(mark,
                            0, 1, drawX,
                            (int) bullRaiseHeight + drawY - cell);
                    mGraphics.setColor(oldColor);
                    //画阴影
                    if (showType != 2){
                        if(fontAttrs.italic == 3){
                            mGraphics.drawChars(mark,
                                    0, 1, 1 + drawX,
                                    drawY + (int) (bullRaiseHeight + 1.0F) - cell);

                        }else if(fontAttrs.italic == 2){
                            mGraphics.drawChars(mark,
                                    0, 1, drawX - 1,
                                    drawY + (int) (bullRaiseHeight - 1.0F) - cell);
                        }

                    }
                }
            }
            mGraphics.setFont(tFont);
        }
        // Color and paint are restored on every path. The font is only swapped, and restored, in
        // the size 3 branch.
        mGraphics.setColor(oldColor);// 恢复旧颜色
        mGraphics.setPaint(oldPaint);
    }



}
