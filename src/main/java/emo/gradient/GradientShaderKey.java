/*
 * Turns an ExtendedGradientSpec into an Android Shader and caches it by content. create copies the
 * spec into a GradientShaderKey, whose constructor limits the mode to 0..3 and converts each color
 * to an ARGB int, using the matching alpha entry as a lightness setting. equals and hashCode
 * compare those fields, so an equal key finds the shader built earlier in shaderCache. Otherwise
 * the mode picks a linear, radial or bitmap-based shader, which is stored under the key and
 * returned.
 */
package emo.gradient;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;

import com.android.a.a.ae;

import emo.fc.para.ColorMath;

import java.io.Serializable;
import java.util.WeakHashMap;

import org.apache.harmony.misc.HashCode;

public class GradientShaderKey implements Serializable {
	private int mode;

	private int left;
	private int top;
	private int width;
	private int height;

	int angle;
	int placement;
	/**
	 * True for more than two colors and more than one stop; it only takes part in equals and
	 * hashCode.
	 */
	boolean multiStop;

	/**
	 * The spec's stops array is held by reference, so a cached key matches only while that array
	 * is left unchanged.
	 */
	float[] stops;
	int[] colors;

	private boolean dithered;
	/**
	 * Dithering and mirroring affect only equality and hashing; create does not use them to build
	 * a shader.
	 */
	private boolean mirrored;

	/**
	 * Shared by every create call; keys are held weakly and matched by content.
	 */
	static WeakHashMap<GradientShaderKey, Shader> shaderCache = new WeakHashMap<GradientShaderKey, Shader>();

	public GradientShaderKey(int type, ae bounds, int angle, int placement,
			float[] stops, com.android.a.a.g[] colors, int[] alphas, boolean dithered, boolean mirrored) {

		mode = type;
		if(mode < 0 || mode > 3){
			mode = 0;
		}
		this.angle = angle;
		this.placement = placement;
		this.dithered = dithered;
		this.mirrored = mirrored;
		
		this.left   = bounds.a;
		this.top 	= bounds.b;
		this.width 	= bounds.c;
		this.height = bounds.d;
		
		if(stops == null || colors == null){//避免空指针
			return;
		}
		int stopsLength = stops == null ? 0 : stops.length;
		int colorsLength = colors == null ? 0 : colors.length;
		int alphaLength = alphas == null ? 0 : alphas.length;

		if (colorsLength > 2 && stopsLength > 1) {
			multiStop = true;
		}
		
		this.stops = stops;
		if(stops != null && colors != null){
			stopsLength = stops.length;
			colorsLength = colors.length;

			if (colorsLength != stopsLength) {
				return;
			}
			this.colors = new int[colorsLength];
			for(int i=0; i < colorsLength ;i++){
				// A missing alpha entry counts as 0, which leaves that color unchanged.
				int alphaVal = 0;
				if(i < alphaLength){
					alphaVal = alphas[i];
				}
				
				// Each alpha entry acts as a lightness setting for adjustLightness, not as
				// opacity.
				int color = colors[i].d();
				
				//调整色彩
				this.colors[i] = adjustLightness(color, alphaVal);
			}
		}
	}

	/**
	 * Replaces the HSL lightness rather than shifting it: lightness is clamped to -100..100 and
	 * mapped to (lightness + 100) * 255 / 200, so -100 gives 0, 50 gives 191.25 and 100 gives 255.
	 * Zero returns the input before any conversion.
	 */
	public static int adjustLightness(int color, int lightness) {//lightness为0时不调整
		if(lightness == 0){
			return color;
		}

		int alpha = color & 0xff000000;
		if (lightness < -100) {
			lightness = -100;
		} else if (lightness > 100) {
			lightness = 100;
		}

		float[] hsl = ColorMath.rgbToHsl(new com.android.a.a.g(color));//rgb->hsl

        hsl[2] = (lightness + 100) * 255 / 200f;

        //converts hsl to rgb
		com.android.a.a.g v = ColorMath.hslToRgb(hsl[0], hsl[1], hsl[2]);

    	// Shifts the three values of the converted color into bits 16, 8 and 0 and ORs in the
    	// saved alpha byte.
    	int r = v.c() << 16;
    	int g = v.e() << 8;
    	int b = v.f() << 0;
    	
    	return r | g | b | alpha;
    } 
	
