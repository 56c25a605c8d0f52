/*
 * Wraps an Android ImageView as a page widget of type emp-new-image. creatUi makes the view, and
 * render reads the src and scaleType properties and hands src to setSrc. setSrc picks the scale
 * mode and loads the picture through Glide, either from a URL or from a file under external
 * storage.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.os.Environment;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.toolbox.NetworkImageView;
import com.bumptech.glide.Glide;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.uitl.ImageUtil;

import java.io.File;
import java.io.Serializable;

/**
 * imageView
 *
 */
public class NativeNewImage extends BaseWidgetModel implements Serializable {

	private static final long serialVersionUID = 1L;

	// 草图图片
	private ImageView imageView;

	public NativeNewImage(BaseActivity context) {
		super(context);
		setType("emp-new-image");
	}

	@Override
	public void render() {
		super.render();
		if(getProperty("src")!=null){
			if("fitCenter".equals(getProperty("scaleType")))
			{
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
			else
			{
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			}
		}
		if (getProperty("src") != null)
			setSrc(getProperty("src"));
	}

	@Override
	public void creatUi() {
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		setNativeWidget(imageView);
	}

	/**
	 * 设置图片地址
	 * 
	 * @param value
	 */
	public void setSrc(String value)  {
		if(value!=null&&!"".equals(value))
		{
			JSONObject srcParse;
			String scaleType2;
			String value2;
			// A value containing a brace is read as a JSON object, and its own scaleType and src
			// keys win over the widget's scaleType property.
			if (value.indexOf("{")>=0)
			{
				srcParse= (JSONObject) JSONObject.parseObject(value);
				scaleType2 = srcParse.getString("scaleType");
				value2 = srcParse.getString("src");

			}
			else
			{
				scaleType2 = getProperty("scaleType");
				value2=value;
			}
			if("fitCenter".equals(scaleType2))
			{
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
			else
			{
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			}
			if(value2.startsWith("http"))
			{
				Glide.with(getContext()).load(value2).into(imageView);
			}
			else
			{
				// Any value not starting with http is treated as a file: its first four characters
				// are dropped and the rest is appended to the external storage root path.
				String path = Environment.getExternalStorageDirectory().getPath()+ value2.substring(4);
				File imageFile = new File(path);
				Glide.with(getContext()).load(imageFile).into(imageView);
			}
			// Only the resolved address is stored, so a JSON value leaves just its src part in the
			// src property.
			setProperty("src",value2);
		}
		else
		{
			ImageUtil.getIImageCache().loadImage((NetworkImageView) getNativeWidget(), "",
					1, true, null);
		}
	}

}
