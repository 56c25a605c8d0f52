/*
 * Shows a drop-down list built from a JSON array of value/text items and reports the selected
 * item's value. Three structures stay in step: list holds the display texts and backs the adapter,
 * mapText maps text to value, and mapId maps value to text. Selection events use them to turn a
 * position into a value, and setValue uses them to turn a value into a position. checkedValue is
 * the current value, and the listener raises onChange only when the new value differs. render()
 * applies items, the recorded deleted item, readonly, value and disabled in that order, and
 * SpinnerAdapter styles each row from the model's final properties.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ValuesManager;
import com.peldelia.emp.client.uitl.Log4j;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下拉框
 */
public class NativeSpinner extends BaseWidgetModel{

	private static final long serialVersionUID = 3899133213678240146L;
	// 各个选项的显示名字和值
	private Map<String, String> mapText = new HashMap<String, String>();
	/**
	 * Item value to display text; used to reject duplicate values and to find the row for setValue
	 * and removeItem.
	 */
	private Map<String, String> mapId = new HashMap<String, String>();
	private String checkedValue = "";
	
	private ArrayAdapter<String> adapter;
	private List<String> list = new ArrayList<String>();
	private Spinner nativeView = null;
	
	String readOnly = "true";

	public NativeSpinner(BaseActivity context) {
		super(context);
		setType("emp-select");
	}

	/**
	 * 初始化
	 */
	@Override
	public void creatUi() {
		nativeView = new Spinner(context);
		setNativeWidget(nativeView);
		updateSpinnerAdapter();
	}

	/**
	 * 更新下拉框数据
	 */
	private void updateSpinnerAdapter() {
		// The adapter wraps list itself, so editing list and then calling notifyDataSetChanged, or
		// using the adapter's add and remove, changes the same data.
		adapter = new SpinnerAdapter(context, android.R.layout.simple_spinner_item, list);
		// 为适配器设置下拉列表下拉时的菜单样式
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// 将适配器添加到下拉列表上
		nativeView.setAdapter(adapter);

		nativeView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			// 选择item的选择点击监听事件
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				
				// The position gives the display text, which mapText turns back into the item
				// value.
				String keyStr = adapter.getItem(position);
				String obtainValue = mapText.get(keyStr);
				Boolean isSame = checkedValue.equals(obtainValue);
				if(!isSame){
					EventManager.callBack(getContext(), getModelId() + "onChange",checkedValue,obtainValue);
				}
				
				checkedValue = obtainValue;
				TextView tv = (TextView) view;
			}

			/**
			 * 监听未选择item选项时
			 */
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	@Override
	public void setValue(String value) {

		if(value != null){
			// checkedValue is updated before the selection moves, so the listener then sees the
			// same value and raises no onChange for a programmatic set. The position is found by
			// going from value to text to adapter index.
			checkedValue = value;
			int itemIndex = adapter.getPosition(mapId.get(value));
			nativeView.setSelection(itemIndex,true);
		}
		super.setValue(value);
	}
	
	public void setReadonly(String readonly){
		if (readonly == null) {
			return;
		}
		if(Boolean.parseBoolean(readonly)){
			nativeView.setEnabled(false);
		}else{
			nativeView.setEnabled(true);
		}
	}

	@Override
	public String getValue() {
		return checkedValue;
	}

