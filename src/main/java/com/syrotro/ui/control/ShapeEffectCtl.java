/*
 * Builds the shape effect panel as a two-page ViewPager: shadow presets on the first page and 3D
 * presets on the second. An InsertUtil listener drives the two indicator dots. Each grid reads its
 * disabled items and current choice through getActionValue and sends taps through performAction,
 * shadows under 96 and 3D under 101. Both adapters are shared fields, so a tap in one grid clears
 * the checked cell in the other. The pager and grids are built on the first setAttributes call and
 * reused afterwards.
 */
package com.syrotro.ui.control;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;

import com.syrotro.AppFrameActivity;
import com.syrotro.IAppActionInterface;
import com.syrotro.office.R;
import com.syrotro.pdf.ui.widget.GridViewEx;
import com.syrotro.pdf.ui.widget.ImageAdapter;
import com.syrotro.pdf.ui.widget.ViewAnimatorEx;

public class ShapeEffectCtl extends ShapeAttributeCtl {

    /**
     * The constructor's action, cast, used for its layout inflater and as the adapters' context.
     */
    private AppFrameActivity activity = null;

    private ViewPager pager = null;

    private View shadowGrid = null;
    private View threedimensionalGrid = null;

    private InsertUtil.MyOnPageChangeListener myListener;

    private ImageAdapter adapterShadow = null;
    private ImageAdapter adapterThreedimensional = null;

    /**
     * Twenty-one shadow presets; a grid position here is the value sent and read back under action
     * 96.
     */
    int[] shadowImages = {
            R.drawable.shadow01,
            R.drawable.shadow02,
            R.drawable.shadow03,
            R.drawable.shadow04,
            R.drawable.shadow05,
            R.drawable.shadow06,
            R.drawable.shadow07,
            R.drawable.shadow08,
            R.drawable.shadow09,
            R.drawable.shadow10,
            R.drawable.shadow11,
            R.drawable.shadow12,
            R.drawable.shadow13,
            R.drawable.shadow14,
            R.drawable.shadow15,
            R.drawable.shadow16,
            R.drawable.shadow17,
            R.drawable.shadow18,
            R.drawable.shadow19,
            R.drawable.shadow20,
            R.drawable.shadow21
    };
    /**
     * Twenty-one 3D presets, sent under action 101.
     */
    int[] threedimensionalImages = {
            R.drawable.s3d01,
            R.drawable.s3d02,
            R.drawable.s3d03,
            R.drawable.s3d04,
            R.drawable.s3d05,
            R.drawable.s3d06,
            R.drawable.s3d07,
            R.drawable.s3d08,
            R.drawable.s3d09,
            R.drawable.s3d10,
            R.drawable.s3d11,
            R.drawable.s3d12,
            R.drawable.s3d13,
            R.drawable.s3d14,
            R.drawable.s3d15,
            R.drawable.s3d16,
            R.drawable.s3d17,
            R.drawable.s3d18,
            R.drawable.s3d19,
            R.drawable.s3d20,
            R.drawable.shadow21
    };

    public ShapeEffectCtl(IFrameAction action, IAppActionInterface app, ViewAnimatorEx layout) {
        super(action, app, layout);

        activity = (AppFrameActivity) action;
    }


