/*
 * Images err only when null or without a bitmap, and statusID ignores its load flag, which in
 * java.awt.MediaTracker starts loading.
 */
package com.java.awt;

import java.util.ArrayList;
import java.util.List;

/*
 * Stands in for java.awt.MediaTracker. The port's images are bitmaps whose pixels are there once made,
 * so every image tracked is complete and the waits return at once.
 */
public class MediaTracker {

    public static final int LOADING = 1;
    public static final int ABORTED = 2;
    public static final int ERRORED = 4;
    public static final int COMPLETE = 8;

    private final List<com.android.a.a.x> images = new ArrayList<com.android.a.a.x>();
    private final List<Integer> ids = new ArrayList<Integer>();

    public MediaTracker() {
    }

    public void addImage(com.android.a.a.x image, int id) {
        images.add(image);
        ids.add(id);
    }

    public void waitForAll() throws InterruptedException {
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
    }

    public void waitForID(int id) throws InterruptedException {
        waitForAll();
    }

    public boolean checkAll() {
        return true;
    }

    public boolean checkID(int id) {
        return true;
    }

    public boolean isErrorAny() {
        for (com.android.a.a.x img : images) {
            if (img == null || img.getBitmap() == null) {
                return true;
            }
        }
        return false;
    }

    public int statusID(int id, boolean load) {
        for (int k = 0; k < ids.size(); k++) {
            if (ids.get(k) == id && (images.get(k) == null || images.get(k).getBitmap() == null)) {
                return ERRORED;
            }
        }
        // An id never added also gives COMPLETE here, where java.awt.MediaTracker gives 0.
        return COMPLETE;
    }
}
