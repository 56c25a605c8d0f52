/*
 * Builds a vertically scrolling single-choice list. Each constructor creates one
 * OptionListItemView per entry, stacks the items in a vertical LinearLayout and records them in
 * allItems in display order. Clicking an item marks it current, clears all the others and reports
 * its index through the OptionListener. setSelectItem changes the marking without notifying
 * anyone. Because indexes come from allItems, its order must match the order the items are shown
 * in.
 */
package com.syrotro.ui.cmcc;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class OptionListSelectView extends ScrollView implements View.OnClickListener {

    /**
     * May be null, in which case onClick still updates the marks but reports nothing.
     */
    private OptionListener listener;

    /**
     * Same order as the container's children, so an item's index here is the position reported to
     * the listener and the position setSelectItem expects.
     */
    private List<OptionListItemView> allItems = new ArrayList<OptionListItemView>();

    /**
     * resImages and resStrings are parallel arrays, and resImages.length sets the item count, so
     * resStrings must be at least that long. Each string entry is a resource id resolved through
     * getResources(). A defaultSelect outside 0..count-1 leaves no item current.
     */
    public OptionListSelectView(Context context, OptionListener listener, int[] resImages, int[] resStrings, int defaultSelect) {
        super(context);

        setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout listContainer = new LinearLayout(context);
        listContainer.setOrientation(LinearLayout.VERTICAL);
        int count = resImages.length;
        for (int i = 0; i < count; i++) {
            // Position code given to each item: 0 for the first, 1 for the middle ones, 2 for the
            // last and 3 for a sole item. Three entries get 0, 1, 2; one entry gets 3.
            int listPosition = 0;
            if (count == 1) {
                listPosition = 3;
            } else if (i == 0) {
                listPosition = 0;
            } else if (i == count - 1) {
                listPosition = 2;
            } else {
                listPosition = 1;
            }
            OptionListItemView itemView;
            // An image id of 0 means no image, so the three-argument item constructor is used with
            // false and setImage is skipped.
            if (resImages[i] == 0) {
                itemView = new OptionListItemView(context, listPosition, false);
            } else {
                itemView = new OptionListItemView(context, listPosition);
                itemView.setImage(resImages[i]);
            }
            itemView.setText(getResources().getString(resStrings[i]));
            itemView.setCurrent(i == defaultSelect ? true : false);
            itemView.setOnClickListener(this);
            listContainer.addView(itemView);

            allItems.add(itemView);
        }

        addView(listContainer);

        this.listener = listener;
    }

    public OptionListSelectView(Context context, OptionListener listener, int[] resImages, String[] resStrings, int defaultSelect) {
        this(context, listener, resImages, resStrings, defaultSelect, false);
    }

    /**
     * With sameStyle true every item gets code 1 whatever its place, including the first, last and
     * sole items. Strings are used as given, not looked up as resources.
     */
    public OptionListSelectView(Context context, OptionListener listener, int[] resImages, String[] resStrings, int defaultSelect, boolean sameStyle) {
        super(context);

        setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout listContainer = new LinearLayout(context);
        listContainer.setOrientation(LinearLayout.VERTICAL);
        int count = resImages.length;
        for (int i = 0; i < count; i++) {
            int listPosition = 0;
            if (!sameStyle) {
                if (count == 1) {
                    listPosition = 3;
                } else if (i == 0) {
                    listPosition = 0;
                } else if (i == count - 1) {
                    listPosition = 2;
                } else {
                    listPosition = 1;
                }
            } else {
                listPosition = 1;
            }
            OptionListItemView itemView;
            if (resImages[i] == 0) {
                itemView = new OptionListItemView(context, listPosition, false);
            } else {
                itemView = new OptionListItemView(context, listPosition);
                itemView.setImage(resImages[i]);
            }
            itemView.setText(resStrings[i]);
            itemView.setCurrent(i == defaultSelect ? true : false);
            itemView.setOnClickListener(this);
            listContainer.addView(itemView);

            allItems.add(itemView);
        }

        addView(listContainer);

        this.listener = listener;
    }


    /**
     * Title-only variant: items come from the dialog's one-argument constructor with no position
     * code or image, and the dialog's context is used for both the scroll view and the container.
     */
    public OptionListSelectView(BookmarkDialog defaultWrapDialog, OptionListener listener, String[] titles, int defaultSelect) {
        super(defaultWrapDialog.getContext());

        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout listContainer = new LinearLayout(defaultWrapDialog.getContext());
        listContainer.setOrientation(LinearLayout.VERTICAL);
        int count = titles.length;
        for (int i = 0; i < count; i++) {
            OptionListItemView itemView = new OptionListItemView(defaultWrapDialog);
            itemView.setText(titles[i]);
            itemView.setCurrent(i == defaultSelect ? true : false);
            itemView.setOnClickListener(this);
            listContainer.addView(itemView);
            allItems.add(itemView);
        }
        addView(listContainer);
        this.listener = listener;
    }

    public void dispose(){
        for(OptionListItemView i:allItems){
            i.dispose();
        }
    }

    @Override
    public void onClick(View v) {
        // Items are matched by identity. If v is not one of the items, every item is cleared,
        // click stays -1 and the listener is not called. Otherwise the listener receives type 0,
        // the index boxed as an Integer and null.
        int count = allItems.size();
        int click = -1;
        for (int i = 0; i < count; i++) {
            OptionListItemView listItem = allItems.get(i);
            if (listItem == v) {
                listItem.setCurrent(true);
                click = i;
            } else {
                listItem.setCurrent(false);
            }
        }
        if (click >= 0 && listener != null) {
            listener.optionChanged(0, click, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // On ACTION_UP every item receives the same event, not just the touched one. The scroll
        // view then handles it as usual, and its result is returned.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            for (OptionListItemView item : allItems) {
                item.onTouchEvent(ev);
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Marks only position as current and clears the rest without calling the listener. An
     * out-of-range position leaves every item cleared.
     */
    public void setSelectItem(int position) {
        int count = allItems.size();

        for (int i = 0; i < count; i++) {
            OptionListItemView listItem = allItems.get(i);
            if (i == position) {
                listItem.setCurrent(true);
            } else {
                listItem.setCurrent(false);
            }
        }
    }
}
