/*
 * Static image helpers: loading pictures through a document's image cache or the shared picture
 * service, making small bullet thumbnails, comparing files by sampled bytes, and per-pixel edits
 * (tint, crop with brightness and contrast, grayscale, black and white, transparency, flip,
 * rotate, scale), plus thin wrappers around the effect filter classes. getFormatPath normalizes
 * paths before they are used as keys in bulletAdjust and compareFile. bulletAdjust relies on
 * getImage and getName, and getShadowImage relies on getColorImage. Flip and rotate write their
 * result through ImageToFile.saveTempImage and return the temp path. The only shared state is the
 * lazily created bulletSource table.
 */
package emo.commonkit.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.android.a.a.af;
import com.android.a.a.d.a;
import com.android.a.a.e.a_2;
import com.android.a.a.e.e;
import com.android.graphics.awt.image.ByteDataBuffer;
import com.android.a.a.g;
import com.android.a.a.p;
import com.android.a.a.q;
import com.android.a.a.x;

import emo.style.PictureObject;
import emo.layout.ColorHelper;
import emo.commonkit.image.effect.GaussianBlurFilter;
import emo.commonkit.image.effect.GlowingEdgeFilter;
import emo.commonkit.image.effect.RecolorFilter;
import emo.commonkit.image.effect.SaturationFilter;
import emo.commonkit.image.effect.TemperatureFilter;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import emo.main.MainApp;
import emo.system.ErrorLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * 图片工具类
 * 包括图片特效处理
 */
public class ImageKit {

    /**
     * Public and mutable, so any caller can change these size bounds at runtime.
     */
    public static int biggestWidth = 2048, biggestHeight = 1520;
    /**
     * True only where the platform separator is a backslash; getFormatPath normalizes only in that
     * case and returns other platforms' paths unchanged.
     */
    private static final boolean IS_RIGHT_SEPARATOR = File.separatorChar == '\\';

    /**
     * Maps a normalized source path to the path a bullet should use: the source itself (small or
     * unloadable image) or a generated temp PNG thumbnail. Created on the first bulletAdjust call
     * and filled only there.
     */
    private static Hashtable<String, String> bulletSource;
    /**
     * Thumbnail width in pixels, and also the unit of the "big enough to shrink" threshold in
     * bulletAdjust.
     */
    private static final int THUMB_MAX_SIZE = 80;

    /**
     * Returns a path suitable for drawing a bullet, shrinking large images to an 80-pixel-wide
     * temp PNG, and memoizes the answer per normalized path. Any exception is logged and the
     * original path is returned uncached, so the next call tries again.
     */
    public static String bulletAdjust(String srcPath) {

        // Paths starting with ImageInfo.CLIP_PATH (compared in lower case) skip normalization and
        // caching entirely.
        if (srcPath != null && srcPath.toLowerCase().startsWith(ImageInfo.CLIP_PATH)) {
            return srcPath;
        }
        if (bulletSource == null)
            bulletSource = new Hashtable<String, String>();
        // Normalized before the lookup, so on backslash platforms, variants that differ in case or
        // slash direction share one cache entry.
        srcPath = getFormatPath(srcPath);
        String result = bulletSource.get(srcPath);
        if (result != null)
            return result;
        try {
            // A null metadata result returns the path without caching it, so later calls retry the
            // read.
            IMetedata metedata = PictureUtil.getPictureService().getMetedata(srcPath);
            if (metedata == null)
                return srcPath;
            int width = metedata.getWidth();
            int height = metedata.getHeight();
            // Small means fewer than 4 × 80 × 80 = 25600 pixels: 150x150 (22500, ratio 3.5) is
            // cached as itself, while 160x160 (ratio exactly 4) is shrunk.
            if (width * height * 1.0F / THUMB_MAX_SIZE / THUMB_MAX_SIZE < 4) {
                bulletSource.put(srcPath, srcPath);
                return srcPath;
            }

            float ratio = width * 1f / height;
            int thumbWidth = THUMB_MAX_SIZE;
            // The width is fixed at 80 and the height follows the aspect ratio with rounding:
            // 400x300 gives 80/1.333 = 60, and a tall 100x400 gives 320.
            int thumbHeight = (int) (THUMB_MAX_SIZE / ratio + 0.5f);

            // A null document makes getImage fall back to the active document's image cache, with
            // picHashCode -1 and preview mode.
            com.android.a.a.e.e image = getImage(srcPath, false, thumbWidth, thumbHeight, -1, true, null);
            if (image != null) {
                // getName throws when the path has no '.', which lands in the catch below and
                // returns srcPath.
                String temp = getName(srcPath);
                // For a name already ending in the suffix, result becomes null. Unless imageToFile
                // throws first, Hashtable.put then rejects the null value with a
                // NullPointerException, and the catch returns srcPath.
                if (temp.endsWith("_#bullet.png"))
                    result = null;
                else
                    result = ColorHelper.getTempDirectory() + temp + "_#bullet.png";
                ImageToFile.imageToFile(image, result);
                bulletSource.put(srcPath, result);
                return result;
            } else {
                // A failed load is cached as the path itself, so it is not retried on later calls.
                bulletSource.put(srcPath, srcPath);
            }
        } catch (Exception e) {
            ErrorLog.logException(e);
        }
        return srcPath;
    }

