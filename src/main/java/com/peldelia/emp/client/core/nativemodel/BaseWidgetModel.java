/*
 * Binds one native Android view to a model whose settings arrive as string properties, with each
 * value resolved first from the model and then from a CSS rule. render creates the view through
 * creatUi, resolves the CSS rule and takes layout params from the parent container. It then
 * applies size, corner radius, border, background, padding, margins, visibility, position, weight,
 * tag and events in a fixed order, because later steps read fields that earlier ones set.
 * Animation JSON becomes an AnimationSet whose listeners report to EventManager, and a finished
 * move re-lays out the view. Event names wire click, gesture and network listeners, and touches
 * pass through onTouch into a GestureDetector.
 */
package com.peldelia.emp.client.core.nativemodel;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.component.net.ConnApn;
import com.peldelia.emp.client.core.nativemodel.baseui.NativePanel;
import com.peldelia.emp.client.core.nativemodel.interf.INativeUIModel;
import com.peldelia.emp.client.core.nativemodel.other.MyGestureListener;
import com.peldelia.emp.client.core.nativeui.HVScrollView;
import com.peldelia.emp.client.core.nativeui.HorizontalScrollViewExtend;
import com.peldelia.emp.client.core.nativeui.VerticalScrollView;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.CssManager;
import com.peldelia.emp.client.manager.css.CssRule;
import com.peldelia.emp.client.receivers.NetworkStateReceiver;
import com.peldelia.emp.client.uitl.ClassUtil;
import com.peldelia.emp.client.uitl.ImageUtil;
import com.peldelia.emp.client.uitl.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Every method that touches the view dereferences nativeWidget, so a subclass's creatUi must
 * assign it before render goes on; the model also acts as the view's touch listener once a gesture
 * event is added.
 */
public abstract class BaseWidgetModel extends WidgetModel implements INativeUIModel, View.OnTouchListener {
    public BaseWidgetModel() {
        super();
    }

    /**
     * Values matched against each animation entry's "animalType" in getAnimalSet; entries with any
     * other type add no animation.
     */
    static String ANIMAL_Alpha = "alpha";
    static String ANIMAL_rotate = "rotate";
    static String ANIMAL_scale = "scale";
    static String ANIMAL_translate = "translate";

    private static final long serialVersionUID = -3079449229509899412L;
    /**
     * Cached "attrAdapter" object, loaded on the first processAttrAdapter call and reused
     * afterwards.
     */
    private JSONObject attr; // 适配器属性
    /**
     * Null until render obtains params from the parent; the width, height, margin, left and top
     * setters change this same object and hand it back to the view, so they must not run before
     * render.
     */
    private ViewGroup.LayoutParams layoutParams = null;// 自身的布局参数
    // 当前UI模型的所有子模型树。
    private HashMap<String, BaseWidgetModel> tagViews = new HashMap<String, BaseWidgetModel>();
    /**
     * Only exposed through its getter and setter here; nothing in this class fills it.
     */
    private HashMap<String, ArrayList<BaseWidgetModel>> adapterTagViews = new HashMap<String, ArrayList<BaseWidgetModel>>();

    /**
     * Pixel values after dip conversion; setPadding always pushes all four together, so changing
     * one side keeps the other three.
     */
    protected int paddingLeft = 0;
    protected int paddingRight = 0;
    protected int paddingBottom = 0;
    protected int paddingTop = 0;
    /**
     * Raw size strings with "100%" already turned into "-1"; setBackground uses them to decide
     * whether the final size is known, and setWeight uses them to pick an automatic weight.
     */
    private String width = null;
    private String height = null;
    /**
     * Filled in render and, if still null, lazily by getCssProperty.
     */
    CssRule css = null;
    BaseContainerUIModel parent = null;
    protected View nativeWidget = null;
    public MyGestureListener myGesture; // 手势管理事件
    /**
     * Created at most once by addEvent, when a swipe, hold or press event is requested; onTouch
     * feeds it every down, move and up.
     */
    private GestureDetector gesture_detector;
    // 边框
    private int borderWidth = 0;
    /**
     * Zero means no colour was given; processBorder turns that into opaque black once a border
     * width exists.
     */
    private int borderColor = 0;
    private int cornerRadius = 0;
    /**
     * Set by the first global-layout callback registered in setBackground; from then on
     * setBackground draws the image at the measured view size.
     */
    private boolean hasRender = false;
    /**
     * Target position in pixels of the last translate entry, kept absolute so onAnimationEnd can
     * move the view by the distance actually travelled.
     */
    private int endx = 0;
    private int endy = 0;
    /**
     * Left and top of the view when the translate entry was built; paired with endx and endy to
     * get the move distance.
     */
    private float startx = 0;
    private float starty = 0;
    /**
     * Type of the most recently parsed animation entry; each entry overwrites it.
     */
    private String ttype = null;

    /**
     * Takes a JSON array of animation entries and starts them together on the view; empty input
     * and input that fastjson cannot parse are both ignored without error.
     */
    public void setAnimal(String value){
    	if(Tools.isStrEmpty(value)){
    		return ;
    	}
    	JSONArray animalJSONArray = null;
    	try {
    		animalJSONArray = JSONArray.parseArray(value);
    	} catch (Throwable e) {
    	}
    	
    	if(animalJSONArray == null)
    		return ;
    	// The combined set starts at once, replacing any animation already running on the view.
    	nativeWidget.startAnimation(getAnimalSet(animalJSONArray));
    }
    
