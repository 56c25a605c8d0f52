/*
 * Computes where an image is anchored inside a given rectangle. The constructor turns a placement
 * code and pixel offsets into an anchor point, and turns percentage scales into factors no greater
 * than 1. getAnchorRect then combines that point with the scaled image size, while getImage and
 * getTransparency report on the image passed in.
 */
package emo.gradient;

import com.android.a.a.ab;
import com.android.a.a.ae;
import com.android.a.a.af;
import com.android.a.a.d.p;
import com.android.a.a.d.a;
import com.android.a.a.e.e;
import com.android.a.a.e.h;
import com.java.awt.TexturePaint;

public class AnchoredTexturePaint extends TexturePaint {

	com.android.a.a.e.e image;
	/**
	 * The anchor is the image's top-left corner, in the same coordinates as rect; both scale
	 * factors lie in (0, 1].
	 */
	double anchorX, anchorY, scaleX, scaleY;
	int transparency;

	public AnchoredTexturePaint(com.android.a.a.e.e image, com.android.a.a.d.p rect, int offsetx, int offsety, float scaleX, float scaleY, int patternPos, int transparency) {
		super(image, rect);
		this.image = image;

		//图片对齐位置：默认左上,1上中,2右上,3左中,4居中,5右中,6左下,7下中,8右下
		switch ( patternPos ) {
			
			case 1:
				this.anchorX = rect.getX() + rect.getWidth() / 2.f - image.getWidth() / 2 + offsetx;
				this.anchorY = rect.getY() + offsety;

				break;

			case 2:
				this.anchorX = rect.getX() + rect.getWidth() - image.getWidth() + offsetx;
				this.anchorY = rect.getY() + offsety;

				break;

			case 3:
				this.anchorX = rect.getX() + offsetx;
				this.anchorY = rect.getY() + rect.getHeight() / 2.f - image.getHeight() / 2 + offsety;

				break;

			// Centred example: rect at (10, 20) sized 200x100, image 50x30, no offset. Then
			// anchorX = 10 + 100 - 25 = 85 and anchorY = 20 + 50 - 15 = 55.
			case 4:
				this.anchorX = rect.getX() + rect.getWidth() / 2.f - image.getWidth() / 2 + offsetx;
				this.anchorY = rect.getY() + rect.getHeight() / 2.f - image.getHeight() / 2 + offsety;
	
				break;

			case 5:
				this.anchorX = rect.getX() + rect.getWidth() - image.getWidth() + offsetx;
				this.anchorY = rect.getY() + rect.getHeight() / 2.f - image.getHeight() / 2 + offsety;

				break;

			case 6:
				this.anchorX = rect.getX() + offsetx;
				this.anchorY = rect.getY() + rect.getHeight() - image.getHeight() + offsety;

				break;

			case 7:
				this.anchorX = rect.getX() + rect.getWidth() / 2.f - image.getWidth() / 2 + offsetx;
				this.anchorY = rect.getY() + rect.getHeight() - image.getHeight() + offsety;
	
				break;

			case 8:
				this.anchorX = rect.getX() + rect.getWidth() - image.getWidth() + offsetx;
				this.anchorY = rect.getY() + rect.getHeight() - image.getHeight() + offsety;

				break;

		    // Code 0 and every value outside 1 to 8 fall back to top-left.
		    default:
				this.anchorX = rect.getX() + offsetx;
				this.anchorY = rect.getY() + offsety;
		}
			
		//缩放因子是百分比，转换成小数
		scaleX = scaleX / 100.f;
		scaleY = scaleY / 100.f;
		//缩放最大是1,最小趋近于0
		if( scaleX > 0 && scaleX <= 1 )
			this.scaleX = scaleX;
		else 
			this.scaleX = 1.f;
		
		// As for X, a factor outside (0, 1] becomes 1 rather than being clamped to the limit. So
		// 50 gives 0.5, while 150, 0 or a negative value all give full size.
		if( scaleY > 0 && scaleY <= 1 )
			this.scaleY = scaleY;
		else
			this.scaleY = 1.f;
		
		this.transparency = transparency;
	}

	@Override
	public com.android.a.a.ab createContext(com.android.a.a.e.h ctx, com.android.a.a.ae devBounds, com.android.a.a.d.p geom, com.android.a.a.d.a spec, com.android.a.a.af hintKeys)  {
		return null;
	}

	@Override
	public com.android.a.a.d.p getAnchorRect() {
		// The size is the image size times the scale factors, so 50x30 at 0.5 gives 25x15. The
		// anchor came from the unscaled size, so shrinking keeps the top-left corner where it was.
		return new com.android.a.a.d.p.a(anchorX, anchorY, scaleX * image.getWidth(), scaleY * image.getHeight());
	}

	@Override
	public com.android.a.a.e.e getImage() {
		return image;
	}

	@Override
	public int getTransparency() {
		// Reads the value from the image's colour model; the transparency field is not consulted
		// here.
		return image.getColorModel().getTransparency();
	}
}
