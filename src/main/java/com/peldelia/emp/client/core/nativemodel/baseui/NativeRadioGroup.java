/*
 * Builds a native radio group from a JSON array of items and keeps checkedValue, the tag of the
 * checked button, as the widget's value. render() reads the icon properties first so
 * getRadioButton can build state drawables, then sets the layout, builds the buttons through
 * setItems, applies "value", and finally checks whichever button checkedValue names, which may
 * come from an item's "checked" flag. Each button carries its item value as its tag and an id from
 * a counter. The group listener maps the checked id back to that tag and raises the model's
 * onChange event with the old and new values.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.uitl.ImageUtil;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.Tools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 单选框
 */
public class NativeRadioGroup extends BaseWidgetModel implements
		Serializable {

	private static final long serialVersionUID = 636174346368458825L;
	private RadioGroup reRadioGroup;
	/**
	 * Next view id for a created button; it only grows, so ids stay distinct even after setItems
	 * rebuilds the group.
	 */
	private int rId = 0;
	private String checkedValue = "";
	private String icon = null,pressIcon = null,checkedIcon = null;
	
	/**
	 * Item values currently shown; getRadioButton refuses a value already listed here, so the
	 * first item with a given value wins.
	 */
	List<String> allValues = new ArrayList<String>();
	public NativeRadioGroup(BaseActivity context) {
		super(context);
		setType("emp-radio");
	}

	@Override
	public void creatUi() {
		reRadioGroup = new RadioGroup(context);
		setNativeWidget(reRadioGroup);
		reRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// checkedId is the id assigned from rId in getRadioButton, so this lookup finds
				// the button, and its tag is the item value.
				RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
				
				String oldValue = checkedValue;
				checkedValue = radioButton.getTag() + "";
				
				// The event name is the model id with "onChange" appended; the arguments are the
				// previous value and the new one.
				EventManager.callBack(getContext(), getModelId() + "onChange",oldValue,radioButton.getTag().toString());
			}
		});
	}

	@Override
	public void setValue(String value) {
		// Only a value matching a button tag moves the selection; an unknown value leaves
		// checkedValue as it was but is still passed to super. Checking the button goes through
		// the group listener, which may already update checkedValue and raise onChange.
		if(value != null){
			RadioButton button = (RadioButton) reRadioGroup.findViewWithTag(value);
			if(button != null){
				button.setChecked(true);
				checkedValue = value;
			}
		}
		super.setValue(value);
	}

	@Override
	public String getValue() {
		return checkedValue;
	}

	public void setLayout(String layout) {
		// A null layout means horizontal; "HBox" and "VBox" pick an orientation, and any other
		// string leaves the current one.
		if(layout == null){
			reRadioGroup.setOrientation(LinearLayout.HORIZONTAL);
		}
		if ("HBox".equals(layout)) {
			reRadioGroup.setOrientation(LinearLayout.HORIZONTAL);
		} else if ("VBox".equals(layout)) {
			reRadioGroup.setOrientation(LinearLayout.VERTICAL);
		}
	}

	@Override
	public void render() {
		super.render();
		this.icon = getFinalProperty("icon");
		this.pressIcon = getFinalProperty("pressIcon");
		this.checkedIcon = getFinalProperty("checkedIcon");
		
		String layout = getProperty("layout");
		setLayout(layout);
		String items = getProperty("items");
		setItems(items);
		
		String value = getProperty("value");
		setValue(value);
		
		// Checks the button again after setValue so that, when "value" is absent or matches no
		// button, an item marked "checked" still ends up selected.
		RadioButton button = (RadioButton) reRadioGroup.findViewWithTag(checkedValue);
		if(button != null){
			button.setChecked(true);
		}
		
		
	}

	/**
	 * [{"value":"1","text":"选项一","checked":false},{"value":"2","text":"选项二","icon":"iconDeng.png","checked":true},{"value":"3","text":"选项三","icon":"","disabled":true,"checked":false}]
	 */
	public void setItems(String items) {

		// Empty input keeps the current buttons; otherwise the group and allValues are rebuilt
		// from scratch.
		if(Tools.isStrEmpty(items)){
			return;
		}
		reRadioGroup.removeAllViews();
		allValues.clear();
		try {
			JSONArray jsonArray = JSONArray.parseArray(items);  
			for (int i = 0; i < jsonArray.size(); i++) {
				// Each element is turned back into JSON text and parsed as an object by
				// getRadioButton; null results (empty, duplicate or unparsable items) are skipped.
				String itemValue = jsonArray.get(i).toString();
				RadioButton radio = (RadioButton)getRadioButton(itemValue);
				if(radio != null){
					reRadioGroup.addView(radio);
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setProperty("items", items);
	}

	public void addItem(String item) {
		Log4j.debug("additem:" + item);
		if (item != null && !"".equals(item)) {
			reRadioGroup.addView(getRadioButton(item));
			setProperty("item", item);
		}
	}

	public void removeItem(String item) {
		Log4j.debug("remove:" + item);
		if (item != null && !"".equals(item)) {
			
			// Dropping the value from allValues lets the same value be added again; removing the
			// checked value clears checkedValue so getValue no longer reports it.
			reRadioGroup.removeView(reRadioGroup.findViewWithTag(item));
			allValues.remove(item);
			if(item.equals(checkedValue)){
				checkedValue = "";
			}
			setProperty("items", item);
			
		}
	}
	

	private RadioButton getRadioButton(String itemValue) {
		if(Tools.isStrEmpty(itemValue)){
			return null;
		}
		RadioButton button = null;
		try {
		JSONObject itemJSONObj = JSONObject.parseObject(itemValue);
		String value = JsonUtil.getString(itemJSONObj, "value");
		String text = JsonUtil.getString(itemJSONObj, "text");
		boolean checked = JsonUtil.getBoolean(itemJSONObj, "checked");
		
		
		StateListDrawable drawableImg = null;
			
			
		// State drawables are used only when both icon and checkedIcon are set. A missing
		// pressIcon is filled from checkedIcon and stays in the field for later buttons. The
		// drawable is sized 40 by 40 dp.
		if(icon != null & checkedIcon != null){

			if(pressIcon == null){
				pressIcon = checkedIcon;
			}
			drawableImg =  ImageUtil.getDrawableByState(context, icon, pressIcon, checkedIcon, Tools.dip2px(context, 40f), Tools.dip2px(context, 40f));
		
		}	
		// The duplicate check runs before any view is made, so a repeated value produces no
		// button.
		if(allValues.contains(value)){
			return null;
		}else{
			allValues.add(value);
		}
		button = new RadioButton(context);
		button.setText(text);
		// With no icons, drawableImg is still null here.
		button.setButtonDrawable(drawableImg);
		String color = getFinalProperty("color");
		// Text colour defaults to black; "fontSize" is parsed as a float.
		if(color == null){
			button.setTextColor(Color.BLACK);
		}else{
			button.setTextColor(Color.parseColor(color));
		}
		String fontSize = getFinalProperty("fontSize");
		if(fontSize != null){
			button.setTextSize(Float.parseFloat(fontSize));
		}
		
			
		
		
		button.setId(rId);
		rId++;
		button.setTag(value);
		// If several items are marked checked, the last one processed sets checkedValue.
		if(checked){
			checkedValue = value;
		}
		} catch (JSONException e) {
            // 解析失败时不生成按钮
        }
		return button;
	}

}
