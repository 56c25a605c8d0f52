/*
 * Holds one picture of an OFD page, found by a path, and draws it into its bound box. getImage and
 * setImage fill the instance cache and also store the picture in the document's ImageLib under
 * path, size and this object's hashCode. paint loads through getSrcImage instead and clears the
 * cache after drawing. The object's affine transform picks one of three drawing paths: scale or
 * shear, quarter-turn rotation, or none. An optional clip path from getClip is applied first, and
 * the saved transform and clip are put back at the end.
 */
package emo.ofd.oobject;

import com.android.a.a.ae;
import com.android.a.a.ag;
import com.android.a.a.d.a;
import com.android.a.a.d.i;
import com.android.a.a.d_2;
import com.android.a.a.e.e;
import com.android.a.a.q;
import com.android.a.a.x;

import emo.commonkit.image.IMetedata;
import emo.commonkit.image.ImageKit;
import emo.commonkit.image.ImageLib;
import emo.commonkit.image.PictureUtil;
import emo.fc.ofd.OFDProcessor;

public class OImage extends GraphicUnit{
	private transient String imagePath;
	/**
	 * Cached picture, which paint clears after each draw so it is loaded again next time.
	 */
	private transient x image;
	private transient ImageLib imageLib;
	private transient boolean supportsAlpha;
	private int id;
	/**
	 * Value of getAffineTransform captured when paint reloads the picture; null selects the
	 * untransformed branch.
	 */
	private transient a affineTransform2;
	
	/**
	 * Takes a new object ID from the document; the second constructor uses the given id instead.
	 */
	public OImage(ODocument doc){
		this.imageLib = doc.getImageLib();
		setID(doc.getObjectID());
	}
	public OImage(ODocument doc, int id){
		this.imageLib = doc.getImageLib();
		setID(id);
	}

	/**
	 * Maps the picture's four corners at (xpos, ypos) through the values read from t, measures
	 * their bounding box dw by dh, and returns the larger of boundWidth/dw*|m00| and
	 * boundHeight/dh*|m01|. For example, bound 200 by 100, dw 400, dh 100 and magnitudes 1 give
	 * max(0.5, 1) = 1.
	 */
	private double calculateScale(a t, float xpos, float ypos){
        double m00 = t.b();
        double m01 = t.c();
        double m02 = t.d();
        double m10 = t.e();
        double m11 = t.f();
        double m12 = t.g();
        int width = image.getWidth(null);
        int height = image.getHeight(null);
        float x0 = xpos;
        float y0 = ypos;
        float x1 = x0 + width;
        float y1 = y0;
        float x2 = x0 + width;
        float y2 = y0 + height;
        float x3 = x0;
        float y3 = y0 + height;
		float newx0 = (float) (x0*m00+y0*m02+m11);
		float newy0 = (float) (x0*m10+y0*m01+m12);
		float newx1 = (float) (x1*m00+y1*m02+m11);
		float newy1 = (float) (x1*m10+y1*m01+m12);
		float newx2 = (float) (x2*m00+y2*m02+m11);
		float newy2 = (float) (x2*m10+y2*m01+m12);
		float newx3 = (float) (x3*m00+y3*m02+m11);
		float newy3 = (float) (x3*m10+y3*m01+m12);
		float minx = Math.min(Math.min(newx0,newx1), Math.min(newx2, newx3));
		float miny = Math.min(Math.min(newy0,newy1), Math.min(newy2, newy3));
		float maxx = Math.max(Math.max(newx0,newx1), Math.max(newx2, newx3));
		float maxy = Math.max(Math.max(newy0,newy1), Math.max(newy2, newy3));
		float dw = maxx - minx;
		float dh = maxy - miny;
		m00 = m00<0? -m00 : m00;
		m01 = m01<0? -m01 : m01;
		double SCALE = Math.max((getBound().getWidth()/dw)*m00, (getBound().getHeight()/dh)*m01);
		return SCALE;
	}
	
