/*
 * Drives an EmpImageView widget whose picture comes from a URL, inline base64 data or a QR code.
 * render applies properties in a fixed order: caching flag, circle clip, and the placeholder and
 * error bitmaps before setSrc starts the load. Scaling, tint and QR code come after it, so the
 * tint acts on the drawable present at that moment and a QR code replaces the loaded image. setSrc
 * decodes the src forms and hands URLs, with optional request headers, to the shared image cache.
 * toRoundBitmap and saveIntoAlbum are standalone bitmap helpers.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.Base64;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.toolbox.NetworkImageView;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativeAbility.zxing.encoding.EncodingUtils;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.core.nativeui.EmpImageView;
import com.peldelia.emp.client.uitl.ImageUtil;
import com.peldelia.emp.client.uitl.Tools;

import java.io.Serializable;

public class NativeImage extends BaseWidgetModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private EmpImageView imageView;

	/**
	 * Passed to every image cache load; it stays true unless the "cacheable" property parses to
	 * false.
	 */
	private boolean isCache = true;

	public NativeImage(BaseActivity context) {
		super(context);
		setType("emp-image");
	}

	@Override
	public void creatUi() {
		setNativeWidget(new EmpImageView(context,this));
		imageView = (EmpImageView) getNativeWidget();
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
	}

	@Override
	public void render() {
		super.render();
		if (getProperty("cacheable") != null) {
			isCache = Boolean.parseBoolean(getProperty("cacheable"));
		}
		setCircleClip(getProperty("circleClip"));
		setPreLoadImg(getProperty("preLoadImg"));
		setLoadErrorImg(getProperty("loadErrorImg"));
		setSrc(getProperty("src"));
		setScalable(getProperty("scalable"));
		setTintColor(getFinalProperty("tintColor"));
		setQRCodeImage(getProperty("qrCodeString"));
	}

	public void setScalable(String value) {
		boolean isScale = false;
		if ("true".equals(value)) {
			isScale = true;
			// The view acts as its own touch listener only when scaling is enabled.
			imageView.setOnTouchListener(imageView);
		}
		imageView.setScalable(isScale);
	}

	@Override
	public void setValue(String value) {
		// Loads the image first, then stores the value through the parent; getValue reads the
		// "src" property that setSrc writes.
		setSrc(value);
		super.setValue(value);
	}

	@Override
	public String getValue() {
		return getSrc();
	}

	public String getSrc() {
		return getProperty("src");
	}

	public void setBase64Image(String value) {
		byte[] bytes = Base64.decode(value, Base64.DEFAULT);
		Bitmap  bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		imageView.setNetImage(false);
		imageView.setImageBitmap(bitmap);
	}

	public void setQRCodeImage(String value) {
		if( value != null && !"".equals(value)) {
			// The QR bitmap is sized from the width and height properties converted from dip to
			// pixels, and it replaces whatever image setSrc loaded.
			Bitmap qrCodeBitmap= EncodingUtils.createQRCode(value, Tools.dip2px(context,getFinalProperty("width")), Tools.dip2px(context,getFinalProperty("height")), null);
			imageView.setNetImage(false);
			imageView.setImageBitmap(qrCodeBitmap);
		}
	}


	public void setSrc(String value) {
		if (value != null && !"".equals(value)) {
			String scale = null;
			boolean needScaleType = true;
			// The JSON form applies only when the header marker is absent, because a header suffix
			// can itself contain braces.
			if (value.indexOf("=cnpostHttpHeaders=") < 0 && value.indexOf("{") >= 0) {
				needScaleType = false;
				JSONObject json = JSONObject.parseObject(value);
				scale = json.getString("scaleType");
				value = json.getString("src");
			} else {
				scale = getProperty("scaleType");
			}

			if ("fitCenter".equals(scale)) {
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			} else {
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			}

			if (value.startsWith("base64://")){
				setBase64Image(value.substring(9));
			}else {

				String heightValue = getProperty("height");
				// A height property of "-2" asks the view to adjust its frame to the loaded image.
				// A missing height property throws NullPointerException here.
				if(heightValue.equals("-2")){
					imageView.setNeedChangeViewFrame(true);
				}else{
					imageView.setNeedChangeViewFrame(false);
				}

				JSONArray headers = null;
				// The marker must follow a non-empty URL: "img.png=cnpostHttpHeaders=[...]" loads
				// "img.png" with the parsed JSON array as headers.
				if(value.indexOf("=cnpostHttpHeaders=")>0) {
					String[] arr = value.split("=cnpostHttpHeaders=");
					if(arr != null && arr.length >=2 && arr[1] != null && !arr[1].equals("")){
						headers = JSONArray.parseArray(arr[1]);
					}
					if(arr != null && arr[0] != null && !arr[0].equals("")){
						value = arr[0];
					}
				}
				ImageUtil.getIImageCache().loadImage((NetworkImageView) getNativeWidget(),
						value, 1, isCache, headers);
			}
			// Only the JSON form makes the view recompute its width and height.
			if(!needScaleType) {
				imageView.setWidthAndHeight();
			}
			// The URL is saved without its header suffix, while a base64 value is saved in full
			// with its prefix.
			setProperty("src", value);
		} else {
			ImageUtil.getIImageCache().loadImage(
					(NetworkImageView) getNativeWidget(), "", 1, isCache, null);
		}
	}

	/**
	 * 加载之前显示的图片
	 *
	 * @param preLoadValue
	 */
	public void setPreLoadImg(String preLoadValue) {
		if (preLoadValue != null && !"".equals(preLoadValue)) {
			Bitmap mDefautlImage = ImageUtil.getIImageCache()
					.getBitmapFromLocal(preLoadValue, context, true);
			imageView.setmDefautlImageBitmap(mDefautlImage);
		}

	}


	public void setCircleClip (String clip) {
		if ("true".equals (clip)) {
			imageView.setCircleClip (true);
		}else {
			imageView.setCircleClip (false);
		}
	}
	/**
	 * 标识失败之后显示的图片
	 *
	 * @param loadErrorImg
	 */
	public void setLoadErrorImg(String loadErrorImg) {
		if (loadErrorImg != null && !"".equals(loadErrorImg)) {
			Bitmap mDefautlImage = ImageUtil.getIImageCache()
					.getBitmapFromLocal(loadErrorImg, context, true);
			imageView.setmErrorlImageBitmap(mDefautlImage);
		}
	}

	@Override
	public void setOpacity(String opacity) {
		if(opacity == null) {
			return;
		}
		// The opacity scales from 0–1 to 0–255 and is truncated, e.g. "0.5" gives 127. Text that
		// is not a number throws NumberFormatException.
		float temp = Float.parseFloat(opacity);
		temp = temp * 255;
		int nativeOpacity = (int)temp;
		if(getNativeWidget()instanceof ImageView) {
			((ImageView)getNativeWidget()).setAlpha(nativeOpacity);
		}
	}


	public Bitmap toRoundBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float roundPx;
		float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
		// Crops to a centred square whose side is the shorter edge. A 200×100 bitmap gives source
		// rect (50,0,150,100), a 100×100 output and radius 50.
		if (width <= height) {
			roundPx = width / 2;
			left = 0;
			top = 0;
			right = width;
			bottom = width;
			height = width;
			dst_left = 0;
			dst_top = 0;
			dst_right = width;
			dst_bottom = width;
		} else {
			roundPx = height / 2;
			float clip = (width - height) / 2;
			left = clip;
			right = width - clip;
			top = 0;
			bottom = height;
			width = height;
			dst_left = 0;
			dst_top = 0;
			dst_right = height;
			dst_bottom = height;
		}
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final Paint paint = new Paint();
		final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
		final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);
		final RectF rectF = new RectF(dst);
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		// The rounded rect with radius equal to half the side paints a circle. SRC_IN then keeps
		// the bitmap's pixels only inside it, leaving the rest transparent.
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);
		return output;
	}

	/**
	 * 保存图片到相册，需要同时处理成功和失败
	 *
	 * @return "true" 或 "false"
	 */
	public String saveIntoAlbum() {
		String result = null;
		ImageView imageview = (ImageView) getNativeWidget();
		ContentResolver cr = this.getContext().getContentResolver();
		String url = null;
		Bitmap bmp = null;
		// The drawing cache is tried first. When it is null, the bitmap is taken straight from the
		// drawable if it is a BitmapDrawable.
		bmp = imageview.getDrawingCache();
		// 权宜之计
		if (null == bmp) {
			if (BitmapDrawable.class
					.isAssignableFrom(imageview.getDrawable().getClass())) {
				BitmapDrawable drawable = (BitmapDrawable) imageview
						.getDrawable();
				bmp = drawable.getBitmap();
			}

		}
		// insertImage returns the new image's URI as a string, or null when the insert fails,
		// which is mapped to "false".
		url = MediaStore.Images.Media.insertImage(cr, bmp, "", "");

		if (null != url && !url.trim().equals("")) {
			result = "true";
		} else {
			result = "false";
		}
		return result;
	}

	/**
	 * 设置图片颜色
	 * @param value  颜色(#...)
	 */
	public void setTintColor(String value) {
		if(!Tools.isStrEmpty(value)) {
			Drawable imageDrawable= imageView.getDrawable();

			// Tints a copy made from the constant state, so other users of the same drawable are
			// not recoloured. When no state exists, the drawable itself is wrapped, and mutate
			// gives it its own state.
			Drawable.ConstantState state =imageDrawable.getConstantState ();

			Drawable imageDrawable1=null;
			if(state !=null){
				imageDrawable1  =state.newDrawable ();
			}else{
				imageDrawable1 =imageDrawable;
			}
			imageDrawable1 = DrawableCompat.wrap (imageDrawable1).mutate ();
			DrawableCompat.setTint (imageDrawable1,Tools.parseColor(value));
			imageView.setImageDrawable(imageDrawable1);
		}


	}

}