    /**
     * Builds one AnimationSet from entries that each carry their settings under "content". Passing
     * false lets every child keep its own interpolator, and fill-after holds the final frame once
     * the set ends.
     */
    public AnimationSet getAnimalSet(JSONArray animalJSONArray){
    	AnimationSet allas = new AnimationSet(false);
    	allas.setFillAfter(true);
    	for(int j = 0; j < animalJSONArray.size(); j ++){
    		JSONObject animalJSONObject = animalJSONArray.getJSONObject(j).getJSONObject("content");
    		String modelId = animalJSONObject.getString("modelId");
    		if(animalJSONObject != null){
	    		// fastjson's getLongValue and getIntValue yield 0 for a missing key, so a missing
	    		// duration plays in zero time and a missing repeat count is treated below as a
	    		// single play.
	    		long duration = animalJSONObject.getLongValue("duration");
	    		int repeatCount = animalJSONObject.getIntValue("repeatCount");
	    		int repeatMode = animalJSONObject.getIntValue("repeatMode");
	    		String type = animalJSONObject.getString("animalType");
	    		String interpolator = animalJSONObject.getString("interpolator");
	    		ttype = type;
	    		Animation as = null;
	    		//创建移动动画
	    		if(ANIMAL_translate.equals(type)){
	    			// Move coordinates are given in dip and converted to pixels, and a missing one
	    			// counts as 0. TranslateAnimation takes offsets from the view's current
	    			// position, so each value is reduced by the current left or top.
	    			float xf = 0 , xt = 0;
	    			float yf = 0 , yt = 0;
	    			if(animalJSONObject.getString("fromX") == null)
	    				xf = 0;
	    			else
	    				xf = Tools.dip2px(context, animalJSONObject.getString("fromX"));
	    			
	    			if(animalJSONObject.getString("toX") == null)
	    				xt = 0;
	    			else
	    				xt = Tools.dip2px(context, animalJSONObject.getString("toX"));
	    			
	    			if(animalJSONObject.getString("fromY") == null)
	    				yf = 0;
	    			else
	    				yf = Tools.dip2px(context, animalJSONObject.getString("fromY"));
	    			
	    			if(animalJSONObject.getString("toY") == null)
	    				yt = 0;
	    			else
	    				yt = Tools.dip2px(context, animalJSONObject.getString("toY"));
	    			
	    			// Worked case: left is 100px and toX converts to 300px, so endx is 300, startx
	    			// is 100 and the animation's toXDelta is 200px.
	    			endx = (int)xt;
	    			endy = (int)yt;
	    			startx = this.getNativeWidget().getLeft();
	    			starty = this.getNativeWidget().getTop();
	    			xt = xt - this.getNativeWidget().getLeft();
	    			xf = xf - this.getNativeWidget().getLeft();
	    			yt = yt - this.getNativeWidget().getTop();
	    			yf = yf - this.getNativeWidget().getTop();
	    			as = new TranslateAnimation(xf,xt,yf,yt);
	    		}
	    		//创建透明度变化动画
	    		if(ANIMAL_Alpha.equals(type)){
	    			// A missing alpha bound defaults to 0, fully transparent, so an entry with
	    			// only toAlpha fades in from invisible.
	    			float fromAlpha = animalJSONObject.getFloat("fromAlpha") == null? 0.0f:animalJSONObject.getFloat("fromAlpha");
	    			float toAlpha = animalJSONObject.getFloat("toAlpha") == null? 0.0f:animalJSONObject.getFloat("toAlpha");
	    			as = new AlphaAnimation(fromAlpha, toAlpha);
	    		}
	    		//创建缩放动画
	    		if(ANIMAL_scale.equals(type)){
	    			// Scale factors and pivots are used as given, with no dip conversion; the
	    			// pivots are fractions of the view's own size, so 0.5 and 0.5 scale about the
	    			// centre.
	    			float fromX = animalJSONObject.getString("fromX") == null? 0 : animalJSONObject.getFloat("fromX");
	    			float toX = animalJSONObject.getString("toX") == null ? 0: animalJSONObject.getFloat("toX");
	    			float fromY = animalJSONObject.getString("fromY") == null ? 0 : animalJSONObject.getFloat("fromY");
	    			float toY = animalJSONObject.getString("toY") == null ? 0 : animalJSONObject.getFloat("toY");
	    			float px = animalJSONObject.getFloat("pivotX") == null ? 0 : animalJSONObject.getFloat("pivotX");
	    			float py = animalJSONObject.getFloat("pivotY") == null ? 0 : animalJSONObject.getFloat("pivotY");
	    			as = new ScaleAnimation(fromX, toX, fromY, toY,Animation.RELATIVE_TO_SELF, px, Animation.RELATIVE_TO_SELF, py);
	    		}
	    		//创建旋转动画
	    		if(ANIMAL_rotate.equals(type)){
	    			// Angles are in degrees and the pivot is again a fraction of the view's own
	    			// size; both default to 0, which means the top-left corner.
	    			float fromDegrees = animalJSONObject.getFloat("fromDegrees") == null ? 0 : animalJSONObject.getFloat("fromDegrees");
	    			float toDegrees = animalJSONObject.getFloat("toDegrees") == null ? 0 : animalJSONObject.getFloat("toDegrees");
	    			float px = animalJSONObject.getFloat("pivotX") == null?0:animalJSONObject.getFloat("pivotX");
	    			float py = animalJSONObject.getFloat("pivotY") == null?0:animalJSONObject.getFloat("pivotY");
	    		    as = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, px, Animation.RELATIVE_TO_SELF, py);
	    		}
	    		if(as != null){
	    			as.setDuration(duration);
	    			as.setFillAfter(true);
	    			// The JSON count is the total number of plays while Android counts extra
	    			// repeats, so 1 is subtracted. A missing or 0 count would give -1, which
	    			// Android treats as endless, so it is clamped to 0 and the entry plays once.
	    			repeatCount -= 1;
	    			if(repeatCount == -1){
	    				repeatCount = 0;
	    			}
	    			// In reverse mode each round trip needs two runs: a JSON count of 3 becomes 2
	    			// and then 5 repeats, that is six runs or three there-and-back trips.
	    			if(repeatMode == Animation.REVERSE){
	    				repeatCount = 2*repeatCount +1;
	    			}
	    			as.setRepeatCount(repeatCount);
	    			as.setRepeatMode(repeatMode);
	    			as.setInterpolator(this.getAnimalInterpolator(interpolator));
	    			// Callbacks are sent under this model's id plus the phase name, with the
	    			// entry's own "modelId" as the argument, so script handlers can tell the
	    			// entries of one set apart.
	    			as.setAnimationListener(new Animation.AnimationListener() {
	    				@Override
	    				public void onAnimationStart(Animation animation) {
    						EventManager.callBack(context, getModelId() + "onAnimationStart", EventManager.getArgs(modelId));
    						// The view stops taking clicks while it moves; onAnimationEnd gives
    						// clickability back to every view except a TextView.
    						getNativeWidget().setClickable(false);
	    				}

	    				@Override
	    				public void onAnimationRepeat(Animation animation) {
    						EventManager.callBack(context, getModelId() + "onAnimationRepeat", EventManager.getArgs(modelId));
	    				}

	    				@Override
	    				public void onAnimationEnd(Animation animation) {
    						EventManager.callBack(context, getModelId() + "onAnimationEnd", EventManager.getArgs(modelId));
    						if(BaseWidgetModel.this.getNativeWidget() instanceof TextView){
    							BaseWidgetModel.this.getNativeWidget().setClickable(false);
    						}else{
    							BaseWidgetModel.this.getNativeWidget().setClickable(true);
    						}
    						// Checks the type of the item that just ended, so in a mixed set only
    						// the move itself lays the view out again.
    						if(ANIMAL_translate.equals(type)){
    							// Unless the position property is "relative", the fill-after
    							// transform is removed and the view is laid out at the moved
    							// place, so its real bounds and touch area match what was shown.
    							// With left 100px, startx 100 and endx 300, the new left is 300.
    							if(!BaseWidgetModel.this.getFinalProperty("position").equals("relative")){
    								BaseWidgetModel.this.getNativeWidget().clearAnimation();
    								int l = BaseWidgetModel.this.getNativeWidget().getLeft() + (int)(BaseWidgetModel.this.endx - BaseWidgetModel.this.startx);
    								int t = BaseWidgetModel.this.getNativeWidget().getTop() + (int)(BaseWidgetModel.this.endy - BaseWidgetModel.this.starty);
    								int w = BaseWidgetModel.this.getNativeWidget().getWidth();
    								int h = BaseWidgetModel.this.getNativeWidget().getHeight();
    								// Only the frame is changed here; the layout params stay as
    								// they were, so the parent's next layout pass positions the
    								// view from them.
    								BaseWidgetModel.this.getNativeWidget().layout(l, t, l + w, t + h);
    							}
    						}
	    				}
	    			});
	    			allas.addAnimation(as);
	    		}	
    	 	}
		}
    	
