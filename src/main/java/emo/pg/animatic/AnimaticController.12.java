package emo.pg.animatic;

import android.graphics.Matrix;
import com.android.a.a.ae;
import com.android.a.a.ag;
import com.android.a.a.d.n;
import emo.commonkit.ShapeUtils2;
import emo.commonkit.ink.PathView;
import emo.commonkit.media.PlaceholderMediaObject;
import emo.commonkit.media.PlayableMedia;
import emo.editor.control.EditableObject;
import java.util.Hashtable;

public class AnimaticController implements ShapeAdjuster, PlayController {
    private static final int INDEX_DURATION     = 3;
    private static final int INDEX_X            = 6;
    private static final int INDEX_Y            = 7;
    private static final int INDEX_W            = 8;
    private static final int INDEX_H            = 9;
    private static final int INDEX_DURATION2    = 13;

    private boolean hasAnimations;
    private SlideView view2;
    private PathView pathView;
    /** 缓存的边界 */
    private Hashtable<Integer, com.android.a.a.ae> boundsCache;
    private int[] cachedIndex;
    /** 待累加到位置上的偏移量 */
    private Hashtable<Integer, int[]> indexMap;
    private int count;
    private com.android.a.a.d.n context;
    private EditableObject[] fonts;
    /** 各对象的边界 */
    private com.android.a.a.ag[] animations;
    private int[][] shapeFlags;
    private int[][] cellData;
    /** 下标到边界数组下标的映射 */
    private Hashtable<Integer, Integer> idMap;
    public Matrix matrix;
    public float fontSize;
    public double delay2;
    public boolean hidden;
    public boolean mirrored;
    private double scaleX = 1.0;
    private double scaleY = 1.0;

    public com.android.a.a.ag[] getBounds2() {
        if (fonts == null)
            return null;

        // Bounds are built lazily once and then reused until the array is replaced.
        if (animations == null) {
            int length = fonts.length;

            animations = new com.android.a.a.ag[length];
            for (int i = 0; i < length; i++) {
                if (fonts[i] == null)
                    continue;
                // Entries with a null object stay null in the returned array.
                animations[i] = boundsCache.get(getStepIndex(fonts[i].getId()));
                // 缓存中没有时根据对象形状计算边界
                if (animations[i] == null)
                    animations[i] = ShapeUtils2.transformShape(fonts[i].getShape(), scaleX, scaleY, context).getBounds();
            }
        }

        return animations;
    }

    public int getCount() {
        return count;
    }

    public boolean isReady() {
        return hasAnimations;
    }

    public SlideView getSlideView() {
        return view2;
    }

    protected void applyPendingOffsets() {
        if (cachedIndex != null) {
            int length = cachedIndex.length;
            for (int i = 0; i < length; i++) {
                int index = cachedIndex[i];

                int[] cellData = this.cellData[index];
                if (cellData != null) {
                    // 每组三项中，第一项小于 2 时用第三项覆盖第二项
                    if (cellData[INDEX_DURATION] < 2) {
                        cellData[INDEX_DURATION + 1] = cellData[INDEX_DURATION + 2];
                    }
                    if (cellData[INDEX_DURATION2] < 2) {
                        cellData[INDEX_DURATION2 + 1] = cellData[INDEX_DURATION2 + 2];
                    }

                    int stepsCount = cellData.length;
                    // Each repeating group after the first 20 entries spans 10 ints, with the flag
                    // at offset 23 and its pair at 24 and 25; a 45-entry array gives 45/10-2 = 2
                    // groups, checked at 23 and 33. Arrays of 20 or fewer entries skip this loop.
                    int count = stepsCount > 20 ? stepsCount / 10 - 2 : 0;
                    for (int i2 = 0; i2 < count; i2 ++) {
                        int n = i2 * 10;
                        // Same rule as the two fixed slots above: a flag below 2 makes the next
                        // entry take the value two past the flag.
                        if (cellData[n + 23] < 2) {
                            cellData[n + 24] = cellData[n + 25];
                        }
                    }
                }

                // Both the offsets and the bounds refresh are skipped when there are no pending
                // offsets.
                if (indexMap != null && indexMap.size() > 0) {
                    int[] pos = indexMap.get(index);
                    if (pos != null) {
                        shapeFlags[index][INDEX_X] += pos[0];
                        shapeFlags[index][INDEX_Y] += pos[1];
                        // Offsets with more than two entries must carry four, as width and height
                        // are then read from slots 2 and 3.
                        if (pos.length > 2) {
                            shapeFlags[index][INDEX_W] += pos[2];
                            shapeFlags[index][INDEX_H] += pos[3];
                        }
                    }

                    if (idMap != null) {
                        Integer value = idMap.get(index);
                        if (value != null && animations != null) {
                            // Translates the cached bounds by the full current position, not just
                            // the pending offset, so it runs after the position is updated.
                            animations[value] = com.android.a.a.d.a.getTranslateInstance(shapeFlags[index][INDEX_X], shapeFlags[index][INDEX_Y]).createTransformedShape(
                                    animations[value]);
                        }
                    }
                }
            }

            // Offsets are consumed once; clearing them keeps a later call from adding the same
            // shift again.
            if (indexMap != null) {
                indexMap.clear();
            }
        }
    }

    /**
     * Holds exactly one media target, set by whichever constructor was used; the other getter
     * returns null.
     */
    private class ClickAction {
        private int count;
        private int clicks;
        private int duration;
        private PlayableMedia shape;
        private PlaceholderMediaObject compTask;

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
            return shape;
        }

        private  PlaceholderMediaObject getShape2(){
            return  compTask;
        }

        /**
         * Returns the click count after incrementing, so the first call yields 1.
         */
        private int nextStep() {
            return ++clicks;
        }
    }

    public interface PlayListener {
        void onStart();

        void onStep(int step);

        void onPause();

        void onCancel();
    }
}
