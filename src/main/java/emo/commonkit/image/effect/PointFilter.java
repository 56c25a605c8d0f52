/*
 * Base for filters that map each pixel on its own. filter walks the source row by row through one
 * reused width-sized buffer and passes every value through filterRGB with its coordinates. It then
 * writes the row to dst, creating dst when it is null. setDimensions is an empty hook called once
 * before the rows.
 */
package emo.commonkit.image.effect;

import com.android.a.a.e.ap;
import com.android.a.a.e.e;

/**
 * 像素点过滤算法基类
 * 
 */
public abstract class PointFilter extends AbstractBufferedImageOp {

	protected boolean canFilterIndexColorModel = false;

	public e filter( e src, e dst ) {

		int width = src.j();
		int height = src.n();
		int type = src.k();
		ap sbuffer = src.f();
		
		if ( dst == null )
			dst = createCompatibleDestImage( src, null );
		
		ap dbuffer = dst.f();
		int[] pixels = new int[width];
		setDimensions( width, height );

		for ( int y = 0; y < height; y++ ) {
			// Type 2 copies rows through the f() buffers' data elements; other types go through
			// src.a and dst.b with a stride of width.
			if(type == 2){
				sbuffer.getDataElements(0, y, width, 1, pixels);
				for (int x = 0; x < width; x++){
					pixels[x] = filterRGB(x, y, pixels[x]);
				}
				dbuffer.setDataElements(0, y, width, 1, pixels);				
			}else{
				src.a(0, y, width, 1, pixels, 0, width);
				for (int x = 0; x < width; x++){
					pixels[x] = filterRGB(x, y, pixels[x]);
				}
				dst.b(0, y, width, 1, pixels, 0, width);
			}
		}
		
		return dst;
	}

	public void setDimensions( int width, int height ) {
	}

	public abstract int filterRGB( int x, int y, int rgb );

}
