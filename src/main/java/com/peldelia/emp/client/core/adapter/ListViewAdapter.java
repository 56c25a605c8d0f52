/*
 * Feeds a flat JSON array of row objects to an Android list, building each row from a named
 * template and binding row values to the template's widgets on every getView. Template names are
 * numbered in key-set order to give view types. A fresh row builds its template and stores the
 * widget model as the view tag, while a recycled row reuses that model. When the list model
 * enables a side bar, the row that starts each sort-letter section gets its letter written into
 * "sortText" and "sortTextDiv" before binding. Binding then runs either from the template's tags
 * or from the row's keys, registering widgets under position-suffixed ids and attaching item click
 * callbacks for keys in onclickTags.
 */
package com.peldelia.emp.client.core.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.core.nativemodel.baseui.NativePanel;
import com.peldelia.emp.client.core.nativemodel.interf.INativeUIModel;
import com.peldelia.emp.client.core.nativemodel.mydefined.listview.NativeListView;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ListViewAdapter extends BaseAdapter {

	private JSONArray datas;
	private BaseActivity context;
	private NativeListView listViewModel;
	private JSONObject templates;
	private String modelId;
	private Map<String, String> onclickTags;
	private HashMap<String, String> keyIds = new HashMap<String, String>();
	private HashMap<String, String> idKeys = new HashMap<String, String>();

	public ListViewAdapter(BaseActivity context, JSONArray datas,
			JSONObject templates, String modelId,
			Map<String, String> onclickTags, NativeListView listViewModel) {
		super();
		this.datas = datas;
		this.context = context;
		this.templates = templates;
		this.modelId = modelId;
		this.onclickTags = onclickTags;
		this.listViewModel = listViewModel;
		int count = 0;
		// This numbers templates as in the expandable adapter, so getViewTypeCount equals
		// templates.size() and every index stays below it.
		for (String tempName : templates.keySet()) {
			this.keyIds.put(tempName, count + "");
			this.idKeys.put(count + "", tempName);
			count++;
		}
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem returns the position as a boxed integer, not the row object; the row itself is
		// reached through getDatas.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return templates.size();
	}

	@Override
	public int getItemViewType(int position) {
		// An empty "template" gives type 0; otherwise the name is resolved through keyIds, which
		// the constructor built.
		JSONObject child = (JSONObject) datas.get(position);
		String template = (String) child.get("template");
		if (Tools.isStrEmpty(template)) {
			return 0;
		}
		String typeStr = keyIds.get(template);
		int type = Integer.parseInt(typeStr);
		return type;
	}

	public BaseWidgetModel currentChild;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		if (convertView == null) {// 第一次初始化加载数据
			HashMap<String, BaseWidgetModel> childTags = new HashMap<String, BaseWidgetModel>();
			HashMap<String, ArrayList<BaseWidgetModel>> adapterWidgets = new HashMap<String, ArrayList<BaseWidgetModel>>();
			String tempName = idKeys.get(type + "");
			// The template lookup falls back to modelId + "NativeListView", and if that is also
			// absent it only logs before building.
			JSONObject tempStyle = templates.getJSONObject(tempName);
			if (tempStyle == null) {
				tempStyle = templates.getJSONObject(this.modelId
						+ "NativeListView");
			}
			if (tempStyle == null) {
				Log.e("listView 模版出错：", "第" + position + "行没有模版");
			}
            INativeUIModel model = context.createListviewUIModel(tempStyle, null,
					childTags, adapterWidgets);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.MATCH_PARENT);
			model.setLayoutParams(params);
			BaseWidgetModel bwm = (BaseWidgetModel) model;
			bwm.setAdapterTagViews(adapterWidgets);
			bwm.setTagViews(childTags);
			model.render();
			convertView = model.getNativeWidget();
			convertView.setTag(model);
		}

        if (convertView instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup)convertView).setDescendantFocusability(android.view.ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }


        BaseWidgetModel model = (BaseWidgetModel) convertView.getTag();
		// A template with a non-empty final "overflow" property is cast to NativePanel and
		// scrolled to x 0 at once, so a recycled row does not keep the horizontal offset of the
		// row it showed before.
		if(!Tools.isStrEmpty(model.getFinalProperty("overflow"))){
			
			((NativePanel)model).scrollToX("{'x':0,'during':0}");
		}
		HashMap<String, BaseWidgetModel> tts = model.getTagViews();
		JSONObject jobj = (JSONObject) datas.getJSONObject(position);
		// getPositionForSection gives the first index of this row's "_sortLetter". Only the row at
		// that index gets "sortText" and "sortTextDiv" set to the letter; later rows get an empty
		// "sortTextDiv". For example, if rows 0–2 share "A", only row 0 shows the divider. These
		// fields are written into the data object, so the bind below picks them up.
		if(listViewModel.getEnableSideBar()){
			getSectionForPosition(position);
			int now = getPositionForSection(position);
			if( position ==  now){
				datas.getJSONObject(position).put("sortText", jobj.get("_sortLetter"));
				datas.getJSONObject(position).put("sortTextDiv", jobj.get("_sortLetter"));
			}else{
				datas.getJSONObject(position).put("sortTextDiv", "");
			}
		}
        // The binding path is chosen by count: with at least as many tagged widgets as row keys,
        // binding walks the widgets; otherwise it walks the keys. For example, 3 tags against 5
        // row fields chooses dealForByData.
        if (tts.size() >= this.datas.getJSONObject(position).size()) {
            dealForByTag(position, tts, model);
        }else{
            dealForByData(position, tts, model);
        }
		return convertView;
	}

	private void dealForByData(int position,HashMap<String, BaseWidgetModel> tts,BaseWidgetModel model){
        try {
            JSONObject jobj = this.datas.getJSONObject(position);
            // The key set is the union of the row's keys and the onclickTags keys, so a click key
            // absent from the row still gets handlers; a JSONException stops the remaining keys.
            Set<String> keys = new HashSet<String>();
            keys.addAll(jobj.keySet());
            keys.addAll(this.onclickTags.keySet());
            for(String key:keys){
                List<BaseWidgetModel> children = (List) model.getAdapterTagViews()
                        .get(key);
                if (children != null && children.size() > 0) {
                    for (int i = 0; i < children.size(); i++) {
                        children.get(i).setValue(jobj.getString(key));
                    }
                }
                BaseWidgetModel w = tts.get(key);
                if(w==null) {
                    // A key not in the tag map is searched in the widget tree with findModelByTag
                    // before it is skipped.
                    w = model.findModelByTag(key);
                }
                if(w!=null){
                    w.setValue(jobj.getString(key));
                    if (!Tools.isStrEmpty(w.getTag())) {
                        // The id is tag plus row index, e.g. "price7" for row 7, and it is
                        // registered in the activity's object map.
                        w.setModelId(w.getTag() + position);
                        this.context.getObjects().put(w.getModelId(), w);
                    }
                }
               if(this.onclickTags.containsKey(key)){
                   dealEvent(model, position, key);
               }
           }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
	private void dealForByTag(int position,HashMap<String, BaseWidgetModel> tts,BaseWidgetModel model){
        Iterator<String> keys = tts.keySet().iterator();
        JSONObject jobj = (JSONObject) this.datas.getJSONObject(position);
        while (keys.hasNext()) {
            BaseWidgetModel w = tts.get(keys.next());
            // Each widget's own tag serves as the data key; a null value leaves the widget and its
            // adapter list unchanged, but id registration and click handlers still happen.
            String key = w.getTag();
            String value = JsonUtil.getString(jobj, key);
            if (value != null) {
                List<BaseWidgetModel> children = (List) model.getAdapterTagViews().get(key);
                if (children != null && children.size() > 0) {
                    for (int i = 0; i < children.size(); i++) {
                        children.get(i).setValue(value);
                    }
                }
                w.setValue(value);
            }
            if (!Tools.isStrEmpty(w.getTag())) {
                w.setModelId(w.getTag() + position);
                this.context.getObjects().put(w.getModelId(), w);
            }
            if (this.onclickTags.containsKey(key)) {
                dealEvent(model, position, key);
            }
        }
    }
	public String getModelId() {
		return modelId;
	}

	public void setModelId(String modelId) {
		this.modelId = modelId;
	}

	public JSONArray getDatas() {
		return datas;
	}

	public void setDatas(JSONArray datas) {
		this.datas = datas;
	}

	private void dealEvent(BaseWidgetModel model2, final int position,
			final String key) {
		// Handlers go on the widget model and its native view, and they call modelId +
		// "onItemClick" or modelId + "onItemLongClick" with position, key, the row object and
		// modelId.
		final BaseWidgetModel model = (BaseWidgetModel) model2.getTagViews()
				.get(key);
		if (model == null)
			return;
		View.OnClickListener onClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventManager.callBack(context, getModelId() + "onItemClick",
						position, key, datas.get(position), getModelId());
			}
		};
		model.setOnClickListener(onClick);
		model.getNativeWidget().setOnClickListener(onClick);
		View.OnLongClickListener onLongClick = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {

				EventManager.callBack(context, getModelId()
						+ "onItemLongClick", position, key, datas.get(position),
						getModelId());
				// Returning true consumes the long press, so no click follows it.
				return true;
			}
		};
		model.setOnLongClickListener(onLongClick);
		model.getNativeWidget().setOnLongClickListener(onLongClick);
	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	public int getSectionForPosition(int position) {
		// Returns the character code of the first character of "_sortLetter", e.g. 65 for "A".
		return (int) datas.getJSONObject(position).getString("_sortLetter").charAt(0);
	}

	/**
	 * 根据当前位置的分类首字母获取其第一次出现该首字母的位置
	 */
	public int getPositionForSection(int position) {
		String sortLetters = datas.getJSONObject(position).getString("_sortLetter");
		// The list model's first-position map stores indices as strings; a missing or empty entry
		// yields -1, which matches no row position, so that row gets no divider.
		String firstIndex = (String) listViewModel.getFirstPositionLetter().get(sortLetters);
		if (firstIndex == null || "".equals(firstIndex)) {
			return -1;
		} else {
			return Integer.parseInt(firstIndex);
		}
	}

	/**
	 * 提取英文的首字母，非英文字母用#代替。
	 */
	private String getAlpha(String str) {
		// Takes the first character of the trimmed string and upper-cases it, so "bob" gives "B"
		// and "3d" gives "#".
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}

	}
}