	/**
	 * Returns the clip outline, or null when there is no clip or area, and as a side effect
	 * applies the clip path's transform, stroke and colour to g; paint undoes the transform
	 * through saveTransform.
	 */
	private i getImageClip(q g){
		OPath area = null;
		if(getClip() != null && getClip().getArea() != null){
			area = getClip().getArea().getPath();
		}
		if(area != null){
			a t = area.getAffineTransform();
			if (t != null) {
				g.transform(t);
			}
			if (area.getStroke() != null) {
				g.setStroke(area.getStroke());
			}
			g.setColor(area.isStroke() ? area.getStrokeColor() : (area.getFillColor() != null ? area.getFillColor() : com.android.a.a.g.k));
			return area.getPath();
		}
		return null;
	}

	
	/**
	 * Requests a fixed 300 by 300 load and, unlike getImage, does not store the result in
	 * imageLib.
	 */
	private x getSrcImage(){
		image = ImageKit.getImage(imagePath, false, 300, 300, hashCode(), false, null);
		return image;
	}

	public void dispose(){
		super.dispose();
		imagePath = null;
		image = null;
		imageLib = null;
		affineTransform2 = null;
	}
	
	/**
	 * Loads lazily when a path is set, requesting the bound size or, without a bound, the size
	 * from picture metadata; floats are truncated, so a 99.7 wide bound requests 99.
	 */
	public x getImage() {
		if(image == null && imagePath != null){
			float w = 0, h = 0;
			OBox box = getBound();
			if(box != null){
				w = box.getWidth();
				h = box.getHeight();
			} else {
				IMetedata imetedata = PictureUtil.getPictureService().getMetedata(imagePath);
				w = imetedata.getWidth();
				h = imetedata.getHeight();
			}
			image = (e) ImageKit.getImage(imagePath, false, (int)w, (int)h, hashCode(), false, null);
			if(image != null && image instanceof e){
				imageLib.putImage(imagePath, (int)w, (int)h, (e) image, hashCode());
			}
		}
		return image;
	}

	public String getImagePath() {
		return imagePath;
	}


	public boolean hasAlpha() {
		return supportsAlpha;
	}
	
