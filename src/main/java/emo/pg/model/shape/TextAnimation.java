/*
 * Keeps one animation effect's settings and turns them into per-frame tables for playback. Some
 * settings live in fields, others in the inherited `others` attribute store through AttrKit keys,
 * and getters give a default when a key is unset. `reset` loads the effect flags and keyframe
 * timeline from EffectTables and sets the length through `setSpeed`. `setupFrames` turns seconds
 * into `frameOffset`, `frameSpan` and `frameCount`, and `prepare` anchors the effect, runs
 * `renderFrames` to fill the transient arrays and then `updateTiming`. `applyFrame` copies the
 * values at one frame into an AnimaticController and the graphics, and `releaseResources` or
 * `dispose` drop that state.
 */
package emo.pg.model.shape;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Matrix;

import com.android.a.a.g;
import com.android.a.a.c_2;
import com.android.a.a.ae;
import com.android.a.a.ag;
import com.android.a.a.d.n;
import com.android.a.a.d.p;
import com.android.a.a.d.i;
import emo.commonkit.ink.ShapeRenderer;

import emo.editor.control.EditableObject;
import emo.commonkit.ColorUtil;
import emo.commonkit.FillAttrKit;
import emo.commonkit.ShapeUtils2;
import emo.commonkit.font.FontGraphics;
import emo.data.anim.def.EffectTables;
import emo.commonkit.AttrKit;
import app.doors.AttributeTable;
import app.doors.Disposable;
import app.doors.DoorsBaseObject;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import emo.autosave.DocumentSaver;
import app.shape.edit.LayoutHelper;
import emo.drawing.shape.ShapeHelper;
import emo.drawing.shape.ShapeObject;
import emo.pg.animatic.AnimaticBuilder;
import emo.pg.animatic.AnimaticController;
import emo.pg.model.group.ShapeGroup2;
import emo.pg.ptext.TextAnimUtilities;
import emo.pg.ptext.WordInfo;
import emo.simpletext.model.SimpleAttributeSet;

import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

/**
 * Implements Disposable. `dispose` runs `releaseResources` and also drops the timeline, so
 * `started` must be cleared (`setEffect`, `setEffectOption`, `resetState` or `setStarted(false)`)
 * before `reset` loads a timeline again.
 */
public class TextAnimation extends DoorsBaseObject implements Disposable {

    /**
     * Used by `setupFrames` and `getDuration` to turn seconds into frames: at 50, a 2-second
     * effect spans 100 frames. It is a public mutable static, so changing it affects every
     * instance's later `setupFrames` call.
     */
    public static transient int framesPerSecond = 50;
    private static int frameLimit = 40;
    private static int instanceCount;
    private static int magicSeed = -1717986919;

    /**
     * First absolute frame of the effect on the show timeline. `applyFrame` subtracts it to get
     * the index into the per-frame arrays, and leaves the graphics untouched for any earlier
     * frame.
     */
    private transient int frameOffset;
    /**
     * Absolute frame just past the play range, set by `setupFrames`. `applyFrame` clamps later
     * frames to `frameCount - 1`, and a finished effect always shows that frame.
     */
    private transient int frameCount;
    /**
     * Motion path built by `renderFrames` as interleaved x,y pairs, two floats per frame plus one
     * spare pair. Slot 2*i holds the x of frame i and slot 2*i+1 its y; `applyFrame` reads them
     * into `translateX` and `translateY`.
     */
    private transient float[] xOffsets;
    private transient float[] skewXValues;
    private transient float[] skewYValues;
    private transient float[] scaleXValues;
    private transient float[] scaleYValues;
    /**
     * Per-frame shapes that `AnimaticBuilder.buildShapes` makes for a type-16 timeline entry over
     * the target bounds. `applyFrame` passes the one for the current index, clamped to the last,
     * to `controller.backdrop`.
     */
    private transient com.android.a.a.ag[] rotationMatrices;
    /**
     * The same kind of per-frame shapes, built over the enlarged `boundsEnd`; `applyFrame` passes
     * them as `controller.endClip`.
     */
    private transient com.android.a.a.ag[] rotationCenters;
    private transient float[] rotationAngles;
    private transient float[] cameraOffsets;
    /**
     * Angles in radians with two producers: the tangent angles of a followed motion path, and the
     * keyframes of a type-2 rotation entry. `applyFrame` adds them to the controller's rotation.
     */
    private transient float[] angles;
    /**
     * Per-frame opacity from 0 to 1 for a type-256 entry. `applyFrame` puts it on the graphics
     * composite.
     */
    private transient float[] opacities;
    /**
     * Keyframe program chosen by `reset`: a flat list of entries, each a type code, then the count
     * of values that follow, then the values. `renderFrames` walks it. Times inside it are
     * percentages of `frameSpan`.
     */
    private transient int[] timeline;
    /**
     * Origin passed to `prepare`. It is used as the shift when a motion path shape is transformed,
     * and it is passed to each word in `arrangeWords`.
     */
    private transient double baseX;
    private transient double baseY;
    /**
     * Set from `isFollowPath` at the start of each `renderFrames`. When true, the motion entry
     * also fills `angles` with the direction of each path step.
     */
    private transient boolean hasAngles;
    /**
     * Int colour values, one per frame, from a type-32 entry, applied as `controller.fillColor`.
     * `colorEnds` (type 64) feeds `lineColor`, and `endColors` (type 2048) feeds `textColor` and
     * `getLastTextColor`.
     */
    private transient int[] startColors;
    private transient int[] colorEnds;
    private transient String textValue;
    private transient float[] fontSizes;
    private transient int[] endColors;
    private transient int[] highlightValues;
    private transient float[] rotationXs;
    private transient float[] rotationYs;
    private transient float[] rotationZs;
    /**
     * Frames one pass over all words takes: frameSpan * (steps * delay + 1), where steps is the
     * word count minus one when word mode is on. `updateTiming` sets it and `updateCurrentWord`
     * uses it as the modulus.
     */
    private transient int wordCycleFrames;
    /**
     * When true, timing ignores `timeOffset` and `playEnd`: `setupFrames` starts at frame 0, and
     * `getTotalDuration` measures from `endTime - startTime`.
     */
    private transient boolean standalone;
    /**
     * Stored by `setupFrames`. In looping timing, a value of 1 ends the effect two word cycles (or
     * two spans) past `frameCount` instead of leaving it open-ended.
     */
    private transient int loopMode;
    /**
     * When set, `renderFrames` keeps the existing `rotationMatrices` for a type-16 entry instead
     * of rebuilding them; `reset` clears it.
     */
    private transient boolean skipRotation;
    private transient boolean finished;
    /**
     * Length in seconds that `setSpeed(-1)` applies. `setCustomDuration` stores it and switches
     * `speed` to -1.
     */
    private float customDuration;
    /**
     * Set by `prepare`, so that the first `applyFrame` afterwards hands `playCount` and
     * `repeatOption` to the controller exactly once.
     */
    private transient boolean pendingReset;
    private Bitmap sourceBitmap;
    private com.android.a.a.ag sourceImage;
    private transient int nodeId;
    private transient float[] translateXs;
    private transient float[] translateYs;
    private transient float[] translateZs;
    private transient boolean flipX;
    private transient boolean flipY;
    private transient Camera camera;
    private transient Matrix matrix;
    /**
     * Absolute frame where the effect's own animation stops, computed by `updateTiming`.
     * `applyFrame` compares `controller.lastFrame` with it to decide whether motion is still
     * driven.
     */
    private transient int effectEndFrame;
    /**
     * Absolute frame where repetition stops. When the controller holds the last frame,
     * `applyFrame` clamps later frames to `repeatEndFrame - 1`.
     */
    private transient int repeatEndFrame;
    private transient WordInfo[] wordInfos;
    /**
     * Index of the first word built at the current frame. `updateCurrentWord` and `updateWordStep`
     * keep it, and `getWordRange` reads it.
     */
    private transient int currentWord;
    /**
     * Words shown per step: 100 divided by the word delay percent, so 10 percent gives 10 and 30
     * percent gives 3. It falls back to 1 when the division yields 0.
     */
    private transient int wordsPerStep;
    private transient FontGraphics compositeState;
    /** transform of the graphics that the word range is painted with */
    private transient com.android.a.a.d.a transform;
    private transient ShapeRenderer shapeRenderer;
    /**
     * Frames between the starts of successive words: frameSpan * delayPercent / 100, set at the
     * end of `prepare`. With frameSpan 50 and 10 percent this is 5.
     */
    private transient float wordStepFrames;
    /**
     * Set by `reset` from `effectFlags`: 2 when the font-size bit 0x400 is on, 1 when any of bits
     * 0x200, 0x800 or 0x1000 is on, else 0.
     */
    private transient int textMode;
    private transient int repeatOption;
    /**
     * When true, `updateTiming` times the effect like repeat types 6 and 7, and `getPlayEndFrame`
     * returns `frameCount`.
     */
    private transient boolean loopUntilNext;
    private transient int orderIndex;
    /**
     * Whether `reset` has already loaded flags and timeline for the current effect and option.
     * Clearing it makes the next `reset` reload them.
     */
    private transient boolean started;
    private transient SimpleAttributeSet textAttr;
    /**
     * Set when a motion-path effect cannot find its path object or that object's parent;
     * `applyFrame` then returns the graphics unchanged.
     */
    private transient boolean skipped;
    private transient Hashtable<Integer, int[]> frameCache;
    /**
     * Second bounds given to `prepare`. It is the anchor target when `textTarget` is 1. It is also
     * the first choice of reference centre when a motion path belongs to a different parent
     * object.
     */
    private transient com.android.a.a.ae anchorBounds;
    /**
     * End time in seconds that is actually played. It follows `endTime`, but is raised to
     * `startTime + 0.28` by `setTimes` and `reset` when the effect is shorter. `setSpeed(-1)`
     * leaves it unchanged.
     */
    private transient float playEnd;
    /**
     * Seconds added to `startTime` and `playEnd` when the effect is not standalone; `reset` sets
     * it back to 0.
     */
    transient float timeOffset;
    /**
     * Effect family used by `reset` and `renderFrames`: 0 entrance, 1 emphasis, 2 exit and 3
     * motion path. Family 4 clears both flags and timeline.
     */
    private int effectType;
    /**
     * Option within the effect, negative when unset. It selects which three-slot group of the
     * EffectTables options row gives the timeline, path and rotation table indexes.
     */
    private int effectParam;
    private int direction;
    /**
     * Speed code: 0 to 6 select fixed lengths in `setSpeed`, and -1 means `customDuration`.
     */
    private int speed;
    /**
     * Repeat code: 0 plays once, 1 to 5 play 2, 3, 4, 5 or 10 times (see `setRepeatType`), and 6
     * and 7 loop open-ended in `updateTiming`.
     */
    private int repeatType;
    private int repeatCount;
    /**
     * When true, `renderFrames` sets the last slots of each table to rest values, so the object
     * ends where it started. These are offset 0, scale 1, opacity 1, angle 0, the current text
     * colour, highlight 0 and the first frame's font size.
     */
    private boolean reverseOrder;
    private int playCount;
    /**
     * Effect id within `effectType`. `reset` doubles it to index the EffectTables flag tables and
     * uses it directly for the options rows.
     */
    private int animType;
    private float startTime;
    private float endTime;
    /**
     * Which point of a bounds `applyAnchor` takes as the anchor: 0 the centre, 1 to 8 corners and
     * edge midpoints. Any other value leaves the anchor unchanged.
     */
    private int alignMode;
    private float anchorX;
    private float anchorY;
    /**
     * Shape bounds given to `prepare`. The shear offset in `applyFrame` scales its width and
     * height by the shear factors.
     */
    private transient com.android.a.a.ae boundsStart;
    /**
     * Outer bounds given to `prepare`, enlarged there; `renderFrames` builds `rotationCenters`
     * over it.
     */
    private transient com.android.a.a.ae boundsEnd;
    /**
     * Reference bounds handed to `AnimaticBuilder.computeSegmentSums` when one of the built-in
     * paths is sampled.
     */
    private transient com.android.a.a.ae boundsRef;
    /**
     * Bit set of the value tables the effect uses; each bit equals a timeline type code, for
     * example 4 scale and 0x100 opacity. `reset` loads it from EffectTables, `renderFrames`
     * replaces it with the bits it built, and `applyFrame` tests it.
     */
    private transient int effectFlags;
    /**
     * Frames one play of the effect lasts. Timeline percentages are scaled by it, so 50 percent of
     * a 100-frame span is frame 50.
     */
    private transient int frameSpan;
    /**
     * Visibility mode, clamped to 0..4 by `getDrawMode`. Modes 0 and 1 keep the shape visible
     * while `renderFrames` runs; other modes hide it.
     */
    private int drawMode = 2;
    /**
     * Paragraph the effect targets, or -1 for all text.
     */
    private int paragraphIndex = -1;
    /**
     * Order code for `arrangeWords`: 1 reverses, 2 and 3 interleave the halves, and 4 swaps at
     * random.
     */
    private transient int wordOrder = 0;
    /**
     * The random-effect id that `reset` replaced with a concrete pick. `prepare` restores it at
     * its end; -1 means nothing is saved.
     */
    private transient int savedAnimType = -1;
    /**
     * Which bounds `prepare` anchors on: 0 the shape bounds, 1 `anchorBounds`, any other value the
     * text bounds when given. `resolveTextTarget` sets it.
     */
    transient short textTarget = -1;
    /**
     * Record holding shared objects: `getText` and `setText` use its kind-24 table, and the
     * motion-path lookup uses its kind-49 table. `renderFrames` falls back to the group document's
     * main record when it is null.
     */
    private transient DoorsRecord animContext;

    public TextAnimation() {
    }

    public TextAnimation(DoorsRecord animContext) {
        this.animContext = animContext;
    }

    /**
     * Sets `anchorX` and `anchorY` to the point of `rect` that `alignMode` picks. For a rect at
     * (10, 20) sized 100 by 40, mode 3 gives (110, 20) and mode 7 gives (60, 60).
     */
    private void applyAnchor(com.android.a.a.ae rect) {
        double cx, cy;
        switch (alignMode) {
            case 0:
                cx = rect.getCenterX();
                cy = rect.getCenterY();
                break;
            case 1:
                cx = rect.getX();
                cy = rect.getY();
                break;
            case 2:
                cx = rect.getCenterX();
                cy = rect.getY();
                break;
            case 3:
                cx = rect.getX() + rect.getWidth();
                cy = rect.getY();
                break;
            case 4:
                cx = rect.getX();
                cy = rect.getCenterY();
                break;
            case 5:
                cx = rect.getX() + rect.getWidth();
                cy = rect.getCenterY();
                break;
            case 6:
                cx = rect.getX();
                cy = rect.getY() + rect.getHeight();
                break;
            case 7:
                cx = rect.getCenterX();
                cy = rect.getY() + rect.getHeight();
                break;
            case 8:
                cx = rect.getX() + rect.getWidth();
                cy = rect.getY() + rect.getHeight();
                break;
            default:
                return;
        }
        anchorX = (float) cx;
        anchorY = (float) cy;
    }