    /**
     * 比较两个文件的内容是否相同
     */
    public static boolean compareFile(String filePath1, String filePath2) {
        // After normalization, paths differing only in case or slash direction on backslash
        // platforms count as the same file without any reading.
        filePath1 = getFormatPath(filePath1);
        filePath2 = getFormatPath(filePath2);
        if (filePath1.equals(filePath2))
            return true;
        File file1 = new File(filePath1);
        File file2 = new File(filePath2);
        // File.length gives 0 for a missing file, so two missing files reach the read step, where
        // FileInputStream throws FileNotFoundException and the method returns false.
        long length1 = file1.length();
        long length2 = file2.length();
        if (length1 != length2) { //文件长度不相同时，文件内容也不会相同
            return false;
        } else {
            // The comparison is sampled: after each compared byte, length/50 bytes are skipped,
            // giving about 50 samples whatever the size. For a 1000-byte file the stride is 20 and
            // bytes 0, 21, 42, … are compared. Files under 50 bytes get stride 0, so every byte is
            // compared, and differences in skipped bytes go unseen.
            int begin = (int) (length1 / 50);
            try {
                FileInputStream fis1 = new FileInputStream(file1);
                FileInputStream fis2 = new FileInputStream(file2);
                boolean same = true;
                int b1, b2;
                while ((b1 = fis1.read()) != -1) {
                    b2 = fis2.read(); //每相隔个字节取一次，重复进行比较，提高比较速度
                    if (b1 != b2) {
                        same = false;
                        break;
                    }
                    fis1.skip(begin);
                    fis2.skip(begin);
                }
                fis1.close();
                fis2.close();
                return same;
            } catch (IOException e) {
                return false;
            }
        }
    }

    /**
     * 根据指定的颜色信息创建一个Image对象
     *
     * @param width  图片的宽度
     * @param height 图片的高度
     * @param rgbs   颜色值数组
     * @return 返回一个Image对象
     */
    public static final com.android.a.a.x createImage(int width, int height, int[] rgbs) {
        // Non-positive sizes are raised to 1 so Bitmap.createBitmap receives valid dimensions.
        if (width <= 0) width = 1;
        if (height <= 0) height = 1;
        int[] newData;
        // Null colors become a one-element array holding a fully transparent pixel.
        if (rgbs == null)
            newData = new int[]{0x00000000};
        else
            newData = rgbs;
        // ARGB_4444 keeps only 4 bits per channel, so the given colors are quantized.
        Bitmap bitmap = Bitmap.createBitmap(newData, width, height, Bitmap.Config.ARGB_4444);
        com.android.a.a.e.e image = new com.android.a.a.e.e(bitmap, width, height, 2);
        return image;
    }

    /**
     * 给定两个Bitmap2对象，一个作为原始图像，一个作为目标图像，对原始图像进行单色效果处理，并
     * 将处理后的图像放到目标图像中。
     *
     * @param src    原始图像
     * @param dst    目标图像，为null时返回null
     * @param width  处理图像的宽度
     * @param height 处理图像的高度
     * @param color  颜色信息
     * @return 返回处理后的图像
     */
    public static com.android.a.a.e.e getColorImage(com.android.a.a.e.e src, com.android.a.a.e.e dst, int width, int height, com.android.a.a.g color) {
        // Builds a flat silhouette: each pixel keeps its own alpha scaled by the color's alpha,
        // and its RGB is replaced by the color's RGB. A null dst, src or color returns null rather
        // than allocating.
        if (src == null || src.getBitmap() == null) return null;
        if (dst == null) return null;
        if (color == null) return null;
        try {
            int value = color.getArgb();

            // For color 0x80FF0000, alpha = 128/255 ≈ 0.502 and rgb = 0xFF0000, so a pixel with
            // alpha 200 becomes (100 << 24) + 0xFF0000.
            float alpha = ((value >> 24) & 0xff) * 1.0f / 255;
            int rgb = (value & 0x00ffffff);
            int imageWidth = src.getWidth();
            int imageHeight = src.getHeight();
            int[] pixels = new int[imageWidth * imageHeight];
            // Clamped to the source size so getPixels stays inside the bitmap.
            width = width > imageWidth ? imageWidth : width;
            height = height > imageHeight ? imageHeight : height;
            src.getBitmap().getPixels(pixels, 0, src.getWidth(), 0, 0, width, height);
            for (int i = 0; i < pixels.length; i++) {
                int _alpha = pixels[i];
                // Adding works like OR here because rgb occupies only the low 24 bits and the
                // scaled alpha only the top 8.
                pixels[i] = ((int) (((_alpha >> 24) & 0xff) * alpha) << 24) + rgb;
            }
            dst.getBitmap().setPixels(pixels, 0, width, 0, 0, width, height);
        } catch (Exception e) {
            ErrorLog.logException(e);
        }
        // After an exception, dst is still returned, holding whatever was written before the
        // failure.
        return dst;
    }

