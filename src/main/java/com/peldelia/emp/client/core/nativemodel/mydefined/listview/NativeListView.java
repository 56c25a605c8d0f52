/*
 * Wraps a native Android list in a widget model that is configured from string and JSON properties
 * and reports row taps, long presses, scrolling and refreshes back through EventManager under
 * event names prefixed with the model id. creatUi must run before render: it picks one of two
 * modes by whether a refreshType property exists and stores that choice in the global
 * Define.isNewListViewFresh. In one mode the list is the inner ListView of a
 * PullToRefreshListView; in the other it is an EmpListView wrapped in a snapshot layout. Nearly
 * every later method reads that flag again at call time to choose between newNativeView and
 * nativeView, so the flag must still match the mode this instance was built in. Rows come from the
 * shared items array, and a ListViewAdapter combines them with the templates and onClickTags. In
 * side-bar mode the items are first sorted by the pinyin first letter of each name.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.listview;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.adapter.ListViewAdapter;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativeAbility.wps.Define;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.core.nativemodel.interf.INativeUIModel;
import com.peldelia.emp.client.core.pulltorefresh.library.PullToRefreshBase;
import com.peldelia.emp.client.core.pulltorefresh.library.PullToRefreshBase.Mode;
import com.peldelia.emp.client.core.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.peldelia.emp.client.core.pulltorefresh.library.PullToRefreshListView;
import com.peldelia.emp.client.core.result.ResultUtil;
import com.peldelia.emp.client.core.slider.CharacterParser;
import com.peldelia.emp.client.core.slider.PinyinComparator;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.DateStyle;
import com.peldelia.emp.client.uitl.DateUtil;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.ImageUtil;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.ResourceUtil;
import com.peldelia.emp.client.uitl.Tools;
import com.peldelia.emp.client.uitl.debug.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ListView的模型
 */
public class NativeListView extends BaseWidgetModel {
	/**
	 * Maps a sort letter (A–Z or "#") to the index, stored as a decimal string, of the first
	 * sorted item carrying it. Only dealDataForSideBar builds it, so it stays null until side-bar
	 * items are set.
	 */
	private HashMap<String,String> firstPositionLetter;
	private static final long serialVersionUID = 2486164157786101883L;
	/**
	 * items
	 */
	private JSONArray items = new JSONArray();

	/**
	 * template
	 */
	private JSONObject templates = null;
	/**
	 * 行索引的偏移量。
	 */
	private int rowIndexOffset = 0;

	/**
	 * Root view returned by getNativeWidget. In pull-to-refresh mode it contains the
	 * pull_refresh_list view; otherwise it receives the snapshot wrapper and any header from
	 * setHeader.
	 */
	private ListViewContainer container = null;
	
	/**
	 * Can only be switched on. It must be set before setItems runs, because setItems reads it to
	 * choose the sorting path; render calls setSideBar first for that reason.
	 */
	private boolean enableSideBar = false;
	
	/**
	 * ListViewAdapter
	 */
	ListViewAdapter adapter = null;
	/**
	 * 原生控件。
	 */
	EmpListView nativeView = null;
	/**
	 * The inner list of mPullRefreshListView, used only when the flag is true. nativeView serves
	 * the other mode, and whichever list belongs to the other mode stays null.
	 */
	ListView newNativeView = null;
	PullToRefreshListView mPullRefreshListView = null;

	// 分割线是否可见
	private boolean isDividerVisible = false;
	/**
	 * Default colour used by setDividerVisible until setDividerColor stores a real one. render
	 * calls setDividerVisible before setDividerColor, so a configured colour is applied by the
	 * second call.
	 */
	private String dividerColor = "#000000";
	/**
	 * Used as a set of tag names; the values are always empty strings. Every adapter built here is
	 * handed this map.
	 */
	private Map<String, String> onClickTags = new HashMap<String, String>();
	

	public NativeListView(BaseActivity context) {
		super(context);
		super.setType("emp-listView");
	}

