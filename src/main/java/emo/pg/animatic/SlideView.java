/*
 * Hosts a slide show as an absolute layout: it draws two status labels, passes Page Up and Page
 * Down to the attached AnimaticController, and passes touches to its gesture detector. The
 * constructor clears the page model's cache, taking the slide total from that call, and drops text
 * style entries whose objects are gone. setSlideShowFileName registers the view with the
 * presentation view's SlideShowManager. release removes it from the manager, clears the static
 * slide show reference and disposes its graphics. attachProjector has to precede restart and the
 * key handlers, which call the controller directly.
 */
package emo.pg.animatic;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;

import com.android.a.a.g;
import com.android.a.a.p;
import com.android.a.a.q;
import com.android.a.a.ae;
import com.android.internal.awt.AndroidGraphics2D;

import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontGraphics;
import emo.ebeans.ThemeColors;
import emo.layout.ColorHelper;
import emo.main.MainTool;
import emo.pg.model.PresentationModel;
import emo.presentation.view.PresentationView;
import emo.resource.slide.StatusStrings;
import emo.style.ItemList;
import emo.style2.NamedIndexList;

/**
 * SlideView Attributes:
 * gestureDetector - used for detect the gestures
 * projector - the slide show projector
 */
public final class SlideView extends AbsoluteLayout implements StatusStrings {

    /**
     * The page that restart asks the controller to play.
     */
    private int startSlide;
    public boolean touchEnabled;
    /** Set once the view is released: the show has stopped and must not loop or end again. */
    public boolean stopped;

    private String slideShowFileName;
    private PresentationModel page;
    GestureDetector gestureDetector;
    com.android.a.a.q graphics;    // used for drawing the labels in the slide
    com.android.a.a.q g2d;    // used for drawing the labels in the slide
    private AnimaticController projector;
    /**
     * Set by restart, so the next label pass draws the first label.
     */
    private boolean firstDraw;
    private int totalSlides;
    protected final int maxItems = 10;
    /**
     * 画标题
     */
    protected String label = loading; // choice: the StatusStrings loading text is the first label
    /**
     * drawLabel passes a and b of these bounds to drawString; moveLabels shifts them.
     */
    protected com.android.a.a.ae labelBounds = new com.android.a.a.ae(20, 20, 100, 100);
    protected String secondLabel = finished; // choice: the StatusStrings finished text is the second label
    protected com.android.a.a.ae secondLabelBounds = new com.android.a.a.ae(20, 20, 100, 100);

    public SlideView(PresentationModel page) {
        super(MainTool.getContext());

        this.page = page;

        setBackgroundColor(com.android.a.a.g.BACKGROUND.getRGB());

        totalSlides = page.clearCache();
        setFocusable(false);
        setFocusableInTouchMode(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setDefaultFocusHighlightEnabled(false);
        }
        pruneMissingItems();
    }

    /**
     * Needs an attached controller; also re-arms the first label for the next draw.
     */
    public void restart() {
        firstDraw = true;
        projector.playSlide(startSlide);
    }

    public void drawLabel(int l, com.android.a.a.p g) {
        g.setColor(com.android.a.a.g.FOREGROUND);
        g.setFont(FontCache.getFontByName(ThemeColors.fontNames[0], 1, 16.0F));
        // Only 1 and 2 draw anything; for other values g just gets its colour and font set.
        switch (l) {
            case 1:
                g.drawString(label, labelBounds.a, labelBounds.b);
                break;
            case 2:
                g.drawString(secondLabel, secondLabelBounds.a, secondLabelBounds.b);
        }
    }

    /**
     * Adds the given a and b to both labels on each call, so shifts accumulate: a label at 20
     * moved by 5 twice sits at 30.
     */
    public void moveLabels(com.android.a.a.ae bounds) {
        labelBounds.a += bounds.a;
        labelBounds.b += bounds.b;
        secondLabelBounds.a += bounds.a;
        secondLabelBounds.b += bounds.b;
    }

