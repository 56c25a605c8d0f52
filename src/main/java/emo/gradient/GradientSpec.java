/*
 * Describes a gradient fill by type, a mode kept in 0..3, bounds, colors, and the relative weight
 * of each band between neighboring colors, plus dither and mirror flags. The constructor checks
 * the arrays and normalizes them through the setters, so n colors carry n - 1 weights that sum to
 * 1.
 */
package emo.gradient;

import com.android.a.a.aa;
import com.android.a.a.ab;
import com.android.a.a.ae;
import com.android.a.a.af;
import com.android.a.a.d.p;
import com.android.a.a.e.h;

//渐变填充的参数描述
public final class GradientSpec implements aa, emo.graphics.paint.BoundedPaint {
	private int type;
	private int mode;
	private ae bounds;
	private com.android.a.a.g[] colors;
	private float[] weights;
	private boolean dithered;
	private boolean mirrored;
	
	private int hasColors;

	public GradientSpec(int type,//渐变图案形式 
			int mode, ae bounds,
			float[] dstWeights, com.android.a.a.g[] colors) {
		this(type, mode, bounds, dstWeights, colors, false, false);
	}


	public GradientSpec(int type, //渐变图案形式
			int mode,//渐变样式
		ae bounds,//渐变区域 
		float[] dirWeights,//每段颜色比重
		com.android.a.a.g[] colors,
		boolean dithered,
		boolean mirrored) {
		
		// Needs at least two colors and exactly one weight fewer than colors, for example three
		// colors with two weights.
		if(dirWeights == null ||colors ==null ||dirWeights.length != colors.length - 1 ||colors.length < 2) throw new IllegalArgumentException();
	
		this.type = type;
		
		setBounds(bounds);//有默认值
		setMode(mode);
		setWeights(dirWeights);
		setColors(colors);
		
		this.dithered = dithered;
		this.mirrored = mirrored;
	}

	public void setType(int type){
		this.type = type;
	}

	public void setMode(int mode){
		this.mode = mode;
		if(mode < 0 || mode > 3){
			this.mode = 0;
		}
	}
	public void setBounds(ae rect){
		bounds = rect;

		// Uses the same rules as ExtendedGradientSpec: a null or zero-size region becomes 50 by 50
		// at the origin, and a negative extent is flipped in place on the passed object.
		if (bounds ==null || bounds.c== 0 || bounds.d==0) {//为null或无宽高时
			bounds = new ae(0, 0, 50, 50);//默认区域
		}
		if(bounds.c < 0){
			bounds.a += bounds.c;
			bounds.c = -bounds.c;
		}
		if(bounds.d < 0){
			bounds.b += bounds.d;
			bounds.d = -bounds.d;
		}
	}
	public void setWeights(float[] weights){
		int length = weights.length;
		
		float[] src = new float[length];
		System.arraycopy(weights, 0, src, 0, weights.length);
		
		float ratio = 0;
		// Divides the weights by their total on a copy, so {1, 3} becomes {0.25, 0.75}. A zero
		// total gives NaN or infinite entries, since float division does not throw.
		for(int i = 0;i < length;i++){
			ratio = ratio + src[i];
		}
		for(int i = 0;i < length;i++){
			src[i] = src[i]/ratio;
		}
		
		this.weights = src;
	}
	public void setColors(com.android.a.a.g[] cls){
		colors  = new com.android.a.a.g[cls.length];
		System.arraycopy(cls, 0, colors, 0, cls.length);
		hasColors = 1;
	}
	
	public com.android.a.a.g[] getColors() {
		return colors;
	}

	public float[] getWeights() {
		return weights;
	}
	
	public int getMode() {
		return mode;
	}

	@Override
	public ab createContext(h deviceHint,
			ae bounds, p t, com.android.a.a.d.a cm, af hint) {
		return null;//暂无
	}

	public int getType() {
		return type;
	}
	
	public ae getBounds() {
		return bounds;
	}
}
