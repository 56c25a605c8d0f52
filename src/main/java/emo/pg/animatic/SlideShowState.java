/*
 * Caches data for a slide-show run: step counts, step maps, per-frame rectangle, offset and size
 * tables, index maps, hidden shapes, and the AnimaticPlan. Setters store the given references as
 * they are and getters return them, so callers share the same tables. release empties each
 * Hashtable before dropping it, so any table handed out earlier is seen empty by its holders. It
 * then drops the arrays and releases each TextAnimation of the plan before the plan itself.
 */
package emo.pg.animatic;

import emo.pg.model.shape.TextAnimation;

import java.util.Hashtable;
import java.util.Vector;

/**
 * 保存幻灯片播放过程的缓存
 */
public class SlideShowState {

    /**
     * Accessed through setCount and getCount.
     */
    private int totalSteps;
    /**
     * stepMap goes through the AnimEndMap accessors and reverseStepMap through the AnimStartMap
     * accessors.
     */
    private Hashtable<Integer, Integer> stepMap;
    private Hashtable<Integer, Integer> reverseStepMap;
    /**
     * Accessed through setElementOrder and getElementOrder.
     */
    private int[] stepOrder;
    /**
     * frameRects is set by setCachedFrames, frameOffsets goes through the ParaMap accessors and
     * frameSizes through the FrameMap accessors.
     */
    private Hashtable<Integer, int[][]> frameRects;
    private Hashtable<Integer, int[][]> frameOffsets;
    private Hashtable<Integer, int[][]> frameSizes;
    /**
     * shapeIndexMap goes through the HiddenShapes accessors and frameIndexMap through the IndexMap
     * accessors.
     */
    private Hashtable<Integer, Integer> shapeIndexMap;
    private Hashtable<Integer, int[]> frameIndexMap;
    /**
     * matrix goes through the StepGroups accessors, pageCount through MaxIndex, currentPage
     * through BaseIndex, animStep through PageMark and indexArray through CachedIndex.
     */
    private int[][] matrix;
    private int pageCount;
    private int currentPage;
    private int animStep;
    private int[] indexArray;
    private AnimaticPlan slideDoc;

    public Hashtable<Integer, Integer> getHiddenShapes() {
        return shapeIndexMap;
    }

    public void setBaseIndex(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setPlan(AnimaticPlan slideDoc) {
        this.slideDoc = slideDoc;
    }

    public void setHiddenShapes(Hashtable<Integer, Integer> shapeIndexMap) {
        this.shapeIndexMap = shapeIndexMap;
    }

    public void setCachedIndex(int[] indexArray) {
        this.indexArray = indexArray;
    }

    public void setStepGroups(int[][] matrix) {
        this.matrix = matrix;
    }

    public int getBaseIndex() {
        return currentPage;
    }

    public void setPageMark(int animStep) {
        this.animStep = animStep;
    }

    public void setParaMap(Hashtable<Integer, int[][]> frameOffsets) {
        this.frameOffsets = frameOffsets;
    }

    public void setElementOrder(int[] stepOrder) {
        this.stepOrder = stepOrder;
    }

    public Hashtable<Integer, int[][]> getParaMap() {
        return frameOffsets;
    }

    public void setCount(int totalSteps) {
        this.totalSteps = totalSteps;
    }

    public void setFrameMap(Hashtable<Integer, int[][]> frameSizes) {
        this.frameSizes = frameSizes;
    }

    public Hashtable<Integer, int[][]> getFrameMap() {
        return frameSizes;
    }

    public void setMaxIndex(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setCachedFrames(Hashtable<Integer, int[][]> frameRects) {
        this.frameRects = frameRects;
    }

    public int getPageMark() {
        return animStep;
    }

    public void setIndexMap(Hashtable<Integer, int[]> frameIndexMap) {
        this.frameIndexMap = frameIndexMap;
    }

    public int getCount() {
        return totalSteps;
    }

    public void setAnimEndMap(Hashtable<Integer, Integer> stepMap) {
        this.stepMap = stepMap;
    }

    public int getMaxIndex() {
        return pageCount;
    }

    public void setAnimStartMap(Hashtable<Integer, Integer> reverseStepMap) {
        this.reverseStepMap = reverseStepMap;
    }

    public int[] getCachedIndex() {
        return indexArray;
    }

    public Hashtable<Integer, int[]> getIndexMap() {
        return frameIndexMap;
    }

    public int[][] getStepGroups() {
        return matrix;
    }

    public int[] getElementOrder() {
        return stepOrder;
    }

    public Hashtable<Integer, Integer> getAnimEndMap() {
        return stepMap;
    }

    public Hashtable<Integer, Integer> getAnimStartMap() {
        return reverseStepMap;
    }

    public AnimaticPlan getPlan() {
        return slideDoc;
    }

    /**
     * Only references are dropped; totalSteps, pageCount, currentPage and animStep keep their
     * values after release.
     */
    public void release() {
        if (stepMap != null) {
            stepMap.clear();
            stepMap = null;
        }
        if (reverseStepMap != null) {
            reverseStepMap.clear();
            reverseStepMap = null;
        }
        if (stepOrder != null)
            stepOrder = null;

        if (frameRects != null) {
            frameRects.clear();
            frameRects = null;
        }

        if (frameOffsets != null) {
            frameOffsets.clear();
            frameOffsets = null;
        }
        if (frameSizes != null) {
            frameSizes.clear();
            frameSizes = null;
        }

        if (frameIndexMap != null) {
            frameIndexMap.clear();
            frameIndexMap = null;
        }

        if (shapeIndexMap != null) {
            shapeIndexMap.clear();
            shapeIndexMap = null;
        }

        if (matrix != null)
            matrix = null;
        if (indexArray != null)
            indexArray = null;

        // Each TextAnimation of the plan frees its resources before the plan itself is released.
        if (slideDoc != null) {
            Vector<TextAnimation> allObjs = slideDoc.getItems();
            if (allObjs != null) {
                int count = allObjs.size();
                for (int i = 0; i < count; i++) {
                    TextAnimation frame = allObjs.get(i);
                    frame.releaseResources();
                }
            }
            slideDoc.release();
            slideDoc = null;
        }
    }

}
