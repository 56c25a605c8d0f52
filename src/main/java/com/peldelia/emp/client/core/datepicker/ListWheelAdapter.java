/*
 * Supplies a wheel with the names of a list of DateItemEntity items as its item text, along with
 * the item count.
 */
package com.peldelia.emp.client.core.datepicker;

import android.content.Context;

import java.util.List;

public class ListWheelAdapter extends AbstractWheelTextAdapter {
    private List<DateItemEntity> items;

    public ListWheelAdapter(Context context, List<DateItemEntity> list) {
        super(context);
        this.items = list;

    }

    public CharSequence getItemText(int index) {
        // An index outside the list yields null text.
        if (index >= 0 && index < items.size()) {
            Object item = items.get(index);
            if (item instanceof DateItemEntity) {
                return ((DateItemEntity) item).getName();
            }
            return item.toString();
        }
        return null;
    }

    public int getItemsCount() {
        // A null list counts as zero items.
        return items != null ? items.size() : 0;
    }

}
