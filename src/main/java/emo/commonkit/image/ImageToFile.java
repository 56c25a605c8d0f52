/*
 * Writes images to files, choosing the output type from a file extension or from an explicit type
 * code. imageToFile(image, file, type) first builds a drawable copy. An e instance whose hasAlpha
 * check passes for types 4, 1 or 0 is redrawn onto a white-filled canvas. Any other image is drawn
 * into a new canvas, which is white-filled for those same types. Types 0 and 1 then go to JPEG and
 * type 3 to PNG, both through bitmap2File.
 */
package emo.commonkit.image;

import android.graphics.Bitmap;

import com.android.a.a.q;
import com.android.a.a.x;
import com.android.a.a.e.e;

import emo.commonkit.ConstantPool;
import emo.fc.para.FileUtil2;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageToFile {

	// fmt: 0 为 JPEG，1 为 PNG
	private static boolean bitmap2File(int fmt, com.android.a.a.e.e bitmap2, String file) {
		Bitmap bitmap = bitmap2.getBitmap();
		if (bitmap == null) {
			return false;
		}
		boolean ok = false;
		OutputStream os = null;
		try {
			os = new FileOutputStream(file);

			// Any fmt other than 0 or 1 leaves ok false, even though the file has already been
			// opened for writing.
			switch (fmt) {
			case 0:
				// Quality 100 is passed for both formats; PNG ignores it because it is lossless.
				ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
						os);
				break;
			case 1:
				ok = bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
				break;
			default:
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The stream is closed in finally; a failing close is ignored and does not change the
			// result.
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
				}
			}
		}
		return ok;
	}

	private static boolean imageToBMP(com.android.a.a.e.e image, String file) {
		return false;
	}

	/**
	 * 将图片存储到缺省临时目录
	 * <p>
	 * 
	 * @param image
	 *        要保存的图片
	 * @return 图片文件名
	 */
	public static String imageToFile(com.android.a.a.x image, int aim) {
		// FORMAT_NAMES[aim] becomes the suffix of a new temp path; null is returned if writing
		// fails.
		String filename = FileUtil2.createTempPathInFcDir(ImageInfo.FORMAT_NAMES[aim]);
		if (imageToFile(image, filename, aim)) {
			return filename;
		}
		return null;
	}

	/**
	 * 将图像转换数据写入到文件
	 * 
	 * @param image
	 * @param file
	 */
	public static boolean imageToFile(com.android.a.a.x image, String file) {
		if (file == null) {
			return false;
		}
		int dot = file.lastIndexOf(".");
		// A name without a dot has no extension to map and is rejected.
		if (dot < 0) {
			return false;
		}
		// The suffix keeps the dot and is lower-cased, so photo.JPG gives .jpg before the
		// comparisons. Indexes 0 and 1 both map to type 0, and 7 and 8 both map to type 7.
		String postfix = file.substring(dot);
		if (postfix != null) {
			postfix = postfix.toLowerCase();
		}
		if (ImageInfo.FORMAT_NAMES[4].equals(postfix)) {
			return imageToFile(image, file, 4);
		} else if (ImageInfo.FORMAT_NAMES[3].equals(postfix)) {
			return imageToFile(image, file, 3);
		} else if (ImageInfo.FORMAT_NAMES[0]
				.equals(postfix)
				|| ImageInfo.FORMAT_NAMES[1]
						.equals(postfix)) {
			return imageToFile(image, file, 0);
		} else if (ImageInfo.FORMAT_NAMES[7]
				.equals(postfix)
				|| ImageInfo.FORMAT_NAMES[8]
						.equals(postfix)) {
			return imageToFile(image, file, 7);
		} else if (ImageInfo.FORMAT_NAMES[2]
				.equals(postfix)) {
			return imageToFile(image, file, 2);
		} else {
			return false;
		}
	}

	/**
	 * Image图像转换数据写入到文件
	 * 
	 * @param image
	 * @param file
	 * @param type
	 */
	public static boolean imageToFile(com.android.a.a.x image, String file, int type) {
		// && binds tighter than ||, so the type codes are checked as one group, and any code
		// outside them is rejected along with empty images.
		if (image == null || file == null || image.getWidth(null) <= 0
				|| image.getHeight(null) <= 0 || type != 4
				&& type != 2
				&& type != 0
				&& type != 1
				&& type != 3
				&& type != 7
				&& type != 8) {
			return false;
		}
		com.android.a.a.e.e bitmap2 = null;
		if (image instanceof com.android.a.a.e.e) {
			bitmap2 = (com.android.a.a.e.e) image;
			// Drawing onto a white fill replaces transparency with white before these types are
			// written.
			if (DefaultPictureService.hasAlpha(bitmap2)
					&& (type == 4
							|| type == 1 || type == 0)) {
				int width = image.getWidth(null);
				int height = image.getHeight(null);
				bitmap2 = new com.android.a.a.e.e(width, height,
						5);
				com.android.a.a.q g = (com.android.a.a.q) bitmap2.getGraphics();
				g.setColor(ConstantPool.paletteWhite);
				g.fillRect(0, 0, width, height);
				g.drawImage(image, 0, 0, null);
			}
		} else {
			int width = image.getWidth(null);
			int height = image.getHeight(null);
			boolean noAlpha = type == 4
					|| type == 0
					|| type == 1;
			int format = noAlpha ? 5
					: 2;
			bitmap2 = new com.android.a.a.e.e(width, height, format);
			com.android.a.a.q g = (com.android.a.a.q) bitmap2.getGraphics();
			if (format == 5) {
				g.setColor(ConstantPool.paletteWhite);
				g.fillRect(0, 0, width, height);
			}
			g.drawImage(image, 0, 0, null);
		}
		if (type == 4) {
			return imageToBMP(bitmap2, file);
		} else if (type == 2) {
			return false;
		} else if (type == 0
				|| type == 1) {
			return imageToJPG(bitmap2, file);
		} else if (type == 3) {
			return imageToPNG(bitmap2, file);
		} else {
			return imageToTIF(bitmap2, file);
		}
	}

	private static boolean imageToJPG(com.android.a.a.e.e image, String file) {
		return bitmap2File(0, image, file);
	}

	private static boolean imageToPNG(com.android.a.a.e.e image, String file) {
		return bitmap2File(1, image, file);
	}

	private static boolean imageToTIF(com.android.a.a.e.e image, String file) {
		boolean tifWriter = false;
		return tifWriter;
	}

	/**
	 * 把图片写入临时目录
	 */
	public static String saveTempImage(com.android.a.a.x image) {
		// Type 3 routes to the PNG writer.
		String filePath = ImageToFile.imageToFile(image,
				3);
		return filePath;
	}
}
