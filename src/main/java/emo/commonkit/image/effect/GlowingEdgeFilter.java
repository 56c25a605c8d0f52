/*
 * Turns a bitmap into an edge-glow image. For each pixel and colour channel it compares the sample
 * with the ones ImageData returns for offsets width and 1. It takes the root of the two squared
 * differences, doubles it and clamps it to 0..255. The three results are written back into the
 * same ImageData, which is then returned.
 */
package emo.commonkit.image.effect;

import android.graphics.Bitmap;
import app.doors.ImageData;

/**
 * 发光边缘滤镜类
 *
 */
public class GlowingEdgeFilter {

	private ImageData image = null;

	/**
	 * 构造方法，传入要滤镜化的图片
	 */
    public GlowingEdgeFilter(Bitmap bitmap){
    	image = new ImageData(bitmap);
    }
    
    /**
     * 图形边缘渲染
     */
    public ImageData imageProcess(){
    	int width = image.getWidth();
		// Both loops stop one short, leaving the last row and column unchanged.
		int height = image.getHeight() - 1;		
		for(int y = 0; y < height; y++){
			for(int x = 0; x < width - 1; x++){
				
				int temp1 = (int)Math.pow((image.getBComponent(x, y) - image.getBComponent(x, y, width)), 2.0);
				int temp2 = (int)Math.pow((image.getBComponent(x, y) - image.getBComponent(x, y, 1)), 2.0);
				// Differences of 3 and 4 give sqrt(25) = 5, doubled to 10; differences of 200 and
				// 0 give 400, clamped to 255.
				int temp3 = (int)(2.0 * Math.sqrt(temp1 + temp2));
				if(temp3 < 0)
					temp3 = 0;
				else if(temp3 > 255)
					temp3 = 255;
				int bBlue = temp3;
				
				temp1 = (int)Math.pow((image.getGComponent(x, y) - image.getGComponent(x, y, width)), 2.0);
				temp2 = (int)Math.pow((image.getGComponent(x, y) - image.getGComponent(x, y, 1)), 2.0);
				temp3 = (int)(2.0 * Math.sqrt(temp1 + temp2));
				if(temp3 < 0)
					temp3 = 0;
				else if(temp3 > 255)
					temp3 = 255;
				int bGreen = temp3;
				
				temp1 = (int)Math.pow((image.getRComponent(x, y) - image.getRComponent(x, y, width)), 2.0);
				temp2 = (int)Math.pow((image.getRComponent(x, y) - image.getRComponent(x, y, 1)), 2.0);
				temp3 = (int)(2.0 * Math.sqrt(temp1 + temp2));
				if(temp3 < 0)
					temp3 = 0;
				else if(temp3 > 255)
					temp3 = 255;
				int bRed = temp3;
				
				image.setPixelColor(x, y, bRed, bGreen, bBlue);
			}
		}
		
		// The work is done in place on the image held since construction, so a second call filters
		// already-filtered data.
		return image;
    }
}