    /**
     * Walks the timeline and fills the per-frame arrays. An entry type is built only when its bit
     * is set in `effectFlags`, and the bits actually built replace `effectFlags` at the end. Times
     * are percentages of `frameSpan`, so with frameSpan 100 a segment from 20 to 60 covers frames
     * 20 to 59. Most tables get count = last end frame - first start frame + 1 slots (41 here).
     * The segments fill all but the last slot, which the code after each loop copies or resets.
     */
    private void renderFrames(ShapeGroup2 group, EditableObject shape, int[] paraOffsets, com.android.a.a.ae rect, boolean useCache) {
        if (this.timeline == null) {
            return;
        }
        // Looked up on first use, so that an effect built without a record can still resolve its
        // path object and its text.
        if (this.animContext == null) {
            this.animContext = group.getDocument6().getMainRecord();
        }
        // Modes other than 0 and 1 hide the shape while the frames are built; a colour entry later
        // makes it visible again.
        int mode = getDrawMode();
        if (mode != 1 && mode != 0) {
            ((ShapeObject) shape).setVisibleFlag2(false);
        } else {
            ((ShapeObject) shape).setVisibleFlag2(true);
        }
        boolean isExit = this.effectType == 2;
        this.hasAngles = isFollowPath();
        int pos = 0;
        int usedFlags = 0;
        // each timeline entry holds a type code, the entry length and the entry values
        while (pos < this.timeline.length - 1) {
            // Motion entry with five values per segment: start and end time percent, from and to
            // position along the path in percent, and the path table index that emphasis effects
            // use.
            if (this.timeline[pos] == 1) {
                if ((this.effectFlags & 1) == 0) {
                    pos += this.timeline[pos + 1] + 2;
                    continue;
                }
                usedFlags |= 1;
                // Two floats per frame plus one spare pair. The code after the segment loop fills
                // the spare pair from the pair before it, or zeroes it.
                int pointCount = this.frameSpan * 2 + 2;
                this.xOffsets = new float[pointCount];
                int index = pos + 2;
                int firstValue = this.timeline[index];
                int lastValue = this.timeline[pos + this.timeline[pos + 1] - 2];
                int segments = this.timeline[pos + 1] / 5;
                boolean reverse = isAutoReverse();
                int savedSpan = this.frameSpan;
                com.android.a.a.ag pathShape;
                EditableObject pathObject;
                // A motion-path effect reads its path from a separate kind-49 object in the
                // record, found through `getPathObjectId`. A missing object or parent marks the
                // effect skipped and stops the build.
                if (this.effectType == 3) {
                    if (reverse) {
                        // With auto-reverse, the forward path is sampled over half the span and
                        // then mirrored. The out-and-back trip therefore still fills `frameSpan`,
                        // which is restored after mirroring.
                        this.frameSpan = savedSpan / 2;
                    }
                    pathObject = (EditableObject) this.animContext.getObject(49, getPathObjectId());
                    if (pathObject == null) {
                        this.skipped = true;
                        return;
                    }
                    EditableObject parent = (EditableObject) pathObject.getParentObject();
                    if (parent == null) {
                        this.skipped = true;
                        return;
                    }
                    pathShape = ShapeUtils2.transformShape((com.android.a.a.ag) pathObject.getPathShape(), this.baseX, this.baseY, new com.android.a.a.d.n.b(0.0F, 0.0F));
                    // When the path's parent is another object, the anchor moves by the distance
                    // from that parent's centre to the reference centre. The reference is
                    // `anchorBounds`, else `boundsStart`, else `rect`. A parent centre of (300,
                    // 200) and a reference centre of (250, 180) move the anchor by (50, 20).
                    if (parent != shape) {
                        parent.setUpdateFlag(true);
                        com.android.a.a.ae parentBounds = ShapeUtils2.transformShape(parent.getOutlineShape(), this.baseX, this.baseY, new com.android.a.a.d.n.b(0.0F, 0.0F)).getBounds();
                        parent.setUpdateFlag(true);
                        com.android.a.a.ae reference = this.anchorBounds;
                        if (reference == null) {
                            reference = this.boundsStart;
                            if (reference == null) {
                                reference = rect;
                            }
                        }
                        float dx = (float) (parentBounds.getCenterX() - reference.getCenterX());
                        float dy = (float) (parentBounds.getCenterY() - reference.getCenterY());
                        this.anchorX += dx;
                        this.anchorY += dy;
                    }
                } else {
                    pathShape = null;
                    pathObject = null;
                }
                for (int segment = 0; segment < segments; segment++) {
                    int span = this.frameSpan;
                    // Percent times become frames: with frameSpan 80, a keyframe at 25 percent is
                    // frame 20. The cast truncates.
                    int segStart = (int) (this.timeline[index] * span / 100.0);
                    int nextIndex = index + 1;
                    int segEnd = (int) (this.timeline[nextIndex] * span / 100.0);
                    int valueIndex = index + 2;
                    // The slope converts time percent to path percent. `fromPercent` and
                    // `toPercent` are the path positions at the truncated segment frames.
                    // Keyframes 0 to 100 over values 0 to 100 give slope 1, so the segment maps
                    // straight onto 0 to 100 percent of the path.
                    float slope = (float) (this.timeline[index + 3] - this.timeline[valueIndex]) / (this.timeline[nextIndex] - this.timeline[index]);
                    int fromPercent = (int) (((float) segStart / span * 100.0F - this.timeline[index]) * slope + this.timeline[valueIndex]);
                    int toPercent = (int) (((float) segEnd / span * 100.0F - this.timeline[index]) * slope + this.timeline[valueIndex]);
                    float[] points;
                    if (pathShape != null) {
                        // `AnimaticBuilder.flattenPath` gets the segment's frame count, the
                        // anchor, the path-mode test and the smooth start and end settings, and
                        // its result is copied into `xOffsets` as x,y pairs.
                        points = AnimaticBuilder.flattenPath(new com.android.a.a.d.i(pathShape), null, segEnd - segStart, this.anchorX, this.anchorY, pathObject.getPathMode() != 0, isSmoothStart(), isSmoothEnd()); // choice: a non-zero path mode reads as flattenPath's reversed sampling
                        if (reverse) {
                            // append the path in reverse order to come back to the start
                            int half = points.length / 2;
                            int size = half * 4;
                            float[] mirrored = new float[size];
                            int last = size - 1;
                            System.arraycopy(points, 0, mirrored, 0, points.length);
                            // Keeps the forward pairs in the first half and writes them again from
                            // the back, pair k landing k pairs from the end. Three pairs p0 p1 p2
                            // become p0 p1 p2 p2 p1 p0.
                            for (int k = 0; k < half; k++) {
                                int src = k * 2;
                                int dst = last - src;
                                mirrored[dst - 1] = points[src];
                                mirrored[dst] = points[src + 1];
                            }
                            this.frameSpan = savedSpan;
                            points = mirrored;
                        }
                        if (this.hasAngles) {
                            int count = points.length / 2;
                            this.angles = new float[count];
                            int rotation = getPathRotation();
                            // A rotation value of 1000 adds no turn and -1000 adds pi. Any other
                            // value is read as degrees times 10000, so 900000 adds 90 degrees,
                            // converted to radians.
                            float angleOffset = (float) (rotation == 1000 ? 0.0
                                    : rotation == -1000 ? 3.141592653589793 : rotation * 0.017453292519943295 / 10000.0);
                            int lastIndex = count - 1;
                            // Direction of the step from point k to k+1 through atan, adding pi
                            // when dx is negative so leftward steps point left. Vertical steps get
                            // plus or minus pi/2, and a zero-length step keeps 0 before the offset
                            // is added.
                            for (int k = 0; k < lastIndex; k++) {
                                int nextPoint = (k + 1) * 2;
                                float dy = points[nextPoint + 1] - points[k * 2 + 1];
                                float dx = points[nextPoint] - points[k * 2];
                                if (dx > 0.0F) {
                                    this.angles[k] = (float) Math.atan(dy / dx);
                                } else if (dx < 0.0F) {
                                    this.angles[k] = (float) (Math.atan(dy / dx) + 3.141592653589793);
                                } else if (dy > 0.0F) {
                                    this.angles[k] = 1.5707964F;
                                } else if (dy < 0.0F) {
                                    this.angles[k] = -1.5707964F;
                                }
                                this.angles[k] += angleOffset;
                            }
                            float[] current = this.angles;
                            // The first angle takes the value at index 2, and the last angle,
                            // which the loop does not compute, takes the one before it.
                            current[0] = current[2];
                            current[lastIndex] = current[count - 2];
                            // Auto-reverse appends the angles in reverse order so that they match
                            // the mirrored points.
                            if (reverse) {
                                int size = count * 2;
                                float[] mirrored = new float[size];
                                int last = size - 1;
                                System.arraycopy(current, 0, mirrored, 0, current.length);
                                for (int k = 0; k < count; k++) {
                                    mirrored[last - k] = this.angles[k];
                                }
                                mirrored[last - 1] = mirrored[last - 2];
                                this.angles = mirrored;
                            }
                        }
                    } else {
                        // For a built-in path, the path table index sits in the exit or entrance
                        // options row at slot option*3+1, or slot 1 when the option is negative.
                        // Emphasis effects take it from the fifth value of the segment instead.
                        int pathIndex;
                        try {
                            if (isExit) {
                                int[] options = EffectTables.exitOptions[this.animType];
                                int option = this.effectParam;
                                pathIndex = options[option < 0 ? 1 : option * 3 + 1];
                            } else {
                                int type = this.effectType;
                                if (type == 0) {
                                    int[] options = EffectTables.entranceOptions[this.animType];
                                    int option = this.effectParam;
                                    pathIndex = options[option < 0 ? 1 : option * 3 + 1];
                                } else if (type == 1) {
                                    pathIndex = this.timeline[index + 4];
                                } else {
                                    pathIndex = -1;
                                }
                            }
                        } catch (Exception exception) {
                            if (isExit) {
                                pathIndex = EffectTables.exitOptions[this.animType][1];
                            } else {
                                int type = this.effectType;
                                if (type == 0) {
                                    pathIndex = EffectTables.entranceOptions[this.animType][1];
                                } else if (type == 1) {
                                    pathIndex = this.timeline[index + 4];
                                } else {
                                    pathIndex = -1;
                                }
                            }
                        }
                        // The first value of the path definition picks the sampler. 0 computes
                        // step points from the from and to percents; 1 samples the curve data that
                        // `getAnimationData(pathDef[1])` returns. Any other value leaves `points`
                        // null.
                        int[] pathDef = EffectTables.pathDefinitions[pathIndex];
                        float[] params = AnimaticBuilder.computeSegmentSums(pathDef, 3, rect, this.boundsRef);
                        if (pathDef[0] == 0) {
                            points = AnimaticBuilder.computeStepPoints(rect.a, rect.b, fromPercent, toPercent, params, segEnd - segStart, isExit);
                        } else if (pathDef[0] == 1) {
                            float[] curve = AnimaticBuilder.getAnimationData(pathDef[1]);
                            points = AnimaticBuilder.computeSampledPoints(rect.a, rect.b, fromPercent, toPercent, params, curve, segEnd - segStart, isExit);
                        } else {
                            points = null;
                        }
                    }
                    int offset = segStart - segStart % 2;
                    System.arraycopy(points, 0, this.xOffsets, offset, points.length);
                    index += 5;
                }
                // The spare trailing pair is zeroed for reversed effects; otherwise it copies the
                // pair before it, so the rest position equals the last path point.
                if (this.reverseOrder) {
                    float[] values = this.xOffsets;
                    values[pointCount - 4] = 0.0F;
                    values[pointCount - 2] = 0.0F;
                    values[pointCount - 3] = 0.0F;
                    values[pointCount - 1] = 0.0F;
                } else {
                    float[] values = this.xOffsets;
                    values[pointCount - 2] = values[pointCount - 4];
                    values[pointCount - 1] = values[pointCount - 3];
                }
                pos = index;
                continue;
            }
            int skip;
            if (this.timeline[pos] != 16) {
                if (this.timeline[pos] != 2 || this.hasAngles) {
                    if (this.timeline[pos] == 4) {
                        if ((this.effectFlags & 4) != 0) {
                            usedFlags |= 4;
                            int start = pos + 2;
                            int firstValue = this.timeline[start];
                            int span = this.frameSpan;
                            int lengthIndex = pos + 1;
                            // Count spans from the first segment's start to the last segment's
                            // end, which is the third-from-last slot of the entry. With frameSpan
                            // 50 and one segment from 0 to 100, count is 51.
                            int count = (int) (this.timeline[pos + this.timeline[lengthIndex] - 3] * span / 100.0) - (int) (firstValue * span / 100.0) + 1;
                            this.scaleXValues = new float[count];
                            this.scaleYValues = new float[count];
                            int segments = this.timeline[lengthIndex] / 6;
                            int axis;
                            float target;
                            // Emphasis effect 0 replaces both end values with the amount attribute
                            // as a percent, so 1.5 becomes 150. It may also restrict scaling to
                            // one axis through `getScaleAxis`: axis 1 keeps X at its from value,
                            // axis 0 keeps Y.
                            if (this.effectType == 1 && this.animType == 0) {
                                target = getEffectAmount() * 100.0F;
                                axis = getScaleAxis();
                            } else {
                                axis = -1;
                                target = -1.0F;
                            }
                            pos = start;
                            int out = 0;
                            for (int segment = 0; segment < segments; segment++) {
                                int segSpan = this.frameSpan;
                                int segStart = (int) (this.timeline[pos] * segSpan / 100.0);
                                int segEnd = (int) (this.timeline[pos + 1] * segSpan / 100.0);
                                // Step per frame in scale units: from 100 to 150 percent over 50
                                // frames is 0.01.
                                float stepX = axis != 1
                                        ? ((target != -1.0F ? target : this.timeline[pos + 3]) - this.timeline[pos + 2]) / 100.0F / (segEnd - segStart)
                                        : 0.0F;
                                float stepY = axis != 0
                                        ? ((target != -1.0F ? target : this.timeline[pos + 5]) - this.timeline[pos + 4]) / 100.0F / (segEnd - segStart)
                                        : 0.0F;
                                int frame;
                                if (segStart < 0) {
                                    frame = 0;
                                } else {
                                    frame = segStart;
                                }
                                if (segEnd <= segSpan) {
                                    segSpan = segEnd;
                                }
                                // Progress starts at 1, so the first frame is already one step in
                                // and the segment's last frame reaches the to value. With the
                                // numbers above, frames 0 to 49 give 1.01 to 1.5. A zero scale is
                                // stored as 0.001.
                                for (; frame < segSpan; frame++) {
                                    float startX = this.timeline[pos + 2] / 100.0F;
                                    float progress = frame - segStart + 1;
                                    this.scaleXValues[out] = startX + stepX * progress;
                                    this.scaleYValues[out] = this.timeline[pos + 4] / 100.0F + progress * stepY;
                                    this.scaleXValues[out] = this.scaleXValues[out] == 0.0F ? 0.001F : this.scaleXValues[out];
                                    this.scaleYValues[out] = this.scaleYValues[out] == 0.0F ? 0.001F : this.scaleYValues[out];
                                    out++;
                                }
                                pos += 6;
                            }
                            // The last slot repeats slot count-2, or both are set to 1 for
                            // reversed effects. In the example, slot 50 copies slot 49's value of
                            // 1.5.
                            int last = count - 1;
                            count -= 2;
                            if (this.reverseOrder) {
                                this.scaleXValues[count] = 1.0F;
                                this.scaleXValues[last] = 1.0F;
                                this.scaleYValues[count] = 1.0F;
                                this.scaleYValues[last] = 1.0F;
                            } else {
                                this.scaleXValues[last] = this.scaleXValues[count];
                                this.scaleYValues[last] = this.scaleYValues[count];
                            }
                        } else {
                            pos += this.timeline[pos + 1] + 2;
                        }
                    } else if (this.timeline[pos] == 8) {
                        if ((this.effectFlags & 8) != 0) {
                            usedFlags |= 8;
                            int start = pos + 2;
                            int firstValue = this.timeline[start];
                            int span = this.frameSpan;
                            int lengthIndex = pos + 1;
                            int count = (int) (this.timeline[pos + this.timeline[lengthIndex] - 3] * span / 100.0) - (int) (firstValue * span / 100.0) + 1;
                            // Skew segments hold six values like scale (start, end, from X, to X,
                            // from Y, to Y, in percent). Progress here starts at 0, so the first
                            // frame equals the from value.
                            this.skewXValues = new float[count];
                            this.skewYValues = new float[count];
                            int segments = this.timeline[lengthIndex] / 6;
                            pos = start;
                            int out = 0;
                            for (int segment = 0; segment < segments; segment++) {
                                int segSpan = this.frameSpan;
                                int segStart = (int) (this.timeline[pos] * segSpan / 100.0);
                                int segEnd = (int) (this.timeline[pos + 1] * segSpan / 100.0);
                                int xIndex = pos + 2;
                                float frames = segEnd - segStart;
                                float stepX = (this.timeline[pos + 3] - this.timeline[xIndex]) / 100.0F / frames;
                                int yIndex = pos + 4;
                                float stepY = (this.timeline[pos + 5] - this.timeline[yIndex]) / 100.0F / frames;
                                int frame;
                                if (segStart < 0) {
                                    frame = 0;
                                } else {
                                    frame = segStart;
                                }
                                if (segEnd <= segSpan) {
                                    segSpan = segEnd;
                                }
                                for (; frame < segSpan; frame++) {
                                    float startX = this.timeline[xIndex] / 100.0F;
                                    float progress = frame - segStart;
                                    this.skewXValues[out] = startX + stepX * progress;
                                    this.skewYValues[out] = this.timeline[yIndex] / 100.0F + progress * stepY;
                                    out++;
                                }
                                pos += 6;
                            }
                            int last = count - 1;
                            count -= 2;
                            this.skewXValues[last] = this.skewXValues[count];
                            this.skewYValues[last] = this.skewYValues[count];
                        } else {
                            pos += this.timeline[pos + 1] + 2;
                        }
                    } else if (this.timeline[pos] != 256) {
                        // Colour entries: 32 drives the fill, 64 the line and 2048 the text
                        // colour. Each has eight values per segment: start and end percent, then
                        // the from kind, slot and literal, then the to kind, slot and literal.
                        if (this.timeline[pos] == 32 || this.timeline[pos] == 64 || this.timeline[pos] == 2048) {
                            ((ShapeObject) shape).setVisibleFlag2(true);
                            if ((this.timeline[pos] != 32 || (this.effectFlags & 0x20) != 0)
                                    && (this.timeline[pos] != 64 || (this.effectFlags & 0x40) != 0)
                                    && (this.timeline[pos] != 2048 || (this.effectFlags & 0x800) != 0)) {
                                usedFlags |= this.timeline[pos];
                                int colorType = this.timeline[pos];
                                int start = pos + 2;
                                int firstValue = this.timeline[start];
                                int span = this.frameSpan;
                                int lengthIndex = pos + 1;
                                // The last segment's end sits five slots before the entry's last
                                // value, because each segment is eight values long.
                                int count = (int) (this.timeline[pos + this.timeline[lengthIndex] - 5] * span / 100.0) - (int) (firstValue * span / 100.0) + 1;
                                int[] colors = new int[count];
                                int segments = this.timeline[lengthIndex] / 8;
                                pos = start;
                                com.android.a.a.g fromColor = null;
                                int out = 0;
                                for (int segment = 0; segment < segments; segment++) {
                                    int segStartValue = this.timeline[pos];
                                    int segSpan = this.frameSpan;
                                    int frames = (int) (this.timeline[pos + 1] * segSpan / 100.0) - (int) (segStartValue * segSpan / 100.0);
                                    int fromKindIndex = pos + 2;
                                    // From kind 0 takes the colour for the slot from
                                    // `group.getHeight2()` when the slot is not -1, else the
                                    // literal. Kind 1 takes the current text colour of the
                                    // paragraph, or the default when `paragraphIndex` is -1.
                                    // Text-colour entries (2048) always start from paragraph 0's
                                    // `getCharFontColor`.
                                    if (this.timeline[fromKindIndex] == 0) {
                                        if (colorType == 2048) {
                                            fromColor = TextAnimUtilities.getCharFontColor(shape, 0, 0L);
                                        } else {
                                            int schemeIndex = pos + 3;
                                            if (this.timeline[schemeIndex] != -1) {
                                                fromColor = group.getHeight2().getColor(this.timeline[schemeIndex]);
                                            } else {
                                                fromColor = new com.android.a.a.g(this.timeline[pos + 4], true);
                                            }
                                        }
                                    } else if (this.timeline[fromKindIndex] == 1) {
                                        if (colorType == 2048) {
                                            fromColor = TextAnimUtilities.getCharFontColor(shape, 0, 0L);
                                        } else {
                                            int para = this.paragraphIndex;
                                            if (para == -1) {
                                                fromColor = LayoutHelper.getDefaultTextColor(shape);
                                            } else {
                                                fromColor = TextAnimUtilities.getCharFontColor(shape, para, 0L);
                                            }
                                        }
                                    }
                                    int toKindIndex = pos + 5;
                                    com.android.a.a.g toColor;
                                    // To kind 0 prefers the colour index attribute, then a valid
                                    // colour value attribute, and only then the entry's own slot
                                    // or literal. A colour set on the effect therefore wins over
                                    // the table.
                                    if (this.timeline[toKindIndex] == 0) {
                                        int colorIndex = getColorIndex();
                                        if (colorIndex != -1) {
                                            toColor = group.getHeight2().getColor(colorIndex);
                                        } else {
                                            int colorValue = AttrKit.getInt(others, 16121);
                                            if (AttrKit.isValid(colorValue)) {
                                                toColor = new com.android.a.a.g(colorValue, true);
                                            } else {
                                                int schemeIndex = pos + 6;
                                                toColor = this.timeline[schemeIndex] != -1
                                                        ? group.getHeight2().getColor(this.timeline[schemeIndex])
                                                        : new com.android.a.a.g(this.timeline[pos + 7], true);
                                            }
                                        }
                                    } else if (this.timeline[toKindIndex] == 1) {
                                        if (colorType == 2048) {
                                            fromColor = TextAnimUtilities.getCharFontColor(shape, 0, 0L);
                                            toColor = null;
                                        } else {
                                            int para = this.paragraphIndex;
                                            if (para != -1) {
                                                toColor = TextAnimUtilities.getCharFontColor(shape, para, 0L);
                                            } else {
                                                toColor = LayoutHelper.getDefaultTextColor(shape);
                                            }
                                        }
                                    } else {
                                        // Kinds 2 to 6 derive the target from the start colour's
                                        // hue, saturation and brightness.
                                        float[] hsb = com.android.a.a.g.rgbToHsb(fromColor.getRed(), fromColor.getGreen(), fromColor.getBlue(), null);
                                        if (this.timeline[toKindIndex] == 2) {
                                            // lighter variant of the start color
                                            if (colorType != 2048 && fromColor.getRed() == 187 && fromColor.getGreen() == 224 && fromColor.getBlue() == 227) {
                                                toColor = new com.android.a.a.g(255, 255, 255, fromColor.getAlpha());
                                            } else {
                                                int[] rgb = {fromColor.getRed(), fromColor.getGreen(), fromColor.getBlue()};
                                                for (int k = 0; k < 3; k++) {
                                                    // Mixes 30 percent of the channel with 70 percent of
                                                    // 255 (178.5): 0 becomes 178, 100 becomes 208 and
                                                    // 255 stays 255.
                                                    double value = rgb[k] * 0.30000001192092896 + 178.50001215934753;
                                                    if (value < 0.0) {
                                                        value = 0.0;
                                                    } else if (value > 255.0) {
                                                        value = 255.0;
                                                    }
                                                    rgb[k] = (int) value;
                                                }
                                                toColor = new com.android.a.a.g(rgb[0], rgb[1], rgb[2], fromColor.getAlpha());
                                            }
                                        } else if (this.timeline[toKindIndex] == 3) {
                                            // darker variant of the start color
                                            if (this.animType == 12) {
                                                // Effect 12 halves the saturation and keeps 80
                                                // percent of the brightness. Other effects subtract
                                                // 0.0625 saturation and 0.25 brightness, stopping at
                                                // 0.
                                                toColor = com.android.a.a.g.fromHsb(hsb[0], hsb[1] / 2.0F, (float) (hsb[2] * 0.8));
                                            } else {
                                                toColor = com.android.a.a.g.fromHsb(hsb[0], hsb[1] > 0.0625 ? hsb[1] - 0.0625F : 0.0F,
                                                        hsb[2] > 0.25 ? hsb[2] - 0.25F : 0.0F);
                                            }
                                        } else if (this.timeline[toKindIndex] == 4) {
                                            // Kinds 4, 5 and 6 turn the hue by 120, 240 and 180
                                            // degrees. A hue of 0.1 (36 degrees) becomes 156/360,
                                            // about 0.433, for kind 4.
                                            toColor = com.android.a.a.g.fromHsb((hsb[0] * 360.0F + 120.0F) % 360.0F / 360.0F, hsb[1], hsb[2]);
                                        } else if (this.timeline[toKindIndex] == 5) {
                                            toColor = com.android.a.a.g.fromHsb((hsb[0] * 360.0F + 240.0F) % 360.0F / 360.0F, hsb[1], hsb[2]);
                                        } else if (this.timeline[toKindIndex] == 6) {
                                            toColor = com.android.a.a.g.fromHsb((hsb[0] * 360.0F + 180.0F) % 360.0F / 360.0F, hsb[1], hsb[2]);
                                        } else {
                                            toColor = null;
                                        }
                                    }
                                    // A missing start falls back to the shape's default text
                                    // colour, and a missing target to slot 5 of
                                    // `group.getHeight2()`.
                                    if (fromColor == null) {
                                        fromColor = LayoutHelper.getDefaultTextColor(shape);
                                    }
                                    if (toColor == null) {
                                        toColor = group.getHeight2().getColor(5);
                                    }
                                    // For fill entries whose fill reports transparent with no fill
                                    // effect and a nonzero alpha value, both ends take that alpha.
                                    // When `isFillTransparent` is false and the effect is not
                                    // emphasis 1, 14, 17, 23, 24 or 26, both ends become the value
                                    // built from 255, 255, 255 and alpha 0.
                                    if (colorType == 32) {
                                        AttributeTable attributes = shape.getAttributeTable();
                                        int attrIndex = shape.getFillAttrType();
                                        int fillIndex = shape.getFillAttrIndex();
                                        if (FillAttrKit.isFillTransparent(attributes, attrIndex, fillIndex)) { // choice: the fill row, as the twin AnimaticPlan reads getSlotY
                                            if (FillAttrKit.getFillEffectIndex(attributes, attrIndex, fillIndex) == -1) {
                                                int alpha = FillAttrKit.getFillAlphaValue(attributes, attrIndex, fillIndex);
                                                if (alpha != 0) {
                                                    fromColor = ColorUtil.withTransparency(new com.android.a.a.g(fromColor.getRGB(), true), alpha);
                                                    toColor = ColorUtil.withTransparency(new com.android.a.a.g(toColor.getRGB(), true), alpha);
                                                }
                                            }
                                        } else if (!(this.effectType == 1 && (this.animType == 1 || this.animType == 14
                                                || this.animType == 17 || this.animType == 23 || this.animType == 24 || this.animType == 26))) {
                                            toColor = new com.android.a.a.g(255, 255, 255, 0);
                                            fromColor = toColor;
                                        }
                                    }
                                    // Kind 6 interpolates hue, saturation and brightness linearly.
                                    // It writes the exact end at index frames-1 and the in-between
                                    // values from index 1 on.
                                    if (this.timeline[toKindIndex] == 6) {
                                        // interpolate in HSB space
                                        colors[0] = fromColor.getRGB();
                                        frames--;
                                        colors[frames] = toColor.getRGB();
                                        float[] fromHsb = com.android.a.a.g.rgbToHsb(fromColor.getRed(), fromColor.getGreen(), fromColor.getBlue(), null);
                                        float[] toHsb = com.android.a.a.g.rgbToHsb(toColor.getRed(), toColor.getGreen(), toColor.getBlue(), null);
                                        float total = frames;
                                        float hueStep = (toHsb[0] - fromHsb[0]) / total;
                                        float saturationStep = (toHsb[1] - fromHsb[1]) / total;
                                        float brightnessStep = (toHsb[2] - fromHsb[2]) / total;
                                        for (int k = 1; k < frames; k++) {
                                            float progress = k;
                                            colors[k] = com.android.a.a.g.hsbToRgb(fromHsb[0] + hueStep * progress,
                                                    fromHsb[1] + saturationStep * progress, progress * brightnessStep + fromHsb[2]);
                                        }
                                    } else {
                                        // Other kinds interpolate each channel and alpha linearly,
                                        // clamped to 0..255. Progress starts at 0, so the segment
                                        // stops one step short of the target: red from 0 to 200
                                        // over 4 frames gives 0, 50, 100, 150.
                                        int fromAlpha = fromColor.getAlpha();
                                        int fromRed = fromColor.getRed();
                                        int fromGreen = fromColor.getGreen();
                                        int fromBlue = fromColor.getBlue();
                                        float alphaDiff = toColor.getAlpha() - fromAlpha;
                                        float total = frames;
                                        float alphaStep = alphaDiff / total;
                                        float redStep = (toColor.getRed() - fromRed) / total;
                                        float greenStep = (toColor.getGreen() - fromGreen) / total;
                                        float blueStep = (toColor.getBlue() - fromBlue) / total;
                                        int k = 0;
                                        while (k < frames) {
                                            float progress = k;
                                            int red = (int) (fromRed + redStep * progress);
                                            int green = (int) (fromGreen + greenStep * progress);
                                            int blue = (int) (fromBlue + blueStep * progress);
                                            int alpha = (int) (fromAlpha + progress * alphaStep);
                                            if (red > 255) {
                                                red = 255;
                                            } else if (red < 0) {
                                                red = 0;
                                            }
                                            if (green > 255) {
                                                green = 255;
                                            } else if (green < 0) {
                                                green = 0;
                                            }
                                            if (blue > 255) {
                                                blue = 255;
                                            } else if (blue < 0) {
                                                blue = 0;
                                            }
                                            if (alpha > 255) {
                                                alpha = 255;
                                            } else if (alpha < 0) {
                                                alpha = 0;
                                            }
                                            colors[out] = new com.android.a.a.g(red, green, blue, alpha).getRGB();
                                            k++;
                                            out++;
                                        }
                                    }
                                    pos += 8;
                                }
                                // The last slot copies the one before. Reversed effects put the
                                // current text colour in both slots. Entrance effect 32 ends
                                // non-fill entries on paragraph 0's character colour for text, and
                                // on 0, 0, 0 for line.
                                int last = count - 1;
                                count -= 2;
                                colors[last] = colors[count];
                                if (this.reverseOrder) {
                                    com.android.a.a.g restoreColor;
                                    if (colorType == 2048) {
                                        restoreColor = TextAnimUtilities.getCharFontColor(shape, 0, 0L);
                                    } else {
                                        int para = this.paragraphIndex;
                                        if (para == -1) {
                                            restoreColor = LayoutHelper.getDefaultTextColor(shape);
                                        } else {
                                            restoreColor = TextAnimUtilities.getCharFontColor(shape, para, 0L);
                                        }
                                    }
                                    colors[last] = colors[count] = restoreColor.getRGB();
                                } else if (this.effectType == 0 && this.animType == 32 && colorType != 32) {
                                    com.android.a.a.g restoreColor;
                                    if (colorType == 2048) {
                                        restoreColor = TextAnimUtilities.getCharFontColor(shape, 0, 0L);
                                    } else {
                                        restoreColor = null;
                                    }
                                    if (restoreColor == null) {
                                        restoreColor = new com.android.a.a.g(0, 0, 0);
                                    }
                                    colors[last] = colors[count] = restoreColor.getRGB();
                                } else {
                                    colors[last] = colors[count];
                                }
                                if (colorType == 32) {
                                    this.startColors = colors;
                                } else if (colorType == 64) {
                                    this.colorEnds = colors;
                                } else if (colorType == 2048) {
                                    this.endColors = colors;
                                }
                                continue;
                            }
                            pos += this.timeline[pos + 1] + 2;
                            continue;
                        }
                        // Text entry: keeps the replacement text from `getText` for `applyFrame`
                        // to hand to `controller.text`, and steps over only the type and length
                        // slots.
                        if (this.timeline[pos] == 512) {
                            if ((this.effectFlags & 0x200) == 0) {
                                pos += this.timeline[pos + 1] + 2;
                            } else {
                                usedFlags |= 0x200;
                                this.textValue = getText();
                                pos += 2;
                            }
                        } else if (this.timeline[pos] == 1024) {
                            // Font-size entry with four values per segment. It also gathers
                            // layout: word mode 0 and 2 use characters and mode 1 uses words, for
                            // one paragraph or joined across all paragraphs. An empty result skips
                            // the entry.
                            if ((this.effectFlags & 0x400) != 0) {
                                int para = this.paragraphIndex;
                                if (para == -1) {
                                    para = 0;
                                }
                                float fontSize = TextAnimUtilities.getCharFontSize(shape, para, 0L);
                                int start = pos + 2;
                                int firstValue = this.timeline[start];
                                int span = this.frameSpan;
                                int lengthIndex = pos + 1;
                                int count = (int) (this.timeline[pos + this.timeline[lengthIndex] - 1] * span / 100.0) - (int) (firstValue * span / 100.0) + 1;
                                this.fontSizes = new float[count];
                                int segments = this.timeline[lengthIndex] / 4;
                                // The layout is measured with the attributes of the enlarged font,
                                // fontSize times the effect amount.
                                SimpleAttributeSet animationAttr = TextAnimUtilities.getAnimationAttr(shape, null,
                                        -1, -1, -1, null, fontSize * getEffectAmount());
                                int wordMode = getWordMode();
                                WordInfo[] infos;
                                if (wordMode < 2) {
                                    int paraIndex = this.paragraphIndex;
                                    if (paraIndex == -1) {
                                        int paraCount = TextAnimUtilities.getParaCount(shape);
                                        Vector<WordInfo[]> vector = new Vector<>();
                                        int total = 0;
                                        for (int index = 0; index < paraCount; index++) {
                                            WordInfo[] paraInfos = wordMode == 1
                                                    ? TextAnimUtilities.getWordInfoInPara(shape, animationAttr, index, useCache)
                                                    : TextAnimUtilities.getcharinfo(shape, animationAttr, index, useCache);
                                            vector.add(paraInfos);
                                            total += paraInfos == null ? 0 : paraInfos.length;
                                        }
                                        // With no entries in any paragraph, `pos` jumps past the
                                        // four-value segments and the table is not built.
                                        if (total == 0) {
                                            pos = start + segments * 4;
                                            continue;
                                        }
                                        infos = new WordInfo[total];
                                        int offset = 0;
                                        for (int index = 0; index < paraCount; index++) {
                                            WordInfo[] paraInfos = vector.get(index);
                                            if (paraInfos != null) {
                                                System.arraycopy(paraInfos, 0, infos, offset, paraInfos.length);
                                                offset += paraInfos.length;
                                            }
                                        }
                                    } else {
                                        infos = wordMode == 1
                                                ? TextAnimUtilities.getWordInfoInPara(shape, animationAttr, paraIndex, useCache)
                                                : TextAnimUtilities.getcharinfo(shape, animationAttr, paraIndex, useCache);
                                    }
                                } else if (wordMode == 2) {
                                    if (this.paragraphIndex == -1) {
                                        int paraCount = TextAnimUtilities.getParaCount(shape);
                                        Vector<WordInfo[]> vector = new Vector<>();
                                        int total = 0;
                                        for (int index = 0; index < paraCount; index++) {
                                            WordInfo[] paraInfos = TextAnimUtilities.getcharinfo(shape, animationAttr, index, useCache);
                                            vector.add(paraInfos);
                                            if (paraInfos != null) {
                                                total += paraInfos.length;
                                            }
                                        }
                                        if (total == 0) {
                                            pos = start + segments * 4;
                                            continue;
                                        }
                                        infos = new WordInfo[total];
                                        int offset = 0;
                                        for (int index = 0; index < paraCount; index++) {
                                            WordInfo[] paraInfos = vector.get(index);
                                            if (paraInfos != null) {
                                                System.arraycopy(paraInfos, 0, infos, offset, paraInfos.length);
                                                offset += paraInfos.length;
                                            }
                                        }
                                    } else {
                                        infos = TextAnimUtilities.getcharinfo(shape,
                                                TextAnimUtilities.getAnimationAttr(shape, null, -1, -1, -1, null,
                                                        fontSize * getEffectAmount()), this.paragraphIndex, useCache);
                                        if (infos == null) {
                                            infos = new WordInfo[0];
                                        }
                                    }
                                } else {
                                    infos = null;
                                }
                                // When no word list was set and a paragraph is targeted, that
                                // paragraph's words become `wordInfos`. Its first word gets the
                                // paragraph offset from `paraOffsets` at index paragraph*10+28 (x)
                                // and +29 (y).
                                if (this.wordInfos == null) {
                                    int paraIndex = this.paragraphIndex;
                                    if (paraIndex != -1) {
                                        WordInfo[] paraWords = TextAnimUtilities.getWordInfoInPara(shape, paraIndex, useCache);
                                        this.wordInfos = paraWords;
                                        if (paraWords == null || paraWords.length <= 0) {
                                            pos = start + segments * 4;
                                            continue;
                                        }
                                        paraWords[0].setParaFirstPos(true);
                                        int offsetIndex = this.paragraphIndex * 10;
                                        this.wordInfos[0].setBNPos(paraOffsets[offsetIndex + 28], paraOffsets[offsetIndex + 29]);
                                    }
                                }
                                WordInfo[] words = this.wordInfos;
                                // Positions are shifted by each paragraph's offset, and each word
                                // gets its start position over `frameSpan`, only when both lists
                                // have the same length.
                                if (words != null && infos != null && words.length == infos.length) {
                                    int length = words.length;
                                    for (int index = 0; index < length; index++) {
                                        int offsetIndex = infos[index].getParaindex() * 10;
                                        float dx = paraOffsets[offsetIndex + 28];
                                        float dy = paraOffsets[offsetIndex + 29];
                                        infos[index].setX2(infos[index].getX() + dx);
                                        infos[index].setY2(infos[index].getY() + dy);
                                        com.android.a.a.d.p wordRect = infos[index].getWordrect2();
                                        wordRect.setRect(wordRect.getX() + dx, wordRect.getY() + dy, wordRect.getWidth(),
                                                wordRect.getHeight());
                                        this.wordInfos[index]
                                                .initPosition(infos[index].getX2(), infos[index].getY2(), this.frameSpan, this.reverseOrder);
                                    }
                                }
                                int out = 0;
                                for (int segment = 0; segment < segments; segment++) {
                                    int segSpan = this.frameSpan;
                                    int segStart = (int) (this.timeline[start] * segSpan / 100.0);
                                    int segEnd = (int) (this.timeline[start + 1] * segSpan / 100.0);
                                    // Step per frame: (amount - from/100) * fontSize / frames. For
                                    // fontSize 20, amount 1.5, from 100 and 50 frames the step is
                                    // 0.2, so sizes run from 20.2 to 30. The base is the full
                                    // fontSize.
                                    float sizeStep = (getEffectAmount() - this.timeline[start + 2] / 100.0F) * fontSize / (segEnd - segStart);
                                    int frame;
                                    if (segStart < 0) {
                                        frame = 0;
                                    } else {
                                        frame = segStart;
                                    }
                                    int maxFrame = this.frameSpan;
                                    if (segEnd > maxFrame) {
                                        segEnd = maxFrame;
                                    }
                                    while (frame < segEnd) {
                                        this.fontSizes[out] = (frame - segStart + 1) * sizeStep + fontSize;
                                        frame++;
                                        out++;
                                    }
                                    start += 4;
                                }
                                // Reversed effects end on the first frame's size; others repeat
                                // the last computed size.
                                int last = count - 1;
                                count -= 2;
                                if (this.reverseOrder) {
                                    this.fontSizes[last] = this.fontSizes[count] = this.fontSizes[0];
                                } else {
                                    this.fontSizes[last] = this.fontSizes[count];
                                }
                                usedFlags |= 0x400;
                                pos = start;
                                continue;
                            }
                            pos += this.timeline[pos + 1] + 2;
                        } else {
                            int length;
                            // Highlight entry with three values per segment (start, end, value).
                            // The last end is the entry's final slot, so count reads `timeline[pos
                            // + length]`. A valid highlight-flags attribute replaces every value.
                            if (this.timeline[pos] == 4096) {
                                if ((this.effectFlags & 0x1000) != 0) {
                                    usedFlags |= 0x1000;
                                    int start = pos + 2;
                                    int firstValue = this.timeline[start];
                                    int span = this.frameSpan;
                                    int lengthIndex = pos + 1;
                                    int count = (int) (this.timeline[pos + this.timeline[lengthIndex]] * span / 100.0) - (int) (firstValue * span / 100.0) + 1;
                                    this.highlightValues = new int[count];
                                    int segments = this.timeline[lengthIndex] / 3;
                                    int flags = getHighlightFlags();
                                    if (!AttrKit.isValid(flags)) {
                                        flags = -1;
                                    }
                                    pos = start;
                                    int out = 0;
                                    for (int segment = 0; segment < segments; segment++) {
                                        int segSpan = this.frameSpan;
                                        int frame = (int) (this.timeline[pos] * segSpan / 100.0);
                                        int segEnd = (int) (this.timeline[pos + 1] * segSpan / 100.0);
                                        if (frame < 0) {
                                            frame = 0;
                                        }
                                        if (segEnd <= segSpan) {
                                            segSpan = segEnd;
                                        }
                                        while (frame < segSpan) {
                                            this.highlightValues[out] = flags != -1 ? flags : this.timeline[pos + 2];
                                            frame++;
                                            out++;
                                        }
                                        pos += 3;
                                    }
                                    int last = count - 1;
                                    count -= 2;
                                    if (this.reverseOrder) {
                                        this.highlightValues[count] = 0;
                                        this.highlightValues[last] = 0;
                                        continue;
                                    }
                                    this.highlightValues[last] = this.highlightValues[count];
                                    continue;
                                }
                                length = this.timeline[pos + 1];
                            } else {
                                if (this.timeline[pos] != 8192) {
                                    // Type 16384 only marks its bit and skips its two header
                                    // slots.
                                    if (this.timeline[pos] == 16384) {
                                        usedFlags |= 0x4000;
                                        pos += 2;
                                    }
                                    continue;
                                }
                                // Anchor entry: reads `alignMode` from the slot four past the type
                                // code and recomputes the anchor on `rect`.
                                if ((this.effectFlags & 0x2000) != 0) {
                                    usedFlags |= 0x2000;
                                    pos += 4;
                                    this.alignMode = this.timeline[pos];
                                    applyAnchor(rect);
                                    continue;
                                }
                                length = this.timeline[pos + 1];
                            }
                            pos += length + 2;
                        }
                    } else if ((this.effectFlags & 0x100) != 0) {
                        usedFlags |= 0x100;
                        int start = pos + 2;
                        int firstValue = this.timeline[start];
                        int span = this.frameSpan;
                        int lengthIndex = pos + 1;
                        int count = (int) (this.timeline[pos + this.timeline[lengthIndex] - 1] * span / 100.0) - (int) (firstValue * span / 100.0) + 1;
                        this.opacities = new float[count];
                        int segments = this.timeline[lengthIndex] / 4;
                        float target;
                        if (this.effectType == 1 && this.animType == 7) {
                            target = 100.0F - getEffectAmount() * 100.0F;
                            if (target > 100.0F) {
                                target = 100.0F;
                            }
                        } else {
                            target = -1.0F;
                        }
                        pos = start;
                        int out = 0;
                        for (int segment = 0; segment < segments; segment++) {
                            int segSpan = this.frameSpan;
                            int segStart = (int) (this.timeline[pos] * segSpan / 100.0);
                            int segEnd = (int) (this.timeline[pos + 1] * segSpan / 100.0);
                            float endValue = target != -1.0F ? target : this.timeline[pos + 3];
                            int valueIndex = pos + 2;
                            float alphaStep = (endValue - this.timeline[valueIndex]) / 100.0F / (segEnd - segStart);
                            int frame;
                            if (segStart < 0) {
                                frame = 0;
                            } else {
                                frame = segStart;
                            }
                            if (segEnd <= segSpan) {
                                segSpan = segEnd;
                            }
                            float startValue = this.timeline[valueIndex] / 100.0F;
                            while (frame < segSpan) {
                                this.opacities[out] = (frame - segStart + 1) * alphaStep + startValue;
                                frame++;
                                out++;
                            }
                            pos += 4;
                        }
                        float[] values = this.opacities;
                        int last = count - 1;
                        count -= 2;
                        values[last] = values[count];
                        if (this.reverseOrder) {
                            values[count] = 1.0F;
                            values[last] = 1.0F;
                        } else {
                            values[last] = values[count];
                        }
                    } else {
                        pos += this.timeline[pos + 1] + 2;
                    }
                    continue;
                }
                // Rotation entry, reached only when `hasAngles` is false, with four degree values
                // per segment. Emphasis effect 8 uses the amount attribute as the end angle and
                // flips the step when `getSpinDirection` is 1. Effect 27 with a word mode skips
                // the whole entry.
                if ((this.effectFlags & 2) != 0) {
                    usedFlags |= 2;
                    int start = pos + 2;
                    int firstValue = this.timeline[start];
                    int span = this.frameSpan;
                    int lengthIndex = pos + 1;
                    int count = (int) (this.timeline[pos + this.timeline[lengthIndex] - 1] * span / 100.0) - (int) (firstValue * span / 100.0) + 1;
                    this.angles = new float[count];
                    int segments = this.timeline[lengthIndex] / 4;
                    float target;
                    boolean counterClockwise;
                    if (this.effectType == 1) {
                        int type = this.animType;
                        if (type == 8) {
                            target = getEffectAmount();
                            counterClockwise = getSpinDirection() == 1;
                        } else {
                            if (type == 27 && getWordMode() > 0) {
                                pos = start + this.timeline[start - 1];
                                continue;
                            }
                            target = -1.0F;
                            counterClockwise = false;
                        }
                    } else {
                        target = -1.0F;
                        counterClockwise = false;
                    }
                    pos = start;
                    int out = 0;
                    for (int segment = 0; segment < segments; segment++) {
                        int segSpan = this.frameSpan;
                        int segStart = (int) (this.timeline[pos] * segSpan / 100.0);
                        int segEnd = (int) (this.timeline[pos + 1] * segSpan / 100.0);
                        float endValue = target != -1.0F ? target : this.timeline[pos + 3];
                        int valueIndex = pos + 2;
                        // 0 to 360 degrees over 100 frames is 3.6 degrees per frame, so the first
                        // frame gets 3.6 degrees, about 0.0628 radians.
                        float angleStep = (endValue - this.timeline[valueIndex]) * 1.0F / (segEnd - segStart);
                        if (counterClockwise) {
                            angleStep = -angleStep;
                        }
                        int frame;
                        if (segStart < 0) {
                            frame = 0;
                        } else {
                            frame = segStart;
                        }
                        if (segEnd <= segSpan) {
                            segSpan = segEnd;
                        }
                        while (frame < segSpan) {
                            // degrees to radians
                            this.angles[out] = (float) ((this.timeline[valueIndex] + (frame - segStart + 1) * angleStep) * 3.141592653589793 / 180.0);
                            frame++;
                            out++;
                        }
                        pos += 4;
                    }
                    int last = count - 1;
                    count -= 2;
                    // Exits and reversed effects end unrotated.
                    if (this.effectType == 2 | this.reverseOrder) {
                        this.angles[count] = 0.0F;
                        this.angles[last] = 0.0F;
                    } else {
                        this.angles[last] = this.angles[count];
                    }
                    continue;
                }
                skip = this.timeline[pos + 1] + 2;
            } else {
                // Rotation-shape entry: the rotation table index sits at slot option*3+2 of the
                // options row (slot 2 for a negative option), and -1 builds nothing. The entry
                // always takes five slots.
                if ((this.effectFlags & 0x10) != 0) {
                    usedFlags |= 0x10;
                    int rotationIndex;
                    if (isExit) {
                        int[] options = EffectTables.exitOptions[this.animType];
                        int option = this.effectParam;
                        rotationIndex = options[option < 0 ? 2 : option * 3 + 2];
                    } else {
                        int[] options = EffectTables.entranceOptions[this.animType];
                        int option = this.effectParam;
                        rotationIndex = options[option < 0 ? 2 : option * 3 + 2];
                    }
                    if (rotationIndex != -1) {
                        if (!this.skipRotation) {
                            int span = this.frameSpan;
                            this.rotationMatrices = AnimaticBuilder.buildShapes(rotationIndex, 0, span, rect, span, isExit);
                        }
                        com.android.a.a.ae outer = this.boundsEnd;
                        if (outer != null) {
                            int span = this.frameSpan;
                            this.rotationCenters = AnimaticBuilder.buildShapes(rotationIndex, 0, span, outer, span, isExit);
                        }
                    }
                    pos += 5;
                    continue;
                }
                skip = this.timeline[pos + 1] + 2;
            }
            pos += skip;
        }
        // Bits set in `effectFlags` whose entry the timeline lacks, or whose entry was skipped,
        // are dropped here.
        this.effectFlags = usedFlags;
    }