    /**
     * Builds the grid page for one of the two field arrays. int[].equals compares identity, so
     * only those exact array objects reach an adapter branch.
     */
    private View initeffect_gridview(final int[] images) {

        // Both adapters are made together so each grid's click handler can reach the other,
        // whichever grid is built first.
        if (adapterShadow == null && adapterThreedimensional == null) {
            adapterShadow = new ImageAdapter(activity, shadowImages);
            adapterThreedimensional = new ImageAdapter(activity, threedimensionalImages);
        }

        View layout = activity.getLayoutInflater().inflate(
                R.layout.shape_effect_item, null);

        GridViewEx gridview = (GridViewEx) layout
                .findViewById(R.id.eben_effect_gridview);

        AdapterView.OnItemClickListener listener;

        if (images.equals(shadowImages)) {

            int[] shadowImagesDisable = null;
            // Action 116 picks which shadow cells fade. Values 8, 5 and -1 each have a fixed list;
            // with -1 every cell but position 20 fades. Any other value, or null, leaves the
            // disabled set as it was.
            Object position = getActionValue(116);
            if (position != null) {
                int p = (Integer) position;
                if (p == 8) {
                    shadowImagesDisable = new int[] { 2, 3, 6, 7,
                            8, 9, 10, 11, 14, 15, 18, 19 };
                } else if (p == 5) {
                    shadowImagesDisable = new int[] { 2, 3, 6, 7,
                            8, 9, 10, 11, 12, 14, 15, 16, 17, 18, 19 };
                } else if (p == -1) {
                    shadowImagesDisable = new int[] {
                            0, 1, 2, 3,
                            4, 5, 6, 7,
                            8, 9, 10, 11,
                            12, 13, 14, 15,
                            16, 17, 18, 19
                    };
                }
            }
            if (shadowImagesDisable != null)
                adapterShadow.setDisableItems(shadowImagesDisable);

            gridview.setAdapter(adapterShadow);

            // Only a value of 0 or more is marked, so a negative one leaves no cell checked.
            Object object = getActionValue(96);
            if (object != null) {
                Integer value = (Integer) object;
                if (value >= 0) {
                    adapterShadow.setCheckedPosition(value);
                    adapterShadow.notifyDataSetChanged();
                }
            }

            listener = new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    adapterShadow.setCheckedPosition(position);
                    adapterShadow.notifyDataSetChanged();

                    adapterThreedimensional.setCheckedPosition(-1);
                    adapterThreedimensional.notifyDataSetChanged();

                    performAction(96, position);
                }
            };
        } else if (images.equals(threedimensionalImages)) {

            int[] threedimensionalImagesDisable = null;


            // Action 117 must be non-null. False fades all 21 cells; true sets an empty list,
            // which also clears fading left by an earlier call.
            Object enable = getActionValue(117);
            if (!(Boolean) enable) {
                threedimensionalImagesDisable = new int[] { 0, 1,
                        2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16,
                        17, 18, 19, 20 };
            } else {
                threedimensionalImagesDisable = new int[0];
            }

            adapterThreedimensional
                    .setDisableItems(threedimensionalImagesDisable);

            gridview.setAdapter(adapterThreedimensional);

            Object object = getActionValue(101);
            if (object != null) {
                Integer value = (Integer) object;
                if (value >= 0) {
                    adapterThreedimensional.setCheckedPosition(value);
                    adapterThreedimensional.notifyDataSetChanged();
                }
            }

            listener = new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Mirror of the shadow handler: the shadow grid loses its check and the
                    // position goes out under 101.
                    adapterThreedimensional.setCheckedPosition(position);
                    adapterThreedimensional.notifyDataSetChanged();

                    adapterShadow.setCheckedPosition(-1);
                    adapterShadow.notifyDataSetChanged();

                    performAction(101, position);

                }
            };
        } else {
            // Any other array gets a grid with no adapter or item listener.
            return gridview;
        }

        gridview.setOnItemClickListener(listener);

        return gridview;
    }

    @Override
    public void setAttributes(int id, View bodyView, View headView) {
        // Built only on the first call, so later calls do not re-read the disabled lists or
        // checked cells.
        if (pager == null) {
            pager = (ViewPager) bodyView
                    .findViewById(R.id.eben_effect_viewPager);

            shadowGrid = initeffect_gridview(shadowImages);
            threedimensionalGrid = initeffect_gridview(threedimensionalImages);

            View[] idLayout = {shadowGrid, threedimensionalGrid};

            pager.setAdapter(new MyViewPageAdpter(idLayout));
        }
        // The dot listener is made once from this bodyView, but setDefaultSelected and
        // re-attaching run on every call.
        if (myListener == null) {
            final View circl_one, circle_two;

            circl_one = bodyView.findViewById(R.id.autoshape_circl_1);
            circle_two = bodyView.findViewById(R.id.autoshape_circl_2);

            myListener = new InsertUtil.MyOnPageChangeListener(pager, new View[]{circl_one, circle_two});
        }
        myListener.setDefaultSelected();
        pager.setOnPageChangeListener(myListener);
    }

    class MyViewPageAdpter extends PagerAdapter{

        private View[] idLayout;
        public MyViewPageAdpter(View[] idLayout) {
            this.idLayout = idLayout;
        }
        @Override
        public void destroyItem(View container, int position, Object view) {
            ((ViewPager) container).removeView((View) view);

        }
        @Override
        public int getCount() {
            return 2;
        }
        @Override
        public Object instantiateItem(View container, int position) {
            // The view itself is the page key, which isViewFromObject matches by identity.
            pager.addView(idLayout[position]);
            return idLayout[position];
        }
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }
}
