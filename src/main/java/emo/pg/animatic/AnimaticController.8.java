package emo.pg.animatic;

import android.view.KeyEvent;
import com.android.a.a.ae;
import com.android.a.a.ag;
import com.android.a.a.d_2;
import emo.commonkit.font.FontGraphics;
import emo.commonkit.ink.PathView;
import emo.commonkit.media.PlaceholderMediaObject;
import emo.commonkit.media.PlayableMedia;
import emo.draw.animation.data.TransitionTable;
import emo.pg.model.PresentationModel;
import emo.pg.model.group.Slide;
import java.util.Hashtable;
import java.util.Vector;

public class AnimaticController implements ShapeAdjuster, PlayController {

    private SlideView view2;
    private AnimaticView animator;
    private PathView canvas;
    private PresentationModel document;
    public int currentIndex;
    private int currentIndex2;
    private int pageIndex = -1;
    private int[] pageIndexes;
    private Vector<Integer> animatedIndexes;
    private int canvasWidth;
    private int canvasHeight;
    private int offsetX2;
    private int offsetY2;
    private int bufferDepth;
    private com.android.a.a.e.e bufferA;
    private com.android.a.a.e.e bufferB;
    private FontGraphics bitmapCanvas3;
    private int mode;
    private int counter;
    public boolean advancing;
    private int playState;
    private int elapsed;
    private int typeBase;
    private int subBase;
    private int effectFlags;
    private int frameIndex;
    private int baseIndex;
    private float[] offsetsA, offsetsB;
    private int frameCount = 18;
    private ag[] frameShapes;
    private float[] scales;
    private float[] scaleFactors;
    private float[] fadeScales;
    private boolean initialized;
    private boolean animating, painting;
    private ae clip;
    private ae frameRect;

    /**
     * Per-slide state, keyed by the slide's hash code.
     */
    private Hashtable<Integer, SlideShowState> gMap;
    private int subtype;
    public float rate;
    public int currentTransformTag = -1;
    public boolean finished;
    private boolean completed2;
    private int displayState;
    private com.android.a.a.e.e backBuffer;

    @Override
    public void onKey(int keyCode, KeyEvent event) {
        if (animator != null) {
            animator.handleKey(keyCode, event);
        }

    }

    /**
     * Jumps to the given page.
     *
     * @param offsetIndex the target page
     * @param gotoBack    whether the jump goes backwards
     */
    public void jumpTo(int offsetIndex, boolean gotoBack) {
        animating = false;
        advancing = false;
        if (offsetIndex < 0) {
            offsetIndex = 0;
        }
        boolean sameSlide = false;
        // A backward jump uses the page index as given. A forward jump maps the position through
        // the page index table, whose entries are one-based, so it subtracts one.
        int tmpIndex = gotoBack ? offsetIndex : pageIndexes[offsetIndex] - 1;
        // jumping to the page that is already shown
        if (currentIndex2 < pageIndexes.length && tmpIndex == pageIndex) {
            setDisplayState(3);
            if (bufferDepth == 0 && (counter == 0 || counter == 17))
                return;
            if (animator == null) {
                return;
            }
            sameSlide = true;
        }

        if (getPlayMode() == 1) {
            finishStep();
        }
        baseIndex = 0;
        if (gotoBack) {
            // drop the stored state of the slides that are stepped back over
            if (currentIndex2 >= 0) {
                int slideIndex = currentIndex2;
                for (int i = offsetIndex + 1; i <= slideIndex; i++) {
                    Slide slide = document.getSlide(i);
                    if (slide != null) {
                        int id = slide.hashCode();
                        if (gMap != null && gMap.get(id) != null) {
                            gMap.remove(id);
                        }
                    }
                }
            }
            // The loop searches for the table entry that points at the target page. If the last
            // entry is reached without a match, it falls back to the entry for the current page.
            // If neither matches, the current position is left unchanged.
            int i = 0;
            for (; i < pageIndexes.length; i++) {
                if (pageIndexes[i] == offsetIndex + 1) {
                    currentIndex2 = i;
                    break;
                }
                // target not found: fall back to the current page
                if (i == pageIndexes.length - 1) {
                    for (int j = 0; j < pageIndexes.length; j++) {
                        if (pageIndexes[j] == pageIndex + 1) {
                            currentIndex2 = j;
                            break;
                        }
                    }
                }
            }
        } else {
            currentIndex2 = offsetIndex;
        }
        // A missing slide ends the jump after the position fields are updated. In that case
        // nothing is advanced or rendered.
        Slide slide = document.getSlide(tmpIndex);
        if (slide == null) {
            return;
        }
        elapsed = currentIndex2;
        advance(false, true, false);
        displayPage(slide, mode, false);
        renderFrame(null, bufferA, tmpIndex, sameSlide);
    }