    /**
     * 对图片进行裁剪或特效处理
     *
     * @param left          裁剪的左边
     * @param right         裁剪的右边
     * @param top            裁剪的上边
     * @param bottom      裁剪的下边
     * @param render      特效
     * @param bright       亮度
     * @param constrast 对比度
     * @param color        透明色
     * @param dif             相对误差
     */
    public static com.android.a.a.e.e getCropRenderImage(com.android.a.a.e.e src, com.android.a.a.e.e dst, double left, double right, double top, double bottom,
                                             int render, double bright, double constrast, com.android.a.a.g color, int dif) {
        // Margins are percentages of each side. render 1 means grayscale and 2 means black and
        // white. Pixels within dif of color on each of R, G and B become fully transparent. bright
        // is added to 1 to form a gain, and contrast is neutral at 1.
        if (src == null) return null;
        boolean crop = true, render_color = true;
        if (left == 0 && right == 0 && top == 0 && bottom == 0)
            crop = false;
        if (render == 0 && bright == 0 && constrast == 1 && color == null)
            render_color = false;
        // With no crop and neutral effects, the source object itself is returned, not a copy.
        if (!crop && !render_color)
            return src;
        try {
            int srcWidth = src.getWidth();
            int srcHeight = src.getHeight();
            // Example: a 200x100 source with left 10, right 20, top 0, bottom 50 gives x = 20, y =
            // 0, width = 140, height = 50.
            double leftOffset = srcWidth * left / 100d;
            double topOffset = srcHeight * top / 100d;
            int x = (int) (leftOffset + 0.5d);
            int y = (int) (topOffset + 0.5d);
            int width = (int) ((srcWidth - leftOffset - srcWidth * right / 100d) + 0.5d);
            int height = (int) ((srcHeight - topOffset - srcHeight * bottom / 100d) + 0.5d);

            boolean colorRender = (color != null);
            // The passed dst is always replaced by a new image; margins that leave nothing give a
            // 1x1 image instead.
            if (width > 0 && height > 0) {
                dst = new com.android.a.a.e.e(width, height, 6);
            } else
                return new com.android.a.a.e.e(1, 1, 5);
            Bitmap bitmap = src.getBitmap();
            int immgwidth = bitmap.getWidth();
            int immgheight = bitmap.getHeight();
            // The crop-only path draws the whole source shifted by (-x, -y) into the smaller
            // image, so clipping does the cropping.
            if (!render_color && crop) {
                com.android.a.a.q g2d = (com.android.a.a.q) dst.getGraphics();
                //左边或者右边裁剪大于框的宽度时不偏移
                int x0 = width > immgwidth && left == 0 ? 0 : -x;
                int y0 = height > immgheight && top == 0 ? 0 : -y;
                g2d.drawImage(src, x0, y0, null);
                return dst;
            }


            int tempRed = 0, tempGreen = 0, tempBlue = 0;

            if (colorRender) {
                tempRed = color.getRed();
                tempGreen = color.getGreen();
                tempBlue = color.getBlue();
            }

            double meanvalue = 1 + bright, delta = constrast - 1;
            // guard is true when brightness and contrast are both within 0.01 of neutral, and then
            // the per-channel adjustment below is skipped.
            boolean guard = Math.abs(meanvalue - 1) < 0.01 && Math.abs(constrast -
                    1) < 0.01;
            // bright = 1 would make the next step divide by zero (1/(2-2)), so meanvalue is nudged
            // to 1.99999, a gain of 100000 that saturates every nonzero channel.
            if (meanvalue == 2) {
                meanvalue = 1.99999;
            }

            if (meanvalue > 1) {
                // Brightening maps meanvalue from (1,2) onto (1,∞): bright 0.5 gives 1/(2-1.5) =
                // 2. Darkening stays linear, so bright -0.5 gives gain 0.5.
                meanvalue = 1 / (2 - meanvalue);
            }
            // Offset added after the gain. For bright 0.5 and contrast 1: 0 - 128 + 0 - 2 + 0.5 =
            // -129.5, truncated to -129, so a channel value of 100 becomes 71 and 200 clamps to
            // 255. For bright 0 and contrast 1.5 the offset is 127.5 - 2 + 0.5 = 126.
            int element3 = (int) (delta * 255 - (meanvalue - 1) * 128 + delta * (meanvalue - 1) * 128 - 2 + 0.5d);

            int[] rgb = new int[4];
            int[] destimage = new int[width * height];
            // Sized for the whole source because getPixels below uses stride srcWidth, so row i of
            // the crop lands at offset i * srcWidth.
            int[] srcimage = new int[srcWidth * srcHeight];
            // These clamps keep the read rectangle inside the bitmap, e.g. when negative margins
            // made the box larger than the source.
            if (width > srcWidth) width = srcWidth;
            if (height > srcHeight) height = srcHeight;
            if (x < 0) x = 0;
            if (y < 0) y = 0;
            if (x + width > srcWidth)
                width = srcWidth - x;
            if (y + height > srcHeight)
                height = srcHeight - y;
            src.getBitmap().getPixels(srcimage, 0, srcWidth,
                    x, y, width, height);
            int index = 0;
            for (int i = 0; i < height; i++) {
                if (i < 0 || i >= srcHeight) {
                    index += width;
                } else {
                    for (int j = 0; j < width; j++) {
                        if (j < 0 || j >= srcWidth) {
                            index++;
                            continue;
                        }
                        int pixel = srcimage[j + i * srcWidth];
                        rgb[3] = (pixel >> 24) & 0xff;
                        rgb[0] = (pixel >> 16) & 0xff;
                        rgb[1] = (pixel >> 8) & 0xff;
                        rgb[2] = (pixel) & 0xff;

                        // A color-keyed pixel is zeroed in all four channels. The brightness
                        // offset can still give its RGB a value afterwards, but its alpha stays 0.
                        if (colorRender && Math.abs(rgb[0] - tempRed) <= dif &&
                                Math.abs(rgb[1] - tempGreen) <= dif &&
                                Math.abs(rgb[2] - tempBlue) <= dif) {
                            rgb[0] = rgb[1] = rgb[2] = rgb[3] = 0;
                        }
                        if (!guard) {
                            // Each channel is gained, offset and clamped to 0..255 before packing.
                            rgb[0] = (int) (rgb[0] * meanvalue + element3 < 0 ? 0 :
                                    rgb[0] * meanvalue + element3 > 0xff ? 0xff : rgb[0] * meanvalue + element3);
                            rgb[1] = (int) (rgb[1] * meanvalue + element3 < 0 ? 0 :
                                    rgb[1] * meanvalue + element3 > 0xff ? 0xff : rgb[1] * meanvalue + element3);
                            rgb[2] = (int) (rgb[2] * meanvalue + element3 < 0 ? 0 :
                                    rgb[2] * meanvalue + element3 > 0xff ? 0xff : rgb[2] * meanvalue + element3);
                        }
                        if (render == 1) {
                            // 灰度
                            int chrom = (int) (rgb[0] * 0.2125f + rgb[1] * 0.7154f + rgb[2] * 0.0721f);
                            rgb[0] = rgb[1] = rgb[2] = chrom;

                        } else if (render == 2) {
                            // Pixels whose luminance is 127 or less turn black and the rest white;
                            // alpha is kept.
                            if (rgb[0] * 0.2125f + rgb[1] * 0.7154f + rgb[2] * 0.0721f <= 127) {
                                rgb[0] = rgb[1] = rgb[2] = 0;
                            } else {
                                rgb[0] = rgb[1] = rgb[2] = 255;
                            }
                        }
                        destimage[index++] = rgb[3] << 24 | rgb[0] << 16 | rgb[1] << 8 | rgb[2];
                    }
                }
            }

            dst.getBitmap().setPixels(destimage, 0, width, 0, 0, width, height);
        } catch (Exception e) {
            ErrorLog.logException(e);
        }

        return dst;
    }

