package emo.presentation.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import emo.pg.model.PresentationModel;
import emo.pg.model.SlideHelper;

/**
 * A slide's picture in the slide list, painted the first time the item comes in sight (or near it).
 */
public class SlideThumbnail extends ImageView {

    private final PresentationModel presentation;
    private int slideIndex;
    private Bitmap thumbnail;
    private boolean visibleDraw;
    private boolean stale = true;

    public SlideThumbnail(Context context, PresentationModel presentation, int slideIndex) {
        super(context);
        this.presentation = presentation;
        this.slideIndex = slideIndex;
        setScaleType(ScaleType.FIT_CENTER);
    }

    public int getSlideIndex() {
        return slideIndex;
    }

    /** Moves the item to another slide; its picture is painted again. */
    public void setSlideIndex(int slideIndex) {
        if (this.slideIndex != slideIndex) {
            this.slideIndex = slideIndex;
            stale = true;
        }
    }

    /** Marks the item in or out of sight (Scroll.updateChildVisibility). */
    public void setVisibleDraw(boolean visible) {
        this.visibleDraw = visible;
    }

    public boolean isVisibleDraw() {
        return visibleDraw;
    }

    /** Marks the picture as out of date (the slide changed). */
    public void markStale() {
        stale = true;
    }

    public boolean needsUpdate() {
        return stale || thumbnail == null;
    }

    /** Paints the slide's picture again and shows it. */
    public void update() {
        Bitmap fresh = presentation == null ? null : SlideHelper.renderSlideThumbnail(presentation, slideIndex);
        Bitmap old = thumbnail;
        thumbnail = fresh;
        setImageBitmap(fresh);
        if (old != null && old != fresh) {
            old.recycle();
        }
        stale = false;
    }
}
