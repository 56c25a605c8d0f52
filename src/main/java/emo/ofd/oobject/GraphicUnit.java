/*
 * Abstract base for every drawable page object. It holds bounds, a six-number transform, stroke
 * settings, clip, action, alpha and visibility. Fill and stroke colors come in two forms: a plain
 * g value and an OColor that may carry an axial or radial shading. Subclasses draw in paint.
 * paintFillColor first prepares the delegate's shared Paint, preferring a fill shading, then a
 * stroke shading, then the plain fill color, then the plain stroke color. The transform is built
 * lazily from ctm, and dispose releases the owned color, clip and action objects.
 */
package emo.ofd.oobject;

import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import com.android.a.a.d.a;
import com.android.a.a.e_2;
import com.android.a.a.g;
import com.android.a.a.q;
import com.android.internal.awt.AndroidGraphics2D;

import emo.commonkit.ConstantPool;
import emo.commonkit.font.FontGraphics;

import java.util.Vector;

/**
 * 所有图形类的抽象类
 * 
 */
public abstract class GraphicUnit extends Base{
	// 绘制对象的边界
	private OBox bound;
	// 名称
	private String name;
	// 坐标变换矩阵
	private float[] ctm;
	// 填充颜色
	private g fillColorValue;

	/**
	 * paintFillColor checks this for a shading before using the plain fill value; the strokeColor
	 * field below plays the same role for the stroke side.
	 */
	private OColor fillColor;

	// 描边颜色
	private g strokeColorValue;

	private OColor strokeColor;

	// 坐标变换矩阵
	private transient a affineTransform;
	// 可见性
	private boolean visible = true;

	/**
	 * Being transient, it is not serialized and is not rebuilt afterwards, so the stroke getters
	 * then return Integer.MIN_VALUE.
	 */
	private transient e_2 stroke;

	private OClip clip;

	private OAction action;

	private int alpha = 255;
	
	
	/**
	 * Holds the result of the last shader build and is handed to the Paint; the radial builder
	 * composes onto whatever this already holds.
	 */
	private  Shader shader;
	
	private void initShaderByAxialShd(OAxialShd axialShd) {

		// Only the first two segments are read, so fewer than two make Vector.get throw. The color
		// ints are each segment color's hashCode().
		float startX = (float) axialShd.getStartPoint().a();
		float startY = (float) axialShd.getStartPoint().b();
		float endX = (float) axialShd.getEndPoint().a();
		float endY = (float) axialShd.getEndPoint().b();

		int stopsNum = axialShd.getSegments().size();

		Vector<OSegment> segments = axialShd.getSegments();
		int startColor = segments.get(0).getColor().hashCode();
		int endColor = segments.get(1).getColor().hashCode();
		
		
		// 映射方式: 2 = Repeat, 3 = Reflect, 其余按Clamp处理
		int mapType = -1;
		
       String type = axialShd.getMapType();
		
		// A String switch throws NullPointerException when getMapType() returns null. Cycle,
		// Direct and unknown names leave mapType at -1.
		switch (type) {
		case "Cycle":
			break;
		case "Repeat":
			mapType = 2;
			
			break;
		case "Reflect":
			mapType = 3;
			
			
			break;
		case "Direct":
			
			break;

		default:
			break;
		}
		
			// Repeat uses TileMode.REPEAT and Reflect uses MIRROR; every other map type draws a
			// clamped gradient from the start point to the end point.
			switch (mapType) {
			case 2:
				/**
				 * repeted color no smooth
				 */
				shader = new LinearGradient(startX, startY, axialShd.getMapUnit(), endY, startColor, endColor, Shader.TileMode.REPEAT);

				break;
            case 3:
				
				shader = new LinearGradient(startX, startY, axialShd.getMapUnit(), endY, startColor, endColor, Shader.TileMode.MIRROR);
				
				
				break;	
            default:
            	//cycle && direct
            	shader = new LinearGradient(startX, startY, endX, endY, startColor, endColor, Shader.TileMode.CLAMP);
				break;
			}
			
			

			
	}
			
	
	
