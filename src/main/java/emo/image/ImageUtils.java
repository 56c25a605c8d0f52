/*
 * Static Android bitmap helpers that share no state. blurBitmap rescales a bitmap, then blurs it
 * with the RenderScript blur intrinsic. loadScaledBitmap decodes a content Uri subsampled to
 * roughly 300 pixels on its longer side, then shrinks its JPEG form toward 100 KB. renderShadow
 * paints a shape path with a blur mask into a padded bitmap.
 */
package emo.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.android.a.a.ag;
import com.android.a.a.g;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {
    /**
     * The result has the fw by fh size, not the source's, because the blur runs on the scaled
     * copy.
     */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap, int fw, int fh, float radius) {
        Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, fw, fh, false);
        Bitmap outBitmap = Bitmap.createBitmap(newBitmap);
        RenderScript renderScript = RenderScript.create(context);
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        Allocation allIn = Allocation.createFromBitmap(renderScript, newBitmap);
        Allocation allOut = Allocation.createFromBitmap(renderScript, outBitmap);
        // The blur intrinsic accepts radii up to 25, so larger values are capped here.
        if (radius > 25.0f) {
            radius = 25.0f;
        }
        blurScript.setRadius(radius);
        blurScript.setInput(allIn);
        blurScript.forEach(allOut);
        allOut.copyTo(outBitmap);
        allIn.destroy();
        allOut.destroy();
        return outBitmap;
    }

    /**
     * 加载图片进行等比缩放
     */
    public static Bitmap loadScaledBitmap(Context context, Uri uri) throws IOException {
        InputStream fis = context.getContentResolver().openInputStream(uri);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true; //请求查询位图, 但是returns为null
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        BitmapFactory.decodeStream(fis, null, options); //这个函数必须调用
        fis.close();

        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;

        if (imageWidth == -1 || imageHeight == -1) //无效图片
            return null;

        // The divisor is the longer side over 300, truncated: 1000 by 600 gives 3, and 450 by 800
        // gives 2; equal sides keep 1.
        int scale = 1;

        //不改变长宽比例
        if (imageWidth > imageHeight && imageWidth > 300.0f) {
            scale = (int) (imageWidth / 300.0f);
        } else if (imageWidth < imageHeight && imageHeight > 300.0f) {
            scale = (int) (imageHeight / 300.0f);
        }
        if (scale <= 0) //最小是1
            scale = 1;

        // Fresh options clear inJustDecodeBounds so pixels are decoded, and the stream is reopened
        // because the first one was consumed and closed.
        options = new BitmapFactory.Options();
        options.inSampleSize = scale; //设置采样率
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        fis = context.getContentResolver().openInputStream(uri);
        Bitmap bm = BitmapFactory.decodeStream(fis, null, options);

        //如果图片太大, 进行压缩

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        if (baos.size() < 100 * 1024) {
            return bm;
        }
        int q = 100;
        ByteArrayInputStream bma = null;
        // Passes re-encode at 100, 90, 80 and so on, and stop once the integer kilobyte count is
        // at most 100, that is, under 103424 bytes.
        while ((baos.toByteArray().length / 1024) > 100) {
            baos.reset();
            bm.compress(Bitmap.CompressFormat.JPEG, q, baos);
            q -= 10;
        }
        bma = new ByteArrayInputStream(baos.toByteArray());
        bm = BitmapFactory.decodeStream(bma, null, null);
        fis.close();

        return bm;
    }

    /**
     * The bitmap adds radius on each side for the blur spread, and the path is shifted by radius
     * minus the offset. With radius 10, shadowDx 4 and width 100, the bitmap is 120 wide and the
     * path moves 6 right. SOLID keeps the shape filled and blurs only outside it.
     */
    public static Bitmap renderShadow(ag shape, int shadowDx, int shadowDy, int shapeWidth, int shapeHeight, int radius, g sargb) {
        Paint paint = new Paint();
        paint.setColor(sargb.d());
        paint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.SOLID));
        Bitmap shadowBitmap = Bitmap.createBitmap(shapeWidth + radius * 2, shapeHeight + radius * 2, Bitmap.Config.ARGB_8888);
        Canvas shadowCanvas = new Canvas(shadowBitmap);
        Matrix matrix = new Matrix();
        matrix.setTranslate(radius - shadowDx, radius - shadowDy);
        shadowCanvas.setMatrix(matrix);
        shadowCanvas.drawPath(ShapePaints.toAndroidPath(shape), paint);
        shadowCanvas.setMatrix(new Matrix());
        return shadowBitmap;
    }
}
