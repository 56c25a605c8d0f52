/*
 * Shows a document's heading structure as a tree in a ListView. setData hands the raw structure
 * entries to DocumentStructureParser, keeps the returned id-to-offset map, builds sorted nodes and
 * filters them to the visible ones. getConvertView binds each visible node to a recycled row. A
 * tap on the row's image area toggles that node and then calls an optional listener.
 */
package com.draletia.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.draletia.bean.OrgBean;
import com.draletia.utils.DocumentStructureParser;
import com.draletia.utils.Node;
import com.draletia.utils.TreeHelper;
import com.draletia.utils.adapter.TreeListViewAdapter;
import com.syrotro.office.base.R;

import emo.main.MainApp;
import emo.main.SystemConfig;

import java.util.ArrayList;
import java.util.List;
import emo.main.MainApp.WPDocumentStructureParam;

public class SimpleTreeListViewAdapter<T> extends TreeListViewAdapter<T> {

	/**
	 * Kept so setData can rebuild the nodes with the same expand depth given to the superclass.
	 */
	public int defaultExpandLevel;

	public SimpleTreeListViewAdapter(Context context, ListView mListView,
			List<T> datas, int defaultExpandLevel)
            throws IllegalAccessException {

		super(context, mListView, datas, defaultExpandLevel);
		this.defaultExpandLevel = defaultExpandLevel;
	}

	@Override
	public View getConvertView(Node node, final int position, View convertView,
			ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A row is inflated and its children cached in a ViewHolder tag only when no view is
		// passed for reuse; otherwise the cached holder is read back from the tag.
		if (convertView == null){
			convertView = mInflater.inflate(R.layout.doucment_structure_list_item,
					parent, false);
			viewHolder = new ViewHolder();
			viewHolder.mIcon = (ImageView) convertView
					.findViewById(R.id.item_icon);
			viewHolder.mText = (TextView) convertView
					.findViewById(R.id.item_text);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}

		// An icon of -1 means none; INVISIBLE, unlike GONE, still keeps the icon's space in the
		// row.
		if (node.getIcon() == -1) {
			viewHolder.mIcon.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.mIcon.setVisibility(View.VISIBLE);
			viewHolder.mIcon.setImageResource(node.getIcon());
		}
		viewHolder.mText.setText(node.getName());
		// Only on desk configurations is the text size overridden, in pixels, from a dimension
		// resource.
		if (SystemConfig.DESK) {
			viewHolder.mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen.yozo_office_catalog_item_text_size));
		}

		int id = node.getId();

        LinearLayout imageRangeLayout = (LinearLayout) convertView.findViewById(R.id.item_image_range);
        // A new listener is set on every bind, so a recycled row toggles the node it now shows.
        imageRangeLayout.setOnClickListener(new ListImageOnClickListener(id));

		return convertView;
	}

	private class ViewHolder {
		ImageView mIcon;
		TextView mText;
	}

	/**
	 * The parser fills orgBeanList and returns the id-to-start-offset map; the beans then become
	 * sorted nodes expanded to defaultExpandLevel before the list refreshes.
	 */
	public void setData(List<MainApp.WPDocumentStructureParam> nodeList) {
        treeNodePosInDocument.clear();
		List<OrgBean> orgBeanList = new ArrayList<OrgBean>();
		DocumentStructureParser parser = new DocumentStructureParser(nodeList, orgBeanList);
        treeNodePosInDocument = parser.doParse();
		try {
			// On failure the exception is only printed and mAllNodes keeps its old nodes, which
			// are then filtered.
			mAllNodes = TreeHelper.getSortedNodes(orgBeanList, defaultExpandLevel);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		mVisibleNodes = TreeHelper.filterVisibleNodes(mAllNodes);
		notifyDataSetChanged();
	}

	/**
	 * When null, a tap only expands or collapses, with no extra callback.
	 */
	private OnExpandOrCollapseListener mOnExpandOrCollapseListener = null;

	public void setOnExpandOrCollapseListener(OnExpandOrCollapseListener listener) {
		mOnExpandOrCollapseListener = listener;
	}

	public interface OnExpandOrCollapseListener {
		 void onExpandOrCollapse();
	}

	public class ListImageOnClickListener implements View.OnClickListener {
		private int id;
		public ListImageOnClickListener(int id) {
			this.id = id;
		}

		@Override
		public void onClick(View v) {
			// The node is toggled before the callback runs.
			expandOrCollapseNode(id);

			if (mOnExpandOrCollapseListener != null) {
				mOnExpandOrCollapseListener.onExpandOrCollapse();
			}
		}
	}
}
