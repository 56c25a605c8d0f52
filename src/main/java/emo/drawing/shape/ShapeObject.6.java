package emo.drawing.shape;

import com.android.a.a.af;
import com.android.a.a.ag;
import com.android.a.a.d.n;
import com.android.a.a.d.p;
import com.android.a.a.e_2;
import com.android.a.a.q;

import emo.commonkit.FillAttrKit;
import emo.commonkit.MeasureUtil;
import emo.commonkit.ShapeUtils2;
import emo.commonkit.image.EnhancedEffectImageLib;
import app.doors.AttributeTable;
import app.doors.Copyable;
import app.doors.Disposable;
import app.doors.DoorsBaseObject;
import app.shape.edit.CellFrame;
import app.shape.edit.CurveUtil;
import app.shape.edit.ShadowEffect;
import emo.g.style.BulletAttrs;
import emo.g.style.CharAttrs;
import app.shape.edit.LayoutHelper;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.layout.ColorHelper;
import emo.pg.animatic.AnimaticController;
import emo.pg.animatic.ShapeAdjuster;
import emo.style2.ColorScheme;
import app.wp.control.TextObject;
import java.io.Serializable;
import java.util.Enumeration;

/**
 * 图形对象类，提供了图形的绘制等方法的实现
 */
public class ShapeObject extends DoorsBaseObject implements Disposable, Copyable, EditableObject, Serializable, Enumeration {

	/**
	 * 动画设置，播放的效果
	 */
	protected transient ShapeAdjuster animation;

	transient p bounds3;

	/**
	 * 是否为隐藏图形
	 */
	public transient boolean hidden;

	private transient boolean hasName;

	/**
	 * 背线颜色
	 */
	private transient com.android.a.a.g borderPaint;
	/**
	 * 填充颜色
	 */
	private transient com.android.a.a.g backPaint;
	/**
	 * 填充风格
	 */
	private transient com.android.a.a.g fillStyle;

	public transient int attrY;

	private boolean stateFlag;

	protected int mode;

	protected int shapeType;

	private transient int attrU;

	protected transient boolean isEdited;

	/**
	 * 是否使用效果图片缓存
	 */
	private transient boolean cacheEnabled;

	public boolean alwaysShow;

	protected transient AttributeTable attrSet;

