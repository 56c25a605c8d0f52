/*
 * Builds and drives a horizontal sheet tab strip: a RecyclerView of sheet names, an add button, a
 * popup menu of sheet operations, inline renaming and drag-to-reorder. Names and the active index
 * come from app.getActionValue(396). Operations go out as app.actionEvent codes, and most are
 * followed by refreshSheets, which reloads the list. A GestureDetector watches touches on the
 * list: a single tap selects a tab or opens the menu on the selected one, a double tap on the
 * selected tab starts renaming, and a long press starts a drag through ItemTouchHelper, for which
 * this class is the callback. Renaming state is kept across startRename, commitRename and
 * finishRename in renameIndex, renameEdit, renameOriginal and suppressCommit.
 */
package emo.ss.beans.tabbar;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrotro.office.base.R;

import emo.main.MainApp;
import emo.main.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SheetTabBar3 extends ItemTouchHelper.Callback implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * 页签 RecyclerView
     */
    private RecyclerView sheetList;
    /**
     * Holds the same sheetNames list as the bar, so any change made to that list shows up after
     * the adapter is notified.
     */
    private SheetTabAdapter adapter;
    private GestureDetector gestureDetector;
    /**
     * Both specs are UNSPECIFIED so that measuring gives the list's full natural width, which
     * updateListWidth then caps at maxWidth.
     */
    private int widthSpec;
    private int heightSpec;
    /**
     * This one instance is shared with the adapter; it is cleared and refilled, never replaced.
     */
    private List<String> sheetNames = new ArrayList<>();

    /**
     * Parent 布局
     */
    private RelativeLayout container;//布局
    private Context context;


    private LinearLayout addSheetButton;//添加按钮

    private View rootView;//根布局

    /**
     * 操作Dialog布局
     */
    private Dialog menuDialog;
    private LinearLayout operateLayout;
    private LinearLayout unhideLayout;
    private ListView unhideList;
    private HiddenSheetAdapter hiddenAdapter;


    private ItemTouchHelper dragHelper;
    /**
     * Screen width less 88dp, set by computeMaxWidth; it starts at 0 until that runs.
     */
    private int maxWidth;
    private String[] hiddenNames;
    private MainApp app;
    /**
     * Active index reported by the app when the bar is built; -1 until loadSheetNames sets it.
     */
    private int initialIndex = -1;
    /**
     * Position of the tab being renamed, or -1 when no rename is running; long press and tap
     * handling both check it.
     */
    private int renameIndex = -1;
    /**
     * Position where the last long-press drag began; clearView uses it to tell whether the
     * selected tab was dropped where it started.
     */
    private int dragFromIndex = -1;
    /**
     * Name rather than position, because dragging can move the selected tab to another position.
     */
    private String selectedName = "";
    /**
     * Text in the edit field when renaming began; commitRename compares against it and
     * finishRename(false) puts it back.
     */
    private String renameOriginal = "";
    private EditText renameEdit = null;
    private boolean suppressCommit = false; // set when user taps another tab during rename

    public SheetTabBar3(RelativeLayout parent, Context context, MainApp mainApp) {
        this.container = parent;
        this.context = context;
        this.app = mainApp;
        initView();
    }

    /**
     * The app is notified with code 397 and the name before the highlight moves. suppressCommit is
     * reset here so the next loss of focus commits a rename again. The index must lie within
     * sheetNames.
     */
    private void selectTab(int index) {
        String name = sheetNames.get(index);
        app.actionEvent(397, name);
        if (adapter != null) {
            adapter.setSelectedIndex(index);
        }
        selectedName = name;
        suppressCommit = false;
    }

    private void handleTabTap(RecyclerView.ViewHolder holder) {
        if (renameIndex >= 0) {
            if (renameIndex == holder.getLayoutPosition()) {
                // Tapping the tab being renamed — let it work
                return;
            }
            // Tapping another tab during rename → commit rename
            suppressCommit = true;
            commitRename();
        } else if (holder.getLayoutPosition() == adapter.getSelectedIndex()) {
            // Tap on selected tab → open context menu
            showSheetMenu(holder.itemView);
            return;
        }
        // Reached after a rename was committed by tapping another tab, or for a tap on an
        // unselected tab when no rename is running.
        selectTab(holder.getLayoutPosition());
    }

    /**
     * Each call builds a new dialog. All menu items are routed to onClick and the hidden-sheet
     * list rows to onItemClick, which rely on operateLayout, unhideLayout and unhideList assigned
     * here.
     */
    private void showSheetMenu(final View anchor) {

        menuDialog = new Dialog(context, R.style._no_title_transparent_dialog_nofullscreen);
        menuDialog.setCanceledOnTouchOutside(true);
        menuDialog.setContentView(R.layout.yozo_office_ss_spreadsheet_indicator_control);

        View tv_rename = menuDialog.findViewById(R.id.tv_ss_sheet_rename);
        View tv_copy = menuDialog.findViewById(R.id.tv_ss_sheet_copy);
        View tv_remove = menuDialog.findViewById(R.id.tv_ss_sheet_remove);
        View tv_hide = menuDialog.findViewById(R.id.tv_ss_sheet_hide);
        View tv_unhide = menuDialog.findViewById(R.id.tv_ss_sheet_unhide);
        View tv_insert = menuDialog.findViewById(R.id.tv_ss_sheet_insert);
        View iv_unhide_back = menuDialog.findViewById(R.id.iv_ss_sheet_unhide_back);

        operateLayout = (LinearLayout) menuDialog.findViewById(R.id.ll_ss_sheet_operate);
        unhideLayout = (LinearLayout) menuDialog.findViewById(R.id.ll_ss_sheet_unhide);
        unhideList = (ListView) menuDialog.findViewById(R.id.lv_ss_sheet_unhide_list);

        // Remove is hidden when the value read under code 488 is one or less.
        int sheetNumber = (int) app.getActionValue(488);
        if (sheetNumber <= 1) {
            tv_remove.setVisibility(View.GONE);
        }


        Object objval = app.getActionValue(408);
        // Unhide is offered only when code 408 yields a non-empty String array; null hides it.
        boolean showUnhideEnable = objval != null && ((String[]) objval).length > 0;
        tv_unhide.setEnabled(showUnhideEnable);

        if (showUnhideEnable) {
            tv_unhide.setVisibility(View.VISIBLE);
        } else {
            tv_unhide.setVisibility(View.GONE);
        }

        tv_rename.setOnClickListener(this);
        tv_copy.setOnClickListener(this);
        tv_remove.setOnClickListener(this);
        tv_hide.setOnClickListener(this);
        tv_unhide.setOnClickListener(this);
        tv_insert.setOnClickListener(this);
        iv_unhide_back.setOnClickListener(this);

        unhideList.setOnItemClickListener(this);


        // The window is placed once the dialog is shown: with bottom-left gravity, x aligns the
        // menu's left edge with the tapped tab's screen x, and y lifts it 50dp from the bottom
        // edge.
        menuDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                int[] l = new int[2];
                anchor.getLocationOnScreen(l);

                Window dialogWindow = ((Dialog) arg0).getWindow();

                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
                lp.y = Utils.dip2px(context, 50);

                lp.x = l[0];
                lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                dialogWindow.setAttributes(lp);
            }
        });
        // Clears the dim flag so the area behind the menu is not darkened.
        menuDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        menuDialog.show();
    }

    /**
     * The order matters: names are loaded before the adapter is built so initialIndex can set the
     * first highlight, and the measure specs and maxWidth are set before updateListWidth uses
     * them.
     */
    private void initView() {
        loadSheetNames();
        rootView = LayoutInflater.from(context).inflate(R.layout.yozo_office_ss_include_sheet_bar, container, false);
        container.setBackgroundColor(context.getResources().getColor(R.color.yozo_office_ss_sheet_bg_color));
        addSheetButton = (LinearLayout) rootView.findViewById(R.id.ll_ss_add_sheet);
        sheetList = (RecyclerView) rootView.findViewById(R.id.yozo_ss_sheet_recyclerview);
        addSheetButton.setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        sheetList.setLayoutManager(layoutManager);

        // Every tab after the first gets a negative left offset, so neighbouring tabs overlap; the
        // amount is 24 px converted to dp, less 3, and converted back to pixels.
        RecyclerView.ItemDecoration decoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                if (position != 0) {
                    outRect.left = -Utils.dip2px(context, Utils.px2dip(context, 24) - 3);
                }
            }
        };
        sheetList.addItemDecoration(decoration);

        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        sheetList.setItemAnimator(itemAnimator);

        adapter = new SheetTabAdapter(context, sheetNames);
        sheetList.setAdapter(adapter);

        if (initialIndex >= 0 && initialIndex < sheetNames.size()) {
            selectedName = sheetNames.get(initialIndex);
            adapter.setSelectedIndex(initialIndex);
            sheetList.scrollToPosition(initialIndex);
        }

        dragHelper = new ItemTouchHelper(this);
        dragHelper.attachToRecyclerView(sheetList);

        gestureDetector = new GestureDetector(context, new SheetGestureHandler());
        // The detector only observes: onInterceptTouchEvent always returns false, so touches still
        // reach the RecyclerView for scrolling and the ItemTouchHelper for dragging.
        sheetList.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }

            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                gestureDetector.onTouchEvent(e);
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            }
        });

        widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        computeMaxWidth();
        updateListWidth();

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) addSheetButton.getLayoutParams();
        // The same negative offset as between tabs, so the add button overlaps the last tab's
        // edge.
        params.leftMargin = -Utils.dip2px(context, Utils.px2dip(context, 24) - 3);
        addSheetButton.setLayoutParams(params);
    }

    /**
     * Expects an Object[] holding a String[] of names and an int index. initialIndex is recorded
     * even when it is negative, but names are added only when the index is 0 or more. A null
     * result leaves the list empty.
     */
    private void loadSheetNames() {
        Object result = app.getActionValue(396);
        Object[] returnValue = (Object[]) result;
        if (returnValue != null) {
            String[] strings = (String[]) returnValue[0];
            int index = (int) returnValue[1];
            initialIndex = index;
            if (strings != null && index >= 0) {
                for (String string : strings) {
                    sheetNames.add(string);
                }
            }
        }
    }

    /**
     * Names are replaced only when the result holds non-null names and an index of 0 or more;
     * otherwise the old names stay. The adapter is always redrawn and the strip resized, because
     * sheet counts and name lengths change its natural width.
     */
    private void refreshSheets() {

        Object result = app.getActionValue(396);
        Object[] returnValue = (Object[]) result;

        int index = -1;
        if (returnValue != null) {
            String[] strings = (String[]) returnValue[0];
            index = (int) returnValue[1];
            if (strings != null && index >= 0) {
                sheetNames.clear();
                for (String string : strings) {
                    sheetNames.add(string);

                }
            }

        }

        if (adapter != null) {
            if (index >= 0 && index < sheetNames.size()) {
                adapter.selectedIndex = index;
            }
            adapter.notifyDataSetChanged();
            sheetList.scrollToPosition(index);
        }
        updateListWidth();
    }

    public void onSheetsChanged(boolean b) {
        // The flag argument is ignored; every call reloads in full.
        refreshSheets();
    }


    class SheetTabAdapter extends RecyclerView.Adapter {
        private Context context;
        private List<String> sheetNames;
        /**
         * Starts at 0, the first tab, until it is set from the app's index or a tap.
         */
        private int selectedIndex = 0;

        public SheetTabAdapter(Context context, List<String> list) {
            this.context = context;
            this.sheetNames = list;
        }

        public int getSelectedIndex() {
            return selectedIndex;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        public SheetTabHolder createItemHolder(ViewGroup parent, int viewType) {
            View v = View.inflate(context, R.layout.yozo_office_ss_recycel_item_sheet_bar, null);
            SheetTabHolder holder = new SheetTabHolder(v);
            return holder;
        }

        /**
         * Redraws every item, not just two, because each tab's background depends on which side of
         * the selection it lies.
         */
        public void setSelectedIndex(int index) {
            selectedIndex = index;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindItem((SheetTabHolder) holder, position);
        }

        /**
         * Both the label and the hidden edit field get the name, so a rename starts from the
         * current text. For backgrounds, when selectedIndex is 0 every other tab uses _l;
         * otherwise tabs before the selection use _r and tabs after it use _l. For example, with
         * selectedIndex 2, positions 0 and 1 get _r and positions 3 and 4 get _l.
         */
        public void bindItem(SheetTabHolder holder, int position) {
            holder.nameView.setText(String.valueOf(sheetNames.get(position)));
            holder.editText.setText(String.valueOf(sheetNames.get(position)));
            if (position == selectedIndex) {
                holder.nameView.setTextColor(context.getResources().getColor(
                        R.color.yozo_office_ss_sheet_select_color));
                holder.itemLayout.setBackgroundResource(R.drawable.sheet_tab_select_bg);
            } else {
                holder.nameView.setTextColor(context.getResources().getColor(
                        R.color.yozo_office_ss_sheet_select_default_color));
                if (selectedIndex != 0) {
                    if (position < selectedIndex) {
                        holder.itemLayout.setBackgroundResource(R.drawable.sheet_tab_default_bg_r);
                    } else if (position > selectedIndex) {
                        holder.itemLayout.setBackgroundResource(R.drawable.sheet_tab_default_bg_l);
                    }
                } else {
                    holder.itemLayout.setBackgroundResource(R.drawable.sheet_tab_default_bg_l);
                }
            }
        }

        @Override
        public int getItemCount() {
            return sheetNames.size();
        }

        class SheetTabHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            LinearLayout itemLayout;
            EditText editText;

            public SheetTabHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.tv_ss_sheet_name);
                itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_ss_sheet_item);
                editText = (EditText) itemView.findViewById(R.id.et_ss_sheet_name);
            }
        }

    }

    /**
     * getItem returns null, so the clicked name is read from hiddenNames by position, as
     * onItemClick does.
     */
    class HiddenSheetAdapter extends BaseAdapter {

        String[] hiddenNames;

        public HiddenSheetAdapter(String[] names) {
            hiddenNames = names;
        }

        @Override
        public int getCount() {
            return hiddenNames.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            HiddenSheetHolder holder;
            // Recycled rows keep their holder in the view tag, so findViewById runs only when a
            // row is first inflated.
            if (convertView == null) {
                holder = new HiddenSheetHolder();
                convertView = View.inflate(context,
                        R.layout.yozo_office_ss_listview_item_sheet_unhide, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_ss_hide_sheet_name);
                convertView.setTag(holder);
            } else {
                holder = (HiddenSheetHolder) convertView.getTag();
            }

            holder.nameView.setText(hiddenNames[position]);

            return convertView;
        }

        class HiddenSheetHolder {
            TextView nameView;
        }
    }

    /**
     * Must run before updateListWidth, since maxWidth is 0 until it does; 88dp of the screen width
     * is left for the rest of the bar.
     */
    public void computeMaxWidth() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        maxWidth = outMetrics.widthPixels - Utils.dip2px(context, 88);
    }

    /**
     * With no active table the unhide request is skipped, but the list is still reloaded.
     */
    public void unhideSheet(String name) {
        emo.ss.embed.SheetView table = app.getActiveTable();
        if (table != null) {
            table.getSheetTabBar().setUnHideSheet(name);
        }
        refreshSheets();
    }

    /**
     * Does nothing unless a rename is running. When b is true the typed text is kept; when false,
     * renameOriginal is restored. Either way the result is written into sheetNames, the label is
     * shown again and the keyboard is hidden. Resetting renameIndex and renameEdit at the end
     * makes a second call do nothing.
     */
    public void finishRename(boolean b) {

        if (renameEdit != null && sheetList != null) {
            sheetList.getChildAt(renameIndex).findViewById(R.id.et_ss_sheet_name).setVisibility(View.GONE);
            sheetList.getChildAt(renameIndex).findViewById(R.id.et_ss_sheet_name).clearFocus();

            if (renameEdit != null) {
                String name = b ? String.valueOf(renameEdit.getText()) : renameOriginal;
                ((TextView) sheetList.getChildAt(renameIndex).findViewById(R.id.tv_ss_sheet_name)).setText(name);
                sheetNames.set(renameIndex, name);
                adapter.notifyItemChanged(renameIndex);
            }

            sheetList.getChildAt(renameIndex).findViewById(R.id.tv_ss_sheet_name).setVisibility(View.VISIBLE);

            app.hideSoftInput();

            renameIndex = -1;
            renameEdit = null;
        }
    }

    /**
     * hiddenNames is kept so onItemClick can turn a row position into a name. With no active
     * table, the previous adapter and names stay.
     */
    public void showUnhideList() {

        emo.ss.embed.SheetView table = app.getActiveTable();

        if (table != null) {
            hiddenNames = table.getSheetTabBar().getAllHideSheetName();
            hiddenAdapter = new HiddenSheetAdapter(hiddenNames);
            if (unhideList != null) {
                unhideList.setAdapter(hiddenAdapter);
            }
        }
    }

    /**
     * An unchanged name ends the rename locally. A changed name is sent with code 404, and the
     * rename state is left set, so finishRename must still be called afterwards to hide the edit
     * field.
     */
    private void commitRename() {
        if (renameEdit == null || renameEdit.getText() == null) return;
        String newName = String.valueOf(renameEdit.getText());
        if (newName.compareTo(renameOriginal) == 0) {
            finishRename(true);
        } else {
            app.actionEvent(404, String.valueOf(renameEdit.getText()));
        }
    }

    /**
     * The width becomes the smaller of the natural width and maxWidth; for example, with maxWidth
     * 816, a natural width of 1200 gives 816 and the list scrolls, while 500 stays 500.
     */
    public void updateListWidth() {
        sheetList.measure(widthSpec, heightSpec);

        int measuredWidth = sheetList.getMeasuredWidth();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) sheetList.getLayoutParams();
        if (maxWidth >= measuredWidth) {
            layoutParams.width = measuredWidth;
        } else {
            layoutParams.width = maxWidth;
        }
        sheetList.setLayoutParams(layoutParams);
    }

    /**
     * The keyboard is requested 300 ms after focus, on a Timer, so that the focus change has taken
     * effect first.
     */
    public void focusAndShowKeyboard(final View view) {
        view.requestFocus();
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) view.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(view, 0);
                }
            }
        }, 300);
    }

    /**
     * Only moves the highlight and records the name; unlike selectTab it sends nothing to the app.
     * An unknown name leaves the highlight in place but still becomes selectedName.
     */
    public void selectSheetByName(String name) {
        int index = sheetNames.indexOf(name);
        if (adapter != null && index > -1) {
            adapter.setSelectedIndex(index);
        }
        selectedName = name;
    }

    public void insertSheet() {
        app.actionEvent(401, 0);
        refreshSheets();

    }

    public void hideSheet() {
        // Hiding goes ahead only when code 406 reports true.
        if (!(boolean) app.getActionValue(406)) {
            return;
        }
        app.actionEvent(405, 0);
        refreshSheets();
    }

    /**
     * Unlike insert, copy and hide, no refreshSheets follows here.
     */
    public void removeSheet() {
        app.actionEvent(400, 0);
    }

    public void copySheet() {

        app.actionEvent(403, 0);
        refreshSheets();
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Tabs can be dragged only left or right, and swiping is turned off.
        int dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        int swipeFlags = 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView,
                          @NonNull RecyclerView.ViewHolder source,
                          @NonNull RecyclerView.ViewHolder target) {
        // Adjacent swaps carry the item one step at a time, keeping the order of the others; for
        // example, moving 1 to 3 in [A,B,C,D] swaps (1,2) then (2,3), giving [A,C,D,B]. Only the
        // local list changes; the app is not told of the new order here.
        int fromPosition = source.getAdapterPosition();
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

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
        if (viewHolder.getLayoutPosition() == dragFromIndex &&
                viewHolder.getLayoutPosition() == adapter.getSelectedIndex()) {
            if (adapter != null) {
                adapter.setSelectedIndex(viewHolder.getLayoutPosition());
            }
            return;
        }
        int toIndex = viewHolder.getLayoutPosition();
        if (!sheetNames.get(toIndex).equals(selectedName)) {
            selectTab(toIndex);
        } else if (adapter != null) {
            adapter.setSelectedIndex(toIndex);
        }
    }

    @Override
    public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        boolean isShowing = false;
        if (vId == R.id.ll_ss_add_sheet) {
            app.actionEvent(399, 0);
            refreshSheets();
            return;
        } else if (vId == R.id.tv_ss_sheet_rename
                || vId == R.id.tv_ss_sheet_copy
                || vId == R.id.tv_ss_sheet_remove
                || vId == R.id.tv_ss_sheet_hide
                || vId == R.id.tv_ss_sheet_unhide
                || vId == R.id.tv_ss_sheet_insert
                || vId == R.id.iv_ss_sheet_unhide_back) {
            if (vId == R.id.tv_ss_sheet_rename) {
                startRename();
            } else if (vId == R.id.tv_ss_sheet_copy) {
                copySheet();
            } else if (vId == R.id.tv_ss_sheet_remove) {
                removeSheet();
            } else if (vId == R.id.tv_ss_sheet_hide) {
                hideSheet();
            } else if (vId == R.id.tv_ss_sheet_unhide) {
                showUnhideList();
                operateLayout.setVisibility(View.GONE);
                unhideLayout.setVisibility(View.VISIBLE);
                isShowing = true;
            } else if (vId == R.id.tv_ss_sheet_insert) {
                insertSheet();
            } else if (vId == R.id.iv_ss_sheet_unhide_back) {
                operateLayout.setVisibility(View.VISIBLE);
                unhideLayout.setVisibility(View.GONE);
                isShowing = true;
            }
            if (menuDialog != null && !isShowing) {
                menuDialog.dismiss();
                menuDialog = null;
            }
        }
    }

    /**
     * Uses the selected index as a child index of the RecyclerView. It hides the label, shows the
     * edit field with the caret at the end, and records the rename state. The focus listener
     * commits on focus loss unless suppressCommit was set by a tap on another tab, in which case
     * handleTabTap commits itself.
     */
    public void startRename() {
        int index = adapter.getSelectedIndex();
        sheetList.getChildAt(index).findViewById(R.id.tv_ss_sheet_name).setVisibility(View.GONE);

        EditText editText = (EditText) sheetList.getChildAt(index).findViewById(R.id.et_ss_sheet_name);
        editText.setVisibility(View.VISIBLE);
        renameOriginal = String.valueOf(editText.getText());
        focusAndShowKeyboard(editText);
        editText.setSelection(renameOriginal.length());
        renameEdit = editText;
        renameIndex = index;

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && !suppressCommit) {
                    commitRename();
                }
            }
        });
    }

    private class SheetGestureHandler extends GestureDetector.SimpleOnGestureListener {

        @Override
        public void onLongPress(MotionEvent e) {
            // Ignored while renaming. Otherwise it records the start position for clearView,
            // starts the drag by hand and vibrates for 50 ms.
            View child = sheetList.findChildViewUnder(e.getX(), e.getY());
            if (child != null) {
                RecyclerView.ViewHolder holder = sheetList.getChildViewHolder(child);
                if (renameIndex < 0) {
                    dragFromIndex = holder.getLayoutPosition();
                    dragHelper.startDrag(holder);
                    Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(50);
                }
            }
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // A double tap on the selected tab starts a rename; on any other tab it acts as a
            // single tap.
            View child = sheetList.findChildViewUnder(e.getX(), e.getY());
            if (child != null) {
                RecyclerView.ViewHolder holder = sheetList.getChildViewHolder(child);
                if (adapter != null) {
                    if (holder.getLayoutPosition() == adapter.getSelectedIndex()) {
                        startRename();
                    } else {
                        handleTabTap(holder);
                    }
                }
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Fires only once the detector has ruled out a double tap, so a double tap does not
            // also run a single tap.
            View child = sheetList.findChildViewUnder(e.getX(), e.getY());
            if (child != null) {
                RecyclerView.ViewHolder holder = sheetList.getChildViewHolder(child);
                handleTabTap(holder);
            }
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }
    }

    public View getTabBarView() {
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (menuDialog != null && menuDialog.isShowing()) {
            menuDialog.dismiss();
            menuDialog = null;
        }
        unhideSheet(hiddenNames[position]);
    }
}
