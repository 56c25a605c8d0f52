/*
 * Draws a custom button on a Canvas from up to two icons, a pair of background pictures, a text
 * label and a selection mark. Setters store state, and several of them call invalidate(). onDraw
 * then paints in a fixed order: pressed fill, background picture, bottom line, subclass hook, icon
 * and label, selection mark, focus outline. The down flag is set by onTouchEvent or setDownFlag
 * and, together with isSelect, chooses between the normal and the alternate images. The button
 * owns its Image objects: replacing one recycles the old bitmap, and dispose() recycles all of
 * them.
 */
package com.syrotro.ui.cmcc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.syrotro.office.base.R;

import emo.main.SystemConfig;

public class IconButton extends View {
    /**
     * Alternate icon. In icon-only or isIcon mode it replaces iIcon1 while the button is pressed
     * or selected. With a label it is drawn at the right edge instead.
     */
    private Image iIcon2;
    private Image iIcon1;
    private String text, text1;
    /**
     * isIcon makes iIcon2 replace iIcon1 when pressed or selected even if a label is set, and
     * stops iIcon2 being drawn at the right edge. checkTextLength enables the ellipsis shortening
     * in CENTER orientation.
     */
    private boolean down, haveLine, isIcon, checkTextLength;
    /**
     * Inset of a plain background picture1. It stays 0 unless the file-path constructor sets it to
     * 2.
     */
    private int gap;

    protected boolean isSelect = false;
    /**
     * -1 means no selection mark is drawn. LEFT puts the mark at the left, and any other value
     * puts it at the right.
     */
    protected int selectIconOrientation = -1;
    protected Image sIcon;
    private Image backPicture1, backPicture2;
    /**
     * -1 means no pressed fill. Any other value is painted over the whole view only while down is
     * true.
     */
    private int backgroundColor = -1;
    /**
     * Horizontal placement of a text-only label. Values other than RIGHT and CENTER behave as
     * LEFT.
     */
    private int orientation = 1;
    public static final int LEFT = 0, CENTER = 1, RIGHT = 2;
    private int fontSize = SystemConfig.FONT_SIZE, fontColor = -16777216;
    private int downfontColor = -1;
    /**
     * Disabled text color: the RGB of fontColor with its alpha byte replaced by ALPHA (100, so
     * alpha 0x64). ALPHA is static, so it is already set when this instance initializer runs.
     */
    private int grayFontColor = ((ALPHA << 24) & 0xFF000000) | (0xffffff & fontColor);
    private int downgrayFontColor;
    private static int ALPHA = 100;
    private int lineColor = -1;
    /**
     * When greater than 0, a text-only label is centered vertically within this height instead of
     * the view height.
     */
    private int textHeight = -1;
    private int textLeftSpace = 15;

    private boolean isBold;


    boolean isFocus;


    /**
     * Loads both icons from resources and the default selection mark. gap stays 0 here.
     */
    public IconButton(Context cx, int iconId1, int iconId2) {
        super(cx);
        setIcon(iconId1, iconId2);
        backPicture1 = null;
        backPicture2 = null;
        backgroundColor = -1;
        orientation = CENTER;
        fontSize = SystemConfig.FONT_SIZE;
        fontColor = -16777216;
        grayFontColor = ((ALPHA << 24) & 0xFF000000) | (0xffffff & fontColor);
        sIcon = new Image(getContext(), R.drawable.a0000_select);
    }

    /**
     * Loads the icon from a file path, scaled to roughly 60 pixels. sIcon stays null, so this
     * button never draws a selection mark.
     */
    public IconButton(Context cx, String iconId1) {
        super(cx);
       gap=2;
        iIcon1 = getScaleBitmap(iconId1, true);


    }

