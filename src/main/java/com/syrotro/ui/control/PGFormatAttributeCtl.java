/*
 * Drives three presentation panels, a switch list, a layout grid and a design template grid: it
 * restores their state when a dialog opens and sends the user's choices through performAction.
 * setAttributes picks its branch by the layout resource id, while onItemClick and onSwitchChanged
 * pick theirs by the id of the view that fired; unknown ids go to
 * FreeTableAttributeCtl.notHandViewEvent. The apply-to-all switches set flags that travel with the
 * next choice. A switch or design choice is sent again only when its index or that flag differs
 * from what was last sent. The design arrays are loaded in setAttributes, so that must run before
 * a design tap arrives.
 */
package com.syrotro.ui.control;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.syrotro.AppFrameActivity;
import com.syrotro.IAppActionInterface;
import com.syrotro.office.R;
import com.syrotro.pdf.ui.widget.CustomListView;
import com.syrotro.pdf.ui.widget.ImageGridAdapter;
import com.syrotro.pdf.ui.widget.SwitchAdjust;
import com.syrotro.pdf.ui.widget.ViewAnimatorEx;

/**
 * PG模块的格式属性控制(可编程对象的格式属性控制)。
 */
public class PGFormatAttributeCtl extends Interactive implements
        AdapterView.OnItemClickListener, SwitchAdjust.OnSwitchChangedListener {

    /**
     * Last chosen entry of the switch list. It is restored from action 66 and sent back with it.
     */
    private int switchIndex;
    private boolean switchApplyToAll;
    /**
     * The apply-to-all value sent with the last switch-list action. Comparing it with
     * switchApplyToAll lets a repeated tap resend when only the flag changed.
     */
    private boolean switchPerformToAll;

    /**
     * Three parallel arrays indexed by grid position; initDesignInfo checks that their lengths
     * match.
     */
    private int[] designIconIds;
    private String[] designTemplateNames;
    private String[] designTemplateFiles;
    /**
     * Set to -1 when the current design name matches no template.
     */
    private int designIndex;
    private boolean designApplyToAll;
    private boolean designPerformToAll;

    public PGFormatAttributeCtl(IFrameAction action, IAppActionInterface iai, ViewAnimatorEx animatorLayout) {
        super(action, iai, animatorLayout);
    }

    /**
     * These panels use no image.
     */
    @Override
    public void setImageRes(int imageResId) {

    }

    @Override
    public void setAttributes(int dialogLayoutResId, View dialogLayout, View parent) {
        if (dialogLayoutResId == R.layout._phone_dialog_pg_switch) {
            // 恢复保存的设置
            Object prev = getActionValue(66);
            if (prev != null) {
                switchIndex = ((Integer) prev).intValue();
            }
            // The apply-to-all state lives in a static field on AppFrameActivity, so it outlives
            // this controller.
            switchApplyToAll = AppFrameActivity.pgApplyToAll;

            // 设置所有
            SwitchAdjust sa = (SwitchAdjust) dialogLayout.findViewById(R.id._phone_pg_switch_to_all);
            sa.setSwitchOn(switchApplyToAll);
            sa.setOnSwitchChangedListener(this);

            // 设置ListView
            CustomListView lv = (CustomListView) dialogLayout.findViewById(R.id._phone_pg_switch_list_view);
            lv.setOnItemClickListener(this);
            // The restored index is both checked and scrolled into view, so the current choice is
            // visible.
            lv.setItemChecked(switchIndex, true);
            lv.setSelection(switchIndex);

        } else if(dialogLayoutResId == R.layout._phone_dialog_pg_layout) {
            GridView gridView = (GridView) dialogLayout;
            // The adapter stays on the grid across openings, so the icon array is built only the
            // first time.
            ImageGridAdapter gridAdapterTmp = (ImageGridAdapter) gridView.getAdapter();
            if (gridAdapterTmp == null) {
                int[] iconIds = ChartAttributeCtl.getIconIdArray(parent.getContext(), R.array._phone_pg_layout_icon);
                gridAdapterTmp = new ImageGridAdapter(iconIds);
                gridView.setAdapter(gridAdapterTmp);
            }
            gridView.setOnItemClickListener(this);
        } else if(dialogLayoutResId == R.layout._phone_dialog_pg_design) {
            initDesignInfo(parent.getContext());
            // The returned value is compared with the template names using equals, so it must be a
            // name, not a file.
            Object value = getActionValue(236);
            int index = -1;
            if (value != null) {
                for (int i = 0 ; i < designTemplateNames.length ; i++) {
                    if (designTemplateNames[i].equals(value)) {
                        index = i;
                        break;
                    }
                }
            }
            designIndex = index;

            SwitchAdjust sa = (SwitchAdjust) dialogLayout.findViewById(R.id._phone_pg_design_to_all);
            sa.setOnSwitchChangedListener(this);

            GridView gridView = (GridView) dialogLayout.findViewById(R.id._phone_pg_design_grid_view);
            ImageGridAdapter gridAdapterTmp = (ImageGridAdapter) gridView.getAdapter();
            if (gridAdapterTmp == null) {
                gridAdapterTmp = new ImageGridAdapter(designIconIds);
                gridView.setAdapter(gridAdapterTmp);
            }
            gridView.setOnItemClickListener(this);
        } else {
            FreeTableAttributeCtl.notHandViewEvent(parent);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
        int resId = adapterView.getId();

        if (resId == R.id._phone_pg_switch_list_view) {
            // If index 2 was last sent and the flag is unchanged, tapping 2 again does nothing.
            // After the apply-to-all switch is toggled, the same tap resends.
            if (switchIndex != position || switchPerformToAll != switchApplyToAll) {
                switchIndex = position;
                if (adapterView instanceof CustomListView) {
                    CustomListView customListView = (CustomListView) adapterView;
                    customListView.setItemChecked(position, true);
                    ((BaseAdapter) adapterView.getAdapter()).notifyDataSetChanged();
                }
                switchPerformToAll = switchApplyToAll;
                // The first element is 0 to apply to all and 1 for the current item only; the
                // second is the chosen index.
                performAction(66, new int[]{
                        switchPerformToAll ? 0 : 1,
                        position
                });
            }
        } else if (resId == R.id._phone_pg_layout_grid_view) {
            // Unlike the other two lists, the layout choice is sent on every tap, including a
            // repeated one.
            Adapter adapter = adapterView.getAdapter();
            if (adapter instanceof ImageGridAdapter) {
                ImageGridAdapter gridAdapterTmp = (ImageGridAdapter) adapter;
                gridAdapterTmp.setSelectItem(position);
                gridAdapterTmp.notifyDataSetChanged();
            }
            /*布局切换*/
            performAction(64, position);
        } else if (resId == R.id._phone_pg_design_grid_view) {
            Adapter adapter = adapterView.getAdapter();
            if (adapter instanceof ImageGridAdapter) {
                ImageGridAdapter gridAdapterTmp = (ImageGridAdapter) adapter;
                // The highlight moves on every tap, even when the check below sends nothing.
                gridAdapterTmp.setSelectItem(position);
                gridAdapterTmp.notifyDataSetChanged();
            }
            if (designIndex != position || designPerformToAll != designApplyToAll) {
                designIndex = position;
                designPerformToAll = designApplyToAll;
                // Sent as strings: "0" for all or "1" for the current item only, then the template
                // file at that position rather than its name.
                performAction(236, new String[] {
                        designPerformToAll ? "0" : "1",
                        designTemplateFiles[position]
                });
            }
        } else {
            FreeTableAttributeCtl.notHandViewEvent(adapterView);
        }
    }

    @Override
    public void onSwitchChanged(View switchAdjust, boolean isOn) {
        int resId = switchAdjust.getId();
        if (resId == R.id._phone_pg_switch_to_all) {
            // The static and local flags are updated together, and the switch action is sent at
            // once with the current index, so toggling alone applies the change.
            AppFrameActivity.pgApplyToAll = switchApplyToAll = isOn;
            performAction(66, new int[]{
                    isOn ? 0 : 1,
                    switchIndex
            });
        }  else if (resId == R.id._phone_pg_design_to_all) {
            // The design switch only stores the flag; it takes effect with the next tap on the
            // design grid.
            designApplyToAll = isOn;
        } else {
            FreeTableAttributeCtl.notHandViewEvent(switchAdjust);
        }
    }

    private void initDesignInfo(Context context) {
        // Resources are loaded only once; later calls reuse the arrays.
        if (designTemplateNames == null || designTemplateFiles == null || designIconIds == null) {
            Resources res = context.getResources();
            designTemplateNames = res.getStringArray(R.array._phone_pg_design_template_name);
            designTemplateFiles = res.getStringArray(R.array._phone_pg_design_template_file);
            designIconIds = ChartAttributeCtl.getIconIdArray(context, R.array._phone_pg_design_icon);
        }
        // The length check runs on every call, so a mismatch in the resources throws
        // IllegalArgumentException each time the design dialog opens.
        if (designTemplateNames.length != designIconIds.length
                || designTemplateNames.length != designTemplateFiles.length) {
            throw new IllegalArgumentException("模版名称数量、模板文件数量、模版图标数量不相等，请检查资源的定义。");
        }
    }
}
