package emo.commonkit.image;

import android.graphics.Bitmap;

import com.android.a.a.e.e;

public class ImageRenderer {

	/**
	 * 取指定图像像素值
	 * 
	 * @param data
	 * @param pixel
	 * @param x
	 * @param y
	 * @param imgWidth
	 * @param imgHeight
	 * @param noAlpha
	 */
	protected static byte[] getPixel(byte[] data, byte[] pixel, int x, int y, int imgWidth, int imgHeight, boolean noAlpha) {
		// 修正越界问题
		x = x < 0 ? 0 : x;
		y = y < 0 ? 0 : y;
		x = x >= imgWidth ? imgWidth - 1 : x;
		y = y >= imgHeight ? imgHeight - 1 : y;

		if (pixel == null) {
			// The 4-slot array is used when noAlpha is true, because that branch also reads alpha.
			pixel = new byte[noAlpha ? 4 : 3];
		}

		int p = 0;
		if (noAlpha) {
			// rgb,alpha
			p = (y * imgWidth + x) * 4;
			pixel[3] = data[p++];

			if (pixel[3] == 0) {
				// Transparent pixels become -1 bytes, which is 255 when read unsigned, i.e. white.
				pixel[0] = -1;
				pixel[1] = -1;
				pixel[2] = -1;
			} else {
				pixel[2] = data[p++];
				pixel[1] = data[p++];
				pixel[0] = data[p++];
			}
		} else {
			// rgb
			p = (y * imgWidth + x) * 3;
			pixel[2] = data[p++];
			pixel[1] = data[p++];
			pixel[0] = data[p++];
		}

		return pixel;
	}

	/**
	 * 取指定图像像素值
	 * 
	 * @param data
	 * @param pixel
	 * @param x
	 * @param y
	 * @param imgWidth
	 * @param imgHeight
	 * @param noAlpha
	 */
	protected final static int[] getPixel(byte[] data, int[] pixel, int x, int y, int imgWidth, int imgHeight, boolean noAlpha) {
		// 修正越界问题
		x = x < 0 ? 0 : x;
		y = y < 0 ? 0 : y;
		x = x >= imgWidth ? imgWidth - 1 : x;
		y = y >= imgHeight ? imgHeight - 1 : y;

		if (pixel == null) {
			pixel = new int[noAlpha ? 4 : 3];
		}

		int p = 0;
		if (noAlpha) {
			// rgb,alpha
			p = (y * imgWidth + x) * 4;
			pixel[3] = data[p++] & 0xFF;

			if (pixel[3] == 0) {
				// 透明区域颜色变白
				pixel[0] = 255; // 蓝
				pixel[1] = 255; // 绿
				pixel[2] = 255; // 红
			} else {
				pixel[2] = data[p++] & 0xFF;
				pixel[1] = data[p++] & 0xFF;
				pixel[0] = data[p++] & 0xFF;
			}
		} else {
			// rgb
			p = (y * imgWidth + x) * 3;
			pixel[2] = data[p++] & 0xFF;
			pixel[1] = data[p++] & 0xFF;
			pixel[0] = data[p++] & 0xFF;
		}

		return pixel;
	}

	/**
	 * 取指定图像像素值
	 * 
	 * @param data
	 * @param pixel
	 * @param x
	 * @param y
	 * @param imgWidth
	 * @param imgHeight
	 * @param noAlpha
	 */
	protected final static int[] getPixel(int[] data, int[] pixel, int x, int y, int imgWidth, int imgHeight, boolean noAlpha) {
		// 修正越界问题
		x = x < 0 ? 0 : x;
		y = y < 0 ? 0 : y;
		x = x >= imgWidth ? imgWidth - 1 : x;
		y = y >= imgHeight ? imgHeight - 1 : y;

		if (pixel == null) {
			pixel = new int[noAlpha ? 4 : 3];
		}

		int i = 0;
		// rgb,alpha
		i = y * imgWidth + x;
		// Packed ARGB int: bits 16-23 go to slot 2, 8-15 to slot 1, 0-7 to slot 0.
		pixel[2] = data[i] >> 16 & 0xFF;// r
		pixel[1] = data[i] >> 8 & 0xFF; // g
		pixel[0] = data[i] & 0xFF; // b

		if (noAlpha) {
			pixel[3] = data[i] >> 24 & 0xFF; // 取alpha

			if (pixel[3] == 0) {
				// 透明区域颜色置为-1
				pixel[0] = -1; // 蓝
				pixel[1] = -1; // 绿
				pixel[2] = -1; // 红
			}
		}

		return pixel;
	}

	/**
	 * 按照指定宽度/高度缩放图像
	 * 
	 * @param image
	 * @param width
	 * @param height
	 */
	public static com.android.a.a.e.e getZoomImage(com.android.a.a.e.e image, int width, int height) {
		if (image == null || width <= 0 || height <= 0) {
			return image;
		}

		// Size limit compares pixel counts, e.g. 2000x1000 against the product of the ImageKit
		// maxima.
		if (width * height > ImageKit.biggestWidth * ImageKit.biggestHeight) {
			// 超过可放的最大尺寸时返回原图
			return image;
		} 

		Bitmap bitmap = Bitmap.createScaledBitmap(image.getBitmap(), width, height,
				false);
		com.android.a.a.e.e temp = new com.android.a.a.e.e(bitmap, width, height,
				2);

		temp.setBitmap(bitmap);
		return temp;
	}

	/**
	 * 写像素
	 * 
	 * @param data
	 * @param pixel
	 * @param i
	 * @param alpha
	 * @return 写入后的下一个位置
	 */
	protected final static int setPixel(byte[] data, int[] pixel, int i, boolean alpha) {
		// rgb,alpha
		if (alpha) {
			// Writes in the order getPixel reads: optional alpha, then slots 2, 1, 0.
			data[i++] = (byte) pixel[3];
		}

		data[i++] = (byte) pixel[2];
		data[i++] = (byte) pixel[1];
		data[i++] = (byte) pixel[0];

		return i;
	}
}
