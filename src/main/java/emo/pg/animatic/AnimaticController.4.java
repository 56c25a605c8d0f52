package emo.pg.animatic;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.widget.AbsoluteLayout;

import com.android.a.a.g;
import com.android.a.a.d_2;
import com.android.a.a.aa;
import com.android.a.a.ae;
import com.android.a.a.af;
import com.android.a.a.ag;
import com.android.a.a.d.n;
import com.android.a.a.d.a;
import com.android.a.a.e.e;

import emo.commonkit.font.FontGraphics;
import emo.commonkit.ink.PathView;
import emo.commonkit.media.PlaceholderMediaObject;
import emo.commonkit.media.PlayableMedia;
import emo.editor.control.EditableObject;
import emo.gradient.GradientSpec;
import emo.layout.ColorHelper;
import emo.pg.model.PresentationModel;
import emo.pg.model.group.ShapeGroup2;
import emo.pg.model.shape.TextAnimation;
import emo.pg.ptext.TextAnimUtilities;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public class AnimaticController implements ShapeAdjuster, PlayController {

    // Shape cache accross multiple controller.
    private static Hashtable<Integer, com.android.a.a.ag[]> frameCache;

    private static AnimaticController current;

    private static com.android.a.a.ae[] pageBounds;

    private static final ThreadLocal<AnimaticController> the = new ThreadLocal<>();

    public boolean finished2;
    public boolean completed;
    private com.android.a.a.ae clipRect;
    private int canvasWidth;
    private int canvasHeight;
    private int currentIndex2;       //当前播放动画页索引
    private boolean animating;
    private com.android.a.a.aa clipRegion;
    private boolean hasAnimations; //是否含有动画
    private ShapeGroup2 currentPage;
    private PlayListener listener;
    private int mode;
    private PresentationModel document;
    private boolean dirty;
    private SlideView view2;
    private AnimaticView animator;
    private PathView canvas;
    private SlideGestureListener controller;
    private int baseIndex;
    private com.android.a.a.e.e bitmapBuffer;
    private FontGraphics bitmapCanvas;
    private com.android.a.a.e.e backBuffer;
    private FontGraphics bitmapCanvas2;
    private com.android.a.a.e.e backBuffer2;
    private Vector<TextAnimation> shapeList;
    private boolean animating2;
    private boolean animationFinished;
    private AnimaticPlan frameState;
    private int[] pageIndexes;       //动画页索引
    private Vector<Integer> animatedIndexes;
    private Hashtable<Integer, com.android.a.a.ae> boundsMap;
    private Hashtable<Integer, int[][]> cachedFrames;
    private int[] cachedIndex;
    private Hashtable<Integer, int[][]> paraMap;
    private Hashtable<Integer, int[][]> frameMap;
    private Hashtable<Integer, Integer> hiddenShapes;
    private Vector<ClickAction> actions;
    private com.android.a.a.ae dirtyRect;
    private EditableObject[] shapes;
    private int count;
    private com.android.a.a.d.n context;
    private com.android.a.a.ae clipRect2;
    private int[][] shapeFlags;
    private int[][] cellData;
    private int transitionDuration;
    private int maxIndex;
    private boolean disableHelper;
    private boolean released;
    private int maxZ;
    private boolean firstRun;
    private boolean isTwoStep;
    private boolean hasElements;
    private boolean initialized2;
    private int elapsed;
    public com.android.a.a.g extraB;
    public int currentTransformTag;
    public Matrix matrix;

    private double scaleX = 1;
    private double scaleY = 1;

    private Map<Integer, com.android.a.a.e.e> glowCache = new Hashtable<>();

    public interface PlayListener {

        public void onStart();

        public void onStep(int step);

        public void onPause();

        public void onCancel();
    }

    private void init(PresentationModel document, int mode, int width, int height) {
        AnimaticBuilder.init();

        this.document = document;
        this.mode = mode;
        dirty = false;
        firstRun = true;
        animator = new AnimaticView(mode, this);
        canvas = new PathView(getActivity());

        // current and the thread-local are overwritten by every init, and pageBounds is static.
        // The most recently initialised controller therefore owns these shared values.
        current = this;
        the.set(this);

        initialized2 = false;

        clipRect2 = new com.android.a.a.ae(0, 0, width, height);
        pageBounds = new com.android.a.a.ae[]
                {
                        new com.android.a.a.ae(0, 0, clipRect2.c, clipRect2.d),
                        new com.android.a.a.ae(0, 0, clipRect2.c, clipRect2.d)
                };
        AnimaticPlan.setUseSharedShapes(false);
        // Only mode 0 builds its own slide view and gesture handler. Other modes share the handler
        // from SharedSlideHandler.
        if (mode == 0) {
            view2 = new SlideView(document);
            view2.attachProjector(this, pageBounds[1]);
            if (!disableHelper) {
                controller = new SlideGestureHandler(this, view2);
            }
            view2.setBackgroundColor(com.android.a.a.g.BLACK.getRGB());
            layoutSlide(width, height);
            view2.moveLabels(animator.getBounds());
            com.android.a.a.ae bound = animator.getBounds();
            AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(bound.c, bound.d, bound.a, bound.b);
            // The same layout params are used for the animation view and the path view, so both
            // views cover the same bounds.
            animator.setLayoutParams(params);
            view2.addView(animator);
            canvas.setLayoutParams(params);
            view2.addView(canvas);
            animating2 = document.isHidden3();

            pageIndexes = document.getPageIndexes();

            isTwoStep = document.getSlideShowType() == 2;

        } else {
            initialized2 = false;
            controller = SharedSlideHandler.getInstance(this);
        }
        ColorHelper.setAnimationPlaying(true);
        context = new com.android.a.a.d.n.b(0.0F, 0.0F);
        clearBuffers();
    }

    public static void setFrameCache(Hashtable<Integer, com.android.a.a.ag[]> frameCache) {
        AnimaticController.frameCache = frameCache;
    }

    private void paintFrame(boolean paintBackgroud, boolean clear) {

        if (released) {
            return;
        }

        int i = 0, len = shapes.length;
        // Without elements, only the second buffer is painted: background plus all shapes, with no
        // dirty-rect or animation state applied.
        if (!hasElements) {

            com.android.a.a.af saved = bitmapCanvas2.getRenderingHints();
            bitmapCanvas2.setRenderingHint(com.android.a.a.af.KEY_ANTIALIASING, com.android.a.a.af.VALUE_ANTIALIAS_ON);

            boolean scaled = false;

            if (!(clipRegion instanceof com.android.a.a.g)) {
                scaled = (currentPage != null && currentPage.getSelectionIndexes() == 1);
                bitmapCanvas2.setPaint(com.android.a.a.g.WHITE);
                bitmapCanvas2.fillRect(0, 0, canvasWidth, canvasHeight);
            }

            bitmapCanvas2.setPaint(clipRegion);

            // The scaleX != 0 test keeps the divisions below from dividing by zero.
            if (scaled && scaleX != 0) {
                bitmapCanvas2.scale(scaleX, scaleY);
                // In scaled space the fill must still cover the whole canvas. Dividing by the
                // scale truncates, so one pixel is added. For example, 1000 / 3 gives 333, and 334
                // * 3 = 1002 covers 1000. The inverse scale afterwards returns the transform to
                // identity.
                bitmapCanvas2.fillRect(0, 0, (int) (canvasWidth / scaleX) + 1, (int) (canvasHeight / scaleY) + 1);
                com.android.a.a.d_2.setClipBounds(bitmapCanvas2, 0, 0, (int) (canvasWidth / scaleX) + 1, (int) (canvasHeight / scaleY) + 1);
                bitmapCanvas2.scale(1 / scaleX, 1 / scaleY);
            } else {

                com.android.a.a.d_2.setClipBounds(bitmapCanvas2, 0, 0, canvasWidth, canvasHeight);

                bitmapCanvas2.clearRect(0, 0, canvasWidth, canvasHeight);
                bitmapCanvas2.fillRect(0, 0, canvasWidth, canvasHeight);

            }

            for (i = 0; i < len; i++) {

                // The adjuster is taken off only for the duration of this paint and put back right
                // after. Every shape therefore leaves this loop with this controller as its
                // adjuster.
                Object state = com.android.a.a.d_2.saveState(bitmapCanvas2);
                // Detach the adjuster when no cached image exists for this object.
                int key = shapes[i].getObjectId() + 10 << 20 | 0x2400;
                if (!glowCache.containsKey(key)) {
                    shapes[i].setAdjuster((ShapeAdjuster) null);
                }

                shapes[i].paint(bitmapCanvas2, scaleX, scaleY, context, false, false, -1, 0);
                shapes[i].setAdjuster(this);
                com.android.a.a.d_2.restoreState(bitmapCanvas2, state);


            }
            bitmapCanvas2.setRenderingHints(saved);
            return;
        }
        com.android.a.a.af saved = bitmapCanvas.getRenderingHints();
        com.android.a.a.af state2 = bitmapCanvas2.getRenderingHints();

        bitmapCanvas.setRenderingHint(com.android.a.a.af.KEY_ANTIALIASING, com.android.a.a.af.VALUE_ANTIALIAS_ON);
        bitmapCanvas2.setRenderingHint(com.android.a.a.af.KEY_ANTIALIASING, com.android.a.a.af.VALUE_ANTIALIAS_ON);
        // When only part of the frame is repainted, shapes whose bounds, offset by
        // shapeFlags[i][6] and [7], miss dirtyRect are added to hiddenShapes. They stay hidden in
        // later frames until rollback clears the table.
        if (!paintBackgroud && dirtyRect != null) {
            com.android.a.a.ae dirtyeRect2 = new com.android.a.a.ae();
            for (i = 0; i < len; i++) {
                if (hiddenShapes.get(i) != null) {
                    continue;
                }
                com.android.a.a.ae bounds = boundsMap.get(i);
                dirtyeRect2.setBounds(bounds.x + shapeFlags[i][6], bounds.y + shapeFlags[i][7], bounds.width, bounds.height);
                if (dirtyRect != null && !dirtyRect.intersects(dirtyeRect2)) {
                    hiddenShapes.put(i, i);
                }
            }
        }

        Object state = com.android.a.a.d_2.saveState(bitmapCanvas);
        Object state1 = com.android.a.a.d_2.saveState(bitmapCanvas2);

        if (dirtyRect != null) {

            com.android.a.a.d_2.setClip(bitmapCanvas, dirtyRect);
            com.android.a.a.d_2.setClip(bitmapCanvas2, dirtyRect);
        } else {

            com.android.a.a.d_2.setClip(bitmapCanvas, clipRect2);
            com.android.a.a.d_2.setClip(bitmapCanvas2, clipRect2);
        }
        boolean scaled = false;
        if (!(clipRegion instanceof com.android.a.a.g)) {
            if (clipRegion instanceof GradientSpec) {
                GradientSpec gp = (GradientSpec) clipRegion;
                gp.setBounds(clipRect);
                clipRegion = gp;

            } else {
                scaled = (currentPage != null && currentPage.getSelectionIndexes() == 1);
                bitmapCanvas.setColor(com.android.a.a.g.WHITE);
                bitmapCanvas.fillRect(0, 0, canvasWidth, canvasHeight);
            }
        }
        bitmapCanvas.setPaint(clipRegion);


        if (scaled && scaleX != 0) {
            bitmapCanvas.scale(scaleX, scaleY);
            bitmapCanvas.fillRect(0, 0, (int) (canvasWidth / scaleX) + 1, (int) (canvasHeight / scaleY) + 1);
            bitmapCanvas.scale(1 / scaleX, 1 / scaleY);
        } else {
            bitmapCanvas.fillRect(0, 0, canvasWidth, canvasHeight);
        }

        // The second buffer starts each frame from a copy of bitmapBuffer, so its background
        // matches the first buffer's.
        bitmapCanvas2.drawImage(bitmapBuffer, 0, 0, canvasWidth, canvasHeight, null);

        com.android.a.a.d.a transform = bitmapCanvas.getTransform();
        com.android.a.a.d.a transform2 = bitmapCanvas2.getTransform();

        if (hiddenShapes == null) {
            hiddenShapes = new Hashtable<>();
        }
        clearBackup();
        for (i = 0; i < len; i++) {
            resetState();
            // shapeFlags[i][18] == 2 skips the shape entirely. A value of 1 resets display state,
            // on type-8 children only when the shape is a group.
            if (shapeFlags[i][18] == 2) {
                continue;
            }

            if (shapeFlags[i][18] == 1) {
                if (shapes[i].isGroup()) {
                    for (EditableObject con : shapes[i].getChildren()) {
                        if (con.getType() == 8) {
                            con.setDisplayState(0);
                        }
                    }
                } else {
                    shapes[i].setDisplayState(0);
                }
            }

            // Without animations, only shapes with shapeFlags[i][12] == 0 are drawn, and only to
            // the second buffer.
            if (!hasAnimations) {
                if (shapeFlags[i][12] != 0) {
                    continue;
                }
                int key = shapes[i].getObjectId() + 10 << 20 | 0x2400;
                if (!glowCache.containsKey(key)) {
                    shapes[i].setAdjuster((ShapeAdjuster) null);
                }
                shapes[i].paint(bitmapCanvas2, scaleX, scaleY, context, false, false, -1, 0);
                shapes[i].setAdjuster(this);
                continue;
            }

            if (hiddenShapes.get(i) != null) {
                continue;
            }

            // A shape with no cell data has no animation state and is painted as is onto both
            // buffers.
            if (cellData[i] == null) {
                int key = shapes[i].getObjectId() + 10 << 20 | 0x2400;
                if (!glowCache.containsKey(key)) {
                    shapes[i].setAdjuster((ShapeAdjuster) null);
                }
                shapes[i].paint(bitmapCanvas, scaleX, scaleY, context, false, false, -1, 0);
                shapes[i].paint(bitmapCanvas2, scaleX, scaleY, context, false, false, -1, 0);
                shapes[i].setAdjuster(this);
                continue;
            }

            int op = cellData[i][0];
            // Only shapes whose state flags allow painting in this frame are drawn.
            if (op != 0xff00 && (op == 0xf000 || (op & 0x21) != 0) && (op & 0x28) != 0x20) {

                // cachedFrames rows are laid out as [1] for the whole-shape entry and [2..] for
                // one entry per paragraph. A null entry falls back to the live cellData flags for
                // that part.
                int[][] chainShape = (cachedFrames != null) ? cachedFrames.get(i) : null;
                if (chainShape != null) {
                    if (chainShape != null) {

                        if (chainShape[1] != null) {

                            if ((chainShape[1][0] & 1) != 0) {

                                shapes[i].setAdjuster((ShapeAdjuster) null);
                                // The effect comes from cellData[i][14] only when shapeFlags[i][1]
                                // or [3] is 1 and cellData[i][13] < 2. Otherwise 721 is passed.
                                drawCell(bitmapCanvas2, i, ((shapeFlags[i][1] == 1 || shapeFlags[i][3] == 1) && cellData[i][13] < 2) ? cellData[i][14] : 721);
                                shapes[i].setAdjuster(this);
                            }
                        } else {
                            op = cellData[i][10];
                            if ((op == -1 || op == 0xf000 || (op & 0x21) == 0x1 || (op & 0x28) == 0x28)) {
                                int effect = ((shapeFlags[i][1] == 1 || shapeFlags[i][3] == 1) && cellData[i][13] < 2) ? cellData[i][14] : 721;
                                shapes[i].setAdjuster((ShapeAdjuster) null);
                                drawCell(bitmapCanvas2, i, effect);
                                drawCell(bitmapCanvas, i, effect);
                                shapes[i].setAdjuster(this);
                            }
                        }
                        // Animate shape.
                        for (int addr = 0, len2 = chainShape.length - 2; addr < len2; addr++) {
                            if (chainShape[addr + 2] != null) {
                                if ((chainShape[addr + 2][0] & 1) != 0) {
                                    if (bitmapCanvas2.getClip() == null) {
                                        com.android.a.a.d_2.setClip(bitmapCanvas2, clipRect);
                                    }

                                    int key = shapes[i].getObjectId() + 10 << 20 | addr + 10;
                                    if (!glowCache.containsKey(key)) {
                                        TextAnimUtilities.setObjPaintProxy(null);
                                    }

                                    paintAnimatedParagraph(bitmapCanvas2, i, addr, null, null, ((cellData[i][addr * 10 + 23] < 2) ? cellData[i][addr * 10 + 24] : 721));
                                    TextAnimUtilities.setObjPaintProxy(this);


                                    //恢复bitmapCanvas2的transform 为下一个图形做准备
                                    bitmapCanvas2.setTransform(transform2);


                                }
                            } else {
                                op = cellData[i][addr * 10 + 20];
                                if ((op == -1 || op == 0xf000 || (op & 0x21) == 0x1 || (op & 0x28) == 0x28)) {
                                    if (bitmapCanvas.getClip() == null) {
                                        com.android.a.a.d_2.setClip(bitmapCanvas, clipRect);
                                    }
                                    if (bitmapCanvas2.getClip() == null) {
                                        com.android.a.a.d_2.setClip(bitmapCanvas2, clipRect);
                                    }

                                    int effect = (cellData[i][addr * 10 + 23] < 2) ? cellData[i][addr * 10 + 24] : 721;
                                    int key = shapes[i].getObjectId() + 10 << 20 | addr + 10;
                                    if (!glowCache.containsKey(key)) {
                                        TextAnimUtilities.setObjPaintProxy(null);
                                    }
                                    paintAnimatedParagraph(bitmapCanvas, i, addr, null, null, effect);
                                    paintAnimatedParagraph(bitmapCanvas2, i, addr, null, null, effect);

                                    //恢复bitmapCanvas的tranform为下一个图形做准备
                                    bitmapCanvas.setTransform(transform);
                                    //恢复bitmapCanvas2的transform 为下一个图形做准备
                                    bitmapCanvas2.setTransform(transform2);
                                    TextAnimUtilities.setObjPaintProxy(this);
                                }
                            }
                        }
                    }
                    continue;
                }


                op = cellData[i][10];
                if ((op == -1 || op == 0xf000 || (op & 0x21) == 0x1 || (op & 0x28) == 0x28)) {
                    int effect = ((shapeFlags[i][1] == 1 || shapeFlags[i][3] == 1) && cellData[i][13] < 2) ? cellData[i][14] : 721;
                    shapes[i].setAdjuster((ShapeAdjuster) null);
                    drawCell(bitmapCanvas2, i, effect);
                    drawCell(bitmapCanvas, i, effect);
                    shapes[i].setAdjuster(this);
                }


                // Animate shape.
                int addr2, len2;
                // Each cellData row holds 20 shape-level ints followed by 10 ints per paragraph:
                // op at +20, the effect gate at +23, and the effect at +24. A row of 40 ints gives
                // 40 / 10 - 2 = 2 paragraphs. Rows of 20 or fewer have none.
                if (cellData[i].length <= 20) {
                    len2 = 0;
                } else {
                    len2 = cellData[i].length / 10 - 2;
                }
                for (addr2 = 0; addr2 < len2; addr2++) {

                    op = cellData[i][addr2 * 10 + 20];
                    if ((op == -1 || op == 0xf000 || (op & 0x21) == 0x1 || (op & 0x28) == 0x28)) {
                        if (bitmapCanvas2.getClip() == null) {
                            com.android.a.a.d_2.setClip(bitmapCanvas2, clipRect);
                        }
                        if (bitmapCanvas.getClip() == null) {
                            com.android.a.a.d_2.setClip(bitmapCanvas, clipRect);
                        }
                        this.extraB = null;

                        int effect = (cellData[i][addr2 * 10 + 23] < 2) ? cellData[i][addr2 * 10 + 24] : 721;
                        int key = shapes[i].getObjectId() + 10 << 20 | addr2 + 10;
                        if (!glowCache.containsKey(key)) {
                            TextAnimUtilities.setObjPaintProxy(null);
                        }
                        paintAnimatedParagraph(bitmapCanvas2, i, addr2, null, null, effect);
                        paintAnimatedParagraph(bitmapCanvas, i, addr2, null, null, effect);

                        TextAnimUtilities.setObjPaintProxy(this);

                        //恢复bitmapCanvas的tranform为下一个图形做准备
                        bitmapCanvas.setTransform(transform);
                        //恢复bitmapCanvas2的transform 为下一个图形做准备
                        bitmapCanvas2.setTransform(transform2);
                    }
                }
            }
        }

        // States are restored before rendering hints, in the reverse order of setup.
        GraphicsState.restoreState(bitmapCanvas, state);
        com.android.a.a.d_2.restoreState(bitmapCanvas2, state1);
        bitmapCanvas2.setRenderingHints(state2);
        bitmapCanvas.setRenderingHints(saved);
    }


    private boolean advance(boolean simAction, boolean simSound, boolean force) {
        return advanceTasks(simAction, simSound, force, false);
    }


    /**
     * Returns true if at least one task was removed, or if a clicked task was still running.
     */
    private boolean advanceTasks(boolean simAction, boolean simSound, boolean force, boolean test) {

        boolean finished = false;

        int numTasks = actions != null ? actions.size() : 0;
        for (int s = numTasks - 1; s >= 0; s--) {
            ClickAction task = actions.get(s);
            PlayableMedia media = task.getShape();
            // nextStep() is only called when simSound is set, so the click counter of a task
            // advances only on sound-simulated passes.
            int click = simSound ? task.nextStep() : 0;

            // The local names are swapped against the fields: "delay" holds ClickAction.duration
            // and "duration" holds ClickAction.count. A task is due once elapsed reaches their
            // sum. For example, with duration 500 and count 1500 it stays queued while elapsed is
            // below 2000.
            int delay = task.duration;
            int duration = task.count;

            // With simAction set, every task ends on this pass. A task with no PlayableMedia just
            // has its placeholder marked ready and stopped.
            if (simAction) {
                if (media == null) {
                    PlaceholderMediaObject comp = task.getShape2();
                    comp.markReady();
                    comp.setRunning(false);
                    actions.removeElementAt(s);
                    finished = true;
                    continue;
                }


            } else if (!simSound) {
                // Without simAction or simSound, only tasks whose count is 0 end here. All others
                // stay queued untouched.
                if (duration != 0) {
                    continue;
                }
                if (media == null) {
                    PlaceholderMediaObject comp = task.getShape2();
                    comp.markReady();
                    comp.setRunning(false);
                    actions.removeElementAt(s);
                    finished = true;
                    continue;
                }


            } else if (duration == 0) {
                if (media == null) {
                    PlaceholderMediaObject comp = task.getShape2();
                    comp.markReady();
                    comp.setRunning(false);
                    actions.removeElementAt(s);
                    finished = true;
                    continue;
                }

            } else {
                if (elapsed < delay + duration) {
                    // A clicked task that is still running counts as handled but stays queued.
                    if (click > 0) {
                        finished = true;
                    }
                    continue;
                }

                if (media == null) {
                    PlaceholderMediaObject comp = task.getShape2();
                    comp.markReady();
                    comp.setRunning(false);
                    actions.removeElementAt(s);
                    finished = true;
                    continue;
                }

            }

            // This is the common exit for any task that has media. Playback is stopped and the
            // player is shown before the task is dropped, and the pass reports true.
            media.setPlaying(false);
            media.setResumable(false);
            media.showPlayer();
            media.stopCurrentPlayback();
            actions.removeElementAt(s);
            finished = true;

        }

        return finished;
    }


    /**
     * True as soon as any effect listed in data[2 .. 2 + data[1]) has a frame offset at or before
     * time. A null data row is never visible.
     */
    private boolean isShapeVisibleAt(int[] data, int time) {
        if (data != null) {
            int count = data[1];
            for (int i = 0; i < count; i++) {
                int effect = data[i + 2];
                TextAnimation anim = shapeList.get(effect);
                if (time >= anim.getFrameOffset()) {
                    return true;
                }
            }
        }
        return false;
    }

    private void clearSavedState() {
        // A positive explicit duration wins. Otherwise speed 3 gives 2000, speed 4 gives 3000,
        // speeds above 4 keep the 2000 default, and speeds below 3 give 1000.
        transitionDuration = 2000;
        int speed = currentPage.getTransitionSpeed();
        if (currentPage.getTransitionDuration() > 0) {
            transitionDuration = currentPage.getTransitionDuration();
        } else if (speed >= 3) {
            switch (speed) {
                case 3:
                    transitionDuration = 2000;
                    break;
                case 4:
                    transitionDuration = 3000;
            }
        } else {
            transitionDuration = 1000;
        }

    }

    private void clearPending() {
    }

    private void rollback() {

        // count is stepped back first. The snapshot stored under the new count - 1 then becomes
        // the current state.
        count--;
        if (animating) {
            if (paraMap != null) {
                int idx = count - 1;
                int[][] data = paraMap.get(count - 1);
                int[][] data2 = frameMap.get(idx);
                if (data != null) {
                    int len = data.length;
                    int[][] newData = new int[len][];
                    int[][] newData2 = new int[len][];
                    int j;
                    // Rows are deep-copied so later edits to cellData and shapeFlags cannot change
                    // the stored snapshots in paraMap and frameMap. frameMap rows are read at the
                    // same indexes as paraMap rows.
                    for (int i = 0; i < len; i++) {
                        if (data[i] != null) {
                            j = data[i].length;
                            newData[i] = new int[j];
                            System.arraycopy(data[i], 0, newData[i], 0, j);
                        }
                        if (data2[i] != null) {
                            j = data2[i].length;
                            newData2[i] = new int[j];
                            System.arraycopy(data2[i], 0, newData2[i], 0, j);
                        }
                    }
                    // The copies replace the live arrays only when the live cellData is not longer
                    // than the snapshot.
                    if (cellData.length <= len) {
                        cellData = newData;
                        shapeFlags = newData2;
                    }
                }
                frameState.setStates(cellData);
                frameState.setAttrs(shapeFlags);
            }
        }


        // Cached frames are dropped unless maxIndex holds the 1073741823 value that buildSequence
        // uses for types 6 and 7.
        if (maxIndex < 1073741823) {
            cachedFrames = null;
            cachedIndex = null;
        }
        if (hiddenShapes != null) {
            hiddenShapes.clear();
        }
        applyFlag(true);

    }


    /**
     * 绘制初始背影
     */
    private void drawBackImage() {

        // The back image is posted up to four times. A null canvas ends the method early, and then
        // setBackImage and the animation cancel are skipped.
        for (int i = 0; i < 4; i++) {
            Canvas canvas = animator.getmHolder().lockCanvas();
            if (canvas != null) {
                canvas.save();
                FontGraphics gc = FontGraphics.createGraphics(animator.getContext(), canvas);
                gc.drawImage(backBuffer, 0, 0, null);
                canvas.restore();

                animator.getmHolder().unlockCanvasAndPost(canvas);

            } else {
                return;
            }
        }
        animator.setBackImage(backBuffer);

        if (animatedIndexes != null && animatedIndexes.size() > 0) {
            cancelAnimations();
        }

    }

    /**
     * Returns null when there is no shape list. Otherwise it returns a two-element range built
     * from the end frames of all animations.
     */
    private int[] buildSequence() {

        if (shapeList == null) {
            return null;
        }

        final int size = shapeList.size();

        int[] range = new int[2];


        for (int i = 0; i < size; i++) {
            TextAnimation ani = shapeList.get(i);
            int targetType = ani.getTargetType();
            int flag = ani.getRepeatType();
            if (targetType == 6 || targetType == 7 || flag == 6) {
                // Target types 6 or 7, or repeat type 6, set range[0]: the animation's end frame
                // in mode 1, and 1073741823 in all other modes.
                range[0] = mode == 1 ? ani.getEndFrame() : 1073741823;
                if (finished2) {
                    maxZ = ani.getMaxLayer(true);
                }
            } else {

                int end = ani.getEndFrame();

                if (range[1] < end) {
                    if (finished2) {
                        int z = ani.getMaxLayer(false);
                        if (maxZ == 0 || maxZ < z) {
                            maxZ = z;
                        }
                    }
                    range[1] = end;
                }
            }
        }


        // range[0] is raised to at least range[1], and a zero range[1] copies range[0]. For
        // example, {0, 800} becomes {800, 800}, and {1073741823, 0} becomes {1073741823,
        // 1073741823}.
        if (range[0] < range[1]) {

            range[0] = range[1];
        } else if (range[1] == 0) {
            range[1] = range[0];
        }

        return range;
    }


    private boolean isFinalStep() {

        // Unless the play type is 2, this is the final step only when the current page
        // auto-advances, or when there is no page and completed is set. It then also needs the
        // index to be past the last page, or canPlayFrom(currentIndex2) to hold.
        if (document == null || document.getPlaySettings() == null || document.getPlaySettings().getPlayType() != 2) {
            if ((currentPage == null || !currentPage.isAutoAdvance()) && (currentPage != null || !completed)) {
                return false;
            }
        }
        return pageIndexes != null && currentIndex2 >= pageIndexes.length || canPlayFrom(currentIndex2);
    }


    private class ClickAction {

        private PlayableMedia shape;
        private PlaceholderMediaObject compTask;
        private int count;
        private int clicks;
        private int duration;


        public ClickAction(PlaceholderMediaObject compTask, int count, int duration) {

            this.compTask = compTask;
            this.count = count;
            this.clicks = 0;
            this.duration = duration;
        }


        public ClickAction(PlayableMedia shape, int count, int duration) {

            this.shape = shape;
            this.count = count;
            this.clicks = 0;
            this.duration = duration;
        }


        private PlayableMedia getShape() {
            return this.shape;
        }

        private PlaceholderMediaObject getShape2() {
            return this.compTask;
        }


        private int nextStep() {
            clicks++;
            return clicks;
        }
    }
}
