/*
 * Holds the parameters of a gradient fill: pattern type, bounds, color stops with the same number
 * of colors, optional per-stop alpha values, angle, placement, and dither and mirror flags.
 * GradientShaderKey.create reads these getters to build and cache a shader. Every constructor
 * leads to the nine-argument one, which checks the arrays and then normalizes them through the
 * setters.
 */
package emo.gradient;

import com.android.a.a.aa;
import com.android.a.a.ab;
import com.android.a.a.ae;
import com.android.a.a.af;
import com.android.a.a.d.p;
import com.android.a.a.e.h;

//带角度、位置与透明度的渐变填充参数描述
public class ExtendedGradientSpec implements aa, emo.graphics.paint.BoundedPaint {
	private int angle;
	private int placement;
	private ae bounds;
	private int type;
	
	private com.android.a.a.g[] colors;
	private int hasColors;
	
	private float[] stops;
	private int[] alphas;
	
	private boolean dithered;
	private boolean mirrored;
	
	/**
	 * Truncates the floats to int and passes them in order as the bounds' four fields;
	 * GradientShaderKey reads the third and fourth as width and height.
	 */
	public ExtendedGradientSpec(int type, 
			float x, float y, float x1, float y1,
			float[] stops, com.android.a.a.g[] colors, int[] alphas, int angle, int placement) {
		this(type, new ae((int)x, (int)y, (int)x1, (int)y1), stops, colors, alphas, angle, placement);
	}
	
	public ExtendedGradientSpec(int type, //渐变图案模式
			ae bounds,//渐变区域 
			float[] stops,//每段颜色位置
			com.android.a.a.g[] colors,
			int[] alphas,
			int angle,
			int placement) {

		this(type, bounds, stops, colors, alphas, false, false, angle, placement);
	}

	public ExtendedGradientSpec(int type, //渐变图案模式
			ae bounds,//渐变区域 
			float[] stops,//每段颜色位置
			com.android.a.a.g[] colors,
			int[] alphas,
			boolean dithered,
			boolean mirrored,
			int angle,
			int placement) {
		
		// Stops and colors must be non-null and of equal length, with at least two colors; alphas
		// may be null or shorter.
		if(stops == null ||colors ==null ||stops.length != colors.length ||colors.length < 2) throw new IllegalArgumentException();
	
		this.type = type;
		
		setBounds(bounds);//有默认值
		setStops(stops);
		setColors(colors);
		
		this.angle = angle;
		this.placement = placement;
		
		// Alphas are kept as the caller's array, while stops and colors are copied.
		this.alphas = alphas;
		
		this.dithered = dithered;
		this.mirrored = mirrored;
	}

	public void setAngle(int angle){
		this.angle = angle;
	}
	public void setBounds(ae rect){
		bounds = rect;

		// A null region, or one whose third or fourth field is zero, becomes a 50 by 50 region at
		// the origin.
		if (bounds == null ||bounds.c== 0 || bounds.d==0) {//为null或无宽高时
			bounds = new ae(0, 0, 50, 50);//默认区域
		}
		// A negative extent is flipped in place on the passed object, keeping the same span:
		// origin 100 with extent -40 becomes origin 60 with extent 40.
		if(bounds.c < 0){
			bounds.a += bounds.c;
			bounds.c = -bounds.c;
		}
		if(bounds.d < 0){
			bounds.b += bounds.d;
			bounds.d = -bounds.d;
		}
	}
	public void setStops(float[] stops){
		int length = stops.length;
		
		float[] src = new float[length];
		System.arraycopy(stops, 0, src, 0, stops.length);
		
		// Clamps each stop into 0..1 on a copy, so {-0.2, 0.5, 1.3} becomes {0, 0.5, 1}.
		for(int i = 0;i < length;i++){
			if(src[i] < 0){
				src[i] = 0;
			}else if(src[i] > 1.0f){
				src[i] = 1.0f;
			}
		}
		
		this.stops = src;
	}
	
	public void setColors(com.android.a.a.g[] cls){
		// Copies the array, but the color objects themselves are shared.
		colors  = new com.android.a.a.g[cls.length];
		System.arraycopy(cls, 0, colors, 0, cls.length);
		hasColors = 1;
	}
	
	public com.android.a.a.g[] getColors() {
		return colors;
	}
	
	public int[] getAlphas(){
		return alphas;
	}
	
	public float[] getStops() {
		return stops;
	}

	@Override
	public ab createContext(h deviceHint,
			ae bounds, p t, com.android.a.a.d.a cm, af hint) {
		return null;//暂无
	}
	
	public ae getBounds() {
		return bounds;
	}
	
	public int getType() {
		return type;
	}

	public int getAngle() {
		return angle;
	}

	public int getPlacement() {
		return placement;
	}
	
	public boolean isDithered() {
		return dithered;
	}

	public boolean isMirrored() {
		return mirrored;
	}
}