    /**
     * 将原图文件进行翻转
     */
    public static String getFlipSrcImage(String path, com.android.a.a.x image, boolean isV, boolean isH) {
        // Without an image, the full file is loaded (sizes -1 skip the size lookup, picHashCode
        // 0). The flipped copy goes to a temp file, and the input image is left unchanged.
        if (path == null) {
            return null;
        }
        try {
            if (image == null) {
                image = getImage(path, false, -1, -1, 0, false, null);
            }
            if (image == null) {
                return null;
            }
            int imageWidth = image.getWidth(null);
            int imageHeight = image.getHeight(null);
            com.android.a.a.e.e newImage = new com.android.a.a.e.e(imageWidth, imageHeight, 2);
            com.android.a.a.q g2d = (com.android.a.a.q) newImage.getGraphics();
            // isV negates the x scale and isH negates the y scale.
            int scaleX = isV ? -1 : 1;
            int scaleY = isH ? -1 : 1;
            // Translating to the center, scaling and translating back mirrors about the center so
            // the result stays on the canvas: with width 100, x = 10 maps to 90.
            g2d.translate(imageWidth / 2.0, imageHeight / 2.0);
            g2d.scale(scaleX, scaleY);
            g2d.translate(-imageWidth / 2.0, -imageHeight / 2.0);
            g2d.drawImage(image, 0, 0, imageWidth, imageHeight, null);
            g2d.dispose();
            return ImageToFile.saveTempImage(newImage);
        } catch (Exception e) {
            ErrorLog.logException(e);
        }
        return null;
    }

