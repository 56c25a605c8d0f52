/*
 * Binds a JSON array of group objects to an Android expandable list, where each group may hold a
 * "subList" array of child objects, and builds each row from a named template in the templates
 * object. The constructor numbers the template names in key-set order, so a row's "template" value
 * maps to a view type. getGroupView and getChildView build a widget tree only when no recycled
 * view is supplied, and they store the widget model as the view's tag. On every bind, tagged
 * widgets take values from the row object's matching keys and are registered in the activity's
 * object map under a position-suffixed id. Keys listed in onclickTags get handlers that call
 * script callbacks named after modelId, and expanding or collapsing a group rewrites its
 * "expandImg" field before refreshing the list.
 */
package com.peldelia.emp.client.core.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseContainerUIModel;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.core.nativemodel.interf.INativeUIModel;
import com.peldelia.emp.client.core.nativemodel.mydefined.listview.NativeExpandListView;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ExpandableAdapter extends BaseExpandableListAdapter {

	private JSONArray datas;
	private BaseActivity context;
	private NativeExpandListView listViewModel;
	private JSONObject templates;
	private String modelId;
	/**
	 * Only the key set of this map is consulted, to decide which tagged widgets get click
	 * handlers; its values are never read here.
	 */
	private Map<String, String> onclickTags;
	/**
	 * keyIds maps a template name to its index as a decimal string, and idKeys is the reverse; the
	 * constructor fills both once, and they translate between a row's "template" name and the
	 * integer view type.
	 */
	private HashMap<String, String> keyIds = new HashMap<String, String>();
	private HashMap<String, String> idKeys = new HashMap<String, String>();

	public ExpandableAdapter(BaseActivity context, JSONArray datas,
			JSONObject templates, String modelId,
			Map<String, String> onclickTags, NativeExpandListView listViewModel) {
		this.datas = datas;
		this.context = context;
		this.templates = templates;
		this.modelId = modelId;
		this.onclickTags = onclickTags;
		this.listViewModel = listViewModel;
		int count = 0;
		// Indices follow templates.keySet() iteration order, so with templates {"a":…, "b":…} "a"
		// gets "0" and "b" gets "1"; both type counts return templates.size(), which keeps every
		// index below the count.
		for (String tempName : templates.keySet()) {
			this.keyIds.put(tempName, count + "");
			this.idKeys.put(count + "", tempName);
			count++;
		}
	}

	/**
	 * A child's id is its index alone, so the same id repeats in every group.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Returns the element at childPosition in the group's "subList", or null when the group object
	 * or its subList is absent.
	 */
	public Object getChild(int groupPosition, int childPosition) {
		JSONObject jobj = datas.getJSONObject(groupPosition);
		if (jobj != null) {
			JSONArray arr = jobj.getJSONArray("subList");
			if (arr != null) {
				return arr.get(childPosition);
			}
		}
		return null;
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {
		// A child whose "template" is empty or is not a key of templates falls back to type 0, the
		// first template name.
		JSONObject child = (JSONObject) getChild(groupPosition, childPosition);
		String template = (String) child.get("template");
		if (!Tools.isStrEmpty(template) && keyIds.containsKey(template)) {
			return Integer.parseInt(keyIds.get(template));
		}
		return 0;
	}

	@Override
	public int getChildTypeCount() {
		return templates.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group without a "subList" reports zero children.
		JSONObject jobj = (JSONObject) getGroup(groupPosition);
		return jobj.getJSONArray("subList") == null ? 0 : jobj.getJSONArray(
				"subList").size();

	}

	@Override
	public Object getGroup(int groupPosition) {
		return datas.getJSONObject(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return datas == null ? 0 : datas.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		// The same object is removed and re-added at its own index after "expandImg" is set to the
		// collapsed image, and notifyDataSetChanged makes the group view rebind so the image
		// widget picks up the new value.
		JSONObject obj = (JSONObject) (getGroup(groupPosition));
		obj.put("expandImg", listViewModel.getUnExpandImg());
		datas.remove(groupPosition);
		datas.add(groupPosition, obj);
		notifyDataSetChanged();
		super.onGroupCollapsed(groupPosition);
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		// Mirrors onGroupCollapsed, writing the list model's expanded image instead.
		JSONObject obj = (JSONObject) (getGroup(groupPosition));
		obj.put("expandImg", listViewModel.getExpandImg());
		datas.remove(groupPosition);
		datas.add(groupPosition, obj);
		notifyDataSetChanged();
		super.onGroupExpanded(groupPosition);
	}

	@Override
	public int getGroupType(int groupPosition) {
		// Group types use the same lookup as children, read from the group object's own
		// "template".
		JSONObject child = (JSONObject) getGroup(groupPosition);
		String template = (String) child.get("template");
		if (!Tools.isStrEmpty(template) && keyIds.containsKey(template)) {
			return Integer.parseInt(keyIds.get(template));
		}
		return 0;
	}

	@Override
	public int getGroupTypeCount() {
		return templates.size();
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		int type = getGroupType(groupPosition);
		// Only a fresh row builds a widget tree; a recycled convertView comes from the list's
		// per-type recycling, and its model is reached again through the view tag.
		if (convertView == null) {
			HashMap<String, BaseWidgetModel> groupTags = new HashMap<String, BaseWidgetModel>();
			String tempName = idKeys.get(type + "");
			JSONObject tempStyle = templates.getJSONObject(tempName);
			// A missing template for this type falls back to the entry keyed modelId +
			// "NativeListView"; if that is missing too, the error is only logged and null is
			// passed on.
			if (tempStyle == null) {
				tempStyle = templates.getJSONObject(this.modelId
						+ "NativeListView");
			}
			if (tempStyle == null) {
				Log.e("listView 模版出错：", "第" + groupPosition + "组没有模版");
			}
			// groupTags is passed in empty and then attached with setTagViews, and the bind step
			// below looks widgets up in that map by data key.
			INativeUIModel model = context.createListviewUIModel(tempStyle,
					null, groupTags, null);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.MATCH_PARENT);
			model.setLayoutParams(params);
			BaseWidgetModel bwm = (BaseWidgetModel) model;
			bwm.setTagViews(groupTags);
			model.render();
			convertView = model.getNativeWidget();
			convertView.setTag(model);
		}
        // Blocking descendant focus keeps focusable widgets inside the row from taking focus, so
        // the list still receives the row's own clicks and expand toggles.
        if (convertView instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup)convertView).setDescendantFocusability(android.view.ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }
		BaseWidgetModel model2 = (BaseWidgetModel) convertView.getTag();
		// Only container models are bound to data; any other model is returned as built.
		if (model2 instanceof BaseContainerUIModel) {
			try {
				JSONObject jobj = (JSONObject) getGroup(groupPosition);
				// Each key of the group object is matched to a tagged widget of the same name, and
				// keys with no widget are skipped.
				for (final String key : jobj.keySet()) {
					BaseWidgetModel widget = model2.getTagViews().get(key);
					if (widget != null) {
                        if (!Tools.isStrEmpty(widget.getTag())) {
                            // The id becomes tag plus group index, e.g. tag "title" in group 3
                            // gives "title3", and the registration replaces whichever widget held
                            // that id before.
                            widget.setModelId(widget.getTag() + groupPosition);
                            this.context.getObjects().put(widget.getModelId(), widget);
                        }
						widget.setValue(jobj.getString(key));
						// The listener is set again on every bind and captures groupPosition and
						// key, so a recycled view reports the group it currently shows to modelId
						// + "onGroupItemClick".
						if (this.onclickTags.containsKey(key)) {
							widget.getNativeWidget().setOnClickListener(
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {

											EventManager.callBack(context,
													getModelId()
															+ "onGroupItemClick",
													groupPosition, key,
													getGroup(groupPosition));
										}
									});
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return convertView;
	}

	public String getModelId() {
		return modelId;
	}

	public void setModelId(String modelId) {
		this.modelId = modelId;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		int type = getChildType(groupPosition, childPosition);
		if (convertView == null) {
			HashMap<String, BaseWidgetModel> childTags = new HashMap<String, BaseWidgetModel>();
			// adapterWidgets is a second map, holding lists of widgets by tag and attached with
			// setAdapterTagViews; during binding each value is copied to every widget in the list
			// as well as to the single tagged widget.
			HashMap<String, ArrayList<BaseWidgetModel>> adapterWidgets = new HashMap<String, ArrayList<BaseWidgetModel>>();
			String tempName = idKeys.get(type + "");
			JSONObject tempStyle = templates.getJSONObject(tempName);
			if (tempStyle == null) {
				tempStyle = templates.getJSONObject(this.modelId
						+ "NativeListView");
			}
			if (tempStyle == null) {
				Log.e("listView 模版出错：", "第" + groupPosition + "组，第"
						+ childPosition + "行没有模版");
			}
			INativeUIModel model = context.createListviewUIModel(tempStyle,
					null, childTags, adapterWidgets);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.MATCH_PARENT);
			model.setLayoutParams(params);
			BaseWidgetModel bwm = (BaseWidgetModel) model;
			bwm.setTagViews(childTags);
			bwm.setAdapterTagViews(adapterWidgets);
			model.render();
			convertView = model.getNativeWidget();
			convertView.setTag(model);
		}
        if (convertView instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup)convertView).setDescendantFocusability(android.view.ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }
		BaseWidgetModel model2 = (BaseWidgetModel) convertView.getTag();
		if (model2 instanceof BaseContainerUIModel) {
			HashMap<String, BaseWidgetModel> tts = model2.getTagViews();
			Iterator<String> keys = tts.keySet().iterator();
			JSONObject jobj = (JSONObject) getChild(groupPosition,
					childPosition);
			// Child binding walks the template's tagged widgets rather than the data keys, and it
			// uses each widget's own tag as the data key; when the value is null, the widget keeps
			// what it showed before.
			while (keys.hasNext()) {
				BaseWidgetModel w = tts.get(keys.next());
				String key = w.getTag();
				if (!Tools.isStrEmpty(w.getTag())) {
					// Child ids append the child index and then the group index with no separator,
					// e.g. tag "name" with child 2 in group 5 gives "name25".
					w.setModelId(w.getTag() + childPosition + groupPosition);
					this.context.getObjects().put(w.getModelId(), w);
				}
				String value = JsonUtil.getString(jobj, key);
				if (value != null) {
					w.setValue(value);
					List<BaseWidgetModel> children = (List) model2.getAdapterTagViews()
							.get(key);
					if (children != null && children.size() > 0) {
						for (int i = 0; i < children.size(); i++) {
							children.get(i).setValue(value);
						}
					}
				}
                if (!Tools.isStrEmpty(w.getTag())) {
                    w.setModelId(w.getTag() + childPosition + groupPosition);
                    this.context.getObjects().put(w.getModelId(), w);
                }
				// Keys in onclickTags get child click and long-click handlers through dealEvent,
				// which rebinds them on each call.
				if (this.onclickTags.containsKey(key)) {
					dealEvent(model2, groupPosition, childPosition, key);
				}
			}

		}
		return convertView;
	}

	public JSONArray getDatas() {
		return datas;
	}

	public void setDatas(JSONArray datas) {
		this.datas = datas;
	}

	/**
	 * Registers click and long-click handlers on both the widget model and its native view. The
	 * two handlers pass position, key and the child object to script callbacks named modelId +
	 * "onChildItemClick" and modelId + "onChildItemLongClick".
	 */
	private void dealEvent(BaseWidgetModel model2, final int groupPosition,
			final int childPosition, final String key) {
		// Only the widget registered under key in the tag map receives handlers, and a key with no
		// widget returns without any change.
		final BaseWidgetModel model = (BaseWidgetModel) model2.getTagViews().get(key);
		if (model == null)
			return;
		View.OnClickListener onClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JSONArray args = new JSONArray();
				try {
					args.add(groupPosition);
					args.add(childPosition);
					args.add(key);
					args.add(getChild(groupPosition, childPosition));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				EventManager.callBack(context, getModelId()
						+ "onChildItemClick", groupPosition, childPosition, key,
						getChild(groupPosition, childPosition));

			}
		};
		// The same click listener goes on both the widget model and its native view.
		model.setOnClickListener(onClick);
		model.getNativeWidget().setOnClickListener(onClick);
		View.OnLongClickListener onLongClick = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				JSONArray args = new JSONArray();
				try {
					args.add(groupPosition);
					args.add(childPosition);
					args.add(key);
					args.add(getChild(groupPosition, childPosition));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				EventManager.callBack(context, getModelId()
						+ "onChildItemLongClick", groupPosition, childPosition,
						key, getChild(groupPosition, childPosition));
				// Returning false leaves the long press unconsumed, so Android may also deliver a
				// click when the press is released.
				return false;
			}
		};
		model.setOnLongClickListener(onLongClick);
		model.getNativeWidget().setOnLongClickListener(onLongClick);

		// The native view's click listener is set again here with the same onChildItemClick
		// callback, and it replaces the one assigned above.
		model.getNativeWidget().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JSONArray args = new JSONArray();
				try {
					args.add(groupPosition);
					args.add(childPosition);
					args.add(key);
					args.add(getChild(groupPosition, childPosition));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				EventManager.callBack(context, getModelId()
						+ "onChildItemClick", groupPosition, childPosition, key,
						getChild(groupPosition, childPosition));

			}
		});
	}
}
