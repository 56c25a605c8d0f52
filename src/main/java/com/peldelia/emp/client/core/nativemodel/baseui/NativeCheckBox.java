/*
 * Models a set of check boxes held in a RadioGroup, one box per item of a JSON array, each tagged
 * with its item value. The model's value is the comma-joined list of checked values kept in
 * checkedList. Each box's change listener updates that list and fires modelId plus "onChange" with
 * the old and new value. render() reads the icons first so that the boxes built by setItems use
 * them, then applies the "value" property and checks every box still listed.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

public class  NativeCheckBox extends BaseWidgetModel implements Serializable  {
	
	private static final long serialVersionUID = -310177175053564378L;

	CheckBox checkBox;

	private String icon = null;

	private String pressIcon = null;

	private String checkedIcon = null;

	/**
	 * Next view id for a new box. It only grows, also across setItems calls.
	 */
	private int rId = 0;

	private List<String> checkedList = new ArrayList<String>();
	
	/**
	 * Every item value now in the group. getCheckBox uses it to skip repeated values.
	 */
	List<String> allValues = new ArrayList<String>();

	public NativeCheckBox(BaseActivity activity) {
		super(activity);
		setType("emp-checkbox");
	}

	RadioGroup radio;

	@Override
	public void creatUi() {
		  setNativeWidget(new RadioGroup(context));
		  radio = (RadioGroup) getNativeWidget();
	}

	@Override
	public void setValue(String value) {
		if (value != null && !"".equals(value)) {
			String[] newV = value.split(",");
			int length = newV.length;
			// unchecking fires the change listener, which removes from checkedList
			List<String> oldChecked = new ArrayList<String>(checkedList);
			int oldSize = oldChecked.size();
			for (int i = 0; i < oldSize; i++) {
				setChecked(oldChecked.get(i), false);
			}
			// Checking a box fires its listener as well, but the listener skips values already in
			// the new list.
			checkedList = new ArrayList<String>();
			for (int i = 0; i < length; i++) {
				checkedList.add(newV[i]);
				setChecked(newV[i], true);
			}
		}
		// A null or empty value leaves the boxes as they are but is still passed to the base
		// setValue.
		super.setValue(value);
	}

	public void setChecked(String tag, boolean isChecked) {
		CheckBox box = (CheckBox) radio.findViewWithTag(tag);
		box.setChecked(isChecked);
	}

	@Override
	public String getValue() {
		return getStringFromList();
	}

	private String getStringFromList() {
		String newV = checkedList.toString();
		// List.toString gives "[a, b]". Cutting off the brackets yields "a, b", and an empty list
		// yields an empty string.
		return newV.substring(1, newV.lastIndexOf("]"));
	}

	public void setLayout(String layout) {
		// A null layout means horizontal. Any value other than "HBox" or "VBox" leaves the
		// orientation unchanged.
		if (layout == null) {
			radio.setOrientation(RadioGroup.HORIZONTAL);
		}
		if ("HBox".equals(layout)) {
			radio.setOrientation(RadioGroup.HORIZONTAL);
		} else if ("VBox".equals(layout)) {
			radio.setOrientation(RadioGroup.VERTICAL);
		}
	}

	@Override
	public void render() {
		super.render();
		 this.icon = getFinalProperty("icon");
		 this.pressIcon = getFinalProperty("pressIcon");
		 this.checkedIcon = getFinalProperty("checkedIcon");
		 setLayout(getFinalProperty("layout"));
		 setItems(getFinalProperty("items"));
		 setValue(getFinalProperty("value"));
		 // Checks the boxes left in checkedList: the items marked "checked", unless a non-empty
		 // value replaced them.
		 int length = checkedList.size();
		for (int i = 0; i < length; i++) {
			setChecked(checkedList.get(i), true);
		}
	}

	public void setItems(String newV) {
		// A null or empty list keeps the current boxes. Otherwise the group and allValues are
		// cleared before they are rebuilt.
		if (newV == null || "".equals(newV)) {
			return;
		} else {
			radio.removeAllViews();
			allValues.clear();
		}
		try {
			JSONArray array = JSONArray.parseArray(newV);
			for (int i = 0; i < array.size(); i++) {
				radio.addView(getCheckBox(array.get(i).toString()));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setProperty("items", newV);
	}

	public void addItem(String item) {
		Log4j.debug("additem:" + item);
		if (item == null || "".equals(item)) {
			return;
		}
		radio.addView(getCheckBox(item));
		// Only the latest added item is kept under "item", and removeItem stores its value under
		// "delItem" in the same way.
		setProperty("item", item);
	}

	public void removeItem(String value) {
		Log4j.debug("removeItem:" + value);
		if (value == null || "".equals(value)) {
			return;
		}
		radio.removeView(radio.findViewWithTag(value));
		// Dropping the value from allValues lets a later item with the same value get a box again.
		allValues.remove(value);
		if (checkedList.contains(value)) {
			checkedList.remove(value);
		}
		setProperty("delItem", value);
	}

	private CheckBox getCheckBox(String item) {
		JSONObject items = JSONObject.parseObject(item);
		String value = JsonUtil.getString(items, "value");
		String text = JsonUtil.getString(items, "text");
		boolean isChecked = JsonUtil.getBoolean(items, "checked");
		StateListDrawable drawable = null;
		// A state drawable is built only when icon and checkedIcon are both set, at 40 dip square.
		// A missing pressIcon falls back to checkedIcon and stays set in the field for later
		// boxes.
		if (icon != null & checkedIcon != null ) {
			if (pressIcon == null) {
				pressIcon = checkedIcon;
			}
			drawable = ImageUtil.getDrawableByState(context, icon, pressIcon, checkedIcon, Tools.dip2px(context, 40), Tools.dip2px(context, 40));
		}
	   CheckBox checkBox = null;
	   // A value already in the group gets no new box, and null is returned.
	   if(!allValues.contains(value)){
		checkBox = new CheckBox(context);
		allValues.add(value);
		checkBox.setText(text);
		checkBox.setId(rId);
		checkBox.setButtonDrawable(drawable);
		rId++;
		checkBox.setTag(value);
		// An item marked checked only joins checkedList here. The box itself is not checked at
		// this point.
		if (isChecked) {
			checkedList.add(value);
		}
		String color = getFinalProperty("color");
		if (color == null) {
			checkBox.setTextColor(Color.BLACK);
		} else {
			checkBox.setTextColor(Color.parseColor(color));
		}
		String fontSize = getFinalProperty("fontSize");
		if (fontSize != null) {
		   // setTextSize with a single float uses scaled pixels, so "14" means 14sp.
		   checkBox.setTextSize(Float.parseFloat(fontSize));
		}
		// 获取CheckBox选择item的值
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The old value is read before the list changes, so the callback gets both the old
				// and the new string.
				String oldV = getStringFromList();
				if (isChecked) {
					if (!checkedList.contains(buttonView.getTag().toString())) {
						checkedList.add(buttonView.getTag().toString());
					}
				} else {
					checkedList.remove(buttonView.getTag().toString());
				}
				Log4j.debug("当前CheckBox的值：" + checkedList.toString());
				EventManager.callBack(getContext(), getModelId() + "onChange", oldV, getStringFromList());
			}
		 });
	    }
		return checkBox;
	}

}
