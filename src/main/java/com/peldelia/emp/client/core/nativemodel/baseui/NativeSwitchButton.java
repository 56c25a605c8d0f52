/*
 * Wraps a SwitchView as an on/off widget whose state changes are reported through the model's
 * onChange event as the strings "true" and "false". The view is created in the constructor so
 * creatUi and the setters can configure it at once. creatUi lets NativePanel build its UI,
 * installs the SwitchView as the native widget, applies status, colours and rounding from final
 * properties, and sets a size of 60 by 35. render() attaches the change listener, so a status set
 * before the first render raises no event.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.graphics.Color;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.interf.INativeUIModel;
import com.peldelia.emp.client.core.switchbutton.SwitchView;
import com.peldelia.emp.client.uitl.Tools;

public class NativeSwitchButton extends NativePanel implements INativeUIModel{

	private static final long serialVersionUID = 6668605432661003592L;
	
	private SwitchView switchView;

    public NativeSwitchButton(BaseActivity context) {
        super(context);
        setType("emp-switchbutton");
        switchView = new SwitchView(context);
    }

    @Override
    public void render() {
    	super.render();
    	switchView.setOnSwitchChangeListener(new SwitchView.OnSwitchChangeListener() {
			@Override
			public void onSwitchChanged(boolean switchOn) {
				// The old value is always the opposite of the new one; for example, switching on
				// sends "false" then "true".
				String oldValue = "false",newValue = "true";
				if(!switchOn){
					oldValue = "true";
					newValue = "false";
				}
				EventManager.callBack(getContext(), getModelId() + "onChange",oldValue,newValue);
			}
		});
    }


	

	@Override
	public void creatUi() {
		super.creatUi();
		setNativeWidget(switchView);
		setSwitchStatus(getFinalProperty("switchStatus"));
        setOffBackgroundColor(getFinalProperty("offBackgroundColor"));
		setOnBackgroudColor(getFinalProperty("onBackgroundColor"));
		setThumbColor(getFinalProperty("thumbColor"));
		isRounded(getFinalProperty("rounded"));
		// The size is passed as strings and converted through Tools.dip2px in the setters below.
		setWidth("60");
		setHeight("35");
	}
	
	/**
	 * 设置宽度
	 */
	@Override
	public void setWidth(String width) {
		if(width == null){
			return;
		}
		
		String newWidth = width;
		// "100%" is replaced by a fixed 360 (height uses 640) before conversion; other strings go
		// straight to Tools.dip2px.
		if ("100%".equals(newWidth)) {
			newWidth = "360";
		}
		switchView.setBgWidth(Tools.dip2px(context, newWidth));
	}
	
	
	/**
	 * 设置高度
	 */
	@Override
	public void setHeight(String height) {
		if(height == null){
			return;
		}
		String newHeight = height;
		if ("100%".equals(newHeight)) {
			newHeight = "640";
		}
		switchView.setBgHeight(Tools.dip2px(context, newHeight));
	}
	
	
	//开关的状态
	public void setSwitchStatus(String status) {
		if(status == null){
			return;
		}
		// Only exactly "true" turns the switch on; any other non-null text turns it off.
		if("true".equals(status)){
			switchView.setSwitchStatus(true);
		}else{
			switchView.setSwitchStatus(false);
		}
	}

	
	//关的背景色
		public void setOffBackgroundColor(String offBackgroundColor) {
			if(offBackgroundColor == null){
				return;
			}
			// Colours go through Color.parseColor, so they take forms such as "#RRGGBB" or
			// "#AARRGGBB", and an unparsable string throws IllegalArgumentException.
			switchView.getOffBackground().getCurPaint().setColor(Color.parseColor(offBackgroundColor));
		}
		
		public void setOnBackgroudColor(String onBackgroudColor) {
			if(onBackgroudColor == null){
				return;
			}
			switchView.getOnBackground().getCurPaint().setColor(Color.parseColor(onBackgroudColor));
		}
		
		
		public void setThumbColor(String thumbColor) {
			if(thumbColor == null){
				return;
			}
			switchView.getThumbView().getSwitchPaint().setColor(Color.parseColor(thumbColor));
		}
		
		//开关是否带有圆角
		public void isRounded(String rounded) {
			if(rounded == null){
				return;
			}
			// "true" in any letter case enables rounded corners; any other non-null text disables
			// them.
			if("true".equalsIgnoreCase(rounded)){
				switchView.setRounded(true);
			}else{
				switchView.setRounded(false);
			}
		}
	
	
	

}