    public static String getFormatPath(String srcPath) {
        // Only on backslash platforms; elsewhere the input, including null, is returned unchanged.
        if (srcPath != null && IS_RIGHT_SEPARATOR) {
            int index = 0;
            // For paths containing ':', all leading slashes and backslashes are stripped, so
            // "/C:/Dir/A.PNG" becomes "C:/Dir/A.PNG" and then "c:\dir\a.png".
            if (srcPath.indexOf(':') != -1) {
                while (srcPath.indexOf('/', index) == index || srcPath.indexOf('\\', index) == index)
                    index++;
            }
            if (index != 0)
                srcPath = srcPath.substring(index, srcPath.length());

            if (srcPath.indexOf('/') != -1)
                srcPath = srcPath.replace('/', File.separatorChar);
            // Lower-casing makes the result usable as a case-insensitive key for bulletSource and
            // for the equality test in compareFile.
            srcPath = srcPath.toLowerCase();
        }
        return srcPath;
    }

    /**
     * 获取Image2的方法
     *
     * @param srcPath     图片的物理路径
     */
    public static com.android.a.a.e.e getImage(String srcPath, boolean isBestQuity, int objWidth, int objHeight, int picHashCode, boolean isPreview, DoorsDocument doc) {
        // Same load without crop or color replacement.
        return getImage(srcPath, isBestQuity, objWidth, objHeight, picHashCode, isPreview, doc, null, null);
    }

    /**
     * 获取Image2的方法
     *
     * @param srcPath     图片的物理路径
     * @param width       图片需要缩放到的宽度
     * @param height      图片需要缩放到的高度
     * @param picHashCode 图片缓存所用的标识
     * @param isPreview   是否预览图
     * @param crop        裁剪比率
     * @param colorValues 需要替换的颜色集合数组
     */
    public static com.android.a.a.e.e getImage(String srcPath, boolean isBestQuity, int width, int height, int picHashCode, boolean isPreview, DoorsDocument doc, double[] crop, com.android.a.a.g[] colorValues) {
        com.android.a.a.e.e image = null;
        // A size of exactly 0 triggers a bounds-only decode of the file to get its real size; if
        // that is also 0 (for example an unreadable file), null is returned. Negative sizes such
        // as -1 skip this and go straight to the cache and service.
        if (width == 0 || height == 0) {
            //添加原图片尺寸为0的容错判断
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(srcPath, options);
            width = options.outWidth;
            height = options.outHeight;
            if (width == 0 || height == 0) {
                return image;
            }
        }
        try {
            DoorsDocument tempDoc = doc;
            // A null document falls back to the active one; its image cache is queried by path,
            // size, hash and kind (2 for preview, 1 otherwise).
            if (tempDoc == null)
                tempDoc = DocumentRegistry.getActiveBinder();
            ImageLib imageLib = null;
            if (tempDoc != null) {
                imageLib = tempDoc.getImageLib();
                if (imageLib != null) {
                    image = imageLib.getImage(srcPath, width, height, picHashCode, isPreview ? 2 : 1);
                    if (image != null)
                        return image;
                }
            }
            PictureService picService = PictureUtil.getPictureService();
            // Color replacements are handed to the shared service before any load below.
            picService.setChangeColor(colorValues);
            // In this branch, the request is posted to the ImageReadThread handler as message 3,
            // and image stays null, so this call returns null. The params carry lib and
            // picHashCode as well as the load arguments.
            if (MainApp.getInstance() != null && MainApp.getInstance().isNoThreadLoadImage() && MainApp.getInstance().getAppType() == 1) {
                ImageReadThread.Params p = ImageReadThread.getInstance().new Params();
                p.srcPath = srcPath;
                p.width = width;
                p.height = height;
                p.crop = crop;
                p.isPreview = isPreview;
                p.picService = picService;
                p.picHashCode = picHashCode;
                p.lib = imageLib;
                Handler handler = ImageReadThread.getInstance().getHandler();
                handler.sendMessage(handler.obtainMessage(3, p));
            } else {
                // The service uses its own preview code (1 preview, 0 not), unlike the cache's
                // 2/1.
                image = picService.getImage(srcPath, width, height, isPreview ? 1 : 0, crop);

                if (image != null && imageLib != null) {
                    imageLib.putImage(srcPath, width, height, image, picHashCode, isPreview ? 2 : 1);
                }
            }
        } catch (Exception e) {
            ErrorLog.logException(e);
        }
        return image;
    }

