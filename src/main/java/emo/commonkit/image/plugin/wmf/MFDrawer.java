/*
 * Declares two getImage variants: by width and height, or by origin, size and separate x and y
 * scale factors.
 */
package emo.commonkit.image.plugin.wmf;

import com.android.a.a.e.e;

interface MFDrawer {
    com.android.a.a.e.e getImage(int width, int height);
    
    com.android.a.a.e.e getImage(int x, int y, int width, int height, double scaleX, double scaleY);
}