    /**
     * Derives `effectEndFrame` and `repeatEndFrame`. Repeat types 6 and 7, or `loopUntilNext`,
     * loop: loopMode 1 ends two word cycles (or two spans) past `frameCount`, other modes at
     * 1073741823. Types 1 to 5 end after `repeatCount` spans, or `repeatCount` word cycles for
     * word builds. Type 0 ends after one word cycle or at `frameCount`. Offset 100, span 50 and
     * count 3 give `repeatEndFrame` 250.
     */
    private void updateTiming() {
        int type = this.repeatType;
        int steps = 0;
        int end;
        if (type != 6 && type != 7 && !this.loopUntilNext) {
            if (type != 0) {
                int repeatEnd = this.repeatEndFrame = this.frameOffset + this.frameSpan * this.repeatCount;
                if (this.wordInfos != null) {
                    float delay = getWordDelayPercent() / 100.0F;
                    int wordSteps = getWordMode() != 0 ? this.wordInfos.length - 1 : steps;
                    // frameSpan 50, 5 words and a 10 percent delay give 50 * (4 * 0.1 + 1) = 70
                    // frames.
                    int cycle = this.wordCycleFrames = (int) (this.frameSpan * (wordSteps * delay + 1.0F));
                    this.effectEndFrame = this.frameOffset + cycle * this.repeatCount;
                    return;
                }
                this.effectEndFrame = repeatEnd;
                return;
            }
            int effectEnd;
            if (this.wordInfos != null) {
                float delay = getWordDelayPercent() / 100.0F;
                int wordSteps = getWordMode() != 0 ? this.wordInfos.length - 1 : steps;
                effectEnd = (this.wordCycleFrames = (int) (this.frameSpan * (wordSteps * delay + 1.0F))) + this.frameOffset;
            } else {
                effectEnd = this.frameCount;
            }
            this.effectEndFrame = effectEnd;
            end = this.frameCount;
        } else {
            if (this.wordInfos != null) {
                float delay = getWordDelayPercent() / 100.0F;
                int wordSteps = getWordMode() != 0 ? this.wordInfos.length - 1 : steps;
                this.wordCycleFrames = (int) (this.frameSpan * (wordSteps * delay + 1.0F));
            }
            if (this.loopMode == 1) {
                int cycle = this.wordCycleFrames;
                end = this.frameCount + (cycle <= 0 ? this.frameSpan : cycle) * 2;
            } else {
                end = 1073741823;
            }
            this.effectEndFrame = end;
        }
        this.repeatEndFrame = end;
    }