	private void initShaderByRadialShd(ORadialShd radialShd) {

		float startX = (float) radialShd.getStartPoint().a();
		float startY = (float) radialShd.getStartPoint().b();
		float endX = (float) radialShd.getEndPoint().a();
		float endY = (float) radialShd.getEndPoint().b();

		

		Vector<OSegment> segments = radialShd.getSegments();
		
		int startColor = segments.get(0).getColor().hashCode();
		int endColor = segments.get(1).getColor().hashCode();
		
		// 映射方式: 2 = Repeat, 3 = Reflect, 其余按Clamp处理
		int mapType = -1;
		
       String type = radialShd.getMapType();
		
		switch (type) {
		case "Cycle":
			break;
		case "Repeat":
			mapType = 2;
			
			break;
		case "Reflect":
			mapType = 3;
			
			
			break;
		case "Direct":
		
			break;

		default:
			break;
		}
		
		
		// One cell is made per map unit across the horizontal span: startX 0, endX 100 and a unit
		// of 30 give ceil(3.33) = 4 cells. Without a positive unit a single cell is used, and an
		// end left of the start gives zero cells.
		int repeat = 1;
		
		if(radialShd.getMapUnit() > 0) {
			
			repeat = (int) Math.ceil((endX - startX)/radialShd.getMapUnit());
		}
		
		Shader.TileMode tileModel = Shader.TileMode.CLAMP;
		 switch (mapType) {
			case 2:
				/**
				 * repeted color no smooth
				 */
				tileModel = Shader.TileMode.REPEAT;

				break;
          case 3:
				
			  tileModel = Shader.TileMode.MIRROR;		  
		
				
				break;	
          default:
          	//cycle && direct
			tileModel = Shader.TileMode.CLAMP;
		
			break;
	}
			
		
		 
		// Cell j starts at startX + j × unit. Its linear and radial gradients are joined with
		// SRC_IN, and when shader is already set, each pair is composed onto it, again with
		// SRC_IN.
		for (int j = 0; j < repeat; j++) {
			// 每个映射单元内: 线性渐变与径向渐变叠加
			LinearGradient linearShader = new LinearGradient(startX + j * radialShd.getMapUnit(), startY,
					startX + (j + 1) * radialShd.getMapUnit(), endY, startColor, endColor, tileModel);
			
			RadialGradient radialGradient = new RadialGradient(startX + j * radialShd.getMapUnit(), startY,
					startX + (j + 1) * radialShd.getMapUnit(), startColor, endColor, tileModel);
			
			if (shader == null) {
				shader = new ComposeShader(linearShader, radialGradient, PorterDuff.Mode.SRC_IN);
				
			} else {
				
				ComposeShader    mComposeShader = new ComposeShader(linearShader, radialGradient, PorterDuff.Mode.SRC_IN);
				
				shader = new ComposeShader( shader,mComposeShader, PorterDuff.Mode.SRC_IN);
			}
		}
		
			
	}
			
		
	

	/**
	 * The owned OColor, clip and action objects are disposed before their references are cleared;
	 * the other fields are simply dropped.
	 */
	public void dispose() {
		bound = null;
		name = null;
		ctm = null;
		
		
		if (fillColor != null) {
			fillColor.dispose();
			fillColor = null;
		}
		fillColorValue = null;
		if (strokeColor != null) {
			strokeColor.dispose();
			strokeColor = null;
		}
		strokeColorValue = null;
		affineTransform = null;
		stroke = null;
		if (clip != null) {
			clip.dispose();
			clip = null;
		}
		

		if (action != null) {
			action.dispose();
			action = null;
		}
		
		if (shader!= null) {
			shader = null;
		}
		
	}

	public OAction getAction() {
		return action;
	}

	/**
	 * 得到坐标变换矩阵
	 * 
	 * @return 坐标变换矩阵
	 */
	public a getAffineTransform() {
		// The transform is built once from the first six ctm entries and cached. A later setCTM
		// does not clear the cache, and with no ctm the result is null.
		if (affineTransform == null && ctm != null) {
			float[] arr = ctm;
			affineTransform = new a(arr[0], arr[1], arr[2], arr[3], arr[4], arr[5]);
		}
		return affineTransform;
	}