	@Override
	public void render() {
		super.render();
		String items = getProperty("items");
		setItems(items);
		
		String rItem = getProperty("delItem");//重新设置要删除掉的数据,无关紧要是否之前存过被删除 ID.直接删除
		
		// Removing after setItems matters: setItems rebuilds everything from "items", and
		// removeItem stores the deleted value as "delItem", so each render drops that item again.
		this.removeItem(rItem);
		
		String readonly = getProperty("readonly");
		setReadonly(readonly);
		
		String value = getProperty("value");
		setValue(value);
		
		// Disabled is applied after readonly, so when both are present, disabled decides the
		// enabled state.
		String disabled = getProperty("disabled");
		setDisabled(disabled);
	}
    /*[{"value":"1","text":"选项一"},
    * {"value":"2","text":"选项二"},
    * {"value":"3","text":"选项三"}]
    */
	public void setItems(String items) {
		if(items == null || "".equals(items)){
			return;
		}
		//每次刷新都清空数据更新
		list.clear();
		// list is cleared directly; the adapter is told only at notifyDataSetChanged below.
		mapId.clear();
		mapText.clear();
		Log4j.debug("添加items:" + items);
		
		try {

			
			JSONArray jsonArray = new JSONArray(items);
			int i = 0 ;
			for ( i = 0; i < jsonArray.length(); i++) {
				
				JSONObject itemJSONObj = new JSONObject(jsonArray.getString(i));
				String key = itemJSONObj.getString("value");
				String value = itemJSONObj.getString("text");
				
				// Texts starting with "$M.values" are looked up as language values for the current
				// app.
				if (value.startsWith("$M.values")) {
					value = ValuesManager.getLanguageValue(AppManager.getCurrentAppId(), value);
				}
				 // 添加到数组
                if (!mapId.containsKey(key)) {               
                    // The first occurrence of a value wins; later items with the same value are
                    // ignored.
                    mapText.put(value, key);
                    mapId.put(key, value);
                    list.add(value);
                    
                    
                }
			}
				
			adapter.notifyDataSetChanged();
			
			// After the loop, i equals the array length, so a non-empty array selects the first
			// row's value without raising an event. For example,
			// [{"value":"1","text":"A"},{"value":"2","text":"B"}] gives list [A, B], mapText {A=1,
			// B=2}, mapId {1=A, 2=B} and checkedValue "1".
			if(i>0){
				final String str = (String) adapter.getItem(0);
				checkedValue = mapText.get(""+str);
			}
	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setProperty("items", items);
	}

	/**
	 * {"value":"1","text":"选项一"}
	 */
	public void addItem(String item) {
		if (item == null) {
			return;
		}
		if (!"".equals(item)) {
			Log4j.debug("添加一个Item:" + item);
			String value = "";
			String text="";

			try {
				JSONObject itemJSONObj = new JSONObject(item);
				value = itemJSONObj.getString("value");
				text = itemJSONObj.getString("text");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (!mapId.containsKey(value)) {
				mapText.put(text, value);
				mapId.put(value, text);

				// Removing any row with the same text first keeps that text from appearing twice;
				// the new text goes to the end of the list.
				adapter.remove(text);
				adapter.add(text);
				setProperty("item", item);
			}
			
		}
	}

	/**
	 * value
	 */
	public void removeItem(String value) {
		if (value == null) {
			return;
		}
		if (!"".equals(value)) {
			Log4j.debug("删除一个Item:" + value);
			
			// An unknown value gives a null text, so the maps and the list stay unchanged, but
			// "delItem" is still recorded. checkedValue is not touched here even if it named the
			// removed item.
			String text = mapId.get(value);
			
			mapText.remove(text);
			mapId.remove(value);
			adapter.remove(text);
			
			
			setProperty("delItem", value);
		}
	}


	// 参数设置
	public void setFontSize(View view,String fontSize) {
		if (fontSize == null) {
			return;
		}
		TextView tv = (TextView) view;
		// Only integer strings parse here; a value such as "14.5" throws NumberFormatException.
		tv.setTextSize(Integer.parseInt(fontSize));
		// These setters run for every row the adapter draws, so they also rewrite the stored
		// property each time.
		this.setProperty("fontSize",fontSize);
	}

	public void setColor(View view,String color) {
		if (color == null) {
			return;
		}
		TextView tv = (TextView) view;
		 tv.setTextColor(Color.parseColor(color));
		 this.setProperty("color",color);
	}

	public void setFontFamily(View view,String fontFamily) {
		if (fontFamily == null) {
			return;
		}
		TextView tv = (TextView) view;
		// Matching ignores case; any other family name leaves the current typeface.
		if ("serif".equalsIgnoreCase(fontFamily)) {
			tv.setTypeface(Typeface.SERIF);
		}
		if ("sans-serif".equalsIgnoreCase(fontFamily)) {
			tv.setTypeface(Typeface.SANS_SERIF);
		}
		if ("Monospace".equalsIgnoreCase(fontFamily)) {
			tv.setTypeface(Typeface.MONOSPACE);
		}
		this.setProperty("fontFamily",fontFamily);
	}

	public void setFontBold(View view,String fontBold) {
		
		if (fontBold == null) {
			return;
		}
		TextView tv = (TextView) view;
		TextPaint tp = tv.getPaint();
		// Only the exact strings "true" and "false" change fake bold; other text leaves it as it
		// is.
		if ("true".equals(fontBold)) {
			tp.setFakeBoldText(true);
		}
		if ("false".equals(fontBold)) {
			tp.setFakeBoldText(false);
		}
		this.setProperty("fontBold",fontBold);
	}

	public void setFontWeight(View view,String fontWeight) {
		if (fontWeight == null) {
			return;
		}
		TextView tv = (TextView) view;
		TextPaint tp = tv.getPaint();
		// Any non-null weight turns fake bold on and uses the number as the stroke width. The
		// adapter calls this after setFontBold, so a weight overrides fontBold "false".
		tp.setFakeBoldText(true); // false为不加粗，true为加粗
		tp.setStrokeWidth(Float.parseFloat(fontWeight));
		this.setProperty("fontWeight",fontWeight);
	}
	
	public void setDisabled(String disabled){
		
		if (disabled == null) {
			return;
		}
		if(Boolean.parseBoolean(disabled)){
			nativeView.setEnabled(false);
		}else{
			nativeView.setEnabled(true);
		}
	}

	//专用适配器产生对应的布局
	private class SpinnerAdapter extends  ArrayAdapter<String> {
	    
	    /**
	     * This is the outer list object, so positions here match adapter.getItem.
	     */
	    List items = new ArrayList();
	    Context context;

	    public SpinnerAdapter(BaseActivity context, int textviewid, List<String> items) {      
	        super(context,textviewid,items);      
	        this.items = items;      
	        this.context = context;     
	    }          
	    
	    @Override
	    public View getDropDownView(final int position, View row, ViewGroup parent) {   
	        // Recycled rows are reused; a row is inflated only when none is supplied.
	        if( row == null){           
	             
	       
	            LayoutInflater inflater
	            = LayoutInflater.from(context);           
	             
	            row = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent,false);           
	        
	        }      
	        TextView text = (TextView)row.findViewById(android.R.id.text1);      
	        text.setText(items.get(position).toString());            
	       
	        // Drop-down rows get size, bold, weight and family but not colour, which only getView
	        // applies.
	        setFontSize(text,getFinalProperty("fontSize"));
			setFontBold(text,getFinalProperty("fontBold"));
			setFontWeight(text,getFinalProperty("fontWeight"));
			setFontFamily(text,getFinalProperty("fontFamily"));
			
			
	        return row;
	    }  
	   
	    @Override
	    public View getView(final int position, View row, ViewGroup parent) { 

	    	 if( row == null){
	    		 
	    		 LayoutInflater inflater
		            = LayoutInflater.from(context);           
		             
		       
		             row = inflater.inflate(android.R.layout.simple_spinner_item, parent,false);
	           
	        }      
	        TextView text = (TextView)row.findViewById(android.R.id.text1);      
	        text.setText(items.get(position).toString());            
	        
	        setFontSize(text,getFinalProperty("fontSize"));
	        setColor(text,getFinalProperty("color"));
			setFontBold(text,getFinalProperty("fontBold"));
			setFontWeight(text,getFinalProperty("fontWeight"));
			setFontFamily(text,getFinalProperty("fontFamily"));
			
	        return row;
	    }  
	           
	}

}