    /**
     * Word mode feeds `renderFrames` (0 and 2 characters, 1 words) and the word-cycle length used
     * by `updateTiming` and `getTotalDuration`.
     */
    public void setWordMode(int mode) {
        others = AttrKit.setInt(others, 16150, mode, false);
    }

    /**
     * Unset or 0 reads as false.
     */
    public boolean isDimAfter() {
        int value = AttrKit.getInt(others, 16138);
        return AttrKit.isValid(value) && value != 0;
    }

    public int getSpeedSetting() {
        int value = AttrKit.getInt(others, 16140);
        return !AttrKit.isValid(value) ? 2 : value;
    }

    public void setParagraphIndex(int paragraphIndex) {
        this.paragraphIndex = paragraphIndex;
    }

    public int getAfterAnimation() {
        int value = AttrKit.getInt(others, 16141);
        return !AttrKit.isValid(value) ? -1 : value;
    }

    public void setGroupMode(int mode) {
        others = AttrKit.setInt(others, 16384, mode, false);
    }

    /**
     * Removes the key, so `getAfterAnimation` reports -1 again.
     */
    public void clearAfterAnimation() {
        others = AttrKit.remove(others, 16141);
    }

    public void setAnchorMode(int alignMode) {
        this.alignMode = alignMode;
    }

