/*
 * Turns picture files into com.android.a.a.e.e images. getImage first tries a platform decode
 * through EIOBitmapFactory, rescaled to the requested size. Only if that yields nothing does it
 * walk the installed parsers in install order and pick the first whose getMetedata accepts the
 * file. installConfig and uninstallConfig keep the parser list and the parser-to-config map in
 * step, and the config's "class-name" is used again to build a fresh parser for each decode. The
 * static bitmapTable is the lock that serializes platform decoding across all instances, and
 * dispose recycles its bitmaps.
 */
package emo.commonkit.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.android.a.a.g;
import com.android.a.a.x;
import com.android.a.a.e.e;
import com.android.a.a.e.h;
import com.javax.swing.ImageIcon;

import emo.commonkit.image.plugin.emf.EMFParser;
import emo.commonkit.image.plugin.wmf.WMFParser;
import emo.fc.convert.PictureLoader;
import emo.main.MainControl;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * 图片转换服务的缺省实现
 */
public class DefaultPictureService implements PictureService {	
	/**
	 * Static, so every instance shares it: parseBitmap2BufferedImage locks on it, and dispose
	 * recycles each bitmap in it and then nulls the field for all instances.
	 */
	public static Hashtable<String, Bitmap> bitmapTable = new Hashtable<String, Bitmap>();
	

	// 载入图片解析器类

	protected ClassLoader classLoader;

	// 装载图片解析器的容器

	private ArrayList<PictureParser> pictureParsers = new ArrayList<PictureParser>();

	// 图片解析器配置文件的容器

	private java.util.Hashtable<PictureParser, IConfig> pictureConfigs = new java.util.Hashtable<PictureParser, IConfig>();
	/**
	 * Handed to each fresh WMFParser or EMFParser before it decodes; it stays null until
	 * setChangeColor is called.
	 */
	private com.android.a.a.g[] changeColor;

	/**
	 * 判断图片文件是否有透明色.
	 * 
	 * @param bufferedImage
	 *            image对象
	 * @return true表示有透明色, false表示无透明色
	 */
	public static boolean hasAlpha(com.android.a.a.e.e bufferedImage) {
		// The result of getBitmapAlpha wins when present, then the wrapped Bitmap's own flag; with
		// neither present, the answer is false.
		com.android.a.a.e.h bitmapAlpha = bufferedImage.getBitmapAlpha();

		if (bitmapAlpha != null) {
			return bitmapAlpha.hasAlpha();
		}
		Bitmap bitmap = bufferedImage.getBitmap();
		if (bitmap != null) {
			return bitmap.hasAlpha();
		}
		return false;
	}

	/**
	 * With a non-identity matrix, the output is sized to the mapped destination rectangle. For
	 * example, scale 2 on 100x50 gives a 200x100 bitmap, and the canvas is shifted by the mapped
	 * left and top so the drawing starts at the origin. Otherwise the output is exactly desWidth x
	 * desHeight. The source region is desWidth x desHeight taken from (x, y).
	 */
	private static Bitmap createBitmap(Bitmap bitmap, int x, int y, int desWidth, int desHeight, Matrix matrix) {
		Bitmap bm = null;
		RectF targetBounds = new RectF(0, 0, desWidth, desHeight);
		Canvas canvas = new Canvas();
		Bitmap.Config config = bitmap.getConfig();
		// getConfig can return null for some bitmaps, and createBitmap needs a config, so
		// ARGB_4444 is used then.
		if (config == null)
			config = Bitmap.Config.ARGB_4444;
		Paint paint = null;
		if (matrix != null && !matrix.isIdentity()) {
			final RectF deviceR = new RectF(0, 0, desWidth, desHeight);
			matrix.mapRect(deviceR);
			bm = Bitmap.createBitmap(Math.round(deviceR.width()), Math.round(deviceR.height()), config);
			canvas.translate(-deviceR.left, -deviceR.top);
			canvas.concat(matrix);
			paint = new Paint(Paint.FILTER_BITMAP_FLAG);

			// A matrix that rotates or skews leaves edges non-axis-aligned, so antialiasing is
			// enabled only in that case.
			if (!matrix.rectStaysRect()) {
				paint.setAntiAlias(true);
			}
		} else {
			// 当图片大小不变时，绘制
			bm = Bitmap.createBitmap(desWidth, desHeight, config);
		}

		// 同步图片的密度
		bm.setDensity(bitmap.getDensity());

		canvas.setBitmap(bm);
		Rect src = new Rect(x, y, x + desWidth, y + desHeight);
		canvas.drawBitmap(bitmap, src, targetBounds, paint);
		return bm;
	}

