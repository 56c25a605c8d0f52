/*
 * Shared base for image filters. Destination images are built from the source's j(), n() and k()
 * values, bounds start at the origin, points map to themselves and rendering hints are absent;
 * getRGB and setRGB move a block of pixels between an image and a caller array.
 */
package emo.commonkit.image.effect;

import com.android.a.a.ae;
import com.android.a.a.af;
import com.android.a.a.d.n;
import com.android.a.a.d.p;
import com.android.a.a.e.e;
import com.android.a.a.e.f;
import com.android.a.a.e.h;

public abstract class AbstractBufferedImageOp implements f, Cloneable {

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	public e createCompatibleDestImage( e src, h destCM ) {
		return new e(src.j(), src.n(), src.k());
	}

	public p getBounds2D( e src ) {
		return new ae( 0, 0, src.j(), src.n() );
	}

	public n getPoint2D( n srcPt, n dstPt ) {
		if ( dstPt == null )
			dstPt = new n.a();
		dstPt.a(srcPt.a(), srcPt.b());
		return dstPt;
	}

	/**
	 * Fills the caller's pix array in place and returns that same array; RecolorFilter reads a
	 * whole image this way with x and y at 0.
	 */
	public int[] getRGB( e image, int x, int y, int width, int height, int[] pix ) {
		image.c().getPixels( pix, x, width, x, y, width, height);
		return pix;
	}

	public af getRenderingHints() {
		return null;
	}

	public void setRGB( e image, int x, int y, int width, int height, int[] pix ) {
		image.c().setPixels(pix, x, width, x, y, width, height);
	}
}
