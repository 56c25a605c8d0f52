/*
 * Caches decoded picture entries in one shared instance, keyed by the string width|height|path
 * built in getKey. imageCache holds the entries, and keyList records keys in insertion order so
 * that eviction removes the oldest first. putImage measures usage with getUseMemory and calls
 * clearMemory once usage reaches memoryThreshold. getImage returns an exact key match or, when
 * nearest is set, the largest cached size of the same path. After dispose sets the collections to
 * null, getImage, getUseMemory and putImage return early.
 */
package emo.commonkit.image;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.android.a.a.e.e;

import emo.system.ErrorLog;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * PPT\EXC\WRi使用缓存来管理图片
 * 
 */
public class ImageLib {

	public static final int PREVIEW_VIEW = 4;

	public static final int PREVIEW = 2; // 预览图

	public static final int SRC_VIEW = 3;

	/**
	 * ImageReadThread passes type 2 for preview and 1 for source, but getKey ignores type, so both
	 * kinds of the same path and size share one key.
	 */
	public static final int SRC = 1;

	private static ImageLib instance;
	/**
	 * 内存监视的水位线（小于2^31Byte），达到这个水位线将清理内存。
	 */
	private int memoryThreshold = (int) (Runtime.getRuntime().maxMemory() / 12);

	/**
	 * 清理内存时清理到水位线*比例值
	 */
	private float memoryClearRatios = 0.5f;

	/**
	 * 图片缓存容器
	 */
	private Hashtable<String, com.android.a.a.e.e> imageCache = new Hashtable<String, com.android.a.a.e.e>();

	/**
	 * 缓存的图片key（队列）
	 */
	private List<String> keyList = new LinkedList<String>();

	/**
	 * 内存清理方法
	 */
	private void clearMemory() {
		// Taken before eviction so the log line can report how much was freed.
		int useMemory = this.getUseMemory();
		// Evicts from the head of keyList until usage is at most half the threshold: with a 240 MB
		// heap limit, memoryThreshold is 20 MB and eviction stops at 10 MB or less. getUseMemory
		// rescans the whole cache on each pass.
		while (keyList.size() > 0 && getUseMemory() > memoryThreshold * memoryClearRatios) {
			String key = keyList.remove(0);
			if (imageCache.containsKey(key)) {
				com.android.a.a.e.e bitmap2 = imageCache.remove(key);
				Bitmap bitmap = bitmap2.getBitmap();
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
				bitmap2.release();
			}
		}
		System.gc();
		System.gc();
		Log.d(TAG, "清理内存" + ((useMemory - getUseMemory()) / 1024f) + "KB");
	}

	private static final String SEP = "|";
	private static final String TAG = "bitmap缓存";

