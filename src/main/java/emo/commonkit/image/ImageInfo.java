/*
 * Shared image constants: format codes 0 to 16, color modes, size limits, timing and memory
 * limits, and fixed names. Each format code is the index of its suffix in FORMAT_NAMES; for
 * example, FORMAT_PNG is 3 and FORMAT_NAMES[3] is ".png".
 */
package emo.commonkit.image;

import emo.resource.error.PathStrings;

public interface ImageInfo {

	/**
	 * Each code is the previous one plus one, so inserting a format shifts every later code.
	 */
	int FORMAT_JPG = 0;
	int FORMAT_JPEG = FORMAT_JPG + 1;
	int FORMAT_GIF = FORMAT_JPEG + 1;
	int FORMAT_PNG = FORMAT_GIF + 1;
	int FORMAT_BMP = FORMAT_PNG + 1;
	int FORMAT_PGM = FORMAT_BMP + 1;
	int FORMAT_PPM = FORMAT_PGM + 1;
	int FORMAT_TIF = FORMAT_PPM + 1;
	int FORMAT_TIFF = FORMAT_TIF + 1;
	int FORMAT_FPX = FORMAT_TIFF + 1;
	int FORMAT_PICT = FORMAT_FPX + 1;
	int FORMAT_EMF = FORMAT_PICT + 1;
	int FORMAT_WMF = FORMAT_EMF + 1;
	int FORMAT_PSD = FORMAT_WMF + 1;
	int FORMAT_PCX = FORMAT_PSD + 1;
	int FORMAT_TGA = FORMAT_PCX + 1;
	int FORMAT_ICO = FORMAT_TGA + 1;

	int COLOR_AUTO = 0;
	int COLOR_GRAY = 1;
	int COLOR_MONO = 2;
	int COLOR_WATER = 3;

	int TRAN_OFF = 12;

	int MAX_WIDTH = 1024;
	int MAX_HEIGHT = 768;

	int DEFAULT_SMALL_WIDTH = 80;
	int DEFAULT_SMALL_HEIGHT = 80;

	/**
	 * Evaluates to 300,000 (5 × 60 × 1000).
	 */
	int TIMEFORRELEASE = 5 * 60 * 1000;

	/**
	 * Evaluates to 536,870,912 (512 × 1024 × 1024).
	 */
	int MAXMEMORY = 512 * 1024 * 1024;

	int MAXSIZE = 889746;

	/**
	 * The order must follow the FORMAT_ codes, so a new format needs its constant and its suffix
	 * at the same index.
	 */
	String[] FORMAT_NAMES = new String[] { ".jpg", ".jpeg", ".gif", ".png", ".bmp", ".pgm", ".ppm", ".tif", ".tiff",
			".fpx", ".pict", ".emf", ".wmf", ".psd", ".pcx", ".tga", ".ico" };

	public static final String BULLET_NAME = "_#bullet.png";

	/**
	 * Lower-cased once, when the interface is initialized.
	 */
	public static final String CLIP_PATH = PathStrings.clipartPath.toLowerCase();

}
