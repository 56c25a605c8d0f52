package emo.pg.animatic;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.android.a.a.q;
import emo.commonkit.font.AndroidCanvasHolder;
import emo.commonkit.font.FontGraphics;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class AnimaticController implements ShapeAdjuster, PlayController {

    public boolean playing;
    public boolean active;
    protected emo.commonkit.media.player.PlaybackCallback callback;
    protected boolean needsRedraw;
    protected boolean paused;
    private int canvasWidth;
    private int canvasHeight;
    private emo.pg.model.group.ShapeGroup2 currentPage;
    private PlayListener listener;
    private int mode;
    private emo.pg.model.PresentationModel document;
    private boolean dirty2;
    private RowSearch view2;
    private ColorOptions animator;
    private ReleasableHandler controller;
    private com.android.a.a.e.e bitmapBuffer;
    private com.android.a.a.e.e backBuffer;
    private FontGraphics bitmapCanvas2;
    private com.android.a.a.e.e bitmapBuffer3;
    private FontGraphics overlayCanvas;
    private int[][] stepGroups;
    private int loopIndex;
    private boolean autoPlay;
    private int transitionIndex;
    private boolean autoAdvance2;
    private com.android.a.a.e.e bufferA;
    private com.android.a.a.e.e bufferB;
    public Matrix matrix;
    public int targetIndex = -1;
    private double scaleX = 1.0;
    private double scaleY = 1.0;
    private int pageIndex = -1;

    private void applyEffect(q g, com.android.a.a.e.e img) {
        Bitmap b;
        if (active) {
            float zoom = animator.effectManager.getProgress();
            zoom = zoom > 1.0f ? 1.0f : zoom;
            // Clamps progress to at most 1, then divides by 8, so the blur works on a copy of at
            // most 1/8 size; zero or negative progress becomes 0.01 so the scaled size never
            // reaches zero.
            zoom = zoom <= 0.0f ? 0.01f : zoom / 8.0f;

            int wid = img.j();
            int hgt = img.n();
            // The +1 keeps each side at least one pixel. For example, a 800x600 image at progress
            // 0.5 gives a scale of 0.0625 and a 51x38 bitmap.
            b = Bitmap.createScaledBitmap(img.c(), (int) (wid * zoom) + 1, (int) (hgt * zoom) + 1, false);

            // A new RenderScript context is made for every frame and destroyed once the blur
            // result has been copied back.
            RenderScript rs = RenderScript.create(view2.getContext());

            final Allocation inAllocation = Allocation.createFromBitmap(rs, b);
            Allocation outAllocation = Allocation.createTyped(rs, inAllocation.getType());

            ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            scriptIntrinsicBlur.setInput(inAllocation);
            // The radius is in pixels of the downscaled bitmap, so the visible softness grows as
            // the progress gets smaller.
            scriptIntrinsicBlur.setRadius(5.0f);
            scriptIntrinsicBlur.forEach(outAllocation);

            outAllocation.copyTo(b);
            rs.destroy();

            if (g instanceof emo.commonkit.font.FontGraphics) {
                final FontGraphics fg = (FontGraphics) g;
                // Draws the small blurred bitmap stretched back to the full image size, which
                // enlarges the blur.
                fg.drawBitmap(b, 0, 0, wid, hgt, fg.getSpaint());
            } else if (g instanceof emo.commonkit.font.AndroidCanvasHolder) {
                final AndroidCanvasHolder ac = (AndroidCanvasHolder) g;
                ac.drawBitmap(b, 0, 0, wid, hgt, ac.getAndroidPaint());
            } else {
                // Other graphics types get the unscaled small bitmap at offsetX/offsetY rather
                // than stretched to wid by hgt.
                img = new com.android.a.a.e.e(b, b.getWidth(), b.getHeight(), 2);
                g.drawImage(img, null, (int) offsetX, (int) offsetY);
            }
        } else {
            // The canvas matrix is saved before concatenating and restored after the draw, so the
            // extra transform touches only this image.
            Matrix originalMatrix = null;
            final boolean matrix_set = this.matrix != null;
            if (matrix_set) {
                if (g instanceof emo.commonkit.font.FontGraphics) {
                    FontGraphics fg = (FontGraphics) g;
                    originalMatrix = fg.getCanvas().getMatrix();
                    fg.getCanvas().concat(this.matrix);
                } else if (g instanceof emo.commonkit.font.AndroidCanvasHolder) {
                    AndroidCanvasHolder ac = (AndroidCanvasHolder) g;
                    originalMatrix = ac.getAndroidCanvas().getMatrix();
                    ac.getAndroidCanvas().concat(this.matrix);
                }
            }
            // For graphics types other than the two canvas holders, the matrix is never applied.
            g.drawImage(img, 0, 0, null);
            if (matrix_set) {
                if (g instanceof emo.commonkit.font.FontGraphics) {
                    ((FontGraphics) g).getCanvas().setMatrix(originalMatrix);
                } else if (g instanceof emo.commonkit.font.AndroidCanvasHolder) {
                    ((AndroidCanvasHolder) g).getAndroidCanvas().setMatrix(originalMatrix);
                }
            }
        }
    }

    private void renderPage(q g, com.android.a.a.e.e img, int index) {
        renderFrame(g, img, index, false);
    }

    private void renderFrame(q g, com.android.a.a.e.e img, int index, boolean navigating) {
        // Both buffers are assigned before the early returns below, so they are set even when no
        // page or image is shown.
        bufferA = backBuffer;
        bufferB = bitmapBuffer3;
        releaseDocument();
        paused = false;
        if (this.currentPage == null) {
            back();
            return;
        }
        if (needsRedraw) {
            this.view2.invalidate();
            needsRedraw = false;
        }
        if (mode == 0 && !navigating && controller != null) {
            ((DefaultReleasableHandler) controller).release(this.view2);
        }
        // A null image ends playback: overlay, page index, canvas, media callback, auto play and
        // loop position are all reset, and the method returns.
        if (img == null) {
            autoAdvance2 = false;
            hideOverlay();
            pageIndex = -1;
            this.bitmapCanvas2.clearRect(0, 0, canvasWidth, canvasHeight);

            if (callback != null) {
                callback.stop();
            }
            autoPlay = false;
            finishStep();

            loopIndex = 0;
            this.view2.refresh(2, this.view2.getGraphics());
            return;
        }

        // Fires event 302 and, only when autoAdvance2 was set, event 301 as well; autoAdvance2 is
        // then cleared so 301 is sent once.
        if (mode == 0 && document.getLineMode()) {
            document.fireEvent(new emo.i.view.event.SelectionEvent(document, 302));
            if (autoAdvance2) {
                document.fireEvent(new emo.i.view.event.SelectionEvent(document, 301));
            }
            autoAdvance2 = false;
        }
        if (mode == 0 && view2.autoApply) {
            // In mode 0 the current page is cast to Slide, so it must be a Slide here.
            emo.pg.model.group.Slide currentSlide = (emo.pg.model.group.Slide) this.currentPage;
            currentSlide.setMasterApplied(true);
        }

        int offset = this.currentPage.getShadowOffset();
        final boolean hidden = this.currentPage.isHidden();

        // Media is loaded only for shadow offsets below 20.
        if (offset < 20) {
            loadMedia(offset, null, hidden);
        }

        this.pageIndex = index;

        if (listener != null) {
            listener.onStep(index);
        }

        // Each transition uses three entries of EFFECTS, so the count of transitions is the length
        // divided by three.
        final int n1 = emo.display.animation.transition.TransitionTable.EFFECTS.length / 3;

        // Out-of-range indices are clamped to the last transition before the random check below.
        if (transitionIndex > n1 - 1) {
            transitionIndex = n1 - 1;
        }
        // 58 selects a random transition
        if (transitionIndex == 58) {
            // Picks an index from 0 to 56; indices 20 and 21 are replaced by 7, so they are never
            // chosen at random.
            transitionIndex = (int) (Math.random() * 57.0);
            if (transitionIndex == 20 || transitionIndex == 21) {
                transitionIndex = 7;
            }
        }
        if (hasCachedFrame()) {
            drawBackImage();
        } else {
            requestStop();
        }
    }

    public float offsetX;
    public float offsetY;

    private void playMedia(emo.commonkit.media.PlayableMedia pMedia, boolean repeat) {
        String mUri = pMedia.getPath();
        try {
            // The stored path may be URL encoded and is decoded first; if decoding fails the raw
            // path is used.
            mUri = URLDecoder.decode(mUri, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        File file = new File(mUri);
        if (file.exists()) {
            int type = pMedia.getType();
            if (type == 2) {
                // Type 2 is audio: a media item that has already been started toggles between
                // pause and resume and returns without changing its repeat flag.
                if (pMedia.isResumable()) {
                    if (pMedia.isPaused()) {
                        System.out.print("媒体播放-----mediaPlay--AUDIO,    pMedia.resumePlayAudio()");
                        pMedia.resumePlayback();
                    } else {
                        System.out.print("媒体播放-----mediaPlay--AUDIO,    pMedia.pausePlayAudio()");
                        pMedia.pausePlayback();
                    }
                    return;
                } else {
                    System.out.print("媒体播放-----mediaPlay--AUDIO,    startPlayAudio");
                    pMedia.playUri(view2, Uri.fromFile(file));
                }
            } else if (type == 1) {
                // Type 1 is video: a media item that has already been started is left alone. Any
                // other type is ignored.
                if (pMedia.isResumable()) {
                    return;
                }
                pMedia.playMovieView(view2, animator, scaleX, scaleY, Uri.fromFile(file));
            } else {
                return;
            }
            // Marks the media as started so that the next call toggles or skips it instead of
            // starting it again.
            pMedia.setResumable(true);
            pMedia.setRepeat(repeat);
        }
    }

    public interface PlayListener {

        void onCancel();

        void onStart();

        void onPause();

        void onStep(int i);

    }

}