    /**
     * -1 when unset. Together with `paragraphIndex` -1 it marks a whole-shape effect, for which
     * `reset` drops the text bits.
     */
    public int getTextLevel() {
        int value = AttrKit.getInt(others, 16142);
        return !AttrKit.isValid(value) ? -1 : value;
    }

    /**
     * Maps an absolute frame to the first word shown. In each word cycle the first `frameSpan`
     * frames show word 0, then one more word every `wordStepFrames`. With frameOffset 0, cycle 70,
     * span 50 and step 5, frame 62 gives (12 / 5 + 1) = 3, wrapped modulo word count + 1.
     */
    public void updateCurrentWord(int frame) {
        WordInfo[] words = this.wordInfos;
        if (words != null && words.length > 0) {
            int offset = (frame - this.frameOffset) % this.wordCycleFrames;
            int span = this.frameSpan;
            this.currentWord = offset < span ? 0 : (int) ((offset - span) / this.wordStepFrames + 1.0F) % (words.length + 1);
        }
    }

    public void setOrderIndex(int orderIndex) {
        this.orderIndex = orderIndex;
    }

    public boolean isAfterPrevious() {
        int value = AttrKit.getInt(others, 16019);
        return AttrKit.isValid(value) && value == 1;
    }

    /**
     * 0 seconds when unset.
     */
    public float getDelay() {
        float value = AttrKit.getFloat(others, 16143);
        return !AttrKit.isValidFloat(value) ? 0.0F : value;
    }

    public void setNodeId(int nodeId) {
        this.nodeId = nodeId;
    }

    /**
     * An unset value counts as true; any stored value other than 1 turns it off.
     */
    public boolean isPlayFully() {
        int value = AttrKit.getInt(others, 16144);
        return !AttrKit.isValid(value) || value == 1;
    }

    public int[] getFrameColors(int key) {
        Hashtable<Integer, int[]> cache = this.frameCache;
        if (cache != null) {
            return cache.get(key);
        }
        return null;
    }

    /**
     * A value of 1 reverses the rotation step of emphasis effect 8 in `renderFrames`.
     */
    public void setSpinDirection(int direction) {
        others = AttrKit.setInt(others, 16125, direction, false);
    }

    public boolean isBounceEnd() {
        int value = AttrKit.getInt(others, 16145);
        return AttrKit.isValid(value) && value == 1;
    }

    public int getRepeatOption() {
        int value = AttrKit.getInt(others, 32756);
        return !AttrKit.isValid(value) ? -1 : value;
    }

    /**
     * Counts above 100 are capped at 100.
     */
    public void setRepeatCount(int count) {
        this.repeatCount = count > 100 ? 100 : count;
    }

    public int getAmount() {
        int value = AttrKit.getInt(others, 16146);
        return !AttrKit.isValid(value) ? 50 : value;
    }

    /**
     * Clearing `started` makes the next `reset` load the timeline for the new option.
     */
    public void setEffectOption(int option) {
        this.effectParam = option;
        this.started = false;
    }

    public void setAfterColor(int color) {
        others = AttrKit.setInt(others, 16575, color, false);
    }

    public boolean isHideAfter() {
        int value = AttrKit.getInt(others, 16147);
        return AttrKit.isValid(value) && value != 0;
    }

    public int getDimColorIndex() {
        int value = AttrKit.getInt(others, 16148);
        return !AttrKit.isValid(value) ? -1 : value;
    }

    public void setAfterAction(int action) {
        others = AttrKit.setInt(others, 16578, action, false);
    }

    public int getDimColorValue() {
        int value = AttrKit.getInt(others, 16149);
        return !AttrKit.isValid(value) ? 721 : value;
    }

    public int getWordMode() {
        int value = AttrKit.getInt(others, 16150);
        return !AttrKit.isValid(value) ? 0 : value;
    }

    /**
     * 10 percent when unset.
     */
    public float getWordDelayPercent() {
        float value = AttrKit.getFloat(others, 16151);
        return !AttrKit.isValidFloat(value) ? 10.0F : value;
    }

    public int getParagraphIndex() {
        return this.paragraphIndex;
    }

    public int getAnimType() {
        return this.animType;
    }

    public float getStartTime() {
        return this.startTime;
    }

    public float getEndTime() {
        return this.endTime;
    }

    /**
     * Total play time in seconds; a repeat type above 5 zeroes `repeatCount` as a side effect.
     * Word builds add steps * delay of the length per repeat: standalone, start 0, end 2, 5 words
     * and 10 percent give 2 + 2 * 4 * 0.1 = 2.8. Otherwise count 3 gives 3 * 2 = 6, and count 0
     * counts as one play. Non-standalone results start from `timeOffset + playEnd`, so they are
     * end times.
     */
    public float getTotalDuration() {
        int type = this.repeatType;
        int steps = 0;
        if (type > 5) {
            this.repeatCount = 0;
        }
        int wordMode = getWordMode();
        int minRepeat = 1;
        if (wordMode > 0 && this.wordInfos != null) {
            float delay = getWordDelayPercent() / 100.0F;
            if (getWordMode() != 0) {
                steps = this.wordInfos.length - 1;
            }
            if (this.standalone) {
                float end = this.endTime;
                float start = this.startTime;
                int count = this.repeatCount;
                return end - start + (end - start) * steps * delay * (count != 0 ? count : minRepeat);
            }
            float play = this.playEnd;
            float total = this.timeOffset + play;
            float wordsTime = (play - this.startTime) * steps * delay;
            int count = this.repeatCount;
            return total + wordsTime * (count != 0 ? count : minRepeat);
        }
        if (this.standalone) {
            float end = this.endTime;
            float start = this.startTime;
            int count = this.repeatCount;
            return end - start + (end - start) * (count != 0 ? count - 1 : steps);
        }
        float play = this.playEnd;
        float total = this.timeOffset + play;
        float duration = play - this.startTime;
        int count = this.repeatCount;
        return total + duration * (count != 0 ? count - 1 : steps);
    }

    public int getGroupMode() {
        int value = AttrKit.getInt(others, 16384);
        return !AttrKit.isValid(value) ? 0 : value;
    }

    /**
     * Builds the result from the last value of the text-colour table; null when there is none.
     */
    public com.android.a.a.g getLastTextColor() {
        if (this.endColors != null) {
            int[] colors = this.endColors;
            return new com.android.a.a.g(colors[colors.length - 1], true);
        }
        return null;
    }

    /**
     * -1 when no font-size table was built.
     */
    public float getLastFontSize() {
        float[] sizes = this.fontSizes;
        if (sizes != null) {
            return sizes[sizes.length - 1];
        }
        return -1.0F;
    }

    public int getLastHighlight() {
        int[] values = this.highlightValues;
        if (values != null) {
            return values[values.length - 1];
        }
        return 0;
    }

    public boolean isFinished() {
        return this.finished;
    }

    public int getEffectType() {
        return this.effectType;
    }

    /**
     * Slots 0 to 7 resolve through `group.getHeight2()`; any other index returns 721.
     */
    public int getDimColor(ShapeGroup2 group) {
        int index = getDimColorIndex();
        if (index > -1 && index < 8) {
            return group.getHeight2().getColor(index).getRGB();
        }
        return 721;
    }

    /**
     * Copies the state for one absolute frame into the controller and graphics. With a repeat, the
     * frame is first folded into one play: offset 100, span 50 turns frame 170 into 120, index 20.
     * With `holdLastFrame`, frames at or past `repeatEndFrame` stay on `repeatEndFrame - 1`.
     * Frames before `frameOffset` return the graphics untouched.
     */
    public FontGraphics applyFrame(FontGraphics graphics, int frame, AnimaticController controller) {
        if (this.skipped) {
            return graphics;
        }
        if (this.repeatType != 0) {
            if (controller.holdLastFrame) {
                int repeatEnd = this.repeatEndFrame;
                if (frame >= repeatEnd) {
                    frame = repeatEnd - 1;
                } else {
                    frame = (frame - this.frameOffset) % this.frameSpan + this.frameOffset;
                }
            } else {
                frame = (frame - this.frameOffset) % this.frameSpan + this.frameOffset;
            }
        }
        // A finished effect always shows its last frame, whatever frame is asked for.
        if (this.finished) {
            frame = this.frameCount - 1;
        } else {
            if (frame < this.frameOffset) {
                return graphics;
            }
            int end = this.frameCount;
            if (frame >= end) {
                frame = end - 1;
            }
        }
        if ((this.effectFlags & 0x200) != 0) {
            controller.text = this.textValue;
        }
        int index = frame - this.frameOffset;
        // Only the first frame after `prepare` passes `playCount` and `repeatOption` on, and only
        // when there is more than one play or an option is set.
        if (this.pendingReset) {
            this.pendingReset = false;
            int count = this.playCount;
            if (count > 1 || this.repeatOption != -1) {
                controller.repeatCount = count;
                controller.repeatOption = this.repeatOption;
            }
        }
        if ((this.effectFlags & 0x1000) != 0) {
            // Highlight bits are combined into the controller's value with OR.
            controller.highlight |= this.highlightValues[index];
        }
        controller.centerX = this.anchorX;
        controller.centerY = this.anchorY;
        // When the controller still carries an ended exit (`effectKind` 2, set by
        // `applyLastFrame`) and this is an entrance, its translation, composite, scale, shear and
        // rotation state is cleared first.
        if (controller.effectKind == 2 && this.effectType == 0) {
            controller.translateY = 0.0;
            controller.translateX = 0.0;
            controller.translating = false;
            if (controller.hasComposite) {
                controller.hasComposite = false;
                graphics.setComposite(com.android.a.a.c_2.SRC_OVER);
            }
            controller.scalePending = false;
            controller.shearPending = false;
            controller.shearPending = false;
            controller.rotatePending = false;
        }
        if ((this.effectFlags & 1) != 0 || (this.effectFlags & 0x100000) != 0) {
            // Motion is applied while `controller.lastFrame` is still inside the effect, or when
            // nothing is translating yet. Inside the effect, `lastFrame` advances to
            // `currentFrame`, capped at `effectEndFrame - 1`.
            boolean inEffect = controller.lastFrame <= this.effectEndFrame - 1;
            if (!controller.translating || inEffect) {
                if (inEffect) {
                    int end = this.effectEndFrame;
                    controller.lastFrame = controller.currentFrame <= end - 1 ? controller.currentFrame : end - 1;
                }
                controller.translating = true;
                // Two floats per frame; an index past the table uses its last pair.
                int pointIndex = index * 2;
                float[] points = this.xOffsets;
                if (pointIndex >= points.length) {
                    pointIndex = points.length - 2;
                }
                controller.translateX = points[pointIndex];
                controller.translateY = this.xOffsets[pointIndex + 1];
                if (this.hasAngles && this.angles != null) {
                    controller.rotatePending = true;
                    controller.rotation = this.angles[pointIndex];
                }
            }
        }
        if ((this.effectFlags & 0x10) != 0) {
            com.android.a.a.ag[] shapes = this.rotationMatrices;
            int shapeIndex;
            if (shapes != null) {
                if (index >= shapes.length) {
                    shapeIndex = shapes.length - 1;
                } else {
                    shapeIndex = index;
                }
                float[] values = this.rotationAngles;
                if (values != null) {
                    controller.pathAngle = values[shapeIndex];
                }
                controller.backdrop = this.rotationMatrices[shapeIndex];
            } else {
                shapeIndex = index;
            }
            com.android.a.a.ag[] centers = this.rotationCenters;
            if (centers != null) {
                controller.endClip = centers[shapeIndex >= centers.length ? centers.length - 1 : shapeIndex];
            }
            controller.flags |= 0x10;
        }
        if ((this.effectFlags & 2) != 0 || (this.effectFlags & 0x800000) != 0) {
            float[] values = this.angles;
            int valueIndex = index >= values.length ? values.length - 1 : index;
            controller.rotatePending = true;
            controller.rotation += this.angles[valueIndex];
        }
        if ((this.effectFlags & 4) != 0 || (this.effectFlags & 0x200000) != 0) {
            float[] values = this.scaleXValues;
            int valueIndex;
            if (index < values.length && index < this.scaleYValues.length) {
                valueIndex = index;
            } else {
                valueIndex = values.length - 1;
            }
            // When another effect already set a scale this frame (`scalePending`), the two are
            // averaged: 1.2 and 0.8 give 1.0.
            controller.scaleX = controller.scalePending ? (this.scaleXValues[valueIndex] + controller.scaleX) / 2.0F : this.scaleXValues[valueIndex];
            controller.scaleY = controller.scalePending ? (this.scaleYValues[valueIndex] + controller.scaleY) / 2.0F : this.scaleYValues[valueIndex];
            controller.scalePending = true;
            if (controller.scaleX == 0.0F) {
                controller.scaleX = 0.001F;
            }
            if (controller.scaleY == 0.0F) {
                controller.scaleY = 0.001F;
            }
        }
        if ((this.effectFlags & 8) != 0 || (this.effectFlags & 0x400000) != 0) {
            float[] values = this.skewXValues;
            int valueIndex;
            if (index < values.length && index < this.skewYValues.length) {
                valueIndex = index;
            } else {
                valueIndex = values.length - 1;
            }
            controller.shearPending = true;
            controller.shearX = this.skewXValues[valueIndex];
            controller.shearY = this.skewYValues[valueIndex];
            // The shear offset combines the anchor with the `boundsStart` width and height scaled
            // by the shear factor.
            controller.shearOffsetX = -this.anchorX - this.boundsStart.getWidth() * this.skewXValues[valueIndex];
            controller.shearOffsetY = -this.anchorY - this.boundsStart.getHeight() * this.skewYValues[valueIndex];
        }
        // Fill, line and text colour tables each clamp to their last value past the end.
        if ((this.effectFlags & 0x20) != 0) {
            int[] colors = this.startColors;
            int colorIndex = index >= colors.length ? colors.length - 1 : index;
            controller.fillColor = new com.android.a.a.g(this.startColors[colorIndex], true);
        }
        if ((this.effectFlags & 0x40) != 0) {
            int[] colors = this.colorEnds;
            int colorIndex = index >= colors.length ? colors.length - 1 : index;
            controller.lineColor = new com.android.a.a.g(this.colorEnds[colorIndex], true);
        }
        if ((this.effectFlags & 0x100) != 0) {
            float[] values = this.opacities;
            int valueIndex = index >= values.length ? values.length - 1 : index;
            controller.hasComposite = true;
            // Opacity is set on the graphics composite, and `hasComposite` records it so that the
            // reset for a following entrance puts SRC_OVER back.
            graphics.setComposite(com.android.a.a.c_2.getInstance(3, this.opacities[valueIndex]));
        }
        if ((this.effectFlags & 0x400) != 0) {
            float[] sizes = this.fontSizes;
            controller.fontSize = sizes[index >= sizes.length ? sizes.length - 1 : index];
        }
        if ((this.effectFlags & 0x800) != 0) {
            int[] colors = this.endColors;
            int colorIndex = index >= colors.length ? colors.length - 1 : index;
            controller.textColor = new com.android.a.a.g(this.endColors[colorIndex], true);
        }
        // Bits 0x8000 and 0x10000 hide the outline or the fill once the index reaches `frameCount
        // - 1`, and show it before that.
        if ((this.effectFlags & 0x8000) != 0) {
            if (index >= this.frameCount - 1) {
                controller.outlineVisible = false;
            } else {
                controller.outlineVisible = true;
            }
        }
        if ((this.effectFlags & 0x10000) != 0) {
            if (index >= this.frameCount - 1) {
                controller.fillVisible = false;
            } else {
                controller.fillVisible = true;
            }
        }
        // Created once and reset on every call, so camera transforms do not accumulate across
        // frames.
        Matrix current = this.matrix;
        if (current == null) {
            this.matrix = new Matrix();
        } else {
            current.reset();
        }
        // 3D rotation and translation go through an Android Camera, saved and restored around each
        // use. Both write the same matrix, so with both bits set the translation's matrix is the
        // one kept.
        if ((this.effectFlags & 0x20000) != 0) {
            int valueIndex;
            if (index >= this.frameCount - 1) {
                valueIndex = this.rotationXs.length - 1;
            } else {
                valueIndex = index;
            }
            if (this.camera == null) {
                this.camera = new Camera();
            }
            this.camera.save();
            this.camera.rotate(this.rotationXs[valueIndex], this.rotationYs[valueIndex], this.rotationZs[valueIndex]);
            this.camera.getMatrix(this.matrix);
            this.camera.restore();
            controller.matrix = this.matrix;
        }
        if ((this.effectFlags & 0x40000) != 0) {
            int end = this.frameCount;
            int valueIndex;
            if (index >= end - 1) {
                valueIndex = end - 1;
            } else {
                valueIndex = index;
            }
            if (this.camera == null) {
                this.camera = new Camera();
            }
            this.camera.save();
            this.camera.translate(this.translateXs[valueIndex], this.translateYs[valueIndex], this.translateZs[valueIndex]);
            this.camera.getMatrix(this.matrix);
            this.camera.restore();
            controller.matrix = this.matrix;
        }
        // The overlay bitmap is drawn at the `cameraOffsets` pair for the index until the last
        // frame, and is then switched off.
        if ((this.effectFlags & 0x1000000) != 0) {
            if (index >= this.frameCount - 1) {
                controller.overlayBitmap = null;
                controller.overlayEnabled = false;
            } else {
                controller.overlayBitmap = this.sourceBitmap;
                controller.overlayEnabled = true;
                controller.overlayClip = this.sourceImage;
                float[] offsets = this.cameraOffsets;
                int offsetIndex = index * 2;
                controller.bitmapX = offsets[offsetIndex];
                controller.bitmapY = this.cameraOffsets[offsetIndex + 1];
            }
        }
        // 0x1600 covers bits 0x1000, 0x400 and 0x200: highlight, font size and text replacement.
        controller.textEffect = (this.effectFlags & 0x1600) != 0;
        return graphics;
    }