    /**
     * Without a controller nothing is drawn. After restart, the first pass draws label 1 and
     * clears the flag; later passes draw label 2 only while the controller is advancing.
     */
    public void drawLabels(com.android.a.a.p g) {
        if (projector == null) return;
        if (firstDraw) {
            firstDraw = false;
            drawLabel(1, g);
        } else if (projector.advancing) {
            drawLabel(2, g);
        }
    }

    public void setGestureListener(SlideGestureHandler view) {
        gestureDetector = new GestureDetector(view);
    }


    public void attachProjector(AnimaticController projector, com.android.a.a.ae rect) {
        this.setFocusable(true);
        this.projector = projector;
        // Only c and d of rect reach the controller's setOffset; a null rect leaves the offset as
        // it was.
        if (rect != null) {
            projector.setOffset(rect.c, rect.d);
        }
    }

    public void setMenuVisible() {
        ColorHelper.setActive(false);
    }

    /**
     * stopped is set first. The view then leaves the SlideShowManager under its file name, drops
     * its children and the static PresentationView.slideShow, and disposes g2d. page is nulled, so
     * pruneMissingItems cannot run afterwards.
     */
    public void release() {
        stopped = true;
        SlideShowManager nSlideShow = PresentationView.getSlideShowManager();
        if (nSlideShow != null) {
            nSlideShow.removeSlide(this, slideShowFileName);
        }
        removeAllViews();
        PresentationView.slideShow = null;
        projector = null;
        page = null;
        if (g2d != null) {
            g2d.dispose();
            g2d = null;
        }
    }

    /**
     * For each list in the page's text style cache, removes every index for which the page returns
     * no object; a missing cache or a null list is skipped.
     */
    public void pruneMissingItems() {
        ItemList fillStyle = page.getTextStyleCache();
        if (fillStyle == null) return;
        int count = fillStyle.getCount();
        for (int i = 0; i < count; i++) {
            NamedIndexList list = fillStyle.getItem(i);
            if (list == null) continue;
            int[] keys = list.getIndices();
            for (int j = 0; j < keys.length; j++) {
                if (page.getObject(keys[j]) == null) {
                    list.removeValue(keys[j]);
                }
            }
        }
    }

    public com.android.a.a.q getG2d() {
        return g2d;
    }

    public com.android.a.a.q getGraphics() {
        if (graphics == null) {
            // Created once over a new Canvas not tied to this view, then reused.
            graphics = AndroidGraphics2D.getInstance(getContext(), new Canvas(), new Paint());
        }
        return graphics;
    }

    public GestureDetector getGuesture() {
        return gestureDetector;
    }

    public AnimaticController getProjector() {
        return projector;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // g2d is made from the first canvas that onDraw receives and reused on later draws unless
        // setG2d replaces it.
        if (g2d == null) {
            g2d = FontGraphics.createGraphics(getContext(), canvas, new Paint());
        }
        drawLabels(g2d);
    }


    /**
     * Manual animation step control
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Page Down finishes the current step or moves to the next one; Page Up calls previousStep().
        if (keyCode == KeyEvent.KEYCODE_PAGE_DOWN) {
            projector.finishOrNext();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_PAGE_UP) {
            projector.previousStep();
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // do gesture signalling
        if (gestureDetector==null){
            // Without a detector every touch is consumed and ignored.
            return true;
        }
        event.getAction();
        return gestureDetector.onTouchEvent(event);
    }

    public void setG2d(com.android.a.a.q g2d) {
        this.g2d = g2d;
    }

    public void setSlideShowFileName(String fileName) {
        SlideShowManager nSlideShow = PresentationView.getSlideShowManager();
        // The file name is stored only when a manager exists, which is the only case in which
        // release can find the entry.
        if (nSlideShow != null) {
            slideShowFileName = fileName;
            nSlideShow.addSlide(this, fileName);
        }
    }

    public void setStartSlide(int startSlide) {
        this.startSlide = startSlide;
    }

    /** Whether each slide shown takes its master's layout (the slide is marked as applied). */
    public boolean autoApply;

    /** Draws label l (1 the first, 2 the second) with g and redraws the view. */
    public void refresh(int l, com.android.a.a.q g) {
        drawLabel(l, g);
        // postInvalidate may be called off the UI thread and leads to a later onDraw, which draws
        // the labels again from the current flags.
        postInvalidate();
    }
}
