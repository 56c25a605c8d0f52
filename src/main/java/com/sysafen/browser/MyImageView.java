/*
 * Shows one bitmap in a matrix-driven ImageView that can be zoomed and panned inside a browser
 * view supplied at construction. A fit-to-view scale and the zoom limits come from the logical
 * image size and the browser view's size, and zooming and panning both act on a supplementary
 * matrix that is combined with a base matrix into the matrix actually drawn. After each zoom the
 * image is re-centred or pulled back so it does not leave gaps, and a BrowserPgView host is told
 * when scroll offset or range changes. Timed pans and zooms run as runnables that repost
 * themselves on a handler until their duration has passed.
 */
package com.sysafen.browser;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.sysafen.browser.pg.BrowserPgView;
import com.syrotro.office.base.R;

import emo.commonkit.ink.InkCanvas;
import emo.commonkit.ink.ShapeGroup;
import emo.image.ZoomRatio;
import emo.main.MainApp;
import emo.main.SystemConfig;

import java.util.ArrayList;
import java.util.List;

public class MyImageView extends ImageView {
	private static final String TAG = "ImageViewTouchBase";
	public Bitmap image = null;

	// This is the base transformation which is used to show the image.
	protected Matrix mBaseMatrix;
	// This is the supplementary transformation which reflects what
	// the user has done in terms of zooming and panning.
	protected Matrix mSuppMatrix;
	// This is the final matrix which is computed as the concatentation
	// of the base matrix and the supplementary matrix.
	private Matrix mDisplayMatrix;
	// Temporary buffer used for getting the values out of a matrix.
	private float[] mMatrixValues;
	/**
	 * Logical image size used for the fit scale; centring uses the bitmap's own pixel size
	 * instead.
	 */
	private int imageWidth;
	private int imageHeight;
	/**
	 * Set by arithScaleRate; zoomTo clamps each applied scale into the range from mMinZoom to
	 * mMaxZoom.
	 */
	float mMinZoom;
	float mMaxZoom = 2.5f;
	public boolean isPPTImage = false;
	/**
	 * Created on the constructing thread, so the animation runnables run on that thread's looper.
	 */
	protected Handler mHandler = new Handler();

	BrowserViewInterFace browserView;

	private float scaleRate;
	private List<ShapeGroup> list;

	private InkCanvas util;

	public MyImageView(BrowserViewInterFace browserview, int width, int height, InkCanvas util) {
		super(browserview.getContext());
		imageHeight = height;
		imageWidth = width;
		this.browserView = browserview;
		this.util = util;
		init();
	}

	public MyImageView(BrowserViewInterFace browserview, AttributeSet attrs, int width, int height, InkCanvas util) {
		super(browserview.getContext(), attrs);
		imageHeight = height;
		imageWidth = width;
		this.browserView = browserview;
		this.util = util;
		init();
	}

	/**
	 * 计算缩放等级
	 *
	 */
	private void arithScaleRate() {
		// Fit scale is the smaller of the two view-to-image ratios; e.g. view 1080x1920 and image
		// 1000x800 give min(1.08, 2.4) = 1.08.
		scaleRate = Math.min((float) browserView.getViewWidth() / imageWidth,
				(float) browserView.getViewHeight() / imageHeight);
		if (SystemConfig.PHONE) {
			// With 1.08 a phone gets limits 0.98 to 2.7.
			mMaxZoom = scaleRate * 2.5f;
			mMinZoom = scaleRate - 0.1f;
		} else {
			// Other devices allow at least 4.0 and at most 0.3 before the 0.1 margins; with 1.08
			// the limits are 0.2 to 4.1.
			mMaxZoom = Math.max(scaleRate * 2.5f, 4.0f) + 0.1f;
			mMinZoom = Math.min(scaleRate, 0.3f) - 0.1f;
		}
	}

	// Center as much as possible in one or both axis. Centering is
	// defined as follows: if the image is scaled down below the
	// view's dimensions then center it (literally). If the image
	// is scaled larger than the view and is translated out of view
	// then translate it back into view (i.e. eliminate black bars).
	protected void center(boolean horizontal, boolean vertical) {
		if (image == null) {
			return;
		}
		Matrix m = getImageViewMatrix();
		float deltaX = 0, deltaY = 0;
		// Maps the bitmap bounds through the current matrix to get its on-screen rectangle.
		RectF rect = new RectF(0, 0, image.getWidth(), image.getHeight());
		m.mapRect(rect);
		float height = rect.height();
		float width = rect.width();

		if (vertical) {
			int viewHeight = browserView.getViewHeight();
			if (height <= viewHeight) {
				// A smaller image is centred; e.g. view height 1000, mapped height 600 and top 50
				// give deltaY = 200 - 50 = 150.
				deltaY = (viewHeight - height) / 2 - rect.top;
			} else if (rect.top > 0) {
				deltaY = -rect.top;
			} else if (rect.bottom < viewHeight) {
				deltaY = viewHeight - rect.bottom;
			}
		}

		if (horizontal) {
			float viewWidth = browserView.getViewWidth();
			if (width <= viewWidth) {
				// The local viewWidth is reused here to hold the side margin.
				viewWidth = (viewWidth - width) / 2;
				deltaX = viewWidth - rect.left;
			} else if (rect.left > 0) {
				deltaX = -rect.left;
			} else if (rect.right < viewWidth) {
				deltaX = viewWidth - rect.right;
			}
		}
		postTranslate(deltaX, deltaY);
		setImageMatrix(getImageViewMatrix());
	}

