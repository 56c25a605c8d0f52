/*
 * Writes a bitmap to a file path, creating missing parent folders, and reports success.
 */
package com.peldelia.mobile.client.drawpicture.js.photosdk.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片存盘
 */
public class FileUtils {

	/** 按扩展名（.png 为 PNG，其余 JPEG）以 quality 质量写图片，成功时为真 */
	public static boolean writeImage(Bitmap bitmap, String path, int quality) {
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		// The extension test ignores case; PNG is lossless, so quality only affects JPEG.
		Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
				: Bitmap.CompressFormat.JPEG;
		try (FileOutputStream out = new FileOutputStream(file)) {
			return bitmap.compress(format, quality, out);
		} catch (IOException e) {
			return false;
		}
	}
}