    /**
     * Decodes in two passes: first only the bounds, then the pixels with a sample size chosen from
     * those bounds.
     */
    private Image getScaleBitmap(String icon, boolean isscale) {
        int w = 0, h = 0;
        String path = icon;

        int scab = 60;

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // A bounds-only decode returns no pixels and only fills outWidth and outHeight.
        Bitmap btmap = BitmapFactory.decodeFile(path, opts);
        w = opts.outWidth;
        h = opts.outHeight;
        // A fresh Options object keeps the second decode from being bounds-only as well.
        opts = new BitmapFactory.Options();
        if (isscale&&(w > scab || h > scab)) {
            // Example: a 250x130 image gives max(4, 2) = 4. A 100x50 image gives max(1, 0) = 1, so
            // it is not reduced.
            int i = Math.max(w / scab, h / scab);
            opts.inSampleSize = i;
        }

        btmap = BitmapFactory.decodeFile(path, opts);
        // Image(Bitmap) reads the bitmap size at once, so the decode must have succeeded.
        Image iIcon1 = new Image(btmap);
        return iIcon1;
    }

    public void SetSelectIconOrientation(int _selectIconOrientation) {
        selectIconOrientation = _selectIconOrientation;
    }

    /**
     * Each image is recycled and its field nulled, so calling this again does nothing.
     */
    public void dispose() {
        if (iIcon1 != null) {
            iIcon1.recycle();
            iIcon1 = null;
        }
        if (iIcon2 != null) {
            iIcon2.recycle();
            iIcon2 = null;
        }
        if (sIcon != null) {
            sIcon.recycle();
            sIcon = null;
        }

        if (backPicture1 != null) {
            backPicture1.recycle();
            backPicture1 = null;
        }
        if (backPicture2 != null) {
            backPicture2.recycle();
            backPicture2 = null;
        }
    }

    public int getFontSize() {
        return fontSize;
    }

    public String getText() {
        return text == null ? "" : text;
    }

    /**
     * Returns the flag set by setFocusFlag, not the framework's focus state. The same flag draws
     * the outline at the end of onDraw.
     */
    @Override
    public boolean isFocused() {
        return isFocus;
    }

    public boolean isSelect() {
        return isSelect;
    }

