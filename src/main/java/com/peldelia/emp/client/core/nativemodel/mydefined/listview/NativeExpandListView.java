/*
 * Builds an EmpExpandListView and configures it from the string properties read in render. items
 * holds a JSONArray of groups, each with its children under "subList", and is handed to an
 * ExpandableAdapter together with the templates and the click tags. Group-expand and child-click
 * events are forwarded through EventManager under the model id plus an event name, with the
 * matching item JSON attached. creatUi must run before render or any setter, because they all use
 * nativeView. render must run before appendItems, updateItem and reLoad, which rely on items and
 * adapter.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.listview;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.adapter.ExpandableAdapter;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.core.nativemodel.interf.INativeUIModel;
import com.peldelia.emp.client.uitl.ImageUtil;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Tools;

import java.util.HashMap;
import java.util.Map;

public class NativeExpandListView extends BaseWidgetModel  implements ExpandableListView.OnGroupExpandListener,ExpandableListView.OnChildClickListener {
	public NativeExpandListView(BaseActivity context) {
		super(context);
		this.setType("emp-expandListView");
	}
	private static final long serialVersionUID = 2486164157786101883L;
	private EmpExpandListView nativeView = null;
	private JSONArray items;
	private String expandImg;
	private String unExpandImg;
	private JSONObject templates;
	private ExpandableAdapter adapter;
	/**
	 * Used as a set: the keys are tag names and every value is "". The map is never cleared, so
	 * tags from repeated renders accumulate.
	 */
	private Map<String,String> onClickTags = new HashMap<String,String>();
	public String getExpandImg() {
		return expandImg;
	}

	public String getUnExpandImg() {
		return unExpandImg;
	}

	public void setExpandImg(String expandImg) {
		this.expandImg = expandImg;
	}

	public void setUnExpandImg(String unExpandImg) {
		this.unExpandImg = unExpandImg;
	}

	@Override
	public void creatUi() {
		  nativeView = new EmpExpandListView(context,this.modelId);
		  nativeView.setCacheColorHint(android.R.color.transparent);
		  this.setNativeWidget(nativeView);
		  // Removes the default dividers; the dividerColor, dividerHeight and dividerVisible
		  // properties may restore them later in render.
		  nativeView.setDivider(null);
		  nativeView.setOnGroupExpandListener(this);
		  nativeView.setOnChildClickListener(this);
		  nativeView.setGroupIndicator(null);
	}
	public void render(){
		super.render();
		// The images are read before the items because setItems stamps unExpandImg into each
		// group.
		setExpandImg(getProperty("expandImg"));
		setUnExpandImg(getProperty("unExpandImg"));
		setItems(getProperty("items"));
		setTemplate(getProperty("template"));
		setDividerColor(getProperty("dividerColor"));
		setDividerHeight(getProperty("dividerHeight"));
		setOnClickTags(getProperty("onClickTags"));
		setDividerVisible(getProperty("dividerVisible"));
		setEnablePullDown(getProperty("enablePullDown"));
		setEnablePullUp(getProperty("enablePullUp"));
		String imgPressed = getFinalProperty("itemBackgroundPress");
		setScrollBarStyle(getFinalProperty("scrollBarStyle"));
		nativeView.setCacheColorHint(android.R.color.transparent);
		// This later call overrides the one before it, leaving a cache color hint of 0, which is
		// fully transparent.
		nativeView.setCacheColorHint(0);
		nativeView.setSelector(ImageUtil.getDrawableByState(context, null, imgPressed, null, 10, 10, 10, 10));
		if(nativeView.isEnablePullDown()){
			setHeader(getProperty("header"));
			nativeView.setPullDownEndDistance(Tools.dip2px(context, getProperty("pullDownEndDistance")));
			nativeView.setPullDownDistance(Tools.dip2px(context, getProperty("pullDownDistance")));
		}
		if(nativeView.isEnablePullUp()){
			nativeView.setPullUpEndDistance(Tools.dip2px(context, getProperty("pullUpEndDistance")));
			nativeView.setPullUpDistance(Tools.dip2px(context, getProperty("pullUpDistance")));
			setFooter(getProperty("footer"));
		}
	    if(items==null){
	    	new RuntimeException("listView data 为null");
	    }
	    if(templates==null){
	    	new RuntimeException("listView template为null");
	    }
	    // A new adapter is built on each render, sharing the same items array. setExpandGroup
	    // comes afterwards because it needs the adapter's count.
	    adapter = new ExpandableAdapter(context,items,templates,getModelId(),onClickTags, this);
	    nativeView.setAdapter(adapter);
	    setExpandGroup(getFinalProperty("expandGroup"));
	}
	
	public void appendItems(String jsonData){
		if(jsonData==null){
			return;
		}
		// Expects {"position": ..., "items": [...]}. "bottom" appends; any other or missing
		// position prepends. Example: [A,B] with new [C] on top gives [C,A,B], copied back into
		// the same items array so the adapter's reference stays valid. Nothing notifies the
		// adapter here; reLoad does that. Appended groups do not get expandImg.
		JSONObject jsonObj = JSONObject.parseObject(jsonData);
		String position = JsonUtil.getString(jsonObj,"position");
		JSONArray jsonArrItems = JSONArray.parseArray(JsonUtil.getString(jsonObj,"items"));
		if("bottom".equals(position)){
			items.addAll(jsonArrItems);
		}else{
			jsonArrItems.addAll(items);
			items.clear();
			items.addAll(jsonArrItems);
		}
	}
	
	public void setItems(String jsonData){
		if(jsonData==null){
			return;
		}
		JSONArray jsonArrItems=JSONArray.parseArray(jsonData);
		for (int j = 0; j < jsonArrItems.size(); j++) {
			JSONObject obj = jsonArrItems.getJSONObject(j);
			// Every group starts with the collapsed image. Removing and adding at j keeps the
			// group order.
			obj.put("expandImg", unExpandImg);
			jsonArrItems.remove(j);
			jsonArrItems.add(j, obj);
		}
        items=jsonArrItems;
        // On the first render the adapter does not exist yet; it is built afterwards from items.
        if(adapter!=null){
        	adapter.setDatas(jsonArrItems);
        }
	}


	public void updateItem(String jsonData){
		JSONObject json = JSONObject.parseObject(jsonData);
		// getIntValue yields 0 for a missing key. Example: group 1, row 2 replaces the third child
		// in the second group's subList.
		int group=json.getIntValue("group");
		int row=json.getIntValue("row");
		JSONObject jItem = json.getJSONObject("item");
		JSONArray jsonArr=items.getJSONObject(group).getJSONArray("subList");
		jsonArr.remove(row);
		jsonArr.add(row, jItem);
		if(adapter!=null){
			adapter.setDatas(items);
			adapter.notifyDataSetChanged();
		}
	}
	
	public void setTemplate(String data){
		// An empty value keeps the previous templates.
		if(Tools.isStrEmpty(data)){
			return;
		}
		templates=JSONObject.parseObject(data);
	}
	
	public void reLoad(){
		adapter.notifyDataSetChanged();
	}
	
	public JSONArray getItems() {
		return items;
	}

	public void setItems(JSONArray items) {
		// Only swaps the reference; the adapter is not updated and no expandImg is stamped.
		this.items = items;
	}
	
	public void setExpandGroup(String groupPosition){
		if(!Tools.isStrEmpty(groupPosition)){
			int curPosition = nativeView.getCount();
			int position = Integer.parseInt(groupPosition);
			// Example: "2" with a count of 3 gives 3 <= 3, so group 2 expands. A non-numeric
			// string makes parseInt throw.
			if((position+1)<=curPosition){
				nativeView.expandGroup(position);
			}
		}
	}
	   
	/**
	 * 展开事件
	 */
	@Override
	public void onGroupExpand(int groupPosition) {
		// Fires only on expand, not on collapse, and sends the group's JSON.
		EventManager.callBack(context, getModelId()+"onGroupItemClick", groupPosition,"groupListView" ,items.get(groupPosition));
	}
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		
		EventManager.callBack(context, 
				getModelId()+"onChildItemClick", 
				groupPosition, childPosition,"childListView" ,getChild(groupPosition, childPosition));
		// Returning true marks the click as handled, so the list runs no default handling.
		return true;
	}
	
	public JSONObject getChild( int groupPosition,int childPosition){
		JSONObject group = items.getJSONObject(groupPosition);
		if(group!=null){
			JSONArray childList = group.getJSONArray("subList");
			if(childList!=null){
				return childList.getJSONObject(childPosition);
			}
		}
		// Also reached when the group has no "subList".
		return null;
	}
	public String getModelByTag(String jsonObjData){
		JSONObject data = JSONObject.parseObject(jsonObjData);
		String groupPos = data.getString("group");
		String childPos = data.getString("row");
		String tagId = data.getString("tag");
		// The key joins tag, then row, then group. Example: "btn", "2", "0" gives "btn20".
		return context.getObjectByKey(tagId+childPos+groupPos).getType();
	}
	
	public void setDividerHeight(String height){
		if(Tools.isStrEmpty(height)){
			return;
		}
		// The height is a pixel count.
		nativeView.setDividerHeight(Integer.parseInt(height));
	}
	
	public void setDividerColor(String color) {
		if(Tools.isStrEmpty(color)){
			return;
		}
		// Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
		// IllegalArgumentException otherwise.
		nativeView.setDivider(new ColorDrawable(Color.parseColor(color)));
	}
	
	public void setDividerImage(String img) {
		if(Tools.isStrEmpty(img)){
			return;
		}
		Bitmap bitMap = ImageUtil.getIImageCache().getBitmapFromLocal(img, context,true);
		// A missing local image leaves the divider unchanged.
		if(bitMap==null){
			return;
		}
		nativeView.setDivider(ImageUtil.bitmap2Drawable(bitMap));
	}

	
	private void setOnClickTags(String data) {
		if(Tools.isStrEmpty(data)){
			return;
		}
		JSONArray arrTags=JSONArray.parseArray(data);
		if(arrTags==null){
			return;
		}
		for (int i = 0; i < arrTags.size(); i++) {
			onClickTags.put(arrTags.getString(i),"");
		}
	}
	
	public void setEnablePullDown(String isEnable){
		if(Tools.isStrEmpty(isEnable)){
			return;
		}
		// Only "true" acts; "false" does not turn off a pull that was already enabled.
		if("true".equals(isEnable)){
			nativeView.setEnablePullDown(true);
		}
	}
	
	public void setDividerVisible(String isEnable){
		if(Tools.isStrEmpty(isEnable)){
			return;
		}
		// render calls this after dividerColor and dividerHeight, so "true" or "false" overrides
		// them with a 1px black line or no divider.
		if("true".equals(isEnable)){
			nativeView.setDivider(new ColorDrawable(Color.BLACK));
			nativeView.setDividerHeight(1);
		}
		if("false".equals(isEnable)){
			nativeView.setDivider(null);
		}
	}
	public void setEnablePullUp(String isEnable){
		if(Tools.isStrEmpty(isEnable)){
			return;
		}
		if("true".equals(isEnable)){
			nativeView.setEnablePullUp(true);
		}	
	}
	
	public void setFooter(String jsonData){
		if(Tools.isStrEmpty(jsonData)){
			return;
		}
		JSONObject jsonData1 = JSONObject.parseObject(jsonData);
		if(jsonData1==null){
			return;
		}
		INativeUIModel model = context.createUIModel(jsonData1);
		// The widget starts with a height of 0.
		model.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		model.render();
		nativeView.addFooterView(model.getNativeWidget());
	}
	
	public void setHeader(String jsonData){
		if(Tools.isStrEmpty(jsonData)){
			return;
		}
		JSONObject jsonData1 = JSONObject.parseObject(jsonData);
		if(jsonData1==null){
			return;
		}
		INativeUIModel model = context.createUIModel(jsonData1);
		model.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		model.render();
		// render adds the header before setAdapter, which older Android versions require for
		// header views.
		nativeView.addHeaderView(model.getNativeWidget());
	}
	
	public void setScrollBarStyle(String scrollBarStyle){
		if((Tools.isStrEmpty(scrollBarStyle))){
			return;
		}
		if("always".equals(scrollBarStyle)){
			// 600000 ms (ten minutes) of fade delay keeps the bar visible in practice.
			this.nativeView.setScrollBarFadeDuration(10*60*1000);
		}else if ("auto".equals(scrollBarStyle)){
			this.nativeView.setHorizontalScrollBarEnabled(true);
			this.nativeView.setVerticalScrollBarEnabled(true);
		}else{
			this.nativeView.setHorizontalScrollBarEnabled(false);
			this.nativeView.setVerticalScrollBarEnabled(false);
		}
	}
	@Override
	public String getValue() {
		// The widget has no single value: get returns null and set ignores its input.
		return null;
	}

	@Override
	public void setValue(String value) {
		
	}
}
