/*
 * A floating image widget that can be dragged. creatUi wraps an EmpImageView and installs a touch
 * listener; the listener moves the view with the finger inside its parent. On release the view
 * docks to the left or right edge with a 500 ms animation, and the chosen side is reported through
 * EventManager. render reads the model's properties (source, placeholder and error images, circle
 * clip, scaling, tint, docking location) and applies each one through its setter. render and the
 * setters use imageView, so creatUi must run first.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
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
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.toolbox.NetworkImageView;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.core.nativeui.EmpImageView;
import com.peldelia.emp.client.uitl.ImageUtil;
import com.peldelia.emp.client.uitl.ResourceUtil;
import com.peldelia.emp.client.uitl.Tools;

import java.io.Serializable;
import java.util.ArrayList;

public class NativeFlyme extends BaseWidgetModel implements Serializable {
	private EmpImageView imageView;
	/**
	 * Static, so it is shared by every instance; it is true from ACTION_DOWN until ACTION_UP.
	 */
	public static boolean scroll;
	private int mStartX;
	private int mStartY;
	/**
	 * Raw screen coordinates of the previous event; each ACTION_MOVE measures its drag step from
	 * these.
	 */
	private int mLastX;
	private int mLastY;
	private int mScreenWidth;
	private int mScreenHeight;
	/**
	 * Reset to 0 in creatUi, which puts the top limit for dragging at 2 px.
	 */
	private int mStatusBarHeight;
	private boolean state;
	/**
	 * Set only through setSuspendingLocation from the "location" property, and stays null until a
	 * non-empty value arrives.
	 */
	private String location;
	/**
	 * Passed to every loadImage call; it starts true and is overridden by the "cacheable" property
	 * in render.
	 */
	private boolean isCache = true;
	/**
	 * Value returned by the listener. It is false after ACTION_DOWN, so the view's own touch
	 * handling still sees a tap. It becomes true after the first move and stays true through the
	 * following ACTION_UP.
	 */
	private boolean mTouchResult = false;
	
	/**
	 * Reused as the payload of the touch-end callback, and it holds exactly one entry when sent:
	 * "left", "right" or "none".
	 */
	ArrayList<String> list=new ArrayList<String>();

	public NativeFlyme(BaseActivity context) {
		super(context);
		this.setType("emp-suspendingView");
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public void creatUi() {
		this.setNativeWidget(new EmpImageView(context, this));
		imageView = (EmpImageView) this.getNativeWidget();
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		mStatusBarHeight = 0;
		imageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {

				switch (motionEvent.getAction()) {
					case MotionEvent.ACTION_DOWN :
						scroll=true;
						mTouchResult = false;
						mStartX = (int) motionEvent.getRawX();
						mStartY = (int) motionEvent.getRawY();
						mLastX = (int) motionEvent.getRawX();
						mLastY = (int) motionEvent.getRawY();
						break;
					case MotionEvent.ACTION_UP :
						int endX = (int) motionEvent.getRawX();
						int endY = (int) motionEvent.getRawY();
						//获取到的absoluteLayout的LayoutParams。
						view.setLayoutParams(createAbsoluteLayoutParams(imageView.getWidth(), imageView.getHeight(), imageView.getLeft(), imageView.getTop()));
						int top=imageView.getTop();//你想要联动的top
						// The field, not this local, is normalized by getLocation. Only when that
						// gives null does the raw suspendingLocation property take over, and only
						// when both are missing does it become "auto". An empty property yields
						// "", which docks the same way as "auto".
						String location = getLocation(NativeFlyme.this.location);
						String finalProperty = getFinalProperty("suspendingLocation");
						if(finalProperty!= null && location == null){
							location = finalProperty;
						}
						if (!"".equals(finalProperty) && location == null) {
							location = finalProperty;
						}

						if (location == null && finalProperty == null) {
							location = "auto";
						}
						if ("".equals(finalProperty) && location == null) {
							location = "auto";
						}
						// With "none" the view stays where it was dropped; the callback key is the
						// model id plus "setTouchEndCallback".
						if(location.equals("none")){
							list.clear();
							list.add("none");
							EventManager.callBack(getContext(), getModelId() + "setTouchEndCallback", list);
						}else{
							moveNearEdge(top,location);
						}
						scroll = false;
						break;
					case MotionEvent.ACTION_MOVE :
						View parent = (View)imageView.getParent();
						// Raw screen deltas do not depend on the parent's offset, and
						// mLastX/mLastY are updated after each move, so every step is incremental.
						final int nKX = (int)motionEvent.getRawX() - mLastX;
						final int nKY = (int)motionEvent.getRawY() - mLastY;
						// Clamped to the parent: with parent width 1080, view width 200, left 950
						// and a step of +100, nL is 1050 and nR is 1250; nR is then cut to 1080
						// and nL becomes 880.
						int nL = view.getLeft() + nKX;
						if (nL < 0) {
							nL = 0;
						}
						int nR = nL + view.getWidth();
						if (nR > parent.getWidth()) {
							nR = parent.getWidth();
							nL = nR - view.getWidth();
						}
						// The top is held at mStatusBarHeight + 2 or lower on screen, and the
						// bottom is pulled back the same way as the right edge.
						int nT = view.getTop() + nKY;
						if (nT < mStatusBarHeight + 2) {
							nT = mStatusBarHeight + 2;
						}
						int nB = nT + view.getHeight();
						if (nB > parent.getHeight()) {
							nB = parent.getHeight();
							nT = nB - view.getHeight();
						}
						view.layout(nL, nT, nR, nB);
						mLastX = (int)motionEvent.getRawX();
						mLastY = (int)motionEvent.getRawY();
						mTouchResult = true;
						break;
					default:
						break;
				}

				return mTouchResult;
			}
		});

	}
	/**
	 * Returns null for null or empty input, the same string for auto, left, right and none, and ""
	 * for anything else.
	 */
	private String getLocation(String location) {
		String loc = null;
		if (location == null || location.equals("")) {
			return loc;
		}
		if (location.equals("auto")) {
			loc = "auto";
		} else if (location.equals("left")) {
			loc = "left";
		} else if (location.equals("right")) {
			loc = "right";
		}else if(location.equals("none")){
			loc = "none";
		} else {
			loc = "";
		}

		return loc;
	}

	/**
	 * 说明： 将悬浮窗自动停靠到左右边缘
	 */
	private void moveNearEdge(float top,String location) {
		// The list is cleared first, so only this call's side is sent.
		if(list!=null){
			list.clear();
		}
		int nL = imageView.getLeft();//left的长度
		View parent = (View)imageView.getParent();
		if(nL > (parent.getWidth() /2)&& nL< (parent.getWidth() /2)){
			return;
		}
		int endx = 0;
		// Compares the view's centre with the parent's centre. With parent width 1080 and view
		// width 200, left 400 gives centre 500, which is left, so endx is 0. Left 450 gives centre
		// 550, which is right, so endx is 880. A tie goes left.
		if (imageView.getWidth()/2+nL <= parent.getWidth() / 2) { // 按照中线划分view在左边还是右边
			endx = 0;//0是左边
			list.add("left");
		} else {
			endx = parent.getWidth() - imageView.getWidth();//右边
			list.add("right");
		}
		// An explicit left or right overrides the nearest side, while "auto" or "" keeps it.
		if(location.equals("left")){
			endx=0;
			list.clear();
			list.add("left");
		}else if(location.equals("right")){
			endx=parent.getWidth()-imageView.getWidth();
			list.clear();
			list.add("right");
		}
		// The callback fires before the animation starts, so listeners learn the side before the
		// view arrives there.
		EventManager.callBack(getContext(), getModelId() + "setTouchEndCallback", list);

		//左右移动
		ValueAnimator animator = ValueAnimator.ofInt(nL, endx);
		animator.setDuration(500);
		animator.setRepeatCount(0);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int curDuration = (Integer) animation.getAnimatedValue();
				imageView.setLayoutParams(createAbsoluteLayoutParams(imageView.getWidth(), imageView.getHeight(), curDuration, imageView.getTop()));

			}
		});
		animator.start();
	}

	private LinearLayout.LayoutParams createLinearLayoutParams(int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageView.getWidth(), imageView.getHeight());
		params.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
		return params;
	}

	private AbsoluteLayout.LayoutParams createAbsoluteLayoutParams(int width, int hight, int x, int y) {
		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(width, hight, x, y);
		return params;
	}

	/**
	 * cacheable is read before setSrc so the loader uses it, and tintColor comes after setSrc
	 * because it tints the drawable already present.
	 */
	@Override
	@SuppressLint("ClickableViewAccessibility")
	public void render() {
		super.render();
		String cacheAble = this.getProperty("cacheable");
		if (cacheAble != null) {
			isCache = Boolean.parseBoolean(cacheAble);
		}
		String circleClip = this.getProperty("circleClip");
		this.setCircleClip(circleClip);
		String preLoadImg = this.getProperty("preLoadImg");
		this.setPreLoadImg(preLoadImg);
		String loadErrorImg = this.getProperty("loadErrorImg");
		this.setLoadErrorImg(loadErrorImg);
		String src = this.getProperty("src");
		this.setSrc(src);
		String scalable = this.getProperty("scalable");
		this.setScalable(scalable);
		String tintColor = this.getFinalProperty("tintColor");
		this.setTintColor(tintColor);
		String location = this.getFinalProperty("location");
		this.setSuspendingLocation(location);

	}

	/**
	 * A view holds only one touch listener, so "true" replaces the drag listener set in creatUi,
	 * and a scalable widget no longer docks.
	 */
	public void setScalable(String isScalable) {
		boolean isS = false;
		if ("true".equals(isScalable)) {
			isS = true;
			imageView.setOnTouchListener(this.imageView);
		}
		imageView.setScalable(isS);
	}

	@Override
	public void setValue(String url) {
		this.setSrc(url);
		super.setValue(url);
	}

	@Override
	public String getValue() {
		return this.getSrc();
	}

	public String getSrc() {
		return this.getProperty("src");
	}
	
	/**
	 * Decodes with Base64.DEFAULT flags and shows the bitmap straight away, bypassing the image
	 * cache.
	 */
	public void setBase64Image(String base64) {
		byte[] imgs = Base64.decode(base64, Base64.DEFAULT);
		Bitmap bitmap = BitmapFactory.decodeByteArray(imgs, 0, imgs.length);
		imageView.setNetImage(false);
		imageView.setImageBitmap(bitmap);
	}

	/**
	 * A value containing "{" is parsed as JSON with src and scaleType keys and then also sizes the
	 * view. Otherwise scaleType comes from the property. Only "fitCenter" changes the scale type
	 * from FIT_XY.
	 */
	public void setSrc(String src) {
		if (src != null && !"".equals(src)) {
			boolean isRender = true;
			String scaltType = "";
			if (src.indexOf("{") >= 0) {
				JSONObject json = JSONObject.parseObject(src);
				scaltType = json.getString("scaleType");
				src = json.getString("src");
				isRender = false;
			} else {
				scaltType = this.getProperty("scaleType");
			}
			if ("fitCenter".equals(scaltType)) {
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			} else {
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			}
			if(src.startsWith("base64://")) {
				setBase64Image(src.substring(9));
				
			}else {
			ImageUtil.getIImageCache().loadImage((NetworkImageView) this.getNativeWidget(), src, 1, isCache, null);
			}
			if (!isRender) {
				imageView.setWidthAndHeight();
			}
			// Stores the unwrapped source, so getSrc and getValue return the plain URL and not the
			// JSON wrapper.
			this.setProperty("src", src);
		} else {
			// A null or empty source still goes through the loader with an empty URL, and the src
			// property is left unchanged.
			ImageUtil.getIImageCache().loadImage((NetworkImageView) this.getNativeWidget(), "", 1, isCache, null);
		}
	}

	public void setPreLoadImg(String preLoadImg) {
		if (preLoadImg != null && !"".equals(preLoadImg)) {
			imageView.setmDefautlImageBitmap(ImageUtil.getIImageCache().getBitmapFromLocal(preLoadImg, this.context, true));
		} else {
			// With no preLoadImg, the drawable resource named "preload" is used; the error image
			// below falls back to the same resource.
			imageView.setDefaultImageResId(ResourceUtil.getDrawableId(this.context, "preload"));
		}
	}

	public void setCircleClip(String circleClip) {
		if ("true".equals(circleClip)) {
			imageView.setCircleClip(true);
		} else {
			imageView.setCircleClip(false);
		}
	}

	public void setLoadErrorImg(String loadErrorImg) {
		if (loadErrorImg != null && !"".equals(loadErrorImg)) {
			imageView.setmErrorlImageBitmap(ImageUtil.getIImageCache().getBitmapFromLocal(loadErrorImg, this.context, true));
		} else {
			imageView.setErrorImageResId(ResourceUtil.getDrawableId(this.context, "preload"));
		}
	}

	@Override
	public void setOpacity(String opacity) {
		if (opacity != null) {
			// Opacity is a 0–1 fraction scaled to the 0–255 alpha range: "0.5" gives 127.5, which
			// truncates to 127.
			int opac = (int) (Float.parseFloat(opacity) * 255.0f);
			if (this.getNativeWidget() instanceof ImageView) {
				((ImageView) this.getNativeWidget()).setAlpha(opac);
			}
		}
	}
	
	/**
	 * 将图片裁成正方形并转换成圆形
	 * @param bitmap 原图的Bitmap对象
	 * @return 圆形的Bitmap
	 */
	
	public Bitmap toRoundBitmap(Bitmap bitmap){
	    int width = bitmap.getWidth();
	    int height = bitmap.getHeight();
	    float roundPx;
	    float left,top,right,bottom,dst_left,dst_top,dst_right,dst_bottom;
	    // Crops a centred square of the shorter side. For a 300×200 bitmap, roundPx is 100, clip
	    // is 50, the source rect is 50..250 by 0..200 and the output is 200×200.
	    if (width <= height) {
	        roundPx = width / 2;
	        top = 0;
	        bottom = width;
	        left = 0;
	        right = width;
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
	    Bitmap output = Bitmap.createBitmap(width,
	            height, Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(output);

	    final Paint paint = new Paint();
	    final Rect src = new Rect((int)left, (int)top, (int)right, (int)bottom);
	    final Rect dst = new Rect((int)dst_left, (int)dst_top, (int)dst_right, (int)dst_bottom);
	    final RectF rectF = new RectF(dst);
	    

	    paint.setAntiAlias(true);// 设置画笔无锯齿

	    // Starting from a fully transparent canvas leaves everything outside the circle
	    // transparent after the SRC_IN draw.
	    canvas.drawARGB(0, 0, 0, 0); // 填充整个Canvas

	    // 画圆角矩形，第一个参数为图形显示区域，第二个参数和第三个参数分别是水平圆角半径和垂直圆角半径。
	    canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));// 设置两张图片相交时的模式
	    canvas.drawBitmap(bitmap, src, dst, paint); //以Mode.SRC_IN模式合并bitmap和已经draw了的Circle

	    return output;
	}
	
	public String saveIntoAlbum() {
		ImageView view = ((ImageView) this.getNativeWidget());
		ContentResolver cr = this.getContext().getContentResolver();
		String result = "";
		// The drawing cache can be null; the displayed drawable's bitmap is used instead only when
		// it is a BitmapDrawable.
		Bitmap bitmap = view.getDrawingCache();
		if (bitmap == null) {
			Drawable drablb = view.getDrawable();
			if (BitmapDrawable.class.isAssignableFrom(drablb.getClass())) {
				bitmap = ((BitmapDrawable)drablb).getBitmap();
			}
		}
		// 插入图库
		result = MediaStore.Images.Media.insertImage(cr, bitmap, "", "");
		// insertImage returns a URI string on success or null, and this is turned into the strings
		// "true" or "false".
		if (result != null && !result.trim().equals("")) {
			result = "true";
		} else {
			result = "false";
		}
		return result;
	}
	
	public void setTintColor(String tintColor) {
		if (!Tools.isStrEmpty(tintColor)) {
			Drawable oldDrawable = imageView.getDrawable();
			// Tinting a new drawable made from the constant state, then mutated, keeps the tint
			// off other drawables that share the same state.
			Drawable.ConstantState constantState = oldDrawable.getConstantState();
			if (constantState != null) {
				oldDrawable = constantState.newDrawable();
			}
			oldDrawable = DrawableCompat.wrap(oldDrawable).mutate();
			DrawableCompat.setTint(oldDrawable, Tools.parseColor(tintColor));
			imageView.setImageDrawable(oldDrawable);
		}
	}

	public void setSuspendingLocation(String suspendingLocation) {
		// Empty values are ignored, so an earlier location stays in place.
		if(!Tools.isStrEmpty(suspendingLocation)){
			this.location=suspendingLocation;
		}
	}
}
