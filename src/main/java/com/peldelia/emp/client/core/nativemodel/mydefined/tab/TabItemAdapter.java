/*
 * Supplies the cells of NativeTab's tab bar GridView. The constructor builds one LinearLayout per
 * tab up front, and getView hands those same views back. Cells either wrap caller-rendered views
 * or are filled from each item's text, icon and tipText, using the given text color and size.
 * setFocus restyles the cells for a selection: it clears the other cells and restores their icons,
 * then applies the selected color, image and selectIcon to the chosen one.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.tab;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.peldelia.emp.client.core.R;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.uitl.ImageUtil;

import java.util.List;

public class TabItemAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private LinearLayout[] layouts;
	/**
	 * Scratch references that initLayout and setFocus reuse for whichever cell they are currently
	 * styling.
	 */
	ImageView iv;
	TextView tv;
	TextView tipV;
	private JSONArray tabItems;
	private List<View> itemList;
	private String tab_selected_image;
	 private String tab_selected_color;
	 private String tab_text_color;
	 private String tab_text_size;
	private static final String TAG="TabItemAdapter";
	 
	public TabItemAdapter(Context context, JSONArray tabItems,List<View> itemList,String tab_selected_image,String tab_selected_color,String tab_text_color,String tab_text_size) {
		super();
		this.tabItems = tabItems;
		this.tab_selected_image=tab_selected_image;
		this.tab_selected_color=tab_selected_color;
		this.tab_text_color=tab_text_color;
		this.tab_text_size=tab_text_size;
		this.itemList=itemList;
		this.inflater = LayoutInflater.from(context);
		initLayout();
	}
	
	private void initLayout() {
		// Sized by tabItems; with custom views only the first itemList.size() slots are filled.
		layouts=new LinearLayout[tabItems.size()];
		if(itemList.size() > 0){//使用用户自定义的item
			for (int i = 0; i < itemList.size(); i++) {
				layouts[i]=(LinearLayout)inflater.inflate(R.layout.tab_item, null);
				// The template's own children are removed so the cell holds nothing but the custom
				// view.
				layouts[i].removeAllViews();
				layouts[i].addView(itemList.get(i));
			}
			
		}else{//非用户自定义的item使用默认的item布局
			for (int i = 0; i < tabItems.size(); i++) {
				// 取得每一个items
				String text=tabItems.getJSONObject(i).getString("text");
				String icon=tabItems.getJSONObject(i).getString("icon");
				String tipText=tabItems.getJSONObject(i).getString("tipText");
				layouts[i]=(LinearLayout)inflater.inflate(R.layout.tab_item, null);
				iv = (ImageView) layouts[i].findViewById(R.id.icon);
				tv = (TextView) layouts[i].findViewById(R.id.text);
				tipV = (TextView) layouts[i].findViewById(R.id.tip);
				if(tipText!=null){
					tipV.setText(tipText);
				}
				iv.setAdjustViewBounds(false);
				iv.setScaleType(ImageView.ScaleType.CENTER);
				iv.setPadding(1, 8, 1, 1);
				if(icon!=null){
					ImageUtil.getIImageCache().setViewsBackGround(iv, icon);
				}else{
					iv.setVisibility(iv.GONE);
					tv.setPadding(0, 10, 0, 10);
				}
				layouts[i].setTag(i);
				if(text!=null){
					tv.setText(text);
				}else{
					// A null text hides the label, leaving an icon-only cell.
					tv.setVisibility(View.GONE);
				}
				tv.setGravity(Gravity.CENTER);// 文本居中
				tv.setSingleLine();// 单行显示
				if(tab_text_color != null){
					tv.setTextColor(Color.parseColor(tab_text_color));// 标签文本颜色
				}
				if(tab_text_size != null){
					tv.setTextSize(Float.parseFloat(tab_text_size));
				}
				
				layouts[i].setGravity(Gravity.CENTER);
			}
		}
		
	}
	
	@Override
	public int getCount() {
		// The prebuilt array length, which is tabItems.size().
		return layouts.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setFocus(int position){
		Log.d(TAG, "position:"+position);
		// An index past the end falls back to the first tab: with 3 tabs, setFocus(5) highlights
		// tab 0.
		if(position>=layouts.length){
			position=0;
		}
		String selectIcon=null;
		try{
			// A JSONException is swallowed and leaves selectIcon null, so the selected cell keeps
			// its normal icon.
			selectIcon=tabItems.getJSONObject(position).getString("selectIcon");
 		}catch(JSONException e){}		
		for(int i=0;i<layouts.length;i++){
			if(i!=position){
				// Unselected cells lose any selected background and get their normal icon back, so
				// the previous selection is undone without tracking it.
				layouts[i].setBackgroundDrawable(null);
				tv=(TextView)layouts[i].findViewById(R.id.text);
				iv=(ImageView)layouts[i].findViewById(R.id.icon);
				try{
					String icon=tabItems.getJSONObject(i).getString("icon");
					if(icon!=null){
						ImageUtil.getIImageCache().setViewsBackGround(iv, icon);
					}
				}catch(JSONException e){}
			}
		}
		// The selected color is applied before the selected image, so when both are configured the
		// image call runs last on the same cell.
		if(tab_selected_color != null){
			layouts[position].setBackgroundColor(Color.parseColor(tab_selected_color));
		}
		if(tab_selected_image != null ){
			ImageUtil.getIImageCache().setViewsBackGround(layouts[position], tab_selected_image);
		}
		
		iv=(ImageView)layouts[position].findViewById(R.id.icon);
		if(selectIcon!=null){
			ImageUtil.getIImageCache().setViewsBackGround(iv, selectIcon);
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Cells are never inflated here: a fresh request gets the prebuilt cell for that position,
		// and a recycled view is returned unchanged.
		if(null == convertView){
			return layouts[position];
		}else{
			return (LinearLayout)convertView;
		}
		
	}

}
