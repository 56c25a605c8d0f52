/*
 * Implements a swipeable page container configured from JSON properties. creatUi inflates the
 * layout and prepares the url-page map, and render then reads the properties, fills `list` through
 * setPages/add, and builds the adapter (initPage) and indicator dots (init). A page is either an
 * inline widget model, built at once, or a ViewPageLayout for a url, which stays empty until
 * loadPage/preLoad fires an onLoadPage callback for it. Page-change callbacks map adapter
 * positions back to real indices, update the dots, notify a parent tab and JavaScript, and fire
 * onChange. After render (`isRender`), adding or removing a page rebuilds the adapter and dots.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.viewpager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseContainerUIModel;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.core.nativemodel.mydefined.tab.NativeTab;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.GlobalManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.ImageUtil;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.ResourceUtil;
import com.peldelia.emp.client.uitl.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 左右滑动组件
 */
public class NativeViewPager extends BaseContainerUIModel implements
		ViewPager.OnPageChangeListener {
	private static final long serialVersionUID = 1L;
	private LinearLayout linearLayout;
	private boolean enableLoop = false;// 是否循环播放
	private boolean tipVisible = true;// 是否显示滑动点
	/**
	 * Stays null until setTipPosition runs; init applies it to the dot group only when it is set.
	 */
	RelativeLayout.LayoutParams layoutParams=null;//滑动标识位置
	private MyViewPager viewPager = null;// 左右滑动
	/**
	 * Page views in display order; remove, preLoad and the modulo arithmetic in the page callbacks
	 * all index into this list.
	 */
	private ArrayList<View> list = null;// 页面数集合
	/**
	 * Url pages in the order they were first loaded, not display order; this index is what
	 * onLoadPage reports and what addPage expects.
	 */
	private ArrayList<ViewPageLayout> urlPages = new ArrayList<ViewPageLayout>();
	private ArrayList<View> imageList = null;
	private ImageView imageView = null;// 滑动点
	private ViewGroup group = null;
	/**
	 * Before render it holds the requested index; after render onPageSelected keeps it as the real
	 * page index (position modulo page count).
	 */
	private int selectedIndex = 0;// 选中页面index
	private int oldSelectedIndex=0;// 旧的选中index
	/** 滑动点 图标 */
	private String tipImage = "";// 非选中状态图标
	private String tipSelectedImage = "";// 选中状态图标
	private MyPagerAdapter adapter = null;// 填充加速器
	private boolean isRender = false;// 是否已经渲染完毕
	/**
	 * Keyed by "/src" plus the converted file name, the same form of key the refresh broadcast
	 * carries in its "url" extra.
	 */
	private HashMap<String, ViewPageLayout> pageLayouts ;
	private boolean enableScroll = true;
	/**
	 * While true, initPage does not move the pager; onPageSelected clears it the first time page 0
	 * is selected.
	 */
	private boolean isFirst = true;

	/**
	 * 构造器：
	 * 
	 * @param context
	 */
	public NativeViewPager(BaseActivity context) {
		super(context);
	}
	


	@Override
	public void creatUi() {

		super.creatUi();
		// render later looks up the "viewGroup" and "viewPager" ids inside this inflated layout.
		setNativeWidget(LayoutInflater.from(context).inflate(
				ResourceUtil.getLayoutId(context, "viewpager"), null));
        // Created here, so any add of a url page must come after creatUi.
        pageLayouts=new HashMap<String, ViewPageLayout>();

		//用于接收刷新广播
		if(GlobalManager.isDebugMode ||GlobalManager.isJSDebugEnable){
	    		// The refresh receiver is registered only in debug or JS-debug mode and is
	    		// recorded in the activity's receiver list.
	    		IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("_refresh");
			MyBroadcastReceiver br = new MyBroadcastReceiver();
			context.getReceiverList().add(br);
			context.registerReceiver(br, intentFilter);
		}
	}

	@Override
	public void render() {
		super.render();
		group = (ViewGroup) getNativeWidget().findViewById(
				ResourceUtil.getId(context, "viewGroup"));
		viewPager = (MyViewPager) getNativeWidget().findViewById(
				ResourceUtil.getId(context, "viewPager"));
		// Views are looked up first because setEnableScroll and initPage call into viewPager
		// directly.
		viewPager.setOffscreenPageLimit(1);
		list = new ArrayList<View>();
		// `list` must exist before setPages, and setPages must run before isRender is set, so add
		// only appends without rebuilding.
		setEnableScroll(getFinalProperty("enableScroll"));
		  setEnableLoop(getFinalProperty("enableLoop"));
		   setTipVisible(getFinalProperty("tipVisible"));
		   String tipTop=getFinalProperty("tipTop");
		   String tipLeft=getFinalProperty("tipLeft");
		   // setTipPosition also calls initPage and init, which at this point build an empty
		   // adapter and no dots; they are rebuilt below.
		   if(tipTop!=null||tipLeft!=null)
		   setTipPosition(tipLeft,tipTop);
		   setPages(getFinalProperty("pages"));
		   tipImage = getFinalProperty("tipImage");
		   tipSelectedImage = getFinalProperty("tipSelectedImage");

		// init needs tipImage and tipSelectedImage, so these are read before it.
		if (isTipVisible())// 初始化滑动标识
			init();
		initPage();
		isRender = true;
		// isRender is already true here, so a given index moves the pager to start page plus
		// index, and an empty one moves it to the start page.
		setSelectedIndex(getFinalProperty("selectedIndex"));
		 
	}

	/**
	 * 初始化页面
	 */
	private void initPage() {

		// With fewer than three pages looping is forced off; for example, two pages with
		// enableLoop true still get a non-looping adapter.
		if (list.size() < 3) {// 小于3页不适合循环滑
			adapter = new MyPagerAdapter(this, list, false);
		} else {
			adapter = new MyPagerAdapter(this, list, enableLoop);
		}

		viewPager.setAdapter(adapter);
		viewPager.setNv(this);
		viewPager.setEnableScroll(enableScroll);

		viewPager.setOnPageChangeListener(this);
		 
		Log4j.debug("viewpager", "选中页面：" + selectedIndex);
		// Skipped on the first render; later rebuilds (add after render, remove, removeAll) reset
		// the pager to the adapter's start page.
		if(!isFirst)
		viewPager.setCurrentItem(adapter.getStartPageIndex(), false);
	}

	/**
	 * 初始化提示信息
	 */
	private void init() {
		// Old dots are always cleared, so hiding tips leaves an empty group.
		group.removeAllViews();
		if (!isTipVisible())
			return;
		if (layoutParams!=null)
			group.setLayoutParams(layoutParams);
		imageList = new ArrayList<View>();
		// One dot per page, with the dot at selectedIndex getting the selected image.
		for (int i = 0; i < list.size(); i++) {
			imageView = new ImageView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(5, 0, 5, 0);
			imageView.setLayoutParams(params);
			imageList.add(imageView);
			setImageBackground(imageView, i, selectedIndex);
			group.addView(imageView);
		}

	}

    /**
     * 设置viewPager是否可以循环
     * @param enable
     */
	public void setEnableLoop(String enable) {
		// An empty value keeps the current setting; any text other than "true" (case-insensitive)
		// becomes false.
		if (!Tools.isStrEmpty(enable))
			this.enableLoop = Boolean.parseBoolean(enable);

	}

	
	
    /**
     * 添加Page
     * @param params json 对象
     */
	@Override
	public  void add(String params) {
		if (Tools.isStrEmpty(params))
			return;
		JSONObject jsonObject;

		try {
			jsonObject = JSONObject.parseObject(params);
			String slidePageUrl = jsonObject.getString("slidePageUrl");
			// Without slidePageUrl the JSON describes an inline widget that is created, rendered
			// and added immediately; otherwise a ViewPageLayout placeholder is added and filled
			// later by loadPage.
			if(slidePageUrl==null){
				BaseWidgetModel model = (BaseWidgetModel) context
						.createUIModel(jsonObject, null);
				add(model);
				model.render();
				View view = model.getNativeWidget();
				list.add(view);
			}else{
				ViewPageLayout page=new ViewPageLayout(this.context,slidePageUrl);
				list.add(page);
				// Registers the page under the same key the refresh broadcast uses, and adds it to
				// the activity's url list.
				String key="/src"+ ResourceManager.convertHtmlFileName(slidePageUrl);
				pageLayouts.put(key,page);//添加到urls中
				context.getAllUrls().add(key);
			}
			// After render, each added page rebuilds the adapter and the dots so it appears at
			// once.
			if (isRender) {
				initPage();
				init();
				viewPager.getAdapter().notifyDataSetChanged();
			}

		} catch (JSONException e) {
		}
	}
	
	public  void addPage(String params) {
	    if (Tools.isStrEmpty(params))
		    return;
	    JSONObject jsonObject;
        try {
		    jsonObject = JSONObject.parseObject(params);
			// `index` selects from urlPages (load order), so the target url page must already have
			// been loaded; a missing "index" reads as 0.
			int index=jsonObject.getIntValue("index");
		    BaseWidgetModel model = (BaseWidgetModel) context.createUIModel(jsonObject.getJSONObject("page"), null);
		    add(model);
		    model.render();
		    View view = model.getNativeWidget();
		    urlPages.get(index).addView(view);
		    viewPager.getAdapter().notifyDataSetChanged();
		    

        } catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void remove(String index) {
		// The string is parsed to an int, so list.remove removes by position, not by object.
		list.remove(Integer.parseInt(index));
		initPage();
		init();
	}

	/**
	 * 清空所有Page
	 */
	@Override
	public void removeAll() {
		Log4j.debug("viewpager", "清空所有page!");
		// Clears the child models and the page views, then rebuilds an empty adapter and removes
		// all dots.
		super.getChildren().clear();
		list.clear();
		initPage();
		init();
	}

	/**
	 * 设置页面
	 * 
	 */
	public void setPages(String str) {
		if (Tools.isStrEmpty(str))
			return;
        // Replaces the page list; each array element is serialized back to a string and passed to
        // add.
        list.clear();
		JSONArray jsonArray = null;
		try {
			jsonArray = JSONArray.parseArray(str);
			Log4j.debug("viewpage", "下传page个数为：" + jsonArray.size());
			for (int i = 0; i < jsonArray.size(); i++) {
				add(jsonArray.get(i).toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public ViewGroup.LayoutParams createLayoutParams(BaseWidgetModel child) {
		 // Child layout uses the `linearLayout` field, which is null unless setLinearLayout was
		 // called.
		 setViewGroup(getLinearLayout());
		return new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);//父容器必须是LinearLayout
	}

	public String getSelectedIndex() {
		return selectedIndex + "";
	}

	/**
	 * 设置选中页面
	 */
	public void setSelectedIndex(String index) {
		if (!Tools.isStrEmpty(index)) {
			if (!isRender) {
				selectedIndex = Integer.parseInt(index);
			} else {
				// When the pager is at item 0 with enableLoop set, it goes to the start page and
				// ignores n; otherwise it goes to start page plus n, e.g. start 0, n = 2 gives
				// item 2.
				int currentItem = viewPager.getCurrentItem();
				int n = Integer.parseInt(index);
				if(currentItem==0&&enableLoop){
					viewPager.setCurrentItem(adapter.getStartPageIndex(), false);
				}else{
				    viewPager.setCurrentItem(adapter.getStartPageIndex() + n, false);
				}

			}

		} else {
			viewPager.setCurrentItem(adapter.getStartPageIndex(), false);
		}
	}

	public boolean isTipVisible() {
		return tipVisible;
	}

	/**
	 * 设置是否显示滑动点
	 * 
	 * @param tipVisible
	 */
	public void setTipVisible(String tipVisible) {
		if (!Tools.isStrEmpty(tipVisible)) {
			// Before render only the flag is stored; after render a changed value rebuilds the
			// dots immediately.
			if (isRender)
				if (this.tipVisible != Boolean.parseBoolean(tipVisible)) {
					this.tipVisible = Boolean.parseBoolean(tipVisible);
					init();
				}
			this.tipVisible = Boolean.parseBoolean(tipVisible);
		}
	}
	
	
	/**
	 * 位置px to dip
	 * left为"",居中
	 * @param l
	 * @param t
	 */
	public void setTipPosition(String l,String t){
		// Each call replaces the previous params; a null or empty left centers the dots
		// horizontally, and a null or empty top defaults to 30 converted by Tools.dip2px.
		layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		if(l!=null&&!"".equals(l)){
			int left=Tools.dip2px(context, l);
			layoutParams.leftMargin=left;
		}else{
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);//居中
		}
		if(t!=null&&!"".equals(t)){
			int top=Tools.dip2px(context,t);
			layoutParams.topMargin=top;
		}else{
			layoutParams.topMargin=Tools.dip2px(context,"30");//默认上边距
		}
		// Rebuilds the adapter and dots so the new position takes effect.
		initPage();
		init();
		
	}



	/**
	 * 设置图标
	 * 
	 * @param selected
	 *            被选中的位置
	 */
	private void setImageBackground(int selected) {
		// Called after a page change to restyle every dot against the new selection.
		for (int i = 0; i < imageList.size(); i++) {
			View local = imageList.get(i);
			setImageBackground(local, i, selected);
		}
	}

	/**
	 * 设置图标
	 * 
	 * @param view
	 * @param current
	 * @param selected
	 */
	private void setImageBackground(View view, int current, int selected) {

		// A configured image is loaded through the image cache; otherwise the built-in
		// "page_focused" / "page_unfocused" drawables are used.
		if (current == selected) {
			if (tipSelectedImage != null
					&& !"".equals(tipSelectedImage)) {
				
					ImageUtil.getIImageCache().setViewsBackGround(view,
							tipSelectedImage);
				
			} else {
				view.setBackgroundResource(ResourceUtil.getDrawableId(context,
						"page_focused"));
			}
		} else {
			if (tipImage != null && !"".equals(tipImage)) {
				
					ImageUtil.getIImageCache().setViewsBackGround(view,
							tipImage);
				
			} else {
				view.setBackgroundResource(ResourceUtil.getDrawableId(context,
						"page_unfocused"));
			}
		}
	}

	/**
	 * 设置可否滑动
	 * 
	 * @param b
	 */
	public void setEnableScroll(String b) {
		// viewPager must already be found; the stored flag is reapplied each time initPage runs.
		if (!Tools.isStrEmpty(b)) {
			enableScroll = Boolean.parseBoolean(b);
			viewPager.setEnableScroll(Boolean.valueOf(b));
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	   
		if (list.size()==0) {
			return;
		}
        // Records the real index of the page being scrolled from; for example, three pages at
        // position 4 gives 1.
        oldSelectedIndex = position % list.size();
	}

	@Override
	public void onPageSelected(int position) {
		if (list.size()==0) {
			return;
		}
		// Maps a looped adapter position back to a page; for example, three pages at position 7
		// gives 1.
		int realIndex = position % list.size();
		if(tipVisible)
		setImageBackground(realIndex);
		selectedIndex = position % list.size();
		Log4j.debug("viewPager", "当前选中index:" + realIndex);
		// If the scroll callback already reported the new page, the old index is taken as the next
		// page modulo the count (three pages, both 2, gives 0). The first selection of page 0
		// instead keeps 0 and clears isFirst.
		if(oldSelectedIndex == realIndex){
			if(isFirst&&oldSelectedIndex==0){
				isFirst=false;
				oldSelectedIndex=0;
			}else{
				oldSelectedIndex=(oldSelectedIndex + 1) % list.size();
			}
		}
		// Inside a tab, the parent tab is told to switch from the old item to the new one.
		if("inTab".equals(getTag())){
			((NativeTab)getParent()).switchItem(oldSelectedIndex, selectedIndex);
		}
		getContext().getJavascriptEngine().evaluate("Emp.SlidePageSelectedIndex="+realIndex);
		
		// Fires the model's "onChange" event with the old and new real indices.
		EventManager.callBack(getContext(), getModelId() + "onChange",oldSelectedIndex,
				realIndex);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	public LinearLayout getLinearLayout() {
		return linearLayout;
	}

	public void setLinearLayout(LinearLayout linearLayout) {
		this.linearLayout = linearLayout;
	}
	
	
    /**
     * 只作为JS端使用
     * 加载js获取源代码
     */
	public void loadFile(String params) {
		// Reads the page script, wraps it in a function with its own Emp copy and a fresh Page,
		// replaces Emp.page.render() with setRender(), and evaluates it. The wrapped goTo pushes
		// this page's modelId onto Emp.SlidePageId, and includeFile swaps window.Emp.page around
		// the include.
		if(Tools.isStrEmpty(params))
			 return;
		try {
			JSONObject obj=JSONObject.parseObject(params);
			String url=obj.getString("url");
			String path=ResourceManager.getResourcePathFromSrc(url);  //获取文件真实路径
			String localPath=ResourceManager.convertHtmlFileName(path);
			// Falls back to the asset path when no local file exists.
			if(!FileUtil.isFileExist(localPath)){
				localPath=ResourceManager.convertToAssetPath(localPath);
			}
			StringBuffer str=new StringBuffer()
					  .append("Emp.page.isInclude=true;new function (){")
					  .append("var Emp ={};")
					  .append("for(var a in window.Emp) Emp[a] = window.Emp[a];")
					  .append("Emp.page = new Emp.Page({").append("\tlayout : 'VBox',")
					        .append("\twidth : Emp.ViewSize.FillParent,")
					        .append("\theight : Emp.ViewSize.FillParent,")
					        .append("\thasNav : false,").append("\ttag : 'page'")
					        .append("}); ")
					.append("Emp.includeFile = function(filePath) {")
					.append("var temp = window.Emp.page;")
					.append("window.Emp.page= Emp.page;")
					.append("empBridge.includeFile(filePath);")
					.append("window.Emp.page=temp;};")
                    .append("Emp.page.isRender=true;").append("Emp.page.goTo=function(url, params, isInTab, isDestroySelf){")
					.append("\twindow.Emp.SlidePageId.push(Emp.page.modelId);")
					.append("\twindow.Emp.page.goTo(url, params, isInTab, isDestroySelf);")
					.append("};")
                    .append("Emp.Form = Emp.extend(Emp.Component, {")
                    .append("\tinit : function(params) {")
                    .append("\tEmp.Form.superclass.init.call(this, params);")
                    .append("\tthis.content.constructionInfo = {")
                    .append("\t\ttype : 'baseui',")
                    .append("\t\tmodel : 'NativeForm'").append("\t};")
                    .append("\tthis.ajax = null;").append("\tthis.action = null;")
                    .append("},").append("setAction : function(action) {")
                    .append("\tthis.action = action;").append("},")
                    .append("submit : function(success, failure) {")
                    .append("\tEmp.formKeyValue.length=0;")
                    .append("\tEmp.page.getKeyValueByName();")
				    .append("\tthis.ajax = new Emp.Ajax();")
                    .append("\tthis.ajax.addParams(util.jsonToString(Emp.formKeyValue));")
                    .append("\tthis.ajax.setAction(this.action);")
                    .append("\tthis.ajax.submit(success, failure);}});")
					.append("$M=Emp;")
					.append(new String(FileUtil.read(localPath)) .replace("Emp.page.render();", "Emp.page.setRender();"))
					.append("window.Emp.page=Emp.page;")
					.append("Emp.page.isRender=true;")
					.append("Emp.page.isInclude=false;}();")
					 ;
			context.getJavascriptEngine().evaluate(str.toString());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}


	
	/**
	 * 只作为JS端使用
	 * 加载js获取源代码,处理多层嵌套,没有对Page.goTo处理
	 */
	public StringBuffer checkHasIncludeFile(String fileContent){
		StringBuffer strBuffer=new StringBuffer();
		String url="";
		// Strips block comments and then // comments up to the newline, so commented-out includes
		// are not matched.
		String content=fileContent.replaceAll("/\\*{1,2}[\\s\\S]*?\\*/", "");// 过滤/* 和 /**两种
		content = content.replaceAll("//[\\s\\S]*?\n", "");//过滤//
		if(content.indexOf("$M.includeFile")!=-1){
			Pattern p = Pattern.compile("\\$M\\.includeFile\\([\"'](.*)['\"]\\);");
			Matcher m=p.matcher(content);
		    while(m.find()) url=m.group(1);
		    String path=ResourceManager.getResourcePathFromSrc(url); //获取文件真实路径
		    String localPath=ResourceManager.convertHtmlFileName(path);
		    if(!FileUtil.isFileExist(localPath)){
			    localPath=ResourceManager.convertToAssetPath(localPath);
		    }		   
			// The included file is expanded recursively and placed before this file's code.
			// Replacing "$M.includeFile" with "//" turns each include call into a line comment.
			strBuffer.insert(0,checkHasIncludeFile(new String(FileUtil.read(localPath))
					.replace("Emp.page.render();", "Emp.page.setRender();")));//获取内层源代码
			strBuffer.append(fileContent.replace("$M.includeFile", "//").replace("Emp.page.render();", "Emp.page.setRender();"));
		}else{
			strBuffer.append(fileContent.replace("Emp.page.render();", "Emp.page.setRender();"));
		}
		return strBuffer;
	}
	/**
	 * 没有该页面加载
	 */
	public void loadPage(ViewPageLayout pageLayout) {
		// A null or already loaded page does nothing, so each page loads at most once.
		if (pageLayout==null) {
			return;
		}
		if(pageLayout.isLoaded())
			return;
		    // Appending before the callback makes the reported index size - 1, its position in
		    // urlPages; the parent url is set before the callback fires.
		    urlPages.add(pageLayout);
			pageLayout.setLoaded(true);
			String path = "/src"
					+ ResourceManager.convertHtmlFileName(pageLayout.file);
			context.setParentUrl(path);
			EventManager
				.callBack(getContext(), getModelId() + "onLoadPage",urlPages.size()-1,pageLayout.getFile());


	}

	
	/**
	 * 刷新页面，未加载过则加载
	 */
	public void refreshPage(ViewPageLayout pageLayout) {
		 // An unloaded page is loaded; a loaded one keeps its urlPages index and fires onLoadPage
		 // again.
		 int index = urlPages.indexOf(pageLayout);
		  
		    if(index == -1){
		    	loadPage(pageLayout);
		    }else {
		    	String path = "/src"+ ResourceManager.convertHtmlFileName(pageLayout.file);
				context.setParentUrl(path);
				EventManager.callBack(getContext(), getModelId() + "onLoadPage",index,	pageLayout.getFile());		
	        }
	}
	/***
	 * 预加载
	 * @param index
	 */
	public void preLoad(int index){
		// Out-of-range indices are ignored, and only url pages need loading because inline views
		// are built in add.
		if(index>=list.size()||index<0)
			 return;
		View view=list.get(index);
		 if (view instanceof ViewPageLayout){ 
			 ViewPageLayout pageLayout=(ViewPageLayout) view;
			 loadPage(pageLayout);
		}
		
	}
	
	
	private class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			
		String url = intent.getStringExtra("url");
	    if(Log.isDebug()) Log.d("refresh","在viewpager 中收到刷新通知,要刷新url为："+url);
			    // An unknown url gives null, which refreshPage passes to loadPage, where it is
			    // ignored.
			    ViewPageLayout pageLayout= pageLayouts.get(url);
		      refreshPage(pageLayout);
		}
	}

	

}
