/*
 * Fills the shape order panel with a four-row list of order commands and sends the chosen command
 * as action 119. The list adapter is built once and reused on every later fill, and a click
 * listener is attached to each list it is given.
 */
package com.syrotro.ui.control;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.syrotro.IAppActionInterface;
import com.syrotro.office.R;
import com.syrotro.pdf.ui.widget.ViewAnimatorEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShapeOrderCtl extends ShapeAttributeCtl {

    /**
     * Built on the first fill of the order panel and kept for the life of the controller.
     */
    private SimpleAdapter adapter = null;

    public ShapeOrderCtl(IFrameAction frameactionInterface,
            IAppActionInterface appActionInterface,
            ViewAnimatorEx animatorLayout) {
        super(frameactionInterface, appActionInterface, animatorLayout);
    }

    @Override
    public void setAttributes(int res, View v, View viewActive) {
        // Only the order panel layout is handled; calls with any other layout id do nothing.
        if (res == R.layout.eben_panel_order) {
            ListView listView = (ListView) v.findViewById(R.id.panel_order_list);
            // Built only once, so the row texts come from the resources of the first view passed
            // in.
            if (adapter == null) {
                // The images and strings are aligned by index, so row i pairs imgIds[i] with
                // orderList[i].
                int[] imgIds = { R.drawable.first, R.drawable.last,
                        R.drawable.previous, R.drawable.next_layer };
                String[] orderList = new String[4];
                orderList[0] = v.getResources().getString(
                        R.string.a0000_BRING_FRONT);
                orderList[1] = v.getResources().getString(
                        R.string.a0000_SEND_BACK);
                orderList[2] = v.getResources().getString(
                        R.string.a0000_BRING_FORWARD);
                orderList[3] = v.getResources().getString(
                        R.string.a0000_SEND_BACKWARD);

                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (int i = 0; i < 4; i++) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    // SimpleAdapter binds "img" to the item image and "data" to the item name by
                    // their matching positions in the from and to arrays.
                    map.put("img", imgIds[i]);
                    map.put("data", orderList[i]);
                    list.add(map);
                }

                adapter = new SimpleAdapter(v.getContext(), list,
                        R.layout.eben_panel_order_list_item, new String[] {
                                "img", "data" }, new int[] {
                                R.id.eben_panel_order_list_item_img,
                                R.id.eben_panel_order_list_item_name });

            }
            listView.setAdapter(adapter);
            // Set again on each fill, so every ListView this controller receives sends the same
            // actions.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    // shape order action with the order value for each list entry
                    switch (position) {
                    case 0:
                        performAction(119, 4); // 上升
                        break;
                    case 1:
                        performAction(119, 3); // 下降
                        break;
                    case 2:
                        performAction(119, 2);
                        break;
                    case 3:
                        performAction(119, 1);
                        break;
                    }
                }
            });

        }

    }
}
