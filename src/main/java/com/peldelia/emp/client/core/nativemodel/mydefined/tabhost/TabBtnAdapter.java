/*
 * Prebuilds one LinearLayout per tab item at construction, with an icon image and a text label
 * styled from the given colour and size strings. getView hands out these fixed layouts by position
 * rather than inflating new ones. setFocus marks one tab as selected: it restores every other
 * tab's plain "icon" and clears its background, then gives the chosen tab the selected colour, the
 * selected image and its "selectIcon". The fields tv and iv are scratch references reused across
 * the loops.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.tabhost;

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

public class TabBtnAdapter extends BaseAdapter{
	private static final String TAG = "TabBtnAdapter";
	private JSONArray tabItems;
	private LinearLayout[] layouts;
	private LayoutInflater inflater;
	private String tab_selected_image;
	private String tab_selected_color;
	private String tab_text_size;
	private String tab_text_color;
	TextView tv;
	ImageView iv;

	
	public TabBtnAdapter(Context context, JSONArray tabItems,String backgroundSelImage,String backgroundSelColor,String textColor,String textSize) {
		this.tabItems = tabItems;
		this.tab_selected_image = backgroundSelImage;
		this.tab_selected_color = backgroundSelColor;
		this.tab_text_color = textColor;
		this.tab_text_size = textSize;
		
		inflater = LayoutInflater.from(context);
		initLayout();
	}
	
	private void initLayout() {
		// Sized once, so the adapter does not follow later changes to tabItems.
		layouts = new LinearLayout[tabItems.size()];
		for (int i = 0; i < tabItems.size(); i++) {
			String text = tabItems.getJSONObject(i).getString("text");
			String backgroundImage = tabItems.getJSONObject(i).getString("icon");
			
			//tab的LinearLayout的配置
			layouts[i] = (LinearLayout) inflater.inflate(R.layout.tab_item, null);
			
			iv = (ImageView)layouts[i].findViewById(R.id.icon);
			tv = (TextView)layouts[i].findViewById(R.id.text);
			
			iv.setAdjustViewBounds(false);//设定空间是否按照原图片长宽比缩放
			iv.setScaleType(ImageView.ScaleType.CENTER);//设置图片展示类性（缩放）
			iv.setPadding(1,8,1,1);
			if(backgroundImage!=null)
				ImageUtil.getIImageCache().setViewsBackGround(iv, backgroundImage);
			else{
				// With no icon, the image is hidden and the text gets 10 px of vertical padding so
				// the button keeps some height.
				iv.setVisibility(View.GONE);
				tv.setPadding(0, 10, 0, 10);
			}
			layouts[i].setTag(Integer.valueOf(i));
			if(text!=null)
				tv.setText(text);
			else
				tv.setVisibility(View.GONE);
			tv.setGravity(Gravity.CENTER);
			tv.setSingleLine();
			
			
			//字体颜色
			if(tab_text_color!=null){
				// Color.parseColor expects forms like "#RRGGBB" and throws
				// IllegalArgumentException on anything else.
				tv.setTextColor(Color.parseColor(tab_text_color));
			}
			
			//字体大小
			if (tab_text_size != null) {
				// TextView.setTextSize(float) reads the value as scaled pixels, e.g. "12" gives
				// 12sp.
				tv.setTextSize(Float.parseFloat(tab_text_size));
			}
			
			
			layouts[i].setGravity(Gravity.CENTER);
		}
	}
	@Override
	public int getCount() {
		// Equals the number of tab items, which also sets the grid's column count in
		// NativeTabHost.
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

	//点击设置按钮效果
	public void setFocus(int position) {
		Log.d(TAG, "position:"+position);
		int length = layouts.length;
		// An index past the end falls back to the first tab, e.g. position 5 with 4 tabs selects
		// tab 0.
		if (position >= length) {
			position = 0; // 相当于修正
		}
		String selectIcon = null;
		try {
			selectIcon = tabItems.getJSONObject(position).getString("selectIcon");
		} catch (JSONException e) {
		}
		
		String icon = null;
		for (int i = 0; i < layouts.length; i++) {
			if(i == position) 
				continue;
	    	// Removes any selection background left from the previous selection.
	    	layouts[i].setBackgroundDrawable(null);
	    	
			// Assumes the tab_item layout holds the image as child 0 and the text as child 1.
			tv = (TextView) layouts[i].getChildAt(1);
			iv = (ImageView) layouts[i].getChildAt(0); 
			//先恢复其它标签的背景
			try {
				icon = tabItems.getJSONObject(i).getString("icon");
			} catch (JSONException e) {

			}
			// getString gives null for a tab with no "icon" (icon is read again on every pass), so
			// that tab's image is left as it is.
			if(icon!=null){
				ImageUtil.getIImageCache().setViewsBackGround(iv, icon);
			}
			
			
		}
		
		//设置背景颜色
 		if(tab_selected_color!=null){
 	    	// parseColor throws on a malformed colour string.
 	    	layouts[position].setBackgroundColor(Color.parseColor(tab_selected_color));
 		}
 	    //选中标签添加背景图
 		if (tab_selected_image != null) {
 			ImageUtil.getIImageCache().setViewsBackGround(layouts[position], tab_selected_image);
 		}
		
		// Re-fetched because the loop left iv pointing at the last unselected tab.
		iv = (ImageView) layouts[position].getChildAt(0); 

 		if(selectIcon!=null){
 			ImageUtil.getIImageCache().setViewsBackGround(iv, selectIcon);
 		}
 		

		
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 View tempView;
         if (convertView == null){
        	 // Returns the prebuilt layout for this position; a view passed in for reuse is
        	 // returned unchanged.
        	 tempView = layouts[position]; 
         }
         else
        	 tempView = (LinearLayout) convertView;
		return tempView;
	}
	

}
