/*
 * Builds and drives the bottom sheet-tab bar for phones: a horizontal RecyclerView of sheet names,
 * a back button, a more button and an action popup for the selected tab. Touches on the list go to
 * a GestureDetector that only watches them. A tap on another tab switches sheets, a tap on the
 * selected tab opens the popup, a double tap on it opens a rename dialog and a long press on it
 * starts a drag. The class is also the ItemTouchHelper callback: onMove reorders sheetNames live
 * and clearView commits the move to the workbook. Most workbook changes go through
 * app.actionEvent, after which reloadSheets reads the names back from action value 396 into the
 * sheetNames list that the adapter shares.
 */
package emo.ss.beans.tabbar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrotro.office.base.R;
import com.syrotro.ui.dialog.SheetProtectCancelDialog;
import com.syrotro.ui.dialog.SheetRenamePadProDialog;

import emo.book.model.Sheet;
import emo.book.model.Workbook;
import emo.main.AndroidScreenUtil;
import emo.main.MainApp;
import emo.main.Utils;
import emo.main.YozoApplication;
import emo.ss.embed.SheetView;
import emo.ss.edit.SheetProtectHelper;
import emo.system.MessageDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 手机工作表底部控制类
 *
 */
public class SheetTabBarPhone extends ItemTouchHelper.Callback implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Used to inflate every layout, read resources, get the window and vibrator services and build
     * the dialogs.
     */
    private Context context;
    /** 主界面活动，用来控制 */
    private MainApp app;

    /** 底部工作表控制界面主布局 */
    private View rootView;
    /** 返回的按钮 */
    private LinearLayout backButton;
    /** 插入表格的按钮 */
    private LinearLayout moreButton;
    /** 显示工作表的列表 */
    private MaxRecyclerView sheetRecycler;

    /** 工作表名字的集合 */
    private List<String> sheetNames = new ArrayList<String>();
    /** 工作表的适配器 */
    private SheetTabAdapter sheetAdapter;
    /** 当前选中的页签下标 */
    private int selectedIndex = -1;
    /** 当前选中的页签标题 */
    private String editingName = "";
    /** 长按拖动的页签下标 */
    private int longPressIndex = -1;
    /** 手势监听 */
    private GestureDetector gestureDetector;
    /** 工作表长按手势监听 */
    private ItemTouchHelper touchHelper;
    /** 弹出窗口的显示位置 */
    private int popupX, popupY;

    /** 点击锚点view */
    private View anchorView;
    /** 工作表对应的Pop */
    private PopupWindow actionPopup;
    /** 工作表的列表 */
    private LinearLayout sheetListLayout;
    /** 隐藏工作表的列表 */
    private LinearLayout hideListLayout;
    /** 显示隐藏工作表的控件 */
    private MaxListView hideListView;
    /** 隐藏工作表的适配器 */
    private HiddenSheetAdapter hideAdapter;
    /** 隐藏工作表的集合 */
    private String[] hiddenSheetNames;
    /** 解除密码对话框 */
    private SheetProtectCancelDialog protectDialog;
    /** 弹出窗口是否靠左显示 */
    private boolean popupAlignedLeft;


    private boolean ready = false;
    /** 是否第一次启动 */
    private boolean firstShow = true;
    /** 隐藏列表的高度是否被限制 */
    private boolean listHeightAdjusted = false;

    /**
     * initViews runs here, so the root view, adapter and touch helpers exist once the constructor
     * returns. The app must already answer action values 396 and 486; the Integer read for 486 is
     * unboxed, so a null value throws NullPointerException.
     */
    public SheetTabBarPhone(Context context, MainApp app) {
        this.context = context;
        this.app = app;
        initViews();
    }

    /**
     * 切换表
     */
    private void activateSheet(int position) {
        //选中工作表
        selectActiveSheet();
        //切换工作表
        String sheetName = sheetNames.get(position);
        // The position indexes sheetNames, but action 397 receives the name rather than the index,
        // so the list must hold the workbook's current names for the switch to reach the right
        // sheet.
        app.actionEvent(397, sheetName);
    }

    /**
     * 点击右边的工作表pop
     *
     * @param view 点击的view
     */
    private void showActionPopup(View view) {
        anchorView = view;
        // Only a Boolean true stops the popup; null or any other type counts as false.
        Object val = YozoApplication.getInstance().requestValueFromApplication(487);
        boolean editMode = (val instanceof Boolean) && (Boolean) val;
        if (editMode) {
            return;
        }
        SheetView sheetView = app.getActiveTable();
        if (sheetView != null && sheetView.isBookProtected()) {
            // 工作表被保护
            return;
        }
        int statusHeight = 0;
        if (AndroidScreenUtil.isShowStatusBar(app.getActivity())) {
            statusHeight = AndroidScreenUtil.getStatusBarHeight(context);
        }

        // A new popup is inflated on every call, and sheetListLayout, hideListLayout and
        // hideListView are rebound to its views, so onClick and showHiddenSheets always work on
        // the latest popup.
        View contentView = View.inflate(context, R.layout.yozo_office_ss_sheet_control_action_layout, null);
        actionPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        actionPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        actionPopup.setFocusable(true);
        actionPopup.setOutsideTouchable(true);

        //总布局
        View sheetLl = contentView.findViewById(R.id.ll_ss_sheet);
        //各个按钮
        View reNameSheetTv = contentView.findViewById(R.id.tv_ss_sheet_rename);
        View copySheetTv = contentView.findViewById(R.id.tv_ss_sheet_copy);
        View deleteSheetTv = contentView.findViewById(R.id.tv_ss_sheet_remove);
        View insertSheetTv = contentView.findViewById(R.id.tv_ss_sheet_insert);
        View hiddenSheetTv = contentView.findViewById(R.id.tv_ss_sheet_hide);
        View showHideSheetTv = contentView.findViewById(R.id.tv_ss_sheet_unhide);

        sheetListLayout = (LinearLayout) contentView.findViewById(R.id.ll_ss_sheet);
        hideListLayout = (LinearLayout) contentView.findViewById(R.id.ll_ss_sheet_hide_list);
        hideListView = (MaxListView) contentView.findViewById(R.id.lv_ss_sheet_hide);

        // Action 489 is unboxed to an int; when it is 1 or less, the delete and hide entries are
        // removed from the menu.
        int count = (Integer) app.getActionValue(489);

        if (count <= 1) {
            deleteSheetTv.setVisibility(View.GONE);
            hiddenSheetTv.setVisibility(View.GONE);
        }
        Object hiddenActionValue = app.getActionValue(408);
        // The unhide entry shows only when action 408 returns a non-empty String array; null or an
        // empty array hides it.
        boolean hasHiddenSheet = hiddenActionValue != null && ((String[]) hiddenActionValue).length > 0;
        if (hasHiddenSheet) {
            showHideSheetTv.setVisibility(View.VISIBLE);
        } else {
            showHideSheetTv.setVisibility(View.GONE);
        }

        // In mode 0 of action 486, only the hide and unhide entries can remain. If neither would
        // show, the method returns before the popup is displayed, though actionPopup already holds
        // the new, unshown window.
        int model = (Integer) app.getActionValue(486);
        if (model == 0) {
            reNameSheetTv.setVisibility(View.GONE);
            copySheetTv.setVisibility(View.GONE);
            deleteSheetTv.setVisibility(View.GONE);
            insertSheetTv.setVisibility(View.GONE);
            if (count <= 1 && !hasHiddenSheet) {
                return;
            }
        }
        // When the book structure is protected, all six entries are drawn at 30% opacity and
        // disabled; their listeners are still attached below, but a disabled view does not turn
        // taps into clicks.
        if (sheetView != null && sheetView.getModel() != null && sheetView.getModel().isProtectBookStructure()) {
            //工作表被保护
            setItemEnabled(reNameSheetTv, false);
            setItemEnabled(copySheetTv, false);
            setItemEnabled(deleteSheetTv, false);
            setItemEnabled(hiddenSheetTv, false);
            setItemEnabled(insertSheetTv, false);
            setItemEnabled(showHideSheetTv, false);
        }
        reNameSheetTv.setOnClickListener(this);
        copySheetTv.setOnClickListener(this);
        deleteSheetTv.setOnClickListener(this);
        hiddenSheetTv.setOnClickListener(this);
        insertSheetTv.setOnClickListener(this);
        showHideSheetTv.setOnClickListener(this);
        // Taps on a hidden-sheet row arrive in onItemClick, which unhides that sheet.
        hideListView.setOnItemClickListener(this);

        //计算出宽度
        View content = actionPopup.getContentView();
        // Measuring with 0, 0 uses an UNSPECIFIED spec, which gives the content's natural size
        // before it is shown; the width decides which side the popup is anchored to.
        content.measure(0, 0);
        int height = content.getMeasuredHeight();
        int width = content.getMeasuredWidth();
        //计算出左边间的距离
        int leftSpaceValue = sheetLl.getPaddingLeft();
        int topValue = sheetLl.getPaddingTop();

        int[] location = new int[2];
        // location holds the tab's screen x in [0] and its top y in [1].
        view.getLocationOnScreen(location);

        int[] displayHeightWidth = AndroidScreenUtil.getDisplayHeightWidth(context);

        // For a tab near the top of the screen, the popup height is capped at the tab's y so the
        // window fits in the space above it.
        if (location[1] < Utils.dip2px(context, 235.79999F)) {
            actionPopup.setHeight(location[1]);
        }

        // The hidden-sheet list is capped at the tab's y minus 70 dp, and listHeightAdjusted is
        // set so that unhide later reshows the popup at WRAP_CONTENT. At density 2, a tab at y 400
        // px is below the roughly 477 px threshold, so the list gets 400 − 140 = 260 px.
        if (location[1] < Utils.dip2px(context, 238.4F)) {
            hideListView.setListViewHeight(location[1] - Utils.dip2px(context, 70F));
            listHeightAdjusted = true;
        }
        // With BOTTOM gravity, the y offset is measured up from the bottom of the display, so the
        // popup's bottom sits 4 dp above the tab's top. For example, a 1920 px display, a tab at y
        // 1800 and density 3 give 1920 − 1800 + 12 = 132.
        int offsetY = displayHeightWidth[0] - location[1] + Utils.dip2px(context, 4F);
        int offSetX = location[0] - leftSpaceValue;
        popupX = offSetX;
        popupY = offsetY;
        // If the popup is wider than the space from offSetX to the screen's right edge, it is
        // anchored to the right edge with x 0; otherwise it is left-aligned at offSetX. With a
        // 1080 px screen, offSetX 900 and a width of 300, 180 < 300 picks the right side. popupX,
        // popupY and popupAlignedLeft are kept so onClick can show the popup again in the same
        // place.
        if (AndroidScreenUtil.getScreenHeightWidth(context)[1] - offSetX < width) {
            popupAlignedLeft = false;
            popupX = 0;
            actionPopup.showAtLocation(view, Gravity.RIGHT | Gravity.BOTTOM, popupX, offsetY);
        } else {
            popupAlignedLeft = true;
            actionPopup.showAtLocation(view, Gravity.LEFT | Gravity.BOTTOM, popupX, offsetY);
        }
    }

    /**
     * 设置各个item的是否可点击
     *
     * @param view
     * @param enable
     */
    private void setItemEnabled(View view, boolean enable) {
        view.setEnabled(enable);
        // Disabled items are drawn at 30% opacity so they look greyed out.
        float alpha = enable ? 1f : 0.3f;
        view.setAlpha(alpha);
    }

    /**
     * The host places this view in its layout; hide() sets it to GONE.
     */
    public View getRootView() {
        return rootView;
    }

    /**
     * The check compares against the adapter's highlighted index, not the selectedIndex field.
     * Tapping another tab only switches sheets. Tapping the highlighted tab scrolls it into view
     * and opens its action popup. Callers ignore the false result.
     */
    private boolean onTabClicked(RecyclerView.ViewHolder viewHolder) {
        if (viewHolder.getLayoutPosition() != sheetAdapter.getSelectedIndex()) {
            selectedIndex = viewHolder.getLayoutPosition();
            activateSheet(viewHolder.getLayoutPosition());
        } else {
            selectedIndex = viewHolder.getLayoutPosition();
            sheetRecycler.scrollToPosition(viewHolder.getLayoutPosition());
            showActionPopup(viewHolder.itemView);
        }
        return false;
    }

    /**
     * 获取工作表底部控制的UI布局
     */
    private void initViews() {
        loadSheetNames();
        // loadSheetNames runs first so the adapter's first bind already has the names; the bar is
        // inflated without a parent.
        rootView = LayoutInflater.from(context).inflate(R.layout.yozo_office_ss_include_sheet_bar_phone, null);

        backButton = (LinearLayout) rootView.findViewById(R.id.yozo_ss_sheet_iv_back);
        moreButton = (LinearLayout) rootView.findViewById(R.id.yozo_ss_sheet_iv_more);
        sheetRecycler = (MaxRecyclerView) rootView.findViewById(R.id.yozo_ss_sheet_phone_recyclerview);
        backButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        Resources resources = context.getResources();
        Drawable item_divider = resources.getDrawable(R.drawable.yozo_office_ss_sheet_divider_line_horizontal);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        sheetRecycler.setLayoutManager(linearLayoutManager);
        // 横向排列的分隔线
        SheetDividerDecoration sheetDividerDecoration = new SheetDividerDecoration(context, LinearLayoutManager.HORIZONTAL);
        sheetDividerDecoration.setDrawable(item_divider);
        sheetRecycler.addItemDecoration(sheetDividerDecoration);
        sheetRecycler.setItemAnimator(new DefaultItemAnimator());
        // The adapter gets the same list instance, so swaps in onMove, edits in finishRename and
        // refills in reloadSheets reach it once it is notified.
        sheetAdapter = new SheetTabAdapter(context, sheetNames);
        sheetRecycler.setAdapter(sheetAdapter);

        /*恢复当前选中的工作表*/
        if (selectedIndex >= 0 && selectedIndex < sheetNames.size()) {
            selectedName = sheetNames.get(selectedIndex);
            sheetAdapter.setSelectedIndex(selectedIndex);
            sheetRecycler.scrollToPosition(selectedIndex);
        }
        // This object is the callback. Because isLongPressDragEnabled returns false, drags begin
        // only through startDrag in onLongPress.
        touchHelper = new ItemTouchHelper(this);
        touchHelper.attachToRecyclerView(sheetRecycler);
        gestureDetector = new GestureDetector(context, new SheetGestureListener());
        // Every touch is fed to the detector, and false is returned so the RecyclerView keeps
        // scrolling normally while the detector only observes.
        sheetRecycler.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                gestureDetector.onTouchEvent(e);
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });
        int scrollMode = (Integer) app.getActionValue(486);
        updateRecyclerWidth(scrollMode, false);
    }

    /**
     * 刷新Recycler view 的大小
     *
     * @param model scrollModel
     */
    public void updateRecyclerWidth(int model, boolean needScroll) {
        // The maximum width is the screen width minus the image width, with no image width in mode
        // 0. For a 1080 px screen and a 120.4 px dimension, imageWidth = (int)(120.4 + 0.5) = 120,
        // giving 960. When needScroll is set, the list scrolls back to the selectedIndex field.
        int imageWidth = 0;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);

        screenHeight = outMetrics.heightPixels;
        int screenWidth = outMetrics.widthPixels;

        float widthDimens = context.getResources().getDimension(R.dimen.yozo_ui_ss_sheettabbar_image_width);

        imageWidth = (int) (widthDimens * (model == 0 ? 0 : 1) + 0.5f);

        int recyclerViewMaxWidth = screenWidth - imageWidth;
        recyclerMaxWidth = recyclerViewMaxWidth;
        sheetRecycler.setRecyclerViewMaxWidth(recyclerViewMaxWidth);
        if (needScroll) {
            sheetRecycler.scrollToPosition(selectedIndex);
        }
    }

    private int screenHeight;
    private int recyclerMaxWidth;

    private class SheetGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Returning true here lets the detector go on to confirm the tap. The action runs in
            // onSingleTapConfirmed, which the detector fires only when no second tap follows, so a
            // double tap never also counts as two single taps.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // The tapped tab is found from the touch coordinates; a tap between or beyond the tabs
            // finds no child and does nothing.
            View view = sheetRecycler.findChildViewUnder(e.getX(), e.getY());
            if (view != null) {
                RecyclerView.ViewHolder viewHolder = sheetRecycler.getChildViewHolder(view);
                onTabClicked(viewHolder);
            }
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            View view = sheetRecycler.findChildViewUnder(e.getX(), e.getY());
            if (view != null) {
                RecyclerView.ViewHolder viewHolder = sheetRecycler.getChildViewHolder(view);
                if (sheetAdapter != null) {
                    if (viewHolder.getLayoutPosition() == sheetAdapter.getSelectedIndex()) {
                        // editingIndex and editingName are stored before the mode and protection
                        // checks, so they change even when no dialog opens; finishRename uses them
                        // to write back or restore the name.
                        editingIndex = sheetAdapter.getSelectedIndex();
                        editingName = sheetNames.get(editingIndex);
                        int model = (Integer) app.getActionValue(486);
                        if (model == 0) // 此模式下不允许修改
                            return true;

                        SheetView sheetView = app.getActiveTable();
                        if (sheetView != null && sheetView.isBookProtected()) {
                            //工作表被保护
                            return true;
                        }
                        SheetRenamePadProDialog sheetRenameDialog = new SheetRenamePadProDialog(context, sheetNames.get(editingIndex));
                        sheetRenameDialog.show();
                    } else {
                        // A double tap on a tab that is not highlighted acts like a single tap and
                        // switches to it.
                        onTabClicked(viewHolder);
                    }

                }
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            View view = sheetRecycler.findChildViewUnder(e.getX(), e.getY());
            if (view != null) {
                RecyclerView.ViewHolder viewHolder = sheetRecycler.getChildViewHolder(view);
                // Only the highlighted tab can be dragged. longPressIndex records the start
                // position that clearView later compares with. The drag starts, with a 50 ms
                // vibration, only when an active table exists and its book structure is not
                // protected.
                if (viewHolder.getLayoutPosition() == sheetAdapter.getSelectedIndex()) {
                    longPressIndex = viewHolder.getLayoutPosition();
                    SheetView sheetView = app != null ? app.getActiveTable() : null;
                    //未被保护时才允许拖动
                    if (sheetView != null && !sheetView.getModel().isProtectBookStructure()) {
                        touchHelper.startDrag(viewHolder);
                        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(50);
                    }
                } else {
                    // A long press on another tab is treated as a tap.
                    onTabClicked(viewHolder);
                }
            }
        }
    }

    /**
     * 加载工作表的名字
     */
    private void loadSheetNames() {
        // Action 396 is read as an Object array holding a String array of names at [0] and the
        // selected Integer index at [1]. selectedIndex is assigned even when the names are
        // skipped. Names are appended without clearing, which relies on the list still being empty
        // when initViews calls this.
        Object[] valuesObject = (Object[]) app.getActionValue(396);

        if (valuesObject != null) {
            String[] names = (String[]) valuesObject[0];
            selectedIndex = (Integer) valuesObject[1];
            if (names != null && selectedIndex >= 0) {
                for (String name : names) {
                    sheetNames.add(name);
                }
            }
        }
    }

    /**
     * 选中表
     */
    private void selectActiveSheet() {
        // Only when the book is protected is the active sheet selected again, by the position the
        // model gives for its sheet id.
        SheetView sv = app.getActiveTable();
        if (sv != null && sv.isBookProtected()) {
            Sheet s = sv.getActiveSheet();
            sv.selectSheet(sv.getModel().getSheetIndex(s.getSheetId())); // selectSheet takes a position
        }
    }

    /**
     * 撤销工作表保护，空密码无法撤销时弹出密码对话框
     */
    private void showUnprotectDialog() {
        Workbook model = MainApp.getInstance().getActiveTable().getModel();
        if (model.getSheet().unprotect("")) {
            SheetProtectHelper.afterUnprotect(model.getSheet());
            return;
        }
        // Any open password dialog is dismissed first, so at most one stays on screen.
        if (protectDialog != null && protectDialog.isShowing()) {
            protectDialog.dismiss();
        }
        // okClicked returns true after a successful unprotect and false otherwise; a wrong
        // password and cancel both perform action 665.
        protectDialog = new SheetProtectCancelDialog(context, 0, new SheetProtectCancelDialog.OnButtonClickListener() {
            @Override
            public void cancelClicked() {
                YozoApplication.getInstance().performActionFromApplication(665, null);
            }

            @Override
            public boolean okClicked(String password) {
                Sheet sheet = MainApp.getInstance().getActiveTable().getModel().getSheet();
                if (sheet.unprotect(password)) {
                    SheetProtectHelper.afterUnprotect(sheet);
                    return true;
                }
                YozoApplication.getInstance().performActionFromApplication(665, null);
                return false;
            }
        });
        protectDialog.show();
    }

    /**
     * 提示工作表被保护
     */
    private void showUnprotectPrompt() {
        // The choice value -1 opens the password flow and -2 performs action 665; any other value
        // does nothing.
        MessageDialog.show(context, "w21392", new MessageDialog.OnChoiceListener() {
            @Override
            public void onChoose(int which) {
                if (which == -1) {
                    showUnprotectDialog();
                } else if (which == -2) {
                    YozoApplication.getInstance().performActionFromApplication(665, null);
                }
            }
        });
    }

    /**
    * 移动表
    * @param dragSheetIndex 被拖动的表的位置
    * @param moveToIndex 要移动到的位置，会插入在这里
    */
    public void moveSheet(int dragSheetIndex, int moveToIndex) {
        // The target is an insertion point counted before the dragged sheet is removed, so a
        // rightward move adds one. Dragging from 1 to 3 passes 4, and dragging from 3 to 1 passes
        // 1. Only this target reaches the tab bar; drags start only on the selected tab.
        int index = moveToIndex;
        if (dragSheetIndex < moveToIndex)
            index = moveToIndex + 1;
        SheetView sv = app.getActiveTable();
        if (sv != null) {
            sv.getSheetTabBar().moveSheet(index);//移动表
        }
    }

    /**
     * 更改选择的表
     *
     * @param sheetName 表的名字
     */
    public void selectSheet(String sheetName) {
        // indexOf finds the first matching name. An unknown name leaves the highlight unchanged,
        // but selectedName is still overwritten.
        int position = sheetNames.indexOf(sheetName);
        if (sheetAdapter != null && position > -1) {
            sheetAdapter.setSelectedIndex(position);
            sheetRecycler.scrollToPosition(position);
        }
        selectedName = sheetName;
        int model = (Integer) app.getActionValue(486);
        // Outside mode 0, switching to a protected sheet prompts the user to unprotect it.
        if (model != 0) {
            Sheet view = app.getActiveTable().getActiveSheet();
            if (view != null && view.isProtected()) {//工作表被保护时弹出提示框
                showUnprotectPrompt();
            }
        }
    }

    /**
     * 插入表
     */
    private void insertSheet() {
        // The more button uses action 399; the popup's insert entry goes through addSheet and
        // action 401. Both reload the names afterwards.
        selectActiveSheet();
        app.actionEvent(399, 0);
        reloadSheets();//重新加载工作表
    }

    /**
     * 添加表
     */
    public void addSheet() {
        app.actionEvent(401, 0);//插入工作表
        reloadSheets();
    }

    /**
     * 重命名表
     *
     * @param isOk    重命名是否成功
     * @param newName 新的名字
     */
    public void finishRename(boolean isOk, String newName) {
        // On a failed rename, the name saved when editing began is written back. The list is
        // updated only while the bar is visible; otherwise editingIndex is kept. editingIndex must
        // be a valid position when this runs.
        if (!isOk) {
            newName = editingName;
        }
        if (sheetRecycler != null && sheetRecycler.getVisibility() == View.VISIBLE) {
            sheetNames.set(editingIndex, newName);
            sheetAdapter.notifyItemChanged(editingIndex);
            editingIndex = -1;
        }
    }

    /**
     * 重新加载表
     */
    public void reloadSheets() {
        // The local selectedIndex hides the field, so a reload never changes the field that
        // updateRecyclerWidth scrolls to. The list is refilled only when the names are non-null
        // and the index is 0 or more.
        int selectedIndex = -1;
        Object[] valuesObject = (Object[]) app.getActionValue(396);
        if (valuesObject != null) {
            String[] names = (String[]) valuesObject[0];
            selectedIndex = (Integer) valuesObject[1];
            if (names != null && selectedIndex >= 0) {
                sheetNames.clear();
                for (String name : names) {
                    sheetNames.add(name);
                }
            }
        }
        if (sheetAdapter != null) {
            if (selectedIndex >= 0 && selectedIndex < sheetNames.size()) {
                // The adapter's index is written directly because notifyDataSetChanged follows and
                // rebinds every tab anyway.
                sheetAdapter.selectedIndex = selectedIndex;
            }
            sheetAdapter.notifyDataSetChanged();
            sheetRecycler.scrollToPosition(selectedIndex);
        }
    }

    /**
     * 删除表
     */
    public void removeSheet() {
        // Unlike copy, hide and insert, this does not call reloadSheets, so sheetNames stays
        // unchanged until reloadSheets or onSheetsChanged runs.
        app.actionEvent(400, 0);
    }

    /**
     * 复制表
     */
    public void copySheet() {
        app.actionEvent(403, 0);
        reloadSheets();
    }

    /**
     * 隐藏一个表
     */
    public void hideSheet() {
        // Action 406 must return a Boolean; when it is false, the sheet is not hidden and the list
        // is not reloaded.
        Object valuesObject = app.getActionValue(406);
        boolean canHide = (Boolean) valuesObject;
        if (!canHide) {
            return;
        }

        app.actionEvent(405, 0);
        reloadSheets();
    }

    /**
     * 显示隐藏的表
     */
    public void showHiddenSheets() {
        SheetView sheetView = app.getActiveTable();
        if (sheetView != null) {
            // The names come from the active table's tab bar. onItemClick later maps a tapped row
            // position to a name through this same array.
            hiddenSheetNames = sheetView.getSheetTabBar().getAllHideSheetName();
            hideAdapter = new HiddenSheetAdapter(hiddenSheetNames);
            if (hideListView != null) {
                hideListView.setAdapter(hideAdapter);
            }
        }
    }

    /**
     * ItemTouchHelper calls this when the drag ends; it clears the grey background set in
     * onSelectedChanged.
     */
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
        /*长按sheet时不移动清除view会把当前选择的工作表设为选中*/
        if (viewHolder.getLayoutPosition() == longPressIndex
                && viewHolder.getLayoutPosition() == sheetAdapter.getSelectedIndex()) {
            if (sheetAdapter != null) {
                sheetAdapter.setSelectedIndex(viewHolder.getLayoutPosition());
            }
        } else {
            int index = viewHolder.getLayoutPosition();
            String sheetName = sheetNames.get(index);
            if (sheetName.equals(selectedName))  {
                if (sheetAdapter != null) {
                    sheetAdapter.setSelectedIndex(index);
                }
            } else {
                if (sheetAdapter != null) {
                    sheetAdapter.setSelectedIndex(index);
                }
            }
            if (longPressIndex != index) {//移动位置发生改变在进行移动
                moveSheet(longPressIndex, index);
            }
        }
    }

    /*保存当前选择的工作表的名字*/
    private String selectedName = "";

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Repeated adjacent swaps shift each name in between by one place, which is the same as
        // removing at from and inserting at to. Moving from 0 to 2 turns [A, B, C] into [B, A, C]
        // and then [B, C, A].
        int from = source.getAdapterPosition();
        int to = target.getAdapterPosition();
        if (from < to) {
            for (int i = from; i < to; i++) {
                Collections.swap(sheetNames, i, i + 1);
            }
        } else {
            for (int i = from; i > to; i--) {
                Collections.swap(sheetNames, i, i - 1);
            }
        }
        sheetAdapter.notifyItemMoved(from, to);
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // On the idle state the holder can be null, so the grey drag background is set only while
        // a drag is active.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            viewHolder.itemView.setBackgroundColor(Color.LTGRAY);
        }
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Drag is started by hand in onLongPress so that only the highlighted tab, and only an
        // unprotected book, can be reordered.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Tabs can only be dragged left or right; no swipe flags are set, so onSwiped is never
        // used.
        int dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        int swipeFlags = 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    /**
     * 处理底部栏和弹出窗口的点击
     *
     * @param v 点击的对象
     */
    @Override
    public void onClick(View v) {
        int resId = v.getId();
        if (resId == R.id.yozo_ss_sheet_iv_back) {
            app.hideSheetTabBar();
        } else if (resId == R.id.yozo_ss_sheet_iv_more) {
            insertSheet();
        } else if (resId == R.id.tv_ss_sheet_rename || resId == R.id.tv_ss_sheet_copy
                || resId == R.id.tv_ss_sheet_remove
                || resId == R.id.tv_ss_sheet_hide || resId == R.id.tv_ss_sheet_insert
                || resId == R.id.tv_ss_sheet_unhide) {
            // Stays false for every entry except unhide, so the block at the end closes the popup
            // for all the others.
            boolean showActionPopup = false;
            if (resId == R.id.tv_ss_sheet_rename) {
                // Rename always works on the highlighted tab, whichever tab opened the popup.
                editingIndex = sheetAdapter.getSelectedIndex();
                editingName = sheetNames.get(editingIndex);
                SheetRenamePadProDialog sheetRenameDialog = new SheetRenamePadProDialog(context,
                        sheetNames.get(editingIndex));
                sheetRenameDialog.show();
            } else if (resId == R.id.tv_ss_sheet_copy) {
                actionPopup.dismiss();
                copySheet();
            } else if (resId == R.id.tv_ss_sheet_remove) {
                removeSheet();
            } else if (resId == R.id.tv_ss_sheet_insert) {
                addSheet();
            } else if (resId == R.id.tv_ss_sheet_hide) {
                hideSheet();
            } else if (resId == R.id.tv_ss_sheet_unhide) {
                //把弹出框的高度设置成wrap_content并重新显示
                if (listHeightAdjusted) {
                    actionPopup.dismiss();
                    actionPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    actionPopup.showAtLocation(anchorView, popupAlignedLeft ? Gravity.LEFT | Gravity.BOTTOM : Gravity.RIGHT | Gravity.BOTTOM, popupX, popupY);
                }

                showActionPopup = true;
                showHiddenSheets();
                // The menu is replaced in place by the hidden-sheet list, whose row taps reach
                // onItemClick.
                sheetListLayout.setVisibility(View.GONE);
                hideListLayout.setVisibility(View.VISIBLE);
            }
            // The reference is dropped so the next tap on the selected tab builds a new popup.
            if (actionPopup != null && !showActionPopup) {
                actionPopup.dismiss();
                actionPopup = null;
            }
        }
    }

    /**
     * 显示选中的隐藏工作表
     *
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (actionPopup != null && actionPopup.isShowing()) {
            actionPopup.dismiss();
            actionPopup = null;
        }
        // The position indexes the array built in showHiddenSheets, so that method must have run
        // for the current popup.
        unhideSheet(hiddenSheetNames[position]);
    }

    /**
     * 更新更多按钮
     */
    public void refreshMoreButton() {
        int scrollMode = (Integer) app.getActionValue(486);
        // For a new file, the first call forces mode 1 so the more button and the narrower list
        // appear; firstShow is then cleared and later calls use the real mode.
        if (app.isNewFile() && firstShow) {
            scrollMode = 1;
            firstShow = false;
        }
        updateRecyclerWidth(scrollMode, true);

        // Hides the more button in mode 0, matching updateRecyclerWidth, which gives the list the
        // full width in that mode.
        if (scrollMode == 0) {
            moreButton.setVisibility(View.GONE);
        } else {
            moreButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 正在重命名的页签下标
     */
    private int editingIndex = -1;

    /**
     * 刷新底部栏并关闭弹出窗口
     */
    public void onPopupDismissed() {
        // Refreshes the bar first, then closes the popup if it is still open; the reference is
        // kept.
        refreshMoreButton();
        if (null != actionPopup && actionPopup.isShowing()) {
            actionPopup.dismiss();
        }
    }

    /**
     * 工作表底部控制的适配器
     */
    class SheetTabAdapter extends RecyclerView.Adapter {
        /**
         * Shares the outer sheetNames list. The highlight starts at 0 until setSelectedIndex or
         * reloadSheets changes it.
         */
        private Context context;
        private List<String> sheetNames;
        private int selectedIndex = 0;

        public SheetTabAdapter(Context context, List<String> sheetNames) {
            this.context = context;
            this.sheetNames = sheetNames;
        }

        public int getSelectedIndex() {
            return selectedIndex;
        }

        @Override
        public SheetTabHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(context).inflate(R.layout.yozo_office_ss_recycel_item_sheet_bar_phone, parent, false);
            return new SheetTabHolder(inflate);
        }

        /**
         * Every tab is rebound so the old highlight is cleared along with the new one being drawn.
         */
        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((SheetTabHolder) holder, position);
        }

        public void bindHolder(SheetTabHolder holder, int position) {
            // Concatenating with "" turns a null name into the text "null" instead of passing null
            // to setText.
            holder.nameText.setText(sheetNames.get(position) + "");
            holder.editText.setText(sheetNames.get(position) + "");
            // The selected tab gets the selection text color on a white background; all others use
            // the default color on a transparent background.
            if (position == selectedIndex) {
                holder.nameText.setTextColor(context.getResources().getColor(R.color.yozo_office_ss_sheet_select_color));
                holder.itemLayout.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            } else {
                holder.nameText.setTextColor(context.getResources().getColor(R.color.yozo_office_ss_sheet_select_default_text_color_phone));
                holder.itemLayout.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            }
        }

        @Override
        public int getItemCount() {
            return sheetNames.size();
        }

        class SheetTabHolder extends RecyclerView.ViewHolder {
            TextView nameText;
            LinearLayout itemLayout;
            EditText editText;

            public SheetTabHolder(View itemView) {
                super(itemView);
                nameText = (TextView) itemView.findViewById(R.id.tv_ss_sheet_name);
                itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_ss_sheet_item);
                editText = (EditText) itemView.findViewById(R.id.et_ss_sheet_name);
            }
        }
    }


    /**
     * 选择显示的工作表
     *
     * @param sheetName
     */
    public void unhideSheet(String sheetName) {
        SheetView sv = app.getActiveTable();
        if (sv != null) {
            // After the tab bar unhides the sheet, the names are reloaded so it appears in the
            // bar.
            sv.getSheetTabBar().setUnHideSheet(sheetName);//显示工作表
        }
        reloadSheets();
    }

    /**
     * Rebuilds the tab list from the workbook through reloadSheets.
     */
    public void onSheetsChanged(boolean setActive) {
        reloadSheets();
    }


    /** Hides the sheet bar: its action popup is closed and the bar's view is taken off screen. */
    public void hide() {
        if (actionPopup != null && actionPopup.isShowing()) {
            actionPopup.dismiss();
        }
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }

    /**
     * Lists the hidden sheet names inside the popup, reusing row views through a holder kept in
     * each view's tag.
     */
    class HiddenSheetAdapter extends BaseAdapter {
        String[] sheets;

        public HiddenSheetAdapter(String[] sheets) {
            this.sheets = sheets;
        }

        @Override
        public int getCount() {
            return sheets.length;
        }

        @Override
        public Object getItem(int position) {
            // Rows carry no item object; the click handler works from the position alone.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HiddenSheetHolder holder = null;
            // A new row is inflated only when no recycled view is offered; otherwise the holder
            // stored in its tag is reused.
            if (convertView == null) {
                holder = new HiddenSheetHolder();
                View view = View.inflate(context, R.layout.yozo_office_ss_listview_item_sheet_unhide_phone, null);
                holder.nameView = (TextView) view.findViewById(R.id.tv_ss_sheet_hide_name);
                view.setTag(holder);
                convertView = view;
            } else {
                holder = (HiddenSheetHolder) convertView.getTag();
            }
            holder.nameView.setText(sheets[position]);
            return convertView;
        }

        class HiddenSheetHolder {
            TextView nameView;
        }
    }
}
