package emo.commonkit.image.plugin.wmf;

import com.android.graphics.core.Rect2;
import com.android.graphics.core.TrackObject;
import com.android.graphics.core.image.ViewFactory;
import com.android.graphics.core.image.CellRef;
import com.android.graphics.core.image.Bitmap2;
import com.android.graphics.core.Graphics2;
import com.android.graphics.core.Image2;

public class InvertRegionRecord extends Record {

    private int rgnIndx;

    public InvertRegionRecord(int rgnIndx) {
        this.rgnIndx = rgnIndx;
    }

    private final Image2 createImage(int with, int height, int[] pixels) {
        return TrackObject.getInstance().createImage(new ViewFactory(with, height, pixels, 0, with));
    }

    private int[] getScreenPixels(DCEnvironment env, int x, int y, int width, int height) {
        if (width < 0) {
            x += width;
            width = -width;
        }
        if (height < 0) {
            y += height;
            height = -height;
        }

        long size = (long) width * height;
        if (width < 0 || height < 0 || size > Integer.MAX_VALUE) {
            return null;
        }
        int[] pixels = new int[(int) size];

        Bitmap2 bufImg = env.getImage();
        if (bufImg == null) {
            bufImg = new Bitmap2(width, height, 2);
        }

        try {
            CellRef pGrabber = new CellRef(bufImg, x, y, width, height, pixels, 0, width);
            if (pGrabber.grabPixels()) {
                return pixels;
            }

        } catch (InterruptedException e) {
        }

        return null;
    }

    @Override
    public void paint(Graphics2 g2d, DCEnvironment env) {
        GdiObject[] objs = env.getGdiObjects();
        if (objs == null || rgnIndx < 0 || rgnIndx >= objs.length) {
            return;
        }
        GdiObject obj = objs[rgnIndx];
        if (obj instanceof GdiRegion) {
            GdiRegion rgn = (GdiRegion) obj;
            Rect2 rect = rgn.getShape(env).getBounds();
            int pixels[] = getScreenPixels(env, rect.x, rect.y, rect.width, rect.height);
            if (pixels == null) {
                return;
            }
            int len = pixels.length;
            for (int i = 0; i < len; ++i) {
                pixels[i] = ~pixels[i] | 0xff000000;
            }

            Image2 img = createImage(rect.width, rect.height, pixels);
            g2d.drawImage(img, rect.x, rect.y, rect.width, rect.height, null);
        }
    }

}
