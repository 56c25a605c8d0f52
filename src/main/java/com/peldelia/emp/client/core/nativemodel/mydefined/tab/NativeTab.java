/*
 * Builds a tab container: a GridView bar with one column per entry of the tabItems JSON array,
 * plus a page view taken out of a separately rendered tabPage model and stacked above or below the
 * bar in a vertical layout. creatUi must run first to inflate the root LinearLayout that render
 * fills. render parses the tab data, builds the bar through TabItemAdapter, then selects the
 * initial tab. Taps on the bar and outside callers go through switchPage, which keeps selectTabId,
 * the adapter's highlight, the indicator line and the pager's current page in step. switchItemLine
 * also fires an onChange callback keyed by this model's id.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.tab;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.R;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.component.exception.AppException;
import com.peldelia.emp.client.core.nativemodel.BaseContainerUIModel;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.core.nativemodel.mydefined.viewpager.MyViewPager;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.uitl.ImageUtil;
import com.peldelia.emp.client.uitl.Tools;

import java.util.ArrayList;
import java.util.List;

public class NativeTab extends BaseContainerUIModel {

	private static final long serialVersionUID = 1L;
	/**
	 * Only assigned by initScroller; while it stays null, switchItemLine fires its callback but
	 * skips the animation.
	 */
	private LinearLayout line=null; // 标示导航条当前位置的指示条
	private FrameLayout viewPager=null;
	private MyViewPager pager = null;// 页卡内容
	private TabItemAdapter tabItemAdapter;
	private View nativeView=null;
	/**
	 * "bottom" puts the bar under the pager and any other value puts it on top; kept as is when
	 * the position property is empty.
	 */
	private String tabBarPosition="bottom";
	private com.alibaba.fastjson.JSONArray tabItems;
	/**
	 * Held as a decimal string: render defaults it and parses it back with Integer.parseInt, and
	 * switchPage stores each new index here.
	 */
	private String selectTabId; // 标示当前被选中的tabId

	public NativeTab(BaseActivity context) {
		super(context);
		setType("emp-tab");
	}
	
	/**
	 * Pixel width of one tab slot (screen width divided by tab count); it stays 0 unless
	 * initScroller runs, and then the translate animation has zero distance.
	 */
	private int one = 0;// 单个水平动画位移
	private boolean enableScroll=true;

	@Override
	public void creatUi() {
		// Root vertical layout; render later appends the pager and the bar to it, so creatUi must
		// run before render.
		nativeView=(LinearLayout)LayoutInflater.from(context).inflate(R.layout.linear, null);
		setNativeWidget(nativeView);
	}

	@Override
	public void render() {
		super.render();
		try {
			// tabItems must be parsed before initTabItems, which sizes the grid and the adapter
			// from it; a parse failure is reported through AppException.raise.
			tabItems=com.alibaba.fastjson.JSONArray.parseArray(getProperty("tabItems"));
			selectTabId=getProperty("selectTabId");
			// A missing selectTabId means the first tab.
			if(selectTabId==null){
				selectTabId="0";
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			AppException.raise("tabItems failed!!!!");
		}
		initTabItems();
		
		// tabPage is a JSON widget description; setTabPage renders it and keeps its native widget
		// as viewPager, which the pager lookup below depends on.
		String tabPage=getFinalProperty("tabPage");	
		setTabPage(tabPage);
		
		String position=getFinalProperty("position");
		setTabBarPosition(position);
		
		String enableScroll=getFinalProperty("enableScroll");
		setEnableScroll(enableScroll);
		
		pager = (MyViewPager) viewPager.findViewById(R.id.viewPager);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight=1;
		pager.setLayoutParams(params);
		pager.setEnableScroll(this.enableScroll);
		pager.setOffscreenPageLimit(1);
		// The pager is detached from the rendered page frame because Android refuses to add a view
		// that still has a parent; it is then reparented into the root layout next to the bar.
		viewPager.removeView(pager);
		if("bottom".equals(tabBarPosition)){
			((LinearLayout)nativeView).addView(pager);
			((LinearLayout)nativeView).addView(gvBottomBar);
		}else{
			((LinearLayout)nativeView).addView(gvBottomBar);
			((LinearLayout)nativeView).addView(pager);;
		}
		//绑定当前被选中的tab页面
		this.switchPage(Integer.parseInt(selectTabId));
	}
	

	/**
	 * Empty input leaves viewPager unset; otherwise the JSON is parsed and handed to
	 * initViewPager.
	 */
	public void setTabPage(String page){
		if(Tools.isStrEmpty(page)){
			return;
		}
		JSONObject jsonObj=JSONObject.parseObject(page);
		initViewPager(jsonObj);
	}

	public void setTabBarPosition(String tabBarPosition) {
		if(Tools.isStrEmpty(tabBarPosition)){
			return;
		}
		this.tabBarPosition = tabBarPosition;
	}

	/**
	 * 初始化底部滚动条
	 */
	private LinearLayout initScroller() {
		// Example: a 1080 px wide screen with 4 tab items gives one = 270, so the indicator is 270
		// px wide and, with no scrollToolHeight, 2 dp high. An empty tabItems array makes this
		// division throw ArithmeticException.
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		one = screenW / tabItems.size();
		line = new LinearLayout(context);
		String scrollToolColor=getFinalProperty("scrollToolColor");
		String scrollToolHeight=getFinalProperty("scrollToolHeight");
		// Falls back to a fixed color when scrollToolColor is missing or empty.
		if(scrollToolColor==null || "".equals(scrollToolColor)){
			line.setBackgroundColor(Color.parseColor("#ff00ff"));
		}else{
			line.setBackgroundColor(Color.parseColor(scrollToolColor));
		}
		int fixedHeight=2;
		// scrollToolHeight is read as dp; non-numeric text throws NumberFormatException.
		if(scrollToolHeight!=null && !"".equals(scrollToolHeight)){
			fixedHeight=Integer.parseInt(scrollToolHeight);
		}
		LinearLayout.LayoutParams lineLayoutParam = new LinearLayout.LayoutParams(one,Tools.dip2px(context, fixedHeight));
		line.setLayoutParams(lineLayoutParam);
		// The outer strip spans the full width at the same height, so the indicator slides inside
		// it; it takes the bar's background color when one is set.
		LinearLayout lineLayout=new LinearLayout(context);
		//底色
		if(!Tools.isStrEmpty(getFinalProperty("background"))){
			lineLayout.setBackgroundColor(Color.parseColor(getFinalProperty("background")));;
		}
		LinearLayout.LayoutParams lineLyParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, Tools.dip2px(context, fixedHeight));
		lineLayout.setLayoutParams(lineLyParam);
		lineLayout.addView(line);
		return lineLayout;
	}
	
	private GridView gvBottomBar;

	private void initViewPager(JSONObject elementAsJSONObject) {
		BaseWidgetModel nativeModel;
		try {
			// The page model is built from its JSON, rendered, tagged "inTab" and parented to this
			// tab; a JSONException is only printed and leaves viewPager unchanged.
			nativeModel = (BaseWidgetModel) context.createUIModel(elementAsJSONObject,null);
			nativeModel.render();
			nativeModel.setTag("inTab");
			nativeModel.setParent(this);
			viewPager=(FrameLayout)nativeModel.getNativeWidget();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void initTabItems(){
		gvBottomBar = new GridView(context);
		LinearLayout.LayoutParams gvParams=null;
		String itemHeight=getFinalProperty("itemHeight");
		// itemHeight sets the bar height through Tools.dip2px; without it the bar wraps its
		// content.
		if(itemHeight!=null){
			gvParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int)Tools.dip2px(context,itemHeight));//
		}else{
			gvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);//
		}
		gvBottomBar.setLayoutParams(gvParams);
		
		String img=getFinalProperty("menueBackground");
		if(img!=null){
			ImageUtil.getIImageCache(context).setViewsBackGround(gvBottomBar, img);
		}
		String background=getFinalProperty("background");
		if(background!=null){
			gvBottomBar.setBackgroundColor(Color.parseColor(background));
		}
		// One column per tab, so all tabs sit in a single row.
		gvBottomBar.setNumColumns(tabItems.size()); 
		// Without selectedBackground the selector is a fully transparent drawable, so the grid
		// shows no press highlight of its own.
		if(getFinalProperty("selectedBackground")==null){
			gvBottomBar.setSelector(new ColorDrawable(0));
		}else{
			gvBottomBar.setSelector(new ColorDrawable(Color.parseColor(getFinalProperty("selectedBackground"))));
		}
		gvBottomBar.setGravity(Gravity.CENTER);// 位置居中
		gvBottomBar.setVerticalSpacing(0);
		
		String tab_selected_image=getFinalProperty("backgroundSelImage");
		String tab_selected_color=getFinalProperty("selectedBackground");
		String tab_text_color=getFinalProperty("textColor");
		String tab_text_size=getFinalProperty("textSize");
		// Must be built before the adapter: a non-empty list makes TabItemAdapter wrap these views
		// instead of filling its default text and icon layout.
		List<View> itemList=initUserDefineItems();//用户自定义的Item内容
		tabItemAdapter=new TabItemAdapter(getContext(), tabItems, itemList, tab_selected_image, tab_selected_color, tab_text_color, tab_text_size);
		gvBottomBar.setAdapter(tabItemAdapter);
		
		// A grid position equals the tab index, so a tap maps straight onto switchPage.
		gvBottomBar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switchPage(position);
			}
		});
	}
	
	private boolean user_define_item=false;
	/**
	 * 初始化用户自定义内容
	 */
	private List<View> initUserDefineItems(){
		List<View> list=new ArrayList<View>();
		// Only the first item decides: if it has no itemView, every item uses the default layout.
		// tabItems therefore needs at least one entry.
		String itemView=tabItems.getJSONObject(0).getString("itemView");
		if(itemView==null || "".equals(itemView)){
			return list;
		}
		else{
			user_define_item=true;
		}
		Log.d("tab", "用户自定义item内容"+tabItems.toJSONString());
		
		for (int i = 0; i < tabItems.size(); i++) {
			try {
				// Each item view is rendered as a child model of this tab; an item whose JSON
				// fails to parse is skipped, so the list can end up shorter than tabItems.
				JSONObject json=JSONObject.parseObject(tabItems.getJSONObject(i).getString("itemView"));
				BaseWidgetModel nativeModel = (BaseWidgetModel) context.createUIModel(json,null);
				this.add(nativeModel);
				nativeModel.render();
				list.add(nativeModel.getNativeWidget());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	/**
	 * 通过ViewPager的方式
	 * @param index
	 */
	public void switchPage(int index){
		// The index is stored as a string for getSelectTabId, and the indicator always animates
		// from slot 0, not from the previous tab.
		this.selectTabId=index+"";
		tabItemAdapter.setFocus(index);
		//切换底部滚动条位置
		switchItemLine(0, index);
		pager.setCurrentItem(index);
		pager.setCurrentItem(index, false);
		int current=pager.getCurrentItem();
		if(current+1==index || current-1==index){
			pager.setCurrentItem(index);
		}else{
			pager.setCurrentItem(index, false);
		}
	}
	
	public void setEnableScroll(String enableScroll) {
		if(Tools.isStrEmpty(enableScroll)){
			return;
		}
		// Only a case-insensitive "true" enables scrolling; any other non-empty text disables it,
		// and an empty value keeps the default true. render hands the result to the pager right
		// after calling this.
		this.enableScroll = Boolean.parseBoolean(enableScroll);
	}
	
	/**
	 * Moves only the highlight and the indicator from orgIndex to targetIndex; the pager and
	 * selectTabId are not touched.
	 */
	public void switchItem(int orgIndex, int targetIndex) {
		tabItemAdapter.setFocus(targetIndex);
		//切换底部滚动条位置
		switchItemLine(orgIndex, targetIndex);
	}
	
	/**
	 * 切换滚动条位置
	 */
	public void switchItemLine(int orgIndex, int targetIndex) {
		// Fires the callback registered under this model's id plus "onChange" with both indices,
		// before animating.
		EventManager.callBack(getContext(),getModelId()+"onChange",orgIndex,targetIndex);
		//标示线位移动画
		Animation animation = new TranslateAnimation(one * orgIndex, one*targetIndex, 0, 0);
		animation.setFillAfter(true);
		animation.setDuration(150);
		if(line!=null){
			line.startAnimation(animation);		
		}
	}

	@Override
	public ViewGroup.LayoutParams createLayoutParams(BaseWidgetModel child) {
		// Every child gets wrap-content LinearLayout params, whatever its kind.
		return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	}
	
	public String getSelectTabId() {
		return selectTabId;
	}

	public void setSelectTabId(String selectTabId) {
		this.selectTabId = selectTabId;
	}
	
	/**
	 * 设置tip信息
	 */
	public void setTipText(String tipData) {
		// Expects JSON with tipText and tabIndex: {"tipText":"3","tabIndex":"1"} writes "3" into
		// the tip view of the second child of the grid. A non-numeric tabIndex throws
		// NumberFormatException.
		Log.d("nativeTab", "设置tip提示信息 ，下传数据为："+tipData);
		JSONObject jsonObj=JSONObject.parseObject(tipData);
		String tipText=jsonObj.getString("tipText");
		String tabIndex=jsonObj.getString("tabIndex");
		int index=Integer.parseInt(tabIndex);
		View view=gvBottomBar.getChildAt(index);
		EditText  tip=(EditText) view.findViewById(R.id.tip);
		tip.setText(tipText);
	}
}
