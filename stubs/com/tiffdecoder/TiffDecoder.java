/*
 * Stands in for com.tiffdecoder.TiffDecoder, the native TIFF decoder the picture viewer uses:
 * it decodes the first image of a TIFF file with the JDK's image reader. One file is open at a
 * time, as with the native decoder.
 */
package com.tiffdecoder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class TiffDecoder {

    private static BufferedImage image;

    /** Opens and decodes the file; returns 0 on success, -1 when it cannot be read. */
    public static int nativeTiffOpen(String path) {
        try {
            image = ImageIO.read(new File(path));
        } catch (IOException e) {
            image = null;
        }
        return image == null ? -1 : 0;
    }

    /** The pixels of the open image, row by row, as ARGB colours. */
    public static int[] nativeTiffGetBytes() {
        if (image == null) {
            return new int[0];
        }
        int w = image.getWidth();
        int h = image.getHeight();
        return image.getRGB(0, 0, w, h, null, 0, w);
    }

    public static int nativeTiffGetWidth() {
        return image == null ? 0 : image.getWidth();
    }

    public static int nativeTiffGetHeight() {
        return image == null ? 0 : image.getHeight();
    }

    public static void nativeTiffClose() {
        image = null;
    }
}