	public void dispose() {
		disposeBitmap();
	}

	public void disposeBitmap() {
		if (image != null) {
			// Calls the superclass directly so the overridden setImageBitmap does not refit a null
			// bitmap.
			super.setImageBitmap(null);
			image = null;
		}
	}

	public int getImageHeight() {
		return imageHeight;
	}

	// Get the final matrix which is a concatenation of the base
	// matrix and the supplementary matrix.
	protected Matrix getImageViewMatrix() {
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mSuppMatrix);
		return mDisplayMatrix;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public List<ShapeGroup> getList() {
		if (list == null) {
			list = new ArrayList<ShapeGroup>();
		}
		return list;
	}

	public float getScale() {
		// Index 0 is the X scale entry of the 3x3 matrix; indices 2 and 5 below are the X and Y
		// translations.
		return getValue(mSuppMatrix, 0);
	}

	public float getScaleRate() {
		return scaleRate;
	}

	public float getTransX() {
		return getValue(mSuppMatrix, 2);
	}

	public float getTransY() {
		return getValue(mSuppMatrix, 5);
	}

	protected float getValue(Matrix matrix, int whichValue) {
		// Copies into the shared mMatrixValues buffer, so the result must be read before another
		// getValue call.
		matrix.getValues(mMatrixValues);
		return mMatrixValues[whichValue];
	}

	public String getZoom() {
		if (getScale() == scaleRate) {
			// Exact float comparisons, so the labels only appear when the scale equals the stored
			// value exactly.
			return getResources().getString(R.string.a0000_fit_screen);
		} else if (getScale() == mMaxZoom) {
			return getResources().getString(R.string.a0000_max_value);
		} else if (getScale() == mMinZoom) {
			return getResources().getString(R.string.a0000_min_value);
		}
		if (MainApp.getInstance().isHorizontal() && MainApp.getInstance().getAppType() == 1) {
			return ((int) (getScale() * ZoomRatio.ratio * 100)) + "%";
		} else {
			// Percentage relative to scaleRate; e.g. scale 1.62 with scaleRate 1.08 shows 150%.
			return ((int) ((getScale() / scaleRate) * 100)) + "%";
		}
	}

	public float getZoomValue() {
		if (MainApp.getInstance().isHorizontal() && MainApp.getInstance().getAppType() == 1) {
			return getScale() * ZoomRatio.ratio;
		} else {
			return getScale() / scaleRate;
		}
	}

