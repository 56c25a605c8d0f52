package com.draletia.utils.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.draletia.utils.Node;
import com.draletia.utils.TreeHelper;

import java.util.HashMap;
import java.util.List;

/**
 * The outline list: the shown nodes of the tree, one row each (the row is made by the subclass),
 * indented by depth. Opening or closing a node shows or hides its children.
 */
public abstract class TreeListViewAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected LayoutInflater mInflater;
    protected ListView mTree;
    protected List<Node> mAllNodes;
    protected List<Node> mVisibleNodes;
    /** Where each node's heading starts in the document, by node id. */
    protected HashMap<Integer, Long> treeNodePosInDocument = new HashMap<Integer, Long>();

    public TreeListViewAdapter(Context context, ListView tree, List<T> datas, int defaultExpandLevel)
            throws IllegalAccessException {
        mContext = context;
        mTree = tree;
        mInflater = LayoutInflater.from(context);
        mAllNodes = TreeHelper.getSortedNodes(datas, defaultExpandLevel);
        mVisibleNodes = TreeHelper.filterVisibleNodes(mAllNodes);
    }

    public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent);

    /** Opens or closes the node with this id. */
    public void expandOrCollapseNode(int id) {
        for (Node node : mAllNodes) {
            if (node.getId() == id) {
                if (!node.isLeaf()) {
                    node.setExpand(!node.isExpand());
                    mVisibleNodes = TreeHelper.filterVisibleNodes(mAllNodes);
                    notifyDataSetChanged();
                }
                return;
            }
        }
    }

    /** Where the node's heading starts in the document; -1 when unknown. */
    public long getPosInDocument(int id) {
        Long pos = treeNodePosInDocument.get(id);
        return pos == null ? -1 : pos;
    }

    @Override
    public int getCount() {
        return mVisibleNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return mVisibleNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Node node = mVisibleNodes.get(position);
        convertView = getConvertView(node, position, convertView, parent);
        int indent = (int) (node.getLevel() * 24 * mContext.getResources().getDisplayMetrics().density);
        convertView.setPadding(indent, convertView.getPaddingTop(), convertView.getPaddingRight(),
                convertView.getPaddingBottom());
        return convertView;
    }
}
