package emo.pg.animatic;
import android.graphics.Matrix;
import com.android.a.a.ae;
import com.android.a.a.ag;
import com.android.a.a.d_2;

import emo.commonkit.font.FontGraphics;
import emo.commonkit.ink.PathView;
import emo.commonkit.media.sound.SoundPlayer;
import emo.commonkit.media.PlaceholderMediaObject;
import emo.commonkit.media.PlayableMedia;
import emo.editor.control.EditableObject;
import emo.pg.model.PresentationModel;
import emo.pg.model.shape.TextAnimation;
import emo.pg.ptext.WordInfo;
import java.util.Hashtable;
import java.util.Vector;


/**
 * Drives frame-by-frame playback of shape and text animations on a slide, repainting only the area
 * each frame changes and publishing that area through the shape clip.
 */
public class AnimaticController implements ShapeAdjuster, PlayController {
    private int clickCount = 0;
    private RowSearch view2;
    public boolean finished2;
    private boolean dirty3;
    private boolean completed2;
    public boolean animating2;
    private boolean needsRedraw2;
    public boolean colorResetPending;
    public boolean translatePending;
    public boolean finished3;
    protected SoundPlayer callback;
    protected boolean paused;
    private boolean released;
    boolean dirty = false;
    private PathView canvas;
    public int currentIndex = -1;
    /**
     * One pending click-driven action: it wraps either a placeholder media task or a playable
     * shape, never both, since each constructor sets only one of them.
     */
    private class ClickAction {
        private PlaceholderMediaObject compTask;

        private PlayableMedia shape;

        private int count;
        private int clicks;

        private int duration;
        public ClickAction(PlaceholderMediaObject task, int count, int duration){
            this.compTask = task;
            this.count = count;
            this.clicks = 0;
            this.duration = duration;
        }

        public ClickAction(PlayableMedia shape, int count, int duration){
            this.shape = shape;
            this.count = count;
            this.clicks = 0;
            this.duration = duration;
        }

        private PlayableMedia getShape(){
            return this.shape;
        }

        private PlaceholderMediaObject getCompTask(){
            return this.compTask;
        }

        /**
         * Pre-increments, so the first call returns 1 and the counter counts completed steps
         * rather than steps started.
         */
        private int nextStep(){
            return ++clicks;
        }
    }

    private ae clipRect;
    private int[][] cellData;
    private int[][] shapeFlags;
    private float[][] offsets;
    private Vector<int[]> rangeList;
    private int[][] rangeTable;
    public Matrix matrix;

    public float scaleXFactor;
    private transient boolean skipWords;
    private boolean clipEnabled;

    public com.android.a.a.g extraB;
    public com.android.a.a.g extraA;
    public com.android.a.a.g currentEffect;
    private Vector<Integer> animatedIndexes;

    private Vector<TextAnimation> shapeList;

    public double progress;
    public double duration;

    public float currentEffectTime;
    private String[] pageNames;
    private com.android.a.a.d.n context;
    private boolean drawOverlay;

    private ag mainAnimation;
    private FloatView floatView;
    private double scaleX = 1.0, scaleY = 1.0;
    private Hashtable<Integer, int[]> indexMap;

    private ae endFrame;
    private Hashtable<Integer, ae> boundsCache;
    private Hashtable<Integer, ae> boundsMap;
    private Hashtable<Integer, int[][]> cachedFrames;
    private Hashtable<Integer, int[]> lengthMap;

    private com.android.a.a.d.a pendingTransform;
    public final com.android.a.a.d.n tempPoint = new com.android.a.a.d.n.b();
    public com.android.a.a.d.p tempBounds = new com.android.a.a.d.p.b(0.0F, 0.0F, 0.0F, 0.0F);

    private PresentationModel document;
    private int maxIndex;
    public float fontSize;
    private int mode;
    public float pivotX, rate;
    public float rotation;
    private ColorOptions animator;
    private FontGraphics bitmapCanvas, bitmapCanvas3;
    private int baseIndex;
    private com.android.a.a.e.e bitmapBuffer;
    private int maxZ;
    public float effectAmount;
    private int[] cachedIndex;
    private EditableObject[] shapes;

    private int pageMark;

    private boolean dirty4;
    private boolean dirty5;
    private ae dirtyRect;

    public boolean reverse;

    private boolean autoPlay;
    private int[] backupData;

    public int pressedY = -1;

    public int delay;

    public String effectName;

    public int currentTransformTag;

    public interface PlayListener {
        void onStart();

        void onStep(int clicks);

        void onPause();

        void onCancel();
    }