	/**
	 * 构造一个PictureParser实例.
	 * 
	 * @param pictureParser
	 *            解析类
	 * @return 图片解析的类
	 */
	private PictureParser createPictureParser(PictureParser pictureParser) {
		PictureParser parser = null;
		// The map is keyed by the installed parser instance that installConfig stored, so
		// pictureParser must be one of those. Any reflection failure leaves parser null, and
		// getImage then decodes with the installed instance instead.
		String className = pictureConfigs.get(pictureParser).getProperty("class-name");
		if (className != null) {
			try {
				Class clazz = Class.forName(className);
				if (clazz != null) {
					parser = (PictureParser) clazz.newInstance();
				}
			} catch (Exception ex) {

			}
		}
		return parser;
	}

	/**
	 * 获取最佳缩放比例
	 * 
	 * @param options
	 * @param maxWidth
	 * @param maxHeight
	 * @return
	 */
	private int getBestSampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight) {
		// Finds, per axis, the smallest divisor n with outWidth/(n+1) no longer above the bound.
		// For example, outWidth 1000 and maxWidth 300 give 1000/2=500 then 1000/3=333, both over
		// 300, and stop at 1000/4=250, so n=3. It returns the smaller of the two axes. Any
		// non-positive bound gives 1.
		int w = 1;
		if (maxWidth > 0 && maxHeight > 0) {
			// 计算宽度度量适合的缩放比例
			int widthSampleSize = 1;
			int heightSampleSize = 1;
			while (options.outWidth / (widthSampleSize + 1) > maxWidth) {
				widthSampleSize++;
			}
			// 计算高度度量适合的缩放比例
			while (options.outHeight / (heightSampleSize + 1) > maxHeight) {
				heightSampleSize++;
			}
			// 选出最佳的缩放比例
			w = Math.min(widthSampleSize, heightSampleSize);
		}
		return w;
	}

	/**
	 * 获取UnknownBufferedImage.
	 * 
	 * @param filePath
	 *            图片文件路径
	 * @param maxWidth
	 *            最高宽度点数
	 * @param maxHeight
	 *            最高高度点数
	 * @param hint
	 *            计算缩放比例用的提示
	 * @return UnknownBufferedImage
	 */
	private com.android.a.a.e.e getUnknownBufferedImage(String filePath, int maxWidth, int maxHeight, int hint) {
		com.android.a.a.x image = null;
		try {
			// A failure to load is swallowed, leaving image null so the method returns null.
			image = new ImageIcon(filePath).getImage();
		} catch (Exception ex) {

		}

		if (image != null) {
			int width = image.getWidth(null);
			int height = image.getHeight(null);
			if (width > 0 && height > 0) {
				// 计算图片缩放比例
				int samples = ImageKit.getSubsampling2(width, height, maxWidth, maxHeight, hint);
				com.android.a.a.e.e bufferedImage = new com.android.a.a.e.e(width / samples, height / samples, 2);
				bufferedImage.getGraphics().drawImage(image, 0, 0, width / samples, height / samples, null);
				return bufferedImage;
			}
		}
		return null;
	}

	/**
	 * 安装图片解析器.
	 * 
	 * @param pictureParser
	 *            图片解析器
	 */
	private void installPicutureParser(PictureParser pictureParser) {
		// Appending keeps install order, which is the order getImage and getMetedata try parsers.
		pictureParsers.add(pictureParser);
	}

	/**
	 * 把指定的图片转换为Bitmap2
	 * 
	 * @param filePath
	 *            图片文件的路径
	 * @param maxWidth
	 *            最高宽度点数
	 * @param maxHeight
	 *            最高高度点数
	 * @return Bitmap2
	 */
	private com.android.a.a.e.e parseBitmap2BufferedImage(String filePath, int maxWidth, int maxHeight) {
		// Returns null when the platform decoder cannot read the file, which makes getImage fall
		// back to the parsers.
		Bitmap bitmap = null;

		int MARGIN = 10;
		// The lock is the static table, so this decode runs one at a time across all service
		// instances, not just this one.
		synchronized (bitmapTable) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// This branch is taken when both bounds are within ImageKit's largest size, including
			// zero or negative bounds. EIOBitmapFactory already subsamples to ImageKit's pixel
			// budget.
			if (maxWidth <= ImageKit.biggestWidth && maxHeight <= ImageKit.biggestHeight) {

				bitmap = EIOBitmapFactory.decodeFile(filePath, options);

				if (bitmap == null) {
					return null;
				}

				if (maxWidth > 0 && maxHeight > 0) {
					if (maxWidth > ImageKit.biggestWidth) {
						maxWidth = ImageKit.biggestWidth;
					}
					if (maxHeight > ImageKit.biggestHeight) {
						maxHeight = ImageKit.biggestHeight;
					}
					// A rescale happens only when a side differs from its bound by more than
					// MARGIN pixels, so near-matching bitmaps are kept as decoded.
					if ((Math.abs(bitmap.getWidth() - maxWidth) > MARGIN) || (Math.abs(bitmap.getHeight() - maxHeight) > MARGIN)) {
						float scaleX = (float) maxWidth / (float) bitmap.getWidth();
						float scaleY = (float) maxHeight / (float) bitmap.getHeight();
						float Xlimit = 0.1f;
						float Ylimit = 0.1f;
						// Neither axis may scale below 0.1. If one does, both are multiplied by
						// the same factor to keep the ratio: scaleY 0.05 and scaleX 0.5 become 0.1
						// and 1.0.
						if (scaleY < Ylimit) {
							// 如果Y方向缩放过小，按照比例缩放
							scaleX *= Ylimit / scaleY;
							scaleY = Ylimit;
						}
						if (scaleX < Xlimit) {
							scaleY *= Xlimit / scaleX;
							scaleX = Xlimit;
						}
						Matrix matrix = new Matrix();
						matrix.setScale(scaleX, scaleY);

						// The scaled copy is created before the original is recycled, so the
						// source is still valid while it is being read.
						Bitmap newBimap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
						if (!bitmap.isRecycled()) {
							bitmap.recycle();
						}

						bitmap = newBimap;
					}
				}
			} else {
				int scale = Math.max(maxHeight / ImageKit.biggestHeight, maxWidth / ImageKit.biggestWidth);
				options.inSampleSize = scale;
				bitmap = EIOBitmapFactory.decodeFile(filePath, options);
			}
		}
		// The wrapper is built at the bitmap's actual size, not at maxWidth/maxHeight.
		if (bitmap != null) {
			if (maxWidth < 0) {
				maxWidth = bitmap.getWidth();
			}

			if (maxHeight < 0) {
				maxHeight = bitmap.getHeight();
			}
			// 把Bitmap转换为Bitmap2
			return new com.android.a.a.e.e(bitmap, bitmap.getWidth(), bitmap.getHeight(), 2);
		}
		return null;
	}

	/**
	 * 卸载图片解析器.
	 * 
	 * @param pictureParser
	 *            图片解析器
	 */
	private void uninstallPictureParser(PictureParser pictureParser) {
		pictureParsers.remove(pictureParser);
	}

	/**
	 * 构造器
	 */
	public DefaultPictureService() {

	}

	/**
	 * 释放本地资源.
	 */
	public void dispose() {
		// After this, the instance cannot decode again, because both parser containers are nulled.
		// Each installed parser is disposed first.
		classLoader = null;

		int size = pictureParsers.size();
		for (int i = 0; i < size; i++) {
			PictureParser pictureParser = (PictureParser) pictureParsers.get(i);
			if (pictureParser != null) {
				pictureParser.dispose();
			}
		}

		pictureParsers.clear();
		pictureParsers = null;

		pictureConfigs.clear();
		pictureConfigs = null;

		Enumeration<Bitmap> iteratorBmp = bitmapTable.elements();
		while (iteratorBmp.hasMoreElements()) {
			Bitmap bmp = iteratorBmp.nextElement();
			bmp.recycle();
		}

		bitmapTable = null;

	}

	/**
	 * 返回图片转换的配置文件对象.
	 * 
	 * @param pictureParser
	 *            图片解析器
	 * @return 图片解析器的配置文件
	 */
	public IConfig getConfig(PictureParser pictureParser) {
		return pictureConfigs.get(pictureParser);
	}

	/**
	 * 获得指定图象
	 * 
	 * @param filePath
	 *            图片文件路径
	 * @param maxWidth
	 *            图片宽度
	 * @param maxHeight
	 *            图片高度
	 * @param hint
	 *            计算缩放比例用的提示
	 * @return image
	 */
	public com.android.a.a.e.e getImage(String filePath, int maxWidth, int maxHeight, int hint) {
		// A null dim makes the full overload allocate its own four-element array.
		return getImage(filePath, maxWidth, maxHeight, hint, null);
	}

	/**
	 * 获得指定图象
	 * 
	 * @param filePath
	 *            图片文件路径
	 * @param maxWidth
	 *            图片宽度
	 * @param maxHeight
	 *            图片高度
	 * @param hint
	 *            计算缩放比例用的提示
	 * @param dim
	 * @return image
	 */
	public synchronized com.android.a.a.e.e getImage(String filePath, int maxWidth, int maxHeight, int hint, double[] dim) {
		// Synchronized on the instance. A null path, a missing file or an empty file returns null
		// before any decoder runs.
		if (filePath == null) {
			return null;
		}
		File file = new File(filePath);
		if (!file.exists() || file.length() <= 0) {
			return null;
		}
		if (dim == null) {
			dim = new double[4];
		}
		// The platform decode comes first; the parsers are consulted only when it returns null.
		com.android.a.a.e.e image = parseBitmap2BufferedImage(filePath, maxWidth, maxHeight);
		if (image != null) {
			return image;
		}
		com.android.a.a.e.e newImage = null;
		int size = pictureParsers.size();
		for (int i = 0; i < size; i++) {
			PictureParser pictureParser = pictureParsers.get(i);
			if (pictureParser != null) {
				IMetedata metedata = null;
				// In forEIOConvert mode, a path that is not on disk is probed from bytes in
				// PictureLoader.cache. The path is tried as given, then with '/' replaced by the
				// platform separator.
				if (MainControl.forEIOConvert) {
					if (!new File(filePath).exists()) {
						byte[] bytes = PictureLoader.cache.get(filePath);
						if (bytes == null) {
							String realString = filePath.replace('/', File.separatorChar);
							bytes = PictureLoader.cache.get(realString);
						}
						if (bytes != null) {
							metedata = pictureParser.getMetedata(bytes);
						}
					} else {
						metedata = pictureParser.getMetedata(filePath);
					}
				} else {
					metedata = pictureParser.getMetedata(filePath);
				}
				if (metedata != null) {
					// A new parser built from the installed one's "class-name" does the decode and
					// is disposed right after. If it cannot be built, the installed instance
					// decodes and is kept.
					PictureParser newParser = createPictureParser(pictureParser);
					if (newParser != null) {
						if (newParser instanceof WMFParser) {
							((WMFParser) newParser).setChangeColor(changeColor);
						} else if (newParser instanceof EMFParser) {
							((EMFParser) newParser).setChangeColor(changeColor);
						}
						newImage = newParser.getImage(filePath, maxWidth, maxHeight, hint, dim);

						// 解析完释放资源
						newParser.dispose();
					} else {
						newImage = pictureParser.getImage(filePath, maxWidth, maxHeight, hint, dim);
					}
					// A parser that recognises the file but returns no image still gets the
					// ImageIcon-based decode as a last resort.
					if (newImage == null) {
						newImage = getUnknownBufferedImage(filePath, maxWidth, maxHeight, hint);
					}
					// Only the first parser whose metadata is non-null is used, whatever its
					// decode produced.
					break;
				}
			}
		}
		return newImage;
	}

	/**
	 * 获得图片的摘要信息
	 * 
	 * @param filePath
	 *            图片文件路径
	 * @return metedata
	 */
	public synchronized IMetedata getMetedata(String filePath) {
		// Applies the same path checks as getImage and returns the first non-null metadata in
		// install order, with no platform decode.
		if (filePath == null) {
			return null;
		}
		File file = new File(filePath);
		if (!file.exists() || file.length() <= 0) {
			return null;
		}
		int size = pictureParsers.size();
		for (int i = 0; i < size; i++) {
			PictureParser pictureParser = (PictureParser) pictureParsers.get(i);
			if (pictureParser != null) {
				IMetedata metedata = pictureParser.getMetedata(filePath);
				if (metedata != null) {
					return metedata;
				}
			}
		}
		return null;
	}

	/**
	 * 安装图片解析器的配置文件.
	 * 
	 * @param conf
	 *            配置文件
	 */
	public void installConfig(IConfig conf) {
		// Null configs and configs without "class-name" are ignored. Load or instantiation
		// failures are printed and skipped, so nothing is recorded for them. Installing the same
		// class twice adds two separate parser entries.
		if (conf != null) {
			String className = conf.getProperty("class-name");
			if (className != null) {
				try {
					PictureParser pictureParser = (PictureParser) getClass().getClassLoader().loadClass(className).newInstance();
					pictureConfigs.put(pictureParser, conf); // 保存配置信息
					installPicutureParser(pictureParser); // 安装图片解析器
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * 获取parser iterator
	 * 
	 * @return parser iterator
	 */
	public Iterator<PictureParser> iterate() {
		// Returns an iterator over the live internal list, not a copy.
		return pictureParsers.iterator();
	}

	public void setChangeColor(com.android.a.a.g[] changeColors) {
		changeColor = changeColors;
	}

	/**
	 * 卸载图片解析器的配置文件.
	 * 
	 * @param conf
	 *            配置文件
	 */
	public void uninstallConfig(IConfig conf) {
		if (conf != null) {
			// 遍历配置信息
			java.util.Enumeration<PictureParser> iterator = pictureConfigs.keys();
			while (iterator.hasMoreElements()) {
				PictureParser pictureParser = iterator.nextElement();
				if (conf.equals(pictureConfigs.get(pictureParser))) {
					pictureConfigs.remove(pictureParser); // 移除配置信息

					uninstallPictureParser(pictureParser); // 卸载图片解析器
				}
			}
		}
	}

}
