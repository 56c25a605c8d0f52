package emo.pg.animatic;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.android.a.a.q;
import com.android.a.a.d_2;
import com.android.a.a.aa;
import com.android.a.a.ae;
import com.android.a.a.ag;
import com.android.a.a.d.n;
import com.android.a.a.d.p;
import com.android.a.a.e.e;
import com.syrotro.office.base.R;

import emo.editor.control.EditableObject;
import emo.api.shape.Editor;
import emo.i.view.CellState;
import emo.commonkit.ChartAttributes;
import emo.commonkit.FillAttrKit;
import emo.commonkit.ShapeUtils2;
import emo.commonkit.font.FontGraphics;
import emo.commonkit.media.PlaceholderMediaObject;
import emo.commonkit.media.PlayableMedia;
import emo.commonkit.play.PlayTask;
import app.doors.AttributeTable;
import emo.main.MainApp;
import emo.pg.model.PresentationModel;
import emo.pg.model.SlideHelper;
import emo.pg.model.group.ShapeGroup2;
import emo.pg.model.group.Slide;
import emo.pg.model.shape.TextAnimation;
import emo.pg.ptext.TextAnimUtilities;
import emo.style.PictureObject;
import emo.picture.cache.PictureCache;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Drives slide playback: keeps per-element flags, bounds and rotations for the current page and,
 * in modes 0 and 2, caches each page's animation state so returning to a page can resume it.
 */
public class AnimaticController implements ShapeAdjuster, PlayController {
    private static int sFrameIndex;
    public com.android.a.a.ag endClip;
    public float offsetX;
    public com.android.a.a.ag overlayClip;
    public boolean advancing;
    public boolean finished2;
    public boolean finished3;
    protected boolean paused;
    private String currentTitle;
    private com.android.a.a.ae clipRect;
    private String[] pageNames;
    private int canvasWidth;
    private int canvasHeight;
    private int currentIndex2;
    private int pageMark;
    private boolean animating;
    private com.android.a.a.aa clipRegion;
    private ShapeGroup2 currentPage;
    private boolean hasAnimations;
    private PlayListener listener;
    private int mode;
    private PresentationModel document;
    private boolean dirty2;
    private SlideView view2;
    private AnimaticView animator;
    private PlayTask playTask;
    private ReleasableHandler controller;
    private int baseIndex;
    private com.android.a.a.e.e bitmapBuffer;
    private com.android.a.a.e.e backBuffer;
    private com.android.a.a.e.e bitmapBuffer3;
    private FontGraphics bitmapCanvas3;
    private com.android.a.a.e.e bitmapBuffer4;
    private com.android.a.a.q animPath;
    private int[][] stepGroups;
    private Vector<TextAnimation> shapeList;
    private boolean animating2;
    private boolean hasAnimation;
    private AnimaticPlan frameState;
    private int[] pageIndexes;
    private boolean showElements;
    private int keyMode;
    private Vector<Integer> animatedIndexes;
    private Hashtable<Integer, Integer> animatedMap;
    /**
     * 该幅画面所有元素的边框
     */
    private Hashtable<Integer, com.android.a.a.ae> boundsMap;
    private Hashtable<Integer, com.android.a.a.ae> boundsCache;
    /**
     * 每个元素占四项：旋转角、调整后的旋转角、偏移 x、偏移 y
     */
    private double[] rotations;
    private Hashtable<Integer, int[][]> cachedFrames;
    private int[] cachedIndex;
    private Hashtable<Integer, int[][]> paraMap;
    private Hashtable<Integer, int[][]> frameMap;
    private Hashtable<Integer, int[]> indexMap;
    private CellState renderer;
    private int[] dirtyFlags;
    private boolean initialized;
    private Hashtable<Integer, Integer> hiddenShapes;
    private com.android.a.a.ae dirtyRect;
    private EditableObject[] elements;
    private int count;
    private int bufferDepth;
    private com.android.a.a.d.n context;
    private EditableObject[] fonts;
    private int[] elementOrder;
    private com.android.a.a.ag[] animations;
    private int[][] shapeFlags;
    private int[][] cellData;
    private int minStep;
    private int counter;
    private Hashtable<Integer, Integer> indexMap2;
    private int maxIndex;
    private PictureCache pictureCache;
    private int displayMode;
    private boolean disableHelper;
    private boolean busy2;
    private SlideCollection timerTask;
    private boolean pendingPlay;
    private Vector<int[]> stepRanges;
    private boolean isTwoStep;
    private boolean drawOverlay;
    private boolean hasElements;
    private Hashtable<Integer, SlideShowState> gMap;
    private boolean autoAdvance2;
    private Hashtable<Integer, Integer> animStartMap;
    private Hashtable<Integer, Integer> animEndMap;
    private Hashtable<Integer, Integer> drawnCache;
    private float[][] offsets;
    private boolean hasElementsVisible;
    private float[] scales;
    private int elapsed;
    public int currentTransformTag;
    public Matrix matrix;
    public float fontSize;
    public double progress;
    public float opacity;
    public double delay2;
    public int currentIndex = -1;
    private int delayMs = -1;
    private double scaleX = 1.0;
    private double scaleY = 1.0;
    private String[] captionTexts = new String[4];
    private boolean cacheEnabled = true;
    private boolean ready = false;
    public com.android.a.a.d.p tmpRect = new com.android.a.a.d.p.b(0.0F, 0.0F, 0.0F, 0.0F);

