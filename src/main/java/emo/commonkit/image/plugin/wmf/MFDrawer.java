package emo.commonkit.image.plugin.wmf;

import com.android.graphics.core.image.Bitmap2;

interface MFDrawer {
    Bitmap2 getImage(int width, int height);
    
    Bitmap2 getImage(int x, int y, int width, int height, double scaleX, double scaleY);
}