	public static Shader create(ExtendedGradientSpec spec) {
		GradientShaderKey key = new GradientShaderKey(
				spec.getType(),
				spec.getBounds(),
				spec.getAngle(),
				spec.getPlacement(),
				spec.getStops(),
				spec.getColors(),
				spec.getAlphas(),
				spec.isDithered(),
				spec.isMirrored());

		//内容不变时，取缓存对象
		Shader sh = shaderCache.get(key);
		if(sh != null){
			return sh;
		}

		// x0,y0 is the top-left corner and x1,y1 the bottom-right: left 10, top 20, width 100 and
		// height 50 give (10,20) to (110,70).
		float x0 = key.left;
		float y0 = key.top;
		
		float x1 = key.left + key.width;
		float y1 = key.top + key.height;
		
		Shader shader = null;
		
		int angle;
		double tanb,tana,jx;
		switch(key.mode){
			case 0:
				angle = key.angle;
				
				// Right angles give axis-aligned gradients: 0 runs left to right, 90 top to
				// bottom, 180 right to left and 270 bottom to top. CLAMP extends the end colors
				// past the endpoints.
				if(angle == 0){
					shader = new LinearGradient(x0,y0,x1,y0,key.colors, key.stops, TileMode.CLAMP);
				} else if(angle == 90){
					shader = new LinearGradient(x0,y0,x0,y1,key.colors, key.stops, TileMode.CLAMP);
				} else if(angle == 180){
					shader = new LinearGradient(x1,y0,x0,y0,key.colors, key.stops, TileMode.CLAMP);
				} else if(angle == 270){
					shader = new LinearGradient(x0,y1,x0,y0,key.colors, key.stops, TileMode.CLAMP);
				} else {
					//按角度选取起点所在的角，再求渐变终点
					double startX = x0;
					double startY = y0;
					int dx = key.width;
					int dy = -key.height;
					if(angle > 90 && angle < 180){
						startX = x1;
						dx = -dx;
					} else if(angle > 180 && angle < 270){
						startX = x1;
						startY = y1;
						dx = -dx;
						dy = -dy;
					} else if(angle > 270 && angle < 360){
						startY = y1;
						dy = -dy;
					}
					double rad = angle * Math.PI / 180d;
					tanb = Math.tan(-rad + Math.PI / 2);
					tana = Math.tan(rad);

					// The end is the foot of the perpendicular from the opposite corner onto the
					// line through the start with slope tan(angle), so the gradient spans the
					// whole box. For 45 degrees in a 100 by 100 box at 0,0, jx = 100 + 100 = 200,
					// sum = 2, and the end is (100,100).
					jx = dx * tanb - dy;
					double sum = tanb + tana;

					shader = new LinearGradient((float)startX,(float)startY,(float)(jx / sum + startX),(float)(tana * jx / sum + startY),key.colors, key.stops, TileMode.CLAMP);
				}
				
				break;
			case 1:
				// The radius is the box diagonal, so a corner-centered gradient reaches the far
				// corner; a 30 by 40 box gives 50.
				float r = (float)Math.sqrt(Math.pow(key.width,2) + Math.pow(key.height,2));
				// Placement picks the center: 8 top-left, 7 top-right, 5 bottom-left, 4
				// bottom-right, and 6 the middle with half the radius. Any other placement leaves
				// shader null, and that null is cached and returned.
				if(key.placement == 8){
					shader = new RadialGradient(x0,y0,r,key.colors, key.stops, TileMode.CLAMP);
				} else if(key.placement == 7){
					shader = new RadialGradient(x1,y0,r,key.colors, key.stops, TileMode.CLAMP);
				} else if(key.placement == 5){
					shader = new RadialGradient(x0,y1,r,key.colors, key.stops, TileMode.CLAMP);
				} else if(key.placement == 4){
					shader = new RadialGradient(x1,y1,r,key.colors, key.stops, TileMode.CLAMP);
				} else if(key.placement == 6){
					shader = new RadialGradient((x0 + x1)/2.0f,(y0 + y1)/2.0f,r/2.0f,key.colors, key.stops, TileMode.CLAMP);
				}
				break;
			case 2:
				// Mode 2 paints an offscreen bitmap of triangles, each with its own linear
				// gradient. Bitmap creation needs a positive width and height, which the spec's
				// bounds normalization gives.
				if(key.placement == 4){
					// Placement 4 splits the bitmap along the top-left to bottom-right diagonal.
					// The upper triangle runs upward from the bottom edge and the lower one
					// leftward from the right edge, so both start at the bottom-right corner.
					Bitmap temp = Bitmap.createBitmap(key.width,key.height,Config.ARGB_8888);
					Canvas canvas = new Canvas(temp);
			     	
			     	Path path = new Path();
			      	path.moveTo(0,0);
			      	path.lineTo(key.width,0);
			      	path.lineTo(key.width,key.height);
			      	path.close();
			      	
			     	Shader gre = new LinearGradient(key.width,key.height,key.width,0,key.colors, key.stops,TileMode.CLAMP);
			     	Paint ps = new Paint();
			     	ps.setShader(gre);
			     	canvas.drawPath(path, ps); 
			     	
			     	path = new Path();
			     	path.moveTo(0,0);
			     	path.lineTo(key.width,key.height);
			     	path.lineTo(0,key.height);
			     	path.close();
			     	
			    	Shader reg = new LinearGradient(key.width,key.height,0,key.height,key.colors,key.stops,TileMode.CLAMP);
			    	ps.setShader(reg);
			    	canvas.drawPath(path, ps); 
					
				    shader = new BitmapShader(temp,TileMode.CLAMP,TileMode.CLAMP);
				        
				    //需要平移
				    Matrix matrix = new Matrix();
		    	    // The bitmap was painted at 0,0, so this shift lines it up with the box.
		    	    matrix.setTranslate(x0,y0);
				    shader.setLocalMatrix(matrix);
				} else if(key.placement == 5){
					// Placement 5 splits along the top-right to bottom-left diagonal. The upper
					// triangle runs upward from the bottom edge and the lower one rightward from
					// the left edge, so both start at the bottom-left corner.
					Bitmap temp = Bitmap.createBitmap(key.width,key.height,Config.ARGB_8888);
					Canvas canvas = new Canvas(temp);
			     	
			     	Path path = new Path();
			      	path.moveTo(0,0);
			      	path.lineTo(key.width,0);
			      	path.lineTo(0,key.height);
			      	path.close();
			      	
			     	Shader gre = new LinearGradient(0,key.height,0,0,key.colors, key.stops,TileMode.CLAMP);
			     	Paint ps = new Paint();
			     	ps.setShader(gre);
			     	canvas.drawPath(path, ps); 
			     	
			     	path = new Path();
			     	path.moveTo(0,key.height);
			     	path.lineTo(key.width,0);
			     	path.lineTo(key.width,key.height);
			     	path.close();
			     	
			    	Shader reg = new LinearGradient(0,0,key.width,0,key.colors,key.stops,TileMode.CLAMP);
			    	ps.setShader(reg);
			    	canvas.drawPath(path, ps); 
					
				    shader = new BitmapShader(temp,TileMode.CLAMP,TileMode.CLAMP);

				    //需要平移
				    Matrix matrix = new Matrix();
		    	    matrix.setTranslate(x0,y0);
				    shader.setLocalMatrix(matrix);
				} else if(key.placement == 7){
					// Placement 7 uses the same split as placement 5. The upper triangle runs
					// leftward from the right edge and the lower one downward from the top edge,
					// so both start at the top-right corner.
					Bitmap temp = Bitmap.createBitmap(key.width,key.height,Config.ARGB_8888);
					Canvas canvas = new Canvas(temp);
			     	
			     	Path path = new Path();
			      	path.moveTo(0,0);
			      	path.lineTo(key.width,0);
			      	path.lineTo(0,key.height);
			      	path.close();
			      	
			     	Shader gre = new LinearGradient(key.width,0,0,0,key.colors, key.stops,TileMode.CLAMP);
			     	Paint ps = new Paint();
			     	ps.setShader(gre);
			     	canvas.drawPath(path, ps); 
			     	
			     	path = new Path();
			     	path.moveTo(0,key.height);
			     	path.lineTo(key.width,0);
			     	path.lineTo(key.width,key.height);
			     	path.close();
			     	
			    	Shader reg = new LinearGradient(key.width,0,key.width,key.height,key.colors,key.stops,TileMode.CLAMP);
			    	ps.setShader(reg);
			    	canvas.drawPath(path, ps); 
					
				    shader = new BitmapShader(temp,TileMode.CLAMP,TileMode.CLAMP);

				    //需要平移
				    Matrix matrix = new Matrix();
		    	    matrix.setTranslate(x0,y0);
				    shader.setLocalMatrix(matrix);
				} else if(key.placement != 8){
					// Placements other than 4, 5, 7 and 8 draw four triangles that meet at the
					// center, each running outward to its edge. The halves use integer division,
					// so a box 101 wide centers at 50.
					Bitmap temp = Bitmap.createBitmap(key.width,key.height,Config.ARGB_8888);
					Canvas canvas = new Canvas(temp);
			     	
			     	Path path = new Path();
			      	path.moveTo(0,0);
			      	path.lineTo(key.width,0);
			      	path.lineTo(key.width/2,key.height/2);
			      	path.close();
			      	
			     	Shader gre = new LinearGradient(key.width/2,key.height/2,key.width/2,0,key.colors, key.stops,TileMode.CLAMP);
			     	Paint ps = new Paint();
			     	ps.setShader(gre);
			     	canvas.drawPath(path, ps); 
			     	
			     	path = new Path();
			     	path.moveTo(key.width,0);
			     	path.lineTo(key.width,key.height);
			     	path.lineTo(key.width/2,key.height/2);
			     	path.close();
			     	
			    	Shader reg = new LinearGradient(key.width/2,key.height/2,key.width,key.height/2,key.colors,key.stops,TileMode.CLAMP);
			    	ps.setShader(reg);
			    	canvas.drawPath(path, ps); 
			    	
					path = new Path();
			     	path.moveTo(key.width,key.height);
			     	path.lineTo(0,key.height);
			     	path.lineTo(key.width/2,key.height/2);
			     	path.close();
			     	
			    	Shader blud = new LinearGradient(key.width/2,key.height/2,key.width/2,key.height,key.colors,key.stops,TileMode.CLAMP);
			    	ps.setShader(blud);
			    	canvas.drawPath(path, ps); 
					
			    	path = new Path();
			     	path.moveTo(0,0);
			     	path.lineTo(key.width/2,key.height/2);
			     	path.lineTo(0,key.height);
			     	path.close();
			     	
			    	Shader yellow = new LinearGradient(key.width/2,key.height/2,0,key.height/2,key.colors,key.stops,TileMode.CLAMP);
			    	ps.setShader(yellow);
			    	canvas.drawPath(path, ps);
					
				    shader = new BitmapShader(temp,TileMode.CLAMP,TileMode.CLAMP);
				    
				    //需要平移
				    Matrix matrix = new Matrix();
		    	    matrix.setTranslate(x0,y0);
				    shader.setLocalMatrix(matrix);
				} else {
					// Placement 8 runs rightward in the upper triangle and downward in the lower
					// one, so both start at the top-left corner.
					Bitmap temp = Bitmap.createBitmap(key.width,key.height,Config.ARGB_8888);
					Canvas canvas = new Canvas(temp);
			     	
			     	Path path = new Path();
			      	path.moveTo(0,0);
			      	path.lineTo(key.width,0);
			      	path.lineTo(key.width,key.height);
			      	path.close();
			      	
			     	Shader gre = new LinearGradient(0,0,key.width,0,key.colors, key.stops,TileMode.CLAMP);
			     	Paint ps = new Paint();
			     	ps.setShader(gre);
			     	canvas.drawPath(path, ps); 
			     	
			     	path = new Path();
			     	path.moveTo(0,0);
			     	path.lineTo(key.width,key.height);
			     	path.lineTo(0,key.height);
			     	path.close();
			     	
			    	Shader reg = new LinearGradient(0,0,0,key.height,key.colors,key.stops,TileMode.CLAMP);
			    	ps.setShader(reg);
			    	canvas.drawPath(path, ps); 
					
				    shader = new BitmapShader(temp,TileMode.CLAMP,TileMode.CLAMP);

				    //需要平移
				    Matrix matrix = new Matrix();
		    	    matrix.setTranslate(x0,y0);
				    shader.setLocalMatrix(matrix);
				}
				
				break;
			default:
				// After clamping, only mode 3 reaches here, and it gives the same vertical
				// gradient as angle 90.
				shader = new LinearGradient(x0,y0,x0,y1,key.colors, key.stops, TileMode.CLAMP);
				break;
		}
		shaderCache.put(key, shader);//避免每次创建新对象
		return shader;
	}

