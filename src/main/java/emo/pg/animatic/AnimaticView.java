/*
 * Shows a running slide show on a SurfaceView by drawing through an offscreen buffer image.
 * setViewBounds creates that buffer and a FontGraphics over its canvas. renderFrame and
 * drawCachedFrame let the AnimaticController paint into the buffer and then copy its bitmap onto
 * the locked surface. drawFrame reposts the buffer, or a solid black or white fill chosen with the
 * B and W keys. The SurfaceHolder callbacks keep the running flag, the first surfaceCreated starts
 * the controller, and tick chooses between advancing the page, drawing the cached frame or a plain
 * repost; setViewBounds has to come before any render call, since buffer and graphics start null.
 */
package emo.pg.animatic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.android.a.a.ae;
import com.android.a.a.ag;
import com.android.a.a.b.a;
import com.android.a.a.b.b;
import com.android.a.a.e.e;

import emo.commonkit.font.FontGraphics;
import emo.ebeans.ETimer;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.main.MainTool;
import emo.pg.model.PresentationModel;
import emo.pg.model.group.ShapeGroup2;
import emo.style.PictureObject;

/**
 * 动画演示主视图
 */


public class AnimaticView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Passed in by the constructor; tick calls finishOrNext on the controller only when it is 1
     * and the animator is busy without auto-play.
     */
    private int mode;
    /**背景图*/
    private com.android.a.a.e.e backImage;
    /**控制器*/
    protected SlideAnimator animator;
    /**背景缓存图*/
    private com.android.a.a.e.e bufferImg;
    /**原始的位置*/
    private com.android.a.a.ae bounds;
    /**
     * True only while drawFrame is working; resetFrame and the early exits of the render methods
     * also clear it.
     */
    protected boolean drawing = false;
    Rect clipRect = new Rect();
    /**
     * When set, drawFrame locks only the rectangle built from this shape's bounds instead of the
     * whole surface; setBackImageAndRedraw and resetFrame clear it.
     */
    private com.android.a.a.ag shapeClip;
    private SurfaceHolder holder;
    private FontGraphics graphics;
    /**
     * Handed as the offset to each picture editor that FrameTimerListener resets.
     */
    private double offsetY, offsetX;
    private Paint clearPaint = new Paint(Color.RED);
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; drawFrame does nothing while it is
     * false.
     */
    private boolean running;
    /**
     * Set when drawFrame copies the buffer in its first branch, so the next drawFrame copies it
     * once more and clears it again.
     */
    private boolean bitmapDrawn;
    /**
     * Set by the first surfaceCreated; later creations only redraw, and drawFrame's first branch
     * also requires it.
     */
    private boolean initialized;
    private Rect defaultRect = new Rect(0, 0, 450, 60);
    private AnimaticController projector;
    private FrameTimerListener timerListener;
    private ETimer timer;
    private Paint fillPaint;
    /**
     * Key that switched a blank mode on, or -1; while it is not -1, the next handleKey call with
     * any key switches the mode back off.
     */
    private int pressedKey = -1;
    //键盘切换的黑屏/白屏模式
    private int keyMode = -1;
    long startTime = System.currentTimeMillis();
    /**
     * Counts surfaceCreated and surfaceDestroyed calls. drawFrame copies the buffer only once the
     * count exceeds 2, then resets it to 1: start (1), one destroy (2) and a new create (3) let
     * the redraw in surfaceCreated copy the buffer, and the following drawFrame copies it again
     * through bitmapDrawn.
     */
    private int callbackCount = 0;

    /**
     * Creates the view on MainTool's context, builds its SlideAnimator and registers for surface
     * callbacks; the buffer is made later, in setViewBounds.
     */
    public AnimaticView(int mode,AnimaticController projector){
        super(MainTool.getContext());
        this.mode = mode;
        this.projector = projector;
        //不使用绘图缓存
        this.setDrawingCacheEnabled(false);
        animator = new SlideAnimator(this);
        setupHolder();
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
    }
    /**
     * 配置画面默认的一些配置
     *
     * */
    private void setupHolder() {
        holder = this.getHolder();
        // Registering this view as the callback is what lets surfaceCreated start the controller.
        holder.addCallback(this);
    }

    /**
     * 配置显示的区域对应的位置,和画面的宽高
     *
     *  @param x
     *  @param y
     *  @param width
     *  @param height
     * */
    public void setViewBounds(int x,int y,int width,int height){
        // The bounds object is created once and updated on later calls, but the buffer and its
        // graphics are made only on the first call, sized from bounds.c and bounds.d; later calls
        // do not resize the buffer.
        if(bounds == null){
            bounds = new com.android.a.a.ae(x,y,width,height);
        }
        bounds.setBounds(x,y,width,height);
        if (bufferImg == null) {
            bufferImg = new com.android.a.a.e.e(bounds.c, bounds.d, 2);
            graphics = FontGraphics.createGraphics(getContext(), bufferImg.getCanvas());
        }
    }

    /**
     * Disposes the previous graphics, if any, before making a new one over canvas, so callers must
     * replace their reference with the result.
     */
    public static FontGraphics recreateGraphics(FontGraphics graphics,
                                                Context context, Canvas canvas) {
        if (graphics != null) {
            graphics.dispose();
        }
        return FontGraphics.createGraphics(context, canvas);
    }
    /**
     * 开启或关闭键盘事件
     *
     * @param keyCode
     * */
    public void handleKey(int keyCode, KeyEvent event) {
        // dd records whether a blank mode was just switched on; only then is the surface redrawn,
        // so switching off waits for the next drawFrame.
        boolean dd = false;
        // With no blanking key held, B selects black (keyMode 1) and W white (keyMode 0), and
        // other keys are ignored; once one is held, any key, B or W included, restores keyMode -1.
        if (pressedKey == -1) {
            //根据键盘的缺位进行对全部黑色和全部白色的处理
            if (keyCode == KeyEvent.KEYCODE_B) {
                keyMode = 1;
                pressedKey = KeyEvent.KEYCODE_B;
                dd = true;
            }
            //全屏白屏
            if (keyCode == KeyEvent.KEYCODE_W) {
                keyMode = 0;
                pressedKey = KeyEvent.KEYCODE_W;
                dd = true;
            }
        } else {
            keyMode = -1;
            pressedKey = -1;
        }
        if (dd) {
            drawFrame();
        }
    }

    /**
     * 设置背景的绘图
     *
     * @param backImage
     * */
    public void setBackImageAndRedraw(com.android.a.a.e.e backImage, boolean redraw) {
        this.backImage = backImage;
        if (redraw) {
            // Dropping the clip makes the redraw lock and repaint the whole surface.
            shapeClip = null;
            drawFrame();
        }
    }

    public void onPageOffset(ShapeGroup2 canvas, double x, double y) {

    }

    public boolean isSurfaceReady() {
        return running;
    }

    private void drawOverlay(Canvas canvas) {

    }


    protected void drawFrame() {
        // Draws only while the surface exists and the controller is present and not cancelled;
        // play mode 4 leaves the surface untouched.
        if (running && projector != null && !projector.isCancelled()) {
            drawing = true;
            if (projector != null && projector.getPlayMode() == 4) {
                drawing = false;
                return;
            }
            Canvas canvas = null;
            // Nothing is locked or posted while there is no back image or while the controller is
            // advancing.
            if (backImage != null && !projector.advancing) {
                // Lock the canvas and draw a frame.
                if (shapeClip == null) {
                    canvas = holder.lockCanvas();
                } else {
                    // The clip's bounds give left a, top b and sizes c and d: for a=10, b=20,
                    // c=100, d=50 the locked rectangle is (10, 20, 110, 70).
                    com.android.a.a.ae clip = shapeClip.getBounds();
                    clipRect.set(clip.a, clip.b, clip.a + clip.c, clip.b + clip.d);
                    canvas = holder.lockCanvas(clipRect);
                }
                // lockCanvas returns null when the surface is not available, and the frame is then
                // dropped.
                if (canvas == null) {
                    drawing = false;
                    return;
                }
                //绘制背景
                if (keyMode == -1) {
                    // Outside the two cases traced at callbackCount, the locked canvas is posted
                    // without the buffer being drawn on it.
                    if (bufferImg != null && bufferImg.getBitmap() != null && initialized && callbackCount > 2) {
                        callbackCount = 1;
                        canvas.drawBitmap(bufferImg.getBitmap(), 0, 0, null);
                        bitmapDrawn = true;
                    } else if (bitmapDrawn && bufferImg != null && bufferImg.getBitmap() != null) {
                        canvas.drawBitmap(bufferImg.getBitmap(), 0, 0, null);
                        bitmapDrawn = false;
                    }
                } else if (keyMode == 0 || keyMode == 1) {
                    //全屏黑屏或白屏
                    if (keyMode == 0) {
                        clearPaint.setColor(Color.WHITE);
                    } else {
                        clearPaint.setColor(Color.BLACK);
                    }
                    // The fill covers the controller's raw bounds, not the clip or the view size.
                    com.android.a.a.ae rect = projector.getRawBounds();
                    canvas.drawRect(rect.a, rect.b, rect.a + rect.c, rect.b + rect.d, clearPaint);
                }
            }
            // Draw the overlay and post the frame.
            if (canvas != null) {
                drawOverlay(canvas);
                // Every locked canvas has to be unlocked and posted, or the surface stays locked.
                holder.unlockCanvasAndPost(canvas);
            }
            drawing = false;
        }
    }

    /**
     * Repaints the controller's current page into the buffer with phasePlay and copies the buffer
     * onto the whole surface; bufferImg must already exist from setViewBounds.
     */
    public void drawCachedFrame() {
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) {
            drawing = false;
            return;
        }
        canvas.save();
        projector.setPlayIndex(projector.getPageIndex());
        // A fresh graphics over the buffer's canvas replaces the old one, which recreateGraphics
        // disposes.
        graphics = recreateGraphics(graphics, getContext(), bufferImg.getCanvas());
        // Restoring to the saved count undoes any canvas state that phasePlay changes, so later
        // drawing into the buffer starts from the saved state.
        int state = graphics.getCanvas().save();
        projector.phasePlay(graphics, true);
        graphics.getCanvas().restoreToCount(state);

        canvas.drawBitmap(bufferImg.getBitmap(), 0, 0, null);
        canvas.restore();

        // Draw the overlay and post the frame.
        drawOverlay(canvas);
        holder.unlockCanvasAndPost(canvas);
    }

    protected void refresh() {
        // After release the animator is null, so refresh then does nothing.
        if (animator != null && !animator.disposed) {
            renderFrame();
        }
    }

    /**
     * Same sequence as drawCachedFrame, but the controller draws its current frame through
     * drawFrame instead of replaying the page, and the play index is left alone.
     */
    public void renderFrame() {
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) {
            drawing = false;
            return;
        }
        canvas.save();

        graphics = recreateGraphics(graphics, getContext(), bufferImg.getCanvas());
        int state = graphics.getCanvas().save();
        projector.drawFrame(graphics);
        graphics.getCanvas().restoreToCount(state);

        canvas.drawBitmap(bufferImg.getBitmap(), 0, 0, null);
        canvas.restore();

        // Draw the overlay and post the frame.
        drawOverlay(canvas);
        holder.unlockCanvasAndPost(canvas);
    }

    protected void tick() {
        // Page logic runs only while the animator is neither idle nor stopped; otherwise tick just
        // reposts through drawFrame.
        if (animator != null && !animator.disposed) {
            if(!animator.isIdle() && !animator.isStopped()) {
                //判断是否播放完成且剩余步数为0时进入下一页
                if (animator.isAutoPlay()) {
                    if (projector.finished2 && projector.getTotalSteps() == 0) {
                        if(projector!=null){
                            projector.requestStop();
                        }
                        advanceAndRedraw();
                    }else{
                        drawCachedFrame();
                        return;
                    }
                }else{
                    // Without auto-play, only mode 1 pushes the controller forward.
                    if(mode == 1){
                        projector.finishOrNext();
                    }
                }
            }
            drawFrame();
        }
    }


    /**
     * Sets the play index one past the controller's page index, then draws through
     * drawCachedFrame, which sets the play index from getPageIndex again before painting.
     */
    private void advanceAndRedraw() {
        projector.setPlayIndex(projector.getPageIndex() + 1);
        drawCachedFrame();
    }

    /**
     * 释放缓存资源
     *
     * */
    public void release() {
        // Stopping and nulling the animator first turns refresh and tick into no-ops; afterwards
        // both images are flushed and the references dropped.
        if (animator != null) {
            animator.stop();
            animator.dispose();
            animator = null;
        }

        if (timer != null) {
            timer.stop();
            timerListener = null;
            timer = null;
        }

        if (backImage != null) {
            backImage.flush();
            backImage = null;
        }

        projector = null;
        document = null;
        shapeClip = null;
        holder = null;
        clipRect = null;

        if (bufferImg != null) {
            bufferImg.flush();
            bufferImg = null;
        }
        if (graphics != null) {
            graphics.disposeView();
            graphics.dispose();
            graphics = null;
        }
    }

    public com.android.a.a.e.e getBackImage() {
        return backImage;
    }

    public com.android.a.a.ae getBounds() {
        return bounds;
    }

    public com.android.a.a.e.e getBufferImg() {
        return bufferImg;
    }

    /**
     * Reads ahead the images of a slide that is about to be shown: every picture object of type
     * 0, 14 or 17 on the page, one group level deep, as the frame timer resets them. The scale is
     * the one the show will draw the page at.
     */
    public void preloadPage(ShapeGroup2 page, float scaleX, float scaleY) {
        // Nothing is read for a missing page or a non-positive scale.
        if (page == null || scaleX <= 0 || scaleY <= 0) {
            return;
        }
        EditableObject[] objects = page.getPage();
        if (objects == null) {
            return;
        }
        for (EditableObject object : objects) {
            if (object == null) {
                continue;
            }
            // Groups are opened one level deep; a group nested inside a group goes to
            // preloadPicture as is, where only its type decides.
            if (object.isGroup()) {
                EditableObject[] children = object.getChildren();
                if (children != null) {
                    for (EditableObject child : children) {
                        preloadPicture(child);
                    }
                }
            } else {
                preloadPicture(object);
            }
        }
    }

    /**
     * For an object of type 0, 14 or 17 whose editor is a PictureObject, calls getFrame and
     * discards the result, so only the call's side effect counts.
     */
    private static void preloadPicture(EditableObject object) {
        if (object == null) {
            return;
        }
        int type = object.getObjectType();
        if (type == 0 || type == 14 || type == 17) {
            SolidObjectEditor editor = object.getEditor();
            if (editor instanceof PictureObject) {
                ((PictureObject) editor).getFrame();
            }
        }
    }

    public AnimaticController getProjector() {
        return projector;
    }

    public SurfaceHolder getmHolder() {
        return holder;
    }

    /**
     * Each creation counts towards callbackCount and marks the surface usable. Only the first one
     * starts the controller and, if it then reports running, asks the animator for a step; every
     * later one just redraws.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        callbackCount++;
        running = true;
        if (!initialized) {
            if (projector != null) {
                projector.start();
            }
            initialized = true;
            if(projector.isRunning()){
                animator.requestStep(true);
            }
        }else{
            drawFrame();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        callbackCount++;
        // With running false, drawFrame stops locking a surface that is gone.
        running = false;
    }

    private ShapeGroup2 document;
    /**
     * Wipes the buffer to transparent with a CLEAR-mode paint and draws backImage2 at its origin
     * through graphics. Only the buffer is written; the backImage field that drawFrame checks is
     * unchanged. graphics must exist, so setViewBounds comes first.
     */
    public void setBackImage(com.android.a.a.e.e backImage2){
        Paint clearPaint = new Paint();
        clearPaint.setXfermode(
                new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        graphics.getCanvas().drawPaint(clearPaint);
        clearPaint.setXfermode(
                new PorterDuffXfermode(PorterDuff.Mode.SRC));
        graphics.drawImage(backImage2,0,0,null);
    }

    /**
     * The next drawFrame uses this clip, provided backImage is set and the controller is not
     * advancing.
     */
    public void setShpeClip(com.android.a.a.ag shape){
        shapeClip = shape;
    }


    /**
     * Timer callback that resets the picture objects on the current document page when auto-play
     * is off, then stops the timer, so the work runs once per timer start.
     */
    class FrameTimerListener implements com.android.a.a.b.b {

        AnimaticView view;

        @Override
        public void actionPerformed(com.android.a.a.b.a e) {
            // While the animator is gone or auto-play is on, nothing is reset and the timer is
            // left running.
            if (view.animator == null || view.animator.isAutoPlay()) {
                return;
            }
            EditableObject[] egroup = view.document.getPage();
            PresentationModel presdoc = view.projector.getDocument5();
            // The presentation model serves only as a presence check here.
            if (egroup != null && presdoc != null) {
                int count = egroup.length;
                for (int i = 0; i < count; i++) {
                    int type = egroup[i].getObjectType();
                    // Each picture editor of these types gets the view's offsets, bounds from the
                    // origin sized like its object, mode 0 and a refresh.
                    if (type == 0 || type == 17 || type == 14) {
                        SolidObjectEditor editor = egroup[i].getEditor();
                        if (editor instanceof PictureObject) {
                            PictureObject picEditor = (PictureObject) editor;
                            picEditor.setOffset(view.offsetX, view.offsetY);
                            picEditor.setBounds(0, 0, egroup[i].getWidth(), egroup[i].getHeight());
                            picEditor.setMode(0);
                            picEditor.refresh();
                        }
                    } else if (egroup[i].isGroup()) {
                        EditableObject[] edits = egroup[i].getChildren();
                        if (edits != null) {
                            int childCount = edits.length;
                            for (int j = 0; j < childCount; j++) {
                                int childType = edits[j].getObjectType();
                                if (childType == 0 || childType == 17 || childType == 14) {
                                    SolidObjectEditor editor = edits[j].getEditor();
                                    if (editor instanceof PictureObject) {
                                        PictureObject picEditor = (PictureObject) editor;
                                        picEditor.setOffset(view.offsetX, view.offsetY);
                                        picEditor.setBounds(0, 0, edits[j].getWidth(), edits[j].getHeight());
                                        picEditor.setMode(0);
                                        picEditor.refresh();
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (view.timer != null) {
                view.timer.stop();
            }
        }

    }

    /** Forgets the frame on the screen and its clip, so that the next frame is drawn whole. */
    public void resetFrame() {
        // With bitmapDrawn false, drawFrame's second branch does not repeat the copy until the
        // first branch fires again.
        bitmapDrawn = false;
        shapeClip = null;
        drawing = false;
    }
}
