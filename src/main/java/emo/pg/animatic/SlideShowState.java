package emo.pg.animatic;

import emo.pg.model.shape.TextAnimation;

import java.util.Hashtable;
import java.util.Vector;

/**
 * 保存幻灯片播放过程的缓存
 */
public class SlideShowState {

    /**
     * Holds the playback cache of one slide show; release() clears every map and frees each item
     * of slideDoc.
     */
    private int totalSteps;
    private Hashtable<Integer, Integer> stepMap;
    private Hashtable<Integer, Integer> reverseStepMap;
    private int[] stepOrder;
    private Hashtable<Integer, int[][]> frameRects;
    private Hashtable<Integer, int[][]> frameOffsets;
    private Hashtable<Integer, int[][]> frameSizes;
    private Hashtable<Integer, Integer> shapeIndexMap;
    private Hashtable<Integer, int[]> frameIndexMap;
    private int[][] matrix;
    private int pageCount;
    private int currentPage;
    private int animStep;
    private int[] indexArray;
    private AnimaticPlan slideDoc;

    public Hashtable<Integer, Integer> getShapeIndexMap() {
        return shapeIndexMap;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setSlideDoc(AnimaticPlan slideDoc) {
        this.slideDoc = slideDoc;
    }

    public void setShapeIndexMap(Hashtable<Integer, Integer> shapeIndexMap) {
        this.shapeIndexMap = shapeIndexMap;
    }

    public void setIndexArray(int[] indexArray) {
        this.indexArray = indexArray;
    }

    public void setMatrix(int[][] matrix) {
        this.matrix = matrix;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setAnimStep(int animStep) {
        this.animStep = animStep;
    }

    public void setFrameOffsets(Hashtable<Integer, int[][]> frameOffsets) {
        this.frameOffsets = frameOffsets;
    }

    public void setStepOrder(int[] stepOrder) {
        this.stepOrder = stepOrder;
    }

    public Hashtable<Integer, int[][]> getFrameOffsets() {
        return frameOffsets;
    }

    public void setTotalSteps(int totalSteps) {
        this.totalSteps = totalSteps;
    }

    public void setFrameSizes(Hashtable<Integer, int[][]> frameSizes) {
        this.frameSizes = frameSizes;
    }

    public Hashtable<Integer, int[][]> getFrameSizes() {
        return frameSizes;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setFrameRects(Hashtable<Integer, int[][]> frameRects) {
        this.frameRects = frameRects;
    }

    public int getAnimStep() {
        return animStep;
    }

    public void setFrameIndexMap(Hashtable<Integer, int[]> frameIndexMap) {
        this.frameIndexMap = frameIndexMap;
    }

    public int getTotalSteps() {
        return totalSteps;
    }

    public void setStepMap(Hashtable<Integer, Integer> stepMap) {
        this.stepMap = stepMap;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setReverseStepMap(Hashtable<Integer, Integer> reverseStepMap) {
        this.reverseStepMap = reverseStepMap;
    }

    public int[] getIndexArray() {
        return indexArray;
    }

    public Hashtable<Integer, int[]> getFrameIndexMap() {
        return frameIndexMap;
    }

    public int[][] getMatrix() {
        return matrix;
    }

    public int[] getStepOrder() {
        return stepOrder;
    }

    public Hashtable<Integer, Integer> getStepMap() {
        return stepMap;
    }

    public Hashtable<Integer, Integer> getReverseStepMap() {
        return reverseStepMap;
    }

    public AnimaticPlan getSlideDoc() {
        return slideDoc;
    }

    public void release() {
        if (stepMap != null) {
            stepMap.clear();
            stepMap = null;
        }
        if (reverseStepMap != null) {
            reverseStepMap.clear();
            reverseStepMap = null;
        }
        // The arrays are only dropped, not cleared, since other holders may still read them.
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

        // Each item's resources are freed before the plan itself is released.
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
