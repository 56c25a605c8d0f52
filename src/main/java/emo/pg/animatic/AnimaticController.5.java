package emo.pg.animatic;

import android.animation.ValueAnimator;
import android.graphics.Paint;

import com.android.a.a.g;
import com.android.a.a.q;
import com.android.a.a.aa;
import com.android.a.a.ae;
import com.android.a.a.ag;
import com.android.a.a.d.n;
import com.android.a.a.d.a;
import com.android.a.a.e.e;

import emo.layout.ColorHelper;
import emo.commonkit.ChartAttributes;
import emo.commonkit.FillAttrKit;
import emo.commonkit.ink.PathView;
import emo.commonkit.font.FontGraphics;
import emo.commonkit.media.MediaClip;
import emo.commonkit.media.MediaTrack;
import emo.commonkit.media.player.PlaybackCallback;
import app.doors.AttributeTable;
import emo.doors.undo.CompoundEdit;
import emo.editor.control.EditableObject;
import emo.doc.model.Document2;
import emo.i.view.CellState;
import emo.drawing.shape.ShapeObject;
import emo.pg.model.PresentationModel;
import emo.pg.model.group.ShapeGroup2;
import emo.pg.model.shape.TextAnimation;
import emo.pg.ptext.TextAnimUtilities;
import emo.presentation.view.PresentationView;
import app.wp.control.TextObject;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public class AnimaticController implements ShapeAdjuster, PlayController {

    private com.android.a.a.q animPath;
    private FontGraphics bitmapCanvas3;
    private boolean animating;
    private boolean initialized2;

    private static Hashtable<Integer, com.android.a.a.ag[]> frameCache;
    private static ShapeObject[] sFrames;
    private static AnimaticController current;
    private static com.android.a.a.ae[] pageBounds;
    private static final ThreadLocal<AnimaticController> threadInstance = new ThreadLocal<>();

    private com.android.a.a.d.n context;
    private ColorOptions animator;

    private int canvasWidth;
    private int canvasHeight;

    private ReleasableHandler controller;
    private PathView canvas;
    private PresentationModel document;
    private RowSearch view2;
    protected PlaybackCallback callback;
    private String[] pageNames;

    private com.android.a.a.ag mainAnimation;
    private Vector<CompoundEdit> docs;
    private Vector<TextObject> textObjects;
    private Vector<Document2> documents;

    private com.android.a.a.e.e bufferA;
    private com.android.a.a.e.e bufferB;
    private com.android.a.a.e.e bitmapBuffer;
    private FontGraphics bitmapCanvas;
    private com.android.a.a.e.e bitmapBuffer3;
    private FontGraphics bitmapCanvas2;
    private com.android.a.a.e.e bitmapBuffer4;
    private com.android.a.a.e.e backBuffer;
    private com.android.a.a.aa clipRegion;

    private int bufferDepth;
    private boolean hasAnimations;
    public int currentIndex = -1;
    private int delayMs = -1;
    private int count;
    private int[][] rangeTable;
    private Vector<int[]> rangeList;
    private EditableObject[] shapes;
    private Vector<TextAnimation> shapeList;
    private int[][] stepGroups;
    private FloatView frameState;
    private int[] pageIndexes;
    private int[] elementOrder;

    public int currentTransformTag;
    private int playState;
    private Vector<ClickAction> actions;
    private int counter;
    private int mode;
    private com.android.a.a.ag savedCurrentState;
    private com.android.a.a.ag backupState;
    private com.android.a.a.g savedPrevState;
    private com.android.a.a.g savedNextState;
    public com.android.a.a.g currentEffect;
    public boolean hidden;
    public double progress;
    public com.android.a.a.g extraA;
    public com.android.a.a.g extraB;
    public String effectName;
    private boolean cacheEnabled = true;
    public boolean finished2;
    private int[] dirtyFlags;
    private Hashtable<Integer, Integer> hiddenShapes;
    private Vector<Integer> animatedIndexes;
    private Hashtable<Integer, int[][]> paraMap;
    private Hashtable<Integer, Integer> animatedMap;
    private int baseIndex;
    private ShapeGroup2 currentPage;
    public com.android.a.a.ag endClip;
    public boolean active;
    private boolean drawOverlay;
    public com.android.a.a.ag backdrop;
    private Hashtable<Integer, int[][]> frameMap;
    private com.android.a.a.g frameGraphic;
    private String currentTitle;
    private Hashtable<Integer, Integer> idMap;
    private String[] captionTexts = new String[4];
    private Hashtable<Integer, int[]> indexMap;
    private CellState renderer;

    private Hashtable<Integer, com.android.a.a.ae> boundsMap;
    private Hashtable<Integer, com.android.a.a.ae> boundsCache;
    private double[] rotations;
    private Hashtable<Integer, int[][]> cachedFrames;
    private int[] cachedIndex;
    private Hashtable<Integer, Integer> indexMap2;
    private Hashtable<Integer, int[]> lengthMap;
    private com.android.a.a.ae dirtyRect;
    private com.android.a.a.ae endFrame;
    private com.android.a.a.d.a pendingTransform;
    private com.android.a.a.ae clipRect;
    private ShapeObject tempShape;
    private com.android.a.a.ae clipRect2;
    private EditableObject[] fonts;
    private com.android.a.a.ag[] animations;
    private int[][] shapeFlags;
    private int[][] cellData;
    private Hashtable<Integer, ShapeGeometry> gMap;
    private Hashtable<Integer, Integer> stateMap;
    private Hashtable<Integer, Integer> animStartMap;
    private Hashtable<Integer, Integer> animEndMap;
    private Hashtable<Integer, Integer> drawnCache;
    private float[][] offsets;
    private Map<Integer, com.android.a.a.e.e> glowCache = new Hashtable<>();
    private Paint glowPaint;
    private ValueAnimator animator2;
    private int maxIndex;

    private int maxCx;
    private int maxCy;

    private class ClickAction {
        private MediaClip clip;
        private int index;
        private int clickCount;
        private int limit;
        private MediaTrack track;

        public ClickAction(MediaClip clip, int index, int limit) {
            this.clip = clip;
            this.index = index;
            clickCount = 0;
            this.limit = limit;
        }

        public ClickAction(MediaTrack track, int index, int limit) {
            this.track = track;
            this.index = index;
            clickCount = 0;
            this.limit = limit;
        }

        private MediaTrack getTrack() {
            return track;
        }

        private MediaClip getClip() {
            return clip;
        }

        // 计数加一并返回新值
        private int nextClick() {
            return ++clickCount;
        }
    }

    public interface PlayListener {
        void onStart();

        void onProgress(int value);

        void onPause();

        void onStop();
    }

    /**
     * 释放资源
     */
    private void release() {
        if (document != null) {
            PresentationView view = document.clearElements();
            if (view != null) {
                view.setProjector(null);
                view.setPj(null);
            }
        }
        // The static and thread-local references are cleared first, so no other code reaches this
        // instance while it is being torn down.
        current = null;
        threadInstance.remove();

        if (this.callback != null) {
            // Mode 1 ends with noop instead of stop. The callback is always released and then
            // dropped.
            if (mode == 1) {
                this.callback.noop();
            } else {
                this.callback.stop();
            }
            this.callback.release();
            this.callback = null;
        }
        this.pageNames = null;
        clearCaches();
        // advance runs before view2 is disposed, while the view can still be used.
        if (this.view2 != null) {
            advance(true, true, false);
            this.view2.dispose();
            this.view2 = null;
        }
        this.document = null;
        if (this.animator != null) {
            animator.dispose();
            this.animator = null;
        }
        if (controller != null) {
            controller.release();
            controller = null;
        }
        bufferA = null;
        bufferB = null;
        clipRegion = null;
        if (this.boundsMap != null) {
            this.boundsMap.clear();
            this.boundsMap = null;
        }
        if (this.boundsCache != null) {
            this.boundsCache.clear();
            this.boundsCache = null;
        }
        if (this.bitmapCanvas != null) {
            this.bitmapCanvas.disposeView();
            this.bitmapCanvas.dispose();
            this.bitmapCanvas = null;
        }
        if (this.bitmapCanvas2 != null) {
            this.bitmapCanvas2.disposeView();
            this.bitmapCanvas2.dispose();
            this.bitmapCanvas2 = null;
        }
        if (this.bitmapBuffer != null) {
            this.bitmapBuffer.flush();
            this.bitmapBuffer = null;
        }
        if (this.backBuffer != null) {
            this.backBuffer.flush();
            this.backBuffer = null;
        }
        if (this.bitmapBuffer3 != null) {
            this.bitmapBuffer3.flush();
            this.bitmapBuffer3 = null;
        }
        if (this.bitmapBuffer4 != null) {
            this.bitmapBuffer4.flush();
            this.bitmapBuffer4 = null;
        }
        if (this.boundsMap != null) {
            this.boundsMap.clear();
            this.boundsMap = null;
        }
        if (this.boundsCache != null) {
            this.boundsCache.clear();
            this.boundsCache = null;
        }
        this.rotations = null;
        if (frameState != null) {
            frameState.clear();
        }
        if (this.actions != null) {
            this.actions.clear();
            this.actions = null;
        }

        if (this.indexMap2 != null) {
            this.indexMap2.clear();
            this.indexMap2 = null;
        }
        if (this.lengthMap != null) {
            this.lengthMap.clear();
            this.lengthMap = null;
        }
        if (this.animatedIndexes != null) {
            this.animatedIndexes.clear();
            this.animatedIndexes = null;
        }

        if (this.animatedMap != null) {
            this.animatedMap.clear();
            this.animatedMap = null;
        }
        if (this.cachedFrames != null) {
            this.cachedFrames.clear();
            this.cachedFrames = null;
        }
        this.cachedIndex = null;

        if (paraMap != null) {
            this.paraMap.clear();
            this.paraMap = null;
        }
        if (frameMap != null) {
            this.frameMap.clear();
            this.frameMap = null;
        }

        this.indexMap = null;
        this.captionTexts = null;
        this.renderer = null;
        this.dirtyFlags = null;
        if (this.hiddenShapes != null) {
            this.hiddenShapes.clear();
            this.hiddenShapes = null;
        }

        this.dirtyRect = null;
        this.endFrame = null;
        this.mainAnimation = null;
        this.pendingTransform = null;
        if (this.docs != null) {
            docs.clear();
            docs = null;
        }
        if (this.textObjects != null) {
            this.textObjects.clear();
            this.textObjects = null;
        }
        if (this.documents != null) {
            this.documents.clear();
            this.documents = null;
        }

        if (this.idMap != null) {
            this.idMap.clear();
            this.idMap = null;
        }
        this.rangeTable = null;
        this.rangeList = null;

        this.stepGroups = null;
        this.shapeList = null;
        this.pageIndexes = null;

        this.currentEffect = null;
        this.extraA = null;
        this.extraB = null;
        this.effectName = null;
        this.backdrop = null;
        this.endClip = null;

        this.savedPrevState = null;
        this.savedNextState = null;
        this.frameGraphic = null;
        this.currentTitle = null;

        this.savedCurrentState = null;
        this.backupState = null;

        if (this.bitmapCanvas3 != null) {
            this.bitmapCanvas3.dispose();
            this.bitmapCanvas3 = null;
        }
        if (this.animPath != null) {
            this.animPath.dispose();
            this.animPath = null;
        }

        this.clipRect = null;
        this.clipRegion = null;
        this.currentPage = null;
        this.tempShape = null;

        this.shapes = null;

        this.clipRect2 = null;
        this.context = null;

        this.fonts = null;

        this.animations = null;
        this.shapeFlags = null;
        this.cellData = null;

        // pageBounds, frameCache and sFrames are static, so releasing any instance clears them for
        // all instances.
        pageBounds = null;

        if (this.bitmapBuffer4 != null) {
            this.bitmapBuffer4.flush();
            this.bitmapBuffer4 = null;
        }

        if (this.stateMap != null) {
            this.stateMap.clear();
            this.stateMap = null;
        }
        this.animPath = null;

        if (frameCache != null) {
            frameCache.clear();
            frameCache = null;
        }

        if (this.animStartMap != null) {
            this.animStartMap.clear();
            this.animStartMap = null;
        }
        if (this.animEndMap != null) {
            this.animEndMap.clear();
            this.animEndMap = null;
        }
        if (this.drawnCache != null) {
            this.drawnCache.clear();
            this.drawnCache = null;
        }

        this.glowCache = null;
        this.glowPaint = null;

        sFrames = null;
        TextAnimUtilities.setObjPaintProxy(null);
        RecordUtil.reset();
        this.clearHandlers();

        // animator2 is cancelled last, after every field it could touch has already been cleared.
        if (this.animator2 != null) {
            animator2.cancel();
            animator2 = null;
        }
    }

    /**
     * Keeps counter in the range 0..100 by wrapping above 100.
     */
    private void wrapCounter() {
        if (counter > 100) {
            counter = 0;
        }
    }

    private void clearCaches() {
        // animatedMap is cleared together with animatedIndexes and is assumed non-null whenever
        // animatedIndexes is.
        if (this.animatedIndexes != null) {
            this.animatedIndexes.clear();
            this.animatedIndexes = null;
            this.animatedMap.clear();
            this.animatedMap = null;
        }
        if (hasAnimations && frameState != null) {
            Vector<TextAnimation> l = frameState.getAnimations();
            int size = l == null ? 0 : l.size();
            for (int i = 0; i < size; i++) {
                l.get(i).releaseResources();
            }
        }

        if (this.boundsMap != null) {
            this.boundsMap.clear();
            this.rotations = null;
        }
        if (this.boundsCache != null) {
            this.boundsCache.clear();
        }

        // Adjusters are detached so the shapes no longer call back into this controller.
        if (shapes != null && shapes.length > 0) {
            int size = shapes.length;
            for (int i = 0; i < size; i++) {
                this.shapes[i].setAdjuster((ShapeAdjuster) null);
            }
        }

        // Keys are copied first so entries can be removed while looping. Each removed bitmap is
        // flushed.
        if (this.glowCache != null && this.glowCache.size() > 0) {
            Object[] keys = this.glowCache.keySet().toArray();
            if (keys != null) {
                int size = keys.length;
                for (int i = 0; i < size; i++) {
                    Object key = keys[i];
                    this.glowCache.remove(key).flush();
                }
            }
            this.glowCache.clear();
        }

        if (this.offsets != null) {
            this.offsets = null;
        }

    }

    /**
     * 按需创建离屏缓冲区及其画布
     */
    private void clearBuffers() {
        // All three buffers are created together, keyed on bitmapBuffer alone. The animator must
        // already be set, because its context is read.
        if (this.bitmapBuffer == null) {
            this.bitmapBuffer = new com.android.a.a.e.e(canvasWidth, canvasHeight, 2);
            this.bitmapCanvas = FontGraphics.createGraphics(animator.getContext(), bitmapBuffer.getImage());

            backBuffer = new com.android.a.a.e.e(canvasWidth, canvasHeight, 2);
            this.bitmapCanvas2 = FontGraphics.createGraphics(animator.getContext(), backBuffer.getImage());
            // The back canvas's starting transform is kept for later restoring.
            this.pendingTransform = bitmapCanvas2.getTransform();

            bitmapBuffer3 = new com.android.a.a.e.e(canvasWidth, canvasHeight, 2);
            this.bitmapCanvas3 = FontGraphics.createGraphics(animator.getContext(), bitmapBuffer3.getImage());
        }
    }

    private void finishStep() {
        drawOverlay = true;
        if (animator == null) {
            return;
        }
        // finishStep sets drawOverlay even when there is no animator. The surface reset and
        // start/end map clearing need one.
        animator.surface.reset();
        applyPendingOffsets();

        playState = 0;
        if (animStartMap != null) {
            this.animStartMap.clear();
        }
        if (animEndMap != null) {
            this.animEndMap.clear();
        }
    }

    private void applyBorderFlags() {
        if (cachedIndex != null) {
            int size = cachedIndex.length;
            for (int i = 0; i < size; i++) {
                int index = cachedIndex[i];
                int[][] interval = cachedFrames.get(index);
                if (interval != null) {
                    if (interval[0] != null) {
                        // Slot 0 takes interval 0 and slot 10 takes interval 1. Interval j for j
                        // >= 2 goes to slot (j - 2) * 10 + 20, so interval 3 lands in slot 30.
                        // That matches the per-paragraph layout buildShapeMaps gives cellData.
                        this.cellData[index][0] = interval[0][0] | 0x20;
                    }
                    if (interval[1] != null) {
                        this.cellData[index][10] = interval[1][0] | 0x20;
                    }

                    int len = interval.length;
                    for (int j = 2; j < len; j++) {
                        if (interval[j] != null) {
                            this.cellData[index][(j - 2) * 10 + 20] = interval[j][0] | 0x20;
                        }
                    }
                }
            }
            saveSnapshot(count - 1);
        }

    }

    private boolean advanceFrame() {
        // Steps one frame while count is below bufferDepth. It returns false when no buffer depth
        // is set.
        if (bufferDepth > 0 && count < bufferDepth) {
            setIndexBound(count);
            count++;
            return true;
        }
        return false;
    }

    private void refreshFrame() {
        setCacheEnabled(false);
    }

    private boolean hasCachedFrame() {
        // A cached frame counts only during animation in mode 0 or 2 with caching enabled. The
        // cache is keyed by the current page's hashCode.
        if (animating && currentPage != null && gMap != null && (mode == 0 || mode == 2)) {
            int hash = currentPage.hashCode();
            ShapeGeometry geometry = this.gMap.get(hash);
            if (cacheEnabled && geometry != null) {
                return true;
            }
        }
        return false;
    }

    private void cancelAnimations() {
        if (animatedIndexes != null && hasAnimations) {
            stepGroups = frameState.getStepGroups();
            shapeList = frameState.getShapeList();
            if (!finished2) {
                // While not finished, maxIndex is set to Integer.MAX_VALUE / 2. That is large but
                // leaves room for additions without overflow.
                maxIndex = Integer.MAX_VALUE / 2;
            } else if (bufferDepth < 1) {
                maxIndex = delayMs;
            }
            if (cachedFrames != null) {
                cachedFrames.clear();
            }
            cachedFrames = null;
            cachedIndex = null;

            if (indexMap == null) {
                indexMap = new Hashtable<>();
            } else {
                indexMap.clear();
            }

            // Intervals are rebuilt from the fresh step groups. cachedIndex lists the keys that
            // applyBorderFlags will walk.
            cachedFrames = frameState.buildIntervals(stepGroups);

            cachedIndex = frameState.getIntervalIndexes();

            refreshFrame();

            // playState 1 is set before reset(). finishStep puts it back to 0.
            playState = 1;
            reset();

        }
    }

    private void buildShapeMaps() {
        if (!hasAnimations) {
            return;
        }
        // The maximum extents are reset on each rebuild.
        this.maxCx = 1;
        this.maxCy = 1;
        int offset;
        Vector<TextAnimation> animations = frameState.getAnimations();
        int[] mIndexMap = frameState.getShapeIds();

        int length = mIndexMap != null ? mIndexMap.length : 0;
        Hashtable<Integer, Integer> para = new Hashtable<>();
        for (int i = 0; i < length; i++) {
            TextAnimation anim = animations.get(i);
            anim.setRotateFlag(false);
            // Shape ids that getStepIndex maps to -1 are skipped. Every array lookup below relies
            // on a valid index.
            int index = getStepIndex(mIndexMap[i]);
            if (index == -1) {
                continue;
            }

            // For a flagged preset with a nonzero start index, the animation is reset to align
            // index 0 and paragraph -1.
            if (ColorHelper.isFlagged(shapes[index].getPresetType())
                    && anim.getStartIndex() != 0) {

                anim.setAlignIndex(0);
                anim.setParagraphIndex(-1);
            }
            shapeFlags[index][11] = 1;

            // Shapes with flag 5 set widen maxCx and maxCy to the largest bounds seen. Both start
            // at 1, so they are never 0.
            if (this.shapeFlags[index][5] == 1) {
                com.android.a.a.ae rect2 = this.boundsMap.get(index);
                this.maxCx = rect2.c > this.maxCx ? rect2.c : maxCx;
                this.maxCy = rect2.d > this.maxCy ? rect2.d : maxCy;
            }
            int type = anim.getEffectType();
            if (this.cellData[index] == null) {
                AttributeTable table = shapes[index].getAttributes();
                int shapeType = shapes[index].getShapeType();
                this.shapeFlags[index][1] = FillAttrKit.isFillTransparent(table, shapeType, shapes[index].getFillAttr())
                        || FillAttrKit.isFillDisabled(table, shapeType, shapes[index].getFillState()) ? 1 : -1;
                this.shapeFlags[index][3] = FillAttrKit.isFillTransparent(table, shapeType, shapes[index].getLineAttr()) ? 1 : -1;

                if (this.shapeFlags[index][15] == -1) {
                    // shapeFlags[index][15] == -1 gets a row of only the 20 fixed slots, so
                    // paragraph offsets (20 and above) fail the length check further down.
                    this.cellData[index] = new int[20];
                    Arrays.fill(this.cellData[index], -1);
                } else {
                    int paraCnt = TextAnimUtilities.getParaCount(shapes[index]);
                    // The row has 20 fixed slots plus 10 per paragraph. With 3 paragraphs that
                    // gives 50 ints, and paragraph p starts at 20 + p * 10.
                    this.cellData[index] = new int[10 * paraCnt + 20];
                    // offsets holds 3 floats per paragraph.
                    this.offsets[index] = new float[paraCnt * 3];
                    Arrays.fill(this.cellData[index], -1);
                    this.shapeFlags[index][2] = ChartAttributes.isEnabled(
                            table, shapes[index].getTextType(), shapes[index].getTextAttr()) ? 1 : 0;
                    // para makes sure each shape's paragraph bounds are computed only once per
                    // call, even when several animations target that shape.
                    if (para.get(index) == null) {
                        updateParagraphBounds(shapes[index], this.cellData[index], index);
                        para.put(index, index);
                    }
                }
                // Slots 4, 5, 14 and 15 all start at 721. This happens only when the row is first
                // allocated.
                this.cellData[index][4] = this.cellData[index][5] = this.cellData[index][14] = this.cellData[index][15] = 721;
            } else {
                if (this.animatedMap != null && this.animatedMap.get(index) != null) {
                    anim.setRotateFlag(true);
                }
            }
            int colorMode = anim.computeTextColorMode();
            if (colorMode == 1) {
                offset = 10;
            } else if (colorMode == 2) {
                offset = anim.getParagraphIndex() * 10 + 20;
            } else {
                offset = 0;
            }
            // The offset can point past the row when the paragraph index exceeds the paragraph
            // count, or when a plain 20-slot row meets colorMode 2. Such offsets are skipped
            // instead of indexed.
            if (offset < this.cellData[index].length) {
                // A mark is written only while both this offset and slot 0 are still -1. The first
                // animation to reach a shape wins, and a whole-shape mark in slot 0 blocks later
                // paragraph marks.
                if (this.cellData[index][offset] == -1 && this.cellData[index][0] == -1) {
                    // A whole-shape animation without a reverse path marks every paragraph slot
                    // that is still unset. Here paraCnt is (length - 20) / 10, so a 50-slot row
                    // has 3 paragraphs.
                    if (offset == 0 && !anim.hasReversePath()) {
                        int paraCnt = (this.cellData[index].length - 20) / 10;
                        // Effect type 0 is marked 0xff00 and every other type 0xf000.
                        int flag = type == 0 ? 0xff00 : 0xf000;
                        for (int j = 0; j < paraCnt; j++) {
                            int off = 20 + j * 10;
                            if (this.cellData[index][off] == -1) {
                                this.cellData[index][off] = flag;
                            }
                        }
                    } else {
                        this.cellData[index][offset] = type == 0 ? 0xff00 : 0xf000;
                    }
                }
            }
        }

        // Each group's first entry is the group's shape id. The remaining length - 1 entries map
        // to animations whose end offsets give target shapes.
        int[][] fGroups = frameState.getGroups();

        if (fGroups != null) {
            int length2 = fGroups.length;
            this.fonts = new ShapeObject[length2];
            this.idMap = new Hashtable<>();
            // elementOrder holds two slots per group, and only the even slots are filled here.
            elementOrder = new int[length2 * 2];
            for (int i = 0; i < length2; i++) {
                this.fonts[i] = getShapeAt(fGroups[i][0]);
                elementOrder[i * 2] = frameState.getGroupPosition(i);
                int index = getStepIndex(fGroups[i][0]);
                if (index != -1) {
                    // This repeats the getStepIndex lookup. The result equals index, which was
                    // already checked to be not -1.
                    this.shapeFlags[getStepIndex(fGroups[i][0])][1] = 1;
                    this.idMap.put(index, i);
                }
                for (int j = 0; j < fGroups[i].length - 1; j++) {
                    TextAnimation ani = frameState.getAnimation(i, j);
                    int targetId = ani.getEndOffset();
                    index = getStepIndex(targetId);
                    if (index == -1) {
                        continue;
                    }
                    this.shapeFlags[index][10] = 1;
                    this.shapeFlags[index][11] = 1;

                    if (this.shapeFlags[index][5] == 1) {
                        com.android.a.a.ae rect2 = this.boundsMap.get(index);
                        this.maxCx = rect2.c > this.maxCx ? rect2.c : maxCx;
                        this.maxCy = rect2.d > this.maxCy ? rect2.d : maxCy;
                    }
                    // For effect type 0, flag 4 is raised from 0 to Integer.MAX_VALUE. A value
                    // that is already nonzero is left as it is.
                    if (ani.getEffectType() == 0) {
                        if (this.shapeFlags[index][4] == 0) {
                            this.shapeFlags[index][4] = Integer.MAX_VALUE;
                        }
                    }

                    int type = ani.getEffectType();
                    if (this.cellData[index] == null) {
                        AttributeTable table = shapes[index].getAttributes();
                        int shapeType = shapes[index].getShapeType();
                        // Unlike the first loop, this fill flag checks only transparency, not the
                        // disabled fill state.
                        this.shapeFlags[index][1] = FillAttrKit.isFillTransparent(table, shapeType, shapes[index].getFillAttr()) ? 1 : -1;
                        this.shapeFlags[index][3] = FillAttrKit.isFillTransparent(table, shapeType, shapes[index].getLineAttr()) ? 1 : -1;

                        if (this.shapeFlags[index][15] == -1) {
                            if (this.animatedMap != null && this.animatedMap.get(index) != null) {
                                ani.setRotateFlag(true);
                            }
                            this.cellData[index] = new int[20];
                            Arrays.fill(this.cellData[index], -1);
                        } else {
                            int paraCnt = TextAnimUtilities.getParaCount(shapes[index]);
                            this.cellData[index] = new int[10 * paraCnt + 20];
                            Arrays.fill(this.cellData[index], -1);
                            this.shapeFlags[index][2] = ChartAttributes.isEnabled(shapes[index].getAttributes(), shapes[index].getTextType(), shapes[index].getTextAttr()) ? 1 : 0;
                            if (para.get(index) == null) {
                                updateParagraphBounds(shapes[index], this.cellData[index], index);
                                para.put(index, index);
                            }
                        }
                        this.cellData[index][4] = this.cellData[index][5] = this.cellData[index][14] = this.cellData[index][15] = 721;
                    }
                    int colorMode = ani.computeTextColorMode();
                    if (colorMode == 1) {
                        offset = 10;
                    } else if (colorMode == 2) {
                        offset = ani.getParagraphIndex() * 10 + 20;
                    } else {
                        offset = 0;
                    }
                    if (offset < this.cellData[index].length) {
                        if (this.cellData[index][offset] == -1 && this.cellData[index][0] == -1) {
                            if (offset == 0 && !ani.hasReversePath()) {
                                int paraCnt = (this.cellData[index].length - 20) / 10;
                                int flag = type == 0 ? 0xff00 : 0xf000;
                                for (int k = 0; k < paraCnt; k++) {
                                    int off = 20 + k * 10;
                                    if (this.cellData[index][off] == -1) {
                                        this.cellData[index][off] = flag;
                                    }
                                }
                            } else {
                                this.cellData[index][offset] = type == 0 ? 0xff00 : 0xf000;
                            }
                        }
                    }
                }
            }
        }

        if (animatedIndexes != null) {
            frameState.markAnimated(animatedIndexes);
        }
    }
}