    @Override
    protected void onDraw(Canvas g) {
        int width = getWidth(), height = getHeight();
        Paint pait = new Paint();

        // The one Paint is reused for the pictures and icons, so a disabled button draws them
        // translucent.
        if (!isEnabled()) {
            pait.setAlpha(ALPHA);
        }

        pait.setFakeBoldText(isBold);

        int paddingTop = getPaddingTop();
        if (backgroundColor != -1 && down) {
            pait.setColor(backgroundColor);
            g.drawRect(0, 0, width, height, pait);
        }

        if (backPicture1 != null || (down && backPicture2 != null)) {

            Rect src, dst;
            // Uses picture1 unless the button is pressed or selected and picture2 has a usable
            // bitmap.
            if (!down && !isSelect || backPicture2 == null || backPicture2.getBitmap() == null) {
                if (backPicture1.getNinePatch() == null) {
                    int imgw = backPicture1.getBitmap().getWidth(), imgh = backPicture1.getBitmap().getHeight();
                    src = new Rect(0, 0, imgw, imgh);

                    // Offsets the picture by gap pixels from the top-left corner.
                    dst = new Rect(0 + gap, 0 + gap, width - 2 * gap, height - 2 * gap);
                    g.drawBitmap(backPicture1.getBitmap(), src, dst, pait);
                } else {
                    dst = new Rect(0 + gap, 0 + gap, width - 2 * gap, height - 2 * gap);
                    backPicture1.getNinePatch().draw(g, dst);
                }
            } else {
                // The alternate picture always covers the whole view, stretched as a nine-patch
                // when it has one.
                if (backPicture2.getNinePatch() != null) {
                    src = new Rect(0, 0, width, height);
                    backPicture2.getNinePatch().draw(g, src);
                } else {
                    int imgw = backPicture2.getBitmap().getWidth(), imgh = backPicture2.getBitmap().getHeight();
                    Rect pict_dst = new Rect(0, 0, imgw, imgh);
                    Rect dst_dst = new Rect(0, 0, width, height);
                    g.drawBitmap(backPicture2.getBitmap(), pict_dst, dst_dst, pait);
                }
            }

        }

        // Draws a one-pixel line along the bottom row, gray unless lineColor was set.
        if (haveLine) {
            if (lineColor != -1) {
                pait.setColor(lineColor);
            } else {
                pait.setColor(Color.GRAY);
            }
            g.drawLine(0, height - 1, width, height - 1, pait);
        }
        pait.setAntiAlias(true);
        if (!isEnabled()) {
            pait.setColor(Color.GRAY);
            pait.setAlpha(ALPHA);
        }

        // Runs after the background and before the icon and label, so anything a subclass draws
        // here lies beneath them.
        onDrawChild(g);

        if (iIcon1 != null) {

            Bitmap img;
            // Icon-only buttons, or those with isIcon set, show iIcon2 while pressed or selected.
            // Labelled buttons keep iIcon1.
            if ((isSelect || down) && iIcon2 != null) {
                if (isIcon || isIcon) {
                    img = iIcon2.getBitmap();
                } else {
                    if (text == null || text.length() == 0) {
                        img = iIcon2.getBitmap();
                    } else {
                        img = iIcon1.getBitmap();
                    }
                }
            } else {
                img = iIcon1.getBitmap();
            }

            // A null bitmap, for example after recycle(), skips both the icon and the label.
            if (img == null) {

            } else if ((text == null || text.toString().length() == 0)) {
                int imgw = img.getWidth(), imgh = img.getHeight();
                // The icon shrinks into a 3-pixel inset only when both its sides exceed the view.
                // Otherwise it is centered at natural size. Example: a 100x40 icon in an 80x60
                // view lands at x = -10, y = 10.
                if (imgh > height && imgw > width) {
                    Rect imgsrc = new Rect(0, 0, img.getWidth(), img.getHeight());
                    Rect imgdst = new Rect(0 + 3, 0 + 3, width - 3, height - 3);

                    g.drawBitmap(img, imgsrc, imgdst, pait);

                } else {
                    int x = width / 2 - imgw / 2;
                    int y = (height - imgh) / 2;
                    g.drawBitmap(img, x, y, pait);
                }
            } else {
                int iconwidth = img.getWidth(), iconheight = img.getHeight();

                if (iconheight > height) {
                    Rect imgsrc = new Rect(0, 0, img.getWidth(), img.getHeight());
                    // Scales the icon to the view height, keeping its aspect ratio. Example:
                    // 80x120 in a 60-pixel-high view becomes 40x60 at the left edge.
                    Rect imgdst = new Rect(0, 0, img.getWidth() * height / iconheight, height);
                    g.drawBitmap(img, imgsrc, imgdst, pait);
                } else {
                    int imgx = getPaddingLeft();
                    g.drawBitmap(img, imgx, (height - iconheight) / 2, pait);
                }

                Paint.FontMetrics fm = pait.getFontMetrics();
                float fh = (fm.descent - fm.ascent);
                float fheight = fm.bottom - fm.top;
                pait.setColor(isEnabled() ? fontColor : grayFontColor);
                pait.setTextSize(fontSize);
                // In icon-plus-label mode the label is always bold, whatever setFakeBoldText
                // chose.
                pait.setFakeBoldText(true);
                // The label starts after the icon's bitmap width, textLeftSpace and the left
                // padding.
                g.drawText(text, iconwidth + textLeftSpace + getPaddingLeft(), (height - fheight) / 2 + fh + paddingTop, pait);

                // iIcon2 is drawn against the right padding, centered vertically.
                if (iIcon2 != null && !isIcon) {
                    int ibwidth = iIcon2.getBitmap().getWidth();
                    int ibheight = iIcon2.getBitmap().getHeight();
                    g.drawBitmap(iIcon2.getBitmap(), width - getPaddingRight() - ibwidth, (height
                            - ibheight) / 2, pait);

                }
            }
        } else {
            if (text != null && text.length() > 0) {
                // When enabled, a pressed button uses downfontColor if it is set. When disabled, a
                // pressed button uses downgrayFontColor only if downfontColor is set, and
                // grayFontColor otherwise.
                int drawColor = fontColor;
                if (isEnabled()) {
                    if (down) {
                        drawColor = downfontColor != -1 ? downfontColor : fontColor;
                    }
                } else {
                    if (down && downfontColor != -1) {
                        drawColor = downgrayFontColor;
                    } else {
                        drawColor = grayFontColor;
                    }
                }
                pait.setColor(drawColor);
                pait.setTextSize(fontSize);

                Paint.FontMetrics fm = pait.getFontMetrics();

                String txt = text;
                int startWidth = 0;
                switch (orientation) {
                    case RIGHT:
                        startWidth = width - (int) pait.measureText(txt) - getPaddingRight();
                        break;
                    case CENTER:
                        // Example: width 200, text 80 and paddings 10 and 10 give (200 - 80 - 20)
                        // / 2 = 50.
                        startWidth = (width - (int) pait.measureText(txt) - getPaddingLeft() - getPaddingRight()) / 2;
                        if (startWidth < 0 && checkTextLength) {
                            // shorten the text until it fits, then append an ellipsis
                            char[] c = new char[]{'.', '.',
                                    '.'};
                            float len = pait.measureText(c, 0, 3);
                            c = txt.toCharArray();
                            int i = 0, index = c.length - 1;
                            int maxlen = width - getPaddingLeft() - getPaddingRight() - 20;
                            // Adds characters to the width of "..." until the budget is reached.
                            // Example: budget 180, "..." = 15 and 10 per character stop at i = 17,
                            // keeping 17 characters. The last character is never reached.
                            while (len < maxlen && i < index) {
                                len += pait.measureText(c, i, 1);
                                i++;
                            }
                            txt = txt.substring(0, i) + "...";
                            // The shortened label is recentered over the full width, ignoring
                            // padding.
                            startWidth = (width - (int) pait.measureText(txt)) / 2;
                        }
                        break;
                    case LEFT:
                    default:
                        startWidth = getPaddingLeft() + textLeftSpace;
                        break;
                }
                // ascent is negative, so subtracting it moves the baseline down below the top of
                // the text box.
                float fhcenter = (fm.descent) / 2 - fm.ascent;
                float fheight = fm.bottom - fm.top;
                int dheight = textHeight > 0 ? textHeight : height;
                g.drawText(txt, startWidth, (dheight - fheight) / 2 + fhcenter + paddingTop, pait);

                // Uses the Image's stored size, which recycle() leaves in place.
                if (iIcon2 != null) {
                    int ibwidth = iIcon2.getWidth();
                    int ibheight = iIcon2.getHeight();
                    g.drawBitmap(iIcon2.getBitmap(), width - getPaddingRight() - ibwidth, (height
                            - ibheight) / 2, pait);

                }
            }

        }

        if (selectIconOrientation != -1 && sIcon != null && isSelect) {
            int ibwidth = sIcon.getWidth();
            int ibheight = (height - sIcon.getHeight()) / 2;
            if (selectIconOrientation == LEFT) {

                g.drawBitmap(sIcon.getBitmap(), getPaddingLeft() / 2, ibheight, pait);

            } else {
                // In a view shorter than twice the mark's height, the mark is centered vertically
                // 5 pixels from the right. Otherwise it sits 3 pixels above the bottom-right
                // corner.
                if (height < sIcon.getHeight() * 2) {
                    g.drawBitmap(sIcon.getBitmap(), width - getPaddingRight() - ibwidth - 5, ibheight, pait);
                } else {
                    g.drawBitmap(sIcon.getBitmap(), width - getPaddingRight() - ibwidth - 1, height - sIcon.getHeight() - 3, pait);
                }
            }

        }

        // Outlines the whole view with a 3-pixel orange stroke while isFocus is set.
        if (isFocus) {
            pait.setStyle(Paint.Style.STROKE);
            pait.setStrokeWidth(3);
            pait.setColor(Color.rgb(255, 138, 0));
            g.drawRect(0, 0, width, height, pait);
        }


    }