    /**
     * Shows the final frame and records in the controller whether an exit (2) or an entrance (0)
     * ended; `applyFrame` checks this for a following entrance.
     */
    public FontGraphics applyLastFrame(FontGraphics graphics, AnimaticController controller) {
        FontGraphics result = applyFrame(graphics, this.frameCount - 1, controller);
        int type = this.effectType;
        if (type == 2) {
            controller.effectKind = 2;
        } else if (type == 0) {
            controller.effectKind = 0;
        }
        return result;
    }

    /**
     * Keeps the length: moving an effect that runs from 0.5 to 2.5 to start at 3 gives 3 to 5,
     * with `playEnd` equal to the new end.
     */
    public void moveStartTime(float start) {
        float duration = this.endTime - this.startTime;
        this.startTime = start;
        this.playEnd = this.endTime = start + duration;
    }

    /**
     * Effects shorter than 0.28 seconds play for 0.28: `setTimes(1, 1.1)` keeps `endTime` 1.1 but
     * sets `playEnd` to 1.28.
     */
    public void setTimes(float start, float end) {
        this.startTime = start;
        this.playEnd = end;
        this.endTime = end;
        if (end - start < 0.28) {
            this.playEnd = start + 0.28F;
        }
    }

    public void setEffectType(int effectType) {
        this.effectType = effectType;
    }

    public void setFloatAttr(int key, float value) {
        others = AttrKit.setFloat(others, key, value, false);
    }

    /** Sets the effect within the current effect type (entrance, emphasis, exit, path). */
    public void setEffect(int anim) {
        setEffect(this.effectType, anim);
    }

    /**
     * Types above 5 fall back to entrance effect 16, which `reset` resolves as a random pick.
     * Clearing `started` makes the next `reset` reload flags and timeline.
     */
    public void setEffect(int type, int anim) {
        if (type > 5) {
            anim = 16;
            type = 0;
        }
        this.effectType = type;
        this.animType = anim;
        this.started = false;
    }

    /**
     * Converts the effect's seconds into frames at `framesPerSecond`. Standalone effects start at
     * 0 and last round(duration * fps). Take timeOffset 1, startTime 0, playEnd 2, 50 fps and 10
     * delay frames: `frameCount` is 160. Without `delayIncluded`, `frameOffset` is 60 and
     * `frameSpan` 100; with it, `frameOffset` is 50 and `frameSpan` still 100.
     */
    public void setupFrames(int loopMode, boolean delayIncluded, int delayFrames) {
        if (this.standalone) {
            this.frameOffset = 0;
            this.frameSpan = (this.frameCount = Math.round((this.endTime - this.startTime) * framesPerSecond)) - this.frameOffset;
        } else {
            this.frameOffset = Math.round((this.timeOffset + this.startTime) * framesPerSecond) + (delayIncluded ? 0 : delayFrames);
            this.frameSpan = (this.frameCount = Math.round((this.timeOffset + this.playEnd) * framesPerSecond) + delayFrames)
                    - this.frameOffset - (!delayIncluded ? 0 : delayFrames);
        }
        this.loopMode = loopMode;
    }

    /**
     * Binds the effect to its geometry and builds its frames. Call it after `reset` and
     * `setupFrames`, since it needs the timeline and `frameSpan`. It stores the bounds, swaps
     * paired ids, picks the anchor, runs `renderFrames` and `updateTiming`, restores a random
     * pick's id and sets `wordStepFrames`.
     */
    public void prepare(com.android.a.a.ae shapeBounds, com.android.a.a.ae anchorBounds, com.android.a.a.ae referenceBounds, double x, double y,
                        ShapeGroup2 group, EditableObject shape, com.android.a.a.ae outerBounds, int[] paraOffsets,
                        com.android.a.a.ae textBounds, boolean useCache) {
        com.android.a.a.ae target = shapeBounds;
        this.boundsStart = shapeBounds;
        this.anchorBounds = anchorBounds;
        int minStep = 1;
        this.pendingReset = true;
        this.boundsEnd = outerBounds;
        int type = this.effectType;
        // Entrance 17 plays as 15 and exit 16 as 14.
        if (type == 0 && this.animType == 17) {
            this.animType = 15;
        } else if (type == 2 && this.animType == 16) {
            this.animType = 14;
        }
        // The rect moves back by half the growth on each axis and widens by the full growth, so
        // its centre stays where it was.
        if (outerBounds != null) {
            // enlarge the outer bounds by 15 percent
            double growX = outerBounds.c * 0.15;
            double growY = this.boundsEnd.d * 0.15;
            com.android.a.a.ae outer = this.boundsEnd;
            outer.setRect(outer.getX() - growX / 2.0, this.boundsEnd.getY() - growY / 2.0, this.boundsEnd.getWidth() + growX,
                    this.boundsEnd.getHeight() + growY);
        }
        // Chooses the anchor target from `textTarget`: 0 keeps the shape bounds, 1 uses
        // `anchorBounds`, and other values use `textBounds` when it is not null.
        short scope = this.textTarget;
        if (scope != 0) {
            if (scope == 1) {
                target = this.anchorBounds;
            } else if (textBounds != null) {
                target = textBounds;
            }
        }
        // For a centred anchor on a shape that `ShapeHelper.isSpecialFrame` accepts, outside
        // paragraph scope, the anchor is the shape's own anchor point at (x, y) instead of a
        // bounds centre.
        if (this.alignMode == 0 && scope != 2 && ShapeHelper.isSpecialFrame(shape)) {
            com.android.a.a.d.n point = shape.getAnchorPoint(x, y, new com.android.a.a.d.n.b(0.0F, 0.0F));
            this.anchorX = (float) point.getX();
            this.anchorY = (float) point.getY();
        } else {
            applyAnchor(target);
        }
        this.boundsRef = referenceBounds;
        this.baseX = x;
        this.baseY = y;
        if (this.wordInfos != null) {
            // A 30 percent delay gives 3 words per step; a result of 0 becomes 1.
            int steps = (int) (100.0F / getWordDelayPercent());
            this.wordsPerStep = steps;
            this.wordsPerStep = steps != 0 ? steps : minStep;
        }
        this.repeatOption = getRepeatOption();
        this.currentWord = 0;
        renderFrames(group, shape, paraOffsets, target, useCache);
        updateTiming();
        int saved = this.savedAnimType;
        if (saved != -1) {
            this.animType = saved;
        }
        this.wordStepFrames = this.frameSpan * getWordDelayPercent() / 100.0F;
    }

    public void setShapeRenderer(ShapeRenderer shapeRenderer) {
        this.shapeRenderer = shapeRenderer;
    }

    public void setCompositeState(FontGraphics compositeState) {
        this.compositeState = compositeState;
    }

    public void setAnimContext(DoorsRecord animContext) {
        this.animContext = animContext;
    }

    public void noopRender(DocumentSaver saver, DoorsRecord record, int group, int offset, boolean showWhole, int startIndex) {
    }

    public void setTextAttr(SimpleAttributeSet textAttr) {
        this.textAttr = textAttr;
    }

    public void setText(String text) {
        int index = this.animContext.addObject(24, text);
        others = AttrKit.setInt(others, 32755, index, false);
    }

    public void setFrameCache(Hashtable<Integer, int[]> frameCache) {
        this.frameCache = frameCache;
    }

    public void setReverseOrder(boolean reverseOrder) {
        this.reverseOrder = reverseOrder;
    }

    // The UOF effect's rewind flag (the slide show readers set it beside the repeat type); kept
    // apart from reverseOrder, which the same readers set from the reverse-order attribute.
    private boolean rewind;

    /** Whether the effect rewinds when it has played. */
    public void setRewind(boolean rewind) {
        this.rewind = rewind;
    }

    public void setWordInfos(WordInfo[] wordInfos) {
        this.wordInfos = wordInfos;
    }

    /**
     * Readies the effect for a new play. It clears `finished`, `skipped` and `timeOffset`,
     * recomputes `endTime` and `playEnd` from `speed`, and resolves a random effect. When
     * `started` is false it also loads `effectFlags`, the timeline and `textMode` from
     * EffectTables. Run it before `setupFrames` and `prepare`, which read these values.
     */
    public void reset() {
        this.finished = false;
        this.timeOffset = 0.0F;
        this.skipRotation = false;
        setSpeed(this.speed);
        float end = this.playEnd = this.endTime;
        float start = this.startTime;
        if (end - start < 0.28) {
            this.playEnd = start + 0.28F;
        }
        this.savedAnimType = -1;
        this.skipped = false;
        int type = this.effectType;
        // Entrance 16 and exit 15 are random effects: ids from 0 to 50 are drawn until one is
        // neither 15 nor 16, stepping over 12 for entrances and 11 for exits. That id is set with
        // speed 4, and the original waits in `savedAnimType`.
        if (type == 0 && this.animType == 16 || type == 2 && this.animType == 15) {
            // random effect: pick a concrete effect type
            this.savedAnimType = this.animType;
            while (true) {
                int current = this.animType;
                if (current != 16 && current != 15) {
                    setEffect(this.effectType, current);
                    this.speed = 4;
                    break;
                }
                int random = (int) (Math.random() * 51.0);
                this.animType = random;
                if (random == 12 && this.effectType == 0 || random == 11 && this.effectType == 2) {
                    random++;
                    this.animType = random;
                }
            }
        }
        if (!this.started) {
            setSpeed(this.speed);
            this.started = true;
            int currentType = this.effectType;
            // Entrance 2 and exit 17 always run at speed 4, half a second.
            if (currentType == 0 && this.animType == 2 || currentType == 2 && this.animType == 17) {
                setSpeed(4);
            }
            int kind = this.effectType;
            if (kind == 0) {
                if (this.animType > 51) {
                    this.animType = 16;
                }
                // Flag tables hold two ints per effect, so effect 5 reads index 10. The options
                // row gives the timeline index at slot option*3, and uses slot 0 when the option's
                // group would run past the row, such as option 2 on a six-slot row.
                int tableIndex = this.animType * 2;
                if (tableIndex > -1 && tableIndex < EffectTables.entranceFlags.length) {
                    this.effectFlags = EffectTables.entranceFlags[tableIndex];
                    int[] options = EffectTables.entranceOptions[this.animType];
                    int option = this.effectParam;
                    int optionIndex;
                    if (option < 0) {
                        optionIndex = 0;
                    } else {
                        optionIndex = option * 3;
                    }
                    int checked = optionIndex > options.length - 3 ? 0 : optionIndex;
                    this.timeline = EffectTables.entranceTimelines[options[checked]];
                }
                // Entrance 12 always plays reversed.
                if (this.animType == 12) {
                    setReverseOrder(true);
                }
            } else if (kind == 1) {
                int current = this.animType;
                // Emphasis ids above 30 become 0, and effect 18 turns play-fully off.
                if (current > 30) {
                    this.animType = 0;
                } else if (current == 18) {
                    setPlayFully(false);
                }
                int tableIndex = this.animType * 2;
                if (tableIndex > -1 && tableIndex < EffectTables.emphasisTable.length) {
                    int para = this.paragraphIndex;
                    int level = getTextLevel();
                    int flags = EffectTables.emphasisTable[tableIndex];
                    this.effectFlags = flags;
                    // Emphasis on the whole shape (no paragraph, no text level) drops the text
                    // bits 0x200, 0x800 and 0x1000. On a paragraph it drops bits 0x20, 0x40 and
                    // 0x80.
                    if (para == -1 && level == -1) {
                        this.effectFlags = flags & ~0x1a00;
                    } else if (para > -1) {
                        this.effectFlags = flags & ~0xe0;
                    }
                    this.timeline = EffectTables.emphasisTimelines[EffectTables.emphasisTable[tableIndex + 1]];
                }
            } else if (kind == 2) {
                if (this.animType > 51) {
                    this.animType = 15;
                }
                int tableIndex = this.animType * 2;
                if (tableIndex > -1 && tableIndex < EffectTables.exitFlags.length) {
                    this.effectFlags = EffectTables.exitFlags[tableIndex];
                    int[] options = EffectTables.exitOptions[this.animType];
                    int option = this.effectParam;
                    int optionIndex;
                    if (option < 0) {
                        optionIndex = 0;
                    } else {
                        optionIndex = option * 3;
                    }
                    int checked = optionIndex > options.length - 3 ? 0 : optionIndex;
                    this.timeline = EffectTables.exitTimelines[options[checked]];
                }
            } else if (kind == 3) {
                // A motion path uses one fixed motion entry from 0 to 100 percent over the whole
                // span. If no times are set yet, speed 2 gives it two seconds.
                this.effectFlags = 1;
                this.timeline = new int[]{1, 5, 0, 100, 0, 100, 0};
                if (this.startTime == 0.0F && this.playEnd == 0.0F) {
                    setSpeed(2);
                }
            } else if (kind == 4) {
                this.effectFlags = 0;
                this.timeline = null;
            }
            int flags = this.effectFlags;
            if ((flags & 0x400) != 0) {
                this.textMode = 2;
            } else if ((flags & 0x1a00) != 0) {
                this.textMode = 1;
            } else {
                this.textMode = 0;
            }
        }
    }

    public int getFrameOffset() {
        return this.frameOffset;
    }

    public int getEffectEndFrame() {
        return this.effectEndFrame;
    }

