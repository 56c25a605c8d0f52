/*
 * Builds a tab widget from the "tabItems" JSON property: a bottom GridView shows one button per
 * item through TabBtnAdapter, and a TabHost holds one GroupActivity1 page per item, opened with
 * that item's "pageUrl". creatUi must run before render, because render reads nativeView and
 * tabHost. render parses the items and the selected index, builds the grid, registers the tabs,
 * then highlights the selected one. Clicking a grid cell repaints the highlight and switches the
 * TabHost by tag; selectTabId holds the current index as a string.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.tabhost;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.R;
import com.peldelia.emp.client.core.activitys.GroupActivity1;
import com.peldelia.emp.client.core.component.exception.AppException;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.uitl.ImageUtil;

public class NativeTabHost extends BaseWidgetModel {

	private TabHost tabHost;
	private View nativeView = null;
	private GridView gvBottomBar;
	private TabBtnAdapter mAdapter;
	private String tabTag;
	private LayoutInflater mInflater;
	private String selectTabId;
	private JSONArray tabItems;
	private static final long serialVersionUID = 1L;
	
	public NativeTabHost(BaseActivity context) {
		super(context);
		setType("Tab");
		// Tags are this instance's toString plus the index (e.g. tabTag+"2"), so tags from two tab
		// hosts never collide.
		tabTag = this.toString();
	}
	
	@Override
	public void creatUi(){
		mInflater = LayoutInflater.from(context);
		nativeView = mInflater.inflate(R.layout.tabhost, null);
		tabHost = (TabHost) nativeView.findViewById(R.id.tabhost);
		setNativeWidget(nativeView);
	}
	@Override
	public void render() {
		super.render();
		try{
			tabItems = JSONArray.parseArray(getProperty("tabItems"));
			selectTabId = getProperty("selectTabId");	
			// With no "selectTabId" property the first tab is selected.
			if(selectTabId==null){
				selectTabId ="0";
			}
		}catch(JSONException e){
			e.printStackTrace();
			AppException.raise("tabItems failed!!!!");
		}
		// Order matters: shwoTabItems creates mAdapter, which SwitchActivity needs, and
		// setupIntent must add the tabs before one can be made current.
		shwoTabItems();
		setupIntent();
		// parseInt throws NumberFormatException if the property is not a plain integer.
		SwitchActivity(Integer.parseInt(selectTabId));  
		
	}
	


	private void shwoTabItems() {
		gvBottomBar = (GridView)nativeView.findViewById(R.id.gridview);
		String menueBackground = getFinalProperty("menueBackground");
		if(menueBackground!=null){
			ImageUtil.getIImageCache(context).setViewsBackGround(gvBottomBar, menueBackground);
		}
		String menueBackgroundColor = getFinalProperty("menueBackgroundColor");
		if(menueBackgroundColor !=null){
			gvBottomBar.setBackgroundColor(Color.parseColor(menueBackgroundColor));
		}
		// One column per item puts every button in a single row, e.g. 4 items give 4 columns.
		gvBottomBar.setNumColumns(tabItems.size());
		// A transparent selector hides the grid's own press highlight; TabBtnAdapter.setFocus
		// draws the selection instead.
		gvBottomBar.setSelector(new ColorDrawable(Color.TRANSPARENT)); 
		gvBottomBar.setGravity(Gravity.CENTER);
		gvBottomBar.setVerticalSpacing(0);  
		String backgroundSelImage = getFinalProperty("backgroundSelImage");
		String backgroundSelColor = getFinalProperty("backgroundSelColor");

		//字体颜色
		String textColor = getFinalProperty("textColor");
		//字体大小
		String textSize = getFinalProperty("textSize");
		mAdapter = new TabBtnAdapter(getContext(), tabItems,backgroundSelImage, backgroundSelColor,textColor,textSize);  
		 gvBottomBar.setAdapter(mAdapter);
		 gvBottomBar.setOnItemClickListener(new ItemClickEvent());


		
	}
	private void setupIntent() {
		
		tabHost = (TabHost) tabHost.findViewById(R.id.tabhost);
		// TabHost.setup with an activity manager is required before tabs whose content is an
		// Intent can be added.
		tabHost.setup(getContext().getMactivityGroup()); 
		TabHost localTabHost = this.tabHost;
		
		for(int i = 0; i < tabItems.size(); i++){
			String url = null;
			Intent intent = new Intent(context, GroupActivity1.class);
			try {
				url = tabItems.getJSONObject(i).getString("pageUrl");
			} catch (JSONException e) {
				e.printStackTrace();	
			}
			
			if (url != null) {
				intent.putExtra("url", url);
			}	
			// Only the initially selected tab's intent receives the "jsonData" extra; the others
			// get just the url.
			if(i == Integer.parseInt(selectTabId))
				intent.putExtra("jsonData",context.getParams_2());
		    // Indicator labels are "t0", "t1", …; switching always goes through the tags built
		    // from tabTag.
		    localTabHost.addTab(buildTabSpec(tabTag+i, "t"+i, intent));
	
		}
		
		if(selectTabId!=null){
			localTabHost.setCurrentTabByTag(tabTag+selectTabId);
		}else{
			localTabHost.setCurrentTabByTag(tabTag+"0");
		}
		
		
	}
	private TabSpec buildTabSpec(String tag, String resLabel, final Intent content) {

		return this.tabHost.newTabSpec(tag).setIndicator(resLabel).setContent(content);
	}

	//选择页签
	public void SwitchActivity(int position) {
		selectTabId =position+"";
		mAdapter.setFocus(position);
	}
	
	/**
	 * Grid position equals tab index, because the grid cells and the tabs are both built from
	 * tabItems in the same order.
	 */
	class ItemClickEvent implements OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View arg1, int position,
				long arg3) {
			SwitchActivity(position);
			tabHost.setCurrentTabByTag(tabTag+position);
		}
		
	}


	/**
	 * No value is held: setValue ignores its input and getValue returns null.
	 */
	@Override
	public void setValue(String value) {
		
	}

	@Override
	public String getValue() {
		return null;
	}


	

	
	public String getSelectTabId() {
		return selectTabId;
	}

	public void setSelectTabId(String selectTabId) {
		this.selectTabId = selectTabId;
	}

	

}
