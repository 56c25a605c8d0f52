/*
 * Offers one static helper that takes a file path and a from/to range and returns a newly built
 * List of Bitmaps.
 */
package com.syrotro.tiffimage;

import android.graphics.Bitmap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TiffImageUtils {

    private static long FILE_MAX = 10*1024*1024;

    public static List<Bitmap> decodeTIFF(String path, int from, int to) {
        List<Bitmap> list = new ArrayList<Bitmap>();

        File inputFile = new File(path);

        return list;
    }
}
