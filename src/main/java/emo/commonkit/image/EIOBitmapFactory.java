/*
 * Decodes image files with the platform BitmapFactory under a pixel budget of
 * ImageKit.biggestWidth times ImageKit.biggestHeight. decodeFile first reads only the bounds,
 * derives inSampleSize from them through computeSampleSize, then decodes through the file
 * descriptor. If that yields nothing, it retries with a plain path decode. getTotalMemory reads
 * total system memory from /proc/meminfo.
 */
package emo.commonkit.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;

// 图片解码工具
public class EIOBitmapFactory {

	// 使bitmap最短边大于或等于sst
	private static int computeInitialSampleSize(BitmapFactory.Options options, int sst, int msp) {
		// lowerBound is the ratio needed to fit msp pixels, ceil(sqrt(w*h/msp)): 4000x3000 with
		// msp 1000000 gives ceil(sqrt(12)) = 4. upperBound comes from the shorter side divided by
		// sst, or 128 when sst is -1. The larger lowerBound wins whenever the two conflict.
		final double w = options.outWidth;
		final double h = options.outHeight;
		final int lowerBound = (msp == -1) ? 1 :
				// 根据最大像素数求缩放比例
				(int) Math.ceil(Math.sqrt(w * h / msp));
		final int upperBound = (sst == -1) ? 128 :
				// 根据短边指定的长度求缩放比例
				(int) Math.min(Math.floor(w / sst), Math.floor(h / sst));
		
		if (upperBound < lowerBound) {
			// 当根据较短边求取的缩放比例比根据最大点数求取的小时, 使用根据最大点数求取的缩放比例
			return lowerBound;
		}
		if ((msp == -1) && (sst == -1)) {
			return 1;
		} else if (sst == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}

	/**
	 * Computes the sample size according to the max width and max image pixels
	 * limit.<p>
	 * 按最大宽度和最多点数计算缩放比例
	 * 
	 * @param options
	 *            An options object with out* params already populated (run
	 *            through a decode*() method with inJustDecodeBounds==true)</br>已经填充到out变量的选项对象</br>通过解码(inJustDecodeBounds=true)处理</br>
	 * @param maxShortEdge
	 *            允许的最大宽度</br>
	 * @param maxImagePixels
	 *            允许最多像素数</br>
	 * @return 缩放比例
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int maxShortEdge, int maxImagePixels) {
		// 返回适当的缩放比例
		int initialSize = computeInitialSampleSize(options, maxShortEdge, maxImagePixels);
		int roundedSize;
		// Up to 8 the ratio rises to a power of two (3 to 4, 5 to 8); above 8 it rises to a
		// multiple of 8 (9 to 16, 17 to 24).
		if (initialSize <= 8) {// 缩放比例不大于8时按2次幂缩放
			// 计算不小于缩放比例的最小2次幂
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			// 以8的级别向上取整计算缩放比例
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		
		return roundedSize;
	}
	
	public static Bitmap decodeFile(String sPath, BitmapFactory.Options options) {
		// 做一个实现图片压缩读取
		FileInputStream fis = null;
		// A null path or one shorter than 10 characters returns null without touching the file
		// system.
		if (sPath == null || sPath.length() < 10) {
			System.out.println("path=====" + sPath);
			return null;
		}
		Bitmap bitmap = null;
		try {
			fis = new FileInputStream(sPath);
		} catch (Exception iox) {
			System.out.println(sPath);
		}
		if (fis != null) {
			// The bounds-only pass fills outWidth and outHeight, which computeSampleSize needs,
			// without allocating pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(sPath, options);// 读取图片长宽
			options.inSampleSize = computeSampleSize(options, -1, ImageKit.biggestWidth * ImageKit.biggestHeight);
			// 设置缩放比例
			// 再次解析整个图片
			
			options.inJustDecodeBounds = false;
			options.inDither = false;
			options.inPurgeable = true;
			options.inTempStorage = new byte[32 * 1024];
			try {
				bitmap = BitmapFactory.decodeFileDescriptor(fis.getFD(), null, options);
			} catch (OutOfMemoryError e) {
				System.gc(); 
				System.out.println("--------- OOM ----------");
				e.printStackTrace();
				return null;
			} catch (Exception iox) {
				iox.printStackTrace();
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (Exception exception) {
						exception.printStackTrace();
					}
				}
			}
		}
		// The fallback reuses options as they stand, so when the stream was opened it keeps the
		// inSampleSize computed above.
		if (bitmap==null) {
			bitmap=BitmapFactory.decodeFile(sPath, options);
		}
		return bitmap;

	}
	// 获得系统总内存的大小
	public static long getTotalMemory() {  
		long initial_memory = 0;  
		BufferedReader localBufferedReader=null;
		try {
			// The first line has the form "MemTotal: <n> kB". Token 1 times 1024 gives bytes, so
			// 3000 kB becomes 3072000. An IOException leaves the result at 0.
			FileReader localFileReader = new FileReader("/proc/meminfo");  
			localBufferedReader = new BufferedReader(localFileReader, 8 * 1024);  

			String str2=localBufferedReader.readLine();//读取meminfo第一行，系统总内存大小  

			String[] arrayOfString = str2.split("\\s+");  
			initial_memory = Integer.valueOf(arrayOfString[1]).intValue() * 1024L;  
			localBufferedReader.close();  
		} catch (IOException e) {  
		}  
		return initial_memory;
	}

}
