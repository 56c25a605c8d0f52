/*
 * Keeps three fixed-size caches of rendered frames (shape, shadow and reflection), each a 50-slot
 * array of soft references to entries that hold a key object, an effect hash and a CellFrame. The
 * public add, get and remove methods for each kind all pass their own array to one shared private
 * helper for that operation. A successful lookup moves the hit to slot 0, so earlier slots hold
 * the most recently used entries. Adding fills the first empty or garbage-collected slot, or
 * overwrites the last slot when every slot is live. Only the shape lookup checks total bitmap
 * bytes, across all three caches, against a threshold, and clears everything when it is exceeded.
 */
package emo.commonkit.image;

import android.graphics.Bitmap;
import android.util.Log;

import emo.commonkit.font.ExportResources;
import app.shape.edit.CellFrame;

import java.lang.ref.SoftReference;

public class EnhancedEffectImageLib {
    private static EnhancedEffectImageLib mInstance = null;
    /**
     * Byte budget for cached bitmaps, set to one ninety-sixth of the VM's maximum heap; for
     * example, a 192 MB maximum heap gives 2,097,152 bytes (2 MB).
     */
    private static int MEMORYTHRESHOLD = (int) (Runtime.getRuntime().maxMemory() / 96);

    private EnhancedEffectImageLib() {
    }

    /**
     * The garbage collector may clear any slot's entry at any time, so every reader checks get()
     * for null before using a slot.
     */
    private SoftReference<ImageStore>[] mShapeImages = new SoftReference[50];

    private SoftReference<ImageStore>[] mShadowImages = new SoftReference[50];

    private SoftReference<ImageStore>[] mReflectImages = new SoftReference[50];

    /**
     * Returns the one shared instance, creating it on the first call.
     */
    public static EnhancedEffectImageLib Instance() {
        if (mInstance == null) {
            mInstance = new EnhancedEffectImageLib();
        }
        return mInstance;
    }

    public void addCachedShapeImage(Object keyObj, CellFrame shapeImage, int effectHash) {
        addCachedImage(keyObj, shapeImage, effectHash, mShapeImages);
    }

    /**
     * Works in three passes: update a live entry that matches, else fill the first empty or
     * collected slot, else overwrite the last slot. An entry matches when its key is the same
     * object. It also matches when both keys are ExportResources, the effect hashes are equal and
     * matches() accepts the stored key.
     */
    private void addCachedImage(Object keyObj, CellFrame shapeImage, int effectHash, SoftReference<ImageStore>[] ImageCaches) {
        // Process adding the image into the cache based on effectHash
        if (ImageCaches == null) {
            ImageCaches = new SoftReference[50];
        }
        boolean isExportResources = keyObj instanceof ExportResources;
        ExportResources keyObjExport = null;
        if (isExportResources) {
            keyObjExport = (ExportResources) keyObj;
        }
        boolean isFind = false;
        for (int i = 0; i < ImageCaches.length; i++) {
            if ((ImageCaches[i] != null) && (ImageCaches[i].get() != null)) {
                ImageStore store = ImageCaches[i].get();
                // For the very same key object, the stored hash and frame are replaced whatever
                // the old hash was, so one key object keeps a single entry per cache.
                if (store.keyObj == keyObj) {
                    // keyObj is already in the cache
                    store.effectHash = effectHash;
                    store.shapeImage = shapeImage;
                    isFind = true;
                    break;
                } else if (keyObjExport != null && store.keyObj instanceof ExportResources) {
                    // Distinct ExportResources keys count as the same entry only when both the
                    // effect hash and matches() agree.
                    if ((store.effectHash == effectHash) &&
                            keyObjExport.matches((ExportResources) store.keyObj)) {
                        // keyObj is already in the cache
                        store.effectHash = effectHash;
                        store.shapeImage = shapeImage;
                        isFind = true;
                        break;
                    }
                }
            }
        }

        if (!isFind) {
            // Process adding the image into the cache for the first time
            for (int i = 0; i < ImageCaches.length; i++) {
                if ((ImageCaches[i] != null) && (ImageCaches[i].get() != null)) {
                    continue;
                } else {
                    ImageStore storeShapeImage = new ImageStore();
                    try {
                        if (isExportResources) {
                            // ExportResources keys are stored as the result of clone(), and the
                            // caller's object is stored if cloning throws. When clone() returns a
                            // different object, later lookups with the caller's object find the
                            // entry only through matches(), not through the identity check.
                            storeShapeImage.keyObj = ((ExportResources) keyObj).clone();
                        } else {
                            storeShapeImage.keyObj = keyObj;
                        }
                    } catch (Exception e) {
                        storeShapeImage.keyObj = keyObj;
                    }
                    storeShapeImage.effectHash = effectHash;
                    storeShapeImage.shapeImage = shapeImage;
                    ImageCaches[i] = new SoftReference<ImageStore>(storeShapeImage);
                    isFind = true;
                    break;
                }
            }
        }

        if (!isFind) {
            // If there is still no space, overwrite the last image
            ImageStore storeShapeImage = new ImageStore();
            try {
                if (isExportResources) {
                    storeShapeImage.keyObj = ((ExportResources) keyObj).clone();
                } else {
                    storeShapeImage.keyObj = keyObj;
                }
            } catch (Exception e) {
                storeShapeImage.keyObj = keyObj;
            }
            storeShapeImage.effectHash = effectHash;
            storeShapeImage.shapeImage = shapeImage;
            // All 50 slots hold live entries, so the last slot is replaced; because hits move to
            // the front, that slot holds the entry that has gone longest without a hit.
            ImageCaches[ImageCaches.length - 1] = new SoftReference<ImageStore>(storeShapeImage);
        }
    }