	// 将缓存图片路径拆分为宽、高、路径返回,不是缓存图片返回null
	private static int[] getImageInfo(String key, String srcPath) {
		try {
			// Splits on '|' and keeps at most three tokens, so key 100|200|/a.png with srcPath
			// /a.png gives {100, 200}. A key whose third token differs from srcPath or that has
			// fewer than three tokens yields null, and so do non-numeric sizes, through the caught
			// parse exception.
			String[] temp = new String[3];
			StringTokenizer st = new StringTokenizer(key, SEP);
			int i = 0;
			// 只取前三段：宽、高、路径
			while (i < 3 && st.hasMoreTokens()) {
				temp[i] = st.nextToken();
				++i;
			}
			if (temp[0] != null && temp[1] != null && temp[2] != null && TextUtils.equals(temp[2], srcPath))
				return new int[] { Integer.parseInt(temp[0]), Integer.parseInt(temp[1]) };
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static ImageLib getInstance() {
		// Created lazily on first call; after dispose clears instance, the next call builds a
		// fresh, empty cache.
		if (instance == null) {
			instance = new ImageLib();
		}
		return instance;
	}

	/**
	 * 产生key
	 */
	private String getKey(String srcPath, int deWidth, int deHeight, int menuId, int type) {
		// menuId and type are not part of the key, so calls that differ only in those share a
		// cache slot.
		return deWidth + SEP + deHeight + SEP + srcPath;// 宽度+高度+路径为key
	}

	public void dispose() {
		if (keyList != null) {
			keyList.clear();
			keyList = null;
		}
		if (imageCache != null) {
			imageCache.clear();
			imageCache = null;
		}
		instance = null;
		System.gc();
		System.gc();
	}

	/**
	 * 获取图片
	 * 
	 * @param srcPath
	 *            路径 必须
	 * @param deWidth
	 *            目标宽度
	 * @param deHeight
	 * @param menuId 对应限制菜单
	 */
	public com.android.a.a.e.e getImage(String srcPath, int deWidth, int deHeight, int menuId) {
		return getImage(srcPath, deWidth, deHeight, menuId, 1);
	}

	/**
	 * 获取图片
	 * 
	 * @param srcPath
	 *            路径 非空
	 * @param deWidth
	 * @param deHeight
	 * @param menuId 对应限制菜单的id
	 *            ，由于预览与源不同所以使用此做区分
	 * @param type 预览或源文件
	 */
	public synchronized com.android.a.a.e.e getImage(String srcPath, int deWidth, int deHeight, int menuId, int type) {
		return getImage(srcPath, deWidth, deHeight, menuId, type, false);
	}

	/**
	 * 是否根据宽高尽量都大的图片
	 * 
	 * @param srcPath
	 * @param deWidth
	 * @param deHeight
	 * @param menuId
	 * @param type
	 * @param nearest
	 */
	public synchronized com.android.a.a.e.e getImage(String srcPath, int deWidth, int deHeight, int menuId, int type, boolean nearest) {
		if (imageCache == null || srcPath == null) { // 没有就出错了
			return null;
		}

		String key = getKey(srcPath, deWidth, deHeight, menuId, type);
		com.android.a.a.e.e bitmap2 = imageCache.get(key);
		if (bitmap2 == null) {
			// Without an exact match, nearest mode collects the sizes of every cached entry for
			// the same path.
			if (nearest) {
				try {
					ArrayList<int[]> tempIntlist = new ArrayList<int[]>();
					for (String ke : imageCache.keySet()) {
						int[] imgInfo = getImageInfo(ke, srcPath);
						if (imgInfo != null) {
							tempIntlist.add(imgInfo);
						}
					}
					// 从上面集合中找出尽量大的图返回
					float tempArea = -1;
					int[] choosed = null;
					for (int[] temp : tempIntlist) {
						// Every candidate shares one denominator, so the largest area wins: for a
						// 100x100 request, 50x50 gives 0.25 and 200x100 gives 2.0, so 200x100 is
						// returned.
						float curarea = (temp[0] * temp[1] * 1.0f) / (deWidth * deHeight);
						if (tempArea < 0 || curarea > tempArea) {
							choosed = temp;
							tempArea = curarea;
						}
					}
					if (choosed != null) {
						com.android.a.a.e.e retb = imageCache.get(getKey(srcPath, choosed[0], choosed[1], menuId, type));
						return retb;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		boolean isEmpty = true;
		Bitmap bm = bitmap2.getBitmap();
		if (bm != null && !bm.isRecycled()) {
			isEmpty = false;
		}
		// An entry whose bitmap is missing or recycled is purged from both collections and
		// reported as a miss.
		if (isEmpty) {
			imageCache.remove(key);
			keyList.remove(key);
			return null;
		}
		return bitmap2;
	}

	/**
	 * 已使用的内存字节大小(保留)
	 */
	public synchronized int getUseMemory() {
		if (imageCache == null) {
			return 0;
		}
		int size = 0;
		String key = null;
		for (Enumeration<String> keys = imageCache.keys(); keys.hasMoreElements();) {
			boolean isEmpty = false;
			key = keys.nextElement();
			com.android.a.a.e.e bitmap2 = imageCache.get(key);
			if (bitmap2 == null) {
				isEmpty = true;
			} else {
				Bitmap bitmap = bitmap2.getBitmap();
				if (bitmap == null || bitmap.isRecycled()) {
					isEmpty = true;
				} else {
					// Counts 4 bytes per pixel whatever the bitmap's config, so 1000x500 counts
					// 2,000,000 bytes; stale entries are pruned during the same scan.
					size += bitmap.getWidth() * bitmap.getHeight() * 4;
				}
			}
			if (isEmpty) {
				imageCache.remove(key);
				keyList.remove(key);
			}
		}
		return size;
	}

	public void putImage(String srcPath, int deWidth, int deHeight, com.android.a.a.e.e bitmap2, int menuId) {
		putImage(srcPath, deWidth, deHeight, bitmap2, menuId, 1);
	}

	/**
	 * 把图片加入缓存
	 */
	public synchronized void putImage(String srcPath, int deWidth, int deHeight, com.android.a.a.e.e bitmap2, int menuId, int type) {
		if (srcPath == null || bitmap2 == null || bitmap2.getBitmap() == null || bitmap2.getBitmap().isRecycled() || imageCache == null)
			return;
		String key = getKey(srcPath, deWidth, deHeight, menuId, type);
		try {
			// For an existing key the old entry stays and the new one is neither stored nor
			// released.
			if (!imageCache.containsKey(key)) {
				// The check runs before insertion, so the incoming bitmap is not counted when
				// deciding whether to evict.
				if (getUseMemory() >= memoryThreshold) {
					clearMemory();
				}
				imageCache.put(key, bitmap2);
				keyList.add(key);
				Log.d(TAG, "当前内存开销：" + (getUseMemory() / 1024f) + "KB");
			}
		} catch (Exception e) {
			ErrorLog.logException(e);
		}
	}

	public synchronized void removeImage(String srcPath, int deWidth, int deHeight) {
	}

	public synchronized void removeImage(String srcPath, com.android.a.a.e.e bitmap2) {
		// Keys are gathered first and removed in a second loop, because removing from imageCache
		// while iterating its keySet would break the iteration.
		ArrayList<String> keyin = new ArrayList<String>();
		for (String ke : imageCache.keySet()) {
			int[] imgInfo = getImageInfo(ke, srcPath);
			if (imgInfo != null) {
				keyin.add(ke);
			}
		}
		for (String ke : keyin) {
			com.android.a.a.e.e tb2 = imageCache.get(ke);
			// Every size of srcPath is dropped and released except an entry that is the very
			// object bitmap2 (reference comparison).
			if (tb2 != bitmap2) {
				imageCache.remove(ke);
				keyList.remove(ke);
				if (tb2 != null) {
					tb2.release();
				}
			}
		}
	}

	public synchronized void removeImage(String srcPath, com.android.a.a.e.e bitmap2, int menuId) {
	}

	public synchronized boolean releaseImage(String srcPath, com.android.a.a.e.e _bitmap, boolean noAlpha/* 不透明 */) {
		return false;
	}

	/**
	 * 设置图片使用时间
	 */
	public void setUseTime(int time) {
	}
}
