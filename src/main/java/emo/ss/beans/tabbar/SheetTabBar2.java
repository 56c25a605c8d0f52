/*
 * Shows a sheet-name tab strip for a spreadsheet view and turns user gestures on it into app
 * actions. Names and the selected index come from the app through getActionValue and fill a shared
 * list that a RecyclerView adapter displays. A GestureDetector routes taps, double taps and long
 * presses on the tabs. The class is also the ItemTouchHelper callback: a drag reorders the local
 * list while it runs, and when it ends the move is reported to the active SheetView's tab bar.
 * Sheet commands go out as actionEvent calls; rename state is stored when a dialog opens and read
 * back in onSheetRenamed.
 */
package emo.ss.beans.tabbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Vibrator;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrotro.office.base.R;
import com.syrotro.ui.dialog.SheetRenamePadProDialog;
import com.syrotro.ui.popwindow.FindSheetPopWindow;
import com.syrotro.ui.popwindow.padpro.UnhideSheetPopWindow;

import emo.main.AndroidScreenUtil;
import emo.main.MainApp;
import emo.main.SystemConfig;
import emo.main.Utils;
import emo.ss.embed.SheetView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SheetTabBar2 extends ItemTouchHelper.Callback implements View.OnClickListener {

    /**
     * The adapter holds this same list instance, so loadSheetNames refills it in place and onMove
     * reorders it directly; replacing the list would leave the adapter showing stale data.
     */
    private List<String> sheetNames = new ArrayList<>();
    /**
     * Index taken from action 396's result, -1 until loaded; tap handling also writes it.
     */
    private int selectedIndex = -1;
    private Context context;
    private MainApp app;
    private View tabView;
    private ImageView forwardAllButton;
    private ImageView forwardButton;
    private ImageView backwardAllButton;
    private ImageView backwardButton;
    private ImageView moreButton;
    private ImageView addButton;
    private MaxRecyclerView sheetRecyclerView;
    private SheetAdapter adapter;
    private ItemTouchHelper itemTouchHelper;
    private GestureDetector gestureDetector;
    /**
     * Position of the tab a drag started from; onLongPress sets it and clearView compares the drop
     * position against it.
     */
    private int pressedIndex = -1;
    /**
     * Pixel limit given to the MaxRecyclerView and used by updateTabs to decide whether the tabs
     * overflow.
     */
    private int maxWidth;
    /**
     * Name of the current sheet; setCurrentSheet and initView set it, clearView reads it.
     */
    private String selectedName = "";
    private boolean needUpdateSheetName = false;
    /**
     * Sheet name when a rename dialog opened; onSheetRenamed puts it back if the rename fails.
     */
    private String rename = "";
    /**
     * Position being renamed, -1 when none; onSheetRenamed uses it and then resets it.
     */
    private int renameIndex = -1;
    /**
     * Lets updateAddButton force the add button visible once on a new file.
     */
    private boolean firstIn = true;
    /**
     * Sheet menu opened by showSheetMenu, or null; onClick dismisses and clears it after a menu
     * item is handled.
     */
    private PopupWindow popupWindow;

    /**
     * initView runs here, so the app must already answer action 396 with sheet names when the bar
     * is built.
     */
    public SheetTabBar2(Context mContext, MainApp app) {
        this.context = mContext;
        this.app = app;
        initView();
    }

    public View getView() {
        return tabView;
    }

    /**
     * maxWidth is the bar width less the space reserved for the controls: 20 dp, four bar heights,
     * and one item height when sheetNumber is 0, otherwise two. The non-mini layout also subtracts
     * one item width and starts from three fifths of the screen using integer division, so a width
     * of 1000 gives a base of 600. The refresh flag is inverted, so refresh true skips the full
     * adapter redraw.
     */
    public void updateLayout(int sheetNumber, boolean refresh) {

        // Element 1 of the returned pair is used as the screen width.
        int width = AndroidScreenUtil.getScreenHeightWidth(context)[1];
        int buttonWidth = Utils.dip2px(context, 20);
        if (SystemConfig.MINI_PAD) {
            maxWidth = width - (buttonWidth + context.getResources().getDimensionPixelSize(R.dimen.yozo_ui_ss_mini_sheettabbar_height) * 4
                    + context.getResources().getDimensionPixelSize(R.dimen.yozo_ui_ss_mini_sheettabbar_item_height)
                    * (sheetNumber == 0 ? 1 : 2));
        } else {
            maxWidth = (width) / 5 * 3 - (buttonWidth + context.getResources().getDimensionPixelSize(R.dimen.yozo_ui_ss_padpro_sheettabbar_height) * 4
                    + context.getResources().getDimensionPixelSize(R.dimen.yozo_ui_ss_padpro_sheettabbar_item_height)
                    * (sheetNumber == 0 ? 1 : 2) + context.getResources().getDimensionPixelSize(R.dimen.yozo_ui_ss_padpro_sheettabbar_item_width));

        }
        sheetRecyclerView.setRecyclerViewMaxWidth(maxWidth);
        updateTabs(!refresh);

        tabView.setBackgroundColor(Color.parseColor("#D9DBDBDB"));

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The bar width matches the base used for maxWidth above: the full width on mini pad,
        // otherwise three fifths.
        params.width = SystemConfig.MINI_PAD ? width : width / 5 * 3;
        tabView.setLayoutParams(params);
    }

    /**
     * Only acts once scrolling is idle; onScrolled passes the current state, so it does nothing
     * mid-scroll. Both positions are fully visible items. When every tab fits, nothing changes
     * here. Example: with 10 sheets and 0..4 visible, 4 < 9 and the first tab is 0, so the forward
     * pair is disabled and the backward pair enabled.
     */
    private void updateScrollButtons(int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            int firstVisiblePosition = findFirstVisiblePosition();
            int lastVisiblePosition = findLastVisiblePosition();
            if ((lastVisiblePosition - firstVisiblePosition) < sheetNames.size() - 1) {
                if (firstVisiblePosition == 0) {
                    updateNavButtons(false, true);
                } else if (lastVisiblePosition == sheetNames.size() - 1) {
                    updateNavButtons(true, false);
                } else {
                    updateNavButtons(true, true);
                }
            }
        }
    }

    /**
     * Re-marks the selected tab and scrolls to it when the index is in range. It then estimates
     * the strip's width as item count times 62 dp minus 2 dp and compares it with maxWidth.
     * Example at 1 px per dp: 10 tabs give 618, which overflows a maxWidth of 600, so the more
     * button shows and all four arrows are enabled. Otherwise more is hidden and all four arrows
     * are disabled.
     */
    private void updateTabs(boolean scrollToPosition) {
        if (adapter != null) {
            if (selectedIndex >= 0 && selectedIndex < sheetNames.size()) {
                adapter.setSelectedPosition(selectedIndex, scrollToPosition);
                sheetRecyclerView.scrollToPosition(selectedIndex);
            }
            if (adapter.getItemCount() * Utils.dip2px(context, 62) - Utils.dip2px(context, 2) >= maxWidth) {
                moreButton.setVisibility(View.VISIBLE);
                updateNavButtons(true, true);
            } else {
                moreButton.setVisibility(View.GONE);
                updateNavButtons(false, false);
            }
        }
    }

    /**
     * The first flag drives the forward-all and forward buttons, the second the backward pair;
     * disabled buttons are drawn at half opacity.
     */
    private void updateNavButtons(boolean arrow, boolean more) {
        forwardAllButton.setEnabled(arrow);
        forwardAllButton.setAlpha(arrow ? 1f : 0.5f);

        forwardButton.setEnabled(arrow);
        forwardButton.setAlpha(arrow ? 1f : 0.5f);

        backwardAllButton.setEnabled(more);
        backwardAllButton.setAlpha(more ? 1f : 0.5f);

        backwardButton.setEnabled(more);
        backwardButton.setAlpha(more ? 1f : 0.5f);
    }

    /**
     * Order matters: names are loaded before the adapter is created because the adapter wraps the
     * list, and updateLayout runs last because it touches the adapter and every button.
     */
    private void initView() {
        loadSheetNames();

        if (SystemConfig.MINI_PAD) {
            tabView = LayoutInflater.from(context).inflate(R.layout.yozo_ui_mini_ss_sheet_tabbar, null);
        } else {
            tabView = LayoutInflater.from(context).inflate(R.layout.yozo_ui_padpro_ss_sheet_tabbar, null);
        }
        forwardAllButton = (ImageView) tabView.findViewById(R.id.imageView_forward_all);
        forwardButton = (ImageView) tabView.findViewById(R.id.imageView_forward);
        backwardAllButton = (ImageView) tabView.findViewById(R.id.imageView_backward_all);
        backwardButton = (ImageView) tabView.findViewById(R.id.imageView_backward);
        moreButton = (ImageView) tabView.findViewById(R.id.imageView_more);
        addButton = (ImageView) tabView.findViewById(R.id.imageView_add);
        sheetRecyclerView = (MaxRecyclerView) tabView.findViewById(R.id.recyclerView_sheet);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        sheetRecyclerView.setLayoutManager(mLayoutManager);
        // Adds a 2 dp gap to the left of every tab except the first.
        sheetRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                if (parent.getChildAdapterPosition(view) != 0)
                    outRect.left = Utils.dip2px(context, 2);
            }
        });
        sheetRecyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new SheetAdapter(sheetNames);
        adapter.setSelectedPosition(selectedIndex, false);
        sheetRecyclerView.setAdapter(adapter);
        selectedName = sheetNames.get(selectedIndex);

        forwardAllButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        backwardAllButton.setOnClickListener(this);
        backwardButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        addButton.setOnClickListener(this);

        // Because isLongPressDragEnabled returns false, drags start only from the startDrag call
        // in onLongPress.
        itemTouchHelper = new ItemTouchHelper(this);
        itemTouchHelper.attachToRecyclerView(sheetRecyclerView);
        gestureDetector = new GestureDetector(context, new SheetGestureListener());

        // Every touch is passed to the gesture detector, but returning false leaves scrolling and
        // drag handling to the RecyclerView and ItemTouchHelper.
        sheetRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent evt) {
                gestureDetector.onTouchEvent(evt);
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent evt) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });

        sheetRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                updateScrollButtons(newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                updateScrollButtons(recyclerView.getScrollState());
            }
        });

        // The first layout pass uses refresh true; updateAddButton then runs updateLayout again
        // with refresh false.
        updateLayout((int) app.getActionValue(486), true);
        updateAddButton();

    }

    /**
     * Action 396 must yield an Object[] with a String[] at 0 and an int index at 1. A null result
     * leaves the list and index untouched; a null array or a negative index leaves the list empty.
     */
    private void loadSheetNames() {
        Object temp = app.getActionValue(396);
        if (temp != null) {
            Object[] result = (Object[]) temp;
            String[] sheets = (String[]) result[0];
            selectedIndex = (int) result[1];
            sheetNames.clear();
            if (sheets != null && selectedIndex >= 0) {
                for (String sheet : sheets) {
                    sheetNames.add(sheet);
                }
            }
        }
    }

    /**
     * Uses completely visible items, so a partly shown tab does not count for the arrow buttons or
     * their scrolling.
     */
    private int findFirstVisiblePosition() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) sheetRecyclerView.getLayoutManager();
        int firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        return firstVisiblePosition;
    }

    private int findLastVisiblePosition() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) sheetRecyclerView.getLayoutManager();
        int lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();
        return lastVisiblePosition;
    }

    /**
     * Highlights and scrolls only if the name is in the list, but selectedName is updated either
     * way; selectedIndex is not changed.
     */
    public void setCurrentSheet(String fileSheetName) {
        int index = sheetNames.indexOf(fileSheetName);
        if (adapter != null && index > -1) {
            adapter.setSelectedPosition(index, true);
            sheetRecyclerView.scrollToPosition(index);
        }
        selectedName = fileSheetName;
    }

    /**
     * Only the adjusted target index goes to the tab bar; fromIndex only sets the direction.
     * Moving right adds one: 1 to 3 sends 4, while 3 to 1 sends 1.
     */
    public void moveSheet(int fromIndex, int toIndex) {
        if (fromIndex < toIndex) {
            toIndex++;
        }
        SheetView sheetView = app.getActiveTable();
        if (sheetView != null) {
            sheetView.getSheetTabBar().moveSheet(toIndex);
        }
    }

    /**
     * The success flag is ignored; names are always reloaded.
     */
    public void onRefresh(boolean suc) {
        reloadSheets();
    }


    /**
     * On failure the name recorded when the dialog opened is restored. A missing or out-of-range
     * renameIndex falls back to a full reload, leaving renameIndex as it was.
     */
    public void onSheetRenamed(boolean suc, String name) {
        if (!suc) {
            name = rename;
        }
        if (sheetRecyclerView == null) {
            return;
        }
        if (renameIndex == -1 || renameIndex >= sheetNames.size()) {
            reloadSheets();
            return;
        }
        sheetNames.set(renameIndex, name);
        adapter.notifyItemChanged(renameIndex);

        renameIndex = -1;
    }

    /**
     * A tap on another tab records its position and asks the app to switch sheets; the highlight
     * is not changed here. A tap on the selected tab scrolls to it and opens the sheet menu. It
     * returns false in both cases.
     */
    private boolean handleItemClick(RecyclerView.ViewHolder holder) {
        if (holder.getLayoutPosition() != adapter.getSelectedPosition()) {
            selectedIndex = holder.getLayoutPosition();
            selectSheet(holder.getLayoutPosition());
        } else {
            selectedIndex = holder.getLayoutPosition();
            sheetRecyclerView.scrollToPosition(holder.getLayoutPosition());
            showSheetMenu(holder.itemView);
        }
        return false;
    }

    /**
     * Pending cell edits are committed before the switch. The local selectedName shadows the
     * field, which stays unchanged.
     */
    private void selectSheet(int index) {
        commitEditing();
        String selectedName = sheetNames.get(index);
        app.actionEvent(397, selectedName);
    }

    /**
     * Unlike insertSheet and copySheet, this also commits a pending edit before sending its action
     * and reloading.
     */
    private void addSheet() {
        commitEditing();
        app.actionEvent(399, 0);
        reloadSheets();
    }

    // Finishes a pending cell edit before the active sheet changes.
    private void commitEditing() {
        SheetView sheetView = app.getActiveTable();
        if (sheetView != null && sheetView.isEditing()) {
            sheetView.stopEditing();
        }
    }

    public void insertSheet() {
        app.actionEvent(401, 0);
        reloadSheets();
    }

    /**
     * No reload follows here, unlike insert and copy.
     */
    public void removeSheet() {
        app.actionEvent(400, 0);
    }

    public void copySheet() {
        app.actionEvent(403, 0);
        reloadSheets();
    }

    public void hideSheet() {
        // Action 405 is sent only when action 406 reports true; no reload follows.
        boolean canHide = (boolean) app.getActionValue(406);
        if (canHide) {
            app.actionEvent(405, 0);
        }
    }

    /**
     * Passes true so the adapter redraws every tab with the new highlight.
     */
    public void reloadSheets() {
        loadSheetNames();
        updateTabs(true);
    }

    /**
     * A value of 0 from action 486 hides the add button. On the first call for a new file the
     * value is forced to 1 once. The button is also hidden while the main control is in
     * select-range mode, whatever the value.
     */
    public void updateAddButton() {
        int tempInt = (int) app.getActionValue(486);
        if (app.isNewFile() && firstIn) {
            tempInt = 1;
            firstIn = false;
        }
        updateLayout(tempInt, false);
        if (tempInt == 0) {
            addButton.setVisibility(View.GONE);
        } else {
            addButton.setVisibility(View.VISIBLE);
        }
        if (app.getMainControl().isInSelectRange()) {
            addButton.setVisibility(View.GONE);
        }
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drags are allowed left and right only. Swipe flags are 0, so onSwiped never does
        // anything.
        return makeMovementFlags(ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT, 0);
    }

    /**
     * Moves the item by adjacent swaps, which keeps the other items in order. Example: moving 0 to
     * 2 turns [A,B,C] into [B,C,A]. Only the local list changes; the app is told in clearView.
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int fromPosition = viewHolder.getAdapterPosition();
        int toPosition = target.getAdapterPosition();
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(sheetNames, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(sheetNames, i, i - 1);
            }
        }
        adapter.notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    /**
     * Runs when a drag ends. It clears the drag background, then highlights the drop position; the
     * name comparison leads to the same call either way. A move is reported only when the drop
     * position differs from pressedIndex.
     */
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        viewHolder.itemView.setBackgroundColor(0);
        if (viewHolder.getLayoutPosition() == pressedIndex && viewHolder.getLayoutPosition() == adapter.getSelectedPosition()) {
            if (adapter != null) {
                adapter.setSelectedPosition(viewHolder.getLayoutPosition(), true);
            }
        } else {
            int toIndex = viewHolder.getLayoutPosition();
            if (!sheetNames.get(toIndex).equals(selectedName)) {
                if (adapter != null) {
                    adapter.setSelectedPosition(toIndex, true);
                }
            } else {
                if (adapter != null) {
                    adapter.setSelectedPosition(toIndex, true);
                }
            }
            if (pressedIndex != toIndex) {
                moveSheet(pressedIndex, toIndex);
            }
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            // Gray background marks the tab while it is dragged; clearView removes it.
            viewHolder.itemView.setBackgroundColor(Color.LTGRAY);
        }
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
    }

    /**
     * The arrow buttons scroll relative to fully visible tabs. With 3..7 visible, forward scrolls
     * to 2 and backward to 8; the all variants jump to the first or last tab. For menu items,
     * rename records renameIndex and rename so onSheetRenamed can apply or revert the result.
     * After any menu item the popup is dismissed and its field cleared.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.imageView_forward_all) {
            int first = findFirstVisiblePosition();
            if (first > 0) {
                sheetRecyclerView.scrollToPosition(0);
            }
        } else if (id == R.id.imageView_forward) {
            int first = findFirstVisiblePosition();
            if (first <= 0) {
                return;
            }
            sheetRecyclerView.scrollToPosition(first - 1);
        } else if (id == R.id.imageView_backward_all) {
            int last = findLastVisiblePosition();
            if (last < sheetNames.size() - 1) {
                sheetRecyclerView.scrollToPosition(sheetNames.size() - 1);
            }
        } else if (id == R.id.imageView_backward) {
            int last = findLastVisiblePosition();
            if (last >= sheetNames.size() - 1) {
                return;
            }
            sheetRecyclerView.scrollToPosition(last + 1);
        } else if (id == R.id.imageView_more) {
            FindSheetPopWindow popWindow = new FindSheetPopWindow(context, app);
            popWindow.showPopWindow(v);
        } else if (id == R.id.imageView_add) {
            addSheet();
        } else if (id == R.id.tv_ss_sheet_rename
                || id == R.id.tv_ss_sheet_copy
                || id == R.id.tv_ss_sheet_remove
                || id == R.id.tv_ss_sheet_hide
                || id == R.id.tv_ss_sheet_insert
                || id == R.id.tv_ss_sheet_unhide) {

            if (id == R.id.tv_ss_sheet_rename) {
                int selectedPosition = adapter.getSelectedPosition();
                renameIndex = selectedPosition;
                rename = sheetNames.get(selectedPosition);
                SheetRenamePadProDialog sheetRenamePadProDialog = new SheetRenamePadProDialog(context, rename);
                sheetRenamePadProDialog.show();
            } else if (id == R.id.tv_ss_sheet_copy) {
                // The menu is dismissed before copySheet reloads the tabs.
                popupWindow.dismiss();
                copySheet();
            } else if (id == R.id.tv_ss_sheet_remove) {
                removeSheet();
            } else if (id == R.id.tv_ss_sheet_insert) {
                insertSheet();
            } else if (id == R.id.tv_ss_sheet_hide) {
                hideSheet();
            } else if (id == R.id.tv_ss_sheet_unhide) {

                // The menu closes before the unhide popup opens in its place.
                popupWindow.dismiss();
                UnhideSheetPopWindow sheetPopWindow = new UnhideSheetPopWindow(context, app);
                sheetPopWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
            }

            if (popupWindow != null) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        }
    }

    /**
     * Disabled menu items fade to 0.3 opacity, lower than the 0.5 used for arrow buttons.
     */
    private void setViewEnable(View view, boolean enable) {

        view.setEnabled(enable);

        view.setAlpha(enable ? 1.0f : 0.3f);
    }

    /**
     * Refreshes the add button and closes a showing menu, but leaves the field set.
     */
    public void onDismissPopup() {
        updateAddButton();
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    static class SheetViewHolder extends RecyclerView.ViewHolder {

        private final TextView nameView;

        public SheetViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.textView_sheet_name);
        }
    }

    /**
     * Inner class so it can inflate with the outer context. selectedPosition starts at 0 until
     * set.
     */
    class SheetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<String> sheetNames;
        private int selectedPosition = 0;

        public SheetAdapter(List<String> sheetNames) {
            this.sheetNames = sheetNames;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindSheetName((SheetViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return sheetNames.size();
        }

        /**
         * The flag only decides whether every tab is rebound; without it the new highlight appears
         * only when tabs are next bound.
         */
        public void setSelectedPosition(int selectedPosition, boolean scrollToPosition) {
            this.selectedPosition = selectedPosition;
            if (scrollToPosition) {
                notifyDataSetChanged();
            }
        }

        /**
         * String.valueOf shows a null name as the text "null" instead of failing. The selected tab
         * gets its own background and text color.
         */
        public void bindSheetName(SheetViewHolder holder, int position) {
            holder.nameView.setText(String.valueOf(sheetNames.get(position)));
            if (position == selectedPosition) {
                holder.nameView.setBackgroundResource(R.drawable.yozo_ui_ss_padpro_sheet_bg_selected);
                holder.nameView.setTextColor(Color.parseColor("#3DB26F"));
            } else {
                holder.nameView.setTextColor(Color.parseColor("#888888"));
                holder.nameView.setBackgroundResource(R.drawable.yozo_ui_ss_padpro_sheet_bg_default);
            }
        }

        public SheetViewHolder createItemHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent without attaching, so the item takes layout params from
            // the RecyclerView.
            View itemView = LayoutInflater.from(context).inflate(R.layout.yozo_ui_padpro_ss_sheet_tabbar_item, parent, false);
            SheetViewHolder holder = new SheetViewHolder(itemView);
            return holder;
        }

    }

    private class SheetGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {

            if (app.getMainControl().isInSelectRange()) {
                return true;
            }
            View view = sheetRecyclerView.findChildViewUnder(e.getX(), e.getY());
            if (view != null) {
                RecyclerView.ViewHolder holder = sheetRecyclerView.getChildViewHolder(view);
                if (adapter == null) return true;
                if (holder.getLayoutPosition() == adapter.getSelectedPosition()) {
                    int selectedPosition = adapter.getSelectedPosition();
                    renameIndex = selectedPosition;
                    rename = sheetNames.get(selectedPosition);
                    if ((int) app.getActionValue(486) == 0) {
                        return true;
                    }
                    SheetRenamePadProDialog sheetRenamePadProDialog = new SheetRenamePadProDialog(context, sheetNames.get(selectedPosition));
                    sheetRenamePadProDialog.show();
                    return true;
                } else {
                    handleItemClick(holder);
                }
            }
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            View view = sheetRecyclerView.findChildViewUnder(e.getX(), e.getY());
            if (view != null) {
                RecyclerView.ViewHolder holder = sheetRecyclerView.getChildViewHolder(view);
                return handleItemClick(holder);
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

            View view = sheetRecyclerView.findChildViewUnder(e.getX(), e.getY());
            if (view != null) {
                RecyclerView.ViewHolder holder = sheetRecyclerView.getChildViewHolder(view);
                if (holder.getLayoutPosition() == adapter.getSelectedPosition()) {
                    pressedIndex = holder.getLayoutPosition();


                    SheetView sheetView = null;
                    if (app != null) {
                        sheetView = app.getActiveTable();
                    }
                    if (sheetView == null) return;

                    boolean bBookStructureProtected = sheetView.getModel().isProtectBookStructure();
                    if (bBookStructureProtected) {
                        return;
                    }

                    itemTouchHelper.startDrag(holder);
                    Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(50);
                } else {
                    handleItemClick(holder);
                }
            }
        }
    }

    /**
     * No menu opens when action 486 yields 0 or while a cell is being edited. Remove and hide are
     * hidden when action 489 yields 1 or less. Unhide shows only when action 408 gives a non-empty
     * String[]. A protected book structure disables all six items, and onClick handles them.
     */
    private void showSheetMenu(View anchor) {

        int sheetCount = (int) app.getActionValue(486);
        if (sheetCount == 0) {
            return;
        }

        SheetView sheetView = app.getActiveTable();
        if (sheetView != null && sheetView.isEditing()) {
            return;
        }

        View view = View.inflate(context, R.layout.yozo_office_ss_sheet_control_action_layout, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setClippingEnabled(false);

        View mView = view.findViewById(R.id.ll_ss_sheet);
        View sheetRename = view.findViewById(R.id.tv_ss_sheet_rename);

        View sheetCopy = view.findViewById(R.id.tv_ss_sheet_copy);
        View sheetRemove = view.findViewById(R.id.tv_ss_sheet_remove);
        View sheetInsert = view.findViewById(R.id.tv_ss_sheet_insert);
        View sheetHide = view.findViewById(R.id.tv_ss_sheet_hide);
        View sheetUnHide = view.findViewById(R.id.tv_ss_sheet_unhide);
        int sheetCount2 = (int) app.getActionValue(489);

        if (sheetCount2 <= 1) {
            sheetRemove.setVisibility(View.GONE);
            sheetHide.setVisibility(View.GONE);
        }
        Object sheetNames = app.getActionValue(408);
        boolean visible = (sheetNames != null)
                && (((String[]) sheetNames).length > 0);
        if (visible) {
            sheetUnHide.setVisibility(View.VISIBLE);
        } else {
            sheetUnHide.setVisibility(View.GONE);
        }

        if (sheetView != null && sheetView.getModel() != null && sheetView.getModel().isProtectBookStructure()) {
            setViewEnable(sheetRename, false);

            setViewEnable(sheetCopy, false);
            setViewEnable(sheetRemove, false);
            setViewEnable(sheetHide, false);
            setViewEnable(sheetInsert, false);
            setViewEnable(sheetUnHide, false);
        }
        sheetRename.setOnClickListener(this);
        sheetCopy.setOnClickListener(this);
        sheetRemove.setOnClickListener(this);
        sheetHide.setOnClickListener(this);
        sheetInsert.setOnClickListener(this);
        sheetUnHide.setOnClickListener(this);

        View contentView = popupWindow.getContentView();
        // Measuring with unspecified specs gives the menu's natural width before it is shown.
        contentView.measure(0, 0);
        int popWidth = contentView.getMeasuredWidth();
        int padding = mView.getPaddingLeft();
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int accHeight = AndroidScreenUtil.getDisplayHeightWidth(context)[0];

        // With bottom gravity the y offset counts up from the display bottom, so display height
        // minus the anchor's top places the menu's bottom 4 dp above the anchor. Example: display
        // height 1600 with the anchor at 1500 gives 100 px plus 4 dp.
        int yOffset = accHeight - location[1] + Utils.dip2px(context, 4);
        // Subtracting the inner layout's left padding lines the menu content up with the anchor's
        // left edge.
        int xOffset = location[0] - padding;
        int screenWidth = AndroidScreenUtil.getScreenHeightWidth(context)[1];
        // In select-range mode the menu is built and stored in popupWindow but never shown.
        if (app.getMainControl().isInSelectRange()) {
            return;
        }
        // If the menu would run past the right edge, it is pinned to the right of the screen
        // instead. Example: screen width 1000, xOffset 850 and menu width 200 leave only 150, so
        // it is right-aligned.
        if (screenWidth - xOffset < popWidth) {
            popupWindow.showAtLocation(anchor, Gravity.BOTTOM | Gravity.RIGHT, 0, yOffset);
        } else {
            popupWindow.showAtLocation(anchor, Gravity.BOTTOM | Gravity.LEFT, xOffset, yOffset);
        }
    }
}
