/*
 * Inverts the pixels under a region. It looks up a region among the environment's GDI objects by
 * the stored index and grabs the pixels inside its bounds. It then flips every bit of each pixel
 * while forcing the top byte to 0xff, and draws the result back over the same bounds. Nothing is
 * drawn if the index is out of range, the object is not a GdiRegion, or the pixel grab fails.
 */
package emo.commonkit.image.plugin.wmf;

import com.android.a.a.ae;
import com.android.a.a.ai;
import com.android.a.a.e.ac;
import com.android.a.a.e.af;
import com.android.a.a.e.e;
import com.android.a.a.q;
import com.android.a.a.x;

public class InvertRegionRecord extends Record {

    /**
     * Index into env.getGdiObjects(); paint checks it against that array's length before use.
     */
    private int rgnIndx;

    public InvertRegionRecord(int rgnIndx) {
        this.rgnIndx = rgnIndx;
    }

    private final com.android.a.a.x createImage(int with, int height, int[] pixels) {
        return com.android.a.a.ai.getInstance().createImage(new com.android.a.a.e.ac(with, height, pixels, 0, with));
    }

    private int[] getScreenPixels(DCEnvironment env, int x, int y, int width, int height) {
        // Negative extents are normalized first: x=10, width=-4 becomes x=6, width=4.
        if (width < 0) {
            x += width;
            width = -width;
        }
        if (height < 0) {
            y += height;
            height = -height;
        }

        // The product is computed in long so an area above Integer.MAX_VALUE returns null instead
        // of overflowing; the width check catches -Integer.MIN_VALUE, which stays negative after
        // negation.
        long size = (long) width * height;
        if (width < 0 || height < 0 || size > Integer.MAX_VALUE) {
            return null;
        }
        int[] pixels = new int[(int) size];

        // Without an environment image, an image of the requested size is created here and the
        // grab reads from it.
        com.android.a.a.e.e bufImg = env.getImage();
        if (bufImg == null) {
            bufImg = new com.android.a.a.e.e(width, height, 2);
        }

        // Returns null both when grabPixels reports failure and when the grab is interrupted.
        try {
            com.android.a.a.e.af pGrabber = new com.android.a.a.e.af(bufImg, x, y, width, height, pixels, 0, width);
            if (pGrabber.grabPixels()) {
                return pixels;
            }

        } catch (InterruptedException e) {
        }

        return null;
    }

    @Override
    public void paint(com.android.a.a.q g2d, DCEnvironment env) {
        GdiObject[] objs = env.getGdiObjects();
        if (objs == null || rgnIndx < 0 || rgnIndx >= objs.length) {
            return;
        }
        GdiObject obj = objs[rgnIndx];
        if (obj instanceof GdiRegion) {
            GdiRegion rgn = (GdiRegion) obj;
            com.android.a.a.ae rect = rgn.getShape(env).getBounds();
            int pixels[] = getScreenPixels(env, rect.a, rect.b, rect.c, rect.d);
            if (pixels == null) {
                return;
            }
            int len = pixels.length;
            // Example: 0xFF336699 inverts to 0x00CC9966, and OR with 0xff000000 gives 0xFFCC9966.
            for (int i = 0; i < len; ++i) {
                pixels[i] = ~pixels[i] | 0xff000000;
            }

            // Built with the bounds' c and d, the same values passed as width and height to
            // getScreenPixels.
            com.android.a.a.x img = createImage(rect.c, rect.d, pixels);
            g2d.drawImage(img, rect.a, rect.b, rect.c, rect.d, null);
        }
    }

}