    	return allas;
    } 
    
    /**
     * Maps code strings "0" to "3" to Android interpolators; null and any other value fall back to
     * accelerate-decelerate, the same as "0".
     */
    public Interpolator getAnimalInterpolator(String value){
    	if("0".equals(value)){
    		return new AccelerateDecelerateInterpolator();
    	}else if("1".equals(value)){
    		return new AccelerateInterpolator();
    	}else if("2".equals(value)){
    		return new DecelerateInterpolator();
    	}else if("3".equals(value)){
    		return new LinearInterpolator();
    	}else{
    		return new AccelerateDecelerateInterpolator();
    	}
    }
    
    /**
     * Only works under an AbsoluteLayout, where the dip value becomes the pixel y of the params;
     * under any other parent the call does nothing.
     */
    public void setTop(String value){
    	if(Tools.isStrEmpty(value)){
    		return ;
    	}
    	ViewGroup.LayoutParams params = this.getLayoutParams();
        if(params instanceof AbsoluteLayout.LayoutParams){
        	((AbsoluteLayout.LayoutParams)params).y = Tools.dip2px(context, value);
        	nativeWidget.setLayoutParams(params);
        }
    }
    
    /**
     * Returns the stored pixel y as text, or "0" when the params are not AbsoluteLayout params;
     * the value is in pixels, not the dip units that setTop takes.
     */
    public String getTop(){
    	ViewGroup.LayoutParams params = this.getLayoutParams();
    	int y = 0;
        if(params instanceof AbsoluteLayout.LayoutParams){
        	y = ((AbsoluteLayout.LayoutParams)params).y;
        }
	    return y+"";
    }
    
    /**
     * Same rule as setTop, for the x coordinate.
     */
    public void setLeft(String value){
    	if(Tools.isStrEmpty(value)){
    		return ;
    	}
    	ViewGroup.LayoutParams params = this.getLayoutParams();
        if(params instanceof AbsoluteLayout.LayoutParams){
        	((AbsoluteLayout.LayoutParams)params).x = Tools.dip2px(context, value);
        	nativeWidget.setLayoutParams(params);
        }
    }
    
    /**
     * Same as getTop, for the x coordinate in pixels.
     */
    public String getLeft(){
    	ViewGroup.LayoutParams params = this.getLayoutParams();
    	int x = 0;
        if(params instanceof AbsoluteLayout.LayoutParams){
        	x = ((AbsoluteLayout.LayoutParams)params).x;
        }
	    return x+"";
    }
    
    public void clearAnimation(String key){
    	nativeWidget.clearAnimation();
    }
    
    /**
     * Stores the activity as context, which every dip conversion and EventManager callback in this
     * class uses.
     */
    public BaseWidgetModel(BaseActivity context) {
        this.context = context;
    }

    /**
     * The order matters: the CSS rule must be resolved before any getFinalProperty call, and
     * layout params must exist before processWH writes width and height into them. Corner radius
     * and border width are set before setBackground because it branches on cornerRadius and passes
     * borderWidth on to the image cache.
     */
    @Override
    public void render() {
        creatUi();
        css = CssManager.getCssRule(getType(), getProperty("class"));
        // The parent creates params only on the first render; later renders keep the existing
        // object.
        ViewGroup.LayoutParams lp = getLayoutParamFromParent();
        if (lp != null)
            setLayoutParams(lp);
        if (layoutParams != null) {
            getNativeWidget().setLayoutParams(layoutParams);
        }
        processWH();
        
        // 圆角半径
        this.setCornerRadius(this.getFinalProperty("cornerRadius"));
        // 边框宽度
        this.setBorderWidth(this.getFinalProperty("borderWidth"));
        // 边框颜色
        this.setBorderColor(this.getFinalProperty("borderColor"));
        
        this.setBackground();
        this.setMinHeight(this.getFinalProperty("minHeight"));
        this.setMinWidth(this.getFinalProperty("minWidth"));
        this.processPadding();
        this.processMargin();
        this.setVisibility(this.getFinalProperty("visibility"));
        this.setDisplay(this.getFinalProperty("display"));
        this.setOpacity(this.getFinalProperty("opacity"));
        this.setLeft(this.getFinalProperty("left"));
        this.setTop(this.getFinalProperty("top"));
        this.setWeight(this.getFinalProperty("weight"));
        this.processBorder();
        this.setTag(this.getProperty("tag"));
        this.setEvents(this.getProperty("events"));
        
        // The model id becomes the content description, so the view can be found by that id, for
        // example by accessibility tools.
        this.getNativeWidget().setContentDescription(this.getModelId());
        
    }

    /**
     * Returns the cached params if any, otherwise asks the parent container to create them; with
     * no parent and no cached params it returns null and render leaves the view's params
     * untouched.
     */
    public ViewGroup.LayoutParams getLayoutParamFromParent() {
        if (layoutParams == null && getParent() != null) {
            return getParent().createLayoutParams(this);
        }
        return layoutParams;
    }

    // 设置最小高度
    public void setMinHeight(String value) {
        if (Tools.isStrEmpty(value)) {
            return;
        }
        this.getNativeWidget().setMinimumHeight(Tools.dip2px(context, value));
    }

    // 设置最小宽度
    public void setMinWidth(String value) {
        if (Tools.isStrEmpty(value)) {
            return;
        }
        this.getNativeWidget().setMinimumWidth(Tools.dip2px(context, value));
    }

    /**
     * 处理外边距
     */

    public void processMargin() {
        setMarginTop(this.getFinalProperty("marginTop"));
        setMarginLeft(this.getFinalProperty("marginLeft"));
        setMarginBottom(this.getFinalProperty("marginBottom"));
        setMarginRight(this.getFinalProperty("marginRight"));
    }

    /**
     * Sides without a value keep their current field, 0 at first; each side found converts and
     * reapplies all four, so repeated setPadding calls give the same end result.
     */
    public void processPadding() {
        String paddingT = getFinalProperty("paddingTop");
        if (paddingT != null) {
            paddingTop = Tools.dip2px(context, paddingT);
            setPadding();
        }

        String paddingL = getFinalProperty("paddingLeft");
        if (paddingL != null) {
            paddingLeft = Tools.dip2px(context, paddingL);
            setPadding();
        }

        String paddingB = getFinalProperty("paddingBottom");
        if (paddingB != null) {
            paddingBottom = Tools.dip2px(context, paddingB);
            setPadding();
        }

        String paddingR = getFinalProperty("paddingRight");
        if (paddingR != null) {
            paddingRight = Tools.dip2px(context, paddingR);
            setPadding();
        }
    }

    /**
     * Height is set after width; both setters also recompute the automatic weight through
     * setWeight.
     */
    public void processWH() {
        setWidth(getFinalProperty("width"));
        setHeight(getFinalProperty("height"));
    }

    /**
     * A model property wins over CSS. For example, with no "width" property and a CSS width of
     * "50", the result is "50". An empty string stored as a property is returned as it is and
     * hides the CSS value.
     */
    public String getFinalProperty(String key) {
        String p = getProperty(key);
        if (p == null)
            return getCssProperty(key);
        return p;
    }

    /**
     * Property names are first mapped to CSS names when CssManager knows a mapping; otherwise the
     * name is used unchanged.
     */
    private String getCssProperty(String key) {
        String k = CssManager.convertCssName(key);
        if (k != null)
            key = k;
        if (css == null)
            css = CssManager.getCssRule(getType(), getProperty("class"));
        return css.getPropertyValue(key);
    }

    /**
     * 获取对应的原生控件。
     * @return 返回原生控件。
     */
    @Override
    public View getNativeWidget() {
        return this.nativeWidget;
    }

    /**
     * 设置原生控件。
     * @param nativeWidget 原生控件
     */
    @Override
    public void setNativeWidget(View nativeWidget) {
        this.nativeWidget = nativeWidget;
    }

    /**
     * 当前UI元素对象，设置标签。
     * @param tag 标签。
     */
    @Override
    public void setTag(String tag) {
        // A null tag is ignored, so an earlier tag stays in place.
        if (tag == null)
            return;
        this.tag = tag;
    }

    /**
     * 获取当前UI元素对象标签。
     * @return 返回当前UI元素对象标签
     */
    @Override
    public String getTag() {
        return tag;
    }

    /**
     * Cache that findModelByTag fills with tag-to-model hits found in this subtree.
     */
    public HashMap<String, BaseWidgetModel> getTagViews() {
        return tagViews;
    }

    public void setTagViews(HashMap<String, BaseWidgetModel> tagViews) {
        this.tagViews = tagViews;
    }

    /**
     * 设置背景
     */
    @Override
    public void setBackground() {
        String imgUrl = getProperty("backgroundImage");
        if (imgUrl != null && !imgUrl.equals("")) {
            if ((width == null || width.equals("-2") || width.equals("-1") || height == null || height.equals("-2")
                || height.equals("-1") || cornerRadius > 0) && !hasRender) {
                getNativeWidget().getViewTreeObserver()
                        .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                            @Override
                            public void onGlobalLayout() {
                                if (!hasRender) {
                                    hasRender = true;
                                    setBackground();
                                }
                            }
                        });
                return;
            }
        }
        
        // After layout the image is drawn at the measured size, and opacity is applied again
        // because the fallback path of setOpacity changes the alpha of the background drawable,
        // which has just been replaced. If either size is still 0, nothing is drawn.
        if (hasRender) {
            int w = getNativeWidget().getWidth();
            int h = getNativeWidget().getHeight();
            if (w != 0 && h != 0) {
                setBackgroundImage(imgUrl, w, h);
                String o = getFinalProperty("opacity");
                setOpacity(o);
            }
            return;
        }
        
        // An explicit colour with no explicit image is applied alone, and any CSS background image
        // is not used.
        String bgColor = getProperty("backgroundColor");
        if (bgColor != null && imgUrl == null) {
            setBackgroundColor(bgColor);

            return;
        }

        // The colour may come from CSS here. When no explicit image exists the image comes from
        // CSS, and the press image comes from the property or CSS; with an explicit image, only an
        // explicit press image is used.
        setBackgroundColor(getFinalProperty("backgroundColor"));
        String pressBgImgUrl = null;

        if (imgUrl == null) {
            imgUrl = getCssProperty("backgroundImage");
            pressBgImgUrl = getFinalProperty("backgroundImagePress");
        } else {
            pressBgImgUrl = getProperty("backgroundImagePress");
        }

        if (Tools.isStrEmpty(imgUrl))
            return;

        // Once stretchTop is present, all four stretch insets are parsed as integers and passed to
        // ImageUtil together with the normal and press images.
        if (getFinalProperty("stretchTop") != null) {
            int stretchTop = Integer.parseInt(getFinalProperty("stretchTop"));
            int stretchBottom = Integer.parseInt(getFinalProperty("stretchBottom"));
            int stretchLeft = Integer.parseInt(getFinalProperty("stretchLeft"));
            int stretchRight = Integer.parseInt(getFinalProperty("stretchRight"));
            getNativeWidget().setBackgroundDrawable(ImageUtil.getDrawableByState(context, imgUrl, pressBgImgUrl,
                    null, stretchTop, stretchBottom, stretchLeft, stretchRight));
        } else {
            // Rounded corners need sizes, so the current view size is passed; a press image with
            // no corners uses a two-state background from the image cache.
            if (cornerRadius > 0) {
                setBackgroundImage(imgUrl, getNativeWidget().getWidth(), getNativeWidget().getHeight());
            } else {
                if(pressBgImgUrl != null){
                    ImageUtil.getIImageCache().setViewsBackGround(getNativeWidget(), imgUrl, pressBgImgUrl, null);
                }else{
                    setBackgroundImage(imgUrl);
                }
            }
        }
    }

    // 设置背景圆角和边框
    private void setBackgroundImage(String imgUrl, int w, int h) {
        if (Tools.isStrEmpty(imgUrl))
            return;
        ImageUtil.getIImageCache().setViewsBackGround(getNativeWidget(), imgUrl, w, h, cornerRadius, borderWidth);
    }

    /**
     * Storing an empty backgroundColor makes getFinalProperty return that empty value instead of a
     * CSS colour, so a later setBackground does not paint a colour over the image. Before layout
     * the sizeless cache call is used; an empty URL removes the background drawable.
     */
    public void setBackgroundImage(String imgUrl) {
        if (!Tools.isStrEmpty(imgUrl)) {
            setProperty("backgroundColor", "");
            if (getNativeWidget().getWidth() > 0 && getNativeWidget().getHeight() > 0) {
                setBackgroundImage(imgUrl, getNativeWidget().getWidth(), getNativeWidget().getHeight());
            } else {
                ImageUtil.getIImageCache().setViewsBackGround(getNativeWidget(), imgUrl);
            }
        } else {
            getNativeWidget().setBackgroundDrawable(null);
        }
    }

    /**
     * 设置UI模型的宽。
     * @param width 宽度值。
     */
    @Override
    public void setWidth(String width) {
        if (width == null) {
            return;
        }
        if ("100%".equals(width)) {
            width = "-1";
        }
        this.width = width;
        getLayoutParams().width = Tools.dip2px(context, width);
        setWeight(null);
        getNativeWidget().setLayoutParams(layoutParams);
    }

    /**
     * 获取UI模型对象的宽。
     * 
     * @return 宽度值
     */
    @Override
    public String getWidth() {
        return getNativeWidget().getWidth() + "";
    }

    /**
     * 设置UI模型对象的高。
     * 
     * @param height 高度值。
     */
    @Override
    public void setHeight(String height) {
        if (height == null) {
            return;
        }
        if ("100%".equals(height)) {
            height = "-1";
        }
        this.height = height;
        setWeight(null);
        getLayoutParams().height = Tools.dip2px(context, height);
        getNativeWidget().setLayoutParams(layoutParams);
    }

    /**
     * 获取UI模型对象的高。
     * 
     * @return 高度值
     */
    @Override
    public String getHeight() {
        return getNativeWidget().getHeight() + "";
    }

    /**
     * 设置UI模型对象的顶外边距。
     * 
     * @param marginTop 顶外边距值。
     */
    @Override
    public void setMarginTop(String marginTop) {
        if (marginTop == null) {
            return;
        }
        if (!(this.layoutParams instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) this.layoutParams;
        params.topMargin = Tools.dip2px(context, marginTop);

        getNativeWidget().setLayoutParams(getLayoutParams());
    }

    /**
     * 获取UI模型对象的顶外边距。
     * 
     * @return 外边距值
     */
    @Override
    public String getMarginTop() {
        if (!(this.layoutParams instanceof ViewGroup.MarginLayoutParams)) {
            return "0";
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) this.getLayoutParams();
        return params.topMargin + "";
    }

    /**
     * 设置UI模型对象的左外边距。
     * 
     * @param marginLeft 左外边距值。
     */
    @Override
    public void setMarginLeft(String marginLeft) {
        if (marginLeft == null) {
            return;
        }
        if (!(this.layoutParams instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) this.getLayoutParams();
        params.leftMargin = Tools.dip2px(context, marginLeft);
        getNativeWidget().setLayoutParams(getLayoutParams());
    }

    /**
     * 获取UI模型对象的左外边距。
     * 
     * @return 外边距值
     */
    @Override
    public String getMarginLeft() {
        if (!(this.layoutParams instanceof ViewGroup.MarginLayoutParams)) {
            return "0";
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) this.getLayoutParams();
        return params.leftMargin + "";
    }

    /**
     * 设置UI模型对象的右外边距。
     * 
     * @param marginRight 右外边距值
     */
    @Override
    public void setMarginRight(String marginRight) {
        if (marginRight == null) {
            return;
        }
        if (!(this.layoutParams instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) this.getLayoutParams();
        params.rightMargin = Tools.dip2px(context, marginRight);

        getNativeWidget().setLayoutParams(getLayoutParams());
    }

    /**
     * 获取UI模型对象的右外边距。
     * 
     * @return 外边距值
     */
    @Override
    public String getMarginRight() {
        if (!(this.layoutParams instanceof ViewGroup.MarginLayoutParams)) {
            return "0";
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) this.getLayoutParams();
        return params.rightMargin + "";
    }

    /**
     * 设置UI模型对象的低外边距。
     * 
     * @param marginBottom 低外边距值。
     */
    @Override
    public void setMarginBottom(String marginBottom) {
        if (marginBottom == null) {
            return;
        }
        if (!(this.layoutParams instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) this.getLayoutParams();
        params.bottomMargin = Tools.dip2px(context, marginBottom);

        getNativeWidget().setLayoutParams(getLayoutParams());
    }

    /**
     * 获取UI模型对象的低外边距
     * 
     * @return 外边距值
     */
    @Override
    public String getMarginBottom() {
        if (!(this.layoutParams instanceof ViewGroup.MarginLayoutParams)) {
            return "0";
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) this.getLayoutParams();
        return params.bottomMargin + "";
    }

    /**
     * Pushes all four stored pixel paddings to the view in a single call.
     */
    public void setPadding() {
        getNativeWidget().setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    /**
     * 设置UI模型对象的顶内边距
     * 
     * @param paddingTop 顶内边距值。
     */
    @Override
    public void setPaddingTop(String paddingTop) {
        if (paddingTop == null) {
            return;
        }
        this.paddingTop = Tools.dip2px(context, paddingTop);
        setPadding();
    }

    /**
     * 获取UI模型对象的顶内边距
     * 
     * @return 内边距值
     */
    @Override
    public String getPaddingTop() {
        return paddingTop + "";
    }

    /**
     * 设置UI模型对象的左内边距
     * 
     * @param paddingLeft 左内边距值。
     */
    @Override
    public void setPaddingLeft(String paddingLeft) {
        if (paddingLeft == null) {
            return;
        }
        this.paddingLeft = Tools.dip2px(context, paddingLeft);
        setPadding();
    }

    /**
     * 获取UI模型对象的左内边距。
     * 
     * @return 左内边距值。
     */
    @Override
    public String getPaddingLeft() {
        return paddingLeft + "";
    }

    /**
     * 设置UI模型对象的右内边距。
     * 
     * @param paddingRight 右内边距值。
     */
    @Override
    public void setPaddingRight(String paddingRight) {
        if (paddingRight == null) {
            return;
        }
        this.paddingRight = Tools.dip2px(context, paddingRight);
        setPadding();
    }

    /**
     * 获取UI模型对象的右内边距。
     * 
     * @return 右内边距值
     */
    @Override
    public String getPaddingRight() {
        return paddingRight + "";
    }

    /**
     * 设置UI模型对象的下内边距。
     * 
     * @param paddingBottom 下内边距值。
     */
    @Override
    public void setPaddingBottom(String paddingBottom) {
        if (paddingBottom == null) {
            return;
        }
        this.paddingBottom = Tools.dip2px(context, paddingBottom);
        setPadding();
    }

    /**
     * 获取UI模型对象的下内边距。
     * 
     * @return 下内边距值。
     */
    @Override
    public String getPaddingBottom() {
        return paddingBottom + "";
    }

    /**
     * 设置父UI模型。
     * 
     * @param parent 父UI模型。
     */
    @Override
    public void setParent(BaseContainerUIModel parent) {
        this.parent = parent;
    }

    /**
     * 获取父UI模型。
     * 
     * @return 父UI模型。
     */
    @Override
    public BaseContainerUIModel getParent() {
        return parent;
    }

    /**
     * 获取UI模型对象的填充值。
     * 
     * @return 填充值。
     */
    @Override
    public String getValue() {
        return getProperty("value");
    }

    /**
     * 设置UI模型对象的填充值
     * 
     * @param value 填充值
     */
    @Override
    public void setValue(String value) {
        processAttrAdapter(value);
    }

    /**
     * Each key is turned into a setter name, "backgroundColor" to "setBackgroundColor", and
     * invoked by reflection with the string value. "value" is skipped so setValue is not
     * re-entered. Width and height take originalValue instead of the mapped value, so an entry for
     * "120" with any width calls setWidth("120").
     */
    public void setUiProperties(JSONObject param, String originalValue) {
        if (param == null) {
            return;
        }
        for (Object ot : param.keySet()) {
            String key = ot.toString();
            if ("value".equals(key)) {
            	continue;
            }
            String method = "set" + Tools.toUpperCaseFirstOne(key);
            String value = param.getString(key);
            if("width".equals(key) || "height".equals(key))
                value = originalValue;
            ClassUtil.fireObjectMethod(this, method, value);
        }
    }

    /**
     * 设置UI模型对象的背景颜色。
     * 
     * @param color 颜色值
     */
    @Override
    public void setBackgroundColor(String color) {
        // The colour is always recorded as a property. With a border it is only stored and the
        // view is invalidated; without one it is parsed by Tools.parseColor and set as the view's
        // background colour.
        if (Tools.isStrEmpty(color))
            return;
        setProperty("backgroundColor", color);
        if (borderWidth != 0) {
            this.getNativeWidget().invalidate();
        } else {
        	
            this.getNativeWidget().setBackgroundColor(Tools.parseColor(color));
        }
    }

    /**
     * 获取UI模型对象的背景颜色。
     * 
     * @return UI模型对象的背景颜色值。
     */
    @Override
    public String getBackgroundColor() {
        return getFinalProperty("backgroundColor");
    }

    /**
     * 获取UI模型对象的可见设置。
     * 
     * @return 可见设置。
     */
    @Override
    public String getVisibility() {
        return getFinalProperty("visibility");
    }

    /**
     * 设置UI模型对象的可见性。
     * 
     * @param bvisible 可见性。
     */
    @Override
    public void setVisibility(String bvisible) {
        if (bvisible == null) {
            return;
        }
        if ("visible".equals(bvisible) || "true".equals(bvisible)) {
            getNativeWidget().setVisibility(View.VISIBLE);
        }
        
        if ("hidden".equals(bvisible) || "false".equals(bvisible)) {
            getNativeWidget().setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 设置UI模型对象的显示。
     * 
     * @param bvisible 可见性。
     */
    @Override
    public void setDisplay(String bvisible) {
        if (bvisible == null) {
            return;
        }
        if ("block".equals(bvisible) || "true".equals(bvisible)) {
            getNativeWidget().setVisibility(View.VISIBLE);
        }
        if ("none".equals(bvisible) || "false".equals(bvisible)) {
            getNativeWidget().setVisibility(View.GONE);
        }
    }

    /**
     * 读取UI模型对象的显示属性。
     */
    @Override
    public void getDisplay() {
        getFinalProperty("display");
    }

    /**
     * 设置UI模型的透明度。
     * 
     * @param value 透明度级别。
     */
    @Override
    public void setOpacity(String value) {
        if (value == null) {
            return;
        }
        float r = Float.parseFloat(value);
        try {
            Method m = View.class.getMethod("setAlpha", float.class);
            if (m != null)
                m.invoke(getNativeWidget(), r);
        } catch (Exception e) {
            if (e instanceof NoSuchMethodException) {
                int ivalue = (int) (r * 255);
                if (getNativeWidget().getBackground() != null)
                    getNativeWidget().getBackground().setAlpha(ivalue);
            } else
                e.printStackTrace();
        }
    }

    /**
     * 获取UI模型对象的透明度值。
     * 
     * @return 透明度值
     */
    @Override
    public String getOpacity() {
        return getFinalProperty("opacity");
    }

    /**
     * 获取布局参数对象。
     * 
     * @return 布局参数对象。
     */
    public ViewGroup.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    /**
     * 设置布局参数对象。
     * 
     * @param layoutParams 布局参数对象。
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }

    /**
     * 获取运行上下文环境对象。
     * 
     * @return 上下文环境对象。
     */
    @Override
    public BaseActivity getContext() {
        return context;
    }

    /**
     * 设置运行环境对象。
     * 
     * @param context 运行环境对象。
     */
    @Override
    public void setContext(BaseActivity context) {
        this.context = context;
    }

    /**
     * 设置权重属性。
     * 
     * @param s 权重值
     */
    public void setWeight(String s) {
        if (!(this.getNativeWidget().getLayoutParams() instanceof LinearLayout.LayoutParams)) {
            return;
        }

        if (s != null && getParent() instanceof NativePanel) {
            ((LinearLayout.LayoutParams) this.getNativeWidget().getLayoutParams()).weight = Float.parseFloat(s);
            return;
        }

        if (getParent() instanceof NativePanel) {
            String layout = getParent().getFinalProperty("layout");
            if ("-1".equals(width) && "HBox".equals(layout)) {
                ((LinearLayout.LayoutParams) this.getNativeWidget().getLayoutParams()).weight = 1;
            }
            if ("-1".equals(height) && "VBox".equals(layout) && !"relative".equals(getFinalProperty("position"))) {
                ((LinearLayout.LayoutParams) this.getNativeWidget().getLayoutParams()).weight = 1;
            }
        }
    }

    /**
     * 设置UI控件按下时的背景图片。
     * 
     * @param url 按下时的背景图片url。
     * 
     */
    public void setPressBackgroundImage(String url) {
        if (Tools.isStrEmpty(url))
            return;
        setProperty("pressBackgroundImage", url);
    }

    /**
     * 设置UI控件正常状态时的背景图片。
     * 
     * @param url 常状态时的背景图片url。
     * 
     */
    public void setNormalBackgroundImage(String url) {

        // Stores under "backgroundImage", the key setBackground reads first, and takes effect on
        // the next setBackground call.
        if (Tools.isStrEmpty(url))
            return;
        setProperty("backgroundImage", url);
    }

    /**
     * 设置UI控件获取焦点态时的背景图片。
     * 
     * @param url 获取焦点时的背景图片url。
     * 
     */
    public void setFocuseBackgroundImage(String url) {
        if (Tools.isStrEmpty(url))
            return;
        setProperty("focuseBackgroundImage", url);
    }

    /**
     * 跟据标签名从当前模型树中查找是否存在此元素。
     * 
     * @param tagName 标签名。
     * @return 如果找到此元素模型，则返回，否者为null.
     */
    public BaseWidgetModel findModelByTag(String tagName) {
        if (tagViews.containsKey(tagName)) {
            return tagViews.get(tagName);
        }
        if (this.tag != null) { // 假如当前模型就是一个元素模型。
            if (this.tag.equals(tagName)) {
                tagViews.put(tagName, this);
                return this;
            }
        }

        if (this instanceof BaseContainerUIModel) {
            BaseContainerUIModel container = (BaseContainerUIModel) this;// 获取所有子元素。
            for (int i = 0; i < container.getChildren().size(); i++) {
                // 在子元素中递归查找
                BaseWidgetModel m = ((BaseWidgetModel) container.getChildren().get(i)).findModelByTag(tagName);
                if (m != null) {
                    tagViews.put(tagName, m);
                    return m;
                }
            }

        }

        return null;
    }
    
    /**
     * The value must be a JSON array of event names; each name is passed to addEvent in order.
     */
    public void setEvents(String value){
    	if(value == null){
    		return;
    	}
    	JSONArray events = (JSONArray) JSONArray.parse(value);
		if (events != null) {
			for (int i = 0; i < events.size(); i++) {
				String event = events.getString(i);
				this.addEvent(event);
			}
		}
    }

    /**
     * Each call replaces myGesture with a new listener, and the click handlers read the field when
     * the click happens, so they use whichever listener was created last. "emp-text" models get
     * only this listener and no view handlers.
     */
    public String addEvent(String strEvent) {
        if (strEvent == null)
            return "";
        myGesture = new MyGestureListener((BaseActivity) this.getNativeWidget().getContext(), getModelId(), type, this);
        if ("emp-text".equals(type)) {
            return "";
        }
        if ("emp-image".equals(type)) {
            if ("onClick".equals(strEvent)) {
                getNativeWidget().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Calendar now = Calendar.getInstance();
                        long currTime = now.getTimeInMillis();

                        // Clicks within 300ms of the last accepted click on this model are
                        // dropped: one at 1000ms is taken, one at 1200ms is dropped and one at
                        // 1350ms is taken.
                        if (currTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                            lastClickTime = currTime;

                            EventManager.callBack(context, getModelId() + "onClick", "[]"); // 通用单击事件
                            myGesture.dealEvent("onClick");
                            if (EventManager.eventMaps.keySet().size() == 1) {
                                EventManager.resetEventMaps();
                            }
                        }
                    }
                });
            }

            // A scalable image gets a long-press handler whatever the event name is; returning
            // false leaves the long press unconsumed.
            if ("true".equals(getProperty("scalable"))) {
                getNativeWidget().setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        EventManager.callBack(context, getModelId() + "onClickHold", ""); // 通用长按住事件
                        myGesture.dealEvent("onClickHold");
                        return false;
                    }
                });
            }

            // The detector and touch listener are set up only once, however many gesture events
            // are added; the view is made long-clickable so hold gestures can be detected.
            if ((strEvent != null && strEvent.contains("Swipe")) || strEvent.contains("onClickHold")
                || strEvent.contains("onPressUp") || strEvent.contains("onPressDown")) {
                if (gesture_detector == null) {
                    gesture_detector = new GestureDetector(myGesture);
                    this.getNativeWidget().setOnTouchListener(this);
                    this.getNativeWidget().setLongClickable(true);
                }
            }
        } else {
            if ("onClick".equals(strEvent)) {
                View.OnClickListener clickEvent = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Calendar now = Calendar.getInstance();
                        long currTime = now.getTimeInMillis();

                        if (currTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                            lastClickTime = currTime;
                            EventManager.callBack(context, getModelId() + "onClick", "[]"); // 通用单击事件
                            myGesture.dealEvent("onClick");
                            if (EventManager.eventMaps.keySet().size() == 1) {
                                EventManager.resetEventMaps();
                            }
                        }
                    }
                };
                // A panel with overflow is hosted in a scroll view, so the click goes on the
                // scroll view's first child, which holds the content; the cast depends on "y", "x"
                // or "xy".
                String overflow = getProperty("overflow");
                if ("emp-panel".equals(this.type) && !Tools.isStrEmpty(overflow)) {
                    if ("y".equals(overflow)) {
                    	((VerticalScrollView)getNativeWidget()).getChildAt(0).setOnClickListener(clickEvent);
                    } else if ("x".equals(overflow)) {
                    	((HorizontalScrollViewExtend)getNativeWidget()).getChildAt(0).setOnClickListener(clickEvent);
                    } else if ("xy".equals(overflow)) {
                    	((HVScrollView)getNativeWidget()).getChildAt(0).setOnClickListener(clickEvent);
                    }
                } else
                    getNativeWidget().setOnClickListener(clickEvent);
            }

            // Records the current network type in BaseActivity.netWorkType, using an empty string
            // when ConnApn reports its no-network label, and registers this model id with
            // NetworkStateReceiver.
            if ("onNetStateChanged".equals(strEvent)) {
            	BaseActivity.netWorkType = ConnApn.getCurrentNetType(context).equals("无网络") ? ""
                    : ConnApn.getCurrentNetType(context);
                NetworkStateReceiver.registerListener(this.getModelId(), context);
            }

            if ((strEvent != null && strEvent.contains("Swipe")) || strEvent.contains("onClickHold")
                || strEvent.contains("onPressUp") || strEvent.contains("onPressDown")) {
                if (gesture_detector == null) {
                    gesture_detector = new GestureDetector(myGesture);
                    this.getNativeWidget().setOnTouchListener(this);
                    this.getNativeWidget().setLongClickable(true);
                }
            }
        }
        return "";
    }

    /**
     * DOWN marks the view pressed and MOVE only forwards the event. UP clears the pressed state,
     * sends onPressUp with raw screen coordinates, notifies the gesture listener, forwards the
     * event and resets the event maps. Exceptions thrown by the detector are logged only in debug
     * mode.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            v.setPressed(true);
            try {
                gesture_detector.onTouchEvent(event);
            } catch (Exception e) {
                if (Log.isDebug())
                    Log.d("event", "down事件已经捕获过了!");
            }
            break;
        case MotionEvent.ACTION_MOVE:
            try {
                gesture_detector.onTouchEvent(event);
            } catch (Exception e) {
                if (Log.isDebug())
                    Log.d("event", "move事件已经捕获过了!");
            }
            break;
        case MotionEvent.ACTION_UP:
            v.setPressed(false);

            EventManager.callBack(context, modelId + "onPressUp", event.getRawX(), event.getRawY()); // 通用抬起事件
            myGesture.dealEvent("onPressUp");
            try {
                gesture_detector.onTouchEvent(event);
                EventManager.resetEventMaps();
            } catch (Exception e) {
                if (Log.isDebug())
                    Log.d("event", "up事件已经捕获过了!");
            }
            return true;
        default:
            break;

        }
        return false;
    }

    public HashMap<String, ArrayList<BaseWidgetModel>> getAdapterTagViews() {
        return adapterTagViews;
    }

    public void setAdapterTagViews(HashMap<String, ArrayList<BaseWidgetModel>> adapterTagViews) {
        this.adapterTagViews = adapterTagViews;
    }

    /**
     * Minimum gap, in milliseconds, between two accepted clicks on the same model.
     */
    static public final int MIN_CLICK_DELAY_TIME = 300;
    private long lastClickTime = 0; // 记录上一次的单击时间

    public int getBorderWidth() {
        return this.borderWidth;
    }

    /**
     * The value is in dip and is stored in pixels; it must be set before setBackground and
     * setBackgroundColor, which read it.
     */
    public void setBorderWidth(String value) {
        if (Tools.isStrEmpty(value))
            return;
        this.borderWidth = Tools.dip2px(context, value);
    }

    public int getBorderColor() {
        return borderColor;
    }

    /**
     * Uses Color.parseColor, which throws IllegalArgumentException for formats it does not know.
     */
    public void setBorderColor(String value) {
        if (Tools.isStrEmpty(value))
            return;
        this.borderColor = Color.parseColor(value);
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    /**
     * Stored in pixels; any value above 0 makes setBackground wait for layout and draw a sized,
     * rounded image.
     */
    public void setCornerRadius(String value) {
        if (Tools.isStrEmpty(value))
            return;
        cornerRadius = Tools.dip2px(context, value);
    }

    /**
     * Without a colour a border is drawn black. setWillNotDraw(false) is needed because ViewGroups
     * skip their own drawing by default, and the border needs that draw pass.
     */
    public void processBorder() {
        if (borderWidth != 0) {
            if (borderColor == 0) {
                borderColor = Color.parseColor("#000000");
            }
            getNativeWidget().setWillNotDraw(false);
        }
    }

    /**
     * Kept for callers through its getter and setter.
     */
    private View.OnClickListener onClickListener = null;

    public View.OnClickListener getOnClickListener() {
        return this.onClickListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    private View.OnLongClickListener onLongClickListener = null;

    public View.OnLongClickListener getOnLongClickListener() {
        return this.onLongClickListener;
    }

    public void setOnLongClickListener(View.OnLongClickListener onLongClickListener) {
        this.onLongClickListener = onLongClickListener;
    }

    // 处理适配器属性attrAdapter的转换
    public void processAttrAdapter(String modelValue) {
        if (this.attr == null) {
            this.attr = (JSONObject) getPropertyJSONObject("attrAdapter");
        }
        if (this.attr == null) {
            return;
        }
        JSONObject properties = (JSONObject) this.attr.getJSONObject(modelValue);
        if (properties == null) { // 属性值名称不存在
            properties = (JSONObject) this.attr.getJSONObject("other"); // 取默认数据
        }
        this.setUiProperties(properties, modelValue);
    }

    /**
     * The offset is a raw pixel integer, unlike scrollToY, which converts dip.
     */
    public void scrollByY(String value) {
        int y = Integer.parseInt(value);
        getNativeWidget().scrollBy(0, y);
    }
    
    /**
     * Expects JSON with a "y" in dip; the scroll goes to that vertical position with the
     * horizontal scroll reset to 0.
     */
    public void scrollToY(String value){
    	JSONObject json = JSONObject.parseObject(value);
		String y = json.getString("y");
		json.getIntValue("during");
		getNativeWidget().scrollTo(0, Tools.dip2px(context, y));
    }

    /**
     * Measures and lays out the view at its current size, then saves the drawing cache as a PNG in
     * the DCIM/EMP folder of external storage. The name holds a yy-MM-dd-HH-mm-ss stamp plus epoch
     * milliseconds, so two shots in the same second still differ. Returns the file path, or ""
     * when the view is null or writing fails.
     */
    public String takeScreenshot() {
        View wi = (View) getNativeWidget();
        if (wi == null)
            return "";
        wi.measure(View.MeasureSpec.makeMeasureSpec(wi.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(wi.getHeight(), View.MeasureSpec.EXACTLY));
        wi.layout((int) wi.getX(), (int) wi.getY(), (int) wi.getX() + wi.getMeasuredWidth(), (int) wi.getY()
                + wi.getMeasuredHeight());

        Bitmap.createBitmap(wi.getMeasuredWidth(), wi.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        wi.setDrawingCacheEnabled(true);
        wi.buildDrawingCache();
        Bitmap bapt = wi.getDrawingCache();

        SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd-HH-mm-ss");
        java.util.Date curDate = new Date();
        String saveFolder = Environment.getExternalStorageDirectory() + "/DCIM/EMP/";
        File folder = new File(saveFolder);
        if (!folder.exists())
            folder.mkdirs();
        String imgName = saveFolder + "screenshot" + "-" + formatter.format(curDate) + "-" + curDate.getTime() + ".png";

        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(new File(imgName));
            bapt.compress(Bitmap.CompressFormat.PNG, 100, fout);
            fout.flush();
            fout.close();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }

        return imgName;

    }

	/**
	 * Empty default; subclasses build the native view here, and render expects it to be set
	 * afterwards.
	 */
	@Override
	public void creatUi() {}

}
