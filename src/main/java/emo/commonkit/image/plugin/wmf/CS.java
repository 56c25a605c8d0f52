/*
 * Combines a source raster with a destination raster pixel by pixel, using the raster operation
 * code given at construction. createContext returns an inner CC, which reads the operation code
 * and the environment's current brush. Each of the four channels is computed by the operation,
 * then overridden by transparency: if the destination alpha is not 255 the source value is used,
 * otherwise if the source alpha is not 255 the destination value is used. The output alpha is 255
 * when either input is opaque and 0 otherwise.
 */
package emo.commonkit.image.plugin.wmf;

import com.android.a.a.af;
import com.android.a.a.e.ah;
import com.android.a.a.e.ap;
import com.android.a.a.h;
import com.android.a.a.i;

public class CS implements h{

    private int mod;
    private IDCEnvironment dcEnv;
    CS(int mod, IDCEnvironment dcEnv){
        this.mod = mod;
        this.dcEnv = dcEnv;
    }
	@Override
	public i createContext(com.android.a.a.e.h src, com.android.a.a.e.h dstIn, af hints) {
		return new CC();
	}
	
	class CC implements i {
		
		public void dispose() {
		}
		@Override
		public void compose(ah src, ah dstIn, ap dstOut) {
			// These buffers are reused for every pixel; pixels is also the array passed to
			// setPixel.
			int[] pixels1 = new int[4];
			int[] pixels2 = new int[4];
			int[] pixels = new int[4];
			int w = src.getWidth();
			int h = src.getHeight();
			// mark is the pattern operand. MERGECOPY starts it at -1, so all bits pass. A non-DIB
			// brush replaces it with its colour's d() value.
			int mark = 0;
			// MERGECOPY
			if (mod == 12583114) {
				mark = -1;
			}
			if(dcEnv != null && dcEnv.getCurrentBrush() != null && !(dcEnv.getCurrentBrush().isDibBrush())) {
				mark = dcEnv.getCurrentBrush().getLbColor().d();
			}
			
			for (int i = 0; i < w; i++) {
				for (int j = 0; j < h; j++) {
					src.getPixel(i, j, pixels1);
					dstIn.getPixel(i, j, pixels2);
					for (int m = 0; m < 4; m++) {
						switch (mod) {
						case 1114278: // NOTSRCERASE
							pixels[m] = (~pixels1[m]) & (~pixels2[m]);
							break;
						case 3342344: // NOTSRCCOPY
							pixels[m] = ~pixels2[m];
							break;
						case 4457256: // SRCERASE
							pixels[m] = (~pixels1[m]) & pixels2[m];
							break;
						case 5570569: // DSTINVERT
							pixels[m] = ~pixels2[m];
							break;
						case 5898313: // PATINVERT
						case 6684742: // SRCINVERT
							pixels[m] = pixels1[m] ^ pixels2[m];
							break;
						case 8913094: // SRCAND
							pixels[m] = pixels1[m] & pixels2[m];
							break;
						case 12255782: // MERGEPAINT
							pixels[m] = pixels1[m] | (~pixels2[m]);
							break;
						case 12583114: // MERGECOPY
							pixels[m] = (pixels2[m] & mark);
							break;
						case 15597702: // SRCPAINT
							pixels[m] = pixels1[m] | pixels2[m];
							break;
						case 16452105: // PATPAINT
							pixels[m] = (~pixels2[m]) | (mark) | (pixels1[m]);
							break;
						default:
							break;
						}
						if (pixels2[3] != 255) {
							pixels[m] = pixels1[m];
						} else if(pixels1[3] != 255) {
							pixels[m] = pixels2[m];
						}
					}
					if(pixels2[3] == 255 || pixels1[3] == 255) {
						pixels[3] = 255;
					} else {
						pixels[3] = 0;
					}
					dstOut.setPixel(i, j, pixels);
				}
			}
		}
	}
}
