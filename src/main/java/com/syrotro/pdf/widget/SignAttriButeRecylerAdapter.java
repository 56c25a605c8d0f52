/*
 * Shows the same SignAttri swatches in a RecyclerView and makes them selectable. Tapping a swatch
 * marks only that entry as selected, redraws every item and reports the entry to the registered
 * OnItemClickListener. initDate swaps in the list to show; until then the adapter holds an empty
 * list and shows nothing. setOnItemClickListener must be called before the first tap, because the
 * click handler calls the listener directly.
 */
package com.syrotro.pdf.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrotro.R;

import java.util.ArrayList;
import java.util.List;

public class SignAttriButeRecylerAdapter extends RecyclerView.Adapter<SignAttriButeRecylerAdapter.ViewHolder>{
    public static int[] colors = { R.color._phone_pen_color0, R.color._phone_pen_color1,R.color._phone_pen_color2,R.color._phone_pen_color3,R.color._phone_pen_color4,R.color._phone_pen_color5,R.color._phone_pen_color6,R.color._phone_pen_color7,R.color._phone_pen_color8,R.color._phone_pen_color9,R.color._phone_pen_color10,R.color._phone_pen_color11,R.color._phone_pen_color12,R.color._phone_pen_color13,R.color._phone_pen_color14,R.color._phone_pen_color15,R.color._phone_pen_color16,R.color._phone_pen_color17,R.color._phone_pen_color18,R.color._phone_pen_color19 };
    /**
     * Starts empty, so getItemCount returns 0 before initDate is called.
     */
    List<SignAttri> signAttris=new ArrayList<>();
    Context context;
    private SignAttriButeRecylerAdapter.OnItemClickListener onItemClickListener;
    public SignAttriButeRecylerAdapter(Context context){
        this.context = context;
    }


    @Override
    public int getItemCount() {
        return signAttris.size();
    }

    /**
     * Keeps the given list itself, so the selection flags set on a tap also change the caller's
     * objects.
     */
    public void initDate(List<SignAttri> signAttris) {
        this.signAttris=signAttris;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(SignAttriButeRecylerAdapter.ViewHolder holder, final int position) {
        // Same rule as the ListView adapter: position 1 uses item_shape, and other items recolour
        // a background that must be a GradientDrawable.
        if(position==1){
            Drawable BorderDrawable = context.getResources().getDrawable(R.drawable.item_shape);
            holder.insideSideImg.setBackground(BorderDrawable);
        }else{
            GradientDrawable drawable=(GradientDrawable) holder.insideSideImg.getBackground();
            drawable.setColor(context.getResources().getColor(signAttris.get(position).getColor()));

        }



        if(signAttris.get(position).isSelected()){
            holder.outSideImg.setVisibility(View.VISIBLE);
        }else {
            holder.outSideImg.setVisibility(View.INVISIBLE);
        }
        // A new listener is set on every bind and captures this bind's position; the full refresh
        // below rebinds every item, so each listener gets the current position.
        holder.insideSideImg.setOnClickListener( new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                // Exactly one entry ends up selected, the tapped one.
                for(int i=0;i<signAttris.size();i++){
                    if(i==position){
                       signAttris.get(i).setSelected(true);
                    }else {
                        signAttris.get(i).setSelected(false);
                    }
                }
                notifyDataSetChanged();
                // Called without a null check, so a listener must have been set first.
                onItemClickListener.onClick(signAttris.get(position));
            }

        });
    }

    @Override
    public SignAttriButeRecylerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null parent, the item root's layout_ attributes are not applied as layout params,
        // so the RecyclerView supplies its default params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.panel_item, null, false);
        return new ViewHolder(view);
    }

     public class ViewHolder extends  RecyclerView.ViewHolder{
        TextView outSideImg;
        ImageView insideSideImg;
        public ViewHolder(View itemView) {
            super(itemView);
            outSideImg =  (TextView) itemView.findViewById(R.id.panel_bg);
            insideSideImg=(ImageView)itemView.findViewById(R.id.panel_solid);
        }
    }

    /**
     * Package-private, so only classes in this package can implement it, even though
     * setOnItemClickListener is public.
     */
    interface OnItemClickListener {
        void onClick(SignAttri signAttri);
    }
    //暴露接口
    public void setOnItemClickListener(SignAttriButeRecylerAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

}
