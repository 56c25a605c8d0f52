/*
 * Fills and wires the phone panels for a shape's border color, fill color, transparency, outline
 * width and line style. setAttributes picks the work by layout id. The main panel reads current
 * values with getActionValue and sets each widget's state. The two color sub-pages each host a
 * ColorPanel that sends the pick back through performAction under the same action id it read. Taps
 * on the two color selectors push a TabViewGetback onto mAnimatorLayout, built on first use. Its
 * back widget pops the page and refreshes the one underneath.
 */
package com.syrotro.ui.control;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.syrotro.AppFrameActivity;
import com.syrotro.IAppActionInterface;
import com.syrotro.office.R;
import com.syrotro.pdf.ui.widget.ColorPanel;
import com.syrotro.pdf.ui.widget.ExpandSelector;
import com.syrotro.pdf.ui.widget.GridViewEx;
import com.syrotro.pdf.ui.widget.ITabView;
import com.syrotro.pdf.ui.widget.NumberAdjust;
import com.syrotro.pdf.ui.widget.SelectedImageView;
import com.syrotro.pdf.ui.widget.TabViewGetback;
import com.syrotro.pdf.ui.widget.ViewAnimatorEx;

public class ShapeColorCtl extends ShapeAttributeCtl implements View.OnClickListener {
    /**
     * Sub-pages for the two colors. Each is built on its first tap in onClick and reused after
     * that, so later taps only refresh it.
     */
    private TabViewGetback mTabBorderColor = null;
    private TabViewGetback mTabFillColor = null;
    private ExpandSelector border_color = null;
    private ExpandSelector fill_color = null;
    private NumberAdjust transparency = null;
    private NumberAdjust object_width = null;

    /**
     * One listener takes number changes from both transparency and object_width; its handling
     * lives in ShapeAttributeCtl.
     */
    private ShapeAttributeCtl.PanelShapeAttrHanding mPanelShapeAttrHanding =
            new ShapeAttributeCtl.PanelShapeAttrHanding();
    /**
     * Field initializers run after super(...) returns, so this takes whatever mFrameAction holds
     * once the superclass constructor is done.
     */
    private AppFrameActivity activity = (AppFrameActivity) mFrameAction;

    public ShapeColorCtl(IFrameAction action, IAppActionInterface app, ViewAnimatorEx layout) {
        super(action, app, layout);
    }

