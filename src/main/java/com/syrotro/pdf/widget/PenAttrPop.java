/*
 * A popup lets the user choose a pen colour and width, using the same arrow frame layout as
 * PDFAutoPositionPup and reporting each choice through two callbacks. The constructor creates one
 * SignAttri per entry of SignAttriButeAdapter.colors with the first one selected. It fills a
 * ten-column colour grid with them and sets up a NumberAdjust for widths up to 30. Each callback
 * gets the resolved colour int together with the last chosen value of the other attribute, taken
 * from the shared selectedColor and selectedWith fields. showAsDropDown aligns the arrow with the
 * anchor centre after layout.
 */
package com.syrotro.pdf.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.syrotro.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 画笔粗细和颜色PopupWindow
 */

public class PenAttrPop extends PopupWindow {
    private Context context;
    private ColorClickListener colorClickListener;
    /**
     * Called from the NumberAdjust callback whenever the width changes.
     */
    WidthChangeListener withChangeListener;
    /**
     * When non-null, its first element is compared with each resolved colour to pick the initial
     * selection.
     */
    int[] penAttr;


    private ImageView arrowImg;


    /**
     * Holds a colour resource id, not a resolved colour; both callbacks resolve it through
     * getColor.
     */
    private int selectedColor = SignAttriButeAdapter.colors[0];
    /**
     * Initial pen width, also used as the starting value of the NumberAdjust.
     */
    private int selectedWith = 1;

    public PenAttrPop(final Context context) {
        super(context);
        this.context = context;
        List<SignAttri> signAttrs = new ArrayList<>();
        for (int i = 0; i < SignAttriButeAdapter.colors.length; i++) {
            SignAttri signAttri = new SignAttri();
            signAttri.setColor(SignAttriButeAdapter.colors[i]);
            // penAttr has no value yet while the constructor runs, so the first colour is the one
            // marked selected.
            if (penAttr == null) {
                if (i == 0) {
                    signAttri.setSelected(true);
                } else {
                    signAttri.setSelected(false);
                }

            } else {
                if (penAttr[0] == context.getResources().getColor(SignAttriButeAdapter.colors[i])) {
                    signAttri.setSelected(true);
                } else {
                    signAttri.setSelected(false);
                }
            }
            signAttrs.add(signAttri);
        }

        // The pen attribute layout goes into the shared frame's container, and lookups below
        // search from root so they reach inside it.
        View root = LayoutInflater.from(context).inflate(R.layout.pdf_eben_dialog_main_frame_wrap_content, null);
        View meekView = LayoutInflater.from(context).inflate(R.layout.pdf_pop_pen_attr, null);
        FrameLayout frameLayout = (FrameLayout) root.findViewById(R.id.dialog_container);
        arrowImg = (ImageView) root.findViewById(R.id.dialog_arrow);
        frameLayout.addView(meekView);
        setContentView(root);


        NumberAdjust numberAdjust = (NumberAdjust) root.findViewById(R.id._phone_format_pen_width);
        // Only the maximum is set here; the minimum and step come from the view's XML attributes
        // or its defaults.
        numberAdjust.setMaxValue(30);
        numberAdjust.setValue(selectedWith);
        numberAdjust.setOnNumberChangedListener(new NumberAdjust.OnNumberChangedListener() {
            @Override
            public void onNumberChanged(View adjust, Number value) {
                // Reports the current colour with the new width truncated to int, then stores that
                // width for later colour callbacks.
                withChangeListener.Click(context.getResources().getColor(selectedColor), value.intValue());
                selectedWith = value.intValue();
            }
        });

        RecyclerView colorCV = (RecyclerView) root.findViewById(R.id.color_cv);
        colorCV.addItemDecoration(new InnerItemDecoration(30, 20, 10, context));
        SignAttriButeRecylerAdapter signAttriButeRecylerAdapter = new SignAttriButeRecylerAdapter(context);
        // Ten colour cells per row.
        colorCV.setLayoutManager(new GridLayoutManager(context, 10));
        colorCV.setAdapter(signAttriButeRecylerAdapter);
        signAttriButeRecylerAdapter.initDate(signAttrs);
        signAttriButeRecylerAdapter.setOnItemClickListener(new SignAttriButeRecylerAdapter.OnItemClickListener() {
            @Override
            public void onClick(SignAttri signAttri) {
                // Reports the picked colour with the current width, then remembers the picked
                // resource id.
                colorClickListener.Click(context.getResources().getColor(signAttri.getColor()), selectedWith);
                selectedColor = signAttri.getColor();
            }
        });
        setOutsideTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Returns the resource id, not the resolved colour.
     */
    public int getSelectedColor() {
        return selectedColor;
    }

    public int getSelectedWith() {
        return selectedWith;
    }

    public interface ColorClickListener {
        void Click(int color, int width);
    }

    public void setOnColorClickListener(ColorClickListener colorClickListener) {
        this.colorClickListener = colorClickListener;
    }

    /**
     * Same signature as ColorClickListener: a resolved colour and an integer width.
     */
    public interface WidthChangeListener {
        void Click(int color, int width);
    }

    public void setOnWidthChangeListener(WidthChangeListener widthChangeListener) {
        this.withChangeListener = widthChangeListener;
    }

    public ImageView getArrowImg() {
        return arrowImg;
    }

    @Override
    public void showAsDropDown(final View anchor) {
        super.showAsDropDown(anchor);
        // The anchor's screen x is read right away, but the popup's own position is read in the
        // posted Runnable once layout has run. The arrow's left margin then becomes the anchor
        // centre minus half the arrow width, relative to the popup.
        int anchorLocation[] = new int[2];
        anchor.getLocationOnScreen(anchorLocation);

        int anchorX = anchorLocation[0];

        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int screenX = size.x;
        int screeY = size.y;
        int anchorY = anchorLocation[1];


        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                int[] popLocation = new int[2];
                getContentView().getLocationOnScreen(popLocation);
                ImageView arrowImageView = getArrowImg();

                int xPosiBtn = anchor.getWidth() / 2;
                int xPosiPopArrow = arrowImageView.getWidth() / 2;
                int xPosi = xPosiBtn - xPosiPopArrow + anchorX - popLocation[0];
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) arrowImageView.getLayoutParams();
                layoutParams.leftMargin = xPosi;
                arrowImageView.setLayoutParams(layoutParams);

            }
        });
    }
}