	public int getAlpha() {
		return alpha;
	}

	/**
	 * 得到绘制对象的边界
	 * 
	 * @return 绘制对象的边界
	 */
	public OBox getBound() {
		return bound;
	}

	public float[] getCTM() {
		return ctm;
	}

	/**
	 * 获取端点样式
	 */
	public int getCap() {
		// Integer.MIN_VALUE marks "no stroke set" for this getter and the other numeric stroke
		// getters.
		return stroke != null ? stroke.b() : Integer.MIN_VALUE;
	}

	public OClip getClip() {

		return clip;
	}

	public float[] getDashArray() {
		return stroke != null && stroke.f() ? stroke.e() : null;
	}

	/**
	 * 获取虚线偏移量:路径开始的偏移量,即样式转换体在起始图元中的偏移
	 */
	public float getDashPhase() {
		return stroke != null ? stroke.g() : Integer.MIN_VALUE;
	}

	/**
	 * 得到填充颜色
	 * 
	 * @return 填充颜色
	 */
	public g getFillColor() {
		return fillColorValue;
	}

	public OColor getFillOColor() {
		return fillColor;
	}

	/**
	 * 获取端点连接
	 */
	public int getJoin() {
		return stroke != null ? stroke.c() : Integer.MIN_VALUE;
	}

	/**
	 * 获取线宽
	 */
	public float getLineWidth() {
		return stroke != null ? stroke.a() : Integer.MIN_VALUE;
	}

	/**
	 * 斜连接长度
	 */
	public float getMiterLimit() {
		return stroke != null ? stroke.d() : Integer.MIN_VALUE;
	}

	public String getName() {
		return name;
	}

	public e_2 getStroke() {
		return stroke;
	}

	/**
	 * 得到描边颜色
	 * 
	 * @return 描边颜色
	 */
	public g getStrokeColor() {
		return strokeColorValue;
	}

	public OColor getStrokeOColor() {
		return strokeColor;
	}

	/**
	 * 返回可见性
	 * 
	 * @return 可见性
	 */
	public boolean isVisible() {
		return visible;
	}

	/**
	 * 绘制对象本身,仅由该对象自身所对应的页面来绘制
	 * 
	 * @param g
	 *            绘制工具
	 * @param lenRadio
	 *            缩放比例
	 */
	public abstract void paint(q g, float lenRadio);

	protected void paintFillColor(q g) {
		// The graphics object must be a FontGraphics whose delegate is an AndroidGraphics2D, or
		// the casts throw. The delegate's Paint mP is changed in place, so its shader and style
		// carry over to later drawing.
		Paint mContentPaint = ((AndroidGraphics2D) ((FontGraphics) g).getDelegate()).mP;
		mContentPaint.setStrokeWidth(getLineWidth());
		// A fill shading wins. A stroke shading is tried only when the fill has none, and plain
		// colors are used only when neither exists.
		if (fillColor == null
				|| (fillColor.getAxialShd() == null && fillColor.getRadialShd() == null)) {
			if (strokeColor != null
					&& (strokeColor.getAxialShd() != null || strokeColor.getRadialShd() != null)) {
				mContentPaint.setStyle(Paint.Style.FILL_AND_STROKE);
				// 设置线渐变
				if (strokeColor.getAxialShd() != null) {
					initShaderByAxialShd(strokeColor.getAxialShd());
					mContentPaint.setShader(shader);
					return;
					
				} else if (strokeColor.getRadialShd() != null) {
					initShaderByRadialShd(strokeColor.getRadialShd());
					mContentPaint.setShader(shader);
					return;
					
				}
				
				    if (strokeColorValue != null) {
				    	
				    	mContentPaint.setShader(null);
					 
						g.setColor(strokeColorValue);
				    }else {
				    	
				    	return;
				    }	
	
				
				
			} else
			

			{

				// For plain colors, fill is tried first and then stroke. The shader is cleared so
				// a gradient from an earlier call does not override the color, and the style is
				// left as it was. If neither color is set, the Paint only gets the new stroke
				// width.
				if (fillColorValue != null) {
					
					mContentPaint.setShader(null);
					g.setColor(fillColorValue);
					
				} else {

					if (strokeColorValue != null) {
						
						mContentPaint.setShader(null);
						g.setColor(strokeColorValue);
						
					} else
						return;
				}
			}
		} else {

			// The shading is rebuilt on each call and set on the Paint, and the method returns
			// before any plain color is applied.
			mContentPaint.setStyle(Paint.Style.FILL);
			if (fillColor.getAxialShd() != null) {
				initShaderByAxialShd(fillColor.getAxialShd());
				mContentPaint.setShader(shader);
				return;
			} else {

				if (fillColor.getRadialShd() != null) {
					initShaderByRadialShd(fillColor.getRadialShd());
					mContentPaint.setShader(shader);
					return;
				}
			}
			
			if (fillColorValue != null) {
				
				mContentPaint.setShader(null);
				g.setColor(fillColorValue);
				
			} else
				return;
		}
	}

