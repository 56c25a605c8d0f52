/*
 * Holds one lazily created image cache shared by the whole process, and turns bitmaps into
 * drawables, scaled copies and backgrounds that change with view state. getDrawableByState pulls
 * each state's image through load, which reads the image from that shared cache, rescales it when
 * a size is given and wraps it in a BitmapDrawable. The padding variant reuses the sizing variant
 * with -1 sizes, so the images keep their decoded size.
 */
package com.peldelia.emp.client.uitl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.peldelia.emp.client.core.component.cache.IImageCache;
import com.peldelia.emp.client.core.component.cache.IImageCacheImpl;
import com.peldelia.emp.client.manager.AppManager;

/**
 * 图片工具：全局图片缓存、位图与 Drawable 转换、按状态（按下/选中）组合背景
 */
public class ImageUtil {

	/**
	 * Created on first use by getIImageCache and reused afterwards; the synchronized getter stops
	 * two threads from each building a cache.
	 */
	private static IImageCache imageCache;

	/** 取全局图片缓存，首次调用时以应用上下文创建 */
	public static synchronized IImageCache getIImageCache(Context context) {
		if (imageCache == null) {
			// The application context is stored instead of the caller's context, so an activity
			// passed in is not kept alive by this static field.
			imageCache = new IImageCacheImpl(context.getApplicationContext());
		}
		return imageCache;
	}

	public static IImageCache getIImageCache() {
		return getIImageCache(AppManager.getApp());
	}

	public static Drawable bitmap2Drawable(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		// When AppManager.getApp() returns null, the drawable is built without resources, so no
		// display density is applied to the bitmap.
		return new BitmapDrawable(AppManager.getApp() == null ? null : AppManager.getApp().getResources(), bitmap);
	}

	/** 读取本地图片文件 */
	public static Bitmap getBitmapFromSrc(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/** 按新宽度等比缩放 */
	public static Bitmap scaleImg(Bitmap bitmap, int newWidth) {
		// The same ratio is applied to both axes; for example, 400x300 with newWidth 200 gives
		// scale 0.5 and a 200x150 result.
		float scale = (float) newWidth / bitmap.getWidth();
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** 三种状态的图片（按应用资源路径）缩放到 width x height 后组合为 StateListDrawable */
	public static StateListDrawable getDrawableByState(Context context, String normal, String press, String checked,
			int width, int height) {
		// The order of addState matters because a StateListDrawable uses the first entry that
		// matches. Pressed is tested before checked and selected, and the empty state set, added
		// last, matches everything else. Empty or unloadable paths are left out of the list.
		StateListDrawable list = new StateListDrawable();
		Drawable pressD = load(context, press, width, height);
		Drawable checkedD = load(context, checked, width, height);
		Drawable normalD = load(context, normal, width, height);
		if (pressD != null) {
			list.addState(new int[] { android.R.attr.state_pressed }, pressD);
		}
		if (checkedD != null) {
			list.addState(new int[] { android.R.attr.state_checked }, checkedD);
			list.addState(new int[] { android.R.attr.state_selected }, checkedD);
		}
		if (normalD != null) {
			list.addState(new int[] {}, normalD);
		}
		return list;
	}

	/**
	 * 三种状态的背景图，四边各留 stretchTop/Bottom/Left/Right 像素不拉伸（边距作为 padding）
	 */
	public static StateListDrawable getDrawableByState(Context context, String normal, String press, String checked,
			int stretchTop, int stretchBottom, int stretchLeft, int stretchRight) {
		// Sizes of -1 fail the positive-size test in load, so each image keeps its decoded size.
		StateListDrawable d = getDrawableByState(context, normal, press, checked, -1, -1);
		Rect padding = new Rect(stretchLeft, stretchTop, stretchRight, stretchBottom);
		// Bounds are set to the intrinsic size, which is taken from the current state's image.
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		d.getPadding(padding);
		return d;
	}

	private static Drawable load(Context context, String path, int width, int height) {
		if (Tools.isStrEmpty(path)) {
			return null;
		}
		// Reads through the process-wide cache; a null result means the path could not be loaded,
		// and the caller skips that state.
		Bitmap b = getIImageCache(context).getBitmapFromLocal(path, context, false);
		if (b == null) {
			return null;
		}
		// Scales only when both sizes are positive; createScaledBitmap stretches to exactly width
		// x height and does not keep the aspect ratio.
		if (width > 0 && height > 0) {
			b = Bitmap.createScaledBitmap(b, width, height, true);
		}
		return new BitmapDrawable(context.getResources(), b);
	}
}