    /**
     * Reorders `wordInfos` by `wordOrder`; fewer than two words stay as they are. Order 1
     * reverses. Order 2 puts the first half reversed in the odd slots and the rest in the even
     * slots, so a b c d e becomes c b d a e. Order 3 puts the first half in the odd slots and the
     * rest from the end in the even slots, giving e a d b c. Order 4 swaps in place once per word,
     * at positions from `nextInt(length - 1)`.
     */
    public void arrangeWords() {
        WordInfo[] words = this.wordInfos;
        if (words != null && words.length > 1) {
            int length = words.length;
            int index = 0;
            // Flipped effects adjust each word for 3D before reordering.
            if (this.flipX || this.flipY) {
                for (int i = 0; i < length; i++) {
                    this.wordInfos[i].adjustFor3D(this.alignMode, this.flipX, this.flipY, this.baseX);
                }
            }
            int order = this.wordOrder;
            if (order == 4) {
                Random random = new Random();
                for (; index < length; index++) {
                    int bound = length - 1;
                    int first = random.nextInt(bound);
                    int second = random.nextInt(bound);
                    WordInfo[] current = this.wordInfos;
                    WordInfo info = current[first];
                    current[first] = current[second];
                    current[second] = info;
                }
            } else if (order == 1) {
                WordInfo[] infos = new WordInfo[length];
                for (; index < length; index++) {
                    infos[index] = this.wordInfos[length - index - 1];
                }
                this.wordInfos = infos;
            } else if (order == 2) {
                int half = length / 2;
                int rest = length - half;
                WordInfo[] infos = new WordInfo[length];
                for (int i = 0; i < half; i++) {
                    infos[i * 2 + 1] = this.wordInfos[half - i - 1];
                }
                for (; index < rest; index++) {
                    infos[index * 2] = this.wordInfos[half + index];
                }
                this.wordInfos = infos;
            } else if (order == 3) {
                int half = length / 2;
                int rest = length - half;
                WordInfo[] infos = new WordInfo[length];
                for (int i = 0; i < half; i++) {
                    infos[i * 2 + 1] = this.wordInfos[i];
                }
                for (; index < rest; index++) {
                    infos[index * 2] = this.wordInfos[length - index - 1];
                }
                this.wordInfos = infos;
            }
        }
    }

    public WordInfo[] getWordInfos() {
        return this.wordInfos;
    }

    public float getWordStepFrames() {
        return this.wordStepFrames;
    }

    /**
     * Drops every per-frame table and helper. It disposes each WordInfo, clears the frame cache
     * and recycles the source bitmap before dropping them. Settings and timeline stay, so
     * `prepare` can rebuild the frames.
     */
    public void releaseResources() {
        WordInfo[] words = this.wordInfos;
        if (words != null) {
            int length = words.length;
            for (int i = 0; i < length; i++) {
                this.wordInfos[i].dispose();
            }
            this.wordInfos = null;
        }
        if (this.compositeState != null) {
            this.compositeState = null;
        }
        this.transform = null;
        if (this.shapeRenderer != null) {
            this.shapeRenderer = null;
        }
        Hashtable<Integer, int[]> cache = this.frameCache;
        if (cache != null) {
            cache.clear();
            this.frameCache = null;
        }
        Bitmap bitmap = this.sourceBitmap;
        if (bitmap != null) {
            bitmap.recycle();
            this.sourceBitmap = null;
        }
        this.cameraOffsets = null;
        this.sourceImage = null;
        this.highlightValues = null;
        this.startColors = null;
        this.colorEnds = null;
        this.textValue = null;
        this.fontSizes = null;
        this.endColors = null;
        this.rotationMatrices = null;
        this.rotationCenters = null;
        this.angles = null;
        this.opacities = null;
        this.boundsStart = null;
        this.anchorBounds = null;
        this.boundsEnd = null;
        this.boundsRef = null;
        this.xOffsets = null;
        this.skewXValues = null;
        this.skewYValues = null;
        this.scaleXValues = null;
        this.scaleYValues = null;
        this.textAttr = null;
        this.rotationXs = null;
        this.rotationYs = null;
        this.rotationZs = null;
        this.translateXs = null;
        this.translateYs = null;
        this.translateZs = null;
        this.camera = null;
        this.matrix = null;
    }

    public SimpleAttributeSet getTextAttr() {
        return this.textAttr;
    }

    public FontGraphics getCompositeState() {
        return this.compositeState;
    }

    public com.android.a.a.d.a getTransform() {
        return this.transform;
    }

    public void setTransform(com.android.a.a.d.a transform) {
        this.transform = transform;
    }

    public ShapeRenderer getShapeRenderer() {
        return this.shapeRenderer;
    }

    public int getTextMode() {
        return this.textMode;
    }

    /**
     * Clears the attribute store but carries over repeat option, dim colours, play fully, after
     * previous, delay, text level, word mode, after animation, path object and group mode. Other
     * attributes, such as amount, colours, spin and smooth settings, are lost. Unset values come
     * back stored with their defaults, so a missing delay becomes 0.
     */
    public void resetAttributes() {
        int savedRepeatOption = getRepeatOption();
        int savedDimColorValue = getDimColorValue();
        int savedDimColorIndex = getDimColorIndex();
        this.effectParam = -1;
        this.reverseOrder = false;
        boolean savedPlayFully = isPlayFully();
        boolean savedAfterPrevious = isAfterPrevious();
        float savedDelay = getDelay();
        int savedTextLevel = getTextLevel();
        int savedWordMode = getWordMode();
        int savedAfterAnimation = getAfterAnimation();
        int savedPathObjectId = getPathObjectId();
        int savedGroupMode = getGroupMode();
        setOthers(null);
        setRepeatOption(savedRepeatOption);
        setDimColorValue(savedDimColorValue);
        setDimColorIndex(savedDimColorIndex);
        setPlayFully(savedPlayFully);
        setAfterPrevious(savedAfterPrevious);
        setDelay(savedDelay);
        setTextLevel(savedTextLevel);
        setWordMode(savedWordMode);
        setAfterAnimation(savedAfterAnimation);
        setPathObjectId(savedPathObjectId);
        setGroupMode(savedGroupMode);
        setReverseOrder(false);
        this.skipped = false;
    }

    public int getNodeId() {
        return this.nodeId;
    }

    /**
     * Paragraph effects get 2. Otherwise an unset text level gives 1 and level 0 gives 0; other
     * levels leave `textTarget` as it was.
     */
    public int resolveTextTarget() {
        if (this.paragraphIndex != -1) {
            this.textTarget = (short) 2;
        } else {
            int level = getTextLevel();
            if (level == -1) {
                this.textTarget = (short) 1;
            } else if (level == 0) {
                this.textTarget = (short) 0;
            }
        }
        return this.textTarget;
    }

    /**
     * First and last word index of the current step, both clamped to the last word: with 8 words,
     * `currentWord` 6 and `wordsPerStep` 3 the range is 6 to 7. Returns null without words.
     */
    public int[] getWordRange() {
        WordInfo[] words = this.wordInfos;
        if (words != null && words.length > 0) {
            int length = words.length;
            int step = this.wordsPerStep;
            int current = this.currentWord;
            int last = step + current;
            return new int[]{current >= length ? length - 1 : current, last >= length ? length - 1 : last};
        }
        return null;
    }

    public Hashtable<Integer, int[]> getFrameCache() {
        return this.frameCache;
    }

    public int getWordCycleFrames() {
        return this.wordCycleFrames;
    }

    public int getSpinDirection() {
        int value = AttrKit.getInt(others, 16125);
        return !AttrKit.isValid(value) ? 0 : value;
    }

    public int getRepeatCount() {
        return this.repeatCount;
    }

    public int getEffectOption() {
        return this.effectParam;
    }

    public int getAfterColor() {
        int value = AttrKit.getInt(others, 16575);
        return !AttrKit.isValid(value) ? -1 : value;
    }

    public int getAfterAction() {
        int value = AttrKit.getInt(others, 16578);
        return !AttrKit.isValid(value) ? -1 : value;
    }

    /**
     * Values above 4 are reset to 2 and stored.
     */
    public int getDrawMode() {
        if (this.drawMode > 4) {
            this.drawMode = 2;
        }
        return this.drawMode;
    }

    public void setTimeOffset(float timeOffset) {
        this.timeOffset = timeOffset;
    }

    public void setAnimType(int animType) {
        this.animType = animType;
    }

    public void setIntAttr(int key, int value) {
        others = AttrKit.setInt(others, key, value, false);
    }

    public void setSmoothStart(boolean value) {
        others = AttrKit.setInt(others, 16130, value ? 1 : 0, false);
    }

    public void setEffectAmount(float amount) {
        others = AttrKit.setFloat(others, 16118, amount, false);
    }

    public void setDrawMode(int drawMode) {
        this.drawMode = drawMode;
    }

    public void setSmoothEnd(boolean value) {
        others = AttrKit.setInt(others, 16131, value ? 1 : 0, false);
    }

    public boolean isReverseOrder() {
        return this.reverseOrder;
    }

    @Override
    public DoorsObject clone(DoorsRecord source, int sourceIndex, DoorsRecord target, int targetIndex, int flags) {
        if (this.animContext == null && source != null) {
            this.animContext = source.getMainRecord();
        }
        TextAnimation copy = (TextAnimation) super.clone(source, sourceIndex, target, targetIndex, flags);
        if (target != null) {
            copy.setAnimContext(target.getMainRecord());
        }
        copy.releaseResources();
        return copy;
    }

    @Override
    public Object clone() {
        TextAnimation copy = (TextAnimation) super.clone();
        if (others != null) {
            copy.setOthers(others.clone());
        }
        copy.releaseResources();
        return copy;
    }

    /**
     * Start times above 86399 are reported as 0; `startTime` itself is not changed.
     */
    public float getValidStartTime() {
        float start = this.startTime;
        return start > 86399.0F ? 0.0F : start;
    }

    public void setDelay(float delay) {
        others = AttrKit.setFloat(others, 16143, delay, false);
    }

    /**
     * Maps the repeat code to a count: 1 to 5 give 2, 3, 4, 5 and 10. Code 0 and every other code,
     * including looping 6 and 7, leave `repeatCount` at 0.
     */
    public void setRepeatType(int type) {
        this.repeatType = type;
        this.repeatCount = 0;
        switch (type) {
            case 0:
                this.repeatCount = 0;
                break;
            case 1:
                this.repeatCount = 2;
                break;
            case 2:
                this.repeatCount = 3;
                break;
            case 3:
                this.repeatCount = 4;
                break;
            case 4:
                this.repeatCount = 5;
                break;
            case 5:
                this.repeatCount = 10;
                break;
            default:
                break;
        }
    }

    /**
     * Turning auto-reverse on doubles the played length as a custom duration, and turning it off
     * halves it, so 2 seconds becomes 4. Setting the current value again changes nothing.
     */
    public void setAutoReverse(boolean value) {
        boolean reverse = isAutoReverse();
        float duration;
        if (reverse && !value) {
            duration = (this.playEnd - this.startTime) / 2.0F;
        } else {
            if (reverse || !value) {
                return;
            }
            duration = (this.playEnd - this.startTime) * 2.0F;
        }
        setCustomDuration(duration);
        others = AttrKit.setInt(others, 16132, value ? 1 : 0, false);
    }

    @Override
    public void dispose() {
        releaseResources();
        FontGraphics graphics = this.compositeState;
        if (graphics != null) {
            graphics.dispose();
            this.compositeState = null;
        }
        this.timeline = null;
    }

    /**
     * Values above 7 are clamped to 7 and stored.
     */
    public int getRepeatType() {
        if (this.repeatType > 7) {
            this.repeatType = 7;
        }
        return this.repeatType;
    }