    /**
     * Holds either a placeholder media object or a playable media item, whichever constructor was
     * used; the other stays null.
     */
    private class ClickAction {
        private PlaceholderMediaObject compTask;
        private PlayableMedia shape;
        private int count;
        private int duration;
        private int clicks;

        public ClickAction(PlaceholderMediaObject task0, int duration, int count) {
            this.compTask = task0;
            this.duration = duration;
            this.count = count;
            this.clicks = 0;
        }

        public ClickAction(PlayableMedia shape, int duration, int count) {
            this.shape = shape;
            this.duration = duration;
            this.count = count;
            this.clicks = 0;
        }

        private PlayableMedia getShape() {
            return shape;
        }

        private PlaceholderMediaObject getShape2() {
            return compTask;
        }

        /**
         * Counts calls, so the first call returns 1, not 0.
         */
        private int nextStep() {
            clicks ++;
            return clicks;
        }
    }

    public interface PlayListener {

        void onStart();

        void onStep(int step);

        void onPause();

        void onCancel();
    }

    @Override
    public void setListener(PlayListener listener) {
        this.listener = listener;
    }

    public void showPage(ShapeGroup2 currentPage, int animationStep) {
        displayPage(currentPage, animationStep, false);
    }

    /**
     * Saves the outgoing page's state, clears the shared canvas, then rebuilds every per-element
     * table for the new page. Callers get a repaint or an auto-advance flag at the end.
     */
    public void displayPage(ShapeGroup2 currentPage, int animationStep, boolean forceClear) {
        // The page-state cache exists only in modes 0 and 2; other modes release plans instead of
        // keeping them.
        if ((mode == 0 || mode == 2) && gMap == null)
            gMap = new Hashtable<>();
        // The outgoing page is stored under its hashCode. The same key is used below when reading
        // it back or dropping it, so those three places must agree.
        if (this.currentPage != null && (mode == 0 || mode == 2) && (dirty2 == false || currentIndex2 != 0 || this.currentPage.isHiddenSlide() == false)) {
            int hash = this.currentPage.hashCode();
            SlideShowState state = gMap.get(hash);
            if (state == null)
                state = new SlideShowState();
            state.setAnimEndMap(animEndMap);
            state.setAnimStartMap(animStartMap);
            state.setCount(count);
            state.setBaseIndex(baseIndex);
            state.setPageMark(pageMark);
            state.setElementOrder(elementOrder);
            state.setMaxIndex(maxIndex);
            state.setCachedFrames(cachedFrames);
            state.setParaMap(paraMap);
            state.setFrameMap(frameMap);
            state.setIndexMap(indexMap);
            state.setHiddenShapes(hiddenShapes);
            state.setStepGroups(stepGroups);
            state.setCachedIndex(cachedIndex);
            state.setPlan(frameState);
            gMap.put(hash, state);
            if (dirty2)
                onStateSaved();
        }
        if (animator.animator != null)
            animator.animator.stop();
        if (this.currentPage != null) {
            Paint p2 = new Paint();
            // CLEAR wipes every pixel, including alpha. SRC then overwrites whatever lies beneath
            // without blending.
            p2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            bitmapCanvas3.getCanvas().drawPaint(p2);
            p2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            // With pending animation steps, the overlay is rebuilt from the base bitmap plus
            // background, or taken from the animator's buffer. Otherwise the back buffer is copied
            // as it is.
            if (bufferDepth > 0) {
                if (animator == null || animator.getBufferImg() == null) {
                    // drawOverlay is lowered only while the background renders into the overlay
                    // canvas and is raised again straight after.
                    drawOverlay = false;
                    com.android.a.a.d_2.applyClip(bitmapCanvas3, clipRect);
                    bitmapCanvas3.drawImage(bitmapBuffer, 0, 0, null);
                    renderBackground(bitmapCanvas3, false);
                    drawOverlay = true;
                } else {
                    bitmapCanvas3.drawImage(animator.getBufferImg(), 0, 0, null);
                }
            } else {
                bitmapCanvas3.drawImage(backBuffer, 0, 0, null);
            }
        }
        pageNames = currentPage.getModel2().getPageNames();
        // Listener model, visibility flag and auto-advance are decided only when entering a page
        // at step 0.
        if (animationStep == 0) {
            if (controller != null)
                ((SlideGestureHandler)controller).setModel((Slide)currentPage);
            hasAnimation = currentPage.isVisibleFlag();
            finished2 = (pendingPlay == false && (document.clearElements().getPlayType() == 2 || (animating2 == false && currentPage.isShadowed())));
        }
        delayMs = -1;
        if (finished2) {
            // Play type 2 uses a fixed 2000 ms; otherwise the page's own value is used. This is
            // divided by the step count further down.
            delayMs = (document.clearElements().getPlayType() == 2) ? 2000 : currentPage.getLineMode();
        }
        if (this.currentPage != null && this.currentPage != currentPage)
            this.currentPage.reset();
        this.currentPage = currentPage;
        // With caching off, any saved state for the incoming page is dropped and its animation
        // objects are disposed, so the page is always rebuilt from scratch.
        if (cacheEnabled == false && gMap != null && (mode == 0 || mode == 2)) {
            int hash = currentPage.hashCode();
            SlideShowState state = gMap.get(hash);
            if (state != null) {
                AnimaticPlan fsModel = state.getPlan();
                if (fsModel != null) {
                    Vector<TextAnimation> animations = fsModel.getShapes();
                    int len = animations.size();
                    for (int i = 0; i < len; i++) {
                        animations.get(i).dispose();
                    }
                    fsModel.release();
                }
                state.clear();
                gMap.remove(hash);
            }
        }
        if (view2 != null) {
            hasAnimations = document.isLocked();
        }
        clearCaches();
        // Outside modes 0 and 2 the plan and maps are owned only by this object, so they are
        // released. In modes 0 and 2 they may still be referenced from gMap, so they are only
        // unlinked here.
        if (mode != 0 && mode != 2 && frameState != null) {
            frameState.release();
        }
        frameState = null;
        stepGroups = null;
        shapeList = null;
        fonts = null;
        indexMap2 = null;
        count = 0;
        maxIndex = 0;
        baseIndex = 0;
        initialized = false;
        animations = null;
        cachedFrames = null;
        cachedIndex = null;
        if (mode != 0 && mode != 2) {
            if (paraMap != null) {
                paraMap.clear();
            }
            if (frameMap != null) {
                frameMap.clear();
            }
        }
        paraMap = null;
        frameMap = null;
        if (drawnCache == null)
            drawnCache = new Hashtable<>();
        PresentationModel model = document;
        boolean isPdf = (model != null && model.getDocumentInfo() != null) ? document.getDocumentInfo().isUpdateNeeded() : false;
        undoSlideEdits();
        SlideHelper.onPresentationOpened(currentPage);
        try {
            TextAnimUtilities.dolayoutObject(currentPage);
        } catch (Exception e) {
        }

        // 恢复上一页中临时排版过的文本对象
        if (renderer != null && elements != null && dirtyFlags != null) {
            int len = elements.length;
            for (int i = 0; i < len; i++) {
                if (dirtyFlags[i] == 1) {
                    SlideHelper.layoutTextShape(elements[i], renderer);
                    dirtyFlags[i] = 0;
                }
            }
        }
        renderer = null;
        Object[] buildResult = RecordUtil.buildSlideData(currentPage, disableHelper);
        if (buildResult != null) {
            elements = (EditableObject[])buildResult[0];
            indexMap2 = (Hashtable<Integer, Integer>)buildResult[1];
        }
        // Fallback map from element id to its position in elements, used when the build returns
        // none.
        if (indexMap2 == null && elements != null) {
            indexMap2 = new Hashtable<>();
            int len = elements.length;
            for (int i = 0; i < len; i ++) {
                indexMap2.put(elements[i].getId(), i);
            }
        }
        // All per-element tables are sized from the new element count. With no elements they are
        // empty, and the loop does nothing.
        int len = elements == null ? 0 : elements.length;
        // Each element has 19 flag slots. Slot 0 marks a hyperlink, 5 a framed or composite kind,
        // 15 rotation tracking (1 or -1), and 18 a media kind (1 or 2).
        shapeFlags = new int[len][19];
        cellData = new int[len][];
        dirtyFlags = new int[len];
        captionTexts[0] = captionTexts[1] = captionTexts[2] = "";
        rotations = new double[len * 4];
        offsets = new float[len][];
        for (int i = 0; i < len; i++) {
            EditableObject editor = elements[i];
            if (editor.isRelayoutNeeded()) {
                editor.setOrder(document.getSpanX());
                editor.setSkipLayout(false);
            }
            editor.setController(this);
            attachShape(editor);
            if (mode == 0 && editor.isDirty()) {
                editor.setDirty(false);
            }

            int shapeType = editor.getShapeType();
            if (boundsMap == null) {
                boundsMap = new Hashtable<>();
            }
            if (boundsCache == null) {
                boundsCache = new Hashtable<>();
            }
            boolean frameOnly = editor.isFrameOnly();
            if (frameOnly) {
                shapeFlags[i][15] = -1;
            } else if (isRunning()) {
                shapeFlags[i][15] = (shapeType == 7 || shapeType == 1) ? 1 : -1;
            } else {
                shapeFlags[i][15] = (shapeType == 7 || (shapeType == 1 && editor.isChecked())) ? 1 : -1;
            }
            // Bounds are computed once per index. The hit box is grown by 5 on each side: x=10,
            // y=10, 100x50 becomes x=5, y=5, 110x60.
            if (boundsMap.get(i) == null) {
                com.android.a.a.ae bounds = createActionTarget(editor);
                bounds.setRect(bounds.getX() - 5.0, bounds.getY() - 5.0, bounds.getWidth() + 10.0, bounds.getHeight() + 10.0);
                boundsMap.put(i, bounds);
                editor.setUseCache(true);
                if (!frameOnly && shapeType != 22) {
                    bounds = ShapeUtils2.transformShape(editor.getShape(), scaleX, scaleY, context).getBounds();
                }
                editor.setUseCache(true);
                boundsCache.put(i, bounds);
                // Degrees are converted to radians: 90 becomes PI/2.
                rotations[i * 4] = editor.getRotation() * Math.PI / 180;
                if (shapeFlags[i][15] == 1) {
                    // Style code 1, 2 or 3 adds a quarter, half or three-quarter turn to the
                    // adjusted angle. A flip adds PI to both angles: 30 degrees with style 1 and a
                    // flip gives 210 and 300 degrees.
                    int tp = ChartAttributes.getStyle(editor.getStyleAttrs(), editor.getStyleIndex(), editor.getStyleMode());
                    rotations[i * 4 + 1] = rotations[i * 4];
                    if (tp != 0) {
                        if (tp == 1) {
                            rotations[i * 4  + 1] += Math.PI / 2;
                        } else if (tp == 2) {
                            rotations[i * 4  + 1] += Math.PI;
                        } else if (tp == 3) {
                            rotations[i * 4  + 1] += 3 * Math.PI / 2;
                        }
                    }
                    if (editor.getFlipState() > 0) {
                        rotations[i * 4] += Math.PI;
                        rotations[i * 4  + 1] += Math.PI;
                    }
                }
                com.android.a.a.d.n offsetPoint = editor.getOffsetPoint(scaleX, scaleY, new com.android.a.a.d.n.b(0.0F, 0.0F));
                if (offsetPoint != null) {
                    rotations[i * 4  + 2] = (float)offsetPoint.getX();
                    rotations[i * 4  + 3] = (float)offsetPoint.getY();
                }
            }
            // Slot 18 is 1 for type 8 in mode 0, or for a group in mode 0 holding a type 8 child.
            // It is 2 for audio media, whose editor is cast to PlayableMedia.
            if (mode == 0 && shapeType == 8) {
                shapeFlags[i][18] = 1;
            } else if (shapeType == 5 && ((PlayableMedia)editor.getEditor()).isAudio()) {
                shapeFlags[i][18] = 2;
            } else if (mode == 0 && editor.hasChildren()) {
                EditableObject[] children = editor.getChildren();
                for (EditableObject child : children) {
                    if (child.getShapeType() == 8) {
                        shapeFlags[i][18] = 1;
                        break;
                    }
                }
            }

            if (frameOnly || shapeType == 3 || shapeType == 14 || shapeType == 9 || shapeType == 13 || shapeType == 21 || editor.hasChildren()) {
                shapeFlags[i][5] = 1;
            }

            // Text with state 0 or 1 is laid out against this page, and dirtyFlags records that so
            // the next page change can restore it. The first such element's cell state is kept as
            // the renderer.
            int state = editor.getCellState().getStateCode();
            if (state == 0 || state == 1) {
                if (renderer == null) {
                    renderer = editor.getCellState();
                }
                dirtyFlags[i] = 1;
                SlideHelper.layoutTextShape(editor, (CellState)this.currentPage);
            }

            // Slot 15 is set again after the text layout above, using the same rules as before.
            if (frameOnly) {
                shapeFlags[i][15] = -1;
            } else if (isRunning()) {
                shapeFlags[i][15] = (shapeType == 7 || shapeType == 1) ? 1 : -1;
            } else {
                shapeFlags[i][15] = (shapeType == 7 || (shapeType == 1 && editor.isChecked())) ? 1 : -1;
            }
            PictureObject drawable = null;
            boolean group = editor.hasChildren();
            // Linked pictures are collected only when entering at step 0. For a group, the search
            // stops at the first child whose picture is linked.
            if ((shapeType == 0 || group) && animationStep == 0) {
                if (group) {
                    EditableObject[] children = editor.getChildren();
                    if (children != null) {
                        int len2 = children.length;
                        for (int j = 0; j < len2; j++) {
                            if (children[j].getShapeType() == 0) {
                                Editor oleObject = children[j].getEditor();
                                if (oleObject instanceof PictureObject) {
                                    drawable = (PictureObject)oleObject;
                                    if (drawable != null && drawable.isLinked()) {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    drawable = (PictureObject)editor.getEditor();
                }
                if (drawable != null && drawable.isLinked()) {
                    if (animatedIndexes == null) {
                        animatedIndexes = new Vector<Integer>();
                        animatedMap = new Hashtable<Integer, Integer>();
                    }
                    // A new step record holds 20 ints, all -1 except indices 4, 5, 14 and 15,
                    // which are set to 721.
                    if (cellData[i] == null) {
                        cellData[i] = new int[20];
                        Arrays.fill(cellData[i], -1);
                        cellData[i][15] = cellData[i][14] = cellData[i][5] = cellData[i][4] = 721;
                    }
                    animatedIndexes.add(i);
                    animatedMap.put(i, i);
                }
            }
            if (group) {
                EditableObject[] children = editor.getChildren();
                int len2 = children == null ? 0 : children.length;
                for (int j = 0; j < len2; j++) {
                    if (children[j].isDirty()) {
                        children[j].setDirty(false);
                    }
                    // For groups and type 21, once any child has a hyperlink, slot 0 stays 1 for
                    // the remaining children.
                    if (shapeFlags[i][0] != 1) {
                        shapeFlags[i][0] = hasHyperlink(children[j]) ? 1 : 0;
                    }
                }
            } else if (shapeType == 21) {
                EditableObject[] children = editor.getChildren();
                int len2 = children == null ? 0 : children.length;
                for (int j = 0; j < len2; j++) {
                    if (children[j].isDirty()) {
                        children[j].setDirty(false);
                    }
                    if (shapeFlags[i][0] != 1) {
                        shapeFlags[i][0] = hasHyperlink(children[j]) ? 1 : 0;
                    }
                }
            } else {
                shapeFlags[i][0] = hasHyperlink(editor) ? 1 : 0;
            }
        }
        // When the document info reports that an update is needed, the slide visibility is left
        // unchanged.
        if (!isPdf) {
            setSlideVisible(false);
        }
        AttributeTable attrs = this.currentPage.getDocument7();
        int index = this.currentPage.getScrollY();
        if (attrs != null && FillAttrKit.isFillTransparent(attrs, 268435479, index) && (FillAttrKit.getFillEffectIndex(attrs, 268435479, index) == 3) && (FillAttrKit.getFillType(attrs, 268435479, index) == 2)) {
            clipRegion = FillAttrKit.buildPaintWithBounds(attrs, 268435479, index, new com.android.a.a.ae(0, 0, canvasWidth, canvasHeight));
        } else {
            clipRegion = this.currentPage.computeClipRegion(new com.android.a.a.ae(0, 0, canvasWidth, canvasHeight));
        }
        counter = this.currentPage.getFillMode();
        frameState = new AnimaticPlan(this.currentPage, this, shapeFlags, cellData, clipRect, scaleX, scaleY, boundsMap, boundsCache, disableHelper, displayMode, sFrameIndex);
        // Step buffering happens only when the document is locked; otherwise bufferDepth is 0 and
        // no steps are drawn ahead.
        bufferDepth = hasAnimations ? frameState.getStepCount() : 0;
        buildShapeMaps();
        hasElements = bufferDepth + frameState.getEntryCount() > 0 || animatedIndexes != null;
        if (hasElements) {
            saveSnapshot(-1);
            frameState.setStates(cellData);
            if (finished2) {
                // The page delay is spread over the steps plus the page itself: 2000 ms with 3
                // steps gives 500 ms each.
                delayMs = (bufferDepth == 0) ? delayMs : delayMs / (bufferDepth + 1);
            }
            dirtyRect = null;
            if (hiddenShapes != null) {
                hiddenShapes.clear();
                hiddenShapes = null;
            }
        }
        // Replaces the freshly built tables with the saved ones. The step count goes up by one,
        // and baseIndex is always 0 because animating is true here.
        if (animating && this.currentPage != null) {
            if (gMap != null && (mode == 0 || mode == 2)) {
                int hash = this.currentPage.hashCode();
                SlideShowState state = gMap.get(hash);
                if (cacheEnabled && state != null) {
                    animEndMap = state.getAnimEndMap();
                    animStartMap = state.getAnimStartMap();
                    count = state.getCount() + 1;
                    baseIndex = animating ? 0 : state.getBaseIndex();
                    pageMark = state.getPageMark();
                    elementOrder = state.getElementOrder();
                    maxIndex = state.getMaxIndex();
                    paraMap = state.getParaMap();
                    frameMap = state.getFrameMap();
                    indexMap = state.getIndexMap();
                    hiddenShapes = state.getHiddenShapes();
                    stepGroups = state.getStepGroups();
                    cachedIndex = state.getCachedIndex();
                    frameState = state.getPlan();
                    cachedFrames = frameState.getCachedFrames();
                    shapeList = frameState.getActiveShapes();
                    animating = true;
                    rollback();
                }
            }
        }
        // Auto-advancing pages take the flag path; all others are painted straight away.
        if (finished2) {
            applyFlag(true);
        } else {
            paintFrame(true, forceClear);
        }
        animator.setBackImageAndRedraw(backBuffer, false);
        wrapCounter();
    }

    /**
     * Steps back one animation step, or to the previous shown page. Before the first page, it
     * shows a tip or wraps to the last page.
     */
    public void playPrevious(boolean forceClear) {
        int tmpIndex = currentIndex2 - 1;
        if (canPlayUpTo(tmpIndex)) {
            setSpeed(R.string.yozo_pg_play_first_tip);
            return;
        } else {
            baseIndex = 0;
            minStep = 0;
            paused = false;
            initialized = false;
            if (currentIndex2 < 0) {
                if (pageIndexes != null) {
                    int len = pageIndexes.length;
                }
                return;
            }
            pendingPlay = true;
            ShapeGroup2 model;
            // If the current page still has played steps, only the last step is undone and the
            // page stays.
            if (!forceClear && getCount() > 0) {
                finishStep();
                advance(false, false, true);
                animating = true;
                dirtyRect = null;
                rollback();
                drawBackImage();
                clearPending();
            } else {
                int lastPage;
                if (currentIndex2 == 0) {
                    clearPending();
                    // From the first page, wrapping to the last entry of pageIndexes happens only
                    // when dirty2 is set and touch is off.
                    if (dirty2 && !view2.touchEnabled) {
                        finishStep();
                        elapsed = currentIndex2;
                        advance(false, true, true);
                        animating = true;
                        advancing = false;
                        lastPage = pageIndexes[currentIndex2 = pageIndexes.length - 1];
                        // pageIndexes holds 1-based slide numbers, while getSlideByIndex takes
                        // 0-based ones, hence the minus one.
                        model = document.getSlideByIndex(lastPage - 1);
                        if (model.isHiddenSlide() && !isTwoStep) {
                            if (!allStepsDone()) {
                                nextStep();
                            } else {
                                showPage(model, mode);
                                updateSlideFrame(null, bitmapBuffer, lastPage - 1);
                            }
                            return;
                        }
                    } else {
                        setDisplayState(0);
                        setSpeed(R.string.yozo_pg_play_first_tip);
                        return;
                    }
                } else {
                    elapsed = currentIndex2;
                    advance(false, true, true);
                    finishStep();
                    animating = true;
                    advancing = false;
                    lastPage = pageIndexes[--currentIndex2];
                    model = document.getSlideByIndex(lastPage - 1);
                    clearPending();
                    if (model == null) {
                        back();
                        return;
                    }
                    if ((!view2.touchEnabled || !allStepsDone()) && model.isHiddenSlide() && !allStepsDone()) {
                        // Walks back over consecutive hidden slides to the nearest slide that is
                        // not hidden. The value can drop below 0 when every earlier slide is
                        // hidden.
                        int pageCount = currentIndex2 - 1, pages;
                        ShapeGroup2 page;
                        // 向前跳过连续的隐藏幻灯片
                        for (pages = pageCount; (page = document.getSlideByIndex(pages)) != null && page.isHiddenSlide(); pages--)
                            ;
                        gotoSlide(pages);
                        return;
                    }
                }
                showPage(model, mode);
                updateSlideFrame(null, bitmapBuffer, lastPage - 1);
            }
            // Callback 27 reports the new page index, passed as both arguments.
            MainApp.getInstance().callBack(27, currentIndex2, currentIndex2);
            return;
        }
    }

    protected void onPageChanged(boolean changed, int pageIndex) {
    }

    public void setRenderState(boolean state, SlideCollection collection) {
        ready = state;
        timerTask = collection;
        view2.restart();
        if (view2 != null) {
            view2.invalidate();
        }
    }

    public void setPageIndexes(int[] pageIndexes) {
        this.pageIndexes = pageIndexes;
    }

    /**
     * A shape with no step record is always selectable. Otherwise flag 65280 blocks selection. Any
     * other first flag except 61440 must have bit 0x01 or 0x20 set, and must not have 0x20 without
     * 0x08. The flag at index 10 then has to be -1, 61440, bit 0x01 without 0x20, or both 0x20 and
     * 0x08.
     */
    protected boolean canSelect(EditableObject shape) {
        if (shape != null) {
            int index = getStepIndex(shape.getId());
            if (cellData[index] == null) {
                return true;
            }
            int first = cellData[index][0];
            if (first == 65280 || first != 61440 && (first & 0x21) == 0 || (first & 0x28) == 32) {
                return false;
            }
            int next = cellData[index][10];
            if (next == -1 || next == 61440 || (next & 0x21) == 1 || (next & 0x28) == 40) {
                return true;
            }
        }
        return false;
    }

    /**
     * Step flags sit every 10 ints from index 20. playlet must be below length/10 - 2, so a 40-int
     * record allows playlets 0 and 1, read at 20 and 30. Out-of-range or missing records count as
     * selectable, and a null shape never does.
     */
    protected boolean canSelectStep(EditableObject shape, int playlet) {
        if (shape != null) {
            int index = getStepIndex(shape.getId());
            if (cellData != null && index >= 0 && index < cellData.length && cellData[index] != null && playlet < cellData[index].length / 10 - 2) {
                int stepFlag = cellData[index][playlet * 10 + 20];
                if (stepFlag != -1 && stepFlag != 61440 && (stepFlag & 33) != 1 && (stepFlag & 40) != 40) {
                    return false;
                }

                // A step flag of -1 falls back to the first flag, checked against the same rule.
                if (stepFlag == -1) {
                    int firstFlag = cellData[index][0];
                    if (firstFlag != -1 && firstFlag != 61440 && (firstFlag & 33) != 1 && (firstFlag & 40) != 40) {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

}