	public void init() {
		mBaseMatrix = new Matrix();
		mSuppMatrix = new Matrix();
		mDisplayMatrix = new Matrix();
		mMatrixValues = new float[9];
		// The image matrix is only honoured in MATRIX scale type; otherwise setImageMatrix has no
		// visible effect.
		setScaleType(ImageView.ScaleType.MATRIX);
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // Tracking on the first press lets onKeyUp see isTracking; repeats fall through to
            // default handling.
            event.startTracking();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.isTracking() && !event.isCanceled()) {
            // Back only consumes the release when zoomed above 1.0, returning the image to that
            // scale.
            if(getScale() > 1) {
                zoomTo(1.0f);
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

	// Translates the supplementary matrix and applies the resulting matrix.
	public void postTranslate(float deltaX, float deltaY) {
		if (mSuppMatrix == null)
			mSuppMatrix = new Matrix();

		mSuppMatrix.postTranslate(deltaX, deltaY);
		// Each translation is applied at once and, for a presentation host, reported as a scroll
		// offset change.
		setImageMatrix(getImageViewMatrix());
		if (browserView instanceof BrowserPgView) {
			((BrowserPgView) (browserView)).notifyScrollOffsetChanged();
		}
	}

	/**
	 * Shared by every run of postTranslateDur and reset at each start.
	 */
	private float _dy = 0.0f;

	protected void postTranslateDur(final float deltaY, final float durationms) {
		_dy = 0.0f;
		// Each frame moves by the gap between the elapsed share of deltaY and what was already
		// applied. E.g. deltaY 300 over 100 ms: a frame at 40 ms moves 120, a frame at 100 ms
		// moves 180, totalling exactly 300.
		final float dy = deltaY / durationms;
		final long startTime = System.currentTimeMillis();
		mHandler.post(new Runnable() {
			public void run() {
				long now = System.currentTimeMillis();
				// Elapsed time is capped at the duration, so the last frame lands on the full
				// distance and stops reposting.
				float currentMs = Math.min(durationms, now - startTime);
				postTranslate(0.0f, dy * currentMs - _dy);
				_dy = dy * currentMs;
				browserView.myScroll();
				if (currentMs < durationms) {
					mHandler.post(this);
				}
			}
		});
	}

	private float _ddx = 0.0f;
	private float _ddy = 0.0f;

	protected void postTranslateDur2(final float dx, final float dy, final float duration) {
		_ddx = 0.0f;
		_ddy = 0.0f;
		// Same cumulative scheme as postTranslateDur, run on both axes at once.
		final float dddx = dx / duration;
		final float dddy = dy / duration;
		final long startTime = System.currentTimeMillis();
		mHandler.post(new Runnable() {
			public void run() {
				long now = System.currentTimeMillis();
				float currentMs = Math.min(duration, now - startTime);
				postTranslate(dddx * currentMs - _ddx, dddy * currentMs - _ddy);
				_ddx = dddx * currentMs;
				_ddy = dddy * currentMs;
				browserView.myScroll();
				if (currentMs < duration) {
					mHandler.post(this);
				}
			}
		});
	}

	protected void reZoomTo(final float scale, final float centerX, final float centerY, final float durationms) {
		// Linear interpolation from the scale at call time; each frame goes through zoomTo, so
		// limits and centring still apply.
		final float incrementPerMs = (scale - this.getScale()) / durationms;
		final float oldScale = this.getScale();
		final long startTime = System.currentTimeMillis();
		mHandler.post(new Runnable() {
			public void run() {
				long now = System.currentTimeMillis();
				float currentMs = Math.min(durationms, now - startTime);
				float target = oldScale + (incrementPerMs * currentMs);
				zoomTo(target, centerX, centerY);

				// Publishes the applied scale as a rounded percentage, e.g. 1.254 becomes 125.
				MainApp.getInstance().setZoomValue(Math.round(getScale() * 100));
				browserView.myScroll();
				browserView.showToast(getZoom());
				if (currentMs < durationms) {
					mHandler.post(this);
				}
			}
		});
	}

	public void resizeImageSize(int width, int height) {
		imageWidth = width;
		imageHeight = height;
	}

	public void resizeView() {
		// Both matrices are recreated, and a fit zoom is applied only when a bitmap is held.
		mBaseMatrix = new Matrix();
		mSuppMatrix = new Matrix();
		if (image != null) {
			arithScaleRate();
			zoomTo(scaleRate, browserView.getViewWidth() / 2F, browserView.getViewHeight() / 2F);
		}
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		// A fresh supplementary matrix has scale 1, so the following zoomTo scales by exactly the
		// fit value about the view centre.
		mSuppMatrix = new Matrix();
		mDisplayMatrix = new Matrix();
		this.image = bitmap;
		arithScaleRate();
		zoomTo(scaleRate, browserView.getViewWidth() / 2F, browserView.getViewHeight() / 2F);
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}

	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}

	public void setList(List<ShapeGroup> list) {
	}

	public void zoomTo(float scale) {
		zoomTo(scale, this.getWidth() / 2F, this.getHeight() / 2F);
	}

	protected void zoomTo(final float theScale, final float centerX, final float centerY) {
		// The requested scale is stored; the applied one is clamped to the zoom limits.
		scaleRate = theScale;
		float scale;
		if (theScale > mMaxZoom) {
			scale = mMaxZoom;
		} else if (theScale < mMinZoom) {
			scale = mMinZoom;
		} else {
			scale = theScale;
		}
		// Relative factor from the current scale to the clamped one; e.g. current 1.0 and target
		// 1.5 post a 1.5x scale about the given point.
		float s = scale / getScale();
		mSuppMatrix.postScale(s, s, centerX, centerY);
		setImageMatrix(getImageViewMatrix());
		// Re-centres after scaling, since scaling about an off-centre point can move the image out
		// of place.
		center(true, true);
		if (browserView instanceof BrowserPgView) {
			((BrowserPgView) (browserView)).notifyScrollParamChanged();
		}
		MainApp.getInstance().callBack(13, scale, centerX);
	}

}