	@Override
	public boolean equals(Object arg) {
		if (arg == this) {
			return true;
		}

		if (arg instanceof GradientShaderKey) {
			GradientShaderKey geo = (GradientShaderKey) arg;

			boolean ret = (geo.dithered == this.dithered
					&& geo.mirrored == this.mirrored && geo.mode == this.mode);
			if (!ret)
				return ret;

			ret = (ret && geo.left == this.left && geo.top == this.top
					&& geo.width == this.width && geo.height == this.height);
			if (!ret)
				return ret;

			ret = (ret && geo.angle == this.angle
					&& geo.placement == this.placement
					&& geo.multiStop == this.multiStop);
			if (!ret)
				return ret;

			ret = (ret && geo.colors.length == this.colors.length
					&& geo.stops.length == this.stops.length);
			if (!ret)
				return ret;

			for (int i = 0; i < this.colors.length; ++i) {
				ret = (ret && geo.colors[i] == colors[i]);
				if (!ret)
					return ret;
			}
			for (int i = 0; i < this.stops.length; ++i) {
				ret = (ret && geo.stops[i] == stops[i]);
				if (!ret)
					return ret;
			}
			return ret;
		}
		return super.equals(arg);
	}

	@Override
	public int hashCode() { // 与equals使用相同的字段
		HashCode hash = new HashCode();
		hash.append(dithered).append(mirrored).append(mode).append(left)
				.append(top).append(width).append(height).append(angle)
				.append(placement).append(multiStop).append(colors.length)
				.append(stops.length);
		// Hashes every color and stop after the scalar fields, so keys that are equal under equals
		// share a bucket in shaderCache.
		for (int i = 0; i < colors.length; ++i) {
			hash.append(colors[i]);
		}
		for (int i = 0; i < stops.length; ++i) {
			hash.append(stops[i]);
		}

		return hash.hashCode();
	}
}
