/*
 * Feeds a ListView with swatches for a list of SignAttri entries. Each row shows an inner image
 * filled with the entry's colour and an outer view that is visible only when the entry is
 * selected. Row views are reused through a ViewHolder stored in the view's tag. The list is held
 * by reference, so changes to it show after the ListView is refreshed.
 */
package com.syrotro.pdf.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrotro.R;

import java.util.List;

public class SignAttriButeAdapter extends BaseAdapter {
   /**
    * Twenty colour resource ids; SignAttri.getColor values are passed to getResources().getColor,
    * so they must be resource ids like these, not ARGB values.
    */
   public static int[] colors = { R.color._phone_pen_color0, R.color._phone_pen_color1,R.color._phone_pen_color2,R.color._phone_pen_color3,R.color._phone_pen_color4,R.color._phone_pen_color5,R.color._phone_pen_color6,R.color._phone_pen_color7,R.color._phone_pen_color8,R.color._phone_pen_color9,R.color._phone_pen_color10,R.color._phone_pen_color11,R.color._phone_pen_color12,R.color._phone_pen_color13,R.color._phone_pen_color14,R.color._phone_pen_color15,R.color._phone_pen_color16,R.color._phone_pen_color17,R.color._phone_pen_color18,R.color._phone_pen_color19 };
   Context context;
   List<SignAttri> signAttris;
   public SignAttriButeAdapter(Context context,List<SignAttri> signAttris){
      this.context = context;
      this.signAttris = signAttris;
   }

   //返回item的个数，一般是数据数组的长度
   @Override
   public int getCount() {
      return signAttris.size();
   }

   //返回item代表的数据实体在数据源的位置，一般以item所在position返回即可
   @Override
   public Object getItem(int i) {
      return signAttris.get(i);
   }

   //返回每个item的id
   @Override
   public long getItemId(int i) {
      return i;
   }

   @Override
   public View getView(int i, View convertView, ViewGroup viewGroup) {
      ViewHolder holder;
      // A new row is inflated only when no recycled view is given, and its child views are cached
      // in the holder so later calls skip findViewById.
      if (convertView == null) {
         holder = new ViewHolder();
         convertView = LayoutInflater.from(context).inflate(R.layout.panel_item, null);
         holder.outSideImg =  (TextView) convertView.findViewById(R.id.panel_bg);
         holder.insideSideImg=(ImageView)convertView.findViewById(R.id.panel_solid);
         convertView.setTag(holder);
      } else {
         holder = (ViewHolder) convertView.getTag();
      }
      // Position 1 gets the item_shape drawable instead of a colour fill; all other rows recolour
      // the existing background, which must be a GradientDrawable for the cast to work, including
      // after a row that showed position 1 is recycled.
      if(i==1){
         Drawable BorderDrawable = context.getResources().getDrawable(R.drawable.item_shape);
         holder.insideSideImg.setBackground(BorderDrawable);
      }else{
         GradientDrawable drawable=(GradientDrawable) holder.insideSideImg.getBackground();
         drawable.setColor(context.getResources().getColor(signAttris.get(i).getColor()));

      }



      if(signAttris.get(i).isSelected()){
         holder.outSideImg.setVisibility(View.VISIBLE);
      }else {
         // INVISIBLE rather than GONE, so the outer view keeps its space in the layout when the
         // entry is not selected.
         holder.outSideImg.setVisibility(View.INVISIBLE);
      }

      return convertView;
   }

    final class ViewHolder {
        TextView outSideImg;
        ImageView insideSideImg;
   }
}
