/*
 * A popup window wraps its content in a frame with a small arrow, then slides the arrow so it
 * points at the centre of the anchor once the popup is shown. initView must run before any show
 * call, because it sets the content view and captures the arrow. addItem can fill a GridLayout
 * with icon-and-label buttons, and onClick forwards three known button ids to the MoreClick
 * callback. showAsDropDownWithSize sets the window size, shrinking the height to fit below the
 * anchor, and then calls the overridden showAsDropDown.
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
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrotro.R;

/**
 *
 * 带小箭头的pop，位置自动可调
 */


public class PDFAutoPositionPup extends PopupWindow implements View.OnClickListener {
    View insideView;
    /**
     * Captured by initView and repositioned after each showAsDropDown.
     */
    View arrowImageView;
    Context context;
    /**
     * Receives the about, save-as and preview clicks; those clicks do nothing while it is null.
     */
    MoreClick moreClick;

    public PDFAutoPositionPup(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Builds one vertical cell, an image button with the given id and drawable above a text label,
     * and appends it to the grid. The id decides what onClick does, so only button_about,
     * button_saveas and button_preview trigger callbacks.
     */
    public void addItem(GridLayout ll, int image, String name, int id) {
        LinearLayout _root = new LinearLayout(context);
        _root.setOrientation(LinearLayout.VERTICAL);
        _root.setGravity(Gravity.CENTER_HORIZONTAL);
        ImageButton imageButton = new ImageButton(context);
        imageButton.setId(id);
        int padding = context.getResources().getDimensionPixelSize(R.dimen._phone_popup_menu_triangle_margin_right);
        imageButton.setPadding(padding, padding, padding, padding);
        imageButton.setImageResource(image);
        imageButton.setBackgroundResource(R.drawable.menu_button_bg);
        imageButton.setOnClickListener(this);
        _root.addView(imageButton);
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setText(name);
        // Size given in pixels because getDimension already converts the dimension to pixels.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.eben_menu_text_size));
        _root.addView(tv);
        ll.addView(_root);
        // The button is a square of the menu item width, with the triangle margin value used as
        // its padding and as its top and side margins.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen
                ._phone_popup_menu_item_width), context.getResources().getDimensionPixelSize(R.dimen._phone_popup_menu_item_width));
        param.setMargins(padding, padding, padding, 0);
        imageButton.setLayoutParams(param);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams
                .WRAP_CONTENT);
        lp.bottomMargin = padding;
        tv.setLayoutParams(lp);
    }

    /**
     * These overloads default to showing the arrow and wrapping the content.
     */
    public void initView(View view) {
        initView(view, false);
    }

    public void initView(View view, boolean hideArrow) {
        initView(view, hideArrow, false);
    }


    public void initView(View view, boolean hideArrow, boolean matchParent) {
        insideView = view;
        View popMainView = LayoutInflater.from(context).inflate(R.layout.pdf_eben_dialog_main_frame_wrap_content, null);
        setContentView(popMainView);
        FrameLayout frameLayout = (FrameLayout) popMainView.findViewById(R.id.dialog_container);
        if (matchParent) {
            // -1 is MATCH_PARENT, so the container fills the frame in both directions.
            frameLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        }
        frameLayout.addView(view);
        ImageView arrowImageView = (ImageView) popMainView.findViewById(R.id.dialog_arrow);
        arrowImageView.setVisibility(hideArrow ? View.GONE : View.VISIBLE);
        this.arrowImageView = arrowImageView;
        // Outside touches dismiss the popup, focus lets it take key events, and the transparent
        // background leaves only the frame visible.
        setOutsideTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_about) {
            if (moreClick != null) {
                moreClick.aboutClick();
            }
        } else if (v.getId() == R.id.button_saveas) {
            if (moreClick != null) {
                moreClick.saveasClick();
            }
        } else if (v.getId() == R.id.button_preview) {
            if (moreClick != null) {
                moreClick.previewClick();
            }
        }
    }

    public void setMoreClick(MoreClick moreClick) {
        this.moreClick = moreClick;
    }

    public interface MoreClick {
        void aboutClick();

        void saveasClick();

        void previewClick();
    }

    @Override
    public void showAsDropDown(final View anchor) {
        super.showAsDropDown(anchor);
        Handler handler = new Handler();
        // Posted because the popup's screen position and the arrow's width are known only after
        // layout. The margin is the anchor centre minus half the arrow width, moved into popup
        // coordinates: anchor at x 200 with width 100, arrow width 20 and popup at x 150 give 50 -
        // 10 + 200 - 150 = 90.
        handler.post(new Runnable() {
            @Override
            public void run() {
                int[] popLocation = new int[2];
                getContentView().getLocationOnScreen(popLocation);
                int[] anchorLocation = new int[2];
                anchor.getLocationOnScreen(anchorLocation);
                int xPosiBtn = anchor.getWidth() / 2;
                int xPosiPopArrow = arrowImageView.getWidth() / 2;
                int xPosi = xPosiBtn - xPosiPopArrow + anchorLocation[0] - popLocation[0];
                // The arrow's parent must use LinearLayout params for this cast to hold.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) arrowImageView.getLayoutParams();
                layoutParams.leftMargin = xPosi;
                arrowImageView.setLayoutParams(layoutParams);
            }
        });
    }

    public void showAsDropDownWithSize(View anchor, int width, int height) {
        // MATCH_PARENT for either size leaves that dimension of the window unchanged.
        if (width != ViewGroup.LayoutParams.MATCH_PARENT) {
            setWidth(width);
        }
        int anchorLocation[] = new int[2];
        anchor.getLocationOnScreen(anchorLocation);
        // The context must be an Activity for this cast.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Space from the anchor's top to the screen bottom, less 70 pixels: a screen height of
        // 1920 and anchor y of 1500 cap the height at 350.
        int spaceH = size.y - anchorLocation[1] - 70;
        if (height != ViewGroup.LayoutParams.MATCH_PARENT) {
            if (spaceH < height) {
                setHeight(spaceH);
            } else {
                setHeight(height);
            }
        }
        showAsDropDown(anchor);
    }

}
