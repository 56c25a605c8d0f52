/*
 * Reads application meta-data values from the manifest and encodes bitmaps as PNG bytes for
 * sharing.
 */
package com.peldelia.emp.client.uitl;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 分享用工具：读取清单中 application 的 meta-data，位图转字节
 */
public class ShareUtil {

	/** application 下 meta-data 的值，没有时为 null */
	public static String getMetaInfo(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData == null) {
				return null;
			}
			// Meta-data values are stored with their types in the Bundle, so a numeric value comes
			// back as its String.valueOf text; for example, 123 becomes "123".
			Object value = info.metaData.get(key);
			return value == null ? null : String.valueOf(value);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** 位图压缩为 PNG 字节，needRecycle 时随后回收位图 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect. Recycling comes after compress
		// because a recycled bitmap cannot be compressed.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (needRecycle) {
			bmp.recycle();
		}
		return out.toByteArray();
	}
}
