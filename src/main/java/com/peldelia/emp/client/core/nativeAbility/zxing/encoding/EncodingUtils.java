/*
 * Renders text into a QR code Bitmap with ZXing and can stamp a logo in the center.
 */
package com.peldelia.emp.client.core.nativeAbility.zxing.encoding;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码生成
 */
public class EncodingUtils {

	/**
	 * 内容 content 的二维码图片（宽 width、高 height，黑码白底）；logo 不为空时画在正中（边长为图宽的五分之一）。
	 * 内容为空或编码失败时为 null
	 */
	public static Bitmap createQRCode(String content, int width, int height, Bitmap logo) {
		if (content == null || content.length() == 0 || width <= 0 || height <= 0) {
			return null;
		}
		try {
			Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// Level H recovers about 30% of damaged codewords, so a centered logo covering one
			// twenty-fifth of the area can still be read.
			hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
			// Keeps a quiet zone one module wide around the code.
			hints.put(EncodeHintType.MARGIN, 1);
			// QRCodeWriter scales the code to the requested size, so the matrix is width by
			// height.
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Row-major index: pixel (x, y) sits at y * width + x.
					pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			if (logo != null) {
				// Example: a 500 by 500 code gets a 100 px logo drawn at (200, 200).
				int side = width / 5;
				Bitmap scaled = Bitmap.createScaledBitmap(logo, side, side, true);
				new Canvas(bitmap).drawBitmap(scaled, (width - side) / 2f, (height - side) / 2f, null);
			}
			return bitmap;
		} catch (WriterException e) {
			return null;
		}
	}
}