	/**
	 * Draws the picture at the given zoom; because the cache is cleared at the end, every call
	 * reloads the picture and recaptures the transform.
	 */
	public void paint(q g, float scale){
		if(image == null){
			image = getSrcImage();
			affineTransform2 = getAffineTransform();
		}
		if(image != null){
			float x = 0;
			float y = 0;
			// Transform and clip are saved before any change so both can be restored after
			// drawing.
			a saveTransform = g.getTransform();
			ag saveClip = (ag) d_2.a(g);
			ae oclip = saveClip.getBounds();
			g.scale(scale, scale);
			i inkPath = getImageClip(g);
			float width = getBound().getWidth();
			float height = getBound().getHeight();
			int width2 = 0;
			int height2 = 0;
			float signX = 1;
			float signY = 1;
			x img = image;
			// signX and signY are -1 when the values from b() and c() are negative, else 1.
			if(affineTransform2 != null){
				signX = affineTransform2.b()< 0? -1 : 1;
				signY = affineTransform2.c()< 0? -1 : 1;
				if(affineTransform2.b() !=0 && affineTransform2.c() !=0){ // transform with non-zero scale
					float wr = OFDProcessor.toPoints((float)affineTransform2.b());
					float hr = OFDProcessor.toPoints((float)affineTransform2.c());
					g.translate(getBound().getX(), getBound().getY());
					g.transform(affineTransform2);
					// With a clip path, inkPath goes to d_2.a while the object transform is
					// active; the transform is then reset, intersected with the saved clip bounds,
					// and only zoom and bound offset are reapplied.
					if(inkPath != null){ 
						d_2.a(g, inkPath);
						g.setTransform(saveTransform);
						g.clipRect((int)oclip.a, (int)oclip.b, (int)oclip.c, (int)oclip.d);
						g.scale(scale, scale);
						g.translate(getBound().getX(), getBound().getY());
					}
					// Shear case: the transform is reapplied if the clip step removed it, its
					// scale divided out, and calculateScale sizes both sides by one factor, so a
					// 300 by 200 picture at 0.5 draws 150 by 100.
					if(affineTransform2.d() !=0 && affineTransform2.c() !=0){// create shear affine
						if(inkPath != null){
							g.transform(affineTransform2);
						}
						g.scale(signX/affineTransform2.b(), signY/affineTransform2.c());
						double m00 = calculateScale(g.getTransform(), x, y);
						width2 = (int)(image.getWidth(null)*m00);
						height2 = (int)(image.getHeight(null)*m00);
					}else{// scale, mirroring negative axes
						// Without a clip path the transform is still active, so its scale is
						// divided out here.
						if(inkPath == null){
							g.scale(signX/affineTransform2.b(), signY/affineTransform2.c());
						}
						if(signX == -1 || signY == -1){
							g.scale(signX, signY);
							if(signX == -1){
								g.translate(wr, 0);
							}
							if(signY == -1){
								g.translate(0, hr);
							}
						}
						img = image;
						// Rounds the magnitude: wr -120.3 with signX -1 gives (int)120.8 = 120.
						width2 = (int)(wr*signX+.5);
						height2 = (int)(hr*signY+.5);
					}
				}else{//rotate trans
					// A negative d() rotates by pi/2 around the box's top-right corner, otherwise
					// by 3pi/2 around its bottom-left, and width and height are swapped to fill
					// the turned box.
					double rad = Math.PI/2;
					float dx = getBound().getX();
					if(affineTransform2.d()<0){
						g.translate(dx+getBound().getWidth(), getBound().getY()); 
						if(inkPath != null){ 
							g.translate(-getBound().getWidth(), 0);
							g.transform(affineTransform2);
							d_2.a(g, inkPath);
							g.setTransform(saveTransform);
							g.clipRect((int)oclip.a, (int)oclip.b, (int)oclip.c, (int)oclip.d);
							g.scale(scale, scale);
							g.translate(getBound().getX()+getBound().getWidth(), getBound().getY());
						}
					}else{
						rad = rad+Math.PI;
						g.translate(dx, getBound().getY() + height); 
						if(inkPath != null){ 
							g.translate(0, -getBound().getHeight());
							g.transform(affineTransform2);
							d_2.a(g, inkPath);
							g.setTransform(saveTransform);
							g.clipRect((int)oclip.a, (int)oclip.b, (int)oclip.c, (int)oclip.d);
							g.scale(scale, scale);
							g.translate(getBound().getX(), getBound().getY() + height);
						}
					}
					g.rotate(rad);
					img = image;
					width2 = (int) getBound().getHeight();
					height2 = (int) getBound().getWidth();
				}
			}else{ //none trans
				if(inkPath != null){ 
					d_2.a(g, inkPath);
					g.clipRect((int)oclip.a, (int)oclip.b, (int)oclip.c, (int)oclip.d);
				}
				img = image;
				width2 = (int) getBound().getWidth();
				height2 = (int) getBound().getHeight();
			}
			// Draws at the origin of the transform the chosen branch built.
			g.drawImage(img, 0, 0, width2, height2, null);
			g.setTransform(saveTransform);
			d_2.a(g, saveClip);
			image = null;
		}
	}
	
	public void setAlpha(boolean b) {
		supportsAlpha = b;
	}

	public void setImage(x image) {
		this.image = image;
		if(image != null && imagePath != null && image instanceof e){
			imageLib.putImage(imagePath, ((e) image).j(), ((e) image).n(), (e) image, hashCode());
		}
	}

	/**
	 * Does not clear a cached picture, so getImage keeps returning it until paint clears it.
	 */
	public void setImagePath(String key) {
		imagePath = key;
	}

}