	public void setAction(OAction action) {
		this.action = action;
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	/**
	 * 设置绘制对象的边界
	 * 
	 * @param bound
	 *            绘制对象的边界
	 */
	public void setBound(OBox bound) {
		this.bound = bound;
	}

	public void setCTM(float[] ctm) {
		this.ctm = ctm;
	}

	public void setClip(OClip clip) {
		this.clip = clip;
	}

	public void setDrawParam(float lineWidth, int cap, int join, float miterLimit, float[] dashArray, float dashPhase) {
		// With join 0, a miter limit below 1 is rounded to a whole number: 0.4 becomes 0 and 0.6
		// becomes 1. Larger limits pass through unchanged.
		if (join == 0 && miterLimit < 1.f) {
			miterLimit = Math.round(miterLimit);
		}

		stroke = new e_2(lineWidth, cap, join, miterLimit, dashArray, dashPhase);
	}

	/**
	 * 设置对象的绘制属性
	 * 
	 * @param param
	 *            绘制属性
	 */
	public void setDrawParam(ODrawParam param) {
		// A null param changes nothing. Each color's first three value entries and its alpha go to
		// ConstantPool.colorFromArgb, and the results set the plain g values, not the OColor
		// fields.
		if (param != null) {
			if (param.getFillColor() != null) {
				short[] arr = param.getFillColor().getValue();

				setFillColor(ConstantPool.colorFromArgb(arr[0], arr[1], arr[2], param.getFillColor().getAlpha()));
			}
			if (param.getStrokeColor() != null) {
				short[] arr = param.getStrokeColor().getValue();
				setStrokeColor(ConstantPool.colorFromArgb(arr[0], arr[1], arr[2], param.getStrokeColor().getAlpha()));
			}
			// Cap and join are set to 0 with no dash pattern, and a new stroke object replaces the
			// old one, so any earlier dash settings are lost.
			setDrawParam((float) param.getLineWidth(), 0, 0, (float) param.getMiterLimit(), null, 0);
		}
	}

	/**
	 * 设置填充颜色
	 * 
	 * @param fillColor
	 *            填充颜色
	 */
	public void setFillColor(g fillColor) {
		// Only the plain value is stored here; the OColor overload sets the shading-capable field,
		// and paintFillColor consults both.
		fillColorValue = fillColor;
	}

	/**
	 * 设置填充颜色
	 * @param fillColor 填充颜色
	 */
	public void setFillColor(OColor fillColor) {
		this.fillColor = fillColor;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 设置画笔
	 * 
	 * @param stroke
	 *            画笔
	 */
	public void setStroke(e_2 stroke) {
		this.stroke = stroke;
	}

	/**
	 * 设置描边颜色
	 * 
	 * @param strokeColor
	 *            描边颜色
	 */
	public void setStrokeColor(g strokeColor) {
		strokeColorValue = strokeColor;
	}

	/**
	 * 设置描边颜色
	 * @param strokeColor 描边颜色
	 */
	public void setStrokeColor(OColor strokeColor) {
		this.strokeColor = strokeColor;
	}

	/**
	 * 设置可见性
	 * 
	 * @param visible
	 *            可见性
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