    /**
     * 通过图片对象来获取图片
     *
     * @param srcPath       图片的物理路径
     * @param isBestQuality 是否返回最优质图像
     * @param obj           图片对象，可以为 null
     * @param isPreview     是否预览图
     * @return 返回 Bitmap2 对象
     */
    public static com.android.a.a.e.e getImage(String srcPath, boolean isBestQuality, PictureObject obj, boolean isPreview) {
        // Without an object, every size and hash stays -1. Object sizes are truncated, so a width
        // of 0.6 becomes 0 and triggers the file-bounds lookup in getImage.
        DoorsDocument doc = null;
        int objWidth = -1, objHeight = -1, picHashCode = -1;
        if (obj != null) {
            objWidth = (int) obj.getWidth();
            objHeight = (int) obj.getHeight();
            picHashCode = obj.hashCode();
            doc = obj.getDocument();
        }
        return getImage(srcPath, isBestQuality, objWidth, objHeight, picHashCode, isPreview, doc);
    }

    /**
     * Returns the text between the last platform separator and the last '.': "C:\pics\star.png"
     * gives "star" on backslash platforms. A path with no '.' makes end -1, and substring throws
     * StringIndexOutOfBoundsException.
     */
    public static String getName(String srcPath) {
        if (srcPath != null) {
            int begin = srcPath.lastIndexOf(File.separatorChar);
            if (begin != -1)
                begin += 1;
            else
                begin = 0;
            int end = srcPath.lastIndexOf('.');
            return srcPath.substring(begin, end);
        }
        return null;
    }

    /**
     * 给定两个Bitmap2对象，一个作为原始图像，一个作为目标图像，对原始图像进行重新着色处理，并
     * 将处理后的图像放到目标图像中。<br>
     * 有关重新着色模式的介绍，见{@link RecolorFilter#setMode(int)}。
     *
     * @param src   原始图像
     * @param dst   目标图像，可以为null
     * @param mode  重新着色的模式
     * @param color 要增加的颜色
     * @return 返回处理后的图像
     */
    public static com.android.a.a.e.e getRecolorImage(com.android.a.a.e.e src, com.android.a.a.e.e dst, int mode, int color) {
        // A null dst gets a new image with the source's size and type. Only the low 24 bits of
        // color are used: 0xFF336699 passes 0x33, 0x66 and 0x99, and the alpha byte is dropped.
        if (src == null) return null;
        int width = src.getWidth();
        int height = src.getHeight();
        if (dst == null) dst = new com.android.a.a.e.e(width, height, src.getType());
        RecolorFilter fr = new RecolorFilter();
        fr.setMode(mode);
        fr.setColor((color >> 16) & 0xff, (color >> 8) & 0xff, color & 0xff);

        dst = fr.filter(src, dst);
        return dst;
    }

    /**
     * 将图片旋转后保存
     *
     * @param src  被旋转的对象
     * @param flag 旋转方式  0.90 1.180 2.270
     * @return 　旋转后所保存产生的对应图片的路径，旋转方式无效时返回null
     */
    public static String getRototalSrcImage(com.android.a.a.e.e src, int flag) {

        // flag 0 is 90°, 1 is 180° and 2 is 270°; any other value returns null. The result is
        // saved to a temp file whose path is returned.
        if (src == null)
            return null;
        com.android.a.a.e.e dst = null;
        double dx = 0;
        double dy = 0;
        com.android.a.a.q graphics2D = null;

        String path = null;
        int w = src.getWidth(null);
        int h = src.getHeight(null);
        int anchorX = w / 2;
        int anchorY = h / 2;
        double angle = 0;
        com.android.a.a.d.a oldTransform = null;
        switch (flag) {
            case 0:
                angle = Math.PI / 2;
                // For quarter turns, the output canvas swaps width and height. With w = 200 and h
                // = 100, integer math gives dx = -50, dy = 50 and anchor (50, 100), then w = 100
                // and h = 200.
                anchorX = h / 2;
                anchorY = w / 2;
                dx = -(w - h) / 2;
                dy = -(h - w) / 2;
                int temp = w;
                w = h;
                h = temp;
                break;
            case 1:
                angle = Math.PI;
                break;
            case 2:
                angle = Math.PI + Math.PI / 2;
                dx = -(w - h) / 2;
                // For 270° with w = 200 and h = 100, dx = -50 and dy = -50.
                dy = (h - w) / 2;
                int temp1 = w;
                w = h;
                h = temp1;
                break;
            default:
                return null;
        }
        // The output type is picked by whether the source color model has alpha.
        dst = new com.android.a.a.e.e(w, h, src.getColorModel().hasAlpha() ? 6 : 5);

        graphics2D = (com.android.a.a.q) dst.getGraphics();

        oldTransform = graphics2D.getTransform();
        // The rotation about the anchor is combined with the shift onto the graphics' current
        // transform, so the drawing lands inside the swapped canvas.
        oldTransform.rotate(angle, anchorX, anchorY);
        oldTransform.translate(dx, dy);
        graphics2D.setTransform(oldTransform);
        graphics2D.drawImage(src, 0, 0, null);

        path = ImageToFile.saveTempImage(dst);
        dst.flush();
        return path;
    }