	/**
	 *绘制自选图形，有发光、阴影或映像效果时先绘制到位图再输出
	 * @param g 将图形绘制到该Graphics
	 * @param sx 图形水平方向进行缩放操作的缩放度量
	 * @param sy 图形垂直方向进行缩放操作的缩放度量
	 */
	@Override
	public void draw(com.android.a.a.p g, double sx, double sy, n offsetPoint,
			boolean printViewBackGround, boolean header_print, int drawMode,
			int result, boolean paintThumbnail, boolean isSave) {
		boolean hasGlow = CurveUtil.hasGlow(this);
		boolean hasShadow = CurveUtil.hasShadow(this);
		boolean hasReflection = CurveUtil.hasReflection(this);

		// Effects are applied only when the content type is 0, or when a non-zero drawMode comes
		// with a zero result; in every other case the shape is drawn directly at the end.
		boolean shadow = (getContentType() == 0 || (drawMode != 0 && result == 0));

		if((hasGlow || hasShadow || hasReflection) && shadow){
			ShapeAdjuster anim = this.animation;
			// While an AnimaticController runs the animation, the effect pipeline is bypassed and
			// the shape is drawn plainly.
			if(anim == null || !(anim instanceof AnimaticController)){
				ShadowEffect e = new ShadowEffect();
				AttributeTable aid = getPage();
				int attrType2 = getAttrType2();
				int attrF = getAttrF();

				e.setInnerGlow(0,(float)(LayoutHelper.getInnerGlowSize(aid, attrType2, attrF)* MeasureUtil.pixelsPerPoint*sx));
				int si = LayoutHelper.getGlowType(aid, attrType2, attrF);
				com.android.a.a.g color = LayoutHelper.getGlowColor(aid, attrType2, attrF);
				int tp = LayoutHelper.getGlowTransparency(aid, attrType2, attrF);
				float radius = (float)(LayoutHelper.getGlowRadius(aid, attrType2, attrF)*MeasureUtil.pixelsPerPoint*sx);
				int cc = CharAttrs.getColorIndex(aid, attrType2, attrF);
				// Colour indexes 0 to 11 are taken from the edit colour scheme when one exists,
				// which overrides the stored colour.
				if(cc>=0&&cc<=11){
					ColorScheme scheme = this.getEditInfo().getColorScheme();
					if(scheme != null){
						color =scheme.getColor(cc);
					}
				}
				e.setGlowParams(si,color, tp, radius);

				int des = this.getTypeCodeE();
				int row = this.getBottomIndex();
				int shadowStyle =CharAttrs.getShadowStyle(aid, des, row);//阴影效果样式
				int illuminationPosition=CharAttrs.getIlluminationPosition(aid, des, row);
				color=CharAttrs.getColor(aid, des, row);//阴影颜色
				cc=CharAttrs.getColorIndex(aid, des, row);
				if(cc>=0&&cc<=11){
					ColorScheme scheme = this.getEditInfo().getColorScheme();
					if(scheme != null){
						color =scheme.getColor(cc);
					}
				}

				// The alpha runs from 0 to 255 and is turned into a percentage transparency; an
				// alpha of 255 gives 0 and 0 gives 100.
				int transparency=100-CharAttrs.getAlpha(aid, des, row)*100/255;
				float blur =CharAttrs.getBlur(aid, des, row);
				float angle =CharAttrs.getAngle(aid, des, row);
				e.setGradientParams(shadowStyle, illuminationPosition, color,
						transparency, blur, angle, CharAttrs.getDistance(aid, des, row),
						CharAttrs.getTexture(aid, des, row),
						CharAttrs.getShadowTransparency(aid, des, row)*MeasureUtil.pixelsPerPoint,
						CharAttrs.getBlurRate(aid, des, row),
						(float)(CharAttrs.getTwist(aid, des, row)*MeasureUtil.pixelsPerPoint*sx));

				des = this.getTypeCodeG();
				row = this.getAttrE();
				e.setShadowStyle(LayoutHelper.getShadowColor(aid, des, row), LayoutHelper.getShadowColorIndex(aid, des, row),
						LayoutHelper.getShadowPreset(aid, des, row),
						(float)(LayoutHelper.getShadowOffsetX(aid, des, row)*MeasureUtil.pixelsPerPoint*sy),
						LayoutHelper.getShadowOffsetY(aid, des, row)*MeasureUtil.pixelsPerPoint);

				double hx = 0, vx = 0;
				if(offsetPoint != null){
					hx = offsetPoint.a();
					vx = offsetPoint.b();
				}

				boolean transparent = FillAttrKit.isFillTransparent(aid, getTypeCodeB(), getAttrB());//是否为透明填充
				// A transparent fill that has a fill effect and an alpha value of 100 counts as
				// solid. A non-transparent fill still counts as transparent for content types 0
				// and 17.
				if(transparent){
					//透明填充可以转化为实心填充，透明度为 100%
					if(FillAttrKit.getFillEffectIndex(aid, getTypeCodeB(), getAttrB()) != 0 && FillAttrKit.getFillAlphaValue(aid, getTypeCodeB(), getAttrB()) == 100){
						transparent = false;
					}
				}else{
					int contentType = getContentType();
					if(contentType == 0 || contentType == 17){
						transparent = true;
					}else{
						transparent = false;
					}
				}
				// The hash of all effect parameters keys every cache lookup, so any change to an
				// effect produces a new entry.
				int hashCode = e.computeHash();
				boolean cacheEnabled = this.cacheEnabled;
				ag dest = null;
				CellFrame shapeImage = null;
				// When the cache is limited, shapes that have a name do not read from the shape
				// image cache.
				if(cacheEnabled &&(!ColorHelper.isCacheLimited()||!hasName)){
					shapeImage = EnhancedEffectImageLib.Instance().getCachedShapeImage(this, hashCode);//尝试取图片
				}
				boolean saveShapeImageInCache = false;
				CellFrame shapeImage2 = null;
				// A cached image is reused only when it was made at the same sx and sy; any zoom
				// change rebuilds it, and the offset stored with it is subtracted again when it is
				// drawn.
				if(shapeImage == null || (shapeImage.getScaleX() != sx || shapeImage.getScaleY() != sy)){//如果没有找到
					p.b bounds = this.computeBounds(6, null);
					// The bitmap is two pixels larger on each side than the scaled bounds,
					// matching the margins of 2 set below, so edge pixels and antialiasing are not
					// clipped. For example, a width of 100 at sx 1.5 gives 150 + 4 = 154.
					int w = (int)(bounds.c *sx + 0.5) + 4;
					int h = (int)(bounds.d *sy + 0.5) + 4;

					// Bitmaps above 4096 x 4096 pixels (16777216) are not drawn at all; the shape
					// is skipped for this pass rather than falling back to direct drawing.
					if(w * h > 16777216){
						return;
					}
					shapeImage = new CellFrame(w, h, 2);
					shapeImage.setImageX((int)(bounds.a * sx + hx+ 0.5));
					shapeImage.setImageY((int)(bounds.b * sy + vx+ 0.5));
					shapeImage.setImageHeight((int)(bounds.d * sy + 0.5));
					shapeImage.setImageWidth((int)(bounds.c * sx + 0.5));
					shapeImage.setMarginX(2);
					shapeImage.setMarginY(2);
					shapeImage.setOffsetX(hx);
					shapeImage.setOffsetY(vx);
					shapeImage.setScaleX(sx);
					shapeImage.setScaleY(sy);
					q g21 = (q)shapeImage.getGraphics();
					// Shifting by the image origin minus the margin maps page coordinates into the
					// bitmap, so drawShape can draw at its usual position.
					g21.translate(-shapeImage.getImageX() +shapeImage.getMarginX(), -shapeImage.getImageY()+ shapeImage.getMarginY());
					g21.setRenderingHint(af.b, af.c);

					int type2 = this.getContentType();
					drawShape(g21, sx, sy, offsetPoint, printViewBackGround, header_print,
							type2 != 0 && type2 != 17 && type2 != 5 && type2 != 6 ? 1 : drawMode,
							result, paintThumbnail, isSave);
					g21.dispose();

					dest = ShapeUtils2.transformShape(getTransform(), sx, sy, offsetPoint);

					//绘制内存阴影效果
					if(shadowStyle == 2&& transparent && !CurveUtil.isInnerShadowSkipped(this)){
						shapeImage = e.drawDropShadow(this.getRotation(), dest, shapeImage,sx,sy);
					}
					//添加外部发光
					if(hasGlow){
						shapeImage = e.applyOuterGlow(dest,shapeImage);
					}

					//文本增加扭曲效果
					if(blur!= 1 || angle != 1){
						SolidObjectEditor peer = getContentObject();
						if( peer != null && peer instanceof TextObject && !transparent){
							// A copy is taken before the drawMode -1 redraw below replaces the
							// bitmap content, so the shadow can be built from the image as it was
							// before that redraw.
							shapeImage2 = new CellFrame(shapeImage.j(), shapeImage.n(), shapeImage.k());
							shapeImage2.getGraphics().drawImage(shapeImage, 0, 0, null);
							shapeImage2.setImageX(shapeImage.getImageX());
							shapeImage2.setImageY(shapeImage.getImageY());
							shapeImage2.setImageWidth(shapeImage.getImageWidth());
							shapeImage2.setImageHeight(shapeImage.getImageHeight());
							shapeImage2.setMarginX(shapeImage.getMarginX());
							shapeImage2.setMarginY(shapeImage.getMarginY());
							shapeImage2.setOffsetX(shapeImage.getOffsetX());
							shapeImage2.setOffsetY(shapeImage.getOffsetY());
							shapeImage2.setScaleX(shapeImage.getScaleX());
							shapeImage2.setScaleY(shapeImage.getScaleY());
						}
					}

					// The bitmap is cleared and drawn again with mode 0, so the visible image
					// loses the glow and inner shadow while the copy still holds them.
					if(drawMode == -1 && this.shapeType != 0&&this.shapeType != 17&&type2 != 5&& type2 != 6){
						g21 = (q)shapeImage.getGraphics();
						com.android.a.a.d_2.a(g21, 0, 0, shapeImage.j(), shapeImage.n());
						g21.translate(-shapeImage.getImageX() +shapeImage.getMarginX(), -shapeImage.getImageY()+ shapeImage.getMarginY());

						drawShape(g21, sx, sy, offsetPoint, printViewBackGround, header_print, 0, result, paintThumbnail, isSave);
						g21.dispose();
					}

					// Transparent images are left out of the cache when skipTransparentCache is
					// set, and so are content type 0 shapes marked alwaysShow.
					if((!transparent || !ColorHelper.skipTransparentCache()) && (getContentType() == 0 && !alwaysShow || getContentType() != 0)){
						saveShapeImageInCache = true;
					}
				}
				CellFrame shadow2 = null;
				if(hasShadow && shadowStyle != 2){
					if(this.cacheEnabled){
						shadow2 = EnhancedEffectImageLib.Instance().getCachedShadowImage(this, hashCode);//尝试取图片
					}

					if(shadow2 == null || (shadow2.getScaleX() != sx || shadow2.getScaleY() != sy)){//如果没有找到
						// When the shape image was taken from the cache, dest was never built
						// here; strokes wider than 2 pixels widen the outline so the shadow covers
						// the line.
						if(dest == null){
							ag path = ShapeUtils2.transformShape(getTransform(), sx, sy, offsetPoint);
							double lineWidth = BulletAttrs.getLineWidth(attrSet, getTypeCodeC(), attrY)*MeasureUtil.pixelsPerPoint*sx;
							e_2 bs = null;
							if(lineWidth > 2){
								bs = new e_2((float) lineWidth);
							}
							dest = bs != null ? bs.a(path) : path;
						}
						shadow2 = e.drawShadowImage(this, dest,shapeImage2 == null ? shapeImage : shapeImage2, sx, sy, offsetPoint, printViewBackGround, header_print, drawMode, result, paintThumbnail);
						EnhancedEffectImageLib.Instance().addCachedShadowImage(this, shadow2, hashCode);

						// The copy is needed only for the shadow and is released as soon as the
						// shadow has been built.
						if(shapeImage2 != null){
							shapeImage2.release();
						}
					}
				}
				//画映像阴影效果
				CellFrame r2 = null;
				if(hasReflection){
					if(this.cacheEnabled){
						r2 = EnhancedEffectImageLib.Instance().getCachedReflectImage(this, hashCode);//尝试取图片
					}

					if(r2 == null || (r2.getScaleX() != sx || r2.getScaleY() != sy)){//如果没有找到
						if(dest == null){
							ag path = ShapeUtils2.transformShape(getTransform(), sx, sy, offsetPoint);
							double lineWidth = BulletAttrs.getLineWidth(attrSet, getTypeCodeC(), attrY)*MeasureUtil.pixelsPerPoint*sx;
							e_2 bs = null;
							if(lineWidth > 2){
								bs = new e_2((float) lineWidth);
							}
							dest = bs != null ? bs.a(path) : path;
						}
						// The reflection is composed from the shape image and the shadow, so it
						// has to follow the shadow step; shadow2 may be null.
						r2 = e.composeShadow(dest, shapeImage, shadow2, true);
						EnhancedEffectImageLib.Instance().addCachedReflectImage(this, r2, hashCode);
					}
				}
				// The draw order is reflection, then shadow, then shape, so the shape is painted
				// on top.
				if(r2 != null){
					g.drawImage(r2, (int)(r2.getImageX() -r2.getMarginX()  + hx - r2.getOffsetX()), (int)(r2.getImageY() - r2.getMarginY() + vx - r2.getOffsetY()), null);
				}
				if(shadow2 != null){
					g.drawImage(shadow2, (int)(shadow2.getImageX() -shadow2.getMarginX()  + hx - shadow2.getOffsetX()), (int)(shadow2.getImageY() - shadow2.getMarginY() + vx - shadow2.getOffsetY()), null);
				}
				g.drawImage(shapeImage, (int)(shapeImage.getImageX() -shapeImage.getMarginX()  + hx - shapeImage.getOffsetX()), (int)(shapeImage.getImageY() - shapeImage.getMarginY() + vx - shapeImage.getOffsetY()), null);

				// The image is added to the cache only after it has been drawn, and only when it
				// was rebuilt in this call.
				if(saveShapeImageInCache){
					EnhancedEffectImageLib.Instance().addCachedShapeImage(this, shapeImage, hashCode);
				}
				return;
			}
		}
		drawShape(g, sx, sy, offsetPoint, printViewBackGround, header_print, drawMode, result, paintThumbnail, isSave);
	}

}