    /**
     * Scans the slots in order and returns the frame of the first live entry whose key matches and
     * whose effect hash is equal, or null if there is none. A same-object key with a different
     * hash does not end the scan.
     */
    synchronized private CellFrame getCachedImage(Object keyObj, int effectHash, SoftReference<ImageStore>[] ImageCaches) {
        if (ImageCaches == null) {
            return null;
        }
        boolean isExportResources = keyObj instanceof ExportResources;
        ExportResources keyObjExport = null;
        if (isExportResources) {
            keyObjExport = (ExportResources) keyObj;
        }
        int length = ImageCaches.length;
        for (int i = 0; i < length; i++) {
            if (ImageCaches[i] != null) {
                SoftReference<ImageStore> storeItem = ImageCaches[i];
                ImageStore store = storeItem.get();
                if (store == null) {
                    continue;
                }
                if (store.keyObj == keyObj) {
                    if (store.effectHash == effectHash) {
                        // move the hit to the front of the cache
                        if (i != 0) {
                            // Shifts slots 0 to i-1 up by one and puts the hit at slot 0. For a
                            // hit at 3, slots 0, 1 and 2 move to 1, 2 and 3, and the hit goes to
                            // 0, so no entry is lost.
                            System.arraycopy(ImageCaches, 0, ImageCaches, 1, i);
                            ImageCaches[0] = storeItem;
                        }
                        return store.shapeImage;
                    }
                } else {
                    if (keyObjExport != null && store.keyObj instanceof ExportResources) {
                        if ((store.effectHash == effectHash) &&
                                keyObjExport.matches((ExportResources) store.keyObj)) {
                            if (i != 0) {
                                System.arraycopy(ImageCaches, 0, ImageCaches, 1, i);
                                ImageCaches[0] = storeItem;
                            }
                            return store.shapeImage;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Total bytes held by live, unrecycled bitmaps in all three caches; getCachedShapeImage
     * compares this with MEMORYTHRESHOLD.
     */
    private int getUseMemory() {
        int useableMemory = 0;

        useableMemory = getUseMemory(mShapeImages) +
                getUseMemory(mShadowImages) +
                getUseMemory(mReflectImages);

        return useableMemory;
    }

    private int getUseMemory(SoftReference<ImageStore>[] ImageCaches) {
        int useableMemory = 0;
        if (ImageCaches == null) {
            return useableMemory;
        }

        for (SoftReference<ImageStore> storeItem : ImageCaches) {
            if (storeItem != null) {
                ImageStore tempStore = storeItem.get();
                if (tempStore != null && tempStore.shapeImage != null) {
                    Bitmap tmpBitmap = tempStore.shapeImage.getBitmap();
                    if (tmpBitmap != null && !tmpBitmap.isRecycled()) {
                        useableMemory += tmpBitmap.getByteCount();
                    }
                }
            }
        }

        return useableMemory;
    }

    /**
     * Recycles the bitmap behind one slot if the entry is still reachable and its bitmap is not
     * already recycled.
     */
    private void recyleCachedImage(SoftReference<ImageStore> storeItem) {
        if (storeItem != null) {
            ImageStore tempStore = storeItem.get();
            if (tempStore != null && tempStore.shapeImage != null) {
                Bitmap tmpBitmap = tempStore.shapeImage.getBitmap();
                if (tmpBitmap != null && !tmpBitmap.isRecycled()) {
                    tmpBitmap.recycle();
                }
            }
        }
    }

    /**
     * Recycles every cached bitmap and then empties all three caches. Frames returned by earlier
     * lookups keep pointing at bitmaps that are now recycled.
     */
    public void clearAllImage() {
        Log.d("EnhancedEffect2010", "+++++++++++++++++++++++++++++++ clearAllImage ++++++++++++++++++++++++++++++++++++++++++++");

        if (mShapeImages != null) {
            for (int i = 0; i < mShapeImages.length; i++) {
                recyleCachedImage(mShapeImages[i]);
                mShapeImages[i] = null;
            }
        }

        if (mShadowImages != null) {
            for (int i = 0; i < mShadowImages.length; i++) {
                recyleCachedImage(mShadowImages[i]);
                mShadowImages[i] = null;
            }
        }

        if (mReflectImages != null) {
            for (int i = 0; i < mReflectImages.length; i++) {
                recyleCachedImage(mReflectImages[i]);
                mReflectImages[i] = null;
            }
        }
        // System.gc only asks the VM to collect; the freed slots no longer reference the entries
        // either way.
        System.gc();
        System.gc();
    }

    /**
     * Runs the memory check before the lookup. When the cached bitmaps exceed the threshold, all
     * caches are cleared and this call then returns null.
     */
    synchronized public CellFrame getCachedShapeImage(Object keyObj, int effectHash) {
        if (getUseMemory() > MEMORYTHRESHOLD)
            clearAllImage();
        return getCachedImage(keyObj, effectHash, mShapeImages);
    }

    /**
     * Removes entries whose key is the same object or matches() the given ExportResources key,
     * whatever their effect hash. It shifts the later slots down by one and nulls the last slot.
     */
    private void removeCachedImage(Object keyObj, SoftReference<ImageStore>[] ImageCaches) {
        if (ImageCaches == null) {
            return;
        }

        int length = ImageCaches.length;
        boolean isExportResources = keyObj instanceof ExportResources;
        ExportResources keyObjExport = null;
        if (isExportResources) {
            keyObjExport = (ExportResources) keyObj;
        }
        for (int i = 0; i < length; i++) {
            if (ImageCaches[i] == null) {
                continue;
            }
            ImageStore store = ImageCaches[i].get();
            if ((store != null) && (store.keyObj == keyObj)) {
                if (i != length - 1) {
                    System.arraycopy(ImageCaches, i + 1, ImageCaches, i, length - i - 1);
                }
                ImageCaches[length - 1] = null;
            } else {
                if (store != null && keyObjExport != null && store.keyObj instanceof ExportResources) {
                    if (keyObjExport.matches((ExportResources) store.keyObj)) {
                        if (i != length - 1) {
                            System.arraycopy(ImageCaches, i + 1, ImageCaches, i, length - i - 1);
                        }
                        ImageCaches[length - 1] = null;
                    }
                }
            }
        }
    }

    public void removeCachedShapeImage(Object keyObj) {
        removeCachedImage(keyObj, mShapeImages);
    }

    public void addCachedShadowImage(Object keyObj, CellFrame shapeImage, int effectHash) {
        addCachedImage(keyObj, shapeImage, effectHash, mShadowImages);
    }

    /**
     * Unlike the shape lookup, the shadow and reflection lookups skip the memory check.
     */
    public CellFrame getCachedShadowImage(Object keyObj, int effectHash) {
        return getCachedImage(keyObj, effectHash, mShadowImages);
    }

    public void removeCachedShadowImage(Object keyObj) {
        removeCachedImage(keyObj, mShadowImages);
    }

    public void addCachedReflectImage(Object keyObj, CellFrame shapeImage, int effectHash) {
        addCachedImage(keyObj, shapeImage, effectHash, mReflectImages);
    }

    public CellFrame getCachedReflectImage(Object keyObj, int effectHash) {
        return getCachedImage(keyObj, effectHash, mReflectImages);
    }

    public void removeCachedReflectImage(Object keyObj) {
        removeCachedImage(keyObj, mReflectImages);
    }

    /**
     * One cache slot's content; effectHash must be equal on lookup, but it is ignored on removal.
     */
    private class ImageStore {
        Object keyObj;
        int effectHash;// hashCode of Effects
        CellFrame shapeImage;
    }
}