    /**
     * 对图片进行饱和度处理
     *
     * @param src        原始
     * @param dst        目标
     * @param saturation 饱和度值
     * @return 饱和度图片对象
     */
    public static com.android.a.a.e.e getSaturationImage(com.android.a.a.e.e src, com.android.a.a.e.e dst, double saturation) {
        if (src == null) return null;
        int width = src.getWidth();
        int height = src.getHeight();
        if (dst == null) dst = new com.android.a.a.e.e(width, height, src.getType());
        // Clamped into [0, 4]: -1 becomes 0 and 5 becomes 4.
        if (saturation < 0.0)
            saturation = 0.0;
        else if (saturation > 4.0)
            saturation = 4.0;

        SaturationFilter ss = new SaturationFilter((float) saturation);

        dst = ss.filter(src, dst);

        return dst;
    }

    /**
     * 获取阴影图片对象
     *
     * @param src    源图片
     * @param dst1   阴影1
     * @param color1 颜色值1
     * @param dst2   阴影2
     * @param color2 颜色值2
     * @return 返回阴影图片对象数组
     */
    public static com.android.a.a.e.e[] getShadowImage(com.android.a.a.e.e src, com.android.a.a.e.e dst1, com.android.a.a.g color1, com.android.a.a.e.e dst2, com.android.a.a.g color2) {
        // Returns a two-slot array of silhouettes tinted with color1 and color2. Each destination
        // is reused only when its size matches the source, and otherwise replaced. When color2 is
        // null, the second slot is the dst2 passed in, possibly null.
        if (src == null || color1 == null) return null;
        try {
            int width = src.getWidth();
            int height = src.getHeight();
            if (dst1 == null || dst1.getWidth() != width || dst1.getHeight() != height)
                dst1 = new com.android.a.a.e.e(width, height, 2);
            // May set dst1 to null when the source has no bitmap, because getColorImage returns
            // null then.
            dst1 = getColorImage(src, dst1, width, height, color1);

            if (color2 != null) {
                if (dst2 == null || dst2.getWidth() != width || dst2.getHeight() != height)
                    dst2 = new com.android.a.a.e.e(width, height, 2);
                dst2 = getColorImage(src, dst2, width, height, color2);
            }
        } catch (Exception e) {
            ErrorLog.logException(e);
        }
        return new com.android.a.a.e.e[]{dst1, dst2};
    }

    /**
     * 对图片进行柔滑或锐化处理
     *
     * @param src       原始图像
     * @param dst       目标图像
     * @param smoothNum 值范围[-1,1]
     * @return 返回Bitmap2
     */
    public static com.android.a.a.e.e getSmoothSharpImage(com.android.a.a.e.e src, com.android.a.a.e.e dst, double smoothNum) {

        if (src == null) return null;
        int width = src.getWidth();
        int height = src.getHeight();
        if (dst == null) {
            dst = new com.android.a.a.e.e(width, height, src.getType());
        }
        if (smoothNum < -1)
            smoothNum = -1;
        else if (smoothNum > 1)
            smoothNum = 1;
        // The clamped value is scaled by 15 and truncated, so any |smoothNum| below 1/15 (e.g.
        // -0.05 gives 0.75, truncated to 0) just copies src. Otherwise only the sign picks between
        // blur (negative) and edge glow; the filters receive no strength value.
        int param = (int) (15 * Math.abs(smoothNum));
        if (param > 0) {
            if (smoothNum < 0)
                dst.setBitmap(new GaussianBlurFilter(src.getBitmap()).imageProcess().getDstBitmap());
            else
                dst.setBitmap(new GlowingEdgeFilter(src.getBitmap()).imageProcess().getDstBitmap());
        } else {
            com.android.a.a.p g = dst.getGraphics();
            g.drawImage(src, 0, 0, null);
            g.dispose();
        }
        return dst;
    }

    public static int getSubsampling2(int width, int height, int objectX, int objectY, int percent_1f) {
        // Takes the larger integer ratio, at least 1: 4000x3000 into 1000x1000 gives max(4, 3) =
        // 4. A zero object size throws ArithmeticException.
        int sub = 1, x = width / objectX, y = height / objectY;
        sub = x > y ? x : y;
        if (sub < 1) sub = 1;
        return sub;
    }