    /**
     * Sets up the main panel. It shows each stored value on its widget, then fades or disables
     * widgets whose flag is false. Flags 111 to 115 are cast to Boolean and unboxed, so each must
     * be non-null.
     */
    private void processPanelShapeBorder(View view) {

        border_color = (ExpandSelector) view
                .findViewById(R.id._phone_panel_border_color);
        border_color.setOnClickListener(this);

        fill_color = (ExpandSelector) view
                .findViewById(R.id._phone_panel_fill_color);
        fill_color.setOnClickListener(this);


        // Action 84 feeds fill_color and 92 feeds border_color; a null value leaves the selector's
        // own color.
        Object value = getActionValue(84);
        if (value != null) {
            fill_color.setColor((Integer) value);
        }

        Object color = getActionValue(92);
        if (color != null) {
            border_color.setColor((Integer) color);
        }

        value = getActionValue(113);
        border_color.setEnabled((Boolean) value);

        transparency = (NumberAdjust) view.findViewById(R.id._phone_panel_transparency);
        // The 0..100 range is set before the stored value is applied.
        transparency.setMinValue(0);
        transparency.setMaxValue(100);
        value = getActionValue(83);
        if (value != null) {
            transparency.setValue((Integer) value);
        }
        transparency.setOnNumberChangedListener(mPanelShapeAttrHanding);

        // 16777215 is 0xFFFFFF, the value the fill page sends for the _phone_color_40 swatch. With
        // that fill, transparency is turned off without consulting 112.
        Object fillColorValue = getActionValue(84);
        if (((Integer) fillColorValue).intValue() == 16777215) {
            transparency.setEnabled(false);
        } else {
            value = getActionValue(112);
            transparency.setEnabled((Boolean) value);
        }
        object_width = (NumberAdjust) view
                .findViewById(R.id._phone_panel_object_width);
        object_width.setOnNumberChangedListener(mPanelShapeAttrHanding);

        value = getActionValue(93);
        if (value != null)
            object_width.setValue((Float) value);

        // Same rule for the outline: a border color of 0xFFFFFF turns width off, while a null
        // color falls through to flag 114.
        if (color != null && ((Integer) color).intValue() == 16777215) {
            object_width.setEnabled(false);
        } else {
            value = getActionValue(114);
            object_width.setEnabled((Boolean) value);
        }

        // Eight line-style drawables; a cell's position 0..7 is the value sent under action 94.
        GridViewEx gridView = (GridViewEx) view.findViewById(R.id.phone_panel_color_list);

        int[] shadowImages = {
                R.drawable.line1,
                R.drawable.line2,
                R.drawable.line3,
                R.drawable.line4,
                R.drawable.line5,
                R.drawable.line6,
                R.drawable.line7,
                R.drawable.line8

        };

        ImageAdapter adapterShadow = new ImageAdapter(view.getContext(), shadowImages);

        gridView.setAdapter(adapterShadow);

        // Marks the tapped cell, redraws so only it shows the selected background, then sends the
        // position under 94.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapterShadow.setCheckedPosition(position);
                adapterShadow.notifyDataSetChanged();
                performAction(94, position);
            }
        });
        // The adapter compares positions directly, so a stored value outside 0..7 leaves no cell
        // checked.
        adapterShadow.setCheckedPosition((Integer) activity.getActionValue(94));
        if (!(Boolean) activity.getActionValue(115)) {
            gridView.setEnabled(false);
            gridView.setClickable(false);
            gridView.setAlpha(0.5f);
        }
        //判断当前的形状颜色和透明度是否可用，
        if (!(Boolean) activity.getActionValue(111)) {
            // setClickable(false) has to follow setOnClickListener, which makes a view clickable
            // again.
            fill_color.setClickable(false);
            fill_color.setAlpha(0.5f);
            transparency.setEnabled(false);
            transparency.setAlpha(0.5f);
        }

        //判断形状轮廓是否可用
        if (!(Boolean) activity.getActionValue(113)) {
            //轮廓修改
            border_color.setClickable(false);
            border_color.setAlpha(0.5f);
            //轮廓粗细
            object_width.setEnabled(false);
            object_width.setAlpha(0.5f);
        } else {
            border_color.setEnabled(true);
        }
    }

    /**
     * Border page: preselects the color from action 92 and sends each pick back under 92.
     */
    private void processPanelShapeBorderColor(View view) {
        ColorPanel border_color = (ColorPanel) view.findViewById(R.id._color_panel);
        Object value = getActionValue(92);
        if (value != null)
            border_color.setSelectedColor((Integer) value);
        border_color.setOnColorChangedListener(new ColorPanel.OnColorChangedListener() {
            @Override
            public void onColorChanged(ColorPanel picker, int color) {
                // The _phone_color_40 swatch goes out as 0xFFFFFF, the value
                // processPanelShapeBorder checks to turn off the width control.
                if (color == picker.getContext().getResources().getColor(R.color._phone_color_40)) {
                    color = 0xFFFFFF;
                }
                performAction(92, color);
            }
        });
    }

    /**
     * Same pattern on action 84; the 0xFFFFFF sent here is what disables transparency on the main
     * panel.
     */
    private void processPanelShapeFillColor(View view) {
        ColorPanel fill_color = (ColorPanel) view.findViewById(R.id._color_panel);

        Object value = getActionValue(84);
        if (value != null)
            fill_color.setSelectedColor((Integer) value);
        fill_color.setOnColorChangedListener(new ColorPanel.OnColorChangedListener() {
            @Override
            public void onColorChanged(ColorPanel picker, int color) {
                if (color == picker.getContext().getResources().getColor(R.color._phone_color_40))
                    color = 0xFFFFFF;
                performAction(84, color);
            }
        });
    }

    @Override
    public void onClick(View v) {

        // One listener serves both selectors and the back widget of both sub-pages; each branch
        // does nothing while mAnimatorLayout is null.
        int vid = v.getId();
        if (vid == R.id._phone_panel_border_color) {
            if (mAnimatorLayout == null)
                return;
            // First tap builds a one-page tab from the border layout and hooks its back widget to
            // this listener; later taps call setPageAttirbutes before pushing.
            if (mTabBorderColor == null) {

                String[] pageTitle = new String[] {activity.getString(R.string.a0000_border_color)};
                int[] idLayout = new int[] {R.layout.eben_panel_color_border};
                String backTitle = v.getResources().getString(R.string.a0000_return_layout);
                mTabBorderColor = new TabViewGetback(activity, this, backTitle, pageTitle, idLayout);
                mTabBorderColor.setId(R.id._phone_tabview_shape_border_color);
                mTabBorderColor.findViewById(R.id._phone_tabpage_getback_widget).setOnClickListener(this);
            } else {
                mTabBorderColor.setPageAttirbutes();
            }
            mAnimatorLayout.pageNext(mTabBorderColor);
        } else if (vid == R.id._phone_panel_fill_color) {
            if (mAnimatorLayout == null)
                return;
            if (mTabFillColor == null) {
                String[] pageTitle = new String[] {activity.getString(R.string.a0000_fill_color)};
                int[] idLayout = new int[] {R.layout.eben_panel_color_fill};
                String backTitle = v.getResources().getString(R.string.a0000_return_layout);
                mTabFillColor = new TabViewGetback(activity, this, backTitle, pageTitle, idLayout);
                mTabFillColor.setId(R.id._phone_tabview_shape_style);
                mTabFillColor.findViewById(R.id._phone_tabpage_getback_widget).setOnClickListener(this);
            } else {
                mTabFillColor.setPageAttirbutes();
            }
            mAnimatorLayout.pageNext(mTabFillColor);
        } else if (vid == R.id._phone_tabpage_getback_widget) {
            if (mAnimatorLayout == null)
                return;
            mAnimatorLayout.pageBack();
            View view = mAnimatorLayout.getCurrentView();
            if (view instanceof ITabView) {
                ((ITabView) view).setPageAttirbutes();
            }
        }
    }

    /**
     * Both phone_panel_color layouts share the main-panel setup; any other layout id is ignored.
     */
    @Override
    public void setAttributes(int id, View bodyView, View headView) {
        if (id == R.layout.phone_panel_color_phone || id == R.layout.phone_panel_color) {
            processPanelShapeBorder(bodyView);
        } else if (id == R.layout.eben_panel_color_border) {
            processPanelShapeBorderColor(bodyView);
        } else if (id == R.layout.eben_panel_color_fill) {
            processPanelShapeFillColor(bodyView);
        }
    }

    class ImageAdapter extends BaseAdapter {
        private Context mContext;

        /**
         * -1 matches no position, so no cell is checked.
         */
        private int mPositionChecked = -1;

        private int[] mImages;
        private int[] mDisablePositions = null;

        public ImageAdapter(Context c, int[] images) {
            mContext = c;
            mImages = images;
        }

        public int getCheckedPosition() {
            return mPositionChecked;
        }

        @Override
        public int getCount() {
            if (mImages != null)
                return mImages.length;
            else
                return 0;
        }

        @Override
        public Object getItem(int position) {
            return mImages[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SelectedImageView imageView;
            // Views are recycled, so the checked state and background are set on every call to
            // clear what an earlier position left.
            if (convertView == null) {
                imageView = (SelectedImageView) View.inflate(mContext, R.layout.phone_image_color_grid_layout, null);
            } else {
                imageView = (SelectedImageView) convertView;
            }

            imageView.setIconPos(1);

            imageView.setChecked(position == mPositionChecked);

            imageView.setImageResource(mImages[position]);

            // The background follows the checked state just set: the one checked cell gets the
            // selected color, the others white.
            int bgID = imageView.isChecked() ? R.color.autofunction_selected : R.color.white;
            imageView.setBackgroundResource(bgID);


            if (mDisablePositions != null) {
                for (int i = 0; i < mDisablePositions.length; i++) {
                    if (position == mDisablePositions[i]) {
                        imageView.setAlpha(0x88);
                        imageView.setOnClickListener(null);
                        break;
                    }
                }
            }
            return imageView;
        }

        public void setCheckedPosition(int position) {
            mPositionChecked = position;
        }

        /**
         * null means no position is faded.
         */
        public void setDisableItems(int[] disable) {
            mDisablePositions = disable;
        }
    }

}