    /**
     * Paints one animation frame for every cached shape and then advances baseIndex by one. It
     * does nothing once the overlay is drawn, the show has completed or the controller is
     * released. Any exception is printed and swallowed, so a failing frame never stops playback.
     */
    protected void phasePlay(FontGraphics graphics, boolean isTriggered) {
        try {
            if (drawOverlay || completed2 || released) {
                return;
            }
            System.out.println("Projector.phasePlay  frameIndex = " + baseIndex + "        maxFrame = " + maxIndex);
            checkBeforeSlide();
            // A frame counts as the last one when baseIndex reaches maxIndex - 1. The first three
            // times this happens, clickCount absorbs the end and playback keeps going, so the
            // final frame is repainted up to three more times before the step is treated as
            // clicked.
            boolean clicked = baseIndex >= maxIndex - 1;
            if (clicked && clickCount < 3)
            {
                clickCount++;
                clicked = false;
            }

            // 1073741823 is 2^30 - 1, used here as an open-ended maxIndex. Once playback has
            // finished, it is replaced by a real bound: maxZ when animated indexes exist,
            // otherwise pageMark.
            if (finished2 && maxIndex == 1073741823 && animatedIndexes != null) {
                maxIndex = maxZ;
            } else if (finished2 && maxIndex == 1073741823) {
                maxIndex = pageMark;
            }

            // Snaps to the last frame so every effect below is drawn in its end state.
            if (clicked)
            {
                baseIndex = maxIndex - 1;
            }

            // Every shape and step below starts from this base transform, and the graphics
            // transform is reset to it before each shape is drawn.
            pendingTransform = graphics.getTransform();

            if (cachedFrames != null && cachedIndex != null) {
                int frameCount = cachedIndex.length;
                this.dirtyRect = null;
                // This global flag stays set only while the frame loop runs and is cleared right
                // after it, so code outside this method sees it true only during painting.
                emo.layout.ColorHelper.inAnimation = true;
                dirty = false;

                for (int i = 0; i < frameCount; i++)
                {
                    int indexOfDrawnWord = cachedIndex[i];
                    // A null graphics ends the current step instead of throwing. This matters
                    // because graphics is reassigned by computeRectWithOffset inside the loop.
                    if (graphics == null)
                    {
                        finishStep();
                        break;
                    }

                    graphics.setTransform(pendingTransform);
                    // Only the first shape restores the background bitmap inside clipRect. Later
                    // shapes paint over it without clearing.
                    if (i == 0) {
                        d_2.a(graphics);
                        d_2.a(graphics, clipRect);
                        graphics.drawImage(bitmapBuffer, 0, 0, null);
                        d_2.a((com.android.a.a.p) graphics, (Object) mainAnimation);
                    }
                    resetState();
                    clearBackup();

                    int[][] frameState = cachedFrames.get(indexOfDrawnWord);
                    if (frameState == null) {
                        continue;
                    }
                    com.android.a.a.d.a trans = pendingTransform;
                    ag shape = mainAnimation;
                    com.android.a.a.d.a lastTransform;
                    // frameState[0] holds the shape's entrance state and frameState[1] its body
                    // state; index 2 and up hold one entry per paragraph step. In each entry,
                    // element 0 is a flag word: 0x2 marks it active in this frame, 0x1 marks it
                    // visible when not active, 0x4 marks it paintable while skipWords is set, and
                    // 0x8 records its parameters in indexMap.
                    if (frameState[0] != null)
                    {
                        if ((frameState[0][0] & 0x2) == 0)
                        {
                            continue;
                        }
                        finished3 = true;
                        graphics = computeRectWithOffset(graphics, frameState[0], baseIndex, indexOfDrawnWord, 0, -1);

                        trans = graphics.getTransform();
                        shape = graphics.getClip();

                        if (clipEnabled) {
                            if (skipWords) {
                                int flags = frameState[0][0];
                                if ((flags & 0x4) != 0) {
                                    saveBackup();
                                    // indexMap keeps only the first entry for each word, so a
                                    // value saved once is never overwritten. The packed values use
                                    // two fixed-point fields per int, hi*10000 + lo, each field
                                    // scaled by 100. For example, pivotX 1.5 and scaleXFactor 0.8
                                    // give 150*10000 + 80 = 1500080. A field of 100.0 or more
                                    // overflows into the neighbouring field.
                                    if ((flags & 0x8) != 0 && indexMap.get(indexOfDrawnWord) == null) {
                                        if (scaleXFactor != 1.0f && rate != 1.0f) {
                                            indexMap.put(
                                                    indexOfDrawnWord,
                                                    new int[]{(int) duration, (int) progress,
                                                            ((int) (pivotX * 100.0f)) * 10000
                                                                    + ((int) (scaleXFactor * 100.0f)),
                                                            ((int) (fontSize * 100.0f)) * 10000
                                                                    + ((int) (rate * 100.0f))});
                                        } else if (translatePending) {
                                            // translatePending is consumed by the first word that
                                            // records its state, so only one word gets the
                                            // two-value entry.
                                            translatePending = false;
                                            indexMap.put(
                                                    indexOfDrawnWord,
                                                    new int[]{(int) duration, (int) progress});
                                        }
                                    }
                                }
                            } else {
                                saveBackup();
                            }
                        } else if ((frameState[0][0] & 0x1) != 0) {
                            // When no clip is applied, a visible entrance marks dirty3. Later
                            // painting then restores the backup saved before drawing.
                            dirty3 = true;
                        }
                        lastTransform = trans;
                    } else {
                        lastTransform = null;
                    }
                    boolean drawn;
                    if (frameState[1] != null)
                    {
                        if ((frameState[1][0] & 0x2) == 0) {
                            drawn = false;
                        } else {
                            finished3 = true;
                            graphics = computeRectWithOffset(graphics, frameState[1], baseIndex, indexOfDrawnWord, 1, -1);
                            lastTransform = graphics.getTransform();
                            if (clipEnabled)
                            {
                                if (dirty3) {
                                    restoreBackup();
                                }

                                TextAnimation shape_1 = shapeList.get(frameState[1][2]);
                                // For an effect of type 4 with subtype 0 in mode 0, when not
                                // paused, baseIndex jumps to maxIndex if playback is unfinished
                                // and no view is attached. This ends the sequence early.
                                if (mode == 0 && shape_1.getEffectType() == 4 && shape_1.getSubType() == 0 && !paused) {
                                    if (!finished2 && view2 == null) {
                                        this.baseIndex = this.maxIndex;
                                    }
                                    if (view2 != null && isTriggered) {
                                        applyFlags(indexOfDrawnWord, true, i, true);
                                    }
                                }
                                if (skipWords) {
                                    int flags = frameState[1][0];
                                    if ((flags & 0x4) != 0) {
                                        // Colour choice used throughout: when field 13 is below 2,
                                        // field 14 is the colour; otherwise the fixed value 0x2d1
                                        // is used.
                                        paintShape(graphics, indexOfDrawnWord, cellData[indexOfDrawnWord][13] < 0x2 ? cellData[indexOfDrawnWord][14]
                                                : 0x2d1);
                                        if ((flags & 0x8) != 0 && indexMap.get(indexOfDrawnWord) == null) {
                                            if (scaleXFactor != 1.0f && rate != 1.0f) {
                                                indexMap.put(
                                                        indexOfDrawnWord,
                                                        new int[]{(int) duration, (int) progress,
                                                                ((int) (pivotX * 100.0f)) * 10000
                                                                        + ((int) (scaleXFactor * 100.0f)),
                                                                ((int) (fontSize * 100.0f)) * 10000
                                                                        + ((int) (rate * 100.0f))});
                                            } else if (translatePending) {
                                                translatePending = false;
                                                indexMap.put(indexOfDrawnWord, new int[]{(int) duration,
                                                        (int) progress});
                                            }
                                        }
                                    }
                                } else {
                                    paintShape(graphics, indexOfDrawnWord, cellData[indexOfDrawnWord][13] < 0x2 ? cellData[indexOfDrawnWord][14]
                                            : 0x2d1);
                                }
                                // The composite and colour are reset only when no backup is
                                // pending. They are reset at most once, because the flag is
                                // cleared right away.
                                if (!dirty3 && colorResetPending) {
                                    colorResetPending = false;
                                    graphics.setComposite(com.android.a.a.c_2.d);
                                    graphics.setColor(com.android.a.a.g.a);
                                }
                                drawn = true;
                            } else if ((frameState[1][0] & 0x1) == 0) {
                                drawn = false;
                            } else {
                                paintShape(graphics, indexOfDrawnWord, cellData[indexOfDrawnWord][13] < 0x2 ? cellData[indexOfDrawnWord][14]
                                        : 0x2d1);
                                drawn = true;
                            }
                        }
                    } else {
                        if (!dirty3) {
                            drawn = false;
                        } else {
                            paintShape(graphics, indexOfDrawnWord, cellData[indexOfDrawnWord][13] < 0x2 ? cellData[indexOfDrawnWord][14]
                                    : 0x2d1);
                            drawn = true;
                        }
                    }

                    // finished3 is set only while computeRectWithOffset runs for an active entry,
                    // and is always cleared before the paragraph steps.
                    finished3 = false;

                    int arrayLength = frameState.length;
                    ae totalRect = null;

                    // Each paragraph step is drawn under the shape's own transform and clip, saved
                    // before and restored after, so one step's state cannot leak into the next.
                    for (int idx = 2; idx < arrayLength; idx++) {
                        Object saved = d_2.a(graphics);
                        graphics.setTransform(trans);
                        d_2.a(graphics, shape);

                        if (frameState[idx] != null) {
                            if ((frameState[idx][0] & 0x2) != 0) {
                                int[] stepFrame = frameState[idx];
                                TextAnimation anim = shapeList.get(stepFrame[2]);
                                if (anim.getTextBuildType() > 0) {
                                    int idx_idx = idx - 2;
                                    // Paragraph step k stores its fields in a 10-int block
                                    // starting at 20 + k*10: +20 is the type, +23 and +24 the
                                    // colour selector and colour. For example, step 2 reads its
                                    // type at 40 and its colour at 44.
                                    int color = cellData[indexOfDrawnWord][idx_idx * 10 + 23] < 0x2
                                            ? cellData[indexOfDrawnWord][idx_idx * 10 + 24] : 0x2d1;
                                    // An inactive text-build step is repainted statically only if
                                    // its visible flag is set. It is then skipped either way.
                                    if (!isWordStepActive(frameState[idx], baseIndex)) {
                                        if ((stepFrame[0] & 0x1) != 0) {
                                            if (dirty3) {
                                                restoreBackup();
                                            } else {
                                                effectAmount = -1.0F;
                                                delay = 0;
                                                effectName = null;
                                            }
                                            if (graphics.getClip() == null) {
                                                d_2.a(graphics, clipRect);
                                            }
                                            paintAnimatedParagraph(graphics, indexOfDrawnWord, idx_idx, null, null, color);
                                        }
                                        continue;
                                    }
                                    dirty = true;
                                    WordInfo[] textPartCount = anim.getWordInfos();
                                    TextAnimation textAnim;
                                    // Find the first animation of the group that carries word infos
                                    findText: {
                                        if (textPartCount == null) {
                                            int groupCount = frameState[idx][1];
                                            for (int j = 1; j < groupCount; j++) {
                                                textAnim = shapeList.get(stepFrame[j + 2]);
                                                textPartCount = textAnim.getWordInfos();
                                                if (textAnim.getWordInfos() != null) {
                                                    if (textAnim.getBuildMode() == 2) {
                                                        break findText;
                                                    }
                                                    anim = textAnim;
                                                }
                                            }
                                        }
                                        textAnim = anim;
                                    }
                                    if (textPartCount == null) {
                                        continue;
                                    }

                                    int textPartLength = textPartCount.length;
                                    int anim_idxCount = stepFrame[1];
                                    // rangeTable[j] is the word range [start, end] being revealed
                                    // by group member j, or null when it has not started yet.
                                    // reset stays true only when every member has ended, so the
                                    // whole paragraph is shown.
                                    rangeTable = new int[anim_idxCount][];
                                    Vector<TextAnimation> animList = new Vector<>();
                                    Vector<int[]> cache = new Vector<>();
                                    int r = -1;
                                    boolean reset = true;
                                    for (int j = 0; j < anim_idxCount; j++) {
                                        TextAnimation stepAnim = shapeList.get(stepFrame[j + 2]);
                                        animList.add(stepAnim);
                                        stepAnim.updateWordStep(baseIndex);

                                        if (baseIndex < stepAnim.getEndTime() - 1) {
                                            if (baseIndex >= stepAnim.getFrameOffset()) {
                                                rangeTable[j] = stepAnim.getWordRange();
                                            }
                                            reset = false;
                                        }

                                        if (rangeTable[j] != null) {
                                            if (r < rangeTable[j][0]) {
                                                r = rangeTable[j][0];
                                            }

                                            // Trims the new range against earlier ones. If it lies
                                            // fully inside an earlier range, the earlier one is
                                            // dropped. If it overlaps one side, the overlapping
                                            // end is clipped to that range's boundary.
                                            for (int k = 0; k < j; k++) {
                                                if (rangeTable[k] != null) {
                                                    boolean start = rangeTable[j][0] >= rangeTable[k][0]
                                                            && rangeTable[j][0] <= rangeTable[k][1];
                                                    boolean end = rangeTable[j][1] >= rangeTable[k][0]
                                                            && rangeTable[j][1] <= rangeTable[k][1];
                                                    if (start && end) {
                                                        rangeTable[k] = null;
                                                        break;
                                                    }
                                                    if (start && !end) {
                                                        rangeTable[j][0] = rangeTable[k][1];
                                                    } else if (!start && end) {
                                                        rangeTable[j][1] = rangeTable[k][0];
                                                    }
                                                }
                                            }
                                            int len = cache.size();
                                            int[] states = new int[3];
                                            states[0] = rangeTable[j][0];
                                            states[1] = rangeTable[j][1];
                                            states[2] = j;
                                            // Keep the collected ranges sorted and merged
                                            if (len == 0) {
                                                cache.add(states);
                                            } else {
                                                for (int k = 0; k < len; k++) {
                                                    int[] tmp = cache.get(k);
                                                    if (states[0] < tmp[0]) {
                                                        if (states[1] >= tmp[0]) {
                                                            if (states[1] <= tmp[0]) {
                                                                tmp[0] = states[0];
                                                                if (states[2] > tmp[2]) {
                                                                    tmp[2] = states[2];
                                                                }
                                                                break;
                                                            }
                                                            if (states[1] <= tmp[1]) {
                                                                continue;
                                                            }
                                                            if (states[2] < tmp[2]) {
                                                                states[2] = tmp[2];
                                                            }
                                                            cache.remove(k);
                                                            if (--len != 0) {
                                                                k--;
                                                                continue;
                                                            }
                                                        }
                                                    } else if (states[0] < tmp[1]) {
                                                        if (states[1] <= tmp[1]) {
                                                            if (states[2] > tmp[2]) {
                                                                tmp[2] = states[2];
                                                            }
                                                            break;
                                                        }
                                                        if (states[1] <= tmp[1]) {
                                                            continue;
                                                        }
                                                        if (states[2] < tmp[2]) {
                                                            states[2] = tmp[2];
                                                        }
                                                        states[0] = tmp[0];
                                                        cache.remove(k);
                                                        if (--len != 0) {
                                                            k--;
                                                            continue;
                                                        }
                                                    } else if (states[0] != tmp[1]) {
                                                        if (states[0] <= tmp[1] || k < len - 1) {
                                                            continue;
                                                        }
                                                    } else {
                                                        if (states[2] < tmp[2]) {
                                                            states[2] = tmp[2];
                                                        }
                                                        states[0] = tmp[0];
                                                        cache.remove(k);
                                                        if (--len != 0) {
                                                            k--;
                                                            continue;
                                                        }
                                                    }
                                                    cache.add(k, states);
                                                    break;
                                                }
                                            }
                                        }
                                    }

                                    if (rangeList != null) {
                                        rangeList.clear();
                                    } else {
                                        rangeList = new Vector<>();
                                    }

                                    // When all members have ended, the whole text, 0..length-1, is
                                    // one range. A single-word text is added here directly,
                                    // because the r > 0 branch below skips it.
                                    if (reset) {
                                        r = textPartLength - 1;
                                        if (r == 0) {
                                            rangeList.add(new int[]{0, 0, anim_idxCount - 1});
                                        }
                                    }

                                    if (r > 0) {
                                        int[] states = textAnim.getFrameColors(idx_idx);
                                        int len;
                                        if (states != null) {
                                            len = states[0];
                                            // getFrameColors supplies the start offset in [0] and
                                            // an upper bound for r in [1].
                                            if (r > states[1]) {
                                                r = states[1];
                                            }
                                        } else {
                                            len = 0;
                                        }

                                        // When all members have ended, the final colour, font size
                                        // and highlight for an effect of type 1 are written into
                                        // offsets, using 3 floats per step. The whole span is then
                                        // added as a single range.
                                        if (reset) {
                                            if (textAnim != null && textAnim.getEffectType() == 1 && offsets[indexOfDrawnWord] != null) {
                                                if (textAnim.getEndColor() != null) {
                                                    offsets[indexOfDrawnWord][idx_idx * 3] = textAnim.getEndColor().d();
                                                }
                                                offsets[indexOfDrawnWord][idx_idx * 3 + 1] = textAnim.getLastFontSize();
                                                offsets[indexOfDrawnWord][idx_idx * 3 + 2] = textAnim.getLastHighlight();
                                            }
                                            rangeList.add(new int[]{len, r, anim_idxCount - 1});
                                        } else {
                                            // Otherwise the gaps between merged cache ranges
                                            // become rangeList entries. Each gap is tagged with
                                            // the member index of the range that follows it.
                                            int temp = cache.size();
                                            if (temp > 0) {
                                                for (int j = 0; j < temp; j++) {
                                                    int[] rangeIdx = cache.get(j);
                                                    if (rangeIdx[0] == len) {
                                                        len = rangeIdx[1];
                                                    } else {
                                                        rangeList.add(new int[]{len, rangeIdx[0] - 1, rangeIdx[2]});
                                                        len = rangeIdx[1];
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    paintAnimatedParagraph(graphics, indexOfDrawnWord, idx_idx, textAnim, stepFrame, color);
                                } else {
                                    int idx_idx = idx - 2;
                                    graphics = computeRectWithOffset(graphics, stepFrame, baseIndex, indexOfDrawnWord, 2, idx_idx);

                                    if (skipWords
                                            && anim != null
                                            && anim.getEffectType() == 1 && offsets[indexOfDrawnWord] != null) {
                                        if (anim.getEndColor() != null) {
                                            offsets[indexOfDrawnWord][idx_idx * 3] = anim.getEndColor().d();
                                        }
                                        offsets[indexOfDrawnWord][idx_idx * 3 + 1] = anim.getLastFontSize();
                                        offsets[indexOfDrawnWord][idx_idx * 3 + 2] = anim.getLastHighlight();
                                    }

                                    int color = cellData[indexOfDrawnWord][idx_idx * 10 + 23] < 0x2 ? cellData[indexOfDrawnWord][idx_idx
                                            * 10 + 24] : 0x2d1;
                                    com.android.a.a.d.a transform = graphics.getTransform();
                                    boolean wasDirty = dirty;
                                    ae stepRect;
                                    if (!wasDirty && !animating2) {
                                        // Cache key: (word index + 1) in the high 16 bits and the
                                        // step in the low bits. The +1 keeps word 0 distinct from
                                        // an unkeyed 0. For example, word 2, step 3 gives 0x30003.
                                        int cid = (indexOfDrawnWord + 1 << 16) + idx_idx;
                                        ae rectCache = boundsCache.get(cid);
                                        if (rectCache == null) {
                                            stepRect = totalRect;
                                        } else {
                                            // Cached bounds are in shape space; fields 6 and 7 of
                                            // shapeFlags are the x and y offset added before
                                            // transforming.
                                            ae moved = new ae(rectCache.a + shapeFlags[indexOfDrawnWord][6],
                                                    rectCache.b + shapeFlags[indexOfDrawnWord][7],
                                                    rectCache.c, rectCache.d);
                                            stepRect = transform.a(moved).getBounds();
                                            if (totalRect != null) {
                                                totalRect.b(stepRect);
                                                stepRect = totalRect;
                                            }

                                            // On the final frame, the untransformed rect is also
                                            // unioned in when the effect shrank the shape or it
                                            // was not drawn, so stale pixels at full size are
                                            // repainted.
                                            if (clicked
                                                    && (transform.b() < 1.0 || transform.c() < 1.0 || !drawn)) {
                                                stepRect.b(moved);
                                            }
                                        }
                                    } else if (wasDirty) {
                                        stepRect = totalRect;
                                    } else {
                                        dirty = true;
                                        if (!clicked) {
                                            stepRect = totalRect;
                                        } else {
                                            int cid = (indexOfDrawnWord + 1 << 16) + idx_idx;
                                            ae rectCache = boundsCache.get(cid);
                                            if (rectCache != null) {
                                                ae moved = new ae(rectCache.a + shapeFlags[indexOfDrawnWord][6],
                                                        rectCache.b + shapeFlags[indexOfDrawnWord][7], rectCache.c, rectCache.d);

                                                float angle = rotation;
                                                ae rect2;
                                                // With a rotation, the bounds are measured both
                                                // without it and with it, and unioned, so both the
                                                // old and new orientations are repainted. The
                                                // transform is rotated back afterwards, leaving it
                                                // unchanged.
                                                if (angle != 0.0F) {
                                                    transform.c(-angle, pivotX, fontSize);
                                                    rect2 = transform.a(moved).getBounds();
                                                    transform.c(rotation, pivotX, fontSize);
                                                } else {
                                                    rect2 = null;
                                                }
                                                stepRect = transform.a(moved).getBounds();
                                                if (rect2 != null) {
                                                    stepRect.b(rect2);
                                                }
                                                // While an effect amount is active, the rect is
                                                // widened fivefold using d() and c() as width and
                                                // height.
                                                if (effectAmount != -1.0F) {
                                                    stepRect.b(stepRect.a(), stepRect.b(), stepRect.d() * 5.0, stepRect.c() * 5.0);
                                                }
                                                if (totalRect != null) {
                                                    totalRect.b(stepRect);
                                                    stepRect = totalRect;
                                                }
                                            } else {
                                                stepRect = totalRect;
                                            }
                                        }
                                    }
                                    if (clipEnabled) {
                                        if (graphics.getClip() == null) {
                                            d_2.a(graphics, clipRect);
                                        }
                                        if (dirty3) {
                                            restoreBackup();
                                        }
                                        if (skipWords) {
                                            if ((frameState[idx][0] & 0x4) != 0) {
                                                paintAnimatedParagraph(graphics, indexOfDrawnWord, idx_idx, anim, stepFrame, color);
                                            }
                                        } else {
                                            paintAnimatedParagraph(graphics, indexOfDrawnWord, idx_idx, anim, stepFrame, color);
                                        }
                                    } else if ((frameState[idx][0] & 0x1) != 0) {
                                        if (dirty3) {
                                            restoreBackup();
                                        }
                                        paintAnimatedParagraph(graphics, indexOfDrawnWord, idx_idx, anim, stepFrame, color);
                                    }
                                    totalRect = stepRect;
                                }
                            }
                        } else if (drawn) {
                            int idx_idx = idx - 2;
                            int type = cellData[indexOfDrawnWord][idx_idx * 10 + 20];
                            // These type tests are the same ones used for the static repaint
                            // below. They decide whether a step with no frame entry is still
                            // painted plainly.
                            if (type == -1 || type == 0xF000
                                    || (type & 0x21) == 1
                                    || (type & 0x28) == 40) {
                                if (graphics.getClip() == null) {
                                    d_2.a(graphics, clipRect);
                                }
                                if (dirty3) {
                                    restoreBackup();
                                }

                                // Assumes a cached rect exists for every step that passes the type
                                // test; a missing one throws and ends the frame via the outer
                                // catch.
                                ae cachedRect = boundsCache.get((indexOfDrawnWord + 1 << 16) + idx_idx);
                                ae shapeRect = trans.a(new ae(
                                        cachedRect.a + shapeFlags[indexOfDrawnWord][6],
                                        cachedRect.b + shapeFlags[indexOfDrawnWord][7],
                                        cachedRect.c, cachedRect.d)).getBounds();
                                if (totalRect != null) {
                                    totalRect.b(shapeRect);
                                    shapeRect = totalRect;
                                }

                                if (skipWords && extraB != null) {
                                    if (offsets[indexOfDrawnWord] != null) {
                                        offsets[indexOfDrawnWord][idx_idx * 3] = extraB.d();
                                    }
                                }
                                paintAnimatedParagraph(graphics, indexOfDrawnWord, idx_idx, null, null, cellData[indexOfDrawnWord][idx_idx
                                        * 10 + 23] < 0x2 ? cellData[indexOfDrawnWord][idx_idx * 10 + 24] : 0x2d1);
                                totalRect = shapeRect;
                            }
                        }

                        if (!dirty3 && colorResetPending) {
                            colorResetPending = false;
                            graphics.setComposite(com.android.a.a.c_2.d);
                            graphics.setColor(com.android.a.a.g.a);
                        }
                        d_2.a(graphics, saved);
                    }

                    // Once something is animating, the repaint clip is left to the whole animation
                    // area (see setShpeClip below) except on the final frame.
                    boolean skipClip = dirty && !clicked;
                    ae shapeRect;
                    boolean fullClip;
                    if (skipClip) {
                        this.dirtyRect = null;
                        shapeRect = null;
                        fullClip = false;
                    } else {
                        if (drawn && effectAmount == -1.0F) {
                            ae r2 = boundsMap.get(indexOfDrawnWord);
                            shapeRect = new ae(
                                    r2.a + shapeFlags[indexOfDrawnWord][6],
                                    r2.b + shapeFlags[indexOfDrawnWord][7],
                                    r2.c, r2.d);
                            if (lastTransform != null) {
                                ae rect;
                                if (clicked) {
                                    double scaleXLocal = lastTransform.b();
                                    double scaleYLocal = lastTransform.c();
                                    // On the final frame, the transform's scale is clamped to at
                                    // least 1 so the repaint covers the full-size shape. Note that
                                    // this modifies lastTransform in place.
                                    if (scaleXLocal < 1.0 || scaleYLocal < 1.0) {
                                        if (scaleXLocal < 1.0) {
                                            scaleXLocal = 1.0;
                                        }
                                        if (scaleYLocal < 1.0) {
                                            scaleYLocal = 1.0;
                                        }
                                        lastTransform.b(scaleXLocal, scaleYLocal);
                                    }

                                    float angle = rotation;
                                    if (angle != 0.0F) {
                                        lastTransform.c(-angle, pivotX, fontSize);
                                        rect = lastTransform.a(shapeRect).getBounds();
                                        lastTransform.c(rotation, pivotX, fontSize);
                                    } else {
                                        rect = null;
                                    }
                                } else {
                                    rect = null;
                                }
                                shapeRect = lastTransform.a(shapeRect).getBounds();
                                if (rect != null) {
                                    shapeRect.b(rect);
                                }
                            }
                        } else {
                            shapeRect = null;
                        }

                        if (totalRect != null) {
                            if (shapeRect != null) {
                                shapeRect.b(totalRect);
                                totalRect = shapeRect;
                            }
                            if (clicked) {
                                totalRect.b(boundsMap.get(Integer.valueOf(indexOfDrawnWord)));
                            }
                            shapeRect = totalRect;
                        }

                        // A 1-pixel margin on every side covers antialiased edges.
                        if (shapeRect != null) {
                            shapeRect.a(shapeRect.a - 1, shapeRect.b - 1, shapeRect.c + 2,
                                    shapeRect.d + 2);
                            fullClip = false;
                        } else {
                            ae r2 = boundsMap.get(indexOfDrawnWord);

                            shapeRect = new ae(
                                    r2.a + shapeFlags[indexOfDrawnWord][6] - 1,
                                    r2.b + shapeFlags[indexOfDrawnWord][7] - 1, r2.c + 2,
                                    r2.d + 2);
                            // Only the fallback box on a final dirty frame uses the full clipRect.
                            fullClip = clicked && dirty;
                        }

                        // Enlarge the repaint area around the shape
                        if (matrix != null) {
                            shapeRect.a -= shapeRect.c;
                            shapeRect.b -= shapeRect.d;
                            shapeRect.c = (int) (shapeRect.c + shapeRect.c * 3.0F);
                            shapeRect.d = (int) (shapeRect.d + shapeRect.d * 3.0F);
                        } else {
                            shapeRect.a -= shapeRect.c / 2;
                            shapeRect.b -= shapeRect.d / 2;
                            shapeRect.c = (int) (shapeRect.c + shapeRect.c * 1.5F);
                            shapeRect.d = (int) (shapeRect.d + shapeRect.d * 1.5F);
                        }
                    }

                    if (colorResetPending) {
                        colorResetPending = false;
                        graphics.setComposite(com.android.a.a.c_2.d);
                        graphics.setColor(com.android.a.a.g.a);
                    }

                    d_2.a(graphics);

                    // lengthMap gives an inclusive range of shape indexes that overlap this one.
                    // These shapes are repainted in their static state, inside the dirty clip.
                    int[] rangeIdx = lengthMap.get(indexOfDrawnWord);
                    if (rangeIdx != null)
                    {
                        graphics.setTransform(pendingTransform);
                        resetState();
                        if (!skipClip) {
                            if (dirtyRect == null) {
                                dirtyRect = shapeRect;
                            } else {
                                dirtyRect.b(shapeRect);
                            }
                        }

                        d_2.a(graphics, fullClip ? clipRect : dirtyRect);

                        for (int j = rangeIdx[0]; j <= rangeIdx[1]; j++) {
                            if (cellData[j] == null) {
                                // A shape without cell data is drawn directly. Shapes with cell
                                // data are repainted only for the parts that have no animation
                                // frame this time.
                                shapes[j].draw(graphics, scaleX, scaleY, context, false, false, -1, 0);
                            } else if (cellData[j][0] != 0xFF00
                                    && (cellData[j][0] == 0xF000 || (cellData[j][0] & 0x21) != 0)
                                    && (cellData[j][0] & 0x28) != 32) {
                                int[][] frames = cachedFrames.get(j);
                                int id = cellData[j][10];
                                boolean flag = frames == null;
                                if ((flag || frames[0] == null && frames[1] == null)
                                        && (id == -1 || id == 0xF000 || (id & 0x21) == 1 || (id & 0x28) == 40)) {
                                    extraA = null;
                                    currentEffect = null;
                                    paintShape(graphics, j, cellData[j][13] < 0x2 ? cellData[j][14]
                                            : 0x2d1);
                                }
                                int len = cellData[j].length;
                                // Cell data has 20 header ints and then 10 per paragraph, so the
                                // count is len/10 - 2. For example, a length of 50 gives 3
                                // paragraphs.
                                int num = len > 0x14 ? (len / 10 - 2)
                                        : 0;
                                for (int r = 0; r < num; r++) {
                                    int type = cellData[j][r * 10 + 20];
                                    if ((flag || frames[r + 2] == null) && (type == -1 || type == 0xF000
                                            || (type & 0x21) == 1 || (type & 0x28) == 40)) {
                                        if (graphics.getClip() == null) {
                                            d_2.a(graphics, clipRect);
                                        }
                                        paintAnimatedParagraph(graphics, j, r, null, null, cellData[j][r * 10
                                                + 23] < 0x2 ? cellData[j][r * 10 + 24]
                                                : 0x2d1);
                                    }
                                }
                            }
                        }
                    } else {
                        if (!skipClip) {
                            // Fields 8 and 9 pack the scale as in indexMap. The low 4 digits / 100
                            // give the factor, so 10150 gives 1.5. The rect grows around its
                            // centre: x -= w*(f-1)/2.
                            int scaleXLocal = shapeFlags[indexOfDrawnWord][8], scaleYLocal = shapeFlags[indexOfDrawnWord][9];
                            if (scaleXLocal != 0 && scaleYLocal != 0) {
                                double factorX = scaleXLocal % 10000 / 100.0;
                                double factorY = scaleYLocal % 10000 / 100.0;
                                shapeRect.a = (int) (shapeRect.a - shapeRect.c * (factorX - 1.0) / 2.0);
                                shapeRect.b = (int) (shapeRect.b - shapeRect.d * (factorY - 1.0) / 2.0);
                                shapeRect.d = (int) (shapeRect.d * factorY);
                                shapeRect.c = (int) (shapeRect.c * factorX);
                            }

                            if (dirtyRect == null) {
                                dirtyRect = shapeRect;
                            } else {
                                dirtyRect.b(shapeRect);
                            }
                        }

                        graphics.setTransform(pendingTransform);
                    }

                    d_2.a((com.android.a.a.p) graphics, (Object) mainAnimation);
                }

                emo.layout.ColorHelper.inAnimation = false;
                // Media loading is deferred until after painting. Both request fields are always
                // cleared, even when pressedY is out of range for pageNames. Load errors are
                // ignored.
                if (currentIndex > 1 || pressedY != -1) {
                    try {
                        if (pageNames != null && pageNames.length > pressedY) {
                            loadMedia(currentIndex, pressedY != -1 ? pageNames[pressedY] : null,
                                    false);
                        }
                        currentIndex = -1;
                        pressedY = -1;
                    } catch (Exception e) {}
                }

                this.baseIndex++;
            }

            if (clicked && !finished2) {
                finishStep();
            }

            // The snapshot is taken before the union with the previous end frame. It becomes next
            // frame's endFrame, so every area is repainted exactly one frame after it was last
            // drawn.
            ae snapshot = dirtyRect != null ? new ae(dirtyRect.a, dirtyRect.b, dirtyRect.c, dirtyRect.d) : null;

            if (context == null) {
                finishStep();
                return;
            }
            if (endFrame != null) {
                if (dirtyRect != null) {
                    dirtyRect.b(endFrame);
                }
            }

            // The clip is set by priority: the pending full redraw uses null, a static frame uses
            // only the dirty area, and an animating frame uses the whole animation shape.
            if (needsRedraw2) {
                needsRedraw2 = false;
                animator.setShpeClip(null);
            } else if (!dirty) {
                animator.setShpeClip(dirtyRect);
            } else {
                animator.setShpeClip(mainAnimation);
            }

            endFrame = snapshot;

            if (clicked && finished2) {
                autoPlay = false;
                finishStep();

                // Showing ends automatically only when the last frame was reached by a trigger and
                // the play type is 2.
                if (isTriggered && document.clearElements().getPlayType() == 2) {
                    setShowing(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
