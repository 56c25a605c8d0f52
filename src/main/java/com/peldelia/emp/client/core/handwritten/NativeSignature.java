/*
 * Wraps a PaintView drawing surface as a native panel. render sizes it from the width and height
 * properties and installs it as the native widget, clear wipes it, and saveImg writes its bitmap
 * to a file as JPEG. clear and saveImg cast the native widget to PaintView, so they rely on render
 * having run first.
 */
package com.peldelia.emp.client.core.handwritten;

import android.graphics.Bitmap;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.baseui.NativePanel;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.Tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class NativeSignature extends NativePanel {

	private static final long serialVersionUID = 1L;
	private Bitmap bitmap = null;

	public NativeSignature(BaseActivity context) {
		super(context);
	}

	@Override
	public void creatUi() {
		super.creatUi();
	}

	@Override
	public void render() {
		super.render();
		String width = getProperty("width");
		String height = getProperty("height");
		// The width and height property strings are treated as dip and converted to pixels for the
		// device's screen density.
		PaintView paintView = new PaintView(context, Tools.dip2px(context,width),
				Tools.dip2px(context, height));
		this.setNativeWidget(paintView);
	}

	public void clear() {
		PaintView paintView = (PaintView) getNativeWidget();
		paintView.clear();
	}

	public void saveImg(String imgPath) {
		// The file written is whatever path ResourceManager resolves from imgPath, not imgPath
		// itself.
		String saveImage = ResourceManager.getResourcePathFormRes(imgPath);
		FileOutputStream fos = null;
		ByteArrayOutputStream outStream = null;
		try {
			outStream = new ByteArrayOutputStream();
			PaintView paintView = (PaintView) this.getNativeWidget();
			// Quality 100 is the highest JPEG setting, and JPEG stores no alpha channel.
			paintView.getCachebBitmap().compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			final byte[] byteArray = outStream.toByteArray();
			if (byteArray != null) {
				// The image is fully encoded in memory before the file is opened, so an encoding
				// failure never leaves a file behind.
				fos = new FileOutputStream(new File(saveImage));
				fos.write(byteArray);
			}

		} catch (IOException e) {
			// The error is printed and not rethrown, so the caller gets no signal that the file
			// was not written.
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

}