	@Override
	public void creatUi() {
		// The mode is decided only by whether the property exists, so any refreshType value, even
		// an unrecognised one, selects the pull-to-refresh layout.
		if (getProperty("refreshType") != null) {
			Define.isNewListViewFresh = true;
		} else {
			Define.isNewListViewFresh = false;
		}
		Log.d("Define.isNewListViewFresh",
				String.valueOf(Define.isNewListViewFresh));
		// 使用自定义的容器。
		// 内置了头、尾。
		container = new ListViewContainer(context);
		if (Define.isNewListViewFresh) {
			// The pull-to-refresh view is taken from the container's inflated layout by resource
			// id. Refresh stays disabled until setRefreshType in render picks a direction.
			mPullRefreshListView = (PullToRefreshListView) container
					.findViewById(ResourceUtil.getId(context,
							"pull_refresh_list"));
			// 设置刷新模式
			mPullRefreshListView.setMode(Mode.DISABLED);
			// Any exception while setting up the inner list is printed and swallowed, and the
			// container is still installed as the native widget.
			try {
				newNativeView = mPullRefreshListView.getRefreshableView();
				// 设置背景色为透明
				newNativeView.setCacheColorHint(android.R.color.transparent);
				// 设置选择背景
				String itemBackgroundPress = getFinalProperty("itemBackgroundPress");
				// Builds the pressed-state selector from the itemBackgroundPress property; the
				// same call is repeated in the other branch.
				Drawable selector = ImageUtil.getDrawableByState(context, null,
						itemBackgroundPress, null, 10, 10, 10, 10);
				newNativeView.setSelector(selector);
			} catch (Exception e) {
				System.out.println(e.toString());
			}

			setNativeWidget(container);

		} else {
			// Legacy mode: the list is created in code with this model's id rather than taken from
			// a layout.
			container.setOrientation(com.peldelia.emp.client.core.nativemodel.mydefined.listview.ListViewContainer.VERTICAL);
			nativeView = new EmpListView(context, this.modelId);
			container.listviewBody = nativeView;
			nativeView.setCacheColorHint(android.R.color.transparent);
			setNativeWidget(container);

			nativeView.setCacheColorHint(Color.TRANSPARENT);
			// 设置选择背景
			String itemBackgroundPress = getFinalProperty("itemBackgroundPress");
			Drawable selector = ImageUtil.getDrawableByState(context, null,
					itemBackgroundPress, null, 10, 10, 10, 10);
			nativeView.setSelector(selector);

			// 此处用container.snapshot包裹列表，作截屏使用。
			container.listviewBody.setDrawingCacheEnabled(true);

			container.snapshot = new LinearLayout(context);
			LinearLayout.LayoutParams snapMarent = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			((LinearLayout) container.snapshot).setLayoutParams(snapMarent);
			((LinearLayout) container.snapshot)
					.addView(nativeView, new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT));
			// The wrapper is added to the container in place of the bare list, so the snapshot
			// layout holds the list as its only child.
			container.addView(container.snapshot);

			nativeView.container = container;
		}
	}
	/**
	 * 在此方法中处理一些在super.render()方法之后或者有前后依赖关系的
	 * 其他的属性可以在其他的set方法中处理
	 */
	@Override
	public void render() {
		// super.render applies the base properties first; everything below depends on the views
		// created in creatUi.
		super.render();
		if(Define.isNewListViewFresh){
			// Both the header and bottom settings write to the same loading-layout proxy, so
			// wherever both give a value, the bottom setting, applied second, wins.
			setBackgroundColor(getProperty("backgroundColor"));
			setRefreshType(getProperty("refreshType"));
			setHeaderSetting(getProperty("headerSetting"));
			setBottomSetting(getProperty("bottomSetting"));
			
			mPullRefreshListView
			.setOnRefreshListener(new OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(
						PullToRefreshBase<ListView> refreshView) {
					String label = "最后更新: "
							+ DateUtil.DateToString(new Date(),
									DateStyle.YYYY_MM_DD_HH_MM_CN);
					// 设置最后刷新时间
					refreshView.getLoadingLayoutProxy()
							.setLastUpdatedLabel(label);
					// 执行刷新
					new GetDataTask().execute();

				}
			});

		}else{
			// The pull flags must be set first because the isEnablePullDown/isEnablePullUp checks
			// below read them.
			setEnablePullDown(getProperty("enablePullDown"));
			setEnablePullUp(getProperty("enablePullUp"));
			if(nativeView.isEnablePullDown()){
				setHeader(getProperty("header"));
				// The distance properties are given in dp and converted to pixels for the device.
				nativeView.setPullDownEndDistance(Tools.dip2px(context,
						this.getProperty("pullDownEndDistance")));
				nativeView.setPullDownDistance(Tools.dip2px(context,
						this.getProperty("pullDownDistance")));
			}
			if(nativeView.isEnablePullUp()){
				nativeView.setPullUpEndDistance(Tools.dip2px(context,
						this.getProperty("pullUpDistance")));
				nativeView.setPullUpDistance(Tools.dip2px(context,
						this.getProperty("pullUpEndDistance")));
				setFooter(getProperty("footer"));
			}
		}
		setScrollBarStyle(getFinalProperty("scrollBarStyle"));
		// listview中的配置属性。
		setSideBar(getProperty("enableSideBar"));
		// Items are set before the template. setTemplate creates an adapter only when none exists
		// yet, and that adapter is handed this same items array.
		setItems(getProperty("items"));
		setTemplate(getProperty("template"));
		setDividerVisible(getProperty("dividerVisible"));
		setDividerColor(getProperty("dividerColor"));
		setDividerHeight(getProperty("dividerHeight"));
		setOnClickTags(getProperty("onClickTags"));
		
		// 设置缓存背景色为透明
		if(Define.isNewListViewFresh){
			newNativeView.setCacheColorHint(Color.TRANSPARENT);
		}else{
			
			nativeView.setCacheColorHint(Color.TRANSPARENT);

		}
		if (templates == null) {
			new RuntimeException("listView template为null");
		}
		// 首次进入，模板未定，无法生成列表
		if(Define.isNewListViewFresh){
			// Whenever a template is known, a new adapter replaces the one setTemplate may just
			// have created, so the current onClickTags are included.
			if (templates != null) {
				adapter = new ListViewAdapter(context, items, templates,
						getModelId(), onClickTags,this);
				newNativeView.setAdapter(adapter);
			}
		}else{
			if (templates != null) {
				adapter = new ListViewAdapter(context, items, templates,
						getModelId(), onClickTags,this);
				nativeView.setAdapter(adapter);
			}

		}
			
		// Runs after the adapter is attached so the position refers to loaded rows; in side-bar
		// mode the value is a letter rather than an index.
		setSelection(getProperty("selection"));
	
		if(Define.isNewListViewFresh){
			newNativeView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The pull-to-refresh list counts a row before the data, so one is subtracted:
					// tapping position 3 with offset 0 reports row 2. Positions past the last
					// item, such as footer rows, are ignored.
					int rowIndex = position - 1 + rowIndexOffset;
					if (items.size() <= rowIndex) {
						return;
					}

					// Passes the row index, the type tag "LISTVIEWROW" and the row's JSON object
					// to the handler registered as modelId + "onItemClick".
					EventManager.callBack(context, getModelId() + "onItemClick",
							(Integer) rowIndex, "LISTVIEWROW",
							items.get(rowIndex));
				}
			});
			newNativeView
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

						@Override
						public boolean onItemLongClick(AdapterView<?> parent,
								View view, int position, long id) {
							int rowIndex = position - 1 + rowIndexOffset;
							if (items.size() <= rowIndex) {
								return false;
							}
							// The long press is consumed only for data rows; for rows past the
							// items it returns false so normal handling continues.
							EventManager.callBack(context, getModelId()
									+ "onItemLongClick", (Integer) rowIndex,
									"LISTVIEWROW", items.get(rowIndex));
							// 返回true表示已消费长按事件
							return true;
						}

					});
			// listview滚动时回调JS
			newNativeView.setOnScrollListener(new OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					com.peldelia.emp.client.debug.Log.d("scroll", "--------scroll");
					// Fires on every scroll state change (start, fling, idle) rather than for each
					// scroll movement; the onScroll body is empty.
					EventManager.callBack(context, getModelId() + "onScroll",
							"");
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
				}
			});
		}else{
			nativeView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// No header row is subtracted in this mode, because setHeader adds the header
					// to the container rather than to the list, so position 0 is the first item.
					int rowIndex = position + rowIndexOffset;
					if (items.size() <= rowIndex) {
						return;
					}

					EventManager.callBack(context, getModelId() + "onItemClick",
							(Integer) rowIndex, "LISTVIEWROW",
							items.get(rowIndex));
				}
			});
			nativeView
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

						@Override
						public boolean onItemLongClick(AdapterView<?> parent,
								View view, int position, long id) {
							int rowIndex = position + rowIndexOffset;
							if (items.size() <= rowIndex) {
								return false;
							}
							EventManager.callBack(context, getModelId()
									+ "onItemLongClick", (Integer) rowIndex,
									"LISTVIEWROW", items.get(rowIndex));
							// 返回true表示已消费长按事件
							return true;
						}

					});
			// listview滚动时回调JS
			nativeView.setOnScrollListener(new OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					com.peldelia.emp.client.debug.Log.d("scroll", "--------scroll");
					EventManager.callBack(context, getModelId() + "onScroll",
							"");
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
				}
			});
		}
	}

	
	/**
	 * 设置刷新类型
	 * */
	private void setRefreshType(String value) {
		// A value that is not pullUp, pullDown or all leaves the mode unchanged, which is DISABLED
		// from creatUi.
		if(value !=null){
			if(value.equals("pullUp")){
				mPullRefreshListView.setMode(Mode.PULL_FROM_END);
			}else if(value.equals("pullDown")){
				mPullRefreshListView.setMode(Mode.PULL_FROM_START);
			}else if(value.equals("all")){
				mPullRefreshListView.setMode(Mode.BOTH);
			}
		}else{
			mPullRefreshListView.setMode(Mode.DISABLED);
		}
	
	}
	/**
	 * 设置头部刷新的样式
	 * @param value json：style、title(pulling、ready、refreshing)、img
	 */
	private void setHeaderSetting(String value) {
		setHeaderAndBottomSeting(value);
	}

	/**
	 * 设置底部刷新样式
	 * @param value json：style、title(pulling、ready、refreshing)、img
	 */
	private void setBottomSetting(String value) {
		setHeaderAndBottomSeting(value);
	}
	/**
	 * 设置刷新提示的样式、文字和图标
	 * @param value
	 */
	private void setHeaderAndBottomSeting(String value){
		// Expected JSON: style, title with pulling/ready/refreshing, and img. The title object is
		// read without a null check, so it must be present.
		if(value == null){
			return;
		}
		JSONObject json = JSONObject.parseObject(value);
		String style = json.getString("style");
		JSONObject title = json.getJSONObject("title");
		String pulling = title.getString("pulling");
		String ready = title.getString("ready");
		String refreshing = title.getString("refreshing");
		String img = json.getString("img");
		
				// Style chooses which of label and image are shown; any other style string leaves
				// visibility unchanged.
				if(style != null){
					if(style.equals("img|title")){
						mPullRefreshListView.getLoadingLayoutProxy().setLabelShowOrHide(true);
						mPullRefreshListView.getLoadingLayoutProxy().setImageShowOrHide(true);
					}else if(style.equals("img")){
						mPullRefreshListView.getLoadingLayoutProxy().setLabelShowOrHide(false);
						mPullRefreshListView.getLoadingLayoutProxy().setImageShowOrHide(true);
					}else if(style.equals("title")){
						mPullRefreshListView.getLoadingLayoutProxy().setLabelShowOrHide(true);
						mPullRefreshListView.getLoadingLayoutProxy().setImageShowOrHide(false);
					}
				}
				
				
				if(pulling != null){
					mPullRefreshListView.getLoadingLayoutProxy().setPullLabel(pulling);
				}
				
				if(refreshing != null){
					mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel(refreshing);
				}
				
				if(ready != null){
					mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel(ready);
				}
				
				// The icon is resolved through getLocalIcon; if no bitmap loads, the default
				// loading drawable stays.
				if(img != null){
					Bitmap bitmap = getLocalIcon(img);
					if(bitmap != null){
						mPullRefreshListView.getLoadingLayoutProxy().setLoadingDrawable(ImageUtil.bitmap2Drawable(bitmap));
					}
				}
				
		}

	
	/**
	 * 从本地获取icon
	 * */
	private Bitmap getLocalIcon(String iconUrl) {
		// Resolves the name to a resource path; if no file exists there, it falls back to the
		// asset path form. The bitmap is then loaded through the shared image cache.
		String convertToAssetPath = ResourceManager
				.getResourcePathFormRes(iconUrl);
		if (!FileUtil.isFileExist(convertToAssetPath)) {
			convertToAssetPath = ResourceManager
					.convertToAssetPath(convertToAssetPath);
		}
		return ImageUtil.getIImageCache().getBitmapFromLocal(
				convertToAssetPath, context, true);
	}
	/**
	 * 设置是否启动右边导航条
	 *  @param value
	 */
	private void setSideBar(String value) {
		// Empty or non-"true" values leave the current setting as it is.
		if(Tools.isStrEmpty(value)){
			return;
		}
		if("true".equals(value)){
			enableSideBar = true;
		}
	}
	/**
	 * 获取是否启动右边导航条
	 */
	public boolean getEnableSideBar() {
		return enableSideBar;
	}
	/**
	 * 设置点击事件的tag
	 * @param value
	 */
	private void setOnClickTags(String value) {
		// Tags are added to the map without clearing it, so repeated calls accumulate and
		// duplicate names collapse into one key.
		if(Tools.isStrEmpty(value)){
			return;
		}
		JSONArray onClickTagArray = JSONArray.parseArray(value);
		if(onClickTagArray == null){
			return;
		}
		for(int i = 0 ; i < onClickTagArray.size(); i++){
			this.onClickTags.put(onClickTagArray.getString(i),"");
		}
	
	}
	/**
	 * 添加设置要点击的数据
	 * 
	 * @param json
	 */
	public void addOnClickTags(String json) {
		// Unlike setOnClickTags, this also rebuilds and reattaches the adapter so the new tags
		// take effect on the shown list; it relies on templates already being set.
		if (Tools.isStrEmpty(json)) {
			return;
		}

		JSONArray onClickTagArray = JSONArray.parseArray(json);
		if (onClickTagArray == null)
			return;
		for (int i = 0; i < onClickTagArray.size(); i++) {
			onClickTags.put(onClickTagArray.getString(i), "");
		}

		adapter = new ListViewAdapter(context, items, templates, getModelId(),
				onClickTags,this);
		if(Define.isNewListViewFresh){
			newNativeView.setAdapter(adapter);
		}else{
			nativeView.setAdapter(adapter);
		}
	

	}

	/**
	 * 设置item
	 * 
	 * @param json
	 */
	public void setItems(String json) {
		// A null value keeps the current rows. Otherwise the same JSONArray object is cleared and
		// refilled rather than replaced, so an adapter built around it keeps seeing this array.
		if (json == null) {
			return;
		}
		items.clear();
		if(!enableSideBar){
			items.addAll(JSONArray.parseArray(json));
		}else{
			//是右边导航条，需要特殊处理一下数据获取
			dealDataForSideBar(json);
		}
	}
	/**
	 * listview实现侧边导航栏重新整理json串，实现排序等操作
	 * @param json
	 */
	private void dealDataForSideBar(String json) {
		// For each item, the "name" is converted to pinyin and its first character upper-cased.
		// A–Z stays as the letter, anything else becomes "#", and the result is written as
		// "_sortLetter" into the item object itself. The items are then sorted and the first index
		// of each letter is recorded.
		DebugLog.timestamp("begin sidebar deal");
		List<JSONObject> jsonArraySidebarHelp = new ArrayList<JSONObject>();
		final JSONArray jsonarray = JSONArray.parseArray(json);
		JSONArray jsonaryTemp = new JSONArray();
		String name;
		CharacterParser characterParser;
		String tempSortLetter = "";
		PinyinComparator pinyinComparator = new PinyinComparator();
		String tempFirstLetter;
		characterParser = CharacterParser.getInstance();
		for (int j = 0; j < jsonarray.size(); j++) {
			JSONObject jsonTemp = jsonarray.getJSONObject(j);
			JSONObject sortjsonTemp;
			name = jsonTemp.getString("name");
			
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(name);
			String sortString = pinyin.substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				tempFirstLetter = sortString.toUpperCase();
			} else {
				tempFirstLetter = "#";
			}
			//重新组装为数组排序使用
			sortjsonTemp =  jsonarray.getJSONObject(j);
			sortjsonTemp.put("_sortLetter", tempFirstLetter);
			
			jsonArraySidebarHelp.add(sortjsonTemp);
			
		}
		
		 // Rebuilt on every call, so letters from an earlier item set do not survive.
		 firstPositionLetter = new HashMap<String, String>();
		//生成有效的并排序的数组
		Collections.sort(jsonArraySidebarHelp, pinyinComparator);
		for (int m = 0; m < jsonArraySidebarHelp.size(); m++) {
			
			String strTemp = jsonArraySidebarHelp.get(m).getString("_sortLetter");
			// Records the index where each run of equal letters begins. For sorted letters A, A,
			// B, # this gives A→"0", B→"2", #→"3". If a letter's items were not contiguous, a
			// later run would overwrite the entry with its own start.
			if(!strTemp.equals(tempSortLetter)){
				firstPositionLetter.put(strTemp, m+"");
				tempSortLetter = strTemp;
			}
			jsonaryTemp.add(jsonArraySidebarHelp.get(m));
		}
		
		
		
		
		items.addAll(jsonaryTemp);
		DebugLog.timestamp("end sidebar deal");
	}


	/**
	 * 更新item
	 * 
	 * @param json
	 */
	public void updateItem(String json) {
		// Replaces the row at index "row" with "item" in place; an out-of-range row throws.
		// Nothing notifies the adapter here, so reLoad is needed to show the change.
		JSONObject object = JSONObject.parseObject(json);
		int row = object.getIntValue("row");
		JSONObject item = object.getJSONObject("item");
		items.remove(row);
		items.add(row, item);
	}

	/**
	 * 增加item
	 * 
	 * @param json
	 */
	public void appendItems(String json) {
		// position "bottom" appends. Any other value, including a missing one, prepends: items [a,
		// b] with new [x] become [x, a, b]. The same items object is kept.
		if (json == null) {
			return;
		}

		JSONObject jsonobj = JSONObject.parseObject(json);
		String position = JsonUtil.getString(jsonobj, "position");
		JSONArray jsonarray = JSONArray.parseArray(JsonUtil.getString(jsonobj,
				"items"));
		if ("bottom".equals(position)) {
			items.addAll(jsonarray);
		} else {
			jsonarray.addAll(items);
			items.clear();
			items.addAll(jsonarray);
		}
	}

	/**
	 * 重新加载
	 */
	public void reLoad() {
		// Requires an adapter, which only exists once a template has been set.
		adapter.notifyDataSetChanged();
	}

	/**
	 * 添加模版
	 * 
	 * @param json
	 */
	public void addTemplate(String json) {
		// Always replaces the template and rebuilds the adapter, whereas setTemplate builds one
		// only if none exists.
		if (Tools.isStrEmpty(json)) {
			return;
		}

		templates = JSONObject.parseObject(json);
		adapter = new ListViewAdapter(context, items, templates, getModelId(),
				onClickTags,this);
		if(Define.isNewListViewFresh){
			newNativeView.setAdapter(adapter);
		}else{
			nativeView.setAdapter(adapter);
		}
	}

	/**
	 * 设置模版
	 * 
	 * @param json
	 */
	public void setTemplate(String json) {
		// If an adapter already exists, the new template is stored but not applied to the list
		// until something rebuilds the adapter.
		if (Tools.isStrEmpty(json)) {
			return;
		}

		templates = JSONObject.parseObject(json);
		
		if(adapter == null){
			adapter = new ListViewAdapter(context, items, templates, getModelId(),
					onClickTags,this);
			if(Define.isNewListViewFresh){
				newNativeView.setAdapter(adapter);
			}else{
				nativeView.setAdapter(adapter);
			}
		}
	}

	/**
	 * 获取完整的items
	 * 
	 * @return
	 */
	public String getItems() {
		return items.toString();
	}

	/**
	 * 设置完整的items
	 * 
	 * @param json
	 */
	public void setItems(JSONArray json) {
		// Only the field reference is swapped; no adapter is rebuilt here.
		items = json;
	}

	/**
	 * 设置上拉
	 * 
	 * @param value
	 */
	public void setEnablePullUp(String value) {
		// Can only switch pulling on, and only the legacy nativeView is touched.
		if (Tools.isStrEmpty(value)) {
			return;
		}

		if ("true".equals(value)) {
			nativeView.setEnablePullUp(true);
		}
	}

	/**
	 * 根据json中的row和tag返回对应model的类型
	 * 
	 * @return
	 */
	public String getModelByTag(String json) {

		// Looks up the model registered under the key tag + row and returns its type; tag "title"
		// and row "2" use the key "title2".
		JSONObject jsonobj = JSONObject.parseObject(json);

		String row = jsonobj.getString("row");
		String tag = jsonobj.getString("tag");
		return context.getObjectByKey(tag + row).getType();
	}

	/**
	 * 设置下拉
	 * 
	 * @param value
	 */
	public void setEnablePullDown(String value) {
		if (Tools.isStrEmpty(value)) {
			return;
		}

		if ("true".equals(value)) {
			nativeView.setEnablePullDown(true);
		}
	}

	/**
	 * 设置背景颜色
	 * 
	 * @param value
	 */
	@Override
	public void setBackgroundColor(String value) {
		// Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException for
		// unknown values.
		if (Tools.isStrEmpty(value))
			return;
		if(Define.isNewListViewFresh){
			newNativeView.setBackgroundColor(Color.parseColor(value));
		}else{
			nativeView.setBackgroundColor(Color.parseColor(value));
		}
	}

	/**
	 * 设置item之间的高度
	 * 
	 * @param value
	 */
	public void setDividerHeight(String value) {

		if (Tools.isStrEmpty(value)) {
			return;
		}
		if(Define.isNewListViewFresh){
			// The value is parsed as an integer pixel height. In render it runs after the divider
			// calls, so it overrides their height of 1.
			newNativeView.setDividerHeight(Integer.parseInt(value));
		}else{
			nativeView.setDividerHeight(Integer.parseInt(value));
		}
	}

	/**
	 * 设置分割线颜色
	 * 
	 * @param value
	 */
	public void setDividerColor(String value) {
		if (Tools.isStrEmpty(value))
			return;
		dividerColor = value;
		// The colour is applied at once only while dividers are visible; otherwise it is just
		// stored for a later setDividerVisible("true").
		if (isDividerVisible) {
			if(Define.isNewListViewFresh){
				newNativeView.setDivider(new ColorDrawable(Color.parseColor(value)));
				newNativeView.setDividerHeight(1);
			}else{
				nativeView.setDivider(new ColorDrawable(Color.parseColor(value)));
				nativeView.setDividerHeight(1);
			}
		
		}
	}

	/**
	 * 设置分界线
	 * 
	 * @param value
	 */
	public void setDividerImage(String value) {
		if (Tools.isStrEmpty(value))
			return;
		// The path is handed to the image cache as given; a failed load leaves the current
		// divider.
		Bitmap bitmap = ImageUtil.getIImageCache().getBitmapFromLocal(value,
				context, true);
		if (bitmap == null) {
			return;
		}
		if(Define.isNewListViewFresh){
			
			newNativeView.setDivider(ImageUtil.bitmap2Drawable(bitmap));
		}else{
			
			nativeView.setDivider(ImageUtil.bitmap2Drawable(bitmap));
		}
	}

	/**
	 * 设置item之间的分割线是否显示
	 * 
	 * @param value
	 */
	public void setDividerVisible(String value) {
		if (Tools.isStrEmpty(value))
			return;
		// Only "true" and "false" act; other values change nothing. Showing the divider uses the
		// stored colour and a height of 1.
		if ("true".equals(value)) {

			isDividerVisible = true;
			if (Define.isNewListViewFresh) {

				newNativeView.setDivider(new ColorDrawable(Color
						.parseColor(dividerColor)));
				newNativeView.setDividerHeight(1);
			} else {

				nativeView.setDivider(new ColorDrawable(Color
						.parseColor(dividerColor)));
				nativeView.setDividerHeight(1);
			}

		}
		if ("false".equals(value)) {
			isDividerVisible = false;
			if (Define.isNewListViewFresh) {
				newNativeView.setDivider(null);
			} else {
				nativeView.setDivider(null);
			}

		}
	}
	/**
	 * 设置默认的选择（侧边导航栏时按首字母定位）
	 * @param position
	 */
	public void setSelection(String position){
		if (Tools.isStrEmpty(position)){
			return;
		}
		if(enableSideBar){
			// In side-bar mode the value is a letter key, and the list jumps to the first row
			// recorded for that letter; unknown letters are ignored.
			String tempPos = firstPositionLetter.get(position);
			if(tempPos == null ){
				return;
			}
			if("".equals(tempPos)){
				return;
			}
			if(Define.isNewListViewFresh){
				newNativeView.setSelection(Integer.parseInt(tempPos));
			}else{
				nativeView.setSelection(Integer.parseInt(tempPos));
			}
			
			
		}else{
			// Otherwise the value must be an integer row index.
			if(Define.isNewListViewFresh){
				newNativeView.setSelection(Integer.parseInt(position));
			}else{
				nativeView.setSelection(Integer.parseInt(position));
			}
			
		}
		
		
	}
	/**
	 * 获取点击的tag值
	 */
	public Map<String, String> getOnClickTags() {
		return onClickTags;
	}
	/**
	 * 设置要点击的tag值
	 */
	public void setOnClickTags(Map<String, String> onClickTags) {
		this.onClickTags = onClickTags;
	}
	/**
	 * 设置EmpListView的头 通过json的形式
	 * 
	 * @param json
	 */
	public void setHeader(String json) {
		if (Tools.isStrEmpty(json)) {
			return;
		}
		// The JSON describes a child model that the activity creates and renders, and the result
		// is added to the container's head area. It starts with full width and zero height.
		JSONObject jsonobj = JSONObject.parseObject(json);

		if(jsonobj == null){
			return;
		}

		INativeUIModel footer = context.createUIModel(jsonobj);
		footer.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, 0));
		footer.render();
		View footerView = footer.getNativeWidget();
		container.addHead(footerView);
	}

	/**
	 * 设置EmpListView的尾 通过json的形式
	 * 
	 * @param json
	 */
	public void setFooter(String json) {
		if (Tools.isStrEmpty(json)) {
			return;
		}
		JSONObject jsonobj = JSONObject.parseObject(json);

		if(jsonobj == null){
			return;
		}
		
		// Built the same way as the header, but attached as a list footer, so its position lies
		// past the items and the click guards drop it.
		INativeUIModel footer = context.createUIModel(jsonobj);
		footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		footer.render();
		View footerView = footer.getNativeWidget();
		nativeView.addFooterView(footerView);
	}

	/**
	 * 是否滚动到底部
	 * 
	 * @return
	 */
	public String isScrollBottom() {

		Boolean result = false;
		if(Define.isNewListViewFresh){
			// Compares the last visible position with count minus one; the count includes any
			// header and footer rows.
			if (newNativeView.getLastVisiblePosition() == (newNativeView.getCount() - 1)) {
				// 最后一项可见说明滚到底部。
				result = true;
			}
			
		}else{
			if (nativeView.getLastVisiblePosition() == (nativeView.getCount() - 1)) {
				// 最后一项可见说明滚到底部。
				result = true;
			}
		}
		
		// The boolean is returned as text wrapped in the standard success result.
		return ResultUtil.getSuccessResult(result + "").toString();
	}

	/**
	 * 是否滚动到顶部
	 * 
	 * @return
	 */
	public String isScrollTop() {

		boolean result = false;

		if(Define.isNewListViewFresh){
			// Position 0 is the first row the list holds, which in pull-to-refresh mode is the row
			// before the data.
			if (newNativeView.getFirstVisiblePosition() == 0) {
				// 等于零说明滚到顶部。
				result = true;
			}
			
		}else{
			if (nativeView.getFirstVisiblePosition() == 0) {
				// 等于零说明滚到顶部。
				result = true;
			}
		}

		return ResultUtil.getSuccessResult(result + "").toString();
	}

	@Override
	public View getNativeWidget() {
		return container;
	}

	/**
	 * 按偏移量滚动
	 * 
	 * @param value
	 */
	public void setScollorOffset(String value) {
		System.out.println("setScollorOffset" + value);
		// View.scrollBy moves the view's own scroll position, not the row position. A value of 50
		// calls scrollBy(0, -50), shifting by the negated amount.
		int offset = Integer.parseInt(value);
		if(Define.isNewListViewFresh){
			newNativeView.scrollBy(0, -offset);
		}else{
			nativeView.scrollBy(0, -offset);
		}
		
	}

	/**
	 * 滚动到指定位置
	 * 
	 * @param value
	 */
	public void scrollTo(String value) {
		System.out.println("scrollTo" + value);
		// Sets the view's absolute vertical scroll position in pixels; a non-numeric value throws
		// NumberFormatException.
		int offset = Integer.parseInt(value);
		if(Define.isNewListViewFresh){
			newNativeView.scrollTo(0, offset);
		}else{
			nativeView.scrollTo(0, offset);
		}
		
	}
	public HashMap<String, String> getFirstPositionLetter(){
		return firstPositionLetter;
	}
	/**
	 * 滚动条的显示
	 * @param value
	 */
	public void setScrollBarStyle(String value){
		if(Tools.isStrEmpty(value)){
			return;
		}
		
		// A 600000 ms fade duration keeps the scrollbar visible long after scrolling stops.
		if("always".equals(value)){
			if(Define.isNewListViewFresh){
				//一直显示
				newNativeView.setScrollBarFadeDuration(600000);
			}else{
				nativeView.setScrollBarFadeDuration(600000);
			}
		}else if("auto".equals(value)){
			//自动显示
			if(Define.isNewListViewFresh){
				newNativeView.setHorizontalScrollBarEnabled(true);
				newNativeView.setVerticalScrollBarEnabled(true);
			}else{
				nativeView.setHorizontalScrollBarEnabled(true);
				nativeView.setVerticalScrollBarEnabled(true);
			}
		}else{
			if(Define.isNewListViewFresh){
				newNativeView.setHorizontalScrollBarEnabled(false);
				newNativeView.setVerticalScrollBarEnabled(false);
			}else{
				nativeView.setHorizontalScrollBarEnabled(false);
				nativeView.setVerticalScrollBarEnabled(false);
			}
		}
		
	}
	@Override
	public String getValue() {
		// The list exposes no single value, so getValue returns null and setValue does nothing.
		return null;
	}

	public void setOnClickModelId(String clickModelId) {
	}
	@Override
	public void setValue(String value) {
		
	}
	 /**
	 * 刷新任务
	 *
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String> {
		private JSONArray items;
		// 后台处理部分
		@Override
		protected String doInBackground(Void... params) {
			// Simulates a background job.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return null;
		}
		// 根据刷新方向回调JS，然后结束刷新状态
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A pull from the start fires the down events; any other mode fires the up events.
			// Each branch sends a direction-specific event and then onLoadMore with "pullDown" or
			// "pullUp".
			if(mPullRefreshListView.getCurrentMode() == Mode.PULL_FROM_START){
				
				EventManager.callBack(
						context, getModelId()
								+ "onPullDownRefreshing"
						);
				
				EventManager.callBack(
						context, getModelId()
								+ "onLoadMore",
								"pullDown",""
						);
			}else{
				EventManager.callBack(
						context, getModelId()
								+ "onPullUpRefreshing"
						);
				EventManager.callBack(
						context, getModelId()
								+ "onLoadMore",
								"pullUp",""
						);
			}
			// Call onRefreshComplete when the list has been refreshed.
			mPullRefreshListView.onRefreshComplete();
		}
	}
	

}
