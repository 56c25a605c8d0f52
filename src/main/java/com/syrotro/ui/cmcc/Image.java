/*
 * Holds a decoded Bitmap with its size and, when the bitmap carries a nine-patch chunk, a
 * NinePatch that IconButton draws stretched. recycle() frees the bitmap but keeps the stored size
 * and the NinePatch.
 */
package com.syrotro.ui.cmcc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;

public class Image {
	Bitmap bitmap;
	int height;
	int width;
	private NinePatch mNP = null;

	public Image(Context ctx, int id) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 1;
		// Ids of 0 or less leave the bitmap null and the size 0.
		if (id > 0) {
			bitmap = BitmapFactory.decodeResource(ctx.getResources(), id, opts);
			height = opts.outHeight;
			width = opts.outWidth;
			setNinePatch(bitmap);
		}
	}

	/**
	 * The bitmap must be non-null, because its size is read at once.
	 */
	public Image(Bitmap bitmap) {
		this.bitmap = bitmap;
		this.height = bitmap.getHeight();
		this.width = bitmap.getWidth();
		setNinePatch(bitmap);
	}

	private void setNinePatch(Bitmap bitmap) {
		if (bitmap != null) {
			byte[] chunk = bitmap.getNinePatchChunk();
			if (chunk != null) {
				mNP = new NinePatch(bitmap, chunk, null);
			}
		}
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public int getHeight() {
		return height;
	}

	public NinePatch getNinePatch() {
		return mNP;
	}

	public int getWidth() {
		return width;
	}

	public void recycle() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}
}