    /**
     * Draws one frame of the slide transition.
     */
    public synchronized void drawFrame(FontGraphics graphics) {
        // The painting flag blocks re-entrant drawing while a frame is already being painted.
        // Every path that sets it must clear it again before returning.
        if (completed2 || painting) {
            return;
        }
        if (!animator.isRunning()) {
            return;
        }
        painting = true;

        if (playState == 3) {
            FontGraphics graph2 = this.bitmapCanvas3;
            if (counter != 0 && counter != 17) {
                // Transition code 18 only clears the canvas once to the fill colour. It then runs
                // a plain 18-frame count with no movement or clipping.
                if (counter == 18) {
                    if (!initialized) {
                        graph2.setColor(com.android.a.a.g.j);
                        graph2.fillRect(0, 0, offsetX2, offsetY2);
                        frameCount = 18;
                        initialized = true;
                        frameIndex = 0;
                    }
                } else {
                    if (!initialized) {
                        frameCount = 36;
                        initialized = true;
                        typeBase = counter * 3;
                        subBase = subtype * 3;
                        float[] offsets;
                        frameIndex = 0;
                        effectFlags = TransitionTable.effects[typeBase];
                        if (frameRect == null) {
                            frameRect = new ae(0, 0, canvasWidth, canvasHeight);
                        } else {
                            frameRect.a(0, 0, canvasWidth, canvasHeight);
                        }
                        if (subBase != 0) {
                            int[] arr = TransitionTable.paths[TransitionTable.effects[subBase + 1]];
                            offsets = RecordUtil.mapPath(arr, 3, frameRect, frameRect);
                            offsetsB = RecordUtil.buildTrack(frameRect.a, frameRect.b, 0, 100,
                                    offsets, frameCount, false);
                        }

                        // movement
                        if ((effectFlags & 1) != 0) {
                            if (counter == 7) {
                                int[] arr = TransitionTable.paths[1];
                                float[] movDt = RecordUtil.mapPath(arr, 3, frameRect, frameRect);
                                offsetsA = RecordUtil.buildTrack(frameRect.a, frameRect.b, 0, 100,
                                        movDt, frameCount, false);

                                arr = TransitionTable.paths[2];
                                movDt = RecordUtil.mapPath(arr, 3, frameRect, frameRect);
                                offsetsB = RecordUtil.buildTrack(frameRect.a, frameRect.b, 0, 100,
                                        movDt, frameCount, false);
                            } else if (counter == 8) {
                                int[] arr = TransitionTable.paths[3];
                                float[] movDt = RecordUtil.mapPath(arr, 3, frameRect, frameRect);
                                offsetsA = RecordUtil.buildTrack(frameRect.a, frameRect.b, 0, 100,
                                        movDt, frameCount, false);

                                arr = TransitionTable.paths[0];
                                movDt = RecordUtil.mapPath(arr, 3, frameRect, frameRect);
                                offsetsB = RecordUtil.buildTrack(frameRect.a, frameRect.b, 0, 100,
                                        movDt, frameCount, false);
                            } else {
                                int[] arr = TransitionTable.paths[TransitionTable.effects[typeBase + 1]];
                                offsets = RecordUtil.mapPath(arr, 3, frameRect, frameRect);
                                offsetsA = RecordUtil.buildTrack(frameRect.a, frameRect.b, 0, 100,
                                        offsets, frameCount, false);
                            }
                        }

                        // clip type
                        if ((effectFlags & 0x10) != 0) {
                            if (counter == 7 || counter == 8) {
                                frameShapes = RecordUtil.buildClipShapes(TransitionTable.effects[typeBase + 2], 2, frameRect);
                            } else {
                                frameShapes = RecordUtil.buildClipShapes(TransitionTable.effects[typeBase + 2], frameCount, frameRect);
                            }
                        }

                        // rotation angles
                        if ((effectFlags & 2) != 0) {
                            scales = new float[frameCount];
                            // The angles cover two full turns, 4π, spread over the frame count.
                            // With 36 frames each step is π/9 radians. Frame 0 is already one step
                            // in, and the last frame lands exactly on 4π.
                            double step = (4 * Math.PI) / frameCount;
                            for (int i = 0; i < frameCount; i++) {
                                scales[i] = (float) ((i + 1) * step);
                            }
                        }

                        // zoom factors
                        if ((effectFlags & 4) != 0) {
                            scaleFactors = new float[frameCount];
                            // The zoom grows linearly to full size. With 36 frames, frame 0 is
                            // scaled by 1/36 and the last frame by exactly 1.0. The first frame is
                            // never drawn at zero size.
                            float step = 1.0f / frameCount;
                            for (int i = 0; i < frameCount; i++) {
                                scaleFactors[i] = (i + 1) * step;
                            }
                        }

                        // fade
                        if ((effectFlags & 0x100) != 0) {
                            // A fade shortens the transition to 3 frames. This happens after the
                            // rotation and zoom arrays were sized with the old count, so only
                            // their first three entries are used. The fade scales come out as 1/3,
                            // 2/3 and 1.
                            frameCount = 3;
                            float radius = 0, drt = 1.0f / 3;
                            fadeScales = new float[3];
                            // The loop is bounded by the new count of 3, which matches the fixed
                            // array length.
                            for (int i = 0; i < frameCount; i++) {
                                fadeScales[i] = radius += drt;
                            }

                            if (counter == 21) {
                                graph2.setColor(com.android.a.a.g.j);
                                graph2.fillRect(0, 0, offsetX2, offsetY2);
                            }
                        }
                    }

                    if (graph2 != null) {
                        if (counter != 7 && counter != 8) {
                            if (frameIndex <= frameCount - 1) {
                                com.android.a.a.d.a savedMatrix = graph2.getTransform();
                                Object state = d_2.a(graph2);

                                // The secondary track is skipped in display state 3. That state is
                                // set by jumpTo when the target page is already showing.
                                if (subBase != 0 && displayState != 3) {
                                    if (offsetsB != null) {
                                        graph2.translate(offsetsB[frameIndex * 2],
                                                offsetsB[frameIndex * 2 + 1]);
                                    }
                                    d_2.a(graph2, clip);
                                }

                                if (offsetsA != null) {
                                    graph2.translate(offsetsA[frameIndex * 2],
                                            offsetsA[frameIndex * 2 + 1]);
                                    d_2.a(graph2, clip);
                                }

                                if (frameShapes != null) {
                                    ag shape;
                                    // The shape list can be shorter than the frame count. Effects
                                    // 7 and 8 build only two shapes, so later frames reuse the
                                    // last shape rather than index past the end.
                                    if (frameIndex < frameShapes.length) {
                                        shape = frameShapes[frameIndex];
                                    } else {
                                        shape = frameShapes[frameShapes.length - 1];
                                    }

                                    d_2.a(graph2, shape);
                                    // one-directional wipes: clip to the strip between this and the neighbouring frame
                                    if ((effectFlags & 0x10) != 0) {
                                        // Strip clipping depends on the shape kind stored in the
                                        // table. Kinds 2 and 4 compare against the previous frame,
                                        // so frame 0 has no strip. Kinds 3 and 5 compare against
                                        // the next frame, so they stop two frames before the end
                                        // to keep the next index in range.
                                        if (TransitionTable.effects[typeBase + 2] == 2) {
                                            if (frameIndex > 0) {
                                                ag shape2 = frameShapes[frameIndex - 1];
                                                ae rect1 = shape.getBounds();
                                                // The strip height is the vertical distance between
                                                // this frame's shape and the previous one, plus one
                                                // pixel. The extra pixel avoids a gap between
                                                // consecutive strips.
                                                int dy = (int) Math.abs(rect1.b() - shape2.getBounds().b());
                                                d_2.a(graph2, (int) rect1.a(),
                                                        (int) rect1.b(),
                                                        (int) rect1.d(), dy + 1);
                                            }
                                        } else if (TransitionTable.effects[typeBase + 2] == 3) {
                                            if (frameIndex < frameCount - 2) {
                                                ag shape2 = frameShapes[frameIndex + 1];
                                                ae rect1 = shape.getBounds();
                                                // The strip width is the horizontal distance to the
                                                // next frame's shape, plus one pixel of overlap.
                                                int dx = (int) Math.abs(rect1.a() - shape2.getBounds().a());

                                                d_2.a(graph2, (int) rect1.a(),
                                                        (int) rect1.b(),
                                                        dx + 1, (int) rect1.c());
                                            }
                                        } else if (TransitionTable.effects[typeBase + 2] == 4) {
                                            if (frameIndex > 0) {
                                                ag shape2 = frameShapes[frameIndex - 1];
                                                ae rect1 = shape.getBounds();
                                                int dx = (int) Math.abs(rect1.a() - shape2.getBounds().a());

                                                d_2.a(graph2, (int) rect1.a(),
                                                        (int) rect1.b(),
                                                        dx + 1, (int) rect1.c());
                                            }
                                        } else if (TransitionTable.effects[typeBase + 2] == 5) {
                                            if (frameIndex < frameCount - 2) {
                                                ag shape2 = frameShapes[frameIndex + 1];
                                                ae rect1 = shape.getBounds();
                                                int dy = (int) Math.abs(rect1.b() - shape2.getBounds().b());

                                                d_2.a(graph2, (int) rect1.a(),
                                                        (int) rect1.b(),
                                                        (int) rect1.d(), dy + 1);
                                            }
                                        }
                                    }
                                }

                                // past the middle of a rotation the image is drawn unrotated and unscaled
                                boolean transformed = true;
                                if (scales != null) {
                                    // Rotation is applied only through the first half of the
                                    // frames. With 36 frames, indexes up to 18 are rotated. From
                                    // index 19 on, the back buffer is stretched to the view size,
                                    // so the image is drawn unrotated.
                                    if (frameIndex > (int) (frameCount * 0.5)) {
                                        graph2.drawImage(backBuffer, 0, 0, animator.getWidth(), animator.getHeight(), null);
                                        transformed = false;
                                    } else {
                                        graph2.rotate(scales[frameIndex], frameRect.o(), frameRect.p());
                                    }
                                }
                                if (transformed && scaleFactors != null) {
                                    // The scale is applied around the rectangle's reference point.
                                    // The transform is moved there, scaled, and moved back, so the
                                    // zoom does not drift toward the origin.
                                    graph2.translate(frameRect.o(), frameRect.p());
                                    graph2.scale(scaleFactors[frameIndex], scaleFactors[frameIndex]);
                                    graph2.translate(-frameRect.o(), -frameRect.p());
                                }
                                graph2.drawImage(backBuffer, 0, 0, null);

                                // The transform and clip are restored after every frame. The next
                                // frame's translation and rotation must start from the untouched
                                // state, not add on to this one.
                                graph2.setTransform(savedMatrix);
                                d_2.a(graph2, state);
                            }
                        } else {
                            // effects 7 and 8 move two halves, each clipped to its own shape
                            if (frameIndex < frameCount && frameIndex != 0 && offsetsA != null && offsetsB != null) {
                                com.android.a.a.d.a savedMatrix = graph2.getTransform();
                                Object state = d_2.a(graph2);

                                graph2.translate(offsetsA[frameIndex * 2],
                                        offsetsA[frameIndex * 2 + 1]);

                                // The clip is set after the translation, so the shape moves
                                // together with its half of the image.
                                d_2.a(graph2, frameShapes[0]);
                                graph2.drawImage(backBuffer, 0, 0, animator.getWidth(), animator.getHeight(), null);
                                graph2.setTransform(savedMatrix);
                                d_2.a(graph2, state);

                                savedMatrix = graph2.getTransform();
                                state = d_2.a(graph2);
                                graph2.translate(offsetsB[frameIndex * 2],
                                        offsetsB[frameIndex * 2 + 1]);

                                d_2.a(graph2, frameShapes[1]);
                                graph2.drawImage(backBuffer, 0, 0, animator.getWidth(), animator.getHeight(), null);
                                graph2.setTransform(savedMatrix);
                                d_2.a(graph2, state);
                            }
                        }
                    }
                }
            } else if (!initialized) {
                frameCount = 18;
                frameIndex = 18 - 3;
                initialized = true;
            }
        }

        // Both the frame counter and the frame count drive the end of the transition. While the
        // counter stays below the count, the in-progress buffer is shown. Once it reaches the
        // count, the finished back buffer is shown instead. For an 18-frame transition, frame
        // indexes 18 to 20 only repaint the final image. The reset below runs when the index
        // reaches 21.
        if (++frameIndex < frameCount) {
            graphics.drawImage(bufferB, 0, 0, null);
        } else {
            graphics.drawImage(backBuffer, 0, 0, null);
            playState = 0;
            // a few extra frames before the transition is reset
            if (frameIndex < frameCount + 3) {
                painting = false;
                return;
            }
        }

        // This is the cleanup at the end of a transition. It stops the animator, drops all
        // per-transition tracks and tables, and restores the default 18-frame count. The next
        // transition then rebuilds everything from scratch.
        if (playState != 3) {
            animator.animator.stop();
            offsetsA = null;
            frameShapes = null;
            scales = null;
            scaleFactors = null;
            fadeScales = null;
            offsetsB = null;
            frameIndex = 0;
            frameCount = 18;
            initialized = false;
            // Showing is switched back on only when there is pending build work, a list of
            // animated indexes, or a play type of 2.
            if (bufferDepth > 0 || animatedIndexes != null || document.clearElements().getPlayType() == 2) {
                setShowing(true);
            }
        }
        painting = false;
    }

    private class ClickAction {
        private PlayableMedia shape;
        private PlaceholderMediaObject task;
        private int maxCount, clickCount, duration;

        public ClickAction(PlayableMedia shape, int clickcount,
                           int duration) {
            this.shape = shape;
            maxCount = clickcount;
            this.clickCount = 0;
            this.duration = duration;
        }

        public ClickAction(PlaceholderMediaObject task, int clickcount,
                           int duration) {
            this.task = task;
            maxCount = clickcount;
            clickCount = 0;
            this.duration = duration;
        }

        private PlayableMedia getShape() {
            return shape;
        }

        private PlaceholderMediaObject getTask() {
            return task;
        }

        /**
         * The step counter is incremented before the value is returned, so the first call returns
         * 1.
         */
        private int nextStep() {
            return ++clickCount;
        }
    }

    public interface PlayListener {
        void onStart();

        void onStep(int position);

        void onPause();

        void onCancel();
    }
}