    /**
     * 对图像进行色温处理
     *
     * @param src         原始图像
     * @param dst         目标图像
     * @param temperature 色温的衡量值，即色温温度，值域为1500~11500
     * @return 返回处理后的图像
     */
    public static com.android.a.a.e.e getTemperatureImage(com.android.a.a.e.e src, com.android.a.a.e.e dst, int temperature) {
        if (src == null) return null;
        int width = src.getWidth();
        int height = src.getHeight();
        if (dst == null) dst = new com.android.a.a.e.e(width, height, src.getType());

        // Clamped into 1500..11500, e.g. 1000 becomes 1500.
        if (temperature < 1500)
            temperature = 1500;
        else if (temperature > 11500)
            temperature = 11500;

        TemperatureFilter tf = new TemperatureFilter(temperature);

        dst = tf.filter(src, dst);
        return dst;

    }

    /**
     * 图像通道透明度处理
     *
     * @param src        原始图像
     * @param percent_1f 透明值，值域为[0，1.0f]
     * @return 返回处理后的图像,如果percent_1f的值为1.0f,图片本身不发生变化，直接原图返回。
     */
    public static com.android.a.a.e.e getTransparencyImage(com.android.a.a.e.e src, float percent_1f) {
        if (src == null) return null;
        // At exactly 1.0 the same object is returned; otherwise a new image is built, or src is
        // returned if an exception occurs.
        if (percent_1f == 1.0f) return src;
        com.android.a.a.e.e dst;
        try {
            int width = src.getWidth();
            int height = src.getHeight();
            int transparency = 0;
            int alpha = 0;
            dst = new com.android.a.a.e.e(width, height, 6);
            ByteDataBuffer dstBuffer = (ByteDataBuffer) dst.getRaster().getDataBuffer();
            byte transp[] = dstBuffer.getData();
            byte[] pixel = new byte[4];
            ByteDataBuffer srcBuffer = (ByteDataBuffer) src.getRaster().getDataBuffer();
            byte[] pix1 = srcBuffer.getData();
            boolean ahasAlpha = src.getColorModel().hasAlpha();
            int index = 0;
            for (int j = 0; j < height; j++) {
                for (int i = 0; i < width; i++) {
                    // Preset to 0xff (byte -1), so a pixel whose alpha getPixel does not write
                    // counts as opaque.
                    pixel[3] = -1;
                    pixel = ImageRenderer.getPixel(pix1, pixel, i, j, width, height, ahasAlpha);
                    transparency = pixel[3] & 0xff;
                    // Alpha is scaled and truncated: 200 × 0.5 gives 100, and 255 × 0.3 gives 76.
                    alpha = (int) (transparency * percent_1f);
                    pixel[3] = (byte) alpha;
                    // Four bytes per pixel are written in the order alpha, pixel[2], pixel[1],
                    // pixel[0].
                    transp[index++] = pixel[3];
                    transp[index++] = pixel[2];
                    transp[index++] = pixel[1];
                    transp[index++] = pixel[0];
                }
            }
        } catch (Exception e) {
            ErrorLog.logException(e);
            return src;
        }
        return dst;
    }

    /**
     * 将原图按比例进行缩放
     */
    public static final com.android.a.a.e.e scaleImage(com.android.a.a.x src, double rateX, double rateY) {

        // A source with non-positive size returns null. The output size is the truncated absolute
        // rate times the source size: 300x200 at 0.5 gives 150x100.
        int iWidth = src.getWidth(null);
        int iHeight = src.getHeight(null);

        if (iWidth <= 0 || iHeight <= 0) {
            return null;
        }

        int width = (int) (iWidth * Math.abs(rateX));
        int height = (int) (iHeight * Math.abs(rateY));
        com.android.a.a.e.e dst = new com.android.a.a.e.e(width, height, 2);
        com.android.a.a.e.e bImage = new com.android.a.a.e.e(iWidth, iHeight, 2);

        // The source is first redrawn into a same-size intermediate with quality and antialias
        // hints, and the scale transform is then applied to that copy.
        com.android.a.a.q g2d = (com.android.a.a.q) bImage.getGraphics();
        g2d.setRenderingHint(com.android.a.a.af.KEY_RENDERING, com.android.a.a.af.VALUE_RENDER_QUALITY);
        g2d.setRenderingHint(com.android.a.a.af.KEY_ANTIALIASING, com.android.a.a.af.VALUE_ANTIALIAS_ON);

        g2d.drawImage(src, 0, 0, null);
        g2d.dispose();

        com.android.a.a.d.a transform = com.android.a.a.d.a.createScale(rateX, rateY);

        com.android.a.a.e.a_2 atop = new com.android.a.a.e.a_2(transform, 2);

        dst = atop.filter(bImage, dst);
        return dst;
    }
}
