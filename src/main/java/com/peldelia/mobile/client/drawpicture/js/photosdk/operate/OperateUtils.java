/*
 * Scales a bitmap to fit inside a layout, keeping its aspect ratio.
 */
package com.peldelia.mobile.client.drawpicture.js.photosdk.operate;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

/**
 * 图片操作工具
 */
public class OperateUtils {

	private final Context context;

	public OperateUtils(Context context) {
		this.context = context;
	}

	/**
	 * 把图片等比缩放到刚好放进 layout（layout 尚未测量时按屏幕大小）
	 */
	public Bitmap compressionFiller(Bitmap bitmap, LinearLayout layout) {
		int w = layout == null ? 0 : layout.getWidth();
		int h = layout == null ? 0 : layout.getHeight();
		// A null or not yet measured layout has zero size, so the screen size is used instead.
		if (w <= 0 || h <= 0) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			w = dm.widthPixels;
			h = dm.heightPixels;
		}
		// A 2000x1000 bitmap in a 1080x1500 layout gets scale min(0.54, 1.5) = 0.54 and becomes
		// 1080x540; smaller bitmaps are enlarged.
		float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
		// Keeping at least 1 pixel avoids a zero size, which createScaledBitmap rejects.
		int nw = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int nh = Math.max(1, Math.round(bitmap.getHeight() * scale));
		return Bitmap.createScaledBitmap(bitmap, nw, nh, true);
	}

}
