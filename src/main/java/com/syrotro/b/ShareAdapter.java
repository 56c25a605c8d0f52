/*
 * Supplies share-list rows to a RecyclerView. onCreateViewHolder delegates to createHolder, which
 * inflates the share item layout with the held context. onBindViewHolder casts the holder and
 * delegates to bindHolder, which attaches a click listener to the row container. The holder finds
 * the icon, name and container views once, so binding does not repeat those lookups.
 */
package com.syrotro.b;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrotro.R;
import com.syrotro.shared.ShareDispatcher;

public class ShareAdapter extends RecyclerView.Adapter {

    private  Context context;
    private ShareDispatcher shareHandler;

    /**
     * This is an inner, non-static class, so each holder keeps a reference to its enclosing
     * adapter.
     */
    public class ShareViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        LinearLayout item;
        ImageView icon;

        public ShareViewHolder(View view) {
            super(view);
            icon = (ImageView)view.findViewById(R.id.iv_share_item_icon);
            name = (TextView)view.findViewById(R.id.tv_share_item_name);
            item = (LinearLayout)view.findViewById(R.id.ll_shareitem);
        }
    }

    /**
     * The parent supplies layout params, but attachToRoot is false because RecyclerView attaches
     * the returned view itself.
     */
    public ShareViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.yozo_ui_share_list_item, parent, false);
        ShareViewHolder holder = new ShareViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // The cast holds because onCreateViewHolder only ever creates ShareViewHolder instances.
        bindHolder((ShareViewHolder) holder, i);
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void bindHolder(final ShareViewHolder holder, int position) {

        // A new listener is set on every bind, which replaces the one left from the holder's
        // previous position when views are recycled.
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareDispatcher sd = shareHandler;
            }
        });
    }
}
