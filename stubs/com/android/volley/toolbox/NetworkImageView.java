// Stand-in for the client's own build of Volley (com.android.volley with its config package and the
// extra NetworkImageView members; the Volley on Maven Central lacks them): a request queue with a
// disk cache, an image loader over a memory cache, and a NetworkImageView that loads through them.
package com.android.volley.toolbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;

public class NetworkImageView extends ImageView {
    private String url;
    private ImageLoader.ImageContainer imageContainer;
    private Bitmap defaultImage;
    private Bitmap errorImage;
    private boolean netImage;
    private boolean circleClip;
    private boolean needChangeViewFrame;
    private final Path clip = new Path();

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads url through the loader; filter is a 20-number colour matrix, or one colour that tints
     * the image.
     */
    public void setImageUrl(String url, ImageLoader loader, boolean useMemoryCache, JSONArray filter) {
        this.url = url;
        if (imageContainer != null) {
            imageContainer.cancelRequest();
        }
        applyFilter(filter);
        netImage = true;
        imageContainer = loader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer c, boolean immediate) {
                if (c.getBitmap() != null) {
                    setBitmap(c.getBitmap());
                } else if (defaultImage != null) {
                    setImageBitmap(defaultImage);
                }
            }

            @Override
            public void onErrorResponse(Exception error) {
                if (errorImage != null) {
                    setImageBitmap(errorImage);
                }
            }
        }, useMemoryCache);
    }

    private void setBitmap(Bitmap b) {
        setImageBitmap(b);
        if (needChangeViewFrame && getLayoutParams() != null) {
            getLayoutParams().width = b.getWidth();
            getLayoutParams().height = b.getHeight();
            requestLayout();
        }
    }

    private void applyFilter(JSONArray filter) {
        if (filter == null || filter.isEmpty()) {
            clearColorFilter();
        } else if (filter.size() == 20) {
            float[] m = new float[20];
            for (int i = 0; i < 20; i++) {
                m[i] = filter.getFloatValue(i);
            }
            setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(m)));
        } else {
            setColorFilter(Color.parseColor(filter.getString(0)), PorterDuff.Mode.SRC_ATOP);
        }
    }

    public String getImageURL() {
        return url;
    }

    public void setNetImage(boolean net) {
        netImage = net;
    }

    public boolean isNetImage() {
        return netImage;
    }

    public void setmImageContainer(ImageLoader.ImageContainer container) {
        if (imageContainer != null && container == null) {
            imageContainer.cancelRequest();
        }
        imageContainer = container;
    }

    public void setDefaultImageResId(int resId) {
        defaultImage = android.graphics.BitmapFactory.decodeResource(getResources(), resId);
    }

    public void setErrorImageResId(int resId) {
        errorImage = android.graphics.BitmapFactory.decodeResource(getResources(), resId);
    }

    public void setmDefautlImageBitmap(Bitmap b) {
        defaultImage = b;
    }

    public void setmErrorlImageBitmap(Bitmap b) {
        errorImage = b;
    }

    /** Clips the image to the largest circle inside the view. */
    public void setCircleClip(boolean circle) {
        circleClip = circle;
        invalidate();
    }

    /** Resizes the view to the loaded image. */
    public void setNeedChangeViewFrame(boolean change) {
        needChangeViewFrame = change;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (circleClip) {
            clip.reset();
            clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
            canvas.save();
            canvas.clipPath(clip);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }
}