    public void setWordDelayPercent(float percent) {
        others = AttrKit.setFloat(others, 16151, percent, false);
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public void setAnimateBackground(boolean value) {
        others = AttrKit.setInt(others, 16137, value ? 1 : 0, false);
    }

    public int getPlayCount() {
        return this.playCount;
    }

    /**
     * Moves `endTime` to `startTime + duration` and switches `speed` to -1, so `setSpeed` and
     * `reset` keep this length; `playEnd` is not touched here.
     */
    public void setCustomDuration(float duration) {
        this.customDuration = duration;
        this.speed = -1;
        this.endTime = this.startTime + duration;
    }

    /**
     * Codes 0 to 3 give 5, 3, 2 and 1 seconds, 4 to 6 half a second, and codes above 6 act as 4.
     * Code -1 reuses a positive `customDuration`. Fixed codes also copy `endTime` into `playEnd`;
     * -1 leaves `playEnd` as it was.
     */
    public void setSpeed(int value) {
        if (value > 6) {
            value = 4;
        }
        this.speed = value;
        if (value == 0) {
            this.endTime = this.startTime + 5.0F;
        } else if (value == 1) {
            this.endTime = this.startTime + 3.0F;
        } else if (value == 2) {
            this.endTime = this.startTime + 2.0F;
        } else if (value == 3) {
            this.endTime = this.startTime + 1.0F;
        } else if (value == 4 || value == 5 || value == 6) {
            this.endTime = this.startTime + 0.5F;
        } else if (value == -1) {
            float custom = this.customDuration;
            if (custom > 0.0F) {
                this.endTime = this.startTime + custom;
            }
        }
        if (value != -1) {
            this.playEnd = this.endTime;
        }
    }

    public void setDimAfter(boolean value) {
        others = AttrKit.setInt(others, 16138, value ? 1 : 0, false);
    }

    public int getSpeed() {
        return this.speed;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setAfterPrevious(boolean value) {
        others = AttrKit.setInt(others, 16019, value ? 1 : 0, false);
    }

    @Override
    public int getAttrType() {
        return 0;
    }

    @Override
    public byte[] getBytes(DoorsRecord record, int index) {
        return null;
    }

    @Override
    public long getDoorsObjectSize(int index) {
        return 0L;
    }

    @Override
    public int getDoorsObjectType() {
        return 2293760;
    }

    @Override
    public int getInternalType() {
        return 2293760;
    }

    /**
     * Values above 2 are reset to 0 and stored.
     */
    public int getDirection() {
        if (this.direction > 2) {
            this.direction = 0;
        }
        return this.direction;
    }

    /**
     * Id of the kind-49 object that `renderFrames` uses as the motion path.
     */
    public void setPathObjectId(int id) {
        others = AttrKit.setInt(others, 16115, id, false);
    }

    public void setPlayFully(boolean value) {
        others = AttrKit.setInt(others, 16144, value ? 1 : 0, false);
    }

    /**
     * Path rotation setting used by `renderFrames` for path tangents; 0 when unset.
     */
    public int getPathRotation() {
        int value = AttrKit.getInt(others, 16433);
        return !AttrKit.isValid(value) ? 0 : value;
    }

    public void setTriggerType(int type) {
        others = AttrKit.setInt(others, 16117, type, false);
    }

    public void setBounceEnd(boolean value) {
        others = AttrKit.setInt(others, 16145, value ? 1 : 0, false);
    }

    public void setScaleAxis(int axis) {
        others = AttrKit.setInt(others, 16119, axis, false);
    }

    public void setHideAfter(boolean value) {
        others = AttrKit.setInt(others, 16147, value ? 1 : 0, false);
    }

    public boolean isFollowPath() {
        int value = AttrKit.getInt(others, 16153);
        return AttrKit.isValid(value) && value == 1;
    }

    public int getPathObjectId() {
        int value = AttrKit.getInt(others, 16115);
        return !AttrKit.isValid(value) ? -1 : value;
    }

    /**
     * A set index takes precedence over `setColorValue` as a colour entry's target.
     */
    public void setColorIndex(int index) {
        others = AttrKit.setInt(others, 16120, index, false);
    }

    public void setLoopUntilNext(boolean loopUntilNext) {
        this.loopUntilNext = loopUntilNext;
    }

    public int getTriggerType() {
        int value = AttrKit.getInt(others, 16117);
        return !AttrKit.isValid(value) ? 2 : value;
    }

    public void setColorValue(int color) {
        others = AttrKit.setInt(others, 16121, color, false);
    }

    public void setStandalone(boolean standalone) {
        this.standalone = standalone;
    }

    /**
     * 1.5 when unset. It is the target for scale, font size, rotation and opacity emphasis
     * effects.
     */
    public float getEffectAmount() {
        float value = AttrKit.getFloat(others, 16118);
        return !AttrKit.isValidFloat(value) ? 1.5F : value;
    }

    /**
     * Returns `effectEndFrame` for a single play, or `frameCount` when looping until the next
     * effect or when the whole range is asked for.
     */
    public int getPlayEndFrame(boolean whole) {
        if (!this.loopUntilNext && !whole) {
            return this.effectEndFrame;
        }
        return this.frameCount;
    }

    /**
     * A valid value replaces every value of a highlight entry in `renderFrames`.
     */
    public void setHighlightFlags(int flags) {
        others = AttrKit.setInt(others, 16122, flags, false);
    }

    /**
     * Reduced modulo 3, so 4 reads as 1; unset gives 0.
     */
    public int getScaleAxis() {
        int value = AttrKit.getInt(others, 16119);
        return AttrKit.isValid(value) ? value % 3 : 0;
    }

    /**
     * ORs new bits into the stored set, with an unset value counting as 0: adding 2 and then 4
     * stores 6.
     */
    public void addHighlightFlags(int flags) {
        int current = getHighlightFlags();
        int value = flags | (!AttrKit.isValid(current) ? 0 : current);
        others = AttrKit.setInt(others, 16122, value, false);
    }

    public void setSkipped(boolean skipped) {
        this.skipped = skipped;
    }

    public int getColorIndex() {
        int value = AttrKit.getInt(others, 16120);
        return !AttrKit.isValid(value) ? -1 : value;
    }

    public void setBuildLevel(int level) {
        others = AttrKit.setInt(others, 16133, level, false);
    }

    public void setSkipRotation(boolean skipRotation) {
        this.skipRotation = skipRotation;
    }

    public int getColorValue() {
        int value = AttrKit.getInt(others, 16121);
        return !AttrKit.isValid(value) ? -1 : value;
    }

    public void setBuildOrder(int order) {
        others = AttrKit.setInt(others, 16134, order, false);
    }

    public void setStopPrevSound(boolean value) {
        others = AttrKit.setInt(others, 16576, value ? 1 : 0, false);
    }

    /**
     * Reads the string that `setText` stored in `animContext`; `animContext` must be set.
     */
    public String getText() {
        int index = AttrKit.getInt(others, 32755);
        return (String) this.animContext.getObject(24, index);
    }

    public void setBuildDelay(int delay) {
        others = AttrKit.setInt(others, 16135, delay, false);
    }

    public int getHighlightFlags() {
        return AttrKit.getInt(others, 16122);
    }

    public void setBuildFlags(int flags) {
        others = AttrKit.setInt(others, 16136, flags, false);
    }

    /**
     * Applies the speed code to the timing and also stores it for `getSpeedSetting`.
     */
    public void setSpeedSetting(int value) {
        setSpeed(value);
        others = AttrKit.setInt(others, 16140, value, false);
    }

    /**
     * Unset counts as true, as in `isSmoothEnd`.
     */
    public boolean isSmoothStart() {
        int value = AttrKit.getInt(others, 16130);
        return !AttrKit.isValid(value) || value == 1;
    }

    public void setAfterAnimation(int value) {
        others = AttrKit.setInt(others, 16141, value, false);
    }

    public boolean isSmoothEnd() {
        int value = AttrKit.getInt(others, 16131);
        return !AttrKit.isValid(value) || value == 1;
    }

    public void setTextLevel(int level) {
        others = AttrKit.setInt(others, 16142, level, false);
    }

    /**
     * Read by `renderFrames` to mirror motion paths and by `setAutoReverse` to decide whether the
     * length changes.
     */
    public boolean isAutoReverse() {
        int value = AttrKit.getInt(others, 16132);
        return AttrKit.isValid(value) && value == 1;
    }

    public int getBuildLevel() {
        int value = AttrKit.getInt(others, 16133);
        return !AttrKit.isValid(value) ? 0 : value;
    }

    public void setSoundId(int id) {
        others = AttrKit.setInt(others, 16574, id, false);
    }

    public int getBuildOrder() {
        int value = AttrKit.getInt(others, 16134);
        return !AttrKit.isValid(value) ? 0 : value;
    }

    public void setRepeatOption(int option) {
        others = AttrKit.setInt(others, 32756, option, false);
    }

    public int getBuildDelay() {
        int value = AttrKit.getInt(others, 16135);
        return !AttrKit.isValid(value) ? 0 : value;
    }

    public void setAmount(int amount) {
        others = AttrKit.setInt(others, 16146, amount, false);
    }

    public int getBuildFlags() {
        int value = AttrKit.getInt(others, 16136);
        return !AttrKit.isValid(value) ? 0 : value;
    }

    public void setDimColorIndex(int index) {
        others = AttrKit.setInt(others, 16148, index, false);
    }

    public void setDimColorValue(int color) {
        others = AttrKit.setInt(others, 16149, color, false);
    }

    public boolean isAnimateBackground() {
        int value = AttrKit.getInt(others, 16137);
        return AttrKit.isValid(value) && value != 0;
    }

    /** The record id the group keeps the effect under. */
    private transient int frameGroup = -1;

    /**
     * Stored as-is for `getFrameGroup`.
     */
    public void setFrameGroup(int id) {
        this.frameGroup = id;
    }

    public int getFrameGroup() {
        return frameGroup;
    }

    /** Frames per second of the show timeline, for converting offsets in frames to seconds. */
    public static final int framesPerUnit = 50;

    /** Start point of the effect in its group and level of group entries. */
    private transient int startIndex;
    /**
     * Returned by `getSpeedFactor`.
     */
    private transient int speedLevel;
    private transient int scaleFrom;
    private transient int textSize;
    private transient int startSpeed;
    private transient int position;
    private transient boolean paused;
    private transient boolean rotateFlag;

    /** 2 when a paragraph is animated, 1 when the text as a whole is, 0 for the whole shape. */
    public int computeTextColorMode() {
        if (this.paragraphIndex > -1) {
            return 2;
        }
        return getTextLevel() > -1 ? 1 : 0;
    }

    /** The time (seconds) at which the effect ends, its time offset included. */
    public float computeProgress() {
        return this.timeOffset + this.playEnd;
    }

    /** Sets the frames of the effect from the show's time step (frames) and loop value. */
    public void setTimeRange(int timeStep, boolean preview, int loopValue) {
        setupFrames(loopValue, preview, timeStep);
    }

    /** The length of the effect, in frames. */
    public int getDuration() {
        // Uses `endTime`, not `playEnd`, so the 0.28-second minimum is not included: 0.1 seconds
        // at 50 fps is 5 frames.
        return Math.round((this.endTime - this.startTime) * framesPerSecond);
    }

    /** The id of the shape a triggered effect plays on (setSourceId); GroupEditor rebuilds nodeId from it. */
    public int getEndOffset() {
        return this.sourceId;
    }

    /** Index of the effect's sound in the document's table. */
    public int getImageIndex() {
        // Reads the same key, 16574, as `getSoundId`.
        int value = AttrKit.getInt(others, 16574);
        return !AttrKit.isValid(value) ? -1 : value;
    }

    /** The first and end word of each paragraph, by paragraph index. */
    public Hashtable<Integer, int[]> getParagraphRanges() {
        WordInfo[] words = this.wordInfos;
        if (words == null) {
            return null;
        }
        Hashtable<Integer, int[]> ranges = new Hashtable<>();
        for (int i = 0; i < words.length; i++) {
            if (words[i] == null) {
                continue;
            }
            int para = words[i].getParaindex();
            int[] range = ranges.get(para);
            if (range == null) {
                ranges.put(para, new int[]{i, i + 1});
            } else {
                range[1] = i + 1;
            }
        }
        return ranges;
    }

    public int getSpeedFactor() {
        return this.speedLevel;
    }

    public void setSpeedLevel(int level) {
        this.speedLevel = level;
    }

    public void setSpeedIndex(int index) {
        setRepeatType(index); // the repeat index: same codes as the binary reader's step (0 none ... 5 ten times, 6/7 until click/slide end)
    }

    public int getStartIndex() {
        return this.startIndex;
    }

    public void setStartIndex(int index) {
        this.startIndex = index;
    }

    /** Whether the shape stays as the last frame left it. */
    public boolean keepsLastFrame() {
        // True unless hide-after is set.
        return !isHideAfter();
    }

    /** Makes the effect ready to play from its start. */
    public void resetState() {
        this.finished = false;
        this.started = false;
        this.currentWord = 0;
        this.pendingReset = false;
        this.paused = false;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isPaused() {
        return this.paused;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return this.position;
    }

    public void setRotateFlag(boolean flag) {
        this.rotateFlag = flag;
    }

    public boolean getRotateFlag() {
        return this.rotateFlag;
    }

    public void setScaleFrom(int from) {
        this.scaleFrom = from;
    }

    public void setStartSpeed(int speed) {
        this.startSpeed = speed;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public void setTextSize(int size) {
        this.textSize = size;
    }

    /** The value the reader keeps with setTextSize (media record 15: slides the media plays across). */
    public int getTextSize() {
        return this.textSize;
    }

    /** Shuffles the order the words are built in (random build). */
    public void shuffleOrder() {
        WordInfo[] words = this.wordInfos;
        if (words == null) {
            return;
        }
        Random random = new Random();
        for (int i = words.length - 1; i > 0; i--) {
            int j = random.nextInt(i + 1);
            WordInfo t = words[i];
            words[i] = words[j];
            words[j] = t;
        }
    }

    /** Moves the word build on to the word of the step. */
    public void updateWordStep(int baseIndex) {
        // Negative indexes are raised to 0.
        this.currentWord = Math.max(0, baseIndex);
    }

    /**
     * The effect option (direction or variant, -1 unset) that setEffectOption stores; the
     * trigger stays in direction (getDirection).
     */
    public int getCurrentFlag() {
        return this.effectParam;
    }

    /** The effect id as set, before prepare swaps paired ids. */
    public int getRawType() {
        return this.animType;
    }

    /** The custom emphasis amount the writers read back (getEffectAmount, key 16118). */
    public float getScaleValue() {
        return getEffectAmount();
    }

    /** The sound the effect plays (setSoundId); -1 when none is set. */
    public int getSoundId() {
        int value = AttrKit.getInt(others, 16574);
        return !AttrKit.isValid(value) ? -1 : value;
    }

    // The values below are kept as the file readers set them (highlightIndex has no reader since the
    // writers read the dim colour index); -1 (false) is the choice for "not set".
    private int alignIndex = -1;
    private int highlightIndex = -1;
    private int presetIndex = -1; // the emphasis size step; -1 also means a custom amount (getEffectAmount)
    private int targetId = -1;
    private boolean reversed;
    private boolean automatic;
    private int customSound = -1;

    /**
     * The effect's own sound: its index in the document's shared sound list (set with sound id
     * -1 by the readers), or -1 for none; as ShapeGroup2 keeps a transition's custom sound.
     */
    public int getCustomSound() {
        return this.customSound;
    }

    /**
     * -1 means no own sound.
     */
    public void setCustomSound(int soundIndex) {
        this.customSound = soundIndex;
    }

    public void setAlignIndex(int index) {
        this.alignIndex = index;
    }

    public int getAlignIndex() {
        return this.alignIndex;
    }

    public void setHighlightIndex(int index) {
        this.highlightIndex = index;
    }

    public void setPresetIndex(int index) {
        this.presetIndex = index;
    }

    public int getPresetIndex() {
        return this.presetIndex;
    }

    /** The id of the object the effect plays on. */
    public void setTargetId(int id) {
        this.targetId = id;
    }

    public int getTargetId() {
        return this.targetId;
    }

    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    public boolean isReversed() {
        return this.reversed;
    }

    // choice: the binary reader sets this from the fAutomatic byte of the paragraph build record
    // (ShapeRecordParser 11017, with the delay as the start time) and the draw record flag bit 2;
    // DocumentWriter writes it back in the same slot before the delay, and AnimationWriter writes
    // advAuto from it.
    /** Whether the build advances by itself after the delay held as the start time. */
    public void setBoolAttrG(boolean automatic) {
        // Stored in `automatic`, which `isAutoLoop` returns.
        this.automatic = automatic;
    }

    public boolean isAutoLoop() {
        return this.automatic;
    }

    // choice: one slot of the paragraph build record: the binary readers set it from flags bit 0
    // (RecordReader) and the b2 byte (ShapeRecordParser 11017); DocumentWriter writes it back as
    // the second char of that record. Kept apart from reverseOrder.
    private boolean colorLocked;

    /**
     * Stored in `colorLocked`, which `isColorLocked` returns.
     */
    public void setBoolAttrI(boolean value) {
        this.colorLocked = value;
    }

    public boolean isColorLocked() {
        return this.colorLocked;
    }

    // Names the binary slide-show reader and writer (ShapeRecordParser, DocumentWriter) use for the
    // members above.

    /** The effect id within its effect type (font size 3, font 4, style 6, transparency 7, ...). */
    public int getShapeType() {
        return getRawType();
    }

    /** The effect id that the preset records are written for. */
    public int getPresetType() {
        return getRawType();
    }

    /** The variant (subtype) of the effect. */
    public int getVariant() {
        return getEffectOption();
    }

    /** The custom emphasis value (font size factor, transparency), read back by getScaleValue. */
    public void setFloatAttrC(float value) {
        // Uses the same key as `setEffectAmount`, so it also changes the targets that
        // `renderFrames` derives from the amount.
        setEffectAmount(value);
    }

    /** How a media effect plays: 0 from the start, 1 play, 2 from getFlagValue seconds. */
    public void setPlayMode(int mode) {
        // Stored in `alignIndex`, the same field that `setAlignIndex` writes and `getAlignIndex`
        // reads.
        setAlignIndex(mode);
    }

    private int playStart;

    /** The second a media effect of play mode 2 starts from. */
    public void setPlayStart(int start) {
        this.playStart = start;
    }

    /**
     * Returns `playStart`, as set by `setPlayStart`.
     */
    public int getFlagValue() {
        return this.playStart;
    }

    private transient int startOffset;

    /** The build step (segment) of the slide that the writer puts the effect in. */
    public void setStartOffset(int offset) {
        this.startOffset = offset;
    }

    public int getStartOffset() {
        return this.startOffset;
    }

    /*
     * Media play settings of the 61757 record: when to stop (0 on the loop record, 2 after a
     * number of slides; property 240), volume in percent (352), hide while not playing (288) and
     * play automatically (368). The reader and the writer (writeShapes) keep them here.
     */
    private int stopMode = 1; // choice: 1, the reader's default
    private int volume = 50;
    private boolean hideWhileIdle;
    private boolean autoPlay;

    /**
     * Stored in `stopMode`, which `getBoundsIndex` returns.
     */
    public void setCharSpacing(int mode) {
        this.stopMode = mode;
    }

    public int getBoundsIndex() {
        return this.stopMode;
    }

    /**
     * Stored in `volume`, which `getLoopFlag` returns.
     */
    public void setSpacing(int percent) {
        this.volume = percent;
    }

    public int getLoopFlag() {
        return this.volume;
    }

    /**
     * Stored in `hideWhileIdle`, which `isZeroSpeed` returns.
     */
    public void setBoolAttrE(boolean hide) {
        this.hideWhileIdle = hide;
    }

    public boolean isZeroSpeed() {
        return this.hideWhileIdle;
    }

    /**
     * Stored in `autoPlay`, which `isLoopable` returns.
     */
    public void setBoolAttrJ(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public boolean isLoopable() {
        return this.autoPlay;
    }

    /*
     * Settings the UOF 1.0 reader (SlideshowParser) gives an effect: the id of the shape whose
     * click starts it (-1 when none), and the media play flags of its p0146/p0147 children.
     */
    private int triggerShape = -1;
    private boolean rewindWhenDone;
    private boolean loopUntilStopped;

    /** The id of the shape whose click starts the effect, -1 when it has none. */
    public void setTriggerShape(int id) {
        this.triggerShape = id;
    }

    /** Whether the media rewinds when it has played. */
    public void setRewindWhenDone(boolean value) {
        this.rewindWhenDone = value;
    }

    /** Whether the media loops until it is stopped. */
    public void setLoopUntilStopped(boolean value) {
        this.loopUntilStopped = value;
    }

    /*
     * The id of the shape an effect filed under a trigger shape plays on (set when the effect is filed
     * under a trigger, not transient; read back by getEndOffset, from which GroupEditor rebuilds nodeId).
     */
    private int sourceId = -1;

    /** The id of the shape a triggered effect plays on. */
    public void setSourceId(int id) {
        // Returned by `getEndOffset`.
        this.sourceId = id;
    }

    /*
     * The UOF reader (SlideshowParser) marks an effect whose text build gives an interval between
     * the words or letters (the build's delay attribute); only set, kept as read.
     */
    private boolean textDelayEnabled;

    /** Whether the effect's text build carries its own interval between words or letters. */
    public void setTextDelayEnabled(boolean enabled) {
        this.textDelayEnabled = enabled;
    }
}
