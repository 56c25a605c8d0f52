/*
 * Shows a popup menu inside a frame with an arrow, filled with a grid inflated from a layout.
 * Clicks on image buttons whose listener is this popup reach onClick, which forwards the about and
 * save-as buttons to a MoreClick callback. showAsDropDown shows the popup under an anchor. Once
 * the popup is laid out, it moves the arrow to point at the anchor's horizontal centre.
 */
package com.syrotro.pdf.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrotro.R;

public class MorePop extends PopupWindow implements View.OnClickListener{

    private Context context;
    private ImageView arrowImg;
    /**
     * Optional; while it is null, menu clicks are ignored.
     */
    MoreClick moreClick;


    public MorePop(Context context) {
        super(context);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.pdf_eben_dialog_main_frame_wrap_content,null);
        arrowImg = (ImageView) view.findViewById(R.id.dialog_arrow);
        setContentView(view);
        // The transparent background together with outside-touchable lets taps outside the popup
        // dismiss it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        // Focusable, so the popup takes key input such as back while it is shown.
        setFocusable(true);
        GridLayout grid = (GridLayout) LayoutInflater.from(context).inflate(R.layout.pdf_eben_menu_more,null);
        ((ViewGroup)view.findViewById(R.id.dialog_container)).addView(grid);
    }

    /**
     * Builds one vertical cell, an image button over a caption, and appends it to the grid. The
     * button gets itemId so onClick can tell items apart. The popup margin dimension doubles as
     * the button's padding and spacing.
     */
    private void addItem(GridLayout gridLayout,int iconResourceId,String tipsStr,int itemId){
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        ImageButton imgItem = new ImageButton(context);
        imgItem.setId(itemId);
        int padding =  context.getResources().getDimensionPixelSize(R.dimen._phone_popup_menu_triangle_margin_right);
        imgItem.setPadding(padding, padding, padding, padding);
        imgItem.setImageResource(iconResourceId);
        imgItem.setBackgroundResource(R.drawable.menu_button_bg);
        imgItem.setOnClickListener(this);
        TextView tips = new TextView(context);
        tips.setGravity(Gravity.CENTER);
        tips.setText(tipsStr);
        tips.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimension(R.dimen.eben_menu_text_size));
        layout.addView(imgItem);
        layout.addView(tips);
        gridLayout.addView(layout);
        // The button is square, with both sides set to the item width dimension.
        LinearLayout.LayoutParams lp1= new LinearLayout.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen._phone_popup_menu_item_width), context.getResources().getDimensionPixelSize(R.dimen._phone_popup_menu_item_width));
        lp1.setMargins(padding,padding,padding,0);
        imgItem.setLayoutParams(lp1);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp2.bottomMargin = padding;
        tips.setLayoutParams(lp2);
    }


    public ImageView getArrowImg(){
        return arrowImg;
    }

    @Override
    public void onClick(View v) {
        // Any other id is ignored.
        if(v.getId() == R.id.button_about){
            if(moreClick != null){
                moreClick.aboutClick();
            }
        }else if(v.getId() == R.id.button_saveas){
            if(moreClick != null){
                moreClick.saveasClick();
            }
        }
    }

    public void setMoreClick(MoreClick moreClick) {
        this.moreClick = moreClick;
    }

    @Override
    public void showAsDropDown(final View anchor) {
        super.showAsDropDown(anchor);
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        final int left = location[0];
        // The popup must be created with an Activity context, or this cast fails.
        Activity activity = (Activity)context;
        Display disp = activity.getWindowManager().getDefaultDisplay();
        Point outP = new Point();
        disp.getSize(outP);
        int width = outP.x;
        int height = outP.y;
        int yOffset = location[1];
        // Bound to the calling thread's looper, so this must run on a thread that has one,
        // normally the UI thread.
        Handler handler = new Handler();
        // 弹窗布局完成后，将箭头对准锚点视图的水平中心
        handler.post(new Runnable() {
            @Override
            public void run() {
                int[] contentLocation = new int[2];
                getContentView().getLocationOnScreen(contentLocation);
                ImageView arrowImg = getArrowImg();
                // Anchor centre minus half the arrow width, made relative to the popup content.
                // Example: an anchor at x 300 and 100 wide, an arrow 20 wide and content at x 250
                // give 50 - 10 + 300 - 250 = 90.
                int arrowLeft = anchor.getWidth() / 2 - arrowImg.getWidth() / 2 + left - contentLocation[0];
                // The arrow must sit in a RelativeLayout for this cast to work.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) arrowImg.getLayoutParams();
                layoutParams.leftMargin = arrowLeft;
                arrowImg.setLayoutParams(layoutParams);
            }
        });
    }

    public interface MoreClick{
        void aboutClick();
        void saveasClick();
    }

}
