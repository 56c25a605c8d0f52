package emo.commonkit.font;

import android.graphics.Canvas;
import android.graphics.Paint;
import com.android.awt.graphics.BasicStroke2;
import com.android.awt.graphics.Graphics2;
import com.android.awt.graphics.Rect2;
import com.android.awt.graphics.Stroke;
import emo.commonkit.pool.PooledItem;
import emo.simpletext.layout.CharStyle;

public class FontGraphics extends Graphics2 implements PooledItem, ShapeContentWriter {

    private Paint linePaint = new Paint();

    private CharStyle fontAttrs = CharStyle.DEFAULT;

    protected Canvas canvas;

    Graphics2 mGraphics;

    /**
     * 字体大小
     */
    private int fontSize;

    private int alpha = 255;

    /**
     * Draws one decoration line of style fontStyle for a run at (x0, y0), with size given before
     * scale is applied. When isEmulate is set, the line runs vertically and w is measured down
     * from y. Styles other than 2 to 18 draw nothing. Canvas branches reset linePaint after
     * drawing. The mGraphics branches that change the stroke put the previous stroke back.
     */
    private void drawUnderline0(float x0, float y0, float width, float height, int fontStyle,
                                boolean is2PtInt, boolean isEmulate, float scale) {

        // Positions and width are truncated after scaling, while height rounds half up. Example:
        // height 0.6 at scale 1.5 gives 0.9 + 0.5, so h is 1.
        int x = (int) (x0 * scale);
        int y = float2Int4Underline(y0 * scale);
        int w = (int) (width * scale);
        int h = (int) (height * scale + 0.5f);
        // emuS is the integer part of scale when zoomed in and 0 at scale 1 or below. The wave
        // styles step by emuS * 2 + 6 pixels per period, so scale 2.5 gives emuS 2 and a 10 pixel
        // period.
        int emuS = (scale > 1) ? (int) scale : 0;

        // At least one pixel, so the widths derived below never fall to zero from h.
        if (h < 1) {
            h = 1;
        }

        // Line widths derived from h. Example: h = 2 gives hals 1.52 and yhld 1.8.
        float hals = 0.76f * h;
        float yhld = 0.9f * h;

        // Both widths are multiplied by 2.5 and floored at 2. Example: h = 1 gives hals 1.9,
        // raised to 2, and yhld 2.25.
        if (is2PtInt) {
            hals *= 2.5;
            yhld *= 2.5;

            if (hals < 2) {
                hals = 2;
            }
            if (yhld < 2) {
                yhld = 2;
            }
        }

        // yhld is never below 1.5 for any style.
        if (yhld < 1.5f) {
            yhld = 1.5f;
        }

        // 绘制时使用当前透明度，结束后恢复原透明度
        int saveAlpha = linePaint.getAlpha();
        linePaint.setAlpha(alpha);
        // Stroke width for style 16 below scale 3, and the wave amplitude for style 17 unless its
        // own value reaches 2.
        int hun = 2;

        if (!isEmulate) {
            switch (fontStyle) {
                case 2: {
                    // Both ends are pulled in by about half the rounded width aw, so the span
                    // drawn is always e - d = w - aw; an odd aw puts the extra pixel on the right.
                    // Example: x = 10, w = 40, hals = 2.6 gives aw 3, awB 1, d 11, e 48, span 37.
                    int aw = (int) (0.5f + hals);
                    int awB = aw / 2;
                    int d = x + awB;
                    int e = x + w - (aw % 2 != 0 ? awB + 1 : awB);
                    // With italic set and a width of at least 2, a filled rect is drawn instead of
                    // a stroked line; from 3 up its height is one less than hals.
                    if (hals >= 2f && fontAttrs.italic == 1) {
                        if (hals >= 3f) {
                            this.mGraphics.drawRect(d, y, e - d, (int) (hals - 1));
                        } else {
                            this.mGraphics.drawRect(d, y, e - d, (int) hals);
                        }
                    } else {
                        // At width 1 or less setLinePaint is skipped, so the line uses linePaint
                        // as it stands, with only its alpha set here.
                        if (hals > 1) {
                            this.mGraphics.getStroke();
                            setLinePaint(fontStyle, FontCache.getPaintFont(fontStyle, hals, null));
                        }
                        canvas.drawLine(d, y, e, y, linePaint);
                        linePaint.reset();
                    }
                    break;
                }
                case 3: {
                    int aw = (int) (hals + 0.5f);
                    int awB = aw / 2;
                    int d = x + awB;
                    // The right end reaches one pixel further than in style 2.
                    int e = x + w - (aw % 2 != 0 ? awB + 1 : awB) + 1;
                    // The upper line sits about one scaled unit above y, rounded. Example: y = 20,
                    // scale 1.5 gives f = 19; with h = 2, g = 22 and the stroked lower line lands
                    // at 25.
                    int f = (int) (y - scale + 0.5f);
                    int g = y + h;
                    if (hals >= 3f && fontAttrs.italic == 1) {
                        int rectH = (int) (hals - 1);
                        this.mGraphics.drawRect(d, f, e - d, rectH);
                        this.mGraphics.drawRect(d, g, e - d, rectH);
                    } else {
                        if (hals > 1) {
                            this.mGraphics.getStroke();
                            setLinePaint(fontStyle, FontCache.getPaintFont(fontStyle, hals, null));
                        }
                        canvas.drawLine(d, f, e, f, linePaint);
                        canvas.drawLine(d, g + (h + 1), e, g + (h + 1), linePaint);
                        linePaint.reset();
                    }
                    break;
                }
                case 4: {
                    // This style uses yhld for the inset, and dotW = 1.5 * yhld as the width.
                    // Example: yhld 1.8 gives aw 2 and dotW 2.7.
                    int aw = (int) (0.5f + yhld);
                    float dotW = yhld * 1.5f;
                    int awB = aw / 2;
                    int d = x + awB;
                    int e = x + w - (aw % 2 != 0 ? awB + 1 : awB);
                    if (dotW >= 3f && fontAttrs.italic == 1) {
                        this.mGraphics.drawRect(d, y, e - d, (int) dotW);
                    } else {
                        this.mGraphics.getStroke();
                        setLinePaint(fontStyle, FontCache.getPaintFont(fontStyle,
                                scale > 3 && fontSize <= 24 ? dotW + 3 : dotW, null));
                        canvas.drawLine(d, y, e, y, linePaint);
                        linePaint.reset();
                    }
                    break;
                }
                case 5: {
                    this.mGraphics.getStroke();
                    // ht scales the pattern lengths passed to getPaintFont with zoom, with a floor
                    // of 2. Example: scale 1.5 gives {3, 3}.
                    int ht = (int) (scale * 2);
                    ht = ht <= 2 ? 2 : ht;
                    float[] paintArgs = {ht, ht};
                    BasicStroke2 newStroke = FontCache.getPaintFont(fontStyle, hals, paintArgs);
                    int gss = (int) (hals + 0.5f);
                    int missIon = gss / 2;
                    setLinePaint(fontStyle, newStroke);
                    canvas.drawLine(x + missIon, y, x + w - (gss % 2 != 0 ? missIon + 1 : missIon), y, linePaint);
                    linePaint.reset();
                    break;
                }
                case 6: {
                    this.mGraphics.getStroke();
                    // Styles 6, 8, 10, 12 and 14 use 1.8 * yhld as width, while 5, 7, 9, 11 and 13
                    // use hals. Example: h = 2 gives lineW 3.24 against hals 1.52.
                    float lineW = yhld * 1.8f;
                    int ht = (int) (scale * 2);
                    ht = ht <= 2 ? 2 : ht;
                    float[] paramDuoG = {ht, ht};
                    BasicStroke2 duoGStroke = FontCache.getPaintFont(fontStyle, lineW, paramDuoG);
                    this.mGraphics.setStroke(duoGStroke);
                    int gssd = (int) (lineW + 0.5f);
                    int i0d = gssd / 2;
                    setLinePaint(fontStyle, duoGStroke);
                    canvas.drawLine(x + i0d, y, x + w - (gssd % 2 != 0 ? i0d + 1 : i0d), y, linePaint);
                    linePaint.reset();
                    break;
                }
                case 7: {
                    this.mGraphics.getStroke();
                    // Styles 7 and 8 use 4 * scale and styles 9 and 10 use 8 * scale, each with
                    // the pattern {2ht, ht}. Example: scale 1 gives {8, 4} here and {16, 8} for
                    // style 9.
                    int ht = (int) (scale * 4);
                    if (ht <= 2) {
                        ht = 2;
                    }
                    BasicStroke2 strokef = FontCache.getPaintFont(fontStyle, hals, new float[]{ht * 2, ht});
                    int gss = (int) (hals + 0.5f);
                    int half = gss / 2;
                    setLinePaint(fontStyle, strokef);
                    canvas.drawLine(x + half, y, x + w - (gss % 2 != 0 ? half + 1 : half), y, linePaint);
                    linePaint.reset();
                    break;
                }
                case 8: {
                    this.mGraphics.getStroke();
                    float lineW = yhld * 1.8f;
                    int ht = (int) (scale * 4);
                    if (ht <= 2) {
                        ht = 2;
                    }
                    BasicStroke2 stroke = FontCache.getPaintFont(fontStyle, lineW, new float[]{ht * 2, ht});
                    int gssss = (int) (lineW + 0.5f);
                    int i0ssss = gssss / 2;
                    setLinePaint(fontStyle, stroke);
                    canvas.drawLine(x + i0ssss, y, x + w - (gssss % 2 != 0 ? i0ssss + 1 : i0ssss), y, linePaint);
                    linePaint.reset();
                    break;
                }
                case 9: {
                    this.mGraphics.getStroke();
                    int ht = (int) (scale * 8);
                    if (ht <= 2) {
                        ht = 2;
                    }
                    BasicStroke2 newstroke = FontCache.getPaintFont(fontStyle, hals, new float[]{ht * 2, ht});
                    int gss = (int) (hals + 0.5f);
                    int i0 = gss / 2;
                    setLinePaint(fontStyle, newstroke);
                    canvas.drawLine(x + i0, y, x + w - (gss % 2 != 0 ? i0 + 1 : i0), y, linePaint);
                    linePaint.reset();
                    break;
                }
                case 10: {
                    this.mGraphics.getStroke();
                    float lineW = yhld * 1.8f;
                    int ht = (int) (scale * 8);
                    if (ht <= 2) {
                        ht = 2;
                    }
                    BasicStroke2 strokenew = FontCache.getPaintFont(fontStyle, lineW, new float[]{ht * 2, ht});
                    int gss0 = (int) (lineW + 0.5f);
                    int i01 = gss0 / 2;
                    setLinePaint(fontStyle, strokenew);
                    canvas.drawLine(x + i01, y, x + w - (gss0 % 2 != 0 ? i01 + 1 : i01), y, linePaint);
                    linePaint.reset();
                    break;
                }
                case 11: {
                    this.mGraphics.getStroke();
                    // Styles 11 to 14 floor ht at 1, not 2, and use patterns of four or six
                    // lengths.
                    int ht = (int) (scale * 2);
                    ht = ht <= 1 ? 1 : ht;
                    float[] paramDuo = {ht, ht, 4f * ht, ht};
                    BasicStroke2 strokenew = FontCache.getPaintFont(fontStyle, hals, paramDuo);
                    int gss01 = (int) (hals + 0.5f);
                    int i03 = gss01 / 2;
                    setLinePaint(fontStyle, strokenew);
                    canvas.drawLine(x + i03, y, x + w - (gss01 % 2 != 0 ? i03 + 1 : i03), y, linePaint);
                    linePaint.reset();
                    break;
                }
                case 12: {
                    this.mGraphics.getStroke();
                    float lineW = yhld * 1.8f;
                    int ht = (int) (scale * 2);
                    ht = ht <= 1 ? 1 : ht;
                    float[] bfDuo = {ht, ht, 4f * ht, ht};
                    BasicStroke2 strokeWithObjectPair = FontCache.getPaintFont(fontStyle, lineW, bfDuo);
                    int gss011 = (int) (lineW + 0.5f);
                    int i031 = gss011 / 2;
                    setLinePaint(fontStyle, strokeWithObjectPair);
                    canvas.drawLine(x + i031, y, x + w - (gss011 % 2 != 0 ? i031 + 1 : i031), y, linePaint);
                    linePaint.reset();
                    break;
                }
                case 13: {
                    this.mGraphics.getStroke();
                    int ht = (int) (scale * 2);
                    if (ht <= 1) {
                        ht = 1;
                    }
                    float[] pairPointDuo = {ht, ht, ht * 3, ht, ht, ht};
                    BasicStroke2 strokeWithObjectPair = FontCache.getPaintFont(fontStyle, hals, pairPointDuo);
                    int gss0111 = (int) (hals + 0.5f);
                    int i0311 = gss0111 / 2;
                    setLinePaint(fontStyle, strokeWithObjectPair);
                    canvas.drawLine(x + i0311, y, x + w - (gss0111 % 2 != 0 ? i0311 + 1 : i0311), y, linePaint);
                    linePaint.reset();
                    break;
                }
                case 14: {
                    this.mGraphics.getStroke();
                    float lineW = yhld * 1.8f;
                    int ht = (int) (scale * 2);
                    if (ht <= 1) {
                        ht = 1;
                    }
                    float[] realPoint = {ht, ht, ht, ht, ht * 3, ht};
                    BasicStroke2 strokeWithObjectPair = FontCache.getPaintFont(fontStyle, lineW, realPoint);
                    int gss01111 = (int) (lineW + 0.5f);
                    int i03111 = gss01111 / 2;
                    setLinePaint(fontStyle, strokeWithObjectPair);
                    canvas.drawLine(x + i03111, y, x + w - (gss01111 % 2 != 0 ? i03111 + 1 : i03111), y, linePaint);
                    linePaint.reset();
                    break;
                }
                case 15: {
                    // 折线：每段先向下再回到基线
                    int il = w + x;
                    // One period runs down to y + pn at x + 3 + emuS and back to y at its end. A
                    // period cut short by il stops exactly at il, with its end height computed by
                    // integer division from how much of the period is left. Example: h = 2 gives
                    // pn 5 and, with emuS 0, a 6 pixel period.
                    int pn = (int) (h * 2.5f);
                    // Raises the wave one pixel above the scaled baseline.
                    y--;
                    for (; x < il; x += emuS * 2 + 6) {
                        int j1 = x + 3 + emuS;
                        if (j1 >= il) {
                            int seg = emuS + 3;
                            this.mGraphics.drawLine(x, y, il, (seg - il + x) * pn / seg + y);
                        } else {
                            int j2 = x + 6 + emuS * 2;
                            if (j2 >= il && j1 < il) {
                                int peak = y + pn;
                                this.mGraphics.drawLine(x, y, j1, peak);
                                this.mGraphics.drawLine(j1, peak, il, (emuS * 2 + 6 + x - il) * pn / (emuS + 3) + y);
                            } else {
                                int peak = y + pn;
                                this.mGraphics.drawLine(x, y, j1, peak);
                                this.mGraphics.drawLine(j1, peak, j2, y);
                            }
                        }
                    }
                    break;
                }
                case 16: {
                    Stroke stroke = this.mGraphics.getStroke();
                    // Width 2 below scale 3, otherwise 2 + (int)(scale - 2). Example: scale 4.5
                    // gives 4.
                    this.mGraphics.setStroke(FontCache.getPaintFont(fontStyle,
                            scale >= 3f ? 2 + (int) (scale - 2f) : hun, null));
                    int il = w + x;
                    int pn1 = (int) (h * 1.4f);
                    // Below font size 20 this draws flat steps alternating between y and y + pn1.
                    // From 20 up it draws a wave starting at top = y - 0.8 * pn1. Example: y = 20,
                    // pn1 2 gives top 18.
                    if (fontSize < 20) {
                        for (; x < il; x += emuS * 2 + 6) {
                            int j1 = x + 3;
                            int j2 = j1 + emuS;
                            if (j2 >= il) {
                                this.mGraphics.drawLine(x, y, il, (j1 - il + emuS) * pn1 / (emuS + 3) + y);
                            } else {
                                this.mGraphics.drawLine(x, y, j2, y);
                                int low = y + pn1;
                                this.mGraphics.drawLine(j2, low, x + 6 + emuS + emuS, low);
                            }
                        }
                    } else {
                        int top = (int) (y - pn1 * 0.8f);
                        for (; x < il; x += emuS * 2 + 6) {
                            int j1 = x + 3;
                            int j2 = j1 + emuS;
                            if (j2 >= il) {
                                int seg = emuS + 3;
                                this.mGraphics.drawLine(x, top, il, (seg - il + x) * pn1 / seg + top);
                            } else {
                                int next = x + 6 + emuS * 2;
                                if (next >= il && j2 < il) {
                                    int low = top + pn1;
                                    this.mGraphics.drawLine(x, top, j2, low);
                                    this.mGraphics.drawLine(j1, low, il, (emuS * 2 + 6 + x - il) * pn1 / (emuS + 3) + top);
                                } else {
                                    int low = top + pn1;
                                    this.mGraphics.drawLine(x, top, j2, low);
                                    this.mGraphics.drawLine(j1, low, next, top);
                                }
                            }
                        }
                    }
                    this.mGraphics.setStroke(stroke);
                    break;
                }
                case 17: {
                    // 双折线
                    Stroke stroketemp = this.mGraphics.getStroke();
                    this.mGraphics.setStroke(FontCache.getPaintFont(fontStyle, 1f, null));
                    // far stops one pixel before the end of the run. The amplitude hun is 1.4h
                    // below font size 20 something like 22 and 0.8h from 22 up, but it is only
                    // used when it reaches 2; otherwise it stays 2.
                    int far = w + x - 1;
                    int indexMiaoxian = (int) (fontSize < 22 ? h * 1.4f : h * 0.8f);
                    if (indexMiaoxian >= 2) {
                        hun = indexMiaoxian;
                    }
                    // Two parallel waves: the first is raised by 2 pixels and the second starts at
                    // y + hun - 1. Example: y = 20, hun 2 gives waves at 18 and 21.
                    int y2 = y + hun - 1;
                    y -= 2;
                    // Same period as the other waves: 6 + emuS * 2.
                    for (; x < far; x += 6, x += emuS * 2) {
                        int i1 = x + 3 + emuS;
                        if (i1 >= far) {
                            int seg = emuS + 3;
                            int dy = (seg - far + x) * hun / seg;
                            this.mGraphics.drawLine(x, y, far, y + dy);
                            this.mGraphics.drawLine(x, y2, far, dy + y2);
                        } else {
                            int next = x + 6 + emuS * 2;
                            if (next >= far && i1 < far) {
                                int peak = y + hun;
                                this.mGraphics.drawLine(x, y, i1, peak);
                                int dy = (emuS * 2 + 6 + x - far) * hun / (emuS + 3);
                                this.mGraphics.drawLine(i1, peak, far, y + dy);
                                int peak2 = y2 + hun;
                                this.mGraphics.drawLine(x, y2, i1, peak2);
                                this.mGraphics.drawLine(i1, peak2, far, dy + y2);
                            } else {
                                int peak = y + hun;
                                this.mGraphics.drawLine(x, y, i1, peak);
                                this.mGraphics.drawLine(i1, peak, next, y);
                                int peak2 = y2 + hun;
                                this.mGraphics.drawLine(x, y2, i1, peak2);
                                this.mGraphics.drawLine(i1, peak2, next, y2);
                            }
                        }
                    }
                    this.mGraphics.setStroke(stroketemp);
                    break;
                }
                case 18: {
                    Stroke oldStroke = this.mGraphics.getStroke();
                    this.mGraphics.setStroke(FontCache.getPaintFont(fontStyle, 1f, new float[]{1f, 1f}));
                    int aw = (int) (hals + 0.5f);
                    int awB = aw / 2;
                    this.mGraphics.drawLine(x + awB, y, x + w - (aw % 2 != 0 ? awB + 1 : awB), y);
                    this.mGraphics.setStroke(oldStroke);
                    break;
                }
                default:
                    break;
            }
        } else {
            // isEmulate 时下划线沿竖直方向绘制
            switch (fontStyle) {
                // Vertical branch: x is the fixed column and every inset applies to top and bottom
                // instead of left and right.
                case 2: {
                    int aw = (int) (0.5f + hals);
                    int awB = aw / 2;
                    int top = y + awB;
                    int bottom = w + y - (aw % 2 != 0 ? awB + 1 : awB);
                    if (hals >= 3f && fontAttrs.italic == 1) {
                        this.mGraphics.drawRect(x, y, (int) (hals - 1), bottom - top);
                    } else {
                        if (hals > 1) {
                            this.mGraphics.getStroke();
                            setLinePaint(fontStyle, FontCache.getPaintFont(fontStyle, hals, null));
                        }
                        canvas.drawLine(x, top, x, bottom, linePaint);
                        linePaint.reset();
                    }
                    break;
                }
                case 3: {
                    int aw = (int) (hals + 0.5f);
                    int awB = aw / 2;
                    int top = y + awB;
                    int bottom = y + w - (aw % 2 != 0 ? awB + 1 : awB);
                    // The second line sits left of x by h plus scale, rounded. Example: x = 50, h
                    // = 2, scale 1.5 gives 47.
                    int left = (int) (x - h - scale + 0.5f);
                    if (hals >= 3f && fontAttrs.italic == 1) {
                        int rectW = (int) (hals - 1);
                        this.mGraphics.drawRect(x, top, rectW, bottom - top);
                        this.mGraphics.drawRect(left, top, rectW, bottom - top);
                    } else {
                        if (hals > 1) {
                            this.mGraphics.getStroke();
                            setLinePaint(fontStyle, FontCache.getPaintFont(fontStyle, hals, null));
                        }
                        canvas.drawLine(x, top, x, bottom, linePaint);
                        canvas.drawLine(left, top, left, bottom, linePaint);
                        linePaint.reset();
                    }
                    break;
                }
                case 4: {
                    int aw = (int) (0.5f + yhld);
                    float dotW = yhld * 1.5f;
                    int awB = aw / 2;
                    int top = y + awB;
                    int bottom = w + y - (aw % 2 != 0 ? awB + 1 : awB);
                    if (hals >= 3f && fontAttrs.italic == 1) {
                        this.mGraphics.drawRect(x, y, (int) dotW, bottom - top);
                    } else {
                        // This draws through mGraphics with a temporary stroke instead of
                        // linePaint.
                        Stroke stroke2 = this.mGraphics.getStroke();
                        this.mGraphics.setStroke(FontCache.getPaintFont(fontStyle,
                                scale > 3 && fontSize <= 24 ? dotW + 3 : dotW, null));
                        this.mGraphics.drawLine(x, top, x, bottom);
                        this.mGraphics.setStroke(stroke2);
                    }
                    break;
                }
                case 5: {
                    Stroke stroke = this.mGraphics.getStroke();
                    int ht = (int) (scale * 2);
                    ht = ht <= 2 ? 2 : ht;
                    this.mGraphics.setStroke(FontCache.getPaintFont(fontStyle, hals, new float[]{ht, ht}));
                    int gss = (int) (hals + 0.5f);
                    int half = gss / 2;
                    this.mGraphics.drawLine(x, y + half, x, y + w - (gss % 2 != 0 ? half + 1 : half));
                    this.mGraphics.setStroke(stroke);
                    break;
                }
                case 6: {
                    Stroke stroke = this.mGraphics.getStroke();
                    float lineW = yhld * 1.8f;
                    int ht = (int) (scale * 2);
                    ht = ht <= 2 ? 2 : ht;
                    this.mGraphics.setStroke(FontCache.getPaintFont(fontStyle, lineW, new float[]{ht, ht}));
                    int gss = (int) (lineW + 0.5f);
                    int half = gss / 2;
                    this.mGraphics.drawLine(x, y + half, x, y + w - (gss % 2 != 0 ? half + 1 : half));
                    this.mGraphics.setStroke(stroke);
                    break;
                }
                case 7: {
                    Stroke stroke = this.mGraphics.getStroke();
                    int ht = (int) (scale * 4);
                    if (ht <= 2) {
                        ht = 2;
                    }
                    this.mGraphics.setStroke(FontCache.getPaintFont(fontStyle, hals, new float[]{ht * 2, ht}));
                    int gss = (int) (hals + 0.5f);
                    int half = gss / 2;
                    // 贴近裁剪区右边缘时左移，避免被裁掉
                    Rect2 clipBounds = this.mGraphics.getClipBounds();
                    // Math.abs also matches a column one pixel right of the clip edge. differ 0
                    // moves left by 1; differ 1 moves left by scale + 1 truncated, so scale 2
                    // moves by 3.
                    int differ = Math.abs(clipBounds.x + clipBounds.width - x);
                    if (differ == 0) {
                        x--;
                    } else if (differ == 1) {
                        x = (int) (x - (scale + 1));
                    }
                    this.mGraphics.drawLine(x, y + half, x, y + w - (gss % 2 != 0 ? half + 1 : half));
                    this.mGraphics.setStroke(stroke);
                    break;
                }
                case 8: {
                    Stroke stroke = this.mGraphics.getStroke();
                    float lineW = yhld * 1.8f;
                    int ht = (int) (scale * 4);
                    ht = ht <= 2 ? 2 : ht;
                    this.mGraphics.setStroke(FontCache.getPaintFont(fontStyle, lineW, new float[]{ht * 2, ht}));
                    int gss = (int) (lineW + 0.5f);
                    int half = gss / 2;
                    this.mGraphics.drawLine(x, y + half, x, y + w - (gss % 2 != 0 ? half + 1 : half));
                    this.mGraphics.setStroke(stroke);
                    break;
                }
                case 9: {
                    Stroke stroke = this.mGraphics.getStroke();
                    int ht = (int) (scale * 8);
                    if (ht <= 2) {
                        ht = 2;
                    }
                    this.mGraphics.setStroke(FontCache.getPaintFont(fontStyle, yhld, new float[]{ht * 2, ht}));
                    int gss = (int) (hals + 0.5f);
                    int half = gss / 2;
                    this.mGraphics.drawLine(x, y + half, x, y + w - (gss % 2 != 0 ? half + 1 : half));
                    this.mGraphics.setStroke(stroke);
                    break;
                }
                case 10: {
                    Stroke stroke = this.mGraphics.getStroke();
                    float lineW = yhld * 1.8f;
                    int ht = (int) (scale * 8);
                    if (ht <= 2) {
                        ht = 2;
                    }
                    this.mGraphics.setStroke(FontCache.getPaintFont(fontStyle, lineW, new float[]{ht * 2, ht}));
                    int gss = (int) (lineW + 0.5f);
                    int half = gss / 2;
                    this.mGraphics.drawLine(x, y + half, x, y + w - (gss % 2 != 0 ? half + 1 : half));
                    this.mGraphics.setStroke(stroke);
                    break;
                }
                case 11: {
                    Stroke stroke = this.mGraphics.getStroke();
                    int ht = (int) (scale * 2);
                    if (ht <= 1) {
                        ht = 1;
                    }
                    float[] paramDuo = {ht, ht, ht * 4, ht};
                    this.mGraphics.setStroke(FontCache.getPaintFont(fontStyle, hals, paramDuo));
                    int gss = (int) (hals + 0.5f);
                    int half = gss / 2;
                    this.mGraphics.drawLine(x, y + half, x, y + w - (gss % 2 != 0 ? half + 1 : half));
                    this.mGraphics.setStroke(stroke);
                    break;
                }
                case 12: {
                    Stroke stroke = this.mGraphics.getStroke();
                    float lineW = yhld * 1.8f;
                    int ht = (int) (scale * 2);
                    ht = ht <= 1 ? 1 : ht;
                    float[] bfDuo = {ht, ht, 4f * ht, ht};
                    this.mGraphics.setStroke(FontCache.getPaintFont(fontStyle, lineW, bfDuo));
                    int gss = (int) (lineW + 0.5f);
                    int half = gss / 2;
                    this.mGraphics.drawLine(x, y + half, x, y + w - (gss % 2 != 0 ? half + 1 : half));
                    this.mGraphics.setStroke(stroke);
                    break;
                }
                case 13: {
                    Stroke stroke = this.mGraphics.getStroke();
                    int ht = (int) (scale * 2);
                    if (ht <= 1) {
                        ht = 1;
                    }
                    float[] pairPointDuo = {ht, ht, ht * 3, ht, ht, ht};
                    this.mGraphics.setStroke(FontCache.getPaintFont(fontStyle, hals, pairPointDuo));
                    int gss = (int) (hals + 0.5f);
                    int half = gss / 2;
                    this.mGraphics.drawLine(x, y + half, x, y + w - (gss % 2 != 0 ? half + 1 : half));
                    this.mGraphics.setStroke(stroke);
                    break;
                }
                case 14: {
                    Stroke stroke = this.mGraphics.getStroke();
                    float lineW = yhld * 1.8f;
                    int ht = (int) (scale * 2);
                    if (ht <= 1) {
                        ht = 1;
                    }
                    float[] realPoint = {ht, ht, ht, ht, ht * 3, ht};
                    this.mGraphics.setStroke(FontCache.getPaintFont(fontStyle, lineW, realPoint));
                    int gss = (int) (lineW + 0.5f);
                    int half = gss / 2;
                    this.mGraphics.drawLine(x, y + half, x, y + w - (gss % 2 != 0 ? half + 1 : half));
                    this.mGraphics.setStroke(stroke);
                    break;
                }
                case 15: {
                    // il stops one pixel before the end, and the wave swings right to x + pn, with
                    // pn = 1.4h.
                    int il = w + y - 1;
                    int pn = (int) (h * 1.4f);
                    for (; y < il; y += emuS * 2 + 6) {
                        int j1 = y + 3 + emuS;
                        if (j1 >= il) {
                            this.mGraphics.drawLine(x, y, (j1 - il) * pn / (emuS + 3) + x, il);
                        } else {
                            int j2 = y + 6;
                            if (j2 + emuS >= il && j1 < il) {
                                int right = x + pn;
                                this.mGraphics.drawLine(x, y, right, j1);
                                this.mGraphics.drawLine(right, j1, (j2 + emuS * 2 - il) * pn / (emuS + 3) + x, il);
                            } else {
                                int right = x + pn;
                                this.mGraphics.drawLine(x, y, right, j1);
                                this.mGraphics.drawLine(right, j1, x, j2 + emuS * 2);
                            }
                        }
                    }
                    break;
                }
                case 16: {
                    Stroke stroke = this.mGraphics.getStroke();
                    this.mGraphics.setStroke(FontCache.getPaintFont(fontStyle,
                            scale >= 3f ? 2 + (int) (scale - 2f) : hun, null));
                    int il = w + y;
                    int pn1 = (int) (h * 1.4f);
                    // Below font size 20, a period that starts before il but ends past it is drawn
                    // in full. From 20 up it is cut at il.
                    if (fontSize < 20) {
                        for (; y < il; y += emuS * 2 + 6) {
                            int j1 = y + 3;
                            if (j1 >= il) {
                                this.mGraphics.drawLine(x, y, (j1 + emuS - il) * pn1 / (emuS + 3) + x, il);
                            } else {
                                int right = x + pn1;
                                int j2 = j1 + emuS;
                                this.mGraphics.drawLine(x, y, right, j2);
                                this.mGraphics.drawLine(right, j2, x, y + 6 + emuS * 2);
                            }
                        }
                    } else {
                        for (; y < il; y += emuS * 2 + 6) {
                            int j1 = y + 3;
                            if (j1 >= il) {
                                this.mGraphics.drawLine(x, y, (j1 + emuS - il) * pn1 / (emuS + 3) + x, il);
                            } else {
                                int next = y + 6;
                                if (next >= il && j1 < il) {
                                    int right = x + pn1;
                                    int j2 = j1 + emuS;
                                    this.mGraphics.drawLine(x, y, right, j2);
                                    this.mGraphics.drawLine(right, j2, (next + emuS * 2 - il) * pn1 / (emuS + 3) + x, il);
                                } else {
                                    int right = x + pn1;
                                    int j2 = j1 + emuS;
                                    this.mGraphics.drawLine(x, y, right, j2);
                                    this.mGraphics.drawLine(right, j2, x, next + emuS * 2);
                                }
                            }
                        }
                    }
                    this.mGraphics.setStroke(stroke);
                    break;
                }
                case 17: {
                    int far = w + y;
                    // The amplitude is floored at 1. The two waves start at x + 1 and at x minus
                    // the amplitude. The stroke is left as it is.
                    int indexMiaoxian = (int) (fontSize < 22 ? h * 1.4f : h * 0.8f);
                    if (indexMiaoxian < 1) {
                        indexMiaoxian = 1;
                    }
                    int left = x - indexMiaoxian;
                    int right = x + 1;
                    for (; y < far; y += emuS * 2 + 6) {
                        int i1 = y + 3 + emuS;
                        if (i1 >= far) {
                            int dx = (i1 - y) * indexMiaoxian / (emuS + 3);
                            this.mGraphics.drawLine(right, y, right + dx, far);
                            this.mGraphics.drawLine(left, y, dx + left, far);
                        } else {
                            int next = y + 6;
                            if (next + emuS >= far && i1 < far) {
                                int peak = right + indexMiaoxian;
                                this.mGraphics.drawLine(right, y, peak, i1);
                                int dx = (next + emuS * 2 - far) * indexMiaoxian / (emuS + 3);
                                this.mGraphics.drawLine(peak, i1, right + dx, far);
                                int peak2 = left + indexMiaoxian;
                                this.mGraphics.drawLine(left, y, peak2, i1);
                                this.mGraphics.drawLine(peak2, i1, dx + left, far);
                            } else {
                                int peak = right + indexMiaoxian;
                                this.mGraphics.drawLine(right, y, peak, i1);
                                int end = next + emuS * 2;
                                this.mGraphics.drawLine(peak, i1, right, end);
                                int peak2 = left + indexMiaoxian;
                                this.mGraphics.drawLine(left, y, peak2, i1);
                                this.mGraphics.drawLine(peak2, i1, left, end);
                            }
                        }
                    }
                    break;
                }
                case 18: {
                    Stroke oldStroke = this.mGraphics.getStroke();
                    // Width 1 with pattern {1, 1}; the inset still comes from hals.
                    this.mGraphics.setStroke(FontCache.getPaintFont(fontStyle, 1f, new float[]{1f, 1f}));
                    int aw = (int) (hals + 0.5f);
                    int awB = aw / 2;
                    this.mGraphics.drawLine(x, y + awB, x, y + w - (aw % 2 != 0 ? awB + 1 : awB));
                    this.mGraphics.setStroke(oldStroke);
                    break;
                }
                default:
                    break;
            }
        }
        // Put back the alpha saved on entry. After a reset this is the only earlier setting
        // linePaint keeps.
        linePaint.setAlpha(saveAlpha);
    }

}
