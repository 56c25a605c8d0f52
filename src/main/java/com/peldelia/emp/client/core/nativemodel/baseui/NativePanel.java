/*
 * Builds a container widget of type emp-panel whose children sit in a LinearLayout, optionally
 * wrapped by a vertical, horizontal or two-way scroll view chosen by the overflow property.
 * creatUi picks the wrapper, and render then applies layout direction, scroll bar style, bounce
 * and alignment and collects event names. createLayoutParams is asked for each child and switches
 * the panel to an AbsoluteLayout when a child has relative position. The linearLayout field is the
 * view that receives children, so layout and alignment methods act on it, while the scroll and
 * move methods cast the native widget and depend on which wrapper creatUi built.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseContainerUIModel;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.core.nativeui.EmpAbsoluteLayout;
import com.peldelia.emp.client.core.nativeui.EmpLinerLayout;
import com.peldelia.emp.client.core.nativeui.HVScrollView;
import com.peldelia.emp.client.core.nativeui.HorizontalScrollViewExtend;
import com.peldelia.emp.client.core.nativeui.IMoveable;
import com.peldelia.emp.client.core.nativeui.VerticalScrollView;
import com.peldelia.emp.client.uitl.Tools;

import java.io.Serializable;
import java.util.ArrayList;

public class NativePanel extends BaseContainerUIModel implements Serializable {

	/**
	 * Holds the children; getAbsoluteLayout replaces it with a fresh EmpLinerLayout nested inside
	 * the absolute layout.
	 */
	private LinearLayout linearLayout = null;

	/**
	 * Created lazily by getAbsoluteLayout and reused while non-null, so the tree rebuild there
	 * runs only on the first relative child.
	 */
	private AbsoluteLayout absoluteLayout = null;

	private VerticalScrollView scrollView = null;

	private HorizontalScrollViewExtend hscrollViewExtend = null;

	private HVScrollView hvscrollView = null;

	/**
	 * Event names gathered by dealEvents during render; this same list object is passed to the
	 * panel's EmpLinerLayout or EmpAbsoluteLayout.
	 */
	private ArrayList<String> eventList = new ArrayList<String>();

	/**
	 * Forwards the horizontal scroll view's menu open and close to script callbacks named by the
	 * model id plus onOpenRightDiv or onCloseRightDiv.
	 */
	private HorizontalScrollViewExtend.OnMenuListener menuListener = new HorizontalScrollViewExtend.OnMenuListener() {

		@Override
		public void openMenu() {
			EventManager.callBack(getContext(), getModelId()+"onOpenRightDiv", "");

		}

		@Override
		public void closeMenu() {
			EventManager.callBack(getContext(), getModelId()+"onCloseRightDiv", "");
		}
	};

	public NativePanel(BaseActivity context) {
		super(context);
		setType("emp-panel");
	}

	@Override
	public void creatUi() {
		// Returns early once a native widget exists, so repeated calls keep the first wrapper and
		// its children.
		if (getNativeWidget() != null)
			return;
		// The value y wraps the layout in a vertical scroll view, x in a horizontal one with a
		// menu listener and a starting offset, and xy in a two-way scroll view. An empty value
		// gives the bare EmpLinerLayout, which is the only case that gets the event list and model
		// id here.
		String oflen = getProperty("overflow");
		if (!Tools.isStrEmpty(oflen)) {
			if ("y".equals(oflen)) {
				scrollView = new VerticalScrollView(context,modelId);
				// The inner layout fills the scroll view, and setFillViewport stretches it to the
				// viewport when the content is shorter.
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				ViewGroup typNativeScrollView = getNativeView();
				typNativeScrollView.setLayoutParams(lp);
				scrollView.addView(typNativeScrollView);
				scrollView.setFillViewport(true);
				setNativeWidget(scrollView);
			} else if ("x".equals(oflen)) {
				hscrollViewExtend = new HorizontalScrollViewExtend(context,modelId);
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				ViewGroup typNativeScrollView = getNativeView();
				typNativeScrollView.setLayoutParams(lp);
				hscrollViewExtend.setFillViewport(true);
				hscrollViewExtend.addView(typNativeScrollView);
				hscrollViewExtend.setMenuListener(menuListener);
				setNativeWidget(hscrollViewExtend);
				// The horizontal view must already be the native widget, since setOffSetX casts
				// getNativeWidget.
				setOffSetX(getFinalProperty("offSetX"));
			}else if("xy".equals(oflen)){
				hvscrollView=new HVScrollView(context);
				ViewGroup typNativeScrollView = getNativeView();
				hvscrollView.setFillViewport(true);
				hvscrollView.addView(typNativeScrollView);
				setNativeWidget(hvscrollView);
			}
		} else {
			ViewGroup typNativeScrollView = getNativeView();
			setNativeWidget(typNativeScrollView);
			EmpLinerLayout el = (EmpLinerLayout) typNativeScrollView;
			el.addEvents(eventList);
			el.setModelId(modelId);
		}
	}

	@Override
	public void render() {
		super.render();
		setLayout((String) getFinalProperty("layout"));
		setScrollBarStyle(getFinalProperty("scrollBarStyle"));
		String bounce = getFinalProperty("bounces");
		// Bounce applies only to the vertical scroll view; the other wrappers ignore the bounces
		// property.
		if (!Tools.isStrEmpty(bounce) && scrollView instanceof VerticalScrollView) {
			setBounces(bounce);
		}
		processAlign();
		// The listener fires on every global layout pass and reports the model's width and height
		// to the afterRender callback.
		getNativeWidget().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				EventManager.callBack(context, getModelId()+"afterRender", getWidth(), getHeight());
				
			}
		});
		// Runs last and fills eventList, the list object that creatUi and getAbsoluteLayout pass
		// to their layout views.
		dealEvents();
	}

	public ViewGroup getNativeView() {
		EmpLinerLayout ll = new EmpLinerLayout(context,this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		ll.setLayoutParams(lp);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout = ll;
		return ll;
	}

	public void setLayout(String layout) {
		// A missing layout only records HBox and keeps the horizontal orientation set in
		// getNativeView. Unknown names are stored but change nothing.
		if (layout == null) {
			setProperty("layout", "HBox");
			return;
		}
		if ("HBox".equals(layout)) {
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			linearLayout.setGravity(Gravity.LEFT);
		}
		if ("VBox".equals(layout)) {
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.setGravity(Gravity.TOP);
		}
		setProperty("layout", layout);
	}

	/**
	 * 是否可以反弹，默认可反弹
	 * 
	 * @param bounce
	 */
	public void setBounces(String bounce) {
		if (!Tools.isStrEmpty(bounce) && scrollView instanceof VerticalScrollView) {
			scrollView.setEnableBounces(bounce.equalsIgnoreCase("true"));
		}		
	}

	public void processAlign() {
		int hAlignGravity = Gravity.LEFT;
		int hAlign;
		int vAlignGravity = Gravity.TOP;
		int vAlign;
		// Each later test overrides the earlier value, so a matching hAlign wins and anything else
		// falls back to LEFT. For example, hAlign right with vAlign middle gives RIGHT |
		// CENTER_VERTICAL, while both missing give LEFT | TOP.
		hAlign = (String) getFinalProperty("hAlign") != null ? "center"
				.equals((String) getFinalProperty("hAlign")) ? Gravity.CENTER_HORIZONTAL : hAlignGravity
				: hAlignGravity;
		hAlign = "left".equals((String) getFinalProperty("hAlign")) ? Gravity.LEFT
				: hAlign;
		hAlign = "right".equals((String) getFinalProperty("hAlign")) ? Gravity.RIGHT
				: hAlign;

		vAlign = (String) getFinalProperty("vAlign") != null ? "middle"
				.equals((String) getFinalProperty("vAlign")) ? Gravity.CENTER_VERTICAL : vAlignGravity
				: vAlignGravity;
		vAlign = "bottom".equals((String) getFinalProperty("vAlign")) ? Gravity.BOTTOM
				: vAlign;
		vAlign = "top".equals((String) getFinalProperty("vAlign")) ? Gravity.TOP : vAlign;
		linearLayout.setGravity(hAlign | vAlign);
	}

	public void setHAlign(String align) {
		if (align == null)
			return;
		// Each check replaces the gravity outright and drops any vertical part. textAlign center
		// together with verticalAlign middle overrides everything to CENTER.
		if ("center".equals(align)) {
			linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		}
		if ("left".equals(align)) {
			linearLayout.setGravity(Gravity.LEFT);
		}
		if ("right".equals(align)) {
			linearLayout.setGravity(Gravity.RIGHT);
		}
		if ("center".equals(getFinalProperty("textAlign"))
				&& "middle".equals(getFinalProperty("verticalAlign"))) {
			linearLayout.setGravity(Gravity.CENTER);
		}
		setProperty("hAlign", align);
	}

	public void setVAlign(String align) {
		if (align == null)
			return;
		// Mirrors setHAlign for the vertical axis, with the same CENTER override.
		if ("middle".equals(align)) {
			linearLayout.setGravity(Gravity.CENTER_VERTICAL);
		}
		if ("bottom".equals(align)) {
			linearLayout.setGravity(Gravity.BOTTOM);
		}
		if ("top".equals(align)) {
			linearLayout.setGravity(Gravity.TOP);
		}
		if ("center".equals(getFinalProperty("textAlign"))
				&& "middle".equals(getFinalProperty("verticalAlign"))) {
			linearLayout.setGravity(Gravity.CENTER);
		}
		setProperty("vAlign", align);
	}

	public VerticalScrollView getScrollView() {
		return scrollView;
	}

	public void setScrollView(VerticalScrollView sv) {
		this.scrollView = sv;
	}
	
	public HVScrollView getHvscrollView() {
		return hvscrollView;
	}

	public void setHVScrollView(HVScrollView sv) {
		this.hvscrollView = sv;
	}

	public void setHscrollViewExtend(HorizontalScrollViewExtend hsv) {
		this.hscrollViewExtend = hsv;
	}

	public HorizontalScrollViewExtend getHscrollViewExtend() {
		return hscrollViewExtend;
	}

	@Override
	public ViewGroup.LayoutParams createLayoutParams(BaseWidgetModel typ) {
		ViewGroup.LayoutParams layoutParams;
		// A child with position relative moves the panel onto the absolute layout and is placed at
		// 0,0 with wrap-content size; any other child goes into the linear layout.
		if("relative".equals(typ.getFinalProperty("position"))){
			setViewGroup(getAbsoluteLayout());
			layoutParams = new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0);
		}else{
			setViewGroup(getLinearLayout());
			layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		return layoutParams;
	}

	@Override
	public String getValue() {
		return super.getValue();
	}

	@Override
	public void setValue(String value) {
		super.setValue(value);
		setProperty("value", value);
	}

	public LinearLayout getLinearLayout() {
		return linearLayout;
	}

	public void setLinearLayout(LinearLayout linearLayout) {
		this.linearLayout = linearLayout;
	}
	
	public AbsoluteLayout getAbsoluteLayout() {
		// The first call rebuilds the view tree. A new EmpLinerLayout filling the absolute layout
		// takes over the old layout's children, and the absolute layout takes the old layout's
		// place and index in its parent and becomes the native widget. The panel's size, padding,
		// margins, visibility, events, border and background are then applied again to the new
		// widget.
		if(absoluteLayout==null){
			absoluteLayout = new EmpAbsoluteLayout(context,this);
			AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0,0);
			LinearLayout linearLayout = new EmpLinerLayout(context,this);
			linearLayout.setLayoutParams(params);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			
			//把之前的搬移过来
			int count = this.linearLayout.getChildCount();
	        // Always reads index 0 because each removal shifts the remaining children down; three
	        // children therefore move over in their original order.
	        for (int i = 0; i < count; i++) {
	        	View v = this.linearLayout.getChildAt(0);
	        	this.linearLayout.removeViewAt(0);
	        	linearLayout.addView(v);
	        }
	        //替换老的布局
	        if (this.linearLayout.getParent() != null) {
	        	((ViewGroup) this.linearLayout.getParent()).addView(absoluteLayout, (((ViewGroup) this.linearLayout.getParent()).indexOfChild(this.linearLayout)));
	        	((ViewGroup) this.linearLayout.getParent()).removeView(this.linearLayout);
	        }
	        // From here on, layout and alignment calls act on the inner layout inside the absolute
	        // one.
	        this.linearLayout = linearLayout;
			linearLayout.setLayoutParams(params);
			absoluteLayout.addView(this.linearLayout);
			setNativeWidget(absoluteLayout);
			
			((EmpAbsoluteLayout)absoluteLayout).addEvents(eventList);
			((EmpAbsoluteLayout)absoluteLayout).setModelId(modelId);
			//设置属性
			processWH();
			processPadding();
			processMargin();
			setVisibility(getFinalProperty("visibility"));
			setDisplay(getFinalProperty("display"));
			setOpacity(getFinalProperty("opacity"));
			setEvents(getProperty("events"));
			setMinHeight(getFinalProperty("minHeight"));
			setMinWidth(getFinalProperty("minWidth"));
			setLeft(getFinalProperty("left"));
			setTop(getFinalProperty("top"));
			setWeight(getFinalProperty("weight"));
			
			setBorderWidth(getFinalProperty("borderWidth"));
			setBorderColor(getFinalProperty("borderColor"));
			setCornerRadius(getFinalProperty("cornerRadius"));
			String backgroundColor=getFinalProperty("backgroundColor");
			// An empty or missing background color becomes white.
			if("".equals(backgroundColor)||null==backgroundColor)
				backgroundColor="#ffffff";
			setBackgroundColor(backgroundColor);
			setBackground();
			processBorder();
		}
		return absoluteLayout;
	}

	public void setAbsoluteLayout(AbsoluteLayout absoluteLayout) {
		this.absoluteLayout = absoluteLayout;
	}

	/**
	 * Reads x and y as dip strings and during from the JSON, converts x and y to pixels, and
	 * passes them to the native widget, which must implement IMoveable.
	 */
	public void moveTo(String arguments) {
		JSONObject jsonObject = JSONObject.parseObject(arguments);
		String x = jsonObject.getString("x");
		String y = jsonObject.getString("y");
		int during = jsonObject.getIntValue("during");

		((IMoveable) getNativeWidget()).moveTo(Tools.dip2px(context, x),
				Tools.dip2px(context, y), during);
	}

	public void moveToX(String arguments) {
		JSONObject jsonObject = JSONObject.parseObject(arguments);
		String x = jsonObject.getString("x");
		int during = jsonObject.getIntValue("during");

		((IMoveable) getNativeWidget()).moveToX(Tools.dip2px(context, x), during);
	}

	public void moveToY(String arguments) {
		JSONObject jsonObject = JSONObject.parseObject(arguments);
		String y = jsonObject.getString("y");
		int during = jsonObject.getIntValue("during");

		((IMoveable) getNativeWidget()).moveToY(Tools.dip2px(context, y), during);
	}
	
	/**
	 * Works only when overflow is y, since the native widget is cast to VerticalScrollView. In the
	 * same way, scrollToX needs x and scrollTo needs xy.
	 */
	@Override
	public void scrollToY(String arguments) {
		JSONObject jsonObject = JSONObject.parseObject(arguments);
		int y = jsonObject.getIntValue("y");
		int during = jsonObject.getIntValue("during");
		((VerticalScrollView) getNativeWidget()).scrollToY(Tools.dip2px(context, y), during);
	}


	public void scrollToX(String arguments) {
		JSONObject jsonObject = JSONObject.parseObject(arguments);
		int x = jsonObject.getIntValue("x");
		int during = jsonObject.getIntValue("during");
		((HorizontalScrollViewExtend) getNativeWidget()).scrollToX(Tools.dip2px(context, x), during);
	}

	public void setOffSetX(String x)
	{
		// An empty offset is ignored; otherwise the pixel value is written straight into the
		// horizontal view's x field.
		if(Tools.isStrEmpty(x))
			return;
		((HorizontalScrollViewExtend) getNativeWidget()).x=Tools.dip2px(context,x);
	}
	
	public void scrollTo(String arguments) {
		JSONObject jsonObject = JSONObject.parseObject(arguments);
		int x = jsonObject.getIntValue("x");
		int y = jsonObject.getIntValue("y");
		int during = jsonObject.getIntValue("during");
		((HVScrollView) getNativeWidget()).scrollTo(Tools.dip2px(context, x), Tools.dip2px(context, y),
				during);
	}
	/**
	 * Parses the events property as a JSON array and keeps each name that does not start with onA.
	 */
	private void dealEvents() {
		String events = getProperty("events");
		JSONArray jsonEvents = (JSONArray) JSONArray.parse(events);
		if (jsonEvents != null) {
			for (int i = 0; i < jsonEvents.size(); i++) {
				String event = jsonEvents.getString(i);
				if (!event.startsWith("onA")) {
					eventList.add(event);
				}
			}
		}
	}
	
	public void setScrollBarStyle(String scrollBarStyle){
		// Only one wrapper is built, so at most one branch applies. The value always stretches the
		// scroll bar fade to 600000 ms, which is ten minutes, hidden disables the bars, and any
		// other value enables them. On the horizontal view only the horizontal bar is toggled.
		if (!Tools.isStrEmpty(scrollBarStyle)) {
			if(scrollView!=null){
				if("always".equals(scrollBarStyle)){
					scrollView.setScrollBarFadeDuration(600000);
				}else if("hidden".equals(scrollBarStyle)){
					scrollView.setHorizontalScrollBarEnabled(false);
					scrollView.setVerticalScrollBarEnabled(false);
				}else{
					scrollView.setHorizontalScrollBarEnabled(true);
					scrollView.setVerticalScrollBarEnabled(true);
				}
			}else if(hscrollViewExtend!=null){
				if("always".equals(scrollBarStyle)){
					hscrollViewExtend.setScrollBarFadeDuration(600000);
				}else if("hidden".equals(scrollBarStyle)){
					hscrollViewExtend.setHorizontalScrollBarEnabled(false);
				}else{
					hscrollViewExtend.setHorizontalScrollBarEnabled(true);
				}
			}
		}
	}

	public void setShakeMode(String value)
	{
		// Sets the activity's shakeMode flag, which is true only for the exact string true.
		if("true".equals(value))
			getContext().shakeMode = true;
		else
			getContext().shakeMode = false;
	}

	public void setPageOrientation(String value)
	{
		Context context=getNativeWidget().getContext();
		if (context instanceof BaseActivity) {
			BaseActivity baseActivity = (BaseActivity) context;
			baseActivity.setPageOrientation(value);
		}
	}
	public String getPageOrientation()
	{
		Context context=getNativeWidget().getContext();
		if (context instanceof BaseActivity) {
			BaseActivity baseActivity = (BaseActivity) context;
			return baseActivity.getPageOrientation();
		} else {
			// Outside a BaseActivity, the requested orientation constant is returned as its
			// decimal string.
			return ((Activity) context).getRequestedOrientation()+"";
		}
	}
	public void setForbitScreenShot(String value)
	{
		// FLAG_SECURE keeps the window out of screenshots and non-secure displays; any value other
		// than true clears it.
		if("true".equals(value))
		{
			getContext().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
		else
		{
			getContext().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
	}
}
