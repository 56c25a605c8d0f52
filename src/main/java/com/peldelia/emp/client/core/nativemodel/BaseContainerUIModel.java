/*
 * Models a UI container that keeps an ordered list of child models next to a native ViewGroup.
 * Children arrive as ready models or as JSON that the activity turns into models. render() renders
 * each child and attaches its widget in list order, so each list index matches its view index. The
 * view group must be set before render, the JSON add or any remove, because each of them
 * dereferences it.
 */
package com.peldelia.emp.client.core.nativemodel;

import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 可包含其它UI的基类。
 */
public abstract class BaseContainerUIModel extends BaseWidgetModel {

   //继承于该类的组件实例所对应的ViewGroup对象
	ViewGroup    viewGroup;
	/**
	 * The order of this list is the order of the child views. Adding a model on its own changes
	 * only this list, and render() attaches its view later.
	 */
	List<BaseWidgetModel> children = new ArrayList<BaseWidgetModel>();

	public BaseContainerUIModel(BaseActivity activity) {
		super(activity);
	}

	public void add(String json) {
		JSONObject o = JSONObject.parseObject(json);
		if (o == null) {
			return;
		}

		// With a "position" key the child JSON sits under "childJson" and goes in at that index,
		// so position 0 puts it first. Without the key the whole object is the child and is
		// appended.
		if (o.containsKey("position")) {
			int addPos = o.getInteger("position");
			add(o.getJSONObject("childJson"), addPos);
		} else {
			add(o, getChildren().size());
		}

	}

	/**
	 *增加新的组件元素，这时JSON定义的组件元素，需要将此组件元素转换为Model对发,之后再进行渲染，加入该容器中。
	 * @param jsonObj
	 * @param addPos
	 */
	public void add(JSONObject jsonObj, int addPos) {
		try {
			BaseWidgetModel model = (BaseWidgetModel) context.createUIModel(jsonObj, null);
			add(model, addPos);
			model.setParent(this);
			// The child is rendered before its native widget goes into the view group at the same
			// index it took in the list.
			model.render();
			getViewGroup().addView(model.getNativeWidget(), addPos);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将一个组件加入到容器中
	 * @param model
	 */
	public void add(BaseWidgetModel model) {
		add(model, getChildren().size());
	}

	/**
	 * 将一个组件加入到容器中
	 * @param model
	 * @param addPos
	 */
	public void add(BaseWidgetModel model, int addPos) {
		children.add(addPos, model);
		model.setParent(this);
	}

	@Override
	public void render() {
		super.render();
		int size = children.size();
		for (int i = 0; i < size; i++) {
			children.get(i).render();
			getViewGroup().addView(children.get(i).getNativeWidget());
		}

		// Only relative-positioned containers, or ones with a negative top or left margin, get a
		// click listener. It reports modelId plus "onClick" with an empty argument list and passes
		// the event to the gesture handler.
		if ("relative".equals(getFinalProperty("position")) || (getMarginTop().startsWith("-")) || (getMarginLeft().startsWith("-"))) {
			getNativeWidget().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EventManager.callBack( context, getModelId() + "onClick", "[]");
					myGesture.dealEvent("onClick");
					if (EventManager.eventMaps.keySet().size() == 1) {
						EventManager.resetEventMaps();	//重置事件集合
					}
				}
			});
		}
	}

	/**
	 * 根据元素ID来删除集合中的元素.
	 * @param modelId
	 */
	public void remove(String modelId) {
		int size = children.size();
		for (int i = 0; i < size; i++) {
			// Only the first child with a matching id is removed. The break stops the loop before
			// the shrunk list is indexed again.
			if (children.get(i).getModelId().equals(modelId)) {
				remove(children.get(i));
				break;
			}
		}
	}
    //删除集合中的某个元素
	public void remove(BaseWidgetModel model) {
		children.remove(model);
		getViewGroup().removeView(model.getNativeWidget());
	}
    //删除集合中的所有元素
	public void removeAll() {
		children.clear();
		getViewGroup().removeAllViews();
	}

	/**
	 * 子组件的Layoutparams参数在各组件中有不同实现。
	 * @param model
	 * @return
	 */
	public abstract ViewGroup.LayoutParams createLayoutParams(BaseWidgetModel model);

	public ViewGroup getViewGroup() {
		return viewGroup;
	}

	public void setViewGroup(ViewGroup viewGroup) {
		this.viewGroup = viewGroup;
	}

	public List<BaseWidgetModel> getChildren() {
		return children;
	}

	public void setChildren(List<BaseWidgetModel> children) {
		this.children = children;
	}

}