    /**
     * Hook for subclasses to draw extra content.
     */
    public void onDrawChild(Canvas g) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A disabled or unclickable button leaves down untouched, so it never shows the pressed
        // look from touches.
        if (!isEnabled() || !isClickable()) {
            return super.onTouchEvent(ev);
        }

        // Only DOWN and UP change the pressed flag. The super call still handles clicks.
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            down = true;
            invalidate();
            break;
        case MotionEvent.ACTION_UP:
            down = false;
            invalidate();
            break;
        default:
            break;
        }
        return super.onTouchEvent(ev);

    }

    @Override
    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
        invalidate();
    }

    /**
     * An id of -1 keeps the current picture. Any other id recycles the old picture before loading
     * the new one.
     */
    public void setBackgroundPicture(int backId1, int backId2) {
        if (backId1 != -1) {
            if (backPicture1 != null) {
                backPicture1.recycle();
            }
            backPicture1 = new Image(this.getContext(), backId1);
        }
        if (backId2 != -1) {
            if (backPicture2 != null) {
                backPicture2.recycle();
            }
            backPicture2 = new Image(this.getContext(), backId2);
        }
        invalidate();
    }

    public void setCheckTextLength(boolean checkTextLength) {
        this.checkTextLength = checkTextLength;

    }

    /**
     * Lets a container clear the pressed look. OptionListItemView calls it on every touch of its
     * row.
     */
    public void setDownFlag(boolean flag) {
        this.down = flag;
        invalidate();
    }

    /**
     * Passing -1 turns the pressed color off. The gray variant gets the same ALPHA treatment as
     * grayFontColor.
     */
    public void setDownTextColor(int color) {
        downfontColor = color;
        downgrayFontColor = ((ALPHA << 24) & 0xFF000000) | (0xffffff & color);
    }

    public void setFakeBoldText(boolean fakeBoldText) {
        this.isBold = fakeBoldText;
    }

    public void setFocusFlag(boolean f) {
        this.isFocus = f;
    }

    /**
     * Like the other setters here that do not call invalidate, this takes effect at the next
     * redraw.
     */
    public void setFontSize(int i) {
        fontSize = i;
    }

    public void setHaveLine(boolean have) {
        this.haveLine = have;
    }

    /**
     * An id of -1 keeps the current icon. Any other id recycles the old icon before loading the
     * new one.
     */
    public void setIcon(int iconId1, int iconId2) {
        if (iconId1 != -1) {
            if (iIcon1 != null) {
                iIcon1.recycle();
            }
            iIcon1 = new Image(this.getContext(), iconId1);
        }
        if (iconId2 != -1) {
            if (iIcon2 != null) {
                iIcon2.recycle();
            }
            iIcon2 = new Image(this.getContext(), iconId2);
        }
        invalidate();
    }

    /**
     * An empty path keeps the current icon.
     */
    public void setIcon(String iconId1) {
        if (iconId1.length() > 0) {
            iIcon1 = getScaleBitmap(iconId1, true);
        }

    }

    /**
     * With isscale false the file is decoded at full size.
     */
    public void setIcon(String iconId1, boolean isscale) {
        if (iconId1.length() > 0) {
            iIcon1 = getScaleBitmap(iconId1, isscale);
        }

    }

    public void setIsIconFlag(boolean iicon) {
        isIcon = iicon;

    }

    public void setLineColor(int linecolor) {
        lineColor = linecolor;
    }

    public void setOrientation(int orientati) {
        this.orientation = orientati;
    }

    public void setSelectFlag(boolean s) {
        isSelect = s;
        invalidate();
    }

    /**
     * An id of -1 keeps the current mark. No redraw is requested.
     */
    public void setSelectIcon(int selectIconId) {
        if (selectIconId != -1) {
            if (sIcon != null) {
                sIcon.recycle();
            }
            sIcon = new Image(getContext(), selectIconId);
        }
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setText(String text, String text1) {
        this.text = text;
        this.text1 = text1;
        invalidate();
    }

    public void setTextColor(int color) {
        fontColor = color;
        grayFontColor = ((ALPHA << 24) & 0xFF000000) | (0xffffff & fontColor);
    }

    public void setTextHeigh(int heigh) {
        textHeight = heigh;
    }

    /**
     * Horizontal space, in pixels, between the icon or left padding and the label.
     */
    public void setTextLeftSpace(int space) {
        textLeftSpace = space;
    }
}
