/*
 * Displays an image in a plain ImageView created by creatUi, loading it with Glide from either a
 * URL or a file under external storage. render applies the scaleType property and hands src to
 * setSrc. setSrc also accepts a JSON string carrying its own src and scaleType, and stores the
 * resolved src back into the properties.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.toolbox.NetworkImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.uitl.ImageUtil;

import java.io.File;
import java.io.Serializable;

public class NativeGIFImage extends BaseWidgetModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private ImageView imageView;


	public NativeGIFImage(BaseActivity context) {
		super(context);
		setType("emp-gif-image");
	}

	@Override
	public void creatUi() {
		Log.d("NativeGIFImage==", "creatUi");
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		setNativeWidget(imageView);
	}

	@Override
	public void render() {
		super.render();
		Log.d("NativeGIFImage==", "render"+properties.toJSONString());
		if (getProperty("src") != null) {
			String scale = getProperty("scaleType");
			if ("fitCenter".equals(scale)) {
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			} else {
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			}
		}
		if (getProperty("src") != null) {
			setSrc(getProperty("src"));
		}
	}

	public void setSrc(String value) {
		if (value != null && !"".equals(value)) {
			String scale = null;
			// Any value containing a brace is parsed as JSON, and its scaleType overrides the
			// widget property.
			if (value.indexOf("{") >= 0) {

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
			// Glide shows a rotate icon while loading and a delete icon on failure, and caches the
			// original source data on disk.
			if (value.startsWith("http")) {
				Glide.with (getContext()).load (value)
						.placeholder (android.R.drawable.ic_menu_rotate)
						.error (android.R.drawable.ic_delete)
						.diskCacheStrategy (DiskCacheStrategy.SOURCE).into (imageView);
			}else{
				//本地图片
				String externalResource = Environment.getExternalStorageDirectory().getPath()+value.substring(4);
				File f = new File(externalResource);
				Glide.with (getContext()).load (f)
						.placeholder (android.R.drawable.ic_menu_rotate)
						.error (android.R.drawable.ic_delete)
						.diskCacheStrategy (DiskCacheStrategy.SOURCE).into (imageView);
			}
			// Stores the unwrapped src, so a JSON value is saved as its inner src string only.
			setProperty("src", value);
		} else {
			ImageUtil.getIImageCache().loadImage(
					(NetworkImageView) getNativeWidget(), "", 1, true, null);
		}
	}

}
